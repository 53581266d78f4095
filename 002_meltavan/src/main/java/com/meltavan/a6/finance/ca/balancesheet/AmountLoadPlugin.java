/*
 * Fills the four unreconciled-amount widgets on the bank balance sheet form from two configured
 * sum queries, whose parameters come from the bus. Only the first row of each query is read, and a
 * null debit or credit total counts as 0. An empty result leaves that query's widgets unchanged.
 * The first query fills bankget and bankpay in an order set by the balance direction, and the
 * second fills corpget and corppay directly.
 */
package com.meltavan.a6.finance.ca.balancesheet;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class AmountLoadPlugin extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
			String iBalanceDir = bus.getString("iBalanceDir");//余额方向
			
			
			String sql = this.createSqlWithId("finance_ca_balancesheet.corpNotArrivalAmount").getRawSql();
			Eso eso = new SqlInfo(sql).getEso(bus);
			List<Map<String, Object>> datalist = this.getDbService().executeQuery(eso);
			if(datalist!= null&&!datalist.isEmpty()){
			Map<String, Object> data = datalist.get(0);
			
			String iDebitAMT_F = data.get("iDebitAMT_F") == null ? "0" : data.get("iDebitAMT_F").toString();//本币借方合计
			String iCreditAMT_F = data.get("iCreditAMT_F") == null ? "0" : data.get("iCreditAMT_F").toString();//本币贷方合计
			Object objiDebitAMT_F=iDebitAMT_F;
			Object objiCreditAMT_F=iCreditAMT_F;
			// The totals arrive as text and must parse as decimals, or new BigDecimal throws
			// NumberFormatException.
			BigDecimal debitAmt = new BigDecimal(objiDebitAMT_F.toString());
			BigDecimal creditAmt = new BigDecimal(objiCreditAMT_F.toString());
			// With direction "1", a debit of 500 and a credit of 200 give bankget 500 and bankpay
			// 200; with "-1" they swap to 200 and 500; any other direction leaves both widgets
			// untouched.
			if("1".equals(iBalanceDir)){//借方
				form.updateWidgetValue("bankget", debitAmt);
				form.updateWidgetValue("bankpay", creditAmt);
			}else if("-1".equals(iBalanceDir)){//贷方
				form.updateWidgetValue("bankget", creditAmt);
				form.updateWidgetValue("bankpay", debitAmt);
			}
			
		}
			
			//银行未达
			
			String bankNotArrival = this.createSqlWithId("finance_ca_balancesheet.bankNotArrivalAmount").getRawSql();
			Eso bankNotArrivaleso = new SqlInfo(bankNotArrival).getEso(bus);
			List<Map<String, Object>> datalist1 = this.getDbService().executeQuery(bankNotArrivaleso);
			if(datalist1!= null&&!datalist1.isEmpty()){
			Map<String, Object> data1 = datalist1.get(0);
			
			String iDebitAMT_F = data1.get("iDebitAMT_F") == null ? "0" : data1.get("iDebitAMT_F").toString();//本币借方合计
			String iCreditAMT_F = data1.get("iCreditAMT_F") == null ? "0" : data1.get("iCreditAMT_F").toString();//本币贷方合计
			Object objiDebitAMT_F=iDebitAMT_F;
			Object objiCreditAMT_F=iCreditAMT_F;
			BigDecimal debitAmt = new BigDecimal(objiDebitAMT_F.toString());
			BigDecimal creditAmt = new BigDecimal(objiCreditAMT_F.toString());
			// These widgets ignore the balance direction: debit always goes to corpget and credit
			// to corppay.
			form.updateWidgetValue("corpget", debitAmt);
			form.updateWidgetValue("corppay", creditAmt);
			}
	}

}
