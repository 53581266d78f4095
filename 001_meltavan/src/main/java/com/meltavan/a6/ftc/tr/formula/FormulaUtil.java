/*
 * Helpers that turn a formula call written as NAME(arg,...) into usable values.
 * getInputFormulaParam cuts out the argument list and unquotes it. build maps those positional
 * values onto an invoice parameter object, and getInputFormulaParamMap pairs them with a named
 * custom formula's parameter definitions. getDbSvr picks the database for an account id and falls
 * back to the default service.
 */
package com.meltavan.a6.ftc.tr.formula;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaParam;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaService;
import com.meltavan.a6.ftc.tr.formula.invoice.InvoiceFormulaParam;
import com.meltavan.a6.ftc.tr.formula.invoice.JxfpParam;
import com.meltavan.a6.ftc.tr.formula.invoice.XxfpParam;
import com.meltavan.a6.ftc.tr.util.Context;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.u3.U3C;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.u3.finance.re.ReportParams;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormulaUtil {

    public FormulaUtil() {
    }

    /**
     * A blank account id is turned into null, so it resolves to the default database rather than
     * being looked up.
     */
    public static DbSvr getDbSvr(ReportParams params) {
        return getDbSvr(StringUtils.isBlank(params.getAccountId()) ? null : params.getAccountId());
    }

    public static DbSvr getDbSvr(String accountId) {
        DbSvr db = null;
        // The default service is fetched first and is kept as the result whenever accountId is
        // null.
        db = DbSvr.getDbService(null);
        try {
            // accountId有可能为null，为null时返回上述默认db
            if (accountId != null) {
                db = U3C.getAccountDbSvr(accountId);
            }
        } catch (SQLException e) {
            // The SQLException is printed and then rethrown as a BusinessException, so callers
            // only see the platform exception type.
            e.printStackTrace();
            throw new BusinessException("\u516c\u5f0f\u8ba1\u7b97\u65f6\uff0c\u5e10\u5957\u83b7\u53d6\u5931\u8d25\uff01");
        }
        return db;
    }

    /**
     * Removes the first and last character, for example "\"HSE\"" becomes HSE or "(a,b)" becomes
     * a,b; the input must have at least two characters or substring throws.
     */
    public static String dropContainMark(String src) {
        return src.substring(1, src.length() - 1);
    }

    public static InvoiceFormulaParam build(String formula, String templateType) {
        String[] params = getInputFormulaParam(formula);
        InvoiceFormulaParam result = null;
        // Arguments are read by fixed position: the "jx" template reads index 9 and so needs at
        // least ten arguments, while any other template reads up to index 8 and needs nine.
        if ("jx".equals(templateType)) {
            result = new JxfpParam();
            result.setICheckResult(params[9]);
        } else {
            result = new XxfpParam();
        }

        result.setFetchType(params[0]);
        result.setYear(params[1]);
        result.setStartPeriod(params[2]);
        result.setEndPeriod(params[3]);
        result.setInvoiceStartNum(params[4]);
        result.setInvoiceEndNum(params[5]);
        result.setInvoiceType(params[6]);
        result.setTaxNum(params[7]);
        String taxRate = "";
        // 防止有空参数输入
        if (StringUtil.isBlank(params[8])) {
            taxRate = "";
        } else {
            // 取到的为小数形式的税率，乘以100后取整数部分
            taxRate = String.valueOf(NumberUtil.toBigDecimal(params[8]).multiply(NumberUtil.toBigDecimal(Integer.valueOf(100))).intValue());
        }
        result.setTaxRate(taxRate);

        return result;
    }

    /**
     * 取出表达式中输入的参数
     *
     * @param formula
     * @return
     */
    public static String[] getInputFormulaParam(String formula) {
        // Takes everything from the first "(" to the end and relies on ")" being the last
        // character; a formula with no "(" makes substring(-1) throw.
        int startIndex = formula.indexOf("(");
        String inputPrams = formula.substring(startIndex);
        inputPrams = dropContainMark(inputPrams);
        // Splits on every comma regardless of quoting, and String.split drops trailing empty
        // parts, so an unquoted trailing empty argument shortens the array.
        String[] paramArray = inputPrams.split(",");
        int curParamIndex;
        for (int i = 0; i < paramArray.length; i++) {
            curParamIndex = paramArray[i].indexOf("\"");
            // Only arguments that start with a quote are unquoted, and the closing quote is
            // assumed to be the last character. For example JXFP("HSE",0,"") gives HSE, 0 and an
            // empty string.
            if (curParamIndex == 0) {
                paramArray[i] = dropContainMark(paramArray[i]);
            }
        }
        return paramArray;
    }

    /**
     * 获取输入公式的参数，并以map方式返回
     *
     * @param formula
     * @return
     */
    public static Map getInputFormulaParamMap(String formula) {
        String formulaName = formula.substring(0,
                formula.indexOf("("));
        List<CustomFormulaParam> customFormularParams =
                ((CustomFormulaService) Context.getBean(
                        "customFormulaService")).getFormulaByName(formulaName).
                        getCustomParams();
        String[] inputVals = getInputFormulaParam(formula);
        Map<String, Object> param = new HashMap<String, Object>();
        // Pairs the i-th defined parameter with the i-th input value by position. It stops once
        // the inputs run out, and any inputs beyond the defined parameters are ignored.
        for (int i = 0; i < customFormularParams.size(); i++) {
            if (inputVals == null || inputVals.length == 0) {
                return param;
            }
            if (i > inputVals.length - 1) {
                return param;
            }
            if (null != inputVals[i]) {
                CustomFormulaParam param1 = customFormularParams.get(i);
                param.put(param1.getEnglishName(), inputVals[i]);
            }
        }
        return param;
    }

}
