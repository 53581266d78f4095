/*
 * Static helpers for the finance report engine. One group converts between spreadsheet references
 * such as AB12 or Sheet2!AB12 and internal "_sheet_col_row_" cell ids, expands cell ranges and
 * finds matching parentheses. Another evaluates text with the first atomic formula whose pattern
 * matches. Period helpers read gl_period and co_sysinit; `getPeriodFirstDay` and
 * `getPeriodLastDay` go through a per-thread cache that `initPeriodMap` fills, keyed by data
 * source id and then year plus two-digit month. Account start and current year and month come from
 * `AcctInfoThread`'s thread-local map, and the account constructor copies them into the four
 * instance fields.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.a6.finance.business.formula.modal.BasicFormula;
import com.meltavan.a6.finance.business.formula.modal.IAtomicFormula;
import com.meltavan.a6.finance.business.formula.service.FormulaForge;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.StringUtil;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 报表通用工具库 报表方面的通用的的简单工具类
 * 
 */
public class ReportUtil {
    private static final Logger log = Logger.getLogger(ReportUtil.class);

    /**
     * `initYear`, `curYear`, `initMonth` and `curMonth` hold what the account constructor loaded,
     * or "0" for all four when that load threw `SQLException`.
     */
    private String initYear;

    private String curYear;

    private String initMonth;

    private String curMonth;

    // 存期间信息的map
    private static ThreadLocal<Map<String, Map<String, Map<String, String>>>> periodMap = new ThreadLocal();

    public ReportUtil() {

    }

    /**
     * Only `SQLException` is caught, and it resets all four fields to "0". Any other exception
     * from the static getters leaves the constructor.
     */
    public ReportUtil(String acctid) {
        try {
            this.initYear = getInitYear(acctid);
            this.curYear = getCurYear(acctid);
            this.initMonth = getInitMonth(acctid);
            this.curMonth = getCurMonth(acctid);
        }
        catch (SQLException e) {
            e.printStackTrace();
            this.initYear = "0";
            this.curYear = "0";
            this.initMonth = "0";
            this.curMonth = "0";
        }
    }

    /**
     * Builds a regex fragment from "name:status" pairs separated by ';'. For example, "S1:0;S2:1"
     * gives "(_S1_(\d)+_(\d)+_)*". Only pairs whose status is "0" and whose name is not blank add
     * a group. A blank input returns "".
     */
    public static String getCellFlag(String labelStatus) {
        StringBuffer sb = new StringBuffer();
        if (StringUtil.isBlank(labelStatus))
            return "";
        String[] labelStatusArray = labelStatus.split(";");
        for (String label : labelStatusArray) {
            if (StringUtil.isNotBlank(label)) {
                String[] status = label.split(":");
                String statusResult = status[1];
                if (StringUtil.isNotBlank(statusResult) && StringUtil.isNotBlank(status[0])) {
                    if ("0".equals(statusResult)) {
                        sb.append("(_" + status[0] + "_(\\d)+_(\\d)+_)*");
                    }

                }
            }
        }
        sb.append("");
        return sb.toString();
    }

    /**
     * 获取公式列表
     * 
     * @param db
     * @return
     */
    public static List<Map> getFormulas(DbSvr db) {
        List<Map> formulaList = new ArrayList();
        try {
            formulaList = db.queryIdForList("formula.getAllFormulas", new HashMap());

        }
        catch (Exception e) {
            // Any failure of the named query, whatever its cause, is reported as this
            // `CodeException` key with no arguments.
            throw new CodeException("finance_re_report.checkFormula", new String[0]);
        }
        return formulaList;
    }

    /**
     * 根据传人解析匹配到的块单元格取值(纯计算用)
     * 
     * @param text
     * @return
     */
    public static Collection<String> getCellBlock(String text) throws Exception {
        // Each block the `PatternFactory.cellblock` pattern finds in the text is expanded into
        // every single-cell id it covers.
        Collection<String> list = new ArrayList();
        Pattern p = PatternFactory.cellblock;
        Matcher m = p.matcher(text);
        while (m.find()) {
            String block = text.substring(m.start(), m.end());
            // Each side of the colon is split on '_' and read at index 1 as the sheet, index 2 as
            // the column and index 3 as the row.
            String[] startCell = block.substring(0, block.indexOf(":")).split("_");
            String[] endCell = block.substring(block.indexOf(":") + 1).split("_");
            // A range that spans two sheets aborts the whole call. Ids collected from earlier
            // blocks are discarded with it.
            if (!startCell[1].equals(endCell[1])) {
                throw new Exception("(a:b)单元格连续区域必须是同一表页");
            }
            // The column is the outer loop. Columns 2..3 and rows 3..4 on sheet 1 give _1_2_3_,
            // _1_2_4_, _1_3_3_ and _1_3_4_. A start greater than the end adds nothing.
            for (int col = Integer.parseInt(startCell[2]); col <= Integer.parseInt(endCell[2]); col++) {
                for (int row = Integer.parseInt(startCell[3]); row <= Integer.parseInt(endCell[3]); row++) {
                    list.add("_" + startCell[1] + "_" + col + "_" + row + "_");
                }
            }
        }
        return list;
    }

    /**
     * 查找text字符串中start之后匹配的括号位置
     * 
     * @param text
     * @param start
     * @return
     */
    public static int matchParentheses(String text, int start) {
        // The depth starts at 1, so `start` should point just past an opening '('. For "f(a(b)c)"
        // with start 2, depth goes to 2 at index 3 and back to 1 at 5, and returns 7 when it
        // reaches 0. If no match is found, the result is -1.
        int flag = 1;
        for (int i = start; i < text.length(); i++) {
            if (text.substring(i, i + 1).equals("(")) {
                flag++;
            }
            else if (text.substring(i, i + 1).equals(")")) {
                flag--;
                if (flag == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 得到sheet用标签呈现的map
     */
    public static Map<String, String> sheetToLabel(Map labels) {
        // Inverts the map so each value becomes a key. When two keys share a value, the one
        // iterated last wins, and `HashMap` order is unspecified.
        Iterator itr = labels.keySet().iterator();
        String key;
        String value;
        Map<String, String> map = new HashMap<String, String>();
        while (itr.hasNext()) {
            key = (String) itr.next();

            value = (String) labels.get(key);
            map.put(value, key);
        }

        return map;
    }

    /**
     * 
     * @param labels
     * @return
     */
    public static String getSheetAndLabel(Map labels) {

        // Writes each entry as "key:value;", so {"1":"Sheet1"} gives "1:Sheet1;". Entry order
        // follows the map's iteration. An empty map gives "".
        Iterator itr = labels.keySet().iterator();
        String key;
        StringBuffer strBuf = new StringBuffer("");
        String value;
        while (itr.hasNext()) {
            key = (String) itr.next();

            value = (String) labels.get(key);
            strBuf.append(key).append(":").append(value).append(";");
        }

        return strBuf.toString();
    }

    /**
     * @param cellId current Cell;
     * @param labelMap Map({label,sheetIndex});
     * @param oCell Cell to be transfered
     * @return
     */
    public static String transferCelltoId(String cellId, Map labelMap, String oCell) {
        // `cellId` "_2_3_5_" splits to ["2","3","5"]. Only its sheet part, `name[0]`, is used, as
        // the default sheet.
        String[] name = cellId.substring(1).split("_");
        int index = oCell.indexOf("!");
        // A '!' at position 0 is not treated as a sheet prefix. The sheet label is swapped for its
        // id only when `labelMap` maps that label; otherwise the current sheet is kept.
        if (index > 0) { // 跨表
            String sheet = oCell.substring(0, index);
            oCell = oCell.substring(index + 1);
            if (labelMap.get(sheet) != null) { // 无效括注 #REF
                name[0] = (String) labelMap.get(sheet);
            }
        }
        // Stops at the first character outside 'A'..'Z', so only leading uppercase letters count
        // as the column.
        for (index = 0; index < oCell.length(); index++) {
            if (oCell.charAt(index) > '@' && oCell.charAt(index) < '[') {
            }
            else {
                break;
            }
        }
        byte[] bytes = oCell.substring(0, index).toUpperCase().getBytes();
        int length = bytes.length;
        long col = 0L;
        // Letters are read in base 26 with A=1. For "AB12", A adds 1*26 and B adds 2, giving
        // column 28 and the id "_<sheet>_28_12_".
        for (int i = 0; i < length - 1; i++) {
            col += (bytes[i] - 'A' + 1) * Math.round(Math.pow(26.0, length - i - 1));
        }

        col += (bytes[length - 1] - 'A' + 1);
        return "_" + name[0] + "_" + col + "_" + oCell.substring(index) + "_";
    }

    /**
     * @param cellId current Cell;
     * @param labelMap Map({label,sheetIndex});
     * @param oCell Cell to be transfered
     * @return
     */
    public static String transferIdtoCell(String cellId, Map labelMap, String oCell) {
        String cell = "";
        // Both ids split after the leading '_' into sheet, column and row, for example "_2_28_12_"
        // to ["2","28","12"].
        String[] cellIdParts = cellId.substring(1).split("_");
        String[] oCellParts = oCell.substring(1).split("_");
        // Here `labelMap` is looked up by sheet id to get a label. A "label!" prefix is added only
        // when the target cell is on another sheet.
        if (!cellIdParts[0].equals(oCellParts[0])) {
            cell = labelMap.get(oCellParts[0]) + "!";
        }
        int col = Integer.parseInt(oCellParts[1]);

        // 列号转为字母(1->A, 26->Z, 27->AA)
        String letters = "";
        while (col > 0) {
            col--;
            // Worked case: 28 becomes 27, giving 'B' and leaving 1; that becomes 0, giving 'A'.
            // The result is "AB", so "_2_28_12_" from sheet 1 becomes "<label of 2>!AB12".
            letters = (char) (col % 26 + 65) + letters;
            col = col / 26;
        }
        cell += letters;
        return cell + oCellParts[2];
    }

    /**
     * 校验公式有效性
     * 
     * @param text
     * @return
     */
    public static Object calculateFormula(String id, String text) {
        // Formulas are tried in the order the `formulaForge` bean lists them. Those that are not
        // `IAtomicFormula` are skipped.
        FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
        List<BasicFormula> listFormula = forge.getFormulas();
        Pattern p;
        Matcher m;
        for (BasicFormula formula : listFormula) {
            if (IAtomicFormula.class.isInstance(formula)) {
                p = formula.getRealPattern();
                m = p.matcher(text);
                // `matches()` needs the whole text to fit the pattern; a partial match does not
                // count.
                if (m.matches()) {
                    return ((IAtomicFormula) formula).evaluate(text);
                }
            }
        }
        // If no atomic formula matches, this fixed message string is returned in place of a
        // computed value.
        return "公式不存在";

    }

    /**
     * Returns every match of `pattern` in `param`, in order, and also prints the matches to
     * standard output.
     */
    public ArrayList<String> findPattern(String param, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(param);
        System.out.print(param + "  :  ");
        ArrayList<String> list = new ArrayList();
        while (m.find()) {
            System.out.print("   -   " + param.substring(m.start(), m.end()));
            list.add(param.substring(m.start(), m.end()));
        }
        System.out.println("");
        return list;
    }

    /**
     * 字符串转化为日期
     * 
     * @param str 必须是yyyy-MM-dd格式
     * @return
     */
    public static Date strToDate(String str) {
        // A new formatter is made on each call. It is lenient by default, so out-of-range fields
        // roll over instead of failing. Unparseable text gives null.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return df.parse(str);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取当前系统时间的会计期间
     * 
     * @return
     */
    public static String getPeriod() {
        // Finds the leaf period whose begin and end dates enclose the current time.
        String sql = "select iMonth from gl_period where dBeginDate<=? and dEndDate>=? and iLeaf=1";
        DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        Number period = dbSvr.getNumberResult(sql, new Object[] { date, date });
        if (period != null) {
            return period.toString();
        }
        else {
            // If no period row matches, the calendar month is used, adding 1 because
            // `Calendar.MONTH` counts from 0.
            return String.valueOf(calendar.get(Calendar.MONTH) + 1);
        }
    }

    /**
     * 返回某一期间的第一天，如果这一期间在总账当前期间之后，按当前期间取
     * 
     * @param year
     * @param period 期间
     */
    public static String getIncludePeriodFirstDay(String year, String period) {
        DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
        String curSql = "select iYear,iMonth from co_sysinit where csubsyscode='gl'";
        Map curMap = dbSvr.getOneRecorder(curSql, new Object[] {});
        int curMonth = Integer.parseInt(curMap.get("iMonth").toString());
        int curYear = Integer.parseInt(curMap.get("iYear").toString());
        // The period is clamped only within the ledger's current year. With current month 5,
        // period 8 of that year becomes 5, while period 8 of another year is kept.
        if (Integer.parseInt(period) > curMonth && curYear == Integer.parseInt(year)) {
            period = curMonth + "";
        }
        // `CONVERT` style 23 returns the begin date as yyyy-mm-dd text.
        String sql = "select convert(varchar(100),dBeginDate,23) dBeginDate from gl_period where iMonth=? and iYear=?"
                + " and ileaf=1";
        String str = dbSvr.getStringResult(sql, new Object[] { period, year });
        if (!StringUtils.isBlank(str)) {
            return str;
        }
        else {
            // The fallback does not zero-pad, so period "3" gives year + "-3-01".
            return year + "-" + period + "-01";
        }
    }

    /***
     * 根据传进的年度和期间返回指定期间的第一天
     * 
     * @param year
     * @param period
     * @param dbSvr
     * @return 指定时间的第一天
     */
    public static String getPeriodFirstDay(String year, String period, DbSvr dbSvr) {
        // A null `dbSvr` means the default data source. The cache is loaded first, and the period
        // is padded so "3" and "03" both look up the key year + "03".
        if (dbSvr == null)
            dbSvr = DbSvr.getDbService(null);
        initPeriodMap(dbSvr);
        if (period.length() < 2)
            period = "0" + period;
        String acctID = dbSvr.getDsId();
        return periodMap.get().get(acctID).get(year + period).get("dbegindate");
    }

    /**
     * Loads every leaf period of the data source into this thread's cache, unless that data source
     * already has a non-empty entry. Later calls on the same thread reuse those rows without
     * querying.
     */
    private static void initPeriodMap(DbSvr dbSvr) {
        String acctID = dbSvr.getDsId();
        String sql = "select CONVERT (varchar (100), dbegindate, 23) dbegindate,"
                + "CONVERT (varchar (100), denddate, 23) denddate, iyear,imonth from gl_period where " + "iLeaf=1 ";
        Map<String, Map<String, Map<String, String>>> threadMap = periodMap.get();
        // A missing or empty thread map is replaced with a new one, which the `set` after the loop
        // stores.
        if (threadMap == null || threadMap.size() == 0) {
            threadMap = new HashMap();
        }
        Map<String, Map<String, String>> map = threadMap.get(acctID);
        if (map != null && map.size() != 0)
            return;

        map = new HashMap();
        List<Map> list = dbSvr.getListResult(sql, new Object[0]);
        // Inside this loop, `periodMap` names the row and shadows the static field. The field is
        // used again only after the loop.
        for (Map periodMap : list) {
            String year = MapUtil.getString(periodMap, "iyear");
            String month = MapUtil.getString(periodMap, "imonth");
            // Pads the month the same way callers pad the period, so `iyear` Y with `imonth` 7 is
            // stored under Y + "07".
            if (month.length() < 2) {
                month = "0" + month;
            }
            String key = year + month;
            Map<String, String> newMap = new HashMap();
            for (Iterator it = periodMap.keySet().iterator(); it.hasNext();) {
                String key1 = (String) it.next();
                newMap.put(key1, MapUtil.getString(periodMap, key1));
            }
            map.put(key, newMap);
        }
        threadMap.put(acctID, map);
        // Stores the thread map back, which is needed when a new one was created above.
        periodMap.set(threadMap);
    }

    /***
     * 根据传进的年度和期间返回指定期间的最后一天
     * 
     * @param year
     * @param period
     * @param dbSvr
     * @return 指定时间的最后一天
     */
    public static String getPeriodLastDay(String year, String period, DbSvr dbSvr) {
        // Same lookup as `getPeriodFirstDay`, but it reads the "denddate" column.
        if (dbSvr == null)
            dbSvr = DbSvr.getDbService(null);
        initPeriodMap(dbSvr);
        if (period.length() < 2)
            period = "0" + period;
        String acctID = dbSvr.getDsId();
        return periodMap.get().get(acctID).get(year + period).get("denddate");
    }

    /**
     * 将Date转化为String
     * 
     * @param date
     * @return yyyy-MM-dd格式
     */
    public static String dateToStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    /**
     * 将a=b&c=d形式的属性字符串解析为map
     * 
     * @param attStr
     */
    public static Map<String, String> buildAttributeMap(String attStr) {
        // Parses "a=b&c=d" into {a=b, c=d}. Entries without exactly one '=' are skipped, such as
        // "x", "a=" or "a=b=c". A repeated key keeps its last value. Blank input gives an empty
        // map.
        Map<String, String> result = new HashMap();
        if (StringUtils.isNotBlank(attStr)) {
            String[] entries = attStr.split("&");
            for (String entry : entries) {
                String[] pair = entry.split("=");
                if (pair.length == 2) {
                    result.put(pair[0], pair[1]);
                }
            }
        }
        return result;
    }

    /**
     * 包装单元格编辑时的编辑信息
     * 
     * @param formula
     * @return
     */
    public static String buildFormula(String formula) {
        // "=A1" becomes "~formula=A1~formula".
        StringBuffer buf = new StringBuffer("");
        buf.append("~formula").append(formula).append("~formula");
        return buf.toString();

    }

    /**
     * Asks gl_period for the leaf period that contains the date text.
     */
    public static String getPeriodFromDate(String date, DbSvr dbSvr) {
        String sql = "select iMonth from gl_period where dBeginDate<=? and dEndDate>=? and iLeaf=1";
        Number period = dbSvr.getNumberResult(sql, new Object[] { date, date });
        if (period != null) {
            return period.toString();
        }
        else {
            // The fallback reads the text between the first and second '-'. For a yyyy-MM-dd date
            // with month 02, `parseInt` drops the zero and returns "2".
            int i = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.indexOf("-", date.indexOf("-") + 1)));
            return i + "";
        }
    }

    public static String getYearFromDate(String date, DbSvr dbSvr) {
        String sql = "select iYear from gl_period where dBeginDate<=? and dEndDate>=? and iLeaf=1";
        Number year = dbSvr.getNumberResult(sql, new Object[] { date, date });
        if (year != null) {
            return year.toString();
        }
        else {
            // The fallback takes the first four characters as the year.
            int i = Integer.parseInt(date.substring(0, 4));

            return i + "";
        }
    }

    /**
     * Each of the four account getters works the same way. When `AcctInfoThread.checkPeriodMap`
     * returns true for the account, `AcctInfoThread.setReportUtil` is called with that account's
     * service first. The value is then read from `AcctInfoThread`'s thread-local map, here under
     * "iyear".
     */
    public static String getCurYear(String accountId) throws SQLException {
        log.debug("----获取账套的当前年");
        if (AcctInfoThread.checkPeriodMap(accountId)) {
            AcctInfoThread.setReportUtil(DbSvr.getDbService(accountId));
        }
        return (String) ((Map) ((Map) AcctInfoThread.getPeriodMap().get()).get(accountId)).get("iyear");
    }

    /**
     * Reads the "iinityear" entry by the same load-then-read steps.
     */
    public static String getInitYear(String accountId) throws SQLException {
        log.debug("----获取账套的启用年");
        if (AcctInfoThread.checkPeriodMap(accountId)) {
            AcctInfoThread.setReportUtil(DbSvr.getDbService(accountId));
        }
        return (String) ((Map) ((Map) AcctInfoThread.getPeriodMap().get()).get(accountId)).get("iinityear");
    }

    /**
     * Reads the "iinitmonth" entry by the same load-then-read steps.
     */
    public static String getInitMonth(String accountId) throws SQLException {
        log.debug("----获取账套的启用期间");
        if (AcctInfoThread.checkPeriodMap(accountId)) {
            AcctInfoThread.setReportUtil(DbSvr.getDbService(accountId));
        }
        return (String) ((Map) ((Map) AcctInfoThread.getPeriodMap().get()).get(accountId)).get("iinitmonth");
    }

    /**
     * Reads the "imonth" entry by the same load-then-read steps.
     */
    public static String getCurMonth(String accountId) throws SQLException {
        log.debug("----获取账套的当前期间");
        if (AcctInfoThread.checkPeriodMap(accountId)) {
            AcctInfoThread.setReportUtil(DbSvr.getDbService(accountId));
        }
        return (String) ((Map) ((Map) AcctInfoThread.getPeriodMap().get()).get(accountId)).get("imonth");
    }

    /**
     * Prints the two substrings that the date fallbacks in `getPeriodFromDate` and
     * `getYearFromDate` take.
     */
    public static void main(String[] agrs) {
        String date = "2009-02-11";
        System.out.println(date.substring(date.indexOf("-") + 1, date.indexOf("-", date.indexOf("-") + 1)));
        System.out.println(date.substring(0, 4));

    }

    /**
     * @return the initYear
     */
    public String getInitYear() {
        return initYear;
    }

    /**
     * @param initYear the initYear to set
     */
    public void setInitYear(String initYear) {
        this.initYear = initYear;
    }

    /**
     * @return the curYear
     */
    public String getCurYear() {
        return curYear;
    }

    /**
     * @param curYear the curYear to set
     */
    public void setCurYear(String curYear) {
        this.curYear = curYear;
    }

    /**
     * @return the initMonth
     */
    public String getInitMonth() {
        return initMonth;
    }

    /**
     * @param initMonth the initMonth to set
     */
    public void setInitMonth(String initMonth) {
        this.initMonth = initMonth;
    }

    /**
     * @return the curMonth
     */
    public String getCurMonth() {
        return curMonth;
    }

    /**
     * @param curMonth the curMonth to set
     */
    public void setCurMonth(String curMonth) {
        this.curMonth = curMonth;
    }

    /**
     * @return the periodMap
     */
    public static ThreadLocal<Map<String, Map<String, Map<String, String>>>> getPeriodMap() {
        return periodMap;
    }

    /**
     * @param periodMap the periodMap to set
     */
    public static void setPeriodMap(ThreadLocal<Map<String, Map<String, Map<String, String>>>> periodMap) {
        // Replaces the `ThreadLocal` for all threads. Values held per thread in the old one can no
        // longer be reached through this class.
        ReportUtil.periodMap = periodMap;
    }

}
