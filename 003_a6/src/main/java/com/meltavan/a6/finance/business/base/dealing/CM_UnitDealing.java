/*
 * Maintains measurement units in CM_Unit and renders the parameter change-item table as HTML.
 * addItem and editItem put the table metadata and value array into a DataMsgBus and pass it to
 * doSubmitAction. Its SqlPlugin calls back doSubmitInTransaction, which picks ExecAddItem or
 * ExecEditItem by action name. Both expect dictItemArr to line up index by index with
 * table.getField(), with the unit's cGUID as the last element. After writing the row, they keep
 * the category's basic-unit flag consistent through the dealAddEditUnit methods, and the add path
 * also writes derived rates into CM_MatUnitRate. Database work goes through the getList and
 * updateSql wrappers or through DbSvr directly.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.util.MathUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名：CM_UnitDealing <br>
 * 类描述：计量单位相关处理 <br>
 */
public class CM_UnitDealing {

	/**
	 * 方法描述：生成增加修改页面的参数表 <br>
	 * @param id cGUID的值
	 * @param addeditflag 增加或者修改标识
	 * @return Map
	 */
	public Map getFA_CAltertabXml(String id, String addeditflag) {
		// rtnMap carries two strings: "html" holds the whole table markup and "value" holds the
		// comma-separated change-item codes, which are empty when adding.
		Map rtnMap = new HashMap();
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<table id=\"altertable\" width=\"100%\">")
			.append("<tr>")
			.append("<td width=\"80%\" vAlign=\"top\">")
			.append("<div>")
			.append("<table border=1px width=\"100%\" id=\"parameterTable\">")
			.append("<tr>")
			.append("<th width=\"5%\">&nbsp;</th>")
			.append("<th width=\"15%\">序号</th>")
			.append("<th width=\"80%\">变更项</th>")
			.append("</tr>");
		// Any flag other than "add", compared case-insensitively, is treated as an edit and loads
		// the saved rows for id; a null flag throws NullPointerException here.
		if(!addeditflag.equalsIgnoreCase("add")) {
			Map textMap = getFA_CAltertabText(id);
			// getFA_CAltertabText always fills both keys, so concatenating with "" only turns the
			// values into strings.
			String html = textMap.get("html") + "";
			String value = textMap.get("value") + "";
			rtnMap.put("value", value);
			tempSB.append(html);	
		} else {
			rtnMap.put("value", "");
		}
		tempSB.append("</table></div></td>")
			.append("<td width=\"20%\" vAlign=\"top\">")
			.append("<input type=\"button\" value=\"增加\" onclick=\"addparameter()\" />")
			.append("<br><br>")
			.append("<input type=\"button\" value=\"删除\" onclick=\"delparameter()\" />")
			.append("</td></tr>")
		    .append("</table>");
		rtnMap.put("html", tempSB.toString());
		return rtnMap;
	}	
	
	/**
	 * 方法描述：获得所有参数变更项拼接成html <br>
	 * @param id 参数表主表cGUID
	 * @return Map
	 */
	public Map getFA_CAltertabText(String id) {
		// The SQL joins FA_CAlterModeLine to FA_ChangeField on the item code and keeps only the
		// lines of header id. Each result row becomes one table row.
		Map rtnMap = new HashMap();
		boolean first = true; 
		StringBuffer tempSB = new StringBuffer();
		StringBuffer TemValue = new StringBuffer();
		StringBuffer selectSql = new StringBuffer();
		
		selectSql.append("select FA_CAlterModeLine.cGUID cGUID, FA_ChangeField.cFieldCode cCode,FA_ChangeField.cFieldName cName")
				.append(" from FA_CAlterModeLine,FA_ChangeField")
				.append(" where FA_CAlterModeLine.cAlterItem=FA_ChangeField.cFieldCode")
				.append(" and FA_CAlterModeLine.cHeadGUId=?");
		List lineList = this.getList(selectSql.toString(), new Object[]{id});
		if(!lineList.isEmpty()) {
			for(int i = 0; i < lineList.size(); i++) {
				Map lineMap = (Map)lineList.get(i);
				// Input names carry a 1-based suffix (cCode1, cName1, …) so the page can tell rows
				// apart; the name box is read-only and blurs on focus.
				tempSB.append("<tr><td>")
					.append("<input type=\"checkbox\" style='width:20' name=\"cCode").append(i+1).append("\"")
					.append(" value=\"").append(lineMap.get("cCode")).append("\">") 
					.append("</td><td>").append(i+1)
			 	    .append("</td><td>")
					.append("<input type=\"text\" value=\"").append(lineMap.get("cName")).append("\"")
					.append(" name=\"cName").append(i+1).append("\"")
					.append(" onfocus='ExecSetModBgx(this);this.blur();' readonly>")
					.append("</td></tr>");
				// The first flag keeps a comma off the front, so codes A, B, C give "A,B,C". An
				// empty result leaves both html and value empty.
				if(first) {
					TemValue.append(lineMap.get("cCode"));
					first = false;
				} else {
					TemValue.append(",").append(lineMap.get("cCode"));
				}
			}
		}
		rtnMap.put("html", tempSB.toString());
		rtnMap.put("value", TemValue.toString());
		return rtnMap;
	}
	
	/**
	 * 方法描述：增加计量单位 <br>
	 * @param table
	 * @param dictItemArr
	 * @return 
	 */
	public int addItem(Table table, String[] dictItemArr) throws Exception {
		// The action name must match the string doSubmitInTransaction checks, or nothing runs. The
		// method returns 1 without looking at ExecAddItem's row count.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}
	
	/**
	 * 方法描述：增加计量单位事务 <br>
	 * @param table
	 * @param dictItemArr
	 * @return 
	 */
	public int ExecAddItem(Table table, String[] dictItemArr) throws Exception {
		// num counts empty values. Those columns are left out of the insert entirely, so they take
		// whatever the database supplies for omitted columns.
		int num = 0;	
		String sql = "";//sql
		StringBuffer sqlsb = new StringBuffer();//sql
		sqlsb.append("insert into ")
			.append(table.getName())
			.append(" (");
		
		StringBuffer sql_temp = new StringBuffer();//取代sql的temp
		boolean first = true;
		// Builds the column list and the placeholder list side by side; first stays true until the
		// first non-empty value so commas fall only between items. Example: fields cCode, cName,
		// cMemo with values "01", "kg", "" give "insert into T (cCode,cName) values (?,?)" and
		// num=1.
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (first) {
				if(dictItemArr[i].equals("")){
					//为空，过滤此字段
					num ++;
				} else {
					sqlsb.append(field.getName());
					sql_temp.append("?");
					first = false;
				}
			} else {
				if(dictItemArr[i].equals("")){
					//为空，过滤此字段
					num ++;
				} else {
					sqlsb.append(",").append(field.getName());
					sql_temp.append(",?");
				}
			}
		}
		sqlsb.append(") values (")
			.append(sql_temp)
			.append(")");
		sql = sqlsb.toString();
		
		String parentid = "";//上级id
		String classId = "";//计量单位类别id
		String iBasicFlag = "";//是否基本单位
		String iChangeRate = "";//转换率
		String name = "";//计量单位名称
		boolean ileaf = false;//isleaf
		//获得相关字段的值
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			if(f.getName().equalsIgnoreCase("cName")) {
				name = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iLeaf")) {
				ileaf = true;
			}
			if(f.getName().equalsIgnoreCase("cParentID")) {
				parentid =  dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("cClassGUID")) {
				classId = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iBasicFlag")) {
				iBasicFlag = dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("iChangeRate")) {
				iChangeRate = dictItemArr[i];
			}
		}
		//执行添加sql
		String[] dictArr = new String[dictItemArr.length-num];
		int j = 0;
		for (int i = 0; i < table.getField().size(); i++) {
			if(dictItemArr[i].equals("")){
				//空字段不参与插入
				j--;
			} else {
				dictArr[j] = dictItemArr[i];
			}
			j++;
		}
		int r = this.updateSql(sql, dictArr);
		// The first element is logged as the value of the first field.
		String cCodeLog = dictItemArr[0];	
		//执行更新相关sql
		//是否更新上级状态
		if(ileaf&&(!parentid.equals("000000"))) {
			String updateParentSql = "update " + table.getName() + " set iLeaf='0'  where cGUID=?";
			this.updateSql(updateParentSql, new Object[]{parentid});
		}
		//是否存在基本单位标识处理
		if(iBasicFlag.equals("1")) {
			dealAddEditUnit(classId, dictItemArr[dictItemArr.length-1]);
		} else {
			dealAddEditUnit2(classId, dictItemArr[dictItemArr.length-1]);
		}
		//更新物料默认转换率
		updMatUnitRate(classId, dictItemArr[dictItemArr.length-1], name, iChangeRate);
		LogService.log(table.getCnname(), "新增",  "操作:新增 " + ((Field)table.getField().get(0)).getCnname() + ":" + cCodeLog);
		return r;
	}

	/**
	 * Formats the rate to the number of decimal places read from the database,
	 * truncating or padding with zeros.
	 * @param sql   sql to fetch the length from the database
	 * @param field   field holding the length in the query result
	 * @param rate   the rate to format
	 * @return the formatted rate
	 */
	private String dealRate(String sql,String field,String rate){
		// trim the input
		rate = rate.trim();
		// A blank rate returns "" before any query runs.
		if(rate.equals(""))
			return "";
		// fetch the length	
		List list = this.getList(sql);
		// Reads the decimal length from the first result row. An empty result throws
		// IndexOutOfBoundsException, and a non-numeric value throws NumberFormatException.
		String lengthStr = ((Map)list.get(0)).get(field)+"";
		lengthStr = lengthStr.trim();
		int length = Integer.parseInt(lengthStr);
		// deal the format
		StringBuffer dealRate = new StringBuffer();
		// With length 4: "1.23456" is truncated (not rounded) to "1.2345", "1.2" is padded to
		// "1.2000", and "3" or "1." is returned as its integer part with no padding.
		String[] Arr = rate.split("\\.");
		if(Arr.length>1){
			if(Arr[1].length()>length){
				dealRate.append(Arr[0]).append(".").append(Arr[1].substring(0,length));	
			}else if(Arr[1].length()==length)
				dealRate.append(rate);
			else{
				dealRate.append(rate);
				for(int i=0;i<length-Arr[1].length();i++){
					dealRate.append("0");
				}
			}
		}else
			dealRate.append(Arr[0]);
		return dealRate.toString();
	}
	
	/**
	 * 方法描述：编辑计量单位 <br>
	 * @param table
	 * @param dictItemArr
	 * @return 
	 */
	public int editItem(Table table, String[] dictItemArr) throws Exception {
		// The unit-name sync runs after doSubmitAction returns, outside its transaction. It relies
		// on the field order placing the name at index 1 and the unit id at index 6.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		doSubmitAction(null, dataMsgBus);
		//同步修改物料转换率中保存的计量单位名称
		String cUnitGUID = dictItemArr[6];
		String cUnitName = dictItemArr[1];
		this.updateSql("update CM_MatUnitRate set cUnitName=? where cUnitGUID=?", new Object[]{cUnitName, cUnitGUID});
		return 1;
	}
	
	/**
	 * 方法描述：编辑计量单位事务 <br>
	 * @param table
	 * @param dictItemArr
	 * @return 
	 */
	public int ExecEditItem(Table table, String[] dictItemArr) throws Exception {
		
		// Reads the class id and basic flag by field name, the same way the add path does.
		String classId = "";//计量单位类别
		String iBasicFlag = "";//是否基本单位
		String iChangeRate = "";
		//获得计量单位类别id和是否基本单位标识
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if(field.getName().equalsIgnoreCase("cClassGUID")) {
				classId = dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("iBasicFlag")) {
				iBasicFlag = dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("iChangeRate")) {
				iChangeRate = dictItemArr[i];
			}
		}
		StringBuffer editSql = new StringBuffer();
		// buildEditSql fills editSql and returns the values bound to its placeholders.
		Object[] editParams = this.buildEditSql(table, dictItemArr, editSql);
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("select * ")
			.append("from CM_Unit ")
			.append("where cGUID=?");
		// The old row is read before the update on purpose; afterwards its previous class and flag
		// could no longer be compared with the new ones.
		List listsb = this.getList(sqlsb.toString(), new Object[]{dictItemArr[dictItemArr.length - 1]});
		this.updateSql(editSql.toString(), editParams);
		//类别变更且原为基本单位时，为原类别重新指定基本单位
		if(!listsb.isEmpty()) {
			String iBasicFlagsb = ((Map)listsb.get(0)).get("iBasicFlag") + "";
			String cClassGUIDsb = ((Map)listsb.get(0)).get("cClassGUID") + "";
			// If the unit changes class while it was the basic unit of its old class, that class
			// is left without one. dealAddEditUnit3 then promotes the old class's unit with the
			// lowest cCode.
			if(!cClassGUIDsb.equals(classId)) {
				if(iBasicFlagsb.equals("1")) {
					dealAddEditUnit3(cClassGUIDsb);
				}
			}
		}
		if(iBasicFlag.equals("1")) {
			dealAddEditUnit(classId, dictItemArr[dictItemArr.length-1]);
		} else {
			dealAddEditUnit2(classId, dictItemArr[dictItemArr.length-1]);
		}
		String cCodeLog = dictItemArr[0];
        LogService.log(table.getCnname(), "修改", "操作:修改 " + ((Field)table.getField().get(0)).getCnname() + ":" + cCodeLog);//记录日志
		return 1;
	}
	
	/**
	 * 方法描述：生成更新参数的SQL语句 <br>
	 * @param table
	 * @param dictItemArr
	 * @return String
	 */
	public String getEditSql(Table table, String[] dictItemArr) {
		// Builds an update with each value inlined in quotes and empty values written as null.
		// Fields whose key is "Y" (any case) form the where clause, joined with " and ", and they
		// also stay in the set list.
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ")
			.append(table.getName())
			.append(" set ");
		
		boolean first = true;
		boolean keyfirst = true;
		StringBuffer keysb = new StringBuffer();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			// Example: key field cCode "01" plus cName "kg" gives "update T set
			// cCode='01',cName='kg' where cCode='01'".
			if(field.getKey()!=null&&field.getKey().toUpperCase().equals("Y")) {
				if(keyfirst) {
					keysb.append(field.getName())
						.append("=")
						.append("'")
						.append(dictItemArr[i])
						.append("'");
					keyfirst = false;
				} else {
					keysb.append(" and ")
						.append(field.getName())
						.append("=")
						.append("'")
						.append(dictItemArr[i])
						.append("'");
				}
			}
			if(first) {
				if(dictItemArr[i].equals("")){
					sqlsb.append(field.getName())
						.append("=")
						.append("null");
					first = false;
				} else {
					sqlsb.append(field.getName())
						.append("=")
						.append("'")
						.append(dictItemArr[i])
						.append("'");
					first = false;
				}
			} else {
				if(dictItemArr[i].equals("")){
					sqlsb.append(",")
						.append(field.getName())
						.append("=")
						.append("null");
				} else {
					sqlsb.append(",")
						.append(field.getName())
						.append("=")
						.append("'")
						.append(dictItemArr[i])
						.append("'");
				}
			}
		}
		sqlsb.append(" where ")
			.append(keysb);
		return sqlsb.toString();
	}
	
	/**
	 * 方法描述：生成带参数的更新SQL语句，返回参数值 <br>
	 * @param table
	 * @param dictItemArr
	 * @param sqlsb 接收生成的SQL
	 * @return Object[]
	 */
	private Object[] buildEditSql(Table table, String[] dictItemArr, StringBuffer sqlsb) {
		// Same statement shape as getEditSql, but with placeholders. Set values are collected in
		// field order, and key values are appended after them because the where clause follows the
		// set clause. Example: cCode(key) "01", cName "kg", cMemo "" give "update T set
		// cCode=?,cName=?,cMemo=null where cCode=?" with params {"01","kg","01"}.
		List params = new ArrayList();
		List keyParams = new ArrayList();
		StringBuffer keysb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if(field.getKey()!=null&&field.getKey().toUpperCase().equals("Y")) {
				if(keysb.length() > 0) {
					keysb.append(" and ");
				}
				keysb.append(field.getName()).append("=?");
				keyParams.add(dictItemArr[i]);
			}
			// Every field appears in the set list, empty ones as null, so a comma before each
			// index above 0 is enough; the insert needs its first flag instead.
			if(i > 0) {
				sqlsb.append(",");
			}
			if(dictItemArr[i].equals("")) {
				sqlsb.append(field.getName()).append("=null");
			} else {
				sqlsb.append(field.getName()).append("=?");
				params.add(dictItemArr[i]);
			}
		}
		sqlsb.append(" where ").append(keysb);
		params.addAll(keyParams);
		return params.toArray();
	}
	
	/**
	 * 方法描述：将同一计量单位类别下其他单位的基本单位标志去掉
	 * @param classid 计量单位类别id
	 * @param id 当前计量单位id
	 */
	public void dealAddEditUnit(String classid, String id) {
		//计量单位增加或者修改时，如果选择基本单位，则同一计量单位类别下的基本单位标志去掉
		StringBuffer sql = new StringBuffer();
		// Leaves the row of id itself unchanged, so that unit keeps whatever flag its caller
		// wrote.
		sql.append("update CM_Unit ")
			.append("set iBasicFlag='0' ")
			.append("where cClassGUID=? and cGUID!=?");
		this.updateSql(sql.toString(), new Object[]{classid, id});
	}
	
	/**
	 * 方法描述：某个计量单位类别下没有基本单位时，将编码最小的单位指定为基本单位
	 * @param classid 计量单位类别id
	 */
	private void dealAddEditUnit3(String classid) {
		StringBuffer selectSql = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		// Ordering by cCode makes the first row the lowest code. A class with no units does
		// nothing.
		selectSql.append("select * from CM_Unit where cClassGUID=? order by cCode");
		List unitList = this.getList(selectSql.toString(), new Object[]{classid});
		if(!unitList.isEmpty()) {
			boolean has = false;
			for(int i = 0; i < unitList.size(); i++) {
				Map map = (Map)unitList.get(i);
				if((map.get("iBasicFlag") + "").equals("1")) {
					has = true;
					break;
				}
			}
			//没有找到基本单位时，将编码顺序小的置为基本单位
			if(!has) {
				Map map = (Map)unitList.get(0);
				// The promoted unit's iChangeRate is also forced to 1, since it becomes the
				// reference unit.
				sql.append("update CM_Unit set iBasicFlag='1',iChangeRate=1 where  cGUID=?");
				this.updateSql(sql.toString(), new Object[]{map.get("cGUID") + ""});
			}
			return;
		}
	}
	
	/**
	 * 方法描述：同类别的其他单位中没有基本单位时，将编码最小的单位指定为基本单位；
	 * 没有其他单位时，将当前单位指定为基本单位
	 * @param classid 计量单位类别id
	 * @param id 当前计量单位id
	 */
	public void dealAddEditUnit2(String classid, String id) {
		StringBuffer selectSql = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		// Excludes the current unit. If other units exist but none is basic, the lowest-coded of
		// them is promoted. If the class has no other units, the current unit itself becomes basic
		// with rate 1, even though its own flag was not "1".
		selectSql.append("select * from CM_Unit where cClassGUID=? and cGUID!=? ")
				.append(" order by cCode");
		List unitList = this.getList(selectSql.toString(), new Object[]{classid, id});
		if(!unitList.isEmpty()) {
			boolean has = false;
			for(int i = 0; i < unitList.size(); i++) {
				Map map = (Map)unitList.get(i);
				if((map.get("iBasicFlag") + "").equals("1")) {
					has = true;
					break;
				}
			}
			//没有找到基本单位时，将编码顺序小的置为基本单位
			if(!has) {
				Map map = (Map)unitList.get(0);
				sql.append("update CM_Unit set iBasicFlag='1',iChangeRate=1 where  cGUID=?");
				this.updateSql(sql.toString(), new Object[]{map.get("cGUID") + ""});
			}
			return;
		}
		sql.append("update CM_Unit set iBasicFlag='1',iChangeRate=1 where  cGUID=?");
		this.updateSql(sql.toString(), new Object[]{id});
	}
	
	/**
	 * 方法描述：获得计量单位类别下是否有计量单位
	 * @param paramMap
	 * @return Map
	 */
	public Map getiBasicFlag(Map paramMap) {
		Map rtnMap = new HashMap();
		// A missing id becomes the string "null" through the concatenation. sucflag is "true" when
		// at least one CM_Unit row has that class.
		String id = paramMap.get("id") + "";
		StringBuffer sql = new StringBuffer();
		sql.append("select cClassGUID from CM_Unit where cClassGUID=?");
		List list = this.getList(sql.toString(), new Object[]{id});
		if(!list.isEmpty()) {
			rtnMap.put("sucflag", "true");
		} else {
			rtnMap.put("sucflag", "false");
		}
		return rtnMap;
	}
	
	/**
	 * 方法描述：获得计量单位基本单位的id
	 * @param paramMap
	 * @return Map
	 */
	public Map getiBasicFlag2(Map paramMap) {
		Map rtnMap = new HashMap();
		String tableName = paramMap.get("tableName") + "";
		// The table name is concatenated into the SQL, so it is accepted only when made entirely
		// of word characters; anything else returns sucflag "false" at once.
		if(!tableName.matches("\\w+")) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		String id = paramMap.get("id") + "";
		StringBuffer sql = new StringBuffer();
		sql.append("select cGUID from ").append(tableName)
			.append(" where iBasicFlag=1 and cClassGUID=?");
		List list = this.getList(sql.toString(), new Object[]{id});
		if(!list.isEmpty()) {
			// Returns the cGUID of the first basic unit found for the class.
			Map map = (Map)list.get(0);
			String idTem = map.get("cGUID") + "";
			rtnMap.put("iBasicFlagID", idTem);
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
		rtnMap.put("sucflag", "false");
		return rtnMap;
	}

	/**
	 * 更新物料 CM_MatUnitRate 中的默认单位转换率
	 * @param unitClassId 计量单位类别id
	 * @param id 计量单位id
	 * @param name 计量单位名称
	 * @param rate 计量单位转换率
	 */
	private void updMatUnitRate(String unitClassId, String id, String name, String rate) {
		//查询计量单位分类设置的转换率类型
		String sqlFlag = "select iRateFlag from CM_UnitClass where cGUID=?" ;
		// The flag is read as a string. Any result other than "0", including null, goes on to
		// recompute rates.
		String iRateFlag = DbSvr.getDbService(null).getStringResult(sqlFlag, new Object[]{unitClassId});
		//转换率类型不为0时才需要修改物料的默认转换率
		if( !"0".equals(iRateFlag)) {
			//反算物料默认转换率
			String cMatGUID = null;
			StringBuffer sbSql = new StringBuffer();
			//物料单位转换
			sbSql.append("select m.cGUID,u.iChangeRate from CM_Material m")
			.append(" left join CM_Unit u on m.cUnitGUID = u.cGUID where u.cClassGUID = ?");
			// Selects each material whose default unit belongs to this class, together with that
			// default unit's rate.
			List<Map> lTemp = getList(sbSql.toString(), new Object[]{unitClassId});
			//循环更新
			if(lTemp != null && !lTemp.isEmpty()) {
				List<Eso> thelist = new ArrayList<Eso>();
				for(Map m : lTemp) {
					// Each material gets the new rate divided by its default unit's rate, rounded
					// half-up to 6 decimals. For example, rate "12" over base "1" gives 12.000000,
					// and "1" over "3" gives 0.333333. A blank rate throws NumberFormatException
					// and a zero base throws ArithmeticException.
					BigDecimal bdChangeRate = new BigDecimal(rate);//操作后的转换率（新）
					BigDecimal bdBasicRate  = new BigDecimal(m.get("iChangeRate") + "");//物料默认单位的转化率（基准）
					BigDecimal bdResult = bdChangeRate.divide(bdBasicRate, 6, BigDecimal.ROUND_HALF_UP);
					cMatGUID = m.get("cGUID") + "";
					StringBuffer sqlInsert = new StringBuffer();
					sqlInsert.append("insert into CM_MatUnitRate")
					.append("(cGUID, cMatGUID ,cUnitGUID, cUnitName, iChangeRate) values(?,?,?,?,?) ");
					// Each insert gets a freshly generated key. All inserts are gathered as Eso
					// entries and handed to executeAllEso in one call.
					String[] Arr = new String[]{SimpleKey.getInstance().genKey(),cMatGUID, id, name, MathUtil.toPlainString(bdResult)};
					Eso eso = new Eso(sqlInsert.toString(), Arr);
					thelist.add(eso);
				}
				DbSvr.getDbService(null).executeAllEso(thelist);
			}
		}
	}
	
	/**
	 * 方法描述：执行SQL语句并返回结果 <br>
	 * @param sql
	 * @return List
	 */
	public List getList(String sql) {
		// Passes an empty parameter array so plain SQL goes through the same DbSvr call as the
		// parameterized form.
		return DbSvr.getDbService(null).getListResult(sql, new Object[0]);
	}
	
	/**
	 * 方法描述：通过带参数的预编译执行sql语句 <br>
	 * @param sql
	 * @param obj
	 * @return List
	 */
	public List getList(String sql, Object[] obj) {
		return DbSvr.getDbService(null).getListResult(sql, obj);
	}
	
	/**
	 * 方法描述：执行SQL语句并返回结果 <br>
	 * @param sql
	 * @return int
	 */
	public int updateSql(String sql) {
		return DbSvr.getDbService(null).update(sql, new Object[0]);
	}
	
	/**
	 * 方法描述：通过带参数的预编译执行SQL语句 <br>
	 * @param sql
	 * @param obj
	 * @return int
	 */
	public int updateSql(String sql, Object[] obj) {
		return DbSvr.getDbService(null).update(sql, obj);
	}
	
	/*********************event************************/
	
	/**
	 * 方法描述：提交表单 <br>
	 * @param form
	 * @param bus
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The platform's SqlPlugin runs it in one transaction, rolled back when it throws.
		new SqlPlugin() {
			// The qualified CM_UnitDealing.this is needed because the anonymous class declares a
			// method with the same name; an unqualified call would recurse into itself.
			public void doSubmitInTransaction(AbstractForm form, DataMsgBus bus) {
				CM_UnitDealing.this.doSubmitInTransaction(form, bus);
			}
		}.doSubmitAction(form, bus);
	}
	
	/**
	 * 方法描述：在事务中提交表单，用于完成复合操作 <br>
	 * @param form
	 * @param dataMsgBus
	 */
	public void doSubmitInTransaction(AbstractForm form, DataMsgBus dataMsgBus) {
		// Dispatches on the bus action name set by addItem or editItem; any other action falls
		// through and does nothing.
		if(dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			try {
				this.ExecAddItem(table, dictItemArr);
			} catch (Exception e) {
				e.printStackTrace();
				// Wraps the checked exception because this method declares none. Rethrowing rather
				// than swallowing lets the failure leave the transaction callback.
				throw new RuntimeException(e);
			}
			return;
		} else if(dataMsgBus.isAction("ExecEditItem")) {
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			try {
				this.ExecEditItem(table, dictItemArr);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			return;
		}
	}
}
