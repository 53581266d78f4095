/*
 * Saves the settings grid: each row of the bus list "grid" is written with the update query, bound
 * by name from the row map. exeInsert also exists: it puts a fresh key under "cguid" and runs the
 * insert query, but doSubmitAction calls only exeUpdate.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 银行自动对账=>参数设置的保存
 * 
 */
public class CheckParamSavePlugin extends SqlPlugin implements SubmitListener {

	public void setValue(String propcode, String propval) {
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		List<Map> accts = bus.getList("grid");

		for (Iterator iter = accts.iterator(); iter.hasNext();) {
			Map acct = (Map) iter.next();

			exeUpdate(acct);
		}
	}

	public void exeInsert(Map acct) {
		acct.put("cguid", SimpleKey.getInstance().genKey());

		String sql = "finance_ca_bankcontrast_autocontrast_setup.insert";

		Eso eso = createSqlWithId(sql).getEso(acct);

		getDbService().execute(eso);
	}

	/**
	 * Each row is executed at once as its own statement rather than collected into one batch, so
	 * rows before a failing row are already written.
	 */
	public void exeUpdate(Map acct) {
		String sql = "finance_ca_bankcontrast_autocontrast_setup.update";

		Eso eso = createSqlWithId(sql).getEso(acct);

		getDbService().execute(eso);
	}

}
