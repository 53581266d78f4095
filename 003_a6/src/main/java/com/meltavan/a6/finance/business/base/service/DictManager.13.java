package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.dealing.ParameterDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import java.util.List;
import java.util.Map;

/**
 * 基础字典处理类
 */
@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
public class DictManager extends SqlPlugin {
	private GL_AccountDealing accountDealing;
	private ParameterDealing parameterDealing;
	private CommonDealing commonDealing;

	/**
	 * 辅助核算项内置属性处理
	 * 
	 */
	private void setParameter(String code, int level){
		DbSvr dbsvr = DbSvr.getDbService(null);
		// With no level-1 length configured, no level lengths are recorded at all.
		if(accountDealing.getCodeLength(1) == -1){
			return;
		}
		// A length is recorded only for a level that has none yet. It is the code length minus the
		// total of all shallower levels, e.g. a total of 4 for the shallower levels and code
		// "010203" store length 2 for this level.
		if(accountDealing.getCodeLength(level) == -1){
			//现在的编码长度
			int num = accountDealing.getCodeLengthTotal(level-1);
			if(num != -1){
				// A code no longer than the shallower levels' total inserts nothing.
				if(code.length() > num){
					int lengthTem = code.length() - num;
					String classLengGuid = accountDealing.getClassGuid(dbsvr);
					String sqlLevel = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
					String[] levelValue = {
							SimpleKey.getInstance().genKey(),classLengGuid,level+"" ,lengthTem+"",1 +""};
					updateSql(sqlLevel, levelValue);
				}
			}
		}
	}
	
	/**
	 * 基本档案内置属性处理
	 * 
	 */
	public void  setParameter(String code, int level,String tableCode,DbSvr dbsvr){
		if(parameterDealing.getCodeLength(1,tableCode) == -1){
			return;
		}
		if(parameterDealing.getCodeLength(level,tableCode) == -1){
			//现在的编码长度
			int num = parameterDealing.getCodeLengthTotal(level-1,tableCode);
			if(num != -1){
				if(code.length() > num){
					int lengthTem = code.length() - num;
					//判断更新哪个表，部门需记录公司
					String classLengGuid = parameterDealing.getClassGuid(tableCode,dbsvr);
					// Department length rows also carry the company GUID in ccompguid, while other
					// tables' rows do not.
					if(tableCode.equalsIgnoreCase("Department")){
						String cOrg = commonDealing.getComPany();
						String sqlLevel = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus,ccompguid)values(?,?,?,?,?,?)";
						String[] levelValue = {SimpleKey.getInstance().genKey(),classLengGuid,level+"" ,lengthTem+"",1 +"",cOrg};
						updateSql(sqlLevel, levelValue);
					}else{
						String sqlLevel = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
						String[] levelValue = {SimpleKey.getInstance().genKey(),classLengGuid,level+"" ,lengthTem+"",1 +""};
						updateSql(sqlLevel, levelValue);
					}
				}
			}
		}
	}
	
	/**
	 * 记日志
	 * 
	 */
	public void LogDealing(Table table,int flag,String cCodeLog,String description){
		// flag 1 to 5 are add, edit, delete, disable and enable; any other value logs nothing. The
		// label is always the first field's display name.
		if(flag==1){//增加
			
			// For exchange rates cCodeLog is a currency GUID and is replaced by the currency name.
			// If no currency matches, nothing is logged.
			if(table.getName().equalsIgnoreCase("GL_ExchangRate")){
				String logSql = " select cName from GL_Currency where cGUID=?";
				List logList = getList(logSql, new Object[]{cCodeLog});
				if(!logList.isEmpty()){
					cCodeLog = ((Map)logList.get(0)).get("cName")+""; 
					LogService.log(table.getCnname(), "新增","操作:新增 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog); 
				}
			}else{
				LogService.log(table.getCnname(), "新增","操作:新增 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog); 
			}
		}else if(flag==2){//编辑
			
			if(table.getName().equalsIgnoreCase("GL_ExchangRate")){
				String logSql = " select cName from GL_Currency where cGUID=?";
				List logList = getList(logSql, new Object[]{cCodeLog});
				if(!logList.isEmpty()){
					cCodeLog = ((Map)logList.get(0)).get("cName")+""; 
					LogService.log(table.getCnname(), "修改","操作:修改 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog); 
				}
			}else{
				LogService.log(table.getCnname(), "修改","操作:修改 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog); 
			}
		}else if(flag==3){//删除
			
			if(table.getName().equalsIgnoreCase("GL_ExchangRate")){
				String logSql = " select cName from GL_Currency where cGUID=?";
				List logList = getList(logSql, new Object[]{cCodeLog});
				if(!logList.isEmpty()){
					cCodeLog = ((Map)logList.get(0)).get("cName")+""; 
					LogService.log(table.getCnname(), "删除","操作:删除 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog);
				}
			}else{
				LogService.log(table.getCnname(), "删除","操作:删除 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog);
			}
		}else if(flag==4){//禁用
			LogService.log(table.getCnname(), "禁用","操作:禁用 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog); 
		}else if(flag==5){//启用
			LogService.log(table.getCnname(), "启用","操作:启用 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog);
		}
	}
	
	/**
	 * 获取版本号
	 */
	public static String getVersion(){
		String vVersion = "";
		vVersion = AccountsUtil.getSysVertionCode();
		return vVersion;
	}
	public static void main(String[] args) {
	}

	/**
	 * 获取 会计科目 是否是 往来科目
	 */
	public String getIContactString(String id ,int flag){
		StringBuffer rtnStr = new StringBuffer();
		
		//获取会计科目对应的核算项目
		StringBuffer sql = new StringBuffer();
		sql.append("select cName from GL_AcctItemType where cGUID in ")//核算项目
				.append("(select cAcctItemTypeGUID from GL_AccountLine where cAcctGUID=?)");
		// flag 0 keeps only item types bound to CM_Customer or CM_Supplier, and any other flag
		// keeps the rest. The condition applies to GL_AcctItemType, outside the subquery.
		if(flag==0){
			sql.append(" and (cSQLTableName='CM_Customer' or cSQLTableName='CM_Supplier' )");
		}else{
			sql.append(" and (cSQLTableName!='CM_Customer' and  cSQLTableName!='CM_Supplier' )");
		}
		
		List list = getList(sql.toString(), new Object[]{id});
		// Names are joined with a trailing "." each, e.g. "客户.供应商."; "否" is returned when none
		// match.
		if(!list.isEmpty()){
			for(int i = 0;i<list.size();i++){
				Map map = (Map)list.get(i);
				rtnStr.append(map.get("cName")).append(".");
			}
			return rtnStr.toString();
		}else{
			return "否";
		}
	}
	
	/**
	 * 删除工资类
	 * 如果删除最后一条记录（当前工资类），更新账套年，工资当前期间
	 */
	private void updSysByDelWa_Class(Table table,String id){

		boolean updFlag = false;
		List temp = getSysinitByWa();
		String sql = "select iCurYear,iCurMonth from WA_Class where cGUID=?";
		List lWaClass = getList(sql, new Object[]{id});
		Map mWaClass = (Map)lWaClass.get(0);
		String iCurYear = mWaClass.get("iCurYear")+"";//需要删除的工资类的年
		String iCurMonth = mWaClass.get("iCurMonth")+"";//需要删除工资类的月
		if(temp==null||temp.isEmpty()){
			return ;
		}
		Map mTemp = (Map)temp.get(0);
		// The period only moves when the deleted class sits exactly on the current WA year and
		// month in CO_SysInit.
		if(iCurYear.equals(mTemp.get("iYear")+"")&&iCurMonth.equals(mTemp.get("iMonth")+"")){
			updFlag=true;
		}
		if(updFlag){//如果删除的为当前工资的分类，此时要更新CO_SysInit中算帐期间，月替换为月最小值
			//选取工资类最小月，此最小月即为下一期间
			String sql_0 = "select min(iCurMonth) iCurMonth from WA_Class where cGUID!=? and iCurYear="+iCurYear;
			String iCurMonthMin = ((Map)getList(sql_0, new Object[]{id}).get(0)).get("iCurMonth")+"";//将iCurMonth最小值放入，则即为下一期间
			// min() over no remaining rows yields null, which the string concatenation turns into
			// "null", so the period is left unchanged.
			if("null".equalsIgnoreCase(iCurMonthMin)){//为"null"说明，减少的为最后唯一一条记录，直接返回
				return ;
			}
			//将当前月至下一期间之前的期间结帐
			String sql_1 = "insert into CO_SysClosing(cGUID,cSubSysCode,iYear,iMonth,cTimeStamp) values(?,?,?,?,?) ";
			int x = Integer.parseInt(iCurMonthMin);
			int y = Integer.parseInt(iCurMonth);
			// Example: deleting the class at month 3 when the other classes' earliest month is 5
			// closes months 3 and 4 and sets iMonth to 5. If that minimum is not later than the
			// deleted month, no closing rows are written but iMonth is still set to it.
			int z = x-y;
			for(int i = 0;i<z;i++){
				// Each closing row gets a fresh key and a nanoTime value as its timestamp.
				String[] updCloseArr = {SimpleKey.getInstance().genKey(),"WA",iCurYear,y+i+"",System.nanoTime()+""};
				updateSql(sql_1, updCloseArr);
			}
			
			//当前期间设为当前期间最小值
			String sql_2 = "update CO_SysInit set iMonth="+x+" where cSubSysCode='WA'";
			updateSql(sql_2);
			
		}
	}
	
	//查看工资系统是否启用
	public List getSysinitByWa(){
		List iDate = null;
		String sql = "select iYear,iMonth from CO_SysInit where cSubSysCode='WA'";
		iDate = getList(sql);
		return iDate;
	}
	 
	private void updFreePTSectionElement(String displayName,String condition){
		//更新PT_SectionElement
		StringBuffer sbUpd = new StringBuffer();
		sbUpd.append("update PT_SectionElement set cDisplayName = ? where WidgetId = ?");
		updateSql(sbUpd.toString(), new Object[]{displayName, condition});
	}
	
	private void updFreePTEnum(String displayName,String condition){
		//更新PT_Enum
		StringBuffer sbUpd = new StringBuffer();
		sbUpd.append("update PT_Enum set cName = ? where cGUID = ?");
		updateSql(sbUpd.toString(), new Object[]{displayName, condition});
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) { 
		
		// Submission is handled entirely by the transactional method.
		this.doSubmitInTransaction(form, dataMsgBus);
		
	}

	@Override
	public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus) {
		//新增总账科目初始化金额
		if(dataMsgBus.isAction("ExecSetInit_GL_Account")){
			// Concatenating with "" turns a missing bus value into the string "null" rather than
			// null.
			String id = dataMsgBus.getValue("id")+"";
			DbSvr dbsvr = (DbSvr)dataMsgBus.getValue("DbSvr");
			ExecGL_Account_setInit(id, dbsvr); 
			return;
		}
		//有往来明细设为否，修改往来科目需做的
		if(dataMsgBus.isAction("ExecGL_AccountModefy_no_GL_AcctItem")){
			String id = dataMsgBus.getValue("id")+"";
			String parentId = dataMsgBus.getValue("parentId")+"";
			String cCodeMod = dataMsgBus.getValue("cCodeMod")+"";
			String cNameMod = dataMsgBus.getValue("cNameMod")+"";
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			String AccountLine  = dataMsgBus.getValue("AccountLine")+"";
			String cTimeStamp  = dataMsgBus.getValue("cTimeStamp")+"";
			// Exceptions from the account handlers are printed and not rethrown to the caller.
			try {
				ExecGL_AccountModefy_no_GL_AcctItem(id, parentId, cCodeMod, cNameMod, table, dictItemArr, AccountLine,cTimeStamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		//有往来明细设为是，修改往来科目需做的
		}else if(dataMsgBus.isAction("ExecGL_AccountModefy_has_GL_AcctItem")){
			String id = dataMsgBus.getValue("id")+"";
			String parentId = dataMsgBus.getValue("parentId")+"";
			String cCodeMod = dataMsgBus.getValue("cCodeMod")+"";
			String cNameMod = dataMsgBus.getValue("cNameMod")+"";
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			String AccountLine  = dataMsgBus.getValue("AccountLine")+"";
			String cTimeStamp  = dataMsgBus.getValue("cTimeStamp")+"";
			try {
				ExecGL_AccountModefy_has_GL_AcctItem(id, parentId, cCodeMod, cNameMod, table, dictItemArr, AccountLine,cTimeStamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		//新增一条总账科目记录
		}else if(dataMsgBus.isAction("ExecGL_AccountAddOne")){
			String id = dataMsgBus.getValue("id")+"";
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			String AccountLine = dataMsgBus.getValue("AccountLine")+"";
			String cTimeStamp = dataMsgBus.getValue("cTimeStamp")+"";
			try {
				ExecGL_AccountAddOne(id,table,dictItemArr,AccountLine,cTimeStamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		//更新GL_Account 记录
		}else if(dataMsgBus.isAction("ExecGL_AccountEditOne")){
			String id = dataMsgBus.getValue("id")+"";
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			String AccountLine = dataMsgBus.getValue("AccountLine")+"";
			try {
				ExecGL_AccountEditOne(id, table, dictItemArr,AccountLine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(dataMsgBus.isAction("ExecdelItems")){
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			try {
				this.ExecdelItems(table, dictItemArr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}

}
