/*
 * Rewrites the message bus before a report is stored. doBeforeAction runs five steps in a fixed
 * order: the label text; the query parameters with their period and date pair; the creator or
 * mender stamps; the cell data, compiled formula rows and cell rows; and last one summary map sent
 * as reportvalue. Later steps read what earlier ones put on the bus.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.FormulaUnit;
import com.meltavan.u3.finance.re.Report;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ReportBeforeSaved implements IBeforeAction {

	/**
	 * setDateAndUser must come before setCellsAndFormulas, which reads the generated cGUID as
	 * reportId. setReport must be last because it reads cReportData, cUserName and the dates set
	 * above.
	 */
	public boolean doBeforeAction(DataMsgBus bus) {
		// 设置显示指标，为：sheet名称&label名称
		setLabels(bus);
		// 设置查询参数
		setParams(bus);
		// 设置数据日期和用户
		setDateAndUser(bus);
		// 设置单元格
		setCellsAndFormulas(bus);
		// 设置报表集合
		setReport(bus);
		return true;
	}

	/**
	 * cData takes the cReportData string built from the cells, while cReportId is this report's
	 * own cGUID.
	 */
	@SuppressWarnings("unchecked")
	private void setReport(DataMsgBus bus) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("iRptYear", bus.getString("iRptYear")); // 年
		map.put("iStartPeriod", bus.getString("iStartPeriod"));// 开始期
		map.put("iEndPeriod", bus.getString("iEndPeriod"));// 结束期
		map.put("cInquireMode", bus.getString("cInquireMode"));
		map.put("dStartDate", bus.getString("dStartDate")); // 开始日期
		map.put("dEndDate", bus.getString("dEndDate")); // 结束日期
		map.put("cReportName", bus.getString("cReportName")); // 报表名称
		map.put("cRptBuf", bus.getString("cRptBuf"));
		map.put("cReportId", bus.getString("cGUID")); // 报表id
		map.put("cCurrencyID", bus.getString("cCurrencyID")); // 货币ID
		map.put("bIncludeVoucher", bus.getString("bIncludeVoucher"));
		map.put("bDataConvert", bus.getString("bDataConvert"));
		map.put("cOperSym", bus.getString("cOperSym"));
		map.put("iConvertRatio", bus.getString("iConvertRatio"));
		map.put("iDecimalDigit", bus.getString("iDecimalDigit"));
		map.put("bDecimalDigit", bus.getString("bDecimalDigit"));
		map.put("cUserName", bus.getString("cUserName"));
		map.put("cData", bus.getString("cReportData"));
		// the history report of the period that the save found (matchSql), else a new one
		map.put("cGUID", bus.getString("cReportGUID"));
		bus.send("reportvalue", map);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setParams(DataMsgBus bus) {
		// A params map must be on the bus. Each entry is copied under its own key, so a param can
		// override cInquireMode or the dates before the branch below reads them.
		Map param = (Map) bus.getValue("params");
		for (String key : (Set<String>) param.keySet()) {
			bus.send(key, param.get(key));
		}
		// 根据选择的期间设置日期
		if ("M".equals(bus.getString("cInquireMode"))) {
			String y = bus.getString("iRptYear");
			String sp = bus.getString("iStartPeriod");
			String ep = bus.getString("iEndPeriod");
			// Month mode turns periods into dates. Periods 1 and 3 give an unpadded start of
			// year-1-1 and an end on the last day of month 3 of that year.
			String sd = y + "-" + sp + "-1";
			String ed = DateUtil.date2Str(DateUtil.lastDayOfMonth(ReportUtil
					.strToDate(y + "-" + ep + "-1")));
			bus.send("dStartDate", sd);
			bus.send("dEndDate", ed);
		} else {
			String sdate = bus.getString("dStartDate");
			String edate = bus.getString("dEndDate");
			// Date mode works the other way. The year is the text before the first hyphen, and
			// each period is the second hyphen field kept as text, so a month written 02 stays 02.
			// A date without a hyphen makes substring throw.
			String y = sdate.substring(0, sdate.indexOf("-"));
			String sp = sdate.split("-")[1];
			String ep = edate.split("-")[1];
			bus.send("iRptYear", y);
			bus.send("iStartPeriod", sp);
			bus.send("iEndPeriod", ep);
		}
	}

	@SuppressWarnings("unchecked")
	private void setLabels(DataMsgBus bus) {
		bus.send("cLabels",
				ReportUtil.getSheetAndLabel((Map<String, String>) bus
						.getValue("labels")));
	}

	private void setDateAndUser(DataMsgBus bus) {
		String guid = bus.getString("cGUID");
		bus.send("dMendDate", Calendar.getInstance().getTime());
		String user = SecurityService.getId();
		// A blank cGUID marks a new report, which gets a fresh key and a creator. An existing
		// report gets only a mender.
		if (StringUtils.isBlank(guid)) {
			bus.send("cGUID", SimpleKey.getInstance().genKey());
			bus.send("cCreator", user);
		} else {
			bus.send("cMender", user);
		}
		bus.send("cUserName", user);
	}

	@SuppressWarnings("unchecked")
	private void setCellsAndFormulas(DataMsgBus bus) {
		String reportId = bus.getString("cGUID");
		// 报表对象
		Report report = Report.buildFromSheet(
				(Map<String, String>) bus.getValue("cells"),
				(Map<String, String>) bus.getValue("labels"),
				(Map<String, String>) bus.getValue("params"));
		// 数据缓存
		StringBuffer cdata = new StringBuffer("");
		Map<String, Cell> cs = report.getCells();
		Cell cell = null;
		// Each cell adds &id=data in map order, and the leading & is dropped. So A1 holding 5 and
		// B2 holding 7 give A1=5&B2=7. With no cells, cReportData is not sent.
		for (Object key : cs.keySet()) {
			cell = cs.get(key);
			cdata.append("&").append(cell.getId()).append("=")
					.append(cell.getData());
		}
		if (cdata.length() > 0) {
			bus.send("cReportData", cdata.toString().substring(1));
		}
		// 编译
		report.compile();
		// 整理公式信息
		List<Map<String, String>> formulalist = new ArrayList<Map<String, String>>();
		Map<String, Object> map = null;
		Map<String, FormulaUnit> formulaUnits = report.getProgrameformula();
		for (Iterator<String> iterator = formulaUnits.keySet().iterator(); iterator
				.hasNext();) {
			// Each formula row gets a fresh key. iType marks program formulas as 1 and SQL ones as
			// 0, and cType holds the unit's id.
			map = new HashMap<String, Object>();
			String key = iterator.next();
			map.put("cGUID", SimpleKey.getInstance().genKey());
			map.put("cFormulaId", key);
			map.put("cReportId", reportId);
			map.put("cText", formulaUnits.get(key).getText());
			map.put("iType", "1"); // 1为程序公式，0为sql
			map.put("cType", formulaUnits.get(key).getId());
			formulalist.add((Map) map);
		}
		formulaUnits = report.getSqlformula();
		for (Iterator<String> iterator = formulaUnits.keySet().iterator(); iterator
				.hasNext();) {
			map = new HashMap<String, Object>();
			String key = iterator.next();
			map.put("cGUID", SimpleKey.getInstance().genKey());
			map.put("cFormulaId", key);
			map.put("cReportId", reportId);
			map.put("cText", formulaUnits.get(key).getText());
			map.put("iType", "0");
			map.put("cType", formulaUnits.get(key).getId());
			formulalist.add((Map) map);
		}
		bus.send("formulas", formulalist);
		// 组装插入re_cell表的数据
		List<Map<String, String>> celllist = new ArrayList<Map<String, String>>();
		cs = report.getCells();
		for (Iterator<String> iterator = cs.keySet().iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			cell = cs.get(key);
			map = new HashMap<String, Object>();
			map.put("cGUID", SimpleKey.getInstance().genKey());
			map.put("cReportId", reportId);
			map.put("cCellId", key);
			map.put("cFormula", cell.getOFormula());
			map.put("cBFormula", cell.getBFormula());
			map.put("cBFormula", cell.getBFormula());
			map.put("cBdcells", StringUtils.join(cell.getBdCells().iterator(),
					";"));
			map.put("cDcells",
					StringUtils.join(cell.getDCells().iterator(), ";"));
			celllist.add((Map) map);
		}
		// This replaces the raw cells map read at the top with a list of row maps, so the method
		// cannot run twice on one bus.
		bus.send("cells", celllist);
	}
}
