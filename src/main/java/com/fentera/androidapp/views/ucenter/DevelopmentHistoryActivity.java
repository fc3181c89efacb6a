/*
 * Loads and shows another user's training records, for the user whose id and nickname come in the
 * launching intent. onCreate builds the shared list and adapter, wires them to a pull-down/pull-up
 * list, then starts the first load. Later loads come only from the refresh listener. Every load
 * goes through getTrainngRecord, whose loadType (0 first load, 1 pull-up, 2 pull-down) decides
 * three things: whether new records are appended, prepended or replaced by the empty-state panel,
 * and which refresh indicator is closed. After each successful load the list is padded with blank
 * records to at least five rows.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.DevelopmentHistoryAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.MyListViewPullDownAndUp;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.training.TrainingRecord;
import com.fentera.api.json.training.TrainingRecordJson;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_development_history)
public class DevelopmentHistoryActivity extends BaseActivity {
	private String userNickName;
	/**
	 * Backing list handed to the adapter in initParam; records are added and removed in place
	 * here, and notifyDataSetChanged is then called.
	 */
	private List<TrainingRecord.Record> data;
	private Context context;
	private LayoutInflater layoutInflater;
	@ViewInject(value = R.id.listView)
	private MyListViewPullDownAndUp listView;
	@ViewInject(R.id.txtCaption)
	private TextView txtCaption;
	@ViewInject(R.id.lySysNoData)
	private LinearLayout lySysNoData;
	private DevelopmentHistoryAdapter adapter;
	/**
	 * Id of the user whose history is shown, from the "targetId" extra; 0 when the extra is
	 * absent.
	 */
	private int userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.initSystemBar(this);
		ViewUtils.inject(this);
		// 初始化参数;
		initParam();
		// 绑定列表数据
		bindListView();
		// The first load uses type 0, which only toggles the no-data panel and closes no refresh
		// indicator.
		getTrainngRecord(0);
	}
	private void initParam() {
		context = this;
		layoutInflater = LayoutInflater.from(this);
		userId=this.getIntent().getIntExtra("targetId",0);
		//获取传过来的昵称值
		userNickName = this.getIntent().getStringExtra("nick");
		data = new ArrayList<TrainingRecord.Record>();
		adapter = new DevelopmentHistoryAdapter(context, 1, data,userNickName);
	}
	private void bindListView() {
		listView.setAdapter(adapter);
		listView.setRefreshType(3);
		listView.addHeaderView(layoutInflater.inflate(R.layout.wdt_listview_normal_header, null));
		listView.addFooterView(layoutInflater.inflate(R.layout.wdt_list_margin_footer, null));
		listView.setRefreshListener(new MyRefreshListener());
		txtCaption.setText(userNickName + "的成长日志");
	}
	class MyRefreshListener implements MyListViewPullDownAndUp.RefreshListener {

		@Override
		public void pullDownRefresh() {
			// 下拉刷新
			getTrainngRecord(2);
		}

		@Override
		public void pullUpRefresh() {
			// 上拉刷新
			getTrainngRecord(1);
		}
	}
	public void getTrainngRecord(int loadType) {
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getSigninAuth();
		NewTrainingRequest newTrainingRequest = new NewTrainingRequest(context);
		// Sends the signed-in user's token and id with the viewed user's id and the load type; the
		// callback runs later and merges the result by loadType.
		newTrainingRequest.getTraningRecords(userAuth.getUserToken(), userAuth.getUserId(), userId, loadType, new AsyncRequestCallback<TrainingRecordJson>() {
			@Override
			public void onSuccess(TrainingRecordJson trainingRecordJson) {
				List<TrainingRecord.Record> records = trainingRecordJson.getResult().getRecords();
				if (loadType == 0) {
					if (records.size() != 0) {
						// 有数据时先把“没数据”提示隐藏
						lySysNoData.setVisibility(View.GONE);
						data.addAll(records);
						// 没数据时显示提示
					} else {
						lySysNoData.setVisibility(View.VISIBLE);
					}
				} else if (loadType == 1) {
					// 上拉刷新
					if (records.size() != 0) {
						// 去掉占位的空记录
						for (int i = 0; i < data.size(); i++) {
							// Padding records have no name, so they are removed before real
							// records are merged; i-- re-checks the index the next element just
							// shifted into. For example, [A, blank, blank, blank, blank] becomes
							// [A] before new records are added.
							if (data.get(i).getName() == null) {
								data.remove(i);
								i--;
							}
						}
						data.addAll(records);
					} 
					listView.onPullupRefreshComplete();
				} else if (loadType == 2) {
					// 下拉刷新
					if (records.size() != 0) {
						// 去掉占位的空记录
						for (int i = 0; i < data.size(); i++) {
							if (data.get(i).getName() == null) {
								data.remove(i);
								i--;
							}
						}
						// Pull-down results go to the front of the list, while pull-up results go
						// to the end.
						data.addAll(0, records);
					} 
					listView.onPulldownRefreshComplete();
				}
				// 不足5条时用空记录补齐
				if (data.size() < 5) {
					// Pads up to five rows. With two records, three empty Record objects are
					// added, giving five. These are the null-name entries the loops above strip on
					// the next refresh.
					for (int i = data.size(); i < 5; i++) {
						data.add(new TrainingRecord.Record());
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Integer statusCode, String msg) {
				new UAlertDialog(context).setMessage(msg).show();
				// Only the indicator of the refresh that started this load is closed; a first load
				// (type 0) has none to close.
				if (loadType == 1) listView.onPullupRefreshComplete();
				if (loadType == 2) listView.onPulldownRefreshComplete();
			}

		});
	}
}
