/*
 * Runs the launch screen: it shows the launcher image and version, starts the network-state
 * service, and waits on a two-second timer while a background task fetches upgrade information. If
 * the server reports it is down, a dialog closes the app. If a newer version exists, the user is
 * asked to download and install it. Otherwise the shared helpers and the eval test list are loaded
 * and navigation goes ahead. nextStep joins the timer and the upgrade check: only its second call
 * routes to the guide screen, sign-in, sign-in confirmation or home. Launch intents with a
 * recognized METHOD extra skip all of this.
 */
package com.fentera.androidapp.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.fentera.androidapp.R;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.authorize.SigninConfirmActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.NavigationActivity;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.test.TestResult;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.common.callback.BooleanCallback;
import com.fentera.common.config.PublicConfig;
import com.fentera.common.helper.AblityHelper;
import com.fentera.common.helper.CityCodeHelper;
import com.fentera.common.helper.TestDownLoadHelper;
import com.fentera.common.helper.UpgradeHelper;
import com.fentera.common.helper.VipInfoHelper;
import com.fentera.common.util.SkinUtils;
import com.fentera.common.util.StringUtils;
import com.fentera.dao.AccountDao;
import com.fentera.dao.EvalTestDao;
import com.fentera.po.Account;
import com.fentera.po.Test;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.NetworkStateService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述： 进入应用的初始化加载界面<br/>
 * 处理一，判断是否首次进入应用<br/>
 * 处理二，判断版本否升级，如果需要则提示用户是否升级<br/>
 * 处理三，如果不需升级、不是首次进入应用，则判断是否需要登录，如果是，则进入登录界面，否则进入应用主界面<br/>
 */
public class LoadingActivity extends BaseActivity{


	/**
	 * Assigned in onCreate before workThread starts; signin and onSuccessCallback read it, so it
	 * must be set before nextStep can make its second call.
	 */
	private AuthorizeService authorizeService;

	protected static final int TO_NEXT_ACTIVITY = 1;
	protected static final int ON_DOWNLOAD_CHANGE = 2;

	protected static final int INIT_PROGRESS_DIALOG = 3;
	protected static final int INSTALL_APK = 4;
	protected static final int CONFIRM_UPGRADE = 5;

	@ViewInject(R.id.ivLauncher)
	private ImageView ivLauncher;

	private Boolean isInstalled = false;
	protected ProgressDialog progressDialog;

	/**
	 * Gate for nextStep: false until the first of its two callers arrives; the second caller finds
	 * it true and performs the navigation.
	 */
	private Boolean toNextInvoked = false;
	private Class<?> nextActivityClass = HomeActivity.class;
	/**
	 * Assigned in onCreate; used to build sign-in intents and, in the download callback, to open
	 * AccountDao.
	 */
	private Context context;
	/**
	 * Target path of the downloaded APK, set in startUpgrade and read again in the download
	 * success callback to launch the installer.
	 */
	private String localFile = null;
	/**
	 * Read from PublicConfig in onCreate and used by workThread's background fetch, so it is set
	 * before workThread.execute.
	 */
	private String upgradeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("LoadingActivity", "启动了loading界面");
		// Push init runs before invokeMethod, so launches forwarded to OutMethodActivity also
		// initialize the push SDK.
		pushMessageInit();
		// When the launch is forwarded, return before the layout, timer, service and upgrade
		// check, so none of them run for this finished instance.
		if(invokeMethod()){
			return;
		}

		setContentView(R.layout.loading_main_page);

		// Injection fills ivLauncher, which is used two lines down; without it the field stays
		// null.
		ViewUtils.inject(this);

		BitmapUtils bitmapUtils=new BitmapUtils(this);
		BitmapDisplayConfig displayConfig=new BitmapDisplayConfig();
		displayConfig.setAnimation(AnimationUtils.loadAnimation(this,R.anim.fade_in));
		bitmapUtils.configDefaultDisplayConfig(displayConfig);

		bitmapUtils.display(ivLauncher, SkinUtils.getAssetsUrl(this,"launcher.png"));
		// The timer is one of the two callers of nextStep. It fires after 2000 ms on the timer's
		// own thread, so the launch screen stays up at least that long even if the upgrade check
		// finishes first.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				nextStep();
			}
		}, 2000);
		Intent intent = new Intent(this,NetworkStateService.class);
		startService(intent);

		context = this;
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		PublicConfig config = PublicConfig.getInstanse(this);
		UpgradeHelper helper = new UpgradeHelper(this);
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		// Displays the configured version name followed by " V" and the installed version from
		// UpgradeHelper.
		txtVersion.setText(config.getVersionName() + " V" + helper.getOldVersion());
		upgradeUrl = config.getUpgradeUrl() ;

		// Started last, after upgradeUrl, context and authorizeService are set, because its result
		// can lead straight to nextStep and sign-in.
		workThread.execute();
	}

	/**
	 * 判断是否首次进入应用
	 */
	private boolean isFirstIn() {
		/**
		 * 此处用了账户信息来判断是否第一次进入，如果存在账户信息则认为不是第一次登录，反之为第一次登录
		 */
		AccountDao accountDao = new AccountDao(this);
		Account account = accountDao.get();

		// No stored account counts as a first launch. A successful upgrade download clears the
		// account, so the next launch goes through the guide screen again.
		return account == null;
	}

	private void pushMessageInit() {
		// 初始化推送SDK
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	/**
	 * Both recognized values, OPEN_STORE and OPEN_NEXT, pass the same value on to
	 * OutMethodActivity and finish. Any other value, or no extra at all, returns false and the
	 * normal loading flow continues.
	 */
	private boolean invokeMethod() {
		boolean flag = false;
		String method = getIntent().getStringExtra("METHOD");
		if (method != null) {
			if (method.equals("OPEN_STORE")) {
				Intent intent = new Intent(this, OutMethodActivity.class);
				intent.putExtra("METHOD", method);
				startActivity(intent);
				finish();
				flag = true;
			}else if(method.equals("OPEN_NEXT")){
				Intent intent = new Intent(this, OutMethodActivity.class);
				intent.putExtra("METHOD", method);
				startActivity(intent);
				finish();
				flag = true;

			}
		}
		return flag;
	}

	private void loadAnimation() {
		findViewById(R.id.loadingImg).startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_img));
		findViewById(R.id.txtVersion).startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_version));
	}
	/**
	 * Gets each helper instance with the context and initializes ShareSDK. It then runs
	 * testDownLoadThread. loadData is only reached from workThread's no-upgrade branch, so that
	 * single-use AsyncTask is executed at most once per activity.
	 */
	private void loadData(){
		CityCodeHelper.getInstace(context);
		VipInfoHelper.getInstace(context);
		AblityHelper.getInstace(context);
		ShareSDK.initSDK(context);
		testDownLoadThread.execute();
	}

	/**
	 * Example: if the upgrade check finishes after 800 ms, its call sets the flag and returns, and
	 * the timer's call at 2000 ms navigates. If the check takes 3 s, the timer sets the flag and
	 * the check navigates. When an upgrade or server-down dialog is shown instead, the second call
	 * never comes, and those dialogs decide what happens next.
	 */
	protected void nextStep() {
		// 是否已经调用下一步方法了
		if (!toNextInvoked) {
			toNextInvoked = true;
			return;
		}
		// 首次登录
		if (isFirstIn()) {
			// 如果是第一次登录则进入引导界面
			Intent intent = new Intent(this, NavigationActivity.class);
			startActivity(intent);
			finish();
		} else {
			// 判断是否需要登录，如果是则进入登录界面，否则进入应用主界面
			signin();
		}
	}

	/**
	 * 登录
	 */
	private void signin() {
		// Saved credentials are sent to the server again on each launch. A rejection or request
		// error sends the user to SigninActivity, the same as having no saved credentials.
		UserAuth auth = authorizeService.getSigninAuth();
		if (auth != null) {
			isAuthorized(auth.getUserName(), auth.getPassword(), new BooleanCallback() {

				@Override
				public void is(Boolean is, String message) {

					if (is) {
						onSuccessCallback();
					} else {
						Intent intent = new Intent(context, SigninActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		} else {
			Intent intent = new Intent(context, SigninActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 登录成功后回调
	 */
	private void onSuccessCallback() {
		User user = authorizeService.getSigninUser();
		List<User> list = authorizeService.getMemberList();
		// 当前用户为管理员且成员大于1时，进入登录确认界面
		if (list.size() > 1 && !user.getIsAdmin().equals(0)) {
			Intent intent = new Intent(this, SigninConfirmActivity.class);
			startActivity(intent);
			finish();
		} else {
			authorizeService.setCurrentUser(user.getId());
			redirectTo(HomeActivity.class);
			finish();
		}
	}

	/**
	 * 验证是否已经授权 如果已经授权则更新对应的授权信息
	 *
	 * @param userName
	 * @param password
	 * @param booleanCallback
	 */
	private void isAuthorized(final String userName, final String password, final BooleanCallback booleanCallback) {

		// Blank credentials fail at once with a localized message, and no request is sent.
		if (StringUtils.isNullOrEmpty(userName) || StringUtils.isNullOrEmpty(password)) {
			booleanCallback.is(false, this.getString(R.string.str_user_name_or_password_need_not_empty));
			return;
		}

		UserRequest request = new UserRequest(this);
		request.signin(userName, password, new AsyncRequestCallback<UserJson>() {

			@Override
			public void onSuccess(UserJson userJson) {
				// Both saves happen before the callback reports true, because onSuccessCallback
				// immediately reads the signed-in user and the member list back from
				// authorizeService.
				authorizeService.saveHistory(userName, password);
				authorizeService.saveSigninAuth(userJson, userName, password);
				booleanCallback.is(true, "");
			}

			@Override
			public void onError(Integer code, String msg) {
				booleanCallback.is(false, msg);
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick a button. Declining finishes the
	 * activity without navigating anywhere. Any exception from startUpgrade falls back to the
	 * error dialog.
	 */
	private void confirmUpgrade(final String upgradeUrl, final String description) {
		new AlertDialog.Builder(this, 3).setTitle("版本更新提示")
				.setMessage("爱智游APP有版本更新，是否下载更新？本次更新内容：\r\n" + description)
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							startUpgrade(upgradeUrl);
						} catch (Exception e) {
							updateError();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setCancelable(false).show();
	}
	/**
	 * Dismisses any open progress dialog. The error dialog's button then opens the configured
	 * download page in a viewer app and closes this activity.
	 */
	private void updateError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		new UAlertDialog(this).setMessage("更新异常，请到爱智游官网下载").setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(PublicConfig.getInstanse(LoadingActivity.this).getDownloadUrl()); // 选择要下载的网址

				Intent it = new Intent(Intent.ACTION_VIEW, uri); // 创建Action
				startActivity(it); // 启动Action
				LoadingActivity.this.finish();
			}
		}).show();
	}

	protected void startUpgrade(final String upgradeUrl) throws Exception {
		String url = getDownloadPath();
		// getDownloadPath returns null when external storage is not mounted, so the upgrade stops
		// here with the error dialog.
		if(url==null){
			updateError();
			return;
		}

		localFile = url + "fentera.apk";

		if (localFile == null) { // 没准备好，先退出
			updateError();
			return;
		}

		// 删除已存在的安装包文件
		File file = new File(localFile);
		// Deletes the APK left from an earlier download before the new one is written to the same
		// path.
		if (file.exists()){
			file.delete();
		}

		progressDialog = new ProgressDialog(this,3);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setTitle("更新APP");
		progressDialog.setMessage("正在更新！");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		HttpUtils http = new HttpUtils();
		http.configRequestThreadPoolSize(10);
		http.download(upgradeUrl, localFile, true, true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Percentage example: total 4,000,000 bytes with 1,000,000 received gives 0.25 ×
				// 100 = 25.
				progressDialog.setProgress((int) (current / (float) total * 100));
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progressDialog.dismiss();
				File apkfile = new File(localFile);
				if (apkfile.exists()) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the package installer on the file URI with the APK MIME type. The
					// stored account is then cleared, so the next launch is treated as a first
					// launch.
					i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
					startActivity(i);
					AccountDao accountDao =new AccountDao(context);
					accountDao.clear();
					finish();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				progressDialog.dismiss();
				updateError();
			}
		});

	}
	private String getDownloadPath(){
		String downloadPath= null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
			// The path ends with a slash because startUpgrade appends the file name directly.
			// mkdirs creates the nested folders when they are missing.
			downloadPath = sdDir+"/fentera/update/";
			File file=new File(downloadPath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return downloadPath;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Decides on resultCode only, not requestCode. RESULT_OK opens HomeActivity,
		// RESULT_CANCELED closes the activity, and any other code is ignored.
		switch (resultCode) {
			case RESULT_OK:
				redirectTo(HomeActivity.class);
				break;
			case RESULT_CANCELED:
				// 取消登录，退出程序
				finish();
				break;
		}

	}
	/**
	 * Fetches the eval test list from the configured URL in the background. Any exception is
	 * printed and gives null, and then onPostExecute does nothing.
	 */
	public AsyncTask<Void, Void, TestResult> testDownLoadThread = new AsyncTask<Void, Void, TestResult>() {

		@Override
		protected TestResult doInBackground(Void... params) {
			TestResult testJson = null;
			try {
				TestDownLoadHelper helper = new TestDownLoadHelper(
						LoadingActivity.this);
				testJson = helper.getTestJson(PublicConfig.getInstanse(
						LoadingActivity.this).getEvalDownloadUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return testJson;
		}

		@Override
		protected void onPostExecute(TestResult testResult) {
			if (testResult != null) {
				EvalTestDao evalTestDao = new EvalTestDao(
						LoadingActivity.this);
				TestDownLoadHelper helper = new TestDownLoadHelper(
						LoadingActivity.this);
				Test testCommon=new Test();
				// The common URL gets "?r=" plus the current time in epoch milliseconds, so the
				// stored URL differs on every launch.
				testCommon.setDownloadUrl(testResult.getCommonUrl()+"?r="+new Date().getTime());
				testCommon.setName("commonUrl");
				evalTestDao.saveOrUpdate(testCommon);
				// For each version from the server: a name not yet stored is saved as it is. A
				// stored one is replaced only when isNeedUpgrade says so, and its previous version
				// is kept in oldVersion. Otherwise the record is left unchanged.
				for (int i = 0; i < testResult.getVersions().size(); i++) {
					Test t = testResult.getVersions().get(i);
					Test daoT = evalTestDao.getEvalTest(t.getName());
					if (daoT != null) {
						if (helper.isNeedUpgrade(t.getVersion(),
								daoT.getVersion())) {
							t.setOldVersion(daoT.getVersion());
							evalTestDao.saveOrUpdate(t);
						}
					} else {
						evalTestDao.saveOrUpdate(t);
					}
				}
				Log.e("commonUrl", evalTestDao.getCommonUrl());
				// Debug logging only: prints the stored common URL and each stored test record
				// after the update.
				for (int i = 0; i < testResult.getVersions().size(); i++) {
					Log.e("data:", evalTestDao.getEvalTest(
							testResult.getVersions().get(i).getName())
							.toString());
				}
			}
		}
	};

	/**
	 * Fetches upgrade info from upgradeUrl in the background. Exceptions are logged and give null.
	 */
	public AsyncTask<Void, Void, UpgradeHelper.UpgradeJson> workThread = new AsyncTask<Void, Void, UpgradeHelper.UpgradeJson>() {

		@Override
		protected UpgradeHelper.UpgradeJson doInBackground(Void... params) {
			UpgradeHelper.UpgradeJson upgradeJson = null;
			try {
				UpgradeHelper helper = new UpgradeHelper(LoadingActivity.this);
				upgradeJson = helper.getUpgradeJson(upgradeUrl);
			} catch (Exception e) {
				Log.e("Exception:", e.toString());
			}
			return upgradeJson;
		}

		@Override
		protected void onPostExecute(UpgradeHelper.UpgradeJson upgradeJson) {
			UpgradeHelper helper = new UpgradeHelper(LoadingActivity.this);

			// There are three outcomes. A server status of false shows the status description, and
			// the button finishes the activity. A needed update opens the upgrade prompt. A null
			// result (failed fetch) or a current version continues the normal load and makes this
			// task's call to nextStep.
			if (upgradeJson != null && upgradeJson.serverStatus == false) {
				new UAlertDialog(LoadingActivity.this)
						.setMessage(upgradeJson.status_description)
						.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			} else if (upgradeJson != null
					&& helper.isNeedUpdate(upgradeJson.version)) {
				confirmUpgrade(upgradeJson.download_url, upgradeJson.description);
			} else {
				loadData();
				nextStep();
			}
		}
	};
}
