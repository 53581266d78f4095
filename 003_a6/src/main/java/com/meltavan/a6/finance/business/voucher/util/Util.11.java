package com.meltavan.a6.finance.business.voucher.util;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.CollectionUtil;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 
 * 凭证功能中可能用到的相关方法
 * 
 */
public class Util {
	private static DbSvr dbSvr = null;
	public static void saveGatherAccts(List<Map> gridData) {
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql_delete = "update gl_account set cPrintGatherGUID=null";
		dbSvr.update(sql_delete, new Object[] {});

		if (gridData != null) {
			List<Eso> es = new ArrayList<Eso>();
			for (Map m : gridData) {
				String sql = "update gl_account set cPrintGatherGUID='"
						+ MapUtils.getString(m, "cgatheracctid", "")
						+ "' where cGUID='"
						+ MapUtils.getString(m, "cacctid", "") + "'";
				Eso e = dbSvr.getSQLInfo("gatherAcctSet.saveGatherInfo")
						.getEso(m);
				es.add(e);
			}

			if (es.size() > 0) {
				dbSvr.executeAllEso(es);
			}
		}
	}
	
	/** 查询数据转换的辅助核算默认的id
	 * @param field 辅助核算的字段名
	 */
	public static String getDataTransAssistInfo(String field) {
		String rtn = null;
		if(field != null && !"".equals(field)) {
			String tablename = getAssistTableNameByField(field);
			
			if(tablename == null)
				return null;
			
			rtn = DbSvr.getDbService(null).getStringResult("select top 1 cguid from " + tablename + " where ccode='detail'");
		}
		return rtn;
	}
	
	/** 获得默认的辅助核算id
	 * @return Map
	 */
	public static Map getDefaultAssitInfoM() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map rtn = new HashMap();
		
		List<Map> allAssistType = getAllFzhs();
		if(allAssistType != null) {
			for(Map m : allAssistType) {
				String cidfieldname = MapUtils.getString(m, "cidfieldname", "");
				String tablename = MapUtils.getString(m, "csqltablename", "");
				String guid = dbSvr.getStringResult("select top 1 cguid from " + tablename + " where ccode='detail'");
				
				rtn.put(cidfieldname, guid);
			}
		}
		
		return rtn;
	}
	
	/**通过某一个辅助核算的字段名，查询出这个字段对应的核算项目的数据表。
	 * @param field
	 * @return
	 */
	public static String getAssistTableNameByField(String field) {
		if(field != null && !"".equals(field)) {
			return DbSvr.getDbService(null).getStringResult("select csqltablename from gl_acctitemtype where lower(cidfieldname)='" + sqlText(field.toLowerCase()) + "'");	
		}
		return null;
	}
	
	
	
	
	/**
	 * 查询一个期间内的所有单据列表
	 * 
	 * @param currenty
	 * @param currentm
	 * @return
	 */
	public static List<Map> getVouListByYM(String currenty, String currentm) {
		String sql = "select cguid from gl_voucher where iyear='" + sqlText(currenty)
				+ "' and imonth='" + sqlText(currentm) + "'";
		// 用户可能有多个角色
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, currenty, currentm);
		sql += " and cguid not in(" + pzGUIDSWithR +")";
		
		return DbSvr.getDbService(null).getListResult(sql);
	}

	/**
	 * 删除参数
	 * 
	 * @param css
	 */
	public static void deleteCSs(String css) {
		if (css != null && !"".equals(css.trim())) {
			DbSvr db = DbSvr.getDbService(null);

			db.execute("delete aos_pref_define where ccode in(" + css + ")");
			db.execute("delete aos_pref_value where ccode in(" + css + ")");
		}
	}

	/**
	 * 通过凭证的guid字符串，查询凭证行的字符串
	 * 
	 * @param cguids
	 * @return
	 */
	public static List<String> getVouLineIdsByVouIds(String cguids) {
		List<String> rtn = new ArrayList<String>();

		if (cguids != null && cguids.length() > 0) {
			DbSvr db = DbSvr.getDbService(null);

			List<Map> clinems = db.getListResult("select cguid from gl_voucherline where cvouguid in("
					+ cguids + ")");
			if (clinems != null && clinems.size() > 0) {
				for (Map m : clinems) {
					if (!"".equals(MapUtils.getString(m, "cguid", ""))) {
						rtn.add(MapUtils.getString(m, "cguid"));
					}
				}
			}
		}
		return rtn;
	}

	/** 通过凭证guid查询出凭证的行的guid列表
	 * @param cguid
	 * @return List<String>
	 */
	public static List<String> getVouLineGUIDSByVouGUID(String cguid) {
		List<String> rtn = new ArrayList<String>();

		if (cguid != null && cguid.length() > 0) {
			DbSvr db = DbSvr.getDbService(null);

			List<Map> clinems = db.getListResult("select cguid from gl_voucherline where cvouguid ='"
					+ sqlText(cguid) + "'");
			if (clinems != null && clinems.size() > 0) {
				for (Map m : clinems) {
					if (!"".equals(MapUtils.getString(m, "cguid", ""))) {
						rtn.add(MapUtils.getString(m, "cguid"));
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * 凭证创建者GUID
	 * 
	 * @param cguid
	 * @return
	 */
	public static String getVouCreatorById(String cguid) {
		return DbSvr.getDbService(null).getStringResult(
				"select ccreatorguid from gl_voucher where cguid='" + sqlText(cguid)
						+ "'");
	}

	/**
	 * 通过结算单位类型（cust或sup）和guid，查询出该客户或供应商的相关部门和职员
	 * 
	 * @param param
	 * @return
	 */
	public static Map getDeptInfoOfCustOrSup(Map param) {
		Map rtnM = new HashMap();
		String type = MapUtils.getString(param, "type", "");

		String tableName = "";
		if ("".equals(type)) {
			return null;
		} else if ("cust".equalsIgnoreCase(type)) {
			tableName = "cm_customer";
		} else if ("sup".equalsIgnoreCase(type)) {
			tableName = "cm_supplier";
		} else {
			return null;
		}

		String cguid = MapUtils.getString(param, "cguid", "");
		if ("".equals(cguid)) {
			return null;
		}

		String sql = "select a.cdeptguid as cdeptguid_value," + // 查询出客户单位的部门id
				"b.ccode as cdeptguid_code," + "b.cname as cdeptguid_name,"
				+ "b.csname as cdeptguid_csname," + "a.cempguid as cempguid_value,"
				+ "c.ccode as cempguid_code," + "c.cname as cempguid_name,"
				+ "c.csname as cempguid_csname from " + tableName
				+ " a left join cm_department b on b.cguid=a.cdeptguid "
				+ "left join cm_employee c on c.cguid=a.cempguid "
				+ "where a.cguid='" + sqlText(cguid) + "' @filter[cm_department,cm_employee]";//按部门和职员过滤

		DbSvr dbSvr = DbSvr.getDbService(null);
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if (lm != null && lm.size() > 0) {
			rtnM = lm.get(0);
		}

		return rtnM;
	}

	/**
	 * 通过表名和字段名字，查询字段可接受的最大长度
	 * 
	 * @param tn 表名
	 * @param c 字段名
	 * @return 字段可接受的长度，-1为没找到
	 */
	public static int getSqltableColLength(String tn, String c) {
		if (tn == null || "".equals(tn) || c == null || "".endsWith(c)) {
			return -1;
		}

		DbSvr dbSvr = DbSvr.getDbService(null);

		String maxLength = dbSvr
				.getStringResult("select max_length from sys.columns where object_id=object_id('"
						+ sqlText(tn) + "') and name='" + sqlText(c) + "'");

		if (maxLength == null || "".equals(maxLength)
				|| "null".equalsIgnoreCase(maxLength)) {
			return -1;
		}

		return Integer.parseInt(maxLength);
	}

	/**
	 * 通过材料guid，查询材料的规格型号
	 * 
	 * @param cguid
	 * @return
	 */
	public static String getMaterialSpec(String cguid) {
		if (cguid == null || "".equals(cguid)) {
			return null;
		}

		return DbSvr.getDbService(null).getStringResult(
				"select cspec from cm_material where cguid='" + sqlText(cguid) + "'");
	}

	/**
	 * 通过类型获得默认打印格式
	 * 
	 * @param iforeignamount
	 *            1数量金额，0金额
	 * @return 默认打印模板的编码
	 */
	public static String getDefaultPrintTpl(String iforeignamount) {
		String rtn = "";
		DbSvr dbSvr = DbSvr.getDbService(null);

		String type = "1".equals(iforeignamount) ? "pz_slwb" : "pz_je";

		String sql = "select top 1 ccode from aos_print_template where ctype='"
				+ type + "' and idefault=1";

		rtn = dbSvr.getStringResult(sql);

		return rtn;
	}

	/** 查询期间首日
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public static String getFirstDateOfPeriod(String iYear, String iMonth) {
		String sql = "select top 1 convert(varchar(10),dbegindate,120) as dbegindate from gl_period where iyear='"
				+ sqlText(iYear) + "' and imonth='" + sqlText(iMonth) + "' and ileaf=1";
		Map tempM = DbSvr.getDbService(null).getOneRecorder(sql);
		if(tempM != null && tempM.get("dbegindate") != null) {
			return tempM.get("dbegindate").toString();
		}
		return null;
	}

	/** 获得每一个凭证类型的最后一张凭证的日期
	 */
	public Map getVouTypeLastVDateMTP(String iYear, String iMonth,DbSvr dbSvr) {
		Map rtn = new HashMap();

		List<Map> vouTypeLastVDates= dbSvr.queryIdForList("vouInit.getVouTypeLastVDatesTP", new Object[]{iYear,iMonth});
		if(vouTypeLastVDates != null) {
			for(Map m : vouTypeLastVDates){
				String cvoutypeguid = MapUtils.getString(m, "cvoutypeguid", "");
				String lastvoudate = MapUtils.getString(m, "lastvoudate", "");
				
				rtn.put("a" + cvoutypeguid, lastvoudate);
			}
		}

		return rtn;
	}
	
	/** 获得每一个凭证类型的最后一张凭证的日期
	 */
	public Map getVouTypeLastVDateMTS(DbSvr dbSvr) {
		Map rtn = new HashMap();

		
		List<Map> vouTypeLastVDates = dbSvr.queryIdForList("vouInit.getVouTypeLastVDatesTS",new Object[]{});
		if(vouTypeLastVDates != null) {
			for(Map m : vouTypeLastVDates){
				String cvoutypeguid = MapUtils.getString(m, "cvoutypeguid", "");
				String lastvoudate = MapUtils.getString(m, "lastvoudate", "");
				
				rtn.put("a" + cvoutypeguid, lastvoudate);
			}
		}

		return rtn;
	}

	/**
	 * 获得一个凭证的版本号
	 * 
	 * @param cGUID 凭证的guid
	 * @return 凭证的时间戳
	 */
	public static String getVoucherTimeStamp(String cGUID) {
		String rtn = DbSvr.getDbService(null).getStringResult(
				"select ctimestamp from gl_voucher where cguid='" + sqlText(cGUID)
						+ "'");

		return rtn;
	}

	/**
	 * 通过查询的科目编码，从科目表里面查询一行科目信息
	 * 
	 * @param cCode 要查询的科目信息的科目编码
	 * @return
	 */
	public static Map getKmByCode_Map_simple(String cCode) {
		String sql = "select * from gl_account where cCode='" + sqlText(cCode) + "'";

		return DbSvr.getDbService(null).getOneRecorder(sql);
	}

	/**
	 * 获得系统的版本
	 * 
	 * @return
	 */
	public static String getEdition() {
		String rtn = DbSvr.getDbService(null).getStringResult("select top 1 cabbreviate from acc_sys.dbo.versioninfo");

		return rtn;
	}

	/**
	 * 通过配置的参数格式化凭证编码：按长度左补0，再加前缀
	 * 
	 * @param cVouCode凭证编码
	 * @param GL_VouCodePrefix编码前缀
	 * @param GL_VouCodeLength编码的长度
	 * @return
	 */
	public static String getFormatVouCode(String cVouCode,
			String GL_VouCodePrefix, String GL_VouCodeLength) {
		if (cVouCode == null) {
			cVouCode = "";
		}

		if (GL_VouCodeLength != null && !"".equals(GL_VouCodeLength)) {
			int num = Integer.parseInt(GL_VouCodeLength);
			int codeLength = cVouCode.length();
			if (num > 0) {
				if (codeLength > num) {
					throw new CodeException("finance_gl_voucher.common.voucode");
				} else {
					for (int i = 0; i < num - codeLength; i++) {
						cVouCode = "0" + cVouCode;
					}
				}
			}
		}
		if (GL_VouCodePrefix != null) {
			cVouCode = GL_VouCodePrefix + cVouCode;
		}
		return cVouCode;
	}

	/**
	 * 通过某一个辅助核算的字段名字，查询出这个核算项目的名字
	 * 
	 * @param cIDFieldName 某一个辅助核算的字段名
	 * @return 核算项目名字（如客户单位、供应商单位、部门、项目），没找到返回null
	 */
	public static String getAcctItemNameByField(String cIDFieldName) {
		if (cIDFieldName == null) {
			return null;
		}

		DbSvr dbSvr = DbSvr.getDbService(null);
		String rtn = dbSvr.getStringResult("select top 1 cname from gl_acctitemtype where lower(cidfieldname)='"
						+ sqlText(cIDFieldName.toLowerCase()) + "'");


		return rtn;
	}

	/**
	 * 
	 * 得到凭证的来源系统
	 * 
	 * @param guid
	 * @return
	 */
	public static String getVouSystem(String guid) {
		if (guid == null || "".equals(guid)) {
			return null;
		}

		DbSvr dbSvr = DbSvr.getDbService(null);
		return dbSvr.getStringResult("select csystype from gl_voucher where cguid='"
						+ sqlText(guid) + "'");
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 批量获得凭证状态
	 * @param guidList
	 * @return Map<status,List<guid>>
	 */
	public static Map<String, List<String>> getVouStatus(List<String> guidList) {
		if(guidList == null || guidList.size() == 0){
			return null;
		}
		Map<String, List<String>> rtm = new HashMap<String, List<String>>();
		List<String> caList = new ArrayList<String>();
		List<String> checkList = new ArrayList<String>();
		rtm.put("ca", caList);
		rtm.put("check", checkList);
		
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer("SELECT DISTINCT CVOUGUID, ICAIMPORT CA, ");
		sql.append("CASE WHEN ICHECKAMT<>0 OR ICHECKAMT_F<>0 THEN 1 ELSE 0 END CHECKS FROM GL_VOUCHERLINE ").append("WHERE (ICAIMPORT=1 OR ICHECKAMT<>0 OR ICHECKAMT_F<>0) AND (");
		for (String guid : guidList) {
			sql.append(" or cvouguid = '").append(sqlText(guid)).append("'");
		}
		sql.append(")");
		List<Map> vouList = dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
		if (vouList != null) {
			for (Map map : vouList) {
				String guid = CollectionUtil.getStringFromMap(map, "cvouguid");
				String ca = CollectionUtil.getStringFromMap(map, "ca");
				String check = CollectionUtil.getStringFromMap(map, "checks");
				if ("1".equals(ca)) {
					caList.add(guid);
				}
				if ("1".equals(check)) {
					checkList.add(guid);
				}
			}
		}
		return rtm;
	}
	
	public static void auditVoucherList(List<Map> canList, Map param) {
		dbSvr = DbSvr.getDbService(null);
		SimpleDateFormat sdf = new SimpleDateFormat("", java.util.Locale.SIMPLIFIED_CHINESE);
		sdf.applyPattern("yyyy-MM-dd");
		String date = sdf.format(new Date());
		String userId = CollectionUtil.getStringFromMap(param, "userId");
		int auditPass = 1;
		String cAuditMemo = "审核通过";
		int iTranType = 10; /******************* 业务类型 **********************/
		String GL_IsVoucherAutoPost = Prefer.get("GL_IsVoucherAutoPost");
		String GL_ChaqueControl = Prefer.get("GL_ChaqueControl");
		String GL_IsTimeCheck = Prefer.get("GL_IsTimeCheck");
		String GL_IsCheckCodeEqu = Prefer.get("GL_IsCheckCodeEqu");
		String timeStamp = String.valueOf(System.nanoTime());
		String GL_IsAutoPos = Prefer.get("GL_IsAutoPos");
		Map<String, List<Map>> assistMap = (Map<String, List<Map>>) param.get("acctAssistMap");
		List<Object[]> mainParam = new ArrayList<Object[]>();
		List<Object[]> subParam = new ArrayList<Object[]>();
		List<Eso> list =new ArrayList<Eso>();
		
		for (Map vouM : canList) {
			String cGUID = MapUtils.getString(vouM, "cguid", "");
			Object[] mp = new Object[]{userId, VouCommonTool.getSqlDate(date), cAuditMemo, auditPass, timeStamp, cGUID};
			mainParam.add(mp);
			Object[] sp = new Object[]{timeStamp, cGUID};
			subParam.add(sp);
			
			// 行核销
			if (auditPass == 1
					&& (GL_IsTimeCheck.equals("y") || GL_IsTimeCheck.equals("true"))) {
				List<Map> VL = (List<Map>) vouM.get("voucherLine");
				if (VL != null && VL.size() > 0){
					for(Map vlMap:VL){
						int iContact = Integer.parseInt(vlMap.get("iContact").toString());
						int iBalanceDir = Integer.parseInt(vlMap.get("iBalanceDir").toString());
						Double iDebitAMT = Double.parseDouble(vlMap.get("iDebitAMT").toString());
						Double iCreditAMT = Double.parseDouble(vlMap.get("iCreditAMT").toString());
						String vl_cGUID = vlMap.get("cGUID").toString();
						String cAcctCode = vlMap.get("cAcctCode").toString();
						String cAcctGUID = vlMap.get("cAcctGUID").toString();
						String cCurGUID = vlMap.get("cCurGUID").toString();
						String hxTime = new Timestamp(System.currentTimeMillis()).toString();
						String cTranNo = null;
						if (vlMap.get("cTranNo") != null){
							cTranNo = (String) vlMap.get("cTranNo");
						}
						
						// 财务金额非余额方向
						if (iContact == 1 && iBalanceDir * (iDebitAMT - iCreditAMT) < 0) {
							String fzhsStr = "";
							List fzhs = assistMap.get(vlMap.get("cAcctGUID").toString());
							boolean first = true;
							if(fzhs != null && fzhs.size() > 0){
								for (int j = 0; j < fzhs.size(); j++) {
									Map fM = (Map) fzhs.get(j);
									if (first) {
										fzhsStr += fM.get("cIDFieldName");
										first = false;
									} else {
										fzhsStr += ("," + fM.get("cIDFieldName"));
									}
								}
							}
							String hxcl;
							String whereItem;
							if(!GL_IsCheckCodeEqu.equals("y") && !GL_IsCheckCodeEqu.equals("true") || cTranNo == null || cTranNo.equals("")){
								hxcl = "33";
								whereItem = " and cEntryGUID='"+sqlText(vl_cGUID)+"'";
							}else{
								hxcl = "31";
								whereItem = " and cTranNo='"+sqlText(cTranNo)+"'";
							}
							StringBuffer sqltemp = new StringBuffer();
			                sqltemp.append("exec p_GL_AcctCheck_AutoCheck ")
					                .append("'").append(hxcl).append("','")
					                .append(sqlText(cAcctCode)).append("','")
					                .append(sqlText(cCurGUID)).append("','")
					                .append(sqlText(whereItem)).append("','")
					                .append(sqlText(fzhsStr)).append("',null,'")
					                .append("system").append("','")
					                .append(hxTime).append("'");
							Eso eso = new SqlInfo(sqltemp.toString()).getEso(null);
							list.add(eso);
						}
					}
				}
			}
		}
		
		String mainSQL = "update gl_voucher set cAuditorGUID=?,dAuditDate=?,cAuditMemo=?,iAuditStatus=?,cTimeStamp=? where cGUID=?";
		String subSQL = "update gl_voucherline set cTimeStamp=? where cVouGUID=?";
		int[] mainFieldType = new int[]{Types.VARCHAR, Types.DATE, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR, Types.VARCHAR};
		dbSvr.batchUpdate(mainSQL, mainParam, mainFieldType);
		dbSvr.batchUpdate(subSQL, subParam);
		try {
			dbSvr.executeAllEso(list);
		} catch (RuntimeException e) {
			throw new CodeException("ex008");
		}
		
		dbSvr.commit();
	}
	
	/* 获得所有科目的code和code的全长
	 * 账簿使用
	 */
	public static Map getAcctCodeFullM() {
		Map rtn = new HashMap();
		
		String sql = "select ccode, cfullcode from gl_account";
		List<Map> allAccts = dbSvr.getListResult(sql);
		if(allAccts != null){
			for(Map m : allAccts){
				String ccode = MapUtils.getString(m, "ccode", "");
				String ccfullcode = MapUtils.getString(m, "cfullcode", "");
				
				rtn.put("a" + ccode, ccfullcode);
			}
		}
		
		return rtn;
	}
	
	
	/** 根据表名，查找出所有的辅助核算，其中key是"a"加guid，value是name
	 * @param tn 核算项目表名，如：cm_customer
	 * @return
	 */
	public static Map getOneAssistInfo(String tn){
		if(tn == null || "".equals(tn.trim())){
			return null;
		}
		tn = tn.trim();
		
		Map rtn = new HashMap();
		String sql = "select cguid, cname from " + tn;
		List<Map> allAssists = dbSvr.getListResult(sql);
		if(allAssists != null){
			for(Map m : allAssists){
				String cguid = MapUtils.getString(m, "cguid", "");
				String cname = MapUtils.getString(m, "cname", "");
				
				rtn.put("a" + cguid, cname);
			}
		}
		
		return rtn;
	}
	
	/** 读取表PT_SequenceKeyTable中凭证编码的当前值
	 * @return Map，key是cname，value是currvalue
	 */
	public static Map getPtsequencekeytableMap_db(){
		
		Map rtn = new HashMap();
		String sql = "select * from PT_SequenceKeyTable where cname like 'pzcode_%'";
		List<Map> allAssists = dbSvr.getListResult(sql);
		if(allAssists != null){
			for(Map m : allAssists){
				String currvalue = MapUtils.getString(m, "currvalue", "");
				String cname = MapUtils.getString(m, "cname", "");
				
				rtn.put(cname, currvalue);
			}
		}
		
		return rtn;
	}
	
	/**
	 * 批量获得凭证行对帐信息
	 * @param guidList
	 * @return List<cvouguid,icheckamt,icheckamt_f>
	 */
	public static List<Map> getVouLineCheckAMTList(List<String> guidList) {
		if(guidList == null || guidList.size() == 0){
			return null;
		}
		
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer("select cvouguid,icheckamt,icheckamt_f from gl_voucherline where ");
		for (String guid : guidList) {
			sql.append(" or cvouguid = '").append(sqlText(guid)).append("'");
		}
		List<Map> vouLineList = dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
		return vouLineList;
	}
	
	/**
	 * 批量获得凭证行科目的现金、银行标志
	 * @param guidList
	 * @return List<cvouguid,icash,ibank>
	 */
	public static List<Map> getVouLineJsFlagList(List<String> guidList) {
		if(guidList == null || guidList.size() == 0){
			return null;
		}
		
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer("select a.cvouguid,b.icash,b.ibank  from gl_voucherline a "
				+ "left join gl_account b on b.cguid=a.cacctguid  where ");
		for (String guid : guidList) {
			sql.append(" or cvouguid = '").append(sqlText(guid)).append("'");
		}
		List<Map> vouLineList = dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
		return vouLineList;
	}
	
}
