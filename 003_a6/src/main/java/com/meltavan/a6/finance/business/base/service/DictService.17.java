package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.ItemGL_ReveOutAcctTypeDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ClassDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks behind the dictionary delete, disable and enable buttons. Results go back as maps whose
 * "sucflag" is the string "true" or "false", with the reason under "msg".
 */
public class DictService {

	private DictManager dictManager;

	// 记录点击事件后可能变化的字典名
	private String dictVersionChange = "";

	private WA_ClassDealing ClassDealing;

	private TreeCommonBus treeCommonBus;

	private CommonDealing commonDealing;

	private ItemGL_ReveOutAcctTypeDealing itemGL_ReveOutAcctTypeDealing;
	
	/**
	 * 
	 * 
	 * 方法用途: 查询币种名称及单位，传到前台生成下拉框<br>
	 * 
	 * @param paramM
	 * @return
	 */

	public Map getCurrAndCUOM(Map paramM) {

		// Returns four comma-joined strings: currency GUIDs, currency names, unit GUIDs and unit
		// names. Each GUID list lines up by position with its name list; two currencies give
		// "g1,g2" and "n1,n2". The native currency and rows whose iStatus is not 1 are left out.
		// An empty query gives "".
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		// 获取币种信息
		String currencySql = "select cGUID,cName from GL_Currency where (iNative!=1) and (iStatus=1) order by cCode";
		// 获取单位信息
		String unitSql = "select cName,cGUID from  CM_Unit where iStatus=1 order by cCode";

		// 获取币种列表
		List currencyList = dictManager.getList(currencySql);
		// 获取单位列表
		List unitList = dictManager.getList(unitSql);

		// 获取币种guid列表
		StringBuffer currencyGuids = new StringBuffer();
		// 获取币种名称列表
		StringBuffer currencyNames = new StringBuffer();
		// 获取单位编码列表
		StringBuffer unitGuids = new StringBuffer();
		// 获取单位名称列表
		StringBuffer unitNames = new StringBuffer();

		// 币种列表数据输出准备
		if (currencyList.isEmpty()) {
			currencyGuids.append("");
			currencyNames.append("");

		} else {
			// The first flag keeps the comma off the front. A null column is appended as the text
			// "null".
			boolean first = true;
			for (int i = 0; i < currencyList.size(); i++) {
				Map map = (Map) currencyList.get(i);
				if (first) {
					currencyGuids.append(map.get("cGUID")
							+ "");
					currencyNames.append(map.get("cName")
							+ "");
					first = false;
				} else {
					currencyGuids.append(",").append(
							map.get("cGUID")
									+ "");
					currencyNames.append(",").append(
							map.get("cName")
									+ "");
				}
			}
		}
		// 单位列表数据输出准备
		if (unitList.isEmpty()) {
			unitGuids.append("");
			unitNames.append("");
		} else {
			boolean first = true;
			for (int i = 0; i < unitList.size(); i++) {
				Map map = (Map) unitList.get(i);
				if (first) {
					unitGuids.append(map.get("cGUID")
							+ "");
					unitNames.append(map.get("cName")
							+ "");
					first = false;
				} else {
					unitGuids.append(",").append(
							map.get("cGUID")
									+ "");
					unitNames.append(",").append(
							map.get("cName")
									+ "");
				}
			}
		}
		rtnMap.put("otherString_0", currencyGuids.toString());
		rtnMap.put("otherString_1", currencyNames.toString());
		rtnMap.put("otherString_2", unitGuids.toString());
		rtnMap.put("otherString_3", unitNames.toString());
		return rtnMap;
	}

	/**
	 * 
	 * 
	 * 方法用途: 查询当前期，传到前台<br>
	 * 
	 * @param paramM
	 * @return
	 */

	public Map getiMonthForCurrency(Map paramM) {

		// With a GL row, otherString_0 is the month and otherString_1 the year, both Integer.
		// Without one, otherString_0 is the String "false" and otherString_1 is absent.
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		int iYear = 0;
		int iMonth = 0;

		// 获取总账期间信息
		String daySql = "select iInitState,iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";

		// 系统已经经过账套数据初始化，获取账套期间信息
		List dayList = dictManager.getList(daySql);

		// Only the first row is used. A null iYear or iMonth becomes "null" and makes parseInt
		// throw, and that exception is not caught here.
		if (!dayList.isEmpty()) {
			Map dayMap = (Map) dayList.get(0);
			iYear = Integer.parseInt(dayMap.get("iYear") + "");
			iMonth = Integer.parseInt(dayMap.get("iMonth") + "");

			rtnMap.put("otherString_0", iMonth);
			rtnMap.put("otherString_1", iYear);
		} else {
			// 总账尚未初始化
			rtnMap.put("otherString_0", "false");
		}
		return rtnMap;
	}

	/**
	 * 确定删除之前
	 * 
	 * @param paramM
	 * @return
	 */

	public Map checkAfterDelButtonClicked(Map paramM) {
		// Checks run in this order: the business class delItem, then either the relation checks
		// or, for tree tables, treeCommonBus.delItem. The first failure returns sucflag "false"
		// with a message. If no business class is configured, nothing is checked and success is
		// returned.
		DbSvr dbsvr = DbSvr.getDbService(null);
		// 直接返回客户端，方法公用时，有些会传入数据库操作db，有些的不传，需要搞清楚
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		String dict = paramM.get("dict") + "";
		// 当来自于版本切换或账套初始化的切换时，修改传入的字典项名称
		if ("C".equalsIgnoreCase(DictManager.getVersion())
				|| "I".equalsIgnoreCase(DictManager.getVersion())) {
			if (dict.equalsIgnoreCase("CM_Material")) {
				dict = "CM_MaterialA3";
			}
		}
		dictVersionChange = dict;
		String[] item = DictUtil.listToArray(paramM.get("dictItemArr"));
		try {
			Table table = DictUtil.getTable("", dict);
			if (table.getYwclass() != null && !table.getYwclass().equals("")) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap
							.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}

				// 物料档案：检查存货核算明细账中是否已有该物料
				if (dict.equalsIgnoreCase("CM_Material")
						|| dict.equalsIgnoreCase("CM_MaterialA3")) {
					// Only item[0] is checked. otherString_0 is a flag for the caller: "false"
					// when ledger rows exist and IA has iInitState=1, otherwise "true". It does
					// not stop the delete check.
					StringBuffer materialSql = new StringBuffer();
					materialSql
							.append(
									"select cGUID from  IA_SubsidiaryLedger where cMatGUID='")
							.append(escapeSqlValue(item[0])).append("'");
					List materialList = dictManager.getList(materialSql
							.toString());
					if (!materialList.isEmpty()) {
						// 存货模块已启用时标志位为false
						String initSql = "select * from  CO_SysInit where cSubSysCode='IA' and iInitState=1";
						List initList = commonDealing.getList(initSql, dbsvr);
						if (!initList.isEmpty()) {
							rtnMap.put("otherString_0", "false");
						} else {
							rtnMap.put("otherString_0", "true");
						}
					} else {
						// 不存在核算明细,那么标志位为true
						rtnMap.put("otherString_0", "true");
					}
				}
				// 如果有检测的处理,必须在此写入，如果有别的处理也需要初始化错误信息
				HashMap ywMap = ywbus.delItem(table, item, dbsvr);
				// svr中添加如果某种字典删除后需要改变其他字典信息
				if (dict.equalsIgnoreCase("CM_UnitNew")) {
					// 如果删除的是单位的话
					Map t = CM_UnitNewAfterDelClick(item[item.length - 1]);
					// These keys are lowercase "otherstring_". Because HashMap keys are
					// case-sensitive, they are separate from the "otherString_0" flag set above,
					// and both can be present.
					rtnMap.put("otherstring_0", t.get("otherstring_0") + "");
					rtnMap.put("otherstring_1", t.get("otherstring_1") + "");
				}

				// If rtnflag is missing, this throws and ends in the generic conflict message
				// below.
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = (String) ywMap.get("rtnmsg");
				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg + "\n");
					return rtnMap;
				} else {
					// 数据库操作放在在这里进行

					if (table.getRalfield() == null
							|| table.getRalfield().trim().length() <= 0) {
						// 开启映射关系删除
						if (table.getRelatingdelete() != null) {
							for (int j = 0; j < table.getRelatingdelete()
									.size(); j++) {
								RelatingDelete relating = (RelatingDelete) table
										.getRelatingdelete().get(j);
								// A sucflag of "true" from getRelaingItem means a referencing row
								// was found, which blocks the delete. The first such hit returns.
								Map map = getRelaingItem(table, relating, item,
										dbsvr);
								String sucflagTem = map.get("sucflag") + "";
								String msgTem = map.get("msg") + "";
								StringBuffer rsb = new StringBuffer();
								if (sucflagTem.equalsIgnoreCase("true")) {
									rsb.append("该数据").append(msgTem).append(
											"，不能删除！");
									rtnMap.put("sucflag", "false");
									rtnMap.put("msg", rsb.toString() + "\n");
									return rtnMap;
								}
							}
						}
					} else {
						// 级次表处理
						HashMap hMap = treeCommonBus.delItem(table, item, dbsvr);
						String hFlag = ((String) hMap.get("rtnflag"))
								.toUpperCase();
						String hMsg = hMap.get("rtnmsg") + "";
						if (hFlag.equals("FALSE")) {
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", hMsg);
							return rtnMap;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	/**
	 * 检查条目是否被关联表引用
	 * 
	 * @param paramM
	 * @return
	 */

	public Map checkUseCommon(Map paramM) {

		// dictItemArr must already be a String[] here, because it is cast rather than passed
		// through DictUtil.listToArray. dbsvrQ lets a caller pass in its own DbSvr.
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DbSvr dbsvr = null;
		if (paramM.get("dbsvrQ") == null) {
			dbsvr = DbSvr.getDbService(null);
		} else {
			dbsvr = (DbSvr) paramM.get("dbsvrQ");
		}
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] itemTem = (String[]) (String[]) paramM.get("dictItemArr");
		// 只取最后一个条目检测
		String[] item = new String[1];
		item[0] = itemTem[itemTem.length - 1];

		try {
			Table table = DictUtil.getTable("", dict);
			if (table.getRelatingdelete() != null) {
				for (int j = 0; j < table.getRelatingdelete().size(); j++) {
					RelatingDelete relating = (RelatingDelete) table
							.getRelatingdelete().get(j);

					// 存货档案中删除物料分类，出现与存货科目无关联数据的字段check为false的情况的处理。
					if ("CM_MatClass".equalsIgnoreCase(table.getName())
							&& "IA_MaterialAccount".equalsIgnoreCase(relating
									.getTablename())) {
						continue;
					}
					// 开启映射关系删除
					Map map = getRelaingItem(table, relating, item, dbsvr);
					String sucflagTem = map.get("sucflag") + "";
					String msgTem = map.get("msg") + "";
					StringBuffer rsb = new StringBuffer();
					if (sucflagTem.equalsIgnoreCase("true")) {
						rsb.append(msgTem);
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rsb.toString());
						return rtnMap;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	/**
	 * 判断传入的两个id，是否有血缘关系
	 * 
	 * @param paramM
	 * @return
	 */

	public Map checkSubordinate(Map paramM) {
		// checkArr[0] is the starting item and checkArr[1] the possible ancestor. The result is
		// true only when checkArr[1] appears on the parent chain of checkArr[0].
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DbSvr dbsvr = null;
		if (paramM.get("dbsvrQ") == null) {
			dbsvr = DbSvr.getDbService(null);
		} else {
			dbsvr = (DbSvr) paramM.get("dbsvrQ");
		}
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] itemTem = DictUtil.listToArray(paramM.get("checkArr"));
		String sqlSub = "";
		String result = "";
		// dict is concatenated into the SQL as a table name, which cannot be bound as a parameter,
		// so only names made of word characters are accepted.
		if (!dict.matches("\\w+")) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		// Each pass moves one level up the cParentID chain. It stops with true on reaching
		// checkArr[1], and with false on "null" (no row or a null parent, since null + "" gives
		// "null") or on "000000". There is no other exit. checkArr[0] is overwritten as the walk
		// proceeds.
		while (true) {
			sqlSub = "select cParentID from " + dict + " where cGUID=?";
			result = dbsvr.getStringResult(sqlSub, new Object[] { itemTem[0] }) + "";
			if ("null".equalsIgnoreCase(result)) {
				rtnMap.put("sucflag", "false");
				return rtnMap;
			} else if (result.equals(itemTem[1])) {
				rtnMap.put("sucflag", "true");
				return rtnMap;

			} else if ("000000".equals(result)) {
				rtnMap.put("sucflag", "false");
				return rtnMap;

			}
			itemTem[0] = result;

		}

	}

	/**
	 * 执行修改前检查，如果字段在有关联的情况下不能修改，则不可修改
	 * 
	 * @param table
	 * @param dict
	 * @param dictItemArr
	 * @return
	 */
	public Map checkUseMod(Table table, String[] dictItemArr, String dict) {

		// dictItemArr holds the edited values in the same order as table.getField(), with the
		// record key as its last element. This only runs when usemodfunc is Y, and only fields
		// marked usemod N are compared with their stored value.
		boolean useflag = false;
		boolean useflagfirst = true;
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		StringBuffer rub = new StringBuffer();
		if (table.getUsemodfunc() != null
				&& !table.getUsemodfunc().trim().equals("")
				&& table.getUsemodfunc().trim().equalsIgnoreCase(
						"Y")) {
			for (int i = 0; i < table.getField().size(); i++) {
				Field field = (Field) table.getField().get(i);
				if (field.getUsemod() != null
						&& !field.getUsemod().trim().equals("")
						&& field.getUsemod().trim().equalsIgnoreCase(
								"N")) {
					StringBuffer sql = new StringBuffer();
					sql.append("select ").append(field.getName()).append(
							" from ").append(table.getName()).append(
							" where ").append(table.getGuidfield()).append(
							"='").append(escapeSqlValue(dictItemArr[dictItemArr.length - 1]))
							.append("'");
					List list = dictManager.getList(sql.toString());
					if (!list.isEmpty()) {
						Map map = (Map) list.get(0);
						String value = map.get(field.getName()) + "";
						// A stored null is read as "", so an empty edit counts as unchanged.
						if (value.equalsIgnoreCase("null")) {
							value = "";
						}
						if (!value.equalsIgnoreCase(dictItemArr[i].trim())) {
							// checkUseCommon looks only at the record key, so its answer is the
							// same for every changed field. A true result already returned above,
							// so by the second changed field useflag is always false and the
							// method returns success without checking again.
							if (!useflagfirst) {
								// 如果上一个字段有错，则这一个上一条重复
								if (useflag) {
									rtnMap.put("sucflag", "false");
									rtnMap.put("msg", rub.toString());
									return rtnMap;
								} else {
									rtnMap.put("sucflag", "true");
									return rtnMap;
								}
							} else {

								Map<String, Object> paramM = new HashMap<String, Object>();
								paramM.put("dict", dict);
								paramM.put("dictItemArr", dictItemArr);
								Map cucMap = checkUseCommon(paramM);
								if ((cucMap.get("sucflag") + "")
										.equalsIgnoreCase("false")) {
									useflag = true;
								}
								if (useflag) {
									rub.append(cucMap.get("msg") + "，[").append(
											field.getCnname()).append("]")
											.append("不能被修改!");
									rtnMap.put("sucflag", "false");
									rtnMap.put("msg", rub.toString());
									return rtnMap;
								} else {
									// 第一个修改的字段没问题
									useflagfirst = false;
								}

							}

						}
					}
				}
			}
		}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	/**
	 * 
	 * 方法用途: <br>
	 * 检验是否可以禁用<br>
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkAfterInvButtonClicked(Map paramM) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		// 直接返回客户端，方法公用时，有些会传入数据库操作db，有些的不传，需要搞清楚
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] item = DictUtil.listToArray(paramM.get("dictItemArr"));
		try {
			Table table = DictUtil.getTable("", dict);
			if (table.getYwclass() != null && !table.getYwclass().equals("")) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap
							.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}

				// 如果有检测的处理,必须在此写入，如果有别的处理也需要初始化错误信息
				HashMap ywMap = ywbus.invItem(table, item, dbsvr);
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = (String) ywMap.get("rtnmsg");
				// For GL_ReveOutAcctType the invItem flag is replaced by each checkInvItem result,
				// compared in lowercase. After the loop rtnflag holds the last item's flag, and
				// the FALSE test below sees that flag instead.
				if (table.getName().equalsIgnoreCase("GL_ReveOutAcctType")) {
					for (int j = 0; j < item.length; j++) {
						Map igMap = itemGL_ReveOutAcctTypeDealing.checkInvItem(item[j]);
						rtnflag = igMap.get("rtnflag") + "";
						if (rtnflag.equals("false")) {
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", igMap.get("rtnmsg") + "");
							return rtnMap;
						}
					}
				}

				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg + "\n");
					return rtnMap;
				} else {
					// 数据库操作放在在这里进行
					if (table.getRalfield() != null
							&& table.getRalfield().trim().length() > 0) {
						// 检查下级条目中是否含有有效数据
						for (int j = 0; j < item.length; j++) {
							rtnflag = dictManager
									.chackInv(table, item[j]).toUpperCase();
							if (rtnflag.equals("FALSE")) {
								rtnmsg = "该级次数据的下级条目中含有有效数据，不能禁用！";
								rtnMap.put("sucflag", "false");
								rtnMap.put("msg", rtnmsg);
								return rtnMap;
							}
						}
					}

					for (int m = 0; m < item.length; m++) {
						String sql = "select * from " + table.getName()
								+ " where " + table.getGuidfield() + "= '"
								+ escapeSqlValue(item[m]) + "'";
						List list = dictManager.getList(sql);
						// 确认选择的记录还保存在数据库中
						if (list.isEmpty()) {
							rtnmsg = "该数据不存在,请确认后重新操作！";
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", rtnmsg);
							return rtnMap;
						}
						//增加的业务处理
						if(dict.equalsIgnoreCase("WA_Class")){
							Map mapcd = ClassDealing.checkForbid(item[m]);
							return mapcd;
						}

									}

				}
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	/**
	 * 
	 * 方法用途: <br>
	 * 检验是否可以启用<br>
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkAfterRevalidButtonClicked(Map paramM) {
		// Checks run in this order: parent enabled (tree tables only), GL_ReveOutAcctType rules,
		// then for each item its existence and the status of its department or class.
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] item = DictUtil.listToArray(paramM.get("dictItemArr"));
		try {
			Table table = DictUtil.getTable("", dict);
			String rtnflag = "";
			String rtnmsg = "";

			// 是否存在上级映射关系
			if (table.getRalfield() != null
					&& table.getRalfield().trim().length() > 0) {
				for (int j = 0; j < item.length; j++) {
					rtnflag = dictManager.chackUnInv(table, item[j])
							.toUpperCase();
					if (rtnflag.equals("FALSE")) {
						rtnmsg = "该级次数据的上级条目为禁用数据，不能启用！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}
			}
			if (table.getName().equalsIgnoreCase("GL_ReveOutAcctType")) {
				for (int j = 0; j < item.length; j++) {
					Map igMap = itemGL_ReveOutAcctTypeDealing.checkUnInvItem(item[j],table);
					rtnflag = igMap.get("rtnflag") + "";
					if (rtnflag.equals("false")) {
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", igMap.get("rtnmsg") + "");
						return rtnMap;
					}
				}
			}

			for (int m = 0; m < item.length; m++) {
				String sql = "select * from " + table.getName() + " where "
						+ table.getGuidfield() + "= '" + escapeSqlValue(item[m]) + "'";
				List list = dictManager.getList(sql);
				// 确认选择的记录还保存在数据库中
				if (list.isEmpty()) {
					rtnmsg = "该数据不存在,请确认后重新操作！";
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
				
				//职员所属部门已禁用时不能启用
				if(dict.equalsIgnoreCase("CM_Employee")){
					// An iStatus of 2 on the department or class is the disabled state that blocks
					// re-enabling, as the messages state.
					String sqlCheckCM_Employee = "select * from CM_Department where cGUID=(select cDeptGUID from CM_Employee where CM_Employee.cGUID='"+escapeSqlValue(item[m])+"') and iStatus=2";
					if(!dictManager.getList(sqlCheckCM_Employee).isEmpty()){
						rtnmsg = "部门已经禁用,请确认后重新操作！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}
				//供应商分类与供应商的关系
				if(dict.equalsIgnoreCase("CM_Supplier")){
					String sqlCheckCM_Employee = "select * from CM_SupplierClass where cGUID=(select cClassGUID from CM_Supplier where CM_Supplier.cGUID='"+escapeSqlValue(item[m])+"') and iStatus=2";
					if(!dictManager.getList(sqlCheckCM_Employee).isEmpty()){
						rtnmsg = "类别已经禁用,请确认后重新操作！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}
				//客户分类与客户的关系
				if(dict.equalsIgnoreCase("CM_Customer")){
					String sqlCheckCM_Employee = "select * from CM_CustomerClass where cGUID=(select cClassGUID from CM_Customer where CM_Customer.cGUID='"+escapeSqlValue(item[m])+"') and iStatus=2";
					if(!dictManager.getList(sqlCheckCM_Employee).isEmpty()){
						rtnmsg = "类别已经禁用,请确认后重新操作！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}

			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}

		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	/**
	 * Doubles single quotes so the value stays inside a '...' literal, e.g. ab'c becomes ab''c. A
	 * null input returns null, which concatenates as the text null.
	 */
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
