package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.SessUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {

	private DictManager dictManager;

	private CommonDealing commonDealing; // 公共处理类

	private GL_AccountDealing accountDealing;

	private String dictVersionChange = ""; // 字典版本

	/**
	 * 处理分页current
	 */
	private int dealCurrent(int totalrow, int current, int pagesize) {
		// Returns 1 when there are no rows or no page size, which also avoids dividing by zero
		// below.
		int newcurrent = 1;
		int pagenum = 1;
		if (pagesize == 0 || totalrow == 0)
			return newcurrent;
		// Page count is rounded up, e.g. 25 rows at 10 per page gives 3 pages. A current page of 4
		// is then past the end and falls back to 1.
		if (totalrow % pagesize == 0) {
			pagenum = totalrow / pagesize;
		} else {
			pagenum = totalrow / pagesize + 1;
		}
		// Only a page past the end is reset. A current of 0 or below is returned unchanged.
		if (pagenum < current) {
			newcurrent = 1;
		} else {
			newcurrent = current;
		}
		return newcurrent;
	}

	public Map loadTreeXml(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		// A missing "dict" key becomes the text "null" rather than throwing.
		String dict = paramM.get("dict") + "";

		// 字典替换，分大小版本
		if (dict.equalsIgnoreCase("FA_CardType")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) { // 版本判断在dictManager中
				dict = "FA_CardTypeG";
			}
		}
		if (dict.equalsIgnoreCase("FA_UseStatus")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) { // 版本判断在dictManager中
				dict = "FA_UseStatusG";
			}
		}

		Table table = null;
		try {
			table = DictUtil.getTable("", dict);
		} catch (Exception e) {
			String msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
			e.printStackTrace();
			return rtnMap;
		}

		// 修复空字段
		commonDealing.nullUpdate(table, dbsvr);

		String dictXmlStr = "";
		if (table.getName().equalsIgnoreCase("GL_Account")) { // 会计科目
			dictXmlStr = getGLAccountTreeXml(table);
		} else {
			dictXmlStr = getTreeXmlNew(table);
		}
		rtnMap.put("xml", dictXmlStr);
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	public Map loadTreeDict(Map paramM) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		DictBean db = new DictBean();
		String dictXmlStr = "";
		String dict = paramM.get("dict") + "";
		// 字典替换，分大小版本
		if (dict.equalsIgnoreCase("FA_CardType")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) { // 版本判断在dictManager中
				dict = "FA_CardTypeG";
			}
		}
		if (dict.equalsIgnoreCase("FA_UseStatus")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) { // 版本判断在dictManager中
				dict = "FA_UseStatusG";
			}
		}
		// Holds the swapped name on this instance and is overwritten on every call.
		dictVersionChange = dict;

		Map<String, Object> rtnMap = new HashMap<String, Object>();

		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		String msg = "";
		Table table = null;
		int totalrow = 0;
		try {
			table = DictUtil.getTable(path, dict);
			totalrow = dictManager.getTotalRow(table);
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
			e.printStackTrace();
			return rtnMap;
		}

		// 处理层次
		commonDealing.iLevelUpdate(table, dbsvr);

		// 修复空字段
		commonDealing.nullUpdate(table, dbsvr);

		if (table.getName().equalsIgnoreCase("GL_Account")) { // 会计科目
			dictXmlStr = getGLAccountTreeXml(table);
			Map mapTem = GL_Account_getCustomerAndSupplyer();
			rtnMap.put("customerItemIndex", mapTem.get("customerItemIndex") + "");
			rtnMap.put("supplierItemIndex", mapTem.get("supplierItemIndex") + "");

			// When this check is true, the trade initialisation is skipped and no resultmessageA
			// or resultmessageB is returned.
			if (accountDealing.checkHasAccFun()) {
				rtnMap.put("otherString_have", "false");
			} else {
				Map ppAccMap = getTradeInit(paramM);
				String ppAccSucflag = ppAccMap.get("sucflag") + "";
				String ppAccMsg = ppAccMap.get("msg") + "";
				rtnMap.put("resultmessageA", ppAccSucflag);
				rtnMap.put("resultmessageB", ppAccMsg);
				rtnMap.put("otherString_have", "true");
			}

		} else {
			dictXmlStr = getTreeXmlNew(table);
		}

		boolean hflag = false;
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			// Set if any field is shown as "H", compared case-insensitively. The loop still visits
			// every field.
			if (f.getShow().equalsIgnoreCase("H")) {
				hflag = true;
			}
		}

		if (table.getName().equalsIgnoreCase("GL_Account")) { // 会计科目
			rtnMap.put("vVersion", dictManager.getVersion());
		}

		rtnMap.put("hflag", hflag);

		setOtherStr(table, db);
		db.setTotalrow(totalrow);

		rtnMap.put("xml", dictXmlStr);
		rtnMap.put("totalrow", totalrow);
		rtnMap.put("table", table);
		rtnMap.put("msg", msg);

		rtnMap.put("AccountLineArr", db.getAccountLineArr());
		rtnMap.put("nameStr", db.getNameStr());
		rtnMap.put("cnnameStr", db.getCnnameStr());
		rtnMap.put("widthStr", db.getWidthStr());
		rtnMap.put("webtypeStr", db.getWebtypeStr());
		rtnMap.put("datatypeStr", db.getDatatypeStr());
		rtnMap.put("addedithtml", db.getAddedithtml());
		rtnMap.put("tabArray", db.getTabArray());

		return rtnMap;
	}

	public DictBean loadSelDict(Map allmap) {
		String dict = (String) allmap.get("dict");
		HashMap condition = (HashMap) allmap.get("condition");
		HashMap resultitem = (HashMap) allmap.get("resultitem");
		// A missing "current" or "pagesize" key becomes "null", and Integer.parseInt then throws
		// NumberFormatException.
		int current = Integer.parseInt(allmap.get("current") + "");
		int pagesize = Integer.parseInt(allmap.get("pagesize") + "");
		DictBean db = new DictBean();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		String msg = "";
		Table table = null;
		try {
			table = DictUtil.getTable(path, dict);
		} catch (Exception e) {
			// The error is only recorded here and loading continues. A later failure overwrites
			// this message, so only the last error is kept.
			msg = "找不到基础设置定义文件或文件定义错误！";
			e.printStackTrace();
		}
		int totalrow = 0;
		try {
			totalrow = dictManager.getCondRow(table, condition, resultitem);
		} catch (Exception e) {
			msg = "数据检索出错，请检查数据表，删除不良数据！";
			e.printStackTrace();
		}
		// 0 takes the table's default size, and -1 means all rows on one page. Because the 0 check
		// runs first, a table default of -1 also ends up as totalrow.
		if (pagesize == 0) {
			pagesize = table.getPagesize();
		}
		if (pagesize == -1) {
			pagesize = totalrow;
		}
		List datalist = new ArrayList();
		// 查询本页数据
		try {
			datalist = dictManager.getCondPageData(table, condition, resultitem, current, pagesize, totalrow);
		} catch (Exception e) {
			msg = "数据检索出错，请检查数据表，删除不良数据！";
			e.printStackTrace();
		}

		String dictXmlStr = getListXml(datalist, table);
		db.setXml(dictXmlStr);
		setSelOtherStr(table, db, resultitem);
		db.setCurrent(current);
		db.setPagesize(pagesize);
		db.setTotalrow(totalrow);
		db.setTable(table);
		db.setMsg(msg);
		return db;
	}

	public List loadSelectDict(String table, String[] condition, String[] resultitem) {
		List datalist = dictManager.getSelectData(table, condition, resultitem);
		return datalist;
	}

	public DictBean loadZjm(String dict, String zjm) {
		DictBean db = new DictBean();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = null;
		String msg = "";
		try {
			table = DictUtil.getTable(path, dict);
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			db.setMsg(msg);
			return db;
		}
		List datalist = dictManager.getZjmData(table, zjm);
		String xml = "";
		// XML is built only when more than one row matches. A single match leaves xml empty, but
		// the row is still set on the bean.
		if (datalist != null && datalist.size() > 1) {
			xml = getListXml(datalist, table);
		}

		db.setTable(table);
		db.setDatalist(datalist);
		db.setTotalrow(datalist == null ? 0 : datalist.size());
		db.setXml(xml);
		setOtherStr(table, db);
		return db;
	}

	/**
	 * 会计账户id过滤条件数据
	 */
	public List filterAcData(String dict, String id) {
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = null;
		try {
			table = DictUtil.getTable(path, dict);
		} catch (Exception e) {

		}
		List datalist = dictManager.getZjmData(table, id);
		return datalist;
	}

	/**
	 * 根据自定义条件获取结果数据以及总行数
	 */
	public List loadAC(String table, String[] queryfArr, int pagesize, String value) {
		int totalrow = 0;
		try {
			// If counting fails, totalrow stays 0 and the data query still runs.
			totalrow = dictManager.getTotalRow(table, queryfArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List datalist = dictManager.getAcData(table, queryfArr, pagesize, value, totalrow);
		return datalist;
	}

	/**
	 * 自动完成查询结果数据以及总行数
	 */
	public List loadAC(String table, String dmfield, String mcfield, int pagesize, String value) {
		// The code field is searched first, then the name field.
		String queryfArr[] = { dmfield, mcfield };
		int totalrow = 0;
		try {
			totalrow = dictManager.getTotalRow(table, queryfArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List datalist = dictManager.getAcData(table, queryfArr, pagesize, value, totalrow);
		return datalist;
	}
}
