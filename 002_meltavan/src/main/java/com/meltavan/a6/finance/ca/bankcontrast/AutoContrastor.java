/*
 * Pairs company rows with bank rows for automatic reconciliation. Bank rows are grouped by amount
 * rounded to the configured currency precision. Each company row looks only at bank rows with the
 * same rounded amount and takes the first one judge accepts. Both rows of a pair are stamped with
 * flag "0" and the contrast date and added to result lists "1" and "2".
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.DateUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AutoContrastor extends AbstractContrastor{


	@Override
	public List<Map> check(List<Map> rows, String systemDate) {
		return null;
	}

	/**
	 * 
	 * 功能描述：对帐
	 * 
	 * @param bankRows
	 *            银行表数据
	 * @param corpRows
	 *            企业表数据
	 * @param paramMap
	 *            对帐参数数据
	 * @param systemDate
	 *            系统日期（设置的对帐日期）
	 * @return 返回值说明map的key为1的存银行的对帐数据，key为2的存企业的对帐数据
	 */
	@Override
	public Map<String, List<Map>> contrast(List<Map> bankRows,
			List<Map> corpRows, Map paramMap, String systemDate) {
		Map<String,List<Map>> resultMap=new HashMap<String,List<Map>>();
		List<Map> bankFindResult=new ArrayList<Map>();
		List<Map> corpFindResult=new ArrayList<Map>();
		resultMap.put("1", bankFindResult);
		resultMap.put("2", corpFindResult);
		
		Map<String, List<Map>> bankMap=this.buildKeyMap(bankRows);	
		Iterator corpIt=corpRows.iterator();  
		while(corpIt.hasNext()){
			Map corpMap=(Map)corpIt.next();
			// Rounding must match buildKeyMap so that the keys compare equal. With precision 2,
			// 100.005 rounds half up to "100.01".
			BigDecimal amount = new BigDecimal(corpMap.get("iAmount").toString());
			amount = amount.setScale(Integer.parseInt(Prefer
					.get("GL_Param_CurrDecLen")), BigDecimal.ROUND_HALF_UP);
			String amountKey = amount.toPlainString();
			List<Map> bankList=bankMap.get(amountKey);
			// A company amount with no bank row at that amount is skipped unmatched.
			if(bankList == null) continue;
			Iterator bankIt=bankList.iterator();
			while(bankIt.hasNext()){
				Map bankRow=(Map)bankIt.next();
				// A matched bank row stays in bankList, but its iBankContrast is now set, so judge
				// rejects it for later company rows. This keeps the matching one-to-one.
				if (judge(bankRow, corpMap,paramMap)) {
					this.insertContrastDate(bankRow, corpMap,"0", systemDate);
					bankFindResult.add(bankRow);
					corpFindResult.add(corpMap);
					// Stopping at the first accepted bank row matches each company row at most
					// once, in bank row order.
					break;
				}
					
			}
		}
		
		return resultMap;
	}
	
	/**
	 * 
	 * 功能描述：根据默认的参数进行对帐，
	 * 如果默认参数发生变化可以在此进行修改,也可以写成可配置 
	 * 
	 * @param bankMap
	 *            银行数据
	 * @param corpMap
	 *            企业数据
	 * @param paramMap
	 *            对帐参数
	 * @return 返回值说明  对帐正确 true；不正确 false
	 */
	public boolean judge(Map bankMap,Map corpMap,Map paramMap){
		// A row that is empty on either side can never match.
		if(bankMap.isEmpty()|corpMap.isEmpty()){
			return false;
		}
		//先查询保证银行数据和企业数据不能是同一笔数据
		if(bankMap.equals(corpMap)){
			return false;
		}
		
		//查询保证银行数据、企业数据未经过自动勾兑
		boolean isContrast=(bankMap.get("iBankContrast")==null ? false : true) | (corpMap.get("iBankContrast")==null ? false : true);
		if(isContrast){
			return false;
		}
		
		//如果 对帐天数差 没有再取默认参数
		if(paramMap.get("iDateDiffer")==null){
			this.setDefaultParam(paramMap);
		}
		
		//借贷方向
		String bankDCDir=bankMap.get("iDCDir").toString();
		String corpDCDir=corpMap.get("iDCDir").toString();
		//假如帐面余额方向为借方(iBalanceDir)，银行的借方应该对应企业的借方
		if(paramMap.get("iBalanceDir").toString().equals("1")){
			if(!bankDCDir.equals(corpDCDir)){
				return false;
			}
		}else{
			if(bankDCDir.equals(corpDCDir)){
				return false;
			}
		}
		
		
		//对帐天数差
		String dateDiffer=paramMap.get("iDateDiffer").toString();
		String bankDate=bankMap.get("dDate").toString();
		String corpDate=corpMap.get("dDate").toString();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date bankDate1;
		Date corpDate1;
		try {
			bankDate1 = sdf.parse(bankDate);
			corpDate1=sdf.parse(corpDate);
		} catch (Exception e) {
			return false;
		}
		
		// The day gap is the millisecond gap divided by 86400000, truncated toward zero. Bank
		// 2009-05-13 against company 2009-05-01 gives 12, which is still accepted because the
		// bound is inclusive. Bank 2009-05-01 against 2009-05-25 gives -24, which is rejected
		// under the default of 12.
		long diff=bankDate1.getTime()-corpDate1.getTime();
		
		int differ=Integer.parseInt(dateDiffer);
		long days=diff/(1000*60*60*24);
		//相差天数超出预设天数范围时不对帐
		if(days>differ|days<-differ){
		return false;
		}
		// Each flag set to "1" requires the matching fields to be equal. A null field becomes "",
		// so two missing values count as equal. The bank cRemark is compared with the company
		// cSummary.
		String settleModeSame=paramMap.get("iSettleModeSame").toString();
		String settleNoSame=paramMap.get("iSettleNoSame").toString();
		String remarkSame=paramMap.get("iRemarkSame").toString();
		
		String bankcSettleModeGuid=bankMap.get("cSettleModeGUID")==null ? "" : bankMap.get("cSettleModeGUID").toString();
		String bankcSettleNo=bankMap.get("cSettleNo")==null ? "" : bankMap.get("cSettleNo").toString();
		String bankRemark=bankMap.get("cRemark")==null ? "" : bankMap.get("cRemark").toString();
		
		
		String corpcSettleModeGuid=corpMap.get("cSettleModeGUID")==null ? "" : corpMap.get("cSettleModeGUID").toString();
		String corpcSettleNo=corpMap.get("cSettleNo")==null ? "" : corpMap.get("cSettleNo").toString();
		String corpRemark=corpMap.get("cSummary")==null ? "" : corpMap.get("cSummary").toString();
		
		if(settleModeSame.equals("1")){
			if(!bankcSettleModeGuid.equals(corpcSettleModeGuid)){
				return false;
			}
		}
		if(settleNoSame.equals("1")){
			if(!bankcSettleNo.equals(corpcSettleNo)){
				return false;
			}
		}
		if(remarkSame.equals("1")){
			if(!bankRemark.equals(corpRemark)){
				return false;
			}
		}
		
		return true;
	}

	public static void main(String[] args) {
		String bankDate="2009-05-01";
		String corpDate="2009-05-25";
		Date bankDate1=DateUtil.str2Date(bankDate);
		Date corpDate1=DateUtil.str2Date(corpDate);
		long diff=bankDate1.getTime()-corpDate1.getTime();
		System.out.println(diff/1000/24/3600);
	}
}
