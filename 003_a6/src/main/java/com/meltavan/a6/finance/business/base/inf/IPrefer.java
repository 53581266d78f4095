/*
 * Returns the string value stored for an option code.
 */
package com.meltavan.a6.finance.business.base.inf;

public interface IPrefer {

    public String get(String optCode);
}
