/*
 * Exercises the cash journal service against CA_CashStatement rows and their linked other-side
 * rows. The first test seeds lines of two vouchers, some linked through cToAccountRelation, then
 * checks lookup by a line and a flag, and a delete that cascades. The second builds a line with
 * statement(), then saves and updates it after inserting the period, currency, account and
 * start-date rows it uses. setUp gives each test an empty database.
 */
package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.ca.model.CashStatement;
import com.meltavan.a6.finance.business.ca.service.CashStatementService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Cash journal lines with the lines written out as their other side (save, update, find and delete). */
public class CashStatementServiceTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // x1 and x2 share voucher v1, x3 points back at x1 through cToAccountRelation, and x4 on
        // voucher v2 is a control row that must survive the delete.
        db.update("insert into CA_CashStatement (cGUID,cAccountGUID,iDCDir,iAmount,cVouGuid,cToAccountRelation) values"
                + " ('x1','a1',1,200,'v1',null), ('x2','a1',2,50,'v1',null), ('x3','a9',2,200,'v1','x1'), ('x4','a1',1,9,'v2',null)");
        db.update("insert into CA_CorpStatement (cGUID,cBankAcctGUID,iDCDir,iAmount,cToAccountRelation) values ('y1','ba1',2,200,'x1')");
    }

    @Test
    public void theVouchersMainLinesAreFoundAndADeleteTakesItsOtherSidesWithIt() {
        // For x1 the flag "2" is expected to yield two lines and "0" one.
        assertEquals(2, new CashStatementService().findCashStatement("x1", "2").size());
        assertEquals(1, new CashStatementService().findCashStatement("x1", "0").size());

        // Deleting x1 must also remove x3, which points back at it, and the bank row y1 linked to
        // it; x2 stays even though it shares voucher v1.
        new CashStatementService().delete("x1");
        // group_concat with an explicit order makes the expected string deterministic.
        assertEquals("x2,x4", db.getStringResult("select group_concat(cGUID order by cGUID separator ',') from CA_CashStatement"));
        assertEquals("0", db.getStringResult("select cast(count(*) as varchar) from CA_CorpStatement"));
    }

    /**
     * Builds an unsaved debit line (iDCDir 1) on account a1 in 2026 period 12, tied to voucher
     * line vl1; only the id and the amount vary between calls.
     */
    private CashStatement statement(String id, String amount) {
        CashStatement st = new CashStatement();
        st.setCguid(id);
        st.setIyear("2026");
        st.setIperiod("12");
        st.setDdate(Timestamp.valueOf("2026-12-17 00:00:00"));
        st.setDvoudate(Timestamp.valueOf("2026-12-17 00:00:00"));
        st.setCaccountguid("a1");
        st.setIdcdir(1);
        st.setIamount(new BigDecimal(amount));
        st.setIstatus(1);
        st.setIdatasource(2);
        st.setCvoucherguid("vl1");
        st.setCurrency("rmb");
        return st;
    }

    @Test
    public void aSavedLineIsWrittenAndMarksItsVoucherLineThenAnUpdateRewritesIt() {
        // The insert leaves iCAImport unset, and after the save the test expects it to read 1,
        // marking vl1 as taken into the journal.
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values ('vl1', 'v9', 'a1', 70, 0)");
        // CA's current month, the December leaf period and the start date 2026-01-01 together
        // place the 2026-12-17 line inside period 2026-12 and after the start date.
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth) values ('CA', 2026, 12)");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 12, '2026-12-01', '2026-12-31', 1)");
        db.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iPrecision) values ('rmb', 'RMB', 'Yuan', 1, 2)");
        db.update("insert into GL_Account (cGUID, cCode, cName, iLeaf, iStatus, iCash) values ('a1', '1001', 'Cash', 1, 1, 1)");
        db.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, dStartDate, iFlag) values ('i1', 'a1', '2026-01-01', 0)");
        new CashStatementService().save(statement("n1", "70"), false);
        assertEquals("70.00", db.getStringResult("select cast(iAmount as decimal(10,2)) from CA_CashStatement where cGUID='n1'"));
        // dDate is cast to a date so the check ignores the time part of the stored timestamp.
        assertEquals("2026-12-17", db.getStringResult("select cast(cast(dDate as date) as varchar) from CA_CashStatement where cGUID='n1'"));
        assertEquals("1", db.getStringResult("select cast(iCAImport as varchar) from GL_VoucherLine where cGUID='vl1'"));

        // The update reuses id n1 with 80, and the stored amount is expected to change from 70.00
        // to 80.00.
        new CashStatementService().update(statement("n1", "80"));
        assertEquals("80.00", db.getStringResult("select cast(iAmount as decimal(10,2)) from CA_CashStatement where cGUID='n1'"));
    }
}
