/*
 * Loads a map from tax item code to the reference table of the item's type, using one join query
 * run when getInstance is first called. getMap then serves that snapshot for the rest of the
 * process.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class ReferTableFetcher {
	
	private static ReferTableFetcher instance;

	private Map<String, String> map;
	
	//XXX 这个问题最新单据进入导致不许重启的问题 这个可以改良的
	private static String sql = "select creftable tablename,item.cguid cguid,item.ccode ccode from tx_intaxitemtype type,tx_intaxitem item where type.cguid = item.cintaxtypeguid";

	
	/**
	 * Synchronized so concurrent first calls build only one instance and run the query only once.
	 */
	public static synchronized ReferTableFetcher getInstance() {
		if(instance == null) {
			instance =new  ReferTableFetcher();
		}
		return instance;
	}
	
	private ReferTableFetcher() {
		DbSvr dbsvr = DbSvr.getDbService(null);
		List<Map> list = dbsvr.getListResult(sql, new Object[0]);
		Map<String, String> dataMap = new HashMap<String, String>();
		if(list != null) {
			for(Map data : list) {
		        String guid = ObjectUtils.toString(data.get("cguid"));
		        String referTable = ObjectUtils.toString(data.get("tablename"));
		        String ccode = ObjectUtils.toString(data.get("ccode"));
		        // A code seen twice keeps the table from the later row; null columns become empty
		        // strings.
		        dataMap.put(ccode, referTable);
			}
		}
		setMap(dataMap);
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
