/*
 * Shows an interactive test page in a WebView. The media URL from the "item" extra is loaded with
 * the user id and fixed from and subId values appended as a query string. A GestureView laid over
 * the page is initialised with the WebView. The inner AndroidHelper holds methods annotated for
 * JavaScript access that return the server URL, version name and current user id.
 */
package com.fentera.androidapp.views.test;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.widget.GestureView;
import com.fentera.api.json.evaluation.Interactive;
import com.fentera.common.config.PublicConfig;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

public class TestActivity extends BaseActivity {


	private GestureView gestureView;
	private AuthorizeService authorizeService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_detail_page);
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		Interactive interactive = (Interactive) getIntent().getSerializableExtra("item");
		WebView webView = (WebView) findViewById(R.id.wv);

		// The parameters begin with '?', so they become the media URL's query string. For example,
		// user 57 gives "?from=2&userId=57&subId=4".
		String params = "?from=2&userId="+authorizeService.getUserAuth().getUserId()+"&subId=4";
		String url = interactive.getMediaUrl();
		webView.loadUrl(url+params);
		Log.e("url:",url);
		
		gestureView = (GestureView) findViewById(R.id.maskerSwipe);
		
		gestureView.init(this, webView);
	}
	
	public class AndroidHelper {
		// 获取接口服务器地址
		@JavascriptInterface
		public String getApiHostUrl() {
			PublicConfig config = PublicConfig.getInstanse(TestActivity.this);
			return config.getServerUrl();
		}

		// 获取版本号
		@JavascriptInterface
		public String getVersionName() {
			PublicConfig config = PublicConfig.getInstanse(TestActivity.this);
			return config.getVersionName();
		}

		// 获取当前登录用户ID
		@JavascriptInterface
		public String getUserId() {
			// Concatenating with an empty string turns the id into text for the page. This reads
			// getCurrentUser, a different call from the getUserAuth used for the URL parameter.
			return authorizeService.getCurrentUser().getId()+"";
		}
	}
}
