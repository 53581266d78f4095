/*
 * Runs the checks before a cashier reviews a voucher and before that review is undone. Each check
 * returns a map whose msg is the first blocking reason found, or an empty string. A pass-through
 * also sets the journal-import flag of a voucher line. Both checks load the voucher by GUID and
 * read the GL closing state of its year and month before testing its status fields.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.aos.preference.common.Prefer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 凭证出纳复核
 */
public class VouCashierService {

	/**
	 * 凭证复核前检查
	 * @param paramM cGUID: 凭证GUID
	 * @return msg: 不能复核的原因, 可以复核时为空串
	 */
	public Map cashierVoucherPre(Map paramM) {
		Map rtnM = new HashMap();
		// cGUID must be present; a missing key makes toString throw NullPointerException.
		String cGUID = paramM.get("cGUID").toString();
		rtnM.put("msg", checkCashierVoucher(cGUID));
		return rtnM;
	}

	/**
	 * 取消复核前检查
	 * @param paramM cGUID: 凭证GUID
	 * @return msg: 不能取消复核的原因, 可以取消时为空串
	 */
	public Map unCashierVoucherPre(Map paramM) {
		Map rtnM = new HashMap();
		String cGUID = paramM.get("cGUID").toString();
		rtnM.put("msg", checkUnCashierVoucher(cGUID));
		return rtnM;
	}

	/**
	 * 设置凭证分录的日记账引入标志
	 * @param cVouLineGUID 凭证分录GUID(日记账上的 cVoucherGUID)
	 * @param iCAImport 1 引入 / 0 未引入
	 */
	public void setVouCAImport(String cVouLineGUID, String iCAImport) {
		Util.vouDoCAImport(cVouLineGUID, iCAImport);
	}

	/**
	 * 复核前校验
	 */
	private String checkCashierVoucher(String cGUID) {
		String msg = "";
		Map vouM = Util.getVoucherByGUID(cGUID, null);
		// A deleted voucher returns at once, because the steps below read iYear and iMonth from
		// the loaded map.
		if (vouM == null) {
			msg = "凭证已经被删除";
			return msg;
		}
		String voucode = getVouCode(vouM);
		Map accCloseM = Util.getAccCloseState(vouM.get("iYear").toString(), vouM.get("iMonth").toString(), "GL");
		// Only the first matching branch sets msg, so the order decides the message. For example,
		// a disabled voucher (iStatus 2) in a closed period gets the disabled message. iStatus 0
		// marks a temporarily saved voucher.
		if ("2".equals(MapUtils.getString(vouM, "iStatus"))) {
			msg = "【" + voucode + "】:已经禁用,不能进行复核!";
		} else if ("0".equals(MapUtils.getString(vouM, "iStatus"))) {
			msg = "【" + voucode + "】:是暂存凭证,不能进行复核!";
		} else if (accCloseM != null) {
			msg = "【" + voucode + "】:本期已经结账,不能进行复核!";
		} else if (!"".equals(MapUtils.getString(vouM, "cCashierGUID", ""))) {
			msg = "【" + voucode + "】:已经复核,不能再次复核!";
		} else if (!"".equals(MapUtils.getString(vouM, "cPosterGUID", ""))) {
			msg = "【" + voucode + "】:已经记账,不能进行复核!";
		}
		return msg;
	}

	/**
	 * 取消复核前校验
	 */
	private String checkUnCashierVoucher(String cGUID) {
		String msg = "";
		Map vouM = Util.getVoucherByGUID(cGUID, null);
		if (vouM == null) {
			msg = "凭证已经被删除";
			return msg;
		}
		String voucode = getVouCode(vouM);
		Map accCloseM = Util.getAccCloseState(vouM.get("iYear").toString(), vouM.get("iMonth").toString(), "GL");
		// Undoing a review skips the iStatus tests, but a closed period, a voucher with no
		// cashier, or a posted voucher still blocks it.
		if (accCloseM != null) {
			msg = "【" + voucode + "】:本期已经结账,不能取消复核!";
		} else if ("".equals(MapUtils.getString(vouM, "cCashierGUID", ""))) {
			msg = "【" + voucode + "】:没有复核,不能取消复核!";
		} else if (!"".equals(MapUtils.getString(vouM, "cPosterGUID", ""))) {
			msg = "【" + voucode + "】:已经记账,不能取消复核!";
		}
		return msg;
	}

	/**
	 * 凭证字-凭证号, 凭证号按前缀和长度参数格式化
	 */
	private String getVouCode(Map vouM) {
		// The code shown in messages is the voucher type code, a hyphen, then the number formatted
		// with the GL prefix and length preferences.
		String cVouCode = Util.getFormatVouCode(MapUtils.getString(vouM, "cCode", ""),
				Prefer.get("GL_VouCodePrefix"), Prefer.get("GL_VouCodeLength"));
		return MapUtils.getString(vouM, "cVouTypeCode", "") + "-" + cVouCode;
	}
}
