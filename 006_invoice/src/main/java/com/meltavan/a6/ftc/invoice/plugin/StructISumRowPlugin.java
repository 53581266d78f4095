/*
 * Blanks the iqtyp and iamtp cells of the summary row, because totalling per-row shares gives no
 * useful figure. All other summary columns pass through unchanged.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.ISumRow;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Map;

public class StructISumRowPlugin implements ISumRow{

	@Override
	public Map doResult(AbstractForm form, DataMsgBus bus, SqlInfo querySql,
			Map sumRow) {
		sumRow.put("iqtyp", null);
		sumRow.put("iamtp", null);
		return sumRow;
	}

}
