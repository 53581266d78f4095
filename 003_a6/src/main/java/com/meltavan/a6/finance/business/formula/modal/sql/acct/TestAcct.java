/*
 * Builds one SQL aggregate query for an ACCT ledger formula, runs it and prints the number it
 * returns. parse turns a formula string into an Acct through AcctParser, and evaluate then picks a
 * template by the Acct's type code, by whether assistant items are present, and by the inquire
 * mode and voucher flag. The chosen template is narrowed by addAcctcodeSql (an or group of account
 * codes) and, for assistant items, by addAssistSql (one range per item, with the column looked up
 * in GL_AcctItemType). The names in braces are left in the text and handed with the DataMsgBus to
 * SqlInfo.getEso, whose SQL and parameters go to DbSvr. main fills a bus with period and date
 * values and runs sample formulas through parse and then evaluate, in that order.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 账表函数执行类
 */
public class TestAcct {

	/**
	 * 辅助项的条件
	 * 
	 * @param assistList
	 * @param dbSvr
	 * @param sql
	 * @return
	 */
	public String addAssistSql(List<AssistantParam> assistList, DbSvr dbSvr,
			String sql) {
		// Each assistant item appends one condition joined with and, so all items must hold at
		// once; an empty list runs the loop zero times and returns sql exactly as passed in.
		for (int i = 0; i < assistList.size(); i++) {
			AssistantParam ap = new AssistantParam();
			ap = assistList.get(i);
			String name = ap.getName();
			String start = ap.getStart();
			String end = ap.getEnd();
			// The column to filter on is not carried by the item: it is read from GL_AcctItemType
			// by the item's name, bound as a parameter, and the result is placed in the SQL as a
			// column name.
			String fieldSql = "select cIDFieldName from GL_AcctItemType where cName=?";
			String field = dbSvr.getStringResult(fieldSql, new Object[] { name });
			// An empty end gives an open range: start 01 and end 05 append " and <field> between
			// '01' and '05'", while start 01 with end empty appends " and <field> >='01'". A null
			// end throws NullPointerException on this call.
			if (!end.equals(""))
				sql = sql + " and " + field + " between " + quote(start)
						+ " and " + quote(end);
			else
				sql = sql + " and " + field + " >=" + quote(start);
		}
		// The returned string is the input with every item's condition appended in list order.
		return sql;
	}

	/**
	 * Wraps a value in single quotes and doubles any single quote inside, so a'b becomes 'a''b'
	 * and the value stays one SQL string literal; a null value throws NullPointerException.
	 */
	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * 科目编码sql语句处理，多个科目之间用 OR 连接
	 * 
	 * @param accountList
	 * @param sql
	 * @return
	 */
	public String addAcctcodeSql(List<AccountParam> accountList, String sql) {
		// The list must hold at least one account, because the first is read without a size check;
		// an empty list throws IndexOutOfBoundsException.
		AccountParam ap = accountList.get(0);
		String cCode = ap.getCode();
		// The opening parenthesis groups all code tests so the or chain cannot bind with the and
		// conditions before it; codes 1101 and 1102 give " and (a.cCode='1101' or
		// a.cCode='1102')".
		sql = sql + " and (a.cCode=" + quote(cCode);
		int accountSize = accountList.size();
		if (accountSize > 1) {
			// Starts at index 1 because the first code already opened the group; the accountSize
			// check before it only skips a loop that would not run anyway.
			for (int index = 1; index < accountSize; index++) {
				ap = accountList.get(index);
				cCode = ap.getCode();
				sql = sql + " or a.cCode=" + quote(cCode);
			}
		}
		// Closes the group in every case, so a single account gives " and (a.cCode='1101')".
		sql = sql + ")";
		return sql;
	}

	/**
	 * 对账表函数的解析并求值
	 * 
	 * @param acct
	 * @param bus
	 */
	public void evaluate(Acct acct, DataMsgBus bus) {

		// 指定数据库
		DbSvr dbSvr = DbSvr.getDbService(null);

		// 全部条件
		String sql = null;
		// 未记账凭证
		String sql1 = null;
		// 期初的条件
		String sql2 = null;

		// 账表函数类型
		String type = acct.getType();
		// 查询模式
		String cInquireMode = "M";
		// 是否未记账 0 已记账 1 未记账
		String cIncludeVoucher = "0";
		// 辅助项列表
		List<AssistantParam> assistList = new ArrayList<AssistantParam>();
		// 科目列表
		List<AccountParam> accountList = new ArrayList<AccountParam>();
		// 科目列表
		accountList = acct.getAccountParam();
		// 只有一个科目
		if (accountList.size() == 1) {
			// Assistant conditions are taken only when the formula names exactly one account; with
			// two or more accounts assistList stays empty and each type block below takes its
			// no-assistant branch.
			List list = accountList.get(0).getAssiParamList();
			// A null list from the account is not assigned, so assistList keeps the empty list and
			// the size() tests below do not meet null.
			if (list != null) {
				assistList = list;
			}
		}

		// Stays null until the chosen sql is wrapped after all type blocks.
		SqlInfo sqlInfo = null;
		// TestAcct has no fields, so this fresh instance builds the same strings that calls on
		// this would.
		TestAcct acctformula = new TestAcct();

		// The type code picks one of five blocks; the codes differ, so at most one block assigns
		// anything, and a type outside QC, JFS, DFS, JLFS and DLFS leaves sql null. Inside a block
		// the size of assistList chooses GL_AccountBook or GL_AssistBook, then cInquireMode and
		// cIncludeVoucher choose the template. A null type throws NullPointerException here.
		if (type.equals("QC")) {
			// 期初余额
			if (assistList.size() == 0) {
				// cInquireMode is set to M and cIncludeVoucher to 0 above, so this summary branch
				// is the one taken and it fills sql.
				if (cInquireMode.equals("M")) {
					// The opening balance is the sum of iInitAMT over the account-book rows for
					// the report year and the start period; the brace names are the same keys main
					// puts on the bus.
					sql = "select sum(iInitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
					sql = acctformula.addAcctcodeSql(accountList, sql);
				}
				// 明细模式
				else if (cInquireMode.equals("D") && cIncludeVoucher.equals("0")) {
					// sql1 nets the lines of vouchers with cPosterGUID set, dated from
					// dMonthStartDate to dStartDate: a line with debit 500, credit 200 and
					// iBalanceDir 1 adds 300, and with iBalanceDir -1 adds -300.
					sql1 = "select sum((iDebitAMT-iCreditAMT)*iBalanceDir) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
					sql1 = acctformula.addAcctcodeSql(accountList, sql1);
					// sql2 is the same account-book iInitAMT sum as the summary branch, built
					// apart from the voucher net in sql1.
					sql2 = "select sum(iInitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
					sql2 = acctformula.addAcctcodeSql(accountList, sql2);
				} else if (cInquireMode.equals("D") && cIncludeVoucher.equals("1")) {
					// Same net as the posted case, but over vouchers with no cPosterGUID and
					// iAuditStatus=1.
					sql1 = "select sum((iDebitAMT-iCreditAMT)*iBalanceDir) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
					sql1 = acctformula.addAcctcodeSql(accountList, sql1);
					sql2 = "select sum(iInitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
					sql2 = acctformula.addAcctcodeSql(accountList, sql2);
				}
			}
			// 辅助项余额
			else {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// With assistant items the same sum is taken from GL_AssistBook, then narrowed
					// first by the account-code group and then by one range per item.
					sql = "select sum(iInitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
					sql = acctformula.addAcctcodeSql(accountList, sql);
					sql = acctformula.addAssistSql(assistList, dbSvr, sql);
				}
				// 明细模式
				else if (cInquireMode.equals("D") && cIncludeVoucher.equals("0")) {
					// addAssistSql also appends to this voucher query, so each looked-up column
					// must resolve against v, vl or a, since no ab is joined here.
					sql1 = "select sum((iDebitAMT-iCreditAMT)*iBalanceDir) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
					sql1 = acctformula.addAcctcodeSql(accountList, sql1);
					sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
					sql2 = "select sum(iInitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
					sql2 = acctformula.addAcctcodeSql(accountList, sql2);
					sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);

				} else if (cInquireMode.equals("D") && cIncludeVoucher.equals("1")) {
					sql1 = "select sum((iDebitAMT-iCreditAMT)*iBalanceDir) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
					sql1 = acctformula.addAcctcodeSql(accountList, sql1);
					sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
					sql2 = "select sum(iInitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
					sql2 = acctformula.addAcctcodeSql(accountList, sql2);
					sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
				}
			}
		}
		// Period debit: in summary mode the posted figure is iDebitAMT from the book row of
		// iStartPeriod only, while the unposted query spans iStartPeriod through iEndPeriod.
		if (type.equals("JFS")) {
			// 本期合计借方
			if (assistList.size() == 0) {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iDebitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql = acctformula.addAcctcodeSql(accountList, sql);
					}
					// 未记账
					if (cIncludeVoucher.equals("1")) {
						// Unposted debit sums voucher lines by year and by a month range; main's
						// iStartPeriod 1 and iEndPeriod 9 cover nine months.
						sql1 = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql2 = "select sum(iDebitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
					}
				}
				// 明细模式
				else if (cInquireMode.equals("D")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						// Detail mode sums voucher lines by voucher date from dStartDate to
						// dEndDate instead of reading book rows.
						sql = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
						sql = acctformula.addAcctcodeSql(accountList, sql);
					}
					// 未记账
					if (cIncludeVoucher.equals("1")) {
						// These are two separate ifs rather than else-if; cIncludeVoucher holds
						// one value, so only one of them assigns sql.
						sql = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql = acctformula.addAcctcodeSql(accountList, sql);
					}
				}
			}
			// 辅助项本期合计借方
			else {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iDebitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql = acctformula.addAcctcodeSql(accountList, sql);
						sql = acctformula.addAssistSql(assistList, dbSvr, sql);
					}
					// 未记账
					if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						// This template already tests a.cCode against a {cCode} placeholder before
						// addAcctcodeSql adds its own code group, so a row must pass both tests.
						sql2 = "select sum(iDebitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}
				}
				// 明细模式
				else if (cInquireMode.equals("D")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
						sql = acctformula.addAcctcodeSql(accountList, sql);
						sql = acctformula.addAssistSql(assistList, dbSvr, sql);
					}
					// 未记账
					if (cIncludeVoucher.equals("1")) {
						sql = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql = acctformula.addAcctcodeSql(accountList, sql);
						sql = acctformula.addAssistSql(assistList, dbSvr, sql);
					}
				}
			}
		}

		// Credit counterpart of the JFS block: every template has the same shape with iCreditAMT
		// in place of iDebitAMT.
		if (type.equals("DFS")) {
			// 本期合计贷方
			if (assistList.size() == 0) {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iCreditAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql = acctformula.addAcctcodeSql(accountList, sql);
					}
					// 未记账
					if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql2 = "select sum(iCreditAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
					}
				}
				// 明细模式
				else if (cInquireMode.equals("D")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
						sql = acctformula.addAcctcodeSql(accountList, sql);
					}
					// 未记账
					if (cIncludeVoucher.equals("1")) {
						sql = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql = acctformula.addAcctcodeSql(accountList, sql);
					}
				}
			}

			// 辅助项本期合计贷方
			else {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iCreditAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql = acctformula.addAcctcodeSql(accountList, sql);
						sql = acctformula.addAssistSql(assistList, dbSvr, sql);
					}
					// 未记账
					if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select sum(iCreditAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}
				}
				// 明细模式
				else if (cInquireMode.equals("D")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
						sql = acctformula.addAcctcodeSql(accountList, sql);
						sql = acctformula.addAssistSql(assistList, dbSvr, sql);
					}
					// 未记账
					if (cIncludeVoucher.equals("1")) {
						sql = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql = acctformula.addAcctcodeSql(accountList, sql);
						sql = acctformula.addAssistSql(assistList, dbSvr, sql);
					}
				}
			}
		}

		// Year-to-date debit: summary mode reads the stored iYearDebitAMT of the start period's
		// book row, while detail mode pairs voucher debits from dMonthStartDate to dStartDate in
		// sql1 with the year column in sql2.
		if (type.equals("JLFS")) {
			// 本年累计借方
			if (assistList.size() == 0) {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iYearDebitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql = acctformula.addAcctcodeSql(accountList, sql);
					}
					// 未记账
					else if (cIncludeVoucher.equals("1")) {
						// The unposted side sums per-line iDebitAMT over the month range, while
						// sql2 reads the stored year column.
						sql1 = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql2 = "select sum(iYearDebitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
					}

				}
				// 明细模式
				if (cInquireMode.equals("D")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql1 = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						// This selects ab.iYearDebitAMT without sum, so it yields one value per
						// matching book row rather than a total.
						sql2 = "select ab.iYearDebitAMT from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
					}

					// 未记账
					else if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql2 = "select ab.iYearDebitAMT from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
					}

				}
			}

			// 辅助项本年累计借方
			else {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iYearDebitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql = acctformula.addAcctcodeSql(accountList, sql);
						sql = acctformula.addAssistSql(assistList, dbSvr, sql);
					}
					// 未记账
					else if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select sum(iYearDebitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);

					}

				}
				// 明细模式
				if (cInquireMode.equals("D")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql1 = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select sum(iYearDebitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}
					// 未记账
					else if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select ab.iYearDebitAMT from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}
				}
			}
		}

		// Credit counterpart of the JLFS block, using iYearCreditAMT for book rows and iCreditAMT
		// for voucher lines.
		if (type.equals("DLFS")) {
			// 本年累计贷方
			if (assistList.size() == 0) {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iYearCreditAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql = acctformula.addAcctcodeSql(accountList, sql);
					} else if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						// assistList is empty on this branch, so addAssistSql runs its loop zero
						// times and returns sql1 unchanged.
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select sum(iYearCreditAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}

				}
				// 明细模式
				if (cInquireMode.equals("D")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql1 = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						// The {cCode} test in this template comes in addition to the code group
						// that addAcctcodeSql appends.
						sql2 = "select sum(iYearCreditAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}

					// 未记账
					else if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select sum(iYearCreditAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}
				}
			}

			// 辅助项本年累计贷方
			else {
				// 汇总模式
				if (cInquireMode.equals("M")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql = "select sum(iYearCreditAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql = acctformula.addAcctcodeSql(accountList, sql);
						sql = acctformula.addAssistSql(assistList, dbSvr, sql);
					} else if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select sum(iYearCreditAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);

					}

				}
				// 明细模式
				if (cInquireMode.equals("D")) {
					// 已记账
					if (cIncludeVoucher.equals("0")) {
						sql1 = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select ab.iYearCreditAMT from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}
					// 未记账
					else if (cIncludeVoucher.equals("1")) {
						sql1 = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
						sql1 = acctformula.addAcctcodeSql(accountList, sql1);
						sql1 = acctformula.addAssistSql(assistList, dbSvr, sql1);
						sql2 = "select ab.iYearCreditAMT from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
						sql2 = acctformula.addAcctcodeSql(accountList, sql2);
						sql2 = acctformula.addAssistSql(assistList, dbSvr, sql2);
					}
				}
			}
		}

		// Wraps the summary query sql; the brace names in it are matched against the bus in the
		// next step.
		sqlInfo = new SqlInfo(sql);

		// 用消息总线中的参数解析sql
		Eso eso=sqlInfo.getEso(bus);
		
		// The query runs twice, once to test for null and once to read the value, so it must have
		// no side effects. A sum over no matching rows gives null, which takes the error branch.
		// The number prints as returned, so 1234.56 prints as 1234.56.
		if (dbSvr.getNumberResult(eso.getSql(),eso.getParams()) != null) {
			Number i = dbSvr.getNumberResult(eso.getSql(),eso.getParams());
			System.out.println(i);
		} else
			System.out.println("取数公式错误");

	}

	/**
	 * 检查语法是否正确
	 * 
	 * @return
	 */
	public boolean validate() {
		// Returns true without looking at any formula text, so every call passes.
		return true;
	}

	/**
	 * Parses one formula string into an Acct; AcctParser gets the text and a null second argument,
	 * and any Exception it throws reaches the caller, which in main is the catch around parse and
	 * evaluate.
	 */
	public Acct parse(String text) throws Exception {
		AcctParser parser = new AcctParser(text, null);
		return parser.getResult();
	}

	/**
	 * Runs sample formulas end to end: the bus is filled once before the loop, so every evaluate
	 * call sees the same values.
	 */
	public static void main(String args[]) {

		// The period and date keys sent here carry the same names as the brace placeholders in
		// evaluate's templates.
		DataMsgBus bus = new DataMsgBus();
		bus.send("iRptYear", "2007");
		bus.send("iStartPeriod", "1");
		bus.send("iEndPeriod", "9");
		bus.send("dMonthStartDate", "2008-1-1");
		bus.send("dStartDate", "2008-1-20");
		bus.send("dEndDate", "2008-9-1");
		bus.send("cCurrencyID", "2");
		bus.send("bIncludeVoucher", "0");

		TestAcct formula = new TestAcct();

		List<String> list = new ArrayList<String>();
		// Both strings carry QC, one of the type codes evaluate tests for.
		list.add("ACCT(\"1101\",\"QC\",\"Y\",-1,0,0)");
		list.add("ACCT(\"1101:1102\",\"QC\",\"Y\",0,0,0)");

		Acct acct;
		System.currentTimeMillis();
		// A failure in one formula is caught inside the loop, so the next formula still runs.
		for (String str : list) {
			try {
				acct = formula.parse(str);
				formula.evaluate(acct, bus);
			} catch (Exception e) {
				System.out.println("sds");
				e.printStackTrace();
			} catch (Error e) {
				System.out.println("error");
				System.out.println(str);
				e.printStackTrace();
			}
		}
	}

}
