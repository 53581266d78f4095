/*
 * Read-only lookups on accounts, assist types and assist tables through the platform DbSvr. Each
 * method gets its own service with getDbService(null) and keeps no state between calls.
 * getLastLevelAccts chains getAcctByGUID and getLastLevelAcctsByCode: it finds the account's code
 * from its GUID, then lists every leaf account under that code.
 */
package com.meltavan.a6.finance.business.cf.cfoppacctset.util;

import com.meltavan.platform.db.DbSvr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class AcctUtils {


	/**
	 * 根据科目GUID判断是否存在辅助项
	 * @param cAcctGUID
	 * @return
	 */
	public static boolean getAcctAssists(String cAcctGUID) {
		Boolean rtnLM=false;
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map param=new HashMap();
		param.put("cAcctGUID", cAcctGUID);
		// The named query hasassists receives cAcctGUID as its only parameter, and the result
		// reports whether it found any row.
		rtnLM=dbSvr.queryIdHasResult("finance_gl_base_cfoppacctset.hasassists", param);
		return rtnLM;
	}
	
	/**
	 * 根据科目guid查找科目
	 * @param cGUID
	 * @return
	 */
	public static Map getAcctByGUID(String cGUID) {
		Map rtnM=new HashMap();
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql= "select cguid,ccode,cname from gl_account where cguid=?";
		rtnM=dbSvr.getOneRecorder(sql, cGUID);
		return rtnM;
	}

	/**
	 * 根据科目编码获取科目
	 * @param code
	 * @return
	 */
	public static Map getAcctByCode(String code) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// 查找满足条件的科目
		String sql = "select cguid,ccode,cname from gl_account where ccode=?";
		return dbSvr.getOneRecorder(sql, code);
		
	}
	
	public static Map getAcctILeafByCode(String code) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// 查找满足条件的科目
		String sql = "select ileaf from gl_account where ccode=?";
		return dbSvr.getOneRecorder(sql, code);
		
	}
	
	public static Map getAssitConByTblAndCode(String table,String code) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// 在指定的辅助项表中按编码查找记录
		String sql = "select cguid,ccode,cname from "+table+" where ccode=?";
		return dbSvr.getOneRecorder(sql, code);
		
	}
	
	
	/**
	 * 根据科目的guid，获取该科目的最后一级科目
	 * @param supid
	 * @return
	 */
	public static List<Map> getLastLevelAccts(String supid) {
		List<Map> rtn=new ArrayList<Map>();
		// Returns null, not an empty list, for a missing GUID, and callers such as saveCfAccts
		// test for null.
		if(supid==null||"".equals(supid)) {
			return null;
		}

		Map m=AcctUtils.getAcctByGUID(supid);
		// MapUtils falls back to "" when no record or no code came back, so an unknown GUID also
		// yields null.
		String ccode=MapUtils.getString(m, "ccode", "");
		if("".equals(ccode)) {
			return null;
		}else {
			rtn=AcctUtils.getLastLevelAcctsByCode(ccode);
		}
		return rtn;
	}
	

	/**
	 * 根据科目代码找本级的ileaf=1的子科目
	 * @param code
	 * @return
	 */
	public static List<Map> getLastLevelAcctsByCode(String code){
		if(code!=null&&!"".equals(code)) {
			DbSvr dbSvr = DbSvr.getDbService(null);
			// Prefix match on the code: for code 1002, rows 100201 and 100202 match, and so does
			// 1002 itself when it is a leaf.
			return dbSvr.getListResult("select cguid,ccode,cname from gl_account where ccode like ? and ileaf=1", code+"%");
		}else {
			return null;
		}
	}

	/**
	 * 获取所有辅助项类别
	 * 
	 * @return Map
	 */
	public static Map getAllAssitTypeM() {
		Map rtnM = new HashMap();
		List<Map> allAssistTypes = getAllAssistTypes();
		if (null != allAssistTypes && allAssistTypes.size() > 0) {
			for (Map m : allAssistTypes)
				if(!"".equals(MapUtils.getString(m, "cguid", "")))
				rtnM.put("a" + MapUtils.getString(m, "cguid"), m);
		}
		return rtnM;
	}
	
    /**
     * 获取所有辅助项类别
     * 
     * @return List
     */
    public static List<Map> getAllAssistTypes() {
        return DbSvr.getDbService(null).getListResult("select cguid,cidfieldname from gl_acctitemtype");
    }

	
}
