/*
 * Builds sample ACCT formula strings, one list per fetch-type code, and feeds them to four test
 * methods, three of which look up the "acctFormula" bean from Context. Every prepare method
 * returns a fresh ArrayList, so main can hand a new list to each call. The samples share one
 * argument shape: a quoted code part, a quoted type code, a quoted currency that may be empty, and
 * three numbers that are either all 0 or start with 2007. main runs only the QSJFS and NSJFS
 * lists, each through all four tests in the same order.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.util.Context;

import java.util.ArrayList;

public class TestAcctData {

	public static void testIclude(ArrayList<String> datas){
		// The lookup and cast sit outside the try, so a missing bean or a bean of another type
		// reaches the caller instead of being printed.
		AcctFormula acct = (AcctFormula) Context.getBean("acctFormula");
		try {
			for (String formula : datas) {
			}
		} catch (Exception e) {
			// Errors inside the loop are only printed, so the method returns normally and main
			// goes on to the next call.
			e.printStackTrace();
		}
	}

	public static void testIcludeDay(ArrayList<String> datas){

	}
	
	
	public static void testNIclude(ArrayList<String> datas){
		AcctFormula acct = (AcctFormula) Context.getBean("acctFormula");
		ReportParams rp = new ReportParams();
	}
	
	public static void testNIcludeDay(ArrayList<String> datas){
		AcctFormula acct = (AcctFormula) Context.getBean("acctFormula");
		ReportParams rp = new ReportParams();
	}
	
	/**
	 * This is the only sample that pairs type "QC" with a currency; its code is a single account
	 * with no colon or dimension part.
	 */
	public static ArrayList<String> prepareQCData(){
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("ACCT(\"1001\",\"QC\",\"RMB\",0,0,0)");//期初
		return result;
	}
	
	public static  ArrayList<String> prepareJQCData(){
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("ACCT(\"1002\",\"JQC\",\"\",0,0,0)");//基本情况
		// The "a:b" form puts two codes around a colon, and this sample pairs it with 2007 as the
		// fourth argument instead of 0.
		result.add("ACCT(\"1001:1102\",\"JQC\",\"\",2007,0,0)");
		
		// The pipe separates the account code from a dimension filter written as name@value.
		result.add("ACCT(\"100902|客户@2\",\"JQC\",\"\",0,0,0)");//辅助核算
		// A trailing colon leaves nothing after it, so this covers the form with only a left
		// value.
		result.add("ACCT(\"100902|客户@1:\",\"JQC\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2\",\"JQC\",\"\",2007,9.10,9.20)");
		// A second pipe-separated filter is chained on, so two dimension filters apply to one
		// account.
		result.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"JQC\",\"\",2007,9,9)");//两个辅助核算
		return result;
	}
	
	public static  ArrayList<String> prepareDQCData(){
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("ACCT(\"1001\",\"DQC\",\"\",0,0,0)");//基本情况
		result.add("ACCT(\"1001:1102\",\"DQC\",\"\",2007,0,0)");
		
		result.add("ACCT(\"100902|客户@2\",\"DQC\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:\",\"DQC\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2\",\"DQC\",\"\",2007,9.10,9.20)");
		result.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"DQC\",\"\",2007,9,9)");//两个辅助核算
		return result;
	}
	
	public static ArrayList<String> prepareQMData(){
		ArrayList<String> result = new ArrayList<String>();
		
		// The QM samples use account 1001, three-digit dimension values such as 001 and currency
		// "RMB", while the JQC and DQC lists leave the currency empty.
		result.add("ACCT(\"1001\",\"QM\",\"RMB\",0,0,0)");
		result.add("ACCT(\"1001:1009\",\"QM\",\"RMB\",2007,0,0)");
		
		result.add("ACCT(\"1001|客户@002\",\"QM\",\"RMB\",0,0,0)");//辅助核算
		result.add("ACCT(\"1001|客户@001:\",\"QM\",\"RMB\",0,0,0)");//辅助核算
		// The last two numbers here are written with decimals, 11.1 and 11.30, while the next line
		// uses plain 11 for both.
		result.add("ACCT(\"1001|客户@001:002\",\"QM\",\"RMB\",2007,11.1,11.30)");//辅助核算
		result.add("ACCT(\"1001|客户@001:002|部门@001:003\",\"QM\",\"RMB\",2007,11,11)");//辅助核算
		return result;
	}
	
	public static ArrayList<String> prepareJQMData(){
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("ACCT(\"1001\",\"JQM\",\"\",0,0,0)");
		result.add("ACCT(\"1001:1102\",\"JQM\",\"\",2007,0,0)");
		
		result.add("ACCT(\"100902|客户@2\",\"JQM\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:\",\"JQM\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2\",\"JQM\",\"\",2007,9.10,9.20)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"JQM\",\"\",2007,9,9)");//辅助核算
		return result;
	}
	
	public static ArrayList<String> prepareDQMData(){
		ArrayList<String> result = new ArrayList<String>();
		
		// Uses account 1002 with "RMB", while the other single-entry lists, QC and JFS, use 1001.
		result.add("ACCT(\"1002\",\"DQM\",\"RMB\",0,0,0)");
		return result;
	}
	
	public static ArrayList<String> prepareJFSData(){
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("ACCT(\"1001\",\"JFS\",\"RMB\",0,0,0)");
		return result;
	}
	
	public static ArrayList<String> prepareDFSData(){
		ArrayList<String> result = new ArrayList<String>();
		
		// From DFS on, the plain-code samples use accounts 1101 and 1101:1102, while the dimension
		// samples keep 100902.
		result.add("ACCT(\"1101\",\"DFS\",\"\",0,0,0)");//发生
		result.add("ACCT(\"1101:1102\",\"DFS\",\"\",2007,0,0)");
		
		result.add("ACCT(\"100902|客户@2\",\"DFS\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:\",\"DFS\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2\",\"DFS\",\"\",2007,9.10,9.20)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"DFS\",\"\",2007,9,9)");//辅助核算
		
		return result;
	}
	
	public static ArrayList<String> prepareJLFSData(){
		ArrayList<String> result = new ArrayList<String>();
		
		// Holds a single sample, whereas the DLFS list below also covers the colon and dimension
		// forms.
		result.add("ACCT(\"1101\",\"JLFS\",\"\",0,0,0)");
		return result;
	}
	
	public static ArrayList<String> prepareDLFSData(){
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("ACCT(\"1101\",\"DLFS\",\"\",0,0,0)");
		result.add("ACCT(\"1101:1102\",\"DLFS\",\"\",2007,0,0)");
		
		result.add("ACCT(\"100902|客户@2\",\"DLFS\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:\",\"DLFS\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2\",\"DLFS\",\"\",2007,9.10,9.20)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"DLFS\",\"\",2007,9,9)");//辅助核算
		return result;
	}
	
	public static ArrayList<String> prepareQSJFSData(){
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("ACCT(\"1101\",\"QSJFS\",\"\",0,0,0)");
		result.add("ACCT(\"1101:1102\",\"QSJFS\",\"\",2007,0,0)");
		
		result.add("ACCT(\"100902|客户@2\",\"QSJFS\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:\",\"QSJFS\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2\",\"QSJFS\",\"\",2007,9.10,9.20)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"QSJFS\",\"\",2007,9,9)");//辅助核算
		return result;
	}
	
	public static ArrayList<String> prepareNSJFSData(){
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("ACCT(\"1101\",\"NSJFS\",\"\",0,0,0)");
		result.add("ACCT(\"1101:1102\",\"NSJFS\",\"\",2007,0,0)");
		
		result.add("ACCT(\"100902|客户@2\",\"NSJFS\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:\",\"NSJFS\",\"\",0,0,0)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2\",\"NSJFS\",\"\",2007,9.10,9.20)");//辅助核算
		result.add("ACCT(\"100902|客户@1:2|部门@1:3\",\"NSJFS\",\"\",2007,9,9)");//辅助核算
		return result;
	}
	
	
	
	/**
	 * Each call builds its own list, so the four tests of one type get equal but separate lists.
	 */
	public static void main(String[] args){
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
