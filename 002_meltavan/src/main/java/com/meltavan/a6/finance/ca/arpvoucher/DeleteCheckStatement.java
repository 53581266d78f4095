/*
 * Deletes an other-receipt or other-payment bill on submit, after a chain of guard checks.
 * doSubmitAction reads the bill row through the named query and throws if the row is gone. It also
 * throws if the creator-only preference is "y" and another user created the bill, if the bill is
 * audited, if its date is outside the current period, if vaildStatement finds a linked statement,
 * or if a voucher has been generated. Only after all checks pass does it delete the header row and
 * its line rows.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * 功能概述：校验其他收付款单据的日结账以及删除单据功能
 * 
 */
public class DeleteCheckStatement extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String tagName, String value) {
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		String ar = bus.getString("cType") == null ? "" : bus.getString("cType");
		String docType = "";// 单据
		String action = "";// 操作
		String selfflag = "";
		// Any cType other than "ar", including a missing one, is treated as a payment bill and
		// reads the payment-side delete preference.
		if (ar.equals("ar")) {
			docType = "其他收款单";
			selfflag = Prefer.get("U3_CA_ArAltSelfVoucherDelete");
		} else {
			docType = "其他付款单";
			selfflag = Prefer.get("U3_CA_ApAltSelfVoucherDelete");
		}
		String sql = createSqlWithId("finance_ca_voucher.vaild").getRawSql();
		Eso eso = new SqlInfo(sql).getEso(bus);
		List bills = getDbService().executeQuery(eso);
		if (bills == null || bills.size() == 0) {
			throw new BusinessException("该单据已被删除，不能删除。");
		}
		Map billRow = (Map) bills.get(0);
		String vouCode = billRow.get("cVouCode").toString();

		// When the preference is "y", only the user whose id equals the row's cCreatorGUID may
		// delete.
		if (selfflag.equals("y")
				&& !billRow.get("cCreatorGUID").toString().equals(SecurityService.getId())) {
			throw new BusinessException("不是" + docType + "的创建人不能删除");
		}
		String auditStatus = "";
		auditStatus = billRow.get("iAuditStatus") == null ? "" : billRow.get("iAuditStatus").toString();
		if (auditStatus.equals("已审核")) {
			throw new BusinessException(vouCode + docType + "已经审核！不能删除！");
		}
		if (!CashUtil.dateInPeriod(billRow.get("dVouDate").toString(), CashUtil.getCurYear(),
				CashUtil.getCurPeriod())) {
			throw new BusinessException(docType + "日期不在当前期间，不能删除！");
		}
		// An empty string from vaildStatement means no statement row references this bill.
		String statementVouGUID = vaildStatement(cGUID);
		if (!statementVouGUID.equals("")) {
			throw new BusinessException(docType + "已经生成日记账，不能删除！");
		}
		String vsta = "";
		vsta = billRow.get("VSta") == null ? "" : billRow.get("VSta").toString();
		if (vsta.equals("已生成")) {
			throw new BusinessException(docType + "已经生成凭证，不能删除！");
		}
		// 删除CA_OtherPayment表
		String sql1 = "delete CA_OtherPayment where cGUID={cGUID:''}";
		// Header and lines are deleted by two separate statements, each binding the same cGUID
		// from the bus.
		Eso es1 = new SqlInfo(sql1).getEso(bus);
		getDbService().execute(es1);
		// 删除CA_OtherPaymentLine明细
		String sql2 = "delete CA_OtherPaymentLine where cHeadGUID={cGUID:''}";
		Eso es2 = new SqlInfo(sql2).getEso(bus);
		getDbService().execute(es2);
		form.sendMessage("删除成功");
	}

	/**
	 * Left-joins the bill to the union of CA_CashStatement and CA_CorpStatement on cVouGUID. With
	 * no match the joined column is null, and null is mapped to "" so callers can test with
	 * equals.
	 */
	public String vaildStatement(String cGUID) {
		String result = "";
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select ca.cVouGUID from CA_OtherPayment co left join ");
		sqlBuilder
				.append("(select cGUID,cVouGUID from CA_CashStatement union all select cGUID,cVouGUID from CA_CorpStatement) ca ");
		sqlBuilder.append("on co.cGUID=ca.cVouGUID where co.cGUID=?");
		String sql = sqlBuilder.toString();
		result = getDbService().getStringResult(sql, new Object[] { cGUID });
		if (result == null)
			result = "";
		return result;
	}
}
