/*
 * Records tax-amount matches between rows of an input-invoice table and a special-invoice table.
 * Each match group gets a number one above the current maximum in TX_TAXAMTMatch, one insert row
 * is written per invoice pair, and then makeMatchSign stamps that number onto the source rows.
 * When the invoice table is TX_InputSumVATInvoice, makeMatchSign also sets iDeduction to 1 on the
 * TX_InputVATInvoice rows that reference it. unMatch works backward: it deletes the match rows,
 * clears the numbers, and sets iDeduction to -1. The auto methods pair rows with equal amount, or
 * equal amount and tax number, and call matchOneRecord for each pair. The three match methods are
 * synchronized on the class, so inside one JVM no two of them read the same maximum number.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抵扣勾选ALGO
 * 
 */
public class MatchService {

	// ---------------------------------------------------------------------------------------
	// ---------------------------------核心部分--------------------------------------------------
	// ---------------------------------------------------------------------------------------

	/**
	 * 一对一匹配最小的数据
	 * 
	 * @param invTable
	 *            进项发票表名
	 * @param vouTable
	 *            增值税专用发票表名
	 * @param cInvGUID
	 *            进项发票GUID
	 * @param cVouGUID
	 *            专票GUID
	 * @param iInvTaxAmount
	 *            进项发票金额
	 * @param iVouTaxAmount
	 *            专票金额
	 * @param iDir
	 *            是否正向
	 * @param db
	 *            数据库
	 */
	public static synchronized void matchOneRecord(DbSvr db, String invTable, String vouTable, String cInvGUID, String cVouGUID,
			Number iInvTaxAmount, Number iVouTaxAmount, int iDir) {
		// The semicolon-separated fields line up with the values array by position, and iStatus is
		// always written as 1.
		String insertFields = "cGUID;iMatchNumber;cInvSumGUID;cVouSumGUID;iInvTaxAmount;iVouTaxAmount;iDir;iStatus";
		Crud crud = new Crud("TX_TAXAMTMatch");
		Object[] values = new Object[8];
		values[0] = SimpleKey.getInstance().genKey();
		// The number is read before the insert, so this match row gets max+1 and becomes the new
		// maximum.
		int iMatchNumber = getNextMatchNo(db);
		values[1] = iMatchNumber;
		values[2] = cInvGUID;
		values[3] = cVouGUID;
		values[4] = iInvTaxAmount;
		values[5] = iVouTaxAmount;
		values[6] = iDir;
		values[7] = 1;
		crud.define(insertFields, values);

		db.execute(crud.getInsertEso());
		List<Map> list = new ArrayList<Map>();
		Map invMark = new HashMap();
		invMark.put("tableName", invTable);
		invMark.put("cGUID", cInvGUID);
		invMark.put("iMatchNumber", iMatchNumber);
		list.add(invMark);
		Map vouMark = new HashMap();
		vouMark.put("tableName", vouTable);
		vouMark.put("cGUID", cVouGUID);
		vouMark.put("iMatchNumber", iMatchNumber);
		list.add(vouMark);
		// Both rows are stamped with the same match number, so unMatch can find them later by
		// number alone.
		makeMatchSign(db, list);
	}

	/**
	 * 一对多匹配数据
	 * 
	 * @param invTable
	 *            进项发票表名
	 * @param vouTable
	 *            增值税专用发票表名
	 * @param invMap
	 *            进项发票
	 * @param vouList
	 *            专票集合
	 * @param iDir
	 *            是否正向
	 * @param db
	 *            数据库
	 */
	public static synchronized void matchRecords_one2More(DbSvr db, String invTable, String vouTable, Map invMap,
			List<Map> vouList, int iDir) {
		String insertFields = "cGUID;iMatchNumber;cInvSumGUID;cVouSumGUID;iInvTaxAmount;iVouTaxAmount;iDir;iStatus";
		int iMatchNumber = getNextMatchNo(db);
		List<Eso> esos = new ArrayList<Eso>();
		// The invoice amount is shared out across the vouchers in list order.
		Double invLeftAmount = ((Number) invMap.get("iTaxAmount")).doubleValue();// 剩余金额

		List<Map> updateMatchSignlist = new ArrayList<Map>();
		Map m = new HashMap();
		m.put("tableName", invTable);
		m.put("cGUID", invMap.get("cGUID"));
		m.put("iMatchNumber", iMatchNumber);
		updateMatchSignlist.add(m);

		for (Map vou : vouList) {
			Crud crud = new Crud("TX_TAXAMTMatch");
			Object[] values = new Object[8];
			values[0] = SimpleKey.getInstance().genKey();
			values[1] = iMatchNumber;
			values[2] = invMap.get("cGUID");
			values[3] = vou.get("cGUID");
			// Each voucher takes its full amount while the remainder covers it. A voucher larger
			// than the remainder, or the last voucher, takes whatever remains. Example: invoice
			// 100 with vouchers 60 and 50 gives 60 then 40; invoice 50 with vouchers 60 and 30
			// gives 50 then 0.
			if (invLeftAmount < ((Number) vou.get("iTaxAmount")).doubleValue()
					|| vouList.lastIndexOf(vou) == vouList.size() - 1) {// 最后一个或者小于去最小的
				values[4] = invLeftAmount;
				invLeftAmount = (double) 0;
			} else {
				values[4] = vou.get("iTaxAmount");
				invLeftAmount = invLeftAmount - ((Number) vou.get("iTaxAmount")).doubleValue();
			}
			// The voucher side always records the full voucher amount; only the invoice side holds
			// the allocated share.
			values[5] = vou.get("iTaxAmount");
			values[6] = iDir;
			values[7] = 1;
			crud.define(insertFields, values);
			esos.add(crud.getInsertEso());

			Map vouMark = new HashMap();
			vouMark.put("tableName", vouTable);
			vouMark.put("cGUID", vou.get("cGUID"));
			vouMark.put("iMatchNumber", iMatchNumber);
			updateMatchSignlist.add(vouMark);
		}
		// All the match rows are inserted before any source row is stamped.
		db.executeAllEso(esos);
		makeMatchSign(db, updateMatchSignlist);
	}

	/**
	 * 多对一匹配数据
	 * 
	 * @param invTable
	 *            进项发票表名
	 * @param vouTable
	 *            增值税专用发票表名
	 * @param vouMap
	 *            专票
	 * @param invList
	 *            进项发票集合
	 * @param iDir
	 *            是否正向
	 * @param db
	 *            数据库
	 */
	public static synchronized void matchRecords_more2One(DbSvr db, String invTable, String vouTable, Map vouMap, List<Map> invList,
			int iDir) {
		String insertFields = "cGUID;iMatchNumber;cInvSumGUID;cVouSumGUID;iInvTaxAmount;iVouTaxAmount;iDir;iStatus";
		int iMatchNumber = getNextMatchNo(db);
		List<Eso> esos = new ArrayList<Eso>();
		// Works like the one-to-many case with the roles swapped: the voucher amount is shared out
		// across the invoices in list order.
		Double vouLeftAmount = ((Number) vouMap.get("iTaxAmount")).doubleValue();// 剩余金额

		List<Map> updateMatchSignlist = new ArrayList<Map>();
		Map m = new HashMap();
		m.put("tableName", vouTable);
		m.put("cGUID", vouMap.get("cGUID"));
		m.put("iMatchNumber", iMatchNumber);
		updateMatchSignlist.add(m);

		for (Map inv : invList) {
			Crud crud = new Crud("TX_TAXAMTMatch");
			Object[] values = new Object[8];
			values[0] = SimpleKey.getInstance().genKey();
			values[1] = iMatchNumber;
			values[2] = inv.get("cGUID");
			values[3] = vouMap.get("cGUID");
			values[4] = inv.get("iTaxAmount");

			// Example: voucher 100 with invoices 70 and 40 records 70 then 30 on the voucher side,
			// while the invoice side keeps 70 and 40.
			if (vouLeftAmount < ((Number) inv.get("iTaxAmount")).doubleValue()
					|| invList.lastIndexOf(inv) == invList.size() - 1) {// 最后一个或者小于去最小的
				values[5] = vouLeftAmount;
				vouLeftAmount = (double) 0;
			} else {
				values[5] = inv.get("iTaxAmount");
				vouLeftAmount = vouLeftAmount - ((Number) inv.get("iTaxAmount")).doubleValue();
			}

			values[6] = iDir;
			values[7] = 1;
			crud.define(insertFields, values);
			esos.add(crud.getInsertEso());

			Map invMark = new HashMap();
			invMark.put("tableName", invTable);
			invMark.put("cGUID", inv.get("cGUID"));
			invMark.put("iMatchNumber", iMatchNumber);
			updateMatchSignlist.add(invMark);
		}
		db.executeAllEso(esos);
		makeMatchSign(db, updateMatchSignlist);
	}

	/**
	 * 取下一个匹配号
	 * 
	 * @param db
	 *            数据库
	 * @return
	 */
	public static int getNextMatchNo(DbSvr db) {
		Number maxNo = db.getNumberResult("select max(iMatchNumber) from TX_TAXAMTMatch");
		// A null maximum, as from an empty table, starts numbering at 1; a maximum of 7 gives 8.
		if (maxNo == null) {
			return 1;
		}
		return maxNo.intValue() + 1;
	}

	/**
	 * 标记勾选结果到相应的表中,需要知道表名和GUID
	 */
	public static void makeMatchSign(DbSvr db, List<Map> l) {
		List<Eso> esos = new ArrayList<Eso>();
		for (Map m : l) {
			// Each map must carry tableName, cGUID and iMatchNumber, and it sets the number on the
			// row with that cGUID.
			Crud crud = new Crud(m.get("tableName").toString());
			crud.define("iMatchNumber", m.get("iMatchNumber"));
			crud.defineCondition("cGUID", m.get("cGUID"));
			esos.add(crud.getUpdateEso());
		}
		db.executeAllEso(esos);
		MatchService matchService = new MatchService();
		matchService.updateInv(db, l);
	}

	/**
	 * 更新发票表
	 */
	public void updateInv(DbSvr db, List<Map> l) {
		List<Eso> esos = new ArrayList<Eso>();
		for (Map m : l) {

			// Only entries for TX_InputSumVATInvoice, compared without regard to case, change
			// iDeduction; entries for the other table add nothing here.
			if (m.get("tableName").toString().equalsIgnoreCase("TX_InputSumVATInvoice")) {
				Crud crud = new Crud("TX_InputVATInvoice");
				crud.define("iDeduction", "1");
				crud.defineCondition("cSumOutVATID", m.get("cGUID"));
				esos.add(crud.getUpdateEso());
			}
		}
		db.executeAllEso(esos);

	}

	/**
	 * Sets iDeduction to -1 for every map given, with no table check, so it depends on selectGUID
	 * passing in summary-invoice guids only.
	 */
	public void updateInvN(DbSvr db, List<Map> l) {

		List<Eso> esos = new ArrayList<Eso>();
		for (Map m : l) {
			Crud crud = new Crud("TX_InputVATInvoice");
			crud.define("iDeduction", "-1");
			crud.defineCondition("cSumOutVATID", m.get("cGUID"));
			esos.add(crud.getUpdateEso());
		}
		db.executeAllEso(esos);
	}

	/**
	 * 删除勾选结果
	 */
	public static void deleteMatchSignByNo(DbSvr db, List<Map> l) {
		List<Eso> esos = new ArrayList<Eso>();
		for (Map m : l) {
			Crud crud = new Crud(m.get("tableName").toString());
			// Clears the number on every row that carries it, matching by number instead of by
			// cGUID.
			crud.define("iMatchNumber", (Number) null);// 勾选号抹去
			crud.defineCondition("iMatchNumber", m.get("iMatchNumber"));
			esos.add(crud.getUpdateEso());
		}

		MatchService matchService = new MatchService();
		// The guid lookup has to run before the numbers are cleared, because it searches by
		// iMatchNumber and would find no rows afterwards.
		List list = matchService.selectGUID(db, l);

		db.executeAllEso(esos);

		matchService.updateInvN(db, list);
	}

	/**
	 * 查询GUID
	 */
	public List selectGUID(DbSvr db, List<Map> l) {
		List list = new ArrayList<Map>();
		for (Map m : l) {
			if (m.get("tableName").toString().equalsIgnoreCase("TX_InputSumVATInvoice")) {
				String sql = "select cGUID as cGUID from TX_InputSumVATInvoice where iMatchNumber=?";
				// Collects the summary-invoice rows that still hold this match number; maps for
				// other tables add no rows.
				List guid = db.getListResult(sql, new Object[] { m.get("iMatchNumber") });
				list.addAll(guid);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------------------------------
	// -------------------------------自动勾选部分----------------------------------------------
	// ---------------------------------------------------------------------------------------

	/**
	 * 自动勾选金额相等的进行一对一非关联勾选
	 * 
	 * @param db
	 *            数据库
	 * @param invTable
	 *            进项表名
	 * @param vouTable
	 *            专票表名
	 * @param invList
	 * @param vouList
	 * @param iDir
	 *            方向
	 */
	public static void autoMatchByAMT(DbSvr db, String invTable, String vouTable, List<Map> invList, List<Map> vouList,
			int iDir) {
		// 一对一匹配
		// 把金额相等的放到一起
		Map<Number, List> invMap = new HashMap<Number, List>();
		Map<Number, List> vouMap = new HashMap<Number, List>();
		// 按金额分组
		for (Map m : invList) {
			// Amounts are grouped by Number equality, so only values equal as map keys fall into
			// the same group.
			Number amt = (Number) m.get("iTaxAmount");
			if (invMap.containsKey(amt)) {
				invMap.get(amt).add(m.get("cGUID"));
			} else {
				List l = new ArrayList();
				l.add(m.get("cGUID"));
				invMap.put(amt, l);
			}
		}

		// 按金额分组
		for (Map m : vouList) {
			Number amt = (Number) m.get("iTaxAmount");
			if (vouMap.containsKey(amt)) {
				vouMap.get(amt).add(m.get("cGUID"));
			} else {
				List l = new ArrayList();
				l.add(m.get("cGUID"));
				vouMap.put(amt, l);
			}
		}

		// 遍历一重
		for (Number key : invMap.keySet()) {
			if (vouMap.containsKey(key)) {
				List invGUIDList = invMap.get(key);
				List vouGUIDList = vouMap.get(key);
				// Pairs the i-th invoice with the i-th voucher up to the smaller group size.
				// Example: three invoices and two vouchers of 500 give two matches, each with its
				// own number, and leave one invoice unmatched.
				int size = invGUIDList.size() > vouGUIDList.size() ? vouGUIDList.size() : invGUIDList.size();
				for (int i = 0; i < size; i++) {
					matchOneRecord(db, invTable, vouTable, invGUIDList.get(i).toString(), vouGUIDList.get(i).toString(),
							key, key, iDir);
				}
			}
		}
	}

	/**
	 * 自动勾选金额和税号都相等的
	 * 
	 * @param db
	 * @param invTable
	 * @param vouTable
	 * @param invList
	 * @param vouList
	 * @param iDir
	 */
	public static void autoMatchByNoAndAMT(DbSvr db, String invTable, String vouTable, List<Map> invList,
			List<Map> vouList, int iDir) {
		// 一对一匹配
		// 把金额和税号相等的放到一起
		Map<String, List> invMap = new HashMap<String, List>();
		Map<String, List> vouMap = new HashMap<String, List>();
		
		for (Map m : invList) {
			// The key joins amount and tax number as text, e.g. 100.5 and A1 give "100.5,A1".
			String key = m.get("iTaxAmount") + "," + m.get("cTaxNo");
			if (invMap.containsKey(key)) {
				invMap.get(key).add(m.get("cGUID"));
			} else {
				List l = new ArrayList();
				l.add(m.get("cGUID"));
				invMap.put(key, l);
			}
		}

		for (Map m : vouList) {
			String key = m.get("iTaxAmount") + "," + m.get("cTaxNo");
			if (vouMap.containsKey(key)) {
				vouMap.get(key).add(m.get("cGUID"));
			} else {
				List l = new ArrayList();
				l.add(m.get("cGUID"));
				vouMap.put(key, l);
			}
		}

		// 遍历一重
		for (String s : invMap.keySet()) {
			if (vouMap.containsKey(s)) {
				List invGUIDList = invMap.get(s);
				List vouGUIDList = vouMap.get(s);
				int size = invGUIDList.size() > vouGUIDList.size() ? vouGUIDList.size() : invGUIDList.size();
				
				// The amount is read back from the text before the first comma and passed as a
				// Double to both sides of each match.
				Number amt = Double.parseDouble(s.split(",")[0] );
				
				for (int i = 0; i < size; i++) {
					matchOneRecord(db, invTable, vouTable, invGUIDList.get(i).toString(), vouGUIDList.get(i).toString(),
							amt, amt, iDir);
				}
			}
		}
	}

	/**
	 * 取消勾选根据匹配号
	 * 
	 * @param nos
	 *            号码集合
	 */
	public static void unMatch(DbSvr db, String invTable, String vouTable, List nos) {
		List<Eso> deleteEsos = new ArrayList<Eso>();
		List<Map> list = new ArrayList<Map>();

		// For each match number, a delete is queued and an unstamp entry is built for each of the
		// two tables.
		for (Object o : nos) {
			Crud crud = new Crud("TX_TAXAMTMatch");
			crud.defineCondition("iMatchNumber", o);
			deleteEsos.add(crud.getDeleteEso());
			Map invMark = new HashMap();
			invMark.put("tableName", invTable);
			invMark.put("iMatchNumber", o);
			list.add(invMark);
			Map vouMark = new HashMap();
			vouMark.put("tableName", vouTable);
			vouMark.put("iMatchNumber", o);
			list.add(vouMark);
		}

		// The match rows are deleted first; the source rows are then unstamped and their deduction
		// flags reset.
		db.executeAllEso(deleteEsos);
		deleteMatchSignByNo(db, list);
	}

	/**
	 * 是否已经有关系了
	 * 
	 * @param db
	 * @param tableName
	 * @param cGUID
	 * @return
	 */
	public static boolean isMatched(DbSvr db, String tableName, String cGUID) {
		// Uses SQL Server's TOP 1, so only the first row with this cGUID is checked; the table
		// name is inserted into the SQL text directly.
		Number iMatchNumber = db.getNumberResult(
				"select top 1 iMatchNumber from " + tableName + " where cGUID=?", cGUID);
		// Returns false when the query gives no number, whether no row has this cGUID or the first
		// row has no match number.
		if (iMatchNumber == null) {
			return false;
		}
		return true;
	}

}
