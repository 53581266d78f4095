/*
 * Turns the vouchers matched by the print query into an array of their GUIDs for printing.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VouPrintService {

    /**
     * 凭证打印
     * @param paramM
     * @return
     */
    public Map pzPrint(Map paramM) {
        Map rtnM = new HashMap();
        String[] cGUIDArr = null;
        List<Map> vouList = Util.getPzPrintList(paramM);
        if (vouList != null && vouList.size() > 0) {
            cGUIDArr = new String[vouList.size()];
            for (int i = 0; i < vouList.size(); i++) {
                cGUIDArr[i] = vouList.get(i).get("cGUID").toString();
            }
        }
        // The array stays null when the query finds nothing, so the caller gets a null entry
        // rather than an empty array; otherwise it keeps the query's order.
        rtnM.put("cGUIDArr", cGUIDArr);
        return rtnM;
    }
}
