/*
 * Builds MySQL statement text for generic dictionary tables described by a Table object. The
 * Table's Field list supplies column names and key flags, and its name, where clause, guid, key,
 * relation, order and zjm settings fill the other clauses. Each method only returns a string and
 * never runs SQL. Positional arrays such as dictItemArr and item are read at the same index as the
 * Field list, so their order must match it. The list builders return exactly the text of the row
 * builders they call, and the two private untree builders are what getListSql and getInvListSql
 * delegate to.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Relfield;
import com.meltavan.a6.finance.business.base.util.Table;

/**
 * mysql版本数据字典基础sql语句组装类
 */
public class Dict_Mysql implements DictInter {

    /**
     * Puts every Field name after select in Field order, separated by commas, then the table name.
     * A where clause is added only when whereitem is neither null nor empty. E.g. fields cCode,
     * cName on table T with whereitem iDel=0 give "select cCode,cName from T where iDel=0".
     */
    @Override
    public String getTotalRowSql(Table table) throws Exception {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select ");
        // The first flag puts a comma before every name except the first; the other builders here
        // use the same pattern.
        boolean first = true;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            String fieldStr = field.getName();
            if (first) {
                sqlsb.append(fieldStr);
                first = false;
            } else {
                sqlsb.append(",").append(fieldStr);
            }
        }
        sqlsb.append(" from ").append(table.getName());
        if (table.getWhereitem() != null && !table.getWhereitem().equals("")) {

            sqlsb.append(" where ").append(table.getWhereitem());
        }
        return sqlsb.toString();
    }

    /**
     * Builds the same select list as the one-argument form, then ANDs each filterItem entry after
     * the table's whereitem. A null or empty filterItem adds nothing.
     */
    @Override
    public String getTotalRowSql(Table table, String[] filterItem) throws Exception {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select ");
        boolean first = true;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            String fieldStr = field.getName();
            if (first) {
                sqlsb.append(fieldStr);
                first = false;
            }
            else {
                sqlsb.append(",").append(fieldStr);
            }
        }
        sqlsb.append(" from ").append(table.getName());
        if (table.getWhereitem() != null && !table.getWhereitem().equals("")) {
            sqlsb.append(" where ").append(table.getWhereitem());
            if (filterItem != null && filterItem.length > 0) {
                for (int j = 0; j < filterItem.length; j++) {

                    sqlsb.append(" and ").append(filterItem[j]);
                }
            }
        }
        else if (filterItem != null && filterItem.length > 0) {
            // With no whereitem, the first filter opens the where clause and the rest are ANDed.
            // E.g. filters {a=1, b=2} give "... from T where a=1 and b=2".
            sqlsb.append(" where ").append(filterItem[0]);
            for (int j = 1; j < filterItem.length; j++) {
                sqlsb.append(" and ").append(filterItem[j]);
            }
        }
        return sqlsb.toString();
    }

    /**
     * Here filterItem is the select column list, not a condition. Its entries are joined with
     * commas, no where clause is added, and filterItem must be non-null.
     */
    @Override
    public String getTotalRowSql(String table, String[] filterItem) throws Exception {

        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select ");
        boolean first = true;
        for (int i = 0; i < filterItem.length;i++) {
        	if (first) {
                sqlsb.append(filterItem[i]);
                first = false;
            }
            else {
                sqlsb.append(",").append(filterItem[i]);
            }
        }
        
        sqlsb.append(" from ").append(table);
        return sqlsb.toString();
    }

    /**
     * Returns the getTotalRowSql_untree text for the table, including the extra iItemID column
     * that method adds for WA_Item.
     */
    @Override
    public String getListSql(Table table, String orderfield, String orderflag)
            throws Exception {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append(this.getTotalRowSql_untree(table));
        return sqlsb.toString();
    }

    /**
     * Returns the getInvTotalRowSql_untree text, so rows are limited to iStatus=2 and narrowed by
     * filterItem.
     */
    @Override
    public String getInvListSql(Table table, int current, int pagesize, String orderfield, String orderflag, String[] filterItem)
            throws Exception {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append(getInvTotalRowSql_untree(table, filterItem));
        return sqlsb.toString();
    }

    /**
     * Builds select * whose where clause ANDs name='value' for each Field whose key is exactly
     * "Y", taking the value from dictItemArr at the same index. E.g. key fields at positions 0 and
     * 2 give "where f0='v0' and f2='v2'". Unlike getEditSql, the key test is case-sensitive here.
     */
    @Override
    public String getItemSql(Table table, String[] dictItemArr) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select * from ").append(table.getName()).append(" where ");

        boolean first = true;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            String key = field.getKey();
            String name = field.getName();
            // Fields with a null key are never part of the lookup.
            if (key != null) {
                if (key.equals("Y")) {
                    if (first) {
                        sqlsb.append(name).append("=").append("'").append(esc(dictItemArr[i])).append("'");
                        first = false;
                    } else {
                        sqlsb.append(" and ").append(name).append("=").append("'").append(esc(dictItemArr[i])).append("'");
                    }
                }
            }
        }
        return sqlsb.toString();
    }

    /**
     * Lists every Field name with one ? placeholder per field, so the caller must bind values in
     * Field order. E.g. fields a, b give "insert into T (a,b) values (?,?)".
     */
    @Override
    public String getAddSql(Table table) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("insert into ").append(table.getName()).append(" (");
        // Collects the placeholders in step with the column list, so both lists always have the
        // same length.
        StringBuffer sql_temp = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (first) {
                sqlsb.append(field.getName());
                sql_temp.append("?");
                first = false;
            } else {
                sqlsb.append(",").append(field.getName());
                sql_temp.append(",").append("?");
            }
        }
        sqlsb.append(") values (").append(sql_temp).append(")");
        return sqlsb.toString();
    }

    /**
     * Assigns every field, key fields included, from dictItemArr at the same index. Key fields
     * (key Y, any case) are also ANDed into a where clause. E.g. fields id(key), name with values
     * {"7", ""} give "update T set id='7',name=null where id='7'". Every dictItemArr entry up to
     * the field count must be non-null.
     */
    @Override
    public String getEditSql(Table table, String[] dictItemArr) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("update ").append(table.getName()).append(" set ");

        boolean first = true;
        boolean keyfirst = true;
        // Keeps the where part in its own buffer so the set list and the key conditions come out
        // of one pass over the fields.
        StringBuffer keysb = new StringBuffer();
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {
                if (keyfirst) {
                    keysb.append(field.getName()).append("=").append("'").append(esc(dictItemArr[i])).append("'");
                    keyfirst = false;
                }
                else {
                    keysb.append(" and ").append(field.getName()).append("=").append("'").append(esc(dictItemArr[i])).append("'");
                }
            }
            if (first) {
                // An empty string is written as SQL null rather than as an empty quoted literal;
                // the same rule holds for later fields.
                if (dictItemArr[i].equals("")) {

                    sqlsb.append(field.getName()).append("=").append("null");
                    first = false;
                }
                else {
                    sqlsb.append(field.getName()).append("=").append("'").append(esc(dictItemArr[i])).append("'");
                    first = false;

                }
            }
            else if (dictItemArr[i].equals("")) {
                sqlsb.append(",").append(field.getName()).append("=").append("null");
            }
            else {
                sqlsb.append(",").append(field.getName()).append("=").append("'").append(esc(dictItemArr[i])).append("'");
            }
        }
        sqlsb.append(" where ").append(keysb);
        return sqlsb.toString();
    }

    /**
     * When item's length differs from the field count, the delete matches the guid field against
     * the last entry of item. When the lengths match, it ANDs each key field (Y, any case) with
     * the item value at the same index. E.g. three fields, guidfield cGUID and item {g1} give
     * "delete from T where cGUID='g1'". item must hold at least one entry.
     */
    @Override
    public String getDelsSql(Table table, String[] item) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("delete from ").append(table.getName()).append(" where ");
        boolean first = true;
        if (item.length != table.getField().size()) {
            sqlsb.append(table.getGuidfield()).append("='").append(esc(item[item.length - 1])).append("'");

        }
        else {
            for (int j = 0; j < table.getField().size(); j++) {

                Field field = (Field) table.getField().get(j);
                if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {

                    if (first) {
                        sqlsb.append(field.getName()).append("=").append("'").append(esc(item[j])).append("'");
                        first = false;
                    }
                    else {
                        sqlsb.append(" and ").append(field.getName()).append("=").append("'").append(esc(item[j])).append("'");
                    }
                }
            }
        }
        return sqlsb.toString();
    }

    /**
     * Matches one column against one escaped value. The trailing space lets callers append more
     * text directly.
     */
    @Override
    public String getItemSql(Table table, String field1, String value) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select * from ").append(table.getName());
        sqlsb.append(" where ").append(field1).append("='").append(esc(value)).append("'").append(" ");
        return sqlsb.toString();
    }

    /**
     * Same single-column lookup as getItemSql, plus the condition iStatus ='2'.
     */
    @Override
    public String getInvItemSql(Table table, String field1, String value) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select * from ").append(table.getName());

        sqlsb.append(" where ").append(field1).append("='").append(value).append("'").append(" and iStatus ='2' ");
        return sqlsb.toString();
    }

    /**
     * Lists the rows whose field2 column equals value, ordered by the table's orderfield.
     */
    @Override
    public String getDownLevelListSql(Table table, String field2, String value) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select * from ").append(table.getName());
        sqlsb.append(" where ").append(field2).append("=").append("'").append(esc(value)).append("'").append("  ").append("  order by ")
                .append(table.getOrderfield());
        return sqlsb.toString();
    }

    /**
     * Same as getDownLevelListSql, but only rows with iStatus =2 are listed.
     */
    @Override
    public String getInvDownLevelListSql(Table table, String field2, String value) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select * from ").append(table.getName());
        sqlsb.append(" where ").append(field2).append("=").append("'").append(value).append("'").append(" and iStatus =2 ").append("  order by ")
                .append(table.getOrderfield());
        return sqlsb.toString();
    }

    /**
     * 获取字典表条件查询动态语句的构建
     */
    @Override
    public String getCondRowSql(Table table, java.util.HashMap condition, java.util.HashMap resultitem) {
        // Both maps are read by the string keys "0", "1", … up to size minus one, so they must use
        // consecutive index keys. A missing key appends the text null. E.g. resultitem
        // {"0":"a","1":"b"}, condition {"0":"x=1"} and no whereitem give "select a,b from T where
        // x=1".
        StringBuffer sqlsb = new StringBuffer();
        // 构造结果过滤串
        sqlsb.append("select ");
        boolean resultfirst = true;
        for (int i = 0; i < resultitem.size(); i++) {
            String value = (String) resultitem.get(Integer.toString(i));
            if (resultfirst) {
                sqlsb.append(value);
                resultfirst = false;
            }
            else {
                sqlsb.append(",").append(value);
            }
        }

        sqlsb.append(" from ").append(table.getName());
        // Records whether a where clause was already written, so the conditions start with and
        // instead of where.
        boolean flag = false;
        if (table.getWhereitem() != null && !table.getWhereitem().equals("")) {
            sqlsb.append(" where ").append(table.getWhereitem());
            flag = true;
        }
        // 构造条件过滤串
        if (condition.size() > 0) {
            if (!flag) {
                sqlsb.append(" where ");

            }
            else {
                sqlsb.append(" and ");
            }
            boolean confirst = true;
            for (int j = 0; j < condition.size(); j++) {
                String value = (String) condition.get(Integer.toString(j));
                if (confirst) {
                    sqlsb.append(value);
                    confirst = false;
                }
                else {
                    sqlsb.append(" and ").append(value);
                }

            }
        }
        return sqlsb.toString();
    }

    /**
     * Returns the getCondRowSql text for the same table, condition and result maps.
     */
    @Override
    public String getCondListSql(Table table, java.util.HashMap condition, java.util.HashMap resultitem, int current, int pagesize) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append(this.getCondRowSql(table, condition, resultitem));
        return sqlsb.toString();
    }

    /**
     * Selects exactly the first two resultitem entries, so resultitem needs at least two. The
     * first condition opens the where clause and the rest are ANDed. An empty condition array adds
     * no where clause.
     */
    @Override
    public String getSelectListSql(String table, String[] condition, String[] resultitem) {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select ").append(resultitem[0]).append(",").append(resultitem[1]).append(" from ").append(table);
        if (condition.length > 0) {
            sqlsb.append(" where ").append(condition[0]);
        }
        for (int i = 1; i < condition.length; i++) {
            sqlsb.append(" and ").append(condition[i]);
        }
        return sqlsb.toString();
    }

    /**
     * 根据输入的zjm，从表中获取相应的数据
     */
    @Override
    public String getZjmDataSql(Table table, String zjm) {
        // Selects all Field names and matches zjm as a substring. With a whereitem, only zjmfield
        // is tested, ANDed after it. Without one, a row matches when either zjmfield or
        // zjmralfield contains the escaped zjm.
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select ");
        boolean first = true;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            String fieldStr = field.getName();
            if (first) {
                sqlsb.append(fieldStr);
                first = false;
            } else {
                sqlsb.append(",").append(fieldStr);

            }
        }
        sqlsb.append(" from ").append(table.getName());
        if (table.getWhereitem() != null && !table.getWhereitem().equals("")) {
            sqlsb.append(" where ").append(table.getWhereitem());
            sqlsb.append(" and ").append(table.getZjmfield()).append(" like '%").append(esc(zjm)).append("%'");
        } else {
            sqlsb.append(" where ").append(table.getZjmfield()).append(" like '%").append(esc(zjm)).append("%' or ").append(table.getZjmralfield())
                    .append(" like '%").append(esc(zjm)).append("%'");
        }

        return sqlsb.toString();
    }

    @Override
    public String getAcData(String table, String[] queryfArr, int pagesize, String value) {
        StringBuffer sb = new StringBuffer();
        sb.append("select ");
        boolean first = true;
        for (int i = 0; i < queryfArr.length; i++) {
            if (first) {
                sb.append(queryfArr[i]);
                first = false;
            } else {
                sb.append(",").append(queryfArr[i]);
            }
        }
        sb.append(" from ").append(table).append(" where ");
        first = true;
        for (int i = 0; i < queryfArr.length; i++) {
            if (first) {
                sb.append(queryfArr[i]).append(" like '%").append(esc(value)).append("%'");
                first = false;
            } else {
                sb.append(" or ").append(queryfArr[i]).append(" like '%").append(esc(value)).append("%'");
            }
        }
        return sb.toString();
    }

    /**
     * 获取删除树的相关数据的sql
     * 
     * @param table
     * @param nodeId
     * @return
     */
    @Override
    public String getDelSelData(Table table, String nodeId) {
        // Returns the guids of rows whose ralfield equals the fieldkey of the row with guid
        // nodeId, i.e. the nodes one level down. The subquery is compared with =, so in MySQL it
        // must yield at most one row.
        StringBuffer selSql = new StringBuffer();
        selSql.append("select ").append(table.getGuidfield()).append(" from ").append(table.getName()).append(" where ");
        // 向下一级找相关联的guid
        selSql.append(table.getRalfield());
        selSql.append("=( select ").append(table.getFieldkey()).append(" from ").append(table.getName()).append(" where ");
        selSql.append(table.getGuidfield()).append("=").append("'").append(esc(nodeId)).append("'").append(")");
        return selSql.toString();
    }

    /**
     * 删除树列
     * 
     * @param table
     * @param nodeId
     * @return
     */
    @Override
    public String delTreeData(Table table, String nodeId) {

        // Deletes the rows whose fieldkey column, not the guid column, equals nodeId.
        StringBuffer delSql = new StringBuffer();
        delSql.append("delete from ").append(table.getName()).append(" where ").append(table.getFieldkey()).append("=").append("'").append(esc(nodeId))
                .append("'");
        return delSql.toString();
    }

    @Override
    public String getRelaingItem(Table table, RelatingDelete relating, String[] item) {

        // Selects rows of the relating table where any relfield's relfield column equals the last
        // entry of item; the terms are joined with or. E.g. relfields rA, rB and item ending in g1
        // give "select * from R where rA='g1' or rB='g1'". item must be non-empty.
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select * from ").append(relating.getTablename()).append(" where ");
        boolean first = true;
        for (int m = 0; m < relating.getRelfields().size(); m++) {
            Relfield relfield = (Relfield) relating.getRelfields().get(m);
            boolean c = false;
            if (item.length == table.getField().size()) {
                if (c) {
                    int itemdataindex = 0;// 获取的是relfield在dynamicitem中的下标

                    for (int k = 0; k < table.getField().size(); k++) {
                        Field field = (Field) table.getField().get(k);
                        if (field.getName().equals(relfield.getSelfield())) {
                            itemdataindex = k;
                            break;
                        }
                    }
                    if (first) {
                        sqlsb.append(relfield.getRelfield()).append("=").append("'").append(esc(item[itemdataindex])).append("'");
                        first = false;
                    }
                    else {
                        sqlsb.append(" or ").append(relfield.getRelfield()).append("=").append("'").append(esc(item[itemdataindex])).append("'");
                    }
                }
                else {

                    if (first) {
                        sqlsb.append(relfield.getRelfield()).append("=").append("'").append(esc(item[item.length - 1])).append("'");
                        first = false;
                    }
                    else {
                        sqlsb.append(" or ").append(relfield.getRelfield()).append("=").append("'").append(esc(item[item.length - 1])).append("'");
                    }
                }
            }
            else {
                if (first) {
                    sqlsb.append(relfield.getRelfield()).append("=").append("'").append(esc(item[item.length - 1])).append("'");
                    first = false;
                }
                else {
                    sqlsb.append(" or ").append(relfield.getRelfield()).append("=").append("'").append(esc(item[item.length - 1])).append("'");
                }
            }
        }
        return sqlsb.toString();
    }

    /**
     * 获取树的根节点sql
     * 
     * @param table
     * @return
     */
    @Override
    public String getTreeRoot(Table table) {
        // A root is a row whose parent value (ralfield) does not appear as any row's fieldkey.
        // E.g. with (fieldkey, ralfield) rows (1, 0) and (2, 1), 0 is not a key, so only 1 is
        // returned. A row with a null ralfield is not returned, since NOT IN against null is never
        // true.
        StringBuffer firstNodeSql = new StringBuffer();
        // 找出第一级级nodeid和pnodeid的字段名
        String field1 = table.getFieldkey();
        String field2 = table.getRalfield();
        firstNodeSql.append("select ").append(field1).append(" from ").append(table.getName()).append(" where ").append(field2).append(" not in ")
                .append("(select ").append(field1).append(" from ").append(table.getName()).append(")").append("  ").append(" order by ")
                .append(table.getOrderfield());
        return firstNodeSql.toString();
    }

    /**
     * 获取审核发票的sql
     */
    @Override
    public String getInvData(Table table, String invArr) {
        // Sets iStatus to 2 on the row whose cGUID equals invArr; invArr is used as a single
        // escaped value.
        StringBuffer sql = new StringBuffer();
        sql.append("update ").append(table.getName()).append(" set iStatus=2").append(" where cGUID=").append("'").append(esc(invArr)).append("'");
        return sql.toString();
    }

    /**
     * @Description :编辑科目,cFullName动态拼装
     * @param table
     * @param dictItemArr
     * @param cFullNamePastPer //转为非末级科目时cfullname的前半部分
     * @return String
     */
    @Override
    public String getEditGL_AccountSql(Table table, String[] dictItemArr, String cFullNamePastPer) {
        // Works like getEditSql, but skips cParentID, iLeaf and iLevel entirely, and the first
        // assigned field is quoted even when its value is empty. It always appends a cFullName
        // taken from dictItemArr[1], so the array needs at least two entries and cFullNamePastPer
        // must be non-null.
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("update ").append(table.getName()).append(" set ");

        boolean first = true;
        boolean keyfirst = true;
        StringBuffer keysb = new StringBuffer();
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            // 判断是否主键，是则组装成where，不管重名否
            // cParentID、iLeaf、iLevel不参与更新
            if (field.getName().toString().equalsIgnoreCase("cParentID") || field.getName().toString().equalsIgnoreCase("iLeaf")
                    || field.getName().toString().equalsIgnoreCase("iLevel"))
            {

            } else {
                // Key fields other than the three skipped names still go into the where clause.
                if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {
                    if (keyfirst) {
                        keysb.append(field.getName()).append("=").append("'").append(dictItemArr[i]).append("'");
                        keyfirst = false;
                    } else {
                        keysb.append(" and ").append(field.getName()).append("=").append("'").append(dictItemArr[i]).append("'");
                    }
                }

                // 组成set部分
                // 将第一项赋值
                if (first) {

                    sqlsb.append(field.getName()).append("=").append("'").append(dictItemArr[i]).append("'");
                    first = false;
                } else {
                    if (dictItemArr[i].equals("")) {
                        sqlsb.append(",").append(field.getName()).append("=").append("null");
                    } else {
                        sqlsb.append(",").append(field.getName()).append("=").append("'").append(dictItemArr[i]).append("'");
                    }
                }
            }
        }
        // 修改cfullname
        if (!cFullNamePastPer.equals("")) {
            // A non-empty prefix is joined to the name with a hyphen. E.g. prefix Assets and
            // dictItemArr[1] Cash give cFullName='Assets-Cash'.
            sqlsb.append(",cFullName=").append("'").append(cFullNamePastPer).append("-").append(dictItemArr[1]).append("'");
        } else {
            sqlsb.append(",cFullName=").append("'").append(dictItemArr[1]).append("'");
        }
        sqlsb.append(" where ").append(keysb);

        return sqlsb.toString();
    }

    /**
     * @Description: 已审核发票字典遍历树
     * @param table
     * @return String
     */
    @Override
    public String getInvTreeRoot(Table table) {
        // Same root test as getTreeRoot, but only rows with iStatus =2 count on both sides. A row
        // whose parent exists but has another iStatus is therefore returned as a root.
        StringBuffer firstNodeSql = new StringBuffer();
        // 找出第一级nodeid和pnodeid的字段名
        String field1 = table.getFieldkey();
        String field2 = table.getRalfield();
        firstNodeSql.append("select ").append(field1).append(" from ").append("" + table.getName()).append(" where ").append(field2).append(" not in ")
                .append("(select ").append(field1).append(" from  ").append("" + table.getName()).append(" where iStatus =2 ").append(")")
                .append("  ").append(" and iStatus =2 ").append(" order by ").append(table.getOrderfield());
        return firstNodeSql.toString();
    }

    /**
     * Same text as getTotalRowSql(Table), except that for a table named WA_Item (any case) iItemID
     * is appended after the Field columns.
     */
    public String getTotalRowSql_untree(Table table) throws Exception {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select ");
        boolean first = true;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            String fieldStr = field.getName();
            if (first) {
                sqlsb.append(fieldStr);
                first = false;
            }
            else {
                sqlsb.append(",").append(fieldStr);
            }
        }
        if (table.getName().equalsIgnoreCase("WA_Item")) {
            sqlsb.append(",").append("iItemID");
        }
        sqlsb.append(" from ").append(table.getName());
        if (table.getWhereitem() != null && !table.getWhereitem().equals("")) {
            sqlsb.append(" where ").append(table.getWhereitem());
        }
        return sqlsb.toString();
    }

    /**
     * Like the filtered getTotalRowSql, but iStatus=2 is always required. With a whereitem, it is
     * ANDed after the filters. Without one, it opens the where clause and the filters follow. E.g.
     * no whereitem and filters {a=1} give "... where iStatus=2 and a=1".
     */
    public String getInvTotalRowSql_untree(Table table, String[] filterItem) throws Exception {
        StringBuffer sqlsb = new StringBuffer();
        sqlsb.append("select ");
        boolean first = true;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            String fieldStr = field.getName();
            if (first) {
                sqlsb.append(fieldStr);
                first = false;
            }
            else {
                sqlsb.append(",").append(fieldStr);
            }
        }
        sqlsb.append(" from ").append(table.getName());
        if (table.getWhereitem() != null && !table.getWhereitem().equals("")) {
            sqlsb.append(" where ").append(table.getWhereitem());
            if (filterItem != null && filterItem.length > 0) {
                for (int j = 0; j < filterItem.length; j++) {

                    sqlsb.append(" and ").append(filterItem[j]);
                }
            }
            sqlsb.append(" and iStatus=2");
        }
        else {
            sqlsb.append(" where iStatus=2");
            if (filterItem != null && filterItem.length > 0) {
                for (int j = 0; j < filterItem.length; j++) {
                    sqlsb.append(" and ").append(filterItem[j]);
                }
            }
        }
        return sqlsb.toString();
    }

    /**
     * Doubles single quotes so a value cannot end its quoted literal early. E.g. a'b becomes a''b.
     * A null stays null, and StringBuffer then writes the text null inside the quotes.
     */
    private static String esc(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("'", "''");
    }
}
