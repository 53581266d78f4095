/*
 * Handles a form submit by finding a stored report template and handing its row back to the form.
 * The lookup key comes from the bus values reportType and reportName. For FIN, a company GUID is
 * read with the SQL set under "trandecode", and the mapped code is appended to it. For TAX, the
 * mapped code alone is the key. The row is then read from RE_PubTemplate or TX_PubTemplate.
 * setValue("trandecode", …) must run before any FIN submit, because tradeCodeInfo is only assigned
 * there.
 */
package com.meltavan.a6.ftc.intax.report.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

public class CellReportPlugin  extends SqlPlugin implements SubmitListener{
	private SqlInfo tradeCodeInfo;
	
	/**
	 * Maps a report's display name to its key code; a name not listed here gives null.
	 */
	private static Map<String,String> tableMap = new HashMap<String, String>();

	static{
		tableMap.put("资产负债表", ".00");
		tableMap.put("利润表", ".01");
		tableMap.put("现金流量表", ".04");
		tableMap.put("企业所得税年度申报表", "22.03.01");
		tableMap.put("关联业务往来报告表", "22.00");
		tableMap.put("增值税纳税申报表-一般纳税人", "11.04");
	
	}
	public void setValue(String key, String value) {
		if("trandecode".equals(key)){
			tradeCodeInfo = createSqlWithId(value);
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr dbService = getDbService();
		String type = bus.getString("reportType");
		String reportName = bus.getString("reportName");
		//拼接公司idguid
		if("FIN".equals(type)){
			String companyGUID = dbService.exeEsoForString(tradeCodeInfo.getEso(bus));
			if("".equals(companyGUID)||companyGUID==null){
				throw new BusinessException("企业信息未设置！");
			}
			// Example: a company GUID "abc" with 利润表 gives the key "abc.01".
			bus.put("cGUID",companyGUID+tableMap.get(reportName));
			bus.put("tableName", "RE_PubTemplate");
		}else if("TAX".equals(type)){
			bus.put("cGUID",tableMap.get(reportName));
			bus.put("tableName", "TX_PubTemplate");
		}
		
		// For a type other than FIN or TAX, the table name is whatever the caller put on the bus,
		// so only the two template tables are accepted before it is placed in the SQL text.
		String tableName = bus.getString("tableName");
		if(!"RE_PubTemplate".equals(tableName) && !"TX_PubTemplate".equals(tableName)){
			throw new BusinessException("报表模板未设置！");
		}
		// escapeLiteral doubles single quotes so the key stays inside the literal, e.g. O'x
		// becomes O''x.
		String sql = "select cRptBuf from "+tableName+" where cGUID='"+escapeLiteral(bus.getString("cGUID"))+"'";
		Map map = dbService.getOneRecorder(sql,null);
		// A missing row, a null buffer and an empty buffer are all reported as an unset template.
		if(null==map ||map.get("cRptBuf")==null || "".equals(map.get("cRptBuf"))){
			throw new BusinessException("报表模板未设置！");
		}
		form.setReturn(map);
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	

}
