/*
 * Runs before each grid line is saved. It derives the line's year and period from its date, checks
 * the date against the start date of the header's bank or cash account, and fills the line with
 * account, currency, status, creator, key and timestamp. When the U3_CA_MakeAccount preference is
 * y and the line's counter account is initialised, it also writes a matching row into the bank or
 * cash statement, linked back to the line by its cGUID. checkBankAcctClosing guards both the
 * header and the counter bank account.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.bill.IBeforeEach;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class MultiLineSave extends SqlPlugin implements IBeforeEach {

	public void setValue(String key, String value) {

	}

	public boolean doBeforeEach(DataMsgBus dataMsgBus, Map doMap) {
		String date = (String) doMap.get("dDate");
		Map map = CashUtil.getPeriodByDate(date);
		// CashUtil returns the lowercase keys iyear and imonth; they are stored back as iYear and
		// iPeriod, which the statement inserts below read from doMap, so this must come first.
		int iYear = Integer.parseInt(map.get("iyear").toString());
		int iPeriod = Integer.parseInt(map.get("imonth").toString());
		doMap.put("iYear", iYear);
		doMap.put("iPeriod", iPeriod);
		// 1、判断此记录是否是属于本单据录入的收付款（只有本单据录入的收付款才会同步）；
		String accountGUID = dataMsgBus.getString("cAccountGUID");
		String tempAcctGUID = doMap.get("cToAcctGUID") == null ? "" : doMap.get("cToAcctGUID").toString();// 对方科目
		String bankAcctGUID = dataMsgBus.getString("cBankAcctGUID");
		// 2、判断此记录对应的主科目及参照限制信息，是否合法，如果合法按规则更新银行存款日记账
		String sDate = "0000-00-00";
		StringBuffer errorMSG = new StringBuffer("启用信息被删除，请重新进行");
		// 根据科目的类型加载不同的账户启用日期
		boolean isBank = CashUtil.isBankAccount(accountGUID);
		if (isBank) {
			sDate = CashUtil.getBankStartDate(bankAcctGUID, accountGUID);
			errorMSG.append("银行期初录入。");
		} else if (CashUtil.isCashAccount(accountGUID)) {
			sDate = CashUtil.getCashStartDate(accountGUID);
			errorMSG.append("现金期初录入。");
		}
		// A blank start date means the opening setup for that account is gone; the message carries
		// the bank or cash suffix appended above.
		if (StringUtils.isBlank(sDate)) {
			throw new BusinessException(errorMSG.toString());
		}
		// Dates are compared as strings, which orders them correctly only while both use the same
		// fixed-width year-month-day layout.
		if (date.compareTo(sDate) < 0) {
			throw new BusinessException("日期不能小于启用日期！");
		}

		String currencyGUID = dataMsgBus.getString("currency");
		doMap.put("cBankAcctGUID", bankAcctGUID);
		doMap.put("cAccountGUID", accountGUID);
		doMap.put("cCurGUID", currencyGUID);
		// 主科目是银行时，要判断对应银行账号的合法性
		if (StringUtils.isNotBlank(bankAcctGUID)) {
			checkBankAcctClosing(bankAcctGUID);
		}
		// 3、储存原单据生成的日记账信息；在此单据保存后，如果有修改原单据相关信息，会触发此日记账同步更新；
		int iStatus = dataMsgBus.getInteger("iStatus");
		String userId = SecurityService.getId();
		doMap.put("iStatus", iStatus);
		doMap.put("cCreatorGUID", userId);
		// The line's key is made here because both statement inserts pass it as their last
		// parameter, tying the journal row to this line.
		String cGUID = SimpleKey.getInstance().genKey();
		doMap.put("cGUID", cGUID);
		doMap.put("cTimeStamp", System.nanoTime());
		// 标记在辅助明细中
		if (doMap.get("cVoucherGUID") != null) {
			String sql = "update GL_VoucherLine set iCAImport=1 where cVouGUID = ? and cAcctGUID = ?";
			DbSvr.getDbService(null).update(sql, new Object[] {doMap.get("cVoucherGUID"), accountGUID });
		}
		// 4、联动银行或现金科目（且已经启动并且自动停滞账的参数）：
		// #1、对方科目要控制是银行或者现金科目
		if ("y".equals(Prefer.get("U3_CA_MakeAccount")) && CashUtil.isAccountInited(tempAcctGUID)) {

			if (CashUtil.isBankAccount(tempAcctGUID)) {
				String toBankAcctGUID = CollectionUtil.getStringFromMap(doMap, "cToBankAcctGUID");
				if (StringUtils.isBlank(toBankAcctGUID)) {
					throw new BusinessException(
							"第" + doMap.get("GRID_COLUMNNUM") + "行银行账户不能为空");
				}
				// #2、生成的银行账户申请在日期在银行账的启用启用日期之后，或等于启用日期
				checkBankAcctClosing(toBankAcctGUID);
				sDate = CashUtil.getBankStartDate(toBankAcctGUID, tempAcctGUID);
				if (sDate == null) {
					throw new BusinessException(
							"第" + doMap.get("GRID_COLUMNNUM") + "行对方科目与银行账户不对应");
				}
				// Lines dated before the counter bank account's start date are saved without a
				// statement row, and no error is raised.
				if (date.compareTo(sDate) >= 0) {
					String tempCurrencyGUID = CashUtil.getCurrency(tempAcctGUID);
					BigDecimal exchRate = new BigDecimal("0");
					BigDecimal amtF = new BigDecimal("0");
					String i = ObjectUtils.toString(doMap.get("iAmount"));
					String iExchRate = ObjectUtils.toString(doMap.get("iExchRate"));
					String iAmount = ObjectUtils.toString(doMap.get("iAmount_F"));
					BigDecimal iAmount_Y = new BigDecimal(i);
					// If the counter account's currency differs from the header account's, the
					// rate and foreign amount are recalculated for the line date. Otherwise the
					// line's own iExchRate and iAmount_F are reused. Either way, iAmount must
					// parse as a number.
					if (!tempCurrencyGUID.equals(CashUtil.getCurrency(accountGUID))) {
						exchRate = CashUtil.getExchRate(tempCurrencyGUID, date);
						amtF = CashUtil.getAMT_F(iAmount_Y, tempCurrencyGUID, date);
					} else {
						exchRate = new BigDecimal(iExchRate);
						amtF = new BigDecimal(iAmount);
					}
					String voucherDate = doMap.get("dVouDate") == null ? "" : doMap.get("dVouDate").toString();
					String beGUID = SimpleKey.getInstance().genKey();
					String sql = createSqlWithId(
							"finance_ca_corpstatement_singleline.MultiLineToSave")
									.getRawSql();
					// The direction is mirrored for the counter side: an iDCDir of 1 becomes -1,
					// and any other value becomes 1.
					DbSvr.getDbService(null).update(sql,
							new Object[]{beGUID, doMap.get("iYear"), doMap.get("iPeriod"),
									date, tempAcctGUID, toBankAcctGUID, tempCurrencyGUID,
									doMap.get("iDCDir").equals("1") ? "-1" : "1", exchRate,
									amtF, doMap.get("iAmount"), doMap.get("cVouTypeGUID"),
									doMap.get("cVouTypeCode"), voucherDate,
									doMap.get("cSummary"), accountGUID,
									doMap.get("cVouTypeID"), doMap.get("cVouCode"),
									doMap.get("cVouGUID"), doMap.get("cSettleModeGUID"),
									doMap.get("iDataSource"), iStatus, userId,
									SimpleKey.getInstance().genKey(), cGUID});
					// With no voucher date on the line, a second statement named for updating the
					// voucher date runs against the new row's key.
					if (voucherDate.equals("")) {
						String sql2 = createSqlWithId("finance_ca_corpstatement_singleline.MultiLineToUpdateVouDate").getRawSql();
						DbSvr.getDbService(null).update(sql2, new Object[] {beGUID });
					}
				}
			} else if (CashUtil.isCashAccount(tempAcctGUID)) {
				// Follows the same flow as the bank branch but without a counter bank account or
				// settlement mode; the cash start date decides whether a row is written.
				String tempCurrencyGUID = CashUtil.getCurrency(tempAcctGUID);
				String date_Cash = CashUtil.getCashStartDate(tempAcctGUID);
				BigDecimal exchRate = new BigDecimal("0");
				BigDecimal amtF = new BigDecimal("0");
				String i = ObjectUtils.toString(doMap.get("iAmount"));
				String iExchRate = ObjectUtils.toString(doMap.get("iExchRate"));
				String iAmount = ObjectUtils.toString(doMap.get("iAmount_F"));
				BigDecimal iAmount_Y = new BigDecimal(i);
				// #2、生成的银行账户申请在日期在现金账的启用启用日期之后，或等于启用日期
				if (date.compareTo(date_Cash) >= 0) {
					if (!tempCurrencyGUID.equals(CashUtil.getCurrency(accountGUID))) {
						exchRate = CashUtil.getExchRate(tempCurrencyGUID, date);
						amtF = CashUtil.getAMT_F(iAmount_Y, tempCurrencyGUID, date);
					} else {
						exchRate = new BigDecimal(iExchRate);
						amtF = new BigDecimal(iAmount);
					}
					String voucherDate = doMap.get("dVouDate") == null ? "" : doMap.get("dVouDate").toString();
					String sqlStatement = createSqlWithId(
							"finance_ca_cashstatement_singleline.MultiLineToSave").getRawSql();
					String cashGUID = SimpleKey.getInstance().genKey();
					DbSvr.getDbService(null).update(sqlStatement,
							new Object[]{cashGUID, doMap.get("iYear"), doMap.get("iPeriod"), date,
									tempAcctGUID, tempCurrencyGUID,
									doMap.get("iDCDir").equals("1") ? "-1" : "1", exchRate,
									amtF, doMap.get("iAmount"), doMap.get("cVouTypeGUID"),
									doMap.get("cVouTypeCode"), voucherDate, doMap.get("cSummary"),
									accountGUID, doMap.get("cVouTypeID"),
									doMap.get("cVouCode"), doMap.get("cVouGUID"),
									doMap.get("iDataSource"), iStatus, userId,
									SimpleKey.getInstance().genKey(), cGUID});
					if (voucherDate.equals("")) {
						String sql3 = createSqlWithId("finance_ca_cashstatement_singleline.MultiLineToUpdateVouDate").getRawSql();
						DbSvr.getDbService(null).update(sql3, new Object[] {cashGUID });
					}
				}
			}

		}
		// Always returns true; every rejection is signalled by a BusinessException instead.
		return true;
	}

	/**
	 * 银行账号已禁用时，不允许新增该账号的日记账
	 * @param sBankAcctGUID 传入的当前银行账号GUID
	 */
	public void checkBankAcctClosing(String sBankAcctGUID) {
		// Called before any statement row is written, for both the header bank account and the
		// counter bank account.
		if (!CashUtil.isBankAccountValid(sBankAcctGUID))
			throw new BusinessException("银行账号已禁用，不能新增该账号日记账");
	}
}
