/*
 * Builds opening ledger books and checks how their figures come from other rows. A book for an
 * assist account is first saved as given, then recalculated from its GL_AssistBook items. A
 * parent's book is rebuilt from its children by updateParent, with each child's amounts counted by
 * its balance direction. A parent kept in a foreign currency also gets foreign amounts from the
 * period's rate. Each test reopens the database itself, as the class has no setUp.
 */
package com.meltavan.a6.finance.business.init;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.business.init.service.AcctBookService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Opening books saved, then an assist account's book from its assist items (save, recalculation, parent totals). */
public class AcctBookServiceTest {

    @Test
    public void aSavedBookTakesTheSumsOfItsAssistItems() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // Two assist items for account a3: openings of 300 and 120, and year debits of 20 and 0.
        db.update("insert into GL_AssistBook (cGUID,cAcctGUID,iYear,iMonth,cCustGUID,iInitAMT,iYearDebitAMT) values"
                + " ('s1','a3',2024,1,'cu1',300,20), ('s2','a3',2024,1,'cu2',120,0)");
        Map book = new HashMap();
        book.put("cGUID", "b3");
        book.put("cAcctGUID", "a3");
        book.put("iYear", 2024);
        book.put("iMonth", 1);
        book.put("iInitAMT", 0);
        // Saving stores the 0 supplied; the sums appear only after recalculateAcctBook.
        AcctBookService.saveAcctBook(Arrays.asList(book), db);
        assertEquals("0", db.getStringResult("select cast(cast(iInitAMT as int) as varchar) from GL_AccountBook where cGUID='b3'"));

        AcctBookService.recalculateAcctBook(db, "a3");
        // 300 + 120 = 420 and 20 + 0 = 20; SQL + joins the two figures with a space.
        assertEquals("420 20", db.getStringResult("select cast(cast(iInitAMT as int) as varchar) + ' ' + cast(cast(iYearDebitAMT as int) as varchar)"
                + " from GL_AccountBook where cGUID='b3'"));
    }

    @Test
    public void aParentBookIsTheSumOfItsChildrenWithAnOppositeChildCountedNegative() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // c2 has balance direction −1 against the parent's 1, so its figures are subtracted.
        db.update("insert into GL_Account (cGUID, cCode, cName, iLevel, iLeaf, cParentID, iBalanceDir) values"
                + " ('p', '1002', 'Bank', 1, 0, null, 1), ('c1', '100201', 'Bank A', 2, 1, 'p', 1), ('c2', '100202', 'Overdraft', 2, 1, 'p', -1)");
        db.update("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iYearDebitAMT) values"
                + " ('bp', 'p', 2024, 1, 0, 0, 0), ('b1', 'c1', 2024, 1, 500, 0, 30), ('b2', 'c2', 2024, 1, 100, 0, 10)");

        AcctBookService.updateParent(db);

        // 500 − 100 = 400 and 30 − 10 = 40.
        assertEquals("400 40", db.getStringResult("select cast(cast(iInitAMT as int) as varchar) + ' ' + cast(cast(iYearDebitAMT as int) as varchar)"
                + " from GL_AccountBook where cGUID='bp'"));
    }

    /** The parent keeps its books in dollars at 6.5: 100.01 of local currency are 15.38615385 dollars. */
    @Test
    public void aParentInAForeignCurrencyTakesItsForeignAmountsFromTheRate() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // The GL period 2024/1 matches the month of the rate row below.
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('GL',2024,1,2024,1)");
        // USD is not native and carries operator *; the expected foreign figure is the local
        // amount divided by the rate.
        db.update("insert into GL_Currency (cGUID, cCode, iNative, cOperator) values ('usd', 'USD', 0, '*')");
        db.update("insert into GL_ExchangRate (cGUID, cCurGUID, iYear, iMonth, iCurRate) values ('r1', 'usd', 2024, 1, 6.5)");
        db.update("insert into GL_Account (cGUID, cCode, cName, iLevel, iLeaf, cParentID, iBalanceDir, cCurGUID) values"
                + " ('p', '1002', 'Bank USD', 1, 0, null, 1, 'usd'), ('c1', '100201', 'Bank A USD', 2, 1, 'p', 1, 'usd')");
        db.update("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT, iYearDebitAMT, iYearCreditAMT) values"
                + " ('bp', 'p', 2024, 1, 0, 0, 0, 0, 0), ('b1', 'c1', 2024, 1, 100.01, 0, 0, 0, 0)");

        AcctBookService.updateParent(db);

        // The cast fixes the text at eight decimals, so the check also pins down the rounding of
        // the last place.
        assertEquals("15.38615385", db.getStringResult("select cast(cast(iInitAMT_F as decimal(12,8)) as varchar) from GL_AccountBook where cGUID='bp'"));
    }
}
