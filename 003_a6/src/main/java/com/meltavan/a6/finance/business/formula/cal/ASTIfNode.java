/*
 * Evaluates a boolean condition and pops it, then interprets the second child when the condition
 * is true, or the optional third child when it is false.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTIfNode extends SimpleNode {

	public ASTIfNode(int id) {
		super(id);
	}

	public ASTIfNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		if(parser.stack[parser.top].type!=GenericConst.TYPE_BOOL) throw new ParseException("非法类型操作");
		if(parser.stack[parser.top--].getBool().booleanValue()){ 
			jjtGetChild(1).interpret();
		}		
		else if(jjtGetNumChildren()==3){
			jjtGetChild(2).interpret();
		}		
	}

}
