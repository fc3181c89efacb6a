/*
 * Shows a training list for the signed-in account and launches the first listed game when the user
 * taps the header button. onCreateView builds the header, adapter and list, then getCenterNew
 * fetches the server configuration. Its success callback filters the games into the shared
 * _dataList, sets the header by training mode and time window, and may start training
 * automatically once. startTraining reads _dataList and _centerNew, so it does nothing useful
 * until a fetch has filled them; getTrainingState turns account level, install state and version
 * into codes 0–3 that pick a prompt or a launch.
 */
package com.fentera.androidapp.views.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.training.TrainingDetailAdapterVII;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.training.CenterNew;
import com.fentera.api.json.training.CenterNewJson;
import com.fentera.api.json.training.TrainingGame;
import com.fentera.api.request.CenterNewRequest;
import com.fentera.common.helper.ApkHelper;
import com.fentera.common.util.CommonUtils;
import com.fentera.common.util.DateUtil;
import com.fentera.po.Account;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainingFragment extends BaseFragment {
	@ViewInject(R.id.lvTrainingName)
	private ListView lvTrainingGame;
	@ViewInject(R.id.lyListContainer)
	private LinearLayout lyListContainer;
	private AuthorizeService _authorizeService;
	private TrainingDetailAdapterVII _adapter;
	private final String CENTER_NEW = "center_new";
	private RelativeLayout _taskContainer;
	private Button btnTraining;
	private CenterNew _centerNew;
	/**
	 * Games shown in the list and read by startTraining; the adapter gets this same list, and
	 * onSuccess clears and refills it in place rather than replacing it.
	 */
	private List<TrainingGame> _dataList = new ArrayList<TrainingGame>();
	private TextView _taskDesTv;
	private View _superView;
	/**
	 * Read once from the activity intent in onCreateView and set back to false before the first
	 * automatic start, so later refreshes do not reopen the game.
	 */
	private boolean isAutoOpenGame;
	/**
	 * Set true only after onCreateView has built the adapter, so refresh does nothing before the
	 * views and adapter exist.
	 */
	private boolean isFirst;

	public TrainingFragment() {
		super(R.layout.training_main_fragment_v2);
		ApkHelper.reset();
	}

	@Override
	public void refresh() {
		if (isFirst) {
			ApkHelper.reset();
			try {
				// Redraws rows with the current list before the new fetch replaces it; an
				// exception here is only printed, so the fetch still runs.
				_adapter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			getCenterNew();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_superView = super.onCreateView(inflater, container, savedInstanceState);
        /*初始化FindView*/
		ViewUtils.inject(this, _superView);
		_authorizeService = AuthorizeServiceImpl.getInstance(inflater.getContext());
		isAutoOpenGame = getActivity().getIntent().getBooleanExtra("isAutoOpenGame", false);
		// Stays hidden until the first successful fetch makes it visible in onSuccess.
		lyListContainer.setVisibility(View.GONE);

		View headView = View.inflate(getActivity(), R.layout.wdt_list_header_training, null);
		headView.findViewById(R.id.trainingBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTraining();
			}
		});
		_taskContainer=(RelativeLayout) headView.findViewById(R.id.taskDes);
		_taskDesTv = (TextView) headView.findViewById(R.id.taskDesTv);
		btnTraining = (Button) headView.findViewById(R.id.trainingBtn);
		// 添加列表头
		lvTrainingGame.addHeaderView(headView);
		// Stays hidden until onSuccess finds that the training is not self-chosen.
		_taskContainer.setVisibility(View.GONE);

		final Context mAppContext = inflater.getContext().getApplicationContext();
		_adapter = new TrainingDetailAdapterVII(mAppContext, getActivity(), _dataList);
		lvTrainingGame.setAdapter(_adapter);
		getCenterNew();
		isFirst = true;
		// Casts without a check, so the fragment must be hosted in HomeActivity.
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.setSettingBackground();
		return _superView;
	}

	/**
	 * 点击开始训练，判断游戏状态。未解锁、未安装或需要更新时给出提示，否则直接开启游戏
	 */
	private void startTraining() {
		startTraining(false);
	}

	/**
	 * @param isAutoOpenGame
	 * 是否自动去开启游戏
	 */
	private void startTraining(boolean isAutoOpenGame) {
		// Only the first entry is used: the header button always targets game 0 of the filtered
		// list.
		_dataList = _dataList == null ? new ArrayList<TrainingGame>() : _dataList;
		// The time check comes first, so outside the window no game state is examined; it also
		// returns false when the configuration cannot be read.
		if (!isInTrainingTime()) {
			new UAlertDialog(getActivity()).setMessage(getString(R.string.str_not_in_training_time)).show();
		} else if (!_dataList.isEmpty()) {
			TrainingGame game = _dataList.get(0);
			int apkState = getTrainingState(game);
			ApkHelper apkHelper = ApkHelper.getInstanse(getActivity());
			// Codes follow getTrainingState: only 3 launches, while 0, 1 and 2 show a message
			// naming the game.
			switch (apkState) {
			case 0:
				String msg = String.format(getString(R.string.str_please_unlock_the_game_then_install), game.getName());
				new UAlertDialog(getActivity()).setMessage(msg).show();
				break;
			case 1:
				msg = String.format(getString(R.string.str_please_install_the_game_then_start), game.getName());
				new UAlertDialog(getActivity()).setMessage(msg).show();
				break;
			case 2:
				msg = String.format(getString(R.string.str_please_update_the_game_then_start), game.getName());
				new UAlertDialog(getActivity()).setMessage(msg).show();
				break;
			case 3:
				// An automatic start asks first and launches only if the user confirms; cancelling
				// does nothing.
				if (isAutoOpenGame) {
					final TrainingGame finalTask = game;
					new UAlertDialog(getActivity()).setMessage(R.string.str_continue_to_next_task)
							.setOnClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									apkHelper.startAPP(finalTask.getAppKey());
								}
							}).setOnCancelClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				} else {
					apkHelper.startAPP(game.getAppKey());
				}
				break;
			}
		}
	}

    /**
     * 获取当前游戏训练状态 0 未解锁,1 未安装,2 需要更新,3 已安装
     *
     * @param game
     * @return
     */
    private Integer getTrainingState(TrainingGame game) {
		ApkHelper apkHelper = ApkHelper.getInstanse(getActivity());
		AuthorizeService authorizeService = AuthorizeServiceImpl.getInstance(getActivity());
		Account account = authorizeService.getAccount();
		Integer integer = 0;
		// Example: account level 2 and game level 3 give 0 even if the app is installed, because
		// install state is checked only once the level is reached.
		if (account.getLevel() < game.getLevel()) {// 等级未解锁
			integer = 0;

		} else {// 已经解锁
			Boolean isInstalled = apkHelper.isInstall(game.getAppKey());
			if (isInstalled) {
				// An installed game gets 2 when isNeedUpgrade reports that the configured version
				// requires it, otherwise 3.
				if (apkHelper.isNeedUpgrade(game.getAppKey(), game.getVersion())) {
					integer = 2;
				} else {
					integer = 3;
				}
			} else {
				integer = 1;
			}
		}
		return integer;
	}

	private void getCenterNew() {
		// Without a network the fetch is skipped and the list keeps its previous contents.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			new UAlertDialog(getActivity()).setMessage(getResources().getString(R.string.str_nonet)).show();
		} else {
			final LoadingDialog dialog = new LoadingDialog(getActivity());
			dialog.show();

			CenterNewRequest.getInstance(getActivity()).getCenterNew(
					_authorizeService.getUserAuth().getUserToken(), _authorizeService.getUserAuth().getUserId() + "",
					new AsyncRequestCallback<CenterNewJson>() {

						@Override
						public void onSuccess(CenterNewJson result) {
                            try {
                                dialog.dismiss();
                                lyListContainer.setVisibility(View.VISIBLE);
                                _centerNew = result.getResult();
                                // Clearing before either branch means a response with no matching
                                // games leaves the list empty, and startTraining then launches
                                // nothing.
                                _dataList.clear();
                                // 判断是否自定义训练(1:自定义,0:非自定义)
                                if (_centerNew.getConfig().getSelfTraining() == 1) {
									// 自定义,则无需根据配置游戏id进行判断
									_dataList.addAll(_centerNew.getGames());
								} else {
									// 非自定义,
									for (int i = 0; i < _centerNew.getGames().size(); i++) {
										TrainingGame game = _centerNew.getGames().get(i);
										// Keeps games in server order and adds each at most once,
										// because the inner loop stops at the first matching
										// configured id. Example: games with ids 5, 7, 9 and
										// configured ids [9, 5] give 5 then 9.
										for (int j = 0; j < _centerNew.getConfig().getGames().size(); j++) {
											Integer id = _centerNew.getConfig().getGames().get(j);
											if (game.getId().equals(id)) {
												_dataList.add(game);
												break;
											}
										}
									}
								}
                                _adapter.setIsSelfTraing(_centerNew.getConfig().getSelfTraining());
                                _adapter.setCenterNew(_centerNew);

                                // Self-chosen training hides the task header, so the time window,
                                // remaining time and start button apply only to configured
                                // training.
                                if (_centerNew.getConfig().getSelfTraining() == 1) {
									_taskContainer.setVisibility(View.GONE);
								} else {
									String startTime = _centerNew.getConfig().getStartTime();
									String endTime = _centerNew.getConfig().getEndTime();

									_taskContainer.setVisibility(View.VISIBLE);

									if (!isInTrainingTime()) {
										_taskDesTv.setText(getString(R.string.str_not_in_training_time) + startTime + "~"
												+ endTime);
										btnTraining.setVisibility(View.GONE);
									} else {
										btnTraining.setVisibility(View.VISIBLE);
										_taskDesTv.setText("训练剩余时间:" + _centerNew.getRemainingTime() + "分钟");
									}
									_adapter.setIsInTrainingTime(isInTrainingTime(), startTime, endTime);
								}

                                _adapter.setData(_dataList);
                                _adapter.notifyDataSetChanged();
                                // The flag is cleared before startTraining(true), so the prompt to
                                // continue appears at most once per fragment.
                                if (isAutoOpenGame && isInTrainingTime()) {
									TrainingFragment.this.isAutoOpenGame = false;
									startTraining(true);
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(), "json解析异常", Toast.LENGTH_LONG).show();
								Log.e("Exception:", e.toString());
							}
						}

						@Override
						public void onError(Integer code, String result) {
							dialog.dismiss();
							// The dialog shows the text passed to onError as it is.
							new UAlertDialog(getActivity()).setMessage(result).show();
						}

					});
		}
	}

	@Override
	public String getFragmentTitle(Context context) {
		return "训练中心";
	}

	/**
	 * 判断当前是否处于训练时间
	 * 
	 * @return
	 */
	private boolean isInTrainingTime() {
		// Any parse failure shows the exception message and leaves the result false.
		boolean isInTrainingTime = false;
		try {
			// Times arrive as "HH:mm" and become HHmm integers, so "08:30" gives 830 and compares
			// against now formatted the same way. Both bounds count, so 00:00-23:59 is the whole day.
			// A range that crosses midnight (start greater than end) never matches.
			int startTime = Integer.valueOf(_centerNew.getConfig().getStartTime().replace(":", ""));// 开始时间
			int endTime = Integer.valueOf(_centerNew.getConfig().getEndTime().replace(":", ""));
			int now = Integer.valueOf(DateUtil.format(new Date(), "HHmm"));
			if (now >= startTime && now <= endTime) {
				isInTrainingTime = true;
			}
		} catch (Exception ex) {
			new UAlertDialog(getActivity()).setMessage(ex.getMessage()).show();
		}
		return isInTrainingTime;
	}
}
