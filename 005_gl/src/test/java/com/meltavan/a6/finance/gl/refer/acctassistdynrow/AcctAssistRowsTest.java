/*
 * Checks the item-type rows that two UpdateAcctPlugin variants put into widget hsxm: one looks the
 * account up by guid, the cashflowbatchadd one by code. Both read their SQL id from the
 * getHsxmlxSqlid setting. Both honour the session map noMxzAcctItemType, which is keyed by account
 * code and is reset by clearSession after each test.
 */
package com.meltavan.a6.finance.gl.refer.acctassistdynrow;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.meltavan.a6.finance.gl.Gl;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/** The item-type rows of an account (refer.acctassistdynrow and cashflowbatchadd UpdateAcctPlugin). */
public class AcctAssistRowsTest {

    private static final String SQLID = "finance_gl_refer_acctassistdynrow.getHsxmlx";

    /**
     * Sets the SQL id before the submit, then writes each row as field:refer, space-separated. An
     * unset hsxm would throw in the loop, so an empty result means an empty list.
     */
    private static String rows(SubmitListener plugin, String key, String value) {
        ((com.meltavan.platform.core.SqlPlugin) plugin).setValue("getHsxmlxSqlid", SQLID);
        AbstractForm form = Gl.submit(plugin, key, value);
        StringBuilder out = new StringBuilder();
        for (Map m : (List<Map>) form.getWidgetValues().get("hsxm")) {
            out.append(m.get("cHsxmFName")).append(':').append(m.get("cHsxmUIName")).append(' ');
        }
        return out.toString().trim();
    }

    @After
    public void clearSession() {
        // The session attribute would outlive the test, so it is cleared to keep later tests
        // unaffected.
        SessUtil.setAttribute("noMxzAcctItemType", null);
    }

    @Test
    public void accountGivesItsItemTypesWithTheDataRightRefers() {
        Gl.open("assist.sql");
        assertEquals("cDeptGUID:refer_department_s cAccItemGUID1:refer_acctItem01_s", rows(new UpdateAcctPlugin(), "cAcctGUID", "a6602"));
        assertEquals("cCustGUID:refer_customer_s", rows(
                new com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.plugin.UpdateAcctPlugin(), "cAcctCode", "112201"));
    }

    @Test
    public void blankOrUnknownAccountClearsTheRows() {
        Gl.open("assist.sql");
        assertEquals("", rows(new UpdateAcctPlugin(), "cAcctGUID", "nope"));
        assertEquals("", rows(new com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.plugin.UpdateAcctPlugin(), "cAcctCode", " "));
    }

    @Test
    public void itemTypesKeptInTheSessionForTheAccountComeFirst() {
        Gl.open("assist.sql");
        Map<String, Object> kept = new HashMap<String, Object>();
        kept.put("6602", new HashSet<String>(Collections.singleton("t3")));
        // The kept set holds item type t3 for account code 6602.
        SessUtil.setAttribute("noMxzAcctItemType", kept);
        // With t3 kept, a6602 shows only the acctItem01 row, whether looked up by guid or by code;
        // a112201, which has no entry, keeps its customer row.
        assertEquals("cAccItemGUID1:refer_acctItem01_s", rows(new UpdateAcctPlugin(), "cAcctGUID", "a6602"));
        assertEquals("cAccItemGUID1:refer_acctItem01_s", rows(
                new com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.plugin.UpdateAcctPlugin(), "cAcctCode", "6602"));
        assertEquals("cCustGUID:refer_customer_s", rows(new UpdateAcctPlugin(), "cAcctGUID", "a112201"));
    }
}
