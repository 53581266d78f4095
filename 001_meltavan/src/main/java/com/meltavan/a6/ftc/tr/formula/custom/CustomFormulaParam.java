package com.meltavan.a6.ftc.tr.formula.custom;

/**
 * One parameter of a custom formula (a CO_FORMULAPARAM row): its English name, which stands as
 * {name} in the formula's SQL, its caption, its place among the parameters, its type
 * (CustomFormulaParamType) and, for a refer or combo box parameter, the refer form and table or
 * the SQL of the combo box.
 */
public class CustomFormulaParam {
    private String englishName;
    private String chineseName;
    private int order;
    private int type;
    private String referForm;
    private String tableName;
    private String comboxSql;

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReferForm() {
        return referForm;
    }

    public void setReferForm(String referForm) {
        this.referForm = referForm;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getComboxSql() {
        return comboxSql;
    }

    public void setComboxSql(String comboxSql) {
        this.comboxSql = comboxSql;
    }
}
