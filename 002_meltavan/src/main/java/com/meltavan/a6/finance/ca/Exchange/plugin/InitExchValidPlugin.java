/*
 * Blocks an action when the general-ledger exchange preference for the subsystem is "y" and the
 * bus value asta is missing or not 已审核. A failure is reported as in CurValidPlugin: a
 * CodeException built from expid and exp_paras is thrown when throwImmediately is "true".
 * Otherwise its message is put on the bus as msg and false is returned.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.Map;

public class InitExchValidPlugin extends Plugin implements IBeforeAction
{
	private Map<String, Object> map = new HashMap<String, Object>();

	public void setValue(String name, String value)
	{
		map.put(name, value);
	}

	public boolean doBeforeAction(DataMsgBus bus)
	{
		bus.sendout(this.map);

		// 取得子系统代码
		String subSysCode = bus.getValue("cSubSysCode").toString();
		String id = this.getString("expid");

		// The preference key comes from sysControl; because the match ignores case, "Y" also
		// counts.
		if (Prefer.get(this.sysControl(bus, subSysCode)).toString()
				.equalsIgnoreCase("y")
				&& (bus.getValue("asta") == null 
						|| !bus.getValue("asta")
								.equals("已审核")))
		{

			String[] msgParams = CsUtil.splitString(this.getString("exp_paras")); // 取得信息提示动态参数

			CodeException e = new CodeException(id, msgParams);

			if (this.getValue("throwImmediately") != null && this.getValue("throwImmediately").equals("true"))
			
			throw e;

			else
			{ // 根据消息窗口设置将异常消息放入消息总线中，以便于后面在画面中显示
				
				bus.send("msg", e.getMessage());
				
				return false;
			
			}
			
		}

		return true;
		
	}

	/**
	 * 根据子系统取得总账调汇参数的Key
	 * 
	 * @param bus
	 *            总线
	 * @param subSysCode
	 *            子系统代码
	 * @return 总账调汇参数的Key
	 */
	public String sysControl(DataMsgBus bus, String subSysCode)
	{
		// AP in any case maps to the AP key; every other code, AR included, maps to the AR key.
		String sysControl = "";

		if (subSysCode.equalsIgnoreCase("AP"))
		{
			sysControl = "U3_AP_GLExchange";
		} else
		{
			sysControl = "U3_AR_GLExchange";
		}

		return sysControl;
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
