/*
 * Runs the single update statement configured under the "sql" key, with values bound from the
 * submitted bus. It returns 1 to the form when at least one row changed, and 0 otherwise.
 */
package com.meltavan.a6.nssb;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class UpdateConfigPlugin extends SqlPlugin implements SubmitListener{

	private SqlInfo update;
	
	@Override
	public void setValue(String key, String content) {
		if("sql".equals(key)){
			update = createSql(content);
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr service = getDbService();
		if(service.execute(update.getEso(bus))>0){
			form.setReturn(1);
		}else{
			form.setReturn(0);
		}
	}

}
