/*
 * Replaces the list result with a top-N ranking. It loads the stored SQL
 * invSearch.getOutputInvRankByFilter, adapts it to two bus values, and returns a page fetched
 * through EncryptService; the incoming result list is not read.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResultF;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

@Deprecated
public class HistoryComIDoResultFPlugin implements IDoResultF {
	
	public List<Map> doResult(AbstractForm form, DataMsgBus bus,
			SqlInfo querySql, List<Map> result) {
		DbSvr db = DbSvr.getDbService(null);
		SqlInfo sqlinfo = SqlUtil.createSqlInfo(db, null,"invSearch.getOutputInvRankByFilter");
		String sql = sqlinfo.getSql();
		List<Map> list;
		
		// tabl.iNTaxAmount is replaced by the chosen column only when the value is all word
		// characters.
		if(bus.getString("iTaxInvoCat")!=null && bus.getString("iTaxInvoCat").matches("\\w+")){//价格口径单选框
			sql = sql.replaceAll("tabl.iNTaxAmount", "tabl."+bus.getString("iTaxInvoCat"));
		}
		// A ListSize made only of digits replaces the 9999 row limit.
		if(bus.getString("ListSize")!=null && bus.getString("ListSize").matches("\\d+")){//TopN下拉框
			sql = sql.replace("top 9999 sum", "top "+bus.getString("ListSize")+" sum");
		}
		
		sqlinfo = SqlUtil.createSqlInfo(db, sql, null);
		EncryptService es = new EncryptService();
		list = es.getListWithPage(db, bus, sqlinfo);
		
		return list;
	}

}
