/*
 * Implements IVoucher with lookups used around voucher entry: the GUID and name of a voucher type,
 * the assist-item values of one voucher line as one delimited string, and one map holding the
 * accounts, periods, voucher types, users, currency, assist data, settlement types, cash-flow
 * items and preference flags that voucher checking reads. Each method reads its data through
 * DbSvr, the Util classes, other voucher services or Prefer, and keeps no state between calls.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.ca.inf.IVoucher;
import com.meltavan.a6.finance.business.voucher.camodel.Voucher;
import com.meltavan.a6.finance.business.voucher.util.AcctAssistUtil;
import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouQueryManager;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VoucherService implements IVoucher {

	/**
	 * Returns false without reading the voucher.
	 */
	public boolean save(Voucher voucher) {
		return false;
	}

	@Override
	public String getComboxVouType(String cguid) {
		String voutype = null;
		// Builds guid,name in one column with SQL Server string concatenation and CONVERT; a type
		// with GUID G and name N gives G,N.
		voutype = DbSvr
				.getDefaultDbService()
				.getStringResult(
						"select cGUID+','+CONVERT(varchar(100),cName)  from gl_vouchertype where cGUID=?",
						new Object[] { cguid });
		return voutype;
	}

	public String getVLInfo(String id) {
		StringBuffer sb = new StringBuffer("");
		// mm is the voucher line row for id; each assist definition's cidfieldname names the
		// column in mm that holds that assist's item id.
		Map mm = VouQueryManager.getOneVLInfo(id);

		List<Map> assists = AcctAssistUtil.getAllAssists();
		// If either lookup is null the result is the empty string.
		if (mm != null && assists != null) {
			Iterator<Map> itr = assists.iterator();
			while (itr.hasNext()) {
				Map am = itr.next();
				String t = MapUtils.getString(am, "cidfieldname", "");
				String itemid = MapUtils.getString(mm, t, "");
				// Assists with no item on this line add nothing.
				if ("".equals(itemid)) {
					continue;
				}
				String itemcode = "";
				String itemname = "";
				String itemsname = "";
				// Each known field maps to a pair of alias columns, code and name, and the name is
				// used again as the short name. A field not listed here leaves code and names
				// empty but is still written with its id.
				if ("cCustGUID".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "khcode", "");
					itemname = MapUtils.getString(mm, "kh", "");
					itemsname = MapUtils.getString(mm, "kh", "");
				} else if ("cDeptGUID".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "bmcode", "");
					itemname = MapUtils.getString(mm, "bm", "");
					itemsname = MapUtils.getString(mm, "bm", "");
				} else if ("cEmpGUID".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "zycode", "");
					itemname = MapUtils.getString(mm, "zy", "");
					itemsname = MapUtils.getString(mm, "zy", "");
				} else if ("cSupGUID".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "gyscode", "");
					itemname = MapUtils.getString(mm, "gys", "");
					itemsname = MapUtils.getString(mm, "gys", "");
				} else if ("cAccItemGUID1".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i1code", "");
					itemname = MapUtils.getString(mm, "i1", "");
					itemsname = MapUtils.getString(mm, "i1", "");
				} else if ("cAccItemGUID2".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i2code", "");
					itemname = MapUtils.getString(mm, "i2", "");
					itemsname = MapUtils.getString(mm, "i2", "");
				} else if ("cAccItemGUID3".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i3code", "");
					itemname = MapUtils.getString(mm, "i3", "");
					itemsname = MapUtils.getString(mm, "i3", "");
				} else if ("cAccItemGUID4".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i4code", "");
					itemname = MapUtils.getString(mm, "i4", "");
					itemsname = MapUtils.getString(mm, "i4", "");
				} else if ("cAccItemGUID5".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i5code", "");
					itemname = MapUtils.getString(mm, "i5", "");
					itemsname = MapUtils.getString(mm, "i5", "");
				} else if ("cAccItemGUID6".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i6code", "");
					itemname = MapUtils.getString(mm, "i6", "");
					itemsname = MapUtils.getString(mm, "i6", "");
				} else if ("cAccItemGUID7".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i7code", "");
					itemname = MapUtils.getString(mm, "i7", "");
					itemsname = MapUtils.getString(mm, "i7", "");
				} else if ("cAccItemGUID8".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i8code", "");
					itemname = MapUtils.getString(mm, "i8", "");
					itemsname = MapUtils.getString(mm, "i8", "");
				} else if ("cAccItemGUID9".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i9code", "");
					itemname = MapUtils.getString(mm, "i9", "");
					itemsname = MapUtils.getString(mm, "i9", "");
				}  else if ("cAccItemGUID10".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "i10code", "");
					itemname = MapUtils.getString(mm, "i10", "");
					itemsname = MapUtils.getString(mm, "i10", "");
				} else if ("cProjectGUID".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "xmcode", "");
					itemname = MapUtils.getString(mm, "xm", "");
					itemsname = MapUtils.getString(mm, "xm", "");
				} else if ("cMateGUID".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "wpcode", "");
					itemname = MapUtils.getString(mm, "wp", "");
					itemsname = MapUtils.getString(mm, "wp", "");
				} else if ("cStorGUID".equalsIgnoreCase(t)) {
					itemcode = MapUtils.getString(mm, "ckcode", "");
					itemname = MapUtils.getString(mm, "ck", "");
					itemsname = MapUtils.getString(mm, "ck", "");
				}
				// Appends fieldname:id,code,name,shortname^ with the field name lower-cased;
				// cDeptGUID with id D1, bmcode 01 and bm Sales gives cdeptguid:D1,01,Sales,Sales^.
				sb.append(t.toLowerCase()).append(":").append(itemid)
						.append(",").append(itemcode).append(",")
						.append(itemname).append(",").append(itemsname)
						.append("^");
			}
		}
		return sb.toString();
	}

	/**
	 * Gathers each lookup a voucher check needs into one map so it can be fetched in a single
	 * call; each entry comes from its own query or preference read and does not depend on the
	 * others.
	 */
	public Map getSimpleParamDataForVouCheck() {
		Map p = new HashMap();
		VouAcctService vas=new VouAcctService();
		//acctIdCodeM
		Map acctIdCodeM=vas.getAcctIdCodeM();
		p.put("acctIdCodeM", acctIdCodeM);
		
		//acctM
		Map acctM=vas.getAllAcctMFromView();
		p.put("acctM", acctM);
		
		//GL_VCVoucherControl
		p.put("GL_VCVoucherControl", Prefer.get("GL_VCVoucherControl"));
		
		//initM
		Map<String, String> initM = PeriodUtil.getPeriod();
		// The initial year and month give the first date of the opening period, which is added as
		// firstDate to the very map PeriodUtil.getPeriod returned.
		String iInitYear = MapUtils.getString(initM, "iInitYear");
		String iInitMonth = MapUtils.getString(initM, "iInitMonth");
		String firstDate=Util.getFirstDateOfPeriod(iInitYear+"",iInitMonth+"");
		initM.put("firstDate", firstDate);
		p.put("initM", initM);
		
		//allVouTypeMM
		Map allVouTypeMM=Util.getAllVouTypeMM();
		p.put("allVouTypeMM", allVouTypeMM);
		
		//currentPeriodM
		Map currentPeriodM=Util.getCurrentPeriodM();
		p.put("currentPeriodM", currentPeriodM);
		
		//allUserM
		Map allUserM=Util.getAllUserM();
		p.put("allUserM", allUserM);
		
		// Only the cGUID of the row from Util.getOneBwb is kept, as a string.
		String bwbGUID=Util.getOneBwb().get("cGUID").toString();
		//bwbGUID
		p.put("bwbGUID", bwbGUID);
		
		//allAcctMaps
		Map allAcctMaps=Util.getAllKm_Map();
		p.put("allAcctMaps", allAcctMaps);
		
		//allAcctsFzhsListM
		Map allAcctsFzhsListM = new VouAssistDataService().getAllAssistDatasOfAccts();
		p.put("allAcctsFzhsListM", allAcctsFzhsListM);
		
		//GL_IsSettleTypeNotNull
		p.put("GL_IsSettleTypeNotNull", Prefer.get("GL_IsSettleTypeNotNull"));
		
		//GL_IsCheckCodeNotNull
		p.put("GL_IsCheckCodeNotNull", Prefer.get("GL_IsCheckCodeNotNull"));
		
		//allJsfsM
		Map allJsfsM=Util.getAllJsfsM();
		p.put("allJsfsM", allJsfsM);
		
		//defaultAssitInfoM
		Map defaultAssitInfoM=Util.getDefaultAssitInfoM();
		p.put("defaultAssitInfoM", defaultAssitInfoM);
		
		//allAssistDatas
		Map allAssistDatas=new VouAssistDataService().getAllAssistDatas();
		p.put("allAssistDatas", allAssistDatas);
		
		//show现金流量辅助项
		p.put("GL_ShowFAcItem", Prefer.get("GL_ShowFAcItem"));

		p.put("allFzhsList", Util.getAllFzhs());//辅助核算
		
		//GL_IsCashFItemNotNull
		p.put("GL_IsCashFItemNotNull", Prefer.get("GL_IsCashFItemNotNull"));
		
		//GL_IsCashFAtItemNotNull
		p.put("GL_IsCashFAtItemNotNull", Prefer.get("GL_IsCashFAtItemNotNull"));
		
		//allAcctsM
		p.put("allAcctsM", Util.getAllKm_Map());
		
		//現金流量項目
		p.put("allXjllXm", Util.getAllXjllXm());
		
		//allAcctCodeFullM
		p.put("allAcctCodeFullM", Util.getAcctCodeFullM());
		
		//GL_VCVoucherControl
		p.put("GL_VCVoucherControl", Prefer.get("GL_VCVoucherControl"));
		
		return p;
	}
}
