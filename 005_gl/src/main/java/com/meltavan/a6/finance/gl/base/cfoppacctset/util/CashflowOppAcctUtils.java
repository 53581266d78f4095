/*
 * Keeps the opposite accounts of a cash flow item in gl_cashflowoppacctrela, with optional assist
 * accounting pairs in gl_cashflowoppacctassistrela linked through cmainid. saveCfAccts replaces an
 * item's whole set. It deletes the old rows, expands non-leaf accounts into their leaf accounts
 * through AcctUtils, renumbers everything from 0, and batch-inserts main rows and then assist
 * rows. The readers return the stored set, and delOppAcctInfo followed by reorderOppAccts removes
 * one row and closes the gap in inumber. The two ByAcct checks find other items that already use
 * an account, split into rows with no assist pairs and the assist pairs themselves.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class CashflowOppAcctUtils {
	
	/*
	 * 现金流量对方科目设置入库
	 */
	@SuppressWarnings("unchecked")
	public static String saveCfAccts(String cashflowItemGuid,List<Map> oppAccts) {		
		String result = "";		
		DbSvr db = DbSvr.getDbService(null);
		List<Eso> esoList = new ArrayList<Eso>();	
		List<Eso> assistList = new ArrayList<Eso>();
		String delSql = "";
		String delAssistSql = "";
		
		String cfRelaGUID = db.getStringResult("select cguid from gl_cashflowoppacctrela where ccashflowitem=?",
				new Object[] { cashflowItemGuid });
		
		delSql = "delete gl_cashflowoppacctrela where ccashflowitem=?";
		delAssistSql = "delete gl_cashflowoppacctassistrela where cmainid in (select cguid from gl_cashflowoppacctrela where ccashflowitem=?)";
		
		// Assist rows must be deleted first because their subquery finds the main rows by
		// ccashflowitem. Once the main rows are gone, that subquery matches nothing and the assist
		// rows would be left behind.
		db.update(delAssistSql, new Object[] { cashflowItemGuid });
		db.update(delSql, new Object[] { cashflowItemGuid });
		
		if (oppAccts != null && oppAccts.size() > 0) {
			// 欲保存的独立的数据列表
			List<Map> needInsertOppAccts = new ArrayList<Map>();
			// 顺序号，从0开始
			int inumberLength = 0;
			
			for (Map om : oppAccts) {
				String ileaf = MapUtils.getString(om, "ileaf", "");
				// ileaf is compared as a string. A row whose ileaf is missing or is neither "1"
				// nor "0" is dropped without being saved.
				if ("1".equals(ileaf)) {
					// 是末级科目，不用下探
					om.remove("inumber");
					// Any incoming inumber is replaced. For example, inputs [leaf A, non-leaf B
					// with two leaves, leaf C] get A=0, B's leaves 1 and 2, and C=3.
					om.put("inumber", inumberLength++);
					needInsertOppAccts.add(om);
				} else if ("0".equals(ileaf)) {
					// 不是末级科目，需要下探找到末级
					String coppacct = MapUtils.getString(om, "coppacct", "");
					String idirection = MapUtils.getString(om, "idirection","");
					String inumber = MapUtils.getString(om, "inumber", "");
					String idefault = MapUtils.getString(om, "idefault", "");
					// 获取末级科目
					List<Map> innerOppAccts = AcctUtils
							.getLastLevelAccts(coppacct);
					// Null comes back when coppacct is empty or unknown, and then this input row
					// adds nothing.
					if (innerOppAccts != null) {
						for (Map innerMap : innerOppAccts) {
							if (!"".equals(MapUtils
									.getString(innerMap, "cguid", ""))) {
								// 将独立的末级科目作为一行数据存储
								Map leafRow = new HashMap();
								leafRow.put("coppacct", MapUtils.getString(
										innerMap, "cguid"));
								leafRow.put("idirection", idirection);
								leafRow.put("inumber", inumberLength++);
								leafRow.put("idefault", idefault);
								needInsertOppAccts.add(leafRow);
							}
						}
					}
				} else {
					continue;
				}
			}
			if (needInsertOppAccts != null && needInsertOppAccts.size() > 0) {
				for (Map map : needInsertOppAccts) {
					String newKey = SimpleKey.getInstance().genKey();
					String assistKey = "";					
					// The caller's map is modified here, because leaf input rows are the same map
					// objects the caller passed in.
					map.put("cguid", newKey);
					map.put("ccashflowitem", cashflowItemGuid);

					String needAppendCFOppAcctInfoSQL = "insert into gl_cashflowoppacctrela(cguid,ccashflowitem,coppacct,idirection,inumber,idefault)values(?,?,?,?,?,?)";
					// A missing idirection or idefault is stored as "0".
					Object[] needAppendCFOppAcctInfoParam = new Object[] {
							newKey,
							cashflowItemGuid,
							map.get("coppacct"),
							MapUtils.getString(map, "idirection", "0"),
							map.get("inumber"),
							MapUtils.getString(map, "idefault", "0")
							};
					Eso needAppendCFOppAcctInfoEso = new Eso(
							needAppendCFOppAcctInfoSQL,
							needAppendCFOppAcctInfoParam);
					esoList.add(needAppendCFOppAcctInfoEso);

					List<Map> needAssistItem = map.get("assists") == null ? null
							: (List<Map>) map.get("assists");
					if (needAssistItem != null && needAssistItem.size() > 0) {
						for (Map assistMap : needAssistItem) {
							String cassisttypeguid = MapUtils.getString(
									assistMap, "cassisttypeguid", "");
							String cassistconguid = MapUtils.getString(
									assistMap, "cassistconguid", "");
							// An assist pair is only saved when both the type guid and the content
							// guid are present.
							if ("".equals(cassisttypeguid)
									|| "".equals(cassistconguid))
								continue;
							assistKey = SimpleKey.getInstance()
									.genKey();
							String needAppendCFOppAcctAssistInfoSQL = "insert into gl_cashflowoppacctassistrela(cguid,cmainid,cassisttypeguid,cassistconguid)values(?,?,?,?)";
							Object[] needAppendCFOppAcctAssistInfoParam = new Object[] {
									assistKey,
									newKey,
									cassisttypeguid,
									cassistconguid
									};
							Eso needAppendCFOppAcctAssistInfoEso = new Eso(
									needAppendCFOppAcctAssistInfoSQL,
									needAppendCFOppAcctAssistInfoParam);
							assistList.add(needAppendCFOppAcctAssistInfoEso);
						}
					}
				}
				// Main rows go in before the assist rows that refer to them by cmainid.
				db.batchExecute(esoList);
				
				if (assistList.size()>0){
					db.batchExecute(assistList);
				}
			}
		}
		return result;
	}
	
	/*
	 * 根据现金流量项目guid，取得现金流量项目对方科目和对应的辅助核算
	 */
	@SuppressWarnings("unchecked")
	public static List<Map> getOppInfo(String cashflowItemGuid) {
		List<Map> result = new ArrayList<Map>();
		
		String sql = "";
		// The left joins give one row per assist pair. A main row with no pairs appears once, with
		// null assist columns. ileaf comes from the joined account.
		sql = "select a.cguid cguid,a.ccashflowitem,a.coppacct,a.idirection,a.inumber,a.idefault,b.cassisttypeguid,b.cassistconguid,c.ileaf from gl_cashflowoppacctrela a left join gl_cashflowoppacctassistrela b on b.cmainid=a.cguid left join gl_account c on c.cguid=a.coppacct where a.ccashflowitem=?";
		result = DbSvr.getDbService(null).getListResult(sql, new Object[] { cashflowItemGuid });
		return result;		
	}
	
	/*
	 * 根据现金流量对方科目设置GUID，删除现金流量项目对方科目设置信息
	 */
	public static void delOppAcctInfo(String cguid) {
		DbSvr db = DbSvr.getDbService(null);
		String delSql = "delete gl_cashflowoppacctrela where cguid=?";
		String delAssistSql = "delete gl_cashflowoppacctassistrela where cmainid=?";
		// Both deletes are keyed directly by the main guid, so neither depends on the other having
		// run first.
		db.update(delSql, new Object[] { cguid });
		db.update(delAssistSql, new Object[] { cguid });
	}
	
	/*
	 * 删除现金流量项目对方科目设置信息之后重排顺序号
	 */
	public static void reorderOppAccts(String cashflowItemGuid, String inumber) {
		DbSvr db = DbSvr.getDbService(null);
		// Moves later rows up by one. Deleting number 2 from 0..4 turns 3 and 4 into 2 and 3. Pass
		// the deleted row's inumber after the delete.
		String updateSql = "update gl_cashflowoppacctrela set inumber=inumber-1 where ccashflowitem=? and inumber>?";
		db.update(updateSql, new Object[] { cashflowItemGuid, inumber });
	}
	
	/*
	 * 根据现金流量对方科目关系表GUID，取得现金流量对方科目设置一条配置信息
	 */
	public static Map getOppInfoByGUID(String cguid) {
		Map result = null;
		String sql = "";
		sql = "select * from gl_cashflowoppacctrela where cguid=?";
		result = DbSvr.getDbService(null).getOneRecorder(sql, new Object[] { cguid });
		return result;		
	}
	
	/*
	 * 现金流量项目明细中，现金流量对方科目已被使用校验，检验项目主表
	 */
	@SuppressWarnings("unchecked")
	public static List<Map> getOppMainInfoByAcct(String oppAcctGUID,String iAppend,String excludecFlGuid) {
		List<Map> result = new ArrayList<Map>();
		String sql = "";
		DbSvr db = DbSvr.getDbService(null);
		
		// The exclusion clause and its extra parameter are added only together, so the
		// placeholders always line up with params.
		sql = "select a.cguid, a.ccashflowitem,a.coppacct,b.iflowdirect,b.ccode,b.cname from GL_CashflowOppAcctRela a "
				+ " inner join gl_cashflowitem b on b.cguid=a.ccashflowitem"
				+ " where coppacct=? and iappend=?"
				+ (excludecFlGuid == null || "".equals(excludecFlGuid) ? "" : " and a.cguid!=?")
				;
		Object[] params = excludecFlGuid == null || "".equals(excludecFlGuid)
				? new Object[] { oppAcctGUID, iAppend }
				: new Object[] { oppAcctGUID, iAppend, excludecFlGuid };
		result = DbSvr.getDbService(null).getListResult(sql, params);
		
		if (result==null||result.size()==0)
			return result;
		
		String guidstr = "";
		for (Map m: result){
			// Joins the non-empty guids with commas, for example "g1,g2", for the IN list below.
			guidstr += "".equals(MapUtils.getString(m, "cguid", "")) ? "" : MapUtils.getString(m, "cguid")+",";			
		}
		if (guidstr.endsWith(","))
			guidstr = guidstr.substring(0,guidstr.length()-1);
		
		List<String> cmainids = new ArrayList<String>();
		List<Map> cashfAssistRelas = new ArrayList<Map>();
		cashfAssistRelas = db.getListResult("select cmainid from GL_CashflowOppAcctAssistRela where cmainid in("+guidstr+")");
		
		// If none of the matched rows have assist pairs, every matched row is returned unfiltered.
		if (cashfAssistRelas==null||cashfAssistRelas.size()==0)
			return result;// 不需过滤
		
		for (Map m: cashfAssistRelas){
			if ("".equals(MapUtils.getString(m, "cmainid", "")))
				continue;
			
			cmainids.add(MapUtils.getString(m, "cmainid"));
		}
		
		List<Map> res = new ArrayList<Map>();
		// Keeps only matched rows that have no assist pairs, and also drops rows without a guid.
		for (Map m: result){
			if ("".equals(MapUtils.getString(m, "cguid", "")))
				continue;
			if (!cmainids.contains(MapUtils.getString(m, "cguid")))
				res.add(m);
		}
		
		return res;		
	}
	
	/*
	 * 现金流量项目明细中，现金流量对方科目已被使用校验，检验项目辅助核算表
	 */
	@SuppressWarnings("unchecked")
	public static List<Map> getOppAssistInfoByAcct(String oppAcctGUID,String iAppend,String excludecFlGuid,String idirection) {
		List<Map> result = new ArrayList<Map>();
		String sql = "";
		DbSvr db = DbSvr.getDbService(null);
		
		sql = "select a.cguid, a.ccashflowitem,a.coppacct,b.iflowdirect,b.ccode,b.cname from GL_CashflowOppAcctRela a "
				+ " inner join gl_cashflowitem b on b.cguid=a.ccashflowitem"
				+ " where coppacct=? and iappend=?"
				+ (excludecFlGuid == null || "".equals(excludecFlGuid) ? "" : " and a.cguid!=?")
				;
		Object[] params = excludecFlGuid == null || "".equals(excludecFlGuid)
				? new Object[] { oppAcctGUID, iAppend }
				: new Object[] { oppAcctGUID, iAppend, excludecFlGuid };
		result = DbSvr.getDbService(null).getListResult(sql, params);
		
		if (result==null||result.size()==0)
			return result;
		
		String guidstr = "";
		for (Map m: result){
			guidstr += "".equals(MapUtils.getString(m, "cguid", "")) ? "" : MapUtils.getString(m, "cguid")+",";			
		}
		if (guidstr.endsWith(","))
			guidstr = guidstr.substring(0,guidstr.length()-1);
		
		// When no matched row had a guid, null is returned instead of a list.
		if (guidstr.trim().length()==0)
			return null;
		
		List<String> cmainids = new ArrayList<String>();
		List<Map> cashfAssistRelas = new ArrayList<Map>();
		
		StringBuffer sbf = new StringBuffer("");		
		
		sbf.append("select a.cmainid,a.cassisttypeguid,a.cassistconguid,c.ccode,c.cname,b.ccashflowitem from GL_CashflowOppAcctAssistRela a");
		sbf.append(" inner join GL_CashflowOppAcctRela b on b.cguid=a.cmainid");		
		sbf.append(" inner join gl_cashflowitem c on c.cguid=b.ccashflowitem");
		// The assist pairs are also limited to cash flow items whose iflowdirect equals
		// idirection. That value is the last parameter in both parameter layouts.
		sbf.append(" where b.coppacct=? and iappend=?"
				+ (excludecFlGuid == null || "".equals(excludecFlGuid) ? "" : " and b.cguid!=?")
				+ " and c.iflowdirect=?"
				+ " and b.cguid in(" + guidstr +")"
				);
		Object[] assistParams = excludecFlGuid == null || "".equals(excludecFlGuid)
				? new Object[] { oppAcctGUID, iAppend, idirection }
				: new Object[] { oppAcctGUID, iAppend, excludecFlGuid, idirection };
		
		cashfAssistRelas = db.getListResult(sbf.toString(), assistParams);
		
		return cashfAssistRelas;		
	}
		
	/**
	 * 根据现金流量对方科目的guid，获取其全部的辅助核算信息
	 * */
	@SuppressWarnings("unchecked")
	public static List<Map> getAssistCFOppSet(String cashfOppAcctGUID) {
		// Returns every column of the assist pairs that belong to one main row.
		return DbSvr.getDbService(null).getListResult("select * from GL_CashflowOppAcctAssistRela where cmainid = ?",
				new Object[] { cashfOppAcctGUID });
	}
}
