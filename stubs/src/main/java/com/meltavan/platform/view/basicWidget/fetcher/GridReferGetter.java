/*
 * Stand-in for the platform's interface of a grid cell's reference: getAcSql gives the SQL of the
 * pick list, getReferContent fills the row's cells for a chosen code (through the GridCommand) and
 * returns the script for the browser.
 */
package com.meltavan.platform.view.basicWidget.fetcher;

import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

public interface GridReferGetter {
    Object getReferContent(GridCommand command, DataMsgBus bus);

    String getAcSql(DataMsgBus bus);
}
