/*
 * Static helpers for general-ledger account-book queries, mostly working on rows held as Maps. The
 * amount helpers roll leaf-account amounts up to parent accounts via dotted full codes, fold debit
 * and credit sums into opening balances, and filter rows by zero amounts or balance direction. The
 * query helpers narrow auxiliary-item and account code ranges and build combo-box layouts for
 * auxiliary filters, passing inputs and results through the DataMsgBus. Other helpers resolve the
 * native currency, which is cached in the session after the first lookup, and format print
 * headers, precisions and period text.
 */
package com.meltavan.a6.finance.gl.refer.acctassistdynrow.util;

import com.meltavan.a6.common.dataRight.impl.RightConstructSqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicHelp.Inline;
import com.meltavan.platform.view.basicWidget.Combox;
import com.meltavan.platform.view.layout.BandLayout;
import com.meltavan.a6.finance.business.voucher.util.Key;
import com.meltavan.a6.finance.business.accountbook.util.MapUtil;
import com.meltavan.a6.finance.business.accountbook.util.MathUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Util {
	/**
	 * 将选择的科目金额累加到其所有上级科目
	 * @param mapList 科目列表
	 * @param sumFields 需累加的字段， 用':'分隔
	 * @param keyFields 区分不同记录的字段，用','分隔
	 */
	public static Map<String, Map> addMxzAcctToSupAcct(List<Map> mapList, String sumFields, String keyFields) {
		// supAcctMap maps each row's full code to its ancestor codes, and acctCodeSet gathers the
		// distinct ancestors so that one query can fetch all of them.
		Map<String, String[]> supAcctMap = new HashMap<String, String[]>();
		Set<String> acctCodeSet = new HashSet<String>(); //所有上级科目的科目代码
		for (Map map : mapList) {
			// Every row must carry cFullCode, because toString is called on it directly.
			String fullCode = map.get("cFullCode").toString();
			// For "1001.01.02" this yields ["1001","100101"]. A single-segment code returns null
			// and is left out of both collections.
			String[] supFulls = getSupAcctCodes(fullCode); // 存入Map
			if (supFulls != null && supFulls.length > 0) {
				supAcctMap.put(fullCode, supFulls);
				for (String item : supFulls) {
					acctCodeSet.add(item);
				}
			}
		}

		Map<String, Map>  acctMap = new HashMap<String, Map>();  //上级科目的币种和计量单位
		if (!acctCodeSet.isEmpty()) { //查询所有上级科目
			// The WHERE clause is a chain of cCode equality tests joined by OR, one per distinct
			// ancestor. The set is non-empty here, so the clause is never empty.
			StringBuilder sql = new StringBuilder("select cCode,cCurGUID,cUomGUID from gl_account where ");
			boolean firstFlag = true;
			for (String acct : acctCodeSet) {
				if (firstFlag) {
					firstFlag = false;
				} else {
					sql.append(" or ");
				}
				sql.append("cCode='").append(acct).append("' ");
			}
			// Rows are indexed by cCode so that each ancestor's own currency and unit can be
			// looked up below.
			List<Map> subAcctList = (List<Map>) DbSvr.getDbService(null).getListResult(sql.toString());
			for (Map item : subAcctList) {
				acctMap.put(item.get("cCode").toString(), item);
			}
		}
		// A TreeMap with MapUtil.MyComparator keeps the merged rows ordered by key, which a
		// HashMap would not.
		Map<String, Map> finalMap = new TreeMap<String, Map>(new MapUtil.MyComparator()); //在目标Map中追加
		for (Map map : mapList) {
			// Rows whose keyFields values match merge into one entry. The first one is copied into
			// a new map, so later additions go to the copy and not to the caller's row.
			String key = Key.getKey(map, keyFields);

			Map amt = finalMap.get(key);
			if (amt == null) {
				Map item = new HashMap();
				item.putAll(map);
				finalMap.put(key, item);
			} else {
				// A duplicate key folds this row's sumFields into the stored entry, using the
				// row's own currency and unit.
				MathUtil.addTo(map, amt, sumFields, (String) map.get("cCurGUID"), (String) map.get("cUomGUID"));
			}

			//然后累加到各上级科目
			String[] AcctFulls = supAcctMap.get(map.get("cFullCode").toString());
			if (AcctFulls != null) {
				for (String AcctFull : AcctFulls) {
					// Each ancestor code must have a gl_account row. If it does not, amtInfo is
					// null and the following get call throws.
					Map amtInfo = acctMap.get(AcctFull);
					String cCurGUID = (String) amtInfo.get("cCurGUID");
					String cUomGUID = (String) amtInfo.get("cUomGUID");
					Map supFrom = new HashMap();
					// The ancestor row takes the key fields from the leaf but uses the ancestor's
					// currency and unit, and cAcctCode is then replaced so that the key groups
					// under the ancestor.
					MapUtil.copyTo(map, supFrom, keyFields, cCurGUID, cUomGUID);
					supFrom.put("cAcctCode", AcctFull);
					String newKey = Key.getKey(supFrom, keyFields);
					Map supTo = finalMap.get(newKey); // 非末级科目的金额
					// The first leaf to reach an ancestor seeds its amounts, and later leaves add
					// to them. For example, leaves 1001.01 at 100 and 1001.02 at 50, with equal
					// other key fields, give 1001 a total of 150.
					if (supTo == null) {
						MapUtil.copyTo(map, supFrom, sumFields, cCurGUID, cUomGUID);
						finalMap.put(newKey, supFrom);
					} else {
						MathUtil.addTo(map, supTo, sumFields, cCurGUID, cUomGUID);
					}
				}
			}
		}
		return finalMap;
	}

	/**
	 * 将本年借方发生额，贷方发生额累加到期初余额
	 * @param mapList 期初数据
	 * @param detailMap 借贷发生额数据
	 * @param okey 分组的关键字
	 * @param skip1 跳过无发生额并且期末=0的记录
	 * @param skip2 跳过无发生额的记录
	 */
	public static List<Map> addVouSumToInit(List<Map> mapList, Map<String, Map> detailMap, String okey, String skip1, String skip2) {
		// Passing skip3 as "1" means rows whose end balance is zero are always dropped in this
		// variant.
		return addVouSumToInit(mapList, detailMap, okey, skip1, skip2, "1");
	}
	
	/**
	 * 将本年借方发生额，贷方发生额累加到期初余额
	 * @param detailMap 期初数据
	 * @param initMap 借贷发生额数据
	 * @param okey 分组的关键字
	 * @param skip1 跳过无发生额并且期末=0的记录
	 * @param skip2 跳过无发生额的记录
	 * @param skip3 是否跳过期末=0的记录
	 */
	public static List<Map> addVouSumToInit(List<Map> detailMap, Map<String, Map> initMap, String okey, String skip1, String skip2, String skip3) {
		// detailMap is the list of rows carried forward. initMap holds the debit and credit rows
		// keyed by okey, and is read only for those fields.
		List<Map> newList = new ArrayList<Map>();
		Map temp = null;
		for (Map item : detailMap) {
			String cCurGUID = (String) item.get("cCurGUID");
			String cUomGUID = (String) item.get("cUomGUID");
			// End fields start equal to the opening fields, so for a row with no movement endRet
			// reflects the opening balance.
			MapUtil.copyTo(item, "{iInit}:iInitDir", item, "{iEnd}:iEndDir", cCurGUID, cUomGUID); // 期初匹配期末好处理，就提前了
			int endRet = MathUtil.getMapValue(item, "iEndAMT").compareTo(BigDecimal.ZERO);
			if (initMap != null && !initMap.isEmpty()) {
				// okey must name the fields whose Key.getKey value matches the keys of initMap.
				Map init = initMap.get(Key.getKey(item, okey));
				if (init == null) {
					// For a row with no movement, skip2 "1" drops it outright. Otherwise skip1 "1"
					// drops it only when the end balance is zero.
					if ("1".equals(skip2)) {
						continue;
					} else if ("1".equals(skip1) && endRet == 0){
						continue;
					}
				} else {
					// Debit and credit are copied onto the row, added into the year totals, and
					// the end balance is recomputed using the row's balance direction.
					MapUtil.copyTo(init, item, "{iDebit}:{iCredit}", cCurGUID, cUomGUID); // 借贷重登
					MathUtil.addTo(init, "{iDebit}:{iCredit}", item, "{iYearDebit}:{iYearCredit}",
							(String) item.get("cCurGUID"), (String) item.get("cUomGUID")); // 生成本年累计发生
					String bdir = item.get("iBalanceDir").toString();
					MathUtil.calculate(item, "iEnd", init, item, "iEnd", bdir);
					MathUtil.addDirByInit(item, "iEnd", bdir);
					// The end amount has just changed, so endRet must be recomputed before the
					// skip3 test.
					endRet = MathUtil.getMapValue(item, "iEndAMT").compareTo(BigDecimal.ZERO);
				}
			} else {
				if ("1".equals(skip2)) {
					continue;
				} else if ("1".equals(skip1) && endRet == 0){
					continue;
				}
			}
			// skip3 is applied after the others. With skip1 and skip2 "0" and skip3 "1", a row
			// with no movement and a zero opening balance is still dropped.
			if ("1".equals(skip3) && endRet == 0) {
				continue;
			}
			newList.add(item);
		}
		return newList;
	}

	/**
	 * 合并期初列表和发生额列表
	 * @param supInits 期初
	 * @param suppVous 发生
	 */
	public static List<Map> addInitAndVouSum(List<Map> supInits, List<Map> suppVous, String okey) {
		// addAll is true here, so every merged row is returned and the null flags are never read.
		return addInitAndVouSum(supInits, suppVous, okey, true, null, null, null, null);
	}

	public static List<Map> addInitAndVouSum(List<Map> supInits, List<Map> suppVous, String okey, String zeroAllFlag, String zeroPairFlag, String checkDirFlag, String dirFlag) {
		// addAll is false here, so each merged row must pass isShow with the given flags.
		return addInitAndVouSum(supInits, suppVous, okey, false, zeroAllFlag, zeroPairFlag, checkDirFlag, dirFlag);
	}

	private static List<Map> addInitAndVouSum(List<Map> supInits, List<Map> suppVous, String okey, boolean addAll, String zeroAllFlag, String zeroPairFlag, String checkDirFlag, String dirFlag) {
		List<Map> result = new ArrayList<Map>();
		Map temp = null;
		// Walks both lists as a merge on okey, so both must be sorted in the same key order. Head
		// elements are removed as they are consumed, which changes the caller's lists.
		while (supInits.size() > 0 && suppVous.size() > 0) {
			Map supInit = supInits.get(0);
			String cCurGUID = (String) supInit.get("cCurGUID");
			String cUomGUID = (String) supInit.get("cUomGUID");
			// The opening balance is copied to end on every pass, so an opening-only row already
			// carries its end balance when it is emitted.
			MapUtil.copyTo(supInit, "{iInit}", "{iEnd}", (String) supInit.get("cCurGUID"), (String) supInit.get("cUomGUID")); // 期初匹配期末好处理，就提前了
			Map suppVou = suppVous.get(0);
			int ret = MapUtil.compare(supInit, suppVou, okey);
			// The voucher key sorts first, so this is a movement row with no opening row. The row
			// is given an opening direction, and its year totals and end balance come from the
			// movement alone.
			if (ret > 0) {
				Map calc = suppVou;
				calc.put("iInitDir", "\u5e73");
				MapUtil.copyTo(calc, "{iDebit}:{iCredit}", "{iYearDebit}:{iYearCredit}", (String) calc.get("cCurGUID"), (String) calc.get("cUomGUID")); // 生成本年累计发生
				MathUtil.calculate(null, "", calc, calc, "iEnd", calc.get("iBalanceDir").toString());
				MathUtil.addDirByInit(calc, "iEnd");
				if (addAll || isShow(calc, zeroAllFlag, zeroPairFlag, checkDirFlag, dirFlag)) {
					result.add(calc);
				}
				suppVous.remove(0);
			} else if (ret < 0) {
				Map calc = supInit;
				if (addAll || isShow(calc, zeroAllFlag, zeroPairFlag, checkDirFlag, dirFlag)) {
					result.add(calc);
				}
				supInits.remove(0);
			} else {
				// The keys are equal, so the movement is merged into the opening row and only that
				// row is emitted.
				Map calc = supInit;
				MapUtil.copyTo(suppVou, calc, "{iDebit}:{iCredit}", cCurGUID, cUomGUID); // 将借贷发生额复制到期初记录
				MathUtil.addTo(suppVou, "{iDebit}:{iCredit}", calc, "{iYearDebit}:{iYearCredit}", cCurGUID, cUomGUID); //生成本年累计发生
				MathUtil.calculate(calc, "iEnd", suppVou, calc, "iEnd", calc.get("iBalanceDir").toString());
				MathUtil.addDirByInit(calc, "iEnd");
				if (addAll || isShow(calc, zeroAllFlag, zeroPairFlag, checkDirFlag, dirFlag)) {
					result.add(calc);
				}
				suppVous.remove(0);
				supInits.remove(0);
			}
		} // end while
		// The loop stops when either list empties, so at most one of these tails still has rows.
		if (supInits.size() > 0) {
			for (Map item : supInits) {
				// This opening-only copy is made without currency or unit arguments, unlike the
				// copies inside the loop.
				MapUtil.copyTo(item, "{iInit}:iInitDir", "{iEnd}:iEndDir");
				if (addAll || isShow(item, zeroAllFlag, zeroPairFlag, checkDirFlag, dirFlag)) {
					result.add(item);
				}
			}
		} else if (suppVous.size() > 0) {
			for (Map item : suppVous) {
				MapUtil.copyTo(item, "{iDebit}:{iCredit}", "{iYearDebit}:{iYearCredit}");
				MathUtil.calculate(null, "", item, item, "iEnd", item.get("iBalanceDir").toString());
				// Leftover movement rows get their opening direction from addDirByInit, whereas
				// the in-loop case sets iInitDir directly.
				MathUtil.addDirByInit(item, "iInit");
				MathUtil.addDirByInit(item, "iEnd");
				if (addAll || isShow(item, zeroAllFlag, zeroPairFlag, checkDirFlag, dirFlag)) {
					result.add(item);
				}
			}
		}
		return result;
	}
	
	/**
	 * 判断是否需要显示，true：显示，false：不显示
	 * 筛选的零余额账户是借贷都为零时不显示
	 * @param item
	 * @param zeroAllFlag 所有都为零不显示
	 * @param zeroPairFlag 借贷已为零不显示
	 */
	public static boolean isNoShow(Map item, String zeroAllFlag, String zeroPairFlag) {
		// Despite the name, true means the row is shown. It applies the same zero tests as isShow
		// but has no direction filter. With zeroPairFlag "1", debit 0, credit 0 and end 500, it
		// returns false.
		int debit = MathUtil.getMapValue(item, "iDebitAMT").compareTo(BigDecimal.ZERO);
		int credit = MathUtil.getMapValue(item, "iCreditAMT").compareTo(BigDecimal.ZERO);
		//有借贷且都为零
		if ("1".equals(zeroPairFlag) && debit == 0 && credit == 0) {
			return false;
		}
		//所有金额为零
		int end = MathUtil.getMapValue(item, "iEndAMT").compareTo(BigDecimal.ZERO);
		// zeroAllFlag only changes the result when zeroPairFlag is not "1", because zero debit and
		// credit already return false above.
		if ("1".equals(zeroAllFlag)) {
			if (debit == 0 && credit == 0 && end == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是否是用户需要的，true：显示，false：不显示
	 * @param item
	 * @param zeroAllFlag 所有都为零不显示
	 * @param zeroPairFlag 借贷已为零不显示
	 * @param checkDirFlag 过滤余额方向
	 * @param dirFlag 目标余额方向
	 */
	private static boolean isShow(Map item, String zeroAllFlag, String zeroPairFlag, String checkDirFlag, String dirFlag) {
		int debit = MathUtil.getMapValue(item, "iDebitAMT").compareTo(BigDecimal.ZERO);
		int credit = MathUtil.getMapValue(item, "iCreditAMT").compareTo(BigDecimal.ZERO);
		//有借贷且都为零
		if ("1".equals(zeroPairFlag) && debit == 0 && credit == 0) {
			return false;
		}
		//所有金额为零
		int end = MathUtil.getMapValue(item, "iEndAMT").compareTo(BigDecimal.ZERO);
		if ("1".equals(zeroAllFlag)) {
			if (debit == 0 && credit == 0 && end == 0) {
				return false;
			}
		}
		//余额方向
		if ("true".equals(checkDirFlag)) {
			// The sign of end times bDir must be positive for 借 and negative for 贷. With bDir 1
			// and end -200 the product is -1, so the row is rejected under 借 and kept under 贷.
			int bDir = Integer.parseInt((item.get("iBalanceDir").toString()));
			if (dirFlag.equals("平") && end != 0) {
				return false;
			}
			if (dirFlag.equals("借") && end * bDir <= 0) {
				return false;
			}
			if (dirFlag.equals("贷") && end * bDir >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获得表格的金额式显示格式
	 * @param currcy 外币
	 * @param unit 计量单位
	 * @param needSeq 是否按顺序追加
	 */
	public static List<Map> getGridFormatorList(String currcy, String unit, boolean needSeq) {
		List<Map> list = new ArrayList<Map>();
		// With neither currency nor unit set, only jine is offered.
		if (StringUtil.isBlank(currcy) && StringUtil.isBlank(unit)) {
			Map one = new HashMap();
			one.put("code", "jine");
			one.put("name", "金额式");
			list.add(one);
		} else if (StringUtil.isNotBlank(currcy) && StringUtil.isNotBlank(unit)) {
			Map slwb = new HashMap();
			slwb.put("code", "slwb");
			slwb.put("name", "数量外币式");
			list.add(slwb);
			Map wbje = new HashMap();
			wbje.put("code", "wbje");
			wbje.put("name", "外币金额式");
			if(needSeq) {
				list.add(wbje);
			} else {
				list.add(0, wbje);
			}
			Map slje = new HashMap();
			slje.put("code", "slje");
			slje.put("name", "数量金额式");
			if(needSeq) {
				list.add(slje);
			} else {
				list.add(0, slje);
			}
			Map jine = new HashMap();
			jine.put("code", "jine");
			jine.put("name", "金额式");
			if(needSeq) {
				list.add(jine);
			} else {
				list.add(0, jine);
			}
		} else if (StringUtil.isNotBlank(currcy)) {
			Map wbje = new HashMap();
			wbje.put("code", "wbje");
			wbje.put("name", "外币金额式");
			list.add(wbje);

			Map jine = new HashMap();
			jine.put("code", "jine");
			jine.put("name", "金额式");
			if(needSeq) {
				list.add(jine);
			} else {
				list.add(0, jine);
			}
		} else {
			// With only a unit set, the result is slje then jine, or jine then slje when needSeq
			// is false.
			Map slje = new HashMap();
			slje.put("code", "slje");
			slje.put("name", "数量金额式");
			if(needSeq) {
				list.add(slje);
			} else {
				list.add(0, slje);
			}
			Map jine = new HashMap();
			jine.put("code", "jine");
			jine.put("name", "金额式");
			if(needSeq) {
				list.add(jine);
			} else {
				list.add(0, jine);
			}
		}
		return list;
	}

	/**
	 * 根据科目全码取得所有上级科目编码
	 * @param cFullCode
	 */
	public static String[] getSupAcctCodes(String cFullCode) {
		// The split is on a literal dot, and prefixes are joined without separators. "1002.01.03"
		// gives ["1002","100201"]; the row's own level is excluded.
		String[] codes = cFullCode.split("[.]");
		int num = codes.length;
		if (num > 1) {
			String[] AcctArray = new String[num - 1];
			String AcctCode = "";
			for (int i = 0; i < num - 1; i++) {
				if (i == 0)
					AcctArray[i] = codes[i];
				else
					AcctArray[i] = AcctArray[i - 1] + codes[i];
			}
			return AcctArray;
		} else {
			// A code with no dot has no ancestors, so null is returned rather than an empty array.
			return null;
		}
	}

	/**
	 * 根据科目全码取得包括本级在内的所有级次科目编码
	 * @param cFullCode
	 */
	public static String[] getAllAcctCodes(String cFullCode) {
		// The result includes the row's own level: "1002.01.03" gives
		// ["1002","100201","10020103"].
		String[] codes = cFullCode.split("[.]");
		int num = codes.length;
		if (num > 0) {
			String[] AcctArray = new String[num];
			String AcctCode = "";
			for (int i = 0; i < num; i++) {
				if (i == 0)
					AcctArray[i] = codes[i];
				else
					AcctArray[i] = AcctArray[i - 1] + codes[i];
			}
			return AcctArray;
		} else {
			// This branch is reached only when the code consists solely of dots, because split
			// then drops every empty segment and yields no elements.
			return null;
		}
	}

	/**
	 * Replaces each enabled item's from and to prefixes with the smallest and largest real codes
	 * in its table that start with those prefixes. The items in the bus list are updated in place.
	 */
	public static void getSubHsxmRange(DataMsgBus bus) {
		List<Map> hsxms = bus.getList("hsxm");
		if (hsxms == null) {
			return;
		}
		Map last = null;
		Map param = null;
		StringBuilder sql = null;
		DbSvr db = DbSvr.getDbService(null);
		for (Map hsxm : hsxms) {
			// Items whose Test value is "0" keep their bounds unchanged.
			if ("0".equals(hsxm.get("Test"))) {
				continue;
			}
			String fieldFrom = (String) hsxm.get("cHsxmCode");
			String fieldTo = (String) hsxm.get("cHsxmCodeTo");
			if (fieldFrom == null && fieldTo == null) {
				continue;
			}
			// The table name is checked against INFORMATION_SCHEMA before it is concatenated into
			// SQL, and unknown or blank names skip the item.
			String table = getExistingTableName(db, (String) hsxm.get("cHsxmTName"));
			if (table == null) {
				continue;
			}
			if (fieldFrom != null) {
				// Ascending order for the lower bound and descending order for the upper bound
				// make the first row the smallest or the largest code with the prefix.
				String value = db.getStringResult("select cCode from " + table + " where cCode like ? order by cCode ", fieldFrom + "%");
				hsxm.put("cHsxmCode", value);
			}
			if (fieldTo != null) {
				String value = db.getStringResult("select cCode from " + table + " where cCode like ? order by cCode desc ", fieldTo + "%");
				hsxm.put("cHsxmCodeTo", value);
			}
		}
	}

	private static String getExistingTableName(DbSvr db, String table) {
		if (StringUtil.isBlank(table)) {
			return null;
		}
		return db.getStringResult("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_NAME = ?", table);
	}

	public static void getSubAccountRange(DataMsgBus bus) {
		String maxNum = bus.getString("maxNum");
		if (StringUtil.isNotBlank(maxNum)) {
			// Replaces the maxNum prefix on the bus with the highest matching cFullCode. "top 1"
			// is SQL Server syntax.
			String value = DbSvr.getDbService(null).getStringResult("select top 1 cFullCode from gl_account where cFullCode like ? order by cFullCode desc", new Object[]{maxNum + "%"});
			bus.send("maxNum", value);
		}
	}

	public static String getAcctItemKey(Map item, String firstKey, String secondKeys) {
		// If firstKey holds "1001" and secondKeys is "a,b" with values x and y, the key is
		// "1001%xy". Missing values appear as "null".
		StringBuilder key = new StringBuilder(item.get(firstKey) + "%");
		for (String sKey : secondKeys.split(",")) {
			key.append(item.get(sKey));
		}
		return key.toString();
	}

	/**
	 * 发生月份在开始、结束之前，期初之后的科目，进行未发生的累加
	 * @param criMap
	 * @param iodetailList
	 * @param itemKey
	 */
	public static Map getNoHappenInit(Map criMap, Collection<Map> iodetailList, String itemKey, String bzKey) {
		Map noHappen = null;  // 期间内未发生，有期初的
		for (Map ioDetail : iodetailList) {
			// Only rows that match criMap on itemKey and are not flagged as happened in criMap's
			// month count. With month "3", the flag checked is "3_happen".
			if (MapUtil.equal(criMap, ioDetail, itemKey) && !"Y".equals(ioDetail.get(criMap.get("month") + "_happen"))) {
				if (noHappen == null) {
					noHappen = new HashMap();
					noHappen.put(itemKey, ioDetail.get(itemKey));
				}
				// The sign comes from criMap's balance direction: "1" adds each row's opening
				// amounts, and any other value subtracts them.
				if ("1".equals(criMap.get("iBalanceDir").toString())) {
					noHappen.put("iInitAMT", MathUtil.add(noHappen, ioDetail, "iInitAMT"));
					noHappen.put("iInitAMT_F", MathUtil.add(noHappen, ioDetail, "iInitAMT_F"));
					noHappen.put("iInitQTY", MathUtil.add(noHappen, ioDetail, "iInitQTY"));
				} else {
					noHappen.put("iInitAMT", MathUtil.subtract(noHappen, ioDetail, "iInitAMT"));
					noHappen.put("iInitAMT_F", MathUtil.subtract(noHappen, ioDetail, "iInitAMT_F"));
					noHappen.put("iInitQTY", MathUtil.subtract(noHappen, ioDetail, "iInitQTY"));
				}
				// This flag makes getNoSumInit skip the row later, so no opening balance is
				// counted twice.
				ioDetail.put(criMap.get("month") + "_isSum", "Y");  // 标记为已经累加
			}
		}
		// Null when no row qualifies.
		return noHappen;
	}

	/**
	 * 累加未汇总且未发生的期初
	 * @param iodetailList
	 */
	public static Map getNoSumInit(Collection<Map> iodetailList, String ysMonthString) {
		Map result = null;
		for (Map ioDetail : iodetailList) {
			// Unlike getNoHappenInit, the sign is taken from each row's own iBalanceDir. The
			// result is null when every row is already summed or has happened.
			if ((!"Y".equals(ioDetail.get(ysMonthString + "_isSum"))) && !"Y".equals(ioDetail.get(ysMonthString + "_happen"))) {
				if ((result == null)) {
					result = new HashMap();
				}
				if ("1".equals(ioDetail.get("iBalanceDir").toString())) {
					result.put("iInitAMT", MathUtil.add(result, ioDetail, "iInitAMT"));
					result.put("iInitAMT_F", MathUtil.add(result, ioDetail, "iInitAMT_F"));
					result.put("iInitQTY", MathUtil.add(result, ioDetail, "iInitQTY"));
				} else {
					result.put("iInitAMT", MathUtil.subtract(result, ioDetail, "iInitAMT"));
					result.put("iInitAMT_F", MathUtil.subtract(result, ioDetail, "iInitAMT_F"));
					result.put("iInitQTY", MathUtil.subtract(result, ioDetail, "iInitQTY"));
				}
			}
		}
		return result;
	}

	public static Map getSystemDate() {
		// Runs a named statement and returns only its first row.
		return DbSvr.getDbService(null).queryFirstRow("finance_gl_acctbook_period.select_ym");
	}

	/**
	 * 始终返回null
	 */
	public static Map getInitMap(String cAcctCode, short beginIyear, short beginIperiod, short endIyear, short endIperiod) {
		return null;
	}

	/**
	 * 判断是否是税额账户，是给标记税额账户为真，否则是假
	 * @param bus
	 */
	public static boolean isTx(DataMsgBus bus) {
		// Only a sys value equal to "tx", ignoring case, sends iTaxAccount 1. Otherwise nothing is
		// sent to the bus.
		String sys = bus.getString("sys");
		if (sys != null && sys.equalsIgnoreCase("tx")) {
			bus.send("iTaxAccount", 1);
			return true;
		}
		return false;
	}

	public static String isNative(DataMsgBus bus) {
		return isNative(bus.getString("cCurGUID"));
	}

	/**
	 * 本位币特殊处理
	 * @param cCurGUID
	 */
	public static String isNative(String cCurGUID) {	
		// Returns null for a blank GUID or for the native currency, and the GUID itself otherwise,
		// so callers treat null as native.
		if (StringUtil.isBlank(cCurGUID)) {
			return null;
		}
		String nativeCurrGUID = (String) SessUtil.getAttribute("GL_NATIVEGUID");
		// The native GUID is queried once per session and then reused. If none is configured, a
		// RuntimeException is thrown.
		if (nativeCurrGUID == null) {  //缓存到Session中，这样只需取一次。
			nativeCurrGUID = DbSvr.getDbService(null).queryForString("finance_gl_acctbook_basic.getNative");
			if (nativeCurrGUID == null) {
				throw new RuntimeException("无本位币");
			}
			SessUtil.setAttribute("GL_NATIVEGUID", nativeCurrGUID);
		}
		if (cCurGUID.equals(nativeCurrGUID)) {
			return null;
		} else {
			return cCurGUID;
		}
	}

	/**
	 * 获得辅助核算条件的布局
	 * @param hxsm HashList
	 * @param bid
	 * @param iid
	 * @param isRange
	 * @param isClear
	 * @return BandLayout
	 */
	public static BandLayout getHsxmLayout(List<Map> hxsm, String bid, String iid, boolean isRange, boolean isClear, Map<String,String> whMap, DataMsgBus bus) {
		// For each enabled auxiliary item, builds a query of leaf, active codes bounded by the bus
		// values or the item's defaults, applies data-right filtering, and adds either a from/to
		// pair of combos or a single combo.
		BandLayout layout = new BandLayout();
		layout.setName(bid);

		Combox combox = null;
		for (Map hsxmAuxMap : hxsm) {
			// 跳过关闭的核算项目
			if("0".equals(hsxmAuxMap.get("assisttype"))) {
				continue;
			}
			StringBuilder sql = null;

			// 构成列表数据的sql
			String tname = hsxmAuxMap.get("cHsxmTName").toString();
			if ("CM_Material".equalsIgnoreCase(tname)) {  // 特殊处理存货
				// For CM_Material, the display name appends the spec in parentheses using SQL
				// Server string concatenation.
				sql = new StringBuilder("select cCode code, cName+case when cSpec is null then ' ' else '('+cSpec+')' end name from ");
			} else { // 普通处理
				sql = new StringBuilder("select cCode code, cName name from ");
			}
			sql.append(tname).append(" where iLeaf=1 and iStatus>=1 and iStatus<={itemStatus:1} ");

			// 附加过滤条件--------------
			String remark = (String) hsxmAuxMap.get("cRemark");
			if(StringUtil.isNotBlank(remark)) {
				// cRemark is appended as given, as an extra SQL condition.
				sql.append(" and ").append(remark);
			}

			// 取引用--------------------
			// 引用名
			String refName = hsxmAuxMap.get("cHsxmFName").toString().replace("GUID", "Code");
			String value = bus.getString(refName);
			// A blank value or "----" falls back to the item's stored default.
			if(StringUtil.isBlank(value) || value.equals("----")) {
				value = (String) hsxmAuxMap.get("cHsxmCode");//默认值
			}
			if(StringUtil.isNotBlank(value)) {
				// Single quotes are doubled before the value is embedded in the literal.
				sql.append(" and cCode>='").append(value.replace("'", "''")).append("'");
			}
			value = bus.getString(refName + "To");
			if(StringUtil.isBlank(value) || value.equals("----")) {
				value = (String) hsxmAuxMap.get("cHsxmCodeTo");
			}
			if(StringUtil.isNotBlank(value)) {
				sql.append(" and cCode<='").append(value.replace("'", "''")).append("'");
			}
			sql.append(" order by cCode");
			Eso eso = new SqlInfo(sql.toString()).getEso(bus);
			eso = RightConstructSqlPlugin.getInstance().getDataRightSqlByEso(eso);
			List opts = DbSvr.getDbService(null).executeQuery(eso);

			String name = hsxmAuxMap.get("cHsxmlx").toString();
			if(isRange) { // 范围
				// tos holds the same options in a separate list object, which is given to the "To"
				// combo.
				List tos = new ArrayList();
				tos.addAll(opts);
				
				combox = new Combox();
				combox.setName(refName);
				combox.setCaption(name);
				Combox.setStaticOptions(bus, combox.getName(), opts);
				combox.setLabelWidth(whMap.get("f_label_width"));
				combox.setWidth(whMap.get("f_width"));
				combox.setOnchange("w('" + iid + "').itemChange('f');");
				layout.addEntry(combox);

				combox = new Combox();
				combox.setName(refName + "To");
				combox.setCaption("至");
				combox.setLabelWidth(whMap.get("t_label_width"));
				combox.setWidth(whMap.get("t_width"));
				Combox.setStaticOptions(bus, combox.getName(), tos);
				combox.setInline(Inline.last);
				combox.setOnchange("w('" + iid + "').itemChange('t');");
				layout.addEntry(combox);
	
				// Unless isClear, the range defaults to the first and last options, which are
				// ordered by cCode.
				if (!isClear && !opts.isEmpty()) {	// 默认值
					bus.send(refName, ((Map)opts.get(0)).get("code"));
					bus.send(refName + "To", ((Map)opts.get(opts.size() - 1)).get("code"));
				}
			} else { // 选择一个
				combox = new Combox();
				combox.setName(refName);
				combox.setCaption(name);
				Combox.setStaticOptions(bus, combox.getName(), opts);

				// Every third single combo ends its line. If the layout already has 2 entries,
				// (2+1)%3 is 0 and Inline.last is set.
				int index = (layout.getEntry(bus).size() + 1) % 3;
				combox.setLabelWidth(whMap.get("label_width"));
				combox.setWidth(whMap.get("width"));
				if (index == 0) {
					combox.setInline(Inline.last);
				}
				combox.setOnchange("w('" + iid + "').itemChange();");
				layout.addEntry(combox);

				if (!isClear && !opts.isEmpty()) {	// 默认值
					bus.send(refName, ((Map)opts.get(0)).get("code"));
					// Single-select mode still sets refName+"To", using the same first code as
					// refName.
					bus.send(refName + "To", ((Map)opts.get(0)).get("code"));
				}
			}
		}
		return layout;
	}
	
	/**
	 * 获得辅助核算条件的布局-默认参数
	 * @param hxsm HashList
	 * @param bid
	 * @param iid
	 * @param isRange
	 * @param isClear
	 * @return BandLayout
	 */
	public static BandLayout getHsxmLayout(List<Map> hxsm, String bid, String iid, boolean isRange, boolean isClear, DataMsgBus bus) {
		// Default label and field widths for the range and single-select combos, used by the
		// overload above.
		Map<String,String> whMap = new HashMap<String,String>();
		//定义默认值
		whMap.put("f_label_width", "130px");
		whMap.put("f_width", "150px");
		whMap.put("t_label_width", "50px");
		whMap.put("t_width", "170px");
		whMap.put("label_width", "100px");
		whMap.put("width", "150px");
		
		return getHsxmLayout(hxsm, bid, iid, isRange, isClear, whMap, bus);
	}
	
	/**
	 * 查找参照键值，根据模糊查找设置进行处理
	 * @param value
	 */
	public static String getREFStyle(String value) {
		// The preference is reloaded before it is read, so a changed setting applies at once.
		Prefer.reLoad("REF_MatchStyle"); // 刷新参数
		String code = Prefer.get("REF_MatchStyle");
		DbSvr db = (DbSvr) Context.getBean("dbsvr");
		String style = db.getStringResult("select realvalue from PT_csgl where code='REF_MatchStyle'");
		// "1" appends a wildcard, "2" prepends one, and "12" does both, so "AB" becomes "%AB%".
		// Any other setting returns the value unchanged.
		if ("1".equals(code)) {
			value = value + "%";
		} else if ("2".equals(code)) {
			value = "%" + value;
		} else if ("12".equals(code)) {
			value = "%" + value + "%";
		}
		return value;
	}

	/**
	 * 参照界面配置显示行数
	 * @return String 默认最大行数
	 */
	public static String getREFMaxCount() {
		//重新加载最大行数，保证修改参数后及时生效
		Prefer.reLoad("REF_MaxCount");
		return Prefer.get("REF_MaxCount");
	}
	
	/**
	 * 取科目包含的币种和计量单位
	 * @param printPage 打印参数
	 */
	public static void addBzUomToPrintHeader(Map printPage, String cAcctCode) {
		Map param = new HashMap();
		param.put("cAcctCode", cAcctCode);
		Eso eso = SqlInfo.createWithId("finance_gl_acctbook_account.getAcctInfoByCode").getEso(param);
		// A blank account code skips the query and leaves printPage untouched, as does an account
		// that is not found.
		if (StringUtil.isNotBlank(cAcctCode)) {
			Map account = DbSvr.getDbService(null).getOneRecorder(eso.getSql(), eso.getParams());
				if (account != null) {
					printPage.put("curr", account.get("cCurName"));
					printPage.put("uom", account.get("cUomName"));
				}
		}
	}
	
	/**
	 * 用辅助核算，不重复取核算项目
	 * @param hsxmList
	 * @param orgHsxm
	 */
	public static List<Map> getNoMxzAssistByMxzAssist(List<Map> hsxmList, Map orgHsxm) {
		// Collapses consecutive rows that share itemsKey, so the list must already be sorted by
		// it. The first row of each run takes its account fields from orgHsxm and is kept.
		List<Map> ret = new ArrayList<Map>();
		if (hsxmList != null && !hsxmList.isEmpty()) {
			String iBalanceDir = orgHsxm.get("iBalanceDir").toString();
			String cCurGUID = (String) orgHsxm.get("cCurGUID");
			String cUomGUID = (String) orgHsxm.get("cUomGUID");
			Map lastMap = null;
			for (Map item : hsxmList) {
				if (MapUtil.compare(item, lastMap, "itemsKey") != 0) {
					MapUtil.copy(orgHsxm, item, "cAcctCode:cAcctName:cFullCode:iBalanceDir:cCurGUID:cUomGUID::cAcctTypeGUID");
					MapUtil.remove(item, cCurGUID, cUomGUID);
					ret.add(item);
					lastMap = item;
				} else {
					// Later rows in a run add their debit and credit into the kept row. They are
					// not returned themselves.
					MathUtil.addTo(item, lastMap, "{iDebit}:{iCredit}", cCurGUID, cUomGUID);
				}
			}
		}
		return ret;
	}
	
	/**
	 * 将核算项目的参照标识替换为数据权限标识
	 * @param hsxmList
	 */
	public static void addDataSetToHxsm(List<Map> hsxmList) {
		// Uses the cHsxmUIName field of each item.
		setDataRightReferId(hsxmList, "cHsxmUIName");
	}
	
	/**
	 * 设置一个mapKey为数据权限标识的map值
	 * @param map 要设置的map
	 * @param key map中的key值
	 */
	public static void setDataRightReferId(Map map, String key) {
		// Wraps the single map in a list so the list version does the work. A null map is ignored.
		if (map == null) {
			return;
		}
		List<Map> list = new ArrayList<Map>();
		list.add(map);
		setDataRightReferId(list, key);
	}
	
	/**
	 * 设置列表中指定map-key为数据权限标识的map值
	 * @param mapList 指定的list
	 * @param key map中的key值
	 */
	public static void setDataRightReferId(List<Map> mapList, String key) {
		if (mapList == null) {
			return;
		}
		// Each base reference id maps to its "_s" data-right id, including refer_acctItem01 to
		// refer_acctItem09 and refer_acctItem10.
		Map<String, String> rightRferMap = new HashMap<String, String>();
		rightRferMap.put("refer_user", "refer_user_s");
		rightRferMap.put("refer_customer", "refer_customer_s");
		rightRferMap.put("refer_supply", "refer_supply_s");
		rightRferMap.put("refer_department", "refer_department_s");
		rightRferMap.put("refer_employee", "refer_employee_s");
		rightRferMap.put("refer_material", "refer_material_s");
		rightRferMap.put("refer_storehouse", "refer_storehouse_s");
		for (int i = 1; i <= 10; i++) {
			if (i < 10) {
				rightRferMap.put("refer_acctItem0" + i, "refer_acctItem0" + i + "_s");
			}else{
				rightRferMap.put("refer_acctItem10", "refer_acctItem10_s");
			}
		}
		for (Map hsxm : mapList) {
			// Null or empty maps are skipped. Other maps must contain key, or toString throws, and
			// values not in the table stay as they are.
			if((hsxm == null) || (hsxm.isEmpty())){
				continue;
			}
			String k =  hsxm.get(key).toString();
			if(rightRferMap.keySet().contains(k)){
				hsxm.put(key,rightRferMap.get(k));
			}
		}
	}
	
	/**
	 * 根据精度要求返回对应的精度key值
	 * @param currKeys
	 * @param qtyKeys
	 * @param priceKeys
	 */
	public static Map<String,String> getPrintDecLen(String currKeys, String qtyKeys,
			String priceKeys){
		Map<String,String> map = new HashMap<String, String>();
		StringBuilder decLen = new StringBuilder();
		StringBuilder format = new StringBuilder();
		if(StringUtil.isNotBlank(currKeys)) {
			// currKeys "iDebitAMT:iCreditAMT" gives an accuracy of
			// "iDebitAMT:GL_Param_CurrDecLen;iCreditAMT:GL_Param_CurrDecLen;", and the format
			// string follows the same pattern with "#,##0.00".
			for(String cKey : currKeys.split(":")){
				decLen.append(cKey).append(":GL_Param_CurrDecLen;");
				format.append(cKey).append(":#,##0.00;");
			}
		}
		if(StringUtil.isNotBlank(qtyKeys)){
			for(String qKey : qtyKeys.split(":")){
				decLen.append(qKey).append(":GL_Param_QtyDecLen;");
				format.append(qKey).append(":#,##0.00;");
			}
		}
		if(StringUtil.isNotBlank(priceKeys)){
			for(String qKey : priceKeys.split(":")){
				decLen.append(qKey).append(":GL_Param_PriceDecLen;");
				format.append(qKey).append(":#,##0.00;");
			}
		}
		map.put("accuracy", decLen.toString());
		map.put("format", format.toString());
		
		return map;
	}
	
	/**
	 * 设置打印中科目名称格式
	 * @param item
	 */
	public static void formatAcctName(Map item, String acctNameKey, String fiexd) {
		// iLevel must hold a Short for this cast. Each level above 1 adds one indent unit, so
		// level 3 gets two units.
		short level = (Short) item.get("iLevel");
		if (level > 1) {
			StringBuilder bulder = new StringBuilder();
			for (int i = level; i > 1; i--) {
				// A fiexd value containing "print" indents with plain spaces. Otherwise
				// non-breaking space entities are used for HTML.
				if (fiexd.contains("print")) {
					bulder = bulder.append("  ");
				} else {
					bulder = bulder.append("&nbsp;&nbsp;&nbsp;");
				}
			}
			item.put(acctNameKey, bulder.append(item.get(acctNameKey)).toString());
		}
	}
	
	/**
	 * 根据起止年度期间生成期间范围描述
	 * @param iYear_s
	 * @param iPeriod_s
	 */
	public static String getQijianByPeriod(Object iYear_s, Object iPeriod_s,Object iYear_e,Object iPeriod_e){
		// Every argument must be non-null, because toString is called on each one.
		return iYear_s.toString()+"年"+iPeriod_s.toString()+"期 至 "+iYear_e.toString()+"年"+iPeriod_e.toString()+"期";
	}
	
	/**
	 * 通过起始和结束时间获取期间
	 * @param dateFrom
	 * @param dateTo
	 */
	public static String getQijianByDate(String dateFrom,String dateTo){
		return dateFrom +" -- "+ dateTo;
	}

	/**
	 * A callback that takes any number of arguments and returns a boolean.
	 */
	public static interface ResultHandler {
		boolean doHandler(Object... objs);
	}
}
