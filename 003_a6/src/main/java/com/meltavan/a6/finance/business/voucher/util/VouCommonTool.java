/*
 * Static helpers for voucher import and export: they validate numeric and date text, cut text to a
 * byte budget, read Apache POI cells as plain text, round half-up and build small XML elements.
 * None keeps state. The numeric checks share toNumber and intDigits, and the Excel readers share
 * getCellValue.
 */
package com.meltavan.a6.finance.business.voucher.util;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;

/**
 * 凭证功能公用工具: 日志, 数值与日期校验, 按字节截取文本, 读取Excel单元格, 拼装XML单元格
 */
public class VouCommonTool {

	/** 金额、数量的整数部分最多位数(numeric(21,9)) */
	private static final int MAX_INT_DIGITS = 12;

	/**
	 * 写操作日志, 同 Util.log
	 */
	public static void log(String module, String act, String desc) {
		Util.log(module, act, desc);
	}

	/**
	 * yyyy-MM-dd 格式的日期转为 java.sql.Date, 作为 JDBC 参数
	 */
	public static java.sql.Date getSqlDate(String date) {
		try {
			// The default SimpleDateFormat is lenient and parse(String) ignores trailing text, so
			// "2024-02-30" becomes March 1 and "2024-01-05 10:00" is accepted; a null date throws
			// NullPointerException.
			return new java.sql.Date(new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()).getTime());
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + date, e);
		}
	}

	/**
	 * 是否为合法数值且不过大
	 */
	public static boolean checkNum(String value) {
		BigDecimal num = toNumber(value);
		// Example: "1234567890123.5" has 13 integer digits and fails, while "-0.5" counts 1 digit
		// and passes.
		return num != null && intDigits(num) <= MAX_INT_DIGITS;
	}

	/**
	 * 数值是否不过大(不是数值的文本不在此处校验)
	 */
	public static boolean checkNum1(String value) {
		BigDecimal num = toNumber(value);
		// Unlike checkNum, text that is not a number passes here, so it needs a separate check.
		return num == null || intDigits(num) <= MAX_INT_DIGITS;
	}

	/**
	 * 数值不是普通写法(如科学计数法 1.0E7)时返回其普通写法, 否则返回 null
	 */
	public static String checkNum2(String value) {
		BigDecimal num = toNumber(value);
		if (num == null) {
			return null;
		}
		String plain = num.toPlainString();
		// "1.0E7" returns "10000000" and "+5" returns "5". "100" and "1.50" print back as written
		// and give null, since BigDecimal keeps the written scale.
		return plain.equals(value.trim()) ? null : plain;
	}

	/**
	 * 是否为整数
	 */
	public static boolean isInt(String value) {
		if (value == null) {
			return false;
		}
		try {
			// Values outside int range, such as "2147483648", are rejected.
			Integer.parseInt(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 是否以指定格式的日期开头(其后可有时间, 如 TempSaveVouService 的业务日期, 同 VouImpFromExcelService.isValidDate)
	 */
	public static boolean isDate(String value, String pattern) {
		if (value == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects "2024-02-30"; with a ParsePosition, parse returns null instead of
		// throwing, and text may follow the date.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(value.trim(), pos) != null;
	}

	/**
	 * 按字节长度截取文本(ASCII字符1个字节, 其他字符2个字节, 同 Tools.getStringCharLengh)
	 */
	public static String dochar(String value, int maxBytes) {
		if (value == null) {
			return null;
		}
		int len = 0;
		int i = 0;
		for (; i < value.length(); i++) {
			len += Tools.getCharLength(value.charAt(i));
			// The loop stops at the first char that would exceed the budget, and substring leaves
			// that char out. With maxBytes 3 and char lengths 1, 1, 2, the result is the first two
			// chars. If nothing overflows, i reaches the end and the whole text is returned.
			if (len > maxBytes) {
				break;
			}
		}
		return value.substring(0, i);
	}

	/**
	 * 取一行中第 index 列单元格的文本, 单元格不存在时为 ""
	 */
	public static String getCell(Row row, int index) {
		if (row == null) {
			return "";
		}
		return getCellValue(row.getCell(index));
	}

	/**
	 * 单元格的文本: 日期为 yyyy-MM-dd, 数值为普通写法, 公式取其结果
	 */
	public static String getCellValue(Cell cell) {
		if (cell == null) {
			return "";
		}
		CellType type = cell.getCellType();
		// For a formula, its cached result type picks the branch, so nothing is evaluated here.
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case NUMERIC:
			// Date-formatted numeric cells come back as yyyy-MM-dd text, not as their serial
			// number.
			if (DateUtil.isCellDateFormatted(cell)) {
				return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
			}
			// valueOf uses the double's shortest text; stripping zeros and printing plainly turns
			// 1234.0 into "1234" and 1.0E7 into "10000000".
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		case STRING:
			return cell.getStringCellValue().trim();
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		// Blank and error cells read as "".
		default:
			return "";
		}
	}

	/**
	 * 行是否为空(不存在或所有单元格都为空)
	 */
	public static boolean isRowBlank(Row row) {
		if (row == null) {
			return true;
		}
		// getFirstCellNum is -1 for a row without cells, hence the max. getLastCellNum is one past
		// the last cell, so the loop covers every cell.
		for (int i = Math.max(row.getFirstCellNum(), 0); i < row.getLastCellNum(); i++) {
			if (getCellValue(row.getCell(i)).length() > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 四舍五入到 scale 位小数
	 */
	public static BigDecimal round(BigDecimal value, int scale) {
		return value == null ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 四舍五入到 scale 位小数
	 */
	public static double round(Double value, int scale) {
		// Going through toString keeps the decimal text, so 2.675 rounds to 2.68; new
		// BigDecimal(2.675) would be 2.67499… and round to 2.67. A null value throws
		// NullPointerException.
		return new BigDecimal(value.toString()).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 文本单元格 &lt;tag&gt;&lt;![CDATA[value]]&gt;&lt;/tag&gt;
	 */
	public static String getXML(String tag, String value) {
		// The value goes inside CDATA as is; null gives an empty section.
		return "<" + tag + "><![CDATA[" + (value == null ? "" : value) + "]]></" + tag + ">";
	}

	/**
	 * 数值单元格, 保留 scale 位小数
	 */
	public static String getNumXML(String tag, BigDecimal value, int scale) {
		// Example: 1.005 at scale 2 prints "1.01"; a null value gives an empty element.
		return "<" + tag + ">" + (value == null ? "" : round(value, scale).toPlainString()) + "</" + tag + ">";
	}

	private static BigDecimal toNumber(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Surrounding spaces are ignored; any text BigDecimal rejects gives null.
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int intDigits(BigDecimal num) {
		// Counts the digits of the integer part with the sign dropped: -123.45 gives "123", length
		// 3, and any value below 1 gives "0", length 1.
		return num.abs().setScale(0, BigDecimal.ROUND_DOWN).toPlainString().length();
	}
}
