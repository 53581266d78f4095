package com.meltavan.u3Common.busutil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time measuring helpers.
 */
public class DateUtil {

	/** Milliseconds from begin to end. */
	public static long getDistance(Date begin, Date end) {
		return end.getTime() - begin.getTime();
	}

	/** The current time as yyyy-MM-dd HH:mm:ss.SSS. */
	public static String getCurrTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
