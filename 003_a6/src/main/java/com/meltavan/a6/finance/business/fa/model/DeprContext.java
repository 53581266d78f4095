/*
 * Chooses a depreciation strategy from a method GUID once, in the constructor, and forwards
 * calMonthDepr and getMonthRate to it; the precision methods of Depreciation are not forwarded.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.math.BigDecimal;

public class DeprContext
{
    private Depreciation depr;

    public static final String DEPR_METHOD_INLINE1 = "U3FA00000000000001";
    public static final String DEPR_METHOD_INLINE2 = "U3FA00000000000002";
    public static final String DEPR_METHOD_WORKLOAD = "U3FA00000000000003";
    public static final String DEPR_METHOD_YEARTOTAL = "U3FA00000000000005";
    public static final String DEPR_METHOD_REST_ALL = "DEPR_REST_ALL";
    public static final String DEPR_METHOD_DIPLOID_BALANCE_DEGRESSION = "U3FA00000000000004";

    /**
     * The five GUID constants match case-insensitively, so "u3fa00000000000003" selects
     * WorkLoadDepr, while DEPR_REST_ALL must match exactly with equals. With no match, or a null
     * method, depr stays null and both forwarding calls throw NullPointerException.
     */
    public DeprContext(String deprMethod)
    { 
        if (DEPR_METHOD_INLINE1.equalsIgnoreCase(deprMethod))
        {
            this.depr = new InLine1Depr();
        }
        else if (DEPR_METHOD_INLINE2.equalsIgnoreCase(deprMethod))
        {
            this.depr = new InLine2Depr();
        }
        else if (DEPR_METHOD_WORKLOAD.equalsIgnoreCase(deprMethod))
        {
            this.depr = new WorkLoadDepr();
        }
        else if (DEPR_METHOD_YEARTOTAL.equalsIgnoreCase(deprMethod))
        {
            this.depr = new YearTotalDepr();
        }
        else if (DEPR_METHOD_DIPLOID_BALANCE_DEGRESSION.equalsIgnoreCase(deprMethod))
        {
            this.depr = new DiploidBalanceDegressionDepr();
        }
        else if (DEPR_METHOD_REST_ALL.equals(deprMethod))
        {
            this.depr = new RestDepr();
        }
    }

    public DeprLine calMonthDepr(Card card)
    {
        return depr.calMonthDepr(card);
    }

    public BigDecimal getMonthRate(Card card)
    {
        return depr.getMonthRate(card);
    }


}
