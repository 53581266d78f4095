/*
 * Compares and iterates accounting periods given as a year and a month, maps dates to periods and
 * back through named queries, and splits or formats "yyyy-MM-dd" strings. Year and month arguments
 * are parsed from their toString, so both numbers and numeric strings are accepted.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DateUtil {

	/**
	 * 比较会计期间
	 * 
	 * @return 返回1表示前者比较大，返回0表示相等，返回-1表示后者比较大
	 */
	public static int periodCompare(Object year1, Object month1, Object year2,
			Object month2) {
		int y1 = Integer.parseInt(year1.toString());
		int m1 = Integer.parseInt(month1.toString());
		int y2 = Integer.parseInt(year2.toString());
		int m2 = Integer.parseInt(month2.toString());
		if (y1 == y2 && m1 == m2) {
			return 0;
		} else if (y1 > y2 || (y1 == y2 && m1 > m2)) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * 返回一个会计期间的迭代器，包含起止期间
	 */
	public static Iterator createPeriodIterator(Object year1, Object month1,
			Object year2, Object month2) {
		return new PeriodIterator(year1, month1, year2, month2);
	}

	/**
	 * Walks from the start period to the end period inclusive, one month per call to next; a start
	 * after the end yields nothing.
	 */
	private static class PeriodIterator implements Iterator {
		private short sYear;
		private short sMonth;
		private short eYear;
		private short eMonth;

		public PeriodIterator(Object year1, Object month1, Object year2,
				Object month2) {
			sYear = Short.parseShort(year1.toString());
			sMonth = Short.parseShort(month1.toString());
			eYear = Short.parseShort(year2.toString());
			eMonth = Short.parseShort(month2.toString());
		}

		@Override
		public boolean hasNext() {
			// Any earlier year still has periods left, whatever the months, because next rolls
			// December over into January.
			if (sYear < eYear) {
				return true;
			} else if (sYear == eYear && sMonth <= eMonth) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public Object next() {
			// Each call returns a new map for the current period and then advances. next does not
			// check hasNext, so callers must loop on hasNext; for example, 2011/11 to 2012/1
			// yields 2011/11, 2011/12 and 2012/1.
			Map<String, Short> map = new HashMap<String, Short>();
			map.put("iYear", sYear);
			map.put("iMonth", sMonth);
			if (sMonth == 12) {
				sYear++;
				sMonth = 1;
			} else {
				sMonth++;
			}
			return map;
		}

		@Override
		public void remove() {
		}
	}

	public static void main(String[] args) {
		// When the start and end periods are the same, exactly one element is yielded.
		Iterator it = createPeriodIterator("2011", "10", "2011", "10");
		while(it.hasNext()){
			Map<String, Short> proid = (Map<String, Short>) it.next();
			System.out.println("iYear:"+proid.get("iYear")+",iMonth:"+proid.get("iMonth"));
		}
	}

	/**
	 * Runs a named query with the date and returns only its first row.
	 */
	public static Map date2peroid(String date) {
		return DbSvr
				.getDbService(null)
				.queryIdFirstRow(
						"finance_gl_vouacctsum_period.getPeroidByDate",
						new Object[] { date });
	}

	public static Map period2date(Object iYear, Object iMonth) {
		return DbSvr
				.getDbService(null)
				.queryIdFirstRow(
						"finance_gl_vouacctsum_period.getDateByPeroid",
						new Object[] { iYear, iMonth });
	}

	public static Short getYear(String date) {
		if (StringUtil.isNotBlank(date)) {
			// Expects "yyyy-MM-dd". A blank string gives null, while too few parts or a
			// non-numeric part throws.
			return Short.parseShort(date.split("-")[0]);
		} else {
			return null;
		}
	}

	public static Short getMonth(String date) {
		if (StringUtil.isNotBlank(date)) {
			return Short.parseShort(date.split("-")[1]);
		} else {
			return null;
		}
	}

	public static Short getDate(String date) {
		if (StringUtil.isNotBlank(date)) {
			return Short.parseShort(date.split("-")[2]);
		} else {
			return null;
		}
	}

	public static Map<String, Short> getDateMap(String date) {
		if (StringUtil.isNotBlank(date)) {
			Map<String, Short> dm = new HashMap<String, Short>();
			String[] ds = date.split("-");
			dm.put("year", Short.parseShort(ds[0]));
			dm.put("month", Short.parseShort(ds[1]));
			dm.put("date", Short.parseShort(ds[2]));
			return dm;
		} else {
			return null;
		}
	}

	public static Date str2date(String str) {
		try {
			// A new formatter is made on each call, so no SimpleDateFormat instance is shared
			// between threads; a parse failure comes out as an unchecked exception carrying only
			// the message.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.parse(str);
		} catch (ParseException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public static String date2str(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
}
