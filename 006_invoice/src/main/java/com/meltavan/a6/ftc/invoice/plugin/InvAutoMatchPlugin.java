/*
 * Automatically matches unmatched invoices against unmatched vouchers for the iYear/iMonth in the
 * bus, using table and column names configured through setValue. doSubmitAction loads the
 * invoices, then loads vouchers either by a plain query or by a named query chosen by iDir, and
 * passes both lists to MatchService. setValue must run first, because its values are substituted
 * into the SQL text.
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
import java.util.Map;

public class InvAutoMatchPlugin extends SqlPlugin implements SubmitListener {
	private String invTable;
	private String vouTable;
	private String cItemTaxNo;
	private int iDir;

	@Override
	public void setValue(String name, String value) {
		// Stores one attribute per call. iDir is parsed with Integer.parseInt, so a non-numeric
		// value throws NumberFormatException; iDir 1 selects the input-voucher query.
		if ("invTable".equals(name)) {
			invTable = value;
		} else if ("vouTable".equals(name)) {
			vouTable = value;
		} else if ("iDir".equals(name)) {
			iDir = Integer.parseInt(value);
		} else if ("cItemTaxNo".equals(name)) {
			cItemTaxNo = value;
		}
	}
	
	@Override
	public void doSubmitAction(AbstractForm af, DataMsgBus bus) {
		try
		{
			DbSvr db = this.getDbService();
			// 参数method可以为amt（按金额匹配）或NoAndAmt（按单据编号和金额匹配）
			 String method = bus.getString("method");
			// Text replacement substitutes the table and the tax-number column while the alias
			// cTaxNo stays, so rows carry the tax number under cTaxNo whatever column is
			// configured. Only rows whose iMatchNumber is null are loaded.
			List<Map> invList = db.getListResult("select cGUID,iTaxAmount,cItemTaxNo cTaxNo from invTable where iYear = ? and iMonth = ? and iMatchNumber is null order by iYear desc,iMonth desc".replace("invTable", this.invTable).replace("cItemTaxNo", this.cItemTaxNo), new Object[]{bus.get("iYear"),bus.get("iMonth")});
			// A method other than amt or NoAndAmt does nothing. A null method throws
			// NullPointerException, which the catch wraps into a CodeException.
			if(method.equals("amt")){
				List<Map> vouList = db.getListResult("select cGUID,iTaxAmount from vouTable where iYear = ? and iMonth = ? and iMatchNumber is null order by iYear desc,iMonth desc".replace("vouTable", this.vouTable), new Object[]{bus.get("iYear"),bus.get("iMonth")});
				if(invList == null || vouList == null){
					return;
				}
				MatchService.autoMatchByAMT(db,invTable,vouTable,invList,vouList,iDir);
			}else if(method.equals("NoAndAmt")){
				List<Map> vouList = null;
				if(this.iDir == 1){
					// The bus itself is passed as the named query's parameters.
					vouList = db.queryIdForList("sumAndMatch.getInputVouForAutoMatch", bus);
				}else{
					vouList = db.queryIdForList("sumAndMatch.getOutputVouForAutoMatch", bus);
				}
				if(invList == null || vouList == null){
					return;
				}
				MatchService.autoMatchByNoAndAMT(db,invTable,vouTable,invList,vouList,iDir);
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof CodeException){
				throw (CodeException)e;
			}else{
				throw new CodeException("ftcVaInvoiceException.invoiceCompareException", new String[0]);
			}
		}
	}
}
