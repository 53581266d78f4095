/*
 * Holds the period, database service and message buffer shared by the concrete checks; init must
 * run before check, because it creates the buffer.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.StringUtil;

import java.util.Map;

public abstract class BaseCheck implements ICheck {

	protected StringBuilder errMsg;
	protected DbSvr dbSvr; 
	protected Map curPeriod;
	
	@Override
	public void init(Map curPeriod, DbSvr dbSvr) {
		this.curPeriod = curPeriod;
		this.errMsg = new StringBuilder();
		this.dbSvr = dbSvr;
	}

	/**
	 * Returns true when no message was collected.
	 */
	public boolean isError() {
		return StringUtil.isBlank(errMsg.toString());
	}
	
	public String getErrMsg() {
		return errMsg.toString();
	}
	
	public Map getCurPeriod() {
		return curPeriod;
	}
}
