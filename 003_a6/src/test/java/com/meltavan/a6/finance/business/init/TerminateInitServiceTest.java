/*
 * Calls TerminateInitService.terminate to finish initialisation and checks that it completes only
 * when the openings reconcile. setUp writes GL and TX at 2024/1 with state 0 and five accounts
 * whose openings balance: debits of 500 + 1000 + 300 = 1800 against 1800 of capital with direction
 * −1. It also writes a contact opening and an assist opening that both match the receivable's 300.
 * Each test breaks one rule or moves the start to April. state() reads the TX row, which the tests
 * expect to turn 1 only on success.
 */
package com.meltavan.a6.finance.business.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.init.service.CheckService;
import com.meltavan.a6.finance.business.init.service.TerminateInitService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

/** Finishing the ledger's initialisation behind its reconciliations and trial balances. */
public class TerminateInitServiceTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into AOS_PREF_VALUE (cCode,cValue) values ('GL_Param_CurrDecLen','2'), ('GL_Param_QtyDecLen','2'),"
                + " ('GL_Param_PriceDecLen','2'), ('GL_Param_IsIniCheckDetail','y')");
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth, iInitState) values ('GL',2024,1,2024,1,0), ('TX',2024,1,2024,1,0)");
        // a2's 1000 is also held by its child a21, so it counts once in the 1800 of debits.
        db.update("insert into GL_Account (cGUID,cCode,cName,iLeaf,cParentID,iAcctItem,iContact,iBalanceDir) values ('a1','1001','Cash',1,null,0,0,1),"
                + " ('a2','1002','Bank',0,null,0,0,1), ('a21','100201','Bank A',1,'a2',0,0,1), ('a3','1122','Receivable',1,null,0,1,1),"
                + " ('a4','4001','Capital',1,null,0,0,-1)");
        db.update("insert into GL_AccountBook (cGUID,cAcctGUID,iYear,iMonth,iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT) values"
                + " ('b1','a1',2024,1,500,0,0,0,0), ('b2','a2',2024,1,1000,0,0,0,0), ('b21','a21',2024,1,1000,0,0,0,0),"
                + " ('b3','a3',2024,1,300,0,0,0,0), ('b4','a4',2024,1,1800,0,0,0,0)");
        // Receivable a3 has iContact 1, and its contact opening k1 has to match the ledger opening
        // of 300, as the refusal test shows.
        db.update("insert into GL_AcctCheckInit (cGUID,cAcctGUID,iYear,iMonth,cCustGUID,iInitAMT,iInitQTY) values ('k1','a3',2024,1,'cu1',300,0)");
        db.update("insert into GL_AssistBook (cGUID,cAcctGUID,iYear,iMonth,cCustGUID,iInitAMT,iInitQTY) values ('s1','a3',2024,1,'cu1',300,0)");
    }

    private String state() {
        return db.getStringResult("select cast(iInitState as varchar) from CO_SysInit where cSubSysCode='TX'");
    }

    /**
     * Expects a CodeException carrying finance_gl_fainit_12, then checks that the TX state is
     * still 0, so the refusal does not mark TX initialised.
     */
    private void assertRefused() {
        try {
            new TerminateInitService().terminate(0, 2024, 1, db);
            fail("finished");
        } catch (CodeException e) {
            assertTrue(e.getMessage().contains("finance_gl_fainit_12"));
        }
        assertEquals("0", state());
    }

    @Test
    public void balancedOpeningsFinishTheInitialisationOfGlAndTx() {
        // The TX row turning to 1 is the check that the run finished.
        new TerminateInitService().terminate(0, 2024, 1, db);
        assertEquals("1", state());
    }

    @Test
    public void anUnbalancedTrialBalanceOrAContactBookThatDiffersRefuses() {
        // Capital at 1700 leaves debits of 1800 against credits of 1700.
        db.update("update GL_AccountBook set iInitAMT=1700 where cGUID='b4'");
        assertRefused();
        db.update("update GL_AccountBook set iInitAMT=1800 where cGUID='b4'");
        // The contact opening of 250 no longer matches the receivable's 300, and checkFZAndWL
        // names the account as Receivable[1122].
        db.update("update GL_AcctCheckInit set iInitAMT=250");
        assertRefused();
        assertTrue(CheckService.checkFZAndWL(2024, 1, db).contains("Receivable[1122]"));
    }

    /** A check that fails to run does not let the initialisation finish. */
    private void assertUnfinished() {
        // Any RuntimeException counts, and the TX state must still be 0 afterwards.
        try {
            new TerminateInitService().terminate(0, 2024, 1, db);
            fail("finished");
        } catch (RuntimeException e) {
            assertEquals("0", state());
        }
    }

    @Test
    public void aParentWithoutItsOpeningBookDoesNotFinish() {
        // Bank a2 keeps its child's book but loses its own.
        db.update("delete from GL_AccountBook where cGUID='b2'");
        assertUnfinished();
    }

    @Test
    public void anAssistOpeningOfAnAccountWithoutItsLedgerOpeningDoesNotFinish() {
        // a5 carries assist items (iAcctItem 1) and an assist opening of 200, but has no
        // GL_AccountBook row.
        db.update("insert into GL_Account (cGUID,cCode,cName,iLeaf,iAcctItem,iBalanceDir) values ('a5','1221','Other receivable',1,1,1)");
        db.update("insert into GL_AssistBook (cGUID,cAcctGUID,iYear,iMonth,cDeptGUID,iInitAMT,iInitQTY) values ('s5','a5',2024,1,'d1',200,0)");
        assertUnfinished();
    }

    @Test
    public void aMidYearStartWritesTheYearsFirstMonthFromTheStartingBooks() {
        // Every table is moved to April, so the start falls mid-year.
        db.update("update CO_SysInit set iMonth=4, iInitMonth=4");
        db.update("update GL_AccountBook set iMonth=4");
        db.update("update GL_AssistBook set iMonth=4");
        db.update("update GL_AcctCheckInit set iMonth=4");
        // Year-to-date amounts of 200 on both sides keep debits and credits balanced.
        db.update("update GL_AccountBook set iYearDebitAMT=200 where cGUID='b1'");
        db.update("update GL_AccountBook set iYearCreditAMT=200 where cGUID='b4'");

        // The mid-year run passes 1 as the first argument, where the other tests pass 0.
        new TerminateInitService().terminate(1, 2024, 4, db);

        assertEquals("1", state());
        // January is rebuilt from April. Cash, 500 less its 200 year debit, gives 300 with 200
        // debited; capital, a credit account, gives 1800 less 200 = 1600.
        assertEquals("300.00 200.00 1600.00", db.getStringResult("select (select cast(cast(iInitAMT as decimal(10,2)) as varchar) + ' '"
                + " + cast(cast(iDebitAMT as decimal(10,2)) as varchar) from GL_AccountBook where iMonth=1 and cAcctGUID='a1') + ' '"
                + " + (select cast(cast(iInitAMT as decimal(10,2)) as varchar) from GL_AccountBook where iMonth=1 and cAcctGUID='a4')"));
        // The assist opening has no year amounts, so January keeps its 300.
        assertEquals("300.00", db.getStringResult("select cast(cast(iInitAMT as decimal(10,2)) as varchar) from GL_AssistBook where iMonth=1"));
    }
}
