/*
 * Query hook that calls EncryptService.beforeQuery on the default database service before the SQL
 * runs, then returns the same SqlInfo it received unchanged. An exception from that call is
 * printed and not rethrown.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQueryF;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public class IBeforeQueryPlugin implements IBeforeQueryF{
	@Override
	public SqlInfo doBeforeQuery(SqlInfo sql, AbstractForm form, DataMsgBus bus) {
		DbSvr db = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		try {
			es.beforeQuery(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sql;
	}
}
