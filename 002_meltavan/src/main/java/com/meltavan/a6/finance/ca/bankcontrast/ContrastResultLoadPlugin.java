/*
 * Shows bank statement and company ledger rows in one grid through a per-form temp table. The
 * table is filled on first use and paged by the parent query plugin. doSubmitAction handles the
 * action (delete, refresh, truncate) and refills the table from getList whenever it is missing or
 * empty. It then points the parent's "sql" at the temp table. getList queries both sides with
 * shared filters and merges them with buildGridList so that rows with equal reconciliation dates
 * sit together.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.CommonGridQueryPlugin;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContrastResultLoadPlugin extends CommonGridQueryPlugin {

	private CommonDynamicGridPlugin dynGridPlugin;
	private Logger logger = Logger.getLogger(ContrastResultLoadPlugin.class);

	public SqlInfo gridsql;

	/**
	 * 插入临时表时使用的sql
	 */
	public String sqlinfo = "";

	/**
	 * Set from the orderBy key; while it is null the paging query has no order by clause.
	 */
	private String orderBy;

	/**
	 * 设置查询sql及排序字段
	 */
	@Override
	public void setValue(String key, String value) {
		// Every key, including these two, is also passed to the parent. The parent's "sql" value
		// is overwritten in doSubmitAction.
		if ("gridsqlid".equals(key)) {
			this.gridsql = createSqlWithId(value);
		}
		if("orderBy".equals(key)){			
			orderBy=value;
		}
		super.setValue(key, value);
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String tempName = DBUtil.getTempTableName(form.getId());
		String uiAction = bus.getString("action");
		// delete drops the table and returns, while refresh drops it and falls through to rebuild
		// it below. truncate empties it, and the zero row count then forces a rebuild. Other
		// actions reuse the rows already stored.
		if ("delete".equals(uiAction) || "refresh".equals(uiAction)) {
			if (DBUtil.isTableExists(tempName)) {
				Date begin=new Date();
				DBUtil.dropTable(tempName);
				Date end=new Date();
				this.logger.debug("删除临时表:"+DateUtil.getDistance(begin, end)+"ms");				
			}
			if (uiAction.equals("delete")) {
				return;
			}
		} else if ("truncate".equals(uiAction)) {// 清空临时表
			if (DBUtil.isTableExists(tempName)) {
				Date begin=new Date();
				DBUtil.truncateTable(tempName);
				Date end=new Date();
				this.logger.debug("清空临时表:"+DateUtil.getDistance(begin, end)+"ms");				
			}
		}
		// getList runs before the SqlInfo argument is built and sets sqlinfo to the corp query, so
		// the insert receives that SQL. The fourth argument is true only while the table does not
		// exist.
		if (!DBUtil.isTableExists(tempName)
				|| DBUtil.getRecordCount(tempName) == 0) {// 未检索过需要检索一次
			Date begin=new Date();
			List<Map> list = this.getList(form, bus);
			Date end=new Date();
			this.logger.debug("执行业务逻辑:"+DateUtil.getDistance(begin, end)+"ms");
			begin=new Date();
			DBUtil.rapidBatchInsert(tempName, list, 
					new SqlInfo(this.sqlinfo),
					!DBUtil.isTableExists(tempName), true);
			end=new Date();
			this.logger.debug("插入业务数据到临时表:"+DateUtil.getDistance(begin, end)+"ms");
		} 

		// Reads the temp table from tempdb, capped at 99999 rows. For example, orderBy "order1"
		// adds " order by order1".
		String pagingsql = "select top 99999 * from [tempdb].." + tempName + (orderBy==null?"":(" order by "+orderBy));

		// If rebuilding still left no rows, a one-row placeholder query replaces the paging query.
		if (!DBUtil.isTableExists(tempName)
				|| DBUtil.getRecordCount(tempName) == 0) {
			// 没有数据时使用一个返回占位行的sql
			pagingsql = "select 'NULL' as cGUID";
		}
		super.setValue("sql", pagingsql);
		Date begin=new Date();
		super.doSubmitAction(form, bus);
		Date end=new Date();
		this.logger.debug("分页查询:"+DateUtil.getDistance(begin, end)+"ms");

	}

	/**
	 * 获取业务数据
	 * 
	 * @param form
	 * @param bus
	 * @return
	 */
	public List<Map> getList(AbstractForm form, DataMsgBus bus) {

		// These SQL ids are fixed here rather than taken from setValue, and both queries get the
		// same filter from buildDataSql.
		String bankGridSqlid = "finance_ca_bankcontrast_cancel.loadbank";
		String bankGridSql = this.createSqlWithId(bankGridSqlid).getPureSql();
		String bankSql = this.buildDataSql(bankGridSql, bus);
		Eso esobank = new SqlInfo(bankSql).getEso(bus);
		List<Map> bankList = this.getDbService().executeQuery(esobank);

		String corpGridSqlid = "finance_ca_bankcontrast_cancel.loadcorp";
		String corpGridSql = this.createSqlWithId(corpGridSqlid).getPureSql();
		String corpSql = this.buildDataSql(corpGridSql, bus);

		this.sqlinfo = corpSql;
		Eso esocorp = new SqlInfo(corpSql).getEso(bus);

		List<Map> corpList = this.getDbService().executeQuery(esocorp);

		Date begin=new Date();
		List<Map> list = this.buildGridList(bankList, corpList);
		Date end=new Date();
		this.logger.debug("取相同对账日期的list:"+DateUtil.getDistance(begin, end)+"ms");
		return list;
	}

	/****
	 * 拼装用于查询数据的sql
	 * 
	 * @param sql
	 * @param bus
	 * @return
	 */
	public String buildDataSql(String sql, DataMsgBus bus) {
		StringBuilder sb = new StringBuilder();
		String mode = bus.getString("mode");

		// startYear alone gives (a.iYear > Y or a.iYear = Y), which is year Y onward. A period
		// given without its year adds nothing.
		if ("byPeriod".equals(mode)) {
			// 期间
			if (StringUtils.isNotBlank(bus.getString("startYear"))) {
				// 选择了起始年度
				sb
						.append(" and (a.iYear > {startYear} ");
				if (StringUtils.isNotBlank(bus.getString("startPeriod"))) {
					sb
							.append(" or (a.iYear={startYear} and a.iPeriod>={startPeriod})) ");
				} else {
					sb.append(" or (a.iYear={startYear})) ");
				}
			}
			if (StringUtils.isNotBlank(bus.getString("endYear"))) {
				// 选择了终止年度
				sb.append(" and (a.iYear<{endYear} ");
				if (StringUtils.isNotBlank(bus.getString("endPeriod"))) {
					sb
							.append(" or (a.iYear={endYear} and a.iPeriod<={endPeriod})) ");
				} else {
					sb.append(" or (a.iYear={endYear})) ");
				}
			}
		} else if ("byDate".equals(mode)) {
			// 日期
			if (StringUtils.isNotBlank(bus.getString("startDate"))) {
				// 选择了起始日期
				sb
						.append(" and CONVERT(varchar(100),a.dDate, 23) >= {startDate} ");
			}
			if (StringUtils.isNotBlank(bus.getString("endDate"))) {
				// 选择了结束日期
				sb
						.append(" and CONVERT(varchar(100),a.dDate, 23) <= {endDate} ");
			}
		} else if ("lastContrast".equals(mode)) {
			// 由【上次对账】进行数据查询
			sb.append(" and a.dContrastDate = '{dContrastDate:1900-01-01}' ");
		}

		// 银行账号
		if (StringUtils.isNotBlank(bus.getString("cBankAcctGUID"))) {
			sb.append(" and a.cBankAcctGUID = {cBankAcctGUID} ");
		}

		return sql + sb;
	}

	/**
	 * 将银行账和单位账拼装成一个grid显示：按对账日期排序，相同对账日期的银行账和单位账邻接放置
	 */
	public List<Map> buildGridList(List<Map> bankList, List<Map> corpList) {
		// 添加type类型
		int counter = 1;
		// Bank rows get type 2 and order1 values 2, 4, 6… while corp rows get type 1 and 3, 5, 7….
		// The maps are changed in place, and the returned list is bankList with corpList appended.
		for (Map info : bankList) {
			info.put("type", 2);
			info.put("order1", new BigDecimal(2 * counter));// 银行账该行偶数
			counter++;
		}
		counter = 1;
		for (Map info : corpList) {
			info.put("type", 1);
			info.put("order1", new BigDecimal(2 * counter + 1));// 单位账该行奇数
			counter++;
		}
		bankList.addAll(corpList);

		Date begin=new Date();
		// 按对账日期 + type 升序排列，相同对账日期的银行账和单位账是邻接的
		Collections.sort(bankList, new Comparator<Map>() {
			// Sorts on the date text followed by the type, so for equal date text D the corp row
			// (D1) precedes the bank row (D2). Collections.sort is stable, so rows with equal keys
			// keep query order. Both values must be non-null, or toString throws.
			public int compare(Map m1, Map m2) {
				String v1 = m1.get("dContrastDate").toString();
				String v2 = m2.get("dContrastDate").toString();
				String type1 = m1.get("type").toString();
				String type2 = m2.get("type").toString();
				return (v1 + type1).compareTo(v2 + type2);
			}
		});
		Date end=new Date();
		this.logger.debug("取相同对账日期的list:"+DateUtil.getDistance(begin, end)+"ms");
		// 此处得到了一个有序的排序列表
		return bankList;

	}

	/**
	 * 生成以对账日期为key，找相同(key)的记录生成一个List作为其value的Map
	 * 
	 * @param list
	 * @return
	 */
	public Map buildMap(List<Map> list) {
		// Groups rows into lists keyed by their dContrastDate text, keeping encounter order inside
		// each list. HashMap leaves the order of the keys undefined.
		Map rsMap = new HashMap();
		List inList = null;
		for (Map info : list) {
			String key = info.get("dContrastDate").toString();
			inList = new ArrayList();// 不在map中则新建
			if (rsMap.containsKey(key)) {
				inList = (List) rsMap.get(key);
			}
			inList.add(info);
			rsMap.put(key, inList);
		}
		return rsMap;
	}

}
