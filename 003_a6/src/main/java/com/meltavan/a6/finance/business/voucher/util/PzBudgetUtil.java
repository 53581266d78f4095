/*
 * Looks up account budgets and budget periods in the BM_ and GL_ tables, either for the account
 * alone or for a combination of accounting-item values. A budget type code picks how finely the
 * year is split. getPeridAmt turns that code and a month into the name of the budget column to
 * read, getMonthStr turns it into an SQL IN-list of months for adjustment sums, and getFromToDate
 * turns it into begin and end dates taken from leaf rows of GL_period. getAcctBudget chains these
 * steps: it finds the fiscal month of a date, reads the approved budget amount, adds the summed
 * approved adjustments, and returns the result as a string map with the control type and date
 * range. All methods are static and fetch the service through DbSvr.getDbService(null) for each
 * query, so no state carries over between calls.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PzBudgetUtil {

	public static final String YEAR = "0"; 				//全年
	/**
	 * The half-year and quarter constants are the same strings getPeridAmt returns as column
	 * names, so a value from getPeridAmt can be passed straight to getMonths.
	 */
	public static final String FIRSTHYEAR = "iFirstHYear";  //上半年		
	public static final String NEXTHYEAR = "iNextHYear";  	//下半年		

	// 季度
	public static final String SEASONONE = "iSeasonOne";	//第一季度
	public static final String SEASONTWO = "iSeasonTwo";	//第二季度	
	public static final String SEASONTHREE = "iSeasonThr";//第三季度	
	public static final String SEASONFORE = "iSeasonFou";	//第四季度
	
	/**
	 * Maps a period column name to the months it covers and returns the keys months (a list of
	 * Integer), name (the range as text), minMonth and maxMonth. For example, "iSeasonTwo" gives
	 * months [4,5,6], name "4-6", minMonth 4 and maxMonth 6. A name that matches no branch, such
	 * as YEAR or "iBugYear", still gets all four keys: an empty list, name "" and both bounds 0.
	 */
	public static Map getMonths(String accountM){ //父级没节点月份
		Map map = new HashMap();
		String value = "";
		List months = new LinkedList();  //当月或者某个时间月份的区间
		int maxMonth = 0;
		int minMonth = 0;
		if(accountM == null)
			return map;
		
		if(FIRSTHYEAR.equals(accountM)){  //1-6月的区间
			for(int i=1;i<=6;i++){
				months.add(i);
				value = "1-6";
			}
			maxMonth = 6;
			minMonth = 1;
		}else if(NEXTHYEAR.equals(accountM)){	//7-12月区间
			for(int i=7;i<=12;i++){
				months.add(i);
				value = "7-12";
			}
			maxMonth = 12;
			minMonth = 7;
		}else if(SEASONONE.equals(accountM)){	//第一季度
			for(int i=1;i<=3;i++){
				months.add(i);
				value = "1-3";
			}
			maxMonth = 3;
			minMonth = 1;
		}else if(SEASONTWO.equals(accountM)){ //第二季度
			for(int i=4;i<=6;i++){
				months.add(i);
				value = "4-6";
			}
			maxMonth = 6;
			minMonth = 4;
		}else if(SEASONTHREE.equals(accountM)){//第三季度
			for(int i=7;i<=9;i++){
				months.add(i);
				value = "7-9";
			}
			maxMonth = 9;
			minMonth = 7;
		}else if(SEASONFORE.equals(accountM)){ //第四季度
			for(int i=10;i<=12;i++){
				months.add(i);
				value = "10-12";
			}
			maxMonth = 12;
			minMonth = 10;
		}else if("null".equals(accountM)){
			return map;
		}else if("iMnothOne".equals(accountM)){ //一月
			months.add(1);
			value = "1";
			maxMonth = 1;
			minMonth = 1;
		}else if("iMnothTwo".equals(accountM)){ //二月
			months.add(2);
			value = "2";
			maxMonth = 2;
			minMonth = 2;
		}else if("iMnothThr".equals(accountM)){ //三月
			months.add(3);
			value = "3";
			maxMonth = 3;
			minMonth = 3;
		}else if("iMnothFou".equals(accountM)){ //四月
			months.add(4);
			value = "4";
			maxMonth = 4;
			minMonth = 4;
		}else if("iMnothFiv".equals(accountM)){ //五月
			months.add(5);
			value = "5";
			maxMonth = 5;
			minMonth = 5;
		}else if("iMnothSix".equals(accountM)){ //六月
			months.add(6);
			value = "6";
			maxMonth = 6;
			minMonth = 6;
		}else if("iMnothSev".equals(accountM)){ //七月
			months.add(7);
			value = "7";
			maxMonth = 7;
			minMonth = 7;
		}else if("iMnothAug".equals(accountM)){ //八月
			months.add(8);
			value = "8";
			maxMonth = 8;
			minMonth = 8;
		}else if("iMnothSep".equals(accountM)){ //九月
			months.add(9);
			value = "9";
			maxMonth = 9;
			minMonth = 9;
		}else if("iMnothOct".equals(accountM)){ //十月
			months.add(10);
			value = "10";
			maxMonth = 10;
			minMonth = 10;
		}else if("iMnothNov".equals(accountM)){ //十一月
			months.add(11);
			value = "11";
			maxMonth = 11;
			minMonth = 11;
		}else if("iMnothDec".equals(accountM)){ //十二月
			months.add(12);
			value = "12";
			maxMonth = 12;
			minMonth = 12;
		}
		map.put("months", months);
		map.put("name", value);
		map.put("maxMonth", maxMonth);
		map.put("minMonth", minMonth);
		return map;
	}

	/**
	 * Returns the budget amount for the period that contains the month, together with the control
	 * type, under the keys budAmt and amtCtrlType. The result is null for a blank account, a month
	 * outside 1..12, a missing budget type or an item key that is not allowed. It is an empty map
	 * when either value is missing, so callers must treat null and empty differently.
	 */
	public static Map getBudAmtCtrlType(int year,int month,String acctGUID,Map acctItemGUIDs){
		Map map = new HashMap();
		// The bus carries the named parameters cAcctGUID and iYear for the utilSql queries below.
		DataMsgBus bus = new DataMsgBus();
		
		if(acctGUID==null || acctGUID.trim().equals(""))
			return null;
		if(month>12 || month <1)
			return null;
	
		if(acctItemGUIDs==null || acctItemGUIDs.size()==0){ //没有核算项目
			bus.send("cAcctGUID",acctGUID);
			bus.send("iYear",year);
			
			// The budget type code chosen here decides the column. For example, type "i003" with
			// month 8 becomes "iSeasonThr" in getPeridAmt.
			String budType = DbSvr.getDbService(null).queryIdForString("utilSql.getBudgetType",bus);
			if(budType ==null || budType.equals("")){
				return null;
			}
			
			String  periodAmt = getPeridAmt(budType, month);
			
			// The period column name is put into the SELECT list and is then used as the key to
			// read the value back from the first returned row. Only rows with iAuditStatus 'i017'
			// count.
			String sql = "select "+periodAmt+" from BM_AccountBudget where cAccountGUID=? and iYear=? and iAuditStatus = 'i017'";
			List<Map> budAmtList = DbSvr.getDbService(null).getListResult(sql,new Object[]{acctGUID,year});
			String budAmt = null;
			if(budAmtList !=null && budAmtList.size() > 0){
				budAmt = budAmtList.get(0).get(periodAmt)==null?null:budAmtList.get(0).get(periodAmt).toString();
			}
			
			// The account-level control type comes from a second named query that uses the same
			// bus parameters.
			String amtCtrlType = DbSvr.getDbService(null).queryIdForString("utilSql.getAcctAmtCtrlType",bus); 
		
			if(budAmt!=null && amtCtrlType!=null){
				map.put("budAmt", budAmt);
				map.put("amtCtrlType", amtCtrlType);
			}
		}else{//有核算项目
			bus.send("cAcctGUID",acctGUID);
			bus.send("iYear",year);
			
			String  budType = DbSvr.getDbService(null).queryIdForString("utilSql.getItemBudgetType",bus);
			if(budType ==null || budType.equals("")){
				return null;
			}
			
			// The array has room for the account, the year and one value per item key. With two
			// keys it has length 4 and holds {acct, year, v1, v2}. The item values start at index
			// 2.
			int lenth = acctItemGUIDs.keySet().size()+2;
			Object[] obj = new Object[lenth];
			obj[0] = acctGUID;
			obj[1] = year;
			
			String  periodAmt = getPeridAmt(budType, month);
			StringBuffer budAmtSql = new StringBuffer("");
			StringBuffer amtCtrlTypeSql = new StringBuffer("");
			amtCtrlTypeSql.append("select iBudgetCtlAmt from BM_AcctItemBudgetControl where cAccountGUID=? and iBugYear=?");
			budAmtSql.append("select "+periodAmt+" from BM_AcctItemBudget where cAccountGUID=? and iYear=? and iAuditStatus = 'i017' ");
			int i=1;
			if(acctItemGUIDs != null && acctItemGUIDs.keySet() != null){
				// Every key is written into the SQL text as a column name, so it must be one of
				// the cIDFieldName values in GL_AcctItemType. Any other key, or a null key, ends
				// the lookup with null.
				Set<String> itemFieldNames = getItemFieldNames();
				for(Object key : acctItemGUIDs.keySet()){
					if(key == null || !itemFieldNames.contains(key.toString())){
						return null;
					}
					budAmtSql.append(" and "+key+"=? ");
					amtCtrlTypeSql.append(" and "+key+"=? ");
					// The placeholders and obj are filled in the same loop over the same keySet,
					// which keeps their order aligned.
					obj[1+i] = acctItemGUIDs.get(key);
					bus.send(key.toString(),acctItemGUIDs.get(key).toString());
					i++;
				}
			}
			//未传入的核算项目类型，条件限定为空
			String version = "BSG";
			// Columns of item types whose cVersion contains "BSG" and that the caller did not pass
			// are limited to IS NULL. For example, passing only cDeptGUID while cProjectGUID is
			// listed adds "and cProjectGUID is null". These conditions add no placeholders, so obj
			// still fits.
			String itemFieldGUIDSql = "select cIDFieldName from GL_AcctItemType where cVersion like'%"+version+"%'";
			List<Map> itemFieldGUIDs = DbSvr.getDbService(null).getListResult(itemFieldGUIDSql, null);
			if(itemFieldGUIDs != null && itemFieldGUIDs.size()>0){
				for(int j=0;j<itemFieldGUIDs.size();j++){
					String fieldGUID = itemFieldGUIDs.get(j).get("cIDFieldName").toString();
					if(!acctItemGUIDs.keySet().contains(fieldGUID)){
						budAmtSql.append(" and "+fieldGUID+" is null ");
						amtCtrlTypeSql.append(" and "+fieldGUID+" is null ");
					}
					
				}
			}
			
			// Both statements use obj because both list their placeholders in the same order:
			// account, year, then the item values.
			List<Map> budAmtList = DbSvr.getDbService(null).getListResult(budAmtSql.toString(),obj);
			String budAmt = null;
			if(budAmtList !=null && budAmtList.size() > 0){
				budAmt = budAmtList.get(0).get(periodAmt)==null?null:budAmtList.get(0).get(periodAmt).toString();
			}
			
			List<Map> amtCtrlTypeList = DbSvr.getDbService(null).getListResult(amtCtrlTypeSql.toString(),obj); 
			String amtCtrlType= null;
			if(amtCtrlTypeList != null && amtCtrlTypeList.size()>0)
				amtCtrlType =amtCtrlTypeList.get(0).get("iBudgetCtlAmt").toString();
			
			if(budAmt != null && amtCtrlType != null){
				map.put("budAmt", budAmt);
				map.put("amtCtrlType", amtCtrlType);
			}
			
		}
		return map;
	}
	
	/**
	 * Builds the set of every non-null cIDFieldName in GL_AcctItemType. The set is queried again
	 * on each call.
	 */
	private static Set<String> getItemFieldNames(){
		Set<String> names = new HashSet<String>();
		List<Map> fields = DbSvr.getDbService(null).getListResult("select cIDFieldName from GL_AcctItemType", null);
		if(fields != null){
			for(Map field : fields){
				Object name = field.get("cIDFieldName");
				if(name != null){
					names.add(name.toString());
				}
			}
		}
		return names;
	}
	
	/**
	 * Chooses the budget column for a type and a month. "i001" gives iBugYear for any month.
	 * "i002" picks a half year, "i003" a quarter and "i004" a single month column. An unknown
	 * type, or a month outside 1..12 for "i003" or "i004", gives null.
	 */
	private static String getPeridAmt(String budType,int month){
		if(budType ==null)
			return null;
		
		if(budType.equals("i001")){
			return "iBugYear";
		}else if(budType.equals("i002")){
			if(month<=6 && month>=1){
				return "iFirstHYear";
			}
			// Every month that is not in 1..6 falls through to the second half, including
			// out-of-range values such as 0 or 13.
			return "iNextHYear";  
		}else if(budType.equals("i003")){
			if(month<=3 && month>=1){
				return "iSeasonOne";
			}else if(month<=6 && month>=4){
				return "iSeasonTwo";
			}else if(month<=9 && month>=7){
				return "iSeasonThr";
			}else if(month<=12 && month>=10){
				return "iSeasonFou";
			}
		}else if(budType.equals("i004")){
			switch(month){
			case 1:
				return "iMnothOne";
			case 2:
				return "iMnothTwo";
			case 3:
				return "iMnothThr";
			case 4:
				return "iMnothFou";
			case 5:
				return "iMnothFiv";
			case 6:
				return "iMnothSix";
			case 7:
				return "iMnothSev";
			case 8:
				return "iMnothAug";
			case 9:
				return "iMnothSep";
			case 10:
				return "iMnothOct";
			case 11:
				return "iMnothNov";
			case 12:
				return "iMnothDec";
			}
		}
		return null;
	}
	
	/**
	 * 1.根据科目及时间得到科目核算类型
	 */
	public static List<Map> getAcctItemType(String cAcctGUID,Date date){
		// The year is the text before the first dash of the yyyy-MM-dd form of the date, and it is
		// bound as a string parameter. Item type rows (cIDFieldName, cSearchUIName) come back only
		// when iAcctype is "1". A type of "0", a missing or blank type, or any other value gives
		// null.
		if(date==null || cAcctGUID==null || date.toString().equals("") || cAcctGUID.equals("")){
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String year = sdf.format(date).split("-")[0];
		String sql = "select iAcctype from  BM_AcctBudgetControl where cAccountGUID=? and iBugYear=?";
		String  iAcctType = DbSvr.getDbService(null).getStringResult(sql,new Object[]{cAcctGUID,year});
		if(iAcctType==null || iAcctType.equals("")){
			return null;
		}
		if(iAcctType.equals("0")){
			return null;
		}else if(iAcctType.equals("1")){
			//科目T预算
			String getItemSql = "select itemType.cIDFieldName cIDFieldName,itemType.cSearchUIName cSearchUIName from BM_AcctItemBudgetLine line "+
					" inner join GL_AcctItemType itemType on line.cAcctItemTypeGUID = itemType.cGUID "+
					" where line.cAcctGUID=? and line.iBugYear=?";

			return DbSvr.getDbService(null).getListResult(getItemSql, new Object[]{cAcctGUID,year});
		}else{
			return null;
		}
		
	}
	
	/**
	 * 根据科目及时间得到月度预算数
	 */
	public static Map<String,String> getAcctBudget(String cAcctGUID,Date date,Map acctItems){
		// Fills a string map with dBeginDate, dEndDate, cAcctGUID, budgetType, isItemBudget,
		// budgetAmt and ctrlType. The item-level path also adds each item's field value and
		// display name. It returns null when the month, control row, budget row or a required item
		// value is missing.
		Map<String,String> map = new HashMap<String,String>();
		if(date==null || cAcctGUID==null || date.toString().equals("") || cAcctGUID.equals("")){
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String year = sdf.format(date).split("-")[0];//得到年份
		String datetimesql = sdf.format(date);
		// Splitting on the space keeps only the date part, so the period search compares whole
		// days against dBeginDate and dEndDate.
		datetimesql = datetimesql.split(" ")[0];//mssql
		String getMonth = "select iMonth, dBeginDate,dEndDate from GL_period where dBeginDate<='"+datetimesql+"' and dEndDate >='"+datetimesql+"' and ileaf='1'";
		
		List<Map> l = DbSvr.getDbService(null).getListResult(getMonth, null);//查询期间
		String month ="";
		// If no leaf period covers the date, null is returned.
		if(l != null && l.size()>0){
			if(l.get(0).get("iMonth") == null)
				return null;
			month=l.get(0).get("iMonth").toString();
		}else{
			return null;
		}
		String sql = "select iAcctype from  BM_AcctBudgetControl where cAccountGUID=? and iBugYear=?";
		// Both control-row queries run before iAcctType is checked at the null test below.
		// Integer.parseInt(month) needs iMonth to be numeric text.
		String  iAcctType = DbSvr.getDbService(null).getStringResult(sql,new Object[]{cAcctGUID,year});
		
		String getBudgetTypeSql = "select iBudgetType from  BM_AcctBudgetControl where cAccountGUID=? and iBugYear=?";
		String budgetType = DbSvr.getDbService(null).getStringResult(getBudgetTypeSql,new Object[]{cAcctGUID,year});
		String  periodAmt = getPeridAmt(budgetType, Integer.parseInt(month));
		// Writes dBeginDate and dEndDate into the result first. An unknown budget type leaves both
		// keys out.
		getFromToDate(map,budgetType,Integer.parseInt(year),Integer.parseInt(month));
		
		map.put("cAcctGUID", cAcctGUID);
		map.put("budgetType", budgetType);
		// The IN-list limits the adjustment sum to the same period as the budget column. For
		// example, type "i003" with month 8 gives "('7','8','9')".
		String monthStr = getMonthStr(budgetType,Integer.parseInt(month));
		
		if(iAcctType==null || iAcctType.equals("")){
			return null;
		}
		if(iAcctType.equals("0")){
			map.put("isItemBudget", "0");
			// Joins the approved budget row with the account and with its control row for the same
			// year. The period column is aliased as budgetAmt and the control type as ctrlType.
			String getAcctBudget = "select account.cGUID cAcctGUID,account.cName cAcctName,acctCtrl.iBudgetCtlType ctrlType,budget."+periodAmt+" budgetAmt from BM_AccountBudget budget "+
					" inner join GL_Account account on budget.cAccountGUID = account.cGUID "+
					" inner join BM_AcctBudgetControl acctCtrl on acctCtrl.cAccountGUID = budget.cAccountGUID and acctCtrl.iBugYear = budget.iYear "+  
					" where account.cGUID=? and budget.iYear =? and budget.iAuditStatus='i017'" ;
			
			List<Map>  budgets = DbSvr.getDbService(null).getListResult(getAcctBudget, new Object[]{cAcctGUID,year});
			if(budgets != null && budgets.size() != 0){
				//预算数加上期间内已审核的调整数
				String getAcctBudgetAdj = "select sum(iBudgetAmt) adjAmt from BM_AdjBudget where cAccountGUID =? "+
															" and iBugYear=? and iBugMonth in"+monthStr+" and iAuditStatus='i017'";
				String adjAmt = DbSvr.getDbService(null).getStringResult(getAcctBudgetAdj,new Object[]{cAcctGUID,year});
				// A missing sum, meaning no adjustments, counts as 0. Amounts are added as double
				// and stored as Double text, so 1000 plus 250.5 gives "1250.5".
				double adjAmtValue = Double.parseDouble(adjAmt==null?"0":adjAmt);
				Map budget = budgets.get(0);
				double budgetAmt = Double.parseDouble(budget.get("budgetAmt")==null?"0":budget.get("budgetAmt").toString());
				double amt = adjAmtValue + budgetAmt;
				map.put("budgetAmt",""+amt);
				// When the control row has no control type, "i013" is used instead.
				map.put("ctrlType",budget.get("ctrlType")==null?"i013":budget.get("ctrlType").toString());
				return map;
			}else{
				return null;
			}
		}else if(iAcctType.equals("1")){
			//科目T预算
			map.put("isItemBudget", "1");
			if(acctItems == null || acctItems.size() == 0){
				return null;
			}
			String itemTypeSql = "select itemType.cIDFieldName cIDFieldName,itemType.cName typeName ,itemType.cSQLTableName tableName,itemType.cSearchUIName chinaName from GL_AcctItemType itemType "+
					"inner join BM_AcctItemBudgetLine line on itemType.cGUID = line.cAcctItemTypeGUID "+
					"where line.iBugYear=? and line.cAcctGUID=?";
			List<Map> itemTypes = DbSvr.getDbService(null).getListResult(itemTypeSql, new Object[]{year,cAcctGUID});
			if(itemTypes == null || itemTypes.size() == 0){
				return null;
			}
			//判断是否含有所有核算项
			for(int i=0;i<itemTypes.size();i++){
				String itemType = (String) acctItems.get(itemTypes.get(i).get("cIDFieldName"));
				if(itemType == null || itemType.equals("")){
					return null;
				}
			}
			
			// The join pairs each control row with the budget row that has the same value in every
			// dimension column. isNull maps nulls to 0 so that two empty dimensions still match.
			StringBuffer itemBudgetSql = new StringBuffer("select itemCtrl.iBudgetCtlType ctrlType,itemBudget."+periodAmt+" budgetAmt from BM_AcctItemBudget itemBudget "+
								"inner join BM_AcctItemBudgetControl itemCtrl on itemCtrl.cAccountGUID = itemBudget.cAccountGUID "+
								"and itemCtrl.iBugYear = itemBudget.iYear and isNull(itemCtrl.cDeptGUID,0) = isNull(itemBudget.cDeptGUID ,0) "+
								"and isNull(itemCtrl.cCustGUID ,0)= isNull(itemBudget.cCustGUID,0) and isNull(itemCtrl.cSupGUID,0) = isNull(itemBudget.cSupGUID,0) "+
								"and isNull(itemCtrl.cEmpGUID,0) = isNull(itemBudget.cEmpGUID,0) and isNull(itemCtrl.cMateGUID,0) = isNull(itemBudget.cMateGUID,0) "+
								"and isNull(itemCtrl.cStorGUID ,0)= isNull(itemBudget.cStorGUID ,0)and isNull(itemCtrl.cAccItemGUID1 ,0)= isNull(itemBudget.cAccItemGUID1,0) "+
								"and isNull(itemCtrl.cAccItemGUID2,0) = isNull(itemBudget.cAccItemGUID2,0) and isNull(itemCtrl.cAccItemGUID3,0) = isNull(itemBudget.cAccItemGUID3,0) "+
								"and isNull(itemCtrl.cAccItemGUID4,0) = isNull(itemBudget.cAccItemGUID4 ,0)and isNull(itemCtrl.cAccItemGUID5,0) = isNull(itemBudget.cAccItemGUID5,0) "+
								"and isNull(itemCtrl.cAccItemGUID6,0) = isNull(itemBudget.cAccItemGUID6,0) and isNull(itemCtrl.cAccItemGUID6,0) = isNull(itemBudget.cAccItemGUID6,0) "+
								"and isNull(itemCtrl.cAccItemGUID7,0) = isNull(itemBudget.cAccItemGUID7,0) and isNull(itemCtrl.cAccItemGUID8,0) = isNull(itemBudget.cAccItemGUID8,0) "+
								"and isNull(itemCtrl.cAccItemGUID9,0) = isNull(itemBudget.cAccItemGUID9,0) and isNull(itemCtrl.cAccItemGUID10 ,0)= isNull(itemBudget.cAccItemGUID10,0) and isNull(itemCtrl.cProjectGUID ,0)= isNull(itemBudget.cProjectGUID,0) "+
								"where itemBudget.cAccountGUID=? and itemBudget.iYear =? "+
								"and itemBudget.iAuditStatus='i017' ");
			StringBuffer itemAdjSql = new StringBuffer("select sum(iBudgetAmt) adjAmt from BM_AdjBudget where cAccountGUID =? "+
								" and iBugYear=? and iBugMonth in"+monthStr+" and iAuditStatus='i017' ");
			//两条语句的参数顺序相同：科目、年度、各核算项目值
			List<Object> itemParams = new ArrayList<Object>();
			itemParams.add(cAcctGUID);
			itemParams.add(year);
			
			for(int i=0;i<itemTypes.size();i++){
				String itemTypeField = (String) itemTypes.get(i).get("cIDFieldName");
				String fieldValue = (String) acctItems.get(itemTypes.get(i).get("cIDFieldName"));
				itemBudgetSql.append(" and itemBudget."+itemTypeField+" =?");
				itemAdjSql.append(" and "+itemTypeField+" =?");
				itemParams.add(fieldValue);
				
			}
			// The IS NOT NULL conditions add no placeholders, so itemParams still fits both
			// statements.
			for(int i=0;i<itemTypes.size();i++){
				String itemTypeField = (String) itemTypes.get(i).get("cIDFieldName");
				itemBudgetSql.append(" and itemBudget."+itemTypeField+" is not null");
				itemAdjSql.append(" and "+itemTypeField+" is not null");
			}
			List<Map> budgets = DbSvr.getDbService(null).getListResult(itemBudgetSql.toString(), itemParams.toArray());
			if(budgets == null || budgets.size() == 0){
				return null;
			}
			
			// For each item type with a table name, the display name of the chosen value is read
			// from that table. CM_Material is the one table read through cMatName instead of
			// cName. The name is stored under the type's cSearchUIName and the raw value under its
			// field name.
			for(int i=0;i<itemTypes.size();i++){
				String itemTypeField = itemTypes.get(i).get("cIDFieldName")==null?null:itemTypes.get(i).get("cIDFieldName").toString();
				String fieldValue = acctItems.get(itemTypes.get(i).get("cIDFieldName"))==null?null:acctItems.get(itemTypes.get(i).get("cIDFieldName")).toString();
				String tableName = itemTypes.get(i).get("tableName")==null?null:itemTypes.get(i).get("tableName").toString();
				if(tableName == null || tableName.equals(""))
					continue;
				String getItemNameSql = "";
				if(tableName.equals("CM_Material")){
					getItemNameSql  = "select cMatName from CM_Material where cGUID = ?";
				}else{
					getItemNameSql	= "select cName from "+tableName +" where cGUID = ?";
				}
				String name = DbSvr.getDbService(null).getStringResult(getItemNameSql, new Object[]{fieldValue});
				map.put(itemTypes.get(i).get("chinaName")+"", name);
				map.put(itemTypeField,fieldValue);
			}
			
			map.put("ctrlType",budgets.get(0).get("ctrlType")==null?"i013":budgets.get(0).get("ctrlType").toString());
			// The adjustment sum is filtered by the same account, year, months and item values as
			// the budget row, so the two amounts describe the same combination.
			String adjAmt = DbSvr.getDbService(null).getStringResult(itemAdjSql.toString(),itemParams.toArray());
			double adjAmtValue = Double.parseDouble(adjAmt==null?"0":adjAmt);
			double budgetAmt = Double.parseDouble(budgets.get(0).get("budgetAmt")==null?"0":budgets.get(0).get("budgetAmt").toString());
			double amt = adjAmtValue + budgetAmt;
			map.put("budgetAmt",""+amt);
			return map;
		}else{
			return null;
		}
	}
	/**
	 * 根据控制类型得到开始日期，结束日期 
	 */
	public static void getFromToDate(Map map,String budType,int year, int month){
		// Maps the budget type to a month range and hands it to the overload below. "i001" uses
		// 1..12, "i002" the half year of the month, "i003" its quarter and "i004" the month alone.
		// A blank type writes nothing, and so does an "i003" month outside 1..12.
		if(budType==null || budType.equals(""))
			return;
		if(budType.equals("i001")){
			getFromToDate(map,year,1,12);
		}
		if(budType.equals("i002")){
			if(month<=6 && month>=1){
				getFromToDate(map,year,1,6);
				
			}else{
				getFromToDate(map,year,7,12);
			}
		}else if(budType.equals("i003")){
			if(month<=3 && month>=1){
				getFromToDate(map,year,1,3);
			}else if(month<=6 && month>=4){
				getFromToDate(map,year,4,6);
			}else if(month<=9 && month>=7){
				getFromToDate(map,year,7,9);
			}else if(month<=12 && month>=10){
				getFromToDate(map,year,10,12);
			}
		}else if(budType.equals("i004")){
			getFromToDate(map,year,month,month);
		}
	}
	/**
	 * dBeginDate is the start of the leaf period for fromMonth and dEndDate is the end of the leaf
	 * period for toMonth. For example, (year, 7, 9) spans from the start of month 7 to the end of
	 * month 9. A missing period gives "". Otherwise the first 10 characters are kept, so the
	 * returned text must be at least that long.
	 */
	public static void getFromToDate(Map map, int year,int fromMonth,int toMonth){
		String getFromDateSql = "select dBeginDate from GL_period where iYear='"+year+"' and iMonth='"+fromMonth+"' and iLeaf='1'";
		String fromDate = DbSvr.getDbService(null).getStringResult(getFromDateSql,null);
		String getToDateSql = "select dEndDate from GL_period where iYear='"+year+"' and iMonth='"+toMonth+"' and iLeaf='1'";
		String toDate = DbSvr.getDbService(null).getStringResult(getToDateSql,null);
		map.put("dBeginDate",fromDate==null?"":fromDate.substring(0,10));
		map.put("dEndDate",toDate==null?"":toDate.substring(0,10));
	}
	/**
	 * 根据时间和科目编号查询出期间，从开始时间到结束时间,mssql
	 */
	public static Map<String,String> getPeriodFT(String cAcctGUID,Date date){
		Map<String,String> map = new HashMap<String,String>();
		// Unlike getAcctBudget, bad input throws a CodeException with key bm1 instead of returning
		// null. The period search is also limited to the year of the date.
		if(date==null || cAcctGUID==null || date.toString().equals("") || cAcctGUID.equals("")){
			throw new CodeException("finance_gl_voucher.save.bm1",new String[]{});
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String year = sdf.format(date).split("-")[0];
		
		String getMonth = "select iMonth, dBeginDate,dEndDate from GL_period where dBeginDate<='"+
				sdf.format(date)+"' and dEndDate >='"+sdf.format(date)+"' and iYear='"+year+"' and ileaf='1'";
		List<Map> l = DbSvr.getDbService(null).getListResult(getMonth, null);
		String month ="";
		// When no period matches, month stays "". When iMonth is null, month becomes null. In both
		// cases Integer.parseInt below throws NumberFormatException.
		if(l != null && l.size()>0){
			month=l.get(0).get("iMonth")==null?null:l.get(0).get("iMonth").toString();
		}
		String getBudgetTypeSql = "select iBudgetType from  BM_AcctBudgetControl where cAccountGUID=? and iBugYear=?";
		String budgetType = DbSvr.getDbService(null).getStringResult(getBudgetTypeSql,new Object[]{cAcctGUID,year});
		
		if(budgetType == null || budgetType.equals("")){
			// A missing budget type for the account and year throws a CodeException with key bm2.
			throw new CodeException("finance_gl_voucher.save.bm2",new String[]{});
		}
		getFromToDate(map,budgetType,Integer.parseInt(year),Integer.parseInt(month));
		
		map.put("cAcctGUID", cAcctGUID);
		return map;
	}
	/**
	 * 根据预算类型设置期间字符串
	 */
	public static String getMonthStr(String budType,int month){
		// Builds a parenthesised list of quoted month numbers, which callers put right after "in".
		// For example, type "i002" with month 9 gives "('7','8','9','10','11','12')". An unknown
		// type, or a month outside 1..12 for "i003", gives null.
		if(budType==null)
			return null;
		if(budType.equals("i001")){
			return "('1','2','3','4','5','6','7','8','9','10','11','12')";
		}
		if(budType.equals("i002")){
			if(month<=6 && month>=1){
				return "('1','2','3','4','5','6')";
			}
			return "('7','8','9','10','11','12')";
		}else if(budType.equals("i003")){
			if(month<=3 && month>=1){
				return "('1','2','3')";
			}else if(month<=6 && month>=4){
				return "('4','5','6')";
			}else if(month<=9 && month>=7){
				return "('7','8','9')";
			}else if(month<=12 && month>=10){
				return "('10','11','12')";
			}
		}else if(budType.equals("i004")){
			// This branch does not check the range, so month 13 becomes "('13')".
			return "('"+month+"')";
		}
		return null;
	
	}
	
	
}
