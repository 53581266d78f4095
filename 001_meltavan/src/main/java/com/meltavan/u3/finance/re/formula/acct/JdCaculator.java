package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.u3.finance.re.Caculator;
import com.meltavan.u3.finance.re.ReportParams;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Base of the debit/credit opening and closing balances (JQC, DQC, JQM, DQM): each account is
 * summed on its own, and only the side that the type asks for counts.
 */
public abstract class JdCaculator extends Caculator {

	public JdCaculator(ReportParams params) {
		super(params);
	}

	/**
	 * Puts the code and full-code conditions of one account, followed by the assistant
	 * condition, into the map that the SQL is filled from.
	 */
	public void insertJDCodeParam(Map sqlParamMap, AccountParam accountParam, String assistCode) throws Exception {
		sqlParamMap.put("cCode", getCodeSql(accountParam.getCode(), assistCode));
		sqlParamMap.put("cFullCode", getFullCodeSql(accountParam, assistCode));
	}

	/**
	 * The balance of one account on the side of the type: J (debit) keeps a debit balance, D
	 * (credit) keeps a credit balance as a positive amount; the other side gives zero. iBalanceDir
	 * "1" means the sum is debit minus credit, otherwise credit minus debit.
	 */
	public BigDecimal sumJD(String type, String iBalanceDir, BigDecimal sum) {
		if ("1".equals(iBalanceDir)) {
			if (type.startsWith("J")) {
				return sum.compareTo(BigDecimal.ZERO) > 0 ? sum : BigDecimal.ZERO;
			} else {
				return sum.compareTo(BigDecimal.ZERO) < 0 ? sum.negate() : BigDecimal.ZERO;
			}
		} else {
			if (type.startsWith("J")) {
				return sum.compareTo(BigDecimal.ZERO) >= 0 ? BigDecimal.ZERO : sum.negate();
			} else {
				return sum.compareTo(BigDecimal.ZERO) > 0 ? sum : BigDecimal.ZERO;
			}
		}
	}
}
