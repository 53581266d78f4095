/*
 * Maps the report's conversion ratio to a display unit through a lookup map set from outside,
 * falling back to a fixed default string.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MoneyUnitVar implements IReportVar {

	private String id;
	
	/**
	 * Keys are conversion-ratio strings; the map must be set before getValue, which reads it
	 * without a null check.
	 */
	private Map unit;
	
	@Override
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getValue(String rptCode, ReportParams report) {
		String iConvertRatio = report.getIconvertratio();
		// A blank ratio or a ratio with no entry in the map gives the default; for example, ratio
		// "10000" absent from the map returns the fixed string.
		if(StringUtils.isNotBlank(iConvertRatio) && unit.get(iConvertRatio) != null){
			return unit.get(iConvertRatio).toString();
		}
		return "元";
	}

	public Map getUnit() {
		return unit;
	}

	public void setUnit(Map unit) {
		this.unit = unit;
	}
	
}
