/*
 * Fills the grid that EndExChangeListPlugin reads, using the rates entered in grid_exch_ap. It
 * queries balances with finance_ca_exchange.getExChange and skips rows whose audit is "0". For
 * each remaining row it looks up the currency's rate, then computes the revalued amount iEndAMT
 * and the difference iExchAMT.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能: 年初汇率调整录入插件
 */

public class InitExChangeListPlugin extends Plugin implements SubmitListener {

	private Map<String, Object> settings = new HashMap<String, Object>();

	public void setValue(String name, String value) {
		settings.put(name, value);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		bus.sendout(settings);

		Map curPeriod_AP = ApUtil.getCurPeriod(bus.getString("cSubSysCode"));
		// 取得系统当期
		bus.send("curPeriod",curPeriod_AP.get("iPeriod").toString()); // 记录当期
		String flag = bus.getString("cFlag");
		// 录入的汇率
		List rateGrid = (List) bus.getValue("grid_exch_ap");
		// Rates keyed by currency: each grid row's cGUID becomes cCurGUID and its adrate becomes
		// adRate.
		List rates = new ArrayList();
		for (Iterator iterator = rateGrid.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			Map rateRow = new HashMap();
			// 录入汇率Map包含币种id和adRate
			rateRow.put("cCurGUID",map.get("cGUID").toString());
			rateRow.put("adRate", map.get("adrate").toString());
			rates.add(rateRow);
		}
		DbSvr ds = (DbSvr) Context.getBean("dbsvr");
	    List exchangeList = new ArrayList();

	    List exchRows = ds.queryForList("finance_ca_exchange.getExChange", bus);
	    List endAMTList = new ArrayList();
	    String temRate = "";
	    for (Iterator iterator = exchRows.iterator(); iterator.hasNext();){
	        Map map = (Map) iterator.next();
	        temRate = "";
	        // 未审核的记录不处理
	        if (map.get("audit").toString().equalsIgnoreCase("0")) {
	                continue;
	        }
	        // 在录入的汇率List中遍历取得当前币种的汇率。
	        for (Iterator it = rates.iterator(); it.hasNext();) {
	                Map rateRow = (Map) it.next();
	                // The currency match ignores case. With no match, iExchRate stays the empty
	                // string.
	                if (map.get("cCurGUID").toString().equalsIgnoreCase((rateRow.get("cCurGUID")).toString())) {
	                		temRate = rateRow.get("adRate").toString();//获取当前币别匹配的汇率
	                        break;
	                }
	        }
	        map.put("iExchRate", temRate);

	        //获取期初余额(原币)和汇率
	        Object bigAmt_Cur = map.get("iBlaAMT_F");
	        Object exchRate = map.get("iExchRate");

	        // 币种运算符为"/"时用除法，否则用乘法
	        map.put("iEndAMT",
	                        (("/").equalsIgnoreCase(
	                                        ds.queryForString("finance_ca_exchange.getOper",
	                                                        new Object[] { map.get("cCurGUID").toString()}))? 
	                                        ApUtil.bigDiv(bigAmt_Cur, exchRate): ApUtil.bigMulti(bigAmt_Cur, exchRate)));
	        // iExchAMT=thisEndAMT-BlaAMT，调汇金额
	        map.put("iExchAMT", ApUtil.bigSub(map.get("iEndAMT"), map.get("iBlaAMT")));
	        endAMTList.add(map);
	        // 更新表格内数据
	        form.updateWidgetValue("grid_exchlist_ap", endAMTList, bus);
	    }
	}
}
