/*
 * Inverts the boolean on top of the parser stack in place, keeping the stack height.
 */
package com.meltavan.a6.common.formula;

// 逻辑取非
public class ASTNotNode extends SimpleNode {
  public ASTNotNode(int id) {
    super(id);
  }

  public ASTNotNode(SPLParser p, int id) {
    super(p, id);
  }

  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();
    // Numbers are rejected here, even though getBool could convert them.
    if (parser.stack[parser.top].type != TYPE_BOOL) {
      throw new ParseException("非法类型操作");
    } else {
      parser.stack[parser.top] = new GenericConst(TYPE_BOOL, new Boolean(!parser.stack[parser.top].getBool().booleanValue()));
    }
  }
}
