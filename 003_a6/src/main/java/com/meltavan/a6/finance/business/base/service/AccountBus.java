/*
 * Validates the chart-of-accounts dictionary (GL_Account) before rows are added, edited or
 * deleted. Each request is answered with a HashMap whose "rtnflag" entry is "true" or "false", and
 * whose "rtnmsg" explains a refusal. Each check builds a SQL string, runs it through the injected
 * CommonDealing against the caller's DbSvr, and returns at the first rule that fails. Deletion and
 * edit walk the account subtree recursively and collect their verdict in the shared map field, so
 * that field must be reset before a walk and read only after it ends. Caller values placed inside
 * SQL quotes pass through escapeSql, and lengths of full names and codes use strlen's weighted
 * count.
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

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Each validation method receives the row as dictItemArr, whose positions line up with
 * table.getField(). Index 0 is the account code and index 1 is the name; in editItem the last
 * element is the row's cGUID. invItem and pageSpecItem accept every request.
 */
public class AccountBus extends JdbcDaoSupport implements IdictYwBus {

	/**
	 * Holds the verdict of the recursive tree walks. delItem and editItem reset it to rtnflag
	 * "true" before walking, and checkTree or checkTreeUse replace or overwrite it when a node
	 * fails. Because it is an instance field, its content is meaningful only right after the walk
	 * that filled it.
	 */
	private HashMap<String, String> map;// 删除/修改时树检查的结果map

	/**
	 * Runs every query in this class; each returned row is read as a Map keyed by column name.
	 */
	private CommonDealing commonDealing;

	/**
	 * Setter injection point; commonDealing must be set before any check runs, since every method
	 * queries through it.
	 */
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	/**
	 * Checks a new account in this order: parent row and status, full-name and full-code lengths,
	 * unique code, unique name among siblings, active currency and unit, level code length, then
	 * parent code prefix. The first failure returns.
	 */
	@Override
	public HashMap addItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {
		// Gains an rtnflag only when a check fails or when all checks pass at the end.
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		String sql = "";
		// 科目专属字段
		String tem_cCode = dictItemArr[0].trim();// 科目代码
		String tem_cName = dictItemArr[1].trim();// 科目名称
		String tem_iLevel = "";// 科目级次
		String tem_cParentID = "";// 上级科目
		String tem_cCurGUID = "";// 外币核算
		String tem_cUOMGUID = "";// 计量单位
		String fullCode = "";
		String istatus = "";
		List listIstatus = null;

		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			// Appending "" turns a null entry into the text "null", which the currency and unit
			// checks below treat as absent.
			if (field.getName().equalsIgnoreCase("iLevel"))
				tem_iLevel = (dictItemArr[i] + "").trim();
			if (field.getName().equalsIgnoreCase("cCurGUID"))
				tem_cCurGUID = (dictItemArr[i] + "").trim();
			if (field.getName().equalsIgnoreCase("cUOMGUID"))
				tem_cUOMGUID = (dictItemArr[i] + "").trim();
			if (field.getName().equalsIgnoreCase("cParentID")) {
				tem_cParentID = (dictItemArr[i] + "").trim();
				// A parent of "000000" marks a top-level account, so the parent's existence,
				// status and full-length checks are skipped for it.
				if (!tem_cParentID.equals("000000")) {// 对根节点不进行处理
					String sqlCheckInv = "select * from " + table.getName() + " where cGUID='" + escapeSql(tem_cParentID) + "'";
					// The parent is looked up by cGUID in the dictionary's own table, and only its
					// first row is used.
					listIstatus = commonDealing.getList(sqlCheckInv, dbsvr);
					if (listIstatus.isEmpty()) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "该条目不存在，不能新增下级数据，请刷新后再试！");
						return rtnMap;
					}
					Map map = (Map) listIstatus.get(0);
					istatus = map.get("iStatus") + "";
					// iStatus "2" on the parent blocks new children. Any other value, including a
					// missing one read as "null", lets the add continue.
					if (istatus.equals("2")) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "该条目已禁用，不能增加下级数据！");
						return rtnMap;
					} else {
						Map map_6 = (Map) listIstatus.get(0);
						String fullNameTem = map_6.get("cFullName") + "";
						int parentFullLength = strlen(fullNameTem.trim());// 父科目全名截取
						int tem_cNameLength = strlen(tem_cName);
						// The projected full name is the parent's full name, one separator and the
						// new name. Example: parent full name "Assets" (6) and name "Cash" (4)
						// give 4 + 1 + 6 = 11, far under the limit of 199 weighted units; each
						// Chinese character counts 2.
						int testLength = tem_cNameLength + 1 + parentFullLength;
						if (testLength > 199) {
							rtnMap.put("rtnflag", "false");
							rtnMap.put("rtnmsg", "全称过长，请修改名称长度！");
							return rtnMap;
						} else {
							fullCode = map_6.get("cFullCode") + "";
							int parentFullLength2 = strlen(fullCode.trim());// 父代码全名截取
							int tem_cCodeLength = strlen(tem_cCode);
							int testLength2 = tem_cCodeLength + 1 + parentFullLength2;
							// The same projection is applied to the full code, with a limit of 99:
							// parent full code "1001" and code "100101" give 6 + 1 + 4 = 11.
							if (testLength2 > 99) {
								rtnMap.put("rtnflag", "false");
								rtnMap.put("rtnmsg", "全码过长，请修改代码长度！");
								return rtnMap;
							}
						}
					}
				}
			}
		}
		// #1检查科目代码重复
		StringBuffer sql_code = new StringBuffer();
		// Codes must be unique across all of GL_Account, whatever the parent.
		sql_code.append("select cCode from GL_Account where cCode='").append(escapeSql(tem_cCode)).append("'");
		List list_code = this.commonDealing.getList(sql_code.toString(), dbsvr);
		if (list_code != null && !list_code.isEmpty()) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "科目代码重复，请重新输入！");
			return rtnMap;
		}

		// #2检查科目名称的重复
		StringBuffer sql_name = new StringBuffer();
		// Names only have to be unique among siblings, because the match includes cParentID, which
		// is "" when the table has no cParentID field.
		sql_name.append("select cName from GL_Account where cName='").append(escapeSql(tem_cName)).append("' and cParentID='").append(escapeSql(tem_cParentID)).append("'");
		List list_name = this.commonDealing.getList(sql_name.toString(), dbsvr);
		if (list_name != null && !list_name.isEmpty()) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "科目名称重复，请重新输入！");
			return rtnMap;
		}

		// #3外币核算检查
		if ((!tem_cCurGUID.equals("")) && (!"null".equals(tem_cCurGUID))) {
			// A currency is accepted only if GL_Currency holds it with iStatus 1. A blank or
			// "null" value means no foreign-currency accounting and skips the lookup.
			sql = "select * from GL_Currency where cGUID='" + escapeSql(tem_cCurGUID) + "' and  iStatus=1";
			List list = commonDealing.getList(sql, dbsvr);
			if ((list == null) || (list.isEmpty())) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "该记录的外币核算不存在或者已经禁用,请确认后重新录入！");
				return rtnMap;
			}

		}

		// #4计量单位检查
		if ((!tem_cUOMGUID.equals("")) && (!"null".equals(tem_cUOMGUID))) {
			// The same rule applies to the unit of measure in CM_Unit.
			sql = "select * from CM_Unit where cGUID='" + escapeSql(tem_cUOMGUID) + "' and  iStatus=1";
			List list = commonDealing.getList(sql, dbsvr);
			if ((list == null) || (list.isEmpty())) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "该记录的计量单位不存在或者已经禁用,请确认后重新录入！");
				return rtnMap;
			}

		}
		// #5检查科目级次长度--科目级次应该跟编码规则设置级次一样
		sql = "select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' order by iLevel";
		// The coding rules for the class named '科目' come back sorted by iLevel, one row per level,
		// each with the code length that level adds. If no rules exist, both the length check and
		// the parent-prefix check are skipped.
		List list = commonDealing.getList(sql, dbsvr);
		if ((list != null) && (!list.isEmpty())) {
			// A level-1 code must have exactly the length configured for level 1.
			if (tem_iLevel.equals("1")) {
				int length = 0;
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map) list.get(i);
					if ((map.get("iLevel") + "").equals("1")) {
						length = Integer.parseInt(map.get("iLength") + "");
						if (length != tem_cCode.length()) {
							rtnMap.put("rtnflag", "false");
							rtnMap.put("rtnmsg", "1级科目代码总长度为" + length + "位，请重新输入!");
							return rtnMap;
						}
					}
				}
			} else {
				// For deeper levels, the allowed code length is the sum of the lengths of all rule
				// rows up to and including this level's row. Example: rules 4, 2, 2 mean a level-3
				// code must be 4 + 2 + 2 = 8 characters long. Here length counts chars, not
				// strlen's weighted units.
				int length = 0;
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map) list.get(i);
					length += Integer.parseInt(map.get("iLength") + "");
					// If tem_iLevel matches no configured iLevel, nothing fails here. The level shown
					// in the message is i+1, which equals iLevel only when levels are numbered
					// from 1 without gaps.
					if ((map.get("iLevel") + "").equals(tem_iLevel)) {
						if (length != tem_cCode.length()) {
							rtnMap.put("rtnflag", "false");
							rtnMap.put("rtnmsg", (i + 1) + "级科目代码总长度为" + length + "位，请重新输入!");
							return rtnMap;
						}
					}
				}
			}
			// #6检查科目级次长度--如果父级代码存在，不是一级末级科目(科目级次应该跟编码规则设置级次一样)
			if (!tem_iLevel.equals("1")) {
				// Every non-level-1 account needs its parent row in GL_Account, found by the
				// submitted cParentID.
				String sqlPaertnCode = "select cCode from GL_Account where cGUID='" + escapeSql(tem_cParentID) + "'";
				List listPaertnCode = commonDealing.getList(sqlPaertnCode, dbsvr);
				if ((listPaertnCode == null) || (listPaertnCode.isEmpty())) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "无法找到上级科目，请刷新后再试!");
					return rtnMap;
				} else {
					String PaertnCode = ((Map) listPaertnCode.get(0)).get("cCode") + "";
					// The new code must start with the parent's code. With parent "1001", the code
					// "100101" passes, while "100201" or the shorter "10" is refused. The length
					// test runs first so that substring cannot run past the end.
					if (tem_cCode.length() < PaertnCode.length()) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "上级科目代码:" + PaertnCode + ",新增科目代码必须以" + PaertnCode + "开始！");
						return rtnMap;
					} else if (!PaertnCode.equals(tem_cCode.substring(0, PaertnCode.length()))) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "上级科目代码:" + PaertnCode + ",新增科目代码必须以" + PaertnCode + "开始！");
						return rtnMap;
					}
				}
			}
		}
		// Reached only when every check above has passed.
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Refuses deletion when the account or any of its descendants is in use, as judged by
	 * checkUse.
	 */
	@Override
	public HashMap delItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {
		// A fresh map per call, preset to success; checkTree only ever replaces it with a failure
		// verdict.
		this.map = new HashMap<String, String>();
		this.map.put("rtnflag", "true");
		// 被删除节点的主键
		String id = dictItemArr[0];
		// 递归树
		checkTree(table, id, dbsvr);
		// Holds the last failure found during the walk, or success if no node in the subtree is in
		// use.
		return this.map;
	}

	@Override
	public HashMap invItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {
		// Accepts every request without checking anything.
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Checks an edit in this order: row existence, balance direction against posted amounts,
	 * unique code and name, currency and unit, level rules for leaf accounts, subtree full
	 * lengths, bank references, then per-field usage checks through DictManager.
	 */
	@Override
	public HashMap editItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {
		// As in addItem, rtnMap gains rtnflag only on a refusal or at the very end; the catch
		// block below returns it as it stands.
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		// 编辑修改的条目检查
		// 科目专属字段
		String tem_cCode = dictItemArr[0].trim();// 科目代码
		String tem_cName = dictItemArr[1].trim();// 科目名称
		String tem_iLevel = "";// 科目级次
		String tem_cParentID = "";// 上级科目
		String tem_iLeaf = "";// 底层科目
		String tem_cCurGUID = "";// 外币核算
		String tem_cUOMGUID = "";// 计量单位
		String tem_iBalanceDir = "";// 余额方向
		String tem_iBalanceDirPar = "";
		String tem_bank = ""; // 银行科目
		String tem_cash = "";// 现金科目
		String tem_iJournal = "";

		// 检查记录的存在性
		String sqlChackHave = "select * from " + table.getName() + " where cGUID='" + escapeSql(dictItemArr[dictItemArr.length - 1]) + "'";
		// The edited row is identified by the last array element, and it must exist both in the
		// dictionary table and then in GL_Account.
		List listChackHave = commonDealing.getList(sqlChackHave, dbsvr);
		if ((listChackHave == null) || (listChackHave.isEmpty())) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该记录不存在或已被修改，请刷新后再试!");
			return rtnMap;
		}
		String sqlName = "select * from GL_Account where cGUID='" + escapeSql(dictItemArr[dictItemArr.length - 1]) + "'";
		List listName = this.commonDealing.getList(sqlName, dbsvr);
		if ((listName == null) || (listName.isEmpty())) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该记录不存在，请刷新后再试");
			return rtnMap;
		}

		Map mapName = (Map) listName.get(0);
		// The stored balance direction, which is compared below with the submitted one.
		tem_iBalanceDirPar = mapName.get("iBalanceDir") + "";// 科目余额方向

		// Gathers the submitted values of fields located by name; any field missing from the table
		// definition keeps "".
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getName().equalsIgnoreCase("iLevel")) {
				tem_iLevel = (dictItemArr[i] + "").trim();
			}
			if (field.getName().equalsIgnoreCase("cParentID")) {
				tem_cParentID = (dictItemArr[i] + "").trim();
			}
			if (field.getName().equalsIgnoreCase("iLeaf")) {
				tem_iLeaf = (dictItemArr[i] + "").trim();
			}
			if (field.getName().equalsIgnoreCase("cCurGUID")) {
				tem_cCurGUID = (dictItemArr[i] + "").trim();
			}
			if (field.getName().equalsIgnoreCase("cUOMGUID")) {
				tem_cUOMGUID = (dictItemArr[i] + "").trim();
			}
			if (field.getName().equalsIgnoreCase("iBalanceDir")) {
				tem_iBalanceDir = (dictItemArr[i] + "").trim();
			}

			if (field.getName().equalsIgnoreCase("iBank")) {
				tem_bank = (dictItemArr[i] + "").trim();

			}
			if (field.getName().equalsIgnoreCase("iCash")) {
				tem_cash = (dictItemArr[i] + "").trim();

			}
			if (field.getName().equalsIgnoreCase("iJournal")) {
				tem_iJournal = (dictItemArr[i] + "").trim();

			}

		}

		// A change of balance direction is refused when any of the ten amount columns in
		// GL_AccountBook is non-null and non-zero for this account. Rows with only zero or null
		// amounts do not block it.
		if (!tem_iBalanceDirPar.equals(tem_iBalanceDir)) {
			StringBuffer sql_ib = new StringBuffer();
			sql_ib.append("select cGUID from GL_AccountBook where (").append("(iInitAMT_F is not null and iInitAMT_F !=0) ").append(" or ").append("(iYearDebitAMT_F is not null and iYearDebitAMT_F !=0) ").append(" or ")
					.append("(iYearCreditAMT_F is not null and iYearCreditAMT_F !=0) ").append(" or ").append("(iDebitAMT_F is not null and iDebitAMT_F !=0) ").append(" or ").append("(iCreditAMT_F is not null and iCreditAMT_F !=0) ").append(" or ")
					.append("(iInitAMT is not null and iInitAMT !=0) ").append(" or ").append("(iYearDebitAMT is not null and iYearDebitAMT !=0) ").append(" or ").append("(iYearCreditAMT is not null and iYearCreditAMT !=0) ").append(" or ")
					.append("(iDebitAMT is not null and iDebitAMT !=0) ").append(" or ").append("(iCreditAMT is not null and iCreditAMT !=0) ").append(") and ").append("  cAcctGUID ='").append(escapeSql(dictItemArr[dictItemArr.length - 1])).append("'");
			List list_ib = this.commonDealing.getList(sql_ib.toString(), dbsvr);
			if ((list_ib != null) && (!list_ib.isEmpty())) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "该科目在总账中存在记录,[余额方向]不能修改！");
				return rtnMap;
			}
		}

		// #1检查科目代码重复
		StringBuffer sql_code = new StringBuffer();
		// Uses the same duplicate rules as addItem, but excludes the edited row by cGUID so that
		// an unchanged code or name does not collide with itself.
		sql_code.append("select cCode from GL_Account where cCode='").append(escapeSql(tem_cCode)).append("' and cGUID<>'").append(escapeSql(dictItemArr[dictItemArr.length - 1])).append("'");
		List list_code = this.commonDealing.getList(sql_code.toString(), dbsvr);
		if (list_code != null && !list_code.isEmpty()) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "科目代码重复，请重新输入！");
			return rtnMap;
		}

		// #2检查科目名称的重复
		StringBuffer sql_name = new StringBuffer();
		sql_name.append("select cName from GL_Account where cName='").append(escapeSql(tem_cName)).append("' and cParentID='").append(escapeSql(tem_cParentID)).append("' and cGUID<>'").append(escapeSql(dictItemArr[dictItemArr.length - 1])).append("'");
		List list_name = this.commonDealing.getList(sql_name.toString(), dbsvr);
		if (list_name != null && !list_name.isEmpty()) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "科目名称重复，请重新输入！");
			return rtnMap;

		}

		// #3外币核算检查
		if ((!tem_cCurGUID.equals("")) && (!"null".equals(tem_cCurGUID))) {
			// Uses the same active-currency and active-unit rules as addItem.
			String sql = "select * from GL_Currency where cGUID='" + escapeSql(tem_cCurGUID) + "' and  iStatus=1";
			List list = commonDealing.getList(sql, dbsvr);
			if (list.isEmpty()) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "该记录的外币核算不存在或者已经禁用,请确认后重新录入！");
				return rtnMap;
			}

		}

		// #4计量单位检查
		if ((!tem_cUOMGUID.equals("")) && (!"null".equals(tem_cUOMGUID))) {
			String sql = "select * from CM_Unit where cGUID='" + escapeSql(tem_cUOMGUID) + "' and  iStatus=1";
			List list = commonDealing.getList(sql, dbsvr);
			if (list.isEmpty()) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "该记录的计量单位不存在或者已经禁用,请确认后重新录入！");
				return rtnMap;
			}

		}

		// #5检查科目级次长度--科目级次应该跟编码规则设置级次一样
		if (tem_iLeaf.equals("1")) {
			// The level-length and parent-prefix rules apply only when the submitted iLeaf is "1";
			// other accounts skip them entirely.
			String sqlParameter = "select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' order by iLevel";
			List list = commonDealing.getList(sqlParameter, dbsvr);
			if (!list.isEmpty()) {
				if (tem_iLevel.equals("1")) {
					int length = 0;
					for (int i = 0; i < list.size(); i++) {
						Map map = (Map) list.get(i);
						if ((map.get("iLevel") + "").equals("1")) {
							length = Integer.parseInt(map.get("iLength") + "");
							if (length != tem_cCode.length()) {
								rtnMap.put("rtnflag", "false");
								rtnMap.put("rtnmsg", "1级科目代码总长度为" + length + "位，请重新输入!");
								return rtnMap;
							}
						}
					}
				} else {
					int length = 0;
					for (int i = 0; i < list.size(); i++) {
						Map map = (Map) list.get(i);
						length += Integer.parseInt(map.get("iLength") + "");
						if ((map.get("iLevel") + "").equals(tem_iLevel)) {
							if (length != tem_cCode.length()) {
								rtnMap.put("rtnflag", "false");
								rtnMap.put("rtnmsg", (i + 1) + "级科目代码总长度为" + length + "位，请重新输入!");
								return rtnMap;
							}
						}
					}
				}
				// #6检查科目级次长度--如果父级代码存在，不是一级末级科目(科目级次应该跟编码规则设置级次一样)
				if (!tem_iLevel.equals("1")) {
					String sqlPaertnCode = "select cCode from GL_Account where cGUID='" + escapeSql(tem_cParentID) + "'";
					List listPaertnCode = commonDealing.getList(sqlPaertnCode, dbsvr);
					if (listPaertnCode.isEmpty()) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "无法找到上级科目，请刷新后再试!");
						return rtnMap;
					} else {
						String PaertnCode = ((Map) listPaertnCode.get(0)).get("cCode") + "";
						// Uses the same prefix rule as addItem; for example, parent "1001" with
						// the edited code "100102" passes.
						if (tem_cCode.length() < PaertnCode.length()) {
							rtnMap.put("rtnflag", "false");
							rtnMap.put("rtnmsg", "上级科目代码:" + PaertnCode + ",修改后科目代码必须以" + PaertnCode + "开始！");
							return rtnMap;
						} else if (!PaertnCode.equals(tem_cCode.substring(0, PaertnCode.length()))) {
							rtnMap.put("rtnflag", "false");
							rtnMap.put("rtnmsg", "上级科目代码:" + PaertnCode + ",修改后科目代码必须以" + PaertnCode + "开始！");
							return rtnMap;
						}
					}
				}
			}
		}

		// The shared map is reset before checkTreeUse, which writes only failures into it, so
		// reading it at the next step gives the subtree's verdict.
		map = new HashMap<String, String>();
		map.put("rtnflag", "true");
		// The stored full code, full name, name and code feed the length projection for this row
		// and for each of its descendants.
		String fullCodeOld = ((Map) listChackHave.get(0)).get("cFullCode") + "";// 原记录的全码记录
		String fullNameOld = ((Map) listChackHave.get(0)).get("cFullName") + "";// 原记录的全名称记录
		String cNameOld = ((Map) listChackHave.get(0)).get("cName") + "";// 原记录的科目名称记录
		String cCodeOld = ((Map) listChackHave.get(0)).get("cCode") + "";// 原记录的科目代码记录
		// The submitted name is re-read from index 1 and trimmed, which gives the same value as
		// tem_cName.
		checkTreeUse(table, dictItemArr[dictItemArr.length - 1], fullNameOld, cNameOld, fullCodeOld, cCodeOld, dictItemArr[1].trim(), tem_cCode, dbsvr);
		if ((map.get("rtnflag") + "").equalsIgnoreCase("false")) {
			return map;
		}

		// An account referenced by a CM_BankLine row cannot go from iBank "1" to "0"; any other
		// change of the flag passes this step.
		StringBuffer sql_bank = new StringBuffer();
		sql_bank.append("select cGUID from CM_BankLine where cAcctGUID='").append(escapeSql(dictItemArr[dictItemArr.length - 1])).append("'");
		List list_bank = commonDealing.getList(sql_bank.toString(), dbsvr);
		if (null != list_bank && !list_bank.isEmpty()) {
			String  bankOld = ((Map) listChackHave.get(0)).get("iBank") + "";
			if (tem_bank.equals("0") && bankOld.equals("1")) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "被银行账号引用，该科目不能修改为非银行科目！");
				return rtnMap;
			}
		}
		// When CA_InitBankBookPara refers to the account, any change of iBank is refused.
		StringBuffer sql_bankPara = new StringBuffer();
		sql_bankPara.append("select cGUID from CA_InitBankBookPara where cAccountGUID='").append(escapeSql(dictItemArr[dictItemArr.length - 1])).append("'");
		List list_bankPara = commonDealing.getList(sql_bankPara.toString(), dbsvr);
		if (null != list_bankPara && !list_bankPara.isEmpty()) {
			String  bankOld = ((Map) listChackHave.get(0)).get("iBank") + "";
			if (!tem_bank.equals(bankOld)) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "被银行账期初引用，[现金科目]/[银行科目]不能修改！");
				return rtnMap;
			}
		}

		// 是否被使用检查,原始状态字段检查,除了code,fullcode跟fullname字段其余所有情况与总账引用状态对应
		DictManager ywbus = null;
		// Each field that differs from the stored row is checked by one DictManager method. The
		// first "false" verdict ends the edit with that method's rtnmsg followed by the field's
		// name.
		try {
			// 原字段
			Map mapOld = (Map) listChackHave.get(0);
			String cCodeo = mapOld.get("cCode") + "";// 科目代码
			// A null cCurGUID or cUOMGUID becomes "" rather than "null", so an unchanged empty
			// value matches the "" default of tem_cCurGUID or tem_cUOMGUID and triggers no reference check.
			String cCurGUIDo = mapOld.get("cCurGUID") == null ? "" : mapOld.get("cCurGUID") + "";// 外币核算
			// A null stored flag reads as "null" here; unlike cCurGUID and cUOMGUID, it is not
			// mapped to "".
			String bAnkOld=mapOld.get("iBank") + "";
			String cUOMGUIDo = mapOld.get("cUOMGUID") == null ? "" : mapOld.get("cUOMGUID") + "";// 计量单位
			String iBalanceDiro = mapOld.get("iBalanceDir") + "";// 余额方向

			String cashOld = mapOld.get("iCash") + "";

			String iJournalOld = mapOld.get("iJournal") + "";

			String id = dictItemArr[dictItemArr.length - 1];// 当前被操作记录的id

			// The checker is fetched from the application context on every edit rather than
			// injected.
			ywbus = (DictManager) Context.getBean("dictManager_zzx");
			// 字段1是代码字段
			if (!cCodeo.equals(tem_cCode)) {
				// A code change takes its verdict from checkUse_GL_Account_0.
				HashMap<String, String> hm_0 = new HashMap<String, String>();
				hm_0 = ywbus.checkUse_GL_Account_0(id);
				String flag0 = hm_0.get("rtnflag") + "";// 当前check返回flag值
				String msg = hm_0.get("rtnmsg") + "";// 当前返回的不能修改原因
				if (flag0.equalsIgnoreCase("false")) { // 记录被引用后的修改值
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", msg + "，[代码]不能修改！");
					return rtnMap;
				}
			}

			// 字段2是外币核算
			if (!cCurGUIDo.equals(tem_cCurGUID)) {
				// A currency change takes its verdict from checkUse_GL_Account_1.
				HashMap<String, String> hm_0 = new HashMap<String, String>();
				hm_0 = ywbus.checkUse_GL_Account_1(id);
				String flag0 = hm_0.get("rtnflag") + "";// 当前check返回flag值
				String msg = hm_0.get("rtnmsg") + "";// 当前返回的不能修改原因
				if (flag0.equalsIgnoreCase("false")) { // 记录被引用后的修改值
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", msg + "，[外币核算]不能修改！");
					return rtnMap;
				}
			}
			// 字段3是银行科目
				if (!bAnkOld.equals(tem_bank)) {
					// If the checker refuses a bank-flag change, an account that was a bank
					// account ("1") cannot drop the flag. An account becoming a bank account is
					// refused only when iJournal is also going from "1" to something else.
					HashMap<String, String> hm_0 = new HashMap<String, String>();
					hm_0 = ywbus.checkUse_GL_Account_2(id);
					String flag0 = hm_0.get("rtnflag") + "";// 当前check返回flag值
					String msg = hm_0.get("rtnmsg") + "";// 当前返回的不能修改原因
					if (flag0.equalsIgnoreCase("false")) { // 记录被引用后的修改值
						if (bAnkOld.equals("1")) {
							rtnMap.put("rtnflag", "false");
							rtnMap.put("rtnmsg", msg + "，[银行科目]不能修改！");
							return rtnMap;
						} else {
							if (iJournalOld.equals("1")&&!tem_iJournal.equals("1")) {
								// 有日记账 不能编辑
								rtnMap.put("rtnflag", "false");
								rtnMap.put("rtnmsg", msg + "，[记日记账]不能修改！");
								return rtnMap;
							}
						}

					}
				}
			// 字段4是计量单位
			if (!cUOMGUIDo.equals(tem_cUOMGUID)) {
				// A unit change takes its verdict from checkUse_GL_Account_3.
				HashMap<String, String> hm_0 = new HashMap<String, String>();
				hm_0 = ywbus.checkUse_GL_Account_3(id);
				String flag0 = hm_0.get("rtnflag") + "";// 当前check返回flag值
				String msg = hm_0.get("rtnmsg") + "";// 当前返回的不能修改原因
				if (flag0.equalsIgnoreCase("false")) { // 记录被引用后的修改值
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", msg + "，[计量单位]不能修改！");
					return rtnMap;
				}
			}
			// A balance-direction change takes its verdict from checkUse_GL_Account_4, after the
			// GL_AccountBook amount check done earlier.
			if (!iBalanceDiro.equals(tem_iBalanceDir)) {
				HashMap<String, String> hm_0 = new HashMap<String, String>();
				hm_0 = ywbus.checkUse_GL_Account_4(id);
				String flag0 = hm_0.get("rtnflag") + "";// 当前check返回flag值
				String msg = hm_0.get("rtnmsg") + "";// 当前返回的不能修改原因
				if (flag0.equalsIgnoreCase("false")) { // 记录被引用后的修改值
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", msg + "，[余额方向]不能修改！");
					return rtnMap;
				}
			}

			// 字段5是现金
			if (!cashOld.equals(tem_cash)) {
				// The cash flag follows the same pattern as the bank flag, using
				// checkUse_GL_Account_6.
				HashMap<String, String> hm_0 = new HashMap<String, String>();
				hm_0 = ywbus.checkUse_GL_Account_6(id);
				String flag0 = hm_0.get("rtnflag") + "";// 当前check返回flag值
				String msg = hm_0.get("rtnmsg") + "";// 当前返回的不能修改原因
				if (flag0.equalsIgnoreCase("false")) { // 记录被引用后的修改值
					if (cashOld.equals("1")) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", msg + "，[现金科目]不能修改！");
						return rtnMap;
					} else {
						if (iJournalOld.equals("1")&&!tem_iJournal.equals("1")) {
							// 有日记账 不能编辑
							rtnMap.put("rtnflag", "false");
							rtnMap.put("rtnmsg", msg + "，[记日记账]不能修改！");
							return rtnMap;
						}
					}

				}
			}

			// 取消记日记账时，检查现金、银行科目的引用
			if (iJournalOld.equals("1")&&!tem_iJournal.equals("1")) {
				// Turning iJournal off also consults the bank and cash checkers when those flags
				// are unchanged, since the branches above ran them only for flags that changed.
				if (bAnkOld.equals(tem_bank)) {
					HashMap<String, String> hm_0 = new HashMap<String, String>();
					hm_0 = ywbus.checkUse_GL_Account_2(id);
					String flag0 = hm_0.get("rtnflag") + "";// 当前check返回flag值
					String msg = hm_0.get("rtnmsg") + "";// 当前返回的不能修改原因
					if (flag0.equalsIgnoreCase("false")) { // 记录被引用后的修改值
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", msg + "，[记日记账]不能修改！");
						return rtnMap;
					}

				}
				if(cashOld.equals(tem_cash)){
					HashMap<String, String> hm_0 = new HashMap<String, String>();
					hm_0 = ywbus.checkUse_GL_Account_6(id);
					String flag0 = hm_0.get("rtnflag") + "";// 当前check返回flag值
					String msg = hm_0.get("rtnmsg") + "";// 当前返回的不能修改原因
					if (flag0.equalsIgnoreCase("false")) { // 记录被引用后的修改值
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", msg + "，[记日记账]不能修改！");
						return rtnMap;
					}

				}

			}

		} catch (Exception e) {
			// Any exception from the checks returns rtnMap with no rtnflag entry, so the caller
			// sees neither "true" nor "false".
			e.printStackTrace();
			return rtnMap;

		}

		// Reached only when no check refused the edit.
		rtnMap.put("rtnflag", "true");

		return rtnMap;
	}

	/**
	 * 
	 * @方法名称：checkUse
	 * @功能描述：检查科目是否已被其他业务数据引用
	 * @输入参数：id：当前操作在前端grid的id，也是数据库中表的字段id 值
	 * @输入参数：dbsvr:数据库链接池，保证操作的事务完整性
	 * @返回类型：HashMap<String,String>,包含检查结果标志rtnflag及false时的错误原因rtnmsg
	 */

	public HashMap checkUse(String id, DbSvr dbsvr) {
		// Runs the usage probes in a fixed order and returns the first one that finds a reference;
		// the result is "true" only when all fifteen probes find nothing.
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		// 记录是否使用标志
		boolean ifUse = false;

		// 科目总账表中初始数据
		String sql_0 = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT from GL_AccountBook where cAcctGUID='" + escapeSql(id) + "'";
		// 科目辅助账表中是否有记录
		String sql_1 = "select cGUID from gl_assistbook where cAcctGUID='" + escapeSql(id) + "'";
		// 银行对账单表中是否引用
		String sql_2 = "select cGUID from CA_BankStatement where cAccountGUID='" + escapeSql(id) + "'";
		// 转账凭证（是否有定义）
		String sql_3 = "select cGUID from GL_TransferVoucherLine where cAcctGUID='" + escapeSql(id) + "'";
		// 多栏表选项卡下的数据
		String sql_4 = "select cGUID from GL_MulColAcctBookSet where cAcctGUID='" + escapeSql(id) + "'";
		// 常用摘要（是否定义）
		String sql_5 = "select cGUID from GL_Summary where cRelaAcct='" + escapeSql(id) + "'";
		// 是否在凭证中引用
		String sql_6 = "select cGUID from gl_voucherline where cAcctGUID='" + escapeSql(id) + "'";
		// 支票维护时是否引用
		String sql_7 = "select cGUID from CA_ChequeMgt where cAccountGUID='" + escapeSql(id) + "'";
		// 凭证字（是否引用）
		String sql_8 = "select cAcctLimit from gl_VoucherType";
		// 单位日记账（是否引用）
		String sql_9 = "select cGUID from CA_CorpStatement where cAccountGUID='" + escapeSql(id) + "'";
		// 银行账参数 期初
		String sql_10 = "select cGUID from CA_InitBankBookPara where cAccountGUID='" + escapeSql(id) + "'";
		// 往来核销期初
		String sql_11 = "select cGUID from GL_AcctCheckInit where cAcctGUID='" + escapeSql(id) + "'";
		// 往来核销 往来对账单
		String sql_12 = "select cGUID from GL_AcctCheck where cAcctGUID='" + escapeSql(id) + "'";

		// #1-----科目总账表中初始数据----------//
		List rows_0 = commonDealing.getList(sql_0, dbsvr);
		// A GL_AccountBook row alone does not count as usage; only a non-zero amount in one of its
		// ten columns does.
		ifUse = (rows_0 == null || rows_0.isEmpty()) ? false : true;
		if (ifUse) {
			Double db_0;
			Double db_1;
			Double db_2;
			Double db_3;
			Double db_4;
			Double db_5;
			Double db_6;
			Double db_7;
			Double db_8;
			Double db_9;

			for (int i = 0; i < rows_0.size(); i++) {
				// 得到当前记录
				Map map = (Map) rows_0.get(i);
				// 外币金额及本币金额
				db_0 = ((map.get("iInitAMT_F") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iInitAMT_F") + "");
				// A null column reads as "null" and counts as 0. Other values are parsed as
				// doubles, so a stored 0.00 also counts as 0.
				db_1 = ((map.get("iYearDebitAMT_F") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iYearDebitAMT_F") + "");
				db_2 = ((map.get("iYearCreditAMT_F") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iYearCreditAMT_F") + "");
				db_3 = ((map.get("iDebitAMT_F") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iDebitAMT_F") + "");
				db_4 = ((map.get("iCreditAMT_F") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iCreditAMT_F") + "");
				db_5 = ((map.get("iInitAMT") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iInitAMT") + "");
				db_6 = ((map.get("iYearDebitAMT") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iYearDebitAMT") + "");
				db_7 = ((map.get("iYearCreditAMT") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iYearCreditAMT") + "");
				db_8 = ((map.get("iDebitAMT") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iDebitAMT") + "");
				db_9 = ((map.get("iCreditAMT") + "").equalsIgnoreCase("null")) ? 0 : Double.parseDouble(map.get("iCreditAMT") + "");
				// Any single non-zero amount in any row ends the check with the same message.
				if (db_0 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_1 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_2 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_3 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_4 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_5 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_6 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_7 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_8 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
				if (db_9 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}
			}

		}

		// #2------科目辅助账表中是否有记录----------//
		List rows_1 = commonDealing.getList(sql_1, dbsvr);
		ifUse = (rows_1 == null || rows_1.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目在科目辅助项目总账中已使用！");
			return rtnMap;
		}

		// #3--------------被银行对账单表引用------------//
		List rows_2 = commonDealing.getList(sql_2, dbsvr);
		ifUse = (rows_2 == null || rows_2.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已录入银行账期初！");
			return rtnMap;
		}

		// #4--------------转账凭证（是否有定义）------------//
		List rows_3 = commonDealing.getList(sql_3, dbsvr);
		ifUse = (rows_3 == null || rows_3.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已在转账凭证定义中使用！");
			return rtnMap;
		}

		// #5--------------多栏里选项卡（是否有定义）------------//
		List rows_4 = commonDealing.getList(sql_4, dbsvr);
		ifUse = (rows_4 == null || rows_4.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已在多栏账定义中使用！");
			return rtnMap;
		}

		// #6--------------常用摘要（是否定义）------------//
		List rows_5 = commonDealing.getList(sql_5, dbsvr);
		ifUse = (rows_5 == null || rows_5.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已在常用摘要定义中使用！");
			return rtnMap;
		}

		// #7-------------是否在凭证中引用------------//
		List rows_6 = commonDealing.getList(sql_6, dbsvr);
		ifUse = (rows_6 == null || rows_6.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已经在凭证录入中使用！");
			return rtnMap;
		}

		// #8------------支票维护时是否引用------//
		List rows_7 = commonDealing.getList(sql_7, dbsvr);
		ifUse = (rows_7 == null || rows_7.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已在支票登记簿中使用！");
			return rtnMap;
		}

		// #9-------------凭证字（是否引用）------------//
		List rows_8 = commonDealing.getList(sql_8, dbsvr);
		// All voucher types are loaded, and each holds permitted account ids in cAcctLimit as a
		// comma-separated list. Each entry is compared case-insensitively with the whole id,
		// without trimming spaces.
		if ((rows_8 != null) && (!rows_8.isEmpty())) {
			for (int i = 0; i < rows_8.size(); i++) {
				Map m = (Map) rows_8.get(i);
				String acctStr = m.get("cAcctLimit") + "";
				String[] accArr = acctStr.split(",");
				for (int j = 0; j < accArr.length; j++) {
					ifUse = accArr[j].equalsIgnoreCase(id);
					if (ifUse) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "该科目已在凭证字中使用！");
						return rtnMap;
					}
				}

			}
		}
		// #10-------------单位日记账（是否引用）------------//
		List rows_9 = commonDealing.getList(sql_9, dbsvr);
		ifUse = (rows_9 == null || rows_9.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已录入单位日记账！");
			return rtnMap;
		}

		// #11-------------银行账参数 期初 （是否引用）------------//
		List rows_10 = commonDealing.getList(sql_10, dbsvr);
		ifUse = (rows_10 == null || rows_10.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已在期初银行账参数中使用！");
			return rtnMap;
		}

		// #12------------往来核销期初（是否引用）------------//
		List rows_11 = commonDealing.getList(sql_11, dbsvr);
		ifUse = (rows_11 == null || rows_11.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已录入往来核销期初数据！");
			return rtnMap;
		}
		// # 13------------往来核销（往来对账单）------------//
		List rows_12 = commonDealing.getList(sql_12, dbsvr);
		ifUse = (rows_12 == null || rows_12.isEmpty()) ? false : true;
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目在往来核销中已使用！");
			return rtnMap;
		}
		// 应收/应付单中是否引用
		String sql_14 = "select * from AP_APVoucher where cAcctGUID='" + escapeSql(id) + "' or cAcctAPGUID='" + escapeSql(id) + "'";
		// Matches either account column, and only the first matching row is read. A cFlag of "AP"
		// reports a payable; any other value reports a receivable. Both messages quote cVouCode.
		List list_14 = this.commonDealing.getList(sql_14, dbsvr);
		if (list_14 != null && !list_14.isEmpty()) {
			Map map = (Map) list_14.get(0);
			String flag = map.get("cFlag") + "";
			if (flag.equals("AP")) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "在单据编号为：" + map.get("cVouCode") + "的应付单中，存在相关数据，不能删除!");
				return rtnMap;
			} else {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "在单据编号为：" + map.get("cVouCode") + "的应收单中，存在相关数据，不能删除!");
				return rtnMap;
			}
		}
		// 收款/付款单中是否引用
		String sql_15 = "select * from AP_Payment where cAcctGUID='" + escapeSql(id) + "'";
		// Only the first AP_Payment row is read. A cFlag of "AP" reports a payment; any other
		// value reports a receipt.
		List list_15 = this.commonDealing.getList(sql_15, dbsvr);
		if (list_15 != null && !list_15.isEmpty()) {
			Map map = (Map) list_15.get(0);
			String flag = map.get("cFlag") + "";
			if (flag.equals("AP")) {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "在单据编号为：" + map.get("cVouCode") + "的付款单中，存在相关数据，不能删除!");
				return rtnMap;
			} else {
				rtnMap.put("rtnflag", "false");
				rtnMap.put("rtnmsg", "在单据编号为：" + map.get("cVouCode") + "的收款单中，存在相关数据，不能删除!");
				return rtnMap;
			}
		}

		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Accepts every request without checking anything.
	 */
	@Override
	public HashMap pageSpecItem(Table table, String[] dictItemArr, DbSvr dbsvr) throws Exception {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * 递归的检查树是否可用
	 * 
	 * @param table
	 *            表对象
	 * @param id
	 *            检查的节点id值
	 * @param dbsvr
	 */
	public void checkTree(Table table, String id, DbSvr dbsvr) {
		// 查询子节点
		String sql = "select cGUID from " + table.getName() + " where " + table.getRalfield() + " = '" + escapeSql(id) + "'";
		// Children are the rows whose parent-link column, table.getRalfield(), equals id.
		List list = commonDealing.getList(sql, dbsvr);
		if ((list != null) && (!list.isEmpty())) {
			Map tempMap;
			for (int i = 0; i < list.size(); i++) {
				tempMap = (Map) list.get(i);
				// The walk is depth-first: every child subtree is visited before the node itself
				// is checked, and it never stops early, so every node in the subtree is queried.
				checkTree(table, tempMap.get(table.getFieldkey()) + "", dbsvr);
			}
			// 检查该节点是否可被使用
			HashMap hm = checkUse(id, dbsvr);
			// A failure replaces the shared map. Because a node is checked after its children, the
			// final verdict is the last failure in this post-order, which is the root's own when
			// the root itself is in use.
			if ((hm.get("rtnflag") + "").equalsIgnoreCase("false")) {
				this.map = hm;
			}
		} else {// 检查该节点是否可被使用
			// The leaf case runs the same check, with no children to visit.
			HashMap hm = checkUse(id, dbsvr);
			if ((hm.get("rtnflag") + "").equalsIgnoreCase("false")) {
				this.map = hm;
			}
		}
		return;
	}

	/**
	 * Checks that a rename or recode keeps the full name and full code of the edited row and of
	 * each descendant within 199 and 99 weighted units. Any failure is written into the shared
	 * map.
	 */
	private void checkTreeUse(Table table, String id, String fullNameTem, String cNameTem, String fullCodeTem, String cCodeTem, String tem_cName, String tem_cCode, DbSvr dbsvr) {
		// 查询子节点
		String sql = "select * from " + table.getName() + " where " + table.getRalfield() + " = '" + escapeSql(id) + "'";
		// Children are loaded before the length checks, but they are visited only if this node
		// passes.
		List list = commonDealing.getList(sql, dbsvr);

		// 对数据库中取出的全称字段进行长度校验
		int parentFullLength = strlen(fullNameTem.trim());
		int cnameLength = strlen(cNameTem.trim());
		int tem_cNameLength = strlen(tem_cName);
		// The projection treats the old name as part of the stored full name. Example: full name
		// "Assets-Cash" (11), old name "Cash" (4) and new name "Petty" (5) give 11 - 4 + 5 = 12.
		int testLength = tem_cNameLength + parentFullLength - cnameLength;
		// A failing node returns at once, so its descendants are not checked, but its siblings in
		// the parent's loop still are.
		if (testLength > 199) {
			map.put("rtnflag", "false");
			map.put("rtnmsg", "全称过长，请修改名称长度！");
			// 有过长记录返回结束
			return;
		}

		// 对数据库中取出的全码字段进行长度校验
		int parentFullLength2 = strlen(fullCodeTem.trim());
		int cnameLength2 = strlen(cCodeTem.trim());
		int tem_cCodeLength = strlen(tem_cCode);
		// The same projection is applied to codes: a stored full code of 10 units, an old code of
		// 6 and a new code of 8 give 12, against a limit of 99.
		int testLength2 = tem_cCodeLength + parentFullLength2 - cnameLength2;
		if (testLength2 > 99) {
			map.put("rtnflag", "false");
			map.put("rtnmsg", "全码过长，请修改代码长度！");
			// 有过长记录返回结束
			return;
		}

		if ((list != null) && (!list.isEmpty())) {
			Map tempMap;
			for (int i = 0; i < list.size(); i++) {
				tempMap = (Map) list.get(i);
				// Each child passes its own full name and full code but keeps the edited row's old
				// and new name and code, since a rename shifts every descendant's full value by
				// the same amount.
				checkTreeUse(table, tempMap.get(table.getFieldkey()) + "", tempMap.get("cFullName") + "", cNameTem, tempMap.get("cFullCode") + "", cCodeTem, tem_cName, tem_cCode, dbsvr);
			}
		}
		return;
	}

	// 字符串长度，码点大于255的字符按2计
	public int strlen(String str) {
		// A null or empty string yields 0.
		if (str != null && str.length() > 0) {
			int len = 0;
			for (int i = 0; i < str.length(); i++) {
				// Each char above 255 counts 2 and every other char counts 1, so "现金A" gives 2 + 2
				// + 1 = 5. A character outside the Basic Multilingual Plane spans two chars and
				// therefore counts 4.
				if (str.codePointAt(i) > 255) {
					len += 2;
				} else {
					len++;
				}
			}
			return len;
		}
		return 0;
	}

	// SQL字符串字面量中的单引号转义
	private static String escapeSql(String value) {
		// Doubles each single quote so that the value stays inside its SQL literal; for example,
		// it's becomes it''s. A null comes back as null and then appears as the text null between
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}
}
