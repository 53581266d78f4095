/*
 * Builds the editable cash count grid for a form and keeps its book amount and difference current.
 * doSubmitAction reads rows from rowsql, columns from colsql and saved cell values from dbDataSql,
 * and appends a total row. It stores each row's conversion and each column's iColConversion as
 * comma-joined strings in the rowConversion and colConversion widgets. The grid's edit script
 * reads those strings to keep row sums, the total, checkamount and diffamount updated on the
 * client. getAmount supplies the book amount for the period of dDate through amountsql.
 */
package com.meltavan.a6.finance.ca.cashcheck;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.Column;
import com.meltavan.platform.view.basicWidget.grid.Event;
import com.meltavan.platform.view.basicWidget.grid.Grid;
import com.meltavan.platform.view.basicWidget.grid.Header;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewFormLoadPlugin
	 extends SqlPlugin
	 implements SubmitListener
{
	public SqlInfo rowsql;//获取表行的SQL
	public SqlInfo colsql;//获取表列的SQL
	public SqlInfo dbDataSql;//获得表数据
	public SqlInfo amountsql;

	
	/**
	 * Each recognised key binds a named query. All four must be set before the grid is built; the
	 * loadcashamt action needs only amountsql.
	 */
	public void setValue(String key, String value)
	{
		if ("rowsql".equals(key)) {
			this.rowsql = createSqlWithId(value);
		} else if ("colsql".equals(key)) {
			this.colsql = createSqlWithId(value);
		} else if ("dbDataSql".equals(key)) {
			this.dbDataSql = createSqlWithId(value);
		} else if ("amountsql".equals(key)) {
			this.amountsql = createSqlWithId(value);
		}
	}

	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		String cAction = bus.getCurrentAction();
		// cancel reloads the header first so its values are on the bus for the queries below, then
		// falls through to rebuild the grid. loadcashamt only refreshes the amount and the
		// difference, then returns.
		if ("cancel".equals(cAction)) {
			loadData(form, bus);
		} else if ("loadcashamt".equals(cAction)) {
			BigDecimal amt = new BigDecimal(getAmount(bus).toString());
			form.updateWidgetValue("amount", amt);
			String checkAmountStr = bus.getString("checkamount");
			BigDecimal checkAmount = new BigDecimal(0);
			if(StringUtils.isBlank(checkAmountStr)) {
                checkAmount = new BigDecimal(0);
            } else {
                checkAmount = new BigDecimal(bus.getString("checkamount"));
            }
			// The difference is checkamount minus amount; for example, 1000 counted against 950
			// gives 50. A blank but non-null checkamount counts as 0, while a null one leaves
			// diffamount unchanged.
			if(checkAmountStr != null && amt != null) {
                form.updateWidgetValue("diffamount", checkAmount.subtract(amt));
            }
			return;
		}
		else if (StringUtils.isBlank(bus.getString("amount"))) {
			// For all other actions, the amount is filled only when the bus has none.
			form.updateWidgetValue("amount", getAmount(bus));
		}
		Eso eso = this.rowsql.getEso(bus);
		List rowslist = getDbService().executeQuery(eso);
		String[] rows = new String[rowslist.size()];
		for(Iterator itRowsList = rowslist.iterator();itRowsList.hasNext();){
            Map row = (Map)itRowsList.next();
            rows[rowslist.indexOf(row)] = row.get("conversion").toString();
        }
		//追加合计行
		Map totalRow = new HashMap();
		totalRow.put("unit", "合计");
		totalRow.put("cguid", "total");
		// The total row is added after rows is built, so rows holds one factor per data row; the
		// script relies on this to reject edits on the last grid row.
		rowslist.add(totalRow);

		eso = this.colsql.getEso(bus);
		List colslist = getDbService().executeQuery(eso);
		String[] cols = new String[colslist.size()];
		for(Iterator itColList = colslist.iterator();itColList.hasNext();){
            Map col = (Map)itColList.next();
            cols[colslist.indexOf(col)] = col.get("iColConversion").toString();
        }
		//从数据库中获取的体
		eso = this.dbDataSql.getEso(bus);
		List datalist = initGridData(rowslist, getDbService().executeQuery(eso));
		form.updateWidgetValue("rowConversion",StringUtils.join(rows, ","));
		form.updateWidgetValue("colConversion",StringUtils.join(cols, ","));
		Grid grid = buildGrid(colslist);
		int height = 0;
		// The grid is 40px tall per row, total row included.
		height = rowslist.size() * 40;
		grid.setHeight(height + "px");
		form.updateBasicWidget("grid", grid, bus);
		form.updateWidgetValue("grid",datalist);
	}
	public Number getAmount(DataMsgBus bus) {
		// dDate is mapped to a fiscal year and period. These are sent on the bus with the period's
		// begin date as dMonthStartDate so that amountsql can bind them; a null result becomes 0.
		Map dateMap = CashUtil.getPeriodByDate(bus.getString("dDate"));
	    String iYear = dateMap.get("iyear").toString();
	    String iPeriod = dateMap.get("imonth").toString();
	    bus.send("iYear", iYear);
	    bus.send("iPeriod", iPeriod);
		bus.send("dMonthStartDate",CashUtil.getDateMap(iYear, iPeriod).get("dBeginDate"));
	    Eso eso = this.amountsql.getEso(bus);
	    Number amt = getDbService().exeEsoForNumber(eso);
	    if(amt==null) {
            amt = 0;
        }
	    return amt;
  }
	/**
	 * 初始化重构数据列表
	 * @param exp	expModelRow
	 * @param dtl	expDtl
	 */
	public List<Map> initGridData(List<Map> exp,List<Map> dtl){
		// With no saved details, the row templates are returned unchanged, total row included.
		if(dtl.isEmpty()) {
            return exp;
        }
		List<Map> newList = new ArrayList();
		Map dtlMap = new HashMap();
		Map tmpData = new HashMap();
		//存放表体key和value
		Map rowMap = new HashMap();
		Map itemMap;
        BigDecimal value;
        for(Iterator it = exp.iterator();it.hasNext();){
			itemMap = (Map)it.next();
			rowMap.put(itemMap.get("cguid"), itemMap);
		}
		String currRow = "";
		String currCol;
		for(Iterator it = dtl.iterator();it.hasNext();){
			tmpData = (Map)it.next();
			//新行。
			if(!currRow.equals(tmpData.get("cRowId").toString()))
			{
				currRow = tmpData.get("cRowId").toString();
				if(!dtlMap.isEmpty())
					newList.add(dtlMap);
			}
			currCol = tmpData.get("cColId").toString();
            dtlMap = (Map)rowMap.get(currRow);
            value = new BigDecimal(tmpData.get("iValue").toString());
			if (value.compareTo(BigDecimal.ZERO) ==0 ) {
				dtlMap.put(currCol,"");
				continue;
			}
			dtlMap.put(currCol, value);
		}


		newList.add(dtlMap);
		return newList;
	}
	public Grid buildGrid(List<Map> list)
	{
		Grid grid = new Grid();
		grid.setName("grid");
		grid.setSubmitall("true");
		grid.setState("new,edit");
		grid.setSequencenum("hidden");
		Header header = new Header();
		Column column = new Column();
		column.setName("unit");
		column.setLabel("单位");
		header.addColumn(column);
		Column column1 = new Column();
		column1.setName("cguid");
		column1.setLabel("crowguid");
		column1.setHidden("true");
		header.addColumn(column1);

		// Adds one editable numeric column per colslist entry, named by its cGUID, the same key
		// initGridData fills from cColId. The column labelled 其他 shows one decimal place.
		for (Map map : list)
		{
			Column c = new Column();
			c.setName(map.get("cGUID").toString());
			c.setLabel(map.get("cColUnit").toString());
			c.setWidth("80px");
			c.setType("ed");
			if("其他".equals(map.get("cColUnit").toString())) {
                c.setFormat("0,000.0");
            } else {
                c.setFormat("0,000");
            }
			c.setAttr("num:true");
			header.addColumn(c);
		}


		Column columnE = new Column();
		columnE.setName("sum");
		columnE.setLabel("小计金额");
		columnE.setType("nro");
		columnE.setFormat("0,000.00");
		header.addColumn(columnE);

		//添加事件
		Event event = new Event();
		// The script refuses edits on the last row, which is the total row. For a changed value it
		// rejects a cell amount over 1,000,000,000. Otherwise it shifts the row sum and the total
		// by (new − old) × row factor × column factor, copies the total to checkamount and sets
		// diffamount to total − amount. For example, factors 100 and 1 with 2 changed to 5 add 300
		// to both sums.
		event.setOnEditCellHandler("var rows = PT.wid('grid').getRowsNum();"+
				"if (rowId == rows) return false;"+
				"if (state==2  && newValue != oldValue) {"+
				"var colConversion = PT.wid('colConversion').get().split(',');"+
				"var rowConversion = PT.wid('rowConversion').get().split(',');"+
				"var rowcvt = rowConversion[rowId-1]*1;"+
				"var colcvt = colConversion[colIndex-3]*1;"+
				"var rowsum =  newValue * rowcvt * colcvt;"+
				"if (rowsum > 1000000000) {"+
					"alert('输入数值过大！');"+
				"return false;"+
				"}"+

					"rowsum = PT.wid('grid').getCellValue('sum')*1 - oldValue * rowcvt * colcvt + newValue * rowcvt * colcvt;"+
					"PT.wid('grid').setCellValue(rowId, 'sum', rowsum);"+
					"var sumcol = PT.wid('grid').getIndexByColName('sum');"+
					"var total = PT.wid('grid').getRowCellValue(rows, sumcol)*1 - oldValue * rowcvt * colcvt + newValue * rowcvt * colcvt;"+

					"PT.wid('grid').setCellValue(rows, 'sum', total);"+
					"PT.wid('checkamount').set(total);"+
					"var amount = PT.wid('amount').get()*1;"+
					"if ((amount-total) ==0) {"+
						"PT.wid('diffamount').set('0');"+
					"}"+
					"if ((amount-total) !=0) {"+
						"PT.wid('diffamount').set((total - amount)*1);"+
					"}"+
				"}"+
		" return true;"
		);


		header.setEvent(event);
		grid.setHeader(header);

		return grid;
	}
	public void loadData(AbstractForm form, DataMsgBus bus)
	{
		// Each column of the single-map result is both sent on the bus and written to the widget
		// of the same name, so the grid queries later in doSubmitAction see the reloaded values.
		Eso eso = createSqlWithId("finance_ca_cashcheck.loadData").getEso(bus);
		Map m = SqlUtil.exeForMap(eso);
        for (Object key : m.keySet()) {
            Object obj = m.get(key);
            bus.send(key.toString(), obj);
            form.updateWidgetValue(key.toString(), obj);
        }
	}
}
