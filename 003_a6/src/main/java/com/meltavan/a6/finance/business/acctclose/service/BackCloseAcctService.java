/*
 * Reverses a period close: backClose builds the update statements of the back-close UpdateSys for
 * the check factory's current period and runs them as one batch.
 */
package com.meltavan.a6.finance.business.acctclose.service;

import com.meltavan.a6.finance.business.acctclose.dao.backclose.UpdateSys;
import com.meltavan.a6.finance.business.check.CheckFactory;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;

import java.util.List;

/***
 * 反结账特殊服务类
 */
public class BackCloseAcctService {
	private DbSvr dbSvr;
	private CheckFactory cf;

	/**
	 * Creates and initialises its own CheckFactory.
	 */
	public BackCloseAcctService(DbSvr dbSvr) {
		this.dbSvr = dbSvr;
		cf = new CheckFactory(dbSvr);
		cf.init();
	}

	/**
	 * Uses the supplied factory as given, without calling init.
	 */
	public BackCloseAcctService(DbSvr dbSvr, CheckFactory cf) {
		this.dbSvr = dbSvr;
		this.cf = cf;
	}

	private void beforeBackCloseCheck() {
	}

	public void backClose() {
		beforeBackCloseCheck();
		doBackClose();
	}

	private void doBackClose() {
		UpdateSys sys = new UpdateSys(cf.getCurPeriod(), dbSvr);
		List<Eso> esoList = sys.getUpdateEsoList();
		dbSvr.executeAllEso(esoList);
	}
}
