/*
 * Cleans the summed journal rows in one pass and fills balances on subtotal and total rows.
 * Opening-balance rows set the base balances. A 本日小计 row right after one of them, or after a 本期合计
 * row, is queued for removal, and any other 本日小计 row takes the balances of the row processed just
 * before it.
 */
package com.meltavan.a6.finance.ca.print;

import com.meltavan.a6.finance.business.ca.util.StringUtil;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 去掉多余的本日小计行，并按期初余额重算合计行余额
 */
public class SumletFilterPlugin {

	public List<Map> doResult(List<Map> rows) {

		List<Map> removedRows = new ArrayList<Map>();
		boolean isLast = false;// 前一行是否为期初余额行
		BigDecimal ye_F = ApUtil.getBigDecimal( 0);//期初余额行的ye_F
		BigDecimal ye = ApUtil.getBigDecimal(0);//期初余额行的ye
		BigDecimal current_ye_F = ApUtil.getBigDecimal(0);//上一条处理过的记录的ye_F
		BigDecimal current_ye = ApUtil.getBigDecimal(0);//上一条处理过的记录的ye
		
		String lastSummary = "";
		for (Map map : rows) {
			
			String summary = StringUtil.getString(map.get("cSummary"));
			
			if(summary.contains("期初余额")){
				ye_F = ApUtil.getBigDecimal(map.get("ye_F"));
		    	ye = ApUtil.getBigDecimal(map.get("ye"));
				isLast = true;
				continue;
			}else if(summary.contains("本日小计")){
				if(isLast || lastSummary.contains("本期合计")){
					removedRows.add(map);
					continue;
				}else{
					map.put("ye_F",current_ye_F);
					map.put("ye", current_ye);
				}
			}
			if(!summary.contains("期初余额")){
				if(isLast)
					isLast = false;
			}
			// Only a summary equal to 合计： with the full-width colon gets the opening balance plus
			// its debit minus its credit, for example 100 + 500 - 200 = 400.
			if(summary.equals("合计：")){//累加期初
				
				BigDecimal ye_F_big = ye_F.add((ApUtil.getBigDecimal(map.get("iDebitAMT_F"))).subtract(ApUtil.getBigDecimal(map.get("iCreditAMT_F"))));
				BigDecimal ye_big = ye.add(ApUtil.getBigDecimal(map.get("iDebitAMT"))).subtract(ApUtil.getBigDecimal(map.get("iCreditAMT")));
				
				map.put("ye_F", ye_F_big);
				map.put("ye", ye_big);
			}
			current_ye_F = ApUtil.getBigDecimal(map.get("ye_F"));
			current_ye = ApUtil.getBigDecimal(map.get("ye"));
			lastSummary = StringUtil.getString(map.get("cSummary"));
		}
		
		// Removal waits until after the loop so the list is not changed while it is being
		// iterated.
		rows.removeAll(removedRows);
		return rows;
	}

}
