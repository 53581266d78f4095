/*
 * Drives the cash-flow item / opposite-account setup plugins through Gl.submit on a fresh database
 * loaded from cfoppacct.sql. cfoppacct-cf1.sql is added where item cf1 must already have settings.
 * SavePlugin reads the item guid and a JSON array of opposite accounts from the bus. It reports a
 * clash through the form's return map but a deleted account through a BusinessException.
 * GetOppInfoPlugin, DeleteOppInfoPlugin and the lookup plugins take their keys the same way and
 * answer through getReturn, and saved state is read straight from GL_CashflowOppAcctRela and
 * GL_CashflowOppAcctAssistRela.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.plugin;

import static com.meltavan.a6.finance.gl.Gl.rows;
import static com.meltavan.a6.finance.gl.Gl.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.gl.Gl;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;

/** The cash-flow item / opposite-account setup (load, save with its check, delete, lookups). */
public class CfOppAcctSetTest {

    /**
     * Two entries: parent account a1122 (not a leaf, default) at position 0, and its leaf a112201
     * at position 1 with one assist pair t1/c1.
     */
    private static final String COPPS = "[{\"coppacct\":\"a1122\",\"idirection\":\"-1\",\"inumber\":\"0\",\"idefault\":\"1\",\"ileaf\":\"0\"},"
            + "{\"coppacct\":\"a112201\",\"idirection\":\"-1\",\"inumber\":\"1\",\"idefault\":\"0\",\"ileaf\":\"1\","
            + "\"assists\":[{\"cassisttypeguid\":\"t1\",\"cassistconguid\":\"c1\"}]}]";

    @Test
    public void saveExpandsTheParentAccountToItsLeavesAndKeepsTheAssists() {
        Gl.open("cfoppacct.sql");
        AbstractForm form = submit(new SavePlugin(), "ccashflowitem", "cf1", "copps", COPPS);

        assertNull(form.getReturn());
        List<Map> saved = rows("select cOppAcct, iNumber, iDefault from GL_CashflowOppAcctRela where cCashflowItem='cf1' order by iNumber");
        // The parent expands into its leaves a112201 and a112202, numbered 0 and 1 and default
        // like the parent entry; the explicit a112201 entry follows as number 2 and keeps its
        // iDefault 0.
        assertEquals("[{cOppAcct=a112201, iNumber=0, iDefault=1}, {cOppAcct=a112202, iNumber=1, iDefault=1}, "
                + "{cOppAcct=a112201, iNumber=2, iDefault=0}]", saved.toString());
        // The assist pair stays with the explicit entry, number 2, and not with the leaf of the
        // same account that came from the parent.
        assertEquals("[{cOppAcct=a112201, iNumber=2, cAssistConGUID=c1}]", rows("select r.cOppAcct, r.iNumber, s.cAssistConGUID "
                + "from GL_CashflowOppAcctAssistRela s join GL_CashflowOppAcctRela r on r.cGUID=s.cMainID").toString());
    }

    @Test
    public void saveThatBindsAnAccountOfAnotherItemIsRefusedAndWritesNothing() {
        Gl.open("cfoppacct.sql", "cfoppacct-cf1.sql");
        // With cf1's settings present, the same accounts saved for cf2 clash.
        AbstractForm form = submit(new SavePlugin(), "ccashflowitem", "cf2", "copps", COPPS);

        // A clash does not throw: every clashing row is described, numbered from 1, in the single
        // msg of the return map.
        String msg = (String) ((Map) form.getReturn()).get("msg");
        assertTrue(msg, msg.startsWith("第1行科目1122-Receivables的下级科目 112202-Receivables-South已对应了现金流量方向为【流入】"));
        assertTrue(msg, msg.contains("第2行科目(及其辅助核算内容)已对应了现金流量方向为【流入】的现金流量主表项目【01-Sales receipts】"));
        assertEquals(1, rows("select * from GL_CashflowOppAcctRela where cCashflowItem='cf2'").size());
    }

    @Test
    public void savingAgainDropsTheAssistsOfEveryOldSetting() {
        Gl.open("cfoppacct.sql", "cfoppacct-cf1.sql");
        submit(new SavePlugin(), "ccashflowitem", "cf1", "copps",
                "[{\"coppacct\":\"a112202\",\"idirection\":\"-1\",\"inumber\":\"0\",\"idefault\":\"1\",\"ileaf\":\"1\"}]");
        // The new entry has no assists and the whole assist table ends up empty, so the assists of
        // the earlier cf1 settings are dropped too.
        assertEquals(0, rows("select * from GL_CashflowOppAcctAssistRela").size());
    }

    @Test
    public void savingAnItemAgainKeepsItsOwnAssistSetting() {
        Gl.open("cfoppacct.sql", "cfoppacct-cf1.sql");
        // Re-saving cf1 with the same accounts does not clash with cf1's own settings, and its
        // assist row is replaced rather than duplicated.
        assertNull(submit(new SavePlugin(), "ccashflowitem", "cf1", "copps", COPPS).getReturn());
        assertEquals("[{cOppAcct=a112201, cAssistConGUID=c1}]", rows("select r.cOppAcct, s.cAssistConGUID "
                + "from GL_CashflowOppAcctAssistRela s join GL_CashflowOppAcctRela r on r.cGUID=s.cMainID").toString());
    }

    @Test
    public void aDeletedAccountIsNamedByItsRowNumber() {
        Gl.open("cfoppacct.sql");
        try {
            // The second entry's guid "gone" matches no account, and the error names it as row 2,
            // counting from 1.
            submit(new SavePlugin(), "ccashflowitem", "cf1", "copps", "[{\"coppacct\":\"a112202\",\"inumber\":\"0\",\"ileaf\":\"1\"},"
                    + "{\"coppacct\":\"gone\",\"inumber\":\"1\",\"ileaf\":\"0\"}]");
            fail();
        } catch (BusinessException e) {
            assertEquals("第2行科目已被删除.", e.getMessage());
        }
    }

    @Test
    public void loadGivesOneRowPerSettingWithItsAssistText() {
        Gl.open("cfoppacct.sql", "cfoppacct-cf1.sql");
        List<Map> opps = (List<Map>) submit(new GetOppInfoPlugin(), "cfguid", "cf1").getReturn();
        assertEquals(2, opps.size());
        // The list order is not fixed, so the setting with assists is picked by its guid 912.
        Map withAssist = "912".equals(opps.get(0).get("cguid")) ? opps.get(0) : opps.get(1);
        assertEquals("【Customer：Acme】", withAssist.get("assistcon"));
        // assistdetail joins an assist's fields with '~' and ends each assist with a backtick.
        assertEquals("t1~cCustGUID~Customer~c1~C01~Acme`", withAssist.get("assistdetail"));
        assertEquals("112201", withAssist.get("cacctcode"));
    }

    @Test
    public void deleteRemovesTheSettingWithItsAssistsAndRenumbersTheRest() {
        Gl.open("cfoppacct.sql", "cfoppacct-cf1.sql");
        // The guids come as one comma-separated string.
        submit(new DeleteOppInfoPlugin(), "cguids", "912,911");
        assertEquals(0, rows("select * from GL_CashflowOppAcctRela where cCashflowItem='cf1'").size());
        assertEquals(0, rows("select * from GL_CashflowOppAcctAssistRela").size());

        Gl.open("cfoppacct.sql", "cfoppacct-cf1.sql");
        submit(new DeleteOppInfoPlugin(), "cguids", "911");
        // Once 911 is removed, 912 moves down to iNumber 0, so the numbers stay consecutive from
        // 0.
        assertEquals("[{cGUID=912, iNumber=0}]", rows("select cGUID, iNumber from GL_CashflowOppAcctRela where cCashflowItem='cf1'").toString());
    }

    @Test
    public void lookupsOfItemAssistsAndLeaf() {
        Gl.open("cfoppacct.sql");
        assertEquals("Purchases paid", ((Map) submit(new GetCFInfoPlugin(), "cguid", "cf3").getReturn()).get("cname"));
        // The answers are the strings "1" and "0"; IsAcctAssistPlugin looks up by account guid,
        // while GetAcctILeafPlugin takes the account code.
        assertEquals("1", submit(new IsAcctAssistPlugin(), "cAcctGUID", "a112201").getReturn());
        assertEquals("0", submit(new IsAcctAssistPlugin(), "cAcctGUID", "a6001").getReturn());
        assertEquals("0", submit(new GetAcctILeafPlugin(), "cacctcode", "1122").getReturn());
        assertEquals("1", submit(new GetAcctILeafPlugin(), "cacctcode", "112201").getReturn());
    }
}
