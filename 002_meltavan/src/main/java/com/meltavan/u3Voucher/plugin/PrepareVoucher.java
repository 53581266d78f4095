package com.meltavan.u3Voucher.plugin;

import com.meltavan.platform.view.DataMsgBus;

import java.util.Map;

/**
 * Makes the data of a voucher from a business document: the voucher's header values with its
 * "entries" (the voucher lines) and "bills" (the documents it comes from).
 */
public interface PrepareVoucher {

	Map<String, Object> doPrepareVoucher(Map params, DataMsgBus bus);

	String getName();

	void setName(String name);
}
