/*
 * Supplies the rows for the cheque management query grid and its print output. getDataList loads
 * two SQL statements by id, appends to each the WHERE clause that insertSqlParam builds from the
 * filter values on the message bus, and runs either the print-all statement unpaged or the search
 * statement one page at a time. When the bus carries the print column control, it rejects more
 * than 2000 rows. If setValue has also received an accuracy setting, it formats each row through
 * PrintFormat using the accuracy and format maps. getGrid returns the configured grid with a
 * rebuilt header of copied columns.
 */
package com.meltavan.a6.finance.ca.cheque.management;

import com.meltavan.a6.finance.business.util.SqlUtil;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ManagementFormat extends CommonDynamicGridPlugin {

	
	/** 查询结果各字段的精度 */
	private Map<String, String> accuracy = null;
	
	/** 查询结果每个字段的输出格式 */
	private Map<String, String> format = null;
	
    public ManagementFormat() {
    }

    public List getDataList(AbstractForm absform, DataMsgBus msgBus) {

        String str = SqlInfo.createWithId("finance_ca_cheque_management.search").getRawSql();
        String str2 = SqlInfo.createWithId("finance_ca_cheque_management.printall").getRawSql();

        // Both statements get the same clause, which names aliases a and b (a.iStatus,
        // b.cChequeTypeGuid, b.iDate), so both raw statements have to define those aliases.
        str = insertSqlParam(str, msgBus);
        str2 = insertSqlParam(str2, msgBus);

        List list = new ArrayList();

        // The print-all action runs unpaged through SqlUtil, so every matching row comes back; any
        // other action gets one page from the db service.
        if ("printall".equals(msgBus.getCurrentAction())) {
            list = SqlUtil.exeForList(new SqlInfo(str2).getEso(msgBus));
        } else {
            list = getDbService().getListResultByPage(msgBus, new SqlInfo(str));
        }
        
		Object obj = msgBus.getControlInfo("pt_control_printcolname");
		// 打印的话，判断记录是否大于2000
		if(obj != null && list != null && !list.isEmpty() && list.size() > 2000){
			String[] args = new String[1];
			args[0] = "2000";

			throw new CodeException("commonQuery.print.tomuch.recorder", args);
		}
		
		if(obj != null && list != null && !list.isEmpty() && accuracy != null){
			//格式加工
		    Map<String, String> staticFormat = PrintFormat.getStaticFormat(format, accuracy);
		    
		    //将静态格式放入消息总线
	        msgBus.setControlInfo("printstaticformat", staticFormat);
	        
			//格式加工
			for(Object object : list){
				// Each result row must be a Map of column name to value; formatting changes these
				// maps in place, so the returned list carries the formatted values.
				Map<String, Object> map = (Map<String, Object>)object;
				PrintFormat.handlerRow(map, format, accuracy, staticFormat);
			}
		}
        
        return list;
    }

    /**
     * Returns s followed by a WHERE clause and a fixed ORDER BY. Each non-blank bus value adds one
     * condition with a {name} placeholder that is left unsubstituted in the SQL text, and only the
     * account condition has no leading "and". The iCancel condition is appended every time, so the
     * builder is never empty and a WHERE is always emitted.
     */
    public String insertSqlParam(String s, DataMsgBus msgBus) {

    	StringBuilder stringBuilder = new StringBuilder();

    	String cBAccountGuid = msgBus.getString("cBAccountGuid");
    	//支票类型
    	String cChequeTypeGuid = msgBus.getString("cChequeTypeGuid");
    	//开始支票号码
    	String cStartNumber = msgBus.getString("cStartNumber");
    	//结束支票号码
    	String cEndNumber = msgBus.getString("cEndNumber");
    	//用途
    	String cUsePurpose = msgBus.getString("cUsePurpose");
    	//领用部门
    	String cUseDeptGUID = msgBus.getString("cUseDeptGUID");
    	//领用人员
    	String cUser = msgBus.getString("cUser");
    	//核销人员
    	String cWriteOff = msgBus.getString("cWriteOff");
    	//领购开始日期
        String dStartDate = msgBus.getString("dStartDate");
        //领购结束日期
        String dEndDate = msgBus.getString("dEndDate");
        //领用开始日期
        String dUseStartDate = msgBus.getString("dUseStartDate");
        //领用结束日期
        String dUseEndDate = msgBus.getString("dUseEndDate");
        //核销开始日期
        String dWriteOffStartDate = msgBus.getString("dWriteOffStartDate");
        //核销结束日期
        String dWriteOffEndDate = msgBus.getString("dWriteOffEndDate");
        //作废开始日期
        String dCheckStartDate = msgBus.getString("dCheckStartDate");
        //作废结束日期
        String dCheckEndDate = msgBus.getString("dCheckEndDate");
        //支票状态
        String iChequeStatus = msgBus.getString("iChequeStatus");
        //打印状态
        String iPrintStatus = msgBus.getString("iPrintStatus");
        //禁用状态
        String iCancel = msgBus.getString("iCancel");
        //状态
        String iStatus = msgBus.getString("iStatus");
        
    	
    	if (StringUtils.isNotBlank(cBAccountGuid)) {
    		stringBuilder.append("cBAccountGuid = {cBAccountGuid} ");
    	}
    	//支票类型
    	if (StringUtils.isNotBlank(cChequeTypeGuid)) {
    		stringBuilder.append("and b.cChequeTypeGuid = {cChequeTypeGuid} ");
    	} 
    	//支票号码
    	if (StringUtils.isNotBlank(cStartNumber)) {
    		// Cheque numbers are compared as varbinary byte strings, so the range follows numeric
    		// order only for numbers of equal length: '0100' sorts after '0099', but '100' sorts
    		// before '99'.
    		stringBuilder.append("and cast (cchequeno as varbinary) >= cast ('{cStartNumber}' as varbinary) ");
    	}
    	//支票号码
    	if (StringUtils.isNotBlank(cEndNumber)) {
    		stringBuilder.append("and cast (cchequeno as varbinary) <= cast ('{cEndNumber}' as varbinary) ");
    	}
    	//用途
    	if (StringUtils.isNotBlank(cUsePurpose)) {
    		stringBuilder.append("and cUsePurpose = {cUsePurpose} ");
    	}
    	//领用部门
    	if (StringUtils.isNotBlank(cUseDeptGUID)) {
    		stringBuilder.append("and cUseDeptGUID = {cUseDeptGUID} ");
    	}
    	//领用人员
    	if (StringUtils.isNotBlank(cUser)) {
    		stringBuilder.append("and cUser = {cUser} ");
    	}
    	//核销人员
    	if (StringUtils.isNotBlank(cWriteOff)) {
    		stringBuilder.append("and cWriteOff = {cWriteOff} ");
    	}
    	//领购起始日期
    	if (StringUtils.isNotBlank(dStartDate)) {
    		stringBuilder.append("and b.iDate >= {dStartDate} ");
    	}
    	//领购结束日期
    	if (StringUtils.isNotBlank(dEndDate)) {
    		stringBuilder.append("and b.iDate <= {dEndDate} ");
    	}
    	//领用起始日期
    	if (StringUtils.isNotBlank(dUseStartDate)) {
    		stringBuilder.append("and dUseDate >= {dUseStartDate} ");
    	}
    	//领用结束日期
    	if (StringUtils.isNotBlank(dUseEndDate)) {
    		stringBuilder.append("and dUseDate <= {dUseEndDate} ");
    	}
    	//核销起始日期
    	if (StringUtils.isNotBlank(dWriteOffStartDate)) {
    		stringBuilder.append("and dWriteOffDate >= {dWriteOffStartDate} ");
    	}
    	//核销结束日期
    	if (StringUtils.isNotBlank(dWriteOffEndDate)) {
    		stringBuilder.append("and dWriteOffDate <= {dWriteOffEndDate} ");
    	}
    	//作废起始日期
    	if (StringUtils.isNotBlank(dCheckStartDate)) {
    		stringBuilder.append("and dCheckDate >= {dCheckStartDate} ");
    	}
    	//作废结束日期
    	if (StringUtils.isNotBlank(dCheckEndDate)) {
    		stringBuilder.append("and dCheckDate <= {dCheckEndDate} ");
    	}
    	//支票状态
    	if (StringUtils.isNotBlank(iChequeStatus)) {
    		stringBuilder.append("and iChequeStatus = {iChequeStatus} ");
    	}
    	//打印状态
    	if (StringUtils.isNotBlank(iPrintStatus)) {
    		stringBuilder.append("and iPrintStatus = {iPrintStatus} ");
    	}
    	
    	// This is added without the blank check used for the other values, so the iCancel value
    	// read above plays no part in choosing it.
    	stringBuilder.append("and iCancel <> {iCancel:2} ");
    	
    	//在用状态
    	if (StringUtils.isNotBlank(iStatus)) {
    		stringBuilder.append("and a.iStatus = {iStatus} ");
    	}

        if (stringBuilder.length() > 0) {
        	s += " where ";
        } 
        
        // Worked case: with no account but a type filter, the builder starts with "and
        // b.cChequeTypeGuid ...", and substring(3) drops the "and". With an account filter, it
        // starts with "cBAccountGuid" and is appended as is.
        if (stringBuilder.indexOf("and") == 0) {
        	s += stringBuilder.substring(3);
        } else {
        	s += stringBuilder;
        }

        // The conditions and this ORDER BY are appended straight onto the raw statement, so that
        // statement has to end where " where ... order by ..." is valid SQL.
        s = s + " order by iDate desc,cNumberRule ,cStartNumber ,cEndNumber ";

        return s;
    }

    /**
     * Returns a clone of the configured grid whose header is rebuilt. Each head row is copied into
     * a new Column property by property, and then the event and grid name are carried over. A
     * Column property missing from this list is lost in the copy, and a null or empty head row
     * list gives a header with no columns.
     */
    public Grid getGrid(AbstractForm form, DataMsgBus dataMsgBus) {
		Grid grid = (Grid) form.getClonedWidget(getGridName());
		// 添加了打印格式的支持
		Header header = grid.getHeader();
		List list = header.getHeadRows();
		// 要克隆一个
		Header nheader = new Header();

		if (list != null && !list.isEmpty()) {
			int size = list.size();
			Column column;
			for (int i = 0; i < size; i++) {
				column = (Column) list.get(i);

				Column nColumn = new Column(column.getName(), column.getLabel());
				nColumn.setAccrcol(column.getAccrcol());
				nColumn.setAccuracy(column.getAccuracy());
				nColumn.setAlign(column.getAlign());
				nColumn.setAttr(column.getAttr());
				nColumn.setBlank(column.getBlank());
				nColumn.setColor(column.getColor());
				nColumn.setFomula(column.getFomula());
				nColumn.setFormat(column.getFormat());
				nColumn.setHidden(column.getHidden());
				nColumn.setHj(column.getHj());
				nColumn.setIgnore(column.getIgnore());
				nColumn.setLock(column.getLock());
				nColumn.setMinwidth(column.getMinwidth());
				nColumn.setReferWidgets(column.getReferWidgets());
				nColumn.setSort(column.getSort());
				nColumn.setType(column.getType());
				nColumn.setUrl(column.getUrl());
				nColumn.setValidator(column.getValidator());
				nColumn.setViid(column.getViid());
				nColumn.setWidth(column.getWidth());

				nheader.addColumn(nColumn);
			}
		}

		nheader.setEvent(header.getEvent());
		nheader.setGridName(header.getGridName());

		grid.setHeader(nheader);

		return grid;
	}

	/**
	 * Passes every setting to the superclass first, then parses accuracy and format with
	 * CsUtil.buildAttributeMap into field-keyed maps; a null or empty value leaves the earlier map
	 * unchanged.
	 */
	public void setValue(String name, String value) {
		super.setValue(name, value);
		
		if("accuracy".equals(name) && value != null && !"".equals(value)){
			accuracy = CsUtil.buildAttributeMap(value);
		}else if("format".equals(name) && value != null && !"".equals(value)){
			format = CsUtil.buildAttributeMap(value);
		}
	}

	
}
