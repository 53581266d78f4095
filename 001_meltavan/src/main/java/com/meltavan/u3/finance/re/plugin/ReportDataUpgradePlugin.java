/*
 * Replaces the stored history cells of one report. It deletes every re_historycell row whose
 * cHistoryReportId is the submitted cguid, then inserts one row for each entry of the bus
 * celllist. Deleting first keeps rows from an earlier import from staying beside the new ones.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.util.DbUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportDataUpgradePlugin extends SqlPlugin implements SubmitListener {

	/**
	 * Takes no configuration, so every name and value is ignored.
	 */
	public void setValue(String name, String value) {

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// 获取报表id
		String rid = bus.getString("cguid");
		// 删除上次导入前的历史数据
		String[] ids = { "cHistoryReportId" };
		Map values = new HashMap();
		values.put("cHistoryReportId", rid);
		DbUtil.delete("re_historycell", ids, values);
		// 保存本次导入的数据
		String[] columns = { "cGUID", "cHistoryReportId", "cCellId", "cData",
				"col", "row", "sheet", "note", "formulaFlag", "formula" };
		// values is reused, so cHistoryReportId stays from above and each row overwrites the other
		// keys. Keys missing in a row become null.
		for (Map m : (List<Map>) bus.getList("celllist")) {
			// A new key per row keeps the inserted rows distinct even when a cell id repeats.
			values.put("cGUID", SimpleKey.getInstance().genKey());
			values.put("cCellId", m.get("cCellId"));
			values.put("cData", m.get("cData"));
			values.put("sheet", m.get("sheet"));
			values.put("col", m.get("col"));
			values.put("row", m.get("row"));
			values.put("note", m.get("note"));
			values.put("formula", m.get("formula"));
			values.put("formulaFlag", m.get("formulaFlag"));
			DbUtil.insert("re_historycell", columns, values);
		}
	}
}
