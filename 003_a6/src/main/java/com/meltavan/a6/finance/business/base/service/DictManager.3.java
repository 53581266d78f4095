package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.DataMsgBus;
import java.util.List;
import java.util.Map;

public class DictManager extends SqlPlugin {

	private DictInter dict;
	
	private DictService checkuseservice;

	private static String literal(Object value) {
		return String.valueOf(value).replace("'", "''");
	}


	private void specDelWA_Class(Table table, String nodeId) {
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		StringBuffer sql_2 = new StringBuffer();
		StringBuffer sql_3 = new StringBuffer();
		StringBuffer sql_4 = new StringBuffer();
		StringBuffer sql_5 = new StringBuffer();
		StringBuffer sql_6 = new StringBuffer();
		sql.append("delete from WA_DataGroup where cClassGUID=?");
		sql_0.append("delete from WA_ClassItem where cClassGUID=?");
		sql_1.append(
				"delete from WA_AllocationTypeBase where WA_AllocationTypeBase.cAllocationTypeGUID in (select wa_allocationtype.cGUID from wa_allocationtype where wa_allocationtype.cClassGUID=?)");
		sql_2.append("delete from wa_allocationtype where wa_allocationtype.cClassGUID=?");
		sql_3.append("delete from WA_TaxForm where WA_TaxForm.cClassGUID=?");
		sql_4.append(
				"delete from WA_InterFaceLine where WA_InterFaceLine.cInterFaceGUID in(select cGUID from WA_InterFace where cClassGUID=?)");
		sql_5.append(
				"delete from WA_InterFaceTop where WA_InterFaceTop.cInterFaceGUID in(select cGUID from WA_InterFace where cClassGUID=?)");
		sql_6.append("delete from WA_InterFace where WA_InterFace.cClassGUID=?");
		updateSql(sql.toString(), new Object[] { nodeId });
		updateSql(sql_0.toString(), new Object[] { nodeId });
		updateSql(sql_1.toString(), new Object[] { nodeId });
		updateSql(sql_2.toString(), new Object[] { nodeId });
		updateSql(sql_3.toString(), new Object[] { nodeId });
		updateSql(sql_4.toString(), new Object[] { nodeId });
		updateSql(sql_5.toString(), new Object[] { nodeId });
		updateSql(sql_6.toString(), new Object[] { nodeId });
	}

	private void specDelTaxRateTable(String nodeId) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from WA_TaxRateTableLine where cTaxGUID=?");
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	private void specDelCM_Storehouse(Table table, String nodeId) {
		String sql = "delete from CM_Position where cStoreGUID=?";
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	private void specDelCM_Department(Table table, String nodeId) {
		String sql = "delete from CM_Employee where cDeptGUID=?";
		updateSql(sql.toString(), new Object[] { nodeId });
		StringBuffer sqlDelBi = new StringBuffer();
		sqlDelBi.append("delete from BI_BusinessTargetSet where cDeptGUID=?");
		updateSql(sqlDelBi.toString(), new Object[] { nodeId });
		try {
			StringBuffer sqlDelFa = new StringBuffer();
			sqlDelFa.append("delete from FA_DeptAcct where cDeptGUID=?");
			updateSql(sqlDelFa.toString(), new Object[] { nodeId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void specDelCM_SupplierClass(Table table, String nodeId) {
		String sql = "delete from CM_Supplier where cClassGUID=?";
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	private void specDelCM_CustomerClass(Table table, String nodeId) {
		String sql = "delete from CM_Customer where cClassGUID=?";
		updateSql(sql.toString(), new Object[] { nodeId });
	}
	private void specDelFA_CAlterMode(Table table, String nodeId) {
		// 增减方式的子表
		StringBuffer sql = new StringBuffer();
		sql.append("delete from FA_CAlterModeLine where cHeadGUId=?");
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	
	
	/**
	 * 删除科目时，删除对应的期初余额
	 * 
	 * @param table
	 * @param nodeId
	 */
	public void specDelGL_Account(Table table, String nodeId) {
		String sql = "delete from GL_AccountLine where cAcctGUID=?";
		StringBuffer sql_0 = new StringBuffer();
		StringBuffer sql_1 = new StringBuffer();
		sql_0.append("delete from GL_AccountBook where cAcctGUID=?");
		sql_1.append("delete from gl_assistbook where cAcctGUID=?");
		updateSql(sql_0.toString(), new Object[] { nodeId });
		updateSql(sql_1.toString(), new Object[] { nodeId });
		StringBuffer sqlDelBi = new StringBuffer();
		sqlDelBi.append("delete from BI_FlowAccountSet where cAcctGUID=?");
		updateSql(sqlDelBi.toString(), new Object[] { nodeId });
		try {
			StringBuffer sqlDelFa = new StringBuffer();
			sqlDelFa.append("delete from FA_DeptAcct where cAllotAcctGUID=?");
			updateSql(sqlDelFa.toString(), new Object[] { nodeId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateSql(sql.toString(), new Object[] { nodeId });
	}

	public void specDelGL_Period(Table table, String nodeId) {
		String sql_0 = "select iYear,iMonth from GL_Period where cGUID='" + literal(nodeId) + "'";
		List list = getList(sql_0.toString());
		if (!list.isEmpty()) {
			Map m = (Map) list.get(0);
			String year = m.get("iYear") + "";
			String month = m.get("iMonth") + "";

			String sql_1 = "select cGUID,dEndDate from  GL_Period where iYear=" + year + " and iMonth=" + (Integer.parseInt(month) - 1) + "";
			List list_1 = getList(sql_1);
			if (list_1.isEmpty()) {
				// 判断这个会计年是否只有一个月
				String sql_3 = "select dBeginDate from GL_Period where iYear=" + year
						+ " and iLeaf=0";
				List list_3=getList(sql_3.toString());
				if (!list_3.isEmpty()) {
					Map map=(Map)list_3.get(0);
					String begin=map.get("dBeginDate")+"";
					String sql_2 = "update GL_Period set iMonth=1 , dBeginDate='"+begin+"' , dEndDate='"+begin+"' where iYear=" + year + " and iLeaf=0";
					updateSql(sql_2);
				}
			} else {
				Map map = (Map) list_1.get(0);
				String end = map.get("dEndDate") + "";
				String sql_2 = "update GL_Period set iMonth=" + (Integer.parseInt(month) - 1) + "  , dEndDate='"+end+"' where iYear=" + year + " and iLeaf=0";
				updateSql(sql_2);
			}
		}
	}

	public List getRelaingItem(Table table, RelatingDelete relating, String[] item, DbSvr dbsvr) {
		String sql = dict.getRelaingItem(table, relating, item);
		return getList(sql.toString(), dbsvr);
	}

	public List getTreeRoot(Table table) {
		String sql = dict.getTreeRoot(table);
		return getList(sql.toString());
	}

	/**
	 * 获得树的根节点
	 */
	public List getGLAccountTreeRoot() {
		String sql = "select cGUID,cName,iLeaf from GL_AccountType where cParentID not in ("
				+ "select cGUID from  GL_AccountType)  order by cCode";
		return getList(sql.toString());
	}

	public List getGLAccountSortDownLevelListSql(String rootvalue) {
		String sql = "select cGUID,cName ,iLeaf from GL_AccountType where cParentID='" + literal(rootvalue) + "'";
		return getList(sql.toString());
	}

	public boolean checkHasGLAccountSubTreeRoot(String rootvalue) {
		String sql = "select count(*) num from GL_Account where cParentID not in (" + "select cGUID from "
				+ " GL_Account) " + " and cAcctTypeGUID" + "='" + literal(rootvalue) + "'";
		List list = getList(sql.toString());
		if (list.isEmpty()) {
			return false;
		} else {
			Map map = (Map) list.get(0);
			int number = Integer.parseInt(map.get("num") + "");
			if (number == 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	public List getGLAccountSubTreeRoot(String rootvalue) {
		String sql = "select cGUID from GL_Account where cParentID not in ("
				+ "select cGUID from  GL_Account)  and cAcctTypeGUID" + "='" + literal(rootvalue) + "'" + " order by cCode";
		return getList(sql.toString());
	}

	/**
	 * 获得币别的名称
	 * 
	 * @param cCurGUID
	 */
	public List getGLAccountCCurGUID(String cCurGUID) {
		String sql = "select cName from GL_Currency where cGUID='" + literal(cCurGUID) + "'";
		return getList(sql.toString());
	}

	public List getGL_PeriodBgeinTime(Table table) {
		String sql = "select dBeginDate from GL_Period where cGUID='" + literal(table.getGuidfield().toString()) + "'";
		return getList(sql.toString());
	}

	public List getGL_PeriodList(Table table, String tempBegin) {
		String sql = "select iYear,iMonth,dBeginDate,dEndDate ,cGUID from GL_Period where dBeginDate >='" + literal(tempBegin)
				+ "'" + " order by iYear,iMonth";
		return getList(sql.toString());
	}

	/**
	 * 添加总帐科目
	 * 
	 * @param id
	 * @param table
	 * @param dictItemArr
	 * @param AccountLine
	 * @param cTimeStamp
	 */
	public void GL_AccountAddOne(final String id, final Table table, final String[] dictItemArr,
			final String AccountLine, String cTimeStamp) {
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecGL_AccountAddOne");
		dataMsgBus.send("id", id);
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("AccountLine", AccountLine);
		dataMsgBus.send("cTimeStamp", cTimeStamp);
		doSubmitAction(null, dataMsgBus);
	}

	public void ExecGL_AccountAddOne(String id, Table table, String[] dictItemArr, String AccountLine, String cTimeStamp)
			throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);
		addGL_AccountItem(table, dictItemArr, cTimeStamp);
		specAddGL_AccountSetGL_AccountLine(id, AccountLine);
		specAddGL_AccountSetGL_AccountBook(dbsvr);
		String cCodeLog = dictItemArr[0];
		LogDealing(table, 1, cCodeLog, "");
	}

	/**
	 * 把父级科目的科目账信息复制一份给新增的科目
	 * 
	 * @param id
	 *            新增的科目guid
	 * @param parentId
	 *            父级科目guid
	 */
	public void specAddGL_AccountModGL_AccountBook(String id, String parentId) {
		// 新增科目账的信息
		String[] nameArr = { "iInitAMT_F", "iInitAMT", "iYearDebitAMT_F", "iYearDebitAMT", "iYearCreditAMT_F",
				"iYearCreditAMT", "iDebitAMT_F", "iDebitAMT", "iCreditAMT_F", "iCreditAMT", "iInitQTY",
				"iYearDebitQTY", "iYearCreditQTY", "iDebitQTY", "iCreditQTY", "cCurGUID", "cUomGUID", "iYear", "iMonth" };
		StringBuffer sqlParentInfo = new StringBuffer();
		sqlParentInfo.append("select * from GL_AccountBook where cAcctGUID='").append(literal(parentId)).append("'");
		List listParentInfo = getList(sqlParentInfo.toString());
		if (!listParentInfo.isEmpty()) {
			for (int j = 0; j < listParentInfo.size(); j++) {
				StringBuffer nameUp = new StringBuffer();
				StringBuffer valueUp = new StringBuffer();
				String[] valueArr = new String[nameArr.length];
				boolean first = true;
				int numT = 0;
				for (int i = 0; i < nameArr.length; i++) {
					Map map = (Map) listParentInfo.get(j);
					String value = map.get(nameArr[i]) + "";
					if (!value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("")) {
						if (first) {
							nameUp.append(nameArr[i]);
							valueUp.append("?");
							if (i < 15) {
								valueArr[i] = checkuseservice.getNumberChange(value);
							} else {
								valueArr[i] = value;
							}
							first = false;
						} else {
							nameUp.append(",").append(nameArr[i]);
							valueUp.append(",").append("?");
							if (i < 15) {
								valueArr[i] = checkuseservice.getNumberChange(value);
							} else {
								valueArr[i] = value;
							}
						}
						numT++;
					} else {
						valueArr[i] = "";
					}
				}
				String[] valueInsArr = new String[numT + 3];
				int m = 0;
				for (int k = 0; k < valueArr.length; k++) {
					if (!valueArr[k].equalsIgnoreCase("")) {
						valueInsArr[m] = valueArr[k];
					} else {
						m--;
					}
					m++;
				}
				valueInsArr[valueInsArr.length - 3] = id;
				valueInsArr[valueInsArr.length - 2] = System.nanoTime() + "";
				valueInsArr[valueInsArr.length - 1] = SimpleKey.getInstance().genKey();
				nameUp.append(",cAcctGUID,cTimeStamp,cGUID");
				valueUp.append(",?,?,?");
				StringBuffer sqlUp = new StringBuffer();
				sqlUp.append("insert into GL_AccountBook (");
				sqlUp.append(nameUp).append(") values(").append(valueUp).append(")");
				updateSql(sqlUp.toString(), valueInsArr);
			}
		}
	}

	public void specAddGL_AccountSetGL_AccountBook(DbSvr dbsvr) {
		/** 新增科目账的信息 */
		String sqlFind = "select cGUID,"
				+ "case when cCurGUID is not null then cCurGUID else (select cGUID from GL_Currency where iNative=1) end as cCurGUID,"
				+ "cUomGUID from gl_account " + "where cGUID not in (select cAcctGUID from gl_accountbook)";

		/** 寻找期间 */
		String sqlFindQj = "select iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		String iYear = "";
		String iMonth = "";
		List listFindQj = getList(sqlFindQj, dbsvr);
		if (listFindQj.isEmpty()) {
			return;
		} else {
			iYear = ((Map) listFindQj.get(0)).get("iYear") + "";
			iMonth = ((Map) listFindQj.get(0)).get("iMonth") + "";
		}
		String sqlIns1 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cUomGUID,cTimeStamp)"
				+ "values(?,?,?,?,?,?,?)";

		String sqlIns2 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cTimeStamp)"
				+ "values(?,?,?,?,?,?)";

		List listFind = getList(sqlFind, dbsvr);
		if (!listFind.isEmpty()) {
			for (int i = 0; i < listFind.size(); i++) {
				Map m = (Map) listFind.get(i);
				if (!(m.get("cUomGUID") + "").equalsIgnoreCase("null") && !(m.get("cUomGUID") + "").equals("")) {
					String[] p = { SimpleKey.getInstance().genKey(), m.get("cGUID") + "", m.get("cCurGUID") + "", iYear,
							iMonth, m.get("cUomGUID") + "", System.nanoTime() + "" };
					updateSql(sqlIns1, p, dbsvr);
				} else {
					String[] p = { SimpleKey.getInstance().genKey(), m.get("cGUID") + "", m.get("cCurGUID") + "", iYear,
							iMonth, System.nanoTime() + "" };
					updateSql(sqlIns2, p, dbsvr);
				}
			}
		}
	}

	public int addGL_AccountItem(Table table, String[] dictItemArr, String cTimeStamp) throws Exception {
		int rr = -1;
		String sql = "";
		String cFullName = "";
		String cParentid = "";
		String iLevel = "1";
		String sql_0 = "";
		String sql_update_1 = "";
		boolean first = true;
		int num = 0;
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();
		for (int i = 0; i < table.getField().size(); i++) {
			Field field = (Field) table.getField().get(i);
			if (field.getName().equalsIgnoreCase("cParentID")) {
				cParentid = dictItemArr[i];
			}
			if (field.getName().equalsIgnoreCase("iLevel")) {
				iLevel = dictItemArr[i];
			}
			// 把当前记录的时间戳修改为当前的系统时间
			if (field.getName().equalsIgnoreCase("cTimeStamp")) {
				dictItemArr[i] = System.nanoTime() + "";
			}
			if (first) {
				if (dictItemArr[i].equals("")) {
					num++;
				} else {
					sqlsb.append(field.getName());
					sql_temp.append("?");
					first = false;
				}
			} else {
				if (dictItemArr[i].equals("")) {
					num++;
				} else {
					sqlsb.append(",").append(field.getName());
					sql_temp.append(",?");
				}
			}
		}
		sqlsb.append(",cVersion").append(",cFullName,cFullCode").append(") values (").append(sql_temp).append(",?,?,?")
				.append(")");
		sql = sqlsb.toString();

		sql_0 = "update GL_Account set iLeaf=0,cTimeStamp=? where cGUID=?";
		sql_update_1 = "select cCode,cFullName,cFullCode from GL_Account where cGUID ='" + literal(cParentid) + "'";

		String[] dictArr = new String[dictItemArr.length - num + 3];
		int i = 0;
		for (int j = 0; j < dictItemArr.length; j++) {
			if (dictItemArr[j].equals("")) {
				i--;
			} else {
				dictArr[i] = dictItemArr[j];
			}
			i++;
		}
		dictArr[dictArr.length - 3] = "1.0";
		if (cParentid.equals("000000")) {
			dictArr[dictArr.length - 2] = dictArr[1];
			dictArr[dictArr.length - 1] = dictArr[0] + ".";
		} else {
			List list = getList(sql_update_1);
			if (!list.isEmpty()) {
				Map m = (Map) list.get(0);
				cFullName = m.get("cFullName") + "";
				String cFullCode = m.get("cFullCode") + "";
				String cOldCode = m.get("cCode") + "";
				dictArr[dictArr.length - 2] = cFullName + "-" + dictArr[1];				
				dictArr[dictArr.length - 1] = cFullCode + dictArr[0].substring(cOldCode.length(), dictArr[0].length())+ ".";
			}
		}

		try {
			rr = updateSql(sql, dictArr);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (!cParentid.equals("000000")) {
			updateSql(sql_0, new Object[] { cTimeStamp, cParentid });
		}
		setParameter(dictItemArr[0], Integer.parseInt(iLevel));
		StringBuffer sqlDelBi = new StringBuffer();
		sqlDelBi.append("delete from BI_FlowAccountSet where cAcctGUID=?");
		updateSql(sqlDelBi.toString(), new Object[] { cParentid });
		return rr;
	}

	// 根据父级科目的全编码设置当前科目的全编码
	public void addcFullCodeper(String parentId, String GUID, String cCode) {
		String sql = "select cFullCode,cCode from GL_Account where cGUID ='" + literal(parentId) + "'";
		List list = getList(sql);
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String cFullCode = map.get("cFullCode") + "";
			int begLength = (map.get("cCode") + "").length();
			int lasLength = cCode.length();
			String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
			updateSql(sql_0, new Object[] { cFullCode + cCode.substring(begLength, lasLength) + ".", GUID });
		} else {
			String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
			updateSql(sql_0, new Object[] { cCode + ".", GUID });
		}
	}

	/** 科目被凭证分录引用时，修改分录上科目的显示名称 */
	public void modAccVoucher(String cCodeMod, String cNameMod, String id) {
		String sql_0 = "select cAcctDispName,cGUID from gl_voucherline where cAcctGUID='" + literal(id) + "'";
		List list_0 = getList(sql_0);
		if (!list_0.isEmpty()) {
			String cAcctDispName = cCodeMod + "-" + cNameMod;
			String sql = "update gl_voucherline set cAcctDispName=? where cAcctGUID=?";
			updateSql(sql.toString(), new Object[] { cAcctDispName, id });
		}
	}

	/** 修改科目名称时，改子项全名称 */
	public void modFullNameAll(String GUID, String cFullName, String table) {
		String sql = "select cGUID,cFullName,cName from " + table + " where cParentID='" + literal(GUID) + "'";
		List listDown = getList(sql);
		if (listDown.isEmpty()) {
			return;
		}
		for (int i = 0; i < listDown.size(); i++) {
			Map map = (Map) listDown.get(i);
			String sql_0 = "update " + table + " set cFullName=? where cGUID=?";
			updateSql(sql_0, new Object[] { cFullName + "-" + map.get("cName"), map.get("cGUID") + "" });
			modFullNameAll(map.get("cGUID") + "", cFullName + "-" + map.get("cName"), table);
		}
	}

	// 修改当前记录及其子项的全编码
	public void modFullCodeper(String parentId, String GUID, String cCode) {
		String sql = "select cFullCode,cCode from GL_Account where cGUID ='" + literal(parentId) + "'";
		List list = getList(sql);
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String cFullCode = map.get("cFullCode") + "";
			int begLength = (map.get("cCode") + "").length();
			int lasLength = cCode.length();
			String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
			updateSql(sql_0, new Object[] { cFullCode + cCode.substring(begLength, lasLength) + ".", GUID });
			modFullCodeAll(GUID, cCode, cFullCode + cCode.substring(begLength, lasLength) + ".");
		} else {
			String sql_0 = "update GL_Account set cFullCode=? where cGUID=?";
			updateSql(sql_0, new Object[] { cCode + ".", GUID });
			modFullCodeAll(GUID, cCode, cCode + ".");
		}
	}

}
