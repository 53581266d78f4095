package com.meltavan.a6.finance.business.voucher.util;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class Util {
	private static DbSvr dbSvr = null;

	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static int isYwModifyOrDelete(List<Map> billList) {
		dbSvr = DbSvr.getDbService(null);
		int rtnNum = 0;
		StringBuffer sql = new StringBuffer();
		int billNum = billList.size();
		int queryNum = billNum / 1000;
		int affixBillNum = billNum % 1000;
		for (int i = 0; i < queryNum; i++) {
			sql.append("select count(*) from V_VouRelation where");
			for (int j = 1000 * i; j < 1000 * (i + 1); j++) {
				String billGUID = MapUtils.getString(billList.get(j), "billGUID", "");
				if ("".equals(billGUID)) {
					continue;
				}
				String[] billGUIDArray = billGUID.split("_");
				if (billGUIDArray == null || billGUIDArray.length < 2) {
					continue;
				}
				sql.append((j - 1000 * i) == 0 ? "(" : " or (").append(" cGUID='").append(escape(billGUIDArray[0]))
						.append("' and cTimeStamp='").append(escape(billGUIDArray[1])).append("'").append(")");
			}
			rtnNum += ((Integer) dbSvr.getNumberResult(sql.toString())).intValue();
			sql = new StringBuffer("");
		}
		if (affixBillNum > 0) {
			sql.append("select count(*) from V_VouRelation where");
			boolean executableFlag = false;
			for (int k = 1000 * queryNum; k < billNum; k++) {
				String billGUID = MapUtils.getString(billList.get(k), "billGUID", "");
				if ("".equals(billGUID)) {
					continue;
				}
				String[] billGUIDArray = billGUID.split("_");
				if (billGUIDArray != null && billGUIDArray.length >= 2) {
					executableFlag = true;
					sql.append((k - 1000 * queryNum) == 0 ? "(" : " or (").append(" cGUID='")
							.append(escape(billGUIDArray[0])).append("' and cTimeStamp='").append(escape(billGUIDArray[1]))
							.append("'").append(")");
				} else if (billGUIDArray != null && billGUIDArray.length == 1) {
					executableFlag = true;
					sql.append((k - 1000 * queryNum) == 0 ? "(" : " or (").append(" cGUID='")
							.append(escape(billGUIDArray[0])).append("')");
				}
			}
			if (executableFlag) {
				rtnNum += ((Integer) dbSvr.getNumberResult(sql.toString())).intValue();
			}
		}
		return rtnNum;
	}


	public static int isYwModifyOrDelete(DbSvr dbSvr, List<Map> billList) {
		int rtnNum = 0;
		StringBuffer sql = new StringBuffer();
		int billNum = billList.size();
		int queryNum = billNum / 1000;
		int affixBillNum = billNum % 1000;
		for (int i = 0; i < queryNum; i++) {
			sql.append("select count(*) from V_VouRelation where");
			for (int j = 1000 * i; j < 1000 * (i + 1); j++) {
				String billGUID = MapUtils.getString(billList.get(j), "billGUID", "");
				if ("".equals(billGUID)) {
					continue;
				}
				String[] billGUIDArray = billGUID.split("_");
				if (billGUIDArray == null || billGUIDArray.length < 2) {
					continue;
				}
				sql.append((j - 1000 * i) == 0 ? "(" : " or (").append(" cGUID='").append(escape(billGUIDArray[0]))
						.append("' and cTimeStamp='").append(escape(billGUIDArray[1])).append("'").append(")");
			}
			rtnNum += ((Integer) dbSvr.getNumberResult(sql.toString())).intValue();
			sql = new StringBuffer("");
		}
		if (affixBillNum > 0) {
			sql.append("select count(*) from V_VouRelation where");
			for (int k = 1000 * queryNum; k < billNum; k++) {
				String billGUID = MapUtils.getString(billList.get(k), "billGUID", "");
				if ("".equals(billGUID)) {
					continue;
				}
				String[] billGUIDArray = billGUID.split("_");
				if (billGUIDArray != null && billGUIDArray.length >= 2) {
					sql.append((k - 1000 * queryNum) == 0 ? "(" : " or (").append(" cGUID='")
							.append(escape(billGUIDArray[0])).append("' and cTimeStamp='").append(escape(billGUIDArray[1]))
							.append("'").append(")");
				}
			}
			rtnNum += ((Integer) dbSvr.getNumberResult(sql.toString())).intValue();
		}
		return rtnNum;
	}


	public static String getLastDateOfVoucher(String iYear, String iMonth, String cVouTypeGUID, String ccode,
			String cGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = new StringBuilder()
				.append("select max(dVouDate) as maxDate from gl_voucher where iYear=").append(iYear)
				.append(" and iMonth=").append(iMonth).append("").append(" and cVouTypeGUID='")
				.append(escape(cVouTypeGUID)).append("'").append(" and (istatus=1 or istatus=2)")
				.append(" and cast(ccode as integer)<cast(").append(ccode).append(" as integer)").toString();
		if (cGUID != null && !"".equals(cGUID)) {
			sql += " and cguid!='" + escape(cGUID) + "'";
		}

		Map m = dbSvr.getOneRecorder(sql);
		String lastDateOfVoucher = null;
		if (m != null && m.get("maxDate") != null) {
			lastDateOfVoucher = m.get("maxDate").toString();
		}
		return lastDateOfVoucher;
	}

	public static String getLastDateOfVoucher(DbSvr dbSvr, String iYear, String iMonth,
			String cVouTypeGUID, String ccode, String cGUID) {
		String sql = new StringBuilder()
				.append("select max(dVouDate) as maxDate from gl_voucher where iYear=").append(iYear)
				.append(" and iMonth=").append(iMonth).append("").append(" and cVouTypeGUID='")
				.append(escape(cVouTypeGUID)).append("'").append(" and (istatus=1 or istatus=2)")
				.append(" and cast(ccode as integer)<cast(").append(ccode).append(" as integer)").toString();
		if (cGUID != null && !"".equals(cGUID)) {
			sql += " and cguid!='" + escape(cGUID) + "'";
		}

		Map m = dbSvr.getOneRecorder(sql);
		String lastDateOfVoucher = null;
		if (m != null && m.get("maxDate") != null) {
			lastDateOfVoucher = m.get("maxDate").toString();
		}
		return lastDateOfVoucher;
	}

	public static String getSufDateOfVoucher(String iYear, String iMonth, String cVouTypeGUID, String ccode,
			String cGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = new StringBuilder()
				.append("select min(dVouDate) as minDate from gl_voucher where iYear=").append(iYear)
				.append(" and iMonth=").append(iMonth).append("").append(" and cVouTypeGUID='")
				.append(escape(cVouTypeGUID)).append("'").append(" and (istatus=1 or istatus=2)")
				.append(" and cast(ccode as integer)>cast(").append(ccode).append(" as integer)").toString();
		if (cGUID != null && !"".equals(cGUID)) {
			sql += " and cguid!='" + escape(cGUID) + "'";
		}
		Map m = dbSvr.getOneRecorder(sql);
		String lastDateOfVoucher = null;
		if (m != null && m.get("minDate") != null) {
			lastDateOfVoucher = m.get("minDate").toString();
		}
		return lastDateOfVoucher;
	}

	public static String getSufDateOfVoucher(DbSvr dbSvr, String iYear, String iMonth, String cVouTypeGUID,
			String ccode, String cGUID) {
		String sql = new StringBuilder()
				.append("select min(dVouDate) as minDate from gl_voucher where iYear=").append(iYear)
				.append(" and iMonth=").append(iMonth).append("").append(" and cVouTypeGUID='")
				.append(escape(cVouTypeGUID)).append("'").append(" and (istatus=1 or istatus=2)")
				.append(" and cast(ccode as integer)>cast(").append(ccode).append(" as integer)").toString();
		if (cGUID != null && !"".equals(cGUID)) {
			sql += " and cguid!='" + escape(cGUID) + "'";
		}
		Map m = dbSvr.getOneRecorder(sql);
		String lastDateOfVoucher = null;
		if (m != null && m.get("minDate") != null) {
			lastDateOfVoucher = m.get("minDate").toString();
		}
		return lastDateOfVoucher;
	}

	public static Map getUserByGUID(String cGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from aos_rms_user where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static Map getAllUserM() {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from aos_rms_user";
		Map rtnM = new HashMap();
		List<Map> allUserLM = dbSvr.getListResult("select * from aos_rms_user");
		if (allUserLM != null && allUserLM.size() > 0) {
	        for(Map m : allUserLM) {
	        	rtnM.put(m.get("cguid"), m);
	        }
		}
		return rtnM;
	}

	public static Map getAllJsfsM() {
		dbSvr = DbSvr.getDbService(null);
		Map rtnM = new HashMap();
		List<Map> allJsfsLM = dbSvr.getListResult("select * from CA_SettleMode");
		if (allJsfsLM != null && allJsfsLM.size() > 0) {
			for (Map m : allJsfsLM) {
				rtnM.put(m.get("cguid"), m);
			}
		}
		return rtnM;
	}

	public static Map getUserByGUID(DbSvr dbSvr, String cGUID) {
		String sql = "select * from aos_rms_user where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static List getAllFzhs() {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from GL_AcctItemType order by cCode";
		return dbSvr.getListResult(sql);
	}

	public static List getAllFzhs(DbSvr dbSvr) {
		String sql = "select * from GL_AcctItemType order by cCode";
		return dbSvr.getListResult(sql);
	}

	public static Map getXjllXm(String cGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from GL_CashFlowItem where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static Map getAllXjllXm() {
		dbSvr = DbSvr.getDbService(null);
		Map rtnM = new HashMap();
		List<Map> allJsfsLM = dbSvr.getListResult("select * from GL_CashFlowItem");
		if ((allJsfsLM != null) && (allJsfsLM.size() > 0)) {
			for (Map m : allJsfsLM) {
				rtnM.put(m.get("cguid"), m);
			}
		}
		return rtnM;
	}

	public static Map getXjllXm(DbSvr dbSvr, String cGUID) {
		String sql = "select * from GL_CashFlowItem where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static Map getVoucherCode(String cVouTypeGUID, String iYear, String iMonth, String cCode) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_voucher where (iStatus=1 or iStatus=2) and cVouTypeGUID='" + escape(cVouTypeGUID)
				+ "' and iYear=" + iYear + " and iMonth=" + iMonth + " and cCode='" + escape(cCode) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static Map getVoucherCode(DbSvr dbSvr, String cVouTypeGUID, String iYear, String iMonth, String cCode) {
		String sql = "select * from gl_voucher where (iStatus=1 or iStatus=2) and cVouTypeGUID='" + escape(cVouTypeGUID)
				+ "' and iYear=" + iYear + " and iMonth=" + iMonth + " and cCode='" + escape(cCode) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static List getJsfsList() {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CA_SettleMode where iStatus=1 and iLeaf=1";
		return dbSvr.getListResult(sql);
	}

	public static Map getAcctItemType(String cGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from GL_AcctItemType where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static Map getCurMapByGUID(String curGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_currency where cGUID='" + escape(curGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static List<Map> getAllCurMap() {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_currency";
		return dbSvr.getListResult(sql);
	}

	public static List getKmByGUID(String GUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = getPureSQLOfView("v_gl_account", dbSvr);
		sql += " where A.cGUID='" + escape(GUID) + "'";
		sql += " @filter[gl_account]";
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}

	public static List getKmById(String kmCode) {
		dbSvr = DbSvr.getDbService(null);
		Map proVersionM = getProductVerInfo();
		String prov = "A6";
		if ((proVersionM != null) && (proVersionM.get("cDataVersion") != null)
				&& (proVersionM.get("cDataVersion").toString().indexOf("A3") == 0)) {
			prov = "A3";
		}
		String sql = getPureSQLOfView("v_gl_account", dbSvr);
		String code = escape(kmCode);
		sql = sql + " where A.cCode='" + code + "'" + " or A.cHelpCode='" + code + "'"
				+ " or A.cName='" + code + "'" + " or A.cFullName='" + code + "'";
		sql += " @filter[gl_account]";
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}

	public static Map getProductVerInfo() {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select top 1 * from Co_versionInfo";
		return dbSvr.getOneRecorder(sql);
	}

	public static List getSsKmById(String kmCode) {
		dbSvr = DbSvr.getDbService(null);
		String sql = getPureSQLOfView("v_gl_account", dbSvr);
		String code = escape(kmCode);
		sql = sql + " where A.iTaxAccount=1 " + "and A.cCode='" + code + "' " + "or A.cHelpCode='"
				+ code + "' " + "or A.cName='" + code + "' " + "or A.cFullName='" + code + "'";
		sql += " @filter[gl_account]";
		Eso eso = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(eso);
	}

	public static String getNowTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSSS");
		String timeStr = sdf.format(new Date());
		return timeStr;
	}

	public static List<String> getAllVouOfTP(String ly) {
		dbSvr = DbSvr.getDbService(null);
		List<String> rtnL = new ArrayList();
		List<Map> vouList = new ArrayList();
		Map periodM = PeriodUtil.getPeriod();
		if ((periodM != null) && (periodM.get("iYear") != null) && (periodM.get("iMonth") != null)) {
			String iYear = periodM.get("iYear").toString();
			String iMonth = periodM.get("iMonth").toString();
			String sql = new StringBuilder().append("select g.cguid from gl_voucher g where g.iyear=")
					.append(iYear).append(" and ").append("g.imonth=").append(iMonth)
					.append(" and g.istatus=1 ").toString();
			if ((ly != null) && (!"".equals(ly))) {
				if ("TX".equalsIgnoreCase(ly))
					sql += " and g.itaxsign='1'";
				else {
					sql = sql + " and g.cSysType='" + escape(ly) + "'";
				}
			}

			String userGUID = SessionHelper.getCurrentUserId();
			String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
			sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
			vouList = dbSvr.getListResult(sql);
			if ((vouList != null) && (vouList.size() > 0)) {
				if ((vouList != null) && (vouList.size() > 0)) {
					for (Map m : vouList) {
						if (m.get("cguid") == null)
							continue;
						rtnL.add(MapUtils.getString(m, "cguid"));
					}
				}
			}
		}

		return rtnL;
	}

	public static Map getAllYxVouNumOfThisPeriod(String iYear, String iMonth) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select count(a.cguid) as vouNum from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.iYear="
				+ iYear + " and a.iMonth=" + iMonth;
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and a.cguid not in(" + pzGUIDSWithR + ")";
		Map nowPeriodVouNum = dbSvr.getOneRecorder(sql);
		return nowPeriodVouNum;
	}

	public static Map getAllYxVouNumOfThisPeriod(String iYear, String iMonth, String ly) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select count(*) as vouNum from gl_voucher where iStatus=1 and iYear=" + iYear
				+ " and iMonth=" + iMonth;
		if ((ly != null) && (!"".equals(ly))) {
			if ("TX".equalsIgnoreCase(ly))
				sql += " and itaxsign='1'";
			else {
				sql = sql + " and cSysType='" + escape(ly) + "'";
			}
		}
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
		Map nowPeriodVouNum = dbSvr.getOneRecorder(sql);
		return nowPeriodVouNum;
	}

	public static Map getAllYxVouNumOfTPTM(String iYear, String iMonth, String ly) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select count(*) as vouNum from gl_voucher where iStatus=1 and iYear=" + iYear
				+ " and iMonth=" + iMonth;
		if ((ly != null) && (!"".equals(ly))) {
			if (!"GL".equalsIgnoreCase(ly))
				if ("TX".equalsIgnoreCase(ly))
					sql += " and itaxsign='1'";
				else {
					sql = sql + " and cSysType='" + escape(ly) + "'";
				}
		}
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
		Map nowPeriodVouNum = dbSvr.getOneRecorder(sql);
		return nowPeriodVouNum;
	}

	public static List<Map> getCanUnAuditVouNumOfThisPeriod(String iYear, String iMonth) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select cguid from gl_voucher where iStatus=1 and cPosterGUID is null and cAuditorGUID is not null and iYear="
				+ iYear + " and iMonth=" + iMonth
				+ " and cguid not in ( select DISTINCT(cvouguid) from gl_voucherline where icheckamt!=0 or icheckamt_f!=0 or icaimport=1 )";
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
		List<Map> nowPeriodVouLM = dbSvr.getListResult(sql);
		return nowPeriodVouLM;
	}

	public static List<Map> getCanUnAuditVouNumOfThisPeriod(String iYear, String iMonth, String ly) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select cguid from gl_voucher where iStatus=1 and cPosterGUID is null and cAuditorGUID is not null and iYear="
				+ iYear + " and iMonth=" + iMonth;
		if ((ly != null) && (!"".equals(ly))) {
			if ("TX".equalsIgnoreCase(ly))
				sql += " and itaxsign='1'";
			else {
				sql = sql + " and cSysType='" + escape(ly) + "'";
			}
		}
		sql = sql
				+ " and cguid not in ( select DISTINCT(cvouguid) from gl_voucherline where icheckamt!=0 or icheckamt_f!=0 or icaimport=1 )";
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
		List<Map> nowPeriodVouLM = dbSvr.getListResult(sql);
		return nowPeriodVouLM;
	}

}
