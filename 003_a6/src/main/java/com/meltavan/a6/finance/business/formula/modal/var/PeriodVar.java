/*
 * Formats the report period as text: in month mode as one year-period pair or a range of them,
 * otherwise as the start and end dates joined by a fixed separator.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

public class PeriodVar implements IReportVar {

	private String id;
	
	@Override
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getValue(String rptCode, ReportParams report) {
		String cInquireMode = report.getCinquiremode();
		if("M".equals(cInquireMode)){
			// Equal start and end periods give one value, e.g. year 2023 and period 5 give
			// "2023-5"; values are joined as returned, with no padding added.
			if(report.getIstartperiod().equals(report.getIendperiod())){
				return report.getIrptyear()+"-"+ report.getIstartperiod();
			}else{
				return report.getIrptyear()+"-"+ report.getIstartperiod() +"到"+ report.getIrptyear()+"-"+ report.getIendperiod();
			}
		}else{
			// Any mode other than "M", including null, uses the date range.
			return report.getDstartdate()+"到"+ report.getDenddate();
		}
		
	}

}
