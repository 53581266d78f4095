/*
 * Lists invoices issued on behalf of others. It loads SQL by the configured id, puts in a table
 * name taken from the bus or the form's temporary table, and runs the query with the bus values.
 * Each row is looked up in TX_OutputVATInvoice. When filterInvo is "1", the "list" widget shows
 * only rows with no match there; otherwise it shows every row.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.TempTableService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 	代开发票查询
 * 	可按TX_OutputVATInvoice表过滤已生成过的发票
 */
public class KPInvQueryPlugin extends SqlPlugin implements SubmitListener {

	private String sqlid;
	
	public void setValue(String name, String value) {
		if("sqlid".equals(name))
			this.sqlid = value;
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try {
			DbSvr db = getDbService();
			String sql = db.getPureSQL(sqlid);
			String tableName = bus.getString("tableName");
			if(tableName == null)
				tableName = TempTableService.getTempTableName(form.getId());
			// The name is pasted into the SQL as text, so only letters, digits and _ # . $ are
			// allowed. String.replace changes every literal "tableName" in the SQL.
			if(!isTableName(tableName))
				throw new IllegalArgumentException("tableName");
			
			sql = sql.replace("tableName", tableName);
			List<Map> result = db.executeQuery(createSql(sql).getEso(bus));
			List<Map> resultlist=new ArrayList<Map>();
			
			if(result != null && result.size()>0){
				for(Map l : result){
					// One extra query runs per row, even when filterInvo is not "1". A row is kept
					// only when the lookup returns null.
					List InvoiceList = getInvoiceList("TX_OutputVATInvoice",l.get("cCode"), l.get("cInvoiceCode"));
					if(null == InvoiceList){
						resultlist.add(l);
					}
				}
			}
			if(bus.getString("filterInvo") != null && bus.getString("filterInvo").equalsIgnoreCase("1")){
				form.updateWidgetValue("list", resultlist, bus);
			}else{
				form.updateWidgetValue("list", result, bus);
			}
			
			
		} catch (Exception e) {
			// Errors are printed and passed on to the caller, so the list widget is not updated.
			e.printStackTrace();
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e);
		}
	}

	
	
	private static boolean isTableName(String name) {
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '#' && c != '.' && c != '$')
				return false;
		}
		return true;
	}
	
	/**
	 * 根据发票号码查询表中已有的发票
	 * @param tableName
	 * @param cCode
	 * @param cInvoiceCode
	 * @return
	 */
	
	public List<Map>  getInvoiceList(String tableName,Object cCode,Object cInvoiceCode){
		EncryptService es = new EncryptService();
		
		DbSvr db = DbSvr.getDbService(null);
		// The stored invoice number is decrypted with the database's DecryptByKey and cast to
		// varchar before it is compared with the row's value.
		Eso eso = new Eso("select cGUID from "+tableName+" where cast (DecryptByKey(cInvoiceCode) AS varchar(max)) = ?",
				new Object[] {cInvoiceCode});
		return es.query(db, eso);
	}
	
	
}
