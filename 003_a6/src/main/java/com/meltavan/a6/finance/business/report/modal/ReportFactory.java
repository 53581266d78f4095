/*
 * Turns requests into reports and their calculated values. Database-defined reports are loaded
 * with the configured SQL texts, built through Report.build and cached by id, either all at once
 * by init or lazily by getReport. Sheet requests carry labels, params and cells on a DataMsgBus;
 * each builds a fresh, uncached report with Report.buildFromSheet, compiles it and calls one of
 * Report's calculate variants. cellEvaluate and cellCalculate instead rebuild the sheet around a
 * single replacement cell. dbsvr names the DbSvr service used for every query.
 */
package com.meltavan.a6.finance.business.report.modal;

import com.meltavan.a6.finance.business.report.service.CellForge;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ReportFactory {
	private static final Logger log = Logger.getLogger(ReportFactory.class);

	/**
	 * Passed as-is to DbSvr.getDbService; null until setDbsvr is called.
	 */
	private String dbsvr = null;

	/**
	 * Cache of reports by id; getReport and init fill it, while the sheet-based methods never
	 * touch it.
	 */
	private Map<String, Report> reports = new HashMap<String, Report>();
	private String reportSql;
	private String cellSql;
	private String formulaSql;
	private String paramSql;

	public Map<String, Report> getReports() {
		return reports;
	}

	public void setReports(Map<String, Report> reports) {
		this.reports = reports;
	}

	/**
	 * Returns whatever report.calculate() returns, which is null.
	 */
	public ArrayList<Map<String, String>> calculateReport(Report report,
			DataMsgBus bus) {
		return report.calculate();
	}

	/**
	 * Builds and caches a report on a miss; a null from formReport is not cached, so the next call
	 * tries the database again.
	 */
	public Report getReport(String reportId) {
		Report report = reports.get(reportId);
		if (report == null) {
			report = formReport(reportId);
			if (report == null) {
				return null;
			}
			reports.put(reportId, report);
			return report;
		}
		return reports.get(reportId);
	}

	/**
	 * Always returns an empty string; the calculation's effect stays on the cached report's cells.
	 */
	public String initCalculate(DataMsgBus bus) {

		String reportId = bus.getString("reportId");
		if (reportId != null) {
			if (reports.get(reportId) == null) {
			}
		}

		Report report = getReport(reportId);
		if (report != null) {
			calculateReport(report, bus);
		}
		return "";
	}

	/**
	 * Recomputes one cell of an edited sheet and returns its formatted text. The formula is
	 * upper-cased, and a missing formula becomes an empty one. params must be non-null, since
	 * cellProperty is read from it; the cell's properties come from params.cellProperty[cellId]
	 * when both maps exist.
	 */
	public String cellEvaluate(DataMsgBus bus) {
		Map labels = (Map) bus.getValue("labels");
		Map params = (Map) bus.getValue("params");
		Map cells = (Map) bus.getValue("cells");
		String cellId = bus.getString("cellid");
		String oFormula = null;
		if (bus.getValue("formula") == null) {
			oFormula = "";
		} else {
			oFormula = bus.getString("formula").toUpperCase();
		}
		String bFormula = oFormula;
		Report report = Report.buildFromSheet(cells, labels, params);
		Map totalCellProperty = null;
		Map cellProperty = null;
		Object o = params.get("cellProperty");
		if (o != null) {
			totalCellProperty = (Map) o;
		}
		if (totalCellProperty != null) {
			o = totalCellProperty.get(cellId);
			if (o != null) {
				cellProperty = (Map) o;
			}
		}
		// The new cell replaces any sheet cell with this id but keeps that cell's bdcells.
		Cell cell = new Cell(cellId, oFormula, bFormula, report, cellProperty);
		Cell oldCell = report.getCell(cellId);
		if (oldCell != null) {
			cell.setBdcells(oldCell.getBdcells());
		}
		report.addCell(cell);
		// Only this cell is compiled, then the SQL formulas are computed, so their results are
		// already in the report's result map when the cell is evaluated and formatted.
		cell.compile(report);
		report.evalueSqlFormula(bus);
		cell.evaluate(report);
		cell.format(report);
		return cell.getFormatData();
	}

	/**
	 * The cells' rows (id, data, note); a model of "1" gives their formula texts instead.
	 */
	public ArrayList<Map<String, String>> reportCalculate(DataMsgBus bus) {

		Map labels = (Map) bus.getValue("labels");
		Map params = (Map) bus.getValue("params");
		Map cells = (Map) bus.getValue("cells");
		Report report = Report.buildFromSheet(cells, labels, params);
		report.compile();
		return report.calculateIntax(bus.getString("model"), report);
	}

	/**
	 * Same as reportCalculate except each cell gets compile flag "1" before compile runs; the
	 * building loop repeats Report.buildFromSheet inline so that the flag can be set.
	 */
	public ArrayList<Map<String, String>> intaxreportCalculate(DataMsgBus bus) {

		Map labels = (Map) bus.getValue("labels");
		Map params = (Map) bus.getValue("params");
		Map cells = (Map) bus.getValue("cells");
		String model = bus.getString("model");

		Report report = new Report("");
		ReportParams rp = ReportParams.build(params);
		report.setParams(rp);
		Iterator keyItr = cells.keySet().iterator();
		while (keyItr.hasNext()) {
			String cellId = (String) keyItr.next();
			String text = (String) cells.get(cellId);
			if (StringUtils.isNotBlank(text)) {// 过滤数据
				Cell cell = Cell.build(cellId, text, report, labels);
				cell.setCompileFlag("1");
				report.addCell(cell);
			}
		}
		if (labels != null) {
			report.setLabelToSheet(labels);
			report.setSheetToLabel(ReportUtil.sheetToLabel(labels));
		}

		report.compile();
		return report.calculateIntax(model, report);
	}
	/**
	 * Returns raw, unformatted cell data by id.
	 */
	public Map<String,Object> reportCalcOrientData(DataMsgBus bus){
		Map labels=(Map)bus.getValue("labels");
		Map params = (Map)bus.getValue("params");
		Map cells = (Map)bus.getValue("cells");
		Report report = Report.buildFromSheet(cells, labels, params);
		report.compile();
		return report.calcOrientData();
	}

	/**
	 * Returns the two-map split from Report.calculateData2.
	 */
	public List<Map<String, Object>> reportCalculateData2(DataMsgBus bus) {

		Map labels = (Map) bus.getValue("labels");
		Map params = (Map) bus.getValue("params");
		Map cells = (Map) bus.getValue("cells");
		Report report = Report.buildFromSheet(cells, labels, params);
		report.compile();
		return report.calculateData2();
	}

	public Map<String, Object> reportCalculateData(DataMsgBus bus) {

		Map labels = (Map) bus.getValue("labels");
		Map params = (Map) bus.getValue("params");
		Map cells = (Map) bus.getValue("cells");
		Report report = Report.buildFromSheet(cells, labels, params);
		report.compile();
		return report.calculateData();
	}

	/**
	 * Like cellEvaluate, but the replacement cell is built without cell properties and only its
	 * children are compiled. CellForge.calculateChilds then works from the model, the new cell,
	 * the sheet's previous cell (null if the id was not in the sheet) and the report. Returns
	 * null.
	 */
	public ArrayList<Map<String, String>> cellCalculate(DataMsgBus bus) {
		Map labels = (Map) bus.getValue("labels");
		Map params = (Map) bus.getValue("params");
		Map cells = (Map) bus.getValue("cells");

		String model=bus.getString("model");
		String cellId = bus.getString("cellid");
		String oFormula = null;
		if (bus.getValue("formula") == null) {
			oFormula = "";
		} else {
			oFormula = bus.getString("formula").toUpperCase();
		}
		String bFormula = oFormula;
		Report report = Report.buildFromSheet(cells, labels, params);
		Cell cell = new Cell(cellId, oFormula, bFormula, report);
		Cell oldCell = report.getCell(cellId);
		if (oldCell != null) {
			cell.setBdcells(oldCell.getBdcells());
		}
		report.addCell(cell);
		cell.compileChilds(report);
		report.evalueSqlFormula(bus);

		CellForge.calculateChilds(model, cell, oldCell, report);

		return null;
	}



	/**
	 * Loads cell, formula and param rows with the configured SQL, with no bind values, and builds
	 * the report with an empty label text; any exception is logged and turned into a null result.
	 */
	public Report formReport(String reportId) {
		try {
			List<Map> cellList = getDbService().getListResult(cellSql,
					new Object[] {});
			List<Map> formulaList = getDbService().getListResult(formulaSql,
					new Object[] {});
			Map paramMap=getDbService().getOneRecorder(paramSql,null);
			String labelAndSheet="";
			return Report.build(reportId, cellList, formulaList,
					labelAndSheet,paramMap);
		} catch (Exception e) {
			log.error("从数据库中构建报表" + reportId + "错误");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Loads every report listed by reportSql, keyed by each row's reportId; a report that fails to
	 * build is stored as null, which getReport treats as a miss and rebuilds.
	 */
	public void init() {
		List<Map> list = getDbService().getListResult(reportSql, new Object[] {});
		String reportId = "";
		for (Map map : list) {
			reportId = (String) map.get("reportId");
			try {
				reports.put(reportId, formReport(reportId));
			} catch (Exception e) {
				log.error(reportId + " report loading error");
				e.printStackTrace();

			}
		}

	}

	public DbSvr getDbService() {
		return DbSvr.getDbService(dbsvr);
	}

	public String getDbsvr() {
		return dbsvr;
	}

	public void setDbsvr(String dbsvr) {
		this.dbsvr = dbsvr;
	}

	public String getCellSql() {
		return cellSql;
	}

	public void setCellSql(String cellSql) {
		this.cellSql = cellSql;
	}

	public String getFormulaSql() {
		return formulaSql;
	}

	public void setFormulaSql(String formulaSql) {
		this.formulaSql = formulaSql;
	}

	public String getReportSql() {
		return reportSql;
	}

	public void setReportSql(String reportSql) {
		this.reportSql = reportSql;
	}

	public String getParamSql() {
		return paramSql;
	}

	public void setParamSql(String paramSql) {
		this.paramSql = paramSql;
	}
	/**
	 * Builds a report from a saved map: its "sheetToLabel" entry becomes labelToSheet and is
	 * reversed for sheetToLabel, and the cells, given as a map per id, become Cell objects using
	 * the params' label status. A missing id becomes an empty string through ObjectUtils.toString.
	 */
	public Report buildReport(Map map){
		Map labels=(Map)map.get("sheetToLabel");
		Map params=(Map)map.get("params");
		ReportParams rp = ReportParams.build(params);
		Map<String,Map<String,String>> cells=(Map)map.get("cells");
		Map<String,Cell>cellsObj=Cell.getCollection(cells, rp.labelStatus);
		Report report=new Report("");
		String id=ObjectUtils.toString(map.get("id"));
		report.setId(id);
		report.setCells(cellsObj);
		report.setParams(rp);
		if (labels != null) {
			report.setLabelToSheet(labels);
			report.setSheetToLabel(ReportUtil.sheetToLabel(labels));
		}
		return report;
	}
	/**
	 * A one-cell report (cell _0_0_1_) holding the formula, as FormulaService.getResult builds it.
	 */
	public Report buildReport(String formula,ReportParams params){
		Map cell = new HashMap();
		cell.put("id", "_0_0_1_");
		cell.put("oformula", formula);
		Map cells = new HashMap();
		cells.put("_0_0_1_", cell);
		Report report = new Report("");
		// params must not be null, because its label status is read when the cell collection is
		// built.
		report.setCells(Cell.getCollection(cells, params.getLabelStatus()));
		report.setParams(params);
		return report;
	}
}
