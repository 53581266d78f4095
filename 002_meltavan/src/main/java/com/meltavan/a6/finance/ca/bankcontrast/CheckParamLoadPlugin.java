/*
 * On submit, reads the settings rows through the load query. Each row whose cGUID is null gets a
 * fresh key and is inserted with the insert query, so rows returned without a stored record gain
 * one. Rows that already have a cGUID are left untouched.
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
 * 银行自动对账=>参数设置的加载
 * 
 */
public class CheckParamLoadPlugin extends SqlPlugin implements SubmitListener {
	public void setValue(String propcode, String propval) {
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String sql = "finance_ca_bankcontrast_autocontrast_setup.load";

		Eso eso = createSqlWithId(sql).getEso(bus);
		// 查询设置表中的参数

		List<Map> accts = getDbService().executeQuery(eso);

		for (Iterator iter = accts.iterator(); iter.hasNext();) {
			Map acct = (Map) iter.next();

			if (acct.get("cGUID") == null) {
				// insert
				exeInsert(acct);
			}

		}

	}

	/**
	 * The key goes into acct itself under lowercase "cguid", a different map key from the "cGUID"
	 * tested by the caller, so the insert query can bind it by that name.
	 */
	public void exeInsert(Map acct) {
		/* 生成主键 */
		acct.put("cguid", SimpleKey.getInstance().genKey());

		String sql = "finance_ca_bankcontrast_autocontrast_setup.insert";

		Eso eso = createSqlWithId(sql).getEso(acct);

		getDbService().execute(eso);
	}
}
