/*
 * Builds the rows of a cash receipts and payments summary grid. getDataList runs the configured
 * bank-side statistics query and folds each record into debit and credit totals and counts per
 * group. It then merges opening balances to derive a closing balance and direction, and tags each
 * row with a bank label and period text. When the bus asks for cash, the same steps run on the
 * cash query and those rows are appended with a cash label. Rows are grouped by account when
 * inAccount is "true", otherwise by currency, and only the currency case gets subtotal rows.
 * setValue must supply corpSql, cashSql and hjCol before getDataList runs.
 */
package com.meltavan.a6.finance.ca.report.funds;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.CollectionUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.print.util.PrintFormat;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;

import edu.emory.mathcs.backport.java.util.Collections;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 现金收支汇总表
 */
public class SummaryLoadPlugin extends CommonDynamicGridPlugin {

	/**
	 * Raw SQL resolved from the corpSqlid setting; buildSqlForExe and buildCorpSql append
	 * conditions and ordering to it for the bank-side statistics.
	 */
	public String corpSql;
	/**
	 * Raw SQL resolved from the cashSqlid setting; used only when the bus has includeCash set to
	 * "true".
	 */
	public String cashSql;
	/**
	 * Column names, split by CsUtil.splitString, that addSumRowWithoutPage totals per currency;
	 * while it stays null no subtotal rows are added.
	 */
	private String hjCol;

	/** 精度属性的信息 */
	private Map<String, String> accuracy = null;
	/** 格式属性的信息 */
	private Map<String, String> format = null;

	/**
	 * 初始化setValue方法,赋值相关Field字段 {@inheritDoc}
	 * 
	 * @see com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin#setValue(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void setValue(String key, String value) {
		// The base plugin sees every key first. Only non-empty accuracy or format values are
		// parsed, so an empty value leaves the map null, and a null accuracy skips print
		// formatting in getDataList.
		super.setValue(key, value);
		if ("accuracy".equals(key) && value != null && !value.equals("")) {
			// 保存构造精度属性
			accuracy = CsUtil.buildAttributeMap(value);
		} else if ("format".equals(key) && value != null && !value.equals("")) {
			// 保存构造格式属性
			format = CsUtil.buildAttributeMap(value);
		}

		// SQL ids are turned into raw SQL once, when the setting arrives, not on every query.
		if ("corpSqlid".equals(key)) {
			this.corpSql = createSqlWithId(value).getRawSql();
		} else if ("cashSqlid".equals(key)) {
			this.cashSql = createSqlWithId(value).getRawSql();
		} else if ("hjCol".equalsIgnoreCase(key)) {
			hjCol = value;
		}
	}

	/**
	 * 获取业务数据SQL语句 {@inheritDoc}
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List getDataList(AbstractForm form, DataMsgBus bus) {
		List dataList = new ArrayList();
		String groupItem = "";
		// The chosen key drives the ORDER BY text, the grouping in getSumList and the lookup of
		// opening balances, so all three use the same dimension.
		if ("true".equals(bus.getString("inAccount"))) {
			groupItem = "account";
		} else {
			groupItem = "cCurGUID";
		}
		// 查出所有企业当前科目的期初数据
		Map<String, Map> corpInitMap = getCorpInitAmt(bus, groupItem);
		// 查出所有企业当前科目的统计数据
		String orderSql = buildSqlForExe(corpSql, bus, groupItem);
		String orderSql2 = "";
		// buildSqlForExe ends with an ORDER BY. Here it is cut off so buildCorpSql's bank filter
		// lands among the WHERE conditions, and then it is appended again. The replaced text must
		// match exactly what buildSqlForExe appended, including the "cs." prefix for currency
		// grouping.
		if (groupItem.equals("account")) {
			orderSql = orderSql.replace("order by " + groupItem, " ");
			orderSql = buildCorpSql(orderSql, bus);
			orderSql2 = orderSql + " order by " + groupItem;
		} else {
			orderSql = orderSql.replace("order by cs." + groupItem, " ");
			orderSql = buildCorpSql(orderSql, bus);
			orderSql2 = orderSql + " order by cs." + groupItem;
		}

		Eso esoCorp = (new SqlInfo(orderSql2)).getEso(bus);
		// getSumList turns each fetched record into a one-sided row and then collapses the rows to
		// one per group.
		List<Map> corpListData = getSumList(getDbService().executeQuery(esoCorp), bus);

		// 插入期初数据
		if ((corpListData.size() == 0 || corpListData.isEmpty()) && corpInitMap.isEmpty()) {
		} else {
			// Balances are merged unless both the statistics and the opening data are empty, so a
			// group with only an opening balance still shows a row.
			insertRemain(corpListData, corpInitMap, groupItem);
		}
		// 银行信息
		insertBank(corpListData, bus);
		// Bank rows are added before any cash rows; the cash rows receive their own label below
		// instead of going through insertBank.
		dataList.addAll(corpListData);

		// 是否包含现金 包含现金时
		if ("true".equals(bus.getString("includeCash"))) {
			// The cash query gets the same status, date and currency filters but no bank filter,
			// and its ORDER BY is kept as appended.
			String orderSql3 = buildSqlForExe(cashSql, bus, groupItem);
			Eso esoCash = (new SqlInfo(orderSql3)).getEso(bus);
			List<Map> cashListData = getSumList(getDbService().executeQuery(esoCash), bus);
			Map<String, Map> cashInitMap = getCashInitAmt(bus, groupItem);
			if ((cashListData.size() == 0 || cashListData.isEmpty()) && cashInitMap.isEmpty()) {
			} else {
				insertRemain(cashListData, cashInitMap, groupItem);
			}
			for (Map cashMap : cashListData) {
				cashMap.put("bank", "现金");
			}
			dataList.addAll(cashListData);
		}
		// The period text goes on bank and cash rows alike.
		insertPeriod(dataList, bus);

		// 2000条限制
		Object printObject = bus.getControlInfo("pt_control_printcolname");
		// When a print column list is on the bus, more than 2000 rows aborts with a CodeException
		// carrying the limit. Subtotal rows are added later, so they do not count toward it.
		if (printObject != null && dataList != null && !dataList.isEmpty() && dataList.size() > 2000) {
			throw new CodeException("commonQuery.print.tomuch.recorder", new String[] { "2000" });
		}
		// Print formatting needs accuracy; format is passed as it stands and may be null. The
		// static format map is also placed on the bus under printstaticformat.
		if (printObject != null && dataList != null && !dataList.isEmpty() && accuracy != null) {
			// 获取静态格式的构造
			Map staticFormatMap = PrintFormat.getStaticFormat(format, accuracy);
			// 放入BUS中共处理的时候使用
			bus.setControlInfo("printstaticformat", staticFormatMap);
			for (Object item : dataList) {
				// 对每行的数据进行处理
				PrintFormat.handlerRow((Map) item, format, accuracy, staticFormatMap);
			}
		}

		// Only currency grouping gets subtotals. They are added after print formatting, so the
		// subtotal rows themselves are not formatted.
		if (!"account".equals(groupItem)) {
			addSumRowWithoutPage(dataList);
		}
		return dataList;
	}

	/**
	 * 功能描述: 插入汇总信息
	 * 
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	private void addSumRowWithoutPage(List<Map> list) {
		Map hjMap = new HashMap();
		// Without configured subtotal columns the list is returned untouched, not even sorted.
		if (hjCol == null) {
			return;
		}
		String[] hjCols = CsUtil.splitString(hjCol);
		if (list != null) {
			// Sorting by cCurGUID makes the rows of one currency contiguous, so a group ends where
			// the next row's cCurGUID differs.
			sortList(list);
		}
		for (int i = 0; i < list.size(); i++) {
			Boolean last = false;
			Boolean isCredit = false;
			Map innerMap = list.get(i);
			// A row closes its group when it is the last row or when the following row has another
			// currency.
			if (i == list.size() - 1) {
				last = true;
			} else if (!list.get(i + 1).get("cCurGUID").equals(innerMap.get("cCurGUID"))) {
				last = true;
			}
			// Rows hold remainAmount as an absolute value with the sign in dir. Credit rows are
			// negated before adding; for example, 100 借 plus 30 贷 sums to 70.
			if ("贷".equals(innerMap.get("dir").toString())) {
				isCredit = true;
			}
			for (int j = 0; j < hjCols.length; j++) {
				// A missing column counts as 0, and the 0 is written back into the row itself.
				if (innerMap.get(hjCols[j]) == null) {
					innerMap.put(hjCols[j], 0);
				}
				BigDecimal amount = new BigDecimal(innerMap.get(hjCols[j]).toString());
				if (isCredit && ("remainAmount_F".equals(hjCols[j]) || "remainAmount".equals(hjCols[j]))) {
					amount = amount.negate();
				}
				if (hjMap.get(hjCols[j]) == null) {
					hjMap.put(hjCols[j], amount);
				} else {
					BigDecimal sum = new BigDecimal(hjMap.get(hjCols[j]).toString());
					hjMap.put(hjCols[j], sum.add(amount));
				}
			}
			if (last) {
				// The running totals must hold BigDecimal values for remainAmount_F and
				// remainAmount. remainAmount_F is only made absolute, while the direction comes
				// from remainAmount alone.
				BigDecimal absCharge_F = ((BigDecimal) hjMap.get("remainAmount_F")).abs();
				hjMap.put("remainAmount_F", absCharge_F);
				BigDecimal remainAmount = (BigDecimal) hjMap.get("remainAmount");
				// The sign of the summed balance picks the direction, so a total of -70 shows as
				// 70 with 贷.
				if(remainAmount.signum() < 0 ) 
					hjMap.put("dir","贷");
				else  if(remainAmount.signum() == 0 ) 
					hjMap.put("dir","平");
				else 
					hjMap.put("dir","借");
				
				remainAmount = remainAmount.abs();
				hjMap.put("remainAmount",remainAmount);
				
				hjMap.put("GRID_COLUMNNUM", "合计");
				hjMap.put("HjRowId", "hj");
				hjMap.put("RowColor", "#F1F2F4");
				
				// The subtotal goes right after the group's last row, and i skips past it so it is
				// not summed again. A fresh map then starts the next currency.
				list.add(i + 1, hjMap);
				i++;
				hjMap = new HashMap();
			}
		}
	}

	/**
	 * 功能描述: 排序
	 * 
	 * @param list
	 */
	private void sortList(List<Map> list) {
		// Rows are compared by the string form of cCurGUID, so every row must carry a non-null
		// cCurGUID.
		Collections.sort(list, new Comparator<Map>() {
			public int compare(Map m1, Map m2) {
				return ((m1.get("cCurGUID").toString())).compareTo(((m2.get("cCurGUID").toString())));
			}
		});
	}

	/**
	 * 功能描述: 构造企业现金查询的SQL
	 * 
	 * @param sql
	 * @param bus
	 */
	public String buildCorpSql(String sql, DataMsgBus bus) {
		StringBuilder stringBuilder = new StringBuilder();
		// The bank filter applies only when searchByBank is "true"; otherwise the SQL is returned
		// unchanged.
		if ("true".equals(bus.getString("searchByBank"))) {
			String bankId = bus.getString("bank");
			// The chosen bank id expands to its account rows, and each account becomes an OR term
			// inside one bracket. With accounts A and B the result is " and ( cs.cBankAcctGUID =
			// 'A' or  cs.cBankAcctGUID = 'B' ) ".
			List<Map> bankIdList = CashUtil.getBankAccountList(bankId);
			if (!bankIdList.isEmpty()) {
				stringBuilder.append(" and (");
			}
			// If a bank id is given but no accounts are found, only records without a bank account
			// match.
			if (bankIdList.isEmpty() && bankId != null) {
				stringBuilder.append(" and (cs.cBankAcctGUID is null )");
			}
			for (Map bankMap : bankIdList) {
				// The position decides the joins: no " or " before the first term, and the closing
				// bracket after the last.
				int index = bankIdList.indexOf(bankMap);
				if (index != 0) {
					stringBuilder.append(" or ");
				}
				stringBuilder.append(" cs.cBankAcctGUID = '" + bankMap.get("cGUID").toString() + "'");
				if (index == bankIdList.size() - 1) {
					stringBuilder.append(" ) ");
				}
			}
		}
		return sql + stringBuilder;
	}

	/**
	 * 功能描述: 构建单位现金的统计SQL
	 * 
	 * @param sql
	 * @param bus
	 * @param group
	 * @return
	 */
	public String buildSqlForExe(String sql, DataMsgBus bus, String group) {
		StringBuilder stringBuilder = new StringBuilder();
		// Conditions use {name} placeholders that are left in the text for SqlInfo.getEso(bus).
		if (StringUtils.isNotBlank(bus.getString("iStatus"))) {
			stringBuilder.append(" and cs.iStatus = {iStatus} ");
		}
		// This closes two brackets that the configured SQL leaves open, so the date and currency
		// filters that follow sit outside them.
		stringBuilder.append("))");
		String mode = bus.getString("mode");
		// byPeriod bounds dates by the begin date of the start period and the end date of the end
		// period from gl_period leaf rows. byDate compares the date as text in CONVERT style 23.
		// Any other mode adds no date filter.
		if ("byPeriod".equals(mode)) {
			// 按期间
			stringBuilder
					.append(" and cs.dDate >= (select dbegindate from gl_period where iyear={startYear} and imonth={startPeriod} and ileaf=1) ");
			stringBuilder
					.append(" and cs.dDate <= (select denddate from gl_period where iyear={endYear} and imonth={endPeriod} and ileaf=1) ");
		} else if ("byDate".equals(mode)) {
			// 按制单日期
			if (StringUtils.isNotBlank(bus.getString("startDate"))) {
				stringBuilder.append(" and CONVERT(varchar(100), cs.dDate, 23) >= {startDate} ");
			}
			if (StringUtils.isNotBlank(bus.getString("endDate"))) {
				stringBuilder.append(" and CONVERT(varchar(100), cs.dDate, 23) <= {endDate} ");
			}
		}
		if (StringUtils.isNotBlank(bus.getString("currency"))) {
			// 币种
			stringBuilder.append(" and cs.cCurGUID = {currency} ");
		}
		// The ORDER BY always comes last, which is why getDataList can strip it and re-append it.
		if (group.equals("account")) {
			stringBuilder.append(" order by " + group);
		} else {
			stringBuilder.append(" order by cs." + group);
		}
		return sql + stringBuilder;
	}

	/**
	 * 处理借方贷方金额和笔数，并统计笔数
	 * 
	 * @param list
	 * @param bus
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Map> getSumList(List<Map> list, DataMsgBus bus) {
		List listData = new ArrayList();
		Map dataMap = new HashMap();

		int debitCount = 0;
		int creditCount = 0;
		BigDecimal debitAmount = new BigDecimal(0);
		// 借
		BigDecimal debitAmount_F = new BigDecimal(0);// 借
		BigDecimal creditAmount = new BigDecimal(0);// 贷
		BigDecimal creditAmount_F = new BigDecimal(0);// 贷
		String groupItem = "";
		// Each record fills one side only. iDCDir "1" goes to debit and anything else to credit.
		// For example, iAmount 50 with direction 1 gives debitAmount 50, creditAmount 0 and
		// debitCount 1.
		for (Map resultMap : list) {
			String dir = ObjectUtils.toString(resultMap.get("iDCDir"));
			BigDecimal iAmount = (BigDecimal) resultMap.get("iAmount");
			BigDecimal iAmount_F = (BigDecimal) resultMap.get("iAmount_F");
			String cCurGUID = resultMap.get("cCurGUID") == null ? "" : resultMap.get("cCurGUID").toString();
			String account = resultMap.get("account") == null ? "" : resultMap.get("account").toString();
			// In account mode each row also carries the account and its name from
			// CashUtil.getAcctName.
			String inAccount = bus.getString("inAccount");
			Map subMap = new HashMap();
			if ("true".equals(inAccount)) {
				groupItem = "account";
				subMap.put("account", account);
				subMap.put("cAccountName", CashUtil.getAcctName(account));
			} else {
				groupItem = "cCurGUID";
			}

			if ("1".equals(dir)) {
				debitAmount = iAmount;
				debitAmount_F = iAmount_F;
				creditAmount = new BigDecimal(0);// 贷
				creditAmount_F = new BigDecimal(0);// 贷
				debitCount = 1;
				creditCount = 0;
			} else {
				creditAmount = iAmount;
				creditAmount_F = iAmount_F;
				debitAmount = new BigDecimal(0);// 借
				debitAmount_F = new BigDecimal(0);// 借
				creditCount = 1;
				debitCount = 0;
			}
			subMap.put("debitAmount", debitAmount);
			subMap.put("debitAmount_F", debitAmount_F);

			subMap.put("creditAmount", creditAmount);
			subMap.put("creditAmount_F", creditAmount_F);
			subMap.put("cCurGUID", cCurGUID);
			subMap.put("cCurName", CashUtil.getCurName(cCurGUID));
			subMap.put("debitCount", debitCount);
			subMap.put("creditCount", creditCount);
			listData.add(subMap);
		}
		// Amounts and counts are summed per group key. An empty input leaves groupItem as the
		// empty string.
		return CollectionUtil.groupByKey(listData, groupItem, new String[] { "debitAmount",
				"creditAmount", "debitAmount_F", "creditAmount_F", "debitCount", "creditCount" });
	}

	/**
	 * 功能描述: 插入期初数据和余额
	 * 
	 * @param list
	 * @param initMap
	 * @param group
	 */
	@SuppressWarnings("unchecked")
	public void insertRemain(List<Map> list, Map initMap, String group) {
		// An empty list receives the whole initMap as one element, so the check below sees a first
		// row without the group key.
		if (list == null || list.isEmpty()) {
			list.add(initMap);
		}
		if (list.size() > 0 && !list.isEmpty()) {
			// A first row without the group key means only opening data exists. The list is
			// rebuilt from the opening entries with zero movements and the opening amount as the
			// balance.
			if (list.get(0).get(group) == null && !initMap.isEmpty()) {// 出现只有期初数据的情况
				list.clear();
				for (Object key : initMap.keySet()) {
					Map map = (Map) initMap.get(key);
					BigDecimal initAmt_F = (BigDecimal) map.get("iBalanceAMT_F");
					BigDecimal initAmt = (BigDecimal) map.get("iBalanceAMT");
					String dir = "平";
					// In this branch the direction follows the sign of iBalanceAMT_F, and both
					// balances are stored as absolute values.
					if (initAmt_F.compareTo(BigDecimal.ZERO) < 0) {
						dir = "贷";
					} else if (initAmt_F.compareTo(BigDecimal.ZERO) == 0) {
						dir = "平";
					} else if (initAmt_F.compareTo(BigDecimal.ZERO) > 0) {
						dir = "借";
					}
					map.put("remainAmount", initAmt.abs());
					map.put("remainAmount_F", initAmt_F.abs());
					map.put("debitAmount", 0);
					map.put("debitAmount_F", 0);
					map.put("creditAmount", 0);
					map.put("creditAmount_F", 0);
					map.put("dir", dir);
					list.add(map);
				}
			} else {
				// Groups that have only an opening balance are added as rows.
				if (!initMap.isEmpty()) {
					// Adds rows for groups that have an opening balance but no movements, so the
					// loop below also computes their balance.
					insertOnlyInitData(list, initMap, group);
				}
				for (Map resultMap : list) {
					// 期初余额
					String cCurGUID = resultMap.get(group) == null ? "" : resultMap.get(group).toString();
					BigDecimal iBalanceAMT_F = new BigDecimal(0);
					BigDecimal iBalanceAMT = new BigDecimal(0);
					// The opening balance is looked up by the row's group value; a group with no
					// entry starts from zero.
					Map map = (Map) initMap.get(cCurGUID);
					if (map != null) {
						iBalanceAMT_F = (BigDecimal) map.get("iBalanceAMT_F");
						iBalanceAMT = (BigDecimal) map.get("iBalanceAMT");
					}
					resultMap.put("iBalanceAMT", iBalanceAMT);
					resultMap.put("iBalanceAMT_F", iBalanceAMT_F);
					// 期末金额
					BigDecimal debitAmount = (BigDecimal) resultMap.get("debitAmount");// 借方
					BigDecimal creditAmount = (BigDecimal) resultMap.get("creditAmount");// 贷方

					BigDecimal debitAmount_F = (BigDecimal) resultMap.get("debitAmount_F");// 借方
					BigDecimal creditAmount_F = (BigDecimal) resultMap.get("creditAmount_F");// 贷方

					BigDecimal remainAmount = new BigDecimal(0);
					BigDecimal remainAmount_F = new BigDecimal(0);
					BigDecimal sum = new BigDecimal(0);
					BigDecimal sum_F = new BigDecimal(0);

					// Closing balance = opening + debit − credit. For example, 100 + 50 − 80 = 70
					// gives 借 70, while 100 + 0 − 150 = -50 gives 贷 50. If either side is null,
					// the balance stays zero.
					if (debitAmount == null || creditAmount == null) {
					} else {
						remainAmount = iBalanceAMT.add(debitAmount);
						sum = remainAmount.subtract(creditAmount);
						remainAmount = sum;
					}

					if (debitAmount_F == null || creditAmount_F == null) {
					} else {
						remainAmount_F = iBalanceAMT_F.add(debitAmount_F);
						sum_F = remainAmount_F.subtract(creditAmount_F);
						remainAmount_F = sum_F;
					}
					// The direction comes from remainAmount only, and both balances are then
					// stored as absolute values.
					String dir = "平";
					if (remainAmount.compareTo(BigDecimal.ZERO) < 0) {
						dir = "贷";
					} else if (remainAmount.compareTo(BigDecimal.ZERO) == 0) {
						dir = "平";
					} else if (remainAmount.compareTo(BigDecimal.ZERO) > 0) {
						dir = "借";
					}
					remainAmount = remainAmount.abs();
					remainAmount_F = remainAmount_F.abs();
					resultMap.put("remainAmount", remainAmount);
					resultMap.put("remainAmount_F", remainAmount_F);
					resultMap.put("dir", dir);
				}
			}
		}
	}

	/**
	 * 功能描述:增加银行类型
	 * 
	 * @param list
	 * @param bus
	 */
	@SuppressWarnings("unchecked")
	public void insertBank(List<Map> list, DataMsgBus bus) {
		for (Map resultMap : list) {
			// A chosen bank is shown by name from CashUtil.getBankName; otherwise the generic
			// label 银行 is used.
			if ("true".equals(bus.getString("searchByBank"))) {
				String impl = "";
				String bank = bus.getString("bank");
				if (StringUtils.isBlank(bank)) {
					impl = "银行";
				} else {
					impl = CashUtil.getBankName(bank);
				}
				resultMap.put("bank", impl);
			} else {
				resultMap.put("bank", "银行");
			}
		}
	}

	/**
	 * 功能描述: 增加时间信息
	 * 
	 * @param list
	 * @param bus
	 */
	@SuppressWarnings("unchecked")
	public void insertPeriod(List<Map> list, DataMsgBus bus) {
		StringBuilder stringBuilder = new StringBuilder();
		String mode = bus.getString("mode");
		// The period text has the form "year.period---year.period" or "startDate---endDate", and a
		// blank part is just left out. Any other mode yields empty text.
		if ("byPeriod".equals(mode)) {
			// 按期间
			String iYear = bus.getString("startYear");
			if (StringUtils.isNotBlank(iYear)) {
				stringBuilder.append(iYear);
			}
			String iMonth = bus.getString("startPeriod");
			if (StringUtils.isNotBlank(iMonth)) {
				stringBuilder.append(".").append(iMonth);
			}
			stringBuilder.append("---");
			String iYear1 = bus.getString("endYear");
			if (StringUtils.isNotBlank(iYear1)) {
				stringBuilder.append(iYear1);
			}
			String iMonth1 = bus.getString("endPeriod");
			if (StringUtils.isNotBlank(iMonth1)) {
				stringBuilder.append(".").append(iMonth1);
			}
		} else if ("byDate".equals(mode)) {
			// 按制单日期
			String dDate = bus.getString("startDate");
			if (StringUtils.isNotBlank(dDate)) {
				stringBuilder.append(dDate);
			}
			stringBuilder.append("---");
			String dDate1 = bus.getString("endDate");
			if (StringUtils.isNotBlank(dDate1)) {
				stringBuilder.append(dDate1);
			}
		}
		for (Map resultMap : list) {
			// The same StringBuilder instance is stored in every row.
			resultMap.put("period", stringBuilder);
		}
	}

	/**
	 * 功能描述: 获取某时间点之前的现金期初余额
	 * 
	 * @param bus
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map getCashInitAmt(DataMsgBus bus, String groupItem) {
		// The "from" value is put on the bus before getEso(bus), so the opening query can read the
		// balance date.
		SqlInfo sql = SqlInfo.createWithId("finance_ca_report_funds_summary.cashinit");
		String initSql = sql.getRawSql();
		bus.send("from", getFromDate(bus));
		List<Map> list = SqlUtil.exeForList((new SqlInfo(initSql)).getEso(bus));
		// Balances are summed per group and then indexed by group value, which insertRemain uses
		// for lookups.
		list = CollectionUtil.groupByKey(list, groupItem, new String[] { "iBalanceAMT_F", "iBalanceAMT" });
		return buildMap(list, groupItem);
	}

	/**
	 * 功能描述: 获取某时间点之前的企业期初余额
	 * 
	 * @param bus
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map getCorpInitAmt(DataMsgBus bus, String groupItem) {
		SqlInfo sql = SqlInfo.createWithId("finance_ca_report_funds_summary.corpinit");
		String initSql = sql.getRawSql();
		// The same bank filter as the statistics query applies here, so opening balances cover the
		// same accounts.
		initSql = buildCorpSql(initSql, bus);
		String initSql2 = "";
		if (groupItem.equals("account")) {
			initSql2 = initSql + " order by " + groupItem;
		} else {
			initSql2 = initSql + " order by cs." + groupItem;
		}
		bus.send("from", getFromDate(bus));
		List<Map> list = SqlUtil.exeForList((new SqlInfo(initSql2)).getEso(bus));
		list = CollectionUtil.groupByKey(list, groupItem, new String[] { "iBalanceAMT_F", "iBalanceAMT" });
		return buildMap(list, groupItem);
	}

	/**
	 * 功能描述:按某种维度建立map的索引
	 * 
	 * @param list
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Map buildMap(List<Map> list, String key) {
		Map initAmt = new HashMap();
		for (Map resultMap : list) {
			// If two rows share a key, the later one wins; after groupByKey each key is expected
			// only once.
			initAmt.put(resultMap.get(key), resultMap);
		}
		return initAmt;
	}

	/**
	 * 功能描述: 余额日期
	 * 
	 * @return
	 */
	public String getFromDate(DataMsgBus bus) {
		String from = "";
		// An explicit dDate wins. Otherwise byPeriod uses the begin date of the start period, and
		// other modes use startDate or the empty string.
		String dDate = bus.getString("dDate");
		if (StringUtils.isBlank(dDate)) {
			String mode = bus.getString("mode");
			if ("byPeriod".equals(mode)) {
				from = CashUtil.getDateMap(bus.getString("startYear"), bus.getString("startPeriod")).get("dBeginDate")
						.toString();
			} else {
				if (bus.get("startDate") != null) {
					from = bus.get("startDate").toString();
				}
			}
		} else {
			from = dDate;
		}
		return from;
	}

	/**
	 * 处理只有期初数据的情况
	 * 
	 * @param listData
	 * @param initMap
	 * @param groupItem
	 */
	public void insertOnlyInitData(List<Map> listData, Map initMap, String groupItem) {
		for (Object key : initMap.keySet()) {
			// Only opening entries whose group value is absent from the list get a new row.
			if (!isContainKey(listData, key, groupItem)) {
				Map subMap = new HashMap();
				subMap.put("debitAmount", new BigDecimal(0));
				subMap.put("creditAmount", new BigDecimal(0));
				subMap.put("debitAmount_F", new BigDecimal(0));
				subMap.put("creditAmount_F", new BigDecimal(0));
				Map map = (Map) initMap.get(key);
				BigDecimal initAmt_F = (BigDecimal) map.get("iBalanceAMT_F");
				BigDecimal initAmt = (BigDecimal) map.get("iBalanceAMT");
				String dir = "平";
				// This direction follows the sign of iBalanceAMT, and remainAmount keeps its sign
				// for now. The loop in insertRemain then recomputes both balances and dir for
				// these rows.
				if (initAmt.compareTo(BigDecimal.ZERO) < 0) {
					dir = "贷";
				} else if (initAmt.compareTo(BigDecimal.ZERO) == 0) {
					dir = "平";
				} else if (initAmt.compareTo(BigDecimal.ZERO) > 0) {
					dir = "借";
				}

				subMap.put("remainAmount", initAmt);
				subMap.put("remainAmount_F", initAmt_F);
				subMap.put("debitCount", 0);
				subMap.put("creditCount", 0);
				subMap.put("dir", dir);
				// The opening map's fields, including the group key and the iBalance amounts, are
				// copied over the zero defaults with the same names.
				subMap.putAll(map);
				listData.add(subMap);
			}
		}
	}

	/**
	 * 功能描述: 列表中是否包含改组对应组的Map
	 * 
	 * @param list
	 * @param key
	 * @return
	 */
	public boolean isContainKey(List<Map> list, Object key, String group) {
		boolean isContain = false;
		for (Map resultMap : list) {
			// A row whose group value is null never matches, because the comparison calls equals
			// on the key.
			if (key.equals(resultMap.get(group))) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}
}
