/*
 * Checks that updGlBook sums the contact opening rows of GL_AcctCheckInit per customer into
 * GL_AssistBook rows, points each source row at its assist row through cAssistBookGUID, and writes
 * the account's total opening into its GL_AccountBook row.
 */
package com.meltavan.a6.finance.business.init;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.meltavan.a6.finance.business.init.service.U3AcctCheckService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Contact opening items summed into assist items and the account's opening balance. */
public class U3AcctCheckServiceTest {

    @Test
    public void contactItemsBecomeAssistItemsAndTheAccountsOpening() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into GL_AccountBook (cGUID,cAcctGUID,iYear,iMonth,iInitAMT) values ('b1','a1122',2024,1,0)");
        db.update("insert into GL_AcctCheckInit (cGUID,cAcctGUID,iYear,iMonth,cCustGUID,iInitAMT,iInitAMT_F,iInitQTY) values"
                + " ('k1','a1122',2024,1,'cu1',100,100,0), ('k2','a1122',2024,1,'cu1',50,50,0), ('k3','a1122',2024,1,'cu2',30,30,0)");

        U3AcctCheckService.updGlBook(db);

        // cu1 has rows of 100 and 50, so its assist row holds 150; the cast to varchar shows the
        // nine decimals the column keeps.
        assertEquals("150.000000000", db.getStringResult("select cast(iInitAMT as varchar) from GL_AssistBook where cCustGUID='cu1'"));
        assertEquals("cu1", db.getStringResult("select a.cCustGUID from GL_AcctCheckInit c join GL_AssistBook a on a.cGUID=c.cAssistBookGUID where c.cGUID='k2'"));
        // 100 + 50 + 30 over both customers gives 180, which replaces the 0 inserted above.
        assertEquals("180.000000000", db.getStringResult("select cast(iInitAMT as varchar) from GL_AccountBook where cGUID='b1'"));
    }
}
