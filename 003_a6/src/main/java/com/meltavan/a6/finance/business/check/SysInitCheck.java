/*
 * Passes only when UtilService reports the GL module terminated; otherwise appends the
 * finance_gl_acctclose_10 message to errMsg and returns false.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.a6.finance.business.base.service.UtilService;
import com.meltavan.platform.info.CodeMsg;

/**
 * @ClassName: SysInitCheck
 */
public class SysInitCheck extends BaseCheck
{
	@Override
	public boolean check()
	{
		UtilService us = new UtilService();
		if (!us.isTerminated("GL"))
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_10", new Object[0]));
			return false;
		}
		return true;
	}

	@Override
	public boolean isInterrupt()
	{
		return true;
	}
}
