/*
 * Evaluates a single formula by wrapping it in a one-cell report. The two getResult methods
 * re-register all formulas through FormulaRegistor. They strip one leading "=" from the formula
 * and build a report whose only cell, _0_0_1_, holds it as oformula. They then compile and
 * calculate that report and return the cell's formatted data. evaluateFormula skips registration
 * and relies on formulas already being registered.
 */
package com.meltavan.a6.finance.business.formula.service;

import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportFactory;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormulaService {

	public Object getResult( DataMsgBus bus) {
		// 注册函数

		FormulaRegistor.regAllFormula();

		// The bus must carry a params map. A blank formula returns "" before any report is built.
		Map params = (Map) bus.getValue("params");
		String formula = (String) params.get("formula");

		if (StringUtils.isBlank(formula)) {
			return "";
		}

		// Only one leading "=" is removed: "=A+B" becomes "A+B", and "==A" becomes "=A".
		if (formula.indexOf("=") == 0) {
			formula = formula.substring(1, formula.length());
		}

		Map cells = new HashMap();
		Map cell =  new HashMap();
		cell.put("id", "_0_0_1_");
		cell.put("oformula", formula);
		cells.put("_0_0_1_",cell);
		
		Map map = new HashMap();

		map.put("params", params);
		map.put("cells",cells);
		
		ReportFactory reportFac = new ReportFactory();
		Report report = reportFac.buildReport(map);
		report.compile();
		report.calculate();
		return report.getCell("_0_0_1_").getFormatData();
	}
	
	/**
	 * Same flow as the bus variant, taking the params map directly and also giving the report the
	 * id "1".
	 */
	public Object getResult( Map params) {
	
		FormulaRegistor.regAllFormula();

		String formula = (String) params.get("formula");

		if (StringUtils.isBlank(formula)) {
			return "";
		}

		if (formula.indexOf("=") == 0) {
			formula = formula.substring(1, formula.length());
		}

		Map cells = new HashMap();
		Map cell =  new HashMap();
		cell.put("id", "_0_0_1_");
		cell.put("oformula", formula);
		cells.put("_0_0_1_",cell);
		
		Map map = new HashMap();
		
		
		
		map.put("params", params);
		map.put("cells",cells);
		map.put("id", "1");
		
		ReportFactory reportFac = new ReportFactory();
		Report report = reportFac.buildReport(map);
		report.compile();
		report.calculate();
		return report.getCell("_0_0_1_").getFormatData();
	}
	
	public Object evaluateFormula(String formula, ReportParams params) {
		
	
		ReportFactory reportFac = new ReportFactory();
		// buildReport receives the raw formula, so no "=" is stripped here. The result is read
		// from cell _0_0_1_, the same cell id the getResult methods use.
		Report report = reportFac.buildReport(formula, params);
		report.compile();
		report.calculate();
		return report.getCell("_0_0_1_").getFormatData();
	}
	
	
	
}
