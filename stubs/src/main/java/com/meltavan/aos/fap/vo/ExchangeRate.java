/*
 * Stand-in for the platform's exchange-rate value object handed to other modules: a foreign
 * currency, the standard (native) currency, the rate and whether the rate multiplies or divides.
 */
package com.meltavan.aos.fap.vo;

import java.math.BigDecimal;

public class ExchangeRate {

    public enum Operator {
        MULT, DIVIDE
    }

    private String foreignCurrency;
    private String standardCurrency;
    private BigDecimal rate;
    private Operator operator;

    public void setForeignCurrency(String foreignCurrency) {
        this.foreignCurrency = foreignCurrency;
    }

    public void setStandardCurrency(String standardCurrency) {
        this.standardCurrency = standardCurrency;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }
}
