/*
 * Contract for loading a voucher's lines and splitting its tax lines into result rows.
 */
package com.meltavan.a6.ftc.invoice.service;

import java.util.List;
import java.util.Map;

public interface IVoucherSplitService {
	
	/**
	 * 凭证拆分
	 */
	List<Map> doSplit(String voucherId);
	
	/**
	 * 获取凭证行
	 */
	List<Map> getVoucherline(String voucherId);

}
