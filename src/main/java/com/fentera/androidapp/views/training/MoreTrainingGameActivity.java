/*
 * Shows the games of a CenterNew passed in the intent and lets the user filter them by ability.
 * moreGameList holds all games, while dataList is the adapter's list and is rebuilt in place by
 * bindData. The list stays empty until the ability list loads; that builds the filter popup and
 * binds all games. Each popup entry then calls bindData with its position.
 */
package com.fentera.androidapp.views.training;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.training.TrainingDetailAdapterVII;
import com.fentera.androidapp.popuwindow.ActionItem;
import com.fentera.androidapp.popuwindow.TitlePopup;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.AblityListJson;
import com.fentera.api.json.TrainingAbility;
import com.fentera.api.json.training.Ability;
import com.fentera.api.json.training.CenterNew;
import com.fentera.api.json.training.TrainingGame;
import com.fentera.common.helper.AblityHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.acivity_more_trainging_game)
public class MoreTrainingGameActivity extends BaseActivity{
    @ViewInject(R.id.lvMoreGame)
    private ListView lvMoreGame;
    private TrainingDetailAdapterVII adapter;
    private List<TrainingGame> dataList=new ArrayList<>();
    private List<TrainingGame> moreGameList=new ArrayList<>();
    private TitlePopup titlePopup;
    private CenterNew centerNew;
    private Context context;
    private List<Ability> abilityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
        context=this;
        centerNew= (CenterNew) getIntent().getSerializableExtra("centerNew");
        LayoutInflater inflater = LayoutInflater.from(this);
        Context mAppContext = inflater.getContext().getApplicationContext();
        // The full set is kept apart from dataList so each filter starts from all games.
        moreGameList.addAll(centerNew.getGames());
        // The adapter gets the empty dataList and keeps that reference, so bindData fills it in
        // place and never replaces it.
        adapter = new TrainingDetailAdapterVII(mAppContext, this,dataList);
        lvMoreGame.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getData();


    }
    /**获取能力维度数据*/
    private void getData() {

        AblityHelper.getInstace(context).getAbilityList(new AsyncRequestCallback<AblityListJson>() {
            @Override
            public void onSuccess(AblityListJson result) {
                abilityList = result.getResult();
                initTitlePopup();
                // The popup exists only once the abilities have loaded. Tapping the filter control
                // before then does nothing.
                bindData(0);

            }

            @Override
            public void onError(Integer i, String s) {
                // On failure the popup is never built and the list stays empty; only the message
                // is shown.
                new UAlertDialog(context).setMessage(s).show();
            }
        });
    }

    /**
     * Entry 0 is the all-games item in opaque black, and each ability follows in list order with
     * its own color, so popup position p matches abilityList index p - 1.
     */
    private void initTitlePopup() {
        titlePopup = new TitlePopup(context, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        titlePopup.setItemOnClickListener(onItemOnClickListener);
        //? 给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem("所有游戏", 0xff000000));
        for(int i = 0 ; i < abilityList.size() ; i++) {
            titlePopup.addAction(new ActionItem(abilityList.get(i).getName(), AblityHelper.getInstace(context).getAblityColor(abilityList.get(i).getName())));
        }
    }
    @OnClick(R.id.imAblityGameController)
    public void onClickimAblityGameController(View view){
        if (titlePopup != null) {
            titlePopup.show(view);
        }
    }
    /**
     * Index 0 copies every game. Any other index keeps a game when one of its ability entries has
     * the selected ability's id; for example, selectIndex 2 filters by abilityList.get(1). The
     * inner break adds a game only once even if several entries match.
     */
    private void bindData(int selectIndex) {
        // Cleared first because the adapter shares this list.
        dataList.clear();
        if(selectIndex==0){
            dataList.addAll(moreGameList);
        }else {
            Ability ability=abilityList.get(selectIndex-1);
            for (int i=0;i<moreGameList.size();i++){
                TrainingGame trainingGame=moreGameList.get(i);
                for (int j=0;j<trainingGame.getAbId().size();j++){
                    if (ability.getId().equals(((TrainingAbility) trainingGame.getAbId().get(j)).getId())){
                        dataList.add(trainingGame);
                        break;
                    }
            }
        }

    }
        adapter.notifyDataSetChanged();
}
    TitlePopup.OnItemOnClickListener onItemOnClickListener = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
                bindData(position);
        }
    };
}
