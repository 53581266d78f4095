/*
 * Lookup fetcher that returns up to 20 code/value/name rows for a typed keyword. setValue stores
 * the configuration in the org* fields. Each request calls init, which copies those fields into
 * the working dataSet, condition and filters, copies mapped bus values and substitutes a checked
 * table name for {tablekey}. getListItems then fills {code} and {version}, wraps the data set in a
 * top-N query ordered by code, runs the pt.before.refer.query service and lets DataRightUtil run
 * the query with data-right filters. Because the working fields are rebuilt from the org* copies
 * on every call, placeholder substitutions never pile up across requests.
 */
package com.meltavan.a6.finance.business.service;

import com.meltavan.a6.finance.business.util.DataRightUtil;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.core.MS;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicHelp.ListFetcher;
import com.meltavan.platform.view.basicWidget.fetcher.DbReferFetcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class CommonReferFetcher extends DbReferFetcher implements ListFetcher {

	protected String tablekey;
	protected String filters;
	/**
	 * Unsubstituted copy of filters that init restores before each request.
	 */
	private String orgFilters;

	/**
	 * Configured SQL with placeholders still in it. The inherited working dataSet and condition
	 * are rebuilt from these fields on each request.
	 */
	protected String orgDataSet;
	protected String orgCondition;
	protected String control;
	/**
	 * For each entry, init sends the bus value read under the entry's value to the bus under the
	 * entry's key.
	 */
	protected Map<String, String> param = new HashMap<String, String>();

	/**
	 * 按配置项名称设置参照的数据集、条件等参数
	 */
	public void setValue(String name, String value) {
		// The table option builds a default data set, a keyword condition over cCode, cName and
		// cHotCode, and a status filter capped by the showForBidden placeholder. It also sets
		// filters to the table name.
		if ("table".equalsIgnoreCase(name)) {
			this.orgDataSet = "select cguid value,ccode code,cname name from " + value + " t ";
			this.orgCondition = "(cCode like '{code}' or cName like '{code}' or cHotCode like '{code}')";
			this.filterRules = "(iStatus>=1 and iStatus<={showForBidden:1})";
			filters = orgFilters = value;

		} else if ("dataSet".equalsIgnoreCase(name)) {
			this.orgDataSet = value;
		} else if ("condition".equalsIgnoreCase(name)) {
			this.orgCondition = value;
		} else if ("param".equalsIgnoreCase(name)) {
			if (StringUtil.isNotBlank(value)) {
				this.param = CsUtil.buildAttributeMap(value);
			}
		} else if ("control".equalsIgnoreCase(name)) {
			this.control = value;
		} else if ("tablekey".equalsIgnoreCase(name)) {
			this.tablekey = value;
		} else if ("filters".equalsIgnoreCase(name)) {
			this.filters = this.orgFilters = value;
		} else {
			super.setValue(name, value);
		}
	}

	public Map getAffix(String name, String type) {
		this.dataSet = this.orgDataSet; // 调用父类前先还原数据集
		return super.getAffix(name, type);
	}

	public List getListItems(AbstractForm form, DataMsgBus bus, String code) {
		init(bus);
		// Single quotes in the keyword are doubled so it stays inside the quoted literals; with
		// style 12 the keyword O'B becomes %O''B%.
		if (this.condition != null) {
			// 条件中的占位符动态赋值
			this.condition = this.condition.replace("{code}", getREFStyle(code).replace("'", "''")).replace("{version}",
					MapUtils.getString(AccountsUtil.getSysVertion(), "cabbreviate"));
		}
		String dataSet = this.getDataSet();
		// Without a data set or a non-blank condition nothing is queried and null is returned.
		if (dataSet != null && !StringUtil.isBlank(this.condition)) {
			StringBuffer stringbuffer = new StringBuffer();
			// The data set is wrapped as subquery a, so it must expose code, value and name
			// columns, and " where " is appended straight after it.
			stringbuffer.append(" select top " + getREFMaxCount()
					+ " a.code as code, a.value as value, a.name as name from ( ").append(dataSet).append("  where ")
					.append(this.condition);
			if (StringUtil.isNotBlank(this.filterRules)) {
				stringbuffer.append(" and ").append(this.filterRules);
			}
			stringbuffer.append(" ) a order by a.code");
			//数据权限控制
			SqlInfo sqlinfo = new SqlInfo(stringbuffer.toString());
			// Runs the pt.before.refer.query service with the bus and the SqlInfo before the
			// data-right query.
			MS ms = new MS("pt.before.refer.query");
			ms.doService(new Object[] { bus, sqlinfo });
			return DataRightUtil.getListResult(stringbuffer.toString(), filters, bus, null);
		}
		return null;
	}

	/**
	 * Reads the keyword from the bus entry code and passes no form.
	 */
	public List<Map> getOptions(DataMsgBus bus) {
		String code = bus.getString("code");
		return getListItems(null, bus, code);
	}

	/**
	 * 对于Refer中的配置REF_MatchStyle 类的类型，根据Prefer内容，对关键字进行补充。 关键字匹配方式（ 1：左匹配 2：右匹配
	 * 12：全部关键字），
	 * 
	 * @param code
	 * 
	 * @return 补充匹配符后的关键字
	 */
	public String getREFStyle(String code) {
		// An absent or unrecognized style leaves the keyword without wildcards.
		String REF_MatchStyle = Prefer.get("REF_MatchStyle");
		if ("1".equals(REF_MatchStyle)) {
			code = code + "%";
		} else if ("2".equals(REF_MatchStyle)) {
			code = "%" + code;
		} else if ("12".equals(REF_MatchStyle)) {
			code = "%" + code + "%";
		}
		return code;
	}

	protected void init(DataMsgBus bus) {
		this.dataSet = this.orgDataSet;
		this.condition = this.orgCondition;
		this.filters = this.orgFilters;
		// A control value already on the bus takes precedence over the configured one.
		if (!bus.contain("control") && StringUtil.isNotBlank(this.control)) {
			bus.put("control", this.control);
		}
		for (String key : this.param.keySet()) {
			bus.send(key, bus.get(this.param.get(key)));
		}
		if (StringUtil.isNotBlank(this.tablekey)) {
			// The table name is checked by checkTableName before it is placed into the SQL text.
			String table = checkTableName(bus.getString(this.tablekey));
			this.dataSet = this.dataSet.replace("{tablekey}", table);
			if (StringUtil.isNotBlank(this.filters)) {
				this.filters = this.filters.replace("{tablekey}", table);
			}
		}
	}
	/**
	 * Row limit used in the top clause; subclasses can override it.
	 */
	public String getREFMaxCount(){
		return "20";
	}

	/**
	 * Only word characters and dots are allowed, and anything else raises
	 * IllegalArgumentException. A null name is returned without a check.
	 */
	private static String checkTableName(String table) {
		if (table != null && !table.matches("[\\w.]*")) {
			throw new IllegalArgumentException("Invalid table name: " + table);
		}
		return table;
	}
}
