package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Relfield;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.DataMsgBus;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dictionary maintenance operations: copying the cash-flow item tree, deleting a period year,
 * enabling and disabling rows, and checks run before accounts or cash-flow items are imported. SQL
 * is built by concatenation, and every quoted value passes through quoteText.
 */
public class DictManager extends SqlPlugin {

    private DictInter dict;
    private List thelist2 = null;
    private List thelist3 = null;

    /**
     * Copies the children of cCode in CO_CashflowItemInit into GL_CashflowItem, recursing into
     * non-leaf rows. GUID is the new parent's cGUID, iLevel is the parent's level and cName is the
     * parent's full name. The insert Esos are queued in thelist2 or thelist3 rather than executed
     * here.
     */
    public void setCashFlowInit(String GUID, String cTradeFinCode, String cCode, int iLevel, String cName, DbSvr dbsvr) {

        // Raised first so every row inserted at this depth is one level below its parent, e.g.
        // parent level 1 gives children level 2.
        iLevel += 1;
        String sql = "select * from CO_CashflowItemInit where cParentCode='" + quoteText(cCode) + "' and cTradeFinCode='" + quoteText(cTradeFinCode) + "'"
                + " order by cCode";
        String newGUID = "";
        List list = getList(sql, dbsvr);
        try {
            if (list.isEmpty()) {
                return;
            }
            String insInfo = "";
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                Object[] CashFlowArr = null;
                // Concatenating a missing map value with "" yields the text "null", so both "null"
                // and "" mean the row has no flow direction. Such rows get the 10-column insert;
                // all others also write iflowDirect.
                if ((map.get("iflowDirect") + "").equals("null") || (map.get("iflowDirect") + "").equals("")) {
                    CashFlowArr = new Object[10];
                    insInfo = "cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow";
                } else {
                    CashFlowArr = new Object[11];
                    CashFlowArr[10] = map.get("iflowDirect") + "";
                    insInfo = "cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow;iflowDirect";
                }
                // Each copied row gets a fresh key, and its children are linked to that key rather
                // than to the key of the source row.
                newGUID = SimpleKey.getInstance().genKey();
                CashFlowArr[0] = newGUID;
                CashFlowArr[1] = map.get("cCode") + "";
                CashFlowArr[2] = map.get("cName") + "";
                CashFlowArr[3] = map.get("iAppend") + "";
                CashFlowArr[4] = map.get("iLeaf") + "";
                CashFlowArr[5] = GUID;
                CashFlowArr[6] = "1";
                CashFlowArr[7] = iLevel + "";
                // The full name chains the names down the tree: parent "A" with child "B" gives
                // "A-B", and B's child "C" then gives "A-B-C".
                CashFlowArr[8] = cName + "-" + CashFlowArr[2];
                CashFlowArr[9] = map.get("iCashFlow") + "";
                Crud crud = new Crud("GL_CashflowItem");
                crud.define(insInfo, CashFlowArr);
                Eso eso1 = crud.getInsertEso();
                // Same test as above, so 10-column inserts always go to thelist2 and 11-column
                // inserts always go to thelist3.
                if ((map.get("iflowDirect") + "").equals("null") || (map.get("iflowDirect") + "").equals("")) {
                    thelist2.add(eso1);
                } else {
                    thelist3.add(eso1);
                }
                // Only rows whose iLeaf text is "0" have children to copy. Any other value,
                // including "null", stops the descent.
                if (CashFlowArr[4].toString().equals("0")) {
                    setCashFlowInit(CashFlowArr[0] + "", cTradeFinCode, CashFlowArr[1] + "", iLevel, CashFlowArr[8] + "", dbsvr);
                }

            }
        } catch (Exception e) {
            // An exception is only printed. The rows not yet visited at this level are skipped,
            // and the inserts already queued stay in the lists.
            e.printStackTrace();
        }
    }

    public void GL_Period_delOneYear(Table table, String iYear) {
        // The year is trimmed and parsed, so non-numeric input throws before anything is deleted.
        // The same text is then logged as the code.
        String sql = "delete from GL_Period where iYear=" + Integer.parseInt(iYear.trim());
        this.updateSql(sql);

        String cCodeLog = iYear;
        this.LogDealing(table, 3, cCodeLog, "");

    }

    /**
     * Returns the guid column of the rows whose Ralfield equals nodeId, i.e. the rows hanging
     * under that node.
     */
    public List getSelData(Table table, String nodeId) {
        StringBuffer sql = new StringBuffer();
        sql.append("select ").append(table.getGuidfield()).append(" from ").append(table.getName()).append(" where ").append(table.getRalfield()).append("=").append("'").append(quoteText(nodeId)).append("'");
        return this.getList(sql.toString());
    }

    /**
     * Disables one row. If no row has that guid, nothing is updated or logged and 1 is returned.
     */
    public int invItems(Table table, String dictArr) {
        int r = 1;
        String sql = this.getInvData(table, dictArr);
        String cCodeLog = "";
        // The first configured field is read only so its value can be written to the log as the
        // row's code.
        String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName() + " from " + table.getName() + " where " + table.getGuidfield() + " = '" + quoteText(dictArr) + "'";
        List logList = getList(sqlLogCode);
        if (!logList.isEmpty()) {
            cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0)).getName()) + "";
            // r is the count from this update alone; the material cascade below is not included in
            // it.
            r = this.updateSql(sql.toString());

            this.LogDealing(table, 4, cCodeLog, "");
            //存货分类停用时，其下存货同时停用
            if (table.getName().equalsIgnoreCase("CM_MatClass")) {
                StringBuffer sql1 = new StringBuffer();
                sql1.append("update ").append("CM_Material").append(" set iValid=2, iStatus=2 where cMatCGUID='").append(quoteText(dictArr)).append("'");
                this.updateSql(sql1.toString());
            }

        }
        return r;
    }

    /**
     * Builds the disable update: 2 marks a row disabled. Materials and material classes also set
     * iValid, bank lines use iCloseFlag, and every other table uses iStatus. Table names match
     * case-insensitively.
     */
    public String getInvData(Table table, String invArr) {
        StringBuffer sql = new StringBuffer();
        if (table.getName().equalsIgnoreCase("CM_Material")) {
            sql.append("update ").append(table.getName()).append(" set iValid=2,iStatus=2 where cGUID='").append(quoteText(invArr)).append("'");

        } else if (table.getName().equalsIgnoreCase("CM_MatClass")) {//存货分类停用
            sql.append("update ").append(table.getName()).append(" set iValid=2,iStatus=2 where cGUID='").append(quoteText(invArr)).append("'");

        } else if (table.getName().equalsIgnoreCase("CM_BankLine")) {

            sql.append("update ").append(table.getName()).append(" set iCloseFlag=2 where cGUID='").append(quoteText(invArr)).append("'");

        } else {
            sql.append("update ").append(table.getName()).append(" set iStatus=2 where cGUID='").append(quoteText(invArr)).append("'");

        }

        return sql.toString();
    }

    /**
     * Mirror of invItems: enables the row and logs with 5 instead of 4. For CM_MatClass it also
     * re-enables the materials of that class.
     */
    public int unInvItems(Table table, String dictArr) {

        int r = 1;
        String sql = this.getUnInvData(table, dictArr);
        String cCodeLog = "";
        String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName() + " from " + table.getName() + " where " + table.getGuidfield() + " = '" + quoteText(dictArr) + "'";
        List logList = getList(sqlLogCode);
        if (!logList.isEmpty()) {
            cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0)).getName()) + "";

            r = this.updateSql(sql.toString());

            this.LogDealing(table, 5, cCodeLog, "");
            //存货分类启用时，其下存货同时启用
            if (table.getName().equalsIgnoreCase("CM_MatClass")) {
                StringBuffer sql1 = new StringBuffer();
                sql1.append("update ").append("CM_Material").append(" set iValid=1, iStatus=1 where cMatCGUID='").append(quoteText(dictArr)).append("'");
                this.updateSql(sql1.toString());
            }

        }
        return r;
    }

    /**
     * Mirror of getInvData with the value 1; the two must stay symmetric so that enabling undoes
     * disabling.
     */
    public String getUnInvData(Table table, String invArr) {
        StringBuffer sql = new StringBuffer();
        if (table.getName().equalsIgnoreCase("CM_Material")) {
            sql.append("update ").append(table.getName()).append(" set iValid=1,iStatus=1 where cGUID='").append(quoteText(invArr)).append("'");

        } else if (table.getName().equalsIgnoreCase("CM_MatClass")) {//存货分类启用
            sql.append("update ").append(table.getName()).append(" set iValid=1,iStatus=1 where cGUID='").append(quoteText(invArr)).append("'");

        } else if (table.getName().equalsIgnoreCase("CM_BankLine")) {
            sql.append("update ").append(table.getName()).append(" set iCloseFlag=1 where cGUID='").append(quoteText(invArr)).append("'");

        } else {
            sql.append("update ").append(table.getName()).append(" set iStatus=1 where cGUID='").append(quoteText(invArr)).append("'");

        }

        return sql.toString();
    }

    /**
     * Disables a currency together with its exchange rates. Unlike invItems, it returns -1 when
     * the guid is not found.
     */
    public int invGL_Currency(Table table, String invArr) {
        int r = -1;

        StringBuffer sql = new StringBuffer();
        sql.append("update ").append(table.getName()).append(" set iStatus=2 where cGUID='").append(quoteText(invArr)).append("'");


        String sql_E = "update GL_ExchangRate set iStatus=2 where cCurGUID='" + quoteText(invArr) + "'";

        String cCodeLog = "";
        String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName() + " from " + table.getName() + " where " + table.getGuidfield() + " = '" + quoteText(invArr) + "'";
        List logList = getList(sqlLogCode);
        if (!logList.isEmpty()) {
            cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0)).getName()) + "";
            // The exchange rates are updated before the currency row, and only the currency
            // update's count is returned.
            this.updateSql(sql_E);
            r = this.updateSql(sql.toString());

            this.LogDealing(table, 4, cCodeLog, "");
        }
        return r;
    }

    public int unInvGL_Currency(Table table, String dictArr) {
        int r = -1;
        // Currency tables reach the generic else branch of getUnInvData, so only iStatus is set to
        // 1.
        String sql = this.getUnInvData(table, dictArr);

        String sql_E = "update GL_ExchangRate set iStatus=1 where cCurGUID='" + quoteText(dictArr) + "'";
        String cCodeLog = "";
        String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName() + " from " + table.getName() + " where " + table.getGuidfield() + " = '" + quoteText(dictArr) + "'";
        List logList = getList(sqlLogCode);
        if (!logList.isEmpty()) {
            cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0)).getName()) + "";
            this.updateSql(sql_E);
            r = this.updateSql(sql.toString());

            this.LogDealing(table, 5, cCodeLog, "");
        }


        return r;

    }

    /**
     * Fetches one page of the list SQL through the default DbSvr service, not through this
     * plugin's connection. totalrow is supplied by the caller, not counted here.
     */
    public List getInvPageData(Table table, int current, int pagesize, String orderfield, String orderflag, String[] filterItem, int totalrow) throws Exception {
        String sql = dict.getInvListSql(table, current, pagesize, orderfield, orderflag, filterItem);

        DataMsgBus bus = new DataMsgBus();
        SqlInfo sqlinfo = new SqlInfo(sql);
        bus.setControlInfo("pt_control_totalrownum", String.valueOf(totalrow));
        bus.setControlInfo("pt_control_currentpage", String.valueOf(current));
        bus.setControlInfo("pt_control_pagesize", String.valueOf(pagesize));
        return DbSvr.getDbService(null).getListResultByPage(bus, sqlinfo);
    }

    /**
     * Returns the string "true" when no enabled row still points at id through Ralfield, and
     * "false" otherwise. Materials are judged by iValid=1, all other tables by iStatus=1.
     */
    public String chackInv(Table table, String id) {
        String ifInv = "true";
        String sql_0 = "";
        if (table.getName().equalsIgnoreCase("CM_Material")) {
            sql_0 = "select * from " + table.getName() + " where " + table.getRalfield() + " = '" + quoteText(id) + "'" + " and iValid=1";

        } else {
            sql_0 = "select * from " + table.getName() + " where " + table.getRalfield() + " = '" + quoteText(id) + "'" + " and iStatus=1";
        }

        List list = this.getList(sql_0);
        if (!list.isEmpty()) {
            ifInv = "false";
        }
        return ifInv;
    }

    /**
     * Returns "false" when the parent of id (found via Ralfield) is disabled, so a child cannot be
     * enabled under a disabled parent. A row with no matching parent yields "true".
     */
    public String chackUnInv(Table table, String id) {

        String ifInv = "true";
        String sql_0 = "select * from " + table.getName() + " where cGUID=(select " + table.getRalfield() + "  from " + table.getName() + " where cGUID='" + quoteText(id) + "')" + " and iStatus=2";
        List list = this.getList(sql_0);
        if (!list.isEmpty()) {
            ifInv = "false";
        }
        return ifInv;
    }

    /**
     * Decides whether GL_Account may be re-imported. rtnflag is "true" or "false", and on "false"
     * rtnmsg names the first blocking source.
     */
    public HashMap check_import_GL_Account(DbSvr dbsvr) {
        HashMap rtnMap = new HashMap();
        boolean ifUse;
        Table table = null;
        // If the table definition cannot be loaded, the result is "false" and no other check runs.
        try {
            table = DictUtil.getTable("", "GL_Account");
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("rtnflag", "false");
            rtnMap.put("rtnmsg", "\u6570\u636e\u51b2\u7a81\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u62ed\uff01");
            return rtnMap;
        }
        ifUse = false;
        String sql = "select cGUID from GL_Account";
        List list = getList(sql, dbsvr);
        // With no accounts present, every check is skipped and the import is allowed.
        if (!list.isEmpty()) {

            // Any nonzero opening, yearly or period amount, in either the foreign or the local
            // column, blocks the import.
            StringBuffer sql_111 = new StringBuffer("select cGUID  from GL_AccountBook ").append(" where ")
                    .append("iInitAMT_F!=0 or iYearDebitAMT_F!=0 or iYearCreditAMT_F!=0 or iDebitAMT_F!=0 or iCreditAMT_F!=0 or  ")
                    .append("iInitAMT!=0 or iYearDebitAMT!=0 or iYearCreditAMT!=0 or iDebitAMT!=0 or iCreditAMT !=0 ");


            if (!getList(sql_111.toString(), dbsvr).isEmpty()) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u79d1\u76ee\u603b\u8d26\u4e2d\u5df2\u5b58\u5728\u6570\u636e,\u4e0d\u80fd\u91cd\u65b0\u5bfc\u5165\uff01");
                return rtnMap;
            }


            /* 财务模块：检查其他表是否已引用科目数据 */
            String sql_1 = "select cGUID from gl_assistbook where cAcctGUID is not null and cAcctGUID!=''";
            String sql_2 = "select cGUID from CA_BankStatement where cAccountGUID is not null and cAccountGUID!=''";
            String sql_3 = "select cGUID from GL_TransferVoucherLine where iTranfType='10'";
            String sql_4 = "select cGUID from GL_MulColAcctBookSet where cAcctGUID is not null and cAcctGUID!=''";
            String sql_5 = "select cGUID from GL_Summary where cRelaAcct is not null and cRelaAcct!=''";
            String sql_6 = "select cGUID from gl_voucherline where cAcctGUID is not null and cAcctGUID!=''";
            String sql_7 = "select cGUID from CA_ChequeMgt where cAccountGUID is not null and cAccountGUID!=''";
            String sql_8 = "select cAcctLimit from gl_VoucherType where cAcctLimit is not null and cAcctLimit!=''";
            String sql_9 = "select cGUID from CA_CorpStatement where cAccountGUID is not null and cAccountGUID!=''";
            String sql_10 = "select cGUID from CA_InitBankBookPara where cAccountGUID is not null and cAccountGUID!=''";
            String sql_11 = "select cGUID from GL_AcctCheckInit where cAcctGUID is not null and cAcctGUID!=''";
            String sql_12 = "select cGUID from GL_AcctCheck where cAcctGUID is not null and cAcctGUID!=''";

            // The tables are checked in this fixed order, and the first one with a referencing row
            // decides the message.
            List tea_1 = getList(sql_1, dbsvr);
            ifUse = !tea_1.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u79d1\u76ee\u8f85\u52a9\u9879\u76ee\u603b\u8d26\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }

            List tea_2 = getList(sql_2, dbsvr);
            ifUse = !tea_2.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u94f6\u884c\u8d26\u671f\u521d\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }

            List tea_3 = getList(sql_3, dbsvr);
            ifUse = !tea_3.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u8f6c\u8d26\u51ed\u8bc1\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List tea_4 = getList(sql_4, dbsvr);
            ifUse = !tea_4.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u591a\u680f\u8d26\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List tea_5 = getList(sql_5, dbsvr);
            ifUse = !tea_5.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u5e38\u7528\u6458\u8981\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List tea_6 = getList(sql_6, dbsvr);
            ifUse = !tea_6.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u51ed\u8bc1\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List tea_7 = getList(sql_7, dbsvr);
            ifUse = !tea_7.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u652f\u7968\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            // Unlike the other checks, this one blocks whenever a limit is set at all, since it
            // does not test an account guid column.
            List tea_8 = getList(sql_8, dbsvr);
            if (!tea_8.isEmpty()) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u79d1\u76ee\u6570\u636e\u5df2\u5728\u51ed\u8bc1\u7c7b\u522b\u88ab\u5f55\u4e3a\u9650\u5236\u79d1\u76ee\uff01");
                return rtnMap;
            }
            List tea_9 = getList(sql_9, dbsvr);
            ifUse = !tea_9.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u5355\u4f4d\u65e5\u8bb0\u8d26\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List tea_10 = getList(sql_10, dbsvr);
            ifUse = !tea_10.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u671f\u521d\u94f6\u884c\u8d26\u53c2\u6570\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List tea_11 = getList(sql_11, dbsvr);
            ifUse = !tea_11.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u5f80\u6765\u6838\u9500\u671f\u521d\u6570\u636e\u4e2d\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List tea_12 = getList(sql_12, dbsvr);
            ifUse = !tea_12.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u5f80\u6765\u6838\u9500\u4e2d\u5df2\u5f55\u5165\u671f\u521d\u6570\u636e\uff01");
                return rtnMap;
            }

            /* 其他模块判断 */
            if (table.getRelatingdelete() != null) {
                // Then each table configured as related to GL_Account is checked. Any row that
                // fills one of its relation fields blocks the import.
                for (int j = 0; j < table.getRelatingdelete().size(); j++) {
                    RelatingDelete relating = (RelatingDelete) table.getRelatingdelete().get(j);
                    StringBuffer ywRelatingdeleteSql = new StringBuffer();
                    if ("FA_CheckAcct".equalsIgnoreCase(relating.getTablename())) {
                        ywRelatingdeleteSql.append(" select * from ").append(relating.getTablename()).append(" where ");
                    } else {
                        ywRelatingdeleteSql.append(" select cGUID from ").append(relating.getTablename()).append(" where ");
                    }

                    // The relation fields are ORed: fields A and B give "(A is not null and A!='')
                    // or (B is not null and B!='')".
                    boolean first = true;
                    for (int k = 0; k < relating.getRelfields().size(); k++) {
                        Relfield relfield = (Relfield) relating.getRelfields().get(k);
                        if (first) {
                            ywRelatingdeleteSql.append("(").append(relfield.getRelfield()).append(" is not null ").append(" and ").append(relfield.getRelfield()).append("!=''  ) ");
                            first = false;
                        } else {
                            ywRelatingdeleteSql.append(" or (").append(relfield.getRelfield()).append(" is not null ").append(" and ").append(relfield.getRelfield()).append("!=''  ) ");
                        }
                    }

                    List ywRelatingdeleteList = getList(ywRelatingdeleteSql.toString(), dbsvr);
                    if (!ywRelatingdeleteList.isEmpty()) {
                        rtnMap.put("rtnflag", "false");
                        // The message starts with the related table's display name and ends with a
                        // newline.
                        rtnMap.put("rtnmsg", relating.getTablecnname() + "\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01\n");
                        return rtnMap;
                    }
                }
            }


        }
        // Also reached when the related-table list is null, in which case only the fixed checks
        // above have run.
        rtnMap.put("rtnflag", "true");
        return rtnMap;
    }



    /**
     * 现金流量项目导入前判断("有记录：false 无记录：true")
     */
    public HashMap check_import_CashFlowItem() {
        // Any voucher line that references a cash item or sub-item blocks the import.
        HashMap rtnMap = new HashMap();
        String sql_chack = "select * from GL_VoucherLineCashflow where ((cCashItemGUID is not null) or (cCashSubItemGUID is not  null))";
        List listdel = this.getList(sql_chack);
        if (!listdel.isEmpty()) {
            rtnMap.put("rtnflag", "false");
            return rtnMap;
        } else {
            rtnMap.put("rtnflag", "true");
            return rtnMap;
        }

    }

    /**
     * 获取启用现金流量的末级有效科目
     *
     * @return List
     */
    public List getHasCashAccount_have() {
        String sql = "select cGUID,cName,cCode from GL_Account where iCashFlow=1 and iLeaf=1 and iStatus=1 order by cCode";
        List vouList = this.getList(sql.toString());
        return vouList;
    }

    /**
     * 获取未启用现金流量的末级有效科目
     *
     * @return List
     */
    public List getHasCashAccount_notHave() {
        // In SQL a NULL iCashFlow fails "!=1", so such accounts appear in neither this list nor
        // the one above.
        String sql = "select cGUID,cName,cCode from GL_Account where iCashFlow!=1 and iLeaf=1 and iStatus=1 order by cCode";
        List vouList = this.getList(sql.toString());
        return vouList;
    }

    /**
     * Doubles single quotes so a value stays inside its SQL string literal, e.g. a'b becomes a''b.
     * Null is returned as null, and concatenation then renders it as the text null.
     */
    private static String quoteText(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
