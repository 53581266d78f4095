/*
 * Report variable that returns the industry code: the cCode of the CO_TRADE row whose cGUID
 * matches the cTrade of the company tax record. getValue ignores its arguments and reads only the
 * first result row.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.var.IReportVar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取行业代码
 * @goal select t.cCode from  CO_CorporationInfotaxInfo info,CO_TRADE t where t.cGUID=info.cTrade
 *
 */
public class TradeCode implements IReportVar {
	
	private String id;

	@Override
	public String getId() {
		return this.id;
	}
	
	/**
	 * @param expression 变量名称
	 * @param params 报表参数
	 * @return 变量值
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getValue(String expression, ReportParams params) {
		// 1.拼装
		String sql = "select t.cCode from  CO_CorporationInfotaxInfo info,"
				+ "CO_TRADE t where t.cGUID=info.cTrade";//取行业
		Map<String, Object> valueMap = new HashMap<String, Object>();
		DbSvr dbService = DbSvr.getDbService(null);
		SqlInfo sqlInfo = new SqlInfo(sql);
		Eso eso = sqlInfo.getEso(valueMap);
		List<Map<String, Object>> data = dbService.executeQuery(eso);
		
		// No joined row, meaning either no company record or a cTrade that matches no trade,
		// raises "tax.company". A null or empty code raises "re.import2". Otherwise the first
		// row's code is returned as text.
		if (data.isEmpty()) {
			throw new CodeException("tax.company", new String[]{});
		} else if (null == data.get(0).get("cCode") || "".equals(data.get(0).get("cCode"))) {
			throw new CodeException("re.import2", new String[]{});
		} else {
			return data.get(0).get("cCode").toString();
		}

	}

	@Override
	public void setId(String varId) {
		this.id = varId;
		
	}
}
