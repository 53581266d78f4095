/*
 * Abstract base for user-defined formulas. On top of SqlFormula it holds an English name, the
 * ordered parameter definitions, a note and the iRegister value kept as a string.
 * CustomFormulaFactory fills these fields from a CO_Formula row, and the DAO attaches the
 * parameters and the match pattern.
 */
package com.meltavan.a6.ftc.tr.formula.custom;

import com.meltavan.u3.finance.re.SqlFormula;

import java.util.List;

public abstract class CustomFormula extends SqlFormula {
    // 公式的英文名称：例如FZJE,KCJE等
    private String englishName;
    // 自定义参数定义
    private List<CustomFormulaParam> customParams;
    // 算法的备注,对公式的解释或者是备注
    private String note;
    private String iRegister; //是否挂维护

    public String getiRegister() {
        return iRegister;
    }

    public void setiRegister(String iRegister) {
        this.iRegister = iRegister;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public List<CustomFormulaParam> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(List<CustomFormulaParam> customParams) {
        this.customParams = customParams;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
