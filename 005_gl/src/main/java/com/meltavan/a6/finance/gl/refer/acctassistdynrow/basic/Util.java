/*
 * Static helpers for general-ledger account book reports, passing rows as maps with keys such as
 * cFullCode, iInitAMT, iDebitAMT, iCreditAMT and iEndAMT. They roll leaf-account amounts up to
 * ancestor accounts and merge opening balances with voucher sums. They filter rows by activity,
 * zero balance or balance direction, widen partial account and auxiliary item codes through
 * database lookups, build auxiliary-item combobox layouts and format print values. The merge
 * helpers need their inputs sorted by the key fields, and getNoHappenInit must run before
 * getNoSumInit for the same month. The only state kept between calls is the native currency GUID
 * cached in the session by isNative.
 */
package com.meltavan.a6.finance.gl.refer.acctassistdynrow.basic;

import com.meltavan.a6.common.dataRight.impl.RightConstructSqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicHelp.Inline;
import com.meltavan.platform.view.basicWidget.Combox;
import com.meltavan.platform.view.layout.BandLayout;
import com.meltavan.a6.finance.business.voucher.util.Key;
import com.meltavan.a6.finance.business.accountbook.util.MapUtil;
import com.meltavan.a6.finance.business.accountbook.util.MathUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * All members are static and the class has no fields; rows passed in are often modified in place
 * and returned as the same map objects.
 */
public class Util {

    /**
     * 将末级账的发生额汇总到上级
     * 
     * @param list
     * @param fields
     * @param keyFields
     * @return
     */
    public static Map<String, Map> addMxzAcctToSupAcct(List<Map> list, String fields, String keyFields) {
        // Every row's ancestor codes are gathered first and deduplicated in supCodeSet, so each
        // ancestor's currency and unit GUIDs come from a single query; for example cFullCode
        // "1001.01.02" adds "1001" and "100101", and a one-segment code adds nothing.
        Map<String, String[]> supCodeMap = new HashMap<String, String[]>();
        Set<String> supCodeSet = new HashSet<String>();
        for (Map map : list) {
            String fullCode = map.get("cFullCode").toString();
            String[] codes = Util.getSupAcctCodes(fullCode);
            if (codes == null || codes.length <= 0)
                continue;
            supCodeMap.put(fullCode, codes);
            for (String code : codes)
                supCodeSet.add(code);
        }
        Map<String, Map> supAcctByCode = new HashMap<String, Map>();
        // The query is skipped when no row has an ancestor, so an empty list or a list of only
        // top-level codes makes no database call and returns an empty map.
        if (!supCodeSet.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("select cCode,cCurGUID,cUomGUID from gl_account where ");
            boolean isFirst = true;
            for (String code : supCodeSet) {
                if (isFirst)
                    isFirst = false;
                else
                    sb.append(" or ");
                sb.append("cCode='").append(code).append("' ");
            }
            // Ancestor GUIDs are kept by code and used at 86-87, so amounts summed into an
            // ancestor row follow that ancestor's currency and unit, not the child's.
            List<Map> supAccts = DbSvr.getDbService(null).getListResult(sb.toString(), new Object[0]);
            for (Map m : supAccts) {
                supAcctByCode.put(m.get("cCode").toString(), m);
            }
        }
        // Keys are compared with MapUtil.MyComparator, so the returned map iterates in that order
        // whatever the input order, and rows with equal keys merge into one entry.
        Map<String, Map> result = new TreeMap<String, Map>(new MapUtil.MyComparator());
        for (Map map : list) {
            String key = Key.getKey(map, keyFields);
            Map findMap = result.get(key);
            // The first row for a key is copied into a new map, so later sums build up in the copy
            // rather than in the caller's row object.
            if (findMap == null) {
                findMap = new HashMap();
                findMap.putAll(map);
                result.put(key, findMap);
            } else {
                // A later row with the same key is passed to MathUtil.addTo with the stored map,
                // using the row's own currency and unit.
                MathUtil.addTo(map, findMap, fields, (String) map.get("cCurGUID"), (String) map.get("cUomGUID"));
            }
            // Top-level codes have no entry in supCodeMap, so they only add to their own row.
            String[] acctCodes = supCodeMap.get(map.get("cFullCode").toString());
            if (acctCodes == null)
                continue;
            for (String supCode : acctCodes) {
                Map accountsMap = supAcctByCode.get(supCode);
                String cCurGUID = (String) accountsMap.get("cCurGUID");
                String cUomGUID = (String) accountsMap.get("cUomGUID");
                Map supAcctMap = new HashMap();
                // keyFields are copied from the child, then cAcctCode is overwritten with the
                // ancestor code before the key is built; when keyFields includes cAcctCode, rows
                // 1001.01 and 1001.02 with otherwise equal keys both land in the one "1001" row.
                MapUtil.copyTo(map, supAcctMap, keyFields, cCurGUID, cUomGUID);
                supAcctMap.put("cAcctCode", supCode);
                String supKey = Key.getKey(supAcctMap, keyFields);
                Map findSupAcctMap = result.get(supKey);
                if (findSupAcctMap == null) {
                    // The first contribution to an ancestor key copies the amount fields; each
                    // later one is added to that row.
                    MapUtil.copyTo(map, supAcctMap, fields, cCurGUID, cUomGUID);
                    result.put(supKey, supAcctMap);
                } else {
                    MathUtil.addTo(map, findSupAcctMap, fields, cCurGUID, cUomGUID);
                }
            }
        }

        return result;
    }

    /**
     * Each master row starts with its end values equal to its opening values, and only rows with a
     * matching entry in map get debit, credit and year totals added. Rows are modified in place,
     * and the kept ones are returned as the same objects.
     */
    public static List<Map> addVouSumToInit(List<Map> list, Map<String, Map> map, String keyFields, String hideIfZero, String hideIfNoActivity, String includeEndNoZeroIfNegative) {
        List<Map> result = new ArrayList<Map>();
        List<Map> tempList = null;
        for (Map master : list) {
            String cCurGUID = (String) master.get("cCurGUID"), cUomGUID = (String) master.get("cUomGUID");
            MapUtil.copyTo(master, "{iInit}:iInitDir", master, "{iEnd}:iEndDir", cCurGUID, cUomGUID);
            // 期末本金与零的比较结果
            int endCompare = MathUtil.getMapValue(master, "iEndAMT").compareTo(BigDecimal.ZERO);
            // With no voucher sums at all, no row has activity, so hideIfNoActivity "1" drops
            // every row and hideIfZero "1" drops rows whose end amount, equal to the opening
            // amount here, is zero.
            if (map == null || map.isEmpty()) {
                if ("1".equals(hideIfNoActivity) || ("1".equals(hideIfZero) && endCompare == 0))
                    continue;
            } else {
                // The lookup uses Key.getKey over keyFields, so map must be keyed with the same
                // key fields, for example the result of addMxzAcctToSupAcct.
                Map initMap = map.get(Key.getKey(master, keyFields));
                if (initMap != null) {
                    MapUtil.copyTo(initMap, master, "{iDebit}:{iCredit}", cCurGUID, cUomGUID);
                    // Currency and unit are read again from master after the copy, so the sum and
                    // end calculation below use master's values as they stand after it.
                    cCurGUID = (String) master.get("cCurGUID");
                    cUomGUID = (String) master.get("cUomGUID");
                    MathUtil.addTo(initMap, "{iDebit}:{iCredit}", master, "{iYearDebit}:{iYearCredit}", cCurGUID, cUomGUID);
                    String iBalanceDir = master.get("iBalanceDir").toString();
                    // The end amount is recomputed from master and the matched movement using
                    // iBalanceDir, its direction is set, and endCompare is refreshed so the
                    // zero-end test at 132 sees the new end.
                    MathUtil.calculate(master, "iEnd", initMap, master, "iEnd", iBalanceDir);
                    MathUtil.addDirByInit(master, "iEnd", iBalanceDir);
                    endCompare = MathUtil.getMapValue(master, "iEndAMT").compareTo(BigDecimal.ZERO);
                } else {
                    if ("1".equals(hideIfNoActivity) || ("1".equals(hideIfZero) && endCompare == 0))
                        continue;
                }
            }
            // This test runs after the hide rules on every row still kept; with "1", a row whose
            // end amount is zero is dropped even if it had activity.
            if ("1".equals(includeEndNoZeroIfNegative) && endCompare == 0)
                continue;
            result.add(master);
        }
        return result;
    }

    /**
     * Passes "1" as the last flag, so every row with a zero end amount is dropped here, whatever
     * hideIfZero says.
     */
    public static List<Map> addVouSumToInit(List<Map> list, Map<String, Map> map, String keyFields, String hideIfZero, String hideIfNoActivity) {
        return addVouSumToInit(list, map, keyFields, hideIfZero, hideIfNoActivity, "1");
    }

    /**
     * 将凭证汇总与期初合并
     * 
     * @param list期初
     * @param vouList凭证
     * @return
     */

    public static List<Map> addInitAndVouSum(List<Map> list, List<Map> vouList, String keyFields) {
        // returnAll is true, so every merged row is returned and the null hide arguments are never
        // read.
        return addInitAndVouSum(list, vouList, keyFields, true, null, null, null, null);
    }

    /**
     * returnAll is false, so each merged row is kept only if isShow accepts it under the given
     * flags.
     */
    public static List<Map> addInitAndVouSum(List<Map> list, List<Map> vouList, String keyFields, String hideIfNoActivity, String hideIfZero, String checkBalance, String includeBalanceType) {
        return addInitAndVouSum(list, vouList, keyFields, false, hideIfNoActivity, hideIfZero, checkBalance, includeBalanceType);
    }

    /**
     * Merge-joins opening rows (list) with voucher sums (vouList). Both lists must already be sorted
     * in the order MapUtil.compare uses for keyFields, or matching rows will not pair. Both input
     * lists are consumed by removing from the head, so the caller's lists are changed.
     */
    private static List<Map> addInitAndVouSum(List<Map> list, List<Map> vouList, String keyFields, boolean returnAll, String hideIfNoActivity, String hideIfZero, String checkBalance,
            String includeBalanceType) {
        // Trace with sorted keys: list [A, C] and vouList [B, C]. A<B emits A as opening-only and
        // pops it. C>B emits B as voucher-only. C=C merges and pops both, so the result is A, B, C
        // in key order.
        List<Map> result = new ArrayList<Map>();
        List<Map> tmp = null;
        while (list.size() > 0 && vouList.size() > 0) {
            Map initMap = list.get(0);
            String cCurGUID = (String) initMap.get("cCurGUID"), cUomGUID = (String) initMap.get("cUomGUID");
            // The head's end is set from its opening values before comparing; this repeats on each
            // pass while the same opening row stays at the front.
            MapUtil.copyTo(initMap, "{iInit}", "{iEnd}", (String) initMap.get("cCurGUID"), (String) initMap.get("cUomGUID"));
            Map vouMap = vouList.get(0);
            int i = MapUtil.compare(initMap, vouMap, keyFields);
            if (i > 0) { // 无期初
                // A voucher-only row gets a flat opening direction, year totals taken from its own
                // period debit and credit, and an end amount computed with no opening row.
                vouMap.put("iInitDir", "平");
                MapUtil.copyTo(vouMap, "{iDebit}:{iCredit}", "{iYearDebit}:{iYearCredit}", (String) vouMap.get("cCurGUID"), (String) vouMap.get("cUomGUID"));
                MathUtil.calculate(null, "", vouMap, vouMap, "iEnd", vouMap.get("iBalanceDir").toString());
                MathUtil.addDirByInit(vouMap, "iEnd");
                if (returnAll || isShow(vouMap, hideIfNoActivity, hideIfZero, checkBalance, includeBalanceType))
                    result.add(vouMap);
                vouList.remove(0);
            } else if (i < 0) {// 无凭证
                // An opening-only row keeps its end equal to its opening, as set at 171, and gets
                // no activity.
                if (returnAll || isShow(initMap, hideIfNoActivity, hideIfZero, checkBalance, includeBalanceType))
                    result.add(initMap);
                list.remove(0);
            } else {
                // On a match the voucher's debit and credit are copied into the opening row using
                // the opening row's currency and unit and are also added to its year totals; the
                // opening map is the one returned and the voucher map is dropped.
                MapUtil.copyTo(vouMap, initMap, "{iDebit}:{iCredit}", cCurGUID, cUomGUID);
                MathUtil.addTo(vouMap, "{iDebit}:{iCredit}", initMap, "{iYearDebit}:{iYearCredit}", cCurGUID, cUomGUID);
                MathUtil.calculate(initMap, "iEnd", vouMap, initMap, "iEnd", initMap.get("iBalanceDir").toString());
                MathUtil.addDirByInit(initMap, "iEnd");
                if (returnAll || isShow(initMap, hideIfNoActivity, hideIfZero, checkBalance, includeBalanceType))
                    result.add(initMap);

                vouList.remove(0);
                list.remove(0);
            }
        }
        // At most one of these branches runs, because the loop stops once either list is empty.
        // Leftover rows are iterated, not removed, so they stay in the caller's list.
        if (list.size() > 0) {
            for (Map row : list) {
                // Remaining opening rows get end values and direction equal to their opening
                // values, as in the opening-only case, through the overload without currency and
                // unit arguments.
                MapUtil.copyTo(row, "{iInit}:iInitDir", "{iEnd}:iEndDir");
                if (returnAll || isShow(row, hideIfNoActivity, hideIfZero, checkBalance, includeBalanceType))
                    result.add(row);
            }
        } else if (vouList.size() > 0) {
            for (Map row : vouList) {
                // Remaining voucher rows take year totals and end from their own activity, and
                // both the iInit and iEnd directions are set by addDirByInit instead of the fixed
                // "平" used in the loop.
                MapUtil.copyTo(row, "{iDebit}:{iCredit}", "{iYearDebit}:{iYearCredit}");
                MathUtil.calculate(null, "", row, row, "iEnd", row.get("iBalanceDir").toString());
                MathUtil.addDirByInit(row, "iInit");
                MathUtil.addDirByInit(row, "iEnd");
                if (returnAll || isShow(row, hideIfNoActivity, hideIfZero, checkBalance, includeBalanceType))
                    result.add(row);
            }
        }
        return result;
    }

    /**
     * Returns false when the row is to be hidden and true otherwise. It runs the same first two
     * tests as isShow.
     */
    public static boolean isNoShow(Map map, String hideIfNoActivity, String hideIfZero) {
        // Example: zero debit and credit with hideIfNoActivity "1" hides the row whatever its end;
        // with only hideIfZero "1" the row is hidden only if its end is also zero, so a row with
        // an opening balance but no activity stays.
        int debit = MathUtil.getMapValue(map, "iDebitAMT").compareTo(BigDecimal.ZERO), credit = MathUtil.getMapValue(map, "iCreditAMT").compareTo(BigDecimal.ZERO);
        if ("1".equals(hideIfNoActivity) && debit == 0 && credit == 0)
            return false;
        int end = MathUtil.getMapValue(map, "iEndAMT").compareTo(BigDecimal.ZERO);
        if ("1".equals(hideIfZero) && debit == 0 && credit == 0 && end == 0)
            return false;
        return true;
    }

    /**
     * Returns true to keep the row. After the activity and zero tests, when checkBalance is
     * exactly "true" the row is kept only if the sign of its end amount times iBalanceDir (parsed
     * as an int) matches includeBalanceType, which must then be non-null.
     */
    private static boolean isShow(Map map, String hideIfNoActivity, String hideIfZero, String checkBalance, String includeBalanceType) {
        int debit = MathUtil.getMapValue(map, "iDebitAMT").compareTo(BigDecimal.ZERO), credit = MathUtil.getMapValue(map, "iCreditAMT").compareTo(BigDecimal.ZERO);
        if ("1".equals(hideIfNoActivity) && debit == 0 && credit == 0)
            return false;
        int end = MathUtil.getMapValue(map, "iEndAMT").compareTo(BigDecimal.ZERO);
        if ("1".equals(hideIfZero) && debit == 0 && credit == 0 && end == 0)
            return false;
        if ("true".equals(checkBalance)) {
            int balanceDir = Integer.parseInt(map.get("iBalanceDir").toString());
            if (includeBalanceType.equals("平") && end != 0)
                return false;
            // Example: iBalanceDir 1 and a positive end give a product of 1, so the row passes "借"
            // and fails "贷"; a zero end fails both. Any other includeBalanceType value passes all
            // three tests.
            if (includeBalanceType.equals("借") && end * balanceDir <= 0) {
                return false;
            }
            if (includeBalanceType.equals("贷") && end * balanceDir >= 0)
                return false;

        }
        return true;
    }

    /**
     * Returns code and name option maps for the grid formats that the set currency and unit allow;
     * "jine" is in every case. With ButtonPosition true each later option is appended, and with
     * false it is inserted at the front: both set gives slwb, wbje, slje, jine when true and jine,
     * slje, wbje, slwb when false.
     */
    public static List<Map> getGridFormatorList(String cCurrGUID, String cUomGUID, boolean ButtonPosition) {
        List<Map> list = new ArrayList<Map>();
        // 都为空时只有金额式
        if (StringUtil.isBlank(cCurrGUID) && StringUtil.isBlank(cUomGUID)) {
            Map map = new HashMap();
            map.put("code", "jine");
            map.put("name", "金额式");
            list.add(map);
        } else if (StringUtil.isNotBlank(cCurrGUID) && StringUtil.isNotBlank(cUomGUID)) {
            // 都不为空，数量、外币、金额
            Map map = new HashMap();
            map.put("code", "slwb");
            map.put("name", "数量外币式");
            list.add(map);

            map = new HashMap();
            map.put("code", "wbje");
            map.put("name", "外币金额式");
            if (ButtonPosition) {
                list.add(map);
            } else {
                list.add(0, map);
            }
            map = new HashMap();
            map.put("code", "slje");
            map.put("name", "数量金额式");
            if (ButtonPosition) {
                list.add(map);
            } else {
                list.add(0, map);
            }
            map = new HashMap();
            map.put("code", "jine");
            map.put("name", "金额式");
            if (ButtonPosition) {
                list.add(map);
            } else {
                list.add(0, map);
            }
        } else if (StringUtil.isNotBlank(cCurrGUID)) {
            Map map = new HashMap();
            map.put("code", "wbje");
            map.put("name", "外币金额式");
            list.add(map);
            map = new HashMap();
            map.put("code", "jine");
            map.put("name", "金额式");
            if (ButtonPosition) {
                list.add(map);
            } else {
                list.add(0, map);
            }
        } else {
            Map map = new HashMap();
            map.put("code", "slje");
            map.put("name", "数量金额式");
            if (ButtonPosition) {
                list.add(map);
            } else {
                list.add(0, map);
            }
            map = new HashMap();
            map.put("code", "jine");
            map.put("name", "金额式");
            if (ButtonPosition) {
                list.add(map);
            } else {
                list.add(0, map);
            }
        }
        return list;
    }

    /**
     * Splits on '.' and returns the running joins of every segment but the last, without dots:
     * "1001.01.02" gives {"1001", "100101"}. A one-segment code returns null, which
     * addMxzAcctToSupAcct checks for.
     */
    public static String[] getSupAcctCodes(String fullCode) {
        String[] s = fullCode.split("[.]");
        int len = s.length;
        String[] result = null;
        if (len > 1) {
            result = new String[len - 1];
            String str = "";
            for (int i = 0; i < len - 1; i++) {
                if (i == 0) {
                    result[i] = s[i];
                } else {
                    result[i] = result[i - 1] + s[i];
                }
            }
        }
        return result;
    }

    public static String[] getAllAcctCodes(String fullCode) {
        // Same as getSupAcctCodes but includes the code itself: "1001.01.02" gives {"1001",
        // "100101", "10010102"}. A single-segment code gives {code}.
        String[] s = fullCode.split("[.]");
        int len = s.length;
        String[] result = null;
        // A string of only dots splits to an empty array, because String.split drops trailing
        // empty strings, so null is returned then.
        if (len > 0) {
            result = new String[len];
            String str = "";
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    result[i] = s[i];
                } else {
                    result[i] = result[i - 1] + s[i];
                }
            }
        }
        return result;
    }

    /**
     * 将每个辅助核算项传入的起止编码补全为库中匹配的编码。此方法是公共模块的方法 所以参数也是公共模块 适用于总账 、往来账（除了往来账明细表）
     * 
     * @param bus
     *            根据id从bus中获取值
     */
    public static void getSubHsxmRange(DataMsgBus bus) {
        // Reads the "hsxm" row list from the bus and leaves rows whose Test is "0" as they are; in
        // each other row, partial start and end codes are replaced in place with full codes from
        // that row's item table.
        List<Map> list = bus.getList("hsxm");
        if (list == null)
            return;
        String sql = null;
        String cTableName = null;
        String cCode = null;
        DbSvr dbService = DbSvr.getDbService(null);
        for (Map map : list) {
            if ("0".equals(map.get("Test")))
                continue;
            cTableName = quoteTableName((String) map.get("cHsxmTName"));
            cCode = (String) map.get("cHsxmCode");// 拿到界面传过来的cHsxmCode
            if (cCode != null) {
                // 根据所输入的cHsxmCode(该行把编码补齐)
                sql = "select cCode  from " + cTableName + " where cCode like ? order by cCode ";
                // Ascending order makes the start the smallest code beginning with the input; for
                // input "01" and codes 0101, 0102, 0199 it becomes 0101.
                String code = dbService.getStringResult(sql, new Object[] { cCode + "%" });
                map.put("cHsxmCode", code);
            }
            cCode = (String) map.get("cHsxmCodeTo");// 拿到界面传过来的cHsxmCodeTo
            if (cCode != null) {
                // 根据所输入的cHsxmCodeTo(该行把编码补齐)
                sql = "select cCode  from " + cTableName + " where cCode like ? order by cCode desc ";
                // Descending order makes the end the largest match, 0199 in the same example, so
                // the range covers every code under the prefix.
                cCode = dbService.getStringResult(sql, new Object[] { cCode + "%" });
                map.put("cHsxmCodeTo", cCode);
            }
        }
    }

    /**
     * Wraps the name in square brackets and doubles any ']', so "a]b" becomes "[a]]b]" and the
     * bracket stays part of the name; null is returned as null.
     */
    private static String quoteTableName(String tableName) {
        if (tableName == null)
            return null;
        return "[" + tableName.replace("]", "]]") + "]";
    }

    /************************************************
     * 根据科目编码前缀获得最大科目编码，例如输入1，可以从数据库中拿到最大科目是1009 将最大科目往界面传入
     * 
     * @param bus
     *            根据id取值
     ***********************************************/

    public static void getSubAccountRange(DataMsgBus bus) {
        // The prefix match with top 1 and descending order picks the greatest cFullCode starting
        // with the input; when the input is blank nothing is sent and the bus keeps its value.
        String maxNum = bus.getString("maxNum");// 从界面上取页面传过来的code
        if (StringUtil.isNotBlank(maxNum)) {
            String sql = "select top 1 cFullCode from gl_account where  cFullCode like ? order by cFullCode desc";
            maxNum = DbSvr.getDbService(null).getStringResult(sql, new Object[] { maxNum + "%" });
            bus.send("maxNum", maxNum);
        }
    }

    /**
     * 根据 属性键 和 属性值 获取数据集的 key list
     * 
     * @param map
     * @param keyField
     * @param itemFields
     * @return
     */
    public static String getAcctItemKey(Map map, String keyField, String itemFields) {
        // The key is the keyField value, then "%", then the itemFields values joined with no
        // separator: keyField "1001" with a = "X" and b missing gives "1001%Xnull", because string
        // concatenation writes null as "null".
        String key = map.get(keyField) + "%";
        for (String field : itemFields.split(",")) {
            key += map.get(field);
        }
        return key;
    }

    /**
     * Sums the opening amounts of rows in list that have the same acctFieldName value as values
     * and no "<month>_happen" flag set to "Y", with month taken from values. The iBalanceDir of
     * values sets the sign for all three amounts: "1" adds and anything else subtracts. Each
     * summed row is marked "<month>_isSum" = "Y", which getNoSumInit reads to exclude it; month 3
     * uses the keys "3_happen" and "3_isSum". Returns null when no row qualifies.
     */
    public static Map getNoHappenInit(Map values, Collection<Map> list, String acctFieldName, String isCurrUom) {
        Map result = null;
        for (Map map : list) {
            if (!MapUtil.equal(values, map, acctFieldName))// 科目相同
                continue;
            if ("Y".equals(map.get(values.get("month") + "_happen")))
                continue;
            if (result == null) {
                result = new HashMap();
                result.put(acctFieldName, map.get(acctFieldName));
            }
            if ("1".equals(values.get("iBalanceDir").toString())) {
                result.put("iInitAMT", MathUtil.add(result, map, "iInitAMT"));
                result.put("iInitAMT_F", MathUtil.add(result, map, "iInitAMT_F"));
                result.put("iInitQTY", MathUtil.add(result, map, "iInitQTY"));
            } else {
                result.put("iInitAMT", MathUtil.subtract(result, map, "iInitAMT"));
                result.put("iInitAMT_F", MathUtil.subtract(result, map, "iInitAMT_F"));
                result.put("iInitQTY", MathUtil.subtract(result, map, "iInitQTY"));
            }
            map.put(values.get("month") + "_isSum", "Y");
        }
        return result;
    }

    /**
     * Skips rows marked by getNoHappenInit only when month is the same month value used
     * there. Each row's own iBalanceDir sets the sign. Returns null when every row is skipped.
     */
    public static Map getNoSumInit(Collection<Map> list, String month) {
        // There is no account filter here, and the result holds only the three amount keys; no
        // flags are set, so repeated calls with the same month return the same sum.
        Map result = null;
        for (Map map : list) {
            if ("Y".equals(map.get(month + "_isSum")) || "Y".equals(map.get(month + "_happen")))
                continue;

            if (result == null) {
                result = new HashMap();
            }
            if ("1".equals(map.get("iBalanceDir").toString())) {
                result.put("iInitAMT", MathUtil.add(result, map, "iInitAMT"));
                result.put("iInitAMT_F", MathUtil.add(result, map, "iInitAMT_F"));
                result.put("iInitQTY", MathUtil.add(result, map, "iInitQTY"));
            } else {
                result.put("iInitAMT", MathUtil.subtract(result, map, "iInitAMT"));
                result.put("iInitAMT_F", MathUtil.subtract(result, map, "iInitAMT_F"));
                result.put("iInitQTY", MathUtil.subtract(result, map, "iInitQTY"));
            }
        }
        return result;
    }

    /**
     * 获得当前会计年月
     */
    public static Map getSystemDate() {
        // Returns only the first row of the named query, so its columns are whatever that query
        // selects.
        return DbSvr.getDbService(null).queryFirstRow("finance_gl_acctbook_period.select_ym", new Object[0]);
    }

    /**
     * 始终返回 null
     */
    public static Map getInitMap(final String getSymField, final short beginYear, final short endYear, final short beginPeroid, final short endPeroid) {
        return null;
    }

    /**
     * True only when sys equals "tx", ignoring case, and then iTaxAccount 1 is also sent to the
     * bus; otherwise the bus is untouched, and a null sys gives false.
     */
    public static boolean isTx(DataMsgBus bus) {
        String sys = bus.getString("sys");
        if (sys != null && sys.equalsIgnoreCase("tx")) {
            bus.send("iTaxAccount", 1);
            return true;
        }
        return false;
    }

    /**
     * 获得外币
     * 
     * @param bus
     * @return
     */
    public static String isNative(DataMsgBus bus) {
        // Takes cCurGUID from the bus and applies the rule of the String overload.
        return isNative(bus.getString("cCurGUID"));
    }

    /**
     * 获得外币
     * 
     * @param cCurGUID
     * @return 外币GUID,为空则为本位币
     */
    public static String isNative(String cCurGUID) {
        // Returns null for a blank input or for the native currency, and otherwise the input
        // unchanged. The native GUID is cached in the session under "GL_NATIVEGUID" after the
        // first successful lookup; a failed lookup throws and caches nothing.
        if (StringUtil.isBlank(cCurGUID))
            return null;
        String nativeCurrGUID = (String) SessUtil.getAttribute("GL_NATIVEGUID");
        if (nativeCurrGUID == null) {
            nativeCurrGUID = DbSvr.getDbService(null).queryForString("finance_gl_acctbook_basic.getNative", new Object[0]);
            if (nativeCurrGUID == null)
                throw new RuntimeException("无本位币");
            SessUtil.setAttribute("GL_NATIVEGUID", nativeCurrGUID);
        }
        if (cCurGUID.equals(nativeCurrGUID))
            return null;

        return cCurGUID;
    }

    /**
     * For each templet whose assisttype is not "0", queries leaf items with status from 1 up to
     * itemStatus. The query is narrowed by bus-supplied or saved start and end codes and then
     * passed through the data-right plugin. The results fill either a from/to combobox pair
     * (qijian) or a single combobox, and unless resetDefault is set the bus also gets default
     * codes.
     */
    public static BandLayout getHsxmLayout(List<Map> templets, String layoutName, String id, boolean qijian, boolean resetDefault, Map<String, String> widthMap,
            final DataMsgBus bus) {
        BandLayout layout = new BandLayout();
        layout.setName(layoutName);
        String selectedValue = null;
        for (Map templet : templets) {
            if ("0".equals((String) templet.get("assisttype")))
                continue;
            String tableName = templet.get("cHsxmTName").toString();
            StringBuilder sb = null;
            if ("CM_Material".equalsIgnoreCase(tableName))
                sb = new StringBuilder("select cCode code, cName+case when cSpec is null then ' ' else '('+cSpec+')' end name from ");
            else
                sb = new StringBuilder("select cCode code, cName name from ");
            // The {itemStatus:1} token stays in the SQL text for SqlInfo.getEso(bus) at 575 to
            // resolve.
            sb.append(tableName).append(" where iLeaf=1 and iStatus>=1 and iStatus<={itemStatus:1} ");

            String remark = (String) templet.get("cRemark");
            if (StringUtil.isNotBlank(remark))
                sb.append(" and ").append(remark);

            // The field name has GUID replaced by Code, for example "cItemGUID" becomes
            // "cItemCode"; that name is both the combobox name and the bus key of the start code,
            // and "To" is appended for the end.
            String refName = templet.get("cHsxmFName").toString().replace("GUID", "Code");
            selectedValue = bus.getString(refName);// 获取前台传回来的起始编码
            // A blank value or "----" falls back to the templet's saved code, and single quotes
            // are doubled before the value is put into the SQL.
            if (StringUtil.isBlank(selectedValue) || selectedValue.equals("----"))
                selectedValue = (String) templet.get("cHsxmCode");
            if (StringUtil.isNotBlank(selectedValue))
                sb.append(" and cCode>='").append(selectedValue.replace("'", "''")).append("'");
            selectedValue = bus.getString(refName + "To");
            if (StringUtil.isBlank(selectedValue) || selectedValue.equals("----"))
                selectedValue = (String) templet.get("cHsxmCodeTo");
            if (StringUtil.isNotBlank(selectedValue))
                sb.append(" and cCode<='").append(selectedValue.replace("'", "''")).append("'");

            sb.append(" order by cCode");
            Eso eso = new SqlInfo(sb.toString()).getEso(bus);

            // The data-right plugin is applied after every condition is in place, so it wraps the
            // complete query.
            eso = RightConstructSqlPlugin.getInstance().getDataRightSqlByEso(eso);
            List<Map> optionList = DbSvr.getDbService(null).executeQuery(eso);

            String title = templet.get("cHsxmlx").toString();
            if (qijian) {
                List<Map> toOptionList = new ArrayList<Map>();
                // A second list object gives the two comboboxes separate option lists holding the
                // same rows.
                toOptionList.addAll(optionList);
                // 起值
                Combox combobox = new Combox();
                combobox.setName(refName);
                combobox.setCaption(title);
                Combox.setStaticOptions(bus, combobox.getName(), optionList);
                combobox.setLabelWidth(widthMap.get("f_label_width"));
                combobox.setWidth(widthMap.get("f_width"));
                combobox.setOnchange("w('" + id + "').itemChange('f');");
                layout.addEntry(combobox);

                // 止值
                combobox = new Combox();
                combobox.setName(refName + "To");
                combobox.setCaption("至");
                combobox.setLabelWidth(widthMap.get("t_label_width"));
                combobox.setWidth(widthMap.get("t_width"));
                Combox.setStaticOptions(bus, combobox.getName(), toOptionList);
                combobox.setInline(Inline.last);
                combobox.setOnchange("w('" + id + "').itemChange('t');");
                layout.addEntry(combobox);

                // The defaults are the first and last rows of the cCode-ordered result, so the
                // range covers every listed item; nothing is sent when the list is empty or
                // resetDefault is true.
                if (!resetDefault && !optionList.isEmpty()) {
                    bus.send(refName, optionList.get(0).get("code"));
                    bus.send(refName + "To", optionList.get(optionList.size() - 1).get("code"));
                }
            } else {
                Combox combobox = new Combox();
                combobox.setName(refName);
                combobox.setCaption(title);
                Combox.setStaticOptions(bus, combobox.getName(), optionList);
                // Counts the entries already in the layout, so every third single combobox ends a
                // line: with two entries present, (2 + 1) % 3 = 0 marks this one Inline.last.
                int pos = (layout.getEntry(bus).size() + 1) % 3;
                combobox.setLabelWidth(widthMap.get("label_width"));
                combobox.setWidth(widthMap.get("width"));
                if (pos == 0) {
                    combobox.setInline(Inline.last);
                }
                combobox.setOnchange("w('" + id + "').itemChange();");
                layout.addEntry(combobox);

                if (!resetDefault && !optionList.isEmpty()) {
                    bus.send(refName, optionList.get(0).get("code"));
                    // With a single selection both the start and the end get the first code, so
                    // the range covers one item.
                    bus.send(refName + "To", optionList.get(0).get("code"));
                }
            }

        }
        return layout;
    }

    /**
     * Builds the same layout with fixed widths: 130px label and 150px field for the start, 50px
     * and 170px for the end, and 100px and 150px for a single combobox.
     */
    public static BandLayout getHsxmLayout(List<Map> templets, String layoutName, String id, boolean qijian, boolean resetDefault, final DataMsgBus bus) {
        Map<String, String> widthMap = new HashMap<String, String>();
        widthMap.put("f_label_width", "130px");
        widthMap.put("f_width", "150px");
        widthMap.put("t_label_width", "50px");
        widthMap.put("t_width", "170px");

        widthMap.put("label_width", "100px");
        widthMap.put("width", "150px");
        return getHsxmLayout(templets, layoutName, id, qijian, resetDefault, widthMap, bus);
    }

    public static String getREFStyle(String cCode) {
        // Reloads REF_MatchStyle, then adds wildcards to the code: for "01", style "1" gives
        // "01%", "2" gives "%01" and "12" gives "%01%"; any other style returns the code
        // unchanged.
        Prefer.reLoad("REF_MatchStyle");
        String matchStyle = Prefer.get("REF_MatchStyle");
        DbSvr db = (DbSvr) Context.getBean("dbsvr");
        db.getStringResult("select realvalue from PT_csgl where code='REF_MatchStyle'", new Object[0]);
        if ("1".equals(matchStyle))

            cCode = cCode + "%";
        else if ("2".equals(matchStyle))
            cCode = "%" + cCode;
        else if ("12".equals(matchStyle))
            cCode = "%" + cCode + "%";
        return cCode;

    }

    public static String getREFMaxCount() {
        // The preference is reloaded before it is read, as in getREFStyle.
        Prefer.reLoad("REF_MaxCount");
        return Prefer.get("REF_MaxCount");
    }

    /**
     * 将科目的币种、计量单位名称放入打印表头
     * 
     * @param pheader
     *            打印头
     */

    public static void addBzUomToPrintHeader(Map pheader, String cAcctCode) {
        // The Eso is built in every case, but the query runs only for a non-blank code; if no
        // record is found the header is left unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cAcctCode", cAcctCode);
        Eso eso = SqlInfo.createWithId("finance_gl_acctbook_account.getAcctInfoByCode").getEso(map);
        if (StringUtil.isNotBlank(cAcctCode)) {
            Map m = DbSvr.getDbService(null).getOneRecorder(eso.getSql(), eso.getParams());
            if (m != null) {
                pheader.put("curr", m.get("cCurName"));
                pheader.put("uom", m.get("cUomName"));
            }
        }
    }

    /**
     * 将没有末级辅助核算、末级辅助核算相同、末级的科目的数据合并 方法用于 科目汇总表、 多栏总账 等 数据仅有末级辅助项核算 而需要这些项目 的 末级合计 数据 即只有有末级核算项目的表才能用改功能即科目的末级核算
     * 
     * @param list
     *            辅助核算项排好顺序
     * @param master
     *            科目方向
     * @return
     */
    public static List<Map> getNoMxzAssistByMxzAssist(List<Map> list, Map master) {
        // The input must be sorted by itemsKey so that equal keys are adjacent. Each run of equal
        // keys collapses into its first row, which takes the account fields from master and has
        // the later rows' iDebit and iCredit added: keys A, A, B give two rows, and the first A
        // row holds both A rows' amounts. The returned rows are the input maps, modified.
        List<Map> result = new ArrayList<Map>();
        if (list == null || list.isEmpty())
            return result;

        master.get("iBalanceDir").toString();
        String cCurGUID = (String) master.get("cCurGUID"), cUomGUID = (String) master.get("cUomGUID");// 币种信息

        Map preMap = null;
        for (Map map : list) {
            // 前后两行辅助项目不同
            if (MapUtil.compare(map, preMap, "itemsKey") != 0) {
                MapUtil.copy(master, map, "cAcctCode:cAcctName:cFullCode:iBalanceDir:cCurGUID:cUomGUID::cAcctTypeGUID");
                MapUtil.remove(map, cCurGUID, cUomGUID);

                result.add(map);
                preMap = map;
            } else {
                MathUtil.addTo(map, preMap, "{iDebit}:{iCredit}", cCurGUID, cUomGUID);
            }
        }
        return result;
    }

    /**
     * 设置辅助核算项的数据权限参照
     * 
     */
    public static void addDataSetToHxsm(List<Map> hsxm) {
        // Rewrites the cHsxmUIName value of each row.
        setDataRightReferId(hsxm, "cHsxmUIName");
    }

    /**
     * A null map does nothing; a single map is wrapped in a list so the list rule applies.
     */
    public static void setDataRightReferId(Map map, String field) {
        if (map == null)
            return;
        List<Map> list = new ArrayList<Map>();
        list.add(map);
        setDataRightReferId(list, field);
    }

    /**
     * Replaces the field's value with its "_s" variant for the standard refer ids and
     * refer_acctItem01 to refer_acctItem10; other values are left alone, so a repeated call does
     * not change values already mapped. Null or empty maps are skipped, but any other map must
     * hold a non-null value for field, because toString is called on it.
     */
    public static void setDataRightReferId(List<Map> list, String field) {
        if (list == null)
            return;
        Map<String, String> referIds = new HashMap<String, String>();
        referIds.put("refer_user", "refer_user_s");// 用户
        referIds.put("refer_customer", "refer_customer_s");// 客户
        referIds.put("refer_supply", "refer_supply_s");// 供应商
        referIds.put("refer_department", "refer_department_s");// 部门
        referIds.put("refer_employee", "refer_employee_s");// 人员
        referIds.put("refer_material", "refer_material_s");// 物料
        referIds.put("refer_storehouse", "refer_storehouse_s");// 仓库
        for (int i = 1; i <= 10; i++) {
            // 自定义项
            if (i < 10) {
                referIds.put("refer_acctItem0" + i, "refer_acctItem0" + i + "_s");
            } else {
                referIds.put("refer_acctItem10", "refer_acctItem10_s");
            }
        }
        for (Map map : list) {
            if (map == null || map.isEmpty())
                continue;
            String s = map.get(field).toString();
            if (referIds.keySet().contains(s))
                map.put(field, referIds.get(s));
        }
    }

    /**
     * 获取币种、数量、单价的精度、格式
     * 
     * @param curDecFields
     * @param qtyFields
     * @param priceFields
     * @return
     */
    public static Map<String, String> getPrintDecLen(String curDecFields, String qtyFields, String priceFields) {
        // Each argument is a colon-separated list: curDecFields "a:b" gives accuracy
        // "a:GL_Param_CurrDecLen;b:GL_Param_CurrDecLen;" and format "a:#,##0.00;b:#,##0.00;". All
        // three kinds share one format pattern and differ only by precision parameter; blank
        // arguments add nothing, so all-blank input gives two empty strings.
        Map<String, String> result = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        StringBuilder sf = new StringBuilder();
        if (StringUtil.isNotBlank(curDecFields)) {
            for (String field : curDecFields.split(":")) {
                sb.append(field).append(":GL_Param_CurrDecLen;");
                sf.append(field).append(":#,##0.00;");
            }
        }
        if (StringUtil.isNotBlank(qtyFields)) {
            for (String field : qtyFields.split(":")) {
                sb.append(field).append(":GL_Param_QtyDecLen;");
                sf.append(field).append(":#,##0.00;");
            }
        }
        if (StringUtil.isNotBlank(priceFields)) {
            for (String field : priceFields.split(":")) {
                sb.append(field).append(":GL_Param_PriceDecLen;");
                sf.append(field).append(":#,##0.00;");
            }
        }

        result.put("accuracy", sb.toString());
        result.put("format", sf.toString());
        return result;
    }

    /**
     * 格式化科目名称
     * 
     * @param acctMap
     *            科目数据
     * @param fieldName
     *            显示科目的字段名称
     * @param format
     *            含 print 时科目层级以两个空格缩进，否则以三个 &nbsp; 缩进
     */
    public static void formatAcctName(Map acctMap, String fieldName, String format) {
        // iLevel must be a Short because of the cast. Level n gets n - 1 indents, so level 3 with
        // "print" puts four spaces before the name and level 1 is unchanged; format must be
        // non-null when the level is above 1.
        Short acctLevel = ((Short) acctMap.get("iLevel"));
        if (acctLevel > 1) {
            StringBuilder blank = new StringBuilder();
            for (int i = acctLevel; i > 1; i--) {
                if (format.contains("print"))
                    blank = blank.append("  ");
                else
                    blank = blank.append("&nbsp;&nbsp;&nbsp;");
            }
            acctMap.put(fieldName, blank.append(acctMap.get(fieldName)).toString());
        }
    }

    /**
     * Puts "年" after each year and "期" after each period, and joins the two with " 至 "; toString
     * is called on each argument, so a null one throws.
     */
    public static String getQijianByPeriod(Object selectedYearfrom, Object selectedMonthfrom, Object selectedYearto, Object selectedMonthto) {
        StringBuilder sb = new StringBuilder();
        sb.append(selectedYearfrom.toString()).append("年").append(selectedMonthfrom.toString()).append("期");
        sb.append(" 至 ");
        sb.append(selectedYearto.toString()).append("年").append(selectedMonthto.toString()).append("期");
        return sb.toString();
    }

    /**
     * Joins the two strings with " -- " without parsing them; a null becomes "null".
     */
    public static String getQijianByDate(String startDate, String endDate) {
        StringBuilder sb = new StringBuilder();
        sb.append(startDate).append(" -- ").append(endDate);
        return sb.toString();
    }

    /**
     * A single-method callback that takes any number of arguments and returns a boolean.
     */
    public interface ResultHandler {
        public boolean doHandler(Object... args);
    }
}
