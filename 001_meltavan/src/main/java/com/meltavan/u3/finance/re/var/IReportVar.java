package com.meltavan.u3.finance.re.var;

import com.meltavan.u3.finance.re.ReportParams;

/**
 * Each implementation supplies the value of one built-in report variable, identified by getId.
 */
public interface IReportVar {

	/**
	 * 变量id用于传递给函数之间的变量
	 * 
	 * @return
	 */
	public String getId();

	public void setId(String id);

	/**
	 * 按照内置变量格式返回实际对应的值，例如~time~，那么实际应该返回一个时间字符串
	 * 
	 * @param sr
	 * @param reportParams
	 * @return
	 */
	public String getValue(String sr, ReportParams reportParams);
}
