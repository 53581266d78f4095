/*
 * Turns database failures into CodeExceptions with readable text. doSQLException walks the cause
 * chain until it reaches a SQLException; if the chain ends first, it throws the innermost message.
 * dellSQLException then acts only on error code 547, passing it to the foreign-key handler.
 */
package com.meltavan.a6.finance.business.exception;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.CollectionUtil;
import com.microsoft.sqlserver.jdbc.SQLServerException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class ExceptionUtil
{
	public static void doSQLException(Throwable e)
	{

		if (e instanceof SQLServerException)
		{
			dellSQLException((SQLServerException) e);
		}
		else if (e.getCause() == null)
		{
			throw new CodeException("finance_gl_voucher.common.pure",
					new String[] { e.getMessage() });
		}
		else
		{
			Throwable ex = e.getCause();
			if (ex instanceof SQLException)
			{
				dellSQLException((SQLException) ex);
			}
			else
			{
				doSQLException(ex);
			}
		}
	}

	/**
	 * 异常信息处理（涉及数据库）
	 * 
	 * @param e
	 */
	private static void dellSQLException(SQLException e)
	{

		DbSvr db = DbSvr.getDbService(null);
		List<Map> acctItem = db.getListResult(
				"select csqltablename item, cname name from gl_acctitemtype",
				new Object[0]);
		int code = e.getErrorCode();
		String info = e.getMessage();
		switch (code)
		{
		case 547:
			dellFKException(acctItem, info);
			break;
		default:
			break;
		}

	}

	/**
	 * 外键约束异常
	 * 
	 * @param acctItem
	 * @param info
	 */
	private static void dellFKException(List<Map> acctItem, String info)
	{
		String table = null;
		for (Map map : acctItem)
		{
			// Each item type's table name is searched for in the driver message. The first one
			// found past the first character names the type in the thrown exception; no match
			// returns quietly, as do other error codes.
			if (info.indexOf(CollectionUtil.getStringFromMap(map, "item")) > 0)
			{
				table = CollectionUtil.getStringFromMap(map, "name");
				break;
			}
		}
		if (table != null)
		{
			throw new CodeException("finance_exception_fk",
					new String[] { table });
		}
	}
}
