/*
 * Fails and interrupts when the period lookup finds no row, appending a fixed message with year
 * and month joined by a dot.
 */
package com.meltavan.a6.finance.business.check;

import java.util.Map;

public class PeriodCheck extends BaseCheck {

	@Override
	public boolean check() {
		Map period = dbSvr.queryIdFirstRow("finance_gl_acctclose.queryPeriodExist", curPeriod);
		if (period == null) {
			this.errMsg.append("会计期间:" + curPeriod.get("iyear") + "." + curPeriod.get("imonth") + "未启用！");
			return false;
		}
		return true;
	}

	@Override
	public boolean isInterrupt() {
		return true;
	}

}
