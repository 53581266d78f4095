/*
 * Corporate-statement service contract over CorpStatement rows: single and batch save, update by
 * object or by GUID with a field map, batch update by GUID or by object list, batch delete by
 * GUID, loading from an Eso query through a supplied DbSvr, account lookup by bank-account GUID,
 * exchange-rate handling on one statement, and canelContrast.
 */
package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.a6.finance.business.ca.model.CorpStatement;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;

import java.util.List;
import java.util.Map;

/**
 * ICorpStatement .
 *			对公对账单服务接口
 */
public interface ICorpStatement extends IService {
    /**
     * Overloads the inherited save(BaseModel) with a cover flag; both forms remain callable.
     */
    public boolean save(CorpStatement obj, boolean cover);

    public String getAccount(String cbankacctguid);

    public List<CorpStatement> loadCorpStatement(Eso param, DbSvr db);

    public boolean batchSave(List<CorpStatement> statements, boolean boo);

    public boolean batchSave(List<CorpStatement> statements);

    public boolean update(CorpStatement obj);

    public boolean update(String guid, Map<String, Object> itemMap);

    public boolean batchUpdate(List<String> guids, Map<String, Object> params);

    public boolean batchUpdate(List<CorpStatement> items);

    public boolean delete(List<String> guids);

    public void accountToExchRate(CorpStatement statement);

    public void canelContrast(Map<String, String> paramMap);
}
