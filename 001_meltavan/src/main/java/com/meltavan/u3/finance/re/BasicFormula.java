/*
 * Abstract base for report formulas that holds an id, a regex pattern string and a cell function
 * name, while subclasses supply validation, compilation and evaluation against report params or a
 * single cell. Equality and hashing depend only on the id, so two formulas sharing an id replace
 * each other in sets and maps. The Pattern object is compiled lazily from the pattern string.
 */
package com.meltavan.u3.finance.re;

import com.meltavan.u3.finance.re.forge.CellForge;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.Objects;
import java.util.regex.Pattern;

public abstract class BasicFormula implements Formula {
	private String id;

	private String pattern;
	
	private String cellfunction;

	private Pattern patternObj;

	public abstract boolean validate();

	public abstract String getPatternPrefix();

	public abstract String compiler(String script, ReportParams params)
			throws ParseException;

	public abstract Object evaluate(String script, ReportParams params)
			throws Exception;

	public void refresh() {
	}

	public abstract Object evaluate(String script, Cell cell) throws Exception;

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	/**
	 * The pattern is compiled on the first call and then cached, so a later setPattern leaves the
	 * returned Pattern unchanged. A null pattern makes Pattern.compile throw NullPointerException.
	 */
	public Pattern getRealPattern() {
		if (patternObj == null) {
			patternObj = Pattern.compile(pattern);
		}
		return patternObj;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void addBDependentCell(String formula, Cell cell) throws Exception {
		// A null cell is skipped, so CellForge only receives real cells.
		if (cell == null)
			return;
		CellForge.addBDependentCell(formula, cell);
	}

	public boolean equals(Object o) {
		// isInstance is false for null, so equals(null) returns false, and any subclass instance
		// with the same id counts as equal.
		if (!BasicFormula.class.isInstance(o))
			return false;
		return Objects.equals(id, ((BasicFormula) o).id);
	}

	public int hashCode() {
		return Objects.hashCode(id);
	}

	public String getCellfunction() {
		return cellfunction;
	}

	public void setCellfunction(String cellfunction) {
		this.cellfunction = cellfunction;
	}


}
