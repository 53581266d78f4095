/*
 * Supplies report-name select options. It reads the company's accounting system code with one
 * configured query, prefixes it to the bus's reportType, and runs the second query with that
 * combined type.
 */
package com.meltavan.a6.common.corporation;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportNameGetter implements ValueInf, SelectOptionGetter {
	private SqlInfo tradeCodeInfo;
	private SqlInfo reportNameInfo;// 报表名称
	
	@Override
	public void setValue(String property, String sql) {
		// getOptions needs both the tradeCode and reportName queries set here first.
		if("tradeCode".equals(property)){
			tradeCodeInfo=SqlInfo.createWithId(sql);
		}
		if("reportName".equals(property)){
			reportNameInfo= new SqlInfo(sql);
		}
	}

	@Override
	public List<Map> getOptions(DataMsgBus bus) {
		List<Map> list = new ArrayList<Map>();
		DbSvr db=DbSvr.getDbService(null);
		String tradeCode=db.exeEsoForString(tradeCodeInfo.getEso(bus));//企业的会计代码
		// A null or empty code raises a business error asking for the accounting system to be set.
		if(!"".equals(tradeCode)&&tradeCode!=null){
			// Example: code 2 with reportType A stores 2A; the bus value is replaced, so each call
			// prefixes whatever reportType holds at that moment.
			bus.put("reportType", tradeCode+bus.getString("reportType"));//实际的报表类型
			return db.executeQuery(reportNameInfo.getEso(bus));
		}else{
			throw new BusinessException("请设置会计制度!");
		}
	}

}
