/*
 * Pre-query hook that rewrites the SQL before it runs, replacing every occurrence of the text
 * lastDate with an end-of-day timestamp computed from the login date and the reminder preference.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQueryF;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ReminIBeforeQueryFPlugin implements IBeforeQueryF {

	@Override
	public SqlInfo doBeforeQuery(SqlInfo sqlInfo, AbstractForm form, DataMsgBus bus) {
		DbSvr db = DbSvr.getDbService(null);
		String lastDate = getLastDate(db);
		String sql = sqlInfo.getSql().replace("lastDate", lastDate);
		return new SqlInfo(sql.toString());
	}

	public String getLastDate(DbSvr db) {
		int beforedate=0;
		Map retMap = db.getOneRecorder("select cValue as reminTime from  aos_pref_value where ccode='A6_TX_invoiceCertificationRemin'");
		if(retMap!=null&&retMap.size()>0){
			// A missing preference leaves beforedate at 0; a non-numeric value throws
			// NumberFormatException.
			beforedate=Integer.parseInt( retMap.get("reminTime").toString());
		}		
		Calendar nowcal=Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
		Date nowdate=null;
		String nowdatestr=SessionHelper.getLoginDate();
		try {
			nowdate = sdf.parse( nowdatestr );
		} catch (ParseException e) {
			e.printStackTrace();
		}
		nowcal.setTime(nowdate);

		// The cutoff is the login date plus (beforedate - 180) days: with a preference of 10 it is
		// 170 days before the login date.
		nowcal.add(Calendar.DATE, beforedate-180);
		String time=sdf.format(nowcal.getTime());
		// Appending 23:59:59 makes the cutoff include the whole of that day.
		return time + " 23:59:59";
	}
}
