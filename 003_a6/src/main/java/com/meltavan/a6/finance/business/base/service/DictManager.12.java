package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictManager extends SqlPlugin {
	
	private CommonDealing commonDealing;
	
	/**
	 * 功能说明：现金批量细化处理
	 * 参数: @param Arr 勾选框
	 *      @param waitArr 所有科目
	 * 返回: void
	 */
	public void CashBatchData(String [] Arr,String [] waitArr){
        // Resetting every listed account to 0 must come before setting the checked ones to 1. An
        // id in both arrays ends up flagged; in the reverse order it would be cleared.
        for (int i = 0; i < waitArr.length; i++) {
			String sqlReset = "update GL_Account set iCashFlow=0 where cGUID=?";
			this.updateSql(sqlReset.toString(), new Object[]{waitArr[i]});
		}
		 //3.更新勾选科目的iCashFlow标志为1;
		for (int i = 0; i < Arr.length; i++) {
			String sql = "update GL_Account"+
             " set iCashFlow=1"+
        	 " where cGUID=?";
        	this.updateSql(sql.toString(), new Object[]{Arr[i]});
		}
		
		LogService.log("科目管理","批设置","现金流量项目批设置");		
    }  
	
	/**
	 * 功能说明：
	 *         批设置时检查现金流量标志
	 * 参数: ids 科目GUID,逗号分隔
	 * 参数: names 科目名称,逗号分隔
	 * 返回:HashMap
	 */
	public HashMap chackCashBatchData(String ids,String names ){
		HashMap<String,String> rtnMap = new HashMap<String,String>();
		String [] Arr = ids.split(",");
		String [] ArrName = names.split(",");
		
		for (int i = 0; i < Arr.length; i++) {
			String sql=" select cGUID,cCashItemGUID,cCashSubItemGUID from GL_VoucherLineCashflow"+
					 " where cAcctGUID=?"+
					 " and (cCashItemGUID is not null or cCashSubItemGUID is not null)";
			List  list = this.getList(sql.toString(), new Object[]{Arr[i]});
			if(!list.isEmpty()){
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "科目["+ArrName[i]+"]在制单过程中录入了现金流量项目.\n不能修改!");
				return rtnMap;
			}
		}
		rtnMap.put("rtnflag","true");
		return rtnMap;
	}
	
	
	/**
	 * 功能说明：
	 *         查找科目的级别
	 * 参数: 
	 * 返回: List
	 * 异常：
	 */
	public List getAccountParameter(){
		String sql = "select iLevel from gl_account group by iLevel";
		return this.getList(sql);
	}	
	
	/**
	 * 功能说明：
	 *         查找设置的参数
	 * 参数: 
	 * 返回: List
	 * 异常：
	 */
	public List getAccountParameterInfo(){
		String sql = "select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength," +
		    "CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID " +
		    " and CO_ClassData.cName='科目' order by iLevel";
		return this.getList(sql);
	}	
	
	/**
	 * 功能说明：
	 *         删除设置的参数
	 * 参数: 
	 * 返回: int
	 * 异常：
	 */
	public int delAccountParameter(String id){
		String sql = "delete from  CO_ClassDataCodeLength where cGUID=?";
		int r=this.updateSql(sql.toString(), new Object[]{id});		
		return r;
	}	
		
	/**
	 * 功能说明：
	 *         检查当前科目是否有违规
	 * 参数:  lengths 设置的新的编码方案,tableCode 表代码 , table 表名称
	 * 返回: Map
	 */	
	
	public Map checkAccountParameterIns(String lengths,String tableCode,String table){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		
		//2.获得表中现有的级别数和编码方案
		StringBuffer sql= new StringBuffer();
		sql.append("select max(len(cCode)) maxlength ,min(len(cCode))  minlength ,iLevel from ").append(quoteTableName(table)).append(" group by iLevel order by iLevel asc");		
	
		StringBuffer msg = new StringBuffer();
		List list = this.getList(sql.toString());
			
		if(!list.isEmpty()){
			
			//分割新设置的长度			
			String [] lengthArr=	lengths.split(",");
			int [] length2Arr = new int[lengthArr.length];
			for (int i = 0; i < lengthArr.length; i++) {
				// A non-numeric segment throws NumberFormatException here.
				length2Arr[i]= Integer.parseInt(lengthArr[i]);
			}
			if(length2Arr.length<list.size()){
				rtnMap.put("sucflag","false");
				msg.append("现有数据已经改变，请您确认后再设置编码方案。");
				rtnMap.put("msg",msg+"");
				
				return rtnMap;
			}
			
			int numTem =0;
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map)list.get(i);
				numTem+=length2Arr[i];			
				int maxlen = Integer.parseInt(map.get("maxlength")+"");
				int minlen = Integer.parseInt(map.get("minlength")+"");
				
				//判断最大和最小长度是一样的才可以编码方案
				if(maxlen!=minlen){
					rtnMap.put("sucflag","false");
					msg.append("现有数据中第").
							   append(i+1).append("级代码总长度最大为：").append(maxlen).append("位").
							   append("，最小为：").append(minlen).append("位不能新增编码方案，请您修改后再试。");
					rtnMap.put("msg",msg+"");
					
					return rtnMap;
				}
				
				if(numTem!=maxlen){
					rtnMap.put("sucflag","false");
					msg.append("现有数据中第").
							   append(i+1).append("级代码总长度为：").append(maxlen).append("位，请您确认后再设置编码方案。");
					rtnMap.put("msg",msg+"");
					
					return rtnMap;
				}
			}
		}				
		rtnMap.put("sucflag","true");
		return rtnMap;
	}
	
	/**
	 * Brackets each dot-separated part and doubles any "]" inside it. "dbo.GL_Account" becomes
	 * "[dbo].[GL_Account]" and "a]b" becomes "[a]]b]". The -1 limit keeps empty parts, so "a."
	 * becomes "[a].[]".
	 */
	private String quoteTableName(String name){
		String[] parts = name.split("\\.", -1);
		StringBuffer quoted = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if(i>0){
				quoted.append(".");
			}
			quoted.append("[").append(parts[i].replace("]", "]]")).append("]");
		}
		return quoted.toString();
	}
	
	/**
	 * 功能说明：
	 *         设置参数
	 * 参数: 
	 * 返回: void
	 * 异常：
	 */
	public void initAccountParameter(String lengths){
		List list = this.getAccountParameterInfo();
		String [] lengthArr=	lengths.split(",");
		
		String sqlGetClassGUID = "select cGUID from CO_ClassData" +
			" where CO_ClassData.cName='科目'";
		List ListClassGUID = this.getList(sqlGetClassGUID);
		
		 
		if(!ListClassGUID.isEmpty()){
			Map mapClassGUID = (Map)ListClassGUID.get(0);
			String classGUID = mapClassGUID.get("cGUID")+"" ;
			
			// This check must come before any insert. "".split(",") yields one empty element,
			// which would otherwise be stored as a level-1 length.
			if(lengths.equals("")){
				String sql = "delete from CO_ClassDataCodeLength where cClassDataGUID = ?";		//科目科目类的设置参数的GUID		
				this.updateSql(sql.toString(), new Object[]{classGUID});
				return ;
			}
			
			
			if(list.isEmpty()){
				String sql = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
				for (int i = 1; i <= lengthArr.length; i++) {
					String [] valueArr = new String[5];
					valueArr[0]= SimpleKey.getInstance().genKey();
					valueArr[1]= classGUID;
					valueArr[2]= i+"";
					valueArr[3]= lengthArr[i-1];
					valueArr[4]= "1";
					this.updateSql(sql,valueArr);
				}
			}else{
				int size =list.size();
				for (int j = 1; j <= lengthArr.length; j++) {
					if(j<=size){
						//更新
						String sqlUpadte =  " update CO_ClassDataCodeLength set iLength=? where cClassDataGUID = ?"+" and iLevel="+j;
						this.updateSql(sqlUpadte.toString(), new Object[]{lengthArr[j-1], classGUID});
						
					}else{
						//插入
						String sql = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
						String [] valueArr = new String[5];
						valueArr[0]= SimpleKey.getInstance().genKey();
						valueArr[1]= classGUID;
						valueArr[2]= j+"";
						valueArr[3]= lengthArr[j-1];
						valueArr[4]= "1";
						this.updateSql(sql,valueArr);
					}
				}
				
				//删除多出的级别
				if(size>lengthArr.length){
					String sqlDel ="delete from CO_ClassDataCodeLength where cClassDataGUID =?"+
					" and iLevel > "+lengthArr.length;			
					this.updateSql(sqlDel, new Object[]{classGUID});			
				}
			}	
		}	
	}

	/**
	 * 功能说明：
	 *         查找 行业代码是否存在
	 * 参数: 
	 * 返回: String
	 * 异常：
	 */
	public String checkTradeId(String id){
		String sql = "select cName, cCode from CO_AccountInit where iLeaf=1 and cTradeFinCode=?";
		List list = this.getList(sql, new Object[]{id});
		// Falls back to trade code "00" when this code has no leaf accounts.
		if(list.isEmpty()){
			id="00";
		}
		return id;
	}
	
	/**
	 * 功能说明：
	 *         查找 科目类别树根节点
	 * 参数: 
	 * 返回: List
	 * 异常：
	 */
	public List getAccountTypeViewRoot(String id){
		String sql = "select cName, cCode from CO_AccountTypeInit where iLeaf=1 and cTradeFinCode=?";
		List list = this.getList(sql, new Object[]{id});
		// With no leaf account types for this code, the roots for trade code "00" are returned
		// instead.
		if(list.isEmpty()){
			id="00";
			sql = "select cName, cCode from CO_AccountTypeInit where iLeaf=1 and cTradeFinCode=?";
			list = this.getList(sql, new Object[]{id});
			return list;
		}		
		return list;
	}
	
	/**
	 * 功能说明：
	 *         查找科目是否有根节点数据
	 * 参数: 
	 * 返回: boolean
	 * 异常：
	 */
	public boolean checkAccountViewRoot(String id,String typeCode){
		String sql = "select count(*) num from CO_AccountInit where cTradeFinCode=?" +
		" and cAcctTypeCode=? and cParentCode is null";
		List list = this.getList(sql, new Object[]{id, typeCode});
		// A count query returns one row, so the empty-list branch is only a guard. Any count above
		// zero means root accounts exist.
		if(list.isEmpty()){
			return false;
		}
		Map map = (Map)list.get(0);
		int number =Integer.parseInt(map.get("num")+"");
		if(number==0)
			return false;
		else
			return true;		
	}
	
	/**
	 * 功能说明：
	 *         查找 科目root
	 * 参数: 
	 * 返回: List
	 * 异常：
	 */
	public List getAccountViewRoot(String id,String typeCode){
		String sql = "select cCode from CO_AccountInit where cTradeFinCode=?" +
				" and cAcctTypeCode=? and cParentCode is null";
		List list = this.getList(sql, new Object[]{id, typeCode});			
		return list;
	}
	
	/**
	 * 功能说明：
	 *         查找某科目是否存在子科目
	 * 参数: id          行业代码 
	 *       typeCode    科目类别
	 *       cParentCode 父节点科目代码
	 * 返回: boolean
	 * 异常：
	 */
	public boolean checkAccountViewData(String id,String typeCode,String cParentCode){
		String sql = "select count(*)num from CO_AccountInit where cTradeFinCode=?" +
				" and cAcctTypeCode=? and cParentCode=?";
		List list = this.getList(sql, new Object[]{id, typeCode, cParentCode});
		if(list.isEmpty()){
			return false;
		}
		Map map = (Map)list.get(0);
		int number =Integer.parseInt(map.get("num")+"");
		if(number==0)
			return false;
		else
			return true;	
	}
	
	/**
	 * 功能说明：
	 *         查找科目数据
	 * 参数: id          行业代码 
	 *       typeCode    科目类别
	 *       cParentCode 父节点科目代码
	 * 返回: List
	 * 异常：
	 */
	public List getAccountViewData(String id,String typeCode,String cParentCode){
		String sql = "select cCode,cName,iBalanceDir,iBank,iCash,iJournal from CO_AccountInit where cTradeFinCode=?" +
		" and cAcctTypeCode=? and cParentCode=? order by cCode" ;		
		List list = this.getList(sql, new Object[]{id, typeCode, cParentCode});			
		return list;
	}
		
	/**
	 * 功能说明：
	 *         查找叶子科目数据
	 * 参数: id       行业代码 
	 *       typeCode 科目类别
	 *       cCode    科目代码
	 * 返回: List
	 * 异常：
	 */
	public List getAccountViewDataLeaf(String id,String typeCode,String cCode){
		String sql = "select cCode,cName,iBalanceDir,iBank,iCash,iJournal,iLeaf from CO_AccountInit where cTradeFinCode=?" +
		" and cAcctTypeCode=? and cCode=?" ;		
		List list = this.getList(sql, new Object[]{id, typeCode, cCode});			
		return list;
	}

	/**
	 * 功能说明：
	 *         检查是否初始化
	 * 返回: true 已经初始化了,false 还没有初始化.
	 */
	public boolean checkAccountInit(String id) {
		boolean ifUse=true;
		
		// Only the first matching GL row is read. The result is true only when its iInitState is
		// "1", and false when no row exists.
		String sql_1 ="select iInitState from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		List tea_1 = this.getList(sql_1);		
		ifUse = tea_1.isEmpty()?false:true;
		if(ifUse){
			Map map = (Map)tea_1.get(0);
			if((map.get("iInitState")+"").equals("1")){
				ifUse=true;
			}else{
				ifUse=false;
			}
		}
		return ifUse ;
	}	
	
	/**
	 * 功能说明：
	 *         导入公共报表
	 * 参数:
	 * 返回: void
	 * 异常：
	 */
	public void importPubreport(String cTradeCode,DbSvr dbsvr){
		// Stops before deleting anything if the trade code has no templates.
		String pubsql = "select cGUID,cReportName,cRptBuf,iType,cPath,cFatherId from re_pubtemplate where cFatherId=?";
		List<Map> pubList = this.getList(pubsql,new Object[]{cTradeCode},dbsvr);
		if(pubList==null||pubList.isEmpty())
			return ;
		
		// Existing private reports for both '00' and this trade code are removed, so the inserts
		// below start from an empty set for both.
		String delsql = "delete from re_prireport where cTradeCode='00' or cTradeCode=?";
		this.updateSql(delsql,new Object[]{cTradeCode},dbsvr);
		
		// A non-'00' trade code also gets the '00' templates. Each row's cFatherId is stored as
		// cTradeCode, so those rows stay tagged '00'.
		if(!"00".equals(cTradeCode)){
			String pubSql00 = "select cGUID,cReportName,cRptBuf,iType,cPath,cFatherId from re_pubtemplate where cFatherId='00'";
			List<Map> pubList00 = this.getList(pubSql00,dbsvr);
			pubList.addAll(pubList00);
		}
		// The date string uses the default locale's date format.
		String dMendDate = SimpleDateFormat.getDateInstance().format(Calendar.getInstance().getTime());
		String cCreator = SessionHelper.getCurrentUserId();
		String inssql = "insert into re_prireport (cGUID,cReportName,cRptBuf,cTradeCode,cCreator,iType,dMendDate,cPath) values (?,?,?,?,?,?,?,?)";
		for(Map map : pubList){
			// The template's cGUID is reused as the report's cGUID.
			String cGUID = map.get("cGUID").toString();
			String cReportName = map.get("cReportName").toString();
			String cRptBuf = map.get("cRptBuf") == null ? "" : map.get("cRptBuf").toString();
			String iType = map.get("iType").toString();
			String cPath = map.get("cPath") == null ? "" : map.get("cPath").toString();
			String cFatherId = map.get("cFatherId").toString();
			String[] values = new String[8];
			values[0] = cGUID;
			values[1] = cReportName;
			values[2] = cRptBuf;
			values[3] = cFatherId;
			values[4] = cCreator;
			values[5] = iType;
			values[6] = dMendDate;
			values[7] = cPath;
			this.updateSql(inssql,values,dbsvr);
		}		
	}
	
	public String checkCashFlowTradeId(String id){
		String sql = "select cName, cCode from CO_CashflowItemInit where "+" cTradeFinCode=?";
		List list = this.getList(sql, new Object[]{id});
		// Falls back to trade code "00" when this code has no cash flow items.
		if(list.isEmpty()){
			//返回初始数据
			id="00";
		}
		return id;
	}
	
	public List getCashFlowViewRoot(String id){
		String sql ="select cCode from CO_CashflowItemInit where "+"cTradeFinCode=?" +
			" and cParentCode is null order by cCode";
		List list = this.getList(sql, new Object[]{id});			
		return list;
	}
	
	public boolean checkCashFlowViewData(String id,String cParentCode){
		String sql ="select count(*) num from CO_CashflowItemInit where "+"cTradeFinCode=? " +
		" and cParentCode=?";
		List list = this.getList(sql, new Object[]{id, cParentCode});
		if(list.isEmpty()){
			return false;
		}
		Map map = (Map)list.get(0);
		int number =Integer.parseInt(map.get("num")+"");
		if(number==0)
			return false;
		else
			return true;	
	}
	
	public List getCashFlowViewData(String id,String cParentCode){
		String sql ="select cCode,cName,iflowDirect,iAppend from CO_CashflowItemInit where "+"cTradeFinCode=? " +
		" and cParentCode=?";
		List list = this.getList(sql, new Object[]{id, cParentCode});
		return list;
	}
	
	public List getCashFlowViewDataLeaf(String id,String cCode){
		String sql ="select cCode,cName,iflowDirect,iAppend from CO_CashflowItemInit where "+"cTradeFinCode=?" +
		" and cCode=?";
		List list = this.getList(sql, new Object[]{id, cCode});
		return list;
	}
	
	//根据币别查询精度
	public List getiPrecision(String cCurGUID){
		String sql = "select iPrecision from GL_Currency where cGUID=?";
		List list = this.getList(sql, new Object[]{cCurGUID});
		return list;
	}
	
	
	/**
	 * 功能说明：
	 * 期末业务-增加期间
	 * 参数:  
	 * 返回: int
	 */	
	
	public int addGL_PeriodItem(Table table,String []dictItemArr) {
		int r=-1;
		StringBuffer sql = new StringBuffer();
		StringBuffer nameTem = new StringBuffer();
		StringBuffer valueTem = new StringBuffer();
		
		//修改上一期间的结束日期.
		String endDateMod="";
		String yearMod="";		//上一期间的年
		String monthMod="";
		
		String cCodeLog="";
		
		boolean first=true;
		sql.append("insert into ").append(table.getName()).append(" (");
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field)table.getField().get(i);
			
			if(field.getName().equalsIgnoreCase("dEndDate")){
				endDateMod = dictItemArr[i];		
			}
			
			if(field.getName().equalsIgnoreCase("iYear")){
				yearMod = dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("iMonth")){
				monthMod = dictItemArr[i];
			}
			
			if(first){
				nameTem.append(field.getName());
				valueTem.append("?");
				first=false;
			}else{

				nameTem.append(",").append(field.getName());
				valueTem.append(",?");
			}
		}

		nameTem.append(",iStatus");
		valueTem.append(",?");
		
		sql.append(nameTem).append(")values(").append(valueTem).append(")");
		dictItemArr[dictItemArr.length-1]=SimpleKey.getInstance().genKey();	 //主键
		
		// The copy is one element longer so that iStatus "1" fills the extra placeholder added
		// above.
		String[] dictItemArr2 = new String[dictItemArr.length+1];
		for (int i = 0; i < dictItemArr.length; i++) {
			dictItemArr2[i]=dictItemArr[i];
		}
		dictItemArr2[dictItemArr2.length-1]="1";
		
		r= this.updateSql(sql+"",dictItemArr2);
        
		// After inserting the period, the non-leaf row of the same year takes the new period's end
		// date and month.
		String sqlUpdate ="update "+table.getName()+" set dEndDate=? , iMonth="
		+"?"+" where iYear=?"+" and iLeaf=0";
		
		this.updateSql(sqlUpdate, new Object[]{endDateMod, monthMod, yearMod});
		
		// The first field's value is used as the code written to the log.
		cCodeLog=dictItemArr[0];		
		LogDealing(table,1,cCodeLog,"");
		return r;
	}
	
	/**
	 * 功能说明：汇总
	 *      查找科目对应的汇总科目名称
	 * 参数:  @param id  科目GUID
	 * 返回:	List
	 * 异常:
	 */
	public List summaryRefAccount(String id){
		String sql=" select cName from GL_Account where cGUID=?";
		return this.getList(sql, new Object[]{id});
	}
	
	/**
	 * 功能说明：查找该科目对应的科目代码
	 *        汇总过程中，查找科目；
	 *        当发现一个科目在其上级汇总中设置了相关业务科目的时候
	 *        在下下级的汇总中要查找的科目就不是与该科目同名同级的，
	 *        而是上级汇总中的相关业务科目。否则要先在下下级科目体
	 *        系中找到或者建立同名科目再汇总。
	 */
	public List summaryRefAccount_0(String name , String id0){
	
		// A unique active name is returned directly. When the name is shared, the related account
		// set on summary id0 is preferred if it has the same name; otherwise all matches are
		// returned.
		String sql =" select cCode from GL_Account where cName=? and iStatus=1";
		List list=this.getList(sql, new Object[]{name});
		if(list.isEmpty()){
			return list;
		}else{
		  if(list.size()>1){
			//根据科目GUID查找相关业务科目
			StringBuffer sqlRelated = new StringBuffer();
			sqlRelated.append("select cCode from GL_Account where cGUID=").append
			("(select cRelaAcct from GL_Summary where cGUID=?").append
			(") and cName=?").append(" and iStatus=1 ");
			
			List listRelated =this.getList(sqlRelated.toString(), new Object[]{id0, name});
			
			if(listRelated.isEmpty()){
				return list;
			}else{
				return listRelated;
			}
		  }else{
			return list;
		  }
		}
	}
	
	/**
	 * 功能说明：
	 *         检查当前日期是否与本期间相同
	 * 参数: 
	 * 返回: true 相同;
	 *       false 不相同;
	 *       没有期间数据的时候,返回 true.
	 * 异常：
	 */
	private boolean getcheckLogAndNow(){
		
		boolean test = false;
		if(test)
			return true;
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		
		Date dateLog = new Date(SessionHelper.getLoginDate());
		
		StringBuffer sql=new StringBuffer();
		sql.append("select dBeginDate from GL_Period where iLeaf=1");
		
		List list  = this.getList(sql.toString());
		
		// With no leaf periods the check passes.
		if(list.isEmpty())
			return true;
		
		// True only when the login date equals a leaf period's begin date exactly. Both values
		// must fall at the same instant, so the login date must carry no time of day. Unparseable
		// dates are printed and skipped.
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map)list.get(i);
			String date = map.get("dBeginDate")+"";
			try {
				Date dateT=sdf1.parse(date.split(" ")[0]+"");
				
				if(dateLog.before(dateT)||dateLog.after(dateT))
					continue;
				else
					return true;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	private void updateDepCompGuid(String id,DbSvr dbsvr){
		// Stamps the department with the company returned by commonDealing.
		String cOrg=commonDealing.getComPany();
		StringBuffer insSql = new StringBuffer();
		insSql.append("update CM_Department set ccompguid=?").
		append(" where cGUID=?") ;
		this.updateSql(insSql.toString(), new Object[]{cOrg, id}, dbsvr); 
	}
	
	
	/**
	 * The department's path is its parent's cPathCode plus "." plus a free three-digit suffix.
	 * With no parent row, the path is just the suffix.
	 */
	public void updateDepCodePath(String id,DbSvr dbsvr){
		StringBuffer sqlGetPath =new StringBuffer();
		sqlGetPath.append("select cPathCode from CM_Department where cGUID=")
		          .append("(select cParentID from CM_Department where cGUID=?").append(")");
		
		List listPath = this.getList(sqlGetPath.toString(),new Object[]{id},dbsvr);
		if(listPath.isEmpty()){
			rollSetCodePath("", id,dbsvr);
		}else{
			Map map = (Map)listPath.get(0);
			rollSetCodePath(map.get("cPathCode")+".", id,dbsvr);
		}	
	}
	
	/**
	 * 功能说明：
	 *     检查往来科目有没有往来辅助项目
	 * true  有
	 * false 没有
	 */
	public boolean checkHasAccItem(String id){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from GL_AccountLine where cAcctGUID=?");
		List list= this.getList(sql.toString(), new Object[]{id});
		if(list.isEmpty())
			return false;
		else
			return true;
	}
	
	
	/**
	 * Tries the suffixes 000 to 999 under parentPath and assigns the first one no department uses
	 * yet. Numbers are zero-padded to three digits, so 5 becomes "005", 42 becomes "042" and 123
	 * stays "123". With parent path "001." the candidates are "001.000", "001.001" and so on. If
	 * all 1000 are taken, the department is left unchanged.
	 */
	private void rollSetCodePath(String parentPath ,String id,DbSvr dbsvr){
		
		for (int i = 0; i < 1000; i++) {
			StringBuffer sql =new StringBuffer();
			
			StringBuffer num  =new StringBuffer();
			if(i<10){
				num.append("00").append(i);
			}else if(i<100){
				num.append("0").append(i);
			}else{
				num.append(i);
			}
			
			StringBuffer newPath =new StringBuffer();
			newPath.append(parentPath).append(num);
			
			sql.append("select cPathCode from CM_Department where cPathCode=?");
			
			List list = this.getList(sql.toString(),new Object[]{newPath.toString()},dbsvr);
			if(list.isEmpty()){
				StringBuffer insSql = new StringBuffer();
				insSql.append("update CM_Department set cPathCode=?").
				append(" where cGUID=?") ;
				this.updateSql(insSql.toString(), new Object[]{newPath.toString(), id}, dbsvr);
				return;
			}
		}
	}
}
