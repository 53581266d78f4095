/*
 * Checks the income-tax report formulas and report variables by handing each formula string to the
 * reDataProvider bean through InTaxRows.value, which evaluates it in March 2024 against the rows
 * that InTaxRows.open loads. Each test starts from a fresh database, so rows one test updates or
 * inserts (a cleared trade code, an added December 2023 report) never reach another. Numbers are
 * compared by value. Messages and report variables are compared as exact text.
 */
package com.meltavan.a6.ftc.intax;

import static com.meltavan.a6.ftc.intax.InTaxRows.value;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.provider.ReportDataProvider;

/** The income-tax report formulas and variables, through reDataProvider. */
public class InTaxFormulaTest {

    /**
     * Kept so a test can change rows before it evaluates a formula.
     */
    private DbSvr db;

    @Before
    public void setUp() throws Exception {
        // Reloads the script before every test, so the formulas always read the unchanged rows of
        // intax.sql.
        db = InTaxRows.open();
    }

    /**
     * Compares by BigDecimal.compareTo, so scale is ignored: "1234.50" matches 1234.5. If the
     * result is a message, new BigDecimal throws NumberFormatException instead of giving a plain
     * mismatch.
     */
    private static void assertNumber(String expected, Object actual) {
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())));
    }

    @Test
    public void commissionCountsRelatedPartiesAboveFivePercent() {
        assertNumber("130", value("COMMISSION(0)"));
        // A different argument selects a different total: 999 here against 130 for 0.
        assertNumber("999", value("COMMISSION(-1)"));
    }

    @Test
    public void depreciationOfTheYearByAmountKind() {
        assertNumber("250", value("DEPRYEAR(\"直线法\",\"税收金额\",\"0\")"));
    }

    @Test
    public void itemAmountOfTheColumnAndYear() {
        assertNumber("500", value("INCOMETAXITEM(\"A101\",\"nBookAmt\",\"2024\")"));
        assertNumber("70", value("INCOMETAXITEM(\"A101\",\"nTaxAmt\",\"2023\")"));
        // An unknown item or a bad column name comes back as a message string rather than an
        // exception, so these lines use assertEquals.
        assertEquals("项目不存在!", value("INCOMETAXITEM(\"A999\",\"nBookAmt\",\"2024\")"));
        assertEquals("字段名称不正确!", value("INCOMETAXITEM(\"A101\",\"1x\",\"2024\")"));
    }

    @Test
    public void refReadsASavedStatementOrTaxReport() {
        assertNumber("1234.50", value("INTAXREF(\"FIN\",\"利润表\",\"B3\",0,0,0)"));
        assertNumber("42", value("INTAXREF(\"TAX\",\"企业所得税年度申报表\",\"B3\",2024,3,3)"));
        // Changing the fifth argument to -1 gives 0 rather than a message.
        assertNumber("0", value("INTAXREF(\"FIN\",\"利润表\",\"B3\",0,-1,0)"));
        // With the company's trade code cleared, the FIN lookup returns the setup message instead
        // of a value.
        db.execute("update CO_CorporationInfo set cTradeFinCode = null");
        assertEquals("企业信息未设置！", value("INTAXREF(\"FIN\",\"利润表\",\"B3\",0,0,0)"));
    }

    @Test
    public void refOneMonthBackFromJanuaryReadsDecemberOfTheYearBefore() {
        // Adds a saved December 2023 statement and the history cell that B3 is expected to read
        // from it.
        db.execute("insert into RE_REPORT (cGUID, cReportId, iRptYear, iStartPeriod, iEndPeriod, cLabels) values ('r0', '07.01', 2023, 12, 12, '0:利润表')");
        db.execute("insert into RE_HISTORYCELL (cGUID, cHistoryReportId, cCellId, cData) values ('h0', 'r0', '_0_2_3_', '900')");
        // The bus is built for March, then its params are switched to period 1. definedMap still
        // says period 3.
        DataMsgBus bus = InTaxRows.march("INTAXREF(\"FIN\",\"利润表\",\"B3\",0,-1,-1)");
        ((Map) bus.getValue("params")).put("iStartPeriod", "1");
        ((Map) bus.getValue("params")).put("iEndPeriod", "1");
        // The provider is called directly because value() would build a new March bus and lose the
        // January periods.
        assertNumber("900", ((ReportDataProvider) Context.getBean("reDataProvider")).getOneOrientData(bus));
    }

    @Test
    public void indicatorsWorkOutTheirStoredFormula() {
        // INDICATOR returns already formatted text ("25.00"), while TAXINDICATOR returns a number.
        assertEquals("25.00", value("INDICATOR(\"毛利率\")"));
        assertNumber("25", value("TAXINDICATOR(\"增值税\", \"毛利率\")"));
        assertEquals("没有设置该指标！", value("INDICATOR(\"净利率\")"));
    }

    @Test
    public void interestDeductibleIsTheSmallerAndTheRestIsNot() {
        // For related parties 600 of the interest is deductible and 200 is not. For non-related
        // parties all 500 is deductible and nothing is left over.
        assertNumber("600", value("INTEREST(\"关联企业\",\"0\")"));
        assertNumber("500", value("INTEREST(\"非关联企业\",\"2024\")"));
        assertNumber("200", value("NODEDUCTS(\"关联企业\",\"0\")"));
        assertNumber("0", value("NODEDUCTS(\"非关联企业\",\"0\")"));
        // An unrecognised party kind yields the text "formula.style" instead of a number.
        assertEquals("formula.style", value("INTEREST(\"other\",\"0\")"));
    }

    @Test
    public void investmentDifferenceByMethod() {
        assertNumber("60", value("INVESTDIF(\"权益法\",\"0\")"));
        assertNumber("-10", value("INVESTDIF(\"成本法\",\"0\")"));
        // A year with no investment rows gives 0.
        assertNumber("0", value("INVESTDIF(\"权益法\",\"2020\")"));
    }

    @Test
    public void previousPeriodValueOfTheCell() {
        assertNumber("1000.5", value("PREVALUE(\"B3\")"));
        // The cell reference matches regardless of letter case and surrounding spaces.
        assertNumber("1000.5", value("PREVALUE( \"b3\" )"));
    }

    @Test
    public void burdenRateAndStandardOfTheCompanysTrade() {
        assertNumber("0.17", value("TAXBURDENRATE(\"增值税\",\"\")"));
        // An empty detail and "软件" give the same rate.
        assertNumber("0.17", value("TAXBURDENRATE(\"增值税\",\"软件\")"));
        // Empty arguments between commas are accepted.
        assertNumber("100", value("STANDARDINDICATOR(\"增值税\",,,\"从业人数\")"));
        // A trade and detail with no matching standard give 0.
        assertNumber("0", value("STANDARDINDICATOR(\"增值税\",\"信息技术\",\"硬件\",\"从业人数\")"));
    }

    @Test
    public void reportVariables() {
        // Report variables come back as text taken from the company and period rows.
        assertEquals("2007年新企业会计准则", value("FINCOUNTCODE"));
        assertEquals("其他企业", value("INDUSTRYID"));
        assertEquals("2024", value("INTAXYEAR"));
        assertEquals("500万", value("REGISTEREDCAPITAL"));
        assertEquals("913100009Z", value("TAXNO"));
        assertEquals("Zhang", value("REPRESENT"));
        assertEquals("2024-05-01", value("TAXSTARTPERIOD"));
        assertEquals("2024-12-31", value("TAXENDPERIOD"));
        assertEquals("021-1234", value("TELEPHONE"));
        assertEquals("I65", value("TRADECODE"));
        assertEquals("服务业", value("TRADETYPE"));
    }
}
