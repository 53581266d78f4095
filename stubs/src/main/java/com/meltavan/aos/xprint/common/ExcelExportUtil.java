/* Stand-in for the platform's spreadsheet-export helpers: the number pattern of a precision. */
package com.meltavan.aos.xprint.common;

public class ExcelExportUtil {

    /** "#,##0" with accuracy decimals (2 gives "#,##0.00"); def when accuracy is negative. */
    public static String getDataFormat(int accuracy, String def) {
        if (accuracy < 0) {
            return def;
        }
        StringBuilder b = new StringBuilder("#,##0");
        for (int i = 0; i < accuracy; i++) {
            b.append(i == 0 ? ".0" : "0");
        }
        return b.toString();
    }
}
