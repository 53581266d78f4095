/*
 * Bank-statement service contract: loads BankStatement rows for an Eso query through a supplied
 * DbSvr, batch-updates rows by GUID, checks an Eso against a named table and runs canelContrast,
 * with save inherited from IService.
 */
package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.a6.finance.business.ca.model.BankStatement;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;

import java.util.List;
import java.util.Map;

public interface IBankStatement extends IService{
    public List<BankStatement> loadBankStatement(Eso param, DbSvr db );
    public boolean batchUpdate(List<String> guids, Map<String,Object> params);
    public boolean check(Eso eso,String tablename);
    public void canelContrast(Map<String, String> paramMap);
    
}
