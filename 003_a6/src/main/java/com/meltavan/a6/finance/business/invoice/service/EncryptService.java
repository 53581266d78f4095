/*
 * Wraps database work on invoice tables so that each call runs between EncryptContext.beginSQL and
 * EncryptContext.endSQL. A permission check runs first and requires a database service, a current
 * user and a system version starting with A3 or A6. Reads select each non-key column through the
 * EncryptContext.searchField expression. Writes wrap each non-key value in EncryptByKey with the
 * invoice key and inline values as quoted literals with single quotes doubled. Callers hand in the
 * DbSvr, the class has no fields of its own, and initTX creates the master key and the symmetric
 * key that Key_GUID names in every write.
 */
package com.meltavan.a6.finance.business.invoice.service;

import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SQLTypeMapping;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.db.TimestampWatcher;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class EncryptService {
	
	/**
	 * Throws BusinessException unless all three hold: getDbService(null) returns a service, the
	 * session has a user id, and the first two characters of the cwebversion entry are A3 or A6. A
	 * missing version entry becomes an empty string and so fails the prefix test.
	 */
	public void check() {
		DbSvr db = DbSvr.getDbService(null);
		String user = SessionHelper.getCurrentUserId();
		String version = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
		version = StringUtils.left(version, 2);
		if( db == null || user == null || version == null || !(version.startsWith("A3") || version.startsWith("A6"))) {
			throw new BusinessException("您没有使用该功能的权限，请联系管理员获取权限后再执行操作。");
		}
	}
	
	public void initTX(DbSvr db) {
		// 创建主密钥及发票对称密钥
		String sql = "CREATE MASTER KEY ENCRYPTION BY PASSWORD = " + EncryptContext.invoicePassword + " CREATE SYMMETRIC KEY " + EncryptContext.invoiceKey + " WITH ALGORITHM = TRIPLE_DES ENCRYPTION BY PASSWORD = " + EncryptContext.invoicePassword ;
		db.execute(sql);
	}
	
	/**
	 * The permission check runs before beginSQL. A failed check throws before anything is sent,
	 * and because callers only enter their try block afterwards, afterQuery does not run in that
	 * case.
	 */
	public void beforeQuery(DbSvr db){
		check();
		db.update(EncryptContext.beginSQL, new Object[0]);
	}
	
	/**
	 * The permission is checked again, so if the check fails at this point endSQL is not sent.
	 */
	public void afterQuery(DbSvr db){
		check();
		db.update(EncryptContext.endSQL, new Object[0]);
	}
	
	@SuppressWarnings("unchecked")
	public List query(DbSvr db, String sqlid, Map param) {
		this.beforeQuery(db);
		List list = null;
		try {
		// Text starting with "select " in any case is run as SQL with the whole map as its single
		// bound argument. Anything else, including SQL with leading spaces, is looked up as a
		// statement id, and a null map becomes an empty one for getEso.
		if(sqlid.toLowerCase().startsWith("select ")){
			if (param != null) {
				list = db.getListResult(sqlid, new Object[]{param});
			} else {
				list = db.getListResult(sqlid, new Object[0]);
			}
		} else {
			SqlInfo info = db.getSQLInfo(sqlid);
			if (param == null) {
				param = new HashMap();
			}
			list = db.executeQuery(info.getEso(param));
		}
		} finally {
			// Runs in finally, so endSQL follows even when the query throws.
			this.afterQuery(db);
		}
		return list;
	}
	
	public List query(DbSvr db, Eso eso){
		this.beforeQuery(db);
		List list = null;
		try {
			list = db.executeQuery(eso);
		} finally {
			this.afterQuery(db);
		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	public List getListWithPage(DbSvr db, DataMsgBus bus, SqlInfo info) {
		this.beforeQuery(db);
		List list = null;
		try {
			list = db.getListResultByPage(bus, info);
		} finally {
			this.afterQuery(db);
		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	public  List queryListWithPage(DbSvr db, DataMsgBus bus, String sqlid) {
		this.beforeQuery(db);
		List list = null;
		try {
			list = db.queryIdForListByPage(sqlid, bus);
		} finally {
			this.afterQuery(db);
		}
		return list;
	}
	
	
	/**
	 * All statements run in one executeAllEso call inside a single begin/end bracket; an empty
	 * list still sends both beginSQL and endSQL.
	 */
	public void execute(DbSvr db, List<Eso> eso){
		this.beforeQuery(db);
		try {
			db.executeAllEso(eso);
		} finally {
			this.afterQuery(db);
		}
	}
	
	@SuppressWarnings("unchecked")
	public Map load(DbSvr db, String sql, String cguid){
		this.beforeQuery(db);
		Map result = null;
		try {
		// Uses the same prefix rule as query; cguid is the only bound parameter in both branches.
		if (sql.toLowerCase().startsWith("select ")) {
			result = db.getOneRecorder(sql, new Object[]{cguid});
		} else {
			result = db.queryIdFirstRow(sql, new Object[]{cguid});
		}
		} finally {
			this.afterQuery(db);
		}
		return result;
	}
	
	/**
	 * Builds one insert per head map and one per sub-table row, collects them all and executes
	 * them together at the end, with each main row placed before its own sub rows. A blank
	 * mainTable leaves the list empty. Columns come from SQLTypeMapping.blindDefine, and a column
	 * that is absent from a map is written as an empty string.
	 */
	public void betchSave(DbSvr db, List<NoCaseProxyMap> newData, String mainTable, String subTable) {
		String insertSQL = "insert into tableName (tableFields) values (fieldValues)";
		StringBuffer field = new StringBuffer();
		StringBuffer value = new StringBuffer();
		List<Eso> list = new ArrayList<Eso>();
		
		if(StringUtils.isNotBlank(mainTable)) {
			String[] fields = SQLTypeMapping.blindDefine(mainTable, db);
			for(NoCaseProxyMap map : newData) {
				String cHeadGUID = ObjectUtils.toString(map.get("cguid"));
				// A missing cguid gets a new SimpleKey value. It is written back into the caller's
				// map and also becomes the head id of that map's sub rows.
				if(map.get("cguid") == null) {
					cHeadGUID = SimpleKey.getInstance().genKey();
					map.put("cguid", cHeadGUID);
				}
				for(int i=0; i<fields.length; i++){
					field.append(fields[i]).append(",");
					// Example: columns cguid and cname with the values g1 and a'b give values
					// ('g1',EncryptByKey(Key_GUID('<invoiceKey>'), 'a''b')). Only the cguid
					// column, matched in any case, is stored unencrypted.
					if("cguid".equalsIgnoreCase(fields[i])){
						value.append("'").append(ObjectUtils.toString(map.get(fields[i])).replace("'", "''")).append("',");
					} else{
						value.append("EncryptByKey(Key_GUID('")
						.append(EncryptContext.invoiceKey)
						.append("'), '")
						.append(ObjectUtils.toString(map.get(fields[i])).replace("'", "''"))
						.append("'),");
					}
					
				}
				// The replace calls consume the template placeholders, so the template and both
				// buffers are reset after each statement; replaceAll(",$","") drops the trailing
				// comma.
				insertSQL = insertSQL.replace("tableName", mainTable);
				insertSQL = insertSQL.replace("tableFields", field.toString().replaceAll(",$",""));
				insertSQL = insertSQL.replace("fieldValues", value.toString().replaceAll(",$",""));
				
				list.add(new Eso(insertSQL, null));
				
				insertSQL = "insert into tableName (tableFields) values (fieldValues)";
				field.setLength(0);
				value.setLength(0);
				
				// Sub rows come from the map's "list" entry and are skipped when subTable is null
				// or the list is empty.
				if(subTable != null && map.get("list") != null) {
					List<Map> sub = (List)map.get("list");
					if(sub.size() > 0) {
						String[] listFields = SQLTypeMapping.blindDefine(subTable, db);
						for(Map subMap : sub) {
							NoCaseProxyMap subdata = new NoCaseProxyMap(subMap);
							if(subdata.get("cguid") == null) 
								subdata.put("cguid", SimpleKey.getInstance().genKey());
							// Each sub row's cHeadGUID is overwritten with the head's cguid unless
							// it already matches ignoring case, which ties the row to the head
							// inserted just before it.
							if(!cHeadGUID.equalsIgnoreCase(ObjectUtils.toString(subdata.get("cHeadGUID")))) {
								subdata.put("cHeadGUID", cHeadGUID);
							}
							for(int i=0; i<listFields.length; i++){
								field.append(listFields[i]).append(",");
								if("cguid".equalsIgnoreCase(listFields[i])){
									value.append("'").append(ObjectUtils.toString(subdata.get(listFields[i])).replace("'", "''")).append("',");
								} else{
									value.append("EncryptByKey(Key_GUID('")
									.append(EncryptContext.invoiceKey)
									.append("'), '")
									.append(ObjectUtils.toString(subdata.get(listFields[i])).replace("'", "''"))
									.append("'),");
								}
								
							}
							
							insertSQL = insertSQL.replace("tableName", subTable);
							insertSQL = insertSQL.replace("tableFields", field.toString().replaceAll(",$",""));
							insertSQL = insertSQL.replace("fieldValues", value.toString().replaceAll(",$",""));
							list.add(new Eso(insertSQL, null));
							
							insertSQL = "insert into tableName (tableFields) values (fieldValues)";
							field.setLength(0);
							value.setLength(0);
						}
					}
				}
			}
		}
		this.execute(db, list);
	}
	
	/**
	 * Selects one row by tablePK. Each column is replaced by EncryptContext.searchField, with the
	 * text fieldName swapped for the column name, and aliased back to that name so the result keys
	 * match the columns. Only a column spelled exactly cGUID is selected as stored, a
	 * case-sensitive match unlike the one in betchSave.
	 */
	public Map loadBillMain(DbSvr db, String table, String tablePK, String cguid) {
		String[] fields = SQLTypeMapping.blindDefine(table, db);
		StringBuffer loadsql = new StringBuffer("select tableFields from ").append(table)
				.append(" where ").append(tablePK).append(" = ?");
		StringBuffer field = new StringBuffer();
		for(int i=0; i<fields.length; i++) {
			String f = fields[i];
			if(f.equals("cGUID")){
				field.append(" "+f+",");
			} else{
				field.append(EncryptContext.searchField.replaceAll("fieldName", f))
				.append(" "+f)
				.append(",");
			}
		}
		this.beforeQuery(db);
		Map result = null;
		try {
			// The column list fills the tableFields placeholder, and the key value is bound as a
			// parameter.
			result = db.getOneRecorder(loadsql.toString().replaceAll("tableFields", field.toString().replaceAll(",$","")), new Object[]{cguid});
		} finally {
			this.afterQuery(db);
		}
		return result;
	}
	
	/**
	 * Uses the same column treatment as loadBillMain but returns every row whose tableFK equals
	 * cheadguid.
	 */
	public List<Map> loadBillSub(DbSvr db, String table, String tableFK, String cheadguid) {
		String[] fields = SQLTypeMapping.blindDefine(table, db);
		StringBuffer loadsql = new StringBuffer("select tableFields from ").append(table)
				.append(" where ").append(tableFK).append(" = ?");
		StringBuffer field = new StringBuffer();
		for(int i=0; i<fields.length; i++) {
			String f = fields[i];
			if(f.equals("cGUID")){
				field.append(" "+f+",");
			} else{
				field.append(EncryptContext.searchField.replaceAll("fieldName", f))
				.append(" "+f)
				.append(",");
			}
		}
		this.beforeQuery(db);
		List<Map> result = null;
		try {
			result = db.getListResult(loadsql.toString().replaceAll("tableFields", field.toString().replaceAll(",$","")), new Object[]{cheadguid});
		} finally {
			this.afterQuery(db);
		}
		return result;
	}
	
	/**
	 * Throws IllegalArgumentException before any SQL when the bus has no value under mainPk. Each
	 * named field is set to its encrypted bus value, with a missing value written as an empty
	 * string, and the method returns db.update's row count.
	 */
	public int updateMainFields(DbSvr db, DataMsgBus bus, String mainTable, String mainPk, String[] mainFieldsToUpdate) {
		String mainId = bus.getString(mainPk);
		if (StringUtils.isBlank(mainId)) {
			throw new IllegalArgumentException("没有找到主键，无法进行状态的改变.");
		}
		StringBuffer sql = new StringBuffer("update ")
		.append(mainTable)
		.append(" set updateFields where ")
		.append(mainPk).append(" = ")
		.append("'").append(mainId.replace("'", "''")).append("'");
		StringBuffer field = new StringBuffer();
		for(int i=0; i<mainFieldsToUpdate.length; i++) {
			String f = mainFieldsToUpdate[i];
			field.append(f)
			.append(" = EncryptByKey(Key_GUID('")
			.append(EncryptContext.invoiceKey)
			.append("'), '")
			.append(ObjectUtils.toString(bus.get(f)).replace("'", "''"))
			.append("'),");
			
		}
		String updatesql = sql.toString().replace("updateFields", field.toString().replaceAll(",$",""));
		this.beforeQuery(db);
		int result = 0;
		try {
			result = db.update(updatesql, new Object[0]);
		} finally {
			this.afterQuery(db);
		}
		return result;
	}
	
	/**
	 * Sets field, plus empField and timeField when they are not blank, to encrypted bus values on
	 * the row whose mainPk matches. The where clause also requires the decrypted field, read
	 * through searchField, to differ from the new value or be null. The new value is bound as the
	 * only parameter, so setting a value the row already has updates nothing.
	 */
	public int doBillStateChange(DbSvr db, DataMsgBus bus, String mainTable, String mainPk, String field, String empField, String timeField){
		StringBuffer sql = new StringBuffer("update ")
		.append(mainTable)
		.append(" set ")
		.append(field).append("= ")
		.append("EncryptByKey(Key_GUID('")
		.append(EncryptContext.invoiceKey)
		.append("'), '")
		.append(ObjectUtils.toString(bus.get(field)).replace("'", "''"))
		.append("')");
		
		if(StringUtils.isNotBlank(empField)) {
			sql.append(" , ")
			.append(empField)
			.append("=").append("EncryptByKey(Key_GUID('")
			.append(EncryptContext.invoiceKey)
			.append("'), '")
			.append(ObjectUtils.toString(bus.get(empField)).replace("'", "''"))
			.append("')");
		}
		if(StringUtils.isNotBlank(timeField)){
			sql.append(" , ")
			.append(timeField)
			.append("=").append("EncryptByKey(Key_GUID('")
			.append(EncryptContext.invoiceKey)
			.append("'), '")
			.append(ObjectUtils.toString(bus.get(timeField)).replace("'", "''"))
			.append("')");
		}
		 
		// A null key value is inlined as the text null through String.valueOf.
		sql.append(" where ")
		.append(mainPk).append(" = ")
		.append("'").append(String.valueOf(bus.get(mainPk)).replace("'", "''")).append("'")
		.append(" and ( ")
		.append(EncryptContext.searchField.replaceAll("fieldName", field)).append(" != ?")
		.append(" or ")
		.append(EncryptContext.searchField.replaceAll("fieldName", field))
		.append(" is null )");
		
		this.beforeQuery(db);
		int result = 0;
		try {
			result = db.update(sql.toString(), new Object[]{ObjectUtils.toString(bus.get(field))});
		} finally {
			this.afterQuery(db);
		}
		// Zero updated rows, whether the key matched nothing or the state was already set, end in
		// TimestampWatcher.throwOverDataException.
		if (result <= 0) {
			TimestampWatcher.throwOverDataException();
		}
		return result;
	}
	
	/**
	 * condition is appended verbatim after where, so it has to be complete SQL. Every listed field
	 * is set to its encrypted bus value inside the begin/end bracket.
	 */
	public int updateInContion(DbSvr db, DataMsgBus bus, String table, String condition, String[] updateFields) {
		StringBuffer sql = new StringBuffer("update ")
		.append(table)
		.append(" set updateFields where ")
		.append(condition);
		StringBuffer field = new StringBuffer();
		for(int i=0; i<updateFields.length; i++) {
			String f = updateFields[i];
			field.append(f)
			.append(" = EncryptByKey(Key_GUID('")
			.append(EncryptContext.invoiceKey)
			.append("'), '")
			.append(ObjectUtils.toString(bus.get(f)).replace("'", "''"))
			.append("'),");
			
		}
		String updatesql = sql.toString().replace("updateFields", field.toString().replaceAll(",$",""));
		this.beforeQuery(db);
		int result = 0;
		try {
			result = db.update(updatesql, new Object[0]);
		} finally {
			this.afterQuery(db);
		}
		return result;
	}
}
