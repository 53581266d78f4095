/*
 * Refreshes a cash form after its bank account changes. It derives the ledger account from the
 * bank account and the currency from that account, and writes both back to the configured widgets.
 * It then sets the currency precision, the exchange-rate widget and the balance direction. Each
 * grid row gets its native amounts, an "id,display" form of its GUID columns, and the precision.
 * The order matters: currency depends on the account and precision depends on the currency. When
 * currencyField lists several widgets, the method stops after filling them.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.Float;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class AccountAndCurrencyUpdate extends SqlPlugin implements
		SubmitListener {
	/**
	 * Each field holds a widget or bus key name set through setValue; a blank name skips the step
	 * that uses it.
	 */
	public String accountField;
	public String currencyField;
	public String bankAcctField;
	public String exchRateField;
	public String iBalanceDirField;
	public String dateField;

	public void setValue(String beanId, String value) {
		if ("accountField".equals(beanId)) {
			this.accountField = value;
		} else if ("currencyField".equals(beanId)) {
			this.currencyField = value;
		} else if ("bankAcctField".equals(beanId)) {
			this.bankAcctField = value;
		} else if ("exchRateField".equals(beanId)) {
			this.exchRateField = value;
		} else if ("iBalanceDirField".equals(beanId)) {
			this.iBalanceDirField = value;
		} else if ("dateField".equals(beanId)) {
			this.dateField = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		String sourBankAcct = bus.getString(this.bankAcctField);
		String vDate = bus.getString(this.dateField);
		// The contrast date is only checked when the "duizhang" value is non-empty; a date outside
		// the current year and period is replaced with the period's end date.
		Object contrastFlag = bus.getString("duizhang") == null ? ""
				: bus.getString("duizhang");
		if (!contrastFlag.equals("")) {
			String contrastDate = bus.getString("dContrastDate");
			boolean inPeriod = CashUtil.dateInPeriod(contrastDate,
					CashUtil.getCurYear(), CashUtil.getCurPeriod());
			if (!inPeriod)
				form.updateWidgetValue("dContrastDate", CashUtil.getCurDateMap()
						.get("dEndDate").toString());
		}
		form.updateWidgetValue(bankAcctField, sourBankAcct);
		// If the bank account maps to no ledger account, the form's own account value is used and
		// the account widget is left as it is.
		String sourAcct = CashUtil.getAccount(sourBankAcct);
		if (StringUtils.isBlank(sourAcct)) {
			sourAcct = bus.getString(accountField);
		} else {
			if (StringUtils.isNotBlank(accountField)) {
				form.updateWidgetValue(accountField, sourAcct);
			}
		}
		String cCurrencyCode = CashUtil.getCurrency(sourAcct);
		String modifyExchRate = bus.getString("modifyexchRate") == null ? ""
				: bus.getString("modifyexchRate");
		String nativeFlag = ApUtil.loadMain("GL_Currency", "cGUID", cCurrencyCode)
				.get("iNative").toString();
		// The currency's iNative flag is copied to exchRateState only when the bus value
		// "modifyexchRate" equals that same word.
		if (modifyExchRate.equals("modifyexchRate")) {
			form.updateWidgetValue("exchRateState", nativeFlag);
		}

		if (StringUtils.isNotBlank(currencyField)) {
			// Several comma-separated fields each get the currency code, and then the method
			// returns. Precision, exchange rate, balance direction and grid updates then never run
			// for such a configuration.
			if (currencyField.indexOf(",") > 0) {
				String[] fieldarr = currencyField.split(",");
				for (String field : fieldarr) {
					form.updateWidgetValue(field, cCurrencyCode);
				}
				return;
			} else {
				form.updateWidgetValue(currencyField, cCurrencyCode);
			}
		}

		// Precision sets the fraction digits of the exchange-rate widget and is also stored in
		// each grid row.
		BigDecimal precision = CashUtil.getPrecision(cCurrencyCode);
		form.updateWidgetValue("iPrecision", precision);

		if (StringUtils.isNotBlank(this.exchRateField)) {
			BigDecimal exchRate = CashUtil.getExchRate(cCurrencyCode, vDate);
			// The cloned widget gets its fraction digits changed and is pushed back through
			// updateBasicWidget before its value is set. A blur handler calling ss() is bound to
			// the fixed iExchRate widget.
			Float exchRateFloat = (Float) form
					.getClonedWidget(this.exchRateField);
			exchRateFloat.setFraction(precision.intValue());
			form.addEventToPageWidget("iExchRate", "blur", "ss();");
			form.updateBasicWidget(this.exchRateField, exchRateFloat, bus);
			form.updateWidgetValue(this.exchRateField, exchRate);
		}

		if (StringUtils.isNotBlank(this.iBalanceDirField)) {
			Map bankAcctMap = CashUtil.getBankAcctMap(sourBankAcct);
			form.updateWidgetValue(iBalanceDirField,
					bankAcctMap.get("iBalanceDir"));
		}

		List grid = bus.getList("grid");
		if (grid != null && grid.size() > 0) {
			for (Iterator iterator = grid.iterator(); iterator.hasNext();) {
				Map row = (Map) iterator.next();
				// Rows without dDate skip the rate and amount work but still get the GUID
				// conversion and precision below.
				Object dDate = row.get("dDate");
				if (null != dDate) {
					Object iExchRate = row.get("iExchRate");
					// A rate already on the row is kept; otherwise it is looked up for the row's
					// own date. Either way it is written back to the row.
					if (null == iExchRate) {
						iExchRate = CashUtil.getExchRate(cCurrencyCode,
								dDate.toString());
					}
					row.put("iExchRate", iExchRate);
					BigDecimal rate = new BigDecimal(iExchRate.toString());

					BigDecimal iAmountJF_F = row.get("iAmountJF_F") == null ? BigDecimal.ZERO
							: new BigDecimal(row.get("iAmountJF_F").toString());
					BigDecimal iAmountDF_F = row.get("iAmountDF_F") == null ? BigDecimal.ZERO
							: new BigDecimal(row.get("iAmountDF_F").toString());
					BigDecimal iAmountJF = row.get("iAmountJF") == null ? BigDecimal.ZERO
							: new BigDecimal(row.get("iAmountJF").toString());
					BigDecimal iAmountDF = row.get("iAmountDF") == null ? BigDecimal.ZERO
							: new BigDecimal(row.get("iAmountDF").toString());

					// The native debit amount is filled only when the foreign debit is non-zero
					// and the native one is zero. For example, iAmountJF_F 100 with iAmountJF 0
					// sets both iAmountJF and iAmount to CashUtil.getAMT(100, rate, currency). If
					// the credit block below also fires, its value overwrites iAmount.
					if (iAmountJF_F.compareTo(BigDecimal.ZERO) != 0
							&& iAmountJF.compareTo(BigDecimal.ZERO) == 0) {
						row.put("iAmountJF",
								CashUtil.getAMT(iAmountJF_F, rate,
										cCurrencyCode));
						row.put("iAmount",
								CashUtil.getAMT(iAmountJF_F, rate,
										cCurrencyCode));
					}

					if (iAmountDF_F.compareTo(BigDecimal.ZERO) != 0
							&& iAmountDF.compareTo(BigDecimal.ZERO) == 0) {
						row.put("iAmountDF",
								CashUtil.getAMT(iAmountDF_F, rate,
										cCurrencyCode));
						row.put("iAmount",
								CashUtil.getAMT(iAmountDF_F, rate,
										cCurrencyCode));
					}

				}

				// Replaces the bank GUID with "guid,code account" from cm_bankline; a null lookup
				// leaves the raw GUID in place.
				if (row.get("cBankAcctGUID") != null
						&& !row.get("cBankAcctGUID").toString().equals("")) {
					String sql = "select cGUID+','+CONVERT(varchar(100),cCode) + ' ' + CONVERT(varchar(100),caccount) from cm_bankline where cGUID=?";
					String bankStr = this.getDbService().getStringResult(sql,
							new Object[] { row.get("cBankAcctGUID")
									.toString() });
					if (bankStr != null)
						row.put("cBankAcctGUID", bankStr);
				}
				if (!"".equals(ObjectUtils.toString(row.get("cToBankAcctGUID")))) {
					String toBankAcctSql = "select cGUID+','+CONVERT(varchar(100),cCode) + ' ' + CONVERT(varchar(100),caccount) from cm_bankline where cGUID=?";
					String toBankAcctStr = this
							.getDbService()
							.getStringResult(
									toBankAcctSql,
									new Object[] { row
											.get("cToBankAcctGUID").toString() });
					if (toBankAcctStr != null)
						row.put("cToBankAcctGUID", toBankAcctStr);
				}
				// The voucher type becomes "guid,name"; an empty or missing value is skipped.
				if (!"".equals(ObjectUtils.toString(row.get("cVouTypeGUID")))) {
					String vouTypeSql = "select cGUID+','+CONVERT(varchar(100),cName) from gl_vouchertype where cGUID=?";
					String vouTypeStr = this.getDbService().getStringResult(
							vouTypeSql,
							new Object[] { row.get("cVouTypeGUID")
									.toString() });
					if (vouTypeStr != null)
						row.put("cVouTypeGUID", vouTypeStr);
				}
				row.put("iPrecision", precision);
			}
			// The grid is written back only when it has at least one row.
			form.updateWidgetValue("grid", grid, bus);
		}
	}
}
