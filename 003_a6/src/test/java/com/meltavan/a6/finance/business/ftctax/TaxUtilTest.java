/*
 * Replaces a taxpayer kind's voucher templates with copies of its preset rows and checks that
 * codes are resolved to GUIDs. Presets hold one row per template line, keyed by cTaxCode.
 * Category, voucher type and account are given as codes, which saveTaxVouTpl resolves through
 * TX_TaxCategory, GL_VoucherType and GL_Account. The template T99 inserted in setUp is not left
 * behind: kind 01 reads back T01, and kind 05 leaves no template at all.
 */
package com.meltavan.a6.finance.business.ftctax;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.ftctax.util.TaxUtil;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** The preset tax voucher templates of a taxpayer kind. */
public class TaxUtilTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into GL_Account (cGUID,cCode,cName) values ('a1','222101','VAT input'), ('a2','222102','VAT output'), ('a3','6403','Taxes')");
        db.update("insert into GL_VoucherType (cGUID,cCode,cName) values ('vt1','01','General')");
        db.update("insert into TX_TaxCategory (cGUID,cCode,cName) values ('tc1','VAT','VAT')");
        // Presets with cTaxCode 02 form template T01 with two lines: 222102 on side 1 and 222101
        // on side 2. Those with 03 form T09 with one line on 6403.
        db.update("insert into TX_TaxVoucherTplPreset (cTaxCode, cCode, cName, cTaxCategoryCode, cVouTypeCode, iRowNumber, cAcctCode, cSummary, iDCDir) values ('02','T01','VAT transfer','VAT','01',1,'222102','Transfer',1),"
                + " ('02','T01','VAT transfer','VAT','01',2,'222101','Transfer',2), ('03','T09','Other','VAT','01',1,'6403','x',1)");
        db.update("insert into TX_TaxVoucherTpl (cGUID,cCode) values ('old','T99')");
    }

    private String one(String sql) {
        return db.getStringResult(sql);
    }

    @Test
    public void theKindsPresetsReplaceTheTemplatesWithTheirCodesResolved() {
        // Asked for kind 01, the service leaves template T01, whose presets carry cTaxCode 02, and
        // not T09 from 03.
        TaxUtil.saveTaxVouTpl(db, "01");
        assertEquals("T01", one("select cCode from TX_TaxVoucherTpl"));
        // SQL + joins the two GUIDs with a space, so one value checks both lookups: VAT gives tc1
        // and 01 gives vt1.
        assertEquals("tc1 vt1", one("select cTaxCategoryGUID + ' ' + cVouTypeGUID from TX_TaxVoucherTpl"));
        assertEquals("a2 1", one("select l.cAcctGUID + ' ' + cast(l.iDCDir as varchar) from TX_TaxVoucherTplLine l where l.iRowNumber=1"));
        assertEquals("2", one("select cast(count(*) as varchar) from TX_TaxVoucherTplLine"));
    }

    /** A kind with two templates: each template's lines are written once. */
    @Test
    public void eachTemplateGetsItsOwnLinesOnce() {
        // Kind 04 has two templates: T09 with two lines and T10 with one.
        db.update("insert into TX_TaxVoucherTplPreset (cTaxCode, cCode, cName, cTaxCategoryCode, cVouTypeCode, iRowNumber, cAcctCode, cSummary, iDCDir) values"
                + " ('04','T09','VAT transfer','VAT','01',1,'222102','Transfer',1), ('04','T09','VAT transfer','VAT','01',2,'222101','Transfer',2),"
                + " ('04','T10','Surtax','VAT','01',1,'6403','Surtax',1)");
        TaxUtil.saveTaxVouTpl(db, "04");
        // Three lines, one per preset row; writing every line of the kind for each template would
        // have given six.
        assertEquals("3", one("select cast(count(*) as varchar) from TX_TaxVoucherTplLine"));
    }

    @Test
    public void aKindWithoutPresetsLeavesNoTemplates() {
        TaxUtil.saveTaxVouTpl(db, "05");
        assertEquals("0", one("select cast(count(*) as varchar) from TX_TaxVoucherTpl"));
    }
}
