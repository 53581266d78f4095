/*
 * Checks a cheque record before its reimbursement is changed or deleted, throwing a
 * BusinessException to stop the submit. The record is read by the bus field cGUID, and each
 * returned row is checked in turn. A cancelled cheque, a status other than 1, or a zero amount
 * with iStatus 1 blocks the action. If no row matches, nothing is thrown.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 类描述：支票管理的修改和保存时候的检测类
 * 
 */
public class CheckChequeManager extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		// 单引号转义，防止拼接到sql中被注入
		String sql = "select iAmount,iChequeStatus,iCancel,iStatus from CA_ChequeMgt where cGUID='"
				+ (cGUID == null ? null : cGUID.replace("'", "''")) + "'";
		SqlInfo si = new SqlInfo(sql);
		Eso eso = si.getEso(bus);
		List<Map> list = getDbService().executeQuery(eso);
		for (Map map : list) {
			BigDecimal iAmount = (BigDecimal) map.get("iAmount");
			String iChequeStatus = map.get("iChequeStatus").toString();
			String iCancel = map.get("iCancel").toString();
			String iStatus = map.get("iStatus").toString();
			String statusName = "";
			// Only codes 0, 2 and 3 get a label (not reimbursed, issued, written off). Any other
			// code except 1 leaves statusName empty in the message.
			if ("0".equals(iChequeStatus)) {
				statusName = "未报销";
			} else if ("2".equals(iChequeStatus)) {
				statusName = "已领用";
			} else if ("3".equals(iChequeStatus)) {
				statusName = "已核销";
			}
			// The cancel flag is tested first, so a cancelled cheque is refused with that message
			// whatever its status.
			if (iCancel.equalsIgnoreCase("1")) {
				throw new BusinessException("作废的支票不能进行报销的删除！");
			} else {
				// Status 1 is the only one allowed through. Even then a row fails when iAmount is
				// exactly zero and iStatus is 1; compareTo ignores scale, so 0.00 counts as zero.
				if (!iChequeStatus.equals("1")) {
					throw new BusinessException("支票状态是" + statusName
							+ "不能进行支票的报销删除!");
				} else if (iAmount.compareTo(BigDecimal.ZERO) == 0 && "1".equals(iStatus)) {
					throw new BusinessException("报销的支票已经过账，不能修改支票的报销记录！");
				}
			}
		}
	}
}
