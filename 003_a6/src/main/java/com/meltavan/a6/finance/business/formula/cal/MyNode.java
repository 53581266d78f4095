/*
 * Holds one static map from a String key to a GenericConst, shared by all code in the JVM that
 * reads it.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.util.HashMap;
import java.util.Map;

public class MyNode implements NodeConstants {
	
	public static Map<String,GenericConst> sybmap = new HashMap<String,GenericConst>(); 
	
}
