/*
 * Drives AccountPrintPlugin through its submit actions against a fresh host database. Templates
 * come from AOS_PRINT_TEMPLATE, and the printed data comes from a parent-form plug-in that the
 * test registers. getPrintList2 returns a page count and a path, and getPageData then reads one
 * page from that path.
 */
package com.meltavan.a6.account.xprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/** The template print front end, with the printed data from the parent form. */
public class AccountPrintPluginTest {

    /** The parent form's plug-in: on its load action it puts the head and the pages of rows on the bus. */
    public static class ParentForm implements SubmitListener {
        /**
         * Sends two pages, rows a and b and then row c, which is why the tests expect pagenum 2.
         */
        public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
            if (bus.isAction("loadPrint")) {
                Map head = new NoCaseMap();
                head.put("title", "Cash");
                bus.send("HEAD", head);
                // Row b carries a zero amount, which the first test expects not to be printed as
                // the number 0.
                bus.send("DETAIL", Arrays.asList(Arrays.asList(row("a", "1234.5"), row("b", "0")), Arrays.asList(row("c", "7"))));
            }
        }

        private static Map row(String summary, String amount) {
            Map row = new NoCaseMap();
            row.put("cSummary", summary);
            row.put("iDebitAMT", new BigDecimal(amount));
            return row;
        }
    }

    private final DbSvr db = DbSvr.getDefaultDbService();

    @BeforeClass
    public static void web() throws Exception {
        // The directory is created before it becomes web.realPath, so saved pages have somewhere
        // to go.
        File web = new File("target/web");
        web.mkdirs();
        System.setProperty("web.realPath", web.getAbsolutePath());
        // The getPrintList2 calls pass parentFormid cashbook and expect ParentForm's title on the
        // page, so this property ties that id to ParentForm.
        System.setProperty("form.cashbook", ParentForm.class.getName());
    }

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Two currency decimals are what make 1234.5 print as 1,234.50.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('gl_param_currdeclen','2')");
        // Both templates share the code cashjournal; only t1 has iDefault 1 and only t2 has
        // iSystem 1.
        db.update("insert into AOS_PRINT_TEMPLATE (cGUID,cCode,cType,iDefault,iSystem,cTemplate,iLineNum,iNestedFlag) values"
                + " ('t1','cashjournal','ty1','1','0','<Report/>',2,0), ('t2','cashjournal','ty1','0','1','<Report/>',2,0)");
    }

    private AbstractForm submit(String action, Object... keyValues) {
        AbstractForm form = new AbstractForm("print");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.setNewAction(action);
        // keyValues alternate name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            bus.send((String) keyValues[i], keyValues[i + 1]);
        }
        new AccountPrintPlugin().doSubmitAction(form, bus);
        return form;
    }

    @Test
    public void pagesFromTheParentFormAreSavedFormattedAndServedPageByPage() {
        Map result = (Map) submit("getPrintList2", "templateId", "t1", "sp_printype", "simpleprint",
                "parentFormid", "cashbook", "action", "loadPrint").getReturn();

        assertEquals(2, result.get("pagenum"));
        // Page file "1" is the first page, holding rows a and b.
        String page = (String) submit("getPageData", "path", result.get("path"), "filename", "1").getReturn();
        assertTrue(page, page.contains("\"iDebitAMT\":\"1,234.50\""));
        assertTrue(page, !page.contains("\"iDebitAMT\":0") && page.contains("\"title\":\"Cash\""));
        // A path with no saved pages yields "" rather than an error.
        assertEquals("", submit("getPageData", "path", new File("target").getAbsolutePath(), "filename", "1").getReturn());
    }

    @Test
    public void theDefaultTemplateOfACodeIsChosenAndAMissingOneIsReported() {
        // For the same code, the default template wins over the system one.
        assertEquals("t1", submit("getTemplateId", "templateCode", "cashjournal").getReturn());
        assertEquals("no_template", submit("getPrintList2", "templateId", "t9").getReturn());
        // No bank template is inserted, so this also reports no_template.
        assertEquals("no_template", submit("getBankTemplate").getReturn());
        Map byCode = (Map) submit("getPrintList2", "templateCode", "cashjournal", "sp_printype", "simpleprint",
                "parentFormid", "cashbook", "action", "loadPrint").getReturn();
        assertEquals(2, byCode.get("pagenum"));
    }
}
