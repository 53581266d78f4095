/*
 * Builds the print data for the bank reconciliation statement as a map with HEAD, DETAIL and
 * DETAIL1 entries. HEAD copies the printer info, account, currency, balances and adjusted amounts
 * from the bus, and replaces some nulls with empty strings. DETAIL and DETAIL1 hold the
 * company-side and bank-side unreconciled rows from two named queries. Each row in them is
 * numbered, and each list ends with an appended total row.
 */
package com.meltavan.a6.finance.ca.balancesheet;

import com.meltavan.platform.print.AbstractCommonPrintPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行往来对账单
 *
 */

public class BanlanceSheetPrint extends AbstractCommonPrintPlugin {

	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);

	}

	@Override
	public Map<String, Object> orgData(AbstractForm form, DataMsgBus bus) {
		Map<String, Object> result = new HashMap<String, Object>();
		//表头
		Map<String, Object> head = new HashMap<String, Object>();
		head.put("company", bus.getString("Print_Company"));
		head.put("user", bus.getString("Print_User"));
		head.put("printdate", bus.getString("Print_Date"));
		head.put("caccountguid", bus.getString("cAccountGUID"));
		// The bank account is taken from the bus key cBankAcctGUID1, not cBankAcctGUID.
		head.put("cbankacctguid", bus.getString("cBankAcctGUID1"));
		head.put("ccurguid", bus.getString("cCurGUID"));
		// Only the closing date and the four balance fields are null-guarded; the other head
		// values go in exactly as the bus returns them.
		head.put("dclosingdate", bus.getString("dClosingDate")==null?"":bus.getString("dClosingDate"));
		head.put("icorpbalanceamt", bus.getString("iCorpBalanceAMT")==null?"":bus.getString("iCorpBalanceAMT"));
		head.put("bankget", bus.getString("bankget"));
		head.put("bankpay", bus.getString("bankpay"));
		head.put("icorpafteradjust", bus.getString("iCorpAfterAdjust")==null?"":bus.getString("iCorpAfterAdjust"));
		head.put("ibankbalanceamt", bus.getString("iBankBalanceAMT")==null?"":bus.getString("iBankBalanceAMT"));
		head.put("corpget", bus.getString("corpget"));
		head.put("corppay", bus.getString("corppay"));
		head.put("ibankafteradjust", bus.getString("iBankAfterAdjust")==null?"":bus.getString("iBankAfterAdjust"));
		result.put("HEAD", head);
		
		
		//企业未达
		List<Map<String, Object>> corpNotArrivalList = this.getDbService().queryForList("finance_ca_balancesheet.corpNotArrival", bus);
		//银行未达
		List<Map<String, Object>> bankNotArrivalList = this.getDbService().queryForList("finance_ca_balancesheet.bankNotArrival", bus);
		
		// Row numbers start at 1 separately for each list.
		int corpRowNo=1;
		int bankRowNo=1;
				BigDecimal corpGetAmount = new BigDecimal(0); //收款合计
				BigDecimal corpPayAmount = new BigDecimal(0); //付款合计
				// Each row gets its running number under iMax and adds its debit to the receipt
				// sum and its credit to the payment sum; two rows with debits 100 and 50 get
				// numbers 1 and 2 and a receipt sum of 150.
				for (Map<String, Object> corpRow : corpNotArrivalList) {
					corpRow.put("iMax", corpRowNo++);
					

					Object getAmt = corpRow.get("iDebitAMT_F");
					
					corpGetAmount = corpGetAmount.add(ApUtil.getBigDecimal(getAmt)); //收款金额
	
					
					
					Object payAmt = corpRow.get("iCreditAMT_F");
					
					corpPayAmount = corpPayAmount.add(ApUtil.getBigDecimal(payAmt));//付款金额
					
				}
				// The total row is appended to the query's own list, so that list must accept
				// additions. The row carries its label under imax and the sums under the same
				// amount keys as the detail rows.
				Map<String,Object> corpTotalRow = new HashMap<String,Object>();
				
				corpTotalRow.put("imax", "总计");
				corpTotalRow.put("iDebitAMT_F",corpGetAmount);//收款金额
				corpTotalRow.put("iCreditAMT_F",corpPayAmount);//付款金额
				corpNotArrivalList.add(corpTotalRow);
				
				
				
				//银行未达
				
				BigDecimal bankGetAmount = new BigDecimal(0); //收款合计
				BigDecimal bankPayAmount = new BigDecimal(0); //付款合计
				// Same numbering and summing for the bank side, with its own counter and sums.
				for (Map<String, Object> bankRow : bankNotArrivalList) {
					bankRow.put("iMax", bankRowNo++);
					

					Object getAmt = bankRow.get("iDebitAMT_F");
					
					bankGetAmount = bankGetAmount.add(ApUtil.getBigDecimal(getAmt)); //收款金额
	
					
					
					Object payAmt = bankRow.get("iCreditAMT_F");
					
					bankPayAmount = bankPayAmount.add(ApUtil.getBigDecimal(payAmt));//付款金额
					
				}
				Map<String,Object> bankTotalRow = new HashMap<String,Object>();
				
				bankTotalRow.put("imax", "总计");
				bankTotalRow.put("iDebitAMT_F",bankGetAmount);//收款金额
				bankTotalRow.put("iCreditAMT_F",bankPayAmount);//付款金额
				bankNotArrivalList.add(bankTotalRow);
				
				
				
				// DETAIL is the company side and DETAIL1 the bank side.
				result.put("DETAIL", corpNotArrivalList);
				result.put("DETAIL1", bankNotArrivalList);
		return result;
	}

	

}
