/*
 * Computes values for template cells through the "reportFactory" bean. The bus's "params" map is
 * first normalized with defaults and period dates. Each cell's formula is then built under a
 * generated id "_0_0_i_", and the built formulas are sent on the bus as "cells". getData and
 * getOneData use reportCalculateData2, whose list holds values at index 0 and error messages at
 * index 1. The orient variants use the single map from reportCalcOrientData. The single-formula
 * methods always use the id "_0_0_1_".
 */
package com.meltavan.a6.finance.business.report.service;

import com.meltavan.a6.finance.business.report.modal.ReportFactory;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ReportDataProvider {
	/**
	 * Native currency code, used when params carry no ccurrencyid.
	 */
	private String currencysql = "select a.cCode from GL_Currency a where a.iNative=1";

	/**
	 * 用于模板获取数据，并将数据赋给模板单元格,保持原模板
	 */
	public List<Map> getData(DataMsgBus bus){
		Map params = (Map) bus.getValue("params");
		setParams(params);
		List<Map> cellsList = (List<Map>) bus.getValue("cells");
		if(cellsList!=null&&!cellsList.isEmpty()){
			// getCells also writes cId into each cell map, and the loop below reads it back. The
			// list on the bus is replaced by the id-to-formula map.
			Map cells = getCells(cellsList,(String) params.get("pattern"));
			bus.send("cells", cells);
			ReportFactory fac = (ReportFactory) Context.getBean("reportFactory");
			List<Map<String, Object>> rtnList = fac.reportCalculateData2(bus);
			Map<String, Object> rightMap = rtnList.get(0);
			Map<String, Object> wrongMap = rtnList.get(1);
			for (Map map : cellsList) {
				//cItem,cFormula
				String cId = (String) map.get("cId");
				// A null value counts as a failure, so that cell gets the error message as cInfo
				// instead of cData.
				if(rightMap.get(cId)!=null){
					map.put("cData", rightMap.get(cId));
				}else{
					map.put("cInfo", wrongMap.get(cId));
				}
			}
			return cellsList;
		}
		// A missing or empty cell list returns null.
		return null;
	}
	/**
	 * 用于模板获取数据，并将数据赋给模板单元格,在数据表格的方式空间展开
	 */
	public List<Map> getOrientData(DataMsgBus bus){
		Map params = (Map) bus.getValue("params");
		setParams(params);
		List<Map> cellsList = (List<Map>) bus.getValue("cells");
		if(cellsList!=null&&!cellsList.isEmpty()){
			Map cells = getCells(cellsList,(String) params.get("pattern"));
			bus.send("cells", cells);
			ReportFactory fac = (ReportFactory) Context.getBean("reportFactory");
			Map<String, Object> rtn = fac.reportCalcOrientData(bus);
			for (Map map : cellsList) {
				//cItem,cFormula
				String cId = (String) map.get("cId");
				// The orient result has no error map, so a missing value just leaves cData null.
				map.put("cData", rtn.get(cId));
			}
			return cellsList;
		}
		return null;
	}
	/**
	 * 用于平台获取单元格值
	 * @throws Exception 计算出错时抛出
	 */
	public Object getOneData(DataMsgBus bus) throws Exception{
		Map params = (Map) bus.getValue("params");
		String cFormula = (String) params.get("cFormula");
		// A blank formula returns an empty string without touching params or the bus.
		if(StringUtils.isBlank(cFormula)){
			return "";
		}
		setParams(params);
		Map cells = new HashMap();
		cells.put("_0_0_1_", ReportUtil.buildFormula(cFormula));
		bus.send("cells", cells);
		ReportFactory fac = (ReportFactory) Context.getBean("reportFactory");
		
		List<Map<String, Object>> rtn = fac.reportCalculateData2(bus);
		if(rtn.get(0).get("_0_0_1_")!=null){
			return rtn.get(0).get("_0_0_1_");
		}else{
			// With no value, the message stored in the error map for that id becomes the exception
			// text.
			throw new  Exception((String) rtn.get(1).get("_0_0_1_"));
		}
	}
	
	public Object getOneOrientData(DataMsgBus bus){
		Map params = (Map) bus.getValue("params");
		String cFormula = (String) params.get("cFormula");
		if(StringUtils.isBlank(cFormula)){
			return "";
		}
		setParams(params);
		Map cells = new HashMap();
		cells.put("_0_0_1_", ReportUtil.buildFormula(cFormula));
		bus.send("cells", cells);
		ReportFactory fac = (ReportFactory) Context.getBean("reportFactory");
		
		Map<String, Object> rtn = fac.reportCalcOrientData(bus);
		// Returns null when the id has no value.
		return rtn.get("_0_0_1_");
	}

	/**
	 * Every key is copied lower-cased, so "iRptYear" becomes "irptyear". Defaults fill
	 * bincludevoucher "0" (stored as "bIncludeVoucher"), bdataconvert "0", iconvertratio "1"
	 * (stored as "iconvertRatio") and idecimaldigit "2". Year, start period and end period are
	 * required, or CodeException "re.noperiod" is thrown. The original mixed-case keys also stay
	 * in the source map.
	 */
	private void setParams(Map source) {
		Object[] keys = source.keySet().toArray();
		Map params = new HashMap();
		for (int i = 0; i < source.size(); i++) {
			params.put(keys[i].toString().toLowerCase(), source.get(keys[i]));
		}
		if (params.get("ccurrencyid") == null) {
			DbSvr dbSvr = DbSvr.getDbService(null);
			params.put("ccurrencyid", dbSvr
					.getStringResult(currencysql, null));
		} else {
			params.put("ccurrencyid", params.get("ccurrencyid").toString());
		}
		String bIncludeVoucher = params.get("bincludevoucher") == null ? "0"
				: params.get("bincludevoucher").toString();
		params.put("bIncludeVoucher", bIncludeVoucher);
		String bDataConvert = params.get("bdataconvert") == null ? "0" : params
				.get("bdataconvert").toString();
		params.put("bdataconvert", bDataConvert);

		params.put("copersym", "/");
		String iConvertRatio = params.get("iconvertratio") == null ? "1"
				: params.get("iconvertratio").toString();
		params.put("iconvertRatio", iConvertRatio);
		String iDecimalDigit = params.get("idecimaldigit") == null ? "2"
				: params.get("idecimaldigit").toString();
		params.put("idecimaldigit", iDecimalDigit);

		params.put("bdecimaldigit", "1");
		params.put("cinquiremode", "M");
		// For example, year "2008" with periods "2" and "3" sets dstartdate to the first day of
		// period 2 and denddate to the last day of period 3, as ReportUtil computes them.
		if (params.get("irptyear") != null&&params.get("istartperiod") != null&&params.get("iendperiod") != null) {
			String iRptYear = params.get("irptyear").toString();
			params.put("irptyear", iRptYear);
			String iStartPeriod = params.get("istartperiod").toString();
			String iEndPeriod = params.get("iendperiod").toString();
			params.put("istartperiod", iStartPeriod);
			params.put("iendperiod", iEndPeriod);
			params.put("dstartdate", ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,
					null));
			params.put("denddate", ReportUtil.getPeriodLastDay(iRptYear, iEndPeriod,
					null));
		} else {
			throw new CodeException("re.noperiod");
		}
		// the report reads the lower-cased keys of the params it is sent
		source.putAll(params);
	}

	/**
	 * Ids follow list position, so the first cell gets "_0_0_0_" and the second "_0_0_1_". When
	 * two cells share a cItem, the later id wins in idMap.
	 */
	private Map getCells(List<Map> cells,String pattern) {
		if (cells == null || cells.isEmpty()) {
			return null;
		}
		Map<String, String> idMap = new HashMap();
		String id = "_0_0_";
		for (int i = 0; i < cells.size(); i++) {
			Map map = cells.get(i);
			map.get("cItem");
			map.put("cId", id + i + "_");
			idMap.put((String) map.get("cItem"), id + i + "_");
		}
		Map rtnMap = new HashMap();
		Pattern p = null;
		if(StringUtils.isNotBlank(pattern)){
			p = Pattern.compile(pattern);
		}
		for (Map map : cells) {
			String cFormula = (String) map.get("cFormula");
			// A blank formula gets no entry, so getData later finds no value for that cell and
			// copies its error entry, if any.
			if(StringUtils.isBlank(cFormula)){
				continue;
			}
			// Each pattern match equal to some cItem is replaced by that cell's id, and other
			// matches stay as written. With a pattern matching "abc", a formula "abc*2" becomes
			// "_0_0_0_*2" when abc is the first cell. The ids contain no "$" or "\", so
			// appendReplacement inserts them literally.
			if(p!=null){
				// 将公式中匹配到的项目名替换为单元格id
				Matcher m = p.matcher(cFormula);
				StringBuffer sb = new StringBuffer();
				while(m.find()){
				    String value = idMap.get(m.group());
				    if(value!=null){
				        m.appendReplacement(sb, value);
				    }
				}
				m.appendTail(sb);
				cFormula = sb.toString();
			}
			rtnMap.put(map.get("cId"), ReportUtil.buildFormula(cFormula));
		}
		return rtnMap;
	}

	/**
	 * Builds sample params for year 2008, periods 2 to 3, and two cells both named "abc", then
	 * runs getData. The params set no pattern, so names in formulas are not replaced.
	 */
	public static void main(String[] args) {
		ReportDataProvider provider = (ReportDataProvider) Context.getBean("reDataProvider");
		DataMsgBus bus = new DataMsgBus();
		Map params = new HashMap();
		params.put("iRptYear", "2008");
		params.put("iStartPeriod", "2");
		params.put("iEndPeriod", "3");
		params.put("accountId", "u3_fa");
		bus.send("params", params);
		List<Map> cells = new ArrayList<Map>();
		Map item = new HashMap();
		item.put("cItem", "abc");
		item.put("cFormula", "ACCT(\"1133\",\"QC\",\"\",0,0,0)");
		cells.add(item);
		item = new HashMap();
		item.put("cItem", "abc");
		item.put("cFormula", "13*34");
		cells.add(item);
		bus.send("cells", cells);
		provider.getData(bus);
	}
}
