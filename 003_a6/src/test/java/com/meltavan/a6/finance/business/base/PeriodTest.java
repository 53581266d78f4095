/*
 * Tests the set-up of accounting periods in GL_Period, where each year has one parent row with
 * iLeaf 0 and twelve month rows with iLeaf 1. setUp starts every test from freshDb with no seed
 * rows, and count returns the number of periods matching a condition.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Accounting periods. */
public class PeriodTest extends BaseDataCalls {

    @Before
    public void setUp() {
        freshDb();
    }

    /**
     * The condition is pasted into the SQL as text, so callers pass only fixed fragments.
     */
    private int count(String where) {
        return ((Number) one("select count(*) from GL_Period where " + where)).intValue();
    }

    @Test
    public void initialSetupCreatesSixteenYearsOfTwelvePeriods() {
        Map r = call("dictService_zzx", "setInit_GL_Period", "iYear", "2026", "iMonth", "1", "iDate", "1", "iYear2", "2026");
        assertEquals("true", r.get("sucflag"));
        // Starting at 2026 gives sixteen years, 2026 to 2041: 192 month rows and 16 year rows.
        assertEquals(16 * 12, count("iLeaf=1"));
        assertEquals(16, count("iLeaf=0"));
        // February 2026 ends on the 28th because 2026 is not a leap year.
        assertEquals("2026-02-28", one("select convert(varchar(10), dEndDate, 120) from GL_Period where iYear=2026 and iMonth=2 and iLeaf=1"));
        // A second initial set-up, here for 2042, is refused.
        assertEquals("false", call("dictService_zzx", "setInit_GL_Period", "iYear", "2042", "iMonth", "1", "iDate", "1", "iYear2", "2042").get("sucflag"));
    }

    @Test
    public void oneYearAddsTwelvePeriodsAfterTheLastYear() {
        // A 2025 year row and its December month give the one-year add a last year to continue
        // from.
        db.update("insert into GL_Period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf) values ('y25',2025,12,'2025-01-01','2025-12-31',1,'000000',0)");
        db.update("insert into GL_Period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf) values ('p25',2025,12,'2025-12-01','2025-12-31',1,'y25',1)");
        Map r = call("dictService_zzx", "setInit_GL_PeriodOneyear", "iYear", "2026", "iMonth", "1", "iDate", "1", "iYear2", "2026");
        assertEquals(r.toString(), "true", r.get("sucflag"));
        assertEquals(12, count("iYear=2026 and iLeaf=1"));
        // The new year row ends on 31 December 2026.
        assertEquals(1, count("iYear=2026 and iLeaf=0 and dEndDate='2026-12-31'"));
    }

    @Test
    public void oneYearRefusesAGapOrAnExistingYear() {
        // With no rows at all, adding 2026 is refused.
        assertEquals("false", call("dictService_zzx", "setInit_GL_PeriodOneyear", "iYear", "2026", "iMonth", "1", "iDate", "1", "iYear2", "2026").get("sucflag"));
        db.update("insert into GL_Period (cGUID,iYear,iMonth,iLeaf) values ('y26',2026,12,0)");
        Map r = call("dictService_zzx", "setInit_GL_PeriodOneyear", "iYear", "2026", "iMonth", "1", "iDate", "1", "iYear2", "2026");
        assertEquals("false", r.get("sucflag"));
        // Once a 2026 row exists, a second add is refused and writes nothing, leaving only that
        // one row.
        assertEquals(1, count("iYear=2026"));
    }
}
