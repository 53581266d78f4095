package com.meltavan.u3.finance.re;

import com.meltavan.platform.exception.BusinessException;
import com.meltavan.u3.finance.re.formula.acct.Acct;
import com.meltavan.u3.finance.re.formula.acct.AcctParser;
import com.meltavan.u3.finance.re.formula.acct.ParseException;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Services on formula texts.
 */
public class FormulaService {

	/**
	 * Every ACCT(...) term of the formula, parsed (the account codes are checked in the default
	 * database), in the order they stand. A name that only ends in ACCT (VOUCHERACCT) is another
	 * function. A term that does not parse is a business error.
	 */
	public static List<Acct> getAccts(String formula) {
		List<Acct> accts = new ArrayList<Acct>();
		if (formula == null) {
			return accts;
		}
		String keyword = "ACCT(";
		int start = formula.indexOf(keyword);
		while (start != -1) {
			int end = ReportUtil.matchParentheses(formula, start + keyword.length());
			if (end == -1) {
				throw new BusinessException("表达式错误,请检查");
			}
			if (start == 0 || !Character.isLetterOrDigit(formula.charAt(start - 1))) {
				try {
					accts.add(new AcctParser(formula.substring(start, end + 1)).getResult());
				} catch (ParseException e) {
					throw new BusinessException("表达式错误,请检查");
				}
			}
			start = formula.indexOf(keyword, end + 1);
		}
		return accts;
	}
}
