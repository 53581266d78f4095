/*
 * Builds the final-check grid, which sets general ledger totals beside cashier totals for each
 * account, with a difference row and, for bank accounts, a bank statement row. doSubmitAction uses
 * period mode for periods before the current one and date mode otherwise, then calls
 * buildPeriodData or buildDateData. Both builders get accounts through getAccountList, price each
 * side with the SQL set up by setValue, and join the two sides with getDiffMap. The bus is written
 * to along the way (account and cAccountGUID, and on the date path also year, period, startDate
 * and endDate), so later queries in the same loop read those values. setValue must have run for
 * each id before a submit, since the SQL fields start out null.
 */
package com.meltavan.a6.finance.ca.finals;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class FinalCheckLoadPlugin extends SqlPlugin implements SubmitListener {

	/**
	 * These queries are wired by setValue. The acctbook pair gives ledger totals, the cash and
	 * corp pairs give cashier totals (cash for type1 "2", corp otherwise), and the bank pair gives
	 * statement rows. Each comes in a by-period and a by-date form.
	 */
	public SqlInfo acctbookByPeriodSql;
	public SqlInfo acctbookByDateSql;
	public SqlInfo cashByPeriodSql;
	public SqlInfo cashByDateSql;
	public SqlInfo corpByPeriodSql;
	public SqlInfo corpByDateSql;
	public SqlInfo bankByPeriodSql;
	public SqlInfo bankByDateSql;

	@Override
	public void setValue(String property, String value) {
		if ("acctbookByPeriodSqlId".equals(property)) {
			acctbookByPeriodSql = createSqlWithId(value);
		} else if ("acctbookByDateSqlId".equals(property)) {
			acctbookByDateSql = createSqlWithId(value);
		} else if ("cashByPeriodSqlId".equals(property)) {
			cashByPeriodSql = createSqlWithId(value);
		} else if ("cashByDateSqlId".equals(property)) {
			cashByDateSql = createSqlWithId(value);
		} else if ("bankByPeriodSqlId".equals(property)) {
			bankByPeriodSql = createSqlWithId(value);
		} else if ("bankByDateSqlId".equals(property)) {
			bankByDateSql = createSqlWithId(value);
		} else if ("corpByPeriodSqlId".equals(property)) {
			corpByPeriodSql = createSqlWithId(value);
		} else if ("corpByDateSqlId".equals(property)) {
			corpByDateSql = createSqlWithId(value);
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String mode = bus.getString("mode");
		String year = bus.getString("year");
		String period = bus.getString("period");
		String yearPeriod = year + StringUtils.leftPad(period, 2, '0');
		// The current period comes from CashUtil, not from the bus, so the split below follows the
		// system's open period whatever the user picked.
		String curYear = CashUtil.getCurYear();
		String curPeriod = CashUtil.getCurPeriod();
		String curYearPeriod = curYear + StringUtils.leftPad(curPeriod, 2, '0');
		List<Map> list = new ArrayList<Map>();

		// The periods are padded to two digits before the strings are compared, so "2024"+"9" =
		// "202409" sorts before "202410". Only periods before the current one use the period
		// queries.
		if ("byPeriod".equals(mode) && yearPeriod.compareTo(curYearPeriod) < 0) {
			list = this.buildPeriodData(bus);
			// For a past period, endDate2 is set to the period's end date, taken from CashUtil's
			// date map.
			Map tmpDateMap = CashUtil.getDateMap(year, period);
			form.updateWidgetValue("endDate2", tmpDateMap.get("dEndDate").toString());
		} else {
			// In period mode, a current or later period is turned into a date query: its end date
			// is written to endDate on the bus and read back on the next line.
			if ("byPeriod".equals(mode) && yearPeriod.compareTo(curYearPeriod) >= 0) {
				Map dateMap = CashUtil.getDateMap(year, period);
				bus.send("endDate", dateMap.get("dEndDate").toString());
			}
			String endDate = bus.getString("endDate");
			// Looks up the period that holds endDate. An empty map means no period covers that
			// date; then only endDate2 is set, and the grid gets the empty list.
			Map iyearimonthMap = CashUtil.getPeriodByDate(endDate);
			if (!iyearimonthMap.isEmpty()) {
				String iyear = iyearimonthMap.get("iyear").toString();
				String imonth = iyearimonthMap.get("imonth").toString();
				Map dateMap = CashUtil.getDateMap(iyear, imonth);

				// Year, period and startDate are overwritten on the bus, so the date queries see
				// the period found from endDate and that period's first day as startDate.
				bus.send("year", iyear);
				bus.send("period", imonth);
				bus.send("startDate", dateMap.get("dBeginDate"));

				form.updateWidgetValue("period2", iyear + "." + imonth);// 会计期间
				list = this.buildDateData(bus);
			} else {
				form.updateWidgetValue("endDate2", endDate);
			}
		}
		// This runs on every path, so an unmatched date still replaces the grid contents with an
		// empty list.
		form.updateWidgetValue("grid", list);

	}

	/**
	 * Builds rows from period totals for each account: ledger, cashier, difference, and for type1
	 * "1" a bank statement row. When includeNotCheckVoucher is "true", unposted voucher totals
	 * from glNotCheck are added to the ledger debit and credit; for example, a ledger debit of 100
	 * plus 20 unposted gives 120. When includeNotCheckStatement is "true", unchecked cashier rows
	 * from corpNotCheck or cashNotCheck are summed through getCashMap and added to the cashier
	 * side.
	 */
	public List<Map> buildPeriodData(DataMsgBus bus) {
		List<Map> list = new ArrayList<Map>();
		List<String> accounts = this.getAccountList(bus);
		SqlInfo corpSql = this.corpByPeriodSql;
		String type1 = bus.getString("type1");
		SqlInfo notCheckSql4Period = this.createSqlWithId("finance_ca_finals_finalcheck.corpNotCheck");
		if ("2".equals(type1)) {// 2:现金日记账
			corpSql = this.cashByPeriodSql;
			notCheckSql4Period = this.createSqlWithId("finance_ca_finals_finalcheck.cashNotCheck");
		}

		// param is the same object as bus, not a copy, so the account sent here stays on the bus
		// after the method returns and is what getBankStatementMap reads.
		DataMsgBus param = bus;

		for (String account : accounts) {
			param.send("account", account);

			Map acctMap = SqlUtil.exeForMap(acctbookByPeriodSql.getEso(param));
			String includeNotCheckVoucher = param.getString("includeNotCheckVoucher");
			if ("true".equals(includeNotCheckVoucher)) {// 包含未记账凭证
				SqlInfo sqlInfo = this.createSqlWithId("finance_ca_finals_finalcheck.glNotCheck");
				Map glMap = SqlUtil.exeForMap(sqlInfo.getEso(param));
				// Amounts are rebuilt from their string form so any numeric type in the row can be
				// added; a missing column counts as zero.
				BigDecimal acctDebit = new BigDecimal((acctMap.get("idebitamt") == null ? "0" : acctMap.get("idebitamt").toString()));
				BigDecimal acctcredit = new BigDecimal((acctMap.get("icreditamt") == null ? "0" : acctMap.get("icreditamt").toString()));

				BigDecimal glDebit = new BigDecimal((glMap.get("idebitamt") == null ? "0" : glMap.get("idebitamt").toString()));
				BigDecimal glcredit = new BigDecimal((glMap.get("icreditamt") == null ? "0" : glMap.get("icreditamt").toString()));

				acctDebit = acctDebit.add(glDebit);
				acctcredit = acctcredit.add(glcredit);
				acctMap.put("idebitamt", acctDebit);
				acctMap.put("icreditamt", acctcredit);

			}
			acctMap.put("account", account);
			acctMap.put("system", "总账");

			Map corpMap = SqlUtil.exeForMap(corpSql.getEso(param));
			String includeNotCheckStatement = param.getString("includeNotCheckStatement");
			if ("true".equals(includeNotCheckStatement)) {
				List<Map> result = SqlUtil.exeForList(notCheckSql4Period.getEso(param));
				Map notCheckCorpPeriodMap = this.getCashMap(result);

				BigDecimal corpDebit = new BigDecimal((corpMap.get("idebitamt") == null ? "0" : corpMap.get("idebitamt").toString()));
				BigDecimal corpcredit = new BigDecimal((corpMap.get("icreditamt") == null ? "0" : corpMap.get("icreditamt").toString()));

				BigDecimal cashDebit = new BigDecimal(
						(notCheckCorpPeriodMap.get("idebitamt") == null ? "0" : notCheckCorpPeriodMap.get("idebitamt").toString()));
				BigDecimal cashcredit = new BigDecimal(
						(notCheckCorpPeriodMap.get("icreditamt") == null ? "0" : notCheckCorpPeriodMap.get("icreditamt").toString()));

				corpDebit = corpDebit.add(cashDebit);
				corpcredit = corpcredit.add(cashcredit);
				corpMap.put("idebitamt", corpDebit);
				corpMap.put("icreditamt", corpcredit);
			}
			corpMap.put("system", "出纳");

			// getDiffMap also fills missing amounts with zero in acctMap and corpMap and stores a
			// remain value in each, so both rows carry a balance before they are added to the
			// list.
			Map diffMap = this.getDiffMap(acctMap, corpMap);
			diffMap.put("system", "差异");

			list.add(acctMap);
			list.add(corpMap);
			list.add(diffMap);

			// Only bank mode (type1 "1") gets a fourth row. Without a bank account id on the bus,
			// that row shows a zero balance instead of running a query.
			if ("1".equals(type1) && bus.get("cBankAcctGUID") == null) {// 现金银行对账单
				Map bankMap = new HashMap();
				bankMap.put("system", "银行对账单");
				bankMap.put("remain", 0);
				list.add(bankMap);
			} else if ("1".equals(type1)) {// 现金银行对账单
				Map bankMap = this.getBankStatementMap(bus);
				list.add(bankMap);
			}
		}

		return list;
	}

	/**
	 * The date variant takes ledger debit and credit from the by-date query but copies the opening
	 * balance from the by-period row. The cashier side works the same way, using its period query
	 * and the summed date rows. The cashier period query stays corpByPeriodSql or cashByPeriodSql,
	 * matching type1.
	 */
	public List<Map> buildDateData(DataMsgBus bus) {
		List<Map> list = new ArrayList<Map>();
		List<String> accounts = this.getAccountList(bus);
		SqlInfo corpSql = this.corpByPeriodSql;
		SqlInfo corpDateSql = this.corpByDateSql;
		String type1 = bus.getString("type1");
		if ("2".equals(type1)) {// 2:现金日记账
			corpSql = this.cashByPeriodSql;
			corpDateSql = this.cashByDateSql;
		}

		DataMsgBus param = bus;

		for (String account : accounts) {
			param.send("account", account);
			String includeNotCheckVoucher = param.getString("includeNotCheckVoucher");
			Map acctPeriodMap = SqlUtil.exeForMap(acctbookByPeriodSql.getEso(param));

			// The clause is appended to the raw SQL text, so the by-date query must end where an
			// extra and-condition is valid. Only the exact value "false" drops unposted vouchers;
			// null or any other value keeps them.
			String sql4Date = acctbookByDateSql.getRawSql();
			if ("false".equals(includeNotCheckVoucher)) {// 不包含未记账凭证
				sql4Date += " and cposterguid is not null";
			}
			Map acctMap = SqlUtil.exeForMap(new SqlInfo(sql4Date).getEso(param));
			acctMap.put("iinitamt", acctPeriodMap.get("iinitamt"));
			acctMap.put("account", account);
			acctMap.put("system", "总账");

			Map corpPeriodMap = SqlUtil.exeForMap(corpSql.getEso(param));
			List<Map> corpDateResult = SqlUtil.exeForList(corpDateSql.getEso(param));
			Map corpMap = this.getCashMap(corpDateResult);
			corpMap.put("iinitamt", corpPeriodMap.get("iinitamt"));

			Map diffMap = this.getDiffMap(acctMap, corpMap);
			diffMap.put("system", "差异");

			list.add(acctMap);
			list.add(corpMap);
			list.add(diffMap);
			if ("1".equals(type1) && bus.get("cBankAcctGUID") == null) {
				Map bankMap = new HashMap();
				bankMap.put("system", "银行对账单");
				bankMap.put("remain", 0);
				list.add(bankMap);
			} else if ("1".equals(type1)) {// 现金银行对账单
				Map bankMap = this.getBankStatementMap(bus);
				list.add(bankMap);
			}
		}
		return list;
	}

	/**
	 * A non-blank account on the bus limits the check to that one account; otherwise every account
	 * of the current type1 is checked.
	 */
	public List<String> getAccountList(DataMsgBus bus) {
		List<String> list = new ArrayList<String>();
		String account = bus.getString("account");

		if (StringUtils.isNotBlank(account)) {
			list.add(account);
		} else {
			list.addAll(getAllAccountList(bus));
		}
		return list;
	}

	public List<String> getAllAccountList(DataMsgBus bus) {
		List<String> list = new ArrayList<String>();
		String type1 = bus.getString("type1");
		List<Map> accounts = new ArrayList<Map>();
		if ("1".equals(type1)) {// 银行现金
			// Bank mode takes distinct accounts whose bank book setting has iFlag 1; journal mode
			// takes iFlag 0 accounts with istatus 1. Any other type1 yields an empty list, and the
			// builders then return no rows.
			accounts = SqlUtil.exeForList("select distinct cAccountGUID cguid from CA_InitBankBookPara p join gl_account a on p.cAccountGUID=a.cguid where p.iFlag = 1");
		} else if ("2".equals(type1)) {// 日记账
			accounts = SqlUtil.exeForList(
					"select distinct GL_Account.cGUID cguid from CA_InitBankBookPara LEFT JOIN GL_Account ON GL_Account.cGUID = CA_InitBankBookPara.cAccountGUID where CA_InitBankBookPara.iFlag = 0 and GL_Account.istatus=1");
		}
		for (Map iter : accounts) {
			list.add(iter.get("cguid").toString());
		}
		return list;
	}

	/**
	 * 返回diff
	 * 
	 * @param map1
	 * @param map2
	 * @return
	 */
	public Map getDiffMap(Map map1, Map map2) {
		// Both input maps are changed in place: null amounts become zero, and each map gets remain
		// = opening + debit - credit. The returned map holds left minus right for each amount. For
		// example, ledger 100 + 50 - 30 = 120 and cashier 100 + 40 - 30 = 110, so the difference
		// row shows debit 10 and remain 10. Non-null amounts must already be BigDecimal for the
		// casts to succeed.
		Map diffMap = new HashMap();
		if (map1.get("iinitamt") == null) {
			map1.put("iinitamt", new BigDecimal(0));
		}
		if (map1.get("idebitamt") == null) {
			map1.put("idebitamt", new BigDecimal(0));
		}
		if (map1.get("icreditamt") == null) {
			map1.put("icreditamt", new BigDecimal(0));
		}
		if (map2.get("iinitamt") == null) {
			map2.put("iinitamt", new BigDecimal(0));
		}
		if (map2.get("idebitamt") == null) {
			map2.put("idebitamt", new BigDecimal(0));
		}
		if (map2.get("icreditamt") == null) {
			map2.put("icreditamt", new BigDecimal(0));
		}

		BigDecimal iinitLeft = (BigDecimal) map1.get("iinitamt");
		BigDecimal debitLeft = (BigDecimal) map1.get("idebitamt");
		BigDecimal creditLeft = (BigDecimal) map1.get("icreditamt");

		BigDecimal remainLeft = iinitLeft.add(debitLeft).subtract(creditLeft);
		map1.put("remain", remainLeft);

		BigDecimal iinitRight = (BigDecimal) map2.get("iinitamt");
		BigDecimal debitRight = (BigDecimal) map2.get("idebitamt");
		BigDecimal creditRight = (BigDecimal) map2.get("icreditamt");

		BigDecimal remainRight = iinitRight.add(debitRight).subtract(creditRight);
		map2.put("remain", remainRight);

		BigDecimal iinitDiff = iinitLeft.subtract(iinitRight);
		BigDecimal debitDiff = debitLeft.subtract(debitRight);
		BigDecimal creditDiff = creditLeft.subtract(creditRight);
		BigDecimal remainDiff = remainLeft.subtract(remainRight);

		diffMap.put("iinitamt", iinitDiff);
		diffMap.put("idebitamt", debitDiff);
		diffMap.put("icreditamt", creditDiff);
		diffMap.put("remain", remainDiff);
		return diffMap;
	}

	public Map getBankStatementMap(DataMsgBus bus) {
		// The account is copied to cAccountGUID for the bank queries and for the balance direction
		// lookup below.
		bus.send("cAccountGUID", bus.get("account"));
		Map bankMap = new HashMap();
		bankMap.put("system", "银行对账单");
		List<Map> result = null;
		Eso eso = null;
		// The mode on the bus picks the query; on the date path, the year, period and startDate
		// written by doSubmitAction apply.
		if ("byPeriod".equals(bus.getString("mode"))) {
			eso = bankByPeriodSql.getEso(bus);
		} else {
			eso = bankByDateSql.getEso(bus);
		}
		result = this.getDbService().executeQuery(eso);

		if (result == null) {
			bankMap.put("remain", 0);
			return bankMap;
		}

		BigDecimal debitAmount = new BigDecimal(0);
		BigDecimal creditAmount = new BigDecimal(0);

		// A row with idcdir 1 supplies the debit amount and a row with -1 the credit. Other
		// directions are skipped, and a later row with the same direction replaces the earlier
		// amount.
		for (Map o : result) {
			String idcdir = o.get("idcdir").toString();
			if ("1".equals(idcdir)) {
				debitAmount = (BigDecimal) o.get("iamount");
			} else if ("-1".equals(idcdir)) {
				creditAmount = (BigDecimal) o.get("iamount");
			}
		}
		BigDecimal remain = debitAmount.subtract(creditAmount);
		// 余额方向 方向为贷时取负值
		String dir = CashUtil.getBankBalanceDir(bus.getString("cBankAcctGUID"), bus.getString("cAccountGUID"));
		if (StringUtils.isNotBlank(dir) && dir.equals("-1")) {
			remain = remain.multiply(new BigDecimal(-1));
		}
		bankMap.put("remain", remain);
		return bankMap;
	}

	/**
	 * Turns direction rows into one cashier row; a null result gives Integer 0 for debit, credit
	 * and remain. ObjectUtils.toString makes a null direction an empty string, so such rows are
	 * skipped rather than causing a failure.
	 */
	public Map getCashMap(List<Map> result) {
		Map cashMap = new HashMap();
		cashMap.put("system", "出纳");
		if (result == null) {
			cashMap.put("idebitamt", 0);
			cashMap.put("icreditamt", 0);
			cashMap.put("remain", 0);
			return cashMap;
		}
		BigDecimal debitAmount = new BigDecimal(0);
		BigDecimal creditAmount = new BigDecimal(0);

		for (Map o : result) {
			String idcdir = ObjectUtils.toString(o.get("idcdir"));
			if ("1".equals(idcdir)) {
				debitAmount = (BigDecimal) o.get("iamount");
			} else if ("-1".equals(idcdir)) {
				creditAmount = (BigDecimal) o.get("iamount");
			}
		}
		BigDecimal remain = debitAmount.subtract(creditAmount);
		cashMap.put("idebitamt", debitAmount);
		cashMap.put("icreditamt", creditAmount);
		cashMap.put("remain", remain);
		return cashMap;
	}
}
