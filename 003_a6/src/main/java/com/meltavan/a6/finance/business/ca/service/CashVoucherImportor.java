/*
 * Turns one voucher line map into a new CA_CashStatement row and inserts it at once, then marks
 * the source voucher line as imported. Preference U3_CA_CashTallyDate decides the business date:
 * "vou" takes the line's voucher date, "sys" the CA login date, and anything else the passed
 * dDate. The date must lie in the current year and period and not before the account's initial
 * date, otherwise a CodeException is thrown before any write. The insert and the flag update are
 * separate executions.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class CashVoucherImportor extends AbstractVoucherImporter{

	@Override
	public boolean doSaveStatement(Map line,int iDataSource,String dDate,String cCreatorGUID, DataMsgBus bus) {

		DbSvr dbSvr = DbSvr.getDbService(null);
		Object ddDate = null;
		String tallyDate = Prefer.get("U3_CA_CashTallyDate");
		if ("vou".equals(tallyDate)) {
			ddDate = line.get("dvoudate");
		} else if ("sys".equals(tallyDate)) {
			ddDate = CashUtil.getLoginDate("CA");
		} else {
			ddDate = dDate;
		}
		Object curYear=CashUtil.getCurYear(dbSvr);
		Object curPeriod=CashUtil.getCurPeriod(dbSvr);
		// The business date is checked against the current cash year and period read from the
		// database.
		boolean isNot = !CashUtil.dateInPeriod(dbSvr, ddDate.toString(),
					curYear,curPeriod);
		// 若业务日期不在当前期间
		if (isNot) {
			throw new CodeException("finance_ca_service_exception_8",
					new String[] {});
		}
		// 取得该科目启用日期
		Date acctInitDate = CashUtil.getAcctInitDate(dbSvr, line.get("cacctguid").toString());
		
		// 当前业务时间
		Date bizDate = DateUtil.str2Date(ddDate.toString());
		
		// 若业务日期小于科目启用期间，提示"业务日期小于科目启用期间"
		boolean beforeAcctInit = bizDate.before(acctInitDate);
		// The comparison is strict, so a business date equal to the account's initial date is
		// accepted.
		if (beforeAcctInit) {
			throw new CodeException("finance_ca_service_exception_9",
					new String[] {});
		}
		
		//根据业务日期获取年和月份
		Map iPeriod=ApUtil.getPeriodByDate(DateUtil.str2Date(ddDate.toString()));
		
		Map cashStatement = new HashMap();
		cashStatement.put("cguid", SimpleKey.getInstance().genKey());
		cashStatement.put("iyear", iPeriod.get("iYear"));
		cashStatement.put("iperiod", iPeriod.get("iMonth"));
		cashStatement.put("ddate", ddDate);
		cashStatement.put("caccountguid", line.get("cacctguid"));
		cashStatement.put("ccurguid", line.get("ccurguid"));
		// A zero debit amount marks the line as credit. For example, debit 0 and credit 50 give
		// direction -1 and amount 50. Any non-zero debit gives 1.
		cashStatement.put("idcdir", 
				CollectionUtil.getBigDecimal(line.get("idebitamt")).compareTo(
						BigDecimal.ZERO)==0?-1:1);
		cashStatement.put("iexchrate", line.get("icurrate"));
		
		// The foreign amount takes the debit foreign amount when it is non-zero, otherwise the
		// credit foreign amount. The local amount below follows the same rule.
		BigDecimal iAmount_f=(new BigDecimal(ObjectUtils.toString(line.get("idebitamt_f")))).compareTo(BigDecimal.ZERO)!=0?new BigDecimal(ObjectUtils.toString(line.get("idebitamt_f"))):new BigDecimal(ObjectUtils.toString(line.get("icreditamt_f")));
		cashStatement.put("iamount_f", iAmount_f);
		
		BigDecimal iAmount= (new BigDecimal(ObjectUtils.toString(line.get("idebitamt")))).compareTo(BigDecimal.ZERO)!=0?(new BigDecimal(ObjectUtils.toString(line.get("idebitamt")))):new BigDecimal(ObjectUtils.toString(line.get("icreditamt")));
		cashStatement.put("iamount",iAmount);
		
		cashStatement.put("cvoucherguid",  line.get("clineguid"));
		cashStatement.put("cvoutypeguid", line.get("cvoutypeguid"));
		cashStatement.put("cvoutypecode", line.get("cvoutypecode"));
		// The transaction date is preferred over the voucher date when present.
		cashStatement.put("dvoudate", line.get("dtrandate")==null?line.get("dvoudate"):line.get("dtrandate"));
		cashStatement.put("csummary", line.get("csummary"));
		cashStatement.put("ctoacctguid", line.get("ctoacctguid"));
		cashStatement.put("cvoutypeid", null);
		cashStatement.put("cvouguid", null);
		cashStatement.put("cvoucode", null);
		// Initial flag 2 and, when the line has no status, status 0 are fixed for imported rows.
		cashStatement.put("iinitflag", 2);
		cashStatement.put("idatasource", iDataSource);
		cashStatement.put("istatus", line.get("istatus")!=null?line.get("istatus"):0);
		cashStatement.put("ccreatorguid",cCreatorGUID);
		cashStatement.put("ctimestamp", SimpleKey.getInstance().genKey());
		
		Crud crud = new Crud("CA_CashStatement");
		crud.defineValue(cashStatement);
		// Inserted immediately rather than batched, so the row exists even if the following update
		// fails.
		dbSvr.execute(crud.getInsertEso());
		
		//把ICAImport置为1
		dbSvr.update("update GL_VoucherLine set iCAImport = '1' where cGUID = ?",new Object[]{line.get("clineguid")});
		return true;
	}
}
