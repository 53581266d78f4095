package com.meltavan.u3.finance.print.plugin;

import com.meltavan.platform.print.AbstractCommonPrintPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Map;

/**
 * Print of a day book (cash or bank journal): the subclass gives the printed data, HEAD (the page
 * header values) and DETAIL (the rows).
 */
public abstract class AbstractDailyPrintPlugin extends AbstractCommonPrintPlugin {

	public abstract Map<String, Object> orgData(AbstractForm form, DataMsgBus bus);
}
