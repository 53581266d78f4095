/*
 * Lists individual corporate and, optionally, cash ledger rows by staging them in a temporary
 * table that the parent grid query then pages through. doSubmitAction handles the delete, refresh
 * and truncate actions on the form's table, refills it from getList when it is missing or empty,
 * and points the parent's sql setting at it. getList builds its queries from the SQL loaded in
 * setValue through buildCorpSql and buildSqlForExe, and numbers the rows. The sqlinfo field
 * carries the corporate SQL from getList to the batch insert.
 */
package com.meltavan.a6.finance.ca.report.funds;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.CommonGridQueryPlugin;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;
import com.meltavan.u3Common.busutil.DBUtil;
import com.meltavan.u3Common.busutil.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DetailLoadPlugin extends CommonGridQueryPlugin {

	public String corpSql;// 对公sql
	public String cashSql;// 现金sql
	private Map<String, String> accuracy = null;// 格式化用的精度类型
	private Map<String, String> format = null;
	private Logger logger = Logger.getLogger(DetailLoadPlugin.class);
	private CommonDynamicGridPlugin dynGridPlugin;
	/**
	 * Set in getList and read right after it in doSubmitAction. It holds only the corporate SQL.
	 */
	public String sqlinfo = "";
	/**
	 * When set, it is appended unchanged as the ORDER BY of the temp-table select.
	 */
	private String orderBy;

	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);
		if ("accuracy".equals(key) && value != null && !value.equals("")) {
			accuracy = CsUtil.buildAttributeMap(value);
		} else if ("format".equals(key) && value != null && !value.equals("")) {
			format = CsUtil.buildAttributeMap(value);
		}
		if ("corpSqlid".equals(key)) {
			corpSql = this.createSqlWithId(value).getPureSql();
		} else if ("cashSqlid".equals(key)) {
			cashSql = this.createSqlWithId(value).getPureSql();
		}
		if ("orderBy".equals(key)) {
			orderBy = value;
		}
		super.setValue(key, value);
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The name is derived from the form id, so each form stages into its own table.
		String tempTableName = DBUtil.getTempTableName(form.getId());

		String action = bus.getString("action");
		// delete drops the table and stops. refresh drops it and falls through to rebuild.
		// truncate empties it, which also triggers the rebuild below.
		if ("delete".equals(action) || "refresh".equals(action)) {
			if (DBUtil.isTableExists(tempTableName)) {
				Date d0 = new Date();
				DBUtil.dropTable(tempTableName);

				logger.debug("删除临时表:" + DateUtil.getDistance(d0, new Date())
						+ "ms");
			}
			if ("delete".equals(action)) {
				return;
			}
		} else if ("truncate".equals(action)) {
			if (DBUtil.isTableExists(tempTableName)) {
				Date d0 = new Date();
				DBUtil.truncateTable(tempTableName);

				logger.debug("清空临时表:" + DateUtil.getDistance(d0, new Date())
						+ "ms");
			}
		}

		// 创建临时表
		if (!DBUtil.isTableExists(tempTableName)
				|| DBUtil.getRecordCount(tempTableName) == 0) {
			// The table is rebuilt only when it is missing or empty, so later page requests reuse
			// the staged rows.
			Date d0 = new Date();
			List<Map> dataList = getList(form, bus);

			logger.debug("执行业务逻辑:" + DateUtil.getDistance(d0, new Date())
					+ "ms");

			Date d = new Date();
			SqlInfo sqlInfo = new SqlInfo(sqlinfo);
			DBUtil.rapidBatchInsert(tempTableName, dataList, sqlInfo, !DBUtil
					.isTableExists(tempTableName), true);

			logger.debug("插入业务数据到临时表:" + DateUtil.getDistance(d, new Date())
					+ "ms");
		}

		// Reads at most 99999 rows from the temporary database. Without an orderBy setting, no
		// order is given.
		String sql = "select top 99999 * from [tempdb].." + tempTableName
				+ (orderBy == null ? "" : " order by " + orderBy);

		// When nothing was staged, a single placeholder row query is used instead.
		if (DBUtil.isTableExists(tempTableName)
				&& DBUtil.getRecordCount(tempTableName) > 0) {
		} else {
			sql = "select 'NULL' as cGUID";
		}

		// The parent query reads this sql setting during its own doSubmitAction.
		super.setValue("sql", sql);

		Date d = new Date();
		super.doSubmitAction(form, bus);

		logger.debug("分页查询:" + DateUtil.getDistance(d, new Date()) + "ms");
	}

	/**
	 * Corporate rows come first, then cash rows when includeCash is "true". Each row gets a
	 * running "type" number from 1, so 3 corporate and 2 cash rows get 1 to 5.
	 */
	private List<Map> getList(AbstractForm form, DataMsgBus bus) {
		List<Map> result = new ArrayList<Map>();

		// 获取查询条件
		// 对公
		String sql1 = this
				.buildSqlForExe(this.buildCorpSql(this.corpSql, bus), bus);
		sqlinfo = sql1;
		Eso eso = new SqlInfo(sql1).getEso(bus);
		List<Map> detailinfo1 = getDbService().executeQuery(eso);
		result.addAll(detailinfo1);

		if ("true".equals(bus.getString("includeCash"))) {
			// 现金
			String sql2 = this.buildSqlForExe(this.cashSql, bus);
			Eso eso2 = new SqlInfo(sql2).getEso(bus);
			List<Map> detailinfo2 = getDbService().executeQuery(eso2);
			result.addAll(detailinfo2);
		}
		int i = 1;
		if (result.size() > 0 && !result.isEmpty()) {
			for (Map mp : result) {
				mp.put("type", new BigDecimal(i));
				i++;
			}
		}
		return result;
	}

	/**
	 * 
	 * @Description: 条件
	 * @param corpSql2
	 *            ：sql
	 * @param bus
	 * @return
	 */
	public String buildCorpSql(String corpSql2, DataMsgBus bus) {
		StringBuilder sqlWhere = new StringBuilder();

		// 是否按银行账号查询
		if ("true".equals(bus.getString("searchByBank"))) {
			List<Map> bankAccountLists = CashUtil.getBankAccountList(bus
					.getString("bank"));
			if (!bankAccountLists.isEmpty()) {
				sqlWhere.append(" and (");
			}
			for (Map bankAccount : bankAccountLists) {
				String bankAccountGuid = bankAccount.get("cGUID").toString();
				int index = bankAccountLists.indexOf(bankAccount);
				if (index != 0) {
					sqlWhere.append(" or ");
				}
				sqlWhere.append(" ca.cBankAcctGUID = '" + bankAccountGuid
						+ "'");
				if (index == bankAccountLists.size() - 1) {
					sqlWhere.append(" ) ");
				}
			}
		}
		return corpSql2 + sqlWhere.toString();
	}

	/**
	 * 
	 * @Description: 构建条件
	 * @param sql
	 * @param bus
	 * @return
	 */
	public String buildSqlForExe(String sql, DataMsgBus bus) {
		StringBuilder sqlWhere = new StringBuilder();

		String selectType = bus.getString("mode");
		// Compares a year string joined to a two-digit period, so period 3 becomes "03" and the
		// ranges compare as text.
		if ("byPeriod".equals(selectType)) {
			// 按期间查询
			sqlWhere
					.append(" and str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) between  case {mode:''} when 'byPeriod' then str({startYear:ca.iYear},4)+right('0'+convert(varchar,{startPeriod:ca.iPeriod}),2) else str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) end and case {mode:''} when 'byPeriod' then str({endYear:ca.iYear},4)+right('0'+convert(varchar,{endPeriod:ca.iPeriod}),2) else str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) end ");
		} else if ("byDate".equals(selectType)) {
			if (StringUtils.isNotBlank(bus.getString("startDate"))) {
				sqlWhere.append(" and CONVERT(varchar(100), ca.dDate, 23) >= {startDate} ");
			}
			if (StringUtils.isNotBlank(bus.getString("endDate"))) {
				sqlWhere.append(" and CONVERT(varchar(100), ca.dDate, 23) <= {endDate} ");
			}
		}
		if (StringUtils.isNotBlank(bus.getString("currency"))) {
			sqlWhere.append(" and ca.cCurGUID = {currency} ");
		}
		if (StringUtils.isNotBlank(bus.getString("iStatus"))) {
			sqlWhere.append(" and ca.iStatus = {iStatus} ");
		}
		// Orders by date, then voucher code, then voucher type code as a number, with null or
		// blank codes treated as 0.
		sqlWhere.append(" ) a order by a.dDate,a.cVoucherCode,cast((case ISNULL(a.cVouTypeCode, '') when ''"
				+ " then 0 else a.cVouTypeCode end) as numeric)");
		return sql + sqlWhere;
	}
}
