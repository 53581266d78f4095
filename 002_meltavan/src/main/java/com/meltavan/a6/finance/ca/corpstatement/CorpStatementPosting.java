/*
 * Posts, unposts or deletes corporate statement rows when the form is submitted. valid runs every
 * mounted IBeforeAction on each grid row, drops the rows that any check rejects, stores the rest
 * on the bus as goodList and reports the collected messages according to style. doSubmitAction
 * then runs a single bulk status SQL for postingAll and unpostingAll, or works through goodList
 * row by row for posting, unposting and delete.
 */
package com.meltavan.a6.finance.ca.corpstatement;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CorpStatementPosting extends SqlPlugin implements SubmitListener,
		ExtendPoint {
	/**
	 * Checks added through mountPlugin, run in order on every row by valid.
	 */
	private List<IBeforeAction> actions = new ArrayList<IBeforeAction>();
	/**
	 * "msg" shows validation text on the form and "exception" throws a BusinessException; any
	 * other value shows nothing.
	 */
	private String style = "msg";

	public void setValue(String key, String value) {
		if ("style".equals(key)) {
			style = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// 检验待操作的数据能否操作
		valid(form, bus);

		// 执行自动过账sql
		String action = bus.getCurrentAction();
		// Created on every submit but executed only for the two bulk actions, which share this one
		// SQL id.
		SqlInfo sql = createSqlWithId("finance_ca_corpstatement_main.setAllStatementpostStatus");
		// 设置过账状态
		if ("postingAll".equals(action) || "unpostingAll".equals(action)) {
			Eso eso = sql.getEso(bus);
			DbSvr.getDbService(null).execute(eso);
			form.sendMessage(bus.getString("showMsg"));
		} else {
			// goodList holds the rows valid kept after removing every row that some check
			// rejected.
			List<Map> data = (List<Map>) bus.getList("goodList");
			// 循环list中的数据
			for (Map aData : data) {
				String cGUID = aData.get("cguid").toString();
				String cVouGUID = aData.get("cVoucherGUID") == null ? ""
						: aData.get("cVoucherGUID").toString();
				// iDataSource must be present on each row; a missing cVoucherGUID or cSettleNo
				// becomes an empty string.
				String iDataSource = aData.get("iDataSource").toString();
				String cSettleNo = aData.get("cSettleNo") == null ? "" : aData
						.get("cSettleNo").toString();
				bus.send("cguid", cGUID);
				if ("posting".equals(action)) {
					// Matches by cguid or by voucher GUID, so statement rows sharing the voucher
					// change status together.
					DbSvr.getDbService(null)
							.update("update ca_corpStatement set iStatus=1 where cguid=? or cvoucherguid=? ",new Object[] { cGUID,cVouGUID });
				}
				if ("unposting".equals(action)) {
					DbSvr.getDbService(null).update("update ca_corpStatement set iStatus=0 where cguid=? or cvoucherguid=?", new Object[]{cGUID,cVouGUID});
				}
				// Voucher links are cleared first, then the row itself, then cash and corporate
				// statement rows whose cToAccountRelation points at it.
				if ("delete".equals(action)) {
					//处理关联凭证
					if(!cVouGUID.equals("")){
						//更新凭证分录表中icaimport字段
						DbSvr.getDbService(null).update("update gl_voucherline set icaimport=0 where cvouguid=? and cAcctGUID in (select cGUID from gl_account where ibank=1)", new Object[]{cVouGUID});
						//删除该凭证关联的对账单记录
						DbSvr.getDbService(null).update("delete from ca_corpstatement where cvoucherguid=?", new Object[]{cVouGUID});
					}
					//删除关联的所有数据
					DbSvr.getDbService(null).update("delete from ca_corpstatement where cguid=?", new Object[]{cGUID});
					DbSvr.getDbService(null).update("delete from ca_cashstatement where cToAccountRelation=?", new Object[]{cGUID});
					DbSvr.getDbService(null).update("delete from ca_corpstatement where cToAccountRelation=?", new Object[]{cGUID});
					//数据来源为5时，将支票管理表的状态改回正常
					if (iDataSource.equals("5")) {
						// A row from data source 5 sets the ca_ChequeMgt entry whose cheque number
						// equals cSettleNo back to status 0.
						DbSvr.getDbService(null).update("update ca_ChequeMgt set iStatus=0 where cChequeNo=?", new Object[]{cSettleNo});
					}
				}
			}
			String msg = bus.getString("msg") == null ? ""
					: bus.getString("msg");
			// The success message is shown only when no check left text in msg.
			if (msg.equals("")) {
				if ("posting".equals(action)) {
					form.sendMessage("过账成功！");
				}
				if ("unposting".equals(action)) {
					form.sendMessage("反过账成功！");
				}
				if ("delete".equals(action)) {
					form.sendMessage("删除成功！");
				}
			}
		}
	}

	public void mountPlugin(Object plugin) {
		if (plugin instanceof IBeforeAction) {
			actions.add((IBeforeAction) plugin);
		}
	}

	/**
	 * 校验函数
	 */
	private void valid(AbstractForm form, DataMsgBus bus) {
		StringBuffer msg = new StringBuffer();
		Map map = null;
		List gridlist = bus.getList("gridList");
		List removelist = new ArrayList();
		if (gridlist != null) {
			// 循环每一条记录，对其进行校验
			for (Iterator itor = gridlist.iterator(); itor.hasNext();) {
				map = (Map) itor.next();
				bus.send("currRec", map);
				// 调用相应的校验接口的实现类进行校验
				for (Iterator actioritor = actions.iterator(); actioritor
						.hasNext();) {
					IBeforeAction action = (IBeforeAction) actioritor.next();
					boolean flag = action.doBeforeAction(bus);
					if (!flag) {
						removelist.add(map);
					}
				}
			}

			// 开始抓取所有提示信息
			msg.append(bus.getString("msg") == null ? "" : bus
					.getString("msg"));

			// 将无法操作的数据从数据集中删除
			gridlist.removeAll(removelist);
			bus.send("goodList", gridlist);
			// 校验不通过时按style提示或抛出异常
			if (!"".equals(msg.toString()) && !"期初".equals(msg.toString())
					&& !"小计".equals(msg.toString())
					&& !"总计".equals(msg.toString())) {
				if ("msg".equals(style)) {
					form.sendMessage(msg.toString());
				}
				if ("exception".equals(style)) {
					throw new BusinessException(msg.toString());
				}
			}
		}
	}
}
