/*
 * Loads one CA_OtherPayment record as a map by matching the named key field to the given value on
 * the default database service.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.platform.db.DbSvr;

import java.util.Map;

public class OtherPaymentService {
    public Map loadMain(String keyField, Object cGUID) {
        return DbSvr.getDefaultDbService().load("CA_OtherPayment",
                keyField, cGUID);
    }
}
