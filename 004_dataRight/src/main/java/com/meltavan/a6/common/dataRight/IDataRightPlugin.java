/*
 * Declares how a query is rewritten so it carries data-permission filters, taking raw sql, a
 * stored sql id, a SqlInfo or an Eso and returning the same kind. The Exclude forms produce "not
 * in" filters instead of "in" filters.
 */
package com.meltavan.a6.common.dataRight;

import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.util.List;

public interface IDataRightPlugin {
	public String getDataRightSqlBySql(String sql); //插件获取数据权限sql字段
	public String getDataRightSqlBySqlid(String sqlid); //插件获取数据权限sql字段
	public SqlInfo getDataRightSqlBySqlInfo(SqlInfo sqlinfo); //插件获取数据权限sql字段
	public Eso getDataRightSqlByEso(Eso eso); //插件获取数据权限sql字段
	/**
	 * In RightConstructSqlPlugin, a data item whose table is in the tables list gets no filter.
	 */
	public String getDataRightSqlBySql(String sql, List<String> tables); //插件获取数据权限sql字段
	public String getDataRightSqlBySqlid(String sqlid,  List<String> tables); //插件获取数据权限sql字段
	public SqlInfo getDataRightSqlBySqlInfo(SqlInfo sqlinfo,  List<String> tables); //插件获取数据权限sql字段
	public Eso getDataRightSqlByEso(Eso eso,  List<String> tables); //插件获取数据权限sql字段
	public String getDataRightExcludeSqlBySql(String sql); //插件获取数据权限Exclude用sql
	public String getDataRightExcludeSqlBySqlid(String sqlid); //插件获取数据权限Exclude用sql
	public SqlInfo getDataRightSqlExcludeBySqlInfo(SqlInfo sqlinfo); //插件获取数据权限Exclude用sql
	public Eso getDataRightSqlExcludeByEso(Eso eso); //插件获取数据权限Exclude用sql
}
