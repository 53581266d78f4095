/*
 * On submit, turns a comma-separated list of payment GUIDs from the bus into a quoted SQL IN list
 * and reads those rows from AP_Payment with their settle mode. In the A3 version the exchange rate
 * is worked out in the query; otherwise it is read from the payment. Each row then becomes one
 * cash-statement map. AP rows are booked on the credit side and AR rows on the debit side, each
 * with its period, counter account, creator and currency precision. The whole list is pushed into
 * the "grid" widget in one update.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.ca.common.Abbreviate;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.business.ap.voucher.util.AcctUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 底层插件，生单
 */
public class VoubuildPlugin extends SqlPlugin implements SubmitListener {

	/**
	 * Discards every key and value; this plugin reads all of its input from the bus in
	 * doSubmitAction.
	 */
	public void setValue(String key, String value) {

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String cGUIDS = bus.getString("cGUIDS");
		// When cGUIDS is null or blank nothing is queried, and the grid widget is left as it was.
		if (StringUtils.isNotBlank(cGUIDS)) {
			String[] arr = cGUIDS.split(",");
			String cGUIDSS="";
			for (int i = 0; i < arr.length; i++) {
				// 单引号转义，防止拼接进 SQL 时被截断
				cGUIDSS = cGUIDSS+"'"+ arr[i].replace("'", "''")+"'"+",";
			}
			// Drops the trailing comma; for example input "g1,g2" builds "'g1','g2'," and becomes
			// 'g1','g2'.
			cGUIDSS = cGUIDSS.substring(0,cGUIDSS.length()-1);
			String sql = "";
			// In A3 the rate is the newest GL_ExchangRate entry (latest dCurDate) for the currency
			// of the cash account mapped to the payment's settle mode, limited to the CA
			// subsystem's current year and month in CO_SysInit, and 1 when no such currency joins.
			// A settle mode whose AP_AcctSetLine account is missing or the text 'null' falls back
			// to the AcctSet00 line's account. Only accounts with iCash=1 and an initialised cash
			// balance take part.
			if (Abbreviate.getVersion().equals("A3")) {
			    sql = "select ap.cGUID,ap.cVouCode,convert(varchar(10),ap.dVouDate,120) dVouDate,ap.cAcctGUID,ap.cCurGUID,ap.cVouTypeGUID "
			    + ",case when glc.cGUID is null then 1 "
			    + "   else (select top 1 exRate.iCurRate from GL_ExchangRate exRate "
			    + "	where exRate.cCurGUID=glc.cGUID "
			    + "  and exRate.iYear=(select iYear from CO_SysInit where cSubSysCode='CA') "
			    + "  and exRate.iMonth=(select iMonth from CO_SysInit where cSubSysCode='CA') "
			    + "  order by exRate.dCurDate desc) "
			    + "  end iExchRate, "
			    + "ap.iPayAMT_F,ap.iPayAMT,ap.iStatus ,ap.cFlag "
			    + ",ap.cSupGUID ,ap.cOrgCode"
			    + ",b.cGUID cSettleModeGUID, ap.cRemark "
			    + "from AP_Payment ap left join CA_SettleMode b on b.cGUID=ap.cSettleTypeGUID "
			    + "join ( select cCurrentGUID, cSettleAcctGUID from ( "
			    + "select t.cCurrentGUID , "
			    + "case when t.cSettleAcctGUID='null' then (select cSettleAcctGUID from AP_AcctSetLine where cCurrentType='AcctSet00') "
			    + "when t.cSettleAcctGUID is null then (select cSettleAcctGUID from AP_AcctSetLine where cCurrentType='AcctSet00') "
			    + "else t.cSettleAcctGUID "
			    + "end cSettleAcctGUID from "
			    + "(select mod.cGUID cCurrentGUID, setLine.cSettleAcctGUID from CA_SettleMode mod "
	            + "left join AP_AcctSetLine setLine on mod.cGUID=setLine.cCurrentGUID) t "
	            + ") t1 "
	            + "join GL_Account acct on acct.cGUID=t1.cSettleAcctGUID "
	            + "join CA_CashBalance cash on cash.cAccountGUID=t1.cSettleAcctGUID "
	            + "where acct.iCash=1 and cash.iInitFlag=1  "
	            + ") cashInfo "
	            + "on cashInfo.cCurrentGUID=ap.cSettleTypeGUID "
	            + "or cashInfo.cCurrentGUID is null "
	            + "left join GL_Account gl on gl.cGUID=cashInfo.cSettleAcctGUID "
	            + "left join GL_Currency glc on glc.cGUID=gl.cCurGUID "
			    + "where ap.cGUID in ("+cGUIDSS+")";
			}else{
    			// Outside A3 the exchange rate and foreign amount come straight from the
    			// AP_Payment columns.
    			sql = "select ap.cGUID,ap.cVouCode,convert(varchar(10),ap.dVouDate,120) dVouDate,ap.cAcctGUID,ap.cCurGUID,ap.cVouTypeGUID"
    				+",ap.iExchRate,ap.iPayAMT_F,ap.iPayAMT,ap.iStatus ,ap.cFlag"
    				+",ap.cSupGUID ,ap.cOrgCode"
    				+",b.cGUID cSettleModeGUID, ap.cRemark"
    				+" from AP_Payment ap left join CA_SettleMode b on b.cGUID=ap.cSettleTypeGUID where ap.cGUID in ("+cGUIDSS+")";							
			}
			Eso eso = new SqlInfo(sql).getEso(bus);
			List list = getDbService(null).executeQuery(eso);
			List dateList = null;
			// A null result leaves the grid untouched, while an empty result still pushes an empty
			// list to it.
			if (list != null) {
				dateList = new ArrayList();
				for (Object obj : list) {
					Map<String, Object> record = (Map<String, Object>) obj;
					String cGUID = (String) record.get("cGUID");
					String cVouCode = (String) record.get("cVouCode");
					// Null columns are turned into empty strings, so the later put calls store ""
					// rather than null for these fields.
					String dVouDate = record.get("dVouDate")== null?"":record.get("dVouDate").toString();
					String cAcctGUID = record.get("cAcctGUID")== null?"":record.get("cAcctGUID").toString();
					String cCurGUID = record.get("cCurGUID")== null?"":record.get("cCurGUID").toString();
					String iExchRate = record.get("iExchRate")== null?"":record.get("iExchRate").toString();
					// A missing rate is stored as null in iExchRate, not as zero.
					BigDecimal exchRate = StringUtils.isEmpty(iExchRate) ? null : new BigDecimal(iExchRate);
					String iPayAMT = record.get("iPayAMT")== null?"":record.get("iPayAMT").toString();
					BigDecimal payAMT = new BigDecimal(iPayAMT);
					String iPayAMT_F = null;
					BigDecimal payAMT_F = null;
					Map m = new HashMap();
					// In A3 the foreign amount is set equal to the local amount, and the query's
					// iPayAMT_F column is not read.
					if (Abbreviate.getVersion().equals("A3")) {
						payAMT_F = payAMT;
					}else{
						iPayAMT_F = record.get("iPayAMT_F")== null?"":record.get("iPayAMT_F").toString();
						payAMT_F = new BigDecimal(iPayAMT_F);
					}
					String cFlag = (String) record.get("cFlag");
					String cSupGUID = record.get("cSupGUID").toString();
					String cOrgCode = (String) record.get("cOrgCode");
					String cSettleModeGUID = (String) record.get("cSettleModeGUID");
					String cBankAcctNub = (String) record.get("cBankAcctNub");
					String cRemark = record.get("cRemark") == null ? "单据生成日记账" : record.get("cRemark").toString();
					// VoucherImportPlugin sets iDataSource to "1" for imported vouchers, so "2"
					// sets these rows apart from imported ones; every row starts with iStatus "0".
					String iDataSource = "2";
					String iInitFlag = "2";
					String cVouTypeID = cFlag;
					String iDCDir = "";
					String iStatus = "0";
					String cVouTypeGUID = "";

					// An AP payment is a credit entry: direction -1, both amounts in the credit
					// and total fields, debit fields "0". The counter account is the supplier's
					// payable account for this currency.
					if (cFlag.equals("AP")) {
						cVouTypeGUID = AcctUtil.getApAcct(cSupGUID, cCurGUID); // 供应商的应付账
						cVouTypeID = "082";
						iDCDir = "-1";
						m.put("iAmountJF", "0");
						m.put("iAmountJF_F", "0");
						m.put("iAmountDF", payAMT);
						m.put("iAmountDF_F", payAMT_F);
						m.put("iAmount_F", payAMT_F);
						m.put("iAmount", payAMT);
					}
					
					// AR mirrors AP on the debit side with direction 1. When cFlag is neither
					// value, cVouTypeID keeps the flag, iDCDir and cVouTypeGUID stay "", and no
					// amount keys are put.
					if (cFlag.equals("AR")) {
						cVouTypeGUID = AcctUtil.getArAcct(cSupGUID, cCurGUID); // 供应商的应收账 
						cVouTypeID = "087";
						iDCDir = "1";
						m.put("iAmountJF", payAMT);
						m.put("iAmountJF_F", payAMT_F);
						m.put("iAmountDF", "0");
						m.put("iAmountDF_F", "0");
						m.put("iAmount_F", payAMT_F);
						m.put("iAmount", payAMT);
					}
					
					String GUID = SecurityService.getId();
					// The year and period come from the document date, not from the login period;
					// the map's keys are read in lower case.
					Map DatePeriod = CashUtil.getPeriodByDate(dVouDate);
					int iYear = Integer.parseInt(DatePeriod.get("iyear").toString());
					int iMonth = Integer.parseInt(DatePeriod.get("imonth").toString());
					
					
					// Looks up the name of the counter account chosen above; for a flag other than
					// AP or AR the GUID is "".
					String sql1 = "select cName from GL_Account where cGUID='" + cVouTypeGUID + "'";
					eso = new SqlInfo(sql1).getEso(bus);
					String cName = getDbService().exeEsoForString(eso);
					

					m.put("iYear", iYear);
					m.put("iPeriod", iMonth);
					m.put("cBankAcctGUID", cBankAcctNub);
					m.put("cVouGUID", cGUID);// 单据的主表GUID
					m.put("dDate", dVouDate);
					m.put("dVouDate", dVouDate);
					m.put("cVouCode", cVouCode);// 单据号
					m.put("cToAcctRefer", cName);// 对应科目
					m.put("cToAcctGUID", cVouTypeGUID);// 主表科目
					m.put("cCreatorGUID", GUID);// 制单人
					m.put("iDataSource", iDataSource); // 数据来源
					m.put("iInitFlag", iInitFlag); // 是否期初
					m.put("iDCDir", iDCDir); // 借贷方向
					m.put("cCurGUID", cCurGUID); // 币种
					m.put("cAccoutGUID", cAcctGUID); // 账户
					m.put("iExchRate", exchRate); // 汇率
					m.put("cSummary", cRemark); // 摘要	
					m.put("cSettleModeGUID", cSettleModeGUID); // 结算方式ID	
					m.put("cSettleNo", cOrgCode); // 凭证号
					m.put("cVouTypeID", cVouTypeID); // 凭证类别
					m.put("iStatus",iStatus);	//流转状态	
					// Decimal precision is looked up separately for each row's currency.
					m.put("iPrecision", CashUtil.getPrecision(cCurGUID));
					
					dateList.add(m);
					// Runs once per record, so after the loop the cAccountGUID widget holds the
					// last row's account.
					form.updateWidgetValue("cAccountGUID", record.get("cAcctGUID"));
				}
				form.updateWidgetValue("grid", dateList);
			}
		}
	}
}
