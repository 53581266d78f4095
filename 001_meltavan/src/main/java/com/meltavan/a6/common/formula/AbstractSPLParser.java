/*
 * Shared evaluation stack of 1024 slots, where top is -1 when the stack is empty.
 */
package com.meltavan.a6.common.formula;

public class AbstractSPLParser {
  public GenericConst[] stack = new GenericConst[1024];
  public int top = -1;
}
