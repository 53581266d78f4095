package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取基础数据		 <br>
 * 
 */
public class BaseDataUtil {

	/**
	 * 根据科目编号获取单行科目信息 <br>
	 * 
	 * @param cCode 科目编号
	 * @return 科目信息
	 */
	public static Map getKmByCode_Map_simple(String cCode) {
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select * from gl_account where cCode=?";

		return dbSvr.getOneRecorder(sql, new Object[] { cCode });

	}

	/**
	 * 根据科目编号获取单行科目信息 <br>
	 * 
	 * @param dbSvr
	 * @param cCode 科目编号
	 * @return 科目信息
	 */
	public static Map getKmByCode_Map_simple(DbSvr dbSvr, String cCode) {
		String sql = "select * from gl_account where cCode=?";

		return dbSvr.getOneRecorder(sql, new Object[] { cCode });

	}

	/**
	 * 根据客户ccode获取客户信息 <br>
	 * 
	 * @param code 客户编号
	 * @return 客户信息
	 */
	public static Map getCustomer(String code) {
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select * from cm_customer" + " where iStatus=1"
				+ " and iLeaf=1" + " and cCode=?";

		return dbSvr.getOneRecorder(sql, new Object[] { code });

	}

	/**
	 * 根据客户ccode获取客户信息 <br>
	 * 
	 * @param dbSvr
	 * @param code 客户编号
	 * @return 客户信息
	 */
	public static Map getCustomer(DbSvr dbSvr, String code) {
		String sql = "select * from cm_customer" + " where iStatus=1"
				+ " and iLeaf=1" + " and cCode=?";

		return dbSvr.getOneRecorder(sql, new Object[] { code });

	}

	/**
	 * 根据物料ccode获取物料信息 <br>
	 * 
	 * @param code 物料编号
	 * @return 物料信息
	 */
	public static Map getMate(String code) {
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select * from cm_material" + " where iStatus=1"
				+ " and iLeaf=1" + " and cCode=?";

		return dbSvr.getOneRecorder(sql, new Object[] { code });

	}

	/**
	 * 根据物料ccode获取物料信息 <br>
	 * 
	 * @param dbSvr
	 * @param code 物料编号
	 * @return 物料信息
	 */
	public static Map getMate(DbSvr dbSvr, String code) {
		String sql = "select * from cm_material" + " where iStatus=1"
				+ " and iLeaf=1" + " and cCode=?";
		return dbSvr.getOneRecorder(sql, new Object[] { code });
	}

	/**
	 * 根据科目guid获取单行详细科目信息 <br>
	 * 
	 * @param cGUID 科目guid
	 * @return 科目信息
	 */
	public static Map getKmByGUID_Map(String cGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select * from v_gl_account vga where cGUID=?";

		Map m = new HashMap();

		m = dbSvr.getOneRecorder(sql, new Object[] { cGUID });

		return m;

	}

	/**
	 * 根据科目guid获取单行详细科目信息 <br>
	 * 
	 * @param dbSvr
	 * @param cGUID 科目guid
	 * @return 科目信息
	 */
	public static Map getKmByGUID_Map(DbSvr dbSvr, String cGUID) {
		String sql = "select * from v_gl_account vga where cGUID=?";

		Map m = new HashMap();

		m = dbSvr.getOneRecorder(sql, new Object[] { cGUID });

		return m;

	}

	/**
	 * 根据结算方式GUID获取单行详细结算方式信息 <br>
	 * 
	 * @param cGUID
	 * @return 结算方式信息
	 */
	public static Map getJsfsByGUID(String cGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select * from CA_SettleMode where cGUID=?";

		return dbSvr.getOneRecorder(sql, new Object[] { cGUID });

	}

	/**
	 * 根据结算方式GUID获取单行详细结算方式信息 <br>
	 * 
	 * @param dbSvr
	 * @param cGUID
	 * @return 结算方式信息
	 */
	public static Map getJsfsByGUID(DbSvr dbSvr, String cGUID) {
		String sql = "select * from CA_SettleMode where cGUID=?";

		return dbSvr.getOneRecorder(sql, new Object[] { cGUID });

	}

	/**
	 * 根据币别GUID获取单行详细币别信息 <br>
	 * 
	 * @param curGUID
	 * @return 币别信息
	 */
	public static Map getCurMapByGUID(String curGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select * from gl_currency where cGUID=?";

		return dbSvr.getOneRecorder(sql, new Object[] { curGUID });

	}

	/**
	 * 根据币别GUID获取单行详细币别信息 <br>
	 * 
	 * @param dbSvr
	 * @param curGUID
	 * @return 币别信息
	 */
	public static Map getCurMapByGUID(DbSvr dbSvr, String curGUID) {
		String sql = "select * from gl_currency where cGUID=?";

		return dbSvr.getOneRecorder(sql, new Object[] { curGUID });

	}

	/**
	 * 获取某科目下的所有辅助核算信息 <br>
	 * 
	 * @param kmGUID
	 * @return 辅助核算信息lm
	 */
	public static List getFzhsByKmGUID(String kmGUID) {

		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select * from V_GL_AccountLine vgal" +
				" where iStatus=1" +
				" and iAcctItemTypeStatus=1" +
				" and cAcctGUID=? order by cAcctItemTypeCode";

		List<Map> lm = new ArrayList();

		lm = dbSvr.getListResult(sql, new Object[] { kmGUID });

		return lm;

	}

	/**
	 * 获取某科目下的所有辅助核算信息 <br>
	 * 
	 * @param dbSvr
	 * @param kmGUID
	 * @return 辅助核算信息lm
	 */
	public static List getFzhsByKmGUID(DbSvr dbSvr, String kmGUID) {

		String sql = "select * from V_GL_AccountLine vgal" +
				" where iStatus=1" +
				" and iAcctItemTypeStatus=1" +
				" and cAcctGUID=? order by cAcctItemTypeCode";

		List<Map> lm = new ArrayList();

		lm = dbSvr.getListResult(sql, new Object[] { kmGUID });

		return lm;

	}

	/**
	 * 获取某个辅助核算项的具体数据 <br>
	 * 
	 * @param fzhsTableName
	 * @param fzhsGUID
	 */
	public static Map getOneFzhsItemByGUID(String fzhsTableName, String fzhsGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select * from " + fzhsTableName + " where cGUID=?";

		return dbSvr.getOneRecorder(sql, new Object[] { fzhsGUID });

	}

	/**
	 * 根据GUID获取某个辅助核算项的具体数据 <br>
	 * 
	 * @param dbSvr
	 * @param fzhsTableName
	 * @param fzhsGUID
	 */
	public static Map getOneFzhsItemByGUID(DbSvr dbSvr, String fzhsTableName,
			String fzhsGUID) {
		String sql = "select * from " + fzhsTableName + " where cGUID=?";

		return dbSvr.getOneRecorder(sql, new Object[] { fzhsGUID });

	}

}
