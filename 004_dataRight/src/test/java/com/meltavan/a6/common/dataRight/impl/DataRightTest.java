/*
 * Exercises the data-right SQL rewrite. setUp seeds three storehouses and two users, maps data
 * items cStorGUID and cUserGUID to their tables, and grants user '1' on tab ASJQX the storehouses
 * s1,s3 and the user u2. RightBeforeSearchPlugin applies the rewrite as a query hook and carries
 * the granted ids on the DataMsgBus between doSubmitAction, doBeforeQuery and doResult.
 * RightConstructSqlPlugin's getDataRight*SqlBySql methods return the rewritten SQL directly. Each
 * test runs the rewritten SQL through names to see which rows survive.
 */
package com.meltavan.a6.common.dataRight.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The data-right rewrite, as a query hook and as a library call. */
public class DataRightTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("create table if not exists CM_Storehouse (cGUID varchar(40), cCode varchar(40), cName nvarchar(100))");
        db.update("insert into CM_Storehouse (cGUID, cCode, cName) values ('s1','01','North'), ('s2','02','South'), ('s3','03','East')");
        db.update("insert into PL_USER (cPKID, cCode, cName) values ('u1','01','Ann'), ('u2','02','Bob')");
        db.update("insert into PL_DataRightItem (cCode, cName) values ('cStorGUID','CM_Storehouse'), ('cUserGUID','PL_USER')");
        // As the expected SQL below shows, storehouses are then filtered on cGUID and users on
        // cPKID.
        db.update("insert into PL_DataRight (cGUID, cUserGUID, cTab, cDataItem, cDataValues) values ('r1','1','ASJQX','cStorGUID','s1,s3'), ('r2','1','ASJQX','cUserGUID','u2')");
    }

    /**
     * Runs the SQL and keeps each row's cName in result order, so the assertions also pin the
     * order by cCode.
     */
    private List<Object> names(String sql) {
        List<Object> names = new ArrayList<Object>();
        for (Object row : db.getListResult(sql)) {
            names.add(((Map) row).get("cName"));
        }
        return names;
    }

    @Test
    public void queryHookFiltersTheRestrictedTableAndFillsTheBus() {
        DataMsgBus bus = new DataMsgBus();
        SqlInfo sql = new RightBeforeSearchPlugin().doBeforeQuery(
                new SqlInfo("select s.cName from CM_Storehouse s order by s.cCode"), bus);

        // The table reference becomes a subquery restricted to the granted ids while alias and
        // order by stay in place, so only North (s1) and East (s3) come back.
        assertTrue(sql.getSql(), sql.getSql().contains("(select * from CM_Storehouse where cGUID in ('s1','s3'))"));
        assertEquals(Arrays.asList("North", "East"), names(sql.getSql()));
        assertEquals(Arrays.asList("s1", "s3"), bus.get("right_cStorGUID"));
        // A data item with no granted values still gets a key on the bus, holding an empty list
        // rather than being absent.
        assertEquals(new ArrayList<String>(), bus.get("right_cBillGUID"));
    }

    @Test
    public void doResultTakesTheRightsOffTheBusAndKeepsTheRows() {
        RightBeforeSearchPlugin plugin = new RightBeforeSearchPlugin();
        DataMsgBus bus = new DataMsgBus();
        // doSubmitAction alone fills the bus; doResult comes after it, hands back the same row
        // list object and removes the right_ keys.
        plugin.doSubmitAction(new AbstractForm("f"), bus);
        assertTrue(bus.containsKey("right_cStorGUID"));
        List<Map> rows = new ArrayList<Map>();
        assertTrue(rows == plugin.doResult(bus, null, rows));
        assertFalse(bus.containsKey("right_cStorGUID"));
    }

    @Test
    public void excludeVariantGivesNotInAndUsersAreKeyedByPkid() {
        // Storehouses not in (s1,s3) leave s2 South, and users not in (u2) leave u1, whose code 01
        // passes > '00', so the cross join yields the single row South.
        String sql = RightConstructSqlPlugin.getInstance().getDataRightExcludeSqlBySql(
                "select s.cName from CM_Storehouse s, PL_USER where PL_USER.cCode > '00' order by s.cCode");
        assertTrue(sql, sql.contains("(select * from CM_Storehouse where cGUID not in ('s1','s3'))"));
        assertTrue(sql, sql.contains("(select * from PL_USER where cPKID not in ('u2'))"));
        assertEquals(Arrays.asList("South"), names(sql));
    }

    @Test
    public void listedTablesStayUnfiltered() {
        String sql = RightConstructSqlPlugin.getInstance().getDataRightSqlBySql(
                "select s.cName from CM_Storehouse s order by s.cCode", Arrays.asList("CM_Storehouse"));
        assertEquals(Arrays.asList("North", "South", "East"), names(sql));
    }

    @Test
    public void viewIsExpandedEvenWhenItsNameHoldsAs() {
        // The view name v_cash contains the letters "as"; the rewrite still replaces it with its
        // definition and filters the storehouse table inside it, giving North and East.
        db.update("create view v_cash as select cGUID, cCode, cName from CM_Storehouse where cCode <> '99'");
        String sql = RightConstructSqlPlugin.getInstance().getDataRightSqlBySql(
                "select v.cName from v_cash v order by v.cCode");
        assertFalse(sql, sql.contains("v_cash"));
        assertEquals(Arrays.asList("North", "East"), names(sql));
    }

    @Test
    public void viewAtTheEndOfTheSqlIsExpanded() {
        db.update("create view v_store as select cGUID, cCode, cName from CM_Storehouse where cCode <> '99'");
        // Here the view name is the last token of the SQL, with nothing after it.
        String sql = RightConstructSqlPlugin.getInstance().getDataRightSqlBySql("select cName from v_store");
        assertEquals(Arrays.asList("North", "East"), names(sql));
    }

    /**
     * A setting value must contain a ';'; without one, nothing fails at setValue and the error
     * appears only when doSubmitAction reads the setting.
     */
    @Test
    public void settingWithoutSemicolonFailsOnSubmit() {
        RightBeforeSearchPlugin plugin = new RightBeforeSearchPlugin();
        plugin.setValue("right_cProjGUID", "ASJQX");
        try {
            plugin.doSubmitAction(new AbstractForm("f"), new DataMsgBus());
            fail("a setting without ';' is refused");
        } catch (ArrayIndexOutOfBoundsException expected) {
            // vals[1] of "ASJQX".split(";")
        }
    }
}
