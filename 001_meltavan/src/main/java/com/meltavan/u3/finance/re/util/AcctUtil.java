/*
 * Turns assistant-item code ranges into SQL condition fragments. getAssistMap looks up each item's
 * ID field name and code table in GL_AcctItemType and fetches the codes in the item's range.
 * getAllAssistList forms the cross product of those per-field code lists, and
 * getAssistSqlParamList renders each combination as a chain of equality clauses. The public
 * overloads use a service fetched once from the context, while getAssistMap picks a connection per
 * account.
 */
package com.meltavan.u3.finance.re.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.u3.U3C;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.formula.acct.AssistantParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;


public class AcctUtil {
	/**
	 * Resolved once at class initialisation, so the context must already hold a dbsvr bean when
	 * AcctUtil is first used.
	 */
	private static DbSvr dbSvr = (DbSvr)Context.getBean("dbsvr");

	public static String getAcctItemTable(String  itemName){
		return getAcctItemTable(dbSvr, itemName);
	}

	private static String getAcctItemTable(DbSvr dbSvr, String  itemName){
		String sql = "select csqltablename from gl_acctitemtype where cname={cname}";
		SqlInfo sqlInfo = new SqlInfo(sql);
		Map params = new HashMap();
		params.put("cname", itemName);
		return dbSvr.exeEsoForString(sqlInfo.getEso(params));
	}

	public static List<Map> getAllCodes(String acctTable, String startCode, String endCode) {
		return getAllCodes(dbSvr, acctTable, startCode, endCode);
	}

	private static List<Map> getAllCodes(DbSvr dbSvr, String acctTable, String startCode, String endCode) {
		// Only the table name is spliced into the text; the codes travel as {startCode} and
		// {endCode} parameters.
		String sql = "select cCode from " + acctTable + " where ";
		StringBuilder acctSql = new StringBuilder();
		// Both codes blank means no range, and the null return makes getAssistMap skip the item.
		// Equal codes match one code, and a blank end gives an open range, so 1001 with '' becomes
		// ccode >= '1001'. Otherwise between includes both ends. Neither code may be null.
		if(startCode.equals("") && endCode.equals("")){
			return null;
		} else if(startCode.equals(endCode)){
			acctSql.append(" ccode ").append(" ={startCode} ");
		} else if(endCode.equals("")) {
			acctSql.append(" ccode ").append(" >={startCode} ");
		} else {
			acctSql.append(" ccode ").append(" between ").append("{startCode} and ");
			acctSql.append("{endCode} ");
		}
		Map params = new HashMap();
		params.put("startCode", startCode);
		params.put("endCode", endCode);
		SqlInfo sqlInfo = new SqlInfo(sql + acctSql);
		return dbSvr.executeQuery(sqlInfo.getEso(params));
	}

	/**
	 * Maps each item's ID field name to the codes in its range. Every "GUID" in that name becomes
	 * "Code", so cItemGUID is keyed as cItemCode. Items with no cIDFieldName are skipped. All
	 * lookups use the account connection.
	 */
	public static Map<String,List<Map>> getAssistMap(List<AssistantParam>  assistParamList, String accountId) throws Exception {
		Map<String, List<Map>> assistMap = new HashMap<String, List<Map>>();
		if(assistParamList == null || assistParamList.isEmpty()) {
			return assistMap;
		}
		DbSvr dbSvr;
		// A null account uses the default service; otherwise lookups run against that account's
		// database.
		if(accountId == null) {
			dbSvr = DbSvr.getDbService(null);
		} else {
			dbSvr = U3C.getAccountDbSvr(accountId);
		}
		for(AssistantParam param : assistParamList) {
			String itemName = param.getName();
			String startCode =  param.getStart();
			String endCode =  param.getEnd();
			String sql = "select cIDFieldName from GL_AcctItemType where cName=?";
			String cIDFieldName = dbSvr.getStringResult(sql, new Object[] { itemName });
			if(cIDFieldName == null || "".equals(cIDFieldName)){
				continue;
			}
			String acctTable = AcctUtil.getAcctItemTable(dbSvr, itemName);
			List<Map> codes = AcctUtil.getAllCodes(dbSvr, acctTable, startCode, endCode);
			if(codes == null) {
				continue;
			}
			assistMap.put(cIDFieldName.replaceAll("GUID", "Code"), codes);
		}

		return assistMap;

	}

	/**
	 * Builds the cross product of every field's codes, so fields with 2 and 3 codes give 6
	 * combined maps; an empty input map gives an empty list.
	 */
	public static List<Map> getAllAssistList(Map<String, List<Map>> map) {
		List<Map> allAssitList = new ArrayList<Map>();
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			allAssitList = getUnionList(allAssitList, getAssistList(key,map.get(key)));
			// Stopping here keeps an empty result empty, because getUnionList returns the next
			// list unchanged when its first list is empty.
			if(allAssitList.isEmpty()) {
				break;
			}
		}
		return allAssitList;
	}

	/**
	 * Renders each map as one string of clauses: {cItemCode=01} gives " and cItemCode = '01'".
	 * Values pass through escapeSql, while keys are appended as they are.
	 */
	public static List<String> getAssistSqlParamList(List<Map> assistList) {
		List<String> assistParamList = new ArrayList<String>();
		for(Map assistMap : assistList) {
			StringBuilder assistParam = new StringBuilder();
			for(Iterator iter = assistMap.keySet().iterator(); iter.hasNext();) {
				Object key =  iter.next();
				assistParam.append(" and ").append(key).append(" = ")
				.append("'").append(StringEscapeUtils.escapeSql(String.valueOf(assistMap.get(key)))).append("'");
			}
			assistParamList.add(assistParam.toString());
		}
		return assistParamList;
	}


	/**
	 * Each row's cCode becomes a one-entry map keyed by the field name; a row whose cCode is null
	 * throws NullPointerException.
	 */
	public static List<Map> getAssistList(String cIDFieldName, List<Map> codeList) {
		List<Map> assistList = new ArrayList<Map>();
		for(Map codeMap : codeList) {
			 String code = codeMap.get("cCode").toString();
			 Map assistMap = new HashMap();
			 assistMap.put(cIDFieldName, code);
			 assistList.add(assistMap);
		}
		return assistList;
	}

	/**
	 * An empty list1 returns list2 itself rather than a copy. Otherwise every pair is merged, with
	 * b's values winning on shared keys, so 2 by 3 entries yield 6; an empty list2 yields an empty
	 * list.
	 */
	public static List<Map> getUnionList(List<Map> list1, List<Map>list2) {
		List<Map> list = new ArrayList<Map>();
		if(list1.size() == 0) {
			return list2;
		}
		for(Map a : list1) {
			for(Map b : list2) {
				Map<Object,Object> unionMap = new HashMap<Object,Object>();
				unionMap.putAll(a);
				unionMap.putAll(b);
				list.add(unionMap);
			}
		}
		return list;
	}

}
