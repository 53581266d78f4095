package com.meltavan.a6.finance.business.voucher.util;
import com.meltavan.a6.finance.business.voucher.service.GenVAPRVouService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Static helpers for voucher data: voucher sums, account and assistant item
 * lookups, voucher and CA-related deletes, and a few query builders.
 */
public class Util {
	//dbService private
	private static DbSvr dbSvr = null;
	//sum voucher line amounts of an account
	public static Map getFs(String cGUID, List<Map> fzhsList, String iYear,
			String month, int isJz, String pzGUID) {
		//init dbservice
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select sum(iDebitAMT) as iDebitAMT,sum(iCreditAMT) as iCreditAMT,sum(iDebitAMT_F) as iDebitAMT_F,sum(iCreditAMT_F) as iCreditAMT_F,sum(iDebitQTY) as iDebitQTY,sum(iCreditQTY) as iCreditQTY from v_gl_voucherline where iStatus=1 and cAcctGUID='")
				.append(sqlText(cGUID)).append("' and iYear=" + iYear + "").append(" and iMonth in " + month + " ");
		if (isJz == 1) {
			sql.append("and (cPosterGUID is not null) ");
		} else if (isJz == 0) {
			sql.append("and (cPosterGUID is null) ");
		}
		//skip the given voucher
		if (pzGUID != null && pzGUID.toString().length() > 0) {
			sql.append(" and cVouGUID!='").append(sqlText(pzGUID)).append("' ");
		}
		if (fzhsList != null && fzhsList.size() > 0) {
			for (Map m : fzhsList) {
				if (m.get("cAssistDataGUID") != null&&!"".equals(m.get("cAssistDataGUID").toString())&&m.get("cAssistDataGUID").toString().split(",") != null&&m.get("cAssistDataGUID").toString().split(",").length==3) {
					sql.append(" and ").append(m.get("cAssistFieldName")).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
				}else if (m.get("cAssistDataGUID") != null &&!"".equals(m.get("cAssistDataGUID").toString())&&m.get("cAssistDataGUID").toString().split(",") != null&&m.get("cAssistDataGUID").toString().split(",").length == 1) {
					sql.append(" and ").append(m.get("cAssistFieldName")).append("='").append(sqlText(m.get("cAssistDataGUID").toString())).append("'");
				}
			}
		}
		return dbSvr.getOneRecorder(sql.toString());
	}
	//get parentaccount
	public static Map getParentAcct(String cGUID) {
		//init
		dbSvr = DbSvr.getDbService(null);
		String sql =
				"select a.cGUID,a.cCode,a.cName,a.cParentID from GL_account a "
						+ "where a.cGUID='" + sqlText(cGUID) + "' and a.cParentID!='000000'";
		sql += " @filter[GL_account]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if (lm != null && lm.size() > 0)
			return lm.get(0);
		else
			return null;
	}
	//get all sublaef account
	public static List getAllSubLeafAcctsLM(String cParentAcctGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_account where cparentid='" + sqlText(cParentAcctGUID) + "' and iLeaf=1 order by cCode";
		return dbSvr.getListResult(sql);
	}
	//get all nosublaef account
	public static List getAllSubNoLeafAcctsLM(String cAcctGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_account where cparentid='" + sqlText(cAcctGUID) + "' and iLeaf=0 order by cCode";
		return dbSvr.getListResult(sql);
	}
	//get voucode by date and voutype
	public static int getVouCodeByDT(String vouDate, String vouTypeGUID) {
		int vouCode = 1;
		//get period of the voucher date
		Map periodM = getPeriod(vouDate);
		String iYear = "";
		String iMonth = "";
		if (periodM != null && periodM.get("iyear") != null && periodM.get("imonth") != null) {
			iYear = periodM.get("iyear").toString();
			iMonth = periodM.get("imonth").toString();
		}
		//need vouchercontrol
		String GL_VCVoucherControl = getCS("GL_VCVoucherControl");
		String GL_BreakNumAutoFillUp = getCS("GL_BreakNumAutoFillUp");
		vouCode = getVouInitCode(iYear, iMonth, vouTypeGUID, GL_VCVoucherControl,
				GL_BreakNumAutoFillUp);
		return vouCode;
	}
	//delete voucher
	public static void deleteVou(String cVouGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "delete from gl_voucherline where cvouguid='" + sqlText(cVouGUID) + "'";
		dbSvr.update(sql);
		sql = "delete from gl_voucher where cguid='" + sqlText(cVouGUID) + "'";
		dbSvr.update(sql);
		sql = "delete from gl_voucherlinecashflow where cvouguid='" + sqlText(cVouGUID) + "'";
		dbSvr.update(sql);
	}
	//getvoucher by guid
	public static Map getVoucherByGUID(String cGUID, String tempF) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "";
		if (!"1".equals(tempF)) {
			sql = "select * from v_gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		} else {
			sql = "select * from v_gl_voucher_temp with(nolock) where cGUID='" + sqlText(cGUID) + "'";
		}
		return dbSvr.getOneRecorder(sql);
	}
	//getvoucher by guid
	public static Map getVoucherByGUID(DbSvr dbSvr, String cGUID, String tempF) {
		if(dbSvr==null){
			dbSvr = DbSvr.getDbService(null);
		}
		String sql = "";
		if (!"".equals(tempF)) {
			sql = "select * from v_gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		} else {
			sql = "select * from v_gl_voucher_temp with(nolock) where cGUID='" + sqlText(cGUID) + "'";
		}
		return dbSvr.getOneRecorder(sql);
	}
	//check closing state
	public static Map getAccCloseState(String iYear, String iMonth, String cSubSysCode) {
		dbSvr = DbSvr.getDbService(null);
		String sql =
				"select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
						+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode "
						+ "where c.cSubSysCode='" + sqlText(cSubSysCode) + "' and iyear=" + iYear + " and imonth=" + iMonth + "";
		return dbSvr.getOneRecorder(sql);
	}
	//get all closing states of a subsystem
	public static List<Map> getAccCloseState(String cSubSysCode) {
		dbSvr = DbSvr.getDbService(null);
		String sql =
				"select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
						+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode "
						+ "where c.cSubSysCode='" + sqlText(cSubSysCode) + "'";
		return dbSvr.getListResult(sql);
	}
	//check closing state
	public static Map getAccCloseState(DbSvr dbSvr,String iYear, String iMonth, String cSubSysCode) {
		if(dbSvr==null){
			dbSvr = DbSvr.getDbService(null);
		}
		String sql =
				"select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
						+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode "
						+ "where c.cSubSysCode='" + sqlText(cSubSysCode) + "' and iyear=" + iYear + " and imonth=" + iMonth + "";
		return dbSvr.getOneRecorder(sql);
	}
	//getall closing info
	public static List<Map> getAllAcctCloseLM() {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
				+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode";
		return dbSvr.getListResult(sql);
	}
	//getall closing info
	public static List<Map> getAllAcctCloseLM(String accountID) {
		dbSvr = DbSvr.getDbService(accountID);
		String sql = "select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
				+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode";
		return dbSvr.getListResult(sql);
	}
	//get ca method
	public static List<Map> getVouCaImport(String cGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select cGUID from gl_voucherline where iCAImport=1 and cVouGUID='"
				+ sqlText(cGUID) + "'";
		return dbSvr.getListResult(sql);
	}
	//get ca method
	public static List<Map> getVouCaImport(DbSvr dbSvr,String cGUID) {
		String sql = "select cGUID from gl_voucherline where iCAImport=1 and cVouGUID='"
				+ sqlText(cGUID) + "'";
		return dbSvr.getListResult(sql);
	}
	//find voucher book-in ranges that contain the voucher code
	public static List vouBookIn(String cGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_voucherbookin b,(select * from gl_voucher where cGUID='"
				+ sqlText(cGUID) + "') v where v.iYear=b.iYear and v.iMonth=b.iMonth and v.cVouTypeGUID=b.cVouTypeGUID "
				+ "and v.cCode is not null and cast(v.cCode as integer)>=cast(b.cCodeFrom as integer) and cast(v.cCode as integer)<=cast(b.cCodeTo as integer)";
		return dbSvr.getListResult(sql);
	}
	//find voucher book-in ranges that contain the voucher code
	public static List vouBookIn(DbSvr dbSvr,String cGUID) {
		String sql = "select * from gl_voucherbookin b,(select * from gl_voucher where cGUID='"
				+ sqlText(cGUID) + "') v where v.iYear=b.iYear and v.iMonth=b.iMonth and v.cVouTypeGUID=b.cVouTypeGUID "
				+ "and v.cCode is not null and cast(v.cCode as integer)>=cast(b.cCodeFrom as integer) and cast(v.cCode as integer)<=cast(b.cCodeTo as integer)";
		return dbSvr.getListResult(sql);
	}
	//getbackvou hasdo
	public static List getBackVou_HaveDo(String cGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_voucher v,(select * from gl_voucher where cGUID='"
				+ sqlText(cGUID) + "') v1 where "
				+ "cast(v.cCode as integer)>cast(v1.cCode as integer) and v.cVoutypeGUID=v1.cVoutypeGUID "
				+ "and (v.cPosterGUID!='' or v.cAuditorGUID!='') "
				+ " and v.iYear=v1.iYear and v.iMonth=v1.iMonth and v.iStatus=1";
		return dbSvr.getListResult(sql);
	}
	//getbackvou hasdo
	public static List getBackVou_HaveDo(DbSvr dbSvr,String cGUID) {
		String sql = "select * from gl_voucher v,(select * from gl_voucher where cGUID='"
				+ sqlText(cGUID) + "') v1 where "
				+ "cast(v.cCode as integer)>cast(v1.cCode as integer) and v.cVoutypeGUID=v1.cVoutypeGUID "
				+ "and (v.cPosterGUID!='' or v.cAuditorGUID!='') "
				+ " and v.iYear=v1.iYear and v.iMonth=v1.iMonth and v.iStatus=1";
		return dbSvr.getListResult(sql);
	}
	//delete voucher, orignal voucher will be set field,reverse_original field to 0
	public static Map deleteVoucher(String cGUID, String cOrignalVouGUID, String iTranType) {
		Map rtnM = new HashMap();
		dbSvr = DbSvr.getDbService(null);
		
		String timeStamp = String.valueOf(System.nanoTime());
		
		// 删除凭证
		String sql = "delete gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);

		// 删除现金流量
		sql = "delete GL_VoucherLineCashFlow where cvouGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);

		if (cOrignalVouGUID != null && cOrignalVouGUID.length() > 0) {
			String sql_u = "update gl_voucher set iReverse=0,cTimeStamp='"
					+ timeStamp + "' where cGUID='"
					+ sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);

			// 更新凭证分录的最后更新时间
			sql_u = "update gl_voucherline set cTimeStamp='" + timeStamp
					+ "' where cVouGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);
		}
		//删除CA信息
		deleteCAInfo(cGUID);
		//删除单据与凭证的关联关系
		deleteFapBillVouRel(cGUID);
		
		//A6版本删除对应的VAPR凭证
		String cProductVersion = dbSvr.getStringResult("select top 1 cDataVersion from co_versioninfo");//产品版本号
		if (cProductVersion!=null &&cProductVersion.toLowerCase().indexOf("a6")!=-1){
			rtnM = GenVAPRVouService.getInstance().delVAPRVou(cGUID);
		}
		return rtnM;
	}
	//delete voucher, orignal voucher will be set field,reverse_original field to 0
	public static void deleteVoucher(String accountID, String cGUID, String cOrignalVouGUID, String iTranType) {
		DbSvr dbSvr = DbSvr.getDbService(accountID);
		
		String timeStamp = String.valueOf(System.nanoTime());
		
		// 删除凭证
		String sql = "delete gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);

		// 删除现金流量
		sql = "delete GL_VoucherLineCashFlow where cvouGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);

		if (cOrignalVouGUID != null && cOrignalVouGUID.length() > 0) {
			String sql_u = "update gl_voucher set iReverse=0,cTimeStamp='" + timeStamp + "' where cGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);

			// 更新凭证分录的最后更新时间
			sql_u = "update gl_voucherline set cTimeStamp='" + timeStamp	+ "' where cVouGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);
		}
		//删除单据与凭证的关联关系
		deleteFapBillVouRel(accountID,cGUID);
	}
	//delete voucher, orignal voucher will be set field,reverse_original field to 0
	public static void deleteVoucher(DbSvr dbSvr,String cGUID, String cOrignalVouGUID, String iTranType) {
		String timeStamp = String.valueOf(System.nanoTime());
		// 删除凭证
		String sql = "delete gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);
		// 删除现金流量
		sql = "delete GL_VoucherLineCashFlow where cvouGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);
		if (cOrignalVouGUID != null && cOrignalVouGUID.length() > 0) {
			String sql_u = "update gl_voucher set iReverse=0,cTimeStamp='" + timeStamp + "' where cGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);
			// 更新凭证分录的最后更新时间
			sql_u = "update gl_voucherline set cTimeStamp='" + timeStamp	+ "' where cVouGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);
		}
		//删除单据与凭证的关联关系
		deleteFapBillVouRel(dbSvr,cGUID);
		dbSvr.commit();
	}
	//delete CA info
	public static void deleteCAInfo(String vouGUID) {
		dbSvr = DbSvr.getDbService(null);
		List<Map> billVouRelaList = new ArrayList<Map>();
		String sql = "select * from fap_bill_vou_rel where cvouguid='"+ sqlText(vouGUID) + "'";
		// 查询凭证关联单据情况
		billVouRelaList = dbSvr.getListResult(sql);
		if (billVouRelaList != null && billVouRelaList.size() > 0) {
			for (Map m : billVouRelaList) {
				if ("CA".equalsIgnoreCase(MapUtils.getString(m, "csyscode"))) {
					String cStatementGUID = MapUtils.getString(m, "cbillguid","");
					String cBillType = MapUtils.getString(m, "cbilltype","");
					deleteStatementVouInfo(cStatementGUID,cBillType);
				}
			}
		}
	}
	//clear voucher guid on CA statements
	public static void deleteStatementVouInfo(String cStatementGUID,String cBillType){
		dbSvr = DbSvr.getDbService(null);
		String cashSql = "update ca_cashstatement set cvoucherguid=null where cguid='"+ sqlText(cStatementGUID) + "'";
		String cashtoSql = "update ca_cashstatement set cvoucherguid=null where cToAccountRelation='"+ sqlText(cStatementGUID) + "'";
		String corpSql = "update ca_corpstatement set cvoucherguid=null where cguid='"+ sqlText(cStatementGUID) + "'";
		String corptoSql = "update ca_corpstatement set cvoucherguid=null where cToAccountRelation='"+ sqlText(cStatementGUID) + "'";
		// 清空CA单据上存的凭证guid
		dbSvr.update(cashSql);
		dbSvr.update(corpSql);
		dbSvr.update(cashtoSql);
		dbSvr.update(corptoSql);
	}
	//delete FapBillVouRel
	public static void deleteFapBillVouRel(String vouGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "delete fap_bill_vou_rel where cvouguid='" + sqlText(vouGUID) + "'";
		dbSvr.update(sql);
	}
	//delete FapBillVouRel
	public static void deleteFapBillVouRel(String accountID,String vouGUID) {
		dbSvr = DbSvr.getDbService(accountID);
		String sql = "delete fap_bill_vou_rel where cvouguid='" + sqlText(vouGUID) + "'";
		dbSvr.update(sql);
	}
	//delete FapBillVouRel
	public static void deleteFapBillVouRel(DbSvr dbSvr,String vouGUID) {
		String sql = "delete fap_bill_vou_rel where cvouguid='" + sqlText(vouGUID) + "'";
		dbSvr.update(sql);
	}
	//delete corelation info
	public static void deleteCoRelation(String vouGUID, String tranType) {
		dbSvr = DbSvr.getDbService(null);
		String sql1 = "delete from CO_RelationMain where cDMainID='" + sqlText(vouGUID) + "' and cCreateType='" + sqlText(tranType) + "' ";
		dbSvr.update(sql1);
		String sql2 = "delete from CO_RelationDetail where cDMainID='" + sqlText(vouGUID) + "' and cCreateType='" + sqlText(tranType) + "' ";
		dbSvr.update(sql2);
	}
	//delete corelation info
	public static void deleteCoRelation(DbSvr dbSvr, String vouGUID, String tranType) {
		String sql1 = "delete from CO_RelationMain where cDMainID='" + sqlText(vouGUID) + "' and cCreateType='" + sqlText(tranType) + "' ";
		dbSvr.update(sql1);
		String sql2 = "delete from CO_RelationDetail where cDMainID='" + sqlText(vouGUID) + "' and cCreateType='" + sqlText(tranType) + "' ";
		dbSvr.update(sql2);
    }
    //renumber vouchers of a period by the configured tidy rule
    public static void tidyPzCode(String iYear, String iMonth,String pzlx) throws SQLException{
    	dbSvr = DbSvr.getDbService(null);
    	String tidyrule = getCS(null, "GL_VouCodeTidyRule");
    	if(tidyrule == null 
    			|| "code".equalsIgnoreCase(tidyrule)
    			|| "".equalsIgnoreCase(tidyrule)){
    		dbSvr.update("exec P_GL_VoucherCodeTidy " + iYear + "," + iMonth + ",'" + sqlText(pzlx) + "'");
    	}else{
    		dbSvr.update("exec P_GL_VoucherCodeTidy_d " + iYear + "," + iMonth + ",'" + sqlText(pzlx) + "'");
    	}
    }
	//escape single quotes for sql
	public static String tranSqlData(String text) {
		return text.replaceAll("'", "''");
	}
	//quote-escape a text value for a sql literal, null stays null
	private static String sqlText(String text) {
		return text == null ? null : text.replace("'", "''");
	}
	//getall assist info
	public static List getFzhsByKmGUID(String kmGUID) {
		dbSvr = DbSvr.getDbService(null);
		//list_AcctLineBy_CAcctGUID
		String sql = getPureSQLOfView("V_GL_AccountLine", dbSvr);
		sql += " where AL.iStatus=1 and AIT.iStatus=1 and  AL.cAcctGUID='"
				+ sqlText(kmGUID) + "' order by AIT.iStatus";
		sql += " @filter[GL_Account]";
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}
	//getall assist info
	public static List getAllAcctAssistInfo() {
		dbSvr = DbSvr.getDbService(null);
		String sql = getPureSQLOfView("V_GL_AccountLine", dbSvr);
		sql += " where AL.iStatus=1 and AIT.iStatus=1";
		return dbSvr.getListResult(sql);
	}
	//getall assist info
	public static List getFzhsByKmGUID(DbSvr dbSvr,String kmGUID) {
		String sql = getPureSQLOfView("V_GL_AccountLine", dbSvr);
		sql += " where AL.iStatus=1 and AIT.iStatus=1 and AL.cAcctGUID='"
				+ sqlText(kmGUID) + "' order by AIT.cCode";
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}
	//getOneFzhsItemByGUID
	public static Map getOneFzhsItemByGUID(String fzhsTableName, String fzhsGUID) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select tb.* from " + fzhsTableName + " tb where tb.cGUID='"
				+ sqlText(fzhsGUID) + "'";
		sql += " @filter[" + fzhsTableName + "]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if (lm != null && lm.size() > 0) {
			return lm.get(0);
		} else
			return null;
	}
	//getOneFzhsItemByGUID
	public static Map getOneFzhsItemByGUID(DbSvr dbSvr, String fzhsTableName, 
			String fzhsGUID) {
		String sql = "select tb.* from " + fzhsTableName + " tb where tb.cGUID='"
				+ sqlText(fzhsGUID) + "'";
		sql += " @filter[" + fzhsTableName + "]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if (lm != null && lm.size() > 0) {
			return lm.get(0);
		} else
			return null;
	}
}
