/*
 * Exercises UploadService.initBase and the upload validators against a fresh database, for
 * periods, departments, storehouses, exchange rates and material stock limits. initBase takes a
 * flag, a table name, string rows, the database and a source tag. Its returned list is empty when
 * the rows go in, and holds a map with rtnflag false and a message naming the code when a row is
 * refused. After each call the tests read the tables back, including values filled in later. Two
 * tests call a validator directly on a single row instead of going through initBase.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.service.UploadService;
import com.meltavan.a6.finance.business.base.service.ValidateUpload;
import com.meltavan.a6.finance.business.base.service.ValidateUpload_GL_Period;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.host.Beans;
import com.meltavan.platform.db.DbSvr;

/** The base-data import (Excel template rows TE, another system's rows U3) through UploadService.initBase. */
public class BaseDataImportTest extends BaseDataCalls {

    /**
     * Made through Beans.create in each setUp, after freshDb has reset the database.
     */
    private UploadService upload;

    @Before
    public void setUp() throws Exception {
        freshDb();
        upload = (UploadService) Beans.create(UploadService.class);
    }

    /**
     * Uses the TE source tag and a null last argument; the flag is handed through as given.
     */
    private List importRows(int flag, String table, String[][] rows) {
        return upload.initBase(flag, table, rows, DbSvr.getDefaultDbService(), "TE", null);
    }

    @Test
    public void periodsOfAYearAreImportedAndAnImportReplacesTheRowsItNames() {
        // Row 0 is the year node y26 under 000000 with iLeaf 0. Rows 1 to 12 are its months,
        // leaves under y26 keyed p01 to p12. For m = 3 the padding gives mm "03" and the dates
        // 2026-03-01 to 2026-03-28.
        String[][] rows = new String[13][];
        rows[0] = new String[] {"2026", "12", "2026-01-01", "2026-12-31", "1", "000000", "0", "y26"};
        for (int m = 1; m <= 12; m++) {
            String mm = (m < 10 ? "0" : "") + m;
            rows[m] = new String[] {"2026", "" + m, "2026-" + mm + "-01", "2026-" + mm + "-28", "1", "y26", "1", "p" + mm};
        }
        assertTrue(importRows(1, "GL_Period", rows).isEmpty());
        assertEquals(12, rows("select * from GL_Period where iLeaf=1 and cParentID='y26'").size());

        // With flag 0, p01 is sent again ending on the 31st instead of the 28th; one p01 row
        // carrying the new end date shows it was replaced, not added twice.
        List r = importRows(0, "GL_Period", new String[][] {{"2026", "1", "2026-01-01", "2026-01-31", "1", "y26", "1", "p01"}});
        assertTrue(r.isEmpty());
        assertEquals(1, rows("select * from GL_Period where cGUID='p01'").size());
        assertEquals("2026-01-31", one("select convert(varchar(10), dEndDate, 120) from GL_Period where cGUID='p01'"));
    }

    @Test
    public void departmentCodesAreRefusedWhileNoEditionIsKnownAndTheDepartmentsGetFullAndInnerCodes() {
        db.update("insert into CM_Department (cGUID, cCode, cName, cParentID, iStatus) values ('dS', '31', 'Sales', '000000', 1),"
            + " ('dSN', '3101', 'Sales North', 'dS', 1), ('dSS', '3102', 'Sales South', 'dS', 1), ('dW', '42', 'Works', '000000', 1)");
        // With source DB, code 4201 under Works is refused. The departments already stored still
        // get cFullCode and cInnerCode, built as the parent's code, "!" and the own code: 3101
        // under 31 gives 31!3101, while a top-level code stays as it is.
        List r = upload.initBase(1, "CM_Department", new String[][] {{"4201", "Works East", "dW", "", "", "1", "dWE"}},
            DbSvr.getDefaultDbService(), "DB", null);
        assertEquals(1, r.size());
        assertEquals("false", ((Map) r.get(0)).get("rtnflag"));
        assertTrue(r.toString(), ((Map) r.get(0)).get("rtnmsg").toString().contains("4201"));
        assertEquals("[{cCode=31, cFullCode=31, cInnerCode=31}, {cCode=3101, cFullCode=31!3101, cInnerCode=31!3101}, "
            + "{cCode=3102, cFullCode=31!3102, cInnerCode=31!3102}, {cCode=42, cFullCode=42, cInnerCode=42}]",
            rows("select cCode, cFullCode, cInnerCode from CM_Department order by cCode").toString());
    }

    @Test
    public void storehouseCodesAreRefusedWhileNoEditionIsKnownAndTheClosingStepsSetTheStatus() {
        db.update("insert into CM_Storehouse (cGUID, cCode, cName, iPositionFlag, iStatus) values ('sN', 'W1', 'North Yard', 1, 1), ('sQ', 'W2', 'Quay Shed', 0, null)");
        // The same refusal applies to storehouse W3; afterwards W2, inserted with a null iStatus,
        // reads 1 like W1.
        List r = upload.initBase(1, "CM_Storehouse", new String[][] {{"W3", "Hill Store", "0", "1", "", "", "", "sH"}},
            DbSvr.getDefaultDbService(), "DB", null);
        assertEquals(1, r.size());
        assertEquals("false", ((Map) r.get(0)).get("rtnflag"));
        assertTrue(r.toString(), ((Map) r.get(0)).get("rtnmsg").toString().contains("W3"));
        assertEquals("[{cCode=W1, iStatus=1}, {cCode=W2, iStatus=1}]", rows("select cCode, iStatus from CM_Storehouse order by cCode").toString());
    }

    @Test
    public void exchangeRatesFromU3KeepTheAdjustedRateOnPeriodEndsOnly() {
        db.update("insert into GL_Period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iLeaf,cParentID) values ('p1',2026,1,'2026-01-01','2026-01-31',1,'y')");
        // These are U3 rates for January 2026, whose period ends on the 31st. x1, dated the 15th,
        // ends with no adjusted rate although 7.2 was sent. x2, dated on the period end, gets
        // iAdjRate 7.3, its current rate, although its own adjusted value is null.
        List r = upload.initBase(1, "GL_ExchangRate", new String[][] {
            {"usd", "2026", "1", "2026-01-15", "0", "7.1", "7.2", "x1"},
            {"usd", "2026", "1", "2026-01-31", "0", "7.3", null, "x2"}}, DbSvr.getDefaultDbService(), "U3", null);
        assertTrue(r.toString(), r.isEmpty());
        assertEquals(null, one("select iAdjRate from GL_ExchangRate where cGUID='x1'"));
        assertEquals(0, new java.math.BigDecimal("7.3").compareTo((java.math.BigDecimal) one("select iAdjRate from GL_ExchangRate where cGUID='x2'")));
    }

    @Test
    public void aStockLimitRowWithoutTopStockTakesASafetyStockAboveTheLowest() throws Exception {
        db.update("insert into CM_Material (cGUID, cMatCode, cMatName, iPrecision) values ('m1', 'M1', 'Bolt', 2)");
        // The table definition is built by hand with five optional text fields; the two rows below
        // differ only in iBestQTY.
        Table table = new Table();
        table.setName("CM_MatStkQTY");
        table.setYwclass("TreeCommonBus");
        String[] columns = {"cMatGUID", "cStoreGUID", "iLowQTY", "iTopQTY", "iBestQTY"};
        java.util.ArrayList fields = new java.util.ArrayList();
        for (String name : columns) {
            Field f = new Field();
            f.setName(name);
            f.setCnname(name);
            f.setWebtype("text");
            f.setDatatype("0");
            f.setSize("40");
            f.setNonull("N");
            fields.add(f);
        }
        table.setField(fields);
        ValidateUpload validate = (ValidateUpload) Beans.create(ValidateUpload.class);
        // With a lowest stock of 5 and no top stock, a best stock of 8 passes and 3 is refused.
        Map r = validate.fullValidate(table, new String[] {"m1", "s1", "5", "", "8"}, DbSvr.getDefaultDbService(), 1, "TE",
            new int[5], columns, null);
        assertEquals(r.toString(), "true", r.get("rtnflag"));
        r = validate.fullValidate(table, new String[] {"m1", "s1", "5", "", "3"}, DbSvr.getDefaultDbService(), 1, "TE",
            new int[5], columns, null);
        assertEquals("false", r.get("rtnflag"));
    }

    @Test
    public void aPeriodRowWithoutAMonthIsNotPassedUncheckedWhilePeriodsExist() {
        db.update("insert into GL_Period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iLeaf,cParentID) values ('p1',2026,1,'2026-01-01','2026-01-31',1,'y')");
        // Built with new and given a CommonDealing by hand. Period p1 exists, and the row's empty
        // month comes out as a RuntimeException caused by a NumberFormatException rather than
        // being passed.
        ValidateUpload_GL_Period periods = new ValidateUpload_GL_Period();
        periods.setCommonDealing(new CommonDealing());
        try {
            periods.innerSpecValidate_GL_period(new CommonDealing().getTable("GL_Period"),
                new String[] {"2025", "", "2025-03-01", "2025-03-31", "1", "y", "1", "p0"}, db, 1, "DB");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
    }
}
