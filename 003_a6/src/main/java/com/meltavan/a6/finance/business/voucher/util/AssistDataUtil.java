/*
 * Builds and runs a select of guid, code, name, short name and status from a named base-data
 * table, adding spec for the material table. The select covers the whole table, or only the rows
 * matched by caller-built OR conditions.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;

import java.util.List;
import java.util.Map;

public class AssistDataUtil {

	/**
	 * 根据表名获取辅助数据cguid，ccode，cname，csname 
	 * @param tableName 辅助数据表名
	 * @return 辅助数据list
	 */
	public static List<Map> getAssistData(String tableName) {
		String sql = "select cguid,ccode,cname,csname,istatus";
		
		if("cm_material".equalsIgnoreCase(tableName)){
			sql +=",cspec";
		}
		
		sql += " from "+tableName;
		
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		return dbSvr.getListResult(sql, new Object[0]);
	}

	/**
	 * 根据表名获取辅助数据cguid，ccode，cname，csname 
	 * @param tableName 辅助数据表名
	 * @param sbSql 以or开头的查询条件，为空时返回null
	 * @return 辅助数据list
	 */
	public static List<Map> getAssistData(String tableName,StringBuffer sbSql) {
		String con = sbSql.toString();
		
		if("".equals(con)){
			return null;
		}
		
		String sql = "select cguid,ccode,cname,csname,istatus";
		
		if("cm_material".equalsIgnoreCase(tableName)){
			sql +=",cspec";
		}
		
		sql += " from "+tableName;
		
		// 去掉条件开头的第一个or
		con = " where "+con.replaceFirst("or",  " ");
		
		sql += con;
		
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		return dbSvr.getListResult(sql, new Object[0]);
	}

}
