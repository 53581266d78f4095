/*
 * Each test seeds the A6GlRows ledger plus its own rows and evaluates formulas, most through
 * reportCalculateData and one through FormulaService.getResult. Results are compared as formatted
 * strings with two decimals and a thousands separator. In calculate, cell ids follow the form
 * _0_column_row_, so _0_1_1_ is A1 and _0_2_3_ is B3. Later cells may refer to earlier ones.
 */
package com.meltavan.a6.finance.business.report;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.formula.service.FormulaRegistor;
import com.meltavan.a6.finance.business.formula.service.FormulaService;
import com.meltavan.a6.finance.business.report.modal.ReportFactory;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

/**
 * The formula engine (formulaForge) with the formulas it registers: the
 * functions turned into calculator text, the report variables and the SQL formulas.
 */
public class FormulaEngineTest {

    private DbSvr db;

    @Before
    public void setUp() {
        db = A6GlRows.open();
    }

    /**
     * Takes id and formula pairs alternately; an odd count indexes past the end. Each formula is
     * wrapped in ~formula markers, sheet 0 is labelled Sheet1, and the returned map gives each
     * cell id its formatted value.
     */
    private static Map<String, Object> calculate(String... idAndFormula) {
        Map<String, Object> cells = new HashMap<String, Object>();
        for (int i = 0; i < idAndFormula.length; i += 2) {
            cells.put(idAndFormula[i], "~formula" + idAndFormula[i + 1] + "~formula");
        }
        Map<String, Object> labels = new HashMap<String, Object>();
        labels.put("0", "Sheet1");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cells", cells);
        bus.send("labels", labels);
        bus.send("params", A6GlRows.march2024());
        return ((ReportFactory) Context.getBean("reportFactory")).reportCalculateData(bus);
    }

    @Test
    public void functionsVariablesAndStatements() {
        // Cashflow item 01 has flow direction 1, and the posted March voucher v1 carries 100 on
        // it; XJLL with IN reads that 100.
        db.execute("insert into GL_CashflowItem (cGUID, cCode, iFlowDirect) values ('i1', '01', 1)");
        db.execute("insert into GL_Voucher (cGUID, iYear, iMonth, iReverse, cPosterGUID) values ('v1', 2024, 3, 0, 'u1')");
        db.execute("insert into GL_VoucherLineCashflow (cGUID, cVouGUID, cCashItemGUID, iCashflowAmt) values ('f1', 'v1', 'i1', 100)");
        // Invoices dated 2022-12, 2023-11 and 2023-12; only the last two fall in the window that
        // JXFPFS asks for.
        db.execute("insert into TX_InputVATInvoice (cGUID, iYear, iMonth) values ('t1', 2022, 12), ('t2', 2023, 11), ('t3', 2023, 12)");
        Map<String, Object> data = calculate(
                "_0_1_1_", "ACCT(\"1001\",\"QM\",\"\",0,0,0)", "_0_1_2_", "ACCT(\"2202\",\"QM\",\"\",0,0,0)",
                "_0_1_3_", "SUM(A1:A2)", "_0_1_4_", "AVG(A1:A2)", "_0_1_5_", "MAX(A1,A2)-MIN(A1,A2)",
                "_0_1_6_", "ABS(A2-A1)", "_0_1_7_", "ROUND(A1/7,1)", "_0_1_8_", "IF(A1>A2,1,2)",
                "_0_2_1_", "REPORTPERIOD", "_0_2_2_", "COMSQL(SELECT COUNT(*) FROM GL_ACCOUNT WHERE ILEVEL = 1)",
                "_0_2_3_", "XJLL(\"01\",\"IN\",\"\",0,0,0)", "_0_2_4_", "JXFPFS(0,-4,-3,\"\",\"\",\"\",\"\")",
                "_0_2_5_", "JXFPFS(0, -4, -3, \"\", \"\", \"\", \"\")");
        // A1 is 600 and A2 is 380: the sum is 980, the average 490, max minus min and ABS(A2-A1)
        // both 220.
        assertEquals("980.00", data.get("_0_1_3_"));
        assertEquals("490.00", data.get("_0_1_4_"));
        assertEquals("220.00", data.get("_0_1_5_"));
        assertEquals("220.00", data.get("_0_1_6_"));
        // 600 / 7 is 85.714…, and rounding to one place gives 85.7, shown as 85.70; next, 600 >
        // 380 makes IF pick 1.
        assertEquals("85.70", data.get("_0_1_7_"));
        assertEquals("1.00", data.get("_0_1_8_"));
        // The year and month are joined by a dash, with no leading zero on the month.
        assertEquals("2024-3", data.get("_0_2_1_"));
        // The three level-1 accounts are 1001, 1002 and 2202; 100101 is level 2.
        assertEquals("3.00", data.get("_0_2_2_"));
        assertEquals("100.00", data.get("_0_2_3_"));
        // input invoices of November to December 2023: both ends reach back into 2023
        assertEquals("2.00", data.get("_0_2_4_"));
        // the same with spaces between the arguments
        assertEquals("2.00", data.get("_0_2_5_"));
    }

    @Test
    public void customFormulasOfTheDatabaseAreRegistered() {
        // The formula row is stored with iStatus 1 and iregister '1'. regAllFormula has to run
        // after this insert, or OPENTOTAL does not resolve.
        db.execute("insert into CO_Formula (cGUID, cName, cEnName, cSql, iGainDataType, iStatus, iregister)"
                + " values ('f1', 'Opening total', 'OPENTOTAL', 'select sum(iInitAMT) from GL_AccountBook', 1, 1, '1')");
        FormulaRegistor.regAllFormula();
        Map<String, Object> data = calculate("_0_1_1_", "OPENTOTAL()+1");
        // Openings 500 + 1000 + 500 + 300 = 2300, plus 1 gives 2301, printed with a thousands
        // separator.
        assertEquals("2,301.00", data.get("_0_1_1_"));
    }

    @Test
    public void taxReferenceOneMonthBackFromJanuaryReadsTheSavedStatementOfDecember() {
        db.execute("insert into CO_CorporationInfo (cGUID, cTradeFinCode) values ('corp', '07')");
        // Seeds December 2023 as a period and a saved report for it; its history cell _0_2_3_ is
        // B3 of Sheet1 and holds 900.
        db.execute("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2023, 12, '2023-12-01', '2023-12-31', 1)");
        db.execute("insert into RE_REPORT (cGUID, cReportId, iRptYear, iStartPeriod, iEndPeriod, cLabels) values ('r0', '07.01', 2023, 12, 12, '0:Sheet1')");
        db.execute("insert into RE_HISTORYCELL (cGUID, cHistoryReportId, cCellId, cData) values ('h0', 'r0', '_0_2_3_', '900')");
        Map<String, Object> params = A6GlRows.march2024();
        // January 2024 is the report period, so the month offset -1 has to step back across the
        // year boundary to 2023-12.
        params.put("istartperiod", "1");
        params.put("iendperiod", "1");
        params.put("formula", "=INTAXREF(\"FIN\",\"利润表\",\"B3\",0,-1,-1)");
        DataMsgBus bus = new DataMsgBus();
        bus.send("params", params);
        assertEquals("900.00", new FormulaService().getResult(bus));
    }

    @Test
    public void investmentDifferenceOfTheYearTheFormulaNames() {
        // Both rows have iLenStoInvCouMethod 1. The 2022 row differs by 900 - 400 = 500, and the
        // 2023 row's 60 is left out because the formula names 2022.
        db.execute("insert into TX_InTaxInvest (cGUID, iYear, iLenStoInvCouMethod, nTaxIncome, nBookIncome)"
                + " values ('v1', 2022, 1, 900, 400), ('v2', 2023, 1, 100, 40)");
        assertEquals("500.00", calculate("_0_1_1_", "INVESTDIF(\"权益法\", \"2022\")").get("_0_1_1_"));
    }
}
