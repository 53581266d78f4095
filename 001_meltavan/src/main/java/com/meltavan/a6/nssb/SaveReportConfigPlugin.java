/*
 * Saves a report configuration row on submit, after checking for a duplicate. Both statements are
 * set through setValue and bound against the bus. The check must run first, because any row it
 * returns stops the save with a BusinessException. A new cGUID is put into the bus before the
 * insert so the save statement can bind it. The form receives 1 when a row was written and 0
 * otherwise.
 */
package com.meltavan.a6.nssb;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class SaveReportConfigPlugin extends SqlPlugin implements SubmitListener{
	
	private SqlInfo saveConfigSQL;
	private SqlInfo checkConfigSQL;

	@Override
	public void setValue(String key, String content) {
		if("saveConfigSQL".equals(key)){
			saveConfigSQL = createSql(content);
		}
		if("checkConfigSQL".equals(key)){
			checkConfigSQL = createSql(content);
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr service = getDbService();
		List duplicates = service.executeQuery(checkConfigSQL.getEso(bus));
		if(!duplicates.isEmpty()){
			throw new BusinessException("文件,窗口名称及报表名不能重复!");
		}
		bus.put("cGUID", SimpleKey.getInstance().genKey());
		if(service.execute(saveConfigSQL.getEso(bus))>0){
			form.setReturn(1);
		}else {
			form.setReturn(0);
		}
	}
	
	

}
