/*
 * Builds the rows of a corporate bank statement grid. getDataList puts a default date on the bus
 * when no query mode is set, reads the opening balance, loads statement rows through named SQL,
 * and on the first page prepends an opening-balance row while writing a running balance onto every
 * row. insertSqlParam appends filter clauses to a SQL string from bus values, and its isInit flag
 * narrows the date window for the opening-balance query. On print, the accuracy and format maps
 * parsed in setValue drive per-row formatting, and getGrid returns a grid whose header columns are
 * new copies of the configured ones.
 */
package com.meltavan.a6.finance.ca.corpstatement;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CorpFormat extends CommonDynamicGridPlugin {
	/**
	 * Parsed from the "accuracy" setting in setValue; while it stays null, getDataList skips print
	 * formatting entirely.
	 */
	private Map<String, String> accuracy = null;
	/**
	 * Parsed from the "format" setting; handed with accuracy to PrintFormat.
	 */
	private Map<String, String> format = null;
	@Override
	public List getDataList(AbstractForm form, DataMsgBus bus) {
		// A blank mode gets dDate from insertDefaultParam, and a non-blank dDate makes getFromDate
		// and getToDate return that one date for both ends.
		if(StringUtils.isBlank(bus.getString("mode"))) { // 按条件去查 从session里取默认条件
			this.insertDefaultParam(bus);
		}

		Map initAmt = getInitAmt(bus);
		
		// 计算期初余额
		BigDecimal iBalanceAMT = (BigDecimal) initAmt.get("iBalanceAMT");
		// Missing opening balances become zero so the running sums in buildGridData start from a
		// number.
		if(iBalanceAMT == null)
			iBalanceAMT = new BigDecimal(0);
		BigDecimal iBalanceAMT_F = (BigDecimal) initAmt.get("iBalanceAMT_F");
		if(iBalanceAMT_F == null)
			iBalanceAMT_F = new BigDecimal(0);
		 
		// 获取明细账数据
		List<Map> statementData = getStatementData(bus);
		
		// 根据页数决定是否添加期初余额行
		if(bus.getValue("pt_control_currentpage") == null || bus.getValue("pt_control_currentpage").toString().equals("1")) {
			// Only the first page, or a request with no page value, gets the opening row and
			// running balances; later pages return the rows without amount and amount_F set here.
			statementData = buildGridData(iBalanceAMT, iBalanceAMT_F, statementData);
		}
		
		// 检查打印条数是否大于2000
		Object printFlag = bus.getControlInfo("pt_control_printcolname");
		// A print request, marked by pt_control_printcolname, with more than 2000 rows is refused
		// with a CodeException carrying the limit.
		if ((printFlag != null) && (statementData != null)
				&& (!statementData.isEmpty()) && statementData.size() >2000) {
			throw new CodeException("commonQuery.print.tomuch.recorder",
					new String[] { "2000" });
		}
		
		if((printFlag != null) && (statementData != null)
				&& (!statementData.isEmpty()) && accuracy != null){
			// The static format is built once and reused for every row.
			Map staticformat = PrintFormat.getStaticFormat(format, accuracy);
			bus.setControlInfo("printstaticformat", staticformat);
			for(Map aData:statementData){
				// 处理行数据格式
				PrintFormat.handlerRow(aData, format, accuracy, staticformat);
				
			}
		}
		
		return statementData;
	}

	public List<Map> getStatementData(DataMsgBus bus) {
		// from and to go onto the bus before the query runs so the named SQL can read them.
		bus.send("from", this.getFromDate(bus));
		bus.send("to", this.getToDate(bus));
		
		// 如果是更改格式的情况，重新查询section的sql
		String action = bus.getCurrentAction();
		List statementData = new ArrayList();
		
		// Only the formatload and printall actions run a query; any other action leaves the list
		// empty.
		if("formatload".equals(action)){ // 更改格式
			String sql = SqlInfo.createWithId("finance_ca_corpstatement_main.load").getRawSql();
			Eso eso = (new SqlInfo(sql)).getEso(bus);
			statementData = this.getDbService(null).executeQuery(eso);
		}
		
		if("printall".equals(action)){ // 打印
			String sql = SqlInfo.createWithId("finance_ca_corpstatement_main.printall").getRawSql();
			statementData = getDbService(null).executeQuery(new SqlInfo(sql).getEso(bus));
		}
		
		// 设置type
		int i = 1;
		// Rows get type 1, 2, 3 and so on in query order; the opening row added in buildGridData
		// takes type 0.
		if(statementData.size()>0 && !statementData.isEmpty()){
			for(Iterator iter = statementData.iterator();iter.hasNext();){
				Map map = (Map)iter.next();
				map.put("type", new BigDecimal(i));
				i++;
			}
		}
		
		return statementData;
	}

	public Map<String, BigDecimal> getInitAmt(DataMsgBus bus) {
		Map initAMT = new HashMap();
		
		// The opening-balance SQL sees only from, set to the range start; its single result map is
		// read for iBalanceAMT and iBalanceAMT_F.
		String sql = SqlInfo.createWithId("finance_ca_corpstatement_main.getInitAMT").getRawSql();
		
		// 设置查询条件
		bus.send("from", getFromDate(bus));
		
		// 获取期初数
		return SqlUtil.exeForMap(new SqlInfo(sql).getEso(bus));
	}
	
	/**
	 * Each row's amount is the previous balance plus iAmountJF minus iAmountDF, with null values
	 * counted as 0; the _F columns run the same way from iBalanceAMT_F. Example: opening 100, then
	 * rows with JF 50 and DF 0, and with JF 0 and DF 30, give amounts 150 and 120.
	 */
	public List<Map> buildGridData(BigDecimal iBalanceAMT, BigDecimal iBalanceAMT_F, List<Map> statementData){
		List retList = new ArrayList();
		
		// The opening row has cGUID, type and ord set to 0 and heads the returned list.
		Map initRow = new HashMap();
		initRow.put("cSummary", "期初余额");
		initRow.put("amount", iBalanceAMT);
		initRow.put("amount_F", iBalanceAMT_F);
		initRow.put("cGUID", 0);
		initRow.put("type", 0);
		initRow.put("ord", 0);
		retList.add(initRow);
		
		BigDecimal currentAmount_F = iBalanceAMT_F; 
		BigDecimal currentAmount = iBalanceAMT; 
		
		// 计算每行的余额
		for(Map aData:statementData){
			String original_F = aData.get("iAmountJF_F") == null?"0":aData.get("iAmountJF_F").toString(); 
			// The value is parsed from its toString text, so a non-numeric value throws
			// NumberFormatException.
			BigDecimal iAmountJF_F = new BigDecimal(original_F);
			String original_DF = aData.get("iAmountDF_F") == null?"0":aData.get("iAmountDF_F").toString(); 
			BigDecimal iAmountDF_F = new BigDecimal(original_DF);
			
			currentAmount_F = currentAmount_F.add(iAmountJF_F).subtract(iAmountDF_F);
			if(currentAmount_F == null){
				aData.put("amount_F", 0);
			}else{
				aData.put("amount_F", currentAmount_F);
			}
			
			String original = aData.get("iAmountJF") == null?"0":aData.get("iAmountJF").toString(); 
			BigDecimal iAmountJF = new BigDecimal(original);
			original = aData.get("iAmountDF") == null?"0":aData.get("iAmountDF").toString(); 
			BigDecimal iAmountDF = new BigDecimal(original);
			
			currentAmount = currentAmount.add(iAmountJF).subtract(iAmountDF);
			if(currentAmount == null){
				aData.put("amount", 0);
			}else{
				aData.put("amount", currentAmount);
			}
		}
		
		// The statement rows are changed in place and follow the opening row.
		retList.addAll(statementData);
		return retList;
	}
	
	/**
	 * Appends one clause starting with " and" for each non-blank bus filter, using {name}
	 * placeholders that the SQL layer fills from the bus, so strSql has to end inside a WHERE
	 * condition; the normal query also gets an order by dDate at the end.
	 */
	public String insertSqlParam(String strSql, DataMsgBus currentBus, boolean isInit) {
		StringBuilder sb = new StringBuilder();
		
		// 增加查询参数
		if(StringUtils.isNotBlank(currentBus.getString("dDate"))){
			sb.append(" and dDate = {dDate}");
		}
		if(StringUtils.isNotBlank(currentBus.getString("currency"))){
			sb.append(" and cCurGUID = {currency}");
		}
		
		String mode = currentBus.getString("mode");
		if("byPeriod".equals(mode)){// 按会计区间
			// Year and zero-padded two-digit period are joined into text, so period 3 sorts as 03
			// and ranges compare as strings; the CASE compares against the row's own year and
			// period unless mode is byPeriod.
			sb.append(" and str(iYear,4)+right('0'+convert(varchar,iPeriod),2) ");
			sb.append("between  ");
			sb.append("case {mode:''} when 'byPeriod' then str({startYear:iYear},4)+right('0'+convert(varchar,{startPeriod:iPeriod}),2) else str(iYear,4)+right('0'+convert(varchar,iPeriod),2) end ");
			sb.append("and ");
			sb.append("case {mode:''} when 'byPeriod' then str({endYear:iYear},4)+right('0'+convert(varchar,{endPeriod:iPeriod}),2) else str(iYear,4)+right('0'+convert(varchar,iPeriod),2) end ");
		} else if ("byDate".equals(mode)){// 按日期
			String startDate = currentBus.getString("startDate");
			// The opening-balance query covers the month start up to the day before startDate. The
			// normal query uses the start and end dates.
			if(isInit){ // 计算期初数时，取本月起始日期到起始日期之间的数据
				if(StringUtils.isNotBlank(startDate)){
					// Dates are compared as text in style 120, and the upper bound is exclusive,
					// so the opening-balance window stops before the first day shown.
					sb.append(" and CONVERT(varchar(10), dDate, 120) >= {dMonthStartDate} and CONVERT(varchar(10), dDate, 120) < {startDate} ");
				}
				
			}else{ // 如果计算正常数据，设置起始日期期间
				if(StringUtils.isNotBlank(startDate)){
					sb.append(" and CONVERT(varchar(10), dDate, 120) >= {startDate} ");
				}
				if(StringUtils.isNotBlank(currentBus.getString("endDate"))){
					sb.append(" and CONVERT(varchar(10), dDate, 120) <= {endDate} ");
				}
			}
		}
		// A specific bank account wins; otherwise displayAllAccount "false" limits rows to
		// accounts in cm_bankline with icloseflag=1.
		if(StringUtils.isNotBlank(currentBus.getString("cBankAcctGUID"))){
			sb.append(" and cBankAcctGUID = {cBankAcctGUID} ");
		} else {
			if("false".equals(currentBus.getString("displayAllAccount"))){
				sb.append(" and cBankAcctGUID in (select cguid from cm_bankline where icloseflag=1)");
			}
		}
		if(StringUtils.isNotBlank(currentBus.getString("cAccountGUID"))){
			sb.append(" and cAccountGUID = {cAccountGUID} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("cSettleModeGUID"))){
			sb.append(" and cSettleModeGUID = {cSettleModeGUID} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("cVouTypeID"))){
			sb.append(" and cVouTypeID = {cVouTypeID} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("cStartVouCode"))){
			sb.append(" and cVouCode >= {cStartVouCode} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("cEndVouCode"))){
			sb.append(" and cVouCode <= {cEndVouCode} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("iDCDir"))){
			sb.append(" and iDCDir = {iDCDir} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("iStartAmount"))){
			sb.append(" and iAmount_F >= {iStartAmount} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("iEndAmount"))){
			sb.append(" and iAmount_F <= {iEndAmount} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("iStatus"))){
			sb.append(" and iStatus = {iStatus} ");
		}
		if(StringUtils.isNotBlank(currentBus.getString("cCreatorGUID"))){
			sb.append(" and cCreatorGUID = {cCreatorGUID}");
		}
		// Only whether cVoucherStatus and cVouStatus are blank matters; their values are never put
		// into the SQL.
		if(StringUtils.isNotBlank(currentBus.getString("cVoucherStatus"))){
			sb.append(" and cVoucherGUID is not null");
		}
		if(StringUtils.isNotBlank(currentBus.getString("cVouStatus"))){
			sb.append(" and cVouGuid is not null");
		}
		if(StringUtils.isNotBlank(currentBus.getString("iDataSource"))){
			sb.append(" and iDataSource = {iDataSource} ");
		}
		// The opening-balance query skips the iBankContrast filter and the ordering; iBankContrast
		// "0" selects rows where it is null, and any other non-blank value selects rows where it
		// is set.
		if(!isInit) {
			String iBankContrast = currentBus.getString("iBankContrast");
			if (StringUtils.isNotBlank(iBankContrast)) {
				if ("0".equals(iBankContrast)) {
					sb.append(" and iBankContrast is null");
				} else {
					sb.append(" and iBankContrast is not null");
				}
			}
			sb.append(" order by ddate");
		}
		
		strSql += sb;
		
		return strSql;
	}
	
	public Grid getGrid(AbstractForm form, DataMsgBus bus) {
		// Each header column is copied field by field into a new Column, and the new header
		// replaces the one on the grid returned by getClonedWidget.
		Grid grid = (Grid) form.getClonedWidget(this.getGridName());
		Header header = grid.getHeader();
		List headList = header.getHeadRows();
		Header newHeader = new Header();
		if(headList != null && !headList.isEmpty()){
			int size = headList.size();
			for(int i=0; i<size; i++){
				Column master = (Column)headList.get(i);
				Column temp = new Column(master.getName(),master.getLabel());
				temp.setAccrcol(master.getAccrcol());
				temp.setAccuracy(master.getAccuracy());
				temp.setAlign(master.getAlign());
				temp.setAttr(master.getAttr());
				temp.setBlank(master.getBlank());
				temp.setColor(master.getColor());
				temp.setFomula(master.getFomula());
				temp.setFormat(master.getFormat());
				temp.setHidden(master.getHidden());
				temp.setHj(master.getHj());
				temp.setIgnore(master.getIgnore());
				temp.setLock(master.getLock());
				temp.setMinwidth(master.getMinwidth());
				temp.setReferWidgets(master.getReferWidgets());
				temp.setSort(master.getSort());
				temp.setType(master.getType());
				temp.setUrl(master.getUrl());
				temp.setValidator(master.getValidator());
				temp.setViid(master.getViid());
				temp.setWidth(master.getWidth());
				newHeader.addColumn(temp);
			}
		}
		
		newHeader.setEvent(header.getEvent());
		newHeader.setGridName(header.getGridName());

		grid.setHeader(newHeader);
		return grid;
	}

	public void insertDefaultParam(DataMsgBus bus) {
		// The login date is used when it lies in the current year and period; otherwise dBeginDate
		// from CashUtil.getCurDateMap is used.
		String today = CashUtil.getLoginDate();
		String accDate = today;
		if(!CashUtil.dateInPeriod(today, CashUtil.getCurYear(), CashUtil.getCurPeriod())){
			accDate = CashUtil.getCurDateMap().get("dBeginDate").toString();
		}
		
		bus.send("dDate", accDate);
	}
	
	/**
	 * A non-blank dDate is returned as is; otherwise byPeriod maps startYear and startPeriod to
	 * dBeginDate, and any other mode reads startDate, which must then be present or toString
	 * throws.
	 */
	public String getFromDate(DataMsgBus bus){
		String result = "";
		String dDate = bus.getString("dDate");
		if(StringUtils.isBlank(dDate)){
			if("byPeriod".equals(bus.getString("mode"))){
				Map dateMap = CashUtil.getDateMap(bus.getString("startYear"), bus.getString("startPeriod"));
				result = dateMap.get("dBeginDate").toString();
			}else{
				result = bus.get("startDate").toString();
			}
		}else{
			result = dDate;
		}
		
		return result;
	}
	
	/**
	 * Same rules as getFromDate, using endYear, endPeriod, dEndDate and endDate.
	 */
	public String getToDate(DataMsgBus bus){
		String result = "";
		String dDate = bus.getString("dDate");
		if(StringUtils.isBlank(dDate)){
			if("byPeriod".equals(bus.getString("mode"))){
				Map dateMap = CashUtil.getDateMap(bus.getString("endYear"), bus.getString("endPeriod"));
				result = dateMap.get("dEndDate").toString();
			}else{
				result = bus.get("endDate").toString();
			}
		}else{
			result = dDate;
		}
		
		return result;
	}
	
	@Override
	public void setValue(String key, String value) {
		super.setValue(key,value);
		// A null or empty value leaves any map parsed earlier in place.
		if("accuracy".equals(key)){ // 解析精度设置
			if(value != null && !value.equals("")) {
				accuracy = CsUtil.buildAttributeMap(value);
			}

		} else if("format".equals(key)){ // 解析格式设置
			if(value != null && !value.equals("")) {
				format = CsUtil.buildAttributeMap(value);
			}
		}
	}

	@Override
	public SqlInfo getSqlAfterDobefore(DataMsgBus bus) {
		// The same printall SQL that getStatementData runs for printing.
		String sql = SqlInfo.createWithId("finance_ca_corpstatement_main.printall").getRawSql();
		return  new SqlInfo(sql);
	}
}
