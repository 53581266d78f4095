package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.DataMsgBus;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: 基础档案管理类
 * 
 */
public class DictManager extends SqlPlugin {
	
	/**
	 * 发布修改无明细科目的消息
	 */
	public void GL_AccountModefy_no_GL_AcctItem(String id, String parentId,
			String cCodeMod, String cNameMod, Table table, String[] dictItemArr,
			String AccountLine, String cTimeStamp) {
		// The action name is the name of ExecGL_AccountModefy_no_GL_AcctItem below. Each key
		// repeats one of that method's parameter names, so renaming a parameter there means
		// changing the matching key here.
		DataMsgBus dataMsgBus = new DataMsgBus();
		dataMsgBus.setNewAction("ExecGL_AccountModefy_no_GL_AcctItem");
		dataMsgBus.send("id", id);
		dataMsgBus.send("parentId", parentId);
		dataMsgBus.send("cCodeMod", cCodeMod);
		dataMsgBus.send("cNameMod", cNameMod);
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("AccountLine", AccountLine);
		dataMsgBus.send("cTimeStamp", cTimeStamp);
		this.doSubmitAction(null, dataMsgBus);
	}
	/**
	 * 修改无明细科目
	 * 
	 * @param id
	 *            要修改的科目
	 * @param parentId
	 *            父科目
	 */
	public void ExecGL_AccountModefy_no_GL_AcctItem(String id, String parentId,
			String cCodeMod, String cNameMod, Table table, String[] dictItemArr,
			String AccountLine, String cTimeStamp) throws Exception{

		DbSvr dbsvr = DbSvr.getDbService(null);
		
		// 保存新增科目
		this.addGL_AccountItem(table, dictItemArr, cTimeStamp);
		
		//先删除原科目在GL_AccountLine表中对应的行
		String sql = "delete from GL_AccountLine where cAcctGUID='"
				+ escapeSql(parentId) + "'";
		// The original account's GL_AccountLine rows are deleted before its references are moved
		// to id. modefy_no_GL_AcctItem never touches GL_AccountLine, so those rows would otherwise
		// stay on the old account.
		this.updateSql(sql);
		try {
			// A failure while moving references is only printed. The account lines, account book
			// and log steps below still run.
			this.modefy_no_GL_AcctItem(id, parentId, cCodeMod, cNameMod);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 保存GL_AccountLine
		this.specAddGL_AccountSetGL_AccountLine(id, AccountLine);
		
		// 录入账套，增加了一个新会计科目后
		this.specAddGL_AccountSetGL_AccountBook(dbsvr);
		
		// 添加日志
		String cCodeLog = dictItemArr[0];
		// dictItemArr must have at least one element, because its first entry is the code written
		// to the log.
		LogDealing(table, 1,cCodeLog, "");
	}

	/**
	 * Rebuilds the GL_AccountLine rows of id from a comma-separated list. For example, "a,b" gives
	 * two rows with values "a" and "b", and each row gets a new GUID, with "0" and "1" in the last
	 * two fields. A null AccountLine fails at split.
	 */
	private void specAddGL_AccountSetGL_AccountLine(String id, String AccountLine) {
		String[] ItemArr = new String[5];
		String[] AccountLineArr = AccountLine.split(",");
		// Existing rows are removed before the blank check, so a blank AccountLine leaves id with
		// no rows at all.
		this.delGL_AccountLine(id);
		if(AccountLine.trim().equals("")){
			return;
		}
		for (int i = 0; i < AccountLineArr.length; i++) {
			String GUID = SimpleKey.getInstance().genKey();
			ItemArr[0] = GUID;
			ItemArr[1] = id;
			ItemArr[2] = AccountLineArr[i];
			ItemArr[3] = "0";
			ItemArr[4] = "1";
			this.setGL_AccountLine(ItemArr);
		}
	}
	
	/**修改无下级科目的属性，前提是该科目不是被使用的科目
	 * @param id 新科目
	 * @param parentId  原科目
	 * 此方法需要手工维护须改动数据的表
	 */
	public void modefy_no_GL_AcctItem( String id, String parentId,String cCodeMod, String cNameMod) {
		// The unescaped GUIDs are kept for comparison with the raw values in
		// gl_VoucherType.cAcctLimit. The escaped copies are only used inside SQL literals.
		String acctGUID = id;
		String oldAcctGUID = parentId;
		id = escapeSql(id);
		parentId = escapeSql(parentId);
		// The old account loses its iContact and iAcctItem flags before every reference to it is
		// pointed at id.
		String sql_00 = "update GL_Account set iContact=0,iAcctItem=0 where cGUID='"
				+ parentId + "'";
		//gl_assistbook
		String sql_1 = "update gl_assistbook set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		//CA_BankStatement
		String sql_2 = "update CA_BankStatement set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		//GL_TransferVoucherLine
		String sql_3 = "update GL_TransferVoucherLine set cAcctGUID ='" + id
				+ "'" + " where cAcctGUID= '" + parentId + "'";
		// GL_MulColAcctBookSet
		String sql_4 = "update GL_MulColAcctBookSet set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		String sql_5 = "update GL_Summary set cRelaAcct ='" + id + "'"
				+ " where cRelaAcct= '" + parentId + "'";
		String sql_7 = "update CA_ChequeMgt set cAccountGUID ='" + id + "'"
				+ " where cAccountGUID= '" + parentId + "'";
		String sql_8 = "select cAcctLimit,cGUID from gl_VoucherType";
		String sql_10 = "update CA_CorpStatement set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		String sql_11 = "update CA_InitBankBookPara set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		String sql_12 = "update GL_AcctCheckInit set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		String sql_13 = "update GL_AcctCheck set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		String sql_14 = "update CM_BankLine set cAcctGUID ='" + id + "'"
				+ " where cAcctGUID= '" + parentId + "'";
		String sql_15 = "update CA_BankCheckPara set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		String sql_16 = "update CA_BankBalance set cAccountGUID ='" + id + "'"
				+ " where cAccountGUID= '" + parentId + "'";
		String sql_17 = "update CA_CashBalance set cAccountGUID ='" + id + "'"
				+ " where cAccountGUID= '" + parentId + "'";
		String sql_18 = "update CA_CashStatement set cAccountGUID ='" + id
				+ "'" + " where cAccountGUID= '" + parentId + "'";
		String sql_19 = "update CA_CashCheck set cAccountGUID ='" + id + "'"
				+ " where cAccountGUID= '" + parentId + "'";
		
		//库存管理系统
		String sql_20="update IA_MaterialAccount set cMatAccountGUID='"+id+"' where cMatAccountGUID='"+parentId+"'"; //对方科目设置
		String sql_21="update IA_OppositeAccount set cOppAccountGUID='"+id+"' where cOppAccountGUID='"+parentId+"'";
		String sql_22="update IA_OppositeAccount set cEstAccountGUID='"+id+"' where cEstAccountGUID='"+parentId+"'";
		//工资管理系统
		String sql_23="update WA_AllocationTypeAccount set cDebitGUID='"+id+"' where cDebitGUID='"+parentId+"'";
		String sql_24="update WA_AllocationTypeAccount set cCreditGUID='"+id+"' where cCreditGUID='"+parentId+"'"; //工资类别设置
		
		String sql_25="update WA_AllocationData set cDebitGUID='"+id+"' where cDebitGUID='"+parentId+"'";
		String sql_26="update WA_AllocationData set cCreditGUID='"+id+"' where cCreditGUID='"+parentId+"'";
		//固定资产管理系统
		String sql_27="update FA_CAlterMode set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'"; //变动方式
		String sql_28="update FA_CardDept set cAllotAcctGUID='"+id+"' where cAllotAcctGUID='"+parentId+"'"; //以下五个为资产类别
		String sql_29="update FA_CardFundAcct set cAllotAcctGUID='"+id+"' where cAllotAcctGUID='"+parentId+"'";
		String sql_30="update FA_DeprLineDept set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'";
		String sql_31="update FA_DeptAcct set cAllotAcctGUID='"+id+"' where cAllotAcctGUID='"+parentId+"'";
		
		
		String sql_32="update FA_CheckAcct set cAssetAcctGUID='"+id+"' where cAssetAcctGUID='"+parentId+"'"; //资产类别科目设置
		String sql_33="update FA_CheckAcct set cDeprAcctGUID='"+id+"' where cDeprAcctGUID='"+parentId+"'";
		String sql_34="update FA_CheckAcct set cAMVReadAcctGUID='"+id+"' where cAMVReadAcctGUID='"+parentId+"'";
		
		String sql_35="update FA_Cards set cAssetAcctGUID='"+id+"' where cAssetAcctGUID='"+parentId+"'"; //卡片
		String sql_36="update FA_Cards set cDeprAcctGUID='"+id+"' where cDeprAcctGUID='"+parentId+"'";
		String sql_37="update FA_Cards set cAMVReadAcctGUID='"+id+"' where cAMVReadAcctGUID='"+parentId+"'";
		String sql_38="update FA_Cards set cTaxAcctGUID='"+id+"' where cTaxAcctGUID='"+parentId+"'";
		
		String sql_39="update FA_CardType set cAssetAcctGUID='"+id+"' where cAssetAcctGUID='"+parentId+"'"; //卡片类别设置
		String sql_40="update FA_CardType set cDeprAcctGUID='"+id+"' where cDeprAcctGUID='"+parentId+"'";
		String sql_41="update FA_CardType set cAMVReadGUID='"+id+"' where cAMVReadGUID='"+parentId+"'";
		String sql_42="update FA_CardType set cCAssetAcctGUID='"+id+"' where cCAssetAcctGUID='"+parentId+"'";
		String sql_43="update FA_CardType set cCDeprAcctGUID='"+id+"' where cCDeprAcctGUID='"+parentId+"'";
		String sql_44="update FA_CardType set cCAMVReadGUID='"+id+"' where cCAMVReadGUID='"+parentId+"'";
		
		
		//应收款管理系统
		String sql_45="update AP_Account set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'"; //应收款初始一
		String sql_46="update AP_Payment set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'";
		String sql_47="update AP_DetailAccount set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'";
		String sql_48="update AP_APVoucher set cAcctGUID='"+id+"' where cAcctGUID='"+parentId+"'";
		
		String sql_67="update AP_APVoucher set cAcctAPGUID='"+id+"' where cAcctAPGUID='"+parentId+"'";
		
		
		String sql_49="update AP_AcctSetLine set cARAcctGUID='"+id+"' where cARAcctGUID='"+parentId+"'"; //控制科目设置
		String sql_50="update AP_AcctSetLine set cARAcctGUID_F='"+id+"' where cARAcctGUID_F='"+parentId+"'";
		String sql_51="update AP_AcctSetLine set cAPAcctGUID='"+id+"' where cAPAcctGUID='"+parentId+"'";
		String sql_52="update AP_AcctSetLine set cAPAcctGUID_F='"+id+"' where cAPAcctGUID_F='"+parentId+"'";
		String sql_53="update AP_AcctSetLine set cARAdvAcctGUID='"+id+"' where cARAdvAcctGUID='"+parentId+"'";
		String sql_54="update AP_AcctSetLine set cARAdvAcctGUID_F='"+id+"' where cARAdvAcctGUID_F='"+parentId+"'";
		String sql_55="update AP_AcctSetLine set cAPAdvAcctGUID='"+id+"' where cAPAdvAcctGUID='"+parentId+"'";
		String sql_56="update AP_AcctSetLine set cAPAdvAcctGUID_F='"+id+"' where cAPAdvAcctGUID_F='"+parentId+"'";
		String sql_57="update AP_AcctSetLine set cExcAcctGUID='"+id+"' where cExcAcctGUID='"+parentId+"'";
		String sql_58="update AP_AcctSetLine set cPurAcctGUID='"+id+"' where cPurAcctGUID='"+parentId+"'";
		String sql_59="update AP_AcctSetLine set cPurCarriageAcctGUID='"+id+"' where cPurCarriageAcctGUID='"+parentId+"'";
		String sql_60="update AP_AcctSetLine set cPurTaxAcctGUID='"+id+"' where cPurTaxAcctGUID='"+parentId+"'";
		String sql_61="update AP_AcctSetLine set cDiscAcctGUID='"+id+"' where cDiscAcctGUID='"+parentId+"'";
		String sql_62="update AP_AcctSetLine set cSalAcctGUID='"+id+"' where cSalAcctGUID='"+parentId+"'";
		String sql_63="update AP_AcctSetLine set cSalTaxAcctGUID='"+id+"' where cSalTaxAcctGUID='"+parentId+"'";
		String sql_64="update AP_AcctSetLine set cSettleAcctGUID='"+id+"' where cSettleAcctGUID='"+parentId+"'";
		String sql_65="update AP_AcctSetLine set cReimbCarriageGUID='"+id+"' where cReimbCarriageGUID='"+parentId+"'";
		String sql_66 = "update CA_CashStatement set cToAcctGUID ='" + id
		+ "'" + " where cToAcctGUID= '" + parentId + "'";
		this.updateSql(sql_00.toString());
		this.updateSql(sql_1.toString()); 
		this.updateSql(sql_2.toString());
		this.updateSql(sql_3.toString());
		this.updateSql(sql_4.toString());
		this.updateSql(sql_5.toString());
		this.updateSql(sql_7.toString());
		this.updateSql(sql_10.toString());
		this.updateSql(sql_11.toString());
		this.updateSql(sql_12.toString());
		this.updateSql(sql_13.toString());
		this.updateSql(sql_14.toString());
		this.updateSql(sql_15.toString());
		this.updateSql(sql_16.toString());
		this.updateSql(sql_17.toString());
		this.updateSql(sql_18.toString());
		this.updateSql(sql_19.toString());
		
		
		this.updateSql(sql_20);
		this.updateSql(sql_21);
		this.updateSql(sql_22);
		this.updateSql(sql_23);
		this.updateSql(sql_24);
		this.updateSql(sql_25);
		this.updateSql(sql_26);
		this.updateSql(sql_27);
		this.updateSql(sql_28);
		this.updateSql(sql_29);
		this.updateSql(sql_30);
		this.updateSql(sql_31);
		this.updateSql(sql_32);
		this.updateSql(sql_33);
		this.updateSql(sql_34);
		this.updateSql(sql_35);
		this.updateSql(sql_36);
		this.updateSql(sql_37);
		this.updateSql(sql_38);
		this.updateSql(sql_39);
		this.updateSql(sql_40);
		this.updateSql(sql_41);
		this.updateSql(sql_42);
		this.updateSql(sql_43);
		this.updateSql(sql_44);
		this.updateSql(sql_45);
		this.updateSql(sql_46);
		this.updateSql(sql_47);
		this.updateSql(sql_48);
		this.updateSql(sql_67);
		this.updateSql(sql_49);
		this.updateSql(sql_50);
		this.updateSql(sql_51);
		this.updateSql(sql_52);
		this.updateSql(sql_53);
		this.updateSql(sql_54);
		this.updateSql(sql_55);
		this.updateSql(sql_56);
		this.updateSql(sql_57);
		this.updateSql(sql_58);
		this.updateSql(sql_60);
		this.updateSql(sql_61);
		this.updateSql(sql_62);
		this.updateSql(sql_63);
		this.updateSql(sql_64);
		this.updateSql(sql_65);
		this.updateSql(sql_66);
			
		// 需要单独处理的
		// gl_VoucherType 更新 拿出来的时候 设定限制
		List list = this.getList(sql_8);
		if (!list.isEmpty()) {
			boolean use = false; // 已存在值
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);

				// A null cAcctLimit becomes the text "null". split drops trailing empty entries,
				// so "A,OLD," is written back as "A,NEW".
				String[] accArr = (m.get("cAcctLimit") + "").split(",");
				StringBuffer accLimit = new StringBuffer();// 科目限制
				for (int j = 0; j < accArr.length; j++) {
					if (accArr[j].equalsIgnoreCase(oldAcctGUID)) {
						use = true;
						accArr[j] = acctGUID;
					}
				}
				if (use) {
					boolean first = true; // 标记循环中确定本次-为 limit新的第一次 初始化
					for (int j = 0; j < accArr.length; j++) {
						if (first) {
							accLimit.append(accArr[j]);
							first = false;
						} else {
							accLimit.append(",").append(accArr[j]);
						}
					}
					// use is declared outside the loop, so it is reset here. Otherwise every later
					// row would be rewritten too.
					use = false;
					String sql_9 = "update gl_VoucherType set cAcctLimit ='"
							+ escapeSql(accLimit.toString()) + "'"
							+ " where cGUID= '" + escapeSql(m.get("cGUID") + "") + "'";
					this.updateSql(sql_9.toString());
				}

			}
		}
		
		//gl_VoucherLine  最后处理
		String sql_6="select cAcctDispName,cGUID from gl_voucherline where cAcctGUID='"+parentId+"'";
		// The select only decides whether the update runs. The update then changes every line that
		// still points at parentId.
		List list_6=this.getList(sql_6); //查询需要改动的gl_voucherline
		if(!list_6.isEmpty()){
			// The display name is rebuilt from the new code and name. For example, "1002" and
			// "Bank" give "1002-Bank".
			String cAcctDispName=escapeSql(cCodeMod+"-"+cNameMod);
			String sql="update gl_voucherline set cAcctGUID='"+id+"',cAcctDispName='"+cAcctDispName+"' where cAcctGUID='"+parentId+"'"; //更改所有parentId
			this.updateSql(sql.toString());
		}
	}
	
	/**修改有明细科目的属性，前提是该科目不是被使用的科目
	 * @param id 新科目
	 * @param parentId 原科目
	 * 修改有明细科目时直接保存为相同的科目子目录结构
	 * */
	public void modefy_has_GL_AcctItem(String id, String parentId,String cCodeMod, String cNameMod){
		// Unlike the path without items, the account lines are moved to the new account instead of
		// being deleted.
		String sql = "update GL_AccountLine set cAcctGUID='"
				+ escapeSql(id) + "' where cAcctGUID='" + escapeSql(parentId) + "'";
		this.updateSql(sql.toString());// 科目属性继承
		// These attributes are copied from the original account to id. An empty value, or one
		// whose text is "null" (which is also what a missing key gives after concatenation), is
		// written as SQL NULL.
		String nameArr[]= { "iBalanceDir","cHelpCode","cAcctTypeGUID",
				"cCurGUID","iAdjustRate","cUOMGUID","iCash","iBank",
				"iBookType","iJournal","cCtrlAcct","iCashFlow","iCashFlowDir",
				"iContact","iAcctItem"};
		StringBuffer sqlUp=new StringBuffer();
		StringBuffer sqlParentInfo=new StringBuffer("select * from GL_Account where cGUID='").append(escapeSql(parentId)).append("'");
		List listParentInfo=this.getList(sqlParentInfo.toString());
		if(!listParentInfo.isEmpty()){
			sqlUp.append("update GL_Account set ");
			boolean first = true;  // 确定是否处于第一次的初始化
			for(int i=0;i<nameArr.length;i++){
				// Only the first row returned for parentId is used.
				Map map=(Map)listParentInfo.get(0);
				String value=map.get(nameArr[i])+"";
				//还是从原来的科目中取出，另外属性不能空判断！
				if(first){
					if(value.equals("")||value.equalsIgnoreCase("null")){
						sqlUp.append(nameArr[i]).append("=").append("null");
					}else{
						sqlUp.append(nameArr[i]).append("='").append(escapeSql(value)).append("'");
					}
					first=false;
				}else{
					if(value.equals("")||value.equalsIgnoreCase("null")){
						sqlUp.append(",").append(nameArr[i]).append("=").append("null");
					}else{
						sqlUp.append(",").append(nameArr[i]).append("='").append(escapeSql(value)).append("'");
					}
				}
			} sqlUp.append(" where cGUID='").append(escapeSql(id)).append("'");
			this.updateSql(sqlUp.toString());
		}
		
		// This runs even when parentId was not found and no attributes were copied.
		this.modefy_no_GL_AcctItem(id, parentId, cCodeMod, cNameMod);
	}
	
	/**
	 * 获取当前版本的行业财务制度
	 * 
	 * @return List<Map>
	 */
	public List getTradeInit() {
		String VersionCode=this.getVersion();
		// cVersion is matched as a substring, so any row whose cVersion contains the version code
		// anywhere is returned.
		String sql = "select * from  CO_TradeFinanceReglate where cVersion like '%"+escapeSql(VersionCode)+"%' order by cCode";
		List list = this.getList(sql);
		return list;
	}
	
	
	
	
	public List getTradeInit_0() {
		String sql = "select * from  CO_CorporationInfo";
		List list = this.getList(sql);
		return list;
	}
	
	// 获得数据类型 
	public List getTradeInit_1() {
		String sql = "select CO_TradeFinanceReglate.cName cName,CO_TradeFinanceReglate.cCode cCode  from CO_TradeFinanceReglate,CO_CorporationInfo where CO_TradeFinanceReglate.cCode=CO_CorporationInfo.cTradeFinCode";
		List list = this.getList(sql);
		return list;
	}
	
	/**
	 * 检查系统是否已经启用科目录入
	 * @return List<Map<cGUID>>
	 */
	public List check_GL_Account_HasCode() {
		String sql = "select cGUID from GL_Account";
		return this.getList(sql);
	}
	public void clearGL_AccountType(){
		String sqlType="delete from GL_AccountType";      
		String sql = "delete from GL_Account";
		// Accounts are deleted before account types.
		this.updateSql(sql.toString());
		this.updateSql(sqlType.toString());
	}

	
	/**
	 * Replaces all account types with the template rows for trade code id. If there are none, the
	 * rows for "00" are used instead. Returns false when neither code has rows or an exception
	 * occurs.
	 */
	public boolean setInit_GL_AccountType(String id,DbSvr dbSvr) {
		SqlInfo si = new SqlInfo("delete from GL_AccountType");
		// The delete runs outside the try block. The existing types are therefore gone even if the
		// inserts below fail or return false.
		dbSvr.execute(si.getEso(new HashMap()));

		String sqlTypeSel = "select * from CO_AccountTypeInit where cTradeFinCode='"+escapeSql(id)+"' order by cCode";
		String sqlTypeInsert = "";
		boolean returnflag = true;
		try {
			List listType = this.getList(sqlTypeSel);
			if(listType.isEmpty()){  //无此行业编码时使用默认编码00
				id="00";
				sqlTypeSel = "select * from CO_AccountTypeInit where cTradeFinCode='"+id+"' order by cCode";		
				listType = this.getList(sqlTypeSel);
			}
			if (!listType.isEmpty()) {
				for (int k = 0; k < listType.size(); k++) {
					Map mapType = (Map) listType.get(k);
					Object[] TypeArr = null; //存放ITEM
					// The column list and the array length have to agree. Nine columns, including
					// iProLo, are used only when the template's iProLo is "1"; otherwise eight are
					// used.
					if((mapType.get("iProLo") + "").equals("1")){
						TypeArr = new Object[9];
						sqlTypeInsert = "cGUID;cCode;cName;cNameEn;iLeaf;cParentID;iStatus;iRight;iProLo";
						TypeArr[8] = "1";
					}else{
						sqlTypeInsert = "cGUID;cCode;cName;cNameEn;iLeaf;cParentID;iStatus;iRight";
						TypeArr = new Object[8];
					}
					TypeArr[0] = SimpleKey.getInstance().genKey();
					TypeArr[1] = mapType.get("cCode")+"";
					TypeArr[2] = mapType.get("cName")+"";
					TypeArr[3] = mapType.get("cNameEn")+"";
					TypeArr[4] = mapType.get("iLeaf")+"";
					// Every inserted type is a top-level entry with the fixed parent "000000" and
					// status "1".
					TypeArr[5] = "000000";// 父科目GUID 固定为0
					TypeArr[6] = "1";
					TypeArr[7] = mapType.get("iRight")+"";
					Crud crud = new Crud("GL_AccountType");
					crud.define(sqlTypeInsert, TypeArr);
					Eso eso1 = crud.getInsertEso();
					dbSvr.execute(eso1);
				}
			} else {
				returnflag = false;
			}
			return returnflag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal. null is returned as
	 * null, which becomes the text "null" when concatenated.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
