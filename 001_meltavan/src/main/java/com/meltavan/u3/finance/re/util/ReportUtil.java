/*
 * Static helpers for report formulas: they convert cell references such as AB12 or label!C4 to ids
 * of the form _sheet_column_row_ and back, expand a:b ranges into single ids, and send a formula
 * to the first atomic formula whose pattern matches it. The other methods read periods and years
 * from gl_period and co_sysinit through a DbSvr. Several of them fall back to the calendar or the
 * date text when no row matches.
 */
package com.meltavan.u3.finance.re.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.u3.U3C;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.BasicFormula;
import com.meltavan.u3.finance.re.IAtomicFormula;
import com.meltavan.u3.finance.re.forge.FormulaForge;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 报表工具函数类
 */
public class ReportUtil {

	/**
	 * Each start:end block found by the cell-block pattern is split on '_', so an id like _1_2_3_
	 * has an empty element 0 and its sheet at index 1. Blocks that span two sheets throw. Example:
	 * _1_2_3_:_1_3_4_ yields _1_2_3_, _1_2_4_, _1_3_3_ and _1_3_4_, with the index-2 number
	 * changing in the outer loop.
	 */
	public static Collection<String> getCellBlock(String sBlocks)throws Exception {
		Collection<String> collectionList=new ArrayList<String>();
		Matcher m = PatternFactory.cellblock.matcher(sBlocks);
		while (m.find()) {
			String startParts[];
			String sBlock=sBlocks.substring(m.start(),m.end());
			startParts=sBlock.substring(0,sBlock.indexOf(":")).split("_");
			String endParts[] = sBlock.substring(sBlock.indexOf(":") + 1).split(
					"_");
			if (startParts[1].equals(endParts[1])) {
				int iStartRow = Integer.parseInt(startParts[2]);
				int iEndRow = Integer.parseInt(endParts[2]);
				int iStartCol = Integer.parseInt(startParts[3]);
				int iEndCol = Integer.parseInt(endParts[3]);

				// 逐行逐列展开区域内的单元格
				for (int iR = iStartRow; iR <= iEndRow; iR++) {
					for (int iC = iStartCol; iC <= iEndCol; iC++) {
						collectionList.add("_" + startParts[1]
								+ "_" + iR + "_" + iC + "_");
					}
				}
			} else {
				throw new Exception("(a:b)单元格连续区域必须是同一表页");
			}
		}
		return collectionList;
	}
	

	/**
	 * 在sFormula中从指定的索引（index）寻找另一个“)”，在“（ ）”组对中嵌套的情况下
	 * 这个“)”不一定是下一个“)”,返回的是.匹配的“)”的位置 
	 * @param sFormula
	 * @param index
	 * @return
	 */
	public static int matchParentheses(String sFormula, int index) {

		// The search starts at level 1, so index should point just past the '(' being matched.
		// Example: in f(a(b)c) with index 2, the level becomes 2 at position 3, 1 at 5 and 0 at 7,
		// so 7 is returned; if no ')' brings it to 0, the result is -1.
		int iLevel = 1;
		for (int j = index; j < sFormula.length(); j++) {
			if (sFormula.substring(j, j + 1).equals("(")) {
				iLevel++;
			} else if (sFormula.substring(j, j + 1).equals(")")) {
				iLevel--;
				if (iLevel == 0) {
					return j;
				}
			}
		}
		return -1;
	}

	/**
	 * 将[表页：标签]对照表进行反向，生成[标签:表页]对照表
	 * 
	 * @param labels
	 * @return
	 */
	public static Map<String, String> sheetToLabel(Map labels) {
		// The result maps each label back to its sheet. If two sheets share a label, the one the
		// key set yields last keeps it.
		Iterator iterator = labels.keySet().iterator();
		String sheet;
		Map<String, String> result = new HashMap<String, String>();
		while (iterator.hasNext()) {
			sheet = (String) iterator.next();
			// 按，表页：标签，反向，因为平时解析表格公式都是解析为标签的，这样提高效率
			result.put((String) labels.get(sheet), sheet);
		}
		return result;
	}

	/**
	 * 将[表页：标签]对照表转换为"表页:标签;"形式的字符串
	 * 
	 * @param labels
	 * @return
	 */
	public static String getSheetAndLabel(Map labels)
	{
		String sheet;
		Iterator iterator = labels.keySet().iterator();
		Map<String, String> result = new HashMap<String, String>();
		StringBuffer buf = new StringBuffer("");
		// Entries follow the key-set order of the map, and an empty map gives an empty string.
		while (iterator.hasNext()) {
			sheet = (String) iterator.next();
			buf.append(sheet).append(":").append((String) labels.get(sheet))
					.append(";");
		}
			return buf.toString();
		}

	/**
	 * key为原始单元格，cell为需要转换的单元格
	 * 从excel单元格格式转换为一般格式（即数据库中的格式）；cell带有已知表页标签时换成对应表页，否则沿用key的表页
	 * 
	 * @param key
	 * @param labelToSheet
	 * @param cell
	 * @return
	 */
	public static String transferCelltoId(String key, Map labelToSheet, String cell) {
		// keyParts[0] is the sheet of key. It is replaced only when cell has a "label!" prefix whose
		// label is in labelToSheet. A "!" at position 0 is not treated as a prefix.
		String keyParts[] = key.substring(1).split("_");
		int iIndex = cell.indexOf("!");
		if (iIndex > 0) {
			String sLabel = cell.substring(0, iIndex);
			cell = cell.substring(iIndex + 1);
			if (labelToSheet.get(sLabel) != null) {
				keyParts[0] = (String) labelToSheet.get(sLabel);
			}
		}

		byte cChar[];
		int i;
		// Only uppercase A–Z at the start of cell count as column letters; the row part starts at
		// the first other character. With no leading capital letter, cChar is empty and the last
		// step throws ArrayIndexOutOfBoundsException.
		for (i = 0; i < cell.length(); i++) {
			if (cell.charAt(i) > 0x40 && cell.charAt(i) < 0x5b) {
				continue;
			}
			break;
		}
		cChar = cell.substring(0, i).toUpperCase().getBytes();
		long column = 0;
		// The letters are read as base 26 with digits 1..26. Example: AB gives 1*26 plus 2, so
		// column 28, and Sheet2!AB12 with Sheet2 mapped to 7 becomes _7_28_12_.
		for (int j = 0; j < cChar.length - 1; j++) {
			column += (cChar[j] - 64) * Math.round(Math.pow(26, cChar.length - j - 1));
		}
		column += (cChar[cChar.length - 1] - 64);

		return "_" + keyParts[0] + "_" + column + "_" + cell.substring(i) + "_";
	}

	/**
	 * 把一般格式的单元格id转换为excel单元格格式
	 * 
	 * @param key
	 * @param sheetToLabel
	 * @param cell
	 * @return
	 */
	public static String transferIdtoCell(String key, Map sheetToLabel,
			String cell) {
		String keyParts[];
		int i;
		String sForeBase = "";
		keyParts = key.substring(1).split("_");
		String cellParts[] = cell.substring(1).split("_");
		// The "label!" prefix is added only when cell is on a different sheet from key. Here
		// sheetToLabel maps sheet to label.
		if (!keyParts[0].equals(cellParts[0])) {
			sForeBase = sheetToLabel.get(cellParts[0]) + "!";
		}
		i = Integer.parseInt(cellParts[1]);

		// 列号按A..Z、AA..AZ的方式换成字母
		String sColumn = "";
		// Decrementing before each step keeps the digits in 1..26, which undoes transferCelltoId.
		// Example: 28 becomes 27, giving B, then 1 becomes 0, giving A, so the result is AB. A
		// column of 0 or less gives no letters.
		while (i > 0) {
			i--;
			sColumn = (char) (i % 26 + 65) + sColumn;
			i = i / 26;
		}
		sForeBase += sColumn;
		return sForeBase + cellParts[2];
	}

	/**
	 * 执行公式解析
	 * @param sProjectId
	 * @param sFormula
	 * @return
	 */
	public static Object calculateFormula(String sProjectId, String sFormula){
		Matcher m;
		FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
		// Only IAtomicFormula entries are tried, in the order getFormulas returns them, and the
		// pattern must match the whole string. If nothing matches, a fixed message string is
		// returned instead of an exception being thrown.
		for (BasicFormula bf : forge.getFormulas()) {
			if(IAtomicFormula.class.isInstance(bf)){
				m = bf.getRealPattern().matcher(sFormula);
				if (m.matches()) {
					return ((IAtomicFormula) bf).evaluate(sFormula);
				}
			}
		}
		return "公式不存在";
	}
	
	/**
	 * 过滤指定的字符串模式（pattern）
	 * @param target
	 * @param pattern
	 * @return
	 */
	public ArrayList<String> findPattern(String target, String pattern) {
		// This is an instance method, unlike the others here. Every non-overlapping match is
		// printed to standard output and collected in order, and the pattern is compiled again on
		// each call.
		Matcher m = Pattern.compile(pattern).matcher(target);
		System.out.print(target + "  :  ");
		ArrayList<String> rList = new ArrayList<String>();
		while (m.find()) {
			System.out.print("   -   " + target.substring(m.start(), m.end()));
			rList.add(target.substring(m.start(), m.end()));
		}
		System.out.println("");
		return rList;
	}

	public static Date strToDate(String sDate) {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe.
		// Lenient parsing turns 2009-13-01 into 2010-01-01, and text that cannot be parsed returns
		// null after the stack trace is printed.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = formatter.parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return date;
	}

	public static String getPeriod() {
		// If no leaf period contains the current time, the 0-based Calendar.MONTH is shifted to
		// 1..12.
		String sql = "select iMonth from gl_period where dBeginDate<=?"
				+ " and dEndDate>=? and iLeaf=1";
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		Calendar c = Calendar.getInstance();
		Date bizDate = c.getTime();
		Number result = dbSvr.getNumberResult(sql, new Object[] { bizDate,
				bizDate });
		if (result != null)
			return result.toString();

		return String.valueOf(c.get(Calendar.MONTH) + 1);
	}

	public static String getIncludePeriodFirstDay(String year,String month){
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		String sql = "select iYear,iMonth from co_sysinit where csubsyscode='gl'";
		Map oneRecorder = dbSvr.getOneRecorder(sql, new Object[] {});
		int iMonth = Integer.parseInt(oneRecorder.get("iMonth").toString());
		int iYear = Integer.parseInt(oneRecorder.get("iYear").toString());
		// A requested month later than the current ledger month in the same year is clamped to
		// that month. Example: with the ledger at 2009/3, a request for 2009 month 5 looks up
		// month 3, while 2008 month 5 is left as it is.
		if(Integer.parseInt(month)>iMonth&&iYear==Integer.parseInt(year))
			month=""+iMonth;
		sql = "select convert(varchar(100),dBeginDate,23) dBeginDate from gl_period where iMonth=?"
				+ " and iYear=? and ileaf=1";
		String day = dbSvr.getStringResult(sql, new Object[] { month, year });
		if (!StringUtils.isBlank(day))
			return day;
		else {
			// The month stays as it was passed and is not padded, so year 2009 with month 3 gives
			// 2009-3-01.
			return year + "-" + month + "-01";
		}
	}
	
	public static String getPeriodFirstDay(String year, String month) {
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		String sql = "select convert(varchar(100),dBeginDate,23) dBeginDate from gl_period where iMonth=?"
				+ " and iYear=? and ileaf=1";

		String day = dbSvr.getStringResult(sql, new Object[] { month, year });

		// The blank-year check runs only after the lookup has found nothing.
		if (!StringUtils.isBlank(day))
			return day;

		// year为空表示没有查看期间的权限
		if (StringUtils.isBlank(year))
			throw new BusinessException("无报表查看权限");
		return year + "-" + month + "-01";
	}

	public static String getPeriodLastDay(String year, String month) {
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		String sql = "select convert(varchar(100),dEndDate,23) dEndDate from gl_period where iMonth=?"
				+ " and iYear=?";

		String day = dbSvr.getStringResult(sql, new Object[] { month, year });

		if (!StringUtils.isBlank(day))
			return day;

		// year为空表示没有查看期间的权限
		if (StringUtils.isBlank(year))
			throw new BusinessException("无报表查看权限");
		// The fallback sets day 1 of the month, counting months from 0, and takes the actual
		// length of that month, so 2008 month 2 gives 2008-2-29.
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
		return year + "-" + month + "-" + cal.getActualMaximum(Calendar.DATE);
	}

	public static String dateToStr(Date date) {
		SimpleDateFormat sdfSchedule = new SimpleDateFormat("yyyy-MM-dd");
		return sdfSchedule.format(date);
	}

	public static Map<String, String> buildAttributeMap(String strAttr) {
		Map<String, String> attributes = new HashMap();
		// Pieces that do not split into exactly two parts are dropped, and e= is one of them
		// because split discards trailing empty strings. A repeated key keeps its last value.
		// Example: a=1&b&c=2 gives {a=1, c=2}.
		if (StringUtils.isNotBlank(strAttr)) {
			String pair[] = strAttr.split("&");
			for (String str : pair) {
				String key_value[] = str.split("=");
				if (key_value.length == 2) {
					attributes.put(key_value[0], key_value[1]);
				}
			}
		}

		return attributes;

	}

	public static String buildFormula(String sFormula) {
		StringBuffer sbl = new StringBuffer("");
		// The formula gets a ~formula marker on each side, so A1+B1 becomes ~formulaA1+B1~formula.
		sbl.append("~formula").append(sFormula).append("~formula");
		return sbl.toString();
	}

	public static String getPeriodFromDate(String reportDate) {
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		String sql = "select iMonth from gl_period where dBeginDate<=?"
				+ " and dEndDate>=? and iLeaf=1";
		Number result = dbSvr
				.getNumberResult(sql, new Object[] { reportDate, reportDate });
		if (result == null) {
			// 期间表中找不到时，直接从日期字符串中取出月份
			int iIndex1 = reportDate.indexOf("-");
			int iIndex2 = reportDate.indexOf("-", iIndex1 + 1);
			// Example: 2009-02-11 gives the text 02, which parseInt turns into 2.
			int month = Integer.parseInt(reportDate.substring(iIndex1 + 1,
					iIndex2));
			return month + "";
		} else
			return result.toString();
	}

	public static String getYearFromDate(String reportDate) {
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		String sql = "select iYear from gl_period where dBeginDate<=?"
				+ " and dEndDate>=? and iLeaf=1";
		Number result = dbSvr
				.getNumberResult(sql, new Object[] { reportDate, reportDate });
		if (result == null) {
			// Example: 2009-02-11 gives 2009.
			int year = Integer.parseInt(reportDate.substring(0, 4));
			return year + "";
		} else
			return result.toString();
	}

	public static String getCurYear(String acc) throws SQLException {
		DbSvr dbSvr = null;
		// A null acc uses the default DbSvr; any other value uses the DbSvr of that account.
		// getInitYear, getInitMonth and getCurMonth follow the same steps.
		if (acc == null) {
			dbSvr = DbSvr.getDbService(null);
		} else {
			dbSvr = U3C.getAccountDbSvr(acc);
		}
		String sql = "select iYear from co_sysinit where csubsyscode='gl'";
		Map oneRecorder = dbSvr.getOneRecorder(sql, new Object[] {});
		return oneRecorder.get("iYear").toString();
	}

	public static String getInitYear(String acc) throws SQLException {
		DbSvr dbSvr = null;
		if (acc == null) {
			dbSvr = DbSvr.getDbService(null);
		} else {
			dbSvr = U3C.getAccountDbSvr(acc);
		}
		String sql = "select iInitYear from co_sysinit where csubsyscode='gl'";
		Map oneRecorder = dbSvr.getOneRecorder(sql, new Object[] {});
		return oneRecorder.get("iInitYear").toString();
	}

	public static String getInitMonth(String acc) throws SQLException {
		DbSvr dbSvr = null;
		if (acc == null) {
			dbSvr = DbSvr.getDbService(null);
		} else {
			dbSvr = U3C.getAccountDbSvr(acc);
		}
		String sql = "select iInitMonth from co_sysinit where csubsyscode='gl'";
		Map oneRecorder = dbSvr.getOneRecorder(sql, new Object[] {});
		return oneRecorder.get("iInitMonth").toString();
	}

	public static String getCurMonth(String acc) throws SQLException {
		DbSvr dbSvr = null;
		if (acc == null) {
			dbSvr = DbSvr.getDbService(null);
		} else {
			dbSvr = U3C.getAccountDbSvr(acc);
		}
		String sql = "select iYear,iMonth from co_sysinit where csubsyscode='gl'";
		Map oneRecorder = dbSvr.getOneRecorder(sql, new Object[] {});
		// Both columns are selected, but only iMonth is returned.
		return oneRecorder.get("iMonth").toString();
	}

	public static void main(String[] args) {
		 // Prints 02 and 2009, the same substrings that the date fallbacks take.
		 String sDate="2009-02-11";
		System.out.println(sDate.substring(sDate.indexOf("-")+1,sDate.indexOf("-",sDate.indexOf("-")+1)));
		System.out.println(sDate.substring(0,4));
	}
}
