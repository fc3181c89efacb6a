/*
 * Searches users by a keyword and lists the matches, leaving out the signed-in user. onCreate
 * wires the keyword field: a text watcher enables the search button only while the field holds
 * text, and the keyboard's search action calls onSearchClick directly, whatever the button state.
 * onSearchClick checks connectivity, shows a progress dialog and runs the search on a background
 * thread. onPostExecute then dismisses the dialog, reports empty or failed results, and passes the
 * list to bindSearchResult, which replaces the ListView adapter.
 */
package com.fentera.androidapp.views.ucenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.SearchUserListAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.user.SearchJson;
import com.fentera.api.json.user.SearchResult;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.CommonUtils;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员 - 添加用户 - 按关键字搜索用户列表
 */
public class GroupUserAddRequestActivity extends BaseActivity {
	private Context context = null;
	private Button btnSearch;
	private EditText edtTxtSearchWord;
	private ListView lvSearchResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_ucenter_group_user_add_request);
		// 实例化控件
		btnSearch = (Button) findViewById(R.id.btnSearch);
		edtTxtSearchWord = (EditText) findViewById(R.id.edtTxtSearchWord);
		lvSearchResult = (ListView) findViewById(R.id.lvSearchResult);
		// 添加事件处理程序
		edtTxtSearchWord.addTextChangedListener(searchKeyTextChangeWatcher);
		edtTxtSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearchClick(edtTxtSearchWord);
				}
				// Returning false lets the default editor-action handling run after the search
				// starts.
				return false;
			}
		});
	}

	// 点击事件处理程序
	public void onSearchClick(View view) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			new UAlertDialog(this).setMessage(getResources().getString(R.string.str_nonet)).show();
			return;
		}
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("获取数据中...");
		dialog.show();
		String keyword = edtTxtSearchWord.getText().toString();
		final Activity activity = this;
		// 获取网络异步任务 执行网络访问
		new AsyncTask<String, Void, SearchJson>() {
			protected com.fentera.api.json.user.SearchJson doInBackground(
					String... params) {
				String keyword = params[0];
				// 取得本地存储的身份验证信息
				UserAuth userAuth = AuthorizeServiceImpl.getInstance(GroupUserAddRequestActivity.this).getUserAuth();
				// 实例化用户网络访问业务对象
				UserRequest request = new UserRequest(activity);
				// Always asks for the first page with at most 100 users, using the stored token
				// and user id.
				SearchJson json = request.search(userAuth.getUserToken(), userAuth.getUserId(), keyword, 1, 100);
				return json;
			}

			protected void onPostExecute(SearchJson searchJson) {
				dialog.dismiss();
				// A null reply means the request produced no data, so it is reported as a network
				// problem and the old list stays.
				if (searchJson == null) {
					new UAlertDialog(activity).setMessage("搜索失败，请检查网络后重试!").show();
					return;
				}
				// A code of 0 is success; any other code clears the list further down.
				if (searchJson.getCode().equals(0)) {
					// 处理成功信息
					if (searchJson.getResult() == null) {
						// 弹出提示信息
						new UAlertDialog(activity).setMessage("没有搜索结果").show();
						// Binding an empty list clears results left from an earlier search.
						bindSearchResult(new ArrayList<SearchResult.SearchUser>());
					} else if (searchJson.getResult() != null && searchJson.getResult().getUsers() != null) {
						List<SearchResult.SearchUser> users = searchJson.getResult().getUsers();
						AuthorizeService service = AuthorizeServiceImpl.getInstance(activity);
						User currentUser = service.getCurrentUser();
						//去掉当前用户的数据
						for (int i = users.size() - 1; i >= 0; i--) {
							// The search user's id is turned into text before it is compared with
							// the current user's id.
							if (("" + users.get(i).getId()).equals(currentUser.getId())) {
								users.remove(i);
							}
						}
						if (users.size() == 0) {
							// 弹出提示信息
							new UAlertDialog(activity).setMessage("没有搜索结果").show();
							bindSearchResult(users);
						} else {
							bindSearchResult(users);
							// The keyboard is hidden only when there are results to look at.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtTxtSearchWord.getWindowToken(), 0);
						}
					} else {
						// 弹出提示信息
						new UAlertDialog(activity).setMessage("没有搜索结果").show();
					}
				} else {
					// 弹出提示信息
					new UAlertDialog(activity).setMessage("搜索发生异常，请稍后再试。").show();
					// Clearing the list on a failure code keeps stale results from looking
					// current.
					bindSearchResult(new ArrayList<SearchResult.SearchUser>());
				}
			}
		}.execute(keyword);
	}

	/**
	 * Each search builds a fresh adapter rather than updating the existing one.
	 */
	private void bindSearchResult(List<SearchResult.SearchUser> users) {
		SearchUserListAdapter adapter = new SearchUserListAdapter(GroupUserAddRequestActivity.this, users);
		lvSearchResult.setAdapter(adapter);
	}

	/**
	 * 添加文本变化监听器
	 */
	public TextWatcher searchKeyTextChangeWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Any non-empty text, even spaces, enables the button.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && !s.toString().equals("")) {
				btnSearch.setEnabled(true);
			} else {
				btnSearch.setEnabled(false);
			}
		}
	};
}
