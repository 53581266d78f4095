/*
 * Fills a detail row from the material table. The trigger field holds a material GUID, and one
 * CM_Material record is merged into the row: code, name, spec, unit, and tax rate cast to text.
 * cUnitName receives the same unit GUID as cUnitGUID.
 */
package com.meltavan.a6.ftc.invoice.fetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.template.bill.plugin.DRI;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.wtool.RowCmd;

import java.util.Map;

/**
 * 销项发票明细物料值获取
 */
public class MaterialFetcher extends DRI {
	
	public void fillRow(AbstractForm form, DataMsgBus bus, RowCmd cmd, Map<String, Object> row) {
		// 取触发字段的值（物料GUID）
		String onFieldValue = getOnFieldValue(bus);
		String sql = "select cMatCode, cMatName, cSpec,cUnitGUID,cUnitGUID cUnitName,cast(iTaxRate AS varchar(max)) iTaxRate from CM_Material where cGUID = ?";
		Map<String, Object> map = DbSvr.getDbService(null).getOneRecorder(sql, new Object[] { onFieldValue });
		cmd.flush(form);
		row.putAll(map);
	}
}
