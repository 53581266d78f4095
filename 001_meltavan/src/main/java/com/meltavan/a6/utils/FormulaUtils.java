/*
 * Helpers for report formulas: pick an account database, read its GL year, split formula
 * parameters, trim marker characters and resolve relative years.
 */
package com.meltavan.a6.utils;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.u3.U3C;
import com.meltavan.u3.finance.re.ReportParams;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

public class FormulaUtils {
	public static String getAcountYear(String accountNo) throws SQLException{
	
		return getDbSvr(accountNo).getStringResult("select iYear from CO_SysInit  where cSubSysCode='GL'", new Object[]{new Object()});
		
	}
	/**
	 * A blank account number selects the default database; any other value selects that account's
	 * database.
	 */
	public static DbSvr getDbSvr(String accountNo) throws SQLException  {
	
		if(StringUtils.isBlank(accountNo)){
			return DbSvr.getDbService(null);
		}else{
			return U3C.getAccountDbSvr(accountNo);
		}
	}
	
	/**
	*@Description: 获取去除公式标识符后的公式参数
	*@param str 公式
	*@param length 公式标识字符串长度
	*@return
	*/
	public static String[] getParams(String str,int length){
		 // Removes all whitespace, drops the first length characters and the last character, then
		 // splits on commas. For example, "F( a, b )" with length 2 gives {"a","b"}. A stripped
		 // string of exactly length+1 characters gives {""}.
		 String stripped = str.replaceAll("\\s", "");
		 String substring = stripped.substring(length, Math.max(length, stripped.length()-1));
	     return substring.split(",");
	}
	/**
	 * 获得去除含意字符的字符段
	 * @param str
	 * @return
	 */
	public static String dropContainMark(String str){
		// Drops the first and last character, so "[abc]" gives "abc"; a string shorter than two
		// characters throws.
		return str.substring(1, str.length()-1);
	}
	
	public static String getYear(String iYear,ReportParams reportParams){
		String res="";
		String iRptYear=reportParams.getIRptYear();
		// Four or more characters are taken as an absolute year. Anything shorter is an offset
		// added to the report year, with blank counting as 0, so "-1" gives the year before the
		// report year.
		if(iYear.length()>=4){
			res=iYear;
		}else{
			iYear=StringUtils.isBlank(iYear)?"0":iYear;
			res=String.valueOf(Integer.parseInt(iRptYear)+Integer.parseInt(iYear));
		}
		return res;
	}
}
