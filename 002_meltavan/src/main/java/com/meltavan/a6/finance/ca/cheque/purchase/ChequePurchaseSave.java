/*
 * Runs before each purchase row map is saved. It trims the start and end numbers on the bus, links
 * the row to the existing header and sets iCancel to 0 when cGuid is present, and always gives the
 * row a fresh key.
 */
package com.meltavan.a6.finance.ca.cheque.purchase;

import com.meltavan.platform.bill.IBeforeEach;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 支票领购的保存前事件
 */
public class ChequePurchaseSave implements IBeforeEach {

    @Override
    public boolean doBeforeEach(DataMsgBus eventBus, Map hash) {
        eventBus.send("cStartNumber", eventBus.getString("cStartNumber").trim());
        eventBus.send("cEndNumber", eventBus.getString("cEndNumber").trim());
        String cGuid = eventBus.getString("cGuid");
        if (StringUtils.isNotBlank(cGuid)) {
            hash.put("cHeadGUID", cGuid);
            hash.put("iCancel", "0");
        }
        hash.put("cGuid", SimpleKey.getInstance().genKey());

        return true;
    }
}
