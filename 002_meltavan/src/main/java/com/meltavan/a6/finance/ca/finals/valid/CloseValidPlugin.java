/*
 * Checks a close or reopen request for a period before the form submits, and throws to block it.
 * The target period comes from curYear and curPeriod on the message bus, packed as
 * year*100+period. For a close, each cSubSysCodePre listed for sys in CO_SysClosingRela whose
 * current period is at or before the target blocks it. A CO_SysClosing row for CA at that year and
 * period also blocks it. For a reopen, the period must lie after CA's initial period, and each
 * cSubSysCode that lists sys as its cSubSysCodePre must have its current period before the target.
 */
package com.meltavan.a6.finance.ca.finals.valid;

import com.meltavan.a6.finance.business.ca.util.CollectionUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.List;
import java.util.Map;

/**
 * 结账校验和反结账的校验:<br>
 * <li>系统结账后,不在允许往前结账。</li>
 * <li>反结账后,不能再往回反结账。</li>
 * <li>反结账时,期间小于初始期间,不允许反结账。</li>
 */
@SuppressWarnings("unchecked")
public class CloseValidPlugin extends Plugin implements SubmitListener {

    /**
     * Subsystem code looked up in CO_SysClosingRela. It defaults to CA and is replaced through the
     * "sys" setting.
     */
    private String sys = "CA";

    /**
     * True checks a close and false a reopen. Boolean.valueOf gives false for any text other than
     * "true" (case ignored).
     */
    private boolean isClose = true;

    public void setValue(String name, String value) {
        if ("sys".equals(name)) {
            sys = value;
        }
        if ("close".equals(name)) {
            isClose = Boolean.valueOf(value);
        }
    }

    /**
     * Example: curYear "2000" and curPeriod "3" give 200003. Text that is not numeric makes
     * Integer.valueOf throw NumberFormatException.
     */
    public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
        // 当前期间(年*100+期间)
        Integer curYm = Integer.valueOf(msgBus.getString("curYear")) * 100 + Integer.valueOf(msgBus.getString("curPeriod"));

        // 检查系统结账情况
        List<String> subSysCodePres = (List<String>) CollectionUtil.extract(ApUtil.loadDetail("CO_SysClosingRela",
                new String[] { "cSubSysCode" }, new Object[] { sys }), "cSubSysCodePre");
        for (String subSysCodePre : subSysCodePres) {
            Map<String, Object> curPeriod = ApUtil.getCurPeriod(subSysCodePre);
            Integer iPeriod = Integer.valueOf(curPeriod.get("iPeriod").toString());
            // This loop also runs for a reopen, but it throws only when closing. A related
            // subsystem whose current period is 200003 blocks closing 200003 because the test is
            // <=.
            if (isClose && iPeriod <= curYm) {
                throw new CodeException("finance_ca_finals_finalclose.close", new String[] { getSysName(subSysCodePre) });
            }
        }

        // 检查初始期间
        if (!isClose) {
            // The initial period is always read for CA, whatever sys is set to.
            Map<String, Object> initPeriod = ApUtil.getInitPeriod("CA");
            Integer iInitPeriod = Integer.valueOf(initPeriod.get("iInitPeriod").toString());
            // Equality is rejected as well, so reopening 200003 fails when the initial period is
            // 200003.
            if (curYm <= iInitPeriod) {
                throw new BusinessException("反结账期间小于初始期间，不能反结账！");
            }

            // The relation is read the other way round: rows whose cSubSysCodePre is sys,
            // returning their cSubSysCode. The list variable is reused for this.
            subSysCodePres = (List<String>) CollectionUtil.extract(ApUtil.loadDetail("CO_SysClosingRela",
                    new String[] { "cSubSysCodePre" }, new Object[] { sys }), "cSubSysCode");
            for (String subSysCodePre : subSysCodePres) {
                Map<String, Object> curPeriod = ApUtil.getCurPeriod(subSysCodePre);
                Integer iPeriod = Integer.valueOf(curPeriod.get("iPeriod").toString());
                // Example: reopening 200003 fails when a listed subsystem is still at 200003 or
                // later.
                if (iPeriod >= curYm) {
                    throw new CodeException("finance_ca_finals_finalclose.unclose1", new String[] { getSysName(subSysCodePre) });
                }
            }
        }
        if (isClose) {//结账有效性检测
        	String year = msgBus.getString("curYear");
        	String period = msgBus.getString("curPeriod");
        	// The duplicate-close check is fixed to CA and binds year and period as the strings
        	// taken from the bus.
        	String sql = "select 1 from CO_SysClosing where iYear=? and iMonth=? and cSubSysCode='CA' ";
        	if(DbSvr.getDbService(null).isHasResult(sql, new Object[]{year,period})){
        		throw new BusinessException(year + "年" + period + "期间已经结账,不能重复结账");
        	}
        }
    }

    /** 根据system代码获取systemname */
    private static String getSysName(String cSubSysCode) {
        // Finds the CO_SystemType row whose cAbbreviate is the code and returns its cSubName,
        // which goes into the error text.
        Map<String, Object> map = ApUtil.loadMain("CO_SystemType", "cAbbreviate", cSubSysCode);
        return map.get("cSubName").toString();
    }
}
