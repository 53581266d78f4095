/*
 * Thin CRUD helpers over the default DbSvr. Column and condition names pick values from a map via
 * SqlUtil.defineParamsValues, a Crud builder turns them into an Eso, and the shared service runs
 * it. loadDetail and loadMain share getLoadEso and return all rows or one record. busToMap copies
 * named DataMsgBus entries into a plain map for these calls.
 */
package com.meltavan.u3.finance.re.util;

import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.DataMsgBus;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DbUtil {

    /**
     * Obtained once at class load; every helper here runs on this same default service.
     */
    private static final DbSvr dbSvr=DbSvr.getDbService(null);
    private static final Logger log=Logger.getLogger(DbUtil.class);

    public static void update(String table, String[] columns, String[] where,
            Map map) {
        // Both arrays read the same map, so a column named in both lists gets the same value in
        // SET and WHERE.
        Object[] values = SqlUtil.defineParamsValues(columns, map);
        Object[] whereValues = SqlUtil.defineParamsValues(where, map);
        Crud crud = new Crud(table);
        crud.define(columns, values);
        crud.defineCondition(where, whereValues);
        Eso eso = crud.getUpdateEso();
        dbSvr.execute(eso);
    }

    public static void update(String table, String columnString,
            String whereString, Map map) {
        // Splits on commas without trimming: "cName,cCode" with "cGUID" updates two columns keyed
        // by cGUID. Spaces after commas stay in the names.
        update(table, columnString.split(","), whereString.split(","), map);
    }

    public static void insert(String table, String[] columns, Map map) {
        Object[] values = SqlUtil.defineParamsValues(columns, map);
        Crud crud = new Crud(table);
        crud.define(columns, values);
        Eso eso = crud.getInsertEso();
        dbSvr.execute(eso);
    }

    public static void delete(String table, String[] where, Map map) {
        Object[] values = SqlUtil.defineParamsValues(where, map);
        Crud crud = new Crud(table);
        crud.defineCondition(where, values);
        Eso eso = crud.getDeleteEso();
        dbSvr.execute(eso);
    }

    public static List<Map> loadDetail(String table, Map map,
            String... whereColumnString) {
        Eso eso = getLoadEso(table, map, whereColumnString);
        return dbSvr.executeQuery(eso);
    }

    public static Map loadMain(String table, Map map,
            String... whereColumnString) {
        Eso eso = getLoadEso(table, map, whereColumnString);
        return dbSvr.load(eso);
    }

    /**
     * Builds text only: columns {cCode, cName} give "select * from T where cCode=? and cName=?".
     * An empty array gives no where clause, and the caller binds values in column order.
     */
    public static String getLoadSql(String table, String[] columns, Map params) {
        String sql = "select * from " + table;
        StringBuilder whereClause=new StringBuilder();
        List<String> list = new ArrayList<String>();
        StringBuilder sb;
        for (int i = 0; i < columns.length; i++) {
            sb=new StringBuilder();
            sb.append(columns[i]).append("=");
            sb.append("?");
            list.add(sb.toString());
        }

        if (list.size() > 0) {
            whereClause.append(" where ").append(
                    StringUtils.join(list.toArray(), " and "));
            sql+=whereClause.toString();
        }
        return sql;
    }

    public static Eso getLoadEso(String table, Map map,
            String[] whereColumnString) {
        // Condition values come from the map by column name, and all columns are selected.
        Object[] values = SqlUtil.defineParamsValues(whereColumnString, map);
        Crud crud = new Crud(table);
        crud.defineCondition(whereColumnString, values);
        return crud.getLoadEso(new String[] { "*" });
    }

    /**
     * Copies only the named keys, so bus entries absent from the list are not carried over.
     */
    public static Map busToMap(DataMsgBus msg, String... keys) {
        Map map = new HashMap();
        for (String key : keys) {
            map.put(key, msg.get(key));
        }
        return map;
    }

    public static boolean checkExist(String table, String pkCode, String value) {
        return dbSvr.checkExists(table, pkCode, new Object[] { value });
    }

    public static void main(String[] args) {

        DataMsgBus bus = new DataMsgBus();
        bus.send("A", "1");
        Map<String, Object> params = new HashMap<String, Object>();
        Set<String> set = (Set) bus.keySet();
        for (String key : set) {
            params.put(key, bus.get(key) );

        }
        System.out.println(params.get("a"));
    }

}
