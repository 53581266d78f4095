/*
 * Computes the arithmetic mean of all its numeric children and pushes one quotient rounded HALF_UP
 * to 9 decimal places.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

//计算平均值
public class ASTAvgNode extends SimpleNode {

	public ASTAvgNode(int id) {
		super(id);
	}

	public ASTAvgNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		int paramNum=jjtGetNumChildren();
		if(paramNum==0) throw new ParseException("AVG函数必须有参数");
		BigDecimal sum=new java.math.BigDecimal(0).setScale(9, RoundingMode.HALF_UP);
		for(int i=0;i<paramNum;i++){
			jjtGetChild(i).interpret();
			if(parser.stack[parser.top].type!=GenericConst.TYPE_NUM) throw new ParseException("AVG的参数必须是数字类型");
			// Each argument is popped as soon as it is added, so the stack does not grow with the
			// argument count.
			sum=sum.add(parser.stack[parser.top--].getBigDecimal());
		}
		// For example, arguments 1, 1 and 2 sum to 4 and give 1.333333333.
		parser.stack[++parser.top] = new GenericConst(GenericConst.TYPE_NUM, sum.divide(new BigDecimal(paramNum),9,RoundingMode.HALF_UP));
	}

}
