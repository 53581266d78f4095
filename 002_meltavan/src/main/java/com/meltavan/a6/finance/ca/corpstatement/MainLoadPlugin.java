/*
 * Loads the statement grid with a running balance. doSubmitAction puts a default journal date on
 * the bus when mode is blank and takes the opening balance from getInitAmt. It then appends the
 * filter conditions built by insertSqlParam to the configured grid SQL and runs it, and
 * buildGridData prepends an opening-balance row and adds cumulative amounts. insertSqlParam is
 * shared: getInitAmt calls it with monthStart true to sum journals from the month start up to the
 * start date, without the reconciliation filter or the ordering. The {name} placeholders in the
 * appended text refer to bus keys handed to getEso.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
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

import org.apache.commons.lang.StringUtils;

public class MainLoadPlugin extends SqlPlugin implements SubmitListener
{
	public SqlInfo	gridSql, initAmtSql, statementAmtSql;

	/**
	 * An else-if chain, so each call sets at most one of the three SqlInfo fields.
	 */
	public void setValue(String parameter, String value)
	{
		if ("gridsqlid".equals(parameter))
		{
			gridSql = createSqlWithId(value);
		}
		else if ("initAmtSqlid".equals(parameter))
		{
			initAmtSql = createSqlWithId(value);
		}
		else if ("statementAmtSqlid".equals(parameter))
		{
			statementAmtSql = createSqlWithId(value);
		}
	}

	/**
	 * 功能点的提交事件
	 * @param container 功能
	 * @param eventMsgBus 传输的数据
	 */
	public void doSubmitAction(AbstractForm container, DataMsgBus eventMsgBus)
	{
		// 如果没有选择查询条件,即认为是新建页面，则默认查询参数 否则就是查询
		// 设置默认查询条件：日记账日期
		String mode = eventMsgBus.getString("mode");
		if (StringUtils.isBlank(mode))
		{
			// The default dDate goes on the bus before getInitAmt runs, so the date conditions
			// built there include it.
			insertDefaultParam(eventMsgBus);
		}
		else
		{
			insertSearchParam(eventMsgBus);
		}

		// 期初余额
		BigDecimal initAmt = getInitAmt(eventMsgBus);

		// 获得查询结果
		String pureSql = gridSql.getPureSql();
		pureSql = insertSqlParam(pureSql, eventMsgBus, false);
		// A new SqlInfo is built from the assembled text because the appended conditions exist
		// only in this string, not in the configured SQL.
		Eso eso = new SqlInfo(pureSql).getEso(eventMsgBus);
		List<Map> gridResult = getDbService().executeQuery(eso);

		// 添加期初行，计算累计金额
		gridResult = buildGridData(initAmt, gridResult);
		container.updateWidgetValue("grid", gridResult);
	}

	/**
	 * 拼sql中的条件(dmonthstartdate 表示月初日期，仅按日期查询时用到)
	 * 
	 * @param pureSql
	 * @param eventMsgBus
	 */
	public String insertSqlParam(String pureSql, DataMsgBus eventMsgBus, boolean monthStart)
	{
		// Every fragment begins with " and", so the configured SQL must end where more AND
		// conditions can follow; with no filters set, the result is pureSql plus " order by ddate"
		// when monthStart is false.
		StringBuilder condition = new StringBuilder();

		// 日记账日期
		if (StringUtils.isNotBlank(eventMsgBus.getString("dDate")))
		{
			condition.append(" and dDate = {dDate}");
		}

		// 根据不同的模式拼接条件
		String mode = eventMsgBus.getString("mode");

		// 按期间查询
		if ("byPeriod".equals(mode))
		{
			// A year with a period bounds one combined year-period range.
			if (StringUtils.isNotBlank(eventMsgBus.getString("startYear")) && StringUtils.isNotBlank(eventMsgBus.getString("startPeriod")))
			{
				// With startYear Y and startPeriod P, every later year passes, plus year Y from
				// period P on; with only one of the two set, that column alone is bounded. The end
				// bounds below work the same way.
				condition.append(" and (iYear > {startYear} or (iYear = {startYear} and iPeriod >= {startPeriod})) ");
			}
			else if (StringUtils.isNotBlank(eventMsgBus.getString("startYear")))
			{
				condition.append(" and iYear >= {startYear} ");
			}
			else if (StringUtils.isNotBlank(eventMsgBus.getString("startPeriod")))
			{
				condition.append(" and iPeriod >= {startPeriod} ");
			}
			if (StringUtils.isNotBlank(eventMsgBus.getString("endYear")) && StringUtils.isNotBlank(eventMsgBus.getString("endPeriod")))
			{
				condition.append(" and (iYear < {endYear} or (iYear = {endYear} and iPeriod <= {endPeriod})) ");
			}
			else if (StringUtils.isNotBlank(eventMsgBus.getString("endYear")))
			{
				condition.append(" and iYear <= {endYear} ");
			}
			else if (StringUtils.isNotBlank(eventMsgBus.getString("endPeriod")))
			{
				condition.append(" and iPeriod <= {endPeriod} ");
			}
		}
		// 按日期查询
		else if ("byDate".equals(mode))
		{
			String startDate = eventMsgBus.getString("startDate");
			
			// With monthStart true, the range runs from the month start up to, but not
			// including, startDate.
			if (monthStart)
			{
				// 月初日期至起始日期
				if (StringUtils.isNotBlank(startDate))
				{
					// CONVERT style 23 renders the date as yyyy-mm-dd text, so the string
					// comparisons order like dates; the upper bound leaves out startDate itself
					// because the grid query counts that day.
					condition.append(" and CONVERT(varchar(100), dDate, 23) >= {dMonthStartDate} and CONVERT(varchar(100), dDate, 23) < {startDate} ");
				}
			}
			else
			{
				if (StringUtils.isNotBlank(startDate))
				{
					// The grid's own date range includes both ends.
					condition.append(" and CONVERT(varchar(100), dDate, 23) >= {startDate} ");
				}
				if (StringUtils.isNotBlank(eventMsgBus.getString("endDate")))
				{
					condition.append(" and CONVERT(varchar(100), dDate, 23) <= {endDate} ");
				}
			}
		}

		// 银行科目
		if (StringUtils.isNotBlank(eventMsgBus.getString("cBankAcctGUID")))
		{
			condition.append(" and cBankAcctGUID = {cBankAcctGUID} ");
		}

		// 本方科目
		if (StringUtils.isNotBlank(eventMsgBus.getString("cAccountGUID")))
		{
			condition.append(" and cAccountGUID = {cAccountGUID} ");
		}

		// 结算方式
		if (StringUtils.isNotBlank(eventMsgBus.getString("cSettleModeGUID")))
		{
			condition.append(" and cSettleModeGUID = {cSettleModeGUID} ");
		}

		// 凭证类型
		if (StringUtils.isNotBlank(eventMsgBus.getString("cVouTypeID")))
		{
			condition.append(" and cVouTypeID = {cVouTypeID} ");
		}

		// 起始凭证号
		if (StringUtils.isNotBlank(eventMsgBus.getString("cStartVouCode")))
		{
			condition.append(" and cVouCode >= {cStartVouCode} ");
		}

		// 截止凭证号
		if (StringUtils.isNotBlank(eventMsgBus.getString("cEndVouCode")))
		{
			condition.append(" and cVouCode <= {cEndVouCode} ");
		}

		// DC标志
		if (StringUtils.isNotBlank(eventMsgBus.getString("iDCDir")))
		{
			condition.append(" and iDCDir = {iDCDir} ");
		}

		// 起始金额
		if (StringUtils.isNotBlank(eventMsgBus.getString("iStartAmount")))
		{
			// 本位币
			if ("1".equals(eventMsgBus.getString("isNative")))
			{
				// isNative "1" compares the native amount iAmount; any other value compares the
				// foreign amount iAmount_F, using the same entered bound.
				condition.append(" and iAmount >= {iStartAmount} ");
			}
			// 原币
			else
			{
				condition.append(" and iAmount_F >= {iStartAmount} ");
			}
		}

		// 截止金额
		if (StringUtils.isNotBlank(eventMsgBus.getString("iEndAmount")))
		{
			// 本位币
			if ("1".equals(eventMsgBus.getString("isNative")))
			{
				condition.append(" and iAmount <= {iEndAmount} ");
			}
			// 原币
			else
			{
				condition.append(" and iAmount_F <= {iEndAmount} ");
			}
		}

		// 过账状态
		if (StringUtils.isNotBlank(eventMsgBus.getString("iStatus")))
		{
			condition.append(" and iStatus = {iStatus} ");
		}

		// 凭证状态
		if (StringUtils.isNotBlank(eventMsgBus.getString("cVoucherStatus")))
		{
			// Any non-blank value selects rows that have a voucher, and the value itself is not
			// bound; cVouStatus below works the same way.
			condition.append(" and cVoucherGUID is not null");
		}

		// 单据状态
		if (StringUtils.isNotBlank(eventMsgBus.getString("cVouStatus")))
		{
			condition.append(" and cVouGuid is not null");
		}

		// 数据来源
		if (StringUtils.isNotBlank(eventMsgBus.getString("iDataSource")))
		{
			condition.append(" and iDataSource = {iDataSource} ");
		}

		// 对账状态
		if (!monthStart)
		{
			// Skipped in monthStart mode. Reconciliation "0" selects rows with a null
			// iBankContrast, and any other non-blank value selects non-null ones; the order by is
			// appended last so it follows every condition.
			String bankContrast = eventMsgBus.getString("iBankContrast");
			if (StringUtils.isNotBlank(bankContrast))
			{
				if ("0".equals(bankContrast))
				{
					condition.append(" and iBankContrast is null");
				}
				else
				{
					condition.append(" and iBankContrast is not null");
				}
			}
			condition.append(" order by ddate");
		}
		return pureSql + condition;
	}

	public BigDecimal getInitAmt(DataMsgBus eventMsgBus)
	{
		// 获取期初余额
		Eso initAmtEso = initAmtSql.getEso(eventMsgBus);
		// A null result means zero; a non-null number is cast to BigDecimal.
		Number number = getDbService().exeEsoForNumber(initAmtEso);
		BigDecimal initAmt = new BigDecimal(0);
		if (number != null)
		{
			initAmt = (BigDecimal) number;
		}

		// 按日期查询，累计月初余额+月初至起始日期间余额
		if ("byDate".equals(eventMsgBus.getString("mode")))
		{
			// 获取起始日期所在期间内日记账金额
			Map<String, Object> periodMap = CashUtil.getPeriodByDate(eventMsgBus.getString("startDate"));
			Map<String, Object> queryDateMap = CashUtil.getDateMap(periodMap.get("iyear").toString(), periodMap.get("imonth").toString());
			eventMsgBus.send("dMonthStartDate", queryDateMap.get("dBeginDate"));
			String statementSqlTemp = statementAmtSql.getPureSql();
			statementSqlTemp = insertSqlParam(statementSqlTemp, eventMsgBus, true);
			Eso statementEso = new SqlInfo(statementSqlTemp).getEso(eventMsgBus);
			Number statementAmtNum = getDbService().exeEsoForNumber(statementEso);
			BigDecimal statementAmt = new BigDecimal(0);
			if (statementAmtNum != null)
			{
				statementAmt = (BigDecimal) statementAmtNum;
			}
			initAmt = initAmt.add(statementAmt);
		}
		return initAmt;
	}

	/**
	 * Returns a new list: the opening-balance row first, then the query rows, each changed in
	 * place. With initAmt 100, a row with iAmountJF 30 and iAmountDF 10 gets amount 120, and a
	 * next row with iAmountDF 50 gets 70. amount_F is that running balance times the row's
	 * iExchRate. A null JF or DF counts as 0, and an empty result gives just the opening row.
	 */
	public List<Map> buildGridData(BigDecimal initAmt, List<Map> gridResult)
	{
		List<Map> gridData = new ArrayList<Map>();
		Map<String, Object> initBalance = new HashMap<String, Object>();
		initBalance.put("cSummary", "期初余额");
		initBalance.put("amount", initAmt);
		gridData.add(initBalance);

		// 计算每行数据的累计金额
		BigDecimal currentAmt = initAmt;
		for (Map<String, Object> row : gridResult)
		{
			String iAmountJF = (row.get("iAmountJF") == null) ? "0" : row.get("iAmountJF").toString();
			BigDecimal JF = new BigDecimal(iAmountJF);
			String iAmountDF = (row.get("iAmountDF") == null) ? "0" : row.get("iAmountDF").toString();
			BigDecimal DF = new BigDecimal(iAmountDF);
			currentAmt = currentAmt.add(JF).subtract(DF);
			row.put("amount", currentAmt);
			row.put("amount_F", currentAmt.multiply(((BigDecimal)row.get("iExchRate"))));
		}
		gridData.addAll(gridResult);
		return gridData;
	}

	/**
	 * 新建时添加默认查询参数
	 * @param eventMsgBus
	 */
	public void insertDefaultParam(DataMsgBus eventMsgBus)
	{
		// 默认日记账日期为登录日期，如果登录日期不在当前期间内，则默认为当前期间的开始日期
		String loginDate = CashUtil.getLoginDate();
		// A login date outside the current year and period is replaced by the first day of the
		// current period.
		if (!CashUtil.dateInPeriod(loginDate, CashUtil.getCurYear(), CashUtil.getCurPeriod()))
		{
			loginDate = CashUtil.getCurDateMap().get("dBeginDate").toString();
		}
		eventMsgBus.send("dDate", loginDate);
	}

	/**
	 * 添加查询条件
	 * @param eventMsgBus
	 */
	public void insertSearchParam(DataMsgBus eventMsgBus)
	{
		
	}
	
}
