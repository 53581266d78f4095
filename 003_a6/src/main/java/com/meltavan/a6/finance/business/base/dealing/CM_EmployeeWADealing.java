/*
 * Maintains employee records together with their bank-account lines in CM_EmployeeLine, and keeps
 * payroll rows in WA_Data in step when an employee is dismissed, has pay stopped or resumed,
 * changes department or is disabled. The public add, edit, delete and disable methods put their
 * arguments into a DataMsgBus under an action name; doSubmitAction then passes it to
 * doSubmitInTransaction, which calls the matching Exec method. Record arrays are read by position:
 * entries line up with the table's fields, the first entry is written to the log, and the last
 * entry is used as the employee's cGUID. The onclick and onchange methods return a map whose
 * sucflag is "false", together with a msg, only when a change will affect existing payroll data.
 * The grid XML builder and myWarehouseCheck serve the bank-line editor.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CM_EmployeeWADealing {
	/**
	 * The only user of this field is updateDepCompGuid, which takes the company id from it. It
	 * must therefore be set through the setter before an add is submitted.
	 */
	private CommonDealing commonDealing;
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	
	/**
	 * When addeditflag is "add" (in any case) no query runs and the list stays null, so the grid
	 * has a header and no rows. In every other case the employee's stored bank lines are loaded by
	 * cEmployeeGUId.
	 */
	public String CM_EmployeeWALineXml(String id,String addeditflag){
		StringBuffer tempSB=new StringBuffer();
		String sql="select * from CM_EmployeeLine where cEmployeeGUId=?";
		List list=null;
		if(!addeditflag.equalsIgnoreCase("add")){
			list=getList(sql,new Object[]{id});
		}
		tempSB.append(getFA_CAltertabText(list));
		return tempSB.toString();
	}
	
	/**
	 * Builds grid XML with three columns: a read-only row number, a bank combo and an editable
	 * account. The title, name, width, type and align arrays are parallel and indexed by column.
	 * The row cells are looked up in each data map by the names in the name array.
	 */
	private String getFA_CAltertabText(List datalist) {
		StringBuffer tempSB=new StringBuffer();
		//设置页头行
		String[] title={"序号","银行名称","银行账号"};
		String[] name={"GRID_COLUMNNUM","cBankGuid","cBankAccount"};
		String[] width={"40","110","290"};
		String[] type={"ro","coro","ed"};
		String[] align={"center","left","left"};
		// option and optionShow are indexed by m, which counts combo columns only, not by column
		// position. The combo at column 1 therefore reads option[0] and takes its value and label
		// keys from optionShow[0].
		String[] option={"select cGUID,cBankName from WA_Bank"};
		String[][] optionShow={{"cGUID","cBankName"}};
		//先写头部分
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		tempSB.append("<rows><head>");
		int m=0;
		for(int i=0;i<title.length;i++){
			String typeTem=type[i];
			tempSB.append("<column width=\"").append(width[i]).append("\" ")
			.append("name=\"").append(name[i]).append("\"").append(" type=\"")
			.append(typeTem).append("\" align=\"").append(align[i]).append("\" sort=\"na\"> ")
			.append(title[i]);
			StringBuffer optionSB=new StringBuffer();
			// Each combo column gets one option per query row, using cGUID as the value and
			// cBankName as the text. If the query returns no rows, a single empty option is
			// written so the column still carries an option element.
			if(type[i].equalsIgnoreCase("coro")||type[i].equalsIgnoreCase("co")){
				List optionlist=getList(option[m]);
				if(!optionlist.isEmpty()){
					for(int j=0; j<optionlist.size();j++){
						Map mapOption= (Map)optionlist.get(j);
						optionSB.append("<option value=\"").append(mapOption.get(optionShow[m][0])+"").
						append("\">").append(mapOption.get(optionShow[m][1])+"").append("</option>");
					}
				}else{
					optionSB.append("<option value=\"").
					append("\">").append("</option>");
				}
				// m advances only after a combo column, so a second combo column would need a
				// second entry in option and in optionShow.
				m++;
			}
			tempSB.append(optionSB.toString()).append("</column>");
		}
		tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");
		
		// Rows come out in list order. Cell 0 is the 1-based position and the other cells are map
		// lookups. A missing or null value turns into the text "null" and is then blanked. For
		// example, the second map {cBankGuid:"B1", cBankAccount:null} gives the cells 2, B1 and an
		// empty cell, and the row id is that map's cGUID.
		if(datalist!=null&&!(datalist.isEmpty())){
			for(int i=0;i<datalist.size();i++){
				Map mapData= (Map) datalist.get(i);
				StringBuffer guidSB =new StringBuffer();
				//循环生成行
				for(int j=0;j<name.length;j++){
					String value="";
					if(j==0){
						value=i+1+"";
					}else{
						value=mapData.get(name[j])+"";
					}
					if(value.equalsIgnoreCase("null")){
						value="";
					}
					guidSB.append("<cell><![CDATA[").append(value)
					.append("]]></cell>");
				}
				String guidId=mapData.get("cGUID")+"";
				tempSB.append("<row id=\"").append(guidId).append("\">");
				//将行信息组装近去
				tempSB.append(guidSB);
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}
	/**
	 * Each row of myWarehouseArr is read as {bank cGUID, account}. Rows are checked in order and
	 * the first failure returns sucflag "false" with an rtnmsg that names the 1-based row. A null
	 * or empty array passes at once. dictItemArr is used only for its last entry, the employee id.
	 */
	public Map myWarehouseCheck(String[][] myWarehouseArr,String[] dictItemArr){
		Map<String,Object> rtnMap=new HashMap();
		if(myWarehouseArr==null||myWarehouseArr.length==0){
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
		for(int i=0;i<myWarehouseArr.length;i++){
			StringBuffer sql=new StringBuffer();
			StringBuffer msg=new StringBuffer();
			sql.append("select cGUID,iFixLength,iLength from WA_Bank").append(
			" where cGUID =?");
			List list=getList(sql.toString(),new Object[]{myWarehouseArr[i][0]});
			// A bank GUID that is not found in WA_Bank fails the row before any account checks
			// run.
			if(list.isEmpty()){
				rtnMap.put("sucflag", "false");
				msg.append("第").append(i+1).append("行[代发银行]不存在");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}else{
				Map map=(Map)list.get(0);
				// When iFixLength is "1", the trimmed account must be exactly iLength characters
				// long. For example, with iLength 19 an 18-character account fails with a message
				// asking for 19 digits. Banks without a fixed length accept at most 30 trimmed
				// characters.
				if((map.get("iFixLength")+"").equals("1")){
					int length=Integer.parseInt(map.get("iLength")+"");
					if(length!=myWarehouseArr[i][1].trim().length()){
						rtnMap.put("sucflag", "false");
						msg.append("第").append(i+1).append("行[银行账号]长度必须为").append(
						length).append("位,请确认后重新操作!");
						rtnMap.put("rtnmsg", msg.toString());
						return rtnMap;
					}
				}else{
					if(myWarehouseArr[i][1].trim().length()>30){
						rtnMap.put("sucflag", "false");
						msg.append("第").append(i+1).append("行[银行账号]长度不能超过30位,请确认后重新操作!");
						rtnMap.put("rtnmsg", msg.toString());
						return rtnMap;
					}
					
				}
			}
			// Looks for the same account on lines of any other employee. The current employee's
			// own stored lines are excluded, and this lookup uses the untrimmed account text.
			StringBuffer sql2=new StringBuffer();
			sql2.append("select cGUID  from CM_EmployeeLine").append(
					" where (cBankAccount =?)").
					append(" and cEmployeeGUID!=?");
			List list2=getList(sql2.toString(),new Object[]{myWarehouseArr[i][1],dictItemArr[dictItemArr.length-1]});
			if(!list2.isEmpty()){
				rtnMap.put("sucflag", "false");
				msg.append("第").append(i+1).append("行[银行账号]与其他职员[银行账号]重复,请确认后重新操作!");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}

		}
		rtnMap.put("sucflag", "true");
		return rtnMap;

	}
	
	/**
	 * Always returns 1. A failure inside ExecAddItem reaches the caller as a RuntimeException
	 * thrown from doSubmitInTransaction.
	 */
	public int addItem(Table table, String[] dictItemArr,String[][] myWarehouseArr)throws Exception {
		
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("myWarehouseArr", myWarehouseArr);
		
		doSubmitAction(null, dataMsgBus);
		return 1;
	}
	
	/**
	 * Builds an insert that lists only fields with non-empty values. The exceptions are
	 * iForeigner, iStopPayment and iDimission, which are always written and default to "0" when
	 * empty. num counts the fields that were left out, so the value array can be sized to match
	 * the placeholders.
	 */
	public int ExecAddItem(Table table, String[] dictItemArr,String[][] myWarehouseArr)throws Exception {
		
		int num=0;
		String sql="";//新增
		
		//获取sql
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");

		StringBuffer sql_temp = new StringBuffer();
			//insert into student (sno,sname) values (?,?)
			boolean first = true;
			// Only the name iForeigner is checked here. If it is absent, all three flag columns
			// are appended together with the value "0".
			boolean haveFSD=false;
			for(int i=0;i<table.getField().size();i++){
				
				Field field = (Field)table.getField().get(i);
				
				if(field.getName().equalsIgnoreCase("iForeigner")){
					haveFSD=true;
				}
				// While first is still true, a skipped field uses continue, so first stays true
				// until a column is actually written. This keeps a leading comma out of the column
				// list.
				if(first){
					if(dictItemArr[i].equals("")){
						if(!field.getName().equalsIgnoreCase("iForeigner")&&
							!field.getName().equalsIgnoreCase("iStopPayment")&&
							!field.getName().equalsIgnoreCase("iDimission")){
							num++;
							continue;
						}else{
							sqlsb.append(field.getName());
							sql_temp.append("?");
						}
					}else{
						sqlsb.append(field.getName());
						sql_temp.append("?");
					}
					
					first = false;
				}else{
					if(dictItemArr[i].equals("")){
						if(!field.getName().equalsIgnoreCase("iForeigner")&&
							!field.getName().equalsIgnoreCase("iStopPayment")&&
							!field.getName().equalsIgnoreCase("iDimission")){
							num++;
						}else{
							sqlsb.append(",").append(field.getName());
							sql_temp.append(",?");
						}
					
					}else{
						sqlsb.append(",").append(field.getName());
						sql_temp.append(",?");
					}
				}
			}
			if(!haveFSD){
				sqlsb.append(",iForeigner,iStopPayment,iDimission");
				sql_temp.append(",?,?,?");
			}
			sqlsb.append(") values (").append(sql_temp).append(")");
			sql=sqlsb.toString();
			
		String cCodeLog="";
		
		//获取字段数据值
		String[] dictArr=null;
		// The sizing assumes dictItemArr has one entry per table field. For example, with 5
		// fields, two empty non-flag values and no iForeigner field: num=2, so dictArr has 5-2+3=6
		// slots. Slots 0-2 take the kept values and slots 3-5 are "0", which matches the six
		// placeholders.
		if(!haveFSD){   
		dictArr=new String[dictItemArr.length-num+3];
		dictArr[dictArr.length-1]="0";
		dictArr[dictArr.length-2]="0";
		dictArr[dictArr.length-3]="0";
		}else{
			dictArr=new String[dictItemArr.length-num];
		}
		
		// A skipped field does j-- and then j++, so j stays on the next free slot and the kept
		// values stay packed in field order.
		int j=0;
		for(int i=0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			if(dictItemArr[i].equals("")){
				if(!field.getName().equalsIgnoreCase("iForeigner")&&
					!field.getName().equalsIgnoreCase("iStopPayment")&&
					!field.getName().equalsIgnoreCase("iDimission")){
					j--;
				}else{
					dictArr[j]="0";
				}
			}else{
				dictArr[j]=dictItemArr[i];
			}
			j++;
		}		
		// The employee row must exist before its ccompguid is set and its bank lines are replaced,
		// because both steps key on the last array entry. The log records the first field's
		// display name with the first value.
		int r = updateSql(sql,dictArr);
		cCodeLog=dictItemArr[0];
		updateDepCompGuid(dictItemArr[dictItemArr.length-1]);
		
		specAddBGX(dictItemArr[dictItemArr.length-1],myWarehouseArr);
		LogService.log(table.getCnname(), "新增","操作:新增 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog);
		return r;
	}
	
	/**
	 * Writes the company from commonDealing onto the employee row whose cGUID is id.
	 */
	private void updateDepCompGuid(String id){
		String cOrg= commonDealing.getComPany();
		StringBuffer insSql=new StringBuffer();
		insSql.append("update CM_Employee set ccompguid=?")
				.append(" where cGUID=?");
		updateSql(insSql.toString(),new Object[]{cOrg,id});
	}
	/**
	 * Always returns 1. depChangFlagValue is passed on as text and is later compared with "1" to
	 * choose whether a department change applies to the current period.
	 */
	public int editItem(Table table, String[] dictItemArr,String[][] myWarehouseArr,String depChangFlagValue)throws Exception {
		
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecEditItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("myWarehouseArr", myWarehouseArr);
		dataMsgBus.send("depChangFlagValue", depChangFlagValue);
		
		doSubmitAction(null, dataMsgBus);
		return 1;
	}
	/**
	 * The incoming iDimission, iStopPayment and cDeptGUID values are found by field name. A field
	 * that is missing leaves its value as an empty string.
	 */
	public int ExecEditItem(Table table, String[] dictItemArr,String[][] myWarehouseArr,String depChangFlagValue)throws Exception {
		
		List<Object> params = new ArrayList<Object>();
		String sql = getEditSql(table,dictItemArr,params);

		String cDeptGUID="";
		String iStopPayment="";
		String iDimission="";
		for(int i=0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			if(field.getName().equalsIgnoreCase("cDeptGUID")){
				cDeptGUID=dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("iStopPayment")){
				iStopPayment=dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("iDimission")){
				iDimission=dictItemArr[i];
			}
		}
		String[] fieldCh={"iDimission","iStopPayment","cDeptGUID"};
		String[] valueCh={iDimission,iStopPayment,cDeptGUID};
		// This runs before the update because editCheck compares the new values with the stored
		// row. If the update ran first, every value would match and no payroll change would be
		// applied.
		editMore(dictItemArr[dictItemArr.length-1],depChangFlagValue,fieldCh,valueCh);
		
		updateSql(sql.toString(),params.toArray());
		
		specAddBGX(dictItemArr[dictItemArr.length-1],myWarehouseArr);
		String cCodeLog=dictItemArr[0];
		LogService.log(table.getCnname(), "修改","操作:修改 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog);
		
		return 1;
	}
	
	/**
	 * With no parameter list, every value, key values included, is put directly into the SQL text
	 * inside single quotes.
	 */
	public String getEditSql(Table table, String[] dictItemArr){
		return getEditSql(table, dictItemArr, null);
	}
	
	/**
	 * Empty non-flag fields are set to null. Empty flag fields are left out of the set clause and
	 * keep their stored values. Key fields (key "Y" in any case) appear in both the set clause and
	 * the where clause. Their parameters are collected apart and appended last so they line up
	 * with the placeholders. Example: cCode "E01", cName "", key cGUID "G1" gives "update T set
	 * cCode=?,cName=null,cGUID=? where cGUID=?" with the parameters [E01, G1, G1].
	 */
	private String getEditSql(Table table, String[] dictItemArr, List<Object> params){
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");
		boolean first = true;
		boolean keyfirst = true;
		StringBuffer keysb = new StringBuffer();
		List<Object> keyParams = params==null ? null : new ArrayList<Object>();
		
		for(int i=0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			if(field.getKey() != null && field.getKey().toUpperCase().equals("Y")){
				if(keyfirst){
					keysb.append(field.getName()).append("=").append(editValue(dictItemArr[i],keyParams));
					keyfirst = false;
				}else{
					keysb.append(" and ").append(field.getName()).append("=").append(editValue(dictItemArr[i],keyParams));
				}
			}
			
			if(first){
				if(dictItemArr[i].equals("")){
					if(!field.getName().equalsIgnoreCase("iForeigner")&&
						!field.getName().equalsIgnoreCase("iStopPayment")&&
						!field.getName().equalsIgnoreCase("iDimission")){
						sqlsb.append(field.getName()).append("=").append("null");
						first = false;
					}
				}else{
					sqlsb.append(field.getName()).append("=").append(editValue(dictItemArr[i],params));
					first = false;
				}
			}else{
				if(dictItemArr[i].equals("")){
					if(!field.getName().equalsIgnoreCase("iForeigner")&&
						!field.getName().equalsIgnoreCase("iStopPayment")&&
						!field.getName().equalsIgnoreCase("iDimission")){
						sqlsb.append(",").append(field.getName()).append("=").append("null");
					}
				}else{
					sqlsb.append(",").append(field.getName()).append("=").append(editValue(dictItemArr[i],params));
				}
			}
		}
		sqlsb.append(" where ").append(keysb);
		if(params!=null){
			params.addAll(keyParams);
		}
		return sqlsb.toString();
	}
	
	/**
	 * With a list, the value is recorded as a bind parameter and a placeholder is returned.
	 * Without one, the value is returned quoted.
	 */
	private String editValue(String value, List<Object> params){
		if(params==null){
			return "'"+value+"'";
		}
		params.add(value);
		return "?";
	}
	/**
	 * Replaces all of the employee's bank lines: the existing lines are deleted first and each row
	 * is inserted with a new key. A null or empty array leaves the employee with no lines.
	 */
	private void specAddBGX(String id,String[][] myWarehouseArr){
		delBGX(id);
		if(myWarehouseArr==null||myWarehouseArr.length==0){
			return ;
		}
		for(int i=0;i<myWarehouseArr.length;i++){
			String[] ItemArr=null;
			StringBuffer sql=new StringBuffer();
			String GUID=SimpleKey.getInstance().genKey();
			ItemArr=new String[4];
			ItemArr[0]=GUID;
			ItemArr[1]=id;
			ItemArr[2]=myWarehouseArr[i][0];
			ItemArr[3]=myWarehouseArr[i][1];
			sql.append("insert into CM_EmployeeLine(cGUID,cEmployeeGUId," +
					"cBankGuid,cBankAccount) values(?,?,?,?)");
			updateSql(sql.toString(),ItemArr);
		}
	}
	
	private void delBGX(String id){
		
		StringBuffer sql=new StringBuffer();
		sql.append("delete from CM_EmployeeLine where cEmployeeGUId=?");
		updateSql(sql.toString(),new Object[]{id});
	}
	
	/**
	 * Always returns 1. The real delete count from ExecdelItems is not passed back.
	 */
	public int delItems(Table table, String[] dictArr)throws Exception {
		
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecdelItems");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictArr);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}
	/**
	 * The bank lines are removed before the employee row, and the business-target rows after it.
	 * All three deletes key on the last array entry, and the returned count comes from the main
	 * delete.
	 */
	private int ExecdelItems(Table table, String[] dictArr)throws Exception{
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(table.getName()).append(" where ")
		.append(table.getGuidfield()).append(" =?");
		int r=1;
		//删除从表
		delBGX(dictArr[dictArr.length-1]);
		r = updateSql(sql.toString(),new Object[]{dictArr[dictArr.length-1]});
		//删除业务指标数据
		StringBuffer sqlDelBi=new StringBuffer();
		sqlDelBi.append("delete from BI_BusinessTargetSet where cEmpGUID=?");
		updateSql(sqlDelBi.toString(),new Object[]{dictArr[dictArr.length-1]});
		
		String cCodeLog=dictArr[0];
		LogService.log(table.getCnname(), "删除","操作:删除 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog);
		return r;
	}
	
	/**
	 * sucflag is "true" when the field value is unchanged, the employee is not found, or no
	 * WA_Data rows exist. It is "false" with a warning only when the value changes and payroll
	 * rows exist. Any exception is printed and treated as "true".
	 */
	public Map onclickcDimiss(Map paramM){
		Map<String,Object> rtnMap=new HashMap();
		String flag=paramM.get("flag")+"";
		String field=paramM.get("field")+"";
		String id=paramM.get("id")+"";
		
		try {
			// checkDataEmp returns true when there are no payroll rows, so the negation below is
			// what picks the warning case.
			if(!checkChangOrUse(id, field, flag)){
				rtnMap.put("sucflag", "true");
			}else{
				//判断是否有数据，如果有则修改的是当前期间，没有则不影响。
				if(!checkDataEmp(id)){
					
					String msg="该员工从当前月开始将不再发放工资。如果当前期间的" +
							"工资数据已经审核，则当前期间仍可以继续发放，" +
							"在月末结转后，将进行" +
							"离职和停发处理";
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", msg.toString());
				}else{
					rtnMap.put("sucflag", "true");
				}
			}
			return rtnMap;
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
	}
	
	/**
	 * An employee who is already dismissed, or who is not found, always gets "true". Otherwise the
	 * warning text depends on flag: "1" warns that pay stops, and any other value warns that pay
	 * resumes.
	 */
	public Map onclickiStopPay(Map paramM){
		Map<String,Object> rtnMap=new HashMap();
		String flag=paramM.get("flag")+"";
		String field=paramM.get("field")+"";
		String id=paramM.get("id")+"";
		
		if(checkcDimiss(id)){
			rtnMap.put("sucflag", "true");
		}else{
			if(!checkChangOrUse(id, field, flag)){
				rtnMap.put("sucflag", "true");
			}else{
				if(!checkDataEmp(id)){	
					String msg="";
					if(flag.equals("1")){
						msg="该员工从当前月开始将暂停发放工资。如果当前期间的" +
								"工资数据已经审核，则当前期间仍可以继续发放，" +
								"在月末结转后，将进行停发处理";
					}else{
						msg="该员工对应的工资类别当前期间及以后月份的工资数据" +
								"将恢复工资发放。";
					}
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", msg.toString());
				}else{
					rtnMap.put("sucflag", "true");
				}
			}
		}
		return rtnMap;
	}
	
	
	
	/**
	 * The prompt appears only when all of these hold: the department differs, a WA row exists in
	 * CO_SysInit, the employee is neither dismissed nor stopped, and payroll rows exist.
	 */
	public Map onchangeDep(Map paramM){
		Map<String,Object> rtnMap=new HashMap();
		String flag=paramM.get("flag")+"";
		String field=paramM.get("field")+"";
		String id=paramM.get("id")+"";
		if(!checkChangOrUse(id, field, flag)){
			rtnMap.put("sucflag", "true");
		}else{
			if(!checkWAOpen()){
				rtnMap.put("sucflag", "true");
			}else{
				if(!checkiStopPayAndiDimiss(id)){
					rtnMap.put("sucflag", "true");
				}else{
					if(!checkDataEmp(id)){
						String msg="";
						msg="修改所属部门,会同时调整工资数据中人员的归属部门,请选择是从工资类别的当前期间还是下一个期间调整该归属部门?\n" +
								"点击[确定]当月调整,点击[取消]下月调整";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", msg.toString());
					}else{
						rtnMap.put("sucflag", "true");
					}
						
				}
			}
		}
		
		return rtnMap;
	}
	
	/**
	 * Compares the stored column, taken as text, with flag and returns true when they differ. For
	 * example, stored iStopPayment 0 with flag "1" gives true. An unknown id gives false, and a
	 * null column compares as the text "null".
	 */
	public boolean checkChangOrUse(String id,String field,String flag){
		StringBuffer sql =new StringBuffer();
		sql.append("select * from CM_Employee where ")
		.append(" cGUID=?");
		List list=getList(sql.toString(),new Object[]{id});
		if(list.isEmpty()){
			return false;
		}else{

			String cmpTem=((Map)list.get(0)).get(field)+"";
			if(cmpTem.equals(flag)){
				return false;
			}else{
				return true;
			}
		}
	}
	
	/**
	 * Returns true when the count row is missing, null or zero, that is, when the employee has no
	 * WA_Data rows.
	 */
	private boolean checkDataEmp(String id){
		StringBuffer sql_data =new StringBuffer();
		sql_data.append("select count(*) count from WA_Data where "
				+" cEmployeeGUID=?");
		List list_data=getList(sql_data.toString(),new Object[]{id});
		if(list_data.isEmpty()){
			return true;
		}else{
			Map map_data=(Map)list_data.get(0);
			String num=map_data.get("count")+"";
			if(num.equalsIgnoreCase("null")||num.equals("0")){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * An employee who is not found counts the same as a dismissed one, and onclickiStopPay then
	 * skips its warning.
	 */
	private boolean checkcDimiss(String id){
		StringBuffer sql =new StringBuffer();
		sql.append("select iDimission from CM_Employee where ")
		.append("cGUID=?");
		List list=getList(sql.toString(),new Object[]{id});
		if(list==null||list.isEmpty()){
			return true;
		}else{

			String cmpTem=((Map)list.get(0)).get("iDimission")+"";
			if(cmpTem.equals("1")){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * True when any CO_SysInit row has the code WA in either of the two cases tested.
	 */
	public boolean checkWAOpen(){
		StringBuffer sql=new StringBuffer();
		sql.append("select * from CO_SysInit where cSubSysCode='WA' or cSubSysCode='wa' ");
		List list=getList(sql.toString());
		if(list.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * True only when the employee exists with both iDimission and iStopPayment stored as 0.
	 */
	private boolean checkiStopPayAndiDimiss(String id){
		StringBuffer sql=new StringBuffer();
		sql.append("select * from CM_Employee where iDimission=0 and iStopPayment=0 and cGUID=?");
		List list=getList(sql.toString(),new Object[]{id});
		if(list.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * The check array is indexed in fieldCh order: 0 iDimission, 1 iStopPayment, 2 cDeptGUID. A 9
	 * means the employee row was not found, and nothing is done. Payroll data is removed only when
	 * dismissal changes to "1". Clearing dismissal triggers nothing here.
	 */
	private void editMore(String id,String depFlag,String[] fieldCh,String[] valueCh){
		int[] check=editCheck(id, fieldCh, valueCh,"CM_Employee");
		if(check[0]==9)
			return ;
		//判断离职
		if(check[0]==1&&valueCh[0].equals("1")){
			execcDimiss(id);
		}
		if(check[1]==1){
			if(valueCh[1].equals("1")){
				//停发
				execiStopPay(id,1);
			}else{
				//恢复
				execiStopPay(id,0);
			}
		}
		if(check[2]==1){
			// A depFlag of "1" applies the department now. Otherwise it is applied only when the
			// stored row, which still holds the pre-edit values, has iStopPayment=1.
			if(depFlag.equals("1")){
				execChangeDep(id,valueCh[2]);
			}else{
				if(checkDepiStop(id)){
					execChangeDep(id,valueCh[2]);
				}
			}
		}
	}
	
	private boolean checkDepiStop(String id){
		StringBuffer sql=new StringBuffer();
		sql.append("select cGUID from CM_Employee where cGUID=?").
		append(" and iStopPayment=1");
		List list=getList(sql.toString(),new Object[]{id});
		if(list.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Returns one flag per field: 0 when the stored text equals the value, 1 when it differs, and
	 * 9 in every slot when no row matches. For example, stored {0,0,D1} against {1,0,D2} gives
	 * {1,0,1}.
	 */
	private int[] editCheck(String id,String[] field,String[] value,String tableName){
		
		StringBuffer sql =new StringBuffer();
		int[] rtnFlag=new int[field.length];
		sql.append("select ");
		boolean first=true;
		for(int i=0;i<field.length;i++){
			if(first){
				sql.append(field[i]);
				first=false;
			}else{
				sql.append(",").append(field[i]);
			}
		}
		sql.append(" from ").append(tableName).append(" where cGUID=?");
		List list=getList(sql.toString(),new Object[]{id});
		if(!list.isEmpty()){
			Map map=(Map)list.get(0);
			for(int i=0;i<field.length;i++){
				if((map.get(field[i])+"").equals(value[i])){
					rtnFlag[i]=0;
				}else{
					rtnFlag[i]=1;
				}
			}
		}else{
			for(int i=0;i<rtnFlag.length;i++){
				rtnFlag[i]=9;
			}
		}
		return rtnFlag;
	}
	
	/**
	 * For each class found by getUnAuUnClass, moves the employee's WA_Data rows in that class's
	 * current year and month to the new department. Rows with iState 2 are left alone. The year
	 * and month from the class row are written into the SQL text.
	 */
	public void execChangeDep(String id,String value){
		List groupidList=getUnAuUnClass(id);
		if(groupidList.isEmpty()){
			return;
		}else{
			for(int i=0;i<groupidList.size();i++){
				Map map=(Map)groupidList.get(i);
				String year=map.get("iCurYear")+"";
				String month=map.get("iCurMonth")+"";
				String classid=map.get("cGUID")+"";
				StringBuffer sql =new StringBuffer();
				sql.append("update WA_Data set cDeptGUID=?").
				append(" where (WA_Data.cGroupGUID in (select ").
				append("WA_DataGroup.cGUID from WA_DataGroup ").
				append("where WA_DataGroup.iYear=").append(year).append(" and ").
				append("WA_DataGroup.iMonth=").append(month).append(" and cClassGUID=?")
				.append("))").
				append(" and WA_Data.iState!=2 and " +
						" WA_Data.cEmployeeGUID=?");
				updateSql(sql.toString(),new Object[]{value,classid,id});
				
			}
		}
		
	}
	/**
	 * Same scope as execChangeDep: the current period of each class, skipping iState 2 rows. flag
	 * 1 sets iStopPayment to 1, and any other value sets it to 0.
	 */
	public void execiStopPay(String id,int flag){
		
		List groupidList=getUnAuUnClass(id);
		if(groupidList.isEmpty()){
			return;
		}else{
			for(int i=0;i<groupidList.size();i++){
				Map map=(Map)groupidList.get(i);
				String year=map.get("iCurYear")+"";
				String month=map.get("iCurMonth")+"";
				String classid=map.get("cGUID")+"";
				StringBuffer sql =new StringBuffer();
				if(flag==1){
					sql.append("update WA_Data set iStopPayment=1 where " +
							"(WA_Data.cGroupGUID in " +
							"(select WA_DataGroup.cGUID from " +
							"WA_DataGroup where WA_DataGroup.iYear=").
							append(year).append(" and ").
							append("WA_DataGroup.iMonth=").append(month).append(" and cClassGUID=?")
							.append("))").
							append(" and WA_Data.iState!=2 and " +
									" WA_Data.cEmployeeGUID=?");
				}else{
					sql.append("update WA_Data set iStopPayment=0 where " +
							"(WA_Data.cGroupGUID in " +
							"(select WA_DataGroup.cGUID from " +
							"WA_DataGroup where WA_DataGroup.iYear=").
							append(year).append(" and ").
							append("WA_DataGroup.iMonth=").append(month).append(" and cClassGUID=?")
							.append("))").
							append(" and WA_Data.iState!=2 and " +
									" WA_Data.cEmployeeGUID=?");
					
				}
				updateSql(sql.toString(),new Object[]{classid,id}); 
				
			}
		}
		
	}
	
	/**
	 * Deletes the employee's payroll rows that are not in iState 2 from each class's current
	 * period. After that it always removes the employee from WA_ClassEmployee, even when no class
	 * was found.
	 */
	public void execcDimiss(String id){
		
		List groupidList=getUnAuUnClass(id);
		if(!groupidList.isEmpty()){
			for(int i=0;i<groupidList.size();i++){
				Map map=(Map)groupidList.get(i);
				String year=map.get("iCurYear")+"";
				String month=map.get("iCurMonth")+"";
				String classid=map.get("cGUID")+"";
				StringBuffer sql =new StringBuffer();
				sql.append("delete from WA_Data where " +
						"(WA_Data.cGroupGUID in " +
						"(select WA_DataGroup.cGUID from " +
						"WA_DataGroup where WA_DataGroup.iYear=").
						append(year).append(" and ").
						append("WA_DataGroup.iMonth=").append(month).append(" and cClassGUID=?")
						.append("))").
						append(" and WA_Data.iState!=2 and " +
								" WA_Data.cEmployeeGUID=?");
				updateSql(sql.toString(),new Object[]{classid,id});
			}
		}
		StringBuffer sql_1=new StringBuffer();
		sql_1.append("delete from WA_ClassEmployee where cEmployeeGUID=?");
		updateSql(sql_1.toString(),new Object[]{id});
		
	}
	/**
	 * Always returns 1. The work is done by execForbid through the dispatcher.
	 */
	public int forbidItem(String id)throws Exception {
		
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("execForbid");
		dataMsgBus.send("id", id);
		
		doSubmitAction(null, dataMsgBus);
		
		return 1;
	}
	
	/**
	 * The steps run in this order: set iStatus to 2, remove the payroll data, mark the employee
	 * dismissed with the login date, and then write a log entry that uses cCode only if the row is
	 * still found.
	 */
	public void execForbid(String id){
		
		//修改状态为禁用--iStatus--2
		StringBuffer sql_0=new StringBuffer();
		sql_0.append("update CM_Employee set iStatus=2 where cGUID=?");
		updateSql(sql_0.toString(),new Object[]{id});
		
		
		//删除当前时间后的工资数据
		execcDimiss(id);
		
		//将离职标志置为1;离职日期为登录日期
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		// The login date is passed through Calendar and formatted as yyyy-MM-dd text before it is
		// stored in cDimissionDate.
		Date dateLog= java.sql.Date.valueOf(SessionHelper.getLoginDate());
		Calendar d = Calendar.getInstance();
		d.setTime(dateLog);
		String dMendDate =sdf1.format(d.getTime());
		
		StringBuffer sql_1=new StringBuffer();
		sql_1.append("update CM_Employee set iDimission=1,cDimissionDate=?").
		append(" where cGUID=?");
		updateSql(sql_1.toString(),new Object[]{dMendDate,id});
		
		StringBuffer sqlLog=new StringBuffer("select cCode from CM_Employee where "
				+ " cGUID=?");
		
		List list=getList(sqlLog.toString(),new Object[]{id});
		if(!list.isEmpty()){
			String cCodeLog=((Map)list.get(0)).get("cCode")+"";
			LogService.log("职员管理", "禁用","操作:禁用 编码:"+cCodeLog);
		}
		
	}

	/**
	 * 返回的列表中为工资类别下面未审核的期间
	 * @param id
	 * @return
	 */
	private List getUnAuUnClass(String id){
		
		// Selects classes with iStatus 1 that own a data group holding any of this employee's rows
		// whose iState is not 2. It returns each class's cGUID, iCurYear and iCurMonth for the
		// payroll update methods.
		StringBuffer sql=new StringBuffer();
		sql.append("select WA_Class.cGUID cGUID,iCurYear,iCurMonth ")
		.append(" from WA_Class where WA_Class.cGUID in ")
		.append("(select cClassGUID from WA_DataGroup where WA_DataGroup.cGUID ")
		.append(" in(select cGroupGUID  from WA_Data  where  WA_Data.cEmployeeGUID=?")
		.append(" and WA_Data.iState!=2)) and (WA_Class.iStatus=1 )");
		return getList(sql.toString(),new Object[]{id});
	} 
	/**
	 * Each of these helpers fetches the service from DbSvr.getDbService(null) on every call. The
	 * versions without parameters pass an empty array.
	 */
	public List getList(String sql) {
		return DbSvr.getDbService(null).getListResult(sql, new Object[0]);		
	}
	
	public List getList(String sql,Object[] obj){
		return DbSvr.getDbService(null).getListResult(sql, obj);
	}
	public  int updateSql(String sql){
		return DbSvr.getDbService(null).update(sql, new Object[0]);
	}
	public  int updateSql(String sql,Object[] obj){
		return DbSvr.getDbService(null).update(sql, obj);
	}
	
	/**
	 * Only forwards to doSubmitInTransaction. The form argument is passed along and is not used by
	 * the dispatcher.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) { 
		doSubmitInTransaction(form,bus);
	}
	/**
	 * Calls the Exec method that matches the bus action name and rethrows any exception as a
	 * RuntimeException. An action name that is not listed does nothing. The values are read back
	 * under the same keys the public methods used when sending them.
	 */
	public void doSubmitInTransaction(AbstractForm form, DataMsgBus dataMsgBus) {
		
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			String[][] myWarehouseArr=(String[][])dataMsgBus.getValue("myWarehouseArr");
			try {
				ExecAddItem(table, dictItemArr,myWarehouseArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}else if (dataMsgBus.isAction("ExecEditItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			String[][] myWarehouseArr=(String[][])dataMsgBus.getValue("myWarehouseArr");
			String depChangFlagValue=dataMsgBus.getValue("depChangFlagValue")+"";
			
			try {
				ExecEditItem(table, dictItemArr,myWarehouseArr,depChangFlagValue);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}else if (dataMsgBus.isAction("ExecdelItems")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			try {
				ExecdelItems(table, dictItemArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}else if (dataMsgBus.isAction("execForbid")) {
			String id =dataMsgBus.getValue("id")+"";
		
			try {
				execForbid(id);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
	}
	
}
