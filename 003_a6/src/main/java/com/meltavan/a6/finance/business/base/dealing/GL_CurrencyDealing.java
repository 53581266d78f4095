/*
 * Creates, edits and guards currency records for the general ledger, with the rule that at most
 * one currency is flagged as the base currency (iNative=1). addItem and editItem wrap their
 * arguments in a DataMsgBus action, and doSubmitInTransaction dispatches it to ExecAddItem or
 * ExecEditItem. Before writing, those call iNativeDo, which moves account references and exchange
 * rates off the old base currency. The checkInativeChang and checkEditMore methods return a map
 * whose "rtnflag" is the string "true" or "false", plus a "msg" that explains a refusal. All
 * database access goes through DbSvr via the getList and updateSql helpers.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GL_CurrencyDealing {

	/**
	 * Decides whether the base currency may be changed, checking in order: if GL has finished
	 * initialization, refuse; if no currency has iNative=1, allow with an empty msg; otherwise
	 * apply checkEditMore's data checks to the current base currency.
	 */
	public Map checkInativeChang(){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		String iNativeId = "";
		String sql_2 = "select * from CO_SysInit where (cSubSysCode='GL' or cSubSysCode='gl') and iInitState=1 ";
		String sql_3 = "select cGUID from GL_Currency where iNative=1";

		//总账是否已经结束初始化
		if(!this.getList(sql_2.toString(), dbsvr).isEmpty()){
			rtnMap.put("rtnflag", "false");
			rtnMap.put("msg", "已经结束初始化，本位币不能修改!");
			return rtnMap;
		}

		//尚无本位币，可以修改
		List list_3 = this.getList(sql_3.toString(), dbsvr);
		if(list_3.isEmpty()){
			rtnMap.put("rtnflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		}

		// Only the first base-currency row is used; a null cGUID becomes the string "null" through
		// the concatenation.
		iNativeId = ((Map)list_3.get(0)).get("cGUID")+"";

		Map  addMap = this.checkEditMore(iNativeId,"原本位币",dbsvr);
		if((addMap.get("rtnflag")+"").equalsIgnoreCase("false")){
			return addMap;
		}

		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Same check sequence as the no-argument version, but it runs on the caller's DbSvr and tests
	 * the GL initialization result for null before calling isEmpty.
	 */
	public Map checkInativeChang(String id,String addeditflag,DbSvr dbsvr){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String iNativeId = "";
		String sql_2 = "select * from CO_SysInit where (cSubSysCode='GL' or cSubSysCode='gl') and iInitState=1 ";
		String sql_3 = "select cGUID from GL_Currency where iNative=1";

		//总账是否已经结束初始化
		if(null != this.getList(sql_2.toString(), dbsvr) && !this.getList(sql_2.toString(), dbsvr).isEmpty()){
			rtnMap.put("rtnflag", "false");
			rtnMap.put("msg", "已经结束初始化，本位币不能修改!");
			return rtnMap;
		}

		//尚无本位币，可以修改
		List list_3 = this.getList(sql_3.toString(), dbsvr);
		if(list_3.isEmpty()){
			rtnMap.put("rtnflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		}

		iNativeId = ((Map)list_3.get(0)).get("cGUID")+"";

		Map  addMap = this.checkEditMore(iNativeId,"原本位币",dbsvr);
		if((addMap.get("rtnflag")+"").equalsIgnoreCase("false")){
			return addMap;
		}

		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Refuses a base-currency change once data exists, checking in order: another subsystem has
	 * finished initialization, any voucher line exists, or any account-book row has a non-zero
	 * amount. The first failing check sets the message and returns at once; if every check passes,
	 * rtnflag is "true".
	 */
	public Map checkEditMore(String iNativeId,String MsgInfo,DbSvr dbsvr){
		boolean ifUse = false;

		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String sql = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,"+
					"  iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT from GL_AccountBook ";
		String sql_1 = "select cGUID from gl_voucherline ";
		// Complements the GL-only initialization query in checkInativeChang, so together the two
		// cover every subsystem.
		String sql_2 = "select * from CO_SysInit where (cSubSysCode!='GL' and cSubSysCode!='gl'  and iInitState=1 ) ";
		//其他业务系统是否已经结束初始化
		if(!this.getList(sql_2.toString(), dbsvr).isEmpty()){
			rtnMap.put("rtnflag", "false");
		    rtnMap.put("msg", "其他业务系统已经结束初始化，本位币不能修改!");
			return rtnMap;
		}

		//凭证中是否存在
		List rows_1 = this.getList(sql_1, dbsvr);
		// The voucher query has no where clause, so a single voucher line in any currency is
		// enough to refuse.
		ifUse = !rows_1.isEmpty();
		if(ifUse){
			rtnMap.put("rtnflag", "false");
			rtnMap.put("msg", "凭证中存在数据，本位币不能修改!");
			return rtnMap;
		}

		//科目账薄
		List rows = this.getList(sql.toString(), dbsvr);
		if(!rows.isEmpty()){
			for(int i=0;i<rows.size();i++){
	        	Map map = (Map)rows.get(i);
	        	// A null column becomes the string "null" and counts as 0; any other text must
	        	// parse as a double. For example, "0.00" parses to 0.0 and passes, while "12.5"
	        	// refuses the change.
	        	Double db_0 =((map.get("iInitAMT_F")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iInitAMT_F")+"");
	        	Double db_1 =((map.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iYearDebitAMT_F")+"");
	        	Double db_2 =((map.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iYearCreditAMT_F")+"");
	        	Double db_3 =((map.get("iDebitAMT_F")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iDebitAMT_F")+"");
	        	Double db_4 =((map.get("iCreditAMT_F")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iCreditAMT_F")+"");

	        	// Each of the ten foreign-currency and base amounts is tested separately, but all
	        	// of them give the same message; the first non-zero value in any row ends the
	        	// scan.
	        	if(db_0!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        	if(db_1!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        	if(db_2!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        	if(db_3!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        	if(db_4!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}

	        	Double db_5 =((map.get("iInitAMT")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iInitAMT")+"");
	        	Double db_6 =((map.get("iYearDebitAMT")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iYearDebitAMT")+"");
	        	Double db_7 =((map.get("iYearCreditAMT")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iYearCreditAMT")+"");
	        	Double db_8 =((map.get("iDebitAMT")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iDebitAMT")+"");
	        	Double db_9 =((map.get("iCreditAMT")+"").equalsIgnoreCase("null"))?0:Double.parseDouble(map.get("iCreditAMT")+"");

	        	if(db_5!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        	if(db_6!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        	if(db_7!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        	if(db_8!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        	if(db_9!=0){
	        		rtnMap.put("rtnflag", "false");
	        		rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
	    			return rtnMap;
	        	}
	        }
		}

		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}
	/**
	 * Queues an ExecAddItem action on a new DataMsgBus and runs it through doSubmitAction; it
	 * returns 1 whenever no exception is thrown.
	 */
	public int addItem(Table table, String[] dictItemArr) throws Exception
	{
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);

		String sql = "select cCode from GL_CurrencyCode where cCuCode=?";
		List<Map> list = DbSvr.getDbService(null).getListResult(sql, new Object[]{dictItemArr[0]});
		if (!list.isEmpty()) {
			// When GL_CurrencyCode has a row whose cCuCode equals element 0, its cCode overwrites
			// element 8 of the array; with no match, element 8 keeps the caller's value.
			dictItemArr[8] = list.get(0).get("cCode") + "";
		}
		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	/**
	 * 根据币种编码，查找币种代码
	 */
	public Map getCurCode(Map paramM) {
		// A missing "cCode" key becomes the string "null" in the lookup; when no row matches,
		// "curcode" is an empty string, not null.
		Map rtn = new HashMap();
		String cCode = paramM.get("cCode") + "";
		String curcode = "";
		List<Map> list = DbSvr.getDbService(null).getListResult("select cCode from GL_CurrencyCode where cCuCode=?", new Object[] { cCode });
		if (!list.isEmpty()) {
			curcode = list.get(0).get("cCode") + "";
		}

		rtn.put("curcode", curcode);
		return rtn;
	}

	/**
	 * Builds an INSERT that lists only the fields whose value is non-empty, so empty values fall
	 * back to the table's column defaults. dictItemArr is read by field index, and its last
	 * element is the record id passed to iNativeDo.
	 */
	public int ExecAddItem(Table table, String[] dictItemArr) throws Exception
	{
		DbSvr dbsvr = DbSvr.getDbService(null);
		int num = 0;
		String sql = "";

		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();

		boolean first = true;
		// first marks whether a column has been written yet, so the leading comma is left off;
		// skipped empty values are counted in num.
		for (int i = 0; i < table.getField().size(); ++i)
		{
			Field field = (Field)table.getField().get(i);
			if (first) {
				if (dictItemArr[i].equals("")) {
					++num; continue;
				}
				sqlsb.append(field.getName());
				sql_temp.append("?");
				first = false; continue;
			}

			if (dictItemArr[i].equals("")) {
				++num; continue;
			}

			sqlsb.append(",").append(field.getName());
			sql_temp.append(",?");
		}

		sqlsb.append(") values (").append(sql_temp).append(")");
		sql = sqlsb.toString();

		String cCodeLog = "";
		// Packs the non-empty values in field order so they line up with the ? placeholders. For
		// values ["A","","B"] the SQL has two columns and dictArr becomes ["A","B"].
		String[] dictArr = new String[dictItemArr.length - num];
		String ciNative = "";
		int j = 0;
		for (int i = 0; i < table.getField().size(); ++i)
		{
			if (dictItemArr[i].equals("")) {
				// The decrement cancels the ++j below, so j advances only when a value is stored.
				--j;
			}
			else {
				dictArr[j] = dictItemArr[i];
				Field field = (Field)table.getField().get(i);
				if (field.getName().equalsIgnoreCase("iNative")) {
					ciNative = dictItemArr[i];
				}
			}
			++j;
		}

		// Runs before the insert, because iNativeDo clears every iNative=1 flag; running it
		// afterwards would reset the new row's own flag.
		iNativeDo(ciNative, dictItemArr[dictItemArr.length - 1], dbsvr);
		int r = this.updateSql(sql, dictArr, dbsvr);
		// The log records element 0 under the caption of the table's first field.
		cCodeLog = dictItemArr[0];

		LogService.log(table.getCnname(), "新增", "操作:新增 " + ((Field)table.getField().get(0)).getCnname() + ":" + cCodeLog);
		return r;
	}

	/**
	 * Queues an ExecEditItem action on a new DataMsgBus and returns 1 whenever doSubmitAction does
	 * not throw.
	 */
	public int editItem(Table table, String[] dictItemArr) throws Exception
	{
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);

		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	/**
	 * Updates the row from buildEditSql's statement, then rewrites every exchange rate of this
	 * currency to the new iPrecision decimals. As in the add path, the last array element is the
	 * record id.
	 */
	public int ExecEditItem(Table table, String[] dictItemArr) throws Exception
	{
		DbSvr dbsvr = DbSvr.getDbService(null);
		List<Object> editParams = new ArrayList<Object>();
		String sql = buildEditSql(table, dictItemArr, editParams);
		String ciNative = "";
		String iPrecision = "";
		for (int i = 0; i < table.getField().size(); ++i)
		{
			Field field = (Field)table.getField().get(i);
			if (field.getName().equalsIgnoreCase("iNative")) {
				ciNative = dictItemArr[i];
			}
			if (field.getName().equalsIgnoreCase("iPrecision")) {
				iPrecision = dictItemArr[i];
			}
		}

		// Runs before the update so that the row keeps the iNative value written by the update
		// rather than the 0 set by iNativeDo.
		iNativeDo(ciNative, dictItemArr[dictItemArr.length - 1], dbsvr);
		updateSql(sql.toString(), editParams.toArray(), dbsvr);

		StringBuffer rateSql = new StringBuffer();
		rateSql.append("select * from GL_ExchangRate where cCurGUID=?");
		// Exchange rates are linked by cCurGUID to the record id from the last array element.
		List listRate = this.getList(rateSql.toString(), new Object[]{dictItemArr[dictItemArr.length - 1]}, dbsvr);

		if (!listRate.isEmpty()) {
			for (int i = 0; i < listRate.size(); ++i) {
				Map map = (Map)listRate.get(i);
				String id = map.get("cGUID") + "";
				// A rate value that is null, or that getNumberChange turns into "", is passed as
				// "" and is left unchanged by setRate.
				String iCurRate = map.get("iCurRate") == null ? "" : getNumberChange(map.get("iCurRate") + "");
				String iAdjRate = map.get("iAdjRate") == null ? "" : getNumberChange(map.get("iAdjRate") + "");
				String cCurGUID = map.get("cCurGUID") == null ? "" : map.get("cCurGUID") + "";
				setRate(id, iCurRate, iAdjRate, cCurGUID, iPrecision, dbsvr);
			}

		}

		String cCodeLog = dictItemArr[0];
		LogService.log(table.getCnname(), "修改", "操作:修改 " + ((Field)table.getField().get(0)).getCnname() + ":" + cCodeLog);
		return 1;
	}

	/**
	 * Turns a number string into plain decimal form without trailing zeros. Only negative
	 * exponents ("E-") are expanded. For example, "1.5E-4" becomes "0." plus three zeros, then "1"
	 * and "5", giving "0.00015". "2.500" gives "2.5", and "3.0" gives "3".
	 */
	public String getNumberChange(String value)
	{
		String valueOld = value;
		if ((value.trim().equals("")) || (value.trim().equals("null")))
		{
			return "";
		}

		// The mantissa's digits are placed after (exponent − 1) zeros; a fraction part made only
		// of zeros is dropped.
		String[] valueTemArr = value.split("E-");
		if (valueTemArr.length > 1) {
			value = "0.";
			for (int k = 0; k < Integer.parseInt(valueTemArr[1]) - 1; ++k) {
				value = value + "0";
			}
			value = value + valueTemArr[0].split("\\.")[0];
			String[] valueTemArrTem = valueTemArr[0].split("\\.");
			if ((valueTemArrTem.length > 1) && (valueTemArrTem[1].matches(".*[1-9].*"))) {
				value = value + valueTemArrTem[1];
			}
		}

		// Values without a decimal point are returned as they are, so a string such as "100" keeps
		// its zeros.
		if (value.split("\\.").length <= 1)
			return value;

		String[] valueTemArr2 = new String[value.length()];
		for (int i = 0; i < value.length(); ++i)
		{
			valueTemArr2[i] = (value.charAt(i) + "");
		}

		// Clears trailing zeros from the right; reaching the point clears it too and stops, and
		// any other digit stops the scan.
		for (int i = valueTemArr2.length - 1; i >= 0; --i) {
			if (valueTemArr2[i].equals("0")) {
				valueTemArr2[i] = "";
			}
			else {
				if (!valueTemArr2[i].equals(".")) break;
				valueTemArr2[i] = "";
				break;
			}
		}

		value = "";
		for (int i = 0; i < valueTemArr2.length; ++i)
		{
			// If the first character was cleared (for example ".0"), the result is "0".
			if (valueTemArr2[0].equals("")) {
				value = "0";
				break;
			}
			if (valueTemArr2[i].equals(""))
				break;
			value = value + valueTemArr2[i];
		}

		return value;
	}

	/**
	 * Rounds each non-empty rate to number decimal places with Locale.US symbols and writes it
	 * back to the row id. An empty or non-numeric number throws NumberFormatException before any
	 * update runs.
	 */
	private void setRate(String id, String iCurRate, String iAdjRate, String cCurGUID, String number, DbSvr dbsvr)
	{
		int num = Integer.parseInt(number);

		if (!iCurRate.trim().equals("")) {
			StringBuffer defStr = new StringBuffer();
			for (int i = 0; i < num; ++i) {
				defStr.append("0");
			}
			// The pattern "#." plus num zeros always prints exactly num decimals. For example,
			// 1.23456 with precision 4 gives "1.2346", using DecimalFormat's default HALF_EVEN
			// rounding.
			DecimalFormat df = new DecimalFormat("#." + defStr, DecimalFormatSymbols.getInstance(Locale.US));
			double value = Double.parseDouble(iCurRate);
			String actualTax = df.format(value);

			StringBuffer updateSql = new StringBuffer();
			updateSql.append("update GL_ExchangRate set iCurRate=? where cGUID=?");

			updateSql(updateSql.toString(), new Object[]{actualTax, id}, dbsvr);
		}

		if (!iAdjRate.trim().equals("")) {
			StringBuffer defStr = new StringBuffer();
			for (int i = 0; i < num; ++i) {
				defStr.append("0");
			}
			DecimalFormat df = new DecimalFormat("#." + defStr, DecimalFormatSymbols.getInstance(Locale.US));
			double value = Double.parseDouble(iAdjRate);
			String actualTax = df.format(value);

			StringBuffer updateSql = new StringBuffer();
			updateSql.append("update GL_ExchangRate set iAdjRate=? where cGUID=?");

			updateSql(updateSql.toString(), new Object[]{actualTax, id}, dbsvr);
		}
	}

	/**
	 * Builds an UPDATE with the values written into the SQL text: empty values become null, and
	 * key fields (getKey "Y", any case) are joined with " and " to form the where clause.
	 */
	public String getEditSql(Table table, String[] dictItemArr)
	{
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");

		boolean first = true;
		boolean keyfirst = true;
		StringBuffer keysb = new StringBuffer();
		for (int i = 0; i < table.getField().size(); ++i)
		{
			Field field = (Field)table.getField().get(i);
			// 单引号转义，防止值中断开SQL字面量
			String itemValue = dictItemArr[i].replace("'", "''");

			// Key fields are also set in the SET list, so the statement writes the key back with
			// the same value.
			if ((field.getKey() != null) && ((field.getKey().toUpperCase().equals("Y")))) {
				if (keyfirst) {
					keysb.append(field.getName()).append("='").append(itemValue).append("'");
					keyfirst = false;
				}
				else {
					keysb.append(" and ").append(field.getName()).append("='").append(itemValue).append("'");
				}

			}

			if (first)
			{
				// The empty test uses the raw value, because escaping cannot change whether a
				// value is empty.
				if (dictItemArr[i].equals("")) {
					sqlsb.append(field.getName()).append("=").append("null");
					first = false;
				}
				else {
					sqlsb.append(field.getName()).append("='").append(itemValue).append("'");
					first = false;
				}
			}
			else if (dictItemArr[i].equals("")) {
				sqlsb.append(",").append(field.getName()).append("=").append("null");
			}
			else {
				sqlsb.append(",").append(field.getName()).append("='").append(itemValue).append("'");
			}
		}

		sqlsb.append(" where ").append(keysb);
		return sqlsb.toString();
	}

	/**
	 * Parameterized form of getEditSql. params receives the SET values in field order, followed by
	 * the key values, matching the placeholder order. For example, fields cGUID(key)="g1",
	 * cName="", iPrecision="2" give "update T set cGUID=?,cName=null,iPrecision=? where cGUID=?"
	 * with params [g1, 2, g1].
	 */
	private String buildEditSql(Table table, String[] dictItemArr, List<Object> params)
	{
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");

		boolean first = true;
		boolean keyfirst = true;
		StringBuffer keysb = new StringBuffer();
		List<Object> keyParams = new ArrayList<Object>();
		for (int i = 0; i < table.getField().size(); ++i)
		{
			Field field = (Field)table.getField().get(i);

			if ((field.getKey() != null) && ((field.getKey().toUpperCase().equals("Y")))) {
				if (!keyfirst) {
					keysb.append(" and ");
				}
				keysb.append(field.getName()).append("=?");
				keyParams.add(dictItemArr[i]);
				keyfirst = false;
			}

			if (!first) {
				sqlsb.append(",");
			}
			first = false;
			if (dictItemArr[i].equals("")) {
				sqlsb.append(field.getName()).append("=").append("null");
			}
			else {
				sqlsb.append(field.getName()).append("=?");
				params.add(dictItemArr[i]);
			}
		}

		// Key parameters must come last, because the where placeholders follow every SET
		// placeholder.
		params.addAll(keyParams);
		sqlsb.append(" where ").append(keysb);
		return sqlsb.toString();
	}

	/**
	 * Returns an empty list instead of null, so callers can call isEmpty directly.
	 */
	public List getList(String sql, DbSvr dbsvr)
	{
		return dbsvr.getListResult(sql, new Object[0]) == null ? new ArrayList() : dbsvr.getListResult(sql, new Object[0]);
	}

	public List getList(String sql, Object[] obj, DbSvr dbsvr)
	{
		return dbsvr.getListResult(sql, obj) == null ? new ArrayList() : dbsvr.getListResult(sql, obj);
	}

	public int updateSql(String sql, DbSvr dbsvr)
	{
		return dbsvr.update(sql, new Object[0]);
	}

	public int updateSql(String sql, Object[] obj, DbSvr dbsvr)
	{
		return dbsvr.update(sql, obj);
	}

	public int updateSql(String sql, Object[] obj, int[] type, DbSvr dbsvr)
	{
		return dbsvr.update(sql, obj, type);
	}

	public void updateBatchSql(List thelist, DbSvr dbsvr)
	{
		dbsvr.executeAllEso(thelist);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		doSubmitInTransaction(form, bus);
	}

	/**
	 * Acts only when the record being saved is flagged "1" (any case), and does nothing otherwise.
	 * id is that record's cGUID.
	 */
	public void iNativeDo(String iNative, String id, DbSvr dbsvr)
	{
		if (iNative.equalsIgnoreCase("1")) {
			String sql_1 = "update GL_Account set cCurGUID=(select cGUID from GL_Currency where iNative=1) where (GL_Account.cCurGUID is null) or (GL_Account.cCurGUID ='')";

			StringBuffer sql_2 = new StringBuffer();
			sql_2.append("update GL_Account set cCurGUID=null where cCurGUID=?");
			// Accounts with no currency are given the old base currency. This has to run before
			// sql_3 clears the flag, or the subquery would find no row.
			updateSql(sql_1.toString(), dbsvr);
			updateSql(sql_2.toString(), new Object[]{id}, dbsvr);

			// Clears every base-currency flag; the insert or update that follows sets the new one.
			String sql_3 = "update GL_Currency set iNative=0 where iNative=1";
			updateSql(sql_3.toString(), dbsvr);
			StringBuffer sql_4 = new StringBuffer();
			// The new base currency's own exchange rates are deleted.
			sql_4.append("delete from GL_ExchangRate where cCurGUID=?");
			updateSql(sql_4.toString(), new Object[]{id}, dbsvr);
		}
	}

	/**
	 * Dispatches on the action name set by addItem or editItem and reads back the "table" and
	 * "dictItemArr" values; any other action name does nothing. Checked exceptions are rethrown as
	 * RuntimeException.
	 */
	public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus)
	{
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			try {
				ExecAddItem(table, dictItemArr);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}if (dataMsgBus.isAction("ExecEditItem")) {
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			try {
				ExecEditItem(table, dictItemArr);
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			return;
		}
	}
}
