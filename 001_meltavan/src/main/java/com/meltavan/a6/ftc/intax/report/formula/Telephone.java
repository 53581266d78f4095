/*
 * Report variable that returns the company phone number. It prefers cEnpTel from
 * CO_CorporationInfotaxInfo and falls back to cTelNo from CO_CorporationInfo, both read through
 * the dbsvr bean.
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
 * 公式：取电话
 * @goal select cEnpTel from CO_CorporationInfotaxInfo
 *
 */
public class Telephone implements IReportVar {
	private String id;
	
	@Override
	public void setId(String varId) {
		this.id = varId;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getValue(String expression, ReportParams params) {
		//1.获得DbSvr
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		//2.拼装SqlInfo	
		String sql = "select cEnpTel from CO_CorporationInfotaxInfo";//取电话
		SqlInfo sqlInfo = new SqlInfo(sql);
		Map<String,String> valueMap = new HashMap<String,String>();
		//3.取值
		Eso eso = sqlInfo.getEso(valueMap);
		String ret = dbSvr.exeEsoForString(eso);
		// Only null or empty text triggers the fallback; a whitespace-only cEnpTel skips it and
		// then fails the blank check below. The same empty parameter map serves both queries.
		if (null == ret || "".equals(ret)){
			sql = "select cTelNo from CO_CorporationInfo";
			sqlInfo = new SqlInfo(sql);
			eso = sqlInfo.getEso(valueMap);
			ret = dbSvr.exeEsoForString(eso);
		}
		// If neither source yields a non-blank number, a BusinessException reports that the
		// company phone is not set.
		if (StringUtils.isBlank(ret)){
			throw new BusinessException("公司电话未设置");
		}
		return ret;
	}

}
