/*
 * Provides period and date helpers for the account book. A period is a year and a month, passed as
 * two objects, as a map with iyear and imonth, or as a "year:month" key. The arithmetic rolls
 * December into January of the next year and back again, and builds results as maps of Short
 * values. Date strings use yyyy-MM-dd and go through shared SimpleDateFormat instances, whose
 * conversion methods are synchronized because SimpleDateFormat is not thread-safe. Two lookups
 * pass a date or a period to named database queries and return the first row.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import com.meltavan.platform.db.DbSvr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class DateUtil {
	private static final SimpleDateFormat DATEFORMAT=new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat TIMEFORMAT=new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat DATETIMEFORMAT=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Returns 1 when the first period is later, -1 when it is earlier and 0 when they are equal;
	 * each argument is parsed from its string form, so numbers and numeric strings both work.
	 */
	public static int periodCompare(Object year1,Object month1,Object year2,Object month2){
		int y1=Integer.parseInt(year1.toString());
		int m1=Integer.parseInt(month1.toString());
		int y2=Integer.parseInt(year2.toString());
		int m2=Integer.parseInt(month2.toString());
		
		if(y1==y2&&m1==m2){
			return 0;
		}else if(y1>y2||(y1==y2&&m1>m2)){
			return 1;
		}
		return -1;
	}
	
	public static int periodCompare(Map period1,Map period2){
		return periodCompare(period1.get("iyear"),period1.get("imonth"),period2.get("iyear"),period2.get("imonth"));
	}

	
	/**
	 * 获得上期key
	 * @param periodKey 格式为yyyy:mm
	 * @return
	 */
	public static String previousPeriodKey(String periodKey){
		// e.g. "2011:1" gives "2010:12", and "2011:03" gives "2011:2" because the result is not
		// zero-padded.
		String[] pks=periodKey.split(":");
		short iYear=Short.parseShort(pks[0]);
		short iMonth=Short.parseShort(pks[1]);
		
		if(iMonth==1){
			iYear--;
			iMonth=12;
		}else{
			iMonth--;
		}
		
		return iYear+":"+iMonth;
	}
	
	/**
	 * Calendar handles month and year borders, e.g. "2012-01-01" gives "2011-12-31".
	 */
	public static String previousDate(String date){
		Date d=str2date(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);     
		calendar.add(Calendar.DATE, -1);
		d=calendar.getTime();
		return date2str(d);
	}

	public static String nextDate(String date){
		Date d=str2date(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);     
		calendar.add(Calendar.DATE, 1);
		d=calendar.getTime();
		return date2str(d);
	}
	
	public static Map<String,Short> previousPeriod(Map curPeriod){
		return previousPeriod(curPeriod.get("iyear"),curPeriod.get("imonth"));
	}
	
	/**
	 * Returns a new map of Short values and leaves the inputs unchanged, e.g. 2011 and 1 give
	 * iyear 2010 and imonth 12.
	 */
	public static Map<String,Short> previousPeriod(Object year,Object month){
		short iYear=Short.parseShort(year.toString());
		short iMonth=Short.parseShort(month.toString());
		
		if(iMonth==1){
			iYear--;
			iMonth=12;
		}else{
			iMonth--;
		}
		
		Map<String,Short> map=MapUtil.newInstance();
		map.put("iyear", iYear);
		map.put("imonth", iMonth);
		
		return map;
	}
	
	/**
	 * 获得下期key
	 * @param periodKey 格式为yyyy:mm
	 * @return
	 */
	public static String nextPeriodKey(String periodKey){
		// e.g. "2011:12" gives "2012:1".
		String[] pks=periodKey.split(":");
		short iYear=Short.parseShort(pks[0]);
		short iMonth=Short.parseShort(pks[1]);
		
		if(iMonth==12){
			iYear++;
			iMonth=1;
		}else{
			iMonth++;
		}
		
		return iYear+":"+iMonth;
	}
	
	public static Map nextPeriod(Map period){
		short iYear=Short.parseShort(period.get("iyear").toString());
		short iMonth=Short.parseShort(period.get("imonth").toString());
		
		if(iMonth==12){
			iYear++;
			iMonth=1;
		}else{
			iMonth++;
		}
		
		Map<String,Short> map=MapUtil.newInstance();
		map.put("iyear", iYear);
		map.put("imonth", iMonth);
		
		return map;
	}
	
	public static Map nextPeriod(Object year,Object month){
		short iYear=Short.parseShort(year.toString());
		short iMonth=Short.parseShort(month.toString());
		
		if(iMonth==12){
			iYear++;
			iMonth=1;
		}else{
			iMonth++;
		}
		
		Map<String,Short> map=MapUtil.newInstance();
		map.put("iyear", iYear);
		map.put("imonth", iMonth);
		
		return map;
	}

	public static Iterator createPeriodIterator(Object year1,Object month1,Object year2,Object month2){
		return new PeriodIterator(year1,month1,year2,month2);
	}
	
	public static Map date2period(String date){
		return DbSvr.getDbService(null).queryIdFirstRow("finance_gl_acctbook_period.getPeriodByDate", new Object[]{date});
	}

	public static Map period2date(Object iYear,Object iMonth){
		return DbSvr.getDbService(null).queryIdFirstRow("finance_gl_acctbook_period.getDateByPeriod", new Object[]{iYear,iMonth});
	}
	
	/**
	 * "2011-12-31" gives [2011, 12, 31]; the string must have at least three "-" parts.
	 */
	public static Short[] parseDateStr(String date){
		String[] ds=date.split("-");
		Short[] ss=new Short[3];
		for(int i=0;i<3;i++){
			ss[i]=Short.parseShort(ds[i]);
		}
		return ss;
	}
	
	/**
	 * Parse failures become a RuntimeException that carries only the message.
	 */
	public static synchronized Date str2date(String str) {
		try {
			return DATEFORMAT.parse(str);
		} catch (ParseException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public static synchronized Date str2time(String str) {
		try {
			return TIMEFORMAT.parse(str);
		} catch (ParseException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public static synchronized Date str2datetime(String str) {
		try {
			return DATETIMEFORMAT.parse(str);
		} catch (ParseException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public static synchronized String date2str(Date date) {
		return DATEFORMAT.format(date);
	}
	
	public static synchronized String datetime2str(Date date) {
		return DATETIMEFORMAT.format(date);
	}
	
	public static synchronized String time2str(Date date) {
		return TIMEFORMAT.format(date);
	}
	
	/**
	 * Walks the months from the start period to the end period, both included; a start after the
	 * end yields nothing. e.g. 2011:11 to 2012:2 gives 11, 12, 1, 2.
	 */
	private static class PeriodIterator implements Iterator{
		private short sYear;
		private short sMonth;
		private short eYear;
		private short eMonth;
		
		public PeriodIterator(Object year1,Object month1,Object year2,Object month2){
			this.sYear=Short.parseShort(year1.toString());
			this.sMonth=Short.parseShort(month1.toString());
			this.eYear=Short.parseShort(year2.toString());
			this.eMonth=Short.parseShort(month2.toString());
		}
		
		@Override
		public boolean hasNext() {
			if(sYear<eYear){
				return true;
			}else if(sYear==eYear&&sMonth<=eMonth){
				return true;
			}
			return false;
		}

		@Override
		public Object next() {
			Map<String,Short> map=MapUtil.newInstance();
			map.put("iyear", sYear);
			map.put("imonth", sMonth);
			
			if(sMonth==12){
				sYear++;
				sMonth=1;
			}else{
				sMonth++;
			}
			return map;
		}

		@Override
		public void remove() {
		}
		
	}
	
	/**
	 * Prints 2011-12-30 and 2012-01-01.
	 */
	public static void main(String[] args) {
		String d="2011-12-31";
		System.out.println(previousDate(d));
		System.out.println(nextDate(d));
	}
}
