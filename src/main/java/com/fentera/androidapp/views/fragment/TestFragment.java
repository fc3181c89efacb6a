/*
 * Shows the user's daily test list, fetched page by page from the server, and prepares each test
 * before it is opened. The first page loads in onCreateView or refresh and replaces the list;
 * pull-up requests append further pages, using the last response's task id as the cursor. Starting
 * or continuing a test fetches the full paper and checks each media exercise's local bank folder
 * and stored version. Missing or outdated packages are downloaded one at a time, unzipped and
 * marked current before the paper activity opens. The download chain shares completeNum, totalNum,
 * updataExersizelist, progressDialog, _solution and examination, so only one chain should run at a
 * time.
 */
package com.fentera.androidapp.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.test.TestDetailAdapter;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.dialogs.TipsDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.pay.SingleTestPayActivity;
import com.fentera.androidapp.views.test.EvaluationPaperActivity;
import com.fentera.androidapp.views.test.TestReportActivity;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.androidapp.widget.MyListViewPullDownAndUp;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.evaluation.Section;
import com.fentera.api.json.evaluation.SolutionValue;
import com.fentera.api.json.evaluation.SolutionValueJson;
import com.fentera.api.json.evaluation.Subject;
import com.fentera.api.json.test.DailyTest;
import com.fentera.api.json.test.DailyTestJson;
import com.fentera.api.json.test.TestExamination;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.SolutionRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.config.PublicConfig;
import com.fentera.common.helper.TestDownLoadHelper;
import com.fentera.common.util.CommonUtils;
import com.fentera.common.util.OrderUtils;
import com.fentera.dao.EvalTestDao;
import com.fentera.dao.UserDao;
import com.fentera.po.Test;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Fragment for the test center tab; its layout comes from the constructor, and list rows report
 * button presses through testBtnClick.
 */
public class TestFragment extends BaseFragment {

	private TestDetailAdapter _adapter;
	private LayoutInflater _inflater;
	private AuthorizeService _authorizeService;
	private MyListViewPullDownAndUp _myListView;
	private SolutionValue _solution;
	private LinearLayout lllyBack;
	private Handler handler = new Handler();
	/**
	 * Set to true only at the end of onCreateView, so refresh does nothing until the views and
	 * adapter exist.
	 */
	private boolean isFirst;
	/**
	 * Reset to false before each update check and when the paper activity returns RESULT_OK.
	 */
	private boolean isStart;
	/**
	 * Latest page response; its task id is the cursor for the next pull-up page, and its task
	 * count tells when every page has been loaded.
	 */
	private DailyTest _testResult;
	/**
	 * Shared by reference with the adapter, so changing this list and calling notifyDataSetChanged
	 * redraws the rows.
	 */
	private List<TestExamination> _dataList = new ArrayList<TestExamination>();
	/**
	 * Exam chosen by the last start or continue click; it is read later by the download callbacks
	 * when they launch the paper activity.
	 */
	private TestExamination examination;
	private ProgressDialog progressDialog;
	private User user = null;
	/**
	 * Number of packages in the current update run, including the common package.
	 */
	private int totalNum = 0;
	/**
	 * Index into updataExersizelist of the package being downloaded; after the last success it
	 * equals the list size.
	 */
	private Integer completeNum = 1;
	/**
	 * The list can end with the "commonUrl" marker for the shared package.
	 */
	List<String> updataExersizelist = new ArrayList<String>(); // 需要更新的试题，只存名字

	public TestFragment() {
		super(R.layout.test_main_fragmen_v2);
	}

	/**
	 * Reloads from the first page ("0") only after onCreateView has run.
	 */
	public void refresh() {
		if (isFirst) {
			getDailyList("0");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View _superView = super.onCreateView(inflater, container,
				savedInstanceState);
		_inflater = inflater;
		_authorizeService = AuthorizeServiceImpl.getInstance(getActivity());

		lllyBack = (LinearLayout) _superView.findViewById(R.id.lllyBack);

		_myListView = (MyListViewPullDownAndUp) _superView
				.findViewById(R.id.listView);
		// Mode 1 is passed to the adapter as it stands; rows are bound from _dataList.
		_adapter = new TestDetailAdapter(getActivity(), 1, _dataList);
		_myListView.setAdapter(_adapter);

		// 设置ListView顶部
		_myListView.addHeaderView(inflater.inflate(
				R.layout.wdt_test_center_list_header, null));
		// 设置ListView底部
		_myListView.addFooterView(inflater.inflate(
				R.layout.wdt_list_margin_footer, null));
		_adapter.setTestBtnOnClick(testBtnClick);

		_myListView.setRefreshListener(new MyRefreshListener());
		_myListView.setRefreshType(2);

		// The initial load starts before isFirst is set, so it is not repeated by refresh.
		getDailyList("0");
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.setSettingBackground();

		isFirst = true;
		return _superView;
	}

	class MyRefreshListener implements MyListViewPullDownAndUp.RefreshListener {

		@Override
		public void pullDownRefresh() {
			// Pull-down does not reload any data; it only posts the completion call back to the
			// main thread through handler so the header resets.
			new Thread(new Runnable() {

				public void run() {
					handler.post(new Runnable() {

						public void run() {
							_myListView.onPulldownRefreshComplete();
						}
					});
				}
			}).start();
		}

		@Override
		public void pullUpRefresh() {
			// No page has arrived yet, so there is no cursor to page from.
			if (_testResult == null) {
				_myListView.onPullupRefreshComplete();
				return;
			}
			// All tasks are shown once the row count equals the server's task count, for example
			// 20 rows of 20.
			if (_testResult.getTaskCount() == _dataList.size()) {
				// 加载更多数据已经完毕
				_myListView.onPullupRefreshComplete();
				Toast.makeText(getActivity(), "已无数据", Toast.LENGTH_LONG).show();
				return;
			} else {
				// Sends the previous response's task id as the cursor, and each new page is
				// appended to the rows already shown.
				SolutionRequest.getInstance(getActivity()).getDailyTestList(
						"daily_list",
						_authorizeService.getUserAuth().getUserToken(),
						"" + _authorizeService.getUserAuth().getUserId(),
						"" + _testResult.getTaskId(),
						new AsyncRequestCallback<DailyTestJson>() {

							@Override
							public void onSuccess(DailyTestJson result) {
								try {
									// Replaced so that the next pull-up uses this page's task id
									// and count.
									_testResult = result.getResult();
									_dataList
											.addAll(_testResult.getExams());
									_adapter.notifyDataSetChanged();
									_myListView.onPullupRefreshComplete();

								} catch (Exception e) {
									Log.e("Exception:", e.toString());
									Toast.makeText(getActivity(), "json解析异常",
											Toast.LENGTH_LONG).show();
									return;
								}
							}

							@Override
							public void onError(Integer requestToken,
									String result) {
								_myListView.onPullupRefreshComplete();
								Toast.makeText(getActivity(), result,
										Toast.LENGTH_LONG).show();
							}
						});
			}

		}
	}

	private TestDetailAdapter.TestBtnClick testBtnClick = new TestDetailAdapter.TestBtnClick() {

		@Override
		public void onClickReport(TestExamination examination) {
			Intent intent = new Intent(getActivity(),
					TestReportActivity.class);
			intent.putExtra("examination", examination);
			intent.putExtra("kind", 2);
			startActivity(intent);
		}

		@Override
		public void onClickContinueTest(TestExamination ex) {
			// Saved in a field because the asynchronous download chain reads it when it opens the
			// paper.
			examination = ex;
			getExamination(ex);// 获取试卷信息
		}

		@Override
		public void onClickStartTest(TestExamination ex) {
			examination = ex;
			getExamination(ex);// 获取试卷信息
		}

		@Override
		public void onClickSinglePay(TestExamination examination) {
			Intent intent = new Intent(getActivity(),
					SingleTestPayActivity.class);
			intent.putExtra("program", examination);
			// Request code 10001 is shared with the paper activity; onActivityResult handles both
			// the same way.
			startActivityForResult(intent, 10001);
		}

		@Override
		public void onClickToOrderPay(TestExamination examination) {
			OrderUtils.redirectOrderPay(getActivity(), MOBILE_INTERFACE_KEY,
					KIND_UZONG, PROCUCT_TYPE, examination, CHANNEL);

		}

		@Override
		public void onClickUnLock(TestExamination examination) {
			Intent intent = new Intent(getActivity(),
					VIPUpgradeActivity.class);
			intent.putExtra("flag", examination.getLevel());
			startActivityForResult(intent, 10001);

		}
	};
	/**
	 * These four values are passed unchanged to OrderUtils.redirectOrderPay.
	 */
	private final int KIND_UZONG = 21;
	private final int PROCUCT_TYPE = 2;
	private final int CHANNEL = 0;
	private final int MOBILE_INTERFACE_KEY = 31;

	/**
	 * Loads the full paper for ex behind a loading dialog, then either opens it at once or asks
	 * the user to update local exercise packages first.
	 */
	private void getExamination(TestExamination ex) {
		final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(getActivity())
				.getUserAuth();
		SolutionRequest.getInstance(getActivity()).getExaminationNew(
				"get_examination", userAuth.getUserToken(),
				"" + userAuth.getUserId(), ex.getId() + "",
				new AsyncRequestCallback<SolutionValueJson>() {

					@Override
					public void onSuccess(SolutionValueJson obj) {
						loadingDialog.dismiss();
						_solution = obj.getResult();

						// Flattens every section's subjects into one list so that an empty paper
						// is detected across all sections.
						int i = 0;
						List<Subject> subjects = new ArrayList<Subject>();
						Section section = null;
						for (i = 0; i < _solution.getExamination()
								.getSections().size(); i++) {
							section = _solution.getExamination().getSections()
									.get(i);
							subjects.addAll(section.getSubjects());
						}
						if (subjects.size() == 0) {
							new UAlertDialog(getActivity()).setMessage("试卷数量为0")
									.show();
						} else {

							completeNum = 0;
							totalNum = 0;
							isStart = false;
							updataExersizelist.clear();
							for (i = 0; i < subjects.size(); i++) {
								// Only exercises of type 4 have their media folder checked; the
								// name is cut from the media URL.
								if (subjects.get(i).getExcercise().getType() == 4) {
									String name = getExcersizeName(subjects
											.get(i).getExcercise().getMediaUrl());
									Log.e("mediaUrl:", subjects.get(i)
											.getExcercise().getMediaUrl());
									Log.e("name:", name);
									// A name is queued when its stored record needs an upgrade or
									// when its folder is absent from the bank directory; a name
									// without a stored record falls through to the folder check.
									if (checkIsNeedUpadate(name)) {
										updataExersizelist.add(name);
									} else {
										if (!isExist(name)) {
											updataExersizelist.add(name);
										}
									}
								}
							}
							// Any queued exercise also queues the common package; with nothing
							// queued, the common package is fetched only if its "common" folder is
							// missing. For example, two outdated exercises give a list of three.
							if (updataExersizelist.size() != 0) {
								updataExersizelist.add("commonUrl");
							} else {
								if (!isExist("common")) {
									updataExersizelist.add("commonUrl");
								}
							}
							// An empty list means every package is present and current, so the
							// paper opens directly with request code 10001.
							if (updataExersizelist.size() != 0) {
								tipUserUpdateExsercise(updataExersizelist);
							} else {
								Intent intent = new Intent(getActivity(),
										EvaluationPaperActivity.class);
								intent.putExtra("program", _solution);
								intent.putExtra("examination", examination);
								startActivityForResult(intent, 10001);
							}
						}

					}

					@Override
					public void onError(Integer code, String msg) {
						loadingDialog.dismiss();
						new UAlertDialog(getActivity()).setMessage(msg)
								.setOnClickListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
					}
				});
	}

	/**
	 * Returns false whenever external storage isn't mounted, even though the path checked is under
	 * the app's internal files directory.
	 */
	private boolean isExist(String name) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			return false;
		} else {
			File sdPath = getActivity().getFilesDir();
			String filepath = sdPath + "/fentera/bank/v2/" + name;
			File fl = new File(filepath);
			if (fl.exists()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 删除文件
	 */
	private void deletFile(String fileName) {
		// Does nothing if the file is absent; the result of delete is ignored.
		File file = new File(fileName); // 文件
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 从mediaURl中截出对应的试题名字
	 * 
	 * @param url
	 * @return
	 */
	private String getExcersizeName(String url) {
		String[] str = url.split("/");
		return str[3];
	}

	/**
	 * 判断试题是否需要更新
	 * 
	 * @param name
	 * @return
	 */
	private boolean checkIsNeedUpadate(String name) {
		// Returns true only when a stored record exists and the helper reports that its version
		// and oldVersion call for an upgrade.
		EvalTestDao evalTestDao = new EvalTestDao(getActivity());
		TestDownLoadHelper testDownLoadHelper = new TestDownLoadHelper(
				getActivity());
		Test daoT = evalTestDao.getEvalTest(name);
		if (daoT != null) {
			if (testDownLoadHelper.isNeedUpgrade(daoT.getVersion(),
					daoT.getOldVersion())) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Asks the user to confirm the update; confirming shows a non-cancelable horizontal progress
	 * dialog and starts the first download at index 0.
	 */
	private void tipUserUpdateExsercise(final List<String> updataExersizelist) {
		completeNum = 0;
		totalNum = updataExersizelist.size();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("试题更新提示")
				.setMessage("亲爱的用户你有" + totalNum + "道题需要更新，更新完后可开始测试。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						progressDialog = new ProgressDialog(getActivity(),
								AlertDialog.THEME_HOLO_LIGHT);
						progressDialog.setProgress(0);
						progressDialog.setMax(100);

						// Shows a 1-based step count, for example "(1/3)" for the first of three
						// packages.
						progressDialog.setTitle("更新试题("
								+ (completeNum + 1) + "/" + totalNum + ")");
				progressDialog.setMessage("正在更新...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);

				progressDialog.show();
				downLoadnew(getEvalDownLoadURl(updataExersizelist.get(completeNum)),
						getLocalFileName(updataExersizelist.get(completeNum)));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Joins the configured download URL head with the stored record's download path; a record must
	 * exist for name, including "commonUrl", because evalTest is used without a null check.
	 */
	private String getEvalDownLoadURl(String name) {
		EvalTestDao evalTestDao = new EvalTestDao(getActivity());
		Test evalTest = evalTestDao.getEvalTest(name);
		String bankZipUrl = PublicConfig.getInstanse(getActivity())
				.getEvalTestDownloadUrlHead() + evalTest.getDownloadUrl();
		return bankZipUrl;
	}

	/**
	 * Builds <filesDir>/fentera/bank/zip/<name>.zip, or shows an alert and returns null when
	 * external storage isn't mounted.
	 */
	private String getLocalFileName(String name) {
		String s = null;
		String url = getDownloadPath();
		if (url == null) {
			new UAlertDialog(getActivity()).setMessage("无sd卡").show();
		} else {
			s = url + name + ".zip";
			if (s == null) {
				new UAlertDialog(getActivity()).setMessage("找不到指定路径").show();
				s = null;
			}
		}
		return s;

	}

	/**
	 * 实现下载文件功能
	 * 
	 * @param bankZipUrl 下载地址
	 * @param fileName 本地保存路径
	 */
	private void downLoadnew(String bankZipUrl, final String fileName) {
		// The title is refreshed for every item except the last; the success handler has already
		// advanced it before the next call.
		if (completeNum != updataExersizelist.size() - 1) {
			progressDialog.setTitle("更新试题(" + (completeNum + 1) + "/"
					+ totalNum + ")");
		}
		try {
			// Removes any earlier zip at the target path so the new download starts from an empty
			// file.
			deletFile(fileName); // 首先判断是否存在重复下载的文件，有则删除
		} catch (Exception e) {
			e.printStackTrace();

		}

		try {
			HttpUtils http = new HttpUtils();
			http.configRequestThreadPoolSize(10);
			http.download(bankZipUrl, fileName, true, true,
					new RequestCallBack<File>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

							super.onLoading(total, current, isUploading);
						}

						public void onSuccess(ResponseInfo<File> responseInfo) {
							// After each package the title moves to the next step and the bar
							// fills proportionally; with three packages, finishing index 0 gives
							// "(2/3)" and progress 1*100/3 = 33.
							progressDialog.setTitle("更新试题(" + (completeNum + 1 + 1)
									+ "/" + totalNum + ")");
							progressDialog.setProgress((completeNum + 1) * 100
									/ totalNum);

							// 下载完毕后解压并删除压缩包
							try {
								ZipFile zipFile = new ZipFile(
										responseInfo.result);
								// Extracts into the bank directory that isExist checks, then
								// removes the zip; on a zip error the error is only printed and
								// the chain continues.
								zipFile.extractAll(getExternalFilePath());
								deletFile(fileName);
							} catch (ZipException e) {

								e.printStackTrace();
							}
							EvalTestDao evalTestDao = new EvalTestDao(
									getActivity());
							// Copying version into oldVersion marks the record as current, so
							// checkIsNeedUpadate returns false for it next time; the common
							// package has no record to update.
							String name = updataExersizelist.get(completeNum);
							if (!name.equals("commonUrl")) {
								Test t = evalTestDao.getEvalTest(name);
								t.setOldVersion(t.getVersion());
								evalTestDao.saveOrUpdate(t);
							}

							// Downloads run strictly in sequence: each success starts the next
							// item, and the paper activity opens only after the last one.
							completeNum = completeNum + 1;
							if (completeNum == updataExersizelist.size()) {
								progressDialog.dismiss();
								Intent intent = new Intent(getActivity(),
										EvaluationPaperActivity.class);
								intent.putExtra("program", _solution);
								intent.putExtra("examination", examination);
								startActivityForResult(intent, 10001);
							} else {
								downLoadnew(
										getEvalDownLoadURl(updataExersizelist
												.get(completeNum)),
										getLocalFileName(updataExersizelist
												.get(completeNum)));
							}
						}

						// A failure closes the dialog and ends the chain; the next start click
						// rebuilds the list from scratch.
						public void onFailure(HttpException error, String msg) {
							error.printStackTrace();
							progressDialog.dismiss();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rounds by adding 0.5 and truncating: 2.5 gives 3 and 2.4 gives 2, while -2.6 becomes -2.1
	 * and truncates to -2.
	 */
	private int floatToint(float f) {
		return (int) (0.5f + f);
	}

	/**
	 * 获取应用内的试题文件路径
	 * 
	 * @return 应用内的试题文件路径
	 */
	private String getExternalFilePath() {
		// Returns the bank directory under the app's files directory, or null when external
		// storage isn't mounted.
		String s = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdPath = getActivity().getFilesDir();
			s = sdPath + "/fentera/bank/v2/";
		}
		return s;

	}

	/**
	 * 解压Zip
	 */
	private void decompressionEvalTestZip() {

		// Extracts every file found in the zip directory into the bank directory, then calls
		// delete on the zip directory itself.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			File sdPath = getActivity().getFilesDir();
			String dir = sdPath + "/fentera/bank/zip/";
			File zipRoom = new File(dir);
			File[] subFile = zipRoom.listFiles();
			for (int i = 0; i < subFile.length; i++) {
				try {
					ZipFile zipFile = new ZipFile(sdPath
							+ "/fentera/bank/zip/" + subFile[i].getName());
					zipFile.extractAll(sdPath + "/fentera/bank/v2/");
				} catch (ZipException e) {
					e.printStackTrace();
				}
			}
			zipRoom.delete();
		}
	}

	/**
	 * 获取存放zip文件夹
	 * 
	 * @return 返回路径
	 */
	private String getDownloadPath() {
		// Creates the zip directory when needed so the download has a parent folder; returns null
		// when storage isn't mounted.
		String s = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdPath = getActivity().getFilesDir();
			s = sdPath + "/fentera/bank/zip/";
			File file = new File(s);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return s;
	}

	/**
	 * 提示对话框
	 */
	private void tipDilog(String title) {
		// On confirm, opens the profile screen with kind 3 and request code 10004, whose result
		// onActivityResult saves locally.
		TipsDialog tipDialog = new TipsDialog(getActivity(), title,
				new TipsDialog.OnButtnClickListener() {

					@Override
					public void onClickSure() {
						Intent setIntent = new Intent(getActivity(),
								ProfileActivity.class);
						setIntent.putExtra("kind", 3);
						startActivityForResult(setIntent, 10004);
					}

					@Override
					public void onClickCancel() {
					}
				});
		tipDialog.show();
	}

	/**
	 * 测试需要的基础信息
	 */
	private String isMustBeFilled() {
		// Later checks overwrite earlier ones, so a missing city wins over a missing birth date,
		// which wins over an unknown gender; null means all three are filled. user must already be
		// loaded.
		String titelInfo = null;
		if (user.getGender() != 1 && user.getGender() != 2
				&& user.getGender() != 0) {
			titelInfo = "亲，请选择您的性别";
		}

		if (user.getBirthDate() == null || user.getBirthDate().equals("")) {
			titelInfo = "亲，请选择您的生日";
		}

		if (getLiveCity() == null || getLiveCity().equals("")) {
			titelInfo = "亲，请选择您的居住城市";
		}
		return titelInfo;
	}

	/**
	 * 获取用户信息
	 */
	private void getUser(final int targetId) {
		// Runs the user request off the main thread; the user field changes only when the response
		// code is 0, otherwise the error message is shown.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.show();
		new AsyncTask<Void, Void, UserJson>() {

			@Override
			protected UserJson doInBackground(Void... params) {
				UserAuth userAuth = AuthorizeServiceImpl.getInstance(
						getActivity()).getUserAuth();
				UserRequest userRequest = new UserRequest(getActivity());
				UserJson userJson = userRequest.get(userAuth.getUserToken(),
						userAuth.getUserId(), targetId);
				return userJson;
			}

			protected void onPostExecute(UserJson userJson) {
				dialog.dismiss();
				if (userJson == null)
					new UAlertDialog(getActivity()).setMessage("获取用户信息失败,请稍后再试")
							.show();
				else {
					if (userJson.getCode() == 0) {
						user = userJson.getResult().getUser();
					} else {
						new UAlertDialog(getActivity()).setMessage(
								userJson.getMsg()).show();
					}
				}
			};
		}.execute();
	}

	private String getLiveCity() {
		// Joins region, city and county, skipping null or empty parts; with all three missing it
		// returns "", which isMustBeFilled treats as no city.
		String liveCity = "";
		if (user.getRegion() != null && !user.getRegion().equals("")) {
			liveCity = liveCity + user.getRegion();
		}
		if (user.getCity() != null && !user.getCity().equals("")) {
			liveCity = liveCity + user.getCity();
		}
		if (user.getCounty() != null && !user.getCounty().equals("")) {
			liveCity = liveCity + user.getCounty();
		}
		return liveCity;
	}

	/**
	 * Loads the page for taskId and replaces the current rows, unlike pull-up, which appends; with
	 * no network it shows an alert and sends no request.
	 */
	private void getDailyList(String taskId) {
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			new UAlertDialog(getActivity()).setMessage(
					getResources().getString(R.string.str_nonet)).show();
			return;
		} else {
			final LoadingDialog dialog = new LoadingDialog(getActivity());
			dialog.show();
			SolutionRequest.getInstance(getActivity()).getDailyTestList(
					"daily_list",
					_authorizeService.getUserAuth().getUserToken(),
					"" + _authorizeService.getUserAuth().getUserId(), taskId,
					new AsyncRequestCallback<DailyTestJson>() {

						@Override
						public void onSuccess(DailyTestJson result) {
							dialog.dismiss();
							try {
								_testResult = result.getResult();
								_dataList.clear();
								_dataList.addAll(_testResult.getExams());
								_adapter.notifyDataSetChanged();
								// The lllyBack view becomes visible only after a page has been
								// parsed.
								lllyBack.setVisibility(View.VISIBLE);

							} catch (Exception e) {
								Log.e("Exception:", e.toString());
								Toast.makeText(getActivity(), "json解析异常",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onError(Integer code, String result) {
							dialog.dismiss();
							new UAlertDialog(getActivity()).setMessage(result)
									.show();
						}
					});
		}
	}

	@Override
	public String getFragmentTitle(Context context) {
		return context.getResources().getString(R.string.str_menu_test);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result code is ignored for every request.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 10001:
				isStart = false;
				break;
			case 10004:// 完善用户信息的返回值
				// This local user shadows the field, so only the database copy is updated.
				User user = (User) data.getSerializableExtra("value");
				if (user != null) {
					UserDao _userDao = new UserDao(getActivity());
					_userDao.saveOrUpdate(user);
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

}
