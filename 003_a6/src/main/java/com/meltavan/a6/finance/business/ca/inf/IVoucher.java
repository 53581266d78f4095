/*
 * Per-unit voucher-type lookup, returned as one String.
 */
package com.meltavan.a6.finance.business.ca.inf;

public interface IVoucher {

	/**
	 * <code>getComboxVouType</code> : 获取凭证类型下拉列表
	 */
	public String getComboxVouType(String unitGuid);
	
}
