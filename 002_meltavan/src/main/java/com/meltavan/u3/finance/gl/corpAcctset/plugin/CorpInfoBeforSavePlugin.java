/*
 * Fills in bus values before a bill save: doWhenMainKeyNull puts a generated key under cGUID when
 * it is null or blank, and doBeforeAction stamps cTimeStamp from System.nanoTime. Both methods
 * always return true, so the save goes on.
 */
package com.meltavan.u3.finance.gl.corpAcctset.plugin;

import com.meltavan.platform.bill.IWhenMainKeyNull;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.DataMsgBus;

import org.apache.commons.lang.StringUtils;

public class CorpInfoBeforSavePlugin implements IWhenMainKeyNull {

	public boolean doWhenMainKeyNull(DataMsgBus bus) {
		String cGUID = (String)bus.getValue("cGUID");
		if (cGUID == null || StringUtils.isBlank(cGUID)) {
			cGUID = SimpleKey.getInstance().genKey();
			bus.send("cGUID", cGUID);
		}
		return true;
	}

	public boolean doBeforeAction(DataMsgBus bus) {
		//时间戳记录逻辑
		long timeStamp = System.nanoTime();
		bus.send("cTimeStamp", timeStamp + "");
		return true;
	}
}
