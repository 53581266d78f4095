/*
 * Wraps single-table insert, update, delete and select on the default data source. Each helper
 * reads the values for the given field names out of a param map with SqlUtil.defineParamsValues,
 * passes names and values to a Crud for the table, and executes the resulting Eso. Name arrays and
 * value arrays stay aligned by position. getLoadSql builds matching query text without values, and
 * busToMap copies chosen bus keys into a plain map.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.DataMsgBus;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DbUtil {

	/**
	 * Bound once at class load; every helper here uses this one service, and none takes another.
	 */
	private static final DbSvr dbSvr = DbSvr.getDbService(null);
	private static final Logger log = Logger.getLogger(DbUtil.class);
	/**
	 * 执行更新
	 * 
	 * @param table
	 * @param updFields
	 * @param conditionFileds
	 * @param param
	 */
	public static void update(String table, String[] updFields,
			String[] conditionFileds, Map param) {
		// Both value arrays are read from the same param map, aligned by position with updFields
		// and conditionFileds respectively.
		Object[] update = com.meltavan.platform.util.SqlUtil.defineParamsValues(updFields, param);
		Object[] condition = com.meltavan.platform.util.SqlUtil.defineParamsValues(conditionFileds, param);
		Crud crud = new Crud(table);
		crud.define(updFields, update);
		crud.defineCondition(conditionFileds, condition);
		Eso eso = crud.getUpdateEso();
		dbSvr.execute(eso);
	}

	public static void update(String table, String updFields,
			String conditionFileds, Map param) {
		// Names are split on commas without trimming, so "cname, cstate" yields " cstate" with a
		// leading space; String.split drops trailing empty entries.
		String[] fields = updFields.split(",");
		String[] conditions = conditionFileds.split(",");
		update(table, fields, conditions, param);
	}

	/**
	 * 执行插入
	 * 
	 * @param table
	 * @param insFields
	 * @param param
	 */
	public static void insert(String table, String[] insFields, Map param) {
		Object[] insertValues = com.meltavan.platform.util.SqlUtil.defineParamsValues(insFields, param);
		Crud crud = new Crud(table);
		crud.define(insFields, insertValues);
		Eso eso = crud.getInsertEso();
		dbSvr.execute(eso);
	}

	/**
	 * 执行删除
	 * 
	 * @param table
	 * @param conditionFields
	 * @param param
	 */
	public static void delete(String table, String[] conditionFields, Map param) {
		Object[] conditionValues = com.meltavan.platform.util.SqlUtil.defineParamsValues(conditionFields,param);
		Crud crud = new Crud(table);
		crud.defineCondition(conditionFields, conditionValues);
		Eso eso = crud.getDeleteEso();
		dbSvr.execute(eso);
	}

	/**
	 * 查询明细表
	 * 
	 * @param table
	 * @param param
	 * @param conditionFields
	 * @return List<Map>
	 */
	public static List<Map> loadDetail(String table, Map param,String... conditionFields) {
		Eso eso = getLoadEso(table, param, conditionFields);
		return dbSvr.executeQuery(eso);
	}

	/**
	 * 查询主表
	 * 
	 * @param table
	 * @param param
	 * @param conditionFields
	 * @return Map
	 */
	public static Map loadMain(String table, Map param,String... conditionFields) {
		Eso eso = getLoadEso(table, param, conditionFields);
		// Uses the same condition Eso as loadDetail but returns dbSvr.load's single Map instead of
		// a row list.
		return dbSvr.load(eso);
	}

	public static String getLoadSql(String table, String[] conditionFields,
			Map param) {
		// Builds text only and never reads param, so callers bind values themselves in field
		// order. Example: table t with {"a","b"} gives "select * from t where a=? and b=?", and an
		// empty array gives no where clause.
		String sql = "select * from " + table;
		StringBuilder conditionBuilder = new StringBuilder();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < conditionFields.length; i++) {
			conditionBuilder = new StringBuilder();
			conditionBuilder.append(conditionFields[i]).append("=?");
			list.add(conditionBuilder.toString());
		}
		if (list.size() > 0) {
			sql = sql + " where " + StringUtils.join(list.toArray(), " and ");
		}
		return sql;
	}

	/**
	 * 获取load得eso对象
	 * 
	 * @param table
	 * @param param
	 * @param conditionFields
	 * @return Eso
	 */
	public static Eso getLoadEso(String table, Map param,
			String[] conditionFields) {

		Object[] conditionValues = com.meltavan.platform.util.SqlUtil.defineParamsValues(conditionFields, param);
		Crud crud = new Crud(table);
		crud.defineCondition(conditionFields, conditionValues);
		// The single "*" column asks Crud for every column of the table.
		return crud.getLoadEso(new String[]{"*"});
	}

	/*
	 * 对象转换 busToMap
	 */
	public static Map busToMap(DataMsgBus bus, String... keys ) {
		// Every requested key is put even when the bus holds nothing for it, so the map has
		// exactly the listed keys.
		Map map = new HashMap();
		for(String key : keys){
			map.put(key, bus.get(key));
		}
		return map;
	}
	
	/**
	 * 判断表中是否存在指定字段值的记录
	 * 
	 * @param table
	 * @param judgeExistKey
	 * @param judgeExistValue
	 * @return
	 */
	public static boolean checkExist(String table, String judgeExistKey, String judgeExistValue) {
		return dbSvr.checkExists(table, judgeExistKey, new Object[]{judgeExistValue});
	}
	
	 /**
	  * Standalone check: sends A=1 on a bus, copies every bus key into a plain map as busToMap
	  * does for chosen keys, then prints the entry under lowercase a.
	  */
	 public static void main(String[] args){
		 DataMsgBus bus = new DataMsgBus();
		 bus.send("A", "1");
		 Map map = new HashMap();
		 Iterator iterator = bus.keySet().iterator();
		 while(iterator.hasNext()){
			 Object key = (String) iterator.next();
			 map.put(key, bus.get(key));
		 }
		 System.out.println(map.get("a"));
	 }
}
