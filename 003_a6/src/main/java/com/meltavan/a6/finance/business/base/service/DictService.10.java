package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager dictManager;
	private GL_AccountDealing accountDealing;

	private String dictVersionChange = "";

	/**
	 * 返回一个固定的空白表格html
	 * */
	public Map getFree_html(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";
		StringBuffer addedithtmlSB = new StringBuffer();

		addedithtmlSB
				.append("<table><tr><td width=\"15%\"></td><td width=\"35%\">"
						+ "</td><td width=\"15%\"></td><td width=\"35%\"></td></tr>");
		addedithtmlSB
				.append("<tr><td>&nbsp</td><td></td><td></td><td></td></tr>")
				.append("</table>");

		rtnMap.put("inHTML", addedithtmlSB.toString());
		return rtnMap;
	}

	/**
	 * 获得自定义核算项目的html
	 * 
	 * */
	public String getSel_AcctItemType() {
		StringBuffer selType = new StringBuffer();
		selType
				.append("<select name=GL_AcctItemType style='width:105' onchange=changeItemType() size=28>"
						+ "<option value='GL_AcctItemType' selected>核算项目类型</option>");
		List list = dictManager.getSelType();
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);
				selType.append("<option value='")
						.append(m.get("cSQLTableName") + "").append("'>")
						.append(m.get("cName") + "").append("</option>");
			}
		}
		selType.append("</select>");
		return selType.toString();
	}

	public Map setRef(Map paramM) {
		String id = paramM.get("id") + "";
		String refId = paramM.get("ref") + "";
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		/**
		 * 修改参照档案时,自定义核算项目表中必须没有数据,
		 * 才允许修改参照档案
		 */
		String oldRef = getFzhsRefrenceData(id);
		if (!refId.equals(oldRef)) {
			String sqlSel = "select cSQLTableName from GL_AcctItemType where cGUID = '"
					+ id.replace("'", "''") + "'";
			List<Map> l = dictManager.getList(sqlSel);
			String tableName = "";
			if (l != null && !l.isEmpty()) {
				Map m = l.get(0);
				tableName = m.get("cSQLTableName") + "";
			}
			String s = "select 1 from " + tableName;
			List l1 = dictManager.getList(s);
			if (l1 == null || l1.isEmpty()) {

			} else {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "此自定义核算项目下已存在数据，请先删除数据再设置参照数据");
				return rtnMap;
			}
			if ("CM_BankLine".equalsIgnoreCase(refId)) {

				String s1 = "select 1 from " + refId
						+ " where cCode like '%[-.]%'";
				List l2 = dictManager.getList(s1);
				if (l2 == null || l2.isEmpty()) {

				} else {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg",
							"参照数据中[代码]有不符合规则的字符，请先修改再设置参照数据");
					return rtnMap;
				}

			}

		}

		dictManager.setfzhsRef1(id, refId);
		if (refId.trim().equals("") || refId.equals(oldRef)) {

		} else {
			setRefDataForFzhs(id, refId);
		}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	/**
	 * 新增或修改科目时检查代码和名称是否重复
	 */
	public String check_GL_Account(String dict, String[] dictItemArr,
			String flag) {
		String msg = "";
		if (!flag.equals("0")) {
			try {
				Table table = DictUtil.getTable("", dict);
				// 修改时GUID为字段列表对应的最后一个元素
				List tea = dictManager
						.checkUse_GL_AcctItem_edit(dictItemArr[table.getField()
								.size() - 1]);
				String tem_1 = dictItemArr[0].trim();// 代码
				String tem_2 = dictItemArr[1].trim();// 名称

				if (!tea.isEmpty()) {
					for (int i = 0; i < tea.size(); i++) {
						Map teapMap = (Map) tea.get(i);
						if (teapMap.get("cCode").equals(tem_1)) {
							msg = "科目代码重复，请重新输入！";
							return msg;
						}
						if (teapMap.get("cName").equals(tem_2)) {
							msg = "科目名称重复，请重新输入！";
							return msg;
						}
					}
					return msg;
				} else {
					return msg;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return msg;
		} else {
			List tea = dictManager.checkUse_GL_AcctItem_add();

			String tem_1 = dictItemArr[0].trim();// 代码
			String tem_2 = dictItemArr[1].trim();// 名称
			if (!tea.isEmpty()) {
				for (int i = 0; i < tea.size(); i++) {
					Map teapMap = (Map) tea.get(i);
					if (teapMap.get("cCode").equals(tem_1)) {
						msg = "科目代码重复，请重新输入！";
						return msg;
					}
					if (teapMap.get("cName").equals(tem_2)) {
						msg = "科目名称重复，请重新输入！";
						return msg;
					}
				}
				return msg;
			} else {
				return msg;
			}
		}

	}

	/**
	 * 检查科目的各项使用情况,返回各项检查的标志
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_Account(Map paramM) {
		String id = paramM.get("id") + "";
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		HashMap<String, String> hm_1 = new HashMap<String, String>();
		HashMap<String, String> hm_2 = new HashMap<String, String>();
		HashMap<String, String> hm_3 = new HashMap<String, String>();
		HashMap<String, String> hm_4 = new HashMap<String, String>();
		HashMap<String, String> hm_5 = new HashMap<String, String>();
		HashMap<String, String> hm_6 = new HashMap<String, String>();
		try {
			hm_0 = dictManager.checkUse_GL_Account_0(id);
			hm_1 = dictManager.checkUse_GL_Account_1(id);
			hm_2 = dictManager.checkUse_GL_Account_2(id);
			hm_3 = dictManager.checkUse_GL_Account_3(id);
			hm_4 = dictManager.checkUse_GL_Account_4(id);
			hm_5 = dictManager.checkUse_GL_Account_5(id);
			hm_6 = dictManager.checkUse_GL_Account_6(id);
			rtnMap.put("otherString_0", hm_0.get("rtnflag") + "");
			rtnMap.put("otherString_1", hm_1.get("rtnflag") + "");
			rtnMap.put("otherString_2", hm_2.get("rtnflag") + "");
			rtnMap.put("otherString_3", hm_3.get("rtnflag") + "");
			rtnMap.put("otherString_4", hm_4.get("rtnflag") + "");
			rtnMap.put("otherString_5", hm_5.get("rtnflag") + "");
			rtnMap.put("otherString_6", hm_6.get("rtnflag") + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnMap;
	}

	public Map getcTimeStamp(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String table = paramM.get("table") + "";
		String id = paramM.get("id") + "";
		String whereItem = paramM.get("whereItem") + "";
		String sql = "";
		if (whereItem.equalsIgnoreCase("null") || whereItem.equalsIgnoreCase("")) {
			sql = "select cTimeStamp from " + table + " where cGUID='" + id.replace("'", "''")
					+ "'";
		} else {
			sql = "select cTimeStamp from " + table + " where cGUID='" + id.replace("'", "''")
					+ "' and " + whereItem;
		}
		List list = dictManager.getList(sql);
		if (list.isEmpty()) {
			rtnMap.put("sucflag", "false");
		} else {
			Map map = (Map) list.get(0);
			String cTimeStampTem = map.get("cTimeStamp") + "";
			if (cTimeStampTem.equalsIgnoreCase("null")) {
				cTimeStampTem = "null";
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("otherString_0", cTimeStampTem);
		}
		return rtnMap;
	}

	/**
	 * 添加核算项前的检查,同时返回科目是否有核算项、
	 * 是否被用在CA_InitBankBookPara以及是否被其他模块使用
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_AccountAdd(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		try {
			hm_0 = dictManager.checkUse_GL_AccountAdd_0(id);
			boolean c = dictManager.checkHasAccItem(id);
			rtnMap.put("sucflag", hm_0.get("rtnflag") + "");
			if (c) {
				rtnMap.put("ifHasAccItem", "true");
			} else {
				rtnMap.put("ifHasAccItem", "false");
			}
			rtnMap.put("msg", hm_0.get("rtnmsg") + "");
			/**
			 * 检查当前会计科目是否被用在CA_InitBankBookPara
			 * 
			 * */
			StringBuffer sqlCa = new StringBuffer();
			sqlCa.append(
					"select cGUID from CA_InitBankBookPara where cAccountGUID='")
					.append(id.replace("'", "''")).append("'");
			List listCa = dictManager.getList(sqlCa.toString());
			if (!listCa.isEmpty()) {
				rtnMap.put("msgCA", "true");
			} else {
				rtnMap.put("msgCA", "false");
			}
			Map m = accountDealing.isUsedByOther(id);
			if ("true".equals(m.get("otherUsedFlag") + "")) {

				rtnMap.put("msgOther", m.get("msg") + "");
			} else {
				rtnMap.put("msgOther", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
		}

		return rtnMap;
	}

	/**
	 * 检查核算项的使用情况,结果放入OperBean
	 * 
	 * @param id
	 * @return
	 */
	public OperBean checkUse_GL_AcctItemBookVou(String id) {
		OperBean ob = new OperBean();
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		try {
			hm_0 = dictManager.checkUse_GL_AccountAdd_0(id);
			ob.setSucflag(hm_0.get("rtnflag") + "");
			ob.setMsg(hm_0.get("rtnmsg") + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ob;
	}

	/**
	 * 修改科目页面,选中科目后 "修改" 所需的校验
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_AccountEdit_Finish_0(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		try {
			hm_0 = dictManager.checkUse_GL_AccountEdit_Finish_0(id);
			rtnMap.put("sucflag", hm_0.get("rtnflag") + "");
			rtnMap.put("msg", hm_0.get("rtnmsg") + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnMap;
	}

	/**
	 * 修改科目页面,选中科目后 "修改" 所需的校验;
	 * 科目已有核算项时直接返回 sucflag 为 false
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_AccountEdit_Finish_1(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		String id = paramM.get("id") + "";
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		try {
			String ret = "";
			List list_0 = dictManager.checkUse_GL_AcctItem_0(id);
			ret = checkUse_GL_AcctItemOne_0(list_0);
			if (ret.equals("true")) {
				rtnMap.put("sucflag", "false");
				return rtnMap;
			} else {
				hm_0 = dictManager.checkUse_GL_AccountEdit_Finish_1(id);
				rtnMap.put("sucflag", hm_0.get("rtnflag") + "");
				rtnMap.put("msg", hm_0.get("rtnmsg") + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnMap;
	}

	public Map checkUse_GL_AccountEdit_UnFinish_0(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			rtnMap = checkUse_GL_AcctItem(paramM);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnMap;
	}

	public Map checkUse_GL_AccountEdit_UnFinish_1(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			rtnMap = checkUse_GL_AccountEdit_Finish_0(paramM);
		} catch (Exception e) {

		}
		return rtnMap;
	}

	/**
	 * 依次检查科目的核算项及相关记录,任一项已使用则返回 sucflag 为 true
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_AcctItem(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";// 科目GUID
		String ret = "false";
		List list_0 = dictManager.checkUse_GL_AcctItem_0(id);
		ret = checkUse_GL_AcctItemOne_0(list_0);
		if (ret.equals("true")) {
			rtnMap.put("sucflag", ret);
			return rtnMap;
		} else {
			List list_1 = dictManager.checkUse_GL_AcctItem_1(id);
			ret = checkUse_GL_AcctItemOne(list_1);
			if (ret.equals("true")) {
				rtnMap.put("sucflag", ret);
				return rtnMap;
			} else {
				List list_2 = dictManager.checkUse_GL_AcctItem_2(id);
				ret = checkUse_GL_AcctItemOne(list_2);
				if (ret.equals("true")) {
					rtnMap.put("sucflag", ret);
					return rtnMap;
				} else {
					List list_3 = dictManager.checkUse_GL_AcctItem_3(id);
					ret = checkUse_GL_AcctItemOne(list_3);
					if (ret.equals("true")) {
						rtnMap.put("sucflag", ret);
						return rtnMap;
					} else {
						rtnMap.put("sucflag", ret);
						return rtnMap;
					}
				}
			}
		}
	}

	/**
	 * 判断列表是否非空
	 * 
	 * @param list
	 * @return
	 */
	public String checkUse_GL_AcctItemOne_0(List list) {
		String ret = "false";
		if (list.isEmpty()) {
			ret = "false";
			return ret;
		} else {
			ret = "true";
			return ret;
		}
	}

	/**
	 * 检查列表中是否有记录引用了部门、客户、供应商、职员或自定义核算项
	 * 
	 * @param list
	 * @return
	 */
	public String checkUse_GL_AcctItemOne(List list) {
		String ret = "false";
		if (list.isEmpty()) {
		} else {
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);
				ret = (m.get("cDeptGUID") + "").equalsIgnoreCase("null") ? "false"
						: "true";
				if (ret.equals("true")) {
					return ret;
				} else {
				}
				ret = (m.get("cCustGUID") + "").equalsIgnoreCase("null") ? "false"
						: "true";
				if (ret.equals("true")) {
					return ret;
				} else {
				}
				ret = (m.get("cSupGUID") + "").equalsIgnoreCase("null") ? "false"
						: "true";
				if (ret.equals("true")) {
					return ret;
				} else {
				}
				ret = (m.get("cEmpGUID") + "").equalsIgnoreCase("null") ? "false"
						: "true";
				if (ret.equals("true")) {
					return ret;
				} else {
				}
				for (int j = 1; j < 11; j++) {
					String tem = "cAccItemGUID" + j;
					ret = (m.get(tem) + "").equalsIgnoreCase("null") ? "false"
							: "true";
					if (ret.equals("true")) {
						return ret;
					} else {
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 往会计科目里插入一个记录
	 * 
	 * @param paramM
	 *            AccountLine, dict, dictItemArr, parentId, flag
	 * @return
	 * @throws Exception
	 */
	public Map addGL_Account(Map paramM) throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);

		String AccountLine = paramM.get("AccountLine") + "";
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] dictItemArr = DictUtil.listToArray(paramM.get("dictItemArr"));

		String parentId = paramM.get("parentId") + "";
		String flag = paramM.get("flag") + "";

		// 返回的键值对
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		Table table = DictUtil.getTable("", dict);
		String GUID = "";
		String cTimeStamp = System.nanoTime() + "";
		try {
			// 扩充业务 【可配置】
			if (table.getYwclass() == null || table.getYwclass().equals("")) {
			} else {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				HashMap ywMap = ywbus.addItem(table, dictItemArr, dbsvr);
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = (String) ywMap.get("rtnmsg");
				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
			}

			// 生成GUID
			GUID = SimpleKey.getInstance().genKey();
			// 用GUID覆盖最后一项
			dictItemArr[dictItemArr.length - 1] = GUID;
			String cCodeMod = "";
			String cNameMod = "";
			// 取出代码和名称字段的值
			for (int j = 0; j < table.getField().size(); j++) {
				Field f = (Field) table.getField().get(j);
				if (f.getName().equalsIgnoreCase("cCode")) {
					cCodeMod = dictItemArr[j];
				}
				if (f.getName().equalsIgnoreCase("cName")) {
					cNameMod = dictItemArr[j];
				}
			}
			if (flag.equals("0")) {
				dictManager.GL_AccountModefy_no_GL_AcctItem(GUID, parentId,
						cCodeMod, cNameMod, table, dictItemArr, AccountLine,
						cTimeStamp);
			} else {
				dictManager.GL_AccountModefy_has_GL_AcctItem(GUID, parentId,
						cCodeMod, cNameMod, table, dictItemArr, AccountLine,
						cTimeStamp);
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			rtnMap.put("cTimeStamp", cTimeStamp);
			rtnMap.put("AccountGUID", GUID);
		} catch (Exception e) {
			String msg = "数据项冲突，请确认后重新操作！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
		}
		return rtnMap;
	}

}
