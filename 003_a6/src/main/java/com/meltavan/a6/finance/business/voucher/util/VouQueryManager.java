/*
 * Reads general-ledger voucher data through DbSvr and returns rows as maps: voucher types, account
 * auxiliary lines, accounts, cash-flow rows, single vouchers and their lines. The no-argument
 * lookups and getKmCodeByGUIDList use the default service held in the db field. The accountID
 * overloads fetch the service for a given account set on each call, and the static methods and
 * getVoucherLineByGUID fetch their own default service. getVoucherLineByGUID first finds which
 * auxiliary tables the voucher's accounts use and builds one join per table. It can then call
 * getXjllOfVouLine once per returned line to attach that line's cash-flow rows.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Query helper whose methods each build one SQL statement, bind any arguments as parameters and
 * return DbSvr's map rows unchanged.
 */
public class VouQueryManager extends SqlPlugin {
    /**
     * Default database service created once per instance and shared by the instance methods that
     * take no account-set id.
     */
    private DbSvr db = DbSvr.getDbService(null);

    /**
     * 获取凭证类型 对应的MAP集合
     *
     * @return List<Map>
     */
    public List<Map> getVouTypeListMap() {
        // Returns every voucher type row with all columns and binds no parameters.
        String sql1 = "select * from gl_voucherType";
        //凭证类型
        return db.getListResult(sql1, new Object[]{});
    }

    /**
     * 获取凭证类型 对应的MAP集合
     *
     * @param accountID 帐套id
     * @return List<Map>
     */
    public List<Map> getVouTypeListMap(String accountID) {
        String sql1 = "select * from gl_voucherType";
        // Looks up the service for the given account set on each call instead of using the shared
        // db field, so the same query runs against that account set's database.
        DbSvr dbSvr=DbSvr.getDbService(accountID);
        //凭证类型
        return dbSvr.getListResult(sql1, new Object[]{});
    }

    /**
     * 获取科目辅助核算 对应的MAP集合
     *
     * @return List<Map>
     */
    public List<Map> getAcctAssistListMap() {
        // Keeps only rows whose iStatus and iAcctItemTypeStatus both equal 1.
        String sql2 = "select * from V_GL_AccountLine vgal where iStatus=1 and iAcctItemTypeStatus=1";
        return db.getListResult(sql2, new Object[]{});
    }

    /**
     * 获取科目辅助核算 对应的MAP集合
     *
     * @param accountID 帐套id
     * @return List<Map>
     */
    public List<Map> getAcctAssistListMap(String accountID) {
        String sql2 = "select * from V_GL_AccountLine vgal where iStatus=1 and iAcctItemTypeStatus=1";
        DbSvr dbSvr=DbSvr.getDbService(accountID);
        return dbSvr.getListResult(sql2, new Object[]{});
    }

    /**
     * 获取科目 对应的MAP集合
     *
     * @return List<Map>
     */
    public List<Map> getAcctListMap() {
        // Selects only the GUID, code and iBank columns of every account, so callers can map an
        // account GUID to its code.
        String sql3 = "select cGUID,cCode,iBank from gl_account vga";
        return db.getListResult(sql3, new Object[]{});
    }

    /**
     * 获取科目 对应的MAP集合
     *
     * @param accountID 帐套id
     * @return List<Map>
     */
    public List<Map> getAcctListMap(String accountID) {
        String sql3 = "select cGUID,cCode,iBank from gl_account vga";
        DbSvr dbSvr=DbSvr.getDbService(accountID);
        return dbSvr.getListResult(sql3, new Object[]{});
    }

    /**
     * 获取现金流量 对应的MAP集合
     *
     * @return List<Map>
     */
    public List<Map> getAllXJLLListMap() {
        // Each cash-flow row stores its opposite account as "<row>-<accountGUID>". iOppRows takes
        // the text before the first hyphen, and the join uses the text after it. For "3-ABC",
        // charindex gives 2, iOppRows is "3" and the account GUID is "ABC". When there is no
        // hyphen, or the hyphen comes first, iOppRows is null. With no hyphen at all, the join
        // uses the whole value. The sub-item name comes from a correlated lookup, and the amount
        // is cast to float.
        String sql4 = "select cVouLineGUID,ga.cName as cOppAcctName, gcf.cName as iCashItemName," +
                "case when gvc.cCashSubItemGUID is null then null else " +
                "(select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end " +
                "as iCashSubItemName," +
                "case when gvc.cOppAcctGUID is null then null " +
                "when gvc.cOppAcctGUID='' then null when charindex('-'," +
                "gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-'," +
                "gvc.cOppAcctGUID)-1) end as iOppRows,gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT " +
                " from " +
                "GL_VoucherLineCashflow gvc " +
                " left join gl_account ga on ga.cguid=  substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID)) " +
                " left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID ";
        // No WHERE clause, so the result holds the cash-flow rows of every voucher line in the
        // database.
        return db.getListResult(sql4, new Object[]{});
    }


    /**
     * 获取科目 对应的ID字符串获得 科目代码List
     *
     * @param guidList 科目字符串id
     * @return List<Map>  科目代码
     */
    public List getKmCodeByGUIDList(String guidList) {
        // Each GUID becomes its own bound parameter, so the values never enter the SQL text.
        List<Object> params = new ArrayList<Object>();
        StringBuilder placeholders = new StringBuilder();
        // A null argument skips the loop and ends in the empty-list return below.
        if (guidList != null) {
            for (String item : guidList.split(",")) {
                String value = item.trim();
                // Blank items, as in "a,,b" or a trailing comma, are dropped rather than bound as
                // empty strings.
                if (value.length() == 0) continue;
                // Accepts SQL-quoted items. For "'a', 'b''c'" the binds are "a" and "b'c", because
                // the outer quotes are removed and a doubled quote is turned back into one.
                if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                    value = value.substring(1, value.length() - 1).replace("''", "'");
                }
                if (placeholders.length() > 0) placeholders.append(",");
                placeholders.append("?");
                params.add(value);
            }
        }
        // Returning early keeps an empty "in()" list, which is not valid SQL, from reaching the
        // database.
        if (placeholders.length() == 0) return new ArrayList<Map>();
        // For two items this gives "in(?,?)". A GUID given twice is bound twice, but IN still
        // yields one row per matching account.
        String sql = "select cCode from gl_account where cGUID in(" + placeholders + ")";
        return db.getListResult(sql, params.toArray());
    }

    /**
     * 根据凭证的GUID查找一条凭证信息
     *
     * @param cGUID 凭证guid
     * @return 凭证信息
     */
    static public Map getVoucherByGUID(String cGUID) {
        // Static, so it cannot reach the instance field and fetches the default service itself.
        DbSvr db = DbSvr.getDbService(null);
        String sql = "select * from v_gl_voucher where cGUID=?";
        return db.getOneRecorder(sql, new Object[]{cGUID});
    }

    /**
     * 获取分录信息列表
     *
     * @param cGUID 凭证guid
     * @param xjllFlag 是否同时获取现金流量
     * @return 分录信息列表
     */
    public List getVoucherLineByGUID(String cGUID, boolean xjllFlag) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        // First pass: distinct auxiliary table names and the voucher-line column that holds each
        // table's GUID, for every account used on this voucher's lines.
        StringBuffer acctItemTableSql = new StringBuffer().append("select distinct cSQLTableName,cIDFieldName from gl_voucher v inner join gl_voucherline vl on v.cGUID=vl.cVouGUID ")
                .append("inner join gl_accountline al on vl.cAcctGUID=al.cAcctGUID ")
                .append("inner join gl_acctitemtype ait on al.cAcctItemTypeGUID=ait.cGUID")
                .append(" where vl.cVouGUID=?");
        List<Map> tables = dbSvr.getListResult(acctItemTableSql.toString(), new Object[]{cGUID});
        // Fixed select list. VoucherCode joins the voucher type code and voucher number, for
        // example "A" and "0012" giving "A-0012", and iDay is the day of the month of the voucher
        // date.
        StringBuffer selectitems = new StringBuffer(" v.iAuditStatus,  VL.cGUID,  VL.cVouGUID,  VL.iRows,  VL.cAcctGUID, VL.cAcctGUID as assist,  VL.cAcctDispName,  DATEPART([day],  V.dVouDate) AS iDay,  t4.cCode + '-' + V.cCode AS VoucherCode,  V.cPosterGUID,  VL.cSummary,  VL.cSummDispName,  VL.cCurGUID,  VL.iCurRate,  VL.iCheckAMT_F,  VL.iCheckAMT,  VL.iDebitQTY,  VL.iCreditQTY,  VL.iDebitAMT_F,  VL.iDebitAMT,  VL.iCreditAMT,  VL.iCreditAMT_F,  VL.cUOMGUID,  VL.iUnitPrice,  VL.cSysType,  VL.cOppAcctGUID,  VL.cSettleTypeGUID,  VL.cSettleNo,  VL.cTranNo,  CONVERT(varchar(10),  VL.dTranDate,  120) AS dTranDate,  CONVERT(varchar(10),  VL.dExpDate,  120) AS dExpDate,  VL.cCashItemGUID,  VL.cCashSubItemGUID,  VL.iStatus,  VL.cDefine1,  VL.iDefine2,  VL.iDefine3,  VL.cDefine5,  VL.cDefine4,  VL.iCashFlowAMT,  VL.iSingle,  VL.cCashAcctOpp,  V.cCode AS cVouCode,  V.dVouDate,  V.iYear,  V.iMonth,  A.cCode AS cAcctCode,  A.cName AS cAcctName,  A.iLevel AS iAcctLevel,  A.iStatus AS iCurStatus,  A.iBalanceDir,A.iCashFlowDir,  A.iCash,  A.iBank,  A.iContact,  A.iCashFlow,  A.cPrintGatherGUID, S.cName AS cSettleTypeName,  U.cName AS cUomName,  C.cCode AS cCurCode,  C.cName AS cCurName,  C.iNative");
        // Written as "SELECT *" so that the select list, grown in the loop below, can be put in
        // place of the star once the joins are known.
        StringBuffer sql = new StringBuffer("SELECT * FROM  GL_VoucherLine VL INNER  JOIN GL_Voucher V  ON VL.cVouGUID = V.cGUID")
                .append("  INNER  JOIN GL_VoucherType t4  ON V.cVouTypeGUID = t4.cGUID")
                .append(" LEFT  JOIN dbo.GL_Account A  ON VL.cAcctGUID = A.cGUID")
                .append(" LEFT  JOIN dbo.GL_Currency C  ON VL.cCurGUID = C.cGUID")
                .append(" LEFT  JOIN dbo.CM_Unit U  ON VL.cUOMGUID = U.cGUID")
                .append(" LEFT  JOIN dbo.CA_SettleMode S  ON VL.cSettleTypeGUID = S.cGUID")
                .append(" LEFT  JOIN(select DISTINCT(cAcctGUID) as cAcctGUID from GL_AccountLine group by cAcctGUID) al  ON VL.cAcctGUID = al.cAcctGUID");
        System.currentTimeMillis();
        // Counter appended to each join alias, so two tables that map to the same abbreviation
        // still get distinct aliases.
        int abbLabel = 0;
        if (tables != null && tables.size() > 0) {
            for (Map m : tables) {//循环取科目属性字段 的父表，生成查询语句中的连接子表的连接语句
                // Rows without a table name add no join and do not advance the counter.
                if (m.get("cSQLTableName") == null) continue;
                abbLabel++;//子表的别名标号
                String tablename = m.get("cSQLTableName").toString().toUpperCase();
                // For table CM_Department with column cDeptGUID as the second table, this appends
                // "LEFT JOIN CM_DEPARTMENT d2 on vl.cDeptGUID=d2.cGUID".
                sql.append(" LEFT JOIN ").append(tablename).append(" ").append(getAbbreviation(tablename)).append(abbLabel + " on vl.").append(m.get("cIDFieldName")).append("=").append(getAbbreviation(tablename)).append(abbLabel + ".cGUID");
                // For the same table it adds d2.cGUID as cDeptGUID, d2.cCode as cDeptCode and
                // d2.cName as cDeptName. The column names are derived by replacing "GUID" in the
                // id column name.
                selectitems.append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cGUID as ").append(m.get("cIDFieldName")).append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cCode as ").append(m.get("cIDFieldName").toString().replace("GUID", "Code")).append(",").append(getAbbreviation(tablename)).append(abbLabel + ".cName as ").append(m.get("cIDFieldName").toString().replace("GUID", "Name"));
            }
        }
        // The same voucher GUID is bound again here, and rows come back in line order by iRows.
        sql.append(" where vl.cVouGUID=?");//加入本方法的条件凭证guid
        sql.append(" order by vl.iRows");//加入行号排序
        // String.replace swaps every "*" in the statement, so the joined table and column names
        // must not contain one.
        List<Map> vlList = dbSvr.getListResult(sql.toString().replace("*", selectitems.toString()), new Object[]{cGUID});
        // Cash-flow lookup runs one extra query per voucher line, and only when xjllFlag is set
        // and lines were found.
        if (xjllFlag && vlList != null && vlList.size() > 0) {
            for (Map m : vlList) {
                if (xjllFlag) {
                    /*获取现金流量*/
                    List<Map> XJLL = getXjllOfVouLine(m.get("cGUID").toString());
                    if (XJLL != null && XJLL.size() > 0) {
                        // The "XJLL" key is added only when the line has cash-flow rows, so
                        // callers must handle its absence.
                        m.put("XJLL", XJLL);
                    }
                }
            }
        }
        return vlList;
    }

    /**
     * Matches table names case-insensitively, which is why the upper-cased name from the caller
     * still matches. An unknown table returns "", leaving an alias made only of the counter.
     */
    private String getAbbreviation(String tablename) {
        if ("CM_Customer".equalsIgnoreCase(tablename)) return "B";
        else if ("CM_Department".equalsIgnoreCase(tablename)) return "d";
        else if ("CM_Employee".equalsIgnoreCase(tablename)) return "e";
        else if ("CM_Supplier".equalsIgnoreCase(tablename)) return "p";
        else if ("GL_AcctIItemType00001".equalsIgnoreCase(tablename)) return "ait1";
        else if ("GL_AcctIItemType00002".equalsIgnoreCase(tablename)) return "ait2";
        else if ("GL_AcctIItemType00003".equalsIgnoreCase(tablename)) return "ait3";
        else if ("GL_AcctIItemType00004".equalsIgnoreCase(tablename)) return "ait4";
        else if ("GL_AcctIItemType00005".equalsIgnoreCase(tablename)) return "ait5";
        else if ("GL_AcctIItemType00006".equalsIgnoreCase(tablename)) return "ait6";
        else if ("GL_AcctIItemType00007".equalsIgnoreCase(tablename)) return "ait7";
        else if ("GL_AcctIItemType00008".equalsIgnoreCase(tablename)) return "ait8";
        else if ("GL_AcctIItemType00009".equalsIgnoreCase(tablename)) return "ait9";
        else if ("GL_AcctIItemType00010".equalsIgnoreCase(tablename)) return "ait10";
        else if ("CM_Material".equalsIgnoreCase(tablename)) return "aitM";
        else if ("CM_Storehouse".equalsIgnoreCase(tablename)) return "aitS";
        else if ("GL_REVEOUTACCTTYPE".equalsIgnoreCase(tablename)) return "R";
        else if ("CM_Project".equalsIgnoreCase(tablename)) return "pro";
        else return "";
    }

    /**
     * 获得凭证分录的现金流量，是一个一对多的关系，因此返回是一个List<Map>
     *
     * @param vouLineGUID 凭证分录guid
     * @return 现金流量列表
     */
    public static List<Map> getXjllOfVouLine(String vouLineGUID) {
        // Same cash-flow query and hyphen parsing as getAllXJLLListMap, filtered to one voucher
        // line. It also returns the parsed account GUID as pureOppAcctGUID, taken from the joined
        // account.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select ga.cguid as pureOppAcctGUID, ga.cName as cOppAcctName, gcf.cName as iCashItemName," +
                "case when gvc.cCashSubItemGUID is null then null else " +
                "(select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end " +
                "as iCashSubItemName," +
                "case when gvc.cOppAcctGUID is null then null " +
                "when gvc.cOppAcctGUID='' then null when charindex('-'," +
                "gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-'," +
                "gvc.cOppAcctGUID)-1) end as iOppRows,gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT " +
                " from " +
                "GL_VoucherLineCashflow gvc " +
                " left join gl_account ga on ga.cguid=  substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID)) " +
                " left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID  where cVouLineGUID=?";
        return dbSvr.getListResult(sql, new Object[]{vouLineGUID});
    }


    /**
     * 查一条凭证分录数据
     *
     * @param id 凭证分录guid
     * @return 凭证分录数据
     */
    static public Map getOneVLInfo(String id) {
        // Joins one voucher line to its voucher, account, currency, voucher type and every fixed
        // auxiliary table. The ten item slots i1 to i10 each join the item table for the name and
        // code, aliased iN and iNcode. They also join gl_acctitemtype by fixed table name to get
        // that slot's type name as iNt. When the line has no currency GUID, ccurname falls back to
        // a fixed literal.
        String sql = "select b.cguid cvouguid,convert(varchar(10),b.dvoudate,120) dvoudate,b.ccode cvoucode," +
                "b.cvoutypeguid,b.iyear,b.imonth,a.cguid,a.csummary,a.cacctguid,c.ccode cacctcode," +
                "c.cname cacctname,c.icashflow,c.icashflowdir,a.irows,a.cDeptGUID,a.cCustGUID,a.cSupGUID," +
                "a.cEmpGUID,a.cAccItemGUID1,a.cAccItemGUID2,a.cAccItemGUID3,a.cAccItemGUID4,a.cAccItemGUID5,a.cAccItemGUID6,a.cAccItemGUID7,a.cAccItemGUID8,a.cAccItemGUID9,a.cAccItemGUID10," +
                "a.cMateGUID,a.cStorGUID,a.cProjectGUID," +
                "a.idebitamt,a.icreditamt,a.idebitamt_f,a.icreditamt_f," +
                "case when a.ccurguid is null then '\u4eba\u6c11\u5e01' else d.cname end as ccurname," +
                " e.cname cvoutypename," +
                " kh.cname kh,bm.cname bm,zy.cname zy,gys.cname gys," +
                "i1.cname i1,i2.cname i2,i3.cname i3,i4.cname i4,i5.cname i5,i6.cname i6,i7.cname i7,i8.cname i8,i9.cname i9,i10.cname i10," +
                "xm.cname xm," +
                "kh.ccode khcode,bm.ccode bmcode,zy.ccode zycode,gys.ccode gyscode," +
                "i1.ccode i1code,i2.ccode i2code,i3.ccode i3code,i4.ccode i4code,i5.ccode i5code," +
                "i6.ccode i6code,i7.ccode i7code,i8.ccode i8code,i9.ccode i9code,i10.ccode i10code," +
                "xm.ccode xmcode," +
                "i1t.cname i1t,i2t.cname i2t,i3t.cname i3t,i4t.cname i4t,i5t.cname i5t," +
                "i6t.cname i6t,i7t.cname i7t,i8t.cname i8t,i9t.cname i9t,i10t.cname i10t," +
                "wp.cname wp,wp.cspec cspec,ck.cname ck" +
                " from gl_voucherline a" +
                " inner join gl_voucher b on b.cguid=a.cvouguid" +
                " inner join gl_account c on c.cguid=a.cacctguid" +
                " left join gl_currency d on d.cguid=a.ccurguid" +
                " left join gl_vouchertype e on e.cguid=b.cvoutypeguid" +
                " left join cm_customer kh on kh.cguid=a.ccustguid" +
                " left join cm_department bm on bm.cguid=a.cdeptguid" +
                " left join cm_employee zy on zy.cguid=a.cempguid" +
                " left join cm_supplier gys on gys.cguid=a.csupguid" +
                " left join gl_acctiitemtype00001 i1 on i1.cguid=a.caccitemguid1" +
                " left join gl_acctitemtype i1t on i1t.csqltablename='GL_AcctIItemType00001'" +
                "left join gl_acctiitemtype00002 i2 on i2.cguid=a.caccitemguid2" +
                " left join gl_acctitemtype i2t on i2t.csqltablename='GL_AcctIItemType00002'" +
                "left join gl_acctiitemtype00003 i3 on i3.cguid=a.caccitemguid3" +
                " left join gl_acctitemtype i3t on i3t.csqltablename='GL_AcctIItemType00003'" +
                "left join gl_acctiitemtype00004 i4 on i4.cguid=a.caccitemguid4" +
                " left join gl_acctitemtype i4t on i4t.csqltablename='GL_AcctIItemType00004'" +
                "left join gl_acctiitemtype00005 i5 on i5.cguid=a.caccitemguid5" +
                " left join gl_acctitemtype i5t on i5t.csqltablename='GL_AcctIItemType00005'" +
                "left join gl_acctiitemtype00006 i6 on i6.cguid=a.caccitemguid6" +
                " left join gl_acctitemtype i6t on i6t.csqltablename='GL_AcctIItemType00006'" +
                "left join gl_acctiitemtype00007 i7 on i7.cguid=a.caccitemguid7" +
                " left join gl_acctitemtype i7t on i7t.csqltablename='GL_AcctIItemType00007'" +
                "left join gl_acctiitemtype00008 i8 on i8.cguid=a.caccitemguid8" +
                " left join gl_acctitemtype i8t on i8t.csqltablename='GL_AcctIItemType00008'" +
                "left join gl_acctiitemtype00009 i9 on i9.cguid=a.caccitemguid9" +
                " left join gl_acctitemtype i9t on i9t.csqltablename='GL_AcctIItemType00009'" +
                "left join gl_acctiitemtype00010 i10 on i10.cguid=a.caccitemguid10" +
                " left join gl_acctitemtype i10t on i10t.csqltablename='GL_AcctIItemType00010'" +
                "left join cm_material wp on wp.cguid=a.cmateguid" +
                " left join cm_storehouse ck on ck.cguid=a.cstorguid" +
                " left join cm_project xm on xm.cguid=a.cprojectguid" +
                " where a.cguid =? order by b.iyear,b.imonth,b.cvoutypeguid,b.ccode";
        // The inner joins to voucher and account mean a line whose voucher or account row is
        // missing is not found.
        return DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{id});
    }
}
