/*
 * Deletes the selected bank statement rows on submit, after running every mounted IBeforeAction
 * check on each of them. mountPlugin collects the checks. valid runs them per row, drops rows any
 * check rejects and publishes the rest as goodList. doSubmitAction then removes each remaining row
 * from ca_bankstatement by cGUID, but only when the current action is delete. The style setting
 * decides whether a check message is shown or thrown.
 */
package com.meltavan.a6.finance.ca.bankstatement;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 <p>银行存款对账单删除插件</p>
 */
public class BankStatementDelete extends SqlPlugin implements SubmitListener,ExtendPoint{

	private List<IBeforeAction> actions = new ArrayList<IBeforeAction>();

	public SqlInfo PostingSqlInfo;
	/**
	 * Style msg shows check messages on the form and exception throws them as BusinessException;
	 * any other value does neither.
	 */
	private String style = "msg";
	
    //判断参数否合法，并且设置该参数
	public void setValue(String key, String value) {
		if("postingsqlid".equals(key))
		{
			this.PostingSqlInfo=this.createSqlWithId(value);
		}
		if("style".equals(key))
		{
			this.style=value;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		//调用合法性校验，校验通过的记录存放到变量“goodList”中
		valid(form, bus);
		List<Map> goodList = (List<Map>) bus.getList("goodList");
		
		String currAction = bus.getCurrentAction();

		// 逐行删除校验通过的记录
		for (Map tmpRow : goodList) {
			String guid = tmpRow.get("cGUID").toString();
			bus.send("cguid", guid);
			// Rows are deleted one statement at a time, and cguid is also put on the bus for each
			// row.
			if ("delete".equals(currAction)) {
				//进行数据库操作delete数据
				DbSvr.getDbService(null).update(
						"delete from ca_bankstatement where cguid=? ",
						new Object[] { guid });
			} 
		}
		//错误信息记录
		String msg = bus.getString("msg") == null ? "" : bus.getString("msg");
		//判断错误信息flag,如果无错误，并且当前的Action操作为delete,则提示删除成功
		if (msg.equals("") && "delete".equals(currAction)) {
			// The success message appears only when no check left a msg on the bus; with style
			// msg, passing rows are still deleted even when others failed.
			form.sendMessage("删除成功！");
		}
	}
	
	//外部调用此方法，装载插件
	public void mountPlugin(Object extend) {
		// Extensions that are not IBeforeAction are ignored.
		if (extend instanceof IBeforeAction)
			actions.add((IBeforeAction) extend);

	}
	
	@SuppressWarnings( { "unchecked", "unchecked" })
	private void valid(AbstractForm form, DataMsgBus messageBus) {
		
		StringBuffer msg = new StringBuffer();
        //获取gridList中的记录，未通过校验的记录存放到badList中
		List<Map> gridList = (List<Map>) messageBus.getList("gridList");
		List<Map> badList = new ArrayList<Map>();

		for (Map<String, Object> rowMap : gridList) {
			//将循环到的rowMap传递给messageBus
			messageBus.send("currRec", rowMap);
			List<IBeforeAction> list = actions;
			for (IBeforeAction action : list) {
				if (!action.doBeforeAction(messageBus)) {
					badList.add(rowMap);
				}
			}
		}
		msg.append(messageBus.getString("msg") == null ? "" : messageBus
				.getString("msg"));
		

		// removeAll compares by equals, so a row rejected by several checks is removed once, and
		// any grid row equal in content to a rejected one goes too. goodList is the same list
		// object as gridList, now trimmed.
		gridList.removeAll(badList);
		messageBus.send("goodList", gridList);
        //如有错误消息，则根据style的值提示消息或抛出异常
		if (!"".equals(msg.toString())) {
			// With style exception, the throw stops doSubmitAction before any row is deleted.
			if ("msg".equals(style))
				form.sendMessage(msg.toString());
			if ("exception".equals(style))
				throw new BusinessException(msg.toString());
		}
	}
}
