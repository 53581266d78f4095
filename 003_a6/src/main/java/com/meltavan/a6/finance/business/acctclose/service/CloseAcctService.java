/*
 * Closes the current accounting period. close runs the checks unless they were turned off, then
 * doClose gathers update statements from the account book, assist book and system updaters and
 * executes them together in one batch.
 */
package com.meltavan.a6.finance.business.acctclose.service;

import com.meltavan.a6.finance.business.acctclose.dao.close.UpdateAccountBook;
import com.meltavan.a6.finance.business.acctclose.dao.close.UpdateAssistBook;
import com.meltavan.a6.finance.business.acctclose.dao.close.UpdateSys;
import com.meltavan.a6.finance.business.check.AssistZzMxzCheck;
import com.meltavan.a6.finance.business.check.CheckFactory;
import com.meltavan.a6.finance.business.check.FCZzBalanceCheck;
import com.meltavan.a6.finance.business.check.NoExistCheck;
import com.meltavan.a6.finance.business.check.SysInitCheck;
import com.meltavan.a6.finance.business.check.ZzMxzCheck;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.List;
import java.util.Map;

/**
 * 账簿的结账服务类
 * 
 */
public class CloseAcctService {
	private DbSvr dbSvr;
	private CheckFactory cf;
	/**
	 * Defaults to true; setIsCheck(false) makes close skip beforeCloseCheck.
	 */
	private boolean isCheck = true;

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public CloseAcctService(DbSvr dbSvr) {
		this.dbSvr = dbSvr;
		cf = new CheckFactory(dbSvr);
		cf.init();
	}

	/**
	 * Uses the supplied factory as given, without calling init.
	 */
	public CloseAcctService(DbSvr dbSvr, CheckFactory cf) {
		this.dbSvr = dbSvr;
		this.cf = cf;
	}

	/**
	 * All general checks must pass or their messages are thrown as a BusinessException. The assist
	 * ledger check runs on a separate factory and blocks only when the preference
	 * GL_IspermitCloseAccountBookComAssistBook is not "y", case-insensitive.
	 */
	private void beforeCloseCheck() {
		cf.addCheck(new SysInitCheck());
		NoExistCheck ec = new NoExistCheck();
		ec.add("finance_gl_acctclose.queryNoPostedVoucher", "本期间存在未记账凭证，请先将本期间凭证全部记账！", true);
		cf.addCheck(ec);
		cf.addCheck(new FCZzBalanceCheck());
		cf.addCheck(new ZzMxzCheck());
		if (!cf.check()) {
			throw new BusinessException(cf.getErrMsg());
		}
		CheckFactory assistCheckFactory = new CheckFactory(dbSvr);
		assistCheckFactory.addCheck(new AssistZzMxzCheck(true,true));
		if (!assistCheckFactory.check()&&!"y".equalsIgnoreCase(Prefer.get("GL_IspermitCloseAccountBookComAssistBook"))) {
			throw new BusinessException(assistCheckFactory.getErrMsg());
		}
	}

	public void close() {
		if (isCheck) {
			beforeCloseCheck();
		}

		doClose();
	}

	private void doClose() {
		Map curPeriod = cf.getCurPeriod();
		// 将esoList返回，集中执行
		SimpleKey keyGen = SimpleKey.getInstance();
		UpdateAccountBook accountBook = new UpdateAccountBook(curPeriod, keyGen, dbSvr);
		// Later lists are appended to this one, so statements run as account book, then assist
		// book, then system.
		List<Eso> esoList = accountBook.getUpdateEsoList();

		UpdateAssistBook assistBook = new UpdateAssistBook(curPeriod, keyGen, dbSvr);
		esoList.addAll(assistBook.getUpdateEsoList());

		UpdateSys sys = new UpdateSys(curPeriod, keyGen, dbSvr);
		esoList.addAll(sys.getUpdateEsoList());
		dbSvr.executeAllEso(esoList);
	}

}
