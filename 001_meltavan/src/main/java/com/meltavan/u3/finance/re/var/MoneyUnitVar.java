/*
 * Gives the money unit for a report by looking up the conversion ratio string of the report in the
 * injected unit map.
 */
package com.meltavan.u3.finance.re.var;

import com.meltavan.u3.finance.re.ReportParams;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 报表的金额单位变量
 */
public class MoneyUnitVar implements IReportVar {

	private String id;
	private Map unit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue(String sr, ReportParams reportParams) {
		String iConvertRatio=reportParams.getIConvertRatio();
		// If the ratio is blank or has no entry in the map, the fallback 元 is returned.
		if(StringUtils.isNotBlank(iConvertRatio)&&this.unit.get(iConvertRatio)!=null)
			return this.unit.get(iConvertRatio).toString();
		else
			return "元";
	}

	public Map getUnit() {
		return unit;
	}

	public void setUnit(Map unit) {
		this.unit = unit;
	}

}
