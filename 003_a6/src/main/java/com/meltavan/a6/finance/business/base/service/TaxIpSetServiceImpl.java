/*
 * Returns the network identification IP stored in tax settings. It runs the named query
 * gl_base_taxSet.gl_taxSetLoad with an empty bus and reads cRzIP from the first row. The dbsvr
 * bean is fetched on first use.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.mainui.TaxIpSetService;

import java.util.List;
import java.util.Map;

public class TaxIpSetServiceImpl implements TaxIpSetService {


	DbSvr svr;

	@Override
	public String getNetworkIdentificationIp() {
		String rtnStr = "";
		if(svr==null){
			initDb();
		}
		DataMsgBus bus=new DataMsgBus();
		List list = svr.queryIdForList("gl_base_taxSet.gl_taxSetLoad", bus);
		if (list != null && !list.isEmpty()) {
			Map map = (Map) list.get(0);
			// A null cRzIP gives "". A null or empty list also leaves "".
			rtnStr =(map.get("cRzIP")==null?"":(map.get("cRzIP")+""));
		}
		return rtnStr;
	}

	synchronized public void  initDb() {
        svr = (DbSvr) Context.getBean("dbsvr");
    }

}
