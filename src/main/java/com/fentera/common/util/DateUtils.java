/*
 * Turns the current time or an epoch-millisecond value into display strings: a Chinese weekday
 * character, a Monday-based weekday index, a Chinese year-month-day date, a timestamp shortened to
 * 今天 plus hours and minutes when it falls on today, and a dotted date. Every method builds its own
 * Calendar and SimpleDateFormat in the default time zone and locale, so nothing is shared between
 * calls.
 */
package com.fentera.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is Saturday.
	 */
	private static final String[] week = {"日","一","二","三","四","五","六"};
	public static String getToday(){
    	Date today = new Date();
    	Calendar c = Calendar.getInstance();
        c.setTime(today);
        return week[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
	public static int getTodayInt(){
    	Date today = new Date();
    	Calendar c = Calendar.getInstance();
        c.setTime(today);
        int t = -1;
        // Remaps Calendar's Sunday=1 through Saturday=7 to a Monday-first index: Monday gives 0,
        // Saturday gives 5 and Sunday gives 6.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			t = 6;
			break;
		case 2:
			t = 0;
			break;
		case 3:
			t = 1;
			break;
		case 4:
			t = 2;
			break;
		case 5:
			t = 3;
			break;
		case 6:
			t = 4;
			break;
		case 7:
			t = 5;
			break;
		default:
			break;
		}
        return t;
	}
    public static String getTodayYYR(){
    	Date today = new Date();
    	// M and d add no zero padding, so the fifth day of a month shows as 5日.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
    	return format.format(today);
	}
    public static String getYMDMS(long time){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = format.format(date);
        // With the pattern yyyy-MM-dd HH:mm:ss, characters 0 to 9 are the date, and characters 10
        // to 15 are a space plus HH:mm, so the seconds are dropped.
        String head = result.substring(0, 10);
        String end = result.substring(10, 16);
        Date today = new Date();
        String d = format.format(today);
        // Only the date parts are compared: a timestamp from today at 14:05:33 becomes 今天 followed
        // by " 14:05" with the leading space kept, while any other day keeps the full yyyy-MM-dd
        // HH:mm:ss text including seconds.
        if (d.substring(0, 10).equals(head)) {
            result = "今天" + end;
        }
        return result;
    }

    public static String getYYMMDD(long time){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Date date = calendar.getTime();
        // MM and dd are zero-padded, so the fifth day of the third month shows as .03.05 after the
        // four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        String result = format.format(date);
        return result;
    }
}
