/*
 * Builds the voucher for an other-payment exchange gain/loss document. doPrepareVoucher loads the
 * AP_Exchange record named by params cGUID, then the CA_OtherPayment record it points to through
 * cVouGUID, and returns a map of header fields plus an entries list. The exchange amount iExchAMT
 * is spread over the payment's body lines, with one debit per line built by getPaymentDebit; with
 * no body lines, getPaymentDebitOne makes one debit for the whole amount. A single credit from
 * getPaymentCredit closes the list, and because the last debit line takes the remainder, debits
 * sum to iExchAMT in local amount.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ap.voucher.util.VoucherUtil;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Voucher.plugin.PrepareVoucher;
import com.meltavan.u3Voucher.util.CollectionUtil;
import com.meltavan.u3Voucher.util.TranVouchUtil;
import com.meltavan.u3Voucher.util.VouchUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他付款汇兑损益生成凭证插件
 */
public class PrepareAPExchange extends Plugin implements PrepareVoucher {

	/**
	 * Accepts no configuration; any key/value passed in is ignored.
	 */
	@Override
	public void setValue(String key, String value) {
	}

	@SuppressWarnings({"rawtypes", "unchecked" })
	@Override
	public Map<String, Object> doPrepareVoucher(Map params, DataMsgBus dataBus) {

		String cGUID = CollectionUtil.getString(params, "cGUID");
		Map masterData = ApUtil.loadMain("AP_Exchange", "cGUID", cGUID);
		// Fails with the ap.voucher.noExist code when the exchange record is absent or loads as an
		// empty map, before any voucher field is built.
		if (masterData == null || masterData.isEmpty()) {
			throw new CodeException("ap.voucher.noExist");
		}
		
		//生成凭证主信息  凭证类型设置为其他付款汇兑损益
		Map<String, Object> result = new HashMap<String, Object>();
		TranVouchUtil.setVoucherType(result, "其他付款汇兑损益");
		TranVouchUtil.setTranType(result, "其他付款汇兑损益");
		result.put("cCreatorGUID", dataBus.getString("user"));
		result.put("cVouTypeGUID", CashUtil.voucherType());
		result.put("cCreatorName", dataBus.getString("userName"));
		//凭证日期 单据日期设置
		VouchUtil.setVouDate(result, CollectionUtil.getDate(masterData, "dDate"));
		
		String cPaymentGUID = masterData.get("cVouGUID").toString();//根据付款表ID获取主信息:汇兑 损益单中付款表ID
		
		Map<String, Object> paymentMaster = ApUtil.loadMain("CA_OtherPayment", "cGUID", cPaymentGUID);
		
		// The payment's settlement account is copied onto the exchange record, as an empty string
		// when null, because getPaymentCredit calls toString on masterData's cAcctGUID.
		masterData.put("cAcctGUID", paymentMaster.get("cAcctGUID")==null?"":paymentMaster.get("cAcctGUID").toString());
		
		//附件张数
		result.put("iAffix", masterData.get("iAffix"));
		//备注
		result.put("cRemark", "其他付款汇兑损益生成凭证");
		//来源于哪个系统
		result.put("sysName", params.get("SYSNAME"));
		result.put("cSysType", "CA");
		VoucherUtil.setBills(cGUID, "1", result);
		//根据收/付款表ID获取表体中的收款对象
		List<Map<String, Object>> paymentList = CashUtil.getPaymentLineList(cPaymentGUID);
		List<Map<String, Object>> entryList = new ArrayList<Map<String, Object>>();
		Map<String, Object> icEntry = new HashMap<String, Object>();
		
		//获取 其它付款单中收款单表体信息 组装  分录（借方）
		Map<String, Object> debitEntry = null; //借方分录
		
		BigDecimal exchRate, lineRate;
		BigDecimal exchAMT = (BigDecimal)masterData.get("iExchAMT");
		// Local amount already given to earlier lines; the last line gets exchAMT minus this
		// total, so rounding never leaves the entries out of balance.
		BigDecimal allocAMT = BigDecimal.ZERO;
		int lineNo = 0;
		if(!paymentList.isEmpty()){
			for (Map<String, Object> line : paymentList) {
				//比例
				BigDecimal payRate_f = new BigDecimal(line.get("iPayAMT_F").toString());
				BigDecimal payRate = new BigDecimal(line.get("iPayAMT").toString());
				// Each line's share of the payment is computed separately for the foreign (_F) and
				// local amounts, to 9 decimals with HALF_UP; a zero total on the payment master
				// makes divide throw ArithmeticException.
				exchRate = (payRate_f.divide((BigDecimal)paymentMaster.get("iPayAMT_F"),9,RoundingMode.HALF_UP));
				lineRate =  payRate.divide(new BigDecimal(paymentMaster.get("iPayAMT").toString()),9,RoundingMode.HALF_UP);
				// The line map is overwritten in place so that getPaymentDebit picks up the
				// prorated amounts; the foreign figure goes through CashUtil.getAMT_F with the
				// line currency and the first ten characters of the payment's dVouDate.
				line.put("iPayAMT_F", CashUtil.getAMT_F(exchRate.multiply((BigDecimal)masterData.get("iExchAMT")), line.get("cCurGUID").toString(), 
						paymentMaster.get("dVouDate").toString().substring(0,10)));
				// 末行取余额，保证借贷平衡
				BigDecimal lineAMT = ++lineNo == paymentList.size() ? exchAMT.subtract(allocAMT)
						: lineRate.multiply(exchAMT).setScale(exchAMT.scale(), RoundingMode.HALF_UP);
				// Example: iExchAMT 100.00 over three equal lines gives lineRate 0.333333333, so
				// lines one and two get 33.33 each and the last gets 100.00 - 66.66 = 33.34.
				allocAMT = allocAMT.add(lineAMT);
				line.put("iPayAMT",lineAMT);
				
				debitEntry = new HashMap<String, Object>();
				debitEntry.put("cSummary", VoucherUtil.getSummary("4050"));
				// getPaymentDebit calls toString on each line's cAcctGUID, so it must be non-null;
				// iCurRate comes from the line's own iExchRate.
				debitEntry.putAll(getPaymentDebit(line));
				debitEntry.put("cTranNo", masterData.get("cVouCode"));
				debitEntry.put("dTranDate", masterData.get("dDate"));
				entryList.add(debitEntry);
			}
		}else{
			icEntry.put("cSummary", VoucherUtil.getSummary("4050"));
			// Without body lines, the whole iExchAMT is used as both the foreign and the local
			// debit, and the account is left empty.
			icEntry.putAll(getPaymentDebitOne(masterData));
			icEntry.put("cTranNo", masterData.get("cVouCode"));
		icEntry.put("dTranDate", masterData.get("dDate"));
		entryList.add(icEntry);
		}
		
		//当前分录(贷方 )
		Map<String, Object> creditEntry = new HashMap<String, Object>();
		creditEntry.put("cSummary", VoucherUtil.getSummary("4050"));
		// The credit carries the whole iExchAMT in the exchange record's own currency and rate, so
		// it matches the summed debits in local amount.
		creditEntry.putAll(getPaymentCredit(masterData));
		creditEntry.put("cTranNo", masterData.get("cVouCode"));
		creditEntry.put("dTranDate", masterData.get("dDate"));
		// Only this credit entry is linked back to the exchange bill lines; the debit entries get
		// no bill-line link.
		VoucherUtil.setBillLines(cGUID, cGUID, creditEntry);
		entryList.add(creditEntry);
		
		result.put("entries", entryList);
		
		return result;
	}
	
	
	/**
	 * 其他付款汇兑损益生成凭证 借方分录（按付款单表体行）
	 */
	private Map<String, Object> getPaymentDebit(Map<String, Object> data) {
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("cAcctGUID", data.get("cAcctGUID").toString());  //结算科目
		entry.put("cCurGUID", data.get("cCurGUID"));
		entry.put("iCurRate", data.get("iExchRate"));  //汇率
		entry.put("iDebitAMT_F", data.get("iPayAMT_F"));
		entry.put("iDebitAMT", data.get("iPayAMT"));
		return entry;
	}
	
	/**
	 * 无付款单表体时 按汇兑损益单生成借方分录
	 */
	private Map<String, Object> getPaymentDebitOne(Map<String, Object> data) {
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("cAcctGUID", "");  //结算科目
		entry.put("cCurGUID", data.get("cCurGUID"));
		entry.put("iCurRate", data.get("iExchRate"));  //汇率
		entry.put("iDebitAMT_F", data.get("iExchAMT"));
		entry.put("iDebitAMT", data.get("iExchAMT"));
		return entry;
	}
	
	
	/**
	 * 其他付款汇兑损益生成凭证 贷方分录
	 */
	private Map<String, Object> getPaymentCredit(Map<String, Object> data) {
		Map<String, Object> entry = new HashMap<String, Object>();
		
		entry.put("cAcctGUID", data.get("cAcctGUID").toString());
		entry.put("cCurGUID", data.get("cCurGUID"));
		entry.put("iCurRate", data.get("iExchRate"));  //汇率
		// The foreign credit amount is derived from iExchAMT and iExchRate by the three-argument
		// CashUtil.getAMT_F, unlike the debit lines, which convert by currency and date.
		entry.put("iCreditAMT_F", CashUtil.getAMT_F((BigDecimal)data.get("iExchAMT"),(BigDecimal)data.get("iExchRate"), data.get("cCurGUID").toString()));
		entry.put("iCreditAMT", data.get("iExchAMT"));
			
		return entry;
	}
	
	
	@Override
	public String getName() {
		// The name is kept in the Plugin description field, so getName and setName share it.
		return this.getDesp();
	}

	@Override
	public void setName(String name) {
		this.setDesp(name);
		
	}
}
