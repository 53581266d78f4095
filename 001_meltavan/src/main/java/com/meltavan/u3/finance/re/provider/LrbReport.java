/*
 * Produces the profit statement both as filled XML and as an LrbModel. getXmlString finds the
 * report row, gathers its cell data and fills the template, and getModel converts that XML with
 * the inherited mapping file.
 */
package com.meltavan.u3.finance.re.provider;

import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LrbReport extends AbstractReport{

	public String getXmlString(Map params){
		DbSvr dbsvr = (DbSvr) Context.getBean("dbsvr");
		Eso eso = getDatasql().getEso(params);
		Map<String, Object> record = dbsvr.getOneRecorder(eso.getSql(), eso
				.getParams());
		// No row for the period raises re.noreportdata with year-start, year-end and the report
		// name; a year Y with periods 2 to 3 gives Y-2 and Y-3.
		if (record == null) {
			throw new CodeException("re.noreportdata", new String[] {
					params.get("iRptYear").toString() + "-"
							+ params.get("iStartPeriod").toString(),
					params.get("iRptYear").toString() + "-"
							+ params.get("iEndPeriod").toString(), "利润表" });
		}
		Map map = this.getDataMap(record.get("cguid").toString());
		String path = (String) record.get("cPath");
		if(StringUtils.isBlank(path)){
			throw new CodeException("re.noreportpath", new String[]{"利润表"});
		}
		String basepath = ProductInfo.getWebRealPath();
		try{
			// A failure while filling the template is printed and the method returns an empty
			// string.
			return  getString(basepath + path, map.get("cData").toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	public LrbModel getModel(Map params){
		LrbModel obj = null;
		String basepath = ProductInfo.getWebRealPath();
		try{
			String info = getXmlString(params);
			// Empty XML gives null. CodeException is rethrown so a missing row or path reaches the
			// caller, while other failures are printed and give null.
			if(StringUtils.isBlank(info)){
				return null;
			}
			obj = (LrbModel) com.meltavan.u3.finance.re.util.MappingUtil.unmarshall(basepath
					+ getMappingpath(), info);
		}catch(CodeException e){
			throw e;
		}catch(Exception e){
			e.printStackTrace();
		}
		return obj;
	}
}
