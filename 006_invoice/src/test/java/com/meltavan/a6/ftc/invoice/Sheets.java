package com.meltavan.a6.ftc.invoice;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Test helper: writes .xls workbooks (one String[][] per sheet, row 0 the header) and uploads them as the host does. */
public final class Sheets {

    private Sheets() {
    }

    public static File write(File file, String[][]... sheets) throws Exception {
        WritableWorkbook wb = Workbook.createWorkbook(file);
        for (int s = 0; s < sheets.length; s++) {
            WritableSheet sheet = wb.createSheet("s" + s, s);
            for (int r = 0; r < sheets[s].length; r++) {
                for (int c = 0; c < sheets[s][r].length; c++) {
                    sheet.addCell(new Label(c, r, sheets[s][r][c]));
                }
            }
        }
        wb.write();
        wb.close();
        return file;
    }

    /** The bus value of an upload widget: file name to the uploaded file. */
    public static Map<String, File> upload(File file) {
        Map<String, File> m = new LinkedHashMap<String, File>();
        m.put(file.getName(), file);
        return m;
    }

    public static String[] row(String cells) {
        return cells.split("\\|", -1);
    }
}
