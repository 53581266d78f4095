/*
 * Answers three form actions named by bus.getCurrentAction(); any other action does nothing.
 * "insertAcct" looks up the account of the chosen bank line in CM_BankLine, fills cAcctGUID and
 * locks it, then fills and locks cCurGUID when CashUtil has a currency for that account. "account"
 * does the currency step for an account picked by hand. "currency" writes CashUtil's exchange rate
 * for the currency and voucher date into iExchRate. When a lookup finds nothing, the widgets are
 * left editable for manual entry.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertAcctPlugin extends SqlPlugin implements SubmitListener {
	
	private Map<String, Object> map = new HashMap<String, Object>();

	//在XML中配置参数
	public void setValue(String name, String value) {
		map.put(name, value);
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr dbsvr = getDbService();
		String actionType = bus.getCurrentAction();
		String ct_guid = "";
		String sql = "";
		List list;
		if(actionType.equals("insertAcct")){
			Map bankLine;
			// No bank line chosen: the account is cleared on the bus and the form, and both
			// widgets are unlocked.
			if(bus.getValue("cRBankAcctNub") == null){
				bus.send("cAcctGUID", "");//科目
        		form.updateWidgetValue("cAcctGUID", "", bus);
        		form.disableWidget("cAcctGUID", false);
        		form.disableWidget("cCurGUID", false);
        		return;
        	}else{
        		sql = "select cAcctGUID from CM_BankLine where cGUID = ?";
        		list = dbsvr.getListResult(sql,new Object[]{bus.getValue("cRBankAcctNub").toString()});
        		// Only the first matching bank line is used.
        		if(list.size()>0){
        			bankLine = (Map)list.get(0);
        			// A bank line without an account clears the account widget and unlocks both
        			// widgets.
        			if(bankLine.get("cAcctGUID") == null){
        				form.updateWidgetValue("cAcctGUID", "", bus);//科目
                		form.disableWidget("cAcctGUID", false);
                		form.disableWidget("cCurGUID", false);
                		return;
        			}else{
        				String acctGUID = bankLine.get("cAcctGUID").toString();
        				bus.send("cAcctGUID", acctGUID);
        				form.updateWidgetValue("cAcctGUID", acctGUID, bus);
                		form.disableWidget("cAcctGUID", true);
    					// A null currency is turned into empty; a non-empty currency is shown and
    					// locked, while an empty one leaves cCurGUID editable.
    					if(CashUtil.getCurrency(acctGUID)==null){
    	    				ct_guid = "";
    	    			}else{
    	    				ct_guid = CashUtil.getCurrency(acctGUID);
    	    			}
    					if(!ct_guid.equals("")){
    						form.updateWidgetValue("cCurGUID", ct_guid, bus);
    						form.disableWidget("cCurGUID", true);
    					}else{
    						form.disableWidget("cCurGUID", false);
    					}
                		return;
        			}
        		}else{
        			// The bank line was not found: both widgets are unlocked and their values are
        			// left as they were.
        			form.disableWidget("cAcctGUID", false);
            		form.disableWidget("cCurGUID", false);
        			return;
        		}
        	}
		}else if(actionType.equals("account")){
			if(bus.getValue("cAcctGUID") == null ){
            	ct_guid = "";
            }else {
            	ct_guid = bus.getValue("cAcctGUID").toString();
            }
			// An empty or missing account only unlocks the currency widget.
			if(ct_guid.equals("")){
            	form.disableWidget("cCurGUID", false);
            }else{
            	String ctt_guid = "";
            	if(CashUtil.getCurrency(ct_guid)==null){
            		ctt_guid = "";
    			}else{
    				ctt_guid = CashUtil.getCurrency(ct_guid);
    			}
				if(!ctt_guid.equals("")){
					form.updateWidgetValue("cCurGUID", ctt_guid, bus);
					form.disableWidget("cCurGUID", true);
				}else{
					form.disableWidget("cCurGUID", false);
				}
            }
		}else if(actionType.equals("currency")){
			String curguid = bus.getString("cCurGUID");//币种guid	
			String dVouDate = bus.getString("dVouDate");//凭证日期
			
			// The rate depends on both the currency and the voucher date, and is written as text.
			String rate = CashUtil.getExchRate(curguid, dVouDate).toString();
			form.updateWidgetValue("iExchRate", rate);
		}
		
	}
	
}
