/*
 * Builds the data for a voucher from one cash journal row. doPrepareVoucher reads the row id and
 * iDataSource from the bus. When iDataSource is "2", checkBill first throws a BusinessException if
 * the source payment, or a write-off of it, already has a voucher link, or if the payment has a
 * fixed excluded type. Otherwise it selects the directly entered cash rows with their linked bank
 * account and passes them with typeName to VoucherPreparor.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.ca.buildvoucher.VoucherPreparor;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Voucher.plugin.PrepareVoucher;

import java.util.List;
import java.util.Map;

/**
 * @Package com.meltavan.a6.finance.ca.cashstatement
 */
public class PrepareFromCashStatement extends Plugin implements PrepareVoucher {
	
	/**
	 * Label passed to buildDataMapByStatement with every row list. It is public static and not
	 * final, so any code can reassign it for every instance.
	 */
	public static  String typeName = "现金日记账生成凭证";

	@Override
	public void setValue(String name, String text) {
		
	}

	@Override
	public Map<String, Object> doPrepareVoucher(Map params,DataMsgBus bus) {
		String cguid = bus.getString("cguid");
		String dataSource = bus.getString("iDataSource");
		DbSvr db = (DbSvr) Context.getBean("dbsvr");
		if("2".equals(dataSource)){
			checkBill(db, cguid);
		}
		// The left join adds the bank account of a bank journal row whose cToAccountRelation
		// points at this cash row. The null test on ca.cToAccountRelation keeps only rows entered
		// directly and drops counterpart rows generated by linkage.
		StringBuffer eso = new StringBuffer(
						"select ca.*,co.cBankAcctGUID cToBankAcctGUID from CA_CashStatement ca left join CA_CorpStatement co on ca.cguid = co.cToAccountRelation " +
						"where ca.cToAccountRelation is null and ");
		
		//修改凭证时,原始凭证只能同步到一条里面
		if("2".equals(dataSource)){
			// The subquery takes the given row's cVouGUID, so every direct row from the same
			// source document is selected together. If that cVouGUID is null, the equality matches
			// nothing and the list is empty.
			eso.append("ca.cVouGUID = (select cVouGUID from CA_CashStatement where cGUID = ?)");
		}else{
			eso.append("ca.cGUID = ?");
		}
		
		List list = db.getListResult(eso.toString(), new Object[]{cguid});
		return VoucherPreparor.getInstance().buildDataMapByStatement(list, typeName);
	}
	
	private void checkBill(DbSvr dbs ,String cguid){
		// The first check matches relation records whose cSMainID is a prepayment whose
		// iPreDevolveGUID equals the row's cVouGUID, or is that cVouGUID itself. Any hit means a
		// voucher link already exists.
		List list = dbs.getListResult("select cGUID from Co_RelationMain where cSMainID in (select cGUID from AP_Payment where iPrePay = 1 " +
				"and iPreDevolveGUID is not null and iPreDevolveGUID " +
				"= (select cVouGUID from CA_CashStatement where cGUID = ?) " +
				"UNION (select cVouGUID from CA_CashStatement where cGUID = ?))", 
				new Object[]{cguid,cguid});
		
		if(list != null && !list.isEmpty()){
			throw new BusinessException("日记账对应的原始收付款单已经生成凭证, 不允许生成凭证.");
		}
		
					// The second check looks for a relation record of a known transaction type
					// whose source is the AP_APCheck row (by cCode) that carries the same
					// cVouGUID.
					list= dbs.getListResult(
				"select 1 from CO_RelationMain inner join GL_TranType on GL_TranType.cCode = CO_RelationMain.cCreateType " +
				"inner join AP_APCheck on CO_RelationMain.cSMainID = AP_APCheck.cCode " +
				"where AP_APCheck.cVouGUID = (select cVouGUID from CA_CashStatement where cGUID = ?) ",
				new Object[]{cguid});
		
		if(list != null && !list.isEmpty()){
			throw new BusinessException("日记账对应的原始收付款单的核销单已经生成凭证, 不允许生成凭证.");
		}
		
				// Reads the type of the payment whose cguid is the row's cVouGUID. If no payment
				// matches, the value cannot equal the fixed type GUID and the check passes.
				String type = dbs.getStringResult(
				"select cVouTypeGUID from AP_Payment where cguid=(select cVouGUID from CA_CashStatement where cGUID = ?)",
				new Object[]{cguid});
		if("U3A00000000000000M".equals(type)){
			throw new BusinessException("日记账对应的原始收付款单的收付款类型是“现结”, 不允许生成凭证.");
		}
	}

	@Override
	public String getName() {
		// The name comes from the plugin description, and setName discards its argument.
		return getDesp();
	}

	@Override
	public void setName(String name) {
		
	}



}
