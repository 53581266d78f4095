/*
 * Contract for one closing check: init, then check, then read the message and the interrupt flag.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.platform.db.DbSvr;

import java.util.Map;

public interface ICheck {
	public void init(Map curPeriod, DbSvr dbSvr);
	
	public boolean check();
	
	public String getErrMsg();
	
	public boolean isInterrupt();
}
