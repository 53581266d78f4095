/*
 * Fills the cancel form's period list on submit. It runs the configured bank-side period query and
 * a fixed corp-side period query, both narrowed by buildPeriodSql. The two results are merged so
 * that each period appears once. Placeholders in braces are bound from the bus by getEso. When no
 * period is found, the period value, the contrast-date list and the bus entry are cleared so that
 * dependent widgets show nothing stale.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 银行自动对账->取消对账->对账期间的加载
 * 
 */
public class CancelFormLoadPlugin extends SqlPlugin implements SubmitListener {
	/**
	 * Bank-side period query, set only by setValue under "periodsqlid"; doSubmitAction
	 * dereferences it, so that property must be configured first.
	 */
	public SqlInfo periodsql;

	public void setValue(String propcode, String propval) {

		if ("periodsqlid".equals(propcode)) {
			periodsql = createSqlWithId(propval);
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		String bankperiod2 = periodsql.getPureSql();

		String bankpsql = buildPeriodSql(bankperiod2, bus);

		List banks = getDbService().executeQuery(new SqlInfo(bankpsql).getEso(bus));

		/* 取企业中使用的期间 */
		bankperiod2 = createSqlWithId("finance_ca_bankcontrast_cancel.corpPeriod").getPureSql();

		String corppsql = buildPeriodSql(bankperiod2, bus);

		List corps = getDbService().executeQuery(new SqlInfo(corppsql).getEso(bus));

		/* 将银行使用的期间与企业使用的期间合并 */
		List periods = new ArrayList();

		periods.addAll(banks);

		// Corp rows equal to some bank row are removed before appending. Map equality needs every
		// column to match, so a period found on both sides appears once, and bank rows stay ahead
		// of corp rows.
		for (Iterator iter = periods.iterator(); iter.hasNext();) {
			Map pmap = (Map) iter.next();

			if (corps.contains(pmap)) {
				corps.remove(pmap);
			}
		}

		periods.addAll(corps);

		form.updateWidgetLocalData("period", periods);

		// 如果查询不出期间，将清空控件的值
		if (periods.size() == 0) {
			form.updateWidgetValue("period", "");
			form.updateWidgetLocalData("contrastDate", periods);
			bus.send("period", "");
		}

	}

	/**
	 * Appends filter clauses to sql, so sql must already have a where clause that " and ..." can
	 * extend. The two account conditions are always added; the range depends on mode. For example,
	 * mode byPeriod with startYear 2009 and startPeriod 3 yields iYear > 2009 or (iYear = 2009 and
	 * iPeriod >= 3). A mode other than byPeriod or byDate adds no range.
	 */
	public String buildPeriodSql(String sql, DataMsgBus bus) {
		StringBuilder sb = new StringBuilder();

		sb.append(" and cBankAcctGUID = {cBankAcctGUID} ");
		sb.append(" and cAccountGUID = {cAccountGUID} ");

		String mode = bus.getString("mode");

		if ("byPeriod".equals(mode)) {
			// A year with a period bounds one combined year-period range; a period alone bounds
			// the periods of every year.
			boolean hasStartYear = StringUtils.isNotBlank(bus.getString("startYear"));
			boolean hasStartPeriod = StringUtils.isNotBlank(bus.getString("startPeriod"));
			if (hasStartYear && hasStartPeriod) {
				sb.append(" and (iYear > {startYear} or (iYear = {startYear} and iPeriod >= {startPeriod})) ");
			} else if (hasStartYear) {
				sb.append(" and iYear >= {startYear} ");
			} else if (hasStartPeriod) {
				sb.append(" and iPeriod >= {startPeriod} ");
			}

			boolean hasEndYear = StringUtils.isNotBlank(bus.getString("endYear"));
			boolean hasEndPeriod = StringUtils.isNotBlank(bus.getString("endPeriod"));
			if (hasEndYear && hasEndPeriod) {
				sb.append(" and (iYear < {endYear} or (iYear = {endYear} and iPeriod <= {endPeriod})) ");
			} else if (hasEndYear) {
				sb.append(" and iYear <= {endYear} ");
			} else if (hasEndPeriod) {
				sb.append(" and iPeriod <= {endPeriod} ");
			}

		} else if ("byDate".equals(mode)) {
			if (StringUtils.isNotBlank(bus.getString("startDate"))) {
				sb.append(" and dContrastDate >= {startDate} ");
			}

			if (StringUtils.isNotBlank(bus.getString("endDate"))) {
				sb.append(" and dContrastDate <= {endDate} ");
			}
		}

		return sql + sb;
	}
}
