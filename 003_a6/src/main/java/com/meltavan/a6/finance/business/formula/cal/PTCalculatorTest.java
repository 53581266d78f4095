/*
 * JUnit tests that run formulas through PTCalculator with scale 2 and compare the string form of
 * each result. They cover addition, subtraction mixed with addition, multiplication, division and
 * the boolean and/or operators.
 */
package com.meltavan.a6.finance.business.formula.cal;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PTCalculatorTest {

	private PTCalculator calculator;

	@Before
	public void setUp() throws Exception {
		calculator = new PTCalculator();
		// With scale 2, numeric results print with two decimals, for example 1+2 gives 3.00.
		calculator.setScale(2);
	}

	@After
	public void tearDown() throws Exception {

	}

	@Test
	public void testAdd() {
		String formula = "1+2";
		Object o = calculator.calc(formula);
		Assert.assertEquals("3.00", o.toString());
		
		formula = "13243434+235343434.34234";
		o = calculator.calc(formula);
		// The exact sum is 248586868.34234, which rounds half-up to 248586868.34.
		Assert.assertEquals("248586868.34", o.toString());
		
		// 0E9 is zero written in scientific notation. The nonzero terms add up to 170102394.35,
		// which already has two decimals.
		formula = "((60000000.000000000)+(0.0)+(52500000.000000000)+(48173142.890000000)+(0.0)+(0E9)"
			+"+(5956463.600000000)+(0.0)+(173713.140000000)+(3299074.720000000)+(0.0)+(0.0))";
		o = calculator.calc(formula);
		Assert.assertEquals("170102394.35", o.toString());
		
		// 0E8 is zero with a negative scale, and setScale(2) turns it into 0.00.
		formula = "0E8";
		o = calculator.calc(formula);
		Assert.assertEquals("0.00", o.toString());
		
		formula = "(56774997.68000000)+(0E8)";
		o = calculator.calc(formula);
		Assert.assertEquals("56774997.68", o.toString());
		
		// The terms give 25000000 + 1895192.79 - 0 + 10118555 + 56774997.68 = 93788745.47.
		formula = "(25000000.000000000)+(1895192.790000000)-(0.0)+(10118555.000000000)+(56774997.680000000)";
		o = calculator.calc(formula);
		Assert.assertEquals("93788745.47", o.toString());
	}
	
	@Test
	public void testMultiply() {
		String formula = "1*2";
		Object o = calculator.calc(formula);
		Assert.assertEquals("2.00", o.toString());
		
		formula = "13243434*235343434.34234";
		o = calculator.calc(formula);
		// The product has 16 integer digits, and the expected value keeps all of them plus two
		// decimals.
		Assert.assertEquals("3116755240046113.20", o.toString());

	}
	
	@Test
	public void testDiv() {
		String formula = "1/2";
		Object o = calculator.calc(formula);
		// 1/2 is 0.5, which prints as 0.50 at scale 2.
		Assert.assertEquals("0.50", o.toString());
		
		formula = "13243434/235343434.34234";
		o = calculator.calc(formula);
		// The quotient is about 0.0563, which rounds half-up to 0.06.
		Assert.assertEquals("0.06", o.toString());
		
	}
	
	@Test
	public void testAnd() {
		String formula = "1<2 and 3>2";
		Object o = calculator.calc(formula);
		// A boolean result comes back as an unscaled 1 or 0, so the expected strings have no
		// decimals.
		Assert.assertEquals("1", o.toString());
		
		formula = "1<2 and 3<2";
		o = calculator.calc(formula);
		Assert.assertEquals("0", o.toString());
	}
	
	@Test
	public void testOr() {
		String formula = "1<2 or 3<2";
		Object o = calculator.calc(formula);
		Assert.assertEquals("1", o.toString());
		
		formula = "1>2 or 3<2";
		o = calculator.calc(formula);
		Assert.assertEquals("0", o.toString());
	}

}
