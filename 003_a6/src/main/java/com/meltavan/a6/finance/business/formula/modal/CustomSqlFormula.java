/*
 * Evaluates a custom formula by running its stored SQL with parameters taken from the formula text
 * and the report's defined parameters, and returns a BigDecimal. The private replaceParam
 * substitutes {name} placeholders as plain text; main shows that substitution on a sample query.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.FormulaUtil;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSqlFormula extends CustomFormula {
	private String sql;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	public Object evaluate(String formula, ReportParams rptParams) throws Exception {
		Map map = FormulaUtil.getInputFormulaParamMap(formula, rptParams);
		Map definedMap = rptParams.getDefinedParam();
		// Defined parameters are copied in last, so they override same-named values parsed from
		// the formula text.
		if (definedMap != null && !definedMap.isEmpty()) {
			map.putAll(definedMap);
		}
		DbSvr db = DbSvr.getDbService(null);
		SqlInfo sqlInfo = new SqlInfo(sql);
		Eso eso = sqlInfo.getEso(map);
		Object resutl = db.exeEsoForString(eso);
		// An empty query result counts as zero rather than null.
		if (resutl == null) {
			return BigDecimal.ZERO;
		} else {
			return NumberUtil.toBigDecimal(resutl);
		}
	}

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params) throws ParseException {
		return null;
	}
	
private String replaceParam(String sql,Map map){
		
		String exeSql = sql;
		for (Object key : map.keySet()) {
			// Each key goes into the regex unescaped, and appendReplacement reads $ and backslash
			// in the value as group references and escapes.
			Pattern p = Pattern.compile("\\{"+key+"\\}");
			Matcher m = p.matcher(exeSql);
			StringBuffer sb = new StringBuffer();
			Object valueObj = map.get(key);
			while(m.find()){
				m.appendReplacement(sb, valueObj.toString());
			}
			m.appendTail(sb);
			// Every occurrence of one key is replaced before the next key; in the sample, 123 and
			// 2010 fill both copies of {cguid} and {iyear}.
			exeSql = sb.toString();
		}

		return exeSql;
	}


public static void main(String[] args) {
	CustomSqlFormula cusSqlFormula = new CustomSqlFormula();
	// 这个地方通过{}来定义参数，不用一定要有顺序
	String str = "select * from gl_voucher " + "where cguid={cguid}" + " and iyear={iyear} "
			+ "and cguid={cguid}" + " and iyear={iyear}";

	Map map = new HashMap();
	map.put("cguid", "123");
	map.put("iyear", 2010);

	String result = cusSqlFormula.replaceParam(str, map);
	System.out.println(result);

}



}
