/*
 * Static helpers that build insert, update, delete and select statements through the platform Crud
 * builder and run them on one shared DbSvr. Each method takes column names plus a map from column
 * name to value. SqlUtil.defineParamsValues picks the values for those names, Crud turns names and
 * values into an Eso, and dbSvr runs it. The two lookup methods share getLoadEso, which sets
 * conditions on the given fields and selects "*". getLoadSql only builds select text for callers
 * to bind themselves.
 */
package com.meltavan.a6.ftc.tr.util;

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
	 * Obtained once when the class loads, with null passed to getDbService; every statement in
	 * this class runs through this instance.
	 */
	private static final DbSvr dbSvr = DbSvr.getDbService(null);
	private static final Logger log = Logger.getLogger(DbUtil.class);


	/**
	 * 根据指定字段 更新指定表
	 * @param table 要修改的表名
	 * @param columns 需要修改的字段
	 * @param where 作为更新条件的字段
	 * @param map 字段名=>取值的映射
	 */
	public static void update(String table,String[] columns,String[] where,Map map){
		// The SET values and the WHERE values both come from the same map, so a key named in both
		// arrays supplies the same value to each part.
		Object[] values = com.meltavan.platform.util.SqlUtil.defineParamsValues(columns, map);
		Object[] whereValues = com.meltavan.platform.util.SqlUtil.defineParamsValues(where, map);
		Crud crud = new Crud(table);
		crud.define(columns,values);
		crud.defineCondition(where,whereValues);
		Eso esoUpdate = crud.getUpdateEso();
		dbSvr.execute(esoUpdate);
	}

	/**
	 * 根据指定字段 更新指定表(此命名样式用于配置XML，prm取字符串是用,分割)
	 */
	public static void update(String table,String columnString,String whereString,Map map){
		// Splits on commas with no trimming: "a,b" becomes {"a","b"}, but "a, b" yields " b" as
		// the second name.
		update(table,columnString.split(","),whereString.split(","),map);
	}

	/**
	 * 向指定表插入数据
	 * @param table 要插入数据的表
	 * @param insertFields 需要插入的字段
	 * @param map 字段名=>取值的映射
	 */
	public static void insert(String table,String[] insertFields,Map map){
		Object[] values = com.meltavan.platform.util.SqlUtil.defineParamsValues(insertFields, map);
		Crud crud = new Crud(table);
		crud.define(insertFields,values);
		Eso esoInsert = crud.getInsertEso();
		dbSvr.execute(esoInsert);
	}


	/**
	 * 删除指定表中的数据
	 * @param table 要删除数据的表
	 * @param where 判断条件
	 * @param map 字段名=>取值的映射
	 */
	public static void delete(String table,String[] where,Map map){
		Object[] values = com.meltavan.platform.util.SqlUtil.defineParamsValues(where, map);
		Crud crud = new Crud(table);
		crud.defineCondition(where,values);
		Eso esoDel = crud.getDeleteEso();
		dbSvr.execute(esoDel);
	}

	/**
	 * 根据指定字段查询数据
	 * @param table 要查询的表
	 * @param map 条件字段名=>取值的映射
	 * @param fieldsToSearch 查询条件字段
	 */
	public static List<Map> loadDetail(String table,Map map,String ... fieldsToSearch){
		Eso esoLoad = getLoadEso(table,map,fieldsToSearch);
		return dbSvr.executeQuery(esoLoad);
	}

    /**
     * 根据指定字段查询一条数据
     * @param table 要查询的表
     * @param map 条件字段名=>取值的映射
     * @param fieldsToSearch 查询条件
     */
	public static Map loadMain(String table,Map map,String... fieldsToSearch) {
		// Builds the same Eso as loadDetail and differs only in running it through dbSvr.load
		// instead of executeQuery.
		Eso esoLoad = getLoadEso(table,map,fieldsToSearch);
		return dbSvr.load(esoLoad);
	}

	/**
	 * Builds parameterised select text without running it. For table T and fields {a,b} it returns
	 * "select * from T where a=? and b=?". With an empty array there is no where clause. Values
	 * are not bound here, so the caller must bind them in field order.
	 */
	public static String getLoadSql(String table,String[] fields,Map map){
        String sql = "select * from "+table;

        StringBuilder sb = new StringBuilder();
        List<String> sc = new ArrayList<String>();
        for(int i=0;i<fields.length;i++){
            StringBuilder s = new StringBuilder();
            s.append(fields[i]).append("=?");
            sc.add(s.toString());
        }

        if(sc.size()>0){
            sql += (" where " + StringUtils.join(sc.toArray()," and "));
        }

        return sql;
    }

    public static Eso getLoadEso(String table,Map mapping,String[] fields){
        Object[] params = com.meltavan.platform.util.SqlUtil.defineParamsValues(fields, mapping);
        Crud crud = new Crud(table);
        crud.defineCondition(fields,params);
        return crud.getLoadEso(new String[]{"*"});
    }

    /**
     * Copies only the named keys; a name the bus lacks is still put into the result with whatever
     * bus.get returns for it.
     */
    public static Map busToMap(DataMsgBus bus, String... params) {
        Map result = new HashMap();
        for (String param : params) {
            result.put(param, bus.get(param));
        }
        return result;
    }

    /**
     * Wraps the single value as the one-element parameter array that checkExists expects for that
     * table and column.
     */
    public static boolean checkExist(String table, String column, String result) {
        return dbSvr.checkExists(table, column, new Object[]{result});
    }

    /**
     * Copies every key of a one-entry bus into a map and prints the value for lowercase "a". The
     * key sent is uppercase "A", so what prints depends on how DataMsgBus stores its keys.
     */
    public static void main(String[] args) {
        DataMsgBus bus = new DataMsgBus();
        bus.send("A","1");

        Map map = new HashMap();
        Iterator iterator = bus.keySet().iterator();
        while(iterator.hasNext()){
            String next = (String) iterator.next();
            map.put(next, bus.get(next));
        }
        System.out.println(map.get("a"));
    }

}
