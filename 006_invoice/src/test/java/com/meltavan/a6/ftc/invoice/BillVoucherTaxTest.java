/*
 * Tests voucher generation from a purchase bill and the input-tax voucher created beside it. setUp
 * builds a minimal ledger: GL and TX open at December 2026, one period, a voucher type, three
 * accounts with one marked as input VAT, a supplier, a user, preferences, and the bill, system and
 * transaction-type records. generate sends one balanced voucher through TempSaveVouService. The
 * tests check that the tax voucher row appears, and that a period already summarised keeps the
 * voucher but refuses the tax voucher.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.voucher.service.TempSaveVouService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;

/** A purchase bill becomes a voucher, and its input VAT line a tax voucher (006's tax split). */
public class BillVoucherTaxTest {

    /**
     * Preference codes and values in pairs, each inserted as one row of AOS_PREF_VALUE in setUp.
     */
    private static final String[] PREFS = { "A6_TX_TaxRateDecLen", "2", "GL_IsSettleTypeNotNull", "1",
            "GL_IsCheckCodeNotNull", "n", "GL_IsCashFItemNotNull", "n", "GL_IsCashFAtItemNotNull", "n",
            "U3_GL_AutoMark", "y", "GL_BreakNumAutoFillUp", "n", "GL_VCVoucherControl", "n",
            "GL_IsFVoucherBreakNumber", "y", "GL_Param_CurrDecLen", "2", "GL_VouCodeLength", "4",
            "GL_VouCodePrefix", "0", "U3_GL_AltSelfVoucher", "n" };

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Both the GL and TX subsystems are initialised and current at 2026/12, matching the
        // voucher date used by generate.
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth, iInitState) values ('GL', 2026, 12, 2026, 1, 1), ('TX', 2026, 12, 2026, 1, 1)");
        db.update("insert into CO_VersionInfo (cDataVersion) values ('A6 8.0')");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 12, '2026-12-01', '2026-12-31', 1)");
        db.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iPrecision) values ('rmb', 'RMB', 'Yuan', 1, 2)");
        db.update("insert into GL_VoucherType (cGUID, cCode, cName, iStatus, iVoucherLimit, iNumber) values ('vt1', 'J', 'General', 1, 0, 1)");
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, iBalanceDir, iLevel, iLeaf, iStatus,"
                + " iBank, iCash, iContact, iCashFlow, iQuantity) values"
                + " ('a1403', '1403', '1403', 'Materials', 'Materials', 1, 1, 1, 1, 0, 0, 0, 0, 0),"
                + " ('a2221', '222101', '222101', 'Input VAT', 'Input VAT', 1, 1, 1, 1, 0, 0, 0, 0, 0),"
                + " ('a2202', '2202', '2202', 'Payables', 'Payables', -1, 1, 1, 1, 0, 0, 0, 0, 0)");
        // iVatTaxSign 2 marks account a2221 as the input-VAT account whose line becomes the tax
        // voucher.
        db.update("insert into TX_TXAccount (cAcctGUID, iVatTaxSign) values ('a2221', 2)");
        // The supplier's reg code is what the tax voucher carries as cSupTaxNo.
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('s1', 'S01', 'Acme', '9131001X')");
        db.update("insert into AOS_RMS_USER (cGUID, cCode, cName, cRealName, iENABLE) values ('1', 'u1', 'clerk', 'Clerk', 'Y')");
        for (int i = 0; i < PREFS.length; i += 2) {
            db.update("insert into AOS_PREF_VALUE (cCode, cValue) values (?, ?)", PREFS[i], PREFS[i + 1]);
        }
        db.update("insert into V_AOS_FAP_SYSTEM (cGUID, cCode, cName) values ('sys1', 'AP', 'Payables')");
        db.update("insert into BILL_BILLS (cGUID, cBillName, cClass) values ('bt1', 'Purchase invoice', 'sys1')");
        db.update("insert into GL_TranType (cGUID, cCode, cSubSysCode, cTranName) values ('t1', '0401', 'AP', 'Purchase invoice生成凭证')");
        // Bill b7 is the one listed in generate, so the service can find its relation record and
        // timestamp.
        db.update("insert into V_VouRelation (cGUID, cTimeStamp) values ('b7', '1')");
    }

    private static NoCaseMap line(String acct, String dir, String amt) {
        // NoCaseMap lets lowercase keys here match however the service spells them.
        NoCaseMap l = new NoCaseMap();
        l.put("cacctguid", acct);
        l.put("csummary", "invoice 7");
        l.put("cdirection", dir);
        l.put("iamt", amt);
        return l;
    }

    /** Materials 1000 and input VAT 130 against the supplier's payable 1130. */
    private Map generate() {
        NoCaseMap vou = new NoCaseMap();
        vou.put("autosave", "true");
        vou.put("cbilltype", "bt1");
        // The bill list is a mutable list holding only bill b7, under bill type bt1.
        vou.put("cbilllist", new ArrayList<String>(java.util.Arrays.asList("b7")));
        vou.put("cvoutypeguid", "vt1");
        vou.put("dvoudate", "2026-12-17");
        List<NoCaseMap> lines = new ArrayList<NoCaseMap>();
        // Debits 1000 + 130 equal the credit 1130, so the voucher balances; only the payable line
        // names the supplier.
        lines.add(line("a1403", "DEBIT", "1000"));
        lines.add(line("a2221", "DEBIT", "130"));
        NoCaseMap payable = line("a2202", "CREDIT", "1130");
        payable.put("csupguid", "s1");
        lines.add(payable);
        vou.put("voulinelist", lines);
        List<NoCaseMap> l = new ArrayList<NoCaseMap>();
        l.add(vou);
        // The service takes a list of vouchers and returns a map whose guids list holds the saved
        // voucher ids and whose message list holds warnings.
        return (Map) new TempSaveVouService().doService(l);
    }

    @Test
    public void theBillsVoucherGetsItsInputTaxVoucher() {
        String id = (String) ((List) generate().get("guids")).get(0);
        Map tax = db.getOneRecorder("select iRows, cSupGUID, cSupTaxNo, iTaxAmount, iDataSource from TX_PaymentVoucher where cVouGUID=?", id);
        // iRows 2 is the position of the VAT line in the voucher.
        assertEquals(2, ((Number) tax.get("iRows")).intValue());
        assertEquals("9131001X", tax.get("cSupTaxNo"));
        assertEquals(0, new BigDecimal("130").compareTo((BigDecimal) tax.get("iTaxAmount")));
        // The expected iDataSource is 2 for a tax voucher made from a bill's voucher.
        assertEquals(2, ((Number) tax.get("iDataSource")).intValue());
    }

    @Test
    public void aSummarisedPeriodKeepsTheVoucherAndReportsTheTaxVoucherRefused() {
        // An existing tax voucher in 2026/12 with a summary id marks that period as already
        // summarised.
        db.update("insert into TX_PaymentVoucher (cGUID, iYear, iMonth, cVouGUID, cSumOutVATID) values ('old', 2026, 12, 'v0', 'sum1')");
        Map rtn = generate();
        // The voucher is still saved, one guid, while the message reports the refusal.
        assertEquals(1, ((List) rtn.get("guids")).size());
        assertTrue(rtn.toString(), ((List) rtn.get("message")).get(0).toString().contains("汇总"));
        // Only the existing row is there, so no new tax voucher was added.
        assertEquals(1, db.getNumberResult("select count(*) from TX_PaymentVoucher").intValue());
    }
}
