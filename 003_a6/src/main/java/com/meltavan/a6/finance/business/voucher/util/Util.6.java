package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.a6.finance.business.voucher.write.service.CancelWriteAccountService;
import com.meltavan.a6.finance.business.voucher.write.service.GlVoucherWriteUtils;
import com.meltavan.a6.finance.business.voucher.write.service.WriteAccountService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Util {
    /**
     * Every method without a DbSvr parameter shares this field and reassigns it from
     * DbSvr.getDbService(null) before use. The overloads that take a DbSvr use their parameter,
     * which hides this field.
     */
    private static DbSvr dbSvr = null;

    /**
     * Matching is case-insensitive. An unknown or null table name yields an empty string.
     */
    public static String getAbbreviation(String tablename) {
        if ("CM_Customer".equalsIgnoreCase(tablename)) {
            return "B";
        }
        if ("CM_Department".equalsIgnoreCase(tablename)) {
            return "d";
        }
        if ("CM_Employee".equalsIgnoreCase(tablename)) {
            return "e";
        }
        if ("CM_Supplier".equalsIgnoreCase(tablename)) {
            return "p";
        }
        if ("GL_AcctIItemType00001".equalsIgnoreCase(tablename)) {
            return "ait1";
        }
        if ("GL_AcctIItemType00002".equalsIgnoreCase(tablename)) {
            return "ait2";
        }
        if ("GL_AcctIItemType00003".equalsIgnoreCase(tablename)) {
            return "ait3";
        }
        if ("GL_AcctIItemType00004".equalsIgnoreCase(tablename)) {
            return "ait4";
        }
        if ("GL_AcctIItemType00005".equalsIgnoreCase(tablename)) {
            return "ait5";
        }
        if ("GL_AcctIItemType00006".equalsIgnoreCase(tablename)) {
            return "ait6";
        }
        if ("GL_AcctIItemType00007".equalsIgnoreCase(tablename)) {
            return "ait7";
        }
        if ("GL_AcctIItemType00008".equalsIgnoreCase(tablename)) {
            return "ait8";
        }
        if ("GL_AcctIItemType00009".equalsIgnoreCase(tablename)) {
            return "ait9";
        }
        if ("GL_AcctIItemType00010".equalsIgnoreCase(tablename)) {
            return "ait10";
        }
        if ("CM_Material".equalsIgnoreCase(tablename)) {
            return "aitM";
        }
        if ("CM_Storehouse".equalsIgnoreCase(tablename)) {
            return "aitS";
        }
        if ("GL_REVEOUTACCTTYPE".equalsIgnoreCase(tablename)) {
            return "R";
        }
        if ("CM_Project".equalsIgnoreCase(tablename)) {
            return "pro";
        }
        return "";
    }

    public static void unAuditVoucher(List<String> cGUIDs) {
        dbSvr = DbSvr.getDbService(null);
        // One timestamp is written to the header and to its lines, so both carry the same
        // cTimeStamp.
        String timeStamp = String.valueOf(System.nanoTime());
        String mainSQL = "update gl_voucher set cAuditorGUID=null,dAuditDate=null,cAuditMemo=null,iAuditStatus=0,cTimeStamp=? where cGUID=?";
        String subSQL = "update gl_voucherline set cTimeStamp=? where cVouGUID=?";
        List<Object[]> param = new ArrayList<Object[]>();
        for (String cguid : cGUIDs) {
            Object[] p = { timeStamp, cguid };
            param.add(p);
        }
        // Each parameter array is {timeStamp, guid}, which matches the placeholder order of both
        // statements, so the same list serves the header and line updates.
        dbSvr.batchUpdate(mainSQL, param);
        dbSvr.batchUpdate(subSQL, param);
    }

    public static Map getJsfsByGUID(String cGUID) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select * from CA_SettleMode where cGUID=?";
        return dbSvr.getOneRecorder(sql, new Object[] { cGUID });
    }

    public static Map getJsfsByGUID(DbSvr dbSvr, String cGUID) {
        String sql = "select * from CA_SettleMode where cGUID=?";
        return dbSvr.getOneRecorder(sql, new Object[] { cGUID });
    }

    public static void cashierVoucher(String userId, String cGUID,
            List voucherLine) {
        dbSvr = DbSvr.getDbService(null);
        String timeStamp = String.valueOf(System.nanoTime());
        String sql = "update gl_voucher set cCashierGUID=?,cTimeStamp=? where cGUID=?";
        dbSvr.update(sql, new Object[] { userId, timeStamp, cGUID });
        // Line timestamps are touched only when the caller supplies a non-empty line list; its
        // contents are not otherwise used.
        if (voucherLine != null && voucherLine.size() > 0) {
            String vlSql = "update gl_voucherline set cTimeStamp=? where cVouGUID=?";
            dbSvr.update(vlSql, new Object[] { timeStamp, cGUID });
        }

        String U3_CA_TallyType = Util.getCS("U3_CA_TallyType");
        System.out.println(U3_CA_TallyType.equals("full"));
        String U3_CA_BankVoucherTally = Util
                .getCS("U3_CA_BankVoucherTally");
        String U3_CA_CashVoucherTally = Util
                .getCS("U3_CA_CashVoucherTally");
        // Statements are generated only when a tally option is "y", CA is open, the voucher did
        // not come from CA, and it has no CA import rows yet. Null lines are passed so the
        // voucher's lines are read from the database.
        if (U3_CA_BankVoucherTally.equals("y")
                || U3_CA_CashVoucherTally.equals("y")) {
            Map CAM = getAccState("CA");
            if (CAM != null) {
                String cSysType = getVoucherByGUID(cGUID, null).get("cSysType").toString();
                if (!cSysType.equals("CA")) {
                    List caImport = getVouCaImport(cGUID);
                    if (caImport == null || caImport.size() == 0) {
                        Map vouM = djrjzCheck(cGUID, null);
                        djrjz(userId, cGUID, vouM, null, 4);
                    }
                }
            }
        }
    }

    public static Map djrjzCheck(String pzGUID, List<Map> vouLineList) {
        if (pzGUID == null) {
            pzGUID = "";
        }
        Map GLM = getAccState("GL");
        Map CAM = getAccState("CA");
        if (GLM == null)
            throw new CodeException(
                    "finance_gl_voucher.common.glsystemnotopen2", new String[] {});
        if (CAM == null)
            throw new CodeException(
                    "finance_gl_voucher.common.glsystemnotopen3", new String[] {});
        String iYear_GL = GLM.get("iYear").toString();
        String iMonth_GL = GLM.get("iMonth").toString();
        String iYear_CA = CAM.get("iYear").toString();
        String iMonth_CA = CAM.get("iMonth").toString();
        // The voucher must exist. importPZ returns null when it does not, and vouM.get below would
        // then throw.
        Map vouM = importPZ(pzGUID, false, null);
        // Lines passed by the caller replace the stored ones in the returned map, so the cash/bank
        // check and later statement generation use the caller's lines.
        if (vouLineList == null)
            vouLineList = ((List) vouM.get("voucherLine"));
        else
            vouM.put("voucherLine", vouLineList);
        int type = 0;
        if ((vouLineList != null) && (vouLineList.size() > 0)) {
            // The first line flagged iCash or iBank decides the type, and cash is tested before
            // bank on the same line. Every line must carry non-null iCash and iBank, or toString
            // throws.
            for (Map vlm : vouLineList) {
                if (vlm.get("iCash").toString().equals("1")) {
                    type = 1;
                    break;
                }
                if (vlm.get("iBank").toString().equals("1")) {
                    type = 2;
                    break;
                }
            }
            if (type != 0) {
                int iYear_GLI = Integer.parseInt(iYear_GL);
                int iMonth_GLI = Integer.parseInt(iMonth_GL);
                int iYear_CAI = Integer.parseInt(iYear_CA);
                int iMonth_CAI = Integer.parseInt(iMonth_CA);
                // Periods are compared as year*12+month so that a year boundary orders correctly.
                // For example, year 10 month 12 gives 132 and year 11 month 1 gives 133. The check
                // fails only when the GL period lies before the CA period.
                if (iYear_GLI * 12 + iMonth_GLI < iYear_CAI * 12
                        + iMonth_CAI) {
                    String cCashOrBank = type == 1 ? "现金" : "银行存款";
                    throw new CodeException("finance_gl_voucher.ca1",
                            new String[] { cCashOrBank });
                }
            }
        }
        String iYear_v = vouM.get("iYear").toString();
        String iMonth_v = vouM.get("iMonth").toString();
        // The voucher must belong to the current GL period. Year and month are compared as
        // strings, not numbers.
        if ((!(iYear_GL.equals(iYear_v))) || (!(iMonth_GL.equals(iMonth_v)))) {
            throw new CodeException("finance_gl_voucher.ca2",
                    new String[] {});
        }
        // A voucher that already has a poster is rejected.
        if (vouM.get("cPosterGUID") != null && vouM.get("cPosterGUID").toString().length() > 0) {
            throw new CodeException("finance_gl_voucher.ca3",
                    new String[] {});
        }
        return vouM;
    }

    public static Map importPZ(String cGUID, boolean xjllFlag, String tempF) {
        Map voucher = getVoucherByGUID(cGUID, tempF);
        if (voucher == null) return null;
        // hasXJLL is set to the string "true" only when some line has a non-empty XJLL list;
        // otherwise the key is absent. importPZSimpleWithLine instead always stores a Boolean.
        List<Map> voucherLine = QueryUtil.getVoucherLineByGUID(cGUID, xjllFlag, tempF);
        voucher.put("voucherLine", voucherLine);
        if (voucherLine != null && voucherLine.size() > 0) {
            for (Map m : voucherLine) {
                if (m.get("XJLL") != null && m.get("XJLL") instanceof List
                        && ((List) m.get("XJLL")).size() > 0) {
                    voucher.put("hasXJLL", "true");
                    break;
                }
            }
        }
        return voucher;
    }


    public static Map importPZSimpleWithLine(String cGUID, boolean xjllFlag, String tempF) {
        Map voucher = getVoucherByGUID(cGUID, tempF);
        if (voucher == null) return null;
        //判断表头是否有现金流量
        boolean hasXJLL = hasXJLL(cGUID);
        voucher.put("hasXJLL", hasXJLL);

        List<Map> voucherLine = QueryUtil.getVoucherLineByGUIDSimple(cGUID);
        voucher.put("voucherLine", voucherLine);
        return voucher;
    }

    public static boolean hasXJLL(String cguid) {
        dbSvr = DbSvr.getDbService(null);
        // This is an existence test, true when at least one cash-flow row refers to this voucher.
        return dbSvr.isHasResult("select top 1 cguid from gl_voucherlinecashflow where cvouguid=?", new Object[]{ cguid });
    }


    public static Map simpleImportVoucher(String cGUID) {
        dbSvr = DbSvr.getDbService(null);
        Map voucher = dbSvr.getOneRecorder("select * from gl_voucher where cguid=?", new Object[]{ cGUID });
        return voucher;
    }

    public static Map importPZ(DbSvr dbSvr, String cGUID, boolean xjllFlag, String tempF) {
        Map voucher = getVoucherByGUID(dbSvr, cGUID, tempF);
        if (voucher == null) return null;
        List<Map> voucherLine = QueryUtil.getVoucherLineByGUID(dbSvr, cGUID, xjllFlag, tempF);
        voucher.put("voucherLine", voucherLine);
        if (voucherLine != null && voucherLine.size() > 0) {
            for (Map m : voucherLine) {
                if (m.get("XJLL") != null && m.get("XJLL") instanceof List
                        && ((List) m.get("XJLL")).size() > 0) {
                    voucher.put("hasXJLL", "true");
                    break;
                }
            }
        }
        return voucher;
    }

    public static Map importTempPZ(String cGUID, boolean xjllFlag) {
        Map voucher = getTempVoucherByGUID(cGUID);
        if (voucher == null) return null;
        // Lines of a temporary voucher are loaded with tempF fixed to "1".
        List<Map> voucherLine = QueryUtil.getVoucherLineByGUID(cGUID, xjllFlag, "1");
        voucher.put("voucherLine", voucherLine);
        if (voucherLine != null && voucherLine.size() > 0) {
            for (Map m : voucherLine) {
                if (m.get("XJLL") != null && m.get("XJLL") instanceof List
                        && ((List) m.get("XJLL")).size() > 0) {
                    voucher.put("hasXJLL", "true");
                    break;
                }
            }
        }
        return voucher;
    }

    public static void djrjz(String userId, String pzGUID, Map vouM,
            List<Map> vl, int iDataSource) {
        dbSvr = DbSvr.getDbService(null);
        if (pzGUID == null) {
            pzGUID = "";
        }
        // Earlier statement rows with iDataSource=4 for this voucher are removed before new ones
        // are saved. When lines are passed in, the removal always happens; otherwise it happens
        // only if the voucher already has CA import rows.
        if (vl != null) {
            String del_sql_1 = "delete from ca_corpstatement where iDataSource=4 and cVoucherGUID=?";
            String del_sql_2 = "delete from ca_cashstatement where iDataSource=4 and cVoucherGUID=?";
            dbSvr.update(del_sql_1, new Object[] { pzGUID });
            dbSvr.update(del_sql_2, new Object[] { pzGUID });
        } else {
            List l = getVouCaImport(pzGUID);
            if (l != null && l.size() > 0) {
                String del_sql_1 = "delete from ca_corpstatement where iDataSource=4 and cVoucherGUID=?";
                String del_sql_2 = "delete from ca_cashstatement where iDataSource=4 and cVoucherGUID=?";
                dbSvr.update(del_sql_1, new Object[] { pzGUID });
                dbSvr.update(del_sql_2, new Object[] { pzGUID });
            }
        }

        List<Map> vouLineList = (List<Map>) vouM.get("voucherLine");
        String U3_CA_BankVoucherTally = Util
                .getCS("U3_CA_BankVoucherTally");
        String U3_CA_CashVoucherTally = Util
                .getCS("U3_CA_CashVoucherTally");
        List<Object> accountList = new ArrayList<Object>();
        if (vouLineList != null && vouLineList.size() > 0) {
            for (Map map : vouLineList) {
                int iBank = Integer.parseInt(map.get("iBank").toString());
                int iCash = Integer.parseInt(map.get("iCash").toString());
                Object obj = map.get("cAcctGUID");
                // A line that is both bank and cash is added once: bank wins and continue skips
                // the cash test. The options are matched case-sensitively against "y".
                if ((iBank == 1) && (U3_CA_BankVoucherTally.equals("y"))) {
                    accountList.add(obj);
                    continue;
                }
                if ((iCash == 1) && (U3_CA_CashVoucherTally.equals("y"))) {
                    accountList.add(obj);
                }
            }
        }
        Map accountMap = new HashMap();
        // The map is keyed by the voucher GUID, and an empty account list is still handed to
        // getStatementList.
        accountMap.put(pzGUID, accountList);
        List<Map<String,Object>> statements = convert(CommonVoucherImporter.getInstance()
                .getStatementList(accountMap));
        CommonVoucherImporter.getInstance().saveStatment(statements,
                "GL");
    }
    private static List<Map<String,Object>> convert(List<Map> source){
        List<Map<String,Object>> dest = new ArrayList<Map<String,Object>>();
        if(source != null && source.size()>0){
            for(Map m:source){
                Map<String,Object> map = new HashMap<String, Object>();
                // The new HashMap is discarded, so dest holds the same map instances as source. A
                // null or empty source yields an empty list.
                map = m;
                dest.add(map);
            }
        }
        return dest;
    }

    public static void unCashierVoucher(String cGUID) {
        dbSvr = DbSvr.getDbService(null);
        String timeStamp = String.valueOf(System.nanoTime());
        String sql = "update gl_voucher set cCashierGUID=null,cTimeStamp=? where cGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
        sql = "update gl_voucherline set cTimeStamp=? where cvouGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
        // The cashier is cleared first, then the statement rows generated from this voucher's
        // lines are removed.
        Util.unDjrjz(cGUID);
    }

    public static void unDjrjz(String pzGUID) {
        dbSvr = DbSvr.getDbService(null);
        if (pzGUID == null) {
            pzGUID = "";
        }
        String sql_11 = "select * from ca_cashstatement where iDataSource=4 and cVoucherGUID in(select cguid from gl_voucherline where cvouguid=?)";
        String sql_12 = "select * from ca_corpstatement where iDataSource=4 and cVoucherGUID in(select cguid from gl_voucherline where cvouguid=?)";
        // The matching rows are read before the deletes below. Queried afterwards they would
        // always be empty, and iCAImport would never be reset.
        List a = dbSvr.getListResult(sql_11, new Object[] { pzGUID });
        List b = dbSvr.getListResult(sql_12, new Object[] { pzGUID });
        String sql_1 = "delete from ca_cashstatement where iDataSource=4 and cVoucherGUID in(select cguid from gl_voucherline where cvouguid=?)";
        String sql_2 = "delete from ca_corpstatement where iDataSource=4 and cVoucherGUID in(select cguid from gl_voucherline where cvouguid=?)";
        dbSvr.update(sql_1, new Object[] { pzGUID });
        dbSvr.update(sql_2, new Object[] { pzGUID });
        if ((a != null && a.size() > 0) || (b != null && b.size() > 0)) {
            String sql_3 = "update gl_voucherline set iCAImport=0 where cVouGUID=?";
            dbSvr.update(sql_3, new Object[] { pzGUID });
        }
    }

    public static List getCorpStatementDZ(String vouGUID) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select a.cguid from ca_corpstatement a inner join gl_voucherline b on b.cguid=a.cvoucherguid where b.cvouguid=?"
                + " and (a.iBankContrast=1 or a.iBankContrast=0)";
        return dbSvr.getListResult(sql, new Object[] { vouGUID });
    }

    public static void zuofeiVoucher(String cGUID, int flag) {
        dbSvr = DbSvr.getDbService(null);
        String timeStamp = String.valueOf(System.nanoTime());
        // flag is an int, so only digits are concatenated into the SQL. Header, lines and
        // cash-flow rows get the same status and timestamp.
        String sql = "update gl_voucher set istatus=" + flag
                + ",cTimeStamp=? where cGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
        sql = "update gl_voucherline set istatus=" + flag
                + ",cTimeStamp=? where cvouGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
        sql = "update gl_voucherlinecashflow set istatus=" + flag
                + ",cTimeStamp=? where cvouGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
    }

    public static void postVoucher(String cGUID, String userId) {
        List cGUIDList = new ArrayList();
        cGUIDList.add(cGUID);
        new WriteAccountService();
        WriteAccountService.addGlAccountAndAssitBook(cGUIDList, userId,"A6", null);

        GlVoucherWriteUtils.exeCheck(cGUIDList);
        GlVoucherWriteUtils.exeExpned(cGUIDList);
    }

    public static void postVoucher(DbSvr dbSvr, String cGUID, String userId) {
        List cGUIDList = new ArrayList();
        cGUIDList.add(cGUID);
        new WriteAccountService();
        WriteAccountService.addGlAccountAndAssitBook(cGUIDList, userId,"A6", dbSvr);
        GlVoucherWriteUtils.exeCheck(cGUIDList);
        GlVoucherWriteUtils.exeExpned(cGUIDList);
    }

    public static void unPostVoucher(String cGUID) {
        List cGUIDList = new ArrayList();
        cGUIDList.add(cGUID);
        new CancelWriteAccountService();
        CancelWriteAccountService.addGlAccountAndAssitBook(cGUIDList,"A6");
        GlVoucherWriteUtils.exeExpnedCancel(cGUIDList);
    }

    public static Map checkTplName(String name) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select * from gl_vouchertpl where cName=?";
        Object[] obj = { name };
        return dbSvr.getOneRecorder(sql, obj);
    }

    /**
     * 税票模板
     */
    public static Map getTxTplByGUID(String tplGUID) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select * from TX_TaxVoucherTpl where cGUID=?";
        return dbSvr.getOneRecorder(sql, new Object[] { tplGUID });
    }

    public static Map getTplByGUID(String tplGUID) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select * from gl_vouchertpl where cGUID=?";
        return dbSvr.getOneRecorder(sql, new Object[] { tplGUID });
    }

    public static List getTxTplLineByGUID(String tplGUID) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select * from V_GL_TX_VoucherTplLine where cTAXVTplGUID=?"
                + " order by iRowNumber";
        return dbSvr.getListResult(sql, new Object[] { tplGUID });
    }

    public static List getTplLineByGUID(String tplGUID) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select * from v_gl_vouchertplline where cFVoucherTplGUID=?"
                + " order by iRowNumber";
        return dbSvr.getListResult(sql, new Object[] { tplGUID });
    }

    public static void deleteTpl(String cGUID) {
        dbSvr = DbSvr.getDbService(null);
        String sql = "delete gl_vouchertpl where cGUID=?";
        String sql_vl = "delete gl_vouchertplline where cFVoucherTplGUID=?";
        // Header and template lines are both removed by the same GUID.
        dbSvr.update(sql, new Object[] { cGUID });
        dbSvr.update(sql_vl, new Object[] { cGUID });
    }

    /**
     * 获取凭证类型
     */
    public static List getPzlx() {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select a.* from gl_vouchertype a where a.iStatus=1 order by a.iNumber";
        // 数据权限控制
        sql += " @filter[gl_vouchertype]";
        Eso e = new SqlInfo(sql).getEso(null);
        return dbSvr.executeQuery(e);
    }

    public static List getPeriod_PassJZ(String iYear) {
        dbSvr = DbSvr.getDbService(null);
        // Latest closed GL month for the given year.
        String sql1 = "select max(iMonth) as iMonth from CO_SysClosing where cSubSysCode='GL' and iYear=?";
        Map jzM = dbSvr.getOneRecorder(sql1, new Object[] { iYear });
        String sql = "select p.* from GL_Period p,(select * from CO_SysInit where cSubSysCode='GL' and iYear=?"
                + ") i where p.iLeaf=1 and p.iYear=?"
                + " and p.iMonth>=i.iMonth order by p.imonth";
        // An aggregate without GROUP BY always yields one row, so a null iMonth means nothing is
        // closed and only the init month bounds the list. For example, init month 3 with last
        // closed month 5 gives leaf periods from month 6 onward.
        if (jzM.get("iMonth") != null) {
            int temp = Integer.parseInt(jzM.get("iMonth").toString());
            sql = "select p.* from GL_Period p,(select * from CO_SysInit where cSubSysCode='GL' and iYear=?"
                    + ") i where p.iLeaf=1 and p.iYear=?"
                    + " and p.iMonth>=i.iMonth and p.iMonth>"
                    + temp
                    + " order by p.imonth";
        }
        // iYear is bound twice: once for the CO_SysInit subquery and once for p.iYear.
        return dbSvr.getListResult(sql, new Object[] { iYear, iYear });
    }

    public static Map getOneBwb() {
        dbSvr = DbSvr.getDbService(null);
        String sql = "select * from gl_currency where iNative=1";
        return dbSvr.getOneRecorder(sql, new Object[] {});
    }

    public static Map getOneBwb(DbSvr dbSvr) {
        String sql = "select * from gl_currency where iNative=1";
        return dbSvr.getOneRecorder(sql, new Object[] {});
    }

}
