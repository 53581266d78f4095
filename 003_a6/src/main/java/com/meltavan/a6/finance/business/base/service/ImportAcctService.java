/*
 * Rebuilds the general-ledger chart of accounts and the tables that depend on it, either from
 * template tables keyed by a trade code or from an uploaded Excel workbook. The template path
 * clears books, lines, types and accounts, reinserts types, then walks CO_AccountInit recursively
 * through setAcctInit, collecting GL_Account inserts in the shared field theList and running them
 * as one batch. The Excel path has importExcel validate two sheets through checkExcel and
 * checkExcelLine into string arrays, which the six-argument ExecGL_Account_setInit inserts row by
 * row before repairing full codes, full names and code lengths. check_import_GL_Account and
 * checkOther report whether accounts are already referenced elsewhere.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.BaseUtil;
import com.meltavan.a6.finance.business.base.util.Dom4jUtil;
import com.meltavan.a6.finance.business.report.service.ReportService;
import com.meltavan.a6.finance.business.util.ChineseSpelling;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.lang.ObjectUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 *生成科目商定义类
 */
public class ImportAcctService {
	/**
	 * Insert statements for GL_Account rows collected during a template import.
	 * ExecGL_Account_setInit creates the list and the recursive setAcctInit appends to it, so that
	 * setAcctInit only works after the list exists; otherwise its add fails and the exception is
	 * caught and printed.
	 */
	private List theList;
	/**
	 * Cash-flow item inserts whose template row has no iflowDirect value; created in
	 * setInit_GL_CashFlowItem, filled there and by setCashFlowInit, and executed before theList3.
	 */
	private List theList2;
	/**
	 * Cash-flow item inserts whose template row carries an iflowDirect value; executed after
	 * theList2 in setInit_GL_CashFlowItem.
	 */
	private List theList3;
	/**
	 * Database service obtained once per instance; every query, update and batch in this class
	 * goes through it.
	 */
	private DbSvr db;
	public ImportAcctService(){
		theList=null;
		theList2=null;
		theList3=null;
		db=DbSvr.getDbService(null);
	}
	/**
	 * 导入科目
	 * @param id
	 * @return
	 */
	public String ExecGL_Account_setInit(String id){
		// Keeps the trade code exactly as requested, because id may be replaced by "00" below; the
		// requested code is what gets stored in CO_CorporationInfo and sent to the report import.
		String id_11=id;
		String id_22="";
		StringBuffer sql_22=new StringBuffer("select cTradeFinCode from CO_CorporationInfo");
		List list_22=db.getListResult(sql_22.toString(), new Object[]{});
		if(!BaseUtil.isBlank(list_22)){
			id_22=((Map)list_22.get(0)).get("cTradeFinCode")+"";
		}
		
		// Account books and account lines are emptied first because they point at accounts that
		// are about to be deleted and recreated with new keys.
		String sqlBeforeImport = "delete from gl_accountBook";
		String sqlBeforeImport2 = "delete from GL_AccountLine";
		db.update(sqlBeforeImport, new Object[] {});
		db.update(sqlBeforeImport2, new Object[] {});
		
		// Only leaf account types are read back; accounts are created under these types alone.
		String sql_0="select * from GL_AccountType where iLeaf=1 ";
		String sqlTypeSel="select cCode from CO_AccountInit where cTradeFinCode=? order by cCode";
		String typeGUID="";
		String GUID="";
		try {
			// When CO_AccountInit has no accounts for the requested code, id becomes "00" so the
			// default template set is used for accounts and later for the cash-flow relations;
			// setInit_GL_AccountType makes its own fallback based on CO_AccountTypeInit.
			List listType=db.getListResult(sqlTypeSel, new Object[]{id});
			if(BaseUtil.isBlank(listType)){
				id="00";
			}
			// Types and accounts are cleared before types are reinserted. If no type template
			// exists even for "00", the method returns null with the old types and accounts
			// already deleted.
			clearGL_AccountType();
			boolean typeFlag=setInit_GL_AccountType(id);
			if(!typeFlag)return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Reads back the types just inserted, so each account is linked to the freshly generated
		// type key rather than a template key.
		List list_0=db.getListResult(sql_0, new Object[]{});
		try {
			if(!BaseUtil.isBlank(list_0)){
				// A fresh list per run; all roots and their descendants for every type are
				// collected here before the single executeAllEso call below.
				theList=new ArrayList();
				for(int i=0;i<list_0.size();i++){
					Map m_0=(Map)list_0.get(i);
					// Only elements 0 and 1 are read further on: the type key becomes each
					// account's cAcctTypeGUID and the type code selects the template roots.
					String[] AccountTypeArr=new String[8];
					AccountTypeArr[0]=m_0.get("cGUID")+"";
					typeGUID=AccountTypeArr[0];
					AccountTypeArr[1]=m_0.get("cCode")+"";
					AccountTypeArr[2]=m_0.get("cName")+"";
					AccountTypeArr[3]=m_0.get("cNameEn")+"";
					AccountTypeArr[4]=m_0.get("iLeaf")+"";
					AccountTypeArr[5]="000000";
					AccountTypeArr[6]="1";
					AccountTypeArr[7]="1";
					// Nineteen semicolon-separated columns that line up position by position with
					// AccountArr, both here and in setAcctInit; a column added to one must be
					// added to the other at the same index.
					String insInfo="cGUID;cCode;cName;cFullName;iLevel;iBalanceDir;iLeaf;cAcctTypeGUID;iBank;iCash;iJournal;cVersion;cParentID;iStatus;iAdjustRate;iCashFlowDir;iBookType;cFullCode;cHelpCode";
					try {
						// Root accounts of a type are the template rows with no parent code for
						// this trade code and type code, ordered by code.
						String sql_1 = "select * from CO_AccountInit\twhere  (cParentCode is NULL) and(cTradeFinCode=?)and(cAcctTypeCode=?) order by cCode";
						List list_1=db.getListResult(sql_1, new Object[]{id, AccountTypeArr[1]});
						if(!BaseUtil.isBlank(list_1)){
						
							for(int j=0;j<list_1.size();j++){
								Map m_1=(Map)list_1.get(j);
								Object[] AccountArr=null;
								AccountArr=new Object[19];
								// The key is generated before the batch runs so that children
								// built in setAcctInit can already use it as their cParentID.
								GUID = SimpleKey.getInstance().genKey();
								AccountArr[0]=GUID;
								AccountArr[1]=m_1.get("cCode")+"";
								AccountArr[2]=m_1.get("cName")+"";
								// A top-level account's full name is just its name; setAcctInit
								// extends it with "-" for each lower level.
								AccountArr[3]=AccountArr[2];
								AccountArr[4]=m_1.get("iLevel")+"";
								AccountArr[5]=m_1.get("iBalanceDir")+"";
								AccountArr[6]=m_1.get("iLeaf")+"";
								AccountArr[7]=typeGUID;
								AccountArr[8]=m_1.get("iBank")+"";
								AccountArr[9]=m_1.get("iCash")+"";
								AccountArr[10]=m_1.get("iJournal")+"";
								AccountArr[11]=m_1.get("cVersion")+"";
								// Top-level accounts get the fixed parent value "000000";
								// testFresh and testFresh_1 later treat any account whose parent
								// is not an existing account key as a root.
								AccountArr[12] = "000000";
								AccountArr[13]="1";
								AccountArr[14]="0";
								AccountArr[15]="0";
								AccountArr[16]="1";
								// A root's full code is its code followed by a dot, e.g. "1001"
								// becomes "1001.".
								AccountArr[17] = AccountArr[1] + ".";
								// The help code is built from the first characters of the account
								// name through ChineseSpelling.
								AccountArr[18]=ChineseSpelling.getInstance().getFirstChar(ObjectUtils.toString(AccountArr[2]));
								Crud crud=new Crud("GL_Account");
								crud.define(insInfo, AccountArr);
								Eso eso1=crud.getInsertEso();
								theList.add(eso1);
								//判断是否有下一级
								if(AccountArr[6].toString().equals("0")){
									setAcctInit(false,typeGUID,GUID,id,AccountArr[1]+"",AccountArr[3]+"",AccountArr[17]+"",insInfo);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				try {
					// A failed batch returns null before the trade code, code lengths and account
					// books are updated.
					db.executeAllEso(theList);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			// The stored trade code is the requested one even when accounts came from the "00"
			// templates.
			String sql_11="update CO_CorporationInfo set cTradeFinCode=?";
			db.update(sql_11, new Object[]{id_11});
			// Code lengths are derived from the accounts now in gl_account, so this must come
			// after the batch has been executed.
			testFresh_2();
			// The report service receives both the new and the previous trade code through the
			// message bus.
			DataMsgBus bus = new DataMsgBus();
			bus.send("cTradeCode", id_11);
			bus.send("oldCTradeCode", id_22);
			new ReportService().importTradeCodeReport(DbSvr.getDbService(null),bus);
			// All account books were deleted at the start, so this creates a book row for every
			// account just inserted.
			specAddGL_AccountSetGL_AccountBook();
			String newcTradeFinCode = "";
			// Five listed codes keep their own cash-flow template; any other code maps to "00".
			// Items are rebuilt only when the mapped code differs, ignoring case, from the
			// previously stored code: previous "00" with new "07" maps to "00" and skips the
			// rebuild, while previous "07" with new "09" rebuilds with "09".
			if(!("010".equalsIgnoreCase(id_11)
					|| "12".equalsIgnoreCase(id_11)
					|| "34".equalsIgnoreCase(id_11)
					|| "42".equalsIgnoreCase(id_11)
					|| "09".equalsIgnoreCase(id_11))) {
				newcTradeFinCode = "00";
			} else {
				newcTradeFinCode = id_11;
			}
			if (!newcTradeFinCode.equalsIgnoreCase(id_22)) {
				setInit_GL_CashFlowItem(newcTradeFinCode);
				// The relation import receives id, which may be the "00" fallback, not the mapped
				// cash-flow code.
				setCashFlowItemAcctRel(id);
			}
			// Transfer-voucher data is added only for trade code "010" when the system's web
			// version string starts with "A6".
			String version = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
			if ("010".equalsIgnoreCase(id_11) && version.startsWith("A6")) {
				//转账凭证初始数据
				setTransferVoucherInit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Success is logged and signalled by "true"; every failure path above returns null
		// instead.
		LogService.log("科目管理", "导入", "导入");
		return "true";
	}
	/**
	 * 清空科目大类数据
	 */
	public void clearGL_AccountType(){
		//清空数据
		String sqlType="delete from GL_AccountType";
		// Accounts are deleted before account types, since accounts reference types through
		// cAcctTypeGUID.
		String sql="delete from GL_Account";
		db.update(sql.toString(), new Object[]{});
		db.update(sqlType.toString(), new Object[]{});
	}
	/**
	 * 转账凭证科目设置
	 */
	public void setTransferVoucherInit() {
		// Runs five statements identified by name through DbSvr.executeId, all without parameters
		// and in this fixed order: the voucher insert first, then two line inserts, then two line
		// updates.
		db.executeId("gl_base_acctimport.transferVoucherInsert", new Object[] {});
		db.executeId("gl_base_acctimport.transferVoucherLineInsert0", new Object[] {});
		db.executeId("gl_base_acctimport.transferVoucherLineInsert1", new Object[] {});
		db.executeId("gl_base_acctimport.transferVoucherLineUpdate0", new Object[] {});
		db.executeId("gl_base_acctimport.transferVoucherLineUpdate1", new Object[] {});
	}
	/**
	 * 科目大类初始化
	 * @param id 行业
	 */
	public boolean setInit_GL_AccountType(String id){
		// Copies type templates for a trade code into GL_AccountType, falling back to "00" when
		// the code has none. It returns false only when no template exists even for "00" or when a
		// query or insert throws; each insert runs on its own, so a failure midway leaves the
		// earlier types in place.
		String sqlTypeSel="select * from CO_AccountTypeInit where cTradeFinCode=? order by cCode";
		String sqlTypeInsert = "";
		boolean returnflag = true;

		try {
			List listType=db.getListResult(sqlTypeSel, new Object[]{id});
			if(BaseUtil.isBlank(listType)){
				id="00";
				listType=db.getListResult(sqlTypeSel, new Object[]{id});
			}
			if(!BaseUtil.isBlank(listType)){
				for(int k=0;k<listType.size();k++){
					Map mapType=(Map)listType.get(k);
					String[] TypeArr=null;
					// Templates with iProLo "1" use a nine-column insert that also writes iProLo;
					// all others use the eight-column form without that column.
					if((mapType.get("iProLo")+"").equals("1")){
						TypeArr=new String[9];
						sqlTypeInsert="insert into  GL_AccountType(cGUID,cCode,cName,cNameEn,iLeaf,cParentID,iStatus,iRight,iProLo)values(?,?,?,?,?,?,?,?,?)";
						TypeArr[8]="1";
					}else{
						sqlTypeInsert="insert into  GL_AccountType(cGUID,cCode,cName,cNameEn,iLeaf,cParentID,iStatus,iRight)values(?,?,?,?,?,?,?,?)";
						TypeArr=new String[8];
					}
					// Each type gets a new key, the top-level parent "000000" and status "1"; the
					// other values are copied from the template.
					TypeArr[0]=SimpleKey.getInstance().genKey();
					TypeArr[1]=mapType.get("cCode")+"";
					TypeArr[2]=mapType.get("cName")+"";
					TypeArr[3]=mapType.get("cNameEn")+"";
					TypeArr[4]=mapType.get("iLeaf")+"";
					TypeArr[5]="000000";
					TypeArr[6]="1";
					TypeArr[7]=mapType.get("iRight")+"";
					db.update(sqlTypeInsert, TypeArr);
				}
			}else{
				returnflag = false;
			}
			return returnflag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
	/**
	 * 科目初始化
	 * @param GUID 上级科目主键
	 * @param cTradeFinCode 行业
	 * @param cCode 上级科目编码
	 * @param cName 上级科目全名
	 * @param cFullCode 上级科目全编码
	 */
	public void setAcctInit(boolean iSpecFlagTem,String typeGUID,String GUID,String cTradeFinCode,String cCode,String cName,String cFullCode,String insInfo){
		// Template-import recursion: reads the children of cCode for the trade code, adds one
		// GL_Account insert per child to theList and descends into every child whose iLeaf is "0".
		// GUID, cName and cFullCode describe the parent, and typeGUID is inherited unchanged by
		// the whole subtree.
		String sql="select * from CO_AccountInit where cParentCode=? and cTradeFinCode=?"+
		" order by cCode";
		List list=db.getListResult(sql, new Object[]{cCode, cTradeFinCode});
		String newGUID="";
		try {
			if(BaseUtil.isBlank(list)){
				return;
			}
			for(int i=0;i<list.size();i++){
				Map m=(Map)list.get(i);
				Object[] AccountArr=null;
				AccountArr=new Object[19];
				newGUID = SimpleKey.getInstance().genKey();
				AccountArr[0]=newGUID;
				AccountArr[1]=m.get("cCode")+"";
				AccountArr[2]=m.get("cName")+"";
				// The full name chains the parent's full name and this name, e.g. parent "Bank"
				// and child "Current" give "Bank-Current".
				AccountArr[3]=cName+"-"+AccountArr[2];
				AccountArr[4]=m.get("iLevel")+"";
				AccountArr[5]=m.get("iBalanceDir")+"";
				AccountArr[6]=m.get("iLeaf")+"";
				AccountArr[7]=typeGUID;
				AccountArr[8]=m.get("iBank")+"";
				AccountArr[9]=m.get("iCash")+"";
				AccountArr[10]=m.get("iJournal")+"";
				AccountArr[11]=m.get("cVersion")+"";
				// The parent key comes from the caller, so a child always references an insert
				// queued earlier in theList.
				AccountArr[12] = GUID;
				AccountArr[13]="1";
				AccountArr[14]="0";
				AccountArr[15]="0";
				AccountArr[16]="1";
				// The full code appends the part of the child's code beyond the parent code's
				// length, e.g. parent "1002" with full code "1002." and child "100201" give
				// "1002.01.". A child code shorter than its parent's throws here; the catch below
				// stops the remaining siblings of that level.
				AccountArr[17] = cFullCode + AccountArr[1].toString().substring(cCode.length(), AccountArr[1].toString().length()) + ".";
				AccountArr[18]=ChineseSpelling.getInstance().getFirstChar(ObjectUtils.toString(AccountArr[2]));
				Crud crud=new Crud("GL_Account");
				crud.define(insInfo, AccountArr);
				Eso eso1=crud.getInsertEso();
				theList.add(eso1);
				//判断是否有下一级
				if(AccountArr[6].toString().equals("0")){
					setAcctInit(iSpecFlagTem,typeGUID,AccountArr[0]+"",cTradeFinCode,AccountArr[1]+"",AccountArr[3]+"",AccountArr[17]+"",insInfo);
				}
			}

		} catch (Exception e) {
			// Exceptions are only printed, so the caller still executes whatever part of the tree
			// reached theList.
			e.printStackTrace();
		}
	}
	/**
	 * 科目初始化（Excel导入）
	 * @param GUID 上级科目主键
	 * @param cTradeFinCode 行业
	 * @param cCode 上级科目编码
	 * @param nowLevel 层级
	 * @param typeCode 科目类型
	 */
	public void setAcctInit(String typeGUID,String GUID,String cTradeFinCode,String cCode,String[] useArr,int[] indexArr,int nowLevel,String typeCode,String[][] rtnArr,String[][] rtnArrLine,String sql_3){
		// Excel-import recursion: inserts every row of rtnArr whose parent code (column 9) equals
		// cCode ignoring case and whose type code (column 6) equals typeCode, then recurses with
		// level plus one. The loop over useArr matches only at its "cAcctTypeGUID" entry, so each
		// row is tested once per call. Rows whose type code differs from their root's are never
		// inserted.
		try {
			for(int j=0;j<rtnArr.length;j++){
				for(int k=0;k<useArr.length;k++){
					String checkTem_1=rtnArr[j][9];
					String checkTem_2=rtnArr[j][6];
					if(useArr[k].equalsIgnoreCase("cAcctTypeGUID")&&checkTem_1.equalsIgnoreCase(cCode)&&checkTem_2.equals(typeCode)){
						String[] AccountArr=null;
						AccountArr=new String[23];
						// The key is the one checkExcel put in the row's last column, the same key
						// checkExcelLine copied into rtnArrLine, so account lines match these
						// accounts.
						AccountArr[0]=rtnArr[j][rtnArr[j].length-1];
						AccountArr[1]=rtnArr[j][0].toUpperCase();
						AccountArr[2]=rtnArr[j][1];
						// The full name is left empty here and written later by testFresh_1; iLeaf
						// starts at "1" and is cleared on the parent when a child arrives.
						AccountArr[3]="";
						AccountArr[4]=nowLevel+"";
						AccountArr[5]=rtnArr[j][2];
						AccountArr[6]="1";
						AccountArr[7]=typeGUID;
						AccountArr[8]=rtnArr[j][3];
						AccountArr[9]=rtnArr[j][4];
						AccountArr[10]=rtnArr[j][5];
						AccountArr[11]="1.0";
						AccountArr[12] = GUID;
						AccountArr[13]="1";
						// rtnArr columns follow checkExcel's useArr order (12 iAdjustRate, 17
						// iBookType, 10 cHelpCode, 11 cCurGUID, 13 cUOMGUID, 14 iContact, 16
						// iAcctItem, 15 iCashFlow), rearranged here to the column order of sql_3.
						AccountArr[14]=rtnArr[j][12];
						AccountArr[15]="0";
						AccountArr[16]=rtnArr[j][17];
						AccountArr[17]=rtnArr[j][10];
						AccountArr[18]=rtnArr[j][11];
						AccountArr[19]=rtnArr[j][13];
						AccountArr[20]=rtnArr[j][14];
						AccountArr[21]=rtnArr[j][16];
						AccountArr[22]=rtnArr[j][15];
						db.update(sql_3, AccountArr);
						//更新父级科目为非明细的
						StringBuffer sqlUpLeaf = new StringBuffer();
						// The parent is marked non-leaf once per inserted child; repeating the
						// update for later children leaves the same result.
						sqlUpLeaf.append("update GL_Account set iLeaf=0 where cGUID='").append(GUID).append("'");
						db.update(sqlUpLeaf.toString(), new Object[]{});
						setAcctInit(typeGUID,AccountArr[0],cTradeFinCode,AccountArr[1],useArr,indexArr,nowLevel+1,typeCode,rtnArr,rtnArrLine,sql_3);
					}
				}
			}

		} catch (Exception e) {
			// Wrapping into a RuntimeException lets the calling ExecGL_Account_setInit reach its
			// catch and return null.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 现金流量项目初始化
	 * @param id 行业
	 */
	public String setInit_GL_CashFlowItem(String id){
		// Rebuilds GL_CashflowItem from CO_CashflowItemInit for a trade code. The table is emptied
		// first, so when the code has no templates the method still returns "true" and leaves the
		// table empty.
		String sql="select * from CO_CashflowItemInit where (cTradeFinCode=?) and (cParentCode is NULL) order by cCode";
		String sql_0="delete from GL_CashflowItem";
		db.update(sql_0, new Object[]{});
		
		List list=db.getListResult(sql, new Object[]{id});
		String GUID="";
		
		try {
			if(!BaseUtil.isBlank(list)){
				// Both lists are recreated here; setCashFlowInit appends to them, so it depends on
				// this method having run first.
				theList2=new ArrayList();
				theList3=new ArrayList();
				for(int i=0;i<list.size();i++){
					int iLevel=1;
					Map map=(Map)list.get(i);
					Object[] CashFlowArr=null;
					String insInfo="";
					
					// A null value from the map concatenates to the text "null", which is why that
					// text counts as missing along with "". Missing direction gives ten columns;
					// otherwise an eleventh column carries iflowDirect.
					if((map.get("iflowDirect")+"").equals("null") || (map.get("iflowDirect")+"").equals("")){
						CashFlowArr=new Object[10];
						insInfo="cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow";
					}else{
						CashFlowArr=new Object[11];
						CashFlowArr[10]=map.get("iflowDirect")+"";
						insInfo="cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow;iflowDirect";
					}
					GUID = SimpleKey.getInstance().genKey();
					CashFlowArr[0]=GUID;
					CashFlowArr[1]=map.get("cCode")+"";
					CashFlowArr[2]=map.get("cName")+"";
					CashFlowArr[3]=map.get("iAppend")+"";
					CashFlowArr[4]=map.get("iLeaf")+"";
					// Top-level items get parent "000000", level 1 and their name as full name.
					CashFlowArr[5] = "000000";
					CashFlowArr[6]="1";
					CashFlowArr[7]="1";
					CashFlowArr[8]=CashFlowArr[2]+"";
					CashFlowArr[9]=map.get("iCashFlow")+"";
					Crud crud=new Crud("GL_CashflowItem");
					crud.define(insInfo, CashFlowArr);
					Eso eso1=crud.getInsertEso();
					// The same direction test decides the list: with a direction to theList3,
					// without to theList2.
					if(!((map.get("iflowDirect")+"").equals("null") || (map.get("iflowDirect")+"").equals(""))){
						theList3.add(eso1);
					}else{
						theList2.add(eso1);
					}
					
					// iLeaf "0" means the template has children under this code, so they are
					// collected recursively at level 2.
					if (CashFlowArr[4].toString().equals("0")) {
						setCashFlowInit(CashFlowArr[0]+"",id,CashFlowArr[1]+"",iLevel,CashFlowArr[8]+"");
					}
				}
				// theList2 runs before theList3; afterwards CommonDealing fills cInnerCode for the
				// gl_cashflowitem rows. A failure here is printed only, and the method still logs
				// and returns "true".
				try {
					db.executeAllEso(theList2);
					db.executeAllEso(theList3);
					//data相关写入db时，Cinnercode的处理
					new CommonDealing().nullUpdateSetDeflaultValue_innercode("gl_cashflowitem", DbSvr.getDbService(null), "cInnerCode");
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogService.log("现金流量项目", "导入", "导入现金流量项目");
			}

			return "true";
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}

	}
	/**
	 * 现金流量初始化
	 * @param GUID 上级项目主键
	 * @param cCode 上级项目编码
	 * @param cName 上级项目全名
	 */
	public void setCashFlowInit(String GUID,String cTradeFinCode,String cCode,int iLevel,String cName){
		//判断父科目下是否有子科目
		iLevel=iLevel+1;
		// iLevel was raised by one above, so children of a level-1 item are written with level 2,
		// and each recursion step adds one more.
		String sql="select * from CO_CashflowItemInit where cParentCode=? and cTradeFinCode=?"+
		" order by cCode";
		List list=db.getListResult(sql, new Object[]{cCode, cTradeFinCode});
		String newGUID="";
		String insInfo="";
		try {
			if(BaseUtil.isBlank(list)){
				return;
			}
			for(int i=0;i<list.size();i++){
				Map map=(Map)list.get(i);
				Object[] CashFlowArr=null;
				// The same null and empty test as in setInit_GL_CashFlowItem chooses between the
				// ten- and eleven-column insert and, below, between theList3 and theList2.
				if((map.get("iflowDirect")+"").equals("null") || (map.get("iflowDirect")+"").equals("")){
					CashFlowArr=new Object[10];
					insInfo="cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow";
				}else{
					CashFlowArr=new Object[11];
					CashFlowArr[10]=map.get("iflowDirect")+"";
					insInfo="cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow;iflowDirect";
				}
				newGUID = SimpleKey.getInstance().genKey();
				CashFlowArr[0]=newGUID;
				CashFlowArr[1]=map.get("cCode")+"";
				CashFlowArr[2]=map.get("cName")+"";
				CashFlowArr[3]=map.get("iAppend")+"";
				CashFlowArr[4]=map.get("iLeaf")+"";
				CashFlowArr[5] = GUID;
				CashFlowArr[6]="1";
				CashFlowArr[7]=iLevel + "";
				// The full name chains the parent's full name and the item's name with "-".
				CashFlowArr[8]=cName + "-" + CashFlowArr[2];
				CashFlowArr[9]=map.get("iCashFlow")+"";
				Crud crud=new Crud("GL_CashflowItem");
				crud.define(insInfo, CashFlowArr);
				Eso eso1=crud.getInsertEso();
				if(!((map.get("iflowDirect")+"").equals("null") || (map.get("iflowDirect")+"").equals(""))){
					theList3.add(eso1);
				}else{
					theList2.add(eso1);
				}
				if (CashFlowArr[4].toString().equals("0")) {
					setCashFlowInit(CashFlowArr[0]+"",cTradeFinCode,CashFlowArr[1]+"",iLevel,CashFlowArr[8]+"");
				}
			}

		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so the caller goes on to execute the items
			// already collected.
			e.printStackTrace();
		}
	}
	/**
	 * 科目编码规则记入参数中
	 */
	public void testFresh_2(){
		// Records the code length of each level in CO_ClassDataCodeLength from the accounts just
		// imported. The number of distinct levels is taken as the deepest level, so levels 1, 2
		// and 3 give 3 and the query reads full codes of level 3 accounts.
		String sql="select iLevel from gl_account group by iLevel";
		List list=db.getListResult(sql, new Object[]{});
		if(BaseUtil.isBlank(list)){
			return;
		}
		//判断现有科目最长级，以+1个循环
		String sqlLevel="select cFullCode from gl_account where iLevel="+list.size();
		String sqlParameter="select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID "+
		" and CO_ClassData.cName='科目' order by iLevel";
		String sqlGetClassGUID="select cGUID from CO_ClassData where CO_ClassData.cName='科目'";
		String sqlParameterInsert="insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
		List ListClassGUID=db.getListResult(sqlGetClassGUID, new Object[]{});
		List listLevel=db.getListResult(sqlLevel, new Object[]{});
		List listParameter=db.getListResult(sqlParameter, new Object[]{});
		if(!BaseUtil.isBlank(ListClassGUID)){
			Map mapClassGUID=(Map)ListClassGUID.get(0);
			String classGUID=mapClassGUID.get("cGUID")+"";
			if(!BaseUtil.isBlank(listLevel)){
				String fullLevel=((Map)listLevel.get(0)).get("cFullCode")+"";
				// The first deepest account's full code is split on dots, e.g. "1002.01.03." gives
				// "1002", "01" and "03" (the trailing empty part is dropped), so levels 1 to 3 get
				// lengths 4, 2 and 2.
				String[] LevelArr=fullLevel.split("\\.");
				for(int i=1;i<=LevelArr.length;i++){
					// With no existing parameter rows every level is inserted; otherwise levels up
					// to the existing row count are updated and deeper levels are inserted.
					if(BaseUtil.isBlank(listParameter))
					{
						String[] valueArr=new String[5];
						valueArr[0] = SimpleKey.getInstance().genKey();
						valueArr[1]=classGUID;
						valueArr[2]=i+"";
						valueArr[3]=(LevelArr[i-1]).length()+"";
						valueArr[4]="1";
						db.update(sqlParameterInsert, valueArr);
					}else{
						int size=listParameter.size();
						if(i<=size){
							String sqlUpadte=" update CO_ClassDataCodeLength set iLength="+((LevelArr[i-1]).length())+" where cClassDataGUID =  '"+ classGUID +"' and iLevel="+i;
							db.update(sqlUpadte.toString(), new Object[]{});
						}else{
							String[] valueArr=new String[5];
							valueArr[0] = SimpleKey.getInstance().genKey();
							valueArr[1]=classGUID;
							valueArr[2]=i+"";
							valueArr[3]=(LevelArr[i-1]).length()+"";
							valueArr[4]="1";
							db.update(sqlParameterInsert, valueArr);
						}
					}
				}
			}
		}
	}
	/**
	 * 导入系统自带的公用报表
	 */
	public void importPubreport(String cTradeCode){
		//取出数据
		String  pubsql = "select cGUID,cReportName,cRptBuf,iType,cPath,cFatherId from re_pubtemplate where cFatherId=?";
		// Copies report templates for a trade code into re_prireport. If the code has no templates
		// the method returns before deleting anything.
		List<Map> pubList = db.getListResult(pubsql, new Object[]{cTradeCode});
		if(pubList==null || pubList.isEmpty()) return;
		//删除已有数据
		String delsql = "delete from re_prireport where cTradeCode='00' or cTradeCode=?";
		db.update(delsql, new Object[]{cTradeCode});
		
		if(!"00".equals(cTradeCode)){
			String pubSql00 =  "select cGUID,cReportName,cRptBuf,iType,cPath,cFatherId from re_pubtemplate where cFatherId='00'";
			List<Map> pubList00 = db.getListResult(pubSql00, new Object[]{});
			pubList.addAll(pubList00);
		}
		
		// The modification date is today's date in the default date format, and the creator is the
		// current session user.
		String dMendDate = SimpleDateFormat.getDateInstance().format(Calendar.getInstance().getTime());
		String cCreator = SessionHelper.getCurrentUserId();
		String inssql = "insert into re_prireport (cGUID,cReportName,cRptBuf,cTradeCode,cCreator,iType,dMendDate,cPath) values (?,?,?,?,?,?,?,?)";
		// Each template keeps its own key, and its cFatherId is written as cTradeCode. Null
		// cRptBuf and cPath become ""; the other columns are read with toString, so a null in them
		// throws.
		for(Map map:pubList){
			String cGUID = map.get("cGUID").toString();
			String cReportName = map.get("cReportName").toString();
			String cRptBuf =  map.get("cRptBuf") == null? "" :  map.get("cRptBuf").toString();
			String iType = map.get("iType").toString();
			String cPath = map.get("cPath") == null? "" : map.get("cPath").toString();
			String cFatherId = map.get("cFatherId").toString();
				String[] values = new String[] { cGUID, cReportName, cRptBuf, cFatherId, cCreator, iType, dMendDate, cPath };
			db.update(inssql, values);
		}

	}

	public void specAddGL_AccountSetGL_AccountBook() {
		// Finds accounts that have no account book yet; an account without its own currency gets
		// the key of the native currency (iNative=1).
		String sqlFind = "select cGUID,case when cCurGUID is not null then cCurGUID else (select cGUID from GL_Currency where iNative=1) end as cCurGUID,cUomGUID from gl_account where cGUID not in (select cAcctGUID from gl_accountbook)";
		String sqlFindQj = "select iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		String iYear = "";
		String iMonth = "";
		List listFindQj = db.getListResult(sqlFindQj, new Object[]{});
		// Without a GL row in CO_SysInit there is no year and month for the books, so nothing is
		// inserted.
		if(BaseUtil.isBlank(listFindQj)) return;
		iYear = ((Map) listFindQj.get(0)).get("iYear") + "";
		iMonth = ((Map) listFindQj.get(0)).get("iMonth") + "";
		String sqlIns1 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cUomGUID,cTimeStamp)values(?,?,?,?,?,?,?)";
		String sqlIns2 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cTimeStamp)values(?,?,?,?,?,?)";
		List listFind = db.getListResult(sqlFind, new Object[]{});
		if(!BaseUtil.isBlank(listFind)){
			for (int i = 0; i < listFind.size(); i++) {
				Map m = (Map)listFind.get(i);
				// Accounts with a unit use the insert that includes cUomGUID; a missing unit (text
				// "null" or "") uses the shorter insert. The timestamp is System.nanoTime as text.
				if(!(m.get("cUomGUID")+"").equalsIgnoreCase("null") && !(m.get("cUomGUID")+"").equals("")){
					String[] p = new String[]{SimpleKey.getInstance().genKey(),m.get("cGUID")+"",m.get("cCurGUID")+"",iYear,iMonth,m.get("cUomGUID")+"",System.nanoTime()+""};
					db.update(sqlIns1, p);
				}else{
					String[] p = new String[]{SimpleKey.getInstance().genKey(),m.get("cGUID")+"",m.get("cCurGUID")+"",iYear,iMonth,System.nanoTime()+""};
					db.update(sqlIns2, p);
				}
			}
		}
	}
	/**
	 * 导入Excel
	 * @param paramM(fileName;id)
	 * @return
	 */
    public Map importExcel(Map paramM) {
        Map rtnM = new HashMap();
        // A missing "fileName" entry throws here. The file is looked up under the web
        // application's real path plus "uploads\\".
        String fileName = paramM.get("fileName").toString();
        String[] useArr = null;
        Workbook workbook = null;
        String url = SessUtil.getSession().getServletContext().getRealPath("/");
        String uploadFolder = url + "uploads\\";
        url = uploadFolder + fileName;
        try {
            File file = new File(url);
            // isInsideFolder must accept the resolved path and it must be a regular file;
            // otherwise a "not found" result is returned without opening the workbook.
            if (file == null || !isInsideFolder(file, uploadFolder) || !file.isFile()) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", "没有找到上传文件");
                return rtnM;
            }
            // Any failure while opening the workbook with jxl returns sucflag "false" and a
            // message asking for a valid Excel file.
            workbook = Workbook.getWorkbook(file);
        } catch (Exception e) {
            e.printStackTrace();
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "解析EXCEL出错，请确认传入的是EXCEL，并且能正确打开");
            return rtnM;
        }
        // Both sheets are found by name, and both must exist before anything is checked.
        Sheet sheet = workbook.getSheet("GL_Account");//读取GL_Account页签
        Sheet sheetLine = workbook.getSheet("GL_AccountLine");//读取GL_AccountLine页签

        if (sheetLine == null) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "找不到GL_AccountLine页签，请确认传入的EXCEL中含有该页签！");
            return rtnM;
        }
        if (sheet == null) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "找不到GL_Account页签，请确认传入的EXCEL中含有该页签");
            return rtnM;
        }
        // A missing "id" entry becomes the text "null", which is then used as the trade code.
        String id = paramM.get("id") + "";
        useArr = new String[]{"cCode", "cName", "iBalanceDir", "iBank", "iCash", "iJournal", "cAcctTypeGUID", "iLevel", "cVersion",
            "cParentID", "cHelpCode", "cCurGUID", "iAdjustRate", "cUOMGUID", "iContact", "iCashFlow", "iAcctItem", "iBookType"};
        // indexArr[j] receives the column number whose header in row 0 equals useArr[j] ignoring
        // case; checkExcelLine needs this mapping. checkExcel repeats the same header check for
        // itself.
        int[] indexArr = new int[18];
        //判断所有的表头是否译能用的
        Cell[] cell00Arr = sheet.getRow(0);
        for (int j = 0; j < useArr.length; j++) {
            boolean has = false;
            for (int i = 0; i < cell00Arr.length; i++) {
                if (cell00Arr[i].getContents().equalsIgnoreCase(useArr[j])) {
                    has = true;
                    indexArr[j] = i;
                    break;
                }
            }
            if (has == false) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", "找不到标题为" + useArr[j] + "的列，请将该列的标题正确写在第一行。");
                return rtnM;
            }
        }
        //数据合法性校验_GL_Account
        Map chacmap = checkExcel(sheet, id);
        String chacSucFlag = chacmap.get("sucflag") + "";
        if (!chacSucFlag.equalsIgnoreCase("true")) {
            return chacmap;
        }
        String[][] rtnArr = (String[][]) chacmap.get("rtnArr");

        //GL_AccountLine校验
        Map chacLinemap = checkExcelLine(sheetLine, rtnArr, indexArr);
        //数据合法性校验_GL_AccountLine
        String chacLineSucFlag = chacLinemap.get("sucflag") + "";
        if (!chacLineSucFlag.equalsIgnoreCase("true")) {
            return chacLinemap;
        }
        String[][] rtnArrLine = (String[][]) chacLinemap.get("rtnArrLine");
        int[] indexArrLine = (int[]) chacLinemap.get("indexArrLine");
        //做导入行为_GL_Account&GL_AccountLine
        if (ExecGL_Account_setInit(id, useArr, indexArr, rtnArr, rtnArrLine, indexArrLine) == null) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "导入科目出错，请检查数据后再试。");
            return rtnM;
        }
        rtnM.put("sucflag", "true");
        return rtnM;
    }

    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.startsWith(base) || path.length() == base.length()) {
            return false;
        }
        return base.endsWith("\\") || base.endsWith(File.separator) || path.charAt(base.length()) == File.separatorChar;
    }

    /**
     * 校验做科目导入_GL_Account
     */
    @SuppressWarnings("unused")
    public Map checkExcel(Sheet sheet, String id) {
        // Checks data rows from index 3 onward (the fourth sheet row) and returns them as rtnArr,
        // one row of 19 strings per sheet row: 18 values in useArr order, with lookups already
        // resolved, and a newly generated key in the last column.
        String sheetName="GL_Account页签";
        Map rtnM = new HashMap();
        String[][] rtnArr = null;
        if (sheet.getRows() < 4) {
            rtnArr = new String[0][19];
        } else {
            rtnArr = new String[sheet.getRows() - 3][19];
        }
        String[] useArr = new String[]{"cCode", "cName", "iBalanceDir", "iBank", "iCash", "iJournal", "cAcctTypeGUID", "iLevel", "cVersion",
            "cParentID", "cHelpCode", "cCurGUID", "iAdjustRate", "cUOMGUID", "iContact", "iCashFlow", "iAcctItem", "iBookType"};
        // Only the first seven columns, cCode through cAcctTypeGUID, must be filled; the other
        // columns may be blank.
        boolean[] notNullArr = new boolean[]{true, true, true, true, true, true, true, false, false,
            false, false, false, false, false, false, false, false, false};
        int[] indexArr = new int[18];
        //判断所有的表头是否译能用的
        Cell[] cell00Arr = sheet.getRow(0);
        for (int j = 0; j < useArr.length; j++) {
            boolean has = false;
            for (int i = 0; i < cell00Arr.length; i++) {
                if (cell00Arr[i].getContents().equalsIgnoreCase(useArr[j])) {
                    has = true;
                    indexArr[j] = i;
                    break;
                }
            }
            if (has == false) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", "找不到标题为" + useArr[j] + "的列，请将该列的标题正确写在"+sheetName+"第一行。");
                return rtnM;
            }
        }
        //单条数据校验
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            for (int j = 0; j < useArr.length; j++) {
                String value = "";
                // A row shorter than the mapped column yields "", and every value is trimmed
                // before the checks.
                if (indexArr[j] > cellOneRow.length - 1) {
                    value = "";
                } else {
                    value = cellOneRow[indexArr[j]].getContents() + "";
                }
                value = value.trim();
                //第一步判断不为空是否填写
                if (notNullArr[j] == true && value.equals("")) {
                    rtnM.put("sucflag", "false");
                    rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列不能为空，请填写后再试。");
                    return rtnM;
                }
                // Values containing &, ', < or > are refused whatever the column.
                if (value.indexOf("&") != -1) {
                    rtnM.put("sucflag", "false");
                    rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列不能含有非法字符 & ，请填写后再试。");
                    return rtnM;
                }
                if (value.indexOf("'") != -1) {
                    rtnM.put("sucflag", "false");
                    rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列不能含有非法字符 ' ，请填写后再试。");
                    return rtnM;
                }
                if (value.indexOf("<") != -1) {
                    rtnM.put("sucflag", "false");
                    rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列不能含有非法字符 < ，请填写后再试。");
                    return rtnM;
                }
                if (value.indexOf(">") != -1) {
                    rtnM.put("sucflag", "false");
                    rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列不能含有非法字符 > ，请填写后再试。");
                    return rtnM;
                }
                //第二步判断数据是否合法
                if (useArr[j].equalsIgnoreCase("cCode")) {
                    boolean ifnum = chacNum(value);
                    if (!ifnum) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列必须是数字/字母，请填写后再试。");
                        return rtnM;
                    }
                    if (value.length() > 20) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列长度不能超过20位，请填写后再试。");
                        return rtnM;
                    }
                    // Duplicate codes are searched only in later rows and ignoring case; an
                    // earlier duplicate was already reported when its own row was checked.
                    String codeTem = "";
                    for (int ii = i + 1; ii < sheet.getRows(); ii++) {
                        Cell[] cellOneRowii = sheet.getRow(ii);
                        if (indexArr[j] > cellOneRowii.length - 1) {
                            codeTem = "";
                        } else {
                            codeTem = cellOneRowii[indexArr[j]].getContents() + "";
                        }
                        codeTem = codeTem.trim();
                        if (value.equalsIgnoreCase(codeTem)) {
                            rtnM.put("sucflag", "false");
                            rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列与" + "第" + (ii + 1) + "行，第" + (indexArr[j] + 1) + "列内容重复" + "请填写后再试。");
                            return rtnM;
                        }
                    }
                } else if (useArr[j].equalsIgnoreCase("cName")) {
                    boolean ifName = BaseUtil.IsName(value, "GL_Account");
                    if (!ifName) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列不符合规范，请填写后再试。");
                        return rtnM;
                    }
                    if (BaseUtil.length2(value) > 50) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列长度不能超过50位，请填写后再试。");
                        return rtnM;
                    }
					// A name must be unique among the rows that have the same parent code,
					// compared exactly after trimming.
					String parentCode = "";//判断该科目是否重复
                    if (indexArr[9] > cellOneRow.length - 1) {
                        parentCode = "";
                    } else {
                        parentCode = cellOneRow[indexArr[9]].getContents() + "";
                    }
                    parentCode = parentCode.trim();
                    for (int jj = 3; jj < sheet.getRows(); jj++) {
                        Cell[] cellOneRowjj = sheet.getRow(jj);
						String parentCodeTem = "";
                        if (indexArr[9] > cellOneRowjj.length - 1) {
                            parentCodeTem = "";
                        } else {
                            parentCodeTem = cellOneRowjj[indexArr[9]].getContents() + "";
                        }
                        parentCodeTem = parentCodeTem.trim();
                        if (jj != i && parentCodeTem.equals(parentCode)) {
                            String cnameTem = "";
                            if (indexArr[j] > cellOneRowjj.length - 1) {
                                cnameTem = "";
                            } else {
                                cnameTem = cellOneRowjj[indexArr[j]].getContents() + "";
                            }
                            cnameTem = cnameTem.trim();
                            if (value.equals(cnameTem)) {
                                rtnM.put("sucflag", "false");
                                rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列与" + "第" + (jj + 1) + "行，第" + (indexArr[j] + 1) + "列内容重复" + "请填写后再试。");
                                return rtnM;
                            }
                        }
                    }
                } else if (useArr[j].equalsIgnoreCase("iBalanceDir")) {
                    if (!value.equalsIgnoreCase("-1") && !value.equalsIgnoreCase("1")) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列必须为1或者-1，请填写后再试。");
                        return rtnM;
                    }
                } else if (useArr[j].equalsIgnoreCase("iBank") || useArr[j].equalsIgnoreCase("iCash") || useArr[j].equalsIgnoreCase("iJournal")) {
                    if (!value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列必须为1或者0，请填写后再试。");
                        return rtnM;
                    }
                } else if (useArr[j].equalsIgnoreCase("cAcctTypeGUID")) {
                    Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");
                    boolean ifnum = pattern.matcher(value).matches();
                    if (!ifnum) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列必须为数字或者字母，请填写后再试。");
                        return rtnM;
                    }
                    if (value.length() > 20) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列长度不能超过20位，请填写后再试。");
                        return rtnM;
                    }
                    boolean ifCoexi = chaccAcctTypeGUID(value, id);
                    if (!ifCoexi) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列无法在数据库中找到对应的值，请填写后再试。");
                        return rtnM;
                    }
                } else if (useArr[j].equalsIgnoreCase("cVersion")) {
                    // The version is always imported as "1.0", whatever the sheet holds.
                    value = "1.0";
                } else if (useArr[j].equalsIgnoreCase("cParentID")) {
                    Pattern pattern = Pattern.compile("[0-9]*");
                    boolean ifnum = pattern.matcher(value).matches();
                    if (!ifnum) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列必须为数字，请填写后再试。");
                        return rtnM;
                    }
                    if (value.length() > 20) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列长度不能超过20位，请填写后再试。");
                        return rtnM;
                    }
                    // cCode was checked first in this row as a required column, so its cell exists
                    // here.
                    if (value.equals(cellOneRow[indexArr[0]].getContents().trim())) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列内容不能与当前行第" + (indexArr[0] + 1) + "列内容重复，请填写后再试。");
                        return rtnM;
                    }
                    // A blank parent marks a top-level account. A non-blank parent must lead
                    // through the sheet to a top-level row, and the joined names along that path
                    // must stay within 200 by BaseUtil.length2.
                    if (!value.equals("")) {
                        boolean ifGrade = chaccParentID(sheet, cellOneRow[indexArr[0]].getContents().trim(), value, indexArr[0], indexArr[j]);
                        if (!ifGrade) {
                            rtnM.put("sucflag", "false");
                            rtnM.put("msg", sheetName+":无法找到第" + (i + 1) + "行对应的一级科目，请填写后再试。");
                            return rtnM;
                        }
                        boolean ifOverLong = chacFullName(sheet, cellOneRow[indexArr[0]].getContents().trim(), value, cellOneRow[indexArr[1]].getContents().trim(), indexArr[0], indexArr[j], indexArr[1]);
                        if (!ifOverLong) {
                            rtnM.put("sucflag", "false");
                            rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[1] + 1) + "列长度超长，请填写后再试。");
                            return rtnM;
                        }
                    }
                } else if (useArr[j].equalsIgnoreCase("cHelpCode")) {
                    int LengHelpCode = BaseUtil.length2(value);
                    if (LengHelpCode > 20) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列长度不能超过20字节，请填写后再试。");
                        return rtnM;
                    }
                } else if (useArr[j].equalsIgnoreCase("cCurGUID")) {
                    if (!value.equals("")) {
                        // A currency code is replaced by the key of a non-native currency with
                        // that code; the native currency's code is not found and is refused. A
                        // blank value stays "" and becomes null after import.
                        String cCurGUID = chaccCurGUID(value);
                        if (cCurGUID.equals("")) {
                            rtnM.put("sucflag", "false");
                            rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列在系统中找不到该编码对应数据，请填写后再试。");
                            return rtnM;
                        }
                        value = cCurGUID;
                    }
                } else if (useArr[j].equalsIgnoreCase("iAdjustRate")) {
                    String valuecCurGUID;
                    if (indexArr[11] > cellOneRow.length - 1) {
                        valuecCurGUID = "";
                    } else {
                        valuecCurGUID = cellOneRow[indexArr[11]].getContents() + "";
                    }
                    valuecCurGUID = valuecCurGUID.trim();
                    // iAdjustRate is forced to "0" when the row has no currency; with a currency
                    // it may be "", "0" or "1".
                    if (valuecCurGUID.equals("")) {
                        value = "0";
                    } else if (!value.equals("") && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列必须为1或者0，请填写后再试。");
                        return rtnM;
                    }
                } else if (useArr[j].equalsIgnoreCase("cUOMGUID")) {
                    if (!value.equals("")) {
                        // A unit code is replaced by the key of an active unit (iStatus=1) with
                        // that code; blank stays "".
                        String cUOMGUID = chaccUOMGUID(value);
                        if (cUOMGUID.equals("")) {
                            rtnM.put("sucflag", "false");
                            rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列在系统中找不到该编码对应数据/对应数据被禁用，请填写后再试。");
                            return rtnM;
                        }
                        value = cUOMGUID;
                    }
                } else if (useArr[j].equalsIgnoreCase("iContact") || useArr[j].equalsIgnoreCase("iCashFlow") || useArr[j].equalsIgnoreCase("iAcctItem")) {
                    // These three flags default to "0" when blank; iBookType defaults to "1" and
                    // otherwise must be 1 to 4.
                    if (!value.equals("")) {
                        if (!value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")) {
                            rtnM.put("sucflag", "false");
                            rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列必须为1或者0，请填写后再试。");
                            return rtnM;
                        }
                    } else {
                        value = "0";
                    }
                } else if (useArr[j].equalsIgnoreCase("iBookType")) {
                    if (!value.equals("")) {
                        if (!(value.equalsIgnoreCase("1") || value.equalsIgnoreCase("2") || value.equalsIgnoreCase("3") || value.equalsIgnoreCase("4"))) {
                            rtnM.put("sucflag", "false");
                            rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[j] + 1) + "列必须为1/2/3/4，请填写后再试。\n 1-金额式 2-外币金额式 3-数量金额式 4-外币数量式");
                            return rtnM;
                        }
                    } else {
                        value = "1";
                    }
                }
                rtnArr[i - 3][j] = value;
            }
            // The key is generated during validation so the line sheet can refer to each account
            // before anything is inserted.
            rtnArr[i - 3][rtnArr[i - 3].length - 1] = SimpleKey.getInstance().genKey();
            //判断流程是否合理
            String valueiBank = cellOneRow[indexArr[3]].getContents();
            String valueiCash = cellOneRow[indexArr[4]].getContents();
            String valueiJournal = cellOneRow[indexArr[5]].getContents();
            if (valueiBank.equals("1") && valueiCash.equals("1")) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[3] + 1) + "列和第" + (indexArr[4] + 1) + "列不能同时为1，请填写后再试。");
                return rtnM;
            } else if (valueiBank.equals("1") && valueiJournal.equals("0")) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[5] + 1) + "列必须为1，请填写后再试。");
                return rtnM;
            } else if (valueiCash.equals("1") && valueiJournal.equals("0")) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", sheetName+":第" + (i + 1) + "行，第" + (indexArr[5] + 1) + "列和第" + (indexArr[4] + 1) + "列必须为1，请填写后再试。");
                return rtnM;
            }
        }

        rtnM.put("rtnArr", rtnArr);
        rtnM.put("sucflag", "true");
        return rtnM;
    }

    /**
     * 校验做科目辅助核算导入_GL_AccountLine
     */
    public Map checkExcelLine(Sheet sheet, String[][] rtnArr, int[] indexArr) {
        String sheetName="GL_AccountLine页签";
        // The system version code restricts which item types getGL_AcctItemTypeGUID may find.
        String versionCode=AccountsUtil.getSysVertionCode();
        Map rtnM = new HashMap();//用于存放解析的结果
        String[] useArrLine = new String[]{"cAcctGUID", "cAcctItemTypeGUID"};
        String[][] rtnArrLine = null;//用于存放转换后结果
        if (sheet.getRows() < 4) {
            rtnArrLine = new String[0][2];
        } else {
            rtnArrLine = new String[sheet.getRows() - 3][2];
        }
        int[] indexArrLine = new int[2];

        List listSupAndCus = getSupAndCusCode();
        String cusCode = "";
        String supCode = "";
        // At least two customer or supplier item types must exist; the first and second rows
        // returned supply the customer and supplier codes compared in checkAccItemTypeCanIns.
        if (listSupAndCus == null || listSupAndCus.size() < 2) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "系统中缺少客户/供应商辅助核算分类，请您联系我们的服务人员！");
            return rtnM;
        }
        cusCode = ((Map) listSupAndCus.get(0)).get("cCode") + "";
        supCode = ((Map) listSupAndCus.get(1)).get("cCode") + "";

        //判断该分页是否没有数据
        if (rtnArr == null || rtnArr.length == 0) {
            rtnM.put("rtnArrLine", rtnArrLine);
            rtnM.put("indexArrLine", indexArrLine);
            rtnM.put("sucflag", "true");
            return rtnM;
        }

        //判断所有的表头是否译能用的
        Cell[] cell00Arr = sheet.getRow(0);
        for (int j = 0; j < useArrLine.length; j++) {
            boolean has = false;
            for (int i = 0; i < cell00Arr.length; i++) {
                if (cell00Arr[i].getContents().equalsIgnoreCase(useArrLine[j])) {
                    has = true;
                    indexArrLine[j] = i;
                    break;
                }
            }

            if (has == false) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", "找不到标题为" + useArrLine[j] + "的列，请将该列的标题正确写在" + sheetName + "第一行。");
                return rtnM;
            }
        }
        String cAcctGUID = "";
        String accRepeatMsg = "";
        Cell[] cellOneRow = null;
        // Data rows start at index 3, as in checkExcel; both columns are required for every row.
        for (int i = 3; i < sheet.getRows(); i++) {
            cellOneRow = sheet.getRow(i);
            for (int j = 0; j < useArrLine.length; j++) {//获取一行数据
                String value = "";
                if (indexArrLine[j] > cellOneRow.length - 1) {
                    value = "";
                } else {
                    value = cellOneRow[indexArrLine[j]].getContents() + "";
                }
                value = value.trim();
                //判断是否为空
                if (value.equals("")) {
                    rtnM.put("sucflag", "false");
                    rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第" + (indexArrLine[j] + 1) + "列不能为空，请填写后再试。");
                    return rtnM;
                }
                //判断科目存在性
                if (useArrLine[j].equalsIgnoreCase("cAcctGUID")) {
                    // The account column holds an account code that must appear in the account
                    // sheet (exact match); it is replaced by that account's pre-generated key.
                    String accInExcel = checkAccInExcel(value, rtnArr, indexArr);
                    if (accInExcel.equals("")) {//GL_Account不存在该科目数据（判断科目存在性）
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第" + (indexArrLine[j] + 1) + "列在GL_Account页签中无法找到对应数据项，请填写后再试。");
                        return rtnM;
                    }
                    value = accInExcel;
                }
                //判断辅助核算项目存在性
                if (useArrLine[j].equalsIgnoreCase("cAcctItemTypeGUID")) {
                    String GL_AcctItemTypeGUID = getGL_AcctItemTypeGUID(value, versionCode);
                    if (GL_AcctItemTypeGUID.equals("")) {//判断辅助核算类别是否存在
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第" + (indexArrLine[j] + 1) + "列在系统中找不到该编码对应数据，请填写后再试。");
                        return rtnM;
                    }

                    //判断该行是否已存在
                    cAcctGUID = indexArrLine[0] > cellOneRow.length - 1 ? "" : cellOneRow[indexArrLine[0]].getContents() + "";
                    cAcctGUID = cAcctGUID.trim();

                    //判断科目是否在本表格中存在数据
                    accRepeatMsg = checkAccRepeat(cAcctGUID, value, i, sheet, indexArrLine, sheetName);
                    if (!accRepeatMsg.equals("")) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", accRepeatMsg);
                        return rtnM;
                    }

                    //非明细科目不能设置辅助核算
                    int num = checkAccLeaf(cAcctGUID, rtnArr, indexArr);
                    if (num != -1) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，在GL_Account页签第" + num + "行中对应数据为非明细科目不能设置辅助核算，请修改后再试。");
                        return rtnM;
                    }

                    //判断辅助核算是否可以设置
                    String acctItemMsg = checkAccItemTypeCanIns(cAcctGUID, value, cusCode, supCode, rtnArr, indexArr, sheetName, i);
                    if (!acctItemMsg.equals("")) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", acctItemMsg);
                        return rtnM;
                    }
                    value = GL_AcctItemTypeGUID;
                }
                rtnArrLine[i - 3][j] = value;
            }
        }
        rtnM.put("rtnArrLine", rtnArrLine);
        rtnM.put("indexArrLine", indexArrLine);
        rtnM.put("sucflag", "true");
        return rtnM;
    }

    /**
     * 这个是Excel导入做的科目导入
     */
    public String ExecGL_Account_setInit(String id, String[] useArr, int[] indexArr, String[][] rtnArr,//传入用于导入的两个表中的表体
            String[][] rtnArrLine, int[] indexArrLine) {
        // Excel-import counterpart of the template import: clears books, lines, types and
        // accounts, inserts types, then inserts the validated rows one by one. Since nothing is
        // batched, a failure leaves the rows already written. Afterwards it repairs derived
        // columns, rebuilds code-length parameters, reports, account books and cash-flow items.
        String id_11 = id;
        //清空accountbook、AccountLine;
        String sqlBeforeImport = "delete from gl_accountBook";
        String sqlBeforeImport2 = "delete from GL_AccountLine";
        db.update(sqlBeforeImport, new Object[]{});
        db.update(sqlBeforeImport2, new Object[]{});

        String sql_0 = "select * from GL_AccountType where iLeaf=1 ";
        String sql_3 = "";
        String typeGUID = "";
        try {
            //清空科目大类
            clearGL_AccountType();
            //初始化科目大类
            boolean typeFlag = setInit_GL_AccountType(id);
            if (!typeFlag) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        List list_0 = db.getListResult(sql_0, new Object[]{});
        try {
            if (!BaseUtil.isBlank(list_0)) {
                for (int i = 0; i < list_0.size(); i++) {
                    Map m_0 = (Map) list_0.get(i);
                    String[] AccountTypeArr = new String[8];
                    AccountTypeArr[0] = m_0.get("cGUID") + "";
                    typeGUID = AccountTypeArr[0];
                    AccountTypeArr[1] = m_0.get("cCode") + "";
                    AccountTypeArr[2] = m_0.get("cName") + "";
                    AccountTypeArr[3] = m_0.get("cNameEn") + "";
                    AccountTypeArr[4] = m_0.get("iLeaf") + "";
                    AccountTypeArr[5] = "000000";
                    AccountTypeArr[6] = "1";
                    AccountTypeArr[7] = "1";
                    try {
                        String checkTem_1;
                        String checkTem_2;
                        // Roots are rows with a blank parent code whose type code equals this
                        // type's code exactly; each root is inserted at level 1 with parent
                        // "000000" and its subtree follows from level 2.
                        for (int j = 0; j < rtnArr.length; j++) {//一个科目GUID和科目cAcctTypeGUID[1]
                            for (int k = 0; k < useArr.length; k++) {//一个科目信息总数组
                                checkTem_1 = rtnArr[j][9];
                                checkTem_2 = rtnArr[j][6];
                                if (useArr[k].equalsIgnoreCase("cAcctTypeGUID") && checkTem_1.equals("") && checkTem_2.equals(AccountTypeArr[1])) {
                                    String[] AccountArr = null;
                                    AccountArr = new String[23];
                                    sql_3 = "insert into GL_Account (cGUID,cCode,cName,cFullName,iLevel,iBalanceDir,iLeaf,cAcctTypeGUID,iBank,iCash,iJournal,cVersion,cParentID,iStatus,iAdjustRate,iCashFlowDir,iBookType,cHelpCode,cCurGUID,cUOMGUID,iContact,iAcctItem,iCashFlow)"
                                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                    AccountArr[0] = rtnArr[j][rtnArr[j].length - 1];
                                    AccountArr[1] = rtnArr[j][0].toUpperCase();
                                    AccountArr[2] = rtnArr[j][1];
                                    AccountArr[3] = "";
                                    AccountArr[4] = "1";
                                    AccountArr[5] = rtnArr[j][2];
                                    AccountArr[6] = "1";
                                    AccountArr[7] = typeGUID;
                                    AccountArr[8] = rtnArr[j][3];
                                    AccountArr[9] = rtnArr[j][4];
                                    AccountArr[10] = rtnArr[j][5];
                                    AccountArr[11] = "1.0";
                                    AccountArr[12] = "000000";
                                    AccountArr[13] = "1";
                                    AccountArr[14] = rtnArr[j][12];
                                    AccountArr[15] = "0";
                                    AccountArr[16] = rtnArr[j][17];
                                    AccountArr[17] = rtnArr[j][10];
                                    AccountArr[18] = rtnArr[j][11];
                                    AccountArr[19] = rtnArr[j][13];//cUOMGUID
                                    AccountArr[20] = rtnArr[j][14];//iContact
                                    AccountArr[21] = rtnArr[j][16];//iAcctItem
                                    AccountArr[22] = rtnArr[j][15];//iCashFlow
                                    db.update(sql_3, AccountArr);
                                    setAcctInit(typeGUID, AccountArr[0], id, AccountArr[1], useArr, indexArr, 2, AccountTypeArr[1], rtnArr, rtnArrLine, sql_3);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                //写入科目辅助核算
                setAcctInitLine(rtnArrLine, indexArrLine);
            }
            // These steps turn blank optional values into null and then recompute full codes and
            // full names from the parent links just inserted.
            testFresh_cHelpCodeAndcUOMAndcCUR();
            testFresh();
            testFresh_1("GL_Account");
            String sql_11 = "update CO_CorporationInfo set cTradeFinCode=?";
            db.update(sql_11, new Object[]{id_11});
            // Existing code-length rows are deleted first, so dealParameter always finds level 1
            // missing and inserts lengths for every level.
            delParameter();
            dealParameter();
            DataMsgBus bus = new DataMsgBus();
            bus.send("cTradeCode", id_11);
            // The Excel path sends an empty old trade code to the report import.
            bus.send("oldCTradeCode", "");
            new ReportService().importTradeCodeReport(DbSvr.getDbService(null), bus);

            specAddGL_AccountSetGL_AccountBook();

            // Cash-flow items come from the "12" template for that code and from "00" for every
            // other code; the relation table and transfer vouchers are not touched on this path.
            if (id_11.equals("12")) {
                setInit_GL_CashFlowItem("12");

            } else {
                setInit_GL_CashFlowItem("00");

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        LogService.log("科目管理", "导入", "导入");
        return "true";
    }
    /**
	 * 现金流量项目明细数据导入
	 * @param cTradeCode
	 */
	public void setCashFlowItemAcctRel(String cTradeCode) {
		// All relations are deleted, then rebuilt by joining the template relations to the new
		// cash-flow items and accounts through their codes; a code with no match gives a null key
		// through the left join. The direction stored is the item's iflowDirect negated.
		db.update("delete from GL_CashflowOppAcctRela", new Object[]{});
		String insertSQL = "insert into GL_CashflowOppAcctRela (cguid,ccashflowitem,coppacct,idirection,inumber) values (?,?,?,?,?)";
		List<Object[]> params = new ArrayList<Object[]>();
		int[] types = new int[] { Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.SMALLINT,Types.SMALLINT};
		List<Map> relList = db.getListResult("select item.cguid ccashflowitem,acct.cguid coppacct,-item.iflowDirect idirection, rel.inumber from CO_CashFlowItem_Acct_Rel rel" +
				" left join GL_Cashflowitem item on item.ccode=rel.cCashFlowCode" +
				" left join GL_Account acct on acct.ccode=rel.cAcctCode" +
				" where rel.cTradeFinCode=?",
				new Object[]{cTradeCode});
		if(relList!=null){
			for(Map rel:relList){
				// Each relation gets a new Guid.g key; the rows are written in one batch with the
				// SQL types listed above.
				Object[] param = new Object[]{Guid.g(),
						rel.get("ccashflowitem"),rel.get("coppacct"),rel.get("idirection"),rel.get("inumber")};
				params.add(param);
			}
			db.batchUpdate(insertSQL, params, types);
		}
	}
    /**
     * 做科目辅助信息附表的导入
     */
    private void setAcctInitLine(String[][] rtnArrLine, int[] indexArrLine) {
        // Every validated line row becomes one GL_AccountLine row with a new key, cRelView "0" and
        // status "1".
        String[] ItemArr = null;
        String sql = "insert into GL_AccountLine (cGUID,cAcctGUID,cAcctItemTypeGUID,cRelView,iStatus)values(?,?,?,?,?)";
        for (int i = 0; i < rtnArrLine.length; i++) {
            ItemArr = new String[5];
            ItemArr[0] = SimpleKey.getInstance().genKey();
            ItemArr[1] = rtnArrLine[i][0];
            ItemArr[2] = rtnArrLine[i][1];
            ItemArr[3] = "0";
            ItemArr[4] = "1";
            db.update(sql, ItemArr);
        }
    }
    /**
     * 校验做科目导入
     * 类型辅助码不存在，也就是当前行的科目不属于某科目类别
     */
    public boolean chaccAcctTypeGUID(String code, String id) {
        // The trade code falls back to "00" when it has no type templates, the same rule as
        // setInit_GL_AccountType, so validation and import look at the same set. Only leaf types
        // are accepted.
        StringBuffer sql = new StringBuffer();
        if(!db.isHasResult("select 1 from CO_AccountTypeInit where ctradefincode=?", new Object[]{id})){
        	id = "00";
        }
        sql.append("select cName, cCode from CO_AccountTypeInit where iLeaf=1 and cTradeFinCode=? and cCode=?");
        List list = db.getListResult(sql.toString(), new Object[]{id, code});
        if (BaseUtil.isBlank(list)) {
            return false;
        }
        return true;
    }

    /**
     * 校验上级科目是否存在
     */
    public boolean chaccParentID(Sheet sheet, String cCode, String cParentID, int cCodeindex, int cParentIDindex) {
        // Walks up the parent chain inside the sheet: it finds the row whose code equals cParentID
        // and returns true if that row has no parent. Otherwise it moves one level up. The steps
        // counter ends the walk after as many steps as the sheet has rows, and a parent equal to
        // the previous code ends it with false. E.g. row "100201" with parent "1002" and row
        // "1002" without parent gives true.
        Cell[] cellOneRow = null;
        int steps = 0;
        for (int i = 3; i < sheet.getRows(); i++) {
            cellOneRow = sheet.getRow(i);
            if (cellText(cellOneRow, cCodeindex).trim().equals(cParentID)) {
                if (cellText(cellOneRow, cParentIDindex).trim().equals("")) {//判断是否是顶级科目
                    return true;
                } else {
                    if (++steps > sheet.getRows()) {
                        return false;
                    }
                    cParentID = cellOneRow[cParentIDindex].getContents().trim();
                    if (cParentID.equals(cCode)) {
                        return false;
                    }
                    cCode = cellOneRow[cCodeindex].getContents().trim();
                    // After the loop increment, the scan resumes at row index 2 and looks for the
                    // new parent code from there.
                    i = 1;
                }
            }
        }
        return false;
    }

    /**
     * 校验科目全名长度是否超长
     */
    public boolean chacFullName(Sheet sheet, String cCode, String cParentID, String cParentName, int cCodeindex, int cParentIDindex, int cParentNameindex) {
        // Builds the row's own name followed by each ancestor's name, joined with "-", and accepts
        // the row when BaseUtil.length2 of the result is at most 200. checkExcel calls it only
        // after chaccParentID has found a top-level ancestor.
        Cell[] cellOneRow = null;
        StringBuffer fullName = new StringBuffer();
        fullName.append(cParentName);
        for (int i = 3; i < sheet.getRows(); i++) {
            cellOneRow = sheet.getRow(i);
            if (cellText(cellOneRow, cCodeindex).trim().equals(cParentID)) {
                if (cellText(cellOneRow, cParentIDindex).trim().equals("")) {//判断是否是顶级科目
                    fullName.append("-").append(cellOneRow[cParentNameindex].getContents().trim());
                    if (BaseUtil.length2(fullName.toString()) > 200) {
                        return false;
                    }
                    return true;
                } else {
                    cParentID = cellOneRow[cParentIDindex].getContents().trim();
                    i = 1;
                    fullName.append("-").append(cellOneRow[cParentNameindex].getContents().trim());
                }
            }
        }
        return false;
    }

    /**
     * Returns "" for a column beyond the end of a short row instead of failing on the index.
     */
    private static String cellText(Cell[] row, int index) {
        return index > row.length - 1 ? "" : row[index].getContents();
    }

    /**
     * 根据币别编码，找到币别主键
     */
    public String chaccCurGUID(String code) {
        String rtnStr = "";
        StringBuffer sql = new StringBuffer();
        // Only currencies with iNative other than 1 are found; "" means no match.
        sql.append("select cGUID from GL_Currency where iNative!=1 and cCode=?");
        List list = db.getListResult(sql.toString(), new Object[]{code});
        if (!BaseUtil.isBlank(list)) {
            return ((Map) list.get(0)).get("cGUID") + "";
        }
        return rtnStr;
    }

    /**
     * 用编码查询计量单位
     */
    public String chaccUOMGUID(String code) {
        String rtnStr = "";
        StringBuffer sql = new StringBuffer();
        sql.append("select  cGUID from CM_Unit where iStatus=1 and cCode=?");
        List list = db.getListResult(sql.toString(), new Object[]{code});
        if (!BaseUtil.isBlank(list)) {
            return ((Map) list.get(0)).get("cGUID") + "";
        }
        return rtnStr;
    }

    /**
     * 获取客户/供应商辅助核算分类编码
     *
     * @return List
     */
    private List getSupAndCusCode() {
        StringBuffer sql = new StringBuffer();
        // Returns null instead of an empty list, which checkExcelLine treats like fewer than two
        // rows.
        sql.append("select  cCode from GL_AcctItemType where cSQLTableName='CM_Customer' or  cSQLTableName='CM_Supplier'");
        List list = db.getListResult(sql.toString(), new Object[]{});

        if (BaseUtil.isBlank(list)) {
            return null;
        }
        return list;
    }


    /*
     * 判断GL_AccountLine分页科目，是否在GL_Account分页存在
     * 有则返回该科目的主键;没有则返回空字符串
     */
    private String checkAccInExcel(String cAcctGUID, String[][] rtnArr, int[] indexArr) {
        // Exact comparison against column 0 (cCode), returning the key from the row's last column
        // or "" when absent.
        String rtnStr = "";
        String value = "";
        for (int i = 0; i < rtnArr.length; i++) {
            value = rtnArr[i][0];
            if (value.equals(cAcctGUID)) {
                return rtnArr[i][rtnArr[i].length - 1];
            }
        }
        return rtnStr;
    }

    /*
     *  获取辅助核算GUID
     */
    public String getGL_AcctItemTypeGUID(String code, String versionCode) {
        StringBuffer sql = new StringBuffer();
        sql.append("select  cGUID from GL_AcctItemType where iStatus=1 and  cCode=?")
                .append(" and cVersion like ?");
        // The version filter is a substring match: the stored cVersion only has to contain
        // versionCode.
        List list = db.getListResult(sql.toString(), new Object[]{code, "%" + versionCode + "%"});
        if (BaseUtil.isBlank(list)) {
            return "";
        }
        return ((Map) list.get(0)).get("cGUID") + "";
    }

    /**
     * Looks only at rows below row i, comparing trimmed raw codes, so each duplicate account and
     * item-type pair is reported once, at its first occurrence.
     */
    private String checkAccRepeat(String cAcctGUID, String cAcctItemTypeGUID, int i, Sheet sheet, int[] indexArrLine, String sheetName) {
        String rtnStr = "";
        Cell[] cellOneRow = null;
        String value = "";
        String value1 = "";
        for (int j = i + 1; j < sheet.getRows(); j++) {//获取一行数据
            cellOneRow = sheet.getRow(j);
            value = indexArrLine[0] > cellOneRow.length - 1 ? "" : cellOneRow[indexArrLine[0]].getContents() + "";
            value1 = indexArrLine[1] > cellOneRow.length - 1 ? "" : cellOneRow[indexArrLine[1]].getContents() + "";
            value = value.trim();
            value1 = value1.trim();
            //判断科目和辅助项是否重复
            if (value.equals(cAcctGUID) && value1.equals(cAcctItemTypeGUID)) {
                return sheetName + ":第" + (j + 1) + "行，与"
                        + "第" + (i + 1) + "行，内容重复" + "请填写后再试。";
            }
        }

        return rtnStr;
    }

    /**
     * Returns the sheet row number of the first row whose parent code equals the account code,
     * ignoring case; array index 0 maps to row 4 because data starts at the fourth row. -1 means
     * no row has it as parent.
     */
    private int checkAccLeaf(String cAcctGUID, String[][] rtnArr, int[] indexArr) {
        int num = -1;
        for (int i = 0; i < rtnArr.length; i++) {
            if (rtnArr[i][9].equalsIgnoreCase(cAcctGUID)) {
                return i + 1 + 3;
            }
        }
        return num;
    }

    /**
     * The account row (matched by code ignoring case) needs a unit, iContact "1" or iAcctItem "1"
     * to take any item type, and a customer or supplier item type additionally needs iContact "1".
     */
    private String checkAccItemTypeCanIns(String cAcctGUID, String cAcctItemTypeGUID, String cusCode, String supCode, String[][] rtnArr, int[] indexArr, String sheetName, int i) {
        String rtnStr = "";
        for (int j = 0; j < rtnArr.length; j++) {
            if (rtnArr[j][0].equalsIgnoreCase(cAcctGUID)) {
                String cUOMGUID = rtnArr[j][13];
                String iContact = rtnArr[j][14];
                String iAcctItem = rtnArr[j][16];
                if (cUOMGUID.equals("") && iContact.equals("0") && iAcctItem.equals("0")) {
                    return sheetName + ":第" + (i + 1) + "行，在GL_Account页签中第" + (j + 1 + 3) + "行对应数据没有设置辅助核算，请修改后再试。";
                }
                //判断该行是否可以做客户/供应商辅助核算
                if ((cAcctItemTypeGUID.equals(cusCode) || cAcctItemTypeGUID.equals(supCode)) && !iContact.equals("1")) {
                    return sheetName + ":第" + (i + 1) + "行，在GL_Account页签中第" + (j + 1 + 3) + "行对应数据没有往来核算，"
                            + "\n不能设置核算项目为客户/供应商，请修改后再试。";
                }
            }
        }
        return rtnStr;
    }

    //校验程序：传入的字符串只能为数字/字母
    private boolean chacNum(String parameter) {
        // The star also matches "", but an empty cCode is refused earlier as a required column.
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");
        return pattern.matcher(parameter).matches();
    }

    /**
     * 科目动词处理 sql插入处理时，cHelpCode、cUOMGUID、cCurGUID导入进来时，是'' 要修改为null
     */
    private void testFresh_cHelpCodeAndcUOMAndcCUR() {
        // The Excel insert writes "" for blank optional values; these three columns are turned
        // back into null so later queries see no value.
        String sql = "update GL_Account set cHelpCode=null where cHelpCode =''";
        db.update(sql, new Object[]{});
        String sql1 = "update GL_Account set cUOMGUID=null where cUOMGUID =''";
        db.update(sql1, new Object[]{});
        String sql2 = "update GL_Account set cCurGUID=null where cCurGUID =''";
        db.update(sql2, new Object[]{});
    }

    /**
     * 科目动词处理 修改科目的cFullCode
     */
    public void testFresh() {
        // Roots are accounts whose cParentID is not the key of any account, which includes the
        // "000000" top level. Each root's full code becomes its code plus ".", and its subtree is
        // then rewritten by testFreshAll.
        String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID not in (select cGUID from GL_Account )";
        List list = db.getListResult(sql, new Object[]{});
        if (!BaseUtil.isBlank(list)) {
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                String sql_0 = "update GL_Account set cFullCode='" + map.get("cCode") + ".' where cGUID='" + map.get("cGUID") + "'";
                db.update(sql_0, new Object[]{});
                //递归下级cfullcode
                this.testFreshAll(map.get("cGUID") + "", map.get("cCode") + "", map.get("cCode") + ".");
            }
        }
    }

    /**
     * 科目动词处理 递归科目的cFullCode
     *
     * @param GUID
     * @param cFullCode
     */
    public void testFreshAll(String GUID, String cCode, String cFullCode) {
        String sql = "select cGUID,cFullCode,cCode from GL_Account where cParentID='" + GUID + "'";
        List listDown = db.getListResult(sql, new Object[]{});
        if (BaseUtil.isBlank(listDown)) {
            return;
        }
        for (int i = 0; i < listDown.size(); i++) {
            Map map = (Map) listDown.get(i);
            // The child's full code adds the part of its code beyond the parent code's length,
            // e.g. parent "1002." and child "100201" give "1002.01.". A child code shorter than
            // its parent's throws, and the exception reaches the caller's catch.
            int begLength = cCode.length();
            int lasLength = (map.get("cCode") + "").length();
            String sql_0 = "update GL_Account set cFullCode='" + cFullCode + (map.get("cCode") + "").substring(begLength, lasLength) + ".' where cGUID='" + map.get("cGUID") + "'";
            db.update(sql_0, new Object[]{});
            this.testFreshAll(map.get("cGUID") + "", map.get("cCode") + "", cFullCode + (map.get("cCode") + "").substring(begLength, lasLength) + ".");
        }
    }

    /**
     * 修改顶级数据的cFullName，并递归下级
     */
    public void testFresh_1(String table) {
        // Sets each root's full name to its name and rewrites every descendant through
        // testFreshAll_1; the table name is a parameter so the same walk serves any table with
        // cParentID, cName and cFullName.
        String sql = "select cGUID,cFullName,cName from " + table + " where cParentID not in (select cGUID from " + table + " )";
        List list = db.getListResult(sql, new Object[]{});
        if (!BaseUtil.isBlank(list)) {
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                String sql_0 = "update " + table + " set cFullName='" + map.get("cName") + "' where cGUID='" + map.get("cGUID") + "'";
                db.update(sql_0, new Object[]{});
                //递归下级cFullName
                this.testFreshAll_1(map.get("cGUID") + "", map.get("cName") + "", table);
            }
        }
    }

    /**
     * 递归修改下级的cFullName
     *
     * @param GUID
     * @param cFullName
     * @param table
     */
    public void testFreshAll_1(String GUID, String cFullName, String table) {
        String sql = "select cGUID,cFullName,cName from " + table + " where cParentID='" + GUID + "'";
        List listDown = db.getListResult(sql, new Object[]{});
        if (BaseUtil.isBlank(listDown)) {
            return;
        }
        for (int i = 0; i < listDown.size(); i++) {
            Map map = (Map) listDown.get(i);
            // The full name joins the parent's full name and the child's name with "-" and passes
            // through BaseUtil.length2Str with a limit of 200; that shortened value is also what
            // the child's own children build on.
            String cFullNameTest = cFullName + "-" + map.get("cName");
            cFullNameTest = BaseUtil.length2Str(cFullNameTest, 200);
            String sql_0 = "update " + table + " set cFullName='" + cFullNameTest + "' where cGUID='" + map.get("cGUID") + "'";
            db.update(sql_0, new Object[]{});
            this.testFreshAll_1(map.get("cGUID") + "", cFullNameTest, table);
        }
    }

    /**
     * 目录结构部分
     * 将科目的层操作参数进行清空
     */
    public void delParameter() {
        // When no class row exists getClassGuid returns "-1", and the delete then uses that value
        // as the class key.
        String id = getClassGuid();
        String sqlParameter = "delete from CO_ClassDataCodeLength where cClassDataGUID='" + id + "'";
        db.update(sqlParameter, new Object[]{});
    }

    /**
     * 获取科目的classGuid
     */
    public String getClassGuid() {
        String sqlGetClassGUID = "select cGUID from CO_ClassData where CO_ClassData.cName='科目'";
        List listClassGUID = db.getListResult(sqlGetClassGUID, new Object[]{});
        if (!BaseUtil.isBlank(listClassGUID)) {
            Map map = (Map) listClassGUID.get(0);
            return map.get("cGUID") + "";

        }
        return "-1";
    }

    /**
     * 目录结构部分
     * 科目编码规则记入参数中
     * 先判断有没有科目数据，有的话再去参数中取数据设定
     * 判断参数,有跳过,没的话，根据科目表中取的数据进行编码规则的设定
     *
     * @return
     */
    public Map dealParameter() {
        Map rtnM = new HashMap();
        String sucflag = "";
        new StringBuffer();
        StringBuffer sql = new StringBuffer();
        // Reads the longest and shortest code per level, ordered by level; the row position i+1 is
        // used as the level number written below.
        sql.append("select max(len(cCode)) maxlength ,min(len(cCode))  minlength ,iLevel from GL_Account group by iLevel order by iLevel asc");
        List list = db.getListResult(sql.toString(), new Object[]{});
        if (BaseUtil.isBlank(list)) {
            sucflag = "true";
            rtnM.put("sucflag", sucflag);
            return rtnM;
        }
        if ((((Map) list.get(0)).get("maxlength") + "").equalsIgnoreCase("null")) {
            sucflag = "true";
            rtnM.put("sucflag", sucflag);
            return rtnM;
        }
        int leng = 0;//本级长度
        int maxOldLen = 0;//前一级最大长度
        int maxlen;
        Map map;
        // Lengths are written only when level 1 has no recorded length; otherwise the existing
        // rules stay and "true" is returned. Each level's length is its longest code minus the
        // previous level's longest, e.g. longest codes 4, 6 and 8 give lengths 4, 2 and 2.
        if ((this.getCodeLength(1)) == -1) {

            //各级长度取该级最大cCode位数减去前一级最大位数
            String classLengGuid = getClassGuid();
            for (int i = 0; i < list.size(); i++) {
                map = (Map) list.get(i);
                maxlen = Integer.parseInt(map.get("maxlength") + "");
                leng = maxlen - maxOldLen;
                //向CO_ClassDataCodeLength表中插入数据
                String sqlLevel = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
                String[] levelValue = new String[]{SimpleKey.getInstance().genKey(), classLengGuid, (i + 1) + "", leng + "", "1"};
                db.update(sqlLevel, levelValue);
                maxOldLen = maxlen;

            }
            sucflag = "true";
            rtnM.put("sucflag", sucflag);
            return rtnM;
        } else {
            sucflag = "true";
            rtnM.put("sucflag", sucflag);
            return rtnM;
        }

    }

    /**
     * 获取相应级的长度
     *
     * @param level 级次
     */
    public int getCodeLength(int level) {
        StringBuffer sqlParameterIns = new StringBuffer();
        // Returns -1 when no length is recorded for that level.
        sqlParameterIns.append("select iLength from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' and CO_ClassDataCodeLength.iLevel =").append(level);
        List list = db.getListResult(sqlParameterIns.toString(), new Object[]{});
        if (BaseUtil.isBlank(list)) {
            return -1;
        }
        Map map = (Map) list.get(0);
        return Integer.parseInt(map.get("iLength") + "");
    }

    /**
     * Decides whether the accounts may be replaced by an import: with no accounts it returns
     * "true" at once. Otherwise the first hit among non-zero book balances, a fixed series of
     * tables referencing accounts, and the tables listed in /data/tableFields.xml returns "false"
     * with a message naming that place.
     */
    public Map check_import_GL_Account() {
        Map rtnMap = new HashMap();
        boolean ifUse = false;
        String sql = "select cGUID from GL_Account";
        List list = db.getListResult(sql, new Object[]{});
        if (!BaseUtil.isBlank(list)) {
            //有科目数据,先去科目总账中判断是否有期初数据，没有的话可以删除科目总重新导入，否则不可以。
            //判断科目和其他地方是否有联系
            //（1）科目总账
            StringBuffer sql_111 = new StringBuffer("select cGUID  from GL_AccountBook ")
                    .append(" where ")
                    .append("iInitAMT_F!=0 or iYearDebitAMT_F!=0 or iYearCreditAMT_F!=0 ")
                    .append("or iDebitAMT_F!=0 or iCreditAMT_F!=0 ")
                    .append("or  iInitAMT!=0 or iYearDebitAMT!=0 or iYearCreditAMT!=0 ")
                    .append("or iDebitAMT!=0 or iCreditAMT !=0 ");
            if (!BaseUtil.isBlank(db.getListResult(sql_111.toString(), new Object[]{}))) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "科目总账中已存在数据,不能重新导入！");
                return rtnMap;
            }

            //（2）辅助总账
            String sql_1 = "select cGUID from gl_assistbook where cAcctGUID is not null and cAcctGUID!=''";
            //（3）银行账户期初
            String sql_2 = "select cGUID from CA_BankStatement where cAccountGUID is not null and cAccountGUID!=''";
            //（4）多栏账
            String sql_4 = "select cGUID from GL_MulColAcctBookSet where cAcctGUID is not null and cAcctGUID!=''";
            //（5）常用摘要
            String sql_5 = "select cGUID from GL_Summary where cRelaAcct is not null and cRelaAcct!=''";
            //（6）凭证
            String sql_6 = "select cGUID from gl_voucherline where cAcctGUID is not null and cAcctGUID!=''";
            //（7）支票管理
            String sql_7 = "select cGUID from CA_ChequeMgt where cAccountGUID is not null and cAccountGUID!=''";
            //（8）凭证登记限制科目
            String sql_8 = "select cAcctLimit from gl_VoucherType where cAcctLimit is not null and cAcctLimit!=''";
            //（9）单位日记账
            String sql_9 = "select cGUID from CA_CorpStatement where cAccountGUID is not null and cAccountGUID!=''";
            //（10）期初银行账参数
            String sql_10 = "select cGUID from CA_InitBankBookPara where cAccountGUID is not null and cAccountGUID!=''";
            //（11）往来核销期初数据
            String sql_11 = "select cGUID from GL_AcctCheckInit where cAcctGUID is not null and cAcctGUID!=''";
            //（12）往来核销凭证记录
            String sql_12 = "select cGUID from GL_AcctCheck where cAcctGUID is not null and cAcctGUID!=''";
            //（1）
            List rows_1 = db.getListResult(sql_1, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_1));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "科目辅助项目总账已录入科目数据！");
                return rtnMap;
            }
            //（2）
            List rows_2 = db.getListResult(sql_2, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_2));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "银行账期初已录入科目数据！");
                return rtnMap;
            }
            //（3）
            List rows_4 = db.getListResult(sql_4, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_4));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "多栏账已录入科目数据！");
                return rtnMap;
            }
            //（4）
            List rows_5 = db.getListResult(sql_5, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_5));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "常用摘要已录入科目数据！");
                return rtnMap;
            }
            //（5）
            List rows_6 = db.getListResult(sql_6, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_6));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "凭证已录入科目数据！");
                return rtnMap;
            }
            //（6）
            List rows_7 = db.getListResult(sql_7, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_7));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "支票已录入科目数据！");
                return rtnMap;
            }
            //（7）凭证登记限制科目
            List rows_8 = db.getListResult(sql_8, new Object[]{});
            if (!BaseUtil.isBlank(rows_8)) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "科目数据已在凭证类别被录为限制科目！");
                return rtnMap;
            }
            //（8）
            List rows_9 = db.getListResult(sql_9, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_9));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "单位日记账已录入科目数据！");
                return rtnMap;
            }
            //（9）
            List rows_10 = db.getListResult(sql_10, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_10));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "期初银行账参数已录入科目数据！");
                return rtnMap;
            }
            //（10）
            List rows_11 = db.getListResult(sql_11, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_11));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "往来核销期初数据中已录入科目数据！");
                return rtnMap;
            }
            //（12）
            List rows_12 = db.getListResult(sql_12, new Object[]{});
            ifUse = (!BaseUtil.isBlank(rows_12));
            if (ifUse) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", "往来核销中已录入期初数据！");
                return rtnMap;
            }
            InputStream ifile = getClass().getResourceAsStream("/data/tableFields.xml");
            Document doc = Dom4jUtil.load(ifile);
            // checkOther's map replaces the result; when it holds no "false" flag, the flag "true"
            // is added below.
            rtnMap = checkOther(doc);
            if ("false".equals(rtnMap.get("rtnflag"))) {
                return rtnMap;
            }
        }
        rtnMap.put("rtnflag", "true");
        return rtnMap;
    }

    /**
     * Each table element of the XML names a table and its account fields; one query per table
     * tests whether any field is non-null and non-empty. The two line tables are skipped. The
     * first table with a hit returns rtnflag "false" with its cnname, and a map without rtnflag
     * means no table had a hit.
     */
    public Map checkOther(Document doc) {
        Map rtnMap = new HashMap();
        Element root = doc.getRootElement();
        StringBuffer sqlSb = new StringBuffer();
        for (Iterator t = root.elementIterator("table"); t.hasNext(); ) {
            Element table = (Element) t.next();
            String tableName = table.attributeValue("name");
            if ("GL_AccountLine".equalsIgnoreCase(tableName) || "GL_TransferVoucherLine".equalsIgnoreCase(tableName)) {
                continue;
            }
            String tableCNName = table.attributeValue("cnname");
            if (!"FA_CheckAcct".equalsIgnoreCase(tableName)) {
                sqlSb.append("select cGUID from ").append(tableName).append(" where ");
            } else {
                sqlSb.append("select * from ").append(tableName).append(" where ");
            }
            boolean first = true;
            for (Iterator f = table.elementIterator("field"); f.hasNext(); ) {
                Element field = (Element) f.next();
                String fieldName = field.getText();
                if (first) {
                    sqlSb.append("( ").append(fieldName).append(" is not null").append(" and ").append(fieldName).append("!='' ) ");
                    first = false;
                } else {
                    sqlSb.append(" or ( ").append(fieldName).append(" is not null ").append(" and ").append(fieldName).append("!='' ) ");
                }

            }
            String versionCode = ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
            // For these three tables on a version starting with "A3", the conditions are wrapped
            // in parentheses and rows with iPresetAccount 1 are excluded; ap_acctsetline also
            // tests cCarriageAcctGUID.
            if (
                    ("ap_acctsetline".equalsIgnoreCase(tableName) ||
                            "ia_materialaccount".equalsIgnoreCase(tableName) ||
                            "ia_oppositeaccount".equalsIgnoreCase(tableName)) && versionCode.startsWith("A3")) {
                if ("ap_acctsetline".equalsIgnoreCase(tableName))
                    sqlSb.append(" or ( cCarriageAcctGUID is not null ").append(" and cCarriageAcctGUID!='' ) ");
                sqlSb = new StringBuffer(sqlSb.toString().replace("where", "where  ("));
                sqlSb.append("  )and ISNULL(iPresetAccount,0)!=1");
            }
            if (!BaseUtil.isBlank(db.getListResult(sqlSb.toString(), new Object[]{}))) {
                rtnMap.put("rtnflag", "false");
                rtnMap.put("rtnmsg", tableCNName + "已录入科目数据！\n");
                return rtnMap;
            }
            // The buffer is cleared so the next table starts a new query.
            sqlSb.setLength(0);
        }

        return rtnMap;
    }
}
