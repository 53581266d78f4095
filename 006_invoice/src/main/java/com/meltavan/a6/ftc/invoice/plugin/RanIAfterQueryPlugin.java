/*
 * Adds a rank "number" to each result row, ranking by iamttotal, or by invNum when iTaxInvoCat is
 * "invNum" or missing.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IAfterQuery;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class RanIAfterQueryPlugin implements IAfterQuery {

	@Override
	public List<Map> doAfterQuery(DataMsgBus bus, SqlInfo sqlinfo, List<Map> list) {
		String rankflagString = bus.getString("iTaxInvoCat");
		//展示巨额负数发票规则
		if(rankflagString != null && !"invNum".equals(rankflagString)) {
			if(list != null && list.size() > 0)
			{
				// This is a dense rank over a list taken as sorted descending. The rank grows by
				// one only when a value falls below the last distinct value, so 500, 500, 300, 100
				// gives 1, 1, 2, 3, and a rising value keeps the current rank.
				int number = 1;
				BigDecimal iamttotal =  new BigDecimal(list.get(0).get("iamttotal").toString());
				for(int i = 0; i < list.size(); i++) {
					Map m = list.get(i);
					if(iamttotal.compareTo(new BigDecimal(list.get(i).get("iamttotal").toString())) > 0) {
						iamttotal =  new BigDecimal(list.get(i).get("iamttotal").toString());
						number++;}
					list.get(i).put("number", number);
				}
			}}
		//展开巨额发票张数排名
		else {
			if(list != null && list.size() > 0)
			{
				int number = 1;
				BigDecimal iamttotal =  new BigDecimal(list.get(0).get("invNum").toString());
				for(int i = 0; i < list.size(); i++) {
					Map m = list.get(i);
					if(iamttotal.compareTo(new BigDecimal(list.get(i).get("invNum").toString())) > 0) {
						iamttotal =  new BigDecimal(list.get(i).get("invNum").toString());
						number++;}
					list.get(i).put("number", number);
				}
			}}
		return list;
	};
}
