/*
 * On submit, reports whether the accounting period of the bus's date is already closed for the CA
 * subsystem. It writes 1 or 0 into the sysclosing widget and also sets that value as the form's
 * return.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 判断单据日期所在的会计期间是否已经结账
 */

public class SysClosingJudge extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {

	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		String date = dataMsgBus.getString("date");
		// 先判断支票申请单是否被删除或者被修改
		if (StringUtils.isBlank(date)) {
			throw new BusinessException("记录已经被并发修改或删除。");
		}
		if (date.equals("undefined")) {
			throw new BusinessException("该盘点单记录已经被删除！");
		}
		String year;
		String period;
		// 是支票申请单修改是通过修改单据日期来重新计算会计期，支票申请单的添加则直接是判断已有的会计期
		if (StringUtils.isNotBlank(date)){
			Map map = CashUtil.getPeriodByDate(date);
			year = map.get("iyear").toString();
			period = map.get("imonth").toString();
		}else {
			year = dataMsgBus.getString("iyear");
			period = dataMsgBus.getString("iperiod");
		}
		// Any row in CO_SysClosing for that year, month and CA counts as closed; the result string
		// is only tested for blankness.
		String sql = "select cGUID from CO_SysClosing where iYear= "+ year +" and iMonth= "+ period +" and cSubSysCode= 'CA'";
		
		Eso sqlEso = new SqlInfo(sql).getEso(dataMsgBus);
		String dataArr = getDbService().exeEsoForString(sqlEso);
		// 将是否已结账的信息写入表单并返回
		if (StringUtils.isBlank(dataArr)) 
		{
			form.updateWidgetValue("sysclosing", "0");
			form.setReturn("0");
		}
		else
		{
			form.updateWidgetValue("sysclosing","1");
			form.setReturn("1");
		}
	}
}
