/*
 * Turns incoming voucher data into general-ledger vouchers, either queued as draft rows or passed
 * to a full save. doService reads a list of case-insensitive maps and can auto-save each voucher,
 * with a business-lock check, a draft fallback and tax-voucher generation. saveVouToTempTable
 * reads TempVoucher beans and either drafts them or saves them through the draft mode of the CRUD
 * service. Both entry points reset the shared vouMainEsoList and vouLineEsoList fields, fill them
 * per voucher and execute them once after the loop, main rows before line rows. Voucher numbers
 * come from per-type number maps built by getAllVouTypeNoAndBreakNo, cached per period and
 * advanced through their tempSequenceNo entry.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.bm.BMUtil;
import com.meltavan.a6.finance.business.voucher.model.TempVoucher;
import com.meltavan.a6.finance.business.voucher.model.TempVoucherLine;
import com.meltavan.a6.finance.business.voucher.model.Voucher;
import com.meltavan.a6.finance.business.voucher.model.VoucherLine;
import com.meltavan.a6.finance.business.voucher.util.QueryUtil;
import com.meltavan.a6.finance.business.voucher.util.Tools;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.aos.fap.vo.VoucherVo;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.MS;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.DataMsgBus;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 存草稿服务
 * 
 */
public class TempSaveVouService extends SqlPlugin implements IService {

	/**
	 * SQL ids resolved through getSQLInfo for one main-table row and one line-table row per draft
	 * voucher.
	 */
	private String tempSaveVouMainSql = "tempSaveVou.saveVouMain";
	private String tempSaveVouLineSql = "tempSaveVou.saveVouLine";
	/**
	 * Shared by both entry points, which reassign these lists at their start, so an instance holds
	 * only the statements of its most recent call until they are executed at the end of that call.
	 */
	List<Eso> vouMainEsoList;

	List<Eso> vouLineEsoList;

	/**
	 * Set only by saveVouToTempTable, which queues and executes its statements through it;
	 * doService uses its own local connection instead.
	 */
	private DbSvr dbSvr = null;
	
	/**
	 * Builds the default voucher date for each voucher type, keyed "a"+type guid. The base date is
	 * the type's latest date in the current period, then the period's first date, then the login
	 * date. Rule "lastDate" uses that base; "lastVDate" prefers the type's value from
	 * vouTypeLastVDateMTS and falls back to the base; any other or null rule gives the login date.
	 * For example, under "lastVDate" with no entry for the type in either map and an empty first
	 * date, the result is the login date.
	 */
	private Map getDefautDateWithVTypeM(List<String> vouTypeList,Map vouTypeLastVDateMTP,Map vouTypeLastVDateMTS,String firstDateOfPeriod,String GL_VVoucherDateRegule,String loginDate) {
		Map rtn = new HashMap();
		// A null type list yields an empty map, so later lookups by "a"+guid return null.
		if (vouTypeList == null) return rtn;
		String newDate = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		for (String cVouTypeGUID : vouTypeList) {
			String lastVouDateOfTP = MapUtils.getString(vouTypeLastVDateMTP, "a"+cVouTypeGUID);
			if(lastVouDateOfTP == null || "".equals(lastVouDateOfTP))lastVouDateOfTP=firstDateOfPeriod;
			if(lastVouDateOfTP == null || "".equals(lastVouDateOfTP))lastVouDateOfTP=loginDate;
			
			if(GL_VVoucherDateRegule!=null && "lastDate".equalsIgnoreCase(GL_VVoucherDateRegule)){
				//月内该类凭证最大日期
				newDate = lastVouDateOfTP;
			}else if(GL_VVoucherDateRegule!=null && "lastVDate".equalsIgnoreCase(GL_VVoucherDateRegule)){
				//该系统或该类最大日期，如果为空，则用lastVouDateOfTP
				newDate = MapUtils.getString(vouTypeLastVDateMTS, "a" + cVouTypeGUID);
				if(newDate == null || "".equals(newDate))newDate=lastVouDateOfTP;
			}else{
				//默认登录日期
				newDate = loginDate;
			}
			
			rtn.put("a"+cVouTypeGUID, newDate);
		}
		return rtn;
	}
	
	 
	
	/**
	 * Maps each "a"+type key to the period map Util.getPeriod returns for its default date; a
	 * missing date is passed on as "".
	 */
	private Map getVtypeDefaultPeriodM(Map defautDateWithVTypeM) {
		Map rtn = new HashMap();
		if (defautDateWithVTypeM == null) return rtn;
		for(Object o:defautDateWithVTypeM.keySet()){
			String key = o.toString();
			String date = MapUtils.getString(defautDateWithVTypeM, key,"");
			Map periodM = Util.getPeriod(date);
			rtn.put(key, periodM);
		}
		return rtn;
	}	

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.meltavan.platform.core.serviceInf.IService#doService(java.lang.Object[])
	 */
	@SuppressWarnings("unchecked")
	public Object doService(Object... arg0) {
		// Start time, used only for the elapsed-time line printed before returning.
		long nowtime = System.currentTimeMillis();
		// Reset here so only this call's statements run at the end of it.
		vouMainEsoList = new ArrayList<Eso>();
		vouLineEsoList = new ArrayList<Eso>();
		Map rtnM = new HashMap();
		List<String> browseList = new ArrayList<String>();
		List<String> messages = new ArrayList<String>();
		// The caller reads "guids" and "message" from this map; the lists are filled in place
		// after being put, so every early return still carries them.
		rtnM.put("guids", browseList);
		rtnM.put("message", messages);
		
		//检查凭证系统存不存在，是否启用
		Map glsysState = Util.getAccState("GL");
		if(glsysState == null){
			messages.add("总账子系统未启用，不能生成凭证");
			return rtnM;
		}
		
		// arg0[0] must be a List of maps; a null or empty list returns the map with both lists
		// empty.
		if (arg0 == null || arg0[0] == null
				|| ((List<Map>) arg0[0]).size() == 0)
			return rtnM;
		List<NoCaseMap> voucherList = (List<NoCaseMap>) arg0[0];

		// Both flags are read from the first voucher only and then govern the whole batch.
		String autoSave = "false";
		String iexceptionway = "0";
		final List<VoucherVo> rtnVouVoList = new ArrayList<VoucherVo>();
		Map acctCurInfo = Util.getAllAcctCurInfo();
		// Reassigned for each voucher; vouTypeNoByPeriodM caches the number maps of explicitly
		// dated vouchers under "year_month", so a period is queried once per call.
		Map allVouTypeNoAndBreakNo = null;
		Map vouTypeNoByPeriodM = new HashMap();
		String GL_VCVoucherControl = Util.getCS("GL_VCVoucherControl");
		String GL_BreakNumAutoFillUp = Util.getCS("GL_BreakNumAutoFillUp");
		// Holds the system type of the last voucher that had a bill type; after the loop it
		// decides whether bill-voucher relations are sent.
		String cSysType_all = "";
		BigDecimal b0 = new BigDecimal("0");
		Timestamp timestamp = new Timestamp(new java.util.Date().getTime());
		String A6_BM_Bill_gl = Prefer.get("A6_BM_Bill_GL");
		DbSvr db = DbSvr.getDbService(null);
		
		String iYear = "";
		String iMonth = "";
		// When no current period is found, iYear and iMonth stay "", and the default dates then
		// fall back further.
		Map currPeriodM = db.queryIdFirstRow("vouInit.getCurrPeriod", new Object[0]);
		if (currPeriodM != null && currPeriodM.get("iyear") != null
				&& currPeriodM.get("imonth") != null) {
			iYear = currPeriodM.get("iyear").toString();
			iMonth = currPeriodM.get("imonth").toString();
		}
		
		// Ordered by inumber, so the first guid is the lowest-numbered type and serves as the
		// fallback for unknown types.
		String sql = "select cguid from gl_vouchertype order by inumber asc";
		List<Map> cVouTypeList = db.getListResult(sql, new Object[0]);
		if(cVouTypeList == null || cVouTypeList.size() == 0){
			messages.add("请先在基础数据中设置凭证字信息");
			return rtnM;
		}
		List<String> cVouTypes = new ArrayList<String>();
		for(Map m:cVouTypeList){
			String s = MapUtils.getString(m, "cguid","");
			if(!"".equals(s))cVouTypes.add(s);
		}
		if(cVouTypes.size() == 0){
			messages.add("请先在基础数据中设置凭证字信息");
			return rtnM;
		}
		String cFirstVouType = cVouTypes.get(0);
		
		String GL_VVoucherDateRegule = Prefer.get("GL_VVoucherDateRegule");
		String firstDateOfPeriod = Util.getFirstDateOfPeriod(iYear, iMonth);
		Util dbutil = new Util();
		// Both maps are keyed "a"+type guid, matching the keys used by getDefautDateWithVTypeM.
		Map vouTypeLastVDateMTP = dbutil.getVouTypeLastVDateMTP(iYear,iMonth,db);
		Map vouTypeLastVDateMTS = dbutil.getVouTypeLastVDateMTS(db);
		String loginDate = SessionHelper.getLoginDate();
		
		//key:a+vtypeguid,value:yyyy-mm-dd 每个凭证字的默认日期
		Map defautDateWithVTypeM = getDefautDateWithVTypeM(cVouTypes,vouTypeLastVDateMTP,vouTypeLastVDateMTS,firstDateOfPeriod,GL_VVoucherDateRegule,loginDate);
		//key:a+vtypeguid,value:{iyear,imonth} 每个凭证字的默认区间
		Map vtypeDefaultPeriodM = getVtypeDefaultPeriodM(defautDateWithVTypeM);
		//每个密号/断号区间 key:a+vTypeGUID,value:map{sequenceNo:maxno,breakNo:itemlist}
		Map allVouTypeNoAndBreakNoDefaultP  = getAllVouTypeNoAndBreakNoDefaultP(vtypeDefaultPeriodM);
  
		// These three lookups are keyed "a"+bill type or "a"+system type; the bill-type trantype
		// lookup falls back to the system-type one.
		Map sysTypeByBillTypeM = Util.getSysTypeByBillTypeM(db);
		Map tranTypeByBillTypeM = Util.getTranTypeByBillTypeM(db);
		Map tranTypeBySysTypeM = Util.getTranTypeBySysTypeM(db);
		// Records which trantype codes already had amtcontrol updated during this call.
		Map trantypeM = new HashMap();
		
		Map acctsAssistInfoM = Util.getAcctsAssistInfo(db);//凭证分录附加信息，key:accGuid+,value:List<Map>
		// genVAPRVou only generates tax vouchers when this version text contains "a6" and the TX
		// state below is non-null.
		String cProductVersion = db.getStringResult("select top 1 cDataVersion from co_versioninfo", new Object[0]);
		Map subsysState = Util.getAccState("TX");
		for (int i = 0; i < voucherList.size(); i++) {
			Voucher voucher = new Voucher();
			Map m = voucherList.get(i);
			String cVouTypeGUID = MapUtils.getString(m, "cvoutypeguid",""); 
			
			// An unknown or empty type guid is replaced in the map too, so the later
			// BeanUtils.populate copies the fallback type.
			if(!cVouTypes.contains(cVouTypeGUID)){
				cVouTypeGUID = cFirstVouType;
				m.remove("cvoutypeguid");
				m.put("cvoutypeguid", cVouTypeGUID);
			}
	
			if (i == 0) {
				autoSave = MapUtils.getString(m, "autosave", "");
				iexceptionway = MapUtils.getString(m, "iexceptionway", "0");//1放过；0不放过
			}
			
			String dVouDate = MapUtils.getString(m, "dvoudate", "");
			// dtrandate defaults to dvoudate; when dvoudate is empty both are replaced by the
			// default date below, even if a transaction date was supplied.
			String dTranDate = MapUtils.getString(m, "dtrandate", dVouDate);
			
			boolean vouDateNullFlag = false;
			// Same date rule as getDefautDateWithVTypeM, computed inline for this type; the flag
			// makes the period and voucher numbers come from the precomputed per-type defaults.
			if("".equals(dVouDate)){
				//凭证日期空，按凭证日期规则取默认日期
				vouDateNullFlag = true;
				String newDate = "";
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				
				String lastVouDateOfTP = MapUtils.getString(vouTypeLastVDateMTP, "a"+cVouTypeGUID);
				if(lastVouDateOfTP == null || "".equals(lastVouDateOfTP))lastVouDateOfTP=firstDateOfPeriod;
				if(lastVouDateOfTP == null || "".equals(lastVouDateOfTP))lastVouDateOfTP=loginDate;
				
				if(GL_VVoucherDateRegule!=null && "lastDate".equalsIgnoreCase(GL_VVoucherDateRegule)){
					//月内该类凭证最大日期
					newDate = lastVouDateOfTP;
				}else if(GL_VVoucherDateRegule!=null && "lastVDate".equalsIgnoreCase(GL_VVoucherDateRegule)){
					//该系统或该类最大日期，如果为空，则用lastVouDateOfTP
					newDate = MapUtils.getString(vouTypeLastVDateMTS, "a" + cVouTypeGUID);
					if(newDate == null || "".equals(newDate))newDate=lastVouDateOfTP;
				}else{
					//默认登录日期
					newDate = loginDate;
				}
				dVouDate = newDate;
				dTranDate = newDate;
			}
			
			//检查日期格式
			Pattern p = Pattern.compile("^\\d{1,4}-\\d{1,2}-\\d{1,2}$");// 验证yyyy-MM-dd日期格式的正则表达式
			Matcher mc = p.matcher(dVouDate);
			if (!mc.find()) {
				throw new CodeException(
						"finance_gl_voucher_fap.dvoudateformat",
						new String[] { "凭证" });
			}
			mc = p.matcher(dTranDate);
			if (!mc.find()) {
				throw new CodeException(
						"finance_gl_voucher_fap.dvoudateformat",
						new String[] { "凭证业务日期" });
			}
			// Formats the current time as " HH:mm:ss" with a leading space, so appending it to the
			// date gives the "date time" text Timestamp.valueOf requires.
			SimpleDateFormat sdf2 = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
			sdf2.applyPattern(" HH:mm:ss");
			//补时分秒
			m.put("dvoudate", Timestamp.valueOf(dVouDate + sdf2.format(new java.util.Date())));
			m.put("dtrandate", Timestamp.valueOf(dTranDate + sdf2.format(new java.util.Date())));
			
			String iVouYear = "";
			String iVouMonth = "";
			Map vouPeriodM = null;
			// An explicit date gets its own period; a defaulted date reuses the period precomputed
			// for this voucher type.
			if(!vouDateNullFlag)vouPeriodM = Util.getPeriod(dVouDate);
			else vouPeriodM = MapUtils.getMap(vtypeDefaultPeriodM, "a"+cVouTypeGUID);
			// Throwing here leaves before executeAllEso, so draft statements queued for earlier
			// vouchers in this call are never executed.
			if (vouPeriodM == null || vouPeriodM.get("iyear") == null
					|| vouPeriodM.get("imonth") == null) {
				throw new CodeException("finance_gl_voucher.save.period1", new String[0]);
			}
			iVouYear = vouPeriodM.get("iyear").toString();
			iVouMonth = vouPeriodM.get("imonth").toString();
			
			//获取凭证密号和断号断号信息
			if(vouDateNullFlag)allVouTypeNoAndBreakNo = MapUtils.getMap(allVouTypeNoAndBreakNoDefaultP, "a"+cVouTypeGUID);
			else {
				allVouTypeNoAndBreakNo = MapUtils.getMap(vouTypeNoByPeriodM, iVouYear+"_"+iVouMonth);
				if(allVouTypeNoAndBreakNo == null){
					allVouTypeNoAndBreakNo = getAllVouTypeNoAndBreakNo(iVouYear, iVouMonth);
					vouTypeNoByPeriodM.put(iVouYear+"_"+iVouMonth, allVouTypeNoAndBreakNo);
				}
			}
			
			String cBillType = MapUtils.getString(m, "cbilltype", "");
			String cSysType = "";
			if (!"".equals(cBillType)) {
				// cSysType_all is overwritten by each voucher that has a bill type, so only the
				// last one counts after the loop.
				cSysType = MapUtils.getString(sysTypeByBillTypeM, "a"+cBillType);
				cSysType_all = cSysType;
			}

			// cbilllist holds bill guid strings; billTimeStampList is parallel to it by index and
			// may be shorter or absent.
			List<String> billList = (List<String>) m.get("cbilllist");
			List<String> billTimeStampList = new ArrayList<String>();
			Object to = m.get("billTimeStampList");
			if (to != null) {
				billTimeStampList = (List<String>) to;
			}
			List<Map> billListM = new ArrayList<Map>();
			String iTranType = "";	
			if (!"".equals(cBillType)) {
				iTranType = MapUtils.getString(tranTypeByBillTypeM, "a"+cBillType);
				if (iTranType == null || "".equals(iTranType)) {
					iTranType = MapUtils.getString(tranTypeBySysTypeM, "a" + cSysType);
				}
			}
			String fitamount = MapUtils.getString(m, "fitamount", "0");
			// amtcontrol becomes 1 when fitamount is "1" and null otherwise; because trantypeM
			// marks the code, only the first voucher with a given trantype decides its value in a
			// call.
			if(iTranType != null && !"".equals(iTranType)){
				//每种业务类型只更新一次amtcontrol
				if(trantypeM.get(iTranType) == null){
					if("1".equals(fitamount))db.update("update gl_trantype set amtcontrol="+fitamount+" where ccode="+iTranType, new Object[0]);
					else db.update("update gl_trantype set amtcontrol=null where ccode="+iTranType, new Object[0]);
					trantypeM.put(iTranType, "1");
				}	
			}
			// cbills joins bill guids with commas, appending "_"+timestamp only when a trantype
			// exists and the stamp is non-empty. For example, bills A and B with stamps "t1" and
			// "" give "A_t1,B". billListM gets a map per bill only when a trantype exists.
			String cbills = "";
			StringBuffer sbcbills = new StringBuffer("");
			if(billList != null && billList.size()>0){
				int index = -1;
				for (String s : billList) {
					index += 1;
					sbcbills = sbcbills.append(s);
					
					if(iTranType != null && !"".equals(iTranType)){
						Map billMap = new HashMap();
						billMap.put("billTypeCode", iTranType);
						billMap.put("billGUID", s);
						String billTimeStamp = index < billTimeStampList.size() ? billTimeStampList.get(index) : null;
						if(billTimeStamp != null && !"".equals(billTimeStamp)){
							billMap.put("billTimeStamp",
									 billTimeStamp);
							sbcbills = sbcbills.append("_").append(billTimeStamp);
						}
						
						billListM.add(billMap);
					}

					sbcbills = sbcbills.append(",");
				}
				cbills = sbcbills.toString();
				if (cbills.endsWith(","))
					cbills = cbills.substring(0, cbills.length() - 1);
			}
			// Renamed so populate sees the key "billlist" instead of "cbilllist".
			m.remove("cbilllist");
			m.put("billlist", billList);
			String cVouGUID = null;
			// A guid is made up front only for drafts; auto-saved vouchers take the guid that
			// saveVou returns.
			if(!"true".equalsIgnoreCase(autoSave)){
				cVouGUID = SimpleKey.getInstance().genKey();
			}
			
			try {
				// Copies matching map keys onto Voucher properties; reflection errors are printed
				// and ignored, so the bean may be only partly filled.
				BeanUtils.populate(voucher, m);
			} catch (IllegalAccessException e2) {
				e2.printStackTrace();
			} catch (InvocationTargetException e2) {
				e2.printStackTrace();
			}
			voucher.setBillList(billListM);
			if (iTranType != null && !"".equals(iTranType)){
				voucher.setItrantype(iTranType);
				voucher.setCsystype(cSysType);
			}
			List<NoCaseMap> vouLineListNCMap = (List<NoCaseMap>) m.get("voulinelist");
			List<VoucherLine> vouLines = new ArrayList<VoucherLine>();
			BigDecimal idebittotal = new BigDecimal("0.0");
			BigDecimal icredittotal = new BigDecimal("0.0");
			if (vouLineListNCMap != null && vouLineListNCMap.size() > 0) {
				// Before each line is populated, its assists map (keyed by item type guid) is
				// spread into the line under each configured type's lowercased id field name, so
				// populate can set those fields; types with no or empty value are skipped.
				for (NoCaseMap ncm : vouLineListNCMap) {
					//辅助核算明细处理
					String cacctguid = MapUtils.getString(ncm, "cacctguid", "");
					Map assistsm = ncm.get("assists")==null?null:(Map)ncm.get("assists");
					if(!"".equals(cacctguid) && assistsm!=null && assistsm.keySet()!=null && assistsm.keySet().size()>0){
						List<Map> assistTypesm = (List<Map>)MapUtils.getObject(acctsAssistInfoM, "a"+cacctguid);
						if(assistTypesm!=null && assistTypesm.size()>0){
							for(Map mm : assistTypesm){
								String cacctitemtypeguid = MapUtils.getString(mm, "cacctitemtypeguid","");
								String cidfieldname = MapUtils.getString(mm, "cidfieldname", "");
								if(!"".equals(MapUtils.getString(assistsm, cacctitemtypeguid,""))){
									ncm.put(cidfieldname.toLowerCase(), MapUtils.getString(assistsm, cacctitemtypeguid));
								}
							}
						}
					}
					VoucherLine vl = new VoucherLine();
					try {
						BeanUtils.populate(vl, ncm);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					String debitAmt = "0.00";
					String creditAmt = "0.00";
					String debitAmt_F = "0.00";
					String creditAmt_F = "0.00";
					String debitQty = "0.00";
					String creditQty = "0.00";
					String currate = "1";
					String unitPrice = "0.00";
					String cdirection = MapUtils.getString(ncm, "cdirection","");
					BigDecimal ilineamt = null;
					// The line amount is iamt rounded to two places HALF_UP, for example "12.345"
					// becomes 12.35; an empty iamt gives 0.00.
					if(!"".equals(MapUtils.getString(ncm, "iamt",""))){
						String iamt = MapUtils.getString(ncm, "iamt","0.00");
						ilineamt = new BigDecimal(MapUtils.getString(ncm, "iamt","0.00")).setScale(2,   BigDecimal.ROUND_HALF_UP);
					}else{
						ilineamt = new BigDecimal("0.00").setScale(2,   BigDecimal.ROUND_HALF_UP);
					}
					String slineamt = ilineamt.toString();
					// Any direction other than CREDIT, empty included, is treated as debit.
					if (!"CREDIT".equalsIgnoreCase(cdirection)) {
						debitAmt = slineamt;
						idebittotal = idebittotal.add(new BigDecimal(debitAmt));
						creditAmt = "0.00";
						//外币处理
						if(b0.compareTo(new BigDecimal(MapUtils.getString(ncm, "icurrate","0"))) != 0)
							currate = MapUtils.getString(ncm, "icurrate","1");
						// The two comparisons together mean the rate equals 1 numerically, so
						// "1.00" also counts; then the foreign amount equals the local one,
						// otherwise iamt_f is used. For example, rate "6.5" with iamt_f "10" gives
						// a foreign debit of "10".
						if(new BigDecimal(currate).compareTo(new BigDecimal("1"))<=0 && new BigDecimal(currate).compareTo(new BigDecimal("1"))>=0){
							debitAmt_F = debitAmt;
							creditAmt_F = "0.00";
						}else{
							debitAmt_F = MapUtils.getString(ncm, "iamt_f","0.00");
							creditAmt_F = "0.00";
						}		
						
						debitQty = MapUtils.getString(ncm, "inum","0.00");
					} else {
						creditAmt = slineamt;
						icredittotal = icredittotal.add(new BigDecimal(creditAmt));
						debitAmt = "0.00";
						
						//外币处理
						if(b0.compareTo(new BigDecimal(MapUtils.getString(ncm, "icurrate","0"))) != 0)
							currate = MapUtils.getString(ncm, "icurrate","1");
						if(new BigDecimal(currate).compareTo(new BigDecimal("1"))<=0 && new BigDecimal(currate).compareTo(new BigDecimal("1"))>=0){
							creditAmt_F = creditAmt;
							debitAmt_F = "0.00";
						}else{
							creditAmt_F = MapUtils.getString(ncm, "iamt_f","0.00");
							debitAmt_F = "0.00";
						}
						creditQty = MapUtils.getString(ncm, "inum","0.00");
					}
					unitPrice = MapUtils.getString(ncm, "iprice","0.00");
					 
					vl.setIdebitamt(debitAmt);
					vl.setIcreditamt(creditAmt);
					// Written back into the line map because the same maps are sent to the
					// business-lock check as "pzgrid".
					ncm.put("debit", debitAmt);
					ncm.put("credit", creditAmt);
					vl.setIdebitamt_f(debitAmt_F);
					vl.setIcreditamt_f(creditAmt_F);

					vl.setIdebitqty(debitQty);
					vl.setIcreditqty(creditQty);
					vl.setIunitprice(unitPrice);
					vl.setIcurrate(currate);
					// Currency comes from the account's currency info keyed "a"+account guid;
					// lines without an account leave it unset.
					if (!"".equals(MapUtils.getString(ncm,
							"cacctguid", ""))) {
						vl.setCcurguid(MapUtils.getString(acctCurInfo, "a"+MapUtils.getString(
								ncm, "cacctguid")));
					}
					vouLines.add(vl);
				}
			}
			
			// Totals are sums of the rounded line amounts on each side.
			voucher.setIdebittotal(idebittotal.toString());
			voucher.setIcredittotal(icredittotal.toString());
			voucher.setVoucherLine(vouLines);
			// Drafts report their pregenerated guid right away; auto-saved vouchers are reported
			// only after a successful save.
			if(!"true".equalsIgnoreCase(autoSave)){
				browseList.add(cVouGUID);
				voucher.setCguid(cVouGUID);
			}
			voucher.setCvoutypeguid(cVouTypeGUID);
			if("true".equalsIgnoreCase(autoSave)){
				//自动保存
				if(billListM != null && billListM.size()>0)voucher.setBillList(billListM);
				else voucher.setBillList(null);
				voucher.setCcreatorguid(SessionHelper.getCurrentUserId());
				voucher.setIstatus(1);
				
				//业务锁判断
				BMUtil util = new BMUtil();
				DataMsgBus bus = new DataMsgBus();
				// With the bill lock preference "y", a lock error adds its message and skips this
				// voucher entirely through continue.
				if("y".equalsIgnoreCase(A6_BM_Bill_gl)){
					bus.send("cbuscode", "gl");
					bus.send("dBillDataBMUsed", voucher.getDvoudate());
					bus.send("listname", "pzgrid");
					bus.send("pzgrid", vouLineListNCMap);
					Map result = util.checkBill(db, null, bus);
					if(result != null && result.get("error") != null){
						messages.add(MapUtils.getString(result, "error"));
						continue;
					}
				}
				
				// A non-empty "msg" means the save failed. With iexceptionway "1" the voucher is
				// retried as a draft with status 0 in "tempSave" mode; otherwise the message is
				// reported and nothing is saved.
				Map rtnMM = new VouCrudExcludeRService().saveVou(voucher, "save");
				if(rtnMM != null && !"".equals(MapUtils.getString(rtnMM, "msg", ""))){
					if("1".equals(iexceptionway)){
						//放过，直接存草稿
						voucher.setIstatus(0);
						rtnMM = new VouCrudExcludeRService().saveVou(voucher, "tempSave");
						if(rtnMM != null && "".equals(MapUtils.getString(rtnMM, "msg", ""))){
							String successGUID = MapUtils.getString(rtnMM, "cVouGUID", "");
							if (!"".equals(successGUID)){
								VoucherVo vvo = new VoucherVo();
								vvo.setcGuid(successGUID);
								vvo.setcSysCode(voucher.getCsystype());
								vvo.setcBillTypeGuid(voucher.getItrantype());
								String[] cvoubillsArray = new String[0];
								vvo.setcBillList(billList);
								vvo.setAutoSave(true);
								rtnVouVoList.add(vvo);
								browseList.add(successGUID);
							}
						}else if(rtnMM != null && !"".equals(MapUtils.getString(rtnMM, "msg", ""))){
							messages.add(MapUtils.getString(rtnMM, "msg"));
						}
					}else{
						messages.add(MapUtils.getString(rtnMM, "msg"));
					}
				}else{
					// On success, the lock book entry is added when locking is on, tax vouchers
					// are generated, and the voucher is queued for bill-voucher relation after the
					// loop.
					String successGUID = MapUtils.getString(rtnMM, "cVouGUID", "");
					if (!"".equals(successGUID)){
						if("y".equalsIgnoreCase(A6_BM_Bill_gl))
							util.addBMBook(db, bus);
						//生成进项、销项税凭证
						Map vaprRtnM = genVAPRVou(successGUID, cProductVersion, subsysState, db);
						if(vaprRtnM != null){
							Object vaprO = vaprRtnM.get("errors");
							if(vaprO!=null){
								List<String> ls = (List<String>)vaprO;
								// At most the first 500 tax-voucher errors are joined, one per
								// line, into a single message.
								int size = 500;
								if(ls.size()<500) size = ls.size();
								StringBuilder sb=new StringBuilder();  
								for(int ii=0;ii<size;ii++){
									sb.append(ls.get(ii)).append("\r\n");
								}
								if(sb.length()>0) messages.add(sb.toString());
							}
						}
						
						VoucherVo vvo = new VoucherVo();
						vvo.setcGuid(successGUID);
						vvo.setcSysCode(voucher.getCsystype());
						vvo.setcBillTypeGuid(voucher.getItrantype());
						String[] cvoubillsArray = new String[0];
						vvo.setcBillList(billList);
						vvo.setAutoSave(true);
						rtnVouVoList.add(vvo);
						browseList.add(successGUID);
					}
				}
				
				
				
			}else{
				// Draft path: the voucher is described to a map, keys are lowercased, and every
				// key containing "date" is parsed as yyyy-MM-dd into a Timestamp; empty date
				// values are dropped. Parsing reads only the leading date text, so any time part
				// is lost.
				Map<String, Object> param = new HashMap<String, Object>();
				try {
					param = (Map) BeanUtils.describe(voucher);
					Map paramLowerCase = new HashMap();
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 对时间日期做个定义
					Date date = null;
					if (param != null && param.keySet() != null) {
						for (String key : param.keySet()) {
							Object paramValue = param.get(key);
							if (key.toLowerCase().indexOf("date") != -1) {
								if (paramValue != null && !"".equals(paramValue.toString())) {
									String s = paramValue.toString();
									try {
										date = sdf.parse(s);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									Timestamp ts = new Timestamp(date.getTime());
									paramLowerCase.put(key.toLowerCase(), ts);
								}
							} else {
								paramLowerCase.put(key.toLowerCase(), paramValue);
							}
						}
					}
					param = paramLowerCase;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				// Populating a fresh Voucher and describing it again turns the converted values
				// back into the bean's property form before cbills is added.
				Voucher vou = new Voucher();
				try {
					BeanUtils.populate(vou, param);
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}
				
				try {
					param = (Map) BeanUtils.describe(vou);
					param.put("cbills", cbills);
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
				param.put("dadddate", new Timestamp(new java.util.Date().getTime()).toString());// 操作时间
				// The new number is tempSequenceNo+1. With fill-up "y" and fixed-max "n" it moves
				// forward until it hits a gap or passes sequenceNo. For example, sequenceNo 5,
				// gaps 2 and 4 and tempSequenceNo 1 give 2, then 4, then 6. Writing it back makes
				// the next voucher of this type and period continue from it.
				if(!"".equals(cVouTypeGUID) && allVouTypeNoAndBreakNo.get("a"+cVouTypeGUID) != null){
					Map vouTM = (Map)allVouTypeNoAndBreakNo.get("a"+cVouTypeGUID);
					String sequenceNo = MapUtils.getString(vouTM, "sequenceNo", "0");
					List<String> breakNo = (List<String>)vouTM.get("breakNo");
					String tempSequenceNo = MapUtils.getString(vouTM, "tempSequenceNo", "0");
					
					int newVouCode = Integer.parseInt(tempSequenceNo)+1;
					//自动填补断号时，取下一个断号作为凭证号
					if("y".equalsIgnoreCase(GL_BreakNumAutoFillUp)
							&& "n".equalsIgnoreCase(GL_VCVoucherControl)){
						while(newVouCode <= Integer.parseInt(sequenceNo) && !breakNo.contains(newVouCode+"")){
							newVouCode += 1;
						}
					}
					vouTM.put("tempSequenceNo", newVouCode+"");
					param.put("ccode", newVouCode);//凭证号
				}
				db.getSQLInfo(tempSaveVouMainSql).getEso(param);
				// Queued only; executed with every other main row after the loop.
				vouMainEsoList.add(db.getSQLInfo(tempSaveVouMainSql).getEso(param));

				List<VoucherLine> voucherLineList = voucher.getVoucherLine();
				if (voucherLineList != null && voucherLineList.size() > 0) {
					int iRows = 1;
					// Each line goes through the same describe and lowercase step as the header;
					// numeric fields listed below become Double when non-empty, and dates become
					// Timestamps.
					for (VoucherLine voucherLine : voucherLineList) {
						Map<String, Object> paramLine = new HashMap<String, Object>();
						try {
							paramLine = (Map) BeanUtils.describe(voucherLine);
							Map paramLineLowerCase = new HashMap();
							DateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");// 对时间日期做个定义
							Date date = null;
							if (paramLine != null && paramLine.keySet() != null) {
								Set s = paramLine.keySet();
								for (String key : paramLine.keySet()) {
									Object lineValue = paramLine.get(key);
									if (key.toLowerCase().indexOf("date") != -1) {
										if(lineValue!=null && !"".equals(lineValue.toString())){
											String s1 = lineValue.toString();
											try {
												date = sdf.parse(s1);
											} catch (ParseException e) {
												e.printStackTrace();
											}
											Timestamp ts = new Timestamp(date
													.getTime());
											paramLineLowerCase.put(key
													.toLowerCase(), ts);
										}
									}else if(key.toLowerCase().equals("icurrate")){
										String icurrate = MapUtils.getString(paramLine, "icurrate","").toLowerCase();
										if(!"".equals(icurrate))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icurrate));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("icheckamt_f")){
										String icheckamt_f = MapUtils.getString(paramLine, "icheckamt_f","").toLowerCase();
										if(!"".equals(icheckamt_f))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icheckamt_f));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("icheckamt")){
										String icheckamt = MapUtils.getString(paramLine, "icheckamt","").toLowerCase();
										if(!"".equals(icheckamt))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icheckamt));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("idebitqty")){
										String idebitqty = MapUtils.getString(paramLine, "idebitqty","").toLowerCase();
										if(!"".equals(idebitqty))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(idebitqty));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("icreditqty")){
										String icreditqty = MapUtils.getString(paramLine, "icreditqty","").toLowerCase();
										if(!"".equals(icreditqty))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icreditqty));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("idebitamt_f")){
										String idebitamt_f = MapUtils.getString(paramLine, "idebitamt_f","").toLowerCase();
										if(!"".equals(idebitamt_f))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(idebitamt_f));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("idebitamt")){
										String idebitamt = MapUtils.getString(paramLine, "idebitamt","").toLowerCase();
										if(!"".equals(idebitamt))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(idebitamt));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("icreditamt_f")){
										String icreditamt_f = MapUtils.getString(paramLine, "icreditamt_f","").toLowerCase();
										if(!"".equals(icreditamt_f))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icreditamt_f));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("icreditamt")){
										String icreditamt = MapUtils.getString(paramLine, "icreditamt","").toLowerCase();
										if(!"".equals(icreditamt))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icreditamt));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("iunitprice")){
										String iunitprice = MapUtils.getString(paramLine, "iunitprice","").toLowerCase();
										if(!"".equals(iunitprice))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(iunitprice));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else if(key.toLowerCase().equals("icashflowamt")){
										String icashflowamt = MapUtils.getString(paramLine, "icashflowamt","").toLowerCase();
										if(!"".equals(icashflowamt))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icashflowamt));
										else paramLineLowerCase.put(key.toLowerCase(), lineValue);
									}
									else {
										paramLineLowerCase.put(key
												.toLowerCase(), lineValue);
									}
								}
							}
							paramLine = paramLineLowerCase;
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						VoucherLine vouLine = new VoucherLine();
						try {
							BeanUtils.populate(vouLine, paramLine);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						// Each line row gets its own guid, the draft's guid as its parent, and a
						// 1-based row number in list order.
						paramLine.put("cguid", SimpleKey.getInstance().genKey());// 凭证分录guid
						paramLine.put("cvouguid", cVouGUID);// 凭证guid
						paramLine.put("irows", iRows++);// 行号
						vouLineEsoList.add(db.getSQLInfo(tempSaveVouLineSql)
								.getEso(paramLine));
					}
				}
				
			}
		}
	
		// Main rows are inserted before line rows, and all of them only after every voucher was
		// processed.
		db.executeAllEso(vouMainEsoList);
		db.executeAllEso(vouLineEsoList);
		
		// Relations go out only when the last seen system type is non-empty and not GL and at
		// least one voucher was auto-saved.
		if(cSysType_all != null && !"".equals(cSysType_all)  && rtnVouVoList != null && rtnVouVoList.size()>0 && !"GL".equalsIgnoreCase(cSysType_all)){
			MS listeners = new MS(
					"AOS.FAP.SaveBillVouRelation");
			listeners.doService(new Object[]{rtnVouVoList});
		}
		
		
		
		
		System.out.println("凭证保存服务占用时间："+(System.currentTimeMillis() - nowtime));
		return rtnM;
	}
	
	/**
	 * Regenerates the input and output tax vouchers for a saved voucher and returns any errors
	 * under "errors". It returns an empty map when the version lacks "a6" (any case), TX is not
	 * enabled, or the guid is empty. Existing tax vouchers are deleted first; if the delete
	 * reports a message, that message is the only error and nothing is generated.
	 */
	public Map genVAPRVou(String cguid,String cProductVersion,Map subsysState,DbSvr db){
		Map rtnM = new HashMap();
		if(cProductVersion == null || cProductVersion.toLowerCase().indexOf("a6")==-1 ||
				subsysState == null || cguid == null || "".equals(cguid))
			return rtnM;//版本不是a6版或者TX子系统未启用，不生成进项、销项税凭证

		List<String> l = new ArrayList<String>();
		//先删除该凭证已生成的进项、销项税凭证，然后再重新生成
		Map delRtnM = GenVAPRVouService.getInstance().delVAPRVou(cguid);
		if(delRtnM != null && !"".equals(MapUtils.getString(delRtnM, "msg", ""))){
			l.add(MapUtils.getString(delRtnM, "msg", ""));
		}else{
			// Input tax is generated before output tax, and errors from both are combined in that
			// order.
			Map vapRtnM = genVAPRVou(cguid,db,"进项", "TX_PaymentVoucher","finance_gl_voucher_genvaprvou.getvapvouline", "finance_gl_voucher_genvaprvou.queryPVForImport");
			Map varRtnM = genVAPRVou(cguid,db,"销项", "TX_ReceivingVoucher","finance_gl_voucher_genvaprvou.getvarvouline", "finance_gl_voucher_genvaprvou.queryRVForImport");
			if(vapRtnM != null){
				Object vapO = vapRtnM.get("errors");
				if(vapO!=null){
					List<String> vapErrors = (List<String>)vapO;
					l.addAll(vapErrors);
				}
			}
			if(varRtnM != null){
				Object varO = varRtnM.get("errors");
				if(varO!=null){
					List<String> varErrors = (List<String>)varO;
					l.addAll(varErrors);
				}
			}
		}
		
		if(l.size()>0)
			rtnM.put("errors", l);

		return rtnM;
	}
	
	/**
	 * Asks the split service for rows of the chosen tax table, output for "销项" and input
	 * otherwise, marks each row with iDataSource "2" and imports them; an empty or null split
	 * result gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	private Map genVAPRVou(String cguid,DbSvr db, String billType, String tableName,String vsqlId,String prsqlId){
		Map rtnM = new HashMap();
		List<Map> list_split = new ArrayList<Map>();
		MS listeners = new MS(
				"AOS.FAP.AutoSplitGLVoucher.GL_Service");
		if("销项".equals(billType)){
			list_split = (List<Map>)listeners.doService(new Object[] { cguid,
				"TX_ReceivingVoucher" });
		}else{
			list_split = (List<Map>)listeners.doService(new Object[] { cguid,
					"TX_PaymentVoucher" });
		}
		
		if(list_split != null && list_split.size()>0){
			for(Map o:list_split){
				o.put("iDataSource", "2");
			}
			GenVAPRVouService importSvr = GenVAPRVouService.getInstance(tableName, "false",db);
			List<String> errors = importSvr.importData(list_split);
			rtnM.put("errors", errors);
		}
		return rtnM;
	}

	
	
	/**
	 * Adds the period of each row's dVouDate and a new cGUID to every row in place and returns the
	 * same list.
	 */
	private List<Map> dealResult(List<Map> result)
	{
		DbSvr db = DbSvr.getDbService(null);
		for(Map m: result)
		{
			m.putAll(getTimeMap(db, m.get("dVouDate").toString()));
			m.put("cGUID", SimpleKey.getInstance().genKey());
			
		}
		return result;
	}
	
	/**
	 * Finds the leaf period whose begin and end dates enclose the given time; the found row also
	 * gets mixed-case iYear and iMonth keys, and no match gives an empty map.
	 */
	public static Map getTimeMap(DbSvr db, String time)
	{
		Map m = db.getOneRecorder("select top 1 iYear, iMonth from GL_Period where iLeaf = 1 and ? between dBeginDate and dEndDate", new Object[]{time});
		if(m == null)
			m = new HashMap();
		else
		{
			m.put("iYear", m.get("iyear"));
			m.put("iMonth", m.get("imonth"));
		}
		return m;
	}


	/**
	 * 保存凭证
	 * 
	 * @param voucherList
	 * @param args
	 *            Map{saveFlag}，saveFlag为-1(默认)时存草稿，否则直接保存凭证
	 * @return 存草稿时生成的凭证guid列表
	 */
	@SuppressWarnings("unchecked")
	public Object saveVouToTempTable(List<TempVoucher> voucherList,
			Object... args) {

		// Both the field connection and the local db below come from getDbService(null);
		// statements are queued and executed through the field.
		dbSvr = DbSvr.getDbService(null);// 获取数据库连接
		vouMainEsoList = new ArrayList<Eso>();// 凭证主表
		vouLineEsoList = new ArrayList<Eso>();// 凭证分录表

		// Empty or null input returns null, not an empty list.
		if (voucherList == null || voucherList.size() == 0)
			return null;

		// saveFlag is taken from the "saveFlag" entry of the first argument map; -1 drafts, any
		// other number saves directly, and non-numeric text throws NumberFormatException.
		int saveFlag = -1;// -1:存草稿；0:直接存凭证
		// Fixed at "1" in this method, so direct saves always go through the draft save mode
		// below.
		String iexceptionway = "1";//异常处理方式； 1 放过 0 不放过
		if (args != null && args.length > 0) {
			Map param = (Map) args[0];
			String saveFlag_s = MapUtils.getString(param, "saveFlag", "");
			if (!"".equals(saveFlag_s))
				saveFlag = Integer.parseInt(saveFlag_s);
		}
		Map acctsAssistInfoM = null;
		Map acctCurInfo = null;
		DbSvr db = DbSvr.getDbService(null);
		// Account extra info and currency info are loaded only when saveFlag is 0.
		if(saveFlag == 0){
			Util dbutil = new Util();
			acctsAssistInfoM = dbutil.getAcctsAssistInfo(db);//凭证分录附加信息，key:accGuid+,value:List<Map>
			acctCurInfo = dbutil.getAllAcctCurInfo();
		}
		String iYear = "";
		String iMonth = "";
		Map currPeriodM = db.queryIdFirstRow("vouInit.getCurrPeriod", new Object[0]);
		if(currPeriodM != null && currPeriodM.get("iyear") != null && currPeriodM.get("imonth") != null){
			iYear = currPeriodM.get("iyear").toString();
			iMonth = currPeriodM.get("imonth").toString();
		}
		 
		Map allVouTypeNoAndBreakNo = null;
		String GL_VCVoucherControl = Util.getCS("GL_VCVoucherControl");
		String GL_BreakNumAutoFillUp = Util.getCS("GL_BreakNumAutoFillUp");

		// Holds guids to return: draft guids are added before insertion, direct saves add the guid
		// the save returned.
		List<String> browseList = new ArrayList<String>();// 凭证guid列表
		// Summaries longer than this, as measured by Tools.getStringCharLengh, abort the whole
		// call.
		int summaryColLength = 200;// 凭证摘要列长度
		// Line amounts at or above this limit are collected as errors and thrown together after
		// the loop, before any insert.
		BigDecimal maxVLAmt = new BigDecimal("10000000000");//凭证行金额最大值
		StringBuilder sb = new StringBuilder();
		String sql = "select cguid from gl_vouchertype order by inumber asc";
		List<Map> cVouTypeList = db.getListResult(sql, new Object[0]);
		// Unlike doService, a missing voucher type is an exception here rather than a message.
		if(cVouTypeList == null || cVouTypeList.size() == 0){
			throw new CodeException("finance_gl_voucher_genvou.novoutype", new String[0]);
		}
		List<String> cVouTypes = new ArrayList<String>();
		for(Map m:cVouTypeList){
			String s = MapUtils.getString(m, "cguid","");
			if(!"".equals(s))cVouTypes.add(s);
		}
		if(cVouTypes.size() == 0){
			throw new CodeException("finance_gl_voucher_genvou.novoutype", new String[0]);
		}
		String cFirstVouType = cVouTypes.get(0);
		List rtnVouVoList = new ArrayList<VoucherVo>();
		Map vouTypeNoByPeriodM = new HashMap();
		for (int i = 0; i < voucherList.size(); i++) {
			TempVoucher voucher = voucherList.get(i);
			
			String cVouTypeGUID = voucher.getCvoutypeguid();
			
			if(!cVouTypes.contains(cVouTypeGUID)){
				cVouTypeGUID = cFirstVouType;
				voucher.setCvoutypeguid(cVouTypeGUID);
			}
			// 类别guid为空，设置默认凭证类别
			if (voucher.getCvoutypeguid() == null
					|| "".equals(voucher.getCvoutypeguid())) {
				String cVouTypeGUIDDefault = Util.getDefaultVouType();
				cVouTypeGUID = cVouTypeGUIDDefault;
				voucher.setCvoutypeguid(cVouTypeGUIDDefault);
			}

			// 创建人为空，设置当前登陆用户
			if (voucher.getCcreatorguid() == null
					|| "".equals(voucher.getCcreatorguid())) {
				voucher.setCcreatorguid(SessionHelper.getCurrentUserId());
			}

			// 凭证日期为空，按凭证日期规则设置默认日期
			if (voucher.getDvoudate() == null
					|| "".equals(voucher.getDvoudate())) {
				
				String GL_VVoucherDateRegule = Util.getCS("GL_VVoucherDateRegule");
				String newDate = "";
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String loginDate = SessionHelper.getLoginDate();
				
				String cvoutypeguid = voucher.getCvoutypeguid();
				String firstDateOfPeriod = Util.getFirstDateOfPeriod(iYear, iMonth);
				String lastVouDateOfTP = db.queryIdForString("vouInit.getLastVouDate", new Object[]{iYear,iMonth,cvoutypeguid});
				if(lastVouDateOfTP == null || "".equals(lastVouDateOfTP))lastVouDateOfTP=firstDateOfPeriod;
				if(lastVouDateOfTP == null || "".equals(lastVouDateOfTP))lastVouDateOfTP=loginDate;
				
				if(GL_VVoucherDateRegule!=null && "lastDate".equalsIgnoreCase(GL_VVoucherDateRegule)){
					//月内该类凭证最大日期
					newDate = lastVouDateOfTP;
				}else if(GL_VVoucherDateRegule!=null && "lastVDate".equalsIgnoreCase(GL_VVoucherDateRegule)){
					//该系统最大日期，如果为空，则用lastVouDateOfTP
					newDate = QueryUtil.getLastVDateOfSsystem(cVouTypeGUID);
					if(newDate == null || "".equals(newDate))newDate=lastVouDateOfTP;
				}else{
					//默认登录日期
					newDate = loginDate;
				}
				
				voucher.setDvoudate(
						 newDate);
			}

			String iVouYear = "";
			String iVouMonth = "";
			Map vouPeriodM = Util.getPeriod(voucher.getDvoudate());
			if (vouPeriodM == null || vouPeriodM.get("iyear") == null
					|| vouPeriodM.get("imonth") == null) {
				throw new CodeException("finance_gl_voucher.save.period1", new String[0]);
			}
			iVouYear = vouPeriodM.get("iyear").toString();
			iVouMonth = vouPeriodM.get("imonth").toString();
 
			// Year and month are filled from the date's period only when still 0.
			if(voucher.getIyear() == 0)voucher.setIyear(Integer.parseInt(iVouYear));
			if(voucher.getImonth() == 0)voucher.setImonth(Integer.parseInt(iVouMonth));
			
			//获取凭证密号和断号断号信息
			allVouTypeNoAndBreakNo = MapUtils.getMap(vouTypeNoByPeriodM, iVouYear+"_"+iVouMonth);
			if(allVouTypeNoAndBreakNo == null){
				allVouTypeNoAndBreakNo = getAllVouTypeNoAndBreakNo(iVouYear, iVouMonth);
				vouTypeNoByPeriodM.put(iVouYear+"_"+iVouMonth, allVouTypeNoAndBreakNo);
			}
			
 
			
			// Every voucher gets a new guid, replacing any it carried; only drafts report it
			// directly.
			String cVouGUID = SimpleKey.getInstance().genKey();
			if(saveFlag == -1)browseList.add(cVouGUID);
			voucher.setCguid(cVouGUID);//设置凭证guid
			List<Map> billListMap = (ArrayList<Map>) voucher.getBillList();
			// Header fields are lowercased and date fields turned into Timestamps, reading only
			// the leading yyyy-MM-dd text.
			Map<String, Object> param = new HashMap<String, Object>();
			try {
				param = (Map) BeanUtils.describe(voucher);
				Map paramLowerCase = new HashMap();
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 对时间日期做个定义
				Date date = null;
				if (param != null && param.keySet() != null) {
					for (String key : param.keySet()) {
						Object o = param.get(key);
						if (key.toLowerCase().indexOf("date") != -1) {
							if(o!=null && !"".equals(o.toString())){
								String s = o.toString();
								 try {
									 date = sdf.parse(s);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								 Timestamp ts = new Timestamp(date.getTime());
								 paramLowerCase.put(key.toLowerCase(), ts); 
							}
						} else {
							paramLowerCase.put(key.toLowerCase(), o);
						}
					}
				}
				param = paramLowerCase;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			
			Voucher vou = new Voucher();
			try {
				BeanUtils.populate(vou, param);
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
			
			List<Map<String, String>> billListMap_temp = new ArrayList<Map<String, String>>();
			String cbills = "";
			StringBuffer sbcbills = new StringBuffer("");
			// Bills are deduplicated by cguid and joined as "guid_stamp_type", with empty slots
			// kept. For example, {A,t,x}, a second A, and {B} with no stamp or type give
			// "A_t_x,B__".
			if(billListMap != null && billListMap.size() > 0){
				Map checkMap = new HashMap();
				for (Map m : billListMap) {
					if (m.get("cguid") != null && checkMap.get(MapUtils.getString(m, "cguid", "")) == null) {
						checkMap.put(MapUtils.getString(m, "cguid", ""), 1);
						sbcbills = sbcbills.append(
								MapUtils.getString(m, "cguid", "")).append("_");
						if (m.get("billTimeStamp") != null) {
							sbcbills = sbcbills.append(MapUtils.getString(m, "billTimeStamp"));
						}
						sbcbills = sbcbills.append("_");
						if (m.get("billType") != null) {
							sbcbills = sbcbills.append(MapUtils.getString(m, "billType"));
						}
						sbcbills = sbcbills.append(",");
					} 
				}
				cbills = sbcbills.toString();
				
				if (cbills.endsWith(","))
					cbills = cbills.substring(0, cbills.length() - 1);
			}
			
		 
			
			List<TempVoucherLine> voucherLineList = voucher.getVoucherLine();
			List<VoucherLine> voucherLine2 = new ArrayList<VoucherLine>();
			 
			String iTranType = MapUtils.getString(param, "itrantype", "");
			BigDecimal idebittotal = new BigDecimal("0.0");
			BigDecimal icredittotal = new BigDecimal("0.0");
			if (voucherLineList != null && voucherLineList.size() > 0) {
				int iRows = 1;
				for (TempVoucherLine voucherLine : voucherLineList) {
					// Voucher and row numbers in these messages are 1-based; the sum still
					// includes oversized amounts.
					if(voucherLine.getIdebitamt() != null && !"".equals(voucherLine.getIdebitamt())){
						BigDecimal idebitamt = new BigDecimal(voucherLine.getIdebitamt());
						if(idebitamt.compareTo(maxVLAmt) >= 0){
							sb.append("第"+(i+1)+"张凭证第"+iRows+"行借方金额过大，超过了10,000,000,000\r\n");
						}
						idebittotal = idebittotal.add(new BigDecimal(voucherLine
								.getIdebitamt()));
					}
					if(voucherLine.getIcreditamt() != null && !"".equals(voucherLine.getIcreditamt())){
						BigDecimal icreditamt = new BigDecimal(voucherLine.getIcreditamt());
						if(icreditamt.compareTo(maxVLAmt) >= 0){
							sb.append("第"+(i+1)+"张凭证第"+iRows+"行贷方金额过大，超过了10,000,000,000\r\n");
						}
						icredittotal = icredittotal.add(new BigDecimal(voucherLine
								.getIcreditamt()));
					}

					// The incoming line guid is kept as cbilllines, because the row itself gets a
					// new guid further down.
					if(voucherLine.getCguid() != null)
						voucherLine.setCbilllines(voucherLine
								.getCguid());
					// 币种默认
					if (voucherLine.getCacctguid() != null
							&& !"".equals(voucherLine.getCacctguid())) {
						String cAcctGUID = voucherLine.getCacctguid();
						String cCurGUID = null;
						String iNative = "1";
						Map curMap = Util.getCcurGUIDByAcct(cAcctGUID);
						if (voucherLine.getCcurguid() != null
								&& !"".equals(voucherLine.getCcurguid())) {
							cCurGUID = voucherLine.getCcurguid();
							iNative = MapUtils.getString(curMap, "inative", "1");
						} else {
							cCurGUID = MapUtils.getString(curMap, "ccurguid",
									"");
							iNative = MapUtils.getString(curMap, "inative", "1");
							voucherLine.setCcurguid(cCurGUID);
						}

						// 汇率设置
						if (voucherLine.getIcurrate() == null
								|| "".equals(voucherLine.getIcurrate())) {
							String iCurrate = "0";
							if ("0".equals(iNative) && !"101".equals(iTranType) && !"102".equals(iTranType) && !"103".equals(iTranType) && !"105".equals(iTranType) && !"106".equals(iTranType)) {
								List<Map> currateList = Util.getCurRateByCurGUID(cCurGUID, iVouYear, iVouMonth, voucher.getDvoudate(), 1);
								if (currateList == null || currateList.size() <= 0
										|| currateList.get(0).get("icurrate") == null) {
									throw new CodeException("finance_gl_voucher.save.account1", new String[0]);
								} else
									iCurrate = currateList.get(0).get("icurrate")
											.toString();
							} else if ("1".equals(iNative)) {
								iCurrate = "1";
								if (voucherLine.getIdebitamt() != null
										&& !"".equals(voucherLine.getIdebitamt())
										&& (Float.parseFloat(voucherLine.getIdebitamt()) * 1 > 0 || Float
												.parseFloat(voucherLine.getIdebitamt()) * 1 < 0)) {
									voucherLine.setIdebitamt_f(voucherLine.getIdebitamt());
								} else if (voucherLine.getIcreditamt() != null
										&& !"".equals(voucherLine.getIcreditamt())
										&& (Float.parseFloat(voucherLine.getIcreditamt()) * 1 > 0 || Float
												.parseFloat(voucherLine.getIcreditamt()) * 1 < 0)) {
									voucherLine.setIcreditamt_f(voucherLine.getIcreditamt());
								}
								
							}
							
							voucherLine.setIcurrate(iCurrate);

						}
					}

					// Same conversion as in doService, except that other empty strings become null
					// here.
					Map<String, Object> paramLine = new HashMap<String, Object>();
					try {
						paramLine = (Map) BeanUtils.describe(voucherLine);
						Map paramLineLowerCase = new HashMap();
						DateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");// 对时间日期做个定义
						Date date = null;
						if (paramLine != null && paramLine.keySet() != null) {
							Set s = paramLine.keySet();
							for (String key : paramLine.keySet()) {
								Object o = paramLine.get(key);
								if (key.toLowerCase().indexOf("date") != -1) {
									if(o!=null && !"".equals(o.toString())){
										String s1 = o.toString();
										 try {
											 date = sdf.parse(s1);
										} catch (ParseException e) {
											e.printStackTrace();
										}
										 
										 Timestamp ts = new Timestamp(date.getTime());
										 paramLineLowerCase.put(key.toLowerCase(), ts); 
									}
								}else if(key.toLowerCase().equals("icurrate")){
									String icurrate = MapUtils.getString(paramLine, "icurrate","").toLowerCase();
									if(!"".equals(icurrate))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icurrate));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("icheckamt_f")){
									String icheckamt_f = MapUtils.getString(paramLine, "icheckamt_f","").toLowerCase();
									if(!"".equals(icheckamt_f))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icheckamt_f));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("icheckamt")){
									String icheckamt = MapUtils.getString(paramLine, "icheckamt","").toLowerCase();
									if(!"".equals(icheckamt))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icheckamt));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("idebitqty")){
									String idebitqty = MapUtils.getString(paramLine, "idebitqty","").toLowerCase();
									if(!"".equals(idebitqty))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(idebitqty));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("icreditqty")){
									String icreditqty = MapUtils.getString(paramLine, "icreditqty","").toLowerCase();
									if(!"".equals(icreditqty))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icreditqty));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("idebitamt_f")){
									String idebitamt_f = MapUtils.getString(paramLine, "idebitamt_f","").toLowerCase();
									if(!"".equals(idebitamt_f))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(idebitamt_f));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("idebitamt")){
									String idebitamt = MapUtils.getString(paramLine, "idebitamt","").toLowerCase();
									if(!"".equals(idebitamt))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(idebitamt));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("icreditamt_f")){
									String icreditamt_f = MapUtils.getString(paramLine, "icreditamt_f","").toLowerCase();
									if(!"".equals(icreditamt_f))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icreditamt_f));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("icreditamt")){
									String icreditamt = MapUtils.getString(paramLine, "icreditamt","").toLowerCase();
									if(!"".equals(icreditamt))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icreditamt));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("iunitprice")){
									String iunitprice = MapUtils.getString(paramLine, "iunitprice","").toLowerCase();
									if(!"".equals(iunitprice))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(iunitprice));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else if(key.toLowerCase().equals("icashflowamt")){
									String icashflowamt = MapUtils.getString(paramLine, "icashflowamt","").toLowerCase();
									if(!"".equals(icashflowamt))paramLineLowerCase.put(key.toLowerCase(), Double.parseDouble(icashflowamt));
									else paramLineLowerCase.put(key.toLowerCase(), o);
								}
								else {
									if("".equals(o))o=null;
									paramLineLowerCase.put(key.toLowerCase(), o);
								}
							}
						}
						paramLine = paramLineLowerCase;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					VoucherLine vouLine = new VoucherLine();
					try {
						BeanUtils.populate(vouLine, paramLine);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					voucherLine2.add(vouLine);
					paramLine.put("cguid", SimpleKey.getInstance().genKey());// 凭证分录guid
					paramLine.put("cvouguid", cVouGUID);// 凭证guid
					paramLine.put("irows", iRows++);// 行号
					// The length is checked after the row is built, and an overflow throws at
					// once, so no statement from this call runs.
					String summary = MapUtils.getString(paramLine, "csummary","");
					int summaryLength = Tools.getStringCharLengh(summary);
					if (summaryColLength > -1 && summaryLength > summaryColLength) {
						throw new CodeException(
								"finance_gl_voucher_fap.summaryoverflow",
								new String[] { summaryColLength + "" });
					}
					// Line rows are queued only for drafts; direct saves pass the converted lines
					// inside the voucher bean.
					if(saveFlag == -1){
						vouLineEsoList.add(dbSvr.getSQLInfo(tempSaveVouLineSql)
								.getEso(paramLine));// 凭证分录Eso列表
					}
					 
				}
			}
			
			// Direct save: the bean carries bill list, creator, status 1, totals and converted
			// lines, and is saved in "tempSave" mode. A failure message is collected as a numbered
			// error and thrown after the loop.
			if(saveFlag != -1){
				//直接保存
				if(billListMap != null && billListMap.size() > 0)vou.setBillList(billListMap);
				else vou.setBillList(null);
				vou.setCcreatorguid(SessionHelper.getCurrentUserId());
				vou.setIstatus(1);
				Object vouLr = param.get("voucherline");
				vou.setIdebittotal(idebittotal.toString());
				vou.setIcredittotal(icredittotal.toString());
				vou.setVoucherLine(voucherLine2);
				voucher.setCvoutypeguid(cVouTypeGUID);
				
				
				if(saveFlag == 0){
					//业务锁判断 
					vou.setCcreatorguid(SessionHelper.getCurrentUserId());
					vou.setIstatus(1);
					BMUtil util = new BMUtil();
					DataMsgBus bus = new DataMsgBus();
				}
				
				if("1".equals(iexceptionway)){
						voucher.setIstatus(0);
						Map rtnM = new VouCrudExcludeRService().saveVou(vou,
								"tempSave");
						if(rtnM != null && "".equals(MapUtils.getString(rtnM, "msg", ""))){
							String successGUID = MapUtils.getString(rtnM, "cVouGUID", "");
							
							VoucherVo vvo = new VoucherVo();
							vvo.setcGuid(successGUID);
							vvo.setcSysCode(vou.getCsystype());
							browseList.add(successGUID);
							vvo.setcBillTypeGuid(vou.getItrantype());
							List<String> billListStr = new ArrayList<String>();
							String[] cvoubillsArray = new String[0];
							if(cbills != null && cbills.length()>0){
								cvoubillsArray = cbills.split(",");

								if(cvoubillsArray != null){
									for(String s: cvoubillsArray){
										// Each cbills entry contributes its text before the first
										// "_", so "A_t_x,B__" gives A and B.
										billListStr.add(s != null && !"".equals(s) && s.split("_") != null?s.split("_")[0]:"");
									}
								}
							}
							vvo.setcBillList(billListStr);
							rtnVouVoList.add(vvo);
							// Here relations are sent per voucher right after its save, unlike the
							// batched call in doService.
							if(vou.getCsystype() != null && !"".equals(vou.getCsystype()) && !"GL".equalsIgnoreCase(vou.getCsystype())){
								MS listeners = new MS(
										"AOS.FAP.SaveBillVouRelation");
								List<VoucherVo> vvoList = new ArrayList<VoucherVo>();
								vvoList.add(vvo);
								listeners.doService(new Object[]{vvoList});
							}
							
						}else if(rtnM != null && !"".equals(MapUtils.getString(rtnM, "msg", ""))){
							sb.append("第"+(i+1)+"张凭证："+MapUtils.getString(rtnM, "msg")+"\r\n");
						}

				}
				
				
			}else{
				// 根据keys到voucher找对应的value
				try {
					// cbills is "00" when the system type or trantype is empty or the trantype
					// starts with "10"; otherwise a bill list is required and its absence throws.
					param = (Map) BeanUtils.describe(vou);
					if (vou.getCsystype() == null
							|| "".equals(vou.getCsystype())||vou.getItrantype() == null||"".equals(vou.getItrantype())||vou.getItrantype().startsWith("10")) {
						param.put("cbills", "00");
					} else {
						if(cbills == null || "".equals(cbills.trim()))
							throw new CodeException("finance_gl_voucher.save.bill1", new String[0]);
						else 
							param.put("cbills", cbills);
					}
					
					// An empty system type is stored as GL.
					if(vou.getCsystype() == null || "".equals(vou.getCsystype())){
						vou.setCsystype("GL");
						param.put("csystype", "GL");
					}
					
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
				param.put("dadddate", new Timestamp(new java.util.Date()
						.getTime()).toString());// 操作时间
				//获取断号凭证,并取断号凭证中的最小凭证号作为当前凭证号
				if(!"".equals(cVouTypeGUID) && allVouTypeNoAndBreakNo.get("a"+cVouTypeGUID) != null){
					Map vouTM = (Map)allVouTypeNoAndBreakNo.get("a"+cVouTypeGUID);
					String sequenceNo = MapUtils.getString(vouTM, "sequenceNo", "0");
					List<String> breakNo = (List<String>)vouTM.get("breakNo");
					String tempSequenceNo = MapUtils.getString(vouTM, "tempSequenceNo", "0");
					
					int newVouCode = Integer.parseInt(tempSequenceNo)+1;
					//如果固定用最大号，则只按维护号顺番;如果“凭证号是否固定用最大号”为n,并且凭证号补号为y,自动填补断号
					if("y".equalsIgnoreCase(GL_BreakNumAutoFillUp)
							&& "n".equalsIgnoreCase(GL_VCVoucherControl)){
						while(newVouCode <= Integer.parseInt(sequenceNo) && !breakNo.contains(newVouCode+"")){
							newVouCode += 1;
						}
					}
					vouTM.put("tempSequenceNo", newVouCode+"");
					param.put("ccode", newVouCode);
				}
				// Totals are stored as BigDecimal, replacing the string values from describe.
				param.put("idebittotal", idebittotal);
				param.put("icredittotal", icredittotal);
				dbSvr.getSQLInfo(tempSaveVouMainSql).getEso(param);
				vouMainEsoList.add(dbSvr.getSQLInfo(tempSaveVouMainSql)
						.getEso(param));
				
 
			}
		}
		
		// Collected amount errors and failed direct saves are thrown before any batched insert runs.
		String msg = sb.toString();
		if(!"".equals(msg))
			throw new CodeException("finance_gl_voucher.common.pure", new String[]{msg});
		
		// Main rows run before line rows, and only when no error was collected above.
		dbSvr.executeAllEso(vouMainEsoList);
		dbSvr.executeAllEso(vouLineEsoList);
		
		return browseList;
	}

	/**
	 * 获取所有凭证号最大值和断号凭证列表
	 * @param iVouYear
	 * @param iVouMonth
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map getAllVouTypeNoAndBreakNo(String iVouYear,String iVouMonth){
		// For each voucher type, reads the current number (sequenceNo, "0" when absent), lists the
		// gaps from 1 to sequenceNo missing among existing voucher numbers, and picks the starting
		// tempSequenceNo. For example, current value 5 with existing "1", "3", "5" gives gaps 2
		// and 4 and a smallest gap of 2.
		Map rtnM = new HashMap();
		List<String> allVouTypes = new ArrayList<String>();
		Map allVouTypeM = Util.getAllVouTypeM();
		String GL_VCVoucherControl = Util.getCS("GL_VCVoucherControl");
		String GL_BreakNumAutoFillUp = Util.getCS("GL_BreakNumAutoFillUp");
		
		if(allVouTypeM != null){
			for(Object o: allVouTypeM.keySet()){
				String s = o.toString();
				allVouTypes.add(s);
			}
		}
		
		for(String s: allVouTypes){
			Map vouTM = new HashMap();
			String sequenceNo = "0";
			Map vouCodeM = Util.getNowVouCode(iVouYear, iVouMonth,
					s);//vouTypeGUID
			if (vouCodeM != null
					&& !"".equals(MapUtils.getString(vouCodeM, "currvalue",
							"")))
				sequenceNo = MapUtils.getString(vouCodeM, "currvalue");
			vouTM.put("sequenceNo", sequenceNo);
			
			List<String> breakNo = new ArrayList<String>();
			List<String> vouNos = Util.getVouNosByYearMonthType(iVouYear, iVouMonth, s);
			// Existing numbers are compared as plain decimal strings, so "3" matches but "03" does
			// not.
			for (int i = 1; i <= Integer.parseInt(sequenceNo); i++) {
				if (!vouNos.contains(i + "")) {
					breakNo.add(i + "");
				}
			}
			int minBreakNo = 1;
			if(breakNo.size()>0){
				minBreakNo = Integer.parseInt(breakNo.get(0).toString());
				for(int i=1;i<breakNo.size();i++){
					if(breakNo.get(i)!=null && Integer.parseInt(breakNo.get(i).toString())<minBreakNo){
						minBreakNo = Integer.parseInt(breakNo.get(i).toString());
					}
				}
			}else{
				// Without gaps the smallest free number is one past the current value.
				minBreakNo = Integer.parseInt(sequenceNo)+1;
			}
			vouTM.put("minBreakNo", minBreakNo);
			vouTM.put("breakNo", breakNo);
			//如果固定用最大号，则只暂存当前最大值;如果“凭证号是否固定用最大号”为n,并且凭证号补号为y,补断号时，则暂存当前最小值
			if(!"n".equalsIgnoreCase(GL_BreakNumAutoFillUp) && !"y".equalsIgnoreCase(GL_VCVoucherControl)){
				//存草稿时,临时凭证号变量默认最小凭证号-1
				vouTM.put("tempSequenceNo", minBreakNo-1);  
			}else{
				// The other case starts from the current maximum, so numbers continue after it and
				// gaps are not filled.
				vouTM.put("tempSequenceNo", Integer.parseInt(sequenceNo));  
			}
			
			//key：凭证类别guid,value:Map{sequenceNo:凭证号,breakNo:断号凭证列表}
			rtnM.put("a"+s, vouTM);
		}
		
		return rtnM;
	}
	
	/**
	 * 批量存凭证获取所有凭证号最大值和断号凭证列表，查询结果按年_月_凭证类别缓存
	 * @param iVouYear
	 * @param iVouMonth
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map getAllVouTypeNoAndBreakNo(String iVouYear,String iVouMonth,Map allVouTypeM,String GL_VCVoucherControl,String GL_BreakNumAutoFillUp,Map nowVouCodeAll,Map VouNosByYearMonthTypeAll){
		// Same result as the two-argument version, but type list and settings are passed in and
		// both lookups are cached under "year_month_type". The cache maps must be non-null, since
		// misses are written into them.
		Map rtnM = new HashMap();
		List<String> allVouTypes = new ArrayList<String>();
		if(allVouTypeM != null){
			for(Object o: allVouTypeM.keySet()){
				String s = o.toString();
				allVouTypes.add(s);
			}
		}
		
		for(String s: allVouTypes){
			Map vouTM = new HashMap();
			String sequenceNo = "0";
			Map vouCodeM = new HashMap();
			if(nowVouCodeAll != null && MapUtils.getObject(nowVouCodeAll, iVouYear+"_"+iVouMonth+"_"+s) != null)
				vouCodeM = (Map)MapUtils.getObject(nowVouCodeAll, iVouYear+"_"+iVouMonth+"_"+s);
			else {
				vouCodeM = Util.getNowVouCode(iVouYear, iVouMonth,s);//vouTypeGUID
				nowVouCodeAll.put(iVouYear+"_"+iVouMonth+"_"+s, vouCodeM);
			}
			if (vouCodeM != null
					&& !"".equals(MapUtils.getString(vouCodeM, "currvalue",
							"")))
				sequenceNo = MapUtils.getString(vouCodeM, "currvalue");
			vouTM.put("sequenceNo", sequenceNo);
			
			List<String> breakNo = new ArrayList<String>();
			List<String> vouNos = new ArrayList<String>();
			if(VouNosByYearMonthTypeAll != null && MapUtils.getObject(VouNosByYearMonthTypeAll, iVouYear+"_"+iVouMonth+"_"+s) !=null)
				vouNos = (List<String>)MapUtils.getObject(VouNosByYearMonthTypeAll, iVouYear+"_"+iVouMonth+"_"+s);
			else {
				vouNos = Util.getVouNosByYearMonthType(iVouYear, iVouMonth, s);
				VouNosByYearMonthTypeAll.put(iVouYear+"_"+iVouMonth+"_"+s,vouNos);
			}
			for (int i = 1; i <= Integer.parseInt(sequenceNo); i++) {
				if (!vouNos.contains(i + "")) {
					breakNo.add(i + "");
				}
			}
			int minBreakNo = 1;
			if(breakNo.size()>0){
				minBreakNo = Integer.parseInt(breakNo.get(0).toString());
				for(int i=1;i<breakNo.size();i++){
					if(breakNo.get(i)!=null && Integer.parseInt(breakNo.get(i).toString())<minBreakNo){
						minBreakNo = Integer.parseInt(breakNo.get(i).toString());
					}
				}
			}else{
				minBreakNo = Integer.parseInt(sequenceNo)+1;
			}
			vouTM.put("minBreakNo", minBreakNo);
			vouTM.put("breakNo", breakNo);
			//如果固定用最大号，则只暂存当前最大值;如果“凭证号是否固定用最大号”为n,并且凭证号补号为y,补断号时，则暂存当前最小值
			if(!"n".equalsIgnoreCase(GL_BreakNumAutoFillUp) && !"y".equalsIgnoreCase(GL_VCVoucherControl)){
				//存草稿时,临时凭证号变量默认最小凭证号-1
				vouTM.put("tempSequenceNo", minBreakNo-1); 
			}else{
				vouTM.put("tempSequenceNo", Integer.parseInt(sequenceNo));  
			}
			
			//key：凭证类别guid,value:Map{sequenceNo:凭证号,breakNo:断号凭证列表}
			rtnM.put("a"+s, vouTM);
		}
		
		return rtnM;
	}
	
	
	/**
	 * @param vtypeDefaultPeriodM:key:a+vtypeguid,value:{iyear,imonth}
	 * @return Map key:a+vtypeguid,value:map{sequenceno:currno,breakN0:List<String>}
	 */
	private Map getAllVouTypeNoAndBreakNoDefaultP(Map vtypeDefaultPeriodM){
		// For each type's default period, builds the full number map of all types, sharing the
		// lookup caches so types with the same period query once. Settings come from Prefer.get
		// here rather than Util.getCS.
		Map rtn = new HashMap();
		if(vtypeDefaultPeriodM == null)return rtn;
		Map allVouTypeM = Util.getAllVouTypeM();
		String GL_VCVoucherControl = Prefer.get("GL_VCVoucherControl");
		String GL_BreakNumAutoFillUp = Prefer.get("GL_BreakNumAutoFillUp");
		
		Map nowVouCodeAll = new HashMap();
		Map VouNosByYearMonthTypeAll = new HashMap();
		
		for(Object o : vtypeDefaultPeriodM.keySet()){
			String key = o.toString();
			Map periodM = MapUtils.getMap(vtypeDefaultPeriodM, key);
			String iVouYear = MapUtils.getString(periodM, "iyear","");
			String iVouMonth = MapUtils.getString(periodM, "imonth","");
			Map m = getAllVouTypeNoAndBreakNo(iVouYear,iVouMonth,allVouTypeM,GL_VCVoucherControl,GL_BreakNumAutoFillUp,nowVouCodeAll,VouNosByYearMonthTypeAll);
			rtn.put(key, m);
		}
		return rtn;
	}

}
