/*
 * Date and accounting-period helpers: comparing and walking (year, month) periods, mapping dates
 * to periods and back through named queries, and splitting or formatting yyyy-MM-dd strings.
 * PeriodIterator walks month by month from a start period through an end period inclusive, each
 * step giving a map of iYear and iMonth.
 */
package com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.base;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DateUtil {
	public static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Year decides first, then month; arguments are parsed from toString, so numbers and numeric
	 * strings both work. E.g. (2011,12) against (2012,1) gives -1.
	 */
	public static int periodCompare(Object y1,Object m1,Object y2,Object m2){
		int year1=Integer.parseInt(y1.toString());
		int month1=Integer.parseInt(m1.toString());
		
		int year2=Integer.parseInt(y2.toString());
		int month2=Integer.parseInt(m2.toString());
		if(year1==year2 && month1==month2){
			return 0;
		}
		
		if(year1>year2 || (year1==year2 && month1 >month2) ){
			return 1;
		}else{
			return -1;
		}
	}
	/**
	 * Each value the iterator returns is a Map with Short values under iYear and iMonth.
	 */
	public static Iterator createPeriodIterator(Object y1,Object m1,Object y2,Object m2){
		return new PeriodIterator(y1,m1,y2,m2);
	}
	
	
	/**
	 * Start equals end, so this prints the single period 2011-10.
	 */
	public static void main(String[] args){
		Iterator it=createPeriodIterator("2011","10","2011","10");
		while(it.hasNext()){
			Map d=(Map)it.next();
			System.out.println("iYear:"+d.get("iYear")+",iMonth:"+d.get("iMonth"));
		}
	}
	
	/**
	 * Returns the first row of the named period query for the date string.
	 */
	public static Map date2period(String date_str) {
		return DbSvr.getDbService(null).queryFirstRow("finance_gl_acctbook_period.getPeriodByDate",new Object[]{date_str});
	}
	
	public static Map period2date(Object iYear, Object iMonth) {
		return DbSvr.getDbService(null).queryFirstRow("finance_gl_acctbook_period.getDateByPeriod",new Object[]{iYear,iMonth});
	}
	
	/**
	 * Splits on "-": for "2011-10-05" getYear gives 2011, getMonth 10 and getDate 5; blank input
	 * gives null.
	 */
	public static Short getYear(String date_t){
		if(StringUtil.isNotBlank(date_t)){
			return Short.parseShort(date_t.split("-")[0]);
		}
		
		return null;
	}
	
	public static Short getMonth(String date_t){
		if(StringUtil.isNotBlank(date_t)){
			return Short.parseShort(date_t.split("-")[1]);
		}
		
		return null;
	}
	
	public static Short getDate(String date_t){
		if(StringUtil.isNotBlank(date_t)){
			return Short.parseShort(date_t.split("-")[2]);
		}
		
		return null;
	}
	
	public static Map<String,Short> getDateMap(String date_t){
		if(StringUtil.isNotBlank(date_t)){
			Map<String,Short> m=new HashMap<String,Short>();
			String[] parts=date_t.split("-");
			m.put("year", Short.parseShort(parts[0]));
			m.put("month", Short.parseShort(parts[1]));
			m.put("date", Short.parseShort(parts[2]));
			return m;
		}
		
		return null;
	}
	
	/**
	 * A parse failure is rethrown unchecked, keeping only the parse message.
	 */
	public static Date str2date(String date_str){
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date_str);
		} catch (ParseException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public static String date2str(Date date){
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
	
	private static class PeriodIterator implements Iterator{
		private short sYear;
		private short sMonth;
		private short eYear;
		private short eMonth;
		public PeriodIterator(Object y1,Object m1,Object y2,Object m2){
			this.sYear=Short.parseShort(y1.toString());
			this.sMonth=Short.parseShort(m1.toString());
			this.eYear=Short.parseShort(y2.toString());
			this.eMonth=Short.parseShort(m2.toString());
		}
	
		/**
		 * True while the start period is not after the end, so a start later than the end yields
		 * nothing.
		 */
		public boolean hasNext() {
			if(this.sYear < this.eYear){
				return true;
			}else{
				if(this.sYear==this.eYear && this.sMonth<=this.eMonth){
					return true;
				}
			}
			
			return false;
		}

		/**
		 * Returns the current period, then advances, rolling December into January: after
		 * (2011,12) comes (2012,1).
		 */
		public Object next() {
			Map m=new HashMap();
			m.put("iYear", sYear);
			m.put("iMonth", sMonth);
			if(sMonth==12){
				sYear++;
				sMonth=1;
			}else{
				sMonth++;
			}
			
			return m;
		}

		public void remove() {
			
		}
		
	}
}
