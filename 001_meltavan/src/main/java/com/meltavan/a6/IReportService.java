/*
 * Declares one operation that turns a request string into report data.
 */
package com.meltavan.a6;

public interface IReportService {
	String getReportData(String req);

}
