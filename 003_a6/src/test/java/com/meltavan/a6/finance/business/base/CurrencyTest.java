/*
 * Tests currency items and exchange rates through the forwarded dictionary call. A new currency
 * gets its numeric code from GL_CurrencyCode, a rate is rounded to the currency's precision and
 * listed for its month, and a currency added as native takes over the flag. Setup holds Yuan as
 * the native currency with precision 2 and maps USD to 840.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Currencies and exchange rates. */
public class CurrencyTest extends BaseDataCalls {

    @Before
    public void setUp() {
        freshDb("insert into GL_Currency (cGUID,cCode,cName,iNative,iPrecision,iStatus) values ('rmb','RMB','Yuan',1,2,1)",
                "insert into GL_CurrencyCode (cCode, cCuCode) values ('840','USD')");
    }

    /**
     * Fields are code, name, symbol "$", precision, native flag, then fixed values and two empty
     * entries.
     */
    private Map addCurrency(String code, String name, String precision, String nativeFlag) {
        return call("dictService_zzx", "addDictItem", "dict", "GL_Currency",
                "dictItemArr", new String[] {code, name, "$", precision, nativeFlag, "0", "1", "1", "", ""});
    }

    @Test
    public void rateIsRoundedToTheCurrencysPrecisionAndListedByMonth() {
        Map cur = addCurrency("USD", "Dollar", "4", "0");
        assertEquals(cur.toString(), "true", cur.get("sucflag"));
        String usd = (String) cur.get("AccountGUID");
        // USD is matched in GL_CurrencyCode, which gives 840.
        assertEquals("840", one("select cCurCode from GL_Currency where cGUID=?", usd));

        Map rate = call("dictService_zzx", "addDictItem", "dict", "GL_ExchangRate",
                "dictItemArr", new String[] {usd, "2026", "1", "2026-01-01", "0", "7.123456", "7.2", ""});
        assertEquals(rate.toString(), "true", rate.get("sucflag"));
        // With precision 4, the sent rate 7.123456 is stored as 7.1235: the fifth decimal, 5,
        // rounds the fourth up from 4 to 5.
        assertEquals(0, new BigDecimal("7.1235").compareTo((BigDecimal) one("select iCurRate from GL_ExchangRate where cCurGUID=?", usd)));

        // The grid is filtered by currency, year 2026, month 1 and iFix 0 on page 1; totalrow
        // counts the single rate.
        Map grid = call("dictService_zzx", "getCheckItem_Currency", "id_curr", usd, "nowpage_hl", "1",
                "iYear_hl", "2026", "iMonth_hl", "1", "iFix_hl", "0");
        assertEquals(1, grid.get("totalrow"));
        assertTrue(String.valueOf(grid.get("xml")).contains("<![CDATA[7.1235]]>"));
    }

    @Test
    public void aNewNativeCurrencyTakesTheFlagAndTheAccountsWithoutCurrency() {
        // Account a1 has no currency; after the new native currency is added it holds rmb, and the
        // old native currency loses its flag.
        db.update("insert into GL_Account (cGUID,cCode,cName,cParentID,iLevel,cCurGUID) values ('a1','1001','Cash','000000',1,null)");
        Map cur = addCurrency("HKD", "HK dollar", "2", "1");
        assertEquals("true", cur.get("sucflag"));
        assertEquals(0, ((Number) one("select iNative from GL_Currency where cGUID='rmb'")).intValue());
        assertEquals(1, ((Number) one("select iNative from GL_Currency where cGUID=?", cur.get("AccountGUID"))).intValue());
        assertEquals("rmb", one("select cCurGUID from GL_Account where cGUID='a1'"));
    }
}
