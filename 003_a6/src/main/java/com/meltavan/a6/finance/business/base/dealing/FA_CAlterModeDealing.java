/*
 * Builds the grid XML and HTML table for the change items of a change-mode record, and saves that
 * record along with its FA_CAlterModeLine detail rows. addItem and editItem put their arguments in
 * a DataMsgBus under an action name. doSubmitAction passes the bus to doSubmitInTransaction, which
 * dispatches on that name to ExecAddItem or ExecEditItem. Each of these writes the header row with
 * SQL built per call, rewrites the detail rows through specAddBGX, and writes a log entry. The
 * class keeps no fields, and every database call goes through DbSvr.getDbService(null).
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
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

public class FA_CAlterModeDealing{
	/**
	 * 表格显示
	 */
	public Map productLineXml(Map paramM) {
		StringBuffer tempSB = new StringBuffer();
		Map rtnM = new HashMap();
		// Concatenating with "" turns a missing key into the text "null" rather than throwing.
		String id = paramM.get("id") + "";
		String addeditflag = paramM.get("addeditflag") + "";

		String sql = "select cGUID,cAlterItem from FA_CAlterModeLine where cHeadGUId=?";
		List list = null;
		// In add mode list stays null, so only the grid head is rendered.
		if (!addeditflag.equalsIgnoreCase("add")) {
			list = getList(sql, new Object[] { id });
		}

		tempSB.append(getFA_CAltertabText(list));
		rtnM.put("xml", tempSB.toString());
		return rtnM;
	}
	
	/**
	 * Returns grid XML: a head with one column element per entry of the parallel arrays, then one
	 * row per map in datalist.
	 */
	private String getFA_CAltertabText(List datalist) {
		StringBuffer tempSB = new StringBuffer();

		// These five arrays are parallel, so index i describes column i in each of them; a new
		// column needs an entry in every array.
		String[] title = { "序号", "变更项"};
		String[] name = { "GRID_COLUMNNUM", "cAlterItem"};
		String[] width = { "40", "370"};
		String[] type = { "ro", "coro"};
		String[] align = { "center", "left"};
		
		
		String sqlField = "";
		
		// The edition code chooses the filter on FA_ChangeField; any code other than G or S lists
		// every changeable field.
		if ( DictManager.getVersion().equalsIgnoreCase("G") ) {
			sqlField = "select cFieldCode,cFieldName from FA_ChangeField where cVersion like '%G%' and isChange=1";
		} else if ( DictManager.getVersion().equalsIgnoreCase("S") ) {
			sqlField = "select cFieldCode,cFieldName from FA_ChangeField where cVersion like '%S%' and isChange=1";
		} else {
			sqlField = "select cFieldCode,cFieldName from FA_ChangeField where isChange=1";
		}

		// option and optionShow are indexed by m, the count of combo columns seen so far, not by
		// column index i, so each combo column needs its own entry here in column order.
		String[] option = { sqlField};
		String[][] optionShow = { { "cFieldCode", "cFieldName"}};

		tempSB
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");

		// m表示有下拉框的列的第几列
		int m = 0;
		for (int i = 0; i < title.length; i++) {
			String typeTem = type[i];
			tempSB.append("<column width=\"").append(width[i]).append(
					"\" type=\"").append(typeTem).append("\" ").append("name=\"")
					.append(name[i]).append("\"").append(" align=\"").append(
							align[i]).append("\" sort=\"na\"> ").append(title[i]);

			StringBuffer optionSB = new StringBuffer();
			if (type[i].equalsIgnoreCase("coro")
					|| type[i].equalsIgnoreCase("co")) {
				// The option query runs once per combo column on each call, and its rows become
				// option elements with the code as value and the name as text.
				List optionlist = getList(option[m]);
				if (!optionlist.isEmpty()) {
					for (int j = 0; j < optionlist.size(); j++) {
						Map mapOption = (Map) optionlist.get(j);
						optionSB.append("<option value=\"").append(
								(mapOption.get(optionShow[m][0])) + "").append(
								"\">").append(
								(mapOption.get(optionShow[m][1])) + "").append(
								"</option>");

					}
				} else {
					// An empty result still yields one blank option, so the column keeps an option
					// element.
					optionSB.append("<option value=\"").append("").append(
							"\">").append("").append("</option>");
				}
				m++;
			}
			tempSB.append(optionSB.toString()).append("</column>");
		}
		tempSB.append(
				" <settings><colwidth>px</colwidth></settings></head>")
				;
		// A null or empty list leaves the document with the head only.
		if (datalist == null || datalist.isEmpty()) {

		} else {
			for (int i = 0; i < datalist
					.size(); i++) {
				Map mapData = (Map) datalist.get(i);
				StringBuffer guidSB = new StringBuffer();
				for (int j = 0; j < name.length; j++) {
					String value = "";

					
					// Column 0 holds a running row number starting at 1; the other columns are
					// read from the row map by column name.
					if(j==0){
						value = i + 1 + "";
					}else{
						value = mapData.get(name[j]) + "";
					}
					
					
					// A missing map value becomes "null" through concatenation and is rendered as
					// an empty cell.
					if (value.equalsIgnoreCase("null")) {
						value = "";
					}
					
					// A cell whose value equals cDeptGUId, in any case, is written as cDeptGUID.
					if(value.equalsIgnoreCase("cDeptGUId")){
						value = "cDeptGUID";
					}
					
					guidSB.append("<cell><![CDATA[").append(value).append(
							"]]></cell>");

				}
				// The row id is the detail row's cGUID.
				String guidId = mapData.get("cGUID") + "";
				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB);
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");

		return tempSB.toString();
	}
	
	
	/**
	 * Returns the HTML in "html" (a table of item rows plus add and delete buttons) and the
	 * comma-joined item codes in "value".
	 */
	public Map getFA_CAltertabXml(String id,String addeditflag) {
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		StringBuffer tempSB = new StringBuffer();

		tempSB.append("<table id=\"altertable\" width=\"100%\"><tr><td width=\"80%\" vAlign=\"top\"><div>" +
				"<table border=1px width=\"100%\" id=\"parameterTable\"><tr><th width=\"5%\">&nbsp;</th>" +
				"<th width=\"15%\">序号</th><th width=\"80%\">变更项</th></tr>");
		
		
		// In edit mode the rows and codes come from the database; in add mode the table has
		// headers only and value is empty.
		if(!addeditflag.equalsIgnoreCase("add")){
			Map textMap = getFA_CAltertabText(id);
			
			String html = textMap.get("html")+"";
			String value = textMap.get("value")+"";
			rtnMap.put("value", value);
	
			tempSB.append(html);
		}else{
			rtnMap.put("value", "");
			
		}
		
	
		tempSB.append("</table></div></td><td width=\"20%\" vAlign=\"top\">")
		.append("<button class=\"btn2\" value=\"增加\" onclick=\"addparameter()\" >增加</button>").append("<br>")
		.append("<br>").append("<button class=\"btn2\" value=\"删除\" onclick=\"delparameter()\" >删除</button>")
			.append("</td></tr>");		


		tempSB.append("</table>");
		rtnMap.put("html",tempSB.toString());
		return rtnMap;
	}
	
	/**
	 * Only lines whose cAlterItem matches an FA_ChangeField code are returned by the inner join.
	 * Row n gets a checkbox named cCode<n> that holds the code and a read-only text box named
	 * cName<n>; codes A and B give value "A,B".
	 */
	public Map getFA_CAltertabText(String id) {
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		boolean first = true;
		StringBuffer tempSB = new StringBuffer();
		StringBuffer TemValue = new StringBuffer();
		

		StringBuffer sql_0 = new StringBuffer();
		sql_0.append("select FA_CAlterModeLine.cGUID cGUID, FA_ChangeField.cFieldCode cCode,FA_ChangeField.cFieldName cName from FA_CAlterModeLine,FA_ChangeField ")
			.append("where FA_CAlterModeLine.cAlterItem=FA_ChangeField.cFieldCode and FA_CAlterModeLine.cHeadGUId=?");
		
		List list_0 = getList(sql_0.toString(), new Object[] { id });
		if (!list_0.isEmpty()) {

			for (int i = 0; i < list_0.size(); i++) {
				Map map_0 = (Map) list_0.get(i);

				tempSB.append("<tr>")
					.append("<td>")
					.append("<input type=\"checkbox\" style='width:20' name=\"cCode")
					.append(i+1)
					.append("\"")
					.append(" value=\"")
					.append(map_0.get("cCode"))
					.append("\">")
					.append("</td>")
					.append("<td>")
					.append(i+1)		
					.append("</td>")
					.append("<td>")
					.append("<input type=\"text\" value=\"")
					.append(map_0.get("cName"))
					.append("\" name=\"cName")
					.append(i+1)
					.append("\"")
					.append(" onfocus='ExecSetModBgx(this);this.blur();' readonly>")
					.append("</td></tr>");
				// first keeps a comma from being placed before the first code.
				if (first) {
					TemValue.append(map_0.get("cCode"));
					first = false;
					
				} else {
					TemValue.append(",").append(map_0.get("cCode"));
				}

			}
		}
		rtnMap.put("html",tempSB.toString());
		rtnMap.put("value",TemValue.toString());
		return rtnMap;
	}
	

	/** 新增 */
	public int addItem(Table table, String[] dictItemArr ,String valueparameter) throws Exception {
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("valueparameter", valueparameter);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	/** 实现新增的底层实现 */
	public int ExecAddItem(Table table, String[] dictItemArr,String valueparameter)
			throws Exception {

		// num counts the empty values; those fields are left out of the insert.
		int num = 0;

		String sql = "";
		StringBuffer sqlsb = new StringBuffer();
		// Entry i of dictItemArr is paired with field i of the table, so the array needs at least
		// as many entries as the table has fields.
		sqlsb.append("insert into ").append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();
		boolean first = true;
		
		String cVersion="";
		// cVersion is S, B or G to match the edition, and otherwise empty.
		if ( DictManager.getVersion().equalsIgnoreCase("S") ) {
			cVersion="S";
		} else if ( DictManager.getVersion().equalsIgnoreCase("B") ) {
			cVersion="B";
		} else if ( DictManager.getVersion().equalsIgnoreCase("G") ) {
			cVersion="G";
		}
		
		
		for (int i = 0; i < table.getField().size(); i++) {

			Field field = (Field) table.getField().get(i);

			// first stays true until a non-empty value has been written, so only later columns get
			// a leading comma.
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

		// cVersion is always the last column, with its own placeholder.
		sqlsb.append(",cVersion) values (").append(sql_temp).append(",?)");

		sql = sqlsb.toString();
		String parentid = "";
		boolean ileaf = false;
		String cCodeLog="";

		// Sized as the non-empty values plus one slot for cVersion; with four fields and values
		// [a,"",c,d], num is 1 and dictArr becomes [a,c,d,version].
		String[] dictArr = new String[dictItemArr.length - num+1];
		int j = 0;
		// j is the write position; for an empty entry the decrement and the increment cancel out,
		// so the next value fills the same slot.
		for (int i = 0; i < table.getField().size(); i++) {

			if (dictItemArr[i].equals("")) {
				// 如果为空则跳过
				j--;
			} else {
				dictArr[j] = dictItemArr[i];
			}
			j++;
		}
		
		dictArr[dictArr.length-1] = cVersion;

		// The bound values keep field order, which matches the column order of the statement.
		int r = updateSql(sql, dictArr);

		// Checks whether the table has an iLeaf column and takes the value submitted for
		// cParentID.
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);

			if (f.getName().equalsIgnoreCase("iLeaf")) {
				ileaf = true;
			}
			if (f.getName().equalsIgnoreCase("cParentID")) {
				parentid = dictItemArr[i];
			}
		}
		
		// The first value is used as the record label in the log message.
		cCodeLog = dictItemArr[0];

		// When the table has iLeaf and the parent is not the fixed value 000000, the parent row's
		// iLeaf is set to '0'.
		if (ileaf && (!parentid.equals("000000"))) {
			String sql_0 = "update "+table.getName()+" set iLeaf='0'  where cGUID=?";
			updateSql(sql_0, new Object[] { parentid });
		}

		/**操作关系表*/		
		specAddBGX(dictItemArr[dictItemArr.length-1],valueparameter);
		
		/**系统日志*/
		LogService.log(table.getCnname(), "新增", "操作:新增 "
				+ ((Field) table.getField().get(0)).getCnname() + ":"
				+cCodeLog);
		
		
		// Returns the row count from the insert; the later parent and detail updates do not change
		// it.
		return r;
	}

	/** 修改 */
	public int editItem(Table table, String[] dictItemArr,String valueparameter)
			throws Exception {
		// Same hand-off as addItem, under the ExecEditItem action.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("valueparameter", valueparameter);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	/** 实现修改的底层方法 */
	public int ExecEditItem(Table table, String[] dictItemArr,String valueparameter)
			throws Exception {


		// buildEditSql fills params in placeholder order, SET values first and key values after,
		// which matches the order of the ? marks.
		List<Object> params = new ArrayList<Object>();
		String sql = buildEditSql(table, dictItemArr, params);
		
		updateSql(sql, params.toArray());
		
		/**操作关系表*/		
		specAddBGX(dictItemArr[dictItemArr.length-1],valueparameter);

		// The first value labels the log entry, as in ExecAddItem.
		String cCodeLog = dictItemArr[0];
		
		/**系统日志*/
		LogService.log(table.getCnname(), "修改", "操作:修改 "
				+ ((Field) table.getField().get(0)).getCnname() + ":"
				+cCodeLog);

		return 1;
	}

	/**
	 * With null params, values are written inline as quoted literals with single quotes doubled,
	 * so it's becomes 'it''s'.
	 */
	public String getEditSql(Table table, String[] dictItemArr) {
		return buildEditSql(table, dictItemArr, null);
	}

	/**
	 * Every field is placed in SET, including key fields; fields whose key is Y, in any case, also
	 * appear in WHERE, joined by and. Empty values are written as the literal null and add no
	 * parameter.
	 */
	private String buildEditSql(Table table, String[] dictItemArr, List<Object> params) {

		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");
		boolean first = true; // 用于判断是否是第一个条件，第一个不需要加逗号，其余加逗号
		boolean keyfirst = true; // 用于判断是否是主键，主键需要作为where后面的条件
		StringBuffer keysb = new StringBuffer();
		// Key values are gathered separately so they can follow all SET values in params.
		List<Object> keyParams = params == null ? null : new ArrayList<Object>();

		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			// 根据主键判断是否是where后面的条件
			if ((field.getKey() != null) && field.getKey().toUpperCase().equals("Y")) {

				// keyfirst keeps " and " from being placed before the first key condition.
				if (keyfirst) {
					keysb.append(field.getName()).append("=");
					appendValue(keysb, dictItemArr[i], keyParams);
					keyfirst = false;
				} else {
					keysb.append(" and ").append(field.getName()).append("=");
					appendValue(keysb, dictItemArr[i], keyParams);
				}
			}

			// 给属性赋值
			if (first) {
				// An empty value sets the column to SQL null and adds nothing to params.
				if (dictItemArr[i].equals("")) {
					sqlsb.append(field.getName()).append("=").append("null");
					first = false;
				} else {
					sqlsb.append(field.getName()).append("=");
					appendValue(sqlsb, dictItemArr[i], params);
					first = false;
				}
			} else {
				if (dictItemArr[i].equals("")) {
					sqlsb.append(",").append(field.getName()).append("=").append(
							"null");
				} else {
					sqlsb.append(",").append(field.getName()).append("=");
					appendValue(sqlsb, dictItemArr[i], params);
				}
			}
		}

		// Key parameters are appended last because the WHERE clause comes after SET.
		if (params != null) {
			params.addAll(keyParams);
		}
		sqlsb.append(" where ").append(keysb);
		return sqlsb.toString();
	}

	/**
	 * With a list, it appends a ? placeholder and records the value; with null, it inlines the
	 * value as a quoted literal.
	 */
	private void appendValue(StringBuffer sb, String value, List<Object> params) {
		if (params != null) {
			sb.append("?");
			params.add(value);
		} else {
			sb.append("'").append(value.replace("'", "''")).append("'");
		}
	}

	
	
	/**操作关系表函数*/	
	private void specAddBGX(String id, String AccountLine) {
		// One array is reused for every insert, and its three slots are overwritten before each
		// call.
		String[] ItemArr = new String[3];
				
		String[] AccountLineArr = AccountLine.split(",");
		
		// All existing lines for the header are deleted first, so the detail set is replaced
		// rather than merged. A blank AccountLine therefore clears every line.
		delBGX(id);

		if(AccountLine.trim().equals("")){
			return ;
		}

		for (int i = 0; i < AccountLineArr.length; i++) {
			
			// Duplicates keep only their last occurrence; for "A,B,A" the first A is skipped, then
			// B and the second A are inserted. Codes are compared and stored without trimming.
			boolean check = checkAdd(i,AccountLineArr);
			
			if (AccountLineArr[i].trim().equals("") || (!check)) {
				continue;
			}

			// Each detail row gets a new key from SimpleKey.
			String GUID = SimpleKey.getInstance().genKey();
			ItemArr[0] = GUID;
			ItemArr[1] = id;
			ItemArr[2] = AccountLineArr[i];

			setBGX(ItemArr);
		}

	}
	
	/**
	 * Follows cParentId upward from the given id. It returns sucflag "true" once a row's parent
	 * matches the fixed id U3FA00000000000317 (compared ignoring case), and "false" if a row is
	 * missing or 1000 steps pass. Example: X has parent Y and Y has that fixed parent, so two
	 * queries run and the result is true.
	 */
	public Map checkParent(Map paramM){
		Map rtnM = new HashMap();
		String id = paramM.get("id")+"";
		
		for(int i=0;;i++){
			// 超过层级上限视为失败
			if(i==1000){
				rtnM.put("sucflag", "false");
				return rtnM;
			}
			StringBuffer sql = new StringBuffer();
			sql.append("select * from FA_CAlterMode where cGUID=?");
			List list = getList(sql.toString(), new Object[] { id });
			// A missing row at any level, including the starting id, ends with "false".
			if(list.isEmpty()){
				rtnM.put("sucflag", "false");
				return rtnM;
			}
			Map map = (Map) list.get(0);
			String parentId = map.get("cParentId")+"";
			if(parentId.equalsIgnoreCase("U3FA00000000000317")){
				break;
			}else{
				id = parentId;
			}
		}
		
		rtnM.put("sucflag", "true");
		return rtnM;
	}
	
	/**
	 * Returns false when the same code appears again later in the array, which lets the later copy
	 * be the one inserted.
	 */
	private boolean checkAdd(int i, String[] AccountLineArr) {
		String checkItem = AccountLineArr[i];
		
		for(int j=i+1;j<AccountLineArr.length;j++){
			
			if(checkItem.equals(AccountLineArr[j])){
				return false;
			}
			
		}		
				
		return true;
	}

	/**
	 * Removes every detail line of the given header.
	 */
	private void delBGX(String id) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("delete from FA_CAlterModeLine where cHeadGUId=?");
		
		updateSql(sql.toString(), new Object[] { id });
		
	}
	
	/**
	 * ids must be ordered as cGUId, cHeadGUId, cAlterItem to match the placeholders.
	 */
	private void setBGX(String[] ids) {
	
		StringBuffer sql = new StringBuffer();
		sql
				.append("insert into FA_CAlterModeLine(cGUId,cHeadGUId,cAlterItem) values(?,?,?)");
		
		updateSql(sql.toString(),ids);
	}
	
	
	/**
	 * Runs the query with an empty parameter array on the default database service.
	 */
	public List getList(String sql) {
		return DbSvr.getDbService(null).getListResult(sql,
				new Object[] {});
	}

	public List getList(String sql, Object[] obj) {
		return DbSvr.getDbService(null).getListResult(sql, obj);
	}

	public int updateSql(String sql) {
		return DbSvr.getDbService(null).update(sql, new Object[] {});
	}

	public int updateSql(String sql, Object[] obj) {
		return DbSvr.getDbService(null).update(sql, obj);
	}

	/**
	 * Passes straight through; form is unused on both paths.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		doSubmitInTransaction(form, bus);
	}

	public void doSubmitInTransaction(AbstractForm form, DataMsgBus dataMsgBus) {
		
		// Dispatches on the action name set by addItem or editItem. Checked exceptions are wrapped
		// in RuntimeException, and a bus with any other action does nothing.
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			String valueparameter = dataMsgBus.getValue("valueparameter")+"";
			try {
				this.ExecAddItem(table, dictItemArr, valueparameter);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}

		if (dataMsgBus.isAction("ExecEditItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			String valueparameter = dataMsgBus.getValue("valueparameter")+"";
			try {
				this.ExecEditItem(table, dictItemArr, valueparameter);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}

	}
}
