/*
 * Evaluates a reference to a cell of a previously saved report. The report name and cell address
 * come from the quoted arguments, and the history record is looked up by that name and the
 * report's dates and year. The record's labels resolve the address, and transfer-style functions
 * known to the shared FormulaForge are rewritten. Each cell id is then replaced by its stored
 * value before FormulaForge evaluates the expression; lookup failures raise CodeException with
 * distinct message keys.
 */
package com.meltavan.a6.finance.business.formula.modal.math;

import com.meltavan.a6.finance.business.formula.modal.BasicFormula;
import com.meltavan.a6.finance.business.formula.modal.IAtomicFormula;
import com.meltavan.a6.finance.business.formula.modal.ITransferFormula;
import com.meltavan.a6.finance.business.formula.modal.ProgrameFormula;
import com.meltavan.a6.finance.business.formula.service.FormulaForge;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.CellForge;
import com.meltavan.a6.finance.business.util.PatternFactory;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.CsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class RefFormula extends ProgrameFormula implements IAtomicFormula {

	@Override
	public Object evaluate(String formula) {
		return "0";
	}

	@Override
	public Object evaluate(String formula, Cell cell, Report report) throws Exception {
		ReportParams params = report.getParams();
		formula = formula.replaceAll("\\s", "");
		// Splitting on double quotes puts the first quoted argument at index 1 and the second at
		// index 3, e.g. REF("Balance","A1") yields Balance and A1; fewer than four parts means a
		// quoted argument is missing.
		String[] array = formula.split("\"");
		if (array == null || array.length < 4) {
			throw new CodeException("re.refformula1", new String[0]);
		}
		String cReportName = array[1];
		String oFormula = array[3];

		// The address must be letters followed by digits, optionally preceded by a sheet name of
		// word or CJK characters and an exclamation mark, such as B12 or Sheet1!B12.
		if (!checkCellStyle(oFormula)) {
			throw new CodeException("re.cellStyle", new String[0]);
		}

		Map row = new HashMap();
		row.put("dEndDate", params.getDenddate());
		row.put("dStartDate", params.getDstartdate());
		row.put("iRptYear", params.getIrptyear());
		row.put("cReportName", cReportName);
		DbSvr dbSvr = DbSvr.getDbService(null);
		// These values fill the prireport.ref_history statement; if no record matches,
		// re.refformula is raised.
		Eso eso = dbSvr.getSqlAndParam("prireport.ref_history", row);
		Map<String, Object> map = dbSvr.getOneRecorder(eso.getSql(), eso
				.getParams());
		if (map == null || map.isEmpty()) {
			throw new CodeException("re.refformula", new String[0]);
		}
		Map labels = CsUtil.buildAttributeMap((String) map.get("cLabels"));
		// The record's cLabels attribute string becomes the label map, and the address is resolved
		// relative to the fixed id _0_0_0_ rather than to the calling cell.
		String bFormula = CellForge.analyzeOCell("_0_0_0_", labels, oFormula);
		FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
		ArrayList<BasicFormula> formulas = forge.getFormulas();

		for (BasicFormula basic : formulas) {
			if (ITransferFormula.class.isInstance(basic)) {
				// Each transfer-style formula is handled from the last occurrence of its pattern
				// plus '(' backwards: the matching close parenthesis is found, the whole call is
				// replaced by its transfer output, and the search restarts from the new last
				// occurrence, so nested calls are rewritten innermost-last first. An unmatched
				// parenthesis raises re.formulaerror.
				int start = bFormula.lastIndexOf(basic.getPattern() + "(");
				while (start != -1) {
					// Moves start past the name and opening parenthesis for matchParentheses; the
					// call text is then cut from that same length back.
					start = start + basic.getPattern().length() + 1;
					int end = ReportUtil.matchParentheses(bFormula, start);
					if (end != -1) {
						String name = bFormula.substring(start -
								basic.getPattern().length() - 1, end + 1);
						bFormula = StringUtils.replace(bFormula, name,
								((ITransferFormula) basic).transfer(name, null, report));
						start = bFormula.lastIndexOf(basic.getPattern() + "(");
					} else {
						throw new CodeException("re.formulaerror", new String[0]);
					}
				}

			}
		}
		// The whole history record serves as parameters for loading its stored cells, and those
		// cells are indexed below from cCellId to cData.
		Eso esoData = dbSvr.getSqlAndParam("prireport.get_historyCell", map);
		List<Map> historyCell = dbSvr.executeQuery(esoData);
		if (historyCell == null || historyCell.isEmpty()) {
			throw new CodeException("re.refformula", new String[0]);
		}
		Map hisMap = new HashMap();
		for(Map map1:historyCell) {
			hisMap.put(map1.get("cCellId"), map1.get("cData"));
		}
		Pattern p = PatternFactory.cellid;
		Matcher m = p.matcher(bFormula);
		StringBuffer sBuf = new StringBuffer();
		while (m.find()) {
			String cellid = m.group();
			// Cell ids missing from the history count as 0, and every value is wrapped in
			// parentheses so a negative value keeps its sign inside the expression.
			Object value = hisMap.get(cellid) ==null?"0":hisMap.get(cellid);
			m.appendReplacement(sBuf, "(" + value.toString() + ")");
		}
		return forge.evaluateFormula(sBuf.toString());
	}

	private boolean checkCellStyle(String formula) {
		// Anchored at both ends, so find succeeds only when the entire text is a single address.
		Pattern p = Pattern.compile("^[\\w\u4e00-\u9fa5]*!{0,1}[a-zA-Z]+[0-9]{1,}$");
		Matcher m = p.matcher(formula);
		if (m.find()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}

}
