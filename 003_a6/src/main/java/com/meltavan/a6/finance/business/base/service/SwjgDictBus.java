/*
 * Veto rules for the tax authority dictionary. Each hook inspects only dictItemArr[0] and returns
 * rtnflag "true" or "false", plus rtnmsg when refusing. vo and dao are not read.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;

public class SwjgDictBus implements IdictYwBus {

	public HashMap addItem(Table vo, String[] dictItemArr, DbSvr dao)
			throws Exception {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		// 缺省 税务机关档案 明细不能被插入
		if (dictItemArr[0].equals("2")) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "这条记录不能被插入！");
		} else {
			rtnMap.put("rtnflag", "true");
		}
		return rtnMap;
	}

	public HashMap delItem(Table vo, String[] dictItemArr, DbSvr dao)
			throws Exception {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		// 缺省 税务机关档案 明细不能被删除
		if (dictItemArr[0].equals("00000000000")) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "[国家税务总局] 不允许被删除！");
		} else {
			rtnMap.put("rtnflag", "true");
		}
		return rtnMap;
	}

	public HashMap invItem(Table vo, String[] dictItemArr, DbSvr dao)
			throws Exception {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		// 无限制
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	public HashMap editItem(Table vo, String[] dictItemArr, DbSvr dao)
			throws Exception {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		// 缺省 税务机关档案 明细不能被更改
		if (dictItemArr[0].equals("1")) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "不能修改这条记录！");
		} else {
			rtnMap.put("rtnflag", "true");
		}
		return rtnMap;
	}

	public HashMap pageSpecItem(Table vo, String[] dictItemArr, DbSvr dao)
			throws Exception {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		// 无限制
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}
}
