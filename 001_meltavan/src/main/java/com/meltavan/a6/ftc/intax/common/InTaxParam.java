/*
 * Supplies the income-tax settings the report formulas share: the tax year and a code for the
 * accounting system. The tax year is read from the preference InTax_Param_Year and falls back to
 * the current calendar year. The accounting system code is 1 when the database service reports
 * that meltavan_common_InTaxParam.getTradeFinCode exists, and 2 otherwise.
 */
package com.meltavan.a6.ftc.intax.common;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * <br/>描述：所得税参数类
 */
public class InTaxParam {
    
    /**
     * 【Description】
     * <p>
     *
     * <pre>
     * 输出所得税年度
     * 首先获取设置参数，若没有设置，则取当前年度
     * </pre>
     * 
     * @return
     */
    public static int year() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        Prefer.reLoad("InTax_Param_Year");
        String tempYear = Prefer.get("InTax_Param_Year");
        if (!StringUtil.isBlank(tempYear)) {
            // A blank or missing preference keeps the calendar year. A non-blank value that is not
            // a whole number makes parseInt throw NumberFormatException.
            year = Integer.parseInt(tempYear);
        }
        return year;
    }
    
    
    /**
     * 【Description】
     * <p>判断企业会计制度
     * <pre>
     *     企业新会计准则：1
     *     其他企业会计制度：2
     * </pre>
     * @return
     */
    public static int accountingSystem() {
        int result = 1;
        boolean flag = DbSvr.getDbService(null).isExist("meltavan_common_InTaxParam.getTradeFinCode");
        if(!flag){//不存在
            result = 2;
        }
        return result;
    }
    
    /**
     * 【Description】
     * <p>判断企业会计制度
     * <pre>
     *     企业新会计准则：1
     *     其他企业会计制度：2
     * </pre>
     * @return
     * @param dbSrv dbSrv
     */
    public static int accountingSystem(DbSvr dbSrv) {
        // Same rule as the no-argument form, but it asks the caller's database service instead of
        // the default one from getDbService(null).
        int result = 1;
        boolean flag = dbSrv.isExist("meltavan_common_InTaxParam.getTradeFinCode");
        if(!flag){//不存在
            result = 2;
        }
        return result;
    }    
}
