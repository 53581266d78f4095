package com.meltavan.a6.finance.business.voucher.write.service;

import java.util.List;

/**
 * Counterpart of IWriteAccount; unlike it, takes no user or DbSvr argument.
 */
public interface ICancelWriteAccount
{
	/**
	 * 更新总账、明细账、辅助明细账
	 * @param voucherIdList 审核的凭证GUID列表
	 */
	void minusGlAccountAndAssitBook(List voucherIdList);

	/**
	 * 更新总账、明细账、辅助明细账
	 * @param voucherId 审核的凭证GUID
	 */
	void minusGlAccountAndAssitBook(String voucherId);
}
