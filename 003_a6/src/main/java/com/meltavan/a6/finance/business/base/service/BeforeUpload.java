/*
 * Prepares imported rows before they are written to a database table. Each row is a String array
 * whose column i matches field i of the structure from commonDealing.getTable. getBeforeStrings is
 * the entry point: it turns blank cells into null, then beginDeling applies rules picked by table
 * name and by import type ("U3" or "DB"), then shared status, date and number rules, and finally
 * calls parameterDealing.delParameter. The arrays are changed in place and also returned.
 * getImporFlag separately decides whether a table is imported, and every collaborator must be
 * injected through its setter before use.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.ParameterDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * TODO 数据表导入处理 <br>
 * 
 */
public class BeforeUpload {
	/**
	 * Supplies table structures, list queries, version and module-start checks, mobile checks and
	 * number conversion; nearly every processing step calls it, so it must be set first.
	 */
	private CommonDealing commonDealing;

	/**
	 * Used only by commonBD, which calls delParameter once per beginDeling run.
	 */
	private ParameterDealing parameterDealing;

	/**
	 * Consulted only when the import type is "DB", as the very last step of beginDeling.
	 */
	private BeforeUploadDB beforeUploadDB;

	/**
	 * Consulted only for "U3" imports: small-number handling for every table, plus exchange-rate
	 * and currency rows.
	 */
	private BeforeUploadU3 beforeUploadU3;

	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	public void setParameterDealing(ParameterDealing parameterDealing) {
		this.parameterDealing = parameterDealing;
	}

	public void setBeforeUploadDB(BeforeUploadDB beforeUploadDB) {
		this.beforeUploadDB = beforeUploadDB;
	}

	public void setBeforeUploadU3(BeforeUploadU3 beforeUploadU3) {
		this.beforeUploadU3 = beforeUploadU3;
	}

	/**
	 * 
	 * TODO 获取表字段名称集合 <br>
	 * 
	 * @param tableName
	 * @return
	 */
	public String[] getTableFields(String tableName) {
		// Names come back in the same order as table.getField(), which is the column order every
		// other method uses to index cells. Null is returned both for an unknown table and for any
		// exception, and a table with no fields yields an empty array.
		String[] returnArr = null;
		try {
			Table table = commonDealing.getTable(tableName); // 获得数据表结构
			if (table == null) {
				return null;
			}

			returnArr = new String[table.getField().size()];
			for (int i = 0; i < table.getField().size(); i++) {
				Field field = (Field) table.getField().get(i);
				returnArr[i] = field.getName();
			}
			return returnArr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The incoming flag is passed through unless the table matches a rule, and the type-specific
	 * blocks run after the general one so they override it. Example: "GL_AcctItemType" with "U3"
	 * is first set to 0, then to 1, so it returns 1; with "DB" it stays 0. All names are compared
	 * without regard to case.
	 */
	public int getImporFlag(int importFlag, String tableName, String importType) {
		if (tableName.equalsIgnoreCase("GL_CheckAge")) { // 不导入 核算表
			importFlag = 0;
		} else if (tableName.equalsIgnoreCase("GL_AcctItemType")) { // 不导入 科目类型
			importFlag = 0;
		} else if (tableName.equalsIgnoreCase("GL_Account")) { // 会计科目
			importFlag = 1;
		} else if (tableName.equalsIgnoreCase("GL_AccountType")) { // 不导入 科目级别
			importFlag = 0;
		}

		if (importType.equalsIgnoreCase("U3")) {
			if (tableName.equalsIgnoreCase("GL_AcctItemType")) { // 年度科目
																	// GL_AcctItemType
				importFlag = 1;
			}
		}

		if (importType.equalsIgnoreCase("DB")) {
			if (tableName.equalsIgnoreCase("GL_Currency")) { // 币别 GL_Currency
				importFlag = 1;
			} else if (tableName.equalsIgnoreCase("CA_SettleMode")) { // 结算方式
																		// CA_SettleMode
				importFlag = 1;
			} else if (tableName.equalsIgnoreCase("CM_UnitClass")) { // 计量单位组
																	// CM_UnitClass
				importFlag = 1;
			} else if (tableName.equalsIgnoreCase("CM_Unit")) { // 计量单位 CM_Unit
				importFlag = 1;
			}

		}

		return importFlag;
	}

	public String[][] getBeforeStrings(int importFlag, String tableName,
			String[][] inArr, DbSvr dbsvr, String importType, Map param,
			int[] floagScal) {

		// The structure is fetched before the early return so that an empty result still has the
		// table's column count as its second dimension.
		Table table = commonDealing.getTable(tableName); // 获得数据表结构
		if (tableName.equalsIgnoreCase("GL_AccountType")) {// 由于会计科目中已经有了科目级别,所以不要导入科目级别表
			return new String[0][table.getField().size()];
		}
		// 将空字符替换为null
		for (int ind = 0; ind < inArr.length; ind++) {
			for (int ind2 = 0; ind2 < inArr[ind].length; ind2++) {
				if ((inArr[ind][ind2] + "").trim().equals("")) {
					inArr[ind][ind2] = null;
				}
			}
		}

		inArr = beginDeling(tableName, inArr, dbsvr, table, importType, floagScal);
		return inArr;
	}

	private String[][] beginDeling(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String importType, int[] floagScal) {
		// ObjectUtils.toString yields "" when the "cwebversion" entry is null, so the
		// startsWith("A3") test below is then false rather than throwing.
		String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion()
				.get("cwebversion")); // A3或A6
		String[] fieldNames = getTableFields(tableName);// 当前导入的数据表字段名
		// 会计科目导入处理
		if (table.getName().equalsIgnoreCase("GL_Account")) {
			inArr = GL_AccountBD(inArr, fieldNames);
		}

		// 数据导入通用处理--U3
		if (importType.equalsIgnoreCase("U3")) {
			inArr = beforeUploadU3.commonDealSmallNum(tableName, inArr, dbsvr,
					table, fieldNames, importType, floagScal);
		}
		// The chain is exclusive, so at most one table branch runs. Employees, customers,
		// suppliers and materials then also pass through CM_EmCuSuBD after their own handler.
		if (tableName.equalsIgnoreCase("CM_BankLine")) { // 行别
			inArr = CM_BankLineBD(tableName, inArr, dbsvr, table, fieldNames);
		} else if (tableName.equalsIgnoreCase("CM_Employee")) { // 人员档案
			inArr = CM_EmployeeBD(inArr, fieldNames);
			inArr = CM_EmCuSuBD(tableName, inArr, dbsvr, table, fieldNames);
		} else if (tableName.equalsIgnoreCase("CM_Customer")
				|| tableName.equalsIgnoreCase("CM_Supplier")) { // 客户 供应商 档案
			inArr = CM_CustomerOrSuplierBD(tableName, inArr, dbsvr, table, fieldNames);
			inArr = CM_EmCuSuBD(tableName, inArr, dbsvr, table, fieldNames);
		} else if (tableName.equalsIgnoreCase("CM_Storehouse")) { // 仓库
			inArr = CM_StorehouseBD(tableName, inArr, dbsvr, table, fieldNames); // 仓库单独处理
		} else if (tableName.equalsIgnoreCase("CM_Position")) { // 货位
			inArr = CM_PositionBD(tableName, inArr, dbsvr, table, fieldNames);
		} else if (tableName.equalsIgnoreCase("CM_UnitClass")) { // 计量单位组
			inArr = CM_UnitClassBD(tableName, inArr, dbsvr, table, fieldNames);
		} else if (tableName.equalsIgnoreCase("CM_Unit")) { // 计量单位
			inArr = CM_UnitBD(tableName, inArr, dbsvr, table, fieldNames);
		} else if (tableName.equalsIgnoreCase("CM_Material")) { // 物料档案
			inArr = CM_MaterialBD(tableName, inArr, dbsvr, table, fieldNames,
					importType);
			inArr = CM_EmCuSuBD(tableName, inArr, dbsvr, table, fieldNames);
		} else if (tableName.equalsIgnoreCase("CM_MatStkQTY")) {// 物料仓库数量
			inArr = CM_MatStkQTYBD(tableName, inArr, dbsvr, table, fieldNames);
		} else if (tableName.equalsIgnoreCase("CO_CorporationInfo")) {// 企业信息
			inArr = CO_CorporationInfoBD(tableName, inArr, dbsvr, table, fieldNames,
					importType);
		} else if (tableName.equalsIgnoreCase("GL_ExchangRate")
				&& importType.equalsIgnoreCase("U3")) {// 外币汇率
			inArr = beforeUploadU3.GL_ExchangRate(tableName, inArr, dbsvr,
					table, fieldNames, importType);
		} else if (tableName.equalsIgnoreCase("GL_Currency")
				&& importType.equalsIgnoreCase("U3")) { // 币别
			inArr = beforeUploadU3.GL_Currency(tableName, inArr, dbsvr, table,
					fieldNames, importType);
		} else if (tableName.equalsIgnoreCase("GL_VoucherType")) {
			inArr = GL_VoucherTypeBD(tableName, inArr, dbsvr, table, fieldNames,
					importType);
		}else if(tableName.equalsIgnoreCase("CA_SettleMode")&& importType.equalsIgnoreCase("U3")&& versionCode.startsWith("A3")){
	   		inArr = dealSettlemode(inArr,fieldNames);
	   	} else if (tableName.equalsIgnoreCase("CM_MatClass")) { // 物料类别
			inArr = CM_MatClassBD(inArr, fieldNames);
		}
		
		// 数据导入通用处理--通用状态字段
		inArr = commonStatusBD(tableName, inArr, dbsvr, table, fieldNames, importType);

		// 数据导入通用处理--日期及数值字段
		inArr = commonSpecBD(tableName, inArr, dbsvr, table, fieldNames, importType);

		// 数据导入通用处理--通用
		inArr = commonBD(tableName, inArr, dbsvr, table, fieldNames);

		// 数据导入通用处理--DB
		if (importType.equalsIgnoreCase("DB")) {
			inArr = beforeUploadDB.commonBD(tableName, inArr, dbsvr, table, fieldNames);
		}
		return inArr;
	}
	/*
	 * A3不支持使用卡类和个人银行账户，故接口不允许传ichange字段 且默认为0
	 */
	private String[][] dealSettlemode(String[][] inArr, String[] fieldNames) {
		// The last column named ichange wins. With no match the index stays 0, and column 0 of
		// every row is overwritten.
		int changeindex = 0;
		for(int i = 0; i<fieldNames.length;i++ ){
			if(fieldNames[i].equalsIgnoreCase("ichange")){
				changeindex = i;
			}
		}
		for(int i = 0;i<inArr.length;i++){
			inArr[i][changeindex]="0";
		}
		return inArr;
	}

	/**
	 * 
	 * TODO 行别（银行档案）表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_BankLineBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames) {
		// This counts only rows that already carry iBasicFlag=1; the result decides how many
		// incoming rows may keep the flag.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from CM_BankLine where iBasicFlag=1");

		//读取数据库已存在的数据
        List list = commonDealing.getList(sql.toString(), dbsvr);
        // With no flagged row stored, only the first incoming row whose flag is "1" keeps it. The
        // reset comes before the check, so the first "1" survives. Example: flags 0,1,1,null
        // become 0,1,0,0.
        if (list==null || list.isEmpty()) {
    		boolean has = false; // 存在标记
    		
	        // inArr 只保留第一个存在的的flag
	        for (int i = 0; i < fieldNames.length; i++) {
	        	if (fieldNames[i].equalsIgnoreCase("iBasicFlag")) {
	    			for (int j = 0; j < inArr.length; j++) {
	    				if (has) inArr[j][i] = "0";
	    				
	    				if ((inArr[j][i] + "").equals("1")){
	    					has = true;
	    				}
	    			}
	    		}
	        }
		} else {
			// inArr 均不保留兼容标记
			for (int i = 0; i < fieldNames.length; i++) {
	        	if (fieldNames[i].equalsIgnoreCase("iBasicFlag")) {
	        		for (int j = 0; j < inArr.length; j++) {
	    				inArr[j][i] = "0";
	    			}
	        		// 任意字段迭代完即终止
	        		return inArr;
	        	}
			}
		}
		
		return inArr;
	}

	/**
	 * 
	 * TODO 人员、客户、供应商表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_EmCuSuBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames) {
		// 缺省项设为明细、上级序号为空
		for (int i = 0; i < fieldNames.length; i++) {
			// iLeaf and cParentID are overwritten for every row, whatever was imported, so each
			// record lands as a detail item under the "000000" parent.
			if (fieldNames[i].equalsIgnoreCase("iLeaf")) {
				for (int j = 0; j < inArr.length; j++) {
					inArr[j][i] = "1";
				}
			}

			if (fieldNames[i].equalsIgnoreCase("cParentID")) {
				for (int j = 0; j < inArr.length; j++) {
					inArr[j][i] = "000000";
				}
			}
			
	        // 主营业务不能为空
	        if (fieldNames[i].equalsIgnoreCase("iOmvendorFlag")) {
	    		for (int j = 0; j < inArr.length; j++) {
	    			if (inArr[j][i] == null || (inArr[j][i] + "").equals("")) {
	    				inArr[j][i] = "0";
	    			}
	    		}
	        }

			// 缺省为否
			if (fieldNames[i].equalsIgnoreCase("iForeigner")) {
	    		for (int j = 0; j < inArr.length; j++) {
	    			if (inArr[j][i] == null || StringUtil.isBlank(inArr[j][i])) {
	    				inArr[j][i] = "0";
	    			}
	    		}
			}
			if (fieldNames[i].equalsIgnoreCase("iStopPayment")) {
	    		for (int j = 0; j < inArr.length; j++) {
	    			if (inArr[j][i] == null || StringUtil.isBlank(inArr[j][i])) {
	    				inArr[j][i] = "0";
	    			}
	    		}
			}
			if (fieldNames[i].equalsIgnoreCase("iDimission")) {
	    		for (int j = 0; j < inArr.length; j++) {
	    			if (inArr[j][i] == null || StringUtil.isBlank(inArr[j][i])) {
	    				inArr[j][i] = "0";
	    			}
	    		}
			}
		}

		return inArr;
	}

	/**
	 * 
	 * TODO 仓库表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_StorehouseBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames) {
		// These indexes start at -1, and the loops below index cells with them directly. The table
		// must therefore contain all four columns, or ArrayIndexOutOfBoundsException is thrown.
		int iPositionFlagIndex = -1;
		int iCtrlStoreQTYIndex = -1;
		int iCtrlStoreWayIndex = -1;
		int iMrpMarkIndex = -1;
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("iPositionFlag")) {
				iPositionFlagIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iCtrlStoreQTY")) {
				iCtrlStoreQTYIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iCtrlStoreWay")) {
				iCtrlStoreWayIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iMrpMark")) {
				iMrpMarkIndex = i;
			}
		}

		String VersionCode = commonDealing.getVersion() + "";
		String version = ObjectUtils.toString(AccountsUtil.getSysVertion()
				.get("cwebversion"));
		// The position flag is forced to "0" only on an A6 web version, and only when the edition
		// is "B" or checkStartup("ST") is false. The || short-circuits, so checkStartup is not
		// called for edition "B".
		if ((VersionCode.equalsIgnoreCase("B")
				|| !commonDealing.checkStartup("ST", dbsvr)) && version
						.startsWith("A6")) {

			/*
			 * 如果物料使用的为非管理模式 ，则仓库导入默认版本号 为非版位 管理模式 B版或者没有购销存模块
			 */
			for (int j = 0; j < inArr.length; j++) {
				inArr[j][iPositionFlagIndex] = "0";
			}
		}


		for (int j = 0; j < inArr.length; j++) {
			// The default of "1" is applied first, so rows that arrived with a null iCtrlStoreQTY
			// also have iCtrlStoreWay cleared on A6.
			if (inArr[j][iCtrlStoreQTYIndex] == null) {
				inArr[j][iCtrlStoreQTYIndex] = "1";
			}
			
			if(version.startsWith("A6")){
				if(inArr[j][iMrpMarkIndex]==null || StringUtils.isBlank(inArr[j][iMrpMarkIndex])){
					inArr[j][iMrpMarkIndex] = "0";
				}
				if("1".equals(inArr[j][iCtrlStoreQTYIndex])){
					inArr[j][iCtrlStoreWayIndex] = null;
				}
			}
		}
		
		return inArr;
	}

	/**
	 * 
	 * TODO 货位表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_PositionBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames) {
		// 默认标志设为否
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("iDefaultFlag")) {
				for (int j = 0; j < inArr.length; j++) {
					inArr[j][i] = "0";
				}
			}
		}

		return inArr;
	}

	/**
	 * 
	 * TODO 计量单位组表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_UnitClassBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames) {
		// 修改的时候只有自定义运算组可以在前台修改主键
		for (int i = 0; i < fieldNames.length; i++) {
			// Every row's iSysFlag is cleared to null, whatever was imported.
			if (fieldNames[i].equalsIgnoreCase("iSysFlag")) {
				for (int j = 0; j < inArr.length; j++) {
					inArr[j][i] = null;
				}
			}
		}

		return inArr;
	}

	/**
	 * 
	 * TODO 物料类别表数据处理 <br>
	 * 
	 * @param inArr
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_MatClassBD(String[][] inArr, String[] fieldNames) {
		for (int i = 0; i < fieldNames.length; i++) {
			// Only missing or blank view orders get "32000"; supplied values are kept.
			if (fieldNames[i].equalsIgnoreCase("iViewOrder")) {
				for (int j = 0; j < inArr.length; j++) {
					if (inArr[j][i] == null || StringUtils.isBlank(inArr[j][i])) {
						inArr[j][i] = "32000";
					}
				}
			}
		}
		return inArr;
	}

	/**
	 * 
	 * TODO 计量单位表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_UnitBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames) {
		// iChangeRate只能属于有辅助计量单位换算率=0的运算组,其它的不能有换算率
		int iChangeRateIndex = 0; // 换算率索引
		// These indexes default to 0, so a missing column makes the loops below read and write
		// column 0.
		int iBasicFlagIndex = 0; // 主计量单位标志索引
		int cClassGUIDIndex = 0; // 计量单位组索引

		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("iChangeRate")) {
				iChangeRateIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iBasicFlag")) {
				iBasicFlagIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cClassGUID")) {
				cClassGUIDIndex = i;
			}
		}

		StringBuffer sql1 = new StringBuffer();
		// Unit classes flagged iRateFlag=0 and active: every incoming unit of such a class gets a
		// change rate of "1".
		sql1.append("select cGUID  from CM_UnitClass  where iRateFlag=0 and iStatus=1");

		//读取数据库已存在的数据
        List list1 = commonDealing.getList(sql1.toString(), dbsvr);
        if (list1!=null && !list1.isEmpty()) {
        	for (int j = 0; j < list1.size(); j++) {
        		Map map = (Map) list1.get(j);
        		String tGuid = map.get("cGUID") + "";
        		// inArr 换算率设为1
        		for (int k = 0; k < inArr.length; k++) {
        			if ((inArr[k][cClassGUIDIndex] + "").equals(tGuid)) {
        				inArr[k][iChangeRateIndex] = "1";
        			}
        		}
        	}
        }
        
		// 去掉换算率的前导0及末尾的小数点
        for (int j = 0; j < inArr.length; j++) {
  			if (inArr[j][iChangeRateIndex] == null) {
  				continue;
  			}
  			String value = (inArr[j][iChangeRateIndex] + "").trim();
  			for (int k = 0, num = value.length(); k < num; k++) {
  				if (!(value.substring(0, 1).equals("0"))) {
  					if(value.substring(0, 1).equals(".")){
  						if(value.length()==1){
  							inArr[j][iChangeRateIndex] = "0";
  							break;
  						}
  						value = "0" + value;
  					}
  					if (value.substring(value.length() - 1, value.length())
  							.equals(".")) {
  						inArr[j][iChangeRateIndex] = value.substring(0,
  								value.length() - 1);
  					} else {
  						inArr[j][iChangeRateIndex] = value;
  					}
  					break;
  				}else{
  					if (value.length() == 1) {
  						inArr[j][iChangeRateIndex] = "0";
  						break;
  					}
 					value = value.substring(1, value.length());
  				}
  			}

  		}

		// 主计量单位只能有一个
        StringBuffer sql2 = new StringBuffer();
		sql2.append("select cGUID  from CM_UnitClass  where iStatus=1");
     	//读取数据库已存在的数据
        List list2 = commonDealing.getList(sql2.toString(), dbsvr);
        if (list2!=null && !list2.isEmpty()) {
	    	  for (int j = 0; j < list2.size(); j++) {
	    		  Map map = (Map) list2.get(j);
	    		  String tGuid = map.get("cGUID") + "";
	      		  Map unitMap = dbsvr.getOneRecorder("select cGUID from  CM_Unit where cClassGUID = ?",
	      				new Object[] { tGuid });
	    		  if(unitMap==null || unitMap.isEmpty()){
    				  boolean has = false;
    				  for (int k = 0; k < inArr.length; k++) {
   		              	  if((inArr[k][cClassGUIDIndex] + "").equals(tGuid)){
   		              		 // The reset runs before the "1" check, so a later row flagged "1" is
   		              		 // cleared and cannot also set has.
   		              		 if(has)inArr[k][iBasicFlagIndex] = "0"; //已存在
   		              		  if ((inArr[k][iBasicFlagIndex] + "").equals("1")){
   		              			  has = true;
   		              			  inArr[k][iChangeRateIndex] = "1";
   		              		  }
   		              	  }
   				     }
    			  }else{
    				  for (int k = 0; k < inArr.length; k++) {
    		           		  if((inArr[k][cClassGUIDIndex] + "").equals(tGuid)){
    		           			inArr[k][iBasicFlagIndex] = "0";
    		           		  }
    		          }
    		      }
		  }
        }
		return inArr;
	}

	/**
	 * 
	 * TODO 客户、供应商表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_CustomerOrSuplierBD(String tableName,
			String[][] inArr, DbSvr dbsvr, Table table, String[] fieldNames) {
		// These indexes default to 0, so a missing column makes reads and writes fall on column 0.
		int cEmployeeGUID = 0;// 业务员GUID索引
		int dCreateDate = 0;
		int cRegCode = 0;
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("cEmployeeGUID")) {
				cEmployeeGUID = i;
			}
			if (fieldNames[i].equalsIgnoreCase("dCreateDate")) {
				dCreateDate = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cRegCode")) {
				cRegCode = i;
			}
		}

		String userName = SessionHelper.getCurrentUserName();
		// A blank lookup result falls back to the user GUID "1", so defaults below always have a
		// value.
		String uid = dbsvr.getStringResult("select cGUID from AOS_RMS_USER where cNAME=?",
				new Object[] { userName });
		if (StringUtil.isBlank(uid))
			uid = "1";

		// 缺省默认业务员，建档日期默认为当前日期
		for (int j = 0; j < inArr.length; j++) {
			if (inArr[j][dCreateDate] == null
					|| StringUtils.isBlank(inArr[j][dCreateDate])) {
				inArr[j][dCreateDate] = SessionHelper.getLoginDate();
			}

			if (inArr[j][cEmployeeGUID] == null
					|| StringUtils.isBlank(inArr[j][cEmployeeGUID])) {
				inArr[j][cEmployeeGUID] = uid;
			} else {
				// The cell may hold either a user GUID or a user name; both resolve to the stored
				// cGUID. An unknown user or a null cGUID falls back to the current user's GUID.
				Map empMap = dbsvr
						.getOneRecorder("select cGUID from aos_rms_user where cGUID = ? or cName = ?",
								new Object[] { inArr[j][cEmployeeGUID], inArr[j][cEmployeeGUID] });
				if (empMap != null && empMap.size() > 0) {
					inArr[j][cEmployeeGUID] = empMap.get("cGUID") == null ? uid
							: empMap.get("cGUID").toString();
				} else {
					inArr[j][cEmployeeGUID] = uid;
				}
			}

			if (inArr[j][cRegCode] != null
					&& StringUtils.isNotBlank(inArr[j][cRegCode])) {
				// Only non-blank registration codes are uppercased; null and blank cells are left
				// alone.
				inArr[j][cRegCode] = inArr[j][cRegCode].toUpperCase();
			}
		}

		return inArr;
	}

	/**
	 * 
	 * TODO 物料档案表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_MaterialBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames, String importType) {

		// Every index defaults to 0, so any field missing from the table sends its reads and
		// writes to column 0.
		int cCodeIndex = 0; // 物料编号索引
		int cNameIndex = 0; // 物料名称索引
		int cMatCodeIndex = 0; // 物料标识编号索引
		int cMatNameIndex = 0; // 物料标识名称索引
		int iBatchFlagIndex = 0; // 批次管理标志索引
		int iGuaranteeFlagIndex = 0; // 保质期管理标志索引
		int iSubUnitIndex = 0; // 辅助计量单位索引
		int cUnitGUIDIndex = 0; // 主计量单位GUID索引
		int cStkUnitIDIndex = 0; // 库存计量单位索引
		int cPuUGUIDIndex = 0; // 采购计量单位索引
		int cSaUGUIDIndex = 0; // 销售计量单位索引
		int iTaxRateIndex = 0; // 税率
		int iGuaranteePeriodIndex = 0;// 保质期
		int iPurchaseIndex = 0; // 外购索引
		int iSelfIndex = 0; // 自制索引
		int iOutsourceIndex = 0; // 委外索引
		int iAssemblyIndex = 0; // 组装索引
		int cEmployeeGUID = 0;// 业务员GUID索引
		int dCreateDate = 0;
		int cPURefePriceMethod = 0;//采购价格引用方式
		
		int cSaRefepricemethod = 0; //销售引用方式参考依据
		int iCreatBom=0; 
		int iChangeRateWay=0;
		int iSendToDevice = 0;
		int iPUCheck = 0;
		int iMACheck = 0;
		int iProductway = 0;
		int iEndbom = 0;
		int sRoutingmark = 0;
		String versionCode = ObjectUtils.toString(AccountsUtil
				.getSysVertion().get("cwebversion")); // A3或A6
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("iCreatBom")) {
				iCreatBom = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iChangeRateWay")) {
				iChangeRateWay = i;
			}
			if(fieldNames[i].equalsIgnoreCase("iPUCheck")){
				iPUCheck = i;
			}
			if(fieldNames[i].equalsIgnoreCase("iMACheck")){
				iMACheck = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cPURefePriceMethod")) {
				cPURefePriceMethod = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cSaRefepricemethod")) {
				cSaRefepricemethod = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cCode")) {
				cCodeIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cName")) {
				cNameIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cMatCode")) {
				cMatCodeIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cMatName")) {
				cMatNameIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iBatchFlag")) {
				iBatchFlagIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iGuaranteeFlag")) {
				iGuaranteeFlagIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iSubUnit")) {
				iSubUnitIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cUnitGUID")) {
				cUnitGUIDIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cStkUnitID")) {
				cStkUnitIDIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cPuUGUID")) {
				cPuUGUIDIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cSaUGUID")) {
				cSaUGUIDIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iTaxRate")) {
				iTaxRateIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iGuaranteePeriod")) {
				iGuaranteePeriodIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iPurchase")) {
				iPurchaseIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iSelf")) {
				iSelfIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iOutsource")) {
				iOutsourceIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iAssembly")) {
				iAssemblyIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cEmployeeGUID")) {
				cEmployeeGUID = i;
			}
			if (fieldNames[i].equalsIgnoreCase("dCreateDate")) {
				dCreateDate = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iSendToDevice")) {
				iSendToDevice = i;
			}
			if (fieldNames[i].equalsIgnoreCase("iProductway")) {
				iProductway = i;
			}
			if (fieldNames[i].equalsIgnoreCase("IENDBOM")) {
				iEndbom = i;
			}
			if (fieldNames[i].equalsIgnoreCase("sRoutingmark")) {
				sRoutingmark = i;
			}
		}

		// The stock module is taken as started when DictManager.getVersion() is "C" or "I";
		// otherwise commonDealing.checkStartup("ST") decides. This drives the batch, shelf-life
		// and auxiliary-unit rules below.
		boolean stStart = false;// 判断是否启用了购销存模块

		// A6、C版、I版
		if ("C".equalsIgnoreCase(DictManager.getVersion())
				|| "I".equalsIgnoreCase(DictManager.getVersion())) {
			stStart = true;
		} else {
			stStart = commonDealing.checkStartup("ST", dbsvr);
		}

		String VersionCode = commonDealing.getVersion() + "";
		String userName = SessionHelper.getCurrentUserName();
		// Unlike the customer path, a blank result here is used as-is with no fallback GUID.
		String uid = dbsvr
				  .getStringResult("select cGUID from AOS_RMS_USER where cNAME=?", new Object[] { userName });

		// 缺省默认业务员，建档日期默认为当前日期
		for (int j = 0; j < inArr.length; j++) {
			
			// These defaults apply on A6 only: "z" for both price-reference methods, "1" for
			// iChangeRateWay and "0" for the other flags. Supplied values are kept.
			if (versionCode.startsWith("A6")) {
				// 采购、销售案例引用方式及依据缺省
				if (inArr[j][cPURefePriceMethod] == null
						|| StringUtils.isBlank(inArr[j][cPURefePriceMethod])) {
					inArr[j][cPURefePriceMethod] = "z";
				}
				if (inArr[j][cSaRefepricemethod] == null
						|| StringUtils.isBlank(inArr[j][cSaRefepricemethod])) {
					inArr[j][cSaRefepricemethod] = "z";
				}
				if (inArr[j][iChangeRateWay]==null
						||StringUtils.isBlank(inArr[j][iChangeRateWay])){
					inArr[j][iChangeRateWay]="1";
				}
				if(inArr[j][iPUCheck]==null
						|| StringUtils.isBlank(inArr[j][iPUCheck])){
					inArr[j][iPUCheck]="0";
				}
				if(inArr[j][iMACheck]==null
						|| StringUtils.isBlank(inArr[j][iMACheck])){
					inArr[j][iMACheck]="0";
				}
				if(inArr[j][iSendToDevice]==null
						|| StringUtils.isBlank(inArr[j][iSendToDevice])){
					inArr[j][iSendToDevice]="0";
				}
				
				if(inArr[j][iProductway]==null
						|| StringUtils.isBlank(inArr[j][iProductway])){
					inArr[j][iProductway]="0";
				}
			
				if(inArr[j][iEndbom]==null
						|| StringUtils.isBlank(inArr[j][iEndbom])){
					inArr[j][iEndbom]="0";
				}
				
				if(inArr[j][sRoutingmark]==null
						|| StringUtils.isBlank(inArr[j][sRoutingmark])){
					inArr[j][sRoutingmark]="0";
				}
			}
			// 是否自动创建bom缺省为否
			if(inArr[j][iCreatBom]==null
			|| StringUtils.isBlank(inArr[j][iCreatBom])){
				inArr[j][iCreatBom]="0";
			}

			// Code and name are always overwritten from the identification code and name, even
			// when those are null.
			inArr[j][cCodeIndex] = inArr[j][cMatCodeIndex]; // 编号与标识编号一致
			inArr[j][cNameIndex] = inArr[j][cMatNameIndex]; // 名称与标识名称一致

			// 缺省计量单位与主计量单位一致
			if (inArr[j][cStkUnitIDIndex] == null
					|| (inArr[j][cStkUnitIDIndex] + "").equals("")) {
				inArr[j][cStkUnitIDIndex] = inArr[j][cUnitGUIDIndex];
			}
			if (inArr[j][cPuUGUIDIndex] == null
					|| (inArr[j][cPuUGUIDIndex] + "").equals("")) {
				inArr[j][cPuUGUIDIndex] = inArr[j][cUnitGUIDIndex];
			}
			if (inArr[j][cSaUGUIDIndex] == null
					|| (inArr[j][cSaUGUIDIndex] + "").equals("")) {
				inArr[j][cSaUGUIDIndex] = inArr[j][cUnitGUIDIndex];
			}

			// Without the stock module both flags are "0" and the shelf life is cleared. With it,
			// enabling shelf life ("1") also enables batch management.
			if (!stStart) { // 如果没有启用购销存，则批次和保质期为否
				inArr[j][iBatchFlagIndex] = "0";
				inArr[j][iGuaranteeFlagIndex] = "0";
				inArr[j][iGuaranteePeriodIndex] = null;
			} else {
				// 如果启用保质期，则同时启用批次管理
				if ((inArr[j][iGuaranteeFlagIndex] + "").equals("1")) {
					inArr[j][iBatchFlagIndex] = "1";
				}
			}

			// This runs only when iPurchase is blank. Self-made, assembly and, on A6, outsourced
			// ("1") each set purchase to "0", while non-"1" values are normalised to "0". If none
			// of them was "1", purchase becomes "1". Example: iSelf "1" with the rest blank gives
			// iPurchase "0", iAssembly "0".
			if (StringUtil.isBlank(inArr[j][iPurchaseIndex])) {
				if ("1".equals(inArr[j][iSelfIndex])) {
					inArr[j][iPurchaseIndex] = "0";
				} else {
					inArr[j][iSelfIndex] = "0";
				}
				if ("1".equals(inArr[j][iAssemblyIndex])) {
					inArr[j][iPurchaseIndex] = "0";
				} else {
					inArr[j][iAssemblyIndex] = "0";
				}
				if (versionCode.startsWith("A6")) {
					if ("1".equals(inArr[j][iOutsourceIndex])) {
						inArr[j][iPurchaseIndex] = "0";
					} else {
						inArr[j][iOutsourceIndex] = "0";
					}
				}
				if (StringUtil.isBlank(inArr[j][iPurchaseIndex]))
					inArr[j][iPurchaseIndex] = "1";
			}

			// B版（或没有启用辅助计量单位或没有启用购销存）则辅助计量单位不能启用
			if (VersionCode.equalsIgnoreCase("B")
					|| (inArr[j][iSubUnitIndex] + "").equals("0") || !stStart) {
				inArr[j][iSubUnitIndex] = "0";
				inArr[j][cStkUnitIDIndex] = inArr[j][cUnitGUIDIndex];
				inArr[j][cPuUGUIDIndex] = inArr[j][cUnitGUIDIndex];
				inArr[j][cSaUGUIDIndex] = inArr[j][cUnitGUIDIndex];
			}


			if (inArr[j][iGuaranteePeriodIndex] != null
					&& !(inArr[j][iGuaranteePeriodIndex] + "").equals("")) {
				// The literal "0E-9" and "0E-8" forms become "0". Otherwise one to four digits, a
				// dot and only zeros (for example "199.0000") go through
				// commonDealing.getNumberChange. Values such as "12" or "12.5" do not match and
				// are left as they are.
				if ((inArr[j][iGuaranteePeriodIndex] + "").equals("0E-9")
						|| (inArr[j][iGuaranteePeriodIndex] + "")
								.equals("0E-8")) {
					inArr[j][iGuaranteePeriodIndex] = "0";
				} else {
					if (inArr[j][iGuaranteePeriodIndex].matches("([0-9]{0,1}[0-9]{0,1}[0-9]{0,1}[0-9])\\.0*")) {
						inArr[j][iGuaranteePeriodIndex]=commonDealing.getNumberChange(inArr[j][iGuaranteePeriodIndex]);
					}
				}
			}
			if (inArr[j][dCreateDate] == null
					|| StringUtils.isBlank(inArr[j][dCreateDate])) {
				inArr[j][dCreateDate] = SessionHelper.getLoginDate();
			}
			if (inArr[j][cEmployeeGUID] == null
					|| StringUtils.isBlank(inArr[j][cEmployeeGUID])) {
				inArr[j][cEmployeeGUID] = uid;
			}else{
				Map empMap = dbsvr.getOneRecorder("select cGUID from aos_rms_user where cGUID = ? or cName = ?", new Object[] { inArr[j][cEmployeeGUID], inArr[j][cEmployeeGUID] });
				if(empMap != null && empMap.size() > 0){
					inArr[j][cEmployeeGUID] = empMap.get("cGUID") == null ? uid : empMap.get("cGUID").toString();
				}else{
					inArr[j][cEmployeeGUID] =uid;
				}
			}
		}
		for (int j = 0; j < inArr.length; j++) {
			if (inArr[j][iTaxRateIndex] != null
					&& !(inArr[j][iTaxRateIndex] + "").equals("")) {
				if ((inArr[j][iTaxRateIndex] + "").equals("0E-9")
						|| (inArr[j][iTaxRateIndex] + "").equals("0E-8")) {
					inArr[j][iTaxRateIndex] = "0";
				} else {
					// The pattern accepts "100" or one or two digits, followed by a dot and only
					// zeros. Example: "17.00" and "100.0" are converted, while "101.0" and "17.5"
					// are kept unchanged.
					if (inArr[j][iTaxRateIndex].matches("(100|[0-9]{0,1}[0-9])\\.0*")) { // 税率取0-100的正数，但是不能多于三位数
						inArr[j][iTaxRateIndex]=commonDealing.getNumberChange(inArr[j][iTaxRateIndex]);
					}
				}
			}
		}
		StringBuffer sql1 = new StringBuffer();
		// Active units whose active class has iRateFlag=0. Rows using such a unit as main unit
		// lose the auxiliary unit. This runs last, so it overrides the earlier choices.
		sql1.append("select cGUID from  CM_Unit where CM_Unit.cClassGUID in (select cGUID  from CM_UnitClass  where CM_UnitClass.iRateFlag=0 and CM_UnitClass.iStatus=1) and CM_Unit.iStatus=1");

     	//读取数据库已存在的数据
        List list1 = commonDealing.getList(sql1.toString(), dbsvr);
        if (list1!=null && !list1.isEmpty()) {
        	for (int j = 0; j < list1.size(); j++) {
        		Map map = (Map) list1.get(j);
        		String tGuid = map.get("cGUID") + "";
        		//inArr 辅助计量单元不存在，所有单位相同
        		for (int k = 0; k < inArr.length; k++) {
        			if ((inArr[k][cUnitGUIDIndex] + "").equals(tGuid)) {
        				inArr[k][iSubUnitIndex] = "0";
        				inArr[k][cStkUnitIDIndex] = inArr[k][cUnitGUIDIndex];
        				inArr[k][cPuUGUIDIndex] = inArr[k][cUnitGUIDIndex];
        				inArr[k][cSaUGUIDIndex] = inArr[k][cUnitGUIDIndex];
        			}
        		}
        	}
        }

		return inArr;
	}

	/**
	 * 
	 * TODO 物料仓库数量表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_MatStkQTYBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames) {
		int cMatGUIDIndex = 0;
		int cUnitGUIDIndex = 0;
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("cMatGUID")) {
				cMatGUIDIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cUnitGUID")) {
				cUnitGUIDIndex = i;
			}
		}

		// Rows without a material GUID keep the supplied unit; rows whose material is found get
		// the material's main unit, replacing any imported value.
		for (int j = 0; j < inArr.length; j++) {
			// 找到物料主计量单位
			if(inArr[j][cMatGUIDIndex]!=null){
		        Map map = dbsvr.getOneRecorder("select cUnitGUID from  CM_Material where cGUID = ?",
		        		new Object[] { inArr[j][cMatGUIDIndex] });
		        if(map!=null && !map.isEmpty()){
					inArr[j][cUnitGUIDIndex] = map.get("cUnitGUID")+"";
		        }
			}
		}
		return inArr;
	}

	/**
	 * 
	 * TODO 企业信息表数据处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] CO_CorporationInfoBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames, String importType) {
		int cTradeFinCodeIndex = 0;
		int cGUIDindex = 0;
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("cTradeFinCode")) {
				cTradeFinCodeIndex = i;
			}
			if (fieldNames[i].equalsIgnoreCase("cGUID")) {
				cGUIDindex = i;
			}
		}

        StringBuffer sql = new StringBuffer();
        sql.append("select cTradeFinCode,cGUID from CO_CorporationInfo ");
        // Only the first stored row is used. Its cGUID goes into the first incoming row, so the
        // import keeps the existing key, and for non-U3 imports its cTradeFinCode does too. This
        // assumes at least one incoming row.
        List list = commonDealing.getList(sql.toString(),dbsvr);	
        if(list!=null && !list.isEmpty()){
        	Map map = (Map) list.get(0);
           	if(!importType.equalsIgnoreCase("U3")){
            	inArr[0][cTradeFinCodeIndex] = map.get("cTradeFinCode")+"";
            }
        	inArr[0][cGUIDindex] = map.get("cGUID")+"";
            	
        	StringBuffer delSql = new StringBuffer();
    		// Every stored row is deleted during preparation, after the values above were read.
    		// Reading must come first, because after the delete the values are gone.
    		delSql.append("delete from CO_CorporationInfo");
    		commonDealing.updateSql(delSql.toString(),dbsvr);
        }
		return inArr;
	}
	
	private String[][] GL_VoucherTypeBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames, String importType) {
		// Indexes start at -1 and are used directly, so all three columns must exist in the table.
		int iDefaultIndex = -1;
		int iVoucherLimitIndex = -1;
		int cAcctLimitIndex = -1;
		
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equalsIgnoreCase("iDefault")) {
				iDefaultIndex=i;
			}
			if (fieldNames[i].equalsIgnoreCase("iVoucherLimit")) {
				iVoucherLimitIndex=i;
			}
			if (fieldNames[i].equalsIgnoreCase("cAcctLimit")) {
				cAcctLimitIndex=i;
			}
		}
		
		for (int j = 0; j < inArr.length; j++) {
			// No imported voucher type stays the default. A limit flag without an account list is
			// reset to "0", and a null or "0" flag clears the list. Example: flag "1" with a null
			// list becomes flag "0".
			inArr[j][iDefaultIndex]="0";			
			if (inArr[j][iVoucherLimitIndex]==null){
				inArr[j][iVoucherLimitIndex]="0";
				inArr[j][cAcctLimitIndex]=null;
			}else{
				if ((inArr[j][iVoucherLimitIndex]+"").equals("0")){
					inArr[j][cAcctLimitIndex]=null;
				}else{
					if (inArr[j][cAcctLimitIndex]==null){
						inArr[j][iVoucherLimitIndex]="0";
					}
				}
			}			
		}
		
		return inArr;
	}
	
	/**
	 * 通用状态字段处理
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @param importType
	 * @return
	 */
	private String[][] commonStatusBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames, String importType) {
		
		// iStatus is forced to "1" for every table. iCloseFlag is forced only for CM_BankLine, and
		// iValid only for CM_Material and CM_MatClass.
		for (int i = 0; i < fieldNames.length; i++) {
			if (((fieldNames[i].equalsIgnoreCase("iCloseFlag"))&& tableName
					.equalsIgnoreCase("CM_BankLine"))|| (fieldNames[i]
					 .equalsIgnoreCase("iStatus"))
					 || ((fieldNames[i].equalsIgnoreCase("iValid")) && (tableName
					 .equalsIgnoreCase("CM_Material") || tableName
					 .equalsIgnoreCase("CM_MatClass")))) {
				for (int j = 0; j < inArr.length; j++) {
					inArr[j][i] = "1";
				}
			}
		}

		return inArr;
	}

	/**
	 * 
	 * TODO 通用字段处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @param importType
	 * @return
	 */
	private String[][] commonSpecBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames, String importType) {
		// 日期格式统一转变
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			String fdatatype = field.getDatatype();
			if ((field.getWebtype() + "").equalsIgnoreCase("calendar")) {
				for (int k = 0; k < inArr.length; k++) {
					if (inArr[k][i] != null) {
						// Only the text before the first space is kept, so a value with a date and
						// a time part separated by a space keeps just the date.
						inArr[k][i] = inArr[k][i].split(" ")[0];
					}
				}
			}

			// 将一些科学计数法的数据转成字符串
			if (fdatatype.equals("2")) {
				String valueTem = "";
				for (int k = 0; k < inArr.length; k++) {
					if (inArr[k][i] != null && !inArr[k][i].equalsIgnoreCase("")) {
						// Only values with an exponent are rewritten. Example: "1.5E-3" has scale
						// 4 and becomes "0.0015". setScale(9) without a rounding mode throws when
						// digits would be lost, as with "1E-12". The catch then skips the cell and
						// leaves the original text.
						if (inArr[k][i].split("E").length > 1 || inArr[k][i].split("e").length > 1) {
							try {
								if(new BigDecimal(inArr[k][i]).scale() > 9){
									valueTem = new BigDecimal(inArr[k][i]).setScale(9).toPlainString();
								}else{
									valueTem = new BigDecimal(inArr[k][i]).toPlainString();
								}	
							} catch (Exception e) {
								continue;
							}
							inArr[k][i] = valueTem;
						}
					}
				}
			}
		}
		return inArr;
	}

	/**
	 * 
	 * TODO 通用处理 <br>
	 * 
	 * @param tableName
	 * @param inArr
	 * @param dbsvr
	 * @param table
	 * @param fieldNames
	 * @return
	 */
	private String[][] commonBD(String tableName, String[][] inArr,
			DbSvr dbsvr, Table table, String[] fieldNames) {

		// 导入数据修改后清除参数对应内存数据
		parameterDealing.delParameter(tableName, dbsvr);

		return inArr;
	}

	private String[][] GL_AccountBD(String[][] inArr, String[] fieldNames) {
		// Indexes start at -1 and are used directly, so cCode, iCash, iBank and iJournal must all
		// exist in the table.
		int cCodeIndex = -1;
		int cCashIndex = -1;
		int iBankIndex = -1; // 银行
		int iJournalIndex = -1;

		for (int i = 0; i < fieldNames.length; i++) {
			if ((fieldNames[i] + "").equalsIgnoreCase("cCode")) {
				cCodeIndex = i;
			}
			if ((fieldNames[i] + "").equalsIgnoreCase("iCash")) {
				cCashIndex = i;
			}
			if ((fieldNames[i] + "").equalsIgnoreCase("iBank")) {
				iBankIndex = i;
			}
			if ((fieldNames[i] + "").equalsIgnoreCase("iJournal")) {
				iJournalIndex = i;
			}
		}

		for (int k = 0; k < inArr.length; k++) {
			// 编码大写
			if (inArr[k][cCodeIndex] != null) {
				inArr[k][cCodeIndex] = inArr[k][cCodeIndex].toUpperCase();
			}
			// 现金等于null则为0
			if (inArr[k][cCashIndex] == null) {
				inArr[k][cCashIndex] = "0";
			}
			// 银行等于null则为0
			if (inArr[k][iBankIndex] == null) {
				inArr[k][iBankIndex] = "0";
			}
			// 日记账等于null则为0
			if (inArr[k][iJournalIndex] == null) {
				inArr[k][iJournalIndex] = "0";
			}
			// 如果现金或银行为1，则日记账也为1
			if (inArr[k][cCashIndex].equals("1")
					|| inArr[k][iBankIndex].equals("1")) {
				inArr[k][iJournalIndex] = "1";
			}
		}

		return inArr;
	}

	/**
	 * 人员档案BD
	 * 
	 * @param inArr
	 * @param fieldNames
	 * @return
	 */
	private String[][] CM_EmployeeBD(String[][] inArr, String[] fieldNames) {
		for (int i = 0; i < fieldNames.length; i++) {
			// Only the first cMobile column is processed, and the break ends the scan after it.
			// Values that commonDealing.IscMobile rejects are set to null instead of failing the
			// import.
			if (!(fieldNames[i] + "").equalsIgnoreCase("cMobile")) {
				continue;
			}

			for (int k = 0; k < inArr.length; k++) {
				if (inArr[k][i] != null
						&& !commonDealing.IscMobile(inArr[k][i])) {
					inArr[k][i] = null;
				}
			}
			break;
		}

		return inArr;
	}

	public static void main(String[] args) {
		// Prints true, because three digits, a dot and zeros match the guarantee-period pattern
		// used in CM_MaterialBD.
		String str = "199.0000";
		System.out.println(str.matches("([0-9]{0,1}[0-9]{0,1}[0-9]{0,1}[0-9])\\.0*"));
	}
}
