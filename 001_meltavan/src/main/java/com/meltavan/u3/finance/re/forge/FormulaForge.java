/*
 * Compiles report cell formulas and evaluates them. formulas, reportvar and function are set
 * through setters before use. init builds a BeanShell interpreter and sources the function script
 * found under the web root. compileCell lets a matching report variable supply the value outright.
 * Otherwise it swaps SQL and atomic sub-formulas for generated keys stored in the report's maps,
 * and expands transfer functions. It then converts relative references, registers dependencies and
 * stores the compiled text. calculateFormula evaluates stored units and keeps errors as values.
 */
package com.meltavan.u3.finance.re.forge;

import bsh.Interpreter;

import com.meltavan.a6.common.formula.PTCalculator;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.u3.finance.re.BasicFormula;
import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.FormulaUnit;
import com.meltavan.u3.finance.re.IAtomicFormula;
import com.meltavan.u3.finance.re.ITransferFormula;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.util.PatternFactory;
import com.meltavan.u3.finance.re.util.ReportUtil;
import com.meltavan.u3.finance.re.var.IReportVar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 公式锻炉
 */
public class FormulaForge {
	
	private static final Logger log = Logger.getLogger(FormulaForge.class);

	private ArrayList<BasicFormula> formulas;
	
	private ArrayList<IReportVar> reportvar;
	
	private Interpreter interpreter;
	
	private String function;
	
	private PTCalculator calculator = new PTCalculator();

	public Object evaluateFormula(String expression) {
		try {
			// Every division gets a multiply by 1.0 first, e.g. "7/2" becomes "7*1.0/2".
			expression = expression.replaceAll("/","*1.0/");
			
			// The result is rounded HALF_UP to nine decimals.
			return new BigDecimal(((Number)calculator.calc(expression)).toString()).setScale(9,RoundingMode.HALF_UP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns a fixed message String instead of a number, so callers must
			// allow either type.
			return "表达式有误,请检查";
		}
		
	}

	public ArrayList<BasicFormula> getFormulas() {
		return formulas;
	}

	public void setFormulas(ArrayList<BasicFormula> formulas) {
		this.formulas = formulas;
	}
	
	/**
	 * 初始化资源
	 *
	 */
	public void init(){
		// Each call replaces the interpreter. A script that fails to load is only logged.
		interpreter = new Interpreter();
		try {
			String s = ProductInfo.getWebRealPath()+this.function;
			interpreter.source(s);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("报表函数初始化出错！");
		}
	}
	
	/**
	 * 解析所有公式
	 * @return 解析结果
	 */
	public Map<String,Object> calculateFormula(Map<String,FormulaUnit> formula,
			ReportParams params) {
		Map<String,Object> result = new HashMap<String,Object>();
		for (String id:formula.keySet()) {
			try {
				// Each id is evaluated on its own; an exception's message becomes that id's value,
				// so one bad formula does not stop the rest.
				result.put(id,formula.get(id).evaluate(params));
			} catch (Exception e) {
				log.debug("公式"+id+"计算异常！："+e.getMessage());
				result.put(id, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * 编译单元格公式，提取函数并建立依赖关系
	 * @param cell
	 * @throws Exception
	 */
	public String compileCell(Cell cell) throws Exception{
		// Cleared first, so an old value does not survive a recompile.
		cell.setData(null);
		for(IReportVar var : reportvar){		
			// Variable ids are searched in the uppercased formula, so only uppercase ids can
			// match. The first match sets the data and ends compilation with no dependencies
			// recorded.
			String orientFormula = cell.getOFormula().toUpperCase();
			if(orientFormula.indexOf(var.getId())>-1){
				Object obj = var.getValue(orientFormula,cell.getReport().getParams());
				cell.setData(obj);
				return "";
			}
		}
		Map<String, FormulaUnit> sqlformula = cell.getReport().getSqlformula();
		Map<String, FormulaUnit> programeformula = cell.getReport().getProgrameformula();
		String text = cell.getBFormula();
		log.debug("单元格 "+cell.getId()+" before compiler:  "+text);
		StringBuffer buffer = new StringBuffer("");
		for (BasicFormula formula : formulas) {
			// 提取sql函数
			if (SqlFormula.class.isInstance(formula)) {
				Matcher matcher = formula.getRealPattern().matcher(text);
				String key = "";
				StringBuffer sb = new StringBuffer();
				while (matcher.find()) {
					// Keys are the prefix plus the map's current size, so they grow as units are
					// added. For example, a prefix "S" with three entries gives "S3", then "S4".
					key = formula.getPatternPrefix() + sqlformula.size();
					sqlformula.put(key, FormulaUnit.build(formula.getId(),
							text.substring(matcher.start(), matcher.end())));
					matcher.appendReplacement(sb, key);
				}
				matcher.appendTail(sb);
				text = sb.toString();
			} else if (IAtomicFormula.class.isInstance(formula)) {
				Matcher matcher = formula.getRealPattern().matcher(text);
				String key = "";
				StringBuffer sb = new StringBuffer();
				while (matcher.find()) {
					key = formula.getPatternPrefix() + programeformula.size();
					// Only atomic-formula keys are also recorded on the cell.
					cell.addDFormulaId(key);
					programeformula.put(key, FormulaUnit.build(formula.getId(),
							text.substring(matcher.start(), matcher.end())));
					matcher.appendReplacement(sb, key);
				}
				matcher.appendTail(sb);
				text = sb.toString();
			}
		}
		log.debug("单元格 "+cell.getId()+" after sqlformula and atomicformula :  "+text);
		for (BasicFormula formula : formulas) {
			if (ITransferFormula.class.isInstance(formula)) {
				String keyword = formula.getPattern();
				// 建立通用的函数解析
				String keywordf = keyword+"(";
				// The search starts from the rightmost "keyword(", so nested calls are transferred
				// innermost first. A transfer must not output "keyword(" again, or the loop never
				// ends.
				int startIndex = text.lastIndexOf(keywordf);	
				while(startIndex!=-1)
				{
					int stopIndex = ReportUtil.matchParentheses(text, startIndex+keywordf.length());
					// Unbalanced parentheses abort compilation with "re.formulaerror".
					if(stopIndex==-1)
						throw new Exception("re.formulaerror");
					String func = text.substring(startIndex, stopIndex+1);
					String transferred = ((ITransferFormula)formula).transfer(func,cell);
					// Every identical copy of the call is replaced at once.
					text = StringUtils.replace(text, func, transferred);
					startIndex = text.lastIndexOf(keywordf);
				}
			}
		}
		
		//添加相对sheetid
		String compiled = CellForge.analyzeOCell(cell.getId(),cell.getReport().getLabelToSheet(), text);
		Matcher m = PatternFactory.cellid.matcher(compiled);
		while(m.find()){
			CellForge.addBDependentCell(m.group(),cell);
		}
		cell.setBFormula(compiled);
		log.debug("单元格 "+cell.getId()+" after compiler:  "+compiled);
		// Runs only after every dependency has been registered.
		cell.checkDependance(cell.getId());
		return "";
	}

	
	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public ArrayList<IReportVar> getReportvar() {
		return reportvar;
	}

	public void setReportvar(ArrayList<IReportVar> reportvar) {
		this.reportvar = reportvar;
	}
}
