package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {
	private static DbSvr dbSvr = null;

	/**
	 * 查询末级科目和辅助核算科目余额对象
	 */
	public static Map getAssistYe(String cGUID, List<Map> fzhsList, String iYear, String iMonth) {
		dbSvr = DbSvr.getDbService(null);
		
		String sqlForCurrency = "select iNative from gl_currency where cGUID=(" + "select cCurGUID from gl_account where cGUID=?)";
		Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency, new Object[] { cGUID });
		String iNative = "";
		if(iNativeMap != null && iNativeMap.get("iNative") != null){
			iNative = iNativeMap.get("iNative").toString();
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("select ab.*,")
				.append("(case WHEN a.iBalanceDir>0 AND ab.iInitAMT<>0 THEN '借' WHEN a.iBalanceDir<0 AND ab.iInitAMT<>0 THEN '贷' ELSE '平' END) AS initDir,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT + ab.iDebitAMT) - ab.iCreditAMT) ELSE ((ab.iInitAMT - ab.iDebitAMT) + ab.iCreditAMT) end) AS balance,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT_NF + ab.iDebitAMT_NF) - ab.iCreditAMT_NF) ELSE ((ab.iInitAMT_NF - ab.iDebitAMT_NF) + ab.iCreditAMT_NF) end) AS balance_NF,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitQTY + ab.iDebitQTY) - ab.iCreditQTY) ELSE ((ab.iInitQTY - ab.iDebitQTY) + ab.iCreditQTY) end) AS balanceQTY,")
				.append("(case WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT>0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT<0)) THEN '借' WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT=0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT=0)) THEN '平' ELSE '贷' END) AS balDir")
				.append(" from")
				.append("(select cacctguid,")
				.append("sum(iInitAMT) as iInitAMT,")
				.append("case '" + iNative + "' when '0' then sum(iInitAMT_F) else 0 end as iInitAMT_NF,sum(iInitQTY) as iInitQTY,")
				.append("sum(iDebitAMT) as iDebitAMT,")
				.append("case '" + iNative + "' when '0' then sum(iDebitAMT_F) else 0 end as iDebitAMT_NF,sum(iDebitQTY) as iDebitQTY,")
				.append("sum(iCreditAMT) as iCreditAMT,")
				.append("case '" + iNative + "' when '0' then sum(iCreditAMT_F) else 0 end as iCreditAMT_NF,sum(iCreditQTY) as iCreditQTY,")
				.append("sum(iYearDebitAMT) as iYearDebitAMT,")
				.append("case '" + iNative + "' when '0' then sum(iYearDebitAMT_F) else 0 end as iYearDebitAMT_NF,sum(iYearDebitQTY) as iYearDebitQTY,")
				.append("sum(iYearCreditAMT) as iYearCreditAMT,")
				.append("case '" + iNative + "' when '0' then sum(iYearCreditAMT_F) else 0 end as iYearCreditAMT_NF,sum(iYearCreditQTY) as iYearCreditQTY")
				.append(" from gl_assistbook where cacctguid=? and iYear=?"
						+ " and iMonth=?");
		List<Object> params = new ArrayList<Object>();
		params.add(cGUID);
		params.add(iYear);
		params.add(iMonth);
		if (fzhsList != null && fzhsList.size() > 0) {
			for (Map m : fzhsList) {
				if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString()) && m.get("cAssistDataGUID").toString().split(",") != null && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
					sql.append(" and " + m.get("cAssistFieldName") + "=?");
					params.add(m.get("cAssistDataGUID").toString().split(",")[0]);
				}
			}
		}
		sql.append(" group by cacctguid")
				.append(") ab LEFT OUTER JOIN GL_Account a ON ab.cAcctGUID = a.cGUID");
		return dbSvr.getOneRecorder(sql.toString(), params.toArray());
	}

	/**
	 * 获取当前本位币末级下级科目和辅助信息（管理辅助）
	 */
	public static List<Map> getAllAcctAssistBalanceLM() {
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append("select ab.*,")
				.append("(case WHEN a.iBalanceDir>0 AND ab.iInitAMT<>0 THEN '借' WHEN a.iBalanceDir<0 AND ab.iInitAMT<>0 THEN '贷' ELSE '平' END) AS initDir,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT + ab.iDebitAMT) - ab.iCreditAMT) ELSE ((ab.iInitAMT - ab.iDebitAMT) + ab.iCreditAMT) end) AS balance,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT_NF + ab.iDebitAMT_NF) - ab.iCreditAMT_NF) ELSE ((ab.iInitAMT_NF - ab.iDebitAMT_NF) + ab.iCreditAMT_NF) end) AS balance_NF,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitQTY + ab.iDebitQTY) - ab.iCreditQTY) ELSE ((ab.iInitQTY - ab.iDebitQTY) + ab.iCreditQTY) end) AS balanceQTY,")
				.append("(case WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT>0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT<0)) THEN '借' WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT=0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT=0)) THEN '平' ELSE '贷' END) AS balDir")
				.append(" from")
				.append("(select cacctguid,iyear,imonth,")
				.append("sum(iInitAMT) as iInitAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iInitAMT_F) else 0 end as iInitAMT_NF,sum(iInitQTY) as iInitQTY,")
				.append("sum(iDebitAMT) as iDebitAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iDebitAMT_F) else 0 end as iDebitAMT_NF,sum(iDebitQTY) as iDebitQTY,")
				.append("sum(iCreditAMT) as iCreditAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iCreditAMT_F) else 0 end as iCreditAMT_NF,sum(iCreditQTY) as iCreditQTY,")
				.append("sum(iYearDebitAMT) as iYearDebitAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iYearDebitAMT_F) else 0 end as iYearDebitAMT_NF,sum(iYearDebitQTY) as iYearDebitQTY,")
				.append("sum(iYearCreditAMT) as iYearCreditAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iYearCreditAMT_F) else 0 end as iYearCreditAMT_NF,sum(iYearCreditQTY) as iYearCreditQTY,")
				.append("cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10")
				.append(" from gl_assistbook a inner join gl_account b on b.cguid=a.cacctguid inner join gl_currency c on ((b.ccurguid is null and c.inative='1') or c.cguid=b.ccurguid)");
		sql.append(" group by cacctguid,iyear,imonth,cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10")
				.append(") ab LEFT OUTER JOIN GL_Account a ON ab.cAcctGUID = a.cGUID");

		return dbSvr.getListResult(sql.toString(), new Object[] {});
	}

	/**
	 * 获取指定年月末级下级科目和辅助信息（管理辅助）
	 */
	public static List<Map> getAllAcctAssistBalanceLM(String iyear, String imonth) {
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append("select ab.*,")
				.append("(case WHEN a.iBalanceDir>0 AND ab.iInitAMT<>0 THEN '借' WHEN a.iBalanceDir<0 AND ab.iInitAMT<>0 THEN '贷' ELSE '平' END) AS initDir,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT + ab.iDebitAMT) - ab.iCreditAMT) ELSE ((ab.iInitAMT - ab.iDebitAMT) + ab.iCreditAMT) end) AS balance,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT_NF + ab.iDebitAMT_NF) - ab.iCreditAMT_NF) ELSE ((ab.iInitAMT_NF - ab.iDebitAMT_NF) + ab.iCreditAMT_NF) end) AS balance_NF,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitQTY + ab.iDebitQTY) - ab.iCreditQTY) ELSE ((ab.iInitQTY - ab.iDebitQTY) + ab.iCreditQTY) end) AS balanceQTY,")
				.append("(case WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT>0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT<0)) THEN '借' WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT=0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT=0)) THEN '平' ELSE '贷' END) AS balDir")
				.append(" from")
				.append("(select cacctguid,")
				.append("sum(iInitAMT) as iInitAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iInitAMT_F) else 0 end as iInitAMT_NF,sum(iInitQTY) as iInitQTY,")
				.append("sum(iDebitAMT) as iDebitAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iDebitAMT_F) else 0 end as iDebitAMT_NF,sum(iDebitQTY) as iDebitQTY,")
				.append("sum(iCreditAMT) as iCreditAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iCreditAMT_F) else 0 end as iCreditAMT_NF,sum(iCreditQTY) as iCreditQTY,")
				.append("sum(iYearDebitAMT) as iYearDebitAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iYearDebitAMT_F) else 0 end as iYearDebitAMT_NF,sum(iYearDebitQTY) as iYearDebitQTY,")
				.append("sum(iYearCreditAMT) as iYearCreditAMT,")
				.append("case '" + "c.inative" + "' when '0' then sum(iYearCreditAMT_F) else 0 end as iYearCreditAMT_NF,sum(iYearCreditQTY) as iYearCreditQTY,")
				.append("cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10")
				.append(" from gl_assistbook a inner join gl_account b on b.cguid=a.cacctguid inner join gl_currency c on ((b.ccurguid is null and c.inative='1') or c.cguid=b.ccurguid)");
		sql.append(" where iyear=? and imonth=? group by cacctguid,cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10")
				.append(") ab LEFT OUTER JOIN GL_Account a ON ab.cAcctGUID = a.cGUID");

		return dbSvr.getListResult(sql.toString(), new Object[] { iyear, imonth });
	}

	/**
	 * 获取当前本位币末级下级科目和辅助信息
	 */
	public static List<Map> getAllAcctBalanceLM() {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select *,case when b.ccurguid is not null then iInitAMT_F else 0 end as iInitAMT_NF,case when b.ccurguid is not null then iDebitAMT_F else 0 end as iDebitAMT_NF,case when b.ccurguid is not null then iCreditAMT_F else 0 end as iCreditAMT_NF,case when b.ccurguid is not null then iYearDebitAMT_F else 0 end as iYearDebitAMT_NF,case when b.ccurguid is not null then iYearCreditAMT_F else 0 end as iYearCreditAMT_NF,case when b.ccurguid is not null then balance_F else 0 end as balance_NF from v_gl_ab_acctbook a inner join gl_account b on b.cguid=a.cacctguid";
		return dbSvr.getListResult(sql, new Object[] {});
	}

	/**
	 * 获取指定年月末级下级科目和辅助信息
	 */
	public static List<Map> getAllAcctBalanceLM(String iyear, String imonth) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select *,case when b.ccurguid is not null then iInitAMT_F else 0 end as iInitAMT_NF,case when b.ccurguid is not null then iDebitAMT_F else 0 end as iDebitAMT_NF,case when b.ccurguid is not null then iCreditAMT_F else 0 end as iCreditAMT_NF,case when b.ccurguid is not null then iYearDebitAMT_F else 0 end as iYearDebitAMT_NF,case when b.ccurguid is not null then iYearCreditAMT_F else 0 end as iYearCreditAMT_NF,case when b.ccurguid is not null then balance_F else 0 end as balance_NF from v_gl_ab_acctbook a inner join gl_account b on b.cguid=a.cacctguid where iYear=? and iMonth=?";
		return dbSvr.getListResult(sql, new Object[] { iyear, imonth });
	}

	/**
	 * 查询末级科目余额
	 * 
	 * @param cGUID
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public static Map getKmYe(String cGUID, String iYear, String iMonth) {
		dbSvr = DbSvr.getDbService(null);
		
		String sqlForCurrency = "select iNative from gl_currency where cGUID=(" + "select top 1 cCurGUID from gl_account where cGUID=?)";
		Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency, new Object[] { cGUID });
		String iNative = "";
		if(iNativeMap != null && iNativeMap.get("iNative") != null){
			iNative = iNativeMap.get("iNative").toString();
		}
		if ("1".equals(iNative) || "".equals(iNative)) {
			iNative = "1";
		} else {
			iNative = "0";
		}
		
		String sql = "select *,case '" + iNative + "' when '0' then iInitAMT_F else 0 end as iInitAMT_NF,"
				+ "case '" + iNative + "' when '0' then iDebitAMT_F else 0 end as iDebitAMT_NF,"
				+ "case '" + iNative + "' when '0' then iCreditAMT_F else 0 end as iCreditAMT_NF,"
				+ "case '" + iNative + "' when '0' then iYearDebitAMT_F else 0 end as iYearDebitAMT_NF,"
				+ "case '" + iNative + "' when '0' then iYearCreditAMT_F else 0 end as iYearCreditAMT_NF,"
				+ "case '" + iNative + "' when '0' then balance_F else 0 end as balance_NF "
				+ "from v_gl_ab_acctbook where cAcctGUID=?"
				+ " and iYear=? and iMonth=?";
		return dbSvr.getOneRecorder(sql, new Object[] { cGUID, iYear, iMonth });
	}

	/**
	 * 获取未记账借贷总额
	 * 
	 * @param cGUID
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public static Map getWjzJe(String cGUID, List<Map> fzhsList, String iYear, String iMonth, String pzGUID) {
		dbSvr = DbSvr.getDbService(null);

		String sql = "select sum(iDebitAMT) as debit,sum(iCreditAMT) as credit from v_gl_voucherline where";
		List<Object> params = new ArrayList<Object>();

		// 除去当前修改凭证
		if (pzGUID != null && pzGUID.trim().length() > 0) {
			sql += " cVouGUID!=? and ";
			params.add(pzGUID);
		}

		if (fzhsList != null && fzhsList.size() > 0) {
			for (Map m : fzhsList) {
				sql += " " + m.get("cAssistFieldName") + "=? and ";
				params.add(String.valueOf(m.get("cAssistDataGUID")));
			}
		}

		sql += " iStatus=1 and (cPosterGUID is null) " + "and cAcctGUID=? "
				+ "and iYear*12+iMonth<=" + (Integer.parseInt(iYear) * 12 + Integer.parseInt(iMonth)) + " " + "group by cAcctGUID";
		params.add(cGUID);
		return dbSvr.getOneRecorder(sql, params.toArray());

	}

	/**
	 * 获取未记账凭证按科目和辅助项汇总的借贷金额
	 * @param beginDate 起始日期
	 * @param dVouDate 修改凭证的制单日期
	 * @param pzGUID 修改凭证的GUID
	 * @param ccode 修改凭证的编号
	 * @param cvoutypeguid 修改凭证的凭证类型
	 * @return
	 */
	public static List<Map> getAllWjzJe(String beginDate,String dVouDate,String pzGUID,String ccode,String cvoutypeguid) {
		dbSvr = DbSvr.getDbService(null);

		String sql = "select cAcctGUID, sum(iDebitAMT) as debit,sum(iCreditAMT) as credit,cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10 from v_gl_voucherline where";

		List<Object> params = new ArrayList<Object>();

		// 除去当前修改凭证
		if (pzGUID != null && pzGUID.trim().length() > 0) {
			sql += " cVouGUID!=? and ";
			params.add(pzGUID);
		}

		sql += " iStatus=1 and (cPosterGUID is null) " + "and convert(varchar(100),dVouDate,23)>=? ";
		params.add(beginDate);
		
		if(!("".equals(cvoutypeguid.trim()))&&!("null".equals(cvoutypeguid))&&!("undefined".equals(cvoutypeguid))){
			if(!("".equals(ccode.trim()))&&!("null".equals(ccode))&&!("undefined".equals(ccode))){
				sql += " and (convert(varchar(100),dVouDate,23)<? ";
				sql += " or (convert(varchar(100),dVouDate,23)=? and ((cvoutypeguid=? and cast(cvoucode as integer)<?) or cvoutypeguid!=?)))";
				params.add(dVouDate);
				params.add(dVouDate);
				params.add(cvoutypeguid);
				params.add(ccode);
				params.add(cvoutypeguid);
			}else{
				sql += " and convert(varchar(100),dVouDate,23)<=? ";
				params.add(dVouDate);
			}
		}else{
			if(!("".equals(ccode.trim()))&&!("null".equals(ccode))&&!("undefined".equals(ccode))){
				sql += " and (convert(varchar(100),dVouDate,23)<? ";
				sql += " or (convert(varchar(100),dVouDate,23)=? and cast(cvoucode as integer)<?))";
				params.add(dVouDate);
				params.add(dVouDate);
				params.add(ccode);
			}else{
				sql += " and convert(varchar(100),dVouDate,23)<=? ";
				params.add(dVouDate);
			}
		}
		
		sql += " group by cAcctGUID,cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10";
		return dbSvr.getListResult(sql, params.toArray());

	}

	/**
	 * 获取辅助核算字段名称对应的表名称
	 * 
	 * @param cIDFieldName
	 * @return
	 */
	public static String getTableNameByField(String cIDFieldName) {
		dbSvr = DbSvr.getDbService(null);
		String tableName="";
		String sql = "select csqltablename "
				+ "from GL_AcctItemType a where a.cIDFieldName=?";
		tableName=dbSvr.getStringResult(sql, new Object[] { cIDFieldName });
		return tableName;
	}
	
	
	/**
	 * 获取辅助核算信息
	 * 
	 * @param cSQLTableName 表名
	 * @param fk_cGUID 字段值（GUID）
	 * @return
	 */
	public static Map getFzhsInfoByCGUID(String cSQLTableName,String fk_cGUID) {
		dbSvr = DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select * from "+cSQLTableName+" where cguid=?";
		rtnM=dbSvr.getOneRecorder(sql, new Object[] { fk_cGUID });
		return rtnM;
		
		
	}
}
