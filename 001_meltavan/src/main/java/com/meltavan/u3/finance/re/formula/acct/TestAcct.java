/*
 * Builds one SQL aggregate query for an account-value formula, runs it and prints the number to
 * the console. parse turns the formula text into an Acct through AcctParser. evaluate then picks a
 * query template from five things: the Acct's type code (QC, JFS, DFS, JLFS or DLFS), whether
 * auxiliary parameters are present, and its local inquiry-mode and posting flags. It appends the
 * account-code and auxiliary-item filters through addAcctcodeSql and addAssistSql. The text keeps
 * brace placeholders such as {iRptYear} until SqlInfo's Eso fills them from the DataMsgBus. main
 * seeds that bus with report values, then runs parse and evaluate over each sample formula in
 * turn.
 */
package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields, so every method works only on its arguments, and evaluate can use a fresh
 * instance for its helper calls without sharing any state.
 */
public class TestAcct {
    /**
	 * 添加辅助核算的附加查询条件　
         *   TestAcct 公共工作调试类  方便调试
	 */
	public String addAssistSql(List<AssistantParam> list, DbSvr sever, String sql) {
		// Each auxiliary parameter adds exactly one more AND condition to the text. N parameters
		// give N conditions, and an empty list returns sql unchanged because the loop body never
		// runs.
		for (int i = 0; i < list.size(); i++) {
			AssistantParam assiParamNode = new AssistantParam();
			assiParamNode = list.get(i);// 辅助核算参数节点
			String name = assiParamNode.getName();// 核算辅助项名称
			String start = assiParamNode.getStart();// 辅助项的开始项目
			String end = assiParamNode.getEnd();// 辅助项的结束项目
			// The item name is bound as a query parameter, and the returned string is spliced into
			// the SQL as a column name, unquoted. Only start and end go through quoteLiteral.
			String sqlStr = "select cIDFieldName from GL_AcctItemType where cName=?";
			String itemID = sever.getStringResult(sqlStr, new Object[] { name });// 获取对应的辅助核算项列名，如cID_ClientList
			// An empty end means only a lower bound is applied. end must be non-null because
			// equals is called on it. Example: start C001 with end empty appends " and <column>
			// >='C001'".
			if (end.equals("")) {
				sql = sql + " and " + itemID + " >=" + quoteLiteral(start);
			} else {
				// SQL BETWEEN includes both bounds. For example, start C001 and end C009 append "
				// and <column> between 'C001' and 'C009'".
				sql = sql + " and " + itemID + " between " + quoteLiteral(start) + " and " + quoteLiteral(end);
			}
		}

		return sql;
	}

	/**
	 * 添加科目编码的附加查询条件
	 */
	public String addAcctcodeSql(List<AccountParam> list, String sql) {
		// The first code opens a parenthesised group, so the OR terms that follow stay bound
		// together against the AND conditions already in sql. An empty list throws
		// IndexOutOfBoundsException here, so callers must pass at least one account.
		String acctCode = list.get(0).getCode();
		sql = sql + " and " + "(a.cCode=" + quoteLiteral(acctCode);
		int length = list.size();
		if (length > 1) {
			// Starts at index 1 because index 0 already opened the group. Each later code adds one
			// OR term.
			for (int i = 1; i < length; i++) {
				acctCode = list.get(i).getCode();
				sql = sql + " or a.cCode=" + quoteLiteral(acctCode);
			}
		}
		// Closes the group. Example: codes 1101 and 1102 append " and (a.cCode='1101' or
		// a.cCode='1102')", and a single code 1101 appends " and (a.cCode='1101')".
		sql = sql + ")";
		return sql;
	}

	/**
	 * 生成SQL字符串常量，单引号转义为两个单引号
	 */
	private static String quoteLiteral(String value) {
		// String.valueOf turns null into the text null, so a null value becomes 'null' rather than
		// throwing. Each single quote is doubled, so O'Neil becomes 'O''Neil', which SQL reads
		// back as one quote.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Returns true for every call. No formula content is examined.
	 */
	public boolean validate() {
		return true;
	}

	/**
	 * 解析过程 QC("1121.01", _RecHandle)
	 * 
	 * @param formula
	 *            "QC("6001", "=I", "RMB", 1, 1, false, 1)'公式描述串
	 * @return Acct对象
	 * @throws Exception
	 */
	public Acct parse(String formula) throws Exception {
		// The parser gets the formula and a null second argument, and the built Acct comes back
		// from getResult. There is no try block, so anything the parser throws reaches the caller,
		// where main catches it per formula.
		AcctParser parser = new AcctParser(formula, null);
		return parser.getResult();
	}

	/**
	 * 计算方法 结果输出到控制台
	 */
	public void evaluate(Acct acct, DataMsgBus msgBus) {
		// The database service is looked up by the bean name dbsvr. It serves both the item-type
		// lookups inside addAssistSql and the final aggregate query at the end.
		DbSvr sever = (DbSvr) Context
				.getBean("dbsvr");

					// sql stays null unless a branch assigns it, for example when the type matches
					// none of the five codes tested below.
					String sql=null,acctStr="";
					String acctType = acct.getType();// 取数公式类型
                                        // These two locals, not the bus, decide which templates
                                        // run. With M and 0, each type takes its monthly branch,
                                        // and the 0 case where one exists.
                                        String cInquireMode="M";//M,D
                                        String bIncludeVoucher="0";//0未记账，1已记账
					List acctParamList = new ArrayList();// 科目参数列表
					List assistParamList = new ArrayList();// 辅助参数列表
					acctParamList = acct.getAccountParam();
					// Auxiliary parameters are read only when the formula has exactly one account.
					// With two or more account codes the list stays empty and the templates
					// without auxiliary filters are chosen. A null auxiliary list is also treated
					// as empty.
					if (acctParamList.size() == 1) {
						List l = ((AccountParam) acctParamList.get(0)).getAssiParamList();
						if (l != null) {
							assistParamList = l;
						}
					}
					// A separate helper instance builds the text. Since the class keeps no state,
					// this behaves the same as calling the helpers on this.
					TestAcct ta = new TestAcct();
					// QC sums opening amounts, iInitAMT, for {iRptYear} and {iStartPeriod}. It
					// reads GL_AccountBook without auxiliary parameters and GL_AssistBook with
					// them.
					if (acctType.equals("QC")) {// 期初
						if (assistParamList.size() == 0) {// 没有启用辅助核算
                                                                             //查询浏览为月份  不包括本月未记账凭证数据    
							if (cInquireMode.equals("M")) {// 按月查询
								// Example: account 1101 with no auxiliary parameters makes sql
								// this text followed by " and (a.cCode='1101')". {iRptYear} and
								// {iStartPeriod} are left for SqlInfo to fill.
								acctStr = "select sum(iInitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
								// 根据科目参数循环拼装出多个SQL + 科目参数
								sql = ta.addAcctcodeSql(acctParamList, acctStr);
							}
                                                        //查询浏览为日    包括本月未记账凭证数据
                                                         if (cInquireMode.equals("D")&bIncludeVoucher.equals("0")) {//按日查询（未记）
								// Day mode sums (iDebitAMT-iCreditAMT)*iBalanceDir over voucher
								// lines dated from {dMonthStartDate} to {dStartDate}. This variant
								// keeps only vouchers whose cPosterGUID is set.
								acctStr = "select sum((iDebitAMT-iCreditAMT)*iBalanceDir) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
										"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID " +
										"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
								// 根据科目参数循环拼装出多个SQL + 科目参数
								ta.addAcctcodeSql(acctParamList, acctStr);
								//只从账簿取期初
								acctStr = "select sum(iInitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
								// 根据科目参数循环拼装出多个SQL + 科目参数
								ta.addAcctcodeSql(acctParamList, acctStr);
							}
                                               //查询浏览为日    不包括本月未记账凭证数据      
                                                         if(cInquireMode.equals("D")&bIncludeVoucher.equals("1")){//按日查询（已记账）
								// Same movement sum and date range, restricted instead to vouchers
								// with no cPosterGUID and iAuditStatus equal to 1.
								acctStr = "select sum((iDebitAMT-iCreditAMT)*iBalanceDir) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
										"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID " +
										"and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
								// 根据科目参数循环拼装出多个SQL + 科目参数
								ta.addAcctcodeSql(acctParamList, acctStr);
							//只从账簿取期初
									acctStr = "select sum(iInitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
							// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
							}
						} else {// 启用辅助核算
                                                                             //查询浏览为月份  不包括本月未记账凭证数据    
							if (cInquireMode.equals("M")) {// 按月查询
								// Auxiliary-book variant. The account-code group is appended
								// first, and one condition per auxiliary item follows it, each
								// filtering a GL_AssistBook column.
								acctStr = "select sum(iInitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
								sql = ta.addAcctcodeSql(acctParamList, acctStr);
								// 辅助核算参数循环拼装+其ＳＱＬ
								sql = ta.addAssistSql(assistParamList, sever, sql);
							}
                                                        //查询浏览为日    包括本月未记账凭证数据
                                                        if (cInquireMode.equals("D")&bIncludeVoucher.equals("0")) {//按日查询（未记）
								// The nested call applies the account filter before the auxiliary
								// filter, the same order the monthly branch uses in two separate
								// statements.
								acctStr = "select sum((iDebitAMT-iCreditAMT)*iBalanceDir) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
										"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID " +
										"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
								// 辅助核算参数循环拼装+其ＳＱＬ
								ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								//只从账簿取期初
								acctStr = "select sum(iInitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";

								// 辅助核算参数循环拼装+其ＳＱＬ
								ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
							}
                                                        //查询浏览为日    不包括本月未记账凭证数据      
							if (cInquireMode.equals("D")&bIncludeVoucher.equals("1")) {//按日查询（已记账）
								acctStr = "select sum((iDebitAMT-iCreditAMT)*iBalanceDir) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
										"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID " +
										"and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
								// 辅助核算参数循环拼装+其ＳＱＬ
								ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								//只从账簿取期初
								acctStr = "select sum(iInitAMT) from GL_Account a,GL_AssistBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
								// 辅助核算参数循环拼装+其ＳＱＬ
								ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
							}
						}
					} else if (acctType.equals("JFS")) {// 借方发生额
						if (assistParamList.size() == 0) {// 没有启用辅助核算
							if (cInquireMode.equals("M")) {
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// JFS reads iDebitAMT. This template takes the book row for
									// {iStartPeriod} alone, while the voucher templates below span
									// months {iStartPeriod} through {iEndPeriod}.
									acctStr = "select sum(iDebitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									// Voucher-based debit total for months {iStartPeriod} to
									// {iEndPeriod} of {iRptYear}, limited to vouchers with no
									// cPosterGUID and iAuditStatus 1.
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod}" +
											" and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
									//只从账簿取期初
									acctStr = "select sum(iDebitAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
								}
							}
							if (cInquireMode.equals("D")) {// 按日查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// Day mode here uses the {dStartDate} to {dEndDate} range, not
									// the month-start range the QC day templates use.
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID " +
											"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
								}
							}
						} else {// 启用辅助核算
							if (cInquireMode.equals("M")) {// 按月查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// Same debit column, read from GL_AssistBook so that the
									// auxiliary-item conditions added next can apply to its rows.
									acctStr = "select sum(iDebitAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
									// 辅助核算参数循环拼装+其ＳＱＬ
									sql = ta.addAssistSql(assistParamList, sever, sql);
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod}" +
											" and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									// This template already holds an a.cCode={cCode} placeholder.
									// The appended code group filters a.cCode again, and {cCode}
									// must be filled from the bus by SqlInfo.
									acctStr = "select sum(iDebitAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
							if (cInquireMode.equals("D")) {// 按日查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// Voucher debit total over {dStartDate} to {dEndDate} for
									// vouchers with a cPosterGUID, with account and auxiliary
									// filters appended by the nested call.
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID " +
											"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
									// 辅助核算参数循环拼装+其ＳＱＬ
									sql = ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 辅助核算参数循环拼装+其ＳＱＬ
									sql = ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
						}

					} else if (acctType.equals("DFS")) {// 贷方发生额
						if (assistParamList.size() == 0) {// 没有启用辅助核算
							if (cInquireMode.equals("M")) {// 按月查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// DFS mirrors JFS, with iCreditAMT in place of iDebitAMT, over
									// the same tables, period placeholders and voucher filters.
									acctStr = "select sum(iCreditAMT) from " +
											"GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod}" +
											" and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
									acctStr = "select sum(iCreditAMT) from GL_Account a,GL_AccountBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
								}
							}
							if (cInquireMode.equals("D")) {// 按日查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// Day-mode credit total over {dStartDate} to {dEndDate} for
									// vouchers whose cPosterGUID is set.
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID " +
											"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
								}
							}
						} else {// 启用辅助核算
							if (cInquireMode.equals("M")) {// 按月查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
									// 辅助核算参数循环拼装+其ＳＱＬ
									sql = ta.addAssistSql(assistParamList, sever, sql);
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod}"
											+ " and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									acctStr = "select sum(iCreditAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
							if (cInquireMode.equals("D")) {// 按日查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// This branch assigns each step to sql in two statements. The
									// text matches what the nested call form would build.
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID " +
											"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
									// 辅助核算参数循环拼装+其ＳＱＬ
									sql = ta.addAssistSql(assistParamList, sever, sql);
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dStartDate} and {dEndDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 辅助核算参数循环拼装+其ＳＱＬ
									sql = ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
						}
					} else if (acctType.equals("JLFS")) {// 借累方发生额
						if (assistParamList.size() == 0) {// 没有启用辅助核算
							if (cInquireMode.equals("M")) {// 按月查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// JLFS reads the cumulative debit column iYearDebitAMT from
									// the book row of {iStartPeriod}, so one month's row carries
									// the accumulated figure.
									acctStr = "select sum(iYearDebitAMT) from " +
											"GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);

								} else if (bIncludeVoucher.equals("1")) {// 不包括未记账
																			// 如果是借累方发生额，不包括未记账的数据取月借方发生额

									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod}" +
											" and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
									acctStr = "select sum(iYearDebitAMT) from " +
											"GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
								}
							}
							if (cInquireMode.equals("D")) {// 按日查询

								if (bIncludeVoucher.equals("0")) {// 包括未记账
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID " +
											"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
									// Selects ab.iYearDebitAMT without sum, so the query yields
									// one value per matching book row rather than a single total.
									acctStr = "select ab.iYearDebitAMT from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
									acctStr = "select ab.iYearDebitAMT from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAcctcodeSql(acctParamList, acctStr);
								}
							}
						} else {// 启用辅助核算
							if (cInquireMode.equals("M")) {// 按月查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// Auxiliary-book form of the cumulative debit query. The
									// auxiliary-item conditions follow the account-code group.
									acctStr = "select sum(iYearDebitAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
									// 辅助核算参数循环拼装+其ＳＱＬ
									sql = ta.addAssistSql(assistParamList, sever, sql);
								}
								if (bIncludeVoucher.equals("1")) {
									// 累计借方发生额
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod}" +
											" and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									// 取当月的借方累计发生额
									acctStr = "select sum(iYearDebitAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
							if (cInquireMode.equals("D")) {// 按日查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// Day-mode debit movement from {dMonthStartDate} to
									// {dStartDate}, followed below by the cumulative book figure
									// for {iStartPeriod}.
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID " +
											"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									// 取当月的累计借方发生额
									acctStr = "select sum(iYearDebitAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iDebitAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									// 取当月的累计借方发生额
									acctStr = "select ab.iYearDebitAMT from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
						}
					} else if (acctType.equals("DLFS")) {// 贷累方发生额
						if (assistParamList.size() == 0) {// 没有启用辅助核算
							if (cInquireMode.equals("M")) {// 按月查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// DLFS is the credit counterpart of JLFS. It reads
									// iYearCreditAMT from the books and iCreditAMT in the voucher
									// templates.
									acctStr = "select sum(iYearCreditAMT) from " +
											"GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);

								} else if (bIncludeVoucher.equals("1")) {// 不包括未记账
																			// 如果是贷累方发生额，不包括未记账的数据取月贷方发生额

									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod}" +
											" and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									// This sits in the branch without auxiliary parameters, so the
									// list passed to addAssistSql is empty and it returns the
									// account-code SQL unchanged.
									acctStr = "select sum(iYearCreditAMT) from " +
											"GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
							if (cInquireMode.equals("D")) {// 按日查询

								if (bIncludeVoucher.equals("0")) {// 包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID " +
											"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									// Like the debit day template, this one carries an
									// a.cCode={cCode} placeholder alongside the appended code
									// group.
									acctStr = "select sum(iYearCreditAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									acctStr = "select sum(iYearCreditAMT) from GL_Account a,GL_AccountBook ab where a.cGUID=ab.cAcctGUID and a.cCode={cCode} and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
						} else {// 启用辅助核算
							if (cInquireMode.equals("M")) {// 按月查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									// Auxiliary-book form of the cumulative credit query. Account
									// codes are appended first, then the auxiliary-item
									// conditions.
									acctStr = "select sum(iYearCreditAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									sql = ta.addAcctcodeSql(acctParamList, acctStr);
									// 辅助核算参数循环拼装+其ＳＱＬ
									sql = ta.addAssistSql(assistParamList, sever, sql);
								}
								if (bIncludeVoucher.equals("1")) {
									// 累计贷方发生额
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.iYear={iRptYear} and v.iMonth between {iStartPeriod} and {iEndPeriod}" +
											" and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 根据科目参数循环拼装出多个SQL + 科目参数
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									// 取当月的贷方累计发生额
									acctStr = "select sum(iYearCreditAMT) from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
							}
							if (cInquireMode.equals("D")) {// 按日查询
								if (bIncludeVoucher.equals("0")) {// 包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID " +
											"and vl.cAcctGUID=a.cGUID and cPosterGUID is not null";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									// 取当月的累计贷方发生额
									acctStr = "select ab.iYearCreditAMT from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
								}
								if (bIncludeVoucher.equals("1")) {// 不包括未记账
									acctStr = "select sum(iCreditAMT) from GL_Voucher v,GL_VoucherLine vl,GL_Account a " +
											"where v.dVouDate between {dMonthStartDate} and {dStartDate} and v.cGUID=vl.cVouGUID and vl.cAcctGUID=a.cGUID and cPosterGUID is null and iAuditStatus=1";
									// 辅助核算参数循环拼装+其ＳＱＬ
									String assistSql = ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, acctStr));
									acctStr = "select ab.iYearCreditAMT from GL_Account a,GL_AssistBook ab " +
											"where a.cGUID=ab.cAcctGUID and ab.iYear={iRptYear} and ab.iMonth={iStartPeriod}";
									// 辅助核算参数循环拼装+其ＳＱＬ
									ta.addAssistSql(assistParamList, sever, ta.addAcctcodeSql(acctParamList, assistSql));
								}
							}
						}
					}
					
					// SqlInfo receives the assembled text with its brace placeholders still in
					// place. getEso then pairs it with values taken from msgBus under the same
					// names.
					SqlInfo s=new SqlInfo(sql);
					//将参数填入
					Eso eso=s.getEso(msgBus);
					
					// The query runs twice, once to test for null and once to fetch the value. A
					// null result prints the formula-error message instead of a number.
					if(sever.getNumberResult(eso.getSql(),eso.getParams())!=null)
					{
						// The number is printed as returned, so a sum of 1234.56 prints as
						// 1234.56.
						Number re=sever.getNumberResult(eso.getSql(),eso.getParams());//取数结果
					    System.out.println(re);}
					else{
						System.out.println("取数公式错误");
					}
					
	}

	/**
	 * Seeds the bus under the placeholder names the templates use: year 2007, periods 1 to 9, and
	 * the three dates. Every value is sent as a string.
	 */
	public static void main(String arg[]) {
		DataMsgBus msgBus = new DataMsgBus();
		msgBus.send("iRptYear", "2007");
		msgBus.send("iStartPeriod", "1");
		msgBus.send("iEndPeriod", "9");
		msgBus.send("dMonthStartDate", "2008-1-1");
		msgBus.send("dStartDate", "2008-1-20");
		msgBus.send("dEndDate", "2008-9-1");
		msgBus.send("cCurrencyID", "2");
		// bIncludeVoucher is also sent, but evaluate chooses templates by its own local flag set
		// to 0, not by this bus entry.
		msgBus.send("bIncludeVoucher", "0");
		
		new HashMap();
		

		TestAcct testAcct = new TestAcct();
		//存放多条取数公式
		List list = new ArrayList();
		
		// Each entry is one formula string. They are parsed and evaluated in list order, and all
		// share the same bus values.
		list.add("ACCT(\"1101\",\"QC\",\"Y\",-1,0,0)");
		list.add("ACCT(\"1101:1102\",\"QC\",\"Y\",0,0,0)");
		long start=System.currentTimeMillis();

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String f = (String) iter.next();
			// Parse and evaluate sit inside one try, so a failure in either stops only the current
			// formula and the loop moves on to the next.
			try {
				Acct acct = testAcct.parse(f);
				testAcct.evaluate(acct, msgBus);
			}
			catch (Exception e) {
				System.out.println("sds");
				e.printStackTrace();
			}
			catch (Error e1) {
				// Errors also print the formula text, so the failing entry can be identified among
				// the list.
				System.out.println("error");
				System.out.println(f);
				e1.printStackTrace();
			}
			
		}
		new Date(start);

	}
	
	
	

}
