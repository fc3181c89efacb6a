/*
 * Lets the user search for other users by keyword and lists the matches. onCreate binds the search
 * box, button and result list: a text watcher enables the button only while the box holds text,
 * and the keyboard's search action calls onSearchClick, as the button's click handler can.
 * onSearchClick shows a progress dialog and runs the search request on a background thread. Back
 * on the UI thread, it drops the current user from the results and rebuilds the list through
 * bindSearchResult. An error code or an empty result clears the list, but a null response leaves
 * the previous list in place.
 */
package com.fentera.androidapp.views.ucenter;

import android.app.ProgressDialog;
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
import android.widget.TextView.OnEditorActionListener;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.SearchUserListAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.user.SearchJson;
import com.fentera.api.json.user.SearchResult;
import com.fentera.api.json.user.SearchResult.SearchUser;
import com.fentera.api.request.UserRequest;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class TrainManagerActivity extends BaseActivity {

	private Button btnSearch;
	private EditText edtTxtSearchWord;
	private ListView lvSearchResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ucenter_group_user_add_request);
		// 绑定控件和事件
		btnSearch = (Button) findViewById(R.id.btnSearch);
		edtTxtSearchWord = (EditText) findViewById(R.id.edtTxtSearchWord);
		lvSearchResult = (ListView) findViewById(R.id.lvSearchResult);

		edtTxtSearchWord.addTextChangedListener(searchKeyTextChangeWatcher);
		edtTxtSearchWord.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearchClick(edtTxtSearchWord);
				}
				// Returning false still lets the default editor-action handling run after the
				// search starts.
				return false;
			}
		});
	}

	public TextWatcher searchKeyTextChangeWatcher = new TextWatcher() {
		// 编辑框里的文本发生改变之前执行
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// 编辑框里的文本发生改变时执行
		// start是这次输入的内容从哪个位置开始的(最开始是0)
		// before是被替换的旧内容的长度，新增可能是0
		// count是这次内容的长度，删除可能是0
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only empty versus non-empty is checked, so a keyword made only of spaces still
			// enables the button.
			if (s == null || s.toString().equals("")) {
				btnSearch.setEnabled(false);
			} else {
				btnSearch.setEnabled(true);
			}
		}

		// 编辑框里的文本发生改变之后执行
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void onSearchClick(View view) {
		// The dialog is shown before the task starts and is dismissed first in onPostExecute, so
		// it closes on every branch.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("获取数据中...");
		dialog.show();
		final TrainManagerActivity activity = this;
		// The keyword is read here on the UI thread and passed in as the task parameter, so
		// doInBackground never reads the view.
		String keyword = edtTxtSearchWord.getText().toString();
		new AsyncTask<String, Void, SearchJson>() {
			@Override
			protected SearchJson doInBackground(String... words) {
				String keyword = words[0];
				UserRequest request = new UserRequest(activity);
				UserAuth userAuth = AuthorizeServiceImpl.getInstance(TrainManagerActivity.this).getUserAuth();
				SearchJson json = request.search(userAuth.getUserToken(), userAuth.getUserId(), keyword, 1, 100);

				return json;
			}

			@Override
			protected void onPostExecute(SearchJson result) {
				dialog.dismiss();
				// A null response is reported as a network failure, and the list is not rebound,
				// so earlier results stay visible.
				if (result == null) {
					new UAlertDialog(activity).setMessage("搜索失败，请检查网络后重试!").show();
					return;
				}
				// Only code 0 is treated as success; any other code shows an error and binds an
				// empty list.
				if (result.getCode().equals(0)) {
					List<SearchUser> searchResult;
					if (result.getResult() == null) {
						new UAlertDialog(activity).setMessage("没有搜索结果").show();
						searchResult = new ArrayList<SearchResult.SearchUser>();
						bindSearchResult(searchResult);
						return;
					}

					searchResult = ((SearchResult) result.getResult()).getUsers();

					AuthorizeService service = AuthorizeServiceImpl.getInstance(activity);
					User user = service.getCurrentUser();

					// 从结果中去掉当前用户自己
					for (int i = searchResult.size() - 1; i >= 0; i--) {
						if (("" + searchResult.get(i).getId()).equals(user.getId())) {
							searchResult.remove(i);
						}
					}

					// If the current user was the only match, the list is now empty, so this path
					// clears the list and alerts.
					if (searchResult.size() == 0) {
						new UAlertDialog(activity).setMessage("没有搜索结果").show();
						bindSearchResult(searchResult);
					} else {
						bindSearchResult(searchResult);
						// The keyboard is hidden only when there are results to show.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtTxtSearchWord.getWindowToken(), 0);
					}
				} else {
					new UAlertDialog(activity).setMessage("搜索发生异常，请稍后再试。").show();
					bindSearchResult(new ArrayList<SearchResult.SearchUser>());
				}
			}
		}.execute(keyword);
	}

	private void bindSearchResult(List<SearchUser> result) {
		// A new adapter is created for each search and replaces the old one, rather than updating
		// it.
		SearchUserListAdapter userListAdapter = new SearchUserListAdapter(this, result);
		lvSearchResult.setAdapter(userListAdapter);
	}

}
