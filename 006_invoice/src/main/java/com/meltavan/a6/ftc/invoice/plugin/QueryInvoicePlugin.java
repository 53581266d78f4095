/*
 * Runs one of two named purchase-invoice queries, chosen by the filterInvo flag on the bus, and
 * puts the rows into the form's "list" widget. getInvoiceList is separate: it reads every column
 * of a given table for one invoice code.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 税控导入 进项 根据条件查询进项发票
 *
 */
public class QueryInvoicePlugin extends SqlPlugin implements SubmitListener {

	@Override
    public void setValue(String name, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db = DbSvr.getDbService(null);
		List<Map> reslist = new ArrayList<Map>();
		// A filterInvo of "1", in any letter case, runs inputInit.getPurInvoiceNotInInv instead; a
		// null or any other value uses this query.
		String sqlid = "";
	    sqlid = "inputInit.getPurInvoice";
	    
		// 是否过滤已导入发票
		if (bus.getString("filterInvo") != null
				&& bus.getString("filterInvo").equalsIgnoreCase("1")) {
			reslist = db.queryIdForList("inputInit.getPurInvoiceNotInInv", bus);
			form.updateWidgetValue("list", reslist);
		} else {
			reslist = db.queryIdForList(sqlid, bus);
			form.updateWidgetValue("list", reslist);
		}
	}
	
	public List<Map> getInvoiceList(String tableName, Object cInvoiceCode){
		// 表名无法参数化，只接受合法标识符
		if (tableName == null || !tableName.matches("\\w+(\\.\\w+)*")) {
			// A null name, or one not made of word characters optionally joined by dots, returns
			// an empty list without querying. For example, "schema.table" passes and "a;b" fails.
			return new ArrayList<Map>();
		}
		DbSvr db =DbSvr.getDbService(null);
		// Only the checked table name is concatenated into the SQL; the invoice code is bound to
		// the ? parameter.
		Eso eso = new Eso("select * from " + tableName + " where cInvoiceCode = ?",new Object[]{cInvoiceCode});
		return db.executeQuery(eso);
	}

}
