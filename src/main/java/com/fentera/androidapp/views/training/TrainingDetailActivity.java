/*
 * Shows a user's training results for each of the last 30 days, with one pager page per day and a
 * matching horizontal strip of dates. onCreate wires the strip and the pager. addDate then fills
 * the date lists from today back to 29 days earlier, and addPager inflates one page per day and
 * loads page 0 at once. Tapping a date or swiping the pager moves _currentIndex, and a page's
 * results are requested each time it is selected until one request succeeds, which _isLoadData
 * records. The date lists and the page list share one index, so index i means i days before today.
 */
package com.fentera.androidapp.views.training;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.training.PlanPageAdapter;
import com.fentera.androidapp.adapter.training.TrainingDetailsAdapter;
import com.fentera.androidapp.adapter.training.TrainingGameAdatpter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.widget.HorizontalListView;
import com.fentera.androidapp.widget.NoScrollViewPager;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.training.TraingGameRecord;
import com.fentera.api.json.training.TrainingGameRecordJson;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingDetailActivity extends BaseActivity {
	
	private Context _self;
	private LayoutInflater _inflater;
	private AuthorizeServiceImpl _authorizeService;
	/**
	 * Read from the intent extra "targetId", with -1 when absent, and sent with every results
	 * request.
	 */
	private int targetId;
	/**
	 * 加载超时时间
	 */
	private final long LOADING_TIEM = 20;
	/**
	 * 查询多少天的训练结果
	 */
	private final int MAX_DAY = 30;
	/**
	 * 当前页
	 */
	private int _currentIndex = 0;
	private NoScrollViewPager planPager;
	/**
	 * pager view list
	 */
	private List<View> _planPagerList = new ArrayList<View>();

	/**
	 * Each entry is {weekday label, day of month} for the date strip, at the same index as
	 * yymmddList and the pager pages.
	 */
	private List<String[]> dateList = new ArrayList<String[]>();
	private HorizontalListView horizontalListView;
	private PlanPageAdapter _planPageAdapter;
	private TrainingDetailsAdapter trainingDetailsAdapter;

	/**
	 * Keyed by page index; an entry becomes true only after a request for that page succeeds, so
	 * an error leaves it false and selecting the page again retries.
	 */
	private Map<Integer, Boolean> _isLoadData = new HashMap<Integer, Boolean>();

	/**
	 * Hold the highlighted strip item and the one before it, so a new tap can restore the old
	 * item's unselected colours.
	 */
	private View lastSelectView = null;
	private View currentSelectView = null;
	/**
	 * The "yyyy-MM-dd" date of each page, sent as the day to query.
	 */
	private List<String> yymmddList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_detail);
		targetId = getIntent().getIntExtra("targetId", -1);
		_self = TrainingDetailActivity.this;
		_inflater = LayoutInflater.from(this);
		_authorizeService = AuthorizeServiceImpl.getInstance(this);
		planPager =  (NoScrollViewPager) findViewById(R.id.plan_pager);
		horizontalListView = (HorizontalListView) findViewById(R.id.hlvDate);
		planPager.setNoScroll(false);
		// The adapter is built over dateList while it is still empty; addDate fills it and
		// notifies the adapter afterwards.
		trainingDetailsAdapter = new TrainingDetailsAdapter(this, 1, dateList);
		horizontalListView.setAdapter(trainingDetailsAdapter);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//设置选中效果
				lastSelectView = currentSelectView;
				// On the first tap no item has been highlighted yet, so there is nothing to reset.
				if (lastSelectView != null) {
					LinearLayout lllyItem = (LinearLayout) currentSelectView.findViewById(R.id.lllyItem);
					TextView tvWeek = (TextView) lastSelectView.findViewById(R.id.tvWeek);
					TextView tvDate = (TextView) lastSelectView.findViewById(R.id.tvDate);
					lllyItem.setBackgroundColor(Color.WHITE);		
					tvWeek.setTextColor(Color.BLACK);
					tvDate.setTextColor(_self.getResources().getColor(R.color.cl_light_gray));
				}
				currentSelectView = view;
				LinearLayout lllyItem = (LinearLayout) currentSelectView.findViewById(R.id.lllyItem);
				lllyItem.setBackgroundResource(R.drawable.date_select_bg);
				TextView tvWeek = (TextView) currentSelectView.findViewById(R.id.tvWeek);
				TextView tvDate = (TextView) currentSelectView.findViewById(R.id.tvDate);
				tvWeek.setTextColor(Color.WHITE);
				tvDate.setTextColor(Color.WHITE);
				
				trainingDetailsAdapter.setSelectPosition(position);
				trainingDetailsAdapter.notifyDataSetChanged();
				// Moving the pager fires onPageSelected, which updates _currentIndex and loads the
				// page if it has not loaded yet.
				planPager.setCurrentItem(position);
			}
		});
		_planPageAdapter = new PlanPageAdapter(_planPagerList);
		planPager.setAdapter(_planPageAdapter);
		planPager.setOnPageChangeListener(_onPageChangeListener);
		// Runs last because it notifies both adapters, and addPager's first load needs the page
		// views to exist for getHolder.
		addDate();
	}
	
	private void addDate() {
		Date date = new Date();
		Calendar curcalCalendar = Calendar.getInstance();
		curcalCalendar.setTime(date);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		for (int i = 0; i < MAX_DAY; i++) {
			// At i = 0 the calendar stays on today; each later pass steps back one day, so i = 3
			// gives three days before today, and Calendar.add carries across month and year
			// boundaries.
			if (i != 0) {
				curcalCalendar.add(Calendar.DATE, -1); //得到前一天
			}
			int day = 	curcalCalendar.get(Calendar.DATE); //获取日 	
			int week = curcalCalendar.get(Calendar.DAY_OF_WEEK); //获取星期
			String[] datetext = {getWeekString(week),String.valueOf(day)};
			yymmddList.add(format.format(curcalCalendar.getTime()));
			dateList.add(datetext);
		}
		trainingDetailsAdapter.notifyDataSetChanged();
		addPager();
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, to a
	 * one-character Chinese weekday label.
	 */
	private String getWeekString(int week) {
		String weekStr ="";
		switch (week) {
		case 1:weekStr ="日";break;
		case 2:weekStr ="一";break;
		case 3:weekStr ="二";break;
		case 4:weekStr ="三";break;
		case 5:weekStr ="四";break;
		case 6:weekStr ="五";break;
		case 7:weekStr ="六";break;

		default:
			break;
		}
		
		return weekStr;
	}
	
	private void addPager() {
		ViewHolder holder;
		for (int i = 0; i < MAX_DAY; i++) {
			View view = _inflater.inflate(R.layout.training_detail_pager, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			view.setTag(holder);
			// Every index from 0 to MAX_DAY - 1 gets an entry here, so the lookup in
			// onPageSelected always finds one.
			_isLoadData.put(i, false);
			_planPagerList.add(view);
		}
		// _currentIndex is still 0 at startup, so only today's page loads now and the other pages
		// wait until they are selected.
		if (_currentIndex == 0) {
			loadTrainingResult();
		}
		_planPageAdapter.notifyDataSetChanged();
	}
	
	// 获取当前页对应的viewholder
		private ViewHolder getHolder() {
			// Uses _currentIndex at call time, so a callback works on whatever page is current
			// when it runs.
			View view = _planPagerList.get(_currentIndex);
			ViewHolder holder = (ViewHolder) view.getTag();
			return holder;
		}
	
	/**
	 * An answer, success or error, for a page that is no longer current is dropped, so it never
	 * shows on or marks another day's page.
	 */
	private void loadTrainingResult() {
		long starTime = System.currentTimeMillis();
		// Captures the page the request is for; both callbacks compare it with _currentIndex
		// before touching any view.
		final int index = _currentIndex;
		NewTrainingRequest newTrainingRequest = new NewTrainingRequest(_self);
		newTrainingRequest.getDailyResultNew(_authorizeService.getUserAuth().getUserToken(), 
				_authorizeService.getUserAuth().getUserId(), targetId, yymmddList.get(_currentIndex), new AsyncRequestCallback<TrainingGameRecordJson>() {
			
			@Override
			public void onSuccess(TrainingGameRecordJson obj) {
				if (index != _currentIndex) {
					return;
				}
				TraingGameRecord traingGameRecord = obj.getResult();
				initPagerView(traingGameRecord);
				// Thanks to the guard above, _currentIndex still equals index here, so the page
				// that was asked for is the one marked as loaded.
				_isLoadData.put(_currentIndex, true);
			}
			
			@Override
			public void onError(Integer code, String msg) {
				if (index != _currentIndex) {
					return;
				}
				ViewHolder holder = getHolder();
				holder.tvLoading.setText("暂无数据...");
				holder.tvLoading.setVisibility(View.VISIBLE);
				holder.lllyList.setVisibility(View.GONE);
			}
		}); 
		// Measures only how long the request call took to return, in milliseconds; if that took
		// more than 20 ms, the current page shows its loading text and hides the list.
		if (System.currentTimeMillis() - starTime > LOADING_TIEM) {
			ViewHolder holder = getHolder();
			holder.tvLoading.setVisibility(View.VISIBLE);
			holder.lllyList.setVisibility(View.GONE);
		}
	}
	
	private void initPagerView(TraingGameRecord traingGameRecord) {
		ViewHolder holder = getHolder();
		// An empty record list shows the "暂无数据..." (no data) text in place of the game list.
		if(traingGameRecord.getRecords().size()==0){
			holder.tvLoading.setText("暂无数据...");
			holder.tvLoading.setVisibility(View.VISIBLE);
			holder.lllyList.setVisibility(View.GONE);
		}else{
			holder.tvLoading.setVisibility(View.GONE);
			holder.lllyList.setVisibility(View.VISIBLE);
			TrainingGameAdatpter adatpter = new TrainingGameAdatpter(this,1,traingGameRecord.getRecords());
			holder.lvGameDetail.setAdapter(adatpter);
			adatpter.notifyDataSetChanged();
		}
		
	}

	View.OnClickListener _clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects the clicked view's tag to hold an Integer page index.
			int index = (Integer) v.getTag();
			planPager.setCurrentItem(index);
		}
	};

	public class ViewHolder {
		@ViewInject(R.id.lvGameDetail)
		public ListView lvGameDetail;
		@ViewInject(R.id.tvLoading)
		public TextView tvLoading;
		@ViewInject(R.id.lllyList)
		public LinearLayout lllyList;
	}
	/*
	 * 页面改变监听器
	 */
	ViewPager.OnPageChangeListener _onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int index) {
			// Set first, so the strip highlight and loadTrainingResult both use the newly selected
			// page and its date.
			_currentIndex = index;
			trainingDetailsAdapter.setSelectPosition(_currentIndex);
			trainingDetailsAdapter.notifyDataSetChanged();
			if (!_isLoadData.get(_currentIndex)) {
				loadTrainingResult();
			}
		}
	};
}
