/*
 * Reads custom formula definitions from the database and turns each row into a CustomFormula with
 * its parameters and a match pattern. Formula rows come from CO_Formula and are turned into
 * objects by CustomFormulaFactory. Each formula's parameters are then loaded separately and used
 * to build a regex of the form name\(params\). getFormulaByName resolves a name to the row's cguid
 * and then delegates to getFormula, so both single-formula lookups finish the object the same way.
 */
package com.meltavan.a6.finance.business.formula.service;

import com.meltavan.a6.finance.business.formula.interf.ICustomFormulaDAO;
import com.meltavan.a6.finance.business.formula.modal.CustomFormula;
import com.meltavan.a6.finance.business.formula.modal.CustomFormulaFactory;
import com.meltavan.a6.finance.business.util.DbUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class CustomFormulaDbDAO implements ICustomFormulaDAO {
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Returns only rows whose iStatus and iregister are both 1. A null query result gives an empty
	 * list, never null.
	 */
	@SuppressWarnings("rawtypes")
	public List<CustomFormula> getFormulas() {
		List<CustomFormula> result = new ArrayList<CustomFormula>();
		
		Map map = new HashMap();
		map.put("iStatus", 1);
		map.put("iregister", 1);
		List<Map> formulaList = DbUtil.loadDetail("CO_Formula", map,"iStatus","iregister");
		if (formulaList == null) {
			return result;
		}
		for (Map m : formulaList) {
			// Rows the factory cannot turn into a formula come back as null and are skipped, so
			// they never reach the result.
			CustomFormula formula = CustomFormulaFactory.getFormula(m);
			if (formula == null) {
				continue;
			}
			String formulaGUID = String.valueOf(m.get("cGUID"));
			
			// A fresh map is used so that the iStatus and iregister values of the outer query are
			// not sent with the parameter query, which filters only on cFormulaGUID.
			map = new HashMap();
			
			map.put("cFormulaGUID", formulaGUID);
			List<Map> paramList = DbUtil.loadDetail("CO_FormulaParam", map,"cFormulaGUID");
			if (paramList == null || paramList.isEmpty()) {
				log.debug("公式" + formula.getEnglishName() + "没有配置参数");
				formula.setCustomParams(CustomFormulaFactory.getFormulaParams(paramList));
				// With no parameters the pattern only matches an empty call: for a name ABC the
				// regex is ABC\(\), which matches the text ABC().
				formula.setPattern(formula.getEnglishName() + "\\(\\)");
				result.add(formula);
				continue;
			}
			formula.setCustomParams(CustomFormulaFactory.getFormulaParams(paramList));
			String paramPattern = CustomFormulaFactory.getParamPattern(paramList);
			String pattern = formula.getEnglishName() + "\\(" + paramPattern + "\\)";
			formula.setPattern(pattern);
			result.add(formula);
		}
		return result;
	}
	
	/**
	 * Loads the row by cGUID with iStatus 1. Unlike getFormulas, it reads parameters through the
	 * named SQL ftc_tr_customformula.params and also filters those on iStatus 1.
	 */
	public CustomFormula getFormula(String cguid) {
		Map map = new HashMap();
		map.put("iStatus", 1);
		map.put("cGUID", cguid);
		Map formulaMap = DbUtil.loadMain("CO_Formula", map, "iStatus","cGUID");
		CustomFormula formula = CustomFormulaFactory.getFormula(formulaMap);
		map = new HashMap();
		map.put("iStatus", 1);
		map.put("cFormulaGUID", cguid);
		DbSvr dbSvr=DbSvr.getDbService(null);
		Eso eso=dbSvr.getSQLInfo("ftc_tr_customformula.params").getEso(map);
		List<Map> paramList = DbSvr.getDbService(null).executeQuery(eso);
		// The parameters are set before the empty check, so a formula without parameters still
		// gets whatever the factory builds from an empty or null list.
		formula.setCustomParams(CustomFormulaFactory.getFormulaParams(paramList));
		if (paramList == null || paramList.isEmpty()) {
			log.debug("公式" + formula.getEnglishName() + "没有配置参数");
			formula.setPattern(formula.getEnglishName() + "\\(\\)");
		} else {
			String paramPattern = CustomFormulaFactory.getParamPattern(paramList);
			String pattern = formula.getEnglishName() + "\\(" + paramPattern + "\\)";
			formula.setPattern(pattern);
		}
		return formula;
	}

	public CustomFormula getFormulaByName(String formulaName) {
		Map map = new HashMap();
		map.put("iStatus", 1);
		map.put("cENName", formulaName);
		Map formulaMap = DbUtil.loadMain("CO_Formula", map, "iStatus","cENName");
		CustomFormula formula = CustomFormulaFactory.getFormula(formulaMap);
		map = new HashMap();
		map.put("iStatus", 1);
		map.put("cFormulaGUID", formulaMap.get("cguid"));
		// The formula is re-read by the row's cguid so that its parameters and pattern are built
		// exactly as getFormula builds them.
		return getFormula(formulaMap.get("cguid").toString());
	}
}
