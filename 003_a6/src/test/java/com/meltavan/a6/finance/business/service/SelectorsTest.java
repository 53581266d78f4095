/*
 * Exercises three selectors on a fresh database seeded with six accounts and two assist-item
 * types. DailyAcctListGetter builds journal account options, HxsmFilterParamService turns
 * assist-item ranges and account codes into filter bounds, and ServiceRPCPlugin runs a service
 * chosen by the bus action. Inputs come from a DataMsgBus built by bus. Results come back either
 * as option maps, read through codes, or as the form's return value.
 */
package com.meltavan.a6.finance.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.accountbook.daily.DailyAcctListGetter;
import com.meltavan.a6.finance.business.accountbook.service.HxsmFilterParamService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Daily-journal accounts, assist-item ranges, the service registry. */
public class SelectorsTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // a1 is cash, a2 and a4 are bank, a3 is neither; a4 has iStatus 2. a1 to a4 have iJournal
        // 1, a5 and a6 have 0. a6's full code 1122112201 differs from its code 112201.
        db.update("insert into GL_Account (cGUID,cCode,cFullCode,cName,iStatus,iBank,iCash,iJournal) values"
                + " ('a1','1001','1001','Cash',1,0,1,1), ('a2','1002','1002','Bank',1,1,0,1), ('a3','1012','1012','Other',1,0,0,1),"
                + " ('a4','1003','1003','Old bank',2,1,0,1), ('a5','1122','1122','Receivable',1,0,0,0), ('a6','112201','1122112201','Receivable A',1,0,0,0)");
        db.update("insert into GL_AcctItemType (cGUID,cCode,cName,cIDFieldName,cSQLTableName,iStatus,cVersion) values"
                + " ('t1','01','Department','cDeptGUID','CM_Department',1,'S'), ('t2','02','Customer','cCustGUID','CM_Customer',1,'S')");
    }

    /**
     * Pairs alternate a String key and any value; values may be lists, as the assist-item test
     * sends.
     */
    private static DataMsgBus bus(Object... keyValues) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < keyValues.length; i += 2) {
            bus.send((String) keyValues[i], keyValues[i + 1]);
        }
        return bus;
    }

    /**
     * Collects each option's code entry, which holds account codes by default and cGUIDs once rtv
     * is set to cGUID.
     */
    private static List<Object> codes(List<Map> options) {
        List<Object> codes = new ArrayList<Object>();
        for (Map m : options) {
            codes.add(m.get("code"));
        }
        return codes;
    }

    @Test
    public void dailyAccountsFollowTheTabTheRangeAndTheForbiddenSwitch() {
        DailyAcctListGetter getter = new DailyAcctListGetter();
        // On the bank tab with range 1000 to 1002, only a2 qualifies: a1 is not a bank account and
        // a4's code 1003 lies outside the range.
        assertEquals(Arrays.asList((Object) "1002"), codes(getter.getOptions(bus("daily", "bank", "startAcct", "1000", "endAcct", "1002"))));
        // With no inputs, the assertion expects only 1012 (a3), the journal account that is
        // neither bank nor cash. Cash a1, bank a2 and disabled a4 are left out.
        assertEquals(Arrays.asList((Object) "1012"), codes(getter.getOptions(bus())));
        getter.setValue("rtv", "cGUID");
        // showForBidden 2 brings in a4, whose iStatus is 2, after a2; rtv makes the options carry
        // their guids.
        assertEquals(Arrays.asList((Object) "a2", "a4"), codes(getter.getOptions(bus("daily", "bank", "showForBidden", "2"))));
    }

    private static Map item(String name, String start, String end) {
        Map m = new HashMap();
        m.put("name", name);
        m.put("start", start);
        m.put("end", end);
        return m;
    }

    @Test
    public void assistRangesAndTheAccountBoundsAreReturned() {
        AbstractForm form = new AbstractForm("f");
        // The Customer name resolves to type t2, and the range end C5 is returned as chsxmcodeto.
        // minNum and maxNum are the smallest and largest full codes of the listed accounts: 1122
        // and a6's 1122112201, not its code 112201.
        new HxsmFilterParamService().doSubmitAction(form, bus("hsxm", Arrays.asList(item("Customer", "C1", "C5")),
                "cAcctCodeList", Arrays.asList("1122", "112201")));
        Map result = (Map) form.getReturn();
        Map customer = (Map) ((List) result.get("hsxm")).get(0);
        assertEquals("t2", customer.get("cHsxmlxGUID"));
        assertEquals("C5", customer.get("chsxmcodeto"));
        assertEquals("1122", result.get("minNum"));
        assertEquals("1122112201", result.get("maxNum"));
        try {
            // An empty hsxm list fails with a CodeException whose message contains noAssist.
            new HxsmFilterParamService().doSubmitAction(form, bus("hsxm", new ArrayList()));
            fail("no assist items accepted");
        } catch (CodeException e) {
            assertTrue(e.getMessage().contains("noAssist"));
        }
    }

    @Test
    public void theRegistryRunsTheAccountRightServiceById() {
        AbstractForm form = new AbstractForm("f");
        DataMsgBus bus = bus("cAcctCode", "1003");
        // checkdataright is the id the registry resolves. The assertions expect TRUE for 1003,
        // which exists even though disabled, and FALSE for 9999, which no account has. The same
        // form is reused, so each return overwrites the last.
        bus.setNewAction("checkdataright");
        new ServiceRPCPlugin().doSubmitAction(form, bus);
        assertEquals(Boolean.TRUE, form.getReturn());
        bus = bus("cAcctCode", "9999");
        bus.setNewAction("checkdataright");
        new ServiceRPCPlugin().doSubmitAction(form, bus);
        assertEquals(Boolean.FALSE, form.getReturn());
    }
}
