/*
 * Reads one AP_Payment row as a map by matching the named key column to the given value on the
 * default database service.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.platform.db.DbSvr;

import java.util.Map;

public class PaymentService {
	/**
	 * 根据GUID查询单据
	 * @param keyField
	 * @param cGUID
	 * @return
	 */
	public Map loadMain(String keyField, Object cGUID) {
		return DbSvr.getDefaultDbService().load("AP_Payment",
				keyField, cGUID);
	}
}
