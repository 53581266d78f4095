package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.dealing.ParameterDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

// 字典管理类
public class DictManager extends SqlPlugin {
	// 从不同的数据库查询或更新数据
	private DictInter dict;

	private List thelist = null;

	private List thelist2 = null;
	
	private List thelist3 = null;
	
	private GL_AccountDealing accountDealing;
	
	private DictService checkuseservice;
	
	private ParameterDealing parameterDealing;
	
	private CommonDealing commonDealing;

	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	public void setParameterDealing(ParameterDealing checkuseservice) {
		this.parameterDealing = checkuseservice;
	}

	public void setFromdb(DictInter dicti) {
		this.dict = dicti;
	}

	public void setAccountDealing(GL_AccountDealing bankLineDealing) {
		this.accountDealing = bankLineDealing;
	}

	public void setCheckuseservice(DictService checkuseservice) {
		this.checkuseservice = checkuseservice;
	}

	// 获取总行数
	public int getTotalRow(Table table) throws Exception {
		int totalrow = 0;
		// 获得总行数的sql
		String sql = this.dict.getTotalRowSql(table);
		if (table.getMultibranchcompany()!=null && !(table.getMultibranchcompany()+"").trim().equals("")) {
			String cOrg = commonDealing.getComPany();
			sql += " where " + table.getMultibranchcompany()+"='" + cOrg+ "' ";
		}
		// 获得总行数的结果集
		List list = this.getList(sql);
		if (list.isEmpty()) {
			totalrow = 0;
		} else {
			totalrow = list.size();
		}
		return totalrow;
	}

	public int getTotalRowHS(Table table) {
		StringBuffer sql = new StringBuffer();
		StringBuffer MutiSql = new StringBuffer();
		String userId =SessionHelper.getCurrentUserId(); 
		MutiSql.append("select case when cORGNID='000' then (select cGUID from  CM_Company where cParentID='000000') else cORGNID end as cORG from aos_rms_user where CGUID='").append(userId).append("' ");
			if (table.getMultibranchcompany() != null
					&& !(table.getMultibranchcompany() + "").equals("")) {
				sql.append("select * from ").append(table.getName()).append(" where ").append(table.getMultibranchcompany()+" =(" +MutiSql+ ")");
					if(table.getWhereitem()!=null&&!table.getWhereitem().equals("")){
						sql.append(" and " + table.getWhereitem());
						}
				}else{
					sql.append("select * from ").append(table.getName());
					if(table.getWhereitem()!=null&&!table.getWhereitem().equals("")){
						sql.append(" where " + table.getWhereitem());
						}
				}

		List list = this.getList(sql.toString());
		if (list.isEmpty()) {
			return 0;
		}
		return list.size();
	}
	
	public int getTotalRow(Table table, String treeGUID, String treeField) {
		StringBuffer sql = new StringBuffer();

			sql.append("select * from ").append(table.getName()).append(" where ").append(treeField).append(" ='")
					.append(escapeLiteral(treeGUID)).append("'");

		List list = this.getList(sql.toString());
		if (list.isEmpty()) {
			return 0;
		}
		return list.size();
	}
	public List getPageData(Table table, int current, int pagesize, String orderfield, String orderflag, int totalrow, String classid,
			String treeField)
			throws Exception {
		StringBuffer sql = new StringBuffer();

		sql.append("select * from ").append(table.getName()).append(" where ").append(treeField).append(" ='")
				.append(escapeLiteral(classid)).append("'");
		List list = this.getListResultByPage(current, pagesize, sql.toString(),
						orderfield, orderflag);
		return list;
	}
	
	
	public int getPageDataTotalrowSenior(Table table,String whereitem)throws Exception{
				StringBuffer sql = new StringBuffer();

					sql.append("select count(*) count from ").append(table.getName()).append(" where ").append(whereitem);

				List list = this.getList(sql.toString());
				if (list.isEmpty()) {
					return 0;
				}
				Map map = (Map)list.get(0);
				String sizeN = map.get("count")+"";
				if(sizeN.equalsIgnoreCase("null"))
					return 0;
				int size =Integer.parseInt(sizeN);
				return size;
	}
	
	
	public List getPageDataSenior(Table table, int current, int pagesize,
			String orderfield, String orderflag, int totalrow,String whereitem,String treeField)throws Exception{
				StringBuffer sql = new StringBuffer();
					sql.append("select * from ").append(table.getName()).append(" where ").append(whereitem);
				List list = this.getListResultByPage(current, pagesize, sql.toString(),
								orderfield, orderflag);
				return list;
		
	}
	
	/**
	 * 获取 iStatus=2 的单据总条数
	 * @param table
	 * @return
	 * @throws Exception
	 */
	public int getInvTotalRow(Table table) throws Exception {
		int totalrow = 0;
		// 获得总行数的特殊sql
		String sql = "select cGUID from "+table.getName()+" where  iStatus =2";
		List list = this.getList(sql);
		if (!list.isEmpty()) {
			totalrow = list.size();
		}
		return totalrow;
	}

	// 获取总行数(字典项少)
	public int getTotalRow(Table table, String[] filterItem) throws Exception {
		int totalrow = 0;

		String sql = this.dict.getTotalRowSql(table, filterItem);

		List list = this.getList(sql);
		if (!list.isEmpty()) {
			totalrow = list.size();
		}
		return totalrow;
	}

	// 获得总行数(new)
	public int getTotalRow(String table, String[] queryfArr) throws Exception {
		int totalrow = 0;
		String sql = this.dict.getTotalRowSql(table, queryfArr);
		List list = this.getList(sql);
		if (!list.isEmpty()) {
			totalrow = list.size();
		}
		return totalrow;

	}

	// 获得某页数据
	public List getPageData(Table table, int current, int pagesize,
			String orderfield, String orderflag, int totalrow) throws Exception {
		String sql = this.dict.getListSql(table, orderfield, orderflag);
		if (table.getMultibranchcompany() != null
				&& !(table.getMultibranchcompany() + "").trim().equals("")) {
			String cOrg = commonDealing.getComPany();
			sql += " where " + table.getMultibranchcompany()+"='" + cOrg+ "' ";
		}
		List list = this.getListResultByPage(current, pagesize, sql, orderfield,orderflag);

		return list;
	}
	
	// 获得某页数据
	public List getPageData(Table table, int current, int pagesize,
			String orderfield, String orderflag, int totalrow,String sql) throws Exception {
		List list = this.getListResultByPage(current, pagesize, sql, orderfield,orderflag);

		return list;
	}
	
	private List getListResultByPage(int current, int pagesize, String sqlinfo,
			String orderfield, String orderflag) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("select top ").append(pagesize).append(" * from (")
				.append(sqlinfo).append(
						") a where a.cGUID not in ( select top ").append(
						(current - 1) * pagesize).append(" c.cGUID from ( ")
				.append(sqlinfo).append(")c order by ").append(orderfield)
				.append(" ").append(orderflag).append(")").append(
						" order by ").append(orderfield).append(" ").append(
						orderflag);
		List list = this.getList(sql.toString());
		return list;
	}

	// 获取字典项
	public List getItem(Table table, String[] dictItemArr) {
		String sql = this.dict.getItemSql(table, dictItemArr);
		return this.getList(sql);
	}

	public int addGl_summaryItem(Table table, String[] dictItemArr,
			DbSvr dbsvr) throws Exception {
		int r = 1;
		// 增加记录
		r = addItem(table, dictItemArr,dbsvr);
		
		return r;
	}

	// 增加记录
	public int addItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {
		int num = 0;
		String sql = "";
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
	
		StringBuffer sql_temp = new StringBuffer();
		// 跳过空值字段，避免首个字段为空时生成的sql语句多出逗号
		boolean first=true;
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if(first){
				if (dictItemArr[i].equals("")) {
					++num;
				} else {
					sqlsb.append(field.getName());
					sql_temp.append("?");
					first=false;
				}
			}else{
			if (dictItemArr[i].equals("")) {
				++num;
			} else {
				sqlsb.append(",").append(field.getName());
				sql_temp.append(",?");
			}

			}
		}

		sqlsb.append(") values (").append(sql_temp).append(")");
		sql = sqlsb.toString();
		String parentid = "";
		int iLevel =1;
		boolean ileaf = false;
		String cCodeLog = "";
		String dictArr[] = new String[dictItemArr.length-num];
		int j = 0;
		for (int i = 0; i < table.getField().size(); i++) {
			if (dictItemArr[i].equals("")) {
				--j;
			} else {
				dictArr[j] = dictItemArr[i];
			}
			j++;
		}

		int r = this.updateSql(sql, dictArr);
		if("CM_MatClass".equalsIgnoreCase(table.getName().toString())){
			// 物料分类新增后将iStatus置为1
			String sqlOther="update "+table.getName()+" set iStatus='1'  where cGUID=?";
			updateSql(sqlOther, new String[]{dictArr[dictArr.length-1]});
		}
		String GUID = "";
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field)table.getField().get(i);
			if (f.getName().equalsIgnoreCase("iLeaf"))
			{
				ileaf = true;
			}
			if (f.getName().equalsIgnoreCase("cParentID"))
			{
				parentid = dictItemArr[i];
			}
			if (f.getName().equalsIgnoreCase("iLevel"))
			{
				iLevel = Integer.parseInt(dictItemArr[i]);
			}
		}
		cCodeLog = dictItemArr[0];
		if(ileaf&&!parentid.equals("000000")){
			String sql_0 = "update "+table.getName()+" set iLeaf='0'  where cGUID=?";
			
			this.updateSql(sql_0, new String[]{parentid});
		}


		if (table.getFull() != null) {
			GUID = dictItemArr[dictItemArr.length-1];
			addFull(table, GUID, dictItemArr);
		}
				
		dealInAdd(table, iLevel, parentid, dbsvr,dictItemArr) ;
		
		this.LogDealing(table, 1, cCodeLog,"");
		return r;
	}

	private void dealInAdd(Table table,int iLevel,String parentid,DbSvr dbsvr,String[] dictItemArr) {
		if(table.getName().equalsIgnoreCase("CM_Department")){
			// 部门档案增加数据的时候处理部门路径项目
			specDealInAddCM_Department(table,iLevel,parentid,dbsvr,dictItemArr);
		}else if(table.getName().equalsIgnoreCase("CM_CustomerClass")){
			setParameter(dictItemArr[0],iLevel,"CustomerClass",dbsvr);
		}else if(table.getName().equalsIgnoreCase("CM_SupplierClass")){
			setParameter(dictItemArr[0],iLevel,"SupplierClass",dbsvr);
		}else if(table.getName().equalsIgnoreCase("CM_MatClass")){
			setParameter(dictItemArr[0],iLevel,"MeterialCategory",dbsvr);
		}
		else if(table.getName().toString().equalsIgnoreCase("CM_Customer")){
			setDate(table.getName().toString(), dictItemArr[dictItemArr.length-1]);
		}
		else if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate")){
			setRate(table,dictItemArr);
			specDealInAddGL_ExchangRate(table,dictItemArr);
		}
		try {
		if(table.getName().toString().equalsIgnoreCase("CM_MatClass")||
				table.getName().toString().equalsIgnoreCase("CM_CustomerClass")||
				table.getName().toString().equalsIgnoreCase("CM_SupplierClass")){
			addFullCodeMatClassAndCustomerClassAndSupplyerClass(table.getName().toString(), dictItemArr[0], dictItemArr[dictItemArr.length-1],dbsvr);
		}
			if(table.getName().toString().equalsIgnoreCase("CM_Customer")||
					table.getName().toString().equalsIgnoreCase("CM_Supplier")){
				addEditFullCodeCustomerAndSupplyer(table.getName().toString()+"Class", table.getName().toString(), dictItemArr[0], dictItemArr[2], dictItemArr[dictItemArr.length-1], dbsvr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void specDealInAddGL_ExchangRate(Table table, String[] dictItemArr) {
		try {
			StringBuffer sqlDelFa=new StringBuffer();
			sqlDelFa .append("update ") .append(table.getName()).append(" set iStatus=1 where cGUID=?");
			
			updateSql(sqlDelFa.toString(), new String[]{dictItemArr[dictItemArr.length-1]});
		} catch (Exception e) {
			e.printStackTrace();//执行异常不管
		}
	}

	private void specDealInAddCM_Department(Table table, int iLevel,
			String parentid, DbSvr dbsvr, String[] dictItemArr) {
		updateDepCodePath(dictItemArr[dictItemArr.length-1],dbsvr);
		updateDepCompGuid(dictItemArr[dictItemArr.length-1],dbsvr);
		setParameter(dictItemArr[0],iLevel,"Department",dbsvr);
		StringBuffer sqlDelBi=new StringBuffer();
		sqlDelBi .append("delete from BI_BusinessTargetSet where cDeptGUID=?");
		
		updateSql(sqlDelBi.toString(), new String[]{parentid});
		try {
			StringBuffer sqlDelFa=new StringBuffer();
			sqlDelFa .append("delete from FA_DeptAcct where cDeptGUID=?");
			
			updateSql(sqlDelFa.toString(), new String[]{parentid});
		} catch (Exception e) {
			e.printStackTrace();//执行异常不管
		}
	}

	private void setDate(String tableName, String id) {
		StringBuffer sql=new StringBuffer();
		SimpleDateFormat   sdf=new   SimpleDateFormat("yyyy-MM-dd");
		Date dateLog = new java.util.Date();
		String dateLogStr = sdf.format(dateLog); 
		sql.append("update ").append(tableName).append(" set cCreatTime='").append(dateLogStr).append("'").append(" where cGUID=?");
		this.updateSql(sql.toString(), new String[]{id});
	}

	private void setRate(Table table, String[] dictItemArr) {
		String iCurRate="";
		String iAdjRate="";
		String cCurGUID="";
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field)table.getField().get(i);
			if (f.getName().equalsIgnoreCase("iCurRate"))
			{
				iCurRate = dictItemArr[i];
			}
			if (f.getName().equalsIgnoreCase("iAdjRate"))
			{
				iAdjRate = dictItemArr[i];
			}
			if (f.getName().equalsIgnoreCase("cCurGUID"))
			{
				cCurGUID = dictItemArr[i];
			}
		}
		StringBuffer sql=new StringBuffer();
		sql.append("select iPrecision from GL_Currency where cGUID='").append(escapeLiteral(cCurGUID)).append("'");
		List list = this.getList(sql.toString());
		if(!list.isEmpty()){
			Map map = (Map)list.get(0);
			int num = Integer.parseInt(map.get("iPrecision")+"");
			if(!iCurRate.trim().equals("")){
				StringBuffer defStr=new StringBuffer();
				for(int i=0;i<num;i++){
					defStr.append("0");
				}
				  DecimalFormat df=new DecimalFormat("#."+defStr);//格式化，输出指定格式
				  double value=Double.parseDouble(iCurRate);
				  String actualTax=df.format(value);//这里返回的是String类型
				  StringBuffer updateSql=new StringBuffer();
				  updateSql.append("update GL_ExchangRate set iCurRate=? where cGUID=?");
					updateSql(updateSql.toString(), new String[]{actualTax, dictItemArr[dictItemArr.length-1]});
				}
			if(!iAdjRate.trim().equals("")){
				StringBuffer defStr=new StringBuffer();
				for(int i=0;i<num;i++){
					defStr.append("0");
				}
				  DecimalFormat df=new DecimalFormat("#."+defStr);//格式化，输出指定格式
				  double value=Double.parseDouble(iAdjRate);
				  String actualTax=df.format(value);//这里返回的是String类型
				  StringBuffer updateSql=new StringBuffer();
				  updateSql.append("update GL_ExchangRate set iAdjRate=? where cGUID=?");
					updateSql(updateSql.toString(), new String[]{actualTax, dictItemArr[dictItemArr.length-1]});
				}
		}
	}

	public int editGl_summaryItem(Table table, String[] dictItemArr) throws Exception {
		int r = 1;
		// 编辑记录
		r = editItem(table, dictItemArr);

		return r;
	}

	// 编辑记录
	public int editItem(Table table, String[] dictItemArr)throws Exception {
		DbSvr dbsvr=DbSvr.getDbService(null);
		String sql = this.dict.getEditSql(table, dictItemArr);

		int r = -1;
		String GUID = dictItemArr[dictItemArr.length-1];
		if(table.getName().toString().equalsIgnoreCase("CM_CustomerClass")||
				table.getName().toString().equalsIgnoreCase("CM_SupplierClass")){
			setiLeaf(table,GUID);
		}
		editFull(table, GUID, dictItemArr);
		r = this.updateSql(sql);
		try {
			if(table.getName().toString().equalsIgnoreCase("CM_MatClass")||
					table.getName().toString().equalsIgnoreCase("CM_CustomerClass")||
					table.getName().toString().equalsIgnoreCase("CM_SupplierClass")){
				editFullCodeMatClassAndCustomerClassAndSupplyerClass(table.getName().toString(), dictItemArr[0], GUID,dbsvr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(table.getName().equalsIgnoreCase("GL_AcctItemType")){
			this.SpeceditItem(table, dictItemArr);
		}
		if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate")){
			setRate(table,dictItemArr);
		}
		if(table.getName().toString().equalsIgnoreCase("CM_Customer")||
				table.getName().toString().equalsIgnoreCase("CM_Supplier")){
			addEditFullCodeCustomerAndSupplyer(table.getName().toString()+"Class", table.getName().toString(), dictItemArr[0], dictItemArr[2], GUID, dbsvr);
		}
		
		String parentid = "";
		int iLevel =1;
		boolean ileaf = false;
		String cCodeLog = dictItemArr[0];
		String cName="1";
		String iStatus="1";
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field)table.getField().get(i);
			if (f.getName().equalsIgnoreCase("iLeaf"))
			{
				ileaf = true;
			}
			if (f.getName().equalsIgnoreCase("cParentID"))
			{
				parentid = dictItemArr[i];
			}
			if (f.getName().equalsIgnoreCase("iLevel"))
			{
				iLevel = Integer.parseInt(dictItemArr[i]);
			}
			// 自由项类型档案：记录名称和状态
			if ("cName".equalsIgnoreCase(f.getName())) {	cName =  dictItemArr[i];}
			if ("iStatus".equalsIgnoreCase(f.getName())) {	iStatus =  dictItemArr[i]; }
		}
		
		// 自由项类型档案修改信息后同步更新自由项相关数据
			if ("CM_FreeTypeDefine".equalsIgnoreCase(table.getName())) {
				String[] cIdField = checkuseservice.getIdFieldByGuid(GUID).split(","); //该自由项类别档案的栏目编号（cIdField[1]）
				if ("1".equals(iStatus)) {
					updFreePTSectionElement(cName, cIdField[1]);
				}
				updFreePTEnum(cName, cIdField[1]);
			}
		if(ileaf&&!parentid.equals("000000")){
			String sql_0 = "update "+table.getName()+" set iLeaf='0'  where cGUID=?";
			
			this.updateSql(sql_0, new String[]{parentid});
		}
		this.LogDealing(table, 2, cCodeLog,"");
		return r;
	}
	
	private void addEditFullCodeCustomerAndSupplyer(String classTableName,
			String tableName,String cCode,String cClassGUID,String cGUID, DbSvr dbsvr) {
		StringBuffer sql = new StringBuffer();
		sql.append("select cFullCode from ").append(classTableName).append(" where cGUID='").append(escapeLiteral(cClassGUID)).append("'");
		List list = this.getList(sql.toString());
		if(!list.isEmpty()){
			Map map = (Map)list.get(0);
			String cFullCodeTem = map.get("cFullCode")+"";
			StringBuffer cFullCode = new StringBuffer();
			 cFullCode.append(cFullCodeTem).append(".").append(cCode);
			 // 全编码超过255时截断
			 String matFullCode = cFullCode.toString();
			if (commonDealing.length2(cFullCode.toString()) > 255) {
				matFullCode = commonDealing.length2Str(cFullCode.toString(), 255);
			}
			 StringBuffer sqlUp = new StringBuffer();
			 sqlUp.append("update ").append(tableName).append(" set cFullCode=? where cGUID=?");
			 dbsvr.update(sqlUp.toString(), new Object[]{matFullCode, cGUID});
		}
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	
}
