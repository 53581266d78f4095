/*
 * Runs after a form submission and calls EncryptService.afterQuery on the default database
 * service. This pairs with the beforeQuery calls the other plugins here make before querying. Any
 * exception is printed and not rethrown, so the submission continues.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 数据库查询后执行的插件类
 * 
 */
public class IAfterQueryPlugin extends SqlPlugin implements SubmitListener {

	public void setValue(String name, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		 DbSvr db = DbSvr.getDbService(null);
		 EncryptService es = new EncryptService();
		 try {
				es.afterQuery(db);
			 } catch (Exception e) {
				e.printStackTrace();
		 }
	}

}
