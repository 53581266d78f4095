/*
 * Validates accounting vouchers against configured rules and builds the lookup maps those checks
 * need. Most get...Map methods turn row lists from the VouQueryManager held in PzManager into maps
 * keyed by GUID or grouped by account or line. checkVoucher(String) gathers these maps and the
 * flags from getCSMapForVouCheck into one parameter map p, loads the voucher with importPZ and
 * passes both to simpleCheckVou. simpleCheckVou checks each voucher line, then hands the voucher
 * type's account restriction to checkPzlxLimit; either one returns the first failure message, or
 * null when the voucher passes.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouQueryManager;
import com.meltavan.aos.preference.common.Prefer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VouQueryService {
	
	/**
	 * Supplies the row lists that the get...Map methods read, except getCSMapForVouCheck, and the
	 * voucher header and lines that importPZ loads.
	 */
	private VouQueryManager PzManager = new VouQueryManager();
	private VouQueryService vouQueryService;
	
	
	/**
	 * Indexes voucher types by their cGUID so simpleCheckVou can find a voucher's type from
	 * cVouTypeGUID. A null or empty list gives an empty map, and a duplicate cGUID keeps the last
	 * row.
	 */
	public Map getVouTypeMap(){
		List<Map> vouTypeList = PzManager.getVouTypeListMap();
		Map vouTypeMap = new HashMap();
		if(vouTypeList != null && vouTypeList.size()>0){
			for(Map m : vouTypeList){
				vouTypeMap.put(m.get("cGUID"), m);
			}
		}
		return vouTypeMap;
	}
	
	/**
	 * Same indexing as getVouTypeMap(), but over the rows the manager returns for the given
	 * accountID.
	 */
	public Map getVouTypeMap(String accountID){
		List<Map> vouTypeList = PzManager.getVouTypeListMap(accountID);
		Map vouTypeMap = new HashMap();
		if(vouTypeList != null && vouTypeList.size()>0){
			for(Map m : vouTypeList){
				vouTypeMap.put(m.get("cGUID"), m);
			}
		}
		return vouTypeMap;
	}
	
	/**
	 * Groups assist definitions by cAcctGUID, keeping row order, so simpleCheckVou can fetch every
	 * assist item one account needs. Each row must carry a non-null cAcctGUID, or toString throws.
	 */
	public Map getAcctAssistMap(){
		List<Map> lm = PzManager.getAcctAssistListMap();
		Map<String,List<Map>> acctAssistMap = new HashMap<String,List<Map>>();
		if(lm != null && lm.size()>0){
			for(Map m : lm){
				String acctGUID = m.get("cAcctGUID").toString();
				if(acctAssistMap.get(acctGUID) != null){
					List acctAssists = acctAssistMap.get(acctGUID);
					acctAssists.add(m);
				}else{
					List acctAssists = new ArrayList();
					acctAssists.add(m);
					acctAssistMap.put(acctGUID, acctAssists);
				}
			}
		}
		return acctAssistMap;
	}
	
	/**
	 * Same grouping as getAcctAssistMap(), over the given accountID's rows.
	 */
	public Map getAcctAssistMap(String accountID){
		List<Map> lm = PzManager.getAcctAssistListMap(accountID);
		Map<String,List<Map>> acctAssistMap = new HashMap<String,List<Map>>();
		if(lm != null && lm.size()>0){
			for(Map m : lm){
				String acctGUID = m.get("cAcctGUID").toString();
				if(acctAssistMap.get(acctGUID) != null){
					List acctAssists = acctAssistMap.get(acctGUID);
					acctAssists.add(m);
				}else{
					List acctAssists = new ArrayList();
					acctAssists.add(m);
					acctAssistMap.put(acctGUID, acctAssists);
				}
			}
		}
		return acctAssistMap;
	}
	
	/**
	 * Keys each account row by "a" plus its cGUID, so cGUID 42 becomes key a42. simpleCheckVou and
	 * checkPzlxLimit both build their lookup keys the same way.
	 */
	public Map getAcctMap(){
		List<Map> acctListMap = PzManager.getAcctListMap();
		Map acctMap = new HashMap();
		if(acctListMap != null && acctListMap.size()>0){
			for(Map m : acctListMap){
				acctMap.put("a"+m.get("cGUID"), m);
			}
		}
		return acctMap;
	}
	
	/**
	 * Keys rows by the bare cGUID with no "a" prefix, so its result does not answer the
	 * "a"-prefixed lookups that simpleCheckVou and checkPzlxLimit make.
	 */
	public Map getAcctMap(String accountID){
		List<Map> acctListMap = PzManager.getAcctListMap(accountID);
		Map acctMap = new HashMap();
		if(acctListMap != null && acctListMap.size()>0){
			for(Map m : acctListMap){
				acctMap.put(m.get("cGUID"), m);
			}
		}
		return acctMap;
	}
	
	/**
	 * Collects six settings under their own names. simpleCheckVou calls toString on each of the
	 * four Is...NotNull flags, so none of them may be null when this map is used there.
	 */
	public Map getCSMapForVouCheck(){
		String GL_IsSettleTypeNotNull = Prefer.get("GL_IsSettleTypeNotNull");
		String GL_IsCheckCodeNotNull = Prefer.get("GL_IsCheckCodeNotNull");
		String GL_IsCashFItemNotNull = Prefer.get("GL_IsCashFItemNotNull");
		String GL_IsCashFAtItemNotNull = Prefer.get("GL_IsCashFAtItemNotNull");
		String GL_VouCodePrefix = Util.getCS(null, "GL_VouCodePrefix");
		String GL_VouCodeLength = Util.getCS(null, "GL_VouCodeLength");
		Map<String,String> csMap = new HashMap<String, String>();
		csMap.put("GL_IsSettleTypeNotNull", GL_IsSettleTypeNotNull);
		csMap.put("GL_IsCheckCodeNotNull", GL_IsCheckCodeNotNull);
		csMap.put("GL_IsCashFItemNotNull", GL_IsCashFItemNotNull);
		csMap.put("GL_IsCashFAtItemNotNull", GL_IsCashFAtItemNotNull);
		csMap.put("GL_VouCodePrefix", GL_VouCodePrefix);
		csMap.put("GL_VouCodeLength", GL_VouCodeLength);
		return csMap;
	}
	
	
	
	/**
	 * Groups every XJLL row by cVouLineGUID. The first row of a line creates and stores a new list
	 * and later rows reuse it, so each key holds its rows in input order.
	 */
	public Map getAllXJLLMap(){
		
		List<Map> allXJLL = PzManager.getAllXJLLListMap();
		Map allXJLLMap = new HashMap();
		if(allXJLL != null && allXJLL.size() >0){
			for(Map temp : allXJLL){
				List<Map> XJLL = new ArrayList();
				String cVouLineGUID = temp.get("cVouLineGUID").toString();
				if(allXJLLMap.get(cVouLineGUID) != null){
					XJLL = (List<Map>) allXJLLMap.get(cVouLineGUID);
				}else{
					allXJLLMap.put(cVouLineGUID, XJLL);
				}
				XJLL.add(temp);
			}
		}
		return allXJLLMap;
	}
	
	
	
	
	/**
	 * Checks a voucher that is already loaded, using a p built as in checkVoucher(String). On
	 * failure the reason gets a prefix from the first line's cvoutypecode and ccode: type A and
	 * code 0005 give 【A-0005】凭证中， before the reason.
	 */
	public String checkVoucher(String cGUID, Map vouM, Map p){
		
		// Sets hasXJLL on vouM before the check, as importPZ does for the vouchers it loads.
		addXJLLFlagToVou(vouM);
			String rtn = simpleCheckVou(vouM, p);
			if(rtn!=null && !"".equals(rtn)){
				List<Map> vls = vouM.get("voucherLine") == null ? null : (ArrayList<Map>)vouM.get("voucherLine");
				if(vls != null && vls.size() > 0){
					Map vl=vls.get(0);
					String cvoutypecode =  MapUtils.getString(vl,"cvoutypecode","");	
					String cvoucode =  MapUtils.getString(vl,"ccode","");
					String prefix = "【" + cvoutypecode + "-" + cvoucode + "】凭证中，";
					rtn = prefix + rtn;
				}
			}
			return rtn;
	}
	
	/**
	 * Loads the voucher for cGUID and checks it with lookups built here. Each call reads every
	 * lookup again.
	 */
	public String checkVoucher(String cGUID){
		Map p = new HashMap();
		String GL_VouCodePrefix = Util.getCS(null, "GL_VouCodePrefix");
		String GL_VouCodeLength = Util.getCS(null, "GL_VouCodeLength");
		p.put("GL_VouCodePrefix", GL_VouCodePrefix);
		p.put("GL_VouCodeLength", GL_VouCodeLength);
		
		Map<String,String> initM = PeriodUtil.getPeriod();
		p.put("initM",initM);
		
		
		// Marks each closed period under the key year_month_subsystem with value "1": iyear 2,
		// imonth 3 and csubsyscode S give 2_3_S. Missing fields become empty strings.
		Map accCloseMM = new HashMap();
		List<Map> accCloseLM = Util.getAllAcctCloseLM();
		if(accCloseLM!=null){
			for(Map m:accCloseLM){
				String iyear = MapUtils.getString(m,"iyear","");
				String imonth = MapUtils.getString(m,"imonth","");
				String csubsyscode = MapUtils.getString(m,"csubsyscode","");
				accCloseMM.put(iyear+"_"+imonth+"_"+csubsyscode, "1");
			}
		}
		p.put("accCloseMM", accCloseMM);
		
		
		// The lookups and the final check run on a new instance that has its own VouQueryManager.
		VouQueryService vouQueryService = new VouQueryService();
		Map vouTypeMap = vouQueryService.getVouTypeMap();
		Map<String,List<Map>> acctAssistMap = vouQueryService.getAcctAssistMap();
		Map acctMap = vouQueryService.getAcctMap();
		Map csMap = vouQueryService.getCSMapForVouCheck();
		p.put("vouTypeMap",vouTypeMap);
		p.put("acctAssistMap",acctAssistMap);
		p.put("acctMap",acctMap);
		p.put("csMap",csMap);
		
		
		VouAcctService acctService = new VouAcctService();
		Map acctIdCodeM = acctService.getAcctIdCodeM();

		p.put("acctIdCodeM", acctIdCodeM);
		// importPZ gets true as xjllFlag, which it passes to the manager's line query. It returns
		// null when no voucher exists for cGUID.
		return vouQueryService.simpleCheckVou(importPZ(cGUID,true), p);
	}
	
	
	/**
	 * Loads a voucher header by GUID, attaches its lines under voucherLine, and sets hasXJLL to
	 * "true" once any line holds a non-empty XJLL list. Returns null when no header exists, and
	 * leaves hasXJLL unset when no line qualifies.
	 */
	public Map importPZ(String cGUID,boolean xjllFlag){

		Map voucher = PzManager.getVoucherByGUID(cGUID);
		if(voucher==null)
			return null;
		List<Map> voucherLine = PzManager.getVoucherLineByGUID(cGUID,xjllFlag);
		voucher.put("voucherLine", voucherLine);
		if(voucherLine!=null && voucherLine.size()>0){
			Iterator iter = voucherLine.iterator();
			while(iter.hasNext()){
				Map m = (Map) iter.next();
				if(m.get("XJLL")!=null && (m.get("XJLL") instanceof List) && ((List)m.get("XJLL")).size()>0){
					voucher.put("hasXJLL", "true");
					// One qualifying line is enough, so the scan stops there.
					break;
				}
			}
		}
		return voucher;
	}
	
	/**
	 * Same hasXJLL scan as importPZ, for a voucher map built elsewhere. It never clears a flag
	 * that is already set.
	 */
	private void addXJLLFlagToVou(Map vouM){
		List<Map> voucherLine = (List<Map>)vouM.get("voucherLine");
		if(voucherLine!=null && voucherLine.size()>0){
			Iterator iter = voucherLine.iterator();
			while(iter.hasNext()){
				Map m = (Map) iter.next();
				if(m.get("XJLL")!=null && (m.get("XJLL") instanceof List) && ((List)m.get("XJLL")).size()>0){
					vouM.put("hasXJLL", "true");
					break;
				}
			}
		}
	}
	
	
	
	/**
	 * Returns the first rule the voucher breaks as a message, or null. Any map missing from p
	 * defaults to empty, but csMap must hold all four Is...NotNull flags and the voucher type must
	 * carry iVoucherLimit, since both are read with toString. Lines are checked in order; within a
	 * line the order is assist fields, settlement number, contact number, then XJLL. The type's
	 * account restriction runs only after every line passes.
	 */
	public String simpleCheckVou(Map vouM,Map p){
		
		Map vouTypeMap = new HashMap();
		Map acctAssistMap = new HashMap();
		Map acctMap = new HashMap();
		Map csMap = new HashMap();
		
		Object vo = p.get("vouTypeMap");
		if(vo!=null)
			vouTypeMap = (Map) vo;
		
		Object aco = p.get("acctAssistMap");
		if(aco!=null)
			acctAssistMap = (Map) aco;
		
		Object accto = p.get("acctMap");
		if(accto!=null)
			acctMap = (Map) accto;
		
		Object co = p.get("csMap");
		if(co!=null)
			csMap = (Map) co;
		
		String GL_IsSettleTypeNotNull = csMap.get("GL_IsSettleTypeNotNull").toString();
		String GL_IsCheckCodeNotNull = csMap.get("GL_IsCheckCodeNotNull").toString();
		String GL_IsCashFItemNotNull = csMap.get("GL_IsCashFItemNotNull").toString();
		String GL_IsCashFAtItemNotNull = csMap.get("GL_IsCashFAtItemNotNull").toString();
		

		
		List<Map> vouLineList = (List<Map>) vouM.get("voucherLine");
		if (vouLineList == null) {
			System.out.println(vouM);
		}
		
		// A type map carried on the voucher itself takes priority over the lookup of cVouTypeGUID
		// in vouTypeMap.
		Map vtM = new HashMap();
		if(vouM.get("vouTypeMap")!=null)
			vtM = (Map) vouM.get("vouTypeMap");
		else
			vtM = (Map) vouTypeMap.get(vouM.get("cVouTypeGUID").toString());

		String vouStr = "";
		
		// A voucher with no lines skips this loop and still reaches the type restriction below,
		// with a null line list.
		if (vouLineList != null && vouLineList.size() > 0) {
			for (Map m : vouLineList) {
				// vouStr starts every message from this line: the account name plus a space, or a
				// single space when the name is null.
				vouStr = (m.get("cAcctName") == null ? " " : m.get("cAcctName").toString() + " ");
				// Only lines with a non-empty assist value are checked. Each assist definition of
				// the line's account names, in cIDFieldName, a line field that must be filled. A
				// definition with field X and type name T fails a line without X, giving vouStr +
				// T + 为空.
				if (m.get("assist") != null && m.get("assist").toString().length() > 0) {
					List<Map> fzhsList = (List) acctAssistMap.get(m.get("cAcctGUID").toString());

					if (fzhsList != null && fzhsList.size() > 0) {
						for (Map fzhsM : fzhsList) {
							String field = fzhsM.get("cIDFieldName").toString();
							if (m.get(field) == null || m.get(field).toString().length() == 0){
								return (vouStr + fzhsM.get("cAcctItemTypeName").toString() + " 为空");
							}
						}
					}
				}

				// iBank must be present on every line. A settlement number is required only when
				// the line and its account's acctMap entry both have iBank 1 and
				// GL_IsSettleTypeNotNull equals "2"; the other flags instead test for y or true.
				if (m.get("iBank").toString().equals("1")) {
					int iBankR = 0;
					if (m.get("cAcctGUID") != null && acctMap.get("a" + m.get("cAcctGUID")) != null && ((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("cGUID") != null && ((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("iBank") != null && "1".equals(((Map) acctMap.get("a" + m.get("cAcctGUID"))).get("iBank").toString()))
						iBankR = 1;

					if (GL_IsSettleTypeNotNull.equals("2") && iBankR == 1 && (m.get("cSettleNo") == null || m.get("cSettleNo").toString().length() == 0))
						return (vouStr + " 结算号为空");
				}

				// Lines with iContact 1 need a cTranNo when GL_IsCheckCodeNotNull is y or true.
				// iContact must be non-null.
				if (m.get("iContact").toString().equals("1") && ((GL_IsCheckCodeNotNull.equals("y") || GL_IsCheckCodeNotNull.equals("true")) && (m.get("cTranNo") == null || m.get("cTranNo").toString().length() == 0))) {
					return (vouStr + " 往来业务号为空");
				}

				// Applies when either item flag is y or true and the line's iCash or iCashFlow
				// equals "1". iCash must be non-null, and iCashFlow is read only when iCash is not
				// "1". Such a line needs a non-empty XJLL list.
				if ((GL_IsCashFItemNotNull.equals("y") || GL_IsCashFItemNotNull.equals("true") || GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true")) && (m.get("iCash").equals("1") || m.get("iCashFlow").equals("1"))) {
					List<Map> xjllList = (List) m.get("XJLL");
					if (xjllList != null && xjllList.size() != 0) {
						for(int i = 0; i < xjllList.size(); ++i) {
							Map xjllM = xjllList.get(i);
							String cCashItemGUID = xjllM.get("cCashItemGUID").toString().trim();
							// This condition matches the outer one, so inside this branch every
							// XJLL entry needs a non-blank cCashItemGUID. Trimming makes an
							// all-space value count as empty.
							if ((GL_IsCashFItemNotNull.equals("y") || GL_IsCashFItemNotNull.equals("true") || GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true")) && cCashItemGUID.length() == 0) {
								return (vouStr + " 现金流量 主表项目 为空");
							}

							String cCashSubItemGUID = xjllM.get("cCashSubItemGUID").toString().trim();
							// A sub item GUID is required only when GL_IsCashFAtItemNotNull is y
							// or true. Both GUID fields must be non-null, since toString is called
							// on them.
							if ((GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true")) && cCashSubItemGUID.length() == 0) {
								return (vouStr + " 现金流量 附表项目 为空");
							}
						}
					} else {
						return (vouStr + " 现金流量为空");
					}
				}
			}
		}
		
		// Voucher type account restrictions
		int iVoucherLimit = Integer.parseInt(vtM.get("iVoucherLimit").toString());
		// A type with no cAcctLimit skips the restriction check entirely.
		String cAcctLimit = vtM.get("cAcctLimit")==null ? null : vtM.get("cAcctLimit").toString();
		if(cAcctLimit!=null){
			// Repackages the restriction and the lines for checkPzlxLimit; a missing acctIdCodeM
			// becomes an empty map.
			Map pa = new HashMap();
			pa.put("iVoucherLimit", iVoucherLimit);
			pa.put("cAcctLimit", cAcctLimit);
			pa.put("VL", vouLineList);
			pa.put("acctMap", acctMap);
			Map acctIdCodeM = new HashMap();
			Object acctIdo = p.get("acctIdCodeM");
			if(acctIdo!=null)
				acctIdCodeM = (Map) acctIdo;
			pa.put("acctIdCodeM", acctIdCodeM);
			String checkPzlxLimitRtn = checkPzlxLimit(pa);
			if(checkPzlxLimitRtn!=null)
				return checkPzlxLimitRtn;
		}
		
		return null;
	}
	
	
	/**
	 * Collects the value under key from each map in order, keeping nulls as null entries, so the
	 * result has one entry per input map. A null or empty list gives an empty list.
	 */
	private List<String> getListStrFromListMap(List<Map> l,String key){
		List<String> rtn = new ArrayList<String>();
		if(l !=null && l.size()>0){
			for(int i=0;i<l.size();i++){
				Object o = l.get(i).get(key);
				rtn.add((o==null?null:o.toString()));
			}
		}
		return rtn;
	}
	
	
	/**
	 * iVoucherLimit picks the rule. 1 and 2 need a nonzero debit or credit on at least one
	 * restricted account, and 3 needs one on either side. 4 and 5 forbid one on the debit or
	 * credit side, and 6 forbids both. A missing value stays -1 and, like any other unlisted
	 * number, matches no case, so the check passes.
	 */
	private String checkPzlxLimit(Map p) {
		
		int iVoucherLimit = -1;
		String cAcctLimit = "";
		List<Map> VL = new ArrayList<Map>();
		Map acctMap = new HashMap();
		Map acctIdCodeM = new HashMap();
		
		String voucherLimitStr = MapUtils.getString(p,"iVoucherLimit", "");
		if(!voucherLimitStr.equals(""))
			iVoucherLimit=(Integer.parseInt(voucherLimitStr));
		
		cAcctLimit = MapUtils.getString(p,"cAcctLimit", "");
		
		Object vo = p.get("VL");
		if(vo!=null)
			VL = (List<Map>) vo;
		
		Object ao = p.get("acctMap");
		if(ao!=null)
			acctMap = (Map) ao;
		
		Object acctIdo = p.get("acctIdCodeM");
		if(acctIdo!=null)
			acctIdCodeM = (Map) acctIdo;

		List<Map> acctLimitCode = new ArrayList<Map>();
		List<String> cAcctLimitCode = new  ArrayList<String>();	
		
		// cAcctLimit is a comma-separated GUID list. Each GUID maps through its "a"-prefixed
		// acctMap key to a ccode, and unknown GUIDs or blank codes are dropped: g1,g2 with only g1
		// known as 1001 gives [1001]. A limit one character long or shorter after trimming leaves
		// the list empty.
		if(cAcctLimit!=null && cAcctLimit.trim().length()>1){

			if(acctMap!=null){
				String[] cAcctLimitGUID = cAcctLimit.split(",");
				if(cAcctLimitGUID!=null && cAcctLimitGUID.length>0){
					for(int i=0;i<cAcctLimitGUID.length;i++){
						if(acctMap.get("a"+cAcctLimitGUID[i])!=null){
							Map m = (Map) acctMap.get("a"+cAcctLimitGUID[i]);
							String cAcctCode_temp = MapUtils.getString(m,"ccode","");
							if(!cAcctCode_temp.equals("")){
								cAcctLimitCode.add(cAcctCode_temp);
							}
						}
					}
				}
			}else{
				acctLimitCode = PzManager.getKmCodeByGUIDList(cAcctLimit);
				cAcctLimitCode = getListStrFromListMap(acctLimitCode,"cCode");
			}
		}
		
		// allAccts is looked up with "a" plus an account code. A line matches a limit code when
		// its value starts with the limit's value, so 100201 matches 1002. A missing entry reads
		// as an empty string, and every value starts with the empty string.
		Map allAccts = Util.getAcctCodeFullM();
		boolean flag_temp = false;
		boolean pzlbFlag = true;
		switch(iVoucherLimit){
		// Lines with a null or blank iDebitAMT are skipped, but cAcctCode is read first and must
		// be non-null. The first nonzero debit on a restricted account ends the scan. With no
		// lines at all, the message is returned. A non-numeric amount makes parseDouble throw
		// NumberFormatException.
		case 1:
			flag_temp = false;
			if(VL!=null && VL.size()>0){
				for(Map m : VL){
					String km_cCode = m.get("cAcctCode").toString();
					Double jfje = 0.0;
					if(m.get("iDebitAMT")!=null && m.get("iDebitAMT").toString().length()>0)
						jfje = Double.parseDouble(m.get("iDebitAMT").toString());
					else
						continue;  
					if(jfje!=0){
						flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s : cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							flag_temp = true;
							break;
						}
					}
				}
			}
			if(flag_temp == false){
				return "借方必有：此类凭证借方至少有一个限制科目有发生";
			}
			break;
		// Credit counterpart of case 1, reading iCreditAMT.
		case 2:
			flag_temp = false;
			if(VL!=null && VL.size()>0){
				for(Map m : VL){
					String km_cCode = m.get("cAcctCode").toString();
					Double dfje = 0.0;
					if(m.get("iCreditAMT")!=null && m.get("iCreditAMT").toString().length()>0)
						dfje = Double.parseDouble(m.get("iCreditAMT").toString());
					else
						continue;  
					if(dfje!=0){
						flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s : cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							flag_temp = true;
							break;
						}
					}
				}
			}
			if(flag_temp == false){
				return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
			}
			break;
		// Missing amounts count as zero here. A line whose debit matches goes straight to the next
		// line without its credit being checked. That does not change the result, since one match
		// on either side is enough.
		case 3:
			flag_temp = false;
			boolean jf_flag = false;
			boolean df_flag = false;
			if(VL!=null && VL.size()>0){
				for(Map m : VL){
					String km_cCode = m.get("cAcctCode").toString();
					Double jfje = 0.0;
					if(m.get("iDebitAMT")!=null && m.get("iDebitAMT").toString().length()>0)
						jfje = Double.parseDouble(m.get("iDebitAMT").toString());
					
					Double dfje = 0.0;
					if(m.get("iCreditAMT")!=null && m.get("iCreditAMT").toString().length()>0)
						dfje = Double.parseDouble(m.get("iCreditAMT").toString());
					
					if(jfje!=0){
						flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s : cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							jf_flag = true;
							continue;
						}
					}
					
					if(dfje!=0){
						flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s : cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							df_flag = true;
						}
					}
				}
			}
			if(jf_flag == false && df_flag == false){
				return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
			}
			break;
		// Passes unless some line has a nonzero debit on a restricted account, so an empty line
		// list or an empty limit list passes.
		case 4:
			pzlbFlag = true;
			if(VL!=null && VL.size()>0){
				for(Map m : VL){
					String km_cCode = m.get("cAcctCode").toString();
					Double jfje = 0.0;
					if(m.get("iDebitAMT")!=null && m.get("iDebitAMT").toString().length()>0)
						jfje = Double.parseDouble(m.get("iDebitAMT").toString());
					else
						continue;  
					if(jfje!=0){
						flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s : cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							pzlbFlag = false;
							break;
						}
					}
				}
			}
			if(pzlbFlag == false){
				return "借方必无：此类凭证借方不可有限制科目有发生";
			}
			break;
		// Credit counterpart of case 4.
		case 5:
			pzlbFlag = true;
			if(VL!=null && VL.size()>0){
				for(Map m : VL){
					String km_cCode = m.get("cAcctCode").toString();
					Double dfje = 0.0;
					if(m.get("iCreditAMT")!=null && m.get("iCreditAMT").toString().length()>0)
						dfje = Double.parseDouble(m.get("iCreditAMT").toString());
					else
						continue;  
					if(dfje!=0){
						flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s : cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							pzlbFlag = false;
							break;
						}
					}
				}
			}
			if(pzlbFlag == false){
				return "贷方必无：此类凭证贷方不可有限制科目有发生";
			}
			break;
		// Any line touching a restricted account on either side makes this fail, though the loop
		// runs to the end. Missing amounts count as zero.
		case 6:
			flag_temp = true;
			boolean jfdf_flag_temp = true;
			if(VL!=null && VL.size()>0){
				for(Map m : VL){
					String km_cCode = m.get("cAcctCode").toString();
					Double jfje = 0.0;
					if(m.get("iDebitAMT")!=null && m.get("iDebitAMT").toString().length()>0)
						jfje = Double.parseDouble(m.get("iDebitAMT").toString());
					
					Double dfje = 0.0;
					if(m.get("iCreditAMT")!=null && m.get("iCreditAMT").toString().length()>0)
						dfje = Double.parseDouble(m.get("iCreditAMT").toString());
					
					if(jfje!=0){
						flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s : cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							jfdf_flag_temp = false;
							continue;
						}
					}
					if(dfje!=0){
						flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s : cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							jfdf_flag_temp = false;
						}
					}
				}
			}
			if(jfdf_flag_temp == false){
				return "借贷必无：此类凭证无论借方还是贷方都不可有限制科目发生";
			}
			break;
		}
		return null;
	}
	

}
