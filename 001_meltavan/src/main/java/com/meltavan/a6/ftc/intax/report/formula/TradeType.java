/*
 * Report variable that returns the name of the company's broad industry category, found by joining
 * the company's cTrade to CO_TradeType through the dbsvr bean; the expression and params arguments
 * are not used.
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
 * 企业行业大类
 * select t.cName from CO_CorporationInfotaxInfo co,CO_TradeType t
 * where co.cTrade = t.cGUID
 *
 */
public class TradeType implements IReportVar {

	private String id;
	
	@SuppressWarnings("unchecked")
	@Override
	public String getValue(String expression, ReportParams params) {
		//1.拼装SqlInfo
		String sql = "select t.cName from CO_CorporationInfotaxInfo co,CO_TradeType t"
					  + " where co.cTrade = t.cGUID";
		Map<String, String> valueMap = new HashMap();
		SqlInfo sqlInfo = new SqlInfo(sql);
		//2.获得Eso
		Eso eso = sqlInfo.getEso(valueMap);
		//3.获得DbSvr
		DbSvr dbService = (DbSvr) Context.getBean("dbsvr");
		//4.取值
		String ret = dbService.exeEsoForString(eso);
		// A blank result is replaced with the text "industry category not set!" instead of raising
		// an error, so the report shows that message in place of the name.
		if (StringUtils.isBlank(ret)){
			ret = "企业行业大类未设置！";
		}
		return ret;
	}

	public String getId() {

		return this.id;
	}

	public void setId(String varId) {
		this.id = varId;
	}


}
