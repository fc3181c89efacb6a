/*
 * A separate game opens this activity to share content. It reads the link, image name, title, text
 * and the game's package name from the launching intent, shows the share dialog at once and
 * reports the outcome back. Success finishes with RESULT_OK, while an error or a cancel finishes
 * with RESULT_CANCELED; in all three cases the game's main activity is then started again from the
 * package named by appKey. Closing the platform list only finishes with RESULT_CANCELED.
 */
package com.fentera.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.fentera.androidapp.views.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 专为爱智游第三方游戏写的分享页面
 *
 */
public class ShareForAZYGame extends BaseActivity {
	private String shareUrl;
	private String sharePic;
	private String title;
	private String content;
	private String appKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appKey = getIntent().getStringExtra("appKey");
		shareUrl = getIntent().getStringExtra("shareUrl");
		sharePic = getIntent().getStringExtra("sharePic");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		// Type 0 makes the image a local file, resolved from sharePic under external storage.
		ShareController.showShare(0,new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				failBack();
				changeToBackground();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				onBack();
				changeToBackground();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				failBack();
				changeToBackground();
			}
		}, new PlatformListFakeActivity.OnCancelCallBack() {

			@Override
			public void cacelCallBack() {
				failBack();
			}
		}, this, getExternalFilePath(sharePic),title, content,shareUrl);
	}

	/**
	 * 得到外部文件路径
	 * 
	 * @return
	 */
	private String getExternalFilePath(String sharePic) {
		String fileName = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			fileName = sdDir + File.separator + sharePic;
			// Names that resolve outside the storage root, for example sharePic "../x", are
			// rejected and the image path becomes null.
			if (!isInsideDir(sdDir, new File(fileName))) {
				fileName = null;
			}
		}
		return fileName;
	}

	/**
	 * 判断文件是否位于指定目录之下
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling directory whose name merely begins with the
			// root's name, such as root "/sdcard" and file "/sdcard2/a.png", from passing the
			// prefix test.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the root.
			return false;
		}
	}

	/**
	 * 分享完毕后回去游戏
	 */
	private void onBack() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * 启动游戏的主界面
	 */
	private void changeToBackground() {
		Intent intent=new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ComponentName cn = new ComponentName(appKey, "com.fentera.auth.MainActivity");
		intent.setComponent(cn);
		startActivity(intent);    
	}

	/**
	 * 当不分享时回去游戏
	 */
	private void failBack() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
