/*
 * Validates and normalises a tax voucher before the bill template saves it. beforeSave resolves
 * the accounting year and month from dVouDate and sends them back to the page. It refuses to save
 * if that period is already summed. It then trims the code, row count and tax-number fields,
 * rejects a voucher whose key matches a different stored voucher, and rounds iTaxAmount to the
 * configured tax decimal length. tableName and db are fields assigned at the start of beforeSave
 * and read by checkSum, checkRepeat and getVouKeyMap, so those helpers work only after that
 * assignment. The other hooks do nothing, and beforeDo always returns true.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.template.bill.plugin.HI;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class VouBeforeSavePlugin extends SqlPlugin implements HI {
	/**
	 * Taken from the form attribute H1. It is concatenated into the SQL and decides which party
	 * column joins the duplicate key.
	 */
	private String tableName;
	private DbSvr db;
	
	// 取已有凭证用于重复校验,防止重复录入
	private Map<String, String> getVouKeyMap() {
		// The key is iYear,iMonth,cVouTypeGUID,cCode,iRows, plus cSupGUID for TX_PaymentVoucher or
		// cCustGUID for TX_ReceivingVoucher when that value is non-empty. For example, a payment
		// voucher with a supplier gives "Y,M,T,C,R,S". Rows with the same key collapse to the last
		// cGUID read.
		Map<String, String> keyMap = new HashMap<String, String>();
		StringBuffer sqlBuffer = new StringBuffer(100);
		sqlBuffer.append("select cGUID,iYear,iMonth,cVouTypeGUID,cCode,iRows");
		if (tableName.equalsIgnoreCase("TX_PaymentVoucher")) {
			sqlBuffer.append(",cSupGUID");
		} else if (tableName.equalsIgnoreCase("TX_ReceivingVoucher")) {
			sqlBuffer.append(",cCustGUID");
		}
		// Reads every voucher in the table, not only those of the current period.
		List<Map> l = db.getListResult(sqlBuffer.append(" from ").append(tableName).toString(), new Object[0]);
		if (l != null) {
			for (Map m : l) {
				StringBuffer sBuffer = new StringBuffer(100);
				sBuffer.append(m.get("iYear")).append(",")
						.append(m.get("iMonth")).append(",")
						.append(m.get("cVouTypeGUID")).append(",")
						.append(m.get("cCode")).append(",")
						.append(m.get("iRows"));
				if (tableName.equalsIgnoreCase("TX_PaymentVoucher")
						&& m.get("cSupGUID") != null && !m.get("cSupGUID").equals("")) {
					sBuffer.append(",").append(m.get("cSupGUID"));
				} else if (tableName.equalsIgnoreCase("TX_ReceivingVoucher")
						&& m.get("cCustGUID") != null && !m.get("cCustGUID").equals("")) {
					sBuffer.append(",").append(m.get("cCustGUID"));
				}
				keyMap.put(sBuffer.toString(), m.get("cGUID").toString());
			}
		}
		return keyMap;
	}
	
	// 根据vouKeyMap检查凭证是否重复
	private void checkRepeat(DataMsgBus bus) {
		Map<String, String> vouKeyMap = getVouKeyMap();
		StringBuffer sBuffer = new StringBuffer(100);
		// Built in exactly the same order and format as the stored keys, so plain string equality
		// decides duplicates. A null value becomes the text "null" on both sides.
		sBuffer.append(bus.get("iYear")).append(",")
				.append(bus.get("iMonth")).append(",")
				.append(bus.get("cVouTypeGUID")).append(",")
				.append(bus.get("cCode")).append(",")
				.append(bus.get("iRows"));
		if (tableName.equalsIgnoreCase("TX_PaymentVoucher")
				&& bus.get("cSupGUID") != null && !bus.get("cSupGUID").equals("")) {
			sBuffer.append(",").append(bus.get("cSupGUID"));
		} else if (tableName.equalsIgnoreCase("TX_ReceivingVoucher")
				&& bus.get("cCustGUID") != null && !bus.get("cCustGUID").equals("")) {
			sBuffer.append(",").append(bus.get("cCustGUID"));
		}
		String voukey = sBuffer.toString();
		if (vouKeyMap.containsKey(voukey)) {
			// A match is allowed only when it is the same voucher being saved again. A new voucher
			// with no cGUID, or a different cGUID, raises invoiceReVouTaxException.
			if (bus.get("cGUID") == null || !vouKeyMap.get(voukey).equals(bus.getString("cGUID"))) {
				throw new CodeException("ftcVaInvoiceException.invoiceReVouTaxException", new String[0]);
			}
		}
	}
	
	// 检查当期凭证是否已汇总，已汇总则不允许保存
	private void checkSum(Object iYear, Object iMonth) {
		// Any voucher of the period with a non-empty cSumOutVATID means the period is already
		// summed, and saving is blocked.
		Number n = db.getNumberResult("select count(1) from "+tableName+" where iYear = ? and iMonth = ? and cSumOutVATID is not null and cSumOutVATID !=''", new Object[]{iYear, iMonth});
		if (n.intValue() > 0) {
			throw new CodeException("ftcVaInvoiceException.invoiceVouHasSumException", new String[0]);
		}
	}
	
	@Override
	public void beforeSave(AbstractForm form, DataMsgBus bus) {
		tableName = form.getAttribute("H1");
		db = this.getDbService();
		// A null or empty map means the voucher date maps to no accounting period, so saving
		// stops.
		Map timeMap = Util.getTimeMap(db, bus.getString("dVouDate"));
		if (timeMap == null || timeMap.isEmpty()) {
			throw new CodeException("ftcVaInvoiceException.invoiceVouComTimeException", new String[0]);
		} else {
			//向页面返送修该信息
			bus.sendout(timeMap);
			checkSum(timeMap.get("iYear"),timeMap.get("iMonth"));//检查当期凭证是否已汇总
			
			//去除凭证号、行数、供应商税号、客户税号中的空格
			bus.send("cCode",Util.trimStr(bus.getString("cCode")));
			bus.send("iRows",Util.trimStr(bus.getString("iRows")));
			bus.send("cSupTaxNo", Util.trimStr(bus.getString("cSupTaxNo")));
			bus.send("cCustTaxNo", Util.trimStr(bus.getString("cCustTaxNo")));	
			// Runs after the trims, so the key it builds is read from the bus after the cleaned
			// values were sent. Otherwise " 12" and "12" would count as different codes.
			checkRepeat(bus);// 检查凭证是否重复
			//按税额精度对税额四舍五入
			int A6_TX_TaxAmtDecLen = Integer.parseInt(ObjectUtils.toString(Prefer.get("A6_TX_TaxAmtDecLen"),"2"));
			BigDecimal iTaxAmount = new BigDecimal(bus.getString("iTaxAmount")).setScale(A6_TX_TaxAmtDecLen,BigDecimal.ROUND_HALF_UP);
			bus.send("iTaxAmount",iTaxAmount);
		}
	}

	@Override
	public void afterBatchDelete(AbstractForm form, DataMsgBus bus) {
	}

	@Override
	public void afterDelete(AbstractForm form, DataMsgBus bus) {
	}

	@Override
	public void afterDo(AbstractForm form, DataMsgBus bus) {
	}

	@Override
	public void afterLoad(AbstractForm form, DataMsgBus bus) {
	}

	@Override
	public void afterSave(AbstractForm form, DataMsgBus bus) {
	}

	@Override
	public void beforeDelete(AbstractForm form, DataMsgBus bus) {
	}

	@Override
	public boolean beforeDo(AbstractForm form, DataMsgBus bus) {
		return true;
	}

	@Override
	public void onNew(AbstractForm form, DataMsgBus bus) {
	}

}
