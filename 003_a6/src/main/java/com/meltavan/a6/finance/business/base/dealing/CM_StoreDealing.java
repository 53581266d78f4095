/*
 * Inserts and updates store records from a Table's field list and a parallel string array whose
 * last element is the store's cGUID. Every statement runs on the DbSvr the caller passes in.
 * addItem and editItem put the table, array and DbSvr on a DataMsgBus, and doSubmitAction calls
 * doSubmitInTransaction directly, which dispatches on the action name. When the iPositionFlag
 * value is "1", adding a store also inserts one default position row into CM_Position under a code
 * not yet used there. Editing with any other value deletes all positions of that store.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************

 * Module:  CM_StoreDealing.java

 * Description:  付款仓库处理

 * 
***********************************************************************/
public class CM_StoreDealing {

	
	/**
	 * 新增数据
	 */
	public int addItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {

		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		// The DbSvr travels on the bus so that the executing methods run on the caller's service
		// instead of looking one up.
		dataMsgBus.send("dbsvr", dbsvr);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	/**
	 * 执行新增数据
	 */
	public int ExecAddItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {

		// Empty values are skipped in both the column list and the parameter array. Example:
		// fields cCode, cName and cRemark with "S01", "Main" and "" give two columns, two
		// placeholders and num 1.
		int num = 0;

		String sql = "";
		// The last element is the store's cGUID, which the default position is linked to.
		String cGUID = dictItemArr[(dictItemArr.length - 1)];

		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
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

		sqlsb.append(") values (").append(sql_temp).append(")");

		sql = sqlsb.toString();
		String parentid = "";
		String iBasicFlag = "";
		boolean ileaf = false;

		String cCodeLog = "";
		String cNameLog = "";
		String[] dictArr = new String[dictItemArr.length - num];

		// j stays put on an empty value and advances after each written one, so dictArr holds the
		// non-empty values in column order.
		int j = 0;
		for (int i = 0; i < table.getField().size(); i++) {
			if (dictItemArr[i].equals("")) {
				j--;

			} else {
				dictArr[j] = dictItemArr[i];

			}
			j++;

		}

		int r = updateSql(sql, dictArr, dbsvr);

		// Columns are matched by name, ignoring case, after the insert has run. The iPositionFlag
		// value decides whether a default position is created.
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			if (f.getName().equalsIgnoreCase("iLeaf")) {
				ileaf = true;

			}
			if (f.getName().equalsIgnoreCase("cParentID")) {
				parentid = dictItemArr[i];

			}

			if (f.getName().equalsIgnoreCase("iPositionFlag")) {
				iBasicFlag = dictItemArr[i];
			}

			if (f.getName().equalsIgnoreCase("cName")) {
				cNameLog = dictItemArr[i];
			}
		}

		cCodeLog = dictItemArr[0];

		// The position is created after the store row exists and before the parent's iLeaf update.
		if (iBasicFlag.equals("1")) {
			dealAddUnit(cCodeLog, cNameLog, cGUID, dbsvr);
		}

		// 新增的不是根节点，则将新增表的父节点设置为非叶子节点
		if (ileaf && !parentid.equals("000000")) {
			String sql_0 = "update " + table.getName() + " set iLeaf='0'  where cGUID=?";
			updateSql(sql_0, new Object[] { parentid }, dbsvr);

		}

		LogService.log(table.getCnname(), "新增", "操作:新增 "
				+ ((Field) table.getField().get(0)).getCnname() + ":"
				+ cCodeLog);

		return r;

	}

	/**
	 * 修改数据
	 */
	public int editItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {

		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("dbsvr", dbsvr);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	public int ExecEditItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {

		// The update runs first with bound parameters. Afterwards the flag decides, in
		// dealEditUnit, whether the store's positions are removed.
		List params = new ArrayList();
		String sql = buildEditSql(table, dictItemArr, params);
		updateSql(sql, params.toArray(), dbsvr);
		String iBasicFlag = "";
		String cCodeLog = dictItemArr[0];
		String cNameLog = "";
		for (int i = 0; i < table.getField().size(); i++) {

			Field field = (Field) table.getField().get(i);
			if (field.getName().equalsIgnoreCase("iPositionFlag")) {
				iBasicFlag = dictItemArr[i];

			}
			if (field.getName().equalsIgnoreCase("cName")) {
				cNameLog = dictItemArr[i];
			}

		}

		dealEditUnit(cCodeLog, cNameLog, iBasicFlag, dictItemArr[(dictItemArr.length - 1)], dbsvr);

		LogService.log(table.getCnname(), "修改", "操作:修改 "
				+ ((Field) table.getField().get(0)).getCnname() + ":" + cCodeLog);

		return 1;

	}

	/**
	 * Builds the same update as buildEditSql but with quoted literals whose single quotes are
	 * doubled. The SET list covers every field with empty values written as null, and the WHERE
	 * clause ANDs the key fields.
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
	 * params ends up as the non-empty SET values followed by the key values, matching placeholder
	 * order. Example: key cGUID "g1", cName "B" and cRemark "" give params g1, B, g1.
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
	 * 用于建立默认仓位的关系
	 * 
	 * @param cCodeLog
	 *            仓库编号
	 * @param cNameLog
	 *            仓库名称
	 * @param id
	 *            仓库id
	 * @param dbsvr
	 */
	private void dealAddUnit(String cCodeLog, String cNameLog, String id, DbSvr dbsvr) {
		// Probes codes made of the store code plus a counter until CM_Position has no such cCode,
		// then inserts the default position under that code. Counters below 1000 are padded to
		// four digits, so store "S01" tries "S010000", then "S010001"; from 1000 on the digits are
		// appended as they are.
		int i = 0;

		while (true) {
			StringBuffer sql = new StringBuffer();
			StringBuffer codeTem = new StringBuffer();

			String code = "";
			String numLog = "";
			if (i < 10) {
				numLog = "000" + i;

				codeTem.append(cCodeLog).append(numLog);

			} else if (i < 100) {
				numLog = "00" + i;

				codeTem.append(cCodeLog).append(numLog);

			} else if (i < 1000) {
				numLog = "0" + i;

				codeTem.append(cCodeLog).append(numLog);

			} else {
				numLog = "" + i;

				codeTem.append(cCodeLog).append(numLog);

			}

			// Codes over 50 characters are cut so the result is 49 long. Example: a 48-character
			// store code with counter "0000" keeps its first 45 characters plus "0000".
			if (codeTem.toString().length() > 50) {
				if ((numLog + "").length() > 48) {
					cCodeLog = "mr";
					i = 1;
					code = "mr0000";

				} else {
					code = cCodeLog.substring(0, (49 - numLog.length())) + numLog;

				}

			} else {
				code = codeTem.toString();
			}

			sql.append("select * from CM_Position where cCode=?");

			List list = getList(sql.toString(), new Object[] { code }, dbsvr);
			if (list.isEmpty()) {
				StringBuffer sqlAdd = new StringBuffer();
				String arr[] = new String[8];
				// The new position gets a generated key, is linked to the store id, and is stored
				// as a leaf under root "000000" with iDefaultFlag 1.
				arr[0] = SimpleKey.getInstance().genKey();
				arr[1] = code;
				arr[2] = "默认货位";
				arr[3] = id;
				arr[4] = "1";
				arr[5] = "000000";
				arr[6] = "系统建立的默认货位";
				arr[7] = "1";

				sqlAdd.append(
						"insert into CM_Position (cGUID,cCode,cName,cStoreGUID,iLeaf,cParentID,cRemark,iDefaultFlag)" + "values(?,?,?,?,?,?,?,?)");
				updateSql(sqlAdd.toString(), arr, dbsvr);

				break;

			} else {
				i++;
			}

		}
	}

	public void dealEditUnit(String cCodeLog, String cNameLog, String iBasicFlag, String id, DbSvr dbsvr) {
		StringBuffer sql = new StringBuffer();

		// Any flag other than "1" deletes every position of this store. That includes an empty
		// string, which is what arrives when the table lacks iPositionFlag.
		if (!iBasicFlag.equals("1")) {
			sql.append("delete from CM_Position where cStoreGUID=?");
			updateSql(sql.toString(), new Object[] { id }, dbsvr);
		}

	}

	/********************************** 公共方法 **********************************************/

	public List getList(String sql, DbSvr dbsvr) {
		// Thin wrappers over the given DbSvr, binding the array as parameters; updateBatchSql
		// hands the list to executeAllEso.
		return dbsvr.getListResult(sql, new Object[0]);
	}

	public List getList(String sql, Object[] obj, DbSvr dbsvr) {
		return dbsvr.getListResult(sql, obj);
	}

	public int updateSql(String sql, DbSvr dbsvr) {
		return dbsvr.update(sql, new Object[0]);
	}

	public int updateSql(String sql, Object[] obj, DbSvr dbsvr) {
		return dbsvr.update(sql, obj);
	}

	public int updateSql(String sql, Object[] obj, int[] type, DbSvr dbsvr) {
		return dbsvr.update(sql, obj, type);
	}

	public void updateBatchSql(List thelist, DbSvr dbsvr) {
		dbsvr.executeAllEso(thelist);
	}

	/********************************** 事务处理 **********************************************/

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// No SqlPlugin wraps this call; the dispatch runs directly on the passed DbSvr.
		doSubmitInTransaction(form, bus);
	}

	public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus) {

		// Dispatch is by action name and an unknown action does nothing. Checked exceptions are
		// wrapped so they can leave this void method.
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			DbSvr dbsvr = (DbSvr) dataMsgBus.getValue("dbsvr");
			try {
				ExecAddItem(table, dictItemArr, dbsvr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}

		if (dataMsgBus.isAction("ExecEditItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			DbSvr dbsvr = (DbSvr) dataMsgBus.getValue("dbsvr");
			try {

				ExecEditItem(table, dictItemArr, dbsvr);
			} catch (Exception e) {
				// The edit path prints the stack trace before rethrowing, while the add path only
				// rethrows.
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			return;
		}

	}

}
