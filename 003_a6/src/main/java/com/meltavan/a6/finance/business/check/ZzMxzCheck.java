/*
 * Compares each leaf account's general-ledger row for the current period with its voucher-entry
 * sums, writing every mismatch into errMsg without stopping. check() indexes ledger rows by
 * cacctguid and runs check(zz, mxz) for each voucher-sum row. It then runs it with a null second
 * map for ledger rows left unmatched. The two-map check compares debit and credit amounts, and
 * also quantities when a unit guid is present. Each difference is rounded to a precision read from
 * preferences, and addErrorMsg fills the message template.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.a6.finance.business.accountbook.util.MapUtil;
import com.meltavan.a6.finance.business.accountbook.util.MathUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明细账检查
 *
 */
public class ZzMxzCheck extends BaseCheck
{

	public void check(Map zz, Map mxz)
	{
		String cName = MapUtil.getString(zz, mxz, "cname");
		String cCode = MapUtil.getString(zz, mxz, "ccode");
		// Both lengths come from preferences as strings; a missing or non-numeric value makes
		// parseInt throw before any comparison is made.
		int prec_curr = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
		int prec_qty = Integer.parseInt(Prefer.get("GL_Param_QtyDecLen"));
		// The absolute difference is rounded half-up. With a length of 2, a gap of 0.004 becomes
		// 0.00 and passes, while 0.005 becomes 0.01 and is reported.
		BigDecimal dDis = MathUtil.subtract(zz, mxz, "idebitamt").abs()
				.setScale(prec_curr, BigDecimal.ROUND_HALF_UP);
		if (MathUtil.compareToZero(dDis) != 0)
		{
			addErrorMsg(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_check_debitamt", new Object[0]),
					cName, cCode, "明细账", dDis.toString(), errMsg);
		}
		BigDecimal cDis = MathUtil.subtract(zz, mxz, "icreditamt").abs()
				.setScale(prec_curr, BigDecimal.ROUND_HALF_UP);
		if (MathUtil.compareToZero(cDis) != 0)
		{
			addErrorMsg(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_error_check_creditamt", new Object[0]),
					cName, cCode, "明细账", cDis.toString(), errMsg);
		}
		// 是否有核算数量
		if (StringUtil.isNotBlank(MapUtil.getString(zz, mxz, "cuomguid")))
		{
			BigDecimal dqDis = MathUtil.subtract(zz, mxz, "idebitqty").abs()
					.setScale(prec_qty, BigDecimal.ROUND_HALF_UP);
			if (MathUtil.compareToZero(dqDis) != 0)
			{
				addErrorMsg(CodeMsg.getInstance().getMsg(
						"finance_gl_acctclose_error_check_debitqty",
						new Object[0]), cName, cCode, "明细账",
						dqDis.toString(), errMsg);
			}
			BigDecimal cqDis = MathUtil.subtract(zz, mxz, "icreditqty").abs()
					.setScale(prec_qty, BigDecimal.ROUND_HALF_UP);
			if (MathUtil.compareToZero(cqDis) != 0)
			{
				addErrorMsg(CodeMsg.getInstance().getMsg(
						"finance_gl_acctclose_error_check_creditqty",
						new Object[0]), cName, cCode, "明细账",
						cqDis.toString(), errMsg);
			}
		}
	}

	@Override
	public boolean check()
	{

		List<Map> leafAcctZzList = dbSvr.queryIdForList(
				"finance_gl_acctclose_search.queryLeafAcctZzList", curPeriod);

		List<Map> acctVouSumList = dbSvr.queryIdForList(
				"finance_gl_acctclose_search.queryAcctVouSumList", curPeriod);

		Map<String, Map> leafAcctZzMap = new HashMap<String, Map>();

		if (leafAcctZzList != null)
		{
			for (Map m : leafAcctZzList)
			{
				leafAcctZzMap.put((String) m.get("cacctguid"), m);
			}
		}
		if (acctVouSumList != null)
		{
			for (Map vouSum : acctVouSumList)
			{
				String cAcctGUID = vouSum.get("cacctguid").toString();

				Map zz = leafAcctZzMap.get(cAcctGUID);

				check(zz, vouSum);

				// Removing matched accounts leaves only ledger rows without voucher sums for the
				// loop below.
				leafAcctZzMap.remove(cAcctGUID);
			}
		}

		// 只有总账，无分录的科目
		for (Map zz : leafAcctZzMap.values())
		{
			check(zz, null);
		}
		return isError();
	}

	public void addErrorMsg(String msg, String cName, String cCode, String accountBookName,
			String dis, StringBuilder errMsg)
	{
		// The iYear and iMonth placeholders take the inherited curPeriod values. Each message ends
		// with the rounded difference and an HTML line break, so messages stack line by line.
		msg = msg.replaceAll("iYear", curPeriod.get("iyear").toString())
				.replaceAll("iMonth", curPeriod.get("imonth").toString())
				.replace("cName", cName == null ? "" : cName).replace("cCode", cCode)
				.replace("accountBookName", accountBookName);
		errMsg.append(msg).append(dis + "<br/>");
	}

	@Override
	public boolean isInterrupt()
	{
		return false;
	}

	@Override
	public String getErrMsg()
	{
		return errMsg.toString();
	}

}
