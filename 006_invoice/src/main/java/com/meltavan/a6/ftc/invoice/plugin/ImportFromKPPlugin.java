/*
 * Imports selected invoices from a staging table into TX_OutputVATInvoice and its line table. The
 * staging table name comes from the bus or is derived from the form id. Headers and lines are read
 * directly when there are at most 10 GUIDs, otherwise through a temporary GUID table. Lines are
 * grouped by cCode and cInvoiceCode. Each header gets a new GUID and bill code, has its quotes
 * doubled and is validated by ImportService. Valid invoices are saved with their lines one at a
 * time and then patched by update statements, while invalid ones produce messages for the final JS
 * alert or confirm.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.ImportService;
import com.meltavan.a6.ftc.invoice.service.TempTableService;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.encrypt.EncryptUtil;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * db and tempTableName are set by doSubmitAction and read by the query helpers, so the helpers
 * work only after it has assigned them.
 */
public class ImportFromKPPlugin extends SqlPlugin implements SubmitListener {
	private String tableName;
	private String tempTableName;
	private SqlInfo sqlInfo;
	private SqlInfo tempTableSqlInfo;
	private DbSvr db;
	/**
	 * sqlid is a header query template with the literal placeholders "tableName" and "whereSql".
	 * tempTableSqlid uses "tableName" and "tempTable". tableName names the ImportService target.
	 */
	public void setValue(String name, String value) {
		if (name.equals("tableName")) {
			this.tableName = value;
		} else if (name.equals("sqlid")) {
			this.sqlInfo = createSqlWithId(value);
		} else if (name.equals("tempTableSqlid")) {
			this.tempTableSqlInfo = createSqlWithId(value);
		}
	}

	@SuppressWarnings("all")
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		int importOKNum = 0;
		int importErrorNum = 0;
		     Eso oEso = null;
		try {
			db = this.getDbService();
			// This name is concatenated into SQL text. A name from the bus must therefore match
			// word characters, '#', '$' or '.', so "dbo.#imp" passes and "a b" throws.
			tempTableName = bus.getString("tableName"); // 获取临时表
			if (tempTableName == null) {
				tempTableName = TempTableService.getTempTableName(form.getId()); // 为导入主表临时表
			} else if (!tempTableName.matches("[\\w#$.]+")) {
				throw new CodeException(
						"ftcVaInvoiceException.invoiceImportException", new String[] {});
			}
			String cover = bus.getString("cover"); // 导入覆盖
			List cGUIDs = (List) bus.get("cGUIDs");
			List<Map> datas = null;
			List<NoCaseProxyMap> importData = new ArrayList<NoCaseProxyMap>();
			List<Map> lineDate = null;
			Map<String, List> lineMap = new HashMap<String, List>();	
			List<String> errors = new ArrayList<String>();
			// cGUIDs must be non-null. Lists of up to 10 use an inline $in filter, and larger
			// lists go through a temp table.
			if (cGUIDs.size() <= 10) {
				datas = simpleQuery(cGUIDs, bus); // 只查询一次
				lineDate = simpleQueryLine(cGUIDs, bus);//直接去查询
			} else {
				datas = tempTableQuery(form.getId(), cGUIDs, bus);// 通过临时表查询
				lineDate = tempTableQueryLine(form.getId(), cGUIDs, bus);

			}

			ImportService importSvr = ImportService.getInstance(tableName,
					cover, db);
			//表体明细分类存放
			if (lineDate != null && lineDate.size() > 0) {
				for (Map map : lineDate) {
					// Line rows get fresh GUIDs before grouping.
					map.put("cGUID", SimpleKey.getInstance()
							.genKey()); // 重新赋值cGUID
					// ObjectUtils.toString turns null into "", so cCode "A1" and cInvoiceCode
					// "0007" give the key "A1-0007". A header with both fields null gives "-".
					String key=ObjectUtils.toString(map.get("cCode"))+"-"+ObjectUtils.toString(map.get("cInvoiceCode"));
					if(lineMap.get(key)==null){
						List<NoCaseProxyMap> t=new ArrayList<NoCaseProxyMap>();
						t.add(new NoCaseProxyMap(map));
						lineMap.put(key,t);
					}else{
						lineMap.get(key).add(map);
					}
				}
			}
			
			//表头导入
			if (datas != null && datas.size() > 0) {

				for (Map map : datas) {

					map.put("cGUID", SimpleKey.getInstance()
							.genKey()); // 重新赋值cGUID
					// Marks the row with data source 1.
					map.put("iDataSource", 1); // 重新赋值iDataSource
					// 生成订单号
					map.put(
							"cBillCode",
							BusinessKey.initAsStaticAndDatePrefixKey(
									"TO", "yyyyMMdd", 4).genKey(null));
					 
					// Every non-null value is replaced by its string form with single quotes
					// doubled, so "O'Neil" becomes "O''Neil" and numbers become strings.
					Iterator ite = map.entrySet().iterator();
					while(ite.hasNext()){
			             Map.Entry<String,String> enrty = (Map.Entry) ite.next(); 
			             Object value = enrty.getValue();
			             if(value!=null){
			            	 map.put(enrty.getKey(), value.toString().replace("'", "''"));
			             }
			         }

					// An empty message list means the header passed validation.
					List<String> error = importSvr.checkData(map); 	
					if (error.size() == 0) {
						String key=ObjectUtils.toString(map.get("cCode"))+"-"+ObjectUtils.toString(map.get("cInvoiceCode"));
						// Lines are found by the same cCode-cInvoiceCode key. A header without
						// lines is saved with an empty "list".
						List<Map> Linelist=lineMap.get(key);
						List<Map> LinelistAfterDeal= new ArrayList<Map>();
						if(Linelist!=null&&Linelist.size()>0){
							for(Map lineM:Linelist){
								Iterator ite1 = lineM.entrySet().iterator();
								while(ite1.hasNext()){
						             Map.Entry<String,String> enrty = (Map.Entry) ite1.next(); 
						             Object value = enrty.getValue();
						             if(value!=null){
						            	 lineM.put(enrty.getKey(), value.toString().replace("'", "''"));
						             }
						        }
								LinelistAfterDeal.add(lineM);	
							}
						}
						map.put("list", LinelistAfterDeal);
						importData.add(new NoCaseProxyMap(map));
						// importData holds only the current header here, because it is cleared
						// after each save, so each invoice is saved and patched separately.
						EncryptUtil.betchSave(db, importData,
								"TX_OutputVATInvoice",
								"TX_OutputVATInvoiceLine");
						// 保存后回写单据号及表体的cHeadGUID
						if (importData != null && importData.size() > 0) {
							Iterator iterator = importData.iterator();
							while (iterator.hasNext()) {
								Map m = (NoCaseProxyMap) iterator.next();
								// Rewrites the header's bill code and stamps a new timestamp GUID.
								oEso = new Eso("update TX_OutputVATInvoice set cBillCode = ?,cTimeStamp=? where cGUID=?",new Object[] {
										m.get("cBillCode"), Guid.g(), m.get("cGUID") });
								db.execute(oEso);
								List<Map> listL = (List) m.get("list");
								if (listL != null && listL.size() > 0) {
									for (Map detail : listL) {
										// A null or empty iprice and/or iqty is written back as
										// SQL null. Every branch also sets cHeadGUID and a fresh
										// timestamp.
										if((null== detail.get("iprice")||"".equals(detail.get("iprice")))&&(null==detail.get("iqty")||"".equals(detail.get("iqty")))){
											db.execute(new Eso(
													"update TX_OutputVATInvoiceLine set iqty=?,iprice=?,cHeadGUID=?,cTimeStamp=? where cGUID=?",
													new Object[] { null,null,detail.get("cHeadGUID"), Guid.g(),
															detail.get("cGUID") }));
										}else if(null==detail.get("iprice")||"".equals(detail.get("iprice"))){
											db.execute(new Eso(
													"update TX_OutputVATInvoiceLine set iprice=?,cHeadGUID=?,cTimeStamp=? where cGUID=?",
													new Object[] { null,detail.get("cHeadGUID"), Guid.g(),
															detail.get("cGUID") }));
										}else if(null==detail.get("iqty")||"".equals(detail.get("iqty"))){
											db.execute(new Eso(
													"update TX_OutputVATInvoiceLine set iqty=?,cHeadGUID=?,cTimeStamp=? where cGUID=?",
													new Object[] { null,detail.get("cHeadGUID"), Guid.g(),
															detail.get("cGUID") }));
										}else{
											db.execute(new Eso(
													"update TX_OutputVATInvoiceLine set cHeadGUID=?,cTimeStamp=? where cGUID=?",
													new Object[] { detail.get("cHeadGUID"), Guid.g(),
															detail.get("cGUID") }));
										}
									}
								}
							}
						}
						// Clearing keeps the next iteration's batch limited to the next invoice.
						importData.clear();
						importOKNum++;
					} else {
						importErrorNum++;
						// Failed invoices are numbered in order, and each gets a header line
						// followed by its validation messages.
						String errStr = importErrorNum + "、发票代码：" + map.get("cCode")
								+ " ,发票号码：" + map.get("cInvoiceCode");
						errors.add(errStr + " 的发票被过滤掉，原因如下：");
						errors.addAll(error);
					}
				}
			}

			JsCommand js = new JsCommand();
			if (errors != null && errors.size() != 0) {
				StringBuffer errorMessage = new StringBuffer(500);
				for (String error : errors) {
					// Each message is escaped before it is embedded in the single-quoted JS
					// string.
					errorMessage.append(ImportFromRZXmlPlugin.escapeJsString(error)).append("\\n");
				}
				js.addCommandSentence("PT.putBusValue('errorMessage','"
						+ errorMessage.toString() + "');");
				js.addCommandSentence("PT.confirm('"
						+ CodeMsg.getInstance().getMsg(
								"ftcVaInvoiceException.invoiceImportMsgReturn",
								new Object[] { importOKNum + importErrorNum,
										importOKNum, importErrorNum })
						+ "',function(){PT.showModalForm ('ftc_bi_errors');PT.closeModal('1');},function(){PT.closeModal('1');})");
			} else {
				js.addCommandSentence("PT.alert('"
						+ CodeMsg.getInstance().getMsg(
								"ftcVaInvoiceException.invoiceImportOKMsgReturn",
								new Object[] { importOKNum + importErrorNum,
										importOKNum, importErrorNum })
						+ "',null,null,function(){PT.closeModal('1');});");
			}
			form.sendCommand(js);
		} catch (Exception e) {
			e.printStackTrace();
			// A CodeException passes through unchanged, and any other failure becomes the generic
			// import exception.
			if (e instanceof CodeException)
				throw (CodeException) e;
			throw new CodeException(
					"ftcVaInvoiceException.invoiceImportException", new String[] {});
		}
	}
    //表体使用临时表查询
	private List<Map> tempTableQueryLine(String formid, List cGUIDs,DataMsgBus bus) {
		// Fills a temp table named from the form id plus "lineguid" with the GUIDs. It then
		// selects rows of "<staging>_line" whose header, joined on cCode and cInvoiceCode, has a
		// GUID in it. The finally block drops the temp table on success or failure.
		String tempTable = null;
		try {
			tempTable = TempTableService.getTempTableName(formid + "lineguid");
			Map tableMap = new HashMap();
			tableMap.put("cGUID", "String");
			TempTableService.createTable(tempTable, tableMap, db);
			List<Map> guidList = new ArrayList<Map>();
			for (Object guid : cGUIDs) {
				Map m = new HashMap();
				m.put("cGUID", guid);
				guidList.add(m);
			}
			TempTableService.insertData(tempTable, guidList, db);

			String sql = new StringBuilder()
					.append("select tl.* from ").append(tempTableName).append("_line tl left join ").append(tempTableName)
					.append(" t on t.cCode=tl.cCode and t.cInvoiceCode=tl.cInvoiceCode")
					.append(" where t.cGUID in (select cGUID from ")
					.append(tempTable).append(")").toString();

			SqlInfo newSql = createSql(sql);
			return db.executeQuery(newSql.getEso(null));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException(
					"ftcVaInvoiceException.invoiceImportException", new String[] {});
		} finally {
			TempTableService.dropTable(tempTable, db);
		}

	}
	//表体直接查询
	private List<Map> simpleQueryLine(List cGUIDs, DataMsgBus bus) {
		List<Map> result = null;
		try {

			// 根据tableName替换变量
			String sql = new StringBuilder()
					.append("select tl.* from ").append(tempTableName).append("_line tl left join ").append(tempTableName)
					.append(" t on t.cCode=tl.cCode and t.cInvoiceCode=tl.cInvoiceCode")
					.append(" where $in(t.cGUID, cGUIDs)").toString();
			SqlInfo newSql = createSql(sql);
			Eso eso = newSql.getEso(bus);
			result = db.executeQuery(eso);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException(
					"ftcVaInvoiceException.invoiceImportException", new String[] {});
		}
		//查询完之后对数据做处理
		if(result!=null&&result.size()>0){
			// changeValue edits each row map in place for the five amount columns.
			for (int i=0;i<result.size();i++){
				Map m=result.get(i);
				m=changeValue(m,"iqty");
				m=changeValue(m,"iamt");
				m=changeValue(m,"itax");
				m=changeValue(m,"iTaxRate");
				m=changeValue(m,"itotal");
			}
		}
		return result;
	}
	//表头直接查询
	@SuppressWarnings("all")
	private List<Map> simpleQuery(List cGUIDs, DataMsgBus bus) {
		List<Map> result = null;
		try {

			// 根据tableName替换变量
			String sql = sqlInfo.getSql();
			// String.replace swaps every literal occurrence of "tableName" and "whereSql" in the
			// template. The bus again supplies "cGUIDs" for $in.
			sql = sql.replace("tableName", tempTableName).replace("whereSql",
					"$in(s.cGUID,cGUIDs)");
			SqlInfo newSql = createSql(sql);
			Eso eso = newSql.getEso(bus);
			result = db.executeQuery(eso);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException(
					"ftcVaInvoiceException.invoiceImportException", new String[] {});
		}
		//查询完之后对数据做处理
				if(result!=null&&result.size()>0){
					for (int i=0;i<result.size();i++){
						Map m=result.get(i);
						m=changeValue(m,"intaxamount");
						m=changeValue(m,"itaxamount");
					}
				}

		return result;
	}

	@SuppressWarnings("all")
	private List<Map> tempTableQuery(String formid, List cGUIDs,DataMsgBus bus) {
		List<Map> result = null;
		String tempTable = null;
		try {
			// Uses the suffix "guid", distinct from the lines query's "lineguid".
			tempTable = TempTableService.getTempTableName(formid + "guid");
			Map tableMap = new HashMap();
			tableMap.put("cGUID", "String");
			TempTableService.createTable(tempTable, tableMap, db);
			List<Map> guidList = new ArrayList<Map>();
			for (Object guid : cGUIDs) {
				Map m = new HashMap();
				m.put("cGUID", guid);
				guidList.add(m);
			}
			TempTableService.insertData(tempTable, guidList, db);

			String sql = tempTableSqlInfo.getSql();
			// The placeholders are replaced as plain text, so the template must contain
			// "tableName" and "tempTable" exactly.
			sql = sql.replace("tableName", this.tempTableName).replace(
					"tempTable", tempTable);
			SqlInfo newSql = createSql(sql);
			result = db.executeQuery(newSql.getEso(null));
			//查询完之后对数据做处理
		if(result!=null&&result.size()>0){
			for (int i=0;i<result.size();i++){
				Map m=result.get(i);
				m=changeValue(m,"intaxamount");
				m=changeValue(m,"itaxamount");
			}
		}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException(
					"ftcVaInvoiceException.invoiceImportException", new String[] {});
		} finally {
			// Runs whether the query succeeds or fails.
			TempTableService.dropTable(tempTable, db);
		}
	}
	//金额数字转换
	public Map changeValue(Map map,String key){
		// A value whose string form contains "0E" becomes "0". For example, a BigDecimal zero with
		// scale 8 prints as "0E-8" and is stored as "0". A null value is left unchanged.
		if(null!=map.get(key)){
			 if(map.get(key).toString().contains("0E")){
				map.put(key, "0");
			}
		}
		return map;
	}

}
