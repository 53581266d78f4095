/*
 * Post-processes report rows in a single pass. It records the balance from the row whose summary
 * contains "期初余额", drops redundant "本日小计" subtotal rows, and fills the remaining subtotals and the
 * "合計：" total row with balances. Finally it clears the debit amounts of the first row. The running
 * balance and the previous row's summary are carried from row to row.
 */
package com.meltavan.a6.finance.ca.report;

import com.meltavan.a6.finance.business.ca.util.StringUtil;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SumletFilterPlugin implements IDoResult {

	@Override
	public List<Map> doResult(DataMsgBus bus, SqlInfo sqlinfo, List<Map> list) {
		List removeList = new ArrayList();
		boolean isInitialBalance = false;
		BigDecimal beginBalanceAMT_F = ApUtil.getBigDecimal(0);
		BigDecimal beginBalanceAMT = ApUtil.getBigDecimal(0);
		BigDecimal iBalanceAMT_F = ApUtil.getBigDecimal(0);
		BigDecimal iBalanceAMT = ApUtil.getBigDecimal(0);
		String summary1 = "";
		for(Map msm : list){
			String summary = StringUtil.getString(msm.get("cSummary"));
			if(summary.contains("期初余额")){
				beginBalanceAMT_F = ApUtil.getBigDecimal(msm.get("iBalanceAMT_F"));
				beginBalanceAMT = ApUtil.getBigDecimal(msm.get("iBalanceAMT"));
				isInitialBalance = true;
				continue;
			}else if(summary.contains("本日小计")){
				// A subtotal directly after the opening row, or after a row whose summary contains
				// "本期合计", is dropped. The continue skips the flag reset, so consecutive subtotals
				// there are all dropped, and none of them updates the carried balance.
				if(isInitialBalance || summary1.contains("本期合计")){
					removeList.add(msm);
					continue;
				}else{
					msm.put("iBalanceAMT_F", iBalanceAMT_F);
					msm.put("iBalanceAMT", iBalanceAMT);
				}
			}
			if(!summary.contains("期初余额")){
				if(isInitialBalance){
					isInitialBalance = false;
				}
			}
			if(summary.equals("合计：")){
				// The total balance is the opening balance plus debit minus credit; for example,
				// 100 + 50 − 30 gives 120.
				BigDecimal totalBalanceAMT_F = beginBalanceAMT_F.add(ApUtil.getBigDecimal(msm.get("iDebitAMT_F"))
						.subtract(ApUtil.getBigDecimal(msm.get("iCreditAMT_F"))));
				BigDecimal totalBalanceAMT = beginBalanceAMT.add(ApUtil.getBigDecimal(msm.get("iDebitAMT"))
						.subtract(ApUtil.getBigDecimal(msm.get("iCreditAMT"))));
				
				msm.put("iBalanceAMT_F", totalBalanceAMT_F);
				msm.put("iBalanceAMT", totalBalanceAMT);
			}
			iBalanceAMT_F = ApUtil.getBigDecimal(msm.get("iBalanceAMT_F"));
			iBalanceAMT = ApUtil.getBigDecimal(msm.get("iBalanceAMT"));
			summary1 = StringUtil.getString(msm.get("cSummary"));
		}
		list.removeAll(removeList);
		// At least one row must remain after removal, because get(0) is called unconditionally.
		Map firstMap = list.get(0);
		firstMap.put("iDebitAMT_F", null);
		firstMap.put("iDebitAMT", null);
		return list;
	}

}
