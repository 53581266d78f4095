/*
 * Replaces the chart of accounts with the preset accounts for a trade code. importAccount clears
 * voucher, book and account-type data, then rebuilds GL_AccountType through ImportAcctService. It
 * then builds GL_Account insert Esos for each leaf type, with setAcctInit recursing into child
 * accounts. The two methods share the thelist field, which importAccount must create first, and
 * all inserts run in one executeAllEso batch. Afterwards it updates the company trade code,
 * reloads reports, cash-flow items, the tax template and version-specific presets.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.BaseUtil;
import com.meltavan.a6.finance.business.ftctax.util.TaxUtil;
import com.meltavan.a6.finance.business.report.service.ReportService;
import com.meltavan.a6.finance.business.util.ChineseSpelling;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.core.MS;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class InitImportAccountService {
	
	/**
	 * Created in importAccount and appended to by both importAccount and setAcctInit, so
	 * setAcctInit needs it non-null. It is executed once as a batch.
	 */
	List<Eso> thelist=null; //保存需要插入的记录

	/**
	 * 导入会计科目
	 * @param cTradeFinCode 门类代码
	 */
	public void importAccount(DbSvr conn, String cTradeFinCode) {
		// These deletes run first and are not undone if the import stops later on.
		conn.update("delete GL_TransferVoucher where iTranfType='10'", new Object[0]);
		conn.update("delete GL_TransferVoucherLine where iTranfType='10'", new Object[0]);
		// Keeps the requested code. cTradeFinCode may be switched to "00" below, but tradeFinCode
		// is the value written to CO_CorporationInfo and sent to the report import.
		String tradeFinCode=cTradeFinCode;
		//查询之前的门类代码
		String oldTradeFinCode="";
		String corpSql = "select cTradeFinCode from CO_CorporationInfo";
		List<Map> corpList = conn.getListResult(corpSql, new Object[0]);
		// Only the first company row is read. With no rows the old code stays "".
		if (!BaseUtil.isBlank(corpList)) {
			oldTradeFinCode=ObjectUtils.toString(corpList.get(0).get("cTradeFinCode"));
		}
		//清除科目账簿和科目明细
		String sqlBeforeImport="delete from gl_accountBook";
		String sqlBeforeImport2="delete from GL_AccountLine";
		conn.update(sqlBeforeImport, new Object[0]);
		conn.update(sqlBeforeImport2, new Object[0]);
		String typeSql = "select * from GL_AccountType where iLeaf=1 ";
		String sqlTypeSel ="select cCode from CO_AccountInit where cTradeFinCode=? order by cCode";
		String typeGUID="";
		String GUID="";
		ImportAcctService imp = new ImportAcctService();
		try{
			//查询科目初始化表中是否有该门类代码的科目，若没有则加载门类代码“00”的科目
			List<Map> listType=conn.getListResult(sqlTypeSel, new Object[]{cTradeFinCode});
			// Fallback: when CO_AccountInit has no rows for the code, the account queries, the
			// cash-flow relation, the tax template and the A3 preset all use "00" from here on.
			if(BaseUtil.isBlank(listType)){
				cTradeFinCode="00";
			}
			//清除gl_accountType表数据
			imp.clearGL_AccountType();
			// If the type rebuild reports false or throws, the method returns, but the deletes
			// above have already run.
			if(!imp.setInit_GL_AccountType(cTradeFinCode)){
				return;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Reads the leaf types just rebuilt. If that step failed or threw, the import stopped
		// before this point.
		List<Map> typeList = conn.getListResult(typeSql, new Object[0]);
		try
		{
			if (!BaseUtil.isBlank(typeList)) {
				// 获取需要加载的科目类别
				thelist = new ArrayList<Eso>();
				for (int i = 0; i < typeList.size(); i++) {
					Map typeRow = typeList.get(i);
					// Index 0 becomes typeGUID for every account of this type, and index 1 selects
					// its top-level accounts.
					String[] AccountTypeArr = new String[8];
					AccountTypeArr[0] = typeRow.get("cGUID") + "";
					//存cAcctTypeGUID
					typeGUID = AccountTypeArr[0];
					AccountTypeArr[1] = typeRow.get("cCode") + "";// 科目类别代码
					AccountTypeArr[2] = typeRow.get("cName") + "";// 科目类别名称
					AccountTypeArr[3] = typeRow.get("cNameEn") + "";// 科目类别英文名称
					AccountTypeArr[4] = typeRow.get("iLeaf") + "";// 是否末级
					AccountTypeArr[5] = "000000";
					AccountTypeArr[6] = "1";
					AccountTypeArr[7] = "1";

					// Crud column list with 19 names, matching positions 0 to 18 of AccountArr
					// both here and in setAcctInit, so both arrays must keep this order.
					String insInfo="cGUID;cCode;cName;cFullName;iLevel;iBalanceDir;iLeaf;cAcctTypeGUID;iBank;iCash;iJournal;cVersion;cParentID;iStatus;iAdjustRate;iCashFlowDir;iBookType;cFullCode;cHelpCode";
					// 科目信息在数据库中所有定义的顺序（不变）
					try {//插入一级科目
						String acctSql = "select * from CO_AccountInit"
								+ "\twhere  (cParentCode is NULL) "
								+ "and(cTradeFinCode=?)"
								+ "and(cAcctTypeCode=?) order by cCode";
						// Top-level accounts are the rows with a null parent code for this trade
						// code and type code, ordered by code.
						List acctList = conn.getListResult(acctSql, new Object[]{cTradeFinCode, AccountTypeArr[1]});
						if (!BaseUtil.isBlank(acctList)) {
							for (int j = 0; j < acctList.size(); j++) {
								// 获取科目一级记录
								Map acctRow = (Map) acctList.get(j);
								Object[] AccountArr = null;
								AccountArr = new Object[19];
								// A fresh key for each account, passed to setAcctInit as the
								// parent ID of its children.
								GUID = SimpleKey.getInstance().genKey();
								AccountArr[0] = GUID;// GUID
								// Appending "" turns a null column into the text "null", not null.
								AccountArr[1] = acctRow.get("cCode") + "";// 科目代码
								AccountArr[2] = acctRow.get("cName") + "";// 科目名称
								AccountArr[3] = AccountArr[2];// 科目全称
								AccountArr[4] = acctRow.get("iLevel") + "";// 科目层级
								AccountArr[5] = acctRow.get("iBalanceDir") + "";// 科目余额方向
								AccountArr[6] = acctRow.get("iLeaf") + "";// 是否末级
								AccountArr[7] = typeGUID;// 科目类别GUID
								AccountArr[8] = acctRow.get("iBank") + "";
								AccountArr[9] = acctRow.get("iCash") + "";
								AccountArr[10] = acctRow.get("iJournal") + "";
								AccountArr[11] = acctRow.get("cVersion") + "";
								AccountArr[12] = "000000";// 上级科目
								AccountArr[13] = "1";// 科目状态
								AccountArr[14] = "0";// iAdjustRate
								AccountArr[15] = "0";// iCashFlowDir
								AccountArr[16] = "1";// 科目账簿类型
								// A top-level full code is the code plus a dot, for example "1001"
								// gives "1001.". Child codes extend it.
								AccountArr[17] = AccountArr[1] + ".";
								AccountArr[18] = ChineseSpelling.getInstance()
										.getFirstChar(
												ObjectUtils.toString(AccountArr[2]));
												
									Crud crud=new Crud("GL_Account");
									crud.define(insInfo, AccountArr);
									Eso eso1 = crud.getInsertEso();
									thelist.add(eso1);
									//保存下级科目
									if (AccountArr[6].toString().equals("0")) {
										setAcctInit(false, typeGUID, GUID, cTradeFinCode, AccountArr[1] + "", AccountArr[3] + "",
												AccountArr[17] + "" ,insInfo,conn);
									}
							}
						}
					} catch (Exception e) { 
						// A failure within one type is printed and the loop moves to the next
						// type. Esos already added stay in thelist.
						e.printStackTrace();
					}
				}
				try {//批量提交
					// All inserts run together after every type is walked. A failure is printed
					// and the remaining steps are skipped.
					conn.executeAllEso(thelist);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			
			
			//更新公司信息表中的门类代码
			String updateCorpSql = "update CO_CorporationInfo set cTradeFinCode=?";
			// Runs even when typeList is empty, because that case skips only the insert block.
			conn.update(updateCorpSql, new Object[]{tradeFinCode});
			imp.testFresh_2();
			DataMsgBus bus=new DataMsgBus();
			bus.send("cTradeCode", tradeFinCode);
			bus.send("oldCTradeCode", oldTradeFinCode);
			// The report import gets its own DbSvr from getDbService(null) and reads the new and
			// old codes from the bus.
			new ReportService().importTradeCodeReport(DbSvr.getDbService(null),bus);
			
			//门类代码为“12”、“34”或“010”时按原代码加载，其余按“00”加载
				String newcTradeFinCode="";
				// Only "010", "12" and "34" keep their own cash-flow set. For example, "05" maps
				// to "00".
				if("010".equalsIgnoreCase(tradeFinCode)||"12".equalsIgnoreCase(tradeFinCode)||"34".equalsIgnoreCase(tradeFinCode)){
					newcTradeFinCode=tradeFinCode;
				}else{
					newcTradeFinCode="00";
				}
				// Reloads only when the mapped code differs from the old company code. For
				// example, old "00" with new "05" reloads nothing. The relation load takes
				// cTradeFinCode, which can differ from newcTradeFinCode.
				if(!newcTradeFinCode.equalsIgnoreCase(oldTradeFinCode)){
					//加载现金流量项目
					imp.setInit_GL_CashFlowItem(newcTradeFinCode);
					//加载科目和现金流量项目名称对照关系
					imp.setCashFlowItemAcctRel(cTradeFinCode);
				}
			
			   //A6版本下门类代码为“010”时初始化转账传票科目
				String version = ObjectUtils
					.toString(AccountsUtil.getSysVertion().get("cwebversion"));
				// Needs both the requested code "010" and a version string starting with "A6".
				if("010".equalsIgnoreCase(tradeFinCode)&&(version.startsWith("A6"))){
					imp.setTransferVoucherInit();
				}
			
		}
		catch (Exception e) {
			// Errors in this block are printed, and the tax and A3 steps below still run.
			e.printStackTrace();
		}
		//出口退税处理
		TaxUtil.saveTaxVouTpl(conn, cTradeFinCode);
		  //A3版本科目导入后，清除三个取值关系表并预置科目
		String version = ObjectUtils
		.toString(AccountsUtil.getSysVertion().get("cwebversion"));
		// For A3 versions, three mapping tables are emptied before the preset service runs with
		// the possibly substituted code.
		if(version.startsWith("A3")){
			conn.update("DELETE FROM ap_acctsetline", new Object[0]);
			conn.update("DELETE FROM ia_materialaccount", new Object[0]);
			conn.update("DELETE FROM ia_oppositeaccount", new Object[0]);
			MS ms = new MS("Voucher.PresetAcctInit");
			ms.doService(new Object[]{cTradeFinCode});
		}
		
	}
	
	
	/**
	 * 科目初始化后加载科目账簿表
	 */
	public void updateAccountBook(){
		// Rebuilds the account book through ImportAcctService. Call it after the accounts exist.
		ImportAcctService imp = new ImportAcctService();
		imp.specAddGL_AccountSetGL_AccountBook();
	}
	

	/**
	 * Appends insert Esos for all children of account cCode, depth first. GUID is the parent key,
	 * cName the parent full name and cFullCode the parent full code. iSpecFlagTem is only passed
	 * down.
	 */
	public void setAcctInit( boolean iSpecFlagTem,String typeGUID, String GUID,
			String cTradeFinCode, String cCode, String cName,
			String cFullCode ,String insInfo,DbSvr conn) {
			
			String sql = "select * from CO_AccountInit" + " where cParentCode=?"
					+ " and cTradeFinCode=?" + " order by cCode";
			List list = conn.getListResult(sql, new Object[]{cCode, cTradeFinCode});
			String newGUID = "";
			try {

				if (!BaseUtil.isBlank(list)) {
					for (int i = 0; i < list.size(); i++) {
						Map m = (Map) list.get(i);
						Object[] AccountArr = null;
						AccountArr = new Object[19];
						newGUID = SimpleKey.getInstance().genKey();
						AccountArr[0] = newGUID;// GUID
						AccountArr[1] = m.get("cCode") + "";// 代码
						AccountArr[2] = m.get("cName") + "";// 名称
						// The full name chains the parent's full name: parent "A" and child "B"
						// give "A-B".
						AccountArr[3] = cName + "-" + AccountArr[2];// 科目全称
						AccountArr[4] = m.get("iLevel") + "";// 科目层级
						AccountArr[5] = m.get("iBalanceDir") + "";// 科目余额方向
						AccountArr[6] = m.get("iLeaf") + "";// 是否末级
						AccountArr[7] = typeGUID;// 科目类别GUID
						AccountArr[8] = m.get("iBank") + "";// 是否银行账
						AccountArr[9] = m.get("iCash") + "";// 是否现金账
						AccountArr[10] = m.get("iJournal") + "";// 是否日记账
						AccountArr[11] = m.get("cVersion") + "";// 版本号
						AccountArr[12] = GUID;// 上级科目GUID
						AccountArr[13] = "1";// iStatus
						AccountArr[14] = "0";// iAdjustRate
						AccountArr[15] = "0";// iCashFlowDir
						AccountArr[16] = "1";// iBookType
						// Appends the part of the child code after the parent code. For example,
						// parent "1001" with full code "1001." and child "100101" gives
						// "1001.01.". A child code shorter than cCode throws, and the catch below
						// prints it and ends this level's loop.
						AccountArr[17] = cFullCode + AccountArr[1].toString().substring(cCode.length(),AccountArr[1].toString().length()) + ".";// 科目层次
						AccountArr[18] = ChineseSpelling.getInstance()
								.getFirstChar(
										ObjectUtils.toString(AccountArr[2]));
						
							Crud crud=new Crud("GL_Account");
							crud.define(insInfo, AccountArr);
							Eso eso1 = crud.getInsertEso();
							thelist.add(eso1);
							
							
						if (AccountArr[6].toString().equals("0")) {// 非末级
							setAcctInit( iSpecFlagTem, typeGUID, AccountArr[0]
									+ "", cTradeFinCode, AccountArr[1] + "",
									AccountArr[3] + "", AccountArr[17] + "",insInfo,conn);
						}
					}
				}
			} catch (Exception e) {
				// The exception is printed only. Esos added before the failure stay in thelist.
				e.printStackTrace();
			}

		
	}
}
