/*
 * Supports maintenance of dictionary tables. It checks rows before saving: parent existence,
 * uniqueness and whether referenced records are still available. It walks parent/child trees, maps
 * table names to dictionary definitions by the system version string, and cleans imported codes
 * and names. It repairs empty columns such as full codes, levels, leaf flags and company ids, and
 * it builds print XML. Validators return a map whose "sucflag" is "true" or "false", with "msg"
 * set on failure. Row arrays (dictItemArr) line up by index with table.getField(). Most methods
 * build SQL text and pass it to the getList/updateSql wrappers at the end, on the DbSvr they are
 * given.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.FlagValue;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Relfield;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.print.Print;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The class declares no fields, so every method works only from its arguments, the session and the
 * database; instances carry no state between calls.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class CommonDealing {
	// Needs dictItemArr to hold at least as many entries as the table has fields, since the value
	// for field i is read at index i. Only the field named by getRalfield is checked. It returns
	// at the first missing parent; if no parent field is configured it reports success without
	// querying.
	public Map checkParent(Table table, String[] dictItemArr, DbSvr dbsvr) {
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		if (table.getRalfield()!=null &&!(table.getRalfield()+"").trim().equals("")) {
			for (int i = 0; i < table.getField().size(); i++) {
                Field field = (Field) table.getField().get(i);
                //父属性为该字段
                if((field.getName()+"").trim().equalsIgnoreCase(table.getRalfield())&&!dictItemArr[i].equals("000000")){
                	StringBuffer sql = new StringBuffer();
                	// The parent must exist as a cGUID in the same table; the value is bound as a
                	// parameter.
                	sql.append("select * from ").append(table.getName()).append(" where ").append("cGUID").append("=?");
                	List list = getList(sql.toString(), new Object[]{dictItemArr[i]}, dbsvr);
                	//判断其父是否存在
                	if(null==list||list.isEmpty()){
                		StringBuffer msg = new StringBuffer();
						msg.append("[").append(field.getCnname()).append("]").append("重复");
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", msg.toString());
						return rtnMap;
                	}
                }
			}
		}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}
	// Uniqueness check for an existing row: the last element of dictItemArr is taken as the row's
	// own cGUID and excluded. Example: fields {cCode, cName, cGUID}, values {"01","Cash","g1"}
	// give "select 1 from T where cCode=? and cGUID!=?" with ("01","g1"); any hit returns sucflag
	// false naming cCode's display name. Blank or null values are not checked.
	public Map checkNotRepeat(Table table, String[] dictItemArr, DbSvr dbsvr) {
		Map<String,Object> rtnMap = new HashMap<String,Object>();
						for (int i = 0; i < table.getField().size(); i++) {
			                Field field = (Field) table.getField().get(i);
			                if((field.getNotrepeat()+"").trim().equalsIgnoreCase("Y")&&dictItemArr[i]!=null&&!(dictItemArr[i]+"").trim().equals("")){
			                	StringBuffer sql = new StringBuffer();
			                	List<Object> params = new ArrayList<Object>();
			                	sql.append("select 1 from ").append(table.getName()).append(" where ").append(field.getName()).append("=? and cGUID!=?");
			                	params.add(dictItemArr[i]);
			                	params.add(dictItemArr[dictItemArr.length-1]);
			                	//判断是否分多分公司，如果分，则看是否同分公司
			                	if(table.getMultibranchcompany()!=null && !(table.getMultibranchcompany()+"").equals("")){
			                		String cOrg= getComPany();
			                		sql.append(" and ").append(table.getMultibranchcompany()).append(" =?");
			                		params.add(cOrg);
			                	}
			                	List list = getList(sql.toString(), params.toArray(), dbsvr);
			                	//判断是否唯一
			                	if(null!=list&&!list.isEmpty()){
			                		StringBuffer msg = new StringBuffer();
									msg.append("[").append(field.getCnname()).append("]").append("重复");
									rtnMap.put("sucflag", "false");
									rtnMap.put("msg", msg.toString());
									return rtnMap;
			                	}
			                }
						}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}
	// Insert variant of checkNotRepeat: no cGUID exclusion, because the new row is not yet stored,
	// so any existing row with the value fails.
	public Map checkNotRepeatADD(Table table, String[] dictItemArr, DbSvr dbsvr) {
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		for (int i = 0; i < table.getField().size(); i++) {
			                Field field = (Field) table.getField().get(i);
			                if((field.getNotrepeat()+"").trim().equalsIgnoreCase("Y")&&dictItemArr[i]!=null&&!(dictItemArr[i]+"").trim().equals("")){
			                	StringBuffer sql = new StringBuffer();
			                	List<Object> params = new ArrayList<Object>();
			                	sql.append("select 1 from ").append(table.getName()).append(" where ").append(field.getName()).append("=?");
			                	params.add(dictItemArr[i]);
			                	//判断是否分多分公司，如果分，则看是否同分公司
			                	if(table.getMultibranchcompany()!=null && !(table.getMultibranchcompany()+"").equals("")){
			                		String cOrg= getComPany();
			                		
			                		sql.append(" and ").append(table.getMultibranchcompany()).append(" =?");
			                		params.add(cOrg);
			               
			                	}
			                	// 货位还需按所属仓库判断
			                	if("CM_Position".equalsIgnoreCase(table.getName())){
			                		sql.append(" and cstoreGUID=?");
			                		params.add(dictItemArr[2]);
			                	}
			                	List list = getList(sql.toString(), params.toArray(), dbsvr);
			                	//判断是否唯一
			                	if(null!=list&&!list.isEmpty()){
			                		StringBuffer msg = new StringBuffer();
									msg.append("[").append(field.getCnname()).append("]").append("重复");
									rtnMap.put("sucflag", "false");
									rtnMap.put("msg", msg.toString());
									return rtnMap;
			                	}
			                }
						}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}
	// For fields flagged quoteavaiable "Y" with a non-blank value, runs the field's configured SQL
	// with "?" appended and binds the value. The configured text must therefore end just before a
	// single placeholder value, e.g. "select 1 from X where iStatus=1 and cGUID=" becomes
	// "...cGUID=?". An empty result returns a message that the referenced record is disabled,
	// missing or expired.
	public Map checkQuoteaVaiable(Table table, String[] dictItemArr, DbSvr dbsvr){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		for (int i = 0; i < table.getField().size(); i++) {
			                // 判断引用的档案是否可用
			                Field field = (Field) table.getField().get(i);
							if((field.getQuoteavaiable()!=null)&&(!field.getQuoteavaiable().trim().equals(""))&&(field.getQuoteavaiable().trim().equalsIgnoreCase("Y"))
								&&(dictItemArr[i]!=null)&&(!(dictItemArr[i]+"").trim().equals(""))){
								//判断辅助页面所选是否有效，上级为根节点时不判断
								if(!((table.getRalfield()+"").equalsIgnoreCase(field.getName())&&(dictItemArr[i]+"").trim().equals("000000"))){ 
									String quoteavaiablesql= field.getQuoteavaiablesql();
					                StringBuffer sql = new StringBuffer();
					                sql.append(quoteavaiablesql).append("?");
					                List list = getList(sql.toString(), new Object[]{dictItemArr[i]}, dbsvr);
					                if(list==null||list.isEmpty()){
					                	StringBuffer msg = new StringBuffer();
										msg.append("[").append(field.getCnname()).append("]").append("已经被禁用或者不存在或者已经失效，请确认后重新录入！");
										rtnMap.put("sucflag", "false");
										rtnMap.put("msg", msg.toString());
										return rtnMap;
					                }
							}
						}
						}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}
	//拼接叶子节点的查询条件
	public String getLeafGUIDStrSql(String parentField,String field, String treeField, String tablename, String idt, DbSvr dbsvr){
		
		StringBuffer retStr = new StringBuffer();
		boolean first = true;
		String Arr[] = getLeafGUIDArr(parentField, field, tablename, idt, dbsvr);
		for (int i = 0; i < Arr.length; i++) {
			if(first){
				retStr.append(treeField).append("='").append(Arr[i]).append("'");
				first = false;
			}else{
				retStr.append(" or ").append(treeField).append("='").append(Arr[i]).append("'");
			}
			
		}
		return retStr.toString();
	}
	//获得子节点
	public String[] getLeafGUIDArr(String parentField,String field,String tablename, String idt,DbSvr dbsvr){
		String Arr[] = null;
		StringBuffer tenSB =new StringBuffer();
		StringBuffer sqlRootRem = new StringBuffer();
		//获取查询第一层，根下面的那层节点
    	StringBuffer sqlDownRem = new StringBuffer();
		// 下级的 ID
		sqlRootRem.append("select ").append(field).append(" from ").append(tablename).append(" where ").append(parentField).append(" ='").append(idt).append("'");
		List<Map> list = getList(sqlRootRem.toString(), dbsvr);
		//取下级操作
		sqlDownRem.append("select ").append(field).append(" from ").append(tablename).append(" where ").append(parentField);
		if(null!=list&&!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				Map map = list.get(i);
				String id1 = map.get(field)+"";
				tenSB.append(getLeafGUID(sqlDownRem.toString(), id1, field, dbsvr));
			}
			
			String cGUIDStrTem = tenSB.toString().trim();
			//去除最后一个，
			if(cGUIDStrTem.length()!=0){
				// Drops the trailing comma left by the last "id," before splitting.
				String cGUIDStr = cGUIDStrTem.substring(0,cGUIDStrTem.length()-1);
				Arr  = cGUIDStr.split(",");
			}
		}else{//没有子集
			Arr = new String[1];
			Arr[0] = idt;
		}
		return Arr;
	}
	//根据表名和版本获取对应的档案名
	public String getDict(String tableName){
		String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
		String dict = tableName;
		if(dict.equalsIgnoreCase("FA_CardType")&&getVersion().equalsIgnoreCase("G")){
			dict = "FA_CardTypeG";
		}
		if(dict.equalsIgnoreCase("cm_customerclass")&&versionCode.startsWith("A3")){
			dict = "CM_CustomerClassA3";
		}
		if(dict.equalsIgnoreCase("FA_UseStatus")&&getVersion().equalsIgnoreCase("G")){
			dict = "FA_UseStatusG";
		}
		if(dict.equalsIgnoreCase("CA_settlemode")&&versionCode.startsWith("A3")){
			dict = "CA_SettleModeA3";
		}
		if(dict.equalsIgnoreCase("CM_MatClass")){
			if(versionCode.startsWith("A6")){
				dict = "CM_MatClass";
			}else{
				dict = "CM_MatClassA3";
			}
		}
		if(dict.equalsIgnoreCase("CM_Customer")){
			if(versionCode.startsWith("A6")){
				dict = "CM_CustomerNew";
			}else{
				dict = "CM_CustomerNewA3";
			}
		}
		if(dict.equalsIgnoreCase("CM_Supplier")){
			if(versionCode.startsWith("A6")){
				dict = "CM_SupplierNew";
			}else{
				dict = "CM_SupplierNewA3";
			}
		}
		if(dict.equalsIgnoreCase("CRM_CM_CreditGdes")){
			if(versionCode.startsWith("A6")){
				dict = "CRM_CM_CreditGdes";
			}else{
				dict = "CRM_CM_CreditGdesA3";
			}
		}
		if(dict.equalsIgnoreCase("CM_Unit")){
			dict = "CM_UnitNew";
		}
		if(dict.equalsIgnoreCase("CM_UnitClass")&&versionCode.startsWith("A3")){
			dict = "CM_UnitClassA3";
		}
		// Unlike the neighbouring cases, a version starting with neither "A6" nor "A3" leaves
		// CM_Employee as it is.
		if(dict.equalsIgnoreCase("CM_Employee")){
			if(versionCode.startsWith("A6")){
				dict = "CM_EmployeeWA";
			}else if(versionCode.startsWith("A3")){
				dict = "CM_EmployeeA3";
			}
		}
		if(dict.equalsIgnoreCase("CM_Material")){
			if(versionCode.startsWith("A6")){
				dict = "CM_MaterialImport";
			}else{
				dict = "CM_MaterialImportA3";
			}
		}
		if(dict.equalsIgnoreCase("cm_storehouse")&&versionCode.startsWith("A3")){
			dict = "CM_StorehouseA3";
		}
		if(dict.equalsIgnoreCase("gl_cashflowitem")){
			dict = "GL_CashFlowItemImport";
		}
		if(dict.equalsIgnoreCase("GL_AcctItemType")){
			dict = "GL_AcctItemTypeImport";
		}
		if(dict.equalsIgnoreCase("GL_Account")){
			dict = "GL_AccountImport";
		}
		if(dict.equalsIgnoreCase("GL_ExchangRate")){
			dict = "GL_ExchangRateImport";
		}
		if(dict.equalsIgnoreCase("GL_Period")){
			dict = "GL_PeriodImport";
		}
		if("CM_AreaClass".equalsIgnoreCase(dict)&&versionCode.startsWith("A3")){
			dict = "CM_AreaClassA3";
		}
		return dict;
	}
	//获取字段长度，未找到字段时返回10000
	public String getFieldSize(String tableName,String fieldName){
		Table table = getTable(tableName);
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			if((f.getName()+"").equalsIgnoreCase(fieldName)){
				return f.getSize();
			}
		}
		return "10000";
	}
	//获取档案表定义
	public Table getTable(String tableName){
		Table table = null;
		try {
			String dict = getDict(tableName);
			table = DictUtil.getTable("", dict);
			return table;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	//获取查询条件及排序
	public String getWhereItems(String tableName){
		String whereItems = "";
		Table table = getTable(tableName);
		if(tableName.equalsIgnoreCase("gl_period")){
			whereItems = " order by iYear,iMonth ";
			return whereItems;
		}
		if(!tableName.equalsIgnoreCase("GL_CashFlowItem")&&!tableName.equalsIgnoreCase("GL_Account")
				&&!tableName.equalsIgnoreCase("GL_Summary")&&!tableName.equalsIgnoreCase("CA_SettleMode")
				&&!tableName.equalsIgnoreCase("CA_ChequeType")&&!tableName.equalsIgnoreCase("CM_Department")
				&&!tableName.equalsIgnoreCase("CM_CustomerClass")&&!tableName.equalsIgnoreCase("CM_SupplierClass")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00001")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00002")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00003")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00004")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00005")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00006")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00007")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00008")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00009")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00010")&&!tableName.equalsIgnoreCase("CM_Customer")
				&&!tableName.equalsIgnoreCase("CM_Supplier")&&!tableName.equalsIgnoreCase("CM_Unit")
				&&!tableName.equalsIgnoreCase("CM_UnitClass")&&!tableName.equalsIgnoreCase("CM_Employee")
				&&!tableName.equalsIgnoreCase("CM_Storehouse")&&!tableName.equalsIgnoreCase("CM_Material")
				&&!tableName.equalsIgnoreCase("CM_MatClass")&&!tableName.equalsIgnoreCase("CM_Project")){
			if(tableName.equalsIgnoreCase("CM_BankLine")){
				whereItems = " where iCloseFlag=1 ";
			}else if(tableName.equalsIgnoreCase("CM_Position")){
				whereItems = " where iDefaultFlag!=1 and istatus=1";
			}else if(tableName.equalsIgnoreCase("CRM_CM_CreditGdes")){
				whereItems = " where cstatus=1 ";
			}
		}else{
			whereItems = " where iStatus=1 ";
		}
		if(!tableName.equalsIgnoreCase("GL_CashFlowItem")&&!tableName.equalsIgnoreCase("GL_Account")
				&&!tableName.equalsIgnoreCase("GL_Summary")&&!tableName.equalsIgnoreCase("CA_SettleMode")
				&&!tableName.equalsIgnoreCase("CA_ChequeType")&&!tableName.equalsIgnoreCase("CM_Department")
				&&!tableName.equalsIgnoreCase("CM_CustomerClass")&&!tableName.equalsIgnoreCase("CM_SupplierClass")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00001")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00002")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00003")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00004")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00005")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00006")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00007")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00008")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00009")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00010")&&!tableName.equalsIgnoreCase("CM_MatClass")
				&&!tableName.equalsIgnoreCase("CM_AreaClass")&&!tableName.equalsIgnoreCase("CM_Project")){
			// The +"" turns a null order field into the text "null", which is why that text is
			// also treated as unset; the order flag (direction) is appended only when it is set.
			if(!(table.getOrderfield()+"").trim().equals("")
					&&!(table.getOrderfield()+"").trim().equalsIgnoreCase("null")){
				if((table.getOrderflag()+"").trim().equals("")
						||(table.getOrderflag()+"").trim().equalsIgnoreCase("null")){
					whereItems = whereItems + " order by " + table.getOrderfield();
				}else{
					whereItems = whereItems + " order by " + table.getOrderfield() + " " + table.getOrderflag();
				}
			}
			return whereItems;
		}
		//树形档案按层次排序
		whereItems = whereItems + " order by iLevel";
		return whereItems;
	}
	//科学计数法转为普通小数，并去除末尾的0
	public String getNumberChange(String value){
		if(!value.trim().equals("")&&!value.trim().equals("null")){
			String[] valueTemArr = value.split("E-");
			if(valueTemArr.length>1){
				value = "0.";
				// Writes exponent minus one zeros, because the leading digit itself fills the last
				// decimal place.
				for (int k = 0; k < Integer.parseInt(valueTemArr[1]) - 1; k++) {
					value = value + "0";
				}
				value = value + valueTemArr[0].split("\\.")[0];
				String[] valueTemArrTem = valueTemArr[0].split("\\.");
				// The mantissa fraction is appended only if it has a non-zero digit, so "2.0E-4"
				// becomes "0.0002".
				if(valueTemArrTem.length>1&&valueTemArrTem[1].matches(".*[1-9].*")){
					value = value + valueTemArrTem[1];
				}
			}
			// Values with no decimal point return here untouched, so integer zeros such as in
			// "120" survive.
			if(value.split("\\.").length<=1){
				return value;
			}
			String[] valueTemArr2 = new String[value.length()];
			for (int i = 0; i < value.length(); i++) {
				valueTemArr2[i] = value.charAt(i)+"";
			}
			// Scans from the end, blanking zeros until the first non-zero character; a point
			// reached that way is blanked too, so "5." never remains.
			int i = valueTemArr2.length-1;
			while(i>=0){
				if(valueTemArr2[i].equals("0")){
					valueTemArr2[i] = "";
					i--;
					continue;
				}
				if(valueTemArr2[i].equals(".")){
					valueTemArr2[i] = "";
				}
				break;
			}
			value = "";
			for (int i1 = 0; i1 < valueTemArr2.length; i1++) {
				// If the blanking reached the first character (e.g. ".0"), the result is "0".
				if(valueTemArr2[0].equals("")){
					value = "0";
					break;
				}
				// Blanked slots are contiguous at the end, so the first empty slot marks where the
				// kept text ends.
				if(valueTemArr2[i1].equals("")){
					break;
				}
				value = value + valueTemArr2[i1];
			}
			return value;
		}
		return "";
	}
	//关联数据处理
	public void deleteRefData(String tableName,String id,DbSvr dbsvr){
		Table table = getTable(tableName);
		if(table.getRelatingdelete()!=null&&!(table.getRelatingdelete()+"").equals("")){
			for (int j = 0; j < table.getRelatingdelete().size(); j++) {
				RelatingDelete relating = (RelatingDelete) table.getRelatingdelete().get(j);
				StringBuffer sqlsb = new StringBuffer();
				List<Object> params = new ArrayList<Object>();
				sqlsb.append("delete from ").append(relating.getTablename()).append(" where ");
				boolean first = true;
				for (int m = 0; m < relating.getRelfields().size(); m++) {
					Relfield relfield = (Relfield) relating.getRelfields().get(m);
					if(first){
						sqlsb.append(relfield.getRelfield()).append("=?");
						first = false;
					}else{
						sqlsb.append(" or ").append(relfield.getRelfield()).append("=?");
					}
					params.add(id);
				}
				updateSql(sqlsb.toString(), params.toArray(), dbsvr);
			}
		}
	}
	//检查被引用的数据，返回引用方名称
	public List checkRefData(String tableName,DbSvr dbsvr){
		Table table = getTable(tableName);
		List rtnList = new ArrayList();
		if(table.getRelatingdelete()!=null&&!(table.getRelatingdelete()+"").equals("")){
			for (int j = 0; j < table.getRelatingdelete().size(); j++) {
				RelatingDelete relating = (RelatingDelete) table.getRelatingdelete().get(j);
				if(relating.getFlagname()!=null&&!"".equals(relating.getFlagname())){
					if(relating.getFlagname()!=null&&!"".equals(relating.getFlagname())){
						for (int i = 0; i < relating.getFlagvalues().size(); i++) {
							FlagValue fv = (FlagValue) relating.getFlagvalues().get(i);
							StringBuffer sqlsb = new StringBuffer();
							sqlsb.append("select * from ").append(relating.getTablename()).append(" where ");
							StringBuffer sqlwi = new StringBuffer();
							boolean first = true;
							for (int m = 0; m < relating.getRelfields().size(); m++) {
								Relfield relfield = (Relfield) relating.getRelfields().get(m);
								if(first){
									sqlwi.append("(").append(relfield.getRelfield()).append(" is not null").append(" and ").append(relfield.getRelfield()).append("!='')");
									first = false;
								}else{
									sqlwi.append(" or ").append("(").append(relfield.getRelfield()).append(" is not null ").append(" and ").append(relfield.getRelfield()).append("!='')");
								}
							}
							// Example: relation fields a and b, flag column cType, value 'X' give
							// "select * from R where ((a is not null and a!='') or (b is not null
							// and b!='')) and cType = 'X'".
							sqlsb.append("(").append(sqlwi).append(")").append(" and ").append(relating.getFlagname()).append(" = '").append(fv.getFlagvalue()).append("'");
							List listsb = getList(sqlsb.toString(), dbsvr);
							if(null!=listsb&&!listsb.isEmpty()){
								rtnList.add(fv.getFlagshow()+"");
							}
						}
					}
				}else if(!table.getName().equalsIgnoreCase("GL_Account")&&relating.getTablename().equalsIgnoreCase("AP_AcctSetLine")){
					StringBuffer sqlsb = new StringBuffer();
					sqlsb.append("select * from AP_AcctSetLine where cCurrentType in( select cGUID from ").append(table.getName()).append(" )");
					List listsb = getList(sqlsb.toString(), dbsvr);
					if(null!=listsb&&!listsb.isEmpty()){
						rtnList.add(relating.getTablecnname()+"");
					}
				}else{
					boolean first = true;
					StringBuffer sqlsb = new StringBuffer();
					sqlsb.append("select * from ").append(relating.getTablename()).append(" where ");
					for (int m = 0; m < relating.getRelfields().size(); m++) {
						Relfield relfield = (Relfield) relating.getRelfields().get(m);
						if(first){
							sqlsb.append("(").append(relfield.getRelfield()).append(" is not null").append(" and ").append(relfield.getRelfield()).append("!='')");
							first = false;
						}else{
							sqlsb.append(" or ").append("(").append(relfield.getRelfield()).append(" is not null").append(" and ").append(relfield.getRelfield()).append("!='')");
						}
					}
					List listsb = getList(sqlsb.toString(), dbsvr);
					if(null!=listsb&&!listsb.isEmpty()){
						rtnList.add(relating.getTablecnname()+"");
					}
				}
			}
		}
		return rtnList;
	}
	//返回子集，然后递归依次取子集
		private String getLeafGUID(String sqlDown,String id,String field,DbSvr dbsvr){
			StringBuffer tempSB = new StringBuffer();
			List list = getSeniorTreeDownLevelList(sqlDown, id, dbsvr);
			if(null==list||list.isEmpty()){
				tempSB.append(id).append(",");
			}
			//递归下级操作
			if(list!=null&&!list.isEmpty()){
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map)list.get(i);
					// Reuses the id parameter to hold each child's value before descending into
					// it.
					id = map.get(field)+"";
					tempSB.append(getLeafGUID(sqlDown,id,field,dbsvr));
				}
							
			}
			return tempSB.toString();
		}
		// Completes the prefix built in getLeafGUIDArr with ='rootvalue', giving the direct
		// children of that node.
		public List getSeniorTreeDownLevelList(String sqlDown,String rootvalue,DbSvr dbsvr){
		// 下级的 ID
		StringBuffer sql = new StringBuffer();
		sql.append(sqlDown).append("='").append(rootvalue).append("'");
		return getList(sql.toString(), dbsvr);
	}
	// Returns whether any row has guIdField equal to id, after the optional whereItem filter; the
	// value of the selected iLeafField column is not read. whereItem must be non-null, since it is
	// trimmed.
	public boolean getLeafFlag(String iLeafField,String guIdField,String tableName,String whereItem,String id,DbSvr dbsvr){
		StringBuffer sql = new StringBuffer();
		sql.append("select ").append(iLeafField).append(" from ").append(tableName).append(" where ");
		if(!whereItem.trim().equals("")){
			sql.append(whereItem).append(" and ");
		}
		sql.append(" ").append(guIdField).append("='").append(id).append("'");
		List list = getList(sql.toString(), dbsvr);
		if(null==list||list.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	//判断总账初始化
	public boolean checkGLInit(DbSvr dbsvr){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from CO_SysInit where (cSubSysCode='GL' or cSubSysCode='gl') and iInitState=1");
		List list = getList(sql.toString(), dbsvr);
		if(null==list||list.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	
	//返回字符串的字节长度
	public int length2(String str){
		  int len = 0 ;
		  for (int i = 0; i < str.length(); i++) {
		   if (str.codePointAt(i) > 255) len += 2 ; //Unicode > 0xff 的认为是双字节
		   else len ++ ;
		  }
		  return len ;
	}
	
	//返回截取该数长度的一个字符串
	public String length2Str(String str,int num){
		  int len = 0 ;
		  String rtnStr = str;
		  for (int i = 0; i < str.length(); i++) {
		   if (str.codePointAt(i) > 255) {
			   len += 2 ; //Unicode > 0xff 的认为是双字节
		   }else{
			   len ++ ;
		   }
		   if(len==num){
			   return str.substring(0, i+1);
		   }else if(len>num){
			   return str.substring(0, i);
		   }
		  }
		  return rtnStr ;
	}
	
	
	/**
	 * 空值处理
	 * 
	 * @param table所有基本档案
	 * @param dbsvr 
	 */
	public void nullUpdate(Table table, DbSvr dbsvr) {
		try {
			//物料大类编码
			execNullUpdate_fullCode("CM_MatClass", dbsvr, "cFullCode");
			//物料编码
			execNullUpdate_fullCode("CM_Material", dbsvr, "cFullCode");
			//客户大类编码
			execNullUpdate_fullCode("CM_CustomerClass", dbsvr, "cFullCode");
			//供应商大类编码
			execNullUpdate_fullCode("CM_SupplierClass", dbsvr, "cFullCode");
			//客户编码
			execNullUpdate_fullCode("CM_Customer", dbsvr, "cFullCode");
			execNullUpdate_fullCode("CM_Supplier", dbsvr, "cFullCode");
			//物料默认买
			execNullUpdate("CM_Material", dbsvr, "iPurchase", "1");
			//物料
			execNullUpdate("CM_Material", dbsvr, "iSelf", "0");
			//外协
			execNullUpdate("CM_Material", dbsvr, "iOutsource", "0");
			execNullUpdate("CM_Material", dbsvr, "iAssembly", "0");
			// 该仓库是否控制限额
			execNullUpdate("CM_Storehouse", dbsvr, "iCtrlStoreQTY", "1");
			//部门
			execNullUpdate_DepAndEmp("CM_Department","CM_Employee",dbsvr);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	// Paged version of the material full-code repair. Pages are size/10000 rounded up, e.g. 25000
	// rows give 3 pages. Every round asks for page 1: each processed row is given a non-empty
	// cFullCode, so it drops out of the filter, and page 1 is always the next unprocessed batch.
	private void nullMaxDataUpdateSetDeflaultValue_MatFullCode(int size,String classTableName,String tableName, String classId, String fieldCode, DbSvr dbsvr){
		StringBuffer sql = new StringBuffer();
		sql.append("select cGUID ,").append(classId).append(",").append(fieldCode).append(" from ").append(tableName).append(" where cFullCode is null or cFullCode =''");
		//分页处理
		int maxSize = size;
		int pageSize = 10000;
		int pageNum = maxSize/pageSize;
		if(maxSize%pageSize>0){
			pageNum += 1;
		}
		DataMsgBus dbus = null;
	    List list = null;
		Map map = null;
		for(int pageNo=1;pageNo<=pageNum;pageNo++){
			dbus = new DataMsgBus();
			dbus.put("pt_control_currentpage", 1);
		    dbus.put("pt_control_pagesize", pageSize);
		    dbus.put("pt_control_totalrownum", maxSize);
		    list = dbsvr.getListResultByPage(dbus, new SqlInfo(sql.toString()));
		    if(list!=null && list.size()>0){
		    	String cMatCGUID = "";
				String cGUID = "";
				String cMatCode = "";
				for (int i = 0; i < list.size(); i++) {
					map = (Map)list.get(i);
					cMatCGUID = map.get(classId)+"";
					cGUID = map.get("cGUID")+"";
					cMatCode = map.get(fieldCode)+"";
					// Rows and the page list are cleared as soon as they are used, and a garbage
					// collection is requested after pages 2, 4, 6, 8 and 9 and again after more
					// than 40000 rows.
					map.clear();
					dealMatMaxDataFullCode(classTableName,tableName,cMatCode,cMatCGUID,cGUID, dbsvr);
				}
		    	list.clear();
		    }
			if(pageNo==2||pageNo==4
					||pageNo==6||pageNo==8||pageNo==9){
				System.gc();
			}
		}
		if(size>40000){
			System.gc();
		}
	}
	// Joins the class's cFullCode and the item code with "!", e.g. "01!0101" and "A1" give
	// "01!0101!A1". The result is cut to 255 units by length2Str, then written to the row. The
	// class lookup result is used as it comes, with no check that the class row exists.
	private void dealMatMaxDataFullCode(String classTableName,String tableName, String cCode, String cClassGUID,String cGUID, DbSvr dbsvr) {
	    //查询分类的cFullCode字段
	        StringBuffer sql = new StringBuffer();
	        sql.append("select cFullCode from ").append(classTableName).append(" where cGUID='").append(cClassGUID).append("'");
	        String cFullCodeTem = dbsvr.getStringResult(sql.toString(), null);
	        sql = new StringBuffer();
	        sql.append(cFullCodeTem).append("!").append(cCode);
	        String matFullCode = sql.toString();
	        //这边判断全编码是否超过255个长度
	        if(length2(sql.toString())>255){
	        	matFullCode = length2Str(sql.toString(), 255);
	        }
	        //更新
	        sql = new StringBuffer();
	        sql.append("update ").append(tableName).append(" set cFullCode='").append(matFullCode).append("' where cGUID='").append(cGUID).append("'");
	        updateSql(sql.toString(), dbsvr);
	    
	}

	/**
	 * 物料编码处理
	 */
	private void nullUpdateSetDeflaultValue_MatFullCode(String classTableName,String tableName, String classId, String fieldCode, DbSvr dbsvr) {
	    //查询cFullCode字段为空的数据
	    StringBuffer sql = new StringBuffer();
		sql.append("select cGUID ,").append(classId).append(",").append(fieldCode).append(" from ").append(tableName).append(" where cFullCode is null or cFullCode =''");
		List list = getList(sql.toString(), dbsvr);
		if(null!=list&&!list.isEmpty()){
			Map map = null;
			String cMatCGUID = "";
			String cGUID = "";
			String cMatCode = "";
			for (int i = 0; i < list.size(); i++) {
				map = (Map)list.get(i);
				cMatCGUID = map.get(classId)+"";
				cGUID = map.get("cGUID")+"";
				cMatCode = map.get(fieldCode)+"";
				dealMatFullCode(classTableName,tableName,cMatCode,cMatCGUID,cGUID, dbsvr);
			}
		}

	}

	// Same joining and 255-unit cut as dealMatMaxDataFullCode, but the row is updated only when
	// the class row is found; otherwise its cFullCode stays empty. A null class full code becomes
	// the text "null" through +"".
	private void dealMatFullCode(String classTableName,String tableName, String cCode, String cClassGUID,String cGUID, DbSvr dbsvr) {
		//查询分类的cFullCode字段
		StringBuffer sql = new StringBuffer();
		sql.append("select cFullCode from ").append(classTableName).append(" where cGUID='").append(cClassGUID).append("'");
		List list = getList(sql.toString(), dbsvr);
		if(null!=list&&!list.isEmpty()){
			Map map = (Map)list.get(0);
			String cFullCodeTem = map.get("cFullCode")+"";
			StringBuffer cFullCode = new StringBuffer();
			cFullCode.append(cFullCodeTem).append("!").append(cCode);
			String matFullCode = cFullCode.toString();
			//这边判断全编码是否超过255个长度
	        if(length2(cFullCode.toString())>255){
	        	matFullCode = length2Str(cFullCode.toString(), 255);
	        }
			StringBuffer sqlUp = new StringBuffer();
			sqlUp.append("update ").append(tableName).append(" set cFullCode='").append(matFullCode).append("' where cGUID='").append(cGUID).append("'");
			updateSql(sqlUp.toString(), dbsvr);
		}
	}
	// Each table is repaired only if checkTableFieldViewData finds a null ccompguid; rows holding
	// only '' are not enough to trigger the update.
	private void execNullUpdate_DepAndEmp(String table1,String table2,DbSvr dbsvr){
		boolean hasDepartment = checkTableFieldViewData("CM_Department", dbsvr, "ccompguid");
		boolean hasEmployee = checkTableFieldViewData("CM_Employee", dbsvr, "ccompguid");
		if(hasDepartment ){
			nullUpdateSetDeflaultValue_ccompguid("CM_Department", "ccompguid",dbsvr);
		}
		if(hasEmployee ){
			nullUpdateSetDeflaultValue_ccompguid("CM_Employee", "ccompguid",dbsvr);
		}
	}
	
	// Fills null or empty values of the field with the cGUID of the first company whose parent is
	// "000000"; nothing changes if no such company exists.
	private void nullUpdateSetDeflaultValue_ccompguid(String tableName,String field,DbSvr dbsvr){
		String sql = "select cGUID from CM_Company where cParentID='000000'";
		List list = getList(sql, dbsvr);
		if(null!=list&&!list.isEmpty()){
			Map map = (Map)list.get(0);
			String cGUID = map.get("cGUID")+"";
			StringBuffer sql_up = new StringBuffer();
			sql_up.append("update  ").append(tableName).append(" set ").append(field).append(" ='").append(cGUID).append("'");
			sql_up.append(" where ").append(field).append(" is null or ").append(field).append("=''");
			updateSql(sql_up.toString(), dbsvr);
		}
	}
	// Numbers rows with null iNumber after the current maximum in list order: a maximum of 5 and
	// three null rows give 6, 7 and 8. With no numbered rows the maximum is blank and counting
	// starts at 1. All updates are sent together through executeAllEso. The maximum must parse as
	// an int.
	public void dealVouchertype_iNumber(DbSvr dbsvr){ //处理凭证类别iNumber字段值为null的情况
		List<Map> list=dbsvr.getListResult("select cguid from gl_voucherType where iNumber is null", new Object[]{});
		if(list!=null&&!list.isEmpty()){
			String maxNumber=dbsvr.getStringResult("select max(iNumber) from gl_voucherType",new Object[]{});
			if(StringUtils.isBlank(maxNumber)) maxNumber="0";
			List<Eso> listEso=new ArrayList<Eso>();
			for(int i=0;i<list.size();i++){
				Crud crud=new Crud("gl_voucherType");
				crud.define("iNumber",new Object[]{Integer.parseInt(maxNumber)+i+1});
				crud.defineCondition("cGUID",new Object[]{list.get(i).get("cguid")});
				listEso.add(crud.getUpdateEso());
			}
			dbsvr.executeAllEso(listEso);
		}
	}
	
	/**
	 * 数据量很大的时候
	 * @param table
	 * @param dbsvr
	 * @param field
	 */
	public void execMaxDataNullUpdate_fullCode(String table, DbSvr dbsvr, String field){
		//判断是否存在空值
		int size = checkMaxDataTableFieldViewData(table,dbsvr,field);
		if (size>0) {
			if (table.equalsIgnoreCase("CM_Material")) {
				//物料
				String classTableName = "CM_MatClass";
				String classId = "cClassGUID";
				String fieldCode = "cCode";
				if (table.equalsIgnoreCase("CM_Material")) {
					classTableName = "CM_MatClass";
					classId = "cMatCGUID";
					fieldCode = "cMatCode";
				} 
				nullMaxDataUpdateSetDeflaultValue_MatFullCode(size,classTableName, table, classId, fieldCode,dbsvr);
			}
		}
	}
	// Counts rows where the field is null or ''; unlike checkTableFieldViewData, empty strings
	// count too.
	public int checkMaxDataTableFieldViewData(String table,DbSvr dbSvr, String field){
		StringBuffer sqlCheck = new StringBuffer();
		sqlCheck.append("select ").append("count(cGUID)").append(" from ").append(table).append(" where ").append(field).append("  is null or ").append(field).append(" =''");
		return dbSvr.getNumberResult(sqlCheck.toString(), null).intValue();
	}
	//空值维护
	public void execNullUpdate_fullCode(String table, DbSvr dbsvr, String field){
		//判断是否存在空值
		boolean needUpdate = checkTableFieldViewData(table,dbsvr,field);
		if (needUpdate) {
			// 物料编码或者客户编码
			if (table.equalsIgnoreCase("CM_Material")||table.equalsIgnoreCase("CM_Customer")||table.equalsIgnoreCase("CM_Supplier")) {
				String classTableName = "CM_MatClass";
				String classId = "cClassGUID";
				String fieldCode = "cCode";
				if (table.equalsIgnoreCase("CM_Material")) {
					classTableName = "CM_MatClass";
					classId = "cMatCGUID";
					fieldCode = "cMatCode";
				} else if(table.equalsIgnoreCase("CM_Customer")){
					classTableName = "CM_CustomerClass";
				}else if(table.equalsIgnoreCase("CM_Supplier")){
					classTableName = "CM_SupplierClass";
				}
				nullUpdateSetDeflaultValue_MatFullCode(classTableName, table, classId, fieldCode,dbsvr);
			} else {
				nullUpdateSetDeflaultValue_fullCode(table,dbsvr,field);
			}
		}
	}

	/**
	 * 编码处理
	 */
	public void nullUpdateSetDeflaultValue_fullCode(String table, DbSvr dbsvr, String field) {
		//查询字段值
		DictManager dm = null;
		try {
			dm = (DictManager)Context.getBean("dictManager_zzx");
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
	    StringBuffer sql = new StringBuffer();
		sql.append("select cCode,cGUID from ").append(table).append(" where cParentID='000000'");
		List list = getList(sql.toString(), dbsvr);
		if(null!=list&&!list.isEmpty()){
			String cGUID = "";
			String cCode = "";
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map)list.get(i);
				cGUID = map.get("cGUID")+"";
				cCode = map.get("cCode")+"";
				//更新
				String[]  nameArr = {"cFullCode","cGUID"};
				String[]  valueArr ={cCode,cGUID};
				execEdit(nameArr, valueArr, table, "cGUID", dbsvr);
				dm.editDownFullCodeMatClassAndCustomerClassAndSupplyerClass(table, "a.cParentID='"+cGUID+"'",dbsvr,"cFullCode","cCode","!");
			}
		}
	}
	// Same root-first rebuild as nullUpdateSetDeflaultValue_fullCode, but for cInnerCode.
	public void nullUpdateSetDeflaultValue_innercode(String table, DbSvr dbsvr, String field) {
		//查询字段值
		DictManager dm = null;
		try {
			dm = (DictManager)Context.getBean("dictManager_zzx");
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
	    StringBuffer sql = new StringBuffer();
		sql.append("select cCode,cGUID from ").append(table).append(" where cParentID='000000'");
		List list = getList(sql.toString(), dbsvr);
		if(null!=list&&!list.isEmpty()){
			String cGUID = "";
			String cCode = "";
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map)list.get(i);
				cGUID = map.get("cGUID")+"";
				cCode = map.get("cCode")+"";
				//更新
				String[]  nameArr = {"cInnerCode","cGUID"};
				String[]  valueArr ={cCode,cGUID};
				execEdit(nameArr, valueArr, table, "cGUID", dbsvr);
				dm.editDownFullCodeMatClassAndCustomerClassAndSupplyerClass(table, "a.cParentID='"+cGUID+"'",dbsvr,"cInnerCode","cCode","!");
			}
		}
	}
	
	//空值维护
	public void execNullUpdate(String table, DbSvr dbsvr, String field,String value){
		//判断是否存在空值
		boolean needUpdate = checkTableFieldViewData(table,dbsvr,field);
		if (needUpdate) {
			nullUpdateSetDeflaultValue(table,dbsvr,field,value);
		}
	}
	
	//将空值更新为默认值
	public void nullUpdateSetDeflaultValue(String table, DbSvr dbsvr, String field,String value) {
		//更新
	    StringBuffer sql = new StringBuffer();
	    sql.append("update ").append(table).append(" set ").append(field).append(" = '").append(value).append("'");
	    sql.append(" where ").append(field).append("  is null");
	    updateSql(sql.toString(), dbsvr);
	}
	
	/**
	 * 该表该字段是否存在空值
	 * 
	 * @return 存在空值则维护，反之，不维护
	 */
	public boolean checkTableFieldViewData(String table, DbSvr dbsvr, String field) {
		//判断该字段是否为空
	    StringBuffer sql_check = new StringBuffer();
		sql_check.append("select ").append("count(*) num").append(" from ").append(table).append(" where ").append(field).append("  is null");
		List check = getList(sql_check.toString(), dbsvr);
		if(null==check||check.isEmpty()){
			return false;
		}else{
			Map map = (Map)check.get(0);
			int number = Integer.parseInt(map.get("num")+"");
			if(number==0){
				return false;
			}else{
				return true;
			}
		}
	}
	// Only the listed tree tables have levels maintained, starting from root parent "000000".
	// Exceptions are printed and swallowed.
	public void iLevelUpdate(Table table,DbSvr dbsvr){
		//判断是否为需要维护层次的表
		if (table.getName().equalsIgnoreCase("GL_CashFlowItem")||table.getName().equalsIgnoreCase("GL_Summary")||table.getName().equalsIgnoreCase("CA_SettleMode")||table.getName().equalsIgnoreCase("CA_ChequeType")
				||table.getName().equalsIgnoreCase("FA_CardType")||table.getName().equalsIgnoreCase("FA_UseStatus")||table.getName().equalsIgnoreCase("FA_CLocation")
				||table.getName().equalsIgnoreCase("FA_CAlterMode")||table.getName().equalsIgnoreCase("CM_Department")||table.getName().equalsIgnoreCase("CM_CustomerClass")
				||table.getName().equalsIgnoreCase("CM_SupplierClass")||table.getName().equalsIgnoreCase("CM_MatClass")||table.getName().equalsIgnoreCase("CM_AreaClass")
				||table.getName().equalsIgnoreCase("GL_Account")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00001")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00002")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00003")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00004")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00005")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00006")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00007")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00008")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00009")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00010")
				||table.getName().equalsIgnoreCase("CM_Project")
				) {
			try {
				ilevelUpdate("cGUID", "cParentID", "iLevel", "000000", table.getName(), dbsvr);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
	}
	//更新层次
	public void ilevelUpdate(String gUIDField, String refField, String field, String param,String table, DbSvr dbsvr){
		//判断是否存在空值
	    StringBuffer sql_check = new StringBuffer();
		sql_check.append("select ").append("count(*) num").append(" from ").append(table).append(" where ").append(field).append("  is null");
		List check = getList(sql_check.toString(), dbsvr);
		if(null==check||check.isEmpty()){
			return;
		}else{
			Map map_check = (Map)check.get(0);
			// A null count is treated as zero, so nothing is rewritten.
			int num = !(map_check.get("num")+"").equalsIgnoreCase("null")?Integer.parseInt(map_check.get("num")+""):0;
			if(num==0){
				return;
			}
		}
		//更新
	    StringBuffer sql_up0 = new StringBuffer();
		sql_up0.append("update ").append(table).append(" set ").append(field).append(" =1").append(" where ").append(refField).append("='").append(param).append("'");
		 updateSql(sql_up0.toString(), dbsvr);
	    //查询
	    StringBuffer sql_sel = null;
		
		int level = 1;
		String upWhereString = "";
		while(true){
			level++;
			sql_sel = new StringBuffer();
			//第二次查询
			if(level==2){
				sql_sel.append("select ").append(gUIDField).append(" from ").append(table).append(" where ").append(refField).append("='").append(param).append("'");
			}else{
				sql_sel.append("select ").append(gUIDField).append(" from ").append(table).append(" where ").append(upWhereString);
			}
			
			List list_sel = getList(sql_sel.toString(), dbsvr);
			if(null==list_sel||list_sel.isEmpty()){
				break;
			}else{
				boolean first = true;
				StringBuffer guidStr = new StringBuffer();
				for (int i = 0; i < list_sel.size(); i++) {
					Map map_sel = (Map)list_sel.get(i);
					if(first){
						guidStr.append(refField).append("='").append(map_sel.get(gUIDField)+"").append("'");
						first = false;
					}else{
						guidStr.append(" or ").append(refField).append("='").append(map_sel.get(gUIDField)+"").append("'");
					}
				}
				// Keeps this round's parent condition so the next round's select returns exactly
				// the nodes just given this level.
				upWhereString = guidStr.toString();
				//更新
				 StringBuffer sql_up = new StringBuffer("");
				 sql_up.append("update ").append(table).append(" set ").append(field).append("=").append(level).append(" where ").append(guidStr);
				 updateSql(sql_up.toString(), dbsvr);
			}
		}
	}
	
	//叶子处理方法
	public void iLeafUpdate(Table table,DbSvr dbsvr){
		//判断是否为需要维护叶子标志的表
		if (table.getName().equalsIgnoreCase("GL_CashFlowItem")||table.getName().equalsIgnoreCase("GL_Summary")||table.getName().equalsIgnoreCase("CA_SettleMode")||table.getName().equalsIgnoreCase("CA_ChequeType")
				||table.getName().equalsIgnoreCase("FA_CardType")||table.getName().equalsIgnoreCase("FA_UseStatus")||table.getName().equalsIgnoreCase("FA_CLocation")
				||table.getName().equalsIgnoreCase("FA_CAlterMode")||table.getName().equalsIgnoreCase("CM_Department")||table.getName().equalsIgnoreCase("CM_CustomerClass")
				||table.getName().equalsIgnoreCase("CM_SupplierClass")||table.getName().equalsIgnoreCase("CM_MatClass")||table.getName().equalsIgnoreCase("CM_AreaClass")
				||table.getName().equalsIgnoreCase("GL_Account")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00001")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00002")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00003")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00004")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00005")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00006")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00007")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00008")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00009")
				||table.getName().equalsIgnoreCase("GL_AcctIItemType00010")) {
			try {
				iLeafUpdate("cGUID", "cParentID", "iLeaf", "000000", table.getName(), dbsvr);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
	//从指定节点起递归更新叶子标志
	public void iLeafUpdate(String gUIDField, String refField, String field, String param,String table,DbSvr dbsvr){
		//判断是否有子类
	    StringBuffer sql_check = new StringBuffer();
		sql_check.append("select ").append(gUIDField).append(",").append(refField).append(" from ").append(table).append(" where ").append(refField).append("  ='").append(param).append("'");
		List check = getList(sql_check.toString(), dbsvr);
		if(null!=check&&!check.isEmpty()){
			//遍历执行
			for (int i = 0; i < check.size(); i++) {
				Map map = (Map)check.get(i);
				//子类guid
				String guid = map.get(gUIDField)+"";
				//查询该节点是否有下级
				StringBuffer sql_check2 = new StringBuffer();
				sql_check2.append("select ").append(gUIDField).append(",").append(refField).append(" from ").append(table).append(" where ").append(refField).append("  ='").append(guid).append("'");
				List list2 = getList(sql_check2.toString(), dbsvr);
				//叶子节点
				if(null==list2||list2.isEmpty()){
					//更新
					StringBuffer up1 = new StringBuffer();
					up1.append("update ").append(table).append(" set ").append(field).append("=1").append(" where ").append(gUIDField).append("  ='").append(guid).append("'");
					updateSql(up1.toString(), dbsvr);
				}else{
					//更新
					StringBuffer up2 = new StringBuffer();
					up2.append("update ").append(table).append(" set ").append(field).append("=0").append(" where ").append(gUIDField).append("  ='").append(guid).append("'");
					updateSql(up2.toString(), dbsvr);
					iLeafUpdate("cGUID","cParentID","iLeaf",guid,table,dbsvr);
				}
			}
		}else{
			return;
		}
	}
	
	/**
	 * 该表是否有数据
	 * 
	 * @return 有数据则维护，反之，不维护
	 */
	public boolean checkAccountViewData(String table,DbSvr dbsvr) {
		String sql = "select count(*)num from "+table ;
		List list = getList(sql, dbsvr);
		if(null==list||list.isEmpty()){
			return false;
		}else{
			Map map = (Map)list.get(0);
			int number = Integer.parseInt(map.get("num")+"");
			if(number==0){
				return false;
			}else{
				return true;
			}
		}
	}
	
	//检测分类或数据是否存在
	public boolean checkClassDate(String tableData,String tableClassField,String tableDataField,String classValue,String dataValue,DbSvr dbsvr){
		StringBuffer sql = new StringBuffer();
		sql.append("select cGUID from ").append(tableData).append(" where ").append(tableClassField).append("='").append(classValue).append("' and ");
		sql.append(tableDataField).append("='").append(dataValue).append("'");
		List list = getList(sql.toString(), dbsvr);
		if(null==list||list.isEmpty()){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 检测哪些子系统是否已经启用
	 * @return
	 */
	public boolean checkStartup(String code,DbSvr dbsvr){
		StringBuffer sql = new StringBuffer();
		sql.append("select iInitState from CO_SysInit where cSubSysCode='").append(code.toUpperCase()).append("' or cSubSysCode='").append(code.toLowerCase()).append("'");
		List list = getList(sql.toString(), dbsvr);
		if(null==list||list.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 获取版本
	 * @return
	 */
	public String getVersion(){
		String vVersion = "";
		String sql = "select cAbbreviate from versionInfo";
		DbSvr dbsvr = DbSvr.getDefaultDbService();
		List list = dbsvr.getListResult(sql, new Object[]{});
		if(null!=list&&!list.isEmpty()){
			vVersion = ((Map)list.get(0)).get("cAbbreviate")+"";
		}
		else vVersion = "B"; 
		return vVersion;
	}
	
	// Blank is accepted. Otherwise only the shape four digits, dash, one or two digits, dash, one
	// or two digits is checked; values are not range-checked, so month 13 passes.
	public boolean IsDate(String str){
		//判断是否为空或者为日期
		if(str.equals("")){
			return true;	
		}else{
			return str.matches("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
		}
	}
	//为分公司特殊处理
	public boolean IsCo(String str,Field field){
		String sb=field.getSeltable();		
		String[] sbArr=sb.split("~");
		if("0".equals(sbArr[0])){
			String[] sbArr2=sbArr[1].split("#");
			for(int i=0;i<sbArr2.length;i++){
				String sb2=sbArr2[i].split(":")[0];
				if(str.equals(sb2)){
					 return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}
		//为纳税人类型特殊处理
		public boolean IsCb(String str,Field field){
			String sb=field.getSeltable();		
			String[] sbArr=sb.split("~");
				 if(str.equals(sbArr[1])||str.equals(sbArr[2])){
				 return true;}
				 else{
					 return false;
				 }
		}
	//判断是否为数字,maxIntDigits表示最大可输入整数几位，maxDecimalDigits表示最大可输入小数位数
	public boolean IsFloat(String str,int maxIntDigits,int maxDecimalDigits){
		//判断是否为空
		if(str.equals("")){
			return true;	
		}else{
			if(!str.matches("\\d*\\.?\\d*")){
				return false;
			}
			String[] arr=str.split("\\.");
			if(arr[0].length()>maxIntDigits){
				return false;
			}
			if(arr.length>1){
				if(arr[1].length()>maxDecimalDigits){
					return false;
				}
			}
			return true;
		}
	}
	//判断是否 是编码规则
	public boolean IsCode(String str,String tableName){
		//判断是否为空
		if(str.equals("")){	
			return true;
		}
		boolean r = false;
		String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
		if( versionCode.startsWith("A6") ){
			//收支项目,岗位，工资分类(员工)，辅助分类名称(物料)
			 if(!tableName.equalsIgnoreCase("CM_Department")&&!tableName.equalsIgnoreCase("CM_EmployeeWA")&&!tableName.equalsIgnoreCase("CM_Employee")&&!tableName.equalsIgnoreCase("CM_Storehouse")
					 &&!tableName.equalsIgnoreCase("GL_AcctIItemType00001")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00006")
					 &&!tableName.equalsIgnoreCase("GL_AcctIItemType00002")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00007")
					 &&!tableName.equalsIgnoreCase("GL_AcctIItemType00003")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00008")
					 &&!tableName.equalsIgnoreCase("GL_AcctIItemType00004")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00009")
					 &&!tableName.equalsIgnoreCase("GL_AcctIItemType00005")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00010")
					 ){
					 if( tableName.equalsIgnoreCase("CM_MatClass") || tableName.equalsIgnoreCase("CM_Material") ){
				 		 //物料类别,物料代码
						 //需要添加*号
				 		 r = str.matches("([0-9a-zA-Z\\|/_.φ°\\-\\[\\]\\*])*");
				 	 }else if( tableName.equalsIgnoreCase("GL_Account") ){
				 		 //科目编码
				 		 r = str.matches("([0-9a-zA-Z])*");
				 	 }
					 //客户，供应商
					 else if( tableName.equalsIgnoreCase("CM_CustomerNew") || tableName.equalsIgnoreCase("CM_Customer") ||
							 tableName.equalsIgnoreCase("CM_SupplierNew") || tableName.equalsIgnoreCase("CM_Supplier")
							 ){
						 r = str.matches("([0-9a-zA-Z/_.\\-\\[\\]])*");
					 }else if(tableName.equalsIgnoreCase("GL_Currency")){
						 //币种为全角字符
						 r = str.matches("([0-9a-zA-Z\\|/_.￥$￡€\\-\\[\\]\\(\\)])*");
					 }else{
						 r = str.matches("([0-9a-zA-Z\\|/_.\\-\\[\\]])*");
					 }
		 	 }else{
		 		 r = str.matches("([0-9a-zA-Z/_.\\[\\]])*");
		 	 }
		}else if( versionCode.startsWith("A3") ){
			//收支项目,岗位，工资分类(员工)
			 if(!tableName.equalsIgnoreCase("CM_Department")&&!tableName.equalsIgnoreCase("CM_Employee")&&!tableName.equalsIgnoreCase("CM_Customer")
					 &&!tableName.equalsIgnoreCase("CM_Supplier") && !tableName.equalsIgnoreCase("CM_Storehouse")
					 ){
					 if( tableName.equalsIgnoreCase("CM_MatClass") || tableName.equalsIgnoreCase("CM_Material") ){
				 		 //物料类别,物料代码
				 		 r = str.matches("([0-9a-zA-Z\\|/_.φ°\\-\\[\\]\\*])*");
				 	 }else if( tableName.equalsIgnoreCase("GL_Account") ){
				 		 //科目编码
				 		 r = str.matches("([0-9a-zA-Z])*");
				 	 }
					 else if(tableName.equalsIgnoreCase("GL_Currency")){
						 //币种为全角字符
						 r = str.matches("([0-9a-zA-Z\\|/_.￥$￡€\\-\\[\\]\\(\\)])*");
					 }else{
						 r = str.matches("([0-9a-zA-Z\\|/_.\\-\\[\\]])*");
					 }
		 	 }else{
		 		 r = str.matches("([0-9a-zA-Z/_.\\-\\[\\]])*");
		 	 }
		}
		return r;
	}
	// Removes each character not in the table's allowed set: (?!(class)). matches one character
	// only when it is outside the class, and replaceAll deletes it. Example for GL_Account:
	// "10-01" becomes "1001". Unlike IsCode, the sets do not depend on the version, and "." does
	// not match line terminators, so those are kept.
	public String dealCode(String str, String tableName) {
		String rtnStr = "";
		if (!tableName.equalsIgnoreCase("CM_Department")&&!tableName.equalsIgnoreCase("CM_EmployeeWA")&&!tableName.equalsIgnoreCase("CM_Employee")&&!tableName.equalsIgnoreCase("CM_CustomerNew")&&!tableName.equalsIgnoreCase("CM_Customer")
				&&!tableName.equalsIgnoreCase("CM_SupplierNew")&&!tableName.equalsIgnoreCase("CM_Supplier")&&!tableName.equalsIgnoreCase("CM_Storehouse")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00001")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00006")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00002")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00007")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00003")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00008")
				&&!tableName.equalsIgnoreCase("GL_AcctIItemType00004")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00009")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00005")&&!tableName.equalsIgnoreCase("GL_AcctIItemType00010")) {
			if (tableName.equalsIgnoreCase("CM_MatClass")) {
				// 物料类别
				rtnStr = str.replaceAll("(?!([0-9a-zA-Z\\-\\|/_.\\[\\]])).", "");
			} else if (tableName.equalsIgnoreCase("GL_Currency")) {
				// 币种去除汉字
				rtnStr = str.replaceAll("([\\u4e00-\\u9fa5])", "");
			}
				else if(tableName.equalsIgnoreCase("CM_Material")) {
				// 物料代码
				rtnStr = str.replaceAll("(?!([0-9a-zA-Z\\-/_.\\[\\]])).", "");
			}else if (tableName.equalsIgnoreCase("GL_Account")) {
				// 科目编码
				rtnStr = str.replaceAll("(?!([0-9a-zA-Z])).", "");
			}else if (tableName.equalsIgnoreCase("GL_Currency")) {
				//币种为全角字符
				rtnStr=str.replaceAll("(?!([0-9a-zA-Z\\|/_.￥$￡€\\[\\]\\(\\)])).","");
			}else {
				rtnStr = str.replaceAll("(?!([0-9a-zA-Z\\|/_.\\[\\]])).", "");
			}

		} else {
			rtnStr = str.replaceAll("(?!([0-9a-zA-Z/_.\\[\\]])).", "");
		}
		return rtnStr;
	}
	//判断名称
	public boolean IsName(String str,String dict){
		//判断是否为空
		boolean r = true;
		if(str.equals("")){
			return r;
		}
		String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
		if( versionCode.startsWith("A6") ){
			//【客户、供应商、货位、部门、岗位、员工、收支项目】等档案，中文名称
			if(!dict.equalsIgnoreCase("CM_Department")&&!dict.equalsIgnoreCase("CM_EmployeeWA")&&!dict.equalsIgnoreCase("CM_Employee")&&!dict.equalsIgnoreCase("CM_CustomerNew")
					&&!dict.equalsIgnoreCase("CM_SupplierNew")&&!dict.equalsIgnoreCase("CM_Storehouse")
					&&!dict.equalsIgnoreCase("GL_AcctIItemType00001")&&!dict.equalsIgnoreCase("GL_AcctIItemType00006")
					&&!dict.equalsIgnoreCase("GL_AcctIItemType00002")&&!dict.equalsIgnoreCase("GL_AcctIItemType00007")
					&&!dict.equalsIgnoreCase("GL_AcctIItemType00003")&&!dict.equalsIgnoreCase("GL_AcctIItemType00008")
					&&!dict.equalsIgnoreCase("GL_AcctIItemType00004")&&!dict.equalsIgnoreCase("GL_AcctIItemType00009")
					&&!dict.equalsIgnoreCase("GL_AcctIItemType00005")&&!dict.equalsIgnoreCase("GL_AcctIItemType00010")
			  ){
					if(dict.equalsIgnoreCase("CM_Customer")){
						r = str.matches("([a-zA-Z0-9()#$（）\\-/_·.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}else if(dict.equalsIgnoreCase("CM_Supplier")){
						r = str.matches("([a-zA-Z0-9()#$（）\\-/_·.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}else if(dict.equalsIgnoreCase("CM_Material")){
						// 名称：中文名称中允许出现中文的点号“·”，及其他字符
						r = str.matches("([a-zA-Z0-9()#$%*!,+:（）°\\-/_.{}&@~`·\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}else if(dict.equalsIgnoreCase("GL_Account")){
						r = str.matches("([a-zA-Z0-9()#$%*+!（）\\|/_\\-.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}else{
						r = str.matches("([a-zA-Z0-9()#$（）\\|\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}
			}else{
				//岗位，收支项目，（员工）
				r = str.matches("([a-zA-Z0-9()#$（）\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
			}
		}else if( versionCode.startsWith("A3") ){
			//【客户、供应商、货位、部门、岗位、员工、收支项目】等档案，中文名称
			if(!dict.equalsIgnoreCase("CM_Department")&&!dict.equalsIgnoreCase("CM_Employee")&&!dict.equalsIgnoreCase("CM_Employeeclass")
					&&!dict.equalsIgnoreCase("CM_Customerclass")&&!dict.equalsIgnoreCase("CM_Supplierclass")&&!dict.equalsIgnoreCase("CM_Storehouse")&&!dict.equalsIgnoreCase("CM_Matclass")
			  ){
					if(dict.equalsIgnoreCase("CM_Customer")){
						r = str.matches("([a-zA-Z0-9()#$!（）\\-/_·.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}else if(dict.equalsIgnoreCase("CM_Supplier")){
						r = str.matches("([a-zA-Z0-9()#$!（）\\-/_·.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}else if(dict.equalsIgnoreCase("CM_Material")){
						// 名称：中文名称中允许出现中文的点号“·”，及其他字符
						r = str.matches("([a-zA-Z0-9()#$%*!,+:（）°\\-/_.{}&@~`·\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}else if(dict.equalsIgnoreCase("GL_Account")){
						r = str.matches("([a-zA-Z0-9()#$%*+!（）\\|/_\\-.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}else{
						r = str.matches("([a-zA-Z0-9()#$（）\\|\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
					}
			}else{
				//岗位，收支项目，（员工）
				r = str.matches("([a-zA-Z0-9()#$!（）\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
			}
		}
		return r;
	}
	
	// Prints the material-name filter applied to a sample string, showing which characters
	// survive.
	public static void main(String[] args) {
		System.out.println("中国人{}&@~`·abc".replaceAll("(?!([a-zA-Z0-9()#$%*!,+:（）\\-/_.{}&@~`·\\[\\]]|([^\\x00-\\xff])|([\\s]))).", ""));
	}
	
	//名称处理
	public String dealName(String str,String dict){
		String rtnStr = "";
		if(!dict.equalsIgnoreCase("CM_Department")&&!dict.equalsIgnoreCase("CM_EmployeeWA")&&!dict.equalsIgnoreCase("CM_Employee")&&!dict.equalsIgnoreCase("CM_CustomerNew")
				&&!dict.equalsIgnoreCase("CM_SupplierNew")&&!dict.equalsIgnoreCase("CM_Storehouse")&&!dict.equalsIgnoreCase("GL_AcctIItemType00001")&&!dict.equalsIgnoreCase("GL_AcctIItemType00006")
				&&!dict.equalsIgnoreCase("GL_AcctIItemType00002")&&!dict.equalsIgnoreCase("GL_AcctIItemType00007")&&!dict.equalsIgnoreCase("GL_AcctIItemType00003")&&!dict.equalsIgnoreCase("GL_AcctIItemType00008")
				&&!dict.equalsIgnoreCase("GL_AcctIItemType00004")&&!dict.equalsIgnoreCase("GL_AcctIItemType00009")&&!dict.equalsIgnoreCase("GL_AcctIItemType00005")&&!dict.equalsIgnoreCase("GL_AcctIItemType00010")) {
			if(dict.equalsIgnoreCase("CM_Customer")){
				rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$（）\\-/_·.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
			}else if(dict.equalsIgnoreCase("CM_Supplier")){
				rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$（）\\-/_·.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
			}else if(dict.equalsIgnoreCase("CM_Material")){
				// 名称：中文名称中允许出现中文的点号“·”，及其他字符
				rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$%*!,+:（）°\\-/_.{}&@~`·\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
			}else if(dict.equalsIgnoreCase("GL_Account")){
				rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$%*+!（）\\|/_\\-.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
			} else{
				rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$（）\\|\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
		}
		}else{
			rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$（）\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
		}
		return rtnStr;
	}
	
	/**
	 * 校验表单提交的值是否含有非法字符
	 * @return
	 */
	public String pageValidateSpecCode(String value,String fcnname) {
		if (value.indexOf("&") != -1) {
			return "[" + fcnname + "]中含有非法字符& !";
		}
		if (value.indexOf("'") != -1) {
			return "[" + fcnname + "]中含有非法字符 ' !";
		}
		if (value.indexOf("<") != -1) {
			return "[" + fcnname + "]中含有非法字符 < !";
		}
		if (value.indexOf(">") != -1) {
			return "[" + fcnname + "]中含有非法字符 > !";
		}
		if (value.indexOf("]]>") != -1) {
			return "[" + fcnname + "]中含有非法字符 > !";
		}
		if ("规格型号".equalsIgnoreCase(fcnname)) {
			if (value.indexOf("\\") != -1) {
				return "[" + fcnname + "]中含有非法字符\\!";
			}
		}
		return "";
	}
	
	/**
	 * 物料时，校验表单提交的值是否含有非法字符
	 * @return
	 */
	public String pageValidateMaterialSpecCode(String value,String fcnname) {
		if (value.indexOf("'") != -1) {
			return "[" + fcnname + "]中含有非法字符 ' !";
		}
		if (value.indexOf("<") != -1) {
			return "[" + fcnname + "]中含有非法字符 < !";
		}
		if (value.indexOf(">") != -1) {
			return "[" + fcnname + "]中含有非法字符 > !";
		}
		if (value.indexOf("]]>") != -1) {
			return "[" + fcnname + "]中含有非法字符 > !";
		}
		if ("规格型号".equalsIgnoreCase(fcnname)) {
			if (value.indexOf("\\") != -1) {
				return "[" + fcnname + "]中含有非法字符\\!";
			}
		}
		return "";
	}
	// Removes & ' < > and then cuts to fsize units with length2Str; fsize must parse as an int.
	// Example: "a&b中" with "3" becomes "ab中" after removal, 4 units, so "ab" is returned.
	public String dealXmlOther(String str,String fsize){
		String rtnStr = str.replaceAll("[&'<>]", "");
		int size = Integer.parseInt(fsize);
		rtnStr = length2Str(rtnStr, size);
		return rtnStr;
	}
	//判断是否为纯数字
	public boolean IsInt(String str){
		//判断是否为空
		if(str.equals("")){
			return true;	
		}else{
			if(!str.matches("\\d*")){
				return false;
			}
			return true;
		}
		
		 
	}
	//判断手机号码  1开头的11位
	public boolean IscMobile(String str){
		//判断是否为空
		if(str.equals("")){
			return true;	
		}else{
			if(!str.matches("[1][\\d]{10}")){
				return false;
			}
			return true;
		}
		
		 
	}
	 // Blank passes. Inside the brackets '|' is a literal, so it is allowed along with letters,
	 // digits, '_' and '-'.
	 public boolean IsNumberCharLowMid(String str){
			//判断是否为空
			if(str.equals("")){
				return true;	
			}else{
				if(!str.matches("([a-z|A-Z|0-9|_-])*")){
					return false;
				}
				return true;
			}
			
			 
	 }
	 /**
	   * 字符串序列加1自增
	   * @param d
	   * @return
	   */
	  public static String inc(String d){
	    return inc(d.toCharArray(),d.length()-1);
	  }
	  
	  // Works from pos leftwards and stops at the first position that did not roll over to '0';
	  // only a '0' result carries.
	  private static String inc(char[] d,int pos){
	    for(int i=pos;i>=0;i--){
	      d[i]=next(d[i]);
	      if(d[i]!='0'){
	        break;
	      }
	    }
	    return new String(d);
	  }
	  
	  // '9' goes to 'A', 'Z' and 'z' go to '0' (which triggers a carry), and any other character
	  // to the next char value.
	  private static char next(char c){
	    if(c=='9'){
	      return 'A';
	    }else if(c=='Z'){
	      return '0';
	    }else if(c=='z'){
	      return '0';
	    }else{
	      return (char)(c+1);
	    }
	  }
	// Cleans an imported value for its column. Code columns (cCode except in gl_vouchertype,
	// cBankCode, cMatCode) go through dealCode if IsCode rejects them. Name columns (cName,
	// cBankName, cMatName, and cCode in gl_vouchertype) go through dealName if IsName rejects
	// them. Every value then passes dealXmlOther for the XML characters and the fsize limit. Null
	// returns null.
	public String getRightString(String fieldName,String tableName,String value,String fsize){
		if(value==null){
			return null;
		}
		String rtnStr = value;
		//编码处理
		if((fieldName.equalsIgnoreCase("cCode")&&!tableName.equalsIgnoreCase("gl_vouchertype"))||fieldName.equalsIgnoreCase("cBankCode")||fieldName.equalsIgnoreCase("cMatCode")){
			if(!this.IsCode(value, tableName)){
				rtnStr = this.dealCode(value, tableName);
			}
			//名称处理
		}else if((fieldName.equalsIgnoreCase("cName")||fieldName.equalsIgnoreCase("cBankName")||fieldName.equalsIgnoreCase("cMatName")||(fieldName.equalsIgnoreCase("cCode")&&tableName.equalsIgnoreCase("gl_vouchertype")))&&!this.IsName(value, tableName)){
			rtnStr = this.dealName(value, tableName);
		}
		rtnStr = this.dealXmlOther(rtnStr, fsize);
		return rtnStr;
	}
	//根据相关信息生成xml
	public String getXmlExport(int[] widthArr,String[] title,String[] titleEn,String[] align,String[] color,List list){
		StringBuffer tempSB = new StringBuffer();
		Print print = new Print();
		DataMsgBus bus = new DataMsgBus();
		bus.send("pt_print", list);
		//设置信息
		//设置 表单栏目名 pt_control_printcolname
		StringBuffer printcolname = new StringBuffer();
		StringBuffer printcolalign = new StringBuffer();
		StringBuffer printcoltype = new StringBuffer();
		StringBuffer printcolwidth = new StringBuffer();
		for (int i = 0; i < title.length; i++) {
			if(i==0){
				printcolname.append(titleEn[i]);
				printcolalign.append(align[i]);
				printcoltype.append("String");
				printcolwidth.append(widthArr[i]);
			}else{
				printcolname.append(":").append(titleEn[i]);
				printcolalign.append(":").append(align[i]);
				printcoltype.append(":String");
				printcolwidth.append(":").append(widthArr[i]);
			}
		}
		//pt_control_printcolname,pt_control_printcolalign,pt_control_printcoltype,pt_control_printcolwidth
		bus.setControlInfo("pt_control_printcolname", printcolname.toString());
		bus.setControlInfo("pt_control_printcolalign", printcolalign.toString());
		bus.setControlInfo("pt_control_printcoltype", printcoltype.toString());
		bus.setControlInfo("pt_control_printcolwidth", printcolwidth.toString());
		List<Map> printheader = new ArrayList<Map>();
		Map map = new HashMap();
		for (int j = 0; j < title.length; j++) {
			map.put("value", title[j]);
			map.put("colIndex", j);
			map.put("colspan", "1");
			map.put("rowIndex", "1");
			map.put("rowspan", "1");
			printheader.add(map);
			// A fresh map per header cell is needed because the list keeps references; reusing one
			// map would leave every cell showing the last title.
			map = new HashMap();
			
		}
		bus.setControlInfo("pt_control_printheader", printheader);
		//获取xml
		tempSB.append(print.getTableXML(bus));
		return tempSB.toString();
	}
	
	/**
	 * 获取当前用户所对应的公司
	 * @return
	 */
	public String getComPany(){
		String userId = SessionHelper.getCurrentUserId();
		StringBuffer sql = new StringBuffer();
		sql.append("select case when cORGNID='000' then (select cGUID from  CM_Company where cParentID='000000') else cORGNID end as cORG from aos_rms_user where CGUID='").append(userId).append("' ");
		List list = getList(sql.toString(), DbSvr.getDbService(null));
		if(null==list||list.isEmpty()){
			return "";
		}else{
			Map map = (Map)list.get(0);
			return map.get("cORG")+"";
		}
	}
	
	/**
	 * 获取当前用户所对应的公司名称
	 * @return
	 */
	public String getComPanyName(){
		String userId = SessionHelper.getCurrentUserId();
		StringBuffer sql = new StringBuffer();
		sql.append("select cName from CM_Company where cGUID in(");
		sql.append("select case when cORGNID='000' then (select cGUID from  CM_Company where cParentID='000000') else cORGNID end as cORG from aos_rms_user where CGUID='").append(userId).append("' ");
		sql.append(")");
		List list = getList(sql.toString(), DbSvr.getDbService(null));
		if(null==list||list.isEmpty()){
			return "";
		}else{
			Map map = (Map)list.get(0);
			return map.get("cName")+"";
		}
	}
	
	/**
	 * 根据不同的sql访问数据库查询
	 * @param sql
	 * @param dbsvr
	 * @return
	 */
	public List getList(String sql, DbSvr dbsvr){
		return dbsvr.getListResult(sql, new Object[]{});
	}
	// Runs the query binding obj to the ? placeholders in order.
	public List getList(String sql,Object[] obj,  DbSvr dbsvr){
		return dbsvr.getListResult(sql, obj);
	}
	/**
	 * 根据不同的sql访问数据更新
	 * @param sql
	 * @param dbsvr
	 * @return
	 */
	public int updateSql(String sql, DbSvr dbsvr){
		return dbsvr.update(sql, new Object[] {});
	}
	public int updateSql(String sql,Object[] obj,DbSvr dbsvr){
		return dbsvr.update(sql, obj);
	}
	// Passes type codes alongside the values to DbSvr.update.
	public int updateSql(String sql,Object[] obj,int[] type, DbSvr dbsvr){
		return dbsvr.update(sql, obj,type);
	}
	
	// Executes all prepared statements in the list in one DbSvr call.
	public void updateBatchSql(List thelist,DbSvr dbsvr){
		dbsvr.executeAllEso(thelist);
	}
	/**
	 * 公共dbService
	 */
	public DbSvr getDbSvr(){
		return DbSvr.getDbService(null);
	}
	/**
	 * 生成更新Sql并执行
	 * @param nameArr
	 * @param valueArr
	 * @param tableName
	 * @param keyName
	 * @param dbSvr
	 */
	public void execEdit(String[] nameArr, String[] valueArr, String tableName,String keyName, DbSvr dbSvr) {
	    String sql = getEditSql(nameArr, valueArr, tableName,keyName);
	    dbSvr.update(sql, new Object[] {});
	}

	/**
	 * 更新 返回sql
	 * @return
	 */
	public String getEditSql(String nameArr[], String dictItemArr[], String tableName,String keyName) {
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(tableName).append(" set ");
		String keyValue = "";
		boolean first = true;
		for (int i = 0; i < nameArr.length; i++) {
			if(nameArr[i].equalsIgnoreCase(keyName)){
				keyValue = dictItemArr[i];
			}else{
				if (first) {
					first = false;
					if (dictItemArr[i] != null && !(dictItemArr[i] + "").equals("")) {
						sqlsb.append(nameArr[i]).append("='").append(dictItemArr[i]).append("'");
					} else {
						sqlsb.append(nameArr[i]).append("=").append("null");
					}
				} else {
					if (dictItemArr[i] != null && !dictItemArr[i].equals("")) {
						sqlsb.append(",").append(nameArr[i]).append("='").append(dictItemArr[i]).append("'");
					} else {
						sqlsb.append(",").append(nameArr[i]).append("=").append("null");
					}
				}
			}
		}
		sqlsb.append(" where ").append(keyName).append("='").append(keyValue).append("'");
		return sqlsb.toString();
	}
	public void doSubmitInTransaction(AbstractForm form, DataMsgBus dataMsgBus) {
		
	}
}
