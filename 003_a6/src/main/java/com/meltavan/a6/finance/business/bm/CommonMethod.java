/*
 * Static helpers for budget-control code: they copy form attributes onto a message bus, load
 * budget item definitions through DbSvr and reshape them into maps, and turn a budget range plus a
 * month into a column suffix and a month span. The SQL builders take the table names that
 * getReflectData produces, in the form "tablename,name", and fill them into join, select and where
 * templates. setGlInitTable and getGlInitSql emit fragments meant to be used together, because the
 * amount expression refers to the glk alias that the join fragment defines. No state is shared
 * apart from the public number array that getOwnRange indexes.
 */
package com.meltavan.a6.finance.business.bm;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonMethod {
	/**
	 * Copies seven form attributes onto the bus; two are renamed on the way, dvoudate becoming
	 * dBillDataBMUsed and billStatusValue becoming StatusField.
	 */
	public static void sendBusValue(AbstractForm form, DataMsgBus bus) {
		bus.send("cbuscode", form.getAttribute("cbuscode"));
		bus.send("dBillDataBMUsed", form.getAttribute("dvoudate"));
		bus.send("currate.payAMT", form.getAttribute("currate.payAMT"));
		bus.send("currate.payAMT_F", form.getAttribute("currate.payAMT_F"));
		bus.send("currate.payAMTCol", form.getAttribute("currate.payAMTCol"));
		bus.send("listname", form.getAttribute("listname"));
		bus.send("StatusField", form.getAttribute("billStatusValue"));
	}

	/**
	 * Runs the same query as getAllBudgetItems, then keys each row by its lowercased code with
	 * "tablename,name" as the value; a null result gives an empty map.
	 */
	public static Map<String, Object> getReflectData(DbSvr svr) {
		List<Map> retList = svr.queryIdForList("finance_bm_ctrl.bm_getallitemcnt", new Object[0]);
		Map<String, Object> retMap = new HashMap();
		if (retList != null) {
			retMap = setListToMap(retList, "code", "tablename;name");
		}
		return retMap;
	}

	/**
	 * A null query result is replaced by an empty list so callers can iterate without a null
	 * check.
	 */
	public static List<Map> getAllBudgetItems(DbSvr svr) {
		List<Map> retList = svr.queryIdForList("finance_bm_ctrl.bm_getallitemcnt", new Object[0]);
		if (retList == null) {
			retList = new ArrayList();
		}
		return retList;
	}

	/**
	 * Keys each row by the lowercased string of its key column and joins the listed columns with
	 * commas. For example, valueStr "tablename;name" and a row {code:"AB", tablename:"t",
	 * name:null} give "ab" mapped to "t,". A later row with the same key overwrites an earlier
	 * one.
	 */
	public static Map<String, Object> setListToMap(List<Map> data, String key, String valueStr) {
		Map<String, Object> retMap = new HashMap();
		if (data != null) {
			String[] arrValue = valueStr.split(";");
			for (Map line : data) {
				String value = "";
				for (String aValue : arrValue) {
					value = value + "," + (line.get(aValue) == null ? "" : line.get(aValue).toString());
				}
				// Each piece was prefixed with a comma, so dropping the first character removes
				// the leading one.
				value = value.substring(1);
				retMap.put(line.get(key).toString().toLowerCase(), value);
			}
		}
		return retMap;
	}

	/**
	 * Unrecognised ranges leave miniRange null and both months 0. For the quarter and month cases,
	 * month must be 1 to 12, or the number lookup goes out of bounds.
	 */
	public static Map<String, Object> getOwnRange(String range, int month) {
		String miniRange = null;
		int start = 0;
		int end = 0;

		Map<String, Object> retMap = new HashMap<String, Object>();
		if (("年度预算".equals(range)) || ("i001".equals(range)) || ("4".equals(range))) {
			miniRange = "ibugyear";
			start = 1;
			end = 12;
		} else if (("半年预算".equals(range)) || ("i002".equals(range)) || ("3".equals(range))) {
			if (month < 7) {
				miniRange = "ifirsthyear";
				start = 1;
				end = 6;
			} else {
				miniRange = "inexthyear";
				start = 7;
				end = 12;
			}
		} else if (("季度预算".equals(range)) || ("i003".equals(range)) || ("2".equals(range))) {
			// For month 8: (8-1)/3 = 2, so the column is "iseason"+number[2] = "iseasonthr", with
			// a start of 7 and an end of 9.
			miniRange = "iseason" + number[((month - 1) / 3)];
			start = (month - 1) / 3 * 3 + 1;
			end = (month - 1) / 3 * 3 + 3;
		} else if (("月度预算".equals(range)) || ("i004".equals(range)) || ("1".equals(range))) {
			// For month 8, number[7] gives "imonthaug" and both bounds are 8.
			miniRange = "imonth" + number[(month - 1)];
			start = month;
			end = month;
		}
		retMap.put("sMonth", Integer.valueOf(start));
		retMap.put("eMonth", Integer.valueOf(end));
		retMap.put("miniRange", miniRange);
		return retMap;
	}

	/**
	 * Returns true when the arrays differ in length, when a first or second value is null, or when the
	 * string forms differ. Empty arrays give false.
	 */
	public static boolean notEqual(Map<String, Object> first, String[] fItems, Map<String, Object> second, String[] sItems) {
		boolean flag = false;
		int len = fItems.length;
		int len2 = sItems.length;
		if (len != len2) {
			return true;
		}
		for (int i = 0; i < len; i++) {
			// A null in either map counts as a difference.
			Object sValue = second.get(sItems[i]);
			if ((first.get(fItems[i]) == null) || (sValue == null)) {
				flag = true;
				break;
			}
			// Values are compared by their toString forms, so Integer 5 and String "5" count as
			// equal.
			String sGuid = sValue.toString();
			String fGuid = first.get(fItems[i]).toString();
			if (!fGuid.equals(sGuid)) {
				flag = true;

				break;
			}
		}
		return flag;
	}

	/**
	 * Maps lowercased column names to budget item column names; several aliases share one target,
	 * for example all three department names map to cDeptGUID. A new map is built on each call.
	 */
	public static Map<String, String> getAllReflectBudItem() {
		Map<String, String> reflectMap = new HashMap();
		reflectMap.put("cacctguid", "cAcctGUID");
		reflectMap.put("cdeptguid", "cDeptGUID");
		reflectMap.put("cloaneedeptguid", "cDeptGUID");
		reflectMap.put("cexpdeptguid", "cDeptGUID");
		reflectMap.put("cempguid", "cEmpGUID");
		reflectMap.put("cloaneeguid", "cEmpGUID");
		reflectMap.put("cexpuserguid", "cEmpGUID");
		reflectMap.put("ccustguid", "cCustGUID");
		reflectMap.put("csupguid", "cSupGUID");
		reflectMap.put("cmateguid", "cMateGUID");
		reflectMap.put("cmatguid", "cMateGUID");
		reflectMap.put("cstorguid", "cStorGUID");
		reflectMap.put("cprojectguid", "cProjectGUID");
		reflectMap.put("citemguid", "cProjectGUID");
		reflectMap.put("caccitemtypeguid", "cProjectGUID");
		reflectMap.put("cexpenseclassguid", "cExpenseClassGUID");
		reflectMap.put("caccitemguid1", "cAccItemGUID1");
		reflectMap.put("caccitemguid2", "cAccItemGUID2");
		reflectMap.put("caccitemguid3", "cAccItemGUID3");
		reflectMap.put("caccitemguid4", "cAccItemGUID4");
		reflectMap.put("caccitemguid5", "cAccItemGUID5");
		reflectMap.put("caccitemguid6", "cAccItemGUID6");
		reflectMap.put("caccitemguid7", "cAccItemGUID7");
		reflectMap.put("caccitemguid8", "cAccItemGUID8");
		reflectMap.put("caccitemguid9", "cAccItemGUID9");
		reflectMap.put("caccitemguid10", "cAccItemGUID10");
		return reflectMap;
	}

	/**
	 * In each template, "table" is replaced by the first comma part of the reflect value for the
	 * lowercased field, and "buditemstr" by the field name. For example, field "cDeptGUID" whose
	 * reflect value starts "dept," gives the join " left join dept dept on dept.cguid =
	 * bi.cdeptguid". reflect must contain every field in lowercase form. The orderby entry is
	 * always empty.
	 */
	public static Map<String, String> getSubSql(Object[] fields, Map<String, Object> reflect, boolean needor) {
		Map<String, String> retMap = new HashMap();
		String strSelect = ",table.cname as buditemstr,table.ccode as buditemstr_code,table.cguid as buditemstr_guid";
		String strWhere = "and (table.cguid = bi.buditemstr needor)";
		String strLeftJoin = " left join table table on table.cguid = bi.buditemstr";
		String strGroup = ",table.cname,table.cguid,table.ccode";
		String strNotNull = "or bi.buditemstr is not null ";
		String sql = "";
		String from = "";
		String join = "";
		String where = "";
		String groupBy = "";
		String orderBy = "";
		String tAndN = "";
		String notNull = "";
		// With needor, each item may also be null in bi; the check added after the loop then
		// requires at least one item to be non-null.
		if (needor) {
			strWhere = strWhere.replace("needor", " or bi.buditemstr is null ");
		} else {
			strWhere = strWhere.replace("needor", "");
		}
		for (Object field : fields) {
			String item = field.toString().toLowerCase();
			tAndN = reflect.get(item).toString().toLowerCase();
			String[] arrTn = tAndN.split(",");
			sql = sql + strSelect.replaceAll("table", arrTn[0]).replaceAll("buditemstr", item);
			join = join + strLeftJoin.replaceAll("table", arrTn[0]).replaceAll("buditemstr", item);
			from = from + "," + arrTn[0] + " ";
			where = where + strWhere.replaceAll("table", arrTn[0]).replaceAll("buditemstr", item);
			groupBy = groupBy + strGroup.replaceAll("table", arrTn[0]);
			notNull = notNull + strNotNull.replaceAll("buditemstr", item);
		}
		if (needor) {
			where = where + " and(" + notNull.substring(2) + ") ";
		}
		retMap.put("select", sql);
		retMap.put("from", from);
		retMap.put("join", join);
		retMap.put("where", where);
		retMap.put("groupby", groupBy);
		retMap.put("orderby", orderBy);
		return retMap;
	}

	/**
	 * Joins the elem value of each row with commas; a missing value appends the text "null", and a
	 * null or empty list gives "".
	 */
	public static String getListElem(List<Map> list, String elem) {
		String retStr = "";
		StringBuffer strCol = new StringBuffer("");
		if ((list != null) && (!list.isEmpty())) {
			for (Map line : list) {
				strCol.append(",").append(line.get(elem));
			}
			retStr = strCol.substring(1);
		}
		return retStr;
	}

	/**
	 * Both queries receive retMap while it is still empty. For each control row whose cvalue is
	 * exactly "y", dropping the first 11 characters of ccode gives the bus code, and replacing
	 * "Bill" with "Status" gives the ccode of its status row. Each matched status row is removed,
	 * and the loop breaks straight after removal so the iterator is never advanced over the
	 * modified list.
	 */
	public static Map<String, String> getBillCtrlStatus(DbSvr svr) {
		Map<String, String> retMap = new HashMap();
		List<Map> acceptCtrlList = svr.queryIdForList("finance_bm_ctrl.bm_acceptbudctrl", retMap);
		List<Map> ctrlStatusList = svr.queryIdForList("finance_bm_ctrl.bm_buctrlstatus", retMap);
		if (ctrlStatusList == null) {
			ctrlStatusList = new ArrayList();
		}
		if (acceptCtrlList != null) {
			for (Map acceptCtrl : acceptCtrlList) {
				if ((acceptCtrl.get("cvalue") != null) && ("y".equals(acceptCtrl.get("cvalue").toString()))) {
					String bill = acceptCtrl.get("ccode").toString();
					String buscode = bill.substring(11);
					bill = bill.replaceAll("Bill", "Status");
					Object status = null;
					for (Map ctrlStatusMap : ctrlStatusList) {
						if (bill.equals(ctrlStatusMap.get("ccode").toString())) {
							status = ctrlStatusMap.get("cvalue");
							ctrlStatusList.remove(ctrlStatusMap);
							break;
						}
					}
					if (status != null) {
						retMap.put(buscode, status.toString());
					}
				}
			}
		}
		return retMap;
	}

	/**
	 * Only bills whose cguidKey value equals ctrlMethod are considered. A "saved" status stops the
	 * search and is returned; "checking" is kept but the search goes on, so a later "saved" still
	 * wins. The result is "checking" only when some matching bill has it and none has "saved".
	 */
	public static String getDefaultStatus(List<Map> allCtrlBill, Map<String, String> billStatus, String ctrlMethod, String cguidKey) {
		String defaultStatus = "saved";
		for (Map bill : allCtrlBill) {
			if (ctrlMethod.equals(bill.get(cguidKey).toString()))
 {
				String busCode = bill.get("ccontrolbill").toString();
				if (billStatus.get(busCode) != null)
 {
					String status = billStatus.get(busCode);
					if ("saved".equals(status)) {
						defaultStatus = status;
						break;
					}
					if ("checking".equals(status))
 {
						defaultStatus = status;
					}
				}
			}
		}
		return defaultStatus;
	}

	/**
	 * Tries the key as given, then its lowercase form; returns null when neither holds a non-null
	 * value.
	 */
	public static String getStrFromMap(Map paramMap, String key)
 {
		String retStr = null;
		String lowKey = key.toLowerCase();
		paramMap.get("listname");
		if (paramMap.get(key) != null) {
			retStr = paramMap.get(key).toString();
		} else if (paramMap.get(lowKey) != null) {
			retStr = paramMap.get(lowKey).toString();
		}
		return retStr;
	}

	public static String getNoCaseItem() {
		return "ccustguid,cempguid,csupguid,cmateguid,cstorguid,cexpenseclassguid";
	}

	/**
	 * "single" joins gl_accountbook on the account only. "many" swaps in GL_AssistBook and adds a
	 * null-or-equal match for each assist dimension. Any other hasaccount value returns "". The
	 * result is aliased glk and joined on t1.cguid, so the enclosing query must define t1. The
	 * credit and debit sums are year totals minus the period amounts.
	 */
	public static String setGlInitTable(Map<String, Object> param)
 {
		Map<String, Object> buItems = new HashMap();
		String hasAccount = param.get("hasaccount").toString();
		StringBuffer glTable = new StringBuffer("");
		String glCondition = "";
		String cdtStr = " where  cs.cSubSysCode ='GL' ";
		String tableStr = " left join(select bbi.cguid,ga.ibalancedir,SUM(ISNULL(gk.iInitAMT,0)) iInitAMT,SUM(isnull(gk.iYearCreditAMT,0)-isnull(gk.iCreditAMT,0)) iCreditAMT,SUM(isnull(gk.iYearDebitAMT,0)-isnull(gk.iDebitAMT,0)) iDebitAMT from BM_BudgetItem bbi left JOIN gl_account[-filter] ga on ga.cguid = bbi.cAcctGUID left join gl_accountbook gk on (bbi.cacctguid=gk.cacctguid ";
		String csStr = " ,co_sysinit cs where cs.cSubSysCode ='GL' and (gk.iyear=cs.iInitYear or gk.iyear is null) and (gk.imonth =cs.iInitMonth or gk.imonth is null)";
		StringBuffer isNullStr = new StringBuffer("");
		isNullStr.append(" and (bbi.cacctguid is null or bbi.cacctguid=gk.cacctguid) and (bbi.cdeptguid is null  or bbi.cdeptguid=gk.cdeptguid)");
		isNullStr.append(" and (bbi.ccustguid is null or bbi.ccustguid=gk.ccustguid) and (bbi.csupguid is null  or bbi.csupguid=gk.csupguid)");
		isNullStr.append(" and (bbi.cempguid is null or bbi.cempguid=gk.cempguid) and (bbi.cmateguid is null  or bbi.cmateguid=gk.cmateguid)");
		isNullStr.append(" and (bbi.cstorguid is null or bbi.cstorguid=gk.cstorguid) and (bbi.cprojectguid is null  or bbi.cprojectguid=gk.cprojectguid)");
		isNullStr.append(" and (bbi.caccitemguid1 is null or bbi.caccitemguid1=gk.caccitemguid1) and (bbi.caccitemguid2 is null  or bbi.caccitemguid2=gk.caccitemguid2)");
		isNullStr.append(" and (bbi.caccitemguid3 is null or bbi.caccitemguid3=gk.caccitemguid3) and (bbi.caccitemguid4 is null  or bbi.caccitemguid4=gk.caccitemguid4)");
		isNullStr.append(" and (bbi.caccitemguid5 is null or bbi.caccitemguid5=gk.caccitemguid5) and (bbi.caccitemguid6 is null  or bbi.caccitemguid6=gk.caccitemguid6)");
		isNullStr.append(" and (bbi.caccitemguid7 is null or bbi.caccitemguid7=gk.caccitemguid7) and (bbi.caccitemguid8 is null  or bbi.caccitemguid8=gk.caccitemguid8)");
		isNullStr.append(
				" and (bbi.caccitemguid9 is null or bbi.caccitemguid9=gk.caccitemguid9) and (bbi.caccitemguid10 is null  or bbi.caccitemguid10=gk.caccitemguid10) ");
		if ("single".equals(hasAccount)) {
			glTable.append(tableStr).append(" and bbi.cacctguid=gk.cacctguid )").append(csStr);
		} else if ("many".equals(hasAccount)) {
			glTable.append(tableStr.replaceAll("gl_accountbook", "GL_AssistBook")).append(isNullStr.toString()).append(")").append(csStr);
		}
		if (glTable.length() > 0) {
			glTable.append(" group by bbi.cguid,ga.ibalancedir)glk on t1.cguid=glk.cguid ");
		}
		return glTable.toString();
	}

	/**
	 * Returns an expression ending in "+", to be prefixed to an amount, or "" when needPlusGlData
	 * is false or the type is unknown. When querysys is "all", gltype replaces exetype. Type "-1"
	 * picks credit or debit by balance direction, and "3" gives balancedir*(debit-credit).
	 */
	public static String getGlInitSql(Map<String, Object> param) {
		String type = param.get("exetype").toString();
		String qsys = param.get("querysys").toString();
		String glInit = "";
		if (needPlusGlData(param)) {
			if ("all".equals(qsys)) {
				type = param.get("gltype").toString();
			}
			String debitAmt = "isnull(glk.iDebitAMT,0)";
			String creditAmt = "isnull(glk.iCreditAMT,0)";
			if ("-1".equals(type)) {
				glInit = "case glk.ibalancedir when -1 then " + creditAmt + " " + "else " + debitAmt + " end +";
			} else if ("2".equals(type)) {
				glInit = "" + debitAmt + "+";
			} else if ("1".equals(type)) {
				glInit = "" + creditAmt + "+";
			} else if ("0".equals(type)) {
				glInit = " isnull(glk.iInitAMT,0)+";
			} else if ("3".equals(type)) {
				glInit = "glk.ibalancedir*(" + debitAmt + "- (" + creditAmt + "))+";
			}
		}
		return glInit;
	}

	/**
	 * sYear, sMonth, eYear and eMonth are parsed before the initYear check, so they must be
	 * present even when the result is false.
	 */
	public static boolean needPlusGlData(Map<String, Object> param) {
		if (!"hasnot".equals(param.get("hasaccount"))) {
			int initYear = 0;
			int initMonth = 0;
			int sYear = Integer.valueOf(param.get("sYear").toString()).intValue();
			int sMonth = Integer.valueOf(param.get("sMonth").toString()).intValue();
			int eYear = Integer.valueOf(param.get("eYear").toString()).intValue();
			int eMonth = Integer.valueOf(param.get("eMonth").toString()).intValue();
			if (param.get("initYear") == null)
				return false;
			initYear = Integer.valueOf(param.get("initYear").toString()).intValue();
			initMonth = Integer.valueOf(param.get("initMonth").toString()).intValue();
			// && binds tighter than ||, so this reads: exetype "0", or querysys "all" together
			// with gltype "0". In that case the result is true unless the end comes before the
			// init period; with init year 10 and month 4, an end at 10/3 gives false and one at
			// 10/4 gives true.
			if (("0".equals(param.get("exetype").toString())) || ("all".equals(param.get("querysys").toString())) && ("0".equals(param.get("gltype").toString()))) {
				if (((eYear == initYear) && (eMonth < initMonth)) || (eYear < initYear))
					return false;
				return true;
			}
			// Otherwise the span must start in January of the init year and reach the init month,
			// or contain the init year strictly inside it. With init 10/4, the span 10/1 to 10/6
			// gives true, while 10/2 to 10/6 gives false.
			if (sYear == eYear) {
				if ((sYear == initYear) && (sMonth == 1) && (eMonth >= initMonth))
					return true;
			} else if (sYear == initYear) {
				if (sMonth == 1)
					return true;
			} else if (eYear == initYear) {
				if (eMonth >= initMonth)
					return true;
			} else if ((sYear < initYear) && (eYear > initYear)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Groups rows by the string form of paraseKey, keeping the input order within each group; rows
	 * with a null key are skipped.
	 */
	public static Map<String, List<Map>> paraseListToMapByKey(List<Map> dataList, String paraseKey) {
		Map<String, List<Map>> retMap = new HashMap();
		for (Map line : dataList) {
			if (line.get(paraseKey) != null) {
				String keyValue = line.get(paraseKey).toString();
				List<Map> billList = new ArrayList();
				if (retMap.get(keyValue) != null) {
					billList = (List) retMap.get(keyValue);
				}
				billList.add(line);
				retMap.put(keyValue, billList);
			}
		}
		return retMap;
	}

	/**
	 * Twelve suffixes indexed by month minus one, which getOwnRange appends to "imonth" and
	 * "iseason" column names; the array is public and can be changed by any caller.
	 */
	public static String[] number = { "one", "two", "thr", "fou", "fiv", "six", "sev", "aug", "sep", "oct", "nov", "dec" };
}
