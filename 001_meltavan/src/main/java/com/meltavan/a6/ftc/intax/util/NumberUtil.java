/*
 * Number helpers: one formats a value as a percentage with at most two decimals, and one parses a
 * value into a BigDecimal, falling back to zero.
 */
package com.meltavan.a6.ftc.intax.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * tax系统的数值处理工具
 */
public class NumberUtil {
	
	
	/**
	 * 
	 * 将传入的数据转换成百分比形态.<br/>
	 * <br/>例如0.123-->12.3%
	 * <br/>--value:数据
	 */
	public static String percent(Object value){
		NumberFormat nf = NumberFormat.getPercentInstance();//获取百分比转化格式
		nf.setMaximumFractionDigits(2);//设置小数点后最多两位
		// Integer digits are not limited, so 12.5 prints as 1,250%.
		nf.setMaximumIntegerDigits(Integer.MAX_VALUE);//设置整数位
		
		// Parsing toString() through BigDecimal formats a double such as 0.12345 from its printed
		// digits; under the format's default half-even rounding it prints as 12.34%.
		return nf.format(new BigDecimal(value.toString()));

	}

	/**
	 * 
	 * 将数据转成bigdecimal类型，无法转换时返回0.<br/>
	 */
	public static BigDecimal toBigDecimal(Object value){
		BigDecimal result=BigDecimal.ZERO;;
		try{
			// Grouping commas are removed first, so "1,234.5" parses. A null value or unparsable
			// text throws inside the try, and the result stays ZERO.
			result = new BigDecimal(value.toString().replaceAll(",", ""));
		}catch(Exception e){
			
		}
		return result;

	}
	
	
	
	/**
	 * Prints the percent form of the same number given once as a string and once as a double.
	 */
	public static void main(String[] args) {
		String s=percent("0.12345");
		System.out.println(s);
		String ss=percent(0.12345);
		System.out.println(ss);
		
	}
}
