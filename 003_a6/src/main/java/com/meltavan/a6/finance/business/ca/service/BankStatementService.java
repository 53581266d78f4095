/*
 * Reads and writes CA_BankStatement rows through the platform DbSvr. save turns a model into a
 * column map and inserts it, and loadBankStatement maps query rows back onto BankStatement
 * objects. batchUpdate applies one set of values to many rows keyed by cGUID. canelContrast runs a
 * registered SQL statement, looked up by key, with the given parameters. Every method except
 * loadBankStatement uses the default service.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.ca.inf.IBankStatement;
import com.meltavan.a6.finance.business.ca.model.BankStatement;
import com.meltavan.a6.finance.business.ca.util.ConvertUtil;
import com.meltavan.a6.finance.business.model.BaseModel;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 银行对账单服务：对账单行（CA_BankStatement）的读取、保存、对账标志的批量修改与取消对账。
 */
public class BankStatementService implements IBankStatement {

    private static final String TABLE = "CA_BankStatement";

    /**
     * Key of the registered SQL that undoing a reconciliation runs; the setter replaces the key.
     */
    private String canelContrast = "finance_ca_bankcontrast_cancel.cancelbank";

    /**
     * 保存一行对账单
     */
    @Override
    public boolean save(BaseModel statement) {
        Map row = ConvertUtil.couvertModel2Map(statement);
        // Any class entry from the conversion is dropped so it is not defined as a column value.
        row.remove("class");
        Crud crud = new Crud(TABLE);
        crud.defineValue(row);
        DbSvr.getDbService(null).execute(crud.getInsertEso());
        return true;
    }

    /**
     * 按查询取对账单行，每行一个对象
     */
    @Override
    public List<BankStatement> loadBankStatement(Eso param, DbSvr db) {
        List<Map> list = db.executeQuery(param);
        List<BankStatement> result = new ArrayList<BankStatement>();
        for (Map bank : list) {
            BankStatement statement = new BankStatement();
            ConvertUtil.convertMap2Model(bank, statement);
            result.add(statement);
        }
        return result;
    }

    /**
     * 把 params 的各字段写入所给的各行
     */
    @Override
    public boolean batchUpdate(List<String> guids, Map<String, Object> params) {
        DbSvr db = DbSvr.getDbService(null);
        List<Eso> esoList = new ArrayList<Eso>();
        for (String cGUID : guids) {
            // One update statement per cGUID, each setting every entry of params; executeAllEso
            // then runs the whole list.
            Crud crud = new Crud(TABLE);
            crud.defineValue(params);
            crud.defineCondition("cGUID", cGUID);
            esoList.add(crud.getUpdateEso());
        }
        db.executeAllEso(esoList);
        return true;
    }

    /**
     * 查询是否有结果
     */
    @Override
    public boolean check(Eso eso, String tablename) {
        return DbSvr.getDbService(null).exeEsoHasResult(eso);
    }

    @Override
    public void canelContrast(Map<String, String> param) {
        DbSvr db = DbSvr.getDbService(null);
        // The registered SQL is looked up by key and bound to param before it runs.
        db.execute(db.getSQLInfo(canelContrast).getEso(param));
    }

    public void setCanelContrast(String canelContrast) {
        this.canelContrast = canelContrast;
    }
}
