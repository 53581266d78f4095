/*
 * Deprecated result hook that re-runs the query page itself and builds a new list holding only
 * invoices inside the certification reminder window. Each kept row gets the deadline, days left, a
 * status label and red styling when overdue, and its tax amount, net amount and tax rate are
 * passed through SimpleExportPlugin.precisionDeal using precision preferences.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.export.SimpleExportPlugin;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResultF;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@Deprecated
public class ReminIDoResultFPlugin implements IDoResultF {

	@Override
	public List<Map> doResult(AbstractForm form, DataMsgBus bus, SqlInfo querySql, List<Map> result) {
		DbSvr db = DbSvr.getDbService(null);
		querySql.getEso(bus).getSql();
		// The incoming result list is not used; rows come from a fresh paged query on querySql.
		List<Map> list2 = db.getListResultByPage(bus,querySql );
		return this.dealResult(list2, db);
	}
	
	
	
	
	
	public List<Map> dealResult(List<Map> resultList,DbSvr db){
		List<Map>  list=new ArrayList();
		if(resultList !=null && resultList.size()>0){
			int beforedate=0;
			Map retMap = db.getOneRecorder("select cValue as reminTime from  aos_pref_value where ccode='A6_TX_invoiceCertificationRemin'");
			if(retMap!=null&&retMap.size()>0){
				beforedate=Integer.parseInt( retMap.get("reminTime").toString());
			}
			SimpleExportPlugin sep=new SimpleExportPlugin();
			// All three precision preferences must parse as integers, or dealResult throws before
			// touching any row.
			int  TaxAmtDecLen= Integer.parseInt( Prefer.get("A6_TX_TaxAmtDecLen"));
			int TaxRateDecLen=Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));
			int  NTaxAmtDecLen= Integer.parseInt(  Prefer.get("GL_Param_CurrDecLen"));	
			//事务处理结果
			for(Map m: resultList){
				String datestr=m.get("dinvoicedate").toString();
				Calendar cal=Calendar.getInstance();
				Calendar nowcal=Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
				Date date=null;
				Date nowdate=null;
				String nowdatestr=SessionHelper.getLoginDate();
				try {
					date = sdf.parse( datestr );
					nowdate = sdf.parse( nowdatestr );
				} catch (ParseException e) {				
					e.printStackTrace();
				}
				
				cal.setTime(date);
				nowcal.setTime(nowdate);
				// Shifting the invoice date by 179 - beforedate days gives the first day the
				// reminder shows: with beforedate 10 that is the invoice date + 169.
				cal.add(Calendar.DATE, 179-beforedate);
				// Rows whose reminder start is still after the login date are skipped and left out
				// of the returned list.
				if(cal.compareTo(nowcal)<=0){
					// Adding beforedate back yields the deadline at the invoice date + 179, the
					// same deadline the after-query plugin computes.
					cal.add(Calendar.DATE, beforedate);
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
					// Whole days from login date to deadline; in the example above, a login date
					// of invoice date + 169 gives 10.
					long day=(dlastcal.getTimeInMillis()-dinvcal.getTimeInMillis())/(1000 * 60 * 60 * 24);
					m.put("ilastchecktime", time);
					m.put("day",day );
					m=sep.precisionDeal(m, "day", 0);
					if(day>0){
						m.put("reminstatus", "临近");
					}else if(day==0){
						m.put("reminstatus", "到期");
					}else{
						m.put("reminstatus", "逾期");
						m.put("_style", "color:red");			
					}
					
					m=sep.precisionDeal(m, "itaxamount", TaxAmtDecLen);
					m=sep.precisionDeal(m, "intaxamount", NTaxAmtDecLen);
					m=sep.precisionDeal(m, "itaxrate", TaxRateDecLen);
					list.add(m);
				}
				
			}	
		}
		// Empty when resultList is null, empty, or has no row inside the window.
		return list;
		
	}

}
