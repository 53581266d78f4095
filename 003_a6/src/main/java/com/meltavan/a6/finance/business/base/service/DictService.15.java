package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.SessUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service methods answer with a map whose "sucflag" is the string "true" or "false", with a user
 * message under "msg".
 */
public class DictService {
	private DictManager DictManager_2;

	private String dictVersionChange = "";

	public void testRefresh() {
		this.DictManager_2.testFresh();
		this.DictManager_2.testFresh_1("GL_Account");
	}

	/**
	 * Returns an empty string when a sub-account may be added, otherwise the reason. The first
	 * voucher row with an auditor or poster value decides, and the audit check comes before the
	 * post check.
	 */
	public String checkVoucherAccount(String id) {
		List list = this.DictManager_2.checkVoucherAccount(id);
		String msg = "";
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				String auditor = map.get("cAuditorGUID") + "";
				String poster = map.get("cPosterGUID") + "";
				if (!auditor.equals("")) {
					msg = "该科目所录入的凭证已审核,不能添加下级科目!";
					return msg;
				}
				if (!poster.equals("")) {
					msg = "该科目所录入的凭证已记账,不能添加下级科目!";
					return msg;
				}
			}
		}

		Map m = this.DictManager_2.checkVoucherAccount_0(id);
		// The flag is compared ignoring case, so "TRUE" and "true" both allow the sub-account.
		if ((m.get("rtnflag") + "").equalsIgnoreCase("true")) {
			return msg;
		}
		msg = "该科目在总账中已经存在数据，不能添加下级科目!";
		return msg;
	}

	public Map setInit_GL_CashFlowItem(Map paramM) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<>();
		String id = paramM.get("id") + "";
		String msg = "";
		String flag = this.DictManager_2.setInit_GL_CashFlowItem(id, dbsvr);
		// This comparison is exact, so only lowercase "true" counts as success.
		if (flag.equals("true")) {
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", msg);
		} else {
			msg = "导入失败！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
		}
		return rtnMap;
	}

	public Map invDictTreeItem(Map paramM) throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<>();
		String dict = paramM.get("dict") + "";
		// Records the last dictionary handled by this instance, overwritten on every call.
		dictVersionChange = dict;
		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = DictUtil.getTable(path, dict);
		try {
			String rtnflag;
			String rtnmsg;
			HashMap ywMap;
			// The business-class veto and the descendant check run only when the table names a
			// business class. Without one, items go straight to invItems.
			if ((table.getYwclass() != null) && (!table.getYwclass().equals(""))) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				ywMap = ywbus.invItem(table, dictArr, dbsvr);

				// A missing "rtnflag" makes toUpperCase throw, which the outer catch turns into
				// the conflict message.
				rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				rtnmsg = ywMap.get("rtnmsg") + "";
				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
				// Every item is checked before any is disabled, so a failed descendant check
				// changes nothing here.
				for (int j = 0; j < dictArr.length; j++) {
					rtnflag = this.DictManager_2.chackInv(table, dictArr[j]).toUpperCase();
					if (rtnflag.equals("FALSE")) {
						rtnmsg = "该级次数据的下级条目中含有有效数据，不能禁用！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}
			}
			int r = -1;
			// Stops at the first item whose update count is not 1. Items before it have already
			// been passed to invItems.
			for (int i = 0; i < dictArr.length; i++) {
				r = this.DictManager_2.invItems(table, dictArr[i]);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该数据不存在!\n");
					return rtnMap;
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

	public Map unInvDictTreeItem(Map paramM) throws Exception {
		Map<String, Object> rtnMap = new HashMap<>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = DictUtil.getTable(path, dict);
		try {
			String rtnflag = "";
			String rtnmsg = "";
			// All items are checked for a disabled parent before any is enabled.
			for (int j = 0; j < dictArr.length; j++) {
				rtnflag = this.DictManager_2.chackUnInv(table, dictArr[j]).toUpperCase();
				if (rtnflag.equals("FALSE")) {
					rtnmsg = "该级次数据的上级条目为禁用数据，不能启用！";
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
			}
			int r;
			for (int m = 0; m < dictArr.length; m++) {
				r = this.DictManager_2.unInvItems(table, dictArr[m]);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该数据不存在!\n");
					return rtnMap;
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

	public Map invGL_Currency(Map paramM) throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;

		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = DictUtil.getTable(path, dict);
		try {
			HashMap ywMap;

			// Unlike invDictTreeItem, currencies get no descendant check after the business-class
			// veto.
			if ((table.getYwclass() != null) && (!table.getYwclass().equals(""))) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				ywMap = ywbus.invItem(table, dictArr, dbsvr);
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = ywMap.get("rtnmsg") + "";
				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
			}
			int r = -1;
			for (int i = 0; i < dictArr.length; i++) {
				r = this.DictManager_2.invGL_Currency(table, dictArr[i]);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该数据不存在!\n");
					return rtnMap;
				}
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭!\n");
		}
		return rtnMap;
	}

	public Map unGL_Currency(Map paramM) throws Exception {
		Map<String, Object> rtnMap = new HashMap<>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = DictUtil.getTable(path, dict);
		try {
			int r = -1;
			// No pre-check runs here: each currency is re-enabled in turn until one update count
			// is not 1.
			for (int i = 0; i < dictArr.length; i++) {
				r = this.DictManager_2.unInvGL_Currency(table, dictArr[i]);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该数据不存在!\n");
					return rtnMap;
				}
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭!\n");
		}
		return rtnMap;
	}

	public Map check_import_GL_Account(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map map = this.DictManager_2.check_import_GL_Account(dbsvr);
		String rtnflag = map.get("rtnflag") + "";
		String msg_e = map.get("rtnmsg") + "";
		if (rtnflag.equalsIgnoreCase("true")) {
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
		} else {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg_e);
		}
		return rtnMap;
	}

	public Map getCashBatchData(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		List haveList = this.DictManager_2.getHasCashAccount_have();
		List notHaveList = this.DictManager_2.getHasCashAccount_notHave();
		boolean first = true;
		StringBuffer haveGUID = new StringBuffer("");
		StringBuffer notHaveGUID = new StringBuffer("");
		StringBuffer haveName = new StringBuffer("");
		StringBuffer notHaveName = new StringBuffer("");
		// Builds comma-joined lists, with code and name separated by two spaces. For example, rows
		// (g1, 1001, Cash) and (g2, 1002, Bank) give "g1,g2" and "1001  Cash,1002  Bank". An empty
		// list gives "".
		if (!haveList.isEmpty()) {
			for (int i = 0; i < haveList.size(); i++) {
				Map map = (Map) haveList.get(i);
				if (first) {
					haveGUID.append(map.get("cGUID") + "");
					haveName.append(map.get("cCode") + "  " + map.get("cName") + "");
					first = false;
				} else {
					haveGUID.append(",").append(map.get("cGUID") + "");
					haveName.append(",").append(map.get("cCode") + "  " + map.get("cName") + "");
				}
			}
		}
		if (!notHaveList.isEmpty()) {
			first = true;
			for (int i = 0; i < notHaveList.size(); i++) {
				Map map = (Map) notHaveList.get(i);
				if (first) {
					notHaveGUID.append(map.get("cGUID") + "");
					notHaveName.append(map.get("cCode") + "  " + map.get("cName") + "");
					first = false;
				} else {
					notHaveGUID.append(",").append(map.get("cGUID") + "");
					notHaveName.append(",").append(map.get("cCode") + "  " + map.get("cName") + "");
				}
			}
		}
		rtnMap.put("otherString_0", haveGUID.toString());
		rtnMap.put("otherString_1", haveName.toString());
		rtnMap.put("otherString_2", notHaveGUID.toString());
		rtnMap.put("otherString_3", notHaveName.toString());
		return rtnMap;
	}

	public Map InitCashBatchData(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		String[] Arr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String idCashWait = paramM.get("idCashWait") + "";
		String nameCashWait = paramM.get("nameCashWait") + "";
		try {
			String sucFlag;
			Map map = this.DictManager_2.chackCashBatchData(idCashWait, nameCashWait);
			sucFlag = map.get("rtnflag") + "";
			String rtnmsg = map.get("rtnmsg") + "";
			if (sucFlag.equalsIgnoreCase("false")) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rtnmsg);
				return rtnMap;
			}
			// An empty idCashWait splits to one empty element, not an empty array.
			String[] waitArr = idCashWait.split(",");
			this.DictManager_2.CashBatchData(Arr, waitArr);
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "设置失败!");
			e.printStackTrace();
			return rtnMap;
		}
		// The success map carries no "msg" key.
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	public Map getAccountParameter(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		String realHava = "";
		String addAddit = "";
		String GUID = "";
		int size = 0;
		boolean first = true;
		boolean second = true;
		boolean third = true;
		List list = this.DictManager_2.getAccountParameter();
		if (!list.isEmpty()) {
			size = list.size();
		}
		List listInfor = this.DictManager_2.getAccountParameterInfo();
		if (listInfor.isEmpty()) {
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		}
		// The first `size` rows go to otherString_0 and the rest to otherString_1. All GUIDs go to
		// otherString_2. For example, lengths 4,2,2 with two parameter rows give "4,2", "2" and
		// three GUIDs.
		for (int i = 0; i < listInfor.size(); i++) {
			Map map = (Map) listInfor.get(i);
			if (i < size) {
				if (first) {
					realHava = map.get("iLength") + "";
					first = false;
				} else {
					realHava = realHava + "," + map.get("iLength") + "";
				}
			} else if (second) {
				addAddit = map.get("iLength") + "";
				second = false;
			} else {
				addAddit = addAddit + "," + map.get("iLength") + "";
			}
			if (third) {
				GUID = map.get("cGUID") + "";
				third = false;
			} else {
				GUID = GUID + "," + map.get("cGUID") + "";
			}
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		rtnMap.put("otherString_0", realHava);
		rtnMap.put("otherString_1", addAddit);
		rtnMap.put("otherString_2", GUID);
		return rtnMap;
	}

	public Map delAccountParameter(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		// This parse is outside the try, so a missing or non-numeric level throws to the caller
		// instead of returning a failure map.
		int level = Integer.parseInt(paramM.get("level") + "");
		String id = paramM.get("id") + "";
		String GUID = "";
		int r;
		try {
			// quotes in the id are doubled so it stays inside the SQL literal
			String sql = "select * from  CO_ClassDataCodeLength where cGUID='" + id.replace("'", "''") + "'";
			List existingList = this.DictManager_2.getList(sql);
			List infoList = this.DictManager_2.getAccountParameterInfo();
			if (existingList.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
				return rtnMap;
			}
			if (infoList.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
				return rtnMap;
			}
			// Only a level at least as deep as the number of defined levels can be deleted. With 3
			// levels, level 3 passes and level 2 is refused.
			if (infoList.size() > level) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "该级次参数的下级仍有数据,请确认后重新操作!");
				return rtnMap;
			}
			List list = this.DictManager_2.getAccountParameter();
			if (!list.isEmpty()) {
				// A level that falls within the size of the account parameter list is in use and
				// is refused.
				if (level <= list.size()) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该级次有科目数据不能删除!");
					return rtnMap;
				}
				r = this.DictManager_2.delAccountParameter(id);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
					return rtnMap;
				}
			} else {
				r = this.DictManager_2.delAccountParameter(id);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
					return rtnMap;
				}
			}
			// infoList was read before the delete, so its last entry is left out to match the
			// removed deepest level.
			if (!infoList.isEmpty()) {
				boolean first = true;
				for (int i = 0; i < infoList.size() - 1; i++) {
					Map map = (Map) infoList.get(i);
					if (first) {
						GUID = map.get("cGUID") + "";
						first = false;
					} else {
						GUID = GUID + "," + map.get("cGUID") + "";
					}
				}
				rtnMap.put("otherString_0", GUID);
				rtnMap.put("sucflag", "true");
				rtnMap.put("msg", "");
				return rtnMap;
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
			e.printStackTrace();
			return rtnMap;
		}
		rtnMap.put("otherString_0", GUID);
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	public Map initAccountParameter(Map paramM) {
		String lengths = paramM.get("lengths") + "";
		Map<String, Object> rtnMap = new HashMap<>();
		try {
			this.DictManager_2.initAccountParameter(lengths);
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "设置失败!");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}
}
