/*
 * Returns normally only when the account's period-map entry has an iinityear other than "0"; every
 * other path throws CodeException finance_checkacout, and a null account id becomes the default
 * data source id.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.util.Map;

public class CheckAcountUtil {

	public static void checkAcountUtil(String acctId) throws Exception {
		//账套id
		if( acctId == null ){
			acctId =  DbSvr.getDbService(null).getDsId();
		}
		if(!AcctInfoThread.checkPeriodMap(acctId)){
			Map periodMap = (Map) AcctInfoThread.getPeriodMap().get();
			Map result = (Map) periodMap.get(acctId);
			Object initFlag = result.get("iinityear");
			if(!"0".equals(initFlag)){
				return;
			}
		}
		throw new CodeException("finance_checkacout",new String[]{});

	}

}
