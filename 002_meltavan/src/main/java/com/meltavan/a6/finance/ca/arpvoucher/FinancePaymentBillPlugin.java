/*
 * Hooks the other receipt/payment bill into the platform's before/after cycle for save, modify,
 * delete, audit and unaudit. Each before-hook reloads the bill row through the named query
 * finance_ca_voucher.vaild. It throws to block the action when the row is missing or when the
 * bill's status, period, statement link, generated voucher, red reversal or exchange adjustment
 * forbids it. The after-hooks write the audit state to CA_OtherPayment and mirror it into form
 * widgets. On audit they run InsertDetailPlugin, and on unaudit they delete the bill's
 * AP_DetailAccount rows. Saving can also audit immediately when the auto-audit preference is "y".
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.bill.BillActionBeforeAfterConductor;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 功能概述：其他应收款弹出界面类
 * 
 */
public class FinancePaymentBillPlugin extends BillActionBeforeAfterConductor {

	@Override
	public Map<String, String> initPreference(AbstractForm form, DataMsgBus bus) {
		return null;
	}

	@Override
	public void setValue(String tagName, String value) {

	}

	/**
	 * 保存前校验
	 */
	@Override
	public void doBeforeSave(AbstractForm form, DataMsgBus bus) {
		// cFlag "E" selects the receipt wording for messages, and any other value selects the
		// payment wording. The variable is then reused for the original date.
		String orgDate = bus.getString("cFlag").trim();
		String docType = "";// 单据类型
		if (orgDate.equals("E")) {
			docType = "收款";
		} else {
			docType = "付款";
		}
		orgDate = bus.getString("dOrgDate") == null ? "" : bus.getString("dOrgDate").toString();
		if (orgDate.equals("")) {
			throw new CodeException("finance_ca_voucher.orgdate", new String[] { docType });
		}
		//原始日期判断
		if (!CashUtil.dateInPeriod(bus.getString("dOrgDate"), CashUtil.getCurYear(),CashUtil.getCurPeriod())) {
			throw new CodeException("finance_ca_voucher.orgdatecheck", new String[] { docType });
		}
		//单据日期判断
		if(!CashUtil.dateInPeriod(bus.getString("dVouDate"), CashUtil.getCurYear(),CashUtil.getCurPeriod()))
		{
			throw new CodeException("finance_ca_voucher.datecheck", new String[0]);			
		}
		// The dates are compared as strings, so this ordering matches calendar order only when
		// both use the same zero-padded year-month-day layout. A voucher date earlier than the
		// original date is rejected.
		if (bus.getString("dVouDate").toString()
				.compareTo(bus.getString("dOrgDate").toString()) < 0) {
			throw new CodeException("finance_ca_voucher.date", new String[] { docType });
		}
		// iRedFlag "0" marks a blue bill, whose foreign amount must be above zero; any other flag
		// marks a red bill, whose amount must be below zero. For example, 100 passes for blue and
		// fails for red, while 0 fails for both.
		if ("0".equals(bus.getString("iRedFlag"))) {
			if (ApUtil.getBigDecimal(bus.getString("iPayAMT_F")).compareTo(
					ApUtil.getBigDecimal(0)) <= 0) {
				throw new CodeException("finance_ca_voucher.bluemoney", new String[0]);
			}
		} else {
			if (ApUtil.getBigDecimal(bus.getString("iPayAMT_F")).compareTo(
					ApUtil.getBigDecimal(0)) >= 0) {
				throw new CodeException("finance_ca_voucher.redmoney", new String[0]);
			}
		}
	}
	/**
	 * 收／付款单自动保存
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	@Override
	public void doAfterSave(AbstractForm form, DataMsgBus bus) {
		autosave(form,bus);
	}

	/**
	 * 校验收／付款单的修改
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	@Override
	public void doBeforePreparemodify(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		// An empty cGUID skips every check, so modifying a bill that has no id never throws here.
		if (!cGUID.equals("")) {
			String ar = bus.getString("cType") == null ? "" : bus
					.getString("cType");
			String docType = "";// 单据
			String action = "";// 操作
			String pandEStatus = "";
			String auditStatus = "";
			String vsta = "";
			String selfflag = "";
			if (ar.equals("ar")) {
				docType = "其他收款单";
				action = "收款";
				// The modify preference, not the delete one, governs the creator-only rule in this
				// hook.
				selfflag = Prefer.get("U3_CA_ArAltSelfVoucherModify");
			} else {
				docType = "其他付款单";
				action = "付款";
				selfflag = Prefer.get("U3_CA_ApAltSelfVoucherModify");
			}
			String sql = createSqlWithId("finance_ca_voucher.vaild").getRawSql();
			Eso eso = new SqlInfo(sql).getEso(bus);
			List bills = getDbService().executeQuery(eso);
			if(bills == null || bills.size() == 0)
			{
				throw new BusinessException("单据已经被删除，存在并发！");
			}
			Map billRow = (Map) bills.get(0);
			String vouCode = billRow.get("cVouCode").toString();
			if (selfflag.equals("y")
					&& !billRow.get("cCreatorGUID").toString().equals(
							SecurityService.getId())) {
				throw new BusinessException("不是" + docType + "的创建人不能修改");
			}
			pandEStatus = billRow.get("iPandEStatus") == null ? "" : billRow
					.get("iPandEStatus").toString();
			// iPandEStatus "1" blocks the action; a null value is read as "" and lets it through.
			if (pandEStatus.equals("1")) {
				throw new BusinessException(vouCode + docType + "已经" + action
						+ "，不能在进行修改操作！");
			}
			auditStatus = billRow.get("iAuditStatus") == null ? "" : billRow.get(
					"iAuditStatus").toString();
			if (auditStatus.equals("已审核")) {
				throw new BusinessException(vouCode + docType + "已经审核！不能修改！");
			}
			if (!CashUtil.dateInPeriod(billRow.get("dVouDate").toString(),
					CashUtil.getCurYear(), CashUtil.getCurPeriod())) {
				throw new BusinessException(vouCode + docType + "日期不在当前期间，不能修改！");
			}
			// Statement and exchange lookups go through APVoucherUtil; a non-empty result means a
			// statement refers to this bill.
			String statementVouGUID = APVoucherUtil.vaildStatement(cGUID);
			if (!statementVouGUID.equals("")) {
				throw new BusinessException(vouCode + docType
						+ "已经生成日记账，不能修改！");
			}
			vsta = billRow.get("VSta") == null ? "" : billRow.get("VSta").toString();
			if (vsta.equals("已生成")) {
				throw new BusinessException(vouCode + docType + "已经生成凭证，不能修改！");
			}
		}
	}

	/**
	 * 删除其他收／付款单前校验
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	@Override
	public void doBeforeDelete(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		String ar = bus.getString("cType") == null ? "" : bus
				.getString("cType");
		String docType = "";// 单据
		String action = "";// 操作
		String pandEStatus = "";
		String auditStatus = "";
		String vsta = "";
		String selfflag = "";
		if (ar.equals("ar")) {
			docType = "其他收款单";
			action = "收款";
			selfflag = Prefer.get("U3_CA_ArAltSelfVoucherDelete");
		} else {
			docType = "其他付款单";
			action = "付款";
			selfflag = Prefer.get("U3_CA_ApAltSelfVoucherDelete");
		}
		String sql = createSqlWithId("finance_ca_voucher.vaild").getRawSql();
		Eso eso = new SqlInfo(sql).getEso(bus);
		List bills = getDbService().executeQuery(eso);
		if(bills == null || bills.size() == 0)
		{
			throw new BusinessException("单据已经被删除，存在并发！");
		}
		Map billRow = (Map) bills.get(0);
		String vouCode = billRow.get("cVouCode").toString();

		if (selfflag.equals("y")
				&& !billRow.get("cCreatorGUID").toString().equals(
						SecurityService.getId())) {
			throw new BusinessException("不是" + docType + "的创建人不能删除");
		}
		// Delete adds this iPandEStatus check to the checks run by DeleteCheckStatement, keeping
		// the same order otherwise.
		pandEStatus = billRow.get("iPandEStatus") == null ? "" : billRow.get(
				"iPandEStatus").toString();
		if (pandEStatus.equals("1")) {
			throw new BusinessException(vouCode + docType + "已经" + action
					+ "，不能在进行删除操作！");
		}
		auditStatus = billRow.get("iAuditStatus") == null ? "" : billRow.get(
				"iAuditStatus").toString();
		if (auditStatus.equals("已审核")) {
			throw new BusinessException(vouCode + docType + "已经审核！不能删除！");
		}
		if (!CashUtil.dateInPeriod(billRow.get("dVouDate").toString(),
				CashUtil.getCurYear(), CashUtil.getCurPeriod())) {
			throw new BusinessException(docType + "日期不在当前期间，不能删除！");
		}
		String statementVouGUID = APVoucherUtil.vaildStatement(cGUID);
		if (!statementVouGUID.equals("")) {
			throw new BusinessException(docType + "已经生成日记账，不能删除！");
		}
		vsta = billRow.get("VSta") == null ? "" : billRow.get("VSta")
				.toString();
		if (vsta.equals("已生成")) {
			throw new BusinessException(docType + "已经生成凭证，不能删除！");
		}
		
	}
	/**
	 * 删除其他收／付款单的信息
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	@Override
	public void doAfterDelete(AbstractForm form, DataMsgBus bus) {
		// 删除CA_OtherPaymentLine明细
		String sql = "delete CA_OtherPaymentLine where cHeadGUID={cGUID:''}";
		// Removes the lines whose cHeadGUID equals the bill's cGUID, which is bound from the bus
		// through the {cGUID:''} placeholder.
		Eso es = new SqlInfo(sql).getEso(bus);
		getDbService().execute(es);
	}

	/**
	 * 收／付款单审核前校验
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	@Override
	public void doBeforeCheck(AbstractForm form, DataMsgBus bus) {
		String ar = bus.getString("cType");
		String docType = "";// 单据
		String action = "";// 操作
		String pandEStatus = "";
		String auditStatus = "";
		String vsta = "";
		// "ar".equals tolerates a null cType, which then falls through to the payment wording.
		if ("ar".equals(ar)) {
			docType = "其他收款单";
			action = "收款";
		} else {
			docType = "其他付款单";
			action = "付款";
		}
		String sql = createSqlWithId("finance_ca_voucher.vaild").getRawSql();
		Eso eso = new SqlInfo(sql).getEso(bus);
		List bills = getDbService().executeQuery(eso);
		if(bills == null || bills.size() == 0)
		{
			throw new BusinessException("单据已经被删除，存在并发！");
		}
		Map billRow = (Map) bills.get(0);
		String vouCode = billRow.get("cVouCode").toString();

		pandEStatus = billRow.get("iPandEStatus") == null ? "" : billRow.get(
				"iPandEStatus").toString();
		if (pandEStatus.equals("1")) {
			throw new BusinessException(vouCode + docType + "已经" + action
					+ "，不能在进行审核操作！");
		}
		// The period check uses dVouDate from the bus, not from the reloaded row.
		if (!CashUtil.dateInPeriod(bus.getString("dVouDate"),
				CashUtil.getCurYear(), CashUtil.getCurPeriod())) {
			throw new BusinessException("单据的日期不在当前期间，不能审核！");
		}
		auditStatus = billRow.get("iAuditStatus").toString();
		if (auditStatus.equals("已审核")) {
			throw new BusinessException(vouCode + docType + "已经审核，不能在进行审核操作！");
		}
	}

	/**
	 * 审核成功后，对收／付款单审核标识修改为已审核
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	@Override
	public void doAfterCheck(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		// 审核标识
		int iAudit = 1;
		String cAuditGUID = SecurityService.getId();
		java.util.Date dAuditDate = SecurityService.getLoginDate();
		// The auditor and audit date come from the current login session. The same values go to
		// the table and to the form widgets, so the screen matches the stored row.
		String sql = "update CA_OtherPayment set iAuditStatus=1,cAuditGUID=?,dAuditDate=? where cGUID=?";
		DbSvr.getDbService(null).update(
				sql,
				new Object[] { cAuditGUID, dAuditDate, cGUID });
		form.updateWidgetValue("iAuditStatus", iAudit);
		form.updateWidgetValue("cAuditGUID", cAuditGUID);
		form.updateWidgetValue("dAuditDate", dAuditDate);
		//插入明细数据
		InsertDetailPlugin detailPlug = new InsertDetailPlugin();
		// Detail rows are added only after the audit flag is written, by running
		// InsertDetailPlugin's submit action with the same form and bus.
		detailPlug.doSubmitAction(form, bus);
	}


	/**
	 * 校验收／付款单反审核
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	@Override
	public void doBeforeUncheck(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		String ar = bus.getString("cType");
		String docType = "";// 单据
		String action = "";// 操作
		if ("ar".equals(ar)) {
			action = "收款";
			docType = "其他收款单";
		} else {
			action = "付款";
			docType = "其他付款单";
		}
		String sql = createSqlWithId("finance_ca_voucher.vaild").getRawSql();
		Eso eso = new SqlInfo(sql).getEso(bus);
		List bills = getDbService().executeQuery(eso);
		if(bills == null || bills.size() == 0)
		{
			throw new BusinessException("单据已经被删除，存在并发！");
		}
		Map billRow = (Map) bills.get(0);
		String vouCode = billRow.get("cVouCode").toString();
		String vsta = billRow.get("VSta").toString();
		String pandEStatus = "";
		pandEStatus = billRow.get("iPandEStatus") == null ? "" : billRow.get(
				"iPandEStatus").toString();
		if (pandEStatus.equals("1")) {
			throw new BusinessException(vouCode + docType + "已经" + action
					+ "，不能在进行反审核操作！");
		}
		if (!CashUtil.dateInPeriod(bus.getString("dVouDate"),
				CashUtil.getCurYear(), CashUtil.getCurPeriod())) {
			throw new BusinessException("单据的日期不在当前期间，不能反审核！");
		}
		String auditStatus = billRow.get("iAuditStatus").toString();
		if (auditStatus.equals("未审核")) {
			throw new BusinessException(docType + "未审核，不能在进行反审核操作！");
		}
		StringBuilder redflagBuilder = new StringBuilder();
		redflagBuilder.append("select count(*) from CA_OtherPayment ");
		redflagBuilder.append("where cRedGUID = ?");
		String redflag = redflagBuilder.toString();
		// A count above zero means another CA_OtherPayment row names this bill in cRedGUID, i.e. a
		// red reversal exists, which blocks unaudit.
		if (getDbService().getNumberResult(redflag, new Object[] { cGUID })
				.intValue() > 0) {
			throw new BusinessException(vouCode + docType + "已经红冲，不能进行反审核操作！");
		}
		if (vsta.equals("已生成")) {
			throw new BusinessException(docType + "已经生成凭证，不能反审核！");
		}
		// 检测是否调汇
		boolean exchange = APVoucherUtil.vaildExchange(cGUID);
		if (exchange) {
			throw new BusinessException(docType + "已经调汇，不能反审核！");
		}
	}
	/**
	 * 反审核成功后，对收／付款单的审核标识和明细账记录进行相关处理
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	@Override
	public void doAfterUncheck(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		// Clears the audit flag, auditor, audit date and audit notion in one update. The following
		// delete then removes the AP_DetailAccount rows whose cVouGUID is this bill.
		String sql = "update CA_OtherPayment set iAuditStatus=0,cAuditGUID=null,dAuditDate=null,cAuditNotion=null where cGUID=?";
		DbSvr.getDbService(null).update(sql,
				new Object[] { cGUID });
		form.updateWidgetValue("iAuditStatus", 0);
		form.updateWidgetValue("cAuditGUID", null);
		form.updateWidgetValue("dAuditDate", null);
		String sql2 = "delete from AP_DetailAccount where cVouGUID=?";
		DbSvr.getDbService(null).update(sql2, new Object[] { cGUID });
	}

	/**
	 * 收／付款单的明细信息进行更新，并对其是否需要自动生成凭证和自动审核的回写
	 * @param form	页面元素集合
	 * @param bus	参数集合
	 */
	public void autosave(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		String ar = "";
		ar = bus.getString("cType") == null ? "" : bus.getString("cType");
		String automaticgeneratecertificate = "";// 自动生成凭证
		String automaticaudit = "";// 自动审核
		// Each line takes the header's cCreatorGUID through a subquery. The same cGUID fills both
		// placeholders: once for the header lookup and once for the line filter.
		String sql = "update CA_OtherPaymentLine set cCreatorGUID=(select cCreatorGUID from CA_OtherPayment where cGUID=?) where cHeadGUID=?";
		DbSvr.getDbService(null).update(sql, new Object[]{cGUID, cGUID });
		if (ar.equals("ar")) {
			automaticgeneratecertificate = Prefer.get("U3_CA_ArAutoTally");
			automaticaudit = Prefer.get("U3_CA_ArAutoCheck");
		} else {
			automaticgeneratecertificate = Prefer.get("U3_CA_ApAutoTally");// 自动生成凭证
			automaticaudit = Prefer.get("U3_CA_ApAutoCheck");// 自动审核
		}
		// The auto-tally preference is only passed to the "auto" widget; this method generates no
		// voucher itself.
		form.updateWidgetValue("auto", automaticgeneratecertificate);
		// With auto-audit "y" this repeats doAfterCheck's update, widget refresh and detail
		// insertion. It also disables the check menu item and enables uncheck through JavaScript.
		if (automaticaudit.equals("y")) {
			String cAuditGUID = SecurityService.getId();
			java.util.Date dAuditDate = SecurityService.getLoginDate();
			String sql2 = "update CA_OtherPayment set iAuditStatus=1,cAuditGUID=?,dAuditDate=? where cGUID=?";
			DbSvr.getDbService(null).update(sql2, new Object[]{cAuditGUID, dAuditDate, cGUID });
			form.updateWidgetValue("iAuditStatus", 1);
			form.updateWidgetValue("cAuditGUID", cAuditGUID);
			form.updateWidgetValue("dAuditDate", dAuditDate);
			form.sendMessage("审核成功");
			form.executeJs("PT.wid('oprt_menu.check').setDisabled(true);");
			form.executeJs("PT.wid('oprt_menu.uncheck').setDisabled(false);");
			//插入明细数据
			InsertDetailPlugin detailPlug = new InsertDetailPlugin();
			detailPlug.doSubmitAction(form, bus);
		}
	}
}
