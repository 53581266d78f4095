/*
 * Builds, reads and deletes rows of gl_voucherlinecashflow, which splits a voucher line's amount
 * across cash-flow items, and reads the cash-flow item setup those rows point to. addCFToVou turns
 * one voucher line and its opposite lines into one insert per opposite line and sends them as a
 * single batch. getCFSetByAcct and getCFItems supply the item choices, while hasVouCashflowSetted,
 * getVsHaveCF and deleteVouCF check for or clear existing rows by voucher. Every method gets the
 * shared database service through DbSvr.getDbService(null).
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

//现金流量核算算法实现-公共方法
@SuppressWarnings("rawtypes")
public class CashflowUtils {
	//根据凭证分录的对方科目的发生情况，生成现金流信息；只有一个对方分录时使用整笔金额
	public static void addCFToVou(Map vl,String ts){
		// A null or empty opposite list writes nothing.
		List oppVLs=(List)vl.get("oppVLs");
		if(oppVLs!=null&&oppVLs.size()>0){
			// The line amount must be present and numeric: a missing "amt" reads as "", and new
			// BigDecimal then throws NumberFormatException before any insert is built.
			BigDecimal amt=new BigDecimal(MapUtils.getString(vl, "amt", ""));
			boolean single=false;
			if(oppVLs.size()==1){
				single=true;
			}
			List evos=new ArrayList();
			for (Object object : oppVLs) {
				Map m=(Map)object;
				String sql=
						"insert into gl_voucherlinecashflow"
						+ "(cguid,cvouguid,cvoulineguid,irows,cacctguid,coppacctguid,ccashitemguid,ccashsubitemguid,istatus,icashflowamt,ctimestamp)"
						+ "values(?,?,?,?,?,?,?,?,?,?,?)";
				// coppacctguid is stored as the opposite line's row number, a dash, then its
				// account, so row 3 gives "3-..."; VouUtils reads the part before the dash to find
				// that line again. With one opposite line the whole line amount is used; otherwise
				// each opposite line's own "amt" is used and must parse.
				Object values[]={
						SimpleKey.getInstance().genKey(),
						vl.get("cvouguid"),
						vl.get("cguid"),
						vl.get("irows"),
						vl.get("cacctguid"),
						MapUtils.getString(m, "irows", "")+"-"+MapUtils.getString(m, "acct", ""),
						m.get("ccashitemguid"),
						m.get("ccashsubitemguid"),
						"1",
						single?amt:new BigDecimal(MapUtils.getString(m, "amt", "")),
						ts
				};
				Eso evo=new Eso(sql, values);
				evos.add(evo);
			}
			// All inserts share the caller's ts and are sent in one batch call.
			DbSvr.getDbService(null).batchExecute(evos);
		}
	}
	//获取对方科目对应的现金流配置，未设置流向时iflowdirect为0
	public static List<Map> getCFSetByAcct(String acctGUID){
		// A missing flow direction comes back as 0, which getCFItems treats as no direction
		// filter.
		return DbSvr.getDbService(null).getListResult("select a.*,case when b.iflowdirect is null then 0 else b.iflowdirect end as iflowdirect ,b.iappend from gl_cashflowoppacctrela a  left join gl_cashflowitem b on b.cguid=a.ccashflowitem where a.coppacct=? and b.istatus=1",new Object[]{acctGUID});
	}
	//判断凭证是否已设置现金流向
	public static boolean hasVouCashflowSetted(String vouGUID){
		return DbSvr.getDbService(null).isHasResult("select cguid from gl_voucherlinecashflow where cvouguid=?", new Object[]{vouGUID});
	}
	/*获取流向数据，
	flowDirect为null或者""返回null，为0不按流向过滤
	append=1只取iappend=1的项目
	其他情况，按照流向进行过滤
	*/
	public static List<Map> getCFItems(String flowDirect,String append){
		List<Map> items=new ArrayList<Map>();
		// A null or empty direction returns null, not an empty list.
		if(null==flowDirect||"".equals(flowDirect)){
			return null;
		}
		List<Object> args=new ArrayList<Object>();
		String basesql="select * from gl_cashflowitem where ileaf=1 ";
		String sql=basesql;
		// With append "1" only appended leaf items are returned and the direction is ignored.
		// Otherwise only non-appended items are returned, filtered by direction unless it is "0":
		// ("2","0") yields iappend=0 and iflowdirect=? bound to "2".
		if("1".equals(append)){
			sql=basesql+"and iappend=1 ";
		}else{
			sql=basesql+"and iappend=0 ";
			if(!"0".equals(flowDirect)){
				sql+="and iflowdirect=?";
				args.add(flowDirect);
			}
		}
		sql+=" and istatus=1";
		items=DbSvr.getDbService(null).getListResult(sql,args.toArray());
		return items;
	}
	//获取凭证列表中，已经设置了现金流的凭证
	public static List<Map> getVsHaveCF(List<String> vous){
		List<Map> vs=new ArrayList<Map>();
		if(vous==null||vous.size()==0){
			return null;
		}
		StringBuffer sb=new StringBuffer("");
		String vouGUIDs="";
		// Adds one placeholder per id, so three ids give "?,?,?" and are bound in list order by
		// vous.toArray().
		for(String vg:vous){
			sb.append("?").append(",");
		}
		vouGUIDs=sb.toString();
		if(vouGUIDs.endsWith(",")){
			vouGUIDs=vouGUIDs.substring(0,vouGUIDs.length()-1).trim();
		}
		if(vouGUIDs.length()==0){
			return null;
		}
		// The label vn joins the voucher date in SQL Server style 120 (first ten characters), the
		// voucher type code and the voucher code. distinct keeps one row per voucher even when it
		// has many cash-flow rows.
		String sql="select distinct b.cguid,'【'+convert(varchar(10),b.dvoudate,120)+'】'+c.ccode+'-'+b.ccode as vn from gl_voucherlinecashflow a left join gl_voucher b on b.cguid=a.cvouguid left join gl_vouchertype c on c.cguid=b.cvoutypeguid where b.cguid in("+vouGUIDs+")";
		vs=DbSvr.getDbService(null).getListResult(sql,vous.toArray());
		return vs;
	}
	public static void deleteVouCF(String cvouguid){
		// A null id skips the delete.
		if(cvouguid!=null){
			String sql="delete gl_voucherlinecashflow where cvouguid=?";
			DbSvr.getDbService(null).update(sql,new Object[]{cvouguid});
		}
	}
}
