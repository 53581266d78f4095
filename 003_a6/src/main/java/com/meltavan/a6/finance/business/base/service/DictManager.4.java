package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;
import java.util.List;
import java.util.Map;

public class DictManager extends SqlPlugin {
    private DictInter dict;

    //--------------------------科目设置editGL_Account----------------------------//

    public void modFullCodeAll(String GUID, String cCode, String cFullCode) {
        String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID='"
                + escapeLiteral(GUID) + "'";
        List listDown = getList(sql);
        if (listDown.isEmpty()) {
            return;
        }
        for (int i = 0; i < listDown.size(); i++) {
            Map map = (Map) listDown.get(i);
            int begLength = cCode.length();
            int lasLength = (map.get("cCode") + "").length();
            String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
            updateSql(sql_0, new String[]{cFullCode
                    + (map.get("cCode") + "").substring(begLength, lasLength)
                    + ".", map.get("cGUID") + ""});
            testFreshAll(map.get("cGUID") + "", map.get("cCode") + "", cFullCode
                    + (map.get("cCode") + "").substring(begLength, lasLength)
                    + ".");
        }
    }

    /**
     * 修改一条记录(包括科目表所有需求)
     */
    public void GL_AccountEditOne(String id, Table table, String[] dictItemArr, String AccountLine) {
        DataMsgBus dataMsgBus = new DataMsgBus();

        dataMsgBus.setNewAction("ExecGL_AccountEditOne");
        dataMsgBus.send("id", id);
        dataMsgBus.send("table", table);
        dataMsgBus.send("dictItemArr", dictItemArr);
        dataMsgBus.send("AccountLine", AccountLine);
        doSubmitAction(null, dataMsgBus);
    }

    public void ExecGL_AccountEditOne(String id, Table table, String[] dictItemArr, String AccountLine) throws Exception {
        editGL_AccountItem(table, dictItemArr);
        specAddGL_AccountSetGL_AccountLine(id, AccountLine);
        String cCodeLog = dictItemArr[0];
        LogDealing(table, 2, cCodeLog, "");
    }

    /**
     * 修改一条记录
     */
    public int editGL_AccountItem(Table table, String[] dictItemArr) {
        int r = -1;
        //更改cFullName
        String sql_0 = "select * from GL_Account where cGUID='" + escapeLiteral(dictItemArr[dictItemArr.length - 1]) + "'";
        String cParentIDPast = "";
        String cFullNamePastPer = "";
        String cFullNameNow = "";
        String tem_iBalanceDir = "";
        String tem_iBalanceDirOld = "";
        String tem_cFullCode = "";
        List list = getList(sql_0);
        if (!list.isEmpty()) {
            Map m_0 = (Map) list.get(0);
            cParentIDPast = m_0.get("cParentID") + "";
            tem_iBalanceDirOld = m_0.get("iBalanceDir") + "";
            tem_cFullCode = m_0.get("cFullCode") + "";
            String sql_10 = "select cFullName from GL_Account where cGUID='" + escapeLiteral(cParentIDPast) + "'";
            List list_10 = getList(sql_10);
            if (!list_10.isEmpty()) {
                cFullNamePastPer = ((Map) list_10.get(0)).get("cFullName") + "";
            }

        }
        boolean first = true;
        if (cFullNamePastPer.equals("")) {
            cFullNameNow = dictItemArr[1];
        } else {
            cFullNameNow = cFullNamePastPer + "-" + dictItemArr[1];
        }

        StringBuffer setTem = new StringBuffer();
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getName().toString().equalsIgnoreCase("cParentID") || field.getName().toString().equalsIgnoreCase("iLeaf") || field.getName().toString().equalsIgnoreCase("iLevel")) {
                continue;
            }
            if (field.getName().toString().equalsIgnoreCase("iBalanceDir")) {
                tem_iBalanceDir = dictItemArr[i];
            }
            if (first) {
                setTem.append(field.getName()).append("='").append(escapeLiteral(dictItemArr[i])).append("'");
                first = false;
            } else {
                if (dictItemArr[i].equals("")) {
                    setTem.append(",").append(field.getName()).append("=").append("null");
                } else {
                    setTem.append(",").append(field.getName()).append("='").append(escapeLiteral(dictItemArr[i])).append("'");
                }

            }
        }
        //追加cFullName
        setTem.append(",").append("cFullName='").append(escapeLiteral(cFullNameNow)).append("'");
        String sqlUpdateAcc = "update " + table.getName() + " set " + setTem.toString() + " where cGUID='" + escapeLiteral(dictItemArr[dictItemArr.length - 1]) + "'";

        r = updateSql(sqlUpdateAcc);
        modFullNameAll(dictItemArr[dictItemArr.length - 1], cFullNameNow, table.getName());
        updateGL_AccountBool(table, dictItemArr);//科目表及子表特殊处理
        //上次父亲的cFullCode
        modFullCodeper(cParentIDPast, dictItemArr[dictItemArr.length - 1], dictItemArr[0]);
        String cCodeMod = "";
        String cNameMod = "";
        for (int j = 0; j < table.getField().size(); j++) {
            Field f = (Field) table.getField().get(j);
            if (f.getName().equalsIgnoreCase("cCode")) {
                cCodeMod = dictItemArr[j];
            }
            if (f.getName().equalsIgnoreCase("cName")) {
                cNameMod = dictItemArr[j];
            }
        }
        String parentId = dictItemArr[dictItemArr.length - 1];
        //修改凭证中的cCode，cName
        modAccVoucher(cCodeMod, cNameMod, parentId);
        //修改cTimeStamp
        String cTimeStamp = System.nanoTime() + "";
        String sql_cTimeStamp = "update " + table.getName() + " set cTimeStamp=? where cGUID=?";
        updateSql(sql_cTimeStamp, new String[]{cTimeStamp, dictItemArr[dictItemArr.length - 1]});
        return r;
    }

    /**
     * 编辑科目表的时候修改他的子表
     */
    public void updateGL_AccountBool(Table table, String[] dictItemArr) {
        String cCurGUID = "";
        String cUOMGUID = "";
        //表单里cCurGUID与cUOMGUID的值
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getName().equalsIgnoreCase("cCurGUID")) {
                cCurGUID = dictItemArr[i];
            }
            if (field.getName().equalsIgnoreCase("cUOMGUID")) {
                cUOMGUID = dictItemArr[i];
            }
        }

        //处理币种
        if (cCurGUID.equals("")) {
            String sql = "select cGUID from GL_Currency where iNative=1";
            List list = getList(sql);
            if (!list.isEmpty()) {
                Map map = (Map) list.get(0);
                cCurGUID = map.get("cGUID") + "";
                String sql_0 = "update GL_AccountBook set cCurGUID=? where cAcctGUID=?";
                String sql_1 = "update GL_AcctCheckInit set cCurGUID=? where cAcctGUID=?";
                String sql_2 = "update GL_AssistBook set cCurGUID=? where cAcctGUID=?";
                updateSql(sql_0, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
                updateSql(sql_1, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
                updateSql(sql_2, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
            }
        } else {
            String sql_0 = "update GL_AccountBook set cCurGUID=? where cAcctGUID=?";
            String sql_1 = "update GL_AcctCheckInit set cCurGUID=? where cAcctGUID=?";
            String sql_2 = "update GL_AssistBook set cCurGUID=? where cAcctGUID=?";
            updateSql(sql_0, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
            updateSql(sql_1, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
            updateSql(sql_2, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});

        }
        //处理计量单位
        if (cUOMGUID.equals("")) {
            String sql_0 = "update GL_AccountBook set cUomGUID=null where cAcctGUID=?";
            String sql_1 = "update GL_AssistBook set cUomGUID=null where cAcctGUID=?";
            updateSql(sql_0, new String[]{dictItemArr[dictItemArr.length - 1]});
            updateSql(sql_1, new String[]{dictItemArr[dictItemArr.length - 1]});

        } else {
            String sql_0 = "update GL_AccountBook set cUomGUID=? where cAcctGUID=?";
            String sql_1 = "update GL_AssistBook set cUomGUID=? where cAcctGUID=?";
            updateSql(sql_0, new String[]{cUOMGUID, dictItemArr[dictItemArr.length - 1]});
            updateSql(sql_1, new String[]{cUOMGUID, dictItemArr[dictItemArr.length - 1]});
        }
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public List getDep(String tableName, String id) {
        String sql = "select cName from " + tableName + " where cGUID='" + escapeLiteral(id) + "'";
        List list = getList(sql);
        return list;
    }

    /**
     * 获取汇率记录个数
     */
    public int getDropList(String id, String iYear, String iMonth, String iFix) {
        String sql = "";
        if (iFix.equals("1")) {
            sql = "select * from GL_ExchangRate where cCurGUID='" + escapeLiteral(id) + "'"
                    + " and iYear='" + escapeLiteral(iYear) + "'" + " and iFix='1'";
        } else {
            sql = "select * from GL_ExchangRate where cCurGUID='" + escapeLiteral(id) + "'"
                    + " and iYear='" + escapeLiteral(iYear) + "'" + " and iMonth='" + escapeLiteral(iMonth)
                    + "'" + " and iFix='0'";
        }
        List list = getList(sql);
        if (list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    /**
     * 获取库存汇率记录个数
     */
    public int getInvDropList(String id, String iYear, String iMonth, String iFix) {
        String sql = "";
        if (iFix.equals("1")) {
            sql = "select * from GL_ExchangRate where cCurGUID='" + escapeLiteral(id) + "'"
                    + " and iYear='" + escapeLiteral(iYear) + "'" + " and iFix='1'" + " and iStatus='2'";
        } else {
            sql = "select * from GL_ExchangRate where cCurGUID='" + escapeLiteral(id) + "'"
                    + " and iYear='" + escapeLiteral(iYear) + "'" + " and iMonth='" + escapeLiteral(iMonth)
                    + "'" + " and iFix='0'" + " and iStatus='2'";
        }
        List list = getList(sql);
        if (list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    /**
     * 分页获取汇率内容
     */
    public List getRate(Table table, int current, int pagesize,
                        String orderfield, String orderflag, String[] filterItem,
                        int totalrow, String iYear, String iMonth, String iFix, String cGUID) {
        boolean first = true;
        String sql = "";
        StringBuffer sel_tem = new StringBuffer();
        for (int i = 0; i < table.getField().size(); i++) {
            Field f = (Field) table.getField().get(i);
            if (first) {
                sel_tem.append(f.getName());
                first = false;
            } else {
                sel_tem.append(",").append(f.getName());
            }
        }
        if (iFix.equals("1")) {
            sql = "select " + sel_tem.toString()
                    + "  from GL_ExchangRate where iYear='" + escapeLiteral(iYear) + "'"
                    + "  and cCurGUID='" + escapeLiteral(cGUID) + "'" + " and iFix='1'";
            orderfield = "iYear,iMonth";
            orderflag = "ASC";

        } else {
            sql = "select " + sel_tem.toString()
                    + "  from GL_ExchangRate where iYear='" + escapeLiteral(iYear) + "'"
                    + "  and cCurGUID='" + escapeLiteral(cGUID) + "'" + " and iMonth='"
                    + escapeLiteral(iMonth) + "'" + " and iFix='0'";
            orderfield = "dCurDate";
            orderflag = "ASC";

        }
        List list = getListResultByPage(current, pagesize, sql.toString(),
                orderfield, orderflag);
        return list;
    }

    /**
     * 分页获取库存汇率内容
     */
    public List getInvRate(Table table, int current, int pagesize,
                           String orderfield, String orderflag, String[] filterItem,
                           int totalrow, String iYear, String iMonth, String iFix, String cGUID) {
        boolean first = true;
        String sql = "";
        StringBuffer sel_tem = new StringBuffer();
        for (int i = 0; i < table.getField().size(); i++) {
            Field f = (Field) table.getField().get(i);
            if (first) {
                sel_tem.append(f.getName());
                first = false;
            } else {
                sel_tem.append(",").append(f.getName());
            }
        }
        if (iFix.equals("1")) {
            sql = "select " + sel_tem.toString()
                    + "  from GL_ExchangRate where iYear='" + escapeLiteral(iYear) + "'"
                    + "  and cCurGUID='" + escapeLiteral(cGUID) + "'" + " and iFix='1'"
                    + " and iStatus='2'";
        } else {
            sql = "select " + sel_tem.toString()
                    + "  from GL_ExchangRate where iYear='" + escapeLiteral(iYear) + "'"
                    + "  and cCurGUID='" + escapeLiteral(cGUID) + "'" + " and iMonth='"
                    + escapeLiteral(iMonth) + "'" + " and iFix='0'" + " and iStatus='2'";
        }
        DataMsgBus bus = new DataMsgBus();
        SqlInfo sqlinfo = new SqlInfo(sql);
        bus.setControlInfo("pt_control_totalrownum", String.valueOf(totalrow));
        bus.setControlInfo("pt_control_currentpage", String.valueOf(current));
        bus.setControlInfo("pt_control_pagesize", String.valueOf(pagesize));
        return DbSvr.getDbService(null).getListResultByPage(bus, sqlinfo);
    }

    /**
     * 获取中间表(辅助核算)内容
     */
    public List getlist_AC(Table table, Table table_AC) {
        boolean first = true;
        String id = "";
        StringBuffer sql = new StringBuffer();
        String sql_0 = "select cGUID from GL_AcctItemType where cSQLTableName='"
                + escapeLiteral(table.getName()) + "'";
        StringBuffer sel_tem = new StringBuffer();
        for (int i = 0; i < table_AC.getField().size(); i++) {
            Field f = (Field) table_AC.getField().get(i);
            if (first) {
                sel_tem.append(f.getName());
                first = false;
            } else {
                sel_tem.append(",").append(f.getName());
            }
        }
        List list = getList(sql_0);
        if (!list.isEmpty()) {
            Map m = (Map) list.get(0);
            id = m.get("cGUID") + "";
        }
        sql.append("select ").append(sel_tem.toString()).append(" from ")
                .append(table_AC.getName()).append(" where ").append("  cAcctItemTypeGUID='")
                .append(escapeLiteral(id)).append("'");
        return getList(sql.toString());
    }

    public List getInvTreeRoot(Table table) {
        String sql = dict.getInvTreeRoot(table);
        return getList(sql.toString());
    }

    public Map getInvItem(Table table, String field1, String value) {
        String sql = dict.getInvItemSql(table, field1, value);
        return DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{});
    }

    public List getInvDownLevelListSql(Table table, String field2, String value) {
        String sql = dict.getInvDownLevelListSql(table, field2, value);
        return getList(sql);
    }

    /**
     * 获得计量单位cUOMGUID
     */
    public List getcUOMGUID() {
        String sql = "select cGUID,cName from CM_Unit";
        return getList(sql);
    }

    /**
     * 获得GL_AcctItemType表中的信息
     */
    public List getGL_AcctItemType() {
        String sql = "select cGUID,cCode,cName from GL_AcctItemType ";
        return getList(sql);
    }

    /**
     * 获取GL_AccountLine的信息
     */
    public List getGL_AccountLine(String id) {
        String sql = "select cGUID,cAcctItemTypeGUID from GL_AccountLine where cAcctGUID='"
                + escapeLiteral(id) + "'";
        return getList(sql);
    }

    /**
     * 获取物料对应的自由项定义
     */
    public List getIfFreeTypeLine(String id) {
        String sql = "select cGUID,cFreeTypeGUID from CM_MatFreeDefine where cMatGUID='"
                + escapeLiteral(id) + "'";
        return getList(sql);
    }


    /**
     * 删除GL_AccountLine对应的信息
     */
    public void delGL_AccountLine(String id) {
        String sql = "delete from GL_AccountLine where cAcctGUID=?";
        updateSql(sql.toString(), new String[]{id});
    }

    /**
     * 插入到GL_AccountLine的内容
     */
    public void setGL_AccountLine(String[] AccountLineArr) {
        String sql = "insert into GL_AccountLine "
                + "(cGUID,cAcctGUID,cAcctItemTypeGUID,cRelView,iStatus)"
                + "values(?,?,?,?,?)";
        updateSql(sql, AccountLineArr);
    }

    /**
     * 父节点只有这一个下级时，将父节点置为末级
     */
    public void setiLeaf(Table table, String id) {
        String sql_0 = "select cParentID from " + table.getName()
                + " where cGUID ='" + escapeLiteral(id) + "'";
        List list_0 = getList(sql_0);
        if (!list_0.isEmpty()) {
            Map map = (Map) list_0.get(0);
            String parentID = map.get("cParentID") + "";
            if (parentID.equals("000000")) {
                return;
            }
            String sqlcheck = "select cGUID from " + table.getName()
                    + " where cParentID='" + escapeLiteral(parentID) + "'";
            List list = getList(sqlcheck);
            if (!list.isEmpty() && list.size() == 1) {
                String cTimeStamp = System.nanoTime() + "";
                String sql = "";
                String[] params;
                if (table.getName().equalsIgnoreCase("GL_Account")) {
                    sql = "update  " + table.getName()
                            + "  set iLeaf=1,cTimeStamp=? where cGUID=?";
                    params = new String[]{cTimeStamp, parentID};
                } else {
                    sql = "update  " + table.getName()
                            + "  set iLeaf=1 where cGUID=?";
                    params = new String[]{parentID};
                }
                try {
                    updateSql(sql, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断是不是树形表
     */
    public List iftree(String id) {
        String sql = "select   id   from   syscolumns   "
                + "where   id=(  Select   id   From   Sysobjects   where name='"
                + escapeLiteral(id) + "')  and   name='cParentID'";
        return getList(sql);
    }

    /**
     * 在CO_BaseData_ref表里查找不属于iDefault为1的辅助核算类型的表名
     */
    public List getSelAcctItemType() {
        String sql = "select cAcctItemName,cFSQLTableName " +
                "from CO_BaseData_ref " +
                "where cFSQLTableName not in(" +
                "select cSQLTableName from GL_AcctItemType " +
                "where iDefault=1)";
        return getList(sql);
    }

    /**
     * 在CO_BaseData_ref表里查找所有表名
     */
    public List getSelAcctItemTypeAll() {
        String sql = "select cAcctItemName,cFSQLTableName " +
                "from CO_BaseData_ref";
        return getList(sql);
    }

    /**
     * 通过cAcctItemTypeGUID在GL_AcctItemField里找好需要展示的数据
     */
    public List getfuhsTable(String id) {
        String sql = "select cFieldName,iFieldType,iFieldLen,iNull " +
                "from GL_AcctItemField where cAcctItemTypeGUID='" + escapeLiteral(id) + "'";
        return getList(sql);
    }

    /**
     * 取前四个启用的辅助核算类型
     */
    public List getSelType() {
        String sql = "select top 4 cSQLTableName,cName " +
                "from GL_AcctItemType " +
                "where iStatus=1 order by cGUID asc";
        return getList(sql);
    }

    /**
     * 取出cSQLTableName,iFix,iDefault,cRefrenceData
     */
    public List getfzhsRef(String id) {
        String sql = "select cSQLTableName,iFix,iDefault,cRefrenceData " +
                "from GL_AcctItemType where cGUID='" + escapeLiteral(id) + "'";
        return getList(sql);
    }

    /**
     * 更新cSQLTableName
     */
    public void setfzhsRef(String id, String ref) {
        String sql = "";
        String[] params;
        if (ref.equals("")) {
            sql = "update GL_AcctItemType set iFix=0," +
                    "cSQLTableName=null where cGUID=?";
            params = new String[]{id};
        } else {
            sql = "update GL_AcctItemType set iFix=1,cSQLTableName=? where cGUID=?";
            params = new String[]{ref, id};
        }
        updateSql(sql.toString(), params);
    }

    /**
     * 更新cRefrenceData
     */
    public void setfzhsRef1(String id, String ref) {
        String sql = "";
        String[] params;
        if (ref.equals("")) {
            sql = "update GL_AcctItemType set iFix=0," +
                    "cRefrenceData=null where cGUID=?";
            params = new String[]{id};
        } else {
            sql = "update GL_AcctItemType set iFix=1,cRefrenceData=? where cGUID=?";
            params = new String[]{ref, id};
        }
        updateSql(sql.toString(), params);
    }
}
