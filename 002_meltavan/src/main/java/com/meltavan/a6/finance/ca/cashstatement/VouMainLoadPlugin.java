/*
 * Loads the list for voucher building. setValue stores the configured grid SQL. doSubmitAction has
 * insertSqlParam add a date filter and ordering, binds the bus values through a new SqlInfo, and
 * puts the query result in the voubuildgrid widget.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

public class VouMainLoadPlugin  extends SqlPlugin implements SubmitListener {
	
	/**
	 * Must be set through the "gridsqlid" attribute before any submit.
	 */
	public SqlInfo gridSql;
	
	public void setValue(String attrib, String val) {
		if("gridsqlid".equals(attrib)){
			gridSql = this.createSqlWithId(val);
		}
	}
	
	/**
	 * Appends the filter and ordering to the configured grid SQL, binds bus values into it, and
	 * loads the result into voubuildgrid.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The raw SQL text is used so that the appended clause, including its {startDate:...}
		// placeholders, is parsed and bound by the new SqlInfo.
		String rawsql = gridSql.getRawSql();
		String searchsql = insertSqlParam(rawsql, bus, false);
		SqlInfo sql = new SqlInfo(searchsql);
		Eso eso = sql.getEso(bus);
		form.updateWidgetValue("voubuildgrid", getDbService().executeQuery(eso));
	}
	
	  /**
	   * The configured SQL must end inside a WHERE clause with no ORDER BY, because "and"
	   * conditions and an order clause are appended directly. isShowPrint is not read.
	   */
	  public String insertSqlParam(String sql, DataMsgBus bus, boolean isShowPrint){
		   	String condsql="";
			StringBuilder sqlParam = new StringBuilder();
			 String mode = bus.getString("mode");
		        // Each year and period pair is turned into a date: the start pair gives dBeginDate
		        // and the end pair gives dEndDate. These are embedded as quoted literals, and if
		        // any of the four fields is blank no date filter is added.
		        if("byPeriod".equals(mode)){
		      	    String startYear = bus.getString("startYear");
			    	 String startPeriod = bus.getString("startPeriod");
			    	 String endYear = bus.getString("endYear");
			    	 String endPeriod = bus.getString("endPeriod"); 
			   		if(StringUtils.isNotBlank(startYear) && StringUtils.isNotBlank(startPeriod) 
			   				&& StringUtils.isNotBlank(endYear) && StringUtils.isNotBlank(endPeriod)){
			   			String startDate = (String) CashUtil.getDateMap(startYear, startPeriod).get("dBeginDate");
			   			String endDate = (String) CashUtil.getDateMap(endYear, endPeriod).get("dEndDate");
			   			// Style 120 gives the yyyy-mm-dd hh:mi:ss form, and varchar(10) keeps only
			   			// the date part. A voucher dated at any time on the end day therefore
			   			// still falls within the range.
			   			sqlParam.append(" and convert(varchar(10),ap.dVouDate,120) between '"+startDate+"' and '"+endDate+"'");
			          }
		         }else if("byDate".equals(mode)){
		    	    String startDate = bus.getString("startDate");
		   		    String endDate = bus.getString("endDate");
		    	    if(StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)){
		    	    	// Unlike byPeriod, these dates are bound from the bus through placeholders
		    	    	// rather than concatenated.
		    	    	sqlParam.append(" and convert(varchar(10),ap.dVouDate,120) between {startDate:ap.dVouDate} and {endDate:ap.dVouDate}  ");
		    	    }
		         }
		 	 // The ordering is always added, so any other mode returns the unfiltered list, newest
		 	 // voucher date first.
		 	 sqlParam.append(" order by ap.dVouDate desc") ;
		 	condsql = sqlParam.toString();    
	      sql = sql+condsql;
		return sql;  	
	}
}
