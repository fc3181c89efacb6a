/*
 * Lets the user pick a start and end hour for one training solution and saves them to the server.
 * The solution is found by id in the UserPlanResult passed in the intent, and its configured times
 * seed two hour pickers. The pickers start hidden behind text labels, and tapping a label shows
 * its picker. onValueChange keeps start strictly below end while either picker moves. onSubmit
 * writes both hours back into the solution, sends the plan update and, on success, returns the
 * updated UserPlanResult as the activity result.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.training.TrainingSolution;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.PlanService;
import com.fentera.service.PlanServiceImpl;

import net.simonvt.numberpicker.NumberPicker;

public class TrainingPlanTimeUDefineActivity extends BaseActivity implements
		NumberPicker.OnValueChangeListener {

	/**
	 * Picker values are hour indexes: start covers 0..23 and end goes up to 24, which is shown as
	 * "23:59".
	 */
	private NumberPicker npStartTime, npEndTime;
	private Integer iStartTime, iEndTime;
	private String userId;
	
	private TextView tvStartTime, tvEndTime;
	
	private UserPlanResult userPlan;
	private TrainingSolution solution;
	
	private int week;
	private int targetId;
	private PlanService planService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_plan_time_udefine);
		planService = new PlanServiceImpl(this);
		// Both extras default to -1 when absent and are passed unchanged to updatePlan in
		// onSubmit.
		week = getIntent().getIntExtra("week", -1);
		targetId = getIntent().getIntExtra("targetId", -1);
		init();
		bind();

	}

	/**
	 * Must run after planService is set in onCreate, since it converts the configured times
	 * through it; bind then relies on the fields assigned here.
	 */
	private void init() {
		userId = getIntent().getStringExtra("userId");
		userPlan = (UserPlanResult) getIntent().getSerializableExtra("userPlan");
		int solutionId = getIntent().getIntExtra("solutionId", 0);
		solution = userPlan.getSolutionById(solutionId);
		
		npStartTime = (NumberPicker) findViewById(R.id.npStartTime);
		npEndTime = (NumberPicker) findViewById(R.id.npEndTime);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		iStartTime = planService.getIntegerTime(solution.getConfig().getStartTime());
		if(solution.getConfig().getEndTime().equals("23:59")) {
			solution.getConfig().setEndTime("23:59");
		}
		iEndTime = planService.getIntegerTime(solution.getConfig().getEndTime());
		init(npStartTime, 0, 23, iStartTime);
		// The converted start time is the end picker's lower bound, e.g. a start of 9 gives an end
		// range of 10..24, so 15 labels from "10:00" to "23:59".
		init(npEndTime, iStartTime + 1, 24, iEndTime);
	}

	/**
	 * Builds one label per value from min to max, so setDisplayedValues receives exactly max - min
	 * + 1 strings in value order.
	 */
	private void init(NumberPicker numberPicker, int min, int max, int current) {
		numberPicker.setMinValue(min);
		numberPicker.setMaxValue(max);
		String[] values = new String[max - min + 1];
		for(int i = min; i <= max; i++){
			values[i - min] = getDisplayText(i);
		}
		numberPicker.setDisplayedValues(values);
		
		numberPicker.setFocusable(true);
		numberPicker.setFocusableInTouchMode(true);
		// Only the lower bound is enforced: a current of 7 with min 10 becomes 10, while a value
		// above max is passed through as is.
		current = (current >= min ? current : min);
		numberPicker.setValue(current);
	}

	private void bind() {
		npStartTime.setOnValueChangedListener(this);
		npEndTime.setOnValueChangedListener(this);
		npStartTime.setVisibility(View.GONE);
		npEndTime.setVisibility(View.GONE);
		tvStartTime.setText(solution.getConfig().getStartTime());
		tvEndTime.setText(solution.getConfig().getEndTime());
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch(picker.getId()){
		case R.id.npStartTime:
			tvStartTime.setText(getDisplayText(picker.getValue()));
			// Pushes end up when start reaches or passes it, e.g. start moved to 18 while end is
			// 18 makes end 19; start 23 makes end 24, shown as "23:59".
			if(npEndTime.getValue() <= newVal){
				npEndTime.setValue(newVal + 1);
				tvEndTime.setText(getDisplayText(newVal + 1));
			}
			break;
		case R.id.npEndTime:
			tvEndTime.setText(getDisplayText(picker.getValue()));
			// Mirror rule: an end moved to 12 while start is 12 pulls start back to 11.
			if(npStartTime.getValue() >= newVal){
				npStartTime.setValue(newVal - 1);
				tvStartTime.setText(getDisplayText(newVal -1));
			}
			break;
		}
	}
	
	public void onStartTimeClick(View view){
		// Opening one picker always hides the other, so at most one is visible at a time.
		if(npStartTime.getVisibility() == View.GONE) {
			npStartTime.setVisibility(View.VISIBLE);
			npEndTime.setVisibility(View.GONE);
			// Rebuilds the range so start stays below the chosen end, e.g. end 18 allows 0..17;
			// the value passed in is the latest pick.
			init(npStartTime, 0, Math.min(npEndTime.getValue() - 1, 23), npStartTime.getValue());
		} else {
			npStartTime.setVisibility(View.GONE);
		}
		
	}
	
	public void onEndTimeClick(View view) {
		if(npEndTime.getVisibility() == View.GONE) {
			npEndTime.setVisibility(View.VISIBLE);
			npStartTime.setVisibility(View.GONE);
			// The end range is rebuilt with 24 ("23:59") as its top, so it can still be picked
			// once this runs; the value passed in is the latest pick.
			init(npEndTime, Math.max(npStartTime.getValue() + 1, 0), 24, npEndTime.getValue());
		} else {
			npEndTime.setVisibility(View.GONE);
		}
	}
	
	private String getDisplayText(int value){
		// Turns an hour index into a label, e.g. 7 becomes "07:00" and 24 becomes "23:59".
		return (value == 24 ? "23:59" : String.format("%02d:00", value));
	}
	
	/**
	 * The edited times are written into the solution before the request; on error they stay
	 * changed and the loading dialog is dismissed.
	 */
	public void onSubmit(View view) {
		solution.getConfig().setStartTime(getDisplayText(npStartTime.getValue()));
		solution.getConfig().setEndTime(getDisplayText(npEndTime.getValue()));
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
		TrainingRequest request = new TrainingRequest(this);
		// Token and user id come from the stored auth, not the userId extra; the literal 2 is
		// passed through unchanged.
		request.updatePlan(userAuth.getUserToken(), userAuth.getUserId(), targetId,
				week, 2, solution, new AsyncRequestCallback<BaseJson>() {

					@Override
					public void onSuccess(BaseJson obj) {
						
						// The solution is copied into the plan only when it is the active detail,
						// so the returned userPlan shows the new hours in that case.
						TrainingSolution detail = userPlan.getPlan().getDetail();
						if (detail.getId() == solution.getId()) {
							userPlan.getPlan().setDetail(solution);
						}
						Intent data = new Intent();
						// The caller gets the whole UserPlanResult back under the same "userPlan"
						// key it sent.
						data.putExtra("userPlan", userPlan);
						TrainingPlanTimeUDefineActivity.this.setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void onError(Integer code, String msg) {
						dialog.dismiss();
						new UAlertDialog((Activity) TrainingPlanTimeUDefineActivity.this).setMessage("保存错误：" + msg).show();
						
					}
				});
		
	}

}
