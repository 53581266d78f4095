/*
 * The type codes stored in GenericConst.type. DECIMAL_FRACTION has the same value, 2, as
 * TYPE_TEXT.
 */
package com.meltavan.a6.finance.business.formula.cal;

public interface NodeConstants {
	static final int TYPE_NUM = 1;
	static final int DECIMAL_FRACTION = 2;
	static final int TYPE_TEXT = 2;
	static final int TYPE_DATE = 3;
	static final int TYPE_BOOL = 4;
}
