/*
 * Declares only an empty main method, so running the class produces no effect.
 */
package com.meltavan.u3.finance.re.util;

public class IpGetter {

	public static void main(String[] args) {

	}

}
