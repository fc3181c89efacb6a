/*
 * Shows the VIP tiers as pages of a pager that does not swipe by itself, moved instead by the
 * radio buttons or by a horizontal drag on the title bar, and each page lists that tier's meal
 * plans and description lines. Tapping a plan starts a chain: a background user lookup, a check
 * that phone or email is bound, a level check, an order-number request, and finally PayActivity
 * for a result. _currentIndex is the shared state that ties these together; it picks the title
 * styling, the meal colours, and the tier whose level is sent to payment and saved after payment
 * succeeds. onCreate must fill radioButtonList before getVipList runs, because getVipList indexes
 * into it.
 */
package com.fentera.androidapp.views.ucenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.home.HomePageAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.SettingSafeActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.pay.PayActivity;
import com.fentera.androidapp.widget.NoScrollViewPager;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.pay.PayOrderResultJson;
import com.fentera.api.json.pay.VIPInfo;
import com.fentera.api.json.pay.VIPMeal;
import com.fentera.api.json.push.PushMessage;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.json.user.UserResult;
import com.fentera.api.request.OrderRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.CommonHelper;
import com.fentera.common.helper.PhoneManager;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.helper.VipInfoHelper;
import com.fentera.common.util.StringUtils;
import com.fentera.dao.AccountDao;
import com.fentera.po.Account;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VIPUpgradeActivity extends BaseActivity implements
		View.OnTouchListener, RadioGroup.OnCheckedChangeListener {
	
	/**
	 * _vipUpgradeActivity, _self and context all hold this activity; inner classes use _self and
	 * context to reach it.
	 */
	private VIPUpgradeActivity _vipUpgradeActivity;
	private LayoutInflater _inflater;
	private Context _self;
	private Context context;
	@ViewInject(R.id.rllyTitle)
	private RelativeLayout rllyTitle;
	@ViewInject(R.id.textCaption)
	private TextView textCaption;
	@ViewInject(R.id.imSign)
	private ImageView imSign;
	@ViewInject(R.id.pagerVip)
	private NoScrollViewPager _noScrollViewPager;

	// http request
	private List<VIPInfo> vipInfoList;
	private VIPMeal vipMeal;

	// detect slide to scroll
	private boolean isSlide;
	private int downX;
	private int dirX;

	// navigation bar
	@ViewInject(R.id.menuBar)
	private RelativeLayout menuBar;

	private AuthorizeService authorizeService;
	private ProgressDialog progressDialog;
	/**
	 * Request code that onActivityResult matches to recognise the reply from PayActivity.
	 */
	private final int REQUEST_ID_PAYACTIVTY = 10001;
	private final int VIP_PAY = 1;

	// stored requst id
	private final String VIP_REQUEST = "vip_request";
	private final String ORDER_NUMBER_REQUEST = "order_number_request";
	/**
	 * Fixed values passed to the order request in getOrderNumber; PROCUCT_TYPE is also sent to
	 * PayActivity as "productType".
	 */
	private final int PAY_TYPE = 21;
	private final int PROCUCT_TYPE = 1;
	private final int CLIENT = 31;
	private final int CHANNEL = 0;
	private UserResult userInfo;

	// RadioGruop bankground
	private final int[] _statusBankgroud = { R.color.cl_general_member,
			R.color.cl_middle_member, R.color.cl_high_member,
			R.color.cl_vip_gray };
	/**
	 * These arrays have three entries each, so _currentIndex must stay in 0..2 when initView
	 * indexes them.
	 */
	private final int[] _titleBankgroud = {
			R.drawable.generate_meber_upgrade_bg,
			R.drawable.midle_meber_upgrade_bg, R.drawable.hight_meber_upgrade_bg };
	private final int[] _signImage = { R.drawable.img_beginner,
			R.drawable.img_middle, R.drawable.img_high };
	private final int[] _rbuttonBg = {
			R.drawable.member_upgrade_radiogroup_generate,
			R.drawable.member_upgrade_radiogroup_midle,
			R.drawable.member_upgrade_radiogroup_high,
			R.drawable.member_upgrade_radiogroup_nomal };

	// desciption image show
	private final int[] desImage = { R.drawable.diamond_generate,
			R.drawable.diamond_midle, R.drawable.diamond_high };

	// meal layout bankground
	private final int[] mealBtnBg = { R.drawable.vip_meal_generate_shape,
			R.drawable.vip_meal_midle_shape, R.drawable.vip_meal_high_shape,
			R.drawable.vip_meal_enabled_shape };

	// Rbutton show
	@ViewInject(R.id.rgVIPswitch)
	private RadioGroup rgVIPswitch;
	@ViewInject(R.id.rbVIPNormal)
	private RadioButton rbVIPNormal;
	@ViewInject(R.id.rbVIPDiamond)
	private RadioButton rbVIPDiamond;
	@ViewInject(R.id.rbVIPCrown)
	private RadioButton rbVIPCrown;

	// ViewPager data
	private int minSlide = 20;
	private List<View> _pageListView = new ArrayList<View>();
	private HomePageAdapter _adapter;
	private int _currentIndex = 0;
	/**
	 * Per-page flag checked in initView before a page is filled.
	 */
	private Map<Integer, Boolean> isInitViewMap = new HashMap<Integer, Boolean>();

	private boolean isFisrt;
	private int flag;
	private PushMessage pushMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_upgrade);
		ViewUtils.inject(this);
		this.context = this;
		this.pushMessage = (PushMessage) this.getIntent().getSerializableExtra(
				"pushMessage");
		this.flag = getIntent().getIntExtra("flag", 0);
		_inflater = LayoutInflater.from(this);
		_self = this;
		_vipUpgradeActivity = this;
		authorizeService = AuthorizeServiceImpl.getInstance(_self);
		ViewUtils.inject(this);
		rllyTitle.setOnTouchListener(this);
		rgVIPswitch.setOnCheckedChangeListener(this);

		_adapter = new HomePageAdapter(_pageListView);
		_noScrollViewPager.setAdapter(_adapter);
		_noScrollViewPager.setOnPageChangeListener(_onPageChangeListener);
		// The three buttons are stored in page order, so getVipList can show button i for page i.
		radioButtonList.add(rbVIPNormal);
		radioButtonList.add(rbVIPDiamond);
		radioButtonList.add(rbVIPCrown);
		// Runs after the adapter is attached, so the pages it adds are shown once
		// notifyDataSetChanged is called.
		getVipList();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each button to its page. The pager's onPageSelected then updates _currentIndex
		// again and redraws the page.
		switch (checkedId) {
		case R.id.rbVIPNormal:
			_currentIndex = 0;
			_noScrollViewPager.setCurrentItem(_currentIndex);
			break;
		case R.id.rbVIPDiamond:
			_currentIndex = 1;
			_noScrollViewPager.setCurrentItem(_currentIndex);
			break;
		case R.id.rbVIPCrown:
			_currentIndex = 2;
			_noScrollViewPager.setCurrentItem(_currentIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one empty page per VIPInfo and reveals the matching radio button. There can be at
	 * most three infos, because radioButtonList holds three buttons. The opening page is the
	 * account level minus one, for example level 3 gives page 2, unless a nonzero "flag" extra
	 * overrides it: flag 2 gives page 1.
	 */
	private void getVipList() {
		AuthorizeServiceImpl.getInstance(_self).getUserAuth();
		vipInfoList = VipInfoHelper.getInstace(context).getVIPInfo();
		for (int i = 0; i < vipInfoList.size(); i++) {
			View view = _inflater.inflate(R.layout.vip_pager_item, null);

			_pageListView.add(view);
			isInitViewMap.put(i, false);
			radioButtonList.get(i).setVisibility(View.VISIBLE);
		}

		Account account = authorizeService.getAccount();

		// A level-1 account opens on page 0, which the pager may already show, so onPageSelected
		// might not fire. For that reason the page is filled directly here.
		if (_currentIndex == 0 && (account.getLevel() - 1 == 0)) {
			initView();
		}
		_adapter.notifyDataSetChanged();
		if (flag == 0) {
			_noScrollViewPager.setCurrentItem(account.getLevel() - 1);
		} else {
			_noScrollViewPager.setCurrentItem(flag - 1);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			dirX = ((int) event.getX() - downX);
			isSlide = true;
			break;
		case MotionEvent.ACTION_UP:
			Log.e("滑动", "滑动");
			// check if the move x is greater than minSlide distance, can to jump
			// to next view.
			if (isSlide && Math.abs(downX - (int) event.getX()) >= minSlide) {
				if (dirX < 0) {
					if (_currentIndex < 2) {
						++_currentIndex;
						_noScrollViewPager.setCurrentItem(_currentIndex);
					}
				} else {
					if( _currentIndex > 0){
						--_currentIndex;
						_noScrollViewPager.setCurrentItem(_currentIndex);
					}					
				}
				// isSlide is reset only when a page change was considered, so a short drag leaves
				// it set for the next gesture.
				isSlide = false;
			}
			break;
		}
		return true;
	}

	/**
	 * Restyles the title bar for the current tier and fills that tier's page through a fresh
	 * ViewHolder.
	 */
	private void initView() {
		textCaption.setText(vipInfoList.get(_currentIndex).getName());
		rllyTitle.setBackgroundResource(_titleBankgroud[_currentIndex]);
		imSign.setBackgroundResource(_signImage[_currentIndex]);
		if (!isInitViewMap.get(_currentIndex)) {
			View view = _pageListView.get(_currentIndex);
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			holder.vipInfo = vipInfoList.get(_currentIndex);
			holder.refresh();
			// The flag is stored as false again, so the page is rebuilt on every selection.
			// refresh clears the old meal and description views before it adds new ones.
			isInitViewMap.put(_currentIndex, false);
		}
	}

	/**
	 * Holds one page's injected views and its VIPInfo. It also handles meal clicks for that page.
	 */
	public class ViewHolder {
		public VIPInfo vipInfo;
		@ViewInject(R.id.rllyMeals)
		public LinearLayout rllyMeals;
		@ViewInject(R.id.rllyMonth)
		public RelativeLayout rllyMonth;
		@ViewInject(R.id.rllyQuarter)
		public RelativeLayout rllyQuarter;
		@ViewInject(R.id.rllyHalfYear)
		public RelativeLayout rllyHalfYear;
		@ViewInject(R.id.rllyYear)
		public RelativeLayout rllyYear;
		@ViewInject(R.id.lllyDes)
		public LinearLayout lllyDes;
		@ViewInject(R.id.tvSell)
		public TextView tvSell;
		@ViewInject(R.id.svVipDesc)
		public ScrollView svVipDesc;

		private List<RelativeLayout> mealLayoutList = new ArrayList<RelativeLayout>();

		// 点击事件监听
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the meal slot index (0 to 3) assigned in init.
				int index = (Integer) v.getTag();
				checkIsBindPhoneOrEmail(index);
			}

		};

		private void checkIsBindPhoneOrEmail(int index) {
			new GetUserInfoTask(context, index).execute();
		}

		private void bindEmailOrPhoneTips() {
			new UAlertDialog(_self)
					.setMessage("请您绑定邮箱或电话后操作")
					.setOnClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(_self,
									SettingSafeActivity.class));
						}
					}).show();
		}
		
		/**
		 * Function:检查消费规则
		 * @return true if the account's level is above this VIP level
		 */
		private boolean checkUserVipLevel(){
			// Example: an account at level 3 viewing a level-2 page gets true, and the purchase is
			// refused.
			Account account = authorizeService.getAccount();
			boolean isDemoteVip = account.getLevel() > vipInfo.getLevel();
			return isDemoteVip;
		}
		private void cannotDemoteVipTips(){
			new UAlertDialog(_self).setMessage("您已经是皇冠会员，不能购买钻石会员").setOnClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Account account = authorizeService.getAccount();
					// Returns the pager to the page that matches the account's own level.
					_noScrollViewPager.setCurrentItem(account.getLevel() - 1);
				}
			}).show();
		}
		/**
		 * Sets up four fixed meal slots in order (month, quarter, half year, year), with tags that
		 * match their position in the meal list.
		 */
		private void init() {
			mealLayoutList.add(rllyMonth);
			rllyMonth.setOnClickListener(onClickListener);
			rllyMonth.setTag(0);

			mealLayoutList.add(rllyQuarter);
			rllyQuarter.setOnClickListener(onClickListener);
			rllyQuarter.setTag(1);

			mealLayoutList.add(rllyHalfYear);
			rllyHalfYear.setOnClickListener(onClickListener);
			rllyHalfYear.setTag(2);

			mealLayoutList.add(rllyYear);
			rllyYear.setOnClickListener(onClickListener);
			rllyYear.setTag(3);
		}

		public void refresh() {
			init();
			// Level-1 pages show no meals or sale text, so the description scroll area loses its
			// bottom margin and fills that space.
			if (vipInfo.getLevel() == 1) {
				rllyMeals.setVisibility(View.GONE);
				tvSell.setVisibility(View.INVISIBLE);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) svVipDesc
						.getLayoutParams();
				params.bottomMargin = 0;
				svVipDesc.setLayoutParams(params);
			} else {
				tvSell.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(vipInfo.getDiscountDesc())) {
					tvSell.setText(vipInfo.getDiscountDesc());
				}
				// 通知走马灯开始工作
				tvSell.setSelected(true);

				rllyMeals.setVisibility(LinearLayout.VISIBLE);
				List<VIPMeal> vipMealList = vipInfo.getMeals();
				// Each meal goes into the slot with the same index, so the meal list must fit the
				// four slots.
				int size = vipMealList.size();
				Account account = authorizeService.getAccount();
				for (int i = 0; i < size; i++) {
					mealLayoutList.get(i).removeAllViews();
					View view = _inflater.inflate(R.layout.vip_meal_item, null);
					mealLayoutList.get(i).addView(view);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					view.setLayoutParams(lp);
					VIPMeal vipMeal = vipMealList.get(i);

					TextView tvMeal = (TextView) view.findViewById(R.id.tvMeal);
					TextView tvPrice = (TextView) view
							.findViewById(R.id.tvPrice);
					TextView tvSourcePrice = (TextView) view
							.findViewById(R.id.tvSourcePrice);
					TextView tvDiscountPrice = (TextView) view
							.findViewById(R.id.tvDiscountPrice);
					tvMeal.setText(vipMeal.getName() + " :  ");
					float price = vipMeal.getCtuallyPrice();

					// Prices above 1 are truncated to whole units, for example 30.5 is shown as
					// "30". Prices of 1 or less keep their decimals, for example 0.5 is shown as
					// "0.5".
					if (price > 1) {
						tvPrice.setText("¥ " + subZerro((int) price));
					} else {
						tvPrice.setText("¥ " + subZerro(price));
					}
					// Tiers at or above the account's level are drawn in the tier colour; lower
					// tiers use the gray entry at index 3.
					if (account.getLevel() == vipInfo.getLevel()
							|| account.getLevel() < vipInfo.getLevel()) {
						tvPrice.setTextColor(getResources().getColor(
								_statusBankgroud[_currentIndex]));
						tvMeal.setTextColor(getResources().getColor(
								_statusBankgroud[_currentIndex]));
						mealLayoutList.get(i).setBackgroundResource(
								mealBtnBg[_currentIndex]);
					} else {
						tvPrice.setTextColor(getResources().getColor(
								_statusBankgroud[3]));
						tvMeal.setTextColor(getResources().getColor(
								_statusBankgroud[3]));
						mealLayoutList.get(i).setBackgroundResource(
								mealBtnBg[3]);
					}

					tvSourcePrice.setText("原价: ¥" + subZerro(vipMeal.getPrice()));
					tvSourcePrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
					tvDiscountPrice.setText("立省: ¥"
							+ subZerro(vipMeal.getDiscountMoney()));
				}
			}

			if(lllyDes.getChildCount() != 0){
				lllyDes.removeAllViews();
			}
			String desString = vipInfo.getDescription();

			List<String> desStringList = new ArrayList<String>();
			// The description is split on newlines, and blank lines are skipped below. If parsing
			// fails, the error is logged and the list stays empty, so no description rows appear.
			if (null != desString && !desString.equals("")) {
				try {
					desStringList = StringUtils.string2NumberList(desString,
							"\n", String.class);

				} catch (Exception e) {
					Log.e("Exception:", e.toString());
				}
			}
			for (int i = 0; i < desStringList.size(); i++) {
				if (null != desStringList.get(i) && !desStringList.get(i).equals("")) {
					View desView = _inflater.inflate(
							R.layout.member_upgrade_desc_item, null);
					ImageView imMember = (ImageView) desView
							.findViewById(R.id.imMember);
					TextView tvDes = (TextView) desView.findViewById(R.id.tvDes);
					imMember.setImageResource(desImage[_currentIndex]);
					tvDes.setText(desStringList.get(i));
					lllyDes.addView(desView);
				}
			}
		}
		/**
		 * Fetches the current user in the background with the stored token and user id, then
		 * decides on the main thread whether the tapped meal can be bought.
		 */
		public class GetUserInfoTask extends AsyncTask<Void, Void, UserJson> {
			private Context context;
			private int index;
			protected GetUserInfoTask(Context context, int index) {
				this.context = context;
				this.index = index;
			}

			@Override
			protected UserJson doInBackground(Void... params) {
				UserAuth auth = AuthorizeServiceImpl.getInstance(context)
						.getUserAuth();
				UserRequest request = new UserRequest(context);
				UserJson userJson = request.get(auth.getUserToken(),
						auth.getUserId(), auth.getUserId());
				return userJson;
			}

			@Override
			protected void onPostExecute(UserJson result) {
				if (result.getCode().equals(0)) {
					userInfo = result.getResult();
					// The prompt to bind an account appears only when neither phone nor email is
					// marked valid, meaning both values differ from 1.
					if(userInfo.getUser().getIsPhoneValid().intValue() != 1 &&
							userInfo.getUser().getIsEmailValid().intValue() != 1){
						bindEmailOrPhoneTips();
					}else{
						if(checkUserVipLevel()){
							cannotDemoteVipTips();
							return;
						}
						// The index is bounds-checked against the meals, so a slot without a meal
						// starts no order.
						if (vipInfo.getMeals().size() > 0 && index < vipInfo.getMeals().size()) {
							vipMeal = vipInfo.getMeals().get(index);
							getOrderNumber();
						}
					}
				} else {
					alert("获取用户信息出错", result.getMsg());
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Turns a float into text and strips trailing zeros, then a trailing dot. For example, "1.500"
	 * becomes "1.5", and "30.0" (an int widened to float) becomes "30".
	 */
	private String subZerro(float f) {
		String s = String.valueOf(f);
		if (s.indexOf(".") >= 0) {
			// ① 1.00001000 去 0
			s = s.replaceAll("0+?$", ""); // 去掉多余的0
			s = s.replaceAll("[.]$", ""); // 如最后一位是小数点,则去掉
		}
		return s;
	}

	/**
	 * Shows a progress dialog while an order number is requested for the meal chosen in vipMeal,
	 * and dismisses it on both success and error. On success, the tier level and name sent to
	 * PayActivity come from _currentIndex at callback time.
	 */
	private void getOrderNumber() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在生成订单");
		progressDialog.show();
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(_self)
				.getUserAuth();

		OrderRequest.getInstance(_self).getOrderNumber(ORDER_NUMBER_REQUEST,
				userAuth.getUserToken(), userAuth.getUserId(), CLIENT,
				PAY_TYPE, PROCUCT_TYPE, vipMeal.getId(),
				CHANNEL, PhoneManager.getInstace(_self).getSubscriberId(),
				new AsyncRequestCallback<PayOrderResultJson>() {

					@Override
					public void onSuccess(PayOrderResultJson result) {
						progressDialog.dismiss();
						Intent intent = new Intent(_self, PayActivity.class);
						intent.putExtra("productType", PROCUCT_TYPE);
						intent.putExtra("payOrder", result.getResult());
						intent.putExtra("vipMeal", vipMeal);
						intent.putExtra("vipLevel",
								vipInfoList.get(_currentIndex).getLevel());
						intent.putExtra("vipName",
								vipInfoList.get(_currentIndex).getName());
						startActivityForResult(intent, REQUEST_ID_PAYACTIVTY);

					}

					@Override
					public void onError(Integer code, String msg) {
						progressDialog.dismiss();
						new UAlertDialog(_self).setMessage(msg).show();
					}
				});

	}

	private ViewPager.OnPageChangeListener _onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 页面在滑动过程中,会调用此方法
		}

		@Override
		public void onPageSelected(int pagerIndex) {
			// 当页面被选中时调用此方法,可在此为ViewPager标签显示固定或跳转不同字色.
			_currentIndex = pagerIndex;
			if (_currentIndex == 0) {
				rbVIPNormal.setChecked(true);
			} else if (_currentIndex == 1) {
				rbVIPDiamond.setChecked(true);
			} else if (_currentIndex == 2) {
				rbVIPCrown.setChecked(true);
			}

			initView();
		}

		@Override
		public void onPageScrollStateChanged(final int state) {
		}
	};

	/**
	 * Initialised when the object is built, so it is already empty and ready when onCreate adds
	 * the buttons.
	 */
	private List<RadioButton> radioButtonList = new ArrayList<RadioButton>();

	/**
	 * Function: 导航栏返回按钮点击事件 void
	 * 
	 * @param view
	 */
	@Override
	public void onBack(View view) {
		back();
	}

	private void back() {
		// When the screen was opened from a push message with command 1002, back returns to the
		// home screen; otherwise it finishes with RESULT_OK.
		if (pushMessage != null
				&& pushMessage.getCommand() == 1002) {
			this.redirectToHome(false, new Intent(), null);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event is handled here; repeats and other keys go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_ID_PAYACTIVTY) {
			// A payState of 1 raises the stored account to the level of the current page, sets its
			// member limit from that level, and persists it. _currentIndex must therefore still
			// point to the tier that was paid for.
			if (data.getIntExtra("payState", 0) == 1) {
				Account account = authorizeService.getAccount();
				int level = vipInfoList.get(_currentIndex).getLevel();
				account.setLevel(level);
				account.setMaxMember(CommonHelper.getAccountMaxMember(level));
				AccountDao accountDao = new AccountDao(_self);
				accountDao.saveOrUpdate(account);
			}
		}
	}
}
