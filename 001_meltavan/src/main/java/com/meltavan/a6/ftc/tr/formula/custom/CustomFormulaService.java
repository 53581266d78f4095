/*
 * Forwards each lookup to the injected ICustomFormulaDAO, which must be set before any call.
 * FormulaUtil reaches this class as the customFormulaService bean.
 */
package com.meltavan.a6.ftc.tr.formula.custom;

import java.util.List;

public class CustomFormulaService {

    private ICustomFormulaDAO dao;

    public ICustomFormulaDAO getDao() {
        return dao;
    }

    public void setDao(ICustomFormulaDAO dao) {
        this.dao = dao;
    }

    public CustomFormulaService() {
    }

    public List<CustomFormula> getFormulas() {
        return dao.getFormulas();
    }

    public CustomFormula getFormula(String id) {
        return dao.getFormula(id);
    }

    public CustomFormula getFormulaByName(String name) {
        return dao.getFormulaByName(name);
    }

}
