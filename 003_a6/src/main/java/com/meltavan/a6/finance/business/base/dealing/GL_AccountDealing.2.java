package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.a6.finance.business.base.service.DictService;
import com.meltavan.platform.db.DbSvr;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GL_AccountDealing {
	private DictService checkuseservice;
	private DictManager dictManager;

	/**
	 * Checks whether the children of a valid non-leaf source account can be copied under a valid
	 * leaf target account. It returns "sucflag" and "msg" on failure; on success it returns the
	 * GUIDs and attributes used for the copy. The first failing check wins, so the order of checks
	 * decides which message the user sees.
	 */
	private Map checkCopyAll(String incode, String outcode, String ch1, String ch2) {
		Map map = new HashMap();
		StringBuffer sql_1 = new StringBuffer();
		StringBuffer sql_2 = new StringBuffer();
		String outGuid = ""; // 目标科目GUID
		String inGuid = ""; // 源科目GUID
		String inFullName = ""; // 源科目FullName
		String outFullName = ""; // 目标科目FullName
		String outcAcctTypeGUID = ""; // 目标科目AcctTypeGUID
		int outLevel = 0; // 目标科目级次
		int inLevel = 0; // 源科目级次
		String inCCurGUID = ""; // 源科目外币种类GUID
		String outCCurGUID = ""; // 目标科目外币种类GUID
		String inCUOMGUID = ""; // 源科目计量单位GUID
		String outCUOMGUID = ""; // 目标科目计量单位GUID
		String outIAdjustRate = ""; // 目标科目汇率调整标记
		String outIBalanceDir = ""; // 目标科目余额方向
		sql_1.append("select * from GL_Account where cCode=?");
		sql_1.append(" and ileaf=0 and iStatus=1");
		sql_2.append("select * from GL_Account where cCode=?");
		sql_2.append(" and ileaf=1 and iStatus=1");
		List list_1 = getList(sql_1.toString(), new Object[] { incode });
		if (list_1 == null || list_1.isEmpty()) {
			map.put("sucflag", "false");
			map.put("msg", "必须从有效非末级科目复制到有效末级科目!");
			return map;
		}
		Map mapin = (Map) list_1.get(0);
		inGuid = mapin.get("cGUID") + "";
		inLevel = Integer.parseInt(mapin.get("iLevel") + "");
		inFullName = mapin.get("cFullName") + "";
		// A missing or null column concatenates to the text "null", so it is normalised to ""
		// here. The later unit and currency comparisons rely on that.
		inCCurGUID = (mapin.get("cCurGUID") + "").equalsIgnoreCase("null") ? "" : mapin.get("cCurGUID") + "";
		inCUOMGUID = (mapin.get("cUOMGUID") + "").equalsIgnoreCase("null") ? "" : mapin.get("cUOMGUID") + "";
		List list_2 = getList(sql_2.toString(), new Object[] { outcode });
		if (list_2 == null || list_2.isEmpty()) {
			map.put("sucflag", "false");
			map.put("msg", "必须从有效非末级科目复制到有效末级科目!");
			return map;
		}
		Map mapout = (Map) list_2.get(0);
		outGuid = ((Map) list_2.get(0)).get("cGUID") + ""; // 目标科目GUID
		outLevel = Integer.parseInt(mapout.get("iLevel") + ""); // 目标科目级次
		outFullName = mapout.get("cFullName") + ""; // 目标科目FullName
		outcAcctTypeGUID = mapout.get("cAcctTypeGUID") + ""; // 目标科目AcctTypeGUID
		outCCurGUID = (mapout.get("cCurGUID") + "").equalsIgnoreCase("null") ? "" : mapout.get("cCurGUID") + "";
		outCUOMGUID = (mapout.get("cUOMGUID") + "").equalsIgnoreCase("null") ? "" : mapout.get("cUOMGUID") + "";
		outIAdjustRate = (mapout.get("iAdjustRate") + "").equalsIgnoreCase("null") ? "0"
				: mapout.get("iAdjustRate") + "";
		outIBalanceDir = (mapout.get("iBalanceDir") + "").equalsIgnoreCase("null") ? "0"
				: mapout.get("iBalanceDir") + "";
		// 目标科目不能是源科目的下级科目
		if (incode.length() < outcode.length()) {
			// This is a prefix test. With source "1001" and target "100101", the first four
			// characters match, so the target lies under the source and is rejected.
			String testInOutcode = outcode.substring(0, incode.length());
			if (incode.equals(testInOutcode)) {
				map.put("sucflag", "false");
				map.put("msg", "目标科目不能是源科目的下级科目!");
				return map;
			}
		}
		// 目标科目有效性
		Map chMap = checkUse_GL_AccountAdd_0(outGuid);
		String flag = chMap.get("rtnflag") + "";
		String msg = chMap.get("rtnmsg") + "";
		if (flag.equalsIgnoreCase("false")) {
			map.put("sucflag", "false");
			map.put("msg", msg);
			return map;
		}

		// 编码方案
		String sqlParameter = "select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' order by iLevel";
		List listParameter = getList(sqlParameter);
		// With no coding scheme, or with both accounts on the same level, child levels map one to
		// one and no length comparison is needed.
		if (listParameter == null || listParameter.isEmpty() || inLevel == outLevel) {
		} else {
			if (inLevel > outLevel) {
				int nextinLevel = inLevel + 1;
				int nextoutLevel = outLevel + 1;
				// The scan covers every account under the source's first-level code, not only the
				// source's own children. For example, with level 1 length 4, code "100101" gives
				// the prefix "1001".
				String incodeFirst = incode.substring(0, getCodeLength(1));
				while (true) {
					StringBuffer sqlInOut = new StringBuffer("select cCode,cGUID from GL_Account where iLevel =");
					sqlInOut.append(nextinLevel);
					sqlInOut.append(" and cfullcode like ?");
					List listInOut = getList(sqlInOut.toString(), new Object[] { incodeFirst + "%" });
					if (listInOut == null || listInOut.isEmpty()) {
						break;
					} else {
						int lengthin = getCodeLength(nextinLevel);
						int lengthout = getCodeLength(nextoutLevel);
						// A source child on level n lands on level n-(inLevel-outLevel) under the
						// target. For example, source level 3 and target level 2 require
						// iLength(4) to equal iLength(3), and so on while deeper accounts exist.
						if (lengthin != lengthout) {
							map.put("sucflag", "false");
							map.put("msg", "源科目下级科目编码方案与目标科目下级科目编码方案冲突！");
							return map;
						}
						nextinLevel++;
						nextoutLevel++;
					}
				}
			} else {
				int nextinLevel = inLevel + 1;
				int nextoutLevel = outLevel + 1;
				String incodeFirst = incode.substring(0, getCodeLength(1));
				while (true) {
					StringBuffer sqlInOut = new StringBuffer("select cCode,cGUID from GL_Account where iLevel =");
					sqlInOut.append(nextinLevel);
					sqlInOut.append(" and cfullcode like ?");
					List listInOut = getList(sqlInOut.toString(), new Object[] { incodeFirst + "%" });
					if (listInOut == null || listInOut.isEmpty()) {
						break;
					} else {
						int lengthin = getCodeLength(nextinLevel);
						int lengthout = getCodeLength(nextoutLevel);
						// -1 means the target-side level has no configured length. The loop then
						// stops without failing, and deeper levels go unchecked.
						if (lengthout == -1) {
							break;
						} else if (lengthin != lengthout) {
							map.put("sucflag", "false");
							map.put("msg", "源科目下级科目编码方案与目标科目下级科目编码方案冲突！");
							return map;
						}
						nextinLevel++;
						nextoutLevel++;
					}
				}
			}
		}
		// 长度是否超长
		Map maxMap = getLongestLength(incode);
		String MaxFlullName = maxMap.get("maxFullname") + "";
		String maxcCode = maxMap.get("maxcCode") + "";
		// The source prefix is replaced by the target's. For example, a longest child full name of
		// 30, a source full name of 10 and a target full name of 12 give 32. The limits are 199
		// for full names and 20 for codes, both measured with strlen.
		if (((strlen(MaxFlullName) - strlen(inFullName)) + strlen(outFullName)) > 199) {
			map.put("sucflag", "false");
			map.put("msg", "源科目下级科目名称长度超长,复制后数据溢出,请修改后再试!");
			return map;
		}
		if (((strlen(maxcCode) - strlen(incode)) + strlen(outcode)) > 20) {
			map.put("sucflag", "false");
			map.put("msg", "源科目下级科目代码长度超长,复制后数据溢出,请修改后再试!");
			return map;
		}
		// 目标科目能否增加下级数据
		String[] test = new String[] { outGuid };
		Map paramM = new HashMap();
		paramM.put("dict", "GL_Account");
		paramM.put("dictItemArr", test);
		// If the common usage check refuses the target, that blocks the copy. Its message is
		// prefixed to the reason shown here.
		Map chnMap = checkuseservice.checkUseCommon(paramM);
		if ((chnMap.get("sucflag") + "").equalsIgnoreCase("false")) {
			map.put("sucflag", "false");
			map.put("msg", chnMap.get("msg") + "" + "，目标科目不能增加下级数据！");
			return map;
		}
		// 复制科目时目标科目的计量单位要与源科目的一致
		if (ch2.equals("1")) {
			if (!outCUOMGUID.equals("") && (!outCUOMGUID.equals(inCUOMGUID))) {
				map.put("sucflag", "false");
				map.put("msg", "源科目与目标科目计量单位不一致,请修改后再试!");
				return map;
			}
		}
		// 复制科目时目标科目的外币核算要与源科目的一致
		if (ch1.equals("1")) {
			if (!outCCurGUID.equals("") && (!outCCurGUID.equals(inCCurGUID))) {
				map.put("sucflag", "false");
				map.put("msg", "源科目与目标科目外币核算不一致,请修改后再试!");
				return map;
			}
		}
		map.put("inCCurGUID", inCCurGUID);
		map.put("outCCurGUID", outCCurGUID);
		map.put("inCUOMGUID", inCUOMGUID);
		map.put("outCUOMGUID", outCUOMGUID);
		map.put("outIAdjustRate", outIAdjustRate);

		map.put("sucflag", "true");
		map.put("inGuid", inGuid);
		map.put("outGuid", outGuid);
		map.put("outLevel", outLevel + "");
		map.put("outcAcctTypeGUID", outcAcctTypeGUID + "");
		map.put("outIBalanceDir", outIBalanceDir + "");
		return map;
	}

	/**
	 * Longest leaf full name and longest code among accounts whose full code starts with incode.
	 * The two may come from different rows. Ties go to the later row because of <=. With no rows,
	 * both values are "".
	 */
	private Map getLongestLength(String incode) {
		Map rtnmap = new HashMap();
		StringBuffer sql = new StringBuffer(
				"select cFullName,cCode from GL_Account where iLeaf=1 and cFullCode like ?");
		List list = getList(sql.toString(), new Object[] { incode + "%" });
		String maxFullname = "";
		String maxcCode = "";
		if (list != null && !list.isEmpty()) {
			maxFullname = ((Map) list.get(0)).get("cFullName") + "";
			maxcCode = ((Map) list.get(0)).get("cCode") + "";
			String cFullName2 = "";
			String cCode2 = "";
			for (int j = 1; j < list.size(); j++) {
				cFullName2 = ((Map) list.get(j)).get("cFullName") + "";
				cCode2 = ((Map) list.get(j)).get("cCode") + "";
				if (strlen(maxFullname) <= strlen(cFullName2)) {
					maxFullname = cFullName2;
				}
				if (strlen(maxcCode) <= strlen(cCode2)) {
					maxcCode = cCode2;
				}
			}
			rtnmap.put("maxFullname", maxFullname);
			rtnmap.put("maxcCode", maxcCode);
			return rtnmap;
		}
		rtnmap.put("maxFullname", maxFullname);
		rtnmap.put("maxcCode", maxcCode);
		return rtnmap;
	}

	// 字符长度，码点大于255的字符按两个长度计算
	public int strlen(String str) {
		if (str != null && str.length() > 0) {
			int len = 0;
			for (int i = 0; i < str.length(); i++) {
				if (((int) str.codePointAt(i)) > 255) {
					len += 2;
				} else {
					len++;
				}
			}
			return len;
		}
		return 0;
	}

	/**
	 * 获取指定级次的科目编码长度，未设置时返回-1
	 */
	public int getCodeLength(int level) {
		String sqlParameterIns = "select iLength from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' and CO_ClassDataCodeLength.iLevel ="
				+ level;
		;
		List list = getList(sqlParameterIns.toString());
		if (list == null || list.isEmpty()) {
			return -1;
		} else {
			Map map = (Map) list.get(0);
			return Integer.parseInt(map.get("iLength") + "");
		}
	}

	/**
	 * Same lookup as getCodeLength(int), run through the given DbSvr.
	 */
	public int getCodeLength(int level, DbSvr dbsvr) {
		String sqlParameterIns = "select iLength from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' and CO_ClassDataCodeLength.iLevel ="
				+ level;
		;
		List list = getList(sqlParameterIns.toString(), dbsvr);
		if (list == null || list.isEmpty()) {
			return -1;
		} else {
			Map map = (Map) list.get(0);
			return Integer.parseInt(map.get("iLength") + "");
		}
	}

	/**
	 * 科目编码从第一级到指定级次的累计长度
	 */
	public int getCodeLengthTotal(int level) {
		String sqlParameterIns = "select sum(iLength) sum from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' and CO_ClassDataCodeLength.iLevel <="
				+ level;
		;
		List list = getList(sqlParameterIns.toString());
		if (list == null || list.isEmpty()) {
			return -1;
		} else {
			Map map = (Map) list.get(0);
			return Integer.parseInt(map.get("sum") + "");
		}
	}

	/**
	 * The target may take new children only if every GL_AccountBook row has zero in all ten amount
	 * columns (foreign-currency and local) and no voucher line references it. Null amounts count
	 * as 0. The result is reported under "rtnflag" and "rtnmsg".
	 */
	public HashMap checkUse_GL_AccountAdd_0(String id) {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		boolean ifUse = false;
		String sql = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F , iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT from GL_AccountBook where cAcctGUID=?";
		String sql_1 = "select cGUID from GL_VoucherLine where cAcctGUID=?";
		List tea = getList(sql, new Object[] { id });
		ifUse = tea == null || tea.isEmpty() ? false : true;
		if (ifUse) {
			for (int i = 0; i < tea.size(); i++) {
				Map map = (Map) tea.get(i);
				Double db_0 = (map.get("iInitAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iInitAMT_F") + "");
				Double db_1 = (map.get("iYearDebitAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iYearDebitAMT_F") + "");
				Double db_2 = (map.get("iYearCreditAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iYearCreditAMT_F") + "");
				Double db_3 = (map.get("iDebitAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iDebitAMT_F") + "");
				Double db_4 = (map.get("iCreditAMT_F") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iCreditAMT_F") + "");
				// The Double is unboxed for this comparison, so -0.0 also counts as zero.
				if (db_0 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_1 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_2 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_3 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_4 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}

				Double db_5 = (map.get("iInitAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iInitAMT") + "");
				Double db_6 = (map.get("iYearDebitAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iYearDebitAMT") + "");
				Double db_7 = (map.get("iYearCreditAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iYearCreditAMT") + "");
				Double db_8 = (map.get("iDebitAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iDebitAMT") + "");
				Double db_9 = (map.get("iCreditAMT") + "").equalsIgnoreCase("null") ? 0d : Double.parseDouble(map
						.get("iCreditAMT") + "");
				if (db_5 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_6 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_7 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_8 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
				if (db_9 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "目标科目总账中存在数据,不能添加下级科目!");
					return rtnMap;
				}
			}
		}
		// Voucher lines are checked only after every book row has passed. A book row with all-zero
		// amounts does not block the copy on its own.
		List tea_1 = getList(sql_1, new Object[] { id });
		ifUse = tea_1 == null || tea_1.isEmpty() ? false : true;
		if (ifUse) {
			String msg = "";
			msg = "目标科目已经录入凭证,不能批量复制新增下级科目!";
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", msg);
			return rtnMap;
		}
		rtnMap.put("rtnmsg", "");
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Active item types filtered by the version code. Only versions S and G are ordered by cCode.
	 * Any unrecognised code returns all active types.
	 */
	public List getGL_AcctItemType() {
		DictManager manager = dictManager;
		String VersionCode = DictManager.getVersion();
		String sql;
		if(VersionCode.equalsIgnoreCase("S"))
		 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%S%'   order by cCode asc ";
		else if(VersionCode.equalsIgnoreCase("B"))
			 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%B%' "; 
		else if(VersionCode.equalsIgnoreCase("G"))
			 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%G%'   order by cCode asc ";
		else if(VersionCode.equalsIgnoreCase("C"))
			 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%C%' "; 
		else if("I".equalsIgnoreCase(VersionCode)){
			sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1 and cVersion like '%I%' "; 
		}
		else
			 sql ="select cGUID,cCode,cName from GL_AcctItemType where iStatus=1"; 
		 return getList(sql);
	}

}
