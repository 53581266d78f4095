/*
 * Formats and parses amounts as text with thousands separators and a decimal count read from the
 * GL_Param_CurrDecLen preference, and steps zero-padded code strings up or down by one.
 * formatListToFinancial rewrites chosen columns of each row map in place through
 * formatStringToFinancial, which falls back to defaultDecLen when the preference is blank.
 */
package com.meltavan.a6.finance.business.ca.util;

import com.meltavan.aos.preference.common.Prefer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NumberUtil {
	
	public static final String defaultDecLen = "2";

	/**
	 * Null and "" become zero and other strings are parsed, while other types go to DecimalFormat
	 * as given; with preference "2", "5099.32" prints as "5,099.32".
	 */
	public static String formatToFinancial(Object number) {
		// 将空值转换成0
		if (number == null) {
			number = new BigDecimal(0);
		} else if (number instanceof java.lang.String) {
			if( number.equals("")) {
				number = "0";
			}
			number = new BigDecimal(number.toString());
		}
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		String CruuDecLen = Prefer.get("GL_Param_CurrDecLen");
		// Only preference values "2" to "9" set a pattern; any other value keeps the locale's
		// default pattern from getInstance.
		if (CruuDecLen.equals("2")) {
			df.applyPattern("#,##0.00");
		}
		if (CruuDecLen.equals("3")) {
			df.applyPattern("#,##0.000");
		}
		if (CruuDecLen.equals("4")) {
			df.applyPattern("#,##0.0000");
		}
		if (CruuDecLen.equals("5")) {
			df.applyPattern("#,##0.00000");
		}
		if (CruuDecLen.equals("6")) {
			df.applyPattern("#,##0.000000");
		}
		if (CruuDecLen.equals("7")) {
			df.applyPattern("#,##0.0000000");
		}
		if (CruuDecLen.equals("8")) {
			df.applyPattern("#,##0.00000000");
		}
		if (CruuDecLen.equals("9")) {
			df.applyPattern("#,##0.000000000");
		}

		return df.format(number);
	}
	
	/**
	 * Strips commas, parses, then formats and strips commas again, so the result is rounded to the
	 * configured decimals: with "2", "1,234.567" gives 1234.57, as DecimalFormat rounds half-even
	 * by default.
	 */
	public static BigDecimal unFormat(String financial) {
		// 将空值转换成0
		if (StringUtils.isBlank(financial)) {
			return new BigDecimal("0");
		}
		//先把逗号去掉
		financial=financial.replace(",", "");
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		String CruuDecLen = Prefer.get("GL_Param_CurrDecLen");
		if (CruuDecLen.equals("2")) {
			df.applyPattern("#,##0.00");
		}
		if (CruuDecLen.equals("3")) {
			df.applyPattern("#,##0.000");
		}
		if (CruuDecLen.equals("4")) {
			df.applyPattern("#,##0.0000");
		}
		if (CruuDecLen.equals("5")) {
			df.applyPattern("#,##0.00000");
		}
		if (CruuDecLen.equals("6")) {
			df.applyPattern("#,##0.000000");
		}
		if (CruuDecLen.equals("7")) {
			df.applyPattern("#,##0.0000000");
		}
		if (CruuDecLen.equals("8")) {
			df.applyPattern("#,##0.00000000");
		}
		if (CruuDecLen.equals("9")) {
			df.applyPattern("#,##0.000000000");
		}
		
		String obj = df.format(new BigDecimal(financial));
        // 去掉格式化产生的千分位逗号，再转成数字
		String amount=obj.toString().replace(",", "").replace(",", "").replace(",", "").replace(",", "");
		return new BigDecimal(amount);
	}

	/**
	 * 字符串数字加一（代码段号加一用） 例如:"0009"转成"0010".
	 * 
	 * @param number
	 *            数字串（包括前导0的）
	 * @return "新的数字串"
	 */
	public static String nextString(String number) {
		// Pads with zeros to the input length only when the first character is "0": "0009" gives
		// "0010" and "99" gives "100", while a carry past the width, as in "0999", returns "1000"
		// with no padding.
		String result;
		String first = number.substring(0, 1);
		BigDecimal i = new BigDecimal(number);
		if (first.equals("0")) {
			String next = i.add(BigDecimal.ONE).toString();
			int zeroLength = number.length() - next.length();
			for (int index = 0; index < zeroLength; index++) {
				next = "0" + next;
			}
			result = next;
		} else {
			result = i.add(BigDecimal.ONE).toString();
		}
		return result;
	}
	
	/**
	 * 字符串数字减一 例如:"0010"转成"0009".
	 * 
	 * @param number
	 *            数字串（包括前导0的）
	 * @return "新的数字串"
	 */
	public static String preString(String number) {
		String result;
		String first = number.substring(0, 1);
		BigDecimal i = new BigDecimal(number);
		// Unlike nextString, padding applies whenever the first character is a digit, so "0010"
		// gives "0009" and "10" gives "09".
		if (Character.isDigit(first.charAt(0))) {
			String next = i.subtract(BigDecimal.ONE).toString();
			int zeroLength = number.length() - next.length();
			for (int index = 0; index < zeroLength; index++) {
				next = "0" + next;
			}
			result = next;
		} else {
			result = i.subtract(BigDecimal.ONE).toString();
		}
		return result;
	}
	
	public static void formatListToFinancial(List<Map> list, String ...keys){
		if (list==null){
			return;
		}else if(list.size()==0){
			return;
		}else{
			for(Map map:list){
				for(String key : keys){
					// Null values are skipped; the others are replaced by formatted strings, so
					// each must parse as a BigDecimal.
					if(map.get(key)!=null){
						map.put(key, formatStringToFinancial(map.get(key).toString()));
					}
				}
			}
		}
	}
	
	public static String formatStringToFinancial(String number){
		int decLength = Integer.parseInt(defaultDecLen);
		String GL_Param_CurrDecLen = Prefer.get("GL_Param_CurrDecLen");
		if(StringUtils.isNotBlank(GL_Param_CurrDecLen)){
			decLength = Integer.parseInt(GL_Param_CurrDecLen);
		}
		return formatStringToFinancial(number, decLength);
	}
	

	/**
	 * Builds "#,##0." followed by decLength zeros; with 2, "123456.000000000" gives "123,456.00".
	 */
	public static String formatStringToFinancial(String number, int decLength) {
		// #表示不显示的0，0表示如果位数不足则以0填充
		String pattern = "#,##0";
		StringBuilder patternbuf = new StringBuilder();
		for(int i = 0; i < decLength; i++){
			patternbuf.append("0");
		}
		pattern = pattern + "." + patternbuf;
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		df.applyPattern(pattern);

		return df.format(new BigDecimal(number));
	}
	

	public static void main(String[] args) {
		Number num = new BigDecimal(0);
		System.out.println(formatToFinancial(num));
		String str = "0";
		System.out.println(formatToFinancial(str));
		str = "4.00";
		System.out.println(formatToFinancial(str));
		str = "5099.32";
		System.out.println(formatToFinancial(str));
		str = "123456.000000000";
		System.out.println(formatStringToFinancial(str, 2));
	}
}
