/*
 * Before a save, copies the account-set name from cAccName into both cName and cAbbName of the
 * CM_Company row whose cguid is "1000". The update runs at once through the database service, and
 * the method always returns true, so the save goes on.
 */
package com.meltavan.u3.finance.gl.corpAcctset.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.DataMsgBus;

/**
 *  保存前按账套名称更新系统公司信息的插件
 *
 */
public class UpdateCompanyPlugin implements IBeforeAction {

	public boolean doBeforeAction(DataMsgBus bus) {
		String cName = bus.getString("cAccName");
		Crud crud = new Crud("CM_Company");
		crud.define("cName,cAbbName", new String[]{cName,cName});
		crud.defineCondition("cguid", new String[]{"1000"});
		Eso eso=crud.getUpdateEso();
		DbSvr.getDbService(null).execute(eso);
		return true;
	}
}
