/*
 * Handles the submit from the material picker. It looks up the material whose GUID is in the bus
 * field cGUID and hands each matching record to the grid with id "list" through RowCmd. Records
 * fill columns by field name, and flush sends the updates to the form.
 */
package com.meltavan.a6.ftc.invoice.fetcher;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.platform.view.wtool.RowCmd;

import java.util.List;
import java.util.Map;

/**
 * 物料弹出选中回显事件
 */

public class MaterialManage extends Plugin implements SubmitListener {

	@Override
	public void setValue(String name, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String cGUID = bus.getString("cGUID");
		
		// cUnitName is an alias of cUnitGUID, and iTaxRate is cast to text.
		String sql = "select cMatCode, cMatName, cSpec,cUnitGUID,cUnitGUID as cUnitName,cast(iTaxRate AS varchar(max)) iTaxRate from CM_Material where cGUID = ?";
		List<Map> list = DbSvr.getDbService(null).getListResult(sql, new Object[] { cGUID });
		RowCmd rc = new RowCmd("list");//参数是grid的id
		if (null != list) {
			for (Map map : list) {
				rc.updateRow(map);//用于给表格设置数据，将记录的数据，赋值到对应的列字段，多个记录的话，调多次。
			}
		}
		// Flushed even when the query returns nothing.
		rc.flush(form);
		
	}

}
