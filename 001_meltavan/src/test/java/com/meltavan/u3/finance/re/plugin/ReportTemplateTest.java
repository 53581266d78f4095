/*
 * Checks the template plug-ins on a fresh database: naming, inserting and renaming a private
 * template, saving public templates, copying a trade's public templates into its private ones, and
 * the template tree with the report variables. setUp seeds three public templates under trades 01
 * and 02, plus one private template of trade 01 that the copy must remove. Each plug-in gets its
 * SQL through setValue, with {name} placeholders filled from the bus. Results are read through
 * one(), or from the form's messages and widget values.
 */
package com.meltavan.u3.finance.re.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.fetcher.PubTemplateTreeFetcher;

/**
 * A new or renamed report template, and the public templates
 * (save, copy to a trade's templates, the tree, the report variables).
 */
public class ReportTemplateTest {

    private DbSvr db;

    private AbstractForm form;

    @Before
    public void setUp() {
        HostDb.openFresh();
        db = DbSvr.getDefaultDbService();
        // Trade 01 has types 0 and 1, as 01.00 and 01.01; trade 02 has type 0 only.
        db.execute("insert into RE_PUBTEMPLATE (cGUID, cReportName, iLevel, cRptBuf, iType, cFatherId, cLabels) values"
                + " ('01.00', 'Balance sheet', 1, 'buf-bs', 0, '01', '0:Sheet1;'), ('01.01', 'Income', 1, 'buf-is', 1, '01', null),"
                + " ('02.00', 'Balance sheet', 1, 'buf-bs2', 0, '02', null)");
        // 'old' belongs to trade 01 and must be gone once that trade's public templates are copied
        // in.
        db.execute("insert into RE_PRIREPORT (cGUID, cReportName, iType, cTradeCode) values ('old', 'Old', 0, '01')");
        form = new AbstractForm("templates");
    }

    @After
    public void tearDown() {
        // the public-template save writes its script to the path the code names, here a file of
        // that name in the working directory
        for (File f : new File(".").listFiles()) {
            if (f.getName().startsWith("c:\\re_pubtemplate")) {
                f.delete();
            }
        }
    }

    private Object one(String sql) {
        // Returns the first column of the first row, so the select must name one column and match
        // at least one row.
        return ((Map) db.getListResult(sql).get(0)).values().iterator().next();
    }

    @Test
    public void newThenRenamedReport() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("repname", "Cash");
        // The name check passes without an exception, and the same bus then goes to the insert.
        new CheckReportNamePlugin().doSubmitAction(form, bus);
        NewrepInsertPlugin insert = new NewrepInsertPlugin();
        insert.setValue("message", "saved");
        insert.doSubmitAction(form, bus);
        // The insert posts the configured message text to the form.
        assertEquals("[saved]", form.getMessages().toString());
        String id = (String) one("select cGUID from RE_PRIREPORT where cReportName = 'Cash'");

        bus = new DataMsgBus();
        bus.send("cGUID", id);
        bus.send("cReportName", "Cash");
        // Puts the current name from the bus into the oldname widget.
        new ModifyReportPlugin().onFormCreate(form, bus);
        assertEquals("Cash", form.getWidgetValues().get("oldname"));
        ModifyRptUpdate update = new ModifyRptUpdate();
        // cMender and dMendDate are not on the bus, so the plug-in fills them in; cMender is
        // checked below.
        update.setValue("sql", "update RE_PRIREPORT set cReportName = {newname}, cMender = {cMender}, dMendDate = {dMendDate}"
                + " where cGUID = {cGUID}");
        bus.send("newname", "Cash and bank");
        update.doSubmitAction(form, bus);
        assertEquals("Cash and bank", one("select cReportName from RE_PRIREPORT where cGUID = '" + id + "'"));
        // With no session.userId set, the acting user is "1".
        assertEquals("1", one("select cMender from RE_PRIREPORT where cGUID = '" + id + "'"));
    }

    @Test
    public void aNameOfMoreThan80BytesIsRefused() {
        DataMsgBus bus = new DataMsgBus();
        // The name has 29 characters, well under 80, so the refusal shows that the limit is
        // counted in bytes; in UTF-8 these take 87.
        bus.send("repname", "报表名称报表名称报表名称报表名称报表名称报表名称报表名称报");
        try {
            new CheckReportNamePlugin().doSubmitAction(form, bus);
            fail("a long name passed");
        } catch (CodeException e) {
            assertEquals("re.reportname", e.getCode());
        }
    }

    @Test
    public void publicTemplatesAreSavedAndCopiedToTheTradesTemplates() {
        SavePubRpt save = new SavePubRpt();
        save.setValue("sql", "select cGUID, cReportName, cRptBuf, iType, cFatherId from RE_PUBTEMPLATE where cGUID = {cGUID}");
        save.setValue("insertsql", "insert into RE_PUBTEMPLATE (cGUID, cReportName, iLevel, cRptBuf, iType, cFatherId, cLabels)"
                + " values ({cGUID}, {name}, 1, {cRptBuf}, {itype}, {trade}, {cLabels})");
        save.setValue("updatesql", "update RE_PUBTEMPLATE set cReportName = {name}, cRptBuf = {cRptBuf}, cLabels = {cLabels}"
                + " where cGUID = {cGUID}");
        DataMsgBus bus = new DataMsgBus();
        bus.send("itype", "1");
        bus.send("trade", "01");
        bus.send("name", "Income 2");
        bus.send("cRptBuf", "buf-new");
        // The public template's cGUID is formed from trade and type: trade 01 with itype 1 gives
        // 01.01, which exists, so it is updated instead of inserted.
        save.doSubmitAction(form, bus);
        assertEquals("Income 2", one("select cReportName from RE_PUBTEMPLATE where cGUID = '01.01'"));
        bus.send("itype", "2");
        // Trade 01 with itype 2 gives 01.02, which does not exist yet, so this save inserts it.
        save.doSubmitAction(form, bus);
        assertEquals("buf-new", one("select cRptBuf from RE_PUBTEMPLATE where cGUID = '01.02'"));

        InitialPrireportPlugin init = new InitialPrireportPlugin();
        // The trade setting names the bus key, here tradecode, that holds the trade code.
        init.setValue("trade", "tradecode");
        init.setValue("pubreportsql", "select cGUID, cReportName, cRptBuf, iType, cLabels from RE_PUBTEMPLATE where cFatherId = {cTradeCode}");
        init.setValue("deletesql", "delete from RE_PRIREPORT where cTradeCode = {cTradeCode}");
        init.setValue("insertsql", "insert into RE_PRIREPORT (cGUID, cReportName, cRptBuf, iType, cLabels, cTradeCode, cCreator,"
                + " dMendDate) values ({cGUID}, {cReportName}, {cRptBuf}, {iType}, {cLabels}, {cTradeCode}, {cCreator}, {dMendDate})");
        bus = new DataMsgBus();
        bus.send("tradecode", "01");
        // Trade 01 now has three public templates, 01.00, 01.01 and 01.02; the old private
        // templates are deleted, and all three are copied with user 1 as creator.
        init.doSubmitAction(form, bus);
        assertEquals(3L, ((Number) one("select count(*) from RE_PRIREPORT where cTradeCode = '01' and cCreator = '1'")).longValue());
        assertEquals(0L, ((Number) one("select count(*) from RE_PRIREPORT where cGUID = 'old'")).longValue());
    }

    @Test
    public void treeAndReportVariablesOfTheTemplateEditor() {
        PubTemplateTreeFetcher tree = new PubTemplateTreeFetcher();
        tree.setValue("sqlid", "pubtemplate.tree");
        tree.setValue("root", "Templates");
        // The root node, named by the root setting, comes first in the list.
        List<Map> nodes = tree.getTreeNodes(new DataMsgBus());
        assertEquals("Templates", nodes.get(0).get("_text"));
        assertEquals(6, nodes.size());

        DataMsgBus bus = new DataMsgBus();
        new InitPubRptPlugin().onFormCreate(form, bus);
        // The variables go on the bus, not on the form, as one semicolon-separated string.
        assertEquals("COMPANYNAME;MONEYUNIT;REPORTPERIOD;FINCOUNTCODE;INDUSTRYID;INTAXYEAR;REGISTEREDCAPITAL;TAXNO;REPRESENT;TAXSTARTPERIOD;TAXENDPERIOD;TELEPHONE;TRADECODE;TRADETYPE", bus.get("reportvar"));
    }
}
