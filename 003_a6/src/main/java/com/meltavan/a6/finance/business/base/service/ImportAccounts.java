/*
 * Imports account rows, given as a matrix of strings, into the table named by tableName, which
 * must hold the account columns, using the dictionary's field layout. importAccounts reads the
 * field names, database column types and numeric scales. It checks that the trade code matches and
 * normalizes the rows through getBeforeStrings, which runs the beginDeling chain. It rejects codes
 * whose existing account differs and is in use, validates each row, then inserts or edits rows one
 * at a time, and endDeling finishes the tables. The conn field is set only at the start of
 * importAccounts and is read by checkAcctpPro, GL_AccountEndDel and execDelParameter, so those
 * rely on importAccounts having run first.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class ImportAccounts {
	/**
	 * Taken from DbSvr.getDbService(null) in importAccounts, separate from the dbsvr argument;
	 * until then it is null.
	 */
	private DbSvr conn = null;
	/**
	 * Injected through the setters below; no method here checks these collaborators for null
	 * before calling them.
	 */
	private CommonDealing commonDealing;
	private GL_AccountDealing accountDealing;
	private ValidateUpload validateUpload;
	
	
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}
	
	public void setAccountDealing(GL_AccountDealing accountDealing) {
		this.accountDealing = accountDealing;
	}
	
	public void setValidateUpload(ValidateUpload validateUpload) {
		this.validateUpload = validateUpload;
	}

	/**
	 * Returns a list of maps, each carrying an "rtnmsg" for a rejected or failed row; an empty
	 * list means every row was written. Each row of inArr must list its values in dictionary field
	 * order, and param must hold "cTradeFinCode" and an "acctItemMap" map.
	 */
	public List importAccounts(int importFlag,String tableName,String[][] inArr,DbSvr dbsvr,String importType,Map param) {
		// The use checks, the version update and the parameter delete go through this connection,
		// while row writes and the dictionary queries use dbsvr.
		conn=DbSvr.getDbService(null);
		String[] fieldNames = this.getTableFields(tableName);//GL_Account表的字段集合
		// type, floagScal and every row of inArr are indexed by dictionary field position. This is
		// the same order as fieldNames and as the placeholders in sqlInsInfo.
		int[] type = this.getInsType(tableName, this.getTableFields(tableName), dbsvr);//取各字段对应的数据库类型
		Table table = null; 
		try {
			// This import layout drives the scales, the per-row validation, the code column named
			// in messages and the post-processing in endDeling.
			table = DictUtil.getTable("", "GL_AccountImport");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Holds 0 for every field whose dictionary datatype is not "2"; only numeric fields get a
		// real scale.
		int[] floagScal = this.getSCALE(tableName, this.getTableFields(tableName), dbsvr, table);//取数字类型字段所对应的精度
		// The passed importFlag is ignored; validation always sees 1.
		importFlag = 1;
		List rtnList = new ArrayList();
		String sqlInsInfo = getSqlInsInfo(tableName);//insert语句
		// A different trade code stops the whole import before any row is prepared, and the caller
		// gets the explanatory message.
		List cdList = getIncList_GL_Account(dbsvr, param);//行业会计制度不同时返回提示
		
		if(cdList!=null&&!cdList.isEmpty()){
			List aaa=new ArrayList();
			return cdList;
		}
		
		// Sized to the field count, so an input row with more columns than the table has fields
		// would overflow this copy.
		String[][] inArrTest = new String[inArr.length][type.length];
		inArr = getBeforeStrings(importFlag, tableName, inArr, dbsvr, importType,param,floagScal);//准备数据		
		//复制一份用于校验，null转为空串
		for(int ind=0;ind<inArr.length;ind++){
			for(int ind2=0;ind2<inArr[ind].length;ind2++){
				inArrTest[ind][ind2] = inArr[ind][ind2];
				if(inArrTest[ind][ind2]==null){
					inArrTest[ind][ind2]="";
				}
			}
		}
		
		List thelist = new ArrayList();
		
		
		// Example: if cCode is field 0 with display name N, a failing row whose code is 1001 is
		// reported as "[N]为：1001 " followed by the validator's message.
		Map mapShow = getShowCodeIndexNameAndEnName(table);
		String CHName = null;int cIndex = 0;
		String CHName2 = null;int cIndex2 = 0;
		if(mapShow.get("CHName")!=null){
			CHName = mapShow.get("CHName") + "";
			cIndex = Integer.parseInt(mapShow.get("cIndex")+"");
		}
		
		 String flag = "0"; //返回标志 0:正常  3：修改父级 4：改名
		 String changename = ""; //更名的名称
		 String oldGUID = "";//对应的存在标识
		 String nameIndex = "";//更名的下标
		 String guidIndex = "";//更改父级的下标
		 
		 //增加判断uom,contact和属性是否一样的错误处理
		 for (int i = 0; i < inArr.length; i++) {
				Map repeatMes = checkAcctpPro(inArr[i],param);
				if(ObjectUtils.toString(repeatMes.get("sucflag")).equalsIgnoreCase("false")){
					StringBuffer msgShow = new StringBuffer();
					msgShow.append(repeatMes.get("rtnmsg"));
					Map rtnMap = new HashMap();
					rtnMap.put("rtnmsg", msgShow);
					rtnList.add(rtnMap);
				}
			}
		 if(!rtnList.isEmpty()){
			 return rtnList;
		 }
		 
		// The validator's "flag" selects the path: "0" inserts as is, "3" redirects the row to an
		// existing record's identifier, "4" inserts under a changed name.
		for (int i = 0; i < inArr.length; i++) {
			//全部验证了
			Map map = validateUpload.fullValidateAccounts(table,inArrTest[i],dbsvr,importFlag,importType,floagScal,fieldNames);
			String sucflag = map.get("rtnflag")+"";
			String msg = map.get("rtnmsg")+"";
			flag = map.get("flag")+"";//更改的标志
			changename = map.get("changename")+"";//更改的名称
			oldGUID = map.get("oldGUID")+"";//对应的存在标识
			nameIndex = map.get("nameIndex")+"";//名称的下标
			guidIndex = map.get("guidIndex")+"";//父级的下标
			if(sucflag.equalsIgnoreCase("false")){//如果有非法的
				StringBuffer msgShow = new StringBuffer();
				if(CHName2!=null){
					msgShow.append("[").append(CHName).append("]").append("为：").append(inArr[i][cIndex]).append(" ").append("[").append(CHName2).append("]").append("为：").append(inArr[i][cIndex2]).append(" ").append(msg);
				}else if(CHName!=null){
					msgShow.append("[").append(CHName).append("]").append("为：").append(inArr[i][cIndex]).append(" ").append(msg);
				}else{
					// Used when the table has no cCode field; the third row, for example, is
					// reported as "第3行：" plus the message.
					msgShow.append("第").append(i+1).append("行：").append(msg);
				}
				map.put("rtnmsg", msgShow.toString());
				rtnList.add(map);
				
			}else{//验证通过
				if(!flag.equals("0")){//如果有更改名称或者父级关系
					// Read before it is overwritten, so that the replacement across all rows can
					// still find other rows pointing at the old parent value.
					String oldParentID = inArr[i][Integer.parseInt(guidIndex)];
					if(flag.equals("3")){
						//更改父级关系
						inArr[i][Integer.parseInt(guidIndex)] = oldGUID;//把父级关系置成引入的存在标识
						inArr = this.changParentIDForArr(inArr,fieldNames,oldParentID,oldGUID);//把所有字典里面的父级也替换了（回填时可能子级优先于父级）
						inArrTest = this.changParentIDForArr(inArrTest,fieldNames,oldParentID,oldGUID);//确保所有数据都替换了
					}else if(flag.equals("4")){
						//更改名称
						inArr[i][Integer.parseInt(nameIndex)] = changename;//把更改的名称存到下标数组内
					}
				}
				// A failed write does not stop the loop; later rows are still attempted.
				try {
					// Flag 3 edits the existing record matched by cGUID. All other rows are
					// inserted with the statement from getSqlInsInfo. An exception here means the
					// row is not saved, and it is reported in the returned list.
					if(flag.equals("3")){
						//更改父级
						this.commonDealing.execEdit(fieldNames,inArr[i], tableName, "cGUID",dbsvr);
					}else{
						//改名和默认 原来就一条条的
						this.commonDealing.updateSql(sqlInsInfo, inArr[i], type, dbsvr);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Map errMap = new HashMap();
					errMap.put("rtnflag", "false");
					// The row is reported by position only, e.g. "第2行：" followed by the exception
					// message.
					errMap.put("rtnmsg", new StringBuffer("第").append(i+1).append("行：").append(e.getMessage()).toString());
					rtnList.add(errMap);
				} 
			}
		}
		
		try {
			if(thelist!=null&&!thelist.isEmpty()){
				this.commonDealing.updateBatchSql(thelist, dbsvr);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even when some rows failed, so the fill-ins and level and leaf refreshes cover
		// whatever was written.
		endDeling(tableName, dbsvr, param, importFlag,table,importType);
		return rtnList;
	}
	
	
	
	/**
	 * Treats column 0 as the account code, column 6 as the currency, column 8 as the value
	 * compared with cUOMGUID, and the last column as the key into param's "acctItemMap". Returns
	 * an empty map when no account has this code, when nothing differs, or when the differing
	 * account is not in use; otherwise "sucflag" is "false" with a message.
	 */
	public Map checkAcctpPro(String[] inArr,Map param){
		Map rtnMap = new HashMap();
		Map rePeatRec = conn.getOneRecorder("select cguid,cCurGUID,cUOMGUID,iContact,iAcctItem from gl_account where cCode=? ", new Object[]{inArr[0]});
		if(rePeatRec!=null){
			String cCurGUID = ObjectUtils.toString(rePeatRec.get("cCurGUID"));
			String cUOMGUID = ObjectUtils.toString(rePeatRec.get("cUOMGUID"));
			String newCur = "";String newcontact = "";
			if(null!=inArr[6]){
				newCur = inArr[6];
			}
			if(null!=inArr[8]){
				newcontact = inArr[8];
			}
			boolean pro = true;
			// Comparison ignores case; a null input cell and a null database column both become
			// empty strings, so two nulls count as equal.
			if(!newCur.equalsIgnoreCase(cCurGUID)||!newcontact.equalsIgnoreCase(cUOMGUID)){
				pro = false;
			}
			List<Map> accLine = conn.getListResult("select cAcctItemTypeGUID from gl_accountLine where cAcctGUID=(select top 1 cguid from gl_account where ccode=?)", new Object[]{inArr[0]});
			List accList = new ArrayList();
			if(accLine!=null&&!accLine.isEmpty()){
				for (int i = 0;i<accLine.size();i++) {
					accList.add(accLine.get(i).get("cacctitemtypeguid"));
				}
			}
			
			// Expected item type GUIDs for this row; param must contain "acctItemMap", or this
			// line throws.
			List newAccLine = (List) ((Map)param.get("acctItemMap")).get(inArr[inArr.length-1]);
			boolean accFlag = true;
			if(accList!=null&&newAccLine!=null){
				// Equal sizes with each expected item present in the existing list count as a
				// match regardless of order, e.g. existing [A,B] and expected [B,A].
				if(accList.size()==newAccLine.size()){
					for(int j=0;j<newAccLine.size();j++){
						if(!accList.contains(newAccLine.get(j))&&accFlag){
							accFlag = false;
						}
					}
				}else{
					accFlag = false;
				}
			}
			// Because && binds tighter than ||, this reads as: existing item types with no
			// expected list, or no existing item types while an expected list is given, are a
			// mismatch.
			if(accList!=null&&!accList.isEmpty()&&newAccLine==null||
					((accList==null||accList.isEmpty())&&newAccLine!=null)){
				accFlag = false;
			}
			// Use checks run only when currency, the compared column or item types differ; either
			// check reporting use rejects the code, and importAccounts then returns before writing
			// any row.
			if(!pro||!accFlag){
				AccountBus accountBus = (AccountBus)Context.getBean("GL_AccountBus");
				Map accountUseMap = accountBus.checkUse(ObjectUtils.toString(rePeatRec.get("cguid")), conn);
				if((accountUseMap.get("rtnflag")+"").equalsIgnoreCase("false")){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", new StringBuilder("[代码]为：").append(inArr[0]).append(" ").append("在目标账套被使用不能重复导入，被过滤掉。").toString());
					return rtnMap;
				}
				
				DictService dictService = (DictService) Context.getBean("dictService_zzx");
				Map<String, Object> paramM = new HashMap<String, Object>();
				paramM.put("dict", "GL_Account");
				paramM.put("dictItemArr", new String[]{rePeatRec.get("cguid")+""});
				paramM.put("dbsvrQ", conn);
				Map cucMap = dictService.checkUseCommon(paramM);
				if((cucMap.get("sucflag")+"").equalsIgnoreCase("false")){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", new StringBuilder("[代码]为：").append(inArr[0]).append(" ").append("在目标账套被使用不能重复导入，被过滤掉。").toString());
					return rtnMap;
				}
			}
		}
		return rtnMap;
	}
	
	public String[] getTableFields(String tableName) {
		String[] returnArr = null;
		try{
			// Returns names in dictionary order, the order every row array and the insert
			// statement rely on; null when the table is unknown or lookup throws.
			Table table = this.commonDealing.getTable(tableName);
		
			
			if(table==null)
				return null;
			returnArr = new String[table.getField().size()];
			for(int i=0;i<table.getField().size();i++){
				Field field =(Field) table.getField().get(i);
				returnArr[i] = field.getName();		
			}	
			return returnArr;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	//替换字典里面的父级
	private String[][] changParentIDForArr(String[][] Arr,String[] fieldNames, String oldParentID,
            String newParentID) {
		// Rewrites matching rows in place and returns the same array. Example: with oldParentID
		// "P1" and newParentID "G9", every row whose cParentID cell is "P1" gets "G9"; without a
		// cParentID field nothing changes. The cCode position is located but not used.
		int parentIndex = -1;
		int cCodeIndex = -1;
		for(int i=0;i<fieldNames.length;i++){
			if(fieldNames[i].equalsIgnoreCase("cParentID")){
				parentIndex = i;
			}
			if(fieldNames[i].equalsIgnoreCase("cCode")){
				cCodeIndex = i;
			}
		}
		if(parentIndex!=-1){
			for(int i=0;i<Arr.length;i++){
				if((Arr[i][parentIndex]+"").equals(oldParentID)){
					Arr[i][parentIndex] = newParentID;
				}
			}
		}else{
			return Arr;
		}
		
		return Arr;
	}
	
	
	/**
	 * 取数据库中表的类型和字典中的用来校验string参数
	 * @param tableName
	 * @param tableFields
	 * @param dbsvr
	 * @return
	 */
	public int[] getInsType(String tableName, String[] tableFields, DbSvr dbsvr) {
		// sp_columns is the SQL Server procedure listing a table's columns. Types are placed by
		// matching column name to field position; a field with no matching column stays 0, and the
		// result is null when no column info comes back.
		List<Map> info = this.commonDealing.getList("sp_columns "+tableName,dbsvr);
		int[] rtnArr = new int[tableFields.length];
		String colName = "";
		if(info==null||info.isEmpty())
			return null;
		for(int i=0;i<info.size();i++){
			Map colInfo = info.get(i);	
			colName = colInfo.get("COLUMN_NAME").toString();
			for(int j=0;j<tableFields.length;j++){
				if(colName.equalsIgnoreCase(tableFields[j])){
					// A column whose Data_Type is 11 is bound as java.sql.Types.DATE; every other
					// value is used as the JDBC type as reported.
					if(colInfo.get("Data_Type").toString().equals("11")){
						rtnArr[j] = java.sql.Types.DATE;
					}else{
						rtnArr[j] = Integer.parseInt(colInfo.get("Data_Type")+"");	
					}
					break;
				}
 			}
		}
		return rtnArr;
	}
	
	private int[] getSCALE(String tableName, String[] tableFields, DbSvr dbsvr,Table table) {
		// Positions come from the passed import layout, while the array length comes from
		// tableFields, so the layout must not have more fields than the table. Returns null when
		// no column info comes back.
		List<Map> info = this.commonDealing.getList("sp_columns "+tableName,dbsvr);
		int[] rtnArr = new int[tableFields.length];
		String colName = "";
		if(info==null||info.isEmpty())
			return null;
		for(int i=0;i<table.getField().size();i++){
			Field field =(Field) table.getField().get(i);
			if(field.getDatatype().equals("2")){
				if(table.getName().equalsIgnoreCase("CM_Unit") && field.getName().equalsIgnoreCase("iChangeRate")){
					//取单位换算率与U8精度一致
					List z_list=this.commonDealing.getList("select * from AOS_PREF_VALUE where ccode='U3_ST_ChangePrecision'",dbsvr);
					if(z_list!=null&&!z_list.isEmpty()){
						String lengthStr=((Map)z_list.get(0)).get("cvalue")+"";
						// The preference value is trimmed before parsing, so " 6 " gives a scale
						// of 6; with no preference row the scale is 9.
						lengthStr=lengthStr.trim();
						rtnArr[i]=Integer.parseInt(lengthStr);
					}else{
						rtnArr[i]=9;
					}
					
				}else if(table.getName().equalsIgnoreCase("CM_MatUnitRate") && field.getName().equalsIgnoreCase("iChangeRate")){
					//取单位换算率与U8精度一致
					List z_list=this.commonDealing.getList("select * from AOS_PREF_VALUE where ccode='U3_ST_ChangePrecision'",dbsvr);
					if(z_list!=null&&!z_list.isEmpty()){
						String lengthStr=((Map)z_list.get(0)).get("cvalue")+"";
						lengthStr=lengthStr.trim();
						rtnArr[i]=Integer.parseInt(lengthStr);
					}else{
						rtnArr[i]=9;
					}
				}else{
					for(int j=0;j<info.size();j++){
						Map colInfo = info.get(j);	
						colName = colInfo.get("COLUMN_NAME").toString();
						if(colName.equalsIgnoreCase(field.getName())){
							if(colInfo.get("SCALE")!=null){
								// A column with no SCALE entry gets scale 0.
								rtnArr[i] = Integer.parseInt(colInfo.get("SCALE")+"");
							}else{
								rtnArr[i] = 0;
							}
							break;
						}
		 			}
				}
			}
		}
		return rtnArr;
	}
	
	/**
	 * 按字典中的字段拼insert into语句
	 * @param tableName
	 * @return
	 */
	private String getSqlInsInfo(String tableName) {
		// Example: fields cGUID and cCode give "insert into GL_Account (cGUID,cCode) values
		// (?,?)", matching the row arrays position for position. Returns null when the table is
		// unknown.
		StringBuffer returnArr = new StringBuffer("insert into ").append(tableName);
		StringBuffer colum = new StringBuffer();
		StringBuffer columwen = new StringBuffer();
		Table table = this.commonDealing.getTable(tableName);
		if(table==null)
			return null;
		boolean first = true;
		for(int i=0;i<table.getField().size();i++){
			 Field field =(Field) table.getField().get(i);
			if(first){
				colum.append(field.getName());
				columwen.append("?");
				first = false;
			}else{
				colum.append(",").append(field.getName());
				columwen.append(",").append("?");
			}
		}
		returnArr.append(" (").append(colum).append(")").append(" values ").append("(").append(columwen).append(")");
		return returnArr.toString();
	}
	
	private List getIncList_GL_Account(DbSvr dbsvr,Map param){
		
		List rtnList = new ArrayList();
		
		// A missing parameter becomes the string "null", which takes part in the comparison below
		// as text.
		String tradeCode =param.get("cTradeFinCode")+"";
		
		String id_22 = "";
		StringBuffer sql_22 = new StringBuffer("select cTradeFinCode from CO_CorporationInfo");
		List list_22 = this.commonDealing.getList(sql_22.toString(), dbsvr);
		// Only the first CO_CorporationInfo row is compared; with no rows id_22 keeps its initial
		// value.
		if(!list_22.isEmpty()){
			 id_22 = ((Map)list_22.get(0)).get("cTradeFinCode")+"";
		}
		
		
		// A mismatch yields one message map; a match yields an empty list, which importAccounts
		// treats as permission to continue.
		if(!tradeCode.equals(id_22)){
			Map map = new HashMap();
			map.put("rtnmsg", "行业会计制度不同，不能增量导入！");
			rtnList.add(map);
			return rtnList;
		}
		return rtnList;
		
		
	}
	
	
	/**
	 * 插入数据库的前准备
	 * @param importFlag
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @return
	 */
	public String[][] getBeforeStrings(int importFlag,String tableName,String[][] inArr,DbSvr dbsvr,String importType,Map param,int[] floagScal) {
		
		Table table = this.commonDealing.getTable(tableName);
		// For GL_AccountType the input is replaced by an empty matrix, so no rows are prepared or
		// written.
		if(tableName.equalsIgnoreCase("GL_AccountType")){
			return new String[0][(table.getField().size())];
		}
		for(int ind=0;ind<inArr.length;ind++){
			for(int ind2=0;ind2<inArr[ind].length;ind2++){
				// Cells that are blank after trimming become null so they are written as database
				// nulls; null cells stay null.
				if((inArr[ind][ind2]+"").trim().equals("")){
					//空的传null
					inArr[ind][ind2]=null;
				}
			}
		}
		inArr = beginDeling(tableName, inArr, dbsvr, table,importType,floagScal);
		return inArr;
	}
	
	/**
	 * 开始处理替换等动作
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @return
	 */
	private String[][] beginDeling(String tableName,String[][] inArr, DbSvr dbsvr, Table table,String importType,int[] floagScal) {
		
		// The order matters: account flags are filled before codes and names are cleaned, and the
		// status and format fixes run last on the cleaned values.
		String[] fieldNames = this.getTableFields(tableName);
						
		inArr = GL_AccountBD(inArr,fieldNames);	
		
		//处理编码、名称的非法字符及超长
		inArr = this.commonDealSmallNum(tableName,inArr,dbsvr,table,fieldNames,importType,floagScal);
		
		//处理账套档案启用
		inArr = this.commonStatusBD(tableName,inArr,dbsvr,table,fieldNames,importType);
		
		//处理特定表的特定数据
		inArr = this.commonSpecBD(tableName,inArr,dbsvr,table,fieldNames,importType);
				
		// Runs on every import through conn, deleting the CO_ClassDataCodeLength row with this
		// fixed cClassDataGUID.
		execDelParameter();

		return inArr;
	}
	
	
	/*
	 * 处理特定表的特定字段数据
	 */
	private String[][] commonSpecBD(String tableName, String[][] inArr,
            DbSvr dbsvr, Table table, String[] fieldNames, String importType) {
		// 日期格式时，把date类型为yyyy-mm-dd hh:mm:ss.000，精度只到天即可，去掉空格后面的部分
		for(int i=0;i<table.getField().size();i++){
			 // Column i of each row must be dictionary field i of this table, as in every
			 // per-field pass here.
			 Field field =(Field) table.getField().get(i);
			//去掉calendar时的空格以及时间；数字的科学计数法转为普通写法
			{
				 String fdatatype = field.getDatatype();
				 if((field.getWebtype()+"").equalsIgnoreCase("calendar")){
					 for (int k=0;k<inArr.length;k++){
							if (inArr[k][i]!=null) {
								 // Cuts at the first space, so a value like "YYYY-MM-DD hh:mm:ss"
								 // keeps only "YYYY-MM-DD".
								 inArr[k][i]=(inArr[k][i].split(" ")[0]);
							}	
					 }
				 }
				 if(fdatatype.equals("2")){
					 String valueTem="";
					 for (int k=0;k<inArr.length;k++){
						 if(inArr[k][i]!=null&&!inArr[k][i].equalsIgnoreCase("")){
							 if (inArr[k][i].split("E").length>1||inArr[k][i].split("e").length>1) {
								 try {
									 // Example: "1.5E3" becomes "1500"; a value that BigDecimal
									 // cannot parse is left as given.
									 valueTem=new BigDecimal(inArr[k][i]).toPlainString();
									} catch (Exception e) {
										continue;
									}
									inArr[k][i]=valueTem;
							}
						}
					}
				}
			}
		}
		return inArr;
    }

	/*
	 * 科目编码转大写，现金、银行、日记账标志为空时置0，现金或银行科目必为日记账
	 */
	private String[][] GL_AccountBD(String[][] inArr,String[] fieldNames) {
		// cCode, iCash, iBank and iJournal must all be in fieldNames. A missing one leaves its index at
		// -1, and the row access below fails.
		int cCodeIndex = -1;
		int cCashIndex = -1;
		int iBankIndex = -1;
		int iJournalIndex = -1;
		for(int i=0;i<fieldNames.length;i++){
			if((fieldNames[i]+"").equalsIgnoreCase("cCode")){
				cCodeIndex = i;
			}
			if((fieldNames[i]+"").equalsIgnoreCase("iCash")){
				cCashIndex = i;
			}
			if((fieldNames[i]+"").equalsIgnoreCase("iBank")){
				iBankIndex = i;
			}
			if((fieldNames[i]+"").equalsIgnoreCase("iJournal")){
				iJournalIndex = i;
			}
		}
		// Example: a row with iCash "1", iBank empty and iJournal empty ends with iBank "0" and
		// iJournal "1"; the code "ab01" becomes "AB01".
		for(int k=0;k<inArr.length;k++){
			//科目编码改大写
			if(inArr[k][cCodeIndex]!=null){
				inArr[k][cCodeIndex]=inArr[k][cCodeIndex].toUpperCase();
			}
			//都为空则传否之
			if(inArr[k][cCashIndex]==null){
				inArr[k][cCashIndex] = "0";
			}
			if(inArr[k][iBankIndex]==null){
				inArr[k][iBankIndex] = "0";
			}
			if(inArr[k][iJournalIndex]==null){
				inArr[k][iJournalIndex] = "0";
			}
			//现金或银行科目必需有日记账
			if(inArr[k][cCashIndex].equals("1")||inArr[k][iBankIndex].equals("1")){
				inArr[k][iJournalIndex] = "1";
			}
		}
		return inArr;
    }
	
	/*
	 * 逐字段处理编码、名称的非法字符及超长
	 */
	public String[][] commonDealSmallNum(String tableName,String[][] inArr,DbSvr dbsvr, Table table,String[] fieldNames,String importType,int[] floagScal) {
		// Each cell is passed through getU3RightString with its field's name and declared size, so
		// codes and names are cleaned and every value is handled per the field size.
		if(inArr.length == 0){
			return inArr;
		}
		for(int i=0;i<table.getField().size();i++){
			 Field field =(Field) table.getField().get(i);
			 field.getDatatype();
			 String fname = field.getName();
			 String fsize = field.getSize();
			 for(int k=0;k<inArr.length;k++){
				 inArr[k][i] = this.getU3RightString(fname,tableName,inArr[k][i],fsize);
			 }
		}
		return inArr;	
	}
	
	private String[][] commonStatusBD(String tableName, String[][] inArr, DbSvr dbsvr, Table table, String[] fieldNames,
            String importType) {
		// With && binding tighter than ||, this sets "1" for iCloseFlag only in CM_BankLine, for
		// iStatus in any table, and for iValid only in CM_Material and CM_MatClass, overwriting
		// every row's value.
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("iCloseFlag") && tableName.equalsIgnoreCase("CM_BankLine")
					|| fieldNames[i].equalsIgnoreCase("iStatus") || fieldNames[i].equalsIgnoreCase("iValid")
					&& (tableName.equalsIgnoreCase("CM_Material") || tableName.equalsIgnoreCase("CM_MatClass"))) {
				for (int j = 0; j < inArr.length; j++) {
					inArr[j][i] = "1";
				}
			}
		}
		return inArr;
	}
	
	/*
	 * 只对编码和名称替换特殊字符，再按字段长度处理
	 */
	public String getU3RightString(String fieldName,String tableName,String value, String fsize) {
		// Null stays null and skips the size handling; all other values go through dealXmlOther
		// with the field size, whether or not characters were replaced.
		if(value==null){
			return null;
		}
		String rtnStr = value;
		
		//编码和名称替换非法字符
		if(fieldName.equalsIgnoreCase("cCode")){
			
			if(!IsCode(value)){
				rtnStr = dealCode (value,tableName);
			}
		}else if (fieldName.equalsIgnoreCase("cName")){
			if(!IsName(value,tableName)){
				rtnStr = dealName(value,tableName);
			}
		}
		//按字段长度处理
		rtnStr = commonDealing.dealXmlOther(rtnStr,fsize);
		return rtnStr;
	}
	
	public boolean IsCode(String str){
		if(str.equals("")){
			return true;
		}
		// Only ASCII letters and digits pass; any other character sends a code to dealCode.
		return str.matches("([0-9a-zA-Z])*");
	}
	
	public boolean IsName(String str,String dict){
		boolean r = true;
		if(str.equals("")){
			return true;
		}
		// Allows ASCII letters and digits, the listed punctuation including full-width
		// parentheses, whitespace, and any character above 0xFF.
		r = str.matches("([a-zA-Z0-9()#$%*+!（）\\|/_\\-.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
		return r;
	}
	
	/**
	 * 多个字符改成指定字符
	 */
	public String dealCode(String str,String tableName){
		String rtnStr = "";
		//字母数字不变其他的改为指定字符
		String regex = "(?!([0-9a-zA-Z])).";
		rtnStr = changeBadChar(str,regex);
		return rtnStr;
	}
	
	/**
	 * 去掉名称中的非法字符
	 */
	public String dealName(String str,String dict){
		//替换所有不是中文、英文、数字、空格、符号等的其他字符
		return str.replaceAll("(?!([a-zA-Z0-9()#$%*+!（）\\|/_\\-.\\[\\]]|([^\\x00-\\xff])|([\\s]))).","");
	}

	/**
	 * 非法字符前加U，"-"改为K，其余非法字符改为其哈希值
	 */
	private String changeBadChar(String str,String regex) {
		// Example: "A-B.C" becomes "AUKB46C": the first bad character adds one "U", "-" becomes
		// "K", and "." becomes 46, its single-character String hash, which equals its char code.
		StringBuffer rtnStr = new StringBuffer();
		boolean bad = false;//多非法字符是只加一次
		for(int i=0;i<str.length();i++){
			char ch = str.charAt(i);
			String chTemp = Character.toString(ch);
			if(chTemp.matches(regex)){
				if(!bad){
					rtnStr.append("U");//加一个大写U
					bad = true;
				}
				if("-".equals(chTemp)){
					chTemp = "K";
				}else{
					chTemp = chTemp.hashCode()+"";
				}
				
			}
			rtnStr.append(chTemp);
		}
		return rtnStr.toString();
	}
	

	private void endDeling(String tableName, DbSvr dbsvr,Map param,int importFlag,Table table,String importType){		
		
		//多组织没填的导入当前公司，这步放到导入完毕，回查数字和树结构前
		if(table.getMultibranchcompany()!=null&&!(table.getMultibranchcompany()+"").trim().equals("")){
			String cOrg=commonDealing.getComPany();
			StringBuffer sqlUp = new StringBuffer();
			// Built by concatenation, so the company value is placed directly inside the SQL text;
			// it touches every row of the table with a null or empty organization, not only
			// imported ones.
			sqlUp.append("update ").append(table.getName()).append(" set ")
				 .append(table.getMultibranchcompany()).append("='").append(cOrg).append("'")
				 .append(" where ").append(table.getMultibranchcompany()).append(" is null or ").append(table.getMultibranchcompany()).append("=''");
			commonDealing.updateSql(sqlUp.toString(),dbsvr);
		}
		
		//补全科目版本号
		GL_AccountEndDel(conn);
		//刷新iLevel的数据
		
		commonDealing.iLevelUpdate(table,dbsvr);
		//刷新iLeaf的数据
		commonDealing.iLeafUpdate(table,dbsvr);		
		
		// Both refreshes run after all table updates, once per import.
		accountDealing.testFresh();
		accountDealing.testFresh_1("GL_Account");
		
	}

	//科目
    private void GL_AccountEndDel(DbSvr dbsvr) {
		StringBuffer sql = new StringBuffer();
		// Applies to every GL_Account row lacking a version, through conn rather than dbsvr.
		sql.append("update GL_Account set cVersion='1.0' where cVersion is null");
    	commonDealing.updateSql(sql.toString(), dbsvr);
    }
	
	private Map getShowCodeIndexNameAndEnName(Table table){
		// Returns an empty map when the layout has no cCode field, which makes importAccounts
		// report failures by row number.
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		for(int i=0;i<table.getField().size();i++){
            Field field =(Field) table.getField().get(i);
            if(field.getName().equalsIgnoreCase("cCode")){
            	rtnMap.put("ENName", "cCode");
        		rtnMap.put("CHName", field.getCnname());
        		rtnMap.put("cIndex", i+"");
        		return rtnMap;
            }
		}
		return rtnMap;
	}

  public void execDelParameter() {
		// Executed with an empty parameter array through conn, so importAccounts must have set
		// conn first.
		StringBuffer sql = new StringBuffer();
		sql.append("delete from CO_ClassDataCodeLength where cClassDataGUID ='000000000000000001'");
		conn.update(sql.toString(), new Object[]{});
	
  }
}
