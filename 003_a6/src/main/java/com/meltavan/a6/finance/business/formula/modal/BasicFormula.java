/*
 * Base for report formulas: it keeps an id, a regex source with its lazily compiled Pattern, and a
 * cell-function string. It leaves validation, the pattern prefix and three evaluate variants to
 * subclasses: by cell, by cell and report, and by report parameters. Equality and hashing go by id
 * alone, so two formulas with the same id count as one in sets and maps.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.regex.Pattern;

public abstract class BasicFormula implements Formula {
    /**   
     * 公式校验  
     * @return 函数校验结果  
     */
    public abstract boolean validate();
    public abstract String getPatternPrefix();
    public void refresh() {}
    public abstract Object evaluate(String formula, Cell cell) throws Exception;
	public abstract Object evaluate(String text, Cell cell, Report report) throws Exception;
    public abstract Object evaluate(String formula, ReportParams rptParams) throws Exception;

    private String id;
    private String pattern;
    private Pattern patternObj;
    
    private String cellfunction;
    /**
     * 公式构成的正则表达式                                                       
     * @param pattern 公式正则表达式
     */
    public void setPattern(String pattern){
        this.pattern = pattern;
    }

    /**
     * 获取公式的正则表达式
     * @return 公式正则表达式
     */
    public String getPattern(){
        return this.pattern;
    }
    /**
     * Compiles on the first call and reuses the result after; a later setPattern is not reflected
     * here, and the pattern must be set before the first call.
     */
    public Pattern getRealPattern() {
        if (patternObj == null) {
            patternObj = Pattern.compile(pattern);
        }
        return patternObj;
    }
    /**
     * 设置公式ID                                                              
     * @param id 公式ID
     */
    public void setId(String id){
        this.id = id;
    }

    /**
     * 获取公式ID                                                            
     * @return String 公式ID
     */
    public String getId(){
        return this.id;
    }

    public void addBDependentCell(String id, Cell cell) throws Exception {
    	if (cell == null) {
    		return;
    	}
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (!Formula.class.isInstance(obj)) {
    		return false;
    	}
    	return id.equals(((BasicFormula)obj).id);
    }

    @Override
    public int hashCode() {
    	// A null id hashes to 0, consistent with equality by id.
    	return id == null ? 0 : id.hashCode();
    }
	public String getCellfunction() {
		return cellfunction;
	}
	public void setCellfunction(String cellfunction) {
		this.cellfunction = cellfunction;
	}
}
