package com.meltavan.u3.finance.re;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.forge.CellForge;
import com.meltavan.u3.finance.re.forge.FormulaForge;
import com.meltavan.u3.finance.re.util.PatternFactory;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A cell of a report: its formula as written (oFormula) and as compiled (bFormula, where the
 * query and program formulas stand as place holders and the cell references as cell ids), its
 * value (data, or the text of an error) and formatted value. dCells are the cells its formula
 * reads, bdCells the cells whose formulas read it.
 */
public class Cell {

	private static final Logger log = Logger.getLogger(Cell.class);

	/** A number as a cell holds it: optional sign, digits with thousands separators, exponent. */
	private static final Pattern NUMBER = Pattern.compile("-?[\\d,]*\\d+(\\.\\d*)?(E-?\\d+)?");

	private String id;

	private String oFormula;

	private String bFormula;

	private Object data;

	private String formatData;

	private Set<String> dCells;

	private Set<String> bdCells;

	private ArrayList<String> dFormulaIds;

	private Report report;

	/** The cell's properties from the sheet (numType 0 for a number); may be null. */
	private Map cprop;

	public Cell(String id, Report report) {
		this(id, "", "", report);
	}

	public Cell(String id, String oFormula, String bFormula, Report report) {
		this(id, oFormula, bFormula, report, null);
	}

	public Cell(String id, String oFormula, String bFormula, Report report, Map cprop) {
		this.id = id;
		this.oFormula = oFormula;
		this.bFormula = bFormula;
		this.report = report;
		this.cprop = cprop;
		dCells = new HashSet<String>();
		bdCells = new HashSet<String>();
		dFormulaIds = new ArrayList<String>();
	}

	/**
	 * A cell from the sheet's text for it, in which the formula, the value and the cells it reads
	 * and is read by stand between markers (~formula...~formula, ~data...~data, ~dcell...~dcell,
	 * ~bdcell...~bdcell). The compiled formula starts as the formula; compiling resolves the
	 * labels.
	 */
	public static Cell build(String id, String text, Report report, Map labels, Map cprop) {
		Cell cell = new Cell(id, "", "", report, cprop);
		CellForge.addBdcell(cell, text);
		CellForge.addDcell(cell, text);
		CellForge.addData(cell, text);
		CellForge.addOFormula(cell, text);
		cell.setBFormula(cell.getOFormula());
		return cell;
	}

	/** Compiles the formula (FormulaForge.compileCell); a failure leaves its message as the value. */
	public void compile() {
		try {
			FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
			forge.compileCell(this);
		} catch (Exception e) {
			if (data == null) {
				data = e.getMessage();
			}
			log.debug(id + "编译出错：" + e.getMessage());
		}
	}

	/**
	 * Compiles this cell and then every cell that reads it, and the cells that read those. A
	 * failed compile (its value is the error text) stops there.
	 */
	public void compileChilds() {
		compile();
		if (data instanceof String) {
			return;
		}
		for (String cellId : new ArrayList<String>(bdCells)) {
			if (id.equals(cellId)) {
				continue;
			}
			Cell bdCell = report.getCell(cellId);
			if (bdCell != null) {
				bdCell.compileChilds();
			}
		}
	}

	/** Evaluates this cell and every cell that reads it, down the chain, and adds them to result. */
	public void evaluateChilds(ReportResult result) {
		evaluate();
		result.addResult(id, this);
		for (String cellId : bdCells) {
			if (id.equals(cellId)) {
				continue;
			}
			Cell bdCell = report.getCell(cellId);
			if (bdCell != null) {
				bdCell.evaluateChilds(result);
			}
		}
	}

	/**
	 * Works out the value once: the cells read are put in as values, then the program formulas of
	 * the cell are evaluated and the results of the query and program formulas put in for their
	 * place holders, and the calculator works out the expression. A formula that fails leaves its
	 * message as the value.
	 */
	public void evaluate() {
		try {
			if (data != null) {
				return;
			}
			String text = bFormula;
			if (StringUtils.isBlank(text)) {
				data = new Integer(0);
				return;
			}
			text = evaluateDCells(text);
			evaluateDFormulas();
			text = replaceResults(text, PatternFactory.sqlformula);
			text = replaceResults(text, PatternFactory.programeformula);
			FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
			data = forge.evaluateFormula(text);
		} catch (CodeException e) {
			data = e.getMessage();
		} catch (NumberFormatException e) {
			data = new BigDecimal("0").setScale(9, RoundingMode.HALF_UP);
		} catch (Exception e) {
			if (data == null) {
				data = e.getMessage();
			}
			log.debug(id + "单元格数据异常！");
		}
	}

	/**
	 * Puts each cell read in as its value in parentheses (a missing cell as 0), evaluating a cell
	 * that has no value yet. A cell whose value is not a number makes this cell's value an error.
	 */
	private String evaluateDCells(String text) throws Exception {
		for (String name : dCells) {
			Cell cell = report.getCell(name);
			Object value = "0";
			if (cell != null) {
				if (cell.getData() == null) {
					cell.evaluate();
				}
				value = cell.getData();
				if (value == null || !(value instanceof Number || NUMBER.matcher(value.toString()).matches())) {
					data = "引用的单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), name) + "数据不正确";
					throw new Exception((String) data);
				}
			}
			text = StringUtils.replace(text, name, "(" + value.toString().replaceAll(",", "") + ")");
		}
		return text;
	}

	/** Evaluates the program formulas of the cell into the report's results. */
	private void evaluateDFormulas() throws Exception {
		for (String formulaId : dFormulaIds) {
			FormulaUnit unit = report.getProgrameformula().get(formulaId);
			Object value = unit.evaluate(this);
			if (value instanceof String) {
				data = value;
				throw new Exception((String) value);
			}
			report.addResult(formulaId, value);
		}
	}

	/** Puts in the result of each formula place holder; a result that is a text is an error. */
	private String replaceResults(String text, Pattern holder) throws Exception {
		Matcher m = holder.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = report.getResult().get(m.group());
			if (value == null || value instanceof String) {
				data = value;
				throw new Exception(String.valueOf(value));
			}
			m.appendReplacement(sb, Matcher.quoteReplacement("(" + value.toString() + ")"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The value as shown: an error or a text as it is, a number converted by the report's unit
	 * (bDataConvert, cOperSym, iConvertRatio) and with the report's decimals (bDecimalDigit,
	 * iDecimalDigit; else two), with thousands separators. A cell that is not a number type
	 * (numType other than 0) is shown as it is.
	 */
	public void format() {
		if (data == null) {
			data = "表达式有误,请检查";
			formatData = "";
			return;
		}
		Object numType = cprop == null ? null : cprop.get("numType");
		if (numType != null && !"0".equals(numType.toString())) {
			formatData = data.toString();
			return;
		}
		if (!(data instanceof Number) && !NUMBER.matcher(data.toString()).matches()) {
			formatData = data.toString();
			return;
		}
		BigDecimal value = new BigDecimal(data.toString().replaceAll(",", ""));
		int digit = 2;
		ReportParams params = report.getParams();
		if (params != null) {
			if ("1".equals(params.getBDataConvert()) && StringUtils.isNotBlank(params.getIConvertRatio())
					&& !"0".equals(params.getIConvertRatio())) {
				String text = "(" + value.toPlainString() + ")" + params.getCOperSym() + "(" + params.getIConvertRatio() + "*1.0)";
				FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
				Object converted = forge.evaluateFormula(text);
				if (converted instanceof Number) {
					value = new BigDecimal(converted.toString());
				}
			}
			if ("1".equals(params.getBDecimalDigit()) && StringUtils.isNotBlank(params.getIDecimalDigit())) {
				digit = Integer.parseInt(params.getIDecimalDigit());
				if (digit < 0) {
					digit = 2;
				}
			}
		}
		StringBuffer pattern = new StringBuffer("#,##0");
		if (digit > 0) {
			pattern.append(".");
		}
		for (int i = 0; i < digit; i++) {
			pattern.append("0");
		}
		DecimalFormat df = new DecimalFormat(pattern.toString());
		df.setRoundingMode(RoundingMode.HALF_UP);
		formatData = df.format(value);
	}

	/**
	 * Guards against circular references: walks the cells this cell reads, and theirs, looking
	 * for cellId; where it is found, the link is removed, each of the two cells gets a message
	 * naming the other as its value, and the exception is thrown.
	 */
	public void checkDependance(String cellId) throws Exception {
		for (Iterator<String> itr = new ArrayList<String>(dCells).iterator(); itr.hasNext();) {
			Cell cell = report.getCell(itr.next());
			if (cell == null) {
				continue;
			}
			if (cell.getId().equals(cellId)) {
				cell.getBdCells().remove(id);
				dCells.remove(cellId);
				String message = "与单元格" + ReportUtil.transferIdtoCell(id, report.getSheetToLabel(), cellId) + "循环依赖";
				cell.setData("与单元格" + ReportUtil.transferIdtoCell(cellId, report.getSheetToLabel(), id) + "循环依赖");
				setData(message);
				throw new Exception(message);
			}
			cell.checkDependance(cellId);
		}
	}

	/** The cell's markers: formula, value, formatted value and the cells read and reading it. */
	public String getNote() {
		return CellForge.buildNote(this);
	}

	public String getId() {
		return id;
	}

	public Report getReport() {
		return report;
	}

	public String getOFormula() {
		return oFormula;
	}

	public void setOFormula(String oFormula) {
		this.oFormula = oFormula;
	}

	public String getBFormula() {
		return bFormula;
	}

	public void setBFormula(String bFormula) {
		this.bFormula = bFormula;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getFormatData() {
		return formatData;
	}

	public Set<String> getDCells() {
		return dCells;
	}

	public Set<String> getBdCells() {
		return bdCells;
	}

	public void setBdCells(Set<String> bdCells) {
		this.bdCells = bdCells;
	}

	public void addDCell(String cellId) {
		dCells.add(cellId);
	}

	public void addBdCell(String cellId) {
		bdCells.add(cellId);
	}

	public void addDFormulaId(String formulaId) {
		dFormulaIds.add(formulaId);
	}
}
