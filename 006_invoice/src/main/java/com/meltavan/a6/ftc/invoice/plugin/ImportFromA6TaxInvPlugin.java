/*
 * Imports the invoices whose GUIDs arrive in the bus under "cguids". setValue must run first to
 * bind the configured SQL. The submit action checks accounting periods through
 * CheckOutPutInvoiceSum and runs a configured duplicate query. filterDate then drops the failing
 * invoices. For the GUIDs that remain, it deletes existing lines and headers, reinserts headers
 * and lines, assigns bill codes and runs a combine statement, with the EncryptService hooks before
 * and after. It then sends the client a JS alert, or a confirm listing the errors.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.CheckOutPutInvoiceSum;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportFromA6TaxInvPlugin extends SqlPlugin implements SubmitListener{
	private SqlInfo sqlInfoCheck;
	private SqlInfo sqlInfoDel;
	private SqlInfo sqlInfoDelLine;
	private SqlInfo sqlInfoInsert;
	private SqlInfo sqlInfoInsertLine;
	private String getSql;
	private String updateSql;
	private String combineSql;
	/**
	 * Each recognised name is tested on its own and any other name is ignored. The five SqlInfo
	 * entries are bound against the bus later through getEso. The update, search and combine
	 * entries are kept as raw SQL text and run without bus parameters.
	 */
	@SuppressWarnings("rawtypes")
	public void setValue(String name, String value) {
		if (name.equals("sqlid_check")) {
			this.sqlInfoCheck = createSqlWithId(value);
		}
		if (name.equals("sqlid_del")) {
			this.sqlInfoDel = createSqlWithId(value);
		}
		if (name.equals("sqlid_del_line")) {
			this.sqlInfoDelLine = createSqlWithId(value);
		}
		if (name.equals("sqlid_insert")) {
			this.sqlInfoInsert = createSqlWithId(value);
		}
		if (name.equals("sqlid_insert_line")) {
			this.sqlInfoInsertLine = createSqlWithId(value);
		}
		if (name.equals("sqlid_update")) {
			this.updateSql = createSqlWithId(value).getSql();
		}
		if (name.equals("sqlid_search")) {
			this.getSql = createSqlWithId(value).getSql();
		}
		if (name.equals("sqlid_combine")) {
			this.combineSql = createSqlWithId(value).getSql();
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db = this.getDbService();
		
		int importOKNum=0;
		int importERRORNum=0;
		
		
		//条件表达式是money字段解密
		EncryptService es=new EncryptService();
		try{
			//设置值
	        es.beforeQuery(db);
		}catch(Exception e){
			//此处忽略任何异常
		}
		
		//判断会计期间是否存在
		List<Map> periodCheckList=new CheckOutPutInvoiceSum().JudgeDateTime((List)bus.get("cguids"));	
		
		
		// The duplicate check is bound against the current bus. filterDate reads the "dealguid",
		// "existFlag" and "genVoucherFlag" columns from its rows.
		Eso esoCheck = sqlInfoCheck.getEso(bus);
		List<Map> dupCheckList = db.executeQuery(esoCheck);
		
		
		//过滤发票信息
		Map<String,Object> filterMap = filterDate(periodCheckList,dupCheckList,(List)bus.get("cguids"),bus.getString("cover"));
		// filterDate returns null only when both check lists are null, and then every GUID is
		// imported unfiltered. Otherwise it removes rejected GUIDs from the very list stored under
		// "cguids" and returns that list.
		List dealcguidsList=new ArrayList();
		if(filterMap!=null)
			dealcguidsList= (List)filterMap.get("importCGUIDs");
		else
			dealcguidsList=(List)bus.get("cguids");
			
		// With no GUIDs left, nothing is deleted or inserted, but afterQuery and the result
		// message still run.
		if (dealcguidsList != null && dealcguidsList.size() > 0) {
			// Must be put before the getEso calls below, so the delete and insert statements can
			// bind "dealcguids".
			bus.put("dealcguids", dealcguidsList);

			// 删除表
			Eso esoDelLine = sqlInfoDelLine.getEso(bus);
			Eso esoDel = sqlInfoDel.getEso(bus);
			// Lines are deleted before headers, and headers are inserted before lines.
			db.execute(esoDelLine);
			db.execute(esoDel);

			// 重新插入
			Eso esoInsert = sqlInfoInsert.getEso(bus);
			db.execute(esoInsert);
			// 重新插入明细
			Eso esoInsertLine = sqlInfoInsertLine.getEso(bus);
			db.execute(esoInsertLine);

			// 生成订单号
			dealBillCode(db, getSql, updateSql);
			// Runs after bill codes are assigned, with no parameters.
			db.update(combineSql, new Object[] {});
		}
		
		//重新加密money字段
		try{
			//设置值
	        es.afterQuery(db);
		}catch(Exception e){
			//此处忽略任何异常
		}
		
		List<String> errors=null;
		// Without a filter map, every GUID counts as imported and none as failed.
		importOKNum=dealcguidsList.size();
		importERRORNum=0;
		if(filterMap!=null){
			errors=(List<String>)filterMap.get("errorMessage");
			importOKNum=Integer.parseInt(filterMap.get("importOKNum").toString());
			importERRORNum=Integer.parseInt(filterMap.get("importERRORNum").toString());
		}
		
		//输出提示信息
		JsCommand js=new JsCommand();
		if(errors!= null && errors.size()!=0){
			// The Java literal "\\n" appends a backslash and an n, which the client's JS string
			// literal reads as a line break.
			StringBuffer errorMessage=new StringBuffer(500);
			for(String error:errors){
				errorMessage.append(error).append("\\n");
			}
			// The joined messages are stored client-side for the 'ftc_bi_errors' form, which the
			// confirm's OK callback opens.
			js.addCommandSentence("PT.putBusValue('errorMessage','"+errorMessage.toString()+"');");
			js.addCommandSentence("PT.confirm('"+CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportMsgReturn", 
					new Object[]{importOKNum+importERRORNum,importOKNum,importERRORNum})+
					"',function(){PT.showModalForm ('ftc_bi_errors');PT.closeModal('1');},function(){PT.closeModal('1');})");
		}else{
			js.addCommandSentence("PT.alert('"+CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportOKMsgReturn", 
					new Object[]{importOKNum+importERRORNum,importOKNum,importERRORNum})+
					"',null,null,function(){PT.closeModal('1');});"); 
		}
		
		
		form.sendCommand(js);
	}
	/**
	 * 处理不符合引入条件的发票
	 * @param periodCheckList 会计期间不存在/期间已经存在汇总
	 * @param dupCheckList 发票号码重复/发票已经生成凭证[3]
	 * @param cguids  所有的发票的cGUID
	 * @param coverFlag  覆盖的标识
	 * @return     处理完之后的数据  记录错误信息 处理之后的发票 正确信息 错误信息
	 */
	public Map<String,Object> filterDate(List<Map> periodCheckList,List<Map> dupCheckList,List cguids,String coverFlag){
		// Mutates cguids in place. Example: with 5 GUIDs, one period row of errorType "1", and one
		// duplicate row with coverFlag "false" and existFlag 1, the result holds importOKNum 3,
		// importERRORNum 2 and 3 remaining GUIDs. cguids must be non-null, because size() is read
		// before the loops test it.
		Map<String,Object> filterMap = new HashMap<String,Object>();
		if((periodCheckList==null)&&(dupCheckList==null)){
			return null;
		}
		int importOKNum=cguids.size();
		int importERRORNum=0;
		List<String> errors = new ArrayList<String>();//错误信息
		Boolean flag=false;
		if(periodCheckList!=null){
			for(Map m:periodCheckList){
				if(cguids==null||cguids.size()==0) break;
				flag=false;
				Object dealguid=m.get("cguid");
				List<String>  error =new ArrayList<String>();
				if(cguids.contains(dealguid)){
					// errorType is compared as a string, so only "1" and "2" reject an invoice.
					if(m.get("errorType").equals("1")){
						error.add("开票日期对应的会计期间不存在！");
						flag=true;
					}
					else if(m.get("errorType").equals("2")){
						error.add("发票所在期间已经存在汇总！");
						flag=true;
					}
				}
				
				
				if(flag){
					importOKNum--;
					importERRORNum++;
					cguids.remove(dealguid);
					// The running importERRORNum numbers each message, so numbering continues
					// across both loops. Period rows use lower-case "ccode"/"cinvoicecode" keys.
					errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportErrorMsgReturn", 
				    		new Object[]{importERRORNum,m.get("ccode"),m.get("cinvoicecode")}));
					errors.addAll(error);
				}
			}
		}
		
		if(dupCheckList!=null){
			for(Map m:dupCheckList){
				if(cguids==null||cguids.size()<1) break;
				flag=false;
				Object dealguid=m.get("dealguid");
				List<String>  error =new ArrayList<String>();
				// coverFlag must be non-null. equals(1) and equals(3) match only Integer values,
				// so the flag columns must come back as Integer.
				if(cguids.contains(dealguid)&&coverFlag.equalsIgnoreCase("false")&&m.get("existFlag").equals(1)){
					error.add("发票号码重复！");
					flag=true;
				}
				if(cguids.contains(dealguid)&&coverFlag.equalsIgnoreCase("true")&&m.get("genVoucherFlag").equals(3)){
					error.add("发票已经生成凭证,不允许覆盖！");
					flag=true;
				}
				
				if(flag){
					importOKNum--;
					importERRORNum++;
					// List.remove(Object) removes only the first matching GUID.
					cguids.remove(dealguid);
					errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportErrorMsgReturn", 
				    		new Object[]{importERRORNum,m.get("cCode"),m.get("cInvoiceCode")}));
					errors.addAll(error);
				}
			}
		}
		filterMap.put("importOKNum",importOKNum);
		filterMap.put("importERRORNum",importERRORNum);
		filterMap.put("errorMessage",errors);
		filterMap.put("importCGUIDs", cguids);
		
		
		
		
		return filterMap;
	}
	
	/**
	 * Reads rows with getSql and makes one date-prefixed business key per row. It then batch-runs
	 * updateSql with the parameters in the order [new code, row cguid].
	 */
	public void dealBillCode(DbSvr db,String getSql,String updateSql) {
		List<Map> listNoBillcode = db.getListResult(getSql,
				new Object[] {});
		List<Object[]> listParam = new ArrayList<Object[]>();
		Object[] one = null;
		if (listNoBillcode != null && listNoBillcode.size() > 0) {
			for (Map m : listNoBillcode) {
				one = new Object[2];
				one[0]=BusinessKey.initAsStaticAndDatePrefixKey("TO", "yyyyMMdd",
						   4).genKey(null);
				one[1]=m.get("cguid");
				listParam.add(one);
			}
		}
		if (listParam != null && listParam.size() > 0) {
			db.batchUpdate(updateSql, listParam);
		}
		
	}
}
