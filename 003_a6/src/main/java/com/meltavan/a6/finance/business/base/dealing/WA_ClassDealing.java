/*
 * Maintains payroll classes (WA_Class) and the rows that depend on them: class items copied from
 * WA_Item, allocation types and their base rows, one WA_DataGroup per class and period,
 * per-employee WA_Data rows, and the subsystem period in CO_SysInit. The public entry methods
 * addItem, editItem, forbidItem, unForbidItem and addClassItem put an action name and arguments on
 * a DataMsgBus and pass it to doSubmitAction, which routes by that name to the matching Exec or
 * exec method. Creating a class inserts the WA_Class row first, then its items and data group,
 * then its allocation types, all keyed by the new class key. Disabling a class can move the
 * CO_SysInit period forward through checkPeriod. Re-enabling can copy the last period's staff into
 * the system period through unForbid. Every query and update goes through getList or updateSql,
 * and each of those asks DbSvr for the default database service.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.UpdateClassFormular;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields, so calls share no state in memory; every method reads and writes the
 * database directly through the helper methods at the end.
 */
public class WA_ClassDealing {
	
	/**
	 * Reads the payroll subsystem row from CO_SysInit, matching the code in either letter case,
	 * and returns its year and month as strings under iYear and iMonth. With no row, both come
	 * back as "0". A SQL null column becomes the text "null" through string concatenation and does
	 * not throw.
	 */
	public Map getPeriod(){
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		List list = this.getList("select * from CO_SysInit where cSubSysCode='wa' or cSubSysCode='WA'");
		if(list.isEmpty()){
			rtnMap.put("iYear", "0");
			rtnMap.put("iMonth", "0");
		}else{
			// If more than one row matches, only the first one returned is used.
			Map map = (Map) list.get(0);
			rtnMap.put("iYear", map.get("iYear")+"");
			rtnMap.put("iMonth", map.get("iMonth")+"");
		}
		return rtnMap;
		
	}
	
	/**
	 * Returns the cGUID of the first tax-rate table, in cTaxRateID order, whose name contains the
	 * literal filter chosen by parameter. "1" and "2" pick two different filters. Any other value
	 * leaves list null, so the method returns "". A null parameter throws at equals.
	 */
	public String getTaxRateTable(String parameter){
		List list = null;
		String returnvalue = "";
		if(parameter.equals("1")){
			list = this.getList("select * from WA_TaxRateTable where cTaxRateName like'%代扣%' order by cTaxRateID asc");
		}else if(parameter.equals("2")){
			list = this.getList("select * from WA_TaxRateTable where cTaxRateName like'%代缴%' order by cTaxRateID asc");
		}
		// Covers both the unmatched-parameter case (list still null) and a filter that finds no
		// table. Either way the method returns "".
		if(list!=null&&!list.isEmpty()){
			Map map = (Map) list.get(0);
			returnvalue = map.get("cGUID") +"";
		}
		
		return returnvalue;
	}
	/**
	 * Seeds the default payroll class under the fixed key WAClass00000000001 with preset settings.
	 * If WA_Class already has any row, it only resets that fixed key's start and current period to
	 * the given year and month. Both paths return 1. New values are laid out in the order of the
	 * dictionary field list from DictUtil and submitted as the ExecAddItem2 action.
	 */
	public int addClassItem(String beginYear,String beginMonth) {
		Table table = null;
		try {
			table = DictUtil.getTable("", "WA_Class");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The existence test looks at every row in WA_Class, not just the fixed key. Once any
		// class exists, this method never inserts again; it only runs the update below.
		String sqlcheck = "select * from WA_Class ";
		List listCheck = this.getList(sqlcheck);
		if(!(listCheck.isEmpty())){
			//已存在工资类别时只更新其开始期间和当前期间
			StringBuffer sqlTem = new StringBuffer();
			sqlTem.append("update WA_Class set iStartYear=?")
					.append(" , ").append("iCurYear=?")
					.append(" , ").append("iStartMonth=?")
					.append(" , ").append("iCurMonth=?")
					.append(" where cGUID='WAClass00000000001'");
			// Arguments follow the placeholder order iStartYear, iCurYear, iStartMonth, iCurMonth,
			// so start and current period both become beginYear and beginMonth.
			this.updateSql(sqlTem.toString(), new Object[]{beginYear, beginYear, beginMonth, beginMonth});
			return 1;
		}
		// One slot per dictionary field. j advances in step with i, so slot i always holds the
		// value for field i, which is the alignment ExecAddItem2 expects.
		String[] dictItemArr = new String[table.getField().size()];
		int j = 0;
			for (int i = 0; i < table.getField().size(); i++) {
				Field field = (Field) table.getField().get(i);
				if (field.getName().equalsIgnoreCase("cClassName")) {
					dictItemArr[j] = "工资发放";
				}else if(field.getName().equalsIgnoreCase("cCurrency")){
					String sqlcurr = "select cGUID from GL_Currency where iNative=1";
					// The native-currency query runs twice: once to test for emptiness and once to
					// read the first cGUID. With no native currency the slot is "", and
					// ExecAddItem2 then leaves that column out of the insert.
					dictItemArr[j] = this.getList(sqlcurr).isEmpty()?"":( ((Map) this.getList(sqlcurr).get(0)).get("cGUID")+"");
				} else if (field.getName().equalsIgnoreCase("iTaxSetting")) {
					dictItemArr[j] = "1";
				}else if (field.getName().equalsIgnoreCase("cTaxRateTableGUID")) {
					// Uses a longer literal than getTaxRateTable uses for parameter "1", and
					// orders by cTaxRateID. The first match's cGUID becomes the class's tax-rate
					// table, or "" when none matches.
					String sqlTax = "select * from WA_TaxRateTable where cTaxRateName like '%代扣税%' order by cTaxRateID";
					dictItemArr[j] = this.getList(sqlTax).isEmpty()?"":( ((Map) this.getList(sqlTax).get(0)).get("cGUID")+"");
				} else if (field.getName().equalsIgnoreCase("cBankGUID")) {
					dictItemArr[j] = "";
				} else if (field.getName().equalsIgnoreCase("iOddSetting")) {
					dictItemArr[j] = "0";
				} else if (field.getName().equalsIgnoreCase("iStartYear")) {
					dictItemArr[j] = beginYear;
				} else if (field.getName().equalsIgnoreCase("iStartMonth")) {
					dictItemArr[j] = beginMonth;
				} else if (field.getName().equalsIgnoreCase("iCurYear")) {
					dictItemArr[j] = beginYear;
				} else if (field.getName().equalsIgnoreCase("iCurMonth")) {
					dictItemArr[j] = beginMonth;
				} else if (field.getName().equalsIgnoreCase("cPaper")) {
					dictItemArr[j] = "9_1";
				} else if (field.getName().equalsIgnoreCase("iStatus")) {
					dictItemArr[j] = "1";
				} else if (field.getName().equalsIgnoreCase("cGUID")) {
					// This is the same fixed key the existing-class update targets. ExecAddItem2
					// takes the last array slot as the class key, so the items and data group link
					// to this key only when cGUID is the table's last field.
					dictItemArr[j] = "WAClass00000000001";
				}
				j++;
			}

	
			// Goes through the same dispatcher as the form actions. Any exception thrown in
			// ExecAddItem2 surfaces here as a RuntimeException, so the method does not return 1.
			DataMsgBus dataMsgBus = new DataMsgBus();
			dataMsgBus.setNewAction("ExecAddItem2");
			dataMsgBus.send("table",table);
			dataMsgBus.send("dictItemArr",dictItemArr);
			this.doSubmitAction(null, dataMsgBus);
			return 1;
	}
	/**
	 * Entry point for adding a class from a form. The field definition and one value per field, in
	 * field order, travel on a DataMsgBus under the ExecAddItem action. Returns 1 only when the
	 * dispatched work finishes without throwing.
	 */
	public int addItem(Table table,String dictItemArr[]) throws Exception{
		
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		this.doSubmitAction(null, dataMsgBus);
		return 1;
	}
	/**
	 * Builds an INSERT on table.getName() that lists only fields whose value is not "", adds
	 * cTimeStamp and iIsSumClass, and runs it. It then creates the class items and data group
	 * (itemAdd) and the allocation types (itemAddft). The last element of dictItemArr is the new
	 * class key and the first is the code written to the log. Returns the update count of the
	 * class insert.
	 */
	public int ExecAddItem(Table table,String dictItemArr[]) throws Exception {
		int num = 0;
		String sql = "";
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ");
		sqlsb.append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();
		boolean first = true;
		// first stays true until the first non-empty value, so a leading run of empty fields adds
		// no stray comma. num counts the skipped fields for sizing the value array.
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);

			if (first) {
				if (dictItemArr[i].equals("")) {
					num++;
				} else {
					sqlsb.append(field.getName());
					sql_temp.append("?");
					first = false;
				}
			} else {
				if (dictItemArr[i].equals("")) {
					num++;
				} else {
					sqlsb.append(",").append(field.getName());
					sql_temp.append(",?");
				}
			}

		}
		// The two fixed columns always go at the end of the column list, so their values must sit
		// in the last two slots of dictArr.
		sqlsb.append(",").append("cTimeStamp");
		sql_temp.append(",?");
		sqlsb.append(",").append("iIsSumClass");
		sql_temp.append(",?");
		sqlsb.append(") values (").append(sql_temp).append(")");
		sql = sqlsb.toString();
		
		String cCodeLog = "";
		// The size is the number of non-empty values plus two. Example: with 12 fields of which 3
		// are "", dictArr has 9 + 2 = 11 slots. Values fill 0 to 8, the timestamp goes in 9 and
		// iIsSumClass in 10.
		String[] dictArr = new String[(dictItemArr.length - num) + 2];
		int j = 0;
		for (int i = 0; i < table.getField().size(); i++) {
			if (dictItemArr[i].equals("")) {
				// When a value is "", j drops here and rises below, so it stays put and the next
				// non-empty value fills the same slot. This packs the values densely in the same
				// order as the placeholders.
				j--;
			} else {
				dictArr[j] = dictItemArr[i];
			}
			j++;
		}
		// iIsSumClass "0" marks an ordinary class. checkPeriod only compares periods among classes
		// with iIsSumClass=0, so this class takes part in that comparison.
		dictArr[dictArr.length - 2] = System.nanoTime() + "";
		dictArr[dictArr.length - 1] = "0";

		
		int r = this.updateSql(sql,dictArr);
		
		String cCurGUID = "";
		String iCurYear = "";
		String iCurMonth = "";
		String iTaxSetting = "";
		String iOddSetting = "";
		// Settings are found by field name, ignoring case, not by position. A field absent from
		// the table leaves its variable "", and that "" is then passed to itemAdd.
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			if(f.getName().equalsIgnoreCase("cCurrency")){
				cCurGUID = dictItemArr[i] ;
			}
			if(f.getName().equalsIgnoreCase("iCurYear")){
				iCurYear = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iCurMonth")){
				iCurMonth = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iTaxSetting")){
				iTaxSetting = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iOddSetting")){
				iOddSetting = dictItemArr[i];
			}
		}
		
		// Items and data group are written before the allocation types. Both calls key their rows
		// by the same class id taken from the last slot.
		itemAdd(dictItemArr[dictItemArr.length-1],cCurGUID,iCurYear,iCurMonth,iTaxSetting,iOddSetting);
		itemAddft(dictItemArr[dictItemArr.length-1],iTaxSetting);
		//operation log
		cCodeLog = dictItemArr[0];
		// The log line uses the display name of the first field and the first submitted value, so
		// field 0 is expected to be the class's identifying code.
		LogService.log(table.getCnname(), "新增", "操作:新增 "
				+ ((Field) table.getField().get(0)).getCnname() + ":"
				+ cCodeLog);
		return r;
	}
	/**
	 * Inserts the four standard allocation types for class id. Each type gets a fresh SimpleKey
	 * key, a provision ratio and the name of the total item it is based on. Each type then gets
	 * one WA_AllocationTypeBase row that points at it. A fifth type and base for income-tax
	 * provision are added unless iTaxSetting is "3".
	 */
	private void itemAddft(String id, String iTaxSetting) {
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		sql_0.append("insert into wa_allocationtype (cGUID,cClassGUID,cName,iProvisionRatio,iParameters,cAllocationFormula)")
			 .append("values(?,?,?,?,?,?)");
		String wa_allocationtypeArr_1[] = new String[]
		{ 
			SimpleKey.getInstance().genKey(),
			id, 
			"应付工资总额", 
			"100", 
			"1",
			"实发合计"
		};
		String wa_allocationtypeArr_2[] = new String[]
		{ 
			SimpleKey.getInstance().genKey(),
			id, 
			"福利费计提", 
			"14", 
			"1",
			"应发合计"
		};
		String wa_allocationtypeArr_3[] = new String[]
		{ 
			SimpleKey.getInstance().genKey(),
			id, 
			"教育经费计提", 
			"2", 
			"1",
			"应发合计"
		};
		String wa_allocationtypeArr_4[] = new String[]
		{ 
			SimpleKey.getInstance().genKey(),
			id, 
			"工会经费计提", 
			"1.5", 
			"1",
			"应发合计"
		};
		// All four types share one parameterised statement and differ only in their value arrays.
		this.updateSql(sql_0.toString(), wa_allocationtypeArr_1);
		this.updateSql(sql_0.toString(), wa_allocationtypeArr_2);
		this.updateSql(sql_0.toString(), wa_allocationtypeArr_3);
		this.updateSql(sql_0.toString(), wa_allocationtypeArr_4);
		
		sql_1.append("insert into WA_AllocationTypeBase (cGUID,cAllocationTypeGUID,iPlus,iItemID)").
			  append("values(?,?,?,?)");
		
		// Each base row takes its parent type's generated key from element 0 of that type's array;
		// that is the only link between the two inserts.
		String WA_AllocationTypeBase_1[] = new String[]
	    {
			SimpleKey.getInstance().genKey(),
			wa_allocationtypeArr_1[0],
			"1",
			"3"
		};
		
		String WA_AllocationTypeBase_2[] = new String[]
	    {
			SimpleKey.getInstance().genKey(),
			wa_allocationtypeArr_2[0],
			"1",
			"1"
		};
		String WA_AllocationTypeBase_3[] = new String[]
	    {
			SimpleKey.getInstance().genKey(),
			wa_allocationtypeArr_3[0],
			"1",
			"1"
		};
		String WA_AllocationTypeBase_4[] = new String[]
	    {
			SimpleKey.getInstance().genKey(),
			wa_allocationtypeArr_4[0],
			"1",
			"1"
		};

		this.updateSql(sql_1.toString(), WA_AllocationTypeBase_1);
		this.updateSql(sql_1.toString(), WA_AllocationTypeBase_2);
		this.updateSql(sql_1.toString(), WA_AllocationTypeBase_3);
		this.updateSql(sql_1.toString(), WA_AllocationTypeBase_4);
		
		// "3" is the setting under which itemAdd leaves out the tax items. Any other value,
		// including "" from a missing field, gets the income-tax provision row and its base.
		if(!iTaxSetting.equals("3")){
			String wa_allocationtypeArr_5[] = new String[]
			{ 
				SimpleKey.getInstance().genKey(),
				id, 
				"个人所得税计提", 
				"100", 
				"1",
				"本次税额"
			};
		    String WA_AllocationTypeBase_5[] = new String[]
		    {
				SimpleKey.getInstance().genKey(),
				wa_allocationtypeArr_5[0],
				"1",
				"5"
			};
		    this.updateSql(sql_0.toString(), wa_allocationtypeArr_5);
		    this.updateSql(sql_1.toString(), WA_AllocationTypeBase_5);
			
		}
	}
	/**
	 * Copies each WA_Item row with iDefaultField=2 and iOnlyRefer=0 into WA_ClassItem for class
	 * id, skipping the names in nameReT when iTaxSetting is "3". It then writes bracket formulas
	 * for the rate and quick-deduction items from the class's tax-rate lines and sets three total
	 * items' formulas to 0. Last, it inserts one WA_DataGroup for the current period, carrying the
	 * currency, operator, latest exchange rate and the tax and odd settings.
	 */
	private void itemAdd(String id,String ccurguid,String iCurYear,String iCurMonth, String iTaxSetting, String iOddSetting) {
		//WA_ClassItem
		StringBuffer sql_0 = new StringBuffer();
		// WA_Item columns copied as they are. Any column that is SQL null or empty in a row is
		// left out of that row's insert, so the class item keeps the table default for it.
		String[] nameStr = new String[]
		{
				"iItemID","iDataType","iLength","iPrecision","iProperty","iDefaultField",
				"iNoTax","cFormula","iClearZero","iIsdeleted"
		};
		// Names are compared exactly against cItemName, so a copy only skips an item whose name
		// matches one of these strings character for character.
		String[] nameReT = new String[]
		                              {
				"应纳税基数","税额","已纳税基数","已扣税",
				"费用扣除标准","税率","本次纳税基数","本次税额","速算扣除数","A"
		                              };
			
		
		sql_0.append("select * from WA_Item where iDefaultField=2 and iOnlyRefer=0  order by iItemID");
		
		List list_0 = this.getList(sql_0.toString());
		if(!list_0.isEmpty()){
			for(int i=0;i<list_0.size();i++){
				Map map_0 = (Map) list_0.get(i);
				//税率工资帐套
				if(iTaxSetting.equals("3")){
					 boolean continueFlag = false;
					 String retName = map_0.get("cItemName")+"";
					 for(int k=0;k<nameReT.length;k++){
						 if(nameReT[k].equals(retName)){
							 continueFlag = true;
							 break;
						 }
					 }
					 if(continueFlag)
						 continue;
				}
				
				StringBuffer showSb = new StringBuffer();
				StringBuffer valueSb = new StringBuffer();
				String GUID = SimpleKey.getInstance().genKey();
				StringBuffer sql_1 = new StringBuffer();

				boolean first = true;
				// number counts the copied columns that hold a value. The value array gets five
				// extra slots for the fixed trailing columns.
				int number = nameStr.length;
				for(int j = 0 ; j < nameStr.length ; j++){
					if((map_0.get(nameStr[j])+"").equalsIgnoreCase("null")||(map_0.get(nameStr[j])+"").equals("")){
						number--;
						
					}
					
				}
				String[] valueArr = new String[number+5];
				// k steps back for each skipped column, so values pack densely in column order, in
				// step with the placeholder list built in the same loop. Example: if cFormula and
				// iClearZero are null, number is 8 and valueArr has 13 slots. Copied values fill 0
				// to 7 and the trailing five fill 8 to 12.
				for(int j = 0 , k = 0 ; j < nameStr.length ; j++,k++){
					if((map_0.get(nameStr[j])+"").equalsIgnoreCase("null")||(map_0.get(nameStr[j])+"").equals("")){
						k--;
					}else{
						valueArr[k] = map_0.get(nameStr[j])+"";
						if (first) {
							showSb.append((nameStr[j]));
							valueSb.append("?");
							first = false;
						} else {
							showSb.append(",").append(nameStr[j]);
							valueSb.append(",").append("?");
						}
					}
				}
				
				// The trailing five are indexed from the end, so their position does not depend on
				// how many columns were skipped.
				valueArr[valueArr.length-5] = map_0.get("cGUID")+"";//cItemGUID
				valueArr[valueArr.length-4] = map_0.get("cItemName")+"";//cClassItemName
				valueArr[valueArr.length-3] = GUID;//cGUID
				valueArr[valueArr.length-2] = id;//cClassGUID
				valueArr[valueArr.length-1] = "1";//iStatus
				
				showSb.append(",cItemGUID,cClassItemName,cGUID,cClassGUID,iStatus");
				valueSb.append(",?,?,?,?,?");
			    sql_1.append("insert into WA_ClassItem( ").append(showSb.toString()).append(")values(").append(valueSb.toString()).append(")");
				this.updateSql(sql_1.toString(),valueArr);

			}
			
			//下面分别是更新工资项目的税率和速算扣除数的公式
			//获得公式
			String sqlTaxrate = "select ilevel,imin,imax,iTaxRate,iQuickDebuct from wa_taxratetableline t join  WA_ClASS c" +
					" on t.iTaxType = c.iTaxSetting where c.cGUID=? order by ilevel";
			List<Map> cessList = this.getList(sqlTaxrate,new Object[]{id});
			// When no line matches, the rate and quick-deduction items keep the formula copied
			// from WA_Item.
			if (cessList!=null && !cessList.isEmpty()) {
				//税率
				String cess = getCess(cessList);
				String sqlUpdCessFormula = "update WA_ClassItem set cFormula=? " +
						"where cClassItemName='税率' and cClassGUID=?";
				this.updateSql(sqlUpdCessFormula, new Object[]{cess, id});
				//速算扣除数
				String iQuickDebuct = getiQuickDebuct(cessList);
				String sqlUpdQuickDebuctFormula = "update WA_ClassItem set cFormula=? "+
						"where cClassItemName='速算扣除数' and cClassGUID=?";
				this.updateSql(sqlUpdQuickDebuctFormula, new Object[]{iQuickDebuct, id});
			}
			
			// These three total items get formula 0 whatever the tax setting. Under setting "3"
			// the tax-base item was never inserted, so that name matches nothing.
			String sqlUpdCformula = "update WA_ClassItem set cFormula=0 where (cClassItemName='应发合计' or cClassItemName='本次纳税基数' or cClassItemName='扣款合计') " +
					"and cClassGUID=?";
			this.updateSql(sqlUpdCformula, new Object[]{id});
		}
		
		//WA_DataGroup
		String rate = "";
		String operator = "";
		
		// getRecentRate returns the text "null" when no rate exists on or before the period. That
		// text selects the branch whose insert has no iCurRate column, so the column stays SQL
		// null.
		rate = this.getRecentRate(ccurguid, iCurYear, iCurMonth);
		operator = this.getOperator(ccurguid);
	
		if(rate.equalsIgnoreCase("null")){
			
			String[] nameStr4 = new String[]
			{
				"cGUID","cClassGUID","iYear","iMonth","cCurrencyGUID",
				"cCurOperator","iTaxSetting","iOddSetting","iStatus"
			};
			String[] value_4 = new String[nameStr4.length];

			// Each call generates a new group key. itemAdd2 uses a fixed literal key instead.
			value_4[0] = SimpleKey.getInstance().genKey() ;
			value_4[1] = id ;
			value_4[2] = iCurYear ;
			value_4[3] = iCurMonth ;
			value_4[4] = ccurguid ;
			value_4[5] = operator ;
			value_4[6] = iTaxSetting ;
			value_4[7] = iOddSetting ;
			value_4[8] = "1" ;
			
			StringBuffer sql_4 = new StringBuffer();
			StringBuffer sqlvalue_4 = new StringBuffer();
			StringBuffer sqlshow_4 = new StringBuffer();
			boolean first = true;
			for(int j = 0 ; j < nameStr4.length ; j++){
				if (first) {
					sqlshow_4.append((nameStr4[j]));
					sqlvalue_4.append("?");
					first = false;
				} else {
					sqlshow_4.append(",").append(nameStr4[j]);
					sqlvalue_4.append(",").append("?");
				}
			}
			sql_4.append("insert into WA_DataGroup( ").append(sqlshow_4.toString()).append(")values(").append(sqlvalue_4.toString()).append(")");
			this.updateSql(sql_4.toString(),value_4);
		}else{
			String[] nameStr4 = new String[]
			{
				"cGUID","cClassGUID","iYear","iMonth","cCurrencyGUID",
				"iCurRate","cCurOperator","iTaxSetting","iOddSetting","iStatus"
			};
			String[] value_4 = new String[nameStr4.length];

			value_4[0] = SimpleKey.getInstance().genKey() ;
			value_4[1] = id ;
			value_4[2] = iCurYear ;
			value_4[3] = iCurMonth ;
			value_4[4] = ccurguid ;
			value_4[5] = rate ;
			value_4[6] = operator ;
			value_4[7] = iTaxSetting ;
			value_4[8] = iOddSetting ;
			value_4[9] = "1" ;
			
			StringBuffer sql_4 = new StringBuffer();
			StringBuffer sqlvalue_4 = new StringBuffer();
			StringBuffer sqlshow_4 = new StringBuffer();
			boolean first = true;
			for(int j = 0 ; j < nameStr4.length ; j++){
				if (first) {
					sqlshow_4.append((nameStr4[j]));
					sqlvalue_4.append("?");
					first = false;
				} else {
					sqlshow_4.append(",").append(nameStr4[j]);
					sqlvalue_4.append(",").append("?");
				}
			}
			sql_4.append("insert into WA_DataGroup( ").append(sqlshow_4.toString()).append(")values(").append(sqlvalue_4.toString()).append(")");
			this.updateSql(sql_4.toString(),value_4);
		}
		
			
	}
	
    //得到税率的公式字符串
	public String getCess(List<Map> list) {
		StringBuffer sb = new StringBuffer();
		String str = "case ";
		for (Map map : list) {
			String str1 = " when [A]<=";
			if(map.get("imax") != null) 
				sb.append(str1).append(map.get("imax")).append(" then ").append(
					((BigDecimal)map.get("iTaxRate")).floatValue()/100);
			else 
				sb.append(" else ").append(((BigDecimal)map.get("iTaxRate")).floatValue()/100).append(" end");
		}
		return str + sb.toString();
	}
	
	//得到速算扣除数的公式字符串
	public String getiQuickDebuct(List<Map> list) {
		StringBuffer sb = new StringBuffer();
		String str = "case ";
		for (Map map : list) {
			String str1 = " when [A]<=";
			if(map.get("imax") != null) {
				sb.append(str1).append(map.get("imax")).append(" then ").
					append((map.get("iQuickDebuct")==null || map.get("iQuickDebuct").equals("null"))? 0:new BigDecimal(map.get("iQuickDebuct").toString()).toPlainString());
			} else {
				sb.append(" else ").append((map.get("iQuickDebuct")==null || map.get("iQuickDebuct").equals("null"))? 
						0:new BigDecimal(map.get("iQuickDebuct").toString()).toPlainString()).append(" end");
			}
		}
		return str + sb.toString();
	}
	
	
	/**
	 * Turns a number's text into plain decimal form without trailing fractional zeros. Blank input
	 * and "null" (after trimming) both give "". Text without a decimal point comes back unchanged,
	 * so "120" stays "120".
	 */
	private String getNumberChange(String value) {
		if(value.trim().equals(""))
			return "";
		else if(value.trim().equals("null"))
			return "";
		// Expands a negative exponent by hand. Example: "1.5E-3" splits into "1.5" and "3". It
		// writes "0.", then 3-1 = 2 zeros, then the integer digit 1 and the fraction digits 5,
		// giving "0.0015".
		String[] valueTemArr = value.split("E-");
		if(valueTemArr.length>1){
			value = "0.";
			for(int k=0;k<Integer.parseInt(valueTemArr[1])-1;k++){
				value+="0";
			}
			value+=valueTemArr[0].split("\\.")[0];
			String[] valueTemArrTem = valueTemArr[0].split("\\.");
			if(valueTemArrTem.length>1)
				value+=valueTemArrTem[1];
		}
		if(value.split("\\.").length<=1)
			return value;
		String[] valueTemArr2 = new String[value.length()];
		for(int i=0;i<value.length();i++){
			valueTemArr2[i] = value.charAt(i)+"";
		}
		// Scanning from the right, zeros are blanked until the first other character. A decimal
		// point reached there is blanked as well. Example: "6.8000" becomes "6.8" and "7.000"
		// becomes "7".
		for(int i=valueTemArr2.length-1;i>=0;i--){
			if(valueTemArr2[i].equals("0")){
				valueTemArr2[i] = "";
			}else{
				if(valueTemArr2[i].equals(".")){
					valueTemArr2[i] = "";
				}
				break;
			}
		}
		value = "";
		// Joins characters up to the first blank, which is safe because blanks only occur at the
		// tail. If the first character was blanked, as in ".000", the result is "0".
		for(int i=0;i<valueTemArr2.length;i++){
			if(valueTemArr2[0].equals("")){
				value = "0";
				break;
			}
			if(valueTemArr2[i].equals("")){
				break;
			}
			value+=valueTemArr2[i];
		}
		
		return value;
	    }

	/**
	 * The "id" entry is turned into text, so a missing key becomes "null". That matches no class,
	 * and checkForbid then reports "true".
	 */
	public Map editIfCheck(Map paramM) {
		String id = paramM.get("id") + "";
		return checkForbid(id);
	}
	
	/**
	 * For an item key, runs checkForbid on each class that uses the item. It stops at the first
	 * result with sucflag "1" or "2"; results "true" and "0" let the loop go on. Returns the
	 * result of the last class checked, or null when no class item references the key.
	 */
	public Map editIfWa_ClassCheck(Map paramM) {
		String id = paramM.get("id") + "";
		String selSql = "select cClassGUID from Wa_ClassItem where cItemGUID = ?";
		List<Map> l = this.getList(selSql, new Object[]{id});
		Map rtnMap = null;
		if(!(l.isEmpty())){
			for(Map m:l){
				String classId = (m.get("cClassGUID") + "");
				rtnMap = checkForbid(classId);
				String suc = rtnMap.get("sucflag")+"";
				if("1".equals(suc)||"2".equals(suc)){
					break;
				}
			}
		}
		return rtnMap;
	}

	/**
	 * Decides what to tell the user before disabling class id and returns sucflag plus msg. "true"
	 * with an empty message means the class has no WA_Data at all, or its class row is gone. "0"
	 * means current-period data is missing or none of it is in state 2. "1" means some
	 * current-period rows are in state 2 and some are not. "2" means all of them are in state 2.
	 */
	public Map checkForbid(String id) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		StringBuffer sql = new StringBuffer();
		StringBuffer msg = new StringBuffer();
		sql.append("select cGUID from WA_Data where cGroupGUID in ( select cGUID from WA_DataGroup where cClassGUID=?)");//判断这个工资类别下面是否有数据
		List list = this.getList(sql.toString(), new Object[]{id});
		if(list.isEmpty()){
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
		}else{
			StringBuffer sql_0 = new StringBuffer();//获取此工资类别当前年度月份的数据
			// Current period here is the class's own iCurYear and iCurMonth. Rows with
			// iStopPayment other than 0 are left out, so already stopped staff do not count.
			sql_0.append("select WA_DataGroup.iMonth iMonth,WA_DataGroup.iYear iYear, WA_Data.iState iState from WA_DataGroup,WA_Data where (WA_DataGroup.cClassGUID=?")
            .append(") and (WA_DataGroup.cGUID=WA_Data.cGroupGUID) and (WA_DataGroup.iYear=(select iCurYear from WA_Class where cGUID=?)) and (WA_DataGroup.iMonth=(select iCurMonth from WA_Class where cGUID=?)) and WA_Data.iStopPayment=0");
			List list_0 = this.getList(sql_0.toString(), new Object[]{id, id, id});
			if(list_0.isEmpty()){
				//当前年度月份没有数据
				StringBuffer sql_1 = new StringBuffer();//获取当前年度月份
				sql_1.append("select iCurYear,iCurMonth from WA_Class where cGUID=?");
				List list_1 = this.getList(sql_1.toString(), new Object[]{id});
				if(list_1.isEmpty()){
					rtnMap.put("sucflag", "true");
					rtnMap.put("msg", "");
					return rtnMap;
				}
				Map map_1 = (Map) list_1.get(0);
				msg.append("该工资类别").append(map_1.get("iCurYear")+"").append("年度").append(map_1.get("iCurMonth")+"").append("月份及以后月份的工资数据将暂停发放。如果")
				.append(map_1.get("iCurYear")+"").append("年度").append(map_1.get("iCurMonth")+"").append("月份").append("还需要发放工资，请点击[取消]，待本工资类别工资审核并发放完毕后，再进行禁用处理");
				rtnMap.put("sucflag", "0");                                        
				rtnMap.put("msg", msg.toString());                                 
				return rtnMap;
			}else{
				// allNoAudited stays true only if no row has iState "2". noAudited becomes true if
				// any row has another state. The branches below read these two flags in that
				// order.
				boolean noAudited = false;
				boolean allNoAudited = true;
				for(int i=0;i<list_0.size();i++){
					Map map = (Map) list_0.get(i);
					if((map.get("iState")+"").equals("2"))
						allNoAudited = false;
					else
						noAudited = true;
				}
				// The year and month in the message come from the first returned row. All rows
				// share the class's current period, so any row would give the same values.
				if(allNoAudited){//当前年度月份数据都未审核
					rtnMap.put("sucflag", "0");
					Map map_1 = (Map) list_0.get(0);
					msg.append("该工资类别").append(map_1.get("iYear")+"").append("年度").append(map_1.get("iMonth")+"").append("月份及以后月份的工资数据将暂停发放。如果")
					.append(map_1.get("iYear")+"").append("年度").append(map_1.get("iMonth")+"").append("月份").append("还需要发放工资，请点击[取消]，待本工资类别工资审核并发放完毕后，再进行禁用处理");
				    rtnMap.put("sucflag", "0");
					rtnMap.put("msg", msg.toString());
					return rtnMap;
				}else if(noAudited){//有未审核人员
					Map map_1 = (Map) list_0.get(0);
					msg.append("该工资类别").append(map_1.get("iYear")+"").append("年度").append(map_1.get("iMonth")+"").append("月份还存在部分人员没有发放工资。如果")
					.append(map_1.get("iYear")+"").append("年度").append(map_1.get("iMonth")+"").append("月份").append("还需要发放工资，请点击[取消]，待本工资类别工资审核并发放完毕后，再进行禁用处理");
					rtnMap.put("sucflag", "1");
					rtnMap.put("msg", msg.toString());
					return rtnMap;
				}else{//已经全部审核
					Map map_1 = (Map) list_0.get(0);
					int year = Integer.parseInt(map_1.get("iYear") + "");
					int month = Integer.parseInt(map_1.get("iMonth") + "");
					// The message names the month after the current period. Example: month 12 of
					// year Y becomes month 1 of year Y+1, and month 5 becomes month 6 of the same
					// year.
					if(month==12){
						year++;
						month = 1;
					}else{
						month++;
					}
					msg.append("该工资类别").append(year).append("年度").append(month).append("月份开始，不再发放工资。").append("如果还需要发放工资，请点击[取消]。");
					rtnMap.put("sucflag", "2");
					rtnMap.put("msg", msg.toString());
					return rtnMap;
				}
			}
		}
		
		return rtnMap;
	}

	/**
	 * Runs the disable through the dispatcher and then writes a log entry with the class name. The
	 * log is written only if the dispatch returns normally and the class row is still found.
	 */
	public int forbidItem(String id) throws Exception {
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("execForbid");
		dataMsgBus.send("id", id);
		this.doSubmitAction(null, dataMsgBus);
		
		StringBuffer sqlLog = new StringBuffer("select cClassName from WA_Class where  cGUID=?");
		List list = this.getList(sqlLog.toString(), new Object[]{id});
		if(!list.isEmpty()){
			String cCodeLog = ((Map)list.get(0)).get("cClassName")+"";
			LogService.log("工资类别", "禁用", "操作:禁用 "
					+"名称:"+ cCodeLog);
		}
		return 1;
	}

	/**
	 * Acts only on a class whose iStatus is 1; for any other class, or an unknown key, nothing
	 * happens. It sets iStatus to 2 and marks current-period WA_Data rows whose iState is not 2 as
	 * iStopPayment 1. It then lets checkPeriod adjust the system period.
	 */
	public void execForbid(String id) {
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		sql.append("select cGUID from WA_Class where cGUID=? and iStatus=1");
		List list = this.getList(sql.toString(), new Object[]{id});
		if(list.isEmpty()){
			return;
		}
	    sql_0.append("update WA_Class set iStatus=2 where cGUID=?");
	    // Rows already in state 2 keep their payment flag. Only this class's current-period group
	    // is touched; other periods stay as they are.
	    sql_1.append("update WA_Data set iStopPayment=1 where (WA_Data.cGroupGUID in(select cGUID from WA_DataGroup where (cClassGUID=?")
	    .append(") and (WA_DataGroup.iYear=(select iCurYear from WA_Class where cGUID=?)) and (WA_DataGroup.iMonth=(select iCurMonth from WA_Class where cGUID=?))) and WA_Data.iState!=2)");
		this.updateSql(sql_0.toString(), new Object[]{id});
		this.updateSql(sql_1.toString(), new Object[]{id, id, id});
		/**
		 *1、停发之后，期间往后移动 
		 *2、如果当前工资类别停发的月份年度>系统现在工资期间的月份年度，则系统月份就修改为停发前期间最小年度月份
		 */
		this.checkPeriod(id);
	}
	//停发之后，期间往后移动 如果当前工资类别停发的月份年度>系统现在工资期间的月份年度，则系统月份就修改为停发前期间最小
	public void checkPeriod(String id){
		StringBuffer sql_0 = new StringBuffer(); 
		StringBuffer sql_1 = new StringBuffer();
		StringBuffer sql_2 = new StringBuffer();
		StringBuffer sql_3 = new StringBuffer();
		sql_0.append("select cGUID from WA_Class where iStatus=1 ")
		.append(" and cGUID!=?");
		List list_0 = this.getList(sql_0.toString(), new Object[]{id});
		if(list_0.isEmpty())
		{
			return;
		}
		//选择启用状态的帐套中存在比禁用帐套的当前年度月份小的
		sql_1.append(" select cGUID from WA_Class where iStatus=1 and iIsSumClass=0 and(")
		.append("(iCurYear<(select iCurYear from WA_Class where cGUID=?)) ")
		.append("or ((iCurYear=(select iCurYear from WA_Class where cGUID=?)) and (iCurMonth<=(select iCurMonth from WA_Class where cGUID=?)))")
		.append(") and cGUID!=?");
		// Any match means an active class still sits at or behind the disabled one, and the system
		// period must stay where it is.
		List list_1 = this.getList(sql_1.toString(), new Object[]{id, id, id, id});
		if(list_1.isEmpty())  //没有就是禁用的是最小年度月份的帐套
		{
			sql_2.append(" select iCurYear,iCurMonth from WA_Class where iStatus=1 and iIsSumClass=0 and(")
			.append("(iCurYear>(select iCurYear from WA_Class where cGUID=?)) ")
			.append("or ((iCurYear=(select iCurYear from WA_Class where cGUID=?)) and (iCurMonth>(select iCurMonth from WA_Class where cGUID=?)))")
			.append(") and cGUID!=?")
			.append(" group by iCurYear,iCurMonth order by iCurYear,iCurMonth asc");
			List list = this.getList(sql_2.toString(), new Object[]{id, id, id, id});
			if(!list.isEmpty()){  
				Map mapiym = (Map) list.get(0);
				String year = mapiym.get("iCurYear")+"";
				String month = mapiym.get("iCurMonth")+"";
				// A missing or blank year or month in the target period ends the method without
				// writing anything.
				if(year.equalsIgnoreCase("null")||month.equalsIgnoreCase("null")||year.trim().equalsIgnoreCase("")||month.trim().equalsIgnoreCase("")){
					return ;
				}
				
				
				StringBuffer sql_4 = new StringBuffer();
				sql_4.append("select iCurYear,iCurMonth from WA_Class where cGUID=?");
				sql_3.append("update CO_SysInit set iYear=?,iMonth=?").append(" where cSubSysCode='WA' or cSubSysCode='wa'");
				List list_4 = this.getList(sql_4.toString(), new Object[]{id});
				// If the disabled class's own row is missing, no closing rows are written, but the
				// CO_SysInit update below still runs.
				if(!list_4.isEmpty()){
					Map map_4 = (Map) list_4.get(0);
					String yearClass = map_4.get("iCurYear")+"";
					String monthClass = map_4.get("iCurMonth")+"";
					if(yearClass.equalsIgnoreCase("null")||monthClass.equalsIgnoreCase("null")||yearClass.trim().equalsIgnoreCase("")||monthClass.trim().equalsIgnoreCase("")){
						return ;
					}
					
					int yearClassInt = Integer.parseInt(yearClass);
					int MonthClassInt = Integer.parseInt(monthClass);
					
					int yearInt = Integer.parseInt(year);
					int monthInt = Integer.parseInt(month);
				    // The gap in months, counted on a single scale of year*12 + month. Example:
				    // disabled class at month 11 of year Y, next active class at month 2 of Y+1.
				    // The gap is (Y+1)*12+2 - (Y*12+11) = 3, so closing rows are written for
				    // months 11 and 12 of Y and month 1 of Y+1.
				    int num = yearInt*12+monthInt-(yearClassInt*12+MonthClassInt);//差几个月
					int monthtem = MonthClassInt;
					int yeartem = yearClassInt;
					if(num>0){
						for(int i=0;i<num;i++){//补期间数据
							StringBuffer sql_6 = new StringBuffer();
							sql_6.append("insert into CO_SysClosing(cGUID,cSubSysCode,iYear,iMonth,cTimeStamp)values(?,?,?,?,?)");
							String arr_6[] = new String[5]; 
							
								arr_6[0] = SimpleKey.getInstance().genKey();
								arr_6[1] = "WA";
								arr_6[2] = yeartem+"";
								arr_6[3] = monthtem+"";
								arr_6[4] = System.nanoTime()+"";
							this.updateSql(sql_6.toString(),arr_6);	
							monthtem++;
							// The month wraps from 13 back to 1 and the year goes up by one. This
							// keeps each closing row on a real calendar month.
							if(monthtem==13){
								yeartem++;
								monthtem=1;
							}
							
						}
						
					}
					
					
				}
				// Writes the new period to the CO_SysInit row under either letter case of the
				// subsystem code.
				this.updateSql(sql_3.toString(), new Object[]{year, month});
				
			}
			
		}
		
		
	} 

	/**
	 * Runs the re-enable through the dispatcher, then logs the class name when the row is found.
	 * An exception in execUnForbid propagates before the log line and before the return of 1.
	 */
	public int unForbidItem(String id) throws Exception {
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("execUnForbid");
		dataMsgBus.send("id", id);
		this.doSubmitAction(null, dataMsgBus);
		StringBuffer sqlLog = new StringBuffer("select cClassName from WA_Class where  cGUID=?");
		List list = this.getList(sqlLog.toString(), new Object[]{id});
		if(!list.isEmpty()){
			String cCodeLog = ((Map)list.get(0)).get("cClassName")+"";
			LogService.log("工资类别", "启用", "操作:启用 "
					+"名称:"+ cCodeLog);
		}
		return 1;
	}

	/**
	 * Acts only on a class whose iStatus is 2. It compares the class's current period with the
	 * system period from CO_SysInit. A class that is behind is moved to the system period and its
	 * staff are copied there by unForbid. Otherwise stopped payments in the class's own current
	 * period are resumed. The class is set back to iStatus 1 in every case that gets past the
	 * first check.
	 */
	public void execUnForbid(String id) {
		/**
		 * 1、取得启用的时候当前年度月份;
		 * 2，如果启用的时候当前月份>=系统月份，那么就不需要转存数据
		 * 3，如果启用的时候当前月份<系统月份，那么就需要转存
		 */
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		StringBuffer sql_2 = new StringBuffer();
		StringBuffer sql_3 = new StringBuffer();
		StringBuffer sql_4 = new StringBuffer();
		sql_0.append("select * from WA_Class where cGUID=? and iStatus=2");
		List list_0 = this.getList(sql_0.toString(), new Object[]{id});
		if(list_0.isEmpty()){
			return;
		}
		
		List list = this.getList("select * from CO_SysInit where cSubSysCode='wa' or cSubSysCode='WA'");
		if(!list.isEmpty()){
		
			Map map = (Map) list.get(0);
			Map map_0 = (Map) list_0.get(0);
			// Any missing or blank period value, on either side, skips all data handling. The
			// class is still re-enabled below.
			if((map.get("iYear")+"").equalsIgnoreCase("null")||(map.get("iMonth")+"").equalsIgnoreCase("null")||
			   (map_0.get("iCurYear")+"").equalsIgnoreCase("null")||(map_0.get("iCurMonth")+"").equalsIgnoreCase("null")
			   ||(map.get("iYear")+"").equalsIgnoreCase("")||(map.get("iMonth")+"").equalsIgnoreCase("")||
			   (map_0.get("iCurYear")+"").equalsIgnoreCase("")||(map_0.get("iCurMonth")+"").equalsIgnoreCase("")){
				
			}else{
				int yearSys = Integer.parseInt(map.get("iYear")+"");
				int monthSys = Integer.parseInt(map.get("iMonth")+"");
				int yearClass = Integer.parseInt(map_0.get("iCurYear")+"");
				int monthClass = Integer.parseInt(map_0.get("iCurMonth")+"");
				if(yearClass<yearSys||(yearClass==yearSys&&monthClass<monthSys)){
					//如果启用的时候当前月份<系统月份，那么就需要转存数据
					sql_3.append("update WA_Class set iCurYear=").append(yearSys).append(",iCurMonth=").append(monthSys).append(" where cGUID=?");
					this.updateSql(sql_3.toString(), new Object[]{id});
					// The class row already holds the system period at this point, so unForbid is
					// given the old period explicitly to find the last data the class had.
					this.unForbid(id, yearClass, monthClass, yearSys, monthSys);
		    	}else{//根据人员状态恢复发放数据
		    		sql_1.append("select WA_Data.cGUID cGUID from WA_Data,WA_DataGroup,WA_Class where WA_Data.cGroupGUID in(select WA_DataGroup.cGUID from WA_DataGroup where (WA_DataGroup.cClassGUID=?")
		    		.append(") and WA_DataGroup.iYear=").append(yearClass).append(" and WA_DataGroup.iMonth=").append(monthClass).append(" )");
		    		// Used only to test whether the class has any WA_Data in its current period.
		    		// With none, there is nothing to resume.
		    		List list_1 = this.getList(sql_1.toString(), new Object[]{id});
		    		if(list_1.isEmpty()){
		    			//没有人员的记录
		    		}else{
		    			//有人员的记录
		    			sql_2.append("update WA_Data set iStopPayment=0 where WA_Data.cGroupGUID in(select WA_DataGroup.cGUID from WA_DataGroup where (WA_DataGroup.cClassGUID=?")
		    			.append(") and WA_DataGroup.iYear=").append(yearClass).append(" and WA_DataGroup.iMonth=").append(monthClass).append(" ) and WA_Data.cEmployeeGUID not in(select cGUID from CM_Employee where iStatus=2 or iStopPayment=1)");
		    			this.updateSql(sql_2.toString(), new Object[]{id});
		    		}
		    	}
		    		
		    }
	    }
		sql_4.append("update  WA_Class set iStatus=1 where cGUID =?");    //把状态改为启用状态
		this.updateSql(sql_4.toString(), new Object[]{id});
	}

	/**
	 * Entry point for editing a class. oldItemArr holds the values before the edit, in the same
	 * field order as dictItemArr, and is used only to detect which fields changed.
	 */
	public int editItem(Table table,String dictItemArr[],String[] oldItemArr) throws Exception{
		
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("oldItemArr", oldItemArr);
		this.doSubmitAction(null, dataMsgBus);
		return 1;
	}
	
	/**
	 * Applies a class edit. It first notes whether any field other than bank, print format or
	 * class name changed. It keeps the stored current period if the start period is unchanged;
	 * otherwise it resets the current period to the new start and rewrites the data groups. Then
	 * it updates WA_Class, applies any tax-setting change, resets audit state when needed, and
	 * updates all of the class's WA_DataGroup rows. The class key is the last element of
	 * dictItemArr.
	 */
	public int ExecEditItem(Table table,String dictItemArr[],String[] oldItemArr) throws Exception{
		int iCurYearIndex = 0;
		int iCurMonthIndex = 0;
		String iCurYear = "";
		String iCurMonth = "";
		
		String cCurGUID = "";
		String iStartYear = "";
		String iStartMonth = "";
		String iTaxSetting = "";
		String iOddSetting = "";
		String cTaxRateTableGUID = "";
		String irate = "";
		String operator = "";
		
		boolean mendCalculate = false;
		// Example: changing only cClassName leaves mendCalculate false. Changing iOddSetting sets
		// it true, and the loop stops at the first such field.
		for (int j = 0; j < table.getField().size(); j++) { 
			Field f = (Field) table.getField().get(j);
			if(!dictItemArr[j].equals(oldItemArr[j])&&!f.getName().equalsIgnoreCase("cBankGUID")
					&&!f.getName().equalsIgnoreCase("cPaper")&&!f.getName().equalsIgnoreCase("cClassName")){
				mendCalculate = true;
				break;
			}
		}
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			if(f.getName().equalsIgnoreCase("cCurrency")){
				cCurGUID = dictItemArr[i] ;
			}
			if(f.getName().equalsIgnoreCase("iCurYear")){
			    iCurYearIndex = i;
				iCurYear = dictItemArr[i] ;
			}
			if(f.getName().equalsIgnoreCase("iCurMonth")){
				iCurMonthIndex = i;
				iCurMonth = dictItemArr[i] ;
			}
			if(f.getName().equalsIgnoreCase("iStartYear")){
				iStartYear = dictItemArr[i] ;
			}
			if(f.getName().equalsIgnoreCase("iStartMonth")){
				iStartMonth = dictItemArr[i] ;
			}
			if(f.getName().equalsIgnoreCase("iTaxSetting")){
				iTaxSetting = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("cTaxRateTableGUID")){
				cTaxRateTableGUID = dictItemArr[i] ;
			}
			if(f.getName().equalsIgnoreCase("iOddSetting")){
				iOddSetting = dictItemArr[i];
			}
		}

		/**
		 * 开始工资期间未更改时保留当前工资期间，
		 * 否则当前工资期间改为新的开始工资期间
		 */
		
		StringBuffer sql_111 = new StringBuffer();
		sql_111.append("select * from  WA_Class where cGUID=?");
		// If the stored row is missing, every old value stays "". The submitted current period is
		// then written unchanged, and iTaxSetting sees old setting "", which fits none of its
		// branches, so nothing happens there.
		List list_111 = this.getList(sql_111.toString(), new Object[]{dictItemArr[dictItemArr.length-1]});
		String oldITaxSetting = "";
		String oldTaxRateTable = "";
		String oldiCurYear = "";
		String oldiCurMonth = "";
		String oldiStartYear = "";
		String oldiStartMonth = "";
		if(!list_111.isEmpty()){
			oldITaxSetting = ((Map)list_111.get(0)).get("iTaxSetting")+"";
			oldTaxRateTable = ((Map)list_111.get(0)).get("cTaxRateTableGUID")+"";
			oldiCurYear = ((Map)list_111.get(0)).get("iCurYear")+"";
			oldiCurMonth = ((Map)list_111.get(0)).get("iCurMonth")+"";
			oldiStartYear = ((Map)list_111.get(0)).get("iStartYear")+"";
			oldiStartMonth = ((Map)list_111.get(0)).get("iStartMonth")+"";
			// The comparison is done on text: stored values are turned into text by concatenation
			// and compared with the submitted strings.
			if(oldiStartYear.equals(iStartYear)&&oldiStartMonth.equals(iStartMonth)){//更改的时候不更改开始工资期间就不更改当前现行期间
				dictItemArr[iCurYearIndex] = oldiCurYear;
				dictItemArr[iCurMonthIndex] = oldiCurMonth;
				iCurYear=oldiCurYear;
				iCurMonth=oldiCurMonth;
			}else{
				dictItemArr[iCurYearIndex] = iStartYear;
				dictItemArr[iCurMonthIndex] = iStartMonth;
				iCurYear=iStartYear;
				iCurMonth=iStartMonth;
				//开始工资期间更改后，工资表中该工资类别不在编辑期间的数据全部删除；
				this.updWa_DataGroup(dictItemArr[dictItemArr.length-1],oldiStartYear,oldiStartMonth,iStartYear,iStartMonth);
			}
		}

		
		// dictItemArr has already been patched with the kept or reset current period. The update
		// therefore writes that period, not the one typed into the form.
		String sql = this.getEditSql(table, dictItemArr);
		this.updateSql(sql.toString(), this.getEditParams(table, dictItemArr));
		
		// Runs after the class row is updated. The current-period subqueries in iTaxSetting
		// therefore read the period just written.
		this.iTaxSetting(iTaxSetting,dictItemArr[dictItemArr.length-1],oldITaxSetting);
		//只修改银行、打印格式或类别名称时不对数据重新审核，其他项目更改后需要重新审核
		if(mendCalculate){
			//将该待修改的工资类别当前期间已审核人员的审核状态更新为未审核状态
			this.updateWa_DataStatus(dictItemArr[dictItemArr.length-1]);
		}
		
		//get irate from GL_ExchangRate
		irate = getRecentRate(cCurGUID, iCurYear, iCurMonth);
		
		//get operator from GL_Currency
		operator = getOperator(cCurGUID);
		
		
		//更新WA_DataGroup
		String[] valueArr = new String[5];
		String[] modNameStr = new String[]
		{
				"cCurrencyGUID","iCurRate","cCurOperator","iTaxSetting","iOddSetting"
		};
		valueArr[0] = cCurGUID;
		valueArr[1] = irate;
		valueArr[2] = operator;
		valueArr[3] = iTaxSetting;
		valueArr[4] = iOddSetting;
		boolean first = true ;
		StringBuffer sql_0 = new StringBuffer(); 
		StringBuffer sql_sh = new StringBuffer();
		List<Object> groupParams = new ArrayList<Object>();
		// The first column is always bound. For iCurRate, the text "null" becomes a literal SQL
		// null with no parameter, so groupParams stays in step with the placeholders. Example:
		// with no rate, the statement has four bound columns plus the class key, giving five
		// parameters.
		for(int i = 0 ; i < modNameStr.length ; i++){
			if (first) {
				sql_sh.append((modNameStr[i])).append("=?");
				groupParams.add(valueArr[i]);
				first = false;
			} else {
				//没有汇率时写入null而不是字符串
				if((i==1)&&valueArr[1].equalsIgnoreCase("null")){
					sql_sh.append(",").append(modNameStr[i]).append("=null");
				}else{
					sql_sh.append(",").append(modNameStr[i]).append("=?");
					groupParams.add(valueArr[i]);
				}
			}
		}
		// Updates every data group of the class, in all periods, not just the current one.
		sql_0.append("update WA_DataGroup set ").append(sql_sh).append(" where cClassGUID=?");
		groupParams.add(dictItemArr[dictItemArr.length-1]);
		this.updateSql(sql_0.toString(), groupParams.toArray());
		
		String cCodeLog = dictItemArr[0];
		//operation log
		LogService.log(table.getCnname(), "修改", "操作:修改 "
				+ ((Field) table.getField().get(0)).getCnname() + ":"
				+ cCodeLog);
		
		return 1;		
	}
	
	
	//扣税方式更改的时候，更新相关项目和公式
	private void iTaxSetting(String iTaxSetting,String id,String oldITaxSetting) {
		if(iTaxSetting.equals(oldITaxSetting)){
			return;
		}
		
		if(oldITaxSetting.equals("1")||oldITaxSetting.equals("2")){
			if(iTaxSetting.equals("3")){
				//删除税率相关的项目
				StringBuffer sql_0 = new StringBuffer();
				// These are the same eight names that itemEditAdd inserts again when the class
				// leaves setting "3".
				sql_0.append(" delete from WA_ClassItem where (cClassItemName='已纳税基数' or cClassItemName='已扣税' or cClassItemName='费用扣除标准' or cClassItemName='税率' or cClassItemName='本次纳税基数' or cClassItemName='本次税额' or cClassItemName='速算扣除数' or cClassItemName='A') and cClassGUID=?");
				this.updateSql(sql_0.toString(), new Object[]{id});
				//更新扣款合计
				UpdateClassFormular uf = new UpdateClassFormular(DbSvr.getDbService(null));
				// Reads the class items after the delete, so the rebuilt deduction total only
				// names items that still exist.
				String yingkou = getKoukuan2(this.getList("select * from WA_ClassItem where cClassGUID=?", new Object[]{id}));
				uf.updateFormula(id, yingkou, "扣款合计");//更新扣款合计
				//删除税率的分摊项目计提
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				// The base rows are found by joining to their type by name. They must be deleted
				// before the type rows, because afterwards the join would match nothing.
				sql_1.append(" delete wa_typeBase from WA_AllocationTypeBase wa_typeBase ")
					 .append(" left OUTER join wa_allocationtype wa_type on wa_type.CGUID = wa_typeBase.cAllocationTypeGUID ")
					 .append("where  wa_type.cName='个人所得税计提' and wa_type.cClassGUID=?");
				sql_2.append(" delete from wa_allocationtype where  cName='个人所得税计提' and cClassGUID=?");
				this.updateSql(sql_1.toString(), new Object[]{id});
				this.updateSql(sql_2.toString(), new Object[]{id});
				
				//清空当前期间数据中的 chx_902
				StringBuffer sql_3 = new StringBuffer();
				StringBuffer sql_4 = new StringBuffer();
				sql_3.append("select cGUID from WA_DataGroup where cClassGUID=?")
				.append(" and iYear=").append("(select iCurYear from WA_Class where cGUID=?)")
				.append(" and iMonth=").append("(select iCurMonth from WA_Class where cGUID=?)");
				// Only the class's current-period group is affected. Earlier periods keep their
				// chx_902 values.
				sql_4.append("update WA_Data set chx_902 = null where cGroupGUID in(").append(sql_3).append(")");
				this.updateSql(sql_4.toString(), new Object[]{id, id, id});
			}else{
				//更新计算公式
				UpdateClassFormular uf = new UpdateClassFormular(DbSvr.getDbService(null));
				uf.updateClassFormular(this.getList("select * from WA_ClassItem where cClassGUID=?", new Object[]{id}),id);
			}
		}else if(oldITaxSetting.equals("3")){
			if(!iTaxSetting.equals("3")){
				//重新集成新增的税率项目
				itemEditAdd(id);
				//更新计算公式
				UpdateClassFormular uf = new UpdateClassFormular(DbSvr.getDbService(null));
				uf.updateClassFormular(this.getList("select * from WA_ClassItem where cClassGUID=?", new Object[]{id}),id);
				//增加个人所得税计提
				StringBuffer sql_0 = new StringBuffer();
				StringBuffer sql_1 = new StringBuffer();
				sql_0.append("insert into wa_allocationtype (cGUID,cClassGUID,cName,iProvisionRatio,iParameters,cAllocationFormula)")
				     .append("values(?,?,?,?,?,?)");
				sql_1.append("insert into WA_AllocationTypeBase (cGUID,cAllocationTypeGUID,iPlus,iItemID)")
				     .append("values(?,?,?,?)");
				String wa_allocationtypeArr_5[] = new String[]
				{ 
					SimpleKey.getInstance().genKey(),
					id, 
					"个人所得税计提", 
					"100", 
					"1",
					"本次税额"
				};
			    String WA_AllocationTypeBase_5[] = new String[]
			    {
					SimpleKey.getInstance().genKey(),
					wa_allocationtypeArr_5[0],
					"1",
					"5"
				};
			    this.updateSql(sql_0.toString(), wa_allocationtypeArr_5);
			    this.updateSql(sql_1.toString(), WA_AllocationTypeBase_5);
			}
		}
	}

	/**
	 * Acts only when the class has a group at the old start period. In that case it deletes every
	 * other group of the class and moves the old start group to the new start period. Without such
	 * a group, nothing changes.
	 */
	private void updWa_DataGroup(String classGuid, String iOldYear, String iOldMonth, String iNewYear, String iNewMonth) {
		//存在原开始期间的数据时才更新
		StringBuffer sqlSel = new StringBuffer();
		sqlSel.append("select cGUID from WA_DataGroup where cClassGUID=? and iYear=? and iMonth=?");
		List lSel = this.getList(sqlSel.toString(), new Object[]{classGuid, iOldYear, iOldMonth});
		if(!lSel.isEmpty()){
			//删除该工资类别原开始期间以外的期间
			StringBuffer sqlDel = new StringBuffer();
			sqlDel.append("delete from WA_DataGroup where cClassGUID=? and (iYear!=? or iMonth!=?)");
			// A group is deleted when either its year or its month differs, so only the exact old
			// start period survives.
			this.updateSql(sqlDel.toString(), new Object[]{classGuid, iOldYear, iOldMonth});
			//再把原开始期间改为新的开始期间
			StringBuffer sqlUpd = new StringBuffer();
			sqlUpd.append("update WA_DataGroup set iYear=?,iMonth=? where cClassGUID=? and iYear=? and iMonth=?");
			this.updateSql(sqlUpd.toString(), new Object[]{iNewYear, iNewMonth, classGuid, iOldYear, iOldMonth});
		}
	
	} 
	
	
	//将该工资类别当前期间已审核人员的审核状态更新为未审核状态
	private void updateWa_DataStatus(String id) {
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer updSql = new StringBuffer();
		sql_0.append("select WA_Data.cGUID from WA_DataGroup,WA_Data where (WA_DataGroup.cClassGUID=?")
		    .append(") and (WA_DataGroup.cGUID=WA_Data.cGroupGUID) and (WA_DataGroup.iYear=(select iCurYear from WA_Class where cGUID=?))")
		    .append(" and (WA_DataGroup.iMonth=(select iCurMonth from WA_Class where cGUID=?))");
		updSql.append("update WA_Data set iState=0 where iState=1 and cGUID in(").append(sql_0).append(")");
		this.updateSql(updSql.toString(), new Object[]{id, id, id});
	}

	/**
	 * Reports sucflag "false" when the class has WA_Data in any period other than its current one,
	 * and "true" otherwise. A row counts when either its year or its month differs from the
	 * class's current period.
	 */
	public Map checkHistoryData(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";
		StringBuffer sql_0 = new StringBuffer();
		sql_0.append("select WA_Data.cGUID from WA_DataGroup,WA_Data where (WA_DataGroup.cClassGUID=?") 
		    .append(") and (WA_DataGroup.cGUID=WA_Data.cGroupGUID) and ((WA_DataGroup.iYear != (select iCurYear from WA_Class where cGUID=?))").append(" or (WA_DataGroup.iMonth != (select iCurMonth from WA_Class where cGUID=?)))");
		List l = this.getList(sql_0.toString(), new Object[]{id, id, id});
		if(!(l.isEmpty())){
			rtnMap.put("sucflag", "false");
		}else{
			rtnMap.put("sucflag", "true");	
		}
		return rtnMap;		
	}
	
	
	/**
	 * Builds "0 + [name] + ..." from the items whose iProperty is 2, then replaces the current-tax
	 * term with 0. Example: items A (2), B (1) and C (2) give "0 + [A] + [C]". A non-numeric
	 * iProperty throws NumberFormatException.
	 */
	public String getKoukuan2(List<Map> list) {
		StringBuffer sb = new StringBuffer();
		sb.append("0");
		for (Map map : list) {
			int iProper = Integer.parseInt(map.get("iProperty")+"");
			if(iProper==2)  //栏目性质==扣款
				sb.append(" + [" ).append((String) map.get("cClassItemName")).append("]");
		
		}
		return sb.toString().replace("[本次税额]", "0");
	}
	/**
	 * Same sum as getKoukuan2, but over items whose iProperty is 1 and with no term replaced.
	 * Example: items A (1), B (2) give "0 + [A]". With no matching item the result is "0".
	 */
	public String getYingfa(List<Map> list) {
		StringBuffer sb = new StringBuffer();
		sb.append("0");
		for (Map map : list) {
			int iProper = Integer.parseInt(map.get("iProperty")+"");
			if(iProper==1)  //栏目性质==应发
				sb.append(" + [" ).append((String) map.get("cClassItemName")).append("]");
		
		}
		return sb.toString();
	}
	//得到应扣合计的字符串
	public String getKoukuan(List<Map> list) {
		StringBuffer sb = new StringBuffer();
		sb.append("0");
		for (Map map : list) {
			int iProper = Integer.parseInt(map.get("iProperty")+"");
			if(iProper==2)  //栏目性质==扣款
				sb.append(" + [" ).append((String) map.get("cClassItemName")).append("]");
		
		}
		return sb.toString();
	}
	
	
	//扣税方式改回代扣/代缴时，重新新增税率和计算相关的项目
	private void itemEditAdd(String id) {
		//WA_ClassItem
		StringBuffer sql_0 = new StringBuffer();
		String[] nameStr = new String[]
		{
				"iItemID","iDataType","iLength","iPrecision","iProperty","iDefaultField",
				"iNoTax","cFormula","iClearZero","iIsdeleted"
		};
		String[] nameReT = new String[]
		                              {
				"已纳税基数","已扣税",
				"费用扣除标准","税率","本次纳税基数","本次税额","速算扣除数","A"
		                              };
			
		
		sql_0.append("select * from WA_Item where iDefaultField=2 and iOnlyRefer=0  order by iItemID");
		List list_0 = this.getList(sql_0.toString());
		
		if(!list_0.isEmpty()){
			for(int i=0;i<list_0.size();i++){
				Map map_0 = (Map) list_0.get(i);
				//只新增税率相关的项目
				boolean continueFlag = false;
				String retName = map_0.get("cItemName")+"";
				for(int k=0;k<nameReT.length;k++){
					if(nameReT[k].equals(retName)){
						continueFlag = true;
						break;
					}
				}
				// A name outside the list is skipped here, so items the class already has are not
				// inserted twice.
				if(!continueFlag)
					continue;
				StringBuffer showSb = new StringBuffer();
				StringBuffer valueSb = new StringBuffer();
				String GUID = SimpleKey.getInstance().genKey();
				StringBuffer sql_1 = new StringBuffer();

				boolean first = true;
				int number = nameStr.length;
				for(int j = 0 ; j < nameStr.length ; j++){
					if((map_0.get(nameStr[j])+"").equalsIgnoreCase("null")||(map_0.get(nameStr[j])+"").equals("")){
						number--;
						
					}
					
				}
				String[] valueArr = new String[number+5];
				for(int j = 0 , k = 0 ; j < nameStr.length ; j++,k++){
					if((map_0.get(nameStr[j])+"").equalsIgnoreCase("null")||(map_0.get(nameStr[j])+"").equals("")){
						k--;
					}else{
						valueArr[k] = map_0.get(nameStr[j])+"";
						if (first) {
							showSb.append((nameStr[j]));
							valueSb.append("?");
							first = false;
						} else {
							showSb.append(",").append(nameStr[j]);
							valueSb.append(",").append("?");
						}
					}
				}
				
				valueArr[valueArr.length-5] = map_0.get("cGUID")+"";//cItemGUID
				valueArr[valueArr.length-4] = map_0.get("cItemName")+"";//cClassItemName
				valueArr[valueArr.length-3] = GUID;//cGUID
				valueArr[valueArr.length-2] = id;//cClassGUID
				valueArr[valueArr.length-1] = "1";//iStatus
				
				showSb.append(",cItemGUID,cClassItemName,cGUID,cClassGUID,iStatus");
				valueSb.append(",?,?,?,?,?");
			    sql_1.append("insert into WA_ClassItem( ").append(showSb.toString()).append(")values(").append(valueSb.toString()).append(")");
				this.updateSql(sql_1.toString(),valueArr);

			}
		}
		
		
	}

	/**
	 * Finds the latest exchange rate for the currency on or before the given period. Periods are
	 * compared as year*12 + month. Example: for month 3 of year Y the bound is Y*12+3, so a rate
	 * at month 12 of Y-1 (Y*12) qualifies. The rate goes through getNumberChange. With no row, the
	 * result is the text "null"; a row whose rate is SQL null gives "".
	 */
	private String getRecentRate(String ccurguid, String iCurYear,
			String iCurMonth) {
		StringBuffer sql_2 = new StringBuffer();
		// "top 1" with descending year and month keeps only the newest qualifying row.
		sql_2.append("select top 1 (iCurRate) from GL_ExchangRate where ccurguid= ? and iYear*12+iMonth<=")
		     .append("?*12+?").append(" order by iYear desc,iMonth desc");
		List list_2 = this.getList(sql_2.toString(), new Object[]{ccurguid, iCurYear, iCurMonth});
		String rate = "";
		if(!list_2.isEmpty()){
			Map map_2 = (Map) list_2.get(0);
			rate = map_2.get("iCurRate")+"";
			rate = getNumberChange(rate);
		}else{
			rate="null";
		}
		return rate;
	}

	/**
	 * Returns the currency's cOperator as text: "" when the currency row is missing, and "null"
	 * when the column is SQL null.
	 */
	private String getOperator(String id) {
		StringBuffer sql_3 = new StringBuffer();
		String operator = "";
		sql_3.append("select cOperator from GL_Currency where cGUID=?");
		List list_3 = this.getList(sql_3.toString(), new Object[]{id});
		if(!list_3.isEmpty()){
			operator = ((Map) list_3.get(0)).get("cOperator")+"";
		}
		return operator;
	}

	/**
	 * Builds an UPDATE that sets every field: empty values become a literal null, the others a
	 * placeholder. The timestamp is written inline. The WHERE clause joins every field whose key
	 * flag is "Y" (case-insensitive) with "and". Example: A (key, "k"), B (""), C ("x") give
	 * "update T set A=?,B=null,C=?,cTimeStamp='…' where A=?" with parameters k, x, k.
	 */
	public String getEditSql(Table table, String[] dictItemArr) {
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ");
		sqlsb.append(table.getName()).append(" ");
		sqlsb.append("set ");
		boolean first = true;
		boolean keyfirst = true;
		StringBuffer keysb = new StringBuffer();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getKey() != null
					&& field.getKey().toUpperCase().equals("Y")) {
				if (keyfirst) {
					keysb.append(field.getName()).append("=?");
					keyfirst = false;
				} else {
					keysb.append(" and ").append(field.getName()).append("=?");
				}
			}
			if (first) {
				if (dictItemArr[i].equals("")) {
					sqlsb.append(field.getName()).append("=").append("null");
					first = false;
				} else {
					sqlsb.append(field.getName()).append("=?");
					first = false;
				}
			} else {
				if (dictItemArr[i].equals("")) {
					sqlsb.append(",").append(field.getName()).append("=").append("null");
				} else {
					sqlsb.append(",").append(field.getName()).append("=?");
				}
			}

		}
		sqlsb.append(",cTimeStamp='").append(System.nanoTime()).append("'");

		sqlsb.append(" where ").append(keysb);
		return sqlsb.toString();
	}

	/**
	 * Produces the parameters in the order getEditSql wants them. Non-empty values come first in
	 * field order, then all key values. A key field whose value is "" still adds a key parameter.
	 */
	private Object[] getEditParams(Table table, String[] dictItemArr) {
		List<Object> values = new ArrayList<Object>();
		List<Object> keys = new ArrayList<Object>();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getKey() != null
					&& field.getKey().toUpperCase().equals("Y")) {
				keys.add(dictItemArr[i]);
			}
			if (!dictItemArr[i].equals("")) {
				values.add(dictItemArr[i]);
			}
		}
		values.addAll(keys);
		return values.toArray();
	}
	
	
	/**
	 * Copies a re-enabled class's staff from its old period into the system period. It loads the
	 * old-period WA_Data of employees still listed in WA_ClassEmployee, joined to CM_Employee for
	 * the current department and stop flag. A new WA_DataGroup at the system period copies
	 * currency, operator, tax and odd settings and any rate from the old group. One WA_Data row
	 * per employee is added with state 0.
	 */
	public void unForbid(String id,int classYear,int classMonth,int sysYear,int sysMonth) {
		//停发前期间的人员数据
		StringBuffer sql = new StringBuffer();
		//员工表字段加后缀别名，避免与工资数据中的同名字段冲突
		sql.append("select t1.*, c.cDeptGUID as cDeptGUID2, c.iStopPayment as iStopPayment2 from (select b.* from wa_datagroup a ")
			.append(" join wa_data b on a.cGUID = b.cGroupGUID where a.cClassGUID =?")
			.append("  and a.iYear = ").append(classYear).append(" and a.iMonth = ").append(classMonth).append(") t1 join (select * from WA_ClassEmployee where cClassGUID =?")
			.append(") t2 on t1.cEmployeeGUID =t2.cEmployeeGUID join CM_Employee c on t1.cEmployeeGUID = c.cGUID");
		List list = this.getList(sql.toString(), new Object[]{id, id});
		//停发之前期间
		StringBuffer sql_2 = new StringBuffer();
		sql_2.append("select * from WA_DataGroup where cClassGUID=? and iYear = ").append(classYear).append(" and iMonth=").append(classMonth);
		List list_2 = this.getList(sql_2.toString(), new Object[]{id});
		// Created before the old group is looked up, so the new group and every new WA_Data row
		// share this key.
		String classGuid = SimpleKey.getInstance().genKey();
		if(!list_2.isEmpty()){
			Map map_2 = (Map) list_2.get(0);
			StringBuffer sql_1 = new StringBuffer();
			String[] Arr_1 = null;
			// A SQL null rate in the old group reads as "null". In that case the insert leaves
			// iCurRate out instead of storing that text.
			if((map_2.get("iCurRate")+"").equalsIgnoreCase("null")){
				sql_1.append("insert into WA_DataGroup(cGUID,cClassGUID,iYear,iMonth,cCurrencyGUID,cCurOperator,iTaxSetting,iOddSetting,iStatus)values(?,?,?,?,?,?,?,?,?)");
				Arr_1 = new String[9];
			}else{
				sql_1.append("insert into WA_DataGroup(cGUID,cClassGUID,iYear,iMonth,cCurrencyGUID,cCurOperator,iTaxSetting,iOddSetting,iStatus,iCurRate)values(?,?,?,?,?,?,?,?,?,?)");
				Arr_1 = new String[10];
				Arr_1[9] = map_2.get("iCurRate")+"";
			}
			Arr_1[0] = classGuid;
			Arr_1[1] = id;
			Arr_1[2] = sysYear+"";
			Arr_1[3] = sysMonth+"";
			Arr_1[4] = map_2.get("cCurrencyGUID")+"";
			Arr_1[5] = map_2.get("cCurOperator")+"";
			Arr_1[6] = map_2.get("iTaxSetting")+"";
			Arr_1[7] = map_2.get("iOddSetting")+"";
			Arr_1[8] = "1";
			this.updateSql(sql_1.toString(),Arr_1);
		}
		if (!list.isEmpty()) {
			//为所有人员在新期间插入数据
			List thelist = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				StringBuffer insInfo = new StringBuffer();
				// Column names are listed in the same order as AccountArr. Department and stop
				// flag come from CM_Employee through the aliased columns; pay type comes from the
				// old data row.
				insInfo.append("cGUID;cGroupGUID;cDeptGUID;cEmployeeGUID;iStoppayMent;iPaytype;iState");
				Object AccountArr[] = new Object[7];
				
				String cGUID = SimpleKey.getInstance().genKey();
				String cGroupGUID = classGuid;
				String cDeptGUID = map.get("cDeptGUID2")+"";
				String cEmployeeGUID = map.get("cEmployeeGUID")+"";
				String iStoppayMent = map.get("iStopPayment2")+"";
				String iPaytype = map.get("iPaytype")+"";
				String iState = "0";
				  AccountArr[0] = cGUID;
			      AccountArr[1] = cGroupGUID;
				  AccountArr[2] = cDeptGUID;
				  AccountArr[3] = cEmployeeGUID;
				  AccountArr[4] = iStoppayMent;
				  AccountArr[5] = iPaytype;
				  AccountArr[6] = iState; 
				
				Crud crud = new Crud("WA_Data");
				crud.define(insInfo.toString(), AccountArr);
				Eso eso1 = crud.getInsertEso();
				thelist.add(eso1);
			}
			// All WA_Data inserts run as one batch. A failure here is passed on, so
			// execUnForbid does not set the class to iStatus 1.
			try {
				DbSvr.getDbService(null).executeAllEso(thelist);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	}
	
	/**
	 * Returns true when the class has any WA_Data row in any period. The key is first written into
	 * the SQL text, then the replace swaps that quoted key for a placeholder, so it is bound as a
	 * parameter when the query runs.
	 */
	private boolean checkData(String id) {
		boolean flag = true;
		StringBuffer sql_0 = new StringBuffer();
		sql_0.append("select WA_Data.cGUID from WA_DataGroup,WA_Data where (WA_DataGroup.cClassGUID='").append(id).append("") 
		    .append("') and (WA_DataGroup.cGUID=WA_Data.cGroupGUID)");
		List list_0 = this.getList(sql_0.toString().replace("cClassGUID='" + id + "')", "cClassGUID=?)"), new Object[]{id});
		if(!list_0.isEmpty()){
			flag = true;
		}else{
			flag = false;
		}
		return flag;
	}

	/**
	 * Same as ExecAddItem, but it calls itemAdd2 and itemAddft2. Those write fixed literal keys,
	 * and addClassItem uses this action to seed its default class.
	 */
	public int ExecAddItem2(Table table,String dictItemArr[]) throws Exception {
		int num = 0;
		String sql = "";
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ");
		sqlsb.append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);

			if (first) {
				if (dictItemArr[i].equals("")) {
					num++;
				} else {
					sqlsb.append(field.getName());
					sql_temp.append("?");
					first = false;
				}
			} else {
				if (dictItemArr[i].equals("")) {
					num++;
				} else {
					sqlsb.append(",").append(field.getName());
					sql_temp.append(",?");
				}
			}

		}
		sqlsb.append(",").append("cTimeStamp");
		sql_temp.append(",?");
		sqlsb.append(",").append("iIsSumClass");
		sql_temp.append(",?");
		sqlsb.append(") values (").append(sql_temp).append(")");
		sql = sqlsb.toString();
		
		String cCodeLog = "";
		// Sized and packed the same way as in ExecAddItem: non-empty values in field order, then
		// the timestamp and iIsSumClass "0" in the last two slots.
		String[] dictArr = new String[(dictItemArr.length - num) + 2];
		int j = 0;
		for (int i = 0; i < table.getField().size(); i++) {
			if (dictItemArr[i].equals("")) {
				j--;
			} else {
				dictArr[j] = dictItemArr[i];
			}
			j++;
		}
		dictArr[dictArr.length - 2] = System.nanoTime() + "";
		dictArr[dictArr.length - 1] = "0";

		
		int r = this.updateSql(sql,dictArr);
		
		String cCurGUID = "";
		String iCurYear = "";
		String iCurMonth = "";
		String iTaxSetting = "";
		String iOddSetting = "";
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			if(f.getName().equalsIgnoreCase("cCurrency")){
				cCurGUID = dictItemArr[i] ;
			}
			if(f.getName().equalsIgnoreCase("iCurYear")){
				iCurYear = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iCurMonth")){
				iCurMonth = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iTaxSetting")){
				iTaxSetting = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iOddSetting")){
				iOddSetting = dictItemArr[i];
			}
		}
		
		itemAdd2(dictItemArr[dictItemArr.length-1],cCurGUID,iCurYear,iCurMonth,iTaxSetting,iOddSetting);
		itemAddft2(dictItemArr[dictItemArr.length-1],iTaxSetting);
		//operation log
		cCodeLog = dictItemArr[0];
		LogService.log(table.getCnname(), "新增", "操作:新增 "
				+ ((Field) table.getField().get(0)).getCnname() + ":"
				+ cCodeLog);
		return r;
	}
	
	/**
	 * Same rows as itemAddft, but each type and base uses a fixed literal key in place of a
	 * SimpleKey key. Each base still points at its type through element 0 of that type's array.
	 */
	private void itemAddft2(String id, String iTaxSetting) {
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		sql_0.append("insert into wa_allocationtype (cGUID,cClassGUID,cName,iProvisionRatio,iParameters,cAllocationFormula)")
			 .append("values(?,?,?,?,?,?)");
		String wa_allocationtypeArr_1[] = new String[]
		{ 
			"Waallocationtype01",
			id, 
			"应付工资总额", 
			"100", 
			"1",
			"实发合计"
		};
		String wa_allocationtypeArr_2[] = new String[]
		{ 
			"Waallocationtype02",
			id, 
			"福利费计提", 
			"14", 
			"1",
			"应发合计"
		};
		String wa_allocationtypeArr_3[] = new String[]
		{ 
			"Waallocationtype03",
			id, 
			"教育经费计提", 
			"2", 
			"1",
			"应发合计"
		};
		String wa_allocationtypeArr_4[] = new String[]
		{ 
			"Waallocationtype04",
			id, 
			"工会经费计提", 
			"1.5", 
			"1",
			"应发合计"
		};
		this.updateSql(sql_0.toString(), wa_allocationtypeArr_1);
		this.updateSql(sql_0.toString(), wa_allocationtypeArr_2);
		this.updateSql(sql_0.toString(), wa_allocationtypeArr_3);
		this.updateSql(sql_0.toString(), wa_allocationtypeArr_4);
		
		sql_1.append("insert into WA_AllocationTypeBase (cGUID,cAllocationTypeGUID,iPlus,iItemID)").
			  append("values(?,?,?,?)");
		
		String WA_AllocationTypeBase_1[] = new String[]
	    {
			"WaallocationtypeB1",
			wa_allocationtypeArr_1[0],
			"1",
			"3"
		};
		
		String WA_AllocationTypeBase_2[] = new String[]
	    {
			"WaallocationtypeB2",
			wa_allocationtypeArr_2[0],
			"1",
			"1"
		};
		String WA_AllocationTypeBase_3[] = new String[]
	    {
			"WaallocationtypeB3",
			wa_allocationtypeArr_3[0],
			"1",
			"1"
		};
		String WA_AllocationTypeBase_4[] = new String[]
	    {
			"WaallocationtypeB4",
			wa_allocationtypeArr_4[0],
			"1",
			"1"
		};

		this.updateSql(sql_1.toString(), WA_AllocationTypeBase_1);
		this.updateSql(sql_1.toString(), WA_AllocationTypeBase_2);
		this.updateSql(sql_1.toString(), WA_AllocationTypeBase_3);
		this.updateSql(sql_1.toString(), WA_AllocationTypeBase_4);
		
		if(!iTaxSetting.equals("3")){
			String wa_allocationtypeArr_5[] = new String[]
			{ 
				"Waallocationtype05",
				id, 
				"个人所得税计提", 
				"100", 
				"1",
				"本次税额"
			};
		    String WA_AllocationTypeBase_5[] = new String[]
		    {
				"WaallocationtypeB5",
				wa_allocationtypeArr_5[0],
				"1",
				"5"
			};
		    this.updateSql(sql_0.toString(), wa_allocationtypeArr_5);
		    this.updateSql(sql_1.toString(), WA_AllocationTypeBase_5);
			
		}
	}
	/**
	 * Same as itemAdd with three differences: class item keys are built from the row position, the
	 * data group uses a fixed key, and no rate or deduction formulas are written afterwards.
	 */
	private void itemAdd2(String id,String ccurguid,String iCurYear,String iCurMonth, String iTaxSetting, String iOddSetting) {
		//WA_ClassItem
		StringBuffer sql_0 = new StringBuffer();
		String[] nameStr = new String[]
		{
				"iItemID","iDataType","iLength","iPrecision","iProperty","iDefaultField",
				"iNoTax","cFormula","iClearZero","iIsdeleted"
		};
		String[] nameReT = new String[]
		                              {
				"应纳税基数","税额","已纳税基数","已扣税",
				"费用扣除标准","税率","本次纳税基数","本次税额","速算扣除数","A"
		                              };
			
		
		sql_0.append("select * from WA_Item where iDefaultField=2 and iOnlyRefer=0  order by iItemID");
		
		List list_0 = this.getList(sql_0.toString());
		if(!list_0.isEmpty()){
			for(int i=0;i<list_0.size();i++){
				Map map_0 = (Map) list_0.get(i);
				//税率工资帐套
				if(iTaxSetting.equals("3")){
					 boolean continueFlag = false;
					 String retName = map_0.get("cItemName")+"";
					 for(int k=0;k<nameReT.length;k++){
						 if(nameReT[k].equals(retName)){
							 continueFlag = true;
							 break;
						 }
					 }
					 if(continueFlag)
						 continue;
				}
				
				StringBuffer showSb = new StringBuffer();
				StringBuffer valueSb = new StringBuffer();
				String GUID = SimpleKey.getInstance().genKey();
				if(i<9)
					GUID = "WAClassItem000000"+(i+1);
				if(i>8&&i<99)
					GUID = "WAClassItem00000"+(i+1);
				if(i>98&&i<999)
					GUID = "WAClassItem0000"+(i+1);
				StringBuffer sql_1 = new StringBuffer();

				boolean first = true;
				int number = nameStr.length;
				for(int j = 0 ; j < nameStr.length ; j++){
					if((map_0.get(nameStr[j])+"").equalsIgnoreCase("null")||(map_0.get(nameStr[j])+"").equals("")){
						number--;
						
					}
					
				}
				String[] valueArr = new String[number+5];
				for(int j = 0 , k = 0 ; j < nameStr.length ; j++,k++){
					if((map_0.get(nameStr[j])+"").equalsIgnoreCase("null")||(map_0.get(nameStr[j])+"").equals("")){
						k--;
					}else{
						valueArr[k] = map_0.get(nameStr[j])+"";
						if (first) {
							showSb.append((nameStr[j]));
							valueSb.append("?");
							first = false;
						} else {
							showSb.append(",").append(nameStr[j]);
							valueSb.append(",").append("?");
						}
					}
				}
				
				valueArr[valueArr.length-5] = map_0.get("cGUID")+"";//cItemGUID
				valueArr[valueArr.length-4] = map_0.get("cItemName")+"";//cClassItemName
				valueArr[valueArr.length-3] = GUID;//cGUID
				valueArr[valueArr.length-2] = id;//cClassGUID
				valueArr[valueArr.length-1] = "1";//iStatus
				
				showSb.append(",cItemGUID,cClassItemName,cGUID,cClassGUID,iStatus");
				valueSb.append(",?,?,?,?,?");
			    sql_1.append("insert into WA_ClassItem( ").append(showSb.toString()).append(")values(").append(valueSb.toString()).append(")");
				this.updateSql(sql_1.toString(),valueArr);

			}
		}
		
		//WA_DataGroup
		String rate = "";
		String operator = "";
		
		rate = this.getRecentRate(ccurguid, iCurYear, iCurMonth);
		operator = this.getOperator(ccurguid);
	
		if(rate.equalsIgnoreCase("null")){
			
			String[] nameStr4 = new String[]
			{
				"cGUID","cClassGUID","iYear","iMonth","cCurrencyGUID",
				"cCurOperator","iTaxSetting","iOddSetting","iStatus"
			};
			String[] value_4 = new String[nameStr4.length];

			// A fixed literal group key, used in both branches, in place of the generated key
			// itemAdd uses.
			value_4[0] = "WADataGroup0000001" ;
			value_4[1] = id ;
			value_4[2] = iCurYear ;
			value_4[3] = iCurMonth ;
			value_4[4] = ccurguid ;
			value_4[5] = operator ;
			value_4[6] = iTaxSetting ;
			value_4[7] = iOddSetting ;
			value_4[8] = "1" ;
			
			StringBuffer sql_4 = new StringBuffer();
			StringBuffer sqlvalue_4 = new StringBuffer();
			StringBuffer sqlshow_4 = new StringBuffer();
			boolean first = true;
			for(int j = 0 ; j < nameStr4.length ; j++){
				if (first) {
					sqlshow_4.append((nameStr4[j]));
					sqlvalue_4.append("?");
					first = false;
				} else {
					sqlshow_4.append(",").append(nameStr4[j]);
					sqlvalue_4.append(",").append("?");
				}
			}
			sql_4.append("insert into WA_DataGroup( ").append(sqlshow_4.toString()).append(")values(").append(sqlvalue_4.toString()).append(")");
			this.updateSql(sql_4.toString(),value_4);
		}else{
			String[] nameStr4 = new String[]
			{
				"cGUID","cClassGUID","iYear","iMonth","cCurrencyGUID",
				"iCurRate","cCurOperator","iTaxSetting","iOddSetting","iStatus"
			};
			String[] value_4 = new String[nameStr4.length];

			value_4[0] = "WADataGroup0000001" ;
			value_4[1] = id ;
			value_4[2] = iCurYear ;
			value_4[3] = iCurMonth ;
			value_4[4] = ccurguid ;
			value_4[5] = rate ;
			value_4[6] = operator ;
			value_4[7] = iTaxSetting ;
			value_4[8] = iOddSetting ;
			value_4[9] = "1" ;
			
			StringBuffer sql_4 = new StringBuffer();
			StringBuffer sqlvalue_4 = new StringBuffer();
			StringBuffer sqlshow_4 = new StringBuffer();
			boolean first = true;
			for(int j = 0 ; j < nameStr4.length ; j++){
				if (first) {
					sqlshow_4.append((nameStr4[j]));
					sqlvalue_4.append("?");
					first = false;
				} else {
					sqlshow_4.append(",").append(nameStr4[j]);
					sqlvalue_4.append(",").append("?");
				}
			}
			sql_4.append("insert into WA_DataGroup( ").append(sqlshow_4.toString()).append(")values(").append(sqlvalue_4.toString()).append(")");
			this.updateSql(sql_4.toString(),value_4);
		}
		
			
	}
	
	/**
	 * Reports sucflag "0" when the class exists with iStatus 1, "2" when it exists with any other
	 * status, and "1" when no row matches the key.
	 */
	public Map checkSelectedClassID(Map paramM) {
		String id = paramM.get("id") + "";
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		StringBuffer sql = new StringBuffer("select * from WA_Class where cGUID=?");
		List list = this.getList(sql.toString(), new Object[]{id});
		if(!list.isEmpty()){
			Map map = (Map) list.get(0);
			String iStatus = map.get("iStatus")+"";
			if(iStatus.equals("1"))
				rtnMap.put("sucflag", "0");
			else
				rtnMap.put("sucflag", "2");
		}else
			rtnMap.put("sucflag", "1");

		return rtnMap;
	}
	
	/**
	 * Runs a query with bound parameters on the default database service from DbSvr and returns
	 * its list result.
	 */
	public List getList(String sql,Object[] obj){
		return DbSvr.getDbService(null).getListResult(sql, obj);
	}
	
	/**
	 * Runs a query with no parameters by passing an empty parameter array.
	 */
	public List getList(String sql){
		return DbSvr.getDbService(null).getListResult(sql, new Object[] {});
	}
	
	/**
	 * Runs a statement with no parameters and returns the count reported by the service.
	 */
	public int updateSql(String sql){
		return DbSvr.getDbService(null).update(sql, new Object[] {});
	}
	
	/**
	 * Runs a parameterised statement and returns the count reported by the service. Most writes in
	 * this class go through here.
	 */
	public int updateSql(String sql, Object[] obj){
		return DbSvr.getDbService(null).update(sql, obj);
	}
	
	public void doSubmitAction(AbstractForm arg0, DataMsgBus dataMsgBus) {
		// Passes the form argument through unchanged; doSubmitInTransaction never reads it.
		doSubmitInTransaction(arg0, dataMsgBus);

	}

	/**
	 * Dispatches by action name. Exceptions are passed on to the caller, so forbidItem,
	 * unForbidItem, addItem and editItem do not return 1 after a failure.
	 */
	public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus) {
		// Checks the five action names in turn. A name that matches none of them falls through and
		// returns normally, so the calling entry method still returns 1.
		if (dataMsgBus.isAction("execForbid")) {
			// The value is turned into text, so a missing id becomes "null". That matches no class
			// row, and execForbid returns early.
			String id = dataMsgBus.getValue("id") + "";
			try {
				this.execForbid(id);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		if (dataMsgBus.isAction("execUnForbid")) {
			String id = dataMsgBus.getValue("id") + "";
			try {
				this.execUnForbid(id);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			// The casts expect the sender to have put a Table under "table" and a String[] under
			// "dictItemArr". addItem and addClassItem both do.
			String dictItemArr[] = (String[]) dataMsgBus.getValue("dictItemArr");
			try {
				this.ExecAddItem(table, dictItemArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		if (dataMsgBus.isAction("ExecAddItem2")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String dictItemArr[] = (String[]) dataMsgBus.getValue("dictItemArr");
			try {
				this.ExecAddItem2(table, dictItemArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		
		if (dataMsgBus.isAction("ExecEditItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String dictItemArr[] = (String[]) dataMsgBus.getValue("dictItemArr");
			// oldItemArr must be present and as long as the field list, because ExecEditItem
			// indexes it for each field.
			String oldItemArr[] = (String[]) dataMsgBus.getValue("oldItemArr");
			try {
				this.ExecEditItem(table, dictItemArr, oldItemArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		
	}
	
}
