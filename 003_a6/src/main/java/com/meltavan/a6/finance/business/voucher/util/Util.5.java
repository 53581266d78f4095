package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;

public class Util {

    private static DbSvr dbSvr = null;

    /**
     * 查找单据分录对应的现金流量
     *
     * @param vouLineGUID
     * @return
     */
    public static List<Map> getXjllOfVouLine(String vouLineGUID) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select ga.cName as cOppAcctName, gcf.cName as iCashItemName,case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName,case when gvc.cOppAcctGUID is null then null when gvc.cOppAcctGUID='' then null " +
                "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) end as iOppRows,gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  from GL_VoucherLineCashflow gvc " +
                " left join gl_account ga on ga.cguid=  substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))" +
                " left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID " +
                " where cVouLineGUID=?";
        List<Map> XJLL = dbSvr.getListResult(sql, new Object[]{vouLineGUID});
        return XJLL;
    }

    /**
     * 查找所有单据分录对应的现金流量
     * @return
     */
    public static List<Map> getXjllOfAllVL() {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select gvc.cVouLineGUID, ga.cName as cOppAcctName, gcf.cName as iCashItemName,case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName,case when gvc.cOppAcctGUID is null then null when gvc.cOppAcctGUID='' then null " +
                "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) end as iOppRows,gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  from GL_VoucherLineCashflow gvc " +
                " left join gl_account ga on ga.cguid=  substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))" +
                " left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID ";
        List<Map> XJLL = dbSvr.getListResult(sql);
        return XJLL;
    }

    /**
     * 通过DBSVR查找单据分录对应的现金流量
     *
     * @param dbSvr
     * @param vouLineGUID
     * @return
     */
    public static List<Map> getXjllOfVouLine(DbSvr dbSvr, String vouLineGUID) {
        String sql = "select ga.cName as cOppAcctName, gcf.cName as iCashItemName,case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName,case when gvc.cOppAcctGUID is null then null when gvc.cOppAcctGUID='' then null " +
                "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) end as iOppRows,gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  from GL_VoucherLineCashflow gvc " +
                " left join gl_account ga on ga.cguid=  substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))" +
                " left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID " +
                " where cVouLineGUID=?";
        List<Map> XJLL = dbSvr.getListResult(sql, new Object[]{vouLineGUID});
        return XJLL;
    }

    public static List getKmCodeByGUIDList(String guidList) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select a.cCode from gl_account a where a.cGUID in(" + guidList + ")";
        sql += " @filter[gl_account]";
        Eso e = new SqlInfo(sql).getEso(null);
        return dbSvr.executeQuery(e);
    }

    public static List getKmCodeByGUIDList(String accountID, String guidList) {
        dbSvr = DbSvr.getDbService(accountID);
        String sql = "select a.cCode from gl_account a where a.cGUID in(" + guidList + ")";
        sql += " @filter[gl_account]";
        Eso e = new SqlInfo(sql).getEso(null);
        return dbSvr.executeQuery(e);
    }


    /**
     * 单据审核
     */
    public static void auditVoucher(String userId, String date, String cGUID, String cAuditMemo,
                                    int auditPass, String GL_ChaqueControl,
                                    String GL_IsTimeCheck, String GL_IsVoucherAutoPost, String iTranType) {


        DataMsgBus dataMsgBus = new DataMsgBus();
        dataMsgBus.setNewAction("audit");
        dataMsgBus.send("cAuditMemo", cAuditMemo);
        dataMsgBus.send("auditPass", auditPass);
        dataMsgBus.send("date", date);
        dataMsgBus.send("userId", userId);
        dataMsgBus.send("cGUID", cGUID);
        dataMsgBus.send("GL_ChaqueControl", GL_ChaqueControl);
        dataMsgBus.send("GL_IsTimeCheck", GL_IsTimeCheck);
        dataMsgBus.send("GL_IsVoucherAutoPost", GL_IsVoucherAutoPost);
        dataMsgBus.send("iTranType", iTranType);
        auditVoucher(dataMsgBus);

    }


    private static void auditVoucher(DataMsgBus dataMsgBus) {
        dbSvr = DbSvr.getDbService(null);

        // 从消息总线里获取
        String timeStamp = String.valueOf(System.nanoTime());
        String cAuditMemo = dataMsgBus.getValue("cAuditMemo").toString();
        int auditPass = Integer.parseInt(dataMsgBus.getValue("auditPass").toString());
        String date = dataMsgBus.getValue("date").toString();
        String userId = dataMsgBus.getValue("userId").toString();
        String cGUID = dataMsgBus.getValue("cGUID").toString();
        String GL_IsTimeCheck = dataMsgBus.getValue("GL_IsTimeCheck").toString();
        dataMsgBus.getValue("GL_IsVoucherAutoPost").toString();
        Prefer.get("GL_IsAutoPos");
        Integer.parseInt(dataMsgBus.getString("iTranType") == null ? "10" : dataMsgBus.getString("iTranType"));

        String sql = "update gl_voucher set cAuditorGUID=?,dAuditDate=?,cAuditMemo=?,iAuditStatus=?,cTimeStamp=? where cGUID=?";
        Object[] obj = {userId, VouCommonTool.getSqlDate(date), cAuditMemo, auditPass, timeStamp, cGUID};
        obj[0] = auditPass == 1 ? userId : null;   //审核未通过
        int[] fieldType = {Types.VARCHAR, Types.DATE, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR, Types.VARCHAR};
        dbSvr.update(sql, obj, fieldType);

        String sql_l = "update gl_voucherline set cTimeStamp=?" +
                " where cVouGUID=?";
        dbSvr.update(sql_l, new Object[]{timeStamp, cGUID});
        dbSvr.commit();

        if (auditPass == 1) {
            if (GL_IsTimeCheck.equals("y") || GL_IsTimeCheck.equals("true")) {//选中”自动对账“,并且审核通过，自动核销
                List<Map> VL = Util.getVoucherLineByGUID(cGUID, false);
                if (VL != null && VL.size() > 0) {
                    for (Map vlMap : VL) {
                        int iContact = Integer.parseInt(vlMap.get("iContact").toString());
                        int iBalanceDir = Integer.parseInt(vlMap.get("iBalanceDir").toString());
                        Double iDebitAMT = Double.parseDouble(vlMap.get("iDebitAMT").toString());
                        Double iCreditAMT = Double.parseDouble(vlMap.get("iCreditAMT").toString());
                        String vl_cGUID = vlMap.get("cGUID").toString();
                        String cAcctCode = vlMap.get("cAcctCode").toString();
                        String cCurGUID = vlMap.get("cCurGUID").toString();
                        String hxTime = new java.sql.Timestamp(System.currentTimeMillis()).toString();
                        String cTranNo = null;

                        if (vlMap.get("cTranNo") != null) {
                            cTranNo = (String) vlMap.get("cTranNo");
                        }

                        if (iContact == 1 && iBalanceDir * (iDebitAMT - iCreditAMT) < 0) {
                            String GL_IsCheckCodeEqu = Util.getCS("GL_IsCheckCodeEqu");
                            //取科目辅助核算
                            List fzhs = Util.getFzhsByKmGUID(vlMap.get("cAcctGUID").toString());

                            boolean first = true;
                            String fzhsStr = "";
                            if (fzhs != null && fzhs.size() > 0) {
                                for (int j = 0; j < fzhs.size(); j++) {
                                    Map fM = (Map) fzhs.get(j);
                                    if (first) {
                                        fzhsStr += fM.get("cIDFieldName");
                                        first = false;
                                    } else {
                                        fzhsStr += "," + fM.get("cIDFieldName");
                                    }
                                }
                            }
                            fzhsStr = fzhsStr.replaceAll("GUID", "Code");
                            String hxcl = "";
                            String whereItem = "";
                            if ((GL_IsCheckCodeEqu.equals("y") || GL_IsCheckCodeEqu.equals("true")) && cTranNo != null && !cTranNo.equals("")) {
                                hxcl = "31";
                                whereItem = " and cTranNo=''" + escapeSqlLiteral(escapeSqlLiteral(cTranNo)) + "''";
                            } else {
                                hxcl = "33";
                                whereItem = " and cEntryGUID=''" + escapeSqlLiteral(escapeSqlLiteral(vl_cGUID)) + "''"; //加/如果字段中包含单引号,则单引号需要再加单引号；
                            }
                            try {
                                StringBuffer sqltemp = new StringBuffer();
                                sqltemp.append("exec p_GL_AcctCheck_AutoCheck");
                                sqltemp.append(" '" + hxcl + "'");
                                sqltemp.append(",'" + escapeSqlLiteral(cAcctCode) + "'");
                                sqltemp.append(",'" + escapeSqlLiteral(cCurGUID) + "'");
                                sqltemp.append(",'" + whereItem + "'");
                                sqltemp.append(",'" + escapeSqlLiteral(fzhsStr) + "'");
                                sqltemp.append(",null");
                                sqltemp.append(",'" + "system" + "'");
                                sqltemp.append(",'" + hxTime + "'");
                                System.out.println("审核调用核销:" + sqltemp.toString());
                                dbSvr.update(sqltemp.toString());
                                dbSvr.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new CodeException("ex008", new String[]{cTranNo});
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据单据号码，获取分录
     *
     * @param cGUID
     * @param xjllFlag 是否查询分录对应的现金流量
     * @return
     */
    public static List getVoucherLineByGUID(String cGUID, boolean xjllFlag) {
        dbSvr = DbSvr.getDbService(null);

        // 判断是否存在辅助核算
        StringBuffer acctItemTableSql = new StringBuffer()
                .append("select distinct cSQLTableName,cIDFieldName from gl_voucher v inner join gl_voucherline vl on v.cGUID=vl.cVouGUID ")
                .append("inner join gl_accountline al on vl.cAcctGUID=al.cAcctGUID ")
                .append("inner join gl_acctitemtype ait on al.cAcctItemTypeGUID=ait.cGUID")
                .append(" where vl.cVouGUID=?");
        List<Map> tables = dbSvr.getListResult(acctItemTableSql.toString(), new Object[]{cGUID});

        StringBuffer drs = new StringBuffer("");
        StringBuffer selectitems = new StringBuffer(
                " v.iAuditStatus,  VL.cGUID,  VL.cVouGUID,  VL.iRows," +
                        "  VL.cAcctGUID, VL.cAcctGUID as assist,  VL.cAcctDispName,  DATEPART([day],  V.dVouDate) AS iDay," +
                        "  t4.cCode + '-' + V.cCode AS VoucherCode,  V.cPosterGUID,  VL.cSummary,  VL.cSummDispName,  VL.cCurGUID," +
                        "  VL.iCurRate,  VL.iCheckAMT_F,  VL.iCheckAMT,  VL.iDebitQTY,  VL.iCreditQTY,  VL.iDebitAMT_F," +
                        "  VL.iDebitAMT,  VL.iCreditAMT,  VL.iCreditAMT_F,  VL.cUOMGUID,  VL.iUnitPrice,  VL.cSysType,  VL.cOppAcctGUID," +
                        "  VL.cSettleTypeGUID,  VL.cSettleNo,  VL.cTranNo,  CONVERT(varchar(10),  VL.dTranDate,  120) AS dTranDate," +
                        "  CONVERT(varchar(10),  VL.dExpDate,  120) AS dExpDate,  VL.cCashItemGUID,  VL.cCashSubItemGUID,  VL.iStatus," +
                        "  VL.cDefine1,  VL.iDefine2,  VL.iDefine3,  VL.cDefine5,  VL.cDefine4,  VL.iCashFlowAMT,  VL.iSingle," +
                        "  VL.cCashAcctOpp,  V.cCode AS cVouCode,  V.dVouDate,  V.iYear,  V.iMonth,  A.cCode AS cAcctCode," +
                        "  A.cName AS cAcctName,  A.iLevel AS iAcctLevel,  A.iStatus AS iCurStatus,  A.iBalanceDir,  A.iCash," +
                        "  A.iBank,  A.iContact,  A.iCashFlow,  A.cPrintGatherGUID, S.cName AS cSettleTypeName,  U.cName AS cUomName," +
                        "  C.cCode AS cCurCode,  C.cName AS cCurName,  C.iNative");

        StringBuffer sql = new StringBuffer(
                "SELECT * FROM  GL_VoucherLine VL INNER  JOIN GL_Voucher V" +
                        "  ON VL.cVouGUID = V.cGUID" +
                        "  INNER  JOIN GL_VoucherType t4  ON V.cVouTypeGUID = t4.cGUID" +
                        " LEFT  JOIN GL_Account A  ON VL.cAcctGUID = A.cGUID" +
                        " LEFT  JOIN GL_Currency C  ON VL.cCurGUID = C.cGUID" +
                        " LEFT  JOIN CM_Unit U  ON VL.cUOMGUID = U.cGUID" +
                        " LEFT  JOIN CA_SettleMode S  ON VL.cSettleTypeGUID = S.cGUID" +
                        " LEFT  JOIN(select DISTINCT(cAcctGUID) as cAcctGUID " +
                        "from GL_AccountLine group by cAcctGUID) al  ON VL.cAcctGUID = al.cAcctGUID");
        drs.append("GL_Account");
        System.currentTimeMillis();
        int abbLabel = 0;
        if (tables != null && tables.size() > 0) {
            for (Map m : tables) {
                if (m.get("cSQLTableName") == null) {
                    continue;
                }
                abbLabel++;
                String tablename = m.get("cSQLTableName").toString().toUpperCase();
                sql.append(" LEFT JOIN ")
                        .append(tablename).append(" ").append(getAbbreviation(tablename))
                        .append(abbLabel + " on vl.").append(m.get("cIDFieldName")).append("=").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cGUID");
                drs.append(",").append(tablename);
                selectitems.append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cGUID as ").append(m.get("cIDFieldName"))
                        .append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cCode as ").append(m.get("cIDFieldName").toString().replace("GUID", "Code"))
                        .append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cName as ").append(m.get("cIDFieldName").toString().replace("GUID", "Name"));
            }
        }
        String ssql = sql.toString().replace("*", selectitems.toString());
        ssql += " where vl.cVouGUID='" + escapeSqlLiteral(cGUID) + "'";
        ssql += " order by vl.iRows";
        ssql += " @filter[" + drs.toString() + "]";
        Eso e = new SqlInfo(ssql).getEso(null);
        List<Map> vlList = dbSvr.executeQuery(e);
        if (xjllFlag) {
            if (vlList != null && vlList.size() > 0) {
                for (Map m : vlList) {
                    if (xjllFlag) {
                        List<Map> XJLL = Util.getXjllOfVouLine(m.get("cGUID").toString());
                        if (XJLL != null && XJLL.size() > 0) {
                            m.put("XJLL", XJLL);
                        }
                    }
                }
            }
        }

        return vlList;
    }


    /**
     * 根据单据号码，获取分录
     * 通过外部的dbSvr获取
     *
     * @param cGUID
     * @param xjllFlag 是否查询分录对应的现金流量
     * @return
     */
    public static List getVoucherLineByGUID(DbSvr dbSvr, String cGUID, boolean xjllFlag) {
        if (dbSvr == null)
            dbSvr = DbSvr.getDbService(null);

        // 判断是否存在辅助核算
        StringBuffer acctItemTableSql = new StringBuffer()
                .append("select distinct cSQLTableName,cIDFieldName from gl_voucher v inner join gl_voucherline vl on v.cGUID=vl.cVouGUID ")
                .append("inner join gl_accountline al on vl.cAcctGUID=al.cAcctGUID ")
                .append("inner join gl_acctitemtype ait on al.cAcctItemTypeGUID=ait.cGUID")
                .append(" where vl.cVouGUID=?");
        List<Map> tables = dbSvr.getListResult(acctItemTableSql.toString(), new Object[]{cGUID});

        StringBuffer drs = new StringBuffer("");
        StringBuffer selectitems = new StringBuffer(
                " v.iAuditStatus,  VL.cGUID,  VL.cVouGUID,  VL.iRows," +
                        "  VL.cAcctGUID, VL.cAcctGUID as assist,  VL.cAcctDispName,  DATEPART([day],  V.dVouDate) AS iDay," +
                        "  t4.cCode + '-' + V.cCode AS VoucherCode,  V.cPosterGUID,  VL.cSummary,  VL.cSummDispName,  VL.cCurGUID," +
                        "  VL.iCurRate,  VL.iCheckAMT_F,  VL.iCheckAMT,  VL.iDebitQTY,  VL.iCreditQTY,  VL.iDebitAMT_F," +
                        "  VL.iDebitAMT,  VL.iCreditAMT,  VL.iCreditAMT_F,  VL.cUOMGUID,  VL.iUnitPrice,  VL.cSysType,  VL.cOppAcctGUID," +
                        "  VL.cSettleTypeGUID,  VL.cSettleNo,  VL.cTranNo,  CONVERT(varchar(10),  VL.dTranDate,  120) AS dTranDate," +
                        "  CONVERT(varchar(10),  VL.dExpDate,  120) AS dExpDate,  VL.cCashItemGUID,  VL.cCashSubItemGUID,  VL.iStatus," +
                        "  VL.cDefine1,  VL.iDefine2,  VL.iDefine3,  VL.cDefine5,  VL.cDefine4,  VL.iCashFlowAMT,  VL.iSingle," +
                        "  VL.cCashAcctOpp,  V.cCode AS cVouCode,  V.dVouDate,  V.iYear,  V.iMonth,  A.cCode AS cAcctCode," +
                        "  A.cName AS cAcctName,  A.iLevel AS iAcctLevel,  A.iStatus AS iCurStatus,  A.iBalanceDir,  A.iCash," +
                        "  A.iBank,  A.iContact,  A.iCashFlow,  A.cPrintGatherGUID, S.cName AS cSettleTypeName,  U.cName AS cUomName," +
                        "  C.cCode AS cCurCode,  C.cName AS cCurName,  C.iNative");

        StringBuffer sql = new StringBuffer(
                "SELECT * FROM  GL_VoucherLine VL INNER  JOIN GL_Voucher V" +
                        "  ON VL.cVouGUID = V.cGUID" +
                        "  INNER  JOIN GL_VoucherType t4  ON V.cVouTypeGUID = t4.cGUID" +
                        " LEFT  JOIN GL_Account A  ON VL.cAcctGUID = A.cGUID" +
                        " LEFT  JOIN GL_Currency C  ON VL.cCurGUID = C.cGUID" +
                        " LEFT  JOIN CM_Unit U  ON VL.cUOMGUID = U.cGUID" +
                        " LEFT  JOIN CA_SettleMode S  ON VL.cSettleTypeGUID = S.cGUID" +
                        " LEFT  JOIN(select DISTINCT(cAcctGUID) as cAcctGUID " +
                        "from GL_AccountLine group by cAcctGUID) al  ON VL.cAcctGUID = al.cAcctGUID");
        drs.append("GL_Account");
        System.currentTimeMillis();
        int abbLabel = 0;
        if (tables != null && tables.size() > 0) {
            for (Map m : tables) {
                if (m.get("cSQLTableName") == null) {
                    continue;
                }
                abbLabel++;
                String tablename = m.get("cSQLTableName").toString().toUpperCase();
                sql.append(" LEFT JOIN ")
                        .append(tablename).append(" ").append(getAbbreviation(tablename))
                        .append(abbLabel + " on vl.").append(m.get("cIDFieldName")).append("=").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cGUID");
                drs.append(",").append(tablename);
                selectitems.append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cGUID as ").append(m.get("cIDFieldName"))
                        .append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cCode as ").append(m.get("cIDFieldName").toString().replace("GUID", "Code"))
                        .append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cName as ").append(m.get("cIDFieldName").toString().replace("GUID", "Name"));
            }
        }
        String ssql = sql.toString().replace("*", selectitems.toString());
        ssql += " where vl.cVouGUID='" + escapeSqlLiteral(cGUID) + "'";
        ssql += " order by vl.iRows";
        ssql += " @filter[" + drs.toString() + "]";
        Eso e = new SqlInfo(ssql).getEso(null);
        List<Map> vlList = dbSvr.executeQuery(e);

        if (xjllFlag) {
            if (vlList != null && vlList.size() > 0) {
                for (Map m : vlList) {
                    if (xjllFlag) {
                        List<Map> XJLL = Util.getXjllOfVouLine(dbSvr, m.get("cGUID").toString());
                        if (XJLL != null && XJLL.size() > 0) {
                            m.put("XJLL", XJLL);
                        }
                    }
                }
            }
        }

        return vlList;
    }

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }


}
