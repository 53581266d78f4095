/*
 * Checks whether general-ledger vouchers may be posted or unposted, and then posts or unposts them
 * singly, in batches, or for a whole period. Single-voucher entry points load the voucher through
 * Util and run a check method. That check returns an empty string on success, or a message led by
 * the bracketed voucher type and formatted code. Only after that do they call Util to post or
 * unpost and write a log entry. Batch and period-wide methods preload vouchers, closed periods,
 * cash/bank line flags and write-off flags into maps once, run the loop-version checks against
 * those maps, and hand only the passing ids to Util. The class keeps no fields; all state comes
 * from Util, PeriodUtil, Prefer and the session.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.a6.finance.business.voucher.write.service.BeforeWriteAccountService;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**  
 * 凭证记账服务  VouPostService
 *     
 */  
public class VouPostService{
	
	/**
	 *   单张凭证预检查
	 * @param paramM
	 *           cGUID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map postVoucherPre(Map paramM) {
		// The result holds only msg when the check fails. Otherwise it holds the numbering-gap
		// preference and whether the voucher's type has a gap in its period, so the caller can
		// decide how to continue.
		Map rtnM = new HashMap();
		
		// cGUID is required: a missing value makes toString throw a NullPointerException.
		String cGUID = paramM.get("cGUID").toString();
		Map vouM = Util.getVoucherByGUID(cGUID,null);
		// checkPostVoucher reports a null (deleted) voucher itself, so the reads of iYear and
		// iMonth below are only reached for an existing voucher.
		String msg = checkPostVoucher(vouM);
		if(!msg.equals("")) {
			rtnM.put("msg", msg);
			return rtnM;
		}
		String iYear_vou = vouM.get("iYear").toString();
		String iMonth_vou = vouM.get("iMonth").toString();
		String GL_IsFVoucherBreakNumber = Util.getCS("GL_IsFVoucherBreakNumber");
		// The gap state is computed whatever the preference says; the caller gets both values and
		// combines them.
		boolean breakFlag = new VoucherValidateService().ifVoucherTypeBreak(iYear_vou,iMonth_vou,vouM.get("cVouTypeGUID").toString());
		rtnM.put("GL_IsFVoucherBreakNumber", GL_IsFVoucherBreakNumber);
		rtnM.put("breakFlag", breakFlag);
		return rtnM;
	}
	
	/**
	 *  单张凭证预检查，返回提示与确认信息
	 * @param paramM
	 * cGUID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map postVoucherPreRM(Map paramM) {
		Map rtnM = new HashMap();
		boolean passFlag = true;
		List<String> msgs = new ArrayList<String>();
		Map<String,Object> confirms = new HashMap<String,Object>();
		Map<String,Object> tips = new HashMap<String,Object>();
		
		String cGUID = paramM.get("cGUID").toString();
		Map vouM = Util.getVoucherByGUID(cGUID,null);
		// MapUtils.getString falls back to the empty default for a missing key or a null map. A
		// deleted voucher therefore has an empty stored stamp, and passes this comparison only if
		// the caller sent none.
		String cTimeStamp = MapUtils.getString(vouM,"ctimestamp","");
		String cTimeStamp_temp = MapUtils.getString(paramM,"ctimestamp","");
		// A stamp that differs, ignoring case, from the one the caller loaded means the voucher
		// changed after it was displayed. The CodeException aborts instead of returning a result
		// map.
		if(!cTimeStamp_temp.equalsIgnoreCase(cTimeStamp)){
			throw new CodeException("finance_gl_voucher.common.timestamp.change", new String[] {});
		}
		
		rtnM = checkPostVoucherRM(vouM);
		return rtnM;
		
	}
	
	/**
	 *   记一张凭证
	 */
	public void postOneVoucher(String cGUID,String userId){
		// Posts through Util first and logs only after it returns, so a post that throws leaves no
		// log line.
		Util.postVoucher(cGUID,userId);
		//写日志
		VouCommonTool.log("凭证管理", "post", "凭证记账"+cGUID);
	}
	
	/**
	 * 批量记账
	 * @param vouids
	 * @param userId
	 */
	public void batchPostVoucher(List<String> vouids,String userId){
		// A null or empty list returns before Util is called and writes no log entries;
		// batchPostVoucher(Map) reaches this when every voucher fails its check.
		if(vouids==null||vouids.size()==0){
			return;
		}
		Util.batchPostVoucher(vouids,userId);
		//循环写日志
		for(String id : vouids){
			// One log line per id, written after the whole list was handed to Util in a single
			// call.
			VouCommonTool.log("凭证管理", "post", "凭证记账"+id);
		}
	}
	
	/**
	 *   记一张凭证
	 */
	
	public void postOneVoucher(DbSvr dbSvr,String cGUID,String userId){
		// Same as the two-argument overload, but the post goes through the given database service;
		// the log call takes no service.
		Util.postVoucher(dbSvr,cGUID,userId);
		//写日志
		VouCommonTool.log("凭证管理", "post", "凭证记账"+cGUID);
	}
	
	/**
	 * 凭证是否能够记账
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String checkPostVoucher(Map vouM){
		// The checks run in a fixed order and the first failure wins: deleted, disabled (iStatus
		// "2"), temporary (iStatus "0"), closed period, not the current period, already posted,
		// missing cashier review, missing audit, numbering gap. An empty string means the voucher
		// may be posted.
		String msg = "";
		
		if(vouM==null){
			msg = "凭证已经被删除" ;
			return msg;
		}
		
		//凭证后台编码
		String GL_VouCodePrefix=Util.getCS(null,"GL_VouCodePrefix");//凭证号前缀
		String GL_VouCodeLength=Util.getCS(null,"GL_VouCodeLength");//固定宽度

		String cVouCode = MapUtils.getString(vouM,"cCode","");
		
		// The display code is the voucher type code, a dash, and the code formatted with the
		// prefix and fixed-width settings; every message below starts with it in brackets.
		cVouCode = Util.getFormatVouCode(cVouCode,GL_VouCodePrefix,GL_VouCodeLength);
		String voucode = MapUtils.getString(vouM,"cVouTypeCode","")+"-"+cVouCode;
		
		
		if("2".equals(vouM.get("iStatus").toString())){
			msg = "【"+voucode+"】:已经禁用,不能进行记账!" ;
			return msg;
		}
		if("0".equals(vouM.get("iStatus").toString())){
			msg = "【"+voucode+"】:是暂存凭证,不能进行记账!" ;
			return msg;
		}
		// The current ledger period. A voucher passes the period rule only when its year and month
		// strings equal these exactly.
		Map<String,String> initM = PeriodUtil.getPeriod();
		String iYear = initM.get("iYear");
		String iMonth = initM.get("iMonth");
		
		String iYear_vou = vouM.get("iYear").toString();
		String iMonth_vou = vouM.get("iMonth").toString();
		String cSubSysCode = "GL";
		
		// A non-null result means the GL subsystem has closed the voucher's period; this outranks
		// the current-period comparison below.
		Map accCloseM = Util.getAccCloseState(iYear_vou,iMonth_vou,cSubSysCode);
		if(accCloseM!=null){
			msg = "【"+voucode+"】:本期已经结账,不能进行记账!" ;
			
		}else if(iYear_vou.equals(iYear)&&iMonth_vou.equals(iMonth)){
			if(vouM.get("iStatus").toString().equals("0")){
				msg = "【"+voucode+"】:没有保存生效，不能进行记账!" ;
				
			}else if(vouM.get("iStatus").toString().equals("2")){
				msg = "【"+voucode+"】:已经禁用，不能进行记账!" ;
				
			}else if(vouM.get("cPosterGUID")!=null&&vouM.get("cPosterGUID").toString().length()>0){
				// A non-blank poster id marks the voucher as already posted.
				msg = "【"+voucode+"】:已经记账，不能再次进行记账!" ;
				
			}
		}else{
			msg = "【"+voucode+"】:不是当前凭证期间的凭证,不能进行记账!" ;
			
		}
		if(!msg.equals("")) {
			return msg;
		}
		
		//凭证现金流量是否复核
		String GL_IsCasherSign = Util.getCS("GL_IsCasherSign");//凭证现金流量标志是否需要复核
		//判断凭证是否需要审核以及是否已经审核
		String GL_IsFVAuditPrePost = Util.getCS("GL_IsFVAuditPrePost");
		//凭证是否允许断号
		String GL_IsFVoucherBreakNumber = Util.getCS("GL_IsFVoucherBreakNumber");
		
		// The cashier review rule applies only when the preference is "y" or "true" and no cashier
		// id is set. Even then it blocks only if at least one line has its cash or bank flag equal
		// to "1", so a voucher with no such line posts without review.
		if((GL_IsCasherSign.equals("y")||GL_IsCasherSign.equals("true"))&&(vouM.get("cCashierGUID")==null||vouM.get("cCashierGUID").toString().length()==0)){
			boolean haveJsFlag = false;
			// Lines are read only in this case, after all the earlier checks have passed.
			List vouLineList = Util.getVoucherLineByGUID(vouM.get("cGUID").toString(),false);
			if(vouLineList!=null&&vouLineList.size()>0){
				for(int i=0;i<vouLineList.size();i++){
					Map vlM = (Map)vouLineList.get(i);
					if((vlM.get("iCash")!=null&&vlM.get("iCash").toString().equals("1"))||
							(vlM.get("iBank")!=null&&vlM.get("iBank").toString().equals("1"))){
						haveJsFlag = true;
						break;
					}
				}
			}
			if(haveJsFlag){
				msg = "【"+voucode+"】:凭证没有复核,不能进行记账";
				return msg ;
			}
		}
		
		//凭证是否审核记账
		if((GL_IsFVAuditPrePost.equals("y")||GL_IsFVAuditPrePost.equals("true"))&&(vouM.get("cAuditorGUID")==null||vouM.get("cAuditorGUID").toString().length()==0)){
			// Reached when audit before posting is required ("y" or "true") and the voucher has no
			// auditor id.
			msg = "【"+voucode+"】:凭证没有审核,不能进行记账" ;
			return msg;
		}
		
		//判断凭证是否允许断号
		if(GL_IsFVoucherBreakNumber.equals("n")||GL_IsFVoucherBreakNumber.equals("false")){
			//判断该凭证类型是否断号
			boolean vouTypeBreak = new VoucherValidateService().ifVoucherTypeBreak(iYear_vou,iMonth_vou,vouM.get("cVouTypeGUID").toString());
			// The type-level gap check runs only when gaps are not allowed ("n" or "false"); any
			// other preference value skips it.
			if(vouTypeBreak){
				msg = "【"+voucode+"】:该类型凭证断号,请先进行凭证整理后,再进行记账!" ;
				return msg;
			}
		}
		
		return msg;
	}
	
	/**
	 * 批量循环中判断凭证能否记账
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String checkPostVoucherForCircle(String cguid,Map vousM,String GL_VouCodePrefix,String GL_VouCodeLength,String iYear,String iMonth,
			Map periodClosedM,String GL_IsCasherSign,String GL_IsFVAuditPrePost,String GL_IsFVoucherBreakNumber,Map vouJsFlagM){
		// Loop version of checkPostVoucher, with the same checks in the same order. The voucher,
		// closed periods, preferences, current period and cash/bank flags come from maps and
		// values the caller loaded once for the whole batch. Only the numbering-gap check still
		// queries per voucher.
		String msg = "";
		
		// A null voucher map returns an empty message, which every caller in this class treats as
		// a pass.
		if(vousM==null) return "";
		
		Map vouM = null;
		// vousM is keyed by the cguid column value, so the id passed in must match it exactly,
		// including case.
		Object oo = vousM.get(cguid);
		if(oo!=null) vouM = (Map)oo;
		
		if(vouM==null){
			msg = "凭证已经被删除" ;
			return msg;
		}
		

		String cVouCode = MapUtils.getString(vouM,"cCode","");
		cVouCode = Util.getFormatVouCode(cVouCode,GL_VouCodePrefix,GL_VouCodeLength);
		String voucode = MapUtils.getString(vouM,"cVouTypeCode","")+"-"+cVouCode;
		
		if("2".equals(vouM.get("iStatus").toString())){
			msg = "【"+voucode+"】:已经禁用,不能进行记账!" ;
			return msg;
		}
		if("0".equals(vouM.get("iStatus").toString())){
			msg = "【"+voucode+"】:是暂存凭证,不能进行记账!" ;
			return msg;
		}
		
		String iYear_vou = vouM.get("iYear").toString();
		String iMonth_vou = vouM.get("iMonth").toString();
		
		Map accCloseM = null;
		if(periodClosedM!=null) {
			// periodClosedM keys are year + "_" + month as built by getPeriodClosedM. The
			// voucher's year and month must be written the same way for a closed period to be
			// found; for example, month "3" does not match "03".
			Object o = periodClosedM.get(iYear_vou+"_"+iMonth_vou);
			if(o!=null) accCloseM = (Map)o;
		}
		
		if(accCloseM!=null){
			msg = "【"+voucode+"】:本期已经结账,不能进行记账!" ;
			
		}else if(iYear_vou.equals(iYear)&&iMonth_vou.equals(iMonth)){
			if(vouM.get("iStatus").toString().equals("0")){
				msg = "【"+voucode+"】:没有保存生效，不能进行记账!" ;
				
			}else if(vouM.get("iStatus").toString().equals("2")){
				msg = "【"+voucode+"】:已经禁用，不能进行记账!" ;
				
			}else if(vouM.get("cPosterGUID")!=null&&vouM.get("cPosterGUID").toString().length()>0){
				msg = "【"+voucode+"】:已经记账，不能再次进行记账!" ;
				
			}
		}else{
			msg = "【"+voucode+"】:不是当前凭证期间的凭证,不能进行记账!" ;
			
		}
		if(!msg.equals("")) {
			return msg;
		}
		
		if((GL_IsCasherSign.equals("y")||GL_IsCasherSign.equals("true"))&&(vouM.get("cCashierGUID")==null||vouM.get("cCashierGUID").toString().length()==0)){
			boolean haveJsFlag = false;
	
			// vouJsFlagM holds "1" only for vouchers that have a cash or bank line, so an
			// unreviewed voucher without such a line passes.
			if(vouJsFlagM!=null&&"1".equals(MapUtils.getString(vouJsFlagM,cguid,""))){
				haveJsFlag = true;
			}
			
			if(haveJsFlag){
				msg = "【"+voucode+"】:凭证没有复核,不能进行记账";
				return msg ;
			}
		}
		
		if((GL_IsFVAuditPrePost.equals("y")||GL_IsFVAuditPrePost.equals("true"))&&(vouM.get("cAuditorGUID")==null||vouM.get("cAuditorGUID").toString().length()==0)){
			msg = "【"+voucode+"】:凭证没有审核,不能进行记账" ;
			return msg;
		}
		
		// Unlike the other checks in this method, this one goes to the database for each voucher
		// through VoucherValidateService.
		if(GL_IsFVoucherBreakNumber.equals("n")||GL_IsFVoucherBreakNumber.equals("false")){
			//判断该凭证类型是否断号
			boolean vouTypeBreak = new VoucherValidateService().ifVoucherTypeBreak(iYear_vou,iMonth_vou,vouM.get("cVouTypeGUID").toString());
			if(vouTypeBreak){
				msg = "【"+voucode+"】:该类型凭证断号,请先进行凭证整理后,再进行记账!" ;
				return msg;
			}
		}
		
		return msg;
	}
	
	/**
	 * Collects every problem instead of stopping at the first. Hard failures go into msgs;
	 * problems the user may resolve in the same action go into confirms under needSave,
	 * needEnable, needCash, needAudit, needTidyBreakNo or continueBreakNo. passFlag is true only
	 * when both are empty, tips is returned empty, and cvoutypeandcode carries the display code.
	 */
	@SuppressWarnings("unchecked")
	public Map checkPostVoucherRM(Map vouM){
		Map rtnM = new HashMap();
		boolean passFlag = true;
		List<String> msgs = new ArrayList<String>();
		Map confirms = new HashMap();
		Map tips = new HashMap();
		
		// A deleted voucher returns only passFlag and msgs, without confirms, tips or
		// cvoutypeandcode, so callers must not expect those keys.
		if(vouM==null){
			msgs.add("凭证已经被删除");
			rtnM.put("passFlag", false);
			rtnM.put("msgs", msgs);
			return rtnM;
		}
		
		//凭证后台编码
		String GL_VouCodePrefix=Util.getCS(null,"GL_VouCodePrefix");//凭证号前缀
		String GL_VouCodeLength=Util.getCS(null,"GL_VouCodeLength");//固定宽度

		String cVouCode = MapUtils.getString(vouM,"cCode","");
		
		cVouCode = Util.getFormatVouCode(cVouCode,GL_VouCodePrefix,GL_VouCodeLength);
		String voucode = MapUtils.getString(vouM,"cVouTypeCode","")+"-"+cVouCode;
		
		// A disabled or temporary voucher is recorded here, but checking continues. In the current
		// open period a temporary voucher therefore also gets a needSave confirm below, and a
		// disabled one a needEnable confirm.
		if("2".equals(vouM.get("iStatus").toString())){
			msgs.add("【"+voucode+"】:已经禁用,不能记账!");
		}else if("0".equals(vouM.get("iStatus").toString())){
			msgs.add("【"+voucode+"】:是暂存凭证,不能记账!");
		}
		Map<String,String> initM = PeriodUtil.getPeriod();
		String iYear = initM.get("iYear");
		String iMonth = initM.get("iMonth");
		
		String iYear_vou = vouM.get("iYear").toString();
		String iMonth_vou = vouM.get("iMonth").toString();
		//是否需要判断凭证是否断号
		String needCheckVouBreak = MapUtils.getString(vouM,"needCheckVouBreak","");
		
		
		// needCheckVouBreak, read just above from the voucher map itself, decides the gap check
		// further down: empty or "true" (any case) runs it, any other value skips it.
		String cSubSysCode = "GL";
		
		Map accCloseM = Util.getAccCloseState(iYear_vou,iMonth_vou,cSubSysCode);
		if(accCloseM!=null){
			msgs.add("【"+voucode+"】:本期已经结账,不能进行记账!");
		}else if(iYear_vou.equals(iYear)&&iMonth_vou.equals(iMonth)){
			if(vouM.get("iStatus").toString().equals("0")){
				confirms.put("needSave", "【"+voucode+"】:没有保存生效，不能进行记账!是否现在保存并记账？");
			}else if(vouM.get("iStatus").toString().equals("2")){
				confirms.put("needEnable", "【"+voucode+"】:已经禁用，不能进行记账!是否现在启用并记账？");
			}else if(vouM.get("cPosterGUID")!=null&&vouM.get("cPosterGUID").toString().length()>0){
				
				msgs.add("【"+voucode+"】:已经记账，不能再次进行记账!");
			}
		}else{
			msgs.add("【"+voucode+"】:不是当前凭证期间的凭证,不能进行记账!");
		}
		
		//凭证现金流量是否复核
		String GL_IsCasherSign = Util.getCS("GL_IsCasherSign");//凭证现金流量标志是否需要复核
		//判断凭证是否需要审核以及是否已经审核
		String GL_IsFVAuditPrePost = Util.getCS("GL_IsFVAuditPrePost");
		//凭证是否允许断号
		String GL_IsFVoucherBreakNumber = Util.getCS("GL_IsFVoucherBreakNumber");
		if((GL_IsCasherSign.equals("y")||GL_IsCasherSign.equals("true"))&&(vouM.get("cCashierGUID")==null||vouM.get("cCashierGUID").toString().length()==0)){
			boolean haveJsFlag = false;
			List vouLineList = Util.getVoucherLineByGUID(vouM.get("cGUID").toString(),false);
			if(vouLineList!=null&&vouLineList.size()>0){
				for(int i=0;i<vouLineList.size();i++){
					Map vlM = (Map)vouLineList.get(i);
					if((vlM.get("iCash")!=null&&vlM.get("iCash").toString().equals("1"))||
							(vlM.get("iBank")!=null&&vlM.get("iBank").toString().equals("1"))){
						haveJsFlag = true;
						break;
					}
				}
			}
			
			if(haveJsFlag){
				confirms.put("needCash", "【"+voucode+"】:凭证没有复核,不能进行记账！是否现在复核并记账？");
			}
		}
		
		//凭证是否审核记账
		if((GL_IsFVAuditPrePost.equals("y")||GL_IsFVAuditPrePost.equals("true"))&&(vouM.get("cAuditorGUID")==null||vouM.get("cAuditorGUID").toString().length()==0)){
			confirms.put("needAudit", "【"+voucode+"】:凭证没有审核,不能进行记账！是否现在审核并记账？");
		}
		
		//判断是否需要检查断号
		if("".equals(needCheckVouBreak)||"true".equalsIgnoreCase(needCheckVouBreak)){
			//判断该凭证类型是否断号
			boolean vouTypeBreak = new VoucherValidateService().ifVoucherTypeBreak(iYear_vou,iMonth_vou,vouM.get("cVouTypeGUID").toString());
			// When a gap exists, the confirm key depends on the preference. If gaps are not
			// allowed ("n"/"false") the user is asked to tidy the numbering first
			// (needTidyBreakNo); otherwise only to confirm continuing (continueBreakNo).
			if(vouTypeBreak){
				if(GL_IsFVoucherBreakNumber.equals("n")||GL_IsFVoucherBreakNumber.equals("false")){
					confirms.put("needTidyBreakNo", "【"+voucode+"】:该类型凭证断号,不能记账!是否现在整理断号并记账？");
				}else{
					confirms.put("continueBreakNo", "【"+voucode+"】:该类型凭证断号,是否继续？");
				}
				
			}
		}
		
		// Example: an audited, reviewed voucher in the current open period, with a gap and gaps
		// allowed, yields empty msgs and one continueBreakNo confirm, so passFlag becomes false.
		if((msgs!=null&&msgs.size()>0)||
			(confirms!=null&&confirms.keySet()!=null&&confirms.keySet().size()>0)){
			passFlag = false;
		}
		rtnM.put("passFlag", passFlag);
		rtnM.put("msgs", msgs);
		rtnM.put("confirms", confirms);
		rtnM.put("tips", tips);
		rtnM.put("cvoutypeandcode", voucode);
		
		return rtnM;
	}
	
	/**
	 *   凭证是否能够记账
	 * @param dbSvr
	 *        系统数据库服务对象
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String checkPostVoucher(DbSvr dbSvr,Map vouM){
		// Same checks and order as checkPostVoucher(Map), but the period, closed state,
		// preferences, lines and gap check all go through the given dbSvr. Only the code prefix
		// and width are still read with a null service.
		String msg = "";
			
		if(vouM==null){
			msg = "凭证已经被删除" ;
			return msg;
		}
		
		
		//凭证后台编码
		String GL_VouCodePrefix=Util.getCS(null,"GL_VouCodePrefix");//凭证号前缀
		String GL_VouCodeLength=Util.getCS(null,"GL_VouCodeLength");//固定宽度

		String cVouCode = MapUtils.getString(vouM,"cCode","");
		
		cVouCode = Util.getFormatVouCode(cVouCode,GL_VouCodePrefix,GL_VouCodeLength);
		String voucode = MapUtils.getString(vouM,"cVouTypeCode","")+"-"+cVouCode;
		
		
		if("2".equals(vouM.get("iStatus").toString())){
			msg = "【"+voucode+"】:已经禁用,不能记账!" ;
			return msg;
		}
		if("0".equals(vouM.get("iStatus").toString())){
			msg = "【"+voucode+"】:是暂存凭证,不能记账!" ;
			return msg;
		}
		Map<String, String> initM = PeriodUtil.getPeriod(dbSvr);
		
		String iYear = initM.get("iYear");
		String iMonth = initM.get("iMonth");
		
		String iYear_vou = vouM.get("iYear").toString();
		String iMonth_vou = vouM.get("iMonth").toString();
		String cSubSysCode = "GL";
		
		Map accCloseM = Util.getAccCloseState(dbSvr,iYear_vou,iMonth_vou,cSubSysCode);
		if(accCloseM!=null){
			msg = "【"+voucode+"】:本期已经结账,不能进行记账!" ;
			
		}else if(iYear_vou.equals(iYear)&&iMonth_vou.equals(iMonth)){
			if(vouM.get("iStatus").toString().equals("0")){
				msg = "【"+voucode+"】:没有保存生效，不能进行记账!" ;
				
			}else if(vouM.get("iStatus").toString().equals("2")){
				msg = "【"+voucode+"】:已经禁用，不能进行记账!" ;
				
			}else if(vouM.get("cPosterGUID")!=null&&vouM.get("cPosterGUID").toString().length()>0){
				msg = "【"+voucode+"】:已经记账，不能再次进行记账!" ;
				
			}
		}else{
			msg = "【"+voucode+"】:不是当前凭证期间的凭证,不能进行记账!" ;
			
		}
		if(!msg.equals("")) {
			return msg;
		}
		
		String GL_IsCasherSign = Util.getCS(dbSvr,"GL_IsCasherSign");//凭证现金流量标志是否需要复核
		String GL_IsFVAuditPrePost = Util.getCS(dbSvr,"GL_IsFVAuditPrePost");
		String GL_IsFVoucherBreakNumber = Util.getCS(dbSvr,"GL_IsFVoucherBreakNumber");
		if((GL_IsCasherSign.equals("y")||GL_IsCasherSign.equals("true"))&&(vouM.get("cCashierGUID")==null||vouM.get("cCashierGUID").toString().length()==0)){
			boolean haveJsFlag = false;
			List vouLineList = Util.getVoucherLineByGUID(dbSvr,vouM.get("cGUID").toString(),false);
			if(vouLineList!=null&&vouLineList.size()>0){
				for(int i=0;i<vouLineList.size();i++){
					Map vlM = (Map)vouLineList.get(i);
					if((vlM.get("iCash")!=null&&vlM.get("iCash").toString().equals("1"))||
							(vlM.get("iBank")!=null&&vlM.get("iBank").toString().equals("1"))){
						haveJsFlag = true;
						break;
					}
				}
			}
			
			if(haveJsFlag){
				msg = "【"+voucode+"】:凭证没有复核,不能进行记账";
				return msg ;
			}
			
		}
		
		if((GL_IsFVAuditPrePost.equals("y")||GL_IsFVAuditPrePost.equals("true"))&&(vouM.get("cAuditorGUID")==null||vouM.get("cAuditorGUID").toString().length()==0)){
			msg = "【"+voucode+"】:凭证没有审核,不能进行记账" ;
			return msg;
		}
		
		if(GL_IsFVoucherBreakNumber.equals("n")||GL_IsFVoucherBreakNumber.equals("false")){
			//判断该凭证类型是否断号
			boolean vouTypeBreak = new VoucherValidateService().ifVoucherTypeBreak(dbSvr,iYear_vou,iMonth_vou,vouM.get("cVouTypeGUID").toString());
			if(vouTypeBreak){
				msg = "【"+voucode+"】:该类型凭证断号,请先进行凭证整理后,再进行记账!" ;
				return msg;
			}
		}
		
		return msg;
	}
	
	/**   
	 *   记单张凭证
	  * @param paramM cGUID:凭证guid, autoFlag
	 * @return
	 */
	public synchronized Map postVoucher(Map paramM){
		// synchronized holds this instance's monitor, so concurrent calls through the same
		// VouPostService instance post one at a time; calls through different instances are not
		// serialized by it.
		Map rtnM = new HashMap();
		
		String cGUID = paramM.get("cGUID").toString();
		String autoFlag = MapUtils.getString(paramM, "autoFlag","");
		// With autoFlag "true" (any case) the poster id is the literal "system", which
		// checkUnPostVoucher lets any user unpost.
		String userId="true".equalsIgnoreCase(autoFlag)?"system":SessionHelper.getCurrentUserId();
		Map vouM = Util.getVoucherByGUID(cGUID,null);
		// The check and the post are separate Util calls; a failing check returns only msg and
		// posts nothing.
		String msg = checkPostVoucher(vouM);
		if(!msg.equals("")) {
			rtnM.put("msg", msg);
			return rtnM;
		}
		//记账
		postOneVoucher(cGUID,userId);
		//加载记账后的凭证
		Map voucher = Util.simpleImportVoucher(cGUID);
		// On success the result carries the voucher reloaded after posting, so it shows the posted
		// state.
		rtnM.put("voucher", voucher);
		return rtnM;
	}

	@SuppressWarnings("unchecked")
	private String checkUnPostVoucher(String cGUID){
		// Returns the first failing unpost rule, in this order: deleted, closed period, disabled,
		// not posted, posted by someone else, written off. An empty string allows unposting. The
		// period rule checks only closing, not whether the voucher belongs to the current period.
		String msg = "";
		
		Map vouM = Util.getVoucherByGUID(cGUID,null);
		if(vouM==null){
			msg = "凭证已经被删除" ;
			return msg;
		}

		//凭证后台编码
		String GL_VouCodePrefix=Util.getCS(null,"GL_VouCodePrefix");//凭证号前缀
		String GL_VouCodeLength=Util.getCS(null,"GL_VouCodeLength");//固定宽度

		String cVouCode = MapUtils.getString(vouM,"cCode","");
		
		cVouCode = Util.getFormatVouCode(cVouCode,GL_VouCodePrefix,GL_VouCodeLength);
		String voucode = MapUtils.getString(vouM,"cVouTypeCode","")+"-"+cVouCode;
		
		String iYear_vou = vouM.get("iYear").toString();
		String iMonth_vou = vouM.get("iMonth").toString();
		
		//获取已经结账的会计期间
		Map accCloseM = Util.getAccCloseState(iYear_vou,iMonth_vou,"GL");
		//核销标记判断
		boolean checkFlag = new VoucherValidateService().isVouCheck(vouM.get("cGUID").toString());
		
		String cPosterGUID=MapUtils.getString(vouM,"cPosterGUID","");
		String cUserGUID = SessionHelper.getCurrentUserId();
		// Another user's posting blocks unposting only when this preference is "n" (any case);
		// postings by "system" are never blocked by that rule.
		String GL_UnPostOthersVoucher = Prefer.get("GL_UnPostOthersVoucher") ;
		
		if(accCloseM!=null){
			msg = "【"+voucode+"】:本期已经结账,不能进行反记账!";
		}else if(vouM.get("iStatus").toString().equals("2")){
			msg = "【"+voucode+"】:已经禁用，不能进行反记账!";
		}else if("".equals(cPosterGUID)){
			msg = "【"+voucode+"】:没有记账，不能进行反记账!";
		}else if(!"system".equalsIgnoreCase(cPosterGUID)&&!cUserGUID.equalsIgnoreCase(cPosterGUID)&&"n".equalsIgnoreCase(GL_UnPostOthersVoucher)){
			msg = "【"+voucode+"】:不能反记账他人记账过的凭证!";
		}else if(checkFlag){
			msg = "【"+voucode+"】:已经核销，请先进行反核销后再进行反记账!";
		}
		return msg;
	}

	@SuppressWarnings("unchecked")
	private String checkUnPostVoucherForCircle(String cGUID,Map vousM,String GL_VouCodePrefix,String GL_VouCodeLength,
			Map periodClosedM,Map vouCheckedM){
		
		// Loop version of checkUnPostVoucher, using preloaded vouchers, closed periods and
		// write-off flags; a null voucher map returns an empty message, read as a pass. The
		// session user and the GL_UnPostOthersVoucher preference are still read on every call.
		if(vousM==null) return "";
		
		String msg = "";
		
		Map vouM = null;
		Object oo = vousM.get(cGUID);
		if(oo!=null) vouM = (Map)oo;
		
		if(vouM==null){
			msg = "凭证已经被删除" ;
			return msg;
		}

		String cVouCode = MapUtils.getString(vouM,"cCode","");
		
		cVouCode = Util.getFormatVouCode(cVouCode,GL_VouCodePrefix,GL_VouCodeLength);
		String voucode = MapUtils.getString(vouM,"cVouTypeCode","")+"-"+cVouCode;
		
		String iYear_vou = vouM.get("iYear").toString();
		String iMonth_vou = vouM.get("iMonth").toString();
		
		//获取已经结账的会计期间
		Map accCloseM = null;
		if(periodClosedM!=null) {
			Object o = periodClosedM.get(iYear_vou+"_"+iMonth_vou);
			if(o!=null) accCloseM = (Map)o;
		}
		//核销标记判断
		boolean checkFlag = false;
		// vouCheckedM, built by getVouCheckedM, holds "1" for any voucher with a nonzero
		// written-off amount on some line.
		if(vouCheckedM!=null&&"1".equals(MapUtils.getString(vouCheckedM, cGUID,""))){
			checkFlag = true;
		}
		
		String cPosterGUID=MapUtils.getString(vouM,"cPosterGUID","");
		String cUserGUID = SessionHelper.getCurrentUserId();
		String GL_UnPostOthersVoucher = Prefer.get("GL_UnPostOthersVoucher");
		
		if(accCloseM!=null){
			msg = "【"+voucode+"】:本期已经结账,不能进行反记账!";
		}else if(vouM.get("iStatus").toString().equals("2")){
			msg = "【"+voucode+"】:已经禁用，不能进行反记账!";
		}else if("".equals(cPosterGUID)){
			msg = "【"+voucode+"】:没有记账，不能进行反记账!";
		}else if(!"system".equalsIgnoreCase(cPosterGUID)&&!cUserGUID.equalsIgnoreCase(cPosterGUID)&&"n".equalsIgnoreCase(GL_UnPostOthersVoucher)){
			msg = "【"+voucode+"】:不能反记账他人记账过的凭证!";
		}else if(checkFlag){
			msg = "【"+voucode+"】:已经核销，请先进行反核销后再进行反记账!";
		}
		
		return msg;
	}
	
	/** 
	 * 凭证反记账:cGUID 凭证guid
	 */
	private void unPostOneVoucher(String cGUID){		
		// Unposts first, then runs the before-cancel-write step on the default database service,
		// then logs. An exception from either of the first two steps prevents the log entry.
		Util.unPostVoucher(cGUID);
		BeforeWriteAccountService.beforeCancelWrite(DbSvr.getDbService(null));
		//写日志
		VouCommonTool.log("凭证管理", "unpost", "凭证反记账"+cGUID);
	}
	
	
	/**
	 * 单张反记账预检查
	 * @param paramM
	 *           cGUID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map unPostVoucherPre(Map paramM) {
		// Only runs the checks. msg is always present in the result, and is empty when the voucher
		// may be unposted.
		Map rtnM = new HashMap();
		
		String cGUID = paramM.get("cGUID").toString();
		
		String msg = checkUnPostVoucher(cGUID);
		rtnM.put("msg", msg);
		
		return rtnM;
	}
	
	/**
	 *  反记账一张凭证
	 *  cGUID:凭证guid
	 */
	@SuppressWarnings("unchecked")
	public Map unPostVoucher(Map paramM){
		Map rtnM = new HashMap();
		String cGUID = paramM.get("cGUID").toString();
		// Only the stored timestamp is read here. Unlike the batch loops, an empty stamp on one
		// side and a value on the other counts as a change and throws.
		String cTimeStamp = Util.getVoucherTimeStamp(cGUID);
		String cTimeStamp_temp = MapUtils.getString(paramM,"ctimestamp","");
		
		if(!cTimeStamp_temp.equalsIgnoreCase(cTimeStamp)){
			throw new CodeException("finance_gl_voucher.common.timestamp.change", new String[] {});
		}
		String msg = checkUnPostVoucher(cGUID);
		if(!msg.equals("")) {
			rtnM.put("msg", msg);
			return rtnM;
		}
		
		// Runs only after both the timestamp check and the rule check have passed.
		unPostOneVoucher(cGUID);
		//加载反记账后凭证
		Map voucher = Util.importPZ(cGUID,true,null);
		// importPZ may return null. The fill step runs only for a loaded voucher, and a null
		// voucher is still put in the result.
		if(voucher!=null){
			new ImportVouService().fillVouMap(cGUID,voucher);
		}
		rtnM.put("voucher", voucher);
		return rtnM;
	}
	
	/**
	 *   批量反记账凭证
	 * @param paramM
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map batchUnPostVoucher(Map paramM){
		long t1 = System.currentTimeMillis();
		
		Map rtnM = new HashMap();
		//获取传递过来的凭证guid的list
		Object oo = paramM.get("cGUIDArr");
		// Without cGUIDArr the method returns null rather than an empty result map.
		if(oo==null) return null;
		List<String> cGUIDArrList = (List<String>)oo;
		//获取时间戳
		Object o = paramM.get("idMap");
		Map idMap =  new HashMap();
		// idMap holds the timestamp each voucher had when the caller loaded it, under the key "a"
		// followed by the voucher id.
		if(o!=null) idMap = (Map)o;
		
		StringBuffer cGUIDLists = new StringBuffer("");
		List<String> cGUIDList = new ArrayList<String>();
		
		int sucNum=0;
		int failNum=0;
		// Caps the message text. Failures with failNum 0 through 9 are listed (ten lines), the
		// eleventh failure adds one ellipsis line, and later ones are only counted. Example: 14
		// failures give ten messages plus one ellipsis.
		int maxNote = 9;
		String msg ="";
		
		String GL_VouCodePrefix = Util.getCS(null,"GL_VouCodePrefix");
		String GL_VouCodeLength = Util.getCS(null,"GL_VouCodeLength");
		
		if(cGUIDArrList!=null&&cGUIDArrList.size()>0){
			for(int i=0;i<cGUIDArrList.size();i++){
				String cguid = cGUIDArrList.get(i);
				Map vouM = Util.getVoucherByGUID(cguid,null);
				
				String msg_temp = null;
				String ctimestamp = MapUtils.getString(vouM,"ctimestamp","");
				String ctimestamp_temp = MapUtils.getString(idMap,"a"+cguid,"");
				
				// The stamp check passes when either stamp is empty or both match ignoring case. A
				// deleted voucher has an empty stored stamp, so it reaches checkUnPostVoucher,
				// which reports the deletion.
				if("".equals(ctimestamp)||"".equals(ctimestamp_temp)||ctimestamp.equalsIgnoreCase(ctimestamp_temp)){
					msg_temp = checkUnPostVoucher(cguid);
				}else{
					String cVouCode = MapUtils.getString(vouM,"cCode","");
					cVouCode = Util.getFormatVouCode(cVouCode,GL_VouCodePrefix,GL_VouCodeLength);
					String voucode = MapUtils.getString(vouM,"cVouTypeCode","")+"-"+cVouCode;
					
					msg_temp = "【"+voucode+"】："+"有其他用户对当前凭证进行了操作,凭证数据或状态可能已被修改，请重新查询该凭证！";
				}
				
				if(msg_temp!=null&&!msg_temp.equals("")){
					if(failNum<=maxNote){
						msg +=msg_temp+"\n";
					}else if(failNum==maxNote+1){
						msg += "．．．．．．"+"\n";
					}
					failNum++;
					
				}else{
					// Passing ids are joined with commas here and split back below; blank pieces
					// from the trailing comma are dropped.
					cGUIDLists=cGUIDLists.append(cGUIDArrList.get(i).toString()).append(",");
					sucNum++;
				}
			}
		}
		rtnM.put("msg", msg);
		rtnM.put("sucNum", sucNum);
		
		// When nothing passed, msg and sucNum are returned at once, skipping the unpost call and
		// the timing output.
		if(cGUIDLists==null||"".equals(cGUIDLists.toString().trim())){
			return rtnM;
		}else{
			if(cGUIDLists.toString().trim().length()>0) {
				String[] cGUIDListSA = cGUIDLists.toString().split(",");
				if(cGUIDListSA!=null&&cGUIDListSA.length>0){
					for(String s :cGUIDListSA){
						if(s!=null&&s.trim().length()>0){
							cGUIDList.add(s);
						}
					}
				}
				
				// All passing vouchers are unposted in one Util call after every check has run.
				// This path calls neither the before-cancel-write step nor the logging used by
				// unPostOneVoucher.
				if(cGUIDList!=null&&cGUIDList.size()>0) Util.batchUnPostVoucher(cGUIDList);
			}
		}
		
		// The elapsed milliseconds and the current time go to standard output.
		System.out.println("批量反记账耗时："+(System.currentTimeMillis()-t1));
		System.out.println("现在时刻："+new Date());
		return rtnM;
		
	}
	
	/**
	 * 批量记账
	 * @param paramM
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map batchPostVoucher(Map paramM){
		long t1 = System.currentTimeMillis();
		
		Map rtnM = new HashMap();
		// cGUIDArr may be missing. Then no checks run, and the empty vouids list reaches the list
		// overload, which returns at once.
		List<String> guidList = (List<String>)paramM.get("cGUIDArr");
		String autoFlag =MapUtils.getString(paramM, "autoFlag","");
		String auditactflag = MapUtils.getString(paramM,"auditactflag","");
		Object o = paramM.get("idMap");
		Map idMap =  new HashMap();
		if(o!=null) idMap = (Map)o;

		// The same "system" poster rule as postVoucher applies when autoFlag is "true".
		String userId="true".equalsIgnoreCase(autoFlag)?"system":SessionHelper.getCurrentUserId();
		int sucNum=0;
		int failNum=0;
		
		String msg="";
		//要记账的凭证的guid
		List<String> vouids=new ArrayList<String>();
		
		String GL_VouCodePrefix = Util.getCS(null,"GL_VouCodePrefix");
		String GL_VouCodeLength = Util.getCS(null,"GL_VouCodeLength");
		
		if(guidList!=null&&guidList.size()>0){
			// Vouchers, closed periods, preferences and cash/bank flags are loaded once before the
			// loop and passed to checkPostVoucherForCircle for each id.
			Map vousM = getVousM(guidList);
			Map periodClosedM = getPeriodClosedM("GL");
			String GL_IsCasherSign = Prefer.get("GL_IsCasherSign");
			Map vouJsFlagM = getVouJsFlagM(guidList);
			String GL_IsFVAuditPrePost = Prefer.get("GL_IsFVAuditPrePost");
			String GL_IsFVoucherBreakNumber = Prefer.get("GL_IsFVoucherBreakNumber");
			
			
			Map initM = PeriodUtil.getPeriod();
			String iYear = initM.get("iYear").toString();
			String iMonth = initM.get("iMonth").toString();
			
			for(int i=0;i<guidList.size();i++){
				String cguid = guidList.get(i);
				// Each voucher is still read on its own here, but only to compare timestamps and
				// to format the stale-data message.
				Map vouM = Util.getVoucherByGUID(cguid,null);
				
				String msg_temp = null;
				String ctimestamp = MapUtils.getString(vouM,"ctimestamp","");
				String ctimestamp_temp = MapUtils.getString(idMap,"a"+cguid,"");
				//记账前校验时间戳，审核记账和批量自动记账除外
				if("true".equalsIgnoreCase(auditactflag)||"true".equalsIgnoreCase(autoFlag)||"".equals(ctimestamp)||"".equals(ctimestamp_temp)||ctimestamp.equalsIgnoreCase(ctimestamp_temp)){
					// The stamp check is skipped entirely when auditactflag or autoFlag is "true".
					// Otherwise it passes when either stamp is empty or both match ignoring case.
					msg_temp = checkPostVoucherForCircle(cguid,vousM,GL_VouCodePrefix,GL_VouCodeLength,
						iYear,iMonth,periodClosedM,GL_IsCasherSign,GL_IsFVAuditPrePost,GL_IsFVoucherBreakNumber,vouJsFlagM);
				}else{	
					String cVouCode = MapUtils.getString(vouM,"cCode","");
					cVouCode = Util.getFormatVouCode(cVouCode,GL_VouCodePrefix,GL_VouCodeLength);
					String voucode = MapUtils.getString(vouM,"cVouTypeCode","")+"-"+cVouCode;
					
					msg_temp = "【"+voucode+"】："+"有其他用户对当前凭证进行了操作,凭证数据或状态可能已被修改，请重新查询该凭证！";
				}
				
				if(msg_temp!=null&&!msg_temp.equals("")){
					// Every failure message is kept here, with no cap, unlike the unpost batch.
					msg +=msg_temp+"\n";
					failNum++;
					
				}else{
					vouids.add(guidList.get(i));
					sucNum++;
				}
			}
		}
		//批量记账
		batchPostVoucher(vouids,userId);
		
		// sucNum counts the vouchers that passed their checks and were handed to batch posting.
		rtnM.put("msg", msg);
		rtnM.put("sucNum", sucNum);
		
		System.out.println("批量记账耗时："+(System.currentTimeMillis()-t1));
		System.out.println("现在时刻："+new Date());
		return rtnM;
	}
	
	/**
	 * 全部记账
	 * @param paramM
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map postAllVou(Map paramM){
		long t1 = System.currentTimeMillis();
		
		Map rtnM = new HashMap();
		String msg ="";
		
		// An empty ly posts the current period through the ThisPeriod Util methods. A non-empty ly
		// switches every count, selection and posting call to the TPTM variants, which receive it
		// as an argument.
		String ly = MapUtils.getString(paramM, "ly", "");
		Map initM = PeriodUtil.getPeriod();
		String iYear = initM.get("iYear").toString();
		String iMonth = initM.get("iMonth").toString();
		
		//判断凭证是否断号
		String GL_IsFVoucherBreakNumber = Prefer.get("GL_IsFVoucherBreakNumber");
		// When gaps are not allowed, a gap in any voucher type of the current period stops the
		// whole run before anything is posted. The loop still checks the remaining types, but the
		// outcome is already fixed.
		if(GL_IsFVoucherBreakNumber.equals("n")||GL_IsFVoucherBreakNumber.equals("false")){
			//判断该凭证类型是否断号
			boolean breakFlag = false;
			List pzlxList = Util.getPzlx();
			if(pzlxList!=null&&pzlxList.size()>0) {
				for(int i=0;i<pzlxList.size();i++){
					String pzlx_temp = ((Map)pzlxList.get(i)).get("cGUID").toString();
					boolean b_temp = new VoucherValidateService().ifVoucherTypeBreak(iYear,iMonth,pzlx_temp);
					if(b_temp) breakFlag = true;
				}
			}
			if(breakFlag){
				msg = "凭证断号,请先整理凭证号！" ;
				rtnM.put("msg", msg);
				return rtnM;
			}
		}
		
		String userId = SessionHelper.getCurrentUserId();
		String nowPeriodVouNum = "";
		String unPostedVouNum = "";
		int successVouNum = 0;
		
		String GL_IsFVAuditPrePost = Prefer.get("GL_IsFVAuditPrePost");
		if("".equals(ly)){
			nowPeriodVouNum = Util.getAllYxVouNumOfThisPeriod(iYear,iMonth).get("vouNum").toString();
			// Here the audit preference is matched against "n"/"no" and "y"/"yes", ignoring case.
			// Any other value leaves the candidate list empty, so nothing is posted and sucNum
			// stays 0.
			if("n".equalsIgnoreCase(GL_IsFVAuditPrePost)||"no".equalsIgnoreCase(GL_IsFVAuditPrePost)){
				unPostedVouNum = Util.getUnPostedVouNumOfThisPeriod(iYear,iMonth);
			}else if("y".equalsIgnoreCase(GL_IsFVAuditPrePost)||"yes".equalsIgnoreCase(GL_IsFVAuditPrePost)){
				unPostedVouNum = Util.getUnPostedVouNumOfThisPeriodAudit(iYear,iMonth);
			}
			
			List<String> postAllVoucherGUIDL = new ArrayList<String>();
			if("n".equalsIgnoreCase(GL_IsFVAuditPrePost)||"no".equalsIgnoreCase(GL_IsFVAuditPrePost)){
				// Util returns the ids of the candidate vouchers; the audit variant is used when
				// audit before posting is required.
				postAllVoucherGUIDL = Util.postAllVoucherGUID(userId,iYear,iMonth);
			}else if("y".equalsIgnoreCase(GL_IsFVAuditPrePost)||"yes".equalsIgnoreCase(GL_IsFVAuditPrePost)){
				postAllVoucherGUIDL = Util.postAllVoucherGUIDAudit(userId,iYear,iMonth);
			}
			
			SessionHelper.getCurrentUserId();
			if(postAllVoucherGUIDL!=null&&postAllVoucherGUIDL.size()>0){
				unPostedVouNum = postAllVoucherGUIDL.size()+"";
			}else{
				unPostedVouNum = "0";
			}
			
			long t2 = System.currentTimeMillis();
			
			String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");//凭证号前缀
			String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");//固定宽度
			
			List<String> newPostAllVoucherGUIDL = new ArrayList<String>();
			if(postAllVoucherGUIDL!=null&&postAllVoucherGUIDL.size()>0){
				// Each candidate is rechecked against the preloaded maps. Failures are appended
				// with a CRLF and no cap; passes are collected for posting.
				Map vousM = getVousM(postAllVoucherGUIDL);
				Map periodClosedM = getPeriodClosedM("GL");
				//凭证现金流量是否复核
				String GL_IsCasherSign = Prefer.get("GL_IsCasherSign");//凭证现金流量标志是否需要复核
				Map vouJsFlagM = getVouJsFlagM(postAllVoucherGUIDL);
				
				for(String cguid : postAllVoucherGUIDL){
					String msg_temp = checkPostVoucher(null);
					msg_temp = checkPostVoucherForCircle(cguid,vousM,GL_VouCodePrefix,GL_VouCodeLength,
							iYear,iMonth,periodClosedM,GL_IsCasherSign,GL_IsFVAuditPrePost,GL_IsFVoucherBreakNumber,vouJsFlagM);
					
					if(msg_temp!=null&&!"".equals(msg_temp)){
						msg += msg_temp+"\r\n";
					}else{
						newPostAllVoucherGUIDL.add(cguid);
					}
				}
				
				if(newPostAllVoucherGUIDL.size()>0){
					successVouNum = newPostAllVoucherGUIDL.size();
					// Posts only the vouchers that passed, in one call; sucNum is the number
					// handed over.
					Util.postAllVoucher(userId,newPostAllVoucherGUIDL);
				}
			}
		}else{
			nowPeriodVouNum = Util.getAllYxVouNumOfTPTM(iYear,iMonth,ly).get("vouNum").toString();
			if("n".equalsIgnoreCase(GL_IsFVAuditPrePost)||"no".equalsIgnoreCase(GL_IsFVAuditPrePost)){
				unPostedVouNum = Util.getUnPostedVouNumOfTPTM(iYear,iMonth,ly);
			}else if("y".equalsIgnoreCase(GL_IsFVAuditPrePost)||"yes".equalsIgnoreCase(GL_IsFVAuditPrePost)){
				unPostedVouNum = Util.getUnPostedVouNumOfTPTMAudit(iYear,iMonth,ly);
			}
			
			List<String> postAllVoucherGUIDL = new ArrayList<String>();
			if("n".equalsIgnoreCase(GL_IsFVAuditPrePost)||"no".equalsIgnoreCase(GL_IsFVAuditPrePost)){
				postAllVoucherGUIDL = Util.postAllVoucherGUIDTPTM(userId,iYear,iMonth,ly);
			}else if("y".equalsIgnoreCase(GL_IsFVAuditPrePost)||"yes".equalsIgnoreCase(GL_IsFVAuditPrePost)){
				postAllVoucherGUIDL = Util.postAllVoucherGUIDTPTMAudit(userId,iYear,iMonth,ly);
			}
			
			SessionHelper.getCurrentUserId();
			if(postAllVoucherGUIDL!=null&&postAllVoucherGUIDL.size()>0){
				unPostedVouNum = postAllVoucherGUIDL.size()+"";
			}else{
				unPostedVouNum = "0";
			}
			
			List<String> newPostAllVoucherGUIDL = new ArrayList<String>();
			if(postAllVoucherGUIDL!=null&&postAllVoucherGUIDL.size()>0){
				Map vousM = getVousM(postAllVoucherGUIDL);
				
				String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");//凭证号前缀
				String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");//固定宽度

				Map periodClosedM = getPeriodClosedM("GL");
				//凭证现金流量是否复核
				String GL_IsCasherSign = Prefer.get("GL_IsCasherSign");//凭证现金流量标志是否需要复核
				Map vouJsFlagM = getVouJsFlagM(postAllVoucherGUIDL);
				
				for(String cguid : postAllVoucherGUIDL){
					String msg_temp = checkPostVoucherForCircle(cguid,vousM,GL_VouCodePrefix,GL_VouCodeLength,
							iYear,iMonth,periodClosedM,GL_IsCasherSign,GL_IsFVAuditPrePost,GL_IsFVoucherBreakNumber,vouJsFlagM);
					
					if(msg_temp!=null&&!"".equals(msg_temp)){
						msg += msg_temp+"\r\n";
					}else{
						newPostAllVoucherGUIDL.add(cguid);
					}
				}
				
				if(newPostAllVoucherGUIDL.size()>0){
					successVouNum = newPostAllVoucherGUIDL.size();
					// The ly branch ends with the TPTM variant of the posting call, taking only
					// the passing ids.
					Util.postAllVoucherOfTPTM(userId,newPostAllVoucherGUIDL);
				}
			}
			
		}
		
		rtnM.put("msg", msg);
		// vouNum is the count Util returned under vouNum for the period or ly, alongside sucNum
		// for those actually posted.
		rtnM.put("vouNum", nowPeriodVouNum);
		rtnM.put("sucNum", successVouNum);
		System.out.println("全部记账耗时："+(System.currentTimeMillis()-t1));
		System.out.println("现在时刻："+new Date());
		return rtnM;
	}
	
	/**
	 * 全部反记账
	 * @param paramM
	 * @return
	 */
	public Map unPostAllVou(Map paramM){
		long t1 = System.currentTimeMillis();
		
		Map rtnM = new HashMap();
		
		// Same ly switch as postAllVou: empty uses the current-period Util methods, otherwise the
		// TPTM variants.
		String ly = paramM.get("ly")==null?"":paramM.get("ly").toString();
		Map initM = PeriodUtil.getPeriod();
		String iYear = initM.get("iYear").toString();
		String iMonth = initM.get("iMonth").toString();
		String msg ="";
		int sucNum=0;
		int failNum=0;
		int maxNote = 9;
		
		String nowPeriodVouNum = "";
		
		List<Map> allPostedList = new ArrayList<Map>();
		List<String> allPostedLS = new ArrayList<String>();
		if("".equals(ly)){
			nowPeriodVouNum = Util.getAllYxVouNumOfThisPeriod(iYear,iMonth).get("vouNum").toString();
			allPostedList = Util.getAllPosted(iYear,iMonth);
		}else{
			nowPeriodVouNum = Util.getAllYxVouNumOfTPTM(iYear,iMonth,ly).get("vouNum").toString();
			allPostedList = Util.getAllPostedOfTPTM(iYear,iMonth,ly);
		}
		if(allPostedList!=null&&allPostedList.size()>0){
			for(Map m : allPostedList){
				// Rows without a non-blank cGUID are skipped, so they are never checked or
				// unposted.
				if(m.get("cGUID")!=null&&!"".equals(m.get("cGUID").toString().trim())) allPostedLS.add(m.get("cGUID").toString());
			}
		}
		
		List<String> cGUIDLists = new ArrayList<String>();
		if(allPostedLS!=null&&allPostedLS.size()>0){
			Map vousM = getVousM(allPostedLS);
			String GL_VouCodePrefix=Prefer.get("GL_VouCodePrefix");
			String GL_VouCodeLength=Prefer.get("GL_VouCodeLength");
			
			Map periodClosedM = getPeriodClosedM("GL");
			//获取到所有已经核销过了的
			Map vouCheckedM = getVouCheckedM(allPostedLS);
			
			// Each posted voucher is checked with the preloaded vouchers, closed periods and
			// write-off flags; the message cap works as in batchUnPostVoucher.
			for(int i=0;i<allPostedLS.size();i++){
				String msg_temp = checkUnPostVoucherForCircle(allPostedLS.get(i).toString(),vousM,GL_VouCodePrefix,GL_VouCodeLength,
						periodClosedM,vouCheckedM);
				
				if(msg_temp!=null&&!msg_temp.equals("")){
					if(failNum<=maxNote){
						msg +=msg_temp+"\n";
					}else if(failNum==maxNote+1){
						msg += "．．．．．．"+"\n";
					}
					failNum++;
					
				}else{
					if(allPostedLS.get(i).toString().trim().length()>0){
						cGUIDLists.add(allPostedLS.get(i).toString());
						sucNum++;
					}
				}
			}
		}
		rtnM.put("msg", msg);
		rtnM.put("vouNum", nowPeriodVouNum);
		rtnM.put("sucNum", sucNum);
		
		// Called even when no voucher passed, in which case the list is empty; the result map is
		// already filled above.
		Util.batchUnPostVoucher(cGUIDLists);
		
		System.out.println("全部反记账耗时："+(System.currentTimeMillis()-t1));
		System.out.println("现在时刻："+new Date());
		
		return rtnM;
	}

	/**
	 * Gathers in one map what a voucher write check needs: code prefix and width, the current
	 * period as initM, a closed-period lookup, voucher types, assist accounting, account
	 * structure, check parameters and an account id-to-code map.
	 */
	public Map getParamDataForVouWriteCheck(){
		Map p = new HashMap();
		//获取凭证的参数
		String GL_VouCodePrefix=Util.getCS(null,"GL_VouCodePrefix");//凭证号前缀
		String GL_VouCodeLength=Util.getCS(null,"GL_VouCodeLength");//固定宽度
		p.put("GL_VouCodePrefix", GL_VouCodePrefix);
		p.put("GL_VouCodeLength", GL_VouCodeLength);
		
		//会计期间
		Map<String, String> initM = PeriodUtil.getPeriod(); 
		p.put("initM", initM);
		
		//结账的会计期间信息
		Map accCloseMM = new HashMap();
		
		List<Map> accCloseLM = Util.getAllAcctCloseLM();
		if(accCloseLM!=null){
			for(Map m : accCloseLM){
				String iyear = MapUtils.getString(m,"iyear","");
				String imonth = MapUtils.getString(m,"imonth","");
				String csubsyscode = MapUtils.getString(m,"csubsyscode","");
				
				// Closed periods of every subsystem go in under iyear + "_" + imonth + "_" +
				// csubsyscode with value "1", so a consumer only needs a key lookup; a repeated
				// key simply stays "1".
				accCloseMM.put(iyear+"_"+imonth+"_"+csubsyscode, "1");
			}
		}
		p.put("accCloseMM", accCloseMM);
		
		VouQueryService vouQueryService = new VouQueryService();
		
		//凭证类型
		Map vouTypeMap = vouQueryService.getVouTypeMap();
		//辅助核算
		Map<String,List<Map>> acctAssistMap = vouQueryService.getAcctAssistMap();
		//科目体系的结构
		Map acctMap = vouQueryService.getAcctMap();
		//参数
		Map csMap = vouQueryService.getCSMapForVouCheck();
		
		p.put("vouTypeMap", vouTypeMap);
		p.put("acctAssistMap", acctAssistMap);
		p.put("acctMap", acctMap);
		p.put("csMap", csMap);
		
		Map acctIdCodeM = (new VouAcctService()).getAcctIdCodeM();
		p.put("acctIdCodeM", acctIdCodeM);
		
		return p;
	}
	
	@SuppressWarnings("unchecked")
	private Map getVousM(List<String> allPostedLS){
		// Maps each voucher row from Util.getVouList by its lowercase cguid column. A row without
		// cguid lands under the empty key, and a repeated id keeps the last row.
		Map rtn = new HashMap();
		List<Map> vouLM = Util.getVouList(allPostedLS);
		if(vouLM!=null){
			for(Map m : vouLM){
				String cguid = MapUtils.getString(m,"cguid","");
				rtn.put(cguid,m);
			}
		}
		
		return rtn;
	}
	
	@SuppressWarnings("unchecked")
	private Map getPeriodClosedM(String cSubSysCode){
		// Maps each closed-period row of the subsystem under year + "_" + month; both loop checks
		// look up the voucher's year and month in the same form.
		Map rtn = new HashMap();
		List<Map> pcLM = Util.getAccCloseState(cSubSysCode);
		if(pcLM!=null){
			for(Map m : pcLM){
				String key = MapUtils.getString(m, "iyear","") + "_" + MapUtils.getString(m,"imonth","");
				
				rtn.put(key, m);
			}
		}
		
		return rtn;
	}
	
	/**
	 * 获取所有已经核销过了的凭证
	 * @param allPostedLS
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map getVouCheckedM(List<String> allPostedLS){
		// Marks a voucher "1" when any of its lines has a nonzero icheckamt or icheckamt_f; one
		// such line is enough. A non-numeric amount makes Double.parseDouble throw
		// NumberFormatException.
		Map rtn = new HashMap();
		List<Map> voucherLine = Util.getVouLineCheckAMTList(allPostedLS);
		if ( voucherLine!=null) {
			for(int i=0;i<voucherLine.size();i++){
				Map vMap = voucherLine.get(i);
				if((vMap.get("icheckamt")!=null&&Double.parseDouble(vMap.get("icheckamt").toString())!=0)||
						(vMap.get("icheckamt_f")!=null&&Double.parseDouble(vMap.get("icheckamt_f").toString())!=0)){
					
					String cvouguid = MapUtils.getString(vMap,"cvouguid","");
					rtn.put(cvouguid, "1");
				}
			}
		}
		
		return rtn;
	}
	
	/**
	 * 获取含现金或银行科目分录的凭证
	 * @param allPostedLS
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map getVouJsFlagM(List<String> allPostedLS){
		// Marks a voucher "1" when any of its lines has icash or ibank equal to "1", reading
		// lowercase column names, unlike the per-voucher line query in checkPostVoucher.
		Map rtn = new HashMap();
		
		List<Map> voucherLine = Util.getVouLineJsFlagList(allPostedLS);
		if ( voucherLine!=null) {
			for(int i=0;i<voucherLine.size();i++){
				Map vlM = voucherLine.get(i);
				
				if((vlM.get("icash")!=null&&vlM.get("icash").toString().equals("1"))||
						(vlM.get("ibank")!=null&&vlM.get("ibank").toString().equals("1"))){
					
					String cvouguid = MapUtils.getString(vlM,"cvouguid","");
					rtn.put(cvouguid, "1");
				}
			}
		}
		
		return rtn;
	}
}
