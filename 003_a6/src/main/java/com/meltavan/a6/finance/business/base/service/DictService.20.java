package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ClassDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_TaxRateTableDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager dictManager;
	private WA_TaxRateTableDealing TaxRateTableDealing;
	private WA_ClassDealing ClassDealing;
	private CommonDealing commonDealing;

	public String setXmlBasicTreeData(String sql,String field,String showField,boolean showFirstFlag,String showFirstName,String table){

		StringBuffer treeXML = new StringBuffer();
		treeXML.append("<?xml version='1.0' encoding='UTF-8'?>" +
		"<tree id=\"0\">");
		
		if(showFirstFlag){
			treeXML.append("<item id='").append("100000").append("' text='").append(showFirstName).append("'").append(" im0='../../../../../../gl/GLrdBase/imgs/leaf.gif' im1='../../../../../../gl/GLrdBase/imgs/folder-open.gif' im2='../../../../../../gl/GLrdBase/imgs/folder.gif' open='1'   select='1'>");
		}
		
		List<Map> datalist = dictManager.getList(sql);
		if(!datalist.isEmpty()){
			for(int i=0;i<datalist.size();i++){
				Map map = datalist.get(i);
				String id = (map.get(field)+"");
				String name = (map.get(showField)+"");
				//收支科目类型按字段名拆分成三类
				if(id.equalsIgnoreCase("GL_ReveOutAcctType")){
					String cIDFieldName = (map.get("cIDFieldName")+"");
					String cRemark = (map.get("cRemark")+"");
					if(cIDFieldName.equalsIgnoreCase("CRevenueGUID")){
						id = "GL_ReveOutAcctType1";
					}else if(cIDFieldName.equalsIgnoreCase("CFuntionOutGUID")){
						id = "GL_ReveOutAcctType2";
					}else if(cIDFieldName.equalsIgnoreCase("CEcomomicOutGUID")){
						id = "GL_ReveOutAcctType3";
					}
				}
				
				treeXML.append("<item id='").append(id).append("' text='").append(name).append("'").append(" im0='../../../../../../gl/GLrdBase/imgs/leaf.gif' im1='../../../../../../gl/GLrdBase/imgs/folder-open.gif' im2='../../../../../../gl/GLrdBase/imgs/folder.gif'>");
				
				//辅助核算类型下挂对应档案的分类树
				if(table.equalsIgnoreCase("GL_AcctItemType")||"PR_AcctItemType".equalsIgnoreCase(table)){
					if(id.equalsIgnoreCase("CM_Employee")){
						String cOrg = commonDealing.getComPany();
						treeXML.append(getSeniorTreeXml(new StringBuilder().append("select cGUID,cName,iLeaf,cCode  from CM_Department where  iStatus=1 and ccompguid='").append(cOrg).append("'").append(" and cParentID").toString(), "000000", "cGUID", "cName", "iLeaf", "", "cCode"));
					}else if(id.equalsIgnoreCase("CM_Customer")){
						treeXML.append(getSeniorTreeXml("select cGUID,cName,iLeaf,cCode  from CM_CustomerClass where  iStatus=1 and cParentID", "000000", "cGUID", "cName", "iLeaf", "", "cCode"));
					}else if(id.equalsIgnoreCase("CM_Supplier")){
						treeXML.append(getSeniorTreeXml("select cGUID,cName,iLeaf,cCode  from CM_SupplierClass where  iStatus=1 and cParentID", "000000", "cGUID", "cName", "iLeaf", "", "cCode"));
					}else if(id.equalsIgnoreCase("CM_Material")){
						treeXML.append(getSeniorTreeXml("select cGUID,cName,iLeaf,cCode  from CM_MatClass where  iValid=1 and cParentID", "000000", "cGUID", "cName", "iLeaf", "", "cCode"));
					}else if(id.equalsIgnoreCase("GL_ReveOutAcctType1")){
						treeXML.append(getSeniorTreeXml("select *  from GL_ReveOutAcctType where  iRecGiveType=1 and cParentID", "000000", "cGUID", "cCode", "iLeaf", "cName", "cCode"));
					}else if(id.equalsIgnoreCase("GL_ReveOutAcctType2")){
						treeXML.append(getSeniorTreeXml("select *  from GL_ReveOutAcctType where iRecGiveType=2 and cParentID", "000000", "cGUID", "cCode", "iLeaf", "cName", "cCode"));
					}else if(id.equalsIgnoreCase("GL_ReveOutAcctType3")){
						treeXML.append(getSeniorTreeXml("select *  from GL_ReveOutAcctType where  iRecGiveType=3 and cParentID", "000000", "cGUID", "cCode", "iLeaf", "cName", "cCode"));
					}
				}
				
				treeXML.append("</item>");
			}
		}
		
		if(showFirstFlag){
			treeXML.append("</item>");
		}
		
		treeXML.append("</tree>");
		
		return treeXML.toString();
	}

	private String setXmlSeniorTreeData(String sqlDown,String field,String showField,boolean showFirstflag,String showfirstNm,String rootvalue, String iLeafField, String showField2, String orderbyflag){

		StringBuffer treeXML = new StringBuffer();
		treeXML.append("<?xml version='1.0' encoding='UTF-8'?>" +
		"<tree id=\"0\">");
		
		if(showFirstflag){
			treeXML.append("<item id='").append("100000").append("' text='").append(showfirstNm).append("'").append(" im0='../../../../../../gl/GLrdBase/imgs/leaf.gif' im1='../../../../../../gl/GLrdBase/imgs/folder-open.gif' im2='../../../../../../gl/GLrdBase/imgs/folder.gif' open='1'   select='1'>");
		}
		
		
		treeXML.append(getSeniorTreeXml(sqlDown, rootvalue, field, showField, iLeafField, showField2, orderbyflag));

		if(showFirstflag){
			treeXML.append("</item>");
		}
		 
		treeXML.append("</tree>");
		
		return treeXML.toString();
	}
 
	private String getSeniorTreeXml(String sqlDown, String id,String field,String showField, String iLeafField, String showField2, String orderbyflag){
		
		StringBuffer tempSB = new StringBuffer();
		
		List list = getSeniorTreeDownLevelList(sqlDown, id, orderbyflag);
		
		if(!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				Map<String, Object> map = (Map)list.get(i);
				
				id = (map.get(field)+"");
				String name = (map.get(showField)+"");
				if(!showField2.trim().equals("")){
					name += " "+(map.get(showField2)+"");
				}
				String iLeaf = (map.get(iLeafField)+"");
				
				tempSB.append("<item id='").append(id).append("' text='").append(name).append("'").append(" im0='../../../../../../gl/GLrdBase/imgs/leaf.gif' im1='../../../../../../gl/GLrdBase/imgs/folder-open.gif' im2='../../../../../../gl/GLrdBase/imgs/folder.gif'>"); 
				 
				if(!iLeaf.equals("1")){
					tempSB.append(getSeniorTreeXml(sqlDown, id, field, showField, iLeafField, showField2, orderbyflag));
				}
					
				tempSB.append("</item>");
			}
		}
		
		
		return tempSB.toString();
	}
	
	public List getSeniorTreeRoot(String sqlRoot){
		
		return dictManager.getList(sqlRoot);
		
	}
	
	public List getSeniorTreeDownLevelList(String sqlDown,String rootvalue){
		
		StringBuffer sql = new StringBuffer();
		sql.append(sqlDown).append("='").append(rootvalue).append("'");
		return dictManager.getList(sql.toString());
		
	}
	
	public List getSeniorTreeDownLevelList(String sqlDown,String rootvalue, String orderbyflag){
		
		StringBuffer sql = new StringBuffer();
		sql.append(sqlDown).append("='").append(rootvalue).append("'").append(" order by ").append(orderbyflag);
		
		return dictManager.getList(sql.toString());
		
	}
	
	public List getSeniorTreeDownLevelList(String sqlDown,String rootvalue, String orderbyfield, String orderbyFlag){
		
		StringBuffer sql = new StringBuffer();
		sql.append(sqlDown).append("='").append(rootvalue).append("'").append("  order by ").append(orderbyfield).append(" ").append(orderbyFlag);
		
		return dictManager.getList(sql.toString());
		
	}
	
	/**
	 * 与addoredit结合 单位新增or修改时进行单位是否基本或者是否被引用的check
	 * 
	 */
	public int getUnitBasicFlagCheck(Table table,String dict,String[] Arr1,String addEditFlag){//0通过，可以进行add或save；1、2、3为不同的不通过情况
		StringBuffer sql = new StringBuffer();
		String classId = "";//单位类别id
		String iBasicFlag = "";//单位是否基本
		boolean check = true;
		String[] Arr = new String[Arr1.length];
		for(int i = 0;i<Arr1.length;i++){
			Arr[i]= Arr1[i];
		}
		for(int i = 0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			String name = field.getName();
			if(name.equalsIgnoreCase("iBasicFlag")){
				iBasicFlag = Arr[i];
				if(!Arr[i].equals("1")&&addEditFlag.equalsIgnoreCase("add")){
					return 0;//当为add并且非基本信息，允许
				}
			}
			if(name.equalsIgnoreCase("cClassGUID")){
				classId = Arr[i];
			}
		}

		//修改的情况
		if (!addEditFlag.equalsIgnoreCase("add")) {
			StringBuffer sqlsb = new StringBuffer();
			sqlsb.append("select * from CM_Unit where cGUID='").append(Arr[Arr.length-1]).append("'");
			List listsb = dictManager.getList(sqlsb.toString()); 
			if(listsb.isEmpty()){
				return 1;
			}else{
				String iBasicFlagsb = ((Map<String, Object>)listsb.get(0)).get("iBasicFlag")+"";
				String cClassGUIDsb = ((Map<String, Object>)listsb.get(0)).get("cClassGUID")+"";
				if(iBasicFlagsb.equals(iBasicFlag)&&cClassGUIDsb.equals(classId)){
					//不改变单位的基本性，并且类没有改变
					return 0;
				}else if(!cClassGUIDsb.equals(classId)){
					if(iBasicFlag.equals("1")){
						if(iBasicFlagsb.equals(iBasicFlag)){
							sql.append("select cGUID from CM_Unit where cClassGUID='").append(cClassGUIDsb).append("'");//原来的类
							check = useCheckByClass(dict,Arr,"cGUID",sql.toString());
							if(!check){
								return 2;//原来的类中的单位有被引用过的单位时
							}
						}
						StringBuffer sql1 = new StringBuffer();
						sql1.append("select cGUID from CM_Unit where cClassGUID='").append(classId).append("'");//新的类
						check = useCheckByClass(dict,Arr,"cGUID",sql1.toString());
						if(!check){
							return 1;//新的类中的单位有被引用过的单位时
						}
						return 0;
					}else {
						if(!iBasicFlagsb.equals(iBasicFlag)){
							sql.append("select cGUID from CM_Unit where cClassGUID='").append(cClassGUIDsb).append("'");//原来的类
							check = useCheckByClass(dict,Arr,"cGUID",sql.toString());
							if(!check){
								return 3;
							}
						return 0;
						}
						return 0;
					}
					
				}else{//类相同，只改变了单位的基本性
					sql.append("select cGUID from CM_Unit where cClassGUID='").append(classId).append("'");
					check = useCheckByClass(dict,Arr,"cGUID",sql.toString());
					if(!check){
						return 1;
					}
					return 0;
				}
			}
			
		}else{//add的情况
			sql.append("select cGUID from CM_Unit where cClassGUID='").append(classId).append("'");
			check = useCheckByClass(dict,Arr,"cGUID",sql.toString());
			if(!check){
				return 1;//类中的单位有被引用过的单位时
			}
		}
		
		
		return 0;
	}
	
	public boolean useCheckByClass(String dict,String[] Arr,String field,String sql){//对类中的每个单位进行引用check
		List list = dictManager.getList(sql);
		if(!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				Map<String, Object> map = (Map<String, Object>)list.get(i);
				String id = (map.get(field)+"");
				Arr[Arr.length-1] = id;
				Map mapc = new HashMap();
				mapc.put("dict", dict);
				mapc.put("dictItemArr", Arr);
				mapc = checkAfterDelButtonClicked(mapc);
				if((mapc.get("sucflag")+"").equalsIgnoreCase("false")){
					
					return false;
				}
			}
		}
		
	
		return true;
	}
	
	
    /**
     * 取税率表
     * @param paramM 类别名称
     */
    public Map getTaxRateTable(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String parameter = (paramM.get("parameter")+"");
    	
    	String value="";
    	
    	value = ClassDealing.getTaxRateTable(parameter);
    	
    	rtnMap.put("param", value);
    	
    	return rtnMap;
    }
    /**
     * 取税率表
     * @param paramM 类别GUID
     */
    public Map getTaxRateTableShow(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String id = (paramM.get("id")+"");
    	
    	StringBuffer sql = new StringBuffer();
    	sql.append("select cGUID,cTaxRateName,iDeductionStand,iDeductionsAff from WA_TaxRateTable where cGUID=")
    	.append("(select cTaxRateTableGUID from WA_Class where cGUID='").append(id).append("')");
    	List datalist = dictManager.getList(sql.toString());
    	String xml = "";
    	String cTaxRateName = "";
    	String iDeductionStand = "";
    	String iDeductionsAff = "";
    	if(datalist.isEmpty()){
    		xml = TaxRateTableDealing.getWA_TaxRateTableLineXml(id,"add");
    	}else{
    		String guid = ((Map<String, Object>)datalist.get(0)).get("cGUID")==null?"":((Map<String, Object>)datalist.get(0)).get("cGUID")+"";
   		 
    		cTaxRateName = ((Map<String, Object>)datalist.get(0)).get("cTaxRateName")==null?"":((Map<String, Object>)datalist.get(0)).get("cTaxRateName")+"";
    		iDeductionStand = ((Map<String, Object>)datalist.get(0)).get("iDeductionStand")==null?"":getNumberChange(((Map<String, Object>)datalist.get(0)).get("iDeductionStand")+"");
    		iDeductionsAff = ((Map<String, Object>)datalist.get(0)).get("iDeductionsAff")==null?"":getNumberChange(((Map<String, Object>)datalist.get(0)).get("iDeductionsAff")+"");
    		xml = TaxRateTableDealing.getWA_TaxRateTableLineXml(guid,"edit");
    	}
    	
    	rtnMap.put("xml", xml);
    	rtnMap.put("cTaxRateName", cTaxRateName);
    	rtnMap.put("iDeductionStand", iDeductionStand);
    	rtnMap.put("iDeductionsAff", iDeductionsAff);
    	return rtnMap;
    }

    public Map checkNameInfo(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String name = (paramM.get("name")+"");//要检查的名称
    	String table = (paramM.get("table")+"");//sql表名
    	String nameField = (paramM.get("nameField")+"");//sql name字段名
    	String guid = (paramM.get("guid")+"");
    
    	StringBuffer sql = new StringBuffer();
    	if(!guid.equalsIgnoreCase("null")&&!guid.equals(""))
    	{
    		sql.append("select * from ").append(table).append(" where ").append(nameField).append("='").append(name).append("' and cGUID!='").append(guid).append("'");
    	}
    	else
    	{
    		sql.append("select * from ").append(table).append(" where ").append(nameField).append("='").append(name).append("'");
    	}
    	
    	List list = dictManager.getList(sql.toString());
    	if(list.isEmpty()){
    		rtnMap.put("sucflag", "true");
    	}else{
    		rtnMap.put("sucflag", "false");
    	}
    	return rtnMap;
    }

    public Map getTreeNodeGridDataMatrial(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	
    	rtnMap.put("msg", "abcd");
    	
    	return rtnMap;
    }
    /**
     * 获得动态树的实际表名
     * @param paramM 类别GUID
     */
    public Map getUpdateTree(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String id = (paramM.get("id")+"");
    	String dict = (paramM.get("dict")+"");
    	StringBuffer sql = new StringBuffer();
    	sql.append("select * from ").append(dict).append(" where cGUID='").append(id).append("'");
    	List list = dictManager.getList(sql.toString());
    	if(!list.isEmpty()){
    		Map<String,Object> map = (Map<String,Object>)list.get(0);
    		String cSQLTableName = (map.get("cSQLTableName")+"");//基础数据 表名
    		rtnMap.put("cSQLTableName", cSQLTableName);
    	}
    	
    	return rtnMap;
    }
    
    /**
     * 获得动态树的实际表名
     * @param paramM 类别GUID
     */
    public Map getFreeUpdateTree(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String id = (paramM.get("id")+"");
    	StringBuffer sql = new StringBuffer();
    	sql.append("select * from CM_FreeTypeDefine where cGUID='").append(id).append("'");
    	List list = dictManager.getList(sql.toString());
    	if(!list.isEmpty()){
    		Map<String,Object> map = (Map<String,Object>)list.get(0);
    		String cSQLTableName = (map.get("cSQLTableName")+"");//基础数据 表名
    		rtnMap.put("cSQLTableName", cSQLTableName);
    	}
    	
    	return rtnMap;
    }

    public String getIdFieldByGuid(String id){
    	StringBuffer result = new StringBuffer();
    	
    	String sql = "select cName,cIDFieldName from CM_FreeTypeDefine where cGUID='"+id+"'";
    	List l = this.dictManager.getList(sql);
    	if(!l.isEmpty()){
    		Map m = (Map)l.get(0);
    		result.append(m.get("cName")+",").append(m.get("cIDFieldName"));
    	}
    	
    	return result.toString();
    }
    
    //根据基础档案名称来获取辅字段名称
    public Map changeDefineName(Map paramM){
    	Map<String,Object> rtnMap = new HashMap<String, Object>();
    	String[] defineNameArr = new String[20];
    	String[] defineStatusArr = new String[20];
    	String dict = (paramM.get("dict")+"");
    	StringBuffer sql = new StringBuffer();
    	if("CM_Material".equals(dict)){
    		sql.append("select cName,cIDFieldName,iStatus from CM_MaterialDefine order by cCode");
    	}
    	List list = dictManager.getList(sql.toString());
    	if(!list.isEmpty()){
    		for(int i=0;i<20;i++){
    			Map<String,Object> map = (Map<String,Object>)list.get(i);
    			String cName = (map.get("cName")+"");
    			String iStatus = (map.get("iStatus")+"");
    			defineNameArr[i] = cName;
    			defineStatusArr[i] = iStatus;
    		    rtnMap.put("defineNameArr",defineNameArr);
    		    rtnMap.put("defineStatusArr",defineStatusArr);
    		}
    	}
	    return rtnMap;
    }
    
    //核算辅字段表数据处理
    public void setRefDataForFzhs(String id, String ref){
		String sqlSel = "select cSQLTableName from GL_AcctItemType where cGUID = '"+id+"'";
		List<Map> l = this.dictManager.getList(sqlSel);
		String table = "";
		if(l != null && !l.isEmpty()){
			Map m = l.get(0);
			table = (m.get("cSQLTableName")+"");
			
		}
		//先清理原来的表数据
		this.dictManager.updateSql("delete from "+table);
		
		StringBuffer sbInsert = new StringBuffer();
		sbInsert.append("insert into ").append(table).append("(cGUID,cCode,cName,cSName,iLeaf,cParentID,iStatus,iLevel,cFullCode)");
		//然后获取目前状态的最新数据进行刷新
		if("WA_Class".equals(ref)){
			sbInsert.append(" select cGUID,cClassCode,cClassName,cClassName,1,'000000',iStatus,1,cClassCode from ").append(ref);
		}else if("CM_BankLine".equals(ref)){
			sbInsert.append(" select cGUID,cCode,cAccount,cAccount,1,'000000',1,1,cCode from ").append(ref);
		}
		
		this.dictManager.updateSql(sbInsert.toString());
	}
    
    //核算辅字段参照对象改变后对表数据的处理
    public Map getMFzhsRefrenceData(Map params){
    	Map rtnMap = new HashMap();
    	String id = params.get("dict")+"";
    	//查找旧的参照对象
    	String sqlSel = "select cGUID,cRefrenceData from GL_AcctItemType where cSQLTableName = '"+id+"'";
		List<Map> l = this.dictManager.getList(sqlSel);
		String oldRef = "";
		String cGUID = "";
		if(l != null && !l.isEmpty()){
			Map m = l.get(0);
			oldRef=(m.get("cRefrenceData")+"");
			cGUID = (m.get("cGUID")+"");
			if(!"null".equals(oldRef)&&!"".equals(oldRef)){
				//处理数据表
				this.setRefDataForFzhs(cGUID, oldRef);
			}
		}
		
		rtnMap.put("oldRef", oldRef);
    	return rtnMap;
    }
    
    //获取刷新前的参照对象
    public String getFzhsRefrenceData(String id){
    	String sqlSel = "select cRefrenceData from GL_AcctItemType where cGUID = '"+id+"'";
		List<Map> l = this.dictManager.getList(sqlSel);
		String oldRef = "";
		if(l != null && !l.isEmpty()){
			Map m = l.get(0);
			oldRef=(m.get("cRefrenceData")+"");
		}
		return oldRef;
    }

	public static void main(String[] args) {
	}
}
