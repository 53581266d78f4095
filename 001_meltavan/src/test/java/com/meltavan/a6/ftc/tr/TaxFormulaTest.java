/*
 * Runs custom, invoice and tax-rate formulas through TrRows.february, which evaluates a formula
 * for February 2024 with TxFormulaCaculator on the rows of tr.sql. It also reads custom-formula
 * definitions through the customFormulaService bean, and counts what FormulaRegistor.regAllFormula
 * leaves registered in the formulaForge bean. The database is rebuilt before each test, so the
 * iregister change in the registration test does not reach the others.
 */
package com.meltavan.a6.ftc.tr;

import static com.meltavan.a6.ftc.tr.TrRows.february;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.tr.formula.custom.CustomFormula;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaService;
import com.meltavan.a6.ftc.tr.formula.service.FormulaRegistor;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.BasicFormula;
import com.meltavan.u3.finance.re.forge.FormulaForge;

/** Custom, invoice and tax formulas, through the formula service. */
public class TaxFormulaTest {

    private DbSvr db;

    @Before
    public void setUp() throws Exception {
        db = TrRows.open();
    }

    private static void assertNumber(String expected, Object actual) {
        // Unlike the income-tax test's check, the result must be a Number, so a message string
        // fails the assertion instead of throwing.
        assertTrue(expected + " <> " + actual, actual instanceof Number && new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())) == 0);
    }

    @Test
    public void customFormulaDefinitionsFromTheDatabase() {
        CustomFormulaService service = (CustomFormulaService) Context.getBean("customFormulaService");
        List<CustomFormula> formulas = service.getFormulas();
        assertEquals(1, formulas.size());
        // The stored definition becomes a regular expression that matches FZJE with a quoted first
        // argument and a digit-only second.
        assertEquals("FZJE\\(\"[^\"\"]*\",[0-9]*\\)", formulas.get(0).getPattern());
        CustomFormula byName = service.getFormulaByName("FZJE");
        assertEquals("month", byName.getCustomParams().get(1).getEnglishName());
        // The second parameter, month, has type 5.
        assertEquals(5, byName.getCustomParams().get(1).getType());
    }

    @Test
    public void customFormulaWorksOutItsStatement() {
        assertNumber("120", february("FZJE(\"1001\",2)"));
        // Month 3 gives 30. The trailing +0 shows a custom formula can be evaluated inside a
        // larger expression.
        assertNumber("30", february("FZJE(\"1001\",3)+0"));
    }

    /**
     * Counts how many registered formulas carry the id, so a duplicate registration shows up as 2.
     */
    private static int registered(String id) {
        int n = 0;
        for (BasicFormula f : ((FormulaForge) Context.getBean("formulaForge")).getFormulas()) {
            n += id.equals(f.getId()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void registrationAddsTheTaxFormulasOnceAndRefreshesTheCustomOnes() {
        FormulaRegistor.regAllFormula();
        // A second call must not add the tax formulas again, and FZJE still appears once.
        FormulaRegistor.regAllFormula();
        assertEquals(1, registered("jxfpFormula"));
        assertEquals(1, registered("taxAmountFormula"));
        assertEquals(1, registered("FZJE"));
        db.execute("update CO_Formula set iregister = '0'");
        // Once FZJE's iregister is '0', registering again removes it from the forge.
        FormulaRegistor.regAllFormula();
        assertEquals(0, registered("FZJE"));
    }

    @Test
    public void invoiceAmountsStopAtTheEditionCheck() {
        // The formula returns the permission message as its value rather than throwing.
        Object result = february("JXFP(\"JE\",0,0,0,\"\",\"\",\"\",\"\",\"\",\"\")");
        // the edition check of the encryption service (no edition here) refuses
        assertEquals("您没有使用该功能的权限，请联系管理员获取权限后再执行操作。", result);
    }

    @Test
    public void invoiceCountsOverTheTurnOfTheYear() {
        assertNumber("1", february("JXFPFS(0,0,0,\"\",\"\",\"\",\"\")"));
        // The seventh argument filters the invoices by rate, and the fourth filters by another
        // field. Each of these filtered counts is 2.
        assertNumber("2", february("JXFPFS(0,-2,0,\"\",\"\",\"\",\"0.13\")"));
        assertNumber("2", february("JXFPFS(0,-2,0,\"0002\",\"\",\"1\",\"\")"));
        // October to December 2023: both ends reach back into 2023
        assertNumber("2", february("JXFPFS(0,-4,-2,\"\",\"\",\"\",\"\")"));
    }

    @Test
    public void taxRateAndAmountOfAnItem() {
        assertNumber("0.06", february("TAXRATE(\"增值税\",\"SHM\",\"软件服务\")"));
        assertNumber("0.13", february("TAXRATE(\"增值税\",\"SM\",\"0102\")"));
        assertNumber("1.52", february("TAXAMOUNT(\"增值税\",\"SHM\",\"成品油\")"));
        // An empty item argument yields the message "公式中有参数为空!" instead of a rate.
        assertEquals("公式中有参数为空!", february("TAXRATE(\"增值税\",\"SHM\",\"\")"));
    }
}
