/*
 * Parses formula text of the form name(arg,...) into a parameter array, an invoice parameter
 * object or a map keyed by parameter name, and resolves report years and database services.
 * getInputFormulaParam is the shared parser: build and getInputFormulaParamMap both consume the
 * array it returns, and it strips the parentheses and quotes with dropContainMark. getPeriod turns
 * an entered year into an absolute one relative to the report year. The getDbSvr overloads resolve
 * a DbSvr by account id, and a blank account id in the report params becomes null.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.a6.finance.business.formula.modal.CustomFormula;
import com.meltavan.a6.finance.business.formula.modal.CustomFormulaParam;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.InvoiceFormulaParam;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.JxfpParam;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.XxfpParam;
import com.meltavan.a6.finance.business.formula.service.CustomFormulaService;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormulaUtil {

    /**
     * 
     *计算出报表的期间.
     * 
     * @param inputYear String 录入年
     * @param irptyear String 报表的年
     * 
     * @return String
     */
    public static String getPeriod(String inputYear, String irptyear) {
        // A blank entry means the report's own year.
        if (StringUtils.isBlank(inputYear)) {
            return irptyear;
        }

        // A non-numeric entry throws NumberFormatException. A value below 1 is an offset from the
        // report year, so "-1" with "2020" gives "2019" and "0" gives "2020".
        int year = Integer.parseInt(inputYear);
        if (year < 1) {
            year += Integer.valueOf(irptyear); // 负数特殊标记处理
        }
        return String.valueOf(year);
    }

    /**
     * 
     *获得dbServDp.
     * @param rptParams
     * @return DbSvr
     */
    public static DbSvr getDbSvr(ReportParams rptParams) {
        String accountid = StringUtils.isBlank(rptParams.getAccountid()) ? null : rptParams.getAccountid();
        return getDbSvr(accountid);
    }

    /**
     * 
     *根据账套号得到DbSvr.
     * @param accountId 帐套ID
     * @return DbSvr
     */
    public static DbSvr getDbSvr(String accountId) {
        return DbSvr.getDbService(accountId);
    }

    /**
     * 
     * 去公式参数的引号
     * 
     * @param unDropParm String
     * @return String
     */
    public static String dropContainMark(String unDropParm) {
        // Drops the first and last character whatever they are, so input shorter than two
        // characters throws.
        int length = unDropParm.length();
        return unDropParm.substring(1, length - 1);
    }

    /**
     * 
     * 构造存取数公式类
     * 
     * @param formula String
     * @param jxOrxx String jx:接受发票，xx:开票发票
     * @return InvoiceFormulaParam
     */
    public static InvoiceFormulaParam build(String formula, String jxOrxx) {
        // The formula must yield at least eleven arguments, or the index reads below throw
        // ArrayIndexOutOfBoundsException.
        String[] array = getInputFormulaParam(formula);
        InvoiceFormulaParam invoiceFormulaParam = null;
        // Only "jx" builds a JxfpParam; any other value, null included, builds an XxfpParam, and
        // arguments 9 and 10 then fill different fields.
        if ("jx".equals(jxOrxx)) {
            invoiceFormulaParam = new JxfpParam();
            invoiceFormulaParam.setICheckResult(array[9]);
            invoiceFormulaParam.setFixedAssets(array[10]);
        } else {
            invoiceFormulaParam = new XxfpParam();
            invoiceFormulaParam.setIDutiable(array[10]);
            invoiceFormulaParam.setIRebateLevied(array[9]);
        }
        invoiceFormulaParam.setFetchType(array[0]);
        invoiceFormulaParam.setYear(array[1]);
        invoiceFormulaParam.setStartPeriod(array[2]);
        invoiceFormulaParam.setEndPeriod(array[3]);
        invoiceFormulaParam.setInvoiceStartNum(array[4]);
        invoiceFormulaParam.setInvoiceEndNum(array[5]);
        invoiceFormulaParam.setInvoiceType(array[6]);
        invoiceFormulaParam.setTaxNum(array[7]);
        invoiceFormulaParam.setTaxRate(array[8]);
        return invoiceFormulaParam;
    }

    /**
     * 
     * 截取公式中的参数
     * 
     * @param formula String
     * @return String[]
     */
    public static String[] getInputFormulaParam(String formula) {
        // Without a "(" the index is -1 and substring throws.
        int index = formula.indexOf("(");
        String unDrop = formula.substring(index);
        String dropMark = dropContainMark(unDrop);
        // The text from "(" onward loses its first and last characters, so for f("a",1) this
        // splits "\"a\",1" into ["\"a\"","1"] and the loop below makes it ["a","1"]. A comma
        // inside quotes still splits, and trailing empty arguments are dropped by split.
        String[] array = dropMark.split(",");
        for (int i = 0; i < array.length; i++) {
            String param = array[i];
            if (param.indexOf("\"") == 0) {
                param = dropContainMark(param);
                array[i] = param;
            }
        }
        return array;
    }

    /**
     * 
     * 截取公式中的参数类Map
     * 
     * @param formula String
     * @return Map
     */
    public static Map getInputFormulaParamMap(String formula) {
        // The name before "(" selects the custom formula definition whose parameter list gives the
        // map keys.
        int index = formula.indexOf("(");
        String name = formula.substring(0, index);
        CustomFormulaService service = (CustomFormulaService) Context.getBean("customFormulaService");
        CustomFormula cusFormula = service.getFormulaByName(name);
        List<CustomFormulaParam> cusFormulaParams = cusFormula.getCustomParams();
        String[] array = getInputFormulaParam(formula);
        Map map = new HashMap();
        // Argument i is stored under the English name of parameter i. Extra arguments are ignored,
        // and when the arguments run out early the map holds only those matched so far.
        for (int i = 0; i < cusFormulaParams.size(); i++) {
            if (array == null || array.length == 0 || i > array.length - 1) {
                return map;
            }

            if (array[i] != null) {
                CustomFormulaParam cusFormulaParam = cusFormulaParams.get(i);
                String englishName = cusFormulaParam.getEnglishName();
                cusFormulaParam.getType();
                map.put(englishName, array[i]);
            }
        }
        return map;
    }

}
