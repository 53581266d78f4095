package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GL_AccountDealing {

	private String classLengGuid="";
	private String customerAccLineGuid="";
	private String supplyerAccLineGuid="";
	

	public List getAccountParameter() {
		String sql = "select iLevel from gl_account group by iLevel";
		return getList(sql);
	}

	/**
	 * Reads the code length configured for each level of the account class data.
	 * 
	 * @return List
	 */
	public List getAccountParameterInfo() {
		String sql = "select iLevel,iLength,CO_ClassDataCodeLength.cGUID cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID "
				+ " and CO_ClassData.cName='\u79d1\u76ee' order by iLevel";
		return getList(sql);
	}

	private void insetRootCopy(String inCode, String outCode, String inGuid,
			String outGuid, String
			parentId, String h1, String h2, String h3, String h4, int outLevel,
			String outcAcctTypeGUID, String outCCurGUID, String outCUOMGUID,
			String outIAdjustRate, String outIBalanceDir) {
		StringBuffer sql = new StringBuffer();
		boolean first = true;

		sql.append("select cGUID from gl_account where cParentID='")
				.append(inGuid).append("'");
		List list = getList(sql.toString());

		if (list == null || list.isEmpty()) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			inGuid = map.get("cGUID") + "";
			insertAllCopy(inCode, outCode, inGuid, outGuid, parentId, h1, h2,
					h3, h4, first, outLevel + 1, outcAcctTypeGUID, outCCurGUID,
					outCUOMGUID, outIAdjustRate, outIBalanceDir);
			first = false;
		}
	}

	/**
	 * Copies the account inGuid and, recursively, its children under outGuid.
	 * h1..h4 say whether currency, unit of measure, contacts and account items
	 * are inherited from the source account ("1") or reset.
	 */
	private void insertAllCopy(String inCode, String outCode, String inGuid,
			String outGuid, String parentId, String h1, String h2, String h3,
			String h4, boolean first, int outlevel, String outcAcctTypeGUID,
			String outCCurGUID, String outCUOMGUID, String outIAdjustRate,
			String outIBalanceDir) {

		String cCodeMod = "";
		String cNameMod = "";
		String id = "";
		String iLeafNode = "";
		String cCodeTem = "";
		String iBookTypeTem ="";
		int iBookIndex = 0;

		StringBuffer selinsSql = new StringBuffer(
				"select * from GL_Account where  cGUID='").append(inGuid)
				.append("'");

		String[] nameArr = { "cCode", "cName", "iBalanceDir", "cHelpCode",
				"cAcctTypeGUID", "cCurGUID", "iAdjustRate", "cUOMGUID",
				"iCash", "iBank", "iBookType", "iJournal", "cCtrlAcct",
				"iCashFlow", "iCashFlowDir", "iContact", "iAcctItem",
				"cVersion", "iStatus", "iLevel", "iLeaf", "cTimeStamp",
				"cParentID", "cGUID" };

		List listselinsSql = getList(selinsSql.toString());

		if (listselinsSql == null || listselinsSql.isEmpty()) {
			return;
		}

		Map mapselinsSql = (Map) listselinsSql.get(0);

		StringBuffer insSql = new StringBuffer();
		StringBuffer option = new StringBuffer();
		StringBuffer value = new StringBuffer();

		boolean firstNo = true;
		String[] valueArr = new String[nameArr.length];

		int newValueArrlen = 0;

		// whether GL_AccountLine rows of the source account have to be copied
		boolean accLine = false;
		boolean accLineAcc = false;
		String cUOMGUIDNow = "";
		String iAcctItemNow = "";
		String iContactNow = "";

		for (int i = 0; i < nameArr.length; i++) {
			valueArr[i] = mapselinsSql.get(nameArr[i]) == null ? ""
					: mapselinsSql.get(nameArr[i]) + "";

			if (nameArr[i].equalsIgnoreCase("cCurGUID") && !h1.equals("1")) {
				valueArr[i] = outCCurGUID;
			}
			if (nameArr[i].equalsIgnoreCase("iAdjustRate") && !h1.equals("1")) {
				valueArr[i] = outIAdjustRate;
			}
			if (nameArr[i].equalsIgnoreCase("cUOMGUID")) {
				cUOMGUIDNow = valueArr[i];
				if (!h2.equals("1")) {
					valueArr[i] = outCUOMGUID;
				} else {
					accLine = true;
				}
			}
			if (nameArr[i].equalsIgnoreCase("iContact")) {

				iContactNow = valueArr[i];
				if (!h3.equals("1")) {
					valueArr[i] = "0";
				} else {
					accLineAcc = true;
				}
			}
			if (nameArr[i].equalsIgnoreCase("iAcctItem")) {
				iAcctItemNow = valueArr[i];
				if (!h4.equals("1")) {
					valueArr[i] = "0";
				} else {
					accLine = true;
				}
			}
			if (nameArr[i].equalsIgnoreCase("cCode")) {
				// replace the source code prefix with the target code prefix
				cCodeTem = valueArr[i];
				String inCodetem = valueArr[i];
				cCodeTem = cCodeTem.substring(inCode.length(), cCodeTem
						.length());
				valueArr[i] = outCode + cCodeTem;
				inCode = inCodetem;
				outCode = valueArr[i];
			}
			if (nameArr[i].equalsIgnoreCase("iStatus")) {
				valueArr[i] = "1";
			}
			if (nameArr[i].equalsIgnoreCase("iBookType")) {
				iBookTypeTem = valueArr[i];
				iBookIndex =i;
			}
			if (nameArr[i].equalsIgnoreCase("cVersion")) {
				valueArr[i] = "1.0";
			}
			if (nameArr[i].equalsIgnoreCase("iBalanceDir")) {
				valueArr[i] = outIBalanceDir;
			}
			if (nameArr[i].equalsIgnoreCase("iLeaf")) {
				iLeafNode = valueArr[i];
			}
			if (nameArr[i].equalsIgnoreCase("iLevel")) {
				valueArr[i] = outlevel + "";
			}
			if (nameArr[i].equalsIgnoreCase("cTimeStamp")) {
				valueArr[i] = System.nanoTime() + "";
			}
			if (nameArr[i].equalsIgnoreCase("cParentID")) {
				valueArr[i] = outGuid;
			}
			if (nameArr[i].equalsIgnoreCase("cAcctTypeGUID")) {
				valueArr[i] = outcAcctTypeGUID;
			}
			if (nameArr[i].equalsIgnoreCase("cGUID")) {
				valueArr[i] = SimpleKey.getInstance().genKey();
				id = valueArr[i];
			}
			if (valueArr[i].equals("")) {
				continue;
			}
			newValueArrlen++;
			if (firstNo) {
				firstNo = false;
				option.append(nameArr[i]);
				value.append("?");
			} else {
				option.append(",").append(nameArr[i]);
				value.append(",").append("?");
			}
		}
		
		// adjust the book type to the inherited currency / unit of measure settings
		if(!h1.equals("1")&&h2.equals("1")){
			if(!valueArr[iBookIndex].equals("3")){
				valueArr[iBookIndex] = "1";	
			}
		}else if(h1.equals("1")&&!h2.equals("1")){
			if(!valueArr[iBookIndex].equals("2")){
				valueArr[iBookIndex] = "1";	
			}
		}else if(!h1.equals("1")&&!h2.equals("1")){
			valueArr[iBookIndex] = "1";	
		}
		
		if (iLeafNode.equals("1")) {
			if (first) {
				modefy_no_GL_AcctItem(id, parentId, cCodeMod, cNameMod);
				first = false;
			}

		}
		outGuid = valueArr[valueArr.length - 1];
		insSql.append("insert into gl_account (").append(option).append(
				")values(").append(value).append(")");

		String[] valueins = new String[newValueArrlen];

		for (int i = 0, j = 0; i < nameArr.length; i++, j++) {
			if (valueArr[i].equals("")) {
				j--;
			} else {
				valueins[j] = valueArr[i];
			}
		}

		updateSql(insSql.toString(), valueins);

		if (accLine || accLineAcc) {

			StringBuffer sql_accLine = new StringBuffer(
					"select * from GL_AccountLine where cAcctGUID='").append(
					inGuid).append("'");
			List list_accLine = getList(sql_accLine.toString());
			if (list_accLine != null && !list_accLine.isEmpty()) {

				for (int i = 0; i < list_accLine.size(); i++) {
					Map mapinsacc = (Map) list_accLine.get(i);

					String cAcctItemTypeGUID = mapinsacc
							.get("cAcctItemTypeGUID")
							+ "";
					if ((h3.equals("1") && iContactNow.equals("1"))
							|| ((h2.equals("1") && !cUOMGUIDNow.equals("")) || (h4
									.equals("1") && iAcctItemNow.equals("1")))
							&& !cAcctItemTypeGUID.equals(customerAccLineGuid)
							&& !cAcctItemTypeGUID.equals(supplyerAccLineGuid)) {
						StringBuffer insaccLineSql = new StringBuffer(
								"insert into GL_AccountLine(")
								.append(
										"cGUID,cAcctGUID,cAcctItemTypeGUID,iStatus,cRelView)values(?,?,?,?,?) ");

						String[] valueaccLine = { SimpleKey.getInstance()
								.genKey(), id, cAcctItemTypeGUID, "1", "0" };
						updateSql(insaccLineSql.toString(), valueaccLine);
					}
				}

			}
		}

		// register the code length of a level that has none yet
		if (getCodeLength(1) != -1) {
			int temLevel = getCodeLength(outlevel);
			if (temLevel == -1) {
				String sqlLevel = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
				String levelValue[] = { SimpleKey.getInstance().genKey(), classLengGuid, outlevel + "",
						cCodeTem.length() + "", "1" };
				updateSql(sqlLevel, levelValue);

			}
		}

		StringBuffer sql = new StringBuffer();

		sql.append("select cGUID from gl_account where cParentID='").append(
				inGuid).append("'");
		List list = getList(sql.toString());

		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);
				String newId = m.get("cGUID") + "";
				insertAllCopy(inCode, outCode, newId, outGuid, parentId, h1, h2,
						h3, h4, first, outlevel + 1, outcAcctTypeGUID,
						outCCurGUID, outCUOMGUID, outIAdjustRate, outIBalanceDir);
			}
		}

	}

	private void modefy_no_GL_AcctItem(String id, String parentId,
			String cCodeMod, String cNameMod) {
		String sql_00 = "update GL_Account set iContact=0,iAcctItem=0,cTimeStamp='"
				+ System.nanoTime() + "'  where cGUID='" + parentId + "'";
		String sql_1 = new StringBuilder().append(
				"update gl_assistbook set cAcctGUID ='").append(id).append(
				"'").append(" where cAcctGUID= '").append(parentId).append("'")
				.toString();

		String sql_2 = new StringBuilder().append(
				"update CA_BankStatement set cAccountGUID ='")
				.append(id).append("'").append(" where cAccountGUID= '")
				.append(parentId).append("'").toString();
		String sql_3 = new StringBuilder().append(
				"update GL_TransferVoucherLine set cAcctGUID ='").append(id)
				.append("'").append(" where cAcctGUID= '").append(parentId)
				.append("'").toString();
		String sql_4 = new StringBuilder().append(
				"update GL_MulColAcctBookSet set cAcctGUID ='").append(id)
				.append("'").append(" where cAcctGUID= '").append(parentId)
				.append("'").toString();
		String sql_5 = new StringBuilder().append(
				"update GL_Summary set cRelaAcct ='").append(id).append("'")
				.append(" where cRelaAcct= '").append(parentId).append("'")
				.toString();

		String sql_7 = new StringBuilder().append(
				"update CA_ChequeMgt set cAccountGUID ='").append(id).append(
				"'").append(" where cAccountGUID= '").append(parentId).append(
				"'").toString();

		String sql_8 = "select cAcctLimit,cGUID from gl_VoucherType";

		String sql_10 = new StringBuilder().append(
				"update CA_CorpStatement set cAccountGUID ='").append(id)
				.append("'").append(" where cAccountGUID= '").append(parentId)
				.append("'").toString();

		String sql_11 = new StringBuilder().append(
				"update CA_InitBankBookPara set cAccountGUID ='").append(id)
				.append("'").append(" where cAccountGUID= '").append(parentId)
				.append("'").toString();

		String sql_12 = new StringBuilder().append(
				"update GL_AcctCheckInit set cAcctGUID ='").append(id)
				.append("'").append(" where cAcctGUID= '").append(parentId)
				.append("'").toString();
		String sql_13 = new StringBuilder().append(
				"update GL_AcctCheck set cAcctGUID ='").append(id).append("'")
				.append(" where cAcctGUID= '").append(parentId).append("'")
				.toString();
		String sql_14 = new StringBuilder().append(
				"update CM_BankLine set cAcctGUID ='").append(id).append("'")
				.append(" where cAcctGUID= '").append(parentId).append("'")
				.toString();
		String sql_15 = new StringBuilder().append(
				"update CA_BankCheckPara set cAccountGUID ='").append(id)
				.append("'").append(" where cAccountGUID= '").append(parentId)
				.append("'").toString();
		String sql_16 = new StringBuilder().append(
				"update CA_BankBalance set cAccountGUID ='").append(id).append(
				"'").append(" where cAccountGUID= '").append(parentId).append(
				"'").toString();
		String sql_17 = new StringBuilder().append(
				"update CA_CashBalance set cAccountGUID ='").append(id).append(
				"'").append(" where cAccountGUID= '").append(parentId).append(
				"'").toString();
		String sql_18 = new StringBuilder().append(
				"update CA_CashStatement set cAccountGUID ='").append(id)
				.append("'").append(" where cAccountGUID= '").append(parentId)
				.append("'").toString();
		String sql_19 = new StringBuilder().append(
				"update CA_CashCheck set cAccountGUID ='").append(id).append(
				"'").append(" where cAccountGUID= '").append(parentId).append(
				"'").toString();

		updateSql(sql_00.toString());
		updateSql(sql_1.toString());
		updateSql(sql_2.toString());
		updateSql(sql_3.toString());
		updateSql(sql_4.toString());
		updateSql(sql_5.toString());
		updateSql(sql_7.toString());
		updateSql(sql_10.toString());
		updateSql(sql_11.toString());
		updateSql(sql_12.toString());
		updateSql(sql_13.toString());
		updateSql(sql_14.toString());
		updateSql(sql_15.toString());
		updateSql(sql_16.toString());
		updateSql(sql_17.toString());
		updateSql(sql_18.toString());
		updateSql(sql_19.toString());
		// replace the parent account in the voucher types' account limits
		List list = getList(sql_8);
		if (list != null && !list.isEmpty()) {

			boolean use = false;
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);
				String[] accArr = (m.get("cAcctLimit") + "").split(",");
				StringBuffer accLimit = new StringBuffer();
				for (int j = 0; j < accArr.length; j++) {
					if (accArr[j].equalsIgnoreCase(parentId)) {
						use = true;
						accArr[j] = id;
					}
				}
				if (use) {
					boolean first = true;
					for (int j = 0; j < accArr.length; j++) {
						if (first) {
							accLimit.append(accArr[j]);
							first = false;
						} else {
							accLimit.append(",").append(accArr[j]);
						}
					}
					use = false;
					String sql_9 = new StringBuilder().append(
							"update gl_VoucherType set cAcctLimit ='").append(
							accLimit.toString()).append("'").append(
							" where cGUID= '").append(m.get("cGUID")).append(
							"'").toString();
					updateSql(sql_9.toString());
				}

			}
		}

		String sql_6 = "select cAcctDispName,cGUID from gl_voucherline where cAcctGUID='"
				+ parentId + "'";
		List list_6 = getList(sql_6);
		if (list_6 != null && !list_6.isEmpty()) {
			String cAcctDispName = cCodeMod + "-" + cNameMod;
			String sql = "update gl_voucherline set cAcctGUID='" + id
					+ "',cAcctDispName='" + cAcctDispName
					+ "' where cAcctGUID='" + parentId + "'";
			updateSql(sql.toString());
		}
	}

	private void specAddGL_AccountSetGL_AccountBook() {

		String sqlFind = "select cGUID,case when cCurGUID is not null then cCurGUID else (select cGUID from GL_Currency where iNative=1) end as cCurGUID,cUomGUID from gl_account where cGUID not in (select cAcctGUID from gl_accountbook)";
		String sqlFindQj = "select iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		String iYear = "";
		String iMonth = "";
		List listFindQj = getList(sqlFindQj);
		if (listFindQj != null && !listFindQj.isEmpty()) {
			iYear = ((Map) listFindQj.get(0)).get("iYear") + "";
			iMonth = ((Map) listFindQj.get(0)).get("iMonth") + "";
			String sqlIns1 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cUomGUID,cTimeStamp)values(?,?,?,?,?,?,?)";
			String sqlIns2 = "insert into GL_AccountBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cTimeStamp)values(?,?,?,?,?,?)";
			List listFind = getList(sqlFind);
			if (listFind != null && !listFind.isEmpty()) {
				for (int i = 0; i < listFind.size(); i++) {
					Map m = (Map) listFind.get(i);
					if ((m.get("cUomGUID") + "").equalsIgnoreCase("null")
							|| (m.get("cUomGUID") + "").equals("")) {
						String p[] = { SimpleKey.getInstance().genKey(),
								m.get("cGUID") + "", m.get("cCurGUID") + "",
								iYear, iMonth, System.nanoTime() + "" };
						updateSql(sqlIns2, p);
					} else {
						String p[] = { SimpleKey.getInstance().genKey(),
								m.get("cGUID") + "", m.get("cCurGUID") + "",
								iYear, iMonth, m.get("cUomGUID") + "",
								System.nanoTime() + "" };
						updateSql(sqlIns1, p);
					}
				}
			}
		}

	}

	/**
	 * Returns the GUID of the account class data, or "-1" if there is none.
	 * 
	 * @param dbsvr
	 * @return
	 */
	public String getClassGuid(DbSvr dbsvr) {
		String sqlGetClassGUID = "select cGUID from CO_ClassData where CO_ClassData.cName='\u79d1\u76ee'";
		List ListClassGUID = getList(sqlGetClassGUID, dbsvr);
		if (ListClassGUID == null || ListClassGUID.isEmpty()) {
			return "-1";
		} else {
			Map map = (Map) ListClassGUID.get(0);
			return map.get("cGUID") + "";
		}
	}

	/**
	 * Deletes the code length settings of the account class data.
	 * 
	 * @param dbsvr
	 */
	public void delParameter(DbSvr dbsvr) {
		String id = getClassGuid(dbsvr);
		String sqlParameter = "delete from CO_ClassDataCodeLength where cClassDataGUID='"
				+ id + "'";
		
		updateSql(sqlParameter,dbsvr);
	}
	
	
	private void getAccLineGuid(){
		StringBuffer sql = new StringBuffer("select cGUID from GL_AcctItemType where " +
				"cSQLTableName='CM_Customer'or cSQLTableName='CM_Supplier'");
		List list = getList(sql.toString());
		if(list!=null&&!list.isEmpty()){
			if(list.size()>1){
			    this.customerAccLineGuid=((Map)list.get(0)).get("cGUID")+"";
			   this.supplyerAccLineGuid= ((Map)list.get(1)).get("cGUID")+"";
			}else{
				this.customerAccLineGuid=((Map)list.get(0)).get("cGUID")+"";
			}
		}else{
			this.customerAccLineGuid="";
			this.supplyerAccLineGuid="";
		}
	}
 
	public Map getAccDataAndCodeFun(Map paramM){
		
		Map rtnM = new HashMap();
		String table   = paramM.get("table")+"";
		String tableCname = paramM.get("tableCname")+"";
		if(getCodeLength(1)==-1){
			rtnM.put("otherString_0", "false");
			List tableList = getList(
					"select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_NAME=?",
					new Object[] { table });
			if (tableList == null || tableList.isEmpty()) {
				throw new IllegalArgumentException("Unknown table: " + table);
			}
			StringBuffer sql = new StringBuffer("select count (*) count from ").append(table);
		    List list = getList(sql.toString());
		    if(list==null||list.isEmpty()){
		    	rtnM.put("sucflag", "true");
		    	return rtnM;
		    }	
		    int num = Integer.parseInt(((Map)list.get(0)).get("count")+"");
		    if(num==0){
		    	rtnM.put("sucflag", "true");
		    	return rtnM;
		    }
		}else{
			rtnM.put("otherString_0", "true");
		}     		
	    rtnM.put("sucflag", "false");    
		return rtnM;
	}
	
	/**
	 * Looks up the parent account of the given code from the configured
	 * code lengths and returns its GUID and account type GUID ("-1" if none).
	 * @param paramM
	 * @return
	 */
	public Map aotuGetParentGUIDAndParendType(Map paramM){
		Map rtnM = new HashMap();
		
		String code = (paramM.get("cCode")+"").trim();
		
		String otherString_cGUID = "-1";
		String otherString_cAcctTypeGUID = "-1";
		int num = code.length();
		int tem = getCodeLength(1);
		if(tem==-1){
			rtnM.put("sucflag", "false");
			return rtnM;
		}else{
			rtnM.put("sucflag", "true");
		}
		if(num==0){
			rtnM.put("otherString_cGUID",otherString_cGUID);
			rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
		    return rtnM;
		}
		int i = 1;
		int total_0  = 0;
		int total_1 =0;
		int tem1 = getCodeLength(2);
		if(tem==-1){
			rtnM.put("otherString_cGUID",otherString_cGUID);
	        rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
	        return rtnM;
		}
		int dallength = 0;
		if(tem1 == (-1)){
			dallength = tem;
		}else{
			total_0 = tem;
			do{
				i++;
				tem1 = getCodeLength(i);
				total_1 = total_0+tem1;
				if(tem1==-1){
					dallength = total_0;
					break;
				}else{
					if(num<=total_1){
						dallength = total_0;
						break;
					}else{
						total_0 = total_1;
					}
				}
			}while(true);
		}
		String findCode = "";
		if(num>=dallength){
			findCode = code.substring(0, dallength);
		}else{
			rtnM.put("otherString_cGUID",otherString_cGUID);
	        rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
	        return rtnM;
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select cGUID,cCode,cAcctTypeGUID from GL_Account where cCode=?");
		List list = getList(sql.toString(), new Object[] { findCode });
		if(list!=null&&!list.isEmpty()){
			Map map = (Map)list.get(0);
			otherString_cGUID= map.get("cGUID")+"";
        	otherString_cAcctTypeGUID = map.get("cAcctTypeGUID")+"";
        	rtnM.put("otherString_cGUID",otherString_cGUID);
	        rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
	        return rtnM;
		}else{
			rtnM.put("otherString_cGUID",otherString_cGUID);
	        rtnM.put("otherString_cAcctTypeGUID",otherString_cAcctTypeGUID);
	        return rtnM;
		}

	}
}
