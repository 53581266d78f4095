/*
 * Renumbers voucher codes within an accounting period and voucher type when their numbering has
 * gaps, and supplies the data a tidy screen starts from. getTidyInit gives the current GL year and
 * month plus the period and voucher type lists. tidyPzCode checks a named type, or every type,
 * with ifVoucherTypeBreakIncludeKeyTable and then calls Util.tidyPzCode. A named type is tidied
 * when it has a gap or the tidy rule is date; when no type is named, each type with a gap is
 * tidied. batchTidyVous groups chosen or current-period vouchers by year, month and type, and
 * feeds each group with a gap back through tidyPzCode, keeping no state between calls.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.platform.exception.CodeException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VouTidyService {

	/**
	 * 整理凭证号初始化
	 * 
	 * @param paramM
	 * @return
	 */
	public Map getTidyInit(Map paramM) {
		// paramM is not read; the year and month come from the GL account state, and the period
		// list is the one for that year.
		Map rtnM = new HashMap();
		Map accM = Util.getAccState("GL");
		String iYear = accM.get("iYear").toString();
		String iMonth = accM.get("iMonth").toString();
		rtnM.put("iYear", iYear);
		rtnM.put("iMonth", iMonth);
		List period = Util.getPeriod_PassJZ(iYear);
		List pzlx = Util.getPzlx();
		rtnM.put("period", period);
		rtnM.put("pzlx", pzlx);
		return rtnM;
	}

	/**
	 * 整理凭证号
	 * 
	 * @param paramM
	 * @return
	 * @throws SQLException
	 */
	public Map tidyPzCode(Map paramM) throws SQLException {
		Map rtnM = new HashMap();
	
		String iYear = paramM.get("iYear").toString();
		String iMonth = paramM.get("iMonth").toString();
		// A missing pzlx becomes the empty string, which selects the all-types branch below.
		String pzlx = paramM.get("pzlx") == null ? "" : paramM.get("pzlx").toString();
		boolean breakFlag = false;
	
		// When this setting equals date, ignoring case, finding no gap no longer ends the call
		// with a message; for a named type the tidy then still runs.
		String GL_VouCodeTidyRule = Util.getCS(null, "GL_VouCodeTidyRule");
	
		if (pzlx != null && !pzlx.equals("")) {
			breakFlag = ifVoucherTypeBreakIncludeKeyTable(iYear, iMonth, pzlx);
	
			if (!breakFlag && (!"date".equalsIgnoreCase(GL_VouCodeTidyRule))) {
				rtnM.put("msg", "所选的凭证字在该期间内不存在凭证断号！");
				return rtnM;
			}
			Util.tidyPzCode(iYear, iMonth, pzlx);
		} else {
			// Each voucher type is checked by its cGUID and tidied on its own; breakFlag records
			// whether any type had a gap, so the message below comes only when none did and the
			// rule is not date.
			List pzlxList = Util.getPzlx();
			if (pzlxList != null && pzlxList.size() > 0) {
				for (int i = 0; i < pzlxList.size(); i++) {
					String pzlx_temp = ((Map) pzlxList.get(i)).get("cGUID").toString();
					boolean b_temp = ifVoucherTypeBreakIncludeKeyTable(iYear, iMonth, pzlx_temp);
					if (b_temp) {
						Util.tidyPzCode(iYear, iMonth, pzlx_temp);
						breakFlag = true;
					}
				}
			}
	
			if (!breakFlag && (!"date".equalsIgnoreCase(GL_VouCodeTidyRule))) {
				rtnM.put("msg", "该期间内不存在凭证断号！");
				return rtnM;
			}
		}
		// Reached after any tidying, and also when no type had a gap but the rule is date; the
		// returned map is then empty.
		VouCommonTool.log("凭证管理", "tidy", "整理凭证号" + iYear + "." + iMonth);
		return rtnM;
	}

	/**
	 * Reports a gap when the voucher count differs from the highest code or from the current value
	 * of the code counter for that period and type. Example: 5 vouchers and highest code 6 gives a
	 * gap; 5, 5 and counter 7 gives a gap; 5, 5 and 5 gives none. A missing highest code or
	 * counter counts as 0, so with no vouchers and neither value no gap is reported.
	 */
	public boolean ifVoucherTypeBreakIncludeKeyTable(String iYear, String iMonth, String pzlx) {
		boolean rtnB = false;
		Map vouCountM = Util.ifVoucherBreak(iYear, iMonth, pzlx);

		int voucount = (Integer) vouCountM.get("voucount");
		int maxcode = 0;
		if (vouCountM.get("maxcode") != null) {
			maxcode = (Integer) vouCountM.get("maxcode");
		}
	
		Map pzcodeM = Util.getNowVouCode(iYear, iMonth, pzlx);
		int nowpzcode = 0;
		if (pzcodeM != null && pzcodeM.get("currvalue") != null) {
			nowpzcode = Integer.parseInt(pzcodeM.get("currvalue").toString());
		}
	
		if ((voucount != maxcode) || (voucount != nowpzcode)) {
			rtnB = true;
		}
	
		return rtnB;
	}

	/**
	 * 获取当前凭证号
	 * 
	 * @param paramM
	 * @return
	 */
	public Map getPzNowCode(Map paramM) {
		Map rtnM = new HashMap();
		// Looks up the voucher by cGUID and returns its cCode, or a message saying it has been
		// deleted when the lookup returns null.
		String cGUID = paramM.get("cGUID").toString();
		Map vouM = Util.getVoucherByGUID(cGUID, null);
		if (vouM == null) {
			rtnM.put("msg", "当前凭证已经被删除");
		} else {
			rtnM.put("cCode", vouM.get("cCode"));
		}
		return rtnM;
	}

	public void batchTidyVous(Map paramM) {
		Map tidyM = new HashMap();
		Object o = paramM.get("cGUIDArr");
		String[] guids = null;
		int index = 0;
		// With no cGUIDArr, an empty one or the text null, every voucher of the current period is
		// used; otherwise the value is read as a comma-separated GUID list.
		if (o == null || "".equals(o.toString()) || "null".equalsIgnoreCase(o.toString())) {
			Map periodM = PeriodUtil.getPeriod();
			if (periodM == null) {
				// No current period is reported as this CodeException, whose key says the GL
				// system is not open.
				throw new CodeException("finance_gl_voucher.common.glsystemnotopen", new String[0]);
			}
			String currenty = MapUtils.getString(periodM, "iYear", "");
			String currentm = MapUtils.getString(periodM, "iMonth", "");
			List<Map> vous = Util.getVouListByYM(currenty, currentm);
			if (vous != null && vous.size() > 0) {
				guids = new String[vous.size()];
				Iterator<Map> vousitr = vous.iterator();
				while (vousitr.hasNext()) {
					Map m = vousitr.next();
					// Rows with an empty cguid are skipped, so index can end below the array
					// length.
					if (!"".equals(MapUtils.getString(m, "cguid", ""))) {
						guids[index] = MapUtils.getString(m, "cguid");
						index++;
					}
				}
			}
		} else {
			guids = o.toString().split(",");
		}
		List<String> guidList = new ArrayList<String>();
		if (guids != null && guids.length > 0) {
			for (int i = 0; i < guids.length; i++) {
				guidList.add(guids[i]);
			}
		}

		List<Map> vouList = Util.getVouList(guidList);
		// Keyed by year_month_type, so vouchers sharing a period and type collapse to one entry
		// holding those three values; two vouchers of year Y, month M and type T give the single
		// key Y_M_T.
		Map<String, String[]> ymtM = new HashMap<String, String[]>();
		if (vouList != null && vouList.size() > 0) {
			Iterator<Map> itr = vouList.iterator();
			while (itr.hasNext()) {
				Map m = itr.next();
				String iYear = m.get("iYear").toString();
				String iMonth = m.get("iMonth").toString();
				String cVouTypeGUID = m.get("cVouTypeGUID").toString();
				if (ymtM.get(iYear + "_" + iMonth + "_" + cVouTypeGUID) == null) {
					String[] arr = { iYear, iMonth, cVouTypeGUID };
					ymtM.put(iYear + "_" + iMonth + "_" + cVouTypeGUID, arr);
				}
			}
		}

		// 查看这些年月凭证类型是否有断号
		boolean breakFlag = false;
		if (ymtM != null && ymtM.keySet() != null) {
			Iterator<String> it = ymtM.keySet().iterator();
			while (it.hasNext()) {
				String k = it.next();
				// Gaps here are judged by VoucherValidateService, and tidyPzCode judges again with
				// ifVoucherTypeBreakIncludeKeyTable before renumbering.
				boolean vouTypeBreak = new VoucherValidateService().ifVoucherTypeBreak(ymtM.get(k)[0], ymtM.get(k)[1],
						ymtM.get(k)[2]);
				if (vouTypeBreak) {
					if (tidyM.get(k) == null) {
						String[] arr = { ymtM.get(k)[0], ymtM.get(k)[1], ymtM.get(k)[2] };
						tidyM.put(k, arr);
					}
				}
			}
		}

		if (tidyM != null && tidyM.keySet() != null && tidyM.keySet().size() > 0) {
			Iterator iter = tidyM.keySet().iterator();
			SQLException failure = null;
			while (iter.hasNext()) {
				Object ymtKey = iter.next();
				if (tidyM.get(ymtKey) != null) {
					Map m = new HashMap();
					String[] ymt = (String[]) tidyM.get(ymtKey);
					if (ymt.length != 3) {
						continue;
					}
					// The type GUID is passed as pzlx, so tidyPzCode takes its single-type branch.
					m.put("iYear", ymt[0]);
					m.put("iMonth", ymt[1]);
					m.put("pzlx", ymt[2]);
					// Each group is tidied on its own; an SQLException is printed, the loop goes
					// on with the next group, and the first one is thrown at the end.
					try {
						this.tidyPzCode(m);

					} catch (SQLException e) {
						e.printStackTrace();
						if (failure == null) {
							failure = e;
						}
					}
				}
			}
			if (failure != null) {
				// Wrapping the first failure in a RuntimeException lets this method throw it
				// without declaring SQLException.
				throw new RuntimeException(failure);
			}
		}
	}
}
