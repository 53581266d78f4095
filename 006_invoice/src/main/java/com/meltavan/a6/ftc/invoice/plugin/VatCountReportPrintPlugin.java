/*
 * Supplies print rows for the VAT count report. It reads the tax-amount decimal length preference
 * A6_TX_TaxAmtDecLen and has a new VatCountReportPlugin build the data at that precision.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.print.AbstractTablePrintPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class VatCountReportPrintPlugin extends AbstractTablePrintPlugin {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public List<Map> orgData(AbstractForm form, DataMsgBus bus) {
		// cValue is cast to int in SQL so that the result parses directly as an integer below.
		Number GL_Param_CurrDecLen = this.getDbService().getNumberResult("select cast(cValue as int) from AOS_PREF_VALUE where cCode='A6_TX_TaxAmtDecLen'", new Object[]{});
		int jingdu = Integer.valueOf(GL_Param_CurrDecLen.toString()) ;
		//获取数据
		VatCountReportPlugin reportPlugin = new VatCountReportPlugin();
		return reportPlugin.getData(form, bus, jingdu);
	}

}
