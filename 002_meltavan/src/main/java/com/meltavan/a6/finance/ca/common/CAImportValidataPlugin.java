/*
 * Checks each imported cash-journal row before it is appended and stamps the current user as its
 * creator. Any failed check throws a RuntimeException with a message for the user. The checks are:
 * a numeric voucher type code, a non-blank account that is valid and initialised, and for a bank
 * account a bank account GUID. The entry date must not be before the start date of the bank
 * account or ledger account, and a counterpart account, when given, must be valid.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.importer.abstracts.DataAppendable;
import com.meltavan.importer.common.BizException;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.system.security.service.SecurityService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class CAImportValidataPlugin extends SqlPlugin implements DataAppendable {

	public void setValue(String beanId, String propertyValue) {

	}

	public void appendData(Map data) throws BizException {
		String cAccountGUID = ObjectUtils.toString(data.get("cAccountGUID"));
		String cBankAcctGUID = ObjectUtils.toString(data.get("cBankAcctGUID"));
		String cToAcctGUID = ObjectUtils.toString(data.get("cToAcctGUID"));
		String iInitFlag = ObjectUtils.toString(data.get("iInitFlag"));
		String vouTypeStr = ObjectUtils.toString(data.get("cVouTypeCode"));
		Date vouDate = (Date) data.get("dDate");

		// The creator is written before validation, so the map is already changed even when a
		// later check throws.
		data.put("cCreatorGUID", SecurityService.getId());

		try {
			if (StringUtils.isNotBlank(vouTypeStr)) {
				// The parse only tests the format and its value is discarded. Blank codes pass,
				// and a number beyond int range such as "3000000000" is rejected.
				Integer.parseInt(vouTypeStr);
			}
		} catch (Exception e) {
			throw new RuntimeException("凭证编号只能是数字.");
		}

		if (StringUtils.isBlank(cAccountGUID)) {
			throw new RuntimeException("科目不能为空.");
		}
		if (!CashUtil.isAccountValid(cAccountGUID)
				|| !CashUtil.isAccountInited(cAccountGUID)) {
			throw new RuntimeException("科目不可用.");
		}

		if (CashUtil.isBankAccount(cAccountGUID)) {
			if (StringUtils.isBlank(cBankAcctGUID)) {
				throw new RuntimeException("银行日记账银行账号不能为空.");
			} else {
				Map initMap = getDbService()
						.getOneRecorder(
								"select dStartDate from CA_InitBankBookPara where cBankAcctGUID = ?",
								new Object[] { cBankAcctGUID });
				Date dStartDate = (Date) initMap.get("dStartDate");
				// Date.before is strict, so an entry dated exactly on the start date is accepted.
				if (vouDate.before(dStartDate)) {
					throw new RuntimeException("登帐日期不能在银行帐号启用日期之前.");
				}
			}
		} else {
			Map initMap = getDbService()
					.getOneRecorder(
							"select dStartDate from CA_InitBankBookPara where cAccountGUID = ?",
							new Object[] { cAccountGUID });
			Date dStartDate = (Date) initMap.get("dStartDate");
			if (vouDate.before(dStartDate)) {
				throw new RuntimeException("登帐日期不能在科目启用日期之前.");
			}
		}

		// A missing iInitFlag becomes "" and is not "0", so the counterpart check still runs
		// unless cToAcctGUID is blank.
		if (!"0".equalsIgnoreCase(iInitFlag)
				&& StringUtils.isNotBlank(cToAcctGUID)) {
			if (!CashUtil.isAccountValid(cToAcctGUID)) {
				throw new RuntimeException("对方科目不可用.");
			}
		}
	}
}
