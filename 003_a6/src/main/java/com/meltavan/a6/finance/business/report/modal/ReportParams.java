/*
 * Carries the query settings of a report run as strings and converts them to and from a loose
 * request map. build reads the map, fills defaults for missing flags and numbers, and makes the
 * year, start period, end period and date range agree. In inquire mode D the year and periods come
 * from the dates; in any other mode the mode becomes M and the dates come from the year and
 * periods. getParamsMap goes the other way, giving every field except definedParam as a string
 * map.
 */
package com.meltavan.a6.finance.business.report.modal;

import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class ReportParams {
	/**
	 * The fields are package-private, so other classes in this package can read and write them
	 * directly as well as through the setters.
	 */
	String irptyear;
	String istartperiod;
	String iendperiod;
	String dstartdate;
	String denddate;
	String ccurrencyid;
	String bincludevoucher;
	String bdataconvert;
	String copersym;
	String iconvertratio;
	String idecimaldigit;
	String bdecimaldigit;
	String cinquiremode;
	String accountid;
	String creportname;
	String bchecked;
	private String crptbuf;
	String ctradecode;
	String labelStatus;
	private String cguid;
	private String clabels;
	Map definedParam;

	/**
	 * Copies each field into a new HashMap, mostly under the field's own lower-case name. Null
	 * fields go in as null values, and a null argument throws NullPointerException. Renaming a key
	 * here changes what every reader of the map must look up.
	 */
	public static Map<String, String> getParamsMap(ReportParams reportParams) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("irptyear", reportParams.getIrptyear());
		param.put("istartperiod", reportParams.getIstartperiod());
		param.put("iendperiod", reportParams.getIendperiod());
		param.put("dstartdate", reportParams.getDstartdate());
		param.put("denddate", reportParams.getDenddate());
		param.put("ccurrencyid", reportParams.getCcurrencyid());
		param.put("bincludevoucher", reportParams.getBincludevoucher());
		// The convert flag is stored under bDataconvert, with a capital D, not under the field's
		// own spelling.
		param.put("bDataconvert", reportParams.getBdataconvert());
		param.put("copersym", reportParams.getCopersym());
		param.put("iconvertratio", reportParams.getIconvertratio());
		param.put("idecimaldigit", reportParams.getIdecimaldigit());
		param.put("bdecimaldigit", reportParams.getBdecimaldigit());
		param.put("cinquiremode", reportParams.getCinquiremode());
		param.put("accountid", reportParams.getAccountid());
		param.put("ctradecode", reportParams.getCtradecode());
		param.put("crptbuf", reportParams.getCrptbuf());
		param.put("bchecked", reportParams.getBchecked());
		param.put("creportname", reportParams.getCreportname());
		param.put("cguid", reportParams.getCguid());
		param.put("clabels", reportParams.getClabels());
		param.put("labelStatus", reportParams.getLabelStatus());
		return param;
	}

	/**
	 * Builds a fully set instance from a request map whose values may be Strings or other objects.
	 * Year, periods and most flags go through toString, so numbers are accepted. The mode, date,
	 * currency, account, name, buffer, trade code, guid and label keys are cast to String and
	 * throw ClassCastException for any other type. A null map throws NullPointerException on the
	 * first get.
	 */
	public static ReportParams build(Map param) {
		ReportParams params = new ReportParams();

		String cInquireMode = (String) param.get("cinquiremode");
		// A missing year or period stays an empty string rather than null, and is passed that way
		// to the ReportUtil period-to-date calls below.
		String iRptYear = "";
		if (param.get("irptyear") != null) {
			iRptYear = param.get("irptyear").toString();
		}
		String iStartPeriod = "";
		if (param.get("istartperiod") != null)
			iStartPeriod = param.get("istartperiod").toString();
		String iEndPeriod = "";
		if (param.get("iendperiod") != null)
			iEndPeriod = param.get("iendperiod").toString();
		String dStartDate = (String) param.get("dstartdate");
		String dEndDate = (String) param.get("denddate");
		// Mode D is compared case-sensitively. Only in that mode are the year and periods replaced
		// from the dates, through ReportUtil and the database service, so any year or period in
		// the map is ignored.
		if ("D".equals(cInquireMode)) {
			iRptYear = ReportUtil.getYearFromDate(dStartDate, DbSvr
					.getDbService(null));
			iStartPeriod = ReportUtil.getPeriodFromDate(dStartDate, DbSvr
					.getDbService(null));
			iEndPeriod = ReportUtil.getPeriodFromDate(dEndDate, DbSvr
					.getDbService(null));
		} else {
			// Any mode other than D, including null or lower-case d, is stored as M. Any dates in
			// the map are replaced by the first day of the start period and the last day of the
			// end period.
			cInquireMode = "M";
			dStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,
					null);
			dEndDate = ReportUtil.getPeriodLastDay(iRptYear, iEndPeriod, null);
		}
		params.setCinquiremode(cInquireMode);
		params.setIrptyear(iRptYear);
		params.setIstartperiod(iStartPeriod);
		params.setIendperiod(iEndPeriod);
		params.setDstartdate(dStartDate);
		params.setDenddate(dEndDate);

		params.setCcurrencyid((String) param.get("ccurrencyid"));
		// These are the defaults for missing keys: the voucher, convert, decimal and checked flags
		// become 0, the ratio 1, the digits 2 and the operator /. For example, a map holding only
		// idecimaldigit 4 yields idecimaldigit 4 and iconvertratio 1.
		String bincludevoucher = "0";
		if (param.get("bincludevoucher") != null) {
			bincludevoucher = param.get("bincludevoucher").toString();
		}
		params.setBincludevoucher(bincludevoucher);

		String bdataconvert = "0";
		if (param.get("bdataconvert") != null) {
			bdataconvert = param.get("bdataconvert").toString();
		}

		params.setBdataconvert(bdataconvert);
		params.setCopersym((String) param.get("copersym"));
		// The raw value set just above is replaced here, so an absent copersym ends up as / rather
		// than null.
		String copersym = "/";
		if (param.get("copersym") != null) {
			copersym = param.get("copersym").toString();
		}
		params.setCopersym(copersym);

		String iconvertratio = "1";
		if (param.get("iconvertratio") != null) {
			iconvertratio = param.get("iconvertratio").toString();
		}
		params.setIconvertratio(iconvertratio);

		String idecimaldigit = "2";
		if (param.get("idecimaldigit") != null) {
			idecimaldigit = param.get("idecimaldigit").toString();
		}
		params.setIdecimaldigit(idecimaldigit);

		String bdecimaldigit = "0";
		if (param.get("bdecimaldigit") != null) {
			bdecimaldigit = param.get("bdecimaldigit").toString();
		}
		params.setBdecimaldigit(bdecimaldigit);

		params.setAccountid((String) param.get("accountid"));
		// The defined-param map is stored as the same reference, not a copy, and stays null when
		// it is absent.
		params.setDefinedParam((Map) param.get("definedParam"));

		params.setCreportname((String) param.get("creportname"));
		params.setCrptbuf((String) param.get("crptbuf"));
		params.setCtradecode((String) param.get("ctradecode"));
		params.setCguid((String) param.get("cguid"));
		params.setClabels((String) param.get("clabels"));
		String bchecked = "0";
		if (param.get("bchecked") != null)
			bchecked = param.get("bchecked").toString();

		params.setBchecked(bchecked);
		// An absent labelStatus becomes an empty string; a present one is turned into text with
		// ObjectUtils.toString.
		String labelStatus = "";
		if (param.get("labelStatus") != null)
			labelStatus = ObjectUtils.toString(param.get("labelStatus"));

		params.setLabelStatus(labelStatus);
		return params;
	}

	public String getIrptyear() {
		return irptyear;
	}

	public void setIrptyear(String irptyear) {
		this.irptyear = irptyear;
	}

	public String getIstartperiod() {
		return istartperiod;
	}

	public void setIstartperiod(String istartperiod) {
		this.istartperiod = istartperiod;
	}

	public String getIendperiod() {
		return iendperiod;
	}

	public void setIendperiod(String iendperiod) {
		this.iendperiod = iendperiod;
	}

	public String getDstartdate() {
		return dstartdate;
	}

	public void setDstartdate(String dstartdate) {
		this.dstartdate = dstartdate;
	}

	public String getDenddate() {
		return denddate;
	}

	public void setDenddate(String denddate) {
		this.denddate = denddate;
	}

	public String getCcurrencyid() {
		return ccurrencyid;
	}

	public void setCcurrencyid(String ccurrencyid) {
		this.ccurrencyid = ccurrencyid;
	}

	public String getBincludevoucher() {
		return bincludevoucher;
	}

	public void setBincludevoucher(String bincludevoucher) {
		this.bincludevoucher = bincludevoucher;
	}

	public String getBdataconvert() {
		return bdataconvert;
	}

	public void setBdataconvert(String bdataconvert) {
		this.bdataconvert = bdataconvert;
	}

	public String getCopersym() {
		return copersym;
	}

	public void setCopersym(String copersym) {
		this.copersym = copersym;
	}

	public String getIconvertratio() {
		return iconvertratio;
	}

	public void setIconvertratio(String iconvertratio) {
		this.iconvertratio = iconvertratio;
	}

	public String getIdecimaldigit() {
		return idecimaldigit;
	}

	public void setIdecimaldigit(String idecimaldigit) {
		this.idecimaldigit = idecimaldigit;
	}

	public String getBdecimaldigit() {
		return bdecimaldigit;
	}

	public void setBdecimaldigit(String bdecimaldigit) {
		this.bdecimaldigit = bdecimaldigit;
	}

	public String getCinquiremode() {
		return cinquiremode;
	}

	public void setCinquiremode(String cinquiremode) {
		this.cinquiremode = cinquiremode;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getCreportname() {
		return creportname;
	}

	public void setCreportname(String creportname) {
		this.creportname = creportname;
	}

	public String getBchecked() {
		return bchecked;
	}

	public void setBchecked(String bchecked) {
		this.bchecked = bchecked;
	}

	public String getCrptbuf() {
		return crptbuf;
	}

	public void setCrptbuf(String crptbuf) {
		this.crptbuf = crptbuf;
	}

	public String getCtradecode() {
		return ctradecode;
	}

	public void setCtradecode(String ctradecode) {
		this.ctradecode = ctradecode;
	}

	public Map getDefinedParam() {
		return definedParam;
	}

	public void setDefinedParam(Map definedParam) {
		this.definedParam = definedParam;
	}

	public String getClabels() {
		return clabels;
	}

	public void setClabels(String clabels) {
		this.clabels = clabels;
	}

	public String getCguid() {
		return cguid;
	}

	public void setCguid(String cguid) {
		this.cguid = cguid;
	}

	public String getLabelStatus() {
		return labelStatus;
	}

	public void setLabelStatus(String labelStatus) {
		this.labelStatus = labelStatus;
	}
}
