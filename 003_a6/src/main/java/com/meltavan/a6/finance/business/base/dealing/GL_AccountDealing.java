/*
 * Maintains the chart of accounts in GL_Account and the per-level code lengths kept in
 * CO_ClassDataCodeLength. It serves page actions built on them: grid and tree XML strings,
 * next-code and parent lookups, usage checks before an account is changed, copying a branch of
 * accounts under a leaf account, and importing a whole chart from an uploaded Excel workbook. All
 * queries and updates go through the getList/updateSql helpers at the end, which use
 * DbSvr.getDbService(null) unless a DbSvr is passed in. A batch copy runs checkCopyAll, fills the
 * shared fields classLengGuid, customerAccLineGuid and supplyerAccLineGuid, then goes through a
 * DataMsgBus into doSubmitInTransaction and EXECCcopyAllAcc2, which copies the subtree and then
 * rebuilds full codes, full names and account books. An import runs checkExcel and checkExcelLine
 * to turn the sheets into arrays of checked values, and ExecGL_Account_setInit then rebuilds the
 * tree from those arrays.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.a6.finance.business.base.service.DictService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.DataMsgBus;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.a6.finance.business.report.service.ReportService;
import com.meltavan.platform.util.SessUtil;
import java.io.File;
import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import java.io.IOException;
import java.util.regex.Pattern;
import com.meltavan.platform.view.AbstractForm;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GL_AccountDealing {
	private boolean fLeaf = true;
	/**
	 * GUID of the account class-data row. copyAllAcc and dealParameter set it through
	 * getClassGuid. insertAllCopy writes it as cClassDataGUID when it registers the code length of
	 * a level that has none yet, so it must be loaded before a copy starts.
	 */
	private String classLengGuid = "";
	/**
	 * Filled by getAccLineGuid before each copy. insertAllCopy compares GL_AccountLine item types
	 * against this field and supplyerAccLineGuid to keep customer and supplier items from being
	 * copied through the unit-of-measure or account-item branch.
	 */
	private String customerAccLineGuid = "";
	private String supplyerAccLineGuid = "";
	
	/**
	 * Injected. checkCopyAll calls its checkUseCommon to decide whether the target account may
	 * receive children.
	 */
	private DictService checkuseservice;
	/**
	 * Injected. It provides the edition code, account-type initialisation, cash-flow and
	 * transfer-voucher initialisation, the type view roots and the book-balance check used in this
	 * class.
	 */
	private DictManager dictManager;

	/**
	 * The injected helper is used for byte-style lengths (length2), truncation of full names
	 * (length2Str) and name checks (IsName). testFreshAll_1, checkExcel, chacName and chacFullName
	 * fail on a null reference if it was never set.
	 */
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	public void setCheckuseservice(DictService checkuseservice) {
		this.checkuseservice = checkuseservice;
	}

	public void setManager(DictManager manager) {
		this.dictManager = manager;
	}
	
	/* 会计科目类型的选择表格  */
	public Map GL_AcctItemXml(Map paramM){
		// Builds the account-item-type grid: getGL_AcctItemType picks the rows for the current
		// edition, and getGL_AcctItemText renders them. The XML string is returned under the key
		// "xml".
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		StringBuffer tempSB = new StringBuffer();
		List list = getGL_AcctItemType();
		tempSB.append(getGL_AcctItemText(list));
		rtnMap.put("xml", tempSB.toString());
		return rtnMap;
	}
	
	/**
	 * Renders three columns: a centred checkbox column, then code and name. Each data row takes
	 * its cGUID as row id. Example: {cGUID:g1, cCode:01, cName:Cash} becomes <row id="g1"> with
	 * cells 0, 01 and Cash. The checkbox cell is always "0", so every row starts unticked.
	 */
	private String getGL_AcctItemText(List datalist){
		StringBuffer tempSB = new StringBuffer();
		String[] title  =  {"选择","类别代码","类别名称"};
		String[] name   =  {"cSelect","cCode","cName"};
		String[] width  =  {"40","80","370"};
		String[] type   =  {"ch"    ,"ro","ro"};
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
		for (int i = 0; i < title.length; i++) {
			String typeTem = type[i];
			if(i == 0){
				tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\"")
				.append(" align=\"center\" sort=\"na\"> ").append(title[i]);
			}else{
				tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\"")
				.append(" align=\"left\" sort=\"na\"> ").append(title[i]);
			}
			StringBuffer optionSB=new StringBuffer();
			tempSB.append(optionSB.toString()).append("</column>");
		}
		tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");
		if(datalist!=null&&!datalist.isEmpty()){
			for (int i = 0; i < datalist.size(); i++) {
				Map mapData = (Map) datalist.get(i);
				StringBuffer guidSB=new StringBuffer();
				for (int j = 0; j < name.length; j++) {
					String value = "";
					// Concatenating a missing or null value gives the text "null". The check below
					// turns that into an empty cell, and because it ignores case, a stored value
					// spelled "NULL" is blanked as well.
					value = mapData.get(name[j])+ "";
					if(j == 0){
						value = "0";
					}
					if(value.equalsIgnoreCase("null")){
						value = "";
					}
					guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
				}
				String guidId=mapData.get("cGUID")+"";
				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB);
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}
	
	
	
	/* 展现系统参数表格  */
	public Map getParameterXml(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		StringBuffer tempSB = new StringBuffer();
		/*检查系统参数*/
		Map checkMap = dealParameter(dbsvr);
		String sucflag = checkMap.get("sucflag")+"";
		String msg = checkMap.get("msg")+"";
		// dealParameter runs first as a gate. In the shown code every path of dealParameter puts
		// "true", so the early return only matters if that method changes.
		if(!sucflag.equalsIgnoreCase("true")){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
			return rtnMap;
		}
		
		// The rows come ordered by iLevel, so the grid lists level 1 first. getAccountParameterN
		// then adds three comma-joined strings that the page reads as otherString_0 to
		// otherString_2.
		List list = getAccountParameterInfo();
		tempSB.append(getParameterText(list));
		rtnMap.put("xml", tempSB.toString());
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		
		Map map = getAccountParameterN();
		// When no code lengths are configured, getAccountParameterN puts no otherString keys, so
		// these three values become the text "null" rather than an empty string.
		rtnMap.put("otherString_0",map.get("otherString_0")+"");
		rtnMap.put("otherString_1", map.get("otherString_1")+"");
		rtnMap.put("otherString_2", map.get("otherString_2")+"");
		return rtnMap;
	}
	
	/**
	 * Renders a two-column grid of the code-length scheme: a read-only level column and an
	 * editable ("ed") length column. Both carry name attributes so the page can read edited values
	 * back by column name.
	 */
	private String getParameterText(List datalist){
		StringBuffer tempSB = new StringBuffer();
		String[] title = {"级次","长度"};
		String[] name  =  {"GRID_COLUMNNUM","iLength"};
		String[] width = {"40","230"};
		String[] type   =  {"ro"    ,"ed"};
		String[] align  =  {"center","left"};
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
		for (int i = 0; i < title.length; i++) {
			String typeTem = type[i];
			tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\"")
			.append(" name=\"").append(name[i]).append("\"")
			.append(" align=\"").append(align[i]).append("\"")
			.append(" sort=\"na\"> ").append(title[i]);
			StringBuffer optionSB=new StringBuffer();
			tempSB.append(optionSB.toString()).append("</column>");
		}
		tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");
		if(datalist!=null&&!datalist.isEmpty()){
			for (int i = 0; i < datalist.size(); i++) {
				Map mapData = (Map) datalist.get(i);
				StringBuffer guidSB=new StringBuffer();
				for (int j = 0; j < name.length; j++) {
					String value = "";
					// The level cell shows the row position plus one, not the stored iLevel. It
					// only matches iLevel while the configured levels are contiguous from 1, which
					// the iLevel ordering of getAccountParameterInfo relies on.
					if(j == 0){
						value = (i+1) + "";
					}else{
						value = mapData.get(name[j])+ "";
					}
					if(value.equalsIgnoreCase("null")){
						value = "";
					}
					guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
				}
				String guidId=mapData.get("cGUID")+"";
				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB);
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}
	
	/**
	 * Splits the configured code lengths into levels already used by accounts and levels not yet
	 * used. The count of used levels is the number of distinct iLevel values in gl_account.
	 * Example: lengths 4,2,2,2 and accounts at levels 1 and 2 give otherString_0 "4,2",
	 * otherString_1 "2,2", and otherString_2 the four configuration cGUIDs joined by commas.
	 */
	public Map getAccountParameterN(){
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		List list = getAccountParameter();
		String realHava = "";
		String addAddit = "";
		String GUID = "";
		int size = 0;
		boolean first = true;
		boolean second = true;
		boolean third = true;
		// Only the size of the distinct-level list is used. Levels are assumed to start at 1 with
		// no gaps, because position i in listInfor is treated as level i+1.
		if(list!=null && !list.isEmpty()){ 
			size = list.size();
		}
		List listInfor = getAccountParameterInfo();
		if(listInfor!=null && !listInfor.isEmpty()){ 
			for (int i = 0; i < listInfor.size(); i++) {
				Map map = (Map) listInfor.get(i);
				// The first, second and third flags only decide whether to put a comma before the
				// next value, so each string is a plain comma list with no leading separator.
				if(i<size){
					if(first){
						realHava = map.get("iLength")+"";
						first = false;
					}else{
						realHava += ","+map.get("iLength")+"";
					}
				}else{
					if(second){
						addAddit = map.get("iLength")+"";
						second = false;
					}else{
						addAddit += ","+map.get("iLength")+"";
					}	
				}
				if(third){
					GUID = map.get("cGUID")+"";
					third = false;
				}else{
					GUID += ","+map.get("cGUID")+"";
				}	
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			rtnMap.put("otherString_0",realHava);
			rtnMap.put("otherString_1", addAddit);
			rtnMap.put("otherString_2", GUID);
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");		
		return rtnMap;
		
	}

	/* 通过提交动作 EXECCcopyAllAcc2 执行复制 */
	private void EXECCcopyAllAcc(String incode,String outcode,String inGuid,String outGuid,String ch1,String ch2
			,String ch3,String ch4,int outLevel,String outcAcctTypeGUID,String outCCurGUID,String outCUOMGUID,String outIAdjustRate,String outIBalanceDir) throws Exception{
		
		// Packs the copy arguments into a DataMsgBus under the action EXECCcopyAllAcc2 and hands
		// it to doSubmitAction. doSubmitInTransaction reads the values back by the same key names,
		// so a key renamed here must be renamed there. An exception raised during the copy
		// propagates to copyAllAcc.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("EXECCcopyAllAcc2");
		
		dataMsgBus.send("incode", incode);
		dataMsgBus.send("outcode", outcode);
		dataMsgBus.send("inGuid", inGuid);
		dataMsgBus.send("outGuid", outGuid);
		dataMsgBus.send("outCCurGUID", outCCurGUID);
		dataMsgBus.send("outCUOMGUID", outCUOMGUID);
		dataMsgBus.send("outIAdjustRate", outIAdjustRate);
		dataMsgBus.send("outIBalanceDir", outIBalanceDir);
		
		dataMsgBus.send("ch1", ch1);		
		dataMsgBus.send("ch2", ch2);		
		dataMsgBus.send("ch3", ch3);		
		dataMsgBus.send("ch4", ch4);
		
		// outLevel is sent as an int. The receiver turns it back into a string and parses it, so
		// it arrives as the same number.
		dataMsgBus.send("outLevel", outLevel);
		dataMsgBus.send("outcAcctTypeGUID", outcAcctTypeGUID);
		this.doSubmitAction(null, dataMsgBus);
	}
	
	/*执行复制*/
	private void EXECCcopyAllAcc2(String incode,String outcode,String inGuid,String outGuid,String ch1,String ch2
			,String ch3,String ch4,int outLevel,String outcAcctTypeGUID,String outCCurGUID,String outCUOMGUID,String outIAdjustRate,String outIBalanceDir){
		/* 修改父节点  */
		StringBuffer sqlUpDate = new StringBuffer("update GL_Account set iLeaf=0  where cGUID=?");
		// The target stops being a leaf before its new children are inserted. The copied subtree
		// is then inserted under it, and the target's own GUID is passed both as the direct parent
		// and as the parentId whose references modefy_no_GL_AcctItem moves to a new leaf.
		updateSql(sqlUpDate.toString(), new Object[]{outGuid});
		/* 插入子节点  */
		insetRootCopy(incode,outcode,inGuid,outGuid,outGuid,ch1,ch2,ch3,ch4,outLevel,outcAcctTypeGUID,outCCurGUID,outCUOMGUID,outIAdjustRate,outIBalanceDir);
		
		// A non-leaf account keeps no auxiliary item lines, so the target's GL_AccountLine rows
		// are deleted once it has children.
		String sql = "delete from GL_AccountLine where cAcctGUID=?";
		updateSql(sql.toString(), new Object[]{outGuid});
		/*重新计算科目长代码*/
		testFresh();
		// New rows are inserted without cFullCode or cFullName. Both must be rebuilt for the whole
		// table after the insert, and specAddGL_AccountSetGL_AccountBook then adds book rows for
		// every account that has none, which covers the new accounts.
		testFresh_1("GL_Account");
		/*复制关联账簿*/
		specAddGL_AccountSetGL_AccountBook();
	}
	
	/**
	 * <li>说明：复制  /批复制
	 * @param paramM
	 * @return
	 */
	public Map copyAllAcc(Map paramM) {
		// Entry point for the batch copy. paramM carries incode (source, a non-leaf), outcode
		// (target, a leaf) and the flags ch1 to ch4. With "1", each flag keeps, in order, the
		// source's currency, unit of measure, contact flag and account-item flag. Returns sucflag
		// and, on failure, msg.
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		fLeaf = true;
		
		String incode   = paramM.get("incode") +"";    //引入科目代码
		String outcode  = paramM.get("outcode")+"";	 //引出科目代码，即当前父科目代码
		// Copying an account onto itself is rejected before any database query is made.
		if(incode.equals(outcode)){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "必须从有效非末级科目复制到有效末级科目!");
			return rtnMap;
		}
		
		String ch1 = paramM.get("ch1")+""; 
		String ch2 = paramM.get("ch2")+"";  
		String ch3 = paramM.get("ch3")+"";  
		String ch4 = paramM.get("ch4")+"";  
		
		// All validation happens here. On failure the map already holds sucflag false and a
		// message and is returned as is. On success it carries the target attributes read below.
		Map map = checkCopyAll(incode,outcode,ch1,ch2);
		String flag = map.get("sucflag")+"";
		if(flag.equalsIgnoreCase("false")){
			/* 主要是 错误信息的展示  */
			return map;
		}
		String outCCurGUID = map.get("outCCurGUID")+"";
		String outCUOMGUID = map.get("outCUOMGUID")+"";
		
		String inGuid  = map.get("inGuid")+"";
		String outGuid = map.get("outGuid")+"";
		String outIAdjustRate = map.get("outIAdjustRate")+"";
		String outIBalanceDir = map.get("outIBalanceDir")+"";
		
		// Both shared fields must be filled before the copy: insertAllCopy uses classLengGuid to
		// register new levels and the customer and supplier GUIDs to filter copied item lines.
		classLengGuid = getClassGuid(dbsvr);//获取类别表的长度
		getAccLineGuid();
		// checkCopyAll stores outLevel as text (outLevel + ""), so parsing cannot fail after a
		// successful check.
		int outLevel   = Integer.parseInt(map.get("outLevel")+"");
		String outcAcctTypeGUID  = map.get("outcAcctTypeGUID")+"";
		
		
		// Any exception raised through the submit path, including ones wrapped in RuntimeException
		// by doSubmitInTransaction, is reported as a data conflict and not rethrown.
		try {
			EXECCcopyAllAcc(incode,outcode,inGuid,outGuid,ch1,ch2,ch3,ch4,outLevel,outcAcctTypeGUID,
					outCCurGUID,outCUOMGUID,outIAdjustRate,outIBalanceDir);
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据项冲突,请确认后再试!");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		// The log entry is written only when the copy completed without an exception.
		LogService.log("科目管理", "批复制", "操作:批复制 目标科目代码:"+outcode);
		return rtnMap;
	}
	
	/**
	 * <li>说明：从顶级科目开始重新计算科目长代码
	 */
	public void testFresh() {
		// Roots are rows whose cParentID matches no cGUID in the table. That covers the "000000"
		// parent used for imported level-1 accounts. Each root gets cFullCode = cCode + "." and
		// its descendants are then recomputed recursively.
		String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID not in (select cGUID from GL_Account )";
		List list = getList(sql);
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
				// Example: root code 1001 gets cFullCode "1001.", and testFreshAll builds
				// "1001.01." for child 100101 and "1001.01.01." for grandchild 10010101.
				updateSql(sql_0, new Object[]{map.get("cCode") + ".", map.get("cGUID") + ""});
				testFreshAll(map.get("cGUID") + "", map.get("cCode") + "",(map.get("cCode") + ".") );
			}
		}
	}
	
	/**
	 * <li>说明：递归重新计算下级科目的长代码
	 */
	public void testFreshAll(String GUID,String cCode,String cFullCode){
		// Recursively sets each child's cFullCode to the parent's full code plus the child's own
		// segment and a dot, then descends with the child's code and new full code.
		String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID=?";
		List listDown = getList(sql, new Object[]{GUID});
		if (listDown != null && !listDown.isEmpty()) {
			for (int i = 0; i < listDown.size(); i++) {
				Map map = (Map) listDown.get(i);
				
				// The segment is the part of the child code after the first cCode.length()
				// characters. This assumes the child code extends the parent code; a child code
				// shorter than its parent's makes substring throw StringIndexOutOfBoundsException.
				int begLength = cCode.length();
				int lasLength = (map.get("cCode") + "").length();
				String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
				// Example: parent cCode 1001 with cFullCode "1001." and child 100105 gives the
				// segment "05" and the full code "1001.05.".
				updateSql(sql_0, new Object[]{cFullCode + (map.get("cCode") + "").substring(begLength, lasLength) + ".", map.get("cGUID") + ""});
				testFreshAll(map.get("cGUID") + "", map.get("cCode") + "", cFullCode+ (map.get("cCode") + "").substring(begLength, lasLength) +".");
			}
		}
	}
	
	/**
	 * <li>说明：从顶级节点开始重新计算长名称
	 */
	public void testFresh_1(String table) {
		// The table name is put into the SQL text, so it must be a literal table name such as
		// "GL_Account". Roots get cFullName equal to their own cName, and testFreshAll_1 extends
		// it downward.
		String sql = "select cGUID,cFullName,cName from "+table+" where cParentID not in (select cGUID from "+table+" )";
		List list = getList(sql);
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				String sql_0 = "update "+table+" set cFullName=? where cGUID=?";
				updateSql(sql_0, new Object[]{map.get("cName") + "", map.get("cGUID") + ""});
				testFreshAll_1(map.get("cGUID") + "", map.get("cName") + "",table);
			}
		}
	}
	
	private CommonDealing commonDealing;
	
	/**
	 * <li>说明：递归重新计算下级节点的长名称
	 */
	public void testFreshAll_1(String GUID,String cFullName,String table){
		String sql = "select cGUID,cFullName,cName from "+table+" where cParentID=?";
		List listDown = getList(sql, new Object[]{GUID});
		if (listDown != null && !listDown.isEmpty()) {
			for (int i = 0; i < listDown.size(); i++) {
				Map map = (Map) listDown.get(i);
				// Each level joins the parent full name and the child name with "-". Example:
				// "Bank" then "Current" gives "Bank-Current". The result passes through
				// commonDealing.length2Str with 200 before it is written and passed on to the
				// grandchildren.
				String cFullNameTest =  cFullName +"-"+ map.get("cName");
				cFullNameTest = commonDealing.length2Str(cFullNameTest, 200);
				String sql_0 = "update "+table+" set cFullName=? where cGUID=?";
				updateSql(sql_0, new Object[]{cFullNameTest, map.get("cGUID") + ""});
				testFreshAll_1(map.get("cGUID") + "", cFullNameTest, table);
			}
		}
	}
	

	/**
	 * Validates a batch copy. The source must be an active non-leaf account, the target an active
	 * leaf, and the target must not lie under the source. The target must have no non-zero
	 * balances and no vouchers, code lengths below both must agree, copied names and codes must
	 * fit, checkUseCommon must allow children, and unit and currency must agree when inherited.
	 * Returns sucflag and either msg or the target attributes.
	 */
	private Map checkCopyAll(String incode, String outcode, String ch1, String ch2) {
		Map map = new HashMap();
		StringBuffer sql_1 = new StringBuffer();
		StringBuffer sql_2 = new StringBuffer();
		String outGuid = ""; // 目标科目GUID
		String inGuid = ""; // 源科目GUID
		String inFullName = ""; // 源科目FullName
		String outFullName = ""; // 目标科目FullName
		String outcAcctTypeGUID = ""; // 目标科目AcctTypeGUID
		int outLevel = 0; // 目标科目级次
		int inLevel = 0; // 源科目级次
		String inCCurGUID = ""; // 源科目外币种类GUID
		String outCCurGUID = ""; // 目标科目外币种类GUID
		String inCUOMGUID = ""; // 源科目计量单位GUID
		String outCUOMGUID = ""; // 目标科目计量单位GUID
		String outIAdjustRate = ""; // 目标科目汇率调整标记
		String outIBalanceDir = ""; // 目标科目余额方向
		// ileaf=0 and iStatus=1 pick an active non-leaf source, and the second query with ileaf=1
		// picks an active leaf target. If several rows share a code, only the first row returned
		// is used.
		sql_1.append("select * from GL_Account where cCode=?");
		sql_1.append(" and ileaf=0 and iStatus=1");
		sql_2.append("select * from GL_Account where cCode=?");
		sql_2.append(" and ileaf=1 and iStatus=1");
		List list_1 = getList(sql_1.toString(), new Object[] { incode });
		if (list_1 == null || list_1.isEmpty()) {
			map.put("sucflag", "false");
			map.put("msg", "必须从有效非末级科目复制到有效末级科目!");
			return map;
		}
		Map mapin = (Map) list_1.get(0);
		inGuid = mapin.get("cGUID") + "";
		inLevel = Integer.parseInt(mapin.get("iLevel") + "");
		inFullName = mapin.get("cFullName") + "";
		// Missing currency or unit values become empty strings so the later equality checks
		// compare "" instead of the text "null".
		inCCurGUID = (mapin.get("cCurGUID") + "").equalsIgnoreCase("null") ? "" : mapin.get("cCurGUID") + "";
		inCUOMGUID = (mapin.get("cUOMGUID") + "").equalsIgnoreCase("null") ? "" : mapin.get("cUOMGUID") + "";
		List list_2 = getList(sql_2.toString(), new Object[] { outcode });
		if (list_2 == null || list_2.isEmpty()) {
			map.put("sucflag", "false");
			map.put("msg", "必须从有效非末级科目复制到有效末级科目!");
			return map;
		}
		Map mapout = (Map) list_2.get(0);
		outGuid = ((Map) list_2.get(0)).get("cGUID") + ""; // 目标科目GUID
		outLevel = Integer.parseInt(mapout.get("iLevel") + ""); // 目标科目级次
		outFullName = mapout.get("cFullName") + ""; // 目标科目FullName
		outcAcctTypeGUID = mapout.get("cAcctTypeGUID") + ""; // 目标科目AcctTypeGUID
		outCCurGUID = (mapout.get("cCurGUID") + "").equalsIgnoreCase("null") ? "" : mapout.get("cCurGUID") + "";
		outCUOMGUID = (mapout.get("cUOMGUID") + "").equalsIgnoreCase("null") ? "" : mapout.get("cUOMGUID") + "";
		// A target without an adjust-rate flag or balance direction defaults to "0", and
		// insertAllCopy writes these values into every copied account.
		outIAdjustRate = (mapout.get("iAdjustRate") + "").equalsIgnoreCase("null") ? "0"
				: mapout.get("iAdjustRate") + "";
		outIBalanceDir = (mapout.get("iBalanceDir") + "").equalsIgnoreCase("null") ? "0"
				: mapout.get("iBalanceDir") + "";
		// 目标科目不能是源科目的下级科目
		if (incode.length() < outcode.length()) {
			// Detects a target below the source by code prefix. Example: incode 1001 and outcode
			// 100102 give the prefix 1001, so the copy is refused. A target code that is not
			// longer than the source code skips this check.
			String testInOutcode = outcode.substring(0, incode.length());
			if (incode.equals(testInOutcode)) {
				map.put("sucflag", "false");
				map.put("msg", "目标科目不能是源科目的下级科目!");
				return map;
			}
		}
		// 目标科目有效性
		Map chMap = checkUse_GL_AccountAdd_0(outGuid);
		// This helper reports through rtnflag and rtnmsg rather than sucflag and msg, so its keys
		// are mapped onto the result here.
		String flag = chMap.get("rtnflag") + "";
		String msg = chMap.get("rtnmsg") + "";
		if (flag.equalsIgnoreCase("false")) {
			map.put("sucflag", "false");
			map.put("msg", msg);
			return map;
		}

		// 编码方案
		String sqlParameter = "select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' order by iLevel";
		List listParameter = getList(sqlParameter);
		// The code-length comparison is skipped when no scheme is configured or when source and
		// target sit at the same level, because copied levels then line up one for one.
		if (listParameter == null || listParameter.isEmpty() || inLevel == outLevel) {
		} else {
			// Source deeper than target: for each level that has accounts sharing the source's
			// first-level segment, the length at that level must equal the length at the matching
			// target level. Example: lengths 4,2,2,3 with inLevel 3 and outLevel 2 compare level 4
			// (3) with level 3 (2) and fail. An unconfigured target level (-1) also counts as a
			// mismatch here.
			if (inLevel > outLevel) {
				int nextinLevel = inLevel + 1;
				int nextoutLevel = outLevel + 1;
				// The filter uses only the first-level segment of incode against cFullCode, so
				// accounts under the same top-level account count, not only the source's own
				// descendants.
				String incodeFirst = incode.substring(0, getCodeLength(1));
				while (true) {
					StringBuffer sqlInOut = new StringBuffer("select cCode,cGUID from GL_Account where iLevel =");
					sqlInOut.append(nextinLevel);
					sqlInOut.append(" and cfullcode like ?");
					List listInOut = getList(sqlInOut.toString(), new Object[] { incodeFirst + "%" });
					if (listInOut == null || listInOut.isEmpty()) {
						break;
					} else {
						int lengthin = getCodeLength(nextinLevel);
						int lengthout = getCodeLength(nextoutLevel);
						if (lengthin != lengthout) {
							map.put("sucflag", "false");
							map.put("msg", "源科目下级科目编码方案与目标科目下级科目编码方案冲突！");
							return map;
						}
						nextinLevel++;
						nextoutLevel++;
					}
				}
			} else {
				// Source not deeper than target: the loop also compares lengths level by level,
				// but stops without error at the first target level with no configured length.
				// insertAllCopy later registers the length of such a level.
				int nextinLevel = inLevel + 1;
				int nextoutLevel = outLevel + 1;
				String incodeFirst = incode.substring(0, getCodeLength(1));
				while (true) {
					StringBuffer sqlInOut = new StringBuffer("select cCode,cGUID from GL_Account where iLevel =");
					sqlInOut.append(nextinLevel);
					sqlInOut.append(" and cfullcode like ?");
					List listInOut = getList(sqlInOut.toString(), new Object[] { incodeFirst + "%" });
					if (listInOut == null || listInOut.isEmpty()) {
						break;
					} else {
						int lengthin = getCodeLength(nextinLevel);
						int lengthout = getCodeLength(nextoutLevel);
						if (lengthout == -1) {
							break;
						} else if (lengthin != lengthout) {
							map.put("sucflag", "false");
							map.put("msg", "源科目下级科目编码方案与目标科目下级科目编码方案冲突！");
							return map;
						}
						nextinLevel++;
						nextoutLevel++;
					}
				}
			}
		}
		// 长度是否超长
		Map maxMap = getLongestLength(incode);
		// maxMap holds the longest leaf full name and the longest leaf code under the source, both
		// measured with strlen.
		String MaxFlullName = maxMap.get("maxFullname") + "";
		String maxcCode = maxMap.get("maxcCode") + "";
		// Projected full-name length = longest descendant name - source name + target name, which
		// must stay within 199. Example: 120 - 20 + 90 = 190 passes. With no leaves under the
		// source the maximum is "" and the sum only gets smaller.
		if (((strlen(MaxFlullName) - strlen(inFullName)) + strlen(outFullName)) > 199) {
			map.put("sucflag", "false");
			map.put("msg", "源科目下级科目名称长度超长,复制后数据溢出,请修改后再试!");
			return map;
		}
		// The same projection for codes must stay within 20. Example: longest code 10, source code
		// 4 and target code 8 give 14, which passes.
		if (((strlen(maxcCode) - strlen(incode)) + strlen(outcode)) > 20) {
			map.put("sucflag", "false");
			map.put("msg", "源科目下级科目代码长度超长,复制后数据溢出,请修改后再试!");
			return map;
		}
		// 目标科目能否增加下级数据
		String[] dictItemArr = new String[] { outGuid };
		// Builds the argument map that checkUseCommon expects: the dictionary name and an array
		// holding only the target GUID.
		Map paramM = new HashMap();
		paramM.put("dict", "GL_Account");
		paramM.put("dictItemArr", dictItemArr);
		Map chnMap = checkuseservice.checkUseCommon(paramM);
		if ((chnMap.get("sucflag") + "").equalsIgnoreCase("false")) {
			map.put("sucflag", "false");
			map.put("msg", chnMap.get("msg") + "" + "，目标科目不能增加下级数据！");
			return map;
		}
		// 复制科目时目标科目的计量单位要与源科目的一致
		if (ch2.equals("1")) {
			// With ch2 "1" the copied accounts keep the source unit. A target that has its own
			// unit is refused when it differs. A target without a unit accepts any source unit.
			if (!outCUOMGUID.equals("") && (!outCUOMGUID.equals(inCUOMGUID))) {
				map.put("sucflag", "false");
				map.put("msg", "源科目与目标科目计量单位不一致,请修改后再试!");
				return map;
			}
		}
		// 复制科目时目标科目的外币核算要与源科目的一致
		if (ch1.equals("1")) {
			// With ch1 "1" the same rule applies to the foreign-currency GUID.
			if (!outCCurGUID.equals("") && (!outCCurGUID.equals(inCCurGUID))) {
				map.put("sucflag", "false");
				map.put("msg", "源科目与目标科目外币核算不一致,请修改后再试!");
				return map;
			}
		}
		// copyAllAcc reads the out* values, inGuid, outGuid and outLevel from this map. outLevel
		// is stored as text and parsed back there.
		map.put("inCCurGUID", inCCurGUID);
		map.put("outCCurGUID", outCCurGUID);
		map.put("inCUOMGUID", inCUOMGUID);
		map.put("outCUOMGUID", outCUOMGUID);
		map.put("outIAdjustRate", outIAdjustRate);

		map.put("sucflag", "true");
		map.put("inGuid", inGuid);
		map.put("outGuid", outGuid);
		map.put("outLevel", outLevel + "");
		map.put("outcAcctTypeGUID", outcAcctTypeGUID + "");
		map.put("outIBalanceDir", outIBalanceDir + "");
		return map;
	}

	/**
	 * Scans leaf rows whose cFullCode starts with incode and keeps the longest full name and the
	 * longest code separately, measured with strlen. The <= comparison makes the later of two
	 * equal-length rows win. No leaves gives two empty strings.
	 */
	private Map getLongestLength(String incode) {
		Map rtnmap = new HashMap();
		StringBuffer sql = new StringBuffer(
				"select cFullName,cCode from GL_Account where iLeaf=1 and cFullCode like ?");
		List list = getList(sql.toString(), new Object[] { incode + "%" });
		String maxFullname = "";
		String maxcCode = "";
		if (list != null && !list.isEmpty()) {
			maxFullname = ((Map) list.get(0)).get("cFullName") + "";
			maxcCode = ((Map) list.get(0)).get("cCode") + "";
			String cFullName2 = "";
			String cCode2 = "";
			for (int j = 1; j < list.size(); j++) {
				cFullName2 = ((Map) list.get(j)).get("cFullName") + "";
				cCode2 = ((Map) list.get(j)).get("cCode") + "";
				if (strlen(maxFullname) <= strlen(cFullName2)) {
					maxFullname = cFullName2;
				}
				if (strlen(maxcCode) <= strlen(cCode2)) {
					maxcCode = cCode2;
				}
			}
			rtnmap.put("maxFullname", maxFullname);
			rtnmap.put("maxcCode", maxcCode);
			return rtnmap;
		}
		rtnmap.put("maxFullname", maxFullname);
		rtnmap.put("maxcCode", maxcCode);
		return rtnmap;
	}

	// 字符长度，码点大于255的字符按两个长度计算
	public int strlen(String str) {
		// Indexes by char, so a supplementary character counts twice: codePointAt on its high
		// surrogate returns the full code point and on its low surrogate returns the surrogate
		// value, both above 255. Example: "ab" plus one CJK character gives 1+1+2 = 4. Null and ""
		// give 0.
		if (str != null && str.length() > 0) {
			int len = 0;
			for (int i = 0; i < str.length(); i++) {
				if (str.codePointAt(i) > 255) {
					len += 2;
				} else {
					len++;
				}
			}
			return len;
		}
		return 0;
	}

	/**
	 * 获取指定级次的科目编码长度，未设置时返回-1
	 */
	public int getCodeLength(int level) {
		// Reads the configured code length for one level of the account class data. The -1 result
		// for an unconfigured level is what callers test to mean "no scheme" (level 1) or "level
		// not yet registered".
		String sqlParameterIns = "select iLength from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' and CO_ClassDataCodeLength.iLevel ="
				+ level;
		;
		List list = getList(sqlParameterIns.toString());
		if (list == null || list.isEmpty()) {
			return -1;
		} else {
			Map map = (Map) list.get(0);
			return Integer.parseInt(map.get("iLength") + "");
		}
	}

	/**
	 * Same lookup as getCodeLength(int), run on the DbSvr the caller passes in.
	 */
	public int getCodeLength(int level, DbSvr dbsvr) {
		String sqlParameterIns = "select iLength from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' and CO_ClassDataCodeLength.iLevel ="
				+ level;
		;
		List list = getList(sqlParameterIns.toString(), dbsvr);
		if (list == null || list.isEmpty()) {
			return -1;
		} else {
			Map map = (Map) list.get(0);
			return Integer.parseInt(map.get("iLength") + "");
		}
	}

	/**
	 * 科目编码从第一级到指定级次的累计长度
	 */
	public int getCodeLengthTotal(int level) {
		// Sums the configured lengths of levels 1 to level, which is the total code length of an
		// account at that level. Example: lengths 4,2,2 and level 2 give 6. -1 is returned only
		// when the query returns no row at all.
		String sqlParameterIns = "select sum(iLength) sum from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' and CO_ClassDataCodeLength.iLevel <="
				+ level;
		;
		List list = getList(sqlParameterIns.toString());
		if (list == null || list.isEmpty()) {
			return -1;
		} else {
			Map map = (Map) list.get(0);
			return Integer.parseInt(map.get("sum") + "");
		}
	}

	/**
	 * Decides whether the account may receive children. Any GL_AccountBook row with one of ten
	 * non-zero amounts (opening, year debit/credit, period debit/credit, each in foreign and local
	 * currency) blocks it, and so does any voucher line on the account. Null amounts count as 0.
	 * The result uses the keys rtnflag and rtnmsg.
	 */
	public HashMap checkUse_GL_AccountAdd_0(String id) {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		boolean ifUse = false;
		String sql = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F , iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT from GL_AccountBook where cAcctGUID=?";
		String sql_1 = "select cGUID from GL_VoucherLine where cAcctGUID=?";
		List rows = getList(sql, new Object[] { id });
		// An account with no book rows skips the amount checks and goes straight to the voucher
		// check.
		ifUse = rows == null || rows.isEmpty() ? false : true;
		if (ifUse) {
			for (int i = 0; i < rows.size(); i++) {
				Map map = (Map) rows.get(i);
				Double db_0 = (map.get("iInitAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iInitAMT_F") + "");
				Double db_1 = (map.get("iYearDebitAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iYearDebitAMT_F") + "");
				Double db_2 = (map.get("iYearCreditAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iYearCreditAMT_F") + "");
				Double db_3 = (map.get("iDebitAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iDebitAMT_F") + "");
				Double db_4 = (map.get("iCreditAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iCreditAMT_F") + "");
				// The Double values are unboxed and compared with 0, so a negative balance blocks
				// the copy as well as a positive one.
				if (db_0 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_1 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_2 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_3 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_4 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}

				Double db_5 = (map.get("iInitAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iInitAMT") + "");
				Double db_6 = (map.get("iYearDebitAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iYearDebitAMT") + "");
				Double db_7 = (map.get("iYearCreditAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iYearCreditAMT") + "");
				Double db_8 = (map.get("iDebitAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iDebitAMT") + "");
				Double db_9 = (map.get("iCreditAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iCreditAMT") + "");
				if (db_5 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_6 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_7 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_8 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_9 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
			}
		}
		// Voucher lines are checked even when every book amount is zero, because a voucher could
		// exist in a period whose book row holds no totals.
		List rows_1 = getList(sql_1, new Object[] { id });
		ifUse = rows_1 == null || rows_1.isEmpty() ? false : true;
		if (ifUse) {
			String msg = "";
			msg = "目标科目已经录入凭证,不能批量复制新增下级科目!";
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", msg);
			return rtnMap;
		}
		rtnMap.put("rtnmsg", "");
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	public List getGL_AcctItemType() {
		DictManager manager = dictManager;
		String VersionCode = DictManager.getVersion();
		String sql;
		if(VersionCode.equalsIgnoreCase("S"))
		 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%S%'   order by cCode asc ";
		else if(VersionCode.equalsIgnoreCase("B"))
			 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%B%' "; 
		else if(VersionCode.equalsIgnoreCase("G"))
			 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%G%'   order by cCode asc ";
		else if(VersionCode.equalsIgnoreCase("C"))
			 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%C%' "; 
		else if("I".equalsIgnoreCase(VersionCode)){
			sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%I%' "; 
		}
		else
			 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1"; 
		 return getList(sql);
	}


	

	/**
	 * Returns one row per distinct level used in gl_account. getAccountParameterN uses only the
	 * size of this list.
	 */
	public List getAccountParameter() {
		String sql = "select iLevel from gl_account group by iLevel";
		return getList(sql);
	}

	/**
	 * Reads the code length configured for each level of the account class data.
	 * 
	 * @return List
	 */
	public List getAccountParameterInfo() {
		// Ordered by iLevel, so list position i normally holds level i+1. getAccountParameterN and
		// getParameterText depend on that ordering.
		String sql = "select iLevel,iLength,CO_ClassDataCodeLength.cGUID cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID "
				+ " and CO_ClassData.cName='\u79d1\u76ee' order by iLevel";
		return getList(sql);
	}

	/**
	 * Starts the copy: loads the direct children of the source and copies each one one level below
	 * the target. Only the first child receives first = true, which lets a leaf in its branch move
	 * the target's references in insertAllCopy. A source with no children copies nothing.
	 */
	private void insetRootCopy(String inCode, String outCode, String inGuid,
			String outGuid, String
			parentId, String h1, String h2, String h3, String h4, int outLevel,
			String outcAcctTypeGUID, String outCCurGUID, String outCUOMGUID,
			String outIAdjustRate, String outIBalanceDir) {
		StringBuffer sql = new StringBuffer();
		boolean first = true;

		// inGuid comes from the GL_Account row read in checkCopyAll and is put into the SQL text
		// between quotes.
		sql.append("select cGUID from gl_account where cParentID='")
				.append(inGuid).append("'");
		List list = getList(sql.toString());

		if (list == null || list.isEmpty()) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			inGuid = map.get("cGUID") + "";
			insertAllCopy(inCode, outCode, inGuid, outGuid, parentId, h1, h2,
					h3, h4, first, outLevel + 1, outcAcctTypeGUID, outCCurGUID,
					outCUOMGUID, outIAdjustRate, outIBalanceDir);
			first = false;
		}
	}

	/**
	 * Copies the account inGuid and, recursively, its children under outGuid.
	 * h1..h4 say whether currency, unit of measure, contacts and account items
	 * are inherited from the source account ("1") or reset.
	 */
	private void insertAllCopy(String inCode, String outCode, String inGuid,
			String outGuid, String parentId, String h1, String h2, String h3,
			String h4, boolean first, int outlevel, String outcAcctTypeGUID,
			String outCCurGUID, String outCUOMGUID, String outIAdjustRate,
			String outIBalanceDir) {

		// Copies one source account as a new row under outGuid, copies its item lines when they
		// are inherited, registers the code length of a new level, then recurses into the source's
		// children with the new row as parent. inCode and outCode are the source and new codes of
		// the parent, so each level swaps only its own prefix.
		String cCodeMod = "";
		String cNameMod = "";
		String id = "";
		String iLeafNode = "";
		String cCodeTem = "";
		String iBookTypeTem ="";
		int iBookIndex = 0;

		StringBuffer selinsSql = new StringBuffer(
				"select * from GL_Account where  cGUID='").append(inGuid)
				.append("'");

		// The column order matters: cGUID must stay last, because outGuid is read from the last
		// slot after the loop and becomes the parent of the recursive children.
		String[] nameArr = { "cCode", "cName", "iBalanceDir", "cHelpCode",
				"cAcctTypeGUID", "cCurGUID", "iAdjustRate", "cUOMGUID",
				"iCash", "iBank", "iBookType", "iJournal", "cCtrlAcct",
				"iCashFlow", "iCashFlowDir", "iContact", "iAcctItem",
				"cVersion", "iStatus", "iLevel", "iLeaf", "cTimeStamp",
				"cParentID", "cGUID" };

		// The source row is read again by GUID so every column is current; a missing row ends this
		// branch without inserting anything.
		List listselinsSql = getList(selinsSql.toString());

		if (listselinsSql == null || listselinsSql.isEmpty()) {
			return;
		}

		Map mapselinsSql = (Map) listselinsSql.get(0);

		StringBuffer insSql = new StringBuffer();
		StringBuffer option = new StringBuffer();
		StringBuffer value = new StringBuffer();

		boolean firstNo = true;
		String[] valueArr = new String[nameArr.length];

		// Counts the non-empty values so the parameter array can be sized to match the
		// placeholders.
		int newValueArrlen = 0;

		// whether GL_AccountLine rows of the source account have to be copied
		boolean accLine = false;
		// accLine is set when the unit or account items are inherited, accLineAcc when contacts
		// are inherited. Either one makes the source's GL_AccountLine rows get copied below.
		boolean accLineAcc = false;
		String cUOMGUIDNow = "";
		String iAcctItemNow = "";
		String iContactNow = "";

		// A missing column becomes "" rather than "null", so it is left out of the insert by the
		// empty-value check further down.
		for (int i = 0; i < nameArr.length; i++) {
			valueArr[i] = mapselinsSql.get(nameArr[i]) == null ? ""
					: mapselinsSql.get(nameArr[i]) + "";

			// When currency is not inherited (h1 not "1"), the new account takes the target's
			// currency and adjust-rate flag instead of the source's.
			if (nameArr[i].equalsIgnoreCase("cCurGUID") && !h1.equals("1")) {
				valueArr[i] = outCCurGUID;
			}
			if (nameArr[i].equalsIgnoreCase("iAdjustRate") && !h1.equals("1")) {
				valueArr[i] = outIAdjustRate;
			}
			// The source unit is kept in cUOMGUIDNow for the item-line filter even when the copy
			// receives the target's unit.
			if (nameArr[i].equalsIgnoreCase("cUOMGUID")) {
				cUOMGUIDNow = valueArr[i];
				if (!h2.equals("1")) {
					valueArr[i] = outCUOMGUID;
				} else {
					accLine = true;
				}
			}
			// The contact and account-item flags are reset to "0" when not inherited. Their source
			// values are still kept for the line filter below.
			if (nameArr[i].equalsIgnoreCase("iContact")) {

				iContactNow = valueArr[i];
				if (!h3.equals("1")) {
					valueArr[i] = "0";
				} else {
					accLineAcc = true;
				}
			}
			if (nameArr[i].equalsIgnoreCase("iAcctItem")) {
				iAcctItemNow = valueArr[i];
				if (!h4.equals("1")) {
					valueArr[i] = "0";
				} else {
					accLine = true;
				}
			}
			// Swaps the parent's source prefix for its new prefix. Example: inCode 1122, outCode
			// 6601 and source 112201 give suffix 01 and new code 660101. inCode and outCode then
			// become 112201 and 660101, which the children use for their own swap.
			if (nameArr[i].equalsIgnoreCase("cCode")) {
				// replace the source code prefix with the target code prefix
				cCodeTem = valueArr[i];
				String inCodetem = valueArr[i];
				// cCodeTem keeps the suffix; its length is the code length registered for this
				// level when the level has none yet.
				cCodeTem = cCodeTem.substring(inCode.length(), cCodeTem
						.length());
				valueArr[i] = outCode + cCodeTem;
				inCode = inCodetem;
				outCode = valueArr[i];
			}
			// Status, version, balance direction, level, timestamp, parent, account type and key
			// are never copied: each is forced to a fixed value, a target value or a new value.
			if (nameArr[i].equalsIgnoreCase("iStatus")) {
				valueArr[i] = "1";
			}
			// Remembers where iBookType sits so the book type can be adjusted after the loop, once
			// h1 and h2 are both known.
			if (nameArr[i].equalsIgnoreCase("iBookType")) {
				iBookTypeTem = valueArr[i];
				iBookIndex =i;
			}
			if (nameArr[i].equalsIgnoreCase("cVersion")) {
				valueArr[i] = "1.0";
			}
			if (nameArr[i].equalsIgnoreCase("iBalanceDir")) {
				valueArr[i] = outIBalanceDir;
			}
			if (nameArr[i].equalsIgnoreCase("iLeaf")) {
				iLeafNode = valueArr[i];
			}
			if (nameArr[i].equalsIgnoreCase("iLevel")) {
				valueArr[i] = outlevel + "";
			}
			// System.nanoTime() gives the new row a fresh timestamp value rather than the
			// source's.
			if (nameArr[i].equalsIgnoreCase("cTimeStamp")) {
				valueArr[i] = System.nanoTime() + "";
			}
			if (nameArr[i].equalsIgnoreCase("cParentID")) {
				valueArr[i] = outGuid;
			}
			if (nameArr[i].equalsIgnoreCase("cAcctTypeGUID")) {
				valueArr[i] = outcAcctTypeGUID;
			}
			// A new key is generated for every copied account; id is used below for item lines and
			// for moving references.
			if (nameArr[i].equalsIgnoreCase("cGUID")) {
				valueArr[i] = SimpleKey.getInstance().genKey();
				id = valueArr[i];
			}
			// Empty values are left out of both the column list and the placeholders, so those
			// columns take whatever the database inserts when a column is omitted.
			if (valueArr[i].equals("")) {
				continue;
			}
			newValueArrlen++;
			if (firstNo) {
				firstNo = false;
				option.append(nameArr[i]);
				value.append("?");
			} else {
				option.append(",").append(nameArr[i]);
				value.append(",").append("?");
			}
		}
		
		// adjust the book type to the inherited currency / unit of measure settings
		if(!h1.equals("1")&&h2.equals("1")){
			// Book type follows what was inherited. Unit only: "3" is kept, anything else becomes
			// "1". Currency only: "2" is kept, anything else becomes "1". Neither: always "1".
			// Both: the source value stays.
			if(!valueArr[iBookIndex].equals("3")){
				valueArr[iBookIndex] = "1";	
			}
		}else if(h1.equals("1")&&!h2.equals("1")){
			if(!valueArr[iBookIndex].equals("2")){
				valueArr[iBookIndex] = "1";	
			}
		}else if(!h1.equals("1")&&!h2.equals("1")){
			valueArr[iBookIndex] = "1";	
		}
		
		// A leaf copied while first is still true calls modefy_no_GL_AcctItem, which moves the
		// target's references (parentId) onto this new leaf. first is passed on to the children of
		// a non-leaf, so the first branch can reach one of its leaves.
		if (iLeafNode.equals("1")) {
			if (first) {
				modefy_no_GL_AcctItem(id, parentId, cCodeMod, cNameMod);
				first = false;
			}

		}
		// After the loop the last slot holds the new cGUID, which replaces outGuid so the
		// recursive calls insert under the account just created.
		outGuid = valueArr[valueArr.length - 1];
		insSql.append("insert into gl_account (").append(option).append(
				")values(").append(value).append(")");

		String[] valueins = new String[newValueArrlen];

		// i walks all columns while j advances only on non-empty values, packing the non-empty
		// values in column order to match the placeholders.
		for (int i = 0, j = 0; i < nameArr.length; i++, j++) {
			if (valueArr[i].equals("")) {
				j--;
			} else {
				valueins[j] = valueArr[i];
			}
		}

		updateSql(insSql.toString(), valueins);

		if (accLine || accLineAcc) {

			// The source's own item lines are read by its GUID, inGuid here, and written under the
			// new key id.
			StringBuffer sql_accLine = new StringBuffer(
					"select * from GL_AccountLine where cAcctGUID='").append(
					inGuid).append("'");
			List list_accLine = getList(sql_accLine.toString());
			if (list_accLine != null && !list_accLine.isEmpty()) {

				for (int i = 0; i < list_accLine.size(); i++) {
					Map mapinsacc = (Map) list_accLine.get(i);

					String cAcctItemTypeGUID = mapinsacc
							.get("cAcctItemTypeGUID")
							+ "";
					// Java precedence groups this as A || ((B || C) && D && E). A line is copied
					// when contacts are inherited and the source has iContact 1. Otherwise a unit
					// or account-item inheritance copies it, but only when its type is neither the
					// customer nor the supplier type loaded by getAccLineGuid.
					if ((h3.equals("1") && iContactNow.equals("1"))
							|| ((h2.equals("1") && !cUOMGUIDNow.equals("")) || (h4
									.equals("1") && iAcctItemNow.equals("1")))
							&& !cAcctItemTypeGUID.equals(customerAccLineGuid)
							&& !cAcctItemTypeGUID.equals(supplyerAccLineGuid)) {
						StringBuffer insaccLineSql = new StringBuffer(
								"insert into GL_AccountLine(")
								.append(
										"cGUID,cAcctGUID,cAcctItemTypeGUID,iStatus,cRelView)values(?,?,?,?,?) ");

						// Each copied line gets a fresh key, the new account's id, the source's
						// item type, status "1" and cRelView "0".
						String[] valueaccLine = { SimpleKey.getInstance()
								.genKey(), id, cAcctItemTypeGUID, "1", "0" };
						updateSql(insaccLineSql.toString(), valueaccLine);
					}
				}

			}
		}

		// register the code length of a level that has none yet
		if (getCodeLength(1) != -1) {
			// Runs only when a scheme exists, meaning level 1 is configured. A level with no
			// length gets one equal to this account's suffix length. Example: suffix 01 at level 3
			// inserts iLength 2 for level 3 under classLengGuid.
			int temLevel = getCodeLength(outlevel);
			if (temLevel == -1) {
				String sqlLevel = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
				String levelValue[] = { SimpleKey.getInstance().genKey(), classLengGuid, outlevel + "",
						cCodeTem.length() + "", "1" };
				updateSql(sqlLevel, levelValue);

			}
		}

		StringBuffer sql = new StringBuffer();

		// The recursion walks the source tree by cParentID, passing the new account as parent and
		// outlevel + 1 as the level of its children.
		sql.append("select cGUID from gl_account where cParentID='").append(
				inGuid).append("'");
		List list = getList(sql.toString());

		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);
				String newId = m.get("cGUID") + "";
				insertAllCopy(inCode, outCode, newId, outGuid, parentId, h1, h2,
						h3, h4, first, outlevel + 1, outcAcctTypeGUID,
						outCCurGUID, outCUOMGUID, outIAdjustRate, outIBalanceDir);
			}
		}

	}

	/**
	 * Moves everything tied to the former leaf parentId onto the new leaf id. It clears the
	 * parent's contact and account-item flags and repoints account references in many ledger, cash
	 * and bank tables. It then replaces the parent inside voucher-type account limits and rewrites
	 * voucher lines with a display name built from cCodeMod and cNameMod. Values are put into the
	 * SQL text between quotes.
	 */
	private void modefy_no_GL_AcctItem(String id, String parentId,
			String cCodeMod, String cNameMod) {
		String sql_00 = "update GL_Account set iContact=0,iAcctItem=0,cTimeStamp='"
				+ System.nanoTime() + "'  where cGUID='" + parentId + "'";
		String sql_1 = new StringBuilder().append(
				"update gl_assistbook set cAcctGUID ='").append(id).append(
				"'").append(" where cAcctGUID= '").append(parentId).append("'")
				.toString();

		String sql_2 = new StringBuilder().append(
				"update CA_BankStatement set cAccountGUID ='")
				.append(id).append("'").append(" where cAccountGUID= '")
				.append(parentId).append("'").toString();
		String sql_3 = new StringBuilder().append(
				"update GL_TransferVoucherLine set cAcctGUID ='").append(id)
				.append("'").append(" where cAcctGUID= '").append(parentId)
				.append("'").toString();
		String sql_4 = new StringBuilder().append(
				"update GL_MulColAcctBookSet set cAcctGUID ='").append(id)
				.append("'").append(" where cAcctGUID= '").append(parentId)
				.append("'").toString();
		String sql_5 = new StringBuilder().append(
				"update GL_Summary set cRelaAcct ='").append(id).append("'")
				.append(" where cRelaAcct= '").append(parentId).append("'")
				.toString();

		String sql_7 = new StringBuilder().append(
				"update CA_ChequeMgt set cAccountGUID ='").append(id).append(
				"'").append(" where cAccountGUID= '").append(parentId).append(
				"'").toString();

		// Read after the updates below; each cAcctLimit is treated as a comma-separated list of
		// account GUIDs.
		String sql_8 = "select cAcctLimit,cGUID from gl_VoucherType";

		String sql_10 = new StringBuilder().append(
				"update CA_CorpStatement set cAccountGUID ='").append(id)
				.append("'").append(" where cAccountGUID= '").append(parentId)
				.append("'").toString();

		String sql_11 = new StringBuilder().append(
				"update CA_InitBankBookPara set cAccountGUID ='").append(id)
				.append("'").append(" where cAccountGUID= '").append(parentId)
				.append("'").toString();

		String sql_12 = new StringBuilder().append(
				"update GL_AcctCheckInit set cAcctGUID ='").append(id)
				.append("'").append(" where cAcctGUID= '").append(parentId)
				.append("'").toString();
		String sql_13 = new StringBuilder().append(
				"update GL_AcctCheck set cAcctGUID ='").append(id).append("'")
				.append(" where cAcctGUID= '").append(parentId).append("'")
				.toString();
		String sql_14 = new StringBuilder().append(
				"update CM_BankLine set cAcctGUID ='").append(id).append("'")
				.append(" where cAcctGUID= '").append(parentId).append("'")
				.toString();
		String sql_15 = new StringBuilder().append(
				"update CA_BankCheckPara set cAccountGUID ='").append(id)
				.append("'").append(" where cAccountGUID= '").append(parentId)
				.append("'").toString();
		String sql_16 = new StringBuilder().append(
				"update CA_BankBalance set cAccountGUID ='").append(id).append(
				"'").append(" where cAccountGUID= '").append(parentId).append(
				"'").toString();
		String sql_17 = new StringBuilder().append(
				"update CA_CashBalance set cAccountGUID ='").append(id).append(
				"'").append(" where cAccountGUID= '").append(parentId).append(
				"'").toString();
		String sql_18 = new StringBuilder().append(
				"update CA_CashStatement set cAccountGUID ='").append(id)
				.append("'").append(" where cAccountGUID= '").append(parentId)
				.append("'").toString();
		String sql_19 = new StringBuilder().append(
				"update CA_CashCheck set cAccountGUID ='").append(id).append(
				"'").append(" where cAccountGUID= '").append(parentId).append(
				"'").toString();

		// These updates run one by one with no checks between them; each affects only rows that
		// still point at parentId.
		updateSql(sql_00.toString());
		updateSql(sql_1.toString());
		updateSql(sql_2.toString());
		updateSql(sql_3.toString());
		updateSql(sql_4.toString());
		updateSql(sql_5.toString());
		updateSql(sql_7.toString());
		updateSql(sql_10.toString());
		updateSql(sql_11.toString());
		updateSql(sql_12.toString());
		updateSql(sql_13.toString());
		updateSql(sql_14.toString());
		updateSql(sql_15.toString());
		updateSql(sql_16.toString());
		updateSql(sql_17.toString());
		updateSql(sql_18.toString());
		updateSql(sql_19.toString());
		// replace the parent account in the voucher types' account limits
		List list = getList(sql_8);
		// For each voucher type the list is split, every entry equal to parentId (ignoring case)
		// is replaced, and the list is rejoined. Example: "a,P,b" with P = parentId becomes
		// "a,<id>,b". Types without a match are not updated.
		if (list != null && !list.isEmpty()) {

			boolean use = false;
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);
				String[] accArr = (m.get("cAcctLimit") + "").split(",");
				StringBuffer accLimit = new StringBuffer();
				for (int j = 0; j < accArr.length; j++) {
					if (accArr[j].equalsIgnoreCase(parentId)) {
						use = true;
						accArr[j] = id;
					}
				}
				if (use) {
					boolean first = true;
					for (int j = 0; j < accArr.length; j++) {
						if (first) {
							accLimit.append(accArr[j]);
							first = false;
						} else {
							accLimit.append(",").append(accArr[j]);
						}
					}
					// use is reset after each rewrite so the next voucher type starts unmarked and
					// is written only if it has its own match.
					use = false;
					String sql_9 = new StringBuilder().append(
							"update gl_VoucherType set cAcctLimit ='").append(
							accLimit.toString()).append("'").append(
							" where cGUID= '").append(m.get("cGUID")).append(
							"'").toString();
					updateSql(sql_9.toString());
				}

			}
		}

		// Voucher lines on the old parent move to the new account with a new display name.
		// insertAllCopy passes empty cCodeMod and cNameMod, so the name it writes is "-".
		String sql_6 = "select cAcctDispName,cGUID from gl_voucherline where cAcctGUID='"
				+ parentId + "'";
		List list_6 = getList(sql_6);
		if (list_6 != null && !list_6.isEmpty()) {
			String cAcctDispName = cCodeMod + "-" + cNameMod;
			String sql = "update gl_voucherline set cAcctGUID='" + id
					+ "',cAcctDispName='" + cAcctDispName
					+ "' where cAcctGUID='" + parentId + "'";
			updateSql(sql.toString());
		}
	}

	/**
	 * Adds a GL_AccountBook row for every account that has none, for the GL subsystem's current
	 * year and month from CO_SysInit. An account without a currency gets the native currency
	 * (iNative=1) through the CASE. The unit column is written only when the account has a unit.
	 * Nothing is inserted when CO_SysInit has no GL row.
	 */
	private void specAddGL_AccountSetGL_AccountBook() {

		String sqlFind = "select cGUID,case when cCurGUID is not null then cCurGUID else (select cGUID from GL_Currency where iNative=1) end as cCurGUID,cUomGUID from gl_account where cGUID not in (select cAcctGUID from gl_accountbook)";
		String sqlFindQj = "select iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		String iYear = "";
		String iMonth = "";
		List listFindQj = getList(sqlFindQj);
		if (listFindQj != null && !listFindQj.isEmpty()) {
			iYear = ((Map) listFindQj.get(0)).get("iYear") + "";
			iMonth = ((Map) listFindQj.get(0)).get("iMonth") + "";
			String sqlIns1 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cUomGUID,cTimeStamp)values(?,?,?,?,?,?,?)";
			String sqlIns2 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cTimeStamp)values(?,?,?,?,?,?)";
			List listFind = getList(sqlFind);
			if (listFind != null && !listFind.isEmpty()) {
				for (int i = 0; i < listFind.size(); i++) {
					Map m = (Map) listFind.get(i);
					// A missing unit becomes the text "null" after concatenation, so both the
					// "null" and the empty-string cases use the insert without cUomGUID.
					if ((m.get("cUomGUID") + "").equalsIgnoreCase("null")
							|| (m.get("cUomGUID") + "").equals("")) {
						String p[] = { SimpleKey.getInstance().genKey(),
								m.get("cGUID") + "", m.get("cCurGUID") + "",
								iYear, iMonth, System.nanoTime() + "" };
						updateSql(sqlIns2, p);
					} else {
						String p[] = { SimpleKey.getInstance().genKey(),
								m.get("cGUID") + "", m.get("cCurGUID") + "",
								iYear, iMonth, m.get("cUomGUID") + "",
								System.nanoTime() + "" };
						updateSql(sqlIns1, p);
					}
				}
			}
		}

	}

	/**
	 * Returns the GUID of the account class data, or "-1" if there is none.
	 * 
	 * @param dbsvr
	 * @return
	 */
	public String getClassGuid(DbSvr dbsvr) {
		// Looks up the class-data GUID by name (the name literal is written as Unicode escapes).
		// "-1" marks a missing class and is stored into classLengGuid or used in delete filters as
		// is.
		String sqlGetClassGUID = "select cGUID from CO_ClassData where CO_ClassData.cName='\u79d1\u76ee'";
		List ListClassGUID = getList(sqlGetClassGUID, dbsvr);
		if (ListClassGUID == null || ListClassGUID.isEmpty()) {
			return "-1";
		} else {
			Map map = (Map) ListClassGUID.get(0);
			return map.get("cGUID") + "";
		}
	}

	/**
	 * Deletes the code length settings of the account class data.
	 * 
	 * @param dbsvr
	 */
	public void delParameter(DbSvr dbsvr) {
		String id = getClassGuid(dbsvr);
		String sqlParameter = "delete from CO_ClassDataCodeLength where cClassDataGUID='"
				+ id + "'";
		
		// Removes every code-length row of the account class. With no class found the filter is
		// '-1', which deletes nothing.
		updateSql(sqlParameter,dbsvr);
	}
	
	
	/**
	 * Loads the customer and supplier item-type GUIDs used by insertAllCopy. They are assigned by
	 * row position, not by which table name matched, so the first returned row is treated as the
	 * customer. With one row only customerAccLineGuid changes, and supplyerAccLineGuid keeps its
	 * earlier value.
	 */
	private void getAccLineGuid(){
		StringBuffer sql = new StringBuffer("select cGUID from GL_AcctItemType where " +
				"cSQLTableName='CM_Customer'or cSQLTableName='CM_Supplier'");
		List list = getList(sql.toString());
		if(list!=null&&!list.isEmpty()){
			if(list.size()>1){
			    this.customerAccLineGuid=((Map)list.get(0)).get("cGUID")+"";
			   this.supplyerAccLineGuid= ((Map)list.get(1)).get("cGUID")+"";
			}else{
				this.customerAccLineGuid=((Map)list.get(0)).get("cGUID")+"";
			}
		}else{
			this.customerAccLineGuid="";
			this.supplyerAccLineGuid="";
		}
	}
 
	/**
	 * Tells the page whether codes and data may still be set up. Without a level-1 length,
	 * otherString_0 is "false" and sucflag is "true" only when the given table is empty. With a
	 * scheme, otherString_0 is "true" and sucflag is "false".
	 */
	public Map getAccDataAndCodeFun(Map paramM){
		
		Map rtnM = new HashMap();
		String table   = paramM.get("table")+"";
		String tableCname = paramM.get("tableCname")+"";
		if(getCodeLength(1)==-1){
			rtnM.put("otherString_0", "false");
			// The table name is checked against INFORMATION_SCHEMA.TABLES before it is put into
			// the count query; a name that is not found throws IllegalArgumentException.
			List tableList = getList(
					"select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_NAME=?",
					new Object[] { table });
			if (tableList == null || tableList.isEmpty()) {
				throw new IllegalArgumentException("Unknown table: " + table);
			}
			StringBuffer sql = new StringBuffer("select count (*) count from ").append(table);
		    List list = getList(sql.toString());
		    if(list==null||list.isEmpty()){
		    	rtnM.put("sucflag", "true");
		    	return rtnM;
		    }	
		    int num = Integer.parseInt(((Map)list.get(0)).get("count")+"");
		    // A count of 0 means the table holds no data, so the scheme may still be defined.
		    if(num==0){
		    	rtnM.put("sucflag", "true");
		    	return rtnM;
		    }
		}else{
			rtnM.put("otherString_0", "true");
		}     		
	    rtnM.put("sucflag", "false");    
		return rtnM;
	}
	
	/**
	 * Looks up the parent account of the given code from the configured
	 * code lengths and returns its GUID and account type GUID ("-1" if none).
	 * @param paramM
	 * @return
	 */
	public Map aotuGetParentGUIDAndParendType(Map paramM){
		// Finds the parent account of a code being entered by working out how many leading
		// characters make up its parent's code, then looking that prefix up in GL_Account. It
		// returns sucflag false when no scheme exists. Otherwise otherString_cGUID and
		// otherString_cAcctTypeGUID are returned, "-1" when nothing matches.
		Map rtnM = new HashMap();
		
		// The code is trimmed so surrounding spaces do not change the length used to find the
		// level.
		String code = (paramM.get("cCode")+"").trim();
		
		String otherString_cGUID = "-1";
		String otherString_cAcctTypeGUID = "-1";
		int num = code.length();
		int firstLevelLength = getCodeLength(1);
		if(firstLevelLength==-1){
			rtnM.put("sucflag", "false");
			return rtnM;
		}else{
			rtnM.put("sucflag", "true");
		}
		// An empty code has no parent and returns the "-1" values.
		if(num==0){
			rtnM.put("otherString_cGUID",otherString_cGUID);
			rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
		    return rtnM;
		}
		int i = 1;
		int total_0  = 0;
		int total_1 =0;
		int levelLength = getCodeLength(2);
		if(firstLevelLength==-1){
			rtnM.put("otherString_cGUID",otherString_cGUID);
	        rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
	        return rtnM;
		}
		int dallength = 0;
		// With only level 1 configured the prefix length is the level-1 length, so any code longer
		// than that maps to a level-1 parent.
		if(levelLength == (-1)){
			dallength = firstLevelLength;
		}else{
			total_0 = firstLevelLength;
			// Adds level lengths until the next total reaches the code length; the previous total
			// is the parent length. Example with lengths 4,2,2: "100101" stops at 6 giving 4
			// ("1001"), and "10010101" stops at 8 giving 6 ("100101"). A 4-character code also
			// gives 4, so it looks itself up.
			do{
				i++;
				levelLength = getCodeLength(i);
				total_1 = total_0+levelLength;
				if(levelLength==-1){
					dallength = total_0;
					break;
				}else{
					if(num<=total_1){
						dallength = total_0;
						break;
					}else{
						total_0 = total_1;
					}
				}
			}while(true);
		}
		// A code shorter than the computed prefix, for example "10" with a level-1 length of 4,
		// returns the "-1" values without a query.
		String findCode = "";
		if(num>=dallength){
			findCode = code.substring(0, dallength);
		}else{
			rtnM.put("otherString_cGUID",otherString_cGUID);
	        rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
	        return rtnM;
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select cGUID,cCode,cAcctTypeGUID from GL_Account where cCode=?");
		List list = getList(sql.toString(), new Object[] { findCode });
		if(list!=null&&!list.isEmpty()){
			Map map = (Map)list.get(0);
			otherString_cGUID= map.get("cGUID")+"";
        	otherString_cAcctTypeGUID = map.get("cAcctTypeGUID")+"";
        	rtnM.put("otherString_cGUID",otherString_cGUID);
	        rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
	        return rtnM;
		}else{
			rtnM.put("otherString_cGUID",otherString_cGUID);
	        rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
	        return rtnM;
		}

	}

	



	



	/**
	 * 处理科目编码长度参数
	 * 
	 * @param dbsvr
	 * @return
	 */
	public Map dealParameter(DbSvr dbsvr) {
		// Reads the longest and shortest code per level, using the SQL Server len function. Every
		// path puts sucflag "true". When accounts exist but level 1 has no length, classLengGuid
		// is refreshed from the class data so later length inserts have a class GUID.
		Map rtnM = new HashMap();
		String sucflag = "";
		new StringBuffer();
		StringBuffer sql = new StringBuffer();
		sql.append("select max(len(cCode)) maxlength ,min(len(cCode))  minlength ,iLevel from GL_Account group by iLevel order by iLevel asc");
		List list = this.getList(sql.toString(), dbsvr);
		if (list != null && !list.isEmpty()) {
			// With no accounts the aggregate returns a row with a null maximum, which is treated
			// as nothing to check.
			if ((((Map) list.get(0)).get("maxlength") + "").equalsIgnoreCase("null")) {
				sucflag = "true";
				rtnM.put("sucflag", sucflag);
				return rtnM;
			}
			if (this.getCodeLength(1, dbsvr) == -1) {
				classLengGuid = this.getClassGuid(dbsvr);
				int maxOldLen = 0;
				sucflag = "true";
				rtnM.put("sucflag", sucflag);
				return rtnM;
			}
			sucflag = "true";
			rtnM.put("sucflag", sucflag);
			return rtnM;
		}
		sucflag = "true";
		rtnM.put("sucflag", sucflag);
		return rtnM;
	}

	/**
	 * 取得下级科目的下一个编码
	 * 
	 * @param paramM
	 * @return
	 */
	public Map autoNextCode(Map paramM) {
		// Suggests the next code under account id. It takes the largest existing child code, adds
		// one to its last segment and pads it with zeros to the next level's length, or appends a
		// first segment when there are no children. sucflag is false when no scheme exists or the
		// account is missing; otherwise msg holds the code.
		Map rtnM = new HashMap();
		if (this.getCodeLength(1) == -1) {
			rtnM.put("sucflag", "false");
			return rtnM;
		}
		String tableCname = paramM.get("tableCname") + "";
		String id = paramM.get("id") + "";
		StringBuffer sqlGet = new StringBuffer();
		String msg = "";
		sqlGet.append("select cCode,iLevel from GL_Account where cGUID=?");
		List list = this.getList(sqlGet.toString(), new Object[] { id });
		if (list != null && !list.isEmpty()) {
			String code = ((Map) list.get(0)).get("cCode") + "";
			int iLevel = Integer.parseInt(((Map) list.get(0)).get("iLevel") + "");
			int iLevellen = this.getCodeLength(iLevel + 1);
			// With no length for the next level the suggestion is the parent code plus "01".
			if (iLevellen == -1) {
				msg = code + "01";
				rtnM.put("sucflag", "true");
				rtnM.put("msg", msg);
				return rtnM;
			}
			// 取当前下级科目中最大的编码
			StringBuffer sqlGetAccLa = new StringBuffer();
			// order by cCode desc sorts as text, so the first row is the largest code in string
			// order.
			sqlGetAccLa.append("select cCode from GL_Account where  cParentID=? order by cCode desc");
			List listAccLa = this.getList(sqlGetAccLa.toString(), new Object[] { id });
			if (listAccLa != null && !listAccLa.isEmpty()) {
				String codeTem = ((Map) listAccLa.get(0)).get("cCode") + "";
				// The last iLevellen characters are the child's own segment. Example: parent 1001
				// with largest child 100109 and length 2 gives "09", which becomes 10 and then
				// "100110". Letter segments go to CommonDealing.inc instead of integer addition.
				String codeTes = codeTem.substring(codeTem.length() - iLevellen, codeTem.length());
				String codeTet = "";
				if (!codeTes.matches("([0-9])*")) {
					codeTet = CommonDealing.inc(codeTes);
				} else {
					codeTet = Integer.parseInt(codeTes) + 1 + "";
				}
				// 超出本级编码长度时返回上级编码
				if ((codeTet + "").length() > iLevellen) {
					// A segment that outgrows its length, for example "99" becoming "100" at
					// length 2, makes the method return the parent code itself, leaving the choice
					// to the user.
					msg = code;
					rtnM.put("sucflag", "true");
					rtnM.put("msg", msg);
					return rtnM;
				}
				StringBuffer temcode = new StringBuffer();
				for (int i = 0; i < iLevellen - (codeTet + "").length(); i++) {
					temcode.append("0");
				}
				temcode.append(codeTet);
				msg = code + temcode;
				rtnM.put("sucflag", "true");
				rtnM.put("msg", msg);
				return rtnM;
			}
			// First child: iLevellen - 1 zeros and a 1. Example: length 3 under 1001 gives
			// "1001001".
			StringBuffer temcode = new StringBuffer();
			for (int i = 0; i < iLevellen - 1; i++) {
				temcode.append("0");
			}
			temcode.append("1");
			msg = code + temcode;
			rtnM.put("sucflag", "true");
			rtnM.put("msg", msg);
			return rtnM;
		}
		rtnM.put("sucflag", "false");
		return rtnM;
	}

	/**
	 * 判断科目是否存在
	 * 
	 * @return
	 */
	public boolean checkHasAccFun() {
		// Only level-1 accounts are counted: the chart counts as present as soon as one top-level
		// account exists. A null count is read as 0.
		StringBuffer getAccHas = new StringBuffer();
		getAccHas.append("select count (*) count from  GL_Account where iLevel=1");
		List listAccHas = getList(getAccHas.toString());
		if (listAccHas != null && !listAccHas.isEmpty()) {
			Map listAccMap = (Map) listAccHas.get(0);
			int numAcc = (listAccMap.get("count")+"").equalsIgnoreCase("null")?0:Integer.parseInt(listAccMap
					.get("count")+"");
			if (numAcc != 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * 设置会计准则
	 * 
	 * @param id
	 */
	private void execsetEnterprise(String id){
		// Sets the accounting standard. It deletes every GL_AccountBook row, re-initialises
		// account types for the trade code (or "00" when CO_AccountInit has no rows for it),
		// stores the requested code on CO_CorporationInfo and imports the standard's reports
		// through ReportService.
		DbSvr dbsvr = DbSvr.getDbService(null);
		String id_11 = id;
		String sqlBeforeImport="delete from gl_accountBook";
		StringBuffer sqlTypeSel=null;
		this.updateSql(sqlBeforeImport);
		DataMsgBus bus = null;
		sqlTypeSel=new StringBuffer();
		sqlTypeSel.append("select cCode from CO_AccountInit where cTradeFinCode=? order by cCode");
	try {
		List listType=this.getList(sqlTypeSel.toString(), new Object[] { id });
		// The fallback to "00" changes only id, which feeds account-type initialisation; id_11
		// keeps the requested code for the corporation record and the report import.
		if(listType!=null&&!listType.isEmpty()){
		}else{
			id = "00";// 默认使用一般企业的科目类别
		}
		//获取父级的SQL并执行
		dictManager.clearGL_AccountType();
		// The type table is cleared before it is re-initialised; a failed initialisation becomes a
		// RuntimeException, and so does any other exception in this block.
		boolean typeFlag =  dictManager.setInit_GL_AccountType(id);
		if(!typeFlag){
			throw new RuntimeException("科目类别初始化失败");
		}
	} catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException(e);
	}
	// The previous code is read before the update below so the report import receives both the old
	// and the new standard.
	String oldTradeCode = dbsvr.getStringResult("select cTradeFinCode from CO_CorporationInfo", new Object[0]);
	String sql_11 = "update CO_CorporationInfo set cTradeFinCode=?";
	this.updateSql(sql_11, new Object[] { id_11 });
	//调用业务框架中的导入会计准则报表
	bus = new DataMsgBus();
	bus.send("cTradeCode", id_11);
	bus.send("oldCTradeCode", oldTradeCode);
	new ReportService().importTradeCodeReport(DbSvr.getDbService(null), bus);
	}

	public Map setEnterprise(Map paramM) {

		Map rtnMap = new HashMap();

		// Nothing changes and an empty map is returned when top-level accounts exist, so an
		// established chart keeps its standard.
		if (this.checkHasAccFun()) {

			return rtnMap;
		}

		String id = paramM.get("id") + "";

		this.execsetEnterprise(id);

		return rtnMap;
	}

	public Map setEnterpriseExit(Map paramM) {

		Map rtnMap = new HashMap();

		String id = paramM.get("id") + "";

		StringBuffer sql = new StringBuffer();

		sql.append("select cGUID from GL_Account");

		List list = this.getList(sql.toString());

		// Unlike setEnterprise, this refuses when any account exists, not only level-1 ones, and
		// reports the outcome through sucflag.
		if (list != null && !list.isEmpty()) {

			rtnMap.put("sucflag", "false");

			return rtnMap;
		}

		this.execsetEnterprise(id);

		rtnMap.put("sucflag", "true");

		return rtnMap;
	}

	/**
	 * 判断是否可以设置会计准则（不存在一级科目时可以）
	 * 
	 * @param paramM
	 * @return
	 */
	public Map getEnterprise(Map paramM) {

		// The answer goes to the page as otherString_0, "true" meaning a standard may still be
		// chosen.
		Map rtnMap = new HashMap();

		if (this.checkHasAccFun()) {

			rtnMap.put("otherString_0", "false");
			return rtnMap;
		}

		rtnMap.put("otherString_0", "true");

		return rtnMap;
	}

	/**
	 * 获取当前企业的信息
	 * 
	 * @return
	 */
	public List getTradeInit_0() {
		// Returns all corporation rows; CO_CorporationInfo holds the trade code read and written
		// by the setup methods.
		String sql = "select * from  CO_CorporationInfo";
		return getList(sql);
	}

	/**
	 * 获取所有的类别信息
	 * 
	 * @return
	 */
	public List getTradeInit() {
		// Returns every row of CO_TradeFinanceReglate for the page to list.
		String sql = "select * from  CO_TradeFinanceReglate";
		return getList(sql);
	}
	
	
	/**
	 * 导入EXCEL
	 * 
	 * @param paramM
	 * @return
	 */

	public Map importExcel(Map paramM) {
		Map rtnM = new HashMap();

		// toString() is called directly, so a request without fileName fails with a
		// NullPointerException before any file work.
		String fileName = paramM.get("fileName").toString();
		Workbook workbook = null;

		// 上传文件的路径
		String url = SessUtil.getSession().getServletContext()
				.getRealPath("/");

		// The uploads folder sits under the web application root and is joined with a literal
		// backslash separator.
		String uploadPrefix = url + "uploads\\";
		url = uploadPrefix + fileName;


		try {
			File file = new File(url);
			// Canonical form of the uploads folder with a trailing separator, so a name with ".."
			// segments that leaves the folder fails the prefix check, and so does a sibling folder
			// whose name only begins with the same text.
			String uploadDir = new File(uploadPrefix + ".").getParentFile().getCanonicalPath();
			if (!uploadDir.endsWith(File.separator)) {
				uploadDir = uploadDir + File.separator;
			}
			// Anything that is not a regular file inside the uploads folder is reported as a
			// missing upload.
			if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(uploadDir)) {

				
				rtnM.put("sucflag", "false");

				rtnM.put("msg", "没有找到上传文件");

				return rtnM;
			}
			// jxl reads the workbook; a damaged or non-Excel file raises an exception that becomes
			// the parse-error message.
			workbook = Workbook.getWorkbook(file);
		} catch (Exception e) {
			e.printStackTrace();
			rtnM.put("sucflag", "false");
			rtnM.put("msg", "解析EXCEL出错，请确认传入的是EXCEL，并且能正确打开");
			return rtnM;
		}

		// 取得科目和科目子表页签
		Sheet sheet = workbook.getSheet("GL_Account");
		
		// Both sheets are required; the GL_AccountLine sheet is checked first, so its message wins
		// when both are missing.
		Sheet sheetLine = workbook.getSheet("GL_AccountLine");
		
		if(sheetLine ==null){
			rtnM.put("sucflag", "false");
			rtnM.put("msg", "找不到GL_AccountLine页签，请确认传入的EXCEL中含有该页签！");
			return rtnM;
		}
		
		if (sheet == null) {
			rtnM.put("sucflag", "false");

			rtnM.put("msg", "找不到GL_Account页签，请确认传入的EXCEL中含有该页签");
			return rtnM;
		}
		String id = paramM.get("id") + "";

		// 需要取出的字段
		String useArr[] = new String[] { "cCode", "cName", "iBalanceDir",
				"iBank", "iCash", "iJournal", "cAcctTypeGUID", "iLevel",
				"cVersion", "cParentID", "cHelpCode","cCurGUID", "iAdjustRate","cUOMGUID","iContact","iCashFlow","iAcctItem","iBookType" };

		// 统计所需要取出字段的下标
		int[] indexArr = new int[18];
		// Maps each required title to its column in row 0. This indexArr is passed to
		// checkExcelLine; checkExcel works out its own copy with the same titles.
		Cell[] cell00Arr = sheet.getRow(0);

		for (int j = 0; j < useArr.length; j++) {
			boolean has = false;
			for (int i = 0; i < cell00Arr.length; i++) {
				if (cell00Arr[i].getContents().equalsIgnoreCase(useArr[j])) {
					has = true;
					indexArr[j] = i;
					break;
				}
			}
			if (!has) {
				rtnM.put("sucflag", "false");
				rtnM.put("msg", "找不到标题为" + useArr[j] + "的列，请将该列的标题正确写在第一行。");
				return rtnM;
			}
		}

			// 循环遍历 判断是否有不符合规则数据
			Map chacmap = this.checkExcel(sheet, id);
			// checkExcel returns rtnArr with one row per sheet row from the fourth onward. Its
			// columns follow useArr (0 cCode ... 9 cParentID ... 17 iBookType) with a newly
			// generated GUID in column 18.
			String chacSucFlag = chacmap.get("sucflag")+"";
			if(!chacSucFlag.equalsIgnoreCase("true")) return chacmap;
			 String[][] rtnArr =(String[][])chacmap.get("rtnArr");
			 
			// 判断科目体系子表导入数据的格式
			 Map chacLinemap = this.checkExcelLine(sheetLine, rtnArr, indexArr);
				// checkExcelLine turns each item row into [account GUID, item type GUID] using the
				// GUIDs from rtnArr, so it must run after checkExcel.
				String chacLineSucFlag = chacLinemap.get("sucflag")+"";
				if(!chacLineSucFlag.equalsIgnoreCase("true")) return chacLinemap;
				 String[][] rtnArrLine =(String[][])chacLinemap.get("rtnArrLine");
				 
				 int[] indexArrLine =(int[])chacLinemap.get("indexArrLine");
				 
			
			// A null result means some step of the import failed; the page gets a generic failure
			// message.
			if (ExecGL_Account_setInit( id,  useArr,  indexArr, rtnArr,rtnArrLine,indexArrLine) == null) {
				rtnM.put("sucflag", "false");
				rtnM.put("msg", "导入失败，请确认后再试!");
				return rtnM;
			}
			rtnM.put("sucflag", "true");		
			return rtnM;
	}
	
	
	// 插入EXCEL数据执行的方法
	 public String ExecGL_Account_setInit(String id,String useArr[],int[] indexArr,String[][] rtnArr,String[][] rtnArrLine,int[] indexArrLine ){
			DbSvr dbsvr = DbSvr.getDbService(null);
			String id_11 = id;
			// Account books and account lines are deleted before the chart is rebuilt; GL_Account
			// rows themselves are not deleted here.
			String sqlBeforeImport="delete from gl_accountBook";
			String sqlBeforeImport2="delete from GL_AccountLine";
			this.updateSql(sqlBeforeImport);
			this.updateSql(sqlBeforeImport2);
			DataMsgBus bus = null;
			// Only leaf account types are used: each imported top-level account must name one of
			// them by code.
			String sql_0 = "select * from GL_AccountType where iLeaf=1 ";
			String sql_3="";
			String typeGUID="";
		try {
			
			//获取父级的SQL并执行
			dictManager.clearGL_AccountType();
			// Account types are re-initialised for the chosen trade code before accounts are
			// inserted, because each inserted account stores the GUID of a type read from
			// GL_AccountType.
			boolean typeFlag =  dictManager.setInit_GL_AccountType(id);
			if(!typeFlag){
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		List list_0=this.getList(sql_0);
		try {	
				
				if(list_0!=null&&!list_0.isEmpty()){
					for(int i=0;i<list_0.size();i++){
						Map m_0=(Map)list_0.get(i);
						//科目类别信息
						String[] AccountTypeArr = new String[8];
						AccountTypeArr[0]=m_0.get("cGUID")+"";
						typeGUID=AccountTypeArr[0];
						AccountTypeArr[1]=m_0.get("cCode")+"";
						AccountTypeArr[2]=m_0.get("cName")+"";
						AccountTypeArr[3]=m_0.get("cNameEn")+"";
						AccountTypeArr[4]=m_0.get("iLeaf")+"";
						AccountTypeArr[5]="000000";
						AccountTypeArr[6]="1";
						AccountTypeArr[7]="1";
							try {
								//循环遍历rtnArr中的数据 保存所有的自级对象
								 for (int j = 0; j < rtnArr.length; j++) {
								
									 // The test only passes at the cAcctTypeGUID position of
									 // useArr, so each sheet row is inserted at most once per
									 // account type.
									 for (int k = 0; k < useArr.length; k++) {
//										 判断父类ID是否为空
										 String checkTem_1=rtnArr[j][9];
//										 判断数据中的类别信息是否正确
										 String checkTem_2=rtnArr[j][6];
										 // Top-level rows have an empty parent code (column 9) and
										 // a type code (column 6) equal to the current type's
										 // code.
										 if (useArr[k].equalsIgnoreCase("cAcctTypeGUID")&&checkTem_1.equals("")&&checkTem_2.equals(AccountTypeArr[1])) {
										 //设置初始化科目的时候(包括树型结构和级别)
										 String[] AccountArr=null;	
										 AccountArr=new String[23];
										 // The 23 placeholders follow this column list. AccountArr
										 // must keep the same order: iAdjustRate from column 12,
										 // iBookType from 17, cHelpCode 10, cCurGUID 11, cUOMGUID
										 // 13, iContact 14, iAcctItem 16, iCashFlow 15.
										 sql_3="insert into GL_Account (cGUID,cCode,cName,cFullName,iLevel,iBalanceDir,iLeaf,cAcctTypeGUID,iBank,iCash,iJournal,cVersion,cParentID,iStatus,iAdjustRate,iCashFlowDir,iBookType,cHelpCode,cCurGUID,cUOMGUID,iContact,iAcctItem,iCashFlow) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
										 // The GUID generated in checkExcel is used as the key, so
										 // checkExcelLine's account references already point at
										 // it.
										 AccountArr[0]=rtnArr[j][rtnArr[j].length-1];//科目GUID
										 AccountArr[1]=rtnArr[j][0].toUpperCase();
										 AccountArr[2]=rtnArr[j][1];
										 AccountArr[3]="";
										 // Rows start at level 1 and as leaves with an empty full
										 // name; setAcctInit clears the leaf flag of parents, and
										 // testFresh_1 fills cFullName later.
										 AccountArr[4]="1";//层级
										 AccountArr[5]=rtnArr[j][2];
										 AccountArr[6]="1";
										 AccountArr[7]=typeGUID;
										 AccountArr[8]=rtnArr[j][3];
										 AccountArr[9]=rtnArr[j][4];
										 AccountArr[10]=rtnArr[j][5];
										 AccountArr[11]="1.0";
										 // Level-1 accounts get the parent "000000". No account
										 // row has that cGUID, so testFresh and testFresh_1 treat
										 // these accounts as roots.
										 AccountArr[12]="000000";//父id
										 AccountArr[13]="1";
										 AccountArr[14]=rtnArr[j][12];
										 AccountArr[15]="0";
										 AccountArr[16]=rtnArr[j][17];
										 AccountArr[17]=rtnArr[j][10];
										 AccountArr[18]=rtnArr[j][11];
										 AccountArr[19]=rtnArr[j][13];
										 AccountArr[20]=rtnArr[j][14];
										 AccountArr[21]=rtnArr[j][16];
										 AccountArr[22]=rtnArr[j][15];
										
										 
										 this.updateSql(sql_3,AccountArr);										 
										 //递归算法 保存子对象
										 setAcctInit(typeGUID,AccountArr[0],id_11,AccountArr[1],useArr,indexArr,2,AccountTypeArr[1],rtnArr,rtnArrLine,sql_3);
										}
									}
							 }
								} catch (Exception e) {
									e.printStackTrace();
									return null;
								}		
						}
					
					// Item lines are inserted once all types and their subtrees exist.
					setAcctInitLine(rtnArrLine,indexArrLine);//插入子表信息
					
					}
			// Empty strings become NULL first, so the account-book step sees null currencies and
			// falls back to the native currency.
			this.testFresh_cHelpCodeAndcUOMAndcCUR() ; //将空字符串置为null
			this.testFresh();
			this.testFresh_1("GL_Account");
			
				// Stores the imported standard, then deletes the old code-length rows and runs
				// dealParameter on the same DbSvr.
				String sql_11=	"update CO_CorporationInfo set cTradeFinCode=?";
				this.updateSql(sql_11, new Object[] { id_11 });
				//将原有的级次笔录删除
				delParameter(dbsvr);
				//获取科目代码长度
				dealParameter(dbsvr);
			// The following steps add account books for the new accounts and initialise cash-flow
			// items for code "12" or else "00". A transfer voucher is created only for code "010".
			String oldTradeCode = dbsvr.getStringResult("select cTradeFinCode from CO_CorporationInfo", new Object[0]);
			bus = new DataMsgBus();
			bus.send("cTradeCode", id_11);
			bus.send("oldCTradeCode", oldTradeCode);
		
			//重新汇总科目到科目账簿
			this.specAddGL_AccountSetGL_AccountBook();
			//生成现金流量表的项目
			if(id_11.equals("12"))
				 dictManager. setInit_GL_CashFlowItem(id_11,dbsvr);
			else
				dictManager.setInit_GL_CashFlowItem("00",dbsvr);
			//准则代码为010时生成转账凭证
			if("010".equalsIgnoreCase(id_11)){
				 dictManager.setTransferVoucherInit(dbsvr);
			}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The import is logged only after every step succeeded; any exception above returns
			// null instead.
			LogService.log("科目管理", "导入", "导入");
			return "true";
		}
	 
	 //将空字符串置为null
		private void testFresh_cHelpCodeAndcUOMAndcCUR() {
				// Turns empty strings left by the import into NULL for help code, unit and
				// currency. Without this the account-book query would take '' as a currency
				// instead of using the native one.
				String sql="update GL_Account set cHelpCode=null where cHelpCode =''" ;
				updateSql(sql);
				String sql1 = "update GL_Account set cUOMGUID=null where cUOMGUID =''";
				updateSql(sql1);
				String sql2 = "update GL_Account set cCurGUID=null where cCurGUID =''";
				updateSql(sql2);
		}
	 
	 //插入科目子表信息
	 
	 private void setAcctInitLine(String[][] rtnArrLine,int[] indexArrLine) {
			String[] ItemArr = null;
			String sql = "insert into GL_AccountLine (cGUID,cAcctGUID,cAcctItemTypeGUID,cRelView,iStatus)values(?,?,?,?,?)";
			for(int i=0;i<rtnArrLine.length;i++){
				  ItemArr = new String[5];
				  ItemArr[0] = SimpleKey.getInstance().genKey();
				  // Column 0 already holds the account GUID and column 1 the item type GUID, both
				  // resolved by checkExcelLine; each line gets a new key, cRelView "0" and status
				  // "1".
				  ItemArr[1] = rtnArrLine[i][0];
				  ItemArr[2] = rtnArrLine[i][1];
				  ItemArr[3] = "0";
				  ItemArr[4] = "1";
				  this.updateSql(sql,ItemArr);
			  }
				  
		}

	 /**
	  * 不存在一级科目时读取企业的准则代码
	  */
	 public void setAccount(){
		    DbSvr dbsvr = DbSvr.getDbService(null);
			// Acts only when no top-level account exists and a trade code is stored; a null code
			// returns at once.
			if(!checkHasAccFun()){
				 StringBuffer sql = new StringBuffer(); 
				 sql.append("select cTradeFinCode from CO_CorporationInfo");
				 List list = this.getList(sql.toString());
				 if(list!=null&&!list.isEmpty()){
					 String id_11 = ((Map)list.get(0)).get("cTradeFinCode")+"";
					 if(id_11.equalsIgnoreCase("null"))return ;
					 String oldTradeCode = dbsvr.getStringResult("select cTradeFinCode from CO_CorporationInfo", new Object[0]);
						DataMsgBus bus = new DataMsgBus();
						bus.send("cTradeCode", id_11);
						bus.send("oldCTradeCode", oldTradeCode);
				}
				
			}
		}
	 
	 /**
		 * 递归保存下级科目
		 */

	 public void  setAcctInit(String typeGUID,String GUID,String cTradeFinCode,String cCode,String useArr[],int[] indexArr,int nowLevel,String typeCode,String[][] rtnArr,String[][] rtnArrLine,String sql_3){
		 // Inserts, at nowLevel, every sheet row whose parent code equals cCode (ignoring case)
		 // and whose type code equals typeCode, marks GUID as non-leaf and recurses into each
		 // inserted row. Parent chains were checked by checkExcel, so the recursion follows the
		 // sheet's tree. Exceptions are wrapped in RuntimeException.
		 try {
			 //和rtnArr中的数据进行比较
			 for (int j = 0; j < rtnArr.length; j++) {
			
				 for (int k = 0; k < useArr.length; k++) {
					 //获取父类ID
					 String checkTem_1=rtnArr[j][9];
					 //获取类别代码
					 String checkTem_2=rtnArr[j][6];
					  //判断父类ID和下级科目是否相同
					 if (useArr[k].equalsIgnoreCase("cAcctTypeGUID")&&checkTem_1.equalsIgnoreCase(cCode)&&checkTem_2.equals(typeCode)) {
						//设置初始化科目的时候(包括树型结构和级别)
						 String[] AccountArr=null;	
						 AccountArr=new String[23];
						 // The key comes from the last column of rtnArr, the GUID generated in
						 // checkExcel.
						 AccountArr[0]=rtnArr[j][rtnArr[j].length-1];
						 AccountArr[1]=rtnArr[j][0].toUpperCase();
						 AccountArr[2]=rtnArr[j][1];
						 AccountArr[3]="";
						 AccountArr[4]=nowLevel+"";
						 AccountArr[5]=rtnArr[j][2];
						 AccountArr[6]="1";
						 AccountArr[7]=typeGUID;
						 AccountArr[8]=rtnArr[j][3];
						 AccountArr[9]=rtnArr[j][4];
						 AccountArr[10]=rtnArr[j][5];
						 AccountArr[11]="1.0";
						 // The parent slot receives the GUID of the row inserted one level up.
						 AccountArr[12]=GUID;
						 AccountArr[13]="1";
						 AccountArr[14]=rtnArr[j][12];
						 AccountArr[15]="0";
						 AccountArr[16]=rtnArr[j][17];	
						 AccountArr[17]=rtnArr[j][10];
						 AccountArr[18]=rtnArr[j][11];
						 AccountArr[19]=rtnArr[j][13];
						 AccountArr[20]=rtnArr[j][14];
						 AccountArr[21]=rtnArr[j][16];
						 AccountArr[22]=rtnArr[j][15];
						 this.updateSql(sql_3,AccountArr);
						
						 //将父节点更新为非叶子节点
						 
						 StringBuffer sqlUpLeaf = new StringBuffer();
						 // Rows are inserted as leaves, so a parent becomes non-leaf only when at
						 // least one child is inserted under it; the update is repeated for every
						 // child.
						 sqlUpLeaf.append("update GL_Account set iLeaf=0 where cGUID='").append(GUID).append("'");
						 this.updateSql(sqlUpLeaf.toString()); 
						 
						 setAcctInit(typeGUID,AccountArr[0],cTradeFinCode,AccountArr[1],useArr,indexArr,nowLevel+1,typeCode,rtnArr,rtnArrLine,sql_3);
					 }
				 }
			 }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	 }
		


    /**
     * Checks the uploaded workbook like importExcel and renders it as a tree without saving
     * anything. Each account type root becomes a top row with a folder or leaf icon and five empty
     * cells, and the sheet's accounts of that type are nested under it. The XML goes back in
     * otherString_0; failures return sucflag false and a message.
     */
    @SuppressWarnings("unchecked")
    public Map previewExcel(Map paramM) {
        Map rtnM = new HashMap();
        String fileName = paramM.get("fileName").toString();
        Workbook workbook = null;
        String url = SessUtil.getSession().getServletContext().getRealPath("/");
        File uploadDir = new File(url + "uploads\\");
        url = url + "uploads\\" + fileName;
        try {
            File file = new File(url);
            // isInsideFolder compares canonical paths, so a file name that leaves the uploads
            // folder is reported as not found.
            if (file == null || !isInsideFolder(uploadDir, file) || !file.isFile()) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", "没有找到上传文件");
                return rtnM;
            }
            workbook = Workbook.getWorkbook(file);
        } catch (Exception e) {
            e.printStackTrace();
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "解析EXCEL出错，请确认传入的是EXCEL，并且能正确打开");
            return rtnM;
        }
        Sheet sheet = workbook.getSheet("GL_Account");
        Sheet sheetLine = workbook.getSheet("GL_AccountLine");
        if (sheetLine == null) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "找不到GL_AccountLine页签，请确认传入的EXCEL中含有该页签！");
            return rtnM;
        }
        if (sheet == null) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "找不到GL_Account页签，请确认传入的EXCEL中含有该页签！");
            return rtnM;
        }
        String id = paramM.get("id") + "";
        // 页面上显示的列
        String[] showArr = new String[]{"cCode", "cName", "iBalanceDir",
                "iBank", "iCash", "iJournal"};
        // showArr is the first six entries of useArr, so indexArr[i] gives the column of
        // showArr[i] as well.
        String[] useArr = new String[]{"cCode", "cName", "iBalanceDir",
                "iBank", "iCash", "iJournal", "cAcctTypeGUID", "iLevel",
                "cVersion", "cParentID", "cHelpCode", "cCurGUID",
                "iAdjustRate", "cUOMGUID", "iContact", "iCashFlow",
                "iAcctItem", "iBookType"};
        int[] indexArr = new int[18];
        // 检查前18个标题是否存在,并寻求标题对应的列序号
        Cell[] cell00Arr = sheet.getRow(0);// 读取第0行
        for (int j = 0; j < useArr.length; j++) {
            boolean has = false;
            for (int i = 0; i < cell00Arr.length; i++) {
                if (cell00Arr[i].getContents().equalsIgnoreCase(useArr[j])) {
                    has = true;
                    indexArr[j] = i;
                    break;
                }
            }
            if (!has) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", "找不到标题为" + useArr[j] + "的列，请将该列的标题正确写在第一行。");
                return rtnM;
            }
        }
        // The full data checks run before rendering, so the recursive tree walk below only meets
        // parent chains that reach a top-level row.
        Map chacmap = checkExcel(sheet, id);
        String chacSucFlag = chacmap.get("sucflag") + "";
        if (!chacSucFlag.equalsIgnoreCase("true")) {
            return chacmap;
        }
        // 得到了18个标题对应的列号，并检查完了GL_Account页签中的所有数据，可以显示到页面上了
        String[][] rtnArr = (String[][]) chacmap.get("rtnArr");
        // 检查了GL_AccountLine页签中的所有数据，可以显示到页面上了
        Map chacLinemap = checkExcelLine(sheetLine, rtnArr, indexArr);
        String chacLineSucFlag = chacLinemap.get("sucflag") + "";
        if (!chacLineSucFlag.equalsIgnoreCase("true")) {
            return chacLinemap;
        }
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        StringBuffer tempSB = new StringBuffer();
        tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
        try {
            // The account type roots come from dictManager for the trade code id; any exception
            // while building the tree returns "preview failed" and discards the partial XML.
            List typeNode = dictManager.getAccountTypeViewRoot(id);
            if (typeNode == null || typeNode.isEmpty()) {
            } else {
                for (int i = 0; i < typeNode.size(); i++) {
                    Map map = (Map) typeNode.get(i); // 遍历
                    String cName = map.get("cName") + "";
                    String typeCode = map.get("cCode") + "";
                    tempSB.append("<row id=\"").append("GL_AccountType")
                            .append(i + "").append("\">");
                    // The folder icon means the sheet has at least one top-level account of this
                    // type.
                    if (checkAccountViewRoot(id, typeCode, sheet, indexArr)) {
                        tempSB
                                .append(
                                        "<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\">")
                                .append("<![CDATA[").append(cName)
                                .append("]]></cell>");
                    } else {
                        tempSB.append("<cell image=\"leaf.gif\">").append(
                                "<![CDATA[").append(cName).append("]]></cell>");
                    }
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    // Nested rows for all top-level accounts of this type are appended inside the
                    // type row before it is closed.
                    tempSB.append(
                            viewAccountXml(id, typeCode, sheet, indexArr,
                                    showArr, useArr)).append("</row>");
                }
            }
        } catch (Exception e) {
            rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "预览失败!");
            return rtnMap;
        }
        tempSB.append("</rows>");
        rtnMap.put("sucflag", "true");
        rtnMap.put("msg", "");
        rtnMap.put("otherString_0", tempSB.toString());
        return rtnMap;
    }

    /**
     * Canonical paths resolve ".." and links. Appending a separator keeps a sibling such as
     * "uploads2" from passing as inside "uploads".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator) && !base.endsWith("\\")) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * jxl rows can be shorter than the header when trailing cells are blank; a missing cell reads
     * as "", and others are trimmed.
     */
    private static String cellText(Cell[] row, int index) {
        return (index > row.length - 1) ? "" : row[index].getContents().trim();
    }

    @SuppressWarnings("unchecked")
    public boolean checkAccountViewRoot(String id, String typeCode,
                                        Sheet sheet, int[] indexArr) {
        // Data starts at row index 3 (the fourth sheet row) in every sheet method: row 0 holds the
        // titles and rows 1 and 2 are not read.
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            // indexArr[9] is the parent-code column and indexArr[6] the type-code column: a row
            // with no parent and this type is a root.
            if (cellText(cellOneRow, indexArr[9]).equals("")
                    && cellText(cellOneRow, indexArr[6]).equals(
                    typeCode)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public boolean checkAccountView(String id, String typeCode,
                                    Cell[] OldcellOneRow, Sheet sheet, int[] indexArr,
                                    String[] showArr, String[] useArr, String parentCode) {
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            // Only the cParentID position can match, so this returns true when any sheet row names
            // parentCode as its parent, which decides the folder icon.
            for (int j = 0; j < useArr.length; j++) {
                String value = cellText(cellOneRow, indexArr[j]);
                if (useArr[j].equalsIgnoreCase("cParentID")
                        && value.equals(parentCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public String viewAccountXml(String id, String typeCode, Sheet sheet,
                                 int[] indexArr, String[] showArr, String[] useArr) {
        StringBuffer tempSB = new StringBuffer();
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            // Renders every top-level row of this type together with its subtree.
            if (cellText(cellOneRow, indexArr[9]).equals("")
                    && cellText(cellOneRow, indexArr[6]).equals(
                    typeCode)) {
                tempSB.append(viewAccountAllXml(id, typeCode, cellOneRow,
                        sheet, indexArr, showArr, useArr));
            }
        }
        return tempSB.toString();
    }

    @SuppressWarnings("unchecked")
    public String viewAccountAllXml(String id, String typeCode,
                                    Cell[] OldcellOneRow, Sheet sheet, int[] indexArr,
                                    String[] showArr, String[] useArr) {
        StringBuffer tempSB = new StringBuffer();
        // The account code is both the row id and the parent code searched for children; children
        // are found by parent code alone, whatever their type.
        String parentCode = OldcellOneRow[indexArr[0]].getContents().trim();
        tempSB.append("<row id=\"").append(parentCode).append("\" >");
        for (int i = 0; i < showArr.length; i++) {
            // Cells past the end of a short row read as "".
            String value = (indexArr[i] > OldcellOneRow.length - 1) ? ""
                    : OldcellOneRow[indexArr[i]].getContents() + "";
            value = value.trim();
            if (showArr[i].equalsIgnoreCase("cCode")) {
                value = value.toUpperCase();
            } else if (showArr[i].equalsIgnoreCase("cName")) {
                // 名称原样显示
            } else if (showArr[i].equalsIgnoreCase("iBalanceDir")) {
                // Flag columns become display text: balance direction 1 gets one label and any
                // other value the other, and the bank, cash and journal flags show yes only for
                // "1".
                if (value.equals("1")) {
                    value = "借方";
                } else {
                    value = "贷方";
                }
            } else if (showArr[i].equalsIgnoreCase("iBank")) {
                if (value.equals("1")) {
                    value = "是";
                } else {
                    value = "否";
                }
            } else if (showArr[i].equalsIgnoreCase("iCash")) {
                if (value.equals("1")) {
                    value = "是";
                } else {
                    value = "否";
                }
            } else if (showArr[i].equalsIgnoreCase("iJournal")) {
                if (value.equals("1")) {
                    value = "是";
                } else {
                    value = "否";
                }
            }
            // The code cell carries a folder icon when some row names this code as parent,
            // otherwise a leaf icon.
            if (showArr[i].equalsIgnoreCase("cCode")) {
                if (checkAccountView(id, typeCode, OldcellOneRow, sheet,
                        indexArr, showArr, useArr, value)) {
                    tempSB
                            .append(
                                    "<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\">")
                            .append("<![CDATA[").append(value).append(
                            "]]></cell>");
                } else {
                    tempSB.append("<cell image=\"leaf.gif\">").append(
                            "<![CDATA[").append(value).append("]]></cell>");
                }
            } else {
                tempSB.append("<cell>").append("<![CDATA[").append(value)
                        .append("]]></cell>");
            }
        }
        // Children are emitted inside this row before it closes, giving nested XML that mirrors
        // the parent links.
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            for (int j = 0; j < useArr.length; j++) {
                String value = cellText(cellOneRow, indexArr[j]);
                if (useArr[j].equalsIgnoreCase("cParentID")
                        && value.equals(parentCode)) {
                    tempSB.append(viewAccountAllXml(id, typeCode, cellOneRow,
                            sheet, indexArr, showArr, useArr));
                }
            }
        }
        tempSB.append("</row>");
        return tempSB.toString();
    }

    /**
     * 检查Excel中GL_AccountLine页签中的数据
     *
     * @param sheet   中GL_AccountLine页签
     * @param rtnArr  在GL_Account中校验完成后，正确的科目数据
     */
    @SuppressWarnings("unchecked")
    public Map checkExcelLine(Sheet sheet, String[][] rtnArr, int[] indexArr) {
        // Checks the GL_AccountLine sheet against the accounts already checked in rtnArr. Each
        // row's account code becomes the GUID generated for that account and its item type code
        // becomes the system GUID. It also rejects duplicate pairs, non-leaf accounts, accounts
        // without any auxiliary setting, and customer or supplier items on accounts without
        // contacts. Returns rtnArrLine and its column indexes, or sucflag false and a message.
        String sheetName = "GL_AccountLine页签";
        String versionCode = DictManager.getVersion();
        Map rtnM = new HashMap();
        String[] useArrLine = new String[]{"cAcctGUID", "cAcctItemTypeGUID"};// 系统的对应列
        String[][] rtnArrLine = null;// 校验完毕后的科目辅助核算数据
        // One result row per sheet row from the fourth onward; fewer than four rows gives an empty
        // array.
        if (sheet.getRows() < 4) {
            rtnArrLine = new String[0][2];
        } else {
            rtnArrLine = new String[sheet.getRows() - 3][2];
        }
        int[] indexArrLine = new int[2];
        // 得到系统中客户和供应商辅助核算分类的编码，供稍候使用
        String cusCode = "";
        String supCode = "";
        // At least two rows are needed; the first is read as the customer code and the second as
        // the supplier code, by position.
        List listSupAndCus = getSupAndCusCode();
        if (listSupAndCus == null || listSupAndCus.size() < 2) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "系统中缺少客户/供应商辅助核算分类，请您联系我们的服务人员！");
            return rtnM;
        }
        cusCode = ((Map<String, String>) listSupAndCus.get(0)).get("cCode")
                + "";
        supCode = ((Map<String, String>) listSupAndCus.get(1)).get("cCode")
                + "";
        // Titles and rows are checked only when the account sheet produced data. Otherwise the
        // result rows are allocated but left unfilled.
        if (rtnArr != null && rtnArr.length != 0) {
            // 检查标题
            Cell[] cell00Arr = sheet.getRow(0);// 读取第0行
            for (int j = 0; j < useArrLine.length; j++) {
                boolean has = false;
                for (int i = 0; i < cell00Arr.length; i++) {
                    if (cell00Arr[i].getContents().equalsIgnoreCase(useArrLine[j])) {
                        has = true;
                        indexArrLine[j] = i;
                        break;
                    }
                }
                if (!has) {
                    rtnM.put("sucflag", "false");
                    rtnM
                            .put("msg", "找不到标题为" + useArrLine[j]
                                    + "的列，请将该列的标题正确写在" + sheetName
                                    + "第一行。");
                    return rtnM;
                }
            }
            Cell[] cellOneRow = null;
            for (int i = 3; i < sheet.getRows(); i++) {
                cellOneRow = sheet.getRow(i);
                for (int j = 0; j < useArrLine.length; j++) {
                    String value = (indexArrLine[j] > cellOneRow.length - 1) ? ""
                            : cellOneRow[indexArrLine[j]].getContents() + "";
                    value = value.trim();
                    if (value.equals("")) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第"
                                + (indexArrLine[j] + 1) + "列不能为空，请填写后再试。");
                        return rtnM;
                    } else {
                        // The account column holds an account code from the GL_Account sheet;
                        // checkAccInExcel swaps it for the GUID generated for that account.
                        if (useArrLine[j].equalsIgnoreCase("cAcctGUID")) {// 科目
                            String accInExcel = checkAccInExcel(value, rtnArr,
                                    indexArr);
                            if (accInExcel.equals("")) {
                                rtnM.put("sucflag", "false");
                                rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第"
                                        + (indexArrLine[j] + 1)
                                        + "列在GL_Account页签中无法找到对应数据项，请填写后再试。");
                                return rtnM;
                            } else {
                                value = accInExcel;
                            }
                        }
                        if (useArrLine[j].equalsIgnoreCase("cAcctItemTypeGUID")) {
                            String GL_AcctItemTypeGUID = getGL_AcctItemTypeGUID(
                                    value, versionCode);
                            if (GL_AcctItemTypeGUID.equals("")) {
                                rtnM.put("sucflag", "false");
                                rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第"
                                        + (indexArrLine[j] + 1)
                                        + "列在系统中找不到该编码对应数据，请填写后再试。");
                                return rtnM;
                            } else {
                                // The raw account code is read again because value for column 0
                                // was already replaced by a GUID, while the checks below compare
                                // codes.
                                String cAcctGUID = (indexArrLine[0] > cellOneRow.length - 1) ? ""
                                        : cellOneRow[indexArrLine[0]].getContents()
                                        + "";
                                cAcctGUID = cAcctGUID.trim();
                                // 检查是不是重复
                                String accRepeatMsg = checkAccRepeat(cAcctGUID,
                                        value, i, sheet, indexArrLine, sheetName);
                                // Only later sheet rows are compared, so each duplicate pair is
                                // reported once, at its earlier row.
                                if (!accRepeatMsg.equals("")) {
                                    rtnM.put("sucflag", "false");
                                    rtnM.put("msg", accRepeatMsg);
                                    return rtnM;
                                }
                                // 检查是不是明细科目
                                int num = checkAccLeaf(cAcctGUID, rtnArr, indexArr);
                                // An account that some GL_Account row names as its parent is not a
                                // leaf, and only leaf accounts may carry auxiliary items.
                                if (num != -1) {
                                    rtnM.put("sucflag", "false");
                                    rtnM.put(
                                            "msg",
                                            sheetName + ":第"
                                                    + (i + 1)
                                                    + "行，在GL_Account页签第"
                                                    + num
                                                    + "行中对应数据为非明细科目不能设置辅助核算，请修改后再试。");
                                    return rtnM;
                                }
                                // 检查客户/供应商辅助核算分类
                                String acctItemMsg = checkAccItemTypeCanIns(
                                        cAcctGUID, value, cusCode, supCode, rtnArr,
                                        indexArr, sheetName, i);
                                // The sheet's item type code is compared with the customer and
                                // supplier codes before value is swapped for the GUID.
                                if (!acctItemMsg.equals("")) {
                                    rtnM.put("sucflag", "false");
                                    rtnM.put("msg", acctItemMsg);
                                    return rtnM;
                                }
                                value = GL_AcctItemTypeGUID;
                            }
                        }
                    }
                    // Each cell stores its resolved GUID in the matching column: 0 for the
                    // account, 1 for the item type.
                    rtnArrLine[i - 3][j] = value;// 校验完毕后的科目辅助核算数据
                }
            }
        }
        rtnM.put("rtnArrLine", rtnArrLine);
        rtnM.put("indexArrLine", indexArrLine);
        rtnM.put("sucflag", "true");
        return rtnM;
    }

    /**
     * 得到系统中客户和供应商辅助核算分类的编码，供稍候使用
     */
    @SuppressWarnings("unchecked")
    private List getSupAndCusCode() {
        // Returns null rather than an empty list when neither type exists; checkExcelLine treats
        // null and fewer than two rows alike.
        StringBuffer sql = new StringBuffer();
        sql
                .append(
                        "select  cCode from GL_AcctItemType where ")
                .append(
                        "cSQLTableName='CM_Customer' or  cSQLTableName='CM_Supplier'");
        List list = getList(sql.toString());
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * 检查客户/供应商辅助核算分类，是否有往来核算标识，否则不能设置GL_AcctItemType为客户或者供应商 return
     * String 为空表示没有问题
     */
    private String checkAccItemTypeCanIns(String cAcctGUID,
                                          String cAcctItemTypeGUID, String cusCode, String supCode,
                                          String[][] rtnArr, int[] indexArr, String sheetName, int i) {
        // Looks up the account row by code (column 0) and returns the first problem found, or ""
        // when there is none.
        String rtnStr = "";
        for (int j = 0; j < rtnArr.length; j++) {
            String value = rtnArr[j][0];
            if (value.equalsIgnoreCase(cAcctGUID)) {
                String cUOMGUID = rtnArr[j][13];
                String iContact = rtnArr[j][14];
                String iAcctItem = rtnArr[j][16];
                // Column 13 is the unit, 14 the contact flag and 16 the account-item flag.
                // checkExcel defaults the flags to "0", so an empty unit with both flags "0" means
                // no auxiliary setting. j + 1 + 3 converts the array index to the 1-based sheet
                // row, for example index 0 to row 4.
                if (cUOMGUID.equals("") && iContact.equals("0")
                        && iAcctItem.equals("0")) {// 没有设置任何辅助核算
                    return sheetName + ":第" + (i + 1) + "行，在GL_Account页签中第"
                            + (j + 1 + 3) + "行对应数据没有设置辅助核算，请修改后再试。";
                }
                // Customer and supplier item types require the contact flag "1" on the account.
                if ((cAcctItemTypeGUID.equals(cusCode) || cAcctItemTypeGUID
                        .equals(supCode))
                        && !iContact.equals("1")) {// 若是客户和供应商，必须有往来核算
                    return sheetName + ":第" + (i + 1) + "行，在GL_Account页签中第"
                            + (j + 1 + 3) + "行对应数据没有往来核算，\n"
                            + "不能设置核算项目为客户/供应商，请修改后再试。";
                }
            }
        }
        return rtnStr;
    }

    /**
     * 检查科目是否明细科目
     * return int 为-1表示是明细科目 其它值为在GL_Account页签中的行号
     */
    private int checkAccLeaf(String cAcctGUID, String[][] rtnArr, int[] indexArr) {
        // Returns the 1-based sheet row of the first row whose parent code (column 9) equals the
        // given code, or -1 when none does, which means the account is a leaf. Example: a match at
        // index 0 returns 4. The comparison ignores case.
        int num = -1;
        for (int i = 0; i < rtnArr.length; i++) {
            String value = rtnArr[i][9];
            if (value.equalsIgnoreCase(cAcctGUID)) {// 是非明细科目
                return 4 + i;
            }
        }
        return num;
    }

    /**
     * 检查表格重复
     *
     * @param cAcctItemTypeGUID
     * @param i
     * @param sheet
     * @param indexArrLine
     * @param sheetName
     * @return String 为空表示没有问题
     */
    private String checkAccRepeat(String cAcctGUID, String cAcctItemTypeGUID,
                                  int i, Sheet sheet, int[] indexArrLine, String sheetName) {
        String rtnStr = "";
        Cell[] cellOneRow = null;
        String value = "";
        String value1 = "";
        // Rows are compared on trimmed text, case-sensitively; a match returns a message naming
        // both rows.
        for (int j = i + 1; j < sheet.getRows(); j++) {
            cellOneRow = sheet.getRow(j);
            value = (indexArrLine[0] > cellOneRow.length - 1) ? ""
                    : cellOneRow[indexArrLine[0]].getContents() + "";
            value = value.trim();
            value1 = (indexArrLine[1] > cellOneRow.length - 1) ? ""
                    : cellOneRow[indexArrLine[1]].getContents() + "";
            value1 = value1.trim();
            if (value.equals(cAcctGUID) && value1.equals(cAcctItemTypeGUID)) {
                return sheetName + ":第" + (j + 1) + "行，与" + "第" + (i + 1)
                        + "行，内容重复"
                        + "请填写后再试。";
            }
        }
        return rtnStr;
    }

    /**
     * 在GL_Account页签校验后的科目数据中按科目编码查找，找到则返回该行最后一列的值;
     * 没有找到返回""。
     */
    private String checkAccInExcel(String cAcctGUID, String[][] rtnArr,
                                   int[] indexArr) {
        // Exact, case-sensitive code match against column 0; the returned value is the generated
        // GUID in the last column, or "" when the code is not in the sheet.
        String rtnStr = "";
        String value = "";
        for (int i = 0; i < rtnArr.length; i++) {
            value = rtnArr[i][0];
            if (value.equals(cAcctGUID)) {
                return rtnArr[i][rtnArr[i].length - 1];
            }
        }
        return rtnStr;
    }

    /**
     * 根据系统中辅助核算分类编码得到辅助核算分类GUID。 return 返回系统中辅助核算分类GUID。 找不到返回""。
     */
    @SuppressWarnings("unchecked")
    public String getGL_AcctItemTypeGUID(String code, String versionCode) {
        StringBuffer sql = new StringBuffer();
        sql
                .append(
                        "select  cGUID from GL_AcctItemType where iStatus=1 and  cCode=?")
                .append(" and cVersion like ?");
        // Only active types whose cVersion contains the edition code are accepted; the first
        // match's cGUID is returned, or "" when none matches.
        List list = getList(sql.toString(), new Object[]{code, "%" + versionCode + "%"});
        if (list == null || list.isEmpty()) {
            return "";
        }
        return ((Map<String, String>) list.get(0)).get("cGUID") + "";
    }

	
	
	/**
	 * 
	 * <p>校验导入的Excel数据</p>
	 * @param sheet
	 * @param id
	 * @return
	 */
	public Map checkExcel(Sheet sheet,String id){
		
		// Checks every data row of the GL_Account sheet and returns rtnArr with values in useArr
		// order plus a new GUID. Codes become GUIDs for currency and unit, and defaults are filled
		// for optional flags and book type. Titles are checked first, then each field of each row
		// in order, then row-level rules. The first failure returns sucflag false and a message
		// giving the 1-based row and column.
		String sheetName="GL_Account页签";

		Map rtnM=new HashMap();
		//储存解析后的数据
		String[][] rtnArr=null;
		
		// 19 columns: the 18 fields of useArr and the generated key in the last slot, which every
		// later step reads as rtnArr[j][length-1].
		if(sheet.getRows()<4){
			rtnArr=new String[0][19];
		}else{
			rtnArr=new String[sheet.getRows()-3][19];
		}
		
		String[] useArr=new String[]{"cCode","cName","iBalanceDir","iBank","iCash","iJournal","cAcctTypeGUID","iLevel",
				"cVersion","cParentID","cHelpCode","cCurGUID","iAdjustRate","cUOMGUID","iContact","iCashFlow","iAcctItem","iBookType"};
		// The first seven fields are required; all the rest may be blank.
		boolean[] notNullArr=new boolean[]{true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false,false};
		int[] indexArr=new int[useArr.length];
		
		//校验第一行标题
		Cell[] cell00Arr=sheet.getRow(0);
		// has is reset after each title at the end of the loop, so every title must appear in row
		// 0 on its own.
		boolean has=false;
		for(int j=0;j<useArr.length;j++){
			for(int i=0;i<cell00Arr.length;i++){
				if((cell00Arr[i].getContents()).equalsIgnoreCase(useArr[j])){
					has=true;
					indexArr[j]=i;
					break;
				}
			}
			if(!has){
				rtnM.put("sucflag", "false");
				rtnM.put("msg","找不到标题为"+useArr[j]+"的列，请将该列的标题正确写在"+sheetName+"第一行。");
				return rtnM;
			}
			has=false;
		}
		//循环遍历从第四行开始
		for(int i=3;i<sheet.getRows();i++){
			
			Cell[] cellOneRow=sheet.getRow(i);
			for(int j=0;j<useArr.length;j++){

				// Cells beyond a short row read as "" and are trimmed.
				String value=(indexArr[j]>(cellOneRow.length-1))?"":(cellOneRow[indexArr[j]].getContents()+"").trim();
				
				if(notNullArr[j] && value.equals("")){
					rtnM.put("sucflag", "false");
					rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能为空，请填写后再试。");
					return rtnM;
				}
				
				// These character checks apply to every field, required or not, before the
				// field-specific rules.
				if(value.indexOf("&")!=-1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能含有非法字符 & ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf("'")!=-1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能含有非法字符 ' ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf("<")!=-1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能含有非法字符 < ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf(">")!=-1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能含有非法字符 > ，请填写后再试。");
					return rtnM;
				}
				
				
				// Codes must be letters and digits, at most 20 characters, and unique against
				// every later row ignoring case.
				if(useArr[j].equalsIgnoreCase("cCode")){
					
					if(!chacNum(value)){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须是数字/字母，请填写后再试。");
						return rtnM;
					}
					if(value.length()>20){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过20位，请填写后再试。");
						return rtnM;
					}
					// Only later rows are compared, so each duplicate pair is reported at its
					// earlier row.
					for(int ii=i+1;ii<sheet.getRows();ii++){
						//列必须唯一
						Cell[] cellOneRowii=sheet.getRow(ii);
						String codeTem=(indexArr[j]>(cellOneRowii.length-1))?"":(cellOneRowii[indexArr[j]].getContents()+"").trim();
						if(value.equalsIgnoreCase(codeTem)){
							rtnM.put("sucflag", "false");
							rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列与"+
									"第"+(ii+1)+"行，第"+(indexArr[j]+1)+"列内容重复"+"请填写后再试。");
							return rtnM;
						}
					}
				}else if(useArr[j].equalsIgnoreCase("cName")){
					// Names go through commonDealing.IsName and a length2 limit of 50.
					if(!chacName(value)){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不符合规范，请填写后再试。");
						return rtnM;
					}
					if(commonDealing.length2(value)>50){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过50位，请填写后再试。");
						return rtnM;
					}
					
					//同一上级科目下的科目名称不能重复
					//取本行的上级科目编码
					String parentCode=(indexArr[9]>(cellOneRow.length-1))?"":(cellOneRow[indexArr[9]].getContents()+"").trim();
					//判读本行与当前导入excel的其它行是否存在重复
					for(int jj=3;jj<sheet.getRows();jj++){
						// Name uniqueness applies only among rows with the same parent code;
						// top-level rows all share the empty parent code, across every type.
						Cell[] cellOneRowjj=sheet.getRow(jj);
						String parentCodeTem=(indexArr[9]>(cellOneRowjj.length-1))?"":(cellOneRowjj[indexArr[9]].getContents()+"").trim();
						if(jj!=i && parentCodeTem.equals(parentCode)){
							String cnameTem=(indexArr[j]>(cellOneRowjj.length-1))?"":(cellOneRowjj[indexArr[j]].getContents()+"").trim();
							if(value.equals(cnameTem)){
								rtnM.put("sucflag", "false");
								rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列与"+
										"第"+(jj+1)+"行，第"+(indexArr[j]+1)+"列内容重复"+"请填写后再试。");
								return rtnM;
							}
						}
					}
				}else if(useArr[j].equalsIgnoreCase("iBalanceDir")){
					// Balance direction must be exactly 1 or -1.
					if(!value.equalsIgnoreCase("-1") && !value.equalsIgnoreCase("1")){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1或者-1，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("iBank") ||useArr[j].equalsIgnoreCase("iCash") ||useArr[j].equalsIgnoreCase("iJournal") ){
					// Bank, cash and journal flags must be 0 or 1.
					if(!value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1或者0，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cAcctTypeGUID")){
					
					//值必须为数字/字母
					if(!Pattern.compile("[0-9a-zA-Z]*").matcher(value).matches()){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为数字或者字母，请填写后再试。");
						return rtnM;
					}
					//长度不能超过20位
					if(value.length()>20){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过20位，请填写后再试。");
						return rtnM;
					}
					//值必须能在数据库中找到
					if(!chaccAcctTypeGUID(value,id)){
						// The type code must be a leaf type of the chosen trade code in
						// CO_AccountTypeInit.
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列无法在数据库中找到对应的值，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cVersion")){
					// The version is always stored as "1.0", whatever the sheet holds.
					value="1.0";
				}else if(useArr[j].equalsIgnoreCase("cParentID")){
					//值必须为数字
					if(!Pattern.compile("[0-9]*").matcher(value).matches()){
						// The parent code, when given, must be digits only and at most 20
						// characters.
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为数字，请填写后再试。");
						return rtnM;
					}
					//长度不能超过20位
					if(value.length()>20){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过20位，请填写后再试。");
						return rtnM;
					}
					//上级科目代码不能和本科目代码一样
					if(value.equals(cellOneRow[indexArr[0]].getContents().trim())){
						// cCode is required, so the code cell exists and direct indexing cannot go
						// past the row.
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列内容不能与当前行第"+(indexArr[0]+1)+"列内容重复，请填写后再试。");
						return rtnM;
					}
					//值的一致性校验
					if(!value.equals("")){
						// The chain check runs before the full-name check, and the order matters:
						// chacFullName has no loop guard and relies on chaccParentID having
						// rejected cycles.
						if(!chaccParentID(sheet,cellOneRow[indexArr[0]].getContents().trim(),value,indexArr[0],indexArr[j])){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":无法找到第"+(i+1)+"行对应的一级科目，请填写后再试。");
							return rtnM;
						}
						//长度校验
						if(!chacFullName(sheet,cellOneRow[indexArr[0]].getContents().trim(),value,
								cellOneRow[indexArr[1]].getContents().trim(),indexArr[0],indexArr[j],indexArr[1])){
							// The error points at the name column because the combined name length
							// is what overflowed.
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[1]+1)+"列长度超长，请填写后再试。");
							return rtnM;
						}
					}
				}else if(useArr[j].equalsIgnoreCase("cHelpCode")){
					//长度不能超过20字节
					if(commonDealing.length2(value)>20){
						// Help codes are limited to 20 by commonDealing.length2.
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过20字节，请填写后再试。");
						return rtnM;
					}
				}
				else if(useArr[j].equalsIgnoreCase("cCurGUID")){

					//值的映射关系 
					if(!value.equals("")){
						// A currency code maps to a non-native currency GUID; the native currency
						// cannot be given here and reads as not found.
						String cCurGUID=chaccCurGUID(value);
						if(cCurGUID.equals("")){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列在系统中找不到该编码对应数据，请填写后再试。");
							return rtnM;
						}
						value=cCurGUID;
					}
				
				}else if(useArr[j].equalsIgnoreCase("iAdjustRate")){
					
					//币种编码
					String valuecCurGUID=(indexArr[11]>(cellOneRow.length-1))?"":(cellOneRow[indexArr[11]].getContents()+"").trim();
					
					// Without a currency the adjust-rate flag is forced to "0". With a currency,
					// "", "0" and "1" are accepted and an empty value stays empty.
					if(valuecCurGUID.equals("")){
						value="0";
					}else if(!value.equals("") && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1或者0，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cUOMGUID")){
				
					//值的映射关系 
					if(!value.equals("")){
						// A unit code maps to the GUID of an active CM_Unit row; inactive or
						// unknown codes fail.
						String cUOMGUID=chaccUOMGUID(value);
						if(cUOMGUID.equals("")){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列在系统中找不到该编码对应数据/对应数据被禁用，请填写后再试。");
							return rtnM;
						}
						value=cUOMGUID;
					}
					
				}
				
				else if(useArr[j].equalsIgnoreCase("iContact") || useArr[j].equalsIgnoreCase("iCashFlow") || useArr[j].equalsIgnoreCase("iAcctItem")){
					// Contact, cash-flow and account-item flags default to "0" when blank.
					if(!value.equals("")){
						if(!value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1或者0，请填写后再试。");
							return rtnM;
						}
					}else{
						value="0";
					}
				}else if(useArr[j].equalsIgnoreCase("iBookType")){
					// Book type accepts 1 to 4 and defaults to "1" when blank.
					if(!value.equals("")){
						if(!value.equalsIgnoreCase("1") && !value.equalsIgnoreCase("2")
								 && !value.equalsIgnoreCase("3") && !value.equalsIgnoreCase("4")){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1/2/3/4，请填写后再试。\n 1-金额式 2-外币金额式 3-数量金额式 4-外币数量式");
							return rtnM;
						}
					}else{
						value="1";
					}
				}
				
				
				// The checked and possibly converted value is stored at the same position as the
				// field in useArr.
				rtnArr[i-3][j]=value;
			}
			
			//最后一列放入新生成的主键
			rtnArr[i-3][rtnArr[i-3].length-1]=SimpleKey.getInstance().genKey();
			
			//每行校验
			String valueiBank=cellOneRow[indexArr[3]].getContents();
			// The row rules read the raw cells: bank and cash cannot both be 1, and either one
			// requires journal 1.
			String valueiCash=cellOneRow[indexArr[4]].getContents();
			String valueiJournal=cellOneRow[indexArr[5]].getContents();
			//iBank与iCash不能同时为1
			if(valueiBank.equals("1") && valueiCash.equals("1")){
				rtnM.put("sucflag", "false");
				rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[3]+1)+"列和第"+(indexArr[4]+1)+"列不能同时为1，请填写后再试。");
				return rtnM;
			}
			//iBank为1时，iJournal必须为1
			if(valueiBank.equals("1") && valueiJournal.equals("0")){
				rtnM.put("sucflag", "false");
				rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[5]+1)+"列必须为1，请填写后再试。");
				return rtnM;
			}
			//iCash为1时，iJournal必须为1
			if(valueiCash.equals("1") && valueiJournal.equals("0")){
				rtnM.put("sucflag", "false");
				rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[5]+1)+"列和第"+(indexArr[4]+1)+"列"+"必须为1，请填写后再试。");
				return rtnM;
			}
			
		}
		rtnM.put("rtnArr", rtnArr);
		rtnM.put("sucflag", "true");
		return rtnM;
	}
	
	/**
	 * <p>Excel数据校验，根据编码值在数据库中获取到对应的GUID值</p>
	 * @param code
	 * @return
	 */
	public String chaccCurGUID(String code){
		String rtnStr="";
		
		StringBuffer sql=new StringBuffer();
		// Parameterised lookup by currency code that leaves out the native currency; "" signals
		// not found.
		sql.append("select cGUID from GL_Currency where iNative!=1 and cCode=?");
		List list=this.getList(sql.toString(),new Object[]{code});
		if(list==null || list.isEmpty()){
			return rtnStr;
		}else{
			return ((Map)list.get(0)).get("cGUID")+"";
		}
	}

	
	
	/**
	 * 检查当前科目的计量单位是否正确
	 * @param code
	 * @return
	 */
	public String chaccUOMGUID(String code){
		String rtnStr = "";
		StringBuffer sql = new StringBuffer();
		// The code is inserted as a quoted literal after escapeSql doubles its single quotes; only
		// active units match.
		sql.append("select  cGUID from CM_Unit where iStatus=1 and cCode='").append(escapeSql(code)).append("'");
		List list = this.getList(sql.toString());
		if(list!=null&&!list.isEmpty()){
			return ((Map)list.get(0)).get("cGUID")+"";
		}
		return rtnStr;
	}
	
	/**
	 * 会计科目类型
	 */
	public boolean chaccAcctTypeGUID(String code,String id){
		StringBuffer sql = new StringBuffer();
		// Both values go into quoted literals through escapeSql; a match must be a leaf type for
		// that trade code.
		sql.append("select cName, cCode from CO_AccountTypeInit where iLeaf=1 and cTradeFinCode='")
			.append(escapeSql(id))
			.append("' and cCode='")
			.append(escapeSql(code))
			.append("'");
		List list = this.getList(sql.toString());
		if(list!=null&&!list.isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * 检查当前科目上级科目是否存在
	 * @param sheet
	 * @param cParentID
	 * @return
	 */
	//TODO 需要防止死循环
	public boolean chaccParentID(Sheet sheet,String cCode,String cParentID,int cCodeindex,int cParentIDindex){
		// Follows parent codes upward through the sheet until it meets a row with an empty parent,
		// returning true, or fails. seen stops at a repeated code, for example A to B to A. A
		// parent code that matches no row's code returns false.
		Set<String> seen = new HashSet<String>();
		seen.add(cCode);
		seen.add(cParentID);
		for (int i = 3; i < sheet.getRows(); i++){
				Cell[] cellOneRow = sheet.getRow(i);
				if(cellText(cellOneRow, cCodeindex).equals(cParentID)){
					if(cellText(cellOneRow, cParentIDindex).equals("")){
						return true;
					}
					// Moving one level up: the found row's parent becomes the new target, and the
					// scan starts again from near the top of the sheet.
					cParentID = cellOneRow[cParentIDindex].getContents().trim();
					//死循环
					if(cParentID.equals(cCode) || !seen.add(cParentID)){
						// A parent equal to the current row's code or already visited means a
						// loop, which is rejected.
						return false;
					}
					i = 1;
					cCode = cellOneRow[cCodeindex].getContents().trim();
				}
			}
		return false;
	}
	
	/**
	 * 检查当前科目全名是否超过最大长度
	 * @param sheet
	 * @param cParentID
	 * @return
	 */
	//TODO 需要防止死循环
	public boolean chacFullName(Sheet sheet,String cCode,String cParentID,String cParentName,int cCodeindex,int cParentIDindex,int cParentNameindex){
		StringBuffer fullName = new StringBuffer();
		// Starts from the row's own name, passed in as cParentName, then appends "-" and each
		// ancestor's name walking upward. Example: "Current" under "Bank" gives "Current-Bank";
		// the order is the reverse of cFullName but the length is the same.
		fullName.append(cParentName);
		for (int i = 3; i < sheet.getRows(); i++){
				Cell[] cellOneRow = sheet.getRow(i);
				if(cellText(cellOneRow, cCodeindex).equals(cParentID)){
					if(cellText(cellOneRow, cParentIDindex).equals("")){
						// At the top-level ancestor the total is measured with
						// commonDealing.length2 and must not exceed 200.
						fullName.append("-").append(cellOneRow[cParentNameindex].getContents().trim());
						if(commonDealing.length2(fullName.toString())>200){
							return false;
						}
						return true;
					}
					cParentID = cellOneRow[cParentIDindex].getContents().trim();
					// The scan restarts near the top after each step; a chain that never reaches a
					// top-level row returns false.
					i = 1;
					fullName.append("-").append(cellOneRow[cParentNameindex].getContents().trim());
				}
			}
		return false;
	}
	
	/**
	 * 删除临时文件
	 * @param paramM
	 * @return
	 */
	public Map delOldFile(Map paramM){
		Map rtnM = new HashMap();
		String fileName = paramM.get("fileName")+"";
		String url = SessUtil.getSession().getServletContext().getRealPath("/");
		File uploadDir = new File(url+"uploads\\");
		url = url+"uploads\\"+fileName;
		File file = new File(url);
		try {
			// Deletes only a regular file inside the uploads folder; path errors are printed and
			// an empty map is returned either way.
			if(file!=null&&file.isFile()&&isInsideFolder(uploadDir, file)){
		        file.delete();
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rtnM;
	}
	
	public Map viewAccType(Map paramM){
		String id = paramM.get("id")+"";
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");

		try{
			// The trade id is first passed through dictManager.checkTradeId, and the returned id
			// is used for the type lookup.
			id = dictManager.checkTradeId(id);
			List typeNode = dictManager.getAccountTypeViewRoot(id);
			if(typeNode!=null&&!typeNode.isEmpty()){
				for(int i = 0;i < typeNode.size();i++){
					Map map = (Map)typeNode.get(i);
					String cName= map.get("cName")+"";
					String typeCode = map.get("cCode")+"";
					tempSB.append("<row id=\"").append("GL_AccountType").append(i+"").append("\">");
					// Each account type root becomes one row: code, name and four empty cells,
					// with no accounts nested under it, unlike previewExcel.
					tempSB.append("<cell><![CDATA[").append(typeCode).append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append(cName).append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("").append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("").append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("").append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("").append("]]></cell>");
					tempSB.append("</row>");
				}
			}
		}catch (Exception e){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "预览失败!");
			return rtnMap;
		}
		
		tempSB.append("</rows>");
		
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		//otherString_0只是一个代表标号，没有实际意义
		rtnMap.put("otherString_0", tempSB.toString());
		
		return rtnMap;
	}

	
	
	public Map checkAccAndVoucher(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		String id = paramM.get("id")+"";
		
		//判断该科目的帐簿账户余额是否为0
		if(!(dictManager.check_GL_Account_GL_AccountBook_NoZero(id,dbsvr,"","","id"))){
			// The book check comes first; dictManager decides from the account's book balances,
			// and a false answer blocks without querying vouchers.
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		//end
		
		//判断科目是否被凭证引用过
		String sql_1 = "select cGUID from gl_voucherline where cAcctGUID='"+escapeSql(id)+"'";
		// Any voucher line on the account makes the answer false; only an account without non-zero
		// books and without vouchers gets "true".
		List rows_1 = getList(sql_1);
		boolean ifUse = (rows_1!=null&&!rows_1.isEmpty())?true:false;
		//end
		
		if(ifUse){
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}else{
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
	}
	/**
	 * 科目是否有凭证（当前，以前和以后）
	 * @param paramM
	 * @return
	 */
	public Map checkVoucherInPeriodAndOther(Map paramM){
		// Checks every leaf under account id before the account is changed. No leaf may have
		// vouchers in the current or later periods or cash and bank statement records, all leaves
		// must share one auxiliary item set, and together they may have only one distinct currency
		// and unit pair. On success it returns the first leaf's GUID as sonGuid plus fzhsFlag and
		// fzhsArr.
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		DbSvr.getDbService(null);
		String id = paramM.get("id")+"";
		// getNowPeriod returns "year-month" text, which is split into year and month for the
		// voucher queries.
		String nowPeriod = getNowPeriod();
		String []strArr = nowPeriod.split("-");
		
		// Direct leaf children and direct non-leaf children are read separately; checkVouAndFzhs
		// then appends deeper leaves into rows_1.
		String sql_1 = "select cGUID from GL_Account where iLeaf=1 and cParentID='"+escapeSql(id)+"'";
		//递归查询cParentID字段，找出其所有下级科目
		String sql_4 = "select cGUID from GL_Account where iLeaf=0 and cParentID='"+escapeSql(id)+"'";
		String accItemFirst = "";//记录辅助核算项是否相同的
		
		List<Map> rows_1 = this.getList(sql_1);
		List<Map> rows_4 = this.getList(sql_4);
		/**
		 * 处理被删除科目的非末级科目的所有子科目
		 */
		checkVouAndFzhs(rows_1,rows_4);//主要是合并leaf=1 and leaf=0 的所有叶子节点
		for(int i=0;i<rows_1.size();i++){
			Map m = rows_1.get(i);
			String cGuid = m.get("cGUID")+"";
			if(!"".equals(cGuid)){
				//判断科目(还有子科目和下级科目)是否被凭证引用过
				//获取本期是否有凭证
				String sql_2 = "select glvl.cGUID from GL_Voucher glv INNER JOIN GL_VoucherLine glvl ON glv.cGUID = glvl.cVouGUID where glv.iYear = '"+escapeSql(strArr[0])+"' and glv.iMonth = '"+escapeSql(strArr[1])+"' and glvl.cAcctGUID = '"+escapeSql(cGuid)+"'" ;
				// Vouchers dated in the current GL year and month.
				List list = this.getList(sql_2);
				boolean ifUse = (list!=null&&!list.isEmpty())?true:false;
				//获取以后期间是否有凭证
				String sql_5 = "select glvl.cGUID from GL_Voucher glv INNER JOIN GL_VoucherLine glvl ON glv.cGUID = glvl.cVouGUID where (glv.iYear > '"+escapeSql(strArr[0])+"' or (glv.iYear = '"+escapeSql(strArr[0])+"' and glv.iMonth > '"+escapeSql(strArr[1])+"')) and glvl.cAcctGUID = '"+escapeSql(cGuid)+"'" ;
				// Later periods are a greater year, or the same year with a greater month.
				list = this.getList(sql_5);
				boolean ifUseAfter = (list!=null&&!list.isEmpty())?true:false;
				//end
				//是否有银行日记账、现金日记账、银行对账单
				String sqlIfCash = "select 1 from CA_BankStatement cabs where cabs.cAccountGUID = '"+escapeSql(cGuid)+"'"
								+" UNION select 1 from CA_CorpStatement cacs where cacs.cAccountGUID = '"+escapeSql(cGuid)+"'" 
								+" UNION select 1 from CA_CashStatement caca where caca.cAccountGUID = '"+escapeSql(cGuid)+"'";
				// Any row in the bank statement, corporation statement or cash statement tables
				// blocks the change.
				list = this.getList(sqlIfCash);
				boolean ifCash = (list!=null&&!list.isEmpty())?true:false;
				if(ifUse){
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "在当前期间发生了凭证");
					return rtnMap;
				}else{
					if(ifUseAfter){
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", "在以后期间发生了凭证");
						return rtnMap;
					}else{
						if(ifCash){
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", "在银行对账单/银行存款日记帐/现金日记账中存在相关记录");
							return rtnMap;
						}
						//判断辅助核算是否相同
						StringBuffer sbTemp = new StringBuffer();
						// The item types of each leaf are joined with "-" in query order into a
						// signature, for example "g1-g2-"; an account without items gives "".
						String sql_3 = "select cAcctItemTypeGUID from GL_AccountLine where cAcctGUID = '"+escapeSql(cGuid)+"'";
						List<Map> accItem = this.getList(sql_3);
						for(Map mItem:accItem){
							sbTemp.append(mItem.get("cAcctItemTypeGUID")+"-");
						}
					
						// The first leaf's signature becomes the reference and its GUID is
						// returned; every later leaf must produce exactly the same string.
						if(i==0){
							accItemFirst = sbTemp.toString();
							//记录第一个子科目的Guid
							rtnMap.put("sonGuid", cGuid);
						}else{
							if(!accItemFirst.equals(sbTemp.toString())){
								rtnMap.put("sucflag", "false");
								rtnMap.put("msg", "辅助核算不同");
								return rtnMap;
							}
						}
					}
				}
			}
		}
		
		//判断币种、数量单位是否相同
		StringBuffer sqlCheckSame = new StringBuffer();
		// Builds an IN list from the leaf GUIDs; with no leaves the list is ('') and matches
		// nothing.
		sqlCheckSame.append("select DISTINCT cCurGUID,cUOMGUID from GL_Account where cGUID in(");
		if(rows_1.isEmpty()){
			sqlCheckSame.append("'')");
		}
		for(int k=0;k<rows_1.size();k++){
			Map mCruUom = rows_1.get(k);
			if(k!=(rows_1.size()-1)){
				sqlCheckSame.append(mCruUom.get("cGUID")+",");
			}else{
				sqlCheckSame.append(mCruUom.get("cGUID")+")");
			}
		}
		List sameRows = getList(sqlCheckSame.toString());
		// More than one distinct currency and unit pair among the leaves fails.
		boolean ifSame = sameRows.size()>1?true:false;
		if(ifSame){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "的币种，数量单位不同");
			return rtnMap;
		}
		//end
		
		if("".equals(accItemFirst)){
			// An empty first signature means the leaves carry no auxiliary items, reported as
			// fzhsFlag "yes".
			rtnMap.put("fzhsFlag", "yes");
		}else{
			rtnMap.put("fzhsFlag", "no");
			rtnMap.put("fzhsArr", accItemFirst);
		}
		rtnMap.put("sucflag", "true");
		
		return rtnMap;
	}
	/**
	 * 根据非末级科目获取其所带有的叶子节点，以便获取其辅助核算项等是否相同
	 * @param rows_1
	 * @param rows_4
	 */
	public void checkVouAndFzhs(List rows_1,List rows_4){
		// For each listed non-leaf account, appends its leaf children to rows_1 and its non-leaf
		// children to rows_4, then recurses on those non-leaf children. rows_1 is changed in
		// place, which is how the caller sees the deeper leaves.
		if(rows_4!=null&&!rows_4.isEmpty()){
			for(int i=0;i<rows_4.size();i++){
				Map m = (Map)rows_4.get(i);
				String id = m.get("cGUID")+"";
				String sql1 = "select cGUID from GL_Account where iLeaf=1 and cParentID='"+escapeSql(id)+"'";
				String sql0 = "select cGUID from GL_Account where iLeaf=0 and cParentID='"+escapeSql(id)+"'";
				List lLeaf1 = this.getList(sql1);
				List lLeaf0 = this.getList(sql0);
				rows_1.addAll(lLeaf1);
				rows_4.addAll(lLeaf0);
				checkVouAndFzhs(rows_1,lLeaf0);
			}
		}
	}
	/**
	 * 获得当前会计期间
	 * @return
	 */
	public String getNowPeriod(){
		StringBuffer rtnStr = new StringBuffer();
		DbSvr.getDbService(null);
		// 查询当前会计期间
		String sqlFindQj = "select iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		// Concatenates every matching CO_SysInit row as "iYear-iMonth"; with one GL row the result
		// is a single "Y-M" value.
		List<Map> listPeriod = this.getList(sqlFindQj);
		for(Map m:listPeriod){
			rtnStr.append(m.get("iYear")+"").append("-").append(m.get("iMonth")+"");
		}
		return rtnStr.toString();
	}
	
	/**
	 * Reports whether the item types posted in AccountLine (comma-separated GUIDs) differ from
	 * those stored for account id, together with the stored count. Example: stored {a,b} with
	 * "b,a" gives change false, and with "a,c" or "a" gives true. No stored lines and an empty
	 * AccountLine give false.
	 */
	public Map checkAccItemAndGetOldAccNum(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		int accItemNum_old=0;
		String change = "false";
		String id = paramM.get("id")+"";
		String AccountLine = paramM.get("AccountLine")+"";
		StringBuffer sql = new StringBuffer();
		
		sql.append("select cAcctItemTypeGUID from GL_AccountLine where cAcctGUID='").append(escapeSql(id)).append("'");
		
		List list = this.getList(sql.toString());
		
		if(list!=null&&!list.isEmpty()){
			accItemNum_old = list.size();
			String[] AccountLineArr = AccountLine.split(",");
			// With equal counts, every stored type must appear in the posted list; order does not
			// matter.
			if(accItemNum_old==AccountLineArr.length){	//有相同数目的辅助核算项
				boolean hasFlag = false;
				String value = "";
				Map map = null;
				for(int i=0;i<list.size();i++){
					map = (Map)list.get(i);
					value = map.get("cAcctItemTypeGUID")+"";
					hasFlag = false;
					//从前台获得的辅助核算项中循环
					for(int j=0;j<AccountLineArr.length;j++){
						//若相同，跳出本次for循环，继续查询下一辅助核算
						if(value.equals(AccountLineArr[j])){
							hasFlag = true;
							break;
						}
					}
				
					if(!hasFlag){
						change = "true";
						break;
					}
				}
			}else{
				change = "true";
			}
		}else{
			if(AccountLine.equals("")){
			}else{
				change = "true";
			}
		}
		

		rtnMap.put("accItemNum_old", accItemNum_old+"");
		rtnMap.put("change", change);
		return rtnMap;
	}
	
	/**
	 * 将值转为SQL字符串字面量内容（单引号加倍）
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value can sit inside a quoted SQL literal, for example
		// a'b becomes a''b; null becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	


	/**
	 * 科目是否被其他模块使用
	 */
	public Map isUsedByOther(String id){
		// Looks for the account in each other module's tables and appends a bracketed label for
		// every table that references it. otherUsedFlag is "false" only when no label was added,
		// and msg then carries the joined labels.
		Map<String, String> m = new HashMap();
		List<String> lTemp = new ArrayList<String>();
		StringBuffer msgUsed=new StringBuffer("科目已经在");//使用标记消息
		StringBuffer sqlTemp=new StringBuffer();

		//转义单引号，防止拼接SQL时被注入
		if (id != null) {
			// Single quotes are doubled here because id is put into every query below as a quoted
			// literal.
			id = id.replace("'", "''");
		}
		
		//物品科目
		sqlTemp.append("select cGUID from IA_MaterialAccount where cMatAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		// The buffer is cleared after each query so the next statement starts empty.
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[物品科目]");
		}
		

		//出入库对应科目
		sqlTemp.append("select cGUID from IA_OppositeAccount where cOppAccountGUID='").append(id).append("' or cEstAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[对方科目]");
		}

		//分摊类型科目
		sqlTemp.append("select cGUID from WA_AllocationTypeAccount where cDebitGUID='").append(id).append("' or cCreditGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[分摊类型科目]");
		}

		//工资分摊数据
		sqlTemp.append("select cGUID from WA_AllocationData where cDebitGUID='").append(id).append("' or cCreditGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[工资分摊数据]");
		}

		
		//变更方式（固定资产）
		sqlTemp.append("select cGUID from FA_CAlterMode where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[变动方式]");
		}

		
		//卡片部门分配（固定资产）
		sqlTemp.append("select cGUID from FA_CardDept where cAllotAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[卡片部门]");
		}

		
		//卡片修购基金科目（固定资产）
		sqlTemp.append("select cGUID from FA_CardFundAcct where cAllotAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[卡片修购基金科目]");
		}

		
		//折旧费用部门分配（固定资产）
		sqlTemp.append("select cGUID from FA_DeprLineDept where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[折旧费用部门分配]");
		}

		
		//部门折旧费用科目（固定资产）
		sqlTemp.append("select cGUID from FA_DeptAcct where cAllotAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[部门折旧费用科目]");
		}

		
		//对账科目设置（固定资产）
		sqlTemp.append("select * from FA_CheckAcct where cAssetAcctGUID='").append(id).append("' or cDeprAcctGUID='").append(id).append("' or cAMVReadAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[对账科目设置]");
		}

		//卡片（固定资产）
		sqlTemp.append("select cGUID from FA_Cards where cAssetAcctGUID='").append(id).append("' or cDeprAcctGUID='").append(id).append("' or cAMVReadAcctGUID='").append(id).append("' or cTaxAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[卡片]");
		}

		//卡片类别（固定资产）
		sqlTemp.append("select cGUID from FA_CardType where cAssetAcctGUID='").append(id).append("' or cDeprAcctGUID='").append(id).append("' or cAMVReadGUID='").append(id);
		sqlTemp.append("' or cCAssetAcctGUID='").append(id).append("' or cCDeprAcctGUID='").append(id).append("' or cCAMVReadGUID='").append(id).append("'");		
		lTemp = getList(sqlTemp.toString());
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[卡片类别]");
		}
		

		//应收(付)总帐（应收/付系统）
		sqlTemp.append("select cGUID from AP_Account where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[应收(付)总帐]");
		}

		
		//收(付)款单（应收/付系统）
		sqlTemp.append("select cGUID from AP_Payment where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[收(付)款单]");
		}

		
		//应收(付)明细账（应收/付系统）
		sqlTemp.append("select cGUID from AP_DetailAccount where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[应收(付)明细账]");
		}

		
		//其他应收(付)单（应收/付系统）
		sqlTemp.append("select cGUID from AP_APVoucher where cAcctGUID='").append(id).append("' or cAcctAPGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[其他应收(付)单]");
		}

		
		//科目设置（应收/付系统）
		sqlTemp.append("select cGUID from AP_AcctSetLine where cARAcctGUID='").append(id).append("' or cARAcctGUID_F='").append(id);
		sqlTemp.append("' or cAPAcctGUID='").append(id).append("' or cAPAcctGUID_F='").append(id).append("' or cARAdvAcctGUID='").append(id);
		sqlTemp.append("' or cARAdvAcctGUID_F='").append(id).append("' or cAPAdvAcctGUID='").append(id).append("' or cAPAdvAcctGUID_F='").append(id);
		sqlTemp.append("' or cExcAcctGUID='").append(id).append("' or cPurAcctGUID='").append(id).append("' or cPurTaxAcctGUID='").append(id);
		sqlTemp.append("' or cDiscAcctGUID='").append(id).append("' or cSalAcctGUID='").append(id).append("' or cSalTaxAcctGUID='").append(id);
		sqlTemp.append("' or cSettleAcctGUID='").append(id).append("' or cReimbCarriageGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[科目设置]");
		}

		
		//银行存款总帐（银行存款系统）
		sqlTemp.append("select cGUID from CA_BankBalance where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[银行存款总帐]");
		}

		
		//银行对账参数（银行存款系统）
		sqlTemp.append("select cGUID from CA_BankCheckPara where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[银行对账设置]");
		}

		
		//银行对账单（银行存款系统）
		sqlTemp.append("select cGUID from CA_BankStatement where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[银行对账单]");
		}

		
		//现金总账（现金系统）
		sqlTemp.append("select cGUID from CA_CashBalance where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[现金总账]");
		}

		
		//支票管理（现金系统）
		sqlTemp.append("select cGUID from CA_ChequeMgt where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[支票管理]");
		}

		
		//单位日记帐（现金系统）
		sqlTemp.append("select cGUID from CA_CorpStatement where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[单位日记帐]");
		}

		
		//期初银行账参数设置（现金系统）
		sqlTemp.append("select cGUID from CA_InitBankBookPara where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[期初银行账参数设置]");
		}

		
		//现金日记账（现金系统）
		sqlTemp.append("select cGUID from CA_CashStatement where cAccountGUID='").append(id).append("' or cToAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[现金日记账]");
		}

		
		msgUsed.append("中使用,是否数据调整?");
		
		// Nothing was found when the message equals the fixed prefix and suffix with no labels in
		// between; this literal must change whenever the texts at the start and end of the message
		// change.
		if("科目已经在中使用,是否数据调整?".equals(msgUsed.toString())){
			m.put("otherUsedFlag", "false");
		}else{
			m.put("otherUsedFlag", "true");
			m.put("msg", msgUsed.toString());
		}
		
		return m;
	}
	
	
	/**
	 * 判断是否是字符或数字组成
	 */
	private boolean chacNum(String parameter) {
        // Letters and digits only; the * also accepts the empty string, which checkExcel has
        // already rejected for codes.
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");
        return pattern.matcher(parameter).matches();
	}

	/**
	 * 判断名字是否重复
	 */
	private boolean chacName(String parameter){
		// Name validity is decided by CommonDealing.IsName for the GL_Account dictionary.
		return commonDealing.IsName(parameter, "GL_Account");
	}
	/**
	 * 去除参数中的特殊符号：& " > < '
	 */
	private String dealContext(String parameter){
		// Removes the characters & " > < and ' from the text.
		parameter=parameter.replaceAll("&|\"|>|<|'","");

		return parameter;
	}

	/**
	 * These overloads run on DbSvr.getDbService(null) on every call; the overloads that take a
	 * DbSvr run on the one given, as dealParameter and getClassGuid do.
	 */
	public List getList(String sql){
		 return DbSvr.getDbService(null).getListResult(sql, new Object[0]);
	 }
	 
	 public List getList(String sql,Object[] obj){
		 return DbSvr.getDbService(null).getListResult(sql, obj);
	 }
	
	 public int updateSql(String sql){
		return DbSvr.getDbService(null).update(sql, new Object[0]);
	 }
	 
	 public int updateSql(String sql,Object[] obj){
		return DbSvr.getDbService(null).update(sql, obj);
	 }
	 
	 public List getList(String sql,DbSvr dbsvr){
		 return dbsvr.getListResult(sql, new Object[0]);
	 }
	 
	 public List getList(String sql,Object[] obj,DbSvr dbsvr){
		 return dbsvr.getListResult(sql, obj);
	 }
	
	 public int updateSql(String sql,DbSvr dbsvr){
		return dbsvr.update(sql, new Object[0]);
	 }

	 public int updateSql(String sql,Object[] obj,DbSvr dbsvr){
		return dbsvr.update(sql, obj);
	 }
	 
	 public int updateSql(String sql,Object[] obj,int[] type,DbSvr dbsvr){
			return dbsvr.update(sql, obj,type);
	 }

	 public void updateBatchSql(List thelist,DbSvr dbsvr){
		dbsvr.executeAllEso(thelist);
	 }
	
	/**
	 * Prints whether a sample of letters and digits matches the same pattern chacNum uses.
	 */
	public static void main(String[] args) {
        String parameter="123aaazAZ";
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");  
        System.out.println(pattern.matcher(parameter).matches());
	}
		
	
			/**
			 * Routes a submitted DataMsgBus straight to doSubmitInTransaction; the form argument
			 * is handed on as received.
			 */
			public void doSubmitAction(com.meltavan.platform.view.AbstractForm form,com.meltavan.platform.view.DataMsgBus bus){
			 doSubmitInTransaction(form,bus);
			}	
			/**
			 * Handles only the EXECCcopyAllAcc2 action; any other action falls through without
			 * effect.
			 */
			public void doSubmitInTransaction(com.meltavan.platform.view.AbstractForm form,com.meltavan.platform.view.DataMsgBus bus){
				//EXECCcopyAllAcc2源科目处理
				if (bus.isAction("EXECCcopyAllAcc2")) {
					// Every value is read back with + "", so a key missing from the bus arrives as
					// the text "null" instead of null.
					String incode=bus.getValue("incode")+"";
					String outcode=bus.getValue("outcode")+"";
					String inGuid=bus.getValue("inGuid")+"";
					String outGuid=bus.getValue("outGuid")+"";
					
					String outCCurGUID=bus.getValue("outCCurGUID")+"";
					String outCUOMGUID=bus.getValue("outCUOMGUID")+"";
					String outIAdjustRate=bus.getValue("outIAdjustRate")+"";
					String outIBalanceDir=bus.getValue("outIBalanceDir")+"";
					
					String ch1=bus.getValue("ch1")+"";
					String ch2=bus.getValue("ch2")+"";
					String ch3=bus.getValue("ch3")+"";
					String ch4=bus.getValue("ch4")+"";
					String outcAcctTypeGUID=bus.getValue("outcAcctTypeGUID")+"";
					// outLevel was sent as an int and is parsed back from its text form.
					int outLevel=Integer.parseInt(bus.getValue("outLevel")+"");
					
				try {
			  EXECCcopyAllAcc2(incode, outcode, inGuid, outGuid, ch1, ch2, ch3, ch4, outLevel, outcAcctTypeGUID, outCCurGUID, outCUOMGUID, outIAdjustRate, outIBalanceDir);
			} catch (Exception e) {
				e.printStackTrace();
				// Wrapping in RuntimeException lets the failure reach copyAllAcc, which turns it
				// into a data-conflict message.
				throw new RuntimeException(e);
			}
			return;
				}
				
				
			}

}
