/*
 * Supplies dropdown options for the grid's opposite-account columns and remembers which voucher
 * line they belong to. A submit stores the bus's "cvoulineguid" in the session. A later getOptions
 * call reads it back and asks VoucherService.getOppData for the list named by "gridColName". The
 * submit must therefore come first, or the lookup uses whatever guid the session already held,
 * possibly null.
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import com.meltavan.a6.finance.gl.cashflowoppacct.service.VoucherService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * 动态信息查询(grid中显示对方科目信息)
 *
 */
public class DynamComColPlugin extends SqlPlugin implements ValueInf, SelectOptionGetter, SubmitListener {
	
    private String sql = "";
    
    @Override
    public void setValue(String key, String value) {
        if("sql".equalsIgnoreCase(key)) {
            this.sql = value;
        }   
    }
    
    @Override
    public List<Map> getOptions(DataMsgBus bus) {
    	VoucherService voucherService = new VoucherService();
    	String gridColName = bus.getString("gridColName");
    	// gridColName picks which opposite-side list the service returns for this dropdown.
    	// The line guid of the last submit is kept in the user's session.
    	return voucherService.getOppData((String) SessUtil.getAttribute("cvoulineguid"),gridColName);		
    }

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// This overwrites any guid saved earlier in the same session, so later option lists follow
		// the most recent submit.
		SessUtil.setAttribute("cvoulineguid", bus.getString("cvoulineguid"));		
	}
}
