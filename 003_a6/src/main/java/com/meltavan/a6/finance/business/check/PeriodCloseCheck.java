/*
 * Fails and interrupts when the checkExistPeriod query finds no row for the current period,
 * appending a localized message that takes year and month as parameters.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.platform.info.CodeMsg;

import java.util.Map;

public class PeriodCloseCheck extends BaseCheck {

	@Override
	public boolean check() {
		Map period = dbSvr.queryIdFirstRow("finance_gl_acctclose.checkExistPeriod", curPeriod);
		if (period == null) {
			this.errMsg.append(CodeMsg.getInstance().getMsg("finance_gl_acctclose_error_check_periodclose", curPeriod.get("iyear"), curPeriod.get("imonth")));
			return false;
		}
		return true;
	}

	@Override
	public boolean isInterrupt() {
		return true;
	}

}
