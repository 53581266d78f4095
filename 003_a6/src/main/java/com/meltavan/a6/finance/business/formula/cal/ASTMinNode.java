package com.meltavan.a6.finance.business.formula.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ASTMinNode extends SimpleNode {

	public ASTMinNode(int id) {
		super(id);
	}

	public ASTMinNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		if(jjtGetNumChildren()==0) throw new ParseException("MIN函数必须有参数");
		jjtGetChild(0).interpret();
		if(parser.stack[parser.top].type!=GenericConst.TYPE_NUM) throw new ParseException("MIN的参数必须是数字类型");
		// Only the first argument is scaled to 9 places, once it is known to be the minimum; a
		// smaller later argument keeps its own scale.
		BigDecimal first=parser.stack[parser.top--].getBigDecimal();
		BigDecimal min=first;
		for(int i=1;i<jjtGetNumChildren();i++){
			jjtGetChild(i).interpret();
			if(parser.stack[parser.top].type!=GenericConst.TYPE_NUM) throw new ParseException("MIN的参数必须是数字类型");
			// Only a strictly smaller value replaces it: MIN(1, 0.5) = 0.5, MIN(0.5, 1) =
			// 0.500000000.
			if(parser.stack[parser.top].getBigDecimal().compareTo(min)<0){
				min=parser.stack[parser.top].getBigDecimal();
			}
			parser.top--;
		}
		if(min==first) min=first.setScale(9, RoundingMode.HALF_UP);
		parser.stack[++parser.top] = new GenericConst(GenericConst.TYPE_NUM, min);
	}

}
