/*
 * Saves assist openings and a contact opening for account a3, then recalculates a3's ledger book.
 * It checks that the rows were written with their keys and that the book holds the assist total.
 * The contact row points back at assist item s1. The book ends at 420, the sum of the two assist
 * items, without the contact row's 300 added on top.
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

/** Saved items, and the account's book recalculated from them (assist and contact openings). */
public class AssistBookSaveTest {

    /**
     * Builds a map from alternating keys and values; an odd number of arguments ends in an
     * ArrayIndexOutOfBoundsException when the last key is read.
     */
    private static Map row(Object... keyValues) {
        Map m = new HashMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    @Test
    public void assistAndContactOpeningsAreSavedAndTheBookFollowsThem() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // The book starts at 0, so any later figure must come from the recalculation.
        db.update("insert into GL_AccountBook (cGUID,cAcctGUID,iYear,iMonth,iInitAMT) values ('b3','a3',2024,1,0)");
        AcctBookService.saveAssistBook(Arrays.asList(
                row("cGUID", "s1", "cAcctGUID", "a3", "iYear", 2024, "iMonth", 1, "cCustGUID", "cu1", "iInitAMT", 300),
                row("cGUID", "s2", "cAcctGUID", "a3", "iYear", 2024, "iMonth", 1, "cCustGUID", "cu2", "iInitAMT", 120)), db);
        AcctBookService.saveAcctCheckBook(Arrays.asList(
                row("cGUID", "k1", "cAcctGUID", "a3", "iYear", 2024, "iMonth", 1, "cCustGUID", "cu1", "iInitAMT", 300, "cAssistBookGUID", "s1")), db);
        AcctBookService.recalculateAcctBook(db, "a3");

        assertEquals("cu2", db.getStringResult("select cCustGUID from GL_AssistBook where cGUID='s2'"));
        assertEquals("s1", db.getStringResult("select cAssistBookGUID from GL_AcctCheckInit where cGUID='k1'"));
        // 300 + 120 = 420; had the contact opening been counted too, the figure would be 720.
        assertEquals("420", db.getStringResult("select cast(cast(iInitAMT as int) as varchar) from GL_AccountBook where cGUID='b3'"));
    }
}
