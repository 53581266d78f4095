/*
 * Base for the debit/credit-side calculators: it writes account-code and full-code SQL fragments,
 * including an auxiliary condition string, into a parameter map, and clips a summed balance to the
 * requested side.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.math.BigDecimal;
import java.util.Map;

public abstract class JdCaculator extends Caculator {

    public JdCaculator(ReportParams param) {
        super(param);
    }

    //设置科目代码+辅助核算条件
    public void insertJDCodeParam(Map sqlParamMap, AccountParam accountParam, String assistCode) throws Exception {

        // Fills the cCode and cFullCode keys, passing the same assistCode to both builders.
        sqlParamMap.put("cCode", getCodeSql(accountParam.getCode(), assistCode));
        sqlParamMap.put("cFullCode", getJDFullCodeSql(accountParam, assistCode));

    }

    //设置结点科目代码+辅助核算条件
    public String getJDFullCodeSql(AccountParam ap, String assistCode) throws ParseException {
        // Values are inserted verbatim. Example: full code 1001, code 100101 and an empty
        // assistCode give " and (a.cFullCode like '1001%')  and (a2.cCode = '100101') ".
        StringBuffer codeBuf = new StringBuffer("");
        codeBuf.append(" and (a.cFullCode like '")
                .append(ap.getCFullCode())
                .append("%') ");
        codeBuf.append(" and (a2.cCode = '")
                .append(ap.getCode())
                .append("') ");
        codeBuf.append(assistCode);
        return codeBuf.toString();
    }

    //计算JQC转换后的值，考量到某个科目借贷相抵的情况
    public BigDecimal sumJD(String type, String iBalanceDir, BigDecimal sum) {
        // Only the first letter of type matters: J means debit side, anything else credit side.
        // Example: direction 1 with JQC and sum 80 gives 80; with any other direction, JQM and sum
        // -30 gives 30, and a zero sum gives zero.
        if ("1".equals(iBalanceDir)) {
            if (type.startsWith("J")) {
                if (sum.compareTo(BigDecimal.ZERO) > 0)//借方向JQC，只取借方的方向取值，如现金 借 - 贷
                    return sum;
                else
                    return BigDecimal.ZERO;
            } else {//贷方做JQC，只取贷方的方向取值，如现金 贷 + 借    10-50=-40  应该用负数40取值
                if (sum.compareTo(BigDecimal.ZERO) < 0)
                    return sum.negate();
                else
                    return BigDecimal.ZERO;
            }
        } else {
            if (type.startsWith("J")) {//借方为负数级相反数的正数
                if (sum.compareTo(BigDecimal.ZERO) >= 0)
                    return BigDecimal.ZERO;
                else
                    return sum.negate();
            } else {
                if (sum.compareTo(BigDecimal.ZERO) > 0)
                    return sum;
                else
                    return BigDecimal.ZERO;
            }
        }
    }
}
