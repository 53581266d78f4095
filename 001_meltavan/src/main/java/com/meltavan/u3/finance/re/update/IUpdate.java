/*
 * Contract with one no-argument update() method, implemented by HistoryReportDataUpdator.
 */
package com.meltavan.u3.finance.re.update;

public interface IUpdate {
	void update();
}
