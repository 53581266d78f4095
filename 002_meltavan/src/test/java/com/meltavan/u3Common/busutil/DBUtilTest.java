/*
 * Exercises DBUtil's work-table helpers end to end on a freshly opened host database. A tempdb
 * table name is taken, and two rows are batch-inserted with column types given by a SqlInfo
 * select. The test then checks existence, row count, read-back order, truncation and dropping, in
 * that order. Every raw read after the insert names the table through tempdb, as [tempdb]..name or
 * tempdb.dbo.name.
 */
package com.meltavan.u3Common.busutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

/** A form's work table in tempdb, read back as [tempdb]..name the way the temp-table grids read it. */
public class DBUtilTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        // Runs before each test method, so the work table is made on the database openFresh sets
        // up.
        HostDb.openFresh();
    }

    @Test
    public void workTableIsMadeFilledReadAndDropped() {
        String table = DBUtil.getTempTableName("ca_corp");
        List<Map> rows = new ArrayList<Map>();
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("CGUID", "g" + i);
            // Rows get iAmt 10 and 20, so ordering by iAmt descending puts g2 first.
            row.put("iAmt", i * 10);
            rows.add(row);
        }
        DBUtil.rapidBatchInsert(table, rows, new SqlInfo("select cast('x' as varchar(40)) as cGUID, cast(1.5 as numeric(21,9)) as iAmt"), true, true);

        assertTrue(DBUtil.isTableExists(table));
        assertEquals(2, DBUtil.getRecordCount(table));
        List<Map> read = db.getListResult("select top 99999 * from [tempdb].." + table + " order by iAmt desc");
        assertEquals("g2", read.get(0).get("cGUID"));
        DBUtil.truncateTable(table);
        assertEquals(0, db.getNumberResult("select count(*) from tempdb.dbo." + table).intValue());
        DBUtil.dropTable(table);
        assertFalse(DBUtil.isTableExists(table));
    }
}
