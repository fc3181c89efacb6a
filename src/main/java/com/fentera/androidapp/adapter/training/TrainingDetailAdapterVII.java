/*
 * Shows training games as list rows, each with an icon, name, ability tags, an optional lock hint
 * and one action button. The button's label and action come from a per-game state: 0 locked by
 * account level, 1 not installed, 2 installed but needing an update, 3 ready to launch. Downloads
 * go through a shared DownloadManager keyed by download URI. A row's ViewHolder attaches a
 * DownloadRequestCallBack to the download's handler and tags itself on it through a weak
 * reference, so every download event redraws the holder that last claimed that download. getView
 * binds data and calls refresh(true), and each button tap acts on the state and then refreshes the
 * row again.
 */
package com.fentera.androidapp.adapter.training;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.BaseDataAdapter;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.training.MoreTrainingGameActivity;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.androidapp.widget.TrainingAbilityView;
import com.fentera.api.json.TrainingAbility;
import com.fentera.api.json.training.CenterNew;
import com.fentera.api.json.training.TrainingGame;
import com.fentera.common.download.DownloadInfo;
import com.fentera.common.download.DownloadManager;
import com.fentera.common.download.DownloadService;
import com.fentera.common.helper.ApkHelper;
import com.fentera.common.util.CommonUtils;
import com.fentera.common.util.StringUtils;
import com.fentera.po.Account;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.NetworkListener;
import com.fentera.service.NetworkStateService;
import com.ixvemex.download.DownloadCenter;
import com.ixvemex.download.SpeedCounter;
import com.ixvemex.download.utils.DownloadUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class TrainingDetailAdapterVII extends BaseDataAdapter<TrainingGame> {
	private LayoutInflater mInflater;
	private Context mContext;
	private CenterNew centerNew;
	/** 标志--自我训练 */
	private int _selfTraing = 1;
	protected static final int UPDATE_DOWNLOAD_CONTROL = 1;
	private static HashMap<String, DownloadInfo> viewMap = new HashMap<String, DownloadInfo>();
	/**
	 * Set through setIsInTrainingTime; when false outside self-training mode, refresh disables the
	 * launch button of state-3 rows.
	 */
	private boolean inTrainingTime;
	private String startTime;
	private String endTime;
	private AuthorizeService authorizeService;
	private ApkHelper apkHelper;

	private DownloadCenter center;
	private DownloadManager downloadManager;



	/**
	 * Registered with NetworkStateService in the constructor; on disconnect it shows an alert
	 * unless the host is finishing, which requires mContext to be an Activity.
	 */
	private NetworkListener _networkListener = new NetworkListener() {

		@Override
		public void netUnConnected() {
			if (!((Activity) mContext).isFinishing()) {
				UAlertDialog dialog = new UAlertDialog(mContext);
				dialog.setMessage("网络连接断开").show();
			}

		}

		@Override
		public void netConnected() {

		}
	};

	/**
	 * appContext is only used to obtain the download manager; context is used for inflating,
	 * dialogs, account lookups and starting activities.
	 */
	public TrainingDetailAdapterVII(Context appContext, Context context, List<TrainingGame> list) {
		super();
		this.dataList = list;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		authorizeService = AuthorizeServiceImpl.getInstance(context);
		NetworkStateService.setNetworkListener(_networkListener);

		center = new DownloadCenter();
		downloadManager = DownloadService.getDownloadManager(appContext);
	}

	public void setIsSelfTraing(int flag) {
		this._selfTraing = flag;
	}

	public void setCenterNew(CenterNew centerNew) {
		this.centerNew = centerNew;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// 从xml表中加载要生成viewItem模板，然后返回模板。
			convertView = mInflater.inflate(R.layout.training_game_list_item, null);

			// Fills the @ViewInject fields and wires the @OnClick methods of the holder to this
			// row's views, once per inflated row.
			ViewUtils.inject(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TrainingGame trianingGame = (TrainingGame) getItem(position);
		// task and downloadUri are rebound on every call, so a recycled holder acts on the game
		// now at this position and not the one it showed before.
		holder.task = trianingGame;
		holder.downloadUri = trianingGame.getDownloadUri();



		// The More link appears only on the last row, in non-self-training mode, when the config
		// enables it and this adapter holds fewer games than centerNew lists; e.g. 3 rows shown
		// out of 5 games shows it on position 2. centerNew is read only after the first two tests
		// pass, so it must be set before such rows render.
		if (position == getCount() - 1 && _selfTraing == 0 && centerNew.getConfig().getEnableMore() == 1 && centerNew.getGames().size() != getCount()) {

			holder.btnMore.setVisibility(View.VISIBLE);
		} else {
			holder.btnMore.setVisibility(View.GONE);
		}

		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(holder.imgCover, trianingGame.getIconUri());

		holder.txtName.setText(trianingGame.getName());


		// Clearing first keeps a recycled row from piling the previous game's ability tags onto
		// this one.
		holder.ablityContainer.clear();
		for (int i = 0; i < trianingGame.getAbId().size(); i++) {
			TrainingAbility ablity = (TrainingAbility) trianingGame.getAbId().get(i);
			holder.ablityContainer.addAbility(ablity.getName());
		}



		holder.btnStart.setVisibility(View.VISIBLE);

		// An account of level 1 against a game of level 2 gives false and shows the hint; for
		// locked levels other than 2 or 3 the hint keeps whatever text the layout or an earlier
		// bind left.
		boolean isUnlocked = (AuthorizeServiceImpl.getInstance(mContext).getAccount().getLevel() >= trianingGame.getLevel() ? true
				: false);
		if (isUnlocked) {
			holder.tvDeblocking.setVisibility(View.GONE);
		} else {
			holder.tvDeblocking.setVisibility(View.VISIBLE);
			if (trianingGame.getLevel() == 3) {
				holder.tvDeblocking.setText("皇冠会员免费");
			} else if (trianingGame.getLevel() == 2) {
				holder.tvDeblocking.setText("钻石会员免费");
			}
		}

		// The tag holds the bound game, while the click handler itself works from the holder's
		// task field.
		holder.btnStart.setTag(trianingGame);

		// true makes refresh attach this holder to any download already running for the URI, so a
		// row rebuilt after scrolling keeps receiving progress events.
		holder.refresh(true);

		return convertView;
	}

	public final class ViewHolder {
		public int postion = -1;
		public String downloadUri = "";

		@ViewInject(R.id.imgCover)
		public ImageView imgCover;
		@ViewInject(R.id.txtName)
		public TextView txtName;
		@ViewInject(R.id.tvDeblocking)
		public TextView tvDeblocking;

		@ViewInject(R.id.ablityContainer)
		public TrainingAbilityView ablityContainer;

		@ViewInject(R.id.btnMore)
		public TextView btnMore;

		@ViewInject(R.id.tvDownloadInfo)
		public TextView tvDownloadInfo;
		/** 展现 下载进度 */
		@ViewInject(R.id.lllyProgress)
		public LinearLayout lllyProgress;

		/** 下载速度 */
		@ViewInject(R.id.tvDownloadSpeed)
		public TextView tvDownloadSpeed;


		@ViewInject(R.id.proBarProgress)
		public ProgressBar proBarProgress;

		@ViewInject(R.id.btnStart)
		public Button btnStart;

		public TrainingGame task;


		/**
		 * Each showDownload call stores the completed size in it, and the 4-argument showDownload
		 * reads getSpeedSize from it for the speed label.
		 */
		private SpeedCounter speedCounter = new SpeedCounter(0);

		@OnClick(R.id.btnMore)
		public void onClickbtnMore(View view) {

			Intent intent = new Intent(mContext, MoreTrainingGameActivity.class);
			intent.putExtra("centerNew", centerNew);
			mContext.startActivity(intent);

		}

		/**
		 * Offline, only an alert is shown; otherwise state 0 opens the VIP upgrade screen with the
		 * game's level, states 1 and 2 install, start or pause a download, and state 3 launches
		 * the installed app.
		 */
		@OnClick(R.id.btnStart)
		public void onStartClick(View view) {

			if (!CommonUtils.isNetWorkConnected(mContext)) {
				UAlertDialog dialog = new UAlertDialog(mContext);
				dialog.setMessage(R.string.str_no_networking).show();
			} else {
				ApkHelper apkHelper = ApkHelper.getInstanse(mContext);
				new DownloadCenter();

				DownloadInfo downloadInfo = getDownloadInfo();
				int type = getTrainingState(this.task);

				switch (type) {
				case 0:
					Intent intent = new Intent(mContext, VIPUpgradeActivity.class);
					intent.putExtra("flag", task.getLevel());
					mContext.startActivity(intent);
					break;
				case 1:
				case 2:
					// 是否有有效的downloadUrl
					if (StringUtils.isNullOrEmpty(task.getDownloadUri())) {
						UAlertDialog dlg = new UAlertDialog(mContext);
						dlg.setMessage(R.string.str_download_url_is_null).show();
						return;
					}
					// 是否已经存在
					if (DownloadUtils.isCompleted(downloadInfo, task.getDownloadUri())) {
						apkHelper.install(DownloadUtils.getFileName(task.getDownloadUri()));

						return;
					}
					// 如果没有下载过，或已经停止了
					if (downloadInfo == null
							|| (downloadInfo.getHandler() == null || (downloadInfo.getState() == HttpHandler.State.FAILURE || downloadInfo
									.getState() == HttpHandler.State.CANCELLED))) {

						try {

							downloadManager.addNewDownload(task.getDownloadUri(), task.getName(),
									DownloadUtils.getFileName(task.getDownloadUri()), true, false, null);

							// The info is looked up again after addNewDownload, because the
							// earlier downloadInfo may be null or refer to the stopped attempt.
							HttpHandler<File> handler = getDownloadInfo().getHandler();
							if (handler != null) {
								RequestCallBack<File> callBack = handler.getRequestCallBack();
								// The base callback is attached only when none is set, so repeated
								// taps do not stack callbacks, while the user tag below is
								// replaced each time so events reach this holder.
								if (callBack instanceof DownloadManager.ManagerCallBack) {
									DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
									if (managerCallBack.getBaseCallBack() == null) {
										managerCallBack
												.setBaseCallBack(new DownloadRequestCallBack());
									}
								}
								callBack.setUserTag(new WeakReference<ViewHolder>(this));
							}

							refresh();
						} catch (Exception e) {
							// Failures are printed and swallowed; refresh is then skipped, so the
							// button keeps its previous label.
							e.printStackTrace();
						}

						// 如果停止下载时
					} else if (downloadInfo.getState() == HttpHandler.State.STARTED
							|| downloadInfo.getState() == HttpHandler.State.LOADING) {
						try {
							// The counter's stored size is reset to 0 before the stop, and refresh
							// then shows the row in its stopped state.
							speedCounter.setCompleteSize(0);
							downloadManager.stopDownload(downloadInfo);
							refresh();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					// Launches the installed app by its app key and passes the signed-in user's
					// id.
					int userId = authorizeService.getCurrentUser().getId();
					apkHelper.startGameApp(task.getAppKey(), userId);
					break;
				}
			}
		}

		public void refresh() {
			refresh(false);
		}

		/**
		 * Recomputes the state and redraws the row: it first hides the progress area and shows the
		 * ability tags, and only states 1 and 2 with an unfinished download bring the progress
		 * area back.
		 */
		public void refresh(boolean isFirst) {
			DownloadInfo downloadInfo = getDownloadInfo();
			int type = getTrainingState(this.task);

			if (isFirst) {
				if (downloadInfo != null) {
					HttpHandler<File> handler = downloadInfo.getHandler();
					if (handler != null) {
						RequestCallBack<File> callBack = handler.getRequestCallBack();
						if (callBack instanceof DownloadManager.ManagerCallBack) {
							DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
							if (managerCallBack.getBaseCallBack() == null) {
								managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
							}
						}
						callBack.setUserTag(new WeakReference<ViewHolder>(this));
					}
				}
			}

			showDescription(this);
			btnStart.setEnabled(true);   // a recycled row may come disabled (case 3 below)

			switch (type) {
			case 0:
				btnStart.setText(R.string.str_unlock);
				break;
			case 2:
			case 1:
				btnStart.setVisibility(View.VISIBLE);

				// With no download record the label alone distinguishes update (2) from first
				// download (1), and the early return skips the rest.
				if (downloadInfo == null) {
					btnStart.setText(type == 2 ? R.string.str_btn_update : R.string.str_btn_download);
					return;
				} else if (DownloadUtils.isCompleted(downloadInfo, this.task.getDownloadUri())) {
					btnStart.setText(R.string.str_btn_install);
				} else if (downloadInfo.getHandler() == null || downloadInfo.getState() == HttpHandler.State.CANCELLED) {
					showDownload(this, downloadInfo.getState(), downloadInfo.getFileLength(), downloadInfo.getProgress(), 0);
					tvDownloadSpeed.setVisibility(View.GONE);
					btnStart.setText(R.string.str_btn_continued);
				} else if (downloadInfo.getState() == HttpHandler.State.LOADING) {
					showDownload(this, downloadInfo.getState(), downloadInfo.getFileLength(), downloadInfo.getProgress());
					btnStart.setText(R.string.str_btn_pause);
				} else if (downloadInfo.getState() == HttpHandler.State.WAITING || downloadInfo.getState() == HttpHandler.State.STARTED) {
					showDownload(this, downloadInfo.getState(), downloadInfo.getFileLength(), downloadInfo.getProgress());

					btnStart.setText(R.string.str_btn_continued);
				}
				break;
			case 3:
				btnStart.setText(R.string.str_btn_startup);
				// For example inTrainingTime false with _selfTraing 0 disables the button, while
				// _selfTraing 1 keeps it enabled whatever the time flag.
				if (!inTrainingTime && _selfTraing != 1) {
					btnStart.setEnabled(false);
				} else {
					btnStart.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Keyed by the bound task's URI, so the result follows whichever game the holder shows
		 * now; null when the manager has no record.
		 */
		private DownloadInfo getDownloadInfo() {
			return downloadManager.getDownloadInfo(task.getDownloadUri());
		}

		/** 显示下载进度 */
		private void showDownload(ViewHolder holder, HttpHandler.State state, long fileSize, long completeSize) {
			// The speed is read before the 5-argument overload stores the new completed size in
			// the counter.
			long speedSize = speedCounter.getSpeedSize();
			showDownload(holder, state, fileSize, completeSize, speedSize);
		}

		private void showDownload(ViewHolder holder, HttpHandler.State state, long fileSize, long completeSize, long speedSize) {
			speedCounter.setCompleteSize(completeSize);
			holder.lllyProgress.setVisibility(View.VISIBLE);
			holder.ablityContainer.setVisibility(View.GONE);

			holder.tvDownloadInfo.setText(DownloadUtils.getDisplayFileSize(completeSize) + "/" + DownloadUtils.getDisplayFileSize(fileSize));

			holder.tvDownloadSpeed.setText(DownloadUtils.getDisplaySpeedSize(speedSize));

			DownloadInfo downloadInfo = getDownloadInfo();
			holder.tvDownloadSpeed.setVisibility(View.VISIBLE);
			// A speed of 0 replaces the formatted figure: an active download shows a placeholder,
			// any other state shows the paused text.
			if (speedSize == 0) {
				if (downloadInfo != null
						&& (downloadInfo.getState() == HttpHandler.State.STARTED || downloadInfo.getState() == HttpHandler.State.LOADING)) {
					holder.tvDownloadSpeed.setText("--KB/s");
				} else {
					holder.tvDownloadSpeed.setText(R.string.str_btn_paused);
				}
			}


			// Max is the byte size and progress the completed bytes, so 5,000,000 of 20,000,000
			// bytes fills a quarter of the bar.
			holder.proBarProgress.setMax((int) fileSize);
			// From API 11 the bar animates to the new value over 100 ms with deceleration;
			// ObjectAnimator is only available from that level, so older versions set it directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ObjectAnimator animation = ObjectAnimator.ofInt(holder.proBarProgress, "progress", (int) completeSize);
				animation.setDuration(100);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.start();
			} else {
				holder.proBarProgress.setProgress((int) completeSize);
			}
		}

	}

	/** 获取当前的游戏的状态 0：未解锁；1：未安装；2：需要更新；3启动游戏 */
	private Integer getTrainingState(String downloadUrl) {

		// Returns the state of the first game whose URI matches; a URI found in no game counts as
		// not installed (1).
		for (TrainingGame item : this.dataList) {
			if (item.getDownloadUri().equals(downloadUrl)) {
				return getTrainingState(item);
			}
		}
		return 1;
	}

	/**
	 * The level check comes first, so a locked game is 0 whether or not it is installed; an
	 * unlocked game is 1 if absent, 2 if installed and older than item.getVersion by ApkHelper's
	 * check, otherwise 3.
	 */
	private Integer getTrainingState(TrainingGame item) {
		Boolean isInstalled, isNeedUpgrade;
		Integer result;
		/** 检测本地是否存在过 */
		apkHelper = ApkHelper.getInstanse(mContext);
		Account account = authorizeService.getAccount();
		if (account.getLevel() < item.getLevel()) {
			// 未解锁
			result = 0;
		} else {
			isInstalled = apkHelper.isInstall(item.getAppKey());
			if (isInstalled == true) {
				isNeedUpgrade = apkHelper.isNeedUpgrade(item.getAppKey(), item.getVersion());
				if (isNeedUpgrade) {
					// 需要更新
					result = 2;
				} else {
					// 已安装无需更新
					result = 3;
				}
			} else {
				// 未安装
				result = 1;
			}
		}
		return result;
	}

	/** 显示能力描述，隐藏下载进度 */
	private void showDescription(ViewHolder holder) {
		holder.lllyProgress.setVisibility(View.GONE);
		holder.ablityContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * 设置当前次显示的课程的是否可以显示
	 * 
	 * @param isTraingTime 当前次是否可以训练
	 * @param startTime 当前次的开始时间
	 * @param endTime 当前次的 结束时间
	 */
	public void setIsInTrainingTime(boolean isTraingTime, String startTime, String endTime) {
		// The flag is only read in refresh, so rows already on screen keep their button state
		// until they are bound again.
		this.inTrainingTime = isTraingTime;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public void setData(List<TrainingGame> getGames) {
		// Replaces the list reference without redrawing; getTrainingState(String) searches this
		// list.
		this.dataList = getGames;
	}

	/**
	 * Every event, whatever its kind, just redraws the holder tagged on the callback; an absent
	 * tag or a holder already collected drops the event.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			// Both places in this adapter that set the tag store a WeakReference<ViewHolder>,
			// which this cast relies on.
			WeakReference<ViewHolder> tag = (WeakReference<ViewHolder>) userTag;
			ViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

}
