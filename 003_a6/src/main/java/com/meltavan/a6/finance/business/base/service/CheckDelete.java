/*
 * Decides, before a table import, whether existing rows may be replaced, and for an overwrite
 * import it also clears them. getCheckDeleteList is the entry point. Flag 0 runs isDelete, which
 * refuses when checkIsDelete finds the data referenced (through CommonDealing and, for gl_period,
 * the period checker) and otherwise deletes the table's rows. Flag 1 only checks that an
 * incremental GL_Account import uses the same industry accounting code as the stored company
 * record. GL_AccountType is special-cased: it wipes the account tables, reinitialises account
 * types, updates the company record and reinitialises reports and, for some codes, cash flow
 * items. The three collaborators are injected by setters.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.a6.finance.business.report.service.ReportService;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * 导入前的数据删除检查
 */
public class CheckDelete {
    private CommonDealing commonDealing;
    /**
     * The field has the same name as its type, so calls written as DictManager.xxx in this class
     * are instance calls on this injected field.
     */
    private DictManager DictManager;
    private CheckDelete_GL_period checkDelete_GL_period;

   

    public void setCommonDealing(CommonDealing commonDealing) {
        this.commonDealing = commonDealing;
    }

    public void setManager(DictManager manager) {
        DictManager = manager;
    }

   
    public void setCheckDelete_GL_period(CheckDelete_GL_period checkDelete_GL_period1) {
        this.checkDelete_GL_period = checkDelete_GL_period1;
    }

    
    
    
    //增量导入
    private List getIncList_GL_Account(DbSvr dbsvr,Map param){
    	// An empty list lets the incremental import go ahead; a single map with "rtnmsg" refuses
    	// it.
    	List rtnList=new ArrayList();   	
    	// A missing parameter becomes the text "null"; with no company row id_22 stays "", so the
    	// comparison below refuses the import.
    	String tradeCode=param.get("cTradeFinCode")+"";
    	String id_22="";//行业会计制度
    	StringBuffer sql_22=new StringBuffer("select cTradeFinCode from CO_CorporationInfo"); //判断是否初始化
		List list_22=commonDealing.getList(sql_22.toString(), dbsvr);
		if(!list_22.isEmpty()){
			id_22=((Map)list_22.get(0)).get("cTradeFinCode")+"";
		}
        if(!tradeCode.equals(id_22)){       	
        	Map map=new HashMap();
			map.put("rtnmsg", "行业会计制度不同，不能增量导入！");
			rtnList.add(map);
			return rtnList;
        }
    	return rtnList;
    }
    
    
    private List getIncList(int importFlag,String tableName,String[][] inArr,DbSvr dbsvr,String importType,Map param,Table table){
       	List rtnList=new ArrayList();
       	// Only GL_Account has an incremental-import rule; every other table gets an empty list,
       	// which permits the import.
       	if(tableName.equalsIgnoreCase("GL_Account")){
       		return getIncList_GL_Account(dbsvr,param);
       	}
       	
       	return rtnList;
    }
    
    
    public List getCheckDeleteList(int importFlag,String tableName,String[][] inArr,DbSvr dbsvr,String importType,Map param,Table table){
   	 List rtnList=new ArrayList();
   	 
   	 // Any flag other than 0 or 1 returns an empty list, meaning no objection.
   	 if(importFlag==0){
   		 //尝试删除数据
   		 Map map0=isDelete(tableName,dbsvr,param,table);
   		 
   		 	// Only a refusal is put in the list; when isDelete succeeds the rows are already
   		 	// deleted and the list stays empty.
   		 	if((map0.get("rtnflag")+"").equalsIgnoreCase("false")){
				  rtnList.add(map0);
				  return rtnList;
				  //不允许导入
			  }
   		 
   	 }else if(importFlag==1){
   		 //增量导入   
   		 rtnList=getIncList(importFlag,tableName,inArr,dbsvr,importType,param,table);  		
   	 }   	 
   	 return rtnList;
    }    
    
    
    /**
     * Returns an empty map on success, so callers must treat a missing rtnflag as success;
     * isDeleteSpec_GL_AccountType turns it into "true".
     */
    private Map addSpec_GL_AccountType(String tableName,DbSvr dbsvr,Map param,Table table){    	   	 
    	HashMap map0=new HashMap();    	
        String tradeCode=param.get("cTradeFinCode")+"";       
        String id_22="";//行业会计制度
        // The old code is read before the company record is overwritten below, so it can be passed
        // on as oldCTradeCode.
        StringBuffer sql_22=new StringBuffer("select cTradeFinCode from CO_CorporationInfo"); //判断是否初始化
		List list_22=commonDealing.getList(sql_22.toString(), dbsvr);
		if(list_22!=null && !list_22.isEmpty()){
			id_22=((Map)list_22.get(0)).get("cTradeFinCode")+"";
		}	
   	
    	// Account lines, books and accounts are deleted before the account types, and all four run
    	// before the new types are initialised.
    	String del1="delete from GL_AccountLine";
    	String del2="delete from GL_AccountBook";
    	String del3="delete from GL_Account";
    	String del4="delete from GL_AccountType";
    	
    	commonDealing.updateSql(del1, dbsvr);
    	commonDealing.updateSql(del2, dbsvr);
    	commonDealing.updateSql(del3, dbsvr);
    	commonDealing.updateSql(del4, dbsvr);
    	
    	try{
    	boolean typeFlag=DictManager.setInit_GL_AccountType(tradeCode, dbsvr);
    		 if(!typeFlag){
    	        map0.put("rtnflag", "false");
    			  return map0;
    			  //不允许导入
    		 }
    	}catch(Exception e){
    		e.printStackTrace();
    		map0.put("rtnflag", "false");
  			  return map0;
    	}
    	
    	StringBuffer sqlUp=new StringBuffer();
    	// Single quotes are doubled so the code can sit inside the SQL string literal.
    	sqlUp.append("update CO_CorporationInfo set cTradeFinCode='").append(tradeCode.replace("'", "''")).append("'");
    	commonDealing.updateSql(sqlUp.toString(), dbsvr);
    	    	
    	//业务方法初始化同类业务数据 notice
    	DataMsgBus bus=new DataMsgBus();     	
    	bus.send("cTradeCode", tradeCode);
    	bus.send("oldCTradeCode", id_22);
    	new ReportService().importTradeCodeReport(dbsvr,bus);
    	//凭证模板，报表模板，现金流量补助表
    	//会计制度现金流量项目初始化
    	if(tradeCode.equals("12")&&!id_22.equals("12")){    		
    		DictManager.setInit_GL_CashFlowItem("12",dbsvr);	
    	}else if(!tradeCode.equals("12")&&id_22.equals("12")){
    		DictManager.setInit_GL_CashFlowItem("00",dbsvr);	
    	}
    	
    	return map0;
    }
    
    private Map isDeleteSpec_GL_AccountType(String tableName,DbSvr dbsvr,Map param,Table table){    	
    	Map map0=new HashMap();
    	//检查科目余额表 科目
    	Map map11=DictManager.check_import_GL_Account(dbsvr);
        // The overwrite is refused, before anything is deleted, when existing accounts are already
        // in use.
        if((map11.get("rtnflag")+"").equalsIgnoreCase("false")){//GL_Account 中的不能覆盖导入
        	map0.put("rtnflag", "false");
        	map0.put("rtnmsg", "科目中原有数据已经被使用不能覆盖导入！");
			  return map0;
        }	
    	
    	map0=addSpec_GL_AccountType(tableName,dbsvr,param,table)    	;
    	// Any result other than an explicit "false" becomes "true", including the empty map
    	// returned by a successful reset.
    	if(!(map0.get("rtnflag")+"").equalsIgnoreCase("false")){
    		map0.put("rtnflag", "true");
    	}
		  
    	return map0;
    }

    
    	private Map isDelete(String tableName,DbSvr dbsvr,Map param,Table table){    	   	 
    		Map map0=new HashMap();    		
    		// GL_AccountType bypasses the generic reference check and the plain delete below.
    		if(tableName.equalsIgnoreCase("GL_AccountType")){    			
    			return isDeleteSpec_GL_AccountType(tableName,dbsvr,param,table)    			;
    		}    		
           //规范检查	   		 
   	     //检查删除数据 
	   	 Map map=checkIsDelete(tableName,dbsvr,table);
	   	    if((map.get("rtnflag")+"").equalsIgnoreCase("false")){
				  return map;
				  //不允许导入
			  }
    	 
   		 StringBuffer delsql=new StringBuffer();
   		 // For CO_SysInit only the GL subsystem row is removed; every other table is emptied
   		 // completely.
   		 if(tableName.equalsIgnoreCase("CO_SysInit")){
   			 delsql.append("delete from ").append(tableName).append(" where cSubSysCode='GL'");
   			 
   		 }else{
   		 delsql.append("delete from ").append(tableName);
   		
   		//计算 客户 crm  销售 如果是销售A6版
   		String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
   		//去除crm关联数据
   		if (versionCode.startsWith("A6")) {
   			if ("CM_Customer".equalsIgnoreCase(tableName)) {
				dbsvr.update("delete from CM_CusAddress", new Object[0]);
				dbsvr.update("delete from cm_cuscontactinfo", new Object[0]);
				dbsvr.update("delete from CM_CusBankInfo", new Object[0]);
			}
			if ("CM_Supplier".equalsIgnoreCase(tableName)) {
				dbsvr.update("delete from cm_supcontactinfo", new Object[0]);
				dbsvr.update("delete from CM_SupBankInfo", new Object[0]);
			}
   		}
   		 
   		
   		 }
      	// Runs only after every check has passed; "true" tells getCheckDeleteList there is no
      	// objection.
      	commonDealing.updateSql(delsql.toString(),dbsvr);
   		 map0.put("rtnflag", "true");   		 
       return map0; 
    }
    
	    
    
    
    private Map checkIsDelete(String tableName,DbSvr dbsvr,Table table){
    	HashMap map0=new HashMap();
    	
    	 // Each entry names a place that still references the data and becomes one line of the
    	 // message: entries A and B give the heading followed by "\nA;\nB;".
    	 List cIDList = checkIsDeleteCommon(tableName,commonDealing.getDict(tableName),dbsvr,table);
		  if(!cIDList.isEmpty()){
			  map0.put("rtnflag", "false");
			  StringBuffer msgCID=new StringBuffer();
			  msgCID.append("在以下部分存在相关数据不能覆盖导入：");			  
			  for (int i = 0; i < cIDList.size(); i++) {
				  msgCID.append("\n");
				  msgCID.append(cIDList.get(i));  
				  msgCID.append(";");
			  }				  
			  map0.put("rtnmsg", msgCID.toString());			
			  return map0;
			  //不允许导入
		  }
    	
		// The period table gets an extra check; an empty string from the period checker means no
		// objection.
		if(tableName.equalsIgnoreCase("gl_period"))//期间表
		{
			String cidPeriod =checkDelete_GL_period.checkIsDelete(tableName,dbsvr,table);
			if(!cidPeriod.equals("")){
				map0.put("rtnflag", "false");
				map0.put("rtnmsg", cidPeriod+"不能覆盖导入！");				
				  return map0;
				  
			}
		}
		  map0.put("rtnflag", "true");
    	
    	return map0;
    }
    
    
    private List checkIsDeleteCommon(String tableName,String dict,DbSvr dbsvr,Table table){ 
    	List listcR=new ArrayList();
    	//1、在账务中已经被使用
    	 if(!commonDealing.checkAccountViewData(tableName, dbsvr)){
      	   return listcR;
         }
    	//2.所有关联科目
    	   listcR =commonDealing.checkRefData(tableName,dbsvr);
    		if(!listcR.isEmpty()){
    			
    			return listcR;
    			
    		}
    	
    	return listcR;
    }

   
	   
    
    public static void main(String[] args) {
       
        
       
    }

}
