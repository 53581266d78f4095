/*
 * Works out, stores, lists and removes voucher binding batches, each kept per year, month and
 * voucher type in GL_VoucherBookIn. getZdxx proposes the next batch for a period and type: its
 * batch number, a code range running from the lowest valid voucher code not yet bound up to the
 * highest valid code, and the voucher count, attachment total and date span of that range. getPzzs
 * works out the same figures for a code range the caller picks, and save inserts a batch under a
 * freshly generated key. deleteBookin refuses to remove a batch unless it is the latest one for
 * its period and type. Every method that reads or writes the database first reassigns the shared
 * dbSvr field.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VouBookinService {
	/**
	 * Names of stored SQL statements; they are resolved through dbSvr rather than written as SQL
	 * text here.
	 */
	private String saveVouBookinSql="vouBookin.save";
	private String queryVouBookinSql="vouBookin.query";
	/**
	 * Not set by a constructor; each database method assigns it before use, so instances share
	 * nothing beyond this field.
	 */
	private DbSvr dbSvr=null;

	public void save(Map paramM) {
		this.dbSvr = DbSvr.getDbService(null);
		// The generated key is put into the caller's own map before the insert runs, so the caller
		// can read the new cguid from that map afterwards.
		paramM.put("cguid", SimpleKey.getInstance().genKey());
		Eso eso=dbSvr.getSQLInfo(this.saveVouBookinSql).getEso(paramM);
		this.dbSvr.execute(eso);
	}

	public List queryVouBookinList() {
		this.dbSvr = DbSvr.getDbService(null);
		List list = new ArrayList();
		// The empty list created above is discarded and replaced by the query result.
		list = this.dbSvr.queryIdForList(this.queryVouBookinSql, new Object[0]);
		return list;
	}

	public Map init() {
		Map rtnM = new HashMap();
		Map periodM = PeriodUtil.getPeriod();
		// Keys are renamed from the iYear/iMonth form returned by PeriodUtil to lower case.
		rtnM.put("iyear", periodM.get("iYear"));
		rtnM.put("imonth", periodM.get("iMonth"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		rtnM.put("ddate", sdf.format(new Date()));
		return rtnM;
	}

	public Map getZdxx(Map paramM) {
		this.dbSvr = DbSvr.getDbService(null);
		Map rtnM = new HashMap();
		// The map must hold cVoutypeGUID, iYear and iMonth; a missing key makes toString throw
		// NullPointerException.
		String cVoutypeGUID = paramM.get("cVoutypeGUID").toString();
		String iYear = paramM.get("iYear").toString();
		String iMonth = paramM.get("iMonth").toString();
		VoucherValidateService ps = new VoucherValidateService();
		String GL_IsFVoucherBreakNumber = Prefer.get("GL_IsFVoucherBreakNumber");
		boolean vouTypeBreak = false;
		// The gap check runs only when the preference equals "n" in any case; any other value,
		// null included, skips it.
		if ("n".equalsIgnoreCase(GL_IsFVoucherBreakNumber)) {
			vouTypeBreak = ps.ifVoucherTypeBreak(iYear, iMonth, cVoutypeGUID);
		}
		// Early exits return a map holding only msg, so callers can tell a failure by that key.
		if (vouTypeBreak) {
			rtnM.put("msg", "选择期间内该凭证类型断号，请先进行整理");
			return rtnM;
		}
		String sql1 = "select max(cast(ccode as integer)) as ccode from GL_Voucher where iYear=? and iMonth=? and cVouTypeGUID=? and istatus=1";
		
		Map maxM1 = this.dbSvr.getOneRecorder(sql1, new Object[] { iYear, iMonth, cVoutypeGUID });
		// A missing row or a null maximum both give 0, which the next check treats as no valid
		// voucher.
		int vou_max = maxM1 == null ? 0 : MapUtils.getInteger(maxM1, "ccode", Integer.valueOf(0)).intValue();
		if (vou_max == 0) {
			rtnM.put("msg", "选择期间内该凭证类型没有有效凭证");
			return rtnM;
		}
		String sql2 = "select max(icurrentcount) as maxnum from GL_VoucherBookIn where iYear=? and iMonth=? and cVouTypeGUID=?";
		Map maxM2 = this.dbSvr.getOneRecorder(sql2, new Object[] { iYear, iMonth, cVoutypeGUID });
		// The batch number is one above the highest stored so far, e.g. 3 gives 4; with no batches
		// the maximum is null and numbering starts at 1. This expects maxM2 itself to be non-null.
		int nowId = 1;
		if (maxM2.get("maxnum") != null) {
			nowId = Integer.parseInt(maxM2.get("maxnum").toString()) + 1;
		}
		rtnM.put("iCurrentCount", Integer.valueOf(nowId));
		int cCodeFrom = 0;
		// The first batch starts at the lowest valid code. Later batches start at the lowest valid
		// code above the highest cCodeTo already bound, e.g. bound up to 25 with codes 26 and 28
		// present gives 26.
		if (nowId == 1) {
			String sql3 = "select min(cast(ccode as integer)) as ccode from gl_voucher where iYear=? and iMonth=? and cVouTypeGUID=? and istatus=1";
			Map minM3 = this.dbSvr.getOneRecorder(sql3, new Object[] { iYear, iMonth, cVoutypeGUID });
			cCodeFrom = MapUtils.getInteger(minM3, "ccode", Integer.valueOf(1)).intValue();
		} else {
			String sql3 = "select max(cast(cCodeTo as integer)) as maxnum from GL_VoucherBookIn where iYear=? and iMonth=? and cVouTypeGUID=?";
			Map maxM3 = this.dbSvr.getOneRecorder(sql3, new Object[] { iYear, iMonth, cVoutypeGUID });
			int voubook_max = Integer.parseInt(maxM3.get("maxnum").toString());
			sql3 = "select min(cast(ccode as integer)) as ccode from gl_voucher where iYear=? and iMonth=? and cVouTypeGUID=? and istatus=1 and cast(ccode as integer)>" + voubook_max;
			Map minVouCodeM = this.dbSvr.getOneRecorder(sql3, new Object[] { iYear, iMonth, cVoutypeGUID });
			// The same variable now holds the lowest unbound code; 0 means every valid code has
			// already been bound.
			voubook_max = MapUtils.getIntValue(minVouCodeM, "ccode", 0);
			if (voubook_max == 0) {
				rtnM.put("msg", "选择期间内该凭证类型的凭证已经装订完毕");
				return rtnM;
			}
			cCodeFrom = voubook_max;
		}
		// Counts vouchers actually present in the range, so gaps are not counted, e.g. 26 to 30
		// with 28 absent gives 4.
		String sql_temp = "select count(cguid) num from gl_voucher where iYear=? and iMonth=? and cVouTypeGUID=? and istatus=1 and cast(ccode as integer)>=" + cCodeFrom + " and cast(ccode as integer)<=" + vou_max;
		Map m = this.dbSvr.getOneRecorder(sql_temp, new Object[] { iYear, iMonth, cVoutypeGUID });
		int iVoucherCount = MapUtils.getIntValue(m, "num", 0);
		rtnM.put("cCodeFrom", Integer.valueOf(cCodeFrom));
		rtnM.put("cCodeTo", Integer.valueOf(vou_max));
		// The range bounds are ints and are joined straight into the SQL. intValue is called on
		// the sum without a null check.
		Number fixnum = this.dbSvr.getNumberResult("select sum(iaffix) fix from gl_voucher where iYear=? and iMonth=? and cVouTypeGUID=? and istatus=1 and cast(ccode as integer)>=" + cCodeFrom + " and cast(ccode as integer)<=" + vou_max, new Object[] { iYear, iMonth, cVoutypeGUID });
		rtnM.put("fixnum", Integer.valueOf(fixnum.intValue()));
		rtnM.put("iVoucherCount", Integer.valueOf(iVoucherCount));
		String sql4 = "select min(dVouDate) as mindate,max(dVouDate) as maxdate from GL_Voucher where iYear=? and iMonth=? and cVouTypeGUID=? and istatus=1 and cast(cCode as integer)>=" + cCodeFrom + " and cast(cCode as integer)<=" + vou_max;
		Map maxM4 = this.dbSvr.getOneRecorder(sql4, new Object[] { iYear, iMonth, cVoutypeGUID });
		// Keeps the first ten characters of each date's string form; dEndDate is stored as a
		// CharSequence from subSequence.
		rtnM.put("dBeginDate", maxM4.get("mindate").toString().substring(0, 10));
		rtnM.put("dEndDate", maxM4.get("maxdate").toString().subSequence(0, 10));
		return rtnM;
	}

	public Map getPzzs(Map paramM) {
		this.dbSvr = DbSvr.getDbService(null);
		String cVoutypeGUID = paramM.get("cVoutypeGUID").toString();
		String iYear = paramM.get("iYear").toString();
		String iMonth = paramM.get("iMonth").toString();
		// The code bounds stay strings and are bound as parameters, unlike getZdxx, where they are
		// joined into the SQL.
		String cCodeFrom = paramM.get("cCodeFrom").toString();
		String cCodeTo = paramM.get("cCodeTo").toString();
		String sql = "select count(cGUID) as num from GL_Voucher where iYear=? and iMonth=?"
				+ " and cVouTypeGUID=? and istatus=1 and cast(cCode as integer)>=?"
				+ " and cast(cCode as integer)<=?";
		Map numM = this.dbSvr.getOneRecorder(sql, new Object[] { iYear, iMonth, cVoutypeGUID, cCodeFrom, cCodeTo });
		int num = 0;
		if (numM.get("num") != null) {
			num = Integer.parseInt(numM.get("num").toString());
		}
		Map rtnM = new HashMap();
		rtnM.put("iVoucherCount", Integer.valueOf(num));
		String sql4 = "select min(dVouDate) as mindate,max(dVouDate) as maxdate from GL_Voucher where iYear=? and iMonth=? and cVouTypeGUID=? and istatus=1 and cast(cCode as integer)>=? and cast(cCode as integer)<=?";
		Map maxM4 = this.dbSvr.getOneRecorder(sql4, new Object[] { iYear, iMonth, cVoutypeGUID, cCodeFrom, cCodeTo });
		// The date keys are added only when a row came back with both dates, so an empty range
		// leaves them out.
		if (maxM4 != null && maxM4.get("mindate") != null && maxM4.get("maxdate") != null) {
			rtnM.put("dBeginDate", maxM4.get("mindate").toString().substring(0, 10));
			rtnM.put("dEndDate", maxM4.get("maxdate").toString().subSequence(0, 10));
		}
		String sql2 = "select max(icurrentcount) as maxnum from GL_VoucherBookIn where iYear=? and iMonth=? and cVouTypeGUID=?";
		Map maxM2 = this.dbSvr.getOneRecorder(sql2, new Object[] { iYear, iMonth, cVoutypeGUID });
		int nowId = 1;
		if (maxM2.get("maxnum") != null) {
			nowId = Integer.parseInt(maxM2.get("maxnum").toString()) + 1;
		}
		rtnM.put("iCurrentCount", Integer.valueOf(nowId));
		Number fixnum = this.dbSvr.getNumberResult("select sum(iaffix) fix from gl_voucher where iYear=? and iMonth=?"
				+ " and cVouTypeGUID=? and istatus=1 and cast(ccode as integer)>=? and cast(ccode as integer)<=?", new Object[] { iYear, iMonth, cVoutypeGUID, cCodeFrom, cCodeTo });
		// A sum over no rows can be null and is reported as 0 here.
		rtnM.put("fixnum", Integer.valueOf(fixnum == null ? 0 : fixnum.intValue()));
		return rtnM;
	}

	public Map deleteBookin(Map paramM) {
		this.dbSvr = DbSvr.getDbService(null);
		Map<String, Object> rtnM = new HashMap();
		String cguid = paramM.get("cguid").toString();
		// A self-join finds any batch in the same year, month and voucher type whose iCurrentCount
		// is higher than that of the one named.
		List checkL = this.dbSvr.getListResult("select * from gl_voucherBookin a,(select * from gl_voucherBookin where cGUID=?"
				+ ") as M where a.iYear=M.iYear and a.iMonth=M.iMonth and a.cVoutypeGUID=M.cVoutypeGUID and a.iCurrentCount>M.iCurrentCount", new Object[] { cguid });
		// If a later batch exists, only msg is returned and nothing is deleted; on success the
		// returned map is empty.
		if ((checkL != null) && (checkL.size() > 0)) {
			rtnM.put("msg", "同一期间，同一凭证类型，只能从最后一张删起！");
		} else {
			String sql = "delete from gl_voucherbookin where cguid=?";
			this.dbSvr.update(sql, new Object[] { cguid });
		}
		return rtnM;
	}
}
