/*
 * Rewrites account and assist codes inside stored report formulas and checks three FI_REPORT rows
 * after updateFormula. One rule maps account 1001 to 1122 and, for the Dept assist, code 01 to 02.
 * The expected strings show that whole codes are replaced in both ACCT and XJLL calls. By
 * contrast, 100101, which only starts with 1001, and the unrelated 2202 are left as they were.
 */
package com.meltavan.a6.finance.business.fi;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.meltavan.a6.finance.business.fi.service.AcctRule;
import com.meltavan.a6.finance.business.fi.service.AssistRule;
import com.meltavan.a6.finance.business.fi.service.FiFormulaUpdateService;
import com.meltavan.a6.finance.business.fi.service.UpdateRule;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Account codes and assist codes rewritten inside the indicator formulas. */
public class FiFormulaUpdateServiceTest {

    @Test
    public void theOldAccountAndAssistCodesAreReplacedInEachFormula() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into FI_REPORT (cGUID, cFormula) values"
                + " ('f1', 'ACCT(\"1001@Dept@01\",\"QM\",\"\",0,0,0)+ACCT(\"100101\",\"JFS\",\"\",0,0,0)'),"
                + " ('f2', 'XJLL(\"1001\",\"流入\",\"\",0,0,0)'), ('f3', 'ACCT(\"2202\",\"QM\",\"\",0,0,0)')");
        AssistRule assist = new AssistRule();
        assist.setAssistName("Dept");
        assist.setOldCode("01");
        assist.setNewCode("02");
        // The service takes the whole UpdateRule at construction, and updateFormula applies it to
        // each of the rows checked below.
        new FiFormulaUpdateService(new UpdateRule(new AcctRule("1001", "1122"), Arrays.asList(assist))).updateFormula();

        assertEquals("ACCT(\"1122@Dept@02\",\"QM\",\"\",0,0,0)+ACCT(\"100101\",\"JFS\",\"\",0,0,0)",
                db.getStringResult("select cFormula from FI_REPORT where cGUID='f1'"));
        assertEquals("XJLL(\"1122\",\"流入\",\"\",0,0,0)", db.getStringResult("select cFormula from FI_REPORT where cGUID='f2'"));
        assertEquals("ACCT(\"2202\",\"QM\",\"\",0,0,0)", db.getStringResult("select cFormula from FI_REPORT where cGUID='f3'"));
    }
}
