/*
 * When the form is created, it reads the current year and month of the GL subsystem from
 * CO_SysInit and sends them out on the bus.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.Map;

/**
 * 设置当前年度和月份
 *
 */
public class SetTimePlugin extends SqlPlugin implements FormCreateListener{
	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		DbSvr db = getDbService();
		//获取当前会计期间
		Map time=db.getOneRecorder("select iYear,iMonth from CO_SysInit where cSubSysCode='GL'");
		// Passes the query row map on as returned.
		bus.sendout(time);
	}

}
