package com.meltavan.a6.common.formula;

/**
 * Evaluates logical AND on the shared stack and leaves one boolean in place of its operands, both
 * of which must be boolean.
 */
public class ASTAndNode extends SimpleNode {
    public ASTAndNode(int i) {
        super(i);
    }

    public ASTAndNode(SPLParser p, int i) {
        super(p, i);
    }

    public void interpret() throws ParseException {
        jjtGetChild(0).interpret();
        if (parser.stack[parser.top].type != TYPE_BOOL) {
            throw new ParseException("非法类型操作");
        }
        // 短路处理
        if (!parser.stack[parser.top].getBool()) {
            parser.stack[parser.top] = new GenericConst(TYPE_BOOL,
                    new Boolean(false));
            return;
        }
        jjtGetChild(1).interpret();
        if (parser.stack[parser.top].type != TYPE_BOOL) {
            throw new ParseException("非法类型操作");
        }
        parser.stack[--parser.top] = new GenericConst(TYPE_BOOL,
                new Boolean(parser.stack[parser.top].getBool().booleanValue()
                        && parser.stack[parser.top + 1].getBool()
                                .booleanValue()));
    }
}
