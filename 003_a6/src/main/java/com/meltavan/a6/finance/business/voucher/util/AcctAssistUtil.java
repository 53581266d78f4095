/*
 * Fills an auxiliary-accounting entry map with the code and name of the base-data record it points
 * to. It also reads the auxiliary item types, and the accounts with their enabled items, from the
 * database. The one-map fill looks the record up through Util on each call; the two-map fill reads
 * from a preloaded map grouped by cIDFieldName. Both put fk_cCode and fk_cName into the caller's
 * map and throw a CodeException when the record is gone.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class AcctAssistUtil {
	
	/**
	 * 填充单个科目辅助核算数据
	 * @param oneFzhs 单个科目辅助核算数据，必须要有cIDFieldName,fk_cGUID
	 */
	public static void fillUpOneFzhs(Map oneFzhs)
	{
		if(oneFzhs == null){
			return;
		}
		// Both keys are required, because a missing cIDFieldName or fk_cGUID makes toString throw
		// a NullPointerException.
		String cIDFieldName = oneFzhs.get("cIDFieldName").toString();
		String fk_cGUID = oneFzhs.get("fk_cGUID").toString();
		String tableName = Util.getTableNameByField(cIDFieldName);
		
		Map fzhsM = Util.getFzhsInfoByCGUID(tableName, fk_cGUID);
		if(fzhsM!=null){
			oneFzhs.put("fk_cCode", fzhsM.get("ccode"));
			oneFzhs.put("fk_cName", fzhsM.get("cname"));
		}else{
			oneFzhs = null;
			String cname = Util.getAcctItemNameByField(cIDFieldName);
			cname = (cname!=null && !"".equals(cname)) ? "【"+cname+"】类型的" : "";
			// The message names the item type when Util finds one; otherwise the sentence starts
			// without it.
			throw new CodeException("finance_gl_voucher.common.pure", new String[]{cname + "基础数据被并发删除，请重新填写辅助核算数据"});
		}
	}
	
	
	/**
	 * 填充单个科目辅助核算数据，与allAssistDataM配合，提升基础数据查询效率。
	 * @param oneFzhs 单个科目辅助核算数据
	 * @param allAssistDataM 按cIDFieldName分类的全部辅助核算数据
	 */
	public static void fillUpOneFzhs(Map oneFzhs,Map allAssistDataM) {

		if(oneFzhs == null){
			return;
		}
		String cIDFieldName = MapUtils.getString(oneFzhs, "cIDFieldName","");
		// The guid is lowercased to match the inner map keys, which are the record guid in
		// lowercase prefixed with "a".
		String fk_cGUID = MapUtils.getString(oneFzhs, "fk_cGUID","").toLowerCase();
		
		Map oneKindFzhsM = null;
		Object kindObj = allAssistDataM.get(cIDFieldName);
		if(kindObj!=null){
			oneKindFzhsM = (Map)kindObj;
		}
		// An unknown item type is not an error here: the entry is left unfilled and no exception
		// is thrown.
		if(oneKindFzhsM == null){
			oneFzhs = null;
			return;
		}
		
		Map fzhsM = null;
		Object fzhsObj = oneKindFzhsM.get("a"+fk_cGUID);
		if(fzhsObj!=null){
			fzhsM = (Map)fzhsObj;
			if(fzhsM!=null){
				oneFzhs.put("fk_cCode", fzhsM.get("ccode"));
				oneFzhs.put("fk_cName", fzhsM.get("cname"));
			}else{
				oneFzhs = null;
			}
			return;
		}else{
			String cname = Util.getAcctItemNameByField(cIDFieldName);
			if(cname!=null && !"".equals(cname)){
				cname = "【"+cname+"】类型的";
			}else{
				cname = "";
			}
			
			cname = cname + "基础数据被并发删除，请重新填写辅助核算数据";
			
			throw new CodeException("finance_gl_voucher.common.pure", new String[]{cname});
		}
	}
	
	
	/**
	 * 查询所有辅助核算类别，返回cguid,cname,cidfieldname,csqltablename
	 */
	public static List<Map> getAllAssists(){
		return DbSvr.getDbService(null).getListResult("select cguid,cname,cidfieldname,csqltablename from gl_acctitemtype order by ccode", new Object[0]);
	}
	
	
	/**
	 * 取所有科目及其启用的辅助核算
	 */
	public static List<Map> getAllAcctsWithAssists() {
		String sql = "select vga.*,vgal.cacctitemtypeguid,vgal.cacctitemtypecode,vgal.cacctitemtypename,vgal.csqltablename,vgal.cidfieldname from v_gl_account vga left join v_gl_accountline vgal on vgal.cacctguid=vga.cguid and vgal.iStatus=1 and vgal.iStatus=1";
		return DbSvr.getDbService(null).getListResult(sql, new Object[0]);
	}
}
