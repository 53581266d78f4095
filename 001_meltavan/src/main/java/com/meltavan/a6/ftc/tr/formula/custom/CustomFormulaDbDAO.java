/*
 * Loads enabled custom formulas (iStatus 1) and their parameters, building each one with
 * CustomFormulaFactory. Each formula gets a match pattern made of its English name followed by
 * escaped parentheses around the parameter regexes. getFormulas reads parameters with
 * DbUtil.loadDetail on CO_FormulaParam, while getFormula uses the named SQL
 * ftc_tr_customformula.params on the default database. getFormulaByName finds the GUID and
 * delegates to getFormula, so the main row is read twice.
 */
package com.meltavan.a6.ftc.tr.formula.custom;

import com.meltavan.a6.ftc.tr.util.DbUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFormulaDbDAO implements ICustomFormulaDAO {

    public CustomFormulaDbDAO() {
    }

    @Override
    public List<CustomFormula> getFormulas() {
        List<CustomFormula> result = new ArrayList<CustomFormula>();
        // 根据状态筛选
        Map main = new HashMap();
        main.put("iStatus", 1);
        List<Map> vals = DbUtil.loadDetail("CO_Formula", main, "iStatus");
        CustomFormula formula = null;
        String id;
        List<Map> tempFormulaParams = null;
        for (Map val : vals) {
            formula = CustomFormulaFactory.getFormula(val);
            // Rows whose type is not SQL make the factory return null and are skipped silently
            // here, while getFormula throws for them.
            if (formula == null) {
                continue;
            }
            id = String.valueOf(val.get("cGUID"));
            // 填充参数信息
            Map param = new HashMap();
            param.put("cFormulaGUID", id);
            tempFormulaParams = DbUtil.
                    loadDetail("CO_FormulaParam", param, "cFormulaGUID");
            // 构造成此方法想要的形式,并装配到formula中
            formula.setCustomParams(CustomFormulaFactory.
                    getFormulaParams(tempFormulaParams));
            String paramPattern = CustomFormulaFactory.getParamPattern(tempFormulaParams);
            // The English name is not regex-escaped. For example FZJE with one text and one number
            // parameter gives FZJE\("[^""]*",[0-9]*\).
            formula.setPattern(formula.getEnglishName() + "\\(" + paramPattern + "\\)");
            result.add(formula);
        }
        return result;
    }

    @Override
    public CustomFormula getFormula(String id) {
        Map main = new HashMap();
        main.put("iStatus", 1);
        main.put("cGUID", id);
        Map m = DbUtil.loadMain("CO_Formula", main, "iStatus", "cGUID");
        //公式中参数的个数和类型，以后要考虑
        CustomFormula formula = m == null ? null : CustomFormulaFactory.getFormula(m);
        if (formula == null) {
            throw new BusinessException("公式" + id + "不存在、未启用或取数类型不是SQL");
        }
        //构造成此方法想要的形式
        Map param = new HashMap();
        //筛选哪些参数
        param.put("iStatus", 1);
        //公式的id
        param.put("cFormulaGUID", id);
        //封装成eso对象
        Eso eso = SqlInfo.createWithId("ftc_tr_customformula.params").getEso(
                param);
        //DB的接口，执行这个eso对象，获得参数
        List<Map> paramRows = DbSvr.getDbService(null).executeQuery(eso);
        formula.setCustomParams(CustomFormulaFactory.getFormulaParams(
                paramRows));
        //取出参数的格式
        String paramPattern = CustomFormulaFactory.getParamPattern(paramRows);
        formula.setPattern(formula.getEnglishName() + "\\(" + paramPattern + "\\)");
        return formula;

    }

    @Override
    public CustomFormula getFormulaByName(String name) {
        Map main = new HashMap();
        main.put("iStatus", 1);
        main.put("cENName", name);
        Map m = DbUtil.loadMain("CO_Formula", main, "iStatus", "cENName");
        //公式中参数的个数和类型，以后要考虑
        CustomFormula formula = m == null ? null : CustomFormulaFactory.getFormula(m);
        if (formula == null) {
            throw new BusinessException("公式" + name + "不存在、未启用或取数类型不是SQL");
        }
        //构造成此方法想要的形式
        Map param = new HashMap();
        //筛选哪些参数
        param.put("iStatus", 1);
        //公式的id
        param.put("cFormulaGUID", m.get("cguid"));
        // The row's cguid value must be present, or toString throws; getFormula then reloads the
        // row and attaches parameters and pattern.
        return getFormula(m.get("cguid").toString());

    }

}
