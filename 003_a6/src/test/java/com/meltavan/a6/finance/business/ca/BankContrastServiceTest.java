/*
 * Seeds three bank statement lines and three bank journal lines on account ba1, runs
 * BankContrastService's reconciliation on each side's unreconciled lines, then cancels it. The two
 * queries give contrast the rows to pair, with columns aliased to lower case. Reconciled rows get
 * iBankContrast 0 in both tables and the rest stay null, which marks() lists per GUID. Pairs 1 and
 * 2 agree on amount, direction, settlement mode and number (pair 1 is a day apart); pair 3 differs
 * in amount, 75 against 80, and stays open.
 */
package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.ca.service.BankContrastService;
import com.meltavan.host.Beans;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;

/** Bank reconciliation of bank statement lines with the company's bank journal. */
public class BankContrastServiceTest {

    /**
     * Only account ba1's bank lines not yet reconciled (iBankContrast null) are offered.
     */
    private static final Eso BANK = new Eso("select cGUID cguid, dDate ddate, iDCDir idcdir, iAmount iamount, cSettleModeGUID csettlemodeguid,"
            + " cSettleNo csettleno, cRemark cremark from CA_BankStatement where cBankAcctGUID='ba1' and iBankContrast is null", new Object[0]);
    /**
     * The journal side is built the same way, but it takes cSummary where the bank side takes
     * cRemark.
     */
    private static final Eso CORP = new Eso("select cGUID cguid, dDate ddate, iDCDir idcdir, iAmount iamount, cSettleModeGUID csettlemodeguid,"
            + " cSettleNo csettleno, cSummary csummary from CA_CorpStatement where cBankAcctGUID='ba1' and iBankContrast is null", new Object[0]);

    /**
     * All seeding and reading in these tests goes through the default database service.
     */
    private final DbSvr db = DbSvr.getDefaultDbService();
    private BankContrastService service;

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into CA_BankStatement (cGUID,cBankAcctGUID,dDate,iDCDir,iAmount,cSettleModeGUID,cSettleNo,cRemark) values"
                + " ('b1','ba1','2024-03-05',1,100,'s1','001','rent'), ('b2','ba1','2024-03-08',2,250,'s1','002','fee'),"
                + " ('b3','ba1','2024-03-09',1,75,'s1','003','misc')");
        db.update("insert into CA_CorpStatement (cGUID,cBankAcctGUID,dDate,iDCDir,iAmount,cSettleModeGUID,cSettleNo,cSummary) values"
                + " ('c1','ba1','2024-03-06',1,100,'s1','001','rent'), ('c2','ba1','2024-03-08',2,250,'s1','002','fee'),"
                + " ('c3','ba1','2024-03-09',1,80,'s1','003','misc')");
        // The service comes from the bean context rather than being built with new.
        service = (BankContrastService) Beans.context().getBean("bankContrastService");
    }

    /**
     * Reconciliation date and balance direction; the second test changes the direction.
     */
    private Map<String, Object> param() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("dContrastDate", "2024-03-31");
        // With direction '1' the first two pairs are expected to match.
        param.put("iBalanceDir", "1");
        return param;
    }

    /**
     * Lists cGUID=iBankContrast per row in GUID order; a null mark prints as 'null'.
     */
    private String marks(String table) {
        StringBuilder s = new StringBuilder();
        // The table name is concatenated into the SQL; only the two fixed names are used.
        for (Object row : db.getListResult("select cGUID, iBankContrast from " + table + " order by cGUID")) {
            // Rows come back as maps keyed by column name.
            s.append(((Map) row).get("cGUID")).append('=').append(((Map) row).get("iBankContrast")).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void linesOfTheSameAmountDirectionAndSettlementAreMatchedAndCanBeTakenBack() {
        // contrast answers true here, where two pairs match.
        assertTrue(service.contrast(BANK, CORP, param()));
        // b3 (75) has no journal line of the same amount, so it stays unmarked.
        assertEquals("b1=0 b2=0 b3=null", marks("CA_BankStatement"));
        assertEquals("c1=0 c2=0 c3=null", marks("CA_CorpStatement"));

        Map<String, String> cancel = new HashMap<String, String>();
        cancel.put("cBankAcctGUID", "ba1");
        cancel.put("dContrastDate", "2024-03-31");
        // Cancelling by account and reconciliation date clears the marks on both sides.
        service.canelContrast(cancel);
        assertEquals("b1=null b2=null b3=null", marks("CA_BankStatement"));
        assertEquals("c1=null c2=null c3=null", marks("CA_CorpStatement"));
    }

    @Test
    public void nothingMatchedIsReportedAsNoReconciliation() {
        Map<String, Object> param = param();
        // With direction '2' nothing pairs.
        param.put("iBalanceDir", "2");
        // contrast answers false and no bank line is marked.
        assertFalse(service.contrast(BANK, CORP, param));
        assertEquals("b1=null b2=null b3=null", marks("CA_BankStatement"));
    }
}
