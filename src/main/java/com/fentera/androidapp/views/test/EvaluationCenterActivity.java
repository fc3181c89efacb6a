/*
 * Runs a timed test on pages built from the SolutionValue passed in the intent, with one ViewPager
 * page per subject and a final answer-sheet page. Type-4 exercises run in a web view that reports
 * back through an AndroidForJs bridge. The other listed types are four-option pages whose choices
 * are saved with submitPart as they are tapped. All per-question state sits in maps keyed by page
 * index (types, exercises, sections, subjects, load flags, selections and the static interactive
 * map), so every index must match the order of viewPageList. onCreate builds the adapter and page
 * listener, then getExaminationNew fills the pages and starts the timer. Pages are filled when
 * selected, plus one page ahead.
 */
package com.fentera.androidapp.views.test;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.test.TestPageAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.SlideTipsDialog;
import com.fentera.androidapp.views.dialogs.TipsDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.GestureView;
import com.fentera.androidapp.widget.NoScrollViewPager;
import com.fentera.androidapp.widget.TestsWebView;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.evaluation.Answer;
import com.fentera.api.json.evaluation.Excercise;
import com.fentera.api.json.evaluation.Section;
import com.fentera.api.json.evaluation.SolutionValue;
import com.fentera.api.json.evaluation.Subject;
import com.fentera.api.json.test.Report;
import com.fentera.api.json.test.TestExamination;
import com.fentera.api.request.SolutionRequest;
import com.fentera.common.helper.AndroidForJs;
import com.fentera.common.helper.PhoneManager;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.StringUtils;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.share.ScreenShot;
import com.fentera.share.ShareController;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationCenterActivity extends BaseActivity {

	/**
	 * Shows elapsed time as HH:MM:SS; _handler rewrites it every second and submitAll sends its
	 * text as the time used.
	 */
	@ViewInject(R.id.timeTv)
	private TextView _timeTv;// 累计时长
	@ViewInject(R.id.textCaption)
	private TextView titleTv;
	@ViewInject(R.id.currentTv)
	private TextView currentTv;
	@ViewInject(R.id.totalTv)
	private TextView totalTv;
	private final String get_examination = "EXAMINATION";
	// 试题试图数组
	private List<View> viewPageList = new ArrayList<View>();
	// 页面适配器
	private TestPageAdapter pageAdapter;
	// html5回调
	public static HashMap<Integer, AndroidForJs> _interactiveMap = new HashMap<Integer, AndroidForJs>();
	// 选择记录容器
	private HashMap<Integer, List<Integer>> selectMap = new HashMap<Integer, List<Integer>>();
	// 试题类型
	private Map<Integer, Integer> pageTypeMap = new HashMap<Integer, Integer>();
	/**
	 * excerciseMap, pageTypeMap and subjectMap are filled together in getExcerciseViewList.
	 * sectionMap is filled in getExaminationNew. All are keyed by the zero-based page index.
	 */
	private Map<Integer, Excercise> excerciseMap = new HashMap<Integer, Excercise>();
	/**
	 * False once a page view exists and true after getInteractive or getUnInteractive has filled
	 * it, so page selection and prestrain fill each page only once.
	 */
	private Map<Integer, Boolean> isLoading = new HashMap<Integer, Boolean>();
	private Map<Integer, Section> sectionMap = new HashMap<Integer, Section>();
	private Map<Integer, Subject> subjectMap = new HashMap<Integer, Subject>();
	private EvaluationCenterActivity self;
	private LayoutInflater inflater;
	// 下一个按钮
	@ViewInject(R.id.btnNext)
	private Button btnNext;
	/**
	 * totalIndex is the subject count plus one for the answer sheet, so the sheet sits at
	 * totalIndex - 1. lastIndex stays -1 until the first page change and is where onBack returns
	 * from the sheet.
	 */
	private int totalIndex = 0, currentIndex = 0, lastIndex = -1;
	/**
	 * Cleared on every page change; postDelayToNext advances only if it is still true after its
	 * delay.
	 */
	private boolean countDown;
	// 答题按钮
	private Map<Integer, CheckBox> answerMap = new HashMap<Integer, CheckBox>();
	// 当前试题id
	private int _subId;
	// 智能试卷对象
	private SolutionValue _solution;
	// 用户信息
	private UserAuth userAuth;
	// 定时器是否运行
	private volatile boolean _timerRunning;
	// 试卷整理对象
	private TestExamination examination;
	@ViewInject(R.id.lllytestNum)
	private LinearLayout lllytestNum;
	// 初始位置试题序号
	private int record;
	/**
	 * Ensures record is taken from the first unanswered page only, not overwritten by later ones.
	 */
	private boolean isFirst;
	@ViewInject(R.id.imbtnAnswerSheet)
	private ImageView imbtnAnswerSheet;
	@ViewInject(R.id.testPager)
	private NoScrollViewPager testPager;

	/**
	 * Set in onCreate to the instance being created, so it refers to the most recently created
	 * screen.
	 */
	public static EvaluationCenterActivity evaluationCenterActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_center);
		SystemBarHelper.initSystemBar(this);
		ViewUtils.inject(this);
		// 智能试卷
		_solution = (SolutionValue) this.getIntent().getSerializableExtra("program");
		examination = (TestExamination) getIntent().getSerializableExtra("examination");
		self = this;
		evaluationCenterActivity = this;
		_interactiveMap.clear(); // static: drop the answers of the previous test
		inflater = LayoutInflater.from(self);
		// The adapter holds the same list object that getExaminationNew later fills, followed by
		// notifyDataSetChanged.
		pageAdapter = new EvalPaperAdapter(viewPageList);
		testPager.setAdapter(pageAdapter);
		userAuth = AuthorizeServiceImpl.getInstance(self).getUserAuth();

		testPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Every page index is below totalIndex once the pages are built, including the
				// answer sheet at totalIndex - 1.
				if (arg0 < totalIndex) {
					lastIndex = currentIndex;
					currentIndex = arg0;
					// 重置延迟切换
					countDown = false;
					// Tag value 0 marks a four-option page, and only those show Next; interactive
					// pages (tag 1) and the untagged answer sheet hide it.
					View view = viewPageList.get(currentIndex);
					if (view != null && view.getTag(R.id.idExType) != null && view.getTag(R.id.idExType).equals(0)) {
						btnNext.setVisibility(View.VISIBLE);
					} else {
						btnNext.setVisibility(View.GONE);
					}
					// 保存点选记录
					if (pageTypeMap.containsKey(lastIndex)) {
						if (pageTypeMap.get(lastIndex) != 4 && lastIndex != viewPageList.size() - 1) {
							recordSelect(lastIndex);
						}
					}
					// The last page is the answer sheet, which replaces the counter and timer with
					// a title and a rebuilt grid.
					if (currentIndex == viewPageList.size() - 1) {
						// 显示答题卡
						titleTv.setVisibility(View.VISIBLE);
						lllytestNum.setVisibility(View.GONE);
						_timeTv.setVisibility(View.GONE);
						titleTv.setText("答题卡");
						initAnswerSheetView();
					} else {
						titleTv.setVisibility(View.GONE);
						lllytestNum.setVisibility(View.VISIBLE);
						_timeTv.setVisibility(View.VISIBLE);
						currentTv.setText(String.valueOf(currentIndex + 1));
						// Subtracts the sheet page: with 20 subjects totalIndex is 21 and this
						// shows 20.
						totalTv.setText(String.valueOf(totalIndex - 1));
						if (pageTypeMap.get(currentIndex) == 4) {
							// An interactive page whose practice has started disables swiping
							// until the web view reports a result.
							testPager.setNoScroll(isSlide(viewPageList.get(currentIndex)));
							if (!isLoading.get(currentIndex)) {
								getInteractive(viewPageList.get(currentIndex), excerciseMap.get(currentIndex), currentIndex);
							}
						} else {
							testPager.setNoScroll(false);
							if (!isLoading.get(currentIndex)) {
								getUnInteractive(viewPageList.get(currentIndex), excerciseMap.get(currentIndex), currentIndex);
							}
						}
						// 避免答题卡中没有初始化initAnswerMap
						if (pageTypeMap.get(currentIndex) != 4) {
							initAnswerMap(viewPageList.get(currentIndex), currentIndex);
						}
						prestrain();
					}
				}
			}
		});
		init();
		getExaminationNew();
		new SlideTipsDialog(this).show();
	}

	// 根据互动试题是否已开始决定viewPager是否禁止滑动
	private boolean isSlide(View childAt) {
		// Returns true once practice has started; callers pass it straight to setNoScroll, so true
		// means swiping is locked.
		TestsWebView wv = (TestsWebView) childAt.findViewById(R.id.wv);
		return wv.isStartPractice();
	}

	@OnClick(R.id.btnNext)
	public void onClickbtnNext(View v) {
		testPager.setCurrentItem(currentIndex + 1);
	}

	/**
	 * 预加载下一个界面数据
	 */
	private void prestrain() {
		// Preloads only a subject page; the bound excludes the sheet. With totalIndex 21 the sheet
		// is page 20, so from page 18 page 19 is filled, and from page 19 nothing is.
		if (currentIndex + 1 < totalIndex - 1) {
			if (pageTypeMap.get(currentIndex + 1) == 4) {
				if (!isLoading.get(currentIndex + 1)) {
					getInteractive(viewPageList.get(currentIndex + 1), excerciseMap.get(currentIndex + 1), currentIndex + 1);
				}
			} else {
				if (!isLoading.get(currentIndex + 1)) {
					getUnInteractive(viewPageList.get(currentIndex + 1), excerciseMap.get(currentIndex + 1), currentIndex + 1);
				}
			}
		}
	}

	private void initAnswerSheetView() {
		titleTv.setText("答题卡");
		// Saves the current page's choices unless the current page is already the sheet, which is
		// the case when called from onPageSelected.
		if (viewPageList.size() != 0 && (viewPageList.size() - 1) != currentIndex) {
			recordSelect(currentIndex);
		}
		// One flag per subject: true when selectMap holds a non-empty list. Interactive entries
		// with a non-empty result or any saved string then force it true.
		HashMap<Integer, Boolean> isAnswer = new HashMap<>();
		for (int i = 0; i < totalIndex - 1; i++) {
			if (selectMap.containsKey(i)) {
				if (selectMap.get(i).size() != 0) {
					isAnswer.put(i, true);
					continue;
				} else {
					isAnswer.put(i, false);
					continue;
				}
			} else {
				isAnswer.put(i, false);
				continue;
			}
		}

		Iterator<Map.Entry<Integer, AndroidForJs>> it = _interactiveMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, AndroidForJs> entry = it.next();
			if (entry.getValue().getResultStr() != null && !entry.getValue().getResultStr().equals("")) {
				isAnswer.put(entry.getKey(), true);
			}
			if (entry.getValue().getSavedStr() != null) {
				isAnswer.put(entry.getKey(), true);
			}
		}

		// Looks up the grid container on the current page, so currentIndex must be the sheet here.
		// Old rows are removed before rebuilding.
		LinearLayout _container = (LinearLayout) viewPageList.get(currentIndex).findViewById(R.id.detail_container);
		if (_container.getChildCount() != 0) {
			_container.removeAllViews();
		}
		// Lays out rows of five. With 12 subjects, num is 2 (numbers 1–10) and remain is 2, so a
		// third row holds 11 and 12 and three placeholders.
		int num = isAnswer.size() / 5;
		LayoutInflater inflater = LayoutInflater.from(self);
		for (int i = 0; i < num; i++) {
			View parrent = inflater.inflate(R.layout.test_report_detail_display_mode, null);
			LinearLayout contianerParrent = (LinearLayout) parrent.findViewById(R.id.contianerParrent);
			for (int j = 0; j < 5; j++) {
				View child = inflater.inflate(R.layout.answer_item, null);
				ImageView image = (ImageView) child.findViewById(R.id.image);
				if (isAnswer.get(i * 5 + j)) {
					image.setImageResource(R.drawable.circle_blue);
				} else {
					image.setImageResource(R.drawable.circle_white);
				}
				TextView text = (TextView) child.findViewById(R.id.text);
				text.setText(String.valueOf(i * 5 + j + 1));
				// The tag holds the 1-based question number; _onClickListener converts it back to
				// a page index.
				child.setTag(i * 5 + j + 1);
				child.setOnClickListener(_onClickListener);
				// Zero width with weight 1 splits each row into five equal cells.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				child.setLayoutParams(lp);
				contianerParrent.addView(child);
			}
			_container.addView(parrent);
		}
		int remain = isAnswer.size() % 5;
		if (remain != 0) {
			View parrent = inflater.inflate(R.layout.test_report_detail_display_mode, null);
			LinearLayout contianerParrent = (LinearLayout) parrent.findViewById(R.id.contianerParrent);
			for (int i = 0; i < 5; i++) {
				View child = inflater.inflate(R.layout.answer_item, null);
				ImageView image = (ImageView) child.findViewById(R.id.image);
				TextView text = (TextView) child.findViewById(R.id.text);
				if (i < remain) {
					if (isAnswer.get(num * 5 + i)) {
						image.setImageResource(R.drawable.circle_blue);
					} else {
						image.setImageResource(R.drawable.circle_white);
					}
					text.setText(String.valueOf(num * 5 + i + 1));
					child.setTag(num * 5 + i + 1);
					child.setOnClickListener(_onClickListener);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				child.setLayoutParams(lp);
				contianerParrent.addView(child);
				// Unused cells are made invisible rather than gone so they keep their share of the
				// row width.
				if (i >= remain) {
					child.setVisibility(View.INVISIBLE);
				}
			}
			_container.addView(parrent);
		}
		_container.invalidate();
		viewPageList.get(currentIndex).findViewById(R.id.referAnswer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAll();
			}
		});
	}

	/**
	 * 提交所有试题
	 */
	private void submitAll() {
		// The displayed HH:MM:SS text is read on the UI thread before the background task starts.
		final String time = _timeTv.getText().toString().trim();
		final ProgressDialog progressDialog = new ProgressDialog(self);
		progressDialog.setMessage("正在提交答案");
		progressDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				UserAuth userAuth = AuthorizeServiceImpl.getInstance(self).getUserAuth();
				// Runs off the UI thread, and produceResult reads selectMap and _interactiveMap
				// from here while the UI thread may still change them.
				String result = SolutionRequest.getInstance(self).postSubmit("submit", userAuth.getUserToken(), userAuth.getUserId() + "", 31, PhoneManager.getInstace(self).getPhoneModel(), PhoneManager.getInstace(self).getPhoneOSVersion(), "1",
						time, String.valueOf(_solution.getExamination().getId()), String.valueOf(_solution.getSubId()), userAuth.getUserName(), "13800000000", String.valueOf(examination.getId()), produceResult());
				return result;
			}

			@Override
			protected void onPostExecute(String s) {
				progressDialog.dismiss();
				// A null response means the request produced nothing usable; the user gets a
				// server-error alert and stays on the test.
				if (s == null) {
					new UAlertDialog(self).setMessage("服务器异常，请稍后再试！").show();
					return;
				}
				try {
					JSONObject obj = new JSONObject(s);
					int code = obj.getInt("code");
					// Code 0 carries overPercent and score, which are packed into a Report for
					// TestReportActivity with kind 1. Any other code shows the server's msg.
					if (code == 0) {// 成功
						JSONObject o = obj.getJSONObject("result");
						User currentUser = AuthorizeServiceImpl.getInstance(self).getCurrentUser();
						Report report = new Report();
						report.setOverPercent((float) o.getDouble("overPercent"));
						report.setScore(o.getInt("score"));
						report.setNick(currentUser.getNickname());
						report.setTaskName(examination.getTaskName());
						Intent intent = new Intent(self, TestReportActivity.class);
						intent.putExtra("kind", 1);
						intent.putExtra("report", report);
						intent.putExtra("examination", examination);
						startActivity(intent);
					} else {
						new UAlertDialog(self).setMessage(obj.getString("msg")).show();
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, so the user gets no feedback in that case.
					e.printStackTrace();
				}
			}

		}.execute();
	}

	// result = examinationId:sectionId:subjectId:excerciseId:-1:-1:type:answer;...
	private String produceResult() {
		// Emits one record per subject in section order. getExIndex(i) + j is the page index of
		// subject j in section i, the same flattening used to build the pages.
		String result = "";
		int wjId = _solution.getExamination().getId();
		int sectionSize = _solution.getExamination().getSections().size();

		for (int i = 0; i < sectionSize; i++) {
			Section section = _solution.getExamination().getSections().get(i);
			for (int j = 0; j < section.getSubjects().size(); j++) {
				result += wjId;
				result += ":";
				result += section.getId();
				result += ":";
				Subject subject = section.getSubjects().get(j);
				result += subject.getId();
				result += ":";
				Excercise excercise = subject.getExcercise();
				result += excercise.getId();
				result += ":";
				result += "-1";
				result += ":";
				result += "-1";
				result += ":";
				result += excercise.getType();
				result += ":";
				// For interactive exercises a saved answer wins over a fresh bridge result; with
				// neither, or no bridge entry, -1 is sent.
				if (excercise.getType() == 4)// 互动
				{
					if (_interactiveMap.containsKey(getExIndex(i) + j)) {
						if (_interactiveMap.get(getExIndex(i) + j).getSavedStr() != null) {
							result += _interactiveMap.get(getExIndex(i) + j).getSavedStr();
						} else if (_interactiveMap.get(getExIndex(i) + j).getResultStr() != null) {
							result += _interactiveMap.get(getExIndex(i) + j).getResultStr();

						} else {
							result += "-1";
						}
					} else {
						result += "-1";
					}
				} else {
					// Maps stored option indexes to answer ids, joined with commas. If index 1 is
					// selected and that answer's id is 57, the field is 57. An empty list leaves
					// the field empty.
					if (selectMap.containsKey(getExIndex(i) + j)) {
						for (int k = 0; k < selectMap.get(getExIndex(i) + j).size(); k++) {
							result += excercise.getAnswers().get(selectMap.get(getExIndex(i) + j).get(k)).getId();
							if (selectMap.get(getExIndex(i) + j).size() - 1 != k) {
								result += ",";
							}
						}
					} else {
						result += "-1";
					}
				}

				// The sheet occupies index viewPageList.size() - 1, which no subject index
				// reaches, so every record gets a trailing ';', as the single-record
				// produceResult(String) does.
				if (getExIndex(i) + j != viewPageList.size() - 1) {
					result += ";";
				}
			}
		}
		return result;
	}

	/**
	 * 获得sec之前的试题数
	 * 
	 * @param sec
	 * @return
	 */
	private int getExIndex(int sec) {
		// Sums the subject counts of sections before sec. With sections of 3 and 5 subjects,
		// getExIndex(1) is 3 and getExIndex(2) is 8.
		int num = 0;
		for (int i = 0; i < sec; i++) {
			Section section = _solution.getExamination().getSections().get(i);
			num += section.getSubjects().size();
		}
		return num;
	}

	/**
	 * 试题用时的处理
	 * 
	 * @param t
	 * @return
	 */
	private int getIntTime(String t) {
		int result = 0;
		// Turns H:M:S into seconds, so 01:30:00 gives 5400. A null or empty string gives 0, and
		// the string needs at least three parts.
		if (t != null && !"".equals(t)) {
			List<Integer> idIn = null;
			try {
				idIn = StringUtils.string2NumberList(t, ":", Integer.class);
			} catch (Exception e) {
				Log.e("Excepton:", e.toString());
			}
			result = idIn.get(0) * 60 * 60 + idIn.get(1) * 60 + idIn.get(2);
		}
		return result;
	}

	/**
	 * 获取智能试卷对象
	 */
	private void getExaminationNew() {
		// 获取试卷时长
		_time = getIntTime(_solution.getExamination().getTime());
		_subId = _solution.getSubId();
		List<Subject> subjects = new ArrayList<>();
		for (int i = 0; i < _solution.getExamination().getSections().size(); i++) {
			Section section = _solution.getExamination().getSections().get(i);
			subjects.addAll(section.getSubjects());
			for (int j = 0; j < section.getSubjects().size(); j++) {
				// Each page index is mapped to its section so produceResult(String) can find the
				// section id for the current page.
				sectionMap.put(getExIndex(i) + j, section);
			}
		}
		final int subjectSize = subjects.size();
		totalIndex = subjectSize;
		totalTv.setText(String.valueOf(subjectSize));
		if (viewPageList.size() != 0) {
			viewPageList.clear();
		}

		viewPageList.addAll(getExcerciseViewList(subjects));
		// Opens on the first unanswered page found while building the views.
		currentIndex = record;
		testPager.setCurrentItem(currentIndex);
		// 更新一下pageAdapter
		pageAdapter.notifyDataSetChanged();
		// Both branches leave swiping enabled; the first page is filled directly because nothing
		// has been loaded yet.
		if (pageTypeMap.get(currentIndex) == 4) {
			testPager.setNoScroll(false);
			getInteractive(viewPageList.get(currentIndex), excerciseMap.get(currentIndex), currentIndex);
		} else {
			testPager.setNoScroll(false);
			getUnInteractive(viewPageList.get(currentIndex), excerciseMap.get(currentIndex), currentIndex);
		}
		prestrain();
		currentTv.setText(String.valueOf(currentIndex + 1));
		// 开始计时
		_timerRunning = true;
		_timerThread.start();

	}

	/**
	 * 离开当前页面，记录自己的选择
	 * 
	 * @param index
	 */
	private void recordSelect(int index) {
		// The holder is attached by EvalPaperAdapter.instantiateItem, so only pages the pager has
		// created have one.
		if (pageTypeMap.get(index) != 4) {
			EvalPaperAdapter.NormalExerciseViewHolder holder = (EvalPaperAdapter.NormalExerciseViewHolder) viewPageList
					.get(index).getTag(R.id.idExHolder);
			if (holder != null) // null: the page was never shown (a resumed test starts past it)
				selectMap.put(index, holder.getSelectIndexes());
		}

	}

	@OnClick(R.id.imbtnAnswerSheet)
	public void OnclikAnswerSheet(View v) {
		// The answer sheet is always the last page.
		testPager.setCurrentItem(viewPageList.size() - 1);
	}

	/* 以下是答题页面代码 */

	/**
	 * 初始化答题页面
	 */
	private void init() {
		// totalIndex is still 0 here; getExaminationNew overwrites the count once the pages exist.
		titleTv.setText("测试题");
		totalTv.setText(String.valueOf(totalIndex));
	}

	/**
	 * 获取答题页面view列表
	 * 
	 * @return
	 */
	private List<View> getExcerciseViewList(List<Subject> subjects) {
		// The maps share one index sequence with the returned list, so a subject must yield
		// exactly one page to keep them aligned.
		pageTypeMap.clear();
		List<View> pageList = new ArrayList<View>();

		for (int i = 0; i < subjects.size(); i++) {
			Subject subject = subjects.get(i);
			View view = null;
			Excercise excercise = subject.getExcercise();
			int excerciseTyepe = excercise.getType();
			pageTypeMap.put(i, excerciseTyepe);
			excerciseMap.put(i, excercise);
			subjectMap.put(i, subject);
			// Types 0, 1, 3 and 9 share the four-option layout and type 4 gets a web page. Any
			// other type creates no page and no isLoading entry.
			switch (excerciseTyepe) {
				case 0:
				case 1:
				case 3:
				case 9:
					view = inflater.inflate(R.layout.evaluation_test_model_normal_1, null);
					// A saved answer is taken as one option index; Integer.valueOf throws if it is
					// not a whole number.
					String an = excercise.getCurrentAnswer();
					if (an != null && !an.equals("")) {
						List<Integer> list = new ArrayList<Integer>();
						list.add(Integer.valueOf(an));
						selectMap.put(i, list);
					} else if (!isFirst) {
						record = i;
						isFirst = true;
					}
					// idExType and idExIndex are read by the adapter and onPageSelected to pick a
					// holder and the Next button.
					view.setTag(R.id.idExType, 0);
					view.setTag(R.id.idExIndex, i);
					break;
				case 4:// 互动
					view = inflater.inflate(R.layout.test_detail_page, null);
					String an1 = excercise.getCurrentAnswer();
					if (an1 != null && !an1.equals("")) {
						AndroidForJs as = new AndroidForJs();
						as.setSavedStr(an1);
						_interactiveMap.put(i, as);
					} else if (!isFirst) {
						record = i;
						isFirst = true;
					}
					view.setTag(R.id.idExType, 1);
					view.setTag(R.id.idExIndex, i);
					break;
			}

			if (view != null) {
				pageList.add(view);
				isLoading.put(i, false);
			}
		}
		// The sheet page is appended after all subjects, and totalIndex is bumped to count it.
		pageList.add(inflater.inflate(R.layout.activity_answer_sheet, null));
		totalIndex++;
		return pageList;
	}

	/**
	 * 更新计时器
	 */
	Thread _timerThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (_timerRunning) {
				try {
					Thread.sleep(1000);
					Message msg = Message.obtain();
					msg.what = 1;
					_handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});
	/**
	 * 累计时间
	 */
	private int _time = 0;
	/**
	 * 更新计时器
	 */
	@SuppressLint("HandlerLeak")
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Adds msg.what, which the timer thread always sets to 1, so each tick is one second.
			_time += msg.what;
			_timeTv.setText(getTimerStr(_time));

		}
	};

	/**
	 * 获取格式化之后的时间
	 * 
	 * @param time
	 * @return
	 */
	private String getTimerStr(int time) {
		// 3725 seconds gives 1 h, 2 min, 5 s and prints 01:02:05. Hours above 99 print without
		// truncation.
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 3600 % 60;
		String result = "";
		if (hour < 10) {
			result += "0";
		}
		result += String.valueOf(hour);
		result += ":";
		if (minute < 10) {
			result += "0";
		}
		result += String.valueOf(minute);
		result += ":";
		if (second < 10) {
			result += "0";
		}
		result += String.valueOf(second);
		return result;
	}

	/**
	 * 非互动试题填数据
	 * 
	 * @param view
	 * @param excercise
	 * @param i
	 */
	private void getUnInteractive(View view, Excercise excercise, int i) {
		String an = excercise.getCurrentAnswer();
		// A stored 4 is clamped to 3, the highest option index answerMap holds.
		if ("4".equals(an)) {
			an = "3";
		}
		if (an != null && !an.equals("")) {
			List<Integer> list = new ArrayList<Integer>();
			list.add(Integer.valueOf(an));
			selectMap.put(i, list);
		}
		// The checkboxes are reset from selectMap before the texts and images are filled in.
		initAnswerMap(view, i);
		if (excercise.getTitle() != null) {
			TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
			// The title is rendered as HTML and prefixed with the 1-based question number.
			titleTv.setText(Html.fromHtml(String.valueOf(i + 1) + ". " + excercise.getTitle()));
		}
		// Hides the description area when the exercise has no media URL.
		if (excercise.getMediaUrl() == null || excercise.getMediaUrl().equals("")) {
			view.findViewById(R.id.rllyDes).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.rllyDes).setVisibility(View.VISIBLE);
			ImageView descIm = (ImageView) view.findViewById(R.id.descIm);
			setImageBitmapByUrl(descIm, excercise.getMediaUrl());
		}

		// Needs at least four answers, each with a non-null media URL. An empty URL shows the
		// answer title; otherwise the image is loaded into that option.
		List<Answer> answers = excercise.getAnswers();

		if (answers.get(0).getMediaUrl().equals("")) {
			TextView answerTv = (TextView) view.findViewById(R.id.answer_a_des_tv);
			answerTv.setText(answers.get(0).getTitle());
		} else {
			setImageBitmapByUrl((ImageView) view.findViewById(R.id.answer_a_des_im), answers.get(0).getMediaUrl());
		}
		if (answers.get(1).getMediaUrl().equals("")) {
			TextView answerTv = (TextView) view.findViewById(R.id.answer_b_des_tv);
			answerTv.setText(answers.get(1).getTitle());
		} else {
			setImageBitmapByUrl((ImageView) view.findViewById(R.id.answer_b_des_im), answers.get(1).getMediaUrl());
		}
		if (answers.get(2).getMediaUrl().equals("")) {
			TextView answerTv = (TextView) view.findViewById(R.id.answer_c_des_tv);
			answerTv.setText(answers.get(2).getTitle());
		} else {
			setImageBitmapByUrl((ImageView) view.findViewById(R.id.answer_c_des_im), answers.get(2).getMediaUrl());
		}
		if (answers.get(3).getMediaUrl().equals("")) {
			TextView answerTv = (TextView) view.findViewById(R.id.answer_d_des_tv);
			answerTv.setText(answers.get(3).getTitle());
		} else {
			setImageBitmapByUrl((ImageView) view.findViewById(R.id.answer_d_des_im), answers.get(3).getMediaUrl());
		}
		isLoading.put(i, true);
	}

	/**
	 * 获取互动试题界面
	 */
	private void getInteractive(View view, Excercise excercise, int i) {
		TestsWebView wv = (TestsWebView) view.findViewById(R.id.wv);
		// Pressing start in the page locks swiping until the bridge reports a result.
		wv.setOnClickStart(new TestsWebView.OnClickStartListener() {
			@Override
			public void onClickStart() {
				testPager.setNoScroll(true);
			}
		});
		String params;
		String an = excercise.getCurrentAnswer();
		// An answered exercise opens report.html with the saved answer and leaves swiping free. No
		// bridge is attached, so the saved string in _interactiveMap stays as it was.
		if (an != null && !an.equals("")) {
			params = "?an=" + an + "&userId=" + userAuth.getUserId() + "&qId=" + excercise.getId() + "&game=" + getExcersizeName(excercise.getMediaUrl());
			testPager.setNoScroll(false);
		} else {
			// An unanswered exercise opens index.html and exposes a fresh AndroidForJs as
			// InteractiveResult. It is also stored in _interactiveMap for the sheet and submitAll.
			// A result unlocks swiping and is saved at once with submitPart.
			params = "?game=" + getExcersizeName(excercise.getMediaUrl()) + "&from=2&userId=" + userAuth.getUserId() + "&subId=" + String.valueOf(_subId) + "&qId=" + excercise.getId();
			AndroidForJs as = new AndroidForJs();
			wv.addJavascriptInterface(as, "InteractiveResult");
			_interactiveMap.put(i, as);
			as.set_resultListener(new AndroidForJs.ResultListener() {

				@Override
				public void resultListener(String str) {
					testPager.setNoScroll(false);
					saveTestExamination(str);
				}
			});
			as.setShareListener(new AndroidForJs.ShareListener() {

				@Override
				public void shareCall(String title, String content, String url) {
					share(title, content, url);
				}
			});
		}
		// Loads the local page; getCommonFileDirpath picks the report page for answered exercises.
		String url = "file:///";
		if (an != null && !an.equals("")) {
			url += getCommonFileDirpath(true);
		} else {
			url += getCommonFileDirpath(false);
		}
		url += params;
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		wv.loadUrl(url);
		GestureView gestureView = (GestureView) view.findViewById(R.id.maskerSwipe);
		// The gesture mask on top of the web view is tied to this activity and the web view.
		gestureView.init(this, wv);
		isLoading.put(i, true);

	}

	/**
	 * 分享
	 * 
	 * @param title
	 * @param content
	 * @param url
	 */
	private void share(final String title, final String content, final String url) {
		// Shares a screenshot of the screen along with the title, text and URL from the page; if
		// no screenshot file is produced, nothing is shown. The share callbacks do nothing.
		ScreenShot screenShot = new ScreenShot();
		String filePath = screenShot.myShot(this);
		if (filePath != null) {
			ShareController.showShare(0, new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {

				}

				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

				}

				@Override
				public void onCancel(Platform arg0, int arg1) {

				}
			}, new PlatformListFakeActivity.OnCancelCallBack() {

				@Override
				public void cacelCallBack() {

				}
			}, this, filePath, title, content, url);
		}
	}

	/**
	 * 获取游戏名称
	 * 
	 * @param url
	 * @return
	 */
	private String getExcersizeName(String url) {
		return url.split("/")[3];
	}

	/**
	 * 互动资源文件，无SD卡时返回null
	 * 
	 * @param isHtml
	 * @return
	 */
	private String getCommonFileDirpath(boolean isHtml) {
		String path = null;
		// Returns null unless external storage is mounted, even though the files themselves are
		// read from the app's internal files directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File storageRoot = getFilesDir();
			if (isHtml) {
				path = storageRoot + "/fentera/bank/v2/common/report.html";
			} else {
				path = storageRoot + "/fentera/bank/v2/common/index.html";
			}
		}
		return path;
	}

	/**
	 * 保存试卷
	 * 
	 * @param data
	 */
	private void saveTestExamination(String data) {
		// Saves one answer with the clock's current text. It builds the record from currentIndex,
		// so it must run while the answered page is current. Failures show the server message.
		SolutionRequest.getInstance(self).submitPart("submit_part", userAuth.getUserToken(), userAuth.getUserId() + "", String.valueOf(examination.getId()), String.valueOf(_subId), getTimerStr(_time),
				produceResult(data), new AsyncRequestCallback<BaseJson>() {

					@Override
					public void onSuccess(BaseJson data) {
						Log.d("submit_part", "Save success!");
					}

					@Override
					public void onError(Integer code, String message) {
						new UAlertDialog(self).setMessage(message).show();
					}
				});

	}

	/**
	 * @param data
	 * @return 格式 = examinationId:sectionId:subjectId:excerciseId:-1:-1:type:data;
	 */
	private String produceResult(String data) {
		// Builds a single record in the same field order as produceResult(), with the page found
		// through the index-keyed maps at currentIndex.
		String result = "";
		result += String.valueOf(_solution.getExamination().getId());
		result += ":";
		result += String.valueOf(sectionMap.get(currentIndex).getId());
		result += ":";
		result += String.valueOf(subjectMap.get(currentIndex).getId());
		result += ":";
		result += String.valueOf(excerciseMap.get(currentIndex).getId());
		result += ":";
		result += "-1";
		result += ":";
		result += "-1";
		result += ":";
		result += String.valueOf(excerciseMap.get(currentIndex).getType());
		result += ":";
		result += data;
		result += ";";
		return result;
	}

	/**
	 * 加载图片资源
	 * 
	 * @param view
	 *            图片View
	 * @param url
	 *            路径
	 */
	private void setImageBitmapByUrl(ImageView view, String url) {
		// Creates a new BitmapUtils for every image, then displays the image from the URL into the
		// view.
		BitmapUtils utils = new BitmapUtils(self);
		utils.display(view, url);
	}

	private void initAnswerMap(View view, int index) {
		// answerMap always points at the four checkboxes of the page passed in, replacing any
		// earlier page's boxes.
		if (answerMap.size() != 0) {
			answerMap.clear();
		}
		answerMap.put(0, (CheckBox) view.findViewById(R.id.answer_a));
		answerMap.put(1, (CheckBox) view.findViewById(R.id.answer_b));
		answerMap.put(2, (CheckBox) view.findViewById(R.id.answer_c));
		answerMap.put(3, (CheckBox) view.findViewById(R.id.answer_d));
		// All boxes are cleared first so that a reused view shows only the stored choices.
		answerMap.get(0).setChecked(false);
		answerMap.get(1).setChecked(false);
		answerMap.get(2).setChecked(false);
		answerMap.get(3).setChecked(false);
		if (selectMap.containsKey(index)) {// 已有选择记录
			for (int i = 0; i < selectMap.get(index).size(); i++) {
				// 获取Key的值
				Object cbIdx = selectMap.get(index).get(i);
				if (answerMap.containsKey(cbIdx)) {
					answerMap.get(cbIdx).setChecked(true);
				} else {// 选项索引无效时清空记录
					// Clearing the list ends the loop too, since its size drops to 0.
					selectMap.get(index).clear();
				}
			}

		}
	}

	private void postDelayToNext() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 3 seconds after posting; it moves on only if no page change has cleared
				// countDown and the current page is type 1.
				if (countDown && pageTypeMap.get(currentIndex) == 1)
					testPager.setCurrentItem(currentIndex + 1);
			}
		}, 3000);
	}

	@Override
	public void onBack(View view) {
		// 从答题卡返回时回到上个页面；不是答题卡则弹出是否退出测试
		if (currentIndex == viewPageList.size() - 1) {
			testPager.setCurrentItem(lastIndex);
		} else {
			tips();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first event of a held Back key opens the dialog; repeat events go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			tips();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void tips() {
		TipsDialog dialog = new TipsDialog(this, "正在答题,是否退出？", new TipsDialog.OnButtnClickListener() {

			@Override
			public void onClickSure() {
				// Confirming finishes with RESULT_OK and nothing submitted; cancel just closes the
				// dialog.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onClickCancel() {

			}
		});
		dialog.show();
	}

	/**
	 * 定义View容器
	 * 
	 */
	public class EvalPaperAdapter extends TestPageAdapter {
		public EvalPaperAdapter(List<View> mListViews) {
			super(mListViews);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = (View) super.instantiateItem(container, position);
			if (view != null && view.getTag(R.id.idExType) != null) {
				if (view.getTag(R.id.idExType).equals(0)) {
					new NormalExerciseViewHolder(view, (Integer) view.getTag(R.id.idExIndex));
				}
			}
			return view;
		}

		public class NormalExerciseViewHolder {
			private int exerciseIndex;
			private List<CheckBox> cbAnswerList;

			public NormalExerciseViewHolder(View view, int exerciseIndex) {
				this.exerciseIndex = exerciseIndex;
				cbAnswerList = new ArrayList<CheckBox>();
				cbAnswerList.add((CheckBox) view.findViewById(R.id.answer_a));
				cbAnswerList.add((CheckBox) view.findViewById(R.id.answer_b));
				cbAnswerList.add((CheckBox) view.findViewById(R.id.answer_c));
				cbAnswerList.add((CheckBox) view.findViewById(R.id.answer_d));
				// Binds the four option rows' clicks to onAnswerClick; the holder keeps itself on
				// the view so recordSelect can read its selection later.
				ViewUtils.inject(this, view);
				view.setTag(R.id.idExHolder, this);
			}

			@OnClick({ R.id.rlAnswerA, R.id.rlAnswerB, R.id.rlAnswerC, R.id.rlAnswerD })
			public void onAnswerClick(View view) {
				// The checkbox is the row's first child. Exactly one box ends up checked, and its
				// index is saved to the server at once. selectMap is updated only when the page is
				// left.
				CheckBox checkBox = (CheckBox) ((RelativeLayout) view).getChildAt(0);
				for (int i = 0; i < cbAnswerList.size(); i++) {
					CheckBox cbAnswer = cbAnswerList.get(i);
					if (cbAnswer.equals(checkBox)) {
						cbAnswer.setChecked(true);
						saveTestExamination(i + "");
					} else {
						cbAnswer.setChecked(false);
					}
				}
			}

			/**
			 * Indexes of the checked boxes in a-to-d order; it is empty when nothing is checked.
			 */
			public List<Integer> getSelectIndexes() {
				List<Integer> result = new ArrayList<Integer>();
				for (int i = 0; i < cbAnswerList.size(); i++) {
					CheckBox cbAnswer = cbAnswerList.get(i);
					if (cbAnswer.isChecked()) {
						result.add(i);
					}
				}
				return result;
			}
		}
	}

	View.OnClickListener _onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the 1-based number set in initAnswerSheetView.
			int num = (int) v.getTag();
			testPager.setCurrentItem(num - 1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onDestroy() {
		// Clearing the flag ends the loop, the interrupt cuts the current sleep short, and pending
		// ticks are dropped so no update reaches the destroyed view.
		_timerRunning = false;
		_timerThread.interrupt();
		_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 重用map
	public class ViewHolder {

		@OnClick({ R.id.rlAnswerA, R.id.rlAnswerB, R.id.rlAnswerC, R.id.rlAnswerD })
		public void onAnswerClick(View view) {
			String value = "" + view.getTag();
			int selectIndex = Integer.valueOf(value);
			for (int i = 0; i < 4; i++) {
				if (i == selectIndex) {// 被选中了
					answerMap.get(i).setChecked(true);
				} else {
					answerMap.get(i).setChecked(false);
				}
			}
			saveTestExamination(selectIndex + "");
		}
	}

}
