/*
 * On submit, fetches one figure from the report data provider for the formula in the bus's unit
 * field, over periods 1 to 12 of the year taken from date. It returns that figure to the form
 * divided by 10000 and rounded half-up to the configured currency decimal count. setValue ignores
 * its input.
 */
package com.meltavan.a6.common.corporation;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.provider.ReportDataProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CalculateFormulaPlugin extends SqlPlugin implements  SubmitListener  {

	public void setValue(String property, String sql) {
		
	}
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		ReportDataProvider reDataProvider=(ReportDataProvider)Context.getBean("reDataProvider");
		Map map=new HashMap();
		map.put("cFormula",bus.getString("unit"));
		map.put("iStartPeriod","1");
		map.put("iEndPeriod","12");
		// Uses the first four characters of date as the year; a shorter date throws here, before
		// the try block.
		map.put("iRptYear",bus.getString("date").substring(0,4));
		bus.put("params", map);
		String decLen=DbSvr.getDbService(null).getStringResult("select realvalue from PT_Csgl where code ='GL_Param_CurrDecLen'", new Object[]{});
		// A missing or blank parameter falls back to two decimals.
		if(StringUtils.isBlank(decLen)){
			decLen="2";
		}
		try {
			  BigDecimal val = NumberUtil.toBigDecimal(reDataProvider.getOneData(bus));
			  // Example: 1234567 becomes 123.4567, then 123.46 with two decimals. Any failure,
			  // including a non-numeric decimal length, returns the exception message instead.
			  form.setReturn(val.divide(NumberUtil.toBigDecimal(10000)).setScale(Integer.parseInt(decLen),RoundingMode.HALF_UP));
		} catch (Exception e) {
			form.setReturn(e.getMessage());
			e.printStackTrace();
		}

	}
	
	

}
