/*
 * Forwards a bill guid and type guid to VoucherValidModuleService.billtoStateVouValid, then always
 * returns null.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.platform.core.serviceInf.IService;

/**
 * 单据修改删除校验，与凭证流水比较
 */
public class BilltoVoucherValidService implements IService {

	@Override
	public Object doService(Object... params) {
		String cguid = null;
		String cTypeGuid = null;
		// A null in either argument skips the check; fewer than two params throws on the array
		// access.
		if(params[0] != null && params[1] != null){
			cguid = (String)params[0];
			cTypeGuid = (String)params[1];
			VoucherValidModuleService vm = new VoucherValidModuleService();
			vm.billtoStateVouValid(cguid, cTypeGuid);
		}
		return null;
	}

}
