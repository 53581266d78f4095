/*
 * Drives the reportFactory bean end to end. Each test opens the GlRows ledger and may insert more
 * rows. It then builds a one-sheet message bus of cell formulas with the March 2024 parameters and
 * checks the formatted text that reportCalculateData returns for each cell id. Values come back as
 * strings with two decimals and thousands separators. The failing cases here come back as codes or
 * texts in the cell itself. Some tests change the params map or a system property between runs on
 * the same bus.
 */
package com.meltavan.u3.finance.re;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

/**
 * The reportFactory service and the formulas that a sheet
 * reaches: ACCT of every calculator, the functions turned into arithmetic, the variables, REF and
 * the free statement, on the ledger of GlRows.
 */
public class ReportFactoryTest {

    private ReportFactory factory;

    private DbSvr db;

    @Before
    public void setUp() {
        // Each test starts from a fresh database holding the GlRows ledger, so rows that one test
        // inserts never reach another.
        db = GlRows.open();
        // The service is taken from the context by name rather than constructed, so it comes with
        // whatever the context wires into it.
        factory = (ReportFactory) Context.getBean("reportFactory");
    }

    /**
     * Builds a one-sheet bus from alternating cell id and formula arguments. An id such as _0_1_2_
     * is what the formulas address as A2, as the A1/4 and REF("CASH","A2") cases show. An odd
     * count of arguments throws ArrayIndexOutOfBoundsException on the last id.
     */
    private static DataMsgBus sheet(String... idAndFormula) {
        Map<String, Object> cells = new HashMap<String, Object>();
        for (int i = 0; i < idAndFormula.length; i += 2) {
            cells.put(idAndFormula[i], GlRows.cell(idAndFormula[i + 1]));
        }
        Map<String, Object> labels = new HashMap<String, Object>();
        labels.put("0", "Sheet1");
        // Passing "1" counts the unposted voucher of 40 on 100101, which is why 1001 closes at 640
        // in these sheets rather than the posted 600.
        Map<String, Object> params = GlRows.march2024("1");
        // The date range spans all of March and so matches the period settings; the date-mode
        // tests narrow it on the same map.
        params.put("dStartDate", "2024-03-01");
        params.put("dEndDate", "2024-03-31");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cells", cells);
        bus.send("labels", labels);
        bus.send("params", params);
        return bus;
    }

    @Test
    public void reportCalculateGivesValuesOrFormulaTexts() {
        // A1 reads 1001's closing balance, 640, and A2 divides it: 640 / 4 = 160, so A2 is worked
        // out from A1's value.
        DataMsgBus bus = sheet("_0_1_1_", "ACCT(\"1001\",\"QM\",\"\",0,0,0)", "_0_1_2_", "A1/4");
        Map<String, Object> data = factory.reportCalculateData(bus);
        assertEquals("640.00", data.get("_0_1_1_"));
        assertEquals("160.00", data.get("_0_1_2_"));
        // With model "1", reportCalculate hands back each cell's formula text prefixed with "="
        // instead of its value.
        bus.send("model", "1");
        List<Map<String, String>> rows = factory.reportCalculate(bus);
        for (Map<String, String> row : rows) {
            assertEquals("_0_1_1_".equals(row.get("id")) ? "=ACCT(\"1001\",\"QM\",\"\",0,0,0)" : "=A1/4", row.get("data"));
        }
    }

    @Test
    public void cellsThatReadEachOtherAreRefused() {
        // A1 reads A2 and A2 reads A1, so neither can be worked out; the cell gets a text naming
        // the cycle instead of a number.
        Map<String, Object> data = factory.reportCalculateData(sheet("_0_1_1_", "A2+1", "_0_1_2_", "A1+1"));
        assertEquals(true, data.get("_0_1_1_").toString().contains("循环依赖"));
        // An unclosed parenthesis puts the re.formulaerror code in the cell.
        data = factory.reportCalculateData(sheet("_0_1_1_", "SUM(A2:A3", "_0_1_2_", "1"));
        assertEquals("re.formulaerror", data.get("_0_1_1_"));
    }

    @Test
    public void acctOfEveryCalculator() {
        // Each row is a fetch type, then 1001 (debit side) and 2202 (credit side), with the
        // unposted voucher counted. JFS of 1001 is the book's 120 plus the voucher's 40 = 160, and
        // JLFS is the year debit 300 + 40 = 340. QM of 2202 is 300 - 10 + 90 = 380. The J and D
        // opening and closing types show a balance only on its own side and 0.00 on the other.
        String[][] expected = {
            { "QC", "500.00", "300.00" }, { "QM", "640.00", "380.00" }, { "JQC", "500.00", "0.00" },
            { "DQC", "0.00", "300.00" }, { "JQM", "640.00", "0.00" }, { "DQM", "0.00", "380.00" },
            { "JFS", "160.00", "10.00" }, { "DFS", "20.00", "90.00" }, { "JLFS", "340.00", "10.00" },
            { "DLFS", "60.00", "200.00" } };
        for (String[] e : expected) {
            Map<String, Object> data = factory.reportCalculateData(sheet(
                    "_0_1_1_", "ACCT(\"1001\",\"" + e[0] + "\",\"\",0,0,0)", "_0_1_2_", "ACCT(\"2202\",\"" + e[0] + "\",\"\",0,0,0)"));
            assertEquals(e[0], e[1], data.get("_0_1_1_"));
            assertEquals(e[0], e[2], data.get("_0_1_2_"));
        }
        // An unknown fetch type and an account code not in GL_Account both come back as cell
        // texts: the first names the type, the second is the re.noaccount code.
        Map<String, Object> data = factory.reportCalculateData(sheet("_0_1_1_", "ACCT(\"1001\",\"XX\",\"\",0,0,0)",
                "_0_1_2_", "ACCT(\"9999\",\"QM\",\"\",0,0,0)"));
        assertEquals("不存在XX取数类型", data.get("_0_1_1_"));
        assertEquals("re.noaccount", data.get("_0_1_2_"));
    }

    @Test
    public void functionsVariablesReferencesAndStatements() {
        // A stored March 2024 report named CASH with one sheet, which REF("CASH", ...) looks up by
        // name.
        db.execute("insert into RE_REPORT (cGUID, cReportId, cReportName, iRptYear, iStartPeriod, iEndPeriod, dStartDate,"
                + " dEndDate, cLabels) values ('h1', 'p1', 'CASH', 2024, 3, 3, '2024-03-01', '2024-03-31', '0:Sheet1;')");
        // The stored cell holds the formatted text 1,234.50; REF reads it as 1234.5, so adding 1
        // gives 1,235.50.
        db.execute("insert into RE_HISTORYCELL (cGUID, cHistoryReportId, cCellId, cData) values ('c1', 'h1', '_0_1_2_', '1,234.50')");
        Map<String, Object> data = factory.reportCalculateData(sheet(
                "_0_1_1_", "ACCT(\"1001\",\"QM\",\"\",0,0,0)", "_0_1_2_", "ACCT(\"2202\",\"QM\",\"\",0,0,0)",
                "_0_1_3_", "SUM(A1:A2)", "_0_1_4_", "AVG(A1:A2)", "_0_1_5_", "MAX(A1,A2)-MIN(A1,A2)",
                "_0_1_6_", "ABS(A2-A1)", "_0_1_7_", "ROUND(A1/7,1)", "_0_1_8_", "IF(A1>A2,1,2)",
                "_0_2_1_", "REPORTPERIOD", "_0_2_2_", "REF(\"CASH\",\"A2\")+1",
                "_0_2_3_", "COMSQL(SELECT COUNT(*) FROM GL_ACCOUNT WHERE ILEVEL = 1)"));
        // With A1 = 640 and A2 = 380, SUM is 1,020 and AVG is 510. MAX - MIN and ABS(A2 - A1) are
        // both 260. ROUND(640 / 7, 1) gives 91.4 from 91.428..., and IF gives 1 because 640 > 380.
        assertEquals("1,020.00", data.get("_0_1_3_"));
        assertEquals("510.00", data.get("_0_1_4_"));
        assertEquals("260.00", data.get("_0_1_5_"));
        assertEquals("260.00", data.get("_0_1_6_"));
        assertEquals("91.40", data.get("_0_1_7_"));
        assertEquals("1.00", data.get("_0_1_8_"));
        // REPORTPERIOD gives year and month joined by a dash, without padding the month.
        assertEquals("2024-3", data.get("_0_2_1_"));
        assertEquals("1,235.50", data.get("_0_2_2_"));
        // COMSQL runs the statement as written: the level-1 accounts are 1001, 1002 and 2202, so
        // the count is 3, while 100101 is level 2.
        assertEquals("3.00", data.get("_0_2_3_"));
    }

    @Test
    public void cashFlowsAndOtherAccountSetsByName() {
        // Cash flow item 01 flows in and 02 flows out. v2 is posted, while v1 from GlRows is not.
        db.execute("insert into GL_CashflowItem (cGUID, cCode, iFlowDirect) values ('i1', '01', 1), ('i2', '02', -1)");
        db.execute("insert into GL_Voucher (cGUID, iYear, iMonth, iReverse, cPosterGUID) values ('v2', 2024, 3, 0, 'u1')");
        // An opening amount of 55 for item 01, which XJQC("01","") returns.
        db.execute("insert into GL_CashflowInitAmt (cGUID, cCashFlowItemGUID, iYear, iMonth, iInitAMT) values ('o1', 'i1', 2024, 1, 55)");
        db.execute("insert into GL_VoucherLineCashflow (cGUID, cVouGUID, cCashItemGUID, iCashflowAmt) values"
                + " ('f1', 'v1', 'i1', 40), ('f2', 'v2', 'i1', 100), ('f3', 'v2', 'i2', 30)");
        DataMsgBus bus = sheet("_0_1_1_", "XJLL(\"01\",\"IN\",\"\",0,0,0)", "_0_1_2_", "XJLL(\"02\",\"OUT\",\"\",0,0,0)",
                "_0_1_3_", "XJLL(\"01\",\"X\",\"\",0,0,0)", "_0_1_4_", "OTHERACCT(\"SET2\",\"1001\",\"QM\",\"\",0,0,0)",
                "_0_1_5_", "OTHERXJLL(\"SET2\",\"01\",\"IN\",\"\",0,0,0)", "_0_1_6_", "XJQC(\"01\",\"\")",
                "_0_1_7_", "XJQC(\"01\",\"USD\")");
        Map<String, Object> data = factory.reportCalculateData(bus);
        // IN of 01 is 40 on the unposted v1 plus 100 on v2 = 140, since this sheet counts unposted
        // vouchers; OUT of 02 is v2's 30.
        assertEquals("140.00", data.get("_0_1_1_"));
        assertEquals("30.00", data.get("_0_1_2_"));
        // A direction other than IN or OUT gives the re.xjll_direct code.
        assertEquals("re.xjll_direct", data.get("_0_1_3_"));
        assertEquals("55.00", data.get("_0_1_6_"));
        // With an empty currency XJQC gives 55; with USD, which GL_Currency does not hold, it
        // gives the expression error text.
        assertEquals("表达式错误,请检查", data.get("_0_1_7_"));
        // Without a session account id, OTHERACCT and OTHERXJLL on SET2 answer that the account
        // set does not exist.
        assertEquals("账套不存在", data.get("_0_1_4_"));
        assertEquals("账套不存在", data.get("_0_1_5_"));
        // With session.accountId set to SET2, the other-set functions read this same ledger and
        // match ACCT and XJLL: 640 and 140. The property is JVM-wide, so the finally clears it
        // even when the run throws.
        System.setProperty("session.accountId", "SET2");
        try {
            data = factory.reportCalculateData(bus);
        } finally {
            System.clearProperty("session.accountId");
        }
        assertEquals("640.00", data.get("_0_1_4_"));
        assertEquals("140.00", data.get("_0_1_5_"));
    }

    @Test
    public void voucherAcctCountsTheVouchersOfTheTypeRangeAndStatus() {
        // Voucher type 01 named JI, the name the VOUCHERACCT formulas below use.
        db.execute("insert into GL_VoucherType (cGUID, cCode, cName) values ('t1', '01', 'JI')");
        // v2 is audited and posted, v3 is red (iReverse 1), and v4 is neither audited nor posted.
        // v5's number 0200 lies outside the range 1 to 100.
        db.execute("insert into GL_Voucher (cGUID, iYear, iMonth, iReverse, cCode, cVouTypeGUID, cAuditorGUID, cPosterGUID)"
                + " values ('v2', 2024, 3, 0, '0002', 't1', 'u1', 'u1'), ('v3', 2024, 3, 1, '0003', 't1', 'u1', 'u1'),"
                + " ('v4', 2024, 3, 0, '0004', 't1', null, null), ('v5', 2024, 3, 0, '0200', 't1', 'u1', 'u1')");
        db.execute("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values"
                + " ('l2', 'v2', 'a1', 100, 0), ('l3', 'v3', 'a1', 7, 0), ('l4', 'v4', 'a1', 1000, 0), ('l5', 'v5', 'a1', 5, 0)");
        // The last three numbers act on audited, posted and red status, as the results show. 1,1,0
        // keeps only v2 = 100, and 0,0,1 keeps only the red v3 = 7. 0,0,0 keeps the non-red v2 and
        // v4 = 100 + 1000 = 1,100. v5 drops out by its number, and v1, which has no type, adds
        // nothing.
        Map<String, Object> data = factory.reportCalculateData(sheet(
                "_0_1_1_", "VOUCHERACCT(\"JI\",\"1\",\"100\",0,0,0,\"1001\",\"JFS\",1,1,0)",
                "_0_1_2_", "VOUCHERACCT(\"JI\",\"1\",\"100\",0,0,0,\"1001\",\"JFS\",0,0,1)",
                "_0_1_3_", "VOUCHERACCT(\"JI\",\"1\",\"100\",0,0,0,\"1001\",\"JFS\",0,0,0)"));
        assertEquals("100.00", data.get("_0_1_1_"));
        assertEquals("7.00", data.get("_0_1_2_"));
        assertEquals("1,100.00", data.get("_0_1_3_"));
    }

    /** Dated vouchers on 100101: posted 03-05 debit 70, the unposted one 03-10 debit 40, posted 03-20 credit 20. */
    private void datedVouchers() {
        // Dating v1 puts the unposted 40 on 03-10, inside the 03-06 to 03-15 range used below.
        db.execute("update GL_Voucher set dVouDate = '2024-03-10' where cGUID = 'v1'");
        db.execute("insert into GL_Voucher (cGUID, iYear, iMonth, iReverse, cPosterGUID, dVouDate) values"
                + " ('v2', 2024, 3, 0, 'u1', '2024-03-05'), ('v3', 2024, 3, 0, 'u1', '2024-03-20')");
        db.execute("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values"
                + " ('l2', 'v2', 'a3', 70, 0), ('l3', 'v3', 'a3', 0, 20)");
    }

    @Test
    public void acctByDates() {
        datedVouchers();
        // In date mode from 03-06 to 03-15 with posted vouchers only, QC is the opening 500 plus
        // v2's 70 dated 03-05 = 570. QM stays 570 because v3's credit falls after the end date and
        // v1 is unposted. JFS inside the range is 0.
        DataMsgBus bus = sheet("_0_1_1_", "ACCT(\"1001\",\"QC\",\"\",0,0,0)", "_0_1_2_", "ACCT(\"1001\",\"QM\",\"\",0,0,0)",
                "_0_1_3_", "ACCT(\"1001\",\"JFS\",\"\",0,0,0)");
        // The params map is changed in place on the bus, so each later reportCalculateData call
        // sees the new settings.
        Map params = (Map) bus.get("params");
        params.put("cInquireMode", "D");
        params.put("dStartDate", "2024-03-06");
        params.put("dEndDate", "2024-03-15");
        params.put("bIncludeVoucher", "0");
        Map<String, Object> data = factory.reportCalculateData(bus);
        assertEquals("570.00", data.get("_0_1_1_"));
        assertEquals("570.00", data.get("_0_1_2_"));
        assertEquals("0.00", data.get("_0_1_3_"));
        // Counting unposted vouchers adds v1's 40 dated 03-10, giving QM 610 and JFS 40.
        params.put("bIncludeVoucher", "1");
        data = factory.reportCalculateData(bus);
        assertEquals("610.00", data.get("_0_1_2_"));
        assertEquals("40.00", data.get("_0_1_3_"));
    }

    /** 2024-03-06 to 03-15: the book's year to date before March or opening of March, and March's vouchers to the date. */
    @Test
    public void cumulativeAndOneSidedAmountsByDates() {
        datedVouchers();
        // 1001 posted only, 1001 with the unposted voucher, 2202 (no vouchers)
        String[][] expected = {
            { "JLFS", "250.00", "290.00", "0.00" }, { "DLFS", "40.00", "40.00", "110.00" }, { "JQC", "570.00", "570.00", "0.00" },
            { "DQC", "0.00", "0.00", "300.00" }, { "JQM", "570.00", "610.00", "0.00" }, { "DQM", "0.00", "0.00", "300.00" },
            { "NSJFS", "210.00", "250.00", "110.00" } };
        // For 1001 posted only, JLFS is the year debit 300 less March's 120 = 180, plus v2's 70 =
        // 250 (290 with v1). DLFS is 60 - 20 = 40, since v3's credit is after the range. NSJFS is
        // 250 - 40 = 210 (250 with v1). For 2202, DLFS is 200 - 90 = 110, and NSJFS taken on the
        // credit side is 110 - 0 = 110.
        for (String[] e : expected) {
            DataMsgBus bus = sheet("_0_1_1_", "ACCT(\"1001\",\"" + e[0] + "\",\"\",0,0,0)", "_0_1_2_", "ACCT(\"2202\",\"" + e[0] + "\",\"\",0,0,0)");
            Map params = (Map) bus.get("params");
            params.put("cInquireMode", "D");
            params.put("dStartDate", "2024-03-06");
            params.put("dEndDate", "2024-03-15");
            params.put("bIncludeVoucher", "0");
            Map<String, Object> data = factory.reportCalculateData(bus);
            assertEquals(e[0], e[1], data.get("_0_1_1_"));
            assertEquals(e[0], e[3], data.get("_0_1_2_"));
            // Only 1001 is checked again after the switch, as 2202 has no vouchers that it could
            // add.
            params.put("bIncludeVoucher", "1");
            assertEquals(e[0], e[2], factory.reportCalculateData(bus).get("_0_1_1_"));
        }
    }

    @Test
    public void netAmountsOfThePeriodAndTheYearInTheBalanceDirection() {
        // Month mode with the unposted voucher. QSJFS nets the period in the balance direction:
        // 160 - 20 = 140 for 1001 and 90 - 10 = 80 for the credit-side 2202. NSJFS nets the year's
        // totals: 340 - 60 = 280 and 200 - 10 = 190.
        String[][] expected = { { "QSJFS", "140.00", "80.00" }, { "NSJFS", "280.00", "190.00" } };
        for (String[] e : expected) {
            Map<String, Object> data = factory.reportCalculateData(sheet(
                    "_0_1_1_", "ACCT(\"1001\",\"" + e[0] + "\",\"\",0,0,0)", "_0_1_2_", "ACCT(\"2202\",\"" + e[0] + "\",\"\",0,0,0)"));
            assertEquals(e[0], e[1], data.get("_0_1_1_"));
            assertEquals(e[0], e[2], data.get("_0_1_2_"));
        }
    }

    @Test
    public void acctWithAssistantItemsReadsTheAssistantBooks() {
        // The formulas name assistant types by cName (Customer, Project). Each row gives the book
        // column and the table that holds that type's codes.
        db.execute("insert into GL_AcctItemType (cGUID, cCode, cName, cIDFieldName, cSQLTableName) values ('t1', '01', 'Customer', 'cCustGUID', 'CM_Customer'),"
                + " ('t2', '02', 'Project', 'cAccItemGUID1', 'GL_AcctIItemType00001')");
        db.execute("insert into GL_AcctIItemType00001 (cGUID, cCode, cName) values ('p1', 'P01', 'Bridge')");
        db.execute("insert into CM_Customer (cGUID, cCode, cName) values ('k1', 'C01', 'North'), ('k2', 'C02', 'South')");
        db.execute("insert into GL_Account (cGUID, cCode, cFullCode, iBalanceDir, iLevel) values ('a5', '1122', '1122', 1, 1)");
        // C01, with project P01, opens at 200 with 150 debit and 50 credit. C02 opens at 10 and is
        // credited 60, with no project.
        db.execute("insert into GL_AssistBook (cGUID, cAcctGUID, iYear, iMonth, cCustGUID, cAccItemGUID1, iInitAMT, iDebitAMT, iCreditAMT,"
                + " iYearDebitAMT, iYearCreditAMT) values ('s1', 'a5', 2024, 3, 'k1', 'p1', 200, 150, 50, 400, 100),"
                + " ('s2', 'a5', 2024, 3, 'k2', null, 10, 0, 60, 0, 60)");
        // An unposted credit of 30 on 1122 for C01, on v1.
        db.execute("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT, cCustGUID) values ('l2', 'v1', 'a5', 0, 30, 'k1')");
        Map<String, Object> data = factory.reportCalculateData(sheet(
                "_0_1_1_", "ACCT(\"1122|Customer@C01\",\"QM\",\"\",0,0,0)", "_0_1_2_", "ACCT(\"1122|Customer@C01:C02\",\"DFS\",\"\",0,0,0)",
                "_0_1_3_", "ACCT(\"1122|Customer@C01:C02\",\"JQM\",\"\",0,0,0)", "_0_1_4_", "ACCT(\"1122|Customer@C01:C02\",\"DQM\",\"\",0,0,0)",
                "_0_1_5_", "ACCT(\"1122|Customer@C02\",\"DLFS\",\"\",0,0,0)", "_0_1_6_", "ACCT(\"1122|Customer@C01:\",\"JQC\",\"\",0,0,0)",
                "_0_1_7_", "ACCT(\"1122|Project@P01\",\"JFS\",\"\",0,0,0)"));
        // C01 closes at 200 + 150 - 50 - 30 = 270. Over C01:C02 the credits are 50 + 30 + 60 =
        // 140. Each customer's balance lands on its own side: C01's 270 on debit, and C02's 10 -
        // 60 = -50 as 50 on credit.
        assertEquals("270.00", data.get("_0_1_1_"));
        assertEquals("140.00", data.get("_0_1_2_"));
        assertEquals("270.00", data.get("_0_1_3_"));
        assertEquals("50.00", data.get("_0_1_4_"));
        assertEquals("60.00", data.get("_0_1_5_"));
        // C01: with no end code takes both customers' debit openings, 200 + 10 = 210; project P01
        // alone gives its debit of 150.
        assertEquals("210.00", data.get("_0_1_6_"));
        assertEquals("150.00", data.get("_0_1_7_"));
    }
}
