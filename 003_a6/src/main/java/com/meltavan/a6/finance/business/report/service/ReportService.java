/*
 * Builds a Report for the report designer from one report record plus formula constraints, and
 * runs caller-supplied SQL to save, update or delete reports. loadReport gets the record through
 * getReportParams, which finds it either by trade code plus report type or by an explicit cGUID.
 * On the loadreport action it also fills default period and currency values. It then attaches the
 * formula name lists from getFormulaConstraint. importTradeCodeReport deletes the report and cell
 * rows copied from one trade code's templates and inserts those of another. Any failure in the
 * three write methods is rethrown as a CodeException with the same message key.
 */
package com.meltavan.a6.finance.business.report.service;

import com.meltavan.a6.finance.business.report.modal.Constraints;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ReportService {

	public Report loadReport(DbSvr db, DataMsgBus bus, SqlInfo reportsql) {
		Report report = new Report("");
		ReportParams rp = getReportParams(db, bus, reportsql);
		Constraints c = getFormulaConstraint(db);
		report.setConstraints(c);
		report.setParams(rp);
		report.setId(rp.getCguid());
		return report;

	}

	
	 /**
     * 刪除报表数据
     */
	public void deleteReport(DbSvr db, Map map, SqlInfo reportsql){
		// The SqlInfo fills its placeholders from the map. Any exception, including a database
		// error, is replaced by the CodeException, so callers see only the message key.
		try {
			db.execute(reportsql.getEso(map));
		} catch (Exception e) {
			throw new CodeException("finance_re_report.save", new String[0]);
		}
	}
	public void updateReport(DbSvr db, Map map, SqlInfo reportsql) {
		try {
			db.execute(reportsql.getEso(map));
		} catch (Exception e) {
			throw new CodeException("finance_re_report.save", new String[0]);
		}
	}

	public void saveReport(DbSvr db, Map map, SqlInfo reportsql) {
		try {
			db.execute(reportsql.getEso(map));
		} catch (Exception e) {
			throw new CodeException("finance_re_report.save", new String[0]);
		}
	}

	/**
	 * Splits every formula from ReportUtil.getFormulas into two semicolon-terminated name lists:
	 * category 18 goes to the program list and all others go to the SQL list. For example, names A
	 * (18) and B (5) give program "A;" and SQL "B;". A null cfcateguid or cenname throws
	 * NullPointerException from toString.
	 */
	private Constraints getFormulaConstraint(DbSvr db) {
		List<Map> formulaList = ReportUtil.getFormulas(db);
		StringBuffer sqlFormula = new StringBuffer();
		StringBuffer programFormula = new StringBuffer();
		for (Map formulaInfo : formulaList) {
			if ("18".equals(formulaInfo.get("cfcateguid").toString())) {
				programFormula.append(formulaInfo.get("cenname").toString() + ";");
			} else {
				sqlFormula.append(formulaInfo.get("cenname").toString() + ";");
			}
		}

		Constraints c = new Constraints();
		c.setPrgramFormulaCheck(programFormula.toString());
		c.setSqlFormulaCheck(sqlFormula.toString());
		return c;
	}

	@SuppressWarnings("unchecked")
	private ReportParams getReportParams(DbSvr db, DataMsgBus bus, SqlInfo reportsql) {
		Map<String, Object> map = new HashMap<String, Object>();
		// A non-blank itype selects the report by trade code and type; otherwise a cGUID, if
		// present, selects it directly.
		String iType = bus.getString("itype");
		// 按交易代码和报表类型取报表
		if (!StringUtils.isBlank(iType)) {
			// The trade code comes from corporation info, and without one no report can be
			// located.
			String tradecode = db.getStringResult(db.getSQLInfo("corporationinfo.tradeCode").getRawSql(), new Object[0]);
			if (tradecode == null) {
				throw new CodeException("re.import2", new String[0]);
			}
			// The key is tradecode + ".0" + itype, so trade code 01 and type 3 give 01.03. It is
			// written to the bus so the following reportsql.getEso(bus) can read it.
			bus.send("cGUID", tradecode + ".0" + iType);
			Eso eso = reportsql.getEso(bus);
			List<Map> list = db.executeQuery(eso);
			// Exactly one matching row is required; no rows and several rows raise different
			// message keys.
			if (list == null || list.size() == 0) {
				throw new CodeException("finance_re_report.checkReport", new String[0]);
			} else if (list.size() > 1) {
				throw new CodeException("finance_re_report.checkReport2", new String[0]);
			} else {
				map = list.get(0);
			}
			if (map == null) {
				throw new CodeException("re.tradereport", new String[0]);
			}
		} else {
			String cGUID = bus.getString("cGUID");
			// With no cGUID the map stays empty and crptbuf is set to an empty string on the bus.
			if (StringUtils.isBlank(cGUID)) {
				bus.send("crptbuf", "");
			} else {
				// 正常
				Eso eso = reportsql.getEso(bus);
				List<Map> list = db.executeQuery(eso);
				if (list == null || list.size() == 0) {
					throw new CodeException("finance_re_report.checkReport3", new String[0]);
				} else {
					map = list.get(0);
				}
				// The report name is escaped for markup, with < and > turned into entities and
				// single quotes replaced. A record without creportname throws here.
				String cReportName = map.get("creportname").toString();
				cReportName = cReportName.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&acute");
				map.put("creportname", cReportName);
			}
		}
		// Defaults are added only for the loadreport action; other actions get the stored values
		// alone.
		if (bus.getCurrentAction().equals("loadreport")) {
			initParam(map, db);
		}
		return ReportParams.build(map);
	}

	/**
	 * Defaults the range to the single accounting period that contains the login date, or today's
	 * date if there is no login date. The year is the first four characters of that date string,
	 * and the start and end dates are the first and last days of that period. bchecked is set to
	 * 0.
	 */
	private void initParam(Map<String, Object> paramsMap, DbSvr db) {
		String today = SessionHelper.getLoginDate();
		if (StringUtils.isBlank(today)) {
			today = DateUtil.date2Str(DateUtil.today());
		}
		String iRptYear = today.substring(0, 4);
		String istartperiod = ReportUtil.getPeriodFromDate(today, db);
		String iendperiod = istartperiod;
		String endDate = ReportUtil.getPeriodLastDay(iRptYear, istartperiod, db);
		String startDate = ReportUtil.getPeriodFirstDay(iRptYear, istartperiod, db);
		String cCurrencyID = db.getStringResult(db.getSQLInfo("corporationinfo.nativeCurrency").getSql(), null);
		// A missing native currency is stored as an empty string rather than null.
		paramsMap.put("ccurrencyid", cCurrencyID == null ? "" : cCurrencyID);
		paramsMap.put("irptyear", iRptYear);
		paramsMap.put("iendperiod", iendperiod);
		paramsMap.put("istartperiod", istartperiod);
		paramsMap.put("denddate", endDate);
		paramsMap.put("dstartdate", startDate);
		paramsMap.put("bchecked", "0");
	}
	/**
	 * Order matters: rows derived from the old trade code's templates are deleted before the new
	 * code's rows are inserted, first for reports, then for cells. {oldCTradeCode} and
	 * {cTradeCode} are filled from the bus. Inserted reports get the current time and bchecked 0,
	 * and only templates whose cNote contains the abbreviation from versionInfo are copied. Cells
	 * are copied for every template of the trade code, each with formulaFlag 1.
	 */
	public void importTradeCodeReport(DbSvr db, DataMsgBus bus) {
		String dReportsql = "delete from re_report where cguid in (select cguid from re_reporttemplate where cfatherid in ({oldCTradeCode}))";
		SqlInfo sqlInfo =new SqlInfo(dReportsql);
		db.execute(sqlInfo.getEso(bus));
		
		String inReportsql = "insert into re_report (cGUID,cReportName,cRptBuf,cCreator,dMendDate,bUseState,itype,ctradecode,clabels,bchecked)  "
			+"select cGUID,cReportName,cRptBuf,cCreator,getdate() as dMendDate,bUseState,itype,cfatherid,clabels,'0' from re_reporttemplate where cfatherid in ({cTradeCode})" +
				"and cNote like ('%'+(select cAbbreviate from acc_sys.dbo.versionInfo)+'%')";
		sqlInfo = new SqlInfo(inReportsql);
		db.execute(sqlInfo.getEso(bus));
		
		String dCellsql = "delete from re_cell where creportid in (select cguid from re_reporttemplate t where t.cfatherid in ({oldCTradeCode}))";
		sqlInfo =new SqlInfo(dCellsql);
		db.execute(sqlInfo.getEso(bus));
		
		String inCellsql = "insert into re_cell (cguid,cReportId,cCellId,oformula,row,col,sheet,formulaFlag) "+
			"select cguid,cReportId,cCellId,oformula,row,col,sheet,'1' from re_celltemplate where creportid in (select cguid from re_reporttemplate t where t.cfatherid in ({cTradeCode}))";
		sqlInfo = new SqlInfo(inCellsql);
		db.execute(sqlInfo.getEso(bus));

	}
}
