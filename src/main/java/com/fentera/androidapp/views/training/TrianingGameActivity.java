/*
 * Lists the games of a user plan passed in the intent and lets the user filter them by ability
 * through a title-bar popup. onCreate reads the plan and target id, init fills the list adapter,
 * the ability list then builds the popup, and the list first shows all games. Popup position 0
 * means all games and position n means the ability at index n - 1, both handled by
 * slectGameByAblity. Leaving by Back or onBack returns the plan to the caller with RESULT_OK.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.GameControlAdapter;
import com.fentera.androidapp.popuwindow.ActionItem;
import com.fentera.androidapp.popuwindow.TitlePopup;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.api.json.training.Ability;
import com.fentera.api.json.training.TrainingGame;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.common.helper.AblityHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_trianing_game)
public class TrianingGameActivity extends BaseActivity {
	/**
	 * The list handed to the adapter; filtering refills it in place rather than replacing it.
	 */
	private List<TrainingGame> dataList = new ArrayList<TrainingGame>();
	private Context context;
	private TitlePopup titlePopup;
	private UserPlanResult userPlan;

	/**
	 * Scratch list that collects the filter result before it is copied into dataList.
	 */
	List<TrainingGame> list = new ArrayList<TrainingGame>();
	private List<Ability> abilityList;
	@ViewInject(R.id.lvGame)
	public ListView lvGame;
	private int targetId;
	private GameControlAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.initSystemBar(this);
		this.context = this;
		// Sets the layout from @ContentView and fills lvGame, both needed before init runs.
		ViewUtils.inject(this);
		userPlan = (UserPlanResult) getIntent().getSerializableExtra("userPlan");
		targetId = getIntent().getIntExtra("targetId", 0);
		
		// init must come before slectGameByAblity, which notifies the adapter, and abilityList
		// must be loaded before both the popup and the filter use it.
		init();
		abilityList = AblityHelper.getInstace(TrianingGameActivity.this).getAbilityList();
		initTitlePopup();
		slectGameByAblity(0);
	}

	private void init() {
		// The header is added before setAdapter, which older ListView versions require.
		lvGame.addHeaderView(View.inflate(this, R.layout.wdt_listview_normal_header, null));

		dataList.addAll(userPlan.getAllGames());
		adapter = new GameControlAdapter(context, 1, dataList);
		adapter.setUserPlan(userPlan, targetId);
		lvGame.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void initTitlePopup() {
		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(context, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		titlePopup.setItemOnClickListener(onItemOnClickListener);

		// This first "all games" action shifts every ability one place, so popup position n maps
		// to abilityList index n - 1.
		titlePopup.addAction(new ActionItem("所有游戏", Color.BLACK));
		for (int index = 0; index < abilityList.size(); index++) {
			titlePopup.addAction(new ActionItem(abilityList.get(index).getName(), 
					AblityHelper.getInstace(context).getAblityColor(abilityList.get(index).getName())));
		}
	}
	@OnClick(R.id.imAblityGameController)
	public void onClickimAblityGameController(View view) {
		titlePopup.show(view);
	}

	TitlePopup.OnItemOnClickListener onItemOnClickListener = new TitlePopup.OnItemOnClickListener() {

		@Override
		public void onItemClick(ActionItem item, int position) {
			slectGameByAblity(position);
		}
	};
	
	private void slectGameByAblity(int position) {
		list.clear();
		if (position == 0) {
			list.addAll(userPlan.getAllGames());
		} else {
			Ability abilityItem = abilityList.get(position-1);
			// A game is kept when any of its ability ids equals the chosen ability's id; the break
			// adds each game at most once. For example, popup position 2 filters by
			// abilityList.get(1).
			for (int index = 0; index < userPlan.getAllGames().size(); index++) {
				TrainingGame training = userPlan.getAllGames().get(index);
				for (int index2 = 0; index2 < training.getAbId().size(); index2++) {
					if (training.getAbId().get(index2).getId().equals(abilityItem.getId())) {
						list.add(training);
						break;
					}
				}
			}
		}
		dataList.clear();
		dataList.addAll(list);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {   // the Back key returns the saved plan too
		// Routes the Back key through onBack, so the plan is returned as the result in both cases.
		onBack(null);
	}

	@Override
	public void onBack(View view) {
		Intent intent = new Intent();
		intent.putExtra("userPlan", userPlan);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
}
