/*
 * Turns the chosen start and end year and period into dates. The startDate widget gets the first
 * day of the start period and the endDate widget gets the last day of the end period; e.g. periods
 * 2 to 4 span from the first day of period 2 to the last day of period 4. It then reads startDate
 * and endDate back from the bus and prints them to standard output.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class PeriodToDatePlugin extends SqlPlugin implements SubmitListener
{

	public void setValue(String key, String value)
	{

	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		String startYear = bus.getString("startYear");
		String startPeriod = bus.getString("startPeriod");
		
		String endYear = bus.getString("endYear");
		String endPeriod = bus.getString("endPeriod");
				
		Map startDateMap = CashUtil.getDateMap(startYear, startPeriod);
		
		Map finishDateMap = CashUtil.getDateMap(endYear, endPeriod);
		
		
		String startDate = (String) startDateMap.get("dBeginDate");
		
		String finishDate = (String) finishDateMap.get("dEndDate");
		
		
		form.updateWidgetValue("startDate", startDate);
        	    	
    	form.updateWidgetValue("endDate", finishDate);
		
    	String startDates=bus.getString("startDate");
    	String endDate=bus.getString("endDate");
    	
    	System.out.println(startDates+"aa"+endDate);
    	
	}

}
