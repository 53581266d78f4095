package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager DictManager_2;

	/**
	 * 描述：
	 * 查询指定科目类型下启用的科目，返回逗号分隔的cGUID、名称和级次
	 */
	public Map getGL_parentIdAcc(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";
		
		String sql = "select cGUID,cName,iLevel from GL_Account where cAcctTypeGUID='"+id+"' and iStatus=1";
		List list = DictManager_2.getList(sql);
		
		StringBuffer cGUIDString = new StringBuffer(); 
		StringBuffer cNameString = new StringBuffer(); 
		StringBuffer iLevelString = new StringBuffer(); 
		boolean first = true;
		
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");
			rtnMap.put("cGUIDString", "null");
			rtnMap.put("cNameString", "null");
			rtnMap.put("iLevelString", "null");
			return rtnMap;
		}
		else{
			for(int i=0;i<list.size();i++){
				Map map = (Map)list.get(i);
				if(first){
					cGUIDString.append(map.get("cGUID")+"");
					cNameString.append(map.get("cName")+"");
					iLevelString.append(map.get("iLevel")+"");
					first = false;
				}
				else{
					cGUIDString.append(",").append(map.get("cGUID")+"");
					cNameString.append(",").append(map.get("cName")+"");
					iLevelString.append(",").append(map.get("iLevel")+"");
				}
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("cGUIDString", cGUIDString.toString());
			rtnMap.put("cNameString", cNameString.toString());
			rtnMap.put("iLevelString", iLevelString.toString());
			return rtnMap;
		}
	}
	
	/**
	 * 描述：
	 * 用来为科目的添加下级科目做准备
	 * 1抓取上级科目的信息，用来为建立科目赋值默认信息或计算其他变化信息
	 */
	public Map getGL_parentAccInfor(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";			//id是当前行项目的cGUID，不是父id
		
		boolean first = true;
		
		Table table = null;
		StringBuffer sql_0 = new StringBuffer();
		sql_0.append("select ");
		
		try {
			table = DictUtil.getTable("", "GL_Account");
		} catch (Exception e) {
		}
		for(int i=0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			if(first){
				sql_0.append(field.getName());
				first = false;
			}
			else{
				sql_0.append(",").append(field.getName());
			}
		}
		sql_0.append(" from ").append(table.getName()).append(" where cGUID='").append(id).append("'");
		
		
		List list_0 = DictManager_2.getList(sql_0.toString());
		if(list_0.isEmpty()){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "该科目不存在，不能添加下级科目！");
			return rtnMap;
		}
		else{
			Map map = (Map)list_0.get(0);
			if(!(map.get("iStatus")+"").equals("1")){
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "该科目已经被禁用，不能添加下级科目！");
				return rtnMap;
			}
			rtnMap.put("sucflag", "true");
			for(int i=0;i<table.getField().size();i++){
				Field field = (Field)table.getField().get(i);
				if(field.getName().equalsIgnoreCase("cTimeStamp")){
					if((map.get(field.getName())+"").equals("")){
						rtnMap.put(field.getName(), "null");
					}
					else{
						rtnMap.put(field.getName(), map.get(field.getName())+"");
					}
				}
				else{
					String value = map.get(field.getName())+"";
					if(value.trim().equalsIgnoreCase("null")){
						value = "";
					}
					rtnMap.put(field.getName(), value);
				}
			}
		}
		return rtnMap;
	}
	
	/**
	 * 描述：
	 * 用来为科目的编辑做准备
	 * 1抓取科目及其上级科目的信息
	 */
	public Map getGL_parentAccInforEdit(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";			//id是当前行项目的cGUID，不是父id
		
		boolean first = true;
		
		Table table = null;
		StringBuffer sql_0 = new StringBuffer();
		sql_0.append("select ");
		
		try {
			table = DictUtil.getTable("", "GL_Account");
		} catch (Exception e) {
		}
		for(int i=0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			if(first){
				sql_0.append(field.getName());
				first = false;
			}
			else{
				sql_0.append(",").append(field.getName());
			}
		}
		sql_0.append(" from ").append(table.getName()).append(" where cGUID='").append(id).append("'");
		
		
		List list_0 = DictManager_2.getList(sql_0.toString());
		if(list_0.isEmpty()){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "该科目不存在，不能添加下级科目！");
			return rtnMap;
		}
		else{
			Map map = (Map)list_0.get(0);
			rtnMap.put("sucflag", "true");
			for(int i=0;i<table.getField().size();i++){
				Field field = (Field)table.getField().get(i);
				if(field.getName().equalsIgnoreCase("cTimeStamp")){
					if((map.get(field.getName())+"").equals("")){
						rtnMap.put(field.getName(), "null");
					}
					else{
						rtnMap.put(field.getName(), map.get(field.getName())+"");
					}
				}
				else{
					String value = map.get(field.getName())+"";
					if(value.trim().equalsIgnoreCase("null")){
						value = "";
					}
					rtnMap.put(field.getName(), value);
				}
			}
			
			
			
			//取上级科目的时间戳、币种和计量单位
			String ppStamp = "";
			String cCurString = "null";
			String cUnitString = "null";
			StringBuffer sqlPPStamp = new StringBuffer();
			sqlPPStamp.append("select * from ").append(table.getName()).append(" where cGUID=(select cParentID from  ")
				.append(table.getName()).append(" where cGUID='").append(id).append("')");
			List listPPStamp = DictManager_2.getList(sqlPPStamp.toString());
			if(!listPPStamp.isEmpty()){
				ppStamp = ((Map)listPPStamp.get(0)).get("cTimeStamp")+"";
				cCurString = ((Map)listPPStamp.get(0)).get("cCurGUID")+"";
				cUnitString = ((Map)listPPStamp.get(0)).get("cUOMGUID")+"";
				if(ppStamp.equals("")){
					ppStamp = "null";
				}
				if(cCurString.equalsIgnoreCase("null")){
					cCurString = "null";
				}
				if(cUnitString.equalsIgnoreCase("null")){
					cUnitString = "null";
				}
			}
			else{
				ppStamp = "null";
			}
			
			rtnMap.put("cCurString", cCurString);
			rtnMap.put("cUnitString", cUnitString);
			
			//判断是否可以修改期初余额
			String sql_21 = "select iInitState from CO_SysInit where (cSubSysCode='GL' or cSubSysCode='gl') and iInitState=1";
			List list_21 = DictManager_2.getList(sql_21);
			if(list_21.isEmpty()){
				rtnMap.put("closeFlag", "false");
			}
			else{
				rtnMap.put("closeFlag", "true");
			}
			rtnMap.put("ppStamp", ppStamp);
		}
		return rtnMap;
	}
	
	
	/**
	 * 描述：
	 * 用来为类型的编辑做准备
	 */
	public Map getAcctItemTypeInfo(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String dict = paramM.get("dict")+"";			//要查询的字典名
		Table table = new Table();
		try {
			table = DictUtil.getTable("", dict);
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		
		String id = paramM.get("id")+"";			//辅助核算的表名，有些是特殊标识
		String sql = "";
		if(id.equalsIgnoreCase("GL_ReveOutAcctType1")){
			sql = "select * from "+dict+" where cIDFieldName='CRevenueGUID'";
		}
		else if(id.equalsIgnoreCase("GL_ReveOutAcctType2")){
			sql = "select * from "+dict+" where cIDFieldName='CFuntionOutGUID'";
		}
		else if(id.equalsIgnoreCase("GL_ReveOutAcctType3")){
			sql = "select * from "+dict+" where cIDFieldName='CEcomomicOutGUID'";
		}
		else{
			sql = "select * from "+dict+" where cSQLTableName='"+id+"'";
		}
		List list = DictManager_2.getList(sql);
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		else{
			Map map = (Map)list.get(0);
			String value = "";
			StringBuffer nameString = new StringBuffer();
			boolean first = true;
			
			for(int i=0;i<table.getField().size();i++){
				Field field = (Field)table.getField().get(i);
				if((map.get(field.getName()) + "").equals("null")){
					value = "";
				}
				else{
					value = map.get(field.getName())+"";
				}
				if(first){
					nameString.append(field.getName());
					first = false;
				}
				else{
					nameString.append(",").append(field.getName());
				}
				rtnMap.put(field.getName(), value);
			}
			rtnMap.put("nameString", nameString.toString());
			//下面额外返回对应的函数html
			Map<String,Object> parmMap = new HashMap<String,Object>();
			parmMap.put("id", map.get("cGUID")+"");
			Map Htmlmap = getfuhs_html(parmMap);
			rtnMap.put("inHTML", Htmlmap.get("inHTML"));
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
	}
	
	/**
	 * 描述：
	 * 用来为类型的编辑做准备
	 */
	public Map getFreeTypeInfo(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		Table table = new Table();
		try {
			table = DictUtil.getTable("", "CM_FreeTypeDefine");
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		
		String id = paramM.get("id")+"";			//辅助项的表名
		String sql = "";
		sql = "select * from CM_FreeTypeDefine where cSQLTableName='"+id+"'";
		List list = DictManager_2.getList(sql);
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		else{
			Map map = (Map)list.get(0);
			String value = "";
			StringBuffer nameString = new StringBuffer();
			boolean first = true;
			
			for(int i=0;i<table.getField().size();i++){
				Field field = (Field)table.getField().get(i);
				if((map.get(field.getName()) + "").equals("null")){
					value = "";
				}
				else{
					value = map.get(field.getName())+"";
				}
				if(first){
					nameString.append(field.getName());
					first = false;
				}
				else{
					nameString.append(",").append(field.getName());
				}
				rtnMap.put(field.getName(), value);
			}
			rtnMap.put("nameString", nameString.toString());
			//下面额外返回对应的函数html
			Map<String,Object> parmMap = new HashMap<String,Object>();
			parmMap.put("id", map.get("cGUID")+"");
			Map Htmlmap = getFree_html(parmMap);
			rtnMap.put("inHTML", Htmlmap.get("inHTML"));
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
	}
	
	/**
	 * 描述：
	 * 用来为类型保存做准备
	 */
	public Map setAcctItemTypeInfo(Map paramM){
		DbSvr dbsvr = DbSvr.getDbService(null); 
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String dict = paramM.get("dict")+"";			//要查询的字典名
		String id = paramM.get("id")+"";			//id是当前行项目的cGUID
		String cCode = paramM.get("cCode")+"";			//编码
		String cName = paramM.get("cName")+"";			//名称
		String ref = paramM.get("ref")+"";			//参照的id
		String iDefiDefault = paramM.get("iDefiDefault")+"";			//是否默认
		String sql = "";
		try {
			Table table = DictUtil.getTable("", dict);
			IdictYwBus ywbus = null;
			try {
				ywbus = (IdictYwBus)Context.getBean(table.getYwclass());
			} catch (Exception e) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
				return rtnMap;
			}
			
			String []dictItemArr = {cCode,cName,iDefiDefault,"1",id};
			HashMap ywMap = ywbus.editItem(table,dictItemArr,dbsvr);
			String rtnflag = ((String)ywMap.get("rtnflag")).toUpperCase();
			String rtnmsg = (String)ywMap.get("rtnmsg");
			if (rtnflag.equals("FALSE")){
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rtnmsg.toString());
				return rtnMap;
			}
			
			//参照数据有变化时，先检查是否允许修改
			String oldRef = getFzhsRefrenceData(id);
			if(!ref.equals(oldRef)){
				//核算项目表中已有数据时不允许修改参照
				String sqlSel = "";
				if(dict.equalsIgnoreCase("PR_AcctItemType")){
					sqlSel = "select cSQLTableName from PR_AcctItemType where cGUID = '" + id + "'";
				}else{
					sqlSel = "select cSQLTableName from GL_AcctItemType where cGUID = '" + id + "'";
				}
				List<Map> l = this.DictManager_2.getList(sqlSel);
				String tableName = "";
				if(l != null && !l.isEmpty()){
					Map m = l.get(0);
					tableName = (m.get("cSQLTableName")+"");
				}
				String s = "select 1 from " + tableName;
				List l1 = this.DictManager_2.getList(s);
				if(l1 != null && !l1.isEmpty()){
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "此自定义核算项目下已存在数据，请先删除数据再设置参照数据");
					return rtnMap;
				}
				
				if("CM_BankLine".equalsIgnoreCase(ref)){
					//参照CM_BankLine时，检查编码中是否含有不符合规则的字符
					String s1 = "select 1 from " + ref + " where cCode like '%[-.]%'";
					List l2 = this.DictManager_2.getList(s1);
					if(l2 != null && !l2.isEmpty()){
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", "参照数据中[代码]有不符合规则的字符，请先修改再设置参照数据");
						return rtnMap;
					}
				}
			}
			
			sql = "update "+dict+" set cCode='"+cCode+"',cName='"+cName+"' where cGUID='"+id+"'";
			
			
			DictManager_2.updateSql(sql);
			
			DictManager_2.setfzhsRef1(id, ref);
			
			if(!ref.trim().equals("") && !ref.equals(oldRef)){
				setRefDataForFzhs(id,ref);
			}
			
			DictManager_2.SpeceditItem(table,dictItemArr);
			//返回树的xml数据
			String selString = getSel_AcctItemType();
			DictManager manager = DictManager_2;
			String VersionCode = manager.getVersion();
			if (VersionCode.equalsIgnoreCase("S")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select cSQLTableName,cName from "+dict+" where iStatus=1 and cVersion like '%S%'  order by cCode asc","cSQLTableName","cName",true,"辅助核算",table.getName()));
			}else if(VersionCode.equalsIgnoreCase("B")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select cSQLTableName,cName from "+dict+" where iStatus=1 and cVersion like '%B%' ","cSQLTableName","cName",true,"辅助核算",table.getName()));
			}else if(VersionCode.equalsIgnoreCase("G")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select * from "+dict+" where iStatus=1 and cVersion like '%G%'  order by cCode asc","cSQLTableName","cName",true,"辅助核算",table.getName()));
			}
			rtnMap.put("selString", selString);
			
			rtnMap.put("sucflag", "true");
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			e.printStackTrace();
		}
		return rtnMap;
	}
	
	/**
	 * 描述：
	 * 用来为类型保存做准备
	 */
	public Map setFreeTypeInfo(Map paramM){
		DbSvr dbsvr = DbSvr.getDbService(null); 
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";			//id是当前行项目的cGUID
		String cCode = paramM.get("cCode")+"";			//编码
		String cName = paramM.get("cName")+"";			//名称
		String ref = paramM.get("ref")+"";			//参照的id
		String iDefiDefault = paramM.get("iDefiDefault")+"";			//是否默认
		String sql = "";
		try {
			Table table = DictUtil.getTable("", "CM_FreeTypeDefine");
			IdictYwBus ywbus = null;
			try {
				ywbus = (IdictYwBus)Context.getBean(table.getYwclass());
			} catch (Exception e) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
				return rtnMap;
			}
			
			String []dictItemArr = {cCode,cName,iDefiDefault,"1",id};
			HashMap ywMap = ywbus.editItem(table,dictItemArr,dbsvr);
			String rtnflag = ((String)ywMap.get("rtnflag")).toUpperCase();
			String rtnmsg = (String)ywMap.get("rtnmsg");
			if (rtnflag.equals("FALSE")){
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rtnmsg.toString());
				return rtnMap;
			}
			
			sql = "update CM_FreeTypeDefine set cCode='"+cCode+"',cName='"+cName+"' where cGUID='"+id+"'";
			
			
			DictManager_2.updateSql(sql);
			
			//返回树的xml数据
			DictManager manager = DictManager_2;
			
			String VersionCode = manager.getVersion();
			if (VersionCode.equalsIgnoreCase("S")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select cSQLTableName,cName from CM_FreeTypeDefine where cVersion like '%S%'  order by cCode asc","cSQLTableName","cName",true,"辅助项",table.getName()));
			}else if(VersionCode.equalsIgnoreCase("B")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select cSQLTableName,cName from CM_FreeTypeDefine where cVersion like '%B%' ","cSQLTableName","cName",true,"辅助项",table.getName()));
			}else if(VersionCode.equalsIgnoreCase("G")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select * from CM_FreeTypeDefine where cVersion like '%G%'  order by cCode asc","cSQLTableName","cName",true,"辅助项",table.getName()));
			}
			
			rtnMap.put("sucflag", "true");
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			e.printStackTrace();
		}
		return rtnMap;
	}
	
	
	/**
	 * 描述：
	 * 从GL_AcctItemType中取客户和供应商的GUID
	 */
	public Map GL_Account_getCustomerAndSupplyer(){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		
		String sql_0 = "select cGUID from GL_AcctItemType where cSQLTableName='CM_Customer'";
		String sql_1 = "select cGUID from GL_AcctItemType where cSQLTableName='CM_Supplier'";
		List list_0 = DictManager_2.getList(sql_0);
		List list_1 = DictManager_2.getList(sql_1);
		
		if(!list_0.isEmpty()){
			rtnMap.put("customerItemIndex", ((Map)list_0.get(0)).get("cGUID")+"");
		}
		if(!list_1.isEmpty()){
			rtnMap.put("supplierItemIndex", ((Map)list_1.get(0)).get("cGUID")+"");
		}
		return rtnMap;
	}
	
	/**
	 * 描述：根据科目的cGUID取科目名称
	 */
	public Map FaGetGL_AccountName(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";			//id是科目的cGUID
		
		String sql = "select cName from GL_Account where cGUID='" + id+"'";
		List list = DictManager_2.getList(sql);
		
		if(list.isEmpty()){
			rtnMap.put("otherString_0", "");
		}
		else{
			Map map = (Map)list.get(0);
			rtnMap.put("otherString_0", map.get("cName") + "");
		}
		return rtnMap;
	}
	
	
	/**
	 * 描述：
	 * 把科学计数法（E-）表示的数字转换为普通小数，并去掉小数末尾多余的0
	 */
	public String getNumberChange(String value){
		String valueOld = value;
		if(value.trim().equals("") || value.trim().equals("null")){
			return "";
		}
		String[] valueTemArr = value.split("E-");
		if(valueTemArr.length > 1){
			value = "0."; 
			for(int k = 0;k < Integer.parseInt(valueTemArr[1]) -1;k++){
				value = value + "0"; 
			}
			value = value + valueTemArr[0].split("\\.")[0];
			//再处理有小数数字的问题
			String[] valueTemArrTem = valueTemArr[0].split("\\.");
			if(valueTemArrTem.length > 1){
				if(Integer.parseInt(valueTemArr[0].split("\\.")[1]) > 0){
					value = value + Integer.parseInt(valueTemArr[0].split("\\.")[1]);
				} 
				
			}
		}
		
		//没有小数部分时直接返回
		if(value.split("\\.").length <= 1){
			return value;
		}
		String[] valueTemArr2 = new String[value.length()];
		for(int i = 0;i < value.length();i++){
			valueTemArr2[i] = value.charAt(i) + "";
		}
		for(int i = valueTemArr2.length - 1;i >= 0;i--){
			if(valueTemArr2[i].equals("0")){
				valueTemArr2[i] = "";
				continue;
			}
			else if(valueTemArr2[i].equals(".")){
				valueTemArr2[i] = "";
				break;
			}
			break;
		}
		value = "";
		for(int i = 0;i < valueTemArr2.length;i++){
			if(valueTemArr2[0].equals("")){
				value = "0";
				break;
			}
			if(valueTemArr2[i].equals("")){
				break;
			}
			value = value + valueTemArr2[i];
		}
		return value;
	}
}
