/*
 * Supplies starting values for the voucher entry page. getPzInitCode turns the requested date into
 * a period and takes the stored counter plus one from getNowCode. If Util.getNextMinVouCode
 * returns a number, that number replaces it. getPzInitCode also reports the lowest gap among
 * existing codes. getNewVouDate picks a default voucher date according to the
 * GL_VVoucherDateRegule setting.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.QueryUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VouPageInitService {

    /**
     * 获取凭证生成号（公用服务）
     * @param paramM
     * @return
     */
    public Map getPzInitCode(Map paramM) {
        Map rtnMap = new HashMap();

        String pzlx = paramM.get("pzlx") == null ? "" : paramM.get("pzlx").toString();

        String dVouDate = paramM.get("dVouDate") == null ? "" : paramM.get("dVouDate").toString();
        Map periodM = Util.getPeriodM(dVouDate);
        // A date outside every accounting period returns only a "msg" entry, with no year, month
        // or numbers.
        if(periodM == null) {
            rtnMap.put("msg", "日期已经超出了会计期间");
            return rtnMap;
        }
        String iYear = periodM.get("iYear").toString();
        String iMonth = periodM.get("iMonth").toString();
        int nowpzcode = getNowCode(iYear, iMonth, pzlx);
        Map pzcodeM = Util.getNextMinVouCode(iYear, iMonth, pzlx, String.valueOf(nowpzcode));
        // When getNextMinVouCode returns a cCode, it replaces the counter-based number, and it
        // must parse as an integer.
        if(pzcodeM != null && pzcodeM.get("cCode") != null){
            nowpzcode = Integer.parseInt(pzcodeM.get("cCode").toString());
        }

        List<Map> pzcodeMForBreakNum = Util.getAllVouCode(iYear, iMonth, pzlx);
        // Searches the existing codes for the first unused number starting at 1. A match moves the
        // candidate up by one, zeros and smaller codes are skipped, and the first larger code ends
        // the search. This finds the gap only if the list is in ascending order: codes 1,2,4 give
        // 3, codes 2,3 give 1, and codes 1,2,3 give 4.
        int standardVouCode = 1;
        if(pzcodeMForBreakNum != null && pzcodeMForBreakNum.size() > 0){
            for (Map m : pzcodeMForBreakNum) {
                int tempVouCode = Integer.parseInt(m.get("cCode").toString());

                if(tempVouCode == 0){
                    continue;
                }
                else if(tempVouCode > standardVouCode){
                    break;
                }
                else if(tempVouCode < standardVouCode){
                    continue;
                }
                else{
                    standardVouCode++;
                }
            }
        }
        rtnMap.put("iYear", iYear);
        rtnMap.put("iMonth", iMonth);
        rtnMap.put("nowpzcode", nowpzcode);
        rtnMap.put("iMinBreakNum", standardVouCode);

        return rtnMap;
    }

    /**
     * 获得下一个凭证号
     * @param iYear
     * @param iMonth
     * @param pzlx
     * @return 当前凭证最大号加一
     */
    private int getNowCode(String iYear, String iMonth, String pzlx) {
        Map pzcodeM = Util.getNowVouCode(iYear, iMonth, pzlx);
        // Returns the stored currvalue plus one, or 1 when there is no counter row or value.
        int nowpzcode = 0;
        if(pzcodeM != null && pzcodeM.get("currvalue") != null) {
            nowpzcode = Integer.parseInt(pzcodeM.get("currvalue").toString());
        }
        nowpzcode += 1;
        return nowpzcode;
    }

    /**
     * 获取凭证日期
     * @param paramM
     * @return
     */
    public Map getNewVouDate(Map paramM) {
        DbSvr db = DbSvr.getDbService(null);
        Map rtnM = new HashMap();
        String newDate = "";
        String vouTypeGUID = paramM.get("vouTypeGUID").toString();
        String GL_VVoucherDateRegule = Util.getCS("GL_VVoucherDateRegule");
        // 获得当前会计期间
        String iYear = "";
        String iMonth = "";
        // The current period comes from the first row of vouInit.getCurrPeriod. Without that row,
        // year and month stay empty strings and are still passed on.
        Map currPeriodM = db.queryIdFirstRow("vouInit.getCurrPeriod", new Object[]{});
        if(currPeriodM != null && currPeriodM.get("iyear") != null && currPeriodM.get("imonth") != null) {
            iYear = currPeriodM.get("iyear").toString();
            iMonth = currPeriodM.get("imonth").toString();
        }
        String firstDateOfPeriod = PeriodUtil.getFirstDateOfPeriod(iYear, iMonth);
        // 按凭证类型查找当前会计期间的最大凭证日期
        String lastVouDateOfTP = db.queryIdForString("vouInit.getLastVouDate", new Object[]{iYear, iMonth, vouTypeGUID});

        // When the current period has no voucher of this type, the period's first date is used as
        // the last voucher date.
        if(lastVouDateOfTP == null || "".equals(lastVouDateOfTP)) {
            lastVouDateOfTP = firstDateOfPeriod;
        }
        // 登录日期
        String loginDate = SessionHelper.getLoginDate();
        // The setting names are compared ignoring case. "lastDate" takes the latest date for this
        // type in the current period. "lastVDate" asks QueryUtil.getLastVDateOfSsystem and falls
        // back to the period's first date. "preVDate" uses the caller's dVouDate and falls back to
        // the login date. Any other or missing setting uses the login date.
        if(GL_VVoucherDateRegule != null && "lastDate".equalsIgnoreCase(GL_VVoucherDateRegule)) {
            // 1.凭证日期参照上一张凭证,上一张凭证的日期按凭证类型参照.
            newDate = lastVouDateOfTP;
        } else if (GL_VVoucherDateRegule != null && "lastVDate".equalsIgnoreCase(GL_VVoucherDateRegule)) {
            // A.按凭证类型,从系统当前会计期间起往前找,找到有凭证且日期的最大的会计期间,并取该会计期间的最大凭证日期, 此凭证日期即为参照日期.
            // B.如果各个会计期间都没有凭证时,则取当前会计期间的第一天.
            newDate = lastVouDateOfTP;
            newDate = QueryUtil.getLastVDateOfSsystem(vouTypeGUID);
            if(newDate == null || "".equals(newDate))
                newDate = firstDateOfPeriod;
        } else if (GL_VVoucherDateRegule != null && "preVDate".equalsIgnoreCase(GL_VVoucherDateRegule)) {
            // 按前一张凭证日期
            newDate = MapUtils.getString(paramM, "dVouDate", "");
            if("".equals(newDate))
                newDate = loginDate;
        }else {
            // 系统日期
            newDate = loginDate;
        }
        rtnM.put("newVouDate", newDate);
        return rtnM;
    }

}
