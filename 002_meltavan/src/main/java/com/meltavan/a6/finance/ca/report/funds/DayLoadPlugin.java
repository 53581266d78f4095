/*
 * Builds a daily funds report for either bank accounts or currencies, joining opening balances
 * with debit and credit movements from corporate (bank) records and, optionally, from cash
 * records. getDataList drives the work. getGroupParam picks the grouping key, and buildCorpSql,
 * buildSqlForExe and buildAccountSql append filters to the SQL loaded in setValue. getSumList
 * turns movement rows into debit and credit amounts and counts, and insertRemain merges these into
 * the opening rows from getCorpInitList and getCashInitList. It also writes every distinct day
 * with movements into the allDate widget and applies print limits and formatting. setValue must
 * have received corpSqlid and cashSqlid before getDataList runs.
 */
package com.meltavan.a6.finance.ca.report.funds;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.CollectionUtil;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.print.util.PrintFormat;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;
import com.meltavan.u3Common.busutil.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class DayLoadPlugin extends CommonDynamicGridPlugin {

	/**
	 * Raw SQL text resolved from the corpSqlid setting and used as the base for every corporate
	 * query; cashSql below is filled the same way from cashSqlid.
	 */
	public String corpSql;// 对公sql
	public String cashSql;// 现金sql
	/**
	 * Filled only from non-empty settings and used only when the request carries print control
	 * info.
	 */
	private Map<String, String> accuracy = null;// 格式化用的精度类型
	private Map<String, String> format = null;// 格式化的类型：字符、货币、数字

	/**
	 * The parent handles the key first. An empty or null accuracy or format value leaves the
	 * previous map in place.
	 */
	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);
		if ("accuracy".equals(key) && value != null && !value.equals("")) {
			accuracy = CsUtil.buildAttributeMap(value);
		} else if ("format".equals(key) && value != null && !value.equals("")) {
			format = CsUtil.buildAttributeMap(value);
		}
		if ("corpSqlid".equals(key)) {
			corpSql = this.createSqlWithId(value).getRawSql();
		} else if ("cashSqlid".equals(key)) {
			cashSql = this.createSqlWithId(value).getRawSql();
		}
	}

	/**
	 * Returns one row per group key, corporate rows first and cash rows after them, and refreshes
	 * the allDate, date and skip widgets on the form.
	 */
	@SuppressWarnings("unchecked")
	// 查询
	@Override
	public List getDataList(AbstractForm form, DataMsgBus bus) {
		// Paired with the print near the end to time the query on standard output.
		System.out.println(DateUtil.getCurrTime()); // 统计执行效率

		List<Map> result = new ArrayList<Map>();
		// Gives "account" when searchByBank is "false" and "cCurGUID" otherwise. The same key is
		// passed to every builder and merge below.
		String orderby = getGroupParam(bus);// 查询分组条件

		// 累计
		String sql0 = buildSqlForExe(buildCorpSql(this.corpSql, bus), bus, false, true, orderby);
		// The query has isSum false and isByIstatus true, so it gets the status condition and,
		// when a date is given, the equals-day condition. These are the chosen day's movements.
		Eso eso0 = new SqlInfo(sql0).getEso(bus);
		List<Map> rsSum = getDbService().executeQuery(eso0);
		rsSum = getSumList(rsSum, bus);

		// 期初
		List<Map> openCorpLists = getCorpInitList(bus, orderby);
		// The opening rows become the result rows. A movement group with no opening row under the
		// same key is not shown.
		insertRemain(rsSum, openCorpLists, orderby);// 期初
		insertBank(openCorpLists, bus);
		result.addAll(openCorpLists);

		String byBank = bus.getString("searchByBank");
		String inCash = bus.getString("inCash"); // 是否包含现金

		// && binds tighter than ||, so cash is included when grouping by account, or when grouping
		// by bank with inCash "true". A null searchByBank excludes cash.
		if ("true".equals(byBank) && "true".equals(inCash) || "false".equals(byBank)) {
			// 当查询模式是按账户查询或者是按银行查询并且包含现金时
			// 累计
			String sql4 = this.buildSqlForExe(this.cashSql, bus, false, true, orderby);// 累积金额
			Eso eso4 = new SqlInfo(sql4).getEso(bus);
			List<Map> rsSum_xj = getDbService().executeQuery(eso4);
			rsSum_xj = getSumList(rsSum_xj, bus);

			// 期初
			List<Map> openCashLists = this.getCashInitList(bus, orderby);
			this.insertRemain(rsSum_xj, openCashLists, orderby);// 合并累计与期初金额

			// Cash rows are labelled with the literal cash text in the bank column.
			for (Map cash : openCashLists) {
				cash.put("bank", "现金");
			}
			result.addAll(openCashLists);
		}

		// When the request comes from a row jump with GOGO "true", the allDate widget is left as
		// it was.
		String rowGotoTarget = bus.getString("GOGO") == null ? "" : bus.getString("GOGO").toString();
		// 从设置行跳转的，不用set日期
		if (!rowGotoTarget.equals("true")) {

			// 每天
			String sql2 = buildSqlForExe(buildCorpSql(this.corpSql, bus), bus, false, false, orderby);
			// With isSum and isByIstatus both false, no status or date condition is added, so this
			// returns movements on every date for the selected filters.
			Eso eso = new SqlInfo(sql2).getEso(bus);
			List<Map> rsAllDate = getDbService().executeQuery(eso);
			List<String> collist = (List) CollectionUtil.extract(rsAllDate, "dDate");
			// TreeSet removes duplicate days and keeps them in ascending string order.
			// substring(0, 10) keeps only the day part of each dDate.
			Set<String> sets = new TreeSet<String>();// set自动排序
			for (String date : collist) {
				sets.add(date.substring(0, 10));// 获取天
			}

			if ("true".equals(byBank) && "true".equals(inCash) || "false".equals(byBank)) {
				// 当查询模式是按账户查询或者是按银行查询并且包含现金时
				String sql3 = buildSqlForExe(this.cashSql, bus, false, false, orderby);
				Eso eso3 = new SqlInfo(sql3).getEso(bus);
				List<Map> rsCashDate = getDbService().executeQuery(eso3);
				collist = (List) CollectionUtil.extract(rsCashDate, "dDate");
				for (String date : collist) {
					sets.add(date.substring(0, 10));
				}
			}

			// Joins the days with commas and drops the trailing comma. No days gives an empty
			// allDate.
			String date = "";
			if (sets.size() > 0) {
				for (Object temp : sets) {
					String daySql = temp.toString();
					date += daySql + ",";
				}
			}
			if (!date.equals("")) {
				date = date.substring(0, date.length() - 1);
			}
			form.updateWidgetValue("allDate", date);
		}
		// 获取查询日期
		if (bus.getString("date") == null) {
			form.updateWidgetValue("date", com.meltavan.platform.util.DateUtil.now());
		} else {
			form.updateWidgetValue("date", bus.getString("date"));
		}
		form.updateWidgetValue("skip", bus.getString("skip"));

		System.out.println(DateUtil.getCurrTime()); // 结束执行效率的统计

		// 打印控制，最大的打印记录不能超过2000条
		Object printcolnamelist = bus.getControlInfo("pt_control_printcolname");
		// When printing, more than 2000 rows raises a CodeException that carries "2000" as its
		// message argument.
		if (null != printcolnamelist && null != result && !result.isEmpty() && result.size() > 2000) {
			throw new CodeException("commonQuery.print.tomuch.recorder", new String[] { "2000" });
		}
		// 打印控制,如果列表行进行格式化并且进行该格式化的行有对精度有要求
		if (null != printcolnamelist && null != result && !result.isEmpty() && this.accuracy != null) {
			// 1.获取静态格式化信息
			Map staticFormat = PrintFormat.getStaticFormat(format, accuracy);
			// 2.将静态格式化信息添加到消息总线中
			bus.setControlInfo("printstaticformat", staticFormat);
			// 3.处理格式化信息
			for (Map map : result) {
				// Each row is formatted in place with the same static format that was put on the
				// bus.
				PrintFormat.handlerRow(map, this.format, this.accuracy, staticFormat);
			}
		}

		return result;
	}

	/**
	 * Joins each row's "date" value with commas. Null or empty input gives an empty string. Each
	 * row needs a non-null "date".
	 */
	public String getDate(List<Map> result, DataMsgBus bus) {// 获取有账时间 天
		StringBuffer sb = new StringBuffer();
		if (result != null && !result.isEmpty()) {
			for (Map map : result) {
				sb.append(map.get("date").toString()).append(",");
			}
			return sb.toString().substring(0, sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Only when searchByBank is "true", ORs one equality per account of the chosen bank, for
	 * example " and ( cs.cBankAcctGUID = 'A' or  cs.cBankAcctGUID = 'B' ) ". The fragment starts
	 * with "and", so the base SQL must end inside a WHERE clause.
	 */
	public String buildCorpSql(String corpSql, DataMsgBus bus) {
		StringBuilder sqlWhere = new StringBuilder();

		// 是否按银行账号查询
		if ("true".equals(bus.getString("searchByBank"))) {
			String bank = bus.getString("bank");

			List<Map> bankAccountLists = CashUtil.getBankAccountList(bank);
			if (!bankAccountLists.isEmpty()) {
				sqlWhere.append(" and (");
			}
			// A bank with no accounts keeps only rows without a bank account, so the chosen bank
			// yields no corporate balance rows.
			if (bankAccountLists.isEmpty() && bank != null) {
				// 如果查询期初时银行账号为空，期初数据就要为空。
				sqlWhere.append(" and (cs.cBankAcctGUID is null )");
			}
			for (Map bankAccount : bankAccountLists) {
				String bankAccountGuid = bankAccount.get("cGUID").toString();
				int index = bankAccountLists.indexOf(bankAccount);
				if (index != 0) {
					sqlWhere.append(" or ");
				}
				sqlWhere.append(" cs.cBankAcctGUID = '" + bankAccountGuid + "'");
				if (index == bankAccountLists.size() - 1) {
					sqlWhere.append(" ) ");
				}
			}
		}
		return corpSql + sqlWhere;
	}

	/**
	 * @Description: 现金查询条件
	 */
	public String buildCashSql(String cashSql, DataMsgBus bus) {
		StringBuilder sqlWhere = new StringBuilder();
		// 按现金账号查询
		if ("true".equals(bus.getString("searchByAcct"))) {
			List<Map> cashAcctLists = CashUtil.getCashAccountList();
			if (!cashAcctLists.isEmpty()) {
				sqlWhere.append(" and (");
			}
			for (Map cashAcct : cashAcctLists) {
				// 现金账号guid
				String cashAcctGuid = cashAcct.get("cGUID").toString();
				int index = cashAcctLists.indexOf(cashAcct);
				if (index != 0) {
					sqlWhere.append(" or ");
				}
				sqlWhere.append(" cs.cAccountGUID = '" + cashAcctGuid + "'");
				if (index == cashAcctLists.size() - 1) {
					sqlWhere.append(" ) ");
				}
			}
		}
		return cashSql + sqlWhere;
	}

	/**
	 * 
	 * @Description: 查询条件
	 */
	public String buildSqlForExe(String sql, DataMsgBus bus, boolean isSum, boolean isByIstatus, String orderby) {
		StringBuilder sqlWhere = new StringBuilder();
		String status = bus.getString("iStatus");

		// 如果查询的状态的未审核状态(包括全部状态),期初数据不显示
		if (isByIstatus && StringUtils.isNotBlank(status)) {
			// 查询已复核的非期初数据
			sqlWhere.append(" and (( cs.iStatus = {iStatus} and cs.iInitFlag=2 ) or cs.iInitFlag=0) ");
		}
		// Only the opening-balance queries pass isSum true. Their base SQL must leave two
		// parentheses open here, so the account, date and currency conditions fall outside them.
		if (isSum) {
			sqlWhere.append("))");
		}
		// 账户
		sqlWhere.append(this.buildAccountSql(bus));
		// 日期条件
		if (StringUtils.isNotBlank(bus.getString("date"))) { // 按每天查，则需要处理本天查询
			// isSum gives "on or before the day" (cumulative opening). isByIstatus alone gives
			// "exactly the day". With both false, no date condition is added.
			if (isSum) {
				// 小于等于当前天的累计
				sqlWhere.append(" and CONVERT(varchar(10), cs.dDate, 120) <= {date:CONVERT(varchar(10), cs.dDate, 120)} ");
			} else if (isByIstatus) {
				// 本天
				sqlWhere.append(" and CONVERT(varchar(10), cs.dDate, 120) = {date:CONVERT(varchar(10), cs.dDate, 120)} ");
			}
		}
		if (StringUtils.isNotBlank(bus.getString("cCurGUID"))) {
			sqlWhere.append(" and cs.cCurGUID = {cCurGUID} ");
		}

		// "account" is an output alias rather than a cs column, so it takes no prefix. The
		// init-list methods strip this exact ORDER BY text, so its shape must stay in step with
		// them.
		if (orderby.equals("account")) {
			sqlWhere.append(" order by " + orderby);
		} else {
			sqlWhere.append(" order by cs." + orderby);
		}
		return sql + sqlWhere;
	}

	/**
	 * 
	 * @Description: 构建账户条件
	 */
	public String buildAccountSql(DataMsgBus bus) {
		StringBuilder sqlWhere = new StringBuilder();
		List<String> accts = new ArrayList<String>();
		List<Map> rows = bus.getList("grid");
		if (rows == null) {
			return sqlWhere.toString();
		}
		if (!rows.isEmpty()) {
			for (Map mp : rows) {
				if ("1".equals(mp.get("select").toString())) {
					String acct = mp.get("account") == null ? "" : mp.get("account").toString();
					if (StringUtils.isNotBlank(acct) && !accts.contains(acct)) {
						accts.add(acct);
					}
				}
			}
		}
		if (!accts.isEmpty()) {
			sqlWhere.append(" and (");
		}
		for (String act : accts) {
			int index = accts.indexOf(act);
			if (index != 0) {
				sqlWhere.append(" or ");
			}
			// 账户值来自页面，转义单引号
			sqlWhere.append(" cs.cAccountGUID = '").append(act.replace("'", "''")).append("' ");
		}
		if (!accts.isEmpty()) {
			sqlWhere.append(" ) ");
		}
		return sqlWhere.toString();
	}

	/**
	 * 
	 * @Description: 累计包含序时和累计
	 * @param rsSum
	 *            :累计金额
	 * @param bus
	 *            :查询条件
	 */
	public List<Map> getSumList(List<Map> rsSum, DataMsgBus bus) {
		List<Map> result = new ArrayList<Map>();
		Map sumRowDate = new HashMap();
		int debitCount = 0;
		int creditCount = 0;
		BigDecimal debitAmount = new BigDecimal(0);// 累计借金额
		BigDecimal debitAmount_F = new BigDecimal(0);// 本位币
		BigDecimal creditAmount = new BigDecimal(0);// 累计贷金额
		BigDecimal creditAmount_F = new BigDecimal(0);// 本位币
		// 分组字段
		String orderby = "";

		// Every row needs non-null iDCDir, cCurGUID and account values, even in currency mode, and
		// a BigDecimal iAmount.
		for (Map mp : rsSum) {
			Map map = new HashMap();
			String dc = mp.get("iDCDir").toString();
			BigDecimal money = (BigDecimal) mp.get("iAmount");
			BigDecimal moneys = (BigDecimal) mp.get("iAmount_F");
			String cCurGUID = mp.get("cCurGUID").toString();
			String acct = mp.get("account").toString();
			String accname = "";
			String searchByBank = bus.getString("searchByBank");

			// The group key is reset on each row. With no rows it stays empty when passed to
			// groupByKey.
			if ("false".equals(searchByBank)) {
				orderby = "account";
				map.put("account", acct);
				// 账户名称
				accname = CashUtil.getAcctName(acct);
				map.put("cAccountName", accname);
			} else {
				orderby = "cCurGUID";
			}

			// The amount variables are reassigned for each row rather than accumulated, so the
			// totals come only from the grouping call.
			if ("1".equals(dc)) {
				creditAmount = new BigDecimal(0);
				creditAmount_F = new BigDecimal(0);
				creditCount = 0;// 计数

				debitAmount = money;// 增加借
				debitAmount_F = moneys;
				if (debitAmount.compareTo(BigDecimal.ZERO) == 0) {
					debitCount = 0;
				} else {
					debitCount = 1;
				}
			} else {
				debitAmount = new BigDecimal(0);
				debitAmount_F = new BigDecimal(0);
				debitCount = 0;

				creditAmount = money;
				creditAmount_F = moneys;
				if (creditAmount.compareTo(BigDecimal.ZERO) == 0) {
					creditCount = 0;
				} else {
					creditCount = 1;
				}
			}
			map.put("debitAmount", debitAmount);
			map.put("debitAmount_F", debitAmount_F);
			map.put("creditAmount", creditAmount);
			map.put("creditAmount_F", creditAmount_F);
			map.put("cCurGUID", cCurGUID);
			map.put("cCurName", CashUtil.getCurName(cCurGUID));
			map.put("debitCount", debitCount);
			map.put("creditCount", creditCount);
			result.add(map);
		}

		result = CollectionUtil.groupByKey(result, orderby, new String[] { "debitAmount", "creditAmount", "debitAmount_F",
				"creditAmount_F", "debitCount", "creditCount" });
		return result;
	}

	/**
	 * 
	 * @Description: 合并累计与期初金额,得到期初+累计或期初+单天
	 * @param sums
	 *            :累计或单天金额
	 * @param listMaps
	 *            :期初
	 * @param orderby
	 *            :分组条件
	 */
	public void insertRemain(List<Map> sums, List<Map> listMaps, String orderby) {
		for (Map mp : listMaps) {
			// The opening row must hold a value under the group key, or toString throws.
			Map maps = getOneMap(sums, mp.get(orderby).toString());
			// 查询期初或跳转期初信息
			BigDecimal money = getBigDecimal(mp, "iAmount");
			BigDecimal moneys = getBigDecimal(mp, "iAmount_F");
			String remainDir = "平";
			if (money.compareTo(BigDecimal.ZERO) < 0) {
				remainDir = "贷";
			} else if (money.compareTo(BigDecimal.ZERO) == 0) {
				remainDir = "平";
			} else if (money.compareTo(BigDecimal.ZERO) > 0) {
				remainDir = "借";
			}
			BigDecimal remainAmount = money.abs();
			BigDecimal remainAmount_F = moneys.abs();
			// Copies the grouping fields and names such as cCurName or cAccountName from the
			// matched movement row.
			mp.putAll(maps);
			// Amounts and counts are stored as strings, and "0" is used when there was no matching
			// movement row.
			mp.put("debitAmount",
					ObjectUtils.toString(maps.get("debitAmount"), "0"));
			mp.put("creditAmount",
					ObjectUtils.toString(maps.get("creditAmount"), "0"));
			mp.put("debitAmount_F",
					ObjectUtils.toString(maps.get("debitAmount_F"), "0"));
			mp.put("creditAmount_F",
					ObjectUtils.toString(maps.get("creditAmount_F"), "0"));
			mp.put("debitCount",
					ObjectUtils.toString(maps.get("debitCount"), "0"));
			mp.put("creditCount",
					ObjectUtils.toString(maps.get("creditCount"), "0"));
			// 余额等于借方累计或者贷方累计加上期初
			mp.put("remainAmount", remainAmount);
			mp.put("remainAmount_F", remainAmount_F);
			mp.put("dir", remainDir);
		}
	}

	// 填入银行
	public void insertBank(List<Map> openCorpLists, DataMsgBus bus) {
		for (Map mp : openCorpLists) {
			if ("true".equals(bus.getString("searchByBank"))) {

				String b = bus.getString("bank");
				String bankname = "";
				if (StringUtils.isBlank(b)) {
					bankname = "银行";
				} else {
					bankname = CashUtil.getBankName(b);
				}
				mp.put("bank", bankname);
			} else {
				mp.put("bank", "银行");
			}
		}
	}

	/**
	 * 
	 * 
	 * @Description: 查询期初数量
	 * @param bus
	 * @param orderby
	 *            :排序
	 */
	public List<Map> getCorpInitList(DataMsgBus bus, String orderby) {
		String sqlinit1 = createSqlWithId("finance_ca_report_funds_day.corpinit1").getRawSql();
		String corpinitsql = this.buildSqlForExe(sqlinit1, bus, true, false, orderby);// 获取select前面的所有条件
		if (orderby.equals("account")) {
			corpinitsql = corpinitsql.replace(" order by " + orderby, " ");
		} else {
			corpinitsql = corpinitsql.replace(" order by cs." + orderby, " ");
		}
		// Drops the first six characters, so the template must begin with the word select, which
		// the new select list replaces.
		corpinitsql = corpinitsql.substring(6, corpinitsql.length());
		String first = "";
		String groupBy = "";
		if (orderby.equals("cCurGUID")) {
			first = "select cs." + orderby + ",";
			groupBy = orderby;
		} else {
			first = "select cAccountGUID " + orderby + ",";
			groupBy = "cAccountGUID";
		}
		corpinitsql = first + corpinitsql;
		// The bank filter goes after the account, date and currency conditions and before GROUP
		// BY.
		corpinitsql = buildCorpSql(corpinitsql, bus);
		corpinitsql += " group by cs." + groupBy + ",gc.cName,ga.cName";

		Eso eso = new SqlInfo(corpinitsql).getEso(bus);

		return getDbService().executeQuery(eso);
	}

	/**
	 * 
	 * 
	 * @Description: 查询期初数量
	 * @param bus
	 * @param orderby
	 *            :排序
	 */
	public List<Map> getCashInitList(DataMsgBus bus, String orderby) {
		String sqlinit1 = createSqlWithId("finance_ca_report_funds_day.cashinit1").getRawSql();
		String cashinitsql = this.buildSqlForExe(sqlinit1, bus, true, false, orderby);
		if (orderby.equals("account")) {
			cashinitsql = cashinitsql.replace(" order by " + orderby, " ");
		} else {
			cashinitsql = cashinitsql.replace(" order by cs." + orderby, " ");
		}
		String first = "";
		String groupBy = "";
		if (orderby.equals("cCurGUID")) {
			first = "select cs." + orderby + ",";
			groupBy = orderby;
		} else {
			first = "select cAccountGUID " + orderby + ",";
			groupBy = "cAccountGUID";
		}
		cashinitsql = cashinitsql.substring(6, cashinitsql.length());
		cashinitsql = first + cashinitsql;
		cashinitsql += " group by cs." + groupBy + ",gc.cName,ga.cName";

		Eso eso = new SqlInfo(cashinitsql).getEso(bus);

		List<Map> openCashLists = getDbService().executeQuery(eso);
		openCashLists = CollectionUtil.groupByKey(openCashLists, orderby,
				new String[] { "iAmount", "iAmount_F" });

		return openCashLists;
	}

	/**
	 * Any value other than "false", including null, groups by currency.
	 */
	public String getGroupParam(DataMsgBus bus) {
		String orderby = "";
		if ("false".equals(bus.getString("searchByBank"))) {
			orderby = "account";
		} else {
			orderby = "cCurGUID";
		}
		return orderby;
	}

	/**
	 * Matches when any value in a map equals id, not only the key column. The last match wins, and
	 * no match gives a new empty map, so insertRemain falls back to "0".
	 */
	public Map getOneMap(List<Map> maps, String id) {
		Map found = new HashMap();
		for (Map map : maps) {
			if (map.containsValue(id)) {
				found = map;
			}
		}
		return found;
	}

	/**
	 * 获取Map中的BigDecimal
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	private BigDecimal getBigDecimal(Map map, String key) {
		Object obj = map.get(key);
		if (obj == null) {
			map.put(key, BigDecimal.ZERO);
			obj = BigDecimal.ZERO;
		}
		return (BigDecimal) obj;
	}

}
