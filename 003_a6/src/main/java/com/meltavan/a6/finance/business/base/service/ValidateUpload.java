/*
 * Checks one imported row before it is stored. The row is an array of cell strings in the same
 * order as the Table's field list, and the result is a map whose "rtnflag" is "true" or "false",
 * with a Chinese message in "rtnmsg". fullValidate handles general dictionaries in a fixed order:
 * optional U3 code/name rewriting, the business bean's pageSpecItem hook, per-field format checks
 * in pageValidate, shared database checks in innerCommonValidate, then per-table rules in
 * innerSpecValidate. fullValidateAccounts is a shorter path for account rows. Each stage stops at
 * its first failure, and after a U3 rewrite the failure text is passed through getReplaceMsg. The
 * collaborators must be injected through the setters before any public method runs.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_PeriodDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.MathUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Keeps no per-row state: methods read only their arguments and the injected collaborators and
 * never assign fields, so one instance can check row after row.
 */
public class ValidateUpload {

	/**
	 * Supplies most checks and every list query used here; it is read by every validation stage,
	 * so it must be set before the first call.
	 */
	private CommonDealing commonDealing;

	private GL_PeriodDealing PeriodDealing;

	/**
	 * Used only when innerSpecValidate meets a gl_period row.
	 */
	private ValidateUpload_GL_Period validateUpload_GL_Period;

	/**
	 * fullValidateAccounts calls this on every row. fullValidate needs it only for U3 imports, or
	 * when a message must be rewritten, which happens only after a U3 rewrite set a flag other
	 * than "0".
	 */
	private ValidateUpload_U3 validateUpload_U3;

	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	public void setPeriodDealing(GL_PeriodDealing periodDealing) {
		PeriodDealing = periodDealing;
	}

	public void setValidateUpload_GL_Period(
			ValidateUpload_GL_Period validateUpload_GL_Period) {
		this.validateUpload_GL_Period = validateUpload_GL_Period;
	}

	public void setValidateUpload_U3(ValidateUpload_U3 validateUpload_U3) {
		this.validateUpload_U3 = validateUpload_U3;
	}

	/**
	 * 默认页面检查_业务方法，走系统共有方法，不用写
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @return
	 */
	private String pageSpecValidateInBus(Table tableObj, String[] fieldArr,
			DbSvr dbsvr) {
		// Runs only when the table names a business class. That name is looked up as a bean
		// through Context and cast to IdictYwBus. Returns "" when there is no class or the hook
		// passes.
		IdictYwBus ywbus = null;
		if (tableObj.getYwclass() != null && !tableObj.getYwclass().equals(""))/*
																				 * 判断是否有业务方法
																				 */{
			try {
				ywbus = (IdictYwBus) Context.getBean(tableObj.getYwclass());
				Map map = ywbus.pageSpecItem(tableObj, fieldArr, dbsvr);
				String rtnflag = "";
				// Concatenating with "" turns a missing rtnflag into "null", which fails the
				// "true" test. A hook map without the key therefore counts as a failure.
				rtnflag = map.get("rtnflag") + "";
				if (rtnflag.equalsIgnoreCase("true")) {
					return "";
				} else {
					// The bean's own message gets the "filtered out" suffix, so callers can show
					// it as is.
					return map.get("rtnmsg") + "，被过滤掉。";
				}
			} catch (Exception e) {
				// Any exception here becomes the generic data-error text: a bean that isn't an
				// IdictYwBus, a failing hook, or a null map.
				e.printStackTrace();
				return "数据错误！";
			}
		}
		return "";
	}

	/**
	 * 默认页面检查_系统方法
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importType
	 * @return
	 */
	private String innerCommonValidate(Table tableObj, String[] fieldArr,
			DbSvr dbsvr, String importType, Map param) {
		// Runs the shared database checks in order: duplicate, referenced values, parent, TE
		// same-name, then A6 version rules. It returns the first failure text, or "" when
		// everything passes.
		try {
			// The duplicate check comes first and its message gets the filtered-out suffix. The
			// referenced-value message below is returned without it.
			Map cqvMap0 = commonDealing.checkNotRepeatADD(tableObj, fieldArr, dbsvr);
			if ((cqvMap0.get("sucflag") + "").equalsIgnoreCase("false")) {
				return cqvMap0.get("msg") + "，被过滤掉。";
			}
			Map cqvMap = commonDealing.checkQuoteaVaiable(tableObj, fieldArr, dbsvr);
			if ((cqvMap.get("sucflag") + "").equalsIgnoreCase("false")) {
				return cqvMap.get("msg") + "";
			}
			// gl_period rows, and GL_Account rows in U3 imports, skip the parent check; the empty
			// branch is the skip.
			if (tableObj.getName().equalsIgnoreCase("gl_period")
					|| (tableObj.getName().equalsIgnoreCase("GL_Account") && importType
							.equalsIgnoreCase("U3"))) {
			} else {
				Map cqvMap1 = commonDealing.checkParent(tableObj, fieldArr,
						dbsvr);
				if ((cqvMap1.get("sucflag") + "").equalsIgnoreCase("false")) {
					return "上级数据输入错误或者不存在，被过滤掉。";
				}
			}
			// TE同名过滤
			if (importType.equalsIgnoreCase("TE")) {
				if (tableObj.getName().equalsIgnoreCase("CM_material")) {
					if ("0".equalsIgnoreCase(param.get("importRep") + "")) {
						List list = commonDealing.getList(
								"select 1 from CM_Material where cMatName=? and cSpec=?",
								new Object[] { fieldArr[1], fieldArr[5] }, dbsvr);
						if (list == null || list.isEmpty()) {
						} else {
							return "[名称]和[规格型号]重复，被过滤掉。";
						}
					}

				}
			}
			// ObjectUtils.toString gives "" for a null version, and then neither A6 rule below
			// applies.
			String versionCode = ObjectUtils.toString(
					AccountsUtil.getSysVertion().get("cwebversion"));
			// Column 23 is parsed as an integer. A blank or non-numeric cell throws
			// NumberFormatException and lands in the catch as a data error. Any value other than 1
			// counts as a non-service item, which needs a pricing method in column 18.
			if ("CM_Material".equalsIgnoreCase(tableObj.getName())
					&& versionCode.startsWith("A6")) {
				boolean isService = Integer.parseInt(fieldArr[23]) == 1;
				if (!isService) {
					String iCalWay = ObjectUtils.toString(fieldArr[18]);
					if ("".equalsIgnoreCase(iCalWay)) {
						return "[计价方式]不能为空!";
					}
				}
			}
			// For A6 versions, a storehouse with column 7 equal to "0" must have a non-blank
			// column 8.
			if ("CM_Storehouse".equalsIgnoreCase(tableObj.getName())
					&& versionCode.startsWith("A6")) {
				if ("0".equals(fieldArr[7])) {
					if (versionCode.startsWith("A6")) {
						if (StringUtils.isBlank(fieldArr[8])) {
							return "[零库存出库]为否时,[零出库控制方式]不能为空!";
						}
					}
				}
			}
		} catch (Exception e1) {
			// Any exception, such as a row too short for the fixed column positions above or a
			// failing query, is reported as the generic data error.
			return "数据错误！";
		}
		return "";
	}

	/**
	 * 科目数据导入入口
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importType
	 * @return
	 */
	private String innerCommonAccount(Table tableObj, String[] fieldArr,
			DbSvr dbsvr, String importType) {
		// Runs the same referenced-value and parent checks as innerCommonValidate. It leaves out
		// the duplicate check, the TE rule and the version rules, because account duplicates are
		// handled by the account path's own code.
		try {
			Map cqvMap = commonDealing.checkQuoteaVaiable(tableObj, fieldArr, dbsvr);
			if ((cqvMap.get("sucflag") + "").equalsIgnoreCase("false")) {
				return cqvMap.get("msg") + "";
			}
			if (tableObj.getName().equalsIgnoreCase("gl_period")
					|| (tableObj.getName().equalsIgnoreCase("GL_Account") && importType
							.equalsIgnoreCase("U3"))) {
			} else {
				Map cqvMap1 = commonDealing.checkParent(tableObj, fieldArr,
						dbsvr);
				if ((cqvMap1.get("sucflag") + "").equalsIgnoreCase("false")) {
					return "上级数据输入错误或者不存在，被过滤掉。";
				}
			}
		} catch (Exception e1) {
			return "数据错误！";
		}
		return "";
	}

	/**
	 * 页面基本格式检查
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param floagScal
	 * @return
	 */
	private Map pageValidate(Table tableObj, String[] fieldArr, DbSvr dbsvr,
			int[] floagScal, String[] fieldNames) {
		// Walks the fields in Table order and reads fieldArr at the same index. For each field it
		// checks required, web type, data type, special characters, then code/name rules, and
		// returns a "false" map with the first message. Only when every field passes is rtnflag
		// "true".
		HashMap map = new HashMap();
		for (int i = 0; i < tableObj.getField().size(); i++) {
			// A null cell becomes "" and other cells are trimmed. The trimmed copy is used only
			// for checking; fieldArr itself is left as it came.
			String value = fieldArr[i] == null ? "" : (fieldArr[i] + "").trim();
			Field field = (Field) tableObj.getField().get(i);
			String fwebtype = field.getWebtype();
			String fcnname = field.getCnname();
			String fname = field.getName();
			String fsize = field.getSize();
			String fnonull = field.getNonull();
			String fdatatype = field.getDatatype();
			// A required field ("Y" or "y") fails when its trimmed value is empty. For example, "
			// " counts as empty.
			if ((fnonull.equals("Y") || fnonull.equals("y"))
					&& value.length() == 0) {
				map.put("rtnflag", "false");
				map.put("rtnmsg", "[" + fcnname + "]不能为空!");
				return map;
			}
			String pvwt = pageValidateWebType(tableObj, fieldArr, fieldNames, value,
					fcnname, fwebtype, field);
			if (!pvwt.equals("")) {
				map.put("rtnflag", "false");
				map.put("rtnmsg", pvwt);

				return map;
			}
			// The index i is passed so the data-type check reads the matching entry of floagScal.
			String pvdt = pageValidateDataType(floagScal, value, fcnname,
					fdatatype, fsize, i);
			if (!pvdt.equals("")) {
				map.put("rtnflag", "false");
				map.put("rtnmsg", pvdt);

				return map;
			}
			// Memo fields skip the special-character check. CM_Material values use their own
			// character rule; every other table uses the common one.
			if (!fname.equalsIgnoreCase("cMemo")) {
				ObjectUtils.toString(
						AccountsUtil.getSysVertion().get("cwebversion"));
				String pvsc = "";
				if ("CM_Material".equalsIgnoreCase(tableObj.getName())) {
					pvsc = commonDealing.pageValidateMaterialSpecCode(value,
							fcnname);
				} else {
					pvsc = commonDealing.pageValidateSpecCode(value, fcnname);
				}
				if (!pvsc.equals("")) {
					map.put("rtnflag", "false");
					map.put("rtnmsg", pvsc);
					return map;
				}
			}
			String pvscan = "";
			pvscan = pageValidateSpecCodeAndName(value, fname, fcnname, tableObj);
			if (!pvscan.equals("")) {
				map.put("rtnflag", "false");
				map.put("rtnmsg", pvscan);
				return map;
			}
		}
		map.put("rtnflag", "true");
		return map;
	}

	/**
	 * 页面基本格式检查_走入口
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importFlag
	 * @return
	 */
	public Map fullValidate(Table tableObj, String[] fieldArr, DbSvr dbsvr,
			int importFlag, String importType, int[] floagScal, String[] fieldNames,
			Map param) {
		// A row may have more cells than the table has fields, and the extra cells are ignored. A
		// shorter row is rejected here, before any lookup could index past its end.
		HashMap rtnMap = new HashMap();
		if (tableObj.getField().size() > fieldArr.length) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "数据格式错误!");
			return rtnMap;
		}
		// Flag "0" means no U3 rewrite; the other locals stay "" unless the U3 step fills them.
		String flag = "0";
		String oldname = "";
		String oldcode = "";
		String changename = "";
		String replaceCode = "";
		String replaceName = "";
		String oldGUID = "";
		String nameIndex = "";
		String guidIndex = "";
		// Failure maps built from rtnMap keep this "0". The real flag and rewrite data are written
		// only into the success map at the end.
		rtnMap.put("flag", flag);
		// U3专用检查
		if (importType.equalsIgnoreCase("U3")) {
			// dealCodeNameArr returns the rewrite flag, the old and replacement code and name,
			// column indexes, and possibly a rewritten row under "Arr". Reading each value with
			// +"" turns a missing key into "null".
			Map dcna = validateUpload_U3.dealCodeNameArr(tableObj, fieldArr,
					fieldNames, dbsvr);
			flag = dcna.get("flag") + "";
			oldcode = dcna.get("oldcode") + "";
			oldname = dcna.get("oldname") + "";
			changename = dcna.get("changename") + "";
			replaceCode = dcna.get("replaceCode") + "";
			replaceName = dcna.get("replaceName") + "";
			oldGUID = dcna.get("oldGUID") + "";
			nameIndex = dcna.get("nameIndex") + "";
			guidIndex = dcna.get("guidIndex") + "";
			// Flags "1" to "4" replace the row with the rewritten array, so every later check sees
			// the rewritten values; any other flag keeps the original row.
			if (flag.equals("1")) {
				fieldArr = (String[]) dcna.get("Arr");
			} else if (flag.equals("2")) {
				fieldArr = (String[]) dcna.get("Arr");
			} else if (flag.equals("3")) {
				fieldArr = (String[]) dcna.get("Arr");
			} else if (flag.equals("4")) {
				fieldArr = (String[]) dcna.get("Arr");
			}
			// GL_Account rows in U3 imports get a usage check, which receives the whole rewrite
			// map.
			if (tableObj.getName().equalsIgnoreCase("GL_Account")) {
				Map dcna2 = validateUpload_U3.checkUseAcc_U3(flag, fieldArr,
						guidIndex, dbsvr, dcna);
				String rtnflagAu3 = "";
				rtnflagAu3 = dcna2.get("rtnflag") + "";
				if (rtnflagAu3.equalsIgnoreCase("false")) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", dcna2.get("rtnmsg") + "");
					return rtnMap;
				}
			}
		}
		// 基本检查
		// TE导入的CM_MatUnitRate不做业务方法检查
		if (!("CM_MatUnitRate".equalsIgnoreCase(tableObj.getName())
				&& "TE".equalsIgnoreCase(importType))) {
			String psib = pageSpecValidateInBus(tableObj, fieldArr, dbsvr);
			if (!psib.equals("")) {
				rtnMap.put("rtnflag", "false");
				// After a rewrite, the message is passed to getReplaceMsg together with the old
				// and replacement code and name. The same treatment is given to each failure
				// message below.
				if (!flag.equals("0")) {
					psib = validateUpload_U3.getReplaceMsg(psib, flag, oldcode,
							oldname, replaceCode, replaceName);
				}
				rtnMap.put("rtnmsg", psib);
				return rtnMap;
			}
		}
		// On failure, pageValidate's own map is returned. It carries rtnflag and rtnmsg but no
		// "flag" key.
		Map map = pageValidate(tableObj, fieldArr, dbsvr, floagScal, fieldNames);
		if (!(map.get("rtnflag") + "").equalsIgnoreCase("true")) {
			if (!flag.equals("0")) {
				String psib = map.get("rtnmsg") + "";
				psib = validateUpload_U3.getReplaceMsg(psib, flag, oldcode,
						oldname, replaceCode, replaceName);
				map.put("rtnmsg", psib);
			}
			return map;
		}
		// 系统检查
		String icv = innerCommonValidate(tableObj, fieldArr, dbsvr, importType,param);
		if (!icv.equals("")) {
			rtnMap.put("rtnflag", "false");
			if (!flag.equals("0")) {
				icv = validateUpload_U3.getReplaceMsg(icv, flag, oldcode,
						oldname, replaceCode, replaceName);
			}
			rtnMap.put("rtnmsg", icv);
			return rtnMap;
		}
		// Table-specific rules run only when a business class is configured. Any exception inside
		// them becomes the generic data error, which also covers parse failures in
		// innerSpecValidate and its helpers.
		if (tableObj.getYwclass() != null && !tableObj.getYwclass().equals("")) {
			try {
				Map cqvMap2 = innerSpecValidate(tableObj, fieldArr, dbsvr,
						importFlag, importType);
				if ((cqvMap2.get("sucflag") + "").equalsIgnoreCase("false")) {
					rtnMap.put("rtnflag", "false");
					String psib = cqvMap2.get("rtnmsg") + "";
					if (!flag.equals("0")) {
						psib = validateUpload_U3.getReplaceMsg(psib, flag,
								oldcode, oldname, replaceCode, replaceName);
					}
					// The filtered-out suffix is added after any rewrite of the message.
					rtnMap.put("rtnmsg", psib + "被过滤掉。");
					return rtnMap;
				}
				// On a pass the table check's message is kept. It is "" except for gl_period,
				// whose helper supplies its own map.
				rtnMap.put("rtnmsg", cqvMap2.get("rtnmsg") + "");
			} catch (Exception e) {
				e.printStackTrace();
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "数据错误！");
				return rtnMap;
			}
		}
		// The success map hands the caller the final flag, the name and GUID column indexes, the
		// changed name and the old GUID, so it can apply the U3 rewrite.
		rtnMap.put("rtnflag", "true");
		rtnMap.put("flag", flag);
		rtnMap.put("nameIndex", nameIndex);
		rtnMap.put("guidIndex", guidIndex);
		rtnMap.put("changename", changename);
		rtnMap.put("oldGUID", oldGUID);
		return rtnMap;
	}

	/**
	 * 科目数据页面检查_流程方法
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importFlag
	 * @param importType
	 * @return
	 */
	public Map fullValidateAccounts(Table tableObj, String[] fieldArr,
			DbSvr dbsvr, int importFlag, String importType, int[] floagScal,
			String[] fieldNames) {
		HashMap rtnMap = new HashMap();
		// Account rows must have exactly one cell per field; both extra and missing cells are
		// rejected.
		if (tableObj.getField().size() != fieldArr.length) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "数据格式错误!");
			return rtnMap;
		}
		String flag = "0";
		String oldname = "";
		String oldcode = "";
		String changename = "";
		String replaceCode = "";
		String replaceName = "";
		String oldGUID = "";
		String nameIndex = "";
		String guidIndex = "";
		rtnMap.put("flag", flag);
		// Unlike fullValidate, the account rewrite runs for every import type, not only U3. The
		// flag handling below matches fullValidate's.
		Map dcna = validateUpload_U3.dealAccountCodeArr(tableObj, fieldArr,
				fieldNames, dbsvr);
		flag = dcna.get("flag") + "";
		oldcode = dcna.get("oldcode") + "";
		oldname = dcna.get("oldname") + "";
		changename = dcna.get("changename") + "";
		replaceCode = dcna.get("replaceCode") + "";
		replaceName = dcna.get("replaceName") + "";
		oldGUID = dcna.get("oldGUID") + "";
		nameIndex = dcna.get("nameIndex") + "";
		guidIndex = dcna.get("guidIndex") + "";
		if (flag.equals("1")) {
			fieldArr = (String[]) dcna.get("Arr");
		} else if (flag.equals("2")) {
			fieldArr = (String[]) dcna.get("Arr");
		} else if (flag.equals("3")) {
			fieldArr = (String[]) dcna.get("Arr");
		} else if (flag.equals("4")) {
			fieldArr = (String[]) dcna.get("Arr");
		}

		// There is no business-bean hook on this path. Format checks run first, then
		// innerCommonAccount.
		Map map = pageValidate(tableObj, fieldArr, dbsvr, floagScal, fieldNames);
		if (!(map.get("rtnflag") + "").equalsIgnoreCase("true")) {
			if (!flag.equals("0")) {
				String psib = map.get("rtnmsg") + "";
				psib = validateUpload_U3.getReplaceMsg(psib, flag, oldcode,
						oldname, replaceCode, replaceName);
				map.put("rtnmsg", psib);
			}
			return map;
		}

		String icv = innerCommonAccount(tableObj, fieldArr, dbsvr, importType);
		if (!icv.equals("")) {
			rtnMap.put("rtnflag", "false");
			if (!flag.equals("0")) {
				icv = validateUpload_U3.getReplaceMsg(icv, flag, oldcode,
						oldname, replaceCode, replaceName);
			}
			rtnMap.put("rtnmsg", icv);
			return rtnMap;
		}

		rtnMap.put("rtnflag", "true");
		rtnMap.put("flag", flag);
		rtnMap.put("nameIndex", nameIndex);
		rtnMap.put("guidIndex", guidIndex);
		rtnMap.put("changename", changename);
		rtnMap.put("oldGUID", oldGUID);
		return rtnMap;
	}

	/**
	 * 科目数据导入
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importFlag
	 * @param importType
	 * @return
	 */
	public Map accountSpecValidate(Table tableObj, String[] fieldArr,
			DbSvr dbsvr, int importFlag, String importType) {
		// Only GL_Account rows are checked, with sucflag/rtnmsg keys; rows from any other table
		// pass straight through.
		Map rtnMap = new HashMap();
		if (tableObj.getName().equalsIgnoreCase("GL_Account")) {
			int codeIndex = 0;
			int nameIndex = 0;
			int cParentIDIndex = 0;
			// Finds the columns of the code, name and parent ID. A column that is absent leaves
			// its index at 0, so that lookup reads column 0.
			for (int i = 0; i < tableObj.getField().size(); i++) {
				Field field = (Field) tableObj.getField().get(i);
				if (field.getName().equalsIgnoreCase("cCode")) {
					codeIndex = i;
				}
				if (field.getName().equalsIgnoreCase("cName")) {
					nameIndex = i;
				}
				if (field.getName().equalsIgnoreCase("cParentID")) {
					cParentIDIndex = i;
				}
			}

			StringBuffer sql_Acc_Code = new StringBuffer();
			StringBuffer sql_Acc_Name = new StringBuffer();
			sql_Acc_Code.append(
					"select cCode from GL_Account where cCode=?");
			List listCode = commonDealing.getList(sql_Acc_Code.toString(),
					new Object[] { fieldArr[codeIndex] }, dbsvr);
			if (listCode != null && !listCode.isEmpty()) {
				String codeTest = "";
				// Rows returned by the query are compared again with exact String.equals. A row
				// the database matched but whose text differs in Java, for example by case, is not
				// treated as a duplicate.
				for (int i = 0; i < listCode.size(); i++) {
					Map map = (Map) listCode.get(i);
					codeTest = map.get("cCode") + "";
					if ((fieldArr[codeIndex] + "").equals(codeTest)) {
						rtnMap.put("sucflag", "false");
						rtnMap.put("rtnmsg", "代码重复！");
						return rtnMap;
					}
				}
			}
			// A name may repeat under different parents; it is rejected only when another account
			// with the same name has the same cParentID.
			sql_Acc_Name.append(
					"select cName from GL_Account where cName=?")
					.append(" and cParentID=?");
			List listName = commonDealing.getList(sql_Acc_Name.toString(),
					new Object[] { fieldArr[nameIndex], fieldArr[cParentIDIndex] },
					dbsvr);
			if (listName != null && !listName.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "名称重复！");
				return rtnMap;
			}
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("rtnmsg", "");
		return rtnMap;
	}

	/**
	 * 页面检查_页面SPEED+编码/名称等
	 * 
	 * @param value
	 * @param fname
	 * @param fcnname
	 * @param tableObj
	 * @return
	 */
	private String pageValidateSpecCodeAndName(String value, String fname,
			String fcnname, Table tableObj) {
		// Code columns (cCode outside gl_vouchertype, cBankCode, cMatCode) must pass IsCode. Name
		// columns, and cCode of gl_vouchertype, must pass IsName. Any other field returns "".
		if ((fname.equalsIgnoreCase("cCode") && !tableObj.getName()
				.equalsIgnoreCase("gl_vouchertype"))
				|| fname.equalsIgnoreCase("cBankCode")
				|| fname.equalsIgnoreCase("cMatCode")) {
			if (!commonDealing.IsCode(value, tableObj.getName())) {
				// GL_Account gets a message naming the allowed characters; other tables get the
				// general wording.
				if (tableObj.getName().equalsIgnoreCase("GL_Account")) {
					return "[" + fcnname + "]中字符必须是数字/字母!";
				} else {
					return "[" + fcnname + "]中字符不符合规范!";
				}
			}
		} else if (fname.equalsIgnoreCase("cName")
				|| fname.equalsIgnoreCase("cBankName")
				|| fname.equalsIgnoreCase("cMatName")
				|| (fname.equalsIgnoreCase("cCode") && tableObj.getName()
						.equalsIgnoreCase("gl_vouchertype"))) {
			if (!commonDealing.IsName(value, tableObj.getName())) {
				return "[" + fcnname + "]中字符不符合规范!";
			}
		}
		return "";
	}

	/**
	 * 页面检查_数据类型_wev_type
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param fieldNames
	 * @param value
	 * @param fcnname
	 * @param fwebtype
	 * @param field
	 * @return
	 */
	private String pageValidateWebType(Table tableObj, String[] fieldArr,
			String[] fieldNames, String value, String fcnname, String fwebtype,
			Field field) {
		// Each web type is compared against a different literal, so at most one of the three
		// checks applies to a field.
		if (fwebtype.equalsIgnoreCase("calendar")) {
			if (!commonDealing.IsDate(value))/*
											 * 判断日期是否符合要求
											 */{
				return "[" + fcnname + "]输入错误!";
			}
		}
		if (fwebtype.equalsIgnoreCase("co")) {
			// A GL_Currency precision of 0 is allowed only for the native currency. The row's
			// iNative value, found by matching header names in fieldNames (same order as fieldArr), must
			// be "1". Without an iNative column the value stays "" and 0 is rejected.
			if (field.getName().equalsIgnoreCase("iPrecision")
					&& tableObj.getName().equalsIgnoreCase("GL_Currency")
					&& value.equals("0")) {
				String ciNative = "";
				for (int k = 0; k < fieldNames.length; k++) {
					if (fieldNames[k].equalsIgnoreCase("iNative")) {
						ciNative = fieldArr[k];
					}
				}
				if (!ciNative.equals("1")) {
					return "[" + fcnname + "]输入错误!";
				}
			} else {
				// A combo field that is not required skips IsCo entirely, so any value, including
				// "", passes here.
				String fnonull = field.getNonull();
				if ("y".equalsIgnoreCase(fnonull)) {
					if (!commonDealing.IsCo(value, field)) {
						return "[" + fcnname + "]输入错误!";
					}
				}
			}
		}
		// Combo-box fields are checked with IsCb whether or not they are required.
		if (fwebtype.equalsIgnoreCase("cb")) {
			if (!commonDealing.IsCb(value, field)) {
				return "[" + fcnname + "]输入错误!";
			}
		}
		return "";
	}

	/**
	 * 页面检查_数据类型_类型检查
	 * 
	 * @param floagScal
	 * @param value
	 * @param fcnname
	 * @param fdatatype
	 * @param fsize
	 * @param i
	 * @return
	 */
	private String pageValidateDataType(int[] floagScal, String value,
			String fcnname, String fdatatype, String fsize, int i) {
		// Data types "0" and "1" are limited to fsize in the units length2 counts, which the
		// message calls bytes. A non-numeric fsize makes parseInt throw, and that exception is not
		// caught here.
		if ((fdatatype.equals("0") || fdatatype.equals("1"))
				&& commonDealing.length2(value) > Integer.parseInt(fsize)) {
			System.out.println(value);
			return "[" + fcnname + "]的长度不能超过" + fsize + "个字节!";
		}
		if (fdatatype.equals("1")) {
			if (!commonDealing.IsInt(value))/*
											 * 判断是不是整数大于等于零及非负数
											 */{
				return "[" + fcnname + "]中必须是大于等于0的整数!";
			}
		}
		// Data type "2" is a decimal. The integer part may have at most 21 minus the field's scale
		// digits, capped at 12, and the fraction at most 6. A scale of 2 gives 19, which is capped
		// to 12; a scale of 10 gives 11.
		if (fdatatype.equals("2")) {
			int a = 21 - floagScal[i];
			int b = 6;
			if (a > 12) {
				a = 12;
			}
			// A value with more than 6 decimals is first rounded half-up to 6, so "1.1234567" is
			// checked as "1.123457" and passes. Only the local copy is rounded.
			String[] arr = value.split("\\.");
			if (arr.length == 2) {
				if (arr[1].length() > b) {
					value = MathUtil.toBigDecimal(value)
							.setScale(6, BigDecimal.ROUND_HALF_UP).toString();
				}
			}
			if (!commonDealing.IsFloat(value, a, b))/*
													 * 判断整数/小数大小
													 */{
				return "[" + fcnname + "]中必须是非负整数或者非负小数，" + "小数位数不能超过" + b
						+ "位/整数位数不能超过" + a + "位!";
			}
		}
		return "";
	}

	/**
	 * 页面检查_业务方法_银行UFT8
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importFlag
	 * @return
	 */
	private String innerSpecValidate_CM_EmployeeLine(Table tableObj,
			String[] fieldArr, DbSvr dbsvr, int importFlag) {
		// Uses fixed column positions: 0 is the employee, 1 the paying bank GUID, 2 the bank
		// account. A blank account passes with no further checks.
		StringBuffer msg = new StringBuffer();
		if (fieldArr[2] == null || (fieldArr[2] + "").trim().equals("")) {
			return "";
		}
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select cGUID,iFixLength,iLength from WA_Bank where cGUID =?");
		// The bank must exist in WA_Bank; only the first returned row is used.
		List list = commonDealing.getList(sql.toString(),
				new Object[] { fieldArr[1] }, dbsvr);
		if (list == null || list.isEmpty()) {
			return "[代发银行]不存在";
		}
		Map map = (Map) list.get(0);
		// When the bank has iFixLength "1", the trimmed account length must equal iLength. With
		// iLength 16, a 15-character account is rejected with "must be 16 digits". A non-numeric
		// iLength throws, and the caller turns it into a data error.
		if ((map.get("iFixLength") + "").equals("1")) {
			int length = Integer.parseInt(map.get("iLength") + "");
			if (length != fieldArr[2].trim().length()) {
				msg.append("[银行账号]长度必须为").append(length).append("位");
				return msg.toString();
			}
		}
		// The same employee may not be linked to the same bank twice.
		StringBuffer sql2 = new StringBuffer();
		sql2.append(
				"select cBankGUID from CM_EmployeeLine where cEmployeeGUID =?")
				.append("  and cBankGUID=?");
		List list2 = commonDealing.getList(sql2.toString(),
				new Object[] { fieldArr[0], fieldArr[1] }, dbsvr);
		if (list2 != null && !list2.isEmpty()) {
			return "[代发银行]不能重复";
		}
		// An account number may appear only once across all employee lines. This lookup uses the
		// untrimmed cell, while the length test above used the trimmed one.
		StringBuffer sql3 = new StringBuffer();
		sql3.append("select cGUID  from CM_EmployeeLine where cBankAccount =?");
		List list3 = commonDealing.getList(sql3.toString(),
				new Object[] { fieldArr[2] }, dbsvr);
		if (list3 != null && !list3.isEmpty()) {
			return "[银行账号]不能重复";
		}

		return "";
	}

	/**
	 * 页面检查_业务方法_cm_position
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importFlag
	 * @return
	 */
	private String innerSpecValidate_CM_Position(Table tableObj,
			String[] fieldArr, DbSvr dbsvr, int importFlag) {
		// Finds the store and name by field name; a column that is absent stays "". checkClassDate
		// returning false is reported as a duplicate name within that store.
		String cStore = "";
		String cName = "";
		for (int i = 0; i < tableObj.getField().size(); i++) {
			Field field = (Field) tableObj.getField().get(i);
			if (field.getName().equalsIgnoreCase("cStoreGUID")) {
				cStore = fieldArr[i];
			}
			if (field.getName().equalsIgnoreCase("cName")) {
				cName = fieldArr[i];
			}
		}
		if (!commonDealing.checkClassDate("CM_Position", "cStoreGUID", "cName",
				cStore, cName, dbsvr)) {
			return "[名称]不能重复";
		}
		return "";
	}

	/**
	 * 页面检查_业务方法_基本计量单位
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importFlag
	 * @return
	 */
	private String innerSpecValidate_CM_Unit(Table tableObj, String[] fieldArr,
			DbSvr dbsvr, int importFlag) {
		// The unit name must be unique within its class. The conversion rate is then limited to
		// the number of decimals held in the preference row.
		String cName = "";
		String iChangeRate = "";
		String cClassGUID = "";
		for (int i = 0; i < tableObj.getField().size(); i++) {
			Field field = (Field) tableObj.getField().get(i);
			if (field.getName().equalsIgnoreCase("iChangeRate")) {
				iChangeRate = fieldArr[i];
			}
			if (field.getName().equalsIgnoreCase("cName")) {
				cName = fieldArr[i];
			}
			if (field.getName().equalsIgnoreCase("cClassGUID")) {
				cClassGUID = fieldArr[i];
			}
		}
		if (!commonDealing.checkClassDate("CM_Unit", "cClassGUID", "cName",
				cClassGUID, cName, dbsvr)) {
			return "[名称]不能重复";
		}
		HashMap map = innerSpecValidate_CM_Unit_dealRate(
				"select * from AOS_PREF_VALUE where ccode='U3_ST_ChangePrecision'",
				"cvalue", iChangeRate, dbsvr);
		if ((map.get("rtnflag") + "").equalsIgnoreCase("false")) {
			return map.get("rtnmsg") + "";
		}
		return "";
	}

	/**
	 * innerSpecValidate_CM_Unit检查方法
	 * 
	 * @param sql
	 * @param field
	 * @param rate
	 * @param dbsvr
	 * @return
	 */
	private HashMap innerSpecValidate_CM_Unit_dealRate(String sql, String field,
			String rate, DbSvr dbsvr) {
		// Reads the limit from the first row's column. An empty result or a non-integer value
		// throws here, and fullValidate's catch reports it as a data error.
		HashMap rtnMap = new HashMap();
		// 检查换算率的小数位数
		rate = rate.trim();
		List list = commonDealing.getList(sql, dbsvr);
		String lengthStr = (((Map) list.get(0)).get(field) + "").trim();
		int length = Integer.parseInt(lengthStr);
		// With a limit of 4, "2.12345" fails with 5 decimals, while "2.1234" and "3" pass.
		String[] Arr = rate.split("\\.");
		if (Arr.length > 1) {
			if (Arr[1].length() > length) {
				rtnMap.put("rtnmsg",
						"[换算率]的小数位数不能超过" + length + "位");
				rtnMap.put("rtnflag", "false");
				return rtnMap;
			}
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * 页面基本格式检查_业务方法_气派入口
	 * 
	 * @param tableObj
	 * @param fieldArr
	 * @param dbsvr
	 * @param importFlag
	 * @return
	 */
	private Map innerSpecValidate(Table tableObj, String[] fieldArr,
			DbSvr dbsvr, int importFlag, String importType) {
		// Chooses one branch by table name, returns sucflag "false" with the first message on
		// failure, and ends with sucflag "true" for tables with no branch or rows that pass.
		HashMap rtnMap = new HashMap();
		StringBuffer msg = new StringBuffer();
		if (tableObj.getName().equalsIgnoreCase("CM_EmployeeLine")) {
			String ispvEMP = innerSpecValidate_CM_EmployeeLine(tableObj,
					fieldArr, dbsvr, importFlag);
			if (!ispvEMP.equals("")) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", ispvEMP);
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("CM_Position")) {
			String ispvPOS = innerSpecValidate_CM_Position(tableObj, fieldArr,
					dbsvr, importFlag);
			if (!ispvPOS.equals("")) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", ispvPOS);
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("CM_Unit")) {
			String ispvUNI = innerSpecValidate_CM_Unit(tableObj, fieldArr,
					dbsvr, importFlag);
			if (!ispvUNI.equals("")) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", ispvUNI);
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("CM_Material")) {
			// 库存计量单位、采购计量单位、销售计量单位须与基本计量单位（cUnitGUID）属于同一计量单位组且已启用
			String cUnitGUID = "";
			String cStkUnitID = "";
			String cPuUGUID = "";
			String cSaUGUID = "";
			for (int i = 0; i < tableObj.getField().size(); i++) {
				Field field = (Field) tableObj.getField().get(i);
				if (field.getName().equalsIgnoreCase("cUnitGUID")) {
					cUnitGUID = fieldArr[i];
				}
				if (field.getName().equalsIgnoreCase("cStkUnitID")) {
					cStkUnitID = fieldArr[i];
				}
				if (field.getName().equalsIgnoreCase("cPuUGUID")) {
					cPuUGUID = fieldArr[i];
				}
				if (field.getName().equalsIgnoreCase("cSaUGUID")) {
					cSaUGUID = fieldArr[i];
				}
			}
			// 库存计量单位
			StringBuffer sql1 = new StringBuffer();
			// The inner select finds the base unit's class. A unit passes only if it has that
			// class, has iStatus 1, and has the given GUID. The purchase and sales checks below
			// use the same query.
			sql1.append("select cGUID from  CM_Unit where CM_Unit.cClassGUID = ")
					.append("(select cClassGUID  from CM_Unit  where cGUID=?")
					.append(") and CM_Unit.iStatus=1 and CM_Unit.cGUID=?");
			List list1 = commonDealing.getList(sql1.toString(),
					new Object[] { cUnitGUID, cStkUnitID }, dbsvr);
			if (list1 == null || list1.isEmpty()) {
				rtnMap.put("sucflag", "false");
				msg.append("[库存计量单位]录入错误");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}
			// 采购计量单位
			StringBuffer sql2 = new StringBuffer();
			sql2.append("select cGUID from  CM_Unit where CM_Unit.cClassGUID = ")
					.append("(select cClassGUID  from CM_Unit  where cGUID=?")
					.append(") and CM_Unit.iStatus=1 and CM_Unit.cGUID=?");
			List list2 = commonDealing.getList(sql2.toString(),
					new Object[] { cUnitGUID, cPuUGUID }, dbsvr);
			if (list2 == null || list2.isEmpty()) {
				rtnMap.put("sucflag", "false");
				msg.append("[采购计量单位]录入错误");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}
			// 销售计量单位
			StringBuffer sql3 = new StringBuffer();
			sql3.append("select cGUID from  CM_Unit where CM_Unit.cClassGUID = ")
					.append("(select cClassGUID  from CM_Unit  where cGUID=?")
					.append(") and CM_Unit.iStatus=1 and CM_Unit.cGUID=?");
			List list3 = commonDealing.getList(sql3.toString(),
					new Object[] { cUnitGUID, cSaUGUID }, dbsvr);
			if (list3 == null || list3.isEmpty()) {
				rtnMap.put("sucflag", "false");
				msg.append("[销售计量单位]录入错误");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("CM_MatStkQTY")) {
			// 安全库存必须在最低、最高库存间
			String iLowQTY = "";
			String iTopQTY = "";
			String iBestQTY = "";
			String cStoreGUID = "";
			String cMatGUID = "";
			for (int i = 0; i < tableObj.getField().size(); i++) {
				Field field = (Field) tableObj.getField().get(i);
				if (field.getName().equalsIgnoreCase("iLowQTY")) {
					iLowQTY = fieldArr[i];
				}
				if (field.getName().equalsIgnoreCase("iTopQTY")) {
					iTopQTY = fieldArr[i];
				}
				if ("iBestQTY".equalsIgnoreCase(field.getName())) {
					iBestQTY = fieldArr[i];
				}
				if (field.getName().equalsIgnoreCase("cStoreGUID")) {
					cStoreGUID = fieldArr[i];
				}
				if (field.getName().equalsIgnoreCase("cMatGUID")) {
					cMatGUID = fieldArr[i];
				}
			}
			// At least one of the lowest and highest quantity must be given; the safety quantity
			// may be blank.
			if (iLowQTY.equals("") && iTopQTY.equals("")) {
				rtnMap.put("sucflag", "false");
				msg.append("最高/最低库存不能全为空");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}
			// Splitting on "." separates the integer and fraction digits. A blank value splits to
			// one empty part, so the fraction tests below do not apply to it.
			String[] iLowQTYArr = iLowQTY.split("\\.");
			String[] iTopQTYArr = iTopQTY.split("\\.");
			String[] iBestQTYArr = iBestQTY.split("\\.");
			Double iLowQTYDb = 0.0;
			Double iTopQTYDb = 0.0;
			Double iBestQTYDb = 0.0;
			// The lowest and highest quantities are limited to the material's own precision. A
			// result that is not an integer makes parseInt throw, which the caller reports as a
			// data error.
			int matpre = Integer.parseInt(ObjectUtils.toString(dbsvr.getStringResult(
					"select iprecision from cm_material where cguid=?", new Object[] { cMatGUID })));


			// With a precision of 2, "10.125" is rejected. The safety quantity has a fixed limit
			// of 4 decimals instead.
			if (iLowQTYArr.length > 1 && iLowQTYArr[1].length() > matpre) {
				rtnMap.put("sucflag", "false");
				msg.append("[最低库存]小数位数长度不能超过" + matpre + "位");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}
			if (iTopQTYArr.length > 1 && iTopQTYArr[1].length() > matpre) {
				rtnMap.put("sucflag", "false");
				msg.append("[最高库存]小数位数长度不能超过" + matpre + "位");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}
			if (iBestQTYArr.length > 1 && iBestQTYArr[1].length() > 4) {
				rtnMap.put("sucflag", "false");
				msg.append("[安全库存]小数位数长度不能超过4位");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}

			// Each given quantity may have at most 12 integer characters before it is parsed. A
			// blank one stays 0.0.
			if (!iLowQTY.equals("")) {
				if (iLowQTYArr[0].length() > 12) {
					rtnMap.put("sucflag", "false");
					msg.append("[最低库存]整数位数长度不能超过12位");
					rtnMap.put("rtnmsg", msg.toString());
					return rtnMap;
				}
				iLowQTYDb = Double.parseDouble(iLowQTY);
			}
			if (!iTopQTY.equals("")) {
				if (iTopQTYArr[0].length() > 12) {
					rtnMap.put("sucflag", "false");
					msg.append("[最高库存]整数位数长度不能超过12位");
					rtnMap.put("rtnmsg", msg.toString());
					return rtnMap;
				}
				iTopQTYDb = Double.parseDouble(iTopQTY);
			}
			if (!iBestQTY.equals("")) {
				if (iBestQTYArr[0].length() > 12) {
					rtnMap.put("sucflag", "false");
					msg.append("[安全库存]整数位数长度不能超过12位");
					rtnMap.put("rtnmsg", msg.toString());
					return rtnMap;
				}
				iBestQTYDb = Double.parseDouble(iBestQTY);
				// An empty low quantity stays 0.0 here; an empty top quantity sets no upper bound.
				if (iBestQTYDb < iLowQTYDb || (!iTopQTY.equals("") && iBestQTYDb > iTopQTYDb)) {
					rtnMap.put("sucflag", "false");
					msg.append("[安全库存]必须在[最低库存]与[最高库存]之间");
					rtnMap.put("rtnmsg", msg.toString());
					return rtnMap;
				}
			}
			// A blank highest quantity leaves iTopQTYDb at 0.0. The inner test makes sure that
			// this does not reject every non-zero lowest quantity.
			if (iLowQTYDb > iTopQTYDb) {
				if (!iLowQTY.equalsIgnoreCase("") && !iTopQTY.equalsIgnoreCase("")) {
					rtnMap.put("sucflag", "false");
					msg.append("[最低库存]不能超过[最高库存]");
					rtnMap.put("rtnmsg", msg.toString());
					return rtnMap;
				}
			}
			// Only one stock-limit row is allowed per material and store.
			StringBuffer sql = new StringBuffer();
			sql.append(
					"select cGUID from  CM_MatStkQTY where cMatGUID=?")
					.append(" and cStoreGUID=?");
			List list = commonDealing.getList(sql.toString(),
					new Object[] { cMatGUID, cStoreGUID }, dbsvr);
			if (list == null || list.isEmpty()) {
			} else {
				rtnMap.put("sucflag", "false");
				msg.append("同一个物品[仓库]不能重复");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("gl_vouchertype"))/*
																			 * 凭证类别客户端校验
																			 */
		{
			IdictYwBus ywbus = null;
			// The bean is looked up outside the try, so a lookup or cast failure escapes to
			// fullValidate's catch. The currency, exchange-rate and bank-line branches below are
			// built the same way.
			ywbus = (IdictYwBus) Context.getBean(tableObj.getYwclass());
			String[] dictItemArr = fieldArr;
			Map ywMap;
			try {
				// addItem is used here only for its returned flag. An exception is printed and the
				// row then fails with sucflag "false".
				ywMap = ywbus.addItem(tableObj, dictItemArr, dbsvr);
				String rtnflag = ywMap.get("rtnflag") + "";
				if (!rtnflag.equalsIgnoreCase("true")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", "限制科目中存在禁用或者无效数据");
					return rtnMap;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "数据错误！");
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("gl_cashflowitem")) {
			// The name must be unique among leaf cash-flow items (iLeaf=1). The table name in the
			// SQL is this table's own name.
			String cName = "";
			String sql_2 = "";
			for (int i = 0; i < tableObj.getField().size(); i++) {
				Field field = (Field) tableObj.getField().get(i);
				if (field.getName().equalsIgnoreCase("cName")) {
					cName = fieldArr[i];
				}
			}
			sql_2 = "select cCode ,cName from  " + tableObj.getName()
					+ " where iLeaf=1 and cName=?";
			List rows_2 = commonDealing.getList(sql_2, new Object[] { cName },
					dbsvr);
			if (rows_2 != null && !rows_2.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "名称重复！");
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("GL_Currency")) {
			IdictYwBus ywbus = null;
			ywbus = (IdictYwBus) Context.getBean(tableObj.getYwclass());
			String[] dictItemArr = fieldArr;
			Map ywMap;
			try {
				// For currencies, and for exchange rates and bank lines below, a failed addItem
				// returns the bean's own message rather than a fixed one.
				ywMap = ywbus.addItem(tableObj, dictItemArr, dbsvr);
				String rtnflag = ywMap.get("rtnflag") + "";
				if (!rtnflag.equalsIgnoreCase("true")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", ywMap.get("rtnmsg") + "");
					return rtnMap;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "数据错误！");
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("GL_ExchangRate")) {
			IdictYwBus ywbus = null;
			ywbus = (IdictYwBus) Context.getBean(tableObj.getYwclass());
			String[] dictItemArr = fieldArr;
			Map ywMap;
			try {
				ywMap = ywbus.addItem(tableObj, dictItemArr, dbsvr);
				String rtnflag = ywMap.get("rtnflag") + "";
				if (!rtnflag.equalsIgnoreCase("true")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", ywMap.get("rtnmsg") + "");
					return rtnMap;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "数据错误！");
				return rtnMap;
			}
		}

		else if (tableObj.getName().equalsIgnoreCase("CM_BankLine")) {
			IdictYwBus ywbus = null;
			ywbus = (IdictYwBus) Context.getBean(tableObj.getYwclass());
			String[] dictItemArr = fieldArr;
			Map ywMap;
			try {
				ywMap = ywbus.addItem(tableObj, dictItemArr, dbsvr);
				String rtnflag = ywMap.get("rtnflag") + "";
				if (!rtnflag.equalsIgnoreCase("true")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", ywMap.get("rtnmsg") + "");
					return rtnMap;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "数据错误！");
				return rtnMap;
			}
		} else if (tableObj.getName().equalsIgnoreCase("gl_period")) {
			// The period helper's map is returned as is, so its sucflag and rtnmsg keys decide the
			// result.
			Map valiMap = validateUpload_GL_Period.innerSpecValidate_GL_period(
					tableObj, fieldArr, dbsvr, importFlag, importType);
			return valiMap;
		} else if (tableObj.getName().equalsIgnoreCase("CM_Customer")
				|| tableObj.getName().equalsIgnoreCase("CM_Supplier")) {
			// The registration number's length, untrimmed, must be 0, 15, 17, 18 or 20 characters.
			// For example, a 16-character value fails.
			for (int i = 0; i < tableObj.getField().size(); i++) {
				Field field = (Field) tableObj.getField().get(i);
				if (field.getName().equalsIgnoreCase("cRegCode")) {
					if (fieldArr[i].length() != 15
							&& fieldArr[i].length() != 17
							&& fieldArr[i].length() != 18
							&& fieldArr[i].length() != 20
							&& fieldArr[i].length() != 0) {
						rtnMap.put("sucflag", "false");
						msg.append("纳税人登记号不合法");
						rtnMap.put("rtnmsg", msg.toString());
						return rtnMap;
					}
				}
			}
		} else if (tableObj.getName().equalsIgnoreCase("GL_Account")) {
			// Rows that reach here through fullValidate get the same code and name-under-parent
			// checks as accountSpecValidate, with the same default of column 0 when a column is
			// absent.
			int codeIndex = 0;
			int nameIndex = 0;
			int cParentIDIndex = 0;
			for (int i = 0; i < tableObj.getField().size(); i++) {
				Field field = (Field) tableObj.getField().get(i);
				if (field.getName().equalsIgnoreCase("cCode")) {
					codeIndex = i;
				}
				if (field.getName().equalsIgnoreCase("cName")) {
					nameIndex = i;
				}
				if (field.getName().equalsIgnoreCase("cParentID")) {
					cParentIDIndex = i;
				}
			}

			StringBuffer sql_Acc_Code = new StringBuffer();
			StringBuffer sql_Acc_Name = new StringBuffer();
			sql_Acc_Code.append(
					"select cCode from GL_Account where cCode=?");
			List listCode = commonDealing.getList(sql_Acc_Code.toString(),
					new Object[] { fieldArr[codeIndex] }, dbsvr);
			if (listCode != null && !listCode.isEmpty()) {
				String codeTest = "";
				for (int i = 0; i < listCode.size(); i++) {
					Map map = (Map) listCode.get(i);
					codeTest = map.get("cCode") + "";
					if ((fieldArr[codeIndex] + "").equals(codeTest)) {
						rtnMap.put("sucflag", "false");
						rtnMap.put("rtnmsg", "代码重复！");
						return rtnMap;
					}
				}
			}
			sql_Acc_Name.append(
					"select cName from GL_Account where cName=?")
					.append(" and cParentID=?");
			List listName = commonDealing.getList(sql_Acc_Name.toString(),
					new Object[] { fieldArr[nameIndex], fieldArr[cParentIDIndex] },
					dbsvr);
			if (listName != null && !listName.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("rtnmsg", "名称重复！");
				return rtnMap;
			}
		}

		// Reached by every passing branch except gl_period, and by tables that have no branch at
		// all.
		rtnMap.put("sucflag", "true");
		rtnMap.put("rtnmsg", "");
		return rtnMap;
	}

	public static void main(String[] args) {
	}

}
