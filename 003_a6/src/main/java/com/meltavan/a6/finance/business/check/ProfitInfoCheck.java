/*
 * Validates the profit account and the profit-allocation account before closing; both are looked
 * up by code in the constructor. check() first rejects an allocation account that is missing,
 * non-leaf, cash, cash-flow, bank or has iProLo "1". It then compares that account with the profit
 * account, or with each leaf child of a non-leaf profit account, through checkAssistItem. Each
 * failure appends a CodeMsg text to the inherited errMsg and returns false at once. The one
 * exception is the no-leaf-children case, which records false and falls through to the final
 * return.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.a6.finance.business.base.model.Account;
import com.meltavan.a6.finance.business.base.service.AccountService;
import com.meltavan.platform.info.CodeMsg;

import java.util.List;

/**
 * @ClassName: ProfitInfoCheck
 */
public class ProfitInfoCheck extends BaseCheck
{
	private Account profitAcct;
	private Account profitAllotAcct;

	/**
	 * Field initializers run before the constructor body, so the lookups there can already use
	 * this service; check() reuses it to fetch leaf children.
	 */
	private AccountService as = new AccountService();

	public ProfitInfoCheck(String profitCode, String profitAllocCode)
	{
		this.profitAcct = as.getAccountByCCode(profitCode);

		this.profitAllotAcct = as.getAccountByCCode(profitAllocCode);

	}

	public Account getProfitAcctInfo()
	{
		return profitAcct;
	}

	public Account getDisProfitAcctInfo()
	{
		return profitAllotAcct;
	}

	@Override
	public boolean check()
	{
		boolean b = true;
		if (profitAllotAcct == null)
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_notExistProfitAllotAcct",
					new Object[0]));
			return false;
		}

		if (!profitAllotAcct.isLeafAcct())
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_profitAllotAcct_leaf",
					new Object[] { profitAllotAcct.getCcode() }));
			return false;
		}
		if (profitAllotAcct.isCash())
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_profitAllotAcct_cash",
					new Object[] { profitAllotAcct.getCcode() }));
			return false;
		}
		if (profitAllotAcct.isCashFlow())
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_profitAllotAcct_cashflow",
					new Object[] { profitAllotAcct.getCcode() }));
			return false;
		}
		if (profitAllotAcct.isBank())
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_profitAllotAcct_bank",
					new Object[] { profitAllotAcct.getCcode() }));
			return false;
		}

		// Only the exact string "1" trips this rule; null or any other value passes.
		if ("1".equals(profitAllotAcct.getString("iProLo")))
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_profitAllotAcct_proloss",
					new Object[] { profitAllotAcct.getCcode() }));
			return false;
		}

		if (!profitAcct.isLeafAcct())
		{
			// Every leaf under the profit account must match the allocation account; the loop
			// returns on the first mismatch, so later leaves add no messages.
			List<Account> accts = as.getAllLeafChildren(profitAcct.getCguid());
			if (accts == null || accts.isEmpty())
			{
				errMsg.append(CodeMsg.getInstance().getMsg(
						"finance_gl_acctclose_error_profitAllotAcct_ban",
						new Object[] { profitAllotAcct.getCcode() }));
				b = false;
			}
			else
			{
				for (Account acct : accts)
				{
					b = checkAssistItem(profitAllotAcct, acct);
					if (!b)
					{
						return false;
					}
				}
			}
		}
		else
		{
			b = checkAssistItem(profitAllotAcct, profitAcct);
		}
		return b;
	}

	/**
	 * acct1 is the allocation account and acct2 the profit-side account. A cuomguid on acct1
	 * requires one on acct2. When acct1 is an item or contact account, equalAccountLine must also
	 * find no difference between the two.
	 */
	private boolean checkAssistItem(Account acct1, Account acct2)
	{
		if (acct1.getCuomguid() != null && acct2.getCuomguid() == null)
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_profit_allot_num",
					new Object[] { acct2.getCcode(), acct1.getCcode() }));
			return false;
		}
		if (acct1.isAcctItem() || acct1.isContact())
		{
			if (!equalAccountLine(acct1.getCguid(), acct2.getCguid()))
			{
				errMsg.append(CodeMsg.getInstance().getMsg(
						"finance_gl_acctclose_error_profit_allot_assist",
						new Object[] { acct2.getCcode(), acct1.getCcode() }));
				return false;
			}
		}
		return true;
	}

	private boolean equalAccountLine(String cAcctGUID1, String cAcctGUID2)
	{
		// Guids are bound in the order 1, 2, 2, 1; any returned row counts as a difference, so
		// equality means the named query found nothing.
		return !dbSvr.queryIdHasResult(
				"finance_gl_acctclose.queryDifAssistItem", new Object[] {
						cAcctGUID1, cAcctGUID2, cAcctGUID2, cAcctGUID1 });
	}

	@Override
	public boolean isInterrupt()
	{
		return true;
	}
}
