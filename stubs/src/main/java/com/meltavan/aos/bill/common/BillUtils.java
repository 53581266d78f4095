/*
 * Stand-in for the platform's bill registry. The bill engine is the host's and is not here: the
 * stand-in knows no bill definitions, so a bill is only its business code.
 */
package com.meltavan.aos.bill.common;

import java.util.HashMap;
import java.util.Map;

public class BillUtils {

    /** The definition of the bill with that business code: here only {cBusCode}. */
    public static Map getBillVoByCode(String code) {
        Map vo = new HashMap();
        vo.put("cBusCode", code);
        return vo;
    }
}
