/*
 * Holds the select, join, condition, group and order parts of an SQL statement as private strings.
 */
package com.meltavan.a6.finance.business.accountbook.util;

/**
 * SQL语句各组成部分
 */
public class SQLParseUtil {
    private String select_items;
    private String join_items;
    private String condition_items;
    private String group_items;
    private String order_items;
}
