/*
 * Verifies the operator's password: reads the stored cPWD for userId and asks the ACS.PwdSvc
 * service to validate the entered password against it.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.platform.core.MS;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.info.CodeMsg;

/**
 * @ClassName: UserCheck
 */
public class UserCheck extends BaseCheck
{
	private String userId; // 当前用户(操作员)
	private String pwd; // 密码

	public UserCheck(String userId, String pwd)
	{
		this.userId = userId;
		// Turning null into an empty string means the password service always receives a string
		// for the entered password.
		this.pwd = pwd == null ? "" : pwd; // 防止为null 错误
	}

	@Override
	public boolean check()
	{
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select cPWD from AOS_RMS_USER where cguid=?";
		// This local holds the stored value and shadows the field, which keeps the entered
		// password.
		String pwd = dbSvr.getStringResult(sql, new Object[] { userId });
		if (pwd == null)
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_01", null));
			return false;
		}

		MS ms = new MS("ACS.PwdSvc");

		Object result = ms.doService(new Object[] { "valid", this.pwd, pwd,
				userId });
		// An unknown user and a rejected password produce the same message.
		if (result == null || !(Boolean) result)
		{
			errMsg.append(CodeMsg.getInstance().getMsg(
					"finance_gl_acctclose_01", null));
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
