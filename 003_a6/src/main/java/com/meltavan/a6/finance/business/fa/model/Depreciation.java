/*
 * Strategy contract for computing a card's monthly depreciation line, rate and rounding
 * precisions.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.math.BigDecimal;

public interface Depreciation
{
    public DeprLine calMonthDepr(Card card);

    public BigDecimal getMonthRate(Card card);
    
    public int getMonthRatePrecision();

    public int getMonthDeprPrecision();
}
