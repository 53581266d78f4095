/*
 * Turns a list of cash statement rows into one voucher data map for the given system.
 * buildDataMapByStatement takes the voucher-level fields (type, creator, date) from the first row.
 * For each row, buildEntries creates a debit and a credit entry, and insertAcctInfo places the
 * row's account and its opposite account on them by the row's direction. insertOtherInfo then adds
 * settlement fields and auxiliary accounting items. The entries are merged through EntriesMerge,
 * reordered debits-first by formatEntry, and returned under "entries", with each row's GUID and
 * timestamp under "bills".
 */
package com.meltavan.a6.finance.ca.buildvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Voucher.util.AuxiliaryUtil;
import com.meltavan.u3Voucher.util.EntriesMerge;
import com.meltavan.u3Voucher.util.TranVouchUtil;
import com.meltavan.u3Voucher.util.VouchUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class VoucherPreparor {
	private static VoucherPreparor voucherPreparor;
	
	public static VoucherPreparor getInstance()
	{
		if(voucherPreparor == null)
		{
			return new VoucherPreparor();
		}
		return voucherPreparor;
	}
	/**
	 * 根据单据行构造凭证数据
	 * @param rows  单据行列表
	 * @param sysName  系统名称
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	public  Map<String, Object> buildDataMapByStatement(List<Map> rows,String sysName)
	{
		Map vouData = new HashMap();
		List billIds = new ArrayList();
		// The first row supplies cVouTypeGUID and dDate, so rows must hold at least one row; later
		// rows' values for these keys are not read.
		Map firstRow = rows.get(0);
		String vouTypeGUID = firstRow.get("cVouTypeGUID")==null?"":firstRow.get("cVouTypeGUID").toString();
		// A blank cVouTypeGUID on the first row lets TranVouchUtil choose the voucher type for
		// sysName; otherwise the row's own type is used.
		if(StringUtils.isBlank(vouTypeGUID))
		{
			TranVouchUtil.setVoucherType(vouData, sysName);
		}
		else
		{
			vouData.put("cVouTypeGUID", vouTypeGUID);
		}
		
		TranVouchUtil.setTranType(vouData, sysName);
		vouData.put("cCreatorGUID", SecurityService.getId());
		vouData.put("cCreatorName", SecurityService.getName());
		Date vouDate = null;
		try {
			// Dashes are stripped so that a dashed date and a plain eight-digit date both parse as
			// yyyyMMdd. On a ParseException the stack trace is printed and vouDate stays null when
			// passed to setVouDate.
			vouDate = new SimpleDateFormat("yyyyMMdd").parse(firstRow.get("dDate").toString().replace("-", "").toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		VouchUtil.setVouDate(vouData, vouDate);
		vouData.put("sysName", sysName);
		vouData.put("cRemark", sysName);
		vouData.put("cSysType", "CA");
		vouData.put("dTranDate", firstRow.get("dDate"));
		List trsEntries = new ArrayList();
		if(firstRow.get("iDataSource")==null)
		{
			// Only the first row is given an empty iDataSource when it has none; other rows are
			// left as they are.
			firstRow.put("iDataSource", "");
		}
		for(Iterator<Map> it = rows.iterator();it.hasNext();)
		{
			Map row = it.next();
			// Each row adds exactly two entries, a debit then a credit, plus one bills record
			// holding its cTimeStamp (empty when missing) and its cGUID.
			buildEntries(trsEntries,row);
			//构造billIds
			Map billTimeStamp = new HashMap();
			billTimeStamp.put("billTimeStamp", row.get("cTimeStamp")==null?"":row.get("cTimeStamp").toString());
			billTimeStamp.put("billGUID", row.get("cGUID"));
			billIds.add(billTimeStamp);
		}
		EntriesMerge merge = new EntriesMerge();
		Map mergeEntry;
        Double amountD;
        Double amountC;
		for(Iterator itEntries = trsEntries.iterator();itEntries.hasNext();)
		{
			mergeEntry  = (Map) itEntries.next();
			// An entry with a nonzero debit or credit amount goes to EntriesMerge.merge. An entry
			// whose amounts are missing or zero on both sides ends in the else branch and is
			// skipped, so zero-amount rows leave no entries.
			if(mergeEntry.get("iDebitAMT")!=null&&Double.valueOf(mergeEntry.get("iDebitAMT").toString()).compareTo(0d)!=0)
			{
				merge.merge(mergeEntry);
			} else if (mergeEntry.get("iCreditAMT")!=null&&Double.valueOf(mergeEntry.get("iCreditAMT").toString()).compareTo(0d)!=0) {
				merge.merge(mergeEntry);
			} else {
				amountD = Double.valueOf(mergeEntry.get("iDebitAMT")==null?"0":mergeEntry.get("iDebitAMT").toString());
				amountC = Double.valueOf(mergeEntry.get("iCreditAMT")==null?"0":mergeEntry.get("iCreditAMT").toString());
				if (amountD.compareTo(0d) ==0 && amountC.compareTo(0d)==0) {
					continue;
				} else {
					merge.add(mergeEntry);
				}
			}

		}
		List entries = merge.getEntries();
		// formatEntry reorders the merged list in place, so "entries" holds debits first, then
		// credits.
		formatEntry(entries);
		vouData.put("bills", billIds);
		vouData.put("entries", entries);
		return vouData;
	}

	/**
	 * 根据单据行生成一借一贷两条分录
	 * @param entries  分录信息
	 * @param values  原始数据
	 */
	public void buildEntries(List<Map /*分录信息*/> entries,Map /*原始数据*/ values) {

		// A missing summary becomes an empty string and missing amounts become "0", so both
		// entries always carry these fields.
		String summary = values.get("cSummary")==null?"":values.get("cSummary").toString();
		String amount_f = values.get("iAmount_F")==null?"0":values.get("iAmount_F").toString();
		String amount = values.get("iAmount")==null?"0":values.get("iAmount").toString();


		Map entryLine1 = new HashMap();
		//借方分录信息
		entryLine1.put("cSummary", summary);
		entryLine1.put("iDebitAMT_F", amount_f);
		// The same row amount is the debit of the first entry and the credit of the second, which
		// keeps each pair balanced. insertAcctInfo may replace the foreign amount on the opposite
		// account's entry.
		entryLine1.put("iDebitAMT", amount);
		entryLine1.put("dTranDate", values.get("dVouDate"));
		entries.add(entryLine1);

		//贷方分录
		Map entryLine2 = new HashMap();
		entryLine2.put("cSummary", summary);
		entryLine2.put("iCreditAMT_F", amount_f);
		entryLine2.put("iCreditAMT", amount);
		entryLine2.put("dTranDate", values.get("dVouDate"));
		entries.add(entryLine2);

		insertAcctInfo(entryLine1,entryLine2,values);  //统一将科目信息放到分录里面
	}

	/**
	 * 将科目信息放到分录里面
	 *1、查凭证上科目信息，发生额信息
	 * 2、检查对应科目的辅助核算情况
	 */

	public void insertAcctInfo(Map<String, Object> entry1, Map<String, Object> entry2,Map map)
	{
		//查询科目信息
		String acctGUID = map.get("cAccountGUID").toString();
		// A missing cToAcctGUID throws BusinessException before any lookup. cAccountGUID and
		// iDCDir must also be present, since toString is called on them directly.
		String toAcctGUID = map.get("cToAcctGUID")==null?null:map.get("cToAcctGUID").toString();
		if (toAcctGUID==null) {
			throw new BusinessException("对方科目不能为空！");
		}
		String curGUID = ObjectUtils.toString(map.get("cCurGUID"));
		// The opposite account's currency and that currency's rate on the row date are looked up
		// here. The rate is used only when this currency differs from the row's cCurGUID.
		String currAcct = CashUtil.getCurrency(toAcctGUID.toString());
		String date = ObjectUtils.toString(map.get("dDate"));
		BigDecimal exchrate = CashUtil.getExchRate(currAcct, date);
		String amount = map.get("iAmount")==null?"0":map.get("iAmount").toString();
		String amount_f = map.get("iAmount_F")==null?"0":map.get("iAmount_F").toString();
		BigDecimal dcdir = new BigDecimal(map.get("iDCDir").toString());
		boolean isAcctBank = CashUtil.isBankAccount(acctGUID);  // 是否银行科目
		boolean isTAcctBank = CashUtil.isBankAccount(toAcctGUID);
		// An iDCDir of 1 puts the row's account on the debit entry and the opposite account on the
		// credit entry; any other value swaps the two.
		if(dcdir.compareTo(BigDecimal.ONE)==0)   //借方
		{
			entry1.put("cAcctGUID", acctGUID);
			entry1.put("cCurGUID",map.get("cCurGUID"));
			entry1.put("iCurRate", map.get("iExchRate"));
			entry2.put("cAcctGUID", toAcctGUID);
			entry2.put("cCurGUID", currAcct);
			// When the opposite account uses the row's currency, the row's rate and foreign amount
			// are reused. Otherwise the foreign amount is recomputed from the local iAmount with
			// CashUtil.getAMT_F for that currency and date, overwriting what buildEntries set.
			if (curGUID.equals(currAcct)) {
				entry2.put("iCurRate", map.get("iExchRate"));
				entry2.put("iCreditAMT_F", amount_f);
			} else {
				entry2.put("iCurRate", exchrate);
				entry2.put("iCreditAMT_F",CashUtil.getAMT_F(new BigDecimal(amount), currAcct,date));
			}
			// Bank account GUIDs are copied only onto entries whose account is a bank account:
			// cBankAcctGUID for the row account, cToBankAcctGUID for the opposite one.
			if(isAcctBank)
			{
				entry1.put("cBankAcctGUID", map.get("cBankAcctGUID"));
			}
			if (isTAcctBank)
			{
				entry2.put("cBankAcctGUID",map.get("cToBankAcctGUID"));
			}
			// This call must come after cAcctGUID and cBankAcctGUID are set, because
			// insertOtherInfo reads both from the entry.
			insertOtherInfo(entry1,map);
			insertOtherInfo(entry2,map);
		}
		else
		{
			entry2.put("cAcctGUID", acctGUID);
			entry2.put("cCurGUID",map.get("cCurGUID"));
			entry2.put("iCurRate", map.get("iExchRate"));
			entry1.put("cAcctGUID", toAcctGUID);
			entry1.put("cCurGUID", currAcct);
			if (curGUID.equals(currAcct)) {
				entry1.put("iCurRate", map.get("iExchRate"));
				entry1.put("iDebitAMT_F", amount_f);
			} else {
				entry1.put("iCurRate", exchrate);
				entry1.put("iDebitAMT_F",CashUtil.getAMT_F(new BigDecimal(amount), currAcct,date));
			}
			if (isAcctBank)
			{
				entry2.put("cBankAcctGUID", map.get("cBankAcctGUID"));
			}
			if(isTAcctBank)
			{
				entry1.put("cBankAcctGUID", map.get("cToBankAcctGUID"));
			}
			insertOtherInfo(entry2,map);
			insertOtherInfo(entry1,map);
		}

	}
	/**
	 * 将凭证里面数据信息放到分录里面
	 * @param entry
	 */
	public void insertOtherInfo(Map<String, Object> entry,Map map)
	{
		// The entry must already hold cAcctGUID; a blank one returns without changes.
		String cAcctGUID = entry.get("cAcctGUID").toString();
		List accItems;
		if(StringUtils.isNotBlank(cAcctGUID))
		{
			accItems = CashUtil.getContrat(cAcctGUID);
			// The non-short-circuit | runs both CashUtil checks. If either is true, settlement
			// mode, settlement number and dDate are copied, and dDate replaces the entry's
			// dTranDate.
			if (CashUtil.judgeJournal(cAcctGUID)|CashUtil.judgeAcctItem(cAcctGUID)) {
				entry.put("cSettleTypeGUID",map.get("cSettleModeGUID"));
				entry.put("cSettleNo",map.get("cSettleNo"));
				entry.put("dTranDate",map.get("dDate"));
			}
		}
		else {
			return;
		}
		// Without auxiliary items for the account, nothing more is added.
		if(accItems==null||accItems.size()==0)
		{
			return;
		}
		Map accItem = new HashMap();
		// Three headers are looked up by the row's cVouCode or cVouGUID. The first non-empty one,
		// in the order CA_OtherPayment, AP_Payment, CA_ChequeMgt, supplies department and
		// employee.
		Map payment = ApUtil.loadMain("CA_OtherPayment", "cVouCode", map.get("cVouCode"));
		Map apPayment = ApUtil.loadMain("AP_Payment","cVouCode",map.get("cVouCode"));
		Map ReceiptVou = ApUtil.loadMain("CA_ChequeMgt","cGUID",map.get("cVouGUID"));
		if(payment!=null&&payment.size()>0)
		{
			accItem.put("cDeptGUID",payment.get("cDeptGUID"));
			accItem.put("cEmpGUID",payment.get("cEmpGUID"));
		}
		else if (apPayment!=null&&apPayment.size()>0) {
			String cFlag = apPayment.get("cFlag").toString();
			// The partner in cSupGUID is stored as customer when cFlag is AR and as supplier when
			// cFlag is AP; other flags set neither.
			if ("AR".equalsIgnoreCase(cFlag)) {
				accItem.put("cCustGUID",apPayment.get("cSupGUID"));
			} else if ("AP".equalsIgnoreCase(cFlag)) {
				accItem.put("cSupGUID",apPayment.get("cSupGUID"));
			}
			accItem.put("cDeptGUID",apPayment.get("cDeptGUID"));
			accItem.put("cEmpGUID",apPayment.get("cEmpGUID"));
		} else if (ReceiptVou!=null&&ReceiptVou.size()>0) {
			accItem.put("cDeptGUID",ReceiptVou.get("cUseDeptGUID"));
			accItem.put("cEmpGUID",ReceiptVou.get("cUser"));
		}
		boolean lIsBankAccount = CashUtil.isBankAccount(cAcctGUID);
		int n = 1;
		List bankItemList = new ArrayList();
		for(Iterator it = accItems.iterator();it.hasNext();)
		{
			Map item = (Map) it.next();
			// Only items whose cIdFieldName starts with cAccItemGUID are handled by the loop
			// below.
			if(ObjectUtils.toString(item.get("cIdFieldName")).startsWith("cAccItemGUID"))
			{
				bankItemList.add(item);
			}
		}
		String cIdField;
		DbSvr dbService = DbSvr.getDbService(null);
		for(Iterator itItem = bankItemList.iterator();itItem.hasNext();)
		{
			Map item =  (Map) itItem.next();
			if(lIsBankAccount)
			{
				// On bank accounts, the item referencing CM_BankLine takes the entry's bank
				// account GUID under that item's field name.
				if("CM_BankLine".equalsIgnoreCase(ObjectUtils.toString(item.get("cRefrenceData"))))
				{
					accItem.put(ObjectUtils.toString(item.get("cIdFieldName")), entry.get("cBankAcctGUID"));
				}
			}
			if(payment!=null&&payment.size()>0)
			{

				// n starts at 1 and drops to 0 after the first lookup. The payment's
				// cAccItemTypeGUID is therefore resolved and stored at most once, and only when at
				// least one cAccItemGUID item exists.
				if(payment.get("cAccItemTypeGUID")!=null&&n!=0)
				{
					cIdField=	getAcctContrat(payment.get("cAccItemTypeGUID").toString(),dbService);
					n=0;
					accItem.put(cIdField, payment.get("cAccItemTypeGUID"));
				}
			}
		}

		// accItem, possibly empty, is handed to AuxiliaryUtil to set on the entry.
		AuxiliaryUtil.setAuxiliary(accItem,entry);

	}

	/**
	 * Runs finance_ca_voucher.getAcctType with the given GUID bound as cAcctItemGUID; the caller
	 * uses the returned string as the key in accItem.
	 */
	private String getAcctContrat(String cIdField,DbSvr dbSvr) {
		DataMsgBus bus = new DataMsgBus();
		bus.send("cAcctItemGUID",cIdField);
		return dbSvr.queryForString("finance_ca_voucher.getAcctType",bus);
	}
	/**
	 * 对分录重新排序：借方在前，贷方在后
	 */
	private void  formatEntry(List<Map> entries) {
		// Entries with no nonzero debit or credit fit neither list and are dropped. The rest keep
		// their relative order, for example C1, D1, C2, D2 becomes D1, D2, C1, C2.
		List<Map> entryDebit = new ArrayList<Map>();
		List<Map> entryCredit = new ArrayList<Map>();
		Map mergeEntry;
        for(Iterator itEntries = entries.iterator();itEntries.hasNext();)
		{
			mergeEntry  = (Map) itEntries.next();
			if(mergeEntry.get("iDebitAMT")!=null&&Double.valueOf(mergeEntry.get("iDebitAMT").toString()).compareTo(0d)!=0)
			{
				entryDebit.add(mergeEntry);
			} else if (mergeEntry.get("iCreditAMT")!=null&&Double.valueOf(mergeEntry.get("iCreditAMT").toString()).compareTo(0d)!=0) {
				entryCredit.add(mergeEntry);
			}

       }
		entries.clear();
		entries.addAll(entryDebit);
		entries.addAll(entryCredit);
	}
}
