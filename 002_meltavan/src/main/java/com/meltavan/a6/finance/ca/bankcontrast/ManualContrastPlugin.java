/*
 * Stamps bank and company rows with one reconciliation date-time and one generated key per submit.
 * The date comes from the bus and the time of day from the clock. The bankidefine and corpidefine
 * queries supply the cGUIDs, and one update runs per cGUID. The combined date-time is then sent
 * back to the form.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class ManualContrastPlugin extends SqlPlugin implements SubmitListener{

	public SqlInfo corpsqlid;
	/**
	 * 用于查找银行对账单的sql
	 */
	public SqlInfo banksqlid;
	public SqlInfo bankidefine;
	public SqlInfo corpidefine;

	/**
	 * All configuration keys are ignored, and every SQL id used below is fixed in doSubmitAction.
	 */
	@Override
	public void setValue(String key, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr dbService = DbSvr.getDbService(null);
		Date currentDate = new Date();
		String time = DateUtil.date2Str(currentDate, "yyyy-MM-dd HH:mm:ss");
		// substring(10) of "yyyy-MM-dd HH:mm:ss" is " HH:mm:ss" with its leading space. For
		// example, bus date D at 14:05:09 gives "D 14:05:09".
		String datetiem = (bus.getString("dContrastDate")).toString()+time.substring(10, time.length());
		String timeStamp = SimpleKey.getInstance().genKey();

		bus.send("dContrastDateToString", datetiem);
		banksqlid = this.createSqlWithId("finance_ca_bankcontrast_mancheck.bank");
		bankidefine = this.createSqlWithId("finance_ca_bankcontrast_mancheck.bankidefine");

		// The id query runs with no parameters, so its SQL cannot depend on bus values. The same
		// datetiem and timeStamp go into every update of this submit.
		List<Map> bankresults = (List<Map>) dbService.getListResult(bankidefine.getPureSql(), null);
		
		for(Map guids:bankresults){
			
			String banks = ObjectUtils.toString(guids.get("cguid"));

		Map bankmap = new HashMap();
		bankmap.put("cguid", banks);
		bankmap.put("dContrastDate", datetiem);
		bankmap.put("cTimeStamp", timeStamp);
		Eso ebank = banksqlid.getEso(bankmap);
		dbService.execute(ebank);

		}

		corpsqlid = this.createSqlWithId("finance_ca_bankcontrast_mancheck.corp");
		corpidefine = this.createSqlWithId("finance_ca_bankcontrast_mancheck.corpidefine");

		List<Map> corpresults = (List<Map>) dbService.getListResult(corpidefine.getPureSql(), null);
		
		for(Map corps:corpresults){
			
			String corp = ObjectUtils.toString(corps.get("cguid"));
		
		Map corpmap = new HashMap();
		corpmap.put("cguid", corp);
		corpmap.put("dContrastDate", datetiem);
		corpmap.put("cTimeStamp", timeStamp);
		Eso ecorp = corpsqlid.getEso(corpmap);
		dbService.execute(ecorp);
				
			}
		
		// Copies the value just sent to the bus into the form widget.
		form.updateWidgetValue("dContrastDatetoString", bus.getString("dContrastDateToString"));

	}

}
