/*
 * Applies audit and anti-audit actions to a CA_OtherPayment record. It writes to the database and
 * mirrors the same values into the form widgets. The current user id and login date come from
 * SecurityService. Actions other than the two handled leave both the record and the form
 * unchanged.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Date;

public class CheckUpdate extends SqlPlugin implements SubmitListener{

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String currentAction=bus.getCurrentAction();
		String cGUID=bus.getString("cGUID");
		String auditorId=SecurityService.getId();
		Date dAuditDate=SecurityService.getLoginDate();
		// Auditing sets the status to 1 and records the auditor and login date.
		if(currentAction.equals("auditupdate")){
			DbSvr.getDbService(null).update("update CA_OtherPayment set iAuditStatus=1,cAuditGUID=?,dAuditDate=? where cGUID=?",new Object[]{auditorId,dAuditDate,cGUID});
			form.updateWidgetValue("iAuditStatus", 1);
			form.updateWidgetValue("cAuditGUID", auditorId);
			form.updateWidgetValue("dAuditDate", dAuditDate);
		}else if(currentAction.equals("antiauditupdate")){
			// Anti-audit resets the status to 0 and clears the auditor, the audit date and the
			// audit opinion column.
			DbSvr.getDbService(null).update("update CA_OtherPayment set iAuditStatus=0,cAuditGUID=null,dAuditDate=null,cAuditNotion=null where cGUID=?",new Object[]{cGUID});
			form.updateWidgetValue("iAuditStatus", 0);
			form.updateWidgetValue("cAuditGUID", null);
			form.updateWidgetValue("dAuditDate", null);
		}
	}
	@Override
	public void setValue(String key, String value) {
		
	}

}
