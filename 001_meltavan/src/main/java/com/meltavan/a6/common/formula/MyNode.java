/*
 * Holds one static, mutable map from string keys to GenericConst values, shared by the whole
 * process.
 */
package com.meltavan.a6.common.formula;

import java.util.HashMap;
import java.util.Map;

public class MyNode implements NodeConstants {
  public static Map<String,GenericConst> sybmap = new HashMap<String,GenericConst>();
}
