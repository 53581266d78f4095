/*
 * Report variable that returns the taxpayer identification number from the cTAXNo column of
 * CO_CorporationInfo, read through the dbsvr bean; the expression and params arguments are not
 * used.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.var.IReportVar;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 取纳税人识别号
 * @goal  select cTAXNo from CO_CorporationInfo
 *
 */
public class TaxNo implements IReportVar {

	private String id;
	
	@Override
	public void setId(String varid) {
		this.id = varid;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getValue(String expression, ReportParams params) {
		//1.拼装SqlInfo
		String sql = "select cTAXNo from CO_CorporationInfo";
		Map<String,String> valueMap = new HashMap();
		SqlInfo sqlInfo = new SqlInfo(sql);
		//2.获得Eso
		Eso eso = sqlInfo.getEso(valueMap);
		//3.获得DbSvr
		DbSvr dbService = (DbSvr) Context.getBean("dbsvr");
		//取值
		String ret = dbService.exeEsoForString(eso);
		// A blank number halts evaluation with a BusinessException asking the user to enter the
		// taxpayer identification number, so the report never shows it empty.
		if (StringUtils.isBlank(ret)){
			throw new BusinessException("请录入纳税人识别号!");
		}
		return ret;
	}

	@Override
	public String getId() {
		return this.id;
	}

}
