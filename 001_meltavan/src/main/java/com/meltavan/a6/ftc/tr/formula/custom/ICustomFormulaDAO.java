/*
 * Lookup contract for custom formulas: all of them, one by id, or one by English name.
 */
package com.meltavan.a6.ftc.tr.formula.custom;

import java.util.List;

public interface ICustomFormulaDAO {

    /**
     * 获取全部自定义公式
     * @return
     */
    List<CustomFormula> getFormulas();

    CustomFormula getFormula(String id);

    CustomFormula getFormulaByName(String name);

}
