/*
 * Evaluates report cell formulas through the reportFactory bean. The four evaluating methods
 * normalize the params map in place with setParams. They then put a map from generated cell id to
 * converted formula on the bus under cells, call the factory and copy the results back. getData
 * and getOneData read a data map and an error map, while getOrientData and getOneOrientData read a
 * single map. getCells assigns the ids and rewrites item references to ids before the call.
 */
package com.meltavan.u3.finance.re.provider;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.ReportFactory;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 此类主要实现与报表的取数公式相关的功能
 */
public class ReportDataProvider {
	
	/**
	 * Returns the code of the currency marked native, used when params carry no cCurrencyID.
	 */
	private String currencysql = "select cCode from GL_Currency a where a.iNative=1";
	
	/**
	 * 取得一张表中的数据
	 * @param bus 其中params包含了设置条件，cells包含了所有需要的取数公式，格式为List<Map<cItem, cFormula, cId>>
	 * @return
	 */
	public List<Map> getData(DataMsgBus bus){
		// setParams runs before the empty check, so a missing period raises re.noperiod even when
		// there are no cells.
		Map params = (Map) bus.getValue("params");
		setParams(params);
		List cells = (List<Map>) bus.getValue("cells");
		if(cells == null || cells.isEmpty()){
			return null;
		}
		
		// The bus entry is replaced by the id-to-formula map, while the local list keeps the cell
		// maps that receive the results.
		bus.send("cells", getCells(cells, (String) params.get("pattern")));

		ReportFactory factory = (ReportFactory) Context.getBean("reportFactory");
		// The factory result is read as two maps: index 0 holds values by cell id, index 1 holds
		// error text by cell id.
		List result = factory.reportCalculateData2(bus);

		Map data = (Map) result.get(0);
		Map error = (Map) result.get(1);

		// 处理返回数据
		Iterator it = cells.iterator();
		while(it.hasNext()){
			Map cell = (Map) it.next();
			String cId = (String) cell.get("cId");
			// A cell with a value gets cData; otherwise cInfo gets whatever the error map holds
			// for its id.
			if(data.get(cId) != null){
				cell.put("cData", data.get(cId));
			}else{
				cell.put("cInfo", error.get(cId));
			}
		}
		return cells;
	}
	
	/**
	 * 这里是处理定位查询
	 * @param bus 其中params包含设置条件，cells包含取数公式
	 * @return
	 */
	public List<Map> getOrientData(DataMsgBus bus){
		Map params = (Map) bus.getValue("params");
		setParams(params);
		List cells = (List<Map>) bus.getValue("cells");
		if(cells == null || cells.isEmpty()){
			return null;
		}
		
		bus.send("cells", getCells(cells, (String) params.get("pattern")));
		
		ReportFactory factory = (ReportFactory) Context.getBean("reportFactory");
		Map result = factory.reportCalcOrientData(bus);
		Iterator it = cells.iterator();
		while(it.hasNext()){
			Map cell = (Map) it.next();
			// Every cell gets cData, set to null when the result map has no entry for its id.
			cell.put("cData", result.get(cell.get("cId")));
		}
		return cells;
	}
	
	/**
	 * 取得一个表格中一个单元格的数据，在设计公式时提供预交的功能
	 * @param bus 其中params包含取数()的设置条件
	 * @return 返回计算得出的单元格结果
	 */
	public Object getOneData(DataMsgBus bus) throws Exception{
		Map params = (Map) bus.getValue("params");
		String formula = (String) params.get("cFormula");
		// A blank formula returns an empty string before any parameter check or factory call.
		if(StringUtils.isBlank(formula)){
			return "";
		}
		
		
		setParams(params);
		Map cells = new HashMap();
		// The single formula uses the fixed id _0_0_1_, in the same form getCells generates, and
		// the result is read back under that id.
		cells.put("_0_0_1_", ReportUtil.buildFormula(formula));
		
		bus.send("cells", cells);
		
		ReportFactory factory = (ReportFactory) Context.getBean("reportFactory");
		List result = factory.reportCalculateData2(bus);

		if(((Map)result.get(0)).get("_0_0_1_") != null){
			return ((Map)result.get(0)).get("_0_0_1_");
		}else{
			// Without a value, the cell's error text becomes the exception message.
			throw new Exception((String)((Map)result.get(1)).get("_0_0_1_"));
		}	
	}
	
	/**
	 * 取得一个表格中一个单元格的数据，在设计公式时提供预见的功能
	 * @param bus 其中params包含取数()的设置条件
	 * @return 返回计算得出的单元格结果
	 */
	public Object getOneOrientData(DataMsgBus bus){
		Map params = (Map) bus.getValue("params");
		String formula = (String) params.get("cFormula");
		if(StringUtils.isBlank(formula)){
			return "";
		}
		
		
		setParams(params);
		Map cells = new HashMap();
		cells.put("_0_0_1_", ReportUtil.buildFormula(formula));
		
		bus.send("cells", cells);
		
		ReportFactory factory = (ReportFactory) Context.getBean("reportFactory");
		// Returns the orient result for _0_0_1_ directly, null when absent, with no error lookup.
		return factory.reportCalcOrientData(bus).get("_0_0_1_");
	}
	
	
	/**
	 * 设置参数
	 * @param params
	 */
	private void setParams(Map params){
		// Values are turned into strings with defaults. A missing currency takes the native one
		// from currencysql, bIncludeVoucher and bDataConvert default to 0, iConvertRatio to 1 and
		// iDecimalDigit to 2.
		if(params.get("cCurrencyID") == null){
			String cCurrencyID = ((DbSvr)Context.getBean("dbsvr")).getStringResult(currencysql, null);
			params.put("cCurrencyID", cCurrencyID);
		}else{
			params.put("cCurrencyID", params.get("cCurrencyID").toString());
		}
		params.put("bIncludeVoucher",  params.get("bIncludeVoucher") == null ? "0" : params.get("bIncludeVoucher").toString());
		params.put("bDataConvert", params.get("bDataConvert") == null ? "0" : params.get("bDataConvert").toString());
		// These three are always overwritten: cOperSym with /, bDecimalDigit with 1 and the
		// inquire mode with M.
		params.put("cOperSym", "/");
		params.put("iConvertRatio", params.get("iConvertRatio") == null ? "1" : params.get("iConvertRatio").toString());
		params.put("iDecimalDigit", params.get("iDecimalDigit") == null ? "2" : params.get("iDecimalDigit").toString());
		params.put("bDecimalDigit", "1");
		params.put("cInquireMode", "M");
	
		// All three period values are required; if any one is missing, re.noperiod is thrown after
		// the defaults above were already written into params.
		if(params.get("iRptYear") != null && params.get("iStartPeriod") != null && params.get("iEndPeriod") != null){
			String year  = params.get("iRptYear").toString();
			params.put("iRptYear",year);
			String start = params.get("iStartPeriod").toString();
			String end  =params.get("iEndPeriod").toString();
			params.put("iStartPeriod", start);
			params.put("iEndPeriod", end);
			
			// The start and end dates are derived by ReportUtil from the year and the start and
			// end periods.
			params.put("dStartDate", ReportUtil.getPeriodFirstDay(year, start));
			params.put("dEndDate", ReportUtil.getPeriodLastDay(year, end));
		}else{		
			throw new CodeException("re.noperiod", new String[]{});
		}
		params.put("accountId", (String) params.get("accountId"));
	}
	

	/**
	 * 将cells转成js能用的数据
	 * @param cells
	 * @param pattern 用于指明取数公式的格式
	 * @return
	 */
	private Map getCells(List<Map> cells, String pattern){
		if(cells == null || cells.isEmpty()){
			return null;
		}
		
		// 先为每个cell分配一个id
		Map idMap = new HashMap();
		String format = "_0_0_";

		// Ids follow list order: the first cell gets _0_0_0_, the second _0_0_1_. A repeated cItem
		// maps to its last id, so in main both abc cells make abc resolve to _0_0_1_.
		for(int k=0;k<cells.size();k++){
			Map cell = cells.get(k);
			String name = (String) cell.get("cItem");
			cell.put("cId", format + k  + "_");
			idMap.put((String)cell.get("cItem"), format + k + "_");
		}
		Map formulas = new HashMap();
		
		Pattern p = null;
		// With no pattern, formulas go to buildFormula without item replacement.
		if(StringUtils.isNotBlank(pattern)){
			p = Pattern.compile(pattern);
		}
		
		Iterator it = cells.iterator();
		while(it.hasNext()){
			Map cell = (Map) it.next();
			// formula转成js能用的格式
			String formula = (String) cell.get("cFormula");
			// A blank formula still has an id but gets no entry in the returned map.
			if(StringUtils.isBlank(formula)){
				// 空的取数公式，不计算
				continue;
			}
			// 转换公式中的cItem
			if(p!=null){
				Matcher m = p.matcher(formula);
				StringBuffer sb = new StringBuffer();
				while(m.find()){
					String item = m.group();
					String key = (String) idMap.get(item);
					// A match that is not a known cItem stays as written, because the next append
					// copies it with the surrounding text. For example, pattern [a-z]+ on abc+xyz,
					// with only abc at index 0, gives _0_0_0_+xyz. Ids contain no dollar sign or
					// backslash, so they need no quoting.
					if(key != null){
						m.appendReplacement(sb, key);
					}
				}
				m.appendTail(sb);
				formula = sb.toString();
			}
			
			formula = ReportUtil.buildFormula(formula);
			formulas.put(cell.get("cId"), formula);
		}
		
		return formulas;
	}
	
	
	
	/**
	 * Builds a sample bus with a year, periods 2 to 3 and two cells named abc (one ACCT formula,
	 * one arithmetic formula), and runs getData without using the result.
	 */
	public static void main(String[] args){
		ReportDataProvider provider = (ReportDataProvider) Context.getBean("reDataProvider");
		DataMsgBus bus = new DataMsgBus();
		Map params = new HashMap();
		params.put("iRptYear", "2008");
		params.put("iStartPeriod", "2");
		params.put("iEndPeriod", "3");
		params.put("accountId", "u3_fa");
		bus.send("params", params);
		
		List cells = new ArrayList();
		Map cell = new HashMap();
		cell.put("cItem", "abc");
		cell.put("cFormula", "ACCT(\"1133\",\"QC\",\"\",0,0,0)");
		cells.add(cell);
		
		cell = new HashMap();
		cell.put("cItem", "abc");
		cell.put("cFormula", "13*34");
		cells.add(cell);
		bus.send("cells", cells);
		provider.getData(bus);
	}
}
