package com.meltavan.a6.finance.business.fa;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.fa.service.DepreciationService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Job 40 of 003_a6: one month's depreciation run over the period's asset cards. */
public class DepreciationTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen','2'), ('U3_FA_DeprType','normal')");
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitState) values ('FA', 2024, 3, 1)");
        db.update("insert into FA_UseStatus (cGUID, cName, iIfDepr) values ('st1','in use',1), ('st0','idle',0)");
        db.update("insert into FA_Cards (cGUID,cCardID,cAssetCode,iNumber,iInitFlag,cNewYear,cNewPeriod,cDeprMethodGUID) values"
                + " ('c1','K1','A001',1,1,2024,1,'U3FA00000000000001'), ('c2','K2','A002',2,1,2024,1,'U3FA00000000000001')");
        db.update("insert into FA_FixAccount (cGUID,cCardID,iRelNumber,iYear,iPeriod,cDeprRule,iValueAmt,iLifePeriods,iPeriodsUsed,"
                + "iAccudepr,iResiDueValRate,iAMiuValueRead,cDeprMethodGUID,cInitStatusGUID) values"
                + " ('f1','K1',1,2024,3,'1',12000,60,2,380,5,0,'U3FA00000000000001','st1'),"
                + " ('f2','K2',2,2024,3,'1',36000,120,10,2850,5,0,'U3FA00000000000001','st1')");
        db.update("insert into FA_CardDept (cGUID,cHeadGUID,cDeptGUID,cAllotAcctGUID,iAllotRate) values"
                + " ('d1','c1','D01','ac1',100), ('d2','c2','D01','ac1',60), ('d3','c2','D02','ac2',40)");
    }

    private int depr() {
        Map bus = new HashMap();
        bus.put("dOperateDate", "2024-03-31");
        return new DepreciationService().depr(bus);
    }

    private BigDecimal amount(String sql) {
        return new BigDecimal(db.getStringResult(sql));
    }

    @Test
    public void straightLineDepreciationOfTwoCardsSplitOverTheirDepartments() {
        assertEquals(2, depr());

        assertEquals(0, amount("select iDeprAMT from FA_DeprLine where cCardGUID='c1'").compareTo(new BigDecimal("190")));
        assertEquals(0, amount("select iAccudepr from FA_DeprLine where cCardGUID='c2'").compareTo(new BigDecimal("3135")));
        assertEquals(0, amount("select d.iDeptVDepr from FA_DeprLineDept d join FA_DeprLine l on l.cGUID=d.cHeadGUID"
                + " where l.cCardGUID='c2' and d.cDeptGUID='D02'").compareTo(new BigDecimal("114")));
        assertEquals("1", db.getStringResult("select cast(count(*) as varchar) from FA_Depreciation where iYear=2024 and iPeriod=3"));
    }

    @Test
    public void aCardWhoseStatusStopsDepreciationIsLeftOutAndARerunReplacesTheLines() {
        db.update("update FA_FixAccount set cInitStatusGUID='st0' where cGUID='f1'");
        assertEquals(1, depr());
        assertEquals(1, depr());
        assertEquals("1", db.getStringResult("select cast(count(*) as varchar) from FA_DeprLine"));
        assertEquals("1", db.getStringResult("select cast(count(*) as varchar) from FA_Depreciation"));
    }
}
