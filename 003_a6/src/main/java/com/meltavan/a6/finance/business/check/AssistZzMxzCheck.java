/*
 * Compares auxiliary and contact ledger rows with summed voucher amounts for the current period,
 * and collects one line for each difference. check() loads both lists, indexes the ledger rows by
 * cacctguid and pairs each voucher sum with its ledger row. It then compares the leftover ledger
 * rows against null. The per-row check(zz, mxz) routes each row to one of two builders by
 * iContact, so the final message lists all auxiliary differences before all contact differences.
 * init from BaseCheck must run first, since it supplies the period and database.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.a6.finance.business.accountbook.util.MapUtil;
import com.meltavan.a6.finance.business.accountbook.util.MathUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssistZzMxzCheck extends BaseCheck {
	/**
	 * Both flags are set by the constructor; when a flag is false, rows of that kind are skipped
	 * without any comparison.
	 */
	private boolean isAssist = false; //辅助
	private boolean isCont = false; //往来
	private StringBuilder contErrMsg = new StringBuilder();
	private StringBuilder assistErrMsg = new StringBuilder();
	
	public AssistZzMxzCheck(boolean isAssist, boolean isCont){
		this.isAssist = isAssist;
		this.isCont = isCont;
	}
	
	public void check(Map zz, Map mxz) {
		String cName = MapUtil.getString(zz, mxz, "cname");
		String cCode = MapUtil.getString(zz, mxz, "ccode");
		String iContact = MapUtil.getString(zz, mxz, "iContact");
		String accountBookName = null;
		StringBuilder errMsg = null;
		// An iContact of "1" sends the row to the contact book name and builder; any other value,
		// null included, sends it to the auxiliary ones.
		if ("1".equals(iContact)) { //往来
			if (!isCont) return;
			accountBookName = CodeMsg.getInstance().getMsg("finance_gl_acctclose_acctBookName_trans");
			errMsg = contErrMsg;
		} else { //辅助
			if (!isAssist) return;
			accountBookName = CodeMsg.getInstance().getMsg("finance_gl_acctclose_acctBookName_assist");
			errMsg = assistErrMsg;
		}
		// Both precisions are read from preferences on every call, and a non-numeric value makes
		// Integer.parseInt throw.
		int prec_curr = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
		int prec_qty = Integer.parseInt(Prefer.get("GL_Param_QtyDecLen"));
		
	    // The absolute difference is rounded before the zero test, so with prec_curr 2 a gap of
	    // 0.004 becomes 0.00 and passes, while 0.005 becomes 0.01 and is reported.
	    BigDecimal dDis = MathUtil.subtract(zz, mxz, "idebitamt").abs().setScale(prec_curr, BigDecimal.ROUND_HALF_UP);
	    if(MathUtil.compareToZero(dDis)!=0){
	    	addErrorMsg(CodeMsg.getInstance().getMsg("finance_gl_acctclose_error_check_debitamt"), cName, cCode, accountBookName, dDis.toString(), errMsg);
	    }
	    
	    BigDecimal cDis = MathUtil.subtract(zz, mxz, "icreditamt").abs().setScale(prec_curr, BigDecimal.ROUND_HALF_UP);
	    if(MathUtil.compareToZero(cDis)!=0){
	    	addErrorMsg(CodeMsg.getInstance().getMsg("finance_gl_acctclose_error_check_creditamt"), cName, cCode, accountBookName, cDis.toString(), errMsg);
	    }
	    
	    // Quantities are compared only when the row carries a unit-of-measure id; otherwise only
	    // the two amounts are checked.
	    if(StringUtil.isNotBlank(MapUtil.getString(zz, mxz, "cuomguid"))){
	    	BigDecimal dqDis = MathUtil.subtract(zz, mxz, "idebitqty").abs().setScale(prec_qty, BigDecimal.ROUND_HALF_UP);
		    if(MathUtil.compareToZero(dqDis)!=0){
		    	addErrorMsg(CodeMsg.getInstance().getMsg("finance_gl_acctclose_error_check_debitqty"), cName, cCode, accountBookName, dqDis.toString(), errMsg);
		    }
		    
		    BigDecimal cqDis = MathUtil.subtract(zz, mxz, "icreditqty").abs().setScale(prec_qty, BigDecimal.ROUND_HALF_UP);
		    if(MathUtil.compareToZero(cqDis)!=0){
		    	addErrorMsg(CodeMsg.getInstance().getMsg("finance_gl_acctclose_error_check_creditqty"), cName, cCode, accountBookName, cqDis.toString(), errMsg);
		    }
	    }
	}
	
	
	@Override
	public boolean check() {
		// With both kinds disabled nothing is queried and the check passes.
		if(!isAssist && !isCont) return true;
		
		List<Map> assistZzList = dbSvr.queryIdForList("finance_gl_acctclose_search.queryAcctAssistZzList", curPeriod);
		List<Map> assistVouSumList = dbSvr.queryIdForList("finance_gl_acctclose_search.queryAssistAcctVouSumList", curPeriod);
		
		Map<String, Map> assistZzMap = new HashMap<String, Map>();
		if(assistZzList!=null) {
			for(Map m : assistZzList) {
				assistZzMap.put((String)m.get("cacctguid"), m);
			}
		}
		if(assistVouSumList!=null) {
			for(Map vouSum : assistVouSumList){
				String cAcctGUID = vouSum.get("cacctguid").toString();
				// A voucher sum with no ledger row is checked against a null zz. Removing the key
				// leaves only unmatched ledger rows for the loop below, and a repeated cacctguid
				// in the sums also gets null the second time.
				Map zz = assistZzMap.get(cAcctGUID);
				check(zz, vouSum);
				assistZzMap.remove(cAcctGUID);
			}
		}
		for(Map zz : assistZzMap.values()){
			check(zz, null);
		}
		// The two builders are joined into the shared message only here; isError returns true when
		// that message is blank, so true means the check passed.
		errMsg.append(assistErrMsg).append(contErrMsg);
		return isError();
	}


	/**
	 * Each placeholder in msg is replaced in turn; name, code and book name go in as plain
	 * text. dis is appended after the message text.
	 */
	public void addErrorMsg(String msg, String cName, String cCode, String accountBookName, String dis, StringBuilder errMsg){
		msg = msg.replaceAll("iYear", curPeriod.get("iyear").toString()).replaceAll("iMonth", curPeriod.get("imonth").toString()).replace("cName", cName == null ? "" : cName).replace("cCode", cCode).replace("accountBookName", accountBookName);
		errMsg.append(msg).append(dis + "<br/>");
	}
	
	@Override
	public String getErrMsg() {
		return errMsg.toString();
	}

	@Override
	public boolean isInterrupt() {
		return false;
	}

}
