package com.meltavan.a6.finance.business.voucher.write.service;

import com.meltavan.platform.db.DbSvr;

import java.util.List;

/**
 * Posts audited vouchers to the general, detail and auxiliary ledgers, either as a list or one at
 * a time.
 */
public interface IWriteAccount {

    /**
     * 更新总账、明细账、辅助明细账
     * 
     * @param voucherIdList 审核的凭证GUID列表
     * @param userId 用户ID
     * @param db 数据源
     */
    void addGlAccountAndAssitBook(List<String> voucherIdList, String userId, DbSvr db);

    /**
     * 更新总账、明细账、辅助明细账
     * 
     * @param voucherId 审核的凭证GUID
     * @param userId 用户ID
     * @param db 数据源
     */
    void addGlAccountAndAssitBook(String voucherId, String userId, DbSvr db);

}
