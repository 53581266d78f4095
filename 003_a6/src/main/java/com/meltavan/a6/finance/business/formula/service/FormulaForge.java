/*
 * Compiles report cell formulas and evaluates the compiled units. compileCell rewrites a cell's
 * bformula in stages: SQL and atomic formula calls are swapped for generated ids stored in the
 * report's formula maps. Transfer formulas are then expanded, and the cell references that remain
 * become dependencies. calculateFormula later evaluates such a map of units against report
 * parameters. The formulas list, filled by FormulaRegistor, and reportvar must both be set before
 * compileCell runs.
 */
package com.meltavan.a6.finance.business.formula.service;

import com.meltavan.a6.finance.business.formula.cal.PTCalculator;
import com.meltavan.a6.finance.business.formula.modal.BasicFormula;
import com.meltavan.a6.finance.business.formula.modal.FormulaUnit;
import com.meltavan.a6.finance.business.formula.modal.IAtomicFormula;
import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.formula.modal.ITransferFormula;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.CellForge;
import com.meltavan.a6.finance.business.util.PatternFactory;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 计算服务和编译服务，对外的接口
 */
public class FormulaForge {

	private static final Logger log = Logger.getLogger(FormulaForge.class);

	/**
	 * Registered formulas in registration order. compileCell walks them in this order, so an
	 * earlier formula rewrites matching text before any later one sees it.
	 */
	private ArrayList<BasicFormula> formulas;

	/**
	 * Report variables checked first in compileCell. Any variable whose id occurs in the cell's
	 * upper-cased oformula ends compilation with the variable's value as the cell data.
	 */
	private ArrayList<IReportVar> reportvar;

	private PTCalculator calculator = new PTCalculator();

	/**
	 * When false, cells whose compile flag is "0" are skipped by compileCell.
	 */
	private boolean confirm = false;

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	/**
	 * 该方法将公式中的/替换为*1.0/后计算，结果保留9位小数
	 * 
	 * @param formula
	 *            公式内容
	 * @return 计算结果
	 */
	public Object evaluateFormula(String formula) {
		try {
			formula = formula.replaceAll("/", "*1.0/");
			// The Number result is converted through its string form and rounded to 9 places with
			// HALF_UP, so 0.6666666666666666 becomes 0.666666667. Any failure, including a
			// non-Number result, yields the error message string instead, so callers get either a
			// BigDecimal or a String.
			return (new BigDecimal(((Number) calculator.calc(formula)).toString()))
					.setScale(9, RoundingMode.HALF_UP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "表达式有误,请检查";
	}

	public ArrayList<BasicFormula> getFormulas() {
		return formulas;
	}

	public void setFormulas(ArrayList<BasicFormula> formulas) {
		this.formulas = formulas;
	}

	/**
	 * 计算公式表，得到一个map集合，key为公式的id，value为计算结果
	 * 
	 * @param sqlformulaMap
	 *            公式表
	 * @param params
	 *            计算参数
	 * @return 计算结果
	 */
	public Map<String, Object> calculateFormula(

	Map<String, FormulaUnit> sqlformulaMap, ReportParams params) {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		for (String item : sqlformulaMap.keySet()) {
			try {
				// A failing unit stores its exception message as its value, so one bad formula
				// does not stop the others from being evaluated.
				dataMap.put(item, sqlformulaMap.get(item).evaluate(params));
			} catch (Exception e) {
				log.debug("公式" + item + "计算异常！：" + e.getMessage());
				dataMap.put(item, e.getMessage());
			}
		}
		return dataMap;
	}

	/*
	 * 根据原公式生成新公式和引用关系
	 */
	public String compileCell(Cell cell, Report report) throws Exception {
		if (!this.confirm && "0".equals(cell.getCompileFlag())) {
			return "";
		}
		// Old data is cleared before compiling, so a cell that ends up with no variable match
		// carries no stale value.
		cell.setData(null);

		String oformula = cell.getOformula();

		if (StringUtil.isNotBlank(oformula)) {
			for (IReportVar var : this.reportvar) {

				// Matching is done on the upper-cased text, so variable ids are compared in upper
				// case.
				String text = oformula.toUpperCase();
				if (text.indexOf(var.getId()) > -1) {
					String varValue = var.getValue(text, report.getParams());
					cell.setData(varValue);
					return "";
				}

			}

		}
		Map<String, FormulaUnit> sqlformula = report.getSqlformula();

		Map<String, FormulaUnit> programeformula = report
				.getProgrameformula();

		// Compilation works on bformula, not oformula, and writes the rewritten text back into it
		// at the end.
		String text = cell.getBformula();
		log.debug("单元格 " + cell.getId() + " before compiler:  " + text);
		StringBuffer sb = new StringBuffer("");

		// 优先处理sql公式和原子公式，在编译后的公式中插入了自定义的临时公式id
		for (BasicFormula formula : this.formulas) {
			if (SqlFormula.class.isInstance(formula)) {
				Pattern p = formula.getRealPattern();

				Matcher m = p.matcher(text);
				String name = "";
				sb = new StringBuffer();
				while (m.find()) {
					// The generated id is the prefix plus the current map size. If the report
					// already holds 3 SQL units, the next match becomes prefix + "3", and the map
					// then grows to 4, so ids in one report do not collide.
					name = formula.getPatternPrefix() + sqlformula.size();
					sqlformula.put(name,
							FormulaUnit.build(formula.getId(),
							text.substring(m.start(), m.end())));
					m.appendReplacement(sb, name);
				}
				m.appendTail(sb);
				text = sb.toString();
			} else if (IAtomicFormula.class.isInstance(formula)) {
				Pattern p = formula.getRealPattern();
				Matcher m = p.matcher(text);
				String name = "";
				sb = new StringBuffer();
				while (m.find()) {
					name = formula.getPatternPrefix() + programeformula.size();
					cell.addDFormulaId(name); // 用于查看公式引用的是那些附属公式
					programeformula.put(name,
							FormulaUnit.build(formula.getId(),
							text.substring(m.start(), m.end())));
					m.appendReplacement(sb, name);
				}
				m.appendTail(sb);
				text = sb.toString();
			}

		}

		log.debug("单元格 " + cell.getId() + " after sqlformula and atomicformula :  "
				+ text);

		// 从后往前替换公式里面的转换公式
		for (BasicFormula formula : this.formulas) {

			if (ITransferFormula.class.isInstance(formula)) {
				int lastpos = text.lastIndexOf(formula.getPattern() + "(");
				while (lastpos != -1) {
					int start = lastpos + formula.getPattern().length() + 1;
					// start points just past the opening parenthesis, and matchParentheses finds
					// its partner. The substring from the pattern name through that closing
					// parenthesis is the whole call. StringUtils.replace swaps every identical
					// occurrence of it, and an unmatched parenthesis aborts with re.formulaerror.
					int end = ReportUtil.matchParentheses(text, start);

					if (end != -1) {
						String name = text.substring(start
								- formula.getPattern().length() - 1, end + 1);

						text = StringUtils
								.replace(text, name, ((ITransferFormula) formula)
										.transfer(name, cell, report));

					} else {
						throw new Exception("re.formulaerror");
					}
					lastpos = text.lastIndexOf(formula.getPattern() + "(");

				}
			}
		}

		text = CellForge.analyzeOCell(cell.getId(), report.getLabelToSheet(),
				text);

		// 根据公式所含有的单元格信息，建立引用关系
		Pattern p = PatternFactory.cellid;

		// Every cell id left in the compiled text is registered as a dependency of this cell.
		Matcher m = p.matcher(text);
		while (m.find()) {
			CellForge.addBDependentCell(m.group(), cell, report);
		}

		cell.setBformula(text);
		log.debug("单元格 " + cell.getId() + " after compiler:  " + text);
		// The check runs after the new formula and its dependencies are in place. The method
		// always returns "", so its result reaches callers only through the cell's state.
		cell.checkDependance(cell.getId(), report);

		return "";
	}

	public ArrayList<IReportVar> getReportvar() {
		return reportvar;
	}

	public void setReportvar(ArrayList<IReportVar> reportvar) {
		this.reportvar = reportvar;
	}

}
