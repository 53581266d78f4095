package com.meltavan.a6.nssb;

import com.meltavan.platform.view.DataMsgBus;

/**
 * The request for a tax-filing report: the account set, the report (its name, its type, e.g.
 * "IN", and the file name of its XML template), the year and the months. It comes from the form's
 * bus (CommonNssbplugin) or from the service request XML, read by Castor through the setters
 * (A6RepDataGetter).
 */
public class NssbParam {
	private String accountId;
	private String reportType;
	private String year;
	private String startMonth;
	private String endMonth;
	private String reportName;
	private String fileName;

	public NssbParam() {
	}

	/** The values of the same names on the bus. */
	public NssbParam(DataMsgBus bus) {
		accountId = bus.getString("accountId");
		reportType = bus.getString("reportType");
		year = bus.getString("year");
		startMonth = bus.getString("startMonth");
		endMonth = bus.getString("endMonth");
		reportName = bus.getString("reportName");
		fileName = bus.getString("fileName");
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(String startMonth) {
		this.startMonth = startMonth;
	}

	public String getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(String endMonth) {
		this.endMonth = endMonth;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
