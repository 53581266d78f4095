package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.ca.service.CashStatementService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Job 31 of 003_a6 (find and delete): cash journal lines with the lines written out as their other side. */
public class CashStatementServiceTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into CA_CashStatement (cGUID,cAccountGUID,iDCDir,iAmount,cVouGuid,cToAccountRelation) values"
                + " ('x1','a1',1,200,'v1',null), ('x2','a1',2,50,'v1',null), ('x3','a9',2,200,'v1','x1'), ('x4','a1',1,9,'v2',null)");
        db.update("insert into CA_CorpStatement (cGUID,cBankAcctGUID,iDCDir,iAmount,cToAccountRelation) values ('y1','ba1',2,200,'x1')");
    }

    @Test
    public void theVouchersMainLinesAreFoundAndADeleteTakesItsOtherSidesWithIt() {
        assertEquals(2, new CashStatementService().findCashStatement("x1", "2").size());
        assertEquals(1, new CashStatementService().findCashStatement("x1", "0").size());

        new CashStatementService().delete("x1");
        assertEquals("x2,x4", db.getStringResult("select group_concat(cGUID order by cGUID separator ',') from CA_CashStatement"));
        assertEquals("0", db.getStringResult("select cast(count(*) as varchar) from CA_CorpStatement"));
    }
}
