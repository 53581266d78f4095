package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.voucher.write.service.BeforeWriteAccountService;
import com.meltavan.platform.db.DbSvr;

/** J25 of 003_a6 vouchers: GL initialisation around posting (ended before, reopened by unposting in the first period). */
public class InitAroundPostingTest {

    private DbSvr db;

    @Before
    public void setUp() {
        db = VoucherRows.open();
    }

    @After
    public void tearDown() {
        System.clearProperty("session.userId");
    }

    private int initState() {
        return ((Number) VoucherRows.row(db, "select iInitState from CO_SysInit where cSubSysCode='GL'").get("iInitState")).intValue();
    }

    @Test
    public void postingFindsTheInitialisationEnded() {
        assertEquals("true", BeforeWriteAccountService.beforeWrite(db, new HashMap()).get("init"));
    }

    @Test
    public void unpostingInTheFirstPeriodReopensTheInitialisation() {
        db.update("update CO_SysInit set iMonth=1 where cSubSysCode='GL'");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 1, '2026-01-01', '2026-01-31', 1)");
        Map vou = VoucherRows.voucher("100");
        vou.put("dVouDate", "2026-01-17");
        vou.put("iMonth", "1");
        assertEquals(null, new VoucherValidateService().checkVoucher(db, vou, new HashMap()));
        String id = (String) new VouSaveDirectService().saveVoucher(vou).get("cVouGUID");
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUID", id);
        p.put("auditPass", "1");
        new VouAuditService().auditVoucher(p);
        new VouPostService().postVoucher(p);
        assertEquals(1, initState());

        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID=?", id).get("cTimeStamp"));
        new VouPostService().unPostVoucher(p);
        assertEquals(0, initState());
    }
}
