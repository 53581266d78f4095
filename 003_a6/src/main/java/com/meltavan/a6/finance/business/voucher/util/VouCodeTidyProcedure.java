/*
 * Renumbers the valid vouchers (status 1 or 2) of one period and voucher type as 1..n, and stores
 * n as that type's code sequence value. The two public entry points differ only in the ORDER BY
 * clause they hand to tidy. tidy reads all matching GUIDs, then rewrites each cCode, then updates
 * or inserts the sequence row. The caller owns the connection and any transaction, and nothing
 * here commits or rolls back.
 */
package com.meltavan.a6.finance.business.voucher.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 整理凭证号(存储过程 P_GL_VoucherCodeTidy / P_GL_VoucherCodeTidy_d, db/schema.sql 的 H2 别名):
 * 某期间某凭证类型的有效凭证(iStatus 1 或 2)按原凭证号(_d: 按凭证日期, 再按原凭证号)顺序重新编号 1..n,
 * 凭证号序列(PT_SequenceKeyTable 的 pzcode_类型_年月)记为 n.
 */
public final class VouCodeTidyProcedure {

    private VouCodeTidyProcedure() {
    }

    /** 按凭证号整理 */
    public static int tidyByCode(Connection c, int iYear, int iMonth, String pzlx) throws SQLException {
        // Codes are compared as integers, so "10" sorts after "9"; a text sort would put it first.
        return tidy(c, iYear, iMonth, pzlx, "cast(cCode as int)");
    }

    /** 按凭证日期整理 */
    public static int tidyByDate(Connection c, int iYear, int iMonth, String pzlx) throws SQLException {
        // Within one day, the old numeric code breaks ties.
        return tidy(c, iYear, iMonth, pzlx, "dVouDate, cast(cCode as int)");
    }

    /**
     * order is spliced into the SQL text; the only callers pass the two fixed clauses above.
     */
    private static int tidy(Connection c, int iYear, int iMonth, String pzlx, String order) throws SQLException {
        // All GUIDs are collected before any update, so the renumbering cannot disturb the order
        // being read.
        List<String> guids = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = c.prepareStatement("select cGUID from GL_Voucher where (iStatus=1 or iStatus=2)"
                    + " and iYear=? and iMonth=? and cVouTypeGUID=? order by " + order);
            ps.setInt(1, iYear);
            ps.setInt(2, iMonth);
            ps.setString(3, pzlx);
            rs = ps.executeQuery();
            while (rs.next()) {
                guids.add(rs.getString(1));
            }
            rs.close();
            ps.close();
            ps = c.prepareStatement("update GL_Voucher set cCode=? where cGUID=?");
            // Position i in the sorted list becomes code i+1, stored as text: three vouchers get
            // "1", "2" and "3".
            for (int i = 0; i < guids.size(); i++) {
                ps.setString(1, String.valueOf(i + 1));
                ps.setString(2, guids.get(i));
                ps.executeUpdate();
            }
            ps.close();
            // Year and month are joined without padding: year 2024 with month 3 gives
            // pzcode_<type>_20243, and with month 11 gives pzcode_<type>_202411.
            String key = "pzcode_" + pzlx + "_" + iYear + iMonth;
            ps = c.prepareStatement("update PT_SequenceKeyTable set currValue=? where cName=?");
            ps.setInt(1, guids.size());
            ps.setString(2, key);
            // When no row exists for the key, one is created with the voucher count; with no
            // vouchers the value is set or created as 0.
            if (ps.executeUpdate() == 0) {
                ps.close();
                ps = c.prepareStatement("insert into PT_SequenceKeyTable (cName, currValue) values (?, ?)");
                ps.setString(1, key);
                ps.setInt(2, guids.size());
                ps.executeUpdate();
            }
            ps.close();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }
        // The result is the number of vouchers renumbered, which equals the stored sequence value.
        return guids.size();
    }
}
