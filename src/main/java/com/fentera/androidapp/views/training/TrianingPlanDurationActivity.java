/*
 * Lets the user set a plan's training duration on a seek bar whose range is the minutes between
 * the plan's start and end times. initialize sets the range and the starting value from the plan
 * config before attaching the listener, so the initial setup does not count as a change. Every
 * change goes through updateDuration, which rounds the value to 5 minutes, writes it into the plan
 * config and moves the value label. Leaving by the Back key or onBack first saves a changed plan
 * to the server and then returns it to the caller with RESULT_OK; an unchanged plan is returned
 * directly.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

public class TrianingPlanDurationActivity extends BaseActivity {
	private TextView tvTime, tvMax;
	private SeekBar sbDuration;
	private UserPlanResult userPlan;
	private TextView tvCurrentMinites;
	private int _maxValue;
	private int _currentValue;
	private Context _self;
	/**
	 * Set by any progress event once the listener is attached, and checked on leaving to decide
	 * whether to save.
	 */
	private boolean isChanged =false;
	private int _targetId;
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_plan_game_time);
		userPlan = (UserPlanResult) getIntent().getSerializableExtra("userPlan");
		_targetId = getIntent().getIntExtra("targetId", 0);
		_self = TrianingPlanDurationActivity.this;
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvMax = (TextView) findViewById(R.id.tvMax);
		tvCurrentMinites = (TextView) findViewById(R.id.tvCurrentMinites);
		sbDuration = (SeekBar) findViewById(R.id.sbDuration);
		initialize();
	}

	private void initialize() {

		_maxValue = getMaxValue();
		sbDuration.setMax(_maxValue);
		tvTime.setText("共:" + _maxValue + "分钟");
		
		_currentValue = userPlan.getConfig().getDuration();
		tvMax.setText(String.valueOf(_maxValue));
		sbDuration.setProgress(_currentValue);
		updateDuration();
		// Attached after the initial setProgress and updateDuration, so loading the saved duration
		// leaves isChanged false.
		sbDuration.setOnSeekBarChangeListener(_onSeekBarChangeListener);
	}

	/**
	 * 获取最大值
	 */
	private int getMaxValue() {
		// Assumes "HH:mm"-shaped times, with the hour at characters 0-1 and the minutes at 3-4.
		// For example, a start of "08:30" and an end of "17:00" give 17*60+0 - (8*60+30) = 510
		// minutes.
		String endHourStr=userPlan.getConfig().getEndTime().substring(0, 2) ;
		if(endHourStr.substring(0, 1).equals("0")){
		endHourStr=endHourStr.substring(1,2);
		}
		String OpenHourStr=userPlan.getConfig().getStartTime().substring(0, 2) ;
		if(OpenHourStr.substring(0, 1).equals("0")){
			OpenHourStr=OpenHourStr.substring(1,2);
		}
		String endMinStr=userPlan.getConfig().getEndTime().substring(3, 5);
		if(endMinStr.substring(0, 1).equals("0")){
			endMinStr=endMinStr.substring(1,2);
			}
		String openMinStr=userPlan.getConfig().getStartTime().substring(3, 5);
		if(openMinStr.substring(0, 1).equals("0")){
			openMinStr=openMinStr.substring(1,2);
			}
		return ((Integer.parseInt(endHourStr) * 60) + Integer.parseInt(endMinStr)
				- ((Integer.parseInt(OpenHourStr) * 60) + Integer.parseInt(openMinStr)));
	}

	/**
	 * The label is shifted across the bar width minus 40dp of padding on each side, in proportion
	 * to the value. If the maximum is 0, the label stays at the start.
	 */
	private void updateDuration() {
		WindowManager wm = this.getWindowManager();
	    DisplayMetrics dm = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(dm);
		// The bar width is the screen width minus 80dp; for example, 1080 px at density 3 gives
		// 1080 - 240 = 840 px.
		int width = dm.widthPixels - (int) (40*2*dm.density);
		// 按5分钟步进取整
		final int step=5;
		// Rounds to the nearest multiple of 5, with ties going up: 37 gives (37+2)/5*5 = 35 and 38
		// gives 40/5*5 = 40.
		_currentValue=((_currentValue+step/2) / step)*step;
		tvCurrentMinites.setText(""+_currentValue);
		// This can fire onProgressChanged again, but a multiple of 5 rounds to itself, so the
		// nested pass changes nothing.
		sbDuration.setProgress(_currentValue);
		userPlan.getConfig().setDuration(_currentValue);
		int max = sbDuration.getMax();
		// For example, a value of 30 on a maximum of 510 with an 840 px width shifts the label by
		// 30*840/510 = 49 px in integer arithmetic.
		tvCurrentMinites.setTranslationX(max > 0 ? _currentValue * width / max : 0);
	}

	/**
	 * 监听时间变化
	 */
	private SeekBar.OnSeekBarChangeListener _onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			isChanged =true;
			_currentValue = seekBar.getProgress();
			updateDuration();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			userPlan.getConfig().setDuration(_currentValue);
		}
	};
	/**
	 * 保存计划
	 */
	private void savePlan(){
		// Nothing is sent or shown unless the duration was changed.
		if (userPlan != null&&isChanged) {
			final LoadingDialog dialog = new LoadingDialog(this);
			dialog.show();
			UserAuth userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
			TrainingRequest request = new TrainingRequest(this);
			// On success the dialog closes and back() returns the updated plan to the caller.
			request.updatePlan(userAuth.getUserToken(), userAuth.getUserId(), _targetId, 2, 0, userPlan.getDefaultDetailId(), userPlan.getConfig(), new AsyncRequestCallback<BaseJson>() {
				@Override
				public void onSuccess(BaseJson result) {
					dialog.dismiss();
					back();
					Log.d("savePlan", "save success!");
				}
	
				@Override
				public void onError(Integer errorCode, String errorMsg) {
					dialog.dismiss();
					final UAlertDialog errorDialog = new UAlertDialog(_self);
					// The message reads "save failed: <message>, exit anyway?"; confirming leaves
					// without saving, and cancelling stays on the screen so the user can leave
					// again and retry.
					errorDialog.setMessage("保存失败:" + errorMsg + ", 继续退出？");
					errorDialog.setOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							back();
						}
					});
					errorDialog.setOnCancelClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					errorDialog.show();
					
				}
			});
		}
	}
	/**
	 * 判断是否保存
	 */
	public void backIsSave() {
		if(isChanged){
			savePlan();
			return;
		}
			back();
	}
	private void back(){
		Intent intent = new Intent();
		intent.putExtra("userPlan", userPlan);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	@Override
	public void onBack(View view)
	{
		backIsSave();
		return;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press is consumed by returning true, so the default handling does not
		// finish the activity before the save completes; repeat events from a held key go to
		// super.
		boolean _return = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				backIsSave();
				break;
			}
			_return = super.onKeyDown(keyCode, event);
			break;
		default:
			_return = super.onKeyDown(keyCode, event);
			break;
		}
		return _return;
	
	}

}
