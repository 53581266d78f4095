/*
 * Cash-statement service contract: updates a CashStatement as a whole object or by GUID with a
 * field map, deletes by GUID, and lists Statement rows by two string keys.
 */
package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.a6.finance.business.ca.model.CashStatement;
import com.meltavan.a6.finance.business.ca.model.Statement;

import java.util.List;
import java.util.Map;

/**
 * 现金对账单服务接口
 */
public interface ICashStatement extends IService{

	public boolean update(CashStatement obj);;
	
	public boolean update(String guid, Map<String,Object> itemMap);;
	
 	public boolean delete(String guid);
 	
 	public List<Statement> findCashStatement(String cshiguid,String cTff); ;
	
}
