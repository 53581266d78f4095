/*
 * Reads and writes the attachment count stored on a gl_voucher row, and counts attachment rows in
 * gl_voucheraffix and AOS_FILE_FILES, all through the default DbSvr. The count queries return
 * their result as a string, so callers compare or parse it themselves.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;

public class VouAffixUtil {
	/**
	 * 获取数据库中存放的附件总数
	 * @param cVouGUID
	 * @return
	 */
	public static long getVouAffixDbNum(String cVouGUID){
		long affixNum = 0;
		String sql = "select iaffix from gl_voucher where cguid=?";
		String result = DbSvr.getDbService(null).getStringResult(sql, new Object[]{cVouGUID});
		// -1 marks a missing or blank iaffix, distinct from a stored 0; text that is not a whole
		// number throws NumberFormatException.
		if(result==null || "".equals(result.trim()))return -1;
		affixNum = Long.parseLong(result);
		return affixNum;
	}
	/**
	 * 更新数据库中凭证对应的附件数
	 * @param cVouGUID
	 * @param affixNum
	 */
	public static void updateVouAffixNum(String cVouGUID,long affixNum){
		String sql = "update gl_voucher set iaffix=? where cguid=?";
		DbSvr.getDbService(null).update(sql, new Object[]{affixNum, cVouGUID});
	}
	
	/**
	 * 获取gl_voucheraffix表中的记录数
	 * @param cVouGUID
	 * @return
	 */
	public static String getVouAffxDbRecord(String cVouGUID){
		// A null GUID returns null without querying.
		if(cVouGUID==null)return null;
		return DbSvr.getDbService(null).getStringResult("select count(cguid) from gl_voucheraffix where cvouguid=?", new Object[]{cVouGUID});
	}
	
	/**
	 * 获取AOS_FILE_FILES表中对应的附件数
	 * @param cVouGUID
	 * @return
	 */
	public static String getVouAffxFromPT(String cVouGUID){
		// A null GUID returns null without querying; otherwise the count is matched on cGroupGuid,
		// not on a voucher column.
		if(cVouGUID==null)return null;
		return DbSvr.getDbService(null).getStringResult("select count(cguid) from AOS_FILE_FILES where cGroupGuid=?", new Object[]{cVouGUID});
	}
}
