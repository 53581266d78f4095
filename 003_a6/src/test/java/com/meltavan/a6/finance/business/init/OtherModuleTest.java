package com.meltavan.a6.finance.business.init;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.init.service.ImportOtherModuleService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Job 44 of 003_a6 (check and export): the ledger's openings offered to payables and receivables. */
public class OtherModuleTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth, iInitState) values ('GL',2024,1,2024,1,0)");
        db.update("insert into GL_Account (cGUID,cCode,cName,iLeaf) values ('a1','1122','Receivable',1)");
        db.update("insert into GL_AccountBook (cGUID,cAcctGUID,iYear,iMonth,iInitAMT) values ('b1','a1',2024,1,0)");
        db.update("insert into GL_AssistBook (cGUID,cAcctGUID,iYear,iMonth,cCustGUID,iInitAMT) values ('s1','a1',2024,1,'cu1',0)");
    }

    @Test
    public void theCheckSaysWhetherOpeningsHoldFiguresAndTheExportListsThem() {
        assertEquals("false", new ImportOtherModuleService().doService(db, "1"));
        db.update("update GL_AccountBook set iInitAMT=300");
        assertEquals("true", new ImportOtherModuleService().doService(db, "1"));

        Map period = new HashMap();
        period.put("iYear", 2024);
        period.put("iMonth", 1);
        Map result = (Map) new ImportOtherModuleService().doService(db, "2", null, null, null, period);
        assertEquals("1122", ((Map) ((List) result.get("acctList")).get(0)).get("cCode"));
        assertEquals("cu1", ((Map) ((List) result.get("assistList")).get(0)).get("cCustGUID"));
        period.put("iMonth", 2);
        result = (Map) new ImportOtherModuleService().doService(db, "2", null, null, null, period);
        assertEquals("传入期间有误,或者不存在此期间总账数据", result.get("msg"));
    }
}
