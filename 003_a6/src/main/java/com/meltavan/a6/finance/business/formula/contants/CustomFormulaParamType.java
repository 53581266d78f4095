/*
 * Holds integer codes for custom-formula parameter types and the regex fragments that
 * CustomFormulaFactory.getParamPattern joins into an argument pattern; main checks one sample call
 * against a hand-built pattern.
 */
package com.meltavan.a6.finance.business.formula.contants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomFormulaParamType {
	public static final int TXT = 1;
	public static final int DATE = 2;
	public static final int REFER = 3;
	public static final int COMBOX = 4;
	public static final int NUMBER = 5;
	public static final int iyear = 6;
	public static final int istartperiod = 7;
	public static final int iendperiod = 8;
	public static final int dstartdate = 9;
	public static final int denddate = 10;
	
	/**
	 * Listing the quote twice in the class changes nothing: it matches any run of non-quote
	 * characters, including none.
	 */
	public static final String TXT_REG = "[^\"\"]*";
	public static final String NUMBER_REG = "[0-9]*";
	/**
	 * Four-digit year, then month and day of one or two digits each, e.g. 2010-1-5 or 2010-01-05.
	 */
	public static final String  DATE_REG = "[0-9]{4}[-][0-9]{1,2}[-][0-9]{1,2}";
	public static final String  REFER_REG = "[^\"\"]*";
	public static final String COMBOX_REG = "[^\"\"]*";
	
	public static void main (String[] args)
	{
		String date = "JXFP(\"HSE\",0,0,0,\"\",\"\",\"\",\"\",\"\",\"-1\")";
		// One quoted text, three bare numbers, then six quoted texts; the sample above fits, so
		// find succeeds.
		Pattern p = Pattern.compile("JXFP\\(\"[^\"\"]*\",[0-9]*,[0-9]*,[0-9]*,\"[^\"\"]*\",\"[^\"\"]*\",\"[^\"\"]*\",\"[^\"\"]*\",\"[^\"\"]*\",\"[^\"\"]*\"\\)");
		Matcher m = p.matcher(date);
		if (m.find()) {
			System.out.println(date + " is date");
		} else {
			System.out.println(date + " is not a date");
		}
	}
}
