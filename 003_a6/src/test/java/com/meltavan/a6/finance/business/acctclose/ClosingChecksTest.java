/*
 * Runs the closing checks one at a time against a GL and an FA subsystem, both at 2024-03, with
 * one leaf GL_Period row for that month. Each check is either wrapped in a CheckFactory, whose
 * check returns pass or fail and whose getErrMsg holds the message, or initialised with a
 * parameter map and called directly.
 */
package com.meltavan.a6.finance.business.acctclose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.check.CheckFactory;
import com.meltavan.a6.finance.business.check.ClosingRelaCheck;
import com.meltavan.a6.finance.business.check.ExistCheck;
import com.meltavan.a6.finance.business.check.PeriodCheck;
import com.meltavan.a6.finance.business.check.PeriodCloseCheck;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** The closing checks of the period, other subsystems and named queries. */
public class ClosingChecksTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitState) values ('GL', 2024, 3, 1), ('FA', 2024, 3, 1)");
        db.update("insert into GL_Period (iYear, iMonth, iLeaf) values (2024, 3, 1)");
    }

    /**
     * The parameter is Object, so it is cast to ICheck. A new factory per call keeps checks from
     * earlier calls out of the result.
     */
    private boolean passes(Object check) {
        CheckFactory cf = new CheckFactory(db);
        cf.addCheck((com.meltavan.a6.finance.business.check.ICheck) check);
        return cf.check();
    }

    @Test
    public void thePeriodMustBeOpenedAndClosedInTheCalendar() {
        // PeriodCheck passes while the GL period has a GL_Period row. PeriodCloseCheck fails until
        // a GL closing row for 2024-3 exists.
        assertTrue(passes(new PeriodCheck()));
        assertFalse(passes(new PeriodCloseCheck()));
        db.update("insert into CO_SysClosing (cGUID, cSubSysCode, iYear, iMonth) values ('c1', 'GL', 2024, 3)");
        assertTrue(passes(new PeriodCloseCheck()));
        // Month 4 has no GL_Period row, so PeriodCheck now fails.
        db.update("update CO_SysInit set iMonth = 4 where cSubSysCode = 'GL'");
        assertFalse(passes(new PeriodCheck()));
    }

    @Test
    public void anotherSubsystemThatHasNotClosedThePeriodBlocksTheLedger() {
        ClosingRelaCheck check = new ClosingRelaCheck();
        Map param = new HashMap();
        param.put("iyear", "2024");
        param.put("imonth", "3");
        // init takes the lower-case keys iyear and imonth with string values.
        check.init(param, db);
        assertFalse(check.check());
        assertTrue(check.getErrMsg(), check.getErrMsg().contains("FA"));
        db.update("insert into CO_SysClosing (cGUID, cSubSysCode, iYear, iMonth) values ('c2', 'FA', 2024, 3)");
        // The same instance passes after the FA row is inserted, so check reads CO_SysClosing
        // again on each call.
        assertTrue(check.check());
    }

    @Test
    public void anExistCheckFailsWithItsMessageWhenTheQueryFindsNothing() {
        ExistCheck check = new ExistCheck();
        // The {iYear} and {iMonth} placeholders come back as 2024 and 3, the period held by the
        // setup rows.
        check.add("finance_gl_acctclose.checkExistPeriod", "{iYear}-{iMonth} not closed", true);
        CheckFactory cf = new CheckFactory(db);
        cf.addCheck(check);
        assertFalse(cf.check());
        assertEquals("2024-3 not closed", cf.getErrMsg());
    }
}
