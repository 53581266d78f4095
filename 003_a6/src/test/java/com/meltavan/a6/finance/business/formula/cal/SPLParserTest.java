/*
 * Evaluates formula strings with PTCalculator and checks operator precedence, sum with two and
 * three arguments, if, and round. calc returns an Object that the tests cast to BigDecimal and
 * compare with compareTo, so 7 and 7.00 count as equal.
 */
package com.meltavan.a6.finance.business.formula.cal;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;

/** Formulas through the generated SPL parser and the hand-written nodes, as the report engine calls them. */
public class SPLParserTest {

	private PTCalculator calculator;

	@Before
	public void setUp() {
		HostDb.openFresh();
		// A new calculator is created for each test, after the database is reopened.
		calculator = new PTCalculator();
	}

	@Test
	public void multiplicationBindsBeforeAddition() {
		assertEquals(0, new BigDecimal("7").compareTo((BigDecimal) calculator.calc("1+2*3")));
	}

	@Test
	public void sumAddsAllItsArguments() {
		assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) calculator.calc("sum(3,2)")));
		assertEquals(0, new BigDecimal("6").compareTo((BigDecimal) calculator.calc("sum(1,2,3)")));
	}

	@Test
	public void ifTakesTheElseValueWhenTheConditionIsFalse() {
		assertEquals(0, new BigDecimal("2").compareTo((BigDecimal) calculator.calc("if(1>2,1,2)")));
	}

	@Test
	public void roundOfASmallFractionKeepsTheDecimalsAskedFor() {
		assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) calculator.calc("round(0.0004,2)+5")));
		// 0.005 to two places gives 0.01, so a half rounds up here rather than to the even 0.00;
		// 0.0004 rounds to 0 and adds nothing to 5.
		assertEquals(0, new BigDecimal("0.01").compareTo((BigDecimal) calculator.calc("round(0.005,2)")));
	}
}
