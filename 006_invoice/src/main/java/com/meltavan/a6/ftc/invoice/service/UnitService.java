/*
 * Creates missing unit records from invoice lines and then updates materials. doUnitSync first
 * fetches the unit names that still need creating through a named query, and stops if there are
 * none. Otherwise it inserts one cm_unit row per distinct name, then runs the named statements for
 * units and tax rates in that order.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class UnitService {
private DbSvr dbSvr = DbSvr.getDbService(null);
	
	private EncryptService encryptService = new EncryptService();
	
	public void doUnitSync() {
		List<Map> list = getNeedCreate();
		// A null or empty list returns early, so neither material update runs.
		if (list == null || list.size() <= 0) {
			return;
		} else {
			doCreate(list);
			doReturnToMaterial();
			taxRateReturnToMaterial();
		}
	}
	
	/**
	 * 从发票公用行表中获取没有创建的单位信息
	 * @return
	 */
	public List<Map> getNeedCreate() {
		return dbSvr.queryIdForList("ftc_bi_outputinvline.unitNeedCreate", new Object[]{});
	}
	
	/**
	 * 创建单位
	 * @param list
	 */
	public void doCreate(List<Map> list) {
		if (list == null) return;
		Map keyMap = new HashMap();
		List<Map> result = new ArrayList();
		for (Map map : list) {
			String name = MapUtils.getString(map, "cname");
			// Duplicate names are skipped and the first occurrence is kept; each kept map is
			// filled in place and inserted.
			if (keyMap.containsKey(name)) continue;
			keyMap.put(name, name);
			String id = SimpleKey.getInstance().genKey();
			map.put("cguid", id);
			map.put("cclassguid", "152033862454026320");
			String code = BusinessKey.initAsStaticPrefixKey("kpdw", 6).genKey(null);
			map.put("ccode", code);
			map.put("istatus", 1);
			map.put("ichangerate", 1);
			result.add(map);
		}
		dbSvr.insertAll("cm_unit", result);
	}
	
	public void doReturnToMaterial() {
		dbSvr.executeId("ftc_bi_outputinvline.unitReturnToMat", new Object[]{});
	}
	
	public void taxRateReturnToMaterial() {
	    // The tax-rate statement runs between beforeQuery and afterQuery, the same bracket
	    // SumService uses around its DecryptByKey update.
	    encryptService.beforeQuery(dbSvr);
		dbSvr.executeId("ftc_bi_outputinvline.taxrateReturnToMat", new Object[]{});
		encryptService.afterQuery(dbSvr);
	}
	
	public static void main(String[] args) {
		UnitService service = new UnitService();
		service.doUnitSync();
	}
}
