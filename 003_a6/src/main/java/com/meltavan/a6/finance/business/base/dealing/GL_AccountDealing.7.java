package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.SessUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;

public class GL_AccountDealing {
	
	private DictManager dictManager;
	private CommonDealing commonDealing;
	
	/**
	 * 检查当前科目的计量单位是否正确
	 * @param code
	 * @return
	 */
	public String chaccUOMGUID(String code){
		String rtnStr = "";
		StringBuffer sql = new StringBuffer();
		sql.append("select  cGUID from CM_Unit where iStatus=1 and cCode='").append(escapeSql(code)).append("'");
		List list = this.getList(sql.toString());
		if(list!=null&&!list.isEmpty()){
			return ((Map)list.get(0)).get("cGUID")+"";
		}
		return rtnStr;
	}
	
	/**
	 * 会计科目类型
	 */
	public boolean chaccAcctTypeGUID(String code,String id){
		StringBuffer sql = new StringBuffer();
		sql.append("select cName, cCode from CO_AccountTypeInit where iLeaf=1 and cTradeFinCode='")
			.append(escapeSql(id))
			.append("' and cCode='")
			.append(escapeSql(code))
			.append("'");
		List list = this.getList(sql.toString());
		if(list!=null&&!list.isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * 检查当前科目上级科目是否存在
	 * @param sheet
	 * @param cParentID
	 * @return
	 */
	//TODO 需要防止死循环
	public boolean chaccParentID(Sheet sheet,String cCode,String cParentID,int cCodeindex,int cParentIDindex){
		for (int i = 3; i < sheet.getRows(); i++){
				Cell[] cellOneRow = sheet.getRow(i);
				if(cellOneRow[cCodeindex].getContents().trim().equals(cParentID)){
					if(cellOneRow[cParentIDindex].getContents().trim().equals("")){
						return true;
					}
					cParentID = cellOneRow[cParentIDindex].getContents().trim();
					//死循环
					if(cParentID.equals(cCode)){
						return false;
					}
					i = 1;
					cCode = cellOneRow[cCodeindex].getContents().trim();
				}
			}
		return false;
	}
	
	/**
	 * 检查当前科目全名是否超过最大长度
	 * @param sheet
	 * @param cParentID
	 * @return
	 */
	//TODO 需要防止死循环
	public boolean chacFullName(Sheet sheet,String cCode,String cParentID,String cParentName,int cCodeindex,int cParentIDindex,int cParentNameindex){
		StringBuffer fullName = new StringBuffer();
		fullName.append(cParentName);
		for (int i = 3; i < sheet.getRows(); i++){
				Cell[] cellOneRow = sheet.getRow(i);
				if(cellOneRow[cCodeindex].getContents().trim().equals(cParentID)){
					if(cellOneRow[cParentIDindex].getContents().trim().equals("")){
						fullName.append("-").append(cellOneRow[cParentNameindex].getContents().trim());
						if(commonDealing.length2(fullName.toString())>200){
							return false;
						}
						return true;
					}
					cParentID = cellOneRow[cParentIDindex].getContents().trim();
					i = 1;
					fullName.append("-").append(cellOneRow[cParentNameindex].getContents().trim());
				}
			}
		return false;
	}
	
	/**
	 * 删除临时文件
	 * @param paramM
	 * @return
	 */
	public Map delOldFile(Map paramM){
		Map rtnM = new HashMap();
		String fileName = paramM.get("fileName")+"";
		String url = SessUtil.getSession().getServletContext().getRealPath("/");
		url = url+"uploads\\"+fileName;
		File file = new File(url);
		if(file!=null&&file.isFile()){
	        file.delete();
	    }
		return rtnM;
	}
	
	public Map viewAccType(Map paramM){
		String id = paramM.get("id")+"";
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");

		try{
			id = dictManager.checkTradeId(id);
			List typeNode = dictManager.getAccountTypeViewRoot(id);
			if(typeNode!=null&&!typeNode.isEmpty()){
				for(int i = 0;i < typeNode.size();i++){
					Map map = (Map)typeNode.get(i);
					String cName= map.get("cName")+"";
					String typeCode = map.get("cCode")+"";
					tempSB.append("<row id=\"").append("GL_AccountType").append(i+"").append("\">");
					tempSB.append("<cell><![CDATA[").append(typeCode).append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append(cName).append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("").append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("").append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("").append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("").append("]]></cell>");
					tempSB.append("</row>");
				}
			}
		}catch (Exception e){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "预览失败!");
			return rtnMap;
		}
		
		tempSB.append("</rows>");
		
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		//otherString_0只是一个代表标号，没有实际意义
		rtnMap.put("otherString_0", tempSB.toString());
		
		return rtnMap;
	}

	
	
	public Map checkAccAndVoucher(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		String id = paramM.get("id")+"";
		
		//判断该科目的帐簿账户余额是否为0
		if(!(dictManager.check_GL_Account_GL_AccountBook_NoZero(id,dbsvr,"","","id"))){
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		//end
		
		//判断科目是否被凭证引用过
		String sql_1 = "select cGUID from gl_voucherline where cAcctGUID='"+escapeSql(id)+"'";
		List tea_1 = getList(sql_1);
		boolean ifUse = (tea_1!=null&&!tea_1.isEmpty())?true:false;
		//end
		
		if(ifUse){
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}else{
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
	}
	/**
	 * 科目是否有凭证（当前，以前和以后）
	 * @param paramM
	 * @return
	 */
	public Map checkVoucherInPeriodAndOther(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		DbSvr.getDbService(null);
		String id = paramM.get("id")+"";
		String nowPeriod = getNowPeriod();
		String []strArr = nowPeriod.split("-");
		
		String sql_1 = "select cGUID from GL_Account where iLeaf=1 and cParentID='"+escapeSql(id)+"'";
		//递归查询cParentID字段，找出其所有下级科目
		String sql_4 = "select cGUID from GL_Account where iLeaf=0 and cParentID='"+escapeSql(id)+"'";
		String accItemFirst = "";//记录辅助核算项是否相同的
		
		List<Map> tea_1 = this.getList(sql_1);
		List<Map> tea_4 = this.getList(sql_4);
		/**
		 * 处理被删除科目的非末级科目的所有子科目
		 */
		checkVouAndFzhs(tea_1,tea_4);//主要是合并leaf=1 and leaf=0 的所有叶子节点
		for(int i=0;i<tea_1.size();i++){
			Map m = tea_1.get(i);
			String cGuid = m.get("cGUID")+"";
			if(!"".equals(cGuid)){
				//判断科目(还有子科目和下级科目)是否被凭证引用过
				//获取本期是否有凭证
				String sql_2 = "select glvl.cGUID from GL_Voucher glv INNER JOIN GL_VoucherLine glvl ON glv.cGUID = glvl.cVouGUID where glv.iYear = '"+escapeSql(strArr[0])+"' and glv.iMonth = '"+escapeSql(strArr[1])+"' and glvl.cAcctGUID = '"+escapeSql(cGuid)+"'" ;
				List list = this.getList(sql_2);
				boolean ifUse = (list!=null&&!list.isEmpty())?true:false;
				//获取以后期间是否有凭证
				String sql_5 = "select glvl.cGUID from GL_Voucher glv INNER JOIN GL_VoucherLine glvl ON glv.cGUID = glvl.cVouGUID where (glv.iYear > '"+escapeSql(strArr[0])+"' or (glv.iYear = '"+escapeSql(strArr[0])+"' and glv.iMonth > '"+escapeSql(strArr[1])+"')) and glvl.cAcctGUID = '"+escapeSql(cGuid)+"'" ;
				list = this.getList(sql_5);
				boolean ifUseAfter = (list!=null&&!list.isEmpty())?true:false;
				//end
				//是否有银行日记账、现金日记账、银行对账单
				String sqlIfCash = "select 1 from CA_BankStatement cabs where cabs.cAccountGUID = '"+escapeSql(cGuid)+"'"
								+" UNION select 1 from CA_CorpStatement cacs where cacs.cAccountGUID = '"+escapeSql(cGuid)+"'" 
								+" UNION select 1 from CA_CashStatement caca where caca.cAccountGUID = '"+escapeSql(cGuid)+"'";
				list = this.getList(sqlIfCash);
				boolean ifCash = (list!=null&&!list.isEmpty())?true:false;
				if(ifUse){
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "在当前期间发生了凭证");
					return rtnMap;
				}else{
					if(ifUseAfter){
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", "在以后期间发生了凭证");
						return rtnMap;
					}else{
						if(ifCash){
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", "在银行对账单/银行存款日记帐/现金日记账中存在相关记录");
							return rtnMap;
						}
						//判断辅助核算是否相同
						StringBuffer sbTemp = new StringBuffer();
						String sql_3 = "select cAcctItemTypeGUID from GL_AccountLine where cAcctGUID = '"+escapeSql(cGuid)+"'";
						List<Map> accItem = this.getList(sql_3);
						for(Map mItem:accItem){
							sbTemp.append(mItem.get("cAcctItemTypeGUID")+"-");
						}
					
						if(i==0){
							accItemFirst = sbTemp.toString();
							//记录第一个子科目的Guid
							rtnMap.put("sonGuid", cGuid);
						}else{
							if(!accItemFirst.equals(sbTemp.toString())){
								rtnMap.put("sucflag", "false");
								rtnMap.put("msg", "辅助核算不同");
								return rtnMap;
							}
						}
					}
				}
			}
		}
		
		//判断币种、数量单位是否相同
		StringBuffer sqlCheckSame = new StringBuffer();
		sqlCheckSame.append("select DISTINCT cCurGUID,cUOMGUID from GL_Account where cGUID in(");
		for(int k=0;k<tea_1.size();k++){
			Map mCruUom = tea_1.get(k);
			if(k!=(tea_1.size()-1)){
				sqlCheckSame.append(mCruUom.get("cGUID")+",");
			}else{
				sqlCheckSame.append(mCruUom.get("cGUID")+")");
			}
		}
		List teaSame = getList(sqlCheckSame.toString());
		boolean ifSame = teaSame.size()>1?true:false;
		if(ifSame){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "的币种，数量单位不同");
			return rtnMap;
		}
		//end
		
		if("".equals(accItemFirst)){
			rtnMap.put("fzhsFlag", "yes");
		}else{
			rtnMap.put("fzhsFlag", "no");
			rtnMap.put("fzhsArr", accItemFirst);
		}
		rtnMap.put("sucflag", "true");
		
		return rtnMap;
	}
	/**
	 * 根据非末级科目获取其所带有的叶子节点，以便获取其辅助核算项等是否相同
	 * @param tea_1
	 * @param tea_4
	 */
	public void checkVouAndFzhs(List tea_1,List tea_4){
		if(tea_4!=null&&!tea_4.isEmpty()){
			for(int i=0;i<tea_4.size();i++){
				Map m = (Map)tea_4.get(i);
				String id = m.get("cGUID")+"";
				String sql1 = "select cGUID from GL_Account where iLeaf=1 and cParentID='"+escapeSql(id)+"'";
				String sql0 = "select cGUID from GL_Account where iLeaf=0 and cParentID='"+escapeSql(id)+"'";
				List lLeaf1 = this.getList(sql1);
				List lLeaf0 = this.getList(sql0);
				tea_1.addAll(lLeaf1);
				tea_4.addAll(lLeaf0);
				checkVouAndFzhs(tea_1,lLeaf0);
			}
		}
	}
	/**
	 * 获得当前会计期间
	 * @return
	 */
	public String getNowPeriod(){
		StringBuffer rtnStr = new StringBuffer();
		DbSvr.getDbService(null);
		// 查询当前会计期间
		String sqlFindQj = "select iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		List<Map> listPeriod = this.getList(sqlFindQj);
		for(Map m:listPeriod){
			rtnStr.append(m.get("iYear")+"").append("-").append(m.get("iMonth")+"");
		}
		return rtnStr.toString();
	}
	
	public Map checkAccItemAndGetOldAccNum(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		int accItemNum_old=0;
		String change = "false";
		String id = paramM.get("id")+"";
		String AccountLine = paramM.get("AccountLine")+"";
		StringBuffer sql = new StringBuffer();
		
		sql.append("select cAcctItemTypeGUID from GL_AccountLine where cAcctGUID='").append(escapeSql(id)).append("'");
		
		List list = this.getList(sql.toString());
		
		if(list!=null&&!list.isEmpty()){
			accItemNum_old = list.size();
			String[] AccountLineArr = AccountLine.split(",");
			if(accItemNum_old==AccountLineArr.length){	//有相同数目的辅助核算项
				boolean hasFlag = false;
				String value = "";
				Map map = null;
				for(int i=0;i<list.size();i++){
					map = (Map)list.get(i);
					value = map.get("cAcctItemTypeGUID")+"";
					hasFlag = false;
					//从前台获得的辅助核算项中循环
					for(int j=0;j<AccountLineArr.length;j++){
						//若相同，跳出本次for循环，继续查询下一辅助核算
						if(value.equals(AccountLineArr[j])){
							hasFlag = true;
							break;
						}
					}
				
					if(!hasFlag){
						change = "true";
						break;
					}
				}
			}else{
				change = "true";
			}
		}else{
			if(AccountLine.equals("")){
			}else{
				change = "true";
			}
		}
		

		rtnMap.put("accItemNum_old", accItemNum_old+"");
		rtnMap.put("change", change);
		return rtnMap;
	}
	
	/**
	 * 将值转为SQL字符串字面量内容（单引号加倍）
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value){
		return String.valueOf(value).replace("'", "''");
	}
	
}
