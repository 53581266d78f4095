/*
 * Fills a statement form from an existing voucher. On creation it copies the bus values cAcctGUID
 * and cGUID into cAcctGUID and cBillGUID, which the submit step and its named queries read. On
 * submit with a non-blank bill GUID, it loads the voucher head and lines. It sets the account and
 * bank account widgets, converts each line through buildStatment, and writes the lines to the
 * grid. Finally it locks each line's cVouCode cell and shows the counterparty bank column only if
 * some line resolved one.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class BuildStatmentPlugin extends SqlPlugin implements
		FormCreateListener, SubmitListener {

	public void setValue(String beanId, String propertyValue) {

	}

	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		String cAcctGuid = bus.getString("cAcctGUID");
		String cBillguid = bus.getString("cGUID");
		bus.send("cAcctGUID", cAcctGuid);
		bus.send("cBillGUID", cBillguid);
	}

	/**
	 * Changes the rows in place and returns true if any row's cToBankAcctGUID resolved to a
	 * "guid,code-account" string. A cFlag of E makes the row a debit with type 087, direction 1
	 * and iAmount copied to the JF columns. A P makes it a credit with type 082, direction -1 and
	 * the DF columns. Any other flag leaves the amounts as they are.
	 */
	private boolean buildStatment(List<Map> list) {
		boolean buildStatmentFlag = false;
		for (Map model : list) {

			if (!"".equals(ObjectUtils.toString(model.get("cToBankAcctGUID")))) {
				String toBankAcctSql = "select cGUID+','+CONVERT(varchar(100),cCode) + '-' + CONVERT(varchar(100),caccount) from cm_bankline where cGUID=?";
				String toBankAcctStr = this.getDbService().getStringResult(
						toBankAcctSql,
						new Object[] { model.get("cToBankAcctGUID").toString() });
				if (toBankAcctStr != null) {
					model.put("cToBankAcctGUID", toBankAcctStr);
					buildStatmentFlag = true;
				}
			}
			String flag = ObjectUtils.toString(model.get("cFlag")).trim();
			if ("E".equals(flag)) {
				model.put("cVouTypeID", "087");
				model.put("iDCDir", "1");
				model.put("iAmountJF", model.get("iAmount"));
				model.put("iAmountJF_F", model.get("iAmount_F"));
			}
			else if("P".equals(flag)){
				model.put("cVouTypeID", "082");
				model.put("iDCDir", "-1");
				model.put("iAmountDF", model.get("iAmount"));
				model.put("iAmountDF_F", model.get("iAmount_F"));
			}
		}
		return buildStatmentFlag;
	}

	/**
	 * Returns the first valid bank account for the date, or null when the list is null or empty.
	 */
	private String getBankAcctGUID(String cAccountGUID, String dBillDate) {

		List<String> bankAcctList = CashUtil.getValidBankAccountsToDate(
				cAccountGUID, dBillDate);
		if (bankAcctList != null && !bankAcctList.isEmpty()) {
			return bankAcctList.get(0);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String billGUID = bus.getString("cBillGUID");
		String account = bus.getString("cAcctGUID");
		if (StringUtils.isBlank(billGUID)) {
			return;
		}
		DbSvr dbo = getDbService();

		Map voucherMain = dbo.queryFirstRow(
				"finance_ca_aprvoucher.loadMain", bus);
		List voucherSubs = dbo.queryForList(
				"finance_ca_aprvoucher.loadSub", bus);
		// For a bank account, the bank comes from the voucher head's cBankGUID, or when that is
		// blank from the first valid bank account at the voucher date. Nothing is set if the head
		// is empty. A cash account only sets the account widget.
		if (CashUtil.isBankAccount(account)) {
			if (voucherMain != null && voucherMain.size() > 0) {
				String cBankAcctGUID = ObjectUtils.toString(voucherMain
						.get("cBankGUID"));
				if (StringUtils.isBlank(cBankAcctGUID)) {
					cBankAcctGUID = getBankAcctGUID(account, ObjectUtils
							.toString(voucherMain.get("dVouDate")));
				}
				form.updateWidgetValue("cBankAcctGUID", cBankAcctGUID);
				form.updateWidgetValue("cAccountGUID", account);
			}
		}
		else if (CashUtil.isCashAccount(account)) {
			form.updateWidgetValue("cAccountGUID", account);
		}
		boolean buildStatmentFlag = buildStatment(voucherSubs);
		
		form.updateWidgetValue("grid", voucherSubs, bus);
		form.updateWidgetValue("openMode", "otherPayment");
		// Grid rows are addressed from 1 in the script, so list index i becomes row i + 1.
		for (int i = 0; i < voucherSubs.size(); i++) {
			form.executeJs("w('grid').setCellEditableByName(" + (i + 1) + ", 'cVouCode', false)");
		}
		if (buildStatmentFlag) {
			form.executeJs("w('grid').setColumnHidden('cToBankAcctGUID', false)");
		}
		else {
			form.executeJs("w('grid').setColumnHidden('cToBankAcctGUID', true)");
		}
	}
}
