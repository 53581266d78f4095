/*
 * Rewrites SQL text so that each table tied to a data-permission item of the current user is
 * replaced by a subquery keeping only permitted (or, for Exclude, non-permitted) rows. Every
 * public rewrite method ends in addDataRight2Sql. That method picks the account database from the
 * session, fills tableRelationMap on first use and reads the user's item values. It then expands
 * names containing "v_" into view definitions and substitutes the filtered tables. One shared
 * instance from getInstance is used, and tableRelationMap is cached across all calls on it.
 */
package com.meltavan.a6.common.dataRight.impl;

import com.meltavan.a6.common.dataRight.IDataRightPlugin;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.u3.U3C;
import com.meltavan.platform.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.xfire.transport.http.XFireServletController;

/**
 * 解析sql语句，使其包含数据权限
 */
public class RightConstructSqlPlugin extends SqlPlugin implements
		IDataRightPlugin {

	/**
	 * Maps a data item code (cCode) to its table name (cName); it is filled only while empty and
	 * is replaced whole by initMap.
	 */
	private volatile Map<String, String> tableRelationMap = new HashMap<String, String>();
	private SqlInfo sqlinfo;

	private static RightConstructSqlPlugin instance = new RightConstructSqlPlugin();

    public static RightConstructSqlPlugin getInstance() {
        return instance;
    }
    
    /**
     * sql 添加数据权限
     * */
    public void setValue(String key,String value){
        // The key is matched ignoring case; any key other than "sql" or "sqlid" changes nothing.
        if("sql".equalsIgnoreCase(key)){
            sqlinfo = new SqlInfo(getDataRightSqlBySql(value));
        }else if("sqlid".equalsIgnoreCase(key)){
            sqlinfo = new SqlInfo(getDataRightSqlBySqlid(value));
        }
    }
	
	public Eso getDataRightSqlByEso(Eso eso) {
		String sql = eso.getSql();
		Object[] params = eso.getParams();
		// Parameters and types are passed on unchanged; the added filter values go into the text
		// as quoted literals, so no parameters are added.
		return new Eso(addDataRight2Sql(sql, null,false), params, eso.getTypes());
	}

	public String getDataRightSqlBySql(String sql) {
		return addDataRight2Sql(sql, null,false);
	}

	public SqlInfo getDataRightSqlBySqlInfo(SqlInfo sqlinfo) {
		return createSql(addDataRight2Sql(sqlinfo.getSql().trim(), null,false));
	}

	public String getDataRightSqlBySqlid(String sqlid) {
		// createSqlWithId resolves the id to its sql text before the rewrite.
		return addDataRight2Sql(createSqlWithId(sqlid).getSql().trim(),
				null,false);
	}
	
	public Eso getDataRightSqlByEso(Eso eso, List<String> tables) {
		String sql = eso.getSql();
		Object[] params = eso.getParams();
		return new Eso(addDataRight2Sql(sql, tables,false), params, eso.getTypes());
	}

	public String getDataRightSqlBySql(String sql, List<String> tables) {
		return addDataRight2Sql(sql, tables,false);
	}

	public SqlInfo getDataRightSqlBySqlInfo(SqlInfo sqlinfo,List<String> tables) {
		return createSql(addDataRight2Sql(sqlinfo.getSql().trim(), tables,false));
	}

	public String getDataRightSqlBySqlid(String sqlid,List<String> tables) {
		return addDataRight2Sql(createSqlWithId(sqlid).getSql()
				.trim(), tables,false);
	}
	
	public String getDataRightExcludeSqlBySql(String sql) {
        return addDataRight2Sql(sql, null,true);
    }
    
    public String getDataRightExcludeSqlBySqlid(String sqlid) {
        return addDataRight2Sql(
                createSqlWithId(sqlid).getSql().trim(), null,true);
    }
    
    public Eso getDataRightSqlExcludeByEso(Eso eso) {
        String sql = eso.getSql();
        Object[] params = eso.getParams();
        return new Eso(addDataRight2Sql(sql, null,true), params, eso.getTypes());
    }

    public SqlInfo getDataRightSqlExcludeBySqlInfo(SqlInfo sqlinfo) {
        return createSql(addDataRight2Sql(sqlinfo.getSql().trim(), null,true));
    }

	/**
	 * Wraps each filtered table in "(select * from table where key in (...))", or "not in" when
	 * exclude is true.
	 */
	private String addDataRight2Sql(String sql,List<String> tables, boolean exclude) {
		// The session attribute accountID selects the account database; with no request or no
		// attribute the default DbSvr is used.
		HttpServletRequest request = XFireServletController.getRequest();
		Object account = null;
		String id = "";
		if( request != null ){
			account = request.getSession().getAttribute("accountID");
			if (account != null) {
				id = account.toString();
			}
		}
		DbSvr dbSvr = DbSvr.getDbService(null);
		try {
			// id is either the literal "" or the account's text, so this reference check tells
			// whether an account was found.
			if(id != ""){
				dbSvr = U3C.getAccountDbSvr(id);
			}
		} catch (SQLException e) {
			// On failure the default database service from above stays in use.
			e.printStackTrace();
		}
		
		// Turning every whitespace character into a space lets the later "table " matches work
		// across tabs and line breaks.
		String newsql = sql.replaceAll("dbo\\.", "").replaceAll("DBO\\.", "")
				.replaceAll("\\p{Space}", " ");
		String lowerNewsql = newsql.toLowerCase();
		// This prefix is 17 characters long, and delete(16, ...) below keeps the first 16, so each
		// filter starts with " (select * from " and one space.
		StringBuffer permissions = new StringBuffer(" (select * from  ");
		
    	int v = 0;
    	int k = 0;
    	
    	// The search for "v_" starts at offset 2 and ends once indexOf returns -1.
    	int index = 2;
    	if (tableRelationMap.size() == 0) {
			initMap(dbSvr);
		}
		Map<String, String> dataRight = getDataItemByUserId(dbSvr,tables);

		
		while (index > 1) {
			index = lowerNewsql.indexOf("v_", index);
			if (index > 0) {
				//处理v_开头的视图查询
				String converted = convertView2Table(dbSvr, newsql, index);
				// An unchanged text means the name was not a view, e.g. "v_code" inside
				// "inv_code"; otherwise the search resumes at the same offset inside the expanded
				// definition.
				if (converted.equals(newsql)) {
					//不是视图时跳过，避免重复匹配同一位置
					index += 2;
				}
				newsql = converted;
				lowerNewsql = newsql.toLowerCase();
			} else {
				break;
			}
		}

		for (String dataItem : dataRight.keySet()) {
			if (StringUtil.isNotBlank(dataRight.get(dataItem))) {
				String table = tableRelationMap.get(dataItem);
				if (table != null) {
					table = table.toLowerCase();
					// Only the first occurrence followed by a space is examined, and a table at
					// offset 0 is not filtered.
					int tableindex = lowerNewsql.indexOf(table + " ");
					
					if (tableindex > 0) {
						int tabindex = tableindex + table.length();
						// The table name keeps its casing from the sql.
						String tableInSql = newsql.substring(tableindex, tabindex);
		                permissions.delete(16, permissions.length());
                        String keyColumn = "";
                        if ("pl_user".equalsIgnoreCase(tableInSql)) {
                            keyColumn = "cPKID";
                        } else {
                            keyColumn = "cGUID";
                        }
						if(exclude){
							// Quotes are doubled and commas become "','", so values "g1,g2" on
							// ap_bill give " (select * from ap_bill where cGUID not in
							// ('g1','g2')) ".
							permissions.append(tableInSql).append(" ")
                            .append("where " + keyColumn + " not in ('")
                            .append(dataRight.get(dataItem).replaceAll("'", "''").replaceAll(",", "','"))
                            .append("'))")
                            .append(" ");
						}else{
							permissions.append(tableInSql).append(" ")
							.append("where " + keyColumn + " in ('")
							.append(dataRight.get(dataItem).replaceAll("'", "''").replaceAll(",", "','"))
							.append("'))")
							.append(" ");
						}
						// Collapsing double spaces lets the " table " replacement below match
						// occurrences that had several spaces.
						while (newsql.indexOf("  ") > 0) {
							newsql = newsql.replaceAll("  ", " ");
						}

						String newstr = lowerNewsql.substring(tabindex, lowerNewsql.length()).trim();
						// A keyword, comma, ")" or the end of the text right after the table means
						// it has no alias, so the table name is added as the alias and qualified
						// columns still resolve; with an alias such as "ap_bill b", the subquery
						// takes alias b.
						if (newstr.startsWith("where")
								|| newstr.startsWith("left")
								|| newstr.startsWith("union")
								|| newstr.startsWith("join")
								|| newstr.startsWith("group")
								|| newstr.startsWith("on")
								|| newstr.startsWith("order")
                                || newstr.startsWith("out")
                                || newstr.startsWith("inner")
                                || newstr.startsWith("right")
								|| newstr.startsWith(",")
								|| newstr.startsWith(")")
								|| newstr.length() == 0) {
							permissions.append(" " + tableInSql + " ");
						}
						// Every occurrence with a space on each side gets the same subquery, and
						// the alias choice is made from the first occurrence only.
						newsql = newsql.replaceAll(" " + tableInSql + " ", permissions.toString());
						lowerNewsql = newsql.toLowerCase();
					}
				}
			}
		}
		return newsql;
	}

	/**
	 * 将视图转化为表
	 */
	private static String convertView2Table(DbSvr dbSvr, String sql, int index) {
		
		// The view name runs to the next space or to the end of the sql.
		int end = sql.indexOf(" ", index);
		if (end < 0) {
			end = sql.length();
		}
		// Everything from index to the next space is taken as the view name.
		String view = sql.substring(index, end);
		String selsql = getViewFromSysObjects(dbSvr, view);
		// Names with no stored definition leave the sql unchanged, which the caller uses to move
		// past them.
		if(StringUtils.isBlank(selsql)){
			return sql;
		}else{
			StringBuffer buffer = new StringBuffer();

			buffer.append("(").append(selsql).append(") ");
			
			String newstr = sql.substring(end,sql.length()).trim().toLowerCase();
			if (newstr.startsWith("where")|| newstr.startsWith("left")
					|| newstr.startsWith("union")|| newstr.startsWith("join")
					|| newstr.startsWith("group")|| newstr.startsWith("on")
					|| newstr.startsWith("order")|| newstr.startsWith("out")
					|| newstr.startsWith("inner")|| newstr.startsWith("right")
					|| newstr.startsWith(",")|| newstr.startsWith(")")
					|| newstr.length() == 0) {
				// The offset makes the alias unique, e.g. a view at offset 14 becomes "(select
				// ...)  view14".
				buffer.append(" view"+index+" ");
			}
			// The view name is used as a regex, and its first occurrence in the sql is replaced.
			return sql.replaceFirst(view, buffer.toString());
		}

	}

	private static String getViewFromSysObjects(DbSvr dbSvr, String viewName){
		List<Map> list = (List<Map>) dbSvr.getJdbcTemplate().queryForList(
				DbSvr.getPureSQL("finance_gl_data_right_sql.getViewSql"),
				new Object[] { viewName });
		
		String viewsql = "";
		for(Map map : list){
			// A definition can span several rows, so their texts are joined in the order returned,
			// with dbo prefixes removed in plain and bracketed forms.
			String newsql = map.get("text").toString().replaceAll("dbo\\.", "")
					.replaceAll("DBO\\.", "")
					.replaceAll("\\[dbo\\]\\.", "")
					.replaceAll("\\[DBO\\]\\.", "")
					.replaceAll("\\p{Space}", " ");
			viewsql += newsql;
		}
		
		if(StringUtils.isBlank(viewsql)){
			return null;
		}else{
			// Spaces are collapsed so that the " as " search below finds the keyword.
			while (viewsql.indexOf("  ") > 0) {
				viewsql = viewsql.replaceAll("  ", " ");
			}
			// Keeps the text after the keyword " as ", e.g. "create view v_cash as select x" gives
			// "select x".
			return viewsql.substring(viewsql.toLowerCase().indexOf(" as ")+4, viewsql.length());
		}
	}
	
	private Map<String, String> getDataItemByUserId(DbSvr dbSvr, List<String> tables) {
		// The security service's id is the default, and the session attribute userID overrides it
		// when present.
		String id = SecurityService.getId();
		boolean skipTables = false;
		if(tables == null || tables.size() == 0){
			
		}else{
			// A non-empty tables list means items mapped to those tables are left out of the
			// result.
			skipTables = true;
		}
		HttpServletRequest request = XFireServletController.getRequest();
		Object user = null;
		if( request != null ){
			user = request.getSession().getAttribute("userID");
			if (user != null) {
				id = user.toString();
			}
		}
		
		Map<String, String> result = new HashMap<String, String>();
		List<String> ls = new ArrayList<String>();
		List<Map> list = (List<Map>) dbSvr.getJdbcTemplate().queryForList(
				DbSvr.getPureSQL("finance_gl_data_right_sql.getDataItem"),
				new Object[] { id });
		if (list != null && list.size() > 0) {
			for (Map m : list) {
				if(skipTables){
					if(tables.contains(tableRelationMap.get(m.get("cDataItem").toString()))){
						continue;
					}else{
						// ObjectUtils.toString gives "" for a null value, and blank values are
						// later skipped; a repeated cDataItem keeps the last row's values.
						result.put(ObjectUtils.toString(m.get("cDataItem")),
								ObjectUtils.toString(m.get("cDataValues")));
					}
				}else{
					result.put(ObjectUtils.toString(m.get("cDataItem")),
							ObjectUtils.toString(m.get("cDataValues")));
				}
			}
		}
		return result;
	}

	private void initMap(DbSvr dbSvr) {
		List<Map> list = (List<Map>) dbSvr.queryForList(
				"finance_gl_data_right_sql.getRightConfig", new Object[] {});
		Map<String, String> map = new HashMap<String, String>();
		for (Map row : list) {
			map.put(row.get("cCode").toString(), row.get("cName")
					.toString());
		}
		// The map is filled fully before it is assigned, so readers of the volatile field see
		// either the old map or the complete new one.
		tableRelationMap = map;
	}
	
}
