package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

// This file shows one part of the Util class. This part builds and runs the SQL queries
// for assist accounts, subject balances, periods, vouchers and voucher types.
// It uses the following member, which is declared in another part of the class:
//   public static Map getPeriod(String vouDate)
public class Util {
    /**
     * Every method without a DbSvr parameter replaces this shared field with a fresh service
     * before use, so it holds the last service fetched by any caller.
     */
    private static DbSvr dbSvr = null;

    /**
     * 获取科目辅助账余额
     *
     * @param cGUID      科目的GUID
     * @param fzhsList   该科目所记录的辅助账的GUID
     * @param iYear      年
     * @param iMonth     月
     * @return Map
     */
    public static Map getAssistYe_old(String cGUID, List<Map> fzhsList, String iYear, String iMonth) {
        dbSvr = DbSvr.getDbService(null);
        StringBuffer sql = new StringBuffer();
        sql.append("select ab.*,")
                .append("(case WHEN a.iBalanceDir>0 AND ab.iInitAMT<>0 THEN '借' ")
                .append("WHEN a.iBalanceDir<0 AND ab.iInitAMT<>0 THEN '贷' ")
                .append("ELSE '平' END) AS initDir,")
                .append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT + ab.iDebitAMT) - ab.iCreditAMT) ")
                .append("ELSE ((ab.iInitAMT - ab.iDebitAMT) + ab.iCreditAMT) ")
                .append("end) AS balance,")
                .append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT_F + ab.iDebitAMT_F) - ab.iCreditAMT_F) ")
                .append("ELSE ((ab.iInitAMT_F - ab.iDebitAMT_F) + ab.iCreditAMT_F) ")
                .append("end) AS balance_F,")
                .append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitQTY + ab.iDebitQTY) - ab.iCreditQTY) ")
                .append("ELSE ((ab.iInitQTY - ab.iDebitQTY) + ab.iCreditQTY) ")
                .append("end) AS balanceQTY,")
                .append("(case WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT>0)) ")
                .append("OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT<0)) ")
                .append("THEN '借' ")
                .append("WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT=0)) ")
                .append("OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT=0)) ")
                .append("THEN '平' ")
                .append("ELSE '贷' END) AS balDir")
                .append(" from")
                .append("(select cacctguid,")
                .append("sum(iInitAMT) as iInitAMT,sum(iInitAMT_F) as iInitAMT_F,sum(iInitQTY) as iInitQTY,")
                .append("sum(iDebitAMT) as iDebitAMT,sum(iDebitAMT_F) as iDebitAMT_F,sum(iDebitQTY) as iDebitQTY,")
                .append("sum(iCreditAMT) as iCreditAMT,sum(iCreditAMT_F) as iCreditAMT_F,sum(iCreditQTY) as iCreditQTY,")
                .append("sum(iYearDebitAMT) as iYearDebitAMT,sum(iYearDebitAMT_F) as iYearDebitAMT_F,sum(iYearDebitQTY) as iYearDebitQTY,")
                .append("sum(iYearCreditAMT) as iYearCreditAMT,sum(iYearCreditAMT_F) as iYearCreditAMT_F,sum(iYearCreditQTY) as iYearCreditQTY")
                .append(" from gl_assistbook")
                .append(" where cacctguid='")
                .append(sqlText(cGUID))
                .append("' and iYear='").append(sqlText(iYear))
                .append("' and iMonth='").append(sqlText(iMonth)).append("'");
        // Each entry with a non-blank cAssistDataGUID narrows the sum to the first comma-separated
        // value. For example, "g1,g2" filters on 'g1'. An empty or null list leaves the whole
        // account.
        if(fzhsList!=null&&fzhsList.size()>0) {
            for (Map m : fzhsList) {
                if(m.get("cAssistDataGUID")!=null&& !"".equals(m.get("cAssistDataGUID").toString())&&m.get("cAssistDataGUID").toString().split(",")!=null&&m.get("cAssistDataGUID").toString().split(",")[0]!=null) {
                    sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }else if(m.get("cAssistDataGUID")!=null&& !"".equals(m.get("cAssistDataGUID").toString())&&m.get("cAssistDataGUID").toString().split(",")!=null&&m.get("cAssistDataGUID").toString().split(",").length==1) {
                    sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString())).append("'");
                }
            }
        }
        // The left join keeps the aggregate row even without a GL_Account match. In that case
        // iBalanceDir is null, initDir is '平', balDir is '贷', and the balances take the ELSE
        // formulas.
        sql.append(" group by cacctguid) ab LEFT OUTER JOIN GL_Account a ON ab.cAcctGUID = a.cGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 获取科目余额
     *
     * @param cGUID  科目的GUID
     * @param iYear  年
     * @param iMonth 月
     * @return Map
     */
    public static Map getKmYe_old(String cGUID, String iYear, String iMonth) {
        dbSvr = DbSvr.getDbService(null);
        // The account balance is read from the view for a single year and month.
        String sql = "select * from v_gl_ab_acctbook where cAcctGUID='" + sqlText(cGUID) + "' and iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 获取未记账金额
     *
     * @param cGUID      科目的guid
     * @param fzhsList   科目所记录的辅助guid的list
     * @param dVouDate   凭证的日期
     * @param pzGUID     凭证的GUID
     * @param ccode      凭证编号
     * @param cvoutypeguid 凭证类型GUID
     */
    public static Map getWjzJeBfVouDate_old(String cGUID, List<Map> fzhsList, String dVouDate, String pzGUID, String ccode, String cvoutypeguid) {
        dbSvr = DbSvr.getDbService(null);
        StringBuffer sql = new StringBuffer();
        sql.append("select sum(iDebitAMT) as iDebitAMT,sum(iCreditAMT) as iCreditAMT,sum(iDebitAMT_F) as iDebitAMT_F,sum(iCreditAMT_F) as iCreditAMT_F,sum(iDebitQTY) as iDebitQTY,sum(iCreditQTY) as iCreditQTY  from v_gl_voucherline where");
        // Lines of the voucher with this GUID are left out, so that the voucher is not summed into
        // its own preceding total. A blank pzGUID includes every voucher.
        if (pzGUID != null && pzGUID.trim().length() > 0) {
            sql.append(" cVouGUID!='").append(sqlText(pzGUID)).append("' and");
        }
        // Only lines with iStatus=1 and no cPosterGUID are summed.
        sql.append(" iStatus=1 and (cPosterGUID is null) and cAcctGUID='")
                .append(sqlText(cGUID));
        // cvoutypeguid and ccode must not be null, because trim() is called on them. Blank, "null"
        // and "undefined" all count as absent. Dates compare as style-23 text (yyyy-mm-dd), so
        // dVouDate must use that form for the text order to match date order.
        if ("".equals(cvoutypeguid.trim()) || "null".equals(cvoutypeguid) || "undefined".equals(cvoutypeguid)) {
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                // Without a number, every line up to and including dVouDate counts, so all lines
                // on the same day are included.
                sql.append("' and convert(varchar(100),dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            } else {
                //以下代码为未记账金额根据编号排序
                sql.append("' and (convert(varchar(100),dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                // With a number but no type, lines on earlier dates count, plus lines on the same
                // date whose number is below ccode. For number 5: 3 on the same day counts, 7 does
                // not.
                sql.append(" or (convert(varchar(100),dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and cast(cvoucode as integer)<'").append(sqlText(ccode)).append("'))");
            }
        }else {//以下代码为未记账金额根据凭证类型排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            }else {
                sql.append("' and (convert(varchar(100),dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                // With a voucher type, lines dated the same day count if they belong to another
                // type, or to the same type with a lower number. For voucher 5 of type T: T-3
                // counts, T-7 does not, and any other type's 9 counts.
                sql.append(" or (convert(varchar(100),dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and ((cvoutypeguid='")
                        .append(sqlText(cvoutypeguid))
                        .append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode))
                        .append("') or cvoutypeguid!='")
                        .append(sqlText(cvoutypeguid))
                        .append("')))");
            }
        }

        // Only the first comma-separated assist value filters the query. Entries with a null or
        // empty value add no condition.
        if (fzhsList != null && fzhsList.size() > 0) {
            for (Map m : fzhsList) {
                if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString())
                        && m.get("cAssistDataGUID").toString().split(",") != null
                        && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
                    sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }
            }
        }
        sql.append(" group by cAcctGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 根据凭证日期获取未记账
     *
     * @param cGUID      科目的guid
     * @param fzhsList   科目所记录的辅助guid的list
     * @param dVouDate   凭证的日期
     * @param pzGUID     凭证的GUID
     * @param ccode      凭证编号
     * @param cvoutypeguid 凭证类型GUID
     */
    public static Map getWjzJeBfVouDate(String cGUID, List<Map> fzhsList, String dVouDate, String pzGUID, String ccode, String cvoutypeguid) {
        dbSvr = DbSvr.getDbService(null);
        //获取选择日期所在的会计期间
        Map periodM = getPeriodM(dVouDate);
        // The period start is cut at the first space to keep only the date part. A date outside
        // every leaf period makes periodM null, and this line then throws NullPointerException.
        String beginDate = periodM.get("dbegindate").toString().split(" ")[0];
        //查询科目的币种id  1:本币  0:外币
        String sqlForCurrency = "select iNative from gl_currency where cGUID=(select cCurGUID from gl_account where cGUID='" + sqlText(cGUID) + "')";
        Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency);
        String iNative = iNativeMap != null && iNativeMap.get("iNative") != null ? iNativeMap.get("iNative").toString() : "";
        // iNative normalises to "1" when the currency row or its value is missing or equals "1",
        // and to "0" otherwise. For example, "0" or "2" becomes "0", while no row becomes "1".
        if (!("1".equals(iNative)) && !("".equals(iNative))) {
            iNative = "0";
        }else {
            iNative = "1";
        }
        StringBuffer sql = new StringBuffer();
        // Foreign amounts are summed only for accounts whose currency is not local. Otherwise the
        // query returns the literal 0 for both foreign columns.
        sql.append("select sum(iDebitAMT) as iDebitAMT,sum(iCreditAMT) as iCreditAMT," +
                "case '"+iNative+"' when '0' then sum(iDebitAMT_F) else 0 end as iDebitAMT_F," +
                "case '"+iNative+"' when '0' then sum(iCreditAMT_F) else 0 end as iCreditAMT_F," +
                "sum(iDebitQTY) as iDebitQTY,sum(iCreditQTY) as iCreditQTY  from v_gl_voucherline where");
        if (pzGUID != null && pzGUID.trim().length() > 0) {
            sql.append(" cVouGUID!='").append(sqlText(pzGUID)).append("' and");
        }
        // The lower bound at the period start limits the total to unposted lines of the voucher's
        // own period. getAllWjzJeBfVouDate has no such bound.
        sql.append(" iStatus=1 and (cPosterGUID is null) and cAcctGUID='")
                .append(sqlText(cGUID)).append("' and convert(varchar(100),dVouDate,23)>='")
                .append(sqlText(beginDate));
        if ("".equals(cvoutypeguid.trim()) || "null".equals(cvoutypeguid) || "undefined".equals(cvoutypeguid)) {
            //以下代码为未记账金额根据选择会计期间的开头到收取日期结束
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            } else {
                //以下代码为未记账金额根据编号排序
                sql.append("' and (convert(varchar(100),dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and cast(cvoucode as integer)<'").append(sqlText(ccode)).append("'))");
            }
        }else {
            //以下代码为未记账金额根据凭证类型排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            }else {
                sql.append("' and (convert(varchar(100),dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and ((cvoutypeguid='")
                        .append(sqlText(cvoutypeguid))
                        .append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode))
                        .append("') or cvoutypeguid!='")
                        .append(sqlText(cvoutypeguid))
                        .append("')))");
            }
        }

        if(fzhsList!=null&&fzhsList.size()>0) {
            for (Map m : fzhsList) {
                if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString())
                        && m.get("cAssistDataGUID").toString().split(",") != null
                        && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
                    sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }
            }
        }
        // Because the account is fixed, the grouping yields at most one row. If no line matches,
        // there is no row at all rather than a row of null sums.
        sql.append(" group by cAcctGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 根据凭证日期获取会计期间
     *
     * @param dVouDate  凭证日期
     * @return Map
     */
    public static Map getPeriodM(String dVouDate) {
        dbSvr = DbSvr.getDbService(null);
        // Only leaf periods are matched, and both period bounds are inclusive, so a date equal to
        // dbegindate or denddate belongs to that period.
        String sql = "select * from GL_Period where iLeaf=1 and dbegindate<='" + sqlText(dVouDate) + "' and denddate>='" + sqlText(dVouDate) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 获取当前凭证录入页面默认的会计期间
     *
     * @return Map
     */
    public static Map getCurrentPeriodM() {
        dbSvr = DbSvr.getDbService(null);
        // The current year and month come from the named query vouInit.getCurrPeriod. Its keys are
        // read in lower case.
        Map currPeriodM = dbSvr.queryIdFirstRow("vouInit.getCurrPeriod", new Object[]{});
        String iYear = "";
        String iMonth = "";
        // A missing current period, or a null year or month, means the ledger is not open, and a
        // CodeException is raised instead of querying.
        if (currPeriodM != null && currPeriodM.get("iyear") != null && currPeriodM.get("imonth") != null) {
            iYear = currPeriodM.get("iyear").toString();
            iMonth = currPeriodM.get("imonth").toString();
        } else {
            throw new CodeException("finance_gl_voucher.common.glsystemnotopen");
        }
        String sql = "select * from GL_Period where iLeaf=1 and iyear='" + sqlText(iYear) + "' and imonth='" + sqlText(iMonth) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 根据凭证日期获取会计期间
     *
     * @param dbSvr     数据库服务
     * @param dVouDate  凭证日期
     * @return Map
     */
    public static Map getPeriodM(DbSvr dbSvr, String dVouDate) {
        // This overload uses the caller's service and leaves the shared field untouched.
        String sql = "select * from GL_Period where iLeaf=1 and dbegindate<='" + sqlText(dVouDate) + "' and denddate>='" + sqlText(dVouDate) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 获取当前科目在该凭证之前的未记账合计，不限定会计期间
     *
     * @param cGUID  科目的guid
     * @param fzhsList  科目所记录的辅助guid的list
     * @param dVouDate  凭证的会计日期
     * @param pzGUID    凭证的GUID
     * @param ccode     凭证的凭证编号
     * @param cvoutypeguid  凭证类型GUID
     */
    public static Map getAllWjzJeBfVouDate(String cGUID, List<Map> fzhsList, String dVouDate, String pzGUID, String ccode, String cvoutypeguid) {
        dbSvr = DbSvr.getDbService(null);
        //查询科目的币种id  1:本币  0:外币
        String sqlForCurrency = "select iNative from gl_currency where cGUID=(select cCurGUID from gl_account where cGUID='" + sqlText(cGUID) + "')";
        Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency);
        String iNative = iNativeMap != null && iNativeMap.get("iNative") != null ? iNativeMap.get("iNative").toString() : "";
        if (!("1".equals(iNative)) && !("".equals(iNative))) {
            iNative = "0";
        }else {
            iNative = "1";
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select sum(a.iDebitAMT) as iDebitAMT,sum(a.iCreditAMT) as iCreditAMT," +
                "case '"+iNative+"' when '0' then sum(a.iDebitAMT_F) else 0 end as iDebitAMT_F," +
                "case '"+iNative+"' when '0' then sum(a.iCreditAMT_F) else 0 end as iCreditAMT_F," +
                "sum(a.iDebitQTY) as iDebitQTY,sum(a.iCreditQTY) as iCreditQTY  from v_gl_voucherline a left join gl_voucher b on b.cguid=a.cvouguid where");
        if (pzGUID != null && pzGUID.trim().length() > 0) {
            sql.append(" a.cVouGUID!='").append(sqlText(pzGUID)).append("' and");
        }
        sql.append(" a.iStatus=1 and (a.cPosterGUID is null) and a.cAcctGUID='")
                .append(sqlText(cGUID));
        if ("".equals(cvoutypeguid.trim()) || "null".equals(cvoutypeguid) || "undefined".equals(cvoutypeguid)) {
            //以下代码为未记账金额根据凭证编号排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),a.dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            } else {
                sql.append("' and (convert(varchar(100),a.dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),a.dVouDate,23)='")
                        .append(sqlText(dVouDate)).append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode)).append("'))");
            }
        }else {
            //以下代码为未记账金额根据凭证类型排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),a.dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            }else {
                sql.append("' and (convert(varchar(100),a.dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),a.dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and ((a.cvoutypeguid='")
                        .append(sqlText(cvoutypeguid))
                        .append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode))
                        .append("') or a.cvoutypeguid!='")
                        .append(sqlText(cvoutypeguid))
                        .append("')))");
            }
        }

        if (fzhsList != null && fzhsList.size() > 0) {
            for (Map m : fzhsList) {
                if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString())
                        && m.get("cAssistDataGUID").toString().split(",") != null
                        && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
                    // The assist column is qualified with the alias a so that it resolves against
                    // the voucher line view rather than the joined voucher table.
                    sql.append(" and a.").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }
            }
        }
        sql.append(" group by cAcctGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 获取当前科目的凭证本年未记账合计
     *
     * @param cGUID      科目的guid
     * @param fzhsList   科目所记录的辅助guid的list
     * @param dVouDate   凭证的会计日期
     * @param pzGUID     凭证的GUID
     * @param ccode      凭证的凭证编号
     * @param cvoutypeguid   凭证类型GUID
     */
    public static Map getAllBnWjzJeBfVouDate(String cGUID, List<Map> fzhsList, String dVouDate, String pzGUID, String ccode, String cvoutypeguid) {
        dbSvr = DbSvr.getDbService(null);
        // The voucher date's period supplies the year. If no period is found, iYear stays empty
        // and the year filter below is skipped.
        Map periodM = getPeriod(dVouDate);
        String iYear = periodM == null ? "" : MapUtils.getString(periodM, "iyear", "");
        //查询科目的币种id  1:本币  0:外币
        String sqlForCurrency = "select iNative from gl_currency where cGUID=(select cCurGUID from gl_account where cGUID='" + sqlText(cGUID) + "')";
        Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency);
        String iNative = iNativeMap != null && iNativeMap.get("iNative") != null ? iNativeMap.get("iNative").toString() : "";
        if (!("1".equals(iNative)) && !("".equals(iNative))) {
            iNative = "0";
        }else {
            iNative = "1";
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select sum(a.iDebitAMT) as iDebitAMT,sum(a.iCreditAMT) as iCreditAMT," +
                "case '"+iNative+"' when '0' then sum(a.iDebitAMT_F) else 0 end as iDebitAMT_F," +
                "case '"+iNative+"' when '0' then sum(a.iCreditAMT_F) else 0 end as iCreditAMT_F," +
                "sum(a.iDebitQTY) as iDebitQTY,sum(a.iCreditQTY) as iCreditQTY  from v_gl_voucherline a left join gl_voucher b on b.cguid=a.cvouguid where");
        if (pzGUID != null && pzGUID.trim().length() > 0) {
            sql.append(" a.cVouGUID!='").append(sqlText(pzGUID)).append("' and");
        }
        sql.append(" a.iStatus=1 and (a.cPosterGUID is null) and a.cAcctGUID='")
                .append(sqlText(cGUID));
        if ("".equals(cvoutypeguid.trim()) || "null".equals(cvoutypeguid) || "undefined".equals(cvoutypeguid)) {
            //以下代码为未记账金额根据凭证编号排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),a.dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            } else {
                sql.append("' and (convert(varchar(100),a.dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),a.dVouDate,23)='")
                        .append(sqlText(dVouDate)).append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode)).append("'))");
            }
        }else {
            //以下代码为未记账金额根据凭证类型排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),a.dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            }else {
                sql.append("' and (convert(varchar(100),a.dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),a.dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and ((a.cvoutypeguid='")
                        .append(sqlText(cvoutypeguid))
                        .append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode))
                        .append("') or a.cvoutypeguid!='")
                        .append(sqlText(cvoutypeguid))
                        .append("')))");
            }
        }

        // The year is checked on the joined gl_voucher row, so lines with no matching voucher
        // header are dropped once this filter applies.
        if (!"".equals(iYear)) {
            sql.append(" and b.iyear='")
                    .append(sqlText(iYear)).append("' ");
        }

        if (fzhsList != null && fzhsList.size() > 0) {
            for (Map m : fzhsList) {
                if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString())
                        && m.get("cAssistDataGUID").toString().split(",") != null
                        && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
                    sql.append(" and a.").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }
            }
        }
        sql.append("group by cAcctGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 判断选中的凭证类型能否断号 判断该账套该凭证类型下是否为首次做账 返回值大于0为非首次
     *
     * @param iYear 年
     * @param iMonth 月
     * @param pzlx 凭证类型guid
     * @return Map
     */
    public static Map ifVoucherBreak(String iYear, String iMonth, String pzlx) {
        dbSvr = DbSvr.getDbService(null);
        // Only vouchers with status 1 or 2 are counted. When there are none, voucount is 0 and
        // maxcode is null, since SQL max over no rows gives null.
        String sql = "select count(*) as voucount,max(cast(cCode as integer)) as maxcode from gl_voucher where (iStatus=1 or iStatus=2)  and iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "' and cVouTypeGUID='" + sqlText(pzlx) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 判断选中的凭证类型能否断号 判断该账套该凭证类型下是否为首次做账 返回值大于0为非首次
     *
     * @param dbSvr 数据库服务
     * @param iYear 年
     * @param iMonth 月
     * @param pzlx 凭证类型guid
     * @return Map
     */
    public static Map ifVoucherBreak(DbSvr dbSvr, String iYear, String iMonth, String pzlx) {
        // Same query as the overload above, run on the caller's service.
        String sql = "select count(*) as voucount,max(cast(cCode as integer)) as maxcode from gl_voucher where (iStatus=1 or iStatus=2)  and iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "' and cVouTypeGUID='" + sqlText(pzlx) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 根据凭证类型的GUID获取当前凭证类型
     *
     * @param cGUID 凭证类型的GUID
     * @return Map
     */
    public static Map getVouTypeByGUID(String cGUID) {
        dbSvr = DbSvr.getDbService(null);
        // At most the first matching voucher type row is returned.
        String sql = "select * from gl_voucherType where cGUID='" + sqlText(cGUID) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 根据凭证类型的GUID获取当前凭证类型
     *
     * @param dbSvr 数据库服务
     * @param cGUID 凭证类型的GUID
     * @return Map
     */
    public static Map getVouTypeByGUID(DbSvr dbSvr, String cGUID) {
        String sql = "select * from gl_voucherType where cGUID='" + sqlText(cGUID) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    private static String sqlText(Object value) {
        // Quotes are doubled so the value stays inside its SQL string literal. For example, O'Neil
        // becomes O''Neil. A null value becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    private static String sqlName(Object name) {
        String text = String.valueOf(name);
        // Column names cannot be quoted like values, so only plain identifiers pass. Anything
        // else, such as a name with a space or a quote, throws IllegalArgumentException.
        if (!text.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException(text);
        }
        return text;
    }

}
