/*
 * Builds SQL fragments and runs small queries through `DbSvr`. It escapes LIKE wildcards, turns a
 * collection into an OR chain, and rewrites $in(col, key) and #in(col, key) markers in SQL text
 * into those chains before building an `Eso`. The last group repeats the query helpers on the
 * default data source, `DbSvr.getDbService(null)`.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlUtil {
	
	public static String escapeLikeStr(String str) {
		if (StringUtil.isNotBlank(str)) {
			// '[' is replaced first so the brackets added for '%' and '_' are not escaped again.
			// For example, "5%_a" becomes "5[%][_]a". Blank or null input is returned unchanged.
			str = str.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]");
		}
		return str;
	}
	
	/**
	 * [1, "O'K"] with alias "t.id" gives " (t.id=1 or t.id='O''K') ". Numbers stay unquoted, other
	 * values are quoted with single quotes doubled, and nulls are skipped. An empty or all-null
	 * collection returns "".
	 */
	@SuppressWarnings("unchecked")
	public static String getOrSqlStr(Collection c, String colAlias) {
		
		StringBuilder sb=new StringBuilder(" (");   
        boolean isF=true;
        for(Object id : c){
        	if(id==null){
        		continue;
        	}
        	if(!isF){
                sb.append(" or ");   
            }else{
                isF=false;
            }
            
            sb.append(colAlias).append("=");
            
            if(id instanceof Number){
            	sb.append(id);
            }else{
            	sb.append("'").append(String.valueOf(id).replace("'", "''")).append("'");
            }
        }
        sb.append(") ");
        return (isF?"":sb.toString());
	}
	
	@SuppressWarnings("unchecked")
	public static String transformIn2orForSql(String sql, Map param) {
		// The arguments cannot contain ')'. The part before the comma is the column, used
		// untrimmed, and the part after it is the trimmed key of a `List` in `param`.
		String reg = "[\\$#]in\\([^)]+\\)";
        Pattern ptn = Pattern.compile(reg);
        Matcher mtc = ptn.matcher(sql);
        String item;
        while (mtc.find()) {
        	item=mtc.group();
        	String it=item.replace("$in(", "").replace("#in(", "").replace(")", "");
        	String[] its=it.split(",");
        	List vl=(List)param.get(its[1].trim());
        	// When the list is missing or empty, "#in" becomes "1=0" so nothing matches, and "$in"
        	// becomes "1=1" so the filter is dropped.
        	if(vl==null || vl.isEmpty()){
                if(item.indexOf("#")>-1){
                	sql=sql.replace(item, "1=0");
                }else{
                	sql=sql.replace(item, "1=1"); 
                }
        	}else{
        		// `replace` rewrites every identical copy of the marker at once. For example,
        		// "$in(cguid, list )" with ["1","2"] becomes " (cguid='1' or cguid='2') ".
        		sql=sql.replace(item, getOrSqlStr(vl, its[0]));
        	}
        }
        
        return sql;
	}
	
	@SuppressWarnings("unchecked")
	public static Eso transformIn2orForEso(String sqlid, Map param, DbSvr dbSvr) {
		// The SQL text is looked up by id, rewritten, and then bound with the same parameters.
		String sql = dbSvr.getSQL(sqlid);
		sql = transformIn2orForSql(sql, param);
		return new SqlInfo(sql).getEso(param);
	}
	
	
	/**
	 * for test
	 */
	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		String sql="select * from where $in(cguid, list )  and $in(ccode,codeList)";
		Map param=new HashMap();
		List list=new ArrayList();
		list.add("1");
		list.add("2");
		param.put("list", list);
		param.put("codeList", list);
		System.out.println("newSql:"+transformIn2orForSql(sql,param));
	}
	
	
	// 通用方法
	
	public static Map executeQueryOne(DbSvr dbsvr, Eso eso) {
		List<Map> list = dbsvr.executeQuery(eso);
		// Returns the first row, or an empty map when there are no rows, so callers get no null
		// from this method.
		return (list!=null && !list.isEmpty() ? list.get(0) : new HashMap());
	}
	public static Map getMapResult(DbSvr db,String table,String key,Object value){
		Map result=new HashMap();
		// Other value types are quoted from their `String.valueOf` text. Strings are quoted with
		// single quotes doubled, and `Number` values stay unquoted, so key "cguid" with value 5
		// gives "cguid=5".
		String ValueForSql="'"+String.valueOf(value).replace("'", "''")+"'";
		if (value instanceof String) {
			ValueForSql= "'" + ((String) value).replace("'", "''") + "'";
		} else if (value instanceof Number) {
			ValueForSql= value.toString();
		}
		// The table and key are placed into the statement as given.
		String sql="select * from "+table+" where "+key+"="+ValueForSql;
		result=db.getOneRecorder(sql, new Object[0]);
		return result;
	}
	
	public static Map executeQueryOne(DbSvr dbsvr, String sql, DataMsgBus bus) {
		return executeQueryOne(dbsvr, new SqlInfo(sql).getEso(bus));
	}
	
	// The same on the default database (cash and bank management)
	
	/** The first column of the first row; null when there is none. */
	public static String exeForString(String sql) {
		return DbSvr.getDbService(null).getStringResult(sql, new Object[0]);
	}
	
	public static String exeForString(String sql, DataMsgBus bus) {
		// The `Eso` is built from the SQL text and the bus values, then the single string result
		// is read.
		return DbSvr.getDbService(null).exeEsoForString(new SqlInfo(sql).getEso(bus));
	}
	
	public static Map exeForMap(Eso eso) {
		return executeQueryOne(DbSvr.getDbService(null), eso);
	}
	
	public static Map exeForMap(String sql, DataMsgBus bus) {
		return executeQueryOne(DbSvr.getDbService(null), sql, bus);
	}
	
	/**
	 * Runs on the default data source and returns every row.
	 */
	public static List<Map> exeForList(Eso eso) {
		return DbSvr.getDbService(null).executeQuery(eso);
	}
	
	public static List<Map> exeForList(String sql) {
		return DbSvr.getDbService(null).getListResult(sql, new Object[0]);
	}
	
	public static Map getMapResult(String table, String key, Object value) {
		return getMapResult(DbSvr.getDbService(null), table, key, value);
	}
	
}
