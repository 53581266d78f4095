/*
 * Checks before an action that exchange rates exist for the period being entered. It collects the
 * currency GUIDs from the grid_exch_ap rows, queries the rates for the form's date, year and
 * period, and passes only when both sets agree. Settings injected through setValue (expid,
 * exp_paras, throwImmediately) are kept in one map and decide how a failure is reported.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能:验证当期是否有汇率
 */

public class CurValidPlugin extends Plugin implements IBeforeAction

{

	/**
	 * Injected settings. getString and getValue read them, and doBeforeAction also copies them
	 * onto the bus.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	public void setValue(String key, String value)

	{

		map.put(key, value);

	}

	public boolean doBeforeAction(DataMsgBus bus) {

		boolean isExist = new Boolean(true);

		//按传入日期取当期汇率，验证是否存在。如果没有，返回False

		String myYear = bus.getString("iYear");

		String mymonth = bus.getString("iPeriod");

		Date currentImp = (Date) bus.getValue("date");

		DateUtil du = new DateUtil();

		String rateDate = du.time2Str(currentImp);

		// Keeps the first ten characters of the formatted date and turns dashes into slashes, the
		// same form InitExChangePlugin passes to finance_ca_exchange.getRate.
		rateDate = rateDate.substring(0, 10).replace("-", "/");

		String id = this.getString("expid");

		// Settings are copied onto the bus only after iYear, iPeriod and date have been read, so a
		// setting with one of those names does not change the values used here.
		bus.sendout(map);

		DbSvr ds = (DbSvr) Context.getBean("dbsvr");

		// 查询当期不同币种汇率，与录入的汇率的币种比较，一致则继续，否则抛出异常。

		List exchList = (List) bus.getValue("grid_exch_ap");

		List cGUID_List = new ArrayList();

		for (Iterator iterator = exchList.iterator(); iterator.hasNext();)

		{

			Map exch = (Map) iterator.next();


			cGUID_List.add(exch.get("cGUID"));

		}


		// The parameters are date, year, period, year, period, in that order, matching the call in
		// InitExChangePlugin.
		List rate_list = ds.queryForList("finance_ca_exchange.getRate", new Object[] { rateDate,
				myYear, mymonth, myYear, mymonth });

		// Passes only when the counts match and every returned rate's cGUID is in the grid list.
		// For example, two grid currencies with three returned rates fails at once.
		if (rate_list.size() != cGUID_List.size()) {

			isExist = false;

		}

		else

		{

			int checkedCount = 0;

			for (Iterator iterator = rate_list.iterator(); iterator.hasNext();)

			{

				Map rate = (Map) iterator.next();

				checkedCount++;

				if (cGUID_List.indexOf(rate.get("cGUID")) < 0) {

					isExist = false;

					break;

				}

			}

		}


		if (!isExist) {


			String[] msgParams = CsUtil.splitString(this.getString("exp_paras")); // 取得信息提示动态参数

			CodeException e = new CodeException(id, msgParams);

			// A throwImmediately value of "true" aborts with the CodeException. Otherwise its
			// message goes on the bus under msg and false is returned.
			if (this.getValue("throwImmediately") != null

			&& this.getValue("throwImmediately").equals("true"))

				throw e;

			else { // 根据消息窗口设置将异常消息放入消息总线中，以便于后面在画面中显示

				bus.send("msg", e.getMessage());

				return false;

			}

		}

		return true;

	}

	private String getString(String name)

	{

		if (map.get(name) != null)

			return map.get(name).toString();

		else

			return null;

	}

	private Object getValue(String name)

	{

		return map.get(name);

	}

}
