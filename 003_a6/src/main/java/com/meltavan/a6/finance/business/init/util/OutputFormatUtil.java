/*
 * Formats and compares values that arrive as strings, boxed numbers or BigDecimal. doFormat and
 * compare both turn their inputs into BigDecimal with toBigDecimal, and getScale to choose the
 * number of decimals. That number comes from a Prefer setting for curr, price and qty, and from
 * the type string itself otherwise. doFormat truncates or formats dates and turns numbers into
 * grouped text with fixed decimals. compare treats values as equal when they differ by less than
 * one unit in the last decimal.
 */
package com.meltavan.a6.finance.business.init.util;

import com.meltavan.aos.preference.common.Prefer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class OutputFormatUtil {
	/**
	 * 格式化输出数值
	 *
	 * @param obj
	 *            输入值
	 * @param type
	 *            格式化输出类型 <br>
	 *            可取值：date(日期)、curr(金额)、price(单价)、qty(数量) <br>
	 *            或者小数位数
	 * @return 输出值
	 */
	public static String doFormat(Object obj, String type) {
		String sRetn = null;
		// Returns null when the value or the type is null or empty, so callers must handle a null
		// result.
		if (obj == null || type == null || type.length() <= 0) {
			return sRetn;
		}

		try {
			if (type.equalsIgnoreCase("date")) {
				// 日期类型
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// 待格式话的值为字符类型并且长度大于10
				if (obj.getClass().getName().equals("java.lang.String") && ((String) obj).length() > 10) {
					// A string longer than ten characters keeps its first ten, which is the length
					// of the yyyy-MM-dd pattern, without being parsed.
					sRetn = ((String) obj).substring(0, 10);
				} else {
					sRetn = sdf.format(obj.getClass().cast(obj));
				}
			} else {
				BigDecimal bd = toBigDecimal(obj);
				NumberFormat nf = NumberFormat.getInstance();

				nf.setGroupingUsed(true);
				// Setting the minimum and maximum fraction digits to the same number fixes the
				// decimals, e.g. scale 2 turns 1234.5 into "1,234.50" in a locale that groups with
				// commas.
				nf.setMinimumFractionDigits(getScale(type));
				nf.setMaximumFractionDigits(getScale(type));
				sRetn = nf.format(bd);
			}
		} catch (Exception e) {
			// Any failure falls back to the value's own toString, e.g. a non-numeric type whose
			// parse in getScale throws.
			sRetn = obj.toString();
		}

		return sRetn;
	}

	/**
	 * 数据比较
	 *
	 * @param obj1
	 *            第一个参数
	 * @param obj2
	 *            第二个参数
	 * @param type
	 *            比较方式 可选值：curr, qty, price 或者小数位数
	 * @return 返回值
	 *         <ul>
	 *         <li>-1: obj1 &lt; obj2</li>
	 *         <li>0: 按照精度 obj1 = obj2</li>
	 *         <li>1: obj1 &gt; obj2</li>
	 *         </ul>
	 */
	public static int compare(Object obj1, Object obj2, String type) {
		int iRetn = 1;

		// A null sorts below any non-null value, and two nulls are equal; null checks run before
		// the type check.
		if (obj1 == null && obj2 != null) {
			// obj1为null, obj2不为null
			return -1;
		}

		if (obj1 != null && obj2 == null) {
			// obj1不为null, obj2为null
			return 1;
		}

		if (obj1 == null && obj2 == null) {
			// obj1为null, obj2为null
			return 0;
		}
		// A null or empty type always gives 1 once both values are non-null.
		if (type == null || type.length() <= 0) {
			// 比较类型不正确
			return iRetn;
		}

		BigDecimal bdObj1 = toBigDecimal(obj1);
		BigDecimal bdObj2 = toBigDecimal(obj2);
		// 设置同样的比较精度.
		int iScale = Math.max(bdObj1.scale(), bdObj2.scale());
		bdObj1 = bdObj1.setScale(iScale);
		bdObj2 = bdObj2.setScale(iScale);

		// 差值
		BigDecimal bdDiff = toBigDecimal(obj1).subtract(toBigDecimal(obj2));
		iScale = getScale(type);
		if (iScale >= 0) {
			// The tolerance is one unit in the last decimal: scale 2 gives 0.1^2 cut down to 0.01,
			// and scale 0 gives 1. Differences smaller than this count as equal.
			BigDecimal range = new BigDecimal(0.1).pow(iScale);
			range = range.setScale(iScale, BigDecimal.ROUND_DOWN);
			if (bdDiff.abs().compareTo(range) < 0) {
				iRetn = 0;
			} else if (bdDiff.compareTo(range.negate()) <= 0) { // bdDiff <=
																// -range
				iRetn = -1;
			} else { // bdDiff >= range
				iRetn = 1;
			}
		} else {
			// 使用bdDiff的精度判别相等
			iRetn = bdDiff.compareTo(BigDecimal.ZERO);
		}

		return iRetn;
	}

	/**
	 * 将输入值转换成BigDecimal
	 *
	 * @param obj
	 *            输入值
	 * @return 转换结果，无法转换时为0
	 */
	public static BigDecimal toBigDecimal(Object obj) {
		// Starts at zero, so any input that can't be converted yields 0.
		BigDecimal bdRetn = new BigDecimal(0);
		try {
			if (obj.getClass().getName().equals("java.lang.String")) {
				bdRetn = new BigDecimal((String) obj);
			} else if (obj.getClass().getName().equals("java.lang.Double")) {
				// The double is converted exactly from its binary form, so 0.1 becomes a long
				// decimal with a large scale.
				bdRetn = new BigDecimal(((Double) obj).doubleValue());
			} else if (obj.getClass().getName().equals("java.lang.Integer")) {
				bdRetn = new BigDecimal(((Integer) obj).intValue());
			} else if (obj.getClass().getName().equals("java.lang.Long")) {
				bdRetn = new BigDecimal(((Long) obj).longValue());
			} else {
				// Any other type is cast directly. A type that is not a BigDecimal, or a null
				// input, throws inside the try block, and the method returns 0.
				bdRetn = (BigDecimal) obj;
			}
		} catch (Exception e) {
		}
		return bdRetn;
	}

	/**
	 * 获取指定类型的精度
	 *
	 * @param type
	 *            curr、price、qty 或者小数位数
	 * @return 精度 -1表示无效精度 >=0为有效精度
	 */
	public static int getScale(String type) {
		int iScale = -1;
		// Type names match without regard to case, and the setting values are trimmed before
		// parsing. A type that is not one of the three names and is not an integer throws
		// NumberFormatException to the caller.
		if (type.equalsIgnoreCase("curr")) {
			iScale = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen").trim());
		} else if (type.equalsIgnoreCase("price")) {
			iScale = Integer.parseInt(Prefer.get("GL_Param_PriceDecLen").trim());
		} else if (type.equalsIgnoreCase("qty")) {
			iScale = Integer.parseInt(Prefer.get("GL_Param_QtyDecLen").trim());
		} else {
			iScale = Integer.parseInt(type);
		}
		return iScale;
	}
}
