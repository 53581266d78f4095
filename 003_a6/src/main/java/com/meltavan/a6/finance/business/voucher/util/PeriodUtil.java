/*
 * Reads the current general-ledger period from Util.getAccState, and looks up period start dates
 * and the latest voucher date with SQL. Each lookup returns null when no state or row is found.
 * Dates come back as yyyy-mm-dd strings produced by convert style 120.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the GL accounting state and period dates. Overloads without a DbSvr argument use
 * DbSvr.getDbService(null).
 */
public class PeriodUtil {
	
	/**
	 * 获取当前账期
	 * @return
	 */
	public static Map getPeriod(){
		
		// Keys are read from the state map in lower case and copied under mixed-case names into a
		// NoCaseMap; an absent field throws NullPointerException on toString.
		Map accM = Util.getAccState("GL");
		Map rtnM = null;
		
		if(accM != null){
			rtnM = new NoCaseMap();
			rtnM.put("iYear", accM.get("iyear").toString());
			rtnM.put("iMonth", accM.get("imonth").toString());	
			rtnM.put("cSubSysCode", accM.get("csubsyscode").toString());	
			rtnM.put("iInitYear", accM.get("iinityear").toString());	
			rtnM.put("iInitMonth", accM.get("iinitmonth").toString());	
			rtnM.put("iInitState", accM.get("iinitstate").toString());
		}
		
		return rtnM;
	}
	
	
	/**
	 * 获取当前账期
	 * @return
	 */
	public static Map getPeriod(DbSvr db){
		
		// Unlike the no-argument form, this copies only year and month, into a plain HashMap.
		Map accM = Util.getAccState(db, "GL");
		Map rtnM = null;
		
		if(accM != null){
			
			rtnM = new HashMap();
			rtnM.put("iYear", accM.get("iyear").toString());
			rtnM.put("iMonth", accM.get("imonth").toString());			
		}
		
		return rtnM;
	}
	
	/**
	 * 获取指定期间内凭证类型下最后一张凭证的日期
	 * @param iYear
	 * @param iMonth
	 * @param cVouTypeGUID
	 * @return
	 */
	public static String getLastVouDate(String iYear, String iMonth, String cVouTypeGUID){
		
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		// Only vouchers with iStatus 1 count; style 120 with varchar(10) keeps just the date part
		// of the maximum.
		String sql = "select convert(varchar(10),max(dVouDate),120) as maxDate from gl_voucher where iStatus=1 and iYear=?" 
							+ " and iMonth=? and cvoutypeguid=?";
		
		Map tempM = dbSvr.getOneRecorder(sql, new Object[]{iYear, iMonth, cVouTypeGUID});
		
		// max over no rows gives a null maxDate, so a period with no matching vouchers returns
		// null.
		if(tempM != null && tempM.get("maxDate") != null){
			return tempM.get("maxDate").toString();
		}		
		return null;
	}
	
	/**
	 * 获取指定期间内凭证类型下最后一张凭证的日期
	 * @param iYear
	 * @param iMonth
	 * @param cVouTypeGUID
	 * @return
	 */
	public static String getLastVouDate(DbSvr dbSvr, String iYear, String iMonth, String cVouTypeGUID){
		
		String sql = "select convert(varchar(10),max(dVouDate),120) as maxDate from gl_voucher where iStatus=1 and iYear=?" 
							+ " and iMonth=? and cvoutypeguid=?";
		
		Map tempM = dbSvr.getOneRecorder(sql, new Object[]{iYear, iMonth, cVouTypeGUID});
		
		if(tempM != null && tempM.get("maxDate") != null){
			return tempM.get("maxDate").toString();
		}		
		return null;
	}

	/**
	 * 获取指定期间的第一天
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public static String getFirstDateOfPeriod(String iYear, String iMonth){
		
		DbSvr dbSvr = DbSvr.getDbService(null);

		// Only leaf periods (ileaf=1) are considered, and top 1 picks a single row if several
		// match.
		String sql = "select top 1 convert(varchar(10),dbegindate,120) as dbegindate from gl_period where iyear=? and imonth=? and ileaf=1";
			
		Map tempM = dbSvr.getOneRecorder(sql, new Object[]{iYear, iMonth});
		if(tempM != null && tempM.get("dbegindate") != null){
			return tempM.get("dbegindate").toString();
		}		
		return null;	
	}
	
	/**
	 * 获取指定期间的第一天
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public static String getFirstDateOfPeriod(DbSvr dbSvr, String iYear, String iMonth){
		
		// Same query as the default-service overload, run on the given DbSvr.
		String sql = "select top 1 convert(varchar(10),dbegindate,120) as dbegindate from gl_period where iyear=" 
			+ "? and imonth=? and ileaf=1";
			
		Map tempM = dbSvr.getOneRecorder(sql, new Object[]{iYear, iMonth});
		if(tempM != null && tempM.get("dbegindate") != null){
			return tempM.get("dbegindate").toString();
		}		
		return null;	
	}
}
