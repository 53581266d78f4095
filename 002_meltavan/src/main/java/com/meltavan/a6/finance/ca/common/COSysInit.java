/*
 * Fills the period and date widgets of a cash (CA) form from the current and initial periods. Each
 * field holds a widget or bus key name set through setValue, whose bean ids match
 * case-insensitively. doSubmitAction chooses by action. "getPeriodDate" loads everything into
 * widgets, and the two date-changed actions split the edited date into year and month widgets. Any
 * other action, form creation included, sends the current period and the initial date to the bus
 * and stores the same period as a "filter" map in the page bus.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class COSysInit extends SqlPlugin implements FormListener {

	/**
	 * Only sDate starts as ""; the other names stay null until configured.
	 */
	private String sDate = "";
	private String eDate;
	private String curYear;
	private String curMonth;
	private String initYear;
	private String initMonth;
	private String startDateYear;
	private String endDateYear;
	private String startDateMonth;
	private String endDateMonth;

	public void setValue(String beanId, String value) {
		if ("sDate".equalsIgnoreCase(beanId)) {
			this.sDate = value;
		} else if ("eDate".equalsIgnoreCase(beanId)) {
			this.eDate = value;
		} else if ("curYear".equalsIgnoreCase(beanId)) {
			this.curYear = value;
		} else if ("curMonth".equalsIgnoreCase(beanId)) {
			this.curMonth = value;
		} else if ("initYear".equalsIgnoreCase(beanId)) {
			this.initYear = value;
		} else if ("initMonth".equalsIgnoreCase(beanId)) {
			this.initMonth = value;
		} else if ("startDateYear".equalsIgnoreCase(beanId)) {
			this.startDateYear = value;
		} else if ("endDateYear".equalsIgnoreCase(beanId)) {
			this.endDateYear = value;
		} else if ("startDateMonth".equalsIgnoreCase(beanId)) {
			this.startDateMonth = value;
		} else if ("endDateMonth".equalsIgnoreCase(beanId)) {
			this.endDateMonth = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		if (bus.isAction("getPeriodDate")) {

			Map dates = ApUtil.getCurPeriodDate("CA");
			Map periods = ApUtil.getCurPeriod("CA");
			Map initMap = ApUtil.getInitPeriod("CA");

			form.updateWidgetValue("sYear", periods.get("iYear"));
			form.updateWidgetValue("sMonth", periods.get("iMonth"));
			form.updateWidgetValue("eYear", periods.get("iYear"));
			form.updateWidgetValue("eMonth", periods.get("iMonth"));
			form.updateWidgetValue(sDate, dates.get("begin"));
			form.updateWidgetValue(eDate, dates.get("end"));

			form.updateWidgetValue(curYear, periods.get("iYear"));
			form.updateWidgetValue(curMonth, periods.get("iMonth"));
			form.updateWidgetValue(initYear, initMap.get("iInitYear"));
			form.updateWidgetValue(initMonth, initMap.get("iInitMonth"));

			// The begin and end values are sliced by position: characters 0 to 3 give the year and
			// 5 to 6 the month, which fits a yyyy-MM-dd text form.
			String startDate = dates.get("begin").toString();
			String endDate = dates.get("end").toString();
			form.updateWidgetValue(startDateYear, startDate.substring(0, 4));
			form.updateWidgetValue(endDateYear, endDate.substring(0, 4));
			form.updateWidgetValue(startDateMonth, startDate.substring(5, 7));
			form.updateWidgetValue(endDateMonth, endDate.substring(5, 7));

		} else if (bus.isAction("startDateChanged")) {
			// The local sDate holds the date value read from the bus, while this.sDate stays the
			// widget name it was read from.
			String sDate = bus.getString(this.sDate);
			form.updateWidgetValue(startDateYear, sDate.substring(0, 4));
			form.updateWidgetValue(startDateMonth, sDate.substring(5, 7));
		} else if (bus.isAction("endDateChanged")) {
			String eDate = bus.getString(this.eDate);
			form.updateWidgetValue(endDateYear, eDate.substring(0, 4));
			form.updateWidgetValue(endDateMonth, eDate.substring(5, 7));
		} else {

			// This default branch also runs on form creation through onFormCreate, unless the
			// request already names one of the actions above.
			Map periods = ApUtil.getCurPeriod("CA");
			bus.send("startYear", periods.get("iYear"));
			bus.send("startPeriod", periods.get("iMonth"));
			bus.send("endYear", periods.get("iYear"));
			bus.send("endPeriod", periods.get("iMonth"));

			bus.send("initDate", getInitDate());

			Map filterMap = new HashMap();
			filterMap.put("startYear", periods.get("iYear"));
			filterMap.put("startPeriod", periods.get("iMonth"));
			filterMap.put("endYear", periods.get("iYear"));
			filterMap.put("endPeriod", periods.get("iMonth"));
			form.storeIntoPageBus("filter", filterMap);
		}
	}

	/**
	 * Creation goes through the same action dispatch as a submit.
	 */
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		doSubmitAction(form, bus);
	}

	/**
	 * Takes the begin date of the initial CA period, converted by ApUtil.getValue and cast to
	 * Date.
	 */
	private Date getInitDate() {
		Map map = ApUtil.getInitPeriodDate("CA");
		return (Date) ApUtil.getValue(map.get("begin"));
	}
}
