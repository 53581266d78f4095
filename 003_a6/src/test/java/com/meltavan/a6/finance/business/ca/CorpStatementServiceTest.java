/*
 * Tests the bank journal service in the same way: a delete that also drops linked rows in both the
 * bank and cash journal tables, and a save followed by an update of a line built by statement().
 * There is no setUp, so each test opens a fresh database itself and inserts only the rows it
 * needs.
 */
package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

import com.meltavan.a6.finance.business.ca.model.CorpStatement;
import com.meltavan.a6.finance.business.ca.service.CorpStatementService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** A bank journal line goes with the cash and bank lines written out as its other side (save, update, delete). */
public class CorpStatementServiceTest {

    @Test
    public void aDeleteTakesTheOtherSidesWithIt() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // y2 points back at y1 through cToAccountRelation; y3 is unrelated and must remain.
        db.update("insert into CA_CorpStatement (cGUID,cToAccountRelation) values ('y1',null), ('y2','y1'), ('y3',null)");
        // x1 is a cash line linked to y1, so the delete must reach into CA_CashStatement as well;
        // x2 is unlinked and stays.
        db.update("insert into CA_CashStatement (cGUID,cToAccountRelation) values ('x1','y1'), ('x2',null)");
        // The service takes a list of ids; a one-element list is enough here.
        new CorpStatementService().delete(Arrays.asList("y1"));
        assertEquals("y3", db.getStringResult("select group_concat(cGUID) from CA_CorpStatement"));
        assertEquals("x2", db.getStringResult("select group_concat(cGUID) from CA_CashStatement"));
    }

    /**
     * Builds a bank debit line on account a2 and bank line ba1 for 2026 period 12, tied to voucher
     * line vl1; only the amount varies.
     */
    private CorpStatement statement(String amount) {
        CorpStatement st = new CorpStatement();
        st.setCguid("n1");
        st.setIyear("2026");
        st.setIperiod("12");
        st.setDdate(Timestamp.valueOf("2026-12-17 00:00:00"));
        st.setDvoudate(Timestamp.valueOf("2026-12-17 00:00:00"));
        st.setCaccountguid("a2");
        st.setCbankacctguid("ba1");
        st.setCurrency("rmb");
        st.setIdcdir(1);
        st.setIamount(new BigDecimal(amount));
        st.setIstatus(1);
        st.setIdatasource(1);
        st.setCvoucherguid("vl1");
        return st;
    }

    @Test
    public void aSavedLineIsWrittenAndMarksItsVoucherLineThenAnUpdateRewritesIt() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values ('vl1', 'v9', 'a2', 70, 0)");
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth) values ('CA', 2026, 12)");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 12, '2026-12-01', '2026-12-31', 1)");
        db.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iPrecision) values ('rmb', 'RMB', 'Yuan', 1, 2)");
        db.update("insert into GL_Account (cGUID, cCode, cName, iLeaf, iStatus, iBank) values ('a2', '1002', 'Bank', 1, 1, 1)");
        // Bank line ba1 matches the cBankAcctGUID of both the initialisation row below and the
        // built line.
        db.update("insert into CM_BankLine (cGUID, iStatus) values ('ba1', 1)");
        // iFlag 1 with both an account and a bank line set, like the bank row i2 in
        // CaSmallServicesTest.
        db.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, cBankAcctGUID, dStartDate, iFlag) values ('i1', 'a2', 'ba1', '2026-01-01', 1)");

        new CorpStatementService().save(statement("70"), false);
        // A single query checks both the stored bank line and the amount at two decimals.
        assertEquals("ba1 70.00", db.getStringResult("select cBankAcctGUID + ' ' + cast(cast(iAmount as decimal(10,2)) as varchar) from CA_CorpStatement where cGUID='n1'"));
        assertEquals("1", db.getStringResult("select cast(iCAImport as varchar) from GL_VoucherLine where cGUID='vl1'"));

        // An update with the same id n1 and amount 80 is expected to leave the row at 80.00.
        new CorpStatementService().update(statement("80"));
        assertEquals("80.00", db.getStringResult("select cast(iAmount as decimal(10,2)) from CA_CorpStatement where cGUID='n1'"));
    }
}
