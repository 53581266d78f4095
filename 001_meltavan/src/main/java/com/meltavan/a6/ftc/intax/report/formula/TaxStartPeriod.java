/*
 * Report variable for the start of the tax period, derived from the company's opening date in
 * CO_CorporationInfo and the year from InTaxParam.year(); expression and params are ignored.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.var.IReportVar;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 报告税期开始时间
 * @remark 报告税期开始时间默认是当年的1月1号 公式 =YEAR=年-01-01
 *
 */
public class TaxStartPeriod implements IReportVar {

	
	private String id;
	
	@Override
	public void setId(String varId) {
		this.id = varId;
	}

	@Override
	public String getId() {
		return this.id;
	}

	/*
	 *  1) 开业年份 > 当前年度：报错；
	 *  2) 开业年份 = 当前年度：取dOpenDate所在月的1号；
	 *  3) 开业年份 < 当前年度：当前年度-01-01；
	 */
	
	@SuppressWarnings("unchecked")
	@Override
	public String getValue(String expression, ReportParams params) {
		//1.拼装SqlInfo
		String sql = "select dOpenDate from CO_CorporationInfo";
		Map<String,String> valueMap = new HashMap();
		SqlInfo sqlInfo = new SqlInfo(sql);
		//2.获得Eso
		Eso eso = sqlInfo.getEso(valueMap);
		//3.获得DbSvr
		DbSvr dbService = (DbSvr) Context.getBean("dbsvr");
		//取值
		String retOpenDate = dbService.exeEsoForString(eso);
		// A missing opening date raises "re.openDate1".
		if (StringUtils.isBlank(retOpenDate)) {
			throw new CodeException("re.openDate1",new String[]{}); 
		} 
		// The dOpenDate text is expected to start with "yyyy-MM". The year comes from its first
		// four characters, and non-numeric text there throws NumberFormatException.
		int openIyear= Integer.parseInt(retOpenDate.substring(0,4));
		int curYear = InTaxParam.year();
		// An opening year after the current year raises "re.openDate". A company opened in the
		// current year starts on the first of its opening month, so an opening date of Y-05-17
		// gives "Y-05-01". One opened earlier starts on the first of January of the current year.
		if (openIyear > curYear ){
			throw new CodeException("re.openDate",new String[]{});
		} else if (openIyear ==  curYear) {
			return retOpenDate.substring(0,7)+"-01";
		} else {
			return String.valueOf(curYear)+"-01-01";   
		}
	}
}
