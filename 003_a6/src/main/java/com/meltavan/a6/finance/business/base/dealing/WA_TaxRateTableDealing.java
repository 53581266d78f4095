/*
 * Reads and saves tax rate bracket lines in WA_TaxRateTableLine and renders them as grid XML. Read
 * methods query lines by iTaxType or cTaxGUID, order them by iLevel and pass them to
 * getFA_CAltertabText. That method writes a five-column grid document, with numbers normalised by
 * getNumberChange. Write methods (addTaxRateItem, addItem, editItem) pack their arguments into a
 * DataMsgBus under an action name and hand it to doSubmitAction, whose dispatcher unpacks the
 * values and calls the matching Exec method or specAddBGXNew. Saving lines deletes the existing
 * set first and reinserts every row with iLevel renumbered from 1 in row order.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.UpdateClassFormular;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WA_TaxRateTableDealing {
	public Map getTaxRateTableShow(Map paramM){
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		// The grid for iTaxType 1 is returned under "xmlstring0" and the grid for iTaxType 2 under
		// "xmlstring1"; both use the same column widths.
		String sql0="select * from WA_TaxRateTableLine where iTaxType=1  order by iLevel";
		String sql1="select * from WA_TaxRateTableLine where iTaxType=2  order by iLevel";
		List list0=this.getList(sql0);
		List list1=this.getList(sql1);
		/*
		 * 加载税率类型1的税率表
		 */
		int[] lengthArr = { 50, 150, 150, 150, 150 };// 各列宽度
		String t0=getFA_CAltertabText(list0,lengthArr,"WA_TaxRateTableLineXmlShow0");
		/*
		 * 加载税率类型2的税率表
		 */
		String t1=getFA_CAltertabText(list1,lengthArr,"WA_TaxRateTableLineXmlShow1");
		
		rtnMap.put("xmlstring0", t0);
		rtnMap.put("xmlstring1", t1);
		
		return rtnMap;
	}
	public Map getTaxRateTableShow2(Map paramM){
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		// A missing "id" key concatenates to the string "null", so both a missing id and an empty
		// id fall back to tax type 1.
		String type=paramM.get("id")+"";
		if(type.equals("")||type.equalsIgnoreCase("null")){
			type="1";
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select * from WA_TaxRateTableLine ");
		sql.append(" where iTaxType=?");
		sql.append(" ").append(" order by iLevel");
		List list= this.getList(sql.toString(), new Object[] { type });
		
		int[] lengthArr = { 40, 100, 100, 100, 100 };// 各列宽度
		rtnMap.put("xml",getFA_CAltertabText(list,lengthArr,"WA_TaxRateTableLineXmlShow"));
		return rtnMap;
	}
	
	/**
	 * Returns the grid of lines that belong to one header through cTaxGUID=id. In "add" mode (any
	 * case) no query runs, and the null list yields a grid with a head and no rows; addeditflag
	 * must not be null.
	 */
	public String getWA_TaxRateTableLineXml(String  id,String addeditflag){
		StringBuffer tempSB = new StringBuffer();
		String sql="select * from WA_TaxRateTableLine where cTaxGUID=? order by iLevel";
		List list=null;
		if(!addeditflag.equalsIgnoreCase("add")){
			list=this.getList(sql, new Object[] { id });
		}
		int[] lengthArr = { 40, 100, 100, 95, 100 };// 各列宽度
		tempSB.append(getFA_CAltertabText(list,lengthArr,"WA_TaxRateTableLineXml"));
		
		return tempSB.toString();
	}

	
	

	/**
	 * Writes a head whose afterInit calls save and restore column sizes under gridID, then five
	 * columns whose widths come from lengthArr[0..4], then one row per record. lengthArr needs at
	 * least five entries. Only the level column is read-only ("ro"); the other four are editable
	 * ("ed").
	 */
	private String getFA_CAltertabText(List datalist, int[] lengthArr,String gridID) {

		StringBuffer tempSB = new StringBuffer();
		tempSB
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
		StringBuffer temAfterInit1 = new StringBuffer();
		temAfterInit1
				.append("<call command=\"enableAutoSizeSaving\"><param>true</param><param>")
				.append(gridID).append("</param></call>").append(
						"<call command=\"loadSizeFromCookie\"><param>").append(
						gridID).append("</param></call>");
		tempSB.append("<afterInit>").append(temAfterInit1).append("</afterInit>");
		
		
		
		// 拼出grid的表头
		tempSB.append("<column width=\"").append(lengthArr[0]).append(
				"\" type=\"ro\" align=\"center\" sort=\"na\"> ").append("级次")
				.append("</column>");
		tempSB.append("<column width=\"").append(lengthArr[1]).append(
				"\" type=\"ed\" align=\"right\" sort=\"na\"> ").append("纳税级距下限");
		tempSB.append("</column>");
		tempSB.append("<column width=\"").append(lengthArr[2]).append(
				"\" type=\"ed\" align=\"right\" sort=\"na\"> ").append("纳税级距上限")
				.append("</column>");
		tempSB.append("<column width=\"").append(lengthArr[3]).append(
				"\" type=\"ed\" align=\"right\" sort=\"na\"> ").append("税率")
				.append("</column>");
		tempSB.append("<column width=\"").append(lengthArr[4]).append(
				"\" type=\"ed\" align=\"right\" sort=\"na\"> ").append("速算扣除数")
				.append("</column>");

		tempSB
				.append(" <settings><colwidth>px</colwidth></settings></head>");

		// A null or empty list still produces a complete document, holding only the head; add mode
		// relies on this.
		if (datalist != null && !datalist.isEmpty()) {
			String imin;
			String imax;
			String iTaxRate;
			String iQuickDebuct;
			String guidId;
			
			for (int i = 0; i < datalist.size(); i++) {
				Map mapData = (Map)datalist.get(i);
				// iLevel is parsed without a null check, so a record with no iLevel throws
				// NumberFormatException.
				int iLevel = Integer.parseInt(mapData.get("iLevel") + "");
				 // Concatenating a null map value gives the string "null", which the checks below
				 // turn into an empty cell; any other value goes through getNumberChange.
				 imin = mapData.get("imin") + "";
				 imax = mapData.get("imax") + "";
				 iTaxRate = mapData.get("iTaxRate") + "";
				 iQuickDebuct = mapData.get("iQuickDebuct") + "";
				 guidId=mapData.get("cGUID") + "";
				if (imin.equalsIgnoreCase("null")) {
					imin = "";}
				else{imin=getNumberChange(imin);}
				if (imax.equalsIgnoreCase("null")) {
					imax = "";}
				else{imax=getNumberChange(imax);}
				if (iTaxRate.equalsIgnoreCase("null")) {
					iTaxRate="";
				}else{iTaxRate=getNumberChange(iTaxRate);}
				if (iQuickDebuct.equalsIgnoreCase("null")) {
					iQuickDebuct = "";
				}else{iQuickDebuct=getNumberChange(iQuickDebuct);}
				
				StringBuffer guidSB = new StringBuffer();

					// Cell values are wrapped in CDATA, so characters such as < and & need no
					// escaping.
					guidSB.append("<cell><![CDATA[").append(iLevel).append("]]></cell>");
					guidSB.append("<cell><![CDATA[").append(imin).append("]]></cell>");
					guidSB.append("<cell><![CDATA[").append(imax).append("]]></cell>");
					guidSB.append("<cell><![CDATA[").append(iTaxRate).append("]]></cell>");
					guidSB.append("<cell><![CDATA[").append(iQuickDebuct).append("]]></cell>");
					
					// The row id is the record's cGUID; if that column is absent, the id reads
					// "null".
					tempSB.append("<row id=\"").append(guidId).append("\">");
					tempSB.append(guidSB);
					tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");

		return tempSB.toString();
	}
	/**
	 * Expands a negative exponent written with "E-", then strips trailing fractional zeros and a
	 * bare decimal point. For example "20.50" gives "20.5" and "20.00" gives "20"; a string
	 * without a point is returned unchanged.
	 */
	private String getNumberChange(String value){
		if(value.trim().equals("")||value.trim().equals("null")){
			return "";
		}
		// Splitting on "E-" matches only negative exponents; any other value yields one part and
		// skips the expansion.
		String valueTemArr[]=value.split("E-");
		if(valueTemArr.length>1){
			value="0.";
			// The point already takes one place, so exponent minus one zeros come before the
			// mantissa's integer digits. For "1.5E-3" this builds "0.00", then "0.001", and the
			// fractional "5" makes it "0.0015".
			for(int k=0;k<Integer.parseInt(valueTemArr[1])-1;k++){
				value=value+"0";
			}
			value=value+valueTemArr[0].split("\\.")[0];
			String valueTemArrTem[]=valueTemArr[0].split("\\.");
			// The mantissa's fractional part is appended only when it has a non-zero digit, so
			// "3.0E-2" gives "0.03".
			if(valueTemArrTem.length>1&&valueTemArrTem[1].matches(".*[1-9].*")){
				value=value+valueTemArrTem[1];
			}
		}
		// Without a decimal point there are no fractional zeros to strip, so "20" or "0" is
		// returned as is.
		if(value.split("\\.").length<=1){
			return value;
		}
		String valueTemArr2[]=new String[value.length()];
		for(int i=0;i<value.length();i++){
			valueTemArr2[i]=value.charAt(i)+"";
		}
		// Walks back from the end, blanking zeros until it reaches a non-zero digit or the point.
		// The point is blanked too, and the loop stops there, so zeros of the integer part
		// survive.
		for(int i=valueTemArr2.length-1;i>=0;i--){
			if(valueTemArr2[i].equals("0")){
				valueTemArr2[i]="";
				continue;
			}
			if(valueTemArr2[i].equals(".")){
				valueTemArr2[i]="";
			}
			break;
		}
		value="";
		// Rejoins the characters up to the first blanked one; if the first character was blanked,
		// as with ".0", the result is "0".
		for(int i=0;i<valueTemArr2.length;i++){
			if(valueTemArr2[0].equals("")){
				value="0";
				break;
			}
			if(valueTemArr2[i].equals("")){
				break;
			}
			value=value+valueTemArr2[i];
		}
		return value;
	}
	

	/***************************************************
	 * 字典明细表保存
	 * **************************************************************************/
	private void specAddBGXNew(String[][] myWarehouseArr, String taxType) {
		// Replaces every line of one tax type: all rows with this iTaxType are deleted, then each
		// array row is inserted with iLevel set to its index plus one. Each row is read as [0]
		// lower bound, [1] upper bound, [2] rate, [3] quick deduction, and must have at least four
		// entries. A null or empty array leaves the type with no lines.
		String GUID;
		this.delBGXType(taxType);
		if (myWarehouseArr != null && myWarehouseArr.length != 0) {
			String ItemArr[] = null;
			for (int i = 0; i < myWarehouseArr.length; i++) {
				StringBuffer sql = new StringBuffer();
				GUID = SimpleKey.getInstance().genKey();
				// The four branches pick an insert that omits imax and/or iQuickDebuct when they
				// are blank; imin and iTaxRate are always supplied. Example: ["0","","3",""] takes
				// the first branch and inserts imin "0" and iTaxRate "3".
				if ((myWarehouseArr[i][1].trim().equals(""))
						&& (myWarehouseArr[i][3].trim().equals(""))) {
					ItemArr = new String[5];
					sql
							.append("insert into WA_TaxRateTableLine(cGUID,iTaxType,iLevel,imin,iTaxRate) values(?,?,?,?,?)");
					ItemArr[4] = myWarehouseArr[i][2].trim();
				} else if ((myWarehouseArr[i][1].trim().equals(""))
						&& (!myWarehouseArr[i][3].trim().equals(""))) {
					ItemArr = new String[6];
					sql
							.append("insert into WA_TaxRateTableLine(cGUID,iTaxType,iLevel,imin,iTaxRate,iQuickDebuct) values(?,?,?,?,?,?)");
					ItemArr[4] = myWarehouseArr[i][2].trim();
					ItemArr[5] = myWarehouseArr[i][3].trim();
				} else if ((!myWarehouseArr[i][1].trim().equals(""))
						&& (myWarehouseArr[i][3].trim().equals(""))) {
					ItemArr = new String[6];
					sql
							.append("insert into WA_TaxRateTableLine(cGUID,iTaxType,iLevel,imin,imax,iTaxRate) values(?,?,?,?,?,?)");
					ItemArr[4] = myWarehouseArr[i][1].trim();
					ItemArr[5] = myWarehouseArr[i][2].trim();
				}else{
					ItemArr = new String[7];
					sql
							.append("insert into WA_TaxRateTableLine(cGUID,iTaxType,iLevel,imin,imax,iTaxRate,iQuickDebuct) values(?,?,?,?,?,?,?)");
					ItemArr[4] = myWarehouseArr[i][1].trim();
					ItemArr[5] = myWarehouseArr[i][2].trim();
					ItemArr[6] = myWarehouseArr[i][3].trim();
				}
				// The first four parameters are the same in every branch, which is why each branch
				// places its own values from index 4 on.
				ItemArr[0] = GUID;
				ItemArr[1] = taxType;
				ItemArr[2] = ((i + 1) + "");
				ItemArr[3] = myWarehouseArr[i][0].trim();
				this.updateSql(sql.toString(), ItemArr);
			}
		}
		// updateTaxAndQuickDebuct runs for the tax type only after all its lines have been
		// rewritten; the save is then logged.
		UpdateClassFormular uf = new UpdateClassFormular(DbSvr
				.getDbService(null));
		uf.updateTaxAndQuickDebuct(taxType);
		LogService.log("税率表", "保存", "操作:保存 ");
	}
	public Map addTaxRateItem(Map paramM) throws Exception{
		
		String[][]myWarehouseArr=null;
		// Unless the list's text form is "[]", it is turned into a string array. For "[]" the
		// array stays null, and the save only deletes the existing lines of the type.
		if(!(paramM.get("myWarehouseArr")+"").equals("[]")){
		myWarehouseArr=DictUtil.listToArrays(paramM.get("myWarehouseArr"));
		}
		String taxType=paramM.get("taxType")+"";
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddTaxRateItem");
	//---------------------发送数据-------------
		dataMsgBus.send("myWarehouseArr",myWarehouseArr);
		dataMsgBus.send("taxType",taxType);
	
		this.doSubmitAction(null, dataMsgBus);//直接处理
		return new HashMap<String,Object>();
	}
	/**
	 * Packs the arguments under action "ExecAddItem" and submits them directly. Returns 1 whatever
	 * the update count; failures arrive as RuntimeException from the dispatcher.
	 */
	public int addItem(Table table, String[] dictItemArr,String[][]myWarehouseArr) throws Exception{
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		//---------------------发送数据-------------
			dataMsgBus.send("table",table);
			dataMsgBus.send("dictItemArr",dictItemArr);
			dataMsgBus.send("myWarehouseArr",myWarehouseArr);
			this.doSubmitAction(null, dataMsgBus);//直接处理
		
		return 1;
	}
	
	/**
	 * Inserts one header row, then rewrites its lines through specAddBGX, using the last element
	 * of dictItemArr as their cTaxGUID. The row's columns are the table fields with non-blank
	 * values, matched to dictItemArr by index, plus a generated cTaxRateID.
	 */
	public int ExecAddItem(Table table, String[] dictItemArr,String[][]myWarehouseArr)
			throws Exception {
		int num = 0;
		String sql = "";
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();
		boolean first = true;
		// Example: fields [A,B,C] with values ["x","","z"] give "insert into T (A,C,cTaxRateID)
		// values (?,?,?)" and num 1. The first flag keeps the comma out of the first column
		// written, even when leading values are blank.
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
		sqlsb.append(",cTaxRateID");
		sql_temp.append(",?");
		sqlsb.append(") values (").append(sql_temp).append(")");
		sql = sqlsb.toString();

		String cCodeLog = "";
		// Holds one slot per non-blank value plus a last slot for cTaxRateID. j steps back on a
		// blank and forward on every pass, so the example above yields ["x","z",id].
		String dictArr[] = new String[dictItemArr.length - num + 1];
		int j = 0;
		for (int i = 0; i < table.getField().size(); i++) {
			if (dictItemArr[i].equals("")) {
				j = j - 1;
			} else {
				dictArr[j] = dictItemArr[i];
			}
			j++;
			
		}
		StringBuffer sql_sbf = new StringBuffer();
		// cTaxRateID is the current maximum plus one, or "1" when no row is returned or the
		// maximum is null; the maximum must parse as an int.
		sql_sbf.append("select max(cTaxRateID) max from WA_TaxRateTable");
		List listsbf = this.getList(sql_sbf.toString());
		if (listsbf.isEmpty()) {
			dictArr[dictArr.length - 1] = "1";
		} else {
			Map map_sbf = (Map) listsbf.get(0);
			if ((map_sbf.get("max") + "").equalsIgnoreCase("null")) {
				dictArr[dictArr.length - 1] = "1";
			} else {
				dictArr[dictArr.length - 1] = (Integer
						.parseInt(map_sbf.get("max") + "") + 1)
						+ "";
			}
		}
		int r = this.updateSql(sql, dictArr);
		// dictItemArr[0] is logged together with the display name of the first table field.
		cCodeLog = dictItemArr[0];// ------------------------记日志时将判断后的出错的所在实名
		specAddBGX(dictItemArr[dictItemArr.length - 1],myWarehouseArr );

		LogService.log(table.getCnname(), "新增", "操作:新增 "
				+ ((Field) table.getField().get(0)).getCnname() + ":" + cCodeLog);
		return r;
	}
	
	/**
	 * Follows the same pattern as addItem, using action "ExecEditItem", and likewise returns 1.
	 */
	public int editItem(Table table, String[] dictItemArr,String myWarehouseArr[][]) throws Exception{
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditItem");
		//---------------------发送数据-------------
			dataMsgBus.send("table",table);
			dataMsgBus.send("dictItemArr",dictItemArr);
			dataMsgBus.send("myWarehouseArr",myWarehouseArr);
			this.doSubmitAction(null, dataMsgBus);//直接处理
		
		return 1;
	}
	/**
	 * Updates the header row, then rewrites its lines under the id in the last element of
	 * dictItemArr. Only after that does updateTaxAndQuickDebuct run for that id, followed by the
	 * log entry.
	 */
	public int ExecEditItem(Table table, String[] dictItemArr,String myWarehouseArr[][]) throws Exception{
		String sql = getEditSql(table, dictItemArr);
		this.updateSql(sql, getEditParams(table, dictItemArr));
		
		String cCodeLog ;
		specAddBGX(dictItemArr[dictItemArr.length - 1], myWarehouseArr);
		
		
		UpdateClassFormular uf=new UpdateClassFormular(DbSvr.getDbService(null));
		uf.updateTaxAndQuickDebuct(dictItemArr[dictItemArr.length-1]);
		
		cCodeLog=dictItemArr[0];
		LogService.log(table.getCnname(), "修改", "操作:修改 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog);
		return 1;
	}
	/**
	 * 获取修改的SQL，key标记为Y的字段作为where条件
	 */
	public String getEditSql(Table table, String[] dictItemArr) {
		// Every field appears in the set list: blank values as the literal null, others as ?. Key
		// fields are also joined with "and" after the where. Example: fields [ID key, NAME, RATE]
		// with ["7","","3"] give "update T set ID=?,NAME=null,RATE=? where ID=?". At least one key
		// field is needed for the where clause to hold a condition.
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");
		boolean first = true;
		boolean keyfirst = true;
		StringBuffer keysb = new StringBuffer();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {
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
		sqlsb.append(" where ").append(keysb);
		return sqlsb.toString();
	}

	/**
	 * Builds parameters in getEditSql's placeholder order: non-blank values in field order, then
	 * the key values; the example above gives ["7","3","7"]. Both methods must walk the fields in
	 * the same order and treat blanks the same way.
	 */
	private Object[] getEditParams(Table table, String[] dictItemArr) {
		List<Object> values = new ArrayList<Object>();
		List<Object> keys = new ArrayList<Object>();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {
				keys.add(dictItemArr[i]);
			}
			if (!dictItemArr[i].equals("")) {
				values.add(dictItemArr[i]);
			}
		}
		values.addAll(keys);
		return values.toArray();
	}
	
	/***************************************************
	 * 字典明细表保存
	 * :id为对应主表ID, 
	 * ************************************************************************/
	private void specAddBGX(String id, String[][] myWarehouseArr) {
		// Inserts rows the same way as specAddBGXNew but links them to header id by cTaxGUID
		// instead of by iTaxType. Unlike specAddBGXNew, it neither calls updateTaxAndQuickDebuct
		// nor logs.
		String GUID;
		
		this.delBGX(id);
		// The delete above has already run, so a null or empty row list clears every line of the
		// header.
		if (myWarehouseArr == null || myWarehouseArr.length == 0)
			return;
		
		String ItemArr[] = null;
		
		for (int i = 0; i < myWarehouseArr.length; i++) {
			StringBuffer sql = new StringBuffer();
			GUID = SimpleKey.getInstance().genKey();
			if ((myWarehouseArr[i][1].trim().equals(""))&& (myWarehouseArr[i][3].trim().equals(""))) {
				ItemArr = new String[5];
				sql.append("insert into WA_TaxRateTableLine(cGUID,cTaxGUID,iLevel,imin,iTaxRate) values(?,?,?,?,?)");
				ItemArr[4] = myWarehouseArr[i][2].trim();
			} else if ((myWarehouseArr[i][1].trim().equals(""))&& (!myWarehouseArr[i][3].trim().equals(""))) {
				ItemArr = new String[6];
				sql.append("insert into WA_TaxRateTableLine(cGUID,cTaxGUID,iLevel,imin,iTaxRate,iQuickDebuct) values(?,?,?,?,?,?)");
				ItemArr[4] = myWarehouseArr[i][2].trim();
				ItemArr[5] = myWarehouseArr[i][3].trim();
			} else if ((!myWarehouseArr[i][1].trim().equals(""))&& (myWarehouseArr[i][3].trim().equals(""))) {
				ItemArr = new String[6];
				sql.append("insert into WA_TaxRateTableLine(cGUID,cTaxGUID,iLevel,imin,imax,iTaxRate) values(?,?,?,?,?,?)");
				ItemArr[4] = myWarehouseArr[i][1].trim();
				ItemArr[5] = myWarehouseArr[i][2].trim();
			}else{
				ItemArr = new String[7];
				sql.append("insert into WA_TaxRateTableLine(cGUID,cTaxGUID,iLevel,imin,imax,iTaxRate,iQuickDebuct) values(?,?,?,?,?,?,?)");
				ItemArr[4] = myWarehouseArr[i][1].trim();
				ItemArr[5] = myWarehouseArr[i][2].trim();
				ItemArr[6] = myWarehouseArr[i][3].trim();
			}
			ItemArr[0] = GUID;
			ItemArr[1] = id;
			ItemArr[2] = ((i + 1) + "");
			ItemArr[3] = myWarehouseArr[i][0].trim();
			this.updateSql(sql.toString(), ItemArr);
		}
	}


	/**
	 * 删除对应表体数据
	 * 
	 * @param id
	 *            对应主表ID
	 */
	private void delBGX(String id) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from WA_TaxRateTableLine where cTaxGUID=?");
		this.updateSql(sql.toString(), new Object[] { id });
	}
	/**
	 * Removes every line of one tax type, whatever its cTaxGUID.
	 */
	private void delBGXType(String taxType) {
		StringBuffer sql = new StringBuffer();
		
		sql.append("delete from WA_TaxRateTableLine where iTaxType=?");
		this.updateSql(sql.toString(), new Object[] { taxType });
	}
	
	/**
	 * Each helper fetches the database service from DbSvr on every call; the overloads without
	 * parameters pass an empty array.
	 */
	public List getList(String sql){
		return DbSvr.getDbService(null).getListResult(sql, new Object[0]);
	}
	
	public List getList(String sql, Object[] obj){
		return DbSvr.getDbService(null).getListResult(sql, obj);
	}
	
	public int updateSql(String sql){
		return DbSvr.getDbService(null).update(sql, new Object[0]);
	}
	
	public int updateSql(String sql, Object[] obj){
		return DbSvr.getDbService(null).update(sql, obj);
	}
	/**
	 * Only forwards to doSubmitInTransaction, which does not use the form argument.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		doSubmitInTransaction(form, bus);
	}
	/**
	 * Dispatches on the bus action name, unpacks the values the caller sent and runs the matching
	 * method; any other action does nothing.
	 */
	public void doSubmitInTransaction(AbstractForm form, DataMsgBus dataMsgBus) {
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			String[][] myWarehouseArr = (String[][])dataMsgBus.getValue("myWarehouseArr");
			// Exceptions here are passed on to the caller as unchecked exceptions.
			try {
				this.ExecAddItem(table, dictItemArr, myWarehouseArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}else if (dataMsgBus.isAction("ExecEditItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			String[][] myWarehouseArr = (String[][])dataMsgBus.getValue("myWarehouseArr");
			// ExecEditItem failures are printed and passed on to the caller.
			try {
				this.ExecEditItem(table, dictItemArr, myWarehouseArr);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			return;
		}else if (dataMsgBus.isAction("ExecAddTaxRateItem")) {
			String[][] myWarehouseArr = (String[][])dataMsgBus.getValue("myWarehouseArr");
			// taxType is read back as its string form, so a value never sent becomes "null".
			String taxType=(dataMsgBus.getValue("taxType"))+"";
			try {
				this.specAddBGXNew(myWarehouseArr,taxType);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			return;
		}
	}
}
