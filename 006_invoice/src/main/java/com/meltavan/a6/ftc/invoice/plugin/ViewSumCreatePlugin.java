/*
 * On form creation, builds a period filter from the comma-separated time value. It picks the
 * view-summary SQL template for the named summary table and replaces that template's whereSql
 * token with the filter. The resulting rows are sent to the grid. Any failure is printed and
 * reported as invoiceQuerySumException.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.List;
import java.util.Map;

public class ViewSumCreatePlugin extends SqlPlugin implements FormCreateListener {
	@Override
	public void setValue(String key, String value) {
		
	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		try {
			DbSvr db = this.getDbService();
			
			String sumTable = bus.getString("sumTable");
			StringBuffer whereSqlBF = new StringBuffer("");
			String whereSql = "";
			String sql = "";
			// Each comma-separated item is year-month. trim tolerates spaces around the parts, and
			// a non-numeric part throws NumberFormatException.
			String[] times = bus.getString("time").split(",");
			for (String s : times) {
				String[] time = s.split("-");
				//年月只接受数字，避免拼接SQL注入
				whereSqlBF = whereSqlBF.append(" or (iYear="+Integer.parseInt(time[0].trim())+" and iMonth="+Integer.parseInt(time[1].trim())+")");
			}
			// substring(4) drops the leading " or ". For example, two periods give (iYear=Y1 and
			// iMonth=M1) or (iYear=Y2 and iMonth=M2).
			whereSql = whereSqlBF.toString().substring(4);
			
			// Only these four tables have a template. Any other name leaves sql as the empty
			// string.
			if(sumTable.equals("TX_OutputSumVATInvoice")){
				sql = db.getPureSQL("sumAndMatch.viewSum_outputInv").replace("whereSql", whereSql);
			}else if(sumTable.equals("TX_InputSumVATInvoice")){
				sql = db.getPureSQL("sumAndMatch.viewSum_inputInv").replace("whereSql", whereSql);
			}else if(sumTable.equals("TX_OutputSumVATVou")){
				sql = db.getPureSQL("sumAndMatch.viewSum_outputVou").replace("whereSql", whereSql);
			}else if(sumTable.equals("TX_InputSumVATVou")){
				sql = db.getPureSQL("sumAndMatch.viewSum_inputVou").replace("whereSql", whereSql);
			}
			List<Map> l = db.getListResult(sql, new Object[]{});
			bus.send("grid", l);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException("ftcVaInvoiceException.invoiceQuerySumException", new String[0]);
		}
	}
}
