/*
 * Maintains CM_BankLine records and their basic flag. Inserts and updates are built from a Table's
 * field list and a string array holding one value per field in the same order; the array's last
 * element is the record's cGUID. addItem and editItem only package the table and array into a
 * DataMsgBus under an action name. doSubmitAction hands the bus to a SqlPlugin whose callback
 * returns to doSubmitInTransaction, which dispatches to ExecAddItem or ExecEditItem. After each
 * write the basic flag is reconciled, either by clearing it on every other row or by making sure
 * some row keeps it.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***********************************************************************

 * Module:  CM_BankLineDealing.java

 * Description:  付款银行行处理

***********************************************************************/
public class CM_BankLineDealing {
	/**
	 * 获取当前选中银行账号币别的名称，无币别时取本币名称
	 */
	public Map getAccCurName(Map paramMap) {
		Map rtnMap = new HashMap();

		// A missing id becomes the string "null" through concatenation, which matches no account.
		String id = paramMap.get("id") + "";

		StringBuffer sql = new StringBuffer();
		// The CASE falls back to the native currency (iNative=1) when the account has no currency
		// GUID. The column alias reuses the name cCurGUID, which is the key read back below.
		sql.append(" select ").append(" case ")
		.append(" when cCurGUID is NULL ")
		.append(" then (select cName from GL_currency where iNative=1) ")
		.append(" ELSE (select cName from GL_currency where cGUID=cCurGUID)"
				+ "\t").append(" end as cCurGUID ").append(
		" from GL_Account where cGUID=?");

		List list = getList(sql.toString(), new Object[] { id });

		if (list != null && !list.isEmpty()) {
			Map map = (Map) list.get(0);
			String AccCurName = map.get("cCurGUID") + "";
			rtnMap.put("accCurName", AccCurName);

		} else {
			rtnMap.put("accCurName", "");
		}

		return rtnMap;

	}

	/**
	 * 判断本表中是否存在记录
	 */
	public Map getiBasicFlag(Map paramMap) {
		Map rtnMap = new HashMap();

		String id = paramMap.get("id") + "";

		StringBuffer sql = new StringBuffer();
		sql.append("select iBasicFlag from CM_BankLine ");

		// The query has no condition, so sucflag is "true" whenever the table holds any row at
		// all, whatever its flag.
		List list = getList(sql.toString());

		if (list != null && !list.isEmpty()) {
			rtnMap.put("sucflag", "true");

		} else {
			rtnMap.put("sucflag", "false");
		}

		return rtnMap;

	}

	/**
	 * 判断表中是否存在iBasicFlag为1的记录并获得它的id
	 */
	public Map getiBasicFlag2(Map paramMap) {
		Map rtnMap = new HashMap();

		String tableName = paramMap.get("tableName") + "";
		// Table names cannot be bound as parameters, so the name is checked against letters,
		// digits, underscore and dot before it is concatenated. Anything else answers "false"
		// without querying.
		if (!tableName.matches("[A-Za-z0-9_.]+")) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}

		StringBuffer sql = new StringBuffer();
		sql.append("select cGUID from ").append(tableName).append(
				" where iBasicFlag=1");

		List list = getList(sql.toString());

		if (list != null && !list.isEmpty()) {
			rtnMap.put("sucflag", "true");

			Map map = (Map) list.get(0);
			String id = map.get("cGUID") + "";
			rtnMap.put("iBasicFlagID", id);

		} else {
			rtnMap.put("sucflag", "false");
		}

		return rtnMap;

	}

	/**
	 * 新增数据
	 */
	public int addItem(Table table, String[] dictItemArr) throws Exception {

		// Returns 1 once the submit completes; the row count from ExecAddItem is not passed back.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	/**
	 * 执行新增数据
	 */
	public int ExecAddItem(Table table, String[] dictItemArr) throws Exception {

		// num counts the empty values, which are left out of both the column list and the
		// parameter array.
		int num = 0;

		String sql = "";
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();

		boolean first = true;
		// Example: fields cCode, cName and cRemark with values "01", "A" and "" give "insert into
		// T (cCode,cName) values (?,?)" and num 1. The first flag keeps the comma off the first
		// column actually written, even when earlier values were empty.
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

		sqlsb.append(") values (").append(sql_temp).append(")");

		sql = sqlsb.toString();

		String parentid = "";
		String classId = "";
		String iBasicFlag = "";
		boolean ileaf = false;

		String cCodeLog = "";

		String[] dictArr = new String[dictItemArr.length - num];

		// Columns are found by name, ignoring case. iLeaf only needs to exist in the table, while
		// the parent, class and flag values come from the matching array positions.
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);

			if (f.getName().equalsIgnoreCase("iLeaf")) {
				ileaf = true;

			}
			if (f.getName().equalsIgnoreCase("cParentID")) {
				parentid = dictItemArr[i];

			}
			if (f.getName().equalsIgnoreCase("cHeadGUID")) {
				classId = dictItemArr[i];
			}
			if (f.getName().equalsIgnoreCase("iBasicFlag")) {
				iBasicFlag = dictItemArr[i];
			}

		}

		// j is the next free slot in dictArr. An empty value decrements and then increments it, so
		// it stays put; a non-empty value is written and advances it, which keeps the parameters
		// in column order.
		int j = 0;
		for (int i = 0; i < table.getField().size(); i++) {
			if (dictItemArr[i].equals("")) {
				j--;

			} else {
				dictArr[j] = dictItemArr[i];

			}
			j++;

		}

		int r = updateSql(sql, dictArr);

		cCodeLog = dictItemArr[0];

		// 新增的不是根节点，则将新增表的父节点设置为非叶子节点
		if (ileaf && !parentid.equals("000000")) {
			String sql_0 = "update " + table.getName()
					+ " set iLeaf='0'  where cGUID=?";
			updateSql(sql_0, new Object[] { parentid });

		}
		// 将新增表单位的基本标志进行操作
		if (iBasicFlag.equals("1")) {
			dealAddEditUnit(classId, dictItemArr[(dictItemArr.length - 1)]);
		} else {
			dealAddEditUnit2(classId, dictItemArr[(dictItemArr.length - 1)]);

		}

		LogService.log(table.getCnname(), "新增", "操作:新增 "
				+ ((Field) table.getField().get(0)).getCnname() + ":"
				+ cCodeLog);

		return r;

	}

	/**
	 * 修改数据
	 */
	public int editItem(Table table, String[] dictItemArr) throws Exception {

		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	public int ExecEditItem(Table table, String[] dictItemArr) throws Exception {
		String classId = "";
		String iBasicFlag = "";
		for (int i = 0; i < table.getField().size(); i++) {

			Field field = (Field) table.getField().get(i);
			if (field.getName().equalsIgnoreCase("cHeadGUID")) {
				classId = dictItemArr[i];
			}
			if (field.getName().equalsIgnoreCase("iBasicFlag")) {
				iBasicFlag = dictItemArr[i];

			}

		}

		List params = new ArrayList();
		// The update uses bound parameters. Like the add path, it returns 1 regardless of how many
		// rows changed.
		String sql = buildEditSql(table, dictItemArr, params);
		updateSql(sql, params.toArray());

		if (iBasicFlag.equals("1")) {
			dealAddEditUnit(classId, dictItemArr[(dictItemArr.length - 1)]);
		} else {
			dealAddEditUnit2(classId, dictItemArr[(dictItemArr.length - 1)]);

		}

		String cCodeLog = dictItemArr[0];
		LogService.log(table.getCnname(), "修改", "操作:修改 "
				+ ((Field) table.getField().get(0)).getCnname() + ":" + cCodeLog);

		return 1;
	}

	/**
	 * Builds the same update as buildEditSql but embeds values as quoted literals, with single
	 * quotes doubled by escapeLiteral. Every field, keys included, appears in the SET list and
	 * empty values become null. The WHERE clause joins the key fields (getKey "Y" in any case)
	 * with and.
	 */
	public String getEditSql(Table table, String[] dictItemArr) {
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");

		boolean first = true;
		boolean keyfirst = true;
		StringBuffer keysb = new StringBuffer();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {
				if (keyfirst) {
					keysb.append(field.getName()).append("='").append(escapeLiteral(dictItemArr[i])).append("'");
					keyfirst = false;
				} else {
					keysb.append(" and ").append(field.getName()).append("='").append(escapeLiteral(dictItemArr[i])).append("'");
				}
			}

			if (first) {

				if (dictItemArr[i].equals("")) {
					sqlsb.append(field.getName()).append("=").append("null");
					first = false;

				} else {
					sqlsb.append(field.getName()).append("='").append(escapeLiteral(dictItemArr[i])).append("'");

					first = false;
				}
			} else {
				if (dictItemArr[i].equals("")) {
					sqlsb.append(",").append(field.getName()).append("=").append("null");
				} else {
					sqlsb.append(",").append(field.getName()).append("='").append(escapeLiteral(dictItemArr[i])).append("'");
				}
			}
		}

		sqlsb.append(" where ").append(keysb);
		return sqlsb.toString();
	}

	/**
	 * params is filled in placeholder order: all non-empty SET values first, then the key values
	 * held in keyParams, because the WHERE clause follows the SET list. Example: key cGUID "g1",
	 * cName "B" and cRemark "" give "update T set cGUID=?,cName=?,cRemark=null where cGUID=?" with
	 * params g1, B, g1.
	 */
	private String buildEditSql(Table table, String[] dictItemArr, List params) {
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");

		boolean first = true;
		StringBuffer keysb = new StringBuffer();
		List keyParams = new ArrayList();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getKey() != null && field.getKey().toUpperCase().equals("Y")) {
				if (keysb.length() > 0) {
					keysb.append(" and ");
				}
				keysb.append(field.getName()).append("=?");
				keyParams.add(dictItemArr[i]);
			}
			if (!first) {
				sqlsb.append(",");
			}
			first = false;
			if (dictItemArr[i].equals("")) {
				sqlsb.append(field.getName()).append("=").append("null");
			} else {
				sqlsb.append(field.getName()).append("=?");
				params.add(dictItemArr[i]);
			}
		}
		params.addAll(keyParams);

		sqlsb.append(" where ").append(keysb);
		return sqlsb.toString();
	}

	private String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * 对于新增和修改来说
	 * 
	 * @param id
	 */
	public void dealAddEditUnit(String classid, String id) {
		StringBuffer sql = new StringBuffer();

		// 将其他记录的基本标志设置为0
		sql.append("update CM_BankLine set iBasicFlag='0' where cGUID!=?");
		// This runs after the record itself has been written with flag 1, so clearing every other
		// row leaves it as the only flagged bank line.
		updateSql(sql.toString(), new Object[] { id });

	}

	public void dealAddEditUnit2(String classid, String id) {
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql = new StringBuffer();

		// 保证表中至少有一条记录的iBasicFlag为1

		sql_0.append("select * from CM_BankLine").append(" where ").append(" cGUID!=?");

		// If none of the other rows holds flag "1", the first row returned gets it. If there are
		// no other rows at all, this record gets it. Example: A(0) and B(0), with edited C saved
		// as 0, results in A being set to 1.
		List list_0 = getList(sql_0.toString(), new Object[] { id });

		if (list_0 != null && !list_0.isEmpty()) {

			boolean has = false;
			for (int i = 0; i < list_0.size(); i++) {
				Map map = (Map) list_0.get(i);
				String iBasicFlag = map.get("iBasicFlag") + "";

				if (iBasicFlag.equals("1")) {

					has = true;
					break;

				}

			}
			if (!has) {
				Map map = (Map) list_0.get(0);
				sql.append("update CM_BankLine").append(" set ").append(
						"iBasicFlag='1' ").append(" where ").append(" cGUID=?");
				updateSql(sql.toString(), new Object[] { map.get("cGUID") + "" });

			}

		} else {
			// 没有其他记录时，将当前记录的基本标志设置为1
			sql.append("update CM_BankLine").append(" set ").append("iBasicFlag='1'").append(" where ").append(" cGUID=?");
			updateSql(sql.toString(), new Object[] { id });

		}

	}

	/********************************** 公共方法 **********************************************/

	public List getList(String sql) {
		// Each helper gets the service from DbSvr.getDbService(null) and binds the array as
		// statement parameters; the one-argument forms pass an empty array.
		return DbSvr.getDbService(null).getListResult(sql, new Object[0]);
	}

	public List getList(String sql, Object[] obj) {
		return DbSvr.getDbService(null).getListResult(sql, obj);
	}

	public int updateSql(String sql) {
		return DbSvr.getDbService(null).update(sql, new Object[0]);
	}

	public int updateSql(String sql, Object[] obj) {
		return DbSvr.getDbService(null).update(sql, obj);
	}

	/********************************** 事务处理 **********************************************/

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The platform's SqlPlugin runs it in one transaction, rolled back when it throws.
		new SqlPlugin() {
			// The anonymous subclass routes the plugin's callback back to this instance's
			// dispatcher.
			public void doSubmitInTransaction(AbstractForm form, DataMsgBus bus) {
				CM_BankLineDealing.this.doSubmitInTransaction(form, bus);
			}
		}.doSubmitAction(form, bus);
	}

	public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus) {

		// Dispatch is by the action name set in addItem or editItem; an unknown action does
		// nothing.
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			try {
				ExecAddItem(table, dictItemArr);
			} catch (Exception e) {
				// Checked exceptions are wrapped in RuntimeException because this callback
				// declares none, which lets the failure propagate out to the plugin.
				throw new RuntimeException(e);
			}
			return;
		}

		if (dataMsgBus.isAction("ExecEditItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			try {

				ExecEditItem(table, dictItemArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}

	}

}
