/*
 * Contract for dictionary business checks. Each method receives the table object, an item array
 * and a DbSvr, and returns a HashMap. SwjgDictBus, for example, fills it with rtnflag and rtnmsg.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;

public interface IdictYwBus {
	public HashMap addItem(Table vo, String[] idnameArr, DbSvr dao)
			throws Exception;

	public HashMap editItem(Table vo, String[] idnameArr, DbSvr dao)
			throws Exception;

	public HashMap delItem(Table vo, String[] idnameArr, DbSvr dao)
			throws Exception;

	public HashMap invItem(Table vo, String[] idnameArr, DbSvr dao)
			throws Exception;

	public HashMap pageSpecItem(Table vo, String[] idnameArr, DbSvr dao)
			throws Exception;

}
