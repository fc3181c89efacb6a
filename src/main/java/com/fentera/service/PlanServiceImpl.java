/*
 * Helpers for plan time ranges: they turn start and end strings into display labels or hour
 * numbers. savePlan sends a plan for the current operated user to the server off the main thread.
 */
package com.fentera.service;

import android.content.Context;
import android.os.AsyncTask;

import com.fentera.androidapp.R;
import com.fentera.api.json.user.PlanResult;
import com.fentera.api.request.UserRequest;
import com.fentera.po.UserAuth;

public class PlanServiceImpl implements PlanService {

	
	private Context context;

	public PlanServiceImpl(Context context){
		this.context = context;
	}
	
	@Override
	public String getDisplayTime(String startTime, String endTime) {
		// Null on either side gives a fixed zero range. Four exact start/end pairs map to
		// localized labels; anything else is shown as start-end, e.g. 10:00-11:00.
		if(startTime == null || endTime == null)
			return "00:00-00:00";
		if(startTime.equals("00:00") && endTime.equals("23:59")){
			return context.getString(R.string.str_all_day);
		}else if(startTime.equals("09:00") && endTime.equals("12:00")){
			return context.getString(R.string.str_morning);
		}else if(startTime.equals("14:00") && endTime.equals("17:00")){
			return context.getString(R.string.str_afternoon);
		}else if(startTime.equals("20:00") && endTime.equals("22:00")){
			return context.getString(R.string.str_night);
		}else{
			return startTime+"-"+endTime;
		}
	}

	@Override
	public void savePlan(final String planTo, final PlanResult userPlan) {
		// The request runs in doInBackground and its result is ignored. getUserAuth must return a
		// record there.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				AuthorizeService authorizeService = AuthorizeServiceImpl.getInstance(context);
				UserAuth auth = authorizeService.getUserAuth();
				UserRequest request = new UserRequest(context);
				request.savePlan(auth.getUserToken(), auth.getUserId()+"", planTo, userPlan);
				return null;
			}
		}.execute();
	}

	@Override
	public Integer getIntegerTime(String time) {
		// Handles whole hours only: 09:00 becomes 09 and then 9, 23:59 counts as 24, and null
		// counts as 0. A value such as 14:30 keeps its colon, and Integer.valueOf throws
		// NumberFormatException.
		if(time == null){
			return 0;
		}else if(time.equals("23:59")){
			return 24;
		}else{
			return Integer.valueOf(time.replace(":00", ""));
		}
	}

}
