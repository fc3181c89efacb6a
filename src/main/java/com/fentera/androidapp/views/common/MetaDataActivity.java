/*
 * Builds its whole screen in code: a single selectable text with labelled lines read from
 * PublicConfig and the manifest channel value, inside a ScrollView.
 */
package com.fentera.androidapp.views.common;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentera.androidapp.views.BaseActivity;
import com.fentera.common.config.PublicConfig;

/**
 * Hidden diagnostics (nine quick taps on the About screen): the channel, the version and the addresses the
 * app talks to.
 */
public class MetaDataActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicConfig config = PublicConfig.getInstanse(this);
		TextView text = new TextView(this);
		// 12 dp of padding in pixels, e.g. 36 px at density 3.0.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		// Selectable text lets the values be copied.
		text.setTextIsSelectable(true);
		text.setText("渠道: " + getMetaDataValue("BaiduMobAd_CHANNEL") + "\n版本: " + config.getVersionName()
				+ "\n服务器: " + config.getServerUrl() + "\n升级: " + config.getUpgradeUrl() + "\n下载: "
				+ config.getDownloadUrl() + "\n测评: " + config.getEvalDownloadUrl());
		// The ScrollView keeps long addresses reachable on small screens.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
