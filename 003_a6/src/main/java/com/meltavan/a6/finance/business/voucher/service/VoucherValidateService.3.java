package com.meltavan.a6.finance.business.voucher.service;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.platform.db.DbSvr;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VoucherValidateService {

	public String checkPzlxLimit(DbSvr dbSvr, Map p){
		//凭证限制类型
		int iVoucherLimit=-1;
		//凭证限制科目
		String cAcctLimit = "";
		List<Map> VL = new ArrayList<Map>();
		Object o = null;
		Map acctMap = new HashMap();
		Map acctIdCodeM = new HashMap();
		// An absent or empty iVoucherLimit leaves -1, which falls to the default case and passes
		// every voucher.
		String ss = MapUtils.getString(p,"iVoucherLimit","");
		if(!"".equals(ss)){
			iVoucherLimit = Integer.parseInt(ss);
		}
		cAcctLimit = MapUtils.getString(p, "cAcctLimit", "");
		o = p.get("VL");
		if(o!=null)
			VL = (List)o;
		o = p.get("acctMap");
		if(o!=null)
			acctMap = (Map)o;
		o = p.get("acctIdCodeM");
		if(o!=null){
			acctIdCodeM = (Map)o;
		}
		
		List<Map> orperationL = new ArrayList<Map>();
		List<String> cAcctLimitCode = new ArrayList<String>();
		// A limit string of one character or less is treated as having no limit accounts.
		if(cAcctLimit!=null && cAcctLimit.trim().length()>1){
			//先通过科目guid找到科目编号
			if(acctMap!=null){
				String [] cAcctLimitGUID = cAcctLimit.split(",");
				if(cAcctLimitGUID!=null && cAcctLimitGUID.length>0){
					for(int i=0;i<cAcctLimitGUID.length;i++){
						if(cAcctLimitGUID[i]!=null && acctMap.get("a"+cAcctLimitGUID[i].toString())!=null){
							Map m = (Map) acctMap.get("a"+cAcctLimitGUID[i].toString());
							String cAcctCode_temp = MapUtils.getString(m, "ccode", "");
							if(!"".equals(cAcctCode_temp)){
								cAcctLimitCode.add(cAcctCode_temp);
							}
						}
					}
				}
			}else{
				String [] cAcctLimitGUID = cAcctLimit.split(",");
				if(cAcctLimitGUID!=null && cAcctLimitGUID.length>0){
					for(int i=0;i<cAcctLimitGUID.length;i++){
						String guid = cAcctLimitGUID[i];
						cAcctLimitCode.add(MapUtils.getString(acctIdCodeM,"a"+guid,""));
					}
				}
			}
		}

		Map allAccts = Util.getAcctCodeFullM();
		
		//1.借方必有；2.贷方必有；3.借贷必有；4.借方必无；5.贷方必无；6.借贷必无；
		boolean pzlbFlag = false;
		Double jfje = null;
		Double dfje = null;
		boolean jf_flag = false;
		boolean df_flag = false;
		switch (iVoucherLimit) {
		case 0:
			break;
		case 1:	// 借方必有
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					// A line with a zero amount on the side being tested is ignored even if its
					// account is limited.
					jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
					if(jfje==0.0){
						continue;
					}
					boolean flag_temp = false;
					if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
						for(String s:cAcctLimitCode){
							// Full account codes are compared by prefix, so a line on a child
							// account satisfies a limit on its parent: limit code 1002 matches a
							// line on 100201.
							if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
								flag_temp = true;
								break;
							}
						}
					}
					if(flag_temp){
						pzlbFlag = true;
						break;
					}
				}
				if(!pzlbFlag){
					return "借方必有：此类凭证借方至少有一个限制科目有发生";
				}
			}else{
				return "借方必有：此类凭证借方至少有一个限制科目有发生";
			}
			
			break;
		case 2:		// 贷方必有
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
					if(dfje==0.0){
						continue;
					}
					boolean flag_temp = false;
					if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
						for(String s:cAcctLimitCode){
							if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
								flag_temp = true;
								break;
							}
						}
					}
					if(flag_temp){
						pzlbFlag = true;
						break;
					}
				}
				if(!pzlbFlag){
					return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
				}
			}else{
				return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
			}
			
			break;
		// A line whose debit side already hit a limit account skips its credit test, because
		// either side is enough to satisfy this rule.
		case 3:		// 借贷必有 无论借方还是贷方，出现限制科目即可
			jf_flag = false;
			df_flag = false;
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
					dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
					
					if(jfje!=0.0){
						boolean flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s:cAcctLimitCode){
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
					
					if(dfje!=0.0){
						boolean flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s:cAcctLimitCode){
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
				if(!jf_flag && !df_flag){
					return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
				}
			}else{
				return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
			}
			
			break;
		case 4:		// 借方必无
			pzlbFlag = true;
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
					if(jfje==0.0){
						continue;
					}
					boolean flag_temp = false;
					if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
						for(String s:cAcctLimitCode){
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
				if(!pzlbFlag){
					return "借方必无：此类凭证借方不可有限制科目有发生";
				}
			}else{
				return null;
			}
			
			break;
		case 5:		// 贷方必无
			pzlbFlag = true;
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
					if(dfje==0.0){
						continue;
					}
					boolean flag_temp = false;
					if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
						for(String s:cAcctLimitCode){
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
				if(!pzlbFlag){
					return "贷方必无：此类凭证贷方不可有限制科目有发生";
				}
			}else{
				return null;
			}
			
			break;
		case 6:		// 借贷必无 无论借方还是贷方，出现限制科目即不可
			jf_flag = true;
			df_flag = true;
			if(VL!=null && VL.size()!=0){
				for(Map m:VL){
					String km_cCode = MapUtils.getString(m, "cacctcode", "");
					jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
					dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
					
					if(jfje!=0.0){
						boolean flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s:cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							jf_flag = false;
							continue;
						}
					}
					
					if(dfje!=0.0){
						boolean flag_temp = false;
						if(cAcctLimitCode!=null && cAcctLimitCode.size()>0){
							for(String s:cAcctLimitCode){
								if(MapUtils.getString(allAccts, "a"+km_cCode, "").startsWith(MapUtils.getString(allAccts, "a"+s, ""))){
									flag_temp = true;
									break;
								}
							}
						}
						if(flag_temp){
							df_flag = false;
						}
					}
					
				}
				// Failing either side fails the rule, so a limit account on either the debit or
				// the credit side is rejected.
				if(!jf_flag || !df_flag){
					return "借贷必无：此类凭证无论借方还是贷方都不可有限制科目发生";
				}
			}else{
				return null;
			}
			
			break;
		default:
			break;
		}
		
		return null;
	}

	public boolean isVouCheck(String cGUID){
		boolean hxFlag = false;
		List voucherLine = Util.getVoucherLineByGUID(cGUID,false);
		if(voucherLine!=null && voucherLine.size()>0){
			for (int i=0;i<voucherLine.size();i++){
				Map vMap = (Map)voucherLine.get(i);
				// A voucher counts as checked when any line has a non-zero iCheckAMT or
				// iCheckAMT_F; a null field is skipped, but a non-numeric value throws
				// NumberFormatException.
				if((vMap.get("iCheckAMT")!=null&&Double.parseDouble(vMap.get("iCheckAMT").toString())!=Double.parseDouble("0.0"))||(vMap.get("iCheckAMT_F")!=null&&Double.parseDouble(vMap.get("iCheckAMT_F").toString())!=Double.parseDouble("0.0"))){
					hxFlag = true;
					break;
				}
			}
		}
		
		return hxFlag;
	}

	/**
	 * Same test as the single-argument overload, but the voucher lines are read through the given
	 * dbSvr.
	 */
	public boolean isVouCheck(DbSvr dbSvr, String cGUID){
		boolean hxFlag = false;
		List voucherLine = Util.getVoucherLineByGUID(dbSvr,cGUID,false);
		if(voucherLine!=null && voucherLine.size()>0){
			for (int i=0;i<voucherLine.size();i++){
				Map vMap = (Map)voucherLine.get(i);
				if((vMap.get("iCheckAMT")!=null&&Double.parseDouble(vMap.get("iCheckAMT").toString())!=Double.parseDouble("0.0"))||(vMap.get("iCheckAMT_F")!=null&&Double.parseDouble(vMap.get("iCheckAMT_F").toString())!=Double.parseDouble("0.0"))){
					hxFlag = true;
					break;
				}
			}
		}
		
		return hxFlag;
	}
	/**
	 * 将凭证明细和凭证类型挂到对应的凭证上
	 * @param vouList
	 * @param vouLineList
	 */
	public void getCanDoList(List<Map> vouList,List<Map> vouLineList){
		// Lines are grouped by cVouGUID; a voucher with no lines gets null for voucherLine, and
		// one whose type is not listed gets null for vouType.
		Map<String, List> VL_Map = new HashMap<String, List>();
		if(vouLineList!=null && vouLineList.size()>0){
			for(Map m1:vouLineList){
				String cVouGUID = m1.get("cVouGUID").toString();
				if(VL_Map.get(cVouGUID)==null){
					List<Map> tempL = new ArrayList<Map>();
					tempL.add(m1);
					VL_Map.put(cVouGUID, tempL);
				}else{
					VL_Map.get(cVouGUID).add(m1);
				}
			}
		}
		List<Map> vouTypeList = Util.getAllPzlx();
		Map<String, Map> VT_Map = new HashMap<String, Map>();
		if(vouTypeList!=null && vouTypeList.size()>0){
			for(Map m1:vouTypeList){
				VT_Map.put(m1.get("cGUID").toString(), m1);
			}
		}
		if(vouList!=null && vouList.size()>0){
			for(Map m:vouList){
				String cGUID = m.get("cGUID").toString();
				m.put("voucherLine", VL_Map.get(cGUID));
				m.put("vouType", VT_Map.get(m.get("cVouTypeGUID").toString()));	
			}
		}
	}

	public String checkVoucher(Map vouM, Map p){
		String rtnS = null;
		// Without savewhat the voucher is only checked: no date stamp, code assignment or sequence
		// control runs.
		String saveWhat = vouM.get("savewhat")==null?"check":vouM.get("savewhat").toString();
		int iVoucherLimit=0;
		String cAcctLimit=null;
		rtnS = checkVouMain(vouM, saveWhat, p);
		if(rtnS!=null)return rtnS;
		String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
		Map allVouTypeMM = (Map)p.get("allVouTypeMM");
		Map vouTypeM = (Map)allVouTypeMM.get(cVouTypeGUID);
		//凭证限制类型
		iVoucherLimit = Integer.parseInt(vouTypeM.get("iVoucherLimit").toString());
		//凭证限制科目
		cAcctLimit = vouTypeM.get("cAcctLimit")==null?null:vouTypeM.get("cAcctLimit").toString();
		// Only the text before the first space is kept, so a value with a time part keeps just its
		// date. That date is used for the sequence check below.
		String dVouDate = vouM.get("dvoudate").toString();
		if(dVouDate.split(" ").length>1){
			dVouDate = dVouDate.split(" ")[0];
		}
		
		rtnS = checkVouLine(vouM, saveWhat, p);
		if(rtnS!=null)return rtnS;
		List<Map> VL = (List<Map>) vouM.get("voucherline");
		
		Object o = p.get("acctM");
		Map acctMap = new HashMap();
		if(o!=null){
			acctMap = (Map)o;
		}

		// Account limits are enforced only on save and check, and only when the voucher type
		// defines limit accounts.
		if((saveWhat.equals("save")||saveWhat.equals("check")) && cAcctLimit!=null){
			Map pa = new HashMap();
			pa.put("iVoucherLimit", iVoucherLimit);
			pa.put("cAcctLimit", cAcctLimit);
			pa.put("VL", VL);
			pa.put("acctMap", acctMap);
			Map acctIdCodeM = new HashMap();
			Object acctIdo = p.get("acctIdCodeM");
			if(acctIdo!=null){
				acctIdCodeM = (Map)acctIdo;
			}
			pa.put("acctIdCodeM", acctIdCodeM);
			String checkPzlxLimit_rtn = checkPzlxLimit(pa);
			if(checkPzlxLimit_rtn!=null){
				return checkPzlxLimit_rtn;
			}
		}
		
		if(saveWhat.equals("save")||saveWhat.equals("tempSave")){
			// The leading space in the pattern separates the kept date from the current time,
			// giving "date HH:mm:ss.SSSS".
			SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
			sdf.applyPattern(" HH:mm:ss.SSSS");
			vouM.put("dvoudate", dVouDate+ sdf.format(new Date()));
		}
		
		// An empty original-voucher GUID is stored as null rather than as an empty string.
		if(saveWhat.equals("save")&& vouM.get("corignalvouguid")!=null && vouM.get("corignalvouguid").toString().length()==0){
			vouM.put("corignalvouguid", null);
		}
		
		if(saveWhat.equals("save")){
			setOppAcctInfo(VL);
		}
		// A voucher carrying kp_redvoucher returns here, so it receives no voucher code and no
		// sequence check.
		if(vouM.get("kp_redvoucher")!=null){
			return null;
		}
		// "0" assigns the code automatically and "1" validates it without auto-numbering; any
		// other value skips numbering.
		String noAutoCodeCheck = MapUtils.getString(vouM, "noAutoCodeCheck", "0");
		if(saveWhat.equals("save")){
			String codeR = null;
			if("0".equals(noAutoCodeCheck)){
				codeR = setVouCode(vouM);
			}else if("1".equals(noAutoCodeCheck)){
				codeR = setVouCodeWithNoAutoCode(vouM);
			}
			if(codeR!=null){
				return codeR;
			}
		}
		if(saveWhat.equals("save")){
			String GL_VCVoucherControl = MapUtils.getString(p, "GL_VCVoucherControl");
			// Sequence control is on when the option is "y" or "true". The voucher date must fall
			// between the date of the previous voucher and the date of the next one of the same
			// type and period.
			if(GL_VCVoucherControl!=null&&(GL_VCVoucherControl.equals("y")||GL_VCVoucherControl.equals("true"))){
				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
				String iYear = vouM.get("iyear").toString();
				String iMonth = vouM.get("imonth").toString();
				String ccode = MapUtils.getString(vouM, "ccode", "");
				String cGUID = "";
				if(vouM.get("cguid")!=null){
					cGUID = vouM.get("cguid").toString();
				}
				String preVouDate = Util.getLastDateOfVoucher(iYear, iMonth, cVouTypeGUID, ccode, cGUID);
				try {
					if(preVouDate!=null){
						if(sdFormat.parse(dVouDate).compareTo(sdFormat.parse(preVouDate))<0){
							// Only the first ten characters of the neighbouring voucher's date are
							// shown in the message.
							return "设置了序时控制,凭证日期不能早于"+preVouDate.substring(0, 10);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String sufVouDate = Util.getSufDateOfVoucher(iYear, iMonth, cVouTypeGUID, ccode, cGUID);
				try {
					if(sufVouDate!=null){
						if(sdFormat.parse(dVouDate).compareTo(sdFormat.parse(sufVouDate))>0){
							return "设置了序时控制,凭证日期不能晚于"+sufVouDate.substring(0, 10);
						}	
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
}
