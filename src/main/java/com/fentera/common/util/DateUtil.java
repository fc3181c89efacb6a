/*
 * Formats a Date with a caller-given SimpleDateFormat pattern, building a new formatter on each
 * call so none is shared between threads.
 */
package com.fentera.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String format(Date date, String format){
		SimpleDateFormat sFormat = new SimpleDateFormat(format);
		return sFormat.format(date);
	}
}
