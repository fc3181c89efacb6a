/*
 * Shows a leaderboard with two drop-down filters and a pinned row for the signed-in user. One
 * filter is a ranking scope picked from radio buttons; the other is a training game picked from an
 * ability list and then a game list. The scope id is kept in cbRankingType's tag and the chosen
 * game code in currentGameId, and every change to either ends in search, which hands a fresh
 * RankingListAdapter and both ids to lvRanking. Abilities and their games are fetched through
 * TrainingRequest and cached in ablityList and ablityGameMap. A broadcast receiver registered in
 * onCreateView and unregistered in onDestroy keeps the pinned row's avatar current.
 */
package com.fentera.androidapp.views.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.BaseDataAdapter;
import com.fentera.androidapp.adapter.ranking.RankingListAdapter;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.androidapp.widget.RankingRefreshListView;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.AblityListJson;
import com.fentera.api.json.training.Ability;
import com.fentera.api.json.training.Game;
import com.fentera.api.request.TrainingRequest;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.RankingService;

import java.util.HashMap;
import java.util.List;

public class RankingFragment extends BaseFragment {

	protected static final int EXCEPTION_RANKING = 2;
	protected static final int LEFT = 1;
	protected static final int RIGHT = 0;
	protected static final int SWIPE_TO_LEFT = 4;
	protected static final int SWIPE_TO_RIGHT = 3;

	/**
	 * The two checkboxes act as drop-down headers: checked means the matching panel is open, and
	 * their tags carry the current selection, the ranking type id for cbRankingType and the game
	 * code for cbTrainingGame.
	 */
	private CheckBox cbRankingType;
	private CheckBox cbTrainingGame;

	private RadioGroup rgRankingType;
	private RadioButton rbRankingTypeGlobal;
	private RadioButton rbRankingTypeCity;
	private RadioButton rbRankingTypeFGroup;

	private LinearLayout lllyDDLRankingType;
	private LinearLayout lllyDDLTrainingGame;

	private ImageView ivRankingType;
	private ImageView ivTrainingGame;
	private ImageView ivNoGameData;

	private ListView lvTrainingAbility;
	private ListView lvTrainingGame;
	private RankingRefreshListView lvRanking;

	private View _superView;
	private View selfView;
	private RankingListAdapter adapter;
	private boolean isFirst;
	/**
	 * Becomes true only after the ability list loads; while false, each opening of the game panel
	 * sends a new request.
	 */
	private Boolean isTrainintGameInited = false;
	/**
	 * Server ability list with a synthetic entry of id 0 inserted at index 0; each AbilityAdapter
	 * built in onAbilityClick reads it.
	 */
	private List<Ability> ablityList;

	/**
	 * Selected ability and game ids; the adapters compare every row against these to decide which
	 * radio button is checked, and currentGameId 0 is passed to search as the no-game value.
	 */
	private int currentAblityId = 0;
	private int currentGameId = 0;
	/**
	 * Maps each ability id, including the synthetic id 0, to its games, filled once from the same
	 * response as ablityList.
	 */
	private HashMap<Integer, List<Game>> ablityGameMap = new HashMap<Integer, List<Game>>();

	private AuthorizeService authorizeService;

	public RankingFragment() {
		super(R.layout.ranking_main_fragment);
	}

	@Override
	public void refresh() {
		if (!isFirst) {

		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// View lookup, listener setup and receiver registration run only when the base class's
		// isFirstLoad flag is true.
		_superView = super.onCreateView(inflater, container, savedInstanceState);
		if (isFirstLoad) {
			cbRankingType = (CheckBox) _superView
					.findViewById(R.id.cbRankingType);
			cbTrainingGame = (CheckBox) _superView
					.findViewById(R.id.cbTrainingGame);

			ivRankingType = (ImageView) _superView
					.findViewById(R.id.ivRankingType);
			ivTrainingGame = (ImageView) _superView
					.findViewById(R.id.ivTrainingGame);

			// 排行榜类型
			lllyDDLRankingType = (LinearLayout) _superView
					.findViewById(R.id.lllyDDLRankingType);
			rgRankingType = (RadioGroup) _superView
					.findViewById(R.id.rgRankingType);
			rbRankingTypeGlobal = (RadioButton) _superView
					.findViewById(R.id.rbRankingTypeGlobal);
			rbRankingTypeCity = (RadioButton) _superView
					.findViewById(R.id.rbRankingTypeCity);
			rbRankingTypeFGroup = (RadioButton) _superView
					.findViewById(R.id.rbRankingTypeFGroup);

			// 训练任务类型
			lllyDDLTrainingGame = (LinearLayout) _superView
					.findViewById(R.id.lllyDDLTrainingGame);
			lvTrainingAbility = (ListView) _superView
					.findViewById(R.id.lvTrainingAbility);
			lvTrainingGame = (ListView) _superView
					.findViewById(R.id.lvTrainingGame);
			ivNoGameData = (ImageView) _superView
					.findViewById(R.id.ivNoGameData);

			// 当前用户的信息
			selfView = _superView.findViewById(R.id.self);

			// 其他用户的排行榜
			lvRanking = (RankingRefreshListView) _superView
					.findViewById(R.id.lvRanking);
			// The list view reports the signed-in user's own ranking entry through this callback,
			// which fills the separate selfView row.
			lvRanking
					.setCourrentRankUserListener(new RankingRefreshListView.CourrentRankUserListener() {

						@Override
						public void displayCourrentRank(final RankingService.RankJson.RankUser current) {
							// The row is made visible before the entry is checked, so the fallback
							// branch below is shown as well.
							selfView.setVisibility(View.VISIBLE);
							final LinearLayout lllyItem = (LinearLayout) selfView
									.findViewById(R.id.lllyItem);

							AsyncImageView avatarImg = (AsyncImageView) selfView
									.findViewById(R.id.avatarImg);
							TextView textNickName = (TextView) selfView
									.findViewById(R.id.txtNickName);
							TextView textAllScore = (TextView) selfView
									.findViewById(R.id.txtAllScore);
							TextView textRankNum = (TextView) selfView
									.findViewById(R.id.textRankNum);
							ImageView imgGroupMark = (ImageView) selfView
									.findViewById(R.id.ic_mark_group);
							TextView view = (TextView) selfView
									.findViewById(R.id.tvRank);

							// A null entry or rank -1 takes the fallback. Ranks 1 to 3 get a medal
							// background, medal colour and size 10; for example rank 7 gets no
							// background, the normal colour and size 14.
							if (current != null && current.getRank() != -1) {
								selfView.setVisibility(View.VISIBLE);
								textRankNum
										.setBackground(getRankDrawable(current
												.getRank()));
								textRankNum
										.setTextColor(getTextColor(current
												.getRank()));
								textRankNum.setTextSize(getTextSize(current
										.getRank()));
								textRankNum.setText("" + current.getRank());
								textNickName.setText("" + current.getRank());
								avatarImg.setImageUrl(current.getAvatarUri(),
										true);
								imgGroupMark.setVisibility(View.VISIBLE);
								// %,d groups digits with the default locale's separator, so
								// 1234567 shows as 1,234,567 in an English locale.
								textAllScore.setText(String.format("%,d",
										current.getScore()));
								// Tapping the row opens ProfileActivity with kind 2 and this
								// entry's id as targetId.
								lllyItem.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												ProfileActivity.class);
										intent.putExtra("kind", 2);
										intent.putExtra("targetId", current.getId());
										startActivity(intent);
									}
								});
							} else {
								// The signed-in user's avatar stands in with a placeholder name
								// and score 0; the rank text keeps whatever it last showed.
								User user = authorizeService.getCurrentUser();
								textNickName.setText("无");
								avatarImg.setImageUrl(user.getAvatarUri(), true);
								textAllScore.setText("0");
							}
						}
					});

			// 注册广播
			IntentFilter intentFilter = new IntentFilter();
			// The action must match the sender's string exactly; onReceive checks it again before
			// reading the avatarUrl extra.
			intentFilter.addAction("notifyRefresh");
			getActivity().registerReceiver(refreshBroadCastReceiver,
					intentFilter);

			// Must run after all the lookups above, because it attaches listeners to those views
			// and triggers the first search.
			initialData();

			_superView.findViewById(R.id.btn_gotop).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							lvRanking.moveToTop();
						}
					});
		}
		isFirst = true;
		return _superView;
	}

	private void initialData() {
		// The authorize service is assigned here, so search, the self-row fallback and
		// onAbilityClick all depend on initialData having run first.
		authorizeService = AuthorizeServiceImpl.getInstance(getActivity());
		User current = authorizeService.getCurrentUser();
		int userId = Integer.valueOf(current.getId().intValue());
		adapter = new RankingListAdapter(getActivity(), userId);
		lvRanking.setAdapter(adapter);

		// 排行榜类型选择Setting
		cbRankingType.setOnCheckedChangeListener(onRankingTypeCheckedChangeListener);
		rgRankingType.setOnCheckedChangeListener(onRankingTypeSelectChangeListener);
		// Tapping the arrow icon toggles the checkbox, whose listener then opens or closes the
		// panel.
		ivRankingType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cbRankingType.setChecked(!cbRankingType.isChecked());
			}
		});

		// 训练任务选择Setting
		cbTrainingGame.setOnCheckedChangeListener(onTrainingGameCheckedChangeListener);
		// The no-games image stays hidden until an ability with an empty game list is shown.
		ivNoGameData.setVisibility(View.GONE);

		ivTrainingGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cbTrainingGame.setChecked(!cbTrainingGame.isChecked());
			}
		});
		// 默认第一个被选中
		rbRankingTypeGlobal.setChecked(true);

		// 绑定数据
		bindData();
	}

	/**
	 * 绑定
	 */
	private void bindData() {
		// Both tags must hold integer text, or Integer.valueOf throws NumberFormatException. After
		// updating the adapter it closes both panels and calls search, which reads the ranking
		// type tag again and uses currentGameId rather than trainingGameId.
		int rankingType = Integer.valueOf(cbRankingType.getTag().toString());
		int trainingGameId = Integer.valueOf(cbTrainingGame.getTag()
				.toString());

		adapter.update(rankingType, trainingGameId);
		cbRankingType.setChecked(false);
		cbTrainingGame.setChecked(false);
		lllyDDLRankingType.setVisibility(View.GONE);
		lllyDDLTrainingGame.setVisibility(View.GONE);

		search();
	}

	private OnCheckedChangeListener onRankingTypeCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Opening either panel unchecks the other checkbox, whose listener hides its panel, so
			// at most one drop-down is visible at a time.
			if (isChecked) {
				cbTrainingGame.setChecked(false);
				lllyDDLRankingType.setVisibility(View.VISIBLE);
			} else {
				lllyDDLRankingType.setVisibility(View.GONE);
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener onRankingTypeSelectChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each radio button's tag holds its ranking type id; copying it into cbRankingType's
			// tag is what search reads.
			RadioButton rbSelected = (RadioButton) group
					.findViewById(checkedId);
			int rankingType = Integer.valueOf(rbSelected.getTag().toString());
			cbRankingType.setChecked(false);
			cbRankingType.setText(rbSelected.getText());
			cbRankingType.setTag(rankingType);
			search();
		}
	};

	/**
	 * 设置训练游戏的Checked 初始化所有的能力指标
	 */
	private OnCheckedChangeListener onTrainingGameCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				cbRankingType.setChecked(false);
				lllyDDLTrainingGame.setVisibility(View.VISIBLE);
				showTrainingGame();
			} else {
				lllyDDLTrainingGame.setVisibility(View.GONE);
			}
		}
	};

	private void showTrainingGame() {
		// On first open the ability list is requested; on success it is cached, an all-tasks entry
		// with id 0 is prepended, games are indexed by ability id, and ability 1 is shown. Later
		// opens skip the request and show ability 1 from the cache.
		if (!isTrainintGameInited) {
			TrainingRequest request = new TrainingRequest(getActivity());
			UserAuth auth = authorizeService.getSigninAuth();
			request.ablityList(auth.getUserToken(), auth.getUserId(),
					new AsyncRequestCallback<AblityListJson>() {

						@Override
						public void onSuccess(AblityListJson json) {
							isTrainintGameInited = true;
							ablityList = json.getResult();
							Ability abilityAll = new Ability();
							abilityAll.setId(0);
							abilityAll.setName("全部任务");
							// Index 0 puts the all-tasks entry first; choosing it clears the game
							// filter in onAbilityClick.
							ablityList.add(0, abilityAll);
							for (Ability ability : ablityList) {
								ablityGameMap.put(ability.getId(),
										ability.getGames());
							}
							onAbilityClick(1);
						}

						@Override
						public void onError(Integer code, String msg) {
							// The flag stays false on error, so the next opening of the panel
							// retries the request.
							new UAlertDialog(getActivity()).setMessage(msg)
									.show();
						}
					});
		} else {
			onAbilityClick(1);
		}
	}

	/**
	 * Stores the game code and mirrors it into the checkbox text and tag; unchecking the box hides
	 * the panel before search reloads the ranking.
	 */
	private void onGameClick(Integer id, String gameName) {
		currentGameId = id.intValue();
		cbTrainingGame.setChecked(false);
		cbTrainingGame.setText(gameName);
		cbTrainingGame.setTag(id);
		search();
	}

	private void onAbilityClick(Integer ablityId) {
		// A new AbilityAdapter is built on every call so each row re-checks itself against the
		// updated currentAblityId.
		BaseAdapter adapter = new AbilityAdapter(getActivity(), ablityList);
		this.currentAblityId = ablityId.intValue();
		lvTrainingAbility.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Id 0, the all-tasks entry, clears the game filter, resets the label, closes the panel
		// and reloads with ranking type 1 and game 0 without reading cbRankingType's tag.
		if (ablityId.equals(0)) {
			cbTrainingGame.setChecked(false);
			cbTrainingGame.setText("训练任务");
			lllyDDLTrainingGame.setVisibility(View.GONE);
			User current = authorizeService.getCurrentUser();
			int userId = Integer.valueOf(current.getId().intValue());
			currentGameId = 0;
			RankingListAdapter globAdapter = new RankingListAdapter(
					getActivity(), userId);
			lvRanking.setAdapter(globAdapter, 1, currentGameId, userId);
		} else {
			// Any other id lists that ability's cached games; a list of size 0 makes the no-games
			// image VISIBLE, size 3 makes it GONE.
			List<Game> gameList = ablityGameMap.get(ablityId);
			GameAdapter gameAdapter = new GameAdapter(getActivity(), gameList);
			lvTrainingGame.setAdapter(gameAdapter);
			ivNoGameData.setVisibility(gameList.size() > 0 ? View.GONE
					: View.VISIBLE);
		}
	}

	/**
	 * Takes the ranking type from cbRankingType's tag but the game from currentGameId, so the
	 * click handlers must keep both in step; a fresh RankingListAdapter is created for each
	 * search.
	 */
	private void search() {
		User current = authorizeService.getCurrentUser();
		int userId = Integer.valueOf(current.getId().intValue());
		Integer rankingTypeId = Integer.valueOf(cbRankingType.getTag()
				.toString());
		RankingListAdapter globAdapter = new RankingListAdapter(getActivity(),
				userId);
		lvRanking.setAdapter(globAdapter, rankingTypeId.intValue(),
				currentGameId, userId);

	}

	/**
	 * Renders each game as a radio button that is checked when its code equals currentGameId; rows
	 * are inflated with the fragment's activity.
	 */
	private class GameAdapter extends BaseDataAdapter<Game> {

		public GameAdapter(Context context, List<Game> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			RadioButton rbGame;
			if (convertView == null) {
				view = View.inflate(getActivity(),
						R.layout.ranking_game_ddl_item, null);
				rbGame = (RadioButton) view
						.findViewById(R.id.rbRankingDDLItem);
				// The row root's tag caches the radio button for reuse; the button's own tag is
				// overwritten with the game code below.
				rbGame.setTag(rbGame);
				view.setTag(rbGame);
			} else {
				view = convertView;
				rbGame = (RadioButton) view.getTag();
			}
			final Game item = (Game) getItem(position);
			rbGame.setOnCheckedChangeListener(null);
			// Integer.equals boxes currentGameId, so a row is checked only when its code matches
			// exactly.
			rbGame.setChecked(item.getCode().equals(currentGameId));
			rbGame.setText(item.getName());
			rbGame.setTag(item.getCode());
			// The listener is replaced on every bind; the old one is cleared before setChecked
			// above, so binding a row does not fire a click for the row's previous item.
			rbGame.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						Integer tag = (Integer) buttonView.getTag();
						// Records the game and searches, then redraws the list so the previously
						// chosen game's button shows unchecked.
						onGameClick(item.getCode(), item.getName());
						notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}

	/**
	 * Works like GameAdapter for abilities, keyed on currentAblityId.
	 */
	private class AbilityAdapter extends BaseDataAdapter<Ability> {

		public AbilityAdapter(Context context, List<Ability> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			RadioButton rbAbility;
			if (convertView == null) {
				view = View.inflate(getActivity(), R.layout.ranking_cgr_ddl_item,
						null);
				rbAbility = (RadioButton) view
						.findViewById(R.id.rbRankingDDLItem);
				// The button's tag is replaced by the ability id below; when a recycled row's root
				// carries no tag, the null check looks the button up again.
				rbAbility.setTag(rbAbility);
			} else {
				view = convertView;
				rbAbility = (RadioButton) view.getTag();
				if (rbAbility == null) {
					rbAbility = (RadioButton) view
							.findViewById(R.id.rbRankingDDLItem);
					rbAbility.setTag(rbAbility);
				}
			}
			final Ability item = (Ability) getItem(position);
			rbAbility.setOnCheckedChangeListener(null);
			rbAbility.setChecked(item.getId().equals(currentAblityId));
			rbAbility.setText(item.getName());
			rbAbility.setTag(item.getId());
			rbAbility.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						Integer id = (Integer) buttonView.getTag();
						// Choosing an ability rebuilds the ability list and shows its games, or
						// for id 0 clears the game filter.
						onAbilityClick(id);
					}
				}
			});
			return view;
		}
	}

	@Override
	public String getFragmentTitle(Context context) {
		return "我的成就";
	}

	private BroadcastReceiver refreshBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the pinned row's avatar is refreshed from the avatarUrl extra; name, score and
			// rank are left as they are.
			if (intent.getAction().equals("notifyRefresh")) {
				String url = intent.getStringExtra("avatarUrl");
				AsyncImageView avatarImg = (AsyncImageView) selfView
						.findViewById(R.id.avatarImg);
				avatarImg.setImageUrl(url, true);
			}
		}
	};

	/**
	 * Ranks up to 3 use 10 and higher ranks 14; TextView.setTextSize reads the value in scaled
	 * pixels.
	 */
	private float getTextSize(int rank) {
		float size = rank <= 3 ? 10f : 14f;
		return size;
	}

	/**
	 * Returns a medal drawable for ranks 1 to 3 and null otherwise, and setBackground(null) leaves
	 * the rank badge with no background.
	 */
	private Drawable getRankDrawable(int rank) {
		Drawable drawable = null;
		switch (rank) {
		case 1:
			drawable = getActivity().getResources().getDrawable(
					R.drawable.ic_ranking_golden);
			break;
		case 2:
			drawable = getActivity().getResources().getDrawable(
					R.drawable.ic_ranking_silver);
			break;
		case 3:
			drawable = getActivity().getResources().getDrawable(
					R.drawable.ic_ranking_copper);
			break;
		default:
		}
		return drawable;
	}

	/**
	 * Any rank outside 1 to 3 takes the normal colour.
	 */
	private int getTextColor(int rank) {
		int color;
		switch (rank) {
		case 1:
			color = getActivity().getResources().getColor(R.color.color_ranking_goldren);
			break;
		case 2:
			color = getActivity().getResources().getColor(R.color.color_ranking_sliver);
			break;
		case 3:
			color = getActivity().getResources().getColor(R.color.color_ranking_cooper);
			break;
		default:
			color = getActivity().getResources().getColor(R.color.color_ranking_normal);
			break;
		}
		return color;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreateView on the same activity.
		getActivity().unregisterReceiver(refreshBroadCastReceiver);
	}
}
