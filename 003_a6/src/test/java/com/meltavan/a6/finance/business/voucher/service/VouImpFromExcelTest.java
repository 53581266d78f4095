/*
 * Builds a voucher-import spreadsheet with Apache POI and feeds it to VouImpFromExcelService
 * through a DataMsgBus carrying the uploaded file and the save and failure options. write() lays
 * the rows out in the service's column layout. The tests then count the saved vouchers, their
 * lines and the reported errors. main() reuses write() to produce the same workbook outside JUnit.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

/** Vouchers imported from a spreadsheet. */
public class VouImpFromExcelTest {

    /** Two vouchers (J-1, J-2) and a third (J-3) whose credit line names an account that does not exist. */
    static final String[][] ROWS = {
        { "J", "1", "2026-12-17", "1", "sale", "1001", "100", "" },
        { "J", "1", "2026-12-17", "1", "sale", "6001", "", "100" },
        { "J", "2", "2026-12-18", "1", "fee", "1001", "30", "" },
        { "J", "2", "2026-12-18", "1", "fee", "6001", "", "30" },
        { "J", "3", "2026-12-19", "1", "other", "1001", "5", "" },
        { "J", "3", "2026-12-19", "1", "other", "9999", "", "5" } };

    /**
     * Gives each test a fresh folder for the workbook; JUnit removes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DbSvr db;

    @Before
    public void setUp() {
        db = VoucherRows.open();
        // Both decimal-length preferences are present before any import runs.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_PriceDecLen', '2'), ('GL_Param_QtyDecLen', '2')");
    }

    @After
    public void tearDown() {
        System.clearProperty("session.userId");
    }

    /** The import layout: two heading rows, then a row per line (type, number, date, attachments, summary, account, debit, credit). */
    static void write(File file, String[][] rows) throws Exception {
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet("vouchers");
        sheet.createRow(0).createCell(0).setCellValue("vouchers");
        sheet.createRow(1).createCell(1).setCellValue("type");
        // Column index for each of the eight values in a ROWS entry, in order: value c of a row
        // goes to column cols[c], so the voucher type lands in column 1 and the credit amount in
        // column 15.
        int[] cols = { 1, 2, 4, 6, 8, 9, 14, 15 };
        for (int r = 0; r < rows.length; r++) {
            // r + 2 skips the two heading rows, so ROWS entry 0 becomes sheet row 2.
            Row row = sheet.createRow(r + 2);
            for (int c = 0; c < cols.length; c++) {
                row.createCell(cols[c]).setCellValue(rows[r][c]);
            }
        }
        OutputStream out = new FileOutputStream(file);
        wb.write(out);
        // Closing the stream finishes the file before the service reads it.
        out.close();
    }

    /** Writes ROWS into the file named: the spreadsheet of the ./run example. */
    public static void main(String[] args) throws Exception {
        write(new File(args[0]), ROWS);
    }

    @Test
    public void importSavesTheGoodVouchersAndRefusesTheRowWithAnUnknownAccount() throws Exception {
        File file = tmp.newFile("upload_vouchers.xlsx");
        write(file, ROWS);
        DataMsgBus bus = new DataMsgBus();
        // The upload is a map from the file name the service sees to the temp file; with
        // "failoptions" set to "1" the test expects the good vouchers to be saved despite the bad
        // one.
        bus.send("fileupload", Collections.singletonMap("vouchers.xlsx", file));
        bus.send("saveoptions", "save");
        bus.send("failoptions", "1");

        Map rtn = new VouImpFromExcelService().importExcel(bus);

        // J-1 and J-2 count as successes; J-3 is refused whole, so only codes 1 and 2 and their
        // four lines reach the tables, and the single error names the sixth ROWS entry.
        assertEquals(2, rtn.get("successNum"));
        assertEquals(Collections.singletonList("第6行期间2026.12 凭证号3 :凭证行 2 科目 为空"), rtn.get("errors"));
        List vous = db.getListResult("select cCode from GL_Voucher order by cCode");
        assertEquals("[{cCode=1}, {cCode=2}]", vous.toString());
        assertEquals(4, db.getListResult("select cGUID from GL_VoucherLine").size());
    }

    @Test
    public void aVoucherTypeWhoseCodeHoldsAQuoteIsFound() throws Exception {
        // The doubled quote in the SQL literal stores the code Rec'd with one apostrophe, and the
        // import must match that code to vt2.
        db.update("insert into GL_VoucherType (cGUID, cCode, cName, iStatus, iVoucherLimit, iNumber) values ('vt2', 'Rec''d', 'Received', 1, 0, 2)");
        File file = tmp.newFile("upload_received.xlsx");
        write(file, new String[][] { { "Rec'd", "1", "2026-12-17", "1", "sale", "1001", "100", "" },
            { "Rec'd", "1", "2026-12-17", "1", "sale", "6001", "", "100" } });
        DataMsgBus bus = new DataMsgBus();
        bus.send("fileupload", Collections.singletonMap("received.xlsx", file));
        bus.send("saveoptions", "save");
        bus.send("failoptions", "1");

        Map rtn = new VouImpFromExcelService().importExcel(bus);

        assertEquals(1, rtn.get("successNum"));
        assertEquals("[{cVouTypeGUID=vt2}]", db.getListResult("select cVouTypeGUID from GL_Voucher").toString());
    }
}
