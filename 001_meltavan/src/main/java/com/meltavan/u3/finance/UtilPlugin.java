/*
 * Runs one configured SQL statement when the form is submitted and reports "success" or "fail"
 * back to the form. Each entry in beforeActions is handed the message bus first, and the statement
 * is then built from that bus. The statement comes from setValue, either by the "sqlid" key or as
 * raw text under the "sql" key. If both are blank, nothing runs and no return value is set.
 */
package com.meltavan.u3.finance;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UtilPlugin extends SqlPlugin implements SubmitListener {
    private List<IBeforeAction> beforeActions = new ArrayList<IBeforeAction>();
	private String sql;
	private String sqlid;
	public void setValue(String key, String sql) {
		if ("sql".equals(key)) {
			this.sql = sql;
		}
		if ("sqlid".equals(key)) {
			this.sqlid  =sql;
		}		
	}
	
	public void doSubmitAction(AbstractForm wnd, DataMsgBus bus) {
		for(IBeforeAction action :beforeActions){
            action.doBeforeAction(bus);
        }
		DbSvr db = getDbService();
		// A non-blank sqlid takes precedence, and the early return keeps the raw sql from also
		// running.
		if (!StringUtils.isBlank(sqlid)) {
			SqlInfo sqlinfo = createSqlWithId(sqlid);
			try {
				db.execute(sqlinfo.getEso(bus));
				wnd.setReturn("success");
			} catch (Exception e) {
				wnd.setReturn("fail");
			}
			return;
		}
		if (!StringUtils.isBlank(sql)) {
			SqlInfo sqlinfo = createSql(sql);
			try {
				db.execute(sqlinfo.getEso(bus));
				wnd.setReturn("success");
			} catch (Exception e) {
				wnd.setReturn("fail");
			}
			return;			
		}
	}
}
