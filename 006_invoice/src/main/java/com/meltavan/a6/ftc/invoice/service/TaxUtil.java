/*
 * Gives three small lookups: the year and month of the leaf accounting period that contains a
 * date, a supplier's cGUID found by its registration code, and the parsing of a cover flag.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.Map;

public class TaxUtil {
	
	/**
	 * 获取date对应的年月份
	 * @param date
	 * @return
	 */
	public static Map<String, Object> getYearAndMonth(String date)
	{
		Map<String,Object> m = new HashMap();
		// Takes the first leaf period whose begin and end dates enclose the given date.
		m = DbSvr.getDbService(null).getOneRecorder("select top 1 iYear,iMonth from GL_Period where iLeaf=1 and ? between dBeginDate and dEndDate", new Object[]{date});
		return m;
	}
	
	public static String getcSupGUID(String cSupTaxNo)
	{
		return DbSvr.getDbService(null).getStringResult("select cGUID from CM_Supplier where cRegCode=?", new Object[]{cSupTaxNo});
	}
	
	/**
	 * The cover choice the page sends ("true": existing invoices are updated).
	 */
	public static boolean getCoverFlag(String cover){
		// The check ignores case, and null or any other text gives false.
		return "true".equalsIgnoreCase(cover);
	}

}
