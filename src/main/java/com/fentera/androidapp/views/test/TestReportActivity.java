/*
 * Shows a finished test's score report and lets the user share it or download and open its PDF.
 * onCreate picks where the Report comes from by the "kind" extra: straight from the intent, or
 * fetched from the server by task id through getReportRequest. Either way init then fills the
 * views, and the report field stays null until then, so the download and share handlers do nothing
 * before it is set. PDFs are stored as the URL's last path segment in a "report" folder on
 * external storage; isHavePdf, openPdfReport and getSavePath all build that same path.
 */
package com.fentera.androidapp.views.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.push.PushMessage;
import com.fentera.api.json.test.Report;
import com.fentera.api.json.test.ReportJson;
import com.fentera.api.json.test.TestExamination;
import com.fentera.api.request.SolutionRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.FloatUtils;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.share.ScreenShot;
import com.fentera.share.ShareController;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_evaluation_test_result)
public class TestReportActivity extends BaseActivity {
	@ViewInject(R.id.tvDes)
	private TextView tvDes;
	@ViewInject(R.id.scoreTv)
	private TextView scoreTv;
	@ViewInject(R.id.tvPercent)
	private TextView tvPercent;
	@ViewInject(R.id.tvTestName)
	private TextView tvTestName;
	@ViewInject(R.id.btnDownloadReport)
	private Button btnDownloadReport;

	/**
	 * Values of the "kind" intent extra. A missing extra reads as 0, which matches none of them,
	 * so nothing is loaded.
	 */
	private final int FROM_ANSWERSHEET = 1;
	private final int FROM_TESTFRAGMENT = 2;
	private final int FROM_PUSH = 3;
	private final int FROM_TEST_REPORT_LIST = 4;

	/**
	 * Set while a share sheet is open so repeated taps don't open more; every share callback
	 * resets it.
	 */
	private boolean isClickShareBtn;

	private ProgressDialog progressDialog;
	private Report report;
	private TestExamination examination;
	private Context context;
	private int kind;// 1：从答题页面传来 //2：从测试中心点击开始测试传来
	private String _time;
	private String _score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.initSystemBar(this);
		ViewUtils.inject(this);
		context = this;
		kind = getIntent().getIntExtra("kind", 0);
		examination = (TestExamination) getIntent().getSerializableExtra("examination");
		// From the answer sheet, the Report arrives in the intent, and the evaluation center
		// activity, if its static instance is still live, is closed.
		if (kind == FROM_ANSWERSHEET) {
			if (EvaluationCenterActivity.evaluationCenterActivity != null) {
				EvaluationCenterActivity.evaluationCenterActivity.finish();
			}
			report = (Report) getIntent().getSerializableExtra("report");
			init();
		} else if (kind == FROM_TESTFRAGMENT) {
			getReportRequest(examination.getId() + "");
		} else if (kind == FROM_PUSH) {
			// For a push, the message body is JSON whose "taskId" field names the report; if
			// parsing fails the error is only printed and no request is made.
			PushMessage pushMessage = (PushMessage) getIntent().getSerializableExtra("pushMessage");
			try {
				JSONObject object = new JSONObject(pushMessage.getMsg());
				getReportRequest(object.getString("taskId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (kind == FROM_TEST_REPORT_LIST) {
			getReportRequest(getIntent().getStringExtra("taskId") + "");
		}
	}

	@OnClick(R.id.btnDownloadReport)
	public void onClickDownloadReport(View v) {
		// With a stored file the PDF opens at once; otherwise it is downloaded first, and the next
		// tap opens it.
		if (report != null && report.getPdfUrl() != null && !report.getPdfUrl().equals("")) {
			if (isHavePdf(report.getPdfUrl())) {
				openPdfReport(report.getPdfUrl());
			} else {
				downLoadReport(report.getPdfUrl(), getSavePath(getReportPdfName(report.getPdfUrl())));
			}
		}
	}

	private String getReportPdfName(String pdfName) {
		// For "reports/r1.pdf" the index is 7 and the name is "r1.pdf"; with no separator the
		// index is -1 and the whole string is kept.
		int index = pdfName.lastIndexOf(File.separator);
		String name = pdfName.substring(index + 1);
		return name;
	}

	private void openPdfReport(String padfName) {
		int index = padfName.lastIndexOf(File.separator);
		String name = padfName.substring(index + 1);
		String status = Environment.getExternalStorageState();
		// When external storage is not mounted nothing happens. If no app can view PDFs,
		// startActivity throws and the alert is shown.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				String pathName = path + File.separator + "report" + File.separator + name;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				File file = new File(pathName);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "application/pdf");
				startActivity(intent);
			} catch (Exception e) {
				new UAlertDialog(this).setMessage("打开文件失败").show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * @throws UnsupportedEncodingException
	 */
	@OnClick(R.id.btnShare)
	public void onClickShare(View v) throws UnsupportedEncodingException {
		if (report != null) {
			User user = AuthorizeServiceImpl.getInstance(this).getCurrentUser();
			String nick = "";
			// The answer-sheet flow names the signed-in user; other flows name the nickname stored
			// in the report.
			if (kind == FROM_ANSWERSHEET) {
				nick = user.getNickname();
			} else {
				nick = report.getNick();
			}
			String versionName = "Beta";
			String iqzUrl = "http://share.example/";
			if(versionName.equals("Alpha")){
				iqzUrl = "http://test.share.example/sharegame?";
			}else if(versionName.equals("Beta")){
				iqzUrl = "http://share.example/sharegame?";
			}
			// Only the title and content are URL-encoded as UTF-8; score and percent are appended
			// as they are.
			iqzUrl += "type=2&";
			iqzUrl += "icon=1&";
			iqzUrl += "title=" + URLEncoder.encode(report.getTaskName(), "UTF-8") + "&";
			iqzUrl += "content=" + URLEncoder.encode(nick + "通过了《" + report.getTaskName() + "》,得分", "UTF-8") + "&";
			iqzUrl += "score=" + report.getScore() + "&";
			iqzUrl += "percent=" + report.getOverPercent();
			// The screenshot is taken before the share sheet opens, so it captures the report as
			// shown on screen.
			if (!isClickShareBtn) {
				isClickShareBtn = true;
				ScreenShot shot = new ScreenShot();
				String path = shot.myShot(this);
				if (path != null) {
					ShareController.showShare(0, new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							isClickShareBtn = false;
						}

						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
							isClickShareBtn = false;
						}

						@Override
						public void onCancel(Platform platform, int action) {
							isClickShareBtn = false;
						}
					}, new PlatformListFakeActivity.OnCancelCallBack() {

						@Override
						public void cacelCallBack() {
							isClickShareBtn = false;
						}
					}, this, path, "示例公司", nick + "通过了《" + report.getTaskName() + "》,得分" + report.getScore() + ",超过了"
							+ FloatUtils.floatToInt(report.getOverPercent() * 100) + "%的玩家，快来体验吧！", iqzUrl);
				}
			}
		}
	}

	/**
	 * 更新界面显示
	 */
	private void init() {
		if (report != null) {
			try {
				// In the answer-sheet flow both the title and the description use the intent's
				// examination and the current user instead of the report's own name fields.
				User user = AuthorizeServiceImpl.getInstance(this).getCurrentUser();
				tvDes.setText(Html.fromHtml("<font color='#FF000000'>" + report.getNick() + "</font>" + "通过了《"
						+ report.getTaskName() + "》,得分:"));
				scoreTv.setText(String.valueOf(report.getScore()));
				if (kind == FROM_ANSWERSHEET) {
					tvTestName.setText("《" + examination.getTaskName() + "》");
					tvDes.setText(Html.fromHtml("<font color='#FF000000'>" + user.getNickname() + "</font>" + "通过了《"
							+ examination.getTaskName() + "》,得分:"));
				} else {
					tvTestName.setText("《" + report.getTaskName() + "》");
					tvDes.setText(Html.fromHtml("<font color='#FF000000'>" + report.getNick() + "</font>" + "通过了《"
							+ report.getTaskName() + "》,得分:"));
				}

				// The over-percent is a fraction, so 0.734 becomes 73.4 before conversion to an
				// int.
				float percent = report.getOverPercent() * 100;
				tvPercent.setText(Html
						.fromHtml("恭喜你,超过<font color='#FFfef747'>" + FloatUtils.floatToInt(percent) + "</font>%的玩家"));

				// The button label tracks three states: no PDF URL yet, URL known but no local
				// file, or file already saved.
				if (report.getPdfUrl() != null && !report.getPdfUrl().equals("")) {
					if (isHavePdf(report.getPdfUrl())) {
						btnDownloadReport.setText("查看测评报告");
					} else {
						btnDownloadReport.setText("下载测评报告");
					}
				} else {
					btnDownloadReport.setText("报告生成中，请稍后查看！");
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Only checks that a file with that name exists locally; a failed download deletes its
	 * partial file, so it does not count.
	 */
	private boolean isHavePdf(String pdfUrl) {
		int index = pdfUrl.lastIndexOf(File.separator);
		String name = pdfUrl.substring(index + 1);

		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			String pathName = path + File.separator + "report" + File.separator + name;
			File file = new File(pathName);
			if (file.exists()) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	@Override
	public void onBack(View v) {
		// Only a caller that came from the test fragment gets RESULT_OK; the back key below
		// follows the same rule.
		if (kind == FROM_TESTFRAGMENT) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first key event, so holding back does not act
		// twice.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (kind == FROM_TESTFRAGMENT) {
				setResult(RESULT_OK);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void getReportRequest(String taskId) {
		final LoadingDialog dialog = new LoadingDialog(context);
		dialog.show();

		UserAuth user = AuthorizeServiceImpl.getInstance(this).getUserAuth();
		// The user id is sent as a string. On success the report is stored and the views are
		// filled; on error the server's message is shown and report stays null.
		SolutionRequest.getInstance(this).getReport("report_request", user.getUserToken(), user.getUserId() + "",
				taskId, new AsyncRequestCallback<ReportJson>() {
					@Override
					public void onError(Integer ticket, String message) {
						dialog.dismiss();
						new UAlertDialog(TestReportActivity.this).setMessage(message).show();
					}

					@Override
					public void onSuccess(ReportJson reportJson) {
						dialog.dismiss();
						report = reportJson.getResult();
						init();
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void downLoadReport(String pdfUrl, final String fileName) {
		// A null file name means getSavePath found no mounted storage.
		if (fileName == null) {
			new UAlertDialog(context).setMessage("无内存卡").show();
		} else {
			progressDialog = new ProgressDialog(context, 3);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setTitle("报告下载");
			progressDialog.setMessage("正在下载...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			HttpUtils http = new HttpUtils();
			http.configRequestThreadPoolSize(10);
			http.download(pdfUrl, fileName, true, true, new RequestCallBack<File>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
					// Progress is a percentage: 512 of 2048 bytes gives 0.25 × 100 = 25.
					progressDialog.setProgress((int) ((float) current / total * 100));
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					progressDialog.dismiss();
					// Once the file is on disk, isHavePdf finds it, so the next tap opens it
					// rather than downloading again.
					btnDownloadReport.setText("查看测评报告");
				}

				@Override
				public void onFailure(HttpException e, String s) {
					progressDialog.dismiss();
					// The partial file is deleted so that isHavePdf won't later treat it as a
					// complete report.
					new File(fileName).delete();
					new UAlertDialog(context).setMessage("下载报告异常，请联系客户人员").show();
					e.printStackTrace();
				}
			});

		}
	}

	private String getSavePath(String saveName) {
		String path = null;
		// Returns null when storage is not mounted; otherwise it creates the report folder if
		// needed and returns the full path.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();
			path = sdDir + "/report/";
			File file = new File(path);
			if (file.exists() == false) {
				file.mkdirs();
			}
			path = path + saveName;
		}
		return path;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
