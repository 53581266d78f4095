package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictManager extends SqlPlugin {

	/** 公共字典服务 */
	private DictInter dict;
	private CommonDealing commonDealing;

	
	// 物料、客户分类和供应商分类全编码处理
	private void addFullCodeMatClassAndCustomerClassAndSupplyerClass(
			String tableName, String cCode, String cGUID, DbSvr dbsvr) {
		// 新增判断
		StringBuffer sql = new StringBuffer();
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
		sql_seldown.append("select a.").append(cfield).append(" ").append(
				cfield).append(",a.cGUID cGUID,b.").append(cFullfield).append(
				" ").append(cFullfield).append(" from ").append(tableName)
				.append(" a ").append("left OUTER join ").append(tableName)
				.append(" b on a.cParentID = b.cGUID ").append(" where ")
				.append(whereStr);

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

				if (first) {
					first = false;
					whereStrT = whereStrT.append("a.cParentID='").append(cGUID)
							.append("'");
				} else {
					whereStrT = whereStrT.append(" or a.cParentID='").append(
							cGUID).append("'");
				}

				cFullCodeTTIns = cFullCode + operator + cCode;

				if (commonDealing.length2(cFullCodeTTIns) > 255) {
					cFullCodeTTIns = commonDealing.length2Str(cFullCodeTTIns,
							255);
				}

				nameArr = new String[] { cFullfield };
				valueArr = new String[] { cFullCodeTTIns };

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
							dictItemArr[i]).append("'");
				}

			} else {

				if (dictItemArr[i].equals("")) {
					sqlsb.append(",").append(nameArr[i]).append("=").append(
							"null");
				} else {
					sqlsb.append(",").append(nameArr[i]).append("='").append(
							dictItemArr[i]).append("'");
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

		boolean ileaf = false;
		if (table.getRalfield() != null) {
			for (int i = 0; i < table.getField().size(); i++) {
				Field f = table.getField().get(i);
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
		String sql = dict.getDelsSql(table, dictArr);
		int r = 1;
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
		StringBuffer sql = new StringBuffer();
		sql.append("select * from  CM_Unit where cClassGUID=(select cClassGUID from CM_Unit where cGUID=?) and cGUID!=?");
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
		StringBuffer ssql = new StringBuffer("select cGUID from CM_BankLine where cGUID=?")
				.append(" and iBasicFlag=1");
		List lisst = getList(ssql.toString(), new Object[] { id });
		
		if(!lisst.isEmpty()){
		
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
		dataMsgBus.setNewAction("ExecdelItems");
		dataMsgBus.send("table",table);
		dataMsgBus.send("dictItemArr",dictArr);
		
		doSubmitAction(null,dataMsgBus);
		
		return 1;
	}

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
		return dbsvr.update(sql,obj,type);	
	}
	
	/**
	 * 批量执行
	 */
	public void updateBatchSql(List thelist, DbSvr dbsvr){		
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
		String sqlLogCode = "select " + table.getField().get(0).getName()
				+ " from " + table.getName() + " where "
				+ table.getGuidfield() + " = ?";
		List logList = getList(sqlLogCode, new Object[] { nodeId });

		if (!logList.isEmpty()) {
			cCodeLog = ((Map) logList.get(0)).get(table.getField().get(0)
					.getName())
					+ "";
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
	
}
