/*
 * Finds the detail budget amount, opening amount and budget execution amount for each line of a
 * bill, within the bill's year and control period. getBudList reads the bill date and prepares
 * BMUtil and two SQL prefixes. It then calls getBudExeData once for the header, or once per body
 * line. getBudExeData groups the detail budgets by method and loads the control bills of each
 * control scheme. For each budget row it runs one query, which connectSqls builds by joining the
 * budget part from connectBudSql to the execution part from connectExeSql. The GL start date and
 * the reflect data are static and loaded once under a class lock. The year, the month and the two
 * SQL prefixes are instance state that getBudList sets before it calls getBudExeData.
 */
package com.meltavan.a6.finance.business.bm;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * 获取单据数据对应的明细预算数及预算执行数
 */
public class GetBudData {
	/**
	 * Year of the bill date as a digit string, set by getBudList; it is spliced into the budget
	 * and execution SQL.
	 */
	private String year = null;
	/**
	 * Month of the bill date, used by connectSqls to work out the control period range.
	 */
	private Integer month = 0;
	/**
	 * Maps a control bill type to a status name; connectExeSql turns "saved", "checking" and
	 * "checked" into minimum istatus values 0, 1 and 2.
	 */
	private Map<String, String> BudCtrlStatus = new HashMap<String, String>();
	/**
	 * Shared across instances; holds initYear and initMonth once a start-date row has been found,
	 * and stays empty otherwise, so every constructor retries the query.
	 */
	private static Map<String, String> GLInitDate = new HashMap<String, String>();
	private static Map<String, Object> reflect = new HashMap<String, Object>();

	private StringBuffer firstPartBudgetSql = null;
	private StringBuffer firstPartBudgetSql_noitem = null;

	/**
	 * The two static caches are filled inside a class lock so that concurrent constructors load
	 * them only once; BudCtrlStatus is per instance and is loaded outside the lock.
	 */
	public GetBudData() {
		DbSvr svr = DbSvr.getDbService(null);
		synchronized (GetBudData.class) {
			if (GLInitDate.isEmpty()) {
				Map<String, Object> isGlInit = svr.queryIdFirstRow(
						"finance_bm_query.bm_startdate", GLInitDate);
				if (isGlInit != null) {
					Map<String, String> initDate = new HashMap<String, String>();
					initDate.put("initYear", isGlInit.get("year").toString());
					initDate.put("initMonth", isGlInit.get("month").toString());
					// The map is replaced rather than filled, so it becomes non-empty only when
					// the query returned a row.
					GLInitDate = initDate;
				}

			}

			if (reflect.isEmpty()) {
				reflect = CommonMethod.getReflectData(svr);
			}
		}
		if (BudCtrlStatus.isEmpty()) {
			BudCtrlStatus = CommonMethod.getBillCtrlStatus(svr);
		}
	}

	/**
	 * Returns one inner list for each line that produced result rows; it returns an empty list
	 * when the bus has no billdate.
	 */
	public List<List<Map>> getBudList(DataMsgBus bus) {
		DbSvr svr = DbSvr.getDbService(null);
		List<List<Map>> retList = new ArrayList<List<Map>>();
		if (bus.get("billdate") == null) {
			return retList;
		}
		List<Map> dataList = bus.getList(bus.getString("listname"));
		String date = bus.get("billdate").toString();
		String[] dateArr = date.split("-");
		// 年份会拼入SQL，只接受数字
		this.year = String.valueOf(Integer.parseInt(dateArr[0]));
		this.month = Integer.parseInt(dateArr[1]);
		// 获取业务类型，查找到关联的控制方案
		String buscode = bus.getString("cbuscode");
		// Tells BMUtil which bus key holds the date before setBillData reads the bill.
		bus.put(BMUtil.billDateKeyName, "billdate");
		BMUtil util = new BMUtil();
		util.setBillData(svr, bus, false);
		// 不会变化的明细预算及科目数据
		this.firstPartBudgetSql = util.prepareRS(svr, buscode, null);
		this.firstPartBudgetSql_noitem = util.prepareRS(svr, buscode, "noitemdata");
		// With no body lines, the header map itself serves as the line.
		if (dataList == null || dataList.isEmpty()) {
			// 没有表体数据时，直接按表头数据查询
			bus.put("searchForBudData", "getBudData");
			getBudExeData(svr, util, retList, bus, bus);
		} else {
			for (Map<String, Object> line : dataList) {
				line.put("searchForBudData", "getBudData");
				getBudExeData(svr, util, retList, bus, line);
			}
		}
		return retList;
	}

	/**
	 * Adds at most one list to retList; it adds nothing when getBMMap returns null, when no detail
	 * budget is found, or when no query returns rows.
	 */
	public void getBudExeData(DbSvr svr, BMUtil util, List<List<Map>> retList,
			DataMsgBus bus, Map<String, Object> line) {
		// 获取辅助项cguid的对应的cname，然后到数据集合中获取预算数据、执行数据
		Map<String, String> items = util.getBMMap(svr, bus, line);
		List<Map> resultList = new ArrayList<Map>();
		if (items == null) {
			return;
		}

		String buscode = bus.getString("cbuscode");
		// 取出所有的明细预算占位符
		List<Map> budMethodList = util.getBudgetList(svr, firstPartBudgetSql, items,
				null);
		
		if (budMethodList == null || budMethodList.isEmpty()) {
			return;
		}
		int budResultCount = budMethodList.size();

		// 按明细预算进行分组
		Map<String, Object> methodMap = sortItemTMethod(budMethodList,
				"cmethodguid", "cguid");
		// 从预算表中取出所有的控制方案
		String ctrlMethodGuids = CommonMethod.getListElem(budMethodList,
				"ctrlguid");
		// 控制模块及模块类型编码
		String ctrlListSql = "select bcb.ccontrolbill,bcb.ccontrolfield,bcb.ccontrolguid from BM_ControlBill bcb where bcb.cControlGUID in('"
				+ ctrlMethodGuids.replaceAll(",", "','") + "')";
		// The comma list "g1,g2" is turned into g1','g2 inside in('...'), which yields one quoted
		// value per guid.
		List<Map> ctrlBillDataList = svr.executeQuery(ctrlListSql, null);
		// 按控制方案编码对数据进行分组
		Map<String, List<Map>> ctrlMethodMap = CommonMethod
				.paraseListToMapByKey(ctrlBillDataList, "ccontrolguid");

		Map<String, String> subSql = CommonMethod.getSubSql(items.keySet().toArray(), reflect, true);
		Map<String, String> budSqls = this.getBudSubSql(subSql);
		Map<String, String> exeSqls = this.getExeDataSql();

		// Each row from the prefix without item data becomes its own query below.
		List<Map> differBudList = util.getBudgetList(svr, this.firstPartBudgetSql_noitem,
				items, null);
		for (Map budLine : differBudList) {
			// Adds the GL start date, exetype, querysys, hasaccount and gltype to budLine before
			// connectSqls passes budLine to getGlInitSql and setGlInitTable.
			this.prepareParamMap(ctrlMethodMap, budLine, budMethodList);
			StringBuffer allSql = this.connectSqls(methodMap, budLine, budSqls,
					exeSqls, ctrlMethodMap, buscode);
			List<Map> qryData = svr.executeQuery(allSql.toString(), null);
			if (qryData != null) {
				resultList.addAll(qryData);
			}
		}
		// 由于每一笔业务调用一次，所以数据全部在同一个List里就行了，不用区分
		if (resultList != null && !resultList.isEmpty()) {
			retList.add(resultList);
		}
	}

	private Map<String, List<Map>> getCtrlMethodMap(List<Map> ctrlBillDataList) {
		Map<String, List<Map>> retMap = new HashMap<String, List<Map>>();
		for (Map ctrlBill : ctrlBillDataList) {
			String ctrlMethod = ctrlBill.get("ccontrolguid").toString();
			List<Map> billList = new ArrayList<Map>();
			if (retMap.get(ctrlMethod) != null) {
				billList = retMap.get(ctrlMethod);
			}
			billList.add(ctrlBill);
			retMap.put(ctrlMethod, billList);
		}
		return retMap;
	}

	/**
	 * Mutates budLine by adding the period range and sYear/eYear. The result left-joins budget
	 * subquery t1 to execution subquery t2 on cguid, and reports budexe as the GL expression plus
	 * qichu plus t2.budexe, with nulls taken as 0.
	 */
	private StringBuffer connectSqls(Map<String, Object> methodMap,
			Map budLine, Map<String, String> budSqls,
			Map<String, String> exeSqls, Map<String, List<Map>> ctrlBills,
			String buscode) {
		List<Map> billList = ctrlBills.get(budLine.get("ctrlguid").toString());
		// 按控制期间取得数据范围
		Map<String, Object> miniRange = CommonMethod.getOwnRange(budLine
				.get("icontrolperiod").toString(), this.month);
		boolean isNewYear = false;
		// inewyear equal to "1" selects the carry-over mode, which drops the year and date filters
		// further on.
		if (budLine.get("inewyear") != null
				&& "1".equals(budLine.get("inewyear").toString())) {
			isNewYear = true;
		}

		budLine.putAll(miniRange);
		if (isNewYear) {
			// With initYear Y this sets sYear to Y and eYear to Y+1.
			budLine.put("sYear", GLInitDate.get("initYear"));
			// 如果新的一年结转则年初的意思就是启用时的年。
			budLine.put("eYear", String.valueOf(Integer.parseInt(GLInitDate.get("initYear")) + 1));
		} else {
			budLine.put("sYear", this.year);
			budLine.put("eYear", this.year);
		}
		String glInitSql = CommonMethod.getGlInitSql(budLine);
		String glInitTable = CommonMethod.setGlInitTable(budLine);
		// Strips the [-filter] placeholder from the join text that is appended after the t2 join.
		glInitTable = glInitTable.replaceAll("\\[-filter\\]", "");
		StringBuffer allSql = new StringBuffer(
				"select t1.*,isnull(("
						+ glInitSql
						+ "ISNULL(t1.qichu,0)+ ISNULL(t2.budexe,0)),0) budexe from ");
		// 将明细预算集合转换为in查询所需的格式
		String itemCguid = methodMap.get(budLine.get("cmethodguid").toString()).toString();
		itemCguid = itemCguid.replaceAll(",", "','");
		StringBuffer budSql = this.connectBudSql(budSqls, miniRange, itemCguid,
				isNewYear);

		StringBuffer exeSql = this.connectExeSql(exeSqls, miniRange, billList,
				isNewYear);
		allSql.append("(").append(budSql).append(") t1 left join (").append(
				exeSql).append(")t2 on t1.cguid=t2.cguid").append(glInitTable);
		return allSql;
	}

	/**
	 * Appends select, " from ", sql1, sql2, from, where and group in that order. The year filter
	 * follows sql1, sql2 and where, with tb renamed to a1, a2 and a. For example, " and tb.iyear =
	 * 2023" becomes " and a1.iyear = 2023" after sql1. In carry-over mode the filter is empty.
	 */
	private StringBuffer connectBudSql(Map<String, String> budSqls,
			Map<String, Object> miniRange, String itemCguid, boolean isNewYear) {
		// 先连接明细预算数据
		StringBuffer budSql = new StringBuffer("");
		String budColId = miniRange.get("miniRange").toString();
		budSql.append(budSqls.get("select")).append(" from ");

		String yearCdt = "";
		if (!isNewYear) {
			yearCdt = " and tb.iyear = " + this.year;
		}
		budSql.append(budSqls.get("sql1") + yearCdt.replace("tb", "a1")).append(
				budSqls.get("sql2") + yearCdt.replace("tb", "a2")).append(
				budSqls.get("from")).append(
				budSqls.get("where") + yearCdt.replace("tb", "a"));
		budSql.append(budSqls.get("group"));
		// Fills the placeholders: buddatacolid becomes the budget column named by miniRange, and
		// itemguidstr becomes the quoted item list.
		budSql = new StringBuffer(budSql.toString().replaceAll("buddatacolid",
				budColId).replaceAll("itemguidstr", itemCguid));
		return budSql;
	}

	private StringBuffer connectExeSql(Map<String, String> exeSqls,
			Map<String, Object> miniRange, List<Map> billList,
			boolean isNewYear) {
		// 获取预算执行数据
		StringBuffer exeSql = new StringBuffer("");
		StringBuffer billStatusCdt = new StringBuffer("");
		String sMonth = miniRange.get("sMonth").toString();
		String eMonth = miniRange.get("eMonth").toString();
		// Pads the month to two digits, so "3" becomes "03"; the text comparison with the SQL's
		// padded 'year-month' needs the same width.
		if (sMonth.length() == 1) {
			sMonth = "0" + sMonth;
		}
		if (eMonth.length() == 1) {
			eMonth = "0" + eMonth;
		}
		boolean isContainGL = false;
		// 计算公式
		String linecompute = "case isnull(bk.ibalancedir,1) when 1 then isnull(bk.idebit,0) else isnull(bk.icredit,0) end";
		// The default takes the debit or the credit according to balance direction; if any bill
		// has ccontrolfield 0 or 3, the signed difference multiplied by the direction is used
		// instead.
		if (canComputeData(billList)) {
			linecompute = "(isnull(bk.idebit,0)-isnull(bk.icredit,0))*isnull(bk.ibalancedir,1)";
		}
		billStatusCdt.setLength(0);
		// 控制方案的默认控制状态
		String curBillStatus = CommonMethod.getDefaultStatus(billList,
				this.BudCtrlStatus, billList.get(0).get("ccontrolguid")
						.toString(), "ccontrolguid");
		// 起始日期条件
		String startDateSql = exeSqls.get("sDateCdtStr").replaceAll("syear",
				this.year).replaceAll("smonth", sMonth);
		for (Map bill : billList) {
			String billStatus = curBillStatus;
			String billType = bill.get("ccontrolbill").toString();
			if (this.BudCtrlStatus.get(billType) != null) {
				billStatus = this.BudCtrlStatus.get(billType);
			} else {
				// 如果找不到自动当作已保存
				billStatus = "saved";
			}
			if ("gl".equals(billType)) {
				isContainGL = true;
			}
			// The first bill opens the condition and later bills are prefixed with "or". A gl bill
			// mapped to "checked" followed by an unmapped bill gives (bk.cdatasource = 'gl' and
			// bk.istatus >=2) or (bk.cdatasource = '...' and bk.istatus >=0).
			if (billStatusCdt.length() > 0) {
				billStatusCdt.append(" or (bk.cdatasource = '" + billType + "'  and bk.istatus >=");
			} else {
				billStatusCdt.append(" (bk.cdatasource = '" + billType + "' and bk.istatus >=");
			}
			// 控制状态
			if ("saved".equals(billStatus)) {
				billStatusCdt.append("0");
			} else if ("checking".equals(billStatus)) {
				billStatusCdt.append("1");
			} else if ("checked".equals(billStatus)) {
				billStatusCdt.append("2");
			}
			String ctrlField = ObjectUtils.toString(bill.get("ccontrolfield"));
			// ObjectUtils.toString turns null into "", so a missing control field also gets the
			// start-date filter unless the mode is carry-over.
			if (!"0".equals(ctrlField) && !isNewYear) {
				billStatusCdt.append(startDateSql);
			}
			billStatusCdt.append(") ");
		}
		String selectSql = exeSqls.get("select").replaceAll("buddatalinestr",
				linecompute);
		// When a gl bill is present, the "1=1" placeholder is replaced so that only rows with no
		// linked voucher, or whose voucher has no BM_BudgetBook row for the same budget and
		// method, are kept.
		if (isContainGL) {
			String frStr = " (fr.cVouGuid is NULL or "
					+ "(fr.cVouGuid is not null and not exists "
					+ "(select 1 from BM_BudgetBook where cBillGUID=fr.cVouGuid and cBudgetGUID=bk.cbudgetguid "
					+ " and cmethodguid = bk.cmethodguid))) ";
			selectSql = selectSql.replaceAll("1=1", frStr);
		}
		exeSql.append(selectSql);
		if (billStatusCdt.length() > 0) {
			exeSql.append(" and (").append(billStatusCdt).append(") ");
			billStatusCdt.setLength(0);
		}
		// The end bound is skipped in carry-over mode, just as the start bound is.
		if (!isNewYear) {
			exeSql.append(exeSqls.get("eDateCdtStr").replaceAll("eyear",
					this.year).replaceAll("emonth", eMonth));
		}
		exeSql.append(exeSqls.get("groupStr"));
		return exeSql;
	}

	/**
	 * sql1 and sql2 union the item budget amounts with the audited adjustments, summed per budget
	 * row as buddata. The period-begin amount is added to buddata and also reported as qichu. The
	 * reflect-based select, join and groupby fragments extend the select, from and group parts.
	 */
	private Map<String, String> getBudSubSql(Map<String, String> subSql) {
		Map<String, String> retMap = new HashMap<String, String>();
		String select = "select bi.cguid,"
				+ "sum(isnull(p.iBudgetAmt,0))+t.buddata buddata ,"
				+ "sum(isnull(p.iBudgetAmt,0)) qichu,"
				+ "(bm.ccode+' '+bm.cname) methodname ";
		String sql1 = "(select tb.cguid, sum(tb.buddata) buddata from"
				+ "((select a1.cguid, isnull(a1.buddatacolid,0) buddata from BM_BudgetItem bi1  left join BM_AcctItemBudget a1 on bi1.cguid = a1.cHeadGUID where a1.cHeadGUID in('itemguidstr') ";
		String sql2 = ") union all (select a2.cguid, isnull(ba.buddatacolid,0) buddata from BM_AdjBudget ba "
				+ " left join BM_AcctItemBudget a2 on ba.itemGUID = a2.cGUID where a2.cHeadGUID in('itemguidstr') "
				+ " and ba.iAuditStatus =1 ";
		String from = " ))tb group by tb.cguid )t left join BM_AcctItemBudget a on t.cguid = a.cguid "
				+ "inner join BM_BudgetItem bi on a.cheadguid = bi.cguid "
				+ "inner join BM_BudgetMethod bm on bi.cmethodGUID=bm.cguid "
				+ "left join BM_PeriodBegin p on bi.cguid = p.cHeadGUID ";
		String where = " where  a.iAuditStatus = 1 and bi.cguid in('itemguidstr') ";
		String group = " group by a.cguid,bi.cguid,t.buddata,bm.ccode,bm.cname ";
		select += subSql.get("select");
		from += subSql.get("join");
		group += subSql.get("groupby");
		retMap.put("select", select);
		retMap.put("sql1", sql1);
		retMap.put("sql2", sql2);
		retMap.put("from", from);
		retMap.put("where", where);
		retMap.put("group", group);
		return retMap;
	}

	/**
	 * Sums the buddatalinestr placeholder per cbudgetguid. The syear/smonth and eyear/emonth
	 * placeholders bound iYear+'-'+padded month as text.
	 */
	private Map<String, String> getExeDataSql() {
		Map<String, String> retMap = new HashMap<String, String>();
		String select = "select bk.cbudgetguid cguid,sum(buddatalinestr) budexe from BM_BudgetBook bk "
				+ "left join FAP_BILL_VOU_REL fr on fr.cBillGuid = bk.cBillGUID "
				+ " where 1=1 ";

		String sDateCdtStr = " and bk.iYear+'-'+case when bk.iMonth <10 then '0'+bk.iMonth else bk.iMonth end >= 'syear-smonth' ";

		String eDateCdtStr = " and bk.iYear+'-'+case when bk.iMonth <10 then '0'+bk.iMonth else bk.iMonth end <= 'eyear-emonth' ";
		String groupStr = " group by bk.cbudgetguid ";
		retMap.put("select", select);
		retMap.put("sDateCdtStr", sDateCdtStr);
		retMap.put("eDateCdtStr", eDateCdtStr);
		retMap.put("groupStr", groupStr);
		return retMap;
	}

	/**
	 * 将List按keyStr分组，同一key下的valueStr值用逗号连接
	 */
	private Map<String, Object> sortItemTMethod(List<Map> budList,
			String keyStr, String valueStr) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		for (Map line : budList) {
			String methodGuid = line.get(keyStr).toString();
			String itemGuid = line.get(valueStr).toString();
			if (retMap.get(methodGuid) != null) {
				String existStr = retMap.get(methodGuid).toString();
				itemGuid = existStr + "," + itemGuid;
			}
			retMap.put(methodGuid, itemGuid);
		}
		return retMap;
	}

	/**
	 * Only the first budMethodList row with the same cmethodguid is used. Its non-null columns
	 * whose names contain "guid", other than ctrlguid, cguid and cmethodguid, count as auxiliary
	 * items.
	 */
	private void prepareParamMap(Map<String, List<Map>> ctrlBills,
			Map budLine, List<Map> budMethodList) {
		budLine.putAll(GLInitDate);
		budLine.put("exetype", "all");
		budLine.put("querysys", "all");
		// 首先判断是单纯的科目明细预算，还是复合型科目明细预算，因为这样才能确定guid
		String cmethodGuid = budLine.get("cmethodguid").toString();
		Map itemsMap = new HashMap();
		for (Map itemLine : budMethodList) {
			if (cmethodGuid.equals(itemLine.get("cmethodguid").toString())) {
				itemsMap.putAll(itemLine);
				break;
			}
		}
		List<String> itemsList = new ArrayList<String>();
		Object[] itemMapKey = itemsMap.keySet().toArray();
		for (Object aKey : itemMapKey) {
			String key = aKey.toString();
			if (itemsMap.get(aKey) != null && key.indexOf("guid") != -1
					&& !"ctrlguid".equals(key)
					&& !"cguid".equals(key)
					&& !"cmethodguid".equals(key)) {
				itemsList.add(key);
			}
		}
		// 根据辅助项判断是否含科目及是否还有其他辅助项
		String glNum = "hasnot";
		// Only cacctguid gives "single"; cacctguid together with another item gives "many"; no
		// cacctguid gives "hasnot".
		if (itemsList.contains("cacctguid")) {
			if (itemsList.size() == 1) {
				glNum = "single";
			} else {
				glNum = "many";
			}
		}
		budLine.put("hasaccount", glNum);
		// 总账日期类型，默认不含总账
		budLine.put("gltype", "nogl");
		List<Map> billList = ctrlBills.get(budLine.get("ctrlguid").toString());
		// The first gl bill of the control scheme replaces nogl with its ccontrolfield.
		for (Map billLine : billList) {
			if ("gl".equals(billLine.get("ccontrolbill").toString())) {
				budLine.put("gltype", billLine.get("ccontrolfield"));
				break;
			}
		}
	}

	/**
	 * 控制字段为0或3时，按借贷差额计算执行数
	 */
	private boolean canComputeData(List<Map> billList) {
		boolean isCompute = false;
		// Stops at the first match; an empty list returns false.
		for (Map billLine : billList) {
			String ctrlField = ObjectUtils.toString(billLine.get("ccontrolfield"));
			if ("0".equals(ctrlField) || "3".equals(ctrlField)) {
				isCompute = true;
				break;
			}
		}
		return isCompute;
	}
}
