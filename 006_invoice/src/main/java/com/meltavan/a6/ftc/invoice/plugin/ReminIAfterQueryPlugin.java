/*
 * Post-query hook that adds to each invoice row its certification deadline, the days left until
 * it, and a reminder status. doAfterQuery hands the loaded rows to dealResult, which edits the row
 * maps in place and returns the same list object, so every row stays in the result.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.export.SimpleExportPlugin;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IAfterQuery;
import com.meltavan.platform.view.DataMsgBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReminIAfterQueryPlugin extends SqlPlugin implements IAfterQuery {

	public List<Map> doAfterQuery(DataMsgBus bus, SqlInfo sqlInfo, List<Map> list) {
		DbSvr db = DbSvr.getDbService(null);
		list=this.dealResult(list, db);
		return list;
	}

	
	
	
	
	/**
	 * Returns resultList unchanged when it is null or empty; otherwise every row gains
	 * ilastchecktime, day and reminstatus.
	 */
	public List<Map> dealResult(List<Map> resultList,DbSvr db){
		if(resultList !=null && resultList.size()>0){

			int beforedate=0;
			Map retMap = db.getOneRecorder("select cValue as reminTime from  aos_pref_value where ccode='A6_TX_invoiceCertificationRemin'");
			if(retMap!=null&&retMap.size()>0){
				beforedate=Integer.parseInt( retMap.get("reminTime").toString());
			}
			SimpleExportPlugin sep=new SimpleExportPlugin();
			//事务处理结果
			for(int i=0;i<resultList.size();i++){
				Map m=resultList.get(i);
				// dinvoicedate must be non-null; only its leading yyyy-MM-dd part is parsed, so
				// any trailing time text is ignored.
				String datestr=m.get("dinvoicedate").toString();
				Calendar cal=Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
				Date date=null;
				String nowdatestr=SessionHelper.getLoginDate();
				try {
					date = sdf.parse( datestr );
				    
				} catch (ParseException e) {				
					e.printStackTrace();
				}
				
				// If a parse failed the date stays null and setTime throws a NullPointerException,
				// which ends processing of the whole result.
				cal.setTime(date);
				//当前是否在最后期限之前，计算时间获取的间隔会多1天
				cal.add(Calendar.DATE, 179);
				String time=sdf.format(cal.getTime()); 
				Date dinvdate=null;
				Date dlastdate=null;
				Calendar dinvcal=Calendar.getInstance();
				Calendar dlastcal=Calendar.getInstance();
				
				try {
					dinvdate = sdf.parse( nowdatestr );
					dlastdate= sdf.parse( time );
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				dinvcal.setTime(dinvdate);
				dlastcal.setTime(dlastdate);
				// Both dates fall at midnight of their day, so the difference divided by
				// milliseconds per day gives whole days: a login date 10 days before the deadline
				// yields 10, the deadline itself 0, the day after it -1.
				long day=(dlastcal.getTimeInMillis()-dinvcal.getTimeInMillis())/(1000 * 60 * 60 * 24);
				m.put("ilastchecktime", time);
				m.put("day",day );
				m=sep.precisionDeal(m, "day", 0);
				// Positive days get the approaching label, zero gets the due label, and negative
				// gets the overdue label plus a red row style.
				if(day>0){
					m.put("reminstatus", "临近");
				}else if(day==0){
					m.put("reminstatus", "到期");
				}else{
					m.put("reminstatus", "逾期");
					m.put("_style", "color:red");			
				}
			}	
		}
		return resultList;
		
	}
}
