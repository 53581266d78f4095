/*
 * Covers four template plug-ins against a fresh host database. ImportTemplatePlugin copies
 * template types from the CS_ tables into the AOS_PRINT_ tables, and TemplateXmlPlugin exports and
 * imports template XML files under web.realPath/supantemplate. SynaTemplateVarPlugin copies types,
 * fields and templates from a second H2 database, and HistoryServerPlugin lists remembered
 * servers. Each test starts from HostDb.openFresh with the template directory emptied, and
 * plug-ins receive their input as bus values through submit.
 */
package com.meltavan.a6.account.xprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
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

/** Template types imported, templates to and from disk and from another server, the server history. */
public class TemplateStoreTest {

    private static File dir;
    private final DbSvr db = DbSvr.getDefaultDbService();

    @BeforeClass
    public static void web() {
        File web = new File("target/web");
        System.setProperty("web.realPath", web.getAbsolutePath());
        // Only the path is set here; the directory may not exist yet.
        dir = new File(web, "supantemplate");
    }

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Files left by an earlier test are removed so the export check sees only its own output;
        // a missing directory is skipped.
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
            f.delete();
        }
        // p0 is a leaf with inner code 01, the parent the import places the new type under.
        db.update("insert into AOS_PRINT_TYPE (cGUID,cCode,cName,iLeaf,cInnerCode) values ('p0','01','Finance',1,'01')");
        db.update("insert into CS_TEMPLATE (cGUID,cName,CTPLTYPEGUID,iLines) values ('ct1','Receipt','tt1',10)");
        // iAMT belongs to tb2, whose CTABLE is lines; the import test expects that as the field's
        // list id.
        db.update("insert into CS_TPLTABLE (cGUID,CTPLTYPEGUID,CMEMO,IFLAG,CTABLE) values ('tb1','tt1','Head','0','head'), ('tb2','tt1','Lines','1','lines')");
        db.update("insert into CS_TEMPLATEVARS (cGUID,cCode,cName,CTABLE) values ('v1','cNo','Number','tb1'), ('v2','iAMT','Amount','tb2')");
    }

    private AbstractForm submit(SubmitListener plugin, String action, Object... keyValues) {
        AbstractForm form = new AbstractForm("tpl");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.setNewAction(action);
        // keyValues alternate name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            bus.send((String) keyValues[i], keyValues[i + 1]);
        }
        plugin.doSubmitAction(form, bus);
        return form;
    }

    private String one(String sql) {
        return db.getStringResult(sql);
    }

    @Test
    public void importCopiesTheTypesOnceAndSetDataSourceAddsThePageBreak() {
        Map type = new NoCaseMap();
        type.put("cguid", "tt1");
        type.put("ccode", "R");
        type.put("cname", "Receipts");
        List list = Arrays.asList(type);

        assertEquals(Arrays.asList("导入成功！"), submit(new ImportTemplatePlugin(), "importTemplate", "cparentid", "p0", "list", list).getMessages());
        // The new type's inner code joins the parent's 01 and its own code R with "!".
        assertEquals("01!R", one("select cInnerCode from AOS_PRINT_TYPE where cGUID='tt1'"));
        // The parent stops being a leaf once it has a child.
        assertEquals("0", one("select cast(iLeaf as varchar) from AOS_PRINT_TYPE where cGUID='p0'"));
        assertEquals("lines", one("select cListID from AOS_PRINT_ENTITY_FIELD where cKeyField='iAMT'"));
        // iLineNum 10 comes from the iLines of the CS_TEMPLATE row of the same type.
        assertEquals("10", one("select cast(iLineNum as varchar) from AOS_PRINT_TEMPLATE where cType='tt1'"));
        // A second import of the same type gets the already-imported message instead of the
        // success message.
        assertEquals(Arrays.asList("模板类型已经导入！"), submit(new ImportTemplatePlugin(), "importTemplate", "cparentid", "p0", "list", list).getMessages());

        // Gives every template a page element, so setDataSource has a place for the break.
        db.update("update AOS_PRINT_TEMPLATE set cTemplate='<Report><WorkSheet><PrintPage><Page/></PrintPage></WorkSheet></Report>'");
        submit(new ImportTemplatePlugin(), "setDataSource", "cguids", Arrays.asList("tt1"));
        String xml = one("select cTemplate from AOS_PRINT_TEMPLATE where cType='tt1'");
        assertTrue(xml, xml.contains("<Page-break") && xml.contains("footerRows=\"1\""));
    }

    @Test
    public void templatesGoToDiskAndComeBackWholeAcrossTheReadBuffer() throws Exception {
        // t2 has empty content and only receipt.xml appears after export, so an empty template
        // yields no file; files are named by cCode.
        db.update("insert into AOS_PRINT_TEMPLATE (cGUID,cCode,cTemplate) values ('t1','receipt','<Report/>'), ('t2','empty','')");
        submit(new TemplateXmlPlugin(), "export");
        assertEquals(Arrays.asList("receipt.xml"), Arrays.asList(dir.list()));

        StringBuilder text = new StringBuilder();
        // 10239 ASCII bytes place the first of the two following characters, three bytes each in
        // UTF-8, at byte offsets 10239 to 10241, so the import must decode it whole.
        for (int i = 0; i < 10239; i++) {
            text.append('x');
        }
        text.append("账簿");
        FileOutputStream out = new FileOutputStream(new File(dir, "receipt.xml"));
        out.write(text.toString().getBytes("utf-8"));
        out.close();
        submit(new TemplateXmlPlugin(), "import");
        assertEquals(text.toString(), one("select cTemplate from AOS_PRINT_TEMPLATE where cCode='receipt'"));
    }

    @Test
    public void templatesAreCopiedFromAnotherServerByTypeAndById() {
        // The unique in-memory name keeps runs apart, and DB_CLOSE_DELAY=-1 keeps the source alive
        // after openFresh switches away from it.
        String source = "jdbc:h2:mem:src" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
        HostDb.open(source);
        // Rows inserted here form the source server's data.
        db.update("insert into AOS_PRINT_TYPE (cGUID,cName,cParentID,iLeaf) values ('g','Vouchers','000000',0), ('s1','Receipt','g',1), ('s2','Payment','g',1)");
        db.update("insert into AOS_PRINT_ENTITY_FIELD (cGUID,cType,cField) values ('f1','s1','cNo'), ('f2','s2','iAMT')");
        db.update("insert into AOS_PRINT_TEMPLATE (cGUID,cType,cName) values ('t1','s1','Receipt A4'), ('t2','s2','Payment A4')");
        // The target starts with stale s1 and t1 rows that the copy must overwrite.
        HostDb.openFresh();
        db.update("insert into AOS_PRINT_TYPE (cGUID,cName,cParentID,iLeaf) values ('s1','old','g',1)");
        db.update("insert into AOS_PRINT_TEMPLATE (cGUID,cType,cName) values ('t1','s1','old')");
        // The server value srchost;acct used below names srchost, the suffix of this property,
        // which points at the source URL.
        System.setProperty("sqlserver.srchost", source);

        // type4 copies one template by id, so t1 takes the source name.
        submit(new SynaTemplateVarPlugin(), "syn", "server", "srchost;acct", "type4", "t1");
        assertEquals("Receipt A4", one("select cName from AOS_PRINT_TEMPLATE where cGUID='t1'"));
        // With select1, select3 and select4 set, the types under g, their entity fields and their
        // templates are all copied, as the next three assertions check.
        submit(new SynaTemplateVarPlugin(), "syn", "server", "srchost;acct", "type2", "g", "select1", "true", "select3", "true", "select4", "true");
        assertEquals("Receipt,Payment", one("select group_concat(cName order by cGUID) from AOS_PRINT_TYPE where cParentID='g'"));
        assertEquals("cNo,iAMT", one("select group_concat(cField order by cGUID) from AOS_PRINT_ENTITY_FIELD"));
        assertEquals("Receipt A4,Payment A4", one("select group_concat(cName order by cGUID) from AOS_PRINT_TEMPLATE where cType like 's%'"));
        try {
            // An empty server value must throw with the empty-source message.
            submit(new SynaTemplateVarPlugin(), "syn", "server", "");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("源地址为空"));
        }
    }

    @Test
    public void theServerHistoryListsTheServersThatMatch() {
        // The template directory is created here, since setUp only empties it when it exists.
        dir.mkdirs();
        HistoryServerPlugin.addServer("dbhost1;acct");
        HistoryServerPlugin.addServer("other;acct");
        // The filter host1 matches dbhost1;acct even though host1 does not start it, while
        // other;acct is left out.
        List<Map> items = new HistoryServerPlugin().getListItems(new AbstractForm("tpl"), new DataMsgBus(), "host1");
        assertEquals(1, items.size());
        assertEquals("dbhost1;acct", items.get(0).get("value"));
    }
}
