/*
 * Helpers that find accounting vouchers for cash-flow assignment, load their lines and existing
 * cash-flow rows, and rewrite those rows. getVouByParam turns a map of filters into a query that
 * returns distinct voucher ids. getVouLinesByVou takes such ids and loads each line with the names
 * of every dimension joined to it. The single-record lookups and the two cash-flow readers read
 * current allocations, and saveCFs replaces one voucher's allocations as a whole. The class has no
 * fields, and every method gets its database service through DbSvr.getDbService(null).
 */
package com.meltavan.a6.finance.business.cf.cfbatchadd.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VouUtils {

	/**
	 * Returns one map per voucher holding only cguid. Each filter key defaults to "" when it is
	 * absent, and an empty value skips its filter. Only audited vouchers (istatus=1) that have a
	 * cash-flow account line are ever returned.
	 */
	public  static List<Map> getVouByParam(Map params){
		List<Map> rtn = new ArrayList<Map>();
		
		String radio1 = MapUtils.getString(params,"radio1","");
		String sYear = MapUtils.getString(params,"sYear","");
		String sMonth = MapUtils.getString(params,"sMonth","");
		String eYear = MapUtils.getString(params,"eYear","");
		String eMonth = MapUtils.getString(params,"eMonth","");
		String startDate = MapUtils.getString(params,"startDate","");
		String endDate = MapUtils.getString(params,"endDate","");
		String cfsetted = MapUtils.getString(params,"cfsetted","");
		String voutype = MapUtils.getString(params,"voutype","");
		String cAcctCode = MapUtils.getString(params,"cAcctCode","");
		String cCashflowAcct = MapUtils.getString(params,"cCashflowAcct","");
		String voucodef = MapUtils.getString(params,"voucodef","");
		String voucodet = MapUtils.getString(params,"voucodet","");
		String creator = MapUtils.getString(params,"creator","");
		String include = MapUtils.getString(params,"include","");
		List<Object> sqlParams = new ArrayList<Object>();
	
		// The left joins give one row per line and cash-flow row combination, so distinct is what
		// reduces the result to one row per voucher.
		StringBuffer sqlb = new StringBuffer(" select distinct a.cguid from gl_voucher a");
		sqlb.append(" left join gl_voucherline b on b.cvouguid=a.cguid");
		sqlb.append(" left join gl_account c on c.cguid=b.cacctguid");
		sqlb.append( " left join gl_voucherlinecashflow d on d.cvouguid=a.cguid");
		sqlb.append( " where 1=1 ");
		
		// byPeriod：按会计期间；byDate：按会计日期
		if ("byPeriod".equalsIgnoreCase(radio1)){
			if (!"".equals(sYear)&&!"".equals(sMonth)){
			// Periods are compared as year*12+month so a range can cross a year boundary: year 5
			// month 11 gives 71 and year 6 month 2 gives 74. These values are concatenated into
			// the SQL rather than bound, and Integer.parseInt throws on non-numeric input. A bound
			// is applied only when both its year and its month are given.
			sqlb.append(" and a.iyear*12+a.imonth>=").append(Integer.parseInt(sYear)*12+Integer.parseInt(sMonth));
			}
			if(!"".equals(eYear)&&!"".equals(eMonth)){
				sqlb.append(" and a.iyear*12+a.imonth<=").append(Integer.parseInt(eYear)*12+Integer.parseInt(eMonth));
			}
		}else if ("byDate".equalsIgnoreCase(radio1)){
			if (startDate!=null&&!"".equals(startDate)){
				sqlb.append(" and a.dvoudate>=?");
				sqlParams.add(startDate);
			}
			if(endDate!=null&&!"".equals(endDate)){
				sqlb.append(" and a.dvoudate<=?");
				// The end-of-day suffix keeps vouchers whose dvoudate has a time later that day.
				// For example, "X" becomes "X 23:59:59.999".
				sqlParams.add(endDate + " 23:59:59.999");
			}
		}
		
		if (!"".equals(voutype)){
			sqlb.append(" and a.cvoutypeguid=?");
			sqlParams.add(voutype);
		}
		
		if (!"".equals(voucodef)){
			sqlb.append(" and a.ccode>=?");
			// Voucher numbers are bound as BigDecimal so the range compares numerically. The value
			// is trimmed first, and non-numeric text throws NumberFormatException.
			sqlParams.add(new BigDecimal(voucodef.trim()));
		}
		if (!"".equals(voucodet)){
			sqlb.append(" and a.ccode<=?");
			sqlParams.add(new BigDecimal(voucodet.trim()));
		}
		
		if(!"".equals(creator)){
			sqlb.append(" and a.ccreatorguid=?");
			sqlParams.add(creator);
		}
		// "0" keeps only vouchers that have a non-empty poster. Any other value keeps both posted
		// and unposted vouchers.
		if("0".equals(include)){
			sqlb.append(" and (a.cposterguid is not null and a.cposterguid!='')");
		}
		
		// This condition sits in WHERE, so vouchers with no line on a cash-flow account are
		// dropped even though gl_account is left-joined. cCashflowAcct narrows the match further
		// to one account.
		sqlb.append(" and c.icashflow=1");
		if (!"".equals(cCashflowAcct)){
			sqlb.append(" and b.cacctguid=?");
			sqlParams.add(cCashflowAcct);
		}
		
		// "1" keeps vouchers with at least one cash-flow row, and "0" keeps those with none, which
		// the left join shows as null. Any other value applies no filter.
		if ("1".equals(cfsetted)){
			sqlb.append(" and (d.cvouguid is not null and d.cvouguid!='')");
		}else if ("0".equals(cfsetted)){
			sqlb.append(" and (d.cvouguid is null or d.cvouguid='')");
		}
		
		//仅获取已审核的
		sqlb.append(" and a.istatus=1");
		
		DbSvr dbSvr = DbSvr.getDbService(null);
		// sqlParams was filled in the same order as the "?" placeholders were appended, which
		// binding by position requires.
		rtn =  dbSvr.getListResult(sqlb.toString(), sqlParams.toArray());
		return rtn;
	}
	
	/**
	 * Returns null, not an empty list, when vouids is null or empty, so callers must check for
	 * null. One "?" is generated per id.
	 */
	public static List<Map> getVouLinesByVou(List<String> vouids){
		List<Map> rtn = new ArrayList<Map>();
		if (vouids!=null&&vouids.size()!=0) {
		StringBuffer sb = new StringBuffer("");
		for(String s:vouids) {
			sb.append("?").append(",");
		}
		String s = sb.toString();
		// This drops the trailing comma. For example, three ids give "?,?,?," and then "?,?,?".
		if (s.endsWith(",")) {
			s = s.substring(0,s.length()-1);
		}
		// Uses SQL Server syntax: style 120 yields a yyyy-mm-dd date. A null currency is shown as
		// a fixed label. Each of the ten item slots joins its own item table for the item name and
		// the type table row for the type name. Rows are sorted by year, month, voucher type, then
		// voucher number cast to integer so numbers order numerically.
		String sql = new StringBuilder(   "select b.cguid cvouguid,convert(varchar(10),b.dvoudate,120) dvoudate,b.ccode cvoucode,b.cvoutypeguid,b.iyear,b.imonth")
											.append(",a.cguid,a.csummary,a.cacctguid,c.ccode cacctcode,c.cname cacctname,c.icashflow,c.icashflowdir")
											.append(",a.irows,a.cDeptGUID,a.cCustGUID,a.cSupGUID,a.cEmpGUID")
											.append(",a.cAccItemGUID1,a.cAccItemGUID2,a.cAccItemGUID3,a.cAccItemGUID4,a.cAccItemGUID5")
											.append(",a.cAccItemGUID6,a.cAccItemGUID7,a.cAccItemGUID8,a.cAccItemGUID9,a.cAccItemGUID10,a.cMateGUID,a.cStorGUID,a.cProjectGUID")
											.append(",a.idebitamt,a.icreditamt,a.idebitamt_f,a.icreditamt_f,case when a.ccurguid is null then '人民币' else d.cname end as ccurname, e.cname cvoutypename")
											.append(",kh.cname kh,bm.cname bm,zy.cname zy,gys.cname gys")
											.append(",i1.cname i1,i2.cname i2,i3.cname i3,i4.cname i4,i5.cname i5,i6.cname i6,i7.cname i7,i8.cname i8,i9.cname i9,i10.cname i10")
											.append(",xm.cname xm")
											.append(",i1t.cname i1t,i2t.cname i2t,i3t.cname i3t,i4t.cname i4t,i5t.cname i5t,i6t.cname i6t,i7t.cname i7t,i8t.cname i8t,i9t.cname i9t,i10t.cname i10t")
											.append(",wp.cname wp,wp.cspec cspec,ck.cname ck")
											.append(" from gl_voucherline a")
											.append(" inner join gl_voucher b on b.cguid=a.cvouguid")
											.append(" inner join gl_account c on c.cguid=a.cacctguid")
											.append(" left join gl_currency d on d.cguid=a.ccurguid")
											.append(" left join gl_vouchertype e on e.cguid=b.cvoutypeguid")
											.append(" left join cm_customer kh on kh.cguid=a.ccustguid")
											.append(" left join cm_department bm on bm.cguid=a.cdeptguid")
											.append(" left join cm_employee zy on zy.cguid=a.cempguid")
											.append(" left join cm_supplier gys on gys.cguid=a.csupguid")
											.append(  " left join gl_acctiitemtype00001 i1 on i1.cguid=a.caccitemguid1 left join gl_acctitemtype i1t on i1t.csqltablename='GL_AcctIItemType00001'")
											.append(  "left join gl_acctiitemtype00002 i2 on i2.cguid=a.caccitemguid2 left join gl_acctitemtype i2t on i2t.csqltablename='GL_AcctIItemType00002'")
											.append( "left join gl_acctiitemtype00003 i3 on i3.cguid=a.caccitemguid3 left join gl_acctitemtype i3t on i3t.csqltablename='GL_AcctIItemType00003'")
											.append( "left join gl_acctiitemtype00004 i4 on i4.cguid=a.caccitemguid4 left join gl_acctitemtype i4t on i4t.csqltablename='GL_AcctIItemType00004'")
											.append( "left join gl_acctiitemtype00005 i5 on i5.cguid=a.caccitemguid5 left join gl_acctitemtype i5t on i5t.csqltablename='GL_AcctIItemType00005'")
											.append( "left join gl_acctiitemtype00006 i6 on i6.cguid=a.caccitemguid6 left join gl_acctitemtype i6t on i6t.csqltablename='GL_AcctIItemType00006'")
											.append( "left join gl_acctiitemtype00007 i7 on i7.cguid=a.caccitemguid7 left join gl_acctitemtype i7t on i7t.csqltablename='GL_AcctIItemType00007'")
											.append( "left join gl_acctiitemtype00008 i8 on i8.cguid=a.caccitemguid8 left join gl_acctitemtype i8t on i8t.csqltablename='GL_AcctIItemType00008'")
											.append( "left join gl_acctiitemtype00009 i9 on i9.cguid=a.caccitemguid9 left join gl_acctitemtype i9t on i9t.csqltablename='GL_AcctIItemType00009'")
											.append( "left join gl_acctiitemtype00010 i10 on i10.cguid=a.caccitemguid10 left join gl_acctitemtype i10t on i10t.csqltablename='GL_AcctIItemType00010'")
											.append(" left join cm_material wp on wp.cguid=a.cmateguid")
											.append(" left join cm_storehouse ck on ck.cguid=a.cstorguid")
											.append(" left join cm_project xm on xm.cguid=a.cprojectguid")
											.append(" where a.cvouguid in(").append(s).append(") ")
											.append("order by b.iyear,b.imonth,b.cvoutypeguid,cast(b.ccode as Integer)")
											.toString();

		DbSvr dbSvr = DbSvr.getDbService(null);
		// The ids are bound in list order, one per placeholder.
		rtn =  dbSvr.getListResult(sql, vouids.toArray());
		return rtn;
		}
		return null;
		
	}
	
	/**
	 * Looks up one voucher with its type name and type code by cguid.
	 */
	public static Map getVouById(String id) {
		return DbSvr.getDbService(null).getOneRecorder("select a.cguid,a.ccode,a.iyear,a.imonth,b.cname,b.ccode cvoutypecode from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.cguid=?", id);
	}
	
	/**
	 * Looks up one line with its account's cash-flow flag and direction.
	 */
	public static Map getVouLineById(String id) {
		return DbSvr.getDbService(null).getOneRecorder("select a.cguid,a.cvouguid,a.irows,a.cacctguid,b.icashflow,a.idebitamt,a.icreditamt,a.idebitamt_f,a.icreditamt_f,b.icashflowdir from gl_voucherline a left join gl_account b on b.cguid=a.cacctguid where a.cguid=?", id);
	}
	
	/**
	 * Reads the cash-flow rows of one line. The opposite line is found in the same voucher by row
	 * number: the part of coppacctguid before its first '-'. For example, "3-x" matches irows 3.
	 * With no '-' after the first character, the number compared is 0.
	 */
	public static List<Map> getVlCashflow(String id) {
		return DbSvr.getDbService(null).getListResult("select a.cguid,a.cvouguid,a.cvoulineguid,a.irows,a.cacctguid,a.coppacctguid,a.ccashitemguid,a.ccashsubitemguid,a.istatus,a.icashflowamt,a.isingle,a.icashflowamt,b.cguid coppvlid from gl_voucherlinecashflow a left join gl_voucherline b on b.cvouguid=a.cvouguid and b.irows=(case when CHARINDEX('-',a.coppacctguid)>1 then substring(a.coppacctguid,1,CHARINDEX('-',a.coppacctguid)-1) else 0 end) where a.cvoulineguid=?", id);
	}
	
	/**
	 * Returns the same columns as getVlCashflow, but for every line of one voucher.
	 */
	public static List<Map> getVouCFs(String vid){
		return DbSvr.getDbService(null).getListResult("select a.cguid,a.cvouguid,a.cvoulineguid,a.irows,a.cacctguid,a.coppacctguid,a.ccashitemguid,a.ccashsubitemguid,a.istatus,a.icashflowamt,a.isingle,a.icashflowamt,b.cguid coppvlid from gl_voucherlinecashflow a left join gl_voucherline b on b.cvouguid=a.cvouguid and b.irows=(case when CHARINDEX('-',a.coppacctguid)>1 then substring(a.coppacctguid,1,CHARINDEX('-',a.coppacctguid)-1) else 0 end) where a.cvouguid=?", vid);
	}
	
	/**
	 * Each map becomes one insert with a fresh key, istatus "1" and its amount, defaulting to "0".
	 * All rows from one call share a ctimestamp taken from System.nanoTime. cvouguid is read from
	 * each map, not from vid.
	 */
	public static void saveCFs(String vid,List<Map> datas) {
		DbSvr ds = DbSvr.getDbService(null);
		List<Eso> es = new ArrayList<Eso>();
		String sql = "insert into gl_voucherlinecashflow(cguid,cvouguid,cvoulineguid,irows,cacctguid,coppacctguid,ccashitemguid,ccashsubitemguid,istatus,icashflowamt,ctimestamp)"+
						"values(?,?,?,?,?,?,?,?,?,?,?)";
		String ctimestamp = String.valueOf(System.nanoTime());
		if (datas!=null&&datas.size()>0) {
			for(Map m:datas) {
				// The insert statements are built before the delete runs, so a non-numeric amount
				// throws before any existing row is removed.
				Object[] obj = {SimpleKey.getInstance().genKey(),
					m.get("cvouguid"),
					m.get("cvoulineguid"),
					m.get("irows"),
					m.get("cacctguid"),
					m.get("coppacctguid"),
					m.get("ccashitemguid"),
					m.get("ccashsubitemguid"),
					"1",
					new BigDecimal(MapUtils.getString(m,"icashflowamt","0")),
					ctimestamp
					};
				Eso e =new Eso(sql,obj);
				es.add(e);
			}
		}
		// A null vid is replaced by "" before binding. The delete runs even when datas is empty,
		// so passing an empty list clears the voucher's cash-flow rows.
		if (vid==null)vid="";
		String dsql = "delete gl_voucherlinecashflow where cvouguid=?";
		ds.update(dsql, vid);
		if (es.size()>0) {
			ds.executeAllEso(es);
		}
	}

	/**
	 * Given any line id, returns every line of that line's voucher, ordered by numeric row number.
	 * An unknown id makes the subquery yield null, so no rows match.
	 */
	public static List<Map> getVouLinesByVLId(String id){
		List<Map> rtn =new ArrayList<Map>();
		rtn = DbSvr.getDbService(null).getListResult(new StringBuilder("select a.irows,a.cacctguid,b.ccode cacctcode,b.cfullname cacctname,a.ccurguid curguid,c.cname cwbbz,a.icurrate cwbhl,a.idebitamt debit,a.icreditamt credit,b.icashflowdir,b.icashflow")
							.append(" from gl_voucherline a")
							.append(" inner join gl_account b on b.cguid=a.cacctguid")
							.append(" left join gl_currency c on c.cguid=a.ccurguid")
							.append(" where a.cvouguid=(select top 1 cvouguid from gl_voucherline where cguid=?) ")
							.append(" order by cast(irows as integer)").toString(), id);
		return rtn;
	}
}
