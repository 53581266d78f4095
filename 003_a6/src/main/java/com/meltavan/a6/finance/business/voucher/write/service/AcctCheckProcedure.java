/*
 * Settles open debit voucher lines against open credit lines of one account and currency, and adds
 * the settled amounts to each line's iCheckAMT and iCheckAMT_F. autoCheck first reads the trigger
 * lines chosen by whereItem. For each trigger it builds the group of lines sharing its assist
 * values (under mode 31 also its cTranNo) and passes that group to check. rows turns each line
 * into open local and foreign amounts, and check spreads the smaller of the group's debit and
 * credit totals over the lines in date order. Each group's updates are written before the next
 * group is queried, so later triggers see the reduced open amounts.
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 往来自动核销(存储过程 p_GL_AcctCheck_AutoCheck, db/schema.sql 的 H2 别名):
 * 同一往来科目、币种、辅助项(及按业务号核销时同一业务号)的未核销借方行与贷方行按凭证日期先后互相核销,
 * 核销金额记入各行的 iCheckAMT / iCheckAMT_F.
 */
public final class AcctCheckProcedure {

    private AcctCheckProcedure() {
    }

    /**
     * @param hxcl         31 按业务号(cTranNo)核销, 33 按分录(cEntryGUID)核销
     * @param acctCode     科目编码
     * @param curGUID      币种
     * @param whereItem    触发行的条件: " and cTranNo='..'" 或 " and cEntryGUID='..'"
     * @param assistFields 科目的辅助项字段(以 Code 结尾, 如 cCustCode), 逗号分隔
     * @return 核销的分录数
     */
    public static int autoCheck(Connection c, String hxcl, String acctCode, String curGUID, String whereItem,
            String assistFields, String unused, String userId, String time) throws SQLException {
        // The derived table exposes each line's own cGUID again as cEntryGUID, so a whereItem on
        // cEntryGUID picks that single line; only vouchers with iStatus 1 are read.
        String lines = "select l.cGUID, l.cGUID cEntryGUID, l.cTranNo, l.iDebitAMT, l.iCreditAMT, l.iDebitAMT_F, l.iCreditAMT_F,"
                + " l.iCheckAMT, l.iCheckAMT_F, l.cCustGUID, l.cSupGUID, l.cDeptGUID, l.cEmpGUID, l.cProjectGUID,"
                + " l.cAccItemGUID1, l.cAccItemGUID2, l.cAccItemGUID3, l.cAccItemGUID4, l.cAccItemGUID5, l.cAccItemGUID6,"
                + " l.cAccItemGUID7, l.cAccItemGUID8, l.cAccItemGUID9, l.cAccItemGUID10, l.cMateGUID, l.cStorGUID, v.dVouDate"
                + " from GL_VoucherLine l join GL_Voucher v on v.cGUID = l.cVouGUID join GL_Account a on a.cGUID = l.cAcctGUID"
                + " where v.iStatus = 1 and a.cCode = ? and l.cCurGUID = ?";
        List<String> fields = new ArrayList<String>();
        if (assistFields != null) {
            for (String f : assistFields.split(",")) {
                if (f.trim().length() > 0) {
                    // Assist names map to the selected GUID columns by their suffix, e.g.
                    // cCustCode becomes cCustGUID; blank entries are skipped.
                    fields.add(f.trim().replaceAll("Code$", "GUID"));
                }
            }
        }
        int n = 0;
        // The trigger filter is whereItem spliced onto the shared line query; only the account
        // code and the currency are bound as parameters.
        List<Object[]> triggers = rows(c, "select * from (" + lines + ") t where 1=1 " + (whereItem == null ? "" : whereItem),
                acctCode, curGUID, fields);
        for (Object[] t : triggers) {
            StringBuilder same = new StringBuilder("select * from (" + lines + ") t where 1=1");
            List<Object> params = new ArrayList<Object>();
            params.add(acctCode);
            params.add(curGUID);
            for (int i = 0; i < fields.size(); i++) {
                // t[3] holds the trigger's assist values, in the same order as fields.
                Object v = ((Object[]) t[3])[i];
                // A null assist value needs "is null", because "= ?" with a null parameter matches
                // no row.
                same.append(v == null ? " and " + fields.get(i) + " is null" : " and " + fields.get(i) + " = ?");
                if (v != null) {
                    params.add(v);
                }
            }
            // Mode 31 narrows the group to the trigger's cTranNo; a null cTranNo matches no row
            // and leaves the group empty. In mode 33 the group is every line with the same
            // account, currency and assist values.
            if ("31".equals(hxcl)) {
                same.append(" and cTranNo = ?");
                params.add(t[4]);
            }
            // Sorting by date, then by cGUID, fixes which lines receive a partial amount.
            same.append(" order by dVouDate, cGUID");
            n += check(c, rows(c, same.toString(), params, fields));
        }
        return n;
    }

    /** Rows of sql: {cGUID, open debit, open credit, assist values, cTranNo, open foreign amount}; the open amount is the amount less iCheckAMT(_F). */
    private static List<Object[]> rows(Connection c, String sql, Object a, Object b, List<String> fields) throws SQLException {
        List<Object> params = new ArrayList<Object>();
        params.add(a);
        params.add(b);
        return rows(c, sql, params, fields);
    }

    private static List<Object[]> rows(Connection c, String sql, List<Object> params, List<String> fields) throws SQLException {
        List<Object[]> l = new ArrayList<Object[]>();
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Example: debit 100, credit 0 and iCheckAMT 30 give a debit line with 70 left,
                // {guid, 70, 0, …}; a credit-only line of 50 gives {guid, 0, 50, …}.
                BigDecimal open = amt(rs.getBigDecimal("iDebitAMT")).subtract(amt(rs.getBigDecimal("iCreditAMT")));
                BigDecimal checked = amt(rs.getBigDecimal("iCheckAMT"));
                Object[] assist = new Object[fields.size()];
                for (int i = 0; i < assist.length; i++) {
                    assist[i] = rs.getObject(fields.get(i));
                }
                // A line whose debit does not exceed its credit is treated as a credit line.
                boolean debit = open.signum() > 0;
                BigDecimal rest = open.abs().subtract(checked.abs());
                BigDecimal openF = amt(rs.getBigDecimal("iDebitAMT_F")).subtract(amt(rs.getBigDecimal("iCreditAMT_F")));
                // The foreign rest comes from the foreign columns alone, whichever side the local
                // amount is on.
                BigDecimal restF = openF.abs().subtract(amt(rs.getBigDecimal("iCheckAMT_F")).abs());
                l.add(new Object[] { rs.getString("cGUID"), debit ? rest : BigDecimal.ZERO, debit ? BigDecimal.ZERO : rest,
                        assist, rs.getString("cTranNo"), restF });
            }
        } finally {
            // Closing the statement also closes its result set.
            ps.close();
        }
        return l;
    }

    /** Writes off the open debits against the open credits, oldest first; returns the lines written. */
    private static int check(Connection c, List<Object[]> rows) throws SQLException {
        BigDecimal debit = BigDecimal.ZERO;
        BigDecimal credit = BigDecimal.ZERO;
        for (Object[] r : rows) {
            debit = debit.add((BigDecimal) r[1]);
            credit = credit.add((BigDecimal) r[2]);
        }
        // Each side can settle only the smaller total: debits of 100 and 50 against a credit of
        // 120 leave 120 to spread on each side.
        BigDecimal leftDebit = debit.min(credit);
        BigDecimal leftCredit = leftDebit;
        int n = 0;
        // isnull treats an unset checked amount as 0 before the part is added.
        PreparedStatement ps = c.prepareStatement(
                "update GL_VoucherLine set iCheckAMT = isnull(iCheckAMT, 0) + ?, iCheckAMT_F = isnull(iCheckAMT_F, 0) + ? where cGUID = ?");
        try {
            for (Object[] r : rows) {
                BigDecimal part;
                // Continuing the example in date order: debit 100 (Jan) takes 100, leaving 20;
                // credit 120 (Feb) takes 120; debit 50 (Mar) takes the last 20.
                if (((BigDecimal) r[1]).signum() > 0) {
                    part = leftDebit.min((BigDecimal) r[1]);
                    leftDebit = leftDebit.subtract(part);
                } else {
                    part = leftCredit.min((BigDecimal) r[2]);
                    leftCredit = leftCredit.subtract(part);
                }
                // Lines with nothing to settle, including those with no open amount on either
                // side, are not updated.
                if (part.signum() > 0) {
                    ps.setBigDecimal(1, part);
                    ps.setBigDecimal(2, partF(part, (BigDecimal) r[1], (BigDecimal) r[2], (BigDecimal) r[5]));
                    ps.setString(3, (String) r[0]);
                    n += ps.executeUpdate();
                }
            }
        } finally {
            ps.close();
        }
        return n;
    }

    /** Foreign-currency share of a local write-off, in proportion to the line's open local and foreign amounts. */
    private static BigDecimal partF(BigDecimal part, BigDecimal restDebit, BigDecimal restCredit, BigDecimal restF) {
        // part is positive and never above this side's open amount, so rest is positive here and
        // the division never divides by zero.
        BigDecimal rest = restDebit.signum() > 0 ? restDebit : restCredit;
        // A full write-off takes the whole foreign rest, so no rounding remainder stays open.
        if (part.compareTo(rest) == 0) {
            return restF;
        }
        // Example: open 100, foreign rest 15.00 and part 30 give 30 × 15.00 / 100 = 4.50, at the
        // foreign rest's scale of 2.
        return part.multiply(restF).divide(rest, restF.scale(), RoundingMode.HALF_UP);
    }

    private static BigDecimal amt(BigDecimal v) {
        // Null amount columns count as zero.
        return v == null ? BigDecimal.ZERO : v;
    }
}
