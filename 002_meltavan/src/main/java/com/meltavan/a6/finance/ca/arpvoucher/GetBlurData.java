/*
 * Runs a configured query and fills the grid widget "list" with its rows. setValue stores the
 * query id from the "sqlid" tag, and doSubmitAction needs that id to have been set first.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * 功能概述：模糊查询
 * 
 */
public class GetBlurData extends SqlPlugin implements SubmitListener {

	String sqlid;

	@Override
	public void setValue(String tagName, String value) {
		if ("sqlid".equals(tagName)) {

			sqlid = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		GridCommand gridCmd = new GridCommand("list");
		JsCommand jsCmd = new JsCommand();
		List<Map> list = getDbService().queryForList(sqlid, bus);
		int i = 0;
		// Rows whose cGUID is null or empty are skipped, and i counts only the kept rows so grid
		// indexes stay contiguous. For example, ids x, "", y land at indexes 0 and 1.
		for (Map gridM : list) {
			if (gridM.get("cGUID") == null || "".equals(gridM.get("cGUID"))) {
				continue;
			} else {
				gridCmd.addRow(i, gridM);
				i++;
			}
		}
		form.sendCommand(gridCmd);
	}
}
