/*
 * Builds the SQL fragments for an assist-accounting query from item rows. For each selected item
 * it adds code and name columns, a left join from the base table, a code range filter, and group
 * and order columns. The customer or supplier item can also add a second grouping by area, class,
 * operator or department. getAssistDynaSQL is the only way to create an instance, and callers
 * assemble a statement from the getters. The base table is written as the literal ALIAS and the
 * status limit as {showForBidden:1}, and neither is resolved here.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class AssistDynaSQL {

    /**
     * Comma-led list of code and name columns for each selected item, ending with the items key
     * aliased itemsKey.
     */
    private String select_items;
    /**
     * Left joins from ALIAS to each item table and any unit or classification table.
     */
    private String join_items;
    /**
     * Filter clauses, each beginning with " and ", so the text can follow an existing where
     * condition.
     */
    private String condition_items;
    /**
     * Comma-led group-by columns matching the non-aggregated select columns.
     */
    private String group_items;
    private String order_items;
    /**
     * Item code columns joined with ':' into one string expression, used to tell item combinations
     * apart.
     */
    private String items_key;
    /**
     * Comma-led classification code columns; empty unless a customer or supplier item is grouped
     * by bywhichway.
     */
    private String order_whichway;// 排序方式
    /**
     * True only when a single account and a single code for every selected item are chosen.
     */
    private boolean tag;// 控制界面变量

    private AssistDynaSQL() {
    }

    // 转义单引号，用于拼入SQL字符串常量
    private static String quote(String value) {
        // Doubles each single quote so the value can sit inside '...' in SQL; for example O'Neil
        // becomes O''Neil.
        return value.replace("'", "''");
    }

    // 校验表名、字段名，仅允许字母、数字及下划线
    private static String identifier(String name) {
        // Column and table names are spliced straight into the SQL text, so only letters, digits
        // and underscores are let through. An empty name or any other character throws
        // IllegalArgumentException.
        if (name.isEmpty()) {
            throw new IllegalArgumentException("invalid identifier");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                throw new IllegalArgumentException("invalid identifier: " + name);
            }
        }
        return name;
    }

    /**
     * 根据辅助核算项目得到相应
     * SQL拼写、查询字段、连接条件、筛选条件等
     *
     * @param hsxm 选定的项目
     * @param bus  参数
     * @return AssistDynaSQL
     */
    public static AssistDynaSQL getAssistDynaSQL(
            List<Map> hsxm,
            String contact,
            DataMsgBus bus
    ) {
        StringBuilder select_items = new StringBuilder();// 所有被选核算项目查询字段
        StringBuilder join_items = new StringBuilder();// 所有核算项目连接的表
        StringBuilder condition_items = new StringBuilder();// 所有核算项目的筛选条件
        StringBuilder group_items = new StringBuilder();// 所有被选核算项目的分类字段。用“,”分隔
        StringBuilder order_items = new StringBuilder();// 所有被选核算项目的排序字段。用“,”分隔
        StringBuilder order_whichway = new StringBuilder();// 排序方式
        boolean tag = true;

        String minNum = bus.getString("minNum");// 起始科目
        String maxNum = bus.getString("maxNum");// 截止科目
        // tag starts false unless the start and end accounts are the same non-blank code; for
        // example 1001 and 1001 keep it true.
        if (StringUtil.isBlank(minNum) || !minNum.equals(maxNum)) {
            tag = false;
        }

        for (Map item : hsxm) {
            // Unselected items add nothing to any fragment.
            if (!AssistUtil.isHsxmSelected(item)) {
                continue;
            }

            // The item's field name must end up holding GUID for the code and name aliases to
            // differ from it; for example cDeptGUID gives cDeptCode and cDeptName.
            String itemGUID = identifier(item.get("cHsxmFName").toString());
            String itemCode = itemGUID.replace("GUID", "Code");
            String itemName = itemGUID.replace("GUID", "Name");
            String itemTable = identifier(item.get("cHsxmTName").toString());
            String alias;

            // These three fields get their table name plus a digit as alias, so they do not
            // collide if they share a table.
            if (itemGUID.equals("CRevenueGUID")) {
                alias = itemTable + "1";
            } else if (itemGUID.equals("CFuntionOutGUID")) {
                alias = itemTable + "2";
            } else if (itemGUID.equals("CEcomomicOutGUID")) {
                alias = itemTable + "3";
            } else {
                alias = itemTable;
            }

            // 拼写查询字段sSQL
            select_items.append(",").append(alias).append(".cCode ").append(itemCode);

            if ("CM_Material".equalsIgnoreCase(itemTable)) {
                // Material names get the spec in parentheses, or a space when the spec is null.
                // That is why cSpec is also grouped below.
                select_items.append(",").append(alias).append(".cName+case when ").append(alias).append(".cSpec is null then ' ' else '('+").append(alias).append(".cSpec+')' end ").append(itemName);
            } else {
                select_items.append(",").append(alias).append(".cName ").append(itemName);
            }

            // 拼写连接条件
            join_items.append(" left join ").append(itemTable).append(" ").append(alias).append(" on ALIAS.").append(itemGUID).append("=").append(alias).append(".cGUID");
            // 拼写各核算项目筛选条件oSQL
            // 界面未指定范围时，取该核算项目的默认范围
            String fcode = bus.getString(itemCode); // 项目起始编码
            boolean b = true;
            // A blank or '----' start on the form falls back to the default start copied onto the
            // item row by the filter step.
            if (StringUtil.isBlank(fcode) || fcode.equals("----")) {
                fcode = (String) item.get("chsxmcode");
            }
            if (StringUtil.isNotBlank(fcode)) {
                condition_items.append(" and ").append(alias).append(".cCode>='").append(quote(fcode)).append("'");
                b = false;
            }

            String tcode = bus.getString(itemCode + "to");// 项目截止编码
            if (StringUtil.isBlank(tcode) || tcode.equals("----")) {
                tcode = (String) item.get("chsxmcodeto");
            }
            if (StringUtil.isNotBlank(tcode)) {
                condition_items.append(" and ").append(alias).append(".cCode<='").append(quote(tcode)).append("'");
                b = false;
            }

            // With no range at all, requiring a non-null code still drops rows that have no value
            // for this item.
            if (b) {
                condition_items.append(" and ").append(alias).append(".cCode is not null");
            }

            // Only items whose status lies between 1 and the showForBidden value pass.
            condition_items.append(" and ").append(alias).append(".iStatus>=1 and ").append(alias).append(".iStatus<={showForBidden:1}");

            // One item with differing or missing bounds clears tag. Start 01 and end 01 keep it,
            // while 01 to 05 clears it.
            if (fcode == null || !fcode.equals(tcode)) {
                tag = false;
            }

            // 分组项
            group_items.append(",").append(alias).append(".cCode").append(",").append(alias).append(".cName");

            // The spec is grouped because the material name column above is built from it.
            if ("CM_Material".equalsIgnoreCase(itemTable)) {
                group_items.append(",").append(alias).append(".cSpec");
            }

            order_items.append(",").append(alias).append(".cCode");

            // Material items also bring their unit name, joined through cUnitGUID and grouped.
            if ("cMateGUID".equals(itemGUID)) {
                select_items.append(",cMateUnit.cName cMateUnitName");
                // 按存货连接计量单位表
                join_items.append(" left join CM_Unit cMateUnit").append(" on ").append(alias).append(".cUnitGUID").append("=").append("cMateUnit.cGUID");
                // 分组项
                group_items.append(",cMateUnit.cName");
            } else if ("cCustGUID".equals(itemGUID) && "cust".equals(contact)) {// 本表是客户表
                // The customer table is grouped further only when contact is 'cust'. Each choice
                // joins its class table, reads its own range from bus keys such as areacode and
                // areacodeto, and adds that code to order_whichway.
                String bywhichway = bus.getString("bywhichway");
                if ("by_area".equals(bywhichway)) { // 按销售区域分类
                    select_items.append(",cCustArea.cCode cAreaCode,cCustArea.cName cAreaName");
                    join_items.append(" left join CM_AreaClass cCustArea on cCustArea.cGUID").append("=").append(alias).append(".cAreaID");
                    // b is reset so the classification gets its own not-null check. fcode and
                    // tcode are reused after the tag test, so this range does not affect tag.
                    b = true;
                    fcode = bus.getString("areacode");
                    if (StringUtil.isNotBlank(fcode)) {
                        condition_items.append(" and cCustArea.cCode>='").append(quote(fcode)).append("'");
                        b = false;
                    }
                    tcode = bus.getString("areacodeto");
                    if (StringUtil.isNotBlank(tcode)) {
                        condition_items.append(" and cCustArea.cCode<='").append(quote(tcode)).append("'");
                        b = false;
                    }

                    if (b) {
                        condition_items.append(" and cCustArea.cCode is not null");
                    }

                    group_items.append(",cCustArea.cCode,cCustArea.cName");
                    order_whichway.append(",cCustArea.cCode");
                } else if ("by_class".equals(bywhichway)) { // 按销售分类
                    select_items.append(",cCustClass.cCode cClassCode,cCustClass.cName cClassName");
                    join_items.append(" left join CM_CustomerClass cCustClass on cCustClass.cGUID").append("=").append(alias).append(".cClassGUID ");
                    b = true;
                    fcode = bus.getString("classcode");
                    if (StringUtil.isNotBlank(fcode)) {
                        condition_items.append(" and cCustClass.cCode>='").append(quote(fcode)).append("'");
                        b = false;
                    }
                    tcode = bus.getString("classcodeto");
                    if (StringUtil.isNotBlank(tcode)) {
                        condition_items.append(" and cCustClass.cCode<='").append(quote(tcode)).append("'");
                        b = false;
                    }

                    if (b) {
                        condition_items.append(" and cCustClass.cCode is not null");
                    }

                    group_items.append(",cCustClass.cCode,cCustClass.cName");
                    order_whichway.append(",cCustClass.cCode");
                } else if ("by_operator".equals(bywhichway)) { // 按销售业务员
                    select_items.append(",cCustOperator.cCode cOperatorCode,cCustOperator.cName cOperatorName");
                    join_items.append(" left join CM_Employee cCustOperator on cCustOperator.cGUID").append("=").append(alias).append(".cEmpGUID");
                    b = true;
                    fcode = bus.getString("operatorcode");
                    if (StringUtil.isNotBlank(fcode)) {
                        condition_items.append(" and cCustOperator.cCode>='").append(quote(fcode)).append("'");
                        b = false;
                    }
                    tcode = bus.getString("operatorcodeto");
                    if (StringUtil.isNotBlank(tcode)) {
                        condition_items.append(" and cCustOperator.cCode<='").append(quote(tcode)).append("'");
                        b = false;
                    }

                    if (b) {
                        condition_items.append(" and cCustOperator.cCode is not null");
                    }

                    group_items.append(",cCustOperator.cCode,cCustOperator.cName");
                    order_whichway.append(",cCustOperator.cCode");
                } else if ("by_dept".equals(bywhichway)) { // 按销售部门
                    // Unlike the other choices, the department columns are added to group_items
                    // before the join is written, but the result is the same.
                    select_items.append(",cCustDept.cCode cDeptCode,cCustDept.cName cDeptName");
                    group_items.append(",cCustDept.cCode,cCustDept.cName");
                    join_items.append(" left join CM_Department cCustDept on cCustDept.cGUID").append("=").append(alias).append(".cDeptGUID ");
                    b = true;
                    fcode = bus.getString("deptcode");
                    if (StringUtil.isNotBlank(fcode)) {
                        condition_items.append(" and cCustDept.cCode>='").append(quote(fcode)).append("'");
                        b = false;
                    }
                    tcode = bus.getString("deptcodeto");
                    if (StringUtil.isNotBlank(tcode)) {
                        condition_items.append(" and cCustDept.cCode<='").append(quote(tcode)).append("'");
                        b = false;
                    }

                    if (b) {
                        condition_items.append(" and cCustDept.cCode is not null");
                    }

                    order_whichway.append(",cCustDept.cCode");
                }
            } else if ("cSupGUID".equals(itemGUID) && "sup".equals(contact)) {// 本表是供应商
                // Supplier tables take the same four choices when contact is 'sup'. Area is joined
                // through cAreaGUID here, while the customer branch uses cAreaID.
                String bywhichway = bus.getString("bywhichway");
                if ("by_area".equals(bywhichway)) { // 按地区分类
                    select_items.append(",cSupArea.cCode cAreaCode,cSupArea.cName cAreaName");
                    group_items.append(",cSupArea.cCode,cSupArea.cName");
                    join_items.append(" left join CM_AreaClass cSupArea on cSupArea.cGUID").append("=").append(alias).append(".cAreaGUID");
                    b = true;
                    fcode = bus.getString("areacode");
                    if (StringUtil.isNotBlank(fcode)) {
                        condition_items.append(" and cSupArea.cCode>='").append(quote(fcode)).append("'");
                        b = false;
                    }
                    tcode = bus.getString("areacodeto");
                    if (StringUtil.isNotBlank(tcode)) {
                        condition_items.append(" and cSupArea.cCode<='").append(quote(tcode)).append("'");
                        b = false;
                    }

                    if (b) {
                        condition_items.append(" and cSupArea.cCode is not null");
                    }

                    order_whichway.append(",cSupArea.cCode");

                } else if ("by_class".equals(bywhichway)) { // 按供应商分类
                    select_items.append(",cSupClass.cCode cClassCode,cSupClass.cName cClassName");
                    group_items.append(",cSupClass.cCode,cSupClass.cName");
                    join_items.append(" left join CM_SupplierClass cSupClass on cSupClass.cGUID").append("=").append(alias).append(".cClassGUID ");
                    b = true;
                    fcode = bus.getString("classcode");
                    if (StringUtil.isNotBlank(fcode)) {
                        condition_items.append(" and cSupClass.cCode>='").append(quote(fcode)).append("'");
                        b = false;
                    }
                    tcode = bus.getString("classcodeto");
                    if (StringUtil.isNotBlank(tcode)) {
                        condition_items.append(" and cSupClass.cCode<='").append(quote(tcode)).append("'");
                        b = false;
                    }

                    if (b) {
                        condition_items.append(" and cSupClass.cCode is not null");
                    }

                    order_whichway.append(",cSupClass.cCode");

                } else if ("by_operator".equals(bywhichway)) { // 按业务员
                    select_items.append(",cSupOperator.cCode cOperatorCode,cSupOperator.cName cOperatorName");
                    group_items.append(",cSupOperator.cCode,cSupOperator.cName");
                    join_items.append(" left join CM_Employee cSupOperator on cSupOperator.cGUID").append("=").append(alias).append(".cEmpGUID");
                    b = true;
                    fcode = bus.getString("operatorcode");
                    if (StringUtil.isNotBlank(fcode)) {
                        condition_items.append(" and cSupOperator.cCode>='").append(quote(fcode)).append("'");
                        b = false;
                    }
                    tcode = bus.getString("operatorcodeto");
                    if (StringUtil.isNotBlank(tcode)) {
                        condition_items.append(" and cSupOperator.cCode<='").append(quote(tcode)).append("'");
                        b = false;
                    }

                    if (b) {
                        condition_items.append(" and cSupOperator.cCode is not null");
                    }

                    order_whichway.append(",cSupOperator.cCode");

                } else if ("by_dept".equals(bywhichway)) { // 按部门
                    select_items.append(",cSupDept.cCode cDeptCode,cSupDept.cName cDeptName");
                    group_items.append(",cSupDept.cCode,cSupDept.cName");
                    join_items.append(" left join CM_Department cSupDept on cSupDept.cGUID").append("=").append(alias).append(".cDeptGUID ");
                    b = true;
                    fcode = bus.getString("deptcode");
                    if (StringUtil.isNotBlank(fcode)) {
                        condition_items.append(" and cSupDept.cCode>='").append(quote(fcode)).append("'");
                        b = false;
                    }
                    tcode = bus.getString("deptcodeto");
                    if (StringUtil.isNotBlank(tcode)) {
                        condition_items.append(" and cSupDept.cCode<='").append(quote(tcode)).append("'");
                        b = false;
                    }

                    if (b) {
                        condition_items.append(" and cSupDept.cCode is not null");
                    }

                    order_whichway.append(",cSupDept.cCode");

                }
            }
        }

        AssistDynaSQL dynasql = new AssistDynaSQL();
        // Strips the leading comma and joins the code columns with +':'+. For example,
        // ",CM_Department.cCode,CM_Customer.cCode" becomes
        // "CM_Department.cCode+':'+CM_Customer.cCode ". With no selected item order_items is empty
        // and substring(1) throws StringIndexOutOfBoundsException, so at least one item must be
        // selected.
        String items_key = order_items.substring(1).replaceAll(",", "+':'+") + " ";
        dynasql.items_key = items_key;
        // The key expression is appended last, so every select list ends with the itemsKey column.
        dynasql.select_items = select_items.append(",").append(items_key).append(" itemsKey").toString();

        dynasql.group_items = group_items.toString();
        dynasql.join_items = join_items.toString();
        dynasql.condition_items = condition_items.toString();
        dynasql.order_items = order_items.toString();
        dynasql.order_whichway = order_whichway.toString();
        dynasql.tag = tag;

        return dynasql;
    }

    public String getSelectItems() {
        return select_items;
    }

    public String getJoinItems() {
        return join_items;
    }

    public String getConditionIems() {
        return condition_items;
    }

    public String getGroupItems() {
        return group_items;
    }

    public String getOrderItems() {
        return order_items;
    }

    public String getItemsKey() {
        return items_key;
    }

    public String getOrderWhichway() {
        return order_whichway;
    }

    /**
     * Tells the caller whether the query narrows to one account and one code per item, as computed
     * above.
     */
    public boolean isTag() {
        return tag;
    }
}
