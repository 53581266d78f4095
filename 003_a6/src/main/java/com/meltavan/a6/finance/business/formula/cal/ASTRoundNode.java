/*
 * Implements ROUND by interpreting the first argument and an optional second argument that gives
 * the number of decimal places (default 0). It then replaces the value on top of the shared stack
 * with the value rounded half-up. Calling ROUND with no argument raises a ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class ASTRoundNode extends SimpleNode{

	public ASTRoundNode(int id) {
		super(id);
	}

	public ASTRoundNode(SPLParser p, int id) {
		super(p, id);
	}
	@Override
	public void interpret() throws ParseException{
		int paramNum = jjtGetNumChildren();
		if (paramNum == 0) {
			throw new ParseException("Round函数必须有参数");
		}
		jjtGetChild(0).interpret();
		BigDecimal value = parser.stack[parser.top].getBigDecimal();
		
		int scale = 0;//保留小数位数
		if(paramNum == 2){
			jjtGetChild(1).interpret();
			// The scale operand is popped, so only the rounded value remains in the first
			// argument's slot.
			scale = parser.stack[parser.top--].getBigDecimal().intValue();
		}
		
		
		parser.stack[parser.top] = new GenericConst(GenericConst.TYPE_NUM,
				round(value, scale));
	}
	
	private Object round(BigDecimal obj, int scale){
		// precision minus scale counts the integer digits, and a value below 1 has none. Adding 1
		// supplies one, for example 0.6 becomes 1.6, which rounds to 2 with precision 1, and
		// subtracting 1 gives 1.
		if(obj.compareTo(BigDecimal.ONE) < 0 && scale == 0){//如果比1小,那么get不到正确的位数
			obj = obj.add(BigDecimal.ONE);
			obj= obj.round(new MathContext(obj.precision() - obj.scale() +scale, RoundingMode.HALF_UP)); 
			obj = obj.subtract(BigDecimal.ONE);
			return obj;
		}else{
			// A zero or negative digit count cannot be used as a MathContext precision. For
			// example, 0.004 with scale 2 gives 1-3+2=0, so setScale yields 0.00 instead.
			if(obj.precision() - obj.scale() + scale <= 0){
				return obj.setScale(scale, RoundingMode.HALF_UP);
			}
			// For example, 123.456 with scale 2 has 6-3+2=5 significant digits, giving 123.46.
			obj= obj.round(new MathContext(obj.precision() - obj.scale() +scale, RoundingMode.HALF_UP)); 
			return obj;
		}
		
	}
}
