package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.webservice.InvoiceWS;
import com.meltavan.host.HostDb;
import com.meltavan.host.WebServiceHost;
import com.meltavan.platform.db.DbSvr;

/** The invoice web service, called as the web-service host calls it. */
public class WebServiceTest {

    private final DbSvr db = DbSvr.getDefaultDbService();
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty session.
     */
    private final Map<String, Object> session = WebServiceHost.newSession();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_TaxAmtDecLen', '2')");
        // The period ends at 23:59:59 on its last day, so the row dates kr 20261105 and rq
        // 20261120 both fall inside it.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values"
                + " (2026, 11, '2026-11-01', '2026-11-30 23:59:59', 1)");
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('s1', 'S01', 'North Steel', '91310001A')");
        db.update("insert into AOS_RMS_USER (cGUID, cPKID, cDESCP, iENABLE) values ('u1', 'u1', 'Wang Li', 1),"
                + " ('u2', 'u2', 'Old User', 0)");
    }

    private <T> T call(Callable<T> call) throws Exception {
        return WebServiceHost.call("127.0.0.1", session, call);
    }

    /**
     * Only the head varies; the data is one fixed row whose dm, hm and xf give the code, invoice
     * number and supplier.
     */
    private String saveXml(final String head) throws Exception {
        return call(new Callable<String>() {
            public String call() {
                return new InvoiceWS().saveXMLInvoice("<invoices><head>" + head + "</head><data><row><dm>3100201</dm>"
                        + "<hm>00012345</hm><xf>91310001A</xf><kr>20261105</kr><je>1000</je><se>130</se>"
                        + "<rq>20261120</rq><sl>0.13</sl><mw>x</mw><gd>0</gd></row></data></invoices>");
            }
        });
    }

    @Test
    public void xmlInvoiceIsSavedAsInputInvoice() throws Exception {
        // The row's xf resolves to supplier s1, je 1000 becomes iNTaxAmount, and se 130 becomes
        // iTaxAmount. The rate sl 0.13 is stored as iTaxRate 13, a percentage.
        assertEquals("", saveXml("<accid>001</accid>"));
        assertEquals("[{cSupGUID=s1, iYear=2026, iMonth=11, iNTaxAmount=1000.000000000, iTaxRate=13.000000000,"
                + " iTaxAmount=130.000000000, iCheckResult=1}]", db.getListResult("select cSupGUID, iYear, iMonth,"
                + " iNTaxAmount, iTaxRate, iTaxAmount, iCheckResult from TX_InputVATInvoice").toString());
        // The account id read from accid stays in the session after the call.
        assertEquals("001", session.get("accountID"));
    }

    @Test
    public void xmlWithoutAccountIsRefused() throws Exception {
        // Without accid the call is refused before any row is stored, so the count stays 0.
        assertEquals("<error0>所选帐套ID不能为空<error0/>", saveXml(""));
        assertEquals(0, db.getNumberResult("select count(*) from TX_InputVATInvoice").intValue());
    }

    /**
     * The head is fixed with accid 001, so these tests reach the data handling.
     */
    private String post(final String data) throws Exception {
        return call(new Callable<String>() {
            public String call() {
                return new InvoiceWS().saveXMLInvoice("<invoices><head><accid>001</accid></head>" + data + "</invoices>");
            }
        });
    }

    @Test
    public void xmlWithoutDataIsAnsweredWithAnError() throws Exception {
        // With no data element, the answer is a single error0 and no row errors.
        assertEquals("<error0>所选帐套row不能为空<error0/>", post(""));
    }

    @Test
    public void rowWithAnUnreadableAmountIsReportedNotDropped() throws Exception {
        // This row's se is 13O, with a letter O in place of a zero, and it has no mw. The expected
        // answer reports row 1 as filtered with three listed reasons rather than skipping it
        // silently.
        assertEquals("<error0>第1条数据被过滤掉，原因如下：<error0/><error1>发票类型列不能为空<error1/>"
                + "<error2>红字发票列不能为空<error2/><error3>作废发票列不能为空<error3/>",
                post("<data><row><dm>3100201</dm><hm>00012345</hm><xf>91310001A</xf><kr>20261105</kr><je>1000</je>"
                        + "<se>13O</se><rq>20261120</rq><sl>0.13</sl><gd>0</gd></row></data>"));
    }

    @Test
    public void refusedRowLeavesTheStoredInvoiceOfThatNumber() throws Exception {
        // The stored invoice old1 has the same cCode 3100201 and cInvoiceCode 00012345 that the
        // posted row sends as dm and hm.
        db.update("insert into TX_InputVATInvoice (cGUID, cCode, cInvoiceCode, iYear, iMonth, iTaxAmount, iCheckResult,"
                + " iStatus, iTaxInvoCat) values ('old1', '3100201', '00012345', 2026, 11, 99, 1, 1, 1)");
        // sl 2 is refused with a single reason, so the row is never saved.
        assertEquals("<error0>第1条数据被过滤掉，原因如下：<error0/><error1>税率(%)不能大于100<error1/>",
                post("<data><row><dm>3100201</dm><hm>00012345</hm><xf>91310001A</xf><kr>20261105</kr><je>1000</je>"
                        + "<se>130</se><rq>20261120</rq><sl>2</sl><gd>0</gd></row></data>"));
        // old1 is still the only row, so a refused row neither replaces nor removes the stored
        // invoice.
        assertEquals("[{cGUID=old1}]", db.getListResult("select cGUID from TX_InputVATInvoice").toString());
    }

    @Test
    public void invoicesSavedOnOneDayGetDifferentBillCodes() throws Exception {
        StringBuilder rows = new StringBuilder();
        // 1500 rows with hm 10000001 to 10001500 and the same dates, all saved in one call.
        for (int i = 1; i <= 1500; i++) {
            rows.append("<row><dm>3100201</dm><hm>").append(10000000 + i).append("</hm><xf>91310001A</xf><kr>20261105</kr>"
                    + "<je>1000</je><se>130</se><rq>20261120</rq><sl>0.13</sl><gd>0</gd></row>");
        }
        assertEquals("", post("<data>" + rows + "</data>"));
        // Each of the 1500 stored invoices must get its own cBillCode, so the distinct count has
        // to equal the row count.
        assertEquals("{n=1500, codes=1500}", db.getOneRecorder("select count(*) n, count(distinct cBillCode) codes"
                + " from TX_InputVATInvoice").toString());
    }

    @Test
    public void enabledUsersAreListed() throws Exception {
        String[] users = call(new Callable<String[]>() {
            public String[] call() {
                return new InvoiceWS().getUser("001");
            }
        });
        // Only the enabled user u1 is listed, as id#description; u2 has iENABLE 0.
        assertEquals("[u1#Wang Li]", Arrays.toString(users));
    }
}
