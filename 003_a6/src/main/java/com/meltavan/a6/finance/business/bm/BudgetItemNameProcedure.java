/*
 * Backs a database-side procedure for one budget item. It reads each dimension row of
 * BM_BudgetItemCnt and takes the item's value from that dimension's column. It joins that value to
 * the named archive table for cName and returns one column and one row with the names joined by
 * commas. Dimensions with no match add nothing, so an item with none yields a single empty string.
 */
package com.meltavan.a6.finance.business.bm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * 预算项目名称(存储过程 p_bm_getitemname, db/schema.sql 的 H2 别名): 预算项目(BM_BudgetItem)上有值的各维度,
 * 按预算项目类型(BM_BudgetItemCnt: 维度列, 档案表)取档案名称, 以逗号连接, 一行 itemstr.
 */
public final class BudgetItemNameProcedure {

    private BudgetItemNameProcedure() {
    }

    public static ResultSet itemName(Connection c, String itemGuid) throws SQLException {
        SimpleResultSet out = new SimpleResultSet();
        out.addColumn("itemstr", Types.VARCHAR, 1000, 0);
        // H2 calls a result-set function once with a jdbc:columnlist: connection just to learn its
        // columns; then only the column definition goes back and no query runs.
        if (c.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
            return out;
        }
        StringBuilder names = new StringBuilder();
        Statement st = c.createStatement();
        try {
            ResultSet kinds = st.executeQuery("select cCode, cTableName from BM_BudgetItemCnt");
            while (kinds.next()) {
                String column = kinds.getString(1);
                String table = kinds.getString(2);
                // Both names are pasted into the SQL text, so rows whose names are not plain word
                // characters are skipped.
                if (column == null || table == null || !column.matches("\\w+") || !table.matches("\\w+")) {
                    continue;
                }
                PreparedStatement ps = c.prepareStatement("select t.cName from BM_BudgetItem bi inner join " + table
                        + " t on t.cGUID = bi." + column + " where bi.cGUID = ?");
                try {
                    ps.setString(1, itemGuid);
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        names.append(names.length() > 0 ? "," : "").append(rs.getString(1));
                    }
                } finally {
                    ps.close();
                }
            }
            kinds.close();
        } finally {
            st.close();
        }
        out.addRow(names.toString());
        return out;
    }
}
