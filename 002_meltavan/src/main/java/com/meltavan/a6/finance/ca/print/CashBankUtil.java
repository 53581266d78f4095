/*
 * Helpers that the cash and bank journal print plugins call in sequence on one list of row maps:
 * buildGridData writes running balances, end rewrites the last row's balances, iDicr sets the
 * balance direction, cAccount fills opposite-account names and initFlag may empty the result. Each
 * method changes the maps it receives, reads amounts from iDebitAMT, iCreditAMT and their _F
 * counterparts, and treats a missing amount as zero.
 */
package com.meltavan.a6.finance.ca.print;

import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 现金银行的辅助工具类
 */
public class CashBankUtil {
	
	/**
	 * 从期初余额起逐行计算累计余额
	 */
	public static List<Map> buildGridData(BigDecimal ye,BigDecimal ye_f, List<Map> rows) {
		// The returned list is new but holds the same map objects, so the balances also appear in
		// the maps of rows.
		List<Map> result = new ArrayList<Map>();
		
		
		BigDecimal ye_F = ye_f;
		BigDecimal yeCumulative = ye;
		// Each row's balance is the previous row's plus its debit minus its credit: with ye 100, a
		// row with debit 30 and credit 10 gets ye 120, and the next row starts from 120. A row
		// without amounts, such as the opening row, keeps the carried balance.
		for (Map<String, Object> map : rows) {
			
			String debitFStr = (map.get("iDebitAMT_F") == null) ? "0" : map.get(
					"iDebitAMT_F").toString();
			BigDecimal debitF = new BigDecimal(debitFStr);
	
			 
			String creditFStr = (map.get("iCreditAMT_F") == null) ? "0" : map.get(
					"iCreditAMT_F").toString();
			BigDecimal creditF = new BigDecimal(creditFStr);
			
			ye_F = ye_F.add(debitF).subtract(creditF);
			if(ye_F == null){
				map.put("ye_F",0 );
			}
			else{
				map.put("ye_F", ye_F);
			}
			
			String debitStr = (map.get("iDebitAMT") == null) ? "0" : map.get(
				"iDebitAMT").toString();
			BigDecimal debit = new BigDecimal(debitStr);
			
			String creditStr = (map.get("iCreditAMT") == null) ? "0" : map.get(
				"iCreditAMT").toString();
			BigDecimal credit = new BigDecimal(creditStr);
			
			yeCumulative = yeCumulative.add(debit).subtract(credit);
			if(yeCumulative == null){
				map.put("ye",0 );
			}else{
				map.put("ye", yeCumulative);
			}
		}
		
		
		result.addAll(rows);
		return result;
	}
	
	/**
	 * 计算最后一行的余额
	 */
	public static  List<Map>  end(BigDecimal ye,BigDecimal ye_f,List<Map> rows){
		
		BigDecimal ye_F = ye_f;
		BigDecimal yeCumulative = ye;
		
		// Only the last row is touched, and its balance is the opening balance plus that row's own
		// amounts, not a running total: opening ye 100 with debit 500 and credit 200 gives 400.
		// rows must not be empty.
		Map<String, Object> map = rows.get(rows.size() - 1);
		
		String debitFStr = (map.get("iDebitAMT_F") == null) ? "0" : map.get(
			"iDebitAMT_F").toString();
		BigDecimal debitF = new BigDecimal(debitFStr);
	
		String creditFStr = (map.get("iCreditAMT_F") == null) ? "0" : map.get(
				"iCreditAMT_F").toString();
		BigDecimal creditF = new BigDecimal(creditFStr);
	
		ye_F = ye_F.add(debitF).subtract(creditF);
		 if(ye_F == null){
			map.put("ye_F",0 );
		}
		else{
			map.put("ye_F", ye_F);
		}
	
		String debitStr = (map.get("iDebitAMT") == null) ? "0" : map.get(
				"iDebitAMT").toString();
		BigDecimal debit = new BigDecimal(debitStr);
		
		String creditStr = (map.get("iCreditAMT") == null) ? "0" : map.get(
				"iCreditAMT").toString();
		BigDecimal credit = new BigDecimal(creditStr);
		
		yeCumulative = yeCumulative.add(debit).subtract(credit);
		if(yeCumulative == null){
			map.put("ye",0 );
		}else{
			map.put("ye", yeCumulative);
		}
		return rows;
	}
	
	/**
	 * 处理借贷方向
	 */
	public static List<Map> iDicr(DataMsgBus bus , List<Map> rows){
		if(rows != null && !rows.isEmpty()){
			for (Map<String, Object> map : rows) {
				String cSummary = (map.get("cSummary")==null)?"":map.get("cSummary").toString();//摘要
				
				// Matches only the exact summary text that AddInitRowPlugin writes for the opening
				// row.
				if(cSummary.equals("期初余额：")){	//期初余额行
					String kemucode = (bus.getString("kemuCode"));
					
					// The opening row's direction comes from the account's iBalanceDir in
					// gl_account, looked up by the kemuCode in bus, and is tested against ye_F
					// rather than ye.
					String sql = "select iBalanceDir from gl_account where cCode='"+String.valueOf(kemucode).replace("'", "''")+"'"; 
					String DCflag = SqlUtil.exeForString(sql);
					
			    	String yeFStr = map.get("ye_F") == null ? "0" : map.get("ye_F").toString();
			    	BigDecimal ye = new BigDecimal(yeFStr);
					if(DCflag.equals("1") && (ye.compareTo(new BigDecimal(0))!=0)){
						map.put("yefx", "借");
					}else if( DCflag.equals("-1") && (ye.compareTo(new BigDecimal(0))!=0)){
						map.put("yefx", "贷");
					}else{
						map.put("yefx", "平");
					}
				}else{						//其它行
					String yeFStr = map.get("ye_F") == null ? "0" : map.get("ye_F").toString();
					BigDecimal ye_F = new BigDecimal(yeFStr);
					String yeStr = map.get("ye") == null ? "0" : map.get("ye").toString();
					BigDecimal ye = new BigDecimal(yeStr);
					// A negative ye is printed as its absolute value with direction 贷: ye -50
					// becomes 50, and ye_F is made absolute in the same step.
					if(ye.compareTo(new BigDecimal(0)) < 0){
						map.put("yefx", "贷");
						map.put("ye_F", ye_F.abs());
						map.put("ye", ye.abs());
					}else if(ye.compareTo(new BigDecimal(0)) > 0){
						map.put("yefx", "借");
					}else{
						map.put("yefx", "平");
					}	
				}
				
			}
		}
		
		return rows;
	}
	
	/** 对手科目 */
	public static List<Map> cAccount(DataMsgBus bus , List<Map> rows){
		String expand = bus.getString("expand");
		String showOppAccName = bus.getString("showOppAccName");
		String radio3 = bus.getString("radio3");
		for (Map<String, Object> map : rows) {
			// All three bus values must be present; names are only looked up when expand is true,
			// showOppAccName is 1 and radio3 ends with 1.
			if(expand.equals("true") && showOppAccName.equals("1") && radio3.endsWith("1")){
				String cAccountRaw = (map.get("OppAcctCode")==null)?"":map.get("OppAcctCode").toString();
				if(!cAccountRaw.equals("") && cAccountRaw.indexOf(".")!=-1){
					// Only the text before the first dot is used: 1002.12.23 looks up 1002, and a
					// code without a dot leaves the row without OppAcctName.
					String cAccountCode = cAccountRaw.substring(0, cAccountRaw.indexOf("."));
					String sql = "select cName+'('+cCode+')' from gl_account where cCode='"+cAccountCode.replace("'", "''")+"'"; 
					String oppAcctName = SqlUtil.exeForString(sql);
					
					map.put("OppAcctName", oppAcctName);
				}
			}
		}
		
		return rows;
	}
	
	/**
	 * When noIni is "false" and the first row's ye is zero, the whole result becomes empty.
	 * Otherwise rows is returned unchanged. rows must not be empty.
	 */
	public static List<Map> initFlag(DataMsgBus bus , List<Map> rows){
		
		Map<String, Object> map = rows.get(0);
		String yeStr = map.get("ye") == null ? "0" : map.get("ye").toString();
    	BigDecimal ye = new BigDecimal(yeStr);
    	
    
		if(bus.getString("noIni").equals("false")){
			if(ye.compareTo(new BigDecimal(0)) == 0){
				return new ArrayList<Map>();
			}else{
				return rows;
			}
		}else{
			return rows;
		}
	}
	
	/**
	 * Prints 1002, the same prefix cut that cAccount applies to OppAcctCode.
	 */
	public static void main(String[] args) throws Exception{
		String test = "1002.12.23";
		if(test.contains(".")){
			int dotIndex = test.indexOf(".");
			System.out.print(test.substring(0, dotIndex));
		}
		
	}
}
