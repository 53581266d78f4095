/*
 * Abstract base for formulas that are evaluated by formula id against report parameters;
 * subclasses supply validate and that evaluate.
 */
package com.meltavan.u3.finance.re;

/***
 * SQL 公式基类
 */
public abstract class SqlFormula extends BasicFormula {

    /*
    * (non-Javadoc)
    * 
    * @see com.meltavan.u3.finance.re.BasicFormula#validate()
    */
    @Override
    public abstract boolean validate();

    /*
    * (non-Javadoc)
    * 
    * @see com.meltavan.u3.finance.re.BasicFormula#getPatternPrefix()
    */
    @Override
    public String getPatternPrefix() {
        // Subclasses share this prefix unless they override it.
        return "sqlformula_";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltavan.u3.finance.re.BasicFormula#evaluate(java.lang.String, com.meltavan.u3.finance.re.ReportParams)
     */
    @Override
    public abstract Object evaluate(String formulaId, ReportParams params)
            throws Exception;

    @Override
    public Object evaluate(String expression, Cell cell) throws Exception {
        // This cell-based evaluation returns null unless a subclass overrides it.
        return null;
    }

}
