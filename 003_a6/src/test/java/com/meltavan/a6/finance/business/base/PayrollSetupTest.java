/*
 * Tests the creation of a pay class. setUp seeds a native currency, three payroll items and a
 * two-band tax table. addClass then adds a class through the dictionary service, and each test
 * counts what was created with it.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Payroll setup, a new pay class seeded with its items, data group and allocation types. */
public class PayrollSetupTest extends BaseDataCalls {

    @Before
    public void setUp() {
        // Items w1 and w4 are numeric (iDataType 1) while w9 is text. The tax bands are 0 to 3000
        // at rate 3 and 3000 to 12000 at rate 10.
        freshDb("insert into GL_Currency (cGUID,cCode,cName,iNative,iPrecision,iStatus,cOperator) values ('rmb','RMB','Yuan',1,2,1,'*')",
                "insert into WA_Item (cGUID,iItemID,cItemName,iDataType,iLength,iPrecision,iProperty,iDefaultField,iNoTax,iClearZero,iIsdeleted,iOnlyRefer) values"
                        + " ('w1',1,'\u5e94\u53d1\u5408\u8ba1',1,12,2,1,2,0,0,0,0), ('w4',4,'\u7a0e\u7387',1,12,2,1,2,0,0,0,0),"
                        + " ('w9',9,'note',0,50,0,1,1,0,0,0,0)",
                "insert into WA_TaxRateTableLine (cGUID,iTaxType,iLevel,iMin,iMax,iTaxRate,iQuickDebuct) values ('t1',1,1,0,3000,3,0), ('t2',1,2,3000,12000,10,210)");
    }

    /**
     * dictItemArr holds code, name, currency key, year 2026 and month 1, then the tax setting that
     * decides which items and allocation types the class gets.
     */
    private String addClass(String code, String taxSetting) {
        Map r = call("dictService_zzx", "addDictItem", "dict", "WA_Class",
                "dictItemArr", new String[] {code, "Staff " + code, "rmb", "2026", "1", taxSetting, "0", "1", ""});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        return (String) r.get("AccountGUID");
    }

    @Test
    public void newClassGetsItemsTaxFormulaDataGroupAndAllocations() {
        String g = addClass("01", "1");
        // With tax setting 1, the class gets two of the three seeded items.
        assertEquals(2, rows("select * from WA_ClassItem where cClassGUID=?", g).size());
        String rate = (String) one("select cFormula from WA_ClassItem where cClassGUID=? and cItemGUID='w4'", g);
        // The rate item's formula turns the tax table into decimal rates: band rates 3 and 10
        // appear as 0.03 and 0.1.
        assertTrue(rate, rate.contains("then 0.03") && rate.contains("then 0.1"));
        // The first data group, for 2026/1, takes the currency's operator, here *.
        assertEquals("*", one("select cCurOperator from WA_DataGroup where cClassGUID=? and iYear=2026 and iMonth=1", g));
        assertEquals(5, rows("select * from WA_AllocationType where cClassGUID=?", g).size());
    }

    @Test
    public void classWithoutTaxLeavesTheTaxItemsAndTheTaxAllocationOut() {
        // Tax setting 3 gives one class item and four allocation types, one fewer of each than
        // setting 1.
        String g = addClass("02", "3");
        assertEquals(1, rows("select * from WA_ClassItem where cClassGUID=?", g).size());
        assertEquals(4, rows("select * from WA_AllocationType where cClassGUID=?", g).size());
    }
}
