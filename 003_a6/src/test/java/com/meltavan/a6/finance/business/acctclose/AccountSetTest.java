/*
 * Checks the account-set list and the creation cap against a fresh host database seeded with two
 * ACCINFO rows. The options test reads that list back as code/name maps. The creation test expects
 * a third set to be refused with nothing written.
 */
package com.meltavan.a6.finance.business.acctclose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.account.fetcher.AccountFetcher;
import com.meltavan.a6.finance.business.acctclose.service.AccountDbService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;

/** The account-set options, and a new account set behind the account-set cap. */
public class AccountSetTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        // openFresh runs before the insert, so every test starts from exactly these two sets and
        // no rows left by an earlier test.
        HostDb.openFresh();
        db.update("insert into ACCINFO (ACCID, ACCNAME, DBNAME) values ('001','Main company','acct001'), ('002','Branch','acct002')");
    }

    @Test
    public void theAccountSetsAreTheOptions() {
        List<Map> options = new AccountFetcher().getOptions(new DataMsgBus());
        assertEquals(2, options.size());
        // Index 1 holding '002' shows that the options come back in the order in which the two
        // rows were inserted.
        assertEquals("002", options.get(1).get("code"));
        assertEquals("Branch", options.get(1).get("name"));
    }

    @Test
    public void aNewAccountSetIsRefusedAtTheCapAndLeavesNoRow() {
        try {
            // With two sets already present, creating '003' must throw; reaching fail means the
            // cap let it through.
            new AccountDbService().createDb("003", "Shop", "acct003");
            fail("created");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("finance_gl_acctclose_error_maxDs"));
        }
        // The count is cast so that getStringResult returns the text "2". The refused create must
        // leave both ACCINFO and Acct_UserAccts untouched.
        assertEquals("2", db.getStringResult("select cast(count(*) as varchar) from ACCINFO"));
        assertTrue(!db.isHasResult("select 1 from Acct_UserAccts"));
    }
}
