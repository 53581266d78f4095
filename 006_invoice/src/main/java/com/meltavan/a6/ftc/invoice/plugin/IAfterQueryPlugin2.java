/*
 * Query hook that calls EncryptService.afterQuery on the default database service once the query
 * has run, then returns the result list it was given. An exception from that call is printed and
 * not rethrown.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IAfterQuery;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class IAfterQueryPlugin2 implements IAfterQuery {
	@Override
	public List<Map> doAfterQuery(DataMsgBus bus, SqlInfo info, List<Map> list) {
		DbSvr db = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		try {
			es.afterQuery(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
