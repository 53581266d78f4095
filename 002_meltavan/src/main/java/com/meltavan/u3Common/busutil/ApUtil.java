package com.meltavan.u3Common.busutil;

import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the receivable/payable and cash modules: rows of a table by one or more columns, the
 * current and initial period of a subsystem (CO_SysInit), period dates (GL_Period) and amounts as
 * BigDecimal.
 */
public class ApUtil {

	/** Decimal places of division and multiple; set by setPre before they are called. */
	private static int pre = 2;

	private static DbSvr getDbSvr() {
		return DbSvr.getDbService(null);
	}

	/**
	 * The first row of table whose column col equals val; null when there is none.
	 */
	public static Map loadMain(String table, String col, Object val) {
		return getDbSvr().getOneRecorder("select * from " + table + " where " + col + " = ?", new Object[] { val });
	}

	/**
	 * The rows of table whose columns cols equal the values vals, one by one.
	 */
	public static List loadDetail(String table, String[] cols, Object[] vals) {
		StringBuilder sql = new StringBuilder("select * from ").append(table);
		for (int i = 0; i < cols.length; i++) {
			sql.append(i == 0 ? " where " : " and ").append(cols[i]).append(" = ?");
		}
		return getDbSvr().getListResult(sql.toString(), vals);
	}

	/**
	 * The current period of subsystem sys: iYear, iMonth and iPeriod (iYear * 100 + iMonth).
	 */
	public static Map getCurPeriod(String sys) {
		Map row = getDbSvr().getOneRecorder("select iYear, iMonth from CO_SysInit where cSubSysCode = ?", new Object[] { sys });
		Map result = new HashMap();
		int year = getNumber(row.get("iYear")).intValue();
		int month = getNumber(row.get("iMonth")).intValue();
		result.put("iYear", year);
		result.put("iMonth", month);
		result.put("iPeriod", year * 100 + month);
		return result;
	}

	/**
	 * The begin and end dates of the current period of subsystem sys.
	 */
	public static Map getCurPeriodDate(String sys) {
		Map period = getCurPeriod(sys);
		return getPeriodDate((Integer) period.get("iYear"), (Integer) period.get("iMonth"));
	}

	/**
	 * The initial period of subsystem sys: iInitYear, iInitMonth and iInitPeriod (year * 100 +
	 * month).
	 */
	public static Map getInitPeriod(String sys) {
		Map row = getDbSvr().getOneRecorder("select iInitYear, iInitMonth from CO_SysInit where cSubSysCode = ?", new Object[] { sys });
		Map result = new HashMap();
		int year = getNumber(row.get("iInitYear")).intValue();
		int month = getNumber(row.get("iInitMonth")).intValue();
		result.put("iInitYear", year);
		result.put("iInitMonth", month);
		result.put("iInitPeriod", year * 100 + month);
		return result;
	}

	/**
	 * The begin and end dates of the initial period of subsystem sys.
	 */
	public static Map getInitPeriodDate(String sys) {
		Map period = getInitPeriod(sys);
		return getPeriodDate((Integer) period.get("iInitYear"), (Integer) period.get("iInitMonth"));
	}

	/**
	 * The begin and end dates (as Date) of period p of year y; empty when the period is not
	 * defined.
	 */
	public static Map getPeriodDate(int y, int p) {
		Map row = getDbSvr().getOneRecorder("select dBeginDate, dEndDate from GL_Period where iYear = ? and iMonth = ? and iLeaf = 1",
				new Object[] { y, p });
		Map result = new HashMap();
		if (row != null) {
			result.put("begin", row.get("dBeginDate"));
			result.put("end", row.get("dEndDate"));
		}
		return result;
	}

	/**
	 * The period (iYear, iMonth) that holds date; empty when no period holds it.
	 */
	public static Map getPeriodByDate(Date date) {
		Map row = getDbSvr().getOneRecorder("select iYear, iMonth from GL_Period where dBeginDate <= ? and dEndDate >= ? and iLeaf = 1",
				new Object[] { new java.sql.Timestamp(date.getTime()), new java.sql.Timestamp(date.getTime()) });
		Map result = new HashMap();
		if (row != null) {
			result.put("iYear", row.get("iYear"));
			result.put("iMonth", row.get("iMonth"));
		}
		return result;
	}

	/**
	 * The value itself; null for null or blank text.
	 */
	public static Object getValue(Object value) {
		if (value instanceof String && ((String) value).trim().length() == 0) {
			return null;
		}
		return value;
	}

	/**
	 * The value as a number: a Number as it is, text parsed; null for null or blank text.
	 */
	public static Number getNumber(Object value) {
		if (value == null || value.toString().trim().length() == 0) {
			return null;
		}
		if (value instanceof Number) {
			return (Number) value;
		}
		return new BigDecimal(value.toString().trim());
	}

	/**
	 * The value as a BigDecimal; 0 for null or blank text.
	 */
	public static BigDecimal getBigDecimal(Object value) {
		if (value == null || value.toString().trim().length() == 0) {
			return BigDecimal.ZERO;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		return new BigDecimal(value.toString().trim());
	}

	/** a / b with 16 significant digits. */
	public static BigDecimal bigDiv(Object a, Object b) {
		return getBigDecimal(a).divide(getBigDecimal(b), MathContext.DECIMAL64);
	}

	public static BigDecimal bigMulti(Object a, Object b) {
		return getBigDecimal(a).multiply(getBigDecimal(b));
	}

	public static BigDecimal bigSub(Object a, Object b) {
		return getBigDecimal(a).subtract(getBigDecimal(b));
	}

	/** The decimal places of division and multiple. */
	public static void setPre(int precision) {
		pre = precision;
	}

	/** a / b rounded half up to the places set by setPre. */
	public static Object division(BigDecimal a, BigDecimal b) {
		return a.divide(b, pre, RoundingMode.HALF_UP);
	}

	/** a * b rounded half up to the places set by setPre. */
	public static Object multiple(BigDecimal a, BigDecimal b) {
		return a.multiply(b).setScale(pre, RoundingMode.HALF_UP);
	}
}
