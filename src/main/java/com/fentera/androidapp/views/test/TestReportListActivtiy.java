/*
 * Lists the account's test reports and filters them by sub-account. The full list from the server
 * is kept in allDataList, and dataList is the list the adapter shows. The filter popup has a fixed
 * "all reports" entry at index 0, followed by one entry per member in userlist order. refresh
 * copies either all reports or only those whose userId matches the chosen member into dataList,
 * then notifies the adapter.
 */
package com.fentera.androidapp.views.test;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.test.TestReportAdapter;
import com.fentera.androidapp.popuwindow.ActionItem;
import com.fentera.androidapp.popuwindow.TitlePopup;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.test.TestReport;
import com.fentera.api.json.test.TestReportListJson;
import com.fentera.api.request.SolutionRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_test_report_list)
public class TestReportListActivtiy extends BaseActivity {
	@ViewInject(R.id.lvReport)
	private ListView lvReport;
	@ViewInject(R.id.lllyNoData)
	private LinearLayout lllyNoData;

	private TestReportAdapter adapter;
	private Context context;
	private TitlePopup titlePopup;
	/**
	 * Filled once by getReportList and never filtered, so refresh can always rebuild the view from
	 * it.
	 */
	private List<TestReport> allDataList = new ArrayList<TestReport>();// 所有数据列表
	private List<TestReport> dataList = new ArrayList<TestReport>();// 用于显示的数据列表
	private List<User> userlist;// 用户列表

	/**
	 * The popup position goes directly to refresh, which relies on the item order built in
	 * initTitlePopup.
	 */
	TitlePopup.OnItemOnClickListener onItemOnClickListener = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			// 刷新界面
			refresh(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.initSystemBar(this);
		ViewUtils.inject(this);

		context = this;
		// The adapter shares the dataList instance, so refresh must change that list in place
		// rather than replace it.
		adapter = new TestReportAdapter(context, 1, dataList);
		lvReport.setAdapter(adapter);
		initTitlePopup();

		getReportList();
	}

	private void initTitlePopup() {
		titlePopup = new TitlePopup(context, -1, -1);
		titlePopup.setItemOnClickListener(onItemOnClickListener);
		// 添加“所有报告”选项
		titlePopup.addAction(new ActionItem("所有报告"));

		// Entry i of the popup (from 1) corresponds to userlist index i − 1.
		userlist = AuthorizeServiceImpl.getInstance(context).getMemberList();// 账号所有的子账号列表

		for (int i = 0; i < userlist.size(); i++) {
			titlePopup.addAction(new ActionItem(userlist.get(i).getNickname()));
		}
	}

	private void refresh(int position) {
		dataList.clear();
		if (position == 0) {// 显示所有报告
			dataList.addAll(allDataList);
		} else {
			// Position 2 picks userlist.get(1) and keeps only reports with that member's id; if
			// none match, the list shows empty.
			int userId = userlist.get(position - 1).getId();
			for (int i = 0; i < allDataList.size(); i++) {
				if (userId == allDataList.get(i).getUserId()) {
					dataList.add(allDataList.get(i));
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 筛选
	 */
	@OnClick(R.id.rllyFiltrate)
	public void onClickrllyFiltrate(View v) {
		titlePopup.show(v);
	}

	/**
	 * 测试
	 */
	@OnClick(R.id.btnTest)
	public void onClickbtnTest(View v) {

	}

	private void getReportList() {
		UserAuth user = AuthorizeServiceImpl.getInstance(context).getUserAuth();
		SolutionRequest.getInstance(context).getReportList(user.getUserToken(), user.getUserId(), 0,
				new AsyncRequestCallback<TestReportListJson>() {
					@Override
					public void onSuccess(TestReportListJson testMainJson) {
						// Results are appended, not replaced. The empty-data view is only ever
						// shown here and is never hidden again, and refresh(0) then shows
						// everything.
						allDataList.addAll(testMainJson.getResult());
						if (allDataList.size() == 0) {
							lllyNoData.setVisibility(View.VISIBLE);
						}
						refresh(0);
					}

					@Override
					public void onError(Integer ticket, String message) {
						new UAlertDialog(context).setMessage(message).show();
					}
				});
	}

}
