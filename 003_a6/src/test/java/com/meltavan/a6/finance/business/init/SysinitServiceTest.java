/*
 * Calls SysinitService.doService for GL with one row map, before and after a ledger book exists.
 * An empty row returns null while there are no books, and throws BusinessException once
 * GL_AccountBook has a row. With hasmody true and selectedflag false, the same call returns null
 * again.
 */
package com.meltavan.a6.finance.business.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.business.init.service.SysinitService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;

/** The period may not change once the ledger has books. */
public class SysinitServiceTest {

    @Test
    public void booksForbidThePeriodChangeUnlessTheRowWasLeftUnselected() {
        HostDb.openFresh();
        Map row = new HashMap();
        assertEquals(null, new SysinitService().doService("GL", row));
        // A single book row with no amounts is enough to make the next call refuse.
        DbSvr.getDefaultDbService().update("insert into GL_AccountBook (cGUID,cAcctGUID,iYear,iMonth) values ('b1','a1',2024,1)");
        try {
            new SysinitService().doService("GL", row);
            fail("period change allowed");
        } catch (BusinessException e) {
            // refused
        }
        // The same map is reused, so only these two entries differ from the refused call.
        row.put("hasmody", "true");
        row.put("selectedflag", "false");
        assertEquals(null, new SysinitService().doService("GL", row));
    }
}
