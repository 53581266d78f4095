package com.meltavan.a6.finance.business.formula.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

//计算最大值
public class ASTMaxNode extends SimpleNode {

	public ASTMaxNode(int id) {
		super(id);
	}

	public ASTMaxNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		if(jjtGetNumChildren()==0) throw new ParseException("MAX函数必须有参数");
		jjtGetChild(0).interpret();
		if(parser.stack[parser.top].type!=GenericConst.TYPE_NUM) throw new ParseException("MAX的参数必须是数字类型");
		// Only the first argument is scaled to 9 places, once it is known to be the maximum; a
		// larger later argument keeps its own scale.
		BigDecimal first=parser.stack[parser.top--].getBigDecimal();
		BigDecimal max=first;
		for(int i=1;i<jjtGetNumChildren();i++){
			jjtGetChild(i).interpret();
			if(parser.stack[parser.top].type!=GenericConst.TYPE_NUM) throw new ParseException("SUM的参数必须是数字类型");
			// Only a strictly greater value replaces it: MAX(2, 2.5) = 2.5, MAX(3, 2.5) =
			// 3.000000000.
			if(parser.stack[parser.top].getBigDecimal().compareTo(max)==1){
				max=parser.stack[parser.top].getBigDecimal();
			}
			parser.top--;
		}
		if(max==first) max=first.setScale(9, RoundingMode.HALF_UP);
		parser.stack[++parser.top] = new GenericConst(GenericConst.TYPE_NUM, max);
	}

}
