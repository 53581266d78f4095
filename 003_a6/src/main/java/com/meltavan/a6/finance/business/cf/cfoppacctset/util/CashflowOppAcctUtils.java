/*
 * Keeps a cash flow item's opposite-account settings in two tables: main rows in
 * gl_cashflowoppacctrela and assist rows in gl_cashflowoppacctassistrela, linked through cmainid.
 * saveCfAccts replaces every row of one item and uses AcctUtils to expand non-leaf accounts into
 * their leaf accounts. getOppInfo and the getAssist methods read these rows back. The
 * getOpp...ByAcct methods find other cash flow items that already use the same account, split into
 * those without assist settings and the assist rows of those that have them.
 */
package com.meltavan.a6.finance.business.cf.cfoppacctset.util;

import com.meltavan.a6.finance.business.util.MapUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class CashflowOppAcctUtils {

	public static String saveCfAccts(String ccashflowitem,List<Map> copps) {
		String msg="";
		DbSvr dbSvr=DbSvr.getDbService(null);
		// Assist rows go first because the subquery finds them through the main rows. Deleting the
		// main rows first would leave their assist rows unmatched.
		dbSvr.update("delete gl_cashflowoppacctassistrela where cmainid in (select cguid from gl_cashflowoppacctrela where ccashflowitem=?)", ccashflowitem);
		dbSvr.update("delete gl_cashflowoppacctrela where ccashflowitem=?", ccashflowitem);

		List<Eso> es=new ArrayList<Eso>();
		// Main inserts and assist inserts are collected in separate lists, so every main row is
		// written before any assist row that refers to it.
		List<Eso> aes=new ArrayList<Eso>();
		//将所有的明细级对方科目保存了到datas中
		List<Map> datas=new ArrayList<Map>();
		
		if(null!=copps&&copps.size()>0) {
			// rn renumbers inumber from 0 across all saved rows and overrides the incoming order.
			// For example, a leaf row followed by a parent with two leaves gives 0, 1, 2.
			int rn=0;
			for(Map m:copps) {
				// Rows whose ileaf is neither "1" nor "0", including rows with no ileaf, are
				// dropped.
				String ileaf=MapUtils.getString(m, "ileaf","");
				//如果本级科目就是明细级的，那么直接将该数据设置到datas中
				if("1".equals(ileaf)) {
					m.remove("inumber");
					m.put("inumber", rn++);
					// The caller's own map is kept, so its assists list travels with it and it
					// later receives cguid and ccashflowitem.
					datas.add(m);
				}else if("0".equals(ileaf)) {
				//ileaf=0，不是最明细级的科目，那么就需要找到本级科目对应的所有的最明细级对方科目,然后将这些最明细级对方科目添加到datas中
					String acct=MapUtils.getString(m, "coppacct","");
					String idirection=MapUtils.getString(m, "idirection","");
					//序号
					String inumber=MapUtils.getString(m, "inumber","");
					String idefault=MapUtils.getString(m, "idefault","");
					// Expanded leaf rows copy the parent's direction and default flag but carry no
					// assists key, so no assist rows are saved for them.
					List<Map> subs=AcctUtils.getLastLevelAccts(acct);
					if(null!=subs) {
						for(Map l:subs) {
							if(!"".equals(MapUtils.getString(l, "cguid",""))) {
								Map ll=new HashMap();
								ll.put("coppacct", MapUtils.getString(l, "cguid"));
								ll.put("idirection", idirection);
								ll.put("inumber", rn++);
								ll.put("idefault", idefault);
								datas.add(ll);
							}
						}
					}
				}
			}
		}
		// With nothing to insert, the item simply ends with no rows, since the deletes above have
		// already run.
		if(datas!=null&&datas.size()>0) {
			for(Map m:datas) {
				String cguid=SimpleKey.getInstance().genKey();
				m.put("cguid", cguid);
				m.put("ccashflowitem", ccashflowitem);
				
				String sql="insert into gl_cashflowoppacctrela(cguid," +
						"ccashflowitem,coppacct,idirection,inumber,idefault)" +
						"values(?,?,?,?,?,?)";
				Object[] objs={
						cguid,
						ccashflowitem,
						m.get("coppacct"),
						MapUtils.getString(m, "idirection","0"),
						m.get("inumber"),
						MapUtils.getString(m, "idefault","0")
				};
				Eso e=new Eso(sql,objs);
				es.add(e);
				//最明细级科目的辅助项处理
				List<Map> assistLM=(m.get("assists")==null)?null:(List<Map>) m.get("assists");
				if(assistLM!=null&&assistLM.size()>0) {
					for(Map n:assistLM) {
						String cassisttypeguid=MapUtils.getString(n, "cassisttypeguid","");
						String cassistconguid=MapUtils.getString(n, "cassistconguid","");
						if("".equals(cassisttypeguid)||"".equals(cassistconguid)) {
							continue;
						}else {
							String asql="insert into gl_cashflowoppacctassistrela(cguid,cmainid,cassisttypeguid,cassistconguid)values(?,?,?,?)";
							Object[] aobjs= {
									SimpleKey.getInstance().genKey(),
									cguid,
									cassisttypeguid,
									cassistconguid
									};
							Eso ae=new Eso(asql,aobjs);
							aes.add(ae);
						}
					}
				}
			
			}
			dbSvr.executeAllEso(es);
			if(aes.size()>0)
			dbSvr.executeAllEso(aes);
		}
		// Always returns "".
		return msg;
	}

	/**
	 * 根据现金流量项目GUID获取所有保存的对应科目/辅助项
	 * @param cfguid
	 * @return
	 */
	public static List<Map> getOppInfo(String cfguid) {
		List<Map> rtnLM=new ArrayList<Map>();
		// The left joins give one row per assist row. A main row without assists appears once with
		// null assist columns, and ileaf comes from the account table.
		String sql="select a.cguid cguid,a.ccashflowitem,a.coppacct,a.idirection,a.inumber,a.idefault," +
				"b.cassisttypeguid,b.cassistconguid,c.ileaf from gl_cashflowoppacctrela a " +
				"left join gl_cashflowoppacctassistrela b " +
				"on b.cmainid=a.cguid " +
				"left join gl_account c " +
				"on c.cguid=a.coppacct " +
				"where a.ccashflowitem=?";
		DbSvr dbSvr=DbSvr.getDbService(null);
		rtnLM=dbSvr.getListResult(sql, cfguid);

		return rtnLM;
	}
	/**
	 * 根据现金流量对方科目GUID，删除关联表
	 * @param cguid
	 */
	public static void delOppAcctInfo(String cguid) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		// Both deletes match the same GUID directly, so their order does not matter here.
		dbSvr.update("delete gl_cashflowoppacctrela where cguid=?", cguid);
		dbSvr.update("delete gl_cashflowoppacctassistrela where cmainid=?", cguid);
	}


	/**
	 * 删除指定位置的对方科目后，将其他对方科目的序号往前移动
	 * @param cguid
	 * @param cnumber
	 */
	public static void reorderOppAccts(String cguid,String cnumber) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		// The first argument is matched against ccashflowitem. Deleting position 2 of rows 0 to 4
		// moves 3 and 4 down to 2 and 3.
		dbSvr.update("update gl_cashflowoppacctrela set inumber=inumber-1 where ccashflowitem=? and inumber>?", cguid, cnumber);
		
	}

	/**
	 * 根据对方科目本身的GUID来查记录
	 * @param cguid
	 * @return Map
	 */
	public static Map getOppInfoByGUID(String cguid) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		return dbSvr.getOneRecorder("select * from gl_cashflowoppacctrela where cguid=?", cguid);
	}

	
	/**
	 * 根据科目GUID获取已经设置了本科目且没有辅助项设置的对方科目
	 * @param acct
	 * @return
	 */
	public static List<Map> getOppMainInfoByAcct(String acct,String iappend,String cguid) {
				List<Map> rtnLM=new ArrayList<Map>();
				DbSvr dbSvr=DbSvr.getDbService(null);
				// The array length matches the placeholders: two without an excluded row, and
				// three when cguid is given for the a.cguid!=? clause.
				Object[] params=(cguid==null||"".equals(cguid))?new Object[]{acct,iappend}:new Object[]{acct,iappend,cguid};
				//查出所有非自己本身的现金流量项目
				List<Map> lm=DbSvr.getDbService(null).getListResult
						  ("select a.cguid, a.ccashflowitem,a.coppacct,b.iflowdirect,b.ccode,b.cname " +
								  "from GL_CashflowOppAcctRela a " +
								  " inner join gl_cashflowitem b " +
								  "on b.cguid=a.ccashflowitem " +
								  "where coppacct=? " +
								  "and iappend=?"+
								  ((cguid==null||"".equals(cguid))?"":(" and a.cguid!=?")), params);
				// No matches returns the query result unchanged, whether null or empty.
				if(null==lm||lm.size()==0) {
					return lm;
				}
				String cguids="";
				for(Map m:lm) {
					cguids=cguids+
					(("".equals(MapUtils.getString(m, "cguid", "")))?"":(MapUtils.getString(m, "cguid")+","))
					;
				}
				if(cguids.endsWith(",")) {
					cguids=cguids.substring(0,cguids.length()-1);
				}
				
				List<String> ecguids=new ArrayList<String>();
				List<Map> ecguidm=new ArrayList<Map>();
				
				// The GUIDs collected from the first query limit this lookup to assist rows of
				// those main rows.
				ecguidm=dbSvr.getListResult("select cmainid from GL_CashflowOppAcctAssistRela where cmainid in("+cguids+")");
				
				if(null==ecguidm||ecguidm.size()==0) {
					// When none of the rows has assist settings, all of them are returned.
					return lm;
				}else {
					for(Map m:ecguidm) {
						if(!"".equals(MapUtils.getString(m, "cmainid", ""))) {
							ecguids.add(MapUtils.getString(m, "cmainid"));
						}
					}
					for(Map m:lm) {
						// Only main rows without any assist row are kept.
						if(!"".equals(MapUtils.getString(m, "cguid", ""))&&!ecguids.contains(MapUtils.getString(m, "cguid"))) {
							rtnLM.add(m);
						}
					}
				}
				
				return rtnLM;
	}

	//根据对方科目获取其设置在其他现金流量项目上的辅助项列表
	//cguid为空（“”）时，不排除任何记录
	public static List<Map> getOppAssistInfoByAcct(String acct, String iappend,
			String cguid, String iflowdirect) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		Object[] params=(cguid==null||"".equals(cguid))?new Object[]{acct,iappend}:new Object[]{acct,iappend,cguid};
		//查出所有非自己本身的现金流量项目
		List<Map> lm=DbSvr.getDbService(null).getListResult
				  ("select a.cguid, a.ccashflowitem,a.coppacct,b.iflowdirect,b.ccode,b.cname " +
						  "from GL_CashflowOppAcctRela a " +
						  " inner join gl_cashflowitem b " +
						  "on b.cguid=a.ccashflowitem " +
						  "where coppacct=? " +
						  "and iappend=?"+
						  ((cguid==null||"".equals(cguid))?"":(" and a.cguid!=?")), params);
		if(null==lm||lm.size()==0) {
			return lm;
		}
		String cguids="";
		for(Map m:lm) {
			cguids=cguids+
			(("".equals(MapUtils.getString(m, "cguid", "")))?"":(MapUtils.getString(m, "cguid")+","))
			;
		}
		if(cguids.endsWith(",")) {
			
			cguids=cguids.substring(0,cguids.length()-1);
		}
		
		// Returns null rather than an empty list when no matched row had a GUID.
		if(cguids.trim().length()==0) {
			return null;
		}
		// The order is acct, iappend, the optional excluded GUID, then iflowdirect, matching the
		// placeholders in the statement below.
		Object[] aparams=(cguid==null||"".equals(cguid))?new Object[]{acct,iappend,iflowdirect}:new Object[]{acct,iappend,cguid,iflowdirect};
		List<Map> ecguidm=new ArrayList<Map>();
		StringBuffer sb=new StringBuffer("");
		sb.append	(
				"select a.cmainid,a.cassisttypeguid,a.cassistconguid,c.ccode,c.cname from GL_CashflowOppAcctAssistRela a " +
						 "inner join GL_CashflowOppAcctRela b " +
						 "on b.cguid=a.cmainid " +
						 "inner join gl_cashflowitem c " +
						 "on c.cguid=b.ccashflowitem "+
						 "where b.coppacct=? " +
						  "and iappend=?"+
						  ((cguid==null||"".equals(cguid))?"":" and a.cguid!=?")+" " +
						  "and c.iflowdirect=?"+
						  " and b.cguid in("+cguids+")"
				);
		// The result holds only assist rows whose cash flow item has the requested flow direction,
		// together with that item's code and name.
		ecguidm=dbSvr.getListResult(sb.toString(), aparams);
		return ecguidm;
	
	}

	/**
	 * 根据现金流量科目所在的行号查找该行的辅助项设置
	 * @param mainid
	 * @return
	 */
	public static List<Map> getAssistCFOppSet(String mainid) {
		return DbSvr.getDbService(null).getListResult("select * from GL_CashflowOppAcctAssistRela where cmainid=?", mainid);
	}
	
	/**
	 * 根据多个现金流量科目id，直接取得这些项目的辅助项
	 * @param mainids 查询条件片段
	 * @return
	 */
	public static Map getAssistCFOppSetMap(String mainids) {
		// mainids is inserted as the whole condition after where, so it must be a complete SQL
		// condition.
		List<Map> lm= DbSvr.getDbService(null).getListResult("select * from GL_CashflowOppAcctAssistRela where "+mainids);
		Map<String,List<Map>> rtn = new HashMap<String,List<Map>>();
		if(lm!=null){
			for(Map m:lm){
				String cmainid = MapUtil.getString(m,"cmainid");
				List<Map> llm = null;
				// Groups rows by cmainid. Rows with cmainid A, A, B give A with two rows and B
				// with one. No rows gives an empty map.
				Object o = rtn.get(cmainid);
				if(o==null){
					llm = new ArrayList<Map> ();
					rtn.put(cmainid, llm);
				}else{
					llm = (List<Map>) o;
				}
				llm.add(m);
			}
		}
		return rtn;
	}
}
