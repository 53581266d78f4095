/*
 * Adds a subtotal row to query results. It sums each configured column over the rows passed in and
 * labels the row 小计 in the row-number column.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.AddQuerySumRowPlugin;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在增删改查中新增统计项（将某一列进行合计）
 * 
 *         表属性名：sum 要合计的列，多个以逗号分隔
 */

public class SumAmount extends AddQuerySumRowPlugin {
	private String[] sums;

	@Override
	public void setValue(String key, String value) {
		if ("sum".equals(key)) {
			sums = value.split(",");
		}
		super.setValue(key, value);
	}

	@Override
	public List<Map> doResult(DataMsgBus dataMsgBus, SqlInfo queryInfo, List<Map> list) {
		// 拿到sum方法计算的结果集
		Map sumMap = getSumMap(list, sums);
		List<Map> doResult = super.doResult(dataMsgBus, queryInfo, list);
		// The subtotal goes just before the last row the parent returns, so that result must hold
		// at least one row.
		doResult.add(doResult.size() - 1, sumMap);
		return doResult;
	}

	/**
	 * 按列累加各行的值，生成小计行
	 * @param list
	 * @param sums
	 * @return
	 */
	private static Map getSumMap(List<Map> list, String[] sums) {
		Map sumMap = new HashMap();

		for (Map map : list) {
			for (String sum : sums) {
				// Each column starts at zero the first time it is seen; for rows holding 10 and
				// 5.5 in a column, the entry ends as 15.5.
				BigDecimal runningTotal = sumMap.get(sum) == null ? BigDecimal.ZERO
						: ApUtil.getBigDecimal(sumMap.get(sum));
				sumMap.put(sum, runningTotal.add(ApUtil.getBigDecimal(map.get(sum))));
			}
		}
		sumMap.put("GRID_COLUMNNUM", "小计");
		return sumMap;
	}
}
