/*
 * Runs two configured queries, one for bank statement rows and one for company ledger rows, with
 * the same filter conditions appended from the bus, and loads the results into bankGrid and
 * corpGrid. It then sends a script that hides one pair of corpGrid amount columns. Which pair is
 * hidden depends on whether the requested currency matches the bank account's currency. setValue
 * must supply both SQL ids before doSubmitAction runs.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 对账复核（对账后查询）
 */
public class ContrastInfoSearchPlugin extends SqlPlugin  implements SubmitListener {
	/**
	 * 用于查找银行对账单的sql
	 */
	public SqlInfo banksql;
	/**
	 * 用于查找单位账的sql
	 */
	public SqlInfo corpsql;

	/**
	 * Only the keys banksqlid and corpsqlid are used, and all other keys are ignored.
	 * doSubmitAction reads both fields without a null check, so both keys must be set first.
	 */
	public void setValue(String key, String value) {
		if ("banksqlid".equals(key)) {
			this.banksql = createSqlWithId(value);
		} else if ("corpsqlid".equals(key)) {
			this.corpsql = createSqlWithId(value);
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The same condition string is appended to both base queries. Each base SQL must therefore
		// accept trailing " and ..." conditions and have every column named in buildSqlForExe.
		String exesql = this.buildSqlForExe(this.banksql.getPureSql(), bus);
		Eso eso = new SqlInfo(exesql).getEso(bus);
		List banklist = this.getDbService().executeQuery(eso);
		form.updateWidgetValue("bankGrid", banklist);

		exesql = this.buildSqlForExe(this.corpsql.getPureSql(), bus);
		eso = new SqlInfo(exesql).getEso(bus);
		List corplist = this.getDbService().executeQuery(eso);
		form.updateWidgetValue("corpGrid", corplist);

		JsCommand command = new JsCommand();
		command.addCommandSentence(buildJs(bus));
		form.sendCommand(command);
		
	}
	
	/**
	 * Each condition is added only when its bus value is non-blank. Names in braces are bus keys
	 * left as placeholders in the text, and an empty bus returns sql unchanged.
	 */
	public String buildSqlForExe(String sql, DataMsgBus bus) {
		StringBuilder sb = new StringBuilder();
		String mode = bus.getString("mode");

		if ("byPeriod".equals(mode)) {
			// 期间
			boolean hasStartYear = StringUtils.isNotBlank(bus.getString("startYear"));
			boolean hasEndYear = StringUtils.isNotBlank(bus.getString("endYear"));
			boolean hasStartPeriod = StringUtils.isNotBlank(bus.getString("startPeriod"));
			boolean hasEndPeriod = StringUtils.isNotBlank(bus.getString("endPeriod"));
			// Example: startYear 2020 with startPeriod 3 keeps periods 3 and up of 2020 and every
			// period of later years. With only startPeriod 3, periods 1 and 2 are dropped in every
			// year.
			if (hasStartYear && hasStartPeriod) {
				// 选择了起始年度和起始期间
				sb.append(" and (iYear > {startYear} or (iYear = {startYear} and iPeriod >= {startPeriod})) ");
			} else if (hasStartYear) {
				// 选择了起始年度
				sb.append(" and iYear >= {startYear} ");
			} else if (hasStartPeriod) {
				sb.append(" and iPeriod >= {startPeriod} ");
			}
			if (hasEndYear && hasEndPeriod) {
				// 选择了终止年度和终止期间
				sb.append(" and (iYear < {endYear} or (iYear = {endYear} and iPeriod <= {endPeriod})) ");
			} else if (hasEndYear) {
				// 选择了终止年度
				sb.append(" and iYear <= {endYear} ");
			} else if (hasEndPeriod) {
				sb.append(" and iPeriod <= {endPeriod} ");
			}
		} else if ("byDate".equals(mode)) {
			// 日期
			if (StringUtils.isNotBlank(bus.getString("startDate"))) {
				// 选择了起始日期
				sb.append(" and CONVERT(varchar(100), dContrastDate, 23) >= {startDate} ");
			}
			// Style 23 renders dContrastDate as yyyy-mm-dd text, so these bounds compare as
			// strings. That matches date order when the bounds use the same format.
			if (StringUtils.isNotBlank(bus.getString("endDate"))) {
				// 选择了结束日期
				sb.append(" and CONVERT(varchar(100), dContrastDate, 23) <= {endDate} ");
			}
		}

		// 银行账号
		if (StringUtils.isNotBlank(bus.getString("cBankAcctGUID"))) {
			sb.append(" and cBankAcctGUID = {cBankAcctGUID} ");
		}
		// 结算方式
		if (StringUtils.isNotBlank(bus.getString("cSettleModeGUID"))) {
			sb.append(" and cSettleModeGUID = {cSettleModeGUID} ");
		}
		// 起始号
		if (StringUtils.isNotBlank(bus.getString("cStartNumber"))) {
			sb.append(" and cSettleNo >= {cStartNumber} ");
		}
		// 截至号
		if (StringUtils.isNotBlank(bus.getString("cEndNumber"))) {
			sb.append(" and cSettleNo <= {cEndNumber} ");
		}
		// 借贷方
		if (StringUtils.isNotBlank(bus.getString("iDCDir"))) {
			sb.append(" and iDCDir = {iDCDir} ");
		}
		// 起始金额
		if (StringUtils.isNotBlank(bus.getString("iStartAmount"))) {
			// The native amount column iAmount is filtered when the currency is native, otherwise
			// the foreign column iAmount_F; the end bound below makes the same choice.
			if (this.currencyIsNative(bus))// 本位币
				sb.append(" and iAmount >= {iStartAmount} ");
			else
				sb.append(" and iAmount_F >= {iStartAmount} ");
		}
		// 截至金额
		if (StringUtils.isNotBlank(bus.getString("iEndAmount"))) {
			if (this.currencyIsNative(bus))// 本位币
				sb.append(" and iAmount <= {iEndAmount} ");
			else
				sb.append(" and iAmount_F <= {iEndAmount} ");
		}

		String show = bus.getString("show");
		if (StringUtils.isNotBlank(show)) {// 全部、已对账、未对账
			// "2" keeps rows that carry a reconciliation mark and "3" keeps rows without one. Any
			// other value adds no condition.
			if (show.equals("2")) {
				sb.append(" and iBankContrast is not null ");
			} else if (show.equals("3")) {
				sb.append(" and iBankContrast is null ");
			}
		}

		return sql + sb;
	}

	public String buildJs(DataMsgBus bus) {
		String scrpt = "";
		// Native currency hides the foreign pair iAmountJF_F and iAmountDF_F, otherwise the native
		// pair is hidden. Each column is both hidden and set to width 0.
		if (this.currencyIsNative(bus)) {
			scrpt = "PT.wid('corpGrid').setColumnHidden('iAmountJF_F',true);"
					+ "PT.wid('corpGrid').setColumnHidden('iAmountDF_F',true);"
					+ "PT.wid('corpGrid').setColWidth('iAmountJF_F', 0);"
					+ "PT.wid('corpGrid').setColWidth('iAmountDF_F', 0);";
		} else {
			scrpt = "PT.wid('corpGrid').setColumnHidden('iAmountJF',true);"
					+ "PT.wid('corpGrid').setColumnHidden('iAmountDF',true);"
					+ "PT.wid('corpGrid').setColWidth('iAmountJF', 0);"
					+ "PT.wid('corpGrid').setColWidth('iAmountDF', 0);";
		}
		return scrpt;
	}

	public boolean currencyIsNative(DataMsgBus bus) {
		// Returns true when no query currency is chosen or when it equals the currency that
		// CashUtil gives for the account in cBankAcctGUID.
		String cBankAcctGuid = bus.getString("cBankAcctGUID");
		String realcurrency = CashUtil.getCurrency(CashUtil
				.getAccount(cBankAcctGuid));
		String query_currency = bus.getString("currency");
		if (StringUtils.isBlank(query_currency) | realcurrency.equals(query_currency))
			return true;
		else
			return false;
	}
}
