/*
 * Loads one page of bank statement rows for the selected bank account into the grid, each with a
 * running balance. setValue binds the three SQL definitions, which must all be configured before a
 * submit reaches them. doSubmitAction resolves the account and currency, reads the opening
 * parameters and amount, and filters through buildDataSql. It then pages by 15 rows and fills
 * iRemain through insertAmount, carrying the balance across earlier pages.
 */
package com.meltavan.a6.finance.ca.bankstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.Page;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainLoadPlugin extends SqlPlugin implements SubmitListener {

	// 初始化参数sql
	public SqlInfo initParamSql;
	// 期初余额查询
	public SqlInfo initAmountSql;
	// 业务数据查询sql
	public SqlInfo loadDataSql;

	/**
	 * 初始化成员变量
	 */
	public void setValue(String xpath, String value) {
		// initsqlid feeds the opening amount query, not the init parameter query, which comes from
		// initparamsqlid; unknown keys are ignored.
		if ("initsqlid".equals(xpath)) {
			initAmountSql = createSqlWithId(value);
		} else if ("loadsqlid".equals(xpath)) {
			loadDataSql = createSqlWithId(value);
		} else if ("initparamsqlid".equals(xpath)) {
			initParamSql = createSqlWithId(value);
		}
	}

	/**
	 * 业务数据查询 (备注：先根据条件查询对应数据，然后根据余额方向逐行计算余额，再刷新表格)
	 */
	public void doSubmitAction(AbstractForm absForm, DataMsgBus bus) {
		// 银行账号GUID
		String cBankAcctGUID = bus.getString("cBankAcctGUID");
		// With no bank account the form is left as it is, grid included.
		if (StringUtils.isBlank(cBankAcctGUID)) {
			return;
		}
		// 查询账户GUID
		String cCurrencyGUID = CashUtil.getAccount(cBankAcctGUID);
		bus.send("cAccountGUID", cCurrencyGUID);
		absForm.updateWidgetValue("cAccountGUID", cCurrencyGUID);
		absForm.updateWidgetValue("cCurrencyGUID", CashUtil
				.getCurrency(cCurrencyGUID));

		// 初始化参数
		Eso initParamEso = initParamSql.getEso(bus);
		List initRs = getDbService().executeQuery(initParamEso);
		// Without initial parameters the grid is cleared and no data query runs.
		if (initRs == null || initRs.size() == 0) {
			absForm.updateWidgetValue("grid", new ArrayList());
			return;
		}
		Map initParamRs = (Map) initRs.get(0);
		// 余额方向
		String iBalanceDir = initParamRs.get("iBalanceDir").toString();
		absForm.updateWidgetValue("iBalanceDir", iBalanceDir);
		bus.send("iBalanceDir", iBalanceDir);
		// 期初日期
		absForm.updateWidgetValue("dStartDate", initParamRs.get("dStartDate"));
		// 期初参数时间戳
		absForm.updateWidgetValue("cInitParaTimeStamp", initParamRs
				.get("cInitParaTimeStamp"));

		// 期初余额
		Eso paramRow = initAmountSql.getEso(bus);

		Number initAmount = getDbService().exeEsoForNumber(paramRow);
		BigDecimal initAmountBigDecimal = new BigDecimal(0);
		// A null opening amount counts as zero; any other result must be a BigDecimal.
		if (initAmount != null) {
			initAmountBigDecimal = (BigDecimal) initAmount;
		}

		// 主表信息
		String loadAllSql = this.buildDataSql(bus, loadDataSql.getPureSql());
		// 设置分页
		Page.setPageSize(bus, 15);
		// The page size of 15 is set before the paged query runs; the same 15 is used below to
		// count the rows on earlier pages.
		List displayRs = getDbService().getListResultByPage(bus,
				new SqlInfo(loadAllSql));
		// 插入余额信息
		if (displayRs == null) {
			absForm.updateWidgetValue("grid", new ArrayList());
			return;
		}
		// From the second page on, the rows of the earlier pages move the balance the page starts
		// from.
		String curpage = bus.getString("pt_control_currentpage");
		// Example: on page 3 the whole filtered result is fetched again, and its first 30 rows are
		// run through insertAmount from the opening amount; the last of those balances becomes the
		// start for this page. If fewer rows exist, all of them are used. On page 1 or with no
		// page number, the opening amount is used directly. curpage must parse as an integer.
		if (StringUtils.isNotBlank(curpage) && Integer.parseInt(curpage.trim()) > 1) {
			List earlierRs = getDbService().executeQuery(new SqlInfo(loadAllSql).getEso(bus));
			earlierRs = earlierRs.subList(0, Math.min(earlierRs.size(), (Integer.parseInt(curpage.trim()) - 1) * 15));
			insertAmount(earlierRs, initAmountBigDecimal, iBalanceDir);
			if (!earlierRs.isEmpty()) {
				initAmountBigDecimal = (BigDecimal) ((Map) earlierRs.get(earlierRs.size() - 1)).get("iRemain");
			}
		}
		insertAmount(displayRs, initAmountBigDecimal, iBalanceDir);
		absForm.updateWidgetValue("grid", displayRs);
	}

	/**
	 * 插入余额信息，按余额方向逐行累计余额
	 */
	public void insertAmount(List<Map> displayRs,
			BigDecimal initAmountBigDecimal, String iBalanceDir) {
		// Each row adds iAmount times iDCDir times iBalanceDir to the running total and stores it
		// in iRemain. For example, opening 100, direction 1 and rows (50, -1) then (20, 1) give 50
		// then 70. Rows must carry non-null iAmount and iDCDir.
		BigDecimal balanceBigdecimal = new BigDecimal(iBalanceDir);
		for (Map row : displayRs) {
			// 借贷金额 * 收支标识
			BigDecimal iAmountBigdecimal = new BigDecimal(row.get("iAmount")
					.toString()).multiply(new BigDecimal(row.get("iDCDir")
					.toString()));
			// 为期初余额 + 移动后的实际金额
			initAmountBigDecimal = initAmountBigDecimal.add(iAmountBigdecimal
					.multiply(balanceBigdecimal));
			row.put("iRemain", initAmountBigDecimal);
		}
	}

	/**
	 * 根据查询条件拼接sql
	 */
	public String buildDataSql(DataMsgBus bus, String rawSql) {
		// Date, year and period bounds are each optional and combined with "and", with no mode
		// switch. A year with a period bounds one combined year-period range.
		StringBuilder styleSql = new StringBuilder();
		// The conditions start with "and" and end with "order by ddate", so rawSql must end inside
		// a WHERE clause and have no ORDER BY. Values stay as named placeholders.
		styleSql
				.append("and cBankAcctGUID = {cBankAcctGUID} and cAccountGUID = {cAccountGUID} ");

		// 编号.片段
		String cStartNumber = bus.getString("cStartNumber");
		String cEndNumber = bus.getString("cEndNumber");
		// 日期
		String dStartDate = bus.getString("startDate");
		String dEndDate = bus.getString("endDate");
		// 期间
		String iStartYear = bus.getString("startYear");
		String iEndYear = bus.getString("endYear");
		String iStartPeriod = bus.getString("startPeriod");
		String iEndPeriod = bus.getString("endPeriod");

		String cSettleModeGUID = bus.getString("cSettleModeGUID");
		String iDCDir = bus.getString("iDCDir");
		String iStartAmount = bus.getString("iStartAmount");
		String iEndAmount = bus.getString("iEndAmount");
		String iBankContrast = bus.getString("iBankContrast");

		if (StringUtils.isNotBlank(cStartNumber)) {
			styleSql.append(" and cSettleNo >= {cStartNumber} ");
		}
		if (StringUtils.isNotBlank(cEndNumber)) {
			styleSql.append(" and cSettleNo <= {cEndNumber} ");
		}
		if (StringUtils.isNotBlank(dStartDate)) {
			// 如果存在日期起始日期
			styleSql
					.append(" and CONVERT(varchar(100),t.dDate, 23) >= {startDate} ");
		}
		if (StringUtils.isNotBlank(dEndDate)) {
			styleSql
					.append(" and CONVERT(varchar(100),t.dDate, 23) <= {endDate} ");
		}

		// Example: startYear 2023 with startPeriod 5 keeps every period of later years and periods
		// 5 onward of 2023. A year alone keeps whole years from it on, and a period alone applies
		// in every year.
		if (StringUtils.isNotBlank(iStartYear) && StringUtils.isNotBlank(iStartPeriod)) {
			styleSql.append(" and (iYear > {startYear} or (iYear = {startYear} and iPeriod >= {startPeriod})) ");
		} else if (StringUtils.isNotBlank(iStartYear)) {
			styleSql.append(" and iYear >= {startYear} ");
		} else if (StringUtils.isNotBlank(iStartPeriod)) {
			styleSql.append(" and iPeriod >= {startPeriod} ");
		}
		if (StringUtils.isNotBlank(iEndYear) && StringUtils.isNotBlank(iEndPeriod)) {
			styleSql.append(" and (iYear < {endYear} or (iYear = {endYear} and iPeriod <= {endPeriod})) ");
		} else if (StringUtils.isNotBlank(iEndYear)) {
			styleSql.append(" and iYear <= {endYear} ");
		} else if (StringUtils.isNotBlank(iEndPeriod)) {
			styleSql.append(" and iPeriod <= {endPeriod} ");
		}
		if (StringUtils.isNotBlank(cSettleModeGUID)) {
			styleSql.append(" and cSettleModeGUID = {cSettleModeGUID} ");
		}
		if (StringUtils.isNotBlank(iDCDir)) {
			styleSql.append(" and iDCDir = {iDCDir} ");
		}
		if (StringUtils.isNotBlank(iStartAmount)) {
			styleSql.append(" and iAmount >= {iStartAmount} ");
		}
		if (StringUtils.isNotBlank(iEndAmount)) {
			styleSql.append(" and iAmount <= {iEndAmount} ");
		}
		// 0 keeps rows with a null iBankContrast and 1 keeps rows where it is set; other values
		// add no condition.
		if (StringUtils.isNotBlank(iBankContrast)) {
			if ("0".equals(iBankContrast)) {
				styleSql.append(" and iBankContrast is null");
			} else if ("1".equals(iBankContrast)) {
				styleSql.append(" and iBankContrast is not null");
			}
		}
		// 排序
		styleSql.append(" order by ddate");
		return rawSql + styleSql;
	}
}
