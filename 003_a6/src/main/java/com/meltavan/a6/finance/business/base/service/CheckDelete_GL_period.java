/*
 * Decides whether general ledger period data may be overwritten by an import, returning an empty
 * string when that is allowed and a short reason otherwise. checkIsDelete walks the period rows
 * with iLeaf=0, newest year first, and passes each cGUID to checkCommon, stopping at the first
 * reason. checkCommon finds the row's year and refuses in any of three cases: GL initialisation is
 * finished for that year, a listed other subsystem is enabled in that or a later year, or ledger
 * balances or vouchers exist for that year. CommonDealing and the dictionary manager are injected
 * by setters.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CheckDelete_GL_period{
private CommonDealing commonDealing;
private DictManager DictManager;

public void setCommonDealing(CommonDealing commonDealing) {
	this.commonDealing = commonDealing;
}

public void setManager(DictManager manager) {
	DictManager = manager;
}
	
    public String checkIsDelete(String tableName,DbSvr dbsvr,Table table){
    
    	//检查关联数据
    	   StringBuffer sql=new StringBuffer();
		   // Rows are checked newest year first, so the reason reported belongs to the latest year
		   // that has one.
		   sql.append("select * from GL_Period where iLeaf=0 order by iYear desc");
		   List list=commonDealing.getList(sql.toString(), dbsvr);  
		   if(!list.isEmpty()){	
		     for(int i=0;i<list.size();i++){
		      Map map1=(Map)list.get(i);		     
		      String[] dictItemArr=new String[1];
		      dictItemArr[0]=map1.get("cGUID")+"";
		      String ywString = checkCommon(table,dictItemArr,dbsvr);
		      if(!ywString.equals("")){
		    	  return ywString;
		      }
		     }    
		   }
		   
    	
    	return "";
    }
    
    
    
    public String checkCommon(Table table,String[] dictItemArr,DbSvr dbsvr){
   	 // Only the first element of dictItemArr is used, looked up in the table passed in, whose row
   	 // must carry iYear.
   	 String sql="select * from "+table.getName()+" where cGUID='"+dictItemArr[0].trim()+"'";//取期间表年
   
       List listsql = commonDealing.getList(sql,dbsvr);
       // An unknown cGUID gives no objection.
       if(!listsql.isEmpty()){
       Map mapsql=(Map)listsql.get(0);
        //总账已经结束初始化cSubSysCode='GL' 
	     String year=mapsql.get("iYear")+"";	
      String sql_1="select iInitState,iYear from CO_SysInit where (cSubSysCode='GL' or cSubSysCode='gl')";
       Calendar calendar = Calendar.getInstance();
  	   Date trialTime = new Date();
       calendar.setTime(trialTime);
	  List list=commonDealing.getList(sql_1, dbsvr);  
	   if((list!=null)&&(!list.isEmpty())){	     
	     Map map=(Map)list.get(0);
	     // Refuses only when GL's init state is 1 for the same year as the period; a finished
	     // initialisation for another year does not block.
	     if(((map.get("iInitState")+"").equals("1"))&&(year.equals((map.get("iYear")+"")))){
		   return "总账已经结束初始化"; 
		  }
	   }
	   //期间表是否存在已经启用 
       	 String sql_11="select iInitState,iYear,cSubSysCode from CO_SysInit where cSubSysCode!='GL' and cSubSysCode!='gl'";
    	
		   List list_11=commonDealing.getList(sql_11, dbsvr);
 		    
		   // Only these seven subsystem codes block the import, and the second element of each
		   // pair is the message prefix; any other code in CO_SysInit is ignored.
		   String[][] temSys={{"FA","固定资产"},{"WA","工资"},{"AP","应付"},{"AR","应收"},{"IA","存货核算"},{"PU","采购"},{"ST","库存"}};
	   if((list_11!=null)&&(!list_11.isEmpty())){
		  
		   for(int j=0;j<list_11.size();j++){
			 Map map=(Map)list_11.get(j);
		     String cSubSysCode=map.get("cSubSysCode")+"";    	   
	    	 
			    // A subsystem blocks when its year equals or follows the period year: for period
			    // 2020, FA at 2021 returns the FA message but FA at 2019 does not. A non-numeric
			    // iYear makes parseInt throw NumberFormatException out of this method.
			    if(year.equals((map.get("iYear")+""))){
			      for(int i=0;i<temSys.length;i++){
				     if(temSys[i][0].equalsIgnoreCase(cSubSysCode)){
					   return temSys[i][1]+"子系统已经启用";
				     }
				    }				   
				   }
				   else if(Integer.parseInt(year)<Integer.parseInt((map.get("iYear")+""))){
					   for(int i=0;i<temSys.length;i++){
						   if(temSys[i][0].equalsIgnoreCase(cSubSysCode)){
							   return temSys[i][1]+"子系统已经启用";
						   }
						  }				   			   
				   
				   }
    	      
		   }	   
	   } 
	   
	   //业务关联数据
	   String slqCheckVoucher="select cGUID from GL_Voucher where iYear= "+year;
	     // A false answer from the dictionary check for this year refuses with the ledger message.
	     if(!DictManager.check_GL_Account_GL_AccountBook_NoZero("",dbsvr,year,"","year")){
	    	return "总账存在相关数据";
	     }
	     // Any voucher in the period's year blocks the import.
	     if((commonDealing.getList(slqCheckVoucher, dbsvr)!=null)&&(!commonDealing.getList(slqCheckVoucher, dbsvr).isEmpty())){
	    	 return "凭证中存在相关数据";
	     }
	   }
       return "";
   }
    
	public static void main(String[] args) {
		
	}

}
