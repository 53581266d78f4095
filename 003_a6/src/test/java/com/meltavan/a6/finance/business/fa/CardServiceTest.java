/*
 * Tests CardService on asset cards: the save check, saving a card with its period account and
 * department rows, deleting them, updating one period's account, and copying a card into several
 * with new codes. card() builds a fresh valid card from string pairs on each call, so a test can
 * change one field without touching the others. assertRefused expects checkSaveCard to throw a
 * CodeException whose message holds a given key. setUp opens an empty database and sets two
 * currency decimals.
 */
package com.meltavan.a6.finance.business.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.fa.model.Card;
import com.meltavan.a6.finance.business.fa.model.CardDept;
import com.meltavan.a6.finance.business.fa.model.FixAccount;
import com.meltavan.a6.finance.business.fa.service.CardService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;

/** An asset card with its period account and departments (save checks, save, delete, copy with new codes). */
public class CardServiceTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen','2')");
    }

    /**
     * Value 12000 at a 5 percent residual rate gives the residual 600 set here; the refusal test
     * relies on this pairing when it changes the residual to 500.
     */
    private static Card card() {
        Map m = new HashMap();
        String[][] values = { { "cGUID", "c1" }, { "cCardID", "K1" }, { "cAssetCode", "A001" }, { "iNumber", "1" }, { "iInitFlag", "1" },
                { "cNewYear", "2024" }, { "cNewPeriod", "3" }, { "iAssetQTY", "1" }, { "iOrgAMT", "12000" }, { "iExchRate", "1" },
                { "iValueAmt", "12000" }, { "iLifeYears", "5" }, { "iLifePeriods", "60" }, { "iResiDueValRate", "5" },
                { "iResiDueVal", "600" }, { "cStatusGUID", "st1" }, { "cAlterModeGUID", "m1" }, { "cBarCode", "B001" },
                { "cEconomicUse", "1" }, { "dAcctDate", "2024-03-01" }, { "dBeginUseDate", "2024-03-01" },
                { "cDeprMethodGUID", "U3FA00000000000001" }, { "cDeprRule", "1" }, { "iTax", "0" }, { "iTaxRate", "13" } };
        for (String[] v : values) {
            m.put(v[0], v[1]);
        }
        return new Card(m);
    }

    /**
     * fail sits inside the try, but its AssertionError is not a CodeException, so a card that is
     * accepted still fails the test.
     */
    private static void assertRefused(Card card, String code) {
        try {
            new CardService().checkSaveCard(card);
            fail("card accepted");
        } catch (CodeException e) {
            // The message also serves as the assertion text, so a refusal for the wrong reason
            // shows what it actually said.
            assertTrue(e.getMessage(), e.getMessage().contains(code));
        }
    }

    @Test
    public void aCheckedCardIsSavedWithItsAccountAndDepartmentsAndDeletedWithThem() {
        Card card = card();
        // The built card must pass the check without throwing before it is saved.
        new CardService().checkSaveCard(card);
        Map fix = new HashMap();
        fix.put("cGUID", "f1");
        fix.put("cCardID", "K1");
        fix.put("iRelNumber", 1);
        fix.put("iYear", 2024);
        fix.put("iPeriod", 3);
        fix.put("iValueAmt", 12000);
        // The account ties to the card through card id K1 and iRelNumber 1, the card's iNumber.
        card.setFixAccount(new FixAccount(fix));
        Map dept = new HashMap();
        dept.put("cGUID", "d1");
        dept.put("cHeadGUID", "c1");
        dept.put("cDeptGUID", "D01");
        dept.put("iAllotRate", 100);
        // The department row points at the card through cHeadGUID c1 and takes the whole 100
        // percent.
        card.setCardDept(Arrays.asList(new CardDept(dept)));
        // The three queries below check the card, account and department tables in turn.
        new CardService().saveCard(card);

        assertEquals("A001", db.getStringResult("select cAssetCode from FA_Cards where cGUID='c1'"));
        assertEquals("1", db.getStringResult("select cast(iRelNumber as varchar) from FA_FixAccount where cCardID='K1'"));
        assertEquals("D01", db.getStringResult("select cDeptGUID from FA_CardDept where cHeadGUID='c1'"));

        // The account is deleted before the card; afterwards all three tables must be empty
        // together, as the summed count shows.
        new CardService().deleteFixAccount("c1");
        new CardService().deleteCard("c1");
        assertEquals("0", db.getStringResult("select cast((select count(*) from FA_Cards) + (select count(*) from FA_FixAccount)"
                + " + (select count(*) from FA_CardDept) as varchar)"));
    }

    @Test
    public void updatingOnePeriodsAccountLeavesTheCardsOtherPeriods() {
        // Two account rows for K1, in periods 2 and 3; only f3 is updated.
        db.update("insert into FA_FixAccount (cGUID, cCardID, iYear, iPeriod, iValueAmt) values ('f2', 'K1', 2024, 2, 12000), ('f3', 'K1', 2024, 3, 12000)");
        Map fix = new HashMap();
        fix.put("cGUID", "f3");
        fix.put("cCardID", "K1");
        fix.put("iYear", 2024);
        fix.put("iPeriod", 3);
        fix.put("iValueAmt", 15000);
        new CardService().updateCardFixAccount(new FixAccount(fix));

        // f2 keeps period 2 and 12000, so the update did not spread to the card's other period.
        assertEquals("2024-2:12000", db.getStringResult("select convert(varchar, iYear) + '-' + convert(varchar, iPeriod) + ':'"
                + " + convert(varchar, cast(iValueAmt as int)) from FA_FixAccount where cGUID='f2'"));
        // f3 now holds the new value 15000.
        assertEquals("15000", db.getStringResult("select convert(varchar, cast(iValueAmt as int)) from FA_FixAccount where cGUID='f3'"));
    }

    @Test
    public void aCardWithoutValueOrWithAWrongResidualIsRefused() {
        Card card = card();
        // A zero value must be refused with the need_biger key.
        card.put("iValueAmt", "0");
        assertRefused(card, "finance_fa_need_biger");
        card = card();
        // 500 differs from 12000 at 5 percent, which is 600, so the residual error is expected.
        card.put("iResiDueVal", "500");
        assertRefused(card, "finance_fa_residueval_error");
    }

    @Test
    public void aCopiedCardIsSavedWithNewCodesAndItsOwnAccount() {
        // Two asset-code preferences are set before copying; the copies' codes are expected to
        // start with the kind code from the bus.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_FA_AssetCodeInputType','genCanInput'), ('A6_FA_GenAssetCodeType','fa')");
        Card card = card();
        Map fix = new HashMap();
        fix.put("cGUID", "f1");
        fix.put("cCardID", "K1");
        fix.put("iYear", 2024);
        fix.put("iPeriod", 3);
        fix.put("iValueAmt", 12000);
        card.setFixAccount(new FixAccount(fix));
        DataMsgBus bus = new DataMsgBus();
        // cKindCode 01 is the prefix that the copied asset codes must start with.
        bus.put("cKindCode", "01");

        // Two copies are requested from the one card.
        new CardService().copySaveCards(card, 2, bus);

        // The source card has a single asset code and bar code, yet the two copies must end up
        // with two distinct asset codes starting with 01 and two distinct bar codes.
        assertEquals("2", db.getStringResult("select cast(count(distinct cAssetCode) as varchar) from FA_Cards where cAssetCode like '01%'"));
        assertEquals("2", db.getStringResult("select cast(count(distinct cBarCode) as varchar) from FA_Cards"));
        // Each copy needs its own account row matched on card id, number and asset code, so the
        // join yields two rows.
        assertEquals("2", db.getStringResult("select cast(count(*) as varchar) from FA_FixAccount f join FA_Cards c"
                + " on c.cCardID = f.cCardID and c.iNumber = f.iRelNumber and c.cAssetCode = f.cAssetCode"));
    }
}
