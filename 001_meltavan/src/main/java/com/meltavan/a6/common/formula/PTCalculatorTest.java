/*
 * JUnit tests that run formulas through PTCalculator at scale 2 and compare the string form of
 * each result.
 */
package com.meltavan.a6.common.formula;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PTCalculatorTest {

  private PTCalculator calculator;

  @Before
  public void setUp() throws Exception {
    calculator = new PTCalculator();
    // Scale 2 rounds numeric results HALF_UP to two decimals, so "1+2" gives "3.00".
    calculator.setScale(2);
  }

  @After
  public void tearDown() throws Exception {

  }

  @Test
  public void testAdd() {
    Assert.assertEquals("3.00", calculator.calc("1+2").toString());
    // The exact sum 248586868.34234 rounds down to .34.
    Assert.assertEquals("248586868.34", calculator.calc("13243434+235343434.34234").toString());
    Assert.assertEquals("170102394.35", calculator
        .calc(
            "((60000000.000000000)+(0.0)+(52500000.000000000)+(48173142.890000000)+(0.0)+(0E9)+(5956463.600000000)+(0.0)+(173713.140000000)+(3299074.720000000)+(0.0)+(0.0))")
        .toString());
    // 0E8 parses as zero, and setScale(2) prints it as 0.00.
    Assert.assertEquals("0.00", calculator.calc("0E8").toString());
    Assert.assertEquals("56774997.68", calculator.calc("(56774997.68000000)+(0E8)").toString());
    Assert.assertEquals("93788745.47", calculator
        .calc("(25000000.000000000)+(1895192.790000000)-(0.0)+(10118555.000000000)+(56774997.680000000)")
        .toString());
  }

  @Test
  public void testMultiply() {
    Assert.assertEquals("2.00", calculator.calc("1*2").toString());
    // The multiply node first rounds to 8 decimals, then calc rounds that result to 2.
    Assert.assertEquals("3116755240046113.20", calculator.calc("13243434*235343434.34234").toString());
  }

  @Test
  public void testDiv() {
    Assert.assertEquals("0.50", calculator.calc("1/2").toString());
    // The quotient is about 0.0563, which rounds to 0.06.
    Assert.assertEquals("0.06", calculator.calc("13243434/235343434.34234").toString());
  }

  @Test
  public void testAnd() {
    // Boolean results come back from getBigDecimal without rescaling, so true prints as "1" rather
    // than "1.00".
    Assert.assertEquals("1", calculator.calc("1<2 and 3>2").toString());
    Assert.assertEquals("0", calculator.calc("1<2 and 3<2").toString());
  }

  @Test
  public void testOr() {
    Assert.assertEquals("1", calculator.calc("1<2 or 3<2").toString());
    Assert.assertEquals("0", calculator.calc("1>2 or 3<2").toString());
  }

}
