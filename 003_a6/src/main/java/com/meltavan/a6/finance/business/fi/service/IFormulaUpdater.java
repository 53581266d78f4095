package com.meltavan.a6.finance.business.fi.service;

/**
 * 公式更新器
 * 描述： 根据规则（UpdateRule类）将输入的一个公式进行更新并且返回
 * 
 */
public interface IFormulaUpdater {
	
	/**
	 * 
	 * @param formula 未更新的公式
	 * @param rule 更新规则 不应该为空
	 * @return 返回更新后的公式（当更新后的公式和未更新的公式相同时不写入数据库）
	 */
	public String doUpdate(String formula,UpdateRule rule);
}
