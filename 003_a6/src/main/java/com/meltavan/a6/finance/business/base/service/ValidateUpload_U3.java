/*
 * Checks one uploaded row against the records already in the target table for duplicate codes and
 * names. The row's values are in Arr and its column names are at the same positions in fieldNames.
 * dealCodeNameArr and dealAccountCodeArr find the code, name, GUID and parent columns and run
 * duplicate queries through the injected CommonDealing. They then overwrite duplicated values in
 * Arr with fixed placeholder strings and return a map holding a flag and the original values. A
 * caller can pass that map's oldcode, oldname, replaceCode and replaceName to getReplaceMsg to
 * restore the originals in a message, and its flag and cParentIDIndex to checkUseAcc_U3 to decide
 * whether an account row is filtered out. setCommonDealing must run first, because every query and
 * the company lookup go through that helper.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * U3数据导入的重复校验
 */
public class ValidateUpload_U3 {

	/**
	 * Runs every duplicate query (getList) and supplies the company code for branch-scoped tables.
	 * It stays null until setCommonDealing is called.
	 */
	private CommonDealing commonDealing; // 注入的辅助类

	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	/**
	 * 处理编码名称，
	 */
	public Map dealCodeNameArr(Table table, String[] Arr, String[] fieldNames,
			DbSvr dbsvr) {

		// replaceCode, replaceName, nameIndex, guidIndex, cParentIDIndex and flag are always set,
		// with each index stored as a string and "-1" for a missing column. oldcode, oldname,
		// changename, oldGUID and Arr are added only in the duplicate cases that need them. Arr is
		// changed in place, and the same array is stored under Arr.
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		/**
		 * flag=0正常 flag=1有重复编码重复名称
		 * flag=2编码和名称分别重复 flag=3有重复编码 flag=4有重复名称
		 */
		int cCodeIndex = -1; // cCode在数组Arr中的位置
		int cNameIndex = -1; // cName在数组Arr中的位置
		int cMatCodeIndex = -1; // cMatCode在数组Arr中的位置(物料时)
		String coderepeat = ""; // 编码重复GUID
		String namerepeat = ""; // 名称重复GUID
		int guidIndex = -1; // GUID在数组Arr中的位置
		int cParentIDIndex = -1; // cParentID在数组Arr中的位置

		// A duplicated code or name is overwritten with these placeholders so the row can still go
		// on. They are also returned so getReplaceMsg can find them again later.
		String replaceCode = "2587231984102603";
		String replaceName = "2587215984102606"; // 特殊的替换值。用于校验，原始编码或者名称不能有这些值

		rtnMap.put("replaceCode", replaceCode);
		rtnMap.put("replaceName", replaceName);

		// 编码名称解析
		for (int i = 0; i < fieldNames.length; i++) {
			// 编码是(cCode | cMatCode | cBankCode)
			if ((fieldNames[i] + "").equalsIgnoreCase("cCode")
					|| (fieldNames[i] + "").equalsIgnoreCase("cMatCode")
					&& !table.getName().equalsIgnoreCase("CM_Material")
					|| (fieldNames[i] + "").equalsIgnoreCase("cBankCode")) {
				// && binds tighter than ||, so the test means cCode, or cMatCode on any table
				// except CM_Material, or cBankCode. On CM_Material, cMatCode is tracked separately
				// as cMatCodeIndex. If several columns match, the last one wins.
				cCodeIndex = i;
			}
			// 名称是(cName | cMatName | cBankName)
			if ((fieldNames[i] + "").equalsIgnoreCase("cName")
					|| (fieldNames[i] + "").equalsIgnoreCase("cMatName")
					&& !table.getName().equalsIgnoreCase("CM_Material")
					|| (fieldNames[i] + "").equalsIgnoreCase("cBankName")) {
				cNameIndex = i;
			}
			// 物料编码cMatCode
			if ((fieldNames[i] + "").equalsIgnoreCase("cMatCode")
					&& table.getName().equalsIgnoreCase("CM_Material")) {
				cMatCodeIndex = i;
			}
			// guid
			if ((fieldNames[i] + "").equalsIgnoreCase("cGUID")) {
				guidIndex = i;
			}
			// cParentID
			if ((fieldNames[i] + "").equalsIgnoreCase("cParentID")) {
				cParentIDIndex = i;
			}
		}

		// Only the name, GUID and parent indexes go into the map. checkUseAcc_U3 reads
		// cParentIDIndex back from it.
		rtnMap.put("nameIndex", cNameIndex + "");
		rtnMap.put("guidIndex", guidIndex + "");
		rtnMap.put("cParentIDIndex", cParentIDIndex + "");

		// The combined code-and-name query needs both columns. When one is missing, the column
		// that is present is checked alone, and with neither present the flag is 0.
		if (cCodeIndex == -1 || cNameIndex == -1) { // 编码或者名称不存在其中一个，则只做独立重复判断
			if (cCodeIndex != -1) {
				coderepeat = checkRepeat(table, Arr, fieldNames, dbsvr, fieldNames[cCodeIndex],
						Arr[cCodeIndex]);
			}
			if (cNameIndex != -1) {
				namerepeat = checkRepeat_cName(table, Arr, fieldNames, dbsvr,
						fieldNames[cNameIndex], Arr[cNameIndex]);
			}

			// 同时有重复编码和重复名称
			if (!coderepeat.equals("") && !namerepeat.equals("")) {
				rtnMap.put("oldcode", Arr[cCodeIndex]);
				rtnMap.put("oldname", Arr[cNameIndex]);
				// changename is computed before Arr[cNameIndex] is overwritten, so it starts from
				// the original name. coderepeat is passed so the record already matched by code is
				// left out of the name search.
				rtnMap.put("changename", getChangeName(table, dbsvr, cNameIndex,
						fieldNames[cNameIndex], Arr[cNameIndex], coderepeat));
				Arr[cCodeIndex] = replaceCode;
				Arr[cNameIndex] = replaceName;
				rtnMap.put("flag", "2");
				rtnMap.put("Arr", Arr);
				rtnMap.put("oldGUID", coderepeat);
			}
			// 只有重复编码
			else if (!coderepeat.equals("")) {
				rtnMap.put("oldcode", Arr[cCodeIndex]);
				Arr[cCodeIndex] = replaceCode;
				// For CM_Material the cMatCode column is also set to the placeholder, so both code
				// columns carry it.
				if (table.getName().equalsIgnoreCase("CM_Material")) {
					Arr[cMatCodeIndex] = replaceCode;
				}
				rtnMap.put("oldGUID", coderepeat);
				rtnMap.put("flag", "3");
				rtnMap.put("Arr", Arr);
			}
			// 只有重复名称
			else if (!namerepeat.equals("")) {
				// A name-only duplicate puts no oldGUID in the map. coderepeat is empty here, so
				// getChangeName excludes no record.
				rtnMap.put("oldname", Arr[cNameIndex]);
				rtnMap.put("changename", getChangeName(table, dbsvr, cNameIndex,
						fieldNames[cNameIndex], Arr[cNameIndex], coderepeat));
				Arr[cNameIndex] = replaceName;
				rtnMap.put("flag", "4");
				rtnMap.put("Arr", Arr);
			}
			// 无重复，正常情况
			else {
				rtnMap.put("flag", "0");
			}

		} else { // 编码和名称同时存在,则先做同时重复判断
			// 同时重复判断
			String repeatGuid = checkRepeat_cCodeAndName(table, Arr, fieldNames, dbsvr,
					fieldNames[cCodeIndex], Arr[cCodeIndex], fieldNames[cNameIndex],
					Arr[cNameIndex]);
			// One existing record matching both code and name gives flag 1 with that record's
			// GUID. No changename is computed in this case.
			if (!repeatGuid.equals("")) { // 编码和名称都重复
				rtnMap.put("oldcode", Arr[cCodeIndex]);
				rtnMap.put("oldname", Arr[cNameIndex]);
				rtnMap.put("oldGUID", repeatGuid);
				Arr[cCodeIndex] = replaceCode;
				Arr[cNameIndex] = replaceName;
				rtnMap.put("flag", "1");
				rtnMap.put("Arr", Arr);
			} else { // 编码与名称单独判断
				// 判断是否又名称重复,又编码重复的
				if (cCodeIndex != -1) {
					// With no record matching both, code and name are checked separately and may
					// hit different records; flag 2 then carries the GUID of the code match. For
					// CM_Material, CM_Employee and CM_AreaClass the combined check always returns
					// empty, so these tables always reach this branch.
					coderepeat = checkRepeat(table, Arr, fieldNames, dbsvr,
							fieldNames[cCodeIndex], Arr[cCodeIndex]);
				}
				if (cNameIndex != -1) {
					namerepeat = checkRepeat_cName(table, Arr, fieldNames, dbsvr,
							fieldNames[cNameIndex], Arr[cNameIndex]);
				}
				// 又名称重复,又编码重复的
				if (!coderepeat.equals("") && !namerepeat.equals("")) {
					rtnMap.put("oldcode", Arr[cCodeIndex]);
					rtnMap.put("oldname", Arr[cNameIndex]);
					rtnMap.put("changename", getChangeName(table, dbsvr, cNameIndex,
							fieldNames[cNameIndex], Arr[cNameIndex], coderepeat));
					Arr[cCodeIndex] = replaceCode;
					Arr[cNameIndex] = replaceName;
					rtnMap.put("oldGUID", coderepeat);
					rtnMap.put("flag", "2");
					rtnMap.put("Arr", Arr);
				}
				// 只有编码重复的
				else if (!coderepeat.equals("")) {
					rtnMap.put("oldcode", Arr[cCodeIndex]);
					Arr[cCodeIndex] = replaceCode;
					if (table.getName().equalsIgnoreCase("CM_Material")) {
						Arr[cMatCodeIndex] = replaceCode;
					}

					rtnMap.put("oldGUID", coderepeat);
					rtnMap.put("flag", "3");
					rtnMap.put("Arr", Arr);
				}
				// 只有名称重复的
				else if (!namerepeat.equals("")) {
					rtnMap.put("oldname", Arr[cNameIndex]);
					rtnMap.put("changename", getChangeName(table, dbsvr, cNameIndex,
							fieldNames[cNameIndex], Arr[cNameIndex], coderepeat));
					Arr[cNameIndex] = replaceName;
					rtnMap.put("flag", "4");
					rtnMap.put("Arr", Arr);
				}
				// 正常的，无重复
				else {
					rtnMap.put("flag", "0");
				}
			}
		}

		return rtnMap;
	}
	
	/**
	 * 处理科目编码，检查重复
	 * @param table
	 * @param Arr
	 * @param fieldNames
	 * @param dbsvr
	 * @return
	 */
	public Map dealAccountCodeArr(Table table, String[] Arr, String[] fieldNames,
			DbSvr dbsvr) {

		// Same map keys as dealCodeNameArr, but there is no combined check and a code duplicate
		// takes precedence over a name duplicate. Flags 1 and 2 are never produced here.
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		/**
		 * flag=0正常  flag=3有重复编码  flag=4有重复名称
		 */
		int cCodeIndex = -1; // cCode在数组Arr中的位置
		int cNameIndex = -1; // cName在数组Arr中的位置
		int cMatCodeIndex = -1; // cMatCode在数组Arr中的位置(物料时)
		String coderepeat = ""; // 编码重复GUID
		String namerepeat = ""; // 名称重复GUID
		int guidIndex = -1; // GUID在数组Arr中的位置
		int cParentIDIndex = -1; // cParentID在数组Arr中的位置

		String replaceCode = "2587231984102603";
		String replaceName = "2587215984102606"; // 特殊的替换值。用于校验，原始编码或者名称不能有这些值

		rtnMap.put("replaceCode", replaceCode);
		rtnMap.put("replaceName", replaceName);

		// 编码名称解析
		for (int i = 0; i < fieldNames.length; i++) {
			// 编码是(cCode | cMatCode | cBankCode)
			if ((fieldNames[i] + "").equalsIgnoreCase("cCode")
					|| (fieldNames[i] + "").equalsIgnoreCase("cMatCode")
					&& !table.getName().equalsIgnoreCase("CM_Material")
					|| (fieldNames[i] + "").equalsIgnoreCase("cBankCode")) {
				cCodeIndex = i;
			}
			// 名称是(cName | cMatName | cBankName)
			if ((fieldNames[i] + "").equalsIgnoreCase("cName")
					|| (fieldNames[i] + "").equalsIgnoreCase("cMatName")
					&& !table.getName().equalsIgnoreCase("CM_Material")
					|| (fieldNames[i] + "").equalsIgnoreCase("cBankName")) {
				cNameIndex = i;
			}
			// 物料编码cMatCode
			if ((fieldNames[i] + "").equalsIgnoreCase("cMatCode")
					&& table.getName().equalsIgnoreCase("CM_Material")) {
				cMatCodeIndex = i;
			}
			// guid
			if ((fieldNames[i] + "").equalsIgnoreCase("cGUID")) {
				guidIndex = i;
			}
			// cParentID
			if ((fieldNames[i] + "").equalsIgnoreCase("cParentID")) {
				cParentIDIndex = i;
			}
		}

		rtnMap.put("nameIndex", cNameIndex + "");
		rtnMap.put("guidIndex", guidIndex + "");
		rtnMap.put("cParentIDIndex", cParentIDIndex + "");

		// With the code or the name column missing, only the code is checked, so a lone name
		// column never yields flag 4.
		if (cCodeIndex == -1 || cNameIndex == -1) { // 编码或者名称不存在其中一个，则只做编码重复判断
			if (cCodeIndex != -1) {
				coderepeat = checkRepeat(table, Arr, fieldNames, dbsvr,
						fieldNames[cCodeIndex], Arr[cCodeIndex]);
			}
			// 只有编码重复的
			if (!coderepeat.equals("")) {
				rtnMap.put("oldcode", Arr[cCodeIndex]);
				Arr[cCodeIndex] = replaceCode;
				if (table.getName().equalsIgnoreCase("CM_Material")) {
					Arr[cMatCodeIndex] = replaceCode;
				}

				rtnMap.put("oldGUID", coderepeat);
				rtnMap.put("flag", "3");
				rtnMap.put("Arr", Arr);
			}
			// 正常的，无重复
			else {
				rtnMap.put("flag", "0");
			}

		} else { // 编码和名称同时存在,则做编码和名称的独立重复判断
			if (cCodeIndex != -1) {
				coderepeat = checkRepeat(table, Arr, fieldNames, dbsvr, fieldNames[cCodeIndex],
						Arr[cCodeIndex]);
			}
			if (cNameIndex != -1) {
				namerepeat = checkRepeat_cName(table, Arr, fieldNames, dbsvr,
						fieldNames[cNameIndex], Arr[cNameIndex]);
			}

			// 有重复编码
			if (!coderepeat.equals("")) {
				rtnMap.put("oldcode", Arr[cCodeIndex]);
				Arr[cCodeIndex] = replaceCode;
				if (table.getName().equalsIgnoreCase("CM_Material")) {
					Arr[cMatCodeIndex] = replaceCode;
				}
				rtnMap.put("oldGUID", coderepeat);
				rtnMap.put("flag", "3");
				rtnMap.put("Arr", Arr);
			}
			// 只有重复名称
			else if (!namerepeat.equals("")) {
				rtnMap.put("oldname", Arr[cNameIndex]);
				rtnMap.put("changename", getChangeName(table, dbsvr, cNameIndex,
						fieldNames[cNameIndex], Arr[cNameIndex], coderepeat));
				Arr[cNameIndex] = replaceName;
				rtnMap.put("flag", "4");
				rtnMap.put("Arr", Arr);
			}
			// 无重复，正常情况
			else {
				rtnMap.put("flag", "0");
			}
		}

		return rtnMap;
	}


	/**
	 * 验证cCode编码是否有重复，有返回重复的GUID，无返回空字符串
	 */
	private String checkRepeat(Table table, String[] Arr, String[] fieldNames,
			DbSvr dbsvr, String field, String value) {
		// Only the first returned row counts. Its cGUID is turned into a string with + "", so a
		// row without that key yields "null", which still counts as a duplicate.
		String repeat = "";
		// 判断条件
		StringBuffer sql = new StringBuffer();
		sql.append(getCheckRepeatSql_oneField(table, field, value));

		List list = commonDealing.getList(sql.toString(), dbsvr);

		if (list != null && !list.isEmpty()) { // 重复则记录GUID
			repeat = ((Map) list.get(0)).get("cGUID") + "";
		}

		return repeat;
	}

	/**
	 * 验证cCode和cName编码是否都有重复，都重复，返回重复的GUID，否则返回空字符串
	 */
	private String checkRepeat_cCodeAndName(Table table, String[] Arr,
			String[] fieldNames, DbSvr dbsvr, String field, String value,
			String field2, String value2) {
		String repeat = "";

		// 这几个表特殊处理
		if (table.getName().equalsIgnoreCase("CM_Material")) {
			// These three tables are never tested for a combined match. They get an empty result,
			// which sends the caller to the separate checks.
			return "";
		}
		if (table.getName().equalsIgnoreCase("CM_Employee")) {
			return "";
		}
		if (table.getName().equalsIgnoreCase("CM_AreaClass")) {
			return "";
		}

		// 重复判断的Sql语句
		StringBuffer sql = new StringBuffer();
		// Example: code 01 and name Cash on a table with no branch column give select * from
		// <table> where cCode='01' and cName='Cash'.
		sql
				.append(getCheckRepeatSql_twoField(table, field, value, field2,
						value2));

		List list = commonDealing.getList(sql.toString(), dbsvr);

		if (list != null && !list.isEmpty()) { // 重复则记录GUID
			repeat = ((Map) list.get(0)).get("cGUID") + "";
		}

		return repeat;
	}

	/**
	 * 验证cName编码是否有重复，有返回重复的GUID，无返回空字符串
	 */
	private String checkRepeat_cName(Table table, String[] Arr, String[] fieldNames,
			DbSvr dbsvr, String field, String value) {
		// The query depends on the table. Units, positions and accounts scope the name to a class,
		// store or parent value taken from the same row. Employees, materials and area classes
		// skip the name check. Any other table checks the name alone.
		String repeat = "";

		// 操作SQL字符串构造
		StringBuffer sql = new StringBuffer();
		// 单位特殊处理
		if (table.getName().equalsIgnoreCase("CM_Unit")) {
			// For units, name uniqueness is scoped to the class. The cClassGUID column must be
			// present in fieldNames, or Arr[-1] throws.
			int cClassGUIDIndex = -1;
			for (int i = 0; i < fieldNames.length; i++) {
				if ((fieldNames[i] + "").equalsIgnoreCase("cClassGUID")) {
					cClassGUIDIndex = i;
				}
			}
			sql.append(getCheckRepeatSql_twoField(table, field, value,
					"cClassGUID", Arr[cClassGUIDIndex]));
		}
		// 仓位特殊处理
		else if (table.getName().equalsIgnoreCase("CM_Position")) {
			// For positions, names only need to be unique within one store. The cStoreGUID column
			// must be present in fieldNames.
			int cStoreGUIDIndex = -1;
			for (int i = 0; i < fieldNames.length; i++) {
				if ((fieldNames[i] + "").equalsIgnoreCase("cStoreGUID")) {
					cStoreGUIDIndex = i;
				}
			}
			sql.append(getCheckRepeatSql_twoField(table, field, value,
					"cStoreGUID", Arr[cStoreGUIDIndex]));

		}
		// 科目特殊处理
		else if (table.getName().equalsIgnoreCase("GL_Account")) {
			// For accounts, names only need to be unique under the same parent. The cParentID
			// column must be present in fieldNames.
			int cParentIDIndex = -1;
			for (int i = 0; i < fieldNames.length; i++) {
				if ((fieldNames[i] + "").equalsIgnoreCase("cParentID")) {
					cParentIDIndex = i;
				}
			}
			sql.append(getCheckRepeatSql_twoField(table, field, value,
					"cParentID", Arr[cParentIDIndex]));
		}
		// 这些表不判断名称重复，直接返回空
		else if (table.getName().equalsIgnoreCase("CM_Employee")) {
			return "";
		} else if (table.getName().equalsIgnoreCase("CM_Material")) {
			return "";
		} else if (table.getName().equalsIgnoreCase("CM_AreaClass")) {
			return "";
		} else {
			sql.append(getCheckRepeatSql_oneField(table, field, value));
		}

		// As in checkRepeat, the first row's cGUID marks the duplicate.
		List list = commonDealing.getList(sql.toString(), dbsvr);

		if (list != null && !list.isEmpty()) { // 重复则记录GUID
			repeat = ((Map) list.get(0)).get("cGUID") + "";
		}

		return repeat;
	}

	/**
	 * 单个字段重复判断Sql语句构造
	 */
	private String getCheckRepeatSql_oneField(Table table, String field,
			String value) {
		// Example: field cCode and value 01 on gl_cashflowitem give select * from gl_cashflowitem
		// where cCode='01' and ileaf=1, before any company condition is added.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(table.getName()).append(" where ")
				.append(field).append("=").append("'").append(escapeSql(value)).append(
						"'");
		// 现金流量项目要加上末级的条件
		if ("gl_cashflowitem".equalsIgnoreCase(table.getName())) {
			sql.append(" and ileaf=1");
		}
		// 判断必须加上公司的情况
		if (table.getMultibranchcompany() != null && !(table.getMultibranchcompany() + "").trim().equals("")) {
			// When the table names a branch-company column, the match is limited to the current
			// company, so equal values in other companies do not count as duplicates.
			String cOrg = commonDealing.getComPany(); // 得到机构编码
			sql.append(" and ").append(table.getMultibranchcompany()).append("=").append("'").append(cOrg).append("' ");
		}
		return sql.toString();
	}

	/**
	 * 两个字段重复判断Sql语句构造
	 */
	private String getCheckRepeatSql_twoField(Table table, String field,
			String value, String field2, String value2) {
		// Same as the one-field form, with a second equality joined by and. The cash-flow leaf
		// condition is not added here.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(table.getName()).append(" where ")
				.append(field).append("=").append("'").append(escapeSql(value)).append(
						"'").append(" and ").append(field2).append("=").append(
						"'").append(escapeSql(value2)).append("'");
		// 判断必须加上公司的情况
		if (table.getMultibranchcompany() != null && !(table.getMultibranchcompany() + "").trim().equals("")) {
			String cOrg = commonDealing.getComPany(); // 得到机构编码
			sql.append(" and ").append(table.getMultibranchcompany()).append("=").append("'").append(cOrg).append("' ");
		}
		return sql.toString();
	}

	/**
	 * 字符串值中的单引号转义，防止拼接SQL时被注入
	 */
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text null. Each single quote is doubled, for example
		// a'b becomes a''b, so the value stays inside its quoted SQL literal.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 在名称后追加序号，返回第一个不重复的名称
	 */
	private String getChangeName(Table table, DbSvr dbsvr, int fieldIndex,
			String field, String value, String coderepeat) {
		// 返回值
		String changeName = "Mr_cName_Err";
		// 最大数字
		int num = 999999;
		// cName的长度
			int fieldLength = Integer
		.parseInt(((Field) table.getField().get(fieldIndex)).getSize()
				+ "");
		// 字段原始值
		String valueTem = value;
		// 超长字段特殊处理
		while (commonDealing.length2(valueTem) > (fieldLength))
			valueTem = valueTem.substring(0, valueTem.length() - 1);
		// 循环查询
		for (int i = 1; i < num; i++) {
			// Suffixes are tried from 1 upward on the base already cut to the field size. If every
			// try up to 999998 is taken, Mr_cName_Err is returned. The size comes from the table
			// field at the name's position in fieldNames, so the table's field list must follow
			// that order.
			String valueTem2 = valueTem + i;
			// When the suffix would exceed the field size as measured by length2, characters are
			// cut from the base until it fits, and the shorter base is kept for later tries. Example with size
			// 6: "ABCDEF" plus 1 is too long, so the next try is "ABCDE1". When the suffix gains a
			// digit, the base is trimmed again.
			while (commonDealing.length2(valueTem2) > fieldLength) {
				valueTem = valueTem.substring(0, (valueTem.length() - 1));
				valueTem2 = valueTem + i;
			}
			// 判断是否重复
			// 判断条件
			StringBuffer sql = new StringBuffer();
            // Each candidate uses the same one-field query as checkRepeat. When coderepeat is set,
            // the record already matched by code is left out, so a candidate equal only to that
            // record's name is accepted.
            sql.append(getCheckRepeatSql_oneField(table, field, valueTem2));
            if(!coderepeat.equals(""))
            	sql.append(" and ").append(" cGUID !='").append(coderepeat).append("'");
			List list = commonDealing.getList(sql.toString(), dbsvr);
			// The first free candidate wins. Example: if Cash1 and Cash2 exist and Cash3 does not,
			// changename is Cash3.
			if (list == null || list.isEmpty()) { // 不重复则返回
				changeName = valueTem2;
				break;
			}
		}
		return changeName;
	}

	/**
	 * 根据Arr里面替代字符串判断出Msg里面哪些是替代名称，并做替换。
	 * 
	 * @param msg
	 * @param flag
	 * @param oldcode
	 * @param oldname
	 * @param replaceCode
	 * @param replaceName
	 * @return
	 */
	public String getReplaceMsg(String msg, String flag, String oldcode,
			String oldname, String replaceCode, String replaceName) {

		// Every occurrence of replaceCode becomes oldcode first, then every replaceName becomes
		// oldname.
		String rtnMsg = msg;

		rtnMsg = rtnMsg.replace(replaceCode, oldcode);
		rtnMsg = rtnMsg.replace(replaceName, oldname);

		return rtnMsg;
	}

	/**
	 * 校验科目是否需要被过滤掉
	 */
	public Map checkUseAcc_U3(String flag, String[] Arr, String guidIndex,
			DbSvr dbsvr, Map dcna) {
		// Returns rtnflag false with the reason in rtnmsg when the account must be filtered out,
		// otherwise rtnflag true. flag uses the same codes as the results of the two deal methods.
		HashMap<String,String> rtnMap = new HashMap<String,String>();

		AccountBus accountBus = (AccountBus) Context.getBean("GL_AccountBus");
		String id = "";
		// 编码或者名称有重复（重复用是否使用判断，未重复用是上级是否使用判断）
		if (flag.equals("1") || flag.equals("2") || flag.equals("3")) {
			id = Arr[Integer.parseInt(guidIndex)];
		} else {
			int cParentIDIndex = Integer.parseInt(dcna.get("cParentIDIndex")
					+ "");
			id = Arr[cParentIDIndex];
		}
		// 判断是否使用
		Map mapatb2 = accountBus.checkUse(id, dbsvr);
		// Two checks run in order, and the first failure returns at once. Each message says
		// whether the account itself or its parent is in use in the target account set.
		if ((mapatb2.get("rtnflag") + "").equalsIgnoreCase("false")) {
			// 编码或者名称有重复，则是使用不能重复导入
			if (flag.equals("1") || flag.equals("2") || flag.equals("3")) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "在目标账套被使用不能重复导入，被过滤掉。");
			}
			// 未重复，则是上级使用判断
			else {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "上级科目在目标账套被使用不能重复导入，被过滤掉。");
			}
			return rtnMap;
		}
		// 正常性判断
		//校验是否使用
		DictService dictService = (DictService)Context.getBean("dictService_zzx");
		Map<String, Object> paramM = new HashMap<String,Object>();
		paramM.put("dict","GL_Account");
		String testArr[] = {id};
		paramM.put("dictItemArr", testArr);
		paramM.put("dbsvrQ", dbsvr);
		// checkUseCommon receives the dictionary name GL_Account, a one-element item array holding
		// id, and the database server under dbsvrQ. A sucflag of false filters the row.
		Map cucMap = dictService.checkUseCommon(paramM);
		if ((cucMap.get("sucflag")+"").equalsIgnoreCase("false")) {
			if (flag.equals("1") || flag.equals("2") || flag.equals("3")) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "在目标账套被使用不能重复导入，被过滤掉。");
			} else {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "上级科目在目标账套被使用不能重复导入，被过滤掉。");
			}
			return rtnMap;
		}
		// Only a value of false, in any letter case, fails a check, so a missing rtnflag or
		// sucflag counts as passing.
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Prints 120456, since replace swaps every 3 in 123456 for 0.
	 */
	public static void main(String[] args) {
		String test = "123456";
		System.out.println(test.replace("3", "0"));
	}
}
