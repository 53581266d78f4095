/*
 * Parses ACCT and VOUCHERACCT formula texts into their parameter objects and evaluates them
 * against a small March 2024 ledger. The ledger has no account books, so every amount comes from
 * voucher lines. It also checks PTCalculator's arithmetic. Results are compared with
 * BigDecimal.compareTo, so a different scale such as 2.50 against 2.5 still passes.
 */
package com.meltavan.u3.finance.re.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.common.formula.PTCalculator;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.formula.acct.AccountParam;
import com.meltavan.u3.finance.re.formula.acct.Acct;
import com.meltavan.u3.finance.re.formula.acct.AcctFormula;
import com.meltavan.u3.finance.re.formula.acct.AcctParser;
import com.meltavan.u3.finance.re.formula.voucheracct.VoucherAcct;
import com.meltavan.u3.finance.re.formula.voucheracct.VoucherAcctFormula;
import com.meltavan.u3.finance.re.formula.voucheracct.VoucherAcctParser;

/**
 * Formula texts read by the parsers (with the token managers generated from the grammars) and
 * worked out on the rows of a fresh database: an ACCT and a VOUCHERACCT formula of a report for
 * March 2024, and the cell arithmetic of PTCalculator.
 */
public class FormulaTextTest {

    /**
     * The code range 1001:1002 parses into two account parameters, and the formula sums the debit
     * lines of both.
     */
    private static final String ACCT = "ACCT(\"1001:1002\",\"JFS\",\"\",0,0,0)";

    /**
     * Voucher type 记, numbers 1 to 100, account 1001 and fetch type JFS, then the trailing 1,1,0
     * whose last value is read as the red status.
     */
    private static final String VOUCHERACCT = "VOUCHERACCT(\"记\",\"1\",\"100\",0,0,0,\"1001\",\"JFS\",1,1,0)";

    private DbSvr db;

    @Before
    public void setUp() {
        HostDb.openFresh();
        db = DbSvr.getDefaultDbService();
        // The current gl month is December 2024, so March lies before it in the same year.
        db.execute("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('gl', 2024, 12, 2024, 1)");
        // March 2024 as a leaf period from the 1st to the 31st.
        db.execute("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2024, 3, '2024-03-01', '2024-03-31', 1)");
        db.execute("insert into GL_Account (cGUID, cCode, cFullCode, iBalanceDir, iLevel) values ('a1', '1001', '1001', 1, 1), ('a2', '1002', '1002', 1, 1),"
                + " ('a3', '1122', '1122', 1, 1), ('a4', '100101', '1001100101', 1, 2)");
        // March: one voucher and one red (reversing) voucher; April: one voucher
        db.execute("insert into GL_Voucher (cGUID, iYear, iMonth, iReverse) values ('v1', 2024, 3, 0), ('v2', 2024, 3, 1), ('v3', 2024, 4, 0)");
        // 1001 gets 100 on v1, 7 on the red v2 and 1000 on April's v3. 1002 and 1122 each get one
        // March line on v1.
        db.execute("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values ('l1', 'v1', 'a1', 100, 0), ('l2', 'v1', 'a2', 50, 0),"
                + " ('l3', 'v1', 'a3', 30, 0), ('l4', 'v2', 'a1', 7, 0), ('l5', 'v3', 'a1', 1000, 0)");
    }

    /**
     * Month-mode parameters for March 2024 that count unposted vouchers; none of the vouchers here
     * has a poster.
     */
    private static ReportParams march2024() {
        ReportParams params = new ReportParams();
        params.setCInquireMode("M");
        params.setIRptYear("2024");
        params.setIStartPeriod("3");
        params.setIEndPeriod("3");
        params.setBIncludeVoucher("1");
        params.setCCurrencyID("RMB");
        return params;
    }

    @Test
    public void acctFormulaIsParsedAndEvaluated() throws Exception {
        Acct acct = new AcctParser(ACCT).getResult();
        assertEquals("JFS", acct.getType());
        // The year argument is kept as the string "0".
        assertEquals("0", acct.getIRptYear());
        List<AccountParam> accounts = acct.getAccountParam();
        assertEquals(2, accounts.size());
        assertEquals("1001", accounts.get(0).getCode());
        assertEquals("1002", accounts.get(1).getCode());

        // debit of 1001 and 1002 in March 2024, books (none here) and unposted vouchers:
        // 100 + 50 + 7 (1122 and April left out)
        AcctFormula formula = (AcctFormula) Context.getBean("acctFormula");
        // With no books the value comes from March's lines on 1001 and 1002: 100 + 50 + 7 = 157.
        // The red voucher counts here, 1122 is outside the range, and the 1000 belongs to April.
        Object value = formula.evaluate(ACCT, march2024());
        assertEquals(0, new BigDecimal("157").compareTo((BigDecimal) value));
    }

    @Test
    public void voucherAcctFormulaIsParsedAndEvaluated() throws Exception {
        VoucherAcct voucherAcct = new VoucherAcctParser(VOUCHERACCT).getResult();
        assertEquals("记", voucherAcct.getVoucherType());
        assertEquals("JFS", voucherAcct.getFetchType());
        assertEquals("100", voucherAcct.getVoucherEndNum());
        // The last formula argument, 0, is the red status.
        assertEquals("0", voucherAcct.getRedStatus());
        assertEquals("1001", voucherAcct.getAccountParam().get(0).getCode());
        // An account code without assistant items leaves the assistant list null, not empty.
        assertNull(voucherAcct.getAccountParam().get(0).getAssiParamList());

        // Built directly, so its SQL map is supplied by hand. The only entry is JFS.QJ, so it is
        // the one evaluate needs here. Its {year}, {startPeriod}, {endPeriod} and {cCode} are
        // filled in when the formula runs.
        VoucherAcctFormula formula = new VoucherAcctFormula();
        Map<String, String> sqlMap = new HashMap<String, String>();
        sqlMap.put("JFS.QJ", "select sum(iDebitAMT) from (select l.iDebitAMT, a.cCode cAcctCode, v.iYear, v.iMonth, v.iReverse"
                + " from GL_VoucherLine l inner join GL_Voucher v on v.cGUID = l.cVouGUID"
                + " inner join GL_Account a on a.cGUID = l.cAcctGUID) t"
                + " where iYear = {year} and iMonth between {startPeriod} and {endPeriod} {cCode}");
        formula.setSqlMap(sqlMap);
        // debit of 1001 in March 2024 without the red voucher
        Object value = formula.evaluate(VOUCHERACCT, march2024());
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) value));
    }

    @Test
    public void calculatorComputesRoundAndIf() {
        PTCalculator calculator = new PTCalculator();
        // round(10 / 4, 1) = 2.5 at one place, and if picks its second argument when the condition
        // holds.
        assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) calculator.calc("round(10/4,1)")));
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) calculator.calc("if(2>1,3,4)")));
    }

    @Test
    public void calculatorSumsAllArgumentsRoundsSmallValuesAndReadsTrue() {
        PTCalculator calculator = new PTCalculator();
        // sum adds every argument, 5 + 3 + 1 = 9.
        assertEquals(0, new BigDecimal("9").compareTo((BigDecimal) calculator.calc("sum(5,3,1)")));
        // Both small values round to zero at two places. if also accepts the literal true.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) calculator.calc("round(0.004,2)")));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) calculator.calc("round(0.0004,2)")));
        assertEquals(0, new BigDecimal("1").compareTo((BigDecimal) calculator.calc("if(true,1,2)")));
    }

    @Test(expected = ArithmeticException.class)
    public void calculatorPassesADivisionByZeroOn() {
        // Division by zero reaches the caller as ArithmeticException rather than as a value.
        new PTCalculator().calc("1/0");
    }
}
