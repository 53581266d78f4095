/*
 * Post-query hook that rounds the itaxrate column of each result row to the precision set in
 * preference A6_TX_TaxRateDecLen. After EncryptService.beforeQuery, it fetches the rows through
 * db.getListResultByPage with the same SqlInfo. It then passes each row through
 * SimpleExportPlugin.precisionDeal.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.export.SimpleExportPlugin;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResultF;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 税率精度转换插件
 */
@Deprecated
public class IDoResultFPlugin implements IDoResultF {
	public List<Map> doResult(AbstractForm form, DataMsgBus bus, SqlInfo querySql,List<Map> result) {
		 DbSvr db = DbSvr.getDbService(null);
		 EncryptService es = new EncryptService();
		 try {
			es.beforeQuery(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Map> list2 = db.getListResultByPage(bus, querySql);
		List<Map> list = new ArrayList<Map>();
		// When no rows come back, the method returns a new empty list without reading the
		// preference.
		if (CollectionUtils.isEmpty(list2)) {
			return list;
		}
		SimpleExportPlugin sep = new SimpleExportPlugin();
		// Integer.parseInt throws NumberFormatException if the preference is missing or not a
		// whole number, which fails the whole call.
		int TaxRateDecLen = Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));
		for (Map m : list2) {
			// The map that precisionDeal returns is the one added to the output list.
			m = sep.precisionDeal(m, "itaxrate", TaxRateDecLen);
			list.add(m);
		}
		return list;
	}
}
