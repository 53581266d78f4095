/*
 * Thin facade that passes each custom formula lookup unchanged to an injected ICustomFormulaDAO,
 * so setDao must have been called before any lookup.
 */
package com.meltavan.a6.finance.business.formula.service;

import com.meltavan.a6.finance.business.formula.interf.ICustomFormulaDAO;
import com.meltavan.a6.finance.business.formula.modal.CustomFormula;

import java.util.List;

/**
 * 自定义公式服务
 */
public class CustomFormulaService {
	/**
	 * Supplied through setDao. FormulaRegistor fetches this service as the bean
	 * customFormulaService and reads formulas through it.
	 */
	private ICustomFormulaDAO dao;

	public ICustomFormulaDAO getDao() {
		return dao;
	}

	public void setDao(ICustomFormulaDAO dao) {
		this.dao = dao;
	}

	/**
	 * 获取所有自定义公式
	 * 
	 * @return 自定义公式列表
	 */
	public List<CustomFormula> getFormulas() {
		return dao.getFormulas();
	}

	/**
	 * 获取公式对象
	 * 
	 * @param cguid
	 *            公式对象主键ID
	 * @return 公式对象
	 */
	public CustomFormula getFormula(String cguid) {
		return dao.getFormula(cguid);
	}

	/**
	 * 通过公式名称获取公式对象
	 * @param formulaName
	 * @return 公式对象
	 */
	public CustomFormula getFormulaByName(String formulaName) {
		return dao.getFormulaByName(formulaName);
	}
}
