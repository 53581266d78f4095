/*
 * Posts, unposts or deletes cash statement records on submit. doSubmitAction first calls valid,
 * which runs every mounted IBeforeAction on each grid record and keeps only the records that pass
 * as goodList. The all-record actions instead run one configured statement and return. mountPlugin
 * collects the checks, and style decides whether the messages they gather are shown or thrown.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CashStatementPosting extends SqlPlugin implements SubmitListener,
		ExtendPoint {
	private List<IBeforeAction> actions = new ArrayList<IBeforeAction>();
	/**
	 * Defaults to showing messages; "exception" makes validation failures abort the submit.
	 */
	private String style = "msg";

	public void setValue(String property, String value) {
		if ("style".equals(property))
			this.style = value;
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus dbBus) {

		// valid has to run first because it fills goodList, which the per-record loop reads.
		this.valid(form, dbBus);
		String operfun = dbBus.getCurrentAction();
		SqlInfo sql = this
				.createSqlWithId("finance_ca_cashstatement_main.setAllStatementpostStatus");
		// 全部过账或反过账
		if ("postingAll".equals(operfun) || "unpostingAll".equals(operfun)) {
			Eso eso = sql.getEso(dbBus);
			DbSvr.getDbService(null).execute(eso);
			form.sendMessage(dbBus.getString("showMsg"));
			return;
		}
		List<Map> ls = (List<Map>) dbBus.getList("goodList");
		for (Map map : ls) {
			String statementguid = map.get("cguid").toString();
			String voucherguid = map.get("cVoucherGUID") == null ? ""
					: map.get("cVoucherGUID").toString();
			// Per record, posting sets iStatus to 1 and unposting to 0 for the statement and any
			// row sharing its voucher. Delete first clears icaimport on the voucher's cash-account
			// lines and removes rows of that voucher, then the statement itself, then rows linked
			// to it through cToAccountRelation in both statement tables.
			dbBus.send("cguid", statementguid);
			// 过账
			if ("posting".equals(operfun)) {
				DbSvr
						.getDbService(null)
						.update(
								"update ca_cashstatement set iStatus=1 where cguid=? or cvoucherguid=? ",
								new Object[] { statementguid, voucherguid });
			}
			// 反过账
			if ("unposting".equals(operfun)) {
				DbSvr.getDbService(null).update(
						"update ca_cashstatement set iStatus=0 where cguid=? or cvoucherguid=?",
						new Object[] { statementguid, voucherguid });
			}
			// 删除
			if ("delete".equals(operfun)) {
				// 若已生成凭证
				if (!voucherguid.equals("")) {
					// 恢复引入凭证
					DbSvr
							.getDbService(null)
							.update(
									"update gl_voucherline set icaimport=0 where cvouguid=? and cAcctGUID in (select cGUID from gl_account where icash=1)",
									new Object[] { voucherguid });
					// 删除现金流量凭证
					DbSvr.getDbService(null).update(
							"delete from ca_cashstatement where cvoucherguid=?",
							new Object[] { voucherguid });
				}
				// 删除单据
				DbSvr.getDbService(null)
						.update("delete from ca_cashstatement where cguid=?",
								new Object[] { statementguid });
				// 删除若已产生的现金日记账
				DbSvr
						.getDbService(null)
						.update(
								"delete from ca_corpstatement where cToAccountRelation=?",
								new Object[] { statementguid });
				// 删除若已产生的现金日记账
				DbSvr
						.getDbService(null)
						.update(
								"delete from ca_cashstatement where cToAccountRelation=?",
								new Object[] { statementguid });

			}
		}
		// A success message is sent only when the checks left no msg on the bus.
		String msg = dbBus.getString("msg") == null ? "" : dbBus
				.getString("msg");
		if (msg.equals("")) {
			if ("posting".equals(operfun)) {
				form.sendMessage("\u8fc7\u8d26\u6210\u529f\uff01");
			}
			if ("unposting".equals(operfun)) {
				form.sendMessage("\u53cd\u8fc7\u8d26\u6210\u529f\uff01");
			}
			if ("delete".equals(operfun)) {
				form.sendMessage("\u5220\u9664\u6210\u529f\uff01");
			}
		}
	}

	/**
	 * Only IBeforeAction plugins are kept; any other plugin is ignored.
	 */
	public void mountPlugin(Object plugin) {
		if (plugin instanceof IBeforeAction) {
			actions.add((IBeforeAction) plugin);
		}
	}

	/**
	 * Each record is put on the bus as currRec and passed to every action; a record that fails any
	 * action is removed from gridList, which is then published as goodList.
	 */
	private void valid(AbstractForm form, DataMsgBus dbBus) {
		StringBuffer buf = new StringBuffer();
		List gridList = dbBus.getList("gridList");
		List removes = new ArrayList();
		if (gridList != null) {
			for (Map rec : (List<Map>) gridList) {
				dbBus.send("currRec", rec);
				for (IBeforeAction action : actions)
					if (!action.doBeforeAction(dbBus)) {
						removes.add(rec);
					}

			}
			buf.append(dbBus.getString("msg") == null ? "" : dbBus
					.getString("msg"));
			gridList.removeAll(removes);
			dbBus.send("goodList", gridList);
			// Messages are surfaced unless they are blank or equal one of three fixed labels.
			if (!"".equals(buf.toString()) && !"\u671f\u521d".equals(buf.toString())
					&& !"\u5c0f\u8ba1".equals(buf.toString())
					&& !"\u603b\u8ba1".equals(buf.toString())) {
				if ("msg".equals(style))
					form.sendMessage(buf.toString());
				// In exception style this throws before doSubmitAction performs any update.
				if ("exception".equals(style))
					throw new BusinessException(buf.toString());
			}
		}
	}

}
