/*
 * Reads tax-related system settings. Each method runs on its own, and most of them query the
 * default database service (null account id). year takes the session attribute first, then a
 * preference row, then the current calendar year. TaxAmtDecLen reads a preference and defaults to
 * 2. Both accountingSystem overloads return 1 when the named query has a result and 2 otherwise.
 * The CO_CorporationInfotaxInfo readers use only the first row and return a fixed default on a
 * null list or a caught exception.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
  * 系统参数
 */
public class InTaxParam {
    /**
     * 
     *年
     * @return int
     */
    public static int year() {
        // The current calendar year is the fallback when neither the session nor the preference
        // row supplies a value.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int _year = cal.get(Calendar.YEAR);

        Object session = SessUtil.getAttribute("year");

        // ObjectUtils.toString turns a missing attribute into "", so the preference table is
        // consulted only when the session has no year.
        if (StringUtils.isNotBlank(ObjectUtils.toString(session))) {
            _year = Integer.parseInt(ObjectUtils.toString(session));
        } else {
            DbSvr ds = DbSvr.getDbService((String) null);
            String sql = "select cvalue from aos_pref_value where cCode='Intax_Param_Year'";

            try {
                // An empty list makes get(0) throw, and a null cvalue or a non-numeric value also
                // throws. The catch below keeps the calendar year in all these cases.
                List<Map> list = ds.getListResult(sql, new Object[0]);
                if (list != null) {
                    String iyear = list.get(0).get("cvalue").toString();
                    _year = Integer.parseInt(iyear);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _year;
    }

    /**
     * 
     *税额小数长度
     * @return int
     */
    public static int TaxAmtDecLen() {
        // Defaults to two decimal places when the preference is blank. A non-numeric preference
        // throws NumberFormatException to the caller.
        int _year2=2;
        String TaxAmtDecLen=Prefer.get("A6_TX_TaxAmtDecLen");
        if(!StringUtil.isBlank(TaxAmtDecLen))
        {
        _year2=Integer.parseInt(TaxAmtDecLen);
        }
        return _year2;
    }

    /**
     * 
     *会计准制1企业2小企业
     * @return int
     */
    public static int accountingSystem() {
        DbSvr ds = DbSvr.getDbService((String) null);

        // Nothing here catches exceptions, so a query failure reaches the caller.
        boolean idHasResult = ds.queryIdHasResult("meltavan_common_InTaxParam.getTradeFinCode", new Object[0]);

        if (!idHasResult) {
            return 2;
        } else {
            return 1;
        }

    }

    /**
     * 根据当前dbservice，得到会计制度值.
     * @param dbCon
     * @return int
     */
    public static int accountingSystem(DbSvr dbCon) {
        // Applies the same rule as the no-argument overload, but on the caller's connection.
        boolean idHasResult = dbCon.queryIdHasResult("meltavan_common_InTaxParam.getTradeFinCode", new Object[0]);

        if (!idHasResult) {
            return 2;
        } else {
            return 1;
        }

    }

    /**
     * 
     *AcctRule
     * @return int
     */
    public static int AcctRule() {
        DbSvr ds = DbSvr.getDbService((String) null);

        String sql = "select iAcctRule from CO_CorporationInfotaxInfo";

        try {
            List<Map> list = ds.getListResult(sql, new Object[0]);
            if (list == null) {
                return 0;
            }

            // Only the first row counts. An empty result or a null column throws, and the catch
            // returns 0.
            String iAcctRule = list.get(0).get("iAcctRule").toString();
            return Integer.parseInt(iAcctRule);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 
     *总机构纳税人0否1是
     * @return int
     */
    public static int taxWay() {

        try {
            DbSvr ds = DbSvr.getDbService((String) null);

            String sql = "select iTotalSign from CO_CorporationInfotaxInfo";
            List<Map> list = ds.getListResult(sql, new Object[0]);
            if (list == null) {
                // The fallback 2 is returned on a null list and also after any caught exception,
                // including an empty result.
                return 2;
            }

            String totalSign = list.get(0).get("iTotalSign").toString();
            return Integer.parseInt(totalSign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * 
     *iIncome
     * @return String
     */
    public static String Income() {

        try {
            DbSvr ds = DbSvr.getDbService((String) null);

            String sql = "select iIncome from CO_CorporationInfotaxInfo";
            List<Map> list = ds.getListResult(sql, new Object[0]);
            if (list == null) {
                return "N";
            }

            String income = list.get(0).get("iIncome").toString();
            // A blank value is reported as "N", the same as when no row is found.
            if (!StringUtils.isNotBlank(income)) {
                return "N";
            }

            return income;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "N";

    }

    /**
     * 
     *0核定1查账征收
     * @return int
     */
    public static int prepayFashion() {

        try {
            DbSvr ds = DbSvr.getDbService((String) null);

            String sql = "select prepayFashion from CO_CorporationInfotaxInfo";
            List<Map> list = ds.getListResult(sql, new Object[0]);
            if (list == null) {
                return 0;
            }

            // A non-numeric or missing value throws, and the method then returns 0.
            String prepayFashion = list.get(0).get("prepayFashion").toString();
            return Integer.parseInt(prepayFashion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
