/*
 * Stand-in for the platform's query-plan reader: a saved query plan (PT_QueryPlan, cv1 = the plan
 * as JSON, e.g. {"common": {field: value}}) as maps.
 */
package com.meltavan.aos.bill.common;

import java.util.HashMap;
import java.util.Map;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.CsUtil;

public class GetPlanData {

    /** The conditions of the plan with that key; an empty map when there is none. */
    public static Map getDbCondition(String planId) {
        String cv1 = DbSvr.getDefaultDbService().getStringResult(
                "select cv1 from PT_QueryPlan where cguid = ?", new Object[] { planId });
        Map plan = CsUtil.unserializeJson(cv1);
        return plan == null ? new HashMap() : plan;
    }
}
