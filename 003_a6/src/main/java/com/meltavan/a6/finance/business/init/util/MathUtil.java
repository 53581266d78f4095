/*
 * Compares amounts and quantities after rounding both values to decimal places read from
 * preferences. getMathUtil builds an instance, and init reads the currency and quantity
 * decimal-length preferences. init stores them as precisions and derives each maximum error as 10
 * to the minus precision. The compare methods choose a precision by type constant and round both
 * operands HALF_UP before compareTo.
 */
package com.meltavan.a6.finance.business.init.util;

import com.meltavan.aos.preference.common.Prefer;

import java.math.BigDecimal;

public class MathUtil {
	private int curPrecision;
	private int QTYPrecision;
	private BigDecimal curMaxErro;
	private BigDecimal QTYMaxErro;

	public BigDecimal getCurMaxErro() {
		return curMaxErro;
	}

	public void setCurMaxErro(BigDecimal curMaxErro) {
		this.curMaxErro = curMaxErro;
	}

	public void setCurPrecision(int curPrecision) {
		this.curPrecision = curPrecision;
	}

	public void setQTYMaxErro(BigDecimal maxErro) {
		this.QTYMaxErro = maxErro;
	}

	public void setQTYPrecision(int precision) {
		this.QTYPrecision = precision;
	}

	/**
	 * Both errors stay null on an instance made with new rather than getMathUtil.
	 */
	public BigDecimal getMaxErro(int type) {
		if (type == Constants.INT_TYPE_QTY)
			return QTYMaxErro;
		else if (type == Constants.INT_TYPE_CUR)
			return curMaxErro;
		else
			return null;
	}

	public int getPrecision(int type) {
		if (type == Constants.INT_TYPE_QTY)
			return QTYPrecision;
		else if (type == Constants.INT_TYPE_CUR)
			return curPrecision;
		else
			return -1;

	}

	/**
	 * 根据不同的字段父类型进行相应的四舍五入
	 * 
	 * @param type
	 *            Constants.INT_TYPE_CUR 或者 Constants.INT_TYPE_QTY
	 */
	public int compareNumber(Number a, Number b, int type) {
		int precision = getPrecision(type);
		// a and b must be BigDecimal at runtime, or the cast throws ClassCastException. With
		// precision 2, 1.005 rounds to 1.01 and 1.0049 to 1.00, so these compare as 1 (greater).
		BigDecimal num1 = ((BigDecimal) a).setScale(precision,
				BigDecimal.ROUND_HALF_UP);
		BigDecimal num2 = ((BigDecimal) b).setScale(precision,
				BigDecimal.ROUND_HALF_UP);
		return num1.compareTo(num2);

	}

	/**
	 * 根据不同的字段父类型进行相应的四舍五入
	 * 
	 * @param type
	 *            Constants.INT_TYPE_CUR 或者 Constants.INT_TYPE_QTY
	 */
	public int compareBigDecimal(BigDecimal a, BigDecimal b, int type) {
		int precision = getPrecision(type);
		BigDecimal num1 = a.setScale(precision, BigDecimal.ROUND_HALF_UP);
		BigDecimal num2 = b.setScale(precision, BigDecimal.ROUND_HALF_UP);
		return num1.compareTo(num2);

	}

	public Number round(Number num) {
		return num;
	}

	public static MathUtil getMathUtil() {
		MathUtil util = new MathUtil();
		util.init();
		return util;
	}

	private void init() {
		// A non-numeric preference value throws NumberFormatException.
		int curPrecision = Integer.parseInt(Prefer.get(
				Constants.STR_PARAM_MAXERROR_CURR).trim());
		int QTYPrecision = Integer.parseInt(Prefer.get(
				Constants.STR_PARAM_MAXERROR_QTY).trim());
		setCurPrecision(curPrecision);
		setQTYPrecision(QTYPrecision);
		// A precision of 2 moves the point in 1 two places left, giving 0.01.
		setCurMaxErro(BigDecimal.ONE.movePointLeft(curPrecision));
		setQTYMaxErro(BigDecimal.ONE.movePointLeft(QTYPrecision));
	}
}
