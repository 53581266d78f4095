/*
 * Runs ReportCaculatePlugin on a report map whose cells A1, A2, … hold formulas over the A6GlRows
 * ledger, then reads the first Report from the form's return list. The tests cover account figures
 * by period and by date, a formula naming its own year, and a past setup year. They also cover
 * audit rules from RE_Report_Rule: a failure comes back as alertInfo and a rule line, and a
 * blocking failure deletes the saved history of the period. Tests that change the setup year clear
 * the per-thread caches before and after the calculation.
 */
package com.meltavan.a6.finance.business.report;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.report.service.ReportCaculatePlugin;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The report calculation screen, with its audit rules. */
public class ReportCaculatePluginTest {

    private DbSvr db;

    @Before
    public void setUp() {
        db = A6GlRows.open();
    }

    /**
     * The plugin reads a cell's id and its formula under oformula, without a leading =.
     */
    private static Map<String, Object> cell(String id, String formula) {
        Map<String, Object> cell = new HashMap<String, Object>();
        cell.put("id", id);
        cell.put("oformula", formula);
        return cell;
    }

    /** A1 and A2 read the books, A3 adds them. */
    private static Report calculate(String action) {
        Map<String, Object> params = A6GlRows.march2024();
        // creportname BAL ties the calculation to the rule and history rows that tests insert
        // under that name.
        params.put("creportname", "BAL");
        return calculate(action, params, "ACCT(\"1001\",\"QM\",\"\",0,0,0)", "ACCT(\"2202\",\"QM\",\"\",0,0,0)", "A1+A2");
    }

    /** A report whose cells A1, A2, ... hold the formulas. */
    private static Report calculate(String action, Map<String, Object> params, String... formulas) {
        Map<String, Object> cells = new HashMap<String, Object>();
        for (int i = 1; i <= formulas.length; i++) {
            // Formula i goes to _0_1_i_, so the first is A1 and the fourteenth is A14.
            cells.put("_0_1_" + i + "_", cell("_0_1_" + i + "_", formulas[i - 1]));
        }
        Map<String, Object> labels = new HashMap<String, Object>();
        labels.put("0", "Sheet1");
        Map<String, Object> report = new HashMap<String, Object>();
        report.put("params", params);
        report.put("cells", cells);
        report.put("sheetToLabel", labels);
        DataMsgBus bus = new DataMsgBus();
        bus.send("report", report);
        // The action selects what the plugin does; every test here uses reportcalculate.
        bus.setNewAction(action);
        AbstractForm form = new AbstractForm("f");
        new ReportCaculatePlugin().doSubmitAction(form, bus);
        // The plugin leaves a list on the form, and the calculated report is its first element.
        return (Report) ((List) form.getReturn()).get(0);
    }

    @Test
    public void cellsOfAccountBalancesAndTheirSum() {
        // r1 compares A3 with A1+A2, and r2 compares A1 with A2, each under its own iCompileFlag
        // code. cNote is the text reported when a rule fails.
        db.execute("insert into RE_Report_Rule (cGUID, cReportName, cLeftRule, cRightRule, iCompileFlag, iCheckStep, cNote)"
                + " values ('r1', 'BAL', 'A3', 'A1+A2', 0, 0, 'A3 is A1+A2'), ('r2', 'BAL', 'A1', 'A2', 2, 0, 'A1 below A2')");
        Report report = calculate("reportcalculate");
        assertEquals("600.00", report.getCell("_0_1_1_").getFormatData());
        assertEquals("980.00", report.getCell("_0_1_3_").getFormatData());
        // the first rule holds (A3 = A1 + A2 with each cell's own value), the second fails
        assertEquals("A1 below A2", ((Map) report.getDefineMap().get("alertInfo")).get("alertInfo"));
        // The failed rule's note is also saved as the prompt of a rule line for BAL.
        assertEquals("A1 below A2", db.getStringResult("select cPrompt from RE_Report_Rule_Line where cReportName = 'BAL'", new Object[0]));
    }

    /** The figures of ACCT of 1001 and 2202 (credit side) for JLFS, DLFS, NSJFS, JQC, DQC, JQM, DQM, in that order. */
    private static String cumulativeAndOneSided(Map<String, Object> params) {
        // Fourteen formulas, the seven types for each account, fill A1 to A14.
        List<String> formulas = new ArrayList<String>();
        for (String account : new String[] { "1001", "2202" }) {
            for (String type : new String[] { "JLFS", "DLFS", "NSJFS", "JQC", "DQC", "JQM", "DQM" }) {
                formulas.add("ACCT(\"" + account + "\",\"" + type + "\",\"\",0,0,0)");
            }
        }
        Report report = calculate("reportcalculate", params, formulas.toArray(new String[0]));
        StringBuilder figures = new StringBuilder();
        for (int i = 1; i <= formulas.size(); i++) {
            figures.append(i == 1 ? "" : " ").append(report.getCell("_0_1_" + i + "_").getFormatData());
        }
        return figures.toString();
    }

    /** March by period, posted books; then 03-06 to 03-15 by date with the unposted voucher (001's engine gives the same). */
    @Test
    public void cumulativeAndOneSidedAmountsByPeriodAndByDate() {
        // v1 is posted and dated 03-05; v2 has no poster and is dated 03-10. By period, only the
        // books count, so l1's 70 on a3 and l2's 500 on a4 show up only in the date pass.
        db.execute("insert into GL_Voucher (cGUID, iYear, iMonth, iReverse, cPosterGUID, dVouDate) values"
                + " ('v1', 2024, 3, 0, 'u1', '2024-03-05'), ('v2', 2024, 3, 0, null, '2024-03-10')");
        db.execute("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values"
                + " ('l1', 'v1', 'a3', 70, 0), ('l2', 'v2', 'a4', 500, 0)");
        Map<String, Object> params = A6GlRows.march2024();
        // For 1001 the figures are year debit 300, year credit 60, net 300 - 60 = 240, debit
        // opening 500 and debit closing 600. For 2202, on the credit side, they are 10 and 200,
        // net 200 - 10 = 190, credit opening 300 and credit closing 380.
        assertEquals("300.00 60.00 240.00 500.00 0.00 600.00 0.00 10.00 200.00 190.00 0.00 300.00 0.00 380.00",
                cumulativeAndOneSided(params));
        params.put("cinquiremode", "D");
        params.put("dstartdate", "2024-03-06");
        params.put("denddate", "2024-03-15");
        params.put("bincludevoucher", "1");
        // By date, March's book amounts give way to vouchers up to the end date, and the unposted
        // v2 counts because bincludevoucher is 1. For 1001: debit 300 - 120 + 70 = 250, credit 60
        // - 20 = 40, net 210, and opening 500 + 70 = 570, which is also the closing because 1001
        // moves nothing in the window. For 2202: debit 10 - 10 + 500 = 500, credit 200 - 90 = 110,
        // net 110 - 500 = -390, credit opening 300, and closing 300 - 500 = -200 credit, which is
        // shown as 200 on the debit side.
        assertEquals("250.00 40.00 210.00 570.00 0.00 570.00 0.00 500.00 110.00 -390.00 0.00 300.00 200.00 0.00",
                cumulativeAndOneSided(params));
    }

    /** ACCT naming a year of its own reads that year's books, not the report's. */
    @Test
    public void cumulativeAmountOfTheYearTheFormulaNames() {
        // Moving the setup year to 2023 puts 2023 within the books, with periods 1 and 3 and a
        // March book b5 for 1001.
        db.execute("update CO_SYSINIT set iInitYear = 2023");
        db.execute("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2023, 1, '2023-01-01', '2023-01-31', 1),"
                + " (2023, 3, '2023-03-01', '2023-03-31', 1)");
        db.execute("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT,"
                + " iYearDebitAMT, iYearCreditAMT) values ('b5', 'a1', 2023, 3, 100, 50, 10, 150, 30)");
        AcctInfoThread.clear(); // the thread caches of a new request
        ReportUtil.getPeriodMap().remove();
        // Year argument 2023 with period arguments 0: the cumulative debit is b5's year debit of
        // 150, not the 300 of 2024.
        Report report = calculate("reportcalculate", A6GlRows.march2024(), "ACCT(\"1001\",\"JLFS\",\"\",2023,0,0)");
        AcctInfoThread.clear(); // the next request reads its own account set again
        ReportUtil.getPeriodMap().remove();
        assertEquals("150.00", report.getCell("_0_1_1_").getFormatData());
    }

    /** A rule saved without its comparison code fails the request instead of passing as a calculation without a report. */
    @Test(expected = NumberFormatException.class)
    public void aRuleWithoutComparisonCodeFailsTheCalculation() {
        // With iCompileFlag null the comparison code cannot be read as a number, and the
        // calculation is expected to throw NumberFormatException.
        db.execute("insert into RE_Report_Rule (cGUID, cReportName, cLeftRule, cRightRule, iCompileFlag, iCheckStep, cNote)"
                + " values ('r1', 'BAL', 'A1', 'A2', null, 0, 'A1 is A2')");
        calculate("reportcalculate");
    }

    /** Books opened in April 2023: August 2023's opening is August's book, not April's. */
    @Test
    public void openingOfALaterMonthOfAPastSetupYear() {
        // Books set up in April 2023; the report below asks for period 8 of 2023.
        db.execute("update CO_SYSINIT set iInitYear = 2023, iInitMonth = 4");
        db.execute("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2023, 1, '2023-01-01', '2023-01-31', 1),"
                + " (2023, 4, '2023-04-01', '2023-04-30', 1), (2023, 8, '2023-08-01', '2023-08-31', 1)");
        db.execute("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT,"
                + " iYearDebitAMT, iYearCreditAMT) values ('b5', 'a1', 2023, 4, 100, 50, 0, 50, 0), ('b6', 'a1', 2023, 8, 150, 5, 0, 55, 0)");
        Map<String, Object> params = A6GlRows.march2024();
        params.put("irptyear", "2023");
        params.put("istartperiod", "8");
        params.put("iendperiod", "8");
        AcctInfoThread.clear(); // the thread caches of a new request
        ReportUtil.getPeriodMap().remove();
        // QC with period arguments 0 takes the report's own period, 8.
        Report report = calculate("reportcalculate", params, "ACCT(\"1001\",\"QC\",\"\",0,0,0)");
        AcctInfoThread.clear(); // the next request reads its own account set again
        ReportUtil.getPeriodMap().remove();
        assertEquals("150.00", report.getCell("_0_1_1_").getFormatData());
    }

    /** By date, a formula that names period 12 as its end reads up to the end of December. */
    @Test
    public void cumulativeAmountByDateUpToPeriodTwelve() {
        Map<String, Object> params = A6GlRows.march2024();
        params.put("cinquiremode", "D");
        params.put("dstartdate", "2024-03-01");
        params.put("denddate", "2024-03-31");
        params.put("bincludevoucher", "0");
        // No vouchers exist, so March adds nothing by date to the 180 debited before it (year
        // debit 300 less March's 120), even though the formula's end reaches period 12.
        Report report = calculate("reportcalculate", params, "ACCT(\"1001\",\"JLFS\",\"\",0,3,12)");
        assertEquals("180.00", report.getCell("_0_1_1_").getFormatData());
    }

    @Test
    public void aFailedBlockingRuleDropsTheSavedReport() {
        // h1 is the saved report of the period being calculated (March); h2 is February's.
        db.execute("insert into RE_ReportHistory (cGUID, cReportName, iRptYear, iStartPeriod, iEndPeriod)"
                + " values ('h1', 'BAL', 2024, 3, 3), ('h2', 'BAL', 2024, 2, 2)");
        // iCheckStep 1, where the other tests use 0; A1 is 600 and A2 is 380, so the rule fails.
        db.execute("insert into RE_Report_Rule (cGUID, cReportName, cLeftRule, cRightRule, iCompileFlag, iCheckStep, cNote)"
                + " values ('r1', 'BAL', 'A1', 'A2', 4, 1, 'A1 at most A2')");
        Report report = calculate("reportcalculate");
        assertEquals("A1 at most A2", ((Map) report.getDefineMap().get("alertInfo")).get("alertInfo"));
        // Only March's history h1 is deleted, and no rule line is left for this failure.
        assertEquals("[{cGUID=h2}]", db.getListResult("select cGUID from RE_ReportHistory").toString());
        assertEquals(0, db.getListResult("select cGUID from RE_Report_Rule_Line").size());
    }
}
