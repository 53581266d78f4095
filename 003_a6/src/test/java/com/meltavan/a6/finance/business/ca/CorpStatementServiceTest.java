package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.meltavan.a6.finance.business.ca.service.CorpStatementService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Job 32 of 003_a6 (delete): a bank journal line goes with the cash and bank lines written out as its other side. */
public class CorpStatementServiceTest {

    @Test
    public void aDeleteTakesTheOtherSidesWithIt() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into CA_CorpStatement (cGUID,cToAccountRelation) values ('y1',null), ('y2','y1'), ('y3',null)");
        db.update("insert into CA_CashStatement (cGUID,cToAccountRelation) values ('x1','y1'), ('x2',null)");
        new CorpStatementService().delete(Arrays.asList("y1"));
        assertEquals("y3", db.getStringResult("select group_concat(cGUID) from CA_CorpStatement"));
        assertEquals("x2", db.getStringResult("select group_concat(cGUID) from CA_CashStatement"));
    }
}
