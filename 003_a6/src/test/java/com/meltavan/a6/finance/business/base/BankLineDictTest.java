/*
 * Tests company bank accounts through the forwarded dictionary call. These are the cases: only one
 * row keeps iBasicFlag 1 and the flag moves to the latest account saved as basic; an add whose
 * flag update fails leaves no new row; a linked account's currency name is looked up. Each test
 * starts from a fresh database with one bank, two currencies and two accounts.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The company's bank accounts (CM_BankLineDealing): one basic account, handed on at delete; the account's currency. */
public class BankLineDictTest extends BaseDataCalls {

    @Before
    public void setUp() {
        // Account a1 carries the dollar currency and a2 none, which the fallback test relies on;
        // Yuan is the only currency with iNative 1.
        freshDb("insert into CM_Bank (cGUID,cCode,cName) values ('b1','01','City Bank')",
                "insert into GL_Currency (cGUID,cCode,cName,iNative) values ('rmb','RMB','Yuan',1), ('usd','USD','Dollar',0)",
                "insert into GL_Account (cGUID,cCode,cName,cCurGUID) values ('a1','100201','Bank USD','usd'), ('a2','100202','Bank',null)");
    }

    /**
     * Item order is code, account number ("62000" plus the code), bank b1, account a1, basic flag,
     * a fixed "1", then the key, empty on add.
     */
    private Map line(String func, String code, String basic, String guid) {
        return call("dictService_zzx", func, "dict", "CM_BankLine",
                "dictItemArr", new String[] {code, "62000" + code, "b1", "a1", basic, "1", guid});
    }

    private int basic(String guid) {
        return ((Number) one("select iBasicFlag from CM_BankLine where cGUID=?", guid)).intValue();
    }

    @Test
    public void oneBasicAccountHandedOnAtDelete() {
        // The first account is stored as basic although it was sent with flag 0, since there is no
        // other account yet.
        String first = (String) line("addDictItem", "01", "0", "").get("AccountGUID");
        assertEquals(1, basic(first));
        String second = (String) line("addDictItem", "02", "1", "").get("AccountGUID");
        assertEquals(1, basic(second));
        assertEquals(0, basic(first));
        assertEquals("true", line("editDictItem", "01", "1", first).get("sucflag"));
        assertEquals(0, basic(second));

        // The delete takes a list of full item rows with the key last; removing the basic account
        // passes the flag to the one that remains.
        Map d = call("dictService_zzx", "delDictItem", "dict", "CM_BankLine",
                "dictItemArr", Arrays.asList(Arrays.asList("01", "6200001", "b1", "a1", "1", "1", first)));
        assertEquals(d.toString(), "true", d.get("sucflag"));
        assertEquals(1, basic(second));
    }

    @Test
    public void anAddWhoseFlagUpdateFailsLeavesNoNewAccount() {
        String first = (String) line("addDictItem", "01", "1", "").get("AccountGUID");
        // The check constraint forces the first account to stay basic, so clearing its flag fails
        // when a second basic account is added; the count of 1 shows the new row was undone as
        // well.
        db.update("alter table CM_BankLine add constraint firstStaysBasic check (cGUID <> '" + first + "' or iBasicFlag = 1)");
        assertEquals("false", line("addDictItem", "02", "1", "").get("sucflag"));
        assertEquals(1, ((Number) one("select count(*) from CM_BankLine")).intValue());
    }

    @Test
    public void accountCurrencyFallsBackToTheNativeOne() {
        // a1 resolves through its own cCurGUID; a2 has none and gets the native currency's name.
        assertEquals("Dollar", call("CM_BankLineDealing", "getAccCurName", "id", "a1").get("accCurName"));
        assertEquals("Yuan", call("CM_BankLineDealing", "getAccCurName", "id", "a2").get("accCurName"));
    }
}
