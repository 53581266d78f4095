/*
 * Implementations take formula text along with the cell and report it sits in, and return the
 * rewritten text.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;

public interface ITransferFormula {
    /**
     * 转义公式文本
    */
	public String transfer(String formula, Cell cell, Report report) throws Exception;
}
