/*
 * Evaluates a logical OR node, skipping the right operand where it can, over the shared parser
 * stack.
 */
package com.meltavan.a6.common.formula;

// 逻辑或运算
public class ASTOrNode extends SimpleNode {

  public ASTOrNode(int id) {
    super(id);
  }

  public ASTOrNode(SPLParser p, int id) {
    super(p, id);
  }

  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();
    if (parser.stack[parser.top].type != TYPE_BOOL) {
      throw new ParseException("非法类型操作");
    } else if (parser.stack[parser.top].getBool().booleanValue()) {
      parser.stack[parser.top] = new GenericConst(TYPE_BOOL, new Boolean(true));
    } else {
      jjtGetChild(1).interpret();
      if (parser.stack[parser.top].type != TYPE_BOOL) {
        throw new ParseException("非法类型操作");
      } else {
        // Here both entries are booleans and the OR collapses them into one.
        parser.stack[--parser.top] =
            new GenericConst(TYPE_BOOL, new Boolean(parser.stack[parser.top].getBool().booleanValue() || parser.stack[parser.top + 1].getBool().booleanValue()));
      }
    }
  }
}
