/*
 * Splits an invoice history query's date range into consecutive periods for a chosen cycle, and
 * adds conditions for each period to the query plan. beforeQuery first calls
 * EncryptService.beforeQuery on the default database service. It then builds the common filter map
 * through HistoryComIBeforeQueryFPlugin and passes it to getTable. Finally it appends the entries
 * that plugin derives from the periods to the scflist returned by getScfListQueryPlan. The
 * submit-time range check also calls getTable directly and counts the periods it returns.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.aos.bill.interfaces.IQueryPlan;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 简易查询模块
 */
public class HistoryComIQueryPlanPlugin implements IQueryPlan{
	public void beforeQuery(AbstractForm form, DataMsgBus bus, Map<String,Object> queryPlan) {
		   DbSvr db = DbSvr.getDbService(null);
		   EncryptService es = new EncryptService();
		   es.beforeQuery(db);
		   HistoryComIBeforeQueryFPlugin beforeQueryPlugin=new HistoryComIBeforeQueryFPlugin();
		   Map<String,Object> common = beforeQueryPlugin.getCommonQueryPlan(form, bus, db);  
		   Map<String, Map> timeMap = getTable(bus, db, common); 
		   List<Map> scflist = getScfListQueryPlan(form, bus, db);
		     // When getTable returns null because no rows matched, getScfList receives null. The
		     // list appended to is the one read from the bus, or a fresh empty list when neither
		     // bus key has a value.
		     scflist.addAll(beforeQueryPlugin.getScfList(timeMap));
		}
	
	/**
	 * Looks up the scflist entry first in the bus map stored under the form id, then in the
	 * conditionMap entry. If neither key has a value, it returns a new empty list.
	 */
	public List<Map> getScfListQueryPlan(AbstractForm form, DataMsgBus bus,DbSvr db) {
	   String formId = form.getId();
	   List scflist=new ArrayList();
	  if(bus.get(formId)!=null)
      {
          Map id=bus.getMapObject(formId);
          scflist = (List) id.get("scflist");
      }
	  else if(bus.get("conditionMap")!=null)
	  {
          Map id=bus.getMapObject("conditionMap");
          scflist = (List) id.get("scflist");
	  }
	  return scflist;
	}
	
	/**
	 * Splits the invoice date range into consecutive periods keyed "1", "2" and so on, in
	 * insertion order. Returns null when the filter query finds no rows or a date cannot be read,
	 * and an empty map when cycle is blank or not one of month, week, year or quarter.
	 */
	public Map<String, Map> getTable(DataMsgBus bus, DbSvr db,
			Map<String, Object> common) {
		 Map<String, Map> timeMap = new LinkedHashMap<String, Map>();
		 // The rows serve two purposes: a null or empty result makes the method return null, and
		 // the first and last rows' dinvoicedate stand in for a missing start or end filter.
		 List<Map> list = db.queryIdForList("invSearch.getOutputInvHistroaryComByFilter", common);
		 String datestr = "";
		 String enddatestr = "";
		 //判断查询结果是否为空
		if(null!=list && list.size()>0){
			if(common!=null && common.get("dInvoiceDateFrom")!=null){
				datestr = common.get("dInvoiceDateFrom").toString();
			}else{
				datestr = list.get(0).get("dinvoicedate").toString();//开票日期
			}
			if(common!=null && common.get("dInvoiceDateTo")!=null){
				enddatestr = common.get("dInvoiceDateTo").toString();
			}else{
				enddatestr = list.get(list.size()-1).get("dinvoicedate").toString();
			}
            //记录查询时间范围
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			Date enddate = null;
			try {
				date = sdf.parse(datestr);
				enddate = sdf.parse(enddatestr);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			} 
			Calendar cal = Calendar.getInstance();
			Calendar endcal = Calendar.getInstance();
			cal.setTime(date);
			endcal.setTime(enddate);
			int i = 0;
		    // When no cycle is given, the map stays empty. Each pass takes startime as the current
		    // period start and asks the helper for that cycle to compute the period end from
		    // startime and enddatestr. It records the pair under the next key until that end
		    // reaches or passes the end date.
		    if(common!=null && null!=common.get("cycle") && !common.get("cycle").equals("")){
		    	String startime;
				while(true){
					  if (i ==0){
						  
			           }else{ 
			               // Each later period starts the day after the previous end, so adjacent
			               // inclusive ranges do not share a day.
			               cal.add(Calendar.DATE,1);//日期加1（包含结束)
			               }
					  Calendar cal2 = Calendar.getInstance();
					  cal2.setTime(cal.getTime());
					  startime = sdf.format(cal.getTime());
					  HistoryComIBeforeQueryFPlugin beforeQueryPlugin=new HistoryComIBeforeQueryFPlugin();
					  if(common.get("cycle").equals("month")){
						  try {
							// If the helper's result cannot be parsed, the exception is printed
							// and cal keeps the start date, so the next pass moves on from there.
							cal.setTime(sdf.parse(beforeQueryPlugin.getNextDateByMonth(startime, enddatestr)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					  }else if(common.get("cycle").equals("week")){
						  try {
							String thisdate = startime;
							String nextdate = beforeQueryPlugin.getNextDateByWeek(thisdate, enddatestr);
							cal.setTime(sdf.parse(nextdate));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					  }else if(common.get("cycle").equals("year")){
						  try {
							cal.setTime(sdf.parse(beforeQueryPlugin.getNextDateByYear(startime, enddatestr)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					  }else if(common.get("cycle").equals("quarter")){
						  try {
							cal.setTime(sdf.parse(beforeQueryPlugin.getNextDateByQuarter(startime, enddatestr)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					  }else{
						  return timeMap;
					  }
					i++;
					Calendar cal3 = Calendar.getInstance();
					cal3 = Calendar.getInstance();
				 	cal3.setTime(cal.getTime());
				  	String endtime = sdf.format(cal.getTime());
				  	// The period whose computed end reaches endcal is not stored here. It is
				  	// written after the loop with enddatestr as its end, so the last period is
				  	// clipped to the requested range. Example: if the third computed end passes
				  	// endcal, keys 1 and 2 hold computed ranges and key 3 runs from its start to
				  	// enddatestr.
				  	if(cal.compareTo(endcal)>=0){
				  		break;
				  	}
				 	System.out.println("从"+startime+"到"+endtime);
				  	Map StartAndEndTime = new HashMap();
				  	StartAndEndTime.put("startime",startime);
				  	StartAndEndTime.put("endtime",endtime);
				  	// i is incremented before this put, so keys start at 1 and the highest key
				  	// equals the period count.
				  	timeMap.put(i+"",StartAndEndTime);
				}
				System.out.println("从"+startime+"到"+enddatestr);
			  	Map StartAndEndTime = new HashMap();
			  	StartAndEndTime.put("startime",startime);
			  	StartAndEndTime.put("endtime",enddatestr);
			  	timeMap.put(i+"",StartAndEndTime);
		    }
		}else{
			return null;
		}
		return timeMap;
	}

	@Override
	public boolean isEveryTime() {
		return false;
	}
	
	
	@Override
	public void filterSort(AbstractForm form, DataMsgBus bus, List<Map> rows) {
		
	}

	@Override
	public void filterSumResult(AbstractForm form, DataMsgBus bus,
			List<Map> rows) {
		
	}

	@Override
	public void filterCompute(AbstractForm form, DataMsgBus bus, List<Map> rows) {
		
	}

	@Override
	public void filterDetailResult(AbstractForm form, DataMsgBus bus,
			List<Map> rows) {
		
	}

	@Override
	public void filterAdvancedCondition(AbstractForm form, DataMsgBus bus,
			List<Map> rows) {
		
	}
}
