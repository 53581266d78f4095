/*
 * Checks that summed child figures equal each parent account's ledger figures for the current
 * period, appending one localized message per mismatched field. Only parents that appear in the
 * child sums are checked, so a parent row with no child sum is never compared. Names for the
 * messages come from the parent row or, when no parent rows were loaded at all, from the non-leaf
 * accounts.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.a6.finance.business.accountbook.util.MathUtil;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class FCZzBalanceCheck extends BaseCheck {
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
		
		Map<String, Map> fatherIndex = new NoCaseMap();
		// The account fallback is loaded only when the parent list is empty; if the list has rows
		// but lacks one parent, that parent's name and code come out null.
		if(CollectionUtils.isEmpty(fatherList)){
			List<Map> acctList = dbSvr.getListResult("select cname, ccode, cguid from gl_account where ileaf=0");
			if(CollectionUtils.isNotEmpty(acctList)){
				for(Map acct : acctList){
					fatherIndex.put(MapUtils.getString(acct, "cguid"), acct);
				}
			}
		}
		
		if(childSumList!=null) {
			CodeMsg codeMsg = CodeMsg.getInstance();
			for(Map m : childSumList) {
				String fatherId = m.get("cparentid").toString();
				Map fMap = fatherMap.get(fatherId);
				// MapUtils.getString returns the default for a null map, so a missing parent row
				// falls back to fatherIndex.
				Object[] param = new Object[]{ MapUtils.getString(fMap, "cname", MapUtils.getString(fatherIndex.get(fatherId), "cname")), MapUtils.getString(fMap, "ccode", MapUtils.getString(fatherIndex.get(fatherId), "ccode"))};
				// The child sum is the first argument here and fMap the second, and fMap may be
				// null.
				if (MathUtil.compare(m, fMap, "iinitamt") != 0) {
					errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalanceinitamt", param));
				}
				if (MathUtil.compare(m, fMap, "iyeardebitamt") != 0) {
					errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalanceyeardebitamt", param));
				}
				if (MathUtil.compare(m, fMap, "iyearcreditamt") != 0) {
					errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalanceyearcreditamt", param));
				}
				if (MathUtil.compare(m, fMap, "idebitamt") != 0) {
					errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalancedebitamt", param));			
				}
				if (MathUtil.compare(m, fMap, "icreditamt") != 0) {
					errMsg.append(codeMsg.getMsg("finance_gl_acctclose_error_check_fczzbalancecreditamt", param));
				}
			}
		}
		return StringUtil.isBlank(errMsg.toString());
	}
	
	@Override
	public boolean isInterrupt() {
		return true;
	}

}
