/*
 * Static lookups against the ledger account table and the assist accounting type table, each
 * getting its own platform database service handle per call. The single-row lookups return the
 * first match as a map. getLastLevelAccts turns an account guid into its code and then hands off
 * to getLastLevelAcctsByCode, which finds leaf accounts by code prefix. getAllAssitTypeM builds a
 * keyed index over the list that getAllAssistTypes returns.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.util;

import com.meltavan.platform.db.DbSvr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class AcctUtils {

	/*
	 * 判断科目是否有辅助核算
	 */
	public static boolean getAcctAssists(String cguid) {
		boolean result = false;
		// Runs the named statement with the guid as its only parameter and passes its existence
		// result straight through.
		result = DbSvr.getDbService(null).isExist(
				"finance_gl_base_cfoppacctset.hasassists", new Object[] { cguid });
		return result;
	}

	/*
	 * 根据科目guid获取科目信息
	 */
	public static Map getAcctByGUID(String cguid) {
		Map m = new HashMap();
		m = DbSvr.getDbService(null).getOneRecorder(
				"select cguid,ccode,cname from gl_account where cguid=?",
				new Object[] { cguid });
		return m;
	}
	
	/*
	 * 根据科目Code获取科目信息
	 */
	public static Map getAcctByCode(String ccode) {
		return DbSvr.getDbService(null).getOneRecorder(
				"select cguid,ccode,cname from gl_account where ccode=?",
				new Object[] { ccode });
	}
	
	/*
	 * 根据科目Code获取科目ILeaf信息
	 */
	public static Map getAcctILeafByCode(String ccode) {
		return DbSvr.getDbService(null).getOneRecorder(
				"select ileaf from gl_account where ccode=?",
				new Object[] { ccode });
	}
	
	/*
	 * 根据辅助核算TableName、Code获取辅助核算信息
	 */
	public static Map getAssitConByTblAndCode(String tableName,String ccode) {
		return DbSvr.getDbService(null).getOneRecorder(
				"select cguid,ccode,cname from " + tableName + " where ccode=?",
				new Object[] { ccode });
	}
		
	/*
	 * getLastLevelAccts(科目guid) 获取该科目下的末级科目
	 */
	public static List<Map> getLastLevelAccts(String cguid) {
		List<Map> accts = new ArrayList<Map>();
		// A null or empty guid gives null, not an empty list, so callers must check for null.
		if (cguid == null || "".equals(cguid))
			return null;
		String ccode = "";
		// An unknown guid gives no record, so the default "" is used and the method returns null.
		ccode= MapUtils.getString(getAcctByGUID(cguid), "ccode", "");
		if ("".equals(ccode))
			return null;
			
		accts = getLastLevelAcctsByCode(ccode);

		return accts;
	}
	
	/*
	 * getLastLevelAcctsByCode(科目编码) 获取该科目下的末级科目
	 */
	@SuppressWarnings("unchecked")
	public static List<Map> getLastLevelAcctsByCode(String ccode) {			
		if (ccode == null || "".equals(ccode)) {
			return null;
		} else {
			// The prefix pattern for code "1002" is "1002%", which matches 1002 itself and any
			// longer code that starts with it, such as 100201, as long as that row has ileaf=1.
			return DbSvr
					.getDbService(null)
					.getListResult(
							"select cguid,ccode,cname from gl_account where ccode like ? and ileaf=1",
							new Object[] { ccode + "%" });
		}	
	}
	
	/*
	 * getAllAssitTypeM ()获取所有辅助核算类型，以"a"+guid为键
	 */
	public static Map getAllAssitTypeM() {		
		Map m = new HashMap();
		List assists = getAllAssistTypes();
		if (assists != null && assists.size() > 0) {
			for (@SuppressWarnings("rawtypes") Map assistType : (List<Map>) assists) {
				// Rows without a guid are skipped. Each type is stored under "a" plus its guid, so
				// guid "123" becomes key "a123". A repeated guid replaces the earlier entry.
				if ("".equals(MapUtils.getString(assistType, "cguid", "")))
					continue;				
				m.put("a" + MapUtils.getString(assistType, "cguid"), assistType);
			}
		}
		return m;
	}
	
	/**
	 * 查询所有的辅助核算类型列表
	 *
	 * */
	@SuppressWarnings("unchecked")
	public static List<Map> getAllAssistTypes() {
		return DbSvr.getDbService(null).getListResult(
				"select cguid,cidfieldname from gl_acctitemtype");
	}
}
