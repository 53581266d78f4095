package com.meltavan.a6.finance.business.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;

public class ListMapUtils {

    /**
     * 把list中的每个元素通过指定的key建立索引.
     * 
     * @param list 原始list数据
     * @param keyCol key
     * @return Map
     */
    public static Map<String, Map> indexListMap(List<Map> list, String keyCol) {

        // Empty or null input returns a plain HashMap. Otherwise a LinkedHashMap keeps list order.
        if (CollectionUtils.isEmpty(list)) {
            return new HashMap<String, Map>();
        }

        Map<String, Map> result = new LinkedHashMap<String, Map>();

        for (Map record : list) {
            // Duplicate keys keep the last record. A record without keyCol is stored under a null
            // key.
            result.put(MapUtils.getString(record, keyCol), record);
        }

        return result;
    }

    /**
     * 把list通过指定的key进行分组.(允许传入组合key)
     * 
     * @param list 原始list数据
     * @param groupKey key
     * @return Map
     */
    public static Map<String, List<Map>> groupListMap(List<Map> list, String... groupKey) {

        if (CollectionUtils.isEmpty(list)) {
            return new HashMap<String, List<Map>>();
        }

        // Groups appear in order of first occurrence, and rows keep list order within each group.
        Map<String, List<Map>> map = new LinkedHashMap<String, List<Map>>();

        for (Map row : list) {
            // The key joins the values with no separator, so values 1,23 and 12,3 both give "123".
            // A missing value adds "null".
            StringBuffer complexKey = new StringBuffer();
            for (String key : groupKey) {
                complexKey.append(row.get(key));
            }

            if (map.get(complexKey.toString()) == null) {
                map.put(complexKey.toString(), new ArrayList<Map>());
            }
            List<Map> innerList = map.get(complexKey.toString());
            innerList.add(row);
            map.put(complexKey.toString(), innerList);
        }

        return map;
    }

    /**
     * 比较两组数据是否完全一致.
     * 
     * @param list1 数据1.
     * @param list2 数据2.
     * 
     * @return boolean 比较结果.
     */
    public static boolean isEqualListMap(List<Map> list1, List<Map> list2) {
        if (list1 == list2) {
            return true;
        }
        if ((list1 == null) || (list2 == null) || (list1.size() != list2.size())) {
            return false;
        }
        // Order matters: rows are compared by position, not by content.
        for (int i = 0; i < list1.size(); i++) {
            Map map1 = list1.get(i);
            Map map2 = list2.get(i);
            if ((map1 == null) || (map2 == null) || (map1.size() != map2.size())) {
                return false;
            }
            Iterator iter = map1.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Values are compared as strings with null read as "", so null equals "" and
                // Integer 1 equals "1".
                if (!map2.containsKey(entry.getKey())) {
                    return false;
                } else if (!MapUtils.getString(map2, entry.getKey(), "").equals(
                        ObjectUtils.toString(entry.getValue(), ""))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 提取指定字段数据.<br>
     * 前提：key字段的值必须为字符串类型.
     * 
     * @param list 原始数据
     * @param key 要提取的字段
     * 
     * @return List 结果.
     */
    public static List<String> extractString(List<Map> list, String key) {

        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<String>();
        }

        List<String> result = new ArrayList<String>();
        for (Map map : list) {
            // A missing key yields a null element, so the result always has the list's size.
            result.add(MapUtils.getString(map, key));
        }
        return result;

    }

    /**
     * 判断指定对象是否包含在List中.
     * 
     * @param list 参考List
     * @param map 参考Map.
     * @return boolean 判断结果.
     */
    public static boolean contains(Collection<Map> list, Map map) {
        // True when some element's entries all appear in map with equal values. map may have extra
        // keys, and an empty element matches any map. A null value in map for a shared key matches
        // only a null value.
        for (Map listmap : list) {
            boolean isEqual = true;
            Iterator iter = listmap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (!map.containsKey(entry.getKey())) {
                    isEqual = false;
                    break;
                } else if (!ObjectUtils.equals(map.get(entry.getKey()), entry.getValue())) {
                    isEqual = false;
                    break;
                }
            }

            if (isEqual) {
                return true;
            }
        }

        return false;
    }

}
