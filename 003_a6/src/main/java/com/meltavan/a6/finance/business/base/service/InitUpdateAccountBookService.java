/*
 * Empties gl_accountbook, then rebuilds it through DictManager on the same connection only when
 * gl_account has at least one row. The service always returns null.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;

public class InitUpdateAccountBookService implements IService {

	public Object doService(Object... arg0) {
		DbSvr conn=DbSvr.getDbService(null);
		conn.update("delete from gl_accountbook", new Object[0]);
		boolean isHasAccount=conn.isHasResult("select 1 from gl_account", new Object[0]);
		if(isHasAccount){
			new DictManager().specAddGL_AccountSetGL_AccountBook(conn);
		}
		return null;
	}

}
