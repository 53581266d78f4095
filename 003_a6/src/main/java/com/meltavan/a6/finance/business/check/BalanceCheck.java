/*
 * Checks that each parent account's ledger figures equal the summed figures of its children for
 * the current period. Parent rows and child sums are loaded by query id and keyed by account id.
 * The private check compares five fields and appends one localized message per mismatch, naming
 * the parent by name and code. Unlike FCZzBalanceCheck, parents with no child sum are still
 * compared, against null.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.a6.finance.business.accountbook.util.MathUtil;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceCheck extends BaseCheck {
	@Override
	public boolean check() {
		List<Map> fatherList = dbSvr.queryIdForList("finance_gl_acctclose_search.queryParentZzList", curPeriod);
		List<Map> childSumList = dbSvr.queryIdForList("finance_gl_acctclose_search.queryChildZzSumList", curPeriod);
		Map<String, Map> fatherMap = new HashMap<String, Map>();
		if(fatherList!=null) {
			for(Map m : fatherList){
				fatherMap.put(m.get("cacctguid").toString(), m);
			}
		}
		if(childSumList!=null) {
			for(Map m : childSumList) {
				// Child sums are matched to parents by cparentid. Each matched parent is removed,
				// so the loop below compares only parents with no child sum against null. A parent
				// without a ledger row is named from its account and compared as zero.
				String fatherId = m.get("cparentid").toString();
				Map fMap = fatherMap.get(fatherId);
				if (fMap == null) {
					// The fallback row holds only cname and ccode, which the message needs, and
					// none of the amount columns.
					fMap = dbSvr.getOneRecorder("select cname, ccode from gl_account where cguid=?", fatherId);
				}
				check(fMap, m);
				fatherMap.remove(fatherId);
			}
		}
		if(!fatherMap.isEmpty()) {
			for(Map fm : fatherMap.values()){
				check(fm, null);
			}
		}
		// Passes only when no mismatch text was appended.
		return StringUtil.isBlank(errMsg.toString());
	}
	
	private void check(Map father, Map child) {
		CodeMsg codeMsg = CodeMsg.getInstance();
		// Name and code are both read with toString, so the parent map must hold non-null cname
		// and ccode.
		Object[] param = new Object[]{father.get("cname").toString(), father.get("ccode").toString()};
		// Each field is tested on its own, so one parent can add up to five messages.
		if (MathUtil.compare(father, child, "iinitamt") != 0) {
			errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalanceinitamt", param));
		}
		if (MathUtil.compare(father, child, "iyeardebitamt") != 0) {
			errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalanceyeardebitamt", param));
		}
		if (MathUtil.compare(father, child, "iyearcreditamt") != 0) {
			errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalanceyearcreditamt", param));
		}
		if (MathUtil.compare(father, child, "idebitamt") != 0) {
			errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalancedebitamt", param));			
		}
		if (MathUtil.compare(father, child, "icreditamt") != 0) {
			errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalancecreditamt", param));
		}
	}

	@Override
	public boolean isInterrupt() {
		return false;
	}

}
