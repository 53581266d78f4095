/*
 * Blocks a period change by throwing BusinessException once any general-ledger account-book row
 * exists.
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.CollectionUtil;

import java.util.Map;

public class SysinitService implements IService {

	@Override
	public Object doService(Object... arg0) {
		Map m = (Map) arg0[1];
		/*
		 * 已修改且未选中时不做校验，直接返回
		 */
		if(CollectionUtil.getBoolean(m,"hasmody",false)&&!CollectionUtil.getBoolean(m,"selectedflag",false)){
			return null;
		}
		
		DbSvr conn = DbSvr.getDbService(null);
	    // Uses its own default connection, not one from arg0, and any row at all, even an all-zero
	    // one, blocks the change.
	    boolean isHasAccount = conn.isHasResult("select 1 from gl_accountbook",new Object[]{});
	    if(isHasAccount) throw new BusinessException("总账已有数据,期间不能修改!");
		
		return null;
	}

}
