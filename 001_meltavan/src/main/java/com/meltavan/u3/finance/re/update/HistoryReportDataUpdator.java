/*
 * Implements IUpdate with an empty update(), so calling it changes nothing.
 */
package com.meltavan.u3.finance.re.update;

public class HistoryReportDataUpdator implements IUpdate {

	public void update() {

	}


}
