/*
 * Base class for activities. On create it registers each activity with SysApplication, and on
 * resume and pause it reports to Baidu StatService. Alerts are shown through a Handler on the
 * thread that built the activity, and the class offers helpers for starting activities.
 * checkPushCommand sends each push message to the VIP, report, message-center or home page
 * according to its command. A GPS listener registered by getLocation is removed in onDestroy.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.test.TestReportActivity;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.api.json.push.PushCommand;
import com.fentera.api.json.push.PushMessage;
import com.fentera.common.util.StringUtils;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 需要登录的页面的父类 该父类页面禁止直接在Intent中放入`User`对象，应通过AuthorizeService来获取该对象
 */
public class BaseActivity extends Activity {

	/**
	 * 弹出提示信息
	 */
	private static final int ALERT_MESSAGE = 0x01;

	/**
	 * GPS listener registered by getLocation, removed when the activity is destroyed
	 */
	private LocationListener locationListener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so alert
	 * can be called from a worker thread and the dialog is still created on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALERT_MESSAGE:
				@SuppressWarnings("unchecked")
				Map<String, String> alertMessage = (Map<String, String>) msg.obj;
				new UAlertDialog(BaseActivity.this)
						.setMessage(alertMessage.get("message")).show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets SysApplication.clearExcept finish the other open activities later.
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * 获取地理位置
	 */
	protected void getLocation() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// When the GPS provider is off, the method does nothing.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				location.getLatitude();
				location.getLongitude();
			} else {
				// Any earlier listener is removed first, so repeated calls leave at most one
				// listener registered.
				if (locationListener != null) {
					locationManager.removeUpdates(locationListener);
				}
				// Asks for GPS updates every 1000 ms with a minimum distance of 0 m.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0,
						locationListener = new LocationListener() {

							@Override
							public void onStatusChanged(String provider,
									int status, Bundle extras) {
							}

							@Override
							public void onProviderEnabled(String provider) {

							}

							@Override
							public void onProviderDisabled(String provider) {

							}

							@Override
							public void onLocationChanged(Location location) {

							}
						});
			}
		}
	}

	/**
	 * 异步获取提示弹窗
	 * 
	 * @param title
	 * @param message
	 */
	protected void alert(String title, String message) {
		Map<String, String> msgMap = new HashMap<String, String>();
		msgMap.put("title", title);
		msgMap.put("message", message);
		Message msg = new Message();
		msg.what = ALERT_MESSAGE;
		msg.obj = msgMap;
		// Queues the map to baseHandler instead of showing the dialog directly, so the dialog is
		// built on the handler's thread.
		baseHandler.sendMessage(msg);
	}



	/**
	 * 页面导航
	 * 
	 * @param activity
	 */
	protected void redirectTo(Class<?> activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		startActivity(intent);
	}

	/**
	 * 页面导航
	 * 
	 * @param activity
	 * @param model
	 */
	protected void redirectTo(Class<?> activity, Serializable model) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		// The target activity reads the payload from the "model" extra.
		intent.putExtra("model", model);
		startActivity(intent);

	}

	/**
	 * 推送到VIP页面
	 * 
	 * @param pushMessage
	 */
	public void redirectToVip(PushMessage pushMessage) {
		Intent intent = new Intent();
		intent.setClass(this, VIPUpgradeActivity.class);
		intent.putExtra("pushMessage", pushMessage);
		startActivity(intent);
	} 

	/**
	 * 推送到首页
	 * 
	 * @param pushMessage
	 */
	public void redirectToHome(PushMessage pushMessage) {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		intent.putExtra("pushMessage", pushMessage);
		startActivity(intent);
	} 
	
	/**
	 * 推送判断
	 * @param pushMessage
	 */
	public void checkPushCommand(PushMessage pushMessage) {
		// A command that matches none of these cases leaves the page unchanged.
		switch(pushMessage.getCommand()){
			case PushCommand.BUY_VIP:
				redirectToVip(pushMessage);
				break; 
			case PushCommand.EXPIRE_VIP:
				redirectToVip(pushMessage);
				break; 
			case PushCommand.EVAL_REPORT_CREATEED:
				redictToReport(pushMessage);
				break; 
			case PushCommand.MISSION_BREAK:
				redirectToMessageCenter(pushMessage);
				break; 
			case PushCommand.UNLIMIT_NEW_RECORD:
				redirectToMessageCenter(pushMessage);
				break; 
			case PushCommand.NEW_EVAL_SOLUTION:
				redirectToHome(pushMessage);
				break; 
			case PushCommand.NEW_TRAINING_SOLUTION:
				redirectToHome(pushMessage);
				break; 
		} 
	}

	/**
	 * 报告推送
	 * @param pushMessage
	 */
	public void redictToReport(PushMessage pushMessage) {
		Intent intent = new Intent(this, TestReportActivity.class);
		intent.putExtra("pushMessage", pushMessage);
		intent.putExtra("kind", 3);
		startActivity(intent);
	}

	/**
	 * 消息推送
	 * @param pushMessage
	 */
	public void redirectToMessageCenter(PushMessage pushMessage) {
		Intent intent = new Intent(this, MessageCenterActivity.class);
		intent.putExtra("pushMessage", pushMessage);
		startActivity(intent);
	}

	/**
	 * 返回首页
	 * @param isRequestAuth 是否通过解锁页进入
	 * @param data
	 * @param pushMessage 
	 */
	public void redirectToHome(Boolean isRequestAuth, Intent data, PushMessage pushMessage) {
		// isRequestAuth is a Boolean, so null throws when it is unboxed. When true and the push
		// carries a real command (anything other than -1), the push is routed. Otherwise data is
		// set as the OK result for the calling activity.
		if (isRequestAuth) {
			if(pushMessage != null && pushMessage.getCommand() != -1)
				checkPushCommand(pushMessage);
			else
				setResult(Activity.RESULT_OK, data);
		} else {
			// Finishes every other registered activity before opening HomeActivity.
			SysApplication.getInstance().clearExcept(this);
			redirectTo(HomeActivity.class);
		}
		// The activity finishes in both branches, after the result is set or the next page is
		// started.
		this.finish();
	}
	
	/**
	 * 获取META:DATA数据
	 * @param metaName
	 * @return
	 */
	protected String getMetaDataValue(String metaName) {
		// This value is returned only when the package lookup fails; a missing key makes
		// Bundle.getString return null.
		String value = "ERROR!";
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) { 
			return value;
		}
		value = appInfo.metaData.getString(metaName); 
		return value; 
	}
	
	/**
	 * 有返回值
	 * 
	 * @param activity
	 * @param requestCode 请求代码
	 * @param model
	 */
	protected void redirectToRoResult(Class<?> activity, int requestCode, Serializable model) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		intent.putExtra("model", model);
		// The request code is also put in the extras so the started page can read it.
		intent.putExtra("requestCode", requestCode);
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * 返回按钮
	 */
	public void onBack(View view) {
		this.finish();
	}
	
	/**
	 * 设置授权用户
	 * @param userId
	 */
	protected void setActiveUser(Integer userId) {
		AuthorizeServiceImpl.getInstance(this).setCurrentUser(userId);
	}
	
	/**
	 * 昵称
	 * @return
	 */
	public String getNickname(String nickName) {
		// A null or empty nickname is replaced by the str_no_nick string.
		return StringUtils.isNullOrEmpty(nickName) ? getString(R.string.str_no_nick) : nickName;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops GPS callbacks to this activity once it is destroyed.
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(locationListener);
			locationListener = null;
		}
		super.onDestroy();
	}
}
