/*
 * Imports vouchers for the grid rows ticked as selected, choosing what to pass to
 * CommonVoucherImporter from the bus "state" value and reporting the importer's count on the form.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.a6.finance.business.ca.util.CollectionUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoucherImportPlugin extends Plugin implements SubmitListener {

	/**
	 * Takes no configuration; every key and value is ignored.
	 */
	public void setValue(String key, String value) {

	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		List gridlist = bus.getList("grid");
		// Only rows whose select column equals "1" go on to the import.
		List toImportlist = CollectionUtil.filter(gridlist, "select", "1");
		
		String state = bus.getString("state");
		int count = 0;
		
		// state must not be null here or equals throws; a value that is neither cash nor bank
		// leaves count at 0, so the form reports zero vouchers.
		if (state.equals("cash")) {
			// 获取code列作为参数
			List codelist = CollectionUtil.extract(toImportlist, "code");
			count = CommonVoucherImporter.getInstance().doImport(bus, CollectionUtil.toStringArray(codelist));
		}
		if (state.equals("bank")) {
			// 辅助核算项银行科目和银行账号对应关系
			Map relationMap = new LinkedHashMap();
			Map row = null;
			for (Iterator itor = toImportlist.iterator(); itor.hasNext();) {
				row = (Map) itor.next();
				// Keyed by bank account GUID, so two rows with the same account keep only the
				// later code; a null GUID or code is stored as an empty string.
				relationMap.put(row.get("cBankAcctGUID") == null ? "" : row
						.get("cBankAcctGUID").toString(),
						row.get("code") == null ? "" : row.get("code")
								.toString());
			}
			count = CommonVoucherImporter.getInstance().doImport(bus, relationMap);
		}
		// The importer's -1 is shown as a wrong account-to-bank mapping; any other value is shown
		// as the number of vouchers imported.
		if(count == -1){
			form.sendMessage("辅助核算项的银行科目和银行账号对应关系有误！");
		}else{
			form.sendMessage(count+"张凭证被成功引入！");
		}
		
	}

}
