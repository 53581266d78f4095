/*
 * Runs the checks that must pass before the fixed-asset module closes a period. checkCloseAcct
 * calls them in a fixed order and throws a CodeException with a message key at the first failure,
 * so it either returns true or throws. Prefer values decide which checks run. checkModifyForDepr
 * rejects card changes that affect depreciation, and checkVoucherForBusiness rejects business that
 * has no voucher. CardService, PeriodInfoService and UtilService are built on the same DbSvr as
 * the class.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.base.service.PeriodInfoService;
import com.meltavan.a6.finance.business.base.service.UtilService;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class CloseAcctService {
	private DbSvr db = null;

	private CardService cs;
	private PeriodInfoService pis;
	private UtilService us;

	public CloseAcctService() {
		this.db = DbSvr.getDbService(null);
		cs = new CardService(db);
		pis = new PeriodInfoService(db);
		us = new UtilService(db);
	}

	/**
	 * Hands the given DbSvr to the three helper services, so their queries use it too.
	 */
	public CloseAcctService(DbSvr db) {
		this.db = db;
		cs = new CardService(db);
		pis = new PeriodInfoService(db);
		us = new UtilService(db);
	}

	/**
	 * 结账操作 校验 1.财务系统本月新增固定资产是否计提折旧 2.非当前期间， 是否历史结账期间 3.初始化是否结束
	 */
	public boolean checkCloseAcct(int iYear, int iPeriod) {

		String isCheckDepr = Prefer.get("U3_FA_CloseCheckDepr");
		String isCheckAudit = Prefer.get("U3_FA_CloseCheckDepr");

		// 1.财务系统本月新增固定资产(期未未折旧)
		StringBuffer sql = new StringBuffer(cs.getPeriodDeprSQL(iYear, iPeriod));
		// Extends the CardService card query with a not-exists clause that drops every card with a
		// depreciation line in the period. This relies on that query naming the card table cards
		// and ending where an and can follow.
		sql.append("and not exists(");
		sql.append(" select 1 from FA_DeprLine deprLine join FA_Depreciation depr on depr.cGUID=deprLine.cHeadGUID");
		sql.append(" where depr.iYear=? and depr.iPeriod=? and deprLine.cCardID=cards.cCardID");
		sql.append(")");
		// Four values are bound and the appended clause takes the last two, so the first pair
		// fills the placeholders of the CardService query.
		if (db.isHasResult(sql.toString(), new Object[] { iYear, iPeriod, iYear, iPeriod })) {
			throw new CodeException("finance_fa_accountclose_newcardNotdepr");
		}
		// 2.非当前期间， 是否历史结账期间
		//校验变动期间是否有数据
		checkModifyForDepr(iYear, iPeriod);
		

		// Runs after checkModifyForDepr, so a field-control failure is reported before a
		// not-current-period failure.
		if (!pis.checkCurrentPeriod(iYear, iPeriod, "FA")) {
			throw new CodeException("finance_fa_accountclose_notcurrentPeriod");
		}
		// 3.判断是否已经初始化
		if (!us.isTerminated("FA")) {
			throw new CodeException("finance_fa_accountclose_checkiInitState");
		}

		// 校验是否计提折旧 ,是否审核
		DepreciationService ds = new DepreciationService();

		// These compare with equalsIgnoreCase, so either Y or y turns a check on.
		if (isCheckDepr.equalsIgnoreCase("y") && !ds.checkHasDepr(iYear, iPeriod)) {
			throw new CodeException("finance_fa_accountclose_checkDepr");
		}
		if (isCheckAudit.equalsIgnoreCase("y") && !ds.checkHasAuditDepr(iYear, iPeriod)) {
			throw new CodeException("finance_fa_accountclose_checkAudit");
		}

		// 5. 校验尚未生成凭证的业务
		checkVoucherForBusiness(iYear, iPeriod);

		return true;
	}

	private void checkVoucherForBusiness(int iYear, int iPeriod) {
		String isCheckVoucher = Prefer.get("U3_FA_CloseCheckVoucher");
		String isCheckAudit = Prefer.get("U3_FA_CloseCheckDepr");
		// 校验是否有变动未生成凭证的数据
		if (isCheckVoucher.equalsIgnoreCase("y")) {
			Map param = new HashMap();
			param.put("year", iYear);
			param.put("month", iPeriod);
			// 校验变动未生成凭证
			Number listChange = db.queryIdForNumber("finance_fa_accountclose.checkCardChange", param);
			if (listChange.intValue() > 0) {
				throw new CodeException("finance_fa_accountclose_checkCardChange");
			}
			// 校验清理未生成凭证
			Number listClean = db.queryIdForNumber("finance_fa_accountclose.checkCardClean", param);
			if (listClean.intValue() > 0) {
				throw new CodeException("finance_fa_accountclose_checkCardClean");
			}
			// 校验累计公式，间接计提法，累计公式是否计提过折旧
			// 校验折旧
			Number deprLineResult = db.queryIdForNumber("finance_fa_accountclose.getInfoFromDeprLine", param);
			// A positive count from the depreciation-line query selects the checkCardDepr count.
			// Zero falls back to the audit check instead.
			if (deprLineResult.intValue() > 0) {
				// 直接计提法
				Number listDepr = db.queryIdForNumber("finance_fa_accountclose.checkCardDepr", param);
				if (listDepr.intValue() > 0) {
					throw new CodeException("finance_fa_accountclose_checkCardDepr");
				}
			} else {
				// 累计公式，间接计提法
				DepreciationService ds = new DepreciationService();
				if (isCheckAudit.equalsIgnoreCase("y") && !ds.checkHasAuditDepr(iYear, iPeriod)) {
					throw new CodeException("finance_fa_accountclose_checkAudit");
				}
			}
			// 校验新增未生成凭证数据
			Number listAdd = db.queryIdForNumber("finance_fa_accountclose.checkCardAdd", param);
			if (listAdd.intValue() > 0) {
				throw new CodeException("finance_fa_accountclose_checkCardAdd");
			}
		}
	}

	public void checkModifyForDepr(int iYear, int iPeriod) {
		String orgValueControlDepr = Prefer.get("U3_FA_OrgValueControlDepr");
		String deprControlDepr = Prefer.get("U3_FA_DeprControlDepr");
		String aMiuControlDepr = Prefer.get("U3_FA_AMiuControlDepr");
		String resiDueControlDepr = Prefer.get("U3_FA_ResiDueControlDepr");
		String usePeriodControlDepr = Prefer.get("U3_FA_UsePeriodControlDepr");
		String u3_FA_CloseCheckBill = Prefer.get("U3_FA_CloseCheckBill");

		String useControlDepr = Prefer.get("U3_FA_UseControlDepr");

		// b ends true only when none of the six control preferences is y. U3_FA_CloseCheckBill is
		// not among them and matters only once b is false.
		boolean b = false;// 所有偏好都未开启时其值为true

		// Uses equals, so only a lowercase y counts here, unlike the equalsIgnoreCase checks in
		// checkCloseAcct.
		if (!(useControlDepr.equals("y") || orgValueControlDepr.equals("y") || aMiuControlDepr.equals("y")
				|| deprControlDepr.equals("y") || resiDueControlDepr.equals("y") || usePeriodControlDepr.equals("y"))) {
			b = true;
		}
		// 如果有一个偏好是开启的
		if (!b) {

			if (u3_FA_CloseCheckBill.equals("y")) {
				// 是
				Map param = new HashMap();
				param.put("iYear", iYear);
				param.put("iPeriod", iPeriod);
				// Each returned row names one changed field of the period in cChangeField.
				List<Map> changefieldList = db.queryIdForList("finance_fa_accountclose.getChangeFieldForDepr", param);
				if (changefieldList==null||changefieldList.isEmpty()) {
					// 无
					return;
				}
				// Each row is tested against every enabled preference. For example, with only
				// U3_FA_OrgValueControlDepr set to y, a row whose cChangeField is iValueAmt throws
				// the value-change key, while a row with iLifeYears passes.
				for (int i = 0; i < changefieldList.size(); i++) {
					Map map = changefieldList.get(i);
					if (useControlDepr.equals("y")) {
						if ("cStatusGUID".equals(org.apache.commons.collections.MapUtils.getString(map, "cChangeField"))) {
							throw new CodeException("finance_fa_accountclose_afterdeprhavestatuschange");
						}
					} 
					if (orgValueControlDepr.equals("y")) {
						if ("iValueAmt".equals(org.apache.commons.collections.MapUtils.getString(map, "cChangeField"))) {
							throw new CodeException("finance_fa_accountclose_afterdeprhavevaluechange");
						}
					} 
					if (aMiuControlDepr.equals("y")) {
						if ("iAMiuValueRead".equals(org.apache.commons.collections.MapUtils.getString(map, "cChangeField"))) {
							throw new CodeException("finance_fa_accountclose_afterdeprhaveiAMiuValueReadchange");
						}
					} 
					if (deprControlDepr.equals("y")) {
						if ("iAccudepr".equals(org.apache.commons.collections.MapUtils.getString(map, "cChangeField"))) {
							throw new CodeException("finance_fa_accountclose_afterdeprhaveiAccudeprchange");
						}
					} 
					if (resiDueControlDepr.equals("y")) {
						if ("iResidueVal".equals(org.apache.commons.collections.MapUtils.getString(map, "cChangeField"))) {
							throw new CodeException("finance_fa_accountclose_afterdeprhaveiResidueValchange");
						}
					} 
					if (usePeriodControlDepr.equals("y")) {
						if ("iLifeYears".equals(org.apache.commons.collections.MapUtils.getString(map, "cChangeField"))) {
							throw new CodeException("finance_fa_accountclose_afterdeprhaveiLifeYearschange");
						}

					}

				}

			}

		}

	}

}
