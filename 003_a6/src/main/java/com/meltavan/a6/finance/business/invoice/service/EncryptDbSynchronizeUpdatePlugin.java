/*
 * Saves a master record and its detail rows from a submitted form into two tables, writing every
 * column except cguid through the EncryptByKey and Key_GUID SQL functions with
 * EncryptContext.invoiceKey. doSubmitInTransaction runs the mounted before-actions, reads the
 * stored rows back decrypted through the EncryptContext.selectField template, then builds delete,
 * insert or update statements, executes them and runs the mounted after-save listeners. Each query
 * and execute is bracketed by service.beforeQuery and service.afterQuery, with afterQuery in a
 * finally block. Column lists are looked up once with SQLTypeMapping.blindDefine and cached.
 * Detail rows are handled only when list, listTable, listPk and listFk are all set.
 */
package com.meltavan.a6.finance.business.invoice.service;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SQLTypeMapping;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.db.TimestampWatcher;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.template.db.IBeforeAction;
import com.meltavan.platform.template.db.IBeforeEach;
import com.meltavan.platform.template.db.IOnException;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.veng.core.FormAgent;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class EncryptDbSynchronizeUpdatePlugin extends SqlPlugin implements ExtendPoint {
	
	/**
	 * Key under which the submitted detail rows arrive on the DataMsgBus, as a list of maps.
	 */
	protected String list = null;

	protected String table = null;

	protected String listTable = null;

	protected String mainPk = null;

	protected String listPk = null;

	protected String listFk = null;

	protected String deleteAction = null;

	protected String canDeleteNull = null;

	/**
	 * Detail and master column names, filled on the first submit and reused by every later submit
	 * on this instance.
	 */
	private String[] listfield = null;

	private String[] fields = null;

	/**
	 * When true, stored rows are checked and updated through TimestampWatcher, and a vanished row
	 * raises its over-data exception.
	 */
	private boolean checkTimeStamp = true;

	protected List<IBeforeAction> beforesave = null;

	protected List<SubmitListener> aftersave = null;

	protected IBeforeEach beforeEach = null; 
	
	protected IOnException onException = null; 	
		
	private EncryptService service = new EncryptService();

		
	/**
	 * Blank values are ignored, so a blank setting never clears an earlier one. Names match
	 * case-insensitively, key column names are lowercased, and any other name goes to the
	 * superclass.
	 */
	@Override
	public void setValue(String name, String value) {
		if (StringUtils.isBlank(value)) {
			return;
		} else if ("Table".equalsIgnoreCase(name)) {
			this.table = value;
		} else if ("listTable".equalsIgnoreCase(name)) {
			setListTable(value);
		} else if ("mainPK".equalsIgnoreCase(name)) {
			this.mainPk = value.toLowerCase();
		} else if ("listPK".equalsIgnoreCase(name)) {
			this.listPk = value.toLowerCase();
		} else if ("listFK".equalsIgnoreCase(name)) {
			this.listFk = value.toLowerCase();
		} else if ("deleteAction".equalsIgnoreCase(name)) {
			this.deleteAction = value;
		} else if ("canDeleteNull".equalsIgnoreCase(name)) {
			this.canDeleteNull = value;
		} else
			super.setValue(name, value);
	}

	public void onInitialize(FormAgent fa) {
		String gridName = this.list;
		if (StringUtil.isBlank(this.list)) {
			return;
		}
		if (fa.getBasicWidget(gridName) == null) {
			return;
		}

	}

	/**
	 * One object implementing several hook interfaces is registered under each. Before-actions and
	 * after-save listeners pile up in mount order, while beforeEach and onException keep only the
	 * last one mounted.
	 */
	public void mountPlugin(final Object o) {
		if (o instanceof IBeforeAction) {
			if (this.beforesave == null) {
				this.beforesave = new ArrayList<IBeforeAction>();
			}
			this.beforesave.add((IBeforeAction) o);
		}
		if (o instanceof IBeforeEach) {
			this.beforeEach = (IBeforeEach) o;
		}
		if (o instanceof SubmitListener) {
			if (this.aftersave == null) {
				this.aftersave = new ArrayList<SubmitListener>();
			}
			this.aftersave.add((SubmitListener) o);
		}
		if (o instanceof IOnException) {
			this.onException = (IOnException) o;
		}
	}

	/**
	 * Returns {mainRow, subRows}, or null when table or mainPk is unset or no master row has that
	 * key. subRows stays null without a detail table. It relies on fields and listfield already
	 * being filled by doSubmitInTransaction.
	 */
	private Object[] loadBillData(DbSvr svr, String mainCguid) {
		Map<String, Object> mainRow = null;
		List<Map> subRows = null;
		Object[] result = null;

		if ((this.table != null) && (this.mainPk != null)) {
			StringBuffer msql = new StringBuffer("select ");
			for (String f : fields) {
				// The cguid column is selected as is; every other column goes through the
				// selectField template with its name put in place of "fieldName".
				if (!"cguid".equalsIgnoreCase(f)) {
					msql.append(EncryptContext.selectField.replaceAll("fieldName", f)).append(",");
				} else {
					msql.append(f).append(",");
				}
				
			}
			// Drops the one trailing comma, e.g. "select cguid,x," becomes "select cguid,x".
			msql = new StringBuffer(msql.toString().replaceAll(",$", ""));
			msql.append(" from ").append(this.table).append(" t where ").append("t.").append(this.mainPk).append(" = ? ");
			service.beforeQuery(svr);
			try {
				mainRow = svr.getOneRecorder(svr.addLock(msql.toString()), new Object[] { mainCguid });
			} finally {
				service.afterQuery(svr);
			}
		}
		if ((mainRow != null) && (!mainRow.isEmpty())) {
			if (hasSubTable()) {
				StringBuffer ssql = new StringBuffer("select ");
				for (String f : listfield) {
					if (!"cguid".equalsIgnoreCase(f)) {
						ssql.append(EncryptContext.selectField.replaceAll("fieldName", f)).append(",");
					} else {
						ssql.append(f).append(",");
					}
				}
				ssql = new StringBuffer(ssql.toString().replaceAll(",$", ""));
				// The foreign key column is wrapped in the searchField template before being
				// compared with the plain master key.
				ssql.append(" from ").append(this.listTable).append(" t where ").append(EncryptContext.searchField.replaceAll("fieldName", "t." + listFk)).append("= ?");
				service.beforeQuery(svr);
				try {
					subRows = svr.getListResult(svr.addLock(ssql.toString()), new Object[] { mainCguid });
				} finally {
					service.afterQuery(svr);
				}
			}
			result = new Object[] { mainRow, subRows };
		}
		return result;
	}

	public void doSubmitInTransaction(AbstractForm form, DataMsgBus bus) {
	
		try {
			// The first submit reads the column lists from the database; later submits reuse the
			// cached arrays.
			if ((this.listfield == null) && (this.listTable != null)) {
				this.listfield = SQLTypeMapping.blindDefine(this.listTable, getDbService());
			}
			if ((this.fields == null) && (this.table != null)) {
				this.fields = SQLTypeMapping.blindDefine(this.table, getDbService());
			}

			if ((this.beforesave != null) && (!this.beforesave.isEmpty())) {
				for (IBeforeAction is : this.beforesave) {
					boolean rt = is.doBeforeAction(bus);
					// A before-action returning false ends the submit quietly: nothing is written
					// and no after-save listener runs.
					if (!rt) {
						return;
					}
				}
			}

			DbSvr db = getDbService();

			String mainCguid = bus.getString(this.mainPk);

			Eso mainDvo = null;

			List<Eso> subdvos = null;

			Object[] o = null;

			if ((StringUtil.isNotBlank(mainCguid)) && (isDelete(bus))) {
				// The stored record is read first only if canDeleteNull is exactly "false" and
				// timestamps are checked; then a missing record throws instead of deleting
				// nothing.
				if ((this.checkTimeStamp) && ("false".equals(this.canDeleteNull))) {
					o = loadBillData(db, mainCguid);
					if (o == null) {
						TimestampWatcher.throwOverDataException();
					}
				}
				// Delete statements go into subdvos and mainDvo stays null, so only executeAllEso
				// runs on this path.
				subdvos = createDeleteEso(mainCguid);
			} else {
				if (StringUtils.isNotBlank(mainCguid)) {
					o = loadBillData(db, mainCguid);
				}
				// A blank key or a key with no stored row takes the insert path. The master is
				// built first because it may generate the key and send it to the bus, where
				// createSubForNotExist reads it as the foreign key.
				if ((StringUtil.isBlank(mainCguid)) || (o == null)) {
					mainDvo = createMainDvoForNotExist(bus, db);
					subdvos = createSubForNotExist(bus, db);
				} else {
					mainDvo = createMainUpdateDvo(bus, (Map<String, Object>) o[0], mainCguid);
					subdvos = createSubUpdateEsos(bus, (List<Map>) o[1], mainCguid);
				}
			}
			// The master statement runs before the detail statements.
			if (mainDvo != null) {
				service.beforeQuery(db);
				try {
					db.execute(mainDvo);
				} finally {
					service.afterQuery(db);
				}
			}
			if (subdvos != null) {
				service.beforeQuery(db);
				try {
					db.executeAllEso(subdvos);
				} finally {
					service.afterQuery(db);
				}
			}

			if ((this.aftersave != null) && (!this.aftersave.isEmpty())) {
				for (SubmitListener is : this.aftersave) {
					is.doSubmitAction(form, bus);
				}
			}

		} catch (RuntimeException e) {
			// The hook gets the exception and returns the one to throw; without a hook the
			// original is rethrown. Only runtime exceptions pass through here.
			if (this.onException != null) {
				throw this.onException.onException(form, bus, e);
			}
			throw e;
		}

	}

	/**
	 * Returns null without a detail table or when both the stored and the submitted lists are
	 * empty. Each submitted row is matched to a stored row by listPk: matched rows become updates
	 * and are removed from dblist, unmatched ones become inserts, and whatever is left in dblist
	 * is deleted. E.g. stored A, B, C and submitted A, D give update A, insert D, delete B and C.
	 */
	protected List<Eso> createSubUpdateEsos(DataMsgBus bus, List<Map> dblist, String mainCguid) {
		if (!hasSubTable()) {
			return null;
		}

		List<Map> pageList = (List<Map>) bus.getValue(this.list);// 页面传过来的数据
		if (((dblist == null) || (dblist.isEmpty())) && ((pageList == null) || (pageList.isEmpty()))) {
			return null;
		}
		List<Eso> esos = new ArrayList<Eso>();

		if ((pageList != null) && (!pageList.isEmpty())) {
			for (Map<String, Object> arow : pageList) {
				// Blank rows are skipped before beforeEach sees them.
				if (CollectionUtil.isBlankMap(arow)) {
					continue;
				}
				if (this.beforeEach != null) {
					this.beforeEach.doBeforeEach(bus, arow);
				}

				Map<String, Object> lowCasePageRow = new NoCaseProxyMap(arow);
				// A key repeated in the submitted list is new the second time, since the first
				// match already took the stored row out of dblist.
				boolean isnew = isNewDvo(lowCasePageRow, dblist);
				if (isnew) {
					esos.add(defineSubNewEso(lowCasePageRow, mainCguid));
				} else {
					esos.add(defineUpdateEso(lowCasePageRow, dblist, mainCguid));
				}
			}

		}
		List<Eso> deletes = defineDeleteEso(dblist);

		if ((deletes != null) && (!deletes.isEmpty())) {
			esos.addAll(deletes);
		}

		return esos;
	}

	/**
	 * Always stamps the row, whatever checkTimeStamp says. A blank detail key gets a generated
	 * one, and the foreign key is always overwritten with the master key.
	 */
	protected Eso defineSubNewEso(Map<String, Object> lowCasePageRow, String mainGuid) {
		TimestampWatcher.addTimeStmap(lowCasePageRow);

		Object listpkv = lowCasePageRow.get(this.listPk);

		if ((listpkv == null) || (StringUtil.isBlank(listpkv.toString()))) {
			String pk = SimpleKey.getInstance().genKey();
			lowCasePageRow.put(this.listPk, pk);
		}
		if (this.listFk != null) {
			lowCasePageRow.put(this.listFk, mainGuid);
		}
		return getInsertEso(this.listTable, this.listfield, lowCasePageRow);
	}

	protected Eso defineUpdateEso(Map<String, Object> lowCasePagerow, List<Map> dbList, String mainGuid) {
		Eso result = null;
		if ((lowCasePagerow == null) || (lowCasePagerow.isEmpty())) {
			return null;
		}
		// The key is cast to String, so a non-string key value throws ClassCastException.
		String pk = (String) lowCasePagerow.get(this.listPk);
		Map<String, Object> dbrow = findPageRowInDb(lowCasePagerow, dbList);

		if (dbrow == null) {
			if (this.checkTimeStamp) {
				TimestampWatcher.throwOverDataException();
			} else {
				return null;
			}
		}

		Map<String, Object> updateValues = new HashMap<String, Object>();

		if (this.checkTimeStamp) {
			TimestampWatcher.checkAndUpdateTimeStmap(lowCasePagerow, dbrow);
		}

		// Only columns the stored row has and the submitted row also carries are written; the
		// detail key and foreign key are never rewritten.
		for (String key : dbrow.keySet()) {
			if ((!key.equalsIgnoreCase(this.listPk)) && (!key.equalsIgnoreCase(this.listFk)) && (lowCasePagerow.containsKey(key))) {
				updateValues.put(key, lowCasePagerow.get(key));
			}
		}
		// Removing the matched row keeps it out of the deletes built from what remains of dblist.
		dbList.remove(dbrow);

		result = getUpdateEso(this.listTable, this.listfield, updateValues, this.listPk + "=" + quoteLiteral(pk));

		return result;
	}

	/**
	 * Compares keys as strings, ignoring case, and returns the first match; null when the list is
	 * empty or the submitted row has no key.
	 */
	protected Map<String, Object> findPageRowInDb(Map<String, Object> pageRow, List<Map> dbList) {
		Object pagepk = pageRow.get(this.listPk);
		if ((dbList == null) || (dbList.isEmpty()) || (pagepk == null)) {
			return null;
		}

		for (Map dbrow : dbList) {
			Object dbpk = dbrow.get(this.listPk);
			if ((dbpk != null) && (dbpk.toString().equalsIgnoreCase(pagepk.toString()))) {
				return dbrow;
			}
		}

		return null;
	}

	protected List<Eso> defineDeleteEso(List<Map> dblist) {
		if ((dblist == null) || (dblist.isEmpty())) {
			return null;
		}
		List<Eso> esos = new ArrayList<Eso>();

		// One Crud object serves every row; its condition is set again before each getDeleteEso
		// call.
		Crud crud = new Crud(this.listTable);
		for (Map<String, Object> arow : dblist) {

			Map<String, Object> lowCaseDbRow = new NoCaseProxyMap(arow);

			String pk = (String) lowCaseDbRow.get(this.listPk);
			crud.defineCondition(new String[] { this.listPk }, new Object[] { pk });
			Eso e = crud.getDeleteEso();
			esos.add(e);
		}
		return esos;
	}

	protected boolean isNewDvo(Map row, List<Map> dbList) {
		Map<String, Object> o = findPageRowInDb(row, dbList);
		if (o == null) {
			return true;
		}
		return false;
	}

	/**
	 * Overwrites the stored row in place with bus values for every column except the master key.
	 * Columns the bus lacks keep their stored, decrypted value, so the update writes them back
	 * encrypted unchanged.
	 */
	protected Eso createMainUpdateDvo(DataMsgBus bus, Map<String, Object> dbrow, String mainCguid) {
		if (dbrow == null) {
			return null;
		}

		if (this.checkTimeStamp) {
			TimestampWatcher.checkAndUpdateTimeStmap(bus, dbrow);
		}
		for (String key : dbrow.keySet()) {
			if ((!key.equalsIgnoreCase(this.mainPk)) && (bus.contain(key))) {
				dbrow.put(key, bus.getValue(key));
			}
		}
		return getUpdateEso(this.table, this.fields, dbrow, this.mainPk + "=" + quoteLiteral(mainCguid));
	}

	// single quotes are doubled so the value stays inside the SQL string literal
	private String quoteLiteral(String value) {
		// ObjectUtils.toString turns null into an empty string, so a null key becomes ''; O'Brien
		// becomes 'O''Brien'.
		return "'" + ObjectUtils.toString(value).replace("'", "''") + "'";
	}
	
	/**
	 * The cguid column is never set. Every other column in tableFields that data contains is set
	 * to the encrypted quoted value, e.g. cname=EncryptByKey(Key_GUID(invoiceKey), 'A'); null
	 * values become ''.
	 */
	private Eso getUpdateEso(String tableName, String[] tableFields, Map<String, Object> data, String condition) {
		StringBuffer updateSQL = new StringBuffer("update ").append(tableName).append(" set ");
		for (int i = 0; i < tableFields.length; i++) {
			if ("cguid".equalsIgnoreCase(tableFields[i])) {
				
			} else {
				if (data.containsKey(tableFields[i])) {
					// single quotes are doubled so the value stays inside the SQL string literal
					updateSQL.append(tableFields[i]).append("=EncryptByKey(Key_GUID('").append(EncryptContext.invoiceKey).append("'), '" + ObjectUtils.toString(data.get(tableFields[i])).replace("'", "''") + "'),");
				}
			}
		}
		// Strips the trailing comma from the set list before adding the where condition.
		updateSQL = new StringBuffer(updateSQL.toString().replaceAll(",$", "")).append(" where ").append(condition);
		return new Eso(updateSQL.toString(), null);
	}

	/**
	 * The stamp is added only when timestamps are checked. A generated key is sent back to the bus
	 * so the detail rows and later listeners see it.
	 */
	protected Eso createMainDvoForNotExist(DataMsgBus bus, DbSvr svr) {
		if (this.checkTimeStamp) {
			TimestampWatcher.addTimeStmap(bus);
		}
		if (StringUtil.isBlank(bus.getString(this.mainPk))) {
			String mpk = SimpleKey.getInstance().genKey();
			bus.send(this.mainPk, mpk);
		}

		return getInsertEso(this.table, this.fields, bus);
	}
	
	/**
	 * Writes every column in tableFields, with names and values in the same order. cguid goes in
	 * as a plain quoted literal, and every other column goes in encrypted; a column the map lacks
	 * is inserted as an encrypted empty string.
	 */
	private Eso getInsertEso(String tableName, String[] tableFields, Map bus) {
		String insertSQL = "insert into " + tableName + " (tableField) values (paramValue)";
		StringBuffer field = new StringBuffer("");
		StringBuffer value = new StringBuffer("");
		for (int i = 0; i < tableFields.length; i++) {
			field.append(tableFields[i]).append(",");
			// single quotes are doubled so the value stays inside the SQL string literal
			if ("cguid".equalsIgnoreCase(tableFields[i])) {
				value.append("'" + ObjectUtils.toString(bus.get(tableFields[i])).replace("'", "''") + "',");
			} else {
				value.append("EncryptByKey(Key_GUID('").append(EncryptContext.invoiceKey).append("'), '" + ObjectUtils.toString(bus.get(tableFields[i])).replace("'", "''") + "'),");
			}
		}
		String paramValue = value.toString().replaceAll(",$", "");
		String tableField = field.toString().replaceAll(",$", "");
		// String.replace swaps the two placeholders literally, with no regex involved.
		insertSQL = insertSQL.replace("tableField", tableField).replace("paramValue", paramValue);
		return new Eso(insertSQL, null);
	}

	/**
	 * Returns an empty list rather than null when no rows were submitted. Unlike defineSubNewEso,
	 * the foreign key is filled only when blank, and every row is stamped whatever checkTimeStamp
	 * says.
	 */
	protected List<Eso> createSubForNotExist(DataMsgBus bus, DbSvr svr) {
		if (!hasSubTable()) {
			return null;
		}
		List<Eso> subRows = new ArrayList<Eso>();

		List<Map> sub = (List<Map>) bus.getValue(this.list);

		List<Map> lowCasedSub = new ArrayList<Map>();

		String mainGuid = bus.getString(this.mainPk);
		if ((sub == null) || (sub.isEmpty())) {
			return subRows;
		}

		for (Map arow : sub) {
			if (CollectionUtil.isBlankMap(arow)) {
				continue;
			}
			if (this.beforeEach != null) {
				this.beforeEach.doBeforeEach(bus, arow);
			}

			Map lowcaseRow = new NoCaseProxyMap(arow);
			Object listpkv = lowcaseRow.get(this.listPk);
			if ((listpkv == null) || (StringUtil.isBlank(listpkv.toString()))) {
				String pk = SimpleKey.getInstance().genKey();
				lowcaseRow.put(this.listPk, pk);
			}
			Object listfkv = lowcaseRow.get(this.listFk);
			if ((listfkv == null) || (StringUtil.isBlank(listfkv.toString()))) {
				lowcaseRow.put(this.listFk, mainGuid);
			}
			TimestampWatcher.addTimeStmap(lowcaseRow);
			lowCasedSub.add(lowcaseRow);
		}

		for (Map map : lowCasedSub) {
			subRows.add(getInsertEso(this.listTable, this.listfield, map));
		}

		return subRows;
	}

	/**
	 * Both statements bind the master key under the parameter name cGUID. The detail delete comes
	 * first in the list, then the master delete.
	 */
	protected List<Eso> createDeleteEso(String mainGuid) {
		List<Eso> del = new ArrayList();
		Map<String, String> param = new HashMap<String, String>();
		param.put("cGUID",mainGuid);
		SqlInfo sub = null;
		if (hasSubTable()) {
			sub = new SqlInfo(EncryptContext.deleteSubSQL.replace("tableName", listTable).replace("deleteGUID", listFk));
			del.add(sub.getEso(param));
		}
		SqlInfo main = new SqlInfo(EncryptContext.deleteMainSQL.replace("tableName", table).replace("deleteGUID", mainPk));
		del.add(main.getEso(param));
		return del;
	}

	/**
	 * Needs all four settings; if any is null, every detail step is skipped and only the master
	 * table is touched.
	 */
	private boolean hasSubTable() {
		if ((this.list != null) && (this.listTable != null) && (this.listPk != null) && (this.listFk != null)) {
			return true;
		}
		return false;
	}

	/**
	 * A configured deleteAction must match the action exactly, ignoring case. Without one, any
	 * action containing "delete" counts, e.g. "batchDelete".
	 */
	private boolean isDelete(DataMsgBus bus) {
		String action = bus.getCurrentAction();
		if (StringUtil.isBlank(action)) {
			return false;
		}
		if (action.equalsIgnoreCase(this.deleteAction)) {
			return true;
		}
		if ((this.deleteAction == null) && (action.toLowerCase().indexOf("delete") != -1)) {
			return true;
		}
		return false;
	}

	public String getList() {
		return this.list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setListTable(String listTable) {
		this.listTable = listTable;
	}

	/**
	 * main must not be null; a null sub or subFk keeps the value set earlier.
	 */
	public void setPK_FK(String main, String sub, String subFk) {
		this.mainPk = main.toLowerCase();
		if (sub != null) {
			this.listPk = sub.toLowerCase();
		}
		if (subFk != null) {
			this.listFk = subFk.toLowerCase();
		}
	}

	public boolean isCheckTimeStamp() {
		return this.checkTimeStamp;
	}

	public void setCheckTimeStamp(boolean checkTimeStamp) {
		this.checkTimeStamp = checkTimeStamp;
	}
}
