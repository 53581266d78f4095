/*
 * Validates one imported accounting-period row, where Arr[i] is the value of the i-th field of
 * table, against the leaf periods already in gl_period, and returns a map whose sucflag is "true"
 * or "false" and whose rtnmsg carries the message. The public entry accepts updates outright. For
 * inserts from DB or U3 sources, getDealFlag compares the row's year and month with the earliest
 * and latest leaf periods and picks one numbered check, while any other import type goes to
 * innerSpecValidate6. Some checks also write: case 2 edits the existing period, case 3 may move
 * the latest period's end date, and case 6 adds the row through a named bean.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_PeriodDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidateUpload_GL_Period {
	/**
	 * Runs every SQL query and update in this class, and every insert path calls it, so it must be
	 * set before any insert is validated.
	 */
	private CommonDealing commonDealing;
	/**
	 * Supplies the date checks, date derivation and period edits used by checks 2, 3 and 6.
	 */
	private GL_PeriodDealing periodDealing;
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}
	public void setPeriodDealing(GL_PeriodDealing periodDealing) {
		this.periodDealing = periodDealing;
	}
	/**
	 * Every branch returns a map with both sucflag and rtnmsg set; any importFlag other than 0
	 * takes the insert branch.
	 */
	public Map innerSpecValidate_GL_period(Table table,String[] Arr,DbSvr dbsvr,int importFlag,String importType) {
		Map<String,String> rtnMap=new HashMap<String,String>();
		if(importFlag==0){//更新
			rtnMap.put("sucflag","true");
			rtnMap.put("rtnmsg","");
 		}else{//新增
 			// importType is dereferenced here, so it must be non-null on the insert branch.
 			if(importType.equalsIgnoreCase("DB")||importType.equalsIgnoreCase("U3")){
 				int flag=getDealFlag(table,Arr,dbsvr,importFlag,importType);//判断类型
 				// getDealFlag only returns values 0 to 5, so exactly one branch below runs.
 				if(flag==0){
 					rtnMap=innerSpecValidate0(table,Arr,dbsvr,importFlag);	
 				}else if(flag==1){ 
 					rtnMap=innerSpecValidate1(table,Arr,dbsvr,importFlag);
 				}else if(flag==2){ 
 					rtnMap=innerSpecValidate2(table,Arr,dbsvr,importFlag);
 				}else if(flag==3){ 
 					rtnMap=innerSpecValidate3(table,Arr,dbsvr,importFlag);
 				}else if(flag==4){ 
 					rtnMap=innerSpecValidate4(table,Arr,dbsvr,importFlag);
 				}else if(flag==5){ 
 					rtnMap=innerSpecValidate5(table,Arr,dbsvr,importFlag);
 				}
 			}else{
 				rtnMap=innerSpecValidate6(table,Arr,dbsvr,importFlag);
 			}
		}
		return rtnMap;
	}
	
	/**
	 * 
	 * 功能描述：判断处理类型，0表示表中无期间，1表示导入比当前表中有的小,2表示已有，需要校验，3表示紧接着最新，4表示非末级期间，5表示不连续。
	 * 
	 */
	private int getDealFlag(Table table,String[] Arr,DbSvr dbsvr,int importFlag,String importType) {
		List listMinPeriod=this.getMinPeriod(dbsvr);
		List listMaxPeriod=this.getMaxPeriod(dbsvr);
		if(listMinPeriod==null||listMinPeriod.isEmpty()){
			return 0;
		}else{
			Map mapMin=(Map)listMinPeriod.get(0);
			Map mapMax=(Map)listMaxPeriod.get(0);
			try{
				int minYear=Integer.parseInt(mapMin.get("iYear")+"");
				int minMonth=Integer.parseInt(mapMin.get("iMonth")+"");
				int maxYear=Integer.parseInt(mapMax.get("iYear")+"");
				int maxMonth=Integer.parseInt(mapMax.get("iMonth")+"");
				int iYear=0;
	 			int iMonth=0;
	 			String iLeaf="";
				for(int i=0;i<table.getField().size();i++){
	 				Field field=(Field)table.getField().get(i);
	 				if(field.getName().equalsIgnoreCase("iYear")){//"会计年度"
	 					iYear=Integer.parseInt(Arr[i]);
	 				}
					if(field.getName().equalsIgnoreCase("iMonth")){//"会计月份"
						iMonth=Integer.parseInt(Arr[i]);
	  				}
					if(field.getName().equalsIgnoreCase("iLeaf")){
						iLeaf=Arr[i];
					}
				}
				if(iLeaf.equals("0")){
					return 4;
				}
				
				// Periods become month counts for ordering; with leaf periods 2023/1 (24277) to
				// 2023/12 (24288), importing 2024/1 gives 24289 and flag 3, 2024/3 gives 24291 and
				// flag 5, 2023/6 gives flag 2 and 2022/12 gives flag 1.
				int num=iYear*12+iMonth;
				int numMin=minYear*12+minMonth;
				int numMax=maxYear*12+maxMonth;
				
				if(num<numMin){
					return 1;
				}else if(num>=numMin&&num<=numMax){
					return 2;
				}else if(num-1==numMax){
					return 3;
				}else if(num-1<=numMax){
					return 1;
				}else{
					return 5;
				}
			}catch (Exception e) {
				throw new RuntimeException(e);
			}
			
		}
	}
	/**
	 * 
	 * 功能描述：gl_period表中的最小期间
	 * 
	 */
	private List getMinPeriod(DbSvr dbsvr) {
		StringBuffer sql=new StringBuffer();
		// TOP 1 with ascending year and month returns at most the earliest leaf period row.
		sql.append("select top 1* from gl_period where iLeaf=1 order by iyear asc,imonth asc");
		return commonDealing.getList(sql.toString(), dbsvr);
	}
	/**
	 * 
	 * 功能描述：gl_period表中的最大期间
	 * 
	 */
	private List getMaxPeriod(DbSvr dbsvr) {
		StringBuffer sql=new StringBuffer();
		// Same filter as getMinPeriod, sorted descending, so the single row is the latest leaf
		// period.
		sql.append("select top 1* from gl_period where iLeaf=1 order by iyear desc,imonth desc");
		return commonDealing.getList(sql.toString(), dbsvr);
	}
	/**
	 * 
	 * 功能描述：各个节点均为空，只需要插入新数据，不需要修改以前数据。
	 * 
	 */
	private Map innerSpecValidate0(Table table, String[] Arr, DbSvr dbsvr,
			int importFlag) {
		HashMap<String, String> rtnMap=new HashMap<String,String>();
			rtnMap.put("sucflag", "true");
			rtnMap.put("rtnmsg", "");
		return rtnMap;
	}
	/**
	 * 
	 * 功能描述：导入期间小于数据库中本就存在的期间。
	 * 
	 */
	private Map innerSpecValidate1(Table table, String[] Arr, DbSvr dbsvr,
			int importFlag) {
		HashMap<String, String> rtnMap=new HashMap<String,String>();
		rtnMap.put("sucflag", "false");
		rtnMap.put("rtnmsg", "会计年度/会计期间不能早于已存在的最小会计期间");
		return rtnMap;
	}
	
	/**
	 * 
	 * 功能描述：导入期间与已存在的期间不连续
	 * 
	 */
	private Map innerSpecValidate5(Table table, String[] Arr, DbSvr dbsvr,
			int importFlag) {
		HashMap<String, String> rtnMap=new HashMap<String,String>();
		rtnMap.put("sucflag", "false");
		rtnMap.put("rtnmsg", "会计年度/会计期间必须与已存在的会计期间连续");
		return rtnMap;
	}
	/**
	 * 
	 * 功能描述：获取导入期间在数据库中本就有的期间,而且gl_period表中已存在的期间小于或等于所导入的期间
	 * 
	 */
	private Map innerSpecValidate2(Table table, String[] Arr, DbSvr dbsvr,
			int importFlag) {
		Map<String,String> rtnMap=new HashMap<String,String>();
		int iYear=0;
 		int iMonth=0;
 		String dateCheck="";
 		
		for(int i=0;i<table.getField().size();i++){
			Field field=(Field)table.getField().get(i);
			if(field.getName().equalsIgnoreCase("iYear")){//"会计年度"
				iYear=Integer.parseInt(Arr[i]);
			}
			if(field.getName().equalsIgnoreCase("iMonth")){//"会计月份"
				iMonth=Integer.parseInt(Arr[i]);
			}
			if(field.getName().equalsIgnoreCase("dBeginDate")){//"dBeginDate"
				// Keeps only the date part before the first space, so "2024-01-01 00:00:00"
				// becomes "2024-01-01".
				dateCheck=Arr[i].split(" ")[0];
			}
		}
		// Finds a GL row whose initialisation has finished (iInitState=1); only the first row
		// returned is used.
		String initSql="select iInitState,iYear,iMonth from CO_SysInit where (cSubSysCode='GL' or cSubSysCode='gl') and iInitState=1";
		List initList=commonDealing.getList(initSql.toString(), dbsvr);
		if(initList!=null&&!initList.isEmpty()){
			Map initMap=(Map)initList.get(0);
			int initYear=Integer.parseInt(initMap.get("iYear")+"");
			// Blocks re-import of any period in or before the GL init year; with initYear 2023,
			// importing 2023/6 fails.
			if(iYear<=initYear){
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "总账管理子系统已经结束初始化,"+initYear+"年"+"以前期间"+"(含"+initYear+"年)"+"不能重复导入");
				return rtnMap;
			}
		}
		
		// Takes the most recent non-GL subsystem row by year and month; only its year is compared
		// with the import.
		String sysSql="select top 1 * from CO_SysInit where cSubSysCode!='GL' and cSubSysCode!='gl' order by iYear desc,iMonth desc";
		List sysList=commonDealing.getList(sysSql, dbsvr);
		if(sysList!=null&&!sysList.isEmpty()){
			Map sysMap=(Map)sysList.get(0);
			String cSubSysCode=sysMap.get("cSubSysCode")+"";
			int sysYear=Integer.parseInt(sysMap.get("iYear")+"");
			// The built-in code-to-name table is searched first, ignoring case; other codes fall
			// back to CO_SystemType and then to a generic message, and every path in this block
			// rejects.
			String[] []temSys={{"FA","固定资产"},{"WA","工资管理"},{"AP","应付管理"},{"AR","应收管理"},{"IA","存货核算"},{"PU","采购管理"},{"ST","库存管理"},{"SA","销售管理"},{"BI","领导查询"},{"CA","出纳管理"},{"RE","报表管理"},{"FI","财务分析"},{"TI","防伪开票"}};
			if(iYear<=sysYear){
				//首先遍历这几个
				for(int i=0;i<temSys.length;i++){		
					if(temSys[i][0].equalsIgnoreCase(cSubSysCode)){
						rtnMap.put("sucflag", "false");
						rtnMap.put("rtnmsg", temSys[i][1]+"子系统已经启用,"+sysYear+"年"+"以前期间"+"(含"+sysYear+"年)"+"不能重复导入");
						return rtnMap;
					}
				}
				//再到数据库中查
				StringBuffer typeSql=new StringBuffer();
				typeSql.append("select * from CO_SystemType where cAbbreviate='").append(cSubSysCode).append("'");
				List typeList=commonDealing.getList(typeSql.toString(), dbsvr);
				if(typeList!=null&&!typeList.isEmpty()){
					Map typeMap=(Map)typeList.get(0);
					String sysName=typeMap.get("cSysName")+"";
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", sysName+"子系统已经启用,"+sysYear+"年"+"以前期间"+"(含"+sysYear+"年)"+"不能重复导入");
					return rtnMap;
				}
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "业务系统已经启用,"+sysYear+"年"+"以前期间"+"(含"+sysYear+"年)"+"不能重复导入");
				return rtnMap;
			}
		}
		
		
		// An empty string from checkEndDateModNolog means the date check passed; only then is the
		// existing period edited.
		String dateCheckMsg=periodDealing.checkEndDateModNolog(dateCheck,iYear,iMonth,dbsvr);//dateCheck格式yyyy-MM-dd
		if(dateCheckMsg.equals("")){
			periodDealing.ExecEditGL_PeriodItemNoLog(table,Arr,dbsvr);
		}else{
			rtnMap.put("sucflag", "false");
			rtnMap.put("rtnmsg", dateCheckMsg);
			return rtnMap;
		}
		
		rtnMap.put("sucflag", "true");
		// This success path returns "1", as innerSpecValidate4 does, while the other success paths
		// return "".
		rtnMap.put("rtnmsg", "1");
		return rtnMap;
	}
	/**
	 * 功能描述：“判断是否会计期间连续”导入期间紧接着数据库中本就有的最新期间。
	 */
	private Map innerSpecValidate3(Table table, String[] Arr, DbSvr dbsvr,
			int importFlag) {
		HashMap<String, String> rtnMap=new HashMap<String,String>();
		String dBeginDate="";
		for(int i=0;i<table.getField().size();i++){
			Field field=(Field)table.getField().get(i);
			if(field.getName().equalsIgnoreCase("dBeginDate")){//"dBeginDate"
				dBeginDate=Arr[i].split(" ")[0];
			}
		}
		StringBuffer latestSql=new StringBuffer();
		latestSql.append("select top 1* from gl_period where iLeaf=1 order by iYear desc,iMonth desc");
		List latestList=commonDealing.getList(latestSql.toString(), dbsvr);
		if(latestList==null||latestList.isEmpty()){
			
		}else{
			Map latestMap=(Map)latestList.get(0);
			String latestdEndDate=(latestMap.get("dEndDate")+"").split(" ")[0];//最新末级期间结束日期
			String latestdBeginDate=(latestMap.get("dBeginDate")+"").split(" ")[0];//最新末级期间开始日期
			String cGUID=latestMap.get("cGUID")+"";
			String cParentID=latestMap.get("cParentID")+"";//父级ID，一级期间ID
			// Derived from the latest leaf period's end date; when it equals the imported begin
			// date, the latest period is left unchanged.
			String latestdEndDateTem=periodDealing.getBeginDate(latestdEndDate);
			String latestYear=latestMap.get("iYear")+"";
			String latestMonth=latestMap.get("iMonth")+"";
			//需要先校验一个，dBeginDate要在latestBeginDate之后
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			Date dateB;
			try {
				dateB = sdf1.parse(latestdBeginDate);
				Date dateC=sdf1.parse(dBeginDate);
				// The imported begin date must be strictly later; the same begin date as the
				// latest period is rejected.
				if(!dateB.before(dateC)){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", "开始日期必须在当前最后一个期间的开始日期之后");
					return rtnMap;
				}else{
					// When the derived date differs, the latest period's end date is moved to
					// match the new begin date, but only after checkEndDateModNolog returns an
					// empty message.
					if(!latestdEndDateTem.equals(dBeginDate)){
						String dateCheckMsg=periodDealing.checkEndDateModNolog(dBeginDate,latestYear,latestMonth,dbsvr);//dateCheck格式yyyy-MM-dd
						if(dateCheckMsg.equals("")){
							modLatestPeriod(dbsvr, dBeginDate,cGUID,cParentID);//先修改
						}else{
							rtnMap.put("sucflag", "false");
							rtnMap.put("rtnmsg", dateCheckMsg);
							return rtnMap;
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", e.getMessage()+"");
				return rtnMap;
			}
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("rtnmsg", "");
		return rtnMap;
	}

	/**
	 * 
	 * 功能描述：修改最新期间为连接后的期间。
	 * 
	 * @param cParentID 父级ID，一级期间ID
	 */
	private void modLatestPeriod(DbSvr dbsvr, String dBeginDate,String cGUID,String cParentID) {
		// The leaf period and its parent first-level period receive the same end date through two
		// separate updates, leaf first.
		String dEndDateMod=periodDealing.getDayBefore(dBeginDate);
		StringBuffer dEndDateSql=new StringBuffer();
		dEndDateSql.append("update GL_Period set dEndDate='").append(dEndDateMod).append("'").append(" where cGUID='").append(cGUID).append("'");
		commonDealing.updateSql(dEndDateSql.toString(), dbsvr);
		StringBuffer dEndDateSqlT=new StringBuffer();
		dEndDateSqlT.append("update GL_Period set dEndDate='").append(dEndDateMod).append("'").append(" where cGUID='").append(cParentID).append("'");
		commonDealing.updateSql(dEndDateSqlT.toString(), dbsvr);
	}
	/**
	 * 
	 * 功能描述：非末级期间，直接通过
	 * 
	 */
	private Map innerSpecValidate4(Table table, String[] Arr, DbSvr dbsvr,
			int importFlag) {
		HashMap<String, String> rtnMap=new HashMap<String,String>();
		rtnMap.put("sucflag", "true");
		rtnMap.put("rtnmsg", "1");
		return rtnMap;
	}
	/**
	 * 功能描述：获取参数判断 开始日期等
	 */
	private Map innerSpecValidate6(Table table, String[] Arr, DbSvr dbsvr,
			int importFlag) {
		HashMap<String, String> rtnMap=new HashMap<String,String>();
		String dBeginDate="";
		for(int i=0;i<table.getField().size();i++){
			Field field=(Field)table.getField().get(i);
			if(field.getName().equalsIgnoreCase("dBeginDate")){//"dBeginDate"
				dBeginDate=Arr[i].split(" ")[0];
			}
		}
		StringBuffer latestSql=new StringBuffer();
		latestSql.append("select max(dEndDate)as dEndDateH from gl_period where iLeaf=1 ");
		List latestList=commonDealing.getList(latestSql.toString(), dbsvr);
		if(latestList==null||latestList.isEmpty()){
			
		}else{
			Map latestMap=(Map)latestList.get(0);
			if(latestMap.get("dEndDateH")!=null){
				String latestdEndDate=(latestMap.get("dEndDateH")+"").split(" ")[0];//最新末级期间结束日期
				String latestdEndDateTem=periodDealing.getBeginDate(latestdEndDate);
				// The begin date must equal the date that periodDealing.getBeginDate derives from
				// the latest leaf end date.
				if(!dBeginDate.equals(latestdEndDateTem)){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", "开始日期必须承接当前最后一个期间的结束日期");
					return rtnMap;
				}	
			}
		}
		// The bean name comes from table.getYwclass(); a bean that is not an IdictYwBus fails the
		// cast here, outside the try block, so the exception propagates to the caller.
		IdictYwBus ywbus=(IdictYwBus)Context.getBean(table.getYwclass());
		String[] dictItemArr=Arr;
		try {
			HashMap ywMap=ywbus.addItem(table, dictItemArr, dbsvr);
			String rtnflag=ywMap.get("rtnflag")+"";
			// Any rtnflag other than "true" (ignoring case), including a missing entry that
			// becomes "null", is reported as failure with the bean's own message.
			if(!rtnflag.equalsIgnoreCase("true")){
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", ywMap.get("rtnmsg")+"");	
				return rtnMap;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("rtnmsg", e.getMessage()+"");
			return rtnMap;
		}
		
		rtnMap.put("sucflag", "true");
		rtnMap.put("rtnmsg", "");
		return rtnMap;
	}
	public static void main(String[] args) {
	}
}
