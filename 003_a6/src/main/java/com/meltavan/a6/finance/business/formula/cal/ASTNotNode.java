/*
 * Flips the boolean on top of the shared stack in place, leaving the depth unchanged. A value of
 * any other type raises ParseException before it is changed.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTNotNode extends SimpleNode {
   public ASTNotNode(int id) {
      super(id);
   }


   public ASTNotNode(SPLParser p, int id) {
      super(p, id);
   }
   public void interpret() throws ParseException{
   		jjtGetChild(0).interpret();
   		if(parser.stack[parser.top].type!=GenericConst.TYPE_BOOL)throw new ParseException("非法类型操作");
   		parser.stack[parser.top] = new GenericConst(GenericConst.TYPE_BOOL , new Boolean(!parser.stack[parser.top].getBool().booleanValue()));
   }

   
}
