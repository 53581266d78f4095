/*
 * Tests two children for equality on the shared parser stack and leaves a single boolean in their
 * place. When the types differ, both values are compared as text through getString. When the types
 * match, numbers, texts, dates and booleans each use their own comparison, and any other type
 * raises ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

//等于号
public class ASTEQNode extends SimpleNode {

	public ASTEQNode(int id) {
		super(id);
	}

	public ASTEQNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		// In each branch the pre-decrement pops the right operand, and the left slot at the new
		// top receives the result, so the stack depth drops by one.
		if (parser.stack[parser.top].type != parser.stack[parser.top - 1].type) {
			//当类型不一致的时候，都转换成字符串进行匹配
			parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_BOOL,
					new Boolean(parser.stack[parser.top].getString().equals(parser.stack[parser.top + 1].getString())));
		} else {
			// type codes: 1 number, 2 string, 3 date, 4 boolean
			switch (parser.stack[parser.top].type) {
			case GenericConst.TYPE_NUM:
				// compareTo ignores scale, so 2.0 and 2.00 count as equal here, though
				// BigDecimal.equals would not treat them so.
				parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_BOOL,
						new Boolean(parser.stack[parser.top].getBigDecimal().compareTo(
								parser.stack[parser.top + 1].getBigDecimal()) == 0));
				break;
			case GenericConst.TYPE_TEXT:
				parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_BOOL,
						new Boolean(parser.stack[parser.top].getString().equals(
								parser.stack[parser.top + 1].getString())));
				break;
			case GenericConst.TYPE_DATE:
				parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_BOOL,
						new Boolean(parser.stack[parser.top].getDate().compareTo(
								parser.stack[parser.top + 1].getDate()) == 0));
				break;
			case GenericConst.TYPE_BOOL:
				parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_BOOL, new Boolean(
						parser.stack[parser.top].getBool().booleanValue() == parser.stack[parser.top + 1]
								.getBool().booleanValue()));
				break;
			default:
				throw new ParseException("非法类型操作");
			}
		}
	}

}
