/*
 * Tells whether a date falls before the start of the current day.
 */
package com.fentera.common.helper;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

	/**
	 * 判断日期是否早于今天，如果早于则返回true,否则返回false.
	 */
	public static boolean checkIsBeforeToday(Date targetDate){
		boolean isBefore=false;
		Date date=new Date();
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		String d=format.format(date);
		try{
			// Formatting then parsing yyyy-MM-dd truncates now to 00:00, so any time earlier today
			// is not "before"; yesterday 23:59 gives true. A parse failure is logged and returns
			// false.
			date=format.parse(d);
			Calendar c=Calendar.getInstance();
			c.setTime(date);
			long today=c.getTimeInMillis();
			c.setTime(targetDate);
			long current=c.getTimeInMillis();
			if(current<today){
				isBefore=true;
			}
		}catch(Exception e){
			Log.e("Exception:",e.toString());
		}
		return isBefore;
	}
}
