package com.meltavan.a6.finance.business.voucher.service;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.platform.db.DbSvr;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 凭证校验业务类
 */
public class VoucherValidateService {
	
	/**
	 * 检查分录行的金额
	 */
	private String checkVouLineAmt(Map lineM, Map vouM, Map acctM, String saveWhat){
		String rtnS = null;
		String titleMsg = "凭证行 "+lineM.get("irows")+" ";
		
		// itrantype must be present and hold an integer string, or parseInt throws. A missing
		// foreign amount is reported only when the type is not 102.
		int iTranType = Integer.parseInt(vouM.get("itrantype").toString());
		Double iDebitAMT = 0.0;
		if(lineM.get("idebitamt")!=null){	
			if(!VouCommonTool.checkNum(lineM.get("idebitamt").toString())) return titleMsg+"借方金额 不合法或过大";
			iDebitAMT = Double.parseDouble(lineM.get("idebitamt").toString());

			if (iTranType != 102 && lineM.get("idebitamt_f")== null) {
				return titleMsg+"外币金额 为空";
			}
			
			if (!VouCommonTool.checkNum(lineM.get("idebitamt_f").toString())) {
				return titleMsg+"外币金额 不合法或过大";
			}
			
			
		}
		Double iCreditAMT = 0.0;
		if(lineM.get("icreditamt")!=null){	
			if(!VouCommonTool.checkNum(lineM.get("icreditamt").toString())) return titleMsg+"贷方金额 不合法或过大";
			iCreditAMT = Double.parseDouble(lineM.get("icreditamt").toString());

			if (iTranType != 102 && lineM.get("icreditamt_f")== null) {
				return titleMsg+"外币金额 为空";
			}

			if (!VouCommonTool.checkNum(lineM.get("icreditamt_f").toString())) {
				return titleMsg+"外币金额 不合法或过大";
			}
		}
		// Absent amounts count as 0. Both sides being zero is rejected only for "save" and
		// "check", so other modes such as tempSave accept an empty line.
		if((saveWhat.equals("save") || saveWhat.equals("check")) && iDebitAMT==0 && iCreditAMT==0){
			return titleMsg+"借贷方金额 不能同时为空";
		}

		
		if(lineM.get("idebitqty")!=null){	
			if(!VouCommonTool.checkNum(lineM.get("idebitqty").toString())) return titleMsg+"借方数量 不合法或过大";
		}
		if(lineM.get("icreditqty")!=null){	
			if(!VouCommonTool.checkNum(lineM.get("icreditqty").toString())) return titleMsg+"贷方数量 不合法或过大";
		}
		
		
		
		
		
		//如果科目有数量金额辅助核算，则要记录分录行的单位
		if(acctM!=null){
			// This runs after the quantity checks above, so those see the user's values. The
			// account's unit always overwrites cuomguid, even with null. With no unit, price and
			// quantities are reset to 0 so leftover values are dropped.
			lineM.put("cuomguid",acctM.get("cUOMGUID"));
			if(acctM.get("cUOMGUID")==null){
				lineM.put("iunitprice", 0);
				lineM.put("idebitqty", 0);
				lineM.put("icreditqty", 0);
			}
		}
		
		
		//检查分录行的单位信息
		if(lineM.get("cuomguid")!=null && lineM.get("cuomguid").toString().length()>0){
			// Price is required only when the line has a unit. The 0 written above never meets
			// this check, because it is written only when the unit is null.
			if((saveWhat.equals("save") || saveWhat.equals("check")) && (lineM.get("iunitprice")==null || lineM.get("iunitprice").toString().length()==0)){
				return titleMsg+"单价 为空";
			}
			if(lineM.get("iunitprice")!=null && lineM.get("iunitprice").toString().length()>0){
				String iUnitPrice = lineM.get("iunitprice").toString();
				if(!VouCommonTool.checkNum(iUnitPrice)) return titleMsg+"单价 不合法或过大";
			}
		}
		
		
		return rtnS;
	}
	

	
	
	/**
	 * 检查分录行的结算、对应、辅助信息
	 * 辅助项取值：1、从明细获取，取用户选择的，
	 * 			  2、数据来源为datatrans且明细为空时，取默认辅助项
	 * 			  3、科目未设置的辅助项，设置为空，主动去掉用户可能“误添加”的值   
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	private String checkVouLineAssist(Map lineM, Map acctM, String dVouDate, String cSummDispName, String cAcctDispName, String saveWhat, Map  paramM){
		//参数
		String rtnS = null;
		// A "datatrans" source turns some missing values into defaults instead of errors. The
		// business date takes the voucher date, and an assist item takes the value in
		// defaultAssitInfoM.
		String csource = MapUtils.getString(lineM, "csource","");//数据来源
		String GL_IsSettleTypeNotNull = MapUtils.getString(paramM, "GL_IsSettleTypeNotNull");
		String GL_IsCheckCodeNotNull = MapUtils.getString(paramM, "GL_IsCheckCodeNotNull");
		
		String titleMsg = "凭证行 "+lineM.get("irows")+" ";
		
		//检查分录行的结算信息
		if(acctM!=null && acctM.get("iBank").toString().equals("1")){//银行科目
			if(saveWhat.equals("save") || saveWhat.equals("check")){
				// Settlement type, number and date are mandatory only when the parameter is "2"
				// and the account's iBankR is "1".
				if(GL_IsSettleTypeNotNull.equals("2") && acctM.get("iBankR")!=null&&"1".equals(acctM.get("iBankR").toString())){
					if(lineM.get("csettletypeguid")==null||lineM.get("csettletypeguid").toString().length()==0)
						return titleMsg+"结算方式 为空";
					if(lineM.get("csettleno")==null||lineM.get("csettleno").toString().length()==0)
						return titleMsg+"结算号 为空";
					if(lineM.get("dtrandate")==null||lineM.get("dtrandate").toString().length()==0){
						if (!"datatrans".equalsIgnoreCase(csource)) {
							return titleMsg+"业务日期 为空";
						} else {
							lineM.put("dtrandate",dVouDate);
						}
					}
					
				}
				if(lineM.get("dtrandate")!=null && lineM.get("dtrandate").toString().length()>0){
					String  dTranDate = lineM.get("dtrandate").toString();
					// Dates are compared as strings, so this only orders them correctly when both
					// use the same zero-padded year-month-day text format. A later business date
					// fails; an equal date passes.
					if(dTranDate.compareTo(dVouDate)>0){
						return titleMsg+"结算业务日期不能大于凭证日期";
					}
				}
			}
			if(lineM.get("csettletypeguid")!=null && lineM.get("csettletypeguid").toString().length()>0){
				
				//检查结算方式是否存在，是否启用
				Map allJsfsM =(Map) paramM.get("allJsfsM");
				Map jsfsM = (Map) allJsfsM.get(lineM.get("csettletypeguid").toString());
				if(jsfsM==null){
					return titleMsg+"结算方式 不存在";
				}
				if(!jsfsM.get("iStatus").toString().equals("1")){
					return titleMsg+"结算方式 已经禁用";
				}
				
				//拼接摘要
				cSummDispName += "-"+jsfsM.get("cName");
				if(lineM.get("csettleno")!=null) cSummDispName += "-"+lineM.get("csettleno");
				if(lineM.get("dtrandate")!=null) cSummDispName += "-"+lineM.get("dtrandate");
			}
		}
		// The limit counts bytes in the platform default charset, not characters. Under UTF-8 a
		// Chinese character takes 3 bytes, so 17 of them (51 bytes) already exceed 50.
		if(lineM.get("csettleno")!=null && lineM.get("csettleno").toString().getBytes().length>50){
			return titleMsg+"结算号 长度超长";
		}
		
		//检查分录行的对应信息
		if((saveWhat.equals("save") || saveWhat.equals("check")) && acctM.get("iContact").toString().equals("1")){
		
			// Either "y" or "true" turns on the mandatory business number and date.
			if(GL_IsCheckCodeNotNull.equals("y")||GL_IsCheckCodeNotNull.equals("true")){
				if(lineM.get("ctranno")==null||lineM.get("ctranno").toString().length()==0)
					return titleMsg+"往来业务号 为空";
				if(lineM.get("dtrandate")==null||lineM.get("dtrandate").toString().length()==0){
					if (!"datatrans".equalsIgnoreCase(csource)) {
						return titleMsg+"业务日期 为空";
					} else {
						lineM.put("dtrandate",dVouDate);
					}
				}
				
			}
			
			if(lineM.get("dtrandate")!=null && lineM.get("dtrandate").toString().length()!=0){
				String dTranDate = lineM.get("dtrandate").toString();
				if(dTranDate.compareTo(dVouDate)>0){
					return titleMsg+"往来业务日期不能大于凭证日期";
				}
			}
				
			
			if(lineM.get("ctranno")!=null && lineM.get("ctranno").toString().length()>0){
				cSummDispName += "-"+lineM.get("ctranno").toString();
			}
			if(lineM.get("dtrandate")!=null && lineM.get("dtrandate").toString().length()>0){
				cSummDispName += "-"+lineM.get("dtrandate").toString();
			}
			
		}
		if(lineM.get("ctranno")!=null && lineM.get("ctranno").toString().getBytes().length>50){
			return titleMsg+"往来业务号 长度超长";
		}	
		
		
		
		//检查分录行的辅助项信息
		if(acctM!=null){

			// Assist lists are keyed by "a" plus the account GUID, and assist items by "a" plus
			// the item GUID. Field names are lowercased because this variant reads lowercase line
			// keys.
			Map allAcctsFzhsListM = (Map)paramM.get("allAcctsFzhsListM");
			@SuppressWarnings("unchecked")
			List<Map> fzhsList = (List<Map>)allAcctsFzhsListM.get("a"+acctM.get("cGUID").toString());
			if(fzhsList!=null && fzhsList.size()>0){
				for(Map fzhsM:fzhsList){
					String field = fzhsM.get("cIDFieldName").toString().toLowerCase();
					String fieldName = fzhsM.get("cAcctItemTypeName").toString();
					String cSQLTableName = fzhsM.get("cSQLTableName").toString();
					

					if(saveWhat.equals("save") || saveWhat.equals("check")){
						if(lineM.get(field.toLowerCase())==null||lineM.get(field.toLowerCase()).toString().length()==0){

							if(! "datatrans".equalsIgnoreCase(csource)) {	
								return titleMsg+fieldName+" 为空";
							} else {
								Map  defaultAssitInfoM = (Map)paramM.get("defaultAssitInfoM");
								String cguid = MapUtils.getString(defaultAssitInfoM,field);
								// A missing or empty default is reported as an error rather than
								// leaving the field blank.
								if(cguid==null || "".equals(cguid)) {
									return titleMsg+fieldName+" 默认值为空";
								} else {
									lineM.put(field,cguid);
								}
							}
						}
					}
					if(lineM.get(field)!=null && lineM.get(field).toString().length()>0){
			
						//检查辅助核算项目是否存在，是否启用，是否为明细节点
						Map allAssistDatas =(Map) paramM.get("allAssistDatas");
						// allAssistDatas needs an entry for every assist field configured on the
						// account.
						Map fzhsItemM = (Map)((Map)allAssistDatas.get(field)).get("a"+lineM.get(field).toString());
						if(fzhsItemM==null){
							return titleMsg+fieldName+" 不存在";
						}
						if(!fzhsItemM.get("iStatus").toString().equals("1")){
							return titleMsg+fieldName+" 已禁用";
						}
						// A null iLeaf is treated as a detail node.
						if(fzhsItemM.get("iLeaf")!=null && !fzhsItemM.get("iLeaf").toString().equals("1")){
							return titleMsg+fieldName+" 不是明细节点";
						}
						
						//补齐科目显示名称
						if("short".equals(paramM.get("GL_ShowFAcItem")) && fzhsItemM.get("cSName")!=null){
							cAcctDispName += "-"+fzhsItemM.get("cCode")+"-"+fzhsItemM.get("cSName");
						}else if("full".equals(paramM.get("GL_ShowFAcItem"))){
							cAcctDispName += "-"+fzhsItemM.get("cCode")+"-"+fzhsItemM.get("cName");
						}else{
							cAcctDispName += "-"+fzhsItemM.get("cName");
						}
					}
				}
			}
			@SuppressWarnings("unchecked")
			List<Map> allFzhsList = (List<Map>) paramM.get("allFzhsList");
			if(allFzhsList!=null && allFzhsList.size()>0){
				for(Map fzhsTypeM:allFzhsList){
					
					String cGUID_fzhsType = fzhsTypeM.get("cGUID").toString();
					String cIDFieldName = fzhsTypeM.get("cIDFieldName").toString();
					boolean haveThisFzhs = false;
					// The labelled break leaves the whole block at the first matching type, so
					// each type counts once.
					out: if(fzhsList!=null && fzhsList.size()>0){
						Iterator iter = fzhsList.iterator();
						while(iter.hasNext()){
							Map fzhsM = (Map)iter.next();
							if(fzhsM.get("cAcctItemTypeGUID").toString().equals(cGUID_fzhsType)){
								haveThisFzhs = true;
								break out;
							}
						}
					}
					// On save or check, a value in an assist field that the account does not use
					// is cleared, so input kept from another account is not stored.
					if(!haveThisFzhs && (saveWhat.equals("save") || saveWhat.equals("check")) && lineM.get(cIDFieldName.toLowerCase())!=null && lineM.get(cIDFieldName.toLowerCase()).toString().trim().length()>0){
						lineM.put(cIDFieldName.toLowerCase(), null);
					}
					
				}
			}
		}else{
			// Without an account, only tempSave clears every assist field. Other modes keep them.
			if(saveWhat.equals("tempSave")){
				@SuppressWarnings("unchecked")
				List<Map> allFzhsList = (List<Map>) paramM.get("allFzhsList");
				if(allFzhsList!=null && allFzhsList.size()>0){
					for(Map fzhsM:allFzhsList){
						String cIDFieldName = fzhsM.get("cIDFieldName").toString();
						lineM.put(cIDFieldName.toLowerCase(), null);
					}
				}
			}
		}
		// Both limits are in bytes: 400 for the summary, 200 for the account display name.
		if(cSummDispName.getBytes().length>400) cSummDispName = VouCommonTool.dochar(cSummDispName, 400);
		lineM.put("csummdispname", cSummDispName);
		if(cAcctDispName.getBytes().length>200) cAcctDispName = VouCommonTool.dochar(cAcctDispName, 200);
		lineM.put("cacctdispname", cAcctDispName);
		
		return rtnS;
	}



/**
 * 检查分录行的结算、对应、辅助项信息
 * 辅助项取值：1、从明细获取，取用户选择的，
 * 			   2、科目未设置的辅助项，设置为空，主动去掉用户可能“误添加”的值   
 */
@SuppressWarnings({ "unused", "unchecked","rawtypes" })
private String checkVouLineAssist(DbSvr dbSvr, Map lineM, Map acctM, String dVouDate, String cSummDispName, String cAcctDispName, String saveWhat){
	// This variant reads the parameters and lookup data through dbSvr and uses mixed-case line
	// keys such as iRows and cSettleTypeGUID. A missing business date is always an error here,
	// with no datatrans default.
	String rtnS = null;
	
	//参数
	String GL_IsSettleTypeNotNull = Util.getCS(dbSvr,"GL_IsSettleTypeNotNull");
	String GL_IsCheckCodeNotNull = Util.getCS(dbSvr,"GL_IsCheckCodeNotNull");
	
	String titleMsg = "凭证行 "+lineM.get("iRows")+" ";
	
	//检查分录行的结算信息
	if(acctM!=null && acctM.get("iBank").toString().equals("1")){//银行科目
		if(saveWhat.equals("save") || saveWhat.equals("check")){
			if(GL_IsSettleTypeNotNull.equals("2") && acctM.get("iBankR")!=null&&"1".equals(acctM.get("iBankR").toString())){
				if(lineM.get("cSettleTypeGUID")==null||lineM.get("cSettleTypeGUID").toString().length()==0)
					return titleMsg+"结算方式 为空";
				if(lineM.get("cSettleNo")==null||lineM.get("cSettleNo").toString().length()==0)
					return titleMsg+"结算号 为空";
				if(lineM.get("dTranDate")==null||lineM.get("dTranDate").toString().length()==0)
					return titleMsg+"业务日期 为空";
			}
			if(lineM.get("dTranDate")!=null && lineM.get("dTranDate").toString().length()>0){
				String  dTranDate = lineM.get("dTranDate").toString();
				if(dTranDate.compareTo(dVouDate)>0){
					return titleMsg+"结算业务日期不能大于凭证日期";
				}
			}
		}
		if(lineM.get("cSettleTypeGUID")!=null && lineM.get("cSettleTypeGUID").toString().length()>0){
			
			//检查结算方式是否存在，是否启用
			Map jsfsM = Util.getJsfsByGUID(dbSvr,lineM.get("cSettleTypeGUID").toString());
			if(jsfsM==null){
				return titleMsg+"结算方式 不存在";
			}
			if(!jsfsM.get("iStatus").toString().equals("1")){
				return titleMsg+"结算方式 已经禁用";
			}
			
			//拼接摘要
			cSummDispName += "-"+jsfsM.get("cName");
			if(lineM.get("cSettleNo")!=null) cSummDispName += "-"+lineM.get("cSettleNo");
			if(lineM.get("dTranDate")!=null) cSummDispName += "-"+lineM.get("dTranDate");
		}
	}
	if(lineM.get("cSettleNo")!=null && lineM.get("cSettleNo").toString().getBytes().length>50){
		return titleMsg+"结算号 长度超长";
	}
	
	//检查分录行的对应信息
	if((saveWhat.equals("save") || saveWhat.equals("check")) && acctM.get("iContact").toString().equals("1")){
	
		if(GL_IsCheckCodeNotNull.equals("y")||GL_IsCheckCodeNotNull.equals("true")){
			if(lineM.get("cTranNo")==null||lineM.get("cTranNo").toString().length()==0)
				return titleMsg+"往来业务号 为空";
			if(lineM.get("dTranDate")==null||lineM.get("dTranDate").toString().length()==0)
				return titleMsg+"业务日期 为空";
			
		}
		
		if(lineM.get("dTranDate")!=null && lineM.get("dTranDate").toString().length()!=0){
			String dTranDate = lineM.get("dTranDate").toString();
			if(dTranDate.compareTo(dVouDate)>0){
				return titleMsg+"往来业务日期不能大于凭证日期";
			}
		}
			
		
		if(lineM.get("cTranNo")!=null && lineM.get("cTranNo").toString().length()>0){
			cSummDispName += "-"+lineM.get("cTranNo").toString();
		}
		if(lineM.get("dTranDate")!=null && lineM.get("dTranDate").toString().length()>0){
			cSummDispName += "-"+lineM.get("dTranDate").toString();
		}
		
	}
	if(lineM.get("cTranNo")!=null && lineM.get("cTranNo").toString().getBytes().length>50){
		return titleMsg+"往来业务号 长度超长";
	}	
	
	
	
	//检查分录行的辅助项信息
	if(acctM!=null){
		// The account's assist types are looked up by its GUID on every call.
		List<Map> fzhsList = Util.getFzhsByKmGUID(dbSvr, acctM.get("cGUID").toString());
		if(fzhsList!=null && fzhsList.size()>0){
			for(Map fzhsM:fzhsList){
				String field = fzhsM.get("cIDFieldName").toString();
				String fieldName = fzhsM.get("cAcctItemTypeName").toString();
				String cSQLTableName = fzhsM.get("cSQLTableName").toString();
				

				if(saveWhat.equals("save") || saveWhat.equals("check")){
					if(lineM.get(field)==null||lineM.get(field).toString().length()==0)
						return titleMsg+fieldName+" 为空";
				}
				if(lineM.get(field)!=null && lineM.get(field).toString().length()>0){
		
					//检查辅助核算项目是否存在，是否启用，是否为明细节点
					Map fzhsItemM = Util.getOneFzhsItemByGUID(dbSvr,cSQLTableName,lineM.get(field).toString());
					if(fzhsItemM==null){
						return titleMsg+fieldName+" 不存在";
					}
					if(!fzhsItemM.get("iStatus").toString().equals("1")){
						return titleMsg+fieldName+" 已禁用";
					}
					if(fzhsItemM.get("iLeaf")!=null && !fzhsItemM.get("iLeaf").toString().equals("1")){
						return titleMsg+fieldName+" 不是明细节点";
					}
					
					//补齐科目显示名称
					if(Util.getCS(dbSvr,"GL_ShowFAcItem").equals("short") && fzhsItemM.get("cSName")!=null){
						cAcctDispName += "-"+fzhsItemM.get("cCode")+"-"+fzhsItemM.get("cSName");
					}else if(Util.getCS(dbSvr,"GL_ShowFAcItem").equals("full")){
						cAcctDispName += "-"+fzhsItemM.get("cCode")+"-"+fzhsItemM.get("cName");
					}else{
						cAcctDispName += "-"+fzhsItemM.get("cName");
					}
				}
			}
		}
		List<Map> allFzhsList = Util.getAllFzhs(dbSvr);
		if(allFzhsList!=null && allFzhsList.size()>0){
			for(Map fzhsTypeM:allFzhsList){
				
				String cGUID_fzhsType = fzhsTypeM.get("cGUID").toString();
				String cIDFieldName = fzhsTypeM.get("cIDFieldName").toString();
				boolean haveThisFzhs = false;
				out: if(fzhsList!=null && fzhsList.size()>0){
					Iterator iter = fzhsList.iterator();
					while(iter.hasNext()){
						Map fzhsM = (Map)iter.next();
						if(fzhsM.get("cAcctItemTypeGUID").toString().equals(cGUID_fzhsType)){
							haveThisFzhs = true;
							break out;
						}
					}
				}
				// Keys are used here exactly as cIDFieldName gives them, without lowercasing.
				if(!haveThisFzhs && (saveWhat.equals("save") || saveWhat.equals("check")) && lineM.get(cIDFieldName)!=null && lineM.get(cIDFieldName).toString().trim().length()>0){
					lineM.put(cIDFieldName, null);
				}
				
			}
		}
	}else{
		if(saveWhat.equals("tempSave")){
			List<Map> allFzhsList = Util.getAllFzhs(dbSvr);
			if(allFzhsList!=null && allFzhsList.size()>0){
				for(Map fzhsM:allFzhsList){
					String cIDFieldName = fzhsM.get("cIDFieldName").toString();
					lineM.put(cIDFieldName, null);
				}
			}
		}
	}
	if(cSummDispName.getBytes().length>400) cSummDispName = VouCommonTool.dochar(cSummDispName, 400);
	lineM.put("cSummDispName", cSummDispName);
	if(cAcctDispName.getBytes().length>200) cAcctDispName = VouCommonTool.dochar(cAcctDispName, 200);
	lineM.put("cAcctDispName", cAcctDispName);
	
	return rtnS;
}
}
