/*
 * Matches invoice rows against voucher rows when the form is submitted. It reads the "invList" and
 * "vouList" row maps from the bus and chooses one-to-one, one-to-many or many-to-one matching from
 * the list sizes. The rows go to MatchService together with the table names and the iDir value,
 * which setValue must have stored before the submit. Any failure that is not a CodeException is
 * rethrown as a CodeException with the invoice-compare message key.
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

public class InvMatchPlugin extends SqlPlugin implements SubmitListener {
	
	private String invTable;
	private String vouTable;
	/**
	 * Parsed with Integer.parseInt, so a non-numeric configured value throws NumberFormatException
	 * in setValue.
	 */
	private int iDir;
	
	public void setValue(String name, String value){
		if("invTable".equals(name))
				this.invTable = value;
		if("vouTable".equals(name))
				this.vouTable = value;
		if("iDir".equals(name))
			this.iDir = Integer.parseInt(value);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try {
			DbSvr db = getDbService();
			List<Map> invList = (List<Map>) bus.get("invList");
			List<Map> vouList = (List<Map>) bus.get("vouList");
			// One invoice and one voucher go to one2one, and one invoice with several vouchers go
			// to one2more. Every other invoice count goes to more2one, which receives just the
			// first voucher.
			if(invList.size() == 1){
				if(vouList.size() == 1){
					one2oneMatch(invList.get(0),vouList.get(0), db);
				}else{
					one2moreMatch(invList.get(0),vouList, db);
				}
			}else{
				more2oneMatch(invList,vouList.get(0),db);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof CodeException){
				throw (CodeException)e;
			}else{
				throw new CodeException("ftcVaInvoiceException.invoiceCompareException");
			}
		}
	}

	private void one2oneMatch(Map invMap, Map vouMap, DbSvr db) {
		// Each map must hold a String "cGUID" and a Number "iTaxAmount", or the casts throw
		// ClassCastException.
		MatchService.matchOneRecord(db, invTable, vouTable, (String) invMap.get("cGUID"), (String) vouMap.get("cGUID"), (Number) invMap.get("iTaxAmount"), (Number) vouMap.get("iTaxAmount"), iDir);
	}
	
	private void one2moreMatch(Map invMap, List<Map> vouList, DbSvr db) {
		MatchService.matchRecords_one2More(db, invTable, vouTable, invMap, vouList, iDir);
	}
	
	
	private void more2oneMatch(List<Map> invList, Map vouMap, DbSvr db) {
		MatchService.matchRecords_more2One(db, invTable, vouTable, vouMap, invList, iDir);
	}
	
}
