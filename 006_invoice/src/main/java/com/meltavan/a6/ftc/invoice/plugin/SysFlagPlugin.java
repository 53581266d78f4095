/*
 * On submit, runs one of two SQL statements configured through setValue: sqly for the setFlagY
 * action and sqln for setFlagN. Any other action does nothing.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class SysFlagPlugin extends SqlPlugin implements SubmitListener{
	private String sqly;
	private String sqln;
	@Override
	public void setValue(String key, String value) {
		// Keys other than sqly and sqln are ignored. A statement that is never configured stays
		// null.
		if(key.equals("sqly")){
			sqly = value;
		}
		if(key.equals("sqln")){
			sqln = value;
		}

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db = DbSvr.getDbService(null);
		if(bus.isAction("setFlagY")){
			db.execute(sqly);
		}else if(bus.isAction("setFlagN")){
			db.execute(sqln);
		}
	}

}
