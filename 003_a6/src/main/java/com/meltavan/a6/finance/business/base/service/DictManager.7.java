package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks whether an account is already in use in the account books, vouchers, voucher templates or
 * initial values, and submits account modifications.
 */
public class DictManager extends SqlPlugin {

	/**
	 * 查看是否允许添加末级科目
	 * 
	 * @param id
	 *            目标末级科目的cGUID
	 * @return
	 */
	public HashMap checkUse_GL_AccountAdd_0(String id) {
		// Result rule shared by the checks that return rtnmsg: rtnflag is the string "true" when
		// the action is allowed and "false" otherwise, and rtnmsg holds the reason, or "" on
		// success.
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String aSql = "select iInitAMT_F,"
				+ "iYearDebitAMT_F,"
				+ "iYearCreditAMT_F,"
				+ "iDebitAMT_F,"
				+ "iCreditAMT_F , iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT"
				+ " from GL_AccountBook where cAcctGUID=?";
		String bSql = "select  cAuditorGUID,cPosterGUID from GL_Voucher where cGUID in (select cVouGUID from GL_VoucherLine where cAcctGUID=?)";

		// 查询GL_AccountBook的几个值是否为0
		list = this.getList(aSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			// The method returns on the first row holding any nonzero amount. Rows where all ten
			// amounts are zero or null do not block, and the method then falls through to the
			// voucher check.
			for (int i = 0; i < list.size(); i++) {
				Map rowMap = (Map) list.get(i);

				// 外币期初
				Double iInitAMT_F = (rowMap.get("iInitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iInitAMT_F") + "");
				// 外币借方
				Double iYearDebitAMT_F = (rowMap.get("iYearDebitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearDebitAMT_F") + "");
				// 外币贷方
				Double iYearCreditAMT_F = (rowMap.get("iYearCreditAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearCreditAMT_F") + "");
				// 外币本期借方
				Double iDebitAMT_F = (rowMap.get("iDebitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iDebitAMT_F") + "");
				// 外币本期贷方
				Double iCreditAMT_F = (rowMap.get("iCreditAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iCreditAMT_F") + "");

				// After unboxing, the comparison is exact, so 0.001 counts as used, and NaN also
				// differs from 0. All ten amounts give the same message, so the order of the
				// checks never changes the result.
				if (iInitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearDebitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearCreditAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iDebitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iCreditAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}

				// 原币期初
				Double iInitAMT = (rowMap.get("iInitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iInitAMT") + "");
				// 原币借方
				Double iYearDebitAMT = (rowMap.get("iYearDebitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearDebitAMT") + "");
				// 原币贷方
				Double iYearCreditAMT = (rowMap.get("iYearCreditAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearCreditAMT") + "");
				// 原币本期借方
				Double iDebitAMT = (rowMap.get("iDebitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iDebitAMT") + "");
				// 原币本期贷方
				Double iCreditAMT = (rowMap.get("iCreditAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iCreditAMT") + "");

				if (iInitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearDebitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearCreditAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iDebitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iCreditAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}

			}
		}

		// 查询该科目是否已录入凭证
		list = this.getList(bSql, new Object[] { id });
		// Any voucher that holds a line for this account blocks here, whatever its audit or
		// posting state. The selected cAuditorGUID and cPosterGUID are not examined.
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			String msg = "";
			msg = "目标科目已经录入凭证,不能添加下级科目!";
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", msg);
			return rtnMap;
		} else {
			rtnMap.put("rtnmsg", "");
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		}

	}
	
	

	/**
	 * 编辑并完成科目维护：检测科目使用，控制科目编码级次
	 * 
	 * @param id
	 *            目标末级科目的cGUID
	 * @return
	 */
	public HashMap checkUse_GL_AccountEdit_Finish_0(String id) {
		// This follows checkUse_GL_AccountAdd_0, but its last step reads gl_voucherline alone
		// instead of going through GL_Voucher.
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String aSql = "select iInitAMT_F,"
				+ "iYearDebitAMT_F,"
				+ "iYearCreditAMT_F,"
				+ "iDebitAMT_F,"
				+ "iCreditAMT_F , iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT"
				+ " from GL_AccountBook where cAcctGUID=?";
		String bSql = "select cGUID from gl_voucherline where cAcctGUID=?";

		// 查询GL_AccountBook的几个值是否为0
		list = this.getList(aSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			for (int i = 0; i < list.size(); i++) {
				Map rowMap = (Map) list.get(i);

				// 外币期初
				Double iInitAMT_F = (rowMap.get("iInitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iInitAMT_F") + "");
				// 外币借方
				Double iYearDebitAMT_F = (rowMap.get("iYearDebitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearDebitAMT_F") + "");
				// 外币贷方
				Double iYearCreditAMT_F = (rowMap.get("iYearCreditAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearCreditAMT_F") + "");
				// 外币本期借方
				Double iDebitAMT_F = (rowMap.get("iDebitAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iDebitAMT_F") + "");
				// 外币本期贷方
				Double iCreditAMT_F = (rowMap.get("iCreditAMT_F") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iCreditAMT_F") + "");

				if (iInitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearDebitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearCreditAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iDebitAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iCreditAMT_F != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}

				// 原币期初
				Double iInitAMT = (rowMap.get("iInitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iInitAMT") + "");
				// 原币借方
				Double iYearDebitAMT = (rowMap.get("iYearDebitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearDebitAMT") + "");
				// 原币贷方
				Double iYearCreditAMT = (rowMap.get("iYearCreditAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iYearCreditAMT") + "");
				// 原币本期借方
				Double iDebitAMT = (rowMap.get("iDebitAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iDebitAMT") + "");
				// 原币本期贷方
				Double iCreditAMT = (rowMap.get("iCreditAMT") + "")
						.equalsIgnoreCase("null") ? 0d : Double
						.parseDouble(rowMap.get("iCreditAMT") + "");

				if (iInitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearDebitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iYearCreditAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iDebitAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				} else if (iCreditAMT != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "该科目在科目总账中已使用！");
					return rtnMap;
				}

			}
		}

		// 查询gl_voucherline中是否有该科目的记录
		list = this.getList(bSql, new Object[] { id });
		// Any matching voucher line blocks, regardless of whether its voucher is audited or
		// posted.
		ifUse = !list.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已经在凭证录入中使用！");
			return rtnMap;
		} else {
			rtnMap.put("rtnmsg", "");
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		}

	}
	
	

	/**
	 * 编辑并完成科目维护：检测id对应的凭证是否已审核、是否已记账，控制添加下级
	 * 
	 * @param id
	 *            目标末级科目的cGUID
	 * @return
	 */
	public HashMap checkUse_GL_AccountEdit_Finish_1(String id) {
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String bSql = "select  cAuditorGUID,cPosterGUID from GL_Voucher where cGUID in (select cVouGUID from GL_VoucherLine where cAcctGUID=?)";


		// 查询GL_Voucher的cAuditor和cPoster是否为空
		list = this.getList(bSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			String msg = "";
			for (int i = 0; i < list.size(); i++) {
				Map rowMap = (Map) list.get(i);
				String cAuditor = rowMap.get("cAuditorGUID") + "";
				String cPoster = rowMap.get("cPosterGUID") + "";
				// The auditor is tested before the poster, so a voucher that is both audited and
				// posted reports the audited message. Only a null GUID counts as unset; an empty
				// string still blocks.
				if (!cAuditor.equalsIgnoreCase("null")) {
					msg = "该科目所录入的凭证已审核,不能添加下级科目!";
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", msg);
					return rtnMap;
				} else if (!cPoster.equalsIgnoreCase("null")) {
					msg = "该科目所录入的凭证已记账,不能添加下级科目!";
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", msg);
					return rtnMap;
				}
			}
		}
		// The account passes when it has no vouchers, or when every voucher has neither an auditor
		// nor a poster.
		rtnMap.put("rtnmsg", "");
		rtnMap.put("rtnflag", "true");
		return rtnMap;

	}
	

	/**
	 * 编辑并保存科目维护：检测科目是否已在凭证录入中使用
	 * 
	 * @param id
	 *            目标末级科目的cGUID
	 * @return
	 */
	public HashMap checkUse_GL_AccountEdit_UnFinish_0(String id) {
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String bSql = "select * from gl_voucherline where cAcctGUID=?";

		// 查询gl_voucherline中是否有该科目的记录
		list = this.getList(bSql, new Object[] { id });
		// Any voucher line blocks here. The selected columns are never read, because only
		// emptiness matters.
		ifUse = !list.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "该科目已经在凭证录入中使用！");
			return rtnMap;
		} else {
			rtnMap.put("rtnmsg", "");
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		}

	}

	/**
	 * 检测id对应科目是否在科目总账中有记录
	 * 
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_AccountAdd_1(String id) {

		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String aSql = "select iInitAMT_F,"
				+ "iYearDebitAMT_F,"
				+ "iYearCreditAMT_F,"
				+ "iDebitAMT_F,"
				+ "iCreditAMT_F from GL_AccountBook where cAcctGUID=?";

		// 查询GL_AccountBook中是否有该科目的记录
		list = this.getList(aSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			// Unlike the checks above, "true" here means the account already has GL_AccountBook
			// rows, even rows whose amounts are all zero. No rtnmsg is set.
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		} else {
			rtnMap.put("rtnflag", "false");
			return rtnMap;
		}

	}

	/**
	 * 检测id对应科目是否已录入凭证
	 * 
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_AccountAdd_2(String id) {
		HashMap rtnMap = new HashMap();

		boolean ifUse = false;
		List list = null;
		String bSql = "select  cAuditorGUID,cPosterGUID from GL_Voucher where cGUID in (select cVouGUID from GL_VoucherLine where cAcctGUID=?)";


		// 查询该科目录入的凭证
		list = this.getList(bSql, new Object[] { id });
		ifUse = !list.isEmpty(); // 该结果集不为空
		if (ifUse) {
			// The sense is inverted here too: "true" means at least one voucher uses the account.
			// cAuditorGUID and cPosterGUID are selected but never read.
			rtnMap.put("rtnflag", "true");
			return rtnMap;
		} else {
			rtnMap.put("rtnflag", "false");
			return rtnMap;
		}

	}
	

	/**
	 * 检测该科目是否已经在辅助账中被使用
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_0(String id) {
		String sql = "select * from gl_assistbook where cAcctGUID=?";
		return this.getList(sql, new Object[] { id });
	}

	/**
	 * 检测该科目id是否在凭证记录中被使用
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_1(String id) {

		String vSql = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,"
				+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
				+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10 "
				+ "from gl_voucherline where cAcctGUID=?";
		// This returns the analysis columns of every matching line, not a yes or no. An unused
		// account gives an empty list.
		return this.getList(vSql, new Object[] { id });

	}

	/**
	 * 检测科目id是否在凭证模版记录GL_TransferVoucherLine中被使用
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_2(String id) {
		String tSql = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,"
				+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
				+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
				+ " from GL_TransferVoucherLine where cAcctGUID=?";
		return this.getList(tSql, new Object[] { id });

	}

	/**
	 * 检测科目是否在核算录入初始值GL_AcctCheckInit中被使用
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_3(String id) {
		String zSql = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,"
				+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
				+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
				+ " from GL_AcctCheckInit where cAcctGUID=?";
		return this.getList(zSql, new Object[] { id });

	}
	

	/**
	 * 查询所有科目的编码和名称
	 * 
	 * @return
	 */
	public List checkUse_GL_AcctItem_add() {
		String sql = "select cCode,cName from GL_Account";
		return this.getList(sql);
	}

	/**
	 * 查询除id对应科目以外所有科目的编码和名称
	 * 
	 * @param id
	 * @return
	 */
	public List checkUse_GL_AcctItem_edit(String id) {
		// This excludes only the row whose cGUID equals id. Under SQL comparison, a null id makes
		// cGUID<>? unknown for every row, so the list comes back empty.
		String sql = "select cCode,cName from GL_Account where cGUID<>?";
		return this.getList(sql, new Object[] { id });
	}
	
	/**
	 * 提交修改有辅助核算科目的动作
	 */
	public void GL_AccountModefy_has_GL_AcctItem(String id,String parentId,
			String cCodeMod, String cNameMod,Table table,String[] dictItemArr,String AccountLine,String cTimeStamp){
		DataMsgBus dataMsgBus = new DataMsgBus();
		// The action name and the keys sent below match ExecGL_AccountModefy_has_GL_AcctItem and
		// its parameter names.
		dataMsgBus.setNewAction("ExecGL_AccountModefy_has_GL_AcctItem");
		dataMsgBus.send("id", id);
		dataMsgBus.send("parentId", parentId);
		dataMsgBus.send("cCodeMod", cCodeMod);
		dataMsgBus.send("cNameMod", cNameMod);
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("AccountLine", AccountLine);
		dataMsgBus.send("cTimeStamp", cTimeStamp);
		doSubmitAction(null, dataMsgBus);
	}
	
	
	public void ExecGL_AccountModefy_has_GL_AcctItem(String id,String parentId,
			String cCodeMod, String cNameMod,Table table,String[] dictItemArr,
			String AccountLine,String cTimeStamp)throws Exception{
		
		// The service is obtained here but is used only by specAddGL_AccountSetGL_AccountBook near
		// the end.
		DbSvr dbsvr = DbSvr.getDbService(null);
		// This runs outside the try, so an exception here stops every later step.
		addGL_AccountItem(table,dictItemArr,cTimeStamp);
		
		try{
			// Failures here are only printed, so the account book steps and the log entry below
			// still run after a failed modification.
			modefy_has_GL_AcctItem(id,parentId,cCodeMod,cNameMod);	
		}catch(Exception e){
			e.printStackTrace();
		}
		specAddGL_AccountModGL_AccountBook(id,parentId);
		
		specAddGL_AccountSetGL_AccountBook(dbsvr);
		
		// An empty dictItemArr throws here, after all the database steps above have already run.
		String cCodeLog = dictItemArr[0];
		LogDealing(table,1,cCodeLog,"");
	}
	
	
}
