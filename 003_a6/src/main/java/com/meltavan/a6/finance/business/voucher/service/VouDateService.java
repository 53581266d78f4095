/*
 * Works out the default date for a new voucher of a given type from the current accounting period,
 * the last voucher date of that type in the period and the GL_VVoucherDateRegule constant, falling
 * back to the period's first day or the login date.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.QueryUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;

import java.util.Map;

/**
 * 凭证日期服务类
 *
 *
 */
public class VouDateService {
    /***
     * 获取新建凭证的凭证日期默认值逻辑
     *
     * @param vouTypeGUID
     */
    public static String getNewVouDate(String vouTypeGUID) {
        String rtn = "";
        DbSvr dbSvr = DbSvr.getDbService(null);
        Map currPeriodM = dbSvr.queryIdFirstRow("vouInit.getCurrPeriod", new Object[]{});
        String iYear = "";
        String iMonth = "";
        // Without a current period, or with its year or month null, the method returns "" and runs
        // no further queries.
        if (currPeriodM != null && currPeriodM.get("iyear") != null && currPeriodM.get("imonth") != null) {
            iYear = currPeriodM.get("iyear").toString();
            iMonth = currPeriodM.get("imonth").toString();
        } else {
            return "";//当前会计日期为空时，直接返回空串
        }

        //获取此凭证类别当前期间最后一张凭证日期
        String lastVouDateOfTP = dbSvr.queryIdForString("vouInit.getLastVouDate", new Object[]{iYear, iMonth, vouTypeGUID});
        String firstDateOfPeriod = Util.getFirstDateOfPeriod(iYear, iMonth);
        // A null or empty last date means the type has no voucher yet in this period, so the first
        // day of the period stands in.
        if (lastVouDateOfTP == null || "".equals(lastVouDateOfTP)) {
            lastVouDateOfTP = firstDateOfPeriod;//当此凭证类别第一张凭证时，默认为本期间的第一天
        }
        String loginDate = SessionHelper.getLoginDate();

        //根据系统常量设置判断显示到此凭证类别下最后一张凭证，还是此系列下最后一张凭证
        String GL_VVoucherDateRegule = Util.getCS("GL_VVoucherDateRegule");
        // "lastDate" and "lastVDate" are matched ignoring case; "lastVDate" falls back to the
        // period's first day only when QueryUtil returns null, not when it returns an empty
        // string. Any other value, null included, yields the login date.
        if (GL_VVoucherDateRegule != null && "lastDate".equalsIgnoreCase(GL_VVoucherDateRegule)) {
            rtn = lastVouDateOfTP;
        } else if (GL_VVoucherDateRegule != null && "lastVDate".equalsIgnoreCase(GL_VVoucherDateRegule)) {
            String lastVDate = QueryUtil.getLastVDateOfSsystem(vouTypeGUID);
            if (lastVDate != null) {
                rtn = lastVDate;
            } else {
                rtn = firstDateOfPeriod;
            }
        } else {
            //其他情况全部取登录日期
            rtn = loginDate;
        }
        return rtn;
    }
}
