/*
 * On form creation, lists the distinct year-month periods found in the summary table named by the
 * bus value sumTable and loads them into the time widget. If there are none, it alerts that there
 * is no summary data and closes the modal. Each row's code is year-month, and its name is the
 * year, the month zero-padded to two digits, and CSumMethod.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.List;
import java.util.Map;

public class UnSumCreatePlugin extends SqlPlugin implements FormCreateListener {
	@Override
	public void setValue(String key, String value) {
		
	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		String sumTable = bus.getString("sumTable");
		String sql = "select distinct iyear,iMonth,CONVERT(varchar(4),iYear, 4)+'-'+CONVERT(varchar(4),iMonth, 4) code,"
			+"CONVERT(varchar(4),iYear, 4)+'-'+right(replicate('0', 1) + convert(varchar(10),iMonth),2)+'——'+ CSumMethod name "
			+"from sumTable order by iyear,iMonth";
		List<Map> l = null;
		// Only the four known summary tables are put into the SQL. Any other name leaves l null,
		// which takes the no-data path.
		if(isSumTable(sumTable)){
			// Replaces the literal sumTable token in the FROM clause with the checked table name.
			sql = sql.replace("sumTable", sumTable);
			l = this.getDbService().getListResult(sql, new Object[]{});
		}
		if(l == null || l.isEmpty()){
			JsCommand comm = new JsCommand();
			comm.addCommandSentence("PT.alert('没有汇总数据',null,null,function(){PT.closeModal();});");
			form.sendCommand(comm);
		}else{
			form.updateWidgetLocalData("time",l);
		}
	}

	private static boolean isSumTable(String table) {
		return "TX_OutputSumVATInvoice".equals(table)
				|| "TX_InputSumVATInvoice".equals(table)
				|| "TX_OutputSumVATVou".equals(table)
				|| "TX_InputSumVATVou".equals(table);
	}
}
