/*
 * Validates and normalises an input invoice before it is saved; beforeSave does all the work and
 * the other HI hooks do nothing. It works out the accounting period, then refuses the save if that
 * period is already summarised, if the invoice number belongs to another row, or if the amount
 * signs don't fit the red or blue type. It then trims the code fields and rounds the amounts to
 * the preference precisions. tableName and db are fields shared with the private checks, so
 * beforeSave must set them before any check runs.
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
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * 输入发票保存校验
 *
 */
@Deprecated
public class InvoiceBeforeSavePlugin extends SqlPlugin implements HI {

	private String tableName;
	private DbSvr db;
	
	/**
	 * The empty hooks satisfy the HI interface; beforeDo returning true lets the action go ahead.
	 */
	public void afterBatchDelete(AbstractForm form, DataMsgBus bus) {
	}

	public void afterDelete(AbstractForm form, DataMsgBus bus) {
		
	}

	public void afterDo(AbstractForm form, DataMsgBus bus) {
		
	}

	public void afterLoad(AbstractForm form, DataMsgBus bus) {
		
	}

	public void afterSave(AbstractForm form, DataMsgBus bus) {
		
	}

	public void beforeDelete(AbstractForm form, DataMsgBus bus) {
		
	}

	public boolean beforeDo(AbstractForm form, DataMsgBus bus) {
		return true;
	}

	@SuppressWarnings("unchecked")
	public void beforeSave(AbstractForm form, DataMsgBus bus) {
		// The checks read these two fields, so they must be assigned before checkSum or
		// checkInvoiceCode is called.
		tableName = form.getAttribute("H1");
		db = getDbService();
		String time = null;
		// 从是否反算税额界面传过来的 发票校验时间
		if (bus.get("iCheckTime") != null) {
			time = bus.getString("iCheckTime");
		} else {
			// 用保存的数据填充要查询的时间
			time = bus.getString("dInvoiceDate");
		}

		// A null or empty period map stops the save. A valid map is pushed back onto the bus so
		// its iYear and iMonth travel with the saved record.
		Map timeMap = Util.getTimeMap(db, time);
		if (timeMap == null || timeMap.isEmpty()) {
			throw new CodeException("ftcVaInvoiceException.invoiceComTimeException");
		}
		bus.sendout(timeMap);
		// 检查是否汇总过
		checkSum(timeMap.get("iYear"), timeMap.get("iMonth"));
		//重复发票号码
		checkInvoiceCode(Util.trimStr(bus.getString("cInvoiceCode")), bus.getString("cGUID"));
		// 检查是否红字发票
		checkRed(bus.getString("iRedInvo"), bus.getString("iNTaxAmount"),
				bus.getString("iTaxAmount"));

		// Trimming happens after checkInvoiceCode, which is given the trimmed invoice number
		// directly.
		bus.send("cCode", Util.trimStr(bus.getString("cCode")));
		bus.send("cInvoiceCode", Util.trimStr(bus.getString("cInvoiceCode")));
		bus.send("cSupTaxNo", Util.trimStr(bus.getString("cSupTaxNo")));
		bus.send("cCustTaxNo", Util.trimStr(bus.getString("cCustTaxNo")));

		// 处理精度问题，只统一处理三个字段的，一个不够的但也不能要，毕竟没办法分摊了
		int GL_Param_CurrDecLen = Integer
				.parseInt(ObjectUtils.toString(Prefer.get("GL_Param_CurrDecLen"),
						"2")); // 货币精度
		// ObjectUtils.toString gives "2" when the preference is missing, so each precision
		// defaults to two decimals.
		int A6_TX_TaxAmtDecLen = Integer
				.parseInt(ObjectUtils.toString(Prefer.get("A6_TX_TaxAmtDecLen"), "2")); // 税额精度
		int A6_TX_TaxRateDecLen = Integer
				.parseInt(ObjectUtils.toString(Prefer.get("A6_TX_TaxAmtDecLen"), "2")); // 税率精度
		// HALF_UP rounding: with precision 2, "100.125" becomes 100.13 and "100.124" becomes
		// 100.12.
		BigDecimal iNTaxAmount = new BigDecimal(bus.getString("iNTaxAmount")).setScale(
				GL_Param_CurrDecLen, BigDecimal.ROUND_HALF_UP);
		BigDecimal iTaxRate = new BigDecimal(bus.getString("iTaxRate")).setScale(
				A6_TX_TaxRateDecLen, BigDecimal.ROUND_HALF_UP);
		BigDecimal iTaxAmount = new BigDecimal(bus.getString("iTaxAmount")).setScale(
				A6_TX_TaxAmtDecLen, BigDecimal.ROUND_HALF_UP);
		// The rounded BigDecimals replace the raw strings on the bus, so the save writes the
		// rounded values.
		bus.send("iNTaxAmount", iNTaxAmount);
		bus.send("iTaxRate", iTaxRate);
		bus.send("iTaxAmount", iTaxAmount);

	}

	public void onNew(AbstractForm form, DataMsgBus bus) {
		
	}

	private void checkInvoiceCode(String cInvoiceCode, String cGUID) {
		
		// Only one GUID is fetched for the invoice number. The save is refused if a row exists and
		// the record is new (cGUID null) or the row is a different record. Editing an invoice
		// finds its own GUID and passes.
		String dbGUID = db.getStringResult("select top 1 cGUID from "+tableName+" where cInvoiceCode = ?", 
				new Object[]{cInvoiceCode});
		
		if((dbGUID!=null&&cGUID==null)||(dbGUID!=null&&!dbGUID.equals(cGUID)))
			throw new CodeException("ftcVaInvoiceException.invoiceReCodeException");
	}

	private void checkSum(Object iYear, Object iMonth) {
		// Any row in the same year and month that already has a non-empty cSumOutVATID means the
		// period is summarised, and the save is refused.
		Number n = db.getNumberResult("select count(1) from "+tableName+" where iYear = ? and iMonth = ? and cSumOutVATID is not null and cSumOutVATID !=''", new Object[]{iYear, iMonth});
		if(n.intValue() > 0) throw new CodeException("ftcVaInvoiceException.invoiceHasSumException");
	}

	private void checkRed(String iRedInvo, String iNTaxAmount,
			String iTaxAmount) {
		
		// Red invoices ("1") need a negative net amount and a tax that is not positive. Blue
		// invoices need a positive net amount and a tax that is not negative. For example, a blue
		// invoice with net 100 and tax 0 passes, and a red one with net 0 fails.
		BigDecimal NTaxAmount = new BigDecimal(iNTaxAmount);
		BigDecimal TaxAmount = new BigDecimal(iTaxAmount);
		
		if(iRedInvo.equals("1")){
			if(NTaxAmount.compareTo(BigDecimal.ZERO) >= 0 || TaxAmount.compareTo(BigDecimal.ZERO) > 0){
				throw new CodeException("ftcVaInvoiceException.invoiceRedInvTaxException");
			}			
		}else{
			if(NTaxAmount.compareTo(BigDecimal.ZERO) <= 0 || TaxAmount.compareTo(BigDecimal.ZERO) < 0){
				throw new CodeException("ftcVaInvoiceException.invoiceBluInvTaxException");
			}			
		}
		
	}
}
