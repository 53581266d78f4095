/*
 * Reads and switches the fixed-asset initialization state held in CO_SysInit for subsystem FA.
 * getInitInfo gets the state through CardInitUtil and fails when the module is not started.
 * checkUnInit uses that state to decide whether undoing initialization is allowed, and unInit and
 * finishFAInit set iInitState to 0 or 1. The two setters catch any exception, print it and return
 * false instead of throwing.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.fa.util.CardInitUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class InitService {

	private DbSvr db = null;

	public InitService() {
		this.db = DbSvr.getDbService(null);
	}

	public InitService(DbSvr db) {
		this.db = db;
	}

	// get the card init state; throws if the FA module is not started
	public Map getInitInfo() {
		Map cardInitMap = CardInitUtil.getCardInitState();
		String cInitState = MapUtils.getString(cardInitMap, "iInitState");
		String cInitYear = MapUtils.getString(cardInitMap, "iInitYear");

		// A blank state or year counts as not started, so callers get the map only when both are
		// present.
		if (StringUtils.isBlank(cInitState) || StringUtils.isBlank(cInitYear)) {
			throw new CodeException("finance_fa_fanotstart");
		}
		return cardInitMap;
	}

	// mark the FA initialization as finished.
	// return true if the update is successful
	public boolean finishFAInit() {
		try {
			db.update("update CO_SysInit set iInitState='1' where cSubSysCode='FA'");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 检查能否反初始化，返回空串表示可以，否则返回提示信息
	public String checkUnInit() {
		Map initInfo = getInitInfo();
		String iInitYear = MapUtils.getString(initInfo, "iInitYear");
		String iInitMonth = MapUtils.getString(initInfo, "iInitMonth");

		String iYear = MapUtils.getString(initInfo, "iYear");
		String iMonth = MapUtils.getString(initInfo, "iMonth");

		CardModifyService cms = new CardModifyService();
		CardClearService ccs = new CardClearService();
		DepreciationService ds = new DepreciationService();

		// Undoing is checked only while the current year and month equal the init year and month.
		// Any other period gets the month-end message naming the init period. Within the init
		// period, the change, clear and depreciation checks run in that order and the first hit
		// returns its message.
		if (iYear.equals(iInitYear) && iMonth.equals(iInitMonth)) {
			// 是否发生过卡片变动
			boolean cardhavechange = cms.cardHaveChanged(iInitYear, iInitMonth);
			if (cardhavechange) {
				return "初始化的卡片已经发生卡片变动业务，不能反初始化！";
			}
			// 清理
			boolean cardhaveclear = ccs.cardHaveCleared(iInitYear, iInitMonth);
			if (cardhaveclear) {
				return "初始化的卡片已经发生清理业务，不能反初始化！";
			}
			// 计提
			boolean cardhavedepration = ds.checkHasDepr(Integer.parseInt(iInitYear), Integer.parseInt(iInitMonth));
			if (cardhavedepration) {
				return "卡片已经发生折旧业务，不能反初始化！";
			}
		} else {
			return "固定资产已经发生月结，不能再进行反初始的操作，需反结账到建账的期间" + iInitYear + "-" + iInitMonth + "才能反初始！";
		}
		return "";

	}

	// reset the FA initialization state
	public boolean unInit() {
		try {
			db.update("update CO_SysInit set iInitState='0' where cSubSysCode='FA'");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
