package com.meltavan.a6.finance.business.util;

import com.meltavan.a6.finance.business.formula.modal.sql.acct.AssistantParam;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves assistant accounting item ranges into code lists, then into every combination of codes
 * as SQL filter fragments.
 */
public class AcctUtil {
	/**
	 * getAcctItemTable and getAllCodes query through this default-source service; getAssistMap
	 * reads through the service of the account it is given.
	 */
	private static DbSvr dbSvr = DbSvr.getDbService(null);
	
	/**
	 * @param cName
	 * @return String
	 */
	public static String getAcctItemTable( String cName ){
		return getAcctItemTable( dbSvr, cName );
	}
	
	private static String getAcctItemTable( DbSvr svr, String cName ){
		String sql = "select csqltablename from gl_acctitemtype where cname=?";
		
		return svr.getStringResult( sql, new Object[]{cName} );
	}
	
	/**
	 * @param table
	 * @param startCode
	 * @param endCode
	 * @return List<Map>
	 */
	public static List<Map> getAllCodes( String table,String startCode,String endCode){
		return getAllCodes( dbSvr, table, startCode, endCode );
	}
	
	private static List<Map> getAllCodes( DbSvr svr, String table,String startCode,String endCode){
		
		String sql = "select cCode from " + table + " where ";

		StringBuilder assistBuf = new StringBuilder();
		// Both bounds empty yields null rather than an empty list, and that null is stored in the
		// assist map for the item.
		if ( startCode.equals("") && endCode.equals("") ) {
			 return null;
		}else{
			// Equal bounds match exactly, an empty end gives an open range from start, and
			// anything else is an inclusive between.
			if ( startCode.equals(endCode) ) {
				assistBuf.append(" ccode ").append(" ='").append(escapeLiteral(startCode)).append("' ");
			}else{
				if ( endCode.equals("") ) {
					assistBuf.append(" ccode ").append(" >='").append(escapeLiteral(startCode)).append("' ");
				}else{
					assistBuf.append(" ccode ").append(" between '").append(escapeLiteral(startCode)).append("' and '").append(escapeLiteral(endCode)).append("' ");
				}
			}
		}	
		
		return svr.executeQuery( new SqlInfo(sql + assistBuf).getEso(new HashMap()) );
	}
	
	/**
	 * Doubles single quotes so the value stays inside its quoted literal, e.g. a'b becomes a''b.
	 */
	private static String escapeLiteral( String value ) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 3 Paser pssiq assistant list to assistant map
	 * E.g. { BENITEM=[{cCode=01}, {cCode=02}],  GUID=[{cCode=11}, {cCode=12}] }
	 * @param assistList
	 * @throws Exception 
	 */
	public static Map<String, List<Map>> getAssistMap( List<AssistantParam> assistList, String accountId ) throws Exception {
		Map<String, List<Map>> result = new HashMap();
		if ( null == assistList || assistList.isEmpty() ){
			return result;
		}
		DbSvr dbSvr = DbSvr.getDbService(accountId);
		for (AssistantParam param : assistList ) {			
			String name = param.getName();
			String start = param.getStart();
			String end = param.getEnd();
			// Search fields names
			String fieldSql = "select cIDFieldName from GL_AcctItemType" + " where cName=?";
			String field = dbSvr.getStringResult(fieldSql, new Object[]{name});
			// Items with no ID field name configured are skipped and get no map entry.
			if (null == field || "".equals(field)) {
				continue;
			}
			// The map key is the ID field name with GUID replaced, e.g. cDeptGUID becomes
			// cDeptCode.
			field = field.replaceAll("GUID", "Code");
			// Search tables names
			String table = AcctUtil.getAcctItemTable(dbSvr, name);
			// Cacu
			List<Map> allCodes = AcctUtil.getAllCodes(dbSvr, table, start, end);
			result.put(field, allCodes);
		}
		return result;
	}
	
	/*
	 * 4 Paser assistant map to assistant sql parameter list. 
	 * E.g. [ " and BENITEM = '01' and GUID = '11'", 
	 * E.g.   " and BENITEM = '01' and GUID = '12'", 
	 * E.g.   " and BENITEM = '02' and GUID = '11'", 
	 * E.g.   " and BENITEM = '02' and GUID = '12'"]
	 */
	public static List<Map> getAllAssistList( Map<String, List<Map>> assistMap ) {
		List<Map> rtnList = new ArrayList<Map>();
		
		// Builds the cross product across keys, e.g. 2 codes for one key and 3 for another give 6
		// maps; order follows HashMap iteration. An item whose range matches no code leaves no
		// combination.
		for (String key : assistMap.keySet()) {
			if (assistMap.get(key) == null) {
				continue;
			}
			List<Map> assistList = getAssistList( key, assistMap.get(key) );
			rtnList = getUnionList( rtnList, assistList );
			if (rtnList.isEmpty()) {
				break;
			}
		}
		
		return rtnList;
	}

	public static List<String> getAssistSqlParamList( List<Map> allAssistList ){
		List<String> sqlParamList = new ArrayList<String>();
		for(Map map : allAssistList) {
			StringBuilder sb = new StringBuilder();
			for (Object key : map.keySet()) {
				sb.append(" and ").append(key).append(" = '").append(escapeLiteral(String.valueOf(map.get(key)))).append("'");
			}
			sqlParamList.add(sb.toString());
		}
		
		return sqlParamList;
	}
	
	public static List<Map> getAssistList(String assistKey, List<Map> codeList) {
		List<Map> rtnList = new ArrayList<Map>();
		
		for (Map codeMap : codeList) {
			// Every row must carry a non-null cCode.
			String code = codeMap.get("cCode").toString();
			Map rtnMap = new HashMap();
			rtnMap.put(assistKey, code);
			rtnList.add(rtnMap);
		}
		
		return rtnList;
	}

	public static List<Map> getUnionList(List<Map> list, List<Map> anotherList) {		
		List<Map> rtnList = new ArrayList<Map>();
		// An empty accumulator returns anotherList itself, not a copy.
		if (list.size() == 0) {
			return anotherList;
		}
		
		for (Map map : list) {
			for (Map anotherMap : anotherList) {
				Map rtnMap = new HashMap();
				rtnMap.putAll(map);
				// On a duplicate key the value from anotherMap wins.
				rtnMap.putAll(anotherMap);
				rtnList.add(rtnMap);
			}
		}
		
		return rtnList;
	}
}
