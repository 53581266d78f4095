/*
 * Looks up the tax burden rate for a tax category and returns it as a fraction. The first two
 * formula arguments are a tax category name and an optional trade name. Without a trade name, the
 * rate comes from the trade detail recorded in CO_CorporationInfotaxInfo. With one, it is matched
 * by the trade detail's name in CO_TRADEDETAIL. The first row's rate is divided by 100.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.FormulaUtils;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TaxBurdenRate extends SqlFormula {

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {

        // 预先准备好的查询参数Map
        Map<String, String> sqlParams = new HashMap<String, String>();

        String[] formulaParams = FormulaUtils.getParams(formula, 14);

        // Quote marks are dropped from both names before they are used as SQL parameters.
        String taxCategoryCode = FormulaUtils.dropContainMark(formulaParams[0]);

        String tradeCode = FormulaUtils.dropContainMark(formulaParams[1]);

        sqlParams.put("taxCategoryCode", taxCategoryCode);
        sqlParams.put("tradeCode", tradeCode);

        String sqlNew = "";
        // A blank trade name switches to the company's own recorded trade detail instead of a
        // named one.
        if (StringUtils.isBlank(tradeCode)) {
            sqlNew = "select tb.iTAXBurdenRate from TX_TradeBurdenRate tb," +
                    "   TX_TaxCategory cate," +
                    "   CO_CorporationInfotaxInfo info" +
                    " where tb.cTaxCategoryGUID = cate.cGUID" +
                    " and    info.cTradeDdeail = tb.cTradeDetailGUID " +
                    "    and cate.cName={taxCategoryCode}";
        } else {
            sqlNew = "select tb.iTAXBurdenRate from TX_TradeBurdenRate tb," +
                    " TX_TaxCategory cate," +
                    " CO_TRADEDETAIL detail where tb.cTaxCategoryGUID = cate.cGUID" +
                    " and detail.cGUID = tb.cTradeDetailGUID   and cate.cName={taxCategoryCode}" +
                    " and detail.cName={tradeCode}";
        }
        SqlInfo sqlInfo = new SqlInfo(sqlNew);
        List<Map> listNew = DbSvr.getDbService(null)
                .executeQuery(sqlInfo.getEso(sqlParams));
        if (listNew.isEmpty()) {
            return 0;
        } else {
            // Rates are stored as percentages, so 13 becomes 0.13. Dividing by 100 always
            // terminates, so the unrounded divide cannot throw here.
            return NumberUtil.toBigDecimal(listNew.get(0).get("iTAXBurdenRate")).divide(NumberUtil.toBigDecimal(100));
        }
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams params)
            throws ParseException {
        return null;
    }
}
