/*
 * Builds an Excel upload file with the JXL library, holding the sheets GL_Account and
 * GL_AccountLine from string rows. write creates the workbook, fills each sheet through sheet, and
 * only then writes and closes it, so the file is complete only once write returns. main writes a
 * fixed set of four sample accounts to the path given as its first argument.
 */
package com.meltavan.a6.finance.business.base;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** An account import workbook as the client uploads it: sheets GL_Account and GL_AccountLine, titles in row 1, data from row 4. */
public final class AccountWorkbook {

    /**
     * Each account row passed to write is placed cell by cell in this column order, so a row
     * shorter than the titles leaves the trailing columns blank.
     */
    static final String[] ACCOUNT_TITLES = {"cCode", "cName", "iBalanceDir", "iBank", "iCash", "iJournal", "cAcctTypeGUID", "iLevel",
            "cVersion", "cParentID", "cHelpCode", "cCurGUID", "iAdjustRate", "cUOMGUID", "iContact", "iCashFlow", "iAcctItem", "iBookType"};

    private AccountWorkbook() {
    }

    /** accounts: rows in ACCOUNT_TITLES order; lines: account code and assist item type code. */
    public static void write(File file, String[][] accounts, String[][] lines) throws Exception {
        WritableWorkbook wb = Workbook.createWorkbook(file);
        sheet(wb.createSheet("GL_Account", 0), ACCOUNT_TITLES, accounts);
        sheet(wb.createSheet("GL_AccountLine", 1), new String[] {"cAcctGUID", "cAcctItemTypeGUID"}, lines);
        // The added cells live only in the in-memory workbook until write puts them into the file;
        // close comes after it.
        wb.write();
        wb.close();
    }

    /**
     * Zero-based rows 0, 1 and 2 all repeat the titles, so the first data row lands at index 3,
     * the fourth row in Excel; a row with more cells than titles still writes its extra cells.
     */
    private static void sheet(WritableSheet s, String[] titles, String[][] rows) throws Exception {
        for (int c = 0; c < titles.length; c++) {
            s.addCell(new Label(c, 0, titles[c]));
            s.addCell(new Label(c, 1, titles[c]));
            s.addCell(new Label(c, 2, titles[c]));
        }
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                s.addCell(new Label(c, r + 3, rows[r][c]));
            }
        }
    }

    /** Writes the run's sample workbook: java AccountWorkbook <file>. */
    public static void main(String[] args) throws Exception {
        // Account 100201 names 1002 as cParentID with iLevel 2, and Loans has iBalanceDir -1; the
        // empty lines array leaves GL_AccountLine with only its title rows.
        write(new File(args[0]), new String[][] {
                {"1001", "Cash", "1", "0", "1", "1", "1", "1", "1.0", "", "", "", "0", "", "0", "0", "0", "1"},
                {"1002", "Bank", "1", "1", "0", "1", "1", "1", "1.0", "", "", "", "0", "", "0", "0", "0", "1"},
                {"100201", "Bank A", "1", "1", "0", "1", "1", "2", "1.0", "1002", "", "", "0", "", "0", "0", "0", "1"},
                {"2001", "Loans", "-1", "0", "0", "0", "2", "1", "1.0", "", "", "", "0", "", "0", "0", "0", "1"}}, new String[0][]);
    }
}
