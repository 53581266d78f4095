/*
 * Builds a bank reconciliation balance statement when the form is submitted. It runs eight scalar
 * queries: the bank side's opening amount and period movement, the company book's opening amount
 * and period movement, and four totals of items recorded on one side only. From these it derives
 * the two adjusted balances and writes all values, the account fields and two detail grids to the
 * form. Each query comes from a SqlInfo that setValue builds from a configured id. doSubmitAction
 * uses all ten fields without null checks, so every id must be configured before the first submit.
 */
package com.meltavan.a6.finance.ca.balancesheet;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;

public class MainLoadPlugin extends SqlPlugin implements SubmitListener{
	//银行企业存款、其他银行存款科目期初数
	public SqlInfo bankInitAmountSql;
	//银行企业存款、其他银行存款科目本期发生额（借-贷）
	public SqlInfo bankAddAmountSql;
	//企业账面期初数、本期发生额（借-贷）
	public SqlInfo corpInitAmountSql;
	public SqlInfo corpAddAmountSql;
	//银行已收企未收
	public SqlInfo bankgetSql;
	//银行已付企未付
	public SqlInfo bankpaySql;
	//企业已收银行未收
	public SqlInfo corpgetSql;
	//企业已付银行未付
	public SqlInfo corppaySql;
	//银行方明细sql
	public SqlInfo bankGridSql;
	//企业方明细sql
	public SqlInfo corpGridSql;
	
	/**
	 * Parameter names must match exactly, including case. An unknown name is ignored, and
	 * repeating a name replaces the SqlInfo built earlier.
	 */
	public void setValue(String param, String value) {
		if("bankInitAmountSqlid".equals(param)) {
			this.bankInitAmountSql=createSqlWithId(value);
		} else if("bankAddAmountSqlid".equals(param)) {
			this.bankAddAmountSql=createSqlWithId(value);
		} else if("corpInitAmountSqlid".equals(param)) {
			this.corpInitAmountSql=createSqlWithId(value);
		} else if("corpAddAmountSqlid".equals(param)) {
			this.corpAddAmountSql=createSqlWithId(value);
		} else if("bankgetsqlid".equals(param)) {
			this.bankgetSql=createSqlWithId(value);
		} else if("bankpaysqlid".equals(param)) {
			this.bankpaySql=createSqlWithId(value);
		} else if("corpgetsqlid".equals(param)) {
			this.corpgetSql=createSqlWithId(value);
		} else if("corppaysqlid".equals(param)) {
			this.corppaySql=createSqlWithId(value);
		} else if("bankgridsqlid".equals(param)) {
			this.bankGridSql=createSqlWithId(value);
		} else if("corpgridsqlid".equals(param)) {
			this.corpGridSql=createSqlWithId(value);
		}
		
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		if("init".equals(dataMsgBus.getString("openMode"))){
			// In "init" mode the closing date is moved back one day and written back to the bus.
			// This happens before any SQL is built from the bus, so every later query and the
			// dClosingDate widget see the shifted date.
			dataMsgBus.send("dClosingDate", DateUtil.date2Str(DateUtil.preDay(DateUtil.str2Date(dataMsgBus.getString("dClosingDate")))));
		}
		
		Eso bankInitEso = this.bankInitAmountSql.getEso(dataMsgBus);
		// A null result is replaced with zero so that the add() calls below cannot fail. All eight
		// amounts get the same treatment.
		BigDecimal bankInitAmount = (BigDecimal)this.getDbService().exeEsoForNumber(bankInitEso);
		if(bankInitAmount == null) {
			 bankInitAmount = new BigDecimal(0);
		}
		
		Eso bankAddEso = this.bankAddAmountSql.getEso(dataMsgBus);
		BigDecimal bankAddAmount = (BigDecimal)this.getDbService().exeEsoForNumber(bankAddEso);
		if(bankAddAmount == null) {
			bankAddAmount = new BigDecimal(0);
		}
		
		// Bank balance is the opening amount plus the net movement, for example 1000 + 250 = 1250.
		BigDecimal bankBalance = bankInitAmount.add(bankAddAmount);
		
		
		Eso corpInitEso = this.corpInitAmountSql.getEso(dataMsgBus);
		BigDecimal corpInitAmount = (BigDecimal)this.getDbService().exeEsoForNumber(corpInitEso);
		if(corpInitAmount == null) {
			corpInitAmount = new BigDecimal(0);
		}
		
		Eso corpAddEso = this.corpAddAmountSql.getEso(dataMsgBus);
		BigDecimal corpAddAmount = (BigDecimal)this.getDbService().exeEsoForNumber(corpAddEso);
		if(corpAddAmount == null) {
			corpAddAmount = new BigDecimal(0);
		}
		// Book balance is built the same way from the company amounts, for example 900 + 200 =
		// 1100.
		BigDecimal corpBalance = corpInitAmount.add(corpAddAmount);
		
		//银行已收企未收
		Eso bankgetEso = this.bankgetSql.getEso(dataMsgBus);
		BigDecimal bankget=(BigDecimal)this.getDbService().exeEsoForNumber(bankgetEso);
		if(bankget==null){
			bankget=new BigDecimal(0);
		}
		
		//银行已付企未付
		Eso bankpayEso = this.bankpaySql.getEso(dataMsgBus);
		BigDecimal bankpay=(BigDecimal)this.getDbService().exeEsoForNumber(bankpayEso);
		if(bankpay==null){
			bankpay=new BigDecimal(0);
		}
		
		//企业已收银行未收
		Eso corpgetEso = this.corpgetSql.getEso(dataMsgBus);
		BigDecimal corpget=(BigDecimal)this.getDbService().exeEsoForNumber(corpgetEso);
		if(corpget==null){
			corpget=new BigDecimal(0);
		}
		//企业已付银行未付
		Eso corppayEso = this.corppaySql.getEso(dataMsgBus);
		BigDecimal corppay=(BigDecimal)this.getDbService().exeEsoForNumber(corppayEso);
		if(corppay==null){
			corppay=new BigDecimal(0);
		}
		
		//银行调节后余额
		BigDecimal bankAfterAdjust=bankBalance.add(corpget).subtract(corppay);
		//企业调节后余额
		BigDecimal corpAfterAdjust=corpBalance.add(bankget).subtract(bankpay);
		
		//更新界面银行存款余额
		form.updateWidgetValue("iBankAmount", bankBalance);
		//更新界面企业账面余额
		form.updateWidgetValue("iCorpAmount", corpBalance);
		// The four unmatched-item totals are shown under widget names equal to their variable
		// names.
		form.updateWidgetValue("bankget", bankget);
		form.updateWidgetValue("bankpay", bankpay);
		form.updateWidgetValue("corpget", corpget);
		form.updateWidgetValue("corppay", corppay);
		form.updateWidgetValue("iBankAfterAdjust", bankAfterAdjust);
		form.updateWidgetValue("iCorpAfterAdjust", corpAfterAdjust);
		
		//账户信息
		form.updateWidgetValue("cBankAcctGUID", dataMsgBus.getString("cBankAcctGUID"));
		form.updateWidgetValue("cAccountGUID", dataMsgBus.getString("cAccountGUID"));
		form.updateWidgetValue("currency", dataMsgBus.getString("currency"));
		form.updateWidgetValue("dClosingDate", dataMsgBus.getString("dClosingDate"));
		
		// The two grids receive the full row lists from the detail queries, which run last with
		// the same bus values.
		Eso bankGridEso = bankGridSql.getEso(dataMsgBus);
		form.updateWidgetValue("bankGrid", this.getDbService().executeQuery(bankGridEso));
		
		Eso corpGridEso = corpGridSql.getEso(dataMsgBus);
		form.updateWidgetValue("corpGrid", this.getDbService().executeQuery(corpGridEso));
	}

}
