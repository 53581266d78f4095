/*
 * Evaluates a not-equal node. Both operands are interpreted onto the parser stack, then the two
 * entries on top are replaced by one boolean.
 */
package com.meltavan.a6.common.formula;

// 不等于
public class ASTNENode extends SimpleNode {
  public ASTNENode(int id) {
    super(id);
  }

  public ASTNENode(SPLParser p, int id) {
    super(p, id);
  }

  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();
    jjtGetChild(1).interpret();
    // Operands of different types are compared by their getString text, so the number 1 and the
    // text "1" count as equal and the result is false.
    if (parser.stack[parser.top].type != parser.stack[parser.top - 1].type) {
      parser.stack[--parser.top] =
          new GenericConst(NodeConstants.TYPE_BOOL, new Boolean(!parser.stack[parser.top].getString().equals(parser.stack[parser.top + 1].getString())));
      return;
    }
    switch (parser.stack[parser.top].type) {
      case TYPE_NUM:
        // compareTo ignores scale, so 1.0 and 1.00 count as equal here.
        parser.stack[--parser.top] =
            new GenericConst(NodeConstants.TYPE_BOOL, new Boolean(parser.stack[parser.top].getBigDecimal().compareTo(parser.stack[parser.top + 1].getBigDecimal()) != 0));
        break;
      case TYPE_TEXT:
        parser.stack[--parser.top] =
            new GenericConst(NodeConstants.TYPE_BOOL, new Boolean(!parser.stack[parser.top].getString().equals(parser.stack[parser.top + 1].getString())));
        break;
      case TYPE_DATE:
        parser.stack[--parser.top] =
            new GenericConst(NodeConstants.TYPE_BOOL, new Boolean(parser.stack[parser.top].getDate().compareTo(parser.stack[parser.top + 1].getDate()) != 0));
        break;
      case TYPE_BOOL:
        parser.stack[--parser.top] =
            new GenericConst(NodeConstants.TYPE_BOOL, new Boolean(parser.stack[parser.top].getBool().booleanValue() != parser.stack[parser.top + 1].getBool().booleanValue()));
        break;
      // Only the four known type codes give a result, and any other code throws.
      default:
        throw new ParseException("非法类型操作");
    }
  }
}
