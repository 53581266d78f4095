/*
 * Fetches one number from another report through the refsql template injected via setRefsql. The
 * formula arguments give the report, the item and an optional period shift. Without a shift, the
 * current report year and the defined "column" parameter are used. With a shift, getPeriod turns
 * the current column index and the defined "type" into the target year and column name. That
 * column name replaces "{column}" in refsql, and the query is run with the parameters report, item
 * and year.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.IAtomicFormula;
import com.meltavan.u3.finance.re.ProgrameFormula;
import com.meltavan.u3.finance.re.ReportParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 取另外的表单(另一张)的数据
 * 参数：1、表单 2、项目 3、期间变化值(可选)
 * 
 *
 */
public class FiRefFormula extends ProgrameFormula implements IAtomicFormula  {
	  
	/**
	 * SQL template holding a "{column}" placeholder. It must be set before evaluate(String, Cell)
	 * runs.
	 */
	private String refsql;
	
	public Object evaluate(String formula){
		return "0";
	}

    public Object evaluate(String formula, Cell cell) throws Exception{
		ReportParams params = cell.getReport().getParams();
		formula=formula.trim();
		// Drops the first and last characters, normally the surrounding parentheses, and then
		// splits the arguments on commas with no quote handling.
		String argText=formula.substring(1, formula.length()-1);
		String refParam[]=argText.split(",");
		
		Map param=new HashMap();
		param.put("report", refParam[0]);
		param.put("item", refParam[1]);
		String reftable = "";
		
		if(refParam.length==3){
			int mark=Integer.parseInt(refParam[2]);
			// A shift needs "iColumn" (a numeric index) and "type" in the defined parameters. The
			// shift is the third argument; for example -1 means one period earlier.
			Map<String,String> map = getPeriod(Integer.parseInt(params.getIRptYear()),Integer.parseInt(params.getDefinedParam().get("iColumn").toString()),mark,params.getDefinedParam().get("type").toString());
			param.put("year", map.get("year"));
			reftable = map.get("column");
		}else{
			param.put("year", params.getIRptYear());
			reftable = params.getDefinedParam().get("column").toString();
		}
		
		String flatSql=refsql.replace("{column}", reftable);
		
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		SqlInfo sqlInfo=new SqlInfo(flatSql);
		Eso eso = sqlInfo.getEso(param);
		Number resNum=dbSvr.exeEsoForNumber(eso);
		if(resNum==null){
			// A missing value yields the integer 0, not a double.
			return new Integer(0);
		}else{
			return resNum;
		}
	}
	
	/**
	 * 根据当前列和年/季/月的变化值 返回相应的列和年份
	 * @param year 
	 * @param column 当前列
	 * @param mark 
	 * @param type 公式配置的集合  year/quarter/month
	 * @return
	 */
	public Map<String,String> getPeriod(int year,int column,int mark,String type){
		// Uses floor modulo, so both backward and forward shifts work. Quarter example: column 1,
		// mark -2 gives periodsBack 2 and yearsBack 0; since 1-2<=0, the result is year-1 and
		// "iQuarter3". Month example with a forward shift: column 5, mark 1 gives periodsBack 11
		// and yearsBack -1, so the result is the same year and "iMonth6".
		Map<String,String>  res = new HashMap<String,String>();
		if("year".equals(type)){//year
			res.put("year", String.valueOf(year+mark));
			res.put("column", "iYear");
		}else if("quarter".equals(type)){//quarter
			int periodsBack = ((-mark)%4+4)%4;
			int yearsBack = (-mark-periodsBack)/4;
			if(column-periodsBack<=0){
				res.put("year", String.valueOf(year-yearsBack-1));
				res.put("column", "iQuarter"+(4+column-periodsBack));
			}else{
				res.put("year", String.valueOf(year-yearsBack));
				res.put("column", "iQuarter"+(column-periodsBack));
			}
		}else{//month
			int periodsBack = ((-mark)%12+12)%12;
			int yearsBack = (-mark-periodsBack)/12;
			if(column-periodsBack<=0){
				res.put("year", String.valueOf(year-yearsBack-1));
				res.put("column", "iMonth"+(12+column-periodsBack));
			}else{
				res.put("year", String.valueOf(year-yearsBack));
				res.put("column", "iMonth"+(column-periodsBack));
			}
		}
		return res;
	}
	
	@Override
	public boolean validate() {
		return true;
	}
	
	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}

	public static void main(String[] args){
		FiRefFormula f= new FiRefFormula();
	}

	public String getRefsql(){
		return refsql;
	}
	public void setRefsql(String refsql){
		this.refsql=refsql;
	}
	
}
