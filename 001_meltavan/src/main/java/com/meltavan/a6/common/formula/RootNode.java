package com.meltavan.a6.common.formula;

/**
 * The root of a parsed formula: after interpret() it hands out the formula's value.
 */
public interface RootNode {
  GenericConst getResult();
}
