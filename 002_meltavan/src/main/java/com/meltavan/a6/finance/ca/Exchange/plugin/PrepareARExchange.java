/*
 * Builds the voucher for an other-receipt exchange gain/loss document. doPrepareVoucher loads the
 * AP_Exchange record for params cGUID and the CA_OtherPayment record it references through
 * cVouGUID. It then emits one debit for the full iExchAMT via getReceiveDebit, followed by the
 * credits. There is one credit per receipt body line from getReceiveCredit, with iExchAMT prorated
 * by each line's share and the last line taking the remainder; with no lines, getReceiveCreditOne
 * makes a single credit. The creator is read from SecurityService instead of the data bus.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ap.voucher.util.AcctUtil;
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
 * 其他收款汇兑损益生成凭证插件
 */
public class PrepareARExchange extends Plugin implements PrepareVoucher {

	/**
	 * Accepts no configuration; every call is ignored.
	 */
	@Override
	public void setValue(String key, String value) {
	}

	@SuppressWarnings({"rawtypes", "unchecked" })
	@Override
	public Map<String, Object> doPrepareVoucher(Map params, DataMsgBus dataBus) {

		String cGUID = CollectionUtil.getString(params, "cGUID");
		Map masterData = ApUtil.loadMain("AP_Exchange", "cGUID", cGUID);
		// Throws the ap.voucher.noExist code when no exchange record is found or it loads empty,
		// before the voucher header is built.
		if (masterData == null || masterData.isEmpty()) {
			throw new CodeException("ap.voucher.noExist");
		}
		//生成凭证主信息  凭证类型设置为其他收款汇兑损益
		Map<String, Object> result = new HashMap<String, Object>();
		TranVouchUtil.setVoucherType(result, "其他收款汇兑损益");
		TranVouchUtil.setTranType(result, "其他收款汇兑损益");
		// Creator id and name come from the current security context; dataBus is not consulted for
		// them.
		result.put("cCreatorGUID", SecurityService.getId());
		result.put("cVouTypeGUID", CashUtil.voucherType());
		result.put("cCreatorName", SecurityService.getName());
		//凭证日期 单据日期设置
		VouchUtil.setVouDate(result, CollectionUtil.getDate(masterData, "dDate"));
		
		result.put("iAffix", masterData.get("iAffix"));
		result.put("cRemark", "其他收款汇兑损益生成凭证");
		result.put("sysName", params.get("SYSNAME"));
		String cReceiveGUID = masterData.get("cVouGUID").toString();  //获取其他收款单ID
		
		Map<String, Object> receiveMaster = ApUtil.loadMain("CA_OtherPayment", "cGUID", cReceiveGUID);
		// The settlement account from the receipt is put on masterData, as an empty string when
		// null, because getReceiveDebit calls toString on cAcctGUID.
		masterData.put("cAcctGUID", receiveMaster.get("cAcctGUID")==null?"":receiveMaster.get("cAcctGUID").toString());
		result.put("cSysType", "CA");
		VoucherUtil.setBills(cGUID, "1", result);
		
		//查询收款单表体
		List<Map<String, Object>> paymentList = CashUtil.getPaymentLineList(cReceiveGUID);
		List<Map<String, Object>> entryList = new ArrayList<Map<String, Object>>();
		Map<String, Object> icEntry = new HashMap<String, Object>();
		String acct = (String) ApUtil.getValue(masterData.get("cVouKind"));
		// 借方
		// 生成其它收款汇兑损益凭证分录借方   取汇兑损益单中的汇兑损益金额
		icEntry.put("cSummary", VoucherUtil.getSummary("3050"));
		// The debit is built first and is the entry tied to the exchange bill lines through
		// setBillLines, so it leads the entries list.
		icEntry.putAll(getReceiveDebit(masterData));
		icEntry.put("cTranNo", masterData.get("cVouCode"));
		icEntry.put("dTranDate", masterData.get("dDate"));
		VoucherUtil.setBillLines(cGUID, cGUID, icEntry);
		entryList.add(icEntry);
		
		//贷方
		BigDecimal exchRate, lineRate;
		BigDecimal exchAMT = (BigDecimal)masterData.get("iExchAMT");
		// Local amount already assigned to earlier credit lines; the final line takes iExchAMT
		// minus this total, so the credits equal the debit exactly.
		BigDecimal allocAMT = BigDecimal.ZERO;
		int lineNo = 0;
			if(!paymentList.isEmpty()){
			for (Map<String, Object> line : paymentList) {
				Map<String, Object> creditEntry = new HashMap<String, Object>();
				//按表体行占收款单金额的比例分摊汇兑损益金额
				exchRate = ApUtil.bigDiv(line.get("iPayAMT_F"), receiveMaster.get("iPayAMT_F"));
				lineRate = ApUtil.bigDiv(line.get("iPayAMT"), receiveMaster.get("iPayAMT"));
				// The line's iPayAMT_F is replaced by the prorated foreign amount before
				// getReceiveCredit reads it; the conversion uses CashUtil.getAMT_F with the line
				// currency and the first ten characters of the receipt's dVouDate.
				line.put("iPayAMT_F", CashUtil.getAMT_F(exchRate.multiply((BigDecimal)masterData.get("iExchAMT")), line.get("cCurGUID").toString(),
						receiveMaster.get("dVouDate").toString().substring(0,10)));
				// 末行取余额，保证借贷平衡
				BigDecimal lineAMT = ++lineNo == paymentList.size() ? exchAMT.subtract(allocAMT)
						: lineRate.multiply(exchAMT).setScale(exchAMT.scale(), RoundingMode.HALF_UP);
				// Example: iExchAMT 50.00 over lines of 30 and 70 out of 100 gives 15.00 for the
				// first line, and the last line gets 50.00 - 15.00 = 35.00, whatever rounding the
				// ratio carried.
				allocAMT = allocAMT.add(lineAMT);
				line.put("iPayAMT",lineAMT);
				creditEntry.put("cSummary", VoucherUtil.getSummary("3050"));
				// getReceiveCredit calls toString on each line's cAcctGUID, so it must be
				// non-null, and it uses the line's own iExchRate as iCurRate.
				creditEntry.putAll(getReceiveCredit(line));
				creditEntry.put("cTranNo", masterData.get("cVouCode"));
				creditEntry.put("dTranDate", masterData.get("dDate"));
				entryList.add(creditEntry);
			}
		}else{
			//无收款单表体时 按汇兑损益单生成贷方分录
			Map<String, Object> creditEntry = new HashMap<String, Object>();
			creditEntry.put("cSummary", VoucherUtil.getSummary("3050"));
			// With no body lines, one credit carries the whole iExchAMT as both the foreign and
			// the local amount, with an empty account.
			creditEntry.putAll(getReceiveCreditOne(masterData));
			creditEntry.put("cTranNo", masterData.get("cVouCode"));
			creditEntry.put("dTranDate", masterData.get("dDate"));
			entryList.add(creditEntry);
		}
		result.put("entries", entryList);
		
		return result;
	}

	/**
	 * 贷方条目分录（按收款单表体行）
	 * 
	 * @param data
	 * @return
	 */
	private Map<String, Object> getReceiveCredit(Map<String, Object> data) {
		Map<String, Object> entry = new HashMap<String, Object>();
		
		// Values come from the body line after doPrepareVoucher has overwritten iPayAMT_F and
		// iPayAMT with prorated amounts.
		entry.put("cAcctGUID", data.get("cAcctGUID").toString());
		entry.put("cCurGUID", data.get("cCurGUID"));
		entry.put("iCurRate", data.get("iExchRate"));  //汇率
		entry.put("iCreditAMT_F", data.get("iPayAMT_F"));
		entry.put("iCreditAMT", data.get("iPayAMT"));
		return entry;
	}
	
	/**
	 * 贷方条目分录（按汇兑损益单）
	 * 
	 * @param data
	 * @return
	 */
	private Map<String, Object> getReceiveCreditOne(Map<String, Object> data) {
		Map<String, Object> entry = new HashMap<String, Object>();
		// No body line exists to supply an account, so the account is left empty.
		entry.put("cAcctGUID", "");
		entry.put("cCurGUID", data.get("cCurGUID"));
		entry.put("iCurRate", data.get("iExchRate"));  //汇率
		entry.put("iCreditAMT_F", data.get("iExchAMT"));
		entry.put("iCreditAMT", data.get("iExchAMT"));
		return entry;
	}

	/**
	 * 借方条目分录
	 * 
	 * @param data
	 * @return
	 */
	private Map<String, Object> getReceiveDebit(Map<String, Object> data) {
		Map<String, Object> entry = new HashMap<String, Object>();
		//结算科目(cAcctGUID)
		entry.put("cAcctGUID", data.get("cAcctGUID").toString());
		entry.put("cCurGUID", data.get("cCurGUID"));
		entry.put("iCurRate", data.get("iExchRate"));
		// The foreign debit is derived from iExchAMT and iExchRate by the three-argument
		// CashUtil.getAMT_F, while the local debit is iExchAMT itself.
		entry.put("iDebitAMT_F", CashUtil.getAMT_F((BigDecimal)data.get("iExchAMT"),(BigDecimal)data.get("iExchRate"), data.get("cCurGUID").toString()));
		entry.put("iDebitAMT", data.get("iExchAMT"));
		
		return entry;
	}

	private String getAcct(Map params) {
		// Looks up an account through AcctUtil.getArAcct from the map's cSupGUID and cCurGUID.
		return AcctUtil.getArAcct(CollectionUtil.getString(params, "cSupGUID"), CollectionUtil.getString(params, "cCurGUID"));
	}

	private String getAdvAcct(Map params) {
		// Same lookup as getAcct, but through AcctUtil.getAdvArAcct.
		return AcctUtil.getAdvArAcct(CollectionUtil.getString(params, "cSupGUID"), CollectionUtil.getString(params, "cCurGUID"));
	}

	@Override
	public String getName() {
		// The name is stored as the Plugin description, which setName also writes.
		return this.getDesp();
	}

	@Override
	public void setName(String name) {
		this.setDesp(name);
		
	}
}
