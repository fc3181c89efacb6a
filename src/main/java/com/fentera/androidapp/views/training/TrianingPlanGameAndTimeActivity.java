/*
 * Edits, for one ability inside a training solution, which games may be played and how many
 * minutes go to it. onCreate reads the UserPlanResult, solution id, AblityGame, target and week
 * from the intent, then initialize builds a minutes seek bar and one row per game. Seek bar moves
 * and row taps change the solution's config directly, mirror it into userPlan through updatePlan
 * and set isChanged. Leaving through backIsSave posts the solution only when something changed,
 * then returns userPlan as the activity result.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.IntegerJson;
import com.fentera.api.json.training.AbilityDetail;
import com.fentera.api.json.training.AblityGame;
import com.fentera.api.json.training.TrainingSolution;
import com.fentera.api.json.training.UserPlanJson;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrianingPlanGameAndTimeActivity extends	BaseActivity {
	
	private TextView tvGameNum, tvTime, tvMax, tvCurrentMinites;
	private SeekBar sbDuration;
	
	private LinearLayout lllyGameList;
	
	private LayoutInflater _flater;
	private Context _self;
	private AuthorizeService _authorizeService;
	private Dialog _addDialog;
	/**
	 * Request code for the VIP upgrade screen; onActivityResult matches it to rebuild the game
	 * list.
	 */
	private final int VIP_PAY_ACTIVITY = 10001;
	private TrainingSolution currentAbility;
	/**
	 * _maxValue is the seek bar's top in minutes; _currentValue is the latest minutes, snapped to
	 * multiples of 5 by updateDuration.
	 */
	private int _maxValue, _currentValue;
	private int _time;
	/**
	 * Holds checkboxes only for games the account level unlocks, keyed by game id; locked games
	 * have no entry.
	 */
	private Map<Integer, CheckBox> _checkBoxMap = new HashMap<Integer, CheckBox>();
	/**
	 * Set by seek bar moves and game toggles; savePlan sends nothing while it stays false.
	 */
	private boolean isChanged = false;
	private AblityGame ablityGame;

	private UserPlanResult userPlan;
	private TrainingSolution solution;
	
	private int _targetId, week;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_plan_game_time);
		userPlan = (UserPlanResult) getIntent().getSerializableExtra("userPlan");
		int solutionId = getIntent().getIntExtra("solutionId", 0);
		solution = userPlan.getSolutionById(solutionId);
		ablityGame = (AblityGame)getIntent().getSerializableExtra("ablityGame");
		_targetId = getIntent().getIntExtra("targetId", 0);
		week = getIntent().getIntExtra("week", -1);
		_flater = LayoutInflater.from(this);
		_self = this;
		_authorizeService = AuthorizeServiceImpl.getInstance(this);
		lllyGameList = (LinearLayout) findViewById(R.id.lllyGameList);
		tvGameNum = (TextView) findViewById(R.id.tvGameNum);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvMax = (TextView)findViewById(R.id.tvMax);
		tvCurrentMinites = (TextView)findViewById(R.id.tvCurrentMinites);
		sbDuration = (SeekBar) findViewById(R.id.sbDuration);
		initialize();
	}
	
	/**
	 * Runs again after a VIP upgrade, so the caller must first empty lllyGameList and _checkBoxMap
	 * or every row is added a second time.
	 */
	private void initialize() {
		// 最大时间取5的倍数，限制在10到30分钟之间
		_maxValue = solution.getConfig().getMaxMinutes(ablityGame.getId());
		// E.g. 23 becomes 20; 7 becomes 5 and is raised to 10; 42 becomes 40 and is capped at 30.
		_maxValue = _maxValue - _maxValue % 5;
		if(_maxValue <= 10) {
			_maxValue = 10;
		}
		if(_maxValue >= 30) {
			_maxValue = 30;
		}
		sbDuration.setMax(_maxValue);
		tvTime.setText("共:" + _maxValue + "分钟");

		AbilityDetail detail = solution.getConfig().getAbilityGameById(ablityGame.getId());
		_currentValue = detail.getTime();
		
		_time = _currentValue;
		tvMax.setText(String.valueOf(_maxValue));
		// The listener is attached only after this first progress and updateDuration call, so on
		// the first run setup does not reach onProgressChanged and isChanged stays false.
		sbDuration.setProgress(_currentValue);
		updateDuration();
		sbDuration.setOnSeekBarChangeListener(_onSeekBarChangeListener);

		View view;
		for(final AblityGame.Game game : ablityGame.getGames()) {
			view = _flater.inflate(R.layout.training_game_list_view_item, null);
			RelativeLayout rllyGamItem = (RelativeLayout) view.findViewById(R.id.rllyGamItem);
			ImageView imGameIcon = (ImageView) view.findViewById(R.id.imGameIcon);
			TextView tvGameName = (TextView) view.findViewById(R.id.tvGameName);
			TextView tvGameDes = (TextView) view.findViewById(R.id.tvGameDes);
			CheckBox cbChoice = (CheckBox) view.findViewById(R.id.cbChoice);
			Button btnUnlock = (Button) view.findViewById(R.id.btnUnlock);
			
			rllyGamItem.setOnClickListener(_onClickListener);
			rllyGamItem.setTag(game);
			BitmapUtils bitmapUtils = new BitmapUtils(_self);
			bitmapUtils.display(imGameIcon, game.getIconUri());
			
			tvGameName.setText(game.getName());
			tvGameDes.setText(game.getDescription());
			
			// A game is selectable only when the account level is at least the game's level;
			// otherwise the unlock button replaces the checkbox.
			if(_authorizeService.getAccount().getLevel() >= game.getLevel()) {
				cbChoice.setVisibility(View.VISIBLE);
				btnUnlock.setVisibility(View.GONE);
				// Checked state comes from the game ids stored on this ability in the solution
				// config.
				if(getGameIds().contains(game.getId())) {
					cbChoice.setChecked(true);
				} else {
					cbChoice.setChecked(false);
				}
				_checkBoxMap.put(game.getId(), cbChoice);
			} else {
				cbChoice.setVisibility(View.GONE);
				btnUnlock.setVisibility(View.VISIBLE);
			}
			
			lllyGameList.addView(view);
		}
	}
	
	//更新时间设定值
	private void updateDuration() {
		WindowManager wm = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    // Bar width in pixels: screen width minus 80dp, e.g. 1080 px at density 3 gives 840.
	    int w = (dm.widthPixels-(int)(80 * dm.density));
		// Snaps to the nearest multiple of 5: 12 becomes 10, 13 becomes 15, 18 becomes 20.
		_currentValue = (_currentValue + 2) / 5 * 5;
		tvCurrentMinites.setText(""+_currentValue);
		sbDuration.setProgress(_currentValue);
		// Each snapped value is written into the solution config and mirrored into userPlan right
		// away, before any save.
		solution.getConfig().setAblityTime(ablityGame.getId(), _currentValue);
		updatePlan();
		// Moves the minutes label with the thumb: 15 minutes on a bar of max 30 and width 840
		// shifts it 420 px; multiplying before dividing keeps integer precision.
		tvCurrentMinites.setTranslationX(_currentValue * w / sbDuration.getMax());
	}
	
	public void unLockOnClick(View view) {
		Intent intent = new Intent(_self, VIPUpgradeActivity.class);
		startActivityForResult(intent, VIP_PAY_ACTIVITY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//清空后重新加载
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case VIP_PAY_ACTIVITY:
				// 清空原来数据
				_checkBoxMap.clear();
				lllyGameList.removeAllViews();
				initialize();
				break;
			}
		}
	}
	
	private SeekBar.OnSeekBarChangeListener _onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// fromUser is ignored, so any progress change, including one set by code, marks the
			// plan changed.
			isChanged = true;
			_currentValue = seekBar.getProgress();
			updateDuration();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			AbilityDetail ability = solution.getConfig().getAbilityGameById(ablityGame.getId());
			ability.setTime(_currentValue);
		}
	};
	
	private View.OnClickListener _onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AblityGame.Game game = (AblityGame.Game)v.getTag();
			// Rows of locked games have no checkbox entry, so taps on them stop here.
			if(_checkBoxMap.get(game.getId()) == null) {
				return;
			}
			if(_checkBoxMap.get(game.getId()).isChecked()) {
				_checkBoxMap.get(game.getId()).setChecked(false);
				decreaseCanPlayGames(game.getId());
			} else {
				_checkBoxMap.get(game.getId()).setChecked(true);
				increaseCanPlayGames(game.getId());
			}
		}
	};

	private void decreaseCanPlayGames(int id) {
		isChanged = true;
		AbilityDetail ability = solution.getConfig().getAbilityGameById(ablityGame.getId());
		if(ability.getGames().contains(id)) {
			// Boxed so List.remove drops the game id by value rather than treating it as an index.
			ability.getGames().remove(Integer.valueOf(id));
		}
		updatePlan();
	}
	
	/**
	 * Copies solution into userPlan only when it is the plan's active detail; otherwise userPlan's
	 * detail is left as it was.
	 */
	private void updatePlan() {
		// 同步更新一下userPlan
		TrainingSolution detail = userPlan.getPlan().getDetail();
		if(detail.getId() == solution.getId()) {
			userPlan.getPlan().setDetail(solution);
		}
	}
	
	private void increaseCanPlayGames(int id) {
		isChanged = true;
		AbilityDetail ability = solution.getConfig().getAbilityGameById(ablityGame.getId());
		if(!ability.getGames().contains(id)) {
			ability.getGames().add(Integer.valueOf(id));
		}
		updatePlan();
	}

	private void savePlan() {
		// With a null userPlan nothing is sent and nothing finishes, so the screen stays open.
		if (userPlan != null && isChanged) {
			final LoadingDialog dialog = new LoadingDialog(this);
			dialog.show();
			//更新到后台
			UserAuth userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
			
			TrainingRequest request = new TrainingRequest(
					this);
			request.updatePlan(userAuth.getUserToken(), userAuth.getUserId(), _targetId, week,
					2, solution,
					new AsyncRequestCallback<BaseJson>() {

						@Override
						public void onSuccess(BaseJson result) {
							dialog.dismiss();
							back();
							Log.d("savePlan", "save success!");
						}

						@Override
						public void onError(Integer code, String result) {
							dialog.dismiss();
							UAlertDialog errorDialog = new UAlertDialog(_self);
							// The user chooses: confirming leaves through back with the unsaved
							// edits still in userPlan, cancelling keeps the screen open.
							errorDialog.setMessage("保存失败:" + result + ", 继续退出？");
							errorDialog.setOnClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									back();
								}
							});
							errorDialog.setOnCancelClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									
								}
							});
							errorDialog.show();
						}
					});
		}
	}
	
	public void backIsSave() {
		if (isChanged) {
			savePlan();
		} else {
			back();
		}
	}
	
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("userPlan", userPlan);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBack(View view) {
		backIsSave();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is consumed, so holding the key does not start several
		// saves.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			backIsSave();
	        return true;
	    }
	    else
	        return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 未被调用的方法
	 */
	//===========================================add Plan===========================
	private void addPlan() {
		// _addDialog is assigned further down, before show, so the button handlers, which run only
		// after a tap, can dismiss it.
		View view = this.getLayoutInflater().inflate(R.layout.edittext_dialog_style, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvDes = (TextView) view.findViewById(R.id.tvDes);
		final EditText editInfo = (EditText) view.findViewById(R.id.editInfo);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);
		Button btnCacel = (Button) view.findViewById(R.id.btnCacel);
		
		tvTitle.setText("当前方案为系统方案，是否需要新增方案？");
		tvDes.setText("请输入方案名");
		editInfo.setHint("方案名");
		
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String editTitle = editInfo.getText().toString().trim();
				// The trimmed name must be non-empty before the solution is renamed and sent.
				if(editTitle == null || editTitle.equals("")) {
					new UAlertDialog(_self).setMessage("方案名称不能为空").show();
					return;
				}
				final LoadingDialog dialog = new LoadingDialog(_self);
				dialog.show();
				solution.setName(editTitle);
				NewTrainingRequest request = new NewTrainingRequest(_self);
				request.addPlan(_authorizeService.getUserAuth().getUserToken(), _authorizeService.getUserAuth().getUserId(),
						_targetId, solution, new AsyncRequestCallback<IntegerJson>() {

							@Override
							public void onSuccess(IntegerJson result) {
								// 添加成功后重新加载方案
								int planId = result.getResult();
								UserAuth auth = _authorizeService.getUserAuth();
								NewTrainingRequest request = new NewTrainingRequest(_self);
								// After the add succeeds, the plan is fetched again with the
								// plan's user id and the literal 1, and the solution is looked up
								// again by its old id.
								request.getPlan(auth.getUserToken(), auth.getUserId(),
										userPlan.getPlan().getUserId(), 1,
										new AsyncRequestCallback<UserPlanJson>() {
											@Override
											public void onSuccess(UserPlanJson obj) {
												dialog.dismiss();
												userPlan = obj.getResult();
												solution = userPlan.getSolutionById(solution.getId());
												initialize();
											}

											@Override
											public void onError(Integer code, String msg) {
												new UAlertDialog(_self).setMessage(msg).show();
											}
											
									});
								
							}

							@Override
							public void onError(Integer code, String result) {
								// On failure the dialog closes and the whole screen finishes,
								// showing the error as a long toast.
								_addDialog.dismiss();
								TrianingPlanGameAndTimeActivity.this.finish();
								Toast.makeText(_self,"添加错误:" + result,
										Toast.LENGTH_LONG).show();
							}
						});
			}
		});
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_addDialog.dismiss();
				finish();
			}
		});
		
		//添加dialog
		_addDialog = new Dialog(this, R.style.TransparentDialog);
		_addDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Window dialogWindow = _addDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.admian_dialog_animstyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		_addDialog.onWindowAttributesChanged(lp);
		_addDialog.setCanceledOnTouchOutside(true);
		_addDialog.show();
	}
	
	/**
	 * Searches userPlan's solutions for the active one, then for its ability matching ablityGame;
	 * when nothing matches it returns a new empty AbilityDetail rather than null.
	 */
	public AbilityDetail getPlanAbility() {
		for(TrainingSolution plan : userPlan.getDetails()) {
			if(plan.getId() == userPlan.getPlan().getDetail().getId()) {
				for(AbilityDetail ability : plan.getConfig().getAbilityList()) {
					if(ability.getAbId() == ablityGame.getId()) {
						return ability;
					}
				}
			}
		}
		return new AbilityDetail();
	}
	
	/**
	 * initialize reads this to decide which unlocked games start checked.
	 */
	public List<Integer> getGameIds() {
		AbilityDetail ability = solution.getConfig().getAbilityGameById(ablityGame.getId());
		return ability.getGames();
	}
}
