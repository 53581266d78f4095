/*
 * Report variable that returns the legal representative's name from the cEnpMng column of
 * CO_CorporationInfotaxInfo, read through the dbsvr bean; the expression and params arguments are
 * not used.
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
 * 法人名称
 * @goal select cEnpMng from CO_CorporationInfotaxInfo
 *
 */
public class Represent implements IReportVar {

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
		//1.拼装SqlInfo
		String sql = "select cEnpMng from CO_CorporationInfotaxInfo";//法人名称
		// The query has no placeholders, so the parameter map stays empty.
		Map<String,String> valueMap = new HashMap();
		SqlInfo sqlInfo = new SqlInfo(sql);
		//2.获得Eso
		Eso eso = sqlInfo.getEso(valueMap);
		//3.获得DbSvr
		DbSvr dbService = (DbSvr) Context.getBean("dbsvr");
		//取值
		String ret = dbService.exeEsoForString(eso);
		// A blank name stops evaluation with a BusinessException asking the user to enter the
		// company's legal representative, rather than returning placeholder text.
		if (StringUtils.isBlank(ret)){
			throw new BusinessException("请录入公司法人名称!");
		}
		return ret;
	}
}
