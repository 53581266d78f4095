/*
 * Static single-row lookups by cguid: an account's guid, code and full name (as cname), a full
 * accounting item type row, or a row of a table named by the caller.
 */
package com.meltavan.a6.finance.gl.refer.acctassistdynrow.util;

import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.Map;

public class AcctUtils {
	public static Map getAcctByGUID(String guid) {
		Map map = new HashMap();
		String sql = "select cguid,ccode,cfullname cname from gl_account where cguid=?";
		// The map from getOneRecorder replaces the empty one; callers such as UpdateAcctPlugin
		// test it for null.
		map = DbSvr.getDbService(null).getOneRecorder(sql, new Object[] { guid });
		return map;
	}
	
	public static Map getAssistInfo(String guid) {
		Map map = new HashMap();
		String sql = "select * from gl_acctitemtype where cguid=?";
		map = DbSvr.getDbService(null).getOneRecorder(sql, new Object[] { guid });
		return map;
	}
	
	public static Map getAssistConInfo(String cSQLTableName ,String guid) {
		Map map = new HashMap();
		// Only the guid is bound; the table name becomes part of the SQL text.
		String sql = "select * from "+cSQLTableName+" where cguid=?";
		map = DbSvr.getDbService(null).getOneRecorder(sql, new Object[] { guid });
		return map;
	}
}
