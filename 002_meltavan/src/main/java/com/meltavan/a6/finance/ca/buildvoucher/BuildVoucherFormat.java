/*
 * Supplies rows for the voucher-generation grid. getDataList loads bank and cash SQL by id and has
 * buildSqlForExe append filters and ordering from the bus. It runs both queries, tags each row
 * with a type and can format the rows for printing. Print formatting uses the accuracy and format
 * maps, which only setValue fills. getGrid returns a cloned grid with a rebuilt header, and
 * getSqlAfterDobefore returns the unfiltered bank print SQL.
 */
package com.meltavan.a6.finance.ca.buildvoucher;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**  
 * <p>Title:BuildVoucherFormat<br/>
 * <p>Description:用于自定义生成凭证界面的列表数据。
 *        根据不同情况拼接sql，获取相应的单据记录
 */
public class BuildVoucherFormat extends CommonDynamicGridPlugin {
	/**
	 * Parsed from the "accuracy" config value; while null, rows are never print-formatted.
	 */
	private Map<String,String> accuracy = null;
	/**
	 * Parsed from the "format" config value and passed with accuracy to PrintFormat.
	 */
	private Map<String,String> format = null;

	/**
	 * Returns bank rows, then cash rows, with the mix chosen by the bus "type" value; every other
	 * action than the two handled yields an empty list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(AbstractForm form, DataMsgBus dataBus) {
		//获取单据表头sql语句，用以拼装
		String headsqlBank = SqlInfo.createWithId("finance_ca_buildvoucher.bank").getRawSql();
		String headsqlCash = SqlInfo.createWithId("finance_ca_buildvoucher.cash").getRawSql();
		String headsqlBankPrint = SqlInfo.createWithId("finance_ca_buildvoucher.printbank").getRawSql();
		String headsqlCashPrint = SqlInfo.createWithId("finance_ca_buildvoucher.printcash").getRawSql();
		
		// Only "formatload" and "printall" run queries; both use the same filters and differ only
		// in which SQL pair is used.
		String actionName = dataBus.getCurrentAction();
		
		List datalistBank = new ArrayList();
		List datalistCash = new ArrayList();
		
		if("formatload".equals(actionName)){
			headsqlBank = this.buildSqlForExe(headsqlBank,dataBus,true);
			headsqlCash = this.buildSqlForExe(headsqlCash,dataBus,false);
			
			Eso eso = new SqlInfo(headsqlBank).getEso(dataBus);
			datalistBank = getDbService().executeQuery(eso);
			
			Eso eso1 = new SqlInfo(headsqlCash).getEso(dataBus); 
			datalistCash = getDbService().executeQuery(eso1);
		}
		if("printall".equals(actionName)){
			headsqlBankPrint = this.buildSqlForExe(headsqlBankPrint,dataBus,true);
			headsqlCashPrint = this.buildSqlForExe(headsqlCashPrint,dataBus,false);
			  
			Eso eso = new SqlInfo(headsqlBankPrint).getEso(dataBus);
			datalistBank = getDbService().executeQuery(eso);
			
			Eso eso1 = new SqlInfo(headsqlCashPrint).getEso(dataBus); 
			datalistCash = getDbService().executeQuery(eso1);
		}
		// Bank rows get type "202" and cash rows "201", matching the values the bus "type" filter
		// below accepts.
		for (Map map:(List<Map>)datalistBank) {
			map.put("type", "202");
		}
		for (Map map:(List<Map>)datalistCash) {
			map.put("type", "201");
		}
	
		List data = new ArrayList();
		
		// Blank means both lists; "202" means bank only and "201" cash only; any other value
		// returns an empty list.
		String mode = dataBus.getString("type");
		if(StringUtils.isBlank(mode)){
			data.addAll(datalistBank);
			data.addAll(datalistCash);
		}else if("202".equals(mode)){
			data.addAll(datalistBank);
		}else if("201".equals(mode)){
			data.addAll(datalistCash);
		}
		
		// A non-null print column setting marks a print request, which enables the row limit and
		// the formatting below.
		Object pt_control_printcolname = (Object) dataBus.getControlInfo("pt_control_printcolname");
		
		// With 2000 bank plus 1 cash row, 2001 rows exceed the limit and the print request fails
		// instead of returning data.
		if ((pt_control_printcolname != null) && (data != null) && (!data.isEmpty()) && data.size() > 2000) {
			throw new CodeException("commonQuery.print.tomuch.recorder", new String[] { "2000" });
		}
		// Formatting runs only when accuracy was configured; the static format is also put on the
		// bus for the print side.
		if ((pt_control_printcolname != null) && (data != null) && (!data.isEmpty()) && this.accuracy != null) {
			Map printstaticformat = PrintFormat.getStaticFormat(this.format, this.accuracy);
			dataBus.setControlInfo("printstaticformat", printstaticformat);
			for (Iterator it = data.iterator(); it.hasNext();) {
				Map row = (Map) it.next();
				PrintFormat.handlerRow(row, this.format, this.accuracy, printstaticformat);
			}
		}
		
		return data;
	}
	
	/**在原始sql后拼接过滤条件与排序
	 * @param headsql   开始传入的原始sql语句
	 * @param dataBus  前台传入的值
	 * @param flag  为true时按银行账号与结算方式过滤，否则以状态过滤
	 * @return 返回处理后的sql语句
	 * buildvoucher 凭证生成状态：0-表示未生成凭证（Null） ， 1-表示已生成凭证
	 */
	public String buildSqlForExe(String headsql,DataMsgBus dataBus,boolean flag){

		// Every fragment begins with " and" and the last ends with an order by, so the raw SQL
		// must end inside a where clause with no ordering of its own.
		StringBuilder sb = new StringBuilder();
		String mode = dataBus.getString("mode");
		// With no mode, only rows of the current year and period are listed, with no other
		// filters.
		if(StringUtils.isBlank(mode)){
			sb.append(" and ca.iYear = {curYear} ");
			sb.append(" and ca.iPeriod = {curPeriod} ");
			// Data sources 2, 3 and 5 are the default set here and again below when no iDataSource
			// is given.
			sb.append(" and (ca.iDataSource = 2 or ca.iDataSource = 3 or ca.iDataSource = 5)");
			sb.append(" and ca.cToAccountRelation is NULL");
			sb.append(" order by ca.dDate,gv.cCode,cast((case ISNULL(ca.cVouTypeCode, '') when '' then 0 else ca.cVouTypeCode end) as numeric)");	
			
			headsql = headsql + sb;
		}else{
			
			// A mode other than byPeriod or byDate adds no period or date bound but keeps the
			// common filters.
			if("byPeriod".equals(mode)){
				//按期间查询
				sb.append(" and str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) between  case {mode:''} when 'byPeriod' then str({startYear:ca.iYear},4)+right('0'+convert(varchar,{startPeriod:ca.iPeriod}),2) else str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) end "+
						"and case {mode:''} when 'byPeriod' then str({endYear:ca.iYear},4)+right('0'+convert(varchar,{endPeriod:ca.iPeriod}),2) else str(ca.iYear,4)+right('0'+convert(varchar,ca.iPeriod),2) end ");
			}else if("byDate".equals(mode)){
				//按日期查询
				if(StringUtils.isNotBlank(dataBus.getString("startDate"))){
					// Style 23 turns dDate into yyyy-mm-dd text, so startDate and endDate are
					// compared as strings and must use that form.
					sb.append(" and CONVERT(varchar(100), ca.dDate, 23) >= {startDate} ");
				}
				if(StringUtils.isNotBlank(dataBus.getString("endDate"))){
					sb.append(" and CONVERT(varchar(100), ca.dDate, 23) <= {endDate} ");
				}	
			}
			//公共过滤字段
			if(StringUtils.isNotBlank(dataBus.getString("currency"))){
				sb.append(" and ca.cCurGUID = {currency} ");
			}

			String bankAcctGUID = dataBus.getString("cBankAcctGUID");
			// Bank SQL filters by account; cash SQL instead only keeps rows with istatus 2
			// whenever an account was chosen.
			if(StringUtils.isNotBlank(bankAcctGUID) && flag){
				sb.append(" and ca.cBankAcctGUID = {cBankAcctGUID} ");
			}else if(StringUtils.isNotBlank(bankAcctGUID) && !flag){
				sb.append(" and ca.istatus = 2");
			}
			
			if(StringUtils.isNotBlank(dataBus.getString("cAccountGUID"))){
				sb.append(" and ca.cAccountGUID = {cAccountGUID} ");
			}
			
			
			String cSettleModeGUID=dataBus.getString("cSettleModeGUID");//结算方式
			// Same split as the account filter: if both values are set, cash SQL gets the istatus
			// 2 condition twice.
			if(StringUtils.isNotBlank(cSettleModeGUID)&& flag){
				sb.append(" and ca.cSettleModeGUID = {cSettleModeGUID} ");
			}else if(StringUtils.isNotBlank(cSettleModeGUID)&& !flag){
				sb.append(" and ca.istatus = 2");
			}
			
			if(StringUtils.isNotBlank(dataBus.getString("iStatus"))){
				sb.append(" and ca.iStatus = {iStatus} ");
			}
			
			if(StringUtils.isBlank(dataBus.getString("iDataSource"))){
				sb.append(" and (ca.iDataSource = 2 or ca.iDataSource = 3 or ca.iDataSource = 5) ");
			}else{
				sb.append(" and ca.iDataSource = {iDataSource}");
			}
			// "0" keeps rows with no voucher id on either the row or the joined co alias, "1"
			// keeps the rest, and other values add nothing.
			String buildVoucher = dataBus.getString("buildvoucher");
			if(StringUtils.isNotBlank(buildVoucher)){
				if("0".equals(buildVoucher)){//未生成
					sb.append(" and isnull(ca.cVoucherGUID,co.cdmainid) is null ");
				}else if("1".equals(buildVoucher)){//已生成
					sb.append(" and isnull(ca.cVoucherGUID,co.cdmainid) is not null ");
				}
				
			}
			if(StringUtils.isNotBlank(dataBus.getString("cToAcctGUID"))){
				sb.append(" and ca.cToAcctGUID = {cToAcctGUID} ");
			}
			sb.append(" and ca.cToAccountRelation is NULL ");
			sb.append(" order by ca.dDate,gv.cCode,cast((case ISNULL(ca.cVouTypeCode, '') when '' then 0 else ca.cVouTypeCode end) as numeric)");
			headsql = headsql + sb ;
		}
		return headsql;
	
	}
	
	/**
	 * If the header has no rows, the new header is empty but keeps the old event and grid name.
	 */
	public Grid getGrid(AbstractForm form, DataMsgBus dataBus) {

		Grid grid = (Grid) form.getClonedWidget(getGridName());
		Header header = grid.getHeader();
		// 这行代码很重要，因为根节点是Grid,子节点分别是:Header与Controls
		// 所须new一个新的节点存放修改后的Header
		List list = header.getHeadRows();
		Header newHeader = new Header();

		if ((list != null) && (!list.isEmpty())) {
			int sz = list.size();

			for (int i = 0; i < sz; i++) {
				Column c = (Column) list.get(i);
				// The column is rebuilt from its getters; a column property not copied below is
				// dropped from the returned grid.
				Column column = new Column(c.getName(), c.getLabel());
				column.setAccrcol(c.getAccrcol());
				column.setAccuracy(c.getAccuracy());
				column.setAlign(c.getAlign());
				column.setAttr(c.getAttr());
				column.setBlank(c.getBlank());
				column.setColor(c.getColor());
				column.setFomula(c.getFomula());
				column.setFormat(c.getFormat());
				column.setHidden(c.getHidden());
				column.setHj(c.getHj());
				column.setIgnore(c.getIgnore());
				column.setLock(c.getLock());
				column.setMinwidth(c.getMinwidth());
				column.setReferWidgets(c.getReferWidgets());
				column.setSort(c.getSort());
				column.setType(c.getType());
				column.setUrl(c.getUrl());
				column.setValidator(c.getValidator());
				column.setViid(c.getViid());
				column.setWidth(c.getWidth());

				newHeader.addColumn(column);
			}
		}

		newHeader.setEvent(header.getEvent());
		newHeader.setGridName(header.getGridName());
		grid.setHeader(newHeader);

		return grid;
	}

	@Override
	public void setValue(String key, String value) {
		// Super runs first so base keys still reach the parent.
		super.setValue(key, value);
		if ("accuracy".equals(key)) {
			// Null or empty values leave the map from an earlier call in place.
			if ((value != null) && (!value.equals(""))) {
				this.accuracy = CsUtil.buildAttributeMap(value);
			}

		} else if ("format".equals(key)) {
			if ((value != null) && (!value.equals(""))) {
				this.format = CsUtil.buildAttributeMap(value);
			}

		}
	}

	@Override
	public SqlInfo getSqlAfterDobefore(DataMsgBus dataBus) {
		// Always the bank print SQL, without the filters buildSqlForExe appends.
		String printSql = SqlInfo.createWithId("finance_ca_buildvoucher.printbank").getRawSql();
		return new SqlInfo(printSql);
	}
}
