/*
 * Loads report grids with paged query results filtered by the user's data rights. The "search"
 * action fills grid from the report query, and "getdata" fills historygrid from the history query.
 * Form creation runs the same dispatch.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.system.security.dataright.DataService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

public class ReportSelectPlugin extends SqlPlugin implements SubmitListener, FormCreateListener {

	/**
	 * SQL ids for the two queries, set through setValue. Other keys are ignored.
	 */
	private String search;

	private String hisSearch;

	@Override
	public void setValue(String key, String value) {
		if ("rptSqlid".equals(key)) {
			search = value;
		} else if ("hisRpttSqlid".equals(key)) {
			hisSearch = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String action = bus.getCurrentAction();
		if ("search".equals(action)) {
			// The rights list is sent as param before the SQL is evaluated, so the statement can
			// read it from the bus.
			bus.send("param", DataService.getDataRightStringList("ASJQX", "cRptGUID"));
			SqlInfo sql = createSqlWithId(search);
			Eso eso = sql.getEso(bus);
			form.updateWidgetValue("grid", getDbService().executeQueryByPage(eso, bus));
		} else if ("getdata".equals(action)) {
			bus.send("param", DataService.getDataRightStringList("ASJQX", "cHisRptGUID"));
			SqlInfo sql = createSqlWithId(hisSearch);
			Eso eso = sql.getEso(bus);
			form.updateWidgetValue("historygrid", getDbService().executeQueryByPage(eso, bus));
		}
	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		// On create, the bus's current action decides which grid, if any, is loaded. Any other
		// action loads nothing.
		doSubmitAction(form, bus);
	}

}
