/*
 * Runs the registered checks in order against one period and joins the messages of those that
 * fail. Each check receives the period at addCheck time, so init(period) must come before the
 * addCheck calls it is meant to affect.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.a6.finance.business.base.service.PeriodInfoService;
import com.meltavan.platform.db.DbSvr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckFactory {
	private DbSvr dbSvr;
	private Map curPeriod;
	
	private List<ICheck> checkList = new ArrayList<ICheck>();
	private StringBuilder errMsg = new StringBuilder();
	
	public CheckFactory(DbSvr dbSvr) {
		if(dbSvr==null) dbSvr = DbSvr.getDbService(null);
		this.dbSvr = dbSvr;
		this.init();
	}
	
	public void init() {
		curPeriod = getCurPeriod();
	}
	
	public void init(Map period){
		curPeriod = period;
	}
	
	public void addCheck(ICheck check){
		check.init(curPeriod, dbSvr);
		checkList.add(check);
	}
	
	public Map getCurPeriod() {
		PeriodInfoService pis = new PeriodInfoService(dbSvr);
		return pis.getCurrentPer("GL");
	}
	
	public boolean check() {
		boolean passed = true;
		
		for (ICheck check : checkList) {
			if(check.check()) continue;
			errMsg.append(check.getErrMsg());
			passed = false;
			// A failing check whose interrupt flag is set stops the remaining checks.
			if(check.isInterrupt()) break; 
		}
		return passed;
	}
	
	public String getErrMsg() {
		return errMsg.toString();
	}
}
