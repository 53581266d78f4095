/*
 * Reads and writes cash flow assignments for voucher lines through DbSvr: inserting cash flow rows
 * for a line's opposite lines, loading cash flow item settings for opposite accounts, listing
 * selectable items, and finding or deleting a voucher's cash flow rows. The queries work on
 * gl_voucherlinecashflow, gl_cashflowoppacctrela and gl_cashflowitem, with voucher tables joined
 * for labels.
 */
package com.meltavan.a6.finance.business.cf.cfbatchadd.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class CashflowUtils {
	
	/**
	 * m is a voucher line with cvouguid, cguid, irows, cacctguid, amt and an oppVLs list. One row
	 * per opposite line is inserted, and all rows go together to executeAllEso. The line's amt
	 * must be numeric even when there are several opposite lines.
	 */
	public static void addCFToVou(Map m,String ctimestamp){
		List<Map> opps = (List<Map>)m.get("oppVLs");
		if (opps!=null&&opps.size()>0){
			BigDecimal amt=new BigDecimal(MapUtils.getString(m, "amt", ""));
			
			boolean flag = false;
			// A single opposite line takes the whole line amount; with several, each row uses that
			// line's own amt.
			if(opps.size()==1){
				flag = true;
			}
			
			List<Eso> esos=new ArrayList<Eso>();
			for(Map mm:opps){
				String sql="insert into gl_voucherlinecashflow(cguid,cvouguid,cvoulineguid,irows,cacctguid,coppacctguid,ccashitemguid,ccashsubitemguid,istatus,icashflowamt,ctimestamp)values(?,?,?,?,?,?,?,?,?,?,?)";
				Object[] obj = { SimpleKey.getInstance().genKey(), 
								 m.get("cvouguid"), 
								 m.get("cguid"),
								 m.get("irows"),
								 m.get("cacctguid"), 
								 MapUtils.getString(mm, "irows", "")+"-"+ MapUtils.getString(mm, "acct", ""),
								 mm.get("ccashitemguid"),
								 mm.get("ccashsubitemguid"),
								 "1",
								 flag?amt:new BigDecimal(MapUtils.getString(mm, "amt", "")),
								 ctimestamp };
				Eso e = new Eso(sql, obj);
				esos.add(e);
			}
			DbSvr.getDbService(null).executeAllEso(esos);
		}
	}
	
	public static List<Map> getCFSetByAcct(String cacct){
		// The istatus=1 filter on the joined item also drops relation rows with no matching item;
		// a missing flow direction reads as 0.
		return DbSvr.getDbService(null).getListResult("select a.*,case when b.iflowdirect is null then 0 else b.iflowdirect end as iflowdirect ,b.iappend,b.cname ccashflowitemname,b.ccode ccashflowitemcode from gl_cashflowoppacctrela a  left join gl_cashflowitem b on b.cguid=a.ccashflowitem where a.coppacct=? and b.istatus=1", new Object[]{cacct});
	}
	
	public static Map<String,List<Map>> getCFSetMapByAccts(String caccts){
		// caccts goes into the WHERE clause as raw condition text inside parentheses, so callers
		// must pass a complete SQL condition.
		String sql="select a.*,case when b.iflowdirect is null then 0 else b.iflowdirect end as iflowdirect ,b.iappend,b.cname ccashflowitemname,b.ccode ccashflowitemcode from gl_cashflowoppacctrela a  left join gl_cashflowitem b on b.cguid=a.ccashflowitem where ("+caccts+") and b.istatus=1";
		List<Map> lm = DbSvr.getDbService(null).getListResult(sql);
		Map<String,List<Map>> rtn=new HashMap<String, List<Map>>();
		if (lm!=null){
			for(Map m:lm){
				// Rows are grouped by opposite account, keeping query order within each list.
				String cacctguid=MapUtils.getString(m, "coppacct");
				List<Map> llm = null;
				Object o=rtn.get(cacctguid);
				if (o==null){
					llm=new ArrayList<Map>();
					rtn.put(cacctguid, llm);
				}else{
					llm = (List<Map>)o;
				}
				llm.add(m);
			}
		}
		return rtn;
	}
	
	
	/**
	 * Runs the same query as getCFSetMapByAccts and also maps each relation cguid to "1",
	 * returning both maps under cfsetMap and oppSetMainIdMap.
	 */
	public static Map getCFSetMapAndOppSetMainIdByAccts(String caccts){
		String sql="select a.*,case when b.iflowdirect is null then 0 else b.iflowdirect end as iflowdirect ,b.iappend,b.cname ccashflowitemname,b.ccode ccashflowitemcode from gl_cashflowoppacctrela a  left join gl_cashflowitem b on b.cguid=a.ccashflowitem where ("+caccts+") and b.istatus=1";
		List<Map> lm = DbSvr.getDbService(null).getListResult(sql);
		Map<String,List<Map>> cfsetMap=new HashMap<String, List<Map>>();
		Map oppSetMainIdMap=new HashMap();
		if (lm!=null){
			for(Map m:lm){
				String cacctguid=MapUtils.getString(m, "coppacct");
				String cguid=MapUtils.getString(m, "cguid");
				oppSetMainIdMap.put(cguid, "1");
				List<Map> llm = null;
				Object o1=cfsetMap.get(cacctguid);
				if (o1==null){
					llm=new ArrayList<Map>();
					cfsetMap.put(cacctguid, llm);
				}else{
					llm = (List<Map>)o1;
				}
				llm.add(m);
			}
		}
		Map rtn=new HashMap();
		rtn.put("cfsetMap", cfsetMap);
		rtn.put("oppSetMainIdMap", oppSetMainIdMap);
		return rtn;
	}
	
	
	public static boolean hasVouCashflowSetted(String id){
		// True when the voucher has at least one cash flow row.
		return DbSvr.getDbService(null).isHasResult("select cguid from gl_voucherlinecashflow where cvouguid=?", new Object[]{id});
	}
	
	public static List<Map> getCFItems(String cfdirection,String iappend){
		List<Map> rtn = new ArrayList<Map>();
		if (cfdirection==null||"".equals(cfdirection)){
			// A null or empty direction returns null, not an empty list.
			return null;
		}
		String sql="select * from gl_cashflowitem where ileaf=1 ";
		List<Object> params = new ArrayList<Object>();
		// Additional items ignore direction, while standard items are filtered by direction unless
		// it is "0"; for example, ("2","0") adds iappend=0 and iflowdirect=? bound to "2".
		if ("1".equals(iappend)){//现金附加项目
			sql+="and iappend=1 ";
		}else{
			sql+="and iappend=0 ";
			if (!"0".equals(cfdirection)){//标准现金项目
				sql+="and iflowdirect=?";
				params.add(cfdirection);
			}
		}	
		sql+=" and istatus=1";
		rtn = DbSvr.getDbService(null).getListResult(sql, params.toArray());
		return rtn;
	}
	
	public static List<Map> getVsHaveCF(List<String> ids){
		List<Map> rtn = new ArrayList<Map>();
		if (ids==null||ids.size()==0){
			return null;
		}
		StringBuffer sb=new StringBuffer("");
		List<Object> params = new ArrayList<Object>();
		for(String id:ids){
			// Each id is trimmed and loses one pair of surrounding single quotes, and blanks are
			// skipped, so " 'A' " and null bind only "A". If no id is usable, the method returns
			// null.
			String v=id==null?"":id.trim();
			if (v.length()>1&&v.startsWith("'")&&v.endsWith("'")){
				v=v.substring(1, v.length()-1);
			}
			if (v.length()==0){
				continue;
			}
			sb.append("?").append(",");
			params.add(v);
		}
		String s=sb.toString();
		if (s.endsWith(",")){
			s=s.substring(0, s.length()-1).trim();
		}
		if (s.length()==0){
			return null;
		}
		// Only vouchers among the ids that have cash flow rows come back, each labelled 【date】type
		// code-voucher code, where convert style 120 gives yyyy-mm-dd.
		String sql="select distinct b.cguid,'【'+convert(varchar(10),b.dvoudate,120)+'】'+c.ccode+'-'+b.ccode as vn from gl_voucherlinecashflow a left join gl_voucher b on b.cguid=a.cvouguid left join gl_vouchertype c on c.cguid=b.cvoutypeguid where b.cguid in("+s+")";
		rtn=DbSvr.getDbService(null).getListResult(sql, params.toArray());
		return rtn;
	}
	
	public static void deleteVouCF(String id){
		// A null id deletes nothing.
		if(id!=null){
			DbSvr.getDbService(null).update("delete gl_voucherlinecashflow where cvouguid=?", new Object[]{id});
		}
	}
}
