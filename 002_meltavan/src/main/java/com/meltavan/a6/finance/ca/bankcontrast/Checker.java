/*
 * Matches reconciliation rows by amount and direction and stamps matched rows with the contrast
 * date and flags. buildKeyMap from AbstractContrastor indexes rows by amount text. For each row,
 * the list under its rounded amount is searched for an opposite-direction partner, and the list
 * under "-" plus the amount for a same-direction partner. In each list the first acceptable
 * partner is taken. judge and judgeDirEqual refuse any row already carrying iBankContrast.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 银行自动对账
 * 
 */
public class Checker extends AbstractContrastor {

	/**
	 * With more than two rows, every row is marked without any matching: iBankContrast and
	 * iCheckFlag become "1", and dContrastDate becomes checktime plus the current time. The result
	 * is never empty and never null: that branch returns at least three rows, and the other branch
	 * throws when nothing matched.
	 */
	public List<Map> check(List<Map> banks, String checktime) {
		if (banks.size() > 2){
			for (Iterator iterator = banks.iterator(); iterator.hasNext();) {
				Map bank = (Map) iterator.next();
				String dTime = DateUtil.date2Str(Calendar.getInstance().getTime(),
						"yyyy-MM-dd HH:mm:ss");
				// substring(10) of "yyyy-MM-dd HH:mm:ss" keeps " HH:mm:ss" with its leading space,
				// appended to the date text in checktime.
				String nTime = checktime+dTime.substring(10,dTime.length());
				bank.put("iBankContrast", "1");
				bank.put("dContrastDate", nTime);
				bank.put("iCheckFlag","1");
			}
			return banks;
		}
		List accts = new ArrayList();

		Map map = this.buildKeyMap(banks);

		Iterator iterator = banks.iterator();
		while (iterator.hasNext()) {
			Map bank = (Map) iterator.next();

			// Rounds half up to the scale from preference GL_Param_CurrDecLen and prints without
			// an exponent; for example, 12.5 at scale 2 gives "12.50". The lookup finds only rows
			// whose key text is identical.
			String iAmount = new BigDecimal(bank.get("iAmount").toString()).setScale(
					Integer.parseInt(Prefer.get("GL_Param_CurrDecLen")), BigDecimal.ROUND_HALF_UP).toPlainString();

			List<Map> corps = (List<Map>) map.get(iAmount);
			if (corps != null) {
				for (Iterator iterator2 = corps.iterator(); iterator2.hasNext();) {
					Map corp = (Map) iterator2.next();
					if (this.judge(corp, bank)) {
						this.insertContrastDate(corp, bank, "1", checktime);
						this.insertCheckFlag(corp, bank);
						accts.add(corp);
						accts.add(bank);
						// Only the first acceptable partner in each list is taken, but the same
						// row can match in both lists and be added to accts twice.
						break;
					}
				}
			}

			List<Map> corps2 = (List<Map>) map.get("-" + iAmount);
			if (corps2 != null) {
				for (Iterator iterator2 = corps2.iterator(); iterator2.hasNext();) {
					Map corp = (Map) iterator2.next();
					if (this.judgeDirEqual(corp, bank)) {
						this.insertContrastDate(corp, bank, "1", checktime);
						this.insertCheckFlag(corp, bank);
						accts.add(corp);
						accts.add(bank);
						break;
					}
				}
			}
		}

		// Throws rather than return an empty list when no pair was found.
		if (accts.isEmpty()) {
			throw new BusinessException("选定的对账单金额不匹配");
		}

		return accts;
	}

	/**
	 * Accepts only two non-empty maps that are not equal by content, neither of which has
	 * iBankContrast, with different iDCDir values. The single | evaluates both operands; a missing
	 * iDCDir throws on toString.
	 */
	public boolean judge(Map map, Map map2) {

		/* 如果map或map2为空什么都不做 */
		if (map.isEmpty() | map2.isEmpty()) {
			return false;
		}

		/* 如果相同则退出，防止自已与自已对账 */
		if (map.equals(map2)) {
			return false;
		}

		boolean bFlag1 = map.get("iBankContrast") != null;
		boolean bFlag2 = map2.get("iBankContrast") != null;

		if (bFlag1 | bFlag2) {// 已对账的不能再对账
			return false;
		}

		/* 借贷方向不能相同 */
		String ibankdir = map.get("iDCDir").toString();
		String icorpdir = map2.get("iDCDir").toString();

		if (ibankdir.equals(icorpdir)) {
			return false;
		}

		return true;
	}

	/**
	 * 判断借贷方向相同的两笔是否能对账
	 * 
	 * @param map
	 * @param map2
	 * @return true能对账 false不能对账
	 */

	public boolean judgeDirEqual(Map map, Map map2) {

		/* 如果map或map2为空什么都不做 */
		if (map.isEmpty() | map2.isEmpty()) {
			return false;
		}

		/* 如果相同则退出，防止自已与自已对账 */
		if (map.equals(map2)) {
			return false;
		}

		boolean bFlag1 = map.get("iBankContrast") != null;
		boolean bFlag2 = map2.get("iBankContrast") != null;

		if (bFlag1 | bFlag2) {// 已对账的不能再对账
			return false;
		}

		/* 借贷方向必须相同 */
		String ibankdir = map.get("iDCDir").toString();
		String icorpdir = map2.get("iDCDir").toString();

		// Same checks as judge except that the direction test is inverted: equal iDCDir is
		// required.
		if (!ibankdir.equals(icorpdir)) {
			return false;
		}

		return true;
	}

	@Override
	public Map<String, List<Map>> contrast(List<Map> banks, List<Map> corps, Map matchflag, String contrastDate) {
		return null;
	}
}
