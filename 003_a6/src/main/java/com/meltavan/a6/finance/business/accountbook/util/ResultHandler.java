/*
 * Post-processes ledger query rows, held as maps, before they are shown on a page. mergeVouLines
 * collapses consecutive rows that match on given keys and then recomputes debit and credit unit
 * prices from amount and quantity. mergeByVou and mergeByVouAndItem fold each run of adjacent rows
 * of one voucher (mergeByVouAndItem also requires matching item columns) into the last row of the
 * run by summing its BigDecimal columns. All merges compare neighbouring rows only, so mergeable
 * rows must already sit together; the optional sort reorders the caller's list in place.
 * addAcctAndItemsInfo copies item code and name columns into an opening balance row.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 针对页面分析写该类
 */
public class ResultHandler {
    /**
     * 合并会计科目和核算项目相同的行数据
     * 上一行的记录作为比较对象
     */
    @SuppressWarnings("unchecked")
    public static List<Map> mergeVouLines(List<Map> list, String mergeKeys, String conditonKeys) {
        // Holds the first row of each run of consecutive matching rows; later rows of the run are
        // folded into it and never added.
        List<Map> mergedList = new ArrayList<Map>();
        // temp is the last kept row, so each row is compared only with the head of the current
        // run, not with every earlier row; on the first pass it is still null.
        Map temp = null;
        for(Map map : list) {
            //判断上行数据和本行数据如果同达到合并要求，则合并入上行记录中
            if(MapUtil.compare(temp, map, conditonKeys) == 0) { //需要合并的key都相同
                // Passes the current row, the kept row, the merge columns and the kept row's
                // ccurguid and cuomguid to MathUtil.addTo; the current row itself is dropped.
                MathUtil.addTo(map, temp, mergeKeys, (String) temp.get("ccurguid"), (String) temp.get("cuomguid"));
            } else { //不同
                mergedList.add(map);
                temp = map;
            }
        }

        //重新计算单价
        //价格小数点长度
        int GL_Param_PriceDecLen = Integer.parseInt(Prefer.get("GL_Param_PriceDecLen"));

        DbSvr dbsvr = DbSvr.getDbService(null);

        //本位币的guid
        String nativeCurGuid = dbsvr.getStringResult("select cguid from gl_currency where inative=1", new Object[0]);

        // 计算单价
        for(Map map : mergedList) {
            BigDecimal idebitqty = CollectionUtil.getBigDecimal(map, "idebitqty");
            BigDecimal icreditqty = CollectionUtil.getBigDecimal(map, "icreditqty");
            BigDecimal idebitup = null;
            BigDecimal icreditup = null;

            // isNative picks the amount column: idebitamt/icreditamt for native currency,
            // idebitamt_f/icreditamt_f otherwise.
            boolean isNative = map.get("ccurguid") == null || nativeCurGuid.equals(MapUtils.getString(map,
                            "ccurguid"));

            // A price is computed only for a positive quantity; for zero or negative quantity it
            // stays null and null is stored. Example: idebitamt 100 over idebitqty 3 with 2
            // decimals gives 33.33, and 0.25 over 2 gives 0.125, which ROUND_HALF_DOWN makes 0.12.
            if(idebitqty.compareTo(BigDecimal.ZERO) > 0) {
                if(isNative) { //本位币
                    idebitup = CollectionUtil.getBigDecimal(map, "idebitamt").divide(idebitqty,
                                    GL_Param_PriceDecLen, BigDecimal.ROUND_HALF_DOWN);
                } else {
                    idebitup = CollectionUtil.getBigDecimal(map, "idebitamt_f").divide(idebitqty,
                                    GL_Param_PriceDecLen, BigDecimal.ROUND_HALF_DOWN);
                }
            }

            if(icreditqty.compareTo(BigDecimal.ZERO) > 0) {
                if(isNative) {
                    icreditup = CollectionUtil.getBigDecimal(map, "icreditamt").divide(icreditqty,
                                    GL_Param_PriceDecLen, BigDecimal.ROUND_HALF_DOWN);
                } else {
                    icreditup = CollectionUtil.getBigDecimal(map, "icreditamt_f").divide(icreditqty,
                                    GL_Param_PriceDecLen, BigDecimal.ROUND_HALF_DOWN);
                }
            }

            // Both price keys are written on every kept row, replacing any incoming value.
            map.put("idebitup", idebitup);
            map.put("icreditup", icreditup);
        }

        return mergedList;
    }

    /**
     * 按凭证合并明细账
     * @param sort  是否先排序
     * @param skipEndPrefix  为true时不合并以endPrefix开头的列
     */
    @SuppressWarnings("unchecked")
    public static List<Map> mergeByVou(List<Map> list, boolean sort, boolean skipEndPrefix, String endPrefix) {
        // Lists of zero or one row are returned as the same object, unsorted.
        if(list.size() <= 1) return list;
        // 排序
        if(sort) {
            // Sorts the caller's list in place by the string under one key; a row lacking the
            // value sorts before one that has it, and two nulls compare equal.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    String date1 = (String) ((Map) arg0).get("");
                    String date2 = (String) ((Map) arg1).get("");
                    if(date1 != null && date2 != null) {
                        return date1.compareTo(date2);
                    }
                    return date1 != null ? 1 : (date2 != null ? -1 : 0);
                }
            });
        }
        List<Map> mergedList = new ArrayList<Map>();
        // Walks adjacent pairs; when both share a cvouguid, curr's sums are added into next and
        // curr is dropped, so totals roll forward to the last row of the run. Example: A(v1,10),
        // B(v1,5), C(v2,7): B becomes 15 and A is dropped, B is then kept because v1 differs from
        // v2, and C is added as the last row, giving [B(15), C(7)].
        for(int i = 0; i < list.size() - 1; i++) {
            Map curr = list.get(i);
            Map next = list.get(i + 1);
            String currVouGUID = (String) curr.get("cvouguid");
            String nextVouGUID = (String) next.get("cvouguid");
            //不是期初余额行和本年累计行
            if(currVouGUID != null && nextVouGUID != null) {
                if(currVouGUID.equals(nextVouGUID)) { //上下行的cvouguid相等
                    Object value;
                    // Only keys present in curr with a BigDecimal value are summed; next keeps its
                    // own values in other columns, and next is changed inside the input list.
                    for(Object key : curr.keySet()) {
                        value = curr.get(key);
                        if(value instanceof BigDecimal) {
                            // When skipEndPrefix is true, columns starting with endPrefix keep next's value
                            // instead of a sum, and endPrefix must then be non-null.
                            if(!skipEndPrefix || !key.toString().startsWith(endPrefix))
                                next.put(key, MathUtil.add(curr, next, key.toString()));
                        }
                    }
                } else { //上下行的cvouguid不相等，则直接添加上一行
                    mergedList.add(curr);
                }
            } else
                mergedList.add(curr); //上下行任何一个cvouguid为空，则直接添加上一行
            // The pair loop never makes the last row curr, so it is added here, carrying any sums
            // folded into it.
            if(i == list.size() - 2) { //如果是最后一元素，判断如果和末尾是同一凭证，则累加后在放到mergedList
                mergedList.add(next);
            }
        }
        return mergedList;
    }

    /**
     * 按凭证 + 会计科目辅助项目合并明细账
     * @param items  逗号分隔的核算项目列
     * @param sort  是否先排序
     * @param skipEndPrefix  为true时不合并以endPrefix开头的列
     */
    @SuppressWarnings("unchecked")
    public static List<Map> mergeByVouAndItem(List<Map> list, String items, boolean sort, boolean skipEndPrefix,
                    String endPrefix) {
        if(list.size() <= 1) return list;
        // 排序
        if(sort) {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    String date1 = (String) ((Map) arg0).get("");
                    String date2 = (String) ((Map) arg1).get("");
                    if(date1 != null && date2 != null) {
                        return date1.compareTo(date2);
                    }
                    return date1 != null ? 1 : (date2 != null ? -1 : 0);
                }
            });
        }
        List<Map> mergedList = new ArrayList<Map>();
        for(int i = 0; i < list.size() - 1; i++) {
            Map curr = list.get(i);
            Map next = list.get(i + 1);
            String currVouGUID = (String) curr.get("cvouguid");
            String nextVouGUID = (String) next.get("cvouguid");
            // A row without a voucher guid is kept as is and never merged with the row after it.
            if(currVouGUID == null) { //如果是期初余额和本年累计
                mergedList.add(curr);
            } else if(nextVouGUID == null) { // 如果本行是最后的合计行
                mergedList.add(curr);
                mergedList.add(next);
                i++;
            } else if(currVouGUID.equals(nextVouGUID)) { //上下行的cvouguid相等
                boolean allItemsMatch = true;
                // items is a comma separated list of column names; each must hold a non-null
                // string equal in both rows, so a null value in curr blocks the merge. Example:
                // items "a,b", curr a=1 b=2, next a=1 b=3 gives no merge.
                for(String item : items.split(",")) { //遍历所有的核算项目
                    String currItem = (String) curr.get(item);
                    String nextItem = (String) next.get(item);
                    if(currItem == null || !currItem.equals(nextItem)) {
                        allItemsMatch = false;
                        break;
                    }
                }
                // On a match the sums roll into next as in mergeByVou and curr is dropped.
                if(allItemsMatch) { //所有选择的核算项目都匹配上了，则合并
                    Object value;
                    for(Object key : curr.keySet()) {
                        value = curr.get(key);
                        if(value instanceof BigDecimal) {
                            if(!skipEndPrefix || !key.toString().startsWith(endPrefix))
                                next.put(key, MathUtil.add(curr, next, key.toString()));
                        }
                    }
                } else { //所有选择的核算项目部分匹配上或不匹配
                    mergedList.add(curr);
                }
            } else { //和上一行的凭证id不相等
                mergedList.add(curr);
            }
            // Adds the last row once the loop reaches the second to last index.
            if(i == list.size() - 2) { //最后行
                mergedList.add(list.get(i + 1));
            }
        }
        return mergedList;
    }

    /**
     * 解析科目级别的上下限
     */
    public static void delByAcctLevel(List<Map> rs, String minLevel, String maxLevel) {
        // Blank bounds keep the defaults 0 and 99999; non-numeric text makes Integer.parseInt
        // throw NumberFormatException.
        int min = 0, max = 99999;
        if(StringUtil.isNotBlank(minLevel)) {
            min = Integer.parseInt(minLevel);
        }
        if(StringUtil.isNotBlank(maxLevel)) {
            max = Integer.parseInt(maxLevel);
        }
    }

    /**
     * 期初余额行补充核算项目的编码和名称
     */
    public static void addAcctAndItemsInfo(Map row, Map info, String itemCodes, String byAcct, String byAcctItem) {
        String cSum = (String) row.get("csummary");
        // Only rows whose csummary is the opening balance text are filled, and only when
        // byAcctItem is the string "true".
        if("期初余额".equals(cSum)) {
            //按会计科目辅助项目显示
            if("true".equals(byAcctItem)) {
                for(String hsxmcode : itemCodes.split(",")) {
                    // Each code column yields its name column by replacing "code" with "name",
                    // e.g. cdeptcode gives cdeptname; both are copied from info, overwriting the
                    // row's values.
                    String name = hsxmcode.replace("code", "name");
                    row.put(hsxmcode, info.get(hsxmcode));
                    row.put(name, info.get(name));
                }
            }
        }
    }

    public static List<Map> getNoHappenInitInfo(Object plugin) {
        return null;
    }
}
