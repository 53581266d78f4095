/*
 * Runs queries either by SQL id or by SQL text, and appends the data-right clause from
 * getDataRight only when isControl accepts the param map. Each query method replaces a null DbSvr
 * with the default-source service. All of them except queryIdFirstRow log the elapsed time at
 * debug level through TimeLogUtil.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataRightUtil {
	public static final Log log = LogFactory.getLog(DataRightUtil.class);

	/**
	 * 执行SQL，根据类目获取列表(按单据类型权限)。默认不授权。
	 * 
	 * @param sqlid
	 * @param dataRight
	 * @param param
	 * @param dbSvr
	 * @return
	 */
	public static List<Map> queryIdForList(String sqlid, String dataRight,
			Map param, DbSvr dbSvr) {
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		long start = System.currentTimeMillis();
		List<Map> list = null;
		// The controlled path loads the SQL text for sqlid, appends the filter and binds param
		// through SqlInfo; otherwise the id-based query runs with no filter added here.
		if (isControl(param)) {
			String sql = dbSvr.getSQL(sqlid);
			sql += getDataRight(dataRight);
			SqlInfo sqlinfo = new SqlInfo(sql);
			list = dbSvr.executeQuery(sqlinfo.getEso(param));
		} else {
			list = dbSvr.queryIdForList(sqlid, param);
		}
		log.debug(TimeLogUtil.getUsedTime(start, System.currentTimeMillis(), list));
		return list;
	}

	public static Map queryIdFirstRow(String sqlid, String dataRight,
			Map param, DbSvr dbSvr) {
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		Map map = null;
		if (isControl(param)) {
			String sql = dbSvr.getSQL(sqlid);
			sql += getDataRight(dataRight);
			Eso eso = new SqlInfo(sql).getEso(param);
			// The Eso supplies the rewritten SQL and its ordered parameters to getOneRecorder.
			map = dbSvr.getOneRecorder(eso.getSql(), eso.getParams());
		} else {
			map = dbSvr.queryIdFirstRow(sqlid, param);
		}
		return map;
	}

	public static String queryIdForString(String sqlid, String dataRight,
			Map param, DbSvr dbSvr) {
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		long start = System.currentTimeMillis();
		String str = null;
		if (isControl(param)) {
			String sql = dbSvr.getSQL(sqlid);
			sql += getDataRight(dataRight);
			SqlInfo sqlinfo = new SqlInfo(sql);
			str = dbSvr.exeEsoForString(sqlinfo.getEso(param));
		} else {
			str = dbSvr.queryIdForString(sqlid, param);
		}
		log.debug(TimeLogUtil.getUsedTime(start, System.currentTimeMillis()));
		return str;
	}

	public static List<Map> getListResult(String sql, String dataRight,
			Map param, DbSvr dbSvr) {
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		long start = System.currentTimeMillis();
		List<Map> list = null;
		// Both branches run the same SqlInfo-built query; they differ only in whether the filter
		// text was appended to sql first.
		if (isControl(param)) {
			sql += getDataRight(dataRight);
			list = dbSvr.executeQuery(new SqlInfo(sql).getEso(param));
		} else {
			list = dbSvr.executeQuery(new SqlInfo(sql).getEso(param));
		}
		log.debug(TimeLogUtil.getUsedTime(start, System.currentTimeMillis(), list));
		return list;
	}

	public static int getNumberResult(String sql, String dataRight, Map param,
			DbSvr dbSvr) {
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		long start = System.currentTimeMillis();
		int n = 0;
		if (isControl(param)) {
			sql += getDataRight(dataRight);
			n = dbSvr.exeEsoForNumber(new SqlInfo(sql).getEso(param)).intValue();
		} else {
			n = dbSvr.exeEsoForNumber(new SqlInfo(sql).getEso(param)).intValue();
		}
		log.debug(TimeLogUtil.getUsedTime(start, System.currentTimeMillis()));
		return n;
	}

	public static String getDataRight(String dataRight) {
		if (StringUtil.isBlank(dataRight)) {
			return "";
		}
		if (dataRight.startsWith(",")) {
			dataRight = dataRight.substring(1);
		}
		if (dataRight.contains("@filter")) {
			return dataRight;
		} else {
			return "@filter[" + dataRight + "]";
		}

	}

	/**
	 * 内部定义了可控状态的SQL可以执行
	 * 
	 * @param map
	 * @return
	 */
	public static boolean isControl(Map map) {
		// Only the exact, case-sensitive string "false" under "control" turns filtering off; a
		// missing key, a null map or "FALSE" keeps it on.
		return !"false".equals(MapUtils.getString(map, "control"));
	}
}
