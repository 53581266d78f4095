/*
 * Applies a batch status change to the selected cheque rows: check, undo check, void or undo void,
 * chosen by the bus current action. Mounted IBeforeAction plugins first vet each grid row, and
 * only rows that pass all of them are updated in ca_chequemgt. Messages the plugins leave under
 * "msg" are shown or thrown according to style. A success message is sent only when no message was
 * left.
 */
package com.meltavan.a6.finance.ca.cheque.management;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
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

public class ManagementAcctcheck extends SqlPlugin implements SubmitListener,
		ExtendPoint {

	public SqlInfo acctcheckSqlInfo;
	/**
	 * Checks added by mountPlugin, run in the order they were mounted, for every row.
	 */
	private List<IBeforeAction> actions = new ArrayList<IBeforeAction>();
	/**
	 * "msg" shows collected messages and continues. "exception" throws them before any update
	 * runs. Any other value ignores them.
	 */
	private String style = "msg";

	public void setValue(String argName, String value) {
		if ("acctchecksqlid".equals(argName)) {
			acctcheckSqlInfo = createSqlWithId(value);
		}
		if ("style".equals(argName)) {
			style = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		valid(form, bus);
		// goodList is the list that valid() has just put on the bus.
		List<Map> goodList = (List<Map>) bus.getList("goodList");
		// The login date, stamped as the check date by acctcheck.
		String date = CashUtil.getLoginDate();
		String action = bus.getCurrentAction();
		for (Map map : goodList) {
			String cGuid = map.get("cGuid").toString();
			// The current row id is also left on the bus as "cguid".
			bus.send("cguid", cGuid);
			// acctcheck sets status 3 with the login date as check date, and uncheck returns it to
			// 1 and clears the date. cancel and uncancel only toggle iCancel. An action matching
			// none of the four updates nothing.
			if("acctcheck".equals(action))//acctcheck 核销
				DbSvr.getDbService(null)
						.update(
								"update ca_chequemgt set iChequeStatus=3,dCheckDate=? where cguid=? ",
								new Object[] { date, cGuid });
			if("uncheck".equals(action))//uncheck 反核销
				DbSvr.getDbService(null).update(
						"update ca_chequemgt set iChequeStatus=1,dCheckDate=null where cguid=?",
						new Object[] { cGuid });
			if("cancel".equals(action))//cancel 作废
				DbSvr.getDbService(null).update(
						"update ca_chequemgt set iCancel=1 where cguid=?",
						new Object[] { cGuid });
			if("uncancel".equals(action))//uncancel 反作废
				DbSvr.getDbService(null).update(
						"update ca_chequemgt set iCancel=0 where cguid=?",
						new Object[] { cGuid });
		}
		// A non-empty "msg" means some check failed, so no success message is sent even though the
		// passing rows were updated.
		String message = bus.getString("msg") == null?"":bus.getString("msg");
		if(message.equals("")){
			if("acctcheck".equals(action))//acctcheck 核销
			form.sendMessage("核销成功！");
			if("uncheck".equals(action))//uncheck 反核销
			form.sendMessage("反核销成功！");
			if("cancel".equals(action))//cancel 作废
			form.sendMessage("作废成功！");
			if("uncancel".equals(action))//uncancel 反作废
			form.sendMessage("反作废成功！");
		}
	}

	public void mountPlugin(Object obj) {
		if (obj instanceof IBeforeAction) {
			actions.add((IBeforeAction) obj);
		}
	}

	private void valid(AbstractForm form, DataMsgBus bus) {
		StringBuffer sb = new StringBuffer();
		List<Map> before = (List<Map>) bus.getList("gridList");
		List<Map> fail = new ArrayList<Map>();
		// Each row is put on the bus as "currRec" because IBeforeAction receives only the bus. A
		// row failing several checks is added to fail once per failure, and removeAll still drops
		// it.
		for (Map map : before) {
			bus.send("currRec", map);
			for (IBeforeAction action : actions) {
				boolean res = action.doBeforeAction(bus);
				if (!res)
					fail.add(map);
			}
		}
		// Checks overwrite "msg" rather than append to it, so only the last message set reaches
		// the user.
		sb.append(bus.getString("msg") == null ? "":bus.getString("msg"));
		// The grid list on the bus is trimmed in place, and the same list object becomes goodList.
		before.removeAll(fail);
		bus.send("goodList", before);
		if (!"".equals(sb.toString())) {
			if ("msg".equals(style))
				form.sendMessage(sb.toString());
			if ("exception".equals(style))
				throw new BusinessException(sb.toString());
		}
	}
}
