package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.a6.finance.business.report.service.ReportService;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.DataMsgBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Initialises the general ledger account types, accounts, periods and voucher
 * types from the init tables, and builds the account and table lookup queries.
 */
public class DictManager extends SqlPlugin {

	private List thelist = null;
	/**
	 * 初始化会计科目分类
	 * id  交易代码
	 * */
	public boolean setInit_GL_AccountType(String id) {
		String sqlTypeSel = "select * from " + "CO_AccountTypeInit where cTradeFinCode=? order by cCode";//科目分类
		String sqlTypeInsert = "";
		boolean returnflag = true;
		try {
			List listType = this.getList(sqlTypeSel, new Object[] { id });
			String[] TypeArr = null;
			if (listType.isEmpty()) {
				id = "00";//取00
				sqlTypeSel = "select * from " + "CO_AccountTypeInit where cTradeFinCode=? order by cCode";//科目分类
				listType = this.getList(sqlTypeSel, new Object[] { id });
			}
			if (!listType.isEmpty()) {
				Map mapType = null;
				for (int k = 0; k < listType.size(); k++) {
					mapType = (Map) listType.get(k);
					if ((mapType.get("iProLo") + "").equals("1")) {
						TypeArr = new String[9];
						sqlTypeInsert = "insert into  GL_AccountType(cGUID,cCode,cName,cNameEn,iLeaf,cParentID,iStatus,iRight,iProLo)values(?,?,?,?,?,?,?,?,?)";
						TypeArr[8] = "1";
					} else {
						sqlTypeInsert = "insert into  GL_AccountType(cGUID,cCode,cName,cNameEn,iLeaf,cParentID,iStatus,iRight)values(?,?,?,?,?,?,?,?)";
						TypeArr = new String[8];
					}
					TypeArr[0] = SimpleKey.getInstance().genKey();
					TypeArr[1] = mapType.get("cCode") + "";
					TypeArr[2] = mapType.get("cName") + "";
					TypeArr[3] = mapType.get("cNameEn") + "";
					TypeArr[4] = mapType.get("iLeaf") + "";
					TypeArr[5] = "000000";
					TypeArr[6] = "1";
					TypeArr[7] = mapType.get("iRight") + "";
						this.updateSql(sqlTypeInsert, TypeArr);
				}
			} else {
				returnflag = false;
			}
			return returnflag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
	}
	

	public String GL_Account_setInit(String id, DbSvr dbsvr){
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecSetInit_GL_Account");
		dataMsgBus.send("id", id);
		dataMsgBus.send("DbSvr", dbsvr);
		this.doSubmitAction(null, dataMsgBus);
		return "true";
	}
	
	/**
	 * 初始化会计科目
	 * @param id
	 * @param dbsvr
	 * @return
	 */
	public String ExecGL_Account_setInit(String id, DbSvr dbsvr) {
		String id_11 = id;
		String id_22 = "";
		StringBuffer sql_22 = new StringBuffer("select cTradeFinCode from CO_CorporationInfo");
		List list_22 = this.getList(sql_22.toString());
		if(!list_22.isEmpty()){
			id_22 = ((Map) list_22.get(0)).get("cTradeFinCode")+"";
		}
		String sqlBeforeImport = "delete from gl_accountBook";//先清空已存在的数据
		String sqlBeforeImport2 = "delete from GL_AccountLine";//先清空已存在的数据
		this.updateSql(sqlBeforeImport);
		this.updateSql(sqlBeforeImport2);
		String sql_0 = "select * from "
			+ "GL_AccountType where iLeaf=1 ";//取出末级科目分类
		String sqlTypeSel = "select cCode from "
			+ "CO_AccountInit where cTradeFinCode=? order by cCode";//行业科目
		String typeGUID = "";
		String GUID = "";
		try {
			List listType = this.getList(sqlTypeSel, new Object[] { id });
			if (listType.isEmpty()) {
				id = "00";//取00
			}
			this.clearGL_AccountType();
			boolean typeFlag = this.setInit_GL_AccountType(id);
			if (!typeFlag) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		List list_0 = this.getList(sql_0);
		try {
			if (!list_0.isEmpty()) {
				thelist = new ArrayList();
				Map m_0 = null;
				for (int i = 0; i < list_0.size(); i++) {
					m_0 = (Map) (list_0.get(i));
					String[] AccountTypeArr = new String[8];
					AccountTypeArr[0] = m_0.get("cGUID") + "";
					typeGUID = AccountTypeArr[0];
					AccountTypeArr[1] = m_0.get("cCode") + "";
					AccountTypeArr[2] = m_0.get("cName") + "";
					AccountTypeArr[3] = m_0.get("cNameEn") + "";
					AccountTypeArr[4] = m_0.get("iLeaf") + "";
					AccountTypeArr[5] = "000000";
					AccountTypeArr[6] = "1";
					AccountTypeArr[7] = "1";
					String insInfo = "cGUID;cCode;cName;cFullName;iLevel;iBalanceDir;iLeaf;cAcctTypeGUID;iBank;iCash;iJournal;cVersion;cParentID;iStatus;iAdjustRate;iCashFlowDir;iBookType;cFullCode";
					try {
						String sql_1 = "select * from CO_AccountInit\twhere  (cParentCode is NULL) and(cTradeFinCode=?"
								+ ")and(cAcctTypeCode=?) order by cCode";

						List list_1 = this.getList(sql_1, new Object[] { id, AccountTypeArr[1] });
						Object[] AccountArr = null;
						Map m_1 = null;
						Eso eso1;
						 Crud crud;
						if (!list_1.isEmpty()) {
							for (int j = 0; j < list_1.size(); j++) {
								m_1 = (Map) (list_1.get(j));
								AccountArr = null;
								AccountArr = new Object[18];
								GUID = SimpleKey.getInstance().genKey();
								AccountArr[0] = GUID; //cGUID
								AccountArr[1] = m_1.get("cCode") + "";//cCode
								AccountArr[2] = m_1.get("cName") + "";//cName
								AccountArr[3] = AccountArr[2];//cFullName
								AccountArr[4] = m_1.get("iLevel") + "";//iLevel
								AccountArr[5] = m_1.get("iBalanceDir") + "";//iBalanceDir
								AccountArr[6] = m_1.get("iLeaf") + "";//iLeaf
								AccountArr[7] = typeGUID;//cAcctTypeGUID
								AccountArr[8] = m_1.get("iBank") + "";//iBank
								AccountArr[9] = m_1.get("iCash") + "";//iCash
								AccountArr[10] = m_1.get("iJournal") + "";//iJournal
								AccountArr[11] = m_1.get("cVersion") + "";//cVersion
								AccountArr[12] = "000000";//cParentID
								AccountArr[13] = "1";//iStatus
								AccountArr[14] = "0";//iAdjustRate
								AccountArr[15] = "0";//iCashFlowDir
								AccountArr[16] = "1";//iBookType
								AccountArr[17] = AccountArr[1] + ".";//cFullCode
							
								crud = new Crud("GL_Account");
								crud.define(insInfo, AccountArr);
								eso1 = crud.getInsertEso();
								thelist.add(eso1);
								if (AccountArr[6].toString().equals("0")) {
									this.setAcctInit(false,
											typeGUID,
											GUID,
											id, AccountArr[1] + "", AccountArr[3] + "", AccountArr[17]+"", insInfo);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						return null;
					} 
				}
				try {
					DbSvr.getDbService(null).executeAllEso(thelist);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			String sql_11 = "update CO_CorporationInfo set cTradeFinCode=?";
			this.updateSql(sql_11, new Object[] { id_11 });
			this.testFresh_2();
			
			// 按新旧行业代码导入报表
			DataMsgBus bus = new DataMsgBus();
			bus.send("cTradeCode", id_11);
			bus.send("oldCTradeCode",id_22);
            ReportService reportService = new ReportService();
            reportService.importTradeCodeReport(DbSvr.getDbService(null), bus);
			
			this.specAddGL_AccountSetGL_AccountBook(dbsvr);
			if(id_11.equals("12") && !id_22.equals("12")){
				this.setInit_GL_CashFlowItem("12",dbsvr);
			}else if(!id_11.equals("12") && id_22.equals("12")){
				this.setInit_GL_CashFlowItem("00",dbsvr);
			}
			if("010".equalsIgnoreCase(id_11)){
				this.setTransferVoucherInit(dbsvr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		LogService.log("科目管理", "导入", "导入");

		return "true";
	}
	
	/**
	 * 递归导入下级科目
	 * @param typeGUID
	 * @param GUID
	 * @param cTradeFinCode
	 * @param cCode
	 * @param cName
	 * @param cFullCode
	 * @param insInfo
	 */
	public void setAcctInit(boolean iSpecFlagTem,String typeGUID, String GUID, String cTradeFinCode,
			String cCode, String cName, String cFullCode, String insInfo) {
		String sql = "select * from CO_AccountInit where cParentCode=?"
				+ " and cTradeFinCode=?" + " order by cCode";
		List list = this.getList(sql, new Object[] { cCode, cTradeFinCode });
		String newGUID="";
		try {
			Object[] AccountArr;
			if(list.isEmpty()){
				return;
			}
			String AccountGUID = "";
			AccountGUID = GUID;
			Map m = null;
			Eso eso1;
			Crud crud;
				for (int i = 0; i < list.size(); i++) {
					m = ((Map) (list.get(i)));
					
					
					AccountArr = null;
					AccountArr = new Object[18];
					newGUID = SimpleKey.getInstance().genKey();
					AccountArr[0] = newGUID; //cGUID
					AccountArr[1] = m.get("cCode") + "";//cCode
					AccountArr[2] = m.get("cName") + "";//cName
					AccountArr[3] = cName + "-" + AccountArr[2];//cFullName
					AccountArr[4] = m.get("iLevel") + "";//iLevel
					AccountArr[5] = m.get("iBalanceDir") + "";//iBalanceDir
					AccountArr[6] = m.get("iLeaf") + "";//iLeaf
					AccountArr[7] = typeGUID;//cAcctTypeGUID
					AccountArr[8] = m.get("iBank") + "";//iBank
					AccountArr[11] = m.get("cVersion") + "";//cVersion
					AccountArr[12] = AccountGUID;//cParentID
					AccountArr[13] = "1";//iStatus
					AccountArr[14] = "0";//iAdjustRate
					AccountArr[15] = "0";//iCashFlowDir
					AccountArr[16] = "1";//iBookType
					AccountArr[9] = m.get("iCash") + "";//iCash
					AccountArr[10] = m.get("iJournal") + "";//iJournal
					AccountArr[17] = cFullCode + AccountArr[1].toString().substring(cCode.length(),AccountArr[1].toString().length()) + ".";//cFullCode
					
					crud = new Crud("GL_Account");
					crud.define(insInfo, AccountArr);
					eso1 = crud.getInsertEso();
					thelist.add(eso1);
					if (AccountArr[6].toString().equals("0")) {
						this.setAcctInit(iSpecFlagTem,typeGUID,
								AccountArr[0] + "",
								cTradeFinCode, AccountArr[1]
										+ "", AccountArr[3] + "", AccountArr[17] + "", insInfo);
					}
				}
		} catch (Exception e) {
                                
			e.printStackTrace();
		}
	}
	
	

	
	/**
	 * 专业科目初始化
	 * */
	public void setTransferVoucherInit(DbSvr db){
		db.execute("gl_base_acctimport.transferVoucherInsert");
		db.execute("gl_base_acctimport.transferVoucherLineInsert0");
		db.execute("gl_base_acctimport.transferVoucherLineInsert1");
		db.execute("gl_base_acctimport.transferVoucherLineUpdate");
	}
	/**
	 * 查询tableName表的明细
	 * @param tableName
	 * @return
	 */
	public List checkEmpty(String tableName){
		String sql = "select cGUID from "+tableName+"";
		return this.getList(sql);
	}
	/**
	 * 计算每月的天数
	 * @param month
	 * @param iYear
	 * @return
	 */
	private int getDayOfMonth(int month,int iYear){
		int day = 0;
		if(month == 1 || month == 3 || month == 5 || month == 7 || month ==8 || month ==10 || month == 12)
		{
			day = 31;
		}
		if(month == 4 || month == 6 || month == 9 || month == 11 )
		{
			day = 30;
		}
		if(month==2){
			if((iYear%4 == 0 && iYear%100 != 0) || iYear % 400 == 0){
				day = 29;
			}else{
				day = 28;
			}
		}
		return day;
	}
	/**
	 * 增加新年度会计期间
	 * @param iYear
	 * @return
	 */
	public String setInit_GL_PeriodOneyear(int iYear){
		int iYearTem=iYear;
		String sql = "insert into " + "gl_period (cGUID,iYear,iMonth,dBeginDate,dEndDate,iStatus,cParentID,iLeaf)values(?,?,?,?,?,?,?,?)";
		for (int i = 0; i < 1; i++) {
			int month;
			int day;
			String[] dictItemArr = new String[8];
			dictItemArr[0] = SimpleKey.getInstance().genKey();
			dictItemArr[1] = iYear + "";//iYear
			dictItemArr[2] = "12";//iMonth
			dictItemArr[3] = iYear + "-01-01 00:00:00.000"; //dBeginDate
			dictItemArr[4] = iYear + "-12-31 00:00:00.000";//dEndDate
			dictItemArr[5] = "1"; //iStatus
			dictItemArr[6] = "000000";//cParentID
			dictItemArr[7] = "0";//iLeaf
			this.updateSql(sql, dictItemArr);
			for (int j = 0; j < 12; j++) {
				day = 0;
				month = j + 1;//iMonth
				String[] dictItemArr_0 = new String[8];
				dictItemArr_0[0] = SimpleKey.getInstance().genKey();
				dictItemArr_0[1] = iYear + "";//iYear
				dictItemArr_0[2] = month + "";//iMonth
				dictItemArr_0[3] = iYear + "-" + dictItemArr_0[2] + "-01 00:00:00.000"; //dBeginDate
				if(month == 1 || month == 3 || month == 5 || month == 7 || month ==8 || month ==10 || month == 12)
				{
					day = 31;
				}
				if(month == 4 || month == 6 || month == 9 || month == 11 )
				{
					day = 30;
				}
				if(month==2){
					if((iYear%4 == 0 && iYear%100 != 0) || iYear % 400 == 0){
						day = 29;
					}else{
						day = 28;
					}
				}
				dictItemArr_0[4] = iYear + "-" + dictItemArr_0[2] + "-" + day + " 00:00:00.000";//dEndDate
				dictItemArr_0[5] = "1"; //iStatus
				dictItemArr_0[6] =dictItemArr[0];//cParentID
				dictItemArr_0[7] = "1";//iLeaf
				this.updateSql(sql, dictItemArr_0);
			}
			iYear++;
		}
		LogService.log("会计期间","新增","新增"+iYearTem+"年度会计期间");
		return null;
	}
	
    /**
     * 查找记账凭证的限制科目
     * @param cNameString
     * @param id
     * @return
     */
    public List getcAcctLimit(String cNameString, String id) {
    	StringBuffer sql0 = new StringBuffer();
    	sql0.append("select cAcctLimit from GL_VoucherType where cGUID=?");
        List list0 = this.getList(sql0.toString(), new Object[] { id });
        if(!list0.isEmpty()){
             Map map0;
            map0 = (Map) list0.get(0);
            cNameString = (String) (map0.get("cAcctLimit")+"");
            if(!cNameString.equals("")){
            	 String[] cNameArr;
            	 String sql = "select cGUID,cName from GL_Account where ";
                 StringBuffer whereSql = new StringBuffer();
                 boolean first = true;
                 cNameArr = cNameString.split(",");
                 for(int i=0;i<cNameArr.length;i++){
                	 if(first){
                		 whereSql.append("( cGUID=? ");
                		 first = false;
         			}else{
         				 whereSql.append(" or cGUID=? ");
         			}
                 }
                 sql = sql+whereSql.toString()+")"+" and iStatus=1";
                 return this.getList(sql, cNameArr);
            }else{
            	return null;
            }
        }else{
        	return list0;
        }
    }
    
    /**
     * 根据科目GUID查找科目名称
     * @param cGUIDString
     * @return
     */
    public List getAccName(String cGUIDString) {
    	 String[] cGUIDArr;
    	 String sql = "select cName from GL_Account where ";
         StringBuffer whereSql = new StringBuffer();
         boolean first = true;
         cGUIDArr = cGUIDString.split(",");
         for(int i=0;i<cGUIDArr.length;i++){
        	 if(first){
        		 whereSql.append(" cGUID=? ");
        		 first = false;
			}else{
				 whereSql.append(" or cGUID=? ");
			}
         }
         sql = sql+whereSql.toString();
         return this.getList(sql, cGUIDArr);
    }
    
    /**
     * 插入记帐凭证字默认值
     * @param AccArr
     * @return
     */
    public int setGL_VoucherTypeInit(String[] AccArr){
    	int r = -1;
    	String sql = "insert into GL_VoucherType(cGUID,cCode,cName,iDefault,iStatus,iVoucherLimit)values(?,?,?,?,?,?)";
    	r = this.updateSql(sql,AccArr);
		return r;
	}
    
    /**
     * 根据新增的字段查询结果
     * @param table
     * @param cCode
     * @param cName
     * @return
     */
    public List searchCell(Table table,String cCode,String cName,String cCodeField,String cNameField){
    	Field field;
    	StringBuffer tem = new StringBuffer();
    	StringBuffer sql ;
    	List params = new ArrayList();
    	boolean first = true;
		for (int i = 0; i < table.getField().size(); i++) {
			field = (Field) (table.getField().get(i));
			if (first) {
				tem.append(field.getName());
				first = false;
			}
			else {
				tem.append(",").append(field.getName());
			}
		}
    	if(table.getName().equalsIgnoreCase("GL_Account")){
    		sql = new StringBuffer();
	    	sql.append("select ")
	    		.append(tem.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode =? or cName=?");
    		String obj[] = new String[2];
    		obj[0]=cCode;
    		obj[1]=cName;
    		return this.getList(sql.toString(),obj);
    	}
    	// 按版本过滤辅助核算类型
    	else if (table.getName().equalsIgnoreCase("GL_AcctItemType")||table.getName().equalsIgnoreCase("PR_AcctItemType")){
    		sql = new StringBuffer();
    		String VersionCode = DictManager.getVersion();
    		if (VersionCode.equalsIgnoreCase("S")){
	    		sql.append("select ")
	    		.append(tem.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and iStatus=1 and cVersion like '%S%' order by cCode");
	    		params.add("%" + cCode + "%");
	    		params.add("%" + cName + "%");
    		}
    		else if(VersionCode.equalsIgnoreCase("B")){
    			sql.append("select ")
	    		.append(tem.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and cGUID in (select top 4 cGUID from GL_AcctItemtype where iStatus=1 order by cGUID asc) and iStatus=1");
	    		params.add("%" + cCode + "%");
	    		params.add("%" + cName + "%");
    		}
    		else if(VersionCode.equalsIgnoreCase("G")){
    			sql.append("select ")
	    		.append(tem.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and iStatus=1 and cVersion like '%G%' order by cCode");
	    		params.add("%" + cCode + "%");
	    		params.add("%" + cName + "%");
    		}
    	}
    	else if (table.getName().equalsIgnoreCase("MA_Workcenter")){//工作中心，包括按部门查询
    		sql = new StringBuffer();
	    	sql.append("select ")
	    		.append(tem.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and cDeptGUID in(select cGUID from CM_Department")
	    		.append(" where cCode like ? and cName like ?")
	    		.append(") order by cCode");
	    	params.add("%" + cCode + "%");
	    	params.add("%" + cName + "%");
	    	params.add("%" + cCodeField + "%");
	    	params.add("%" + cNameField + "%");
    	}
    	else if (table.getName().equalsIgnoreCase("MA_Stdoperation")){//标准作业，包括按工作中心查询
    		sql = new StringBuffer();
	    	sql.append("select ")
	    		.append(tem.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and CWORKCENTERGUID in(select cGUID from MA_Workcenter")
	    		.append(" where cCode like ? and cName like ?")
	    		.append(") order by cCode");
	    	params.add("%" + cCodeField + "%");
	    	params.add("%" + cNameField + "%");
	    	params.add("%" + cCode + "%");
	    	params.add("%" + cName + "%");
    	}else if(table.getName().equalsIgnoreCase("CM_Unit")){
    		sql = new StringBuffer();
    		sql.append("select ")
	    		.append(tem.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?");
    		params.add("%" + cCode + "%");
    		params.add("%" + cName + "%");
    		if(!cCodeField.equalsIgnoreCase("")){
    			sql.append(" and iChangeRate=?")
    				.append(" order by cCode");
    			params.add(cCodeField);
    		}else{
    			sql.append(" order by cCode");
    		}
    	}else{
    		if(cCodeField.equalsIgnoreCase("null") || cCodeField.trim().equalsIgnoreCase("") || cNameField.equalsIgnoreCase("null") || cNameField.trim().equalsIgnoreCase("")){
    			sql = new StringBuffer();
        		sql.append("select ")
    	    		.append(tem.toString())
    	    		.append(" from ")
    	    		.append(table.getName())
    	    		.append(" where cCode like ? and cName like ?");
        	}else{
        		sql = new StringBuffer();
        		sql.append("select ")
	        		.append(tem.toString())
	        		.append(" from ")
	        		.append(table.getName())
	        		.append(" where ")
	        		.append(cCodeField)
	        		.append(" like ? and ")
	        		.append(cNameField)
	        		.append(" like ?")
	        		;
        	}
    		params.add("%" + cCode + "%");
    		params.add("%" + cName + "%");
    		if(!(table.getMultibranchcompany() == null) && !((table.getMultibranchcompany()+"").trim().equals(""))){
    			String userId = SessionHelper.getCurrentUserId();//取用户登录ID
    			String multibranchcompany = table.getMultibranchcompany();
    			sql.append(" and ").append("(").append(multibranchcompany).append(" in ").append("(").
    			append("select case when cORGNID='000' then (select cGUID from  CM_Company where cParentID='000000') else cORGNID end as cORG from aos_rms_user where CGUID=?").append(" ").append(")").append(")");
    			params.add(userId);
            }
    		if(!(table.getWhereitem()+"").trim().equalsIgnoreCase("")){
    			sql.append(" and ").append(table.getWhereitem());
    		}
    	}
    	
    	if (params.isEmpty()) {
    		return this.getList(sql.toString());
    	}
    	return this.getList(sql.toString(), params.toArray());
    }
}
