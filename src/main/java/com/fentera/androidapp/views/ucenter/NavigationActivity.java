/*
 * Runs a four-page welcome guide. Each page is an image loaded from assets, and a row of four
 * radio buttons serves as page indicators. onCreate fills resourceBg and sets up the pager and
 * indicators. initViewList then inflates one page per image through ViewHolder. Changing page
 * moves the highlighted indicator and hides the indicator row on the last page. Tapping the last
 * page's image opens SigninActivity.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.NavigationViewPagerAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.common.util.SkinUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseActivity {
	private ViewPager vpNavigation;
	/**
	 * The pages shown by the pager. The same list object is passed to the adapter and filled
	 * afterwards in initViewList.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Indicator i marks page i; both this list and resourceBg hold four entries.
	 */
	private List<RadioButton> radioButtonList = new ArrayList<RadioButton>();
	private NavigationViewPagerAdapter adapter;
	private BitmapUtils bitmapUtils;
	private List<String> resourceBg;
	private LayoutInflater layoutInflater;

	@ViewInject(R.id.rgGrade)
	private RadioGroup rgGrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(NavigationActivity.this);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		// Every image loaded through bitmapUtils fades in by default.
		bitmapUtils.configDefaultDisplayConfig(config);

		resourceBg = new ArrayList<String>();
		resourceBg.add(SkinUtils.getAssetsUrl(this, "navigation_1.png"));
		resourceBg.add(SkinUtils.getAssetsUrl(this, "navigation_2.png"));
		resourceBg.add(SkinUtils.getAssetsUrl(this, "navigation_3.png"));
		resourceBg.add(SkinUtils.getAssetsUrl(this, "navigation_4.png"));

		vpNavigation = (ViewPager) findViewById(R.id.vpNavigation);
		adapter = new NavigationViewPagerAdapter(viewList);
		vpNavigation.setAdapter(adapter);

		layoutInflater = LayoutInflater.from(NavigationActivity.this);
		radioButtonList.add((RadioButton) findViewById(R.id.rbNavigation1));
		radioButtonList.add((RadioButton) findViewById(R.id.rbNavigation2));
		radioButtonList.add((RadioButton) findViewById(R.id.rbNavigation3));
		radioButtonList.add((RadioButton) findViewById(R.id.rbNavigation4));
		vpNavigation.setOnPageChangeListener(_onPageChangeListener);

		initViewList();

	}

	private void initViewList() {
		for (int i = 0; i < resourceBg.size(); ++i) {
			View view = layoutInflater.inflate(R.layout.naviagation_viewpager_pager, null);
			ViewHolder viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, view);
			viewHolder.index = i;
			viewHolder.refesh();
			viewList.add(view);
		}
		// Tells the pager that pages were added after the adapter was set.
		adapter.notifyDataSetChanged();
		// The first page is shown at start, so its indicator is highlighted here.
		radioButtonList.get(0).setBackgroundResource(R.drawable.member_upgrade_radiogroup_midle);
	}

	private ViewPager.OnPageChangeListener _onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only the indicator at the selected position gets the highlighted background; all
			// others get the normal one.
			for (int j = 0; j < radioButtonList.size(); j++) {
				if (position == j) {
					radioButtonList.get(j).setBackgroundResource(R.drawable.member_upgrade_radiogroup_midle);
				} else {
					radioButtonList.get(j).setBackgroundResource(R.drawable.member_upgrade_radiogroup_nomal);
				}
			}

			// The last page (position 3 of 4) hides the indicator row, leaving just the image.
			if (position == radioButtonList.size() - 1) {
				rgGrade.setVisibility(View.GONE);
			} else {
				rgGrade.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Binds one inflated page's views; index is that page's position in resourceBg.
	 */
	class ViewHolder {
		@ViewInject(R.id.imBg)
		public ImageView imBg;
		public int index;
		@ViewInject(R.id.btnStart)
		public Button btnStart;

		public void refesh() {
			bitmapUtils.display(imBg, resourceBg.get(index));
			// The start button is hidden on every page. On the last page the whole image acts as
			// the button instead.
			btnStart.setVisibility(View.GONE);
			if (index == (resourceBg.size() - 1)) {
				imBg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NavigationActivity.this, SigninActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}

}
