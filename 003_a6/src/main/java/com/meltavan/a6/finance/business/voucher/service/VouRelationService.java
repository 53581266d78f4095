/*
 * Looks up the business documents linked to a voucher for drill-through. It returns them under
 * "list", or returns a "msg" when none are found.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 凭证联查
 */

public class VouRelationService {
    public VouRelationService(){

    }

    /**
     * 打开凭证对应的单据
     * @param paramM
     * @return
     */
    public Map getPzRelation(Map paramM){
        Map rtnM = new HashMap();
        //凭证GUID
        String pzGUID = paramM.get("cGUID") == null? "" : paramM.get("cGUID").toString();
        List<Map> relaList = Util.getPzRelation(pzGUID);
        System.out.println(relaList);
        if(relaList != null && relaList.size() > 0) {
            rtnM.put("list", relaList);
        }
        else {
            rtnM.put("msg", "没有联查到任何业务单据");
        }

        return rtnM;
    }
}
