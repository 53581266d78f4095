/*
 * Formats elapsed milliseconds as seconds text for debug logs; `logTime` measures from a start
 * timestamp to now.
 */
package com.meltavan.a6.finance.business.util;

import java.util.List;

import org.apache.commons.logging.Log;

public class TimeLogUtil {
	/**
	 * Milliseconds shown as seconds, e.g. start=1000 and end=3500 give " Used Time : 2.5(s)".
	 */
	public static String getUsedTime(long start, long end) {
		long time = end - start;
		String ts = (time/1000.0) + "";
		return " Used Time : " + ts + "(s)";
	}
	
	public static void logTime(Log log, long start, String msg) {
		log.debug(msg + ":" + getUsedTime(start, System.currentTimeMillis()));
	}
	
	/**
	 * Also appends a row count, with 0 for a null list, so 3 rows end in "(s) 3 (r)".
	 */
	public static String getUsedTime(long start, long end, List l) {
		long time = end - start;
		String ts = (time/1000.0) + "";
		return " Used Time : " + ts + "(s) " + (l==null ? 0 : l.size()) + " (r)";
	}
}
