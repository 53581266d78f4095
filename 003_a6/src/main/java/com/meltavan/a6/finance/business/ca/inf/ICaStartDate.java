/*
 * Three lookups each return one CaStartDate for a unit id: getCash, getCorp (also keyed by
 * catGuid) and getBankAcctMap.
 */
package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.a6.finance.business.ca.model.CaStartDate;

public interface ICaStartDate {
	
	public CaStartDate getCash(String unitId);
	public CaStartDate getCorp(String unitId,String catGuid);
	public CaStartDate getBankAcctMap(String unitId);

}
