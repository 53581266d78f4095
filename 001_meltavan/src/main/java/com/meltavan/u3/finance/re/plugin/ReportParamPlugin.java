/*
 * Checks the chosen date range on submit and writes the derived year and periods back to the form.
 * Both dates must fall in one year that is not later than curYear, otherwise a CodeException stops
 * the submit.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.util.ReportUtil;

public class ReportParamPlugin extends SqlPlugin implements SubmitListener {

	public void setValue(String name, String value) {

	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String curYear = bus.getString("curYear");// 当前年度
		String stime = bus.getString("dStartDate");
		String etime = bus.getString("dEndDate");
		// 检查所选日期的年度是否相同
		String rptYear = ReportUtil.getYearFromDate(stime);
		if (!rptYear.equals(ReportUtil.getYearFromDate(etime)))
			throw new CodeException("re.reportyear", new String[] {});
		// 检查所选日期的年度与当前年度的相对大小
		if (rptYear.compareTo(curYear) > 0) {
			// Years are compared as strings, which orders them correctly only when both have the
			// same number of digits.
			throw new CodeException("re.reportdate", new String[] {});
		}
		String startPeriod = ReportUtil.getPeriodFromDate(stime);
		String endPeriod = ReportUtil.getPeriodFromDate(etime);
		form.updateWidgetValue("iRptYear", rptYear);
		// Periods are parsed to int, so a period written 03 becomes 3, and a non-numeric period
		// throws NumberFormatException.
		form.updateWidgetValue("iStartPeriod", Integer
				.parseInt(startPeriod));
		form.updateWidgetValue("iEndPeriod", Integer.parseInt(endPeriod));
	}
}
