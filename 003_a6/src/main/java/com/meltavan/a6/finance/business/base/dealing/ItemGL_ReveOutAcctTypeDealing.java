/*
 * Maintains a tree of income and expenditure classification items stored in GL_ReveOutAcctType,
 * where each row links to its parent through cParentID and top-level rows use the parent id
 * "000000". Check methods return maps with rtnflag/rtnmsg or sucflag/msg and are meant to run
 * before the matching add, enable, disable, delete or import step. Adds and deletes are packed
 * into a DataMsgBus and routed through doSubmitAction to the Exec methods. Excel import first
 * validates every sheet, then clears the table and rebuilds the tree sheet by sheet. Export
 * flattens a subtree into XML through commonDealing, and all SQL goes through the getList and
 * updateSql helpers.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class ItemGL_ReveOutAcctTypeDealing{
	/**
	 * Set through setCommonDealing; checkExcel (length2) and exportCell (getXmlExport) call it, so
	 * it must be set before import validation or export runs.
	 */
	private CommonDealing commonDealing;

	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}
	
	/**
	 * 新增前的校验
	 */
	public HashMap checkAddItem(Map paramM,Table table){
		// rtnflag is "true" only when the name is free under the target parent and the parent may
		// receive children; otherwise rtnmsg holds the reason.
		HashMap rtnMap = new HashMap();
		// 上级条目id
		String parentID = paramM.get("parentID") + "";
		// 此条本身的字段值
		String[] dictItemArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		// Position 1 of the submitted values is treated as the name; DictUtil.listToArray decides
		// the array's layout.
		String name = dictItemArr[1].trim();
		// The three type-dictionary ids and "100000" stand for the visible tree roots, so they are
		// mapped to the stored top-level parent id "000000" before any query uses parentID.
		if (parentID.trim().equalsIgnoreCase("GL_ReveOutAcctType1")||parentID.trim().equalsIgnoreCase("GL_ReveOutAcctType2")||parentID.trim().equalsIgnoreCase("GL_ReveOutAcctType3")||parentID.trim().equalsIgnoreCase("100000")) {
			parentID = "000000";
		}
		//sql,返回一个或多个数据
		String sqltea2 = "select cCode,cName from  "+table.getName()+" where (cName=?)and iStatus=1  and "+table.getWhereitem()+" and cParentID=?";
		List rows = getList(sqltea2, new Object[]{name, parentID});
		if (!rows.isEmpty()) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "名称重复，请重新输入！");
			return rtnMap;
		} else {
			// A new top-level item has no parent row to check, so it passes as soon as the name is
			// unique.
			if (parentID.equals("000000")) {
				parentID = "000000";
				rtnMap.put("rtnflag", "true");
				return rtnMap;
			} else {
				//判断当前节点
				StringBuffer sqltea = new StringBuffer();
				// The parent must exist and be active; a disabled or missing parent blocks the
				// add.
				sqltea.append("select * from GL_ReveOutAcctType where cGUID=? and iStatus=1");
				List listtea = getList(sqltea.toString(), new Object[]{parentID});
				if (listtea.isEmpty()) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg","上级条目不存在或者已经失效或者已经被禁用，请确认后再试！");
					return rtnMap;
				} else {
					//判断此代码作为上级，有没有做过凭证或者辅助账
					StringBuffer sql_0 = new StringBuffer();
					StringBuffer sql_2 = new StringBuffer();
					// A parent already used by an assist-book or voucher line, in any of the
					// revenue, function-outlay or economic-outlay columns, may not gain children,
					// so postings stay on leaf items.
					sql_0.append("select cGUID from GL_AssistBook where CRevenueGUID=? or ");
					sql_0.append("CFuntionOutGUID=? ");
					sql_0.append("or CEcomomicOutGUID=?");
					sql_2.append("select cGUID from GL_VoucherLine where CRevenueGUID=? or ");
					sql_2.append("CFuntionOutGUID=? ");
					sql_2.append("or CEcomomicOutGUID=?");
					// Voucher lines are checked before assist-book rows, so when both hold
					// references the voucher message is the one reported.
					List list_2 = getList(sql_2.toString(), new Object[]{parentID, parentID, parentID});
					if (!list_2.isEmpty()) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg","[凭证]中存在相关数据不能新增下级条目，请确认后再试！");
						return rtnMap;
					} else {
						List list_0 = getList(sql_0.toString(), new Object[]{parentID, parentID, parentID});
						if (!list_0.isEmpty()) {
							rtnMap.put("rtnflag", "false");
							rtnMap.put("rtnmsg","[辅助账]中存在相关数据不能新增下级条目，请确认后再试！");
							return rtnMap;
						}
					}
					rtnMap.put("rtnflag", "true");
					return rtnMap;
				}
			}
		}
	}

	/**
	 * Pre-enable check with three rules, tested in this order: the item's parent must not be
	 * disabled, the item's code must not already be used by another active row, and its name must
	 * not match another active row under the same parent.
	 */
	public HashMap checkUnInvItem(String id,Table table){
		HashMap rtnMap = new HashMap();
		StringBuffer sql = new StringBuffer();
		StringBuffer sqltea = new StringBuffer();
		StringBuffer sqltea2 = new StringBuffer();
		// The subquery picks the item's parent; a top-level item whose parent id "000000" matches
		// no row passes this step.
		sql.append("select * from GL_ReveOutAcctType where cGUID in").append(
				"(select cParentID from GL_ReveOutAcctType where cGUID=?) and iStatus!=1");
		List list = getList(sql.toString(), new Object[]{id});
		if (!list.isEmpty()) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该级次数据的上级条目为禁用数据，不能启用！");
			return rtnMap;
		} else {
			// The code check covers every active row that matches the table's where clause, not
			// only siblings; cGUID<>? excludes the item itself.
			sqltea
			.append(
					"select cCode,cName from  GL_ReveOutAcctType where (cGUID<>?)")
					.append(
					" and cCode=(select cCode from GL_ReveOutAcctType where cGUID=?)")
					.append(" and iStatus=1").append("  and  ").append(table.getWhereitem());
			sqltea2
			.append(
					"select cCode,cName from  GL_ReveOutAcctType where (cGUID<>?)")
					.append(
					" and (cName=(select cName from GL_ReveOutAcctType where cGUID=?))")
					.append(" and (iStatus=1)").append("  and  ").append(table.getWhereitem())
					.append("  and (cParentID in (select cParentID from GL_ReveOutAcctType where cGUID=?))");
			// The same id fills each placeholder: once to exclude the item and once more for each
			// subquery that reads its code, name or parent.
			List rows = getList(sqltea.toString(), new Object[]{id, id});
			if (!rows.isEmpty()) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "代码重复，不能启用！");
				return rtnMap;
			} else {
				List rows2 = getList(sqltea2.toString(), new Object[]{id, id, id});
				if (!rows2.isEmpty()) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "名称重复，不能启用！");
					return rtnMap;
				} else {
					rtnMap.put("rtnflag", "true");
					return rtnMap;
				}
			}
		}
	}

	/**
	 * 禁用前的校验
	 */
	public HashMap checkInvItem(String id){
		// Disabling is refused while any active child exists; disabled children do not block it.
		HashMap rtnMap = new HashMap();
		//sql,返回一个或多个数据
		StringBuffer sql = new StringBuffer();
		sql
		.append("select * from GL_ReveOutAcctType where cParentID=? and iStatus=1");
		List list = getList(sql.toString(), new Object[]{id});
		if (!list.isEmpty()) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "下级条目含有有效数据不能禁用，请确认后再试！");
			return rtnMap;
		} else {
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		}
	}

	/**
	 * Works out iRecGiveType from dict2: "1" by default and for GL_ReveOutAcctType1, "2" and "3"
	 * for the other two types; e.g. dict2 "GL_ReveOutAcctType3" gives "3". It then sends the
	 * values to ExecAddItem through the bus. The return value is always 1, and failures surface as
	 * RuntimeException from doSubmitInTransaction.
	 */
	public int addItem(Table table,String[] dictItemArr, Map paramM) throws Exception{
		// 上级条目id
		String parentID = paramM.get("parentID") + "";
		String iRecGiveType = "1";
		if((paramM.get("dict2") + "").trim().equalsIgnoreCase("GL_ReveOutAcctType1")){
			iRecGiveType = "1";
		}else {
			if((paramM.get("dict2") + "").trim().equalsIgnoreCase("GL_ReveOutAcctType2")){
				iRecGiveType = "2";
			}else{
				if((paramM.get("dict2") + "").trim().equalsIgnoreCase("GL_ReveOutAcctType3")){
					iRecGiveType = "3";
				}
			}
		}
		// Maps root ids to "000000" in the same way as checkAddItem, so the stored parent matches
		// the one that was validated.
		if (parentID.trim().equalsIgnoreCase("GL_ReveOutAcctType1")||parentID.trim().equalsIgnoreCase("GL_ReveOutAcctType2")||parentID.trim().equalsIgnoreCase("GL_ReveOutAcctType3")||parentID.trim().equalsIgnoreCase("100000")) {
			parentID = "000000";
		}
		DataMsgBus dataMsgBus=new DataMsgBus();
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("parentID", parentID);
		dataMsgBus.send("iRecGiveType", iRecGiveType);
		// The action name set above must equal the string that doSubmitInTransaction tests, or the
		// bus is silently ignored.
		doSubmitAction(null, dataMsgBus);
		return 1;
	}


	/**
	 * Builds an INSERT from the table's field list, leaving out every field whose submitted value
	 * is empty, and appends cParentID, iLeaf and iRecGiveType. dictItemArr is read by field index,
	 * so it must be at least as long as the field list.
	 */
	public int ExecAddItem(Table table,String[] dictItemArr, String parentID, String iRecGiveType)throws Exception{
		int num = 0;
		String sql = "";
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			// The first flag delays the comma until the first non-empty value, so empty leading
			// fields do not leave a stray comma in the column list.
			if (first) {
				if (dictItemArr[i].equals("")) {
					num += 1;
				} else {
					sqlsb.append(field.getName());
					sql_temp.append("?");
					first = false;
				}
			} else {
				if (dictItemArr[i].equals("")) {
					num += 1;
				} else {
					sqlsb.append(",");
					sqlsb.append(field.getName());
					sql_temp.append(",?");
				}
			}
		}

		// These three extra columns are always bound last, which is why the value array below
		// reserves its final three slots for them.
		sqlsb.append(",cParentID,iLeaf,iRecGiveType");
		sqlsb.append(") values (");
		sqlsb.append(sql_temp).append(",?,?,?)");
		sql = sqlsb.toString();
		String cCodeLog = "";
		// Example: fields (cCode, cName, cSummy) with values ("01", "Tax", "") give num=1, a 3-1+3
		// = 5 slot array holding "01", "Tax", parentID, "1", type, and five ? placeholders.
		String[] dictArr = new String[dictItemArr.length - num+3];
		int j = 0;
		for (int i = 0; i < table.getField().size(); i++) {
			// For an empty value, j is decremented and then incremented, so j stays put and the
			// next non-empty value fills the same slot; this keeps the values in the same order as
			// the column list.
			if (dictItemArr[i].equals("")) {
				j--;
			} else {
				dictArr[j] = dictItemArr[i];
			}
			j++;
		}
		dictArr[dictArr.length - 3] = parentID;
		// A new item has no children yet, so it is stored as a leaf (iLeaf=1).
		dictArr[dictArr.length - 2] = "1";
		dictArr[dictArr.length - 1] = iRecGiveType;
		int r = updateSql(sql, dictArr);

		StringBuffer sqlLeafUpdate = new StringBuffer();
		// The parent now has a child, so it is marked as a non-leaf; export uses iLeaf to decide
		// whether to descend into a node.
		sqlLeafUpdate.append("update ").append(table.getName()).append(" set iLeaf=0 where ").append(" cGUID=?");
		updateSql(sqlLeafUpdate.toString(), new Object[]{parentID});

		// The log records position 0 of the submitted values together with the display name of the
		// table's first field.
		cCodeLog = dictItemArr[0];
		LogService.log(table.getCnname(), "新增", "操作:新增 "+(((Field)table.getField().get(0)).getCnname())+":"+cCodeLog);
		return r;
	}

	/**
	 * 删除
	 */
	public int delItems(Table table,String[] dictItemArr)throws Exception{
		// Only the last element of dictItemArr is used as the id to delete; the call returns 1
		// whatever is deleted.
		DataMsgBus dataMsgBus=new DataMsgBus();
		dataMsgBus.setNewAction("ExecdelItems");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		doSubmitAction(null, dataMsgBus);
		return 1;
	}

	public void ExecdelItems(Table table,String[] dictItemArr) {
		StringBuffer sql = new StringBuffer();
		sql.append("select cCode from GL_ReveOutAcctType where cGUID=?");
		// The code is read before deletion so the log can still name the removed item; if no row
		// exists, nothing is logged.
		List<Map> selList = getList(sql.toString(), new Object[]{dictItemArr[dictItemArr.length - 1]});
		delTreeNode(table,dictItemArr[dictItemArr.length - 1]);
		if (!selList.isEmpty()) {
			Map mapsel = selList.get(0);
			String cCodeLog = mapsel.get("cCode")+"";
			LogService.log(table.getCnname(), "删除", "操作:删除 "+(((Field)table.getField().get(0)).getCnname())+":"+cCodeLog);
		}

	}

	/**
	 * 递归删除树的节点
	 */
	private void delTreeNode(Table table,String nodeId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from GL_ReveOutAcctType where cParentID=?");
		List<Map> selList = getList(sql.toString(), new Object[]{nodeId});
		if (selList.isEmpty()) {
			String sqldel = "delete from GL_ReveOutAcctType where cGUID=?";
			updateSql(sqldel, new Object[]{nodeId});
		} else {
			for (int i = 0; i < selList.size(); i++) {
				Map tempMap = selList.get(i);
				delTreeNode(table,tempMap.get("cGUID")+"");
			}
			String sqldel = "delete from GL_ReveOutAcctType where cGUID=?";
			updateSql(sqldel, new Object[]{nodeId});
		}
	}



	/**
	 * 导入
	 */

	public Map importExcel(Map paramM){
		// Returns sucflag/msg. Nothing in the table changes until every present sheet has passed
		// checkExcel.
		Map rtnM=new HashMap();
		String fileName=paramM.get("fileName").toString();
		Workbook workbook=null;
		String url=SessUtil.getSession().getServletContext().getRealPath("/");
		// The file is looked up under the servlet context's uploads folder, with a backslash as
		// the separator.
		url=url+"uploads\\";
		url=url+fileName;
		try {
			File file=new File(url);
			if(file!=null&&file.isFile()){
				workbook = Workbook.getWorkbook(file);
			}
			else{
				rtnM.put("sucflag", "false");
				rtnM.put("msg","没有找到上传文件");
				return rtnM;
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnM.put("sucflag", "false");
			rtnM.put("msg","解析EXCEL出错，请确认传入的是EXCEL，并且能正确打开");
			return rtnM;
		}
		java.util.Calendar cal = java.util.Calendar.getInstance();
		int year = cal.get(java.util.Calendar.YEAR);
		if(year<2007){
			rtnM.put("sucflag", "false");
			rtnM.put("msg","服务器时间设置错误，不能将服务器时间设置为2007年之前！");
			return rtnM;
		}
		// Each sheet is optional, but at least one must be present. A sheet's position in this
		// array plus one becomes its iRecGiveType (1 income, 2 function outlay, 3 economic
		// outlay).
		Sheet sheet1 = workbook.getSheet("收入数据");// 收入数据
		Sheet sheet2 = workbook.getSheet("支出功能数据");// 支出功能数据
		Sheet sheet3 = workbook.getSheet("支出经济数据");// 支出经济数据
		Sheet[] sheet = new Sheet[]{sheet1,sheet2,sheet3};
		if(sheet1 == null && sheet2 == null && sheet3 == null){
			rtnM.put("sucflag", "false");
			rtnM.put("msg", "找不到收入数据模版页签、支出功能数据模版页签及支出经济\n数据模版页签，请确认传入的EXCEL中含有相应页签！");
			return rtnM;
		}
		String id=paramM.get("id")+"";
		// indexArr[j] records which sheet column holds useArr[j]; headers in row 0 are matched
		// after trimming and ignoring case, and column order in the sheet is free.
		String[] useArr = new String[]{"cCode","cName","iYear","cSummy","cParentCode"};
		int [][] indexArrs = new int[3][];
		for(int iii=0;iii<3;iii++){
			if(sheet[iii]!=null){
				int [] indexArr = new int[5];
				indexArrs[iii] = indexArr;
				Cell[] cell00Arr = sheet[iii].getRow(0);// 每个sheet的第一行，即标题
				for(int j = 0; j < useArr.length; j++){
					boolean has = false;
					for(int i = 0; i < cell00Arr.length; i++){
						if((cell00Arr[i].getContents()+"").trim().equalsIgnoreCase(useArr[j])){
							has = true;
							indexArr[j]= i;
							break;
						}
					}
					if(has == false){
						rtnM.put("sucflag", "false");
						if(iii==0){
							rtnM.put("msg","[收入数据]模版页签中找不到标题为"+useArr[j]+"的列，请将该列的标题正确写在第一行。");
						}else{
							if(iii==1){
								rtnM.put("msg","[支出功能数据]模版页签中找不到标题为"+useArr[j]+"的列，请将该列的标题正确写在第一行。");
							}else{
								rtnM.put("msg","[支出经济数据]模版页签中找不到标题为"+useArr[j]+"的列，请将该列的标题正确写在第一行。");
							}
						}
						return rtnM;
					}
				}
				// cCode, cName and iYear are required; cSummy and cParentCode may be blank, and a
				// blank cParentCode marks a top-level row.
				boolean[] notNullArr = new boolean[]{true,true,true,false,false};
				Map chacmap = checkExcel(sheet[iii],id,useArr,indexArr,notNullArr);
				String chacSucFlag = (chacmap.get("sucflag")+"");
				if(!chacSucFlag.equalsIgnoreCase("true")){
					return chacmap;
				}
			}
		}
		// The whole table is cleared, including types whose sheet is absent, so check_import is
		// expected to run first.
		String sqlBeforeImport = "delete from GL_ReveOutAcctType";
		updateSql(sqlBeforeImport);
		// Sheets import in order 1 to 3; if one fails, the loop returns at once and later sheets
		// are skipped.
		for(int ij = 0;ij<3;ij++){
			if(sheet[ij]!=null){
				if(ExecGL_Account_setInit(sheet[ij],useArr,indexArrs[ij],ij+1) == null){
					rtnM.put("sucflag", "false");
					rtnM.put("msg","导入数据出错，请确认后再试！");
					return rtnM;
				}
			}
		}
		LogService.log("收入支出分类科目", "导入", "导入");
		rtnM.put("sucflag", "true");
		return rtnM;
	}

	/**
	 * 导入没有父编码的条目，并递归导入其下级条目
	 */
	public String ExecGL_Account_setInit(Sheet sheet,String[] useArr,int[] indexArr,int iRecGiveType){
		String sql_3 = ""; //要执行的sql
		String GUID = "";
		try {
			for (int j = 2; j < sheet.getRows(); j++) {
				Cell[] cellOneRow = sheet.getRow(j); // 要导入的一行
				// A row shorter than the parent-code column counts as having a blank parent code.
				String checkTem_1 = (indexArr[4] > cellOneRow.length - 1) ? "" : ((cellOneRow[indexArr[4]].getContents().trim()) + "");
				if (checkTem_1.equals("")) {
					String[] AccountArr = null;
					AccountArr = new String[9];
					sql_3 = "insert into GL_ReveOutAcctType (cGUID,cCode,cName,iYear,cSummy,cParentID,iLeaf,iStatus,iRecGiveType) values(?,?,?,?,?,?,?,?,?)";

					GUID = SimpleKey.getInstance().genKey();
					AccountArr[0] = GUID;
					AccountArr[1] = (indexArr[0] > cellOneRow.length - 1) ? "" : (cellOneRow[indexArr[0]].getContents()+"").trim();
					AccountArr[2] = (indexArr[1] > cellOneRow.length - 1) ? "" : (cellOneRow[indexArr[1]].getContents()+"").trim();
					AccountArr[3] = (indexArr[2] > cellOneRow.length - 1) ? "" : (cellOneRow[indexArr[2]].getContents()+"").trim();
					AccountArr[4] = (indexArr[3] > cellOneRow.length - 1) ? "" : (cellOneRow[indexArr[3]].getContents()+"").trim();
					AccountArr[5] = "000000";
					AccountArr[6] = "1";
					AccountArr[7] = "1";
					AccountArr[8] = iRecGiveType+"";

					updateSql(sql_3, AccountArr);

					// The generated GUID is passed down so children can store it as their
					// cParentID; matching is done on the parent's code text.
					setAcctInit(AccountArr[0],AccountArr[1],sheet,useArr,indexArr,iRecGiveType);
				}
			}
			return "true";
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Rescans the entire sheet for rows whose parent code equals cCode, inserts each one under
	 * GUID, and recurses with that child's code. Every node therefore causes a full sheet scan.
	 * Rows whose parent chain never reaches a blank parent code are never inserted.
	 */
	public void setAcctInit(String GUID,String cCode,Sheet sheet,String[] useArr,int[] indexArr,int iRecGiveType){
		String sql_3 = ""; //要执行的sql
		sql_3 = "insert into GL_ReveOutAcctType (cGUID,cCode,cName,iYear,cSummy,cParentID,iLeaf,iStatus,iRecGiveType) values(?,?,?,?,?,?,?,?,?)";
		try {
			for (int j = 2; j < sheet.getRows(); j++) {
				Cell[] cellOneRow = sheet.getRow(j); // 要导入的一行
				String checkTem_1 = (indexArr[4] > cellOneRow.length - 1) ? "" : ((cellOneRow[indexArr[4]].getContents().trim()) + "");
				if (checkTem_1.equals(cCode)) {
					String[] AccountArr = null;
					AccountArr = new String[9];
					AccountArr[0] = SimpleKey.getInstance().genKey();
					AccountArr[1] = (indexArr[0] > cellOneRow.length - 1) ? "" : (cellOneRow[indexArr[0]].getContents()+"").trim();
					AccountArr[2] = (indexArr[1] > cellOneRow.length - 1) ? "" : (cellOneRow[indexArr[1]].getContents()+"").trim();
					AccountArr[3] = (indexArr[2] > cellOneRow.length - 1) ? "" : (cellOneRow[indexArr[2]].getContents()+"").trim();
					AccountArr[4] = (indexArr[3] > cellOneRow.length - 1) ? "" : (cellOneRow[indexArr[3]].getContents()+"").trim();
					AccountArr[5] = GUID;
					AccountArr[6] = "1";
					AccountArr[7] = "1";
					AccountArr[8] = iRecGiveType+"";

					updateSql(sql_3, AccountArr);

					StringBuffer sqlUpLeaf = new StringBuffer();
					sqlUpLeaf.append("update GL_ReveOutAcctType set iLeaf=0 where cGUID=?");
					// Runs once for each child found; the parent ends with iLeaf=0 after its first
					// child, and later runs repeat the same update.
					updateSql(sqlUpLeaf.toString(), new Object[]{GUID});

					setAcctInit(AccountArr[0],AccountArr[1],sheet,useArr,indexArr,iRecGiveType);
				}
			}
		}catch (Exception e) {
			// Wrapped unchecked so the exception reaches the catch in ExecGL_Account_setInit,
			// which turns it into a null result.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Validates every data row from index 2 column by column and returns at the first problem,
	 * with a message naming the sheet, row and column. Rows are numbered from 1 in messages, so
	 * the first data row is reported as row 3.
	 */
	public Map checkExcel(Sheet sheet,String id,String[] useArr,int[] indexArr,boolean[] notNullArr){
		Map rtnM=new HashMap();
		for (int i = 2; i < sheet.getRows(); i++) {
			Cell[] cellOneRow = sheet.getRow(i); // 要导入的一行
			for(int j=0;j<useArr.length;j++){
				String value = (indexArr[j]>cellOneRow.length-1)?"":(((cellOneRow[indexArr[j]].getContents()) + "").trim());
				if(notNullArr[j]){
					if(value.equals("")){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能为空，请填写后再试。");
						return rtnM;
					}
				}
				// The characters &, ', < and > are rejected in every column, not only in the text
				// ones.
				if(value.indexOf("&") != -1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列不能含有非法字符 & ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf("'") != -1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列不能含有非法字符 ' ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf("<") != -1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列不能含有非法字符 < ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf(">") != -1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列不能含有非法字符 > ，请填写后再试。");
					return rtnM;
				}
				if(useArr[j].equalsIgnoreCase("cCode")){
					// chacNum also matches an empty string, but a blank cCode has already failed
					// the required-value check above.
					if(chacNum(value)){
						if(value.length()>50){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列长度不能超过50位，请填写后再试。");
							return rtnM;
						}
						// Only later rows are compared, so each duplicate pair is found once, when
						// the earlier row of the pair is checked.
						for(int ii = i+1; ii < sheet.getRows(); ii++){
							Cell[] cellOneRowii = sheet.getRow(ii); // 要导入的一行
							String codeTem = (indexArr[j]>cellOneRowii.length-1)?"":(((cellOneRowii[indexArr[j]].getContents()) + "").trim());
							if(value.equals(codeTem)){
								rtnM.put("sucflag", "false");
								rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列"+"与"+"第"+(ii+1)+"行，第"+(j+1)+"列内容重复"+"请填写后再试。");
								return rtnM;
							}
						}
					}else{
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列必须是数字，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cName")){
					if(value.indexOf("-") != -1){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列不能含有非法字符 - ，请填写后再试。");
						return rtnM;
					}
					if(chacName(value)){
						if(commonDealing.length2(value)>100){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列长度不能超过100个字节，请填写后再试。");
							return rtnM;
						}
						String parentCode = (indexArr[4]>cellOneRow.length-1)?"":(((cellOneRow[indexArr[4]].getContents()) + "").trim());
						// Names may repeat across different parents; a name only counts as a
						// duplicate when the parent code also matches, mirroring the sibling rule
						// in checkAddItem.
						for(int ii = i+1; ii < sheet.getRows(); ii++){
							Cell[] cellOneRowii = sheet.getRow(ii); // 要导入的一行
							String nameTem = (indexArr[j]>cellOneRowii.length-1)?"":(((cellOneRowii[indexArr[j]].getContents()) + "").trim());
							if(value.equals(nameTem)){
								String parentCodeTem = (indexArr[4]>cellOneRowii.length-1)?"":(((cellOneRowii[indexArr[4]].getContents()) + "").trim());
								if(parentCode.equals(parentCodeTem)){
									rtnM.put("sucflag", "false");
									rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列"+"与"+"第"+(ii+1)+"行，第"+(j+1)+"列内容重复"+"请填写后再试。");
									return rtnM;
								}
							}
						}
					}else{
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列不符合规范，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("iYear")){
					if(chacNum(value)){
						if(value.length()>4){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列长度不能超过4位，请填写后再试。");
							return rtnM;
						}else{
							java.util.Calendar cal = java.util.Calendar.getInstance();
							int year = cal.get(java.util.Calendar.YEAR);
							// parseInt cannot overflow here, because the value is at most 4 digits
							// and non-empty, since iYear is required.
							int yearsel = Integer.parseInt(value);
							if(yearsel<2007){
								rtnM.put("sucflag", "false");
								rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列长度不能低于2007，请填写后再试。");
								return rtnM;
							}
							// The upper bound is the server's current year, so the same sheet can
							// fail validation in one year and pass in the next.
							if(yearsel>year){
								rtnM.put("sucflag", "false");
								rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列长度不能高于"+year+"，请填写后再试。");
								return rtnM;
							}
						}
					}else{
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列必须是数字，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cSummy")){
					if(commonDealing.length2(value)>1000){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列长度不能超过1000字节，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cParentCode")){
					if (!Pattern.compile("[0-9]*").matcher(value).matches()){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列必须为数字，请填写后再试。");
						return rtnM;
					}
					if(value.length()>50){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列长度不能超过50位，请填写后再试。");
						return rtnM;
					}
					// A row that names itself as its parent is rejected before the chain walk.
					if(value.equals((cellOneRow[indexArr[0]].getContents() + "").trim())){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"第"+(i+1)+"行，第"+(j+1)+"列内容不能与当前行第"+(indexArr[0]+1)+"列内容重复，请填写后再试。");
						return rtnM;
					}
					if(!value.equals("")){
						String cCodeTem= (indexArr[0]>cellOneRow.length-1)?"":(((cellOneRow[indexArr[0]].getContents()) + "").trim());
						// The parent chain must end at a row with a blank parent code within the
						// same sheet; parents defined in other sheets are not found.
						if(!chaccParentCode(sheet,cCodeTem,value,indexArr[0],indexArr[j])){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", "["+sheet.getName()+"]模版页签中 "+"无法找到第"+(i+1)+"行对应的一级科目，请填写后再试。");
							return rtnM;
						}
					}
				}
			}
		}
		rtnM.put("sucflag", "true");
		return rtnM;
	}

	/**
	 * Accepts only ASCII digits; the empty string also matches.
	 */
	public boolean chacNum(String parameter){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(parameter).matches();
	}

	/**
	 * Allows ASCII letters and digits, ASCII and full-width parentheses, # $ / _ . and whitespace,
	 * plus any character above \xff. The empty string also matches.
	 */
	public boolean chacName(String parameter){
		return parameter.matches("^([a-zA-Z0-9()#$（）/_.]|([^\\x00-\\xff])|([\\s]))*$");
	}

	/**
	 * Walks up the chain of parent codes: it finds the row whose code equals cParentCode; if that
	 * row's parent is blank it returns true, otherwise it moves up one level and restarts the
	 * scan. It returns false when no row has the wanted code, when the next parent equals the code
	 * just left, or when the steps exceed the row count.
	 */
	public boolean chaccParentCode(Sheet sheet,String cCode,String cParentCode,int cCodeindex,int cParentCodeindex){
		int steps = 0;
		for(int i=2;i<sheet.getRows();i++){
			Cell[] cellOneRow = sheet.getRow(i);// 要导入的一行
			String cCodeTem = (cCodeindex>cellOneRow.length-1)?"":(((cellOneRow[cCodeindex].getContents()) + "").trim());
			if(cCodeTem.equals(cParentCode)){
				String cParentCodeTem = (cParentCodeindex>cellOneRow.length-1)?"":(((cellOneRow[cParentCodeindex].getContents()) + "").trim());
				if(cParentCodeTem.equals("")){
					return true;
				}else{
					cParentCode = cParentCodeTem;
					// Example: codes 1→2→3→1 never reach a blank parent, and none of them points
					// straight back to the previous code, so the step counter is what ends the
					// loop. A 1↔2 pair fails at once through the equality test.
					if(cParentCode.equals(cCode) || ++steps > sheet.getRows()){
						return false;
					}else{
						cCode = cCodeTem;
						// Setting i to 1 lets the loop's i++ restart the scan at row 2, the first
						// data row.
						i=1;
						continue;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 导入前的校验：已有数据被辅助账或凭证使用时不能重新导入
	 */
	public Map check_import(Map paramM){
		// Re-import is blocked only when the table already holds rows and some assist-book or
		// voucher line refers to any item. An empty table always passes.
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		String sql="select cGUID from GL_ReveOutAcctType";
		List list=getList(sql);
		if(!list.isEmpty())
		{
			String sql_1="select cGUID from GL_AssistBook where (CRevenueGUID is not null and CRevenueGUID!='') or (CFuntionOutGUID is not null and CFuntionOutGUID!='')"
				+ "or (CEcomomicOutGUID is not null and CEcomomicOutGUID!='')";
			String sql_2="select cGUID from GL_VoucherLine where (CRevenueGUID is not null and CRevenueGUID!='') or (CFuntionOutGUID is not null and CFuntionOutGUID!='')"
				+ "or (CEcomomicOutGUID is not null and CEcomomicOutGUID!='')";
			// Both queries run before either result is examined; when both match, the assist-book
			// message is returned.
			List rows_1=getList(sql_1);
			List rows_2=getList(sql_2);
			if(!rows_1.isEmpty()){
				rtnMap.put("sucflag","false");
				rtnMap.put("msg","[辅助账]中存在相关数据不能重新导入，请确认后再试！");
				return rtnMap;
			}
			if(!rows_2.isEmpty()){
				rtnMap.put("sucflag","false");
				rtnMap.put("msg","[凭证]中存在相关数据不能重新导入，请确认后再试！");
				return rtnMap;
			}
		}
		rtnMap.put("sucflag","true");
		rtnMap.put("msg","");
		return rtnMap;
	}

	/**
	 * 导出
	 */
	public Map exportCell(Map paramM){
		// For id "100000", every row of the type chosen by dict is exported, ordered by code. For
		// any other id, only the descendants of that node are exported, not the node itself. The
		// XML goes to otherString_0 and sucflag/msg report the result.
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		String id=paramM.get("id")+"";
		String dict=paramM.get("dict")+"";
		String xml="";
		try{
			StringBuffer sql0=new StringBuffer();
			StringBuffer sql=new StringBuffer("select cGUID,iYear,cCode,cName,cSummy,cParentID,iLeaf from GL_ReveOutAcctType ");
			if(id.equals("100000")){
				sql.append("  where iRecGiveType='");
				if(dict.equalsIgnoreCase("GL_ReveOutAcctType1")){
					sql.append("1");
				}else{
					if(dict.equalsIgnoreCase("GL_ReveOutAcctType2")){
						sql.append("2");
					}else{
						if(dict.equalsIgnoreCase("GL_ReveOutAcctType3")){
							sql.append("3");
						}
					}
				}
				sql.append("'");
			}
			// sql0 keeps the plain select with no where clause, so getSubTreeAllXmlExport can add
			// its own parent filter at every level.
			sql0.append(sql);
			if(!id.equals("100000")){
				sql.append(" where cParentID=?");
			}
			sql.append(" order by cCode ");
			
			// The four arrays are parallel: entry k gives the width, header text, row key,
			// alignment and colour of exported column k.
			int[] widthArr = {120,200,50,400}; // 栏目的宽度数组
			String[] nameArr = {"代码","名称","年度","备注"};
			String[] titleEn = {"cCode", "cName", "iYear", "cSummy"};
			String[] align = {"left","left","center","left"}; // 数据在单元格的对齐方式
			String[] color = {"","","",""}; // 显示数据的字体颜色

			List<Map> listResult=new ArrayList<Map>();
			if(!id.equals("100000")){
				listResult.addAll(getSubTreeAllXmlExport(id,sql0.toString()));
			}else{
				listResult = getList(sql.toString());
			}
			xml = commonDealing.getXmlExport(widthArr, nameArr, titleEn, align, color, listResult);
		}catch(Exception e){
			e.printStackTrace();
			rtnMap.put("sucflag","false");
			rtnMap.put("msg","导出数据出错，请确认后再试！");
			return rtnMap;
		}
		rtnMap.put("sucflag","true");
		rtnMap.put("msg","");		
		rtnMap.put("otherString_0", xml);
		return rtnMap;
	}
	
	/**
	 * Builds a depth-first list in which each node comes before its subtree and siblings are
	 * ordered by cCode. The recursion skips nodes whose iLeaf is "1", so an iLeaf value that is
	 * wrong hides or adds extra queries for children.
	 */
	private List getSubTreeAllXmlExport(String rootvalue,String sql){
		List listResult=new ArrayList();
		StringBuffer sql0 = new StringBuffer();
		sql0.append(sql).append(" where cParentID=?").append(" order by cCode ");
		List<Map> list0 = getList(sql0.toString(), new Object[]{rootvalue});
		if(!list0.isEmpty())
		{
			String id="";
			String iLeaf="";
			for(int i=0;i<list0.size();i++){
				Map map0=list0.get(i);
				iLeaf=map0.get("iLeaf")+"";
				listResult.add(map0);
				if(!iLeaf.equals("1")){
					id=map0.get("cGUID")+"";
					listResult.addAll(this.getSubTreeAllXmlExport(id,sql));
				}
			}
		}
		return listResult;
	}
	
	/**
	 * 获取条目数据
	 */
	public Map showInPageParent(Map paramM){
		// Returns the trimmed code, year and summary of one item, with null columns turned into
		// empty strings. It is used to prefill a child from its parent.
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id") + "";
		StringBuffer sql = new StringBuffer();
		sql.append("select * from GL_ReveOutAcctType where cGUID=?");
		List list = getList(sql.toString(), new Object[]{id});
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String parentCode = map.get("cCode") == null ? "" : (map.get("cCode") + "").trim();
			String parentiYear = map.get("iYear") == null ? "" : (map.get("iYear") + "").trim();
			String parentcSummy = map.get("cSummy") == null ? "" : (map.get("cSummy") + "").trim();
			rtnMap.put("cCode", parentCode);
			rtnMap.put("iYear", parentiYear);
			rtnMap.put("cSummy", parentcSummy);
			rtnMap.put("sucflag", "true");
		} else {
			rtnMap.put("sucflag", "false");
		}
		return rtnMap;
	}

	/**
	 * 公用的获取数据方法
	 */
	public List getList(String sql) {
		// Every query and update in this class goes through these four helpers, so they are the
		// single point where database access is set up.
		return DbSvr.getDbService(null).getListResult(sql, new Object[0]);
	}
	
	public List getList(String sql, Object[] obj) {
		return DbSvr.getDbService(null).getListResult(sql, obj);
	}
	/**
	 * 公用的保存数据方法
	 */
	public int updateSql(String sql) {
		return DbSvr.getDbService(null).update(sql, new Object[0]);
	}
	
	public int updateSql(String sql, Object[] obj) {
		return DbSvr.getDbService(null).update(sql, obj);
	}
	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		this.doSubmitInTransaction(form, bus);
	}
	
	/**
	 * Dispatches on the bus's action name, either ExecAddItem or ExecdelItems, and unpacks the
	 * values stored under the same keys used by addItem and delItems. Checked exceptions are
	 * rethrown as RuntimeException. A bus with any other action is ignored.
	 */
	public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus){
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			String parentID = dataMsgBus.getValue("parentID")+"";
			String iRecGiveType = dataMsgBus.getValue("iRecGiveType")+"";
			try {
				ExecAddItem(table,dictItemArr,parentID,iRecGiveType);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		if (dataMsgBus.isAction("ExecdelItems")) {
			Table table = (Table) dataMsgBus.getValue("table");
			String[] dictItemArr = (String[]) dataMsgBus.getValue("dictItemArr");
			try {
				ExecdelItems(table,dictItemArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
	}

}
