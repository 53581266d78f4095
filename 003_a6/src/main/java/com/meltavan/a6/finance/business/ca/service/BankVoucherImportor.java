/*
 * Turns one voucher line into a book statement row. It settles the tally date, checks that date
 * against the current period and the account's start date, and picks the bank account. It then
 * inserts the row into CA_CorpStatement and marks the voucher line as imported. True means the row
 * was written, and false means the line was skipped for lack of a usable bank account; the date
 * checks throw CodeException instead.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.CollectionUtil;
import com.meltavan.a6Common.busutil.ApUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导入银行对账单
 */
public class BankVoucherImportor extends AbstractVoucherImporter {
	/**
	 * 保存一条核算对账
	 */
	@Override
	public boolean doSaveStatement(final Map line,final int iDataSource, final String dDate, String cCreatorGUID,DataMsgBus bus) {
		
		final DbSvr svr = DbSvr.getDbService(null);
		Map bankStatement = new HashMap();
		
		// This preference picks the tally date: "vou" takes the line's dvoudate, "sys" the CA
		// login date, and any other value the dDate argument.
		String tallyDate = Prefer.get("U3_CA_BankTallyDate");
		//入账日期：按参数取凭证日期、登录日期或传入日期
		Object ddDate = "vou".equals(tallyDate) ? (line.get("dvoudate")): ("sys".equals(tallyDate) ? CashUtil.getLoginDate("CA") : dDate);
		//判断是否为空
		if(null == ddDate || "".equals(ddDate))
			throw new CodeException("finance_ca_service_exception_7");
		//判断是否在当前期间
		if(!CashUtil.dateInPeriod(svr, ddDate.toString(), CashUtil.getCurYear(svr), CashUtil.getCurPeriod(svr)))
			throw new CodeException("finance_ca_service_exception_8");
		
		//判断导入的是银行科目还是现金科目
		String state = bus.getString("state") == null ? "" : bus.getString("state");
		// A missing state counts as cash. For "bank", the line's own cbankacctguid is used, and
		// the date must not precede that bank account's start date.
		if(state.equals("bank")){
			
			//判断录入日期是否小于银行科目启用时间（银行日记账启用的银行账户启用日期）
			if(DateUtil.str2Date(ddDate.toString()).before(CashUtil.getAcctBankInitDate(svr, line.get("cacctguid").toString(),line.get("cbankacctguid").toString())))
				throw new CodeException("finance_ca_service_exception_9");
			
			//银行账户
			bankStatement.put("cbankacctguid",line.get("cbankacctguid"));
			
		}else{ //现金科目
			
			//判断录入日期是否小于现金科目启用时间（日记账启用的科目）
			if(DateUtil.str2Date(ddDate.toString()).before(CashUtil.getAcctInitDate(svr, line.get("cacctguid").toString())))
				throw new CodeException("finance_ca_service_exception_9");
			
			//银行账户
			List<String> bankAccounts = CashUtil.getValidBankAccountsToDate(svr, line.get("cacctguid").toString(), (String)ddDate);
			// Cash lines take the first valid bank account for the account as of the tally date.
			// With none, or when that account is closed, the method returns false before any
			// insert.
			String cBankAcctGUID = bankAccounts == null || bankAccounts.isEmpty() ? null : bankAccounts.get(0);
			if(cBankAcctGUID == null){
				return false;
			}else if(cBankAcctGUID != null && CashUtil.isBankAccountClosed(svr, cBankAcctGUID)){
				//已封账的不允许导入对账流水
				return false;
			} else{
				bankStatement.put("cbankacctguid",cBankAcctGUID);
			}
			
		}
				
		//期间
		java.util.Map iPeriod = ApUtil.getPeriodByDate(DateUtil.str2Date(ddDate.toString()));
		// cguid and ctimestamp each take a separately generated key.
		bankStatement.put("cguid", SimpleKey.getInstance().genKey());
		bankStatement.put("iyear",iPeriod.get("iYear"));
		bankStatement.put("iperiod",iPeriod.get("iMonth"));
		bankStatement.put("caccountguid",line.get("cacctguid"));
		bankStatement.put("ccurguid", line.get("ccurguid"));
		bankStatement.put("cvoucherguid", line.get("clineguid"));

		bankStatement.put("cvoutypeguid",line.get("cvoutypeguid"));
		bankStatement.put("cvoutypecode", line.get("cvoutypecode"));
		bankStatement.put("ddate",ddDate);
		// The transaction date, when present, takes the place of the voucher date.
		bankStatement.put("dvoudate", line.get("dtrandate") == null ? line.get("dvoudate"): line.get("dtrandate"));

		bankStatement.put("ctoacctguid",line.get("ctoacctguid"));
		bankStatement.put("cbilltype",null);
		bankStatement.put("cbillcode", null);
		bankStatement.put("cvoutypeid",null);
		bankStatement.put("cvouguid",null);
		bankStatement.put("cvoucode",null);

		bankStatement.put("csummary",line.get("csummary"));
		bankStatement.put("csettlemodeguid",line.get("csettletypeguid"));
		bankStatement.put("csettleno",line.get("csettleno"));
		
		// idcdir is -1 when the debit amount is zero and 1 otherwise. For example, debit 0 and
		// credit 300 give idcdir -1 and iamount 300, while debit 300 gives 1 and 300. iamount_f
		// chooses between the _f columns by its own debit value.
		bankStatement.put("idcdir",CollectionUtil.getBigDecimal(line.get("idebitamt")).compareTo(BigDecimal.ZERO)==0?-1:1);
		bankStatement.put("iexchrate", line.get("icurrate"));

		bankStatement.put("iamount_f", CollectionUtil.getBigDecimal(line.get("idebitamt_f")).compareTo(BigDecimal.ZERO)!=0 ?CollectionUtil.getBigDecimal(line.get("idebitamt_f")):CollectionUtil.getBigDecimal(line.get("icreditamt_f")) );
		bankStatement.put("iamount", CollectionUtil.getBigDecimal(line.get("idebitamt")).compareTo(BigDecimal.ZERO)!=0 ? CollectionUtil.getBigDecimal(line.get("idebitamt")):CollectionUtil.getBigDecimal(line.get("icreditamt")));
		// A null flag makes BankContrastService.judge treat the new row as not yet reconciled.
		bankStatement.put("ibankcontrast",null);
		bankStatement.put("dcontrastdate",null);

		bankStatement.put("dclosingdate",null);
		bankStatement.put("iinitflag", 2);
		bankStatement.put("idatasource",iDataSource);
		bankStatement.put("istatus", line.get("istatus") != null ? line.get("istatus") : 0);
		bankStatement.put("ccreatorguid",cCreatorGUID);
		bankStatement.put("ctimestamp", SimpleKey.getInstance().genKey());

		Crud crud = new Crud("CA_CorpStatement");
		crud.defineValue(bankStatement);
		svr.execute(crud.getInsertEso());
		// After the insert, voucher lines whose cVouGUID equals this line's cguid and whose
		// account matches are flagged iCAImport = '1'.
		svr.update("update GL_VoucherLine set iCAImport = '1' where cVouGUID = ? and cAcctGUID=?",	new Object[]{line.get("cguid"),line.get("cacctguid")});
		return true;
	}
}
