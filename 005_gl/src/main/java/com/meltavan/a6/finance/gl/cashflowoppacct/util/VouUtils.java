/*
 * Reads vouchers and voucher lines for cash-flow assignment and writes their cash-flow rows.
 * getVouByParam turns a filter map into a list of voucher ids, and getVouLinesByVou expands those
 * ids into fully labelled line rows. getVouById and getVouLineById fetch a single header or line
 * record. getVlCashflow and getVouCFs read stored gl_voucherlinecashflow rows and resolve each
 * row's opposite line from the row number encoded in coppacctguid, and saveCFs replaces a
 * voucher's rows as a whole. Each method uses the database service from DbSvr.getDbService(null).
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

@SuppressWarnings("rawtypes")
public class VouUtils {
	//根据参数获取凭证
	public static List<Map> getVouByParam(Map params){
		// Returns rows that hold only the distinct voucher cguid. Every filter below is optional,
		// and a missing key reads as "", which skips that filter.
		List<Map> vous=new ArrayList<Map>();
		String pType=MapUtils.getString(params, "radio1", "");//byPeriod/byDate
		String syear=MapUtils.getString(params, "sYear", "");
		String smonth=MapUtils.getString(params, "sMonth", "");
		String eyear=MapUtils.getString(params, "eYear", "");
		String emonth=MapUtils.getString(params, "eMonth", "");
		String sdate=MapUtils.getString(params, "startDate", "");
		String edate=MapUtils.getString(params, "endDate", "");
		String cfsetted=MapUtils.getString(params, "cfsetted", "");//1，0或空
		String vt=MapUtils.getString(params, "voutype", "");
		String sacct=MapUtils.getString(params, "cAcctCode", "");
		String cacct=MapUtils.getString(params, "cCashflowAcct", "");
		String codeFrom=MapUtils.getString(params, "voucodef", "");
		String codeTo=MapUtils.getString(params, "voucodet", "");
		String creator=MapUtils.getString(params, "creator", "");
		String include=MapUtils.getString(params, "include", "");
		List<Object> args=new ArrayList<Object>();
		
		StringBuffer sb=new StringBuffer("select distinct a.cguid from gl_voucher a ");
		sb.append("left join gl_voucherline b on b.cvouguid=a.cguid ");
		sb.append("left join gl_account c on c.cguid=b.cacctguid ");
		sb.append("left join gl_voucherlinecashflow d on d.cvouguid=a.cguid ");
		sb.append("where 1=1 ");
		// Periods compare as year*12+month, so a range that crosses a year still orders correctly:
		// year 5 month 12 gives 72 and year 6 month 1 gives 73. Both parts of a bound must be
		// present, and non-numeric text throws NumberFormatException. The computed number is
		// written into the SQL rather than bound.
		if("byPeriod".equalsIgnoreCase(pType)){
			if(!"".equals(syear)&&!"".equals(smonth)){
				sb.append(" and a.iyear*12+a.imonth>=").append(Integer.parseInt(syear)*12+Integer.parseInt(smonth));
			}
			if(!"".equals(eyear)&&!"".equals(emonth)){
				sb.append(" and a.iyear*12+a.imonth<=").append(Integer.parseInt(eyear)*12+Integer.parseInt(emonth));
			}
		}else if("byDate".equalsIgnoreCase(pType)){
			if(sdate!=null&&!"".equals(sdate)){
				sb.append(" and a.dvoudate>=?");
				args.add(sdate);
			}
			if(edate!=null&&!"".equals(edate)){
				sb.append(" and a.dvoudate<=?");
				// The last millisecond of the day is appended to the end date, so vouchers dated
				// at any time on that day still match.
				args.add(edate+" 23:59:59.999");
			}
		}
		if(!"".equals(vt)){
			sb.append(" and a.cvoutypeguid=?");
			args.add(vt);
		}
		if(!"".equals(codeFrom)){
			sb.append(" and a.ccode>=?");
			// Code bounds are trimmed and bound as BigDecimal, so they must be numeric or
			// NumberFormatException is thrown.
			args.add(new BigDecimal(codeFrom.trim()));
		}
		if(!"".equals(codeTo)){
			sb.append(" and a.ccode<=?");
			args.add(new BigDecimal(codeTo.trim()));
		}
		if(!"".equals(creator)){
			sb.append(" and a.ccreatorguid=?");
			args.add(creator);
		}
		// include "0" keeps only vouchers with a non-empty poster; any other value leaves unposted
		// vouchers in.
		if(("0".equals(include))){
			sb.append(" and (a.cposterguid is not null and a.cposterguid!='')");
		}
		// Because this condition sits in the WHERE clause, only vouchers with at least one line on
		// a cash-flow account are returned. The optional account filter below applies to that same
		// line.
		sb.append(" and c.icashflow=1");
		if(!"".equals(cacct)){
			sb.append(" and b.cacctguid=?");
			args.add(cacct);
		}
		// "1" keeps vouchers with at least one stored cash-flow row, "0" keeps those with none,
		// and any other value applies no such filter.
		if("1".equals(cfsetted)){
			sb.append(" and (d.cvouguid is not null and d.cvouguid!='')");
		}else if("0".equals(cfsetted)){
			sb.append(" and (d.cvouguid is null or d.cvouguid='')");
		}
		sb.append(" and a.istatus=1");
		vous=DbSvr.getDbService(null).getListResult(sb.toString(),args.toArray());
		return vous;
	}
	//根据凭证id获取分录，
	public static List<Map> getVouLinesByVou(List<String> vous){
		List<Map> vls=new ArrayList<Map>();
		// Null or empty input returns null rather than an empty list. Placeholders are built one
		// per id, as in CashflowUtils.getVsHaveCF.
		if(vous==null||vous.size()==0){
			return null;
		}
		StringBuffer sb=new StringBuffer("");
		String vouGUIDs="";
		for(String vg:vous){
			sb.append("?").append(",");
		}
		vouGUIDs=sb.toString();
		if(vouGUIDs.endsWith(",")){
			vouGUIDs=vouGUIDs.substring(0,vouGUIDs.length()-1);
		}
		
		// Each line row carries its voucher header, its account with cash-flow flags, and a
		// currency name, which is a fixed name when the line has no currency. It also carries the
		// voucher type and the names of its customer, department, employee, supplier, material,
		// storehouse and ten auxiliary items. The i1t..i10t joins match on the item table name
		// only, so they give each auxiliary slot's type name on every line. Rows are ordered by
		// year, month and voucher type, then by voucher code cast to an integer, so code 10
		// follows 9.
		String sql="select b.cguid cvouguid,convert(varchar(10),b.dvoudate,120) dvoudate,b.ccode cvoucode,b.cvoutypeguid,b.iyear,b.imonth,a.cguid,a.csummary,"
				+ "a.cacctguid,c.ccode cacctcode,c.cname cacctname,c.icashflow,c.icashflowdir,a.irows,"
				+ "a.cDeptGUID,a.cCustGUID,a.cSupGUID,a.cEmpGUID,a.cAccItemGUID1,"
				+ "a.cAccItemGUID2,a.cAccItemGUID3,a.cAccItemGUID4,a.cAccItemGUID5,a.cAccItemGUID6,"
				+ "a.cAccItemGUID7,a.cAccItemGUID8,a.cAccItemGUID9,a.cAccItemGUID10,a.cMateGUID,a.cStorGUID,"
				+ "a.idebitamt,a.icreditamt,a.idebitamt_f,a.icreditamt_f,case when a.ccurguid is null then '人民币' else d.cname end as ccurname, "
				+ "e.cname cvoutypename, kh.cname kh,bm.cname bm,zy.cname zy,gys.cname gys,i1.cname i1,i2.cname i2,i3.cname i3,"
				+ "i4.cname i4,i5.cname i5,i6.cname i6,i7.cname i7,i8.cname i8,i9.cname i9,i10.cname i10,i1t.cname i1t,i2t.cname i2t,i3t.cname i3t,"
				+ "i4t.cname i4t,i5t.cname i5t,i6t.cname i6t,i7t.cname i7t,i8t.cname i8t,i9t.cname i9t,i10t.cname i10t,wp.cname wp,wp.cspec cspec,ck.cname ck "
				+ "from gl_voucherline a "
				+ "inner join gl_voucher b on b.cguid=a.cvouguid "
				+ "inner join gl_account c on c.cguid=a.cacctguid "
				+ "left join gl_currency d on d.cguid=a.ccurguid "
				+ "left join gl_vouchertype e on e.cguid=b.cvoutypeguid "
				+ "left join cm_customer kh on kh.cguid=a.ccustguid "
				+ "left join cm_department bm on bm.cguid=a.cdeptguid "
				+ "left join cm_employee zy on zy.cguid=a.cempguid "
				+ "left join cm_supplier gys on gys.cguid=a.csupguid "
				+ "left join gl_acctiitemtype00001 i1 on i1.cguid=a.caccitemguid1 left join gl_acctitemtype i1t on i1t.csqltablename='GL_AcctIItemType00001'"
				+ "left join gl_acctiitemtype00002 i2 on i2.cguid=a.caccitemguid2 left join gl_acctitemtype i2t on i2t.csqltablename='GL_AcctIItemType00002'"
				+ "left join gl_acctiitemtype00003 i3 on i3.cguid=a.caccitemguid3 left join gl_acctitemtype i3t on i3t.csqltablename='GL_AcctIItemType00003'"
				+ "left join gl_acctiitemtype00004 i4 on i4.cguid=a.caccitemguid4 left join gl_acctitemtype i4t on i4t.csqltablename='GL_AcctIItemType00004'"
				+ "left join gl_acctiitemtype00005 i5 on i5.cguid=a.caccitemguid5 left join gl_acctitemtype i5t on i5t.csqltablename='GL_AcctIItemType00005'"
				+ "left join gl_acctiitemtype00006 i6 on i6.cguid=a.caccitemguid6 left join gl_acctitemtype i6t on i6t.csqltablename='GL_AcctIItemType00006'"
				+ "left join gl_acctiitemtype00007 i7 on i7.cguid=a.caccitemguid7 left join gl_acctitemtype i7t on i7t.csqltablename='GL_AcctIItemType00007'"
				+ "left join gl_acctiitemtype00008 i8 on i8.cguid=a.caccitemguid8 left join gl_acctitemtype i8t on i8t.csqltablename='GL_AcctIItemType00008'"
				+ "left join gl_acctiitemtype00009 i9 on i9.cguid=a.caccitemguid9 left join gl_acctitemtype i9t on i9t.csqltablename='GL_AcctIItemType00009'"
				+ "left join gl_acctiitemtype00010 i10 on i10.cguid=a.caccitemguid10 left join gl_acctitemtype i10t on i10t.csqltablename='GL_AcctIItemType00010'"
				+ "left join cm_material wp on wp.cguid=a.cmateguid "
				+ "left join cm_storehouse ck on ck.cguid=a.cstorguid "
				+ "where a.cvouguid in("+vouGUIDs+") "
				+ "order by b.iyear,b.imonth,b.cvoutypeguid,cast(b.ccode as Integer)";
		vls=DbSvr.getDbService(null).getListResult(sql,vous.toArray());
		return vls;
	}
	public static Map getVouById(String vouGUID){
		String sql="select a.cguid,a.ccode,a.iyear,a.imonth,b.cname,b.ccode cvoutypecode from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.cguid=?";
		// Returns one record for the voucher id; the voucher type name and code come from a left
		// join.
		return DbSvr.getDbService(null).getOneRecorder(sql,new Object[]{vouGUID});
	}
	public static Map getVouLineById(String vouLineGUID){
		String sql="select a.cguid,a.cvouguid,a.irows,a.cacctguid,b.icashflow,a.idebitamt,a.icreditamt,a.idebitamt_f,a.icreditamt_f,b.icashflowdir from gl_voucherline a left join gl_account b on b.cguid=a.cacctguid where a.cguid=?";
		// icashflow and icashflowdir come from the line's account.
		return DbSvr.getDbService(null).getOneRecorder(sql,new Object[]{vouLineGUID});
	}
	//现金流分录对应的现金流信息
	public static List<Map> getVlCashflow(String vouLineGUID){
		// The join recovers the opposite line from coppacctguid as written by
		// CashflowUtils.addCFToVou. The text before the first dash is the row number, so "3-..."
		// links to row 3 of the same voucher and coppvlid is that line's cguid. When there is no
		// dash after the first character, the row is compared with 0.
		String sql=	"select a.cguid,a.cvouguid,a.cvoulineguid,a.irows,a.cacctguid,a.coppacctguid,"
					+"a.ccashitemguid,a.ccashsubitemguid,a.istatus,"
					+"a.icashflowamt,a.isingle,a.icashflowamt,b.cguid coppvlid "
					+"from gl_voucherlinecashflow a "
					+"left join gl_voucherline b on "
					+"b.cvouguid=a.cvouguid and b.irows=(case when CHARINDEX('-',a.coppacctguid)>1 then substring(a.coppacctguid,1,CHARINDEX('-',a.coppacctguid)-1) else 0 end) "
					+"where a.cvoulineguid=?";
		return DbSvr.getDbService(null).getListResult(sql, new Object[]{vouLineGUID});
	}
	//现金流凭证对应的现金流量信息
	public static List<Map> getVouCFs(String vouGUID){
		// Works like getVlCashflow but returns every cash-flow row of the voucher instead of one
		// line's rows.
		String sql=	"select a.cguid,a.cvouguid,a.cvoulineguid,a.irows,a.cacctguid,a.coppacctguid,"
					+"a.ccashitemguid,a.ccashsubitemguid,a.istatus,"
					+"a.icashflowamt,a.isingle,a.icashflowamt,b.cguid coppvlid "
					+"from gl_voucherlinecashflow a "
					+"left join gl_voucherline b on "
					+"b.cvouguid=a.cvouguid and b.irows=(case when CHARINDEX('-',a.coppacctguid)>1 then substring(a.coppacctguid,1,CHARINDEX('-',a.coppacctguid)-1) else 0 end) "
					+"where a.cvouguid=?";
		return DbSvr.getDbService(null).getListResult(sql, new Object[]{vouGUID});
	}
	public static void saveCFs(String vouGUID,List<Map> cfs){
		DbSvr dbs=DbSvr.getDbService(null);
		List evos=new ArrayList();
		String insertSQL="insert into gl_voucherlinecashflow"
				+ "(cguid,cvouguid,cvoulineguid,irows,cacctguid,coppacctguid,ccashitemguid,ccashsubitemguid,istatus,icashflowamt,ctimestamp)"
				+ "values(?,?,?,?,?,?,?,?,?,?,?)";
		// One nanoTime value stamps every row saved in this call.
		String ts=String.valueOf(System.nanoTime());
		if(cfs!=null&&cfs.size()>0){
			for (Map cf : cfs) {
				// Each row's voucher id comes from its map, not from vouGUID, and a missing amount
				// is stored as 0.
				Object[] values=new Object[]{
					SimpleKey.getInstance().genKey(),
					cf.get("cvouguid"),
					cf.get("cvoulineguid"),
					cf.get("irows"),
					cf.get("cacctguid"),
					cf.get("coppacctguid"),
					cf.get("ccashitemguid"),
					cf.get("ccashsubitemguid"),
					"1",//istatus
					new BigDecimal(MapUtils.getString(cf, "icashflowamt","0")),
					ts
				};
				Eso eso=new Eso(insertSQL,values);
				evos.add(eso);
			}
		}
		// A null id becomes "", so the delete below matches only rows whose cvouguid is "".
		if(vouGUID==null){
			vouGUID="";
		}
		//删除原始数据
		Object[] removeOldParams=new Object[]{
			vouGUID
		};
		// Existing rows are deleted first and the new ones inserted afterwards, so the call
		// replaces the voucher's rows. With no maps it only clears them.
		dbs.update("delete gl_voucherlinecashflow where cvouguid=?", removeOldParams);
		if(evos.size()>0){
			dbs.batchExecute(evos);
		}
	}
}
