/*
 * Builds the rows of a cash statement grid: an opening balance row followed by statement rows that
 * carry running balances. getDataList sets a default date when no mode is given, then getInitAmt
 * and getStatementData fetch the opening amounts and the movements for the range from getFromDate
 * and getToDate. buildGridData adds the running totals. Print requests are limited in row count
 * and formatted with the accuracy and format maps set through setValue, and getGrid rebuilds the
 * grid header from copied columns.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.print.util.PrintFormat;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.Column;
import com.meltavan.platform.view.basicWidget.grid.Grid;
import com.meltavan.platform.view.basicWidget.grid.Header;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CashFormat extends CommonDynamicGridPlugin {
	/**
	 * Both maps are parsed from configured attribute strings in setValue; while accuracy is null,
	 * getDataList applies no print formatting.
	 */
	private Map<String, String> accuracy = null;// 精度
	private Map<String, String> format = null;// 格式化类型

	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(AbstractForm form, DataMsgBus bus) {
		// With no mode, a single dDate is set, so getFromDate and getToDate both return it and the
		// query covers one day.
		if (StringUtils.isBlank(bus.getString("mode"))) {
			// 登录日期在当前期间内则取登录日期
			String loginDate = CashUtil.getLoginDate();
			if (CashUtil.dateInPeriod(loginDate, CashUtil.getCurYear(), CashUtil.getCurPeriod())) {
				bus.send("dDate", loginDate);
			} else { // 否则取当前期间的第一天
				bus.send("dDate", CashUtil.getCurDateMap().get("dBeginDate").toString());
			}
		}
		Map dateMap = this.getInitAmt(bus);
		List<Map> cashstatements = this.getStatementData(bus);
		// 实际查询出来的数据
		List gridData = this.buildGridData(dateMap, cashstatements);
		// The presence of this control info marks a print request.
		Object printSign = bus.getControlInfo("pt_control_printcolname");
		// The count includes the opening row, so 2001 rows in total are rejected while 2000 pass.
		if (printSign != null && gridData != null && !gridData.isEmpty() && gridData.size() > 2000) {
			throw new CodeException("commonQuery.print.tomuch.recorder", new String[] { "2000" });
		}
		if (printSign != null && gridData != null && !gridData.isEmpty() && accuracy != null) {
			Map staticFormat = PrintFormat.getStaticFormat(this.format, this.accuracy);
			bus.setControlInfo("printstaticformat", staticFormat);
			for (Map row : (List<Map>) gridData) {
				PrintFormat.handlerRow(row, this.format, this.accuracy, staticFormat);
			}
		}
		// 编号顺延
		int i = 1;
		// The maps in cashstatements are the same objects held in gridData, so this numbers the
		// returned statement rows 1, 2, 3 and so on, while the opening row keeps type 0.
		if(cashstatements.size()>0&&!cashstatements.isEmpty()){
			for (Map map : cashstatements) {
				map.put("type", new BigDecimal(i));
				i++;
			}
		}
		return gridData;
	}

	/**
	 * Puts the range bounds on the bus for the SQL. Only the formatload and printall actions run a
	 * query; any other action returns an empty list, leaving just the opening row.
	 */
	public List<Map> getStatementData(DataMsgBus bus) {
		bus.send("from", this.getFromDate(bus));
		bus.send("to", this.getToDate(bus));
		String operfun = bus.getCurrentAction();
		List<Map> list = new ArrayList<Map>();
		if ("formatload".equals(operfun)) {
			String sql = SqlInfo.createWithId("finance_ca_cashstatement_main.data").getRawSql();
			Eso eso = new SqlInfo(sql).getEso(bus);
			list = this.getDbService(null).executeQuery(eso);
		}
		if ("printall".equals(operfun)) {
			String sql = SqlInfo.createWithId("finance_ca_cashstatement_main.printall").getRawSql();
			list = this.getDbService(null).executeQuery(new SqlInfo(sql).getEso(bus));
		}
		return list;
	}

	/**
	 * Fetches the opening balance for the from date; buildGridData expects the result to hold
	 * iBalanceAMT and iBalanceAMT_F.
	 */
	public Map getInitAmt(DataMsgBus bus) {
		Map map = new HashMap();
		String sql;
		sql = SqlInfo.createWithId("finance_ca_cashstatement_main.getInitAMT").getRawSql();
		bus.send("from", this.getFromDate(bus));
		map = SqlUtil.exeForMap(new SqlInfo(sql).getEso(bus));
		return map;
	}

	public List<Map> buildGridData(Map initAmt, List<Map> data) {
		List<Map> datalist = new ArrayList<Map>();
		// 添加期初的数据
		Map initRow = new HashMap();
		initRow.put("cSummary", "\u671f\u521d\u4f59\u989d");
		// Both balances must be present, since they are converted through toString into
		// BigDecimal.
		BigDecimal amt = new BigDecimal(initAmt.get("iBalanceAMT").toString());
		BigDecimal amt_f = new BigDecimal(initAmt.get("iBalanceAMT_F").toString());
		initRow.put("amount", amt);
		initRow.put("amount_F", amt_f);
		initRow.put("cGUID", 0);
		initRow.put("type", 0);
		initRow.put("ord", 0);
		datalist.add(initRow);
		// Each row's balance is the previous balance plus debit minus credit, with null amounts
		// taken as 0: opening 100, then debit 30 and credit 10 gives 120, then credit 50 gives 70.
		// Foreign amounts (_F) are carried the same way, separately.
		for (Map row : data) {
			String debitFStr = row.get("iAmountJF_F") == null ? "0" : row.get("iAmountJF_F").toString();
			BigDecimal debitF = new BigDecimal(debitFStr);
			String creditFStr = row.get("iAmountDF_F") == null ? "0" : row.get("iAmountDF_F").toString();
			BigDecimal creditF = new BigDecimal(creditFStr);
			amt_f = amt_f.add(debitF).subtract(creditF);
			row.put("amount_F", amt_f);
			String debitStr = row.get("iAmountJF") == null ? "0" : row.get("iAmountJF").toString();
			BigDecimal debit = new BigDecimal(debitStr);
			String creditStr = row.get("iAmountDF") == null ? "0" : row.get("iAmountDF").toString();
			BigDecimal credit = new BigDecimal(creditStr);
			// 总共的数额
			amt = amt.add(debit).subtract(credit);
			row.put("amount", amt);
		}
		// The statement maps are changed in place and appended after the opening row.
		datalist.addAll(data);
		return datalist;
	}

	/**
	 * Replaces the cloned grid's header with new Column objects copying each listed attribute of
	 * the source columns, keeping the header's event and grid name.
	 */
	public Grid getGrid(AbstractForm form, DataMsgBus bus) {
		Grid grid = (Grid) form.getClonedWidget(this.getGridName());
		Header srcHeader = grid.getHeader();
		List srcCols = srcHeader.getHeadRows();
		Header newHeader = new Header();
		if (srcCols != null && !srcCols.isEmpty()) {
			int length = srcCols.size();
			for (int i = 0; i < length; i++) {
				Column tmpColumn = (Column) srcCols.get(i);
				Column newCol = new Column(tmpColumn.getName(), tmpColumn.getLabel());
				newCol.setAccrcol(tmpColumn.getAccrcol());
				newCol.setAccuracy(tmpColumn.getAccuracy());
				newCol.setAlign(tmpColumn.getAlign());
				newCol.setAttr(tmpColumn.getAttr());
				newCol.setBlank(tmpColumn.getBlank());
				newCol.setColor(tmpColumn.getColor());
				newCol.setFomula(tmpColumn.getFomula());
				newCol.setFormat(tmpColumn.getFormat());
				newCol.setHidden(tmpColumn.getHidden());
				newCol.setHj(tmpColumn.getHj());
				newCol.setIgnore(tmpColumn.getIgnore());
				newCol.setLock(tmpColumn.getLock());
				newCol.setMinwidth(tmpColumn.getMinwidth());
				newCol.setReferWidgets(tmpColumn.getReferWidgets());
				newCol.setSort(tmpColumn.getSort());
				newCol.setType(tmpColumn.getType());
				newCol.setUrl(tmpColumn.getUrl());
				newCol.setValidator(tmpColumn.getValidator());
				newCol.setViid(tmpColumn.getViid());
				newCol.setWidth(tmpColumn.getWidth());
				newHeader.addColumn(newCol);
			}

		}
		newHeader.setEvent(srcHeader.getEvent());
		newHeader.setGridName(srcHeader.getGridName());
		grid.setHeader(newHeader);
		return grid;
	}

	/**
	 * A set dDate wins; otherwise byPeriod mode takes startYear and startPeriod directly as iyear
	 * and imonth, and any other mode derives the period from startDate.
	 */
	public Map getPeriodMap(DataMsgBus bus) {
		Map map = new HashMap();
		String dDate = bus.getString("dDate");
		if (StringUtils.isBlank(dDate)) {
			if ("byPeriod".equals(bus.getString("mode"))) {
				String year = bus.getString("startYear");
				String period = bus.getString("startPeriod");
				map.put("iyear", year);
				map.put("imonth", period);
			} else {
				map = CashUtil.getPeriodByDate(bus.getString("startDate"));
			}
		} else {
			map = CashUtil.getPeriodByDate(dDate);
		}
		return map;
	}

	/**
	 * Uses the same precedence as getPeriodMap; in byPeriod mode the start is the first day of the
	 * start period.
	 */
	public String getFromDate(DataMsgBus bus) {
		String fromDate = "";
		String dDate = bus.getString("dDate");
		if (StringUtils.isBlank(dDate)) {
			if ("byPeriod".equals(bus.getString("mode"))) {
				String year = bus.getString("startYear");
				String period = bus.getString("startPeriod");
				Map periodMap = CashUtil.getDateMap(year, period);
				fromDate = periodMap.get("dBeginDate").toString();
			} else {
				fromDate = bus.get("startDate").toString();
			}
		} else {
			fromDate=dDate;
		}
		return fromDate;
	}

	/**
	 * In byPeriod mode the end is the last day of the end period; with dDate set, from and to are
	 * equal.
	 */
	public String getToDate(DataMsgBus bus) {
		String from = "";
		String dDate = bus.getString("dDate");
		if (StringUtils.isBlank(dDate)) {
			if ("byPeriod".equals(bus.getString("mode"))) {
				String year = bus.getString("endYear");
				String period = bus.getString("endPeriod");
				Map periodMap = CashUtil.getDateMap(year, period);
				from = periodMap.get("dEndDate").toString();
			} else {
				from = bus.get("endDate").toString();
			}
		} else {
			from = dDate;
		}
		return from;
	}

	/**
	 * The superclass receives every property first; blank values leave any previously built map in
	 * place.
	 */
	@Override
	public void setValue(String property, String value) {
		super.setValue(property, value);
		if ("accuracy".equals(property) && value != null && !value.equals("")) {
			this.accuracy = CsUtil.buildAttributeMap(value);
		} else if ("format".equals(property) && value != null && !value.equals("")) {
			this.format = CsUtil.buildAttributeMap(value);
		}
	}

	/**
	 * Always returns the printall statement, whatever the bus holds.
	 */
	@Override
	public SqlInfo getSqlAfterDobefore(DataMsgBus bus) {
		String sql = SqlInfo.createWithId("finance_ca_cashstatement_main.printall").getRawSql();
		return new SqlInfo(sql);
	}

}
