package com.meltavan.a6.finance.business.base.dealing;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GL_AccountDealing {  

	private CommonDealing commonDealing;

	/**
	 * 科目是否被其他模块使用
	 */
	public Map isUsedByOther(String id){
		// Result keys: "otherUsedFlag" is always set to "true" or "false". "msg" is only present
		// when the flag is "true".
		Map<String, String> m = new HashMap();
		List<String> lTemp = new ArrayList<String>();
		StringBuffer msgUsed=new StringBuffer("科目已经在");//使用标记消息
		StringBuffer sqlTemp=new StringBuffer();

		//转义单引号，防止拼接SQL时被注入
		if (id != null) {
			// Doubling each single quote keeps the id inside the quoted literal of every query
			// below. A null id is left as is, and StringBuffer.append writes it as the text
			// "null", so every query then compares against 'null'.
			id = id.replace("'", "''");
		}
		
		//物品科目
		sqlTemp.append("select cGUID from IA_MaterialAccount where cMatAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		// The buffer is reused for every query. It must be cleared before the next append, or the
		// next statement would be glued onto this one.
		sqlTemp.setLength(0);

		// A null or empty result means the account is not referenced here. Only emptiness matters,
		// never the rows themselves.
		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[物品科目]");
		}
		

		//出入库对应科目
		sqlTemp.append("select cGUID from IA_OppositeAccount where cOppAccountGUID='").append(id).append("' or cEstAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[对方科目]");
		}

		//分摊类型科目
		sqlTemp.append("select cGUID from WA_AllocationTypeAccount where cDebitGUID='").append(id).append("' or cCreditGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[分摊类型科目]");
		}

		//工资分摊数据
		sqlTemp.append("select cGUID from WA_AllocationData where cDebitGUID='").append(id).append("' or cCreditGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[工资分摊数据]");
		}

		
		//变更方式（固定资产）
		sqlTemp.append("select cGUID from FA_CAlterMode where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[变动方式]");
		}

		
		//卡片部门分配（固定资产）
		sqlTemp.append("select cGUID from FA_CardDept where cAllotAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[卡片部门]");
		}

		
		//卡片修购基金科目（固定资产）
		sqlTemp.append("select cGUID from FA_CardFundAcct where cAllotAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[卡片修购基金科目]");
		}

		
		//折旧费用部门分配（固定资产）
		sqlTemp.append("select cGUID from FA_DeprLineDept where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[折旧费用部门分配]");
		}

		
		//部门折旧费用科目（固定资产）
		sqlTemp.append("select cGUID from FA_DeptAcct where cAllotAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[部门折旧费用科目]");
		}

		
		//对账科目设置（固定资产）
		sqlTemp.append("select * from FA_CheckAcct where cAssetAcctGUID='").append(id).append("' or cDeprAcctGUID='").append(id).append("' or cAMVReadAcctGUID='").append(id).append("'");
		// This query selects every column where the others select cGUID. Only whether rows come
		// back is used.
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[对账科目设置]");
		}

		//卡片（固定资产）
		sqlTemp.append("select cGUID from FA_Cards where cAssetAcctGUID='").append(id).append("' or cDeprAcctGUID='").append(id).append("' or cAMVReadAcctGUID='").append(id).append("' or cTaxAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[卡片]");
		}

		//卡片类别（固定资产）
		sqlTemp.append("select cGUID from FA_CardType where cAssetAcctGUID='").append(id).append("' or cDeprAcctGUID='").append(id).append("' or cAMVReadGUID='").append(id);
		sqlTemp.append("' or cCAssetAcctGUID='").append(id).append("' or cCDeprAcctGUID='").append(id).append("' or cCAMVReadGUID='").append(id).append("'");		
		lTemp = getList(sqlTemp.toString());
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[卡片类别]");
		}
		

		//应收(付)总帐（应收/付系统）
		sqlTemp.append("select cGUID from AP_Account where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[应收(付)总帐]");
		}

		
		//收(付)款单（应收/付系统）
		sqlTemp.append("select cGUID from AP_Payment where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[收(付)款单]");
		}

		
		//应收(付)明细账（应收/付系统）
		sqlTemp.append("select cGUID from AP_DetailAccount where cAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[应收(付)明细账]");
		}

		
		//其他应收(付)单（应收/付系统）
		sqlTemp.append("select cGUID from AP_APVoucher where cAcctGUID='").append(id).append("' or cAcctAPGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[其他应收(付)单]");
		}

		
		//科目设置（应收/付系统）
		sqlTemp.append("select cGUID from AP_AcctSetLine where cARAcctGUID='").append(id).append("' or cARAcctGUID_F='").append(id);
		sqlTemp.append("' or cAPAcctGUID='").append(id).append("' or cAPAcctGUID_F='").append(id).append("' or cARAdvAcctGUID='").append(id);
		sqlTemp.append("' or cARAdvAcctGUID_F='").append(id).append("' or cAPAdvAcctGUID='").append(id).append("' or cAPAdvAcctGUID_F='").append(id);
		sqlTemp.append("' or cExcAcctGUID='").append(id).append("' or cPurAcctGUID='").append(id).append("' or cPurTaxAcctGUID='").append(id);
		sqlTemp.append("' or cDiscAcctGUID='").append(id).append("' or cSalAcctGUID='").append(id).append("' or cSalTaxAcctGUID='").append(id);
		sqlTemp.append("' or cSettleAcctGUID='").append(id).append("' or cReimbCarriageGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[科目设置]");
		}

		
		//银行存款总帐（银行存款系统）
		sqlTemp.append("select cGUID from CA_BankBalance where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[银行存款总帐]");
		}

		
		//银行对账参数（银行存款系统）
		sqlTemp.append("select cGUID from CA_BankCheckPara where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[银行对账设置]");
		}

		
		//银行对账单（银行存款系统）
		sqlTemp.append("select cGUID from CA_BankStatement where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[银行对账单]");
		}

		
		//现金总账（现金系统）
		sqlTemp.append("select cGUID from CA_CashBalance where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[现金总账]");
		}

		
		//支票管理（现金系统）
		sqlTemp.append("select cGUID from CA_ChequeMgt where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[支票管理]");
		}

		
		//单位日记帐（现金系统）
		sqlTemp.append("select cGUID from CA_CorpStatement where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[单位日记帐]");
		}

		
		//期初银行账参数设置（现金系统）
		sqlTemp.append("select cGUID from CA_InitBankBookPara where cAccountGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[期初银行账参数设置]");
		}

		
		//现金日记账（现金系统）
		sqlTemp.append("select cGUID from CA_CashStatement where cAccountGUID='").append(id).append("' or cToAcctGUID='").append(id).append("'");
		lTemp = getList(sqlTemp.toString());
		
		sqlTemp.setLength(0);

		if (lTemp != null && !lTemp.isEmpty()) {
			msgUsed.append("[现金日记账]");
		}

		
		// Labels appear in the message in the order the checks run. For example, hits in 卡片 and
		// 现金总账 give "科目已经在[卡片][现金总账]中使用,是否数据调整?".
		msgUsed.append("中使用,是否数据调整?");
		
		// The account counts as unused only when no label was appended, i.e. the message is
		// exactly the opening text from line 22 plus the closing text from line 305. Any change to
		// either text must be made here too, or the flag will always be "true".
		if("科目已经在中使用,是否数据调整?".equals(msgUsed.toString())){
			m.put("otherUsedFlag", "false");
		}else{
			m.put("otherUsedFlag", "true");
			m.put("msg", msgUsed.toString());
		}
		
		return m;
	}
	
	
	/**
	 * 判断是否是字符或数字组成
	 */
	private boolean chacNum(String parameter) {
        // The pattern uses "*", so an empty string matches and returns true. A null parameter
        // throws NullPointerException from matcher.
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");
        return pattern.matcher(parameter).matches();
	}

	/**
	 * 判断名字是否重复
	 */
	private boolean chacName(String parameter){
		return commonDealing.IsName(parameter, "GL_Account");
	}
	/**
	 * 去除参数中的特殊符号：& " > < '
	 */
	private String dealContext(String parameter){
		// Each of the five characters is removed wherever it occurs, not escaped. A null parameter
		// throws NullPointerException.
		parameter=parameter.replaceAll("&|\"|>|<|'","");

		return parameter;
	}

	/**
	 * Runs the SQL unchanged with an empty parameter array. Any values must already be embedded in
	 * the text.
	 */
	public List getList(String sql){
		 return DbSvr.getDbService(null).getListResult(sql, new Object[0]);
	 }
	 
	 public List getList(String sql,Object[] obj){
		 return DbSvr.getDbService(null).getListResult(sql, obj);
	 }
	
	 public int updateSql(String sql){
		return DbSvr.getDbService(null).update(sql, new Object[0]);
	 }
	 
	 public int updateSql(String sql,Object[] obj){
		return DbSvr.getDbService(null).update(sql, obj);
	 }
	 
	 /**
	  * These overloads run on the DbSvr passed in, where the ones above obtain it through
	  * getDbService(null).
	  */
	 public List getList(String sql,DbSvr dbsvr){
		 return dbsvr.getListResult(sql, new Object[0]);
	 }
	 
	 public List getList(String sql,Object[] obj,DbSvr dbsvr){
		 return dbsvr.getListResult(sql, obj);
	 }
	
	 public int updateSql(String sql,DbSvr dbsvr){
		return dbsvr.update(sql, new Object[0]);
	 }

	 public int updateSql(String sql,Object[] obj,DbSvr dbsvr){
		return dbsvr.update(sql, obj);
	 }
	 
	 public int updateSql(String sql,Object[] obj,int[] type,DbSvr dbsvr){
			return dbsvr.update(sql, obj,type);
	 }

	 public void updateBatchSql(List thelist,DbSvr dbsvr){
		dbsvr.executeAllEso(thelist);
	 }
	
	public static void main(String[] args) {
        String parameter="123aaazAZ";
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");  
        // Prints true, since the sample holds only digits and ASCII letters.
        System.out.println(pattern.matcher(parameter).matches());
	}
		
	
			public void doSubmitAction(com.meltavan.platform.view.AbstractForm form,com.meltavan.platform.view.DataMsgBus bus){
			 doSubmitInTransaction(form,bus);
			}	
			public void doSubmitInTransaction(com.meltavan.platform.view.AbstractForm form,com.meltavan.platform.view.DataMsgBus bus){
				//EXECCcopyAllAcc2源科目处理
				if (bus.isAction("EXECCcopyAllAcc2")) {
					// Appending "" turns a missing bus value into the string "null" rather than a
					// Java null, so later code never sees null here.
					String incode=bus.getValue("incode")+"";
					String outcode=bus.getValue("outcode")+"";
					String inGuid=bus.getValue("inGuid")+"";
					String outGuid=bus.getValue("outGuid")+"";
					
					String outCCurGUID=bus.getValue("outCCurGUID")+"";
					String outCUOMGUID=bus.getValue("outCUOMGUID")+"";
					String outIAdjustRate=bus.getValue("outIAdjustRate")+"";
					String outIBalanceDir=bus.getValue("outIBalanceDir")+"";
					
					String ch1=bus.getValue("ch1")+"";
					String ch2=bus.getValue("ch2")+"";
					String ch3=bus.getValue("ch3")+"";
					String ch4=bus.getValue("ch4")+"";
					String outcAcctTypeGUID=bus.getValue("outcAcctTypeGUID")+"";
					// This parse runs outside the try below. A missing or non-numeric outLevel
					// therefore throws NumberFormatException to the caller. Concatenating null
					// with "" gives "null", which fails the parse.
					int outLevel=Integer.parseInt(bus.getValue("outLevel")+"");
					
				try {
			  EXECCcopyAllAcc2(incode, outcode, inGuid, outGuid, ch1, ch2, ch3, ch4, outLevel, outcAcctTypeGUID, outCCurGUID, outCUOMGUID, outIAdjustRate, outIBalanceDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns right after the copy, so nothing else is done for this action.
			return;
				}
				
				
			}

}
