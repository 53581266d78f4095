/*
 * Turns the formula text of one report cell into a value. compile first looks for a report
 * variable, whose value short-circuits all other steps. Otherwise it replaces each SQL-type or
 * atomic formula match with a generated placeholder name, expands transfer formulas from the
 * innermost call outward, and converts suffix cell references into cell ids. evaluate then runs
 * each SQL formula with the report parameters, swaps referenced cell data and SQL results into the
 * text, and hands the expression to FormulaForge. calFormula and the maps are changed in place, so
 * a second calculate on the same instance starts from the already rewritten text and filled maps.
 */
package com.meltavan.a6.finance.business.report.service;

import com.meltavan.a6.finance.business.formula.cal.PTCalculator;
import com.meltavan.a6.finance.business.formula.modal.BasicFormula;
import com.meltavan.a6.finance.business.formula.modal.FormulaUnit;
import com.meltavan.a6.finance.business.formula.modal.IAtomicFormula;
import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.formula.modal.ITransferFormula;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.formula.service.FormulaForge;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.util.PatternFactory;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * cell编译成公式类
 */
public class CalculateFormula {
	private static final Logger log = Logger.getLogger(FormulaForge.class);
	/** cell原始公式 */
	private String oformula;
	/** 编译成java代码的运行公式 */
	private String calFormula;
	/** 所属单元格所在的报表域 */
	private Report report;
	/** 从数据库取数的计算公式 */
	private Map<String, FormulaUnit> sqlformulaMap;
	/** 从数据库计算公式的结果集 */
	private Map<String, Object> resultMap;
	
	/** 本地计算公式 */
	private Map<String, FormulaUnit> programeformula;
	/** 计算器 */
	private PTCalculator calculator=new PTCalculator();
	public CalculateFormula() {
		oformula = "";
		report = new Report("");
		sqlformulaMap = new HashMap<String, FormulaUnit>();
		programeformula = new HashMap<String, FormulaUnit>();
		resultMap = new HashMap<String, Object>();
		calFormula = "";
	}

	/**
	 * 生成转换公式的类
	 * @param formula cell中的公式
	 * @param report 所属的报表域
 	 * */
	public CalculateFormula(String formula, Report report) {
		// calFormula starts as a copy of the raw text; compile rewrites only that copy, so
		// oformula keeps the formula as entered.
		this.oformula = formula;
		this.report = report;
		sqlformulaMap = new HashMap<String, FormulaUnit>();
		programeformula = new HashMap<String, FormulaUnit>();
		resultMap = new HashMap<String, Object>();
		calFormula = formula;
	}

	/**
	 * 编译公式
	 * @throws Exception 
	 * */
	public Object calculate() throws Exception {
		// 编译获得本地计算公式和sql公式
		compile();
		// On a fresh instance, compile stores only the report-variable entry here, so a non-empty
		// map means the formula was a variable, and its value is returned without evaluation.
		if(!resultMap.isEmpty()){
			return resultMap.get("var");
		}
		// 开始计算本地公式
		return evaluate();
	}

	/**
	 * 计算公式
	 * @throws Exception 
	 * */
	private Object evaluate() throws Exception {
		calculateFormula();

		// 其他公式
		if (StringUtils.isBlank(calFormula)) {
			// A blank formula evaluates to 0.
			return new Integer(0);
		}
		
		//1.处理cell引用公式
		evaluateDcells();
		//2.处理sql公式
		replaceSqlformula();
		// Cell references and SQL placeholders have been replaced by values at this point, and
		// FormulaForge evaluates the resulting expression.
		FormulaForge forge =(FormulaForge)Context.getBean("formulaForge");
		return forge.evaluateFormula(calFormula);
	}

	/**
	 * 计算从数据库获取数据的公式
	 * */
	public void calculateFormula(){
		
		// Each SQL formula is evaluated with the report's parameters, and its result is stored
		// under its placeholder name, for example P0 mapped to 1200.
		for (Iterator<String> itr = sqlformulaMap.keySet().iterator(); itr.hasNext();) {
			String item = itr.next();
			try {
				resultMap.put(item, sqlformulaMap.get(item).evaluate(report.getParams()));
			} catch (Exception e) {
				log.debug("公式" + 
						item + "计算异常！：" + 
						e.getMessage());
				// One failing SQL formula does not stop the others. Its exception is kept as its
				// result and is rethrown when the formula text is filled in.
				resultMap.put(item, e);
			}
		}
	}

	/**
	 * 将公式的字符串中计算sql与resultMap中对应的值进行替换
	 * 
	 * @throws Exception
	 * */
	private void replaceSqlformula() throws Exception {
		Pattern p = PatternFactory.sqlformula;
		Matcher m = p.matcher(calFormula);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = resultMap.get(m.group());
			if (value instanceof Exception) {
				throw (Exception) value;
			}
			// The value is wrapped in parentheses so a negative result stays one operand: "10-P0"
			// with a result of -5 becomes "10-(-5)" rather than "10--5".
			m.appendReplacement(sb, "(" + value.toString() + ")");
		}
		calFormula = m.appendTail(sb).toString();
	}

	/**
	 * 计算公式中的cell类型，即结尾为D(d)的cell 单元格数据 包括后缀cell单元格
	 * 
	 * @throws Exception
	 */
	private void evaluateDcells() throws Exception {
		Pattern p = PatternFactory.cellid;
		Matcher m = p.matcher(calFormula);
		
		while (m.find()) {
			String cellid = calFormula.substring(m.start(), m.end());
			Object value = report.getCell(cellid).getData();
			// A referenced cell with no data or a blank value counts as 0.
			if(value==null || StringUtils.isBlank(value.toString())){
				value = "0";
			}
			// A value passes only if it is a BigDecimal, the literal 0E-9, or text matching the
			// number pattern; anything else, such as a text label, stops evaluation with an
			// exception.
			if(StringUtil.isNotBlank(ObjectUtils.toString(value))
					&& !"0E-9".equalsIgnoreCase(value.toString())
					&& !BigDecimal.class.isInstance(value)
					&& !PatternFactory.number.matcher(value.toString()).matches()){
				throw new Exception("引用的单元格"+cellid+"数据不正确");
			}
			
			// StringUtils.replace swaps every occurrence of the id at once. Because calFormula
			// changed, the matcher is rebuilt and scanning restarts from the beginning.
			calFormula = StringUtils.replace(calFormula, cellid, value.toString());
			m = p.matcher(calFormula);
		}
	}

	/**
	 * 编译公式，此时生成sql公式sqlformulaMap，
	 * 与本地公式calFormula和programeformula
	 * 
	 * @throws Exception
	 * */
	private void compile()throws Exception {
		FormulaForge formulaForge = (FormulaForge)Context.getBean("formulaForge");

		// The formula is upper-cased before the search, so variable ids are matched against
		// upper-case text. The first variable found decides the result, and compilation stops
		// there, leaving calFormula as the raw text.
		if(StringUtil.isNotBlank(oformula)){
			List<IReportVar> l=formulaForge.getReportvar();

			for (IReportVar var:l) {
				String text=oformula.toUpperCase();
				if(text.indexOf(var.getId())>-1){
					String varValue=var.getValue(text, report.getParams());
					resultMap.put("var",varValue);
					return;
				}
			}
		}

		//开始编译公式
		log.debug(" before compiler:  "+oformula);
		Pattern p = null;
		String name = "";
		StringBuffer sb = new StringBuffer("");
		//1.解析SQL公式
		for (BasicFormula formula : formulaForge.getFormulas()) {
			if (SqlFormula.class.isInstance(formula)) {
				// 替换公式
				p = formula.getRealPattern();
				Matcher m = p.matcher(calFormula);
				name = "";
				sb = new StringBuffer();
				while (m.find()) {
					name = formula.getPatternPrefix()+sqlformulaMap.size();

					sqlformulaMap.put(name, FormulaUnit.build(formula.getId(),calFormula.substring(m.start(), m.end())));
					m.appendReplacement(sb, name);
				}
				m.appendTail(sb);
				calFormula = sb.toString();
			}else if(IAtomicFormula.class.isInstance(formula)) {
				// 替换公式
				p = formula.getRealPattern();
				Matcher m = p.matcher(calFormula);
				name = "";
				sb = new StringBuffer();
				while (m.find()) {
					name = formula.getPatternPrefix()+programeformula.size();
					programeformula.put(name, FormulaUnit.build(formula.getId(),calFormula.substring(m.start(), m.end())));
					m.appendReplacement(sb, name);
				}
				m.appendTail(sb);
				calFormula = sb.toString();
			}
		}

		log.debug("after sqlformula and atomicformula :  "+calFormula);

		//2.解析本地公式
		for (BasicFormula formula : formulaForge.getFormulas()) {
			if (ITransferFormula.class.isInstance(formula)){
				// lastIndexOf picks the rightmost call, so in F(F(x)) the inner call is
				// transferred before the outer one. After each replacement the search restarts on
				// the new text until no call with this name remains.
				int start=calFormula.lastIndexOf(formula.getPattern()+"(");
				while(start!=-1){
					start+=formula.getPattern().length()+1;
					// matchParentheses gets the index just past the opening parenthesis and
					// returns the index of the matching closing one; -1 means the parentheses do
					// not balance.
					int end=ReportUtil.matchParentheses(calFormula, start);
					if(end==-1){
						throw new Exception("re.formulaerror");
					}
					//获取公式
					name=calFormula.substring((start-formula.getPattern().length()-1), end+1);
					calFormula=StringUtils.replace(calFormula, name,((ITransferFormula)formula).transfer(name,null,report));
					start=calFormula.lastIndexOf(formula.getPattern()+"(");
				}					
			}
		}

		//3.变换后缀CELL
		calFormula=CellForge.analyzeOCell("_0_0_0_",report.getLabelToSheet(),calFormula);

		log.debug("after compiler:  "+calFormula);
	}

	public Map<String, FormulaUnit> getSqlformula() {
		return sqlformulaMap;
	}

	public void setSqlformula(Map<String, FormulaUnit> sqlformula) {
		this.sqlformulaMap = sqlformula;
	}

	public Map<String, FormulaUnit> getProgrameformula() {
		return programeformula;
	}

	public void setProgrameformula(Map<String, FormulaUnit> programeformula) {
		this.programeformula = programeformula;
	}

	public PTCalculator getCalculator() {
		return calculator;
	}

	public void setCalculator(PTCalculator calculator) {
		this.calculator = calculator;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public String getFormula() {
		return oformula;
	}

	public void setFormula(String formula) {
		this.oformula = formula;
	}

	public String getCalFormula() {
		return calFormula;
	}

	public void setCalFormula(String calFormula) {
		this.calFormula = calFormula;
	}

	public static void main(String[] args) {
		String text = "@RPTDATE+@RPTDATE+D4";
		CalculateFormula cal = new CalculateFormula();
		Pattern p = Pattern.compile("(ACCT){1}" +
				"\\(\"[\\-,\\w,\\|,@,:,\\u4e00-\u9fa5,\\_,\\[,\\],\\/]+\"," +
				"\"[A-Z]+\",\"\\w*\"," +
				"[\\-]?[0-9]+,[\\-]?[0-9]+(\\.[0-9]+)*,[\\-]?[0-9]+(\\.[0-9]+)*\\)");
		
		String te = "REF(\"FI\",\"1111\",\"第1页!C7\",0,0,0)+D7+ACCT(\"1101\",\"QM\",\"\",0,0,0)";
		Matcher m = p.matcher(te);
		String name = "";
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			System.out.println(te.substring(m.start(), m.end()));
		}
		m.appendTail(sb);
		cal.calFormula = sb.toString();
	}

	public Map<String, FormulaUnit> getSqlformulaMap() {
		return sqlformulaMap;
	}

	public void setSqlformulaMap(Map<String, FormulaUnit> sqlformulaMap) {
		this.sqlformulaMap = sqlformulaMap;
	}

	public Map<String, Object> getResultMap() {
		return resultMap;
	}

	public void setResultMap(Map<String, Object> resultMap) {
		this.resultMap = resultMap;
	}
	
}
