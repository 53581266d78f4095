/*
 * Disposes of a fixed-asset card through CardClearService and checks the cards, period account and
 * department depreciation rows left behind. setUp builds one current card c1 of quantity 3, worth
 * 3000, with 300 accumulated depreciation and a residual of 150, plus its 2024 period 3 account
 * and one department at 100 percent. clear() loads the card with all its parts and passes it one
 * clear line, so a partial disposal of one unit can be compared with a whole disposal of all
 * three.
 */
package com.meltavan.a6.finance.business.fa;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.fa.model.Card;
import com.meltavan.a6.finance.business.fa.model.ClearLine;
import com.meltavan.a6.finance.business.fa.service.CardClearService;
import com.meltavan.a6.finance.business.fa.service.CardService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Disposing of a card, whole or in part. */
public class CardClearServiceTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Two currency decimals and an FA module standing at 2024 period 3.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen','2')");
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitState) values ('FA', 2024, 3, 1)");
        // Quantity 3 with value 3000, depreciation 300 and residual 150 makes one unit 1000, 100
        // and 50, the figures the partial test expects to move.
        db.update("insert into FA_Cards (cGUID,cCardID,cAssetCode,iNumber,iInitFlag,cNewYear,cNewPeriod,iIsCurrently,iAssetQTY,iValueAMT,"
                + "iAccudepr,iAMiuValueRead,iYAccudeprAMT,iResiDueVal) values ('c1','K1','A001',1,1,2024,3,1,3,3000,300,0,300,150)");
        // The account row is tied to the card through card id K1 and iRelNumber 1, which matches
        // the card's iNumber.
        db.update("insert into FA_FixAccount (cGUID,cCardID,iRelNumber,iYear,iPeriod,iValueAmt,iAccudepr) values ('f1','K1',1,2024,3,3000,300)");
        db.update("insert into FA_CardDept (cGUID,cHeadGUID,cDeptGUID,iAllotRate) values ('d1','c1','D01',100)");
    }

    /**
     * The line disposes of qty units of c1 with the given original and depreciation amounts, names
     * c2 as the card left after the change and c3 as the part split off, and fixes iCMReadAMT at
     * 0.
     */
    private List<Card> clear(String qty, String orgAmt, String deprAmt) {
        Map line = new HashMap();
        line.put("cGUID", "l1");
        line.put("cHeadGUID", "h1");
        line.put("cBeforeGUID", "c1");
        line.put("cAfterGUID", "c2");
        line.put("cAfterPartGUID", "c3");
        line.put("iClearQTY", qty);
        line.put("iClearOrgAMT", orgAmt);
        line.put("iClearDeprAMT", deprAmt);
        line.put("iCMReadAMT", "0");
        return new CardClearService().clearCard(new CardService().loadCardWithAll("c1"), new ClearLine(line));
    }

    private String one(String sql) {
        return db.getStringResult(sql);
    }

    @Test
    public void aPartialDisposalSplitsTheCardAndTheAccountFollowsTheRest() {
        // Disposing 1 of 3 units returns two cards, c2 for the remainder and c3 for the part split
        // off.
        assertEquals(2, clear("1", "1000", "100").size());
        // The source card c1 is no longer current after the split.
        assertEquals("0", one("select cast(iIsCurrently as varchar) from FA_Cards where cGUID='c1'"));
        // c3 carries one third of the 150 residual, which is 50.
        assertEquals("50.00", one("select cast(cast(iResiDueVal as decimal(10,2)) as varchar) from FA_Cards where cGUID='c3'"));
        // c2 keeps the other two units: 3000 - 1000 = 2000 and 300 - 100 = 200.
        assertEquals("2000.00 200.00", one("select cast(cast(iValueAMT as decimal(10,2)) as varchar) + ' ' + cast(cast(iAccudepr as decimal(10,2)) as varchar)"
                + " from FA_Cards where cGUID='c2'"));
        // The K1 account follows c2, dropping from 3000 to 2000, and its iRelNumber must equal
        // c2's number.
        assertEquals("2000.00", one("select cast(cast(iValueAmt as decimal(10,2)) as varchar) from FA_FixAccount where cCardID='K1'"));
        assertEquals(one("select cast(iNumber as varchar) from FA_Cards where cGUID='c2'"), one("select cast(iRelNumber as varchar) from FA_FixAccount"));
        // The department row under clear line l1 records the 100 of disposed depreciation as -100.
        assertEquals("-100.00", one("select cast(cast(iDeptVDepr as decimal(10,2)) as varchar) from FA_DeprLineDept where cHeadGUID='l1'"));
    }

    @Test
    public void aWholeDisposalLeavesOneDisposedCardAndNoCurrentOne() {
        // Disposing all 3 units returns a single card.
        assertEquals(1, clear("3", "3000", "300").size());
        // c2 is expected to have iAlterStatus 3, and no card stays current.
        assertEquals("3", one("select cast(iAlterStatus as varchar) from FA_Cards where cGUID='c2'"));
        assertEquals("0", one("select cast(count(*) as varchar) from FA_Cards where iIsCurrently=1"));
    }
}
