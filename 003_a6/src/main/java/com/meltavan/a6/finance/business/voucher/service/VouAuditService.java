/*
 * Checks and carries out the audit and un-audit of accounting vouchers, one at a time or in
 * batches, and pre-checks voucher number gaps and whether vouchers still need auditing. The entry
 * methods load the voucher rows through Util, then build a parameter map shared by the check
 * methods. It holds the code prefix and length, the current period, a closed-period lookup keyed
 * "year_month_subsystem", the lookup maps from VouQueryService, the user id and a breakCheck flag.
 * The check methods return a message, or a map of msgs, confirms and tips. Util's audit or
 * un-audit write runs only for vouchers that passed. Client timestamps are compared with stored
 * ones to catch edits made by someone else in the meantime.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.CollectionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * The class has no fields, so each call builds its own collaborators and parameter maps and shares
 * nothing between requests.
 */
public class VouAuditService {

	/**
	 * 凭证审核前校验
	 * @param paramM
	 * @return Map<string,object>
	 */
	public Map auditVoucherPre(Map paramM) {
		// Reloads preferences before the Prefer.get calls below read the code prefix, length and
		// other settings.
		Prefer.reLoad();
		Map rtnM=new HashMap();
		String sAutoFlag=MapUtils.getString(paramM, "autoFlag", "false");
		// Any value other than "false" (case ignored) turns automatic mode on: "true", "1" or
		// "yes" all give true. A missing key falls back to "false", so a plain request is a manual
		// audit, and in that case the creator-versus-auditor check applies.
		boolean autoFlag=( ! "false".equalsIgnoreCase(sAutoFlag)  );
		// cGUID is required; a missing key fails here with a NullPointerException before anything
		// is loaded.
		String cGUID=paramM.get("cGUID").toString(); 
		String userId=SessionHelper.getCurrentUserId();
		
		Map vouM=Util.importPZ(cGUID,true,null);
		
		// The stored timestamp is compared, case ignored, with the one the client last saw. If
		// another user saved the voucher in between, the request is rejected rather than checked
		// against stale data. If both are missing, "" equals "" and the check passes.
		String cTimeStamp=MapUtils.getString(vouM, "ctimestamp", "");
		String cTimeStamp_temp=MapUtils.getString(paramM, "ctimestamp", "");
		if ( ! cTimeStamp_temp.equalsIgnoreCase(cTimeStamp) ){
			throw new CodeException("finance_gl_voucher.common.timestamp.change");
		}
		
		//组织排重校验参数
		Map p=new HashMap();
		String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");
		String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");
		p.put("GL_VouCodePrefix", GL_VouCodePrefix);
		p.put("GL_VouCodeLength", GL_VouCodeLength);
		Map initM=PeriodUtil.getPeriod();
		p.put("initM", initM);// iyear,imonth
		// Turns every closed-period row into a key such as "<iyear>_<imonth>_GL". checkAccClose
		// can then answer with one map lookup per voucher instead of a query.
		Map accCloseMM=new HashMap();
		List<Map> accCloseLM=Util.getAllAcctCloseLM();
		if(accCloseLM!=null){
			for(Map m:accCloseLM){
				String iyear=MapUtils.getString(m, "iyear", "");
				String imonth=MapUtils.getString(m, "imonth", "");
				String csubsyscode=MapUtils.getString(m, "csubsyscode", "");
				accCloseMM.put(iyear+"_"+imonth+"_"+csubsyscode, "1");
			}
		}
		p.put("accCloseMM", accCloseMM);
		VouQueryService vouQueryService = new VouQueryService();
		Map vouTypeMap=vouQueryService.getVouTypeMap();
		Map<String, List<Map>> acctAssistMap = vouQueryService.getAcctAssistMap();
		Map acctMap=vouQueryService.getAcctMap();
		Map csMap=vouQueryService.getCSMapForVouCheck();
		p.put("vouTypeMap", vouTypeMap);
		p.put("acctAssistMap", acctAssistMap);
		p.put("acctMap", acctMap);
		p.put("csMap", csMap);
		Map acctIdCodeM=new VouAcctService().getAcctIdCodeM();
		p.put("acctIdCodeM", acctIdCodeM);
		p.put("userId", userId);
		// checkBeforeVouAudit reads these flags back with MapUtils.getString, so the Boolean
		// values are compared as the strings "true" and "false".
		p.put("breakCheck", true);
		p.put("autoAudit", autoFlag);
		//校验制单人和审核人不相同
		rtnM=checkBeforeVouAudit(vouM, p);//String,boolean等
		
		return rtnM;
	}

	/**
	 * 审核前校验，单个凭证
	 * @param vouM
	 * @param p
	 * @return String
	 */
	public String checkAuditVoucher(Map vouM,Map p) {
		// Falls back to the session user when p has no userId or an empty one. Batch callers pass
		// it in so it is read once.
		String userId=MapUtils.getString(p, "userId", "");
		if("".equals(userId)){
			userId=SessionHelper.getCurrentUserId();
		}
		
		boolean breakCheck=true;//凭证是否断号的校验
		// Only the string "false" (case ignored) disables the gap check. A missing key leaves it
		// on, and batchAuditVoucher passes false.
		if("false".equalsIgnoreCase(MapUtils.getString(p, "breakCheck", ""))){
			breakCheck = false;
		}
		String msg=null;
		
		//凭证校验：删除
		if(vouM==null){
			msg="凭证已经被删除";
			return msg;
		}
		String GL_VouCodePrefix= CollectionUtil.getStringFromMap(p, "GL_VouCodePrefix");
		String GL_VouCodeLength= CollectionUtil.getStringFromMap(p, "GL_VouCodeLength");
		String cVouCode=MapUtils.getString(vouM, "cCode", "");
		cVouCode=Util.getFormatVouCode( cVouCode, GL_VouCodePrefix, GL_VouCodeLength );
		// Display code used in every message: the voucher type code, a dash, then the code
		// formatted with the prefix and length from p.
		String voucode=MapUtils.getString(vouM, "cVouTypeCode", "")+"-"+cVouCode;
		 
		// Disabled (2) and held (0) vouchers return at once. iStatus must be present, or toString
		// throws.
		if("2".equals(vouM.get("iStatus").toString())){
			msg="【"+voucode+"】:已经禁用，不能审核!";
			return msg;
		}
		if("0".equals(vouM.get("iStatus").toString())){
			msg="【"+voucode+"】:是暂存凭证，不能审核!";
			return msg;
		}
		//凭证校验：凭证断号问题
		String iYear_vou=vouM.get("iYear").toString();
		String iMonth_vou=vouM.get("iMonth").toString();
		if(breakCheck){
			// The preference must not be null here, and the match is case-sensitive: only exactly
			// "n" or "false" enforces gapless numbering.
			String GL_IsFVoucherBreakNumber=Prefer.get("GL_IsFVoucherBreakNumber");
			//参数为n或者false时不允许断号，需校验是否断号
			//否则，不判断是否断号
			if(GL_IsFVoucherBreakNumber.equals("n")||GL_IsFVoucherBreakNumber.equals("false") ){
				boolean vouTypeBreak=new VoucherValidateService().ifVoucherTypeBreak(iYear_vou, iMonth_vou, vouM.get("cVouTypeGUID").toString());
				if(vouTypeBreak){
					msg="【"+voucode+"】:该类型凭证断号,请先进行凭证整理后,再进行审核!";
					return msg;
				}
			}
		}
		
		//凭证校验：结账状态校验
		//对照MAP判断当期是否结账
		boolean isclose=checkAccClose( (Map)p.get("accCloseMM"),iYear_vou,iMonth_vou);
		// Only the first matching condition sets msg, in this order: closed period, status,
		// already audited, already posted, creator equals auditor.
		if(isclose){
			msg="【"+voucode+"】:本期已经结账,不能进行审核!";//审核应该不能跨期
		}
		else if( vouM.get("iStatus").toString().equals("0") ){
			msg="【"+voucode+"】:没有保存，不能进行审核";
		}
		else if( vouM.get("iStatus").toString().equals("2") ){
			msg="【"+voucode+"】:已经禁用，不能进行审核!";
		}
		else if( vouM.get("cAuditorGUID")!=null&&vouM.get("cAuditorGUID").toString().length()>0 ){
			msg="【"+voucode+"】:已经审核,不能再次审核!";
		}
		else if( vouM.get("cPosterGUID")!=null&&vouM.get("cPosterGUID").toString().length()>0 ){
			msg="【"+voucode+"】:已经记账，不能进行审核!";
		}
		//校验制单人和审核人不相同
		else{
			// An auditor may not audit a voucher they created; cCreatorGUID must be non-null.
			if(vouM.get("cCreatorGUID").toString().equals(userId) ){
				msg="【"+voucode+"】:制单和审核需要不同的用户进行!";
			}
		}

		// vouM is changed in place, so the caller's map keeps saveWhat=check after this call.
		vouM.put("saveWhat", "check");
		String msg_temp=new VoucherValidateService().simpleCheckVou(vouM, p);
		// A message from simpleCheckVou replaces any earlier msg. If the period is closed and
		// simpleCheckVou returns "X", the result is "【code】:X" and the closed-period text is lost.
		if(msg_temp!=null){
			msg="【"+voucode+"】:"+msg_temp;
		}

		return msg;
	}

	/**
	 * 判断会计期间是否已结账
	 * @param map 所有结账记录的map
	 * @param year_vou
	 * @param month_vou
	 * @return boolean
	 */
	private boolean checkAccClose(Map map, String year_vou, String month_vou) {
		// Only rows of subsystem GL count, and any non-null value marks the period closed. The map
		// must not be null.
		if(map.get(year_vou+"_"+month_vou+"_"+"GL")!=null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 审核前校验单个
	 * @param vouM
	 * @param p
	 * @return Map<String,Object>
	 */
	public  Map checkBeforeVouAudit(Map vouM,Map p) {
		// Unlike checkAuditVoucher, this collects every finding instead of stopping at the first,
		// and it sorts them into blocking msgs, confirms that need a user answer, and tips.
		Prefer.reLoad();
		String userId=MapUtils.getString(p, "userId", "");
		if("".equals(userId)){
			userId=SessionHelper.getCurrentUserId();
		}
		boolean breakCheck=true;
		
		if("false".equalsIgnoreCase(MapUtils.getString(p, "breakCheck", ""))){
			breakCheck = false;
		}
		boolean autoAudit=false;
		// autoAudit is true only for the string "true" (case ignored); it skips the
		// creator-versus-auditor check further down.
		if("true".equalsIgnoreCase(MapUtils.getString(p, "autoAudit", ""))){
			autoAudit = true;
		}
		Map rtnM=new HashMap();
		boolean passFlag=true;
		List<String> msgs=new ArrayList<>();
		Map confirms=new HashMap();
		Map tips=new HashMap();
		//凭证校验：删除
		if(vouM==null){
			msgs.add("凭证已经被删除");
			rtnM.put("passFlag", false);
			rtnM.put("msgs", msgs);
			return rtnM;
		}
		String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");
		String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");
		String cVouCode=MapUtils.getString(vouM, "cCode", "");
		cVouCode=Util.getFormatVouCode( cVouCode, GL_VouCodePrefix, GL_VouCodeLength );
		String voucode=MapUtils.getString(vouM, "cVouTypeCode", "")+"-"+cVouCode;

		if("0".equals(vouM.get("iStatus").toString())){
			msgs.add("【"+voucode+"】:是暂存凭证，不能审核!");
		}
		//凭证校验：凭证断号问题
		String iYear_vou=vouM.get("iYear").toString();
		String iMonth_vou=vouM.get("iMonth").toString();
		// The gap query always runs when breakCheck is on; the preference only chooses which
		// confirm key is sent back.
		if(breakCheck){
			String GL_IsFVoucherBreakNumber=Prefer.get("GL_IsFVoucherBreakNumber");
			//参数不为n或者false时允许断号，需弹窗确认是否继续；否则必须先整理断号
			boolean vouTypeBreak=new VoucherValidateService().ifVoucherTypeBreak(iYear_vou, iMonth_vou, vouM.get("cVouTypeGUID").toString());
			if(vouTypeBreak){
				// A null preference makes both equalsIgnoreCase calls false, so it is treated as
				// gaps allowed and yields continueBreakNo. Only "n" or "false" (case ignored)
				// demands tidying first.
				if(!"n".equalsIgnoreCase(GL_IsFVoucherBreakNumber)&&!"false".equalsIgnoreCase(GL_IsFVoucherBreakNumber)){
					confirms.put("continueBreakNo", "【"+voucode+"】:该类型凭证断号,是否继续？");
				}else{
					confirms.put("needTidyBreakNo", "【"+voucode+"】:该类型凭证断号,必须先整理断号才能审核。是否现在整理？");
				}
			}
		}
		
		//凭证校验：结账状态校验
		Map accCloseM=Util.getAccCloseState(iYear_vou, iMonth_vou, "GL");
		if(accCloseM!=null){
			msgs.add("【"+voucode+"】:本期已经结账,不能进行审核!");//审核应该不能跨期
		}
		else if( vouM.get("iStatus").toString().equals("0") ){
			msgs.add("【"+voucode+"】:没有保存，不能进行审核");
		}
		else if( vouM.get("iStatus").toString().equals("2") ){
			msgs.add("【"+voucode+"】:已经禁用，不能进行审核!");
		}
		else if( vouM.get("cAuditorGUID")!=null&&vouM.get("cAuditorGUID").toString().length()>0 ){
			msgs.add("【"+voucode+"】:已经审核,不能再次审核!");
		}
		else if( vouM.get("cPosterGUID")!=null&&vouM.get("cPosterGUID").toString().length()>0 ){
			msgs.add("【"+voucode+"】:已经记账，不能进行审核!");
		}
		//校验制单人和审核人不相同，自动审核时不校验
		else{if(!autoAudit){
					if(vouM.get("cCreatorGUID").toString().equals(userId) ){
						msgs.add("【"+voucode+"】:制单和审核需要不同的用户进行!");
					}
				
			}
		}

		vouM.put("saveWhat", "check");
		Map checkM=new VoucherValidateService().simpleCheckVouRM(vouM, p);
		// The sub-check's findings are merged only when it reports passFlag false. A confirm or
		// tip key already present is overwritten by the sub-check's value.
		if(checkM!=null&&checkM.get("passFlag")!=null){
			boolean passFlagForSC=MapUtils.getBooleanValue(checkM, "passFlag", true);
			if(!passFlagForSC){
				//汇总校验的msgs到总的
				if(checkM.get("msgs")!=null){
					List<String> msgsForSC=(List)checkM.get("msgs");
					if(msgsForSC.size()>0){
						msgs.addAll(msgsForSC);
					}
				}
				//汇总校验的confirms到总的
				if(checkM.get("confirms")!=null){
					Map confirmsForSC=(Map)checkM.get("confirms");
					if(confirmsForSC!=null&&confirmsForSC.keySet()!=null&&confirmsForSC.keySet().size()>0){
						for(Object o:confirmsForSC.keySet()){
							confirms.put(o.toString(),confirmsForSC.get(o) );
						}
					}
				}
				//汇总校验的tips到总的
				if(checkM.get("tips")!=null){
					Map tipsForSC=(Map)checkM.get("tips");
					if(tipsForSC!=null&&tipsForSC.keySet()!=null&&tipsForSC.keySet().size()>0){
						for(Object o:tipsForSC.keySet()){
							tips.put(o.toString(),tipsForSC.get(o) );
						}
					}
				}
			}
		}
		
		// Any confirm or tip alone also clears passFlag. A voucher whose only finding is
		// continueBreakNo still fails, which leaves the caller to ask the user.
		if( (msgs!=null&&msgs.size()>0)||(confirms!=null&&confirms.keySet()!=null&&confirms.keySet().size()>0)||(tips!=null&&tips.keySet()!=null&&tips.keySet().size()>0) ){
			passFlag=false;
		}
		rtnM.put("passFlag", passFlag);
		rtnM.put("confirms", confirms);
		rtnM.put("msgs", msgs);
		rtnM.put("tips", tips);
		rtnM.put("cvoutypeandcode", voucode);
		return rtnM;
	}



	/**
	 * 审核前校验，单个凭证
	 * @param dbSvr
	 * @param vouM
	 * @param p
	 * @return String
	 */
	public String checkAuditVoucher(DbSvr dbSvr,Map vouM,Map p) {
		// Same checks as the two-argument version, but every preference, gap and closure lookup
		// goes through the given DbSvr rather than the default connection.
		String userId=MapUtils.getString(p, "userId", "");
		if("".equals(userId)){
			userId=SessionHelper.getCurrentUserId();
		}
		
		boolean breakCheck=true;//凭证是否断号的校验
		if("false".equalsIgnoreCase(MapUtils.getString(p, "breakCheck", ""))){
			breakCheck = false;
		}
		String msg=null;
		
		//凭证校验：删除
		if(vouM==null){
			msg="凭证已经被删除";
			return msg;
		}
		// Without csMap in p, prefix and length become "" and the code is formatted with empty
		// settings.
		Map csMap=new HashMap();
		Object csObj=p.get("csMap");
		if(csObj!=null){
			csMap=(Map)csObj;
		}
		String GL_VouCodePrefix=MapUtils.getString(csMap, "GL_VouCodePrefix", "");
		String GL_VouCodeLength=MapUtils.getString(csMap, "GL_VouCodeLength", "");
		String voucode=MapUtils.getString(vouM, "cCode", "");
		voucode=Util.getFormatVouCode( voucode, GL_VouCodePrefix, GL_VouCodeLength );
		voucode=MapUtils.getString(vouM, "cVouTypeCode", "")+"-"+voucode;		
		if("2".equals(vouM.get("iStatus").toString())){
			msg="【"+voucode+"】:已经禁用,不能审核!";
			return msg;
		}
		if("0".equals(vouM.get("iStatus").toString())){
			msg="【"+voucode+"】:是暂存凭证,不能审核!";
			return msg;
		}
		//凭证校验：凭证断号问题
		String iYear_vou=vouM.get("iYear").toString();
		String iMonth_vou=vouM.get("iMonth").toString();
		if(breakCheck){
			// The preference is read through the given connection and must not be null for the
			// equals calls below.
			String GL_IsFVoucherBreakNumber=Util.getCS(dbSvr, "GL_IsFVoucherBreakNumber");
			//参数为n或者false时不允许断号，需校验是否断号
			//否则，不判断是否断号
			if(GL_IsFVoucherBreakNumber.equals("n")||GL_IsFVoucherBreakNumber.equals("false") ){
				boolean vouTypeBreak=new VoucherValidateService().ifVoucherTypeBreak(dbSvr,iYear_vou, iMonth_vou, vouM.get("cVouTypeGUID").toString());
				if(vouTypeBreak){
					msg="【"+voucode+"】:该类型凭证断号,请先进行凭证整理后,再进行审核!";
					return msg;
				}
			}
		}
		
		//凭证校验：结账状态校验
		Map accCloseM=Util.getAccCloseState(dbSvr, iYear_vou, iMonth_vou, "GL");
		if(accCloseM!=null){
			msg="【"+voucode+"】:本期已经结账,不能进行审核!";//审核应该不能跨期
		}
		else if( vouM.get("iStatus").toString().equals("0") ){
			msg="【"+voucode+"】:没有保存，不能进行审核";
		}
		else if( vouM.get("iStatus").toString().equals("2") ){
			msg="【"+voucode+"】:已经禁用，不能进行审核!";
		}
		else if( vouM.get("cAuditorGUID")!=null&&vouM.get("cAuditorGUID").toString().length()>0 ){
			msg="【"+voucode+"】:已经审核,不能再次审核!";
		}
		else if( vouM.get("cPosterGUID")!=null&&vouM.get("cPosterGUID").toString().length()>0 ){
			msg="【"+voucode+"】:已经记账，不能进行审核!";
		}
		//校验制单人和审核人不相同
		else{
			if(vouM.get("cCreatorGUID").toString().equals(userId) ){
				msg="【"+voucode+"】:制单和审核需要不同的用户进行!";
			}
		}

		// As in the other overload, the caller's voucher map is left with saveWhat=check, and a
		// simpleCheckVou message replaces any earlier one.
		vouM.put("saveWhat", "check");
		String msg_temp=new VoucherValidateService().simpleCheckVou(dbSvr, vouM, p);
		if(msg_temp!=null){
			msg="【"+voucode+"】:"+msg_temp;
		}
		return msg;
	}
	
	/**
	 * 审核单个凭证
	 * @param paramM
	 * @return Map
	 */
	public Map auditVoucher(Map paramM) {
		Map rtnM=new HashMap();
		String cGUID=paramM.get("cGUID").toString(); 
		// A missing memo becomes an empty string.
		String cAuditMemo=(paramM.get("cAuditMemo")==null ? "":paramM.get("cAuditMemo").toString()); 
		// auditPass must be numeric (1 pass, 0 fail); any other text throws NumberFormatException
		// before anything is written.
		int auditPass=Integer.parseInt( paramM.get("auditPass").toString() );// 0/1 
		String userId=SessionHelper.getCurrentUserId();
		
		String msg;
		Map vouM = Util.importPZ(cGUID, true, null);
		
		//组织排重校验参数
		Map p=new HashMap();
		String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");
		String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");
		p.put("GL_VouCodePrefix", GL_VouCodePrefix);
		p.put("GL_VouCodeLength", GL_VouCodeLength);
		Map initM=PeriodUtil.getPeriod();
		p.put("initM", initM);// iyear,imonth
		Map accCloseMM=new HashMap();
		List<Map> accCloseLM=Util.getAllAcctCloseLM();
		if(accCloseLM!=null){
			for(Map m:accCloseLM){
				String iyear=MapUtils.getString(m, "iyear", "");
				String imonth=MapUtils.getString(m, "imonth", "");
				String csubsyscode=MapUtils.getString(m, "csubsyscode", "");
				accCloseMM.put(iyear+"_"+imonth+"_"+csubsyscode, "1");
			}
		}
		p.put("accCloseMM", accCloseMM);
		VouQueryService vouQueryService = new VouQueryService();
		Map vouTypeMap=vouQueryService.getVouTypeMap();
		Map<String, List<Map>> acctAssistMap = vouQueryService.getAcctAssistMap();
		Map acctMap=vouQueryService.getAcctMap();
		Map csMap=vouQueryService.getCSMapForVouCheck();
		p.put("vouTypeMap", vouTypeMap);
		p.put("acctAssistMap", acctAssistMap);
		p.put("acctMap", acctMap);
		p.put("csMap", csMap);
		Map acctIdCodeM=new VouAcctService().getAcctIdCodeM();
		p.put("acctIdCodeM", acctIdCodeM);
		
		
		p.put("userId", userId);
		p.put("breakCheck", true);
		
		//校验制单人和审核人不相同
		msg=checkAuditVoucher(vouM, p);
		if(msg!=null){
			rtnM.put("msg", msg);
			return rtnM;
		}

		// Always logs and uses transaction type "10", the same values autoAuditVoucher passes.
		auditOneVoucher(cGUID,cAuditMemo,auditPass,userId,true,"10");
		// Reloads after the write so the returned voucher shows its new audit state; fillVouMap
		// runs only if the voucher still exists.
		vouM=Util.importPZ(cGUID, true, null);
		if(vouM!=null) new ImportVouService().fillVouMap(cGUID, vouM);
		rtnM.put("voucher", vouM);
		return rtnM;
	}
	
	/**
	 * 自动审核一张凭证
	 * @param paramM
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	public Map autoAuditVoucher(Map paramM) {
		// Runs no checks and compares no timestamp. It audits as user "system" with pass 1 and a
		// fixed memo. checkUnAuditVoucher lets any user un-audit vouchers audited by "system".
		Map rtnM = new HashMap();
		String cGUID = paramM.get("cGUID").toString();
		String cAuditMemo = "审核通过";
		int auditPass = 1;
		String userId = "system";
		auditOneVoucher(cGUID, cAuditMemo, auditPass, userId,true,"10");
				
		//根据guid 以包的形式返回一张凭证，用于刷新前台的界面
		Map voucher=Util.simpleImportVoucher(cGUID);
		rtnM.put("voucher", voucher);
		
		return rtnM;
	}

	/**
	 * 审核单个凭证
	 * 审核、记账一体
	 * @param cGUID  凭证标识
	 * @param cAuditMemo  审核备注
	 * @param auditPass   1：通过 0：不通过
	 * @param userId  审核人
	 * @param logFlag  是否记录审核日志
	 * @param iTranType  业务类型
	 */
	public void auditOneVoucher(String cGUID,
			String cAuditMemo,
			int auditPass,
			String userId,boolean logFlag,String iTranType) {
		// Reads the auto-post, cheque-control and time-check preferences and hands them to
		// Util.auditVoucher with today's date as yyyy-MM-dd.
		String GL_IsVoucherAutoPost=Prefer.get("GL_IsVoucherAutoPost");
		String GL_ChaqueControl=Prefer.get("GL_ChaqueControl");
		String GL_IsTimeCheck=Prefer.get("GL_IsTimeCheck");
		// A new SimpleDateFormat is built per call because the class is not thread-safe; the date
		// follows the server's default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
		sdf.applyPattern("yyyy-MM-dd");
		String date=sdf.format(new Date());
		Util.auditVoucher(userId, date, cGUID, cAuditMemo, auditPass, 
				GL_ChaqueControl, GL_IsTimeCheck,GL_IsVoucherAutoPost,iTranType);
		//审核日志
		if(logFlag){
			VouCommonTool.log("凭证管理","audit", "审核凭证"+cGUID);
		}
	}

	/**
	 * 批量审核凭证
	 * @param paramM
	 * @return Map
	 */
	public Map batchAuditVoucher(Map paramM) {
		Prefer.reLoad();
		HashMap rtnM=new HashMap();
		String msg="";
		int failNum=0;
		
		// cGUIDArr must be a List of voucher GUIDs. idMap maps "a"+guid to the timestamp the
		// client last saw.
		List<String> guidList=(List)paramM.get("cGUIDArr");//前端传的单据guid
		Object o=paramM.get("idMap");
		Map idMap=new HashMap();
		if(o!=null)  idMap=(Map)o;
		
		String userId=SessionHelper.getCurrentUserId();
		String allFlag=MapUtils.getString(paramM,"allFlag");
		//获取所有复选框勾中的凭证
		List<Map> selectVou=Util.getVouList(guidList); 
		List<Map> selectVouLine=Util.getVouLineList(guidList); 
		// With nothing found, both counts are 0. An empty List prints as "[]", so only a blank
		// string value or allFlag "1" suppresses the deleted message.
		if(selectVou==null||selectVou.size()==0){
			rtnM.put("vouNum",0);
			rtnM.put("doVouNum",0);
			if("".equals(paramM.get("cGUIDArr").toString().trim())||"1".equals(allFlag)){
			}else{
				msg="凭证已经被删除";
				rtnM.put("msg", msg);
			}
			return rtnM;
		}
		//业务排重
		new VoucherValidateService().getCanDoList(selectVou, selectVouLine);
		
		List<String> canList=new ArrayList<String>();
		List<Map> canVouList=new ArrayList<Map>();
		
		//组织排重校验参数
		String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");
		String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");
		Map p=new HashMap();
		p.put("GL_VouCodePrefix", GL_VouCodePrefix);
		p.put("GL_VouCodeLength", GL_VouCodeLength);
		Map initM=PeriodUtil.getPeriod();
		p.put("initM", initM);// iyear,imonth
		Map accCloseMM=new HashMap();
		List<Map> accCloseLM=Util.getAllAcctCloseLM();
		if(accCloseLM!=null){
			for(Map m:accCloseLM){
				String iyear=MapUtils.getString(m, "iyear", "");
				String imonth=MapUtils.getString(m, "imonth", "");
				String csubsyscode=MapUtils.getString(m, "csubsyscode", "");
				accCloseMM.put(iyear+"_"+imonth+"_"+csubsyscode, "1");
			}
		}
		p.put("accCloseMM", accCloseMM);
		VouQueryService vouQueryService = new VouQueryService();
		Map vouTypeMap=vouQueryService.getVouTypeMap();
		Map<String, List<Map>> acctAssistMap = vouQueryService.getAcctAssistMap();
		Map acctMap=vouQueryService.getAcctMap();
		Map csMap=vouQueryService.getCSMapForVouCheck();
		p.put("vouTypeMap", vouTypeMap);
		p.put("acctAssistMap", acctAssistMap);
		p.put("acctMap", acctMap);
		p.put("csMap", csMap);
		Map acctIdCodeM=new VouAcctService().getAcctIdCodeM();
		p.put("acctIdCodeM", acctIdCodeM);
		p.put("userId", userId);
		// Batch audit skips the gap check; callers run batchVoucherBreakPre first when they need
		// it.
		p.put("breakCheck", false);
		
		//校验
		for(Map vouM:selectVou){
			String vouCheckMsg=null;
			String cguid=MapUtils.getString(vouM, "cguid", "");
			String ctimestamp=MapUtils.getString(vouM, "ctimestamp", "");
			String ctimestamp_temp=MapUtils.getString(idMap, "a"+cguid, "");
			// A stale timestamp is reported only when both the stored and the client value are
			// non-empty, so a voucher with no entry in idMap skips this concurrency check.
			if( !"".equals(ctimestamp) && !"".equals(ctimestamp_temp) && !ctimestamp.equalsIgnoreCase(ctimestamp_temp)  ){
				String cVouCode=MapUtils.getString(vouM, "cCode", "");
				cVouCode=Util.getFormatVouCode( cVouCode, GL_VouCodePrefix, GL_VouCodeLength );
				String voucode=MapUtils.getString(vouM, "cVouTypeCode", "")+"-"+cVouCode;
				vouCheckMsg="【"+voucode+"】："+"有其他用户对当前凭证进行了操作,凭证数据或状态可能已被修改，请重新查询该凭证！";
			}
			else{
				vouCheckMsg=checkAuditVoucher(vouM, p);
			}
			// A failure is added to msg and counted, and the loop goes on; one bad voucher does
			// not stop the others.
			if(vouCheckMsg!=null){
				msg+=vouCheckMsg+"\n";
				failNum++;
			}
			else{
				canList.add(vouM.get("cGUID").toString());
				canVouList.add(vouM);
			}
		}
		//批量审核
		if(canList!=null && canList.size()>0){
			rtnM.put("successGUIDs", canList);
			Util.auditVoucherList(canVouList,p);
		}
		// vouNum is how many vouchers were found, doVouNum how many were sent to audit.
		rtnM.put("vouNum",selectVou.size());
		rtnM.put("doVouNum",canList.size());
		rtnM.put("msg", msg);
		return rtnM;
	}

	/**
	 * Audits every voucher Util.getAllVouOfTP returns for ly. The request map is changed in place,
	 * and allFlag "1" keeps an empty result from being reported as deleted.
	 */
	public Map auditAllVou(Map paramM) {
		Map rtnM=new HashMap();
		String ly=MapUtils.getString(paramM, "ly", "");
		List<String> cGUIDList = Util.getAllVouOfTP(ly);
		paramM.put("cGUIDArr", cGUIDList);
		paramM.put("allFlag", "1");
		rtnM = batchAuditVoucher(paramM);
		return rtnM;
		
	}

	@SuppressWarnings("unused")
	public Map unAuditAllVou(Map paramM) {
		Map rtnM=new HashMap();
		String ly=MapUtils.getString(paramM, "ly", "");
		// initM must be non-null, or the toString calls throw.
		Map initM=PeriodUtil.getPeriod();
		String nowPeriodY=initM.get("iYear").toString();
		String nowPeriodM=initM.get("iMonth").toString();
		List<String> cGUIDList = Util.getAllVouOfTP(ly);
		Map p=new HashMap();
		p.put("cGUIDArr", cGUIDList);
		// batchUnAuditVoucher returns null for a null or empty list; the else branch below then
		// starts a fresh result map.
		rtnM=batchUnAuditVoucher(p);
		// With 10 vouchers found and 7 passing, the result reports nowPeriodVouNum 10 and
		// nowPeriodCanUnAuditVouNum 7. sucNum is read back as a string and parsed.
		int nowPeriodVouNum=0;//当期凭证数
		if(cGUIDList!=null){
			nowPeriodVouNum=cGUIDList.size();
		}
		int sucNum=0;
		if(rtnM!=null){
			String s=MapUtils.getString(rtnM,"sucNum","");
			if(!"".equals(s))   sucNum=Integer.parseInt(s);
		}
		else{
			rtnM=new HashMap();
		}
		rtnM.put("nowPeriodVouNum", nowPeriodVouNum);
		rtnM.put("nowPeriodCanUnAuditVouNum", sucNum);
		
		return rtnM;
	}

	/**
	 * An empty msg means the voucher may be un-audited; unlike the audit checks, success is "" and
	 * not null.
	 */
	public Map unAuditVoucherPre(Map paramM) {
		Map rtnM=new HashMap();
		String cGUID=paramM.get("cGUID").toString(); 
		
		String msg=checkUnAuditVoucher(cGUID); 
		rtnM.put("msg", msg);

		return rtnM;
	}

	/**
	 * 反审核前校验
	 * @param cGUID
	 * @return string
	 */
	private String checkUnAuditVoucher(String cGUID) {
		String msg="";
		
		// Loads the voucher fresh and gathers closure, write-off and journal-import facts up
		// front, even if an earlier branch then decides the message.
		Map vouM=Util.getVoucherByGUID(cGUID, null);
		if(vouM==null){
			msg="凭证已经被删除";
			return msg;
		}
		
		String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");
		String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");
		String cVouCode=MapUtils.getString(vouM, "cCode", "");
		cVouCode=Util.getFormatVouCode( cVouCode, GL_VouCodePrefix, GL_VouCodeLength );
		String voucode=MapUtils.getString(vouM, "cVouTypeCode", "")+"-"+cVouCode;
		
		String iYear_vou=vouM.get("iYear").toString();
		String iMonth_vou=vouM.get("iMonth").toString();
		Map accCloseM=Util.getAccCloseState(iYear_vou, iMonth_vou, "GL");
		boolean checkFlag = new VoucherValidateService().isVouCheck(cGUID);//核销
		List caImport = Util.getVouCaImport(cGUID);//日记账引入
		//反审核的权限控制
		String cAuditorGUID=MapUtils.getString(vouM, "cAuditorGUID", "");
		String cUserGUID=SessionHelper.getCurrentUserId();
		String GL_UnAuditOthersVoucher=Prefer.get("GL_UnAuditOthersVoucher");
		
		//结账状态校验
		if(accCloseM!=null){
			msg="【"+voucode+"】:本期已经结账,不能进行反审核!";//反审核应该不能跨期
		}
		else if ("".equals(cAuditorGUID)){
			msg="【"+voucode+"】:没有审核,不能进行反审核!";
		}
		else if(!"system".equalsIgnoreCase(cAuditorGUID) && !cUserGUID.equalsIgnoreCase(cAuditorGUID) && "n".equalsIgnoreCase(GL_UnAuditOthersVoucher)){
			msg="【"+voucode+"】:不能反审核他人审核过的凭证!";
		}
		else if( vouM.get("cPosterGUID")!=null&&vouM.get("cPosterGUID").toString().length()>0 ){
			msg="【"+voucode+"】:已经记账，不能进行反审核!";
		}
		else if(checkFlag){//已经核销的
			msg="【"+voucode+"】:已经核销，请先进行反核销后再进行反审核!";
		}
		else if(caImport!=null && caImport.size()>0){//日记账引入的
			msg="【"+voucode+"】:被日记账引入，不能进行反审核！";
		}

		return msg;
	}
	
	/**
	 * 反审核前校验（内部用，有校验数据）
	 * @param vouM
	 * @param param
	 * @return String
	 */
	private String checkUnAuditVoucher(Map vouM,Map param) {
		// Batch form of the check: it reads lower-case keys (cguid, ccode, iyear) from the rows of
		// Util.getVouList. param must carry accCloseMM, the user id, the preference and vouStatus
		// with "check" and "ca" lists.
		String msg="";
		
		if(vouM==null){
			msg="凭证已经被删除";
			return msg;
		}
		
		String GL_VouCodePrefix=CollectionUtil.getStringFromMap(param, "GL_VouCodePrefix");
		String GL_VouCodeLength=CollectionUtil.getStringFromMap(param, "GL_VouCodeLength");
		String cguid=CollectionUtil.getStringFromMap(vouM, "cguid");
		String cVouCode=MapUtils.getString(vouM, "ccode", "");
		cVouCode=Util.getFormatVouCode( cVouCode, GL_VouCodePrefix, GL_VouCodeLength );
		String voucode=MapUtils.getString(vouM, "cvoutypecode", "")+"-"+cVouCode;
		//结账状态校验
		String iYear_vou=vouM.get("iyear").toString();
		String iMonth_vou=vouM.get("imonth").toString();
		boolean isclose=checkAccClose( (Map)param.get("accCloseMM"),iYear_vou,iMonth_vou);
		Map<String,List<String>> vouStatus=(Map)param.get("vouStatus");
		//反审核的权限控制，数据从参数取
		String cAuditorGUID=MapUtils.getString(vouM, "cauditorguid", "");
		String cUserGUID=MapUtils.getString(param, "cUserGUID", "");
		String GL_UnAuditOthersVoucher=MapUtils.getString(param, "GL_UnAuditOthersVoucher", "");
		if(isclose){
			msg="【"+voucode+"】:本期已经结账,不能进行反审核!";//反审核应该不能跨期
		}
		else if ("".equals(cAuditorGUID)){
			msg="【"+voucode+"】:没有审核,不能进行反审核!";
		}
		else if(!"system".equalsIgnoreCase(cAuditorGUID)&&!cUserGUID.equalsIgnoreCase(cAuditorGUID) && "n".equalsIgnoreCase(GL_UnAuditOthersVoucher)){
			msg="【"+voucode+"】:不能反审核他人审核过的凭证!";
		}
		else if( vouM.get("cposterguid")!=null&&vouM.get("cposterguid").toString().length()>0 ){
			msg="【"+voucode+"】:已经记账，不能进行反审核!";
		}
		else if(vouStatus.get("check").contains(cguid)){//已经核销的
			msg="【"+voucode+"】:已经核销，请先进行反核销后再进行反审核!";
		}
		else if(vouStatus.get("ca").contains(cguid)){//日记账引入的
			msg="【"+voucode+"】:被日记账引入，不能进行反审核！";
		}

		return msg;
	}

	/** 
	 * 反审核凭证
	 * @param paramM
	 * @return Map
	 */
	public Map unAuditVoucher(Map paramM) {
		Map rtnM=new HashMap();
		String cGUID=paramM.get("cGUID").toString(); 
		// Reads only the stored timestamp and compares it with the client's before the full check;
		// a mismatch throws instead of returning a message.
		String cTimeStamp=Util.getVoucherTimeStamp(cGUID);
		String cTimeStamp_temp=MapUtils.getString(paramM, "ctimestamp", "");
		if ( !cTimeStamp_temp.equalsIgnoreCase(cTimeStamp) ){
			throw new CodeException("finance_gl_voucher.common.timestamp.change");
		}
		
		String msg = checkUnAuditVoucher(cGUID); 
		// A non-empty message returns without any change.
		if(!msg.equals("")){
			rtnM.put("msg", msg);
			return rtnM;
		}
		unAuditOneVoucher(cGUID);
		
		Map voucher=Util.importPZ(cGUID, true, null);
		if(voucher!=null) new ImportVouService().fillVouMap(cGUID, voucher);
		rtnM.put("voucher", voucher);
		return rtnM;
	}

	/**
	 * 反审核单个凭证，不校验，写日志
	 * @param cGUID
	 */
	private void unAuditOneVoucher(String cGUID) {
		// Wraps the single GUID in a list to reuse the batch Util call, and always writes a log
		// entry.
		List<String> list=new ArrayList<String>();
		list.add(cGUID);
		Util.unAuditVoucher(list);
		
		VouCommonTool.log("凭证管理", "unaudit", "反审核凭证"+cGUID);
	}

	/**
	 * 批量反审核
	 * @param paramM
	 * @return Map
	 */
	public Map batchUnAuditVoucher(Map paramM) {
		HashMap rtnM=new HashMap();
		String msg="";
		int sucNum=0;
		int failNum=0;
		// Returns null, not an empty map, when cGUIDArr is missing or empty; callers must handle
		// that.
		if(paramM.get("cGUIDArr")==null){
			return null;
		}
		
		List<String> unAuditList=new ArrayList<String>();
		List<String> guidList=new ArrayList<String>();
		Object oo=paramM.get("cGUIDArr");
		if(oo!=null)  guidList=(List)oo;
		if(guidList.size()==0){
			return null;
		}
		
		Object o=paramM.get("idMap");
		Map idMap=new HashMap();
		if(o!=null)  idMap=(Map)o;
		
		List<Map> selectVou=Util.getVouList(guidList);
		// Write-off and journal-import states for all selected vouchers are fetched once, so the
		// per-voucher check needs no query.
		Map<String, List<String>> vouStatus = Util.getVouStatus(guidList);
		
		//组织排重校验参数
		String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");
		String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");
		Map p=new HashMap();
		p.put("GL_VouCodePrefix", GL_VouCodePrefix);
		p.put("GL_VouCodeLength", GL_VouCodeLength);
		Map accCloseMM=new HashMap();
		List<Map> accCloseLM=Util.getAllAcctCloseLM();
		if(accCloseLM!=null){
			for(Map m:accCloseLM){
				String iyear=MapUtils.getString(m, "iyear", "");
				String imonth=MapUtils.getString(m, "imonth", "");
				String csubsyscode=MapUtils.getString(m, "csubsyscode", "");
				accCloseMM.put(iyear+"_"+imonth+"_"+csubsyscode, "1");
			}
		}
		p.put("accCloseMM", accCloseMM);
		p.put("vouStatus", vouStatus);
		String cUserGUID=SessionHelper.getCurrentUserId();
		String GL_UnAuditOthersVoucher=Prefer.get("GL_UnAuditOthersVoucher");
		p.put("cUserGUID", cUserGUID);
		p.put("GL_UnAuditOthersVoucher", GL_UnAuditOthersVoucher);

		//校验
		for(int i=0;i<selectVou.size();i++){
			String msg_temp=null;
			Map vouM=selectVou.get(i);
			String guid=MapUtils.getString(vouM, "cguid", "");
			String ctimestamp=MapUtils.getString(vouM, "ctimestamp", "");
			String ctimestamp_temp=MapUtils.getString(idMap, "a"+CollectionUtil.getStringFromMap(vouM, "cguid"), "");
			// Same rule as in batch audit: a timestamp mismatch counts only when both values are
			// non-empty.
			if( !"".equals(ctimestamp) && !"".equals(ctimestamp_temp) && !ctimestamp.equalsIgnoreCase(ctimestamp_temp)  ){
				String cVouCode=MapUtils.getString(vouM, "ccode", "");
				cVouCode=Util.getFormatVouCode( cVouCode, GL_VouCodePrefix, GL_VouCodeLength );
				String voucode=MapUtils.getString(vouM, "cvoutypecode", "")+"-"+cVouCode;
				msg_temp="【"+voucode+"】："+"有其他用户对当前凭证进行了操作,凭证数据或状态可能已被修改，请重新查询该凭证！";
			}
			else{
				msg_temp=checkUnAuditVoucher(vouM,p);
			}
			// Both null and "" count as passed, because checkUnAuditVoucher returns "" on success.
			if(msg_temp!=null && !msg_temp.equals("")){
				msg+=msg_temp+"\n";
				failNum++;
			}
			else{
				unAuditList.add(guid);
				sucNum++;
			}
		}
		//批量反审核
		Util.unAuditVoucher(unAuditList);
		rtnM.put("msg", msg);
		rtnM.put("sucNum", sucNum);
		return rtnM;
	}

	/**
	 * 批量整理断号的时候的断号校验
	 * @param paramM
	 * @return Map
	 */
	public Map batchVoucherBreakPre(Map paramM) {
		//逐个凭证类型判断是否断号，如果断号，弹窗告知
		HashMap rtnM=new HashMap();
		
		//组织前台传过来的guid
		Object o=paramM.get("cGUIDArr");
		String[] guids = null;
		int index = 0;
		// A null, empty or "null" cGUIDArr means select all: every voucher of the current period
		// is taken. Otherwise the value is split on commas.
		if(o==null || "".equals(o.toString()) || "null".equalsIgnoreCase(o.toString())){
			//若为全选，则获取当期的所有凭证guid
			Map periodM=PeriodUtil.getPeriod();
			if(periodM==null){
				// No current period means the GL system has not been opened, so the request fails.
				throw new CodeException("finance_gl_voucher.common.glsystemnotopen");
			}
			String currenty=MapUtils.getString(periodM, "iYear", "");
			String currentm=MapUtils.getString(periodM, "iMonth", "");
			List<Map> vous=Util.getVouListByYM(currenty,currentm);
			if(vous!=null && vous.size()>0){
				// The array is sized to all rows, but rows with an empty cguid are skipped, and
				// index counts only the filled slots.
				guids = new String[vous.size()];
				for(Map m:vous){
					if(!"".equals(MapUtils.getString(m, "cguid", ""))){
						guids[index]=MapUtils.getString(m, "cguid");
						index++;
					}
				}
			}
		}
		else{
			guids = paramM.get("cGUIDArr").toString().split(",");
		}
		
		List<String> guidList=new ArrayList<String>();
		if(guids!=null && guids.length>0){
			for(int i=0;i<guids.length;i++){
				guidList.add(guids[i]);
			}
		}
		
		//获取所有复选框勾中的凭证
		List<Map> vouList=Util.getVouList(guidList);
		// Groups vouchers by year, month and type, so three vouchers of one type in one period
		// lead to a single gap query.
		Map<String, String[]> ymtM=new HashMap<String, String[]>();
		if(vouList!=null && vouList.size()>0){
			for(Map m:vouList){
				String iYear=m.get("iYear").toString();
				String iMonth=m.get("iMonth").toString();
				String cVouTypeGUID=m.get("cVouTypeGUID").toString();
				if(ymtM.get(iYear+"_"+iMonth+"_"+cVouTypeGUID)==null){
					String[] arr={iYear,iMonth,cVouTypeGUID};
					ymtM.put(iYear+"_"+iMonth+"_"+cVouTypeGUID, arr);
				}
			}
		}
		
		boolean breakFlag=false;
		if(ymtM!=null && ymtM.keySet()!=null){
			// Stops at the first period and type with a gap; one gap is enough to report.
			for(Iterator keyIterator=ymtM.keySet().iterator();keyIterator.hasNext();){
				String k=(String)keyIterator.next();
				boolean vouTypeBreak=new VoucherValidateService().ifVoucherTypeBreak(ymtM.get(k)[0], ymtM.get(k)[1], ymtM.get(k)[2]);
				if(vouTypeBreak){
					breakFlag=true;//断号了
					break;
				}
			}
		}
		
		if(breakFlag){
			String GL_IsFVoucherBreakNumber=Prefer.get("GL_IsFVoucherBreakNumber");
			// Case-sensitive here: only exactly "y" or "true" allows gaps (canBreak "1"). When no
			// gap is found, rtnM stays empty.
			if(GL_IsFVoucherBreakNumber.equals("y")||GL_IsFVoucherBreakNumber.equals("true") ){
				rtnM.put("canBreak", "1");//能断号 前端要弹窗
				rtnM.put("remainMsg", "凭证断号，是否继续？");
			}
			else{
				rtnM.put("canBreak", "0");
				rtnM.put("remainMsg", "凭证不允许断号，是否现在整理？");
			}
			rtnM.put("breakFlag", "1");//断号了
		}
		
		return rtnM;
	}

	/**
	 * 校验凭证是否需要审核
	 * @param paramM
	 * @return Map
	 */
	public Map checkVouAudit(Map paramM) {
		Map rtnM=new HashMap();
		String needAudit="0";
		//组织前台传过来的guid
		String GL_IsFVAuditPrePost=Prefer.get("GL_IsFVAuditPrePost");
		// Only when auditing before posting is enabled ("y" or "true", case-sensitive) are
		// vouchers examined; otherwise needAudit stays "0".
		if(GL_IsFVAuditPrePost.equals("y")||GL_IsFVAuditPrePost.equals("true") ){
			Object o=paramM.get("cGUIDArr");
			String[] guids = null;
			int index = 0;
			// Same select-all rule as batchVoucherBreakPre: a null, empty or "null" cGUIDArr takes
			// every voucher of the current period.
			if(o==null || "".equals(o.toString()) || "null".equalsIgnoreCase(o.toString())){
				//若为全选，则获取当期的所有凭证guid
				Map periodM=PeriodUtil.getPeriod();
				if(periodM==null){
					throw new CodeException("finance_gl_voucher.common.glsystemnotopen");
				}
				String currenty=MapUtils.getString(periodM, "iYear", "");
				String currentm=MapUtils.getString(periodM, "iMonth", "");
				List<Map> vous=Util.getVouListByYM(currenty,currentm);
				if(vous!=null && vous.size()>0){
					guids = new String[vous.size()];
					for(Map m:vous){
						if(!"".equals(MapUtils.getString(m, "cguid", ""))){
							guids[index]=MapUtils.getString(m, "cguid");
							index++;
						}
					}
				}
			}
			else{
				guids = paramM.get("cGUIDArr").toString().split(",");
			}
			
			List<String> guidList=new ArrayList<String>();
			if(guids!=null && guids.length>0){
				for(int i=0;i<guids.length;i++){
					guidList.add(guids[i]);
				}
			}
			
			//获取所有复选框勾中的凭证
			List<Map> vouList=Util.getVouList(guidList);
			if(vouList!=null && vouList.size()>0){
				for(Map vouM:vouList){
					// The null test comes before toString, so a missing auditor field sets
					// needAudit "1" without throwing; the first unaudited voucher ends the loop.
					if("".equals(vouM.get("cAuditorGUID"))||vouM.get("cAuditorGUID")==null||vouM.get("cAuditorGUID").toString().length()==0){
						needAudit="1";
						break;
					}
				}
			}
		}
		
		rtnM.put("needAudit", needAudit);
		
		return rtnM;
	}

	public Map allVoucherBreakPre(Map paramM) {
		HashMap rtnM=new HashMap();
		
		boolean breakFlag=false;
		// Gap messages for the current period are joined with CRLF into one text.
		List<String> breakMsgL=new VoucherValidateService().ifVouNumOfTPBreak();
		if(breakMsgL!=null && breakMsgL.size()>0){
			String msg="";
			StringBuffer sb=new StringBuffer();
			for(String s:breakMsgL){
				sb=sb.append(s).append("\r\n");
			}
			msg=sb.toString();
			String GL_IsFVoucherBreakNumber=Prefer.get("GL_IsFVoucherBreakNumber");
			// A null preference fails both tests and so gets the blocking msg. Only "y" or "true",
			// case ignored here, turn it into a remainMsg the user may confirm. With no gaps the
			// map stays empty.
			if(!"y".equalsIgnoreCase(GL_IsFVoucherBreakNumber)&&!"true".equalsIgnoreCase(GL_IsFVoucherBreakNumber)){
				//不能断号，不弹窗，直接给出提示信息，让用户去做
				rtnM.put("msg", msg+"请先进行整理！");
			}
			else{
				rtnM.put("remainMsg", msg+"是否继续？");
			}
		}
		return rtnM;
	}


}
