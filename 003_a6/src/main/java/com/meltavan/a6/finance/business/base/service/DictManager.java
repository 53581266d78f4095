/*
 * Maintains base-data tables described by Table and Field definitions. It pages, reads, adds,
 * edits, deletes, disables and enables rows, and runs each table's follow-up work such as cascade
 * deletes, full-code and full-name upkeep and code-length parameters. SQL comes from the injected
 * DictInter or is built inline, and it runs on the default DbSvr service unless a DbSvr is passed
 * in. Much of the class serves GL_Account: adding, editing and re-pointing accounts, usage checks
 * that return rtnflag and rtnmsg, and importing templates by trade code. Several methods only post
 * a DataMsgBus action, which doSubmitInTransaction routes to the matching Exec method.
 */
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
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;
import java.util.ArrayList;
import java.util.HashMap;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.Eso;
import com.meltavan.a6.finance.business.report.service.ReportService;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.a6.finance.business.base.util.Full;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Relfield;
import java.util.Calendar;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.view.AbstractForm;

// 字典管理类
public class DictManager extends SqlPlugin {
	// 从不同的数据库查询或更新数据
	/** 公共字典服务 */
	private DictInter dict;

	/**
	 * Collects the GL_Account insert statements built by ExecGL_Account_setInit and setAcctInit.
	 * ExecGL_Account_setInit replaces it with a new list at the start of each import, and
	 * setAcctInit only appends, so setAcctInit relies on that list already existing.
	 */
	private List thelist = null;

	/**
	 * Holds the GL_CashflowItem inserts that carry no iflowDirect column. setInit_GL_CashFlowItem
	 * and setCashFlowInit fill it, and it is executed as one batch.
	 */
	private List thelist2 = null;
	
	/**
	 * Holds the GL_CashflowItem inserts that include iflowDirect. It is kept apart from thelist2
	 * so that each batch shares one column layout.
	 */
	private List thelist3 = null;
	
	/**
	 * Supplies the GL account code lengths and class GUID read by the two-argument setParameter.
	 */
	private GL_AccountDealing accountDealing;
	
	/**
	 * Used by editItem to look up a free-type record's id field, and by
	 * specAddGL_AccountModGL_AccountBook to convert amount texts before they are copied.
	 */
	private DictService checkuseservice;
	
	/**
	 * Supplies per-table code lengths and class GUIDs to the four-argument setParameter, keyed by
	 * a table code such as Department or CustomerClass.
	 */
	private ParameterDealing parameterDealing;
	
	/**
	 * Gives the current company for multibranch filters and department rows, and measures and
	 * shortens full codes that exceed 255.
	 */
	private CommonDealing commonDealing;

	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	/**
	 * The argument is stored in parameterDealing despite its name. The checkuseservice field is
	 * set only by setCheckuseservice.
	 */
	public void setParameterDealing(ParameterDealing checkuseservice) {
		this.parameterDealing = checkuseservice;
	}

	public void setFromdb(DictInter dicti) {
		// Every method that hands SQL building to dict needs this setter called first.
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
		// Counts rows by fetching the whole result of the SQL that dict builds and taking the list
		// size, so that SQL is expected to return one row per record.
		int totalrow = 0;
		// 获得总行数的sql
		String sql = this.dict.getTotalRowSql(table);
		// A multibranch column name that is null or blank after trimming skips the company filter.
		// Otherwise a where clause with the current company is appended to the end of the dict
		// SQL, so that SQL must end where a where clause can follow.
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

	/**
	 * Counts the rows of a plain select. With a multibranch column, the rows are limited to the
	 * current user's organisation, which a subquery on aos_rms_user resolves: a cORGNID of '000'
	 * is replaced by the CM_Company row whose parent is '000000'.
	 */
	public int getTotalRowHS(Table table) {
		StringBuffer sql = new StringBuffer();
		StringBuffer MutiSql = new StringBuffer();
		String userId =SessionHelper.getCurrentUserId(); 
		MutiSql.append("select case when cORGNID='000' then (select cGUID from  CM_Company where cParentID='000000') else cORGNID end as cORG from aos_rms_user where CGUID='").append(userId).append("' ");
			// This branch decides how whereitem is joined. After the company filter it is added
			// with and; otherwise it opens the where clause. For example, whereitem iStatus=1 on a
			// table with no multibranch column gives select * from T where iStatus=1.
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
	
	/**
	 * Counts the rows whose treeField equals treeGUID. The value is quote-doubled through
	 * escapeLiteral, and treeField is inserted as written.
	 */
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
	/**
	 * Pages the rows whose treeField equals classid by wrapping that select in
	 * getListResultByPage. orderfield must therefore name a column of the table, and the table
	 * must have cGUID.
	 */
	public List getPageData(Table table, int current, int pagesize, String orderfield, String orderflag, int totalrow, String classid,
			String treeField)
			throws Exception {
		StringBuffer sql = new StringBuffer();

		sql.append("select * from ").append(table.getName()).append(" where ").append(treeField).append(" ='")
				.append(escapeLiteral(classid)).append("'");
		return this.getListResultByPage(current, pagesize, sql.toString(),
						orderfield, orderflag);
	}
	
	
	/**
	 * Runs a count(*) under the alias count and parses it. whereitem is inserted as written and
	 * must be a complete condition.
	 */
	public int getPageDataTotalrowSenior(Table table,String whereitem)throws Exception{
				StringBuffer sql = new StringBuffer();

					sql.append("select count(*) count from ").append(table.getName()).append(" where ").append(whereitem);

				List list = this.getList(sql.toString());
				if (list.isEmpty()) {
					return 0;
				}
				Map map = (Map)list.get(0);
				// A null count reads as the text null and gives 0. Otherwise the text must be an
				// integer, for example 37 gives 37.
				String sizeN = map.get("count")+"";
				if(sizeN.equalsIgnoreCase("null"))
					return 0;
				return Integer.parseInt(sizeN);
	}
	
	
	/**
	 * Pages select * from the table filtered by whereitem. The page is cut by getListResultByPage,
	 * so the table must have a cGUID column and orderfield must be one of its columns.
	 */
	public List getPageDataSenior(Table table, int current, int pagesize,
			String orderfield, String orderflag, int totalrow,String whereitem,String treeField)throws Exception{
				StringBuffer sql = new StringBuffer();
					sql.append("select * from ").append(table.getName()).append(" where ").append(whereitem);
				return this.getListResultByPage(current, pagesize, sql.toString(),
								orderfield, orderflag);
		
	}
	
	/**
	 * 获取 iStatus=2 的单据总条数
	 * @param table
	 * @return
	 * @throws Exception
	 */
	public int getInvTotalRow(Table table) throws Exception {
		// Counts the rows with iStatus 2 by fetching their cGUIDs and taking the list size. An
		// empty result gives 0.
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
		// Counts by list size over the SQL that dict builds from filterItem.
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
		// Same counting rule, with a table name and the query fields in queryfArr passed to dict.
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
		// The company filter is appended to the end of the list SQL with a leading where, so the
		// SQL from dict must end where a where clause can follow.
		String sql = this.dict.getListSql(table, orderfield, orderflag);
		if (table.getMultibranchcompany() != null
				&& !(table.getMultibranchcompany() + "").trim().equals("")) {
			String cOrg = commonDealing.getComPany();
			sql += " where " + table.getMultibranchcompany()+"='" + cOrg+ "' ";
		}
		return this.getListResultByPage(current, pagesize, sql, orderfield,orderflag);
	}
	
	// 获得某页数据
	public List getPageData(Table table, int current, int pagesize,
			String orderfield, String orderflag, int totalrow,String sql) throws Exception {
		// Pages caller-built SQL. The caller must include cGUID and the order field in its select
		// list, because the paging query refers to both.
		return this.getListResultByPage(current, pagesize, sql, orderfield,orderflag);
	}
	
	/**
	 * Builds one page with a TOP and NOT IN pattern. The outer select takes the first pagesize
	 * rows of sqlinfo, in order, whose cGUID is not among the first (current-1)*pagesize cGUIDs in
	 * the same order. For example, current 3 and pagesize 20 skip the first 40 cGUIDs and return
	 * rows 41 to 60. current is 1-based, so page 1 gives top 0 in the inner select and skips
	 * nothing. sqlinfo appears twice, so the statement runs it twice.
	 */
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
		return this.getList(sql.toString());
	}

	// 获取字典项
	public List getItem(Table table, String[] dictItemArr) {
		// Returns the rows of the item SQL that dict builds for dictItemArr.
		String sql = this.dict.getItemSql(table, dictItemArr);
		return this.getList(sql);
	}

	public int addGl_summaryItem(Table table, String[] dictItemArr,
			DbSvr dbsvr) throws Exception {
		// Adding a summary item is a plain addItem call, and addItem's result always replaces the
		// initial 1.
		int r = 1;
		// 增加记录
		r = addItem(table, dictItemArr,dbsvr);
		
		return r;
	}

	// 增加记录
	public int addItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {
		// Inserts one row whose values sit in dictItemArr at the same index as their Field in
		// table.getField(). Empty strings are left out of both the column list and the bound
		// values, so those columns take their database defaults. The first element must be the
		// code and the last the new row's cGUID, because the log and the follow-up steps read them
		// there. After the insert the method marks the parent non-leaf, fills full names, runs
		// dealInAdd and logs an add.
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
				// dictItemArr must be at least as long as the field list, and a null element
				// throws here. Only the empty string marks a value to skip.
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

		// For example, fields cCode, cName and cMemo with values 01, A and an empty string give
		// insert into T (cCode,cName) values (?,?), and num ends at 1.
		sqlsb.append(") values (").append(sql_temp).append(")");
		sql = sqlsb.toString();
		String parentid = "";
		int iLevel =1;
		boolean ileaf = false;
		String cCodeLog = "";
		// The bound array has one slot for each non-empty value, in field order.
		String dictArr[] = new String[dictItemArr.length-num];
		int j = 0;
		// j is the next free slot in dictArr. An empty value decrements it and the shared j++
		// restores it, so j does not move. Values 01, empty and A fill dictArr[0] with 01 and
		// dictArr[1] with A.
		for (int i = 0; i < table.getField().size(); i++) {
			if (dictItemArr[i].equals("")) {
				--j;
			} else {
				dictArr[j] = dictItemArr[i];
			}
			j++;
		}

		// r is the insert's row count and is what the method returns. The later updates do not
		// change it.
		int r = this.updateSql(sql, dictArr);
		// For material classes the new row's iStatus is set to 1. The row is keyed by the last
		// compacted value, which is the cGUID as long as that value is non-empty.
		if("CM_MatClass".equalsIgnoreCase(table.getName().toString())){
			// 物料分类新增后将iStatus置为1
			String sqlOther="update "+table.getName()+" set iStatus='1'  where cGUID=?";
			updateSql(sqlOther, new String[]{dictArr[dictArr.length-1]});
		}
		String GUID = "";
		// A second pass over the fields picks up iLeaf, cParentID and iLevel by name, ignoring
		// case. iLevel is parsed as an int, so a non-numeric level throws here, after the insert
		// has already run.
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
		// When the table has an iLeaf column and the new row is not under the root '000000', its
		// parent is marked non-leaf. With no cParentID field, parentid stays empty and the update
		// is keyed on an empty cGUID.
		if(ileaf&&!parentid.equals("000000")){
			String sql_0 = "update "+table.getName()+" set iLeaf='0'  where cGUID=?";
			
			this.updateSql(sql_0, new String[]{parentid});
		}


		// Full names are filled only for tables with Full definitions. addFull reads the parent's
		// full values, so the parent row must already exist.
		if (table.getFull() != null) {
			GUID = dictItemArr[dictItemArr.length-1];
			addFull(table, GUID, dictItemArr);
		}
				
		// dealInAdd runs after the insert because several of its branches update the new row by
		// its cGUID.
		dealInAdd(table, iLevel, parentid, dbsvr,dictItemArr) ;
		
		// Logs flag 1 with the first value as the code.
		this.LogDealing(table, 1, cCodeLog,"");
		return r;
	}

	/**
	 * Routes the follow-up of an insert by table name, compared ignoring case. At most one branch
	 * of the first chain runs. The full-code steps after it run separately for class, customer and
	 * supplier tables.
	 */
	private void dealInAdd(Table table,int iLevel,String parentid,DbSvr dbsvr,String[] dictItemArr) {
		if(table.getName().equalsIgnoreCase("CM_Department")){
			// 部门档案增加数据的时候处理部门路径项目
			specDealInAddCM_Department(table,iLevel,parentid,dbsvr,dictItemArr);
		}else if(table.getName().equalsIgnoreCase("CM_CustomerClass")){
			// Class tables record the code length of the new level, with the first value as the
			// code and a fixed table code as the key.
			setParameter(dictItemArr[0],iLevel,"CustomerClass",dbsvr);
		}else if(table.getName().equalsIgnoreCase("CM_SupplierClass")){
			setParameter(dictItemArr[0],iLevel,"SupplierClass",dbsvr);
		}else if(table.getName().equalsIgnoreCase("CM_MatClass")){
			setParameter(dictItemArr[0],iLevel,"MeterialCategory",dbsvr);
		}
		else if(table.getName().toString().equalsIgnoreCase("CM_Customer")){
			// Customers get today's date in cCreatTime, keyed by the last value.
			setDate(table.getName().toString(), dictItemArr[dictItemArr.length-1]);
		}
		else if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate")){
			// Exchange rates are first rewritten to the currency's precision and then given
			// iStatus 1.
			setRate(table,dictItemArr);
			specDealInAddGL_ExchangRate(table,dictItemArr);
		}
		// Failures in the full-code steps are printed and swallowed, so the insert and the steps
		// above stay in effect.
		try {
		if(table.getName().toString().equalsIgnoreCase("CM_MatClass")||
				table.getName().toString().equalsIgnoreCase("CM_CustomerClass")||
				table.getName().toString().equalsIgnoreCase("CM_SupplierClass")){
			// The first value is taken as the code and the last as the cGUID.
			addFullCodeMatClassAndCustomerClassAndSupplyerClass(table.getName().toString(), dictItemArr[0], dictItemArr[dictItemArr.length-1],dbsvr);
		}
			if(table.getName().toString().equalsIgnoreCase("CM_Customer")||
					table.getName().toString().equalsIgnoreCase("CM_Supplier")){
				// The class table name is the table name plus Class, so CM_Customer reads
				// CM_CustomerClass. The third value, dictItemArr[2], must hold the class GUID.
				addEditFullCodeCustomerAndSupplyer(table.getName().toString()+"Class", table.getName().toString(), dictItemArr[0], dictItemArr[2], dictItemArr[dictItemArr.length-1], dbsvr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets iStatus to 1 on the new rate row, keyed by the last value. An exception is printed and
	 * ignored.
	 */
	private void specDealInAddGL_ExchangRate(Table table, String[] dictItemArr) {
		try {
			StringBuffer sqlDelFa=new StringBuffer();
			sqlDelFa .append("update ") .append(table.getName()).append(" set iStatus=1 where cGUID=?");
			
			updateSql(sqlDelFa.toString(), new String[]{dictItemArr[dictItemArr.length-1]});
		} catch (Exception e) {
			e.printStackTrace();//执行异常不管
		}
	}

	/**
	 * Gives the new department a path code and the current company and records its level length.
	 * It then deletes the rows in BI_BusinessTargetSet and FA_DeptAcct that are keyed to the
	 * parent department. Only the FA_DeptAcct delete is guarded, so a failure in the BI delete
	 * propagates.
	 */
	private void specDealInAddCM_Department(Table table, int iLevel,
			String parentid, DbSvr dbsvr, String[] dictItemArr) {
		// Path code and company are set first, each keyed by the last value as the department's
		// cGUID.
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

	/**
	 * Writes the current server date as yyyy-MM-dd text into cCreatTime. The date is placed in the
	 * SQL text, and only the cGUID is bound.
	 */
	private void setDate(String tableName, String id) {
		StringBuffer sql=new StringBuffer();
		SimpleDateFormat   sdf=new   SimpleDateFormat("yyyy-MM-dd");
		Date dateLog = new java.util.Date();
		String dateLogStr = sdf.format(dateLog); 
		sql.append("update ").append(tableName).append(" set cCreatTime='").append(dateLogStr).append("'").append(" where cGUID=?");
		this.updateSql(sql.toString(), new String[]{id});
	}

	/**
	 * Rewrites iCurRate and iAdjRate on the rate row to the currency's precision. The three inputs
	 * are found by field name, and iPrecision gives the number of zeros in a DecimalFormat
	 * pattern. Precision 4 gives #.0000, so 6.5 becomes 6.5000 and 0.5 becomes .5000, because #
	 * drops a zero integer part. DecimalFormat rounds half-even, so 1.125 at precision 2 gives
	 * 1.12. A blank rate is left alone, and an unknown currency skips both rates.
	 */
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
			// A null precision reads as the text null, and parseInt throws.
			int num = Integer.parseInt(map.get("iPrecision")+"");
			if(!iCurRate.trim().equals("")){
				StringBuffer defStr=new StringBuffer();
				for(int i=0;i<num;i++){
					defStr.append("0");
				}
				  // US symbols keep the decimal separator a dot whatever the server locale, so the
				  // text binds as a number.
				  DecimalFormat df=new DecimalFormat("#."+defStr, DecimalFormatSymbols.getInstance(Locale.US));//格式化，输出指定格式
				  double value=Double.parseDouble(iCurRate);
				  String actualTax=df.format(value);//这里返回的是String类型
				  StringBuffer updateSql=new StringBuffer();
				  updateSql.append("update GL_ExchangRate set iCurRate=? where cGUID=?");
					// The last value is the rate row's cGUID.
					updateSql(updateSql.toString(), new String[]{actualTax, dictItemArr[dictItemArr.length-1]});
				}
			if(!iAdjRate.trim().equals("")){
				StringBuffer defStr=new StringBuffer();
				for(int i=0;i<num;i++){
					defStr.append("0");
				}
				  DecimalFormat df=new DecimalFormat("#."+defStr, DecimalFormatSymbols.getInstance(Locale.US));//格式化，输出指定格式
				  double value=Double.parseDouble(iAdjRate);
				  String actualTax=df.format(value);//这里返回的是String类型
				  StringBuffer updateSql=new StringBuffer();
				  updateSql.append("update GL_ExchangRate set iAdjRate=? where cGUID=?");
					updateSql(updateSql.toString(), new String[]{actualTax, dictItemArr[dictItemArr.length-1]});
				}
		}
	}

	public int editGl_summaryItem(Table table, String[] dictItemArr) throws Exception {
		// Edits go straight to editItem, and its result always replaces the initial 1.
		int r = 1;
		// 编辑记录
		r = editItem(table, dictItemArr);

		return r;
	}

	// 编辑记录
	public int editItem(Table table, String[] dictItemArr)throws Exception {
		// editItem updates one row with SQL from dict and does the related upkeep around it.
		// setiLeaf and editFull compare stored values with new ones, so they run before the
		// update. Full codes, rates, customer and supplier codes, the free-type sync and the
		// parent leaf flag follow it. The last value must be the row's cGUID and the first its
		// code. The default DbSvr fetched here is used only by the full-code helpers.
		DbSvr dbsvr=DbSvr.getDbService(null);
		String sql = this.dict.getEditSql(table, dictItemArr);

		int r = -1;
		String GUID = dictItemArr[dictItemArr.length-1];
		// setiLeaf reads the row's stored cParentID, so it has to run before the update moves the
		// row. It marks the old parent as a leaf when this row is that parent's only child.
		if(table.getName().toString().equalsIgnoreCase("CM_CustomerClass")||
				table.getName().toString().equalsIgnoreCase("CM_SupplierClass")){
			setiLeaf(table,GUID);
		}
		// editFull compares the stored single value with the new one, so it has to run before the
		// update writes the new value.
		editFull(table, GUID, dictItemArr);
		// The update runs without bound parameters, because dict builds the values into the text.
		r = this.updateSql(sql);
		try {
			if(table.getName().toString().equalsIgnoreCase("CM_MatClass")||
					table.getName().toString().equalsIgnoreCase("CM_CustomerClass")||
					table.getName().toString().equalsIgnoreCase("CM_SupplierClass")){
				// Recomputes this row's full code and then every descendant's. Failures are
				// printed only.
				editFullCodeMatClassAndCustomerClassAndSupplyerClass(table.getName().toString(), dictItemArr[0], GUID,dbsvr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(table.getName().equalsIgnoreCase("GL_AcctItemType")){
			// For account item types, the new name is copied into CO_ImportExportData.
			this.SpeceditItem(table, dictItemArr);
		}
		if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate")){
			// Rate rows are rewritten again at the currency's precision after the edit.
			setRate(table,dictItemArr);
		}
		if(table.getName().toString().equalsIgnoreCase("CM_Customer")||
				table.getName().toString().equalsIgnoreCase("CM_Supplier")){
			// Customers and suppliers rebuild cFullCode from their class's full code.
			// dictItemArr[2] must be the class GUID.
			addEditFullCodeCustomerAndSupplyer(table.getName().toString()+"Class", table.getName().toString(), dictItemArr[0], dictItemArr[2], GUID, dbsvr);
		}
		
		String parentid = "";
		int iLevel =1;
		boolean ileaf = false;
		String cCodeLog = dictItemArr[0];
		// The defaults of 1 for cName and iStatus apply when the table lacks those fields. Only
		// the CM_FreeTypeDefine step reads them.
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
				// getIdFieldByGuid returns comma-separated text. Its second part, index 1, keys
				// both PT_SectionElement.WidgetId and PT_Enum.cGUID, so text without a comma
				// throws here.
				String[] cIdField = checkuseservice.getIdFieldByGuid(GUID).split(","); //该自由项类别档案的栏目编号（cIdField[1]）
				// The section element is renamed only while the type is enabled with iStatus 1.
				// The enum name is updated in either case.
				if ("1".equals(iStatus)) {
					updFreePTSectionElement(cName, cIdField[1]);
				}
				updFreePTEnum(cName, cIdField[1]);
			}
		// After the edit, a row whose parent is not the root marks that parent non-leaf, the same
		// rule addItem applies.
		if(ileaf&&!parentid.equals("000000")){
			String sql_0 = "update "+table.getName()+" set iLeaf='0'  where cGUID=?";
			
			this.updateSql(sql_0, new String[]{parentid});
		}
		this.LogDealing(table, 2, cCodeLog,"");
		return r;
	}
	
	/**
	 * Sets a customer's or supplier's cFullCode to its class's cFullCode, a dot and its own code.
	 * For example, class full code 01.02 and code C001 give 01.02.C001. If the class has no row,
	 * nothing is written. A null class full code gives the text null as the prefix. The update
	 * runs on the passed dbsvr.
	 */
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

	/**
	 * Doubles single quotes for use inside a quoted SQL literal, so O'Brien becomes O''Brien. null
	 * stays null, which concatenation writes as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	


	
	// 物料、客户分类和供应商分类全编码处理
	private void addFullCodeMatClassAndCustomerClassAndSupplyerClass(
			String tableName, String cCode, String cGUID, DbSvr dbsvr) {
		// 新增判断
		StringBuffer sql = new StringBuffer();
		// Sets the new class row's cFullCode. A row under the root '000000' takes its own code;
		// any other row takes the parent's cFullCode, a dot and its code, shortened to 255. Parent
		// full code 01 and code 0101 give 01.0101. If the row or its parent is missing, nothing is
		// written. The update goes through execEdit on the passed dbsvr.
		sql.append("select cCode,cParentID  from ").append(tableName).append(
				" where cGUID=?");
		List list = getList(sql.toString(), new Object[] { cGUID });
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String cParentIDT = map.get("cParentID") + "";

			String cFullCodeTTIns = cCode;

			if (cParentIDT.equals("000000")) {
				// 如果是顶级，则全编码和编码一样
				String[] nameArr = new String[] { "cFullCode" };
				String[] valueArr = new String[] { cCode };
				execEdit(nameArr, valueArr, tableName, "cGUID='" + cGUID + "'",
						dbsvr);
			} else {
				// 追加父级全编码
				StringBuffer sql_pFullCode = new StringBuffer();
				sql_pFullCode.append("select cFullCode from ")
						.append(tableName)
						.append(" where cGUID='").append(cParentIDT).append(
								"'");

				List list_pFullCode = getList(sql_pFullCode.toString());
				if (!list_pFullCode.isEmpty()) {

					Map map_pFullCode = (Map) list_pFullCode.get(0);
					
					String cFullCodeTT = map_pFullCode.get("cFullCode") + "";

					cFullCodeTTIns = cFullCodeTT + "." + cCode;

					if (commonDealing.length2(cFullCodeTTIns) > 255) {
						cFullCodeTTIns = commonDealing.length2Str(
								cFullCodeTTIns, 255);
					}
					String[] nameArr = new String[] { "cFullCode" };
					String[] valueArr = new String[] { cFullCodeTTIns };
					execEdit(nameArr, valueArr, tableName, "cGUID='" + cGUID
							+ "'", dbsvr);
				}

			}
		}
	}

	// 物料、客户分类和供应商分类全编码处理
	private void editFullCodeMatClassAndCustomerClassAndSupplyerClass(
			String tableName, String cCode, String cGUID, DbSvr dbsvr) {
		// 修改判断 Mat_Class
		StringBuffer sql = new StringBuffer();
		// Recomputes an edited class row's cFullCode with the same rule as the add path. It then
		// rewrites every descendant through the editDown method, starting from the rows whose
		// parent is this cGUID. That descent runs even when the parent row was not found.
		sql.append("select cCode,cParentID  from ").append(tableName).append(
				" where cGUID=?");
		List list = getList(sql.toString(), new Object[] { cGUID });
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String cCodeT = map.get("cCode") + "";
			String cParentIDT = map.get("cParentID") + "";
			String cFullCodeTTIns = cCode;

			if (cParentIDT.equals("000000")) {
				// 如果是顶级，则全编码和编码一样
				String[] nameArr = new String[] { "cFullCode" };
				String[] valueArr = new String[] { cCode };
				execEdit(nameArr, valueArr, tableName, "cGUID='" + cGUID + "'",
						dbsvr);
			} else {
				// 追加父级全编码
				StringBuffer sql_pFullCode = new StringBuffer();
				sql_pFullCode.append("select cFullCode from ")
						.append(tableName)
						.append(" where cGUID='").append(cParentIDT).append(
								"'");

				List list_pFullCode = getList(sql_pFullCode.toString());
				if (!list_pFullCode.isEmpty()) {

					Map map_pFullCode = (Map) list_pFullCode.get(0);
					
					String cFullCodeTT = map_pFullCode.get("cFullCode") + "";

					cFullCodeTTIns = cFullCodeTT + "." + cCode;

					if (commonDealing.length2(cFullCodeTTIns) > 255) {
						cFullCodeTTIns = commonDealing.length2Str(
								cFullCodeTTIns, 255);
					}
					String[] nameArr = new String[] { "cFullCode" };
					String[] valueArr = new String[] { cFullCodeTTIns };
					execEdit(nameArr, valueArr, tableName, "cGUID='" + cGUID
							+ "'", dbsvr);
				}

			}

			// Descendants are reached only after this row's own full code is stored, so the join
			// in the editDown method reads the new value.
			editDownFullCodeMatClassAndCustomerClassAndSupplyerClass(tableName,
					"a.cParentID='" + cGUID + "'", dbsvr, "cFullCode", "cCode",
					"."); // 调用修改下级全编码方法

		}
	}

	/**
	 * 物料分类，客户分类修改时 下级全编码调整处理方法
	 * 
	 * @param tableName
	 *            CM_MatClass CM_CustomerClass
	 * @param whereStr
	 *            a.cParentID='' 修改刷新的匹配列不同
	 * @param dbsvr
	 *            数据库连接
	 * @param cFullfield
	 *            cFullCode
	 * @param cfield
	 *            cCode
	 * @param operator
	 *            "." 连接符
	 */
	public void editDownFullCodeMatClassAndCustomerClassAndSupplyerClass(
			String tableName, String whereStr, DbSvr dbsvr, String cFullfield,
			String cfield, String operator) {
		// 修改下级判断
		StringBuffer sql_seldown = new StringBuffer();
		// Rewrites full codes one tree level at a time. A self-join fetches each child matching
		// whereStr with its parent's full code. Each child gets the parent full code, the operator
		// and its own code, and the children's GUIDs are ORed into the filter for the next call.
		// The recursion ends when a level returns no rows.
		sql_seldown.append("select a.").append(cfield).append(" ").append(
				cfield).append(",a.cGUID cGUID,b.").append(cFullfield).append(
				" ").append(cFullfield).append(" from ").append(tableName)
				.append(" a ").append("left OUTER join ").append(tableName)
				.append(" b on a.cParentID = b.cGUID ").append(" where ")
				.append(whereStr);

		// Each level is queried only after the level above has been updated, so the joined parent
		// full code is already the new one.
		List list_seldown = getList(sql_seldown.toString());
		if (!list_seldown.isEmpty()) {
			boolean first = true;
			StringBuffer whereStrT = new StringBuffer("");
			String cFullCodeTTIns = "";
			String valueArr[];
			String[] nameArr;
			for (int i = 0; i < list_seldown.size(); i++) {
				Map map_seldown = (Map) list_seldown.get(i);

				String cCode = map_seldown.get(cfield) + "";
				String cFullCode = map_seldown.get(cFullfield) + ""; // 父目录全编码
				String cGUID = map_seldown.get("cGUID") + "";

				// For children g1 and g2, the next filter reads a.cParentID='g1' or
				// a.cParentID='g2'.
				if (first) {
					first = false;
					whereStrT = whereStrT.append("a.cParentID='").append(cGUID)
							.append("'");
				} else {
					whereStrT = whereStrT.append(" or a.cParentID='").append(
							cGUID).append("'");
				}

				// For example, parent full code 01.02, operator . and code 010203 give
				// 01.02.010203.
				cFullCodeTTIns = cFullCode + operator + cCode;

				if (commonDealing.length2(cFullCodeTTIns) > 255) {
					cFullCodeTTIns = commonDealing.length2Str(cFullCodeTTIns,
							255);
				}

				nameArr = new String[] { cFullfield };
				valueArr = new String[] { cFullCodeTTIns };

				// Each child is updated on its own through execEdit on the passed dbsvr, before
				// the next level is read.
				execEdit(nameArr, valueArr, tableName, "cGUID='" + cGUID + "'",
						dbsvr);
			}
			// 递归调整下级
			editDownFullCodeMatClassAndCustomerClassAndSupplyerClass(tableName,
					whereStrT.toString(), dbsvr, cFullfield, cfield, operator);
		}

	}

	/**
	 * 更新语句执行处理
	 * 
	 * @param nameArr
	 *            列名数组
	 * @param valueArr
	 *            列值
	 * @param tableName
	 *            表名
	 * @param whereString
	 *            条件 如 cGUID='WL1104280000001'
	 * @param dbsvr
	 *            数据库连接
	 */
	private void execEdit(String[] nameArr, String[] valueArr, String tableName,
			String whereString, DbSvr dbsvr) {
		// Runs the generated update on the given service rather than the default one.
		String sql = getEditSql(nameArr, valueArr, tableName, whereString); // 取得修改sql

		dbsvr.update(sql);
	}

	/**
	 * 返回修改
	 * 
	 * @param nameArr
	 *            编码名称
	 * @param dictItemArr
	 *            各级编码 例如HRM001.HRM002.HRM003
	 * @param tableName
	 *            表名
	 * @param whereString
	 *            条件 如 cGUID='WL1104280000001'
	 * @return
	 */
	private String getEditSql(String[] nameArr, String[] dictItemArr,
			String tableName, String whereString) {

		// Builds update T set n1='v1',n2=null where W. An empty value becomes null, other values
		// are quote-doubled, and whereString goes in as written. nameArr drives the loop, so
		// dictItemArr needs at least as many elements. Names cCode and cFullCode with values 01
		// and empty give update T set cCode='01',cFullCode=null where cGUID='x'.
		StringBuffer sqlsb = new StringBuffer();
		// update xx set cCode='xxxx', cFullCode='code' where cCode='xx';
		sqlsb.append("update ").append(tableName).append(" set ");
		boolean first = true;
		for (int i = 0; i < nameArr.length; i++) {
			if (first) {
				first = false;

				if (dictItemArr[i].equals("")) {
					sqlsb.append(nameArr[i]).append("=").append("null");
				} else {
					sqlsb.append(nameArr[i]).append("='").append(
							escapeLiteral(dictItemArr[i])).append("'");
				}

			} else {

				if (dictItemArr[i].equals("")) {
					sqlsb.append(",").append(nameArr[i]).append("=").append(
							"null");
				} else {
					sqlsb.append(",").append(nameArr[i]).append("='").append(
							escapeLiteral(dictItemArr[i])).append("'");
				}

			}
		}
		sqlsb.append(" where ").append(whereString);
		return sqlsb.toString();
	}

	/**
	 * 修改后，修改父节点为非末级。主要解决，下级修改为上级功能
	 * 
	 * @param table
	 * @param dictItemArr
	 */
	public void specDealEditLeaf(Table table, String[] dictItemArr) {

		// Runs only for tables with a parent-link field and an iLeaf column. If the edited row,
		// keyed by the last value, now has children through cParentID, its iLeaf is set to 0.
		boolean ileaf = false;
		if (table.getRalfield() != null) {
			for (int i = 0; i < table.getField().size(); i++) {
				Field f = (Field) table.getField().get(i);
				if (f.getName().equalsIgnoreCase("iLeaf")) {
					ileaf = true;
				}
			}
			if (ileaf) {
				// 说明需要处理叶子节点处理
				StringBuffer sql = new StringBuffer();
				sql.append("select cGUID from ").append(table.getName()).append(
						" where cParentID=?");
				List list = getList(sql.toString(),
						new Object[] { dictItemArr[dictItemArr.length - 1] });
				if (!list.isEmpty()) {
					// 说明，修改后，下级已存在处理
					String sql_0 = "update " + table.getName()
							+ " set iLeaf='0'  where cGUID=?";
					updateSql(sql_0, new Object[] { dictItemArr[dictItemArr.length - 1] });
				}
			}
		}
	}

	/**
	 * 往来抬头科目类型修改后，相应的更新CO_ImportExportData中的沿用的名称
	 * 
	 * @param table
	 * @param dictItemArr
	 */
	public void SpeceditItem(Table table, String[] dictItemArr) {
		// Reads the item type's cName and cSQLTableName by the last value as cGUID. It writes the
		// name into every CO_ImportExportData row with that table name. editItem calls it after
		// its own update, so the name read is the new one.
		StringBuffer sqlUpImportExportData = new StringBuffer();

		String cDataName = "";
		StringBuffer sql = new StringBuffer();
		sql.append("select cName,cSQLTableName from GL_AcctItemType where cGUID=?");
		List list = getList(sql.toString(), new Object[] { dictItemArr[dictItemArr.length - 1] });
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			cDataName = map.get("cName") + "";
			String cSQLTableName = map.get("cSQLTableName") + "";
			sqlUpImportExportData.append(
					"update CO_ImportExportData set cDataName=? where cSQLTableName=?");

			// 执行修改语句
			updateSql(sqlUpImportExportData.toString(), new Object[] { cDataName, cSQLTableName });
		}
	}

	/**
	 * 逐条删除数据处理
	 * 
	 * @param table
	 *            表名
	 * @param dictArr
	 *            当前选中的数组
	 * @return
	 */
	public int delItems(Table table, String[] dictArr, boolean arg) throws Exception {
		// Deletes the selected rows with dict's SQL and logs the first value as the code.
		String sql = dict.getDelsSql(table, dictArr);
		int r = 1;
		// Runs for any table but only touches CM_Unit rows. It must come before the delete,
		// because its subquery reads the unit being deleted.
		dealTem_0(dictArr[dictArr.length - 1]); // 删除前重置同类计量单位的基本标志
		r = updateSql(sql); // 执行结果
		String cCodeLog = dictArr[0];
		this.LogDealing(table, 3, cCodeLog, "");
		
		return r;
	}

	/**
	 * 重新设置基本标志
	 * 
	 * @param id
	 */
	public void dealTem_0(String id) {
		// When unit id is its class's basic unit, another unit of the same class becomes basic
		// with change rate 1. The first row the database returns is chosen, since the query has no
		// order by. If id is not basic, the subquery finds nothing and no unit changes.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from  CM_Unit where cClassGUID=(select cClassGUID from CM_Unit where cGUID=? and iBasicFlag=1) and cGUID!=?");
		List list = getList(sql.toString(), new Object[] { id, id });
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String upid = map.get("cGUID") + "";
			StringBuffer sql_0 = new StringBuffer();
			sql_0
					.append("update CM_Unit set iBasicFlag='1',iChangeRate=1 where cGUID=?");

			updateSql(sql_0.toString(), new Object[] { upid });
		}
	}

	/**
	 * 删除银行账户重置基本标记
	 * 
	 * @param id
	 */
	public void dealTem_CM_BankLine(String id) {
		// Acts only when the deleted bank line is the basic one. The first other CM_BankLine row
		// returned, from any account, is then made basic.
		StringBuffer sqlBasic = new StringBuffer("select cGUID from CM_BankLine where cGUID=?")
				.append(" and iBasicFlag=1");
		List basicList = getList(sqlBasic.toString(), new Object[] { id });
		
		if(!basicList.isEmpty()){
		
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select top 1 * from  CM_BankLine where  cGUID!=?");
		List list = getList(sql.toString(), new Object[] { id });
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String upid = map.get("cGUID") + "";
			StringBuffer sql_0 = new StringBuffer();
			sql_0
					.append("update CM_BankLine set iBasicFlag='1' where cGUID=?");

			updateSql(sql_0.toString(), new Object[] { upid });
		}
		}
	}

	/**
	 * 逐条删除数据处理
	 * 
	 * @param table
	 *            表名
	 * @param dictArr
	 *            当前选中的数组
	 * @return
	 */
	public int delItems(Table table, String[] dictArr) throws Exception {
		// 通过DataMsgBus提交删除动作
		DataMsgBus dataMsgBus = new DataMsgBus();
		// Posts the delete as the ExecdelItems action. The keys table and dictItemArr are the ones
		// doSubmitInTransaction reads back. The method returns 1 whatever the delete did.
		dataMsgBus.setNewAction("ExecdelItems");
		dataMsgBus.send("table",table);
		dataMsgBus.send("dictItemArr",dictArr);
		
		doSubmitAction(null,dataMsgBus);
		
		return 1;
	}

	/**
	 * Runs the delete together with its per-table steps. Steps that must read the row still in
	 * place, the bank line basic flag and the payroll class period, run before the delete.
	 * Cascades to child tables run after it, then a delete log with the first value as the code.
	 * The last value is taken as the row's cGUID.
	 */
	private int ExecdelItems(Table table, String[] dictArr) throws Exception {
		String sql = dict.getDelsSql(table, dictArr);
		int r = 1;
		if (table.getName().equalsIgnoreCase("CM_BankLine")) {
			dealTem_CM_BankLine(dictArr[dictArr.length - 1]); // 删除银行账户前重置基本标记
		}
		if(table.getName().equalsIgnoreCase("WA_Class")){
			updSysByDelWa_Class(table,dictArr[dictArr.length-1]);
		}
		r = updateSql(sql); // 执行结果
		if (table.getName().equalsIgnoreCase("GL_Currency")) {
			// Deleting a currency also removes its exchange rates.
			String sql_0 = "delete from GL_ExchangRate where cCurGUID=?";
			updateSql(sql_0, new Object[] { dictArr[dictArr.length - 1] });
		}
		if (table.getName().equalsIgnoreCase("CM_Storehouse")) {
			specDelCM_Storehouse(table,dictArr[dictArr.length-1]);
		}
		if (table.getName().equalsIgnoreCase("CM_Material")) {
			specDelCM_Material(table,dictArr[dictArr.length-1]);
		}
		if (table.getName().equalsIgnoreCase("WA_Class")) {
			specDelWA_Class(table,dictArr[dictArr.length-1]);
		}
		if(table.getName().toString().equalsIgnoreCase("WA_TaxRateTable")) {
			specDelTaxRateTable(dictArr[dictArr.length-1]);
		}
		String cCodeLog = dictArr[0];
		this.LogDealing(table, 3, cCodeLog, "");
		return r;
	}

	/**
	 * 根据代码和guid获取指定记录
	 * 
	 * @param table
	 *            表信息
	 * @param field1
	 *            代码字段名
	 * @param value
	 *            值
	 * @return
	 */
	public Map getItem(Table table, String field1, String value) {
		// Returns one record through getOneRecorder on the default service, using the SQL dict
		// builds for field1 equal to value.
		String sql = dict.getItemSql(table, field1, value);		
		return DbSvr.getDbService(null).getOneRecorder(sql);		
	}

	/**
	 * 获取指定节点下级的所有数据
	 * 
	 * @param table
	 *            表
	 * @param field2
	 *            如cParentID，表示下级
	 * @param value
	 *            当前选中行的GUID
	 * @return List
	 */
	public List getDownLevelListSql(Table table, String field2, String value) {
		// Returns the rows dict's SQL selects below value through field2.
		String sql = dict.getDownLevelListSql(table, field2, value);	
		
		return getList(sql);
	}

	/**
	 * 根据条件获取指定节点下级所有数据，扩展支持数据隔离
	 * 
	 * @param table
	 *            表
	 * @param field2
	 *            如cParentID，表示下级
	 * @param value
	 *            当前选中行的GUID
	 * @param typeName 查询字段
	 * @param typeValue  查询的值
	 * @return List
	 */
	public List getDownLevelListSql(Table table, String field2, String value,String typeName,String typeValue) {
	
		// Parameters are added to params in the same order as their placeholders: typeValue,
		// value, then the user id. With typeName cType and field2 cParentID the SQL reads where
		// cType=? and cParentID =?, bound to typeValue and value.
		StringBuffer sql = new StringBuffer();
		List params = new ArrayList();
		if(!typeName.equals("")){
			sql.append("select * from ").append(table.getName()).append(
					" where ").append(typeName).append("=?").append(" and ").append(field2).append(" =?");
			params.add(typeValue);
			params.add(value);
		}else{
			sql.append("select * from ").append(table.getName()).append(
			" where ").append(field2).append(" =?");
			params.add(value);
		}
		
		//数据隔离处理
		if (table.getMultibranchcompany() != null && !(table.getMultibranchcompany() + "").trim().equals("")) {
			//获取用户组织
			String userId = SessionHelper.getCurrentUserId();
			String multibranchcompany = table.getMultibranchcompany();	
			// The organisation subquery maps cORGNID '000' to the CM_Company row whose parent is
			// '000000', as in getTotalRowHS.
			sql.append(" and ").append(multibranchcompany).append(" in(")
			.append("select case when cORGNID='000' then (select cGUID from  CM_Company where cParentID='000000') else cORGNID end as cORG from aos_rms_user where CGUID=?) ");
			params.add(userId);
		}
		//附加条件
		if(table.getWhereitem() != null && !(table.getWhereitem()+"").equals("")){
			sql.append(" and ").append(table.getWhereitem());
		}
		
		//固定资产变动方式字典按版本（cVersion）过滤
		if(table.getName().equalsIgnoreCase("FA_CAlterMode")){
			if(getVersion().equalsIgnoreCase("S")){
				sql.append(" and cVersion like '%S%' ");
			}else if(getVersion().equalsIgnoreCase("B")){
				sql.append(" and cVersion like '%B%' ");
			}else if(getVersion().equalsIgnoreCase("G")){
				sql.append(" and cVersion like '%G%' ");
			}
		}
		
		
		// The order flag is used only together with an order field.
		if(table.getOrderfield() != null && !(table.getOrderfield() + "").equals("")){
			sql.append(" order by ").append(table.getOrderfield());
			if(table.getOrderflag() != null && !(table.getOrderflag() + "").equals("")){
				sql.append(" ").append(table.getOrderflag());
			}		
		}

		return getList(sql.toString(), params.toArray());
	}

	/**
	 * 获取条件查询总行数
	 * @param table
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public int getCondRow(Table table, HashMap condition, HashMap resultitem)
			throws Exception {
		// Counts matching rows by taking the size of the full result.
		int totalrow = 0;
		String sql = dict.getCondRowSql(table, condition, resultitem);

		List list = getList(sql);
		if (!list.isEmpty()) {
			totalrow = list.size();
		}
		return totalrow;
	}

	/**
	 * 获取查询指定页的数据
	 * 
	 * @param table
	 *            表
	 * @param condition
	 *            查询条件 HashMap类型，当为空时，表示不带条件查询
	 * @param resultitem
	 *            返回数据列 HashMap类型，当为空时，表示返回所有数据
	 * @param pagesize
	 *            页行数
	 * @param current
	 *            当前页码
	 * @param totalrow
	 *            总行数
	 * @return
	 * @throws Exception 
	 */
	public List getCondPageData(Table table, HashMap condition,
			HashMap resultitem, int current, int pagesize, int totalrow) throws Exception {
		// Paging is done by the platform: totalrow, current and pagesize travel as control values
		// on a DataMsgBus, and the SQL from dict is wrapped in SqlInfo.
		String sql = dict.getCondListSql(table, condition, resultitem, current,
				pagesize);
		DataMsgBus bus = new DataMsgBus();
		SqlInfo sqlinfo = new SqlInfo(sql);
		bus.setControlInfo("pt_control_totalrownum", String
				.valueOf(totalrow)); // 总的行数，为第一次得到值
		bus.setControlInfo("pt_control_currentpage", String.valueOf(current)); // 当前的页码，为第一次点击为0
		bus.setControlInfo("pt_control_pagesize", String.valueOf(pagesize)); // 每页的大小
		return DbSvr.getDbService(null).getListResultByPage(bus, sqlinfo);
	}

	/**
	 * 通过数组获取数据
	 * 
	 * @param table
	 *            表
	 * @param condition
	 *            查询条件
	 * @param resultitem
	 *            返回数据列
	 * @return List
	 */
	public List getSelectData(String table, String[] condition,
			String[] resultitem) {
		String sql = dict.getSelectListSql(table, condition, resultitem);
		return getList(sql);
	}

	/**
	 * 通过助记码查询相关数据信息
	 * 
	 * @param table
	 *            表
	 * @param zjm
	 *            助记码
	 * @return
	 */
	public List getZjmData(Table table, String zjm) {
		String sql = dict.getZjmDataSql(table, zjm);
		return getList(sql);
	}

	/**
	 * 获取SQL执行结果
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public List getList(String sql) {
		// Each list helper turns a null result into a new empty list, so callers can test isEmpty
		// without a null check.
		List list = DbSvr.getDbService(null).getListResult(sql);
		if (list == null) {
			return new ArrayList();
		} else {
			return list;
		}
	}

	/**
	 * 获取SQL执行结果
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public List getList(String sql, Object[] obj) {
		List list = DbSvr.getDbService(null).getListResult(sql,obj);
		if (list == null) {
			return new ArrayList();
		} else {
			return list;
		}
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public int updateSql(String sql) {
		// Runs on the default service and returns its update count.
		return DbSvr.getDbService(null).update(sql);		
		
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public int updateSql(String sql,Object[] obj) {
		return DbSvr.getDbService(null).update(sql,obj);		
		
	}

	/**
	 * 获取SQL执行结果
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public List getList(String sql, DbSvr dbsvr) {
		// The dbsvr variants run on the passed service, for work that must share that caller's
		// connection.
		List list = dbsvr.getListResult(sql);
		if (list == null) {
			return new ArrayList();
		} else {
			return list;
		}
	}

	/**
	 * 获取SQL执行结果
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public List getList(String sql, Object[] obj, DbSvr dbsvr) {
		// Binds obj to the placeholders on the passed service, with the same empty-list rule.
		List list = dbsvr.getListResult(sql,obj);
		if (list == null) {
			return new ArrayList();
		} else {
			return list;
		}
	}

	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public int updateSql(String sql, DbSvr dbsvr) {
		return dbsvr.update(sql);		
		
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public int updateSql(String sql, Object[] obj, DbSvr dbsvr) {
		return dbsvr.update(sql,obj);		
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @return
	 */
	public int updateSql(String sql, Object[] obj, int[] type, DbSvr dbsvr) {
		// type gives the SQL types of the bound values, position by position.
		return dbsvr.update(sql,obj,type);	
	}
	
	/**
	 * 批量执行
	 */
	public void updateBatchSql(List thelist, DbSvr dbsvr){		
		// Hands the whole list of Eso statements to executeAllEso in one call.
		dbsvr.executeAllEso(thelist);
	}

	/**
	 * 获取AC称谓相关数据
	 * 
	 * @param table
	 *            数据表
	 * @param queryfArr
	 *            0：查询的列代码，1：查询的行代码
	 * @param pagesize
	 *            每页的大小
	 * @param value
	 *            查询数据
	 * @param totalrow
	 *            总行数
	 * @return
	 */
	public List getAcData(String table, String[] queryfArr, int pagesize,
			 String value,int totalrow) {
		// Always asks for page 0, the first page, with pagesize rows.
		String sql = dict.getAcData(table, queryfArr, pagesize, value);
		DataMsgBus bus = new DataMsgBus();
		SqlInfo sqlinfo = new SqlInfo(sql);

		bus.setControlInfo("pt_control_totalrownum", String
				.valueOf(totalrow)); // 总的行数，为第一次得到值
		bus.setControlInfo("pt_control_currentpage", String.valueOf(0)); // 当前的页码，为第一次点击为0
		bus.setControlInfo("pt_control_pagesize", String.valueOf(pagesize)); // 每页的大小
		return DbSvr.getDbService(null).getListResultByPage(bus, sqlinfo);
	}

	/**
	 * 获取下级全部数据，递归
	 * 
	 * @param table
	 * @param nodeId
	 * @return
	 */
	public List getDelSelData(Table table, String nodeId) {
		String sql = dict.getDelSelData(table, nodeId);
		return getList(sql.toString());
	}

	/**
	 * 根据树的父节点ID批量删除数据
	 * 
	 * @param table
	 * @param nodeId
	 * @return
	 */
	public int delTreeData(Table table, String nodeId) {
		// Deletes the node through dict's SQL after the per-table cascades. The cascades run first
		// and always. The delete itself and its log run only if a row whose guid is nodeId is
		// still found; otherwise r stays 1.
		String sql = dict.delTreeData(table, nodeId);
		int r = 1;
		if (table.getName().equalsIgnoreCase("GL_Period")) {
			specDelGL_Period(table, nodeId);
		}

		if (table.getName().equalsIgnoreCase("GL_Account")) {
			specDelGL_Account(table, nodeId);
		}
		
		if (table.getName().equalsIgnoreCase("CM_Department")) {
			specDelCM_Department(table, nodeId);
		}
		
		if (table.getName().equalsIgnoreCase("CM_SupplierClass")) {
			specDelCM_SupplierClass(table, nodeId);
		}
		
		if (table.getName().equalsIgnoreCase("CM_CustomerClass")) {
			specDelCM_CustomerClass(table, nodeId);
		}
		
		if (table.getName().equalsIgnoreCase("FA_CAlterMode")) {
			specDelFA_CAlterMode(table, nodeId);
		}
		
		// 取用户记录 的编码,用于日志记制
		String cCodeLog = "";
		// The first configured field is read as the row's code for the log.
		String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName()
				+ " from " + table.getName() + " where "
				+ table.getGuidfield() + " = ?";
		List logList = getList(sqlLogCode, new Object[] { nodeId });

		if (!logList.isEmpty()) {
			cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0))
					.getName())
					+ "";
			// The delete runs after the cascades, because the GL_Period step still reads the
			// period row.
			r = updateSql(sql.toString());
			LogDealing(table, 3, cCodeLog, "");
		}
		return r;
	}

	/**
	 * 删除物料时，同时删除其库存数量、价格、批次、单位换算率及自由项定义
	 * 
	 * @param table
	 * @param nodeId
	 */
	private void specDelCM_Material(Table table, String nodeId) {
		// Deletes the material's stock quantity, purchase and sales prices, batches, unit rates
		// and free-item definitions, all keyed by cMatGUID. One parameter array is shared by the
		// six statements.
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		StringBuffer sql_2 = new StringBuffer();
		StringBuffer sql_3 = new StringBuffer();
		StringBuffer sql_4 = new StringBuffer();
		StringBuffer sql_5 = new StringBuffer();
		sql.append("delete from CM_MatStkQTY where cMatGUID=?");
		sql_1.append("delete from PU_Price where cMatGUID=?");
		sql_2.append("delete from SA_Price where cMatGUID=?");
		sql_3.append("delete from CM_MatBatch where cMatGUID=?");
		sql_4.append("delete from CM_MatUnitRate where cMatGUID=?");
		sql_5.append("delete from CM_MatFreeDefine where cMatGUID=?");
		Object[] params = new Object[] { nodeId };
		updateSql(sql.toString(), params);
		updateSql(sql_1.toString(), params);
		updateSql(sql_2.toString(), params);
		updateSql(sql_3.toString(), params);
		updateSql(sql_4.toString(), params);
		updateSql(sql_5.toString(), params);
	}
	

	

	/**
	 * Quote-doubles String.valueOf(value), so a null argument becomes the text null rather than a
	 * null reference.
	 */
	private static String literal(Object value) {
		return String.valueOf(value).replace("'", "''");
	}


	/**
	 * Removes everything keyed to the payroll class. Allocation type bases are deleted before
	 * allocation types, and interface lines and tops before interfaces, because their subqueries
	 * select from those parent tables.
	 */
	private void specDelWA_Class(Table table, String nodeId) {
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		StringBuffer sql_2 = new StringBuffer();
		StringBuffer sql_3 = new StringBuffer();
		StringBuffer sql_4 = new StringBuffer();
		StringBuffer sql_5 = new StringBuffer();
		StringBuffer sql_6 = new StringBuffer();
		sql.append("delete from WA_DataGroup where cClassGUID=?");
		sql_0.append("delete from WA_ClassItem where cClassGUID=?");
		sql_1.append(
				"delete from WA_AllocationTypeBase where WA_AllocationTypeBase.cAllocationTypeGUID in (select wa_allocationtype.cGUID from wa_allocationtype where wa_allocationtype.cClassGUID=?)");
		sql_2.append("delete from wa_allocationtype where wa_allocationtype.cClassGUID=?");
		sql_3.append("delete from WA_TaxForm where WA_TaxForm.cClassGUID=?");
		sql_4.append(
				"delete from WA_InterFaceLine where WA_InterFaceLine.cInterFaceGUID in(select cGUID from WA_InterFace where cClassGUID=?)");
		sql_5.append(
				"delete from WA_InterFaceTop where WA_InterFaceTop.cInterFaceGUID in(select cGUID from WA_InterFace where cClassGUID=?)");
		sql_6.append("delete from WA_InterFace where WA_InterFace.cClassGUID=?");
		updateSql(sql.toString(), new Object[] { nodeId });
		updateSql(sql_0.toString(), new Object[] { nodeId });
		updateSql(sql_1.toString(), new Object[] { nodeId });
		updateSql(sql_2.toString(), new Object[] { nodeId });
		updateSql(sql_3.toString(), new Object[] { nodeId });
		updateSql(sql_4.toString(), new Object[] { nodeId });
		updateSql(sql_5.toString(), new Object[] { nodeId });
		updateSql(sql_6.toString(), new Object[] { nodeId });
	}

	/**
	 * Removes the tax table's lines.
	 */
	private void specDelTaxRateTable(String nodeId) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from WA_TaxRateTableLine where cTaxGUID=?");
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	/**
	 * Removes the storehouse's positions.
	 */
	private void specDelCM_Storehouse(Table table, String nodeId) {
		String sql = "delete from CM_Position where cStoreGUID=?";
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	/**
	 * Removes the department's employees, BI targets and FA department accounts. Only the last
	 * delete is guarded.
	 */
	private void specDelCM_Department(Table table, String nodeId) {
		String sql = "delete from CM_Employee where cDeptGUID=?";
		updateSql(sql.toString(), new Object[] { nodeId });
		StringBuffer sqlDelBi = new StringBuffer();
		sqlDelBi.append("delete from BI_BusinessTargetSet where cDeptGUID=?");
		updateSql(sqlDelBi.toString(), new Object[] { nodeId });
		try {
			StringBuffer sqlDelFa = new StringBuffer();
			sqlDelFa.append("delete from FA_DeptAcct where cDeptGUID=?");
			updateSql(sqlDelFa.toString(), new Object[] { nodeId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deleting a supplier class deletes every supplier in that class.
	 */
	private void specDelCM_SupplierClass(Table table, String nodeId) {
		String sql = "delete from CM_Supplier where cClassGUID=?";
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	/**
	 * Deleting a customer class deletes every customer in that class.
	 */
	private void specDelCM_CustomerClass(Table table, String nodeId) {
		String sql = "delete from CM_Customer where cClassGUID=?";
		updateSql(sql.toString(), new Object[] { nodeId });
	}
	private void specDelFA_CAlterMode(Table table, String nodeId) {
		// 增减方式的子表
		StringBuffer sql = new StringBuffer();
		sql.append("delete from FA_CAlterModeLine where cHeadGUId=?");
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	
	
	/**
	 * 删除科目时，删除对应的期初余额
	 * 
	 * @param table
	 * @param nodeId
	 */
	public void specDelGL_Account(Table table, String nodeId) {
		// Removes the account's book, assist book, BI cash flow setting and FA department account
		// rows, and deletes the GL_AccountLine rows last. Only the FA delete is guarded; the other
		// deletes propagate failures.
		String sql = "delete from GL_AccountLine where cAcctGUID=?";
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		sql_0.append("delete from GL_AccountBook where cAcctGUID=?");
		sql_1.append("delete from gl_assistbook where cAcctGUID=?");
		updateSql(sql_0.toString(), new Object[] { nodeId });
		updateSql(sql_1.toString(), new Object[] { nodeId });
		StringBuffer sqlDelBi = new StringBuffer();
		sqlDelBi.append("delete from BI_FlowAccountSet where cAcctGUID=?");
		updateSql(sqlDelBi.toString(), new Object[] { nodeId });
		try {
			StringBuffer sqlDelFa = new StringBuffer();
			sqlDelFa.append("delete from FA_DeptAcct where cAllotAcctGUID=?");
			updateSql(sqlDelFa.toString(), new Object[] { nodeId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	/**
	 * Adjusts the year's non-leaf period row before a month is deleted. If the month before
	 * exists, the year row takes that month number and its end date. If not, the year row is reset
	 * to month 1, with begin and end both at its begin date. Deleting month 12 when month 11
	 * exists gives the year row iMonth 11 and month 11's end date. Deleting month 1 finds no month
	 * 0 and resets the year row.
	 */
	public void specDelGL_Period(Table table, String nodeId) {
		String sql_0 = "select iYear,iMonth from GL_Period where cGUID='" + literal(nodeId) + "'";
		List list = getList(sql_0.toString());
		if (!list.isEmpty()) {
			Map m = (Map) list.get(0);
			String year = m.get("iYear") + "";
			String month = m.get("iMonth") + "";

			// A null iMonth reads as the text null, and parseInt throws.
			String sql_1 = "select cGUID,dEndDate from  GL_Period where iYear=" + year + " and iMonth=" + (Integer.parseInt(month) - 1) + "";
			List list_1 = getList(sql_1);
			if (list_1.isEmpty()) {
				// 判断这个会计年是否只有一个月
				String sql_3 = "select dBeginDate from GL_Period where iYear=" + year
						+ " and iLeaf=0";
				List list_3=getList(sql_3.toString());
				if (!list_3.isEmpty()) {
					Map map=(Map)list_3.get(0);
					String begin=map.get("dBeginDate")+"";
					// The begin date is written back in the text form in which it was read.
					String sql_2 = "update GL_Period set iMonth=1 , dBeginDate='"+begin+"' , dEndDate='"+begin+"' where iYear=" + year + " and iLeaf=0";
					updateSql(sql_2);
				}
			} else {
				Map map = (Map) list_1.get(0);
				String end = map.get("dEndDate") + "";
				String sql_2 = "update GL_Period set iMonth=" + (Integer.parseInt(month) - 1) + "  , dEndDate='"+end+"' where iYear=" + year + " and iLeaf=0";
				updateSql(sql_2);
			}
		}
	}

	public List getRelaingItem(Table table, RelatingDelete relating, String[] item, DbSvr dbsvr) {
		String sql = dict.getRelaingItem(table, relating, item);
		return getList(sql.toString(), dbsvr);
	}

	/**
	 * Returns the root rows that dict's SQL selects.
	 */
	public List getTreeRoot(Table table) {
		String sql = dict.getTreeRoot(table);
		return getList(sql.toString());
	}

	/**
	 * 获得树的根节点
	 */
	public List getGLAccountTreeRoot() {
		// Roots are the types whose cParentID matches no type cGUID.
		String sql = "select cGUID,cName,iLeaf from GL_AccountType where cParentID not in ("
				+ "select cGUID from  GL_AccountType)  order by cCode";
		return getList(sql.toString());
	}

	/**
	 * Returns the direct child types of rootvalue.
	 */
	public List getGLAccountSortDownLevelListSql(String rootvalue) {
		String sql = "select cGUID,cName ,iLeaf from GL_AccountType where cParentID='" + literal(rootvalue) + "'";
		return getList(sql.toString());
	}

	/**
	 * True when at least one root account, one whose parent is not an account, belongs to the
	 * type.
	 */
	public boolean checkHasGLAccountSubTreeRoot(String rootvalue) {
		String sql = "select count(*) num from GL_Account where cParentID not in (" + "select cGUID from "
				+ " GL_Account) " + " and cAcctTypeGUID" + "='" + literal(rootvalue) + "'";
		List list = getList(sql.toString());
		if (list.isEmpty()) {
			return false;
		} else {
			Map map = (Map) list.get(0);
			int number = Integer.parseInt(map.get("num") + "");
			if (number == 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Returns the root accounts of the type in code order.
	 */
	public List getGLAccountSubTreeRoot(String rootvalue) {
		String sql = "select cGUID from GL_Account where cParentID not in ("
				+ "select cGUID from  GL_Account)  and cAcctTypeGUID" + "='" + literal(rootvalue) + "'" + " order by cCode";
		return getList(sql.toString());
	}

	/**
	 * 获得币别的名称
	 * 
	 * @param cCurGUID
	 */
	public List getGLAccountCCurGUID(String cCurGUID) {
		// Returns the currency's name row.
		String sql = "select cName from GL_Currency where cGUID='" + literal(cCurGUID) + "'";
		return getList(sql.toString());
	}

	public List getGL_PeriodBgeinTime(Table table) {
		String sql = "select dBeginDate from GL_Period where cGUID='" + literal(table.getGuidfield().toString()) + "'";
		return getList(sql.toString());
	}

	/**
	 * Returns every period beginning on or after tempBegin, ordered by year and month.
	 */
	public List getGL_PeriodList(Table table, String tempBegin) {
		String sql = "select iYear,iMonth,dBeginDate,dEndDate ,cGUID from GL_Period where dBeginDate >='" + literal(tempBegin)
				+ "'" + " order by iYear,iMonth";
		return getList(sql.toString());
	}

	/**
	 * 添加总帐科目
	 * 
	 * @param id
	 * @param table
	 * @param dictItemArr
	 * @param AccountLine
	 * @param cTimeStamp
	 */
	public void GL_AccountAddOne(final String id, final Table table, final String[] dictItemArr,
			final String AccountLine, String cTimeStamp) {
		// Posts ExecGL_AccountAddOne with five values, under keys that match the names
		// doSubmitInTransaction reads.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecGL_AccountAddOne");
		dataMsgBus.send("id", id);
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("AccountLine", AccountLine);
		dataMsgBus.send("cTimeStamp", cTimeStamp);
		doSubmitAction(null, dataMsgBus);
	}

	/**
	 * Inserts the account, rebuilds its GL_AccountLine rows from AccountLine, creates book rows
	 * for every account still lacking them, and logs an add.
	 */
	public void ExecGL_AccountAddOne(String id, Table table, String[] dictItemArr, String AccountLine, String cTimeStamp)
			throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);
		addGL_AccountItem(table, dictItemArr, cTimeStamp);
		specAddGL_AccountSetGL_AccountLine(id, AccountLine);
		// Book rows are created after the insert, because this step selects the accounts not yet
		// in gl_accountbook.
		specAddGL_AccountSetGL_AccountBook(dbsvr);
		String cCodeLog = dictItemArr[0];
		LogDealing(table, 1, cCodeLog, "");
	}

	/**
	 * 把父级科目的科目账信息复制一份给新增的科目
	 * 
	 * @param id
	 *            新增的科目guid
	 * @param parentId
	 *            父级科目guid
	 */
	public void specAddGL_AccountModGL_AccountBook(String id, String parentId) {
		// 新增科目账的信息
		String[] nameArr = { "iInitAMT_F", "iInitAMT", "iYearDebitAMT_F", "iYearDebitAMT", "iYearCreditAMT_F",
				"iYearCreditAMT", "iDebitAMT_F", "iDebitAMT", "iCreditAMT_F", "iCreditAMT", "iInitQTY",
				"iYearDebitQTY", "iYearCreditQTY", "iDebitQTY", "iCreditQTY", "cCurGUID", "cUomGUID", "iYear", "iMonth" };
		// Copies each book row of the parent account to the new account. Only non-null, non-empty
		// columns are inserted, followed by cAcctGUID, a nanoTime timestamp and a new cGUID. For
		// example, a parent row with only iInitAMT and cCurGUID set gives insert into
		// GL_AccountBook (iInitAMT,cCurGUID,cAcctGUID,cTimeStamp,cGUID).
		StringBuffer sqlParentInfo = new StringBuffer();
		sqlParentInfo.append("select * from GL_AccountBook where cAcctGUID='").append(literal(parentId)).append("'");
		List listParentInfo = getList(sqlParentInfo.toString());
		if (!listParentInfo.isEmpty()) {
			for (int j = 0; j < listParentInfo.size(); j++) {
				StringBuffer nameUp = new StringBuffer();
				StringBuffer valueUp = new StringBuffer();
				String[] valueArr = new String[nameArr.length];
				boolean first = true;
				int numT = 0;
				for (int i = 0; i < nameArr.length; i++) {
					Map map = (Map) listParentInfo.get(j);
					String value = map.get(nameArr[i]) + "";
					if (!value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("")) {
						if (first) {
							nameUp.append(nameArr[i]);
							valueUp.append("?");
							// Indices 0 to 14 are the amount and quantity names up to iCreditQTY,
							// and those values pass through getNumberChange. The four names after
							// them are copied as read.
							if (i < 15) {
								valueArr[i] = checkuseservice.getNumberChange(value);
							} else {
								valueArr[i] = value;
							}
							first = false;
						} else {
							nameUp.append(",").append(nameArr[i]);
							valueUp.append(",").append("?");
							if (i < 15) {
								valueArr[i] = checkuseservice.getNumberChange(value);
							} else {
								valueArr[i] = value;
							}
						}
						numT++;
					} else {
						valueArr[i] = "";
					}
				}
				// The array holds numT non-empty values plus three slots for cAcctGUID, cTimeStamp
				// and cGUID.
				String[] valueInsArr = new String[numT + 3];
				int m = 0;
				// This uses the same compaction as addItem: an empty slot decrements m and the
				// shared m++ restores it.
				for (int k = 0; k < valueArr.length; k++) {
					if (!valueArr[k].equalsIgnoreCase("")) {
						valueInsArr[m] = valueArr[k];
					} else {
						m--;
					}
					m++;
				}
				valueInsArr[valueInsArr.length - 3] = id;
				valueInsArr[valueInsArr.length - 2] = System.nanoTime() + "";
				valueInsArr[valueInsArr.length - 1] = SimpleKey.getInstance().genKey();
				nameUp.append(",cAcctGUID,cTimeStamp,cGUID");
				valueUp.append(",?,?,?");
				StringBuffer sqlUp = new StringBuffer();
				sqlUp.append("insert into GL_AccountBook (");
				sqlUp.append(nameUp).append(") values(").append(valueUp).append(")");
				updateSql(sqlUp.toString(), valueInsArr);
			}
		}
	}

	/**
	 * Creates a book row for each account that has none, in the GL current year and month from
	 * CO_SysInit. A null account currency falls back to the native currency, the one with
	 * iNative=1. Without a GL row in CO_SysInit nothing is inserted.
	 */
	public void specAddGL_AccountSetGL_AccountBook(DbSvr dbsvr) {
		/** 新增科目账的信息 */
		String sqlFind = "select cGUID,"
				+ "case when cCurGUID is not null then cCurGUID else (select cGUID from GL_Currency where iNative=1) end as cCurGUID,"
				+ "cUomGUID from gl_account " + "where cGUID not in (select cAcctGUID from gl_accountbook)";

		/** 寻找期间 */
		String sqlFindQj = "select iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		String iYear = "";
		String iMonth = "";
		List listFindQj = getList(sqlFindQj, dbsvr);
		if (listFindQj.isEmpty()) {
			return;
		} else {
			iYear = ((Map) listFindQj.get(0)).get("iYear") + "";
			iMonth = ((Map) listFindQj.get(0)).get("iMonth") + "";
		}
		String sqlIns1 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cUomGUID,cTimeStamp)"
				+ "values(?,?,?,?,?,?,?)";

		String sqlIns2 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cTimeStamp)"
				+ "values(?,?,?,?,?,?)";

		List listFind = getList(sqlFind, dbsvr);
		if (!listFind.isEmpty()) {
			for (int i = 0; i < listFind.size(); i++) {
				Map m = (Map) listFind.get(i);
				// Accounts with a unit get the seven-column insert. A null or empty unit uses the
				// six-column one, which leaves cUomGUID unset.
				if (!(m.get("cUomGUID") + "").equalsIgnoreCase("null") && !(m.get("cUomGUID") + "").equals("")) {
					String[] p = { SimpleKey.getInstance().genKey(), m.get("cGUID") + "", m.get("cCurGUID") + "", iYear,
							iMonth, m.get("cUomGUID") + "", System.nanoTime() + "" };
					updateSql(sqlIns1, p, dbsvr);
				} else {
					String[] p = { SimpleKey.getInstance().genKey(), m.get("cGUID") + "", m.get("cCurGUID") + "", iYear,
							iMonth, System.nanoTime() + "" };
					updateSql(sqlIns2, p, dbsvr);
				}
			}
		}
	}

	/**
	 * Inserts an account like addItem does, with empty values skipped, plus cVersion 1.0,
	 * cFullName and cFullCode. The first two compacted values are taken as code and name, so those
	 * fields must come first and be non-empty. After the insert the parent is marked non-leaf with
	 * the caller's timestamp, the level length is recorded, and BI_FlowAccountSet rows keyed to
	 * the parent are deleted.
	 */
	public int addGL_AccountItem(Table table, String[] dictItemArr, String cTimeStamp) throws Exception {
		int r = -1;
		String sql = "";
		String cFullName = "";
		String cParentid = "";
		String iLevel = "1";
		String sql_0 = "";
		String sql_update_1 = "";
		boolean first = true;
		int num = 0;
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getName().equalsIgnoreCase("cParentID")) {
				cParentid = dictItemArr[i];
			}
			if (field.getName().equalsIgnoreCase("iLevel")) {
				iLevel = dictItemArr[i];
			}
			// 把当前记录的时间戳修改为当前的系统时间
			if (field.getName().equalsIgnoreCase("cTimeStamp")) {
				// The caller's array is changed in place: a cTimeStamp field gets the current
				// nanoTime text.
				dictItemArr[i] = System.nanoTime() + "";
			}
			if (first) {
				if (dictItemArr[i].equals("")) {
					num++;
				} else {
					sqlsb.append(field.getName());
					sql_temp.append("?");
					first = false;
				}
			} else {
				if (dictItemArr[i].equals("")) {
					num++;
				} else {
					sqlsb.append(",").append(field.getName());
					sql_temp.append(",?");
				}
			}
		}
		// The three extra columns take the last three slots of dictArr.
		sqlsb.append(",cVersion").append(",cFullName,cFullCode").append(") values (").append(sql_temp).append(",?,?,?")
				.append(")");
		sql = sqlsb.toString();

		sql_0 = "update GL_Account set iLeaf=0,cTimeStamp=? where cGUID=?";
		sql_update_1 = "select cCode,cFullName,cFullCode from GL_Account where cGUID ='" + literal(cParentid) + "'";

		String[] dictArr = new String[dictItemArr.length - num + 3];
		int i = 0;
		for (int j = 0; j < dictItemArr.length; j++) {
			if (dictItemArr[j].equals("")) {
				i--;
			} else {
				dictArr[i] = dictItemArr[j];
			}
			i++;
		}
		dictArr[dictArr.length - 3] = "1.0";
		// A root account, with parent '000000', takes its name as full name and its code plus a
		// dot as full code, so code 1001 gives 1001. cVersion is always 1.0.
		if (cParentid.equals("000000")) {
			dictArr[dictArr.length - 2] = dictArr[1];
			dictArr[dictArr.length - 1] = dictArr[0] + ".";
		} else {
			// If the parent is not found, the full name and full code slots stay null.
			List list = getList(sql_update_1);
			if (!list.isEmpty()) {
				Map m = (Map) list.get(0);
				cFullName = m.get("cFullName") + "";
				String cFullCode = m.get("cFullCode") + "";
				String cOldCode = m.get("cCode") + "";
				dictArr[dictArr.length - 2] = cFullName + "-" + dictArr[1];				
				// Only the part of the new code beyond the parent code's length is appended.
				// Parent code 1001, parent full code 1001. and new code 100101 give 1001.01., and
				// names Cash and Petty give Cash-Petty. A new code shorter than the parent code
				// throws in substring.
				dictArr[dictArr.length - 1] = cFullCode + dictArr[0].substring(cOldCode.length(), dictArr[0].length())+ ".";
			}
		}

		// An insert failure is printed and rethrown, so no follow-up step runs.
		try {
			r = updateSql(sql, dictArr);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// The parent, not the new account, gets the caller's timestamp and iLeaf 0.
		if (!cParentid.equals("000000")) {
			updateSql(sql_0, new Object[] { cTimeStamp, cParentid });
		}
		// iLevel is parsed as an int, and the two-argument setParameter records this level's code
		// length.
		setParameter(dictItemArr[0], Integer.parseInt(iLevel));
		StringBuffer sqlDelBi = new StringBuffer();
		sqlDelBi.append("delete from BI_FlowAccountSet where cAcctGUID=?");
		updateSql(sqlDelBi.toString(), new Object[] { cParentid });
		return r;
	}

	// 根据父级科目的全编码设置当前科目的全编码
	public void addcFullCodeper(String parentId, String GUID, String cCode) {
		// Sets the account's cFullCode from its parent: the parent's full code, the part of cCode
		// beyond the parent code, and a dot. With no parent row, the code and a dot are used, so
		// 2001 gives 2001.
		String sql = "select cFullCode,cCode from GL_Account where cGUID ='" + literal(parentId) + "'";
		List list = getList(sql);
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String cFullCode = map.get("cFullCode") + "";
			int begLength = (map.get("cCode") + "").length();
			int lasLength = cCode.length();
			String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
			updateSql(sql_0, new Object[] { cFullCode + cCode.substring(begLength, lasLength) + ".", GUID });
		} else {
			String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
			updateSql(sql_0, new Object[] { cCode + ".", GUID });
		}
	}

	/** 科目被凭证分录引用时，修改分录上科目的显示名称 */
	public void modAccVoucher(String cCodeMod, String cNameMod, String id) {
		// Only when the account has voucher lines is their display name set to code-name, for
		// example 1001-Cash.
		String sql_0 = "select cAcctDispName,cGUID from gl_voucherline where cAcctGUID='" + literal(id) + "'";
		List list_0 = getList(sql_0);
		if (!list_0.isEmpty()) {
			String cAcctDispName = cCodeMod + "-" + cNameMod;
			String sql = "update gl_voucherline set cAcctDispName=? where cAcctGUID=?";
			updateSql(sql.toString(), new Object[] { cAcctDispName, id });
		}
	}

	/** 修改科目名称时，改子项全名称 */
	public void modFullNameAll(String GUID, String cFullName, String table) {
		// Walks the subtree depth-first. Each child's cFullName is the given full name, a dash and
		// its own name, and that result is passed down. Parent full name A with children B and C
		// gives A-B and A-C, and B's child D gives A-B-D. table is inserted as written.
		String sql = "select cGUID,cFullName,cName from " + table + " where cParentID='" + literal(GUID) + "'";
		List listDown = getList(sql);
		if (listDown.isEmpty()) {
			return;
		}
		for (int i = 0; i < listDown.size(); i++) {
			Map map = (Map) listDown.get(i);
			String sql_0 = "update " + table + " set cFullName=? where cGUID=?";
			updateSql(sql_0, new Object[] { cFullName + "-" + map.get("cName"), map.get("cGUID") + "" });
			modFullNameAll(map.get("cGUID") + "", cFullName + "-" + map.get("cName"), table);
		}
	}

	// 修改当前记录及其子项的全编码
	public void modFullCodeper(String parentId, String GUID, String cCode) {
		// Applies the rule of addcFullCodeper to the account itself, then rewrites every
		// descendant through modFullCodeAll.
		String sql = "select cFullCode,cCode from GL_Account where cGUID ='" + literal(parentId) + "'";
		List list = getList(sql);
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String cFullCode = map.get("cFullCode") + "";
			int begLength = (map.get("cCode") + "").length();
			int lasLength = cCode.length();
			String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
			updateSql(sql_0, new Object[] { cFullCode + cCode.substring(begLength, lasLength) + ".", GUID });
			modFullCodeAll(GUID, cCode, cFullCode + cCode.substring(begLength, lasLength) + ".");
		} else {
			String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
			updateSql(sql_0, new Object[] { cCode + ".", GUID });
			modFullCodeAll(GUID, cCode, cCode + ".");
		}
	}


    //--------------------------科目设置editGL_Account----------------------------//

    public void modFullCodeAll(String GUID, String cCode, String cFullCode) {
        // Rewrites each direct child as the parent full code, the child's code beyond cCode, and a
        // dot. Each child is then handed to testFreshAll, which applies the same rule further
        // down. Parent code 1001, full code 1001. and child 100102 give 1001.02.
        String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID='"
                + escapeLiteral(GUID) + "'";
        List listDown = getList(sql);
        if (listDown.isEmpty()) {
            return;
        }
        for (int i = 0; i < listDown.size(); i++) {
            Map map = (Map) listDown.get(i);
            int begLength = cCode.length();
            int lasLength = (map.get("cCode") + "").length();
            String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
            updateSql(sql_0, new String[]{cFullCode
                    + (map.get("cCode") + "").substring(begLength, lasLength)
                    + ".", map.get("cGUID") + ""});
            testFreshAll(map.get("cGUID") + "", map.get("cCode") + "", cFullCode
                    + (map.get("cCode") + "").substring(begLength, lasLength)
                    + ".");
        }
    }

    /**
     * 修改一条记录(包括科目表所有需求)
     */
    public void GL_AccountEditOne(String id, Table table, String[] dictItemArr, String AccountLine) {
        // Posts ExecGL_AccountEditOne under keys that match the names doSubmitInTransaction reads.
        DataMsgBus dataMsgBus = new DataMsgBus();

        dataMsgBus.setNewAction("ExecGL_AccountEditOne");
        dataMsgBus.send("id", id);
        dataMsgBus.send("table", table);
        dataMsgBus.send("dictItemArr", dictItemArr);
        dataMsgBus.send("AccountLine", AccountLine);
        doSubmitAction(null, dataMsgBus);
    }

    /**
     * Edits the account, rebuilds its account lines from AccountLine, and logs an edit with the
     * first value as the code.
     */
    public void ExecGL_AccountEditOne(String id, Table table, String[] dictItemArr, String AccountLine) throws Exception {
        editGL_AccountItem(table, dictItemArr);
        specAddGL_AccountSetGL_AccountLine(id, AccountLine);
        String cCodeLog = dictItemArr[0];
        LogDealing(table, 2, cCodeLog, "");
    }

    /**
     * 修改一条记录
     */
    public int editGL_AccountItem(Table table, String[] dictItemArr) {
        // Rewrites an account from dictItemArr, whose last value is its cGUID and whose second
        // value is its name. cParentID, iLeaf and iLevel are never rewritten, so an edit does not
        // move the account. After the update it refreshes descendants' full names, book currency
        // and unit, full codes from the unchanged parent, voucher display names and the timestamp.
        int r = -1;
        //更改cFullName
        String sql_0 = "select * from GL_Account where cGUID='" + escapeLiteral(dictItemArr[dictItemArr.length - 1]) + "'";
        String cParentIDPast = "";
        String cFullNamePastPer = "";
        String cFullNameNow = "";
        String tem_iBalanceDir = "";
        String tem_iBalanceDirOld = "";
        String tem_cFullCode = "";
        List list = getList(sql_0);
        if (!list.isEmpty()) {
            Map m_0 = (Map) list.get(0);
            cParentIDPast = m_0.get("cParentID") + "";
            tem_iBalanceDirOld = m_0.get("iBalanceDir") + "";
            tem_cFullCode = m_0.get("cFullCode") + "";
            String sql_10 = "select cFullName from GL_Account where cGUID='" + escapeLiteral(cParentIDPast) + "'";
            List list_10 = getList(sql_10);
            if (!list_10.isEmpty()) {
                cFullNamePastPer = ((Map) list_10.get(0)).get("cFullName") + "";
            }

        }
        boolean first = true;
        // When no parent full name is found, as for a root account, the full name is the name
        // alone. Otherwise parent full name A and name B give A-B.
        if (cFullNamePastPer.equals("")) {
            cFullNameNow = dictItemArr[1];
        } else {
            cFullNameNow = cFullNamePastPer + "-" + dictItemArr[1];
        }

        StringBuffer setTem = new StringBuffer();
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getName().toString().equalsIgnoreCase("cParentID") || field.getName().toString().equalsIgnoreCase("iLeaf") || field.getName().toString().equalsIgnoreCase("iLevel")) {
                continue;
            }
            if (field.getName().toString().equalsIgnoreCase("iBalanceDir")) {
                tem_iBalanceDir = dictItemArr[i];
            }
            // The first written field is always quoted, even when empty. Later empty values become
            // null.
            if (first) {
                setTem.append(field.getName()).append("='").append(escapeLiteral(dictItemArr[i])).append("'");
                first = false;
            } else {
                if (dictItemArr[i].equals("")) {
                    setTem.append(",").append(field.getName()).append("=").append("null");
                } else {
                    setTem.append(",").append(field.getName()).append("='").append(escapeLiteral(dictItemArr[i])).append("'");
                }

            }
        }
        //追加cFullName
        setTem.append(",").append("cFullName='").append(escapeLiteral(cFullNameNow)).append("'");
        String sqlUpdateAcc = "update " + table.getName() + " set " + setTem.toString() + " where cGUID='" + escapeLiteral(dictItemArr[dictItemArr.length - 1]) + "'";

        r = updateSql(sqlUpdateAcc);
        // Descendant full names are refreshed only after this row holds its new full name.
        modFullNameAll(dictItemArr[dictItemArr.length - 1], cFullNameNow, table.getName());
        updateGL_AccountBool(table, dictItemArr);//科目表及子表特殊处理
        //上次父亲的cFullCode
        modFullCodeper(cParentIDPast, dictItemArr[dictItemArr.length - 1], dictItemArr[0]);
        String cCodeMod = "";
        String cNameMod = "";
        for (int j = 0; j < table.getField().size(); j++) {
            Field f = (Field) table.getField().get(j);
            if (f.getName().equalsIgnoreCase("cCode")) {
                cCodeMod = dictItemArr[j];
            }
            if (f.getName().equalsIgnoreCase("cName")) {
                cNameMod = dictItemArr[j];
            }
        }
        // parentId holds this account's own cGUID here, and modAccVoucher keys voucher lines by
        // it.
        String parentId = dictItemArr[dictItemArr.length - 1];
        //修改凭证中的cCode，cName
        modAccVoucher(cCodeMod, cNameMod, parentId);
        //修改cTimeStamp
        String cTimeStamp = System.nanoTime() + "";
        String sql_cTimeStamp = "update " + table.getName() + " set cTimeStamp=? where cGUID=?";
        updateSql(sql_cTimeStamp, new String[]{cTimeStamp, dictItemArr[dictItemArr.length - 1]});
        return r;
    }

    /**
     * 编辑科目表的时候修改他的子表
     */
    public void updateGL_AccountBool(Table table, String[] dictItemArr) {
        // Applies the edited currency and unit to the account's child tables. A blank currency is
        // replaced by the native currency when one exists and written to GL_AccountBook,
        // GL_AcctCheckInit and GL_AssistBook. A blank unit is written as null to the book and
        // assist book only.
        String cCurGUID = "";
        String cUOMGUID = "";
        //表单里cCurGUID与cUOMGUID的值
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getName().equalsIgnoreCase("cCurGUID")) {
                cCurGUID = dictItemArr[i];
            }
            if (field.getName().equalsIgnoreCase("cUOMGUID")) {
                cUOMGUID = dictItemArr[i];
            }
        }

        //处理币种
        if (cCurGUID.equals("")) {
            String sql = "select cGUID from GL_Currency where iNative=1";
            List list = getList(sql);
            if (!list.isEmpty()) {
                Map map = (Map) list.get(0);
                cCurGUID = map.get("cGUID") + "";
                String sql_0 = "update GL_AccountBook set cCurGUID=? where cAcctGUID=?";
                String sql_1 = "update GL_AcctCheckInit set cCurGUID=? where cAcctGUID=?";
                String sql_2 = "update GL_AssistBook set cCurGUID=? where cAcctGUID=?";
                updateSql(sql_0, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
                updateSql(sql_1, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
                updateSql(sql_2, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
            }
        } else {
            String sql_0 = "update GL_AccountBook set cCurGUID=? where cAcctGUID=?";
            String sql_1 = "update GL_AcctCheckInit set cCurGUID=? where cAcctGUID=?";
            String sql_2 = "update GL_AssistBook set cCurGUID=? where cAcctGUID=?";
            updateSql(sql_0, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
            updateSql(sql_1, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});
            updateSql(sql_2, new String[]{cCurGUID, dictItemArr[dictItemArr.length - 1]});

        }
        //处理计量单位
        if (cUOMGUID.equals("")) {
            String sql_0 = "update GL_AccountBook set cUomGUID=null where cAcctGUID=?";
            String sql_1 = "update GL_AssistBook set cUomGUID=null where cAcctGUID=?";
            updateSql(sql_0, new String[]{dictItemArr[dictItemArr.length - 1]});
            updateSql(sql_1, new String[]{dictItemArr[dictItemArr.length - 1]});

        } else {
            String sql_0 = "update GL_AccountBook set cUomGUID=? where cAcctGUID=?";
            String sql_1 = "update GL_AssistBook set cUomGUID=? where cAcctGUID=?";
            updateSql(sql_0, new String[]{cUOMGUID, dictItemArr[dictItemArr.length - 1]});
            updateSql(sql_1, new String[]{cUOMGUID, dictItemArr[dictItemArr.length - 1]});
        }
    }

    /**
     * Returns the cName of the row with that cGUID in tableName, which is inserted as written.
     */
    public List getDep(String tableName, String id) {
        String sql = "select cName from " + tableName + " where cGUID='" + escapeLiteral(id) + "'";
        return getList(sql);
    }

    /**
     * 获取汇率记录个数
     */
    public int getDropList(String id, String iYear, String iMonth, String iFix) {
        // Counts rate rows for a currency and year. A fixed rate, iFix 1, ignores the month. Any
        // other iFix value counts the floating rates of that month.
        String sql = "";
        if (iFix.equals("1")) {
            sql = "select * from GL_ExchangRate where cCurGUID='" + escapeLiteral(id) + "'"
                    + " and iYear='" + escapeLiteral(iYear) + "'" + " and iFix='1'";
        } else {
            sql = "select * from GL_ExchangRate where cCurGUID='" + escapeLiteral(id) + "'"
                    + " and iYear='" + escapeLiteral(iYear) + "'" + " and iMonth='" + escapeLiteral(iMonth)
                    + "'" + " and iFix='0'";
        }
        List list = getList(sql);
        if (list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    /**
     * 获取库存汇率记录个数
     */
    public int getInvDropList(String id, String iYear, String iMonth, String iFix) {
        // The same count, restricted to iStatus 2.
        String sql = "";
        if (iFix.equals("1")) {
            sql = "select * from GL_ExchangRate where cCurGUID='" + escapeLiteral(id) + "'"
                    + " and iYear='" + escapeLiteral(iYear) + "'" + " and iFix='1'" + " and iStatus='2'";
        } else {
            sql = "select * from GL_ExchangRate where cCurGUID='" + escapeLiteral(id) + "'"
                    + " and iYear='" + escapeLiteral(iYear) + "'" + " and iMonth='" + escapeLiteral(iMonth)
                    + "'" + " and iFix='0'" + " and iStatus='2'";
        }
        List list = getList(sql);
        if (list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    /**
     * 分页获取汇率内容
     */
    public List getRate(Table table, int current, int pagesize,
                        String orderfield, String orderflag, String[] filterItem,
                        int totalrow, String iYear, String iMonth, String iFix, String cGUID) {
        // Pages rates for a currency and year, selecting the table's configured fields. The
        // caller's order is replaced: fixed rates sort by iYear,iMonth and floating ones by
        // dCurDate, both ascending. The fields must include cGUID for the NOT IN paging.
        boolean first = true;
        String sql = "";
        StringBuffer sel_tem = new StringBuffer();
        for (int i = 0; i < table.getField().size(); i++) {
            Field f = (Field) table.getField().get(i);
            if (first) {
                sel_tem.append(f.getName());
                first = false;
            } else {
                sel_tem.append(",").append(f.getName());
            }
        }
        if (iFix.equals("1")) {
            sql = "select " + sel_tem.toString()
                    + "  from GL_ExchangRate where iYear='" + escapeLiteral(iYear) + "'"
                    + "  and cCurGUID='" + escapeLiteral(cGUID) + "'" + " and iFix='1'";
            orderfield = "iYear,iMonth";
            orderflag = "ASC";

        } else {
            sql = "select " + sel_tem.toString()
                    + "  from GL_ExchangRate where iYear='" + escapeLiteral(iYear) + "'"
                    + "  and cCurGUID='" + escapeLiteral(cGUID) + "'" + " and iMonth='"
                    + escapeLiteral(iMonth) + "'" + " and iFix='0'";
            orderfield = "dCurDate";
            orderflag = "ASC";

        }
        return getListResultByPage(current, pagesize, sql.toString(),
                orderfield, orderflag);
    }

    /**
     * 分页获取库存汇率内容
     */
    public List getInvRate(Table table, int current, int pagesize,
                           String orderfield, String orderflag, String[] filterItem,
                           int totalrow, String iYear, String iMonth, String iFix, String cGUID) {
        // Uses the same selection with iStatus 2, but the platform pages it through DataMsgBus
        // control values.
        boolean first = true;
        String sql = "";
        StringBuffer sel_tem = new StringBuffer();
        for (int i = 0; i < table.getField().size(); i++) {
            Field f = (Field) table.getField().get(i);
            if (first) {
                sel_tem.append(f.getName());
                first = false;
            } else {
                sel_tem.append(",").append(f.getName());
            }
        }
        if (iFix.equals("1")) {
            sql = "select " + sel_tem.toString()
                    + "  from GL_ExchangRate where iYear='" + escapeLiteral(iYear) + "'"
                    + "  and cCurGUID='" + escapeLiteral(cGUID) + "'" + " and iFix='1'"
                    + " and iStatus='2'";
        } else {
            sql = "select " + sel_tem.toString()
                    + "  from GL_ExchangRate where iYear='" + escapeLiteral(iYear) + "'"
                    + "  and cCurGUID='" + escapeLiteral(cGUID) + "'" + " and iMonth='"
                    + escapeLiteral(iMonth) + "'" + " and iFix='0'" + " and iStatus='2'";
        }
        DataMsgBus bus = new DataMsgBus();
        SqlInfo sqlinfo = new SqlInfo(sql);
        bus.setControlInfo("pt_control_totalrownum", String.valueOf(totalrow));
        bus.setControlInfo("pt_control_currentpage", String.valueOf(current));
        bus.setControlInfo("pt_control_pagesize", String.valueOf(pagesize));
        return DbSvr.getDbService(null).getListResultByPage(bus, sqlinfo);
    }

    /**
     * 获取中间表(辅助核算)内容
     */
    public List getlist_AC(Table table, Table table_AC) {
        // Lists the configured fields of the table_AC rows that belong to the item type whose
        // cSQLTableName is table's name. With no such type, id stays empty and only rows with an
        // empty cAcctItemTypeGUID match.
        boolean first = true;
        String id = "";
        StringBuffer sql = new StringBuffer();
        String sql_0 = "select cGUID from GL_AcctItemType where cSQLTableName='"
                + escapeLiteral(table.getName()) + "'";
        StringBuffer sel_tem = new StringBuffer();
        for (int i = 0; i < table_AC.getField().size(); i++) {
            Field f = (Field) table_AC.getField().get(i);
            if (first) {
                sel_tem.append(f.getName());
                first = false;
            } else {
                sel_tem.append(",").append(f.getName());
            }
        }
        List list = getList(sql_0);
        if (!list.isEmpty()) {
            Map m = (Map) list.get(0);
            id = m.get("cGUID") + "";
        }
        sql.append("select ").append(sel_tem.toString()).append(" from ")
                .append(table_AC.getName()).append(" where ").append("  cAcctItemTypeGUID='")
                .append(escapeLiteral(id)).append("'");
        return getList(sql.toString());
    }

    public List getInvTreeRoot(Table table) {
        String sql = dict.getInvTreeRoot(table);
        return getList(sql.toString());
    }

    public Map getInvItem(Table table, String field1, String value) {
        // Returns one record, with an empty bound array, for the SQL dict builds.
        String sql = dict.getInvItemSql(table, field1, value);
        return DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{});
    }

    public List getInvDownLevelListSql(Table table, String field2, String value) {
        String sql = dict.getInvDownLevelListSql(table, field2, value);
        return getList(sql);
    }

    /**
     * 获得计量单位cUOMGUID
     */
    public List getcUOMGUID() {
        // Returns every unit's GUID and name.
        String sql = "select cGUID,cName from CM_Unit";
        return getList(sql);
    }

    /**
     * 获得GL_AcctItemType表中的信息
     */
    public List getGL_AcctItemType() {
        String sql = "select cGUID,cCode,cName from GL_AcctItemType ";
        return getList(sql);
    }

    /**
     * 获取GL_AccountLine的信息
     */
    public List getGL_AccountLine(String id) {
        // Returns the item types attached to the account.
        String sql = "select cGUID,cAcctItemTypeGUID from GL_AccountLine where cAcctGUID='"
                + escapeLiteral(id) + "'";
        return getList(sql);
    }

    /**
     * 获取物料对应的自由项定义
     */
    public List getIfFreeTypeLine(String id) {
        // Returns the free-item types defined for the material.
        String sql = "select cGUID,cFreeTypeGUID from CM_MatFreeDefine where cMatGUID='"
                + escapeLiteral(id) + "'";
        return getList(sql);
    }


    /**
     * 删除GL_AccountLine对应的信息
     */
    public void delGL_AccountLine(String id) {
        // Removes every account line of the account.
        String sql = "delete from GL_AccountLine where cAcctGUID=?";
        updateSql(sql.toString(), new String[]{id});
    }

    /**
     * 插入到GL_AccountLine的内容
     */
    public void setGL_AccountLine(String[] AccountLineArr) {
        // AccountLineArr binds by position to cGUID, cAcctGUID, cAcctItemTypeGUID, cRelView and
        // iStatus.
        String sql = "insert into GL_AccountLine "
                + "(cGUID,cAcctGUID,cAcctItemTypeGUID,cRelView,iStatus)"
                + "values(?,?,?,?,?)";
        updateSql(sql, AccountLineArr);
    }

    /**
     * 父节点只有这一个下级时，将父节点置为末级
     */
    public void setiLeaf(Table table, String id) {
        // When this row is its parent's only child, the parent is marked as a leaf with iLeaf 1.
        // GL_Account parents also get a new nanoTime timestamp. A row directly under the root
        // '000000', or an unknown id, changes nothing. editItem calls this before the row moves,
        // so it acts on the old parent.
        String sql_0 = "select cParentID from " + table.getName()
                + " where cGUID ='" + escapeLiteral(id) + "'";
        List list_0 = getList(sql_0);
        if (!list_0.isEmpty()) {
            Map map = (Map) list_0.get(0);
            String parentID = map.get("cParentID") + "";
            if (parentID.equals("000000")) {
                return;
            }
            String sqlcheck = "select cGUID from " + table.getName()
                    + " where cParentID='" + escapeLiteral(parentID) + "'";
            List list = getList(sqlcheck);
            // A size of 1 means the only child is this row itself, which is about to move away.
            if (!list.isEmpty() && list.size() == 1) {
                String cTimeStamp = System.nanoTime() + "";
                String sql = "";
                String[] params;
                if (table.getName().equalsIgnoreCase("GL_Account")) {
                    sql = "update  " + table.getName()
                            + "  set iLeaf=1,cTimeStamp=? where cGUID=?";
                    params = new String[]{cTimeStamp, parentID};
                } else {
                    sql = "update  " + table.getName()
                            + "  set iLeaf=1 where cGUID=?";
                    params = new String[]{parentID};
                }
                try {
                    updateSql(sql, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断是不是树形表
     */
    public List iftree(String id) {
        // Reads the SQL Server catalog and returns a row when table id has a column named
        // cParentID, and an empty list otherwise.
        String sql = "select   id   from   syscolumns   "
                + "where   id=(  Select   id   From   Sysobjects   where name='"
                + escapeLiteral(id) + "')  and   name='cParentID'";
        return getList(sql);
    }

    /**
     * 在CO_BaseData_ref表里查找不属于iDefault为1的辅助核算类型的表名
     */
    public List getSelAcctItemType() {
        // Returns the base-data tables not already used by a default item type with iDefault 1.
        String sql = "select cAcctItemName,cFSQLTableName " +
                "from CO_BaseData_ref " +
                "where cFSQLTableName not in(" +
                "select cSQLTableName from GL_AcctItemType " +
                "where iDefault=1)";
        return getList(sql);
    }

    /**
     * 在CO_BaseData_ref表里查找所有表名
     */
    public List getSelAcctItemTypeAll() {
        // Returns every base-data table name and its item name.
        String sql = "select cAcctItemName,cFSQLTableName " +
                "from CO_BaseData_ref";
        return getList(sql);
    }

    /**
     * 通过cAcctItemTypeGUID在GL_AcctItemField里找好需要展示的数据
     */
    public List getfuhsTable(String id) {
        // Returns the field layout configured for the item type.
        String sql = "select cFieldName,iFieldType,iFieldLen,iNull " +
                "from GL_AcctItemField where cAcctItemTypeGUID='" + escapeLiteral(id) + "'";
        return getList(sql);
    }

    /**
     * 取前四个启用的辅助核算类型
     */
    public List getSelType() {
        // Returns the first four enabled item types by cGUID.
        String sql = "select top 4 cSQLTableName,cName " +
                "from GL_AcctItemType " +
                "where iStatus=1 order by cGUID asc";
        return getList(sql);
    }

    /**
     * 取出cSQLTableName,iFix,iDefault,cRefrenceData
     */
    public List getfzhsRef(String id) {
        // Returns the item type's table, fixed flag, default flag and reference data.
        String sql = "select cSQLTableName,iFix,iDefault,cRefrenceData " +
                "from GL_AcctItemType where cGUID='" + escapeLiteral(id) + "'";
        return getList(sql);
    }

    /**
     * 更新cSQLTableName
     */
    public void setfzhsRef(String id, String ref) {
        // An empty ref clears cSQLTableName and sets iFix 0. Any other value is stored with iFix
        // 1.
        String sql = "";
        String[] params;
        if (ref.equals("")) {
            sql = "update GL_AcctItemType set iFix=0," +
                    "cSQLTableName=null where cGUID=?";
            params = new String[]{id};
        } else {
            sql = "update GL_AcctItemType set iFix=1,cSQLTableName=? where cGUID=?";
            params = new String[]{ref, id};
        }
        updateSql(sql.toString(), params);
    }

    /**
     * 更新cRefrenceData
     */
    public void setfzhsRef1(String id, String ref) {
        // Same rule as setfzhsRef, applied to cRefrenceData.
        String sql = "";
        String[] params;
        if (ref.equals("")) {
            sql = "update GL_AcctItemType set iFix=0," +
                    "cRefrenceData=null where cGUID=?";
            params = new String[]{id};
        } else {
            sql = "update GL_AcctItemType set iFix=1,cRefrenceData=? where cGUID=?";
            params = new String[]{ref, id};
        }
        updateSql(sql.toString(), params);
    }

	/**
	 * Runs the checks in a fixed order and returns at the first hit, so "rtnmsg" names only the
	 * earliest referencing source. Reordering the checks changes which message a caller sees.
	 * "rtnflag" is the string "true" or "false", and "rtnmsg" is set only when the flag is
	 * "false".
	 */
	public HashMap checkUse_GL_Account_0(String id) {
		HashMap rtnMap = new HashMap();
		boolean ifUse = false;
		String sql_0 = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,  iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT  from GL_AccountBook where cAcctGUID=?";
		String sql_6 = "select cGUID from gl_voucherline where cAcctGUID=?";
		String sql_2 = "select cGUID from CA_BankStatement where cAccountGUID=?";
		String sql_3 = "select cGUID from GL_TransferVoucherLine where cAcctGUID=?";
		String sql_4 = "select cGUID from GL_MulColAcctBookSet where cAcctGUID=?";
		String sql_5 = "select cGUID from GL_Summary where cRelaAcct=?";
		String sql_7 = "select cGUID from CA_ChequeMgt where cAccountGUID=?";
		// Reads every voucher type without a filter. Matching against id happens in Java in the
		// loop further down.
		String sql_8 = "select cAcctLimit from gl_VoucherType";
		String sql_9 = "select cGUID from CA_CorpStatement where cAccountGUID=?";
		String sql_10 = "select cGUID from CA_InitBankBookPara where cAccountGUID=?";
		// All balance rows of the account are read with one query and then tested in Java.
		List rows_0 = this.getList(sql_0, new Object[] { id });
		// A GL_AccountBook row does not block the account by itself; only a row with at least one
		// nonzero amount does. Rows whose ten amounts are all zero or null fall through to the
		// remaining checks.
		ifUse = !rows_0.isEmpty();
		if (ifUse) {
			for (int i = 0; i < rows_0.size(); i++) {
				Map map = (Map) rows_0.get(i);
				// A null column becomes the string "null" through concatenation and is read as 0.
				// Any other value is parsed from its toString, so a non-numeric text value throws
				// NumberFormatException rather than counting as unused. Example: null gives 0,
				// "0.00" gives 0 and passes, "12.5" blocks.
				Double db_0 = (map.get("iInitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iInitAMT_F") + "");
				Double db_1 = (map.get("iYearDebitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearDebitAMT_F") + "");
				Double db_2 = (map.get("iYearCreditAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearCreditAMT_F") + "");
				Double db_3 = (map.get("iDebitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iDebitAMT_F") + "");
				Double db_4 = (map.get("iCreditAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iCreditAMT_F") + "");
				Double db_5 = (map.get("iInitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iInitAMT") + "");
				Double db_6 = (map.get("iYearDebitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearDebitAMT") + "");
				Double db_7 = (map.get("iYearCreditAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearCreditAMT") + "");
				Double db_8 = (map.get("iDebitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iDebitAMT") + "");
				Double db_9 = (map.get("iCreditAMT") + "").equalsIgnoreCase("null") ? 0 : Double.parseDouble(map.get("iCreditAMT") + "");
				if (db_0 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_1 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_2 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_3 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_4 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_5 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_6 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_7 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_8 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_9 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
			}
		}
		// Unlike the balance query, any gl_assistbook row counts as a reference, whatever its
		// amounts.
		String sql_1 = "select cGUID from gl_assistbook where cAcctGUID=?";
		List rows_1 = this.getList(sql_1, new Object[] { id });
		ifUse = !rows_1.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被科目辅助项目总账引用");
			return rtnMap;
		}
		// After the assist book come bank statements, transfer voucher lines, multi-column book
		// settings, summaries, voucher lines and cheques, each stopping at its first hit.
		List rows_2 = this.getList(sql_2, new Object[] { id });
		ifUse = !rows_2.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账期初引用");
			return rtnMap;
		}
		List rows_3 = this.getList(sql_3, new Object[] { id });
		ifUse = !rows_3.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被转账凭证引用");
			return rtnMap;
		}
		List rows_4 = this.getList(sql_4, new Object[] { id });
		ifUse = !rows_4.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被多栏账定义引用");
			return rtnMap;
		}
		List rows_5 = this.getList(sql_5, new Object[] { id });
		ifUse = !rows_5.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被常用摘要引用");
			return rtnMap;
		}
		List rows_6 = this.getList(sql_6, new Object[] { id });
		ifUse = !rows_6.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被凭证引用");
			return rtnMap;
		}
		List rows_7 = this.getList(sql_7, new Object[] { id });
		ifUse = !rows_7.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被支票登记簿引用");
			return rtnMap;
		}
		// cAcctLimit holds a comma-separated list of account ids
		List rows_8 = this.getList(sql_8);
		if (!rows_8.isEmpty()) {
			for (int i = 0; i < rows_8.size(); i++) {
				Map m = (Map) rows_8.get(i);
				// A null cAcctLimit turns into the single entry "null". Entries are compared
				// whole, ignoring case and without trimming. So "A1,B2" matches id "a1", but "A1,
				// B2" does not match "B2".
				String[] accArr = (m.get("cAcctLimit") + "").split(",");
				for (int j = 0; j < accArr.length; j++) {
					ifUse = accArr[j].equalsIgnoreCase(id);
					if (ifUse) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "被凭证类别引用");
						return rtnMap;
					}
				}
			}
		}
		List rows_9 = this.getList(sql_9, new Object[] { id });
		ifUse = !rows_9.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被单位日记账引用");
			return rtnMap;
		}
		List rows_10 = this.getList(sql_10, new Object[] { id });
		ifUse = !rows_10.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被期初银行账参数引用");
			return rtnMap;
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Checks a narrower set than checkUse_GL_Account_0: ledger balances, voucher lines,
	 * CA_InitBankBookPara and CM_BankLine only. An account that passes here may still be
	 * referenced elsewhere.
	 */
	public HashMap checkUse_GL_Account_1(String id) {

		// Order: balances, voucher lines, bank-book opening parameters, then bank lines. The first
		// hit returns.
		HashMap rtnMap = new HashMap();
		boolean ifUse = false;
		String sql = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,  iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT from GL_AccountBook where cAcctGUID=?";
		String sql_1 = "select cGUID from gl_voucherline where cAcctGUID=?";
		String sql_10 = "select cGUID from CA_InitBankBookPara where cAccountGUID=?";
		List rows = this.getList(sql, new Object[] { id });
		ifUse = !rows.isEmpty();
		if (ifUse) {
			for (int i = 0; i < rows.size(); i++) {
				Map map = (Map) rows.get(i);
				Double db_0 = (map.get("iInitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iInitAMT_F") + "");
				Double db_1 = (map.get("iYearDebitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearDebitAMT_F") + "");
				Double db_2 = (map.get("iYearCreditAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearCreditAMT_F") + "");
				Double db_3 = (map.get("iDebitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iDebitAMT_F") + "");
				Double db_4 = (map.get("iCreditAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iCreditAMT_F") + "");
				// All five _F amounts are tested before the other five are parsed, so a nonzero _F
				// amount returns without reading the rest of the row.
				if (db_0 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_1 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_2 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_3 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_4 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				Double db_5 = (map.get("iInitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iInitAMT") + "");
				Double db_6 = (map.get("iYearDebitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearDebitAMT") + "");
				Double db_7 = (map.get("iYearCreditAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearCreditAMT") + "");
				Double db_8 = (map.get("iDebitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iDebitAMT") + "");
				Double db_9 = (map.get("iCreditAMT") + "").equalsIgnoreCase("null") ? 0 : Double.parseDouble(map.get("iCreditAMT") + "");
				if (db_5 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_6 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_7 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_8 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_9 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
			}
		}
		// Voucher lines are read only after every balance row has passed.
		List rows_1 = this.getList(sql_1, new Object[] { id });
		ifUse = !rows_1.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被凭证引用");
			return rtnMap;
		}
		List rows_10 = this.getList(sql_10, new Object[] { id });
		ifUse = !rows_10.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账期初参数引用");
			return rtnMap;
		}
		// CM_BankLine keys the account by cAcctGUID, unlike the cAccountGUID used by the CA_
		// tables.
		String sql_11 = "select cGUID from CM_BankLine where cAcctGUID=?";
		List rows_11 = this.getList(sql_11, new Object[] { id });
		ifUse = !rows_11.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账号引用");
			return rtnMap;
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;

	}

	/**
	 * Looks only at the CA_ tables and CM_BankLine. No ledger balance or voucher check is made
	 * here, so a "true" result says nothing about GL usage.
	 */
	public HashMap checkUse_GL_Account_2(String id) {

		HashMap rtnMap = new HashMap();
		boolean ifUse = false;
		String sql_1 = "select cGUID from CA_BankStatement where cAccountGUID=?";
		String sql_2 = "select cGUID from CA_ChequeMgt where cAccountGUID=?";
		String sql_3 = "select cGUID from CA_CorpStatement where cAccountGUID=?";
		String sql_4 = "select cGUID from CA_InitBankBookPara where cAccountGUID=?";
		StringBuffer sql_5 = new StringBuffer();
		sql_5.append("select cGUID from CM_BankLine where cAcctGUID=?");
		// Order: bank statements, cheques, company journal, opening parameters, then bank lines.
		// The first hit returns.
		List rows_1 = this.getList(sql_1, new Object[] { id });
		ifUse = !rows_1.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账期初引用");
			return rtnMap;
		}
		// CA_ChequeMgt and CM_BankLine hits return the same message, so a caller cannot tell them
		// apart from "rtnmsg".
		List rows_2 = this.getList(sql_2, new Object[] { id });
		ifUse = !rows_2.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账号引用");
			return rtnMap;
		}
		List rows_3 = this.getList(sql_3, new Object[] { id });
		ifUse = !rows_3.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被单位日记账引用");
			return rtnMap;
		}
		List rows_4 = this.getList(sql_4, new Object[] { id });
		ifUse = !rows_4.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账期初参数引用");
			return rtnMap;
		}
		List rows_5 = this.getList(sql_5.toString(), new Object[] { id });
		ifUse = !rows_5.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账号引用");
			return rtnMap;
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}



	/**
	 * 根据科目余额表 判断科目是否被使用
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_Account_3(String id){
		// Checks run in a fixed order: balances, then voucher lines, then bank-book opening
		// parameters. The first hit decides the message, so reordering changes what the caller
		// sees when several tables reference the account.
		HashMap<String , String >  rtnMap=new HashMap<String,String>();
		boolean ifUse = false;//是否使用
		//初始余额
		String sql="select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,"+
							 " iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT "+
				    "from GL_AccountBook where cAcctGUID=?";
		//凭证分录
		String sql_1="select cGUID from gl_voucherline where cAcctGUID=?";
		//银行账期初参数
		String sql_10="select cGUID from CA_InitBankBookPara where cAccountGUID=?";

		List rows=this.getList(sql, new Object[]{id});
		// Balance rows alone do not block. A row counts only when one of its ten amounts is
		// nonzero.
		ifUse=!rows.isEmpty();

		if(ifUse)
		{
			Double db_0,db_1, db_2,db_3,db_4,db_5,db_6,db_7,db_8,db_9;
			for(int i=0;i<rows.size();i++)
		    {
				Map map=(Map)rows.get(i);
				// Concatenating with "" turns a SQL null or absent key into the text "null", which
				// is read as 0.0. Any other non-numeric text makes parseDouble throw
				// NumberFormatException. For example, null, "0" and "0.00" all pass, while 12.5 or
				// -3 return "false".
				db_0 = (map.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT_F")+"");
				db_1 = (map.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT_F")+"");
				db_2 = (map.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT_F")+"");
				db_3 = (map.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT_F")+"");
				db_4 = (map.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT_F")+"");
				// Any nonzero amount in any row, in either the _F columns or the plain ones, marks
				// the account as used.
				if(db_0!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_1!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_2!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_3!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_4!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}

				db_5 = (map.get("iInitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT")+"");
				db_6 = (map.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT")+"");
				db_7 = (map.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT")+"");
				db_8 = (map.get("iDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT")+"");
				db_9 = (map.get("iCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT")+"");
				if(db_5!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_6!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_7!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_8!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_9!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
		 }

	  }

		// Voucher lines are read only when no balance row blocked.
		List rows_1=this.getList(sql_1, new Object[]{id});
		ifUse=!rows_1.isEmpty();

		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被凭证引用");
			return rtnMap ;
		}

		// This table keys the account by cAccountGUID, not cAcctGUID.
		List rows_10=this.getList(sql_10, new Object[]{id});
		ifUse=!rows_10.isEmpty();

		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被银行账期初参数引用");
			return rtnMap ;
		}
			  rtnMap.put("rtnflag","true");
			  return rtnMap ;

	}


	/**
	 * 科目总账中是否可设置为无数据可以修改
	 * @param accID 科目id
	 * @param dbsvr
	 * @param year  年
	 * @param month 月
	 * @param type   id: 表示根据科目id 查 ; table:表示根据GL_AccountBook 查 ;    year: 表示根据GL_AccountBook  查  ;  month :表示根据GL_AccountBook 查
	 * @return
	 */
	public  boolean  check_GL_Account_GL_AccountBook_NoZero(String accID,
			DbSvr dbsvr,String year , String month ,String type  ){
		 StringBuffer sql0=new StringBuffer();
		 // params stays empty for "table" and for any unrecognised type, so both scan the whole
		 // table with no extra filter.
		 Object[] params=new Object[0];
		 // The OR terms sit inside one pair of parentheses so a filter appended below applies to
		 // the whole group. Without them, " and cAcctGUID=?" would bind only to the last term.
		 sql0.append("select cGUID from GL_AccountBook where (");
         // Null amounts are excluded explicitly, matching the null-as-zero reading in the checkUse
         // methods.
         sql0.append("(iInitAMT_F is not null and iInitAMT_F !=0) ").append(" or ");
         sql0.append("(iYearDebitAMT_F is not null and iYearDebitAMT_F !=0) ").append(" or ");
         sql0.append("(iYearCreditAMT_F is not null and iYearCreditAMT_F !=0) ").append(" or ");
         sql0.append("(iDebitAMT_F is not null and iDebitAMT_F !=0) ").append(" or ");
         sql0.append("(iCreditAMT_F is not null and iCreditAMT_F !=0) ").append(" or ");
         sql0.append("(iInitAMT is not null and iInitAMT !=0) ").append(" or ");
         sql0.append("(iYearDebitAMT is not null and iYearDebitAMT !=0) ").append(" or ");
         sql0.append("(iYearCreditAMT is not null and iYearCreditAMT !=0) ").append(" or ");
         sql0.append("(iDebitAMT is not null and iDebitAMT !=0) ").append(" or ");
         sql0.append("(iCreditAMT is not null and iCreditAMT !=0) ")
         	 .append(")  ");

         //id: 表示根据科目id 查
         if( type.equalsIgnoreCase("id") ){
        	 // type is compared ignoring case, and a null type throws NullPointerException at the
        	 // first comparison. Only the values for the chosen type are bound, so accID, year and
        	 // month are otherwise ignored.
        	 sql0.append(" and  cAcctGUID=?");
        	 params=new Object[]{accID};
         }else if(type.equalsIgnoreCase("table")){//table:表示根据GL_AccountBook 查,不加条件
         }else if(type.equalsIgnoreCase("year")){ //year:表示根据GL_AccountBook 查
        	 sql0.append(" and  iYear=?");
        	 params=new Object[]{year};
         }else if(type.equalsIgnoreCase("month")){ //month :表示根据GL_AccountBook 查
        	 sql0.append(" and  iYear=?")
        	 .append(" and  iMonth=?") ;
        	 params=new Object[]{year, month};
         }

         // Runs on the supplied dbsvr, unlike the two-argument getList calls elsewhere in this
         // class. true means no row has a nonzero amount, so the account's balances may be
         // changed.
         List list=this.getList(sql0.toString(), params, dbsvr);
         if(list.isEmpty())//true 表示无数据 可以修改
         {
        	 return true;
         }else{//false表示有数据 不可以修改
        	 return false;
         }
	}


	/**
	 * 根据科目总账判断科目是否被使用
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_Account_4(String id){
		// dbsvr is used only by the balance check below; the bank queries use the two-argument
		// getList.
		DbSvr dbsvr = DbSvr.getDbService(null);
		// Order: nonzero balances checked in SQL, opening parameters, then bank lines. The first
		// hit returns with its message.
		HashMap<String , String >  rtnMap=new HashMap<String,String>();
		boolean ifUse = false;

		//科目总账中是否可设置为无数据可以修改
		 if(!this.check_GL_Account_GL_AccountBook_NoZero(id, dbsvr, "","", "id" )){
			 // Here the balance check is done in SQL, with the same ten columns and null-as-zero
			 // rule as checkUse_GL_Account_3.
			 rtnMap.put("rtnflag","false");
			 rtnMap.put("rtnmsg","被科目总账引用");
			 return rtnMap ;
		 }

		//被期初银行账户参数引用
		String sql_10="select cGUID from CA_InitBankBookPara where cAccountGUID=?";
		List rows_10=this.getList(sql_10, new Object[]{id});
		ifUse=!rows_10.isEmpty();
		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被银行账期初参数引用");
			return rtnMap ;
		}

		//被银行账号引用
		String sql_11="select cGUID from CM_BankLine where cAcctGUID=?";
		// CM_BankLine links the account through cAcctGUID, while CA_InitBankBookPara above uses
		// cAccountGUID.
		List rows_11=this.getList(sql_11, new Object[]{id});
		ifUse=!rows_11.isEmpty();
		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被银行账号引用");
			return rtnMap ;
		}

		rtnMap.put("rtnflag","true");
		return rtnMap ;
	}

	/**
	 * 根据科目总账判断科目是否被使用
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_Account_5(String id){
		// Unlike checkUse_GL_Account_3, this method does not look at bank-book opening parameters.
		HashMap<String , String >  rtnMap=new HashMap<String,String>();
		boolean ifUse = false;//是否使用

		//初始余额
		String sql="select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,"+
							 " iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT "+
				    "from GL_AccountBook where cAcctGUID=?";
		//凭证分录
		String sql_1="select cGUID from gl_voucherline where cAcctGUID=?";

		    // When getcheckLogAndNow() returns true, every check is skipped and the account is
		    // reported unused.
		    if(this.getcheckLogAndNow()){
		    	rtnMap.put("rtnflag","true");
				return rtnMap ;
	    	}else{
	     	List rows=this.getList(sql, new Object[]{id});
			ifUse=!rows.isEmpty();

			if(ifUse)
			{
				Double db_0,db_1, db_2,db_3,db_4,db_5,db_6,db_7,db_8,db_9;
				for(int i=0;i<rows.size();i++)
			    {
					Map map=(Map)rows.get(i);
					db_0 = (map.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT_F")+"");
					db_1 = (map.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT_F")+"");
					db_2 = (map.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT_F")+"");
					db_3 = (map.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT_F")+"");
					db_4 = (map.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT_F")+"");
					if(db_0!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_1!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_2!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}

					if(db_3!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_4!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}

					db_5 = (map.get("iInitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT")+"");
					db_6 = (map.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT")+"");
					db_7 = (map.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT")+"");
					db_8 = (map.get("iDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT")+"");
					db_9 = (map.get("iCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT")+"");
					if(db_5!=0)
					{
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_6!=0)
					{
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_7!=0)
					{
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_8!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_9!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
			 }

		  }

	   }

		// Voucher lines are the second and last check.
		List rows_1=this.getList(sql_1, new Object[]{id});
		ifUse=!rows_1.isEmpty();

		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被凭证引用");
			return rtnMap ;
		}

		rtnMap.put("rtnflag","true");
		return rtnMap ;

	}

	/**
	 * 根据科目余额表判断科目是否被使用
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_Account_6(String id){
		// Same tables, column rules and order as checkUse_GL_Account_3, so a given account gets
		// the same flag and message from both.
		HashMap<String , String >  rtnMap=new HashMap<String,String>();
		boolean ifUse = false;//是否使用
		//初始余额
		String sql="select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,"+
							 " iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT "+
				    "from GL_AccountBook where cAcctGUID=?";
		//凭证分录
		String sql_1="select cGUID from gl_voucherline where cAcctGUID=?";
		//银行账期初参数
		String sql_4="select cGUID from CA_InitBankBookPara where cAccountGUID=?";

	 	List rows=this.getList(sql, new Object[]{id});
		ifUse=!rows.isEmpty();

		if(ifUse)
		{
			Double db_0,db_1, db_2,db_3,db_4,db_5,db_6,db_7,db_8,db_9;
			for(int i=0;i<rows.size();i++)
			{
				Map map=(Map)rows.get(i);
				db_0 = (map.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT_F")+"");
				db_1 = (map.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT_F")+"");
				db_2 = (map.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT_F")+"");
				db_3 = (map.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT_F")+"");
				db_4 = (map.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT_F")+"");
				if(db_0!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_1!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_2!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}

				if(db_3!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_4!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}

				db_5 = (map.get("iInitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT")+"");
				db_6 = (map.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT")+"");
				db_7 = (map.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT")+"");
				db_8 = (map.get("iDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT")+"");
				db_9 = (map.get("iCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT")+"");
			 	if(db_5!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_6!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_7!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_8!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_9!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
		 	}

	   }
	   List rows_1=this.getList(sql_1, new Object[]{id});
	   ifUse=!rows_1.isEmpty();

	   if(ifUse){
		  rtnMap.put("rtnflag","false");
		  rtnMap.put("rtnmsg","被凭证引用");
		  return rtnMap ;
	   }
	   // The opening-parameter table is checked last.
	   List rows_4=this.getList(sql_4, new Object[]{id});
	   ifUse=!rows_4.isEmpty();

	   if(ifUse){
		  rtnMap.put("rtnflag","false");
		  rtnMap.put("rtnmsg","被银行账期初参数引用");
		  return rtnMap ;
	   }
	   rtnMap.put("rtnflag","true");
	   return rtnMap ;

}

	/**
	 * 查看是否允许添加末级科目
	 * 
	 * @param id
	 *            目标末级科目的cGUID
	 * @return
	 */
	public HashMap checkUse_GL_AccountAdd_0(String id) {
		// Result rule shared by the checks that return rtnmsg: rtnflag is the string "true" when
		// the action is allowed and "false" otherwise, and rtnmsg holds the reason, or "" on
		// success.
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String aSql = "select iInitAMT_F,"
				+ "iYearDebitAMT_F,"
				+ "iYearCreditAMT_F,"
				+ "iDebitAMT_F,"
				+ "iCreditAMT_F , iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT"
				+ " from GL_AccountBook where cAcctGUID=?";
		// Selects each voucher that has at least one line for the account.
		String bSql = "select  cAuditorGUID,cPosterGUID from GL_Voucher where cGUID in (select cVouGUID from GL_VoucherLine where cAcctGUID=?)";

		// 查询GL_AccountBook的几个值是否为0
		list = this.getList(aSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			// The method returns on the first row holding any nonzero amount. Rows where all ten
			// amounts are zero or null do not block, and the method then falls through to the
			// voucher check.
			for (int i = 0; i < list.size(); i++) {
				Map rowMap = (Map) list.get(i);

				// 外币期初
				Double iInitAMT_F = (rowMap.get("iInitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iInitAMT_F") + "");
				// 外币借方
				Double iYearDebitAMT_F = (rowMap.get("iYearDebitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearDebitAMT_F") + "");
				// 外币贷方
				Double iYearCreditAMT_F = (rowMap.get("iYearCreditAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearCreditAMT_F") + "");
				// 外币本期借方
				Double iDebitAMT_F = (rowMap.get("iDebitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iDebitAMT_F") + "");
				// 外币本期贷方
				Double iCreditAMT_F = (rowMap.get("iCreditAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iCreditAMT_F") + "");

				// After unboxing, the comparison is exact, so 0.001 counts as used, and NaN also
				// differs from 0. All ten amounts give the same message, so the order of the
				// checks never changes the result.
				if (iInitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearDebitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearCreditAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iDebitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iCreditAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}

				// 原币期初
				Double iInitAMT = (rowMap.get("iInitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iInitAMT") + "");
				// 原币借方
				Double iYearDebitAMT = (rowMap.get("iYearDebitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearDebitAMT") + "");
				// 原币贷方
				Double iYearCreditAMT = (rowMap.get("iYearCreditAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearCreditAMT") + "");
				// 原币本期借方
				Double iDebitAMT = (rowMap.get("iDebitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iDebitAMT") + "");
				// 原币本期贷方
				Double iCreditAMT = (rowMap.get("iCreditAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iCreditAMT") + "");

				if (iInitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearDebitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearCreditAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iDebitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iCreditAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}

			}
		}

		// 查询该科目是否已录入凭证
		list = this.getList(bSql, new Object[] { id });
		// Any voucher that holds a line for this account blocks here, whatever its audit or
		// posting state. The selected cAuditorGUID and cPosterGUID are not examined.
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			String msg = "";
			msg = "目标科目已经录入凭证,不能添加下级科目!";
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", msg);
			return rtnMap;
		} else {
			rtnMap.put("rtnmsg", "");
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		}

	}
	
	

	/**
	 * 编辑并完成科目维护：检测科目使用，控制科目编码级次
	 * 
	 * @param id
	 *            目标末级科目的cGUID
	 * @return
	 */
	public HashMap checkUse_GL_AccountEdit_Finish_0(String id) {
		// This follows checkUse_GL_AccountAdd_0, but its last step reads gl_voucherline alone
		// instead of going through GL_Voucher.
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String aSql = "select iInitAMT_F,"
				+ "iYearDebitAMT_F,"
				+ "iYearCreditAMT_F,"
				+ "iDebitAMT_F,"
				+ "iCreditAMT_F , iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT"
				+ " from GL_AccountBook where cAcctGUID=?";
		// Reads voucher lines directly rather than the vouchers they belong to.
		String bSql = "select cGUID from gl_voucherline where cAcctGUID=?";

		// 查询GL_AccountBook的几个值是否为0
		list = this.getList(aSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			for (int i = 0; i < list.size(); i++) {
				Map rowMap = (Map) list.get(i);

				// 外币期初
				Double iInitAMT_F = (rowMap.get("iInitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iInitAMT_F") + "");
				// 外币借方
				Double iYearDebitAMT_F = (rowMap.get("iYearDebitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearDebitAMT_F") + "");
				// 外币贷方
				Double iYearCreditAMT_F = (rowMap.get("iYearCreditAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearCreditAMT_F") + "");
				// 外币本期借方
				Double iDebitAMT_F = (rowMap.get("iDebitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iDebitAMT_F") + "");
				// 外币本期贷方
				Double iCreditAMT_F = (rowMap.get("iCreditAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iCreditAMT_F") + "");

				if (iInitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearDebitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearCreditAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iDebitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iCreditAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}

				// 原币期初
				Double iInitAMT = (rowMap.get("iInitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iInitAMT") + "");
				// 原币借方
				Double iYearDebitAMT = (rowMap.get("iYearDebitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearDebitAMT") + "");
				// 原币贷方
				Double iYearCreditAMT = (rowMap.get("iYearCreditAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearCreditAMT") + "");
				// 原币本期借方
				Double iDebitAMT = (rowMap.get("iDebitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iDebitAMT") + "");
				// 原币本期贷方
				Double iCreditAMT = (rowMap.get("iCreditAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iCreditAMT") + "");

				if (iInitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearDebitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearCreditAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iDebitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iCreditAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}

			}
		}

		// 查询gl_voucherline中是否有该科目的记录
		list = this.getList(bSql, new Object[] { id });
		// Any matching voucher line blocks, regardless of whether its voucher is audited or
		// posted.
		ifUse = !list.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已经在凭证录入中使用！");
			return rtnMap;
		} else {
			rtnMap.put("rtnmsg", "");
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		}

	}
	
	

	/**
	 * 编辑并完成科目维护：检测id对应的凭证是否已审核、是否已记账，控制添加下级
	 * 
	 * @param id
	 *            目标末级科目的cGUID
	 * @return
	 */
	public HashMap checkUse_GL_AccountEdit_Finish_1(String id) {
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		// Every voucher with a line for the account is inspected, and the first audited or posted
		// one returns false.
		String bSql = "select  cAuditorGUID,cPosterGUID from GL_Voucher where cGUID in (select cVouGUID from GL_VoucherLine where cAcctGUID=?)";


		// 查询GL_Voucher的cAuditor和cPoster是否为空
		list = this.getList(bSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			String msg = "";
			for (int i = 0; i < list.size(); i++) {
				Map rowMap = (Map) list.get(i);
				String cAuditor = rowMap.get("cAuditorGUID") + "";
				String cPoster = rowMap.get("cPosterGUID") + "";
				// The auditor is tested before the poster, so a voucher that is both audited and
				// posted reports the audited message. Only a null GUID counts as unset; an empty
				// string still blocks.
				if (!cAuditor.equalsIgnoreCase("null")) {
					msg = "该科目所录入的凭证已审核,不能添加下级科目!";
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", msg);
					return rtnMap;
				} else if (!cPoster.equalsIgnoreCase("null")) {
					msg = "该科目所录入的凭证已记账,不能添加下级科目!";
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", msg);
					return rtnMap;
				}
			}
		}
		// The account passes when it has no vouchers, or when every voucher has neither an auditor
		// nor a poster.
		rtnMap.put("rtnmsg", "");
		rtnMap.put("rtnflag", "true");
		return rtnMap;

	}
	

	/**
	 * 编辑并保存科目维护：检测科目是否已在凭证录入中使用
	 * 
	 * @param id
	 *            目标末级科目的cGUID
	 * @return
	 */
	public HashMap checkUse_GL_AccountEdit_UnFinish_0(String id) {
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String bSql = "select * from gl_voucherline where cAcctGUID=?";

		// 查询gl_voucherline中是否有该科目的记录
		list = this.getList(bSql, new Object[] { id });
		// Any voucher line blocks here. The selected columns are never read, because only
		// emptiness matters.
		ifUse = !list.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已经在凭证录入中使用！");
			return rtnMap;
		} else {
			rtnMap.put("rtnmsg", "");
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		}

	}

	/**
	 * 检测id对应科目是否在科目总账中有记录
	 * 
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_AccountAdd_1(String id) {

		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String aSql = "select iInitAMT_F,"
				+ "iYearDebitAMT_F,"
				+ "iYearCreditAMT_F,"
				+ "iDebitAMT_F,"
				+ "iCreditAMT_F from GL_AccountBook where cAcctGUID=?";

		// 查询GL_AccountBook中是否有该科目的记录
		list = this.getList(aSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			// Unlike the checks above, "true" here means the account already has GL_AccountBook
			// rows, even rows whose amounts are all zero. No rtnmsg is set.
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		} else {
			rtnMap.put("rtnflag", "false");
			return rtnMap;
		}

	}

	/**
	 * 检测id对应科目是否已录入凭证
	 * 
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_AccountAdd_2(String id) {
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String bSql = "select  cAuditorGUID,cPosterGUID from GL_Voucher where cGUID in (select cVouGUID from GL_VoucherLine where cAcctGUID=?)";


		// 查询该科目录入的凭证
		list = this.getList(bSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			// The sense is inverted here too: "true" means at least one voucher uses the account.
			// cAuditorGUID and cPosterGUID are selected but never read.
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		} else {
			rtnMap.put("rtnflag", "false");
			return rtnMap;
		}

	}
	

	/**
	 * 检测该科目是否已经在辅助账中被使用
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_0(String id) {
		// Returns the account's assist-book rows. An empty list means the account is unused there.
		String sql = "select * from gl_assistbook where cAcctGUID=?";
		return this.getList(sql, new Object[] { id });
	}

	/**
	 * 检测该科目id是否在凭证记录中被使用
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_1(String id) {

		String vSql = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,"
				+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
				+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10 "
				+ "from gl_voucherline where cAcctGUID=?";
		// This returns the analysis columns of every matching line, not a yes or no. An unused
		// account gives an empty list.
		return this.getList(vSql, new Object[] { id });

	}

	/**
	 * 检测科目id是否在凭证模版记录GL_TransferVoucherLine中被使用
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_2(String id) {
		// Returns the analysis columns of transfer template lines for the account, in the same
		// column order as checkUse_GL_AcctItem_1.
		String tSql = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,"
				+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
				+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
				+ " from GL_TransferVoucherLine where cAcctGUID=?";
		return this.getList(tSql, new Object[] { id });

	}

	/**
	 * 检测科目是否在核算录入初始值GL_AcctCheckInit中被使用
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_3(String id) {
		String zSql = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,"
				+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
				+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
				+ " from GL_AcctCheckInit where cAcctGUID=?";
		// Same columns, read from GL_AcctCheckInit.
		return this.getList(zSql, new Object[] { id });

	}
	

	/**
	 * 查询所有科目的编码和名称
	 * 
	 * @return
	 */
	public List checkUse_GL_AcctItem_add() {
		// Returns every account's code and name.
		String sql = "select cCode,cName from GL_Account";
		return this.getList(sql);
	}

	/**
	 * 查询除id对应科目以外所有科目的编码和名称
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_edit(String id) {
		// This excludes only the row whose cGUID equals id. Under SQL comparison, a null id makes
		// cGUID<>? unknown for every row, so the list comes back empty.
		String sql = "select cCode,cName from GL_Account where cGUID<>?";
		return this.getList(sql, new Object[] { id });
	}
	
	/**
	 * 提交修改有辅助核算科目的动作
	 */
	public void GL_AccountModefy_has_GL_AcctItem(String id,String parentId,
			String cCodeMod, String cNameMod,Table table,String[] dictItemArr,String AccountLine,String cTimeStamp){
		DataMsgBus dataMsgBus = new DataMsgBus();
		// The action name and the keys sent below match ExecGL_AccountModefy_has_GL_AcctItem and
		// its parameter names.
		dataMsgBus.setNewAction("ExecGL_AccountModefy_has_GL_AcctItem");
		dataMsgBus.send("id", id);
		dataMsgBus.send("parentId", parentId);
		dataMsgBus.send("cCodeMod", cCodeMod);
		dataMsgBus.send("cNameMod", cNameMod);
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("AccountLine", AccountLine);
		dataMsgBus.send("cTimeStamp", cTimeStamp);
		doSubmitAction(null, dataMsgBus);
	}
	
	
	public void ExecGL_AccountModefy_has_GL_AcctItem(String id,String parentId,
			String cCodeMod, String cNameMod,Table table,String[] dictItemArr,
			String AccountLine,String cTimeStamp)throws Exception{
		
		// The service is obtained here but is used only by specAddGL_AccountSetGL_AccountBook near
		// the end.
		DbSvr dbsvr = DbSvr.getDbService(null);
		// This runs outside the try, so an exception here stops every later step.
		addGL_AccountItem(table,dictItemArr,cTimeStamp);
		
		try{
			// Failures here are only printed, so the account book steps and the log entry below
			// still run after a failed modification.
			modefy_has_GL_AcctItem(id,parentId,cCodeMod,cNameMod);	
		}catch(Exception e){
			e.printStackTrace();
		}
		// The parent's book rows are copied to id after the references have moved.
		specAddGL_AccountModGL_AccountBook(id,parentId);
		
		// Then book rows are created for any account still without one.
		specAddGL_AccountSetGL_AccountBook(dbsvr);
		
		// An empty dictItemArr throws here, after all the database steps above have already run.
		String cCodeLog = dictItemArr[0];
		LogDealing(table,1,cCodeLog,"");
	}
	
	
	
	/**
	 * 发布修改无明细科目的消息
	 */
	public void GL_AccountModefy_no_GL_AcctItem(String id, String parentId,
			String cCodeMod, String cNameMod, Table table, String[] dictItemArr,
			String AccountLine, String cTimeStamp) {
		// The action name is the name of ExecGL_AccountModefy_no_GL_AcctItem below. Each key
		// repeats one of that method's parameter names, so renaming a parameter there means
		// changing the matching key here.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecGL_AccountModefy_no_GL_AcctItem");
		dataMsgBus.send("id", id);
		dataMsgBus.send("parentId", parentId);
		dataMsgBus.send("cCodeMod", cCodeMod);
		dataMsgBus.send("cNameMod", cNameMod);
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("AccountLine", AccountLine);
		dataMsgBus.send("cTimeStamp", cTimeStamp);
		this.doSubmitAction(null, dataMsgBus);
	}
	/**
	 * 修改无明细科目
	 * 
	 * @param id
	 *            要修改的科目
	 * @param parentId
	 *            父科目
	 */
	public void ExecGL_AccountModefy_no_GL_AcctItem(String id, String parentId,
			String cCodeMod, String cNameMod, Table table, String[] dictItemArr,
			String AccountLine, String cTimeStamp) throws Exception{

		// Obtained once and used only by the account book step near the end.
		DbSvr dbsvr = DbSvr.getDbService(null);
		
		// 保存新增科目
		this.addGL_AccountItem(table, dictItemArr, cTimeStamp);
		
		//先删除原科目在GL_AccountLine表中对应的行
		String sql = "delete from GL_AccountLine where cAcctGUID='"
				+ escapeSql(parentId) + "'";
		// The original account's GL_AccountLine rows are deleted before its references are moved
		// to id. modefy_no_GL_AcctItem never touches GL_AccountLine, so those rows would otherwise
		// stay on the old account.
		this.updateSql(sql);
		try {
			// A failure while moving references is only printed. The account lines, account book
			// and log steps below still run.
			this.modefy_no_GL_AcctItem(id, parentId, cCodeMod, cNameMod);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 保存GL_AccountLine
		this.specAddGL_AccountSetGL_AccountLine(id, AccountLine);
		
		// 录入账套，增加了一个新会计科目后
		this.specAddGL_AccountSetGL_AccountBook(dbsvr);
		
		// 添加日志
		String cCodeLog = dictItemArr[0];
		// dictItemArr must have at least one element, because its first entry is the code written
		// to the log.
		LogDealing(table, 1,cCodeLog, "");
	}

	/**
	 * Rebuilds the GL_AccountLine rows of id from a comma-separated list. For example, "a,b" gives
	 * two rows with values "a" and "b", and each row gets a new GUID, with "0" and "1" in the last
	 * two fields. A null AccountLine fails at split.
	 */
	private void specAddGL_AccountSetGL_AccountLine(String id, String AccountLine) {
		// ItemArr is one array reused for every row. Each setGL_AccountLine call binds it before
		// the next iteration overwrites it.
		String[] ItemArr = new String[5];
		String[] AccountLineArr = AccountLine.split(",");
		// Existing rows are removed before the blank check, so a blank AccountLine leaves id with
		// no rows at all.
		this.delGL_AccountLine(id);
		if(AccountLine.trim().equals("")){
			return;
		}
		for (int i = 0; i < AccountLineArr.length; i++) {
			// Each account line gets a fresh key.
			String GUID = SimpleKey.getInstance().genKey();
			ItemArr[0] = GUID;
			ItemArr[1] = id;
			ItemArr[2] = AccountLineArr[i];
			ItemArr[3] = "0";
			ItemArr[4] = "1";
			this.setGL_AccountLine(ItemArr);
		}
	}
	
	/**修改无下级科目的属性，前提是该科目不是被使用的科目
	 * @param id 新科目
	 * @param parentId  原科目
	 * 此方法需要手工维护须改动数据的表
	 */
	public void modefy_no_GL_AcctItem( String id, String parentId,String cCodeMod, String cNameMod) {
		// The unescaped GUIDs are kept for comparison with the raw values in
		// gl_VoucherType.cAcctLimit. The escaped copies are only used inside SQL literals.
		String acctGUID = id;
		String oldAcctGUID = parentId;
		id = escapeSql(id);
		parentId = escapeSql(parentId);
		// The old account loses its iContact and iAcctItem flags before every reference to it is
		// pointed at id.
		String sql_00 = "update GL_Account set iContact=0,iAcctItem=0 where cGUID='"
				+ parentId + "'";
		//gl_assistbook
		String sql_1 = "update gl_assistbook set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		//CA_BankStatement
		String sql_2 = "update CA_BankStatement set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		//GL_TransferVoucherLine
		String sql_3 = "update GL_TransferVoucherLine set cAcctGUID ='" + id
				+ "'" + " where cAcctGUID= '" + parentId + "'";
		// GL_MulColAcctBookSet
		String sql_4 = "update GL_MulColAcctBookSet set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		// GL_Summary points at accounts through cRelaAcct.
		String sql_5 = "update GL_Summary set cRelaAcct ='" + id + "'"
				+ " where cRelaAcct= '" + parentId + "'";
		String sql_7 = "update CA_ChequeMgt set cAccountGUID ='" + id + "'"
				+ " where cAccountGUID= '" + parentId + "'";
		// Voucher types keep accounts in comma-separated text, so they are handled after the
		// column updates by rewriting that text.
		String sql_8 = "select cAcctLimit,cGUID from gl_VoucherType";
		String sql_10 = "update CA_CorpStatement set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		String sql_11 = "update CA_InitBankBookPara set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		String sql_12 = "update GL_AcctCheckInit set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		String sql_13 = "update GL_AcctCheck set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		String sql_14 = "update CM_BankLine set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		// CA_BankCheckPara, CA_BankBalance, CA_CashBalance, CA_CashStatement and CA_CashCheck move
		// through cAccountGUID.
		String sql_15 = "update CA_BankCheckPara set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		String sql_16 = "update CA_BankBalance set cAccountGUID ='" + id + "'"
				+ " where cAccountGUID= '" + parentId + "'";
		String sql_17 = "update CA_CashBalance set cAccountGUID ='" + id + "'"
				+ " where cAccountGUID= '" + parentId + "'";
		String sql_18 = "update CA_CashStatement set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		String sql_19 = "update CA_CashCheck set cAccountGUID ='" + id + "'"
				+ " where cAccountGUID= '" + parentId + "'";
		
		//库存管理系统
		String sql_20="update IA_MaterialAccount set cMatAccountGUID='"+id+"' where cMatAccountGUID='"+parentId+"'"; //对方科目设置
		// Opposite-account rows hold two account columns, so each column gets its own update. A
		// row holding the old account in both columns is changed by both statements.
		String sql_21="update IA_OppositeAccount set cOppAccountGUID='"+id+"' where cOppAccountGUID='"+parentId+"'";
		String sql_22="update IA_OppositeAccount set cEstAccountGUID='"+id+"' where cEstAccountGUID='"+parentId+"'";
		//工资管理系统
		String sql_23="update WA_AllocationTypeAccount set cDebitGUID='"+id+"' where cDebitGUID='"+parentId+"'";
		String sql_24="update WA_AllocationTypeAccount set cCreditGUID='"+id+"' where cCreditGUID='"+parentId+"'"; //工资类别设置
		
		String sql_25="update WA_AllocationData set cDebitGUID='"+id+"' where cDebitGUID='"+parentId+"'";
		String sql_26="update WA_AllocationData set cCreditGUID='"+id+"' where cCreditGUID='"+parentId+"'";
		//固定资产管理系统
		String sql_27="update FA_CAlterMode set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'"; //变动方式
		// The four FA allocation tables follow, each through its own allocation-account column,
		// while FA_DeprLineDept uses cAcctGUID.
		String sql_28="update FA_CardDept set cAllotAcctGUID='"+id+"' where cAllotAcctGUID='"+parentId+"'"; //以下五个为资产类别
		String sql_29="update FA_CardFundAcct set cAllotAcctGUID='"+id+"' where cAllotAcctGUID='"+parentId+"'";
		String sql_30="update FA_DeprLineDept set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'";
		String sql_31="update FA_DeptAcct set cAllotAcctGUID='"+id+"' where cAllotAcctGUID='"+parentId+"'";
		
		
		// FA_CheckAcct, FA_Cards and FA_CardType hold several account columns each, with one
		// update per column.
		String sql_32="update FA_CheckAcct set cAssetAcctGUID='"+id+"' where cAssetAcctGUID='"+parentId+"'"; //资产类别科目设置
		String sql_33="update FA_CheckAcct set cDeprAcctGUID='"+id+"' where cDeprAcctGUID='"+parentId+"'";
		String sql_34="update FA_CheckAcct set cAMVReadAcctGUID='"+id+"' where cAMVReadAcctGUID='"+parentId+"'";
		
		String sql_35="update FA_Cards set cAssetAcctGUID='"+id+"' where cAssetAcctGUID='"+parentId+"'"; //卡片
		String sql_36="update FA_Cards set cDeprAcctGUID='"+id+"' where cDeprAcctGUID='"+parentId+"'";
		String sql_37="update FA_Cards set cAMVReadAcctGUID='"+id+"' where cAMVReadAcctGUID='"+parentId+"'";
		String sql_38="update FA_Cards set cTaxAcctGUID='"+id+"' where cTaxAcctGUID='"+parentId+"'";
		
		String sql_39="update FA_CardType set cAssetAcctGUID='"+id+"' where cAssetAcctGUID='"+parentId+"'"; //卡片类别设置
		String sql_40="update FA_CardType set cDeprAcctGUID='"+id+"' where cDeprAcctGUID='"+parentId+"'";
		String sql_41="update FA_CardType set cAMVReadGUID='"+id+"' where cAMVReadGUID='"+parentId+"'";
		String sql_42="update FA_CardType set cCAssetAcctGUID='"+id+"' where cCAssetAcctGUID='"+parentId+"'";
		String sql_43="update FA_CardType set cCDeprAcctGUID='"+id+"' where cCDeprAcctGUID='"+parentId+"'";
		String sql_44="update FA_CardType set cCAMVReadGUID='"+id+"' where cCAMVReadGUID='"+parentId+"'";
		
		
		//应收款管理系统
		String sql_45="update AP_Account set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'"; //应收款初始一
		// AP_Account, AP_Payment, AP_DetailAccount and AP_APVoucher move through cAcctGUID, and
		// AP_APVoucher also through cAcctAPGUID.
		String sql_46="update AP_Payment set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'";
		String sql_47="update AP_DetailAccount set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'";
		String sql_48="update AP_APVoucher set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'";
		
		String sql_67="update AP_APVoucher set cAcctAPGUID='"+id+"' where cAcctAPGUID='"+parentId+"'";
		
		
		// AP_AcctSetLine holds seventeen account columns, each with its own update.
		String sql_49="update AP_AcctSetLine set cARAcctGUID='"+id+"' where cARAcctGUID='"+parentId+"'"; //控制科目设置
		String sql_50="update AP_AcctSetLine set cARAcctGUID_F='"+id+"' where cARAcctGUID_F='"+parentId+"'";
		String sql_51="update AP_AcctSetLine set cAPAcctGUID='"+id+"' where cAPAcctGUID='"+parentId+"'";
		String sql_52="update AP_AcctSetLine set cAPAcctGUID_F='"+id+"' where cAPAcctGUID_F='"+parentId+"'";
		String sql_53="update AP_AcctSetLine set cARAdvAcctGUID='"+id+"' where cARAdvAcctGUID='"+parentId+"'";
		String sql_54="update AP_AcctSetLine set cARAdvAcctGUID_F='"+id+"' where cARAdvAcctGUID_F='"+parentId+"'";
		String sql_55="update AP_AcctSetLine set cAPAdvAcctGUID='"+id+"' where cAPAdvAcctGUID='"+parentId+"'";
		String sql_56="update AP_AcctSetLine set cAPAdvAcctGUID_F='"+id+"' where cAPAdvAcctGUID_F='"+parentId+"'";
		String sql_57="update AP_AcctSetLine set cExcAcctGUID='"+id+"' where cExcAcctGUID='"+parentId+"'";
		String sql_58="update AP_AcctSetLine set cPurAcctGUID='"+id+"' where cPurAcctGUID='"+parentId+"'";
		String sql_59="update AP_AcctSetLine set cPurCarriageAcctGUID='"+id+"' where cPurCarriageAcctGUID='"+parentId+"'";
		String sql_60="update AP_AcctSetLine set cPurTaxAcctGUID='"+id+"' where cPurTaxAcctGUID='"+parentId+"'";
		String sql_61="update AP_AcctSetLine set cDiscAcctGUID='"+id+"' where cDiscAcctGUID='"+parentId+"'";
		String sql_62="update AP_AcctSetLine set cSalAcctGUID='"+id+"' where cSalAcctGUID='"+parentId+"'";
		String sql_63="update AP_AcctSetLine set cSalTaxAcctGUID='"+id+"' where cSalTaxAcctGUID='"+parentId+"'";
		String sql_64="update AP_AcctSetLine set cSettleAcctGUID='"+id+"' where cSettleAcctGUID='"+parentId+"'";
		String sql_65="update AP_AcctSetLine set cReimbCarriageGUID='"+id+"' where cReimbCarriageGUID='"+parentId+"'";
		// Cash statements also point at accounts through cToAcctGUID, next to the cAccountGUID
		// update above.
		String sql_66 = "update CA_CashStatement set cToAcctGUID ='" + id
		+ "'" + " where cToAcctGUID= '" + parentId + "'";
		// The updates run one at a time on the default service in this order, with sql_67 placed
		// right after sql_48.
		this.updateSql(sql_00.toString());
		this.updateSql(sql_1.toString()); 
		this.updateSql(sql_2.toString());
		this.updateSql(sql_3.toString());
		this.updateSql(sql_4.toString());
		this.updateSql(sql_5.toString());
		this.updateSql(sql_7.toString());
		this.updateSql(sql_10.toString());
		this.updateSql(sql_11.toString());
		this.updateSql(sql_12.toString());
		this.updateSql(sql_13.toString());
		this.updateSql(sql_14.toString());
		this.updateSql(sql_15.toString());
		this.updateSql(sql_16.toString());
		this.updateSql(sql_17.toString());
		this.updateSql(sql_18.toString());
		this.updateSql(sql_19.toString());
		
		
		this.updateSql(sql_20);
		this.updateSql(sql_21);
		this.updateSql(sql_22);
		this.updateSql(sql_23);
		this.updateSql(sql_24);
		this.updateSql(sql_25);
		this.updateSql(sql_26);
		this.updateSql(sql_27);
		this.updateSql(sql_28);
		this.updateSql(sql_29);
		this.updateSql(sql_30);
		this.updateSql(sql_31);
		this.updateSql(sql_32);
		this.updateSql(sql_33);
		this.updateSql(sql_34);
		this.updateSql(sql_35);
		this.updateSql(sql_36);
		this.updateSql(sql_37);
		this.updateSql(sql_38);
		this.updateSql(sql_39);
		this.updateSql(sql_40);
		this.updateSql(sql_41);
		this.updateSql(sql_42);
		this.updateSql(sql_43);
		this.updateSql(sql_44);
		this.updateSql(sql_45);
		this.updateSql(sql_46);
		this.updateSql(sql_47);
		this.updateSql(sql_48);
		this.updateSql(sql_67);
		this.updateSql(sql_49);
		this.updateSql(sql_50);
		this.updateSql(sql_51);
		this.updateSql(sql_52);
		this.updateSql(sql_53);
		this.updateSql(sql_54);
		this.updateSql(sql_55);
		this.updateSql(sql_56);
		this.updateSql(sql_57);
		this.updateSql(sql_58);
		this.updateSql(sql_59);
		this.updateSql(sql_60);
		this.updateSql(sql_61);
		this.updateSql(sql_62);
		this.updateSql(sql_63);
		this.updateSql(sql_64);
		this.updateSql(sql_65);
		this.updateSql(sql_66);
			
		// 需要单独处理的
		// gl_VoucherType 更新 拿出来的时候 设定限制
		List list = this.getList(sql_8);
		if (!list.isEmpty()) {
			boolean use = false; // 已存在值
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);

				// A null cAcctLimit becomes the text "null". split drops trailing empty entries,
				// so "A,OLD," is written back as "A,NEW".
				String[] accArr = (m.get("cAcctLimit") + "").split(",");
				StringBuffer accLimit = new StringBuffer();// 科目限制
				for (int j = 0; j < accArr.length; j++) {
					// Entries are compared whole and ignoring case against the old GUID, and a
					// match is replaced by the new GUID text as passed in.
					if (accArr[j].equalsIgnoreCase(oldAcctGUID)) {
						use = true;
						accArr[j] = acctGUID;
					}
				}
				if (use) {
					boolean first = true; // 标记循环中确定本次-为 limit新的第一次 初始化
					for (int j = 0; j < accArr.length; j++) {
						if (first) {
							accLimit.append(accArr[j]);
							first = false;
						} else {
							accLimit.append(",").append(accArr[j]);
						}
					}
					// use is declared outside the loop, so it is reset here. Otherwise every later
					// row would be rewritten too.
					use = false;
					String sql_9 = "update gl_VoucherType set cAcctLimit ='"
							+ escapeSql(accLimit.toString()) + "'"
							+ " where cGUID= '" + escapeSql(m.get("cGUID") + "") + "'";
					this.updateSql(sql_9.toString());
				}

			}
		}
		
		//gl_VoucherLine  最后处理
		String sql_6="select cAcctDispName,cGUID from gl_voucherline where cAcctGUID='"+parentId+"'";
		// The select only decides whether the update runs. The update then changes every line that
		// still points at parentId.
		List list_6=this.getList(sql_6); //查询需要改动的gl_voucherline
		if(!list_6.isEmpty()){
			// The display name is rebuilt from the new code and name. For example, "1002" and
			// "Bank" give "1002-Bank".
			String cAcctDispName=escapeSql(cCodeMod+"-"+cNameMod);
			// Voucher lines change last, both their account GUID and their display name.
			String sql="update gl_voucherline set cAcctGUID='"+id+"',cAcctDispName='"+cAcctDispName+"' where cAcctGUID='"+parentId+"'"; //更改所有parentId
			this.updateSql(sql.toString());
		}
	}
	
	/**修改有明细科目的属性，前提是该科目不是被使用的科目
	 * @param id 新科目
	 * @param parentId 原科目
	 * 修改有明细科目时直接保存为相同的科目子目录结构
	 * */
	public void modefy_has_GL_AcctItem(String id, String parentId,String cCodeMod, String cNameMod){
		// Unlike the path without items, the account lines are moved to the new account instead of
		// being deleted.
		String sql = "update GL_AccountLine set cAcctGUID='"
				+ escapeSql(id) + "' where cAcctGUID='" + escapeSql(parentId) + "'";
		// The account lines move to the new account before the attributes are copied.
		this.updateSql(sql.toString());// 科目属性继承
		// These attributes are copied from the original account to id. An empty value, or one
		// whose text is "null" (which is also what a missing key gives after concatenation), is
		// written as SQL NULL.
		String nameArr[]= { "iBalanceDir","cHelpCode","cAcctTypeGUID",
				"cCurGUID","iAdjustRate","cUOMGUID","iCash","iBank",
				"iBookType","iJournal","cCtrlAcct","iCashFlow","iCashFlowDir",
				"iContact","iAcctItem"};
		StringBuffer sqlUp=new StringBuffer();
		StringBuffer sqlParentInfo=new StringBuffer("select * from GL_Account where cGUID='").append(escapeSql(parentId)).append("'");
		List listParentInfo=this.getList(sqlParentInfo.toString());
		// Only when the original account exists are its attributes copied to the new one.
		if(!listParentInfo.isEmpty()){
			sqlUp.append("update GL_Account set ");
			boolean first = true;  // 确定是否处于第一次的初始化
			for(int i=0;i<nameArr.length;i++){
				// Only the first row returned for parentId is used.
				Map map=(Map)listParentInfo.get(0);
				String value=map.get(nameArr[i])+"";
				//还是从原来的科目中取出，另外属性不能空判断！
				if(first){
					if(value.equals("")||value.equalsIgnoreCase("null")){
						sqlUp.append(nameArr[i]).append("=").append("null");
					}else{
						sqlUp.append(nameArr[i]).append("='").append(escapeSql(value)).append("'");
					}
					first=false;
				}else{
					if(value.equals("")||value.equalsIgnoreCase("null")){
						sqlUp.append(",").append(nameArr[i]).append("=").append("null");
					}else{
						sqlUp.append(",").append(nameArr[i]).append("='").append(escapeSql(value)).append("'");
					}
				}
			} sqlUp.append(" where cGUID='").append(escapeSql(id)).append("'");
			this.updateSql(sqlUp.toString());
		}
		
		// This runs even when parentId was not found and no attributes were copied.
		this.modefy_no_GL_AcctItem(id, parentId, cCodeMod, cNameMod);
	}
	
	/**
	 * 获取当前版本的行业财务制度
	 * 
	 * @return List<Map>
	 */
	public List getTradeInit() {
		// The version code comes from getVersion.
		String VersionCode=this.getVersion();
		// cVersion is matched as a substring, so any row whose cVersion contains the version code
		// anywhere is returned.
		String sql = "select * from  CO_TradeFinanceReglate where cVersion like '%"+escapeSql(VersionCode)+"%' order by cCode";
		return this.getList(sql);
	}
	
	
	
	
	public List getTradeInit_0() {
		// Returns every company information row.
		String sql = "select * from  CO_CorporationInfo";
		return this.getList(sql);
	}
	
	// 获得数据类型 
	public List getTradeInit_1() {
		// Returns the regulation whose code equals the company's cTradeFinCode.
		String sql = "select CO_TradeFinanceReglate.cName cName,CO_TradeFinanceReglate.cCode cCode  from CO_TradeFinanceReglate,CO_CorporationInfo where CO_TradeFinanceReglate.cCode=CO_CorporationInfo.cTradeFinCode";
		return this.getList(sql);
	}
	
	/**
	 * 检查系统是否已经启用科目录入
	 * @return List<Map<cGUID>>
	 */
	public List check_GL_Account_HasCode() {
		// Any returned row means that accounts have been entered.
		String sql = "select cGUID from GL_Account";
		return this.getList(sql);
	}
	public void clearGL_AccountType(){
		String sqlType="delete from GL_AccountType";      
		String sql = "delete from GL_Account";
		// Accounts are deleted before account types.
		this.updateSql(sql.toString());
		this.updateSql(sqlType.toString());
	}

	
	/**
	 * Replaces all account types with the template rows for trade code id. If there are none, the
	 * rows for "00" are used instead. Returns false when neither code has rows or an exception
	 * occurs.
	 */
	public boolean setInit_GL_AccountType(String id,DbSvr dbSvr) {
		SqlInfo si = new SqlInfo("delete from GL_AccountType");
		// The delete runs outside the try block. The existing types are therefore gone even if the
		// inserts below fail or return false.
		dbSvr.execute(si.getEso(new HashMap()));

		// The trade code is quote-doubled and embedded in the SQL text.
		String sqlTypeSel = "select * from CO_AccountTypeInit where cTradeFinCode='"+escapeSql(id)+"' order by cCode";
		String sqlTypeInsert = "";
		boolean returnflag = true;
		try {
			List listType = this.getList(sqlTypeSel);
			if(listType.isEmpty()){  //无此行业编码时使用默认编码00
				id="00";
				sqlTypeSel = "select * from CO_AccountTypeInit where cTradeFinCode='"+id+"' order by cCode";		
				listType = this.getList(sqlTypeSel);
			}
			if (!listType.isEmpty()) {
				for (int k = 0; k < listType.size(); k++) {
					Map mapType = (Map) listType.get(k);
					Object[] TypeArr = null; //存放ITEM
					// The column list and the array length have to agree. Nine columns, including
					// iProLo, are used only when the template's iProLo is "1"; otherwise eight are
					// used.
					if((mapType.get("iProLo") + "").equals("1")){
						TypeArr = new Object[9];
						sqlTypeInsert = "cGUID;cCode;cName;cNameEn;iLeaf;cParentID;iStatus;iRight;iProLo";
						TypeArr[8] = "1";
					}else{
						sqlTypeInsert = "cGUID;cCode;cName;cNameEn;iLeaf;cParentID;iStatus;iRight";
						TypeArr = new Object[8];
					}
					TypeArr[0] = SimpleKey.getInstance().genKey();
					TypeArr[1] = mapType.get("cCode")+"";
					TypeArr[2] = mapType.get("cName")+"";
					TypeArr[3] = mapType.get("cNameEn")+"";
					TypeArr[4] = mapType.get("iLeaf")+"";
					// Every inserted type is a top-level entry with the fixed parent "000000" and
					// status "1".
					TypeArr[5] = "000000";// 父科目GUID 固定为0
					TypeArr[6] = "1";
					TypeArr[7] = mapType.get("iRight")+"";
					// Crud.define pairs the semicolon-separated column names with TypeArr by
					// position, so both must have the same length.
					Crud crud = new Crud("GL_AccountType");
					crud.define(sqlTypeInsert, TypeArr);
					Eso eso1 = crud.getInsertEso();
					// Each type row is executed at once rather than batched.
					dbSvr.execute(eso1);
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

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal. null is returned as
	 * null, which becomes the text "null" when concatenated.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * 初始化会计科目分类
	 * id  交易代码
	 * */
	public boolean setInit_GL_AccountType(String id) {
		// Copies the same template as the two-argument overload, but with bound parameters, the
		// default service and no delete of existing types. ExecGL_Account_setInit clears them
		// first through clearGL_AccountType.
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
						// The column list and the array length have to agree: nine with iProLo,
						// eight without.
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
	

	/**
	 * Posts ExecSetInit_GL_Account and returns true at once. The text that ExecGL_Account_setInit
	 * returns is not passed back to this caller.
	 */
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
		// Replaces the account chart with the template for trade code id. It keeps the new code
		// and the company's current one, and empties the account book and account lines. It falls
		// back to code 00 if id has no template accounts and rebuilds the account types. It queues
		// the root accounts of each leaf type with their subtrees and runs them as one batch.
		// Afterwards it stores the new code, rebuilds level lengths, imports reports, creates book
		// rows, and reloads cash flow items and transfer vouchers where needed. null means
		// failure.
		String id_11 = id;
		String id_22 = "";
		StringBuffer sql_22 = new StringBuffer("select cTradeFinCode from CO_CorporationInfo");
		List list_22 = this.getList(sql_22.toString());
		if(!list_22.isEmpty()){
			// The company's current trade code is kept to choose which reports and cash flow items
			// to reload.
			id_22 = ((Map) list_22.get(0)).get("cTradeFinCode")+"";
		}
		String sqlBeforeImport = "delete from gl_accountBook";//先清空已存在的数据
		String sqlBeforeImport2 = "delete from GL_AccountLine";//先清空已存在的数据
		// Book rows and account lines are emptied before the template is checked.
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
			// Accounts and types are deleted before the types are reinserted.
			this.clearGL_AccountType();
			// A false result stops the import and leaves accounts and types deleted.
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
				// thelist is recreated here, and setAcctInit appends to it, so it must exist
				// before the first call.
				thelist = new ArrayList();
				Map m_0 = null;
				for (int i = 0; i < list_0.size(); i++) {
					m_0 = (Map) (list_0.get(i));
					// Elements 0 and 1, the type's cGUID and code, are what the accounts use. The
					// code selects template accounts, and the cGUID becomes their cAcctTypeGUID.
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
					// Crud.define pairs these eighteen names with AccountArr by position.
					String insInfo = "cGUID;cCode;cName;cFullName;iLevel;iBalanceDir;iLeaf;cAcctTypeGUID;iBank;iCash;iJournal;cVersion;cParentID;iStatus;iAdjustRate;iCashFlowDir;iBookType;cFullCode";
					try {
						String sql_1 = "select * from CO_AccountInit\twhere  (cParentCode is NULL) and(cTradeFinCode=?"
								+ ")and(cAcctTypeCode=?) order by cCode";

						// Roots are the template accounts with no parent code, for this trade code
						// and type code.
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
								// A root's full code is its code and a dot, and its full name is
								// its name.
								AccountArr[17] = AccountArr[1] + ".";//cFullCode
							
								crud = new Crud("GL_Account");
								crud.define(insInfo, AccountArr);
								eso1 = crud.getInsertEso();
								thelist.add(eso1);
								// A template iLeaf of 0 means the account has children, which
								// setAcctInit queues under the new GUID.
								if (AccountArr[6].toString().equals("0")) {
									this.setAcctInit(false,
											typeGUID,
											GUID,
											id, AccountArr[1] + "", AccountArr[3] + "", AccountArr[17]+"", insInfo);
								}
							}
						}

					} catch (Exception e) {
						// Returning here skips the batch, so none of the queued accounts are
						// inserted. The types and emptied tables stay as they are at this point.
						e.printStackTrace();
						return null;
					} 
				}
				try {
					// All queued accounts are inserted in one executeAllEso call.
					DbSvr.getDbService(null).executeAllEso(thelist);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} 
			}
			String sql_11 = "update CO_CorporationInfo set cTradeFinCode=?";
			// The requested code id_11 is stored, even when the 00 template was used.
			this.updateSql(sql_11, new Object[] { id_11 });
			// Level lengths are recomputed from the new accounts' full codes.
			this.testFresh_2();
			
			// 按新旧行业代码导入报表
			DataMsgBus bus = new DataMsgBus();
			bus.send("cTradeCode", id_11);
			bus.send("oldCTradeCode",id_22);
            // Reports are imported with the new and the previous trade code on one bus.
            ReportService reportService = new ReportService();
            reportService.importTradeCodeReport(DbSvr.getDbService(null), bus);
			
			// Book rows are created for every new account.
			this.specAddGL_AccountSetGL_AccountBook(dbsvr);
			// Cash flow items are reloaded only when the code moves into or out of 12. Switching
			// to 12 loads the 12 template and leaving 12 loads 00; otherwise the items are kept.
			if(id_11.equals("12") && !id_22.equals("12")){
				this.setInit_GL_CashFlowItem("12",dbsvr);
			}else if(!id_11.equals("12") && id_22.equals("12")){
				this.setInit_GL_CashFlowItem("00",dbsvr);
			}
			// The transfer voucher templates are loaded only for trade code 010.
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
		// Queues the template children of cCode under the new account GUID and recurses into
		// children whose template iLeaf is 0. The full name is the parent full name, a dash and
		// the name. The full code is the parent full code, the part of the child code beyond
		// cCode, and a dot. Parent code 1001, full code 1001. and child 100101 give 1001.01.
		// iSpecFlagTem is only passed on.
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
					// A child code shorter than cCode throws in substring. The catch then prints
					// it, and the rest of this level is skipped.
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
		// Runs four named statements of the gl_base_acctimport group in this order: the transfer
		// voucher insert, two line inserts, then the line update.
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
		// tableName is inserted as written. An empty list means the table has no rows.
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
		// Returns the number of days in a month of iYear, using the Gregorian leap rule: divisible
		// by 4 but not by 100, or divisible by 400. A year divisible by 100 but not by 400 gives
		// February 28 days. A month outside 1 to 12 gives 0.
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
		// Inserts one year of periods: a non-leaf row with iMonth 12 covering January 1 to
		// December 31, then twelve leaf month rows whose cParentID is the year row's key. The
		// outer loop runs once. The method writes a log entry and returns null.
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
				// Months are not zero-padded, so month 3 of year Y gives the begin text Y-3-01
				// 00:00:00.000.
				dictItemArr_0[3] = iYear + "-" + dictItemArr_0[2] + "-01 00:00:00.000"; //dBeginDate
				if(month == 1 || month == 3 || month == 5 || month == 7 || month ==8 || month ==10 || month == 12)
				{
					day = 31;
				}
				if(month == 4 || month == 6 || month == 9 || month == 11 )
				{
					day = 30;
				}
				// February takes 29 days in a leap year, by the same rule as getDayOfMonth.
				if(month==2){
					if((iYear%4 == 0 && iYear%100 != 0) || iYear % 400 == 0){
						day = 29;
					}else{
						day = 28;
					}
				}
				// The end date uses the month's last day, for example Y-4-30 for April.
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
    	// Reads voucher type id's account limit and returns the enabled accounts it lists, with
    	// one bound placeholder per entry. A missing voucher type returns the empty list, and an
    	// empty limit returns null. cNameString is overwritten by the stored text. A limit of a,b
    	// gives where ( cGUID=? or cGUID=? ) and iStatus=1.
    	StringBuffer sql0 = new StringBuffer();
    	sql0.append("select cAcctLimit from GL_VoucherType where cGUID=?");
        List list0 = this.getList(sql0.toString(), new Object[] { id });
        if(!list0.isEmpty()){
             Map map0;
            map0 = (Map) list0.get(0);
            cNameString = map0.get("cAcctLimit")+"";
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
    	 // Builds one ORed placeholder per comma-separated GUID, so a,b,c gives three
    	 // placeholders.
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
    	// AccArr binds by position to cGUID, cCode, cName, iDefault, iStatus and iVoucherLimit.
    	String sql = "insert into GL_VoucherType(cGUID,cCode,cName,iDefault,iStatus,iVoucherLimit)values(?,?,?,?,?,?)";
    	return this.updateSql(sql,AccArr);
	}
    
    /**
     * 根据新增的字段查询结果
     * @param table
     * @param cCode
     * @param cName
     * @return
     */
    public List searchCell(Table table,String cCode,String cName,String cCodeField,String cNameField){
    	// Searches a dictionary table by the configured fields, with one branch per table.
    	// GL_Account matches code or name exactly. The item-type tables match by contains and by
    	// version. Work centres and standard operations also filter through their parent table,
    	// and CM_Unit may add a change rate. Any other table can use its own column names and adds
    	// the company and whereitem filters. Contains matching wraps values in %, so 01 becomes
    	// %01%.
    	Field field;
    	StringBuffer fieldList = new StringBuffer();
    	StringBuffer sql ;
    	List params = new ArrayList();
    	boolean first = true;
		for (int i = 0; i < table.getField().size(); i++) {
			field = (Field) (table.getField().get(i));
			if (first) {
				fieldList.append(field.getName());
				first = false;
			}
			else {
				fieldList.append(",").append(field.getName());
			}
		}
    	if(table.getName().equalsIgnoreCase("GL_Account")){
    		sql = new StringBuffer();
	    	sql.append("select ")
	    		.append(fieldList.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode =? or cName=?");
    		// GL_Account is the only branch that uses exact equality, on code or name.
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
	    		.append(fieldList.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and iStatus=1 and cVersion like '%S%' order by cCode");
	    		params.add("%" + cCode + "%");
	    		params.add("%" + cName + "%");
    		}
    		else if(VersionCode.equalsIgnoreCase("B")){
    			sql.append("select ")
	    		.append(fieldList.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and cGUID in (select top 4 cGUID from GL_AcctItemtype where iStatus=1 order by cGUID asc) and iStatus=1");
	    		params.add("%" + cCode + "%");
	    		params.add("%" + cName + "%");
    		}
    		else if(VersionCode.equalsIgnoreCase("G")){
    			sql.append("select ")
	    		.append(fieldList.toString())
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
	    		.append(fieldList.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and cDeptGUID in(select cGUID from CM_Department")
	    		.append(" where cCode like ? and cName like ?")
	    		.append(") order by cCode");
	    	// cCode and cName filter the work centre, while cCodeField and cNameField filter its
	    	// department.
	    	params.add("%" + cCode + "%");
	    	params.add("%" + cName + "%");
	    	params.add("%" + cCodeField + "%");
	    	params.add("%" + cNameField + "%");
    	}
    	else if (table.getName().equalsIgnoreCase("MA_Stdoperation")){//标准作业，包括按工作中心查询
    		sql = new StringBuffer();
	    	sql.append("select ")
	    		.append(fieldList.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?")
	    		.append(" and CWORKCENTERGUID in(select cGUID from MA_Workcenter")
	    		.append(" where cCode like ? and cName like ?")
	    		.append(") order by cCode");
	    	// The order is reversed here: cCodeField and cNameField filter the standard operation
	    	// itself, and cCode and cName its work centre.
	    	params.add("%" + cCodeField + "%");
	    	params.add("%" + cNameField + "%");
	    	params.add("%" + cCode + "%");
	    	params.add("%" + cName + "%");
    	}else if(table.getName().equalsIgnoreCase("CM_Unit")){
    		sql = new StringBuffer();
    		sql.append("select ")
	    		.append(fieldList.toString())
	    		.append(" from ")
	    		.append(table.getName())
	    		.append(" where cCode like ? and cName like ?");
    		params.add("%" + cCode + "%");
    		params.add("%" + cName + "%");
    		// A non-empty cCodeField is bound as an exact iChangeRate.
    		if(!cCodeField.equalsIgnoreCase("")){
    			sql.append(" and iChangeRate=?")
    				.append(" order by cCode");
    			params.add(cCodeField);
    		}else{
    			sql.append(" order by cCode");
    		}
    	}else{
    		// Column names that are blank or the text null fall back to cCode and cName. Otherwise
    		// the given names are inserted as written.
    		if(cCodeField.equalsIgnoreCase("null") || cCodeField.trim().equalsIgnoreCase("") || cNameField.equalsIgnoreCase("null") || cNameField.trim().equalsIgnoreCase("")){
    			sql = new StringBuffer();
        		sql.append("select ")
    	    		.append(fieldList.toString())
    	    		.append(" from ")
    	    		.append(table.getName())
    	    		.append(" where cCode like ? and cName like ?");
        	}else{
        		sql = new StringBuffer();
        		sql.append("select ")
	        		.append(fieldList.toString())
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

  /*
   * 功能：点击启用同步修改本级全称和本级以下的全称
   */
  public void editFull(Table table,String GUID,String[] dictItemArr){
    // Does nothing when the table has no Full definitions.
    List list_sub=table.getFull();
    if(list_sub==null) return;
    for(int i=0;i<list_sub.size();i++){
      String newSingle="";
      Full f=(Full)list_sub.get(i);
      // The new single value is found by matching the Full's single field against the field list.
      // If no field matches, it stays empty.
      for(int j=0;j<table.getField().size();j++){
        Field fie=(Field)table.getField().get(j);
        if(f.getSingle().equalsIgnoreCase(fie.getName())){
          newSingle=dictItemArr[j];
          break;
        }
      }
      String sql_cx="select "+f.getSingle()+" from "+table.getName()+" where "+table.getGuidfield()+" = ?";
      List list=getList(sql_cx,new Object[]{GUID});
      if(!list.isEmpty()){
        Map map=(Map)list.get(0);
        // A null column value becomes the text "null" here, which then compares as different from
        // the new item value.
        String oldSingle=map.get(f.getSingle())+"";
        // Full names are rewritten only when the single value changed, since that value is the
        // only part being replaced.
        if(!oldSingle.equals(newSingle)){
          //取本级全称
          String sql="select "+f.getName()+" from "+table.getName()+" where "+table.getGuidfield()+"=?" ;
          List list1=getList(sql,new Object[]{GUID});
          if(!list1.isEmpty()){
            Map map1=(Map)list1.get(0);
            String fullName=map1.get(f.getName())+"";
            String separatorRegex="";
            // split takes a regular expression, so "." is escaped here; unescaped, it would match
            // every character and leave no parts. Any other separator is passed to split exactly
            // as stored.
            if(f.getSeparator().equals(".")){
              separatorRegex="\\.";
            }else{
              separatorRegex=f.getSeparator();
            }
            String[] fullNameParts=fullName.split(separatorRegex);
            // This is the index of this record's own segment in its full name. For example,
            // "1001.01.02" splits into 3 parts, so number is 2.
            int number=fullNameParts.length-1;
            // editFullDown rewrites that segment in this row and in its whole subtree.
            this.editFullDown(number, GUID, newSingle, table, f);
          }
        }
        
      }
    }
    
  }
  /**
   * Rewrites segment number of Full field f in row GUID's full value, then recurses into the
   * children found through the table's parent-link field. The children are read before this row is
   * updated, and the update does not change which rows are children.
   */
  public void editFullDown(int number,String GUID,String itemValue,Table table, Full f){
    String ownSql = "select "+table.getGuidfield()+", "+f.getName()+","+f.getSingle()+" from "+table.getName()+" where "+table.getGuidfield()+"=?";
    String childSql = "select "+table.getGuidfield()+", "+f.getName()+","+f.getSingle()+" from "+table.getName()+" where "+table.getRalfield()+"=?";
    List ownRows = getList(ownSql,new Object[]{GUID});
    List childRows = getList(childSql,new Object[]{GUID});
    String oldValue = "",newValue ="";
    String childGuid = "";
    boolean first = true;
    if(!ownRows.isEmpty()){
      Map ownRow = (Map)ownRows.get(0);

      oldValue = ownRow.get(f.getName()+"")+"";
      String separatorRegex="";
      if(f.getSeparator().equals(".")){
        separatorRegex="\\.";
      }else{
        separatorRegex=f.getSeparator();
      }
      // The appended empty string leaves the pattern unchanged, and . is escaped as in editFull.
      String[] fullNameParts = oldValue.split(separatorRegex+"");
      // The same index is reused for every descendant, so position number stays this record's
      // segment inside their longer full names. With number 2 and itemValue "03", the child
      // "1001.01.02.05" becomes "1001.01.03.05".
      fullNameParts[number] = itemValue;
      // The parts are joined back with the stored separator, not the escaped pattern, so the
      // separator in the saved value is unchanged.
      for (int k = 0; k < fullNameParts.length; k++) {
        if(first){
          newValue = newValue + fullNameParts[k];
          first = false;
        }else{
          newValue = newValue + f.getSeparator()+""+fullNameParts[k];
        }
      }
      String updateStatement="update "+table.getName()+" set "+f.getName()+"=?"+" where "+table.getGuidfield()+"=?";
      // The rebuilt value is written with the row's GUID bound.
      updateSql(updateStatement,new Object[]{newValue,GUID});
    }
    if(!childRows.isEmpty()){
      for(int i=0;i<childRows.size();i++){
        //改cguid递归
        Map childRow = (Map)childRows.get(i);
        childGuid = childRow.get(table.getGuidfield()+"")+"";
        // Recursion follows the parent-link field depth-first. Every level passes the same number
        // and itemValue, so the whole subtree is rewritten.
        editFullDown(number, childGuid, itemValue, table,f);
      }
    }
    
  }
  /*
   * 功能：提供给版本更新的在原始表科目全称 字段更新fullcode 字段
   */
  public void testFresh(){
    // Root rows are those whose cParentID matches no cGUID in the same table.
    String sql="select cGUID,cFullCode,cCode from GL_Account where cParentID not in (select cGUID from GL_Account )";
    // Every root gets its full code rebuilt first, and then its whole subtree.
    List list=this.getList(sql);
    if(!list.isEmpty()){
      for(int i=0;i<list.size();i++){
        Map map=(Map)list.get(i);
        String sqlstr="update GL_Account set cFullCode=? where cGUID=?";
        // A root's full code is its code plus a trailing ".". For example, "1001" becomes "1001.".
        this.updateSql(sqlstr,new Object[]{map.get("cCode")+".",map.get("cGUID")+""});
        this.testFreshAll(map.get("cGUID")+"", map.get("cCode")+"", map.get("cCode")+".");
      }
    }
  }
  public void testFreshAll(String GUID,String cCode,String cFullCode){
    String sql="select cGUID,cFullCode,cCode from GL_Account where cParentID=?";
    List listDown=this.getList(sql,new Object[]{GUID});
    if(listDown.isEmpty()){
      return;
    }else{
      for(int i=0;i<listDown.size();i++){
        Map map=(Map)listDown.get(i);
        int begLength=cCode.length();
        int lasLength=(map.get("cCode")+"").length();
        String sqlstr="update GL_Account set cFullCode=? where cGUID=?";
        // Child codes are expected to begin with the parent code, and only the extra characters
        // become a new segment. Parent "1001" with full "1001." and child "100101" gives
        // "1001.01.".
        this.updateSql(sqlstr,new Object[]{cFullCode+(map.get("cCode")+"").substring(begLength, lasLength)+".",map.get("cGUID")+""});
        this.testFreshAll(map.get("cGUID")+"", map.get("cCode")+"", cFullCode+(map.get("cCode")+"").substring(begLength, lasLength)+".");
      }
    }
    
  }
  
  /*
   * 功能：提供给版本更新的在原始表 科目全称 字段填充
   */
  public void testFresh_1(String table){
    // table is inserted as written in both the select and the updates.
    String sql="select cGUID,cFullName,cName from "+table+" where cParentID not in (select cGUID from "+table+" )";
    List list=this.getList(sql);
    if(!list.isEmpty()){
      for(int i=0;i<list.size();i++){
        Map map=(Map)list.get(i);
        String sqlstr="update "+table+" set cFullName=? where cGUID=?";
        // A root's full name is just its own name.
        this.updateSql(sqlstr,new Object[]{map.get("cName")+"",map.get("cGUID")+""});
        this.testFreshAll_1(map.get("cGUID")+"", map.get("cName")+"",table);
      }
    }
  }
  public void testFreshAll_1(String GUID,String cFullName,String table){
    String sql="select cGUID,cFullName,cName from "+table+" where cParentID=?";
    List listDown=this.getList(sql,new Object[]{GUID});
    if(listDown.isEmpty()){
      return;
    }else{
      for(int i=0;i<listDown.size();i++){
        Map map=(Map)listDown.get(i);
        String sqlstr="update "+table+" set cFullName=? where cGUID=?";
        // Full names are joined with "-". A root named "A" with a child "B" gives "A-B".
        this.updateSql(sqlstr,new Object[]{cFullName+"-"+map.get("cName"),map.get("cGUID")+""});
        this.testFreshAll_1(map.get("cGUID")+"", cFullName+"-"+map.get("cName"), table);
        
      }
    }
    
    
  }
  /*
   * 功能：提供给版本更新的在原始表增加参数
   */
  public void testFresh_2(){
    // The number of distinct levels is used as the deepest level number. This matches only when
    // the levels run from 1 without gaps.
    String sql="select iLevel from gl_account group by iLevel";
    List list=this.getList(sql);
    if(list.isEmpty()){return;}else{
      
      //取最大级次的科目cFullCode字段值拆分其长度，与现有参数计较，
      String sqlLevel ="select cFullCode from gl_account where iLevel="+list.size();
      //如果没有参数插入之，有参数对比之，
      String sqlParameter="select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' order by iLevel";
      String sqlGetClassGUID="select cGUID from CO_ClassData where CO_ClassData.cName='科目'";
      String sqlParameterInsert="insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
      List ListClassGUID=this.getList(sqlGetClassGUID);
      List listLevel=this.getList(sqlLevel);
      List listParameter=this.getList(sqlParameter);
      
      if(!ListClassGUID.isEmpty()){
        Map mapClassGUID = (Map) ListClassGUID.get(0);
        String classGUID = mapClassGUID.get("cGUID") + "";
        if(!listLevel.isEmpty()){
          Map map=(Map)listLevel.get(0);
          String fullLevel=(map.get("cFullCode")+"");
          // split drops trailing empty strings, so "1001.01.02." gives lengths 4, 2, 2 and no
          // extra level for the trailing ".". Only the first row at that level is measured.
          String[] LevelArr=fullLevel.split("\\.");
          for(int i=1;i<=LevelArr.length;i++){
            // When there are no parameter rows, one is inserted for every level found.
            if(listParameter.isEmpty()){
              Object[] ZZ_=new Object[]{SimpleKey.getInstance().genKey(),classGUID,i+"",LevelArr[i-1].length()+"","1"};
              this.updateSql(sqlParameterInsert,ZZ_);
            }else{
              int size = listParameter.size();
              //当前级次不超过参数级次数时update，否则插入
              if(i<=size){
                // Levels that already have a parameter row get the measured length by update, and
                // extra levels are inserted.
                String sqlUpadte = " update CO_ClassDataCodeLength set iLength="+LevelArr[i-1].length()+" where cClassDataGUID =  ? and iLevel="+i;
                this.updateSql(sqlUpadte.toString(),new Object[]{classGUID});
              }else{
                Object[] ZZ_=new Object[]{SimpleKey.getInstance().genKey(),classGUID,i+"",LevelArr[i-1].length()+"","1"};
                this.updateSql(sqlParameterInsert,ZZ_);
              }
            }
          }
        }
        
      }
    }
  }
  
  /*
   * 功能：填充相应的字段-新增时对增加的值进行判断及全称的填充
   * table:表，GUID:本记录cGUID,dictItemArr：值属性
   */
  
  public void addFull(Table table,String GUID,String[] dictItemArr){
    List full=table.getFull();
    List list=table.getField();
    // fullArr[j] will hold the new row's value for the j-th Full's single field.
    String[] fullArr=new String[full.size()];
    if(list!=null){
      int j=0;
      String parentGUID="";
      for(int i=0;i<list.size();i++){
        Field fie=(Field)list.get(i);
        if(fie.getName().equalsIgnoreCase(table.getRalfield())){
          parentGUID=dictItemArr[i];
        }
        // Full entries are matched in the same order as the fields. A Full is picked up only after
        // the previous one has matched, so fullArr[j] holds the value of the j-th Full's single
        // field.
        if(j<table.getFull().size()){
          Full f=(Full)full.get(j);
          if(f.getSingle().equalsIgnoreCase(fie.getName())){
            //取到全称的单值清单dictItemArr[i]
            fullArr[j]	=dictItemArr[i];
            j++;
          }
        }
      }
      
      //判断父级GUID，是否为 根节点
      if(parentGUID.equals("000000")){
        //直接填充全称
        for(int i=0;i<full.size();i++){
          // A root row's full values are just its own single values, written one column at a time.
          Full f=(Full) full.get(i);
          String sql="update "+table.getName()+" set "+f.getName()+"=? where "+table.getGuidfield()+"=?";
          
          this.updateSql(sql,new Object[]{fullArr[i],GUID});
        }
      }else{
        //取父级属性连接填充
        StringBuffer sql_0 = new StringBuffer();
        StringBuffer temFullName = new StringBuffer();
        StringBuffer temString = new StringBuffer();
        sql_0.append("select ");
        boolean first=true;
        String[] Arr=new String[fullArr.length];
        for(int i=0;i<full.size();i++){
          Full f=(Full) full.get(i);
          if(first){
            temFullName.append(f.getName());
            first=false;
          }else{
            temFullName.append(",").append(f.getName());
          }
        }
        sql_0.append(temFullName).append(" from ").append(table.getName()).append(" where ").append(table.getGuidfield()).append("=?");
        // All Full columns of the parent are read in one select.
        List parentRows = this.getList(sql_0.toString(),new Object[]{parentGUID});
        // If the parent row is not found, no full column is written.
        if(!parentRows.isEmpty()){
          //取父级的第一行
          first=true;
          Map parentRow = (Map)parentRows.get(0);
          StringBuffer temSql = new StringBuffer();
          List temParams = new ArrayList();
          for(int i=0;i<full.size();i++){
            Full f=(Full) full.get(i);
            Arr[i]=parentRow.get(f.getName())+"";
            if(first){
              temString.append(f.getName()).append("=?");
              first=false;
            }else{
              temString.append(",").append(f.getName()).append("=?");
            }
            // Each full value is the parent's full value plus the separator plus this record's
            // value. Parent "1001", separator "." and own value "01" give "1001.01".
            temParams.add(Arr[i]+f.getSeparator()+fullArr[i]);
          }
          temSql.append("update ").append(table.getName()).append(" set ").append(temString).append(" where ").append(table.getGuidfield()).append("=?");
          temParams.add(GUID);
          // One update writes every Full column, with the row's GUID bound last.
          this.updateSql(temSql.toString(),temParams.toArray());
        }
      }
    }
  }
  
  /*
   * 查询使用该科目的凭证的审核人和记账人
   */
  public List checkVoucherAccount(String id){
    // Returns the auditor and poster of every voucher that has a line for the account.
    String sql="select  cAuditorGUID,cPosterGUID from GL_Voucher where cGUID in (select cVouGUID from GL_VoucherLine where cAcctGUID=?)";
    return this.getList(sql,new Object[]{id});
  }
  /*
   * 判断当前科目在科目总账中是否存在非零金额
   */
  public Map checkVoucherAccount_0(String id){
    Map rtnMap = new HashMap();
    boolean ifUse = false;
    String sql = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F, iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT  from GL_AccountBook where cAcctGUID=?";
    List books  = this.getList(sql,new Object[]{id});
    // With no account-book rows, the loop is skipped and rtnflag is "true".
    ifUse = books.isEmpty()?false:true;
    if(ifUse){
      for (int i = 0; i < books.size(); i++) {
        Map book = (Map)books.get(i);
        // A null amount reads as the text "null" after concatenation, so it is treated as 0
        // instead of being parsed.
        Double iInitAMT_F = (book.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iInitAMT_F")+"");
        Double iYearDebitAMT_F = (book.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iYearDebitAMT_F")+"");
        Double iYearCreditAMT_F = (book.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iYearCreditAMT_F")+"");
        Double iDebitAMT_F = (book.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iDebitAMT_F")+"");
        Double iCreditAMT_F = (book.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iCreditAMT_F")+"");
        // The first nonzero amount in any row returns "false". The check order changes only which
        // check returns first, because every failure gives the same message.
        if(iInitAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iYearDebitAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iYearCreditAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iDebitAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iCreditAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        Double iInitAMT = (book.get("iInitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iInitAMT")+"");
        Double iYearDebitAMT = (book.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iYearDebitAMT")+"");
        Double iYearCreditAMT = (book.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iYearCreditAMT")+"");
        Double iDebitAMT = (book.get("iDebitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iDebitAMT")+"");
        Double iCreditAMT = (book.get("iCreditAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iCreditAMT")+"");
        if(iInitAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iYearDebitAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iYearCreditAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iDebitAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iCreditAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        
      }
    }
    
    rtnMap.put("rtnflag","true");
    return rtnMap;
  }
  


  /*
   * 按行业财务代码重建现金流量项目，非末级项目再初始化其下级
   */
  public String setInit_GL_CashFlowItem(String id, DbSvr dbsvr) {
    String sql = "select * from CO_CashflowItemInit where (cTradeFinCode=?) and (cParentCode is NULL) order by cCode";
    
    // All existing items are deleted before the template is read. If no template row matches id,
    // GL_CashflowItem is left empty.
    String sql_0 = "delete from GL_CashflowItem";
    updateSql(sql_0,dbsvr);
    
    // Reads the template roots of trade code id, those with no parent code, in code order, on the
    // passed dbsvr.
    List list = getList(sql,new Object[]{id},dbsvr);  

    try {
      String GUID = "";
      if(!list.isEmpty()){
        // These lists are fields and are recreated on each call that finds template rows.
        thelist2=new ArrayList();
        thelist3=new ArrayList();
        for (int i = 0; i < list.size(); i++) {
          int iLevel = 1;
          Map map = (Map)list.get(i);
          Object CashFlowArr[] = null;
          String insInfo = "";
          // Rows with no iflowDirect get 10 columns, and the rest get 11 with iflowDirect last.
          if((map.get("iflowDirect")+"").equals("null")||(map.get("iflowDirect")+"").equals("")){
            CashFlowArr = new Object[10];
            insInfo = "cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow";
          }else{
            CashFlowArr = new Object[11];
            CashFlowArr[10] = map.get("iflowDirect")+"";
            insInfo = "cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow;iflowDirect";
          }
          GUID = SimpleKey.getInstance().genKey();
          CashFlowArr[0] = GUID;
          CashFlowArr[1] = map.get("cCode")+"";
          CashFlowArr[2] = map.get("cName")+"";
          CashFlowArr[3] = map.get("iAppend")+"";
          CashFlowArr[4] = map.get("iLeaf")+"";
          // Top-level items get "000000" as parent, level 1, status 1, and their own name as full
          // name.
          CashFlowArr[5] = "000000";
          CashFlowArr[6] = "1";
          CashFlowArr[7] = "1";
          CashFlowArr[8] = CashFlowArr[2]+"";
          CashFlowArr[9] = map.get("iCashFlow")+"";
          
          Crud crud = new Crud("GL_CashflowItem");
          crud.define(insInfo,CashFlowArr);
          Eso eso=crud.getInsertEso();
          // Inserts are kept in separate lists by column set, so each batch holds inserts of one
          // column layout.
          if(!(map.get("iflowDirect")+"").equals("null")&&!(map.get("iflowDirect")+"").equals("")){
            thelist3.add(eso);            
          }else{
            thelist2.add(eso);
          }
          
          // An iLeaf of "0" marks a non-leaf item, so its lower-level items are set up from the
          // template.
          if(CashFlowArr[4].toString().equals("0")){
            // Child rows are queued into the same lists before the batch runs, so the whole tree
            // is inserted by the two batches.
            setCashFlowInit(CashFlowArr[0]+"",id,CashFlowArr[1]+"",iLevel,CashFlowArr[8]+"",dbsvr);
          }
        }
          
          // A failure in either batch is printed and the method returns "false" without logging.
          try {
            // Rows without a flow direction are inserted first, then those with one.
            updateBatchSql(thelist2,dbsvr);
            updateBatchSql(thelist3,dbsvr);
          } catch (Exception e) {
            e.printStackTrace();
            return "false";
          }          
          
        // The log entry is written only when template rows were found and both batches ran.
        LogService.log("现金流量项目", "导入","导入现金流量项目");
      }
      
      // The result is reported as the strings "true" or "false", not as an exception.
      return "true";
    } catch (Exception e) {
      e.printStackTrace();
      return "false";
    }
    
  }
  


    /**
     * Copies the children of cCode in CO_CashflowItemInit into GL_CashflowItem, recursing into
     * non-leaf rows. GUID is the new parent's cGUID, iLevel is the parent's level and cName is the
     * parent's full name. The insert Esos are queued in thelist2 or thelist3 rather than executed
     * here.
     */
    public void setCashFlowInit(String GUID, String cTradeFinCode, String cCode, int iLevel, String cName, DbSvr dbsvr) {

        // Raised first so every row inserted at this depth is one level below its parent, e.g.
        // parent level 1 gives children level 2.
        iLevel += 1;
        // cCode and cTradeFinCode are quote-doubled into the SQL text, and the query runs on the
        // passed dbsvr.
        String sql = "select * from CO_CashflowItemInit where cParentCode='" + quoteText(cCode) + "' and cTradeFinCode='" + quoteText(cTradeFinCode) + "'"
                + " order by cCode";
        String newGUID = "";
        List list = getList(sql, dbsvr);
        try {
            if (list.isEmpty()) {
                return;
            }
            String insInfo = "";
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                Object[] CashFlowArr = null;
                // Concatenating a missing map value with "" yields the text "null", so both "null"
                // and "" mean the row has no flow direction. Such rows get the 10-column insert;
                // all others also write iflowDirect.
                if ((map.get("iflowDirect") + "").equals("null") || (map.get("iflowDirect") + "").equals("")) {
                    CashFlowArr = new Object[10];
                    insInfo = "cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow";
                } else {
                    CashFlowArr = new Object[11];
                    CashFlowArr[10] = map.get("iflowDirect") + "";
                    insInfo = "cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow;iflowDirect";
                }
                // Each copied row gets a fresh key, and its children are linked to that key rather
                // than to the key of the source row.
                newGUID = SimpleKey.getInstance().genKey();
                CashFlowArr[0] = newGUID;
                CashFlowArr[1] = map.get("cCode") + "";
                CashFlowArr[2] = map.get("cName") + "";
                CashFlowArr[3] = map.get("iAppend") + "";
                CashFlowArr[4] = map.get("iLeaf") + "";
                CashFlowArr[5] = GUID;
                CashFlowArr[6] = "1";
                CashFlowArr[7] = iLevel + "";
                // The full name chains the names down the tree: parent "A" with child "B" gives
                // "A-B", and B's child "C" then gives "A-B-C".
                CashFlowArr[8] = cName + "-" + CashFlowArr[2];
                CashFlowArr[9] = map.get("iCashFlow") + "";
                Crud crud = new Crud("GL_CashflowItem");
                crud.define(insInfo, CashFlowArr);
                Eso eso1 = crud.getInsertEso();
                // Same test as above, so 10-column inserts always go to thelist2 and 11-column
                // inserts always go to thelist3.
                if ((map.get("iflowDirect") + "").equals("null") || (map.get("iflowDirect") + "").equals("")) {
                    thelist2.add(eso1);
                } else {
                    thelist3.add(eso1);
                }
                // Only rows whose iLeaf text is "0" have children to copy. Any other value,
                // including "null", stops the descent.
                if (CashFlowArr[4].toString().equals("0")) {
                    setCashFlowInit(CashFlowArr[0] + "", cTradeFinCode, CashFlowArr[1] + "", iLevel, CashFlowArr[8] + "", dbsvr);
                }

            }
        } catch (Exception e) {
            // An exception is only printed. The rows not yet visited at this level are skipped,
            // and the inserts already queued stay in the lists.
            e.printStackTrace();
        }
    }

    public void GL_Period_delOneYear(Table table, String iYear) {
        // The year is trimmed and parsed, so non-numeric input throws before anything is deleted.
        // The same text is then logged as the code.
        String sql = "delete from GL_Period where iYear=" + Integer.parseInt(iYear.trim());
        this.updateSql(sql);

        String cCodeLog = iYear;
        this.LogDealing(table, 3, cCodeLog, "");

    }

    /**
     * Returns the guid column of the rows whose Ralfield equals nodeId, i.e. the rows hanging
     * under that node.
     */
    public List getSelData(Table table, String nodeId) {
        StringBuffer sql = new StringBuffer();
        sql.append("select ").append(table.getGuidfield()).append(" from ").append(table.getName()).append(" where ").append(table.getRalfield()).append("=").append("'").append(quoteText(nodeId)).append("'");
        return this.getList(sql.toString());
    }

    /**
     * Disables one row. If no row has that guid, nothing is updated or logged and 1 is returned.
     */
    public int invItems(Table table, String dictArr) {
        int r = 1;
        // The update text comes from getInvData for this table.
        String sql = this.getInvData(table, dictArr);
        String cCodeLog = "";
        // The first configured field is read only so its value can be written to the log as the
        // row's code.
        String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName() + " from " + table.getName() + " where " + table.getGuidfield() + " = '" + quoteText(dictArr) + "'";
        List logList = getList(sqlLogCode);
        if (!logList.isEmpty()) {
            cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0)).getName()) + "";
            // r is the count from this update alone; the material cascade below is not included in
            // it.
            r = this.updateSql(sql.toString());

            this.LogDealing(table, 4, cCodeLog, "");
            //存货分类停用时，其下存货同时停用
            if (table.getName().equalsIgnoreCase("CM_MatClass")) {
                StringBuffer sql1 = new StringBuffer();
                sql1.append("update ").append("CM_Material").append(" set iValid=2, iStatus=2 where cMatCGUID='").append(quoteText(dictArr)).append("'");
                this.updateSql(sql1.toString());
            }

        }
        return r;
    }

    /**
     * Builds the disable update: 2 marks a row disabled. Materials and material classes also set
     * iValid, bank lines use iCloseFlag, and every other table uses iStatus. Table names match
     * case-insensitively.
     */
    public String getInvData(Table table, String invArr) {
        StringBuffer sql = new StringBuffer();
        if (table.getName().equalsIgnoreCase("CM_Material")) {
            sql.append("update ").append(table.getName()).append(" set iValid=2,iStatus=2 where cGUID='").append(quoteText(invArr)).append("'");

        } else if (table.getName().equalsIgnoreCase("CM_MatClass")) {//存货分类停用
            sql.append("update ").append(table.getName()).append(" set iValid=2,iStatus=2 where cGUID='").append(quoteText(invArr)).append("'");

        } else if (table.getName().equalsIgnoreCase("CM_BankLine")) {

            sql.append("update ").append(table.getName()).append(" set iCloseFlag=2 where cGUID='").append(quoteText(invArr)).append("'");

        } else {
            sql.append("update ").append(table.getName()).append(" set iStatus=2 where cGUID='").append(quoteText(invArr)).append("'");

        }

        return sql.toString();
    }

    /**
     * Mirror of invItems: enables the row and logs with 5 instead of 4. For CM_MatClass it also
     * re-enables the materials of that class.
     */
    public int unInvItems(Table table, String dictArr) {

        int r = 1;
        // The update text comes from getUnInvData for this table.
        String sql = this.getUnInvData(table, dictArr);
        String cCodeLog = "";
        String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName() + " from " + table.getName() + " where " + table.getGuidfield() + " = '" + quoteText(dictArr) + "'";
        List logList = getList(sqlLogCode);
        if (!logList.isEmpty()) {
            cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0)).getName()) + "";

            r = this.updateSql(sql.toString());

            this.LogDealing(table, 5, cCodeLog, "");
            //存货分类启用时，其下存货同时启用
            if (table.getName().equalsIgnoreCase("CM_MatClass")) {
                StringBuffer sql1 = new StringBuffer();
                sql1.append("update ").append("CM_Material").append(" set iValid=1, iStatus=1 where cMatCGUID='").append(quoteText(dictArr)).append("'");
                this.updateSql(sql1.toString());
            }

        }
        return r;
    }

    /**
     * Mirror of getInvData with the value 1; the two must stay symmetric so that enabling undoes
     * disabling.
     */
    public String getUnInvData(Table table, String invArr) {
        StringBuffer sql = new StringBuffer();
        if (table.getName().equalsIgnoreCase("CM_Material")) {
            sql.append("update ").append(table.getName()).append(" set iValid=1,iStatus=1 where cGUID='").append(quoteText(invArr)).append("'");

        } else if (table.getName().equalsIgnoreCase("CM_MatClass")) {//存货分类启用
            sql.append("update ").append(table.getName()).append(" set iValid=1,iStatus=1 where cGUID='").append(quoteText(invArr)).append("'");

        } else if (table.getName().equalsIgnoreCase("CM_BankLine")) {
            sql.append("update ").append(table.getName()).append(" set iCloseFlag=1 where cGUID='").append(quoteText(invArr)).append("'");

        } else {
            sql.append("update ").append(table.getName()).append(" set iStatus=1 where cGUID='").append(quoteText(invArr)).append("'");

        }

        return sql.toString();
    }

    /**
     * Disables a currency together with its exchange rates. Unlike invItems, it returns -1 when
     * the guid is not found.
     */
    public int invGL_Currency(Table table, String invArr) {
        int r = -1;

        StringBuffer sql = new StringBuffer();
        // Only iStatus is set for the currency row.
        sql.append("update ").append(table.getName()).append(" set iStatus=2 where cGUID='").append(quoteText(invArr)).append("'");


        String sql_E = "update GL_ExchangRate set iStatus=2 where cCurGUID='" + quoteText(invArr) + "'";

        String cCodeLog = "";
        String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName() + " from " + table.getName() + " where " + table.getGuidfield() + " = '" + quoteText(invArr) + "'";
        List logList = getList(sqlLogCode);
        if (!logList.isEmpty()) {
            cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0)).getName()) + "";
            // The exchange rates are updated before the currency row, and only the currency
            // update's count is returned.
            this.updateSql(sql_E);
            r = this.updateSql(sql.toString());

            this.LogDealing(table, 4, cCodeLog, "");
        }
        return r;
    }

    /**
     * Re-enables a currency and its exchange rates. Like invGL_Currency, it returns -1 when the
     * guid is not found, and it logs with flag 5.
     */
    public int unInvGL_Currency(Table table, String dictArr) {
        int r = -1;
        // Currency tables reach the generic else branch of getUnInvData, so only iStatus is set to
        // 1.
        String sql = this.getUnInvData(table, dictArr);

        String sql_E = "update GL_ExchangRate set iStatus=1 where cCurGUID='" + quoteText(dictArr) + "'";
        String cCodeLog = "";
        String sqlLogCode = "select " + ((Field) table.getField().get(0)).getName() + " from " + table.getName() + " where " + table.getGuidfield() + " = '" + quoteText(dictArr) + "'";
        List logList = getList(sqlLogCode);
        if (!logList.isEmpty()) {
            cCodeLog = ((Map) logList.get(0)).get(((Field) table.getField().get(0)).getName()) + "";
            this.updateSql(sql_E);
            r = this.updateSql(sql.toString());

            this.LogDealing(table, 5, cCodeLog, "");
        }


        return r;

    }

    /**
     * Fetches one page of the list SQL through the default DbSvr service, not through this
     * plugin's connection. totalrow is supplied by the caller, not counted here.
     */
    public List getInvPageData(Table table, int current, int pagesize, String orderfield, String orderflag, String[] filterItem, int totalrow) throws Exception {
        String sql = dict.getInvListSql(table, current, pagesize, orderfield, orderflag, filterItem);

        DataMsgBus bus = new DataMsgBus();
        SqlInfo sqlinfo = new SqlInfo(sql);
        bus.setControlInfo("pt_control_totalrownum", String.valueOf(totalrow));
        bus.setControlInfo("pt_control_currentpage", String.valueOf(current));
        bus.setControlInfo("pt_control_pagesize", String.valueOf(pagesize));
        return DbSvr.getDbService(null).getListResultByPage(bus, sqlinfo);
    }

    /**
     * Returns the string "true" when no enabled row still points at id through Ralfield, and
     * "false" otherwise. Materials are judged by iValid=1, all other tables by iStatus=1.
     */
    public String chackInv(Table table, String id) {
        String ifInv = "true";
        String sql_0 = "";
        if (table.getName().equalsIgnoreCase("CM_Material")) {
            sql_0 = "select * from " + table.getName() + " where " + table.getRalfield() + " = '" + quoteText(id) + "'" + " and iValid=1";

        } else {
            sql_0 = "select * from " + table.getName() + " where " + table.getRalfield() + " = '" + quoteText(id) + "'" + " and iStatus=1";
        }

        List list = this.getList(sql_0);
        if (!list.isEmpty()) {
            ifInv = "false";
        }
        return ifInv;
    }

    /**
     * Returns "false" when the parent of id (found via Ralfield) is disabled, so a child cannot be
     * enabled under a disabled parent. A row with no matching parent yields "true".
     */
    public String chackUnInv(Table table, String id) {

        String ifInv = "true";
        String sql_0 = "select * from " + table.getName() + " where cGUID=(select " + table.getRalfield() + "  from " + table.getName() + " where cGUID='" + quoteText(id) + "')" + " and iStatus=2";
        List list = this.getList(sql_0);
        if (!list.isEmpty()) {
            ifInv = "false";
        }
        return ifInv;
    }

    /**
     * Decides whether GL_Account may be re-imported. rtnflag is "true" or "false", and on "false"
     * rtnmsg names the first blocking source.
     */
    public HashMap check_import_GL_Account(DbSvr dbsvr) {
        HashMap rtnMap = new HashMap();
        boolean ifUse;
        Table table = null;
        // If the table definition cannot be loaded, the result is "false" and no other check runs.
        try {
            table = DictUtil.getTable("", "GL_Account");
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("rtnflag", "false");
            rtnMap.put("rtnmsg", "\u6570\u636e\u51b2\u7a81\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u62ed\uff01");
            return rtnMap;
        }
        ifUse = false;
        String sql = "select cGUID from GL_Account";
        // The account list is read on the passed dbsvr, as is every check below.
        List list = getList(sql, dbsvr);
        // With no accounts present, every check is skipped and the import is allowed.
        if (!list.isEmpty()) {

            // Any nonzero opening, yearly or period amount, in either the foreign or the local
            // column, blocks the import.
            StringBuffer sql_111 = new StringBuffer("select cGUID  from GL_AccountBook ").append(" where ")
                    .append("iInitAMT_F!=0 or iYearDebitAMT_F!=0 or iYearCreditAMT_F!=0 or iDebitAMT_F!=0 or iCreditAMT_F!=0 or  ")
                    .append("iInitAMT!=0 or iYearDebitAMT!=0 or iYearCreditAMT!=0 or iDebitAMT!=0 or iCreditAMT !=0 ");


            if (!getList(sql_111.toString(), dbsvr).isEmpty()) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u79d1\u76ee\u603b\u8d26\u4e2d\u5df2\u5b58\u5728\u6570\u636e,\u4e0d\u80fd\u91cd\u65b0\u5bfc\u5165\uff01");
                return rtnMap;
            }


            /* 财务模块：检查其他表是否已引用科目数据 */
            String sql_1 = "select cGUID from gl_assistbook where cAcctGUID is not null and cAcctGUID!=''";
            String sql_2 = "select cGUID from CA_BankStatement where cAccountGUID is not null and cAccountGUID!=''";
            // Transfer voucher lines count by iTranfType '10' rather than by an account column.
            String sql_3 = "select cGUID from GL_TransferVoucherLine where iTranfType='10'";
            String sql_4 = "select cGUID from GL_MulColAcctBookSet where cAcctGUID is not null and cAcctGUID!=''";
            String sql_5 = "select cGUID from GL_Summary where cRelaAcct is not null and cRelaAcct!=''";
            String sql_6 = "select cGUID from gl_voucherline where cAcctGUID is not null and cAcctGUID!=''";
            String sql_7 = "select cGUID from CA_ChequeMgt where cAccountGUID is not null and cAccountGUID!=''";
            String sql_8 = "select cAcctLimit from gl_VoucherType where cAcctLimit is not null and cAcctLimit!=''";
            String sql_9 = "select cGUID from CA_CorpStatement where cAccountGUID is not null and cAccountGUID!=''";
            String sql_10 = "select cGUID from CA_InitBankBookPara where cAccountGUID is not null and cAccountGUID!=''";
            String sql_11 = "select cGUID from GL_AcctCheckInit where cAcctGUID is not null and cAcctGUID!=''";
            String sql_12 = "select cGUID from GL_AcctCheck where cAcctGUID is not null and cAcctGUID!=''";

            // The tables are checked in this fixed order, and the first one with a referencing row
            // decides the message.
            List rows_1 = getList(sql_1, dbsvr);
            ifUse = !rows_1.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u79d1\u76ee\u8f85\u52a9\u9879\u76ee\u603b\u8d26\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }

            List rows_2 = getList(sql_2, dbsvr);
            ifUse = !rows_2.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u94f6\u884c\u8d26\u671f\u521d\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }

            List rows_3 = getList(sql_3, dbsvr);
            ifUse = !rows_3.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u8f6c\u8d26\u51ed\u8bc1\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List rows_4 = getList(sql_4, dbsvr);
            ifUse = !rows_4.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u591a\u680f\u8d26\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List rows_5 = getList(sql_5, dbsvr);
            ifUse = !rows_5.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u5e38\u7528\u6458\u8981\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List rows_6 = getList(sql_6, dbsvr);
            ifUse = !rows_6.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u51ed\u8bc1\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List rows_7 = getList(sql_7, dbsvr);
            ifUse = !rows_7.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u652f\u7968\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            // Unlike the other checks, this one blocks whenever a limit is set at all, since it
            // does not test an account guid column.
            List rows_8 = getList(sql_8, dbsvr);
            if (!rows_8.isEmpty()) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u79d1\u76ee\u6570\u636e\u5df2\u5728\u51ed\u8bc1\u7c7b\u522b\u88ab\u5f55\u4e3a\u9650\u5236\u79d1\u76ee\uff01");
                return rtnMap;
            }
            List rows_9 = getList(sql_9, dbsvr);
            ifUse = !rows_9.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u5355\u4f4d\u65e5\u8bb0\u8d26\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List rows_10 = getList(sql_10, dbsvr);
            ifUse = !rows_10.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u671f\u521d\u94f6\u884c\u8d26\u53c2\u6570\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List rows_11 = getList(sql_11, dbsvr);
            ifUse = !rows_11.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u5f80\u6765\u6838\u9500\u671f\u521d\u6570\u636e\u4e2d\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01");
                return rtnMap;
            }
            List rows_12 = getList(sql_12, dbsvr);
            ifUse = !rows_12.isEmpty();
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "\u5f80\u6765\u6838\u9500\u4e2d\u5df2\u5f55\u5165\u671f\u521d\u6570\u636e\uff01");
                return rtnMap;
            }

            /* 其他模块判断 */
            if (table.getRelatingdelete() != null) {
                // Then each table configured as related to GL_Account is checked. Any row that
                // fills one of its relation fields blocks the import.
                for (int j = 0; j < table.getRelatingdelete().size(); j++) {
                    RelatingDelete relating = (RelatingDelete) table.getRelatingdelete().get(j);
                    StringBuffer ywRelatingdeleteSql = new StringBuffer();
                    // FA_CheckAcct rows are selected with every column and other tables with cGUID
                    // only. Only emptiness is used either way.
                    if ("FA_CheckAcct".equalsIgnoreCase(relating.getTablename())) {
                        ywRelatingdeleteSql.append(" select * from ").append(relating.getTablename()).append(" where ");
                    } else {
                        ywRelatingdeleteSql.append(" select cGUID from ").append(relating.getTablename()).append(" where ");
                    }

                    // The relation fields are ORed: fields A and B give "(A is not null and A!='')
                    // or (B is not null and B!='')".
                    boolean first = true;
                    for (int k = 0; k < relating.getRelfields().size(); k++) {
                        Relfield relfield = (Relfield) relating.getRelfields().get(k);
                        if (first) {
                            ywRelatingdeleteSql.append("(").append(relfield.getRelfield()).append(" is not null ").append(" and ").append(relfield.getRelfield()).append("!=''  ) ");
                            first = false;
                        } else {
                            ywRelatingdeleteSql.append(" or (").append(relfield.getRelfield()).append(" is not null ").append(" and ").append(relfield.getRelfield()).append("!=''  ) ");
                        }
                    }

                    List ywRelatingdeleteList = getList(ywRelatingdeleteSql.toString(), dbsvr);
                    if (!ywRelatingdeleteList.isEmpty()) {
                        rtnMap.put("rtnflag", "false");
                        // The message starts with the related table's display name and ends with a
                        // newline.
                        rtnMap.put("rtnmsg", relating.getTablecnname() + "\u5df2\u5f55\u5165\u79d1\u76ee\u6570\u636e\uff01\n");
                        return rtnMap;
                    }
                }
            }


        }
        // Also reached when the related-table list is null, in which case only the fixed checks
        // above have run.
        rtnMap.put("rtnflag", "true");
        return rtnMap;
    }



    /**
     * 现金流量项目导入前判断("有记录：false 无记录：true")
     */
    public HashMap check_import_CashFlowItem() {
        // Any voucher line that references a cash item or sub-item blocks the import.
        HashMap rtnMap = new HashMap();
        String sql_chack = "select * from GL_VoucherLineCashflow where ((cCashItemGUID is not null) or (cCashSubItemGUID is not  null))";
        List listdel = this.getList(sql_chack);
        if (!listdel.isEmpty()) {
            rtnMap.put("rtnflag", "false");
            return rtnMap;
        } else {
            rtnMap.put("rtnflag", "true");
            return rtnMap;
        }

    }

    /**
     * 获取启用现金流量的末级有效科目
     *
     * @return List
     */
    public List getHasCashAccount_have() {
        // Returns the leaf, enabled accounts flagged for cash flow with iCashFlow 1, in code
        // order.
        String sql = "select cGUID,cName,cCode from GL_Account where iCashFlow=1 and iLeaf=1 and iStatus=1 order by cCode";
        return this.getList(sql.toString());
    }

    /**
     * 获取未启用现金流量的末级有效科目
     *
     * @return List
     */
    public List getHasCashAccount_notHave() {
        // In SQL a NULL iCashFlow fails "!=1", so such accounts appear in neither this list nor
        // the one above.
        String sql = "select cGUID,cName,cCode from GL_Account where iCashFlow!=1 and iLeaf=1 and iStatus=1 order by cCode";
        return this.getList(sql.toString());
    }

    /**
     * Doubles single quotes so a value stays inside its SQL string literal, e.g. a'b becomes a''b.
     * Null is returned as null, and concatenation then renders it as the text null.
     */
    private static String quoteText(String value) {
        return value == null ? null : value.replace("'", "''");
    }
	
	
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
			// Each listed account gets its own reset statement.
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
		// ids and names are split in parallel, and the name at the same index goes into the
		// message. A hit at an index beyond the names throws.
		HashMap<String,String> rtnMap = new HashMap<String,String>();
		String [] Arr = ids.split(",");
		String [] ArrName = names.split(",");
		
		for (int i = 0; i < Arr.length; i++) {
			String sql=" select cGUID,cCashItemGUID,cCashSubItemGUID from GL_VoucherLineCashflow"+
					 " where cAcctGUID=?"+
					 " and (cCashItemGUID is not null or cCashSubItemGUID is not null)";
			// Each account is checked separately. The first one with cash flow items on its
			// voucher lines returns false.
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
		// Returns one row per distinct level in gl_account.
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
		// Returns the code-length rows of the account class entry in CO_ClassData, matched by its
		// cName literal and ordered by level.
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
		// Deletes one code-length row by its cGUID and returns the count.
		String sql = "delete from  CO_ClassDataCodeLength where cGUID=?";
		return this.updateSql(sql.toString(), new Object[]{id});		
	}	
		
	/**
	 * 功能说明：
	 *         检查当前科目是否有违规
	 * 参数:  lengths 设置的新的编码方案,tableCode 表代码 , table 表名称
	 * 返回: Map
	 */	
	
	public Map checkAccountParameterIns(String lengths,String tableCode,String table){
		// Checks a new code scheme, given as comma-separated level lengths, against the codes
		// already in table. For each existing level, all codes must share one length, equal to the
		// sum of new lengths up to that level. Lengths 4,2,2 fit level 1 codes of length 4 and
		// level 2 codes of length 6. sucflag is true or false, and msg explains a failure. len()
		// is the SQL Server length function.
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		
		//2.获得表中现有的级别数和编码方案
		StringBuffer sql= new StringBuffer();
		// The table name is bracket-quoted part by part through quoteTableName.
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
			// A scheme with fewer levels than the table already uses is refused.
			if(length2Arr.length<list.size()){
				rtnMap.put("sucflag","false");
				msg.append("现有数据已经改变，请您确认后再设置编码方案。");
				rtnMap.put("msg",msg+"");
				
				return rtnMap;
			}
			
			int numTem =0;
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map)list.get(i);
				// numTem is the running total, the cumulative code length expected at level i+1.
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
		// Writes the comma-separated level lengths as the account class's code-length rows. Empty
		// text deletes them all. When no rows exist, one is inserted per level. Otherwise existing
		// levels are updated, extra levels inserted and surplus levels deleted. Lengths 4,2 over
		// three existing rows update levels 1 and 2 and delete level 3.
		List list = this.getAccountParameterInfo();
		String [] lengthArr=	lengths.split(",");
		
		String sqlGetClassGUID = "select cGUID from CO_ClassData" +
			" where CO_ClassData.cName='科目'";
		List ListClassGUID = this.getList(sqlGetClassGUID);
		
		 
		// Nothing changes when the account class entry is missing.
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
			
			
			// With no rows yet, every level is inserted with iStatus 1.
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
		// Leaf template accounts decide whether the trade code has a chart of its own.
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
		// Returns the template root account codes for this trade code and type.
		String sql = "select cCode from CO_AccountInit where cTradeFinCode=?" +
				" and cAcctTypeCode=? and cParentCode is null";
		return this.getList(sql, new Object[]{id, typeCode});			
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
		// True when the template has at least one child account under cParentCode for this trade
		// code and type.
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
		// Returns the children's display columns in code order.
		String sql = "select cCode,cName,iBalanceDir,iBank,iCash,iJournal from CO_AccountInit where cTradeFinCode=?" +
		" and cAcctTypeCode=? and cParentCode=? order by cCode" ;		
		return this.getList(sql, new Object[]{id, typeCode, cParentCode});			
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
		// Returns the single template account with this code, including its leaf flag.
		String sql = "select cCode,cName,iBalanceDir,iBank,iCash,iJournal,iLeaf from CO_AccountInit where cTradeFinCode=?" +
		" and cAcctTypeCode=? and cCode=?" ;		
		return this.getList(sql, new Object[]{id, typeCode, cCode});			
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
		List rows_1 = this.getList(sql_1);		
		ifUse = rows_1.isEmpty()?false:true;
		if(ifUse){
			Map map = (Map)rows_1.get(0);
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
		// cReportName, iType and cFatherId are read with toString, so a null in any of them
		// throws. A null cRptBuf or cPath becomes empty text.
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
	
	/**
	 * Returns the cash flow template roots, those with no parent code, in code order.
	 */
	public List getCashFlowViewRoot(String id){
		String sql ="select cCode from CO_CashflowItemInit where "+"cTradeFinCode=?" +
			" and cParentCode is null order by cCode";
		return this.getList(sql, new Object[]{id});			
	}
	
	/**
	 * True when the template item cParentCode has children for this trade code.
	 */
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
	
	/**
	 * Returns the children of cParentCode without a set order.
	 */
	public List getCashFlowViewData(String id,String cParentCode){
		String sql ="select cCode,cName,iflowDirect,iAppend from CO_CashflowItemInit where "+"cTradeFinCode=? " +
		" and cParentCode=?";
		return this.getList(sql, new Object[]{id, cParentCode});
	}
	
	public List getCashFlowViewDataLeaf(String id,String cCode){
		String sql ="select cCode,cName,iflowDirect,iAppend from CO_CashflowItemInit where "+"cTradeFinCode=?" +
		" and cCode=?";
		return this.getList(sql, new Object[]{id, cCode});
	}
	
	//根据币别查询精度
	public List getiPrecision(String cCurGUID){
		// Returns the currency's decimal precision row.
		String sql = "select iPrecision from GL_Currency where cGUID=?";
		return this.getList(sql, new Object[]{cCurGUID});
	}
	
	
	/**
	 * 功能说明：
	 * 期末业务-增加期间
	 * 参数:  
	 * 返回: int
	 */	
	
	public int addGL_PeriodItem(Table table,String []dictItemArr) {
		// Inserts a period with every configured field, including empty ones, plus iStatus 1,
		// under a freshly generated key. The year's non-leaf row then takes the new end date and
		// month, and an add is logged. Unlike in addItem, empty values are bound as empty strings
		// rather than skipped.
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
		// Every field takes part, and iYear, iMonth and dEndDate are also kept for the year-row
		// update.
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
		// The last value is replaced before copying, so a caller's cGUID is discarded and the
		// caller's array is changed.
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
		// Returns the account's name by GUID.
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
		
		Date dateLog = java.sql.Date.valueOf(SessionHelper.getLoginDate());
		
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
				// Only the part before the first space is parsed, so a stored time of day is
				// dropped.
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
		
		// One query fetches the parent's path through a subquery on the new row's cParentID, and
		// the read runs on the passed dbsvr.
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
		// True when the account has at least one GL_AccountLine row.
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
			
			// Each candidate path is checked against every department, not only siblings.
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
					// The class GUID comes from accountDealing on the default service.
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
		// Records the code length of a new level for the base-data table named by tableCode, by
		// the rules of the two-argument version. Nothing is written when level 1 is unset or this
		// level already has a length. Otherwise the length is the code length minus the total of
		// the shallower levels, so code 010203 with a total of 4 stores 2.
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
			// Disable and enable logs use cCodeLog as passed, even for exchange rates.
			LogService.log(table.getCnname(), "禁用","操作:禁用 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog); 
		}else if(flag==5){//启用
			LogService.log(table.getCnname(), "启用","操作:启用 "+((Field)table.getField().get(0)).getCnname()+":"+cCodeLog);
		}
	}
	
	/**
	 * 获取版本号
	 */
	public static String getVersion(){
		// The version code comes from AccountsUtil, and callers compare it with S, B and G.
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
		List sysinitList = getSysinitByWa();
		String sql = "select iCurYear,iCurMonth from WA_Class where cGUID=?";
		// The class is read before its delete, and an unknown id makes get(0) throw.
		List lWaClass = getList(sql, new Object[]{id});
		Map mWaClass = (Map)lWaClass.get(0);
		String iCurYear = mWaClass.get("iCurYear")+"";//需要删除的工资类的年
		String iCurMonth = mWaClass.get("iCurMonth")+"";//需要删除工资类的月
		// Without a WA row in CO_SysInit nothing else happens.
		if(sysinitList==null||sysinitList.isEmpty()){
			return ;
		}
		Map mTemp = (Map)sysinitList.get(0);
		// The period only moves when the deleted class sits exactly on the current WA year and
		// month in CO_SysInit.
		if(iCurYear.equals(mTemp.get("iYear")+"")&&iCurMonth.equals(mTemp.get("iMonth")+"")){
			updFlag=true;
		}
		if(updFlag){//如果删除的为当前工资的分类，此时要更新CO_SysInit中算帐期间，月替换为月最小值
			//选取工资类最小月，此最小月即为下一期间
			String sql_0 = "select min(iCurMonth) iCurMonth from WA_Class where cGUID!=? and iCurYear="+iCurYear;
			// The minimum is taken over the other classes of the same year.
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
			// x is written into the SQL text as a number.
			updateSql(sql_2);
			
		}
	}
	
	//查看工资系统是否启用
	public List getSysinitByWa(){
		// Returns CO_SysInit's WA year and month. An empty list means payroll has not been set up.
		List iDate = null;
		String sql = "select iYear,iMonth from CO_SysInit where cSubSysCode='WA'";
		iDate = getList(sql);
		return iDate;
	}
	 
	/**
	 * Renames the section element whose WidgetId matches condition.
	 */
	private void updFreePTSectionElement(String displayName,String condition){
		//更新PT_SectionElement
		StringBuffer sbUpd = new StringBuffer();
		sbUpd.append("update PT_SectionElement set cDisplayName = ? where WidgetId = ?");
		updateSql(sbUpd.toString(), new Object[]{displayName, condition});
	}
	
	/**
	 * Renames the enum row whose cGUID matches condition.
	 */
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

	/**
	 * Routes a posted action by its name to the Exec method and reads the values back under the
	 * keys the posting method used. Exceptions from the account and delete actions are printed and
	 * rethrown as RuntimeException. The init action returns right after its call, and its result
	 * text is dropped.
	 */
	@Override
	public void doSubmitInTransaction(AbstractForm arg0, DataMsgBus dataMsgBus) {
		//新增总账科目初始化金额
		if(dataMsgBus.isAction("ExecSetInit_GL_Account")){
			// Concatenating with "" turns a missing bus value into the string "null" rather than
			// null.
			String id = dataMsgBus.getValue("id")+"";
			// The service travels on the bus as an object rather than being looked up here.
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
			// Exceptions from the account handlers are printed and rethrown to the caller.
			try {
				ExecGL_AccountModefy_no_GL_AcctItem(id, parentId, cCodeMod, cNameMod, table, dictItemArr, AccountLine,cTimeStamp);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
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
				throw new RuntimeException(e);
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
				throw new RuntimeException(e);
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
				throw new RuntimeException(e);
			}
		}else if(dataMsgBus.isAction("ExecdelItems")){
			// The delete action reads only the table and the value array.
			Table table = (Table)dataMsgBus.getValue("table");
			String[] dictItemArr = (String[])dataMsgBus.getValue("dictItemArr");
			try {
				this.ExecdelItems(table, dictItemArr);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	
	}

}
