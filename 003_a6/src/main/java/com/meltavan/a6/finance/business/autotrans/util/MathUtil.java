/*
 * Holds the amount and quantity decimal precisions and their smallest units, and compares or
 * zero-tests BigDecimal values after rounding both sides half-up to the chosen precision.
 * getMathUtil builds an instance and fills all four fields from the system preferences
 * GL_Param_CurrDecLen and GL_Param_QtyDecLen. An instance made with new keeps precision 0 and null
 * errors until the setters are called. The type argument picks the precision: 2 for quantity, 1
 * for amount.
 */
package com.meltavan.a6.finance.business.autotrans.util;

import com.meltavan.aos.preference.common.Prefer;

import java.math.BigDecimal;

public class MathUtil
{
	// 金额精度
	private int curPrecision;

	// 数量精度
	private int QTYPrecision;

	// 金额最大误差
	private BigDecimal curMaxErro;

	// 数量最大误差
	private BigDecimal QTYMaxErro;

	public BigDecimal getCurMaxErro()
	{
		return curMaxErro;
	}

	public void setCurMaxErro(BigDecimal curMaxErro)
	{
		this.curMaxErro = curMaxErro;
	}

	public void setCurPrecision(int curPrecision)
	{
		this.curPrecision = curPrecision;
	}

	public void setQTYMaxErro(BigDecimal maxErro)
	{
		QTYMaxErro = maxErro;
	}

	public void setQTYPrecision(int precision)
	{
		QTYPrecision = precision;
	}

	// type: 2 数量, 1 金额
	public BigDecimal getMaxErro(int type)
	{
		if(type == 2)
			return QTYMaxErro;
		else if(type == 1)
			return curMaxErro;
		else
			return null;
	}

	// type: 2 数量, 1 金额; 其他返回 -1
	public int getPrecision(int type)
	{
		if(type == 2)
			return QTYPrecision;
		else if(type == 1)
			return curPrecision;
		else
			return -1;
	}

	/**
	 * 比较两个Number类型的数字大小
	 * @param a  BigDecimal类型的数字
	 * @param b  BigDecimal类型的数字
	 * @param type  比较的精度类型
	 * 				2:使用数量精度比较
	 * 				1:使用金额精度比较
	 * @return 小于:-1
	 * 		   等于:0
	 * 		   大于:1
	 */
	public int compareNumber(Number a, Number b, int type)
	{
		// Both operands must be BigDecimal at runtime because of the casts. With amount precision
		// 2, 1.004 and 1.001 both round to 1.00 and compare as 0.
		int precision = getPrecision(type);
		BigDecimal num1 = ((BigDecimal) a).setScale(precision,
		        BigDecimal.ROUND_HALF_UP);
		BigDecimal num2 = ((BigDecimal) b).setScale(precision,
		        BigDecimal.ROUND_HALF_UP);
		return num1.compareTo(num2);
	}

	/**
	 * @param a
	 *            bigdecimal
	 * @param b
	 *            bigdecimal
	 * @param type
	 *            int
	 * @return int
	 */
	public int compareBigDecimal(BigDecimal a, BigDecimal b, int type)
	{
		int precision = getPrecision(type);
		BigDecimal num1 = a.setScale(precision, BigDecimal.ROUND_HALF_UP);
		BigDecimal num2 = b.setScale(precision, BigDecimal.ROUND_HALF_UP);
		return num1.compareTo(num2);
	}

	/**
	 * 是否等于0
	 * @return boolean [返回类型说明]
	 */
	public boolean isZero(BigDecimal n, int type)
	{
		int precision = getPrecision(type);
		// With precision 2, 0.004 rounds to 0.00 and counts as zero, while 0.005 rounds up to 0.01
		// and does not.
		BigDecimal num = n.setScale(precision, BigDecimal.ROUND_HALF_UP);
		if (num.compareTo(BigDecimal.ZERO) == 0)
			return true;
		else
			return false;
	}

	/**
	 * 原样返回传入的数字
	 * @return Number [返回类型说明]
	 */
	public Number round(Number num)
	{
		return num;
	}


	/**
	 * 数值类型的数字的计算工具类
	 * @return MathUtil对象, 金额和数量精度取自系统参数
	 * 				可以使用该对象提供得if(a=b)判断和if(a>b)判断方法
	 * 				具体方法参见MathUtil中的方法
	 */
	public static MathUtil getMathUtil()
	{
		MathUtil util = new MathUtil();
		util.init();
		return util;
	}

	private void init(){
		// The preference values are trimmed before parsing, so surrounding spaces are tolerated. A
		// non-numeric value makes parseInt throw NumberFormatException.
		int curPrecision = Integer.parseInt(Prefer.get(
		        "GL_Param_CurrDecLen").trim());
		int QTYPrecision = Integer.parseInt(Prefer
		        .get("GL_Param_QtyDecLen").trim());
		setCurPrecision(curPrecision);
		setQTYPrecision(QTYPrecision);
		// 设置金额和数量最大误差
		setCurMaxErro(BigDecimal.ONE.movePointLeft(curPrecision));
		setQTYMaxErro(BigDecimal.ONE.movePointLeft(QTYPrecision));
	}
}
