package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class Util {
	private static DbSvr dbSvr=null;
	/**将文本转为SQL字符串常量内容（单引号成对）**/
	private static String sqlText(String value){
		return String.valueOf(value).replace("'", "''");
	}
	/**将逗号分隔的值列表转为SQL字符串常量列表**/
	private static String sqlTextList(String values){
		if(values==null){
			return "null";
		}
		StringBuilder sb=new StringBuilder();
		for(String item:values.split(",")){
			String v=item.trim();
			if(v.length()>=2&&v.startsWith("'")&&v.endsWith("'")){
				v=v.substring(1, v.length()-1);
			}
			if(sb.length()>0){
				sb.append(",");
			}
			sb.append("'").append(v.replace("'", "''")).append("'");
		}
		return sb.toString();
	}
	/**根据科目获取币种**/
	public static Map getCcurGUIDByAcct(String cAcctGUID){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String cCurGUID="",iNative="";
		String sql="select ccurguid from gl_account where cguid='"+sqlText(cAcctGUID)+"'";
		cCurGUID=dbSvr.getStringResult(sql);
		if(cCurGUID==null||"".equals(cCurGUID)){
			sql="select cguid from gl_currency where inative=1";
			cCurGUID=dbSvr.getStringResult(sql);
		}
		if(cCurGUID==null||"".equals(cCurGUID)){
			throw new CodeException("finance_gl_voucher.common.currency");
		}else{
			sql="select inative from gl_currency where cguid='"+sqlText(cCurGUID)+"'";
			iNative=dbSvr.getStringResult(sql);
			rtnM.put("ccurguid", cCurGUID);
			rtnM.put("inative", iNative);
		}
		return rtnM;
	}
	/**获取默认的凭证类别**/
	public static String getDefaultVouType(){
		dbSvr=DbSvr.getDbService(null);
		String rtnS="";
		String sql="select top 1 cguid from gl_vouchertype order by inumber";
		rtnS=dbSvr.getStringResult(sql);
		if(rtnS==null){
			throw new CodeException("finance_gl_voucher.common.novoutype");
		}
		return rtnS;
	}
	
	/**获取所有参数值**/
	public static List<Map> getAllParams(){
		dbSvr=DbSvr.getDbService(null);
		List<Map> rtnLM=new ArrayList<Map>();
		String sql="select ccode, cvalue from aos_pref_value";
		rtnLM=dbSvr.getListResult(sql);
		return rtnLM;
	}
	/**获取所有人员部门对照**/
	public static Map getAllEmpAndDeptRelaM(){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		List<Map> allRelaLM=new ArrayList<Map>();
		String sql="select a.cguid cempguid,b.ccode cdeptcode from cm_employee a left join cm_department b on b.cguid=a.cdeptguid";
		allRelaLM=dbSvr.getListResult(sql);
		if(allRelaLM!=null && allRelaLM.size()>0){
			for(Map m:allRelaLM){
				if(m.get("cempguid")!=null&&!"".equals(m.get("cempguid"))){
					rtnM.put("k"+m.get("cempguid"), "v"+m.get("cdeptcode"));
				}
			}
		}
		return rtnM;
	}
	
	/**根据人员获取部门**/
	public static Map getDepartByEmp(String cEmpGUID){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM = null;
		String sql="select b.cguid value,b.ccode code,b.cname name from cm_employee a left join cm_department b on b.cguid=a.cdeptguid where a.cguid='"+sqlText(cEmpGUID)+"' @filter[cm_department]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> result = dbSvr.executeQuery(e);
		if(result!=null&&!result.isEmpty())
			return result.get(0);
		return rtnM;
	}
	
	/**
	 * 检验人员和部门是否匹配，iAgree=1时为匹配，iAgree=0时为不匹配
	 */
	public static int checkEmpAndDept(String cEmpGUID,String cDeptGUID){
		dbSvr=DbSvr.getDbService(null);
		int iAgree=1;
		String sql="select cdeptguid from cm_employee where cguid='"+sqlText(cEmpGUID)+"'";
		Map m=dbSvr.getOneRecorder(sql);
		if(m!=null){
			if(m.get("cdeptguid")!=null){
				if(cDeptGUID!=null&&!cDeptGUID.equalsIgnoreCase(m.get("cdeptguid").toString())){
					iAgree=0;
				}
			}
		}
		return iAgree;
	}
	
	/**
	 * 根据凭证中涉及科目GUIDs获取科目信息
	 * */
	public static Map getAcctsMapByCGUIDS(String cAccts){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		if(cAccts!=null&&!"".equals(cAccts.trim())){
			List<Map> acctLM=new ArrayList<Map>();
			String sql="select * from v_gl_account where cguid in("+sqlTextList(cAccts)+")";
			acctLM=dbSvr.getListResult(sql);
			Map acctAssists = getAcctAssists(cAccts);
			String nativeCurPrec = getNativeCurPrec();
			if(nativeCurPrec == null || "".equals(nativeCurPrec)) nativeCurPrec = "0";
			if(acctLM!=null && acctLM.size()>0){
				for(Map m:acctLM){
					if(m.get("cguid")!=null){
						if (acctAssists != null && acctAssists.get("a"+m.get("cguid").toString()) != null) {
							m.put("acctassistguids", acctAssists.get("a"+m.get("cguid").toString()));
						}
						if("".equals(MapUtils.getString(m, "cur_iprecision",""))) {
							m.remove("cur_iprecision");
							m.put("cur_iprecision", nativeCurPrec);
						}
						rtnM.put("a"+m.get("cguid"), m);
					}
				}
			}
			return rtnM;
		}
		return null;
	}
	
	/**获取本位币精度**/
	public static String getNativeCurPrec() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String nativeCurPrec = dbSvr.getStringResult("select iprecision from gl_currency where inative=1");
		return nativeCurPrec;
	}
	
	/**获取各科目的辅助核算类别，key为"a"+科目guid，value为逗号结尾拼接的辅助核算类别guid**/
	public static Map getAcctAssists(String cAccts) {
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql = "select cacctguid,cacctitemtypeguid from gl_accountline";
		List<Map> acctAssitLM = dbSvr.getListResult(sql);
		if (acctAssitLM != null && acctAssitLM.size() > 0) {
			for (Map m : acctAssitLM) {
				if (!"".equals(MapUtils.getString(m, "cacctguid", ""))
						&& !"".equals(MapUtils.getString(m, "cacctitemtypeguid", ""))) {
					if(rtnM.get("a"+MapUtils.getString(m, "cacctguid"))==null){
						rtnM.put("a"+MapUtils.getString(m, "cacctguid"), MapUtils.getString(m, "cacctitemtypeguid")+",");
					}else{
						rtnM.put("a"+MapUtils.getString(m, "cacctguid"), rtnM.get("a"+MapUtils.getString(m, "cacctguid")).toString()
									+MapUtils.getString(m, "cacctitemtypeguid")+",");
					}					
				}
			}
		}
		return rtnM;
	}
	/**根据辅助核算类别和值获取对应信息**/
	public static Map getAssistItemInfo(String cAssistType,String cguid){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select csqltablename from gl_acctitemtype where lower(cidfieldname)='"+sqlText(cAssistType.toLowerCase())+"'";
		String tableName=dbSvr.getStringResult(sql);
		if(tableName!=null&&!"".equals(tableName)){
			sql="select * from "+tableName+" where cguid='"+sqlText(cguid)+"'";
			rtnM=dbSvr.getOneRecorder(sql);
		}
		return rtnM;
	}
	/**获取所有的结算方式信息**/
	public static Map getAllSettleModeInfo(){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select cguid,cname from ca_settlemode";
		List<Map> settLM=dbSvr.getListResult(sql);
		if(settLM!=null&&settLM.size()>0){
			for(Map m:settLM){
				if(!"".equals(MapUtils.getString(m, "cguid",""))){
					rtnM.put("a"+MapUtils.getString(m, "cguid"), MapUtils.getString(m, "cname"));
				}
			}
		}
		return rtnM;
	}
	/**回写现金流流量记录**/
	public static void rewriteCashStmt(String cCashStmt,String cVouGUID,String cVouTypeGUID,String cVouCode){
		dbSvr=DbSvr.getDbService(null);
		String sql="update ca_cashstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
						 +" where cguid in("+sqlTextList(cCashStmt)+")";
		String sqltocash="update ca_cashstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
				+" where cToAccountRelation in("+sqlTextList(cCashStmt)+")";
		String sqltocorp="update ca_corpstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
				+" where cToAccountRelation in("+sqlTextList(cCashStmt)+")";
		dbSvr.update(sql);
		dbSvr.update(sqltocash);
		dbSvr.update(sqltocorp);
	}
	/**回写企业资金流量记录**/
	public static void rewriteCorpStmt(String cCorpStmt,String cVouGUID,String cVouTypeGUID,String cVouCode){
		dbSvr=DbSvr.getDbService(null);
		String sql="update ca_corpstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
						 +" where cguid in("+sqlTextList(cCorpStmt)+")";
		String sqltocash="update ca_cashstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
				+" where cToAccountRelation in("+sqlTextList(cCorpStmt)+")";
		String sqltocorp="update ca_corpstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
				+" where cToAccountRelation in("+sqlTextList(cCorpStmt)+")";
		dbSvr.update(sql);
		dbSvr.update(sqltocash);
		dbSvr.update(sqltocorp);
	}
	/**根据摘要编码获取对应科目**/
	public static Map getSummRelaAcctByCode(String cSummCode){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select crelaacct from gl_summary where ccode='"+sqlText(cSummCode)+"'";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**根据摘要助记码获取对应科目**/
	public static Map getSummRelaAcctByHelpCode(String cSummHelpCode){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select crelaacct from gl_summary where chelpcode='"+sqlText(cSummHelpCode)+"'";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**
	 * 根据摘要编码获取摘要
	 * */
	public static Map getSummaryByCode(String cSummCode){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select cname from gl_summary where ccode='"+sqlText(cSummCode)+"' and istatus=1";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**
	 * 根据摘要名称获取摘要对应科目
	 * */
	public static Map getSummRelaAcctByName(String cSummName){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		if(cSummName==null)
			return null;
		cSummName=cSummName.replaceAll("'","''");
		String sql="select crelaacct from gl_summary where cname='"+cSummName+"'";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**根据摘要助记码获取摘要信息**/
	public static Map getSummaryByHelpCode(String cSummHelpCode){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select cname from gl_summary where chelpcode='"+sqlText(cSummHelpCode)+"' and istatus=1";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	
	/**获取所有科目对应币种**/
	public static Map getAllAcctCurInfo(){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select a.cguid acctguid,b.cguid curguid from gl_account a left join gl_currency b on a.ccurguid=b.cguid";
		List<Map> lm=dbSvr.getListResult(sql);
		Map nativeM=dbSvr.getOneRecorder("select cguid from gl_currency where inative=1");
		String nativeCurGUID=MapUtils.getString(nativeM, "cguid","");
		if(lm!=null&&lm.size()>0){
			for(Map m:lm){
				rtnM.put("a"+m.get("acctguid"), MapUtils.getString(m, "curguid",nativeCurGUID));
			}
		}
		return rtnM;
	}
	/**获取所有凭证类别--返回guid和code（gl_vouchertype）**/
	public static Map getAllVouTypeM(){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		List<Map> vouTypeLM=dbSvr.getListResult("select cguid,ccode from gl_vouchertype");
		if(vouTypeLM!=null&&vouTypeLM.size()>0){
			for(Map m:vouTypeLM){
				rtnM.put(m.get("cguid"), m.get("ccode"));
			}
		}
		return rtnM;
	}
	/**获取所有凭证类别-返回map（gl_vouchertype）**/
	public static Map getAllVouTypeMM(){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		List<Map> vouTypeLM=dbSvr.getListResult("select * from gl_vouchertype");
		if(vouTypeLM!=null&&vouTypeLM.size()>0){
			for(Map m:vouTypeLM){
				rtnM.put(m.get("cguid"), m);
			}
		}
		return rtnM;
	}
	/**根据期间和凭证类别获取所有凭证code**/
	public static List<String> getVouNosByYearMonthType(String iVouYear,String iVouMonth,String cVouTypeGUID){
		dbSvr=DbSvr.getDbService(null);
		List<String> rtnL=new ArrayList<String>();
		String sql="select a.ccode from gl_voucher a where iyear='"+sqlText(iVouYear)+"' and imonth='"+sqlText(iVouMonth)+"' and cvoutypeguid='"+sqlText(cVouTypeGUID)+"' and (istatus=1 or istatus=2)";
		List<Map> vouNoL=dbSvr.getListResult(sql);
		if(vouNoL!=null&&vouNoL.size()>0){
			for(Map m:vouNoL){
				if(!"".equals(MapUtils.getString(m, "ccode",""))){
					rtnL.add(MapUtils.getString(m, "ccode"));
				}				
			}
		}
		return rtnL;
	}
	
	/**根据业务单据类型获取凭证类型**/
	public static String getTranTypeByBillType(String cBillType){
		dbSvr=DbSvr.getDbService(null);
		String rtnS="";
		if(cBillType==null||"".equals(cBillType)){
			return "";
		}
		String sql="select a.ccode from gl_trantype a where substring(a.ctranname,1,case when CHARINDEX('生成凭证',a.ctranname)>0 then CHARINDEX('生成凭证',a.ctranname)-1 else 100 end)=(select top 1 cbillname from bill_bills where cguid='"+sqlText(cBillType)+"')";
		rtnS=dbSvr.getStringResult(sql);
		return rtnS;
	}
	
	/**获取所有单据类型对应的凭证类型，key为"a"+单据类型guid**/
	public static Map getTranTypeByBillTypeM(DbSvr db) {
		String sql="select b.cguid as cbilltype, a.ccode as trantype from gl_trantype a inner join bill_bills b on substring(a.ctranname,1,case when CHARINDEX('生成凭证',a.ctranname)>0 then CHARINDEX('生成凭证',a.ctranname)-1 else 100 end)=b.cbillname";
		Map rtn = new HashMap();
		List<Map> lm = db.getListResult(sql);
		if(lm!=null){
			for(Map m:lm){
				String cbilltype = MapUtils.getString(m, "cbilltype", "");
				String trantype = MapUtils.getString(m, "trantype", "");
				rtn.put("a" + cbilltype, trantype);
			}
		}
		return rtn;
	}
	
	/**根据业务子系统编码获取凭证类型**/
	public static String getTranTypeBySysType(String cSysType){
		dbSvr=DbSvr.getDbService(null);
		String rtnS="";
		if(cSysType==null||"".equals(cSysType)){
			return "";
		}
		String sql="select top 1 substring(a.ccode,1,2) from gl_trantype a where a.csubsyscode='"+sqlText(cSysType)+"'";
		rtnS=dbSvr.getStringResult(sql);
		return rtnS;
	}
	
	/**获取所有业务子系统对应的凭证类型，key为"a"+子系统编码**/
	public static Map getTranTypeBySysTypeM(DbSvr db) {
		String sql="select substring(a.ccode,1,2) as trantype, a.csubsyscode as csystype from gl_trantype a";
		Map rtn = new HashMap();
		List<Map> lm = db.getListResult(sql);
		if(lm!=null){
			for(Map m:lm){
				String csystype = MapUtils.getString(m, "csystype", "");
				String trantype = MapUtils.getString(m, "trantype", "");
				rtn.put("a" + csystype, trantype);
			}
		}
		return rtn;
	}
	/**获取所有现金流量记录的guid**/
	public static List<String> getAllCashStmtGUIDs(){
		dbSvr=DbSvr.getDbService(null);
		List<String> rtnLS=new ArrayList<String>();
		String sql="select cguid from ca_cashstatement";		
		List<Map> lm=dbSvr.getListResult(sql);
		if(lm!=null&&lm.size()>0){
			for(Map m:lm){
				if(!"".equals(MapUtils.getString(m, "cguid",""))){
					rtnLS.add(MapUtils.getString(m, "cguid"));
				}
				
			}
		}
		return rtnLS;
	}
	/**获取所有企业资金流量记录的guid**/
	public static List<String> getAllCorpStmtGUIDs(){
		dbSvr=DbSvr.getDbService(null);
		List<String> rtnLS=new ArrayList<String>();
		String sql="select cguid from ca_corpstatement";		
		List<Map> lm=dbSvr.getListResult(sql);
		if(lm!=null&&lm.size()>0){
			for(Map m:lm){
				if(!"".equals(MapUtils.getString(m, "cguid",""))){
					rtnLS.add(MapUtils.getString(m, "cguid"));
				}				
			}
		}
		return rtnLS;
	}
	/**获取本位币信息**/
	public static Map getNativeCurInfo(){
		dbSvr=DbSvr.getDbService(null);
		return dbSvr.getOneRecorder("select cguid,ccode,cname from gl_currency where inative=1");
	}
	/**获取当前登录企业名称**/
	public static String getCorpName(){
		dbSvr=DbSvr.getDbService(null);
		return dbSvr.getStringResult("select top 1 caccname from co_corporationinfo");
	}
	/**根据科目汇总表模式获取打印模板**/
	public static String getAcctSumPrintTemplt(String cPatternGUID){
		dbSvr=DbSvr.getDbService(null);
		String rtnS="";
		String cPatternCode="";
		if("1".equals(cPatternGUID)){
			cPatternCode="kmhzb";
		}else{
			cPatternCode="kmhzbslwb";
		}
		rtnS=dbSvr.getStringResult("select ccode from aos_print_template where ctype=(select top 1 cguid from aos_print_type where ccode='"+cPatternCode+"') and idefault=1");
		return rtnS;
	}
	/**根据辅助信息及基础表名获取档案信息**/
	public static Map getAssistItemInfoByTable(String cSQLTableName,String cAssistItemGUID){
		dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select * from "+cSQLTableName+" where cguid='"+sqlText(cAssistItemGUID)+"'";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**获取所有一级科目信息**/
	public static List<Map> getFirstLevelAccts(){
		return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account where ilevel=1");
	}
	/**获取所有科目信息**/
	public static List<Map> getAllAccts(){
		return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account where istatus=1");
	}
	/**获取所有科目信息(包括禁用科目)**/
	public static List<Map> getAllAcctsWithDisabled(){
		return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account");
	}
	/**获取所有科目信息(包括禁用科目)**/
	public static List<Map> getAllAcctsWithDisabled(DbSvr dbSvr){
		return dbSvr.getListResult("select cguid,ccode,cname from gl_account");
	}
	
	
	/**获取所有科目详细信息(从视图)**/
	public static List<Map> getAllAcctLMFromView(){
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql=getPureSQLOfView("v_gl_account",dbSvr);
		return dbSvr.getListResult(sql);
	}
	
	/**获取所有科目详细信息**/
	public static List<Map> getAllAcctDetailInfo(){
		dbSvr=DbSvr.getDbService(null);
		String sql="select v.*,cu.istatus as cuomstatus from v_gl_account v left join cm_unit cu on cu.cguid=v.cuomguid";
		return dbSvr.getListResult(sql);
	}
	/**根据科目编码获取所有相关科目信息**/
	public static List<Map> getAllSubAcctsByCode(String ccode){
		if(ccode==null||"".equals(ccode)){
			return null;
		}else{
			return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account where ccode like '"+sqlText(ccode)+"%'");
		}
	}
	/**根据科目guid集合获取科目编码**/
	public static List<Map> getAcctCodes(String cAccts){
		if(cAccts==null||"".equals(cAccts.trim())){
			return null;
		}else{
			return DbSvr.getDbService(null).getListResult("select ccode,cfullcode from gl_account where cguid in("+sqlTextList(cAccts)+") order by ilevel asc");
		}
	}
	/**根据科目编码集合获取科目信息**/
	public static List<Map> getAcctsByCodes(String cpcodes){
		if(cpcodes==null||"".equals(cpcodes.trim())){
			return null;
		}else{
			return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account where ccode in("+sqlTextList(cpcodes)+") order by ilevel desc");
		}
	}
	/**获取设置了打印汇总科目的科目及其汇总科目**/
	public static List<Map> getGatherAcctSets() {
		dbSvr=DbSvr.getDbService(null);
		String sql="select g1.cGUID as cacctid,'['+g1.cCode+']'+g1.cName as cacctname,"
				+"g1.cPrintGatherGUID as cgatheracctid,'['+g2.cCode+']'+g2.cName as cgatheracctname "
				+"from gl_account g1 LEFT OUTER JOIN gl_account g2 on g1.cPrintGatherGUID = g2.cGUID "
				+"where (g1.cPrintGatherGUID is not null and g1.cPrintGatherGUID!='') "
				+"order by g1.cCode";
		sql += " @filter[gl_account]";//科目过滤
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}
}
