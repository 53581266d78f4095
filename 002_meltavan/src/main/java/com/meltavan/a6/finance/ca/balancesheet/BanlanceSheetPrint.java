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

	/**
	 * Builds the print data. HEAD comes from bus fields, DETAIL holds the company not-arrived rows
	 * and DETAIL1 the bank not-arrived rows, and each list ends with a totals row.
	 */
	@Override
	public Map<String, Object> orgData(AbstractForm form, DataMsgBus bus) {
		Map<String, Object> result = new HashMap<String, Object>();
		//表头
		Map<String, Object> head = new HashMap<String, Object>();
		head.put("company", bus.getString("Print_Company"));
		head.put("user", bus.getString("Print_User"));
		head.put("printdate", bus.getString("Print_Date"));
		head.put("caccountguid", bus.getString("cAccountGUID"));
		head.put("cbankacctguid", bus.getString("cBankAcctGUID1"));
		head.put("ccurguid", bus.getString("cCurGUID"));
		// Nullable header fields become "". The others pass through exactly as getString returns
		// them.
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
		List<Map<String, Object>> userlist = this.getDbService().queryForList("finance_ca_balancesheet.corpNotArrival", bus);
		//银行未达
		List<Map<String, Object>> userlist1 = this.getDbService().queryForList("finance_ca_balancesheet.bankNotArrival", bus);
		
		// Separate counters let each list number its rows in iMax starting from 1.
		int num=1;
		int num0=1;
				BigDecimal ingetamount = new BigDecimal(0); //收款合计
				BigDecimal inpayamount = new BigDecimal(0); //付款合计
				for (Map<String, Object> ds : userlist) {
					ds.put("iMax", num++);
					

					Object ingetamt = ds.get("iDebitAMT_F");
					
					// The sums start at zero, so an empty list still gets a totals row of 0 and 0.
					ingetamount = ingetamount.add(ApUtil.getBigDecimal(ingetamt)); //收款金额
	
					
					
					Object npayamt = ds.get("iCreditAMT_F");
					
					inpayamount = inpayamount.add(ApUtil.getBigDecimal(npayamt));//付款金额
					
				}
				Map<String,Object> um = new HashMap<String,Object>();
				
				// The totals row keeps its label under "imax", while detail rows carry "iMax".
				um.put("imax", "总计");
				um.put("iDebitAMT_F",ingetamount);//收款金额
				um.put("iCreditAMT_F",inpayamount);//付款金额
				// It is appended after the loop, so it is always last and unnumbered, e.g. rows 1
				// to 3 followed by the totals row.
				userlist.add(um);
				
				
				
				//银行未达
				
				BigDecimal ibigetamoumt = new BigDecimal(0); //收款合计
				BigDecimal ibigpayamoumt = new BigDecimal(0); //付款合计
				for (Map<String, Object> ddd : userlist1) {
					ddd.put("iMax", num0++);
					

					Object ingbetamt = ddd.get("iDebitAMT_F");
					
					ibigetamoumt = ibigetamoumt.add(ApUtil.getBigDecimal(ingbetamt)); //收款金额
	
					
					
					Object npayamt1 = ddd.get("iCreditAMT_F");
					
					ibigpayamoumt = ibigpayamoumt.add(ApUtil.getBigDecimal(npayamt1));//付款金额
					
				}
				Map<String,Object> um1 = new HashMap<String,Object>();
				
				um1.put("imax", "总计");
				um1.put("iDebitAMT_F",ibigetamoumt);//收款金额
				um1.put("iCreditAMT_F",ibigpayamoumt);//付款金额
				userlist1.add(um1);
				
				
				
				result.put("DETAIL", userlist);
				result.put("DETAIL1", userlist1);
		return result;
	}

	

}
