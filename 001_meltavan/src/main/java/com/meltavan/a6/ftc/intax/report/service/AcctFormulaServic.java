/*
 * Evaluates an ACCT formula over periods 1 to 12 through the report data provider, built from the
 * caller's map. The map is changed in place and sent as the bus value "params".
 */
package com.meltavan.a6.ftc.intax.report.service;

import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.provider.ReportDataProvider;

import java.util.HashMap;
import java.util.Map;

public class AcctFormulaServic {

	private ReportDataProvider provider;
	public AcctFormulaServic(){
		this.provider = (ReportDataProvider) Context
				.getBean("reDataProvider");
	}
	
	@SuppressWarnings("unchecked")
	public Object getResult(Map m) {
		DataMsgBus dmb = new DataMsgBus();
		
		m.put("iStartPeriod", "1");
		m.put("iEndPeriod", "12");
		Map definedMap = new HashMap();
		// The copy is taken after the period keys are set but before definedMap and cFormula are
		// added, so it holds the caller's keys plus the two periods.
		definedMap.putAll(m);
		m.put("definedMap",definedMap);
		// Example: acount 1001 and style JE give ACCT("1001","JE","RMB",0,0,0).
		String formula = "ACCT(\""+m.get("acount")+"\",\""+m.get("style")+"\",\"RMB\",0,0,0)";
		m.put("cFormula", formula);
		dmb.send("params", m);
		return provider.getOneOrientData(dmb);
	}

}
