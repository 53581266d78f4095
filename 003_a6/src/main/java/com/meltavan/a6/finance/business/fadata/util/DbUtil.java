/*
 * Database list helpers that never return null, plus a formatter that turns milliseconds into an
 * hours, minutes and seconds string.
 */
package com.meltavan.a6.finance.business.fadata.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbUtil {
	public static List<Map> getListBySql(DbSvr dbsvr, String sql, Object... obj) {
		List<Map> list = null;
		// Null or empty varargs become an empty Object[]. A null result becomes an empty
		// ArrayList, so callers can iterate without null checks.
		if (obj == null || obj.length == 0) {
			list = dbsvr.getListResult(sql, new Object[0]);
		} else {
			list = dbsvr.getListResult(sql, obj);
		}
		return list == null ? new ArrayList() : list;
	}

	public static List<Map> getListBySqlId(DbSvr dbsvr, String sqlId, Object... obj) {
		List<Map> list = null;
		if (obj == null || obj.length == 0) {
			list = dbsvr.queryIdForList(sqlId, new Object[0]);
		} else {
			list = dbsvr.queryIdForList(sqlId, obj);
		}
		return list == null ? new ArrayList() : list;
	}

	public static List<Map> getListBySqlId(DbSvr dbsvr, String sqlId, DataMsgBus bus) {
		List<Map> list = null;
		list = dbsvr.queryIdForList(sqlId, bus);
		return list == null ? new ArrayList() : list;
	}

	public static String formatLongToTimeStr(long l) {
		String str = "";
		// Anything under one second, including zero and negatives, is reported as one second.
		if (l < 1000L) {
			str = "1秒";
			return str;
		}
		long hour = 0L;
		long min = 0L;

		long second = l / 1000L;
		if (second >= 60L) {
			min = second / 60L;
			second %= 60L;
		}
		if (min >= 60L) {
			hour = min / 60L;
			min %= 60L;
		}
		str = hour + "小时" + min + "分钟" + second + "秒";
		// 去掉开头为0的小时、分钟部分
		while (str.startsWith("0")) {
			if (str.length() > 3) {
				str = str.substring(3);
			}
		}
		return str;
	}
}
