/*
 * Builds the cheque search query from the search form and loads one page of results into the grid.
 * The base SQL comes from the statement named by sqlid. Each non-blank bus value adds one
 * condition whose placeholder has the same name as its bus key. The joined conditions become a
 * where clause, and rows are fetched in pages of 15 for the "grid" widget.
 */
package com.meltavan.a6.finance.ca.cheque.management;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Page;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

/**
 * 支票查询
 *
 */
public class ChequeSearchPlugin extends SqlPlugin implements SubmitListener {
	/**
	 * Id of the configured base statement. It is set through setValue and must be present before
	 * doSubmitAction runs, because createSqlWithId reads it.
	 */
	public String sqlid;
	
	public void setValue(String argName, String value) {
		if ("sqlid".equals(argName)) {
			sqlid = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Only the plain SQL text is kept here. The conditions below are appended to it, and a new
		// SqlInfo is built from the combined text.
		SqlInfo sqlInfo = createSqlWithId(sqlid);
		String sql = sqlInfo.getPureSql();
		StringBuilder whereBuilder = new StringBuilder();
		
		String cBAccountGuid = bus.getString("cBAccountGuid");
		String cChequeTypeGuid = bus.getString("cChequeTypeGuid");
		String cStartNumber = bus.getString("cStartNumber");
		String cEndNumber = bus.getString("cEndNumber");
		String cUsePurpose = bus.getString("cUsePurpose");
		String cUseDeptGUID = bus.getString("cUseDeptGUID");
		String cUser = bus.getString("cUser");
		String cWriteOff = bus.getString("cWriteOff");
		String dStartDate = bus.getString("dStartDate");
		String dEndDate = bus.getString("dEndDate");
		String dUseStartDate = bus.getString("dUseStartDate");
		String dUseEndDate = bus.getString("dUseEndDate");
		String dWriteOffStartDate = bus.getString("dWriteOffStartDate");
		String dWriteOffEndDate = bus.getString("dWriteOffEndDate");
		String dCheckStartDate = bus.getString("dCheckStartDate");
		String dCheckEndDate = bus.getString("dCheckEndDate");
		String iChequeStatus = bus.getString("iChequeStatus");
		String iPrintStatus = bus.getString("iPrintStatus");
		String iCancel = bus.getString("iCancel");
		String iStatus = bus.getString("iStatus");
		
		// The account condition is the only one without a leading "and", so it can open the clause
		// directly. Every later condition starts with "and" and relies on the trim below when it
		// comes first.
		if(StringUtils.isNotBlank(cBAccountGuid)){
			whereBuilder.append("cBAccountGuid = {cBAccountGuid} ");
		}
		if(StringUtils.isNotBlank(cChequeTypeGuid)){
			whereBuilder.append("and b.cChequeTypeGuid = {cChequeTypeGuid} ");
		}
		// Either bound of the cheque number range may be given alone, which leaves the range open
		// at the other end.
		if(StringUtils.isNotBlank(cStartNumber)){
			whereBuilder.append("and cChequeNo >= {cStartNumber}");
		}
        if(StringUtils.isNotBlank(cEndNumber)){
			whereBuilder.append("and cChequeNo <= {cEndNumber}");
		}
        if(StringUtils.isNotBlank(cUsePurpose)){
			whereBuilder.append("and cUsePurpose = {cUsePurpose} ");
		}
        if(StringUtils.isNotBlank(cUseDeptGUID)){
			whereBuilder.append("and cUseDeptGUID = {cUseDeptGUID} ");
		}
        if(StringUtils.isNotBlank(cUser)){
			whereBuilder.append("and cUser = {cUser} ");
		}
        if(StringUtils.isNotBlank(cWriteOff)){
			whereBuilder.append("and cWriteOff = {cWriteOff} ");
		}
        if(StringUtils.isNotBlank(dStartDate)){
			whereBuilder.append("and dChequeDate >= {dStartDate} ");
		}
        if(StringUtils.isNotBlank(dEndDate)){
			whereBuilder.append("and dChequeDate <= {dEndDate} ");
		}
        if(StringUtils.isNotBlank(dUseStartDate)){
			whereBuilder.append("and dUseDate >= {dUseStartDate} ");
		}
        if(StringUtils.isNotBlank(dUseEndDate)){
			whereBuilder.append("and dUseDate <= {dUseEndDate} ");
		}
        if(StringUtils.isNotBlank(dWriteOffStartDate)){
			whereBuilder.append("and dWriteOffDate >= {dWriteOffStartDate} ");
		}
        if(StringUtils.isNotBlank(dWriteOffEndDate)){
			whereBuilder.append("and dWriteOffDate <= {dWriteOffEndDate} ");
		}
        if(StringUtils.isNotBlank(dCheckStartDate)){
			whereBuilder.append("and dCheckDate >= {dCheckStartDate} ");
		}
        if(StringUtils.isNotBlank(dCheckEndDate)){
			whereBuilder.append("and dCheckDate <= {dCheckEndDate} ");
		}
        if(StringUtils.isNotBlank(iChequeStatus)){
			whereBuilder.append("and iChequeStatus = {iChequeStatus} ");
		}
        if(StringUtils.isNotBlank(iPrintStatus)){
			whereBuilder.append("and iPrintStatus = {iPrintStatus} ");
		}
        if(StringUtils.isNotBlank(iCancel)){
			whereBuilder.append("and iCancel = {iCancel} ");
		}
        if(StringUtils.isNotBlank(iStatus)){
			whereBuilder.append("and iStatus = {iStatus} ");
		}
        
		if (whereBuilder.length() > 0) {
			sql = sql + " where ";
		}
		// When the account filter is blank, the text starts with "and", which is cut off here.
		// Example: with only cChequeTypeGuid and iStatus set, the builder holds "and
		// b.cChequeTypeGuid = ... and iStatus = ... ". substring(3) drops the first three
		// characters, leaving " b.cChequeTypeGuid = ... and iStatus = ..." after " where ". With
		// no filters, the builder is empty, indexOf returns -1, and nothing is appended.
		if(whereBuilder.indexOf("and") == 0){
			sql = sql + whereBuilder.substring(3);
		}else{
			sql = sql + whereBuilder;
		}
		// The page size is stored on the bus, so the paged query below returns at most 15 rows.
		Page.setPageSize(bus, 15);
		form.updateWidgetValue("grid", getDbService().getListResultByPage(bus, new SqlInfo(sql)));
	}
}
