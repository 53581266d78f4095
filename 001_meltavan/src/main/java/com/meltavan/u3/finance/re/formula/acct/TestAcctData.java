/*
 * Runs ACCT formula strings through the acctFormula bean under four fixed parameter sets and
 * prints each result. The four runners differ in the voucher flag, "1" or "0", and the inquire
 * mode, "M" or "D"; testIclude also uses a start period of 12 where the others use 1. Each prepare
 * method returns a list of formula strings that share one type code in the second argument. main
 * feeds the QSJFS list and then the NSJFS list through all four runners.
 */
package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.ReportParams;

import java.util.ArrayList;

/**
 * Manual driver. Each test builds a fixed ReportParams for 2007 and prints acctFormula.evaluate for every
 * formula in the list. It needs the "acctFormula" bean from Context.
 */
public class TestAcctData {
	/**
	 * Start and end period are both 12 here. A single try wraps the loop, so the first exception,
	 * including a null result reaching toString, skips every later code in the list.
	 */
	public static void testIclude(ArrayList<String> list) {
		AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
		ReportParams params = new ReportParams();
		params.setBIncludeVoucher("1");
		params.setIRptYear("2007");

		params.setIStartPeriod("12");
		params.setIEndPeriod("12");
		params.setDStartDate("2007-1-1");
		params.setDEndDate("2007-12-30");
		params.setCInquireMode("M");

		System.out.println("包含记账凭证,按月查");

		try {
			for (String code : list) {
				System.out.println(acctFormula.evaluate(code, params).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Differs from testIclude only in mode "D" and start period 1. Each runner builds its own
	 * ReportParams, so no params object is shared between runners.
	 */
	public static void testIcludeDay(ArrayList<String> list) {
		AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
		ReportParams params = new ReportParams();
		params.setBIncludeVoucher("1");
		params.setIRptYear("2007");
		params.setIStartPeriod("1");
		params.setIEndPeriod("12");
		params.setDStartDate("2007-1-1");
		params.setDEndDate("2007-12-30");
		params.setCInquireMode("D");

		System.out.println("包含记账凭证,按日期查");
		try {
			for (String code : list) {
				System.out.println(acctFormula.evaluate(code, params).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Voucher flag "0" with mode M; the dates and periods match testIcludeDay.
	 */
	public static void testNIclude(ArrayList<String> list) {
		AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
		ReportParams params = new ReportParams();
		params.setBIncludeVoucher("0");
		params.setIRptYear("2007");
		params.setIStartPeriod("1");
		params.setIEndPeriod("12");
		params.setDStartDate("2007-1-1");
		params.setDEndDate("2007-12-30");
		params.setCInquireMode("M");

		System.out.println("不包含记账凭证,按月查");
		try {
			for (String code : list) {
				System.out.println(acctFormula.evaluate(code, params).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Voucher flag "0" with mode D, the last of the four combinations.
	 */
	public static void testNIcludeDay(ArrayList<String> list) {
		AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
		ReportParams params = new ReportParams();
		params.setBIncludeVoucher("0");
		params.setIRptYear("2007");
		params.setIStartPeriod("1");
		params.setIEndPeriod("12");
		params.setDStartDate("2007-1-1");
		params.setDEndDate("2007-12-30");
		params.setCInquireMode("D");

		System.out.println("不包含记账凭证,按日期查");
		try {
			for (String code : list) {
				System.out.println(acctFormula.evaluate(code, params).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every formula string has six arguments: a quoted first argument, the type code, a third
	 * string that is "RMB" or empty, and three numbers. Within one method only the first argument
	 * and the numbers change.
	 */
	public static ArrayList<String> prepareQCData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1001\",\"QC\",\"RMB\",0,0,0)");

		return list;
	}

	/**
	 * Six cases whose shapes recur in the other six-entry lists: a plain code, a colon range,
	 * forms with | and @ segments, and two final entries with 2007 and non-zero trailing numbers.
	 */
	public static ArrayList<String> prepareJQCData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1002\",\"JQC\",\"\",0,0,0)");
		list.add("ACCT(\"1001:1102\",\"JQC\",\"\",2007,0,0)");
		list.add("ACCT(\"100902|客户@2\",\"JQC\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:\",\"JQC\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:2\",\"JQC\",\"\",2007,9.10,9.20)");
		list.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"JQC\",\"\",2007,9,9)");

		return list;
	}

	public static ArrayList<String> prepareDQCData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1001\",\"DQC\",\"\",0,0,0)");
		list.add("ACCT(\"1001:1102\",\"DQC\",\"\",2007,0,0)");
		list.add("ACCT(\"100902|客户@2\",\"DQC\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:\",\"DQC\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:2\",\"DQC\",\"\",2007,9.10,9.20)");
		list.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"DQC\",\"\",2007,9,9)");

		return list;
	}

	/**
	 * Follows the six-case pattern of prepareJQCData, but uses three-digit values after @ and
	 * "RMB" as the third argument.
	 */
	public static ArrayList<String> prepareQMData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1001\",\"QM\",\"RMB\",0,0,0)");
		list.add("ACCT(\"1001:1009\",\"QM\",\"RMB\",2007,0,0)");
		list.add("ACCT(\"1001|客户@002\",\"QM\",\"RMB\",0,0,0)");
		list.add("ACCT(\"1001|客户@001:\",\"QM\",\"RMB\",0,0,0)");
		list.add("ACCT(\"1001|客户@001:002\",\"QM\",\"RMB\",2007,11.1,11.30)");
		list.add("ACCT(\"1001|客户@001:002|部门@001:003\",\"QM\",\"RMB\",2007,11,11)");

		return list;
	}

	public static ArrayList<String> prepareJQMData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1001\",\"JQM\",\"\",0,0,0)");
		list.add("ACCT(\"1001:1102\",\"JQM\",\"\",2007,0,0)");
		list.add("ACCT(\"100902|客户@2\",\"JQM\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:\",\"JQM\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:2\",\"JQM\",\"\",2007,9.10,9.20)");
		list.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"JQM\",\"\",2007,9,9)");

		return list;
	}

	public static ArrayList<String> prepareDQMData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1002\",\"DQM\",\"RMB\",0,0,0)");

		return list;
	}

	public static ArrayList<String> prepareJFSData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1001\",\"JFS\",\"RMB\",0,0,0)");

		return list;
	}

	public static ArrayList<String> prepareDFSData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1101\",\"DFS\",\"\",0,0,0)");
		list.add("ACCT(\"1101:1102\",\"DFS\",\"\",2007,0,0)");
		list.add("ACCT(\"100902|客户@2\",\"DFS\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:\",\"DFS\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:2\",\"DFS\",\"\",2007,9.10,9.20)");
		list.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"DFS\",\"\",2007,9,9)");

		return list;
	}

	public static ArrayList<String> prepareJLFSData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1101\",\"JLFS\",\"\",0,0,0)");

		return list;
	}

	public static ArrayList<String> prepareDLFSData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1101\",\"DLFS\",\"\",0,0,0)");
		list.add("ACCT(\"1101:1102\",\"DLFS\",\"\",2007,0,0)");
		list.add("ACCT(\"100902|客户@2\",\"DLFS\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:\",\"DLFS\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:2\",\"DLFS\",\"\",2007,9.10,9.20)");
		list.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"DLFS\",\"\",2007,9,9)");

		return list;
	}

	public static ArrayList<String> prepareQSJFSData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1101\",\"QSJFS\",\"\",0,0,0)");
		list.add("ACCT(\"1101:1102\",\"QSJFS\",\"\",2007,0,0)");
		list.add("ACCT(\"100902|客户@2\",\"QSJFS\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:\",\"QSJFS\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:2\",\"QSJFS\",\"\",2007,9.10,9.20)");
		list.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"QSJFS\",\"\",2007,9,9)");

		return list;
	}

	public static ArrayList<String> prepareNSJFSData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("ACCT(\"1101\",\"NSJFS\",\"\",0,0,0)");
		list.add("ACCT(\"1101:1102\",\"NSJFS\",\"\",2007,0,0)");
		list.add("ACCT(\"100902|客户@2\",\"NSJFS\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:\",\"NSJFS\",\"\",0,0,0)");
		list.add("ACCT(\"100902|客户@1:2\",\"NSJFS\",\"\",2007,9.10,9.20)");
		list.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"NSJFS\",\"\",2007,9,9)");

		return list;
	}

	/**
	 * Runs QSJFS through the four combinations and then NSJFS, with each runner printing a heading
	 * line before its results.
	 */
	public static void main(String[] args) {
		testIclude(prepareQSJFSData());
		testIcludeDay(prepareQSJFSData());
		testNIclude(prepareQSJFSData());
		testNIcludeDay(prepareQSJFSData());
		
		testIclude(prepareNSJFSData());
		testIcludeDay(prepareNSJFSData());
		testNIclude(prepareNSJFSData());
		testNIcludeDay(prepareNSJFSData());

	}


}
