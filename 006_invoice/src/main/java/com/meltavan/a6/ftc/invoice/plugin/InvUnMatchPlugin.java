/*
 * Undoes earlier invoice-voucher matches. The "numbers" list from the bus is passed to
 * MatchService.unMatch with the two table names that setValue stored. A failure that is not a
 * CodeException becomes a CodeException with the un-compare message key.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.MatchService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class InvUnMatchPlugin extends SqlPlugin implements SubmitListener {
	private String invTable;
	private String vouTable;
	/**
	 * Reassigned on every submit, so it holds whichever connection was fetched last.
	 */
	private DbSvr db;
	
	public void setValue(String name, String value) {
		if("invTable".equals(name))
			this.invTable = value;
		if("vouTable".equals(name))
			this.vouTable = value;
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try {
			db = getDbService();
			List numbers = (List) bus.get("numbers");
			MatchService.unMatch(db,invTable,vouTable,numbers);
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof CodeException){
				throw (CodeException)e;
			}else{
				throw new CodeException("ftcVaInvoiceException.invoiceUNCompareException");
			}
		}
	}
}
