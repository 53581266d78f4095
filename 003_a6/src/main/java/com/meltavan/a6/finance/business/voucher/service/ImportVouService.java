/*
 * Turns a voucher or voucher template, held as nested maps, into the shape a voucher component
 * reads. Each line with an account GUID gets a KM copy of its account, the account's assist-item
 * types, and an FZHS map holding settlement, contact and resolved assist-item values. The
 * two-argument fillVouMap works from lookup tables fetched once per call or passed inside the
 * voucher map, while the DbSvr overload queries per line through Util. fillVouMapSimple only sets
 * the header flags. importTpl loads a template and its lines, fills in currency and rates, then
 * hands the result to the two-argument fillVouMap, and every method changes the given maps in
 * place.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 凭证导入服务
 */
public class ImportVouService {
	/**
	 * 将凭证转换成组件需要的层次结构
	 * @param vouM
	 */
	public void fillVouMap (String cGUID, Map vouM) {
		//核算项目不带规格的配置
		String GL_ShowVouMatSpec = Util.getCS(null, "GL_ShowVouMatSpec");
        // A null vouM or a missing voucherLine gives a null line list, but vouM is still read
        // below, so it must not be null.
        List<Map> vlList = vouM==null?null:
        				   vouM.get("voucherLine")==null?null:(List)vouM.get("voucherLine");
		//防止因为取核算项目GUID而造成的数据被重复查询
		VouAssistDataService vads = new VouAssistDataService();
		  //获得所有科目辅助数据，放到map里，以科目guid为key   格式： Map  key值:科目guid  v值:科目凭证辅助项
		Map allAssistM = vads.getAllAssistDatasOfAccts(); 
		
		
		// Account and assist-data tables may arrive inside vouM under allAccts and allAssistDataM;
		// when present they are used and removed so they do not stay in the voucher map, otherwise
		// they are fetched. Account and assist-type tables are keyed by "a" plus the account GUID.
		Map allAcctM = new HashMap();
		/**
		 * 获取凭证行对应的所有科目信息
		 */
		Object allAcctObj = vouM.get("allAccts");
		if(allAcctObj!=null){
			allAcctM = (Map)allAcctObj;
			vouM.remove("allAccts");
		}else{
			VouAcctService vas = new VouAcctService();
			allAcctM = vas.getAllAccts();
		}
		Map allAssistDataM = new HashMap();
		Object allAssistDataObj = vouM.get("allAssistDataM");
		if(allAssistDataObj!=null){
			allAssistDataM = (Map) allAssistDataObj;
			vouM.remove("allAssistDataM");
		}else{
			allAssistDataM = vads.getAllAssistDatasInVou(vouM);
		}
		
		if(vlList!=null && vlList.size()>0){
			for (Map m : vlList) {
				if(m.get("cacctguid")!=null 
					&& m.get("cacctguid").toString().trim().length()>0){
					//加入辅助项判断机制
					String cacctguid = MapUtils.getString(m, "cacctguid","");
					Map kmM =null;
					// The account row is copied so the KM, FZHS and iBank changes below stay on
					// this line and do not alter the shared entry read by other lines with the
					// same account.
					Object kmObj = allAcctM.get("a"+cacctguid);
					if(kmObj!=null){
						kmM = new HashMap((Map) kmObj);
					}
					//找出辅助核算项，存入到模板map中
					if(kmM!=null){
						List<Map> fzhsList =null;
						Object fzhsObj = allAssistM.get("a"+cacctguid);
						if(fzhsObj!=null){
							fzhsList = (List<Map>) fzhsObj;
						}
						// KM's FZHS is the account's assist-type list (null if it has none);
						// iBankR keeps the account's own bank flag, 1 only for iBank "1".
						kmM.put("FZHS", fzhsList);
						//却分加入银行，和往来单位
						if(kmM.get("iBank")!=null && "1".equals(kmM.get("iBank").toString())){
							kmM.put("iBankR", 1);
						}else{
							kmM.put("iBankR", 0);
						}
						
						// An assist type named 职员 (employee) forces iBank to 1 after iBankR was
						// set, so such lines collect settlement fields: iBank "0" plus an employee
						// type gives iBankR 0, iBank 1, and FZHS gets cSettleTypeGUID,
						// cSettleTypeName, cSettleNo and dTranDate_Tran.
						int iEmp = 0;
						if(fzhsList!=null && fzhsList.size()>0){
							for (Object item : fzhsList) {
								if(((Map)item).get("cAcctItemTypeName")!=null && "职员".equals(((Map)item).get("cAcctItemTypeName"))){
									iEmp = 1;
								}
							}
						}
						if(iEmp==1){
							kmM.put("iBank", 1);
						}
						m.put("KM", kmM);
						//添加辅助项数据
						Map FZHS = new HashMap();
						//科目的 是否银行账处理（1是，0 否）
						boolean iBank=false;
						if(kmM.get("iBank").toString().equals("1")){
							iBank=true;		//如果是银行账，添加非范围映射参数,结算方式，结算方式GUID，结算方式name 
							FZHS.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
							FZHS.put("cSettleTypeName", m.get("cSettleTypeName"));
							FZHS.put("cSettleNo", m.get("cSettleNo"));
						}
						//科目的 是否往来单位（1是，0 否）
						boolean iContact = false;
						if(kmM.get("iContact").toString().equals("1")){
							iContact=true;		//如果是往来单位账处理，添加非范围映射参数,往来，往来单位 
							FZHS.put("cTranNo", m.get("cTranNo"));
						}
						if(kmM.get("iBank").toString().equals("1") 
								|| kmM.get("iContact").toString().equals("1")){
							FZHS.put("dTranDate_Tran", m.get("dTranDate"));
						}
						
						//其他辅助核算项目
						boolean ifzhs=false;
						List<Map> fzhs_fk = new ArrayList<Map>();
						if(fzhsList!=null && fzhsList.size()>0){
							// Each assist type names a line column in cIDFieldName; only types
							// whose column holds a non-blank value on this line can add an fzhs_fk
							// entry.
							for (Map fzhsM : fzhsList) {
								Map fzhs_fk_M = new HashMap();
								String cIDFieldName = fzhsM.get("cIDFieldName").toString();
								fzhsM.get("cSQLTableName").toString();
								if(m.get(cIDFieldName)!=null 
									&& m.get(cIDFieldName).toString().trim().length()>0){
									//有这个专项
									String citemdataid = m.get(cIDFieldName).toString();
									Map oneFzhs = null;
									// Assist data is grouped by lowercased column name, then keyed
									// by "a" plus the item id; an id that resolves to no item is
									// skipped silently.
									Object oneKindObj = allAssistDataM.get(cIDFieldName.toLowerCase());  //一种辅助核算项目所有的数据
									if(oneKindObj!=null){
										Map oneKindFData = (Map) oneKindObj;
										Object oneFzhsObj = oneKindFData.get("a"+citemdataid);
										if(oneFzhsObj!=null){
											oneFzhs = (Map)oneFzhsObj;
										}
									} 
									if(oneFzhs==null) continue;
									fzhs_fk_M.put("cGUID", fzhsM.get("cAcctItemTypeGUID"));
									
									fzhs_fk_M.put("fk_cGUID", oneFzhs.get("cGUID"));
									
									fzhs_fk_M.put("fk_cCode", oneFzhs.get("cCode"));
									
									// The short name falls back to cName when cSName is null, and
									// both names get "(cSpec)" unless the spec is null or empty or
									// GL_ShowVouMatSpec is "n" in any case: cSName null, cName
									// "Steel", cSpec "10mm" gives "Steel(10mm)", or "Steel" with
									// the setting "n".
									fzhs_fk_M.put("fk_cSName", (oneFzhs.get("cSName")==null?
											(oneFzhs.get("cName")==null?"":oneFzhs.get("cName").toString()):
												oneFzhs.get("cSName").toString()) +
												(oneFzhs.get("cSpec")==null 
												|| "".equals(oneFzhs.get("cSpec")) ||
												   "n".equalsIgnoreCase(GL_ShowVouMatSpec)?"":"("+oneFzhs.get("cSpec").toString()+")"));
									
									fzhs_fk_M.put("fk_cName", (oneFzhs.get("cName")==null?"":oneFzhs.get("cName").toString()) +
											(oneFzhs.get("cSpec")==null 
													|| "".equals(oneFzhs.get("cSpec")) ||
													   "n".equalsIgnoreCase(GL_ShowVouMatSpec)?"":"("+oneFzhs.get("cSpec").toString()+")"));
									
									fzhs_fk_M.put("cIDFieldName", cIDFieldName);
									//加入list
									fzhs_fk.add(fzhs_fk_M);
									ifzhs=true;
								}
								
							}
						}
						//加入fzhs_fk
						if(fzhs_fk!=null && fzhs_fk.size()>0){
							FZHS.put("fzhs_fk", fzhs_fk);
						}
						// Lines with no bank, contact or resolved assist item get no FZHS key at
						// all.
						if(iBank || iContact || ifzhs){
							m.put("FZHS", FZHS);
						}
					}
				}
			}
		}
		// A missing iStatus is handled like "1".
		if(null==MapUtils.getString(vouM, "iStatus") || "1".equals(MapUtils.getString(vouM, "iStatus"))){
			//控制小于最后一次复核和审核日期的权限
			String GL_VCVoucherControl = Util.getCS("GL_VCVoucherControl");
			if("y".equalsIgnoreCase(GL_VCVoucherControl)){
				vouM.put("control_dVouDate", true);
			}
		}
		
		// A voucher created by another user is flagged notOwner unless the current user name is
		// "wbxtyh"; vouchers without cCreatorGUID are never flagged.
		String U3_GL_AltSelfVoucher = Prefer.get("U3_GL_AltSelfVoucher");
		if(U3_GL_AltSelfVoucher!=null && "y".equalsIgnoreCase(U3_GL_AltSelfVoucher)){
			String userId = SessionHelper.getCurrentUserId();
			if(vouM!=null && vouM.get("cCreatorGUID")!=null){
				String cCreatorGUID = vouM.get("cCreatorGUID").toString();
				String userName = SessionHelper.getCurrentUserName();
				if(!cCreatorGUID.equals(userId) && !"wbxtyh".equals(userName)){
					//非凭证创建人,也不是外部序统用户却在改凭证,不允许改,只能查
					vouM.put("notOwner", true);
				}
			}
		}
	}
	
	/**
	 * Sets only control_dVouDate and notOwner, by the same rules as the two-argument fillVouMap;
	 * lines are untouched.
	 */
	public void fillVouMapSimple (String cGUID, Map vouM) {
		//核算项目不带规格的配置
		Util.getCS(null, "GL_ShowVouMatSpec");
		
		if(null==MapUtils.getString(vouM, "iStatus") || "1".equals(MapUtils.getString(vouM, "iStatus"))){
			//控制小于最后一次复核和审核日期的权限
			String GL_VCVoucherControl = Util.getCS("GL_VCVoucherControl");
			if("y".equalsIgnoreCase(GL_VCVoucherControl)){
				vouM.put("control_dVouDate", true);
			}
		}
		
		String U3_GL_AltSelfVoucher = Prefer.get("U3_GL_AltSelfVoucher");
		if(U3_GL_AltSelfVoucher!=null && "y".equalsIgnoreCase(U3_GL_AltSelfVoucher)){
			String userId = SessionHelper.getCurrentUserId();
			if(vouM!=null && vouM.get("cCreatorGUID")!=null){
				String cCreatorGUID = vouM.get("cCreatorGUID").toString();
				String userName = SessionHelper.getCurrentUserName();
				if(!cCreatorGUID.equals(userId) && !"wbxtyh".equals(userName)){
					//非凭证创建人,也不是外部序统用户却在改凭证,不允许改,只能查
					vouM.put("notOwner", true);
				}
			}
		}
	}

	/**
	 * 将凭证转换成组件需要的层次结构
	 * @param dbSvr
	 * @param vouM
	 */
	public void fillVouMap (DbSvr dbSvr, String cGUID, Map vouM) {
        // Same line shaping as the two-argument overload, but the account, its assist types and
        // each referenced item are queried through Util with dbSvr for every line; vouM must not
        // be null.
        List<Map> vlList = (List)vouM.get("voucherLine");
		
		if(vlList!=null && vlList.size()>0){
			for (Map m : vlList) {
				if(m.get("cacctguid")!=null 
					&& m.get("cacctguid").toString().trim().length()>0){
					Map kmM = Util.getKmByGUID_Map(dbSvr, m.get("cacctguid").toString());
					if(kmM!=null){
						//找出辅助核算项，存入到模板map中
						List<Map> fzhsList = Util.getFzhsByKmGUID(dbSvr, kmM.get("cGUID").toString());
						kmM.put("FZHS", fzhsList);
						//却分加入银行，和往来单位
						if(kmM.get("iBank")!=null && "1".equals(kmM.get("iBank").toString())){
							kmM.put("iBankR", 1);
						}else{
							kmM.put("iBankR", 0);
						}
						
						int iEmp = 0;
						if(fzhsList!=null && fzhsList.size()>0){
							for (Object item : fzhsList) {
								if(((Map)item).get("cAcctItemTypeName")!=null && "职员".equals(((Map)item).get("cAcctItemTypeName"))){
									iEmp = 1;
								}
							}
						}
						if(iEmp==1){
							kmM.put("iBank", 1);
						}
						m.put("KM", kmM);
						//添加辅助项数据
						Map FZHS = new HashMap();
						//科目的 是否银行账处理（1是，0 否）
						boolean iBank=false;
						if(kmM.get("iBank").toString().equals("1")){
							iBank=true;		//如果是银行账，添加非范围映射参数,结算方式，结算方式GUID，结算方式name 
							FZHS.put("cSettleTypeGUID", m.get("cSettleTypeGUID"));
							FZHS.put("cSettleTypeName", m.get("cSettleTypeName"));
							FZHS.put("cSettleNo", m.get("cSettleNo"));
						}
						//科目的 是否往来单位（1是，0 否）
						boolean iContact = false;
						if(kmM.get("iContact").toString().equals("1")){
							iContact=true;		//如果是往来单位账处理，添加非范围映射参数,往来，往来单位 
							FZHS.put("cTranNo", m.get("cTranNo"));
						}
						if(kmM.get("iBank").toString().equals("1") 
								|| kmM.get("iContact").toString().equals("1")){
							FZHS.put("dTranDate_Tran", m.get("dTranDate"));
						}
						
						//其他辅助核算项目
						boolean ifzhs=false;
						List<Map> fzhs_fk = new ArrayList<Map>();
						if(fzhsList!=null && fzhsList.size()>0){
							for (Map fzhsM : fzhsList) {
								Map fzhs_fk_M = new HashMap();
								String cIDFieldName = fzhsM.get("cIDFieldName").toString();
								String cSQLTableName = fzhsM.get("cSQLTableName").toString();
								if(m.get(cIDFieldName)!=null 
									&& m.get(cIDFieldName).toString().trim().length()>0){
									//有这个专项
									Map oneFzhs = Util.getOneFzhsItemByGUID(dbSvr, cSQLTableName, m.get(cIDFieldName).toString());
									if(oneFzhs==null) continue;
									fzhs_fk_M.put("cGUID", fzhsM.get("cAcctItemTypeGUID"));
									
									fzhs_fk_M.put("fk_cGUID", oneFzhs.get("cGUID"));
									
									fzhs_fk_M.put("fk_cCode", oneFzhs.get("cCode"));
									
									// Here the short name has no cName fallback and the spec
									// suffix ignores GL_ShowVouMatSpec: cSName null with cSpec
									// "10mm" gives "(10mm)".
									fzhs_fk_M.put("fk_cSName", (oneFzhs.get("cSName")==null?"":oneFzhs.get("cSName").toString()) +
											(oneFzhs.get("cSpec")==null || "".equals(oneFzhs.get("cSpec"))?"":"("+oneFzhs.get("cSpec").toString()+")"));
									
									fzhs_fk_M.put("fk_cName", (oneFzhs.get("cName")==null?"":oneFzhs.get("cName").toString()) +
											(oneFzhs.get("cSpec")==null || "".equals(oneFzhs.get("cSpec"))?"":"("+oneFzhs.get("cSpec").toString()+")"));
									
									fzhs_fk_M.put("cIDFieldName", cIDFieldName);
									//加入list
									fzhs_fk.add(fzhs_fk_M);
									ifzhs=true;
								}
								
							}
						}
						//加入fzhs_fk
						if(fzhs_fk!=null && fzhs_fk.size()>0){
							FZHS.put("fzhs_fk", fzhs_fk);
						}
						if(iBank || iContact || ifzhs){
							m.put("FZHS", FZHS);
						}
					}
				}
			}
		}
		// This overload sets the date-control flag only; it never sets notOwner.
		if(null==MapUtils.getString(vouM, "iStatus") || "1".equals(MapUtils.getString(vouM, "iStatus"))){
			//控制小于最后一次复核和审核日期的权限
			String GL_VCVoucherControl = Util.getCS(dbSvr, "GL_VCVoucherControl");
			if("y".equalsIgnoreCase(GL_VCVoucherControl)){
				vouM.put("control_dVouDate", true);
			}
		}
		
		//是否不允许修改他人凭证
		Util.getCS(dbSvr, "U3_GL_AltSelfVoucher");
	}
	
	/**
	 * paramM needs non-null cGUID and dVouDate, both read with toString; ftc "true" selects tax
	 * templates. Failures return a map holding only msg, or the voucher map with msg and no
	 * voucherLine.
	 */
	public Map importTpl(Map paramM) {
		String ftc = paramM.get("ftc")==null?"false":paramM.get("ftc").toString();//是否是税务凭证
		String cGUID = paramM.get("cGUID").toString();//凭证摸板guid
		String dVouDate = paramM.get("dVouDate").toString();//凭证日期
        Map vouM = null;
		if("true".equals(ftc)){
			vouM = Util.getTxTplByGUID(cGUID);
		}else{
			vouM = Util.getTplByGUID(cGUID);
		}
		if(vouM == null){
			vouM = new HashMap();
			vouM.put("msg", "无此凭证模板");
			return vouM;
		}
        List<Map> vlList = null;
		if("true".equals(ftc)){
			vlList = Util.getTxTplLineByGUID(cGUID);
		}else{
			vlList = Util.getTplLineByGUID(cGUID);
		}
		if(vlList!=null && vlList.size()>0){
            Map nativeCurM = Util.getNativeCurInfo();
            String ccurguid = MapUtils.getString(nativeCurM, "cguid");
            String ccurname = MapUtils.getString(nativeCurM, "cname");
            String icurrate = "1";
            // The native rate is 1 scaled to the currency precision, defaulting to 5: precision 2
            // gives "1.00", 5 gives "1.00000"; a non-numeric precision makes parseInt throw.
            String icurprecision = MapUtils.getString(nativeCurM,"iprecision","5");//临时方案，默认精度为5
            icurrate = new BigDecimal("1").setScale(Integer.parseInt(icurprecision) , BigDecimal.ROUND_HALF_UP).toString();
			for (Map m : vlList) {
				if(m.get("cAcctGUID")!=null
                        && m.get("cAcctGUID").toString().trim().length()>0){
					Map kmM = Util.getKmByGUID_Map(m.get("cAcctGUID").toString());
					if(kmM!=null){
						if(dVouDate!=null){
							if(kmM.get("cCurGUID")!=null && kmM.get("cCurGUID").toString().length()>0){
								String cCurGUID = kmM.get("cCurGUID").toString();
								// iFix stays -1 without Cur_iFix; a null rate for the account's
								// currency on the voucher date ends the import with a message.
								int iFix = -1;
								if(kmM.get("Cur_iFix")!=null){
									iFix = Integer.parseInt(kmM.get("Cur_iFix").toString());
								}
								Double iCurRate = Util.getDqhl(cCurGUID, iFix, dVouDate);
								if(iCurRate!=null && !"".equals(iCurRate.toString())){
									m.put("icurrate", iCurRate);
								}else{
									vouM.put("msg", "该科目有外币核算,目前没有汇率,请先进行维护");
									return vouM;
								}
							}
						}else{
							m.put("icurrate", 1);
						}
						// Lines with an empty or missing ccurguid take the native currency GUID,
						// name and scaled rate string, replacing any rate set just above.
						if("".equals(MapUtils.getString(m, "ccurguid", ""))){
                            m.put("ccurguid",ccurguid);
							m.put("ccurname",ccurname);
							m.put("icurrate",icurrate);
                        }
					}
				}
			}
		}
		vouM.put("voucherLine", vlList);
		// Shaping uses the table-fetching overload; afterwards the lowercase cguid key is removed
		// from each line and from the header.
		fillVouMap(null, vouM);
		
		if(vlList!=null && vlList.size()>0){
			for (Map m : vlList) {
				m.remove("cguid");
			}
		}
		vouM.remove("cguid");
		return vouM;
	}
	
}
