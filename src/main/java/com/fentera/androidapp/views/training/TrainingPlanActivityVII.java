/*
 * Shows a seven-page, one-page-per-weekday training plan for a target, and lets permitted members
 * edit the games, time window and self-training flag of each day. Pages are inflated up front but
 * filled lazily: selecting a page, by swipe or by its radio button, fetches that weekday's plan
 * once and binds it through a fresh ViewHolderViewPager. Three maps keyed by page index 0–6 share
 * the state: the load flag, the fetched plan and the bound holder. Edits open child activities
 * with request codes 10003, 50002 or 50003, and onActivityResult writes their returned plan back
 * into the holder for the current page. Leaving returns the current page's plan as the result.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.test.TestPageAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.androidapp.widget.NoScrollViewPager;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.training.AbilityDetail;
import com.fentera.api.json.training.AblityGame;
import com.fentera.api.json.training.TrainingSolution;
import com.fentera.api.json.training.UserPlanJson;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.util.DateUtils;
import com.fentera.po.Account;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout is bound and the annotated fields are injected by ViewUtils.inject in onCreate, so
 * none of them may be used before that call.
 */
@ContentView(R.layout.activity_training_plan_v2)
public class TrainingPlanActivityVII extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	@ViewInject(R.id.svpTraingPlan)
	private NoScrollViewPager svpTraingPlan;

	@ViewInject(R.id.weekController)
	private View weekController;

	private ViewHolderWeekController viewHolderWeekController;

	private RadioGroup rgWeekController;

	private LayoutInflater layoutInflater;

	private TestPageAdapter adapter;

	/**
	 * Page index i stands for the weekday at week[i]; getWeekIndexInViewPager matches today's
	 * value against these entries, so their order fixes which page opens first.
	 */
	private final String[] week = { "一", "二", "三", "四", "五", "六", "日" };

	@ViewInject(R.id.textCaption)
	private TextView textCaption;

	/**
	 * Zero-based page index. Every request to the server sends currentIndex + 1, and every map
	 * here is keyed by currentIndex.
	 */
	private int currentIndex;

	private Context _self;
	private int _kind;
	private AuthorizeService authorizeService;
	private int _targetId;
	private int solutionId;

	private String currentUserName;

	private int status;

	private final int E_NONE_TRAININGPLAN = 0;
	private final int E_EDIT_TRAININGPLAN = 1;
	private final int E_CHANGE_TRAININGPLAN = 2;
	private final int E_ADD_TRAININGPLAN = 3;
	
	/**
	 * Indexed by the code from canEditSolution minus one, so code 1 shows the first entry and code
	 * 5 the last. The order has to stay in step with the checks there.
	 */
	private final String[] tipStr = { "不是管理员", "该方案是自主训练", "用户vip等级不够", "该方案是系统方案", "家庭组vip已到期，成员被禁用" };

	private final int WEEK = 7;

	private List<View> viewList = new ArrayList<View>();

	private List<AblityGame> ablityList;

	/**
	 * Page index to "plan fetched". A page is marked true only after a successful bind, so a
	 * failed fetch is retried the next time the page is selected.
	 */
	private Map<Integer, Boolean> isLoadData = new HashMap<Integer, Boolean>();

	private Map<Integer, UserPlanResult> userPlanMap = new HashMap<Integer, UserPlanResult>();

	private Map<Integer, TrainingPlanActivityVII.ViewHolderViewPager> holderMap = new HashMap<Integer, TrainingPlanActivityVII.ViewHolderViewPager>();

	/**
	 * The order matters: injection must come before the week controller is bound, and the intent
	 * extras and authorizeService must be read before initViewPager, because it may start a fetch
	 * right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.initSystemBar(this);
		ViewUtils.inject(this);
		_self = this;
		layoutInflater = LayoutInflater.from(this);
		viewHolderWeekController = new ViewHolderWeekController();
		// Binds the seven radio buttons found inside the weekController view, not in the whole
		// activity.
		ViewUtils.inject(viewHolderWeekController, weekController);
		viewHolderWeekController.init();
		adapter = new TestPageAdapter(viewList);
		svpTraingPlan.setAdapter(adapter);
		svpTraingPlan.setOnPageChangeListener(this);
		
		_kind = getIntent().getIntExtra("kind", 0);
		_targetId = getIntent().getIntExtra("targetId", -1);
		this.solutionId = this.getIntent().getIntExtra("solutionId", -1);
		this.currentUserName = getIntent().getStringExtra("userName");
		this.status = getIntent().getIntExtra("status", -1);
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		initViewPager();
	}

	/**
	 * Inflates one empty page per weekday, all marked unloaded, then selects today's page.
	 */
	private void initViewPager() {
		for (int i = 0; i < WEEK; i++) {
			View view = layoutInflater.inflate(
					R.layout.training_plan_view_pager, null);
			viewList.add(view);
			isLoadData.put(i, false);
		}
		adapter.notifyDataSetChanged();

		currentIndex = getWeekIndexInViewPager(DateUtils.getToday());
		// setCurrentItem on the page that is already shown does not call onPageSelected. With
		// today at index 0 and the pager starting at 0, no callback comes, so the fetch has to be
		// started here.
		boolean alreadyCurrent = svpTraingPlan.getCurrentItem() == currentIndex;
		svpTraingPlan.setCurrentItem(currentIndex);
		viewHolderWeekController.rbList.get(currentIndex).setChecked(true);
		if (alreadyCurrent) {
			getUserPlanNew(currentIndex + 1);
		}
	}

	/**
	 * Linear search over week. Returns the matching index, or -1 when nothing matches.
	 */
	private int getWeekIndexInViewPager(String dayOfWeek) {
		int index = -1;
		for (int i = 0; i < week.length; i++) {
			if (dayOfWeek.equals(week[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the radio row in step with swipes and fetches the page's plan the first time it is
	 * shown. Checking a button that is already checked fires no change, so this does not loop back
	 * through the radio listener.
	 */
	@Override
	public void onPageSelected(int index) {
		currentIndex = index;
		viewHolderWeekController.rbList.get(currentIndex).setChecked(true);
		if (!isLoadData.get(currentIndex)) {
			getUserPlanNew(currentIndex + 1);
		}
	}

	/**
	 * Binds one page's views to one fetched plan. A new holder is made on each successful fetch,
	 * and the holder in holderMap is the one that activity results update.
	 */
	private class ViewHolderViewPager {
		@ViewInject(R.id.lyTrainingGameList)
		public LinearLayout lyTrainingGameList;

		public UserPlanResult userPlan;

		public TrainingSolution solution;

		@ViewInject(R.id.tvTrainingDuration)
		public TextView tvTrainingDuration;

		@ViewInject(R.id.cbSelfTraining)
		public CheckBox cbSelfTraining;

		@ViewInject(R.id.tvSelfTraining)
		public TextView tvSelfTraining;

		@ViewInject(R.id.lllyPager)
		public LinearLayout lllyPager;

		@ViewInject(R.id.lllySelf)
		public LinearLayout lllySelf;

		private List<ImageView> imViewList = new ArrayList<ImageView>();
		
		@ViewInject(R.id.imTrainingDuration)
		public ImageView imTrainingDuration;

		/**
		 * Shared by every ability row. Each row carries its AblityGame as its tag, so one listener
		 * serves them all.
		 */
		private View.OnClickListener _onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userPlan == null) {
					return;
				}
				// A code other than 0 means editing is refused; the tip dialog explains why.
				int kind = canEditSolution();
				if (kind != 0) {
					tip(kind);
					return;
				}
				AblityGame ablityGame = (AblityGame) v.getTag();
				Intent intent = new Intent(_self,
						TrianingPlanGameAndTimeActivity.class);
				intent.putExtra("userPlan", userPlan);
				intent.putExtra("solutionId", solution.getId());
				intent.putExtra("ablityGame", ablityGame);
				intent.putExtra("targetId", _targetId);
				intent.putExtra("week", currentIndex+1);
				startActivityForResult(intent, 10003);

			}
		};

		/**
		 * True only when the selected solution lists gameId under the given ability. A missing
		 * ability or a null game list gives false.
		 */
		private boolean isGameInPlan(int abilityId, Integer gameId) {
			AbilityDetail abilityDetail = getUserPlanAbilityById(abilityId);
			if (abilityDetail != null
					&& abilityDetail.getGames() != null
					&& abilityDetail.getGames().contains(gameId))
				return true;
			else
				return false;
		}

		/**
		 * Searches the abilities of the selected solution, not the plan's own detail, and returns
		 * the first match or null.
		 */
		private AbilityDetail getUserPlanAbilityById(int abilityId) {
			List<AbilityDetail> list = solution.getConfig().getAbilityList();

			for (AbilityDetail ab : list) {
				if (ab.getAbId() == abilityId) {
					return ab;
				}
			}
			return null;
		}

		/**
		 * Writes the flag straight into the plan detail, sends the plan to the server, then hides
		 * the edit arrows while self training is on.
		 */
		@OnCompoundButtonCheckedChange(R.id.cbSelfTraining)
		public void onClickcbSelfTraining(CompoundButton buttonView,
				boolean isChecked) {
			if (userPlan == null) {
				return;
			}
			userPlan.getPlan().getDetail().getConfig()
					.setSelfTraining(isChecked ? 1 : 0);
			savePlan();
			setImVisibleOrGone(isChecked);

		}

		/**
		 * A checked box hides every edit arrow in imViewList, the duration arrow and one per
		 * ability row, and an unchecked box shows them.
		 */
		private void setImVisibleOrGone(boolean isChecked) {
			for(int i= 0; i<imViewList.size();i++) {
				if(isChecked) {
					imViewList.get(i).setVisibility(View.GONE);
				} else {
					imViewList.get(i).setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Opens the time editor for the current weekday. Its result comes back under 50003.
		 */
		@OnClick(R.id.rlTrainingDuration)
		public void onDurationClick(View v) {
			if (userPlan == null) {
				return;
			}
			final int kind = canEditSolution();
			if (kind != 0) {
				tip(kind);
				return;
			}
			Intent intent = new Intent(TrainingPlanActivityVII.this,
					TrainingPlanTimeActivity.class);
			intent.putExtra("targetId", _targetId);
			intent.putExtra("userPlan", userPlan);
			intent.putExtra("solutionId", solution.getId());
			intent.putExtra("week", currentIndex+1);
			startActivityForResult(intent, 50003);
		}

		/**
		 * Shows the refusal reason. For codes 3 and 5, pressing the dialog button goes on to the
		 * VIP upgrade screen.
		 */
		private void tip(final int kind) {
			new UAlertDialog(_self)
					.setMessage(tipStr[kind - 1])
					.setOnClickListener(
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (kind) {
									case 3:
										startActivity(new Intent(_self,
												VIPUpgradeActivity.class));
										break;
									case 5:
										startActivity(new Intent(_self,
												VIPUpgradeActivity.class));
										break;
									}
								}
							}).show();
		}

		// 返回0表示可编辑，否则为tipStr中对应提示的序号（从1开始）
		private int canEditSolution() {
			// The checks run in a fixed order and the first failing one wins. For example, a
			// non-admin gets 1 whatever the other conditions are.
			User currentMember = authorizeService.getCurrentMenber();
			Account currentAccount = authorizeService
					.getAccount();
			if (currentMember.getIsAdmin() != 1) {
				return 1;
			}
			if (userPlan.getPlan().getDetail().getConfig().getSelfTraining() == 1) {
				return 2;
			}
			if (currentAccount.getLevel() == 1) {
				return 3;
			}
			if(isSystemSolution()) {
				return 4;
			}
			if (status == 1) {
				return 5;
			}
			return 0;
		}

		/**
		 * Decides whether the duration arrow is shown. It differs from canEditSolution: _kind 2
		 * always passes, and the other checks also require status to be exactly 0, so the default
		 * status of -1 hides the arrow.
		 */
		private boolean isCanEditSolution() {
			if (2 == _kind) {
				return true;
			}
			User currentMember = authorizeService.getCurrentMenber();
			Account currentAccount = authorizeService
					.getAccount();
			if (currentMember.getIsAdmin() != 1) {
				return false;
			}
			if (userPlan.getPlan().getDetail().getConfig().getSelfTraining() == 1) {
				return false;
			}
			if (currentAccount.getLevel() == 1) {
				return false;
			}
			if(isSystemSolution()) 
				return false;
			if (status == 0) {
				return true;
			}
			return false;
		}
		
		/**
		 * Any solution type other than 2 counts as a system solution.
		 */
		private boolean isSystemSolution() {
			if( solution.getType() != 2) {
				return true;
			} else 
				return false;
		}

		/**
		 * Must run after userPlan is set. Chooses the solution, fills the header and duration,
		 * then rebuilds every ability row from scratch, so calling it again after an edit leaves
		 * no stale rows.
		 */
		public void refresh() {
			// With no solutionId in the intent, the plan's own detail is used; otherwise the
			// matching solution is looked up in the plan.
			if (solutionId == -1) {
				solution = userPlan.getPlan().getDetail();
			} else {
				solution = userPlan.getSolutionById(solutionId);
			}
			textCaption.setText(userPlan.getPlan().getDetail().getName()); // 将训练计划的名称set
			boolean selfTraining = false;
			if (userPlan.getPlan().getDetail().getConfig().getSelfTraining() == 1) {
				selfTraining = true;
			}
			cbSelfTraining.setChecked(selfTraining);
			tvTrainingDuration.setText(solution.getConfig().getStartTime()
					+ "-" + solution.getConfig().getEndTime());

			User currentMember = authorizeService.getCurrentMenber();
			// Only kind 1 shows the self-training row. Admins get an editable checkbox, and other
			// members see the setting as read-only text.
			if (_kind == 1) { 
				lllySelf.setVisibility(View.VISIBLE);
				if (currentMember.getIsAdmin() == 1) {
					cbSelfTraining.setEnabled(true);
					cbSelfTraining.setVisibility(View.VISIBLE);
					tvSelfTraining.setVisibility(View.GONE);
				} else {
					cbSelfTraining.setEnabled(false);
					cbSelfTraining.setVisibility(View.GONE);
					tvSelfTraining.setVisibility(View.VISIBLE);
					if (userPlan.getPlan().getDetail().getConfig().getSelfTraining() == 1) {
						tvSelfTraining.setText("允许");
					} else {
						tvSelfTraining.setText("不允许");
					}
				}
			} else { 
				lllySelf.setVisibility(View.GONE); 
			}
			if (isCanEditSolution()) {
				imTrainingDuration.setVisibility(View.VISIBLE);
			} else {
				imTrainingDuration.setVisibility(View.GONE);
			}
			// The list is rebuilt on each refresh so that the arrows of discarded rows are dropped
			// before new ones are added.
			if(imViewList.size() != 0) {
				imViewList.clear();
			}
			imViewList.add(imTrainingDuration);

			ablityList = userPlan.getAbilities();
			LayoutInflater layoutInflater = LayoutInflater.from(_self);
			if (lyTrainingGameList.getChildCount() != 0) {
				lyTrainingGameList.removeAllViews();
			}

			for (int i = 0; i < ablityList.size(); i++) {
				View v = layoutInflater.inflate(
						R.layout.triaining_plan_game_item, null);
				AblityGame ablityGame = ablityList.get(i);
				RelativeLayout rllyGamItem = (RelativeLayout) v
						.findViewById(R.id.rllyGamItem); 

				TextView tvAblity = (TextView) v.findViewById(R.id.tvAblity); 
				TextView tvGameNum = (TextView) v.findViewById(R.id.tvGameNum); 
				LinearLayout lllyGameImage = (LinearLayout) v
						.findViewById(R.id.lllyGameImage); 
				TextView tvTrainingTime = (TextView) v
						.findViewById(R.id.tvTrainingTime); 
				ImageView imClick = (ImageView) v.findViewById(R.id.imClick); 
				imViewList.add(imClick);
				rllyGamItem.setOnClickListener(_onClickListener);
				rllyGamItem.setTag(ablityGame);

				AbilityDetail abilityDetail = getUserPlanAbilityById(ablityGame
						.getId());
				tvAblity.setText(ablityGame.getName());
				// Starts as the total game count and zero minutes. If the solution includes this
				// ability, it becomes selected/total, so 2 of 5 games shows "(2/5)", along with
				// the ability's minutes.
				tvGameNum.setText("(" + ablityGame.getGames().size() + ")");
				tvTrainingTime.setText(R.string.str_zero_minutes);
				
				if (abilityDetail != null) {
					tvGameNum.setText("("
							+ abilityDetail.getGames().size()
							+ "/"
							+ ablityGame.getGames().size()
							+ ")");
					tvTrainingTime.setText(abilityDetail.getTime()+"分钟");
				}

				for (AblityGame.Game game : ablityGame.getGames()) {
					ImageView im = new ImageView(_self);
					BitmapUtils bitmapUtils = new BitmapUtils(_self);
					bitmapUtils.display(im, game.getIconUri());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 0, 0, 0);
					// The icon size is 36 dp turned into pixels. At a density of 2.0 that is 72 px
					// square.
					final float scale = im.getResources().getDisplayMetrics().density;
					params.width = (int) (scale * 36.0f);
					params.height = (int) (scale * 36.0f);
					im.setLayoutParams(params);

					Account account = authorizeService.getAccount();
					// An icon is shown only when the game is in the solution and the account level
					// is at least the game's level.
					if (isGameInPlan(ablityGame.getId(), game.getId())
							&& account.getLevel() >= game.getLevel()) {
						lllyGameImage.addView(im);
					}
				}
				lyTrainingGameList.addView(v);
			}

		}

		/**
		 * Uploads the plan detail for the current weekday while a loading dialog is shown. The
		 * error dialog is skipped if the activity is already finishing, since it would have no
		 * window to attach to.
		 */
		private void savePlan() {
			if (userPlan != null) {
				final LoadingDialog dialog = new LoadingDialog(_self);
				dialog.show();
				UserAuth userAuth = AuthorizeServiceImpl
						.getInstance(_self)
						.getUserAuth();
				TrainingRequest request = new TrainingRequest(_self);
				request.updatePlan(userAuth.getUserToken(), userAuth
						.getUserId(), _targetId, (currentIndex+1), 2, userPlan
						.getPlan().getDetail(),
						new AsyncRequestCallback<BaseJson>() {
							@Override
							public void onSuccess(BaseJson result) {
								dialog.dismiss();
								Log.d("save success", "保存成功。");
							}

							@Override
							public void onError(Integer errorCode, String msg) {
								dialog.dismiss();
								if (!((Activity) _self).isFinishing()) {
									new UAlertDialog(_self).setMessage("保存失败:" + msg).show();
								}
							}
						});
			}

		}
	}

	/**
	 * Fetches the plan for a one-based weekday, 1 to 7. On success it stores the plan, binds a new
	 * holder to that page's view, shows the page content and marks it loaded. Parse or bind errors
	 * are caught and shown as a toast, so the page stays unloaded.
	 */
	private void getUserPlanNew(final int week) {
		final LoadingDialog dialog = new LoadingDialog(_self);
		dialog.show();
		NewTrainingRequest request = new NewTrainingRequest(_self);
		request.getPlan(
				authorizeService.getUserAuth().getUserToken(), authorizeService
						.getUserAuth().getUserId(), _targetId, week,
				new AsyncRequestCallback<UserPlanJson>() {
					@Override
					public void onSuccess(UserPlanJson json) {
						try {
							dialog.dismiss();
							UserPlanResult up = json.getResult();
							// The result is stored under week - 1, the page it was requested
							// for, whichever page is shown when the response arrives.
							int index = week - 1;
							userPlanMap.put(index, up);
							View view = viewList.get(index);
							ViewHolderViewPager viewHolderViewPager = new TrainingPlanActivityVII.ViewHolderViewPager();
							ViewUtils.inject(viewHolderViewPager, view);
							viewHolderViewPager.userPlan = up;
							viewHolderViewPager.refresh();
							viewHolderViewPager.lllyPager
									.setVisibility(View.VISIBLE);
							holderMap.put(index, viewHolderViewPager);
							isLoadData.put(index, true);
						} catch (Exception e) {
							Log.e("Exception:", e.toString());
							Toast.makeText(_self, "userPlan解析异常:" + e.toString(), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onError(Integer errorCode, String msg) {
						dialog.dismiss();
						Toast.makeText(_self, "获取用户方案失败:" + msg, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Results that are not RESULT_OK are ignored. Each branch assumes holderMap already has a
	 * holder for the current page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// After the whole plan is edited, every page is marked stale and only the current one is
		// refetched; the others reload when they are next selected.
		if (requestCode == 50002) { // 编辑用户计划
			ViewHolderViewPager up = holderMap.get(currentIndex);
			up.userPlan = (UserPlanResult) data
					.getSerializableExtra("userPlan");
			for (int i = 0; i < WEEK; i++) {
				isLoadData.put(i, false);
			}
			adapter.notifyDataSetChanged();
			getUserPlanNew(currentIndex + 1);
		} else if (requestCode == 50003) {
			ViewHolderViewPager holderViewPager = holderMap.get(currentIndex);
			holderViewPager.userPlan = (UserPlanResult) data
					.getSerializableExtra("userPlan");
			// Changes the activity-wide solutionId, so later refreshes on any page use this
			// solution. A missing extra gives 0.
			solutionId = data.getIntExtra("solutionId", 0);
			holderViewPager.solution = holderViewPager.userPlan
					.getSolutionById(solutionId);
			holderViewPager.tvTrainingDuration
					.setText(holderViewPager.solution.getConfig()
							.getStartTime()
							+ "-"
							+ holderViewPager.solution.getConfig().getEndTime());
		} else if (requestCode == 10003) {
			TrainingPlanActivityVII.ViewHolderViewPager viewHolderViewPager = holderMap
					.get(currentIndex);
			viewHolderViewPager.userPlan = (UserPlanResult) data
					.getSerializableExtra("userPlan");
			// The game editor returns the whole plan, so the page is rebuilt from it.
			viewHolderViewPager.refresh();
		}
	}

	/**
	 * Returns the current page's plan, or null if that page never loaded.
	 */
	@Override
	public void onBack(View view) {
		Intent intent = new Intent();
		intent.putExtra("userPlan", userPlanMap.get(currentIndex));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ignores auto-repeat so that holding the key finishes only once, with the same result as
		// onBack.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("userPlan", userPlanMap.get(currentIndex));
			setResult(RESULT_OK, intent);
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@OnClick(R.id.emendnum)
	public void onClickSelectPlan(View view) {
		if (userPlanMap.get(currentIndex) == null) {
			return;
		}
		if (_kind != 2) {
			User currentMember = authorizeService.getCurrentMenber();
			if (currentMember.getIsAdmin() == 1) {
				Intent intent = new Intent(this,
						EditTrianingPlanActivity.class);
				intent.putExtra("userPlan", userPlanMap.get(currentIndex));
				intent.putExtra("targetId", _targetId);
				startActivityForResult(intent, 50002);
			}
		}
	}

	private class ViewHolderWeekController {
		@ViewInject(R.id.rbWeek1)
		public RadioButton rbWeek1;

		@ViewInject(R.id.rbWeek2)
		public RadioButton rbWeek2;

		@ViewInject(R.id.rbWeek3)
		public RadioButton rbWeek3;

		@ViewInject(R.id.rbWeek4)
		public RadioButton rbWeek4;

		@ViewInject(R.id.rbWeek5)
		public RadioButton rbWeek5;

		@ViewInject(R.id.rbWeek6)
		public RadioButton rbWeek6;

		@ViewInject(R.id.rbWeek7)
		public RadioButton rbWeek7;

		public List<RadioButton> rbList = new ArrayList<RadioButton>();

		/**
		 * Checking a button moves the pager to the button's tagged index and unchecks the rest, so
		 * the row works as one exclusive group.
		 */
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int index = (Integer) buttonView.getTag();

				if (isChecked) {
					svpTraingPlan.setCurrentItem(index);
					for (int i = 0; i < rbList.size(); i++) {
						if (index != i) {
							rbList.get(i).setChecked(false);
						}
					}
				}
			}
		};

		/**
		 * The order of rbList gives each button its page index through its tag, so rbWeek1 maps to
		 * page 0. onPageSelected and initViewPager index this list.
		 */
		public void init() {
			rbList.add(rbWeek1);
			rbList.add(rbWeek2);
			rbList.add(rbWeek3);
			rbList.add(rbWeek4);
			rbList.add(rbWeek5);
			rbList.add(rbWeek6);
			rbList.add(rbWeek7);
			for (int i = 0; i < rbList.size(); i++) {
				rbList.get(i).setTag(i);
				rbList.get(i).setOnCheckedChangeListener(onCheckedChangeListener);
			}
		}
	}

}
