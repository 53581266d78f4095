/*
 * On submit, reverses summarisation for the selected periods. It collects the cGUID of every row
 * in the named summary table whose iYear and iMonth match an entry of the time list. It then hands
 * those cGUIDs and the detail table to SumService.unSum. Errors are printed; a CodeException is
 * rethrown as is, and any other error becomes invoiceUNSumException.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.SumService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnSumPlugin extends SqlPlugin implements SubmitListener {
	
	/**
	 * Assigned at the start of each submit and read by getGUIDList, so that method depends on it
	 * being set first.
	 */
	private DbSvr db;
	
	@Override
	public void setValue(String key, String value) {

	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try {
			db = this.getDbService();
			String sumTable = bus.getString("sumTable");
			String detailTable = bus.getString("detailTable");
			
			List time = (List)bus.get("time");
			List<String> guidList = getGUIDList(sumTable,time);
			
			SumService.unSum(db, detailTable, sumTable, guidList);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof CodeException ){
				throw (CodeException) e;
			}
			if(e instanceof CodeException){
				throw (CodeException)e;
			}	
			throw new CodeException("ftcVaInvoiceException.invoiceUNSumException", new String[0]);
		}
	}
	
	/**
	 * An unknown table name is rejected before any SQL is built, because the name is concatenated
	 * into the query.
	 */
	private List<String> getGUIDList(String sumTable,List timeList) {
		if (!isSumTable(sumTable)) {
			throw new CodeException("ftcVaInvoiceException.invoiceUNSumException", new String[0]);
		}
		List<String> guidList = new ArrayList<String>();
		StringBuffer timeSql = new StringBuffer("");
		List<Object> params = new ArrayList<Object>();
		for (Object o : timeList) {
			// Each time entry must have the form year-month. An entry like Y-M adds the clause
			// (iYear=? and iMonth=?) and binds Y and M; an entry without a '-' throws here.
			String[] time = o.toString().split("-");
			timeSql = timeSql.append(" or (iYear=? and iMonth=?)");
			params.add(time[0]);
			params.add(time[1]);
		}
		// substring(4) removes the leading " or " of the first clause. An empty time list leaves
		// the buffer empty, so substring(4) throws, and the catch in doSubmitAction turns that
		// into invoiceUNSumException.
		String sql = "select cGUID from "+sumTable+" where "+timeSql.substring(4);
		List<Map> l = db.getListResult(sql, params.toArray());
		for (Map m : l) {
			// Every matched row is expected to have a non-null cGUID.
			guidList.add(m.get("cGUID").toString());
		}
		return guidList;
	}

	private static boolean isSumTable(String table) {
		return "TX_OutputSumVATInvoice".equals(table)
				|| "TX_InputSumVATInvoice".equals(table)
				|| "TX_OutputSumVATVou".equals(table)
				|| "TX_InputSumVATVou".equals(table);
	}

}
