/*
 * Exercises ImportOtherModuleService on the ledger's opening figures, with the string argument
 * picking the operation. With 1, it answers the text true or false depending on whether the
 * openings hold figures. With 2, it returns the period's account and assist rows in a map. With 3,
 * it writes account and assist openings passed as lists and brings the parent account's book up to
 * date. setUp puts the GL at 2024/1 with state 0, one receivable account, its zero opening and one
 * customer assist row.
 */
package com.meltavan.a6.finance.business.init;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.init.service.ImportOtherModuleService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** The ledger's openings offered to payables and receivables (check and export). */
public class OtherModuleTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth, iInitState) values ('GL',2024,1,2024,1,0)");
        db.update("insert into GL_Account (cGUID,cCode,cName,iLeaf) values ('a1','1122','Receivable',1)");
        db.update("insert into GL_AccountBook (cGUID,cAcctGUID,iYear,iMonth,iInitAMT) values ('b1','a1',2024,1,0)");
        db.update("insert into GL_AssistBook (cGUID,cAcctGUID,iYear,iMonth,cCustGUID,iInitAMT) values ('s1','a1',2024,1,'cu1',0)");
    }

    @Test
    public void theCheckSaysWhetherOpeningsHoldFiguresAndTheExportListsThem() {
        // With iInitAMT 0 everywhere, the answer is the text false, not a Boolean.
        assertEquals("false", new ImportOtherModuleService().doService(db, "1"));
        db.update("update GL_AccountBook set iInitAMT=300");
        assertEquals("true", new ImportOtherModuleService().doService(db, "1"));

        Map period = new HashMap();
        period.put("iYear", 2024);
        period.put("iMonth", 1);
        // The period map carries iYear and iMonth; the three nulls stand where the import passes
        // its lists.
        Map result = (Map) new ImportOtherModuleService().doService(db, "2", null, null, null, period);
        assertEquals("1122", ((Map) ((List) result.get("acctList")).get(0)).get("cCode"));
        assertEquals("cu1", ((Map) ((List) result.get("assistList")).get(0)).get("cCustGUID"));
        period.put("iMonth", 2);
        result = (Map) new ImportOtherModuleService().doService(db, "2", null, null, null, period);
        // No GL books exist for month 2, so instead of lists the result carries this message under
        // msg.
        assertEquals("传入期间有误,或者不存在此期间总账数据", result.get("msg"));
    }

    @Test
    public void anImportRewritesTheOpeningBooksAndTheirParent() {
        // a1 becomes a level-1 parent (iLeaf 0) of the new leaf a11, so the import has to roll
        // a11's figure up into b1.
        db.update("update GL_Account set cFullCode='1122', iLevel=1, iLeaf=0, iBalanceDir=1 where cGUID='a1'");
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, iLevel, iLeaf, cParentID, iBalanceDir) values"
                + " ('a11', '112201', '1122.01', 'Receivable A', 2, 1, 'a1', 1)");
        // a11 starts at 90; the import is expected to overwrite it with 250 rather than add to it,
        // which would give 340.
        db.update("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT) values ('b11', 'a11', 2024, 1, 90)");
        Map acct = new HashMap();
        acct.put("cAcctGUID", "a11");
        acct.put("iYear", 2024);
        acct.put("iMonth", 1);
        acct.put("iInitAMT", 250);
        Map assist = new HashMap();
        assist.put("cGUID", "s2");
        assist.put("cAcctGUID", "a11");
        assist.put("iYear", 2024);
        assist.put("iMonth", 1);
        assist.put("cCustGUID", "cu2");
        assist.put("iInitAMT", 250);

        // Operation 3 with an account list and an assist list; the parent's book b1 goes from 0 to
        // 250, the figure of its only child.
        new ImportOtherModuleService().doService(db, "3", Arrays.asList(acct), Arrays.asList(assist), null, null);

        assertEquals("250 250", db.getStringResult("select (select cast(cast(iInitAMT as int) as varchar) from GL_AccountBook where cAcctGUID='a11')"
                + " + ' ' + (select cast(cast(iInitAMT as int) as varchar) from GL_AccountBook where cGUID='b1')"));
        // The assist row is written with its customer, cu2.
        assertEquals("cu2", db.getStringResult("select cCustGUID from GL_AssistBook where cAcctGUID='a11'"));
    }

    /** The parent keeps its books in dollars at 6.5: 250 of local currency are 38.46153846 dollars. */
    @Test
    public void aParentInAForeignCurrencyTakesItsForeignOpeningFromTheRate() {
        db.update("insert into GL_Currency (cGUID, cCode, iNative, cOperator) values ('usd', 'USD', 0, '*')");
        db.update("insert into GL_ExchangRate (cGUID, cCurGUID, iYear, iMonth, iCurRate) values ('r1', 'usd', 2024, 1, 6.5)");
        // Only the parent is set to USD; the child a11 stays in local currency.
        db.update("update GL_Account set cFullCode='1122', iLevel=1, iLeaf=0, iBalanceDir=1, cCurGUID='usd' where cGUID='a1'");
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, iLevel, iLeaf, cParentID, iBalanceDir) values"
                + " ('a11', '112201', '1122.01', 'Receivable A', 2, 1, 'a1', 1)");
        db.update("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT) values ('b11', 'a11', 2024, 1, 0)");
        Map acct = new HashMap();
        acct.put("cAcctGUID", "a11");
        acct.put("iYear", 2024);
        acct.put("iMonth", 1);
        acct.put("iInitAMT", 250);

        new ImportOtherModuleService().doService(db, "3", Arrays.asList(acct), null, null, null);

        assertEquals("38.46153846", db.getStringResult("select cast(cast(iInitAMT_F as decimal(12,8)) as varchar) from GL_AccountBook where cGUID='b1'"));
    }
}
