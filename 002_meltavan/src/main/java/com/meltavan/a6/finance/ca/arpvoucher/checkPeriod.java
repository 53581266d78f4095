/*
 * Checks and applies state changes on an other-receipt or other-payment bill in CA_OtherPayment
 * when a form submits an action: audit, reverse audit, mark as received or paid, or cancel that
 * mark. It reloads the bill row with a configured query and rejects the action with a
 * BusinessException if the row is gone or any guard fails. Otherwise it updates the row and sends
 * a success message to the form. Each handled action first requires the bill date dVouDate to fall
 * in the current cash year and period. cType only changes the wording of messages, since receipt
 * and payment write the same iPandEStatus flag.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class checkPeriod extends SqlPlugin implements SubmitListener{

	/**
	 * Takes no configuration; everything is read from the bus at submit time.
	 */
	@Override
	public void setValue(String key, String value) {
		
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The action name sets the wording of the deleted-bill message and picks the branch below;
		// only one branch can match because the name is a single value.
		String action = bus.getCurrentAction();
		String descr = null;
		if ("audit".equals(action)) {
			descr = "审核";
		} else if ("antiaudit".equals(action)) {
			descr = "反审核";
		}
		
		if ("comeMoney".equals(action)) {
			descr = "收款";
		}
		
		if ("cancelcomeMoney".equals(action)) {
			descr = "取消收款";
		}
		
		if ("paymentMoney".equals(action)) {
			descr = "付款";
		}
		
		if ("cancelpaymentMoney".equals(action)) {
			descr = "取消付款";
		}

		
		String cGUID = bus.getString("cGUID");
		String cType = bus.getString("cType");
		// cType "ar" selects the other-receipt label and receipt wording; any other value,
		// including null, selects the payment wording.
		String skfs ="";
		String ktlx="";
		if ("ar".equals(cType)) {
		      ktlx="其他收款单";
		      skfs="收款";
		    }
		    else {
		      ktlx="其他付款单";
		      skfs="付款";
		    }

		// The bill row is reloaded from the database, with query parameters filled from the bus,
		// so the checks below see the stored audit, settlement and voucher state.
		String sql = this.createSqlWithId("finance_ca_voucher.vaild").getRawSql();
		Eso eso = new SqlInfo(sql).getEso(bus);
		List list = this.getDbService().executeQuery(eso);
		if (list == null || list.size() == 0) {
			throw new BusinessException("该单据已被删除，不能进行" + descr + "操作。");
		} else {
			Map billRow = (Map)list.get(0);
			// A missing settlement flag is read as "", which every check below treats as not
			// settled.
			String ipandEStatus = (billRow.get("iPandEStatus") == null) ? "" : billRow.get("iPandEStatus").toString();
			
			String cvouno = billRow.get("cVouCode").toString();
			
			String userGuid = SecurityService.getId();
			Date now = SecurityService.getLoginDate();
			String vsta =  billRow.get("VSta").toString();
			if (action.equals("audit")) {
				boolean curDate = CashUtil.dateInPeriod(bus.getString("dVouDate"), CashUtil.getCurYear(), CashUtil.getCurPeriod());
				if (!curDate) {
					throw new BusinessException("单据的日期不在当前期间，不能审核！");
				}
				// The audit status is compared as the text the query returns, not as the 1/0 that
				// the updates write.
				if (billRow.get("iAuditStatus").toString().equals("已审核")) {
					throw new BusinessException(cvouno+ktlx+"已经审核，不能在进行审核操作！");
				}
				if(ipandEStatus.equals("1")){
					
					throw new BusinessException(cvouno+ktlx+"已经"+skfs+"，不能在进行审核操作！");
				}
				// Records the logged-in user and the login date as auditor, then runs
				// InsertDetailPlugin with the same form and bus; the detail step is reached only
				// after this update returns.
				DbSvr.getDbService(null).update("update CA_OtherPayment set iAuditStatus=1,cAuditGUID=?,dAuditDate=? where cGUID=?", new Object[]{
					userGuid, now, cGUID
				});

				InsertDetailPlugin detailPlug = new InsertDetailPlugin();
				detailPlug.doSubmitAction(form, bus);
				form.sendMessage("审核成功");
			} else if (action.equals("antiaudit")) {
				boolean curDate = CashUtil.dateInPeriod(bus.getString("dVouDate"), CashUtil.getCurYear(), CashUtil.getCurPeriod());

				if (!curDate) {
					throw new BusinessException("单据的日期不在当前期间，不能反审核！");
				}
				if (billRow.get("iAuditStatus").toString().equals("未审核")) {
					throw new BusinessException(ktlx+"未审核，不能在进行反审核操作！");
				}
				// Counts bills whose cRedGUID points at this one; any such red-reversal bill
				// blocks reversing the audit.
				int redCount = this.getDbService().getNumberResult("select count(*) from CA_OtherPayment where cRedGUID = ?", new Object[]{cGUID}).intValue();
				if(redCount>0){
					throw new BusinessException(cvouno+ktlx+"已经红冲，不能进行反审核操作！");
				}
				if(ipandEStatus.equals("1")){
					
					throw new BusinessException(cvouno+ktlx+"已经"+skfs+"，不能进行反审核操作！");
				}
				// Reversal is also refused once a voucher has been generated (VSta text) or an
				// exchange adjustment exists for the bill.
				if(vsta.equals("已生成")){
					throw new BusinessException(ktlx+"已经生成凭证，不能反审核！");
				}
				
				if (APVoucherUtil.vaildExchange(cGUID)) {
					throw new BusinessException(ktlx+"已经调汇，不能反审核！");
				}
				// Clears the auditor, audit date and audit opinion, then deletes the
				// AP_DetailAccount rows keyed by this bill.
				DbSvr.getDbService(null).update("update CA_OtherPayment set iAuditStatus=0,cAuditGUID=null,dAuditDate=null,cAuditNotion=null where cGUID=?", new Object[]{
					cGUID
				});
				DbSvr.getDbService(null).update("delete from AP_DetailAccount where cVouGUID=?", new Object[]{cGUID});
				form.sendMessage("反审核成功");
			} 
			// The settlement branches are separate ifs rather than else-ifs, but the action
			// matches at most one of them. A receipt needs an audited, unsettled bill and sets
			// iPandEStatus to 1.
			if (action.equals("comeMoney")) {
				boolean curDate = CashUtil.dateInPeriod(bus.getString("dVouDate"), CashUtil.getCurYear(), CashUtil.getCurPeriod());
				if (!curDate) {
					throw new BusinessException("单据的日期不在当前期间，不能收款！");
				}
				if (billRow.get("iAuditStatus").toString().equals("未审核")) {
					throw new BusinessException(ktlx+"未审核，不能在进行收款操作！");
				}
				if(ipandEStatus.equals("1")){
					
					throw new BusinessException(cvouno+ktlx+"已经收款，不能在进行收款操作！");
				}
				
				DbSvr.getDbService(null).update("update CA_OtherPayment set iPandEStatus=1 where cGUID=?", new Object[]{cGUID});
				form.sendMessage("收款成功");
			} 	if (action.equals("cancelcomeMoney")) {
				boolean curDate = CashUtil.dateInPeriod(bus.getString("dVouDate"), CashUtil.getCurYear(), CashUtil.getCurPeriod());
				if (!curDate) {
					throw new BusinessException("单据的日期不在当前期间，不能取消收款！");
				}
				
				// Cancelling checks only the period and that the flag is "1"; the audit status is
				// not consulted.
				if(!ipandEStatus.equals("1")){
					
					throw new BusinessException(cvouno+ktlx+"未收款，不能在进行取消收款操作！");
					
				}
				
				DbSvr.getDbService(null).update("update CA_OtherPayment set iPandEStatus=0 where cGUID=?", new Object[]{cGUID});
				form.sendMessage("取消收款成功");	

			}
			if (action.equals("paymentMoney")) {
				boolean curDate = CashUtil.dateInPeriod(bus.getString("dVouDate"), CashUtil.getCurYear(), CashUtil.getCurPeriod());
				if (!curDate) {
					throw new BusinessException("单据的日期不在当前期间，不能付款！");
				}
				if (billRow.get("iAuditStatus").toString().equals("未审核")) {
					throw new BusinessException(ktlx+"未审核，不能在进行付款操作！");
				}
				if(ipandEStatus.equals("1")){
					
					throw new BusinessException(cvouno+ktlx+"已经付款，不能在进行收付款操作！");
				}
				
				// Payment writes the same iPandEStatus flag as receipt; only the messages differ.
				DbSvr.getDbService(null).update("update CA_OtherPayment set iPandEStatus=1 where cGUID=?", new Object[]{cGUID});
				form.sendMessage("付款成功");
			} 	if (action.equals("cancelpaymentMoney")) {
				boolean curDate = CashUtil.dateInPeriod(bus.getString("dVouDate"), CashUtil.getCurYear(), CashUtil.getCurPeriod());
				if (!curDate) {
					throw new BusinessException("单据的日期不在当前期间，不能取消付款！");
				}
				
				if(!ipandEStatus.equals("1")){
					
					throw new BusinessException(cvouno+ktlx+"未付款，不能在进行收取消付款操作！");
					
				}
				
				DbSvr.getDbService(null).update("update CA_OtherPayment set iPandEStatus=0 where cGUID=?", new Object[]{cGUID});
				form.sendMessage("取消付款成功");
				
			}
			return;
		}
	}



}
