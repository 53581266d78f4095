/*
 * Deletes an exchange-adjustment record on submit. It first confirms that the AP_exchange row for
 * the bus cGUID exists, then runs the period, voucher and settlement checks. Only after that does
 * it delete the AP_exchange row and its AP_DetailAccount rows linked by cRelatingGUID. Each check
 * aborts by throwing a CodeException, so nothing is deleted once one fails. The checks are static
 * and fetch their own DbSvr.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.List;
import java.util.Map;

public class DeleteExchangePlugin extends SqlPlugin implements SubmitListener {

	/**
	 * No settings are used, so injected values are dropped.
	 */
	public void setValue(String key, String value) {}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String guid = (String) bus.getValue("cGUID");
		if (!this.getDbService().isHasResult("select * from AP_exchange where cGUID = ?", new Object[]{guid}))
			throw new CodeException("ap_exchange.recordNotExists", new String[0]);
		String subSysCode = (String) bus.getValue("sysCode");
		if (guid != null && guid != "") {
			// 判断单据汇率调整当期是否可录入 。（当期汇率调整单，且有业务发生）
			checkPeriod(subSysCode, guid); 
			// 当期汇率调整，是否有凭证生成，有则不能删除
			checkVoucher(guid); 
			// 判断单据是否有业务发生(已结算)。同币种金额调汇不能存在混合调汇。
			checkBiz(guid);
			// 删除汇率调整单
			this.getDbService().update("delete from AP_exchange where cGUID = ?",
							new Object[] { guid });
			// 删除指定关联号下的多币种记录数据
			this.getDbService().update("delete from AP_DetailAccount where cRelatingGUID = ?", new Object[] { guid });
		}

	}
	
	/**
	 * 是否已生成凭证
	 * @param guid 单据号 关联核查
	 */
	public static void checkVoucher(String guid) {
		DbSvr ds = DbSvr.getDbService(null);
		if (ds.isHasResult("select * from CO_RelationMain where cSMainID = ?",
				new Object[] { guid })) {
			throw new CodeException("ap_exchange.haveVoucher", new String[0]); 
		}
	}
	
	/**
	 * 判断单据汇率调整当期是否可录入 。（当期汇率调整单，且有业务发生）
	 */
	public static void checkPeriod(String subSysCode, String guid) {
		// Returns silently when the exchange row is missing. Otherwise the row's year*100+period
		// is compared with the iPeriod value from ApUtil.getCurPeriod as it stands, and a smaller
		// value is rejected with illegalPeriod.
		Map curPeriod = ApUtil.getCurPeriod(subSysCode);
		Integer nCurPeriod = Integer.valueOf(curPeriod.get("iPeriod").toString());
		String currentPeriod = null;
		DbSvr ds = DbSvr.getDbService(null);
		List exchPeriod = ds.getListResult("select iYear,iPeriod from AP_Exchange where cGUID = ?",
						new Object[] { guid });
		if ((exchPeriod != null) && (!exchPeriod.isEmpty())) {
			Map exchRow = (Map) exchPeriod.get(0);
			Integer amtYear = Integer.valueOf(exchRow.get("iYear").toString());
			Integer amtPeriod = Integer.valueOf(exchRow.get("iPeriod").toString());
			currentPeriod = String.valueOf(amtYear.intValue() * 100 + amtPeriod.intValue());
			if ((Integer.valueOf(currentPeriod).intValue() >= nCurPeriod.intValue()))
				 return;
			else
				throw new CodeException("ap_exchange.illegalPeriod", new String[0]);
		}
	}
	
	/**
	 * 判断单据是否有业务发生(已结算)。同币种金额调汇不能存在混合调汇。
	 * 
	 */
	public static void checkBiz(String guid) {
		DbSvr ds = DbSvr.getDbService(null);
		// Rows come highest iNumber first, so the first row holds this record's latest detail
		// entry and its voucher.
		List check = ds.getListResult("SELECT iNumber,cVouGUID FROM AP_DetailAccount WHERE cRelatingGUID = ? order by iNumber desc", new Object[] { guid });
		if((check!=null) && (!check.isEmpty())){
			Map lastDetail = (Map)check.get(0);
			Integer iUpper = Integer.valueOf(lastDetail.get("iNumber").toString());
			// Finds the highest iNumber among detail rows of that voucher, counted only when the
			// voucher has more than one row; no result passes the check. If this record's top
			// iNumber is 5 and the voucher's is 7, bizHappened is thrown; 7 and 7 passes.
			String strSql = 
				"SELECT max(iNumber) as max FROM AP_DetailAccount X " + 
				"WHERE ((SELECT COUNT(1) FROM AP_DetailAccount Y WHERE X.cVouGUID = Y.cVouGUID) > 1) and cVouGUID = ?";
			String strMax = ds.getStringResult(strSql, new Object[] { lastDetail.get("cVouGUID") });
			if (strMax == null || strMax.length() == 0)
				return;
			Integer iMax = Integer.valueOf(strMax);
			if(iUpper.intValue()<iMax.intValue()){
				throw new CodeException("ap_exchange.bizHappened", new String[0]); 
			}
			return;
		}
	}
}
