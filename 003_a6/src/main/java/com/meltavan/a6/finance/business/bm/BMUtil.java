/*
 * Checks a business document against budget plans and records its amounts in the budget book
 * table. A voucher under bus code "gl" is checked by debit and credit; any other bill type is
 * checked by one amount column. checkBill maps each line's fields to budget items (getBMMap),
 * finds matching plans (getCSBudgetList/getBudgetList) and merges lines that share the same item
 * values. It then compares budget against accumulated execution plus the current amount
 * (checkBMBook), gathering "error"/"msg" text. An instance holds one bill's state (year, month,
 * key names, preloaded maps), while static caches and a stamp-keyed map let addBMBook reuse the
 * plans found during checking; deleteBMBook clears the bill's old rows first.
 */
package com.meltavan.a6.finance.business.bm;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class BMUtil {
	//<动态预算项目ID，原单据项目ID>
	private Map<String,String> billItemMap = new HashMap<String,String>();
	//同一个单据的分录，当数据需要合并的时候，给此变量添加数据
	private List<String> sameLineGuid = null;	//数据合并的时候,一张单据多条分录
	//保存预算方案是否已经检查过的标记信息，key为方案Guid+","+预算项目guid
	private Map<String,String> usedMethodItem = new HashMap<String,String>();	//同一张单据避免重复检查
	// "cvouguid" for vouchers and "cguid" otherwise; set at the start of checkBill, addBMBook and
	// deleteBMBook before any helper reads it.
	private String billGuidKey = null;
	// "voulineguid" for voucher lines and "cguid" otherwise, set together with billGuidKey.
	private String billLineGuidKey = null;
	//所有预算管控状态
	private Map<String,String> BudCtrlStatus = new HashMap<String,String>();
	// Key is the comma-joined item value string from getBudItemStr and the value is the plans with
	// ihasgotexeflag=1; getBudgetList fills it during checking so addBMBook can reuse the same
	// plans when saving.
	private Map<String,List<Map>> allSaveBudgetMethodMap = new HashMap<String,List<Map>>();
	//获取大的t_budgetcontrol,<{cBudgetGuid}，{{cguid,list}}>
	private Map<String,Map<String,List<Map>>> allCtrlBillsMap = new HashMap<String,Map<String,List<Map>>>();
	//所有预算方式的预算额数据<{cmethodguid},List>
	private Map<String,List<Map>> allBudData = null;
	//所有预算方式的执行数数据
	private Map<String,Map<String,List<Map>>> allExeData = null;
	// Saved book sums for this bill keyed by line guid, loaded only in batch mode and read by
	// getExeAmt.
	private Map<String,List<Map>> allLineExe = null;
	//key:cacctguid,科目id对应科目方向
	private Map<String,Object> acctDirMap = new HashMap<String,Object>();
	// True means each check runs its own SQL through getLineBudAndExeAmt; checkBill sets it to
	// false for bills with more than 10 lines so the preloaded maps are used instead.
	private boolean doLineCheck = true;
	// The bus entry under this key holds the name of the field that carries the bill date, not the
	// date itself.
	public static String billDateKeyName = "dBillDataBMUsed";	//单据日期键名
	//单据列表名
	private static String billListName = "listname";
	//单据类型
	private static String busCodeKey = "cbuscode";
	//明细表数据合数据时的合计数键名
	private static String billListDataKey = "currate.payAMTCol";
	//单据表数据合数据时的合计数键名
	private static String billDataKey = "currate.payAMT";
	// Shared across requests and guarded by synchronizing on BMUtil.class; a stamp sent to the
	// form maps to that check's plan map until addBMBook consumes it or removePastStamp expires
	// it.
	private static Map<String,Map<String,List<Map>>> allFormSaveMethod = new HashMap<String,Map<String,List<Map>>>();
	// Entries hold "stamp" and a "date" text in yyyy-MM-dd HH:mm:ss, used only to expire entries
	// in allFormSaveMethod.
	private static List<Map> stampList = new ArrayList<Map>();
	// Loaded once by prepareRS; getBudItemStr walks it in this order, so equal item values always
	// produce the same key string.
	private static List<Map> allBudgetItems = null;
	// Budget item code mapped to text whose first comma-separated part is the item's table name;
	// its key set also lists every item column getCSBudgetList forces to be null.
	private static Map<String,Object> reflect = null;
	//总账初始化的年月
	private static int glInitYear = 0;
	// Static and set only when setBillData runs for a voucher with needGl; needPlusGLData compares
	// them with the bill's year and month.
	private static int glInitMonth = 0;
	
	// Parsed from the bill date by setBillData and embedded in the SQL built by later helpers, so
	// setBillData must run first.
	private int billYear=0;
	private int billMonth=0;
	
	// Returns an empty map when the check passes, "error" text when a hard control is exceeded and
	// "msg" text for warnings; several messages are joined with newlines by setMapdata.
	public Map checkBill(DbSvr db,AbstractForm form,DataMsgBus bus) {
		// The bus entry "listname" names the bus list that holds the bill lines.
		List<Map> billList = bus.getList(bus.getString(billListName));
		Map result = new HashMap();
		String buscode = bus.getString(busCodeKey);
		// For vouchers, "gl" tells isNotUsefullListData to test debit and credit; for other bills
		// it is replaced by the line amount column name.
		String lineColId = "gl";
		billGuidKey = "gl".equals(buscode)	?	"cvouguid"	:	"cguid";
		billLineGuidKey =  "gl".equals(buscode)	?	"voulineguid"	:	"cguid";
		if (!"gl".equals(buscode)) {
			lineColId = bus.getString(billListDataKey);
		}
		String dVouDateKey = bus.getString(billDateKeyName);
		// A bill without a date field is not checked and passes with an empty result.
		if (dVouDateKey == null) return result;//如果单据没有日期则不检查
		
		// Sets billYear and billMonth, which getAllCtrlBillsMap and prepareRS embed in their
		// queries, so this must run before them.
		if (!setBillData(db,bus,true)){
			return result;
		}
		BudCtrlStatus = CommonMethod.getBillCtrlStatus(db);
		allCtrlBillsMap = getAllCtrlBillsMap(db);
		getAllAcctDir(db);

		// A null status selects every item column and accepts plans that either collect execution
		// or are audited.
		StringBuffer firstPartBudgetSql = prepareRS(db,buscode,null);
		//检查发现没有有效的分录数据时，如果是单据级别就直接当成整单的数据进行检查，如果不是单据级就不检查
		if (isNotUsefullListData(billList,lineColId)){
			if(isBillneedCheck(db,bus,null)){
				// The bus is passed as its own line so header fields supply the budget item
				// values.
				Map controlMap = getBMMap(db,bus,bus);
				List<Map> budgetList = getBudgetList(db,firstPartBudgetSql,controlMap,null);
				if (budgetList != null){
					for(Map budget : budgetList){
						setMapdata(result,checkBMBook(db,bus,null,budget));
					}
				}
			}
			
		} else {
			int len = billList.size();
			// With many lines, budget amounts, execution sums and this bill's saved line rows are
			// loaded once into maps, so each check avoids its own queries.
			if (len>10){
				doLineCheck = false;
				allBudData = getAllBudDataMap(db);
				allExeData = getAllExeData(db,billList,buscode);
				allLineExe = getCurBillLineAmt(db,bus,buscode);
			}
			for(int i=0;i<len;i++){
				Map billLine = billList.get(i);
				Map controlMap = getBMMap(db,bus,billLine);
				List<Map> budgetList = getBudgetList(db,firstPartBudgetSql,controlMap,null);
				if (budgetList != null && !budgetList.isEmpty()){
					for(Map budget : budgetList){
						String methodGuid = budget.get("cmethodguid").toString();
						String itemGuid = budget.get("cguid").toString();//这里只针对预算项目，预算项目时与单据项目紧紧关联的
						// A plan and item pair is checked once per instance: sumSameLineAmt
						// already adds in every line with the same item values, so checking it
						// again for a later line would repeat the same total.
						String keyStr = methodGuid + "," + itemGuid;
						//同一预算方式和预算项目只检查一次
						if (usedMethodItem.get(keyStr) != null)	{
							continue;
						} else {
								usedMethodItem.put(keyStr, "y");
							}
						// The list starts with the current line's guid; sumSameLineAmt appends
						// each merged line's guid.
						sameLineGuid = new ArrayList<String>();
						if (billLine.get(billLineGuidKey)!=null) sameLineGuid.add(billLine.get(billLineGuidKey).toString());
						// A copy keeps the original line untouched while the merged amount, bus
						// code, amount column and line position are added for sumSameLineAmt and
						// checkBMBook.
						DataMsgBus sumLineMap = new DataMsgBus();
						sumLineMap.putAll(billLine);
						sumLineMap.put(busCodeKey,buscode);
						sumLineMap.put("amtColId",lineColId);
						sumLineMap.put("pos",i);
						// After this call sumLineMap holds the summed amount of all lines whose
						// item values match controlMap.
						sumSameLineAmt(bus,billList,sumLineMap,budget,controlMap);
						if (!isBillneedCheck(db,bus,sumLineMap)){
							continue;
						}
						setMapdata(result,checkBMBook(db,bus,sumLineMap,budget));
					}
					// Once a line produces an error, remaining lines are skipped; the plans of
					// that line are all checked first.
					if (result.get("error")!=null)	break;
				}
			}
		}
		// Plans are kept for the later save only when the check passed and it is not a delete
		// check.
		if (result.get("error") == null && !"y".equals(bus.getString("deletecheck"))){
			if (form == null) {
				// Without a form, the plan map travels on the bus under "save_MethodMap", where
				// addBMBook looks for it.
				bus.put("save_MethodMap",allSaveBudgetMethodMap);
			} else {
				// With a form, a new stamp is written into the page as formStamp and the plan map
				// is stored under it; addBMBook finds it by the bus entry "formStamp".
				String stamp = Guid.g();
				form.executeJs("formStamp='"+stamp+"';");
				Map timeStamp = new HashMap();
				timeStamp.put("stamp",stamp);
				String dateTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				timeStamp.put("date",dateTimeStr);
				synchronized (BMUtil.class) {
					// Expired stamps are purged on each store so the static map does not keep
					// growing.
					removePastStamp(null);
					allFormSaveMethod.put(stamp,allSaveBudgetMethodMap);
					stampList.add(timeStamp);
				}
			}
		}
		return result;
	}
	
	//预算项目映射只加载一次，不用再重复查询
	public StringBuffer prepareRS(DbSvr svr,String buscode,String status){
		StringBuffer firstPartBudgetSql = getPartBudgetSql(buscode,status);
		if (reflect == null){
			allBudgetItems = CommonMethod.getAllBudgetItems(svr);
			reflect = CommonMethod.setListToMap(allBudgetItems,"code","tablename;name");
			// Entries under these two item names are dropped so they take no part in the loops
			// over reflect in getCSBudgetList and getLineBudAndExeAmt.
			reflect.remove("利润表预算项目");
			reflect.remove("现金流量预算项目");
		}
		return firstPartBudgetSql;
	}
	
	//获取所有方式预算，然后分配到控制方式上
	private Map<String,Map<String,List<Map>>> getAllCtrlBillsMap(DbSvr svr){
		Map<String,Map<String,List<Map>>> methodCtrlMap = new HashMap<String,Map<String,List<Map>>>();
		List<Map> allCtrls = svr.queryIdForList("finance_bm_ctrl.bm_alltrl",new Object[]{billYear});
		if (allCtrls != null){
			//获取大的t_budgetcontrol,<{cBudgetGuid}，<{cguid},<list>>>
			//List<Map>,key ： 方式guid ， list:预算控制方式集合
			Map<String,List<Map>> ctrlBillsMap = CommonMethod.paraseListToMapByKey(allCtrls,"cbudgetguid");
			Iterator method = ctrlBillsMap.keySet().iterator();
			while(method.hasNext()){
				String methodGuid = method.next().toString();
				List<Map> ctrlMethodsList = ctrlBillsMap.get(methodGuid);
				Map<String,List<Map>> ctrlMethodsMap = CommonMethod.paraseListToMapByKey(ctrlMethodsList,"cguid");
				methodCtrlMap.put(methodGuid,ctrlMethodsMap);
			}
		}
		return methodCtrlMap;
	}
	
	//所有预算方式的预算额数据<{cmethodguid},list>
	private Map<String,List<Map>> getAllBudDataMap(DbSvr svr){
		Map<String,List<Map>> allBudDataMap = new HashMap<String,List<Map>>();
		List<Map> allBudData = svr.queryIdForList("finance_bm_ctrl.bm_allbuddata",new Object[]{billYear});
		if (allBudData != null){
			allBudDataMap = CommonMethod.paraseListToMapByKey(allBudData,"cmethodguid");
		}
		return allBudDataMap;
	}
	
	// A later plan list for the same item string replaces the earlier one.
	private void setBudgetMethodIntoMap(Map controlMap,List<Map> budgetList){
		allSaveBudgetMethodMap.put(getBudItemStr(controlMap),budgetList);
	}
	//去除过期的数据
	private void removePastStamp(String stapStamp){
		//清除指定的stamp；在找到它之前，跨月或超过两天的stamp也一并清除
		boolean doDateCmp = true;
		String dateTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String dateStr = dateTimeStr.split(" ")[0];
		String[] dateArr = dateStr.split("-");
		String monthStr = dateArr[0] + (dateArr[1].length() == 1 ? "0" : "") + dateArr[1];
		int nowDay = Integer.valueOf(dateArr[2]);
		
		List newStampList = new ArrayList();
		List removeStamp = new ArrayList();
		for(Map stampLine : stampList){
			if (stapStamp != null && stapStamp.equals(stampLine.get("stamp").toString())){
				doDateCmp = false;
				removeStamp.add(stampLine);
				continue;
			}
			if (doDateCmp){
				String oldDateTime = stampLine.get("date").toString();
				String oldDate = oldDateTime.split(" ")[0];
				String[] oldDateArr = oldDate.split("-");
				String oldMonthStr = oldDateArr[0] + (oldDateArr[1].length() == 1 ? "0" : "") + oldDateArr[1];
				int oldDay = Integer.valueOf(oldDateArr[2]);
				if (monthStr.compareTo(oldMonthStr) != 0 ){
					removeStamp.add(stampLine);
					continue;
				} else if (nowDay - oldDay >= 2){
					removeStamp.add(stampLine);
					continue;
				}
			}
			newStampList.add(stampLine);
		}
		// The surviving entries replace the list, and each removed stamp's plan map is dropped
		// from allFormSaveMethod.
		stampList = newStampList;
		for(Iterator i=removeStamp.iterator();i.hasNext();){
			Map map = (Map)i.next();
			allFormSaveMethod.remove(map.get("stamp").toString());
		}
	}
	// Joins, in allBudgetItems order, the controlMap values of every item code present, e.g. codes
	// cdeptguid then cacctguid with values D1 and A1 give "D1,A1"; it returns an empty string when
	// none match. It needs prepareRS to have loaded allBudgetItems.
	private String getBudItemStr(Map controlMap){
		StringBuffer itemGuids = new StringBuffer("");
		for(Map item : allBudgetItems){
			String code = item.get("code").toString().toLowerCase();
			if (controlMap.get(code)!=null){
				itemGuids.append(",").append(controlMap.get(code));
			}
		}
		if (itemGuids.length()> 0) 	return itemGuids.toString().substring(1);	//去除第一个逗号
		return itemGuids.toString();
	}

	// Builds script text that declares one array per saved key (method0, method1, ...), fills it
	// with each plan row's toString and passes it to putBudgetMethod with the key.
	private StringBuffer makeSaveDataJs(){
		StringBuffer jsStr = new StringBuffer("");
		int flag = 0;
		for(Iterator keys = allSaveBudgetMethodMap.keySet().iterator();keys.hasNext();){
			String key = keys.next().toString();
			List<Map> budgetMethod = allSaveBudgetMethodMap.get(key);
			String arrName = "method"+(flag++);
			jsStr.append(" var ").append(arrName).append(" = [];");
			if (budgetMethod != null){
				int len = budgetMethod.size();
				for(int i=0;i<len;i++)	jsStr.append(arrName).append("["+i+"]=").append(budgetMethod.get(i).toString()).append(";");
			}
			jsStr.append("putBudgetMethod('").append(key).append("',").append(arrName).append(");");
		}
		return jsStr;
	}
	
	// Merges into sumLineMap the amounts of every other line whose budget item values agree with
	// the current line's controlMap. The merged guids go into sameLineGuid, and budgetMap loses
	// its null-valued entries.
	private void sumSameLineAmt(DataMsgBus bus,List<Map> billList,Map sumLineMap,Map budgetMap,Map controlMap){
		String busCode = sumLineMap.get(busCodeKey).toString();
		String colId = null;
		if (!"gl".equals(busCode)){
			colId = sumLineMap.get("amtColId").toString();
		}
		
		int pos = Integer.valueOf(sumLineMap.get("pos").toString());
		int len = billList.size();
		List<String> budKey = new ArrayList<String>();
		// Keys containing "guid" other than cguid, cmethodguid and ctrlguid are the item columns
		// the plan constrains; null-valued keys are removed from budgetMap as a side effect.
		Object[] allKeys = budgetMap.keySet().toArray();	//这里已经是控制方式进行分组的项目了，所以一定有Guid值的
		for(Object key:allKeys){
			String keyStr = key.toString();
			String keyLow = keyStr.toLowerCase();
			if (budgetMap.get(keyStr)==null){
				budgetMap.remove(key);
			} else if (budgetMap.get(keyStr)!=null && !"cguid".equals(keyLow) && !"cmethodguid".equals(keyLow) && !"ctrlguid".equals(keyLow) && keyLow.indexOf("guid")!=-1) budKey.add(keyStr);
		}
		// A single-line bill has nothing to merge, but the budgetMap cleanup above has already
		// run.
		if (len == 1) return ;
		
		//当前行借方金额、贷方金额
		BigDecimal curLineDebitAmt = new BigDecimal("0");
		BigDecimal curLineCreditAmt = new BigDecimal("0");
		if (colId != null)	{
			String colStr = null;
			if (sumLineMap.get(colId)!=null);
			// The amount column may be stored lower-cased in the line, and that key wins when
			// present.
			if (sumLineMap.get(colId.toLowerCase())!=null) colId = colId.toLowerCase();	//取到正确的数据字段
			colStr = sumLineMap.get(colId).toString();
			curLineDebitAmt = new BigDecimal(colStr);
		} else {
			// Vouchers carry both sides; blank text counts as zero.
			if (sumLineMap.get("debit")!=null && !"".equals(sumLineMap.get("debit").toString()))	curLineDebitAmt = new BigDecimal(sumLineMap.get("debit").toString());
			if (sumLineMap.get("credit")!=null && !"".equals(sumLineMap.get("credit").toString())) curLineCreditAmt = new BigDecimal(sumLineMap.get("credit").toString());
		}
		for(int i=0;i<len;i++){
			if (i == pos) continue;	//不和自己对比
			Map<String,Object> line = billList.get(i);
			boolean canSumLine = true;
			// A line is merged unless some constrained item has a value, read from the line or
			// else from the header, that differs from the current line's, e.g. dept D1 merges with
			// D1, not with D2, and a line with no dept value merges.
			for(String budItem:budKey){
				String itemGuid = null;
				String billItemId = billItemMap.get(budItem.toLowerCase());	//值存的代码和名称是小写
				if (line.get(billItemId) != null) itemGuid = line.get(billItemId).toString();
				else if (bus.get(billItemId) != null) itemGuid = bus.get(billItemId).toString();
				if (itemGuid != null && !itemGuid.equals(controlMap.get(budItem.toLowerCase()))){
					canSumLine = false;
					break;
				}
			}
			//预算项目一致的分录参与合并计算
			if (canSumLine){
				if(line.get(billLineGuidKey)!=null)	sameLineGuid.add(line.get(billLineGuidKey).toString());
				String colStr = null;
				if (colId != null){
					colStr = line.get(colId).toString();
					curLineDebitAmt = curLineDebitAmt.add(new BigDecimal(colStr));
				}
				else {
					if (line.get("debit")!=null && !"".equals(line.get("debit").toString())) curLineDebitAmt = curLineDebitAmt.add(new BigDecimal(line.get("debit").toString()));
					if (line.get("credit")!=null && !"".equals(line.get("credit").toString())) curLineCreditAmt = curLineCreditAmt.add(new BigDecimal(line.get("credit").toString()));
				}
			}
		}
		// The summed amount replaces the line's own amount so checkBMBook sees the merged total.
		if (colId!=null) sumLineMap.put(colId, curLineDebitAmt);
		else {
			sumLineMap.put("debit",curLineDebitAmt);
			sumLineMap.put("credit",curLineCreditAmt);
		}
	}
	
	// Appends the new error and msg text to any already in result, one per line, leaving keys
	// untouched when the new map has none.
	private void setMapdata(Map<String,Object> result,Map<String,Object> checkInfoMap){
		String oldErroStr = null;
		String oldMsgStr = null;
		if (result.get("error")!=null) oldErroStr = result.get("error").toString();
		if (result.get("msg")!=null) oldMsgStr = result.get("msg").toString();
		if (checkInfoMap.get("error")!=null){
			if (oldErroStr == null) oldErroStr = checkInfoMap.get("error").toString();
			else oldErroStr = oldErroStr + "\n" + checkInfoMap.get("error").toString();
			result.put("error",oldErroStr);
		}
		if (checkInfoMap.get("msg")!=null){
			if (oldMsgStr == null) oldMsgStr = checkInfoMap.get("msg").toString();
			else oldMsgStr = oldMsgStr + "\n" + checkInfoMap.get("msg").toString();
			result.put("msg",oldMsgStr);
		}
	}
	
	//移除无效分录，没有有效分录时返回true
	private boolean isNotUsefullListData(List<Map> billList,String lineColId){
		boolean useFull = true;
		if (billList != null && !billList.isEmpty()){
			int len = billList.size();
			for(int i=0;i<len;i++){
				Map<String,Object> line = billList.get(i);
				//判断明细行是否为空 ，如果为空 把它从billList中移除
				boolean needRemove = false;
				if(lineColId != null){
					if ("gl".equals(lineColId)){
						if ((line.get("debit")==null || "".equals(line.get("debit").toString()) || BigDecimal.ZERO.compareTo(new BigDecimal(line.get("debit").toString())) == 0) &&
								(line.get("credit")==null || "".equals(line.get("credit").toString()) || BigDecimal.ZERO.compareTo(new BigDecimal(line.get("credit").toString())) == 0)){
							needRemove = true;
						}
					} else if (line.get(lineColId) == null || "0".equals(line.get(lineColId).toString())) {
						needRemove = true;
					}
				} else if (!checkBillLineIsUsefull(line)){
					needRemove = true;
				}
				if (needRemove){
					// The index steps back so the element shifted into this slot is also tested.
					billList.remove(i--);
					len--;
				}
			}
			// A null or empty list, or one emptied here, returns true.
			if(len > 0)	useFull = false;	//明细行个数大于0 不需要将表头赋给明细行 单独检查
		}
		return useFull;
	}
	
	//获取单据日期并验证
	public boolean setBillData(DbSvr db,DataMsgBus bus,boolean needGl){
		String dVouDate = CollectionUtil.getStringFromMap(bus, bus.getString(billDateKeyName));
		//没有单据日期不检查
		if (dVouDate == null) return false;
		if (needGl){
			String buscode = bus.getString(busCodeKey);
			if ("gl".equals(buscode)){
				//查询总账初始化建账年月
				Map<String,Object> glInitDate = db.queryIdFirstRow("finance_bm_ctrl.bm_gl_startdate",bus);
				if (glInitDate!=null) {
					glInitYear = Integer.parseInt(glInitDate.get("year").toString());
					glInitMonth = Integer.parseInt(glInitDate.get("month").toString());
				}
			}
		}
		String[] dateArr = dVouDate.split("-");
		billYear = Integer.valueOf(dateArr[0]);
		billMonth = Integer.valueOf(dateArr[1]);
		return true;
	}
	
	// Replaces the bill's budget book rows. It deletes the old rows, stops when the budget set has
	// no start record, recovers the plans chosen during checking and batch-inserts one row per
	// line and plan.
	public void addBMBook(DbSvr db,DataMsgBus bus){
		List<Map> billList = bus.getList(bus.getString(billListName));
		String buscode = bus.getString(busCodeKey);
		billGuidKey = "gl".equals(buscode)	?	"cvouguid"	:	"cguid";
		billLineGuidKey =  "gl".equals(buscode)	?	"voulineguid"	:	"cguid";
		//先清除这个单据已经保存数据
		deleteBMBook(db,bus);
		//检查预算套是否初始化,是否启用
		Map<String,Object> isBmInit = db.queryIdFirstRow("finance_bm_ctrl.bm_startdate",bus);
		if(isBmInit==null || isBmInit.isEmpty()) return;
		//取单据年月
		setBillData(db, bus, false);
		Map param = new HashMap();
		param.put("iyear", billYear);
		param.put("imonth", billMonth);
		String formStamp = bus.getString("formStamp");
		if (formStamp == null) {
			// Plans saved by a form-less checkBill arrive on the bus; with a stamp they are taken
			// from the shared map.
			if (bus.get("save_MethodMap")!=null) allSaveBudgetMethodMap = (Map<String, List<Map>>)bus.getMapObject("save_MethodMap");
		} else {
			synchronized (BMUtil.class) {
				if (allFormSaveMethod.get(formStamp)!=null) allSaveBudgetMethodMap = allFormSaveMethod.get(formStamp);
				// The stamp is consumed here, and older expired stamps before it are purged as
				// well.
				removePastStamp(formStamp);
			}
		}
		SqlInfo insertsql = db.getSQLInfo("finance_bm_ctrl.insertBook");
		String insertSql_noPT = db.getSQL("finance_bm_ctrl.bm_insertBook_noPT");
		List<Object[]> insertParam = new ArrayList<Object[]>();
		
		// The "save" status keeps the item columns and accepts plans that collect execution.
		StringBuffer firstPartBudgetSql = prepareRS(db,buscode,"save");
		//根据单据级别执行不同的插入过程
		if ("gl".equals(buscode)){
			String post = bus.getString("poster");
			String audit = bus.getString("auditor");
			getAllAcctDir(db);
			
			// Voucher status is 2 when posted, 3 when only audited and 0 otherwise.
			String status = "0";
			if (StringUtils.isNotBlank(post)) status = "2";
			else if (StringUtils.isNotBlank(audit)) status = "3";
			param.put("cdatasource", "gl");
			param.put("istatus", status);
			//取来源单据类型
			param.put("cgldatasource", getGlDataSource(db, bus.get("cvouguid")));
			//没有明细表的时候，不进行保存
			if (billList != null && !billList.isEmpty()){
				for(Map billLine : billList){
					if (!checkBillLineIsUsefull(billLine)) continue;
					Map controlMap = getBMMap(db,bus,billLine);
					// Plans found while checking are reused by the same item key; only when none
					// were stored is the plan query run again.
					List<Map> budgetList = allSaveBudgetMethodMap.get(getBudItemStr(controlMap));
					if (budgetList == null) budgetList = getBudgetList(db,firstPartBudgetSql,controlMap,"save");
					List<Object[]> paramList = getBillLineSql(db,insertsql,budgetList,param,bus,billLine,buscode);
					if (paramList != null && !paramList.isEmpty()) insertParam.addAll(paramList);
				}
			}
		} else {
			param.put("cdatasource", buscode);
			// The bus entry "StatusField" names the status field; saved, checking and checked
			// become 0, 1 and 2, and any other text is passed through unchanged.
			String status = bus.getString(bus.getString("StatusField"));
			if ("saved".equals(status))	status = "0";
			else if ("checking".equals(status)) status = "1";
			else if ("checked".equals(status)) status = "2";
			
			param.put("istatus", status);
			// When no usable line remains, the header is written as a single row with no line
			// guid.
			if (!isNotUsefullListData(billList,null)){
				for(Map billLine : billList){
					if (!checkBillLineIsUsefull(billLine)) continue;
					Map controlMap = getBMMap(db,bus,billLine);
					List<Map> budgetList = allSaveBudgetMethodMap.get(getBudItemStr(controlMap));
					if (budgetList == null) budgetList = getBudgetList(db,firstPartBudgetSql,controlMap,"save");
					List<Object[]> paramList = getBillLineSql(db,insertsql,budgetList,param,bus,billLine,buscode);
					if (paramList != null && !paramList.isEmpty()) insertParam.addAll(paramList);
				}
			} else {
				Map controlMap = getBMMap(db,bus,bus);
				List<Map> budgetList = allSaveBudgetMethodMap.get(getBudItemStr(controlMap));
				if (budgetList == null) budgetList = getBudgetList(db,firstPartBudgetSql,controlMap,"save");
				List<Object[]> paramList = getBillLineSql(db,insertsql,budgetList,param,bus,null,buscode);
				if (paramList != null && !paramList.isEmpty()) insertParam.addAll(paramList);
			}
		}
		db.batchUpdate(insertSql_noPT,insertParam);
	}
	
	// Builds one insert parameter array per plan, in the column order of the insert statement,
	// each with a new key from SimpleKey. It returns an empty list when budgetList is null or when
	// a voucher has no guid.
	private List<Object[]> getBillLineSql(DbSvr db,SqlInfo insertsql,List<Map> budgetList,Map param,DataMsgBus bus,Map billLine,String buscode){
		List<Object[]> esoList = new ArrayList<Object[]>();
		if (budgetList != null){
			for(Map budget : budgetList){
				Object billCguid = bus.get(billGuidKey);
				Object lineCguid = billLine != null ? billLine.get(billLineGuidKey) : null;
				Map tempParam = new HashMap();
				tempParam.putAll(param);
				
				String acctGuid = budget.get("cacctguid") != null ? budget.get("cacctguid").toString() : "";
				// Balance direction comes from the plan's account, defaulting to "1" when the
				// account is unknown.
				String balance = acctDirMap.get(acctGuid) != null ? acctDirMap.get(acctGuid).toString() : "1";
				//加入动态表单加入预算金额
				if ("gl".equals(buscode)){
					if (billCguid == null) return esoList;
					tempParam.put("ibalancedir", balance);
					tempParam.put("idebit",CollectionUtil.getBigDecimal(billLine, "debit"));
					tempParam.put("icredit",CollectionUtil.getBigDecimal(billLine, "credit"));
				} else {
					// Non-voucher rows always use direction 1 and record the amount as debit: from
					// the line column when the line has a cguid, otherwise from the header total
					// column.
					tempParam.put("ibalancedir", 1);
					if(billLine != null && billLine.get("cguid") != null){
						String colId = bus.getString(billListDataKey);
						tempParam.put("idebit",CollectionUtil.getBigDecimal(billLine, colId));
					}else{
						String colId = bus.getString(billDataKey);
						tempParam.put("idebit",CollectionUtil.getBigDecimal(bus, colId));
					}
				}
				tempParam.put("cmethodguid", budget.get("cmethodguid"));
				tempParam.put("cbudgetguid", budget.get("cguid"));
				tempParam.put("cbillguid",billCguid);
				tempParam.put("cbilllineguid",lineCguid);
				tempParam.put("cguid",SimpleKey.getInstance().genKey());
				Object[] allCode = {tempParam.get("cguid"),tempParam.get("cmethodguid"),tempParam.get("cbudgetguid"),tempParam.get("cdatasource"),
						tempParam.get("cgldatasource"),tempParam.get("cbillguid"),tempParam.get("cbilllineguid"),tempParam.get("iyear"),tempParam.get("imonth"),
						tempParam.get("istatus"),tempParam.get("idebit"),tempParam.get("icredit"),tempParam.get("ibalancedir")};
				esoList.add(allCode);
			}
		}
		return esoList;
	}
	
	// A line counts as usable when it carries either a cguid or a voulineguid.
	private boolean checkBillLineIsUsefull(Map billLine){
		if ((billLine.get("cguid") == null) && (billLine.get("voulineguid")==null)){
			return false;
		}
		return true;
	}
	
	// Returns the source bill type of the voucher from the bill-voucher relation table, or null
	// when the voucher has no source.
	private String getGlDataSource(DbSvr svr,Object glGuid){
		String source = null;
		//查询总账业务来源
		String sql = "select fr.cbilltype from FAP_BILL_VOU_REL fr where fr.cVouGuid = ?";
		Map<String,Object> sourceBill = svr.getOneRecorder(sql,new Object[]{glGuid});
		if (sourceBill != null) source = sourceBill.get("cbilltype").toString();
		return source;
	}
	
	// Replaces acctDirMap with every account's balance direction; callers treat "1" as debit-side
	// and default to it for unknown accounts.
	private void getAllAcctDir(DbSvr svr){
		Map<String,String> accountbItems = new HashMap<String,String>();
		List<Map> acctDirList = svr.executeQuery("select gl.cguid,gl.iBalanceDir from GL_Account gl",null);
		if (acctDirList != null){
			acctDirMap = CommonMethod.setListToMap(acctDirList, "cguid", "ibalancedir");
		}
	}
	
	// Deletes the budget book rows of the bill as one parameterized statement. It uses the whole
	// bill when the bus has its guid, otherwise the voucher or bill line guids, otherwise the
	// header. The conditions are OR-ed and limited to the bus code as data source, and nothing is
	// deleted when no condition was built.
	public void deleteBMBook(DbSvr db,DataMsgBus bus){
		String buscode = bus.getString(busCodeKey);
		billGuidKey = "gl".equals(buscode)	?	"cvouguid"	:	"cguid";
		billLineGuidKey =  "gl".equals(buscode)	?	"voulineguid"	:	"cguid";
		List<String> cguids = new ArrayList<String>();
		List<Map> billList = bus.getList(bus.getString(billListName));
		Map param = new HashMap();
		param.put("list",cguids);
		StringBuffer cguidStr = new StringBuffer("");
		List<Object> deleteParams = new ArrayList<Object>();
		
		StringBuffer sql = new StringBuffer("delete from bm_budgetbook where ");
		//有单据guid时按整单删除
		if (bus.get(billGuidKey) != null){
			cguidStr.append(" cbillguid=?");
			deleteParams.add(bus.get(billGuidKey));
		//总账按分录删除
		} else if ("gl".equals(buscode)){
			for(Map line : billList){
				if(line.get(billLineGuidKey)!=null) {
					cguidStr.append(cguidStr.length() > 0 ? " or " : "").append(" cbilllineguid=? ");
					deleteParams.add(CollectionUtil.getStringFromMap(line, billLineGuidKey));
				}
			}
		} else {
			// Also removes empty lines from the bus list in place.
			if(!isNotUsefullListData(billList,null)){
				for(Map line : billList){
					if(line.get(billLineGuidKey)!=null) {
						cguidStr.append(cguidStr.length() > 0 ? " or " : "").append(" cbilllineguid=? ");
						deleteParams.add(CollectionUtil.getStringFromMap(line, billLineGuidKey));
					}
				}
			} else {
				//没有有效分录时按整单删除
				cguidStr.append(cguidStr.length() > 0 ? " or " : "").append(" cbillguid=? ");
				deleteParams.add(CollectionUtil.getStringFromMap(bus, billGuidKey));
			}
		}
		if (cguidStr.length() > 0){
			sql.append(" (").append(cguidStr).append(")");
			//限定数据来源
			if (buscode != null) {
				sql.append(" and cDataSource=?");
				deleteParams.add(buscode);
			}
			List<Object[]> deleteBatch = new ArrayList<Object[]>();
			deleteBatch.add(deleteParams.toArray());
			db.batchUpdate(sql.toString(),deleteBatch);
		}
	}
	
	//获取不同帐簿动态预算项目中有值的项目，组装为控制条件
	public Map getBMMap(DbSvr db,DataMsgBus bus,Map billLine){
		List<String> itemGuids = new ArrayList<String>();
		Map result = new HashMap();
		String busCode = bus.getString(busCodeKey);
		if (billLine.get("searchForBudData")!=null){
			if (!"y".equals(Prefer.get("A6_BM_Bill_" + busCode)))	return null;
			//检查单据是否有控制
			Map<String,Object> hasBuscode = db.queryIdFirstRow("finance_bm_ctrl.bm_hascontrolbill", new Object[]{busCode});
			if (hasBuscode == null) return null;
		}
		if (billLine != null && billLine.get("cacctguid") != null) result.put("cacctguid", billLine.get("cacctguid"));
		Map<String,String> reflectMap = CommonMethod.getAllReflectBudItem();

		Object[] busKey = bus.keySet().toArray();
		for(Object aKey:busKey){
			String key = aKey.toString();
			if (reflectMap.get(key.toLowerCase())!=null && bus.get(key) != null && !"".equals(bus.get(key).toString())){
				result.put(reflectMap.get(key.toLowerCase()).toLowerCase(),bus.get(key));
				// The reverse mapping lets sumSameLineAmt find the same item in other lines by its
				// original key.
				billItemMap.put(reflectMap.get(key.toLowerCase()).toLowerCase(),key);	//记录下配置项目
			}
		}
		if (billLine != null){
			Object[] keySet = billLine.keySet().toArray();
			for(Object aKey:keySet){
				String key = aKey.toString();
				if (reflectMap.get(key.toLowerCase())!=null && billLine.get(key) != null && !"".equals(billLine.get(key).toString())){
					result.put(reflectMap.get(key.toLowerCase()).toLowerCase(),billLine.get(key));
					billItemMap.put(reflectMap.get(key.toLowerCase()).toLowerCase(),key);	//记录下配置项目
				}
			}
		}
		return result;
	}
	
	//获取预算方案的SQL语句，并根据需要进行定制
	public StringBuffer getPartBudgetSql(String cbuscode,String status){
		StringBuffer sql = new StringBuffer("select distinct ");
		if (!"noitemdata".equals(status)){
			sql.append("bi.*,");
		} else {
			sql.append("bi.cmethodguid,");
		}
		sql.append("bm.cbudgettype,bm.cCode+' '+bm.cName methodname,isnull(bm.inewyear,0) inewyear").
		append(",isnull(a.ihasgotexeflag,0) ihasgotexeflag,isnull(a.iauditstatus,0) iauditstatus").
		append(",bbc.ctrld,bbc.icontrolperiod,bbc.cguid ctrlguid,isnull(gla.ibalancedir,1) ibalancedir ");
		sql.append(" from BM_BudgetItem bi inner join BM_BudgetMethod bm on bi.cmethodGUID=bm.cGUID ").
		append(" inner join BM_AcctItemBudget a on a.cHeadGUID=bi.cguid ").
		append(" left join gl_account gla on bi.cAcctGUID=gla.cguid ");
		// Picks, per plan, the controls tied to this bill type, or for a plan with no control on
		// it, its control with the largest cguid; ctrld is 'y' when the control lists the bill
		// type.
		sql.append(" left join (select ctrl.*,case ").
		//获取该方式为当前单据的控制状态
		append("(select 1 from bm_controlbill where  cControlBill= '"+escapeSqlText(cbuscode)+"' and ccontrolguid = ctrl.cguid )").
		append(" when 1 then 'y' else 'n' end ctrld from BM_BudgetControl ctrl ").
		append(" inner join BM_BudgetMethod bm1 on ctrl.cBudgetGUID=bm1.cguid ").
		//这里应该满足本年度的或者新的方式
		append(" where ((ctrl.iyear="+billYear+" and bm1.inewyear<>1) or bm1.inewyear=1) and").
		append(" EXISTS(select 1 from bm_controlbill where  cControlBill= '"+escapeSqlText(cbuscode)+"' and ccontrolguid = ctrl.cguid ) ").
		append(" or (not EXISTS(select 1 from BM_BudgetControl bc inner join bm_controlbill bb on bc.cGUID=bb.ccontrolguid "+
		"where  cControlBill= '"+escapeSqlText(cbuscode)+"' and cBudgetGUID = ctrl.cBudgetGUID )").
		//方式没有控制当前单据时，取该方式guid最大的控制
		append(" and ctrl.cguid in (select max(cguid) cguid from BM_BudgetControl group by cBudgetGUID )))" +
				" bbc on bi.cmethodguid=bbc.cBudgetGUID ");
		
		//是否统计执行数 || 是否查执行数据
		String tempCdt = !"noitemdata".equals(status) ? "(a.ihasgotexeflag=1 or a.iauditstatus=1)" : "a.iauditstatus=1";
		//当预算方式为新年度，则不加年份限制
		sql.append(" where ").append(tempCdt).append(" and ((a.iyear="+billYear+" and bm.inewyear<>1) or bm.inewyear=1) ");
		return sql;
	}
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal; null stays null.
	private static String escapeSqlText(Object value){
		if (value == null) return null;
		return value.toString().replace("'", "''");
	}
	
	// Runs the plan query and splits the rows: ihasgotexeflag=1 rows are stored under the item key
	// for saving, and rows with ctrld 'y' and iauditstatus 1 are used for control. A row may fall
	// in both lists. "save" returns the first list and anything else the second, both empty when
	// nothing matched.
	public List<Map> getBudgetList(DbSvr db,StringBuffer firstPartSql,Map controlMap,String state){

		String a = null;
		//1. 根据传入的预算动态字段条件获取当前的预算方案
		List<Map> budgetMethods = getCSBudgetList(db,firstPartSql,controlMap);
		
		//区别先保存后控制的两种分类处理方式
		//唯一的应用场景是allSaveBudgetMethodMap，保存下执行数据为1的数据，方便保存时使用。
		List<Map> useInCtrlMethod = new ArrayList<Map>();	//ctrld=y且iauditstatus=1
		List<Map> usedInSaveMethod = new ArrayList<Map>();	//ihasgotexeflag=1
		if (budgetMethods != null){
			for(Map resultLine:budgetMethods){
				if ("1".equals(resultLine.get("ihasgotexeflag").toString())){
					usedInSaveMethod.add(resultLine);
				}
				if (resultLine.get("ctrld")!=null && "y".equals(resultLine.get("ctrld").toString()) &&
						"1".equals(resultLine.get("iauditstatus").toString())){
					useInCtrlMethod.add(resultLine);
				}
			}
			if (!usedInSaveMethod.isEmpty()){
				setBudgetMethodIntoMap(controlMap,usedInSaveMethod);
			}
		}
		if("save".equals(state))	return usedInSaveMethod;
		return useInCtrlMethod;
	}
	
	// Appends one condition per controlMap item and runs the query with controlMap for the {key}
	// placeholders. An empty controlMap returns an empty list without querying.
	public List<Map> getCSBudgetList(DbSvr db,StringBuffer firstPartSql,Map controlMap){
		List<Map> result = new ArrayList<Map>();
		String differCase = CommonMethod.getNoCaseItem();
		//获取非空的预算方案，组成sql语句
		StringBuffer sql = new StringBuffer("");
		sql.append(firstPartSql);
		String notNullItems = "";
		
		//根据控制条件拼接各预算项目的过滤条件
		if (!controlMap.isEmpty()){
			StringBuffer notNull = new StringBuffer("");
			Iterator iterator = controlMap.keySet().iterator();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				// Items outside the no-case list are hierarchical. A plan row matches when its
				// value's full code plus "!" starts the bill value's full code plus "!", so a row
				// on "01" matches "01!02" but not "011"; accounts use a plain prefix, so "1001"
				// matches "100101".
				if (differCase.indexOf(key)==-1){
					//表名通过预算项目映射获取
					String tableName = reflect.get(key.toLowerCase()).toString().split(",")[0];
					String codeSuffix = "+'!'";
					//会计科目的编码不带!，所以这里做了一下处理
					sql.append(" and (bi."+key+" in (select cguid from "+tableName+" where ");
					if ("cacctguid".equals(key.toLowerCase())) codeSuffix = "";
					sql.append("charindex(cfullcode" + codeSuffix);
					sql.append(", (select cfullcode from " + tableName + " where cguid='{" + key + "}')" + codeSuffix + ")=1 )").append(
						" or bi." + key + " is null)");
				}else {
					sql.append(" and (bi.").append(key).append(" = {").append(key).append("} or bi.").append(key).append(" is null)");
				}
				notNullItems = notNullItems + "," + key;
				notNull.append("or bi."+key+" is not null ");
			}
			// At least one given item must be set on the plan, and every other known item column
			// must be null.
			sql.append(" and(").append(notNull.substring(2)).append(")");
			notNull.setLength(0);
			Object[] itemKeys = reflect.keySet().toArray();
			for(Object itemKey:itemKeys){
				String aKey = itemKey.toString();
				if (notNullItems.indexOf(aKey) == -1){
					notNull.append(" and bi."+aKey+" is null ");
				}
			}
			sql.append(notNull);
			SqlInfo info = new SqlInfo(sql.toString());
			result = db.executeQuery(info.getEso(controlMap));
		}
		return result;
	}
	
	/*
	 * 检查当前单据在符合规则的预算检查
	 * 需要得到数据：
	 * 0.预算方案
	 * 1.当前单据数据bandData（表头或者表体,有可能没有分录数据）
	 * 2.该预算方案符合条件的控制金额  <财务管控>
	 * 3.该预算方案符合条件的执行数（预目金额）
	 * 预算检查条件：(只控制执行数，只检查整单)
	 * 1.能查到预算数据
	 */
	public Map checkBMBook(DbSvr db,DataMsgBus billBus,Map billLineMap,Map budgetMap){
		Map result = new HashMap();
		budgetMap.put("billyear", billYear);	//增加当前单据的日期年份
		String buscode = billBus.getString(busCodeKey);
		List<Map> checkList = null;
		String methodGuid = budgetMap.get("cmethodguid").toString();
		String ctrlMethodGuid = budgetMap.get("ctrlguid").toString();	//控制guid和预算guid不一样
		// With no control rows for this plan and control guid, nothing is checked and the result
		// stays empty.
		if (allCtrlBillsMap.get(methodGuid)!=null && allCtrlBillsMap.get(methodGuid).get(ctrlMethodGuid)!=null){
			checkList = allCtrlBillsMap.get(methodGuid).get(ctrlMethodGuid);
		}
		String acctGuid = budgetMap.get("cacctguid") != null ? budgetMap.get("cacctguid").toString() : "";
		if(checkList != null){
			for(Map check : checkList){
				if(buscode.equals(ObjectUtils.toString(check.get("ccontrolbill")))){
					String ctrlPeriod = ObjectUtils.toString(check.get("icontrolperiod"));
					String ctrlField = ObjectUtils.toString(check.get("ccontrolfield"));
					Map budAndExeData = getBudAndExeData(db,billBus,billLineMap,checkList,budgetMap,check);
					//预算额
					//取预算额 当前预算方式，当前预算项目，当前  字段
					BigDecimal bmAmt = budAndExeData.get("budamt")!=null ? new BigDecimal(budAndExeData.get("budamt").toString()) : BigDecimal.ZERO;
					BigDecimal idebit = budAndExeData.get("idebit")!=null ? new BigDecimal(budAndExeData.get("idebit").toString()) : BigDecimal.ZERO;
					BigDecimal credit = budAndExeData.get("icredit")!=null ? new BigDecimal(budAndExeData.get("icredit").toString()) : BigDecimal.ZERO;
					//当前科目方向
					String balance = acctDirMap.get(acctGuid) != null ? acctDirMap.get(acctGuid).toString() : "1";
					//当前单据或者分录金额
					BigDecimal billAmt = BigDecimal.ZERO,currBillAmt;
					if ("gl".equals(buscode)){
						String debitData = "0";
						String creditData = "0";
						if (billLineMap != null && billLineMap.get("debit")!=null && !"".equals(billLineMap.get("debit").toString())) debitData = billLineMap.get("debit").toString();
						if (billLineMap != null && billLineMap.get("credit")!=null && !"".equals(billLineMap.get("credit").toString())) creditData = billLineMap.get("credit").toString();
						// ccontrolfield "-1" counts one side only (debit for direction 1, credit
						// otherwise); other fields use the net, e.g. direction 1, debit 100 and
						// credit 30 give 70.
						if ("1".equals(balance)){
							if ("-1".equals(ctrlField))	currBillAmt = new BigDecimal(debitData);
							else 	currBillAmt = new BigDecimal(debitData).subtract(new BigDecimal(creditData));
						} else {
							if ("-1".equals(ctrlField))	currBillAmt = new BigDecimal(creditData);
							else 	currBillAmt = new BigDecimal(creditData).subtract(new BigDecimal(debitData));
						}
						if (budAndExeData!=null && !budAndExeData.isEmpty()){
							// Field "0" adds the GL opening amount; otherwise GL activity is added
							// only when needPlusGLData allows it, as amtdata for "-1" and as
							// pronet for "3".
							if ("0".equals(ctrlField))	billAmt = billAmt.add(budAndExeData.get("iinitamt")!=null ? new BigDecimal(budAndExeData.get("iinitamt").toString()) : BigDecimal.ZERO);
							else if (needPlusGLData(ctrlPeriod,budgetMap.get("inewyear").toString())){
								if ("-1".equals(ctrlField)){
									//按科目方向取的发生额
									billAmt = billAmt.add(budAndExeData.get("amtdata")!=null ? new BigDecimal(budAndExeData.get("amtdata").toString()) : BigDecimal.ZERO);
								} else if ("3".equals(ctrlField)){
									billAmt = billAmt.add(budAndExeData.get("pronet")!=null ? new BigDecimal(budAndExeData.get("pronet").toString()) : BigDecimal.ZERO);
								}
								
							}
						}
						if("-1".equals(ctrlField))	{
							if("1".equals(balance))	billAmt = billAmt.add(idebit);
							else	billAmt = billAmt.add(credit);
						} else {
							if("1".equals(balance))	billAmt = billAmt.add(idebit).subtract(credit);
							else	billAmt = billAmt.add(credit).subtract(idebit);
						}
					} else {
						//单据当前金额
						String billAmtCode = null;
						if(billLineMap != null){
							billAmtCode = billBus.getString(billListDataKey);
							currBillAmt = CollectionUtil.getBigDecimal(billLineMap, billAmtCode);
						}else{
							billAmtCode = billBus.getString(billDataKey);
							currBillAmt = CollectionUtil.getBigDecimal(billBus, billAmtCode);
						}
						//累计发生数=流水中相同方式下金额合计+当前单据金额
						billAmt = billAmt.add(idebit);
					}
					//如果是直接删除单据判断去除当前业务时的预算是否还能发生
					if (!"y".equals(billBus.getString("deletecheck"))){
						billAmt = billAmt.add(currBillAmt);
					}
					//金额判断
					if (bmAmt.compareTo(billAmt) < 0){
						//控制方式
						String type = ObjectUtils.toString(check.get("icontroltype"));
						Map<String,Object> paramMap = new HashMap<String,Object>();
						paramMap.put("bmAmt", bmAmt);
						paramMap.put("billAmt", billAmt);
						paramMap.put("curBillAmt", currBillAmt);
						if("1".equals(type)){
							result.put("error",setAlertInfor(db,budgetMap,paramMap)+"\n不能继续操作!");
							return result;
						} else if("0".equals(type)){
							result.put("msg",setAlertInfor(db,budgetMap,paramMap)+"\n请节约开支。");
						}
					}
				}
			}
		}
		return result;
	}
	
	//判断是否需要加总账数据,大于建账日期则不需要加
	private boolean needPlusGLData(String ctrlRange,String isNewYear){
		boolean needPlus = false;
		if ("1".equals(isNewYear)){
			//跳新年度的方式
			needPlus = true;
		} else if (glInitYear == billYear){
			 if ("4".equals(ctrlRange)){
				//全年
				needPlus = true;
			} else if ("3".equals(ctrlRange) && billMonth <= 6 && glInitMonth <= 6){
				//上半年
				needPlus = true;
			} else if ("2".equals(ctrlRange) && billMonth <= 3 && glInitMonth <= 3){
				//第一季度
				needPlus = true;
			} else if ("1".equals(ctrlRange) && billMonth == 1 && glInitMonth == 1){
				//一月
				needPlus = true;
			}
		}
		return needPlus;
	}
	
	//设置提示信息
	private String setAlertInfor(DbSvr svr,Map budgetMap,Map<String,Object> param){
		String alertStr = "预算方式:["+budgetMap.get("methodname")+"：";
		List<Map> itemData = svr.executeQuery("exec p_bm_getitemname ?",new Object[]{budgetMap.get("cguid")});
		String colName = itemData.get(0).get("itemstr").toString();
		alertStr = alertStr + colName+"] 的预算数为：";
		BigDecimal bmAmt = new BigDecimal(param.get("bmAmt").toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
		alertStr = alertStr + bmAmt;
		alertStr = alertStr + "，当前发生已超过该数值。";
		return alertStr;
	}
	
	// Only batch mode reads a budget amount here, taken from the preloaded row whose cheadguid is
	// the item and whose column is the one getOwnRange names for the control period. Otherwise, or
	// when there is no such range, row or value, it returns zero.
	public BigDecimal getBudgetAMT(Map budgetMap,Map curCheck){
		BigDecimal result = BigDecimal.ZERO;
		String controlPeriod = ObjectUtils.toString(curCheck.get("icontrolperiod"));	//范围使用哪一个数据
		if (!doLineCheck){	//单据级判断，直接取已有的值
			String fieldKey = null;
			Map<String,Object> miniRange = CommonMethod.getOwnRange(controlPeriod, billMonth);
			//零月份的单据直接不检查
			if (miniRange.get("miniRange")==null)	return result;
			fieldKey = miniRange.get("miniRange").toString();
			String methodGuid = budgetMap.get("cmethodguid").toString();
			String itemGuid = budgetMap.get("cguid").toString();
			if (allBudData.get(methodGuid)!=null){
				List<Map> budDataList = allBudData.get(methodGuid);//Map{月份ID：金额}
				if (budDataList != null){	//取出该预算项目的预算额数据
					for(Map budLine : budDataList){
						if (itemGuid.equals(budLine.get("cheadguid").toString())){
							if (budLine.get(fieldKey)!=null && !"".equals(budLine.get(fieldKey).toString())) result = new BigDecimal(budLine.get(fieldKey).toString());
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	//取预算项目的执行数，并减去本单据分录已保存的数据
	private Map getExeAmt(Map budgetMap,Map billLine,DataMsgBus billBus){
		Map exeMap = new HashMap();
		String methodGuid = budgetMap.get("cmethodguid").toString();
		String itemGuid = budgetMap.get("cguid").toString();
		String ctrlMethodGuid = budgetMap.get("ctrlguid").toString();
		// The labelled block lets the inner loop leave both lookups once the item's row is found.
		searchExe:{
			if (allExeData.get(ctrlMethodGuid)!=null){
				List<Map> itemExe = allExeData.get(ctrlMethodGuid).get(methodGuid);
				if (itemExe != null){
					for(Map line : itemExe){
						if(itemGuid.equals(line.get("cbudgetguid").toString())){
							exeMap.putAll(line);
							break searchExe;
						}
					}
				}
			}
		}
		BigDecimal idebit = exeMap.get("idebit")!=null ? new BigDecimal(exeMap.get("idebit").toString()) : BigDecimal.ZERO;
		BigDecimal icredit = exeMap.get("icredit")!=null ? new BigDecimal(exeMap.get("icredit").toString()) : BigDecimal.ZERO;
		//先查询本张明细已经保存的数据，再减去
		//单据明细都是在检查了有效性之后再放入list中的
		BigDecimal line_debit = BigDecimal.ZERO;
		BigDecimal line_credit = BigDecimal.ZERO;
		if(sameLineGuid != null && !sameLineGuid.isEmpty()){
			for(String lineGuid : sameLineGuid){
				List<Map> itemExeList = allLineExe.get(lineGuid);
				if(itemExeList != null){
					Map itemExe_line = new HashMap();
					for(Map line : itemExeList){
						if (itemGuid.equals(line.get("cbudgetguid").toString())){
							itemExe_line.putAll(line);
							break;
						}
					}
					line_debit = line_debit.add(itemExe_line.get("idebit")!=null ? new BigDecimal(itemExe_line.get("idebit").toString()) : BigDecimal.ZERO);
					line_credit = line_credit.add(itemExe_line.get("icredit")!=null ? new BigDecimal(itemExe_line.get("icredit").toString()) : BigDecimal.ZERO);
				}
			}
		}
		exeMap.put("idebit", idebit.subtract(line_debit));
		exeMap.put("icredit", icredit.subtract(line_credit));
		return exeMap;
	}
	
	//取预算额和执行数 单个控制方式
	private Map<String,Object> getBudAndExeData(DbSvr svr,DataMsgBus billBus,
			Map billLine,List<Map> checkList,Map budgetMap,Map curCheck){
		Map<String,Object> result = new HashMap<String,Object>();
		if (!doLineCheck){	//单据级判断
			BigDecimal budAmt = getBudgetAMT(budgetMap,curCheck);	//预算额
			Map exeMap = getExeAmt(budgetMap,billLine,billBus);
			result.put("budamt",budAmt);
			result.putAll(exeMap);
		} else {
			result = getLineBudAndExeAmt(svr,billBus,billLine,checkList,budgetMap,curCheck);
			if(result.get("ibalancedir")==null) result.put("ibalancedir", 1);;
		}
		return result;
	}
	
	// Runs three execution queries for the bill year and month and nests each by cguid, then
	// cmethodguid; a cguid found in a later result set replaces the grouping from an earlier one.
	private Map<String,Map<String,List<Map>>> getAllExeData(DbSvr svr,List<Map> billData,String cbusCode){
		Map param = new HashMap();
		param.put("year", billYear);
		param.put("month", billMonth);
		Map<String,Map<String,List<Map>>> allExeData = new HashMap<String,Map<String,List<Map>>>();
		String[] ids = new String[]{"bm_getbudexedata_noacct","bm_getbudexedata_acct","bm_getbudexedata_assist"};
		for(String id:ids){
			List<Map> listData = svr.queryIdForList("finance_bm_ctrl."+id,param);
			if(listData != null){
				//按<{cguid},<{cmethodguid},<list>>>分组
				Map<String,List<Map>> ctrlBillsMap = CommonMethod.paraseListToMapByKey(listData,"cguid");
				Iterator method = ctrlBillsMap.keySet().iterator();
				while(method.hasNext()){
					String methodGuid = method.next().toString();
					List<Map> ctrlMethodsList = ctrlBillsMap.get(methodGuid);
					Map<String,List<Map>> ctrlMethodsMap = CommonMethod.paraseListToMapByKey(ctrlMethodsList,"cmethodguid");
					allExeData.put(methodGuid,ctrlMethodsMap);
				}
			}
		}
		return allExeData;
	}

	// Sums this bill's saved book rows per item, line and plan and groups them by line guid; it
	// returns an empty map when no line has a guid.
	private Map<String,List<Map>> getCurBillLineAmt(DbSvr svr,DataMsgBus bus,String cbusCode){
		List<Map> billData = bus.getList(bus.getString(billListName));
		Map<String,List<Map>> data = new HashMap<String,List<Map>>();
		String billGuid = "gl".equals(cbusCode) ? "cvouguid" : "cguid";
		String billLineGuid = "gl".equals(cbusCode) ? "voulineguid" : "cguid";
		StringBuffer sql = new StringBuffer("select SUM(bk.iDebit) idebit,sum(bk.iCredit) icredit,bk.cBudgetGUID,bk.cBillGUID,bk.cBillLineGuid,bk.cMethodGUID ");
		StringBuffer where = new StringBuffer("from BM_BudgetBook bk where bk.cBillGUID = ?");
		List<Object> queryParams = new ArrayList<Object>();
		queryParams.add(bus.get(billGuid));
		StringBuffer cguids = new StringBuffer("");
		String groupBy = "group by bk.cBudgetGUID,bk.cBillGUID,bk.cBillLineGuid,bk.cMethodGUID ";
		for(Map line : billData){
			if(line.get(billLineGuid) != null) {
				cguids.append(cguids.length() > 0 ? " or " : "").append(" bk.cBillLineGuid=?");
				queryParams.add(line.get(billLineGuid));
			}
		}
		if(cguids.length() > 0) {
			sql.append(where).append(" and(").append(cguids).append(") ").append(groupBy);
			List<Map> result = svr.executeQuery(sql.toString(),queryParams.toArray());
			if(result != null){
				data = CommonMethod.paraseListToMapByKey(result,"cbilllineguid");
			}
		}
		return data;
	}
	
	//所有执行数方面的考虑：用了表头用表头，没用表头用表体，非分录检查全部用表头。
	private Map<String,Object> getLineBudAndExeAmt(DbSvr svr,DataMsgBus billBus,
			Map billLine,List<Map> checkList,Map budgetMap,Map curCheck){
		Map<String,Object> result = new HashMap<String,Object>();
		String fieldKey = null;
		String hasGl = "hasnot";
		boolean hasCtrlGL = false;
		for(Map check:checkList){
			String billType = ObjectUtils.toString(check.get("ccontrolbill"));
			if ("gl".equals(billType)){
				hasCtrlGL = true;
				break;
			}
		}
		if (hasCtrlGL){
			int num = 0;
			for(Iterator akey = budgetMap.keySet().iterator();akey.hasNext();){
				String key = akey.next().toString().toLowerCase();
				if (reflect.get(key)!=null){
					num = num + 1;
				}
			}
			// "many" when more than one plan key is a known item column, "single" otherwise; it
			// selects the GL opening join built by setGlInitTable.
			hasGl = num > 1 ? "many" : "single";
		}
		String ctrlPeriod = ObjectUtils.toString(curCheck.get("icontrolperiod"));
		Map glParam = new HashMap();
		glParam.put("hasaccount", hasGl);
		Map<String,Object> miniRange = CommonMethod.getOwnRange(ctrlPeriod, billMonth);
		// A period with no matching range returns an empty map, so the amounts read as zero.
		if (miniRange.get("miniRange")==null)	return result;
		fieldKey = miniRange.get("miniRange").toString();
		
		StringBuffer selectItems = new StringBuffer("");
		StringBuffer sql = new StringBuffer("");
		selectItems.append("select bi.cguid,isnull(vgb.").append(fieldKey).append(",0) as budamt ")
		.append(",exe.idebit,exe.icredit ");
		sql.append(" from v_bm_getrealbuddata vgb inner join BM_BudgetItem bi on vgb.cHeadGUID=bi.cGUID ").
		append(" inner join BM_BudgetMethod bm on bi.cmethodGUID=bm.cguid left join (");
		StringBuffer exeSql = getBillAMTSql(svr,billBus,billLine,checkList,budgetMap,curCheck);
		//left join 执行数据
		sql.append(exeSql).append(" )exe on vgb.cHeadGUID = exe.cbudgetguid ");
		String glItems = ",isnull(glk.ibalancedir,1) ibalancedir,glk.iinitamt,isnull(glk.ibalancedir,1)*(glk.iDebitAMT - glk.iCreditAMT) pronet," +
				"case isnull(glk.ibalancedir,1) when 1 then glk.iDebitAMT else glk.iCreditAMT end amtdata ";
		sql.append(CommonMethod.setGlInitTable(glParam).replaceAll("\\[-filter\\]", "").replaceAll("t1", "bi"));
		if("hasnot".equals(hasGl))	glItems = "";
		selectItems.append(glItems);
		sql.append(" where vgb.cHeadGUID = ? and (bm.iNewYear=1 or (bm.iNewYear<>1 and vgb.iyear=?))");
		sql = selectItems.append(sql);
		result = svr.getOneRecorder(sql.toString(),new Object[]{budgetMap.get("cguid"),billYear});
		if (result==null) result = new HashMap<String,Object>();
		return result;
	}
	
	// Builds the execution sum over the budget book for one item. Each bill type controlled by the
	// plan contributes a clause with a minimum status, and new-year plans drop the month bounds.
	// The current bill's own rows, or only those of the merged lines, are excluded.
	public StringBuffer getBillAMTSql(DbSvr db, DataMsgBus billBus, Map billLine,List<Map> checkList, Map budgetMap, Map curCheck) {
		String ctrlPeriod = ObjectUtils.toString(curCheck.get("icontrolperiod"));
		Map<String,Object> miniRange = CommonMethod.getOwnRange(ctrlPeriod, billMonth);
		String sMonth = miniRange.get("sMonth").toString();
		String eMonth = miniRange.get("eMonth").toString();
		if (sMonth.length() == 1 )	sMonth = "0"+sMonth;
		if (eMonth.length() == 1 )	eMonth = "0"+eMonth;
		StringBuffer sumsql = new StringBuffer("select sum(bk.idebit) idebit, sum(bk.icredit) icredit,bk.cbudgetguid from bm_budgetbook bk  left join FAP_BILL_VOU_REL fr on fr.cBillGuid = bk.cBillGUID  ")
				.append("where bk.cbudgetguid='"+budgetMap.get("cguid")+"' ");
		StringBuffer sourceSql = new StringBuffer();
		Map<String,String> gotLineBillGuid = new HashMap<String,String>();
		//获取当前状态值防止老数据中可能存在当前来源单据值没有保存的情况
		String controlMethodGuid = null;
		controlMethodGuid = curCheck.get("cguid").toString();
		// Bill types without a status of their own fall back to the control's default, or "saved"
		// when there is none; vouchers default to "saved".
		String curCtrlStatus = CommonMethod.getDefaultStatus(checkList,BudCtrlStatus,controlMethodGuid,"cguid");
		if (curCtrlStatus==null) curCtrlStatus = "saved";
		boolean hasCtrlGL = false;
		for(Map check:checkList){
			String billStatus =  curCtrlStatus;	//重复项赋成默认值
			String billType = ObjectUtils.toString(check.get("ccontrolbill"));
			if (BudCtrlStatus.get(billType) != null)	{
				billStatus = BudCtrlStatus.get(billType);
			} else if ("gl".equals(billType)) billStatus = "saved";
			if ("gl".equals(billType)){
				hasCtrlGL = true;
			}
			if (sourceSql.length()>0) sourceSql.append(" or (bk.cdatasource = '"+billType+"'  and bk.istatus >=");
			else sourceSql.append(" (bk.cdatasource = '" + billType +"' and bk.istatus >=");
			if ("saved".equals(billStatus)) sourceSql.append("0");
			else if ("checking".equals(billStatus)) sourceSql.append("1");
			else if ("checked".equals(billStatus)) sourceSql.append("2");
			String ctrlField = ObjectUtils.toString(check.get("ccontrolfield"));
			//非期初字段且非新年度方式时，限定执行数的起始月份
			if (!"0".equals(ctrlField) && !"1".equals(budgetMap.get("inewyear").toString())){
				// Months are zero-padded so the text comparison orders correctly: "-09" sorts
				// before "-10", whereas "-9" would sort after it.
				sourceSql.append(" and bk.iYear+'-'+case when bk.iMonth <10 then '0'+bk.iMonth else bk.iMonth end >='"+billYear+"-"+sMonth+"' ");
			}
			sourceSql.append(") ");
		}
		if (sourceSql.length()>0) {
			sumsql.append(" and (").append(sourceSql).append(") ");
			sourceSql.setLength(0);
		}
		
		if (!"1".equals(budgetMap.get("inewyear").toString())){
			//如果当前年份的属于新年度,则不限制时间。当前时间前的所有期间都能发生
			sourceSql.append(" and bk.iYear+'-'+case when bk.iMonth <10 then '0'+bk.iMonth else bk.iMonth end <='"+billYear+"-"+eMonth+"' ");
		}
		if (sourceSql.length()>0) {
			sumsql.append(sourceSql);
			sourceSql.setLength(0);
		}
		
		if (billBus.get("cguid")!=null){
			String cbusCode = billBus.getString(busCodeKey);
			String source = "";
			if ("oa_008".equals(cbusCode)) source = "911";
			else if ("oa_010".equals(cbusCode)) source = "912";
			else if ("007".equals(cbusCode)) source = "403";
			else if ("105".equals(cbusCode)) {}
		}
		Object billGuid = billBus.get(billGuidKey);
		// With merged lines, only their rows are excluded and rows without a line guid still
		// count; otherwise the whole bill is excluded by guid.
		if(sameLineGuid != null && !sameLineGuid.isEmpty()){
			StringBuffer lineCondition = new StringBuffer("");
			for(String lineGuid : sameLineGuid){
				lineCondition.append(lineCondition.length() > 0 ? " and " : "").append(" bk.cbilllineguid<>'").append(escapeSqlText(lineGuid)).append("' ");
			}
			if(lineCondition.length() > 0) sourceSql.append(" and ( bk.cbilllineguid is null or  (").append(lineCondition).append(")) ");
		} else if(billGuid != null){
			sourceSql.append(" and bk.cbillguid<>'").append(escapeSqlText(billGuid)).append("'");	//如果还没有保存这个billGuid就肯定是空掉
		}
		if (sourceSql.length()>0) sumsql.append(sourceSql);
		//总账和其他模块的预算重复问题：去除已生成凭证并已记账的来源单据数据
		if (hasCtrlGL) sumsql.append(" and (fr.cVouGuid is NULL or (fr.cVouGuid is not null and ").append("not exists (select 1 from BM_BudgetBook where cBillGUID=fr.cVouGuid and cBudgetGUID=bk.cbudgetguid and cmethodguid = bk.cmethodguid))) ");
		sumsql.append(" group by bk.cbudgetguid");
		return sumsql;
	}
	
	//如果是需要删除当前操作，那么判断当前单据中的剩余金额是否是小于0
	private boolean isBillneedCheck(DbSvr svr,DataMsgBus bus,Map billLine){
		boolean isNeg = true;
		BigDecimal currBillAmt = new BigDecimal("0");
		BigDecimal cmpData = BigDecimal.ZERO;
		if (!"y".equals(bus.getString("deletecheck")))	return isNeg;
		String sysCode = bus.getString("cbuscode");
		if("gl".equals(sysCode)){
			String acctGuid = billLine != null && billLine.get("cacctguid") != null ? billLine.get("cacctguid").toString() : "";
			String dir = acctDirMap.get(acctGuid) != null ? acctDirMap.get(acctGuid).toString() : "1";
			if("-1".equals(dir)) currBillAmt = billLine != null && billLine.get("credit")!=null && !"".equals(billLine.get("credit").toString()) ? new BigDecimal(billLine.get("credit").toString()) : BigDecimal.ZERO;
			else currBillAmt = billLine != null && billLine.get("debit")!=null && !"".equals(billLine.get("debit").toString()) ? new BigDecimal(billLine.get("debit").toString()) : BigDecimal.ZERO;
		} else {
			String billAmtCode = null;
			if(billLine != null){
				billAmtCode = bus.getString(billListDataKey);
				currBillAmt = CollectionUtil.getBigDecimal(billLine, billAmtCode);
			}else{
				billAmtCode = bus.getString(billDataKey);
				currBillAmt = CollectionUtil.getBigDecimal(bus, billAmtCode);
			}
		}
		//剩余金额小于0时需要检查
		isNeg = currBillAmt.compareTo(cmpData)<0;
		return isNeg;
	}
}
