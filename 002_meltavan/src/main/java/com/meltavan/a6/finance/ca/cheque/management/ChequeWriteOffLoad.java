/*
 * Loads a cheque record into the write-off form and hides the configured date widgets in edition
 * B. On a "new" action it stops with an error when the bus has no cheque number. It then sets the
 * write-off date and write-off person on the first row when they are null. Every column of every
 * row is then pushed to the widget of the same name.
 */
package com.meltavan.a6.finance.ca.cheque.management;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.system.security.service.EditionService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * 支票报销
 *
 */
public class ChequeWriteOffLoad extends SqlPlugin implements SubmitListener {
	public String sqlid;
	public String dateField;
	public void setValue(String argName, String value) {
		if ("sqlid".equals(argName)) {
			sqlid = value;
		}

		if ("dateField".equals(argName)) {
			dateField = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// B 版隐藏 dateField 中配置的日期控件（逗号分隔）
		if (EditionService.getCode().equalsIgnoreCase("B")) {
			if (dateField.indexOf(",") > 0) {
				String[] dateFields = dateField.split(",");
				for (String single : dateFields) {
					form.hideWidget(single);
				}
			} else {
				form.hideWidget(dateField);
			}
		}
		SqlInfo sqlInfo = createSqlWithId(sqlid);
		Eso eso = sqlInfo.getEso(bus);
		List<Map> result = getDbService().executeQuery(eso);
		// Here the cheque number check runs after the query, and defaults are applied once before
		// widgets are filled. On "new" the query must return at least one row, or result.get(0)
		// fails.
		if (bus.getCurrentAction().equals("new")) {
			if (bus.getString("cChequeNo") == null) {
				throw new BusinessException("系统中已没有可被报销的支票！");
			}
			insertDefaultValue(bus, result);
		}
		for (Map map : result) {
			for (Object key : map.keySet()) {
				form.updateWidgetValue(key.toString(), map.get(key));
			}
		}
	}
	/**
	 * Only null values are replaced: the write-off date becomes the login date, and the write-off
	 * person becomes the employee found for the bus loginId.
	 */
	public void insertDefaultValue( DataMsgBus bus,List<Map> result) {
		String cId = bus.getString("loginId");
		String cEmpGUID=CashUtil.getEmpGUID(cId);
		String loginDate=CashUtil.getLoginDate();
		Map map = result.get(0);
		if (map.get("dWriteOffDate") == null) {//报销日期
			map.put("dWriteOffDate", loginDate);
		}
		if (map.get("cWriteOff") == null) {//报销人
			map.put("cWriteOff", cEmpGUID);
		}
	}

}
