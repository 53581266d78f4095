package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.a6.finance.business.base.service.DictService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.DataMsgBus;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-call state in instance fields (fLeaf, the line GUIDs), so calls on one instance share
 * and overwrite that state.
 */
public class GL_AccountDealing {
	private boolean fLeaf = true;
	private String classLengGuid = "";
	private String customerAccLineGuid = "";
	private String supplyerAccLineGuid = "";
	
	private DictService checkuseservice;
	private DictManager dictManager;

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
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		StringBuffer tempSB = new StringBuffer();
		List list = getGL_AcctItemType();
		tempSB.append(getGL_AcctItemText(list));
		rtnMap.put("xml", tempSB.toString());
		return rtnMap;
	}
	
	private String getGL_AcctItemText(List datalist){
		StringBuffer tempSB = new StringBuffer();
		String[] title  =  {"选择","类别代码","类别名称"};
		String[] name   =  {"cSelect","cCode","cName"};
		String[] width  =  {"40","80","370"};
		String[] type   =  {"ch"    ,"ro","ro"};
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
		for (int i = 0; i < title.length; i++) {
			String typeTem = type[i];
			// The first column is the checkbox column; it is centred while the text columns are
			// left-aligned.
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
					// A missing key concatenates to the text "null", which is then blanked below;
					// a stored value spelled "null" in any case is blanked too.
					value = mapData.get(name[j])+ "";
					if(j == 0){
						// The checkbox cell is always sent as "0", so every row starts unchecked
						// whatever the data holds.
						value = "0";
					}
					if(value.equalsIgnoreCase("null")){
						value = "";
					}
					guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
				}
				// Row ids are the record GUIDs, so a selection in the grid maps back to cGUID.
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
		if(!sucflag.equalsIgnoreCase("true")){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
			return rtnMap;
		}
		
		List list = getAccountParameterInfo();
		tempSB.append(getParameterText(list));
		rtnMap.put("xml", tempSB.toString());
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		
		Map map = getAccountParameterN();
		// When no parameter info rows exist these keys are absent, and the concatenation turns
		// them into the text "null".
		rtnMap.put("otherString_0",map.get("otherString_0")+"");
		rtnMap.put("otherString_1", map.get("otherString_1")+"");
		rtnMap.put("otherString_2", map.get("otherString_2")+"");
		return rtnMap;
	}
	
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
					if(j == 0){
						// The level column is the 1-based row position, not a stored value, so
						// rows must arrive in level order.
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
	 * Splits the per-level lengths at the count of existing parameter rows. With 2 such rows and
	 * lengths 4,2,2, otherString_0 is "4,2", otherString_1 is "2", and otherString_2 lists all
	 * three GUIDs, comma-separated.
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
		if(list!=null && !list.isEmpty()){ 
			size = list.size();
		}
		List listInfor = getAccountParameterInfo();
		if(listInfor!=null && !listInfor.isEmpty()){ 
			for (int i = 0; i < listInfor.size(); i++) {
				Map map = (Map) listInfor.get(i);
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
		
		DataMsgBus dataMsgBus = new DataMsgBus();
		// The copy is not run here; it is sent as the EXECCcopyAllAcc2 action, and the keys below
		// must match the names that action reads.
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
		
		dataMsgBus.send("outLevel", outLevel);
		dataMsgBus.send("outcAcctTypeGUID", outcAcctTypeGUID);
		this.doSubmitAction(null, dataMsgBus);
	}
	
	/*执行复制*/
	private void EXECCcopyAllAcc2(String incode,String outcode,String inGuid,String outGuid,String ch1,String ch2
			,String ch3,String ch4,int outLevel,String outcAcctTypeGUID,String outCCurGUID,String outCUOMGUID,String outIAdjustRate,String outIBalanceDir){
		/* 修改父节点  */
		StringBuffer sqlUpDate = new StringBuffer("update GL_Account set iLeaf=0  where cGUID=?");
		// The target becomes a non-leaf before children are inserted under it.
		updateSql(sqlUpDate.toString(), new Object[]{outGuid});
		/* 插入子节点  */
		insetRootCopy(incode,outcode,inGuid,outGuid,outGuid,ch1,ch2,ch3,ch4,outLevel,outcAcctTypeGUID,outCCurGUID,outCUOMGUID,outIAdjustRate,outIBalanceDir);
		
		// Once the target has children, its own GL_AccountLine rows are removed.
		String sql = "delete from GL_AccountLine where cAcctGUID=?";
		updateSql(sql.toString(), new Object[]{outGuid});
		/*重新计算科目长代码*/
		testFresh();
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
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		// Reset on every call because the field outlives the previous copy.
		fLeaf = true;
		
		String incode   = paramM.get("incode") +"";    //引入科目代码
		String outcode  = paramM.get("outcode")+"";	 //引出科目代码，即当前父科目代码
		// Copying an account onto itself is refused before any lookup.
		if(incode.equals(outcode)){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "必须从有效非末级科目复制到有效末级科目!");
			return rtnMap;
		}
		
		String ch1 = paramM.get("ch1")+""; 
		String ch2 = paramM.get("ch2")+"";  
		String ch3 = paramM.get("ch3")+"";  
		String ch4 = paramM.get("ch4")+"";  
		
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
		
		classLengGuid = getClassGuid(dbsvr);//获取类别表的长度
		getAccLineGuid();
		// This parse sits outside the try, so a missing or non-numeric outLevel escapes as
		// NumberFormatException instead of a sucflag/msg reply.
		int outLevel   = Integer.parseInt(map.get("outLevel")+"");
		String outcAcctTypeGUID  = map.get("outcAcctTypeGUID")+"";
		
		
		try {
			EXECCcopyAllAcc(incode,outcode,inGuid,outGuid,ch1,ch2,ch3,ch4,outLevel,outcAcctTypeGUID,
					outCCurGUID,outCUOMGUID,outIAdjustRate,outIBalanceDir);
		} catch (Exception e) {
			// Any failure of the submitted action is reported as a data conflict, whatever its
			// cause.
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据项冲突,请确认后再试!");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		LogService.log("科目管理", "批复制", "操作:批复制 目标科目代码:"+outcode);
		return rtnMap;
	}
	
	/**
	 * <li>说明：从顶级科目开始重新计算科目长代码
	 */
	public void testFresh() {
		// Top-level accounts are those whose parent GUID matches no row; each gets its own code
		// plus a dot, e.g. "1001.".
		String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID not in (select cGUID from GL_Account )";
		List list = getList(sql);
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
				updateSql(sql_0, new Object[]{map.get("cCode") + ".", map.get("cGUID") + ""});
				testFreshAll(map.get("cGUID") + "", map.get("cCode") + "",(map.get("cCode") + ".") );
			}
		}
	}
	
	/**
	 * <li>说明：递归重新计算下级科目的长代码
	 */
	public void testFreshAll(String GUID,String cCode,String cFullCode){
		String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID=?";
		List listDown = getList(sql, new Object[]{GUID});
		if (listDown != null && !listDown.isEmpty()) {
			for (int i = 0; i < listDown.size(); i++) {
				Map map = (Map) listDown.get(i);
				
				int begLength = cCode.length();
				// A child code must start with its parent's code; only the added part is appended.
				// Parent "1001", child "100101" gives "1001.01.". A child code shorter than its
				// parent's makes substring throw.
				int lasLength = (map.get("cCode") + "").length();
				String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
				updateSql(sql_0, new Object[]{cFullCode + (map.get("cCode") + "").substring(begLength, lasLength) + ".", map.get("cGUID") + ""});
				testFreshAll(map.get("cGUID") + "", map.get("cCode") + "", cFullCode+ (map.get("cCode") + "").substring(begLength, lasLength) +".");
			}
		}
	}
	
	/**
	 * <li>说明：从顶级节点开始重新计算长名称
	 */
	public void testFresh_1(String table) {
		// The table name is concatenated into the SQL, so it must be a table with cGUID,
		// cFullName, cName and cParentID columns.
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
				// Names are joined with "-" and cut to 200 by length2Str; each child builds on its
				// parent's already cut name.
				String cFullNameTest =  cFullName +"-"+ map.get("cName");
				cFullNameTest = commonDealing.length2Str(cFullNameTest, 200);
				String sql_0 = "update "+table+" set cFullName=? where cGUID=?";
				updateSql(sql_0, new Object[]{cFullNameTest, map.get("cGUID") + ""});
				testFreshAll_1(map.get("cGUID") + "", cFullNameTest, table);
			}
		}
	}
	
}
