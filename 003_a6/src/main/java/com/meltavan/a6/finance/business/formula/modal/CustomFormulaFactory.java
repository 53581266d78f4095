/*
 * Builds custom formulas and their parameter lists from database row maps keyed by column name.
 * getFormula reads the data type, creates a CustomSqlFormula only for the SQL code, and then
 * copies the common fields. getFormulaParams turns each row into a CustomFormulaParam.
 * getParamPattern turns the same kind of rows into a comma-separated regex for the argument list.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.formula.contants.CustomFormulaParamType;
import com.meltavan.a6.finance.business.formula.contants.CustomFormulaType;
import com.meltavan.platform.exception.CodeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class CustomFormulaFactory {
	public static CustomFormula getFormula(Map formulaMap) {
		Object typeValue = formulaMap.get("iGainDataType");
		if (typeValue == null) {
			throw new CodeException("finance_re_formula.checkCustomFormula",
					new String[] { ObjectUtils.toString(formulaMap.get("cName")) });
		}
		// The value must print as an integer; other text makes Integer.valueOf throw
		// NumberFormatException.
		int formulaType = Integer.valueOf(typeValue.toString());
		CustomFormula result = null;

		if (formulaType == CustomFormulaType.SQL) {

			CustomSqlFormula sqlFormula = new CustomSqlFormula();
			sqlFormula.setSql(String.valueOf(formulaMap.get("cSql")));
			result = sqlFormula;

		}

		// VIEW, JAVA, PROCEDURE and any other code end here with null.
		if (result == null) {
			return null;
		}

		// String.valueOf turns a missing column into the text "null"; the English name doubles as
		// the id.
		result.setEnglishName(String.valueOf(formulaMap.get("cEnName")));
		result.setNote(String.valueOf(formulaMap.get("cNote")));
		result.setId(String.valueOf(formulaMap.get("cEnName")));
		result.setiRegister(String.valueOf(formulaMap.get("iregister")));
		return result;
	}

	public static List<CustomFormulaParam> getFormulaParams(List<Map> paramList) {
		List<CustomFormulaParam> result = new ArrayList<CustomFormulaParam>();
		// Null or empty input gives an empty, modifiable list rather than null.
		if (null == paramList || paramList.isEmpty()) {
			return result;
		}
		
		for (Map m : paramList) {
			CustomFormulaParam param = new CustomFormulaParam();
			param.setEnglishName(String.valueOf(m.get("cENName")));
			// Each row must hold iOrder and iType, since toString is called on them directly.
			param.setOrder(Integer.valueOf(m.get("iOrder").toString()));
			param.setType(Integer.valueOf(m.get("iType").toString()));
			param.setChineseName(String.valueOf(m.get("cName")));
			param.setReferForm(String.valueOf(m.get("cReferForm")));
			param.setTableName(String.valueOf(m.get("cTableName")));
			param.setComboxSql(String.valueOf(m.get("comboxSql")));
			result.add(param);
		}
		return result;
	}
	/**
	 * The list must not be null. Example: types 1 then 5 give "[^""]*",[0-9]*, with the trailing
	 * comma cut; an empty list gives an empty string. Types other than TXT, NUMBER and DATE get
	 * the quoted REFER_REG.
	 */
	public static String getParamPattern(List<Map> paramList){
		StringBuilder paramPattern = new StringBuilder();
		for (Map paramMap : paramList) {
			int paramType = Integer.valueOf(paramMap.get("iType").toString());
			if (paramType == CustomFormulaParamType.TXT) {
				paramPattern.append("\"");
				paramPattern.append(CustomFormulaParamType.TXT_REG);
				paramPattern.append("\"");
			} else if (paramType == CustomFormulaParamType.NUMBER) {
				paramPattern.append(CustomFormulaParamType.NUMBER_REG);
			} else if (paramType == CustomFormulaParamType.DATE) {
				paramPattern.append("\"");
				paramPattern.append(CustomFormulaParamType.DATE_REG);
				paramPattern.append("\"");
			} else {
				paramPattern.append("\"");
				paramPattern.append(CustomFormulaParamType.REFER_REG);
				paramPattern.append("\"");
			}
			paramPattern.append(",");
		}
		if (paramPattern.length() > 0) {
			return paramPattern.substring(0, paramPattern.length() - 1);
		}
		return paramPattern.toString();
	}
}
