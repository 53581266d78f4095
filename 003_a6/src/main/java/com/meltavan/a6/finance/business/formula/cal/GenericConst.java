/*
 * A tagged value held on the interpreter's stack, made of an int type code from NodeConstants and
 * a data object. The constructors normalize input, so numbers are stored as BigDecimal in the
 * DECIMAL128 context. The getters coerce between number, text, date and boolean, and raise
 * ParseException where no coercion exists. Node classes read operands through these getters and
 * push results by building new instances.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericConst implements NodeConstants {

	/**
	 * Coerces value into the representation for kind. An unknown kind leaves data null, as does a
	 * TYPE_NUM value that is neither a Number nor a String.
	 */
	public GenericConst(int kind, Object value) {
		type = kind;
		switch (kind) {
		case TYPE_NUM:
			if (value == null) {
				data = new BigDecimal("0", MathContext.DECIMAL128);
			} else if (value instanceof Number) {
				// Going through toString keeps the decimal text. For example, a Double 92069.915
				// becomes 92069.915 rather than its binary expansion.
				data = new BigDecimal(((Number)value).toString(), MathContext.DECIMAL128);
			} else if(value instanceof String){
				try{
					// Empty text becomes zero, and text that fails to parse also becomes zero at
					// the catch below.
					data = "".equals(value)? new BigDecimal("0"): new BigDecimal((String)value, MathContext.DECIMAL128);
				}catch(NumberFormatException e){
					data = new BigDecimal("0", MathContext.DECIMAL128);
				}
			}
			break;
		case TYPE_TEXT:
	
			if (value == null) {
				data = "";
			} else if (value instanceof Number) {
				data = ((Number) value).toString();
			} else if(value instanceof String){
				data = value;
			} else{
				data = value.toString();
			}
			break;
		// A value of the wrong class leaves data null, which getDate returns as null.
		case TYPE_DATE:
			data = null;
			if (value != null)
				if (value instanceof Date)
					data = value;
			break;
		// A non-Boolean value leaves data null, which getBool treats as false.
		case TYPE_BOOL:
			data = null;
			if (value != null)
				if (value instanceof Boolean)
					data = value;
			break;
		}
	}

	/**
	 * Infers the type from the Java class of value. Every Number, including Double, becomes
	 * TYPE_NUM. Any other class, or null, throws a RuntimeException.
	 */
	public GenericConst(Object value) {
		if (value instanceof Double) {
			data = new BigDecimal(((Number)value).toString(), MathContext.DECIMAL128);
			type = TYPE_NUM;
		} else if (value instanceof Number) {
			data = new BigDecimal(((Number)value).toString(), MathContext.DECIMAL128);
			type = TYPE_NUM;
		} else if (value instanceof Boolean) {
			data = value;
			type = TYPE_BOOL;
		} else if (value instanceof String) {
			data = value;
			type = TYPE_TEXT;
		} else if (value instanceof Date) {
			data = value;
			type = TYPE_DATE;
		} else {
			throw new RuntimeException("不支持的类型");
		}
	}

	/**
	 * Leaves type 0 and data null. Type 0 matches no case, so getString, getBigDecimal, getDate
	 * and getBool all return null.
	 */
	public GenericConst() {
	}

	public String getString() {
		switch (type) {
		case TYPE_TEXT:
			return data == null ? "" : data.toString();

		case TYPE_DATE:
			// Dates are formatted as yyyy-MM-dd, the same pattern getDate parses.
			return data == null ? "" : (new SimpleDateFormat("yyyy-MM-dd")).format((Date) data);

		case TYPE_BOOL:
			return data == null ? "false" : ((Boolean) data).toString();

		case TYPE_NUM:
			return data == null ? "" : ((Number) data).toString();
		}
		return null;
	}

	/**
	 * Text that fails to parse silently yields zero, and booleans map to 1 or 0. Dates are the
	 * only type that cannot become a number.
	 */
	public BigDecimal getBigDecimal() throws ParseException {
		switch (type) {
		case TYPE_TEXT:
			if(data==null){
				return new BigDecimal("0", MathContext.DECIMAL128);
			}else{
				BigDecimal re = new BigDecimal("0", MathContext.DECIMAL128);
				try{
					re = new BigDecimal((String)data,MathContext.DECIMAL128);				
				}catch(Exception e){
				}
				return re;
			}
		case TYPE_DATE:
			throw new ParseException("日期型无法转换为数字");

		case TYPE_BOOL:
			return data == null ? new BigDecimal("0", MathContext.DECIMAL128) : (((Boolean) data).booleanValue() ? new BigDecimal(1,
					MathContext.DECIMAL128) : new BigDecimal("0", MathContext.DECIMAL128));
	

		case TYPE_NUM:
			return data == null ? new BigDecimal("0", MathContext.DECIMAL128) : ((BigDecimal)data);
			
		}
		return null;
	}

	public Date getDate() throws ParseException {
		switch (type) {
		case TYPE_TEXT:
			try {
				// Null text yields the current time rather than an error.
				return data == null ? new Date() : (new SimpleDateFormat("yyyy-MM-dd")).parse((String) data);
			} catch (java.text.ParseException e) {
				throw new ParseException("文本转为日期型出错.");
			}

		case TYPE_DATE:
			return data == null ? null : (Date) data;

		case TYPE_BOOL:
			throw new ParseException("布尔型无法转换为日期.");
			
		case TYPE_NUM:
			// A number is taken as epoch milliseconds, with its fraction dropped by longValue.
			return data == null ? new Date() : new Date(((BigDecimal)data).longValue());

		}
		return null;
	}

	public Boolean getBool() throws ParseException {
		switch (type) {
		case TYPE_TEXT:
			throw new ParseException("文本型无法转换为布尔型.");

		case TYPE_DATE:
			throw new ParseException("日期型无法转换为布尔型.");

		case TYPE_BOOL:
			return data == null ? false : ((Boolean) data).booleanValue();
			
		case TYPE_NUM:
			// Truth is intValue() > 0, which truncates, so 0.5 and any negative number are false.
			return data == null ? false : new Boolean(((BigDecimal)data).intValue() > 0).booleanValue();


		}
		return null;
	}

	public String toString() {
		switch (type) {
		case TYPE_DATE:
			return (new SimpleDateFormat("yyyy-MM-dd")).format((Date) data);

		}
		// Types other than date rely on data's own toString.
		return data.toString();
	}
	
	/**
	 * Has no effect for non-numeric values. Dividing by 1 with keepFloat decimal places rounds
	 * half-up, for example 2.345 with keepFloat 2 gives 2.35.
	 */
	public void round(int keepFloat)throws ParseException{
		if(type != TYPE_NUM)
			return;
		try {
			data = ((BigDecimal)data).divide(new BigDecimal(1,MathContext.DECIMAL128), keepFloat, BigDecimal.ROUND_HALF_UP);//设置保留的小数位数
		} catch (Exception e) {
			throw new ParseException("数据类型错误!应该是数字类型，实际值是："+data.toString());
		}
	}

	/**
	 * A hand-run demo that builds one value of each type and prints some of them.
	 */
	static public void main(String args[]) throws ParseException {
		GenericConst gc = new GenericConst(TYPE_NUM, 1);
		GenericConst gCB = new GenericConst(TYPE_BOOL, new Boolean(true));
		GenericConst gCD = new GenericConst(TYPE_DATE, new Date());
		System.out.println(gc);

		GenericConst db = new GenericConst(TYPE_TEXT, new Double(92069.915));//测试 Double 的转换
		db.round(2);
		System.out.println(db);
		// This builds from the double itself, so the exact binary value of 92069.915 is what gets
		// rounded, for comparison with the value printed just above.
		BigDecimal a = new BigDecimal(92069.915,MathContext.DECIMAL128).setScale(2, BigDecimal.ROUND_HALF_UP);
		System.out.println(a);
	}

	
	/**
	 * One of the TYPE_ codes from NodeConstants, and it selects how data is cast in every getter.
	 */
	public int type;
	public Object data;
	
}
