/*
 * Manages one temporary table per form and user. createTable first drops any table of that name,
 * then derives column types from the Java types in one sample row. insertData inserts a list of
 * maps, taking the column list from the keys of the first map.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.db.TableInfo;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TempTableService {
	/**
	 * 获取当前用户使用的临时表名
	 * @param formid
	 * @return
	 */
	public static String getTempTableName(String formid){
		// For example, formid "inv" and user id 7 give "TMP_INV_7", so users do not share a table.
		return "TMP_" + formid.toUpperCase() + "_" + SessionHelper.getCurrentUserId();
	}
	/**
	 * 创建临时表
	 * @param tableName 表名
	 * @param m			创建表使用的数据——模型
	 * @param db		dbSvr
	 */
	public static void createTable(String tableName, Map m, DbSvr db){
		try {
			// Any failure to drop is ignored, so a table that does not exist yet does not stop
			// creation.
			dropTable(tableName, db);
		} catch (Exception e) {	}
		StringBuffer sb = new StringBuffer("create table ").append(tableName).append(" (");
		for (Object key : m.keySet()) {
			Object value = m.get(key);
			String type = null;
			// The type comes from the value, not the key, so a null value becomes varchar(100).
			if (value instanceof String)
				type = "varchar(100)";
			else if (value instanceof BigDecimal)
				type = "numeric(21,8)";
			else if (value instanceof Date)
				type = "datetime";
			else if (value instanceof Integer)
				type = "smallint";
			else //其他类型定义为字符型
				type = "varchar(100)";
			sb.append(key.toString()).append(" ").append(type).append(",");
		}
		// Replaces the trailing comma with the closing parenthesis.
		sb = sb.replace(sb.length() - 1, sb.length(), ")");
		db.execute(new SqlInfo(sb.toString()).getEso(null));
		TableInfo.evict(tableName, db);
	}
	/**
	 * 插入数据到临时表
	 * @param tableName
	 * @param datas
	 * @param db
	 */
	@SuppressWarnings("unchecked")
	public static void insertData(String tableName, List<Map> datas, DbSvr db){
		List<Eso> esos = new ArrayList<Eso>();
		// datas must not be empty. Columns come from the first row, and a key missing in a later
		// row is inserted as null.
		Map firstRow = datas.get(0);
		int colSize = firstRow.size();
		String[] fieldArray = new String[colSize];
		int i = 0;
		for (Object key : firstRow.keySet()) {
			fieldArray[i] = key.toString();
			i++;
		}
		
		String fields = StringUtil.join(fieldArray, ';');
		for (Map m : datas){
			Object[] insertValues = new Object[colSize];
			int colNum = 0;
			for (String col : fieldArray) {
				insertValues[colNum] = m.get(col);
				colNum++;
			}
			Crud crud = new Crud(tableName);
			crud.define(fields, insertValues);
			esos.add(crud.getInsertEso());
		}
		db.executeAllEso(esos);
	}
	/**
	 * 删除临时表
	 * @param tableName
	 * @param db
	 */
	public static void dropTable(String tableName, DbSvr db){
		String sql = "drop table " +tableName;
		db.execute(new SqlInfo(sql).getEso(null));
	}
}
