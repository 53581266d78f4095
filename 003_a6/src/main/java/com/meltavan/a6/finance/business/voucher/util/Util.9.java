package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.a6.finance.business.voucher.write.service.GlVoucherWriteUtils;
import com.meltavan.a6.finance.business.voucher.write.service.WriteAccountService;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.util.SessUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;

/**
 * Voucher helpers: query, audit, cashier and post vouchers by period and source system,
 * plus logging and user and bill-type lookups.
 */
public class Util {
	
	/**
	 * Each method reassigns this from DbSvr.getDbService(null) before using it.
	 */
	private static DbSvr dbSvr=null;
	
	/**
	 * Clears audit fields on audited, unposted vouchers with iStatus=1 in the period, skipping any
	 * voucher that has a line with a check amount or CA import flag. The line timestamps are then
	 * refreshed for the same set.
	 */
	public static void unAuditVouOfThisPeriod(String iYear, String iMonth, String ly) {
		dbSvr=DbSvr.getDbService(null);
		// One timestamp is shared by the header update and the line update so both carry the same
		// cTimeStamp value.
		String timeStamp=String.valueOf(System.nanoTime());
		Object[] params=new Object[]{iYear,iMonth};
		String sql="update gl_voucher set cAuditorGUID=null,dAuditDate=null,cAuditMemo=null,iAuditStatus=0,cTimeStamp='"+timeStamp+"'"+
				   " where cGUID in(select cguid from gl_voucher where iStatus=1 and cPosterGUID is null and cAuditorGUID is not null and iYear=? and iMonth=?"+
				   " and cguid not in ( select DISTINCT(cvouguid) from gl_voucherline where icheckamt!=0 or icheckamt_f!=0 or icaimport=1 )";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly)){
			// TX selects vouchers by the tax sign flag, so no third parameter is bound; other
			// sources bind ly as cSysType.
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		// Closes the subquery opened after "cGUID in(", so the source filter above applies inside
		// it.
		sql+=")";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String sqlDefix= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		// An empty string means there are no vouchers to exclude for the current user, and no
		// clause is added.
		if(!"".equals(sqlDefix)){
			sql+=" and cguid not in ("+sqlDefix+")";
		}
		dbSvr.update(sql, params);
		//更新明细的时间戳
		Object[] lineParams=new Object[]{iYear,iMonth};
		// This subquery repeats the header selection, so lines are stamped only for vouchers the
		// header update picks up.
		sql="update gl_voucherline set cTimeStamp='"+timeStamp+"' where cVouGUID  in(select cguid from gl_voucher where iStatus=1 and cPosterGUID is null and cAuditorGUID is not null and iYear=? and iMonth=?"+
			" and cguid not in ( select DISTINCT(cvouguid) from gl_voucherline where icheckamt!=0 or icheckamt_f!=0 or icaimport=1 )";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly)){
			// Here every non-empty ly, TX included, binds ly as cSysType.
			sql+=" and cSysType=?";
			lineParams=new Object[]{iYear,iMonth,ly};
		}
		sql+=")";
	 		if(!"".equals(sqlDefix)){
	 			sql+=" and cvouguid not in ("+sqlDefix+")";
	 		}
		 dbSvr.update(sql, lineParams);
	}
	
	public static List<String> getAllAuditedVoucher(String userId,String iYear,String iMonth){
		dbSvr=DbSvr.getDbService(null);
		List<String> allAuditedVoucherLS = new ArrayList();
		List<Map> allAuditedVoucherLM = new ArrayList();
		String sql="select cguid from gl_voucher where iYear=? and iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		allAuditedVoucherLM=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		if(allAuditedVoucherLM!=null && allAuditedVoucherLM.size()>0){
			for(Map m:allAuditedVoucherLM){
				// Rows with a null cguid are skipped rather than added as null.
				if(m.get("cguid")!=null){
					allAuditedVoucherLS.add(m.get("cguid").toString());
				}
			}
		}
		return allAuditedVoucherLS;
	}
	
	
	public static List<String> getAllAuditedVoucherOfTPTM(String userId,String iYear,String iMonth,String ly){
		dbSvr=DbSvr.getDbService(null);
		List<String> allAuditedVoucherLS = new ArrayList();
		List<Map> allAuditedVoucherLM = new ArrayList();
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cguid from gl_voucher where iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		allAuditedVoucherLM=dbSvr.getListResult(sql, params);
		if(allAuditedVoucherLM!=null && allAuditedVoucherLM.size()>0){
			for(Map m:allAuditedVoucherLM){
				if(m.get("cguid")!=null){
					allAuditedVoucherLS.add(m.get("cguid").toString());
				}
			}
		}
		return allAuditedVoucherLS;
	}
	
	public static List<String> getAllCashieredVoucher(String userId,String iYear,String iMonth){
		dbSvr=DbSvr.getDbService(null);
		List<String> allCashieredVoucherLS = new ArrayList();
		List<Map> allCashieredVoucherLM = new ArrayList();
		String sql="select cguid from gl_voucher where cCashierGUID is not null and cCashierGUID!='' and iYear=? and iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		allCashieredVoucherLM=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		if(allCashieredVoucherLM!=null && allCashieredVoucherLM.size()>0){
			for(Map m:allCashieredVoucherLM){
				if(m.get("cguid")!=null){
					allCashieredVoucherLS.add(m.get("cguid").toString());
				}
			}
		}
		return allCashieredVoucherLS;
	}
	
	
	public static List<String> getAllCashieredVoucherOfTPTM(String userId,String iYear,String iMonth,String ly){
		dbSvr=DbSvr.getDbService(null);
		List<String> allCashieredVoucherLS = new ArrayList();
		List<Map> allCashieredVoucherLM = new ArrayList();
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cguid from gl_voucher where cCashierGUID is not null and cCashierGUID!='' and iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		allCashieredVoucherLM=dbSvr.getListResult(sql, params);
		if(allCashieredVoucherLM!=null && allCashieredVoucherLM.size()>0){
			for(Map m:allCashieredVoucherLM){
				if(m.get("cguid")!=null){
					allCashieredVoucherLS.add(m.get("cguid").toString());
				}
			}
		}
		return allCashieredVoucherLS;
	}
	
	public static String getUnPostedVouNumOfTPTM(String iYear, String iMonth, String ly) {
		dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select count(*) from gl_voucher where iStatus=1 and cPosterGUID is null and iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		String unPostedVouNum=dbSvr.getStringResult(sql, params);
		// A null count result is returned as "0", so callers always get a number string.
		if(unPostedVouNum==null){
			unPostedVouNum="0";
		}
		return unPostedVouNum;
	}
	
	public static String getUnPostedVouNumOfThisPeriod(String iYear, String iMonth) {
		dbSvr=DbSvr.getDbService(null);
		String sql="select count(a.cguid) from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.cPosterGUID is null and a.iYear=? and a.iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and a.cguid not in("+pzGUIDSWithR+")";
		String unPostedVouNum=dbSvr.getStringResult(sql, new Object[]{iYear,iMonth});
		if(unPostedVouNum==null){
			unPostedVouNum="0";
		}
		return unPostedVouNum;
	}
	
	/**
	 * Counts only unposted vouchers that already have an auditor.
	 */
	public static String getUnPostedVouNumOfThisPeriodAudit(String iYear, String iMonth) {
		dbSvr=DbSvr.getDbService(null);
		String sql="select count(a.cguid) from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.cPosterGUID is null and a.iYear=? and a.iMonth=? and a.cAuditorGUID is not null";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and a.cguid not in("+pzGUIDSWithR+")";
		String unPostedVouNum=dbSvr.getStringResult(sql, new Object[]{iYear,iMonth});
		if(unPostedVouNum==null){
			unPostedVouNum="0";
		}
		return unPostedVouNum;
	}
	
	
	
	/**
	 * Returns GUIDs of unposted vouchers in the period, less those excluded for the current user,
	 * in posting order.
	 */
	public static List<String> postAllVoucherGUID(String userId,String iYear,String iMonth) {
		dbSvr=DbSvr.getDbService(null);
		String sql="select a.cGUID from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.cPosterGUID is null and a.iYear=? and a.iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and a.cguid not in("+pzGUIDSWithR+")";
		// Sort by period index iyear*12+imonth, then voucher type number, then code cast to
		// integer so that code "10" follows "9" instead of preceding it as text would.
		sql+=" group by a.iyear,a.imonth,b.inumber,a.ccode,a.cguid order by a.iyear*12+a.imonth,b.inumber,cast(a.ccode as integer)";
		List<Map> nowPeriodVouList=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		// An empty result throws finance_gl_voucher.post1, so a returned list is never empty.
		if(nowPeriodVouList!=null && nowPeriodVouList.size()!=0){
		}else{
			throw new CodeException("finance_gl_voucher.post1",new String[]{});
		}
			List idList=new ArrayList();
			if(nowPeriodVouList!=null && nowPeriodVouList.size()>0){
				for(Map m:nowPeriodVouList){
					idList.add(m.get("cGUID"));
				}
			}
		return idList;
	}
	/**
	 * Same as postAllVoucherGUID but limited to audited vouchers.
	 */
	public static List<String> postAllVoucherGUIDAudit(String userId,String iYear,String iMonth) {
		dbSvr=DbSvr.getDbService(null);
		String sql="select a.cGUID from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.cPosterGUID is null and a.iYear=? and a.iMonth=? and cAuditorGUID is not null";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and a.cguid not in("+pzGUIDSWithR+")";
		sql+=" group by a.iyear,a.imonth,b.inumber,a.ccode,a.cguid order by a.iyear*12+a.imonth,b.inumber,cast(a.ccode as integer)";
		List<Map> nowPeriodVouList=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		if(nowPeriodVouList!=null && nowPeriodVouList.size()!=0){
		}else{
			throw new CodeException("finance_gl_voucher.post1",new String[]{});
		}
			List idList=new ArrayList();
			if(nowPeriodVouList!=null && nowPeriodVouList.size()>0){
				for(Map m:nowPeriodVouList){
					idList.add(m.get("cGUID"));
				}
			}
		return idList;
	}
	
	/**
	 * Parameter order differs from batchPostVoucher: userId comes first here.
	 */
	public static void postAllVoucher(String userId,List<String> postAllVoucherGUIDL) {
		batchPostVoucher(postAllVoucherGUIDL, userId);
	}

	/**
	 * Writes the account and assist books first, then the check and expense data for the same
	 * voucher GUIDs.
	 */
	public static void batchPostVoucher(List<String> postAllVoucherGUIDL, String userId) {
		new WriteAccountService();
		WriteAccountService.addGlAccountAndAssitBook(postAllVoucherGUIDL, userId,"A6",null);
		//总账写决策分析凭证辅助信息数据
		GlVoucherWriteUtils.exeCheck(postAllVoucherGUIDL);
		GlVoucherWriteUtils.exeExpned(postAllVoucherGUIDL);
	}

	
	public static String getUnPostedVouNumOfTPTMAudit(String iYear, String iMonth, String ly)
	{
		dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select count(*) from gl_voucher where iStatus=1 and cPosterGUID is null and iYear=? and iMonth=? and cAuditorGUID is not null";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		String unPostedVouNum=dbSvr.getStringResult(sql, params);
		if(unPostedVouNum==null){
			unPostedVouNum="0";
		}
		return unPostedVouNum;
	}

	/**
	 * Unlike the non-TPTM variants, no per-user exclusion is applied here.
	 */
	public static List<String> postAllVoucherGUIDTPTM(String userId,String iYear,String iMonth,String ly) {
		dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cGUID from gl_voucher where iStatus=1 and cPosterGUID is null and iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				// Posting selects by transaction type whose subsystem code equals ly, not by
				// cSysType.
				sql+="and iTranType in(select cCode from gl_trantype where cSubSysCode =?)";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		List<Map> nowPeriodVouList=dbSvr.getListResult(sql, params);
		if(nowPeriodVouList!=null && nowPeriodVouList.size()!=0){
		}else{
			throw new CodeException("finance_gl_voucher.post1",new String[]{});
		}
		List idList=new ArrayList();
		if(nowPeriodVouList!=null && nowPeriodVouList.size()>0){
			for(Map m:nowPeriodVouList){
				idList.add(m.get("cGUID"));
			}
		}
		return idList;
	}

	public static List<String> postAllVoucherGUIDTPTMAudit(String userId,String iYear,String iMonth,String ly) {
		dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cGUID from gl_voucher where iStatus=1 and cPosterGUID is null and iYear=? and iMonth=? and cAuditorGUID is not null";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			// TX is not handled separately here; every ly other than GL filters by transaction
			// type.
			sql+=" and iTranType in(select cCode from gl_trantype where cSubSysCode =?)";
			params=new Object[]{iYear,iMonth,ly};
		}
		List<Map> nowPeriodVouList=dbSvr.getListResult(sql, params);
		if(nowPeriodVouList!=null && nowPeriodVouList.size()!=0){
		}else{
			throw new CodeException("finance_gl_voucher.post1",new String[]{});
		}
		List idList=new ArrayList();
		if(nowPeriodVouList!=null && nowPeriodVouList.size()>0){
			for(Map m:nowPeriodVouList){
				idList.add(m.get("cGUID"));
			}
		}
		return idList;
	}

	public static void postAllVoucherOfTPTM(String userId,List<String> postAllVoucherGUIDL) {
		batchPostVoucher(postAllVoucherGUIDL, userId);
	}

	/**
	 * Returns raw rows keyed by cGUID for posted vouchers in the period, less those excluded for
	 * the current user.
	 */
	public static List<Map> getAllPosted(String iYear, String iMonth) {
		dbSvr=DbSvr.getDbService(null);
		String sql="select cGUID from gl_voucher where iStatus=1  and cPosterGUID is not null and iYear=? and iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		List<Map> allPostedVouList=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		return allPostedVouList;
	}
	
	public static List<Map> getAllPostedOfTPTM(String iYear, String iMonth, String ly) {
		dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cGUID from gl_voucher where iStatus=1  and cPosterGUID is not null and iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly)){
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		List<Map> allPostedVouList=dbSvr.getListResult(sql, params);
		return allPostedVouList;
	}
	/**
	 * For a third-party login (selfDL set), the user, IP and account key are taken from the
	 * session. userID and pt_U3AccountDataSource_account_key must be present, or toString throws.
	 * Otherwise the default logger is used.
	 */
	public static void log(String module, String act, String desc) {
		HttpSession session=SessUtil.getSession();
		if(session.getAttribute("selfDL")!=null)
		{
			//第三方登录
			String ip=SessionHelper.getUserLoginIPAddr();
			String userID=session.getAttribute("userID").toString();
			//账套号
			String accountID=session.getAttribute("pt_U3AccountDataSource_account_key").toString();
			LogService.logWithoutType(module, act, desc, userID, ip, accountID, null);
		}
		else
			LogService.log(module, act, desc);
	}
	
	public static String getUserRealName(String userId){
		dbSvr=DbSvr.getDbService(null);
		String cUserRealName="";
		String sql="select crealname from aos_rms_user where cguid=?";
		Map userM=dbSvr.getOneRecorder(sql, new Object[]{userId});
		// Returns "" when no user row matches, since MapUtils falls back to the default for a null
		// map or a missing key.
		cUserRealName = MapUtils.getString(userM, "crealname", "");
		return cUserRealName;
	}
	
	/**
	 * Deletes voucher lines by GUID with one bound placeholder per GUID. A null or empty list
	 * deletes nothing.
	 */
	public static void deleteVouLineList(List<String> cVouLineGUIDLToDel) {
		dbSvr=DbSvr.getDbService(null);
		if(cVouLineGUIDLToDel!=null && cVouLineGUIDLToDel.size()>0){
			String cVouLineGUIDs="";
			StringBuffer sb=new StringBuffer("");
			List<Object> guidParams=new ArrayList<Object>();
			if(cVouLineGUIDLToDel!=null && cVouLineGUIDLToDel.size()>0){
				for(String s:cVouLineGUIDLToDel){
					// Three GUIDs build "?,?,?," and the trailing comma is cut below.
					sb.append("?,");
					guidParams.add(s);
				}
			}
			cVouLineGUIDs=sb.toString();
			if(cVouLineGUIDs.endsWith(",")){
				cVouLineGUIDs=cVouLineGUIDs.substring(0, cVouLineGUIDs.length()-1);
				String sql="delete gl_voucherline where cguid in("+cVouLineGUIDs+")";
				dbSvr.update(sql, guidParams.toArray());
			}
		}
	}
	
	public static void vouDoCAImport(String cVouLineGUID,String iCAImport){
		dbSvr=DbSvr.getDbService(null);
		String sql="update gl_voucherline set icaimport=? where cguid=?";
		dbSvr.update(sql, new Object[]{iCAImport, cVouLineGUID});
	}
	
	/**
	 * Looks up the system code of the bill type's class through V_AOS_FAP_SYSTEM.
	 */
	public static String getSysTypeByBillType(String cBillType) {
		dbSvr=DbSvr.getDbService(null);
		String cSysType="";
		String sql="select ccode from V_AOS_FAP_SYSTEM a inner join bill_bills b on b.cclass=a.cguid where b.cguid=?";
		cSysType=dbSvr.getStringResult(sql, new Object[]{cBillType});
		return cSysType;
	}
	
	/**
	 * Maps bill type GUID, prefixed with "a", to system code. Callers must use the same prefix. A
	 * repeated bill type keeps the last row's code, and a null bill type becomes key "anull".
	 */
	public static Map getSysTypeByBillTypeM(DbSvr db) {
		String sql="select b.cguid as cbilltype, ccode as csystype from V_AOS_FAP_SYSTEM a inner join bill_bills b on b.cclass=a.cguid";
		Map rtn=new HashMap();
		List<Map> lm=db.getListResult(sql);
		if(lm!=null){
			for(Map m:lm){
				String cbilltype=MapUtils.getString(m, "cbilltype");
				String csystype=MapUtils.getString(m, "csystype");
				// The key is "a" plus the bill type, e.g. "aX" for bill type X.
				rtn.put("a"+cbilltype, csystype);
			}
		}
		return rtn;
	}

}
