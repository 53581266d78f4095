/*
 * Prepares the cash flow grid "gb" for one voucher line and returns the cash flow already saved on
 * it. VoucherService supplies three option lists for the line: opposite lines, cash flow items and
 * subitems. Each list becomes a code-to-name fetcher on the grid column of the same name, and the
 * changed grid is passed back to the form. The saved rows are then renamed to the grid's column
 * keys and returned under "cfs".
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import com.meltavan.a6.finance.gl.cashflowoppacct.service.VoucherService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.fetcher.StaticFetcher;
import com.meltavan.platform.view.basicWidget.grid.Column;
import com.meltavan.platform.view.basicWidget.grid.Grid;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/*
 * 初始化现金流量表格gb(设置下拉数据并返回已有现金流量)
 * */

public class InitGbPlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String clguid = bus.getString("clguid");// 分录id

		VoucherService voucherService = new VoucherService();
		bus.getString("gridColName");

		List<Map> irows        = voucherService.getOppData(clguid, "irows");// 对方分录
		List<Map> ccashflowitem  = voucherService.getOppData(clguid, "ccashflowitem");// 现金流量分类
		List<Map> cashflowsubitem = voucherService.getOppData(clguid, "cashflowsubitem");// 现金流量明细

		List cfs = voucherService.getVlCFInfo(clguid);//查出该分录下已经存在的现金流量
		cfs = reOrgnizeData(cfs);
		Grid gb = (Grid) form.getClonedWidget("gb");
		List<Column> l = gb.getHeader().getHeadRows(); // 获取所有表头
		if (l != null && l.size() > 0) {
			for (Column c : l) {// 循环设置表格的静态Fetcher
				String name = c.getName();

				// Column names are matched ignoring case, and columns with any other name keep
				// their existing fetchers.
				if ("irows".equalsIgnoreCase(name)) {
					setStaticFetcher(c, irows);
				} else if ("ccashflowitem".equalsIgnoreCase(name)) {
					setStaticFetcher(c, ccashflowitem);
				} else if ("cashflowsubitem".equalsIgnoreCase(name)) {
					setStaticFetcher(c, cashflowsubitem);
				}
			}
		}
		form.updateBasicWidget("gb", gb, bus);

		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("cfs", cfs);
		form.setReturn(retMap);
	}

	private void setStaticFetcher(Column c, List<Map> list) {
		StaticFetcher sf = new StaticFetcher();
		// A null or empty list still installs an empty fetcher on the column. Rows whose code is
		// missing or empty are skipped; for example, {code:"", name:"x"} adds nothing.
		if (list != null && list.size() > 0) {
			for (Map r : list) {
				if(!"".equals(MapUtils.getString(r, "code", "")))
					sf.setValue(MapUtils.getString(r, "code"), MapUtils.getString(r, "name"));
			}
		}
		// The fetcher is registered under the empty-string key.
		c.setPersistValueFetcher("", sf);
	}
	
	/*
	 * 对绑定的数据进行重新组织，使其与grid能够对应上
	 * */
	private List<Map> reOrgnizeData(List<Map> cfs){
		// Each saved record becomes one grid row keyed by column name, and missing source fields
		// become empty strings. For example, a record without ccashsubitemguid yields
		// cashflowsubitem "". A null or empty input returns an empty list.
		List<Map> list = new ArrayList<Map>();
		if(cfs != null && cfs.size() > 0){
			for(Map m : cfs){
				Map retMap = new HashMap();
				retMap.put("irows", MapUtils.getString(m, "coppvlid", ""));//对方分录ID
				retMap.put("ccashflowitem", MapUtils.getString(m, "ccashitemguid", ""));//现金流量项目
				retMap.put("cashflowsubitem", MapUtils.getString(m, "ccashsubitemguid", ""));//现金流量子项
				retMap.put("iamt", MapUtils.getString(m, "icashflowamt", ""));//现金流量金额
				list.add(retMap);
			}
		}
		return list;
	}

}
