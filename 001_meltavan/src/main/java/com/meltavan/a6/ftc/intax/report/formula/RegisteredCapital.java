/*
 * Report variable that returns the company's registered capital, read from the cRegistCaptial
 * column of CO_CorporationInfo through the dbsvr bean; getValue ignores its expression and params
 * arguments.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.var.IReportVar;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 注册资金
 * @goal CO_CorporationInfo.cRegistCaptial
 *
 */
public class RegisteredCapital implements IReportVar {

	private String id;
	
	@SuppressWarnings("unchecked")
	@Override
	public String getValue(String expression, ReportParams params) {
		//1.拼装SqlInfo
		String sql = "select cRegistCaptial from CO_CorporationInfo";
		Map<String, String> valueMap = new HashMap();
		SqlInfo sqlInfo = new SqlInfo(sql);
		//2.获得Eso
		Eso eso = sqlInfo.getEso(valueMap);
		//3.获得DbSvr
		DbSvr dbService = (DbSvr) Context.getBean("dbsvr");
		//取值
		String ret = dbService.exeEsoForString(eso);
		// A blank value is not an error: the text "registered capital not set!" is returned and
		// appears in the report instead of a number.
		if (StringUtils.isBlank(ret)){
			ret = "注册资金未设置！";
		}
		return ret;
	}

	@Override
	public void setId(String varId) {
		this.id = varId;
	}

	@Override
	public String getId() {
		return this.id;
	}

}
