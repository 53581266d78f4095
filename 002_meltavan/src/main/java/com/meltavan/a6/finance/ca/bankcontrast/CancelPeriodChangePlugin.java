/*
 * Drives the cancel-reconciliation grid. On a period change it collects that period's contrast
 * dates from a bank query and a corp query, merges them and sorts them descending for the
 * contrastDate widget. When flag is "true", it fills a tempdb table with merged bank and corp rows
 * and pages it through the inherited grid query. Filter values are saved in the session on a fresh
 * query and restored from it on paging requests, so every page uses the original filters. getList
 * builds both row queries through insertYearPeriod and insertDate, then buildGridList interleaves
 * the rows by date.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.CommonGridQueryPlugin;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;
import com.meltavan.u3Common.busutil.DBUtil;
import com.meltavan.u3Common.busutil.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CancelPeriodChangePlugin extends CommonGridQueryPlugin {
	/**
	 * Bank-side contrast-date query, set via "contrastdatesqlid" and used only when the action is
	 * periodchange.
	 */
	public SqlInfo contrastdatesql;
	public SqlInfo gridsql;
	private CommonDynamicGridPlugin dynGridPlugin;

	private Logger logger = Logger.getLogger(CancelPeriodChangePlugin.class);

	/**
	 * Holds the corp row query last built by getList; rapidBatchInsert receives it as the temp
	 * table's SqlInfo, so getList must run before that insert.
	 */
	public String sqlinfo = "";

	/**
	 * Optional order clause for the paging query; null adds no order by.
	 */
	private String orderBy;

	private int pageSize;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Every property is also passed to the parent after being captured here, so the grid base
	 * class sees the same settings.
	 */
	public void setValue(String propcode, String propval) {

		if ("contrastdatesqlid".equals(propcode)) {
			contrastdatesql = createSqlWithId(propval);
		} else if ("gridsqlid".equals(propcode)) {
			gridsql = createSqlWithId(propval);
		}

		if ("orderBy".equals(propcode)) {
			orderBy = propval;
		}

		super.setValue(propcode, propval);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String action = bus.getCurrentAction();
		// A missing flag becomes "" so the equals test below cannot throw.
		String isTempTable = bus.getString("flag") == null ? "" : bus.getString("flag").toString();

		// A current-page value marks a paging request; period, accounts and contrastDate are then
		// restored from the session, overriding what the bus sent.
		if (bus.getValue("pt_control_currentpage") != null) {
			bus.send("period", SessUtil.getAttribute("period1"));
			bus.send("cBankAcctGUID", SessUtil.getAttribute("cBankAcctGUID1"));
			bus.send("cAccountGUID", SessUtil.getAttribute("cAccountGUID1"));
			bus.send("contrastDate", SessUtil.getAttribute("contrastDate1"));
		} else {
			SessUtil.setAttribute("period1", bus.getString("period"));
			SessUtil.setAttribute("cBankAcctGUID1", bus.getString("cBankAcctGUID"));
			SessUtil.setAttribute("cAccountGUID1", bus.getString("cAccountGUID"));
			SessUtil.setAttribute("contrastDate1", bus.getString("contrastDate"));
		}

		/* 期间改变后，取出该期间范围内已同过对账的日期 */
		List contrastDate = new ArrayList();

		if ("periodchange".equals(action)) {
			String periodsql = contrastdatesql.getPureSql();

			periodsql = insertYearPeriod(periodsql, bus.getString("period"));

			contrastDate = getDbService().executeQuery(new SqlInfo(periodsql).getEso(bus));

			periodsql = createSqlWithId("finance_ca_bankcontrast_cancel.corpContrastDate").getPureSql();

			periodsql = insertYearPeriod(periodsql, bus.getString("period"));

			List corpDate = getDbService().executeQuery(new SqlInfo(periodsql).getEso(bus));

			// Adds only corp dates not already in the bank list, using whole-map equality, so a
			// date present on both sides is kept once.
			for (Iterator iter = corpDate.iterator(); iter.hasNext();) {
				Map date = (Map) iter.next();
				if (!contrastDate.contains(date)) {
					contrastDate.add(date);
				}
			}

			// Orders by code text, largest first; for example "2009-03-15" sorts before
			// "2009-03-02".
			Collections.sort(contrastDate, new Comparator<Map>() {

				public int compare(Map o1, Map o2) {
					String str1 = o1.get("code").toString();

					String str2 = o2.get("code").toString();

					return str2.compareTo(str1);
				}

			});

			// An empty result gets one row with an empty code and name "----", so the widget still
			// has an entry.
			if (contrastDate.isEmpty()) {
				Map map = new HashMap();
				map.put("code", "");

				map.put("name", "----");

				contrastDate.add(map);
			} else {

				// 将code和name统一转为字符串
				for (Iterator iter = contrastDate.iterator(); iter.hasNext();) {
					Map date = (Map) iter.next();

					String code = date.get("code").toString();

					date.put("code", code);

					code = date.get("name").toString();

					date.put("name", code);
				}
			}

			form.updateWidgetLocalData("contrastDate", contrastDate);
		}

		// Only with flag "true" is the grid rebuilt and paged; otherwise only the date list above
		// is updated.
		if (isTempTable.equals("true")) {// 临时表的方式
			String tableName = DBUtil.getTempTableName(form.getId());

			String pageAction = bus.getString("action");
			// delete and refresh both drop the table; delete then returns, while refresh falls
			// through and rebuilds it below. truncate empties the table but keeps it.
			if ("delete".equals(pageAction) || "refresh".equals(pageAction)) {
				if (DBUtil.isTableExists(tableName)) {
					Date date = new Date();
					DBUtil.dropTable(tableName);
					logger.debug("删除临时表:" + DateUtil.getDistance(date, new Date()) + "ms");
				}

				if ("delete".equals(pageAction)) {
					return;
				}

			} else if ("truncate".equals(pageAction) && DBUtil.isTableExists(tableName)) {
				Date date = new Date();
				DBUtil.truncateTable(tableName);
				logger.debug("清空临时表:" + DateUtil.getDistance(date, new Date()) + "ms");
			}

			// 表不存在或记录数为0时，处理业务逻辑插入数据到临时表
			if (!DBUtil.isTableExists(tableName) || DBUtil.getRecordCount(tableName) == 0) {
				// 业务逻辑获取grid需加载的数据
				Date date = new Date();
				// Rows are recomputed only when the table is missing or empty, so a plain page
				// request reuses the rows already stored.
				List dataList = getList(form, bus, bus.getString("period"), contrastDate, action);
				logger.debug("执行业务逻辑:" + DateUtil.getDistance(date, new Date()) + "ms");

				// 业务逻辑数据插入临时表
				date = new Date();
				// The create flag is true only when the table does not exist yet; sqlinfo was just
				// set by getList.
				DBUtil.rapidBatchInsert(tableName, dataList, new SqlInfo(sqlinfo), !DBUtil.isTableExists(tableName), true);
				logger.debug("插入业务数据到临时表:" + DateUtil.getDistance(date, new Date()) + "ms");
			}

			// 动态sql语句
			String pageSql = "select top 99999 *" + " from [tempdb].." + tableName + (orderBy == null ? "" : " order by " + orderBy);

			// If the table is still missing or empty after the insert, a one-row query returning
			// cGUID 'NULL' replaces the paging query.
			if (!DBUtil.isTableExists(tableName) || DBUtil.getRecordCount(tableName) == 0) {
				pageSql = "select 'NULL' as cGUID";
			}

			// The query must be placed in the inherited sql property before super.doSubmitAction,
			// which executes it for the grid.
			super.setValue("sql", pageSql);

			// 执行具体datagrid页面刷新
			Date date = new Date();
			super.doSubmitAction(form, bus);
			logger.debug("分页查询:" + DateUtil.getDistance(date, new Date()) + "ms");
		}
	}

	/**
	 * 得到grid显示的数据
	 */
	public List<Map> getList(AbstractForm form, DataMsgBus bus, String period, List<Map> contrastDate, String action) {
		// Bank and corp row queries get identical period and date filters, so both sides cover the
		// same dates.
		String bankSql = createSqlWithId("finance_ca_bankcontrast_cancel.loadbank").getPureSql();
		bankSql = insertYearPeriod(bankSql, period);
		bankSql = insertDate(bankSql, bus, contrastDate, action, period);
		List banks = getDbService().executeQuery(new SqlInfo(bankSql).getEso(bus));

		String corpSql = createSqlWithId("finance_ca_bankcontrast_cancel.loadcorp").getPureSql();
		corpSql = insertYearPeriod(corpSql, period);
		corpSql = insertDate(corpSql, bus, contrastDate, action, period);
		// Kept for the temp table insert in doSubmitAction.
		sqlinfo = corpSql;
		List corps = getDbService().executeQuery(new SqlInfo(corpSql).getEso(bus));

		Date date = new Date();

		List gridDs = this.buildGridList(banks, corps);

		logger.debug("取相同对账日期的list:" + DateUtil.getDistance(date, new Date()) + "ms");

		return gridDs;
	}

	/**
	 * A null period adds only the account conditions. Otherwise a where is opened only when sql
	 * has no lowercase "where"; for example, "2009.03" adds year text '2009' and month text '3'.
	 */
	public String insertYearPeriod(String sql, String period) {
		StringBuilder sb = new StringBuilder();

		if (period == null) {
			sb.append(" and a.cBankAcctGUID = {cBankAcctGUID} ");
			sb.append(" and a.cAccountGUID = {cAccountGUID} ");
		} else {

			// The period must be "year.month" and contain a dot, or substring throws. The parts
			// are compared as text against year() and month(); "2009.03" and "2009.3" both match
			// March.
			int index = period.indexOf(".");
			String year = period.substring(0, index);
			// The regex strips leading zeros but keeps the last digit, so "03" becomes "3" and
			// "00" becomes "0".
			String month = period.substring(index + 1).replaceFirst("^0+(?=\\d)", "");

			if (sql.indexOf("where") < 0) {
				sb.append(" where cast(year(a.dContrastDate) as varchar) = '").append(escapeLiteral(year)).append("' ");
			} else {
				sb.append(" and cast(year(a.dContrastDate) as varchar) = '").append(escapeLiteral(year)).append("' ");
			}

			sb.append(" and cast(month(a.dContrastDate) as varchar) = '").append(escapeLiteral(month)).append("' ");

			sb.append(" and a.cBankAcctGUID = {cBankAcctGUID} ");
			sb.append(" and a.cAccountGUID = {cAccountGUID} ");

		}
		return sql + sb;
	}

	/**
	 * A non-blank bus contrastDate filters by that bound value. Otherwise, on periodchange with a
	 * non-empty period and a non-empty date list, the last list entry's code is inlined as a
	 * quoted literal; after the descending sort this is the smallest code.
	 */
	public String insertDate(String sql, DataMsgBus bus, List<Map> contrastDate, String action, String period) {

		String date = bus.getString("contrastDate");
		if (period == null) {
			period = "";
		}
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(date)) {
			sb.append(" and a.dContrastDate = {contrastDate} ");
		} else if (action.equals("periodchange") && !period.equals("") && contrastDate.size() > 0) {

			sb.append(" and a.dContrastDate = '").append(escapeLiteral(contrastDate.get(contrastDate.size() - 1).get("code").toString())).append("' ");

		}

		return sql + sb;
	}

	/**
	 * Doubles single quotes so that the value can sit inside a '...' SQL literal; for example,
	 * O'Neil becomes O''Neil.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * 把银行和企业对账信息串联起来，类别是 银行方... 银行对账 银行方...... 企业对账 企业方......
	 */
	public List<Map> buildGridList(List<Map> bank, List<Map> corp) {
		// Bank rows get type 2 and order1 values 2, 4, 6…; corp rows get type 1 and order1 values
		// 3, 5, 7…. Corp rows are appended to the bank list, which is sorted and returned, so the
		// caller's maps and bank list are modified. The key is dContrastDate text followed by
		// type, so on the same date corp rows precede bank rows. Collections.sort is stable, so
		// each side keeps its query order within a date.
		List gridList = new ArrayList();

		/* 把每个list中的相同的对账日期的银行和企业连接起来 */
		int flag = 1;
		for (Iterator iter = bank.iterator(); iter.hasNext();) {
			Map map = (Map) iter.next();

			map.put("type", 2);
			map.put("order1", new BigDecimal(flag * 2));

			flag++;
		}

		flag = 1;

		for (Iterator iter = corp.iterator(); iter.hasNext();) {
			Map map = (Map) iter.next();
			map.put("type", 1);
			map.put("order1", new BigDecimal(flag * 2 + 1));

			flag++;
		}

		bank.addAll(corp);
		Date date = new Date();

		Collections.sort(bank, new Comparator<Map>() {

			public int compare(Map o1, Map o2) {
				String str1 = o1.get("dContrastDate").toString();

				String str2 = o2.get("dContrastDate").toString();

				String type1 = o1.get("type").toString();
				String type2 = o2.get("type").toString();

				String order1 = str1 + type1;
				String order2 = str2 + type2;

				return order1.compareTo(order2);
			}

		});

		logger.debug("取相同对账日期的list:" + DateUtil.getDistance(date, new Date()) + "ms");

		return bank;
	}

	/**
	 * 将list中的对账日期相同的map放到指定的map中
	 * 
	 * @param list
	 * @return
	 */
	public Map buildMap(List<Map> list) {
		// Groups rows into lists keyed by dContrastDate text, keeping input order within each
		// group; a row without dContrastDate throws.
		Map dateGroups = new HashMap();

		/* 按对账日期分组 */

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Map data = (Map) iter.next();

			String code = data.get("dContrastDate").toString();

			List sameDateRows = new ArrayList();

			if (dateGroups.containsKey(code)) {
				sameDateRows = (List) dateGroups.get(code);
			}

			sameDateRows.add(data);

			dateGroups.put(code, sameDateRows);
		}

		return dateGroups;
	}

	public static void main(String[] args) {
		String a = "2009.03";

		String[] b = a.split(".");

		System.out.println(b.length);
	}
}
