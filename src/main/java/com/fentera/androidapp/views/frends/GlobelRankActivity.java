/*
 * Shows a ranking list for the signed-in user, filtered by a ranking type and a training game,
 * with the user's own entry pinned in a separate row. Two checkboxes act as dropdown toggles:
 * checking one opens its panel and unchecks the other, and each checkbox's tag holds that filter's
 * current value. Picking a ranking-type radio button, a game, or the "all" ability entry updates
 * labels and state, then rebuilds the list through search() or an equivalent setAdapter call. The
 * list calls back with the user's own rank to fill the pinned row, and a "notifyRefresh" broadcast
 * swaps that row's avatar; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.fentera.androidapp.views.frends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.BaseDataAdapter;
import com.fentera.androidapp.adapter.ranking.RankingListAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.androidapp.widget.RankingRefreshListView;
import com.fentera.api.json.training.Ability;
import com.fentera.api.json.training.Game;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.AblityHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.User;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.RankingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobelRankActivity extends BaseActivity {
    /**
     * Activity context captured in onCreate and reused by the adapters, intents and request
     * objects; it is null until onCreate runs.
     */
    private Context                                   context;
    // 成绩类别
    private CheckBox                                  cbRankingType;
    /**
     * Toggles the training-game dropdown; its tag carries the selected game id, which bindData
     * reads back as an int.
     */
    private CheckBox                                  cbTrainingGame;
    private ImageView                                 ivRankingType;
    private ImageView                                 ivTrainingGame;
    private LinearLayout                              lllyDDLRankingType;
    private LinearLayout                              lllyDDLTrainingGame;
    private ListView                                  lvTrainingAbility;
    private ListView                                  lvTrainingGame;
    private ImageView                                 ivNoGameData;
    private RadioGroup                                rgRankingType;
    private RadioButton                               rbRankingTypeGlobal;
    private RadioButton                               rbRankingTypeCity;

    private RadioButton                               rbRankingTypeFGroup;
    /**
     * Set once the ability list and game map are built, so reopening the game dropdown reuses them
     * instead of rebuilding.
     */
    private Boolean                                   isTrainintGameInited       = false;
    /**
     * Ability whose row shows as checked; 0 is the synthetic "all" entry added in
     * showTrainingGame.
     */
    private int                                       currentAblityId            = 0;
    /**
     * Game filter that search() passes to the ranking list; 0 means no game is selected, which is
     * also what the "all" ability resets it to.
     */
    private int                                       currentGameId              = 0;

    /**
     * Maps each ability id to its games; filled once in showTrainingGame, where a repeated id
     * keeps the later ability's games.
     */
    private HashMap<Integer, List<Game>>              ablityGameMap              = new HashMap<Integer, List<Game>>();

    /**
     * Copy of the helper's abilities with the "all" entry at index 0; stays null until the game
     * dropdown is first opened.
     */
    private List<Ability>                             ablityList;
    // 历史成绩
    private RankingRefreshListView                    lvRanking;

    /**
     * Created in initialData and given the initial filters in bindData; search() and
     * onAbilityClick install their own new adapters, so later lists are not shown through this
     * field.
     */
    private RankingListAdapter                        adapter;

    private AuthorizeService                          authorizeService;

    /**
     * Pinned row for the current user, filled by the list's current-rank callback and by the
     * avatar broadcast.
     */
    private View                                      selfView;

    /**
     * Within this class only LEFT is read, as the ability id 1 selected each time the game
     * dropdown opens.
     */
    protected static final int                        LEFT                       = 1, RIGHT = 0, EXCEPTION_RANKING = 2,
            SWIPE_TO_RIGHT = 3, SWIPE_TO_LEFT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking_main_fragment);
        SystemBarHelper.initSystemBar(GlobelRankActivity.this);
        context = this;

        cbRankingType = (CheckBox) findViewById(R.id.cbRankingType);
        cbTrainingGame = (CheckBox) findViewById(R.id.cbTrainingGame);
        ivRankingType = (ImageView) findViewById(R.id.ivRankingType);
        ivTrainingGame = (ImageView) findViewById(R.id.ivTrainingGame);
        lllyDDLRankingType = (LinearLayout) findViewById(R.id.lllyDDLRankingType);
        rgRankingType = (RadioGroup) findViewById(R.id.rgRankingType);
        rbRankingTypeGlobal = (RadioButton) findViewById(R.id.rbRankingTypeGlobal);
        rbRankingTypeCity = (RadioButton) findViewById(R.id.rbRankingTypeCity);
        rbRankingTypeFGroup = (RadioButton) findViewById(R.id.rbRankingTypeFGroup);
        lllyDDLTrainingGame = (LinearLayout) findViewById(R.id.lllyDDLTrainingGame);
        lvTrainingAbility = (ListView) findViewById(R.id.lvTrainingAbility);
        lvTrainingGame = (ListView) findViewById(R.id.lvTrainingGame);
        ivNoGameData = (ImageView) findViewById(R.id.ivNoGameData);
        selfView = findViewById(R.id.self);
        lvRanking = (RankingRefreshListView) findViewById(R.id.lvRanking);
        // The list reports the user's own entry here; the pinned row is made visible either way,
        // with placeholders when there is no ranked entry.
        lvRanking.setCourrentRankUserListener(new RankingRefreshListView.CourrentRankUserListener() {

            @Override
            public void displayCourrentRank(final RankingService.RankJson.RankUser current) {
                selfView.setVisibility(View.VISIBLE);
                LinearLayout lllyItem = (LinearLayout) selfView.findViewById(R.id.lllyItem);
                AsyncImageView avatarImg = (AsyncImageView) selfView.findViewById(R.id.avatarImg);
                TextView textNickName = (TextView) selfView.findViewById(R.id.txtNickName);
                TextView textAllScore = (TextView) selfView.findViewById(R.id.txtAllScore);
                TextView textRankNum = (TextView) selfView.findViewById(R.id.textRankNum);
                ImageView imgGroupMark = (ImageView) selfView.findViewById(R.id.ic_mark_group);
                TextView tvRank = (TextView) selfView.findViewById(R.id.tvRank);
                TextView tvSlefNick = (TextView) selfView.findViewById(R.id.tvSlefNick);
                // A null entry or rank -1 means the user is not ranked: the row shows a
                // placeholder label, a score of "0" and the signed-in user's own avatar and
                // nickname, while the rank text and click handler are left as they were.
                if (current == null || current.getRank() == -1) {
                    User user = authorizeService.getCurrentUser();
                    textNickName.setText("无");
                    avatarImg.setImageUrl(user.getAvatarUri(), true);
                    textAllScore.setText("0");
                    tvSlefNick.setText(user.getNickname());
                } else {
                        selfView.setVisibility(View.VISIBLE);
                        // Ranks 1 to 3 get their own colour and the smaller text size; e.g. rank 2
                        // gets the second-place colour at size 10, rank 7 the normal colour at
                        // size 14.
                        textRankNum.setTextColor(getTextColor(current.getRank()));
                        textRankNum.setTextSize(getTextSize(current.getRank()));
                        textRankNum.setText(current.getRank() + "");
                        // The rank number is written to this label as well as to textRankNum.
                        textNickName.setText(current.getRank() + "");
                        avatarImg.setImageUrl(current.getAvatarUri(), true);
                        tvSlefNick.setText(current.getNickname());
                        imgGroupMark.setVisibility(View.VISIBLE);
                        // Groups digits using the default locale, e.g. a score of 1234567 shows as
                        // "1,234,567" under an English locale.
                        textAllScore.setText(String.format("%,d", current.getScore()));
                        // Tapping the pinned row opens ProfileActivity with kind 2 and this
                        // entry's id as targetId; current is final so the click uses the entry
                        // from this callback.
                        lllyItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("kind", 2);
                                intent.putExtra("targetId", current.getId());
                                startActivity(intent);
                            }
                        });
                }
            }
        });
        // Only the "notifyRefresh" action reaches the receiver; the matching unregister is in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notifyRefresh");
        registerReceiver(refreshBroadCastReceiver, intentFilter);
        // Runs after every view is found because it wires their listeners and triggers the first
        // load.
        initialData();
        findViewById(R.id.btn_gotop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvRanking.moveToTop();
            }
        });
    }

    private void initialData() {
        // Assigned here, so the rank callback, search() and onAbilityClick all depend on
        // initialData having run first.
        authorizeService = AuthorizeServiceImpl.getInstance(context);
        User user = authorizeService.getCurrentUser();
        // The user id is narrowed to an int for the adapter and list calls.
        int currentUserId = Integer.valueOf(user.getId().intValue());

        adapter = new RankingListAdapter(context, currentUserId);
        lvRanking.setAdapter(adapter);

        // Listeners are attached before the default radio selection below so that selection goes
        // through onRankingTypeSelectChangeListener and sets the checkbox label and tag.
        cbRankingType.setOnCheckedChangeListener(onRankingTypeCheckedChangeListener);
        rgRankingType.setOnCheckedChangeListener(onRankingTypeSelectChangeListener);
        // Tapping the arrow icon toggles the checkbox, which opens or closes the dropdown through
        // its listener.
        ivRankingType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbRankingType.setChecked(!cbRankingType.isChecked());
            }
        });
        cbTrainingGame.setOnCheckedChangeListener(onTrainingGameCheckedChangeListener);

        ivNoGameData.setVisibility(View.GONE);
        ivTrainingGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbTrainingGame.setChecked(!cbTrainingGame.isChecked());
            }
        });

        // If this changes the group's checked button, the radio listener copies the button's text
        // and tag onto cbRankingType and runs search().
        rbRankingTypeGlobal.setChecked(true);

        bindData();
    }

    private void bindData() {
        // Reading through toString() accepts a tag stored as either a String or an Integer, since
        // onGameClick and the radio listener store Integers; a null or non-numeric tag makes this
        // throw.
        int rankingType = Integer.valueOf(cbRankingType.getTag().toString());
        int trainingGameId = Integer.valueOf(cbTrainingGame.getTag().toString());

        adapter.update(rankingType, trainingGameId);

        // Unchecking both boxes hides their panels via the listeners; the explicit GONE calls
        // cover a box that was already unchecked, whose listener does not fire.
        cbRankingType.setChecked(false);
        cbTrainingGame.setChecked(false);
        lllyDDLRankingType.setVisibility(View.GONE);
        lllyDDLTrainingGame.setVisibility(View.GONE);
        search();
    }

    private void showTrainingGame() {
        // First opening builds the list and map; every opening ends in onAbilityClick(LEFT), so
        // the dropdown reopens on ability id 1 rather than on the last ability chosen.
        if (!isTrainintGameInited) {
            TrainingRequest trainingReq = new TrainingRequest(context);
            authorizeService.getSigninAuth();
            isTrainintGameInited = true;
            // Copying into a new ArrayList lets the "all" entry be inserted at index 0 without
            // adding it to the helper's list.
            ablityList = new ArrayList<Ability>(AblityHelper.getInstace(context).getAbilityList());
            // 添加全部
            Ability item = new Ability();
            // Id 0 is the value onAbilityClick treats as "all games".
            item.setId(0);
            item.setName("全部任务");
            ablityList.add(0, item);
            for (Ability ab : ablityList) {
                ablityGameMap.put(ab.getId(), ab.getGames());
            }
            onAbilityClick(LEFT);
        } else {
            onAbilityClick(LEFT);
        }
    }

    private CompoundButton.OnCheckedChangeListener onTrainingGameCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                                                                                       @Override
                                                                                       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                                           // The two dropdowns are exclusive: opening this one
                                                                                           // unchecks the ranking-type checkbox, whose own
                                                                                           // listener hides its panel.
                                                                                           if (isChecked) {
                                                                                               cbRankingType.setChecked(false);
                                                                                               lllyDDLTrainingGame.setVisibility(View.VISIBLE);
                                                                                               showTrainingGame();
                                                                                           } else {
                                                                                               lllyDDLTrainingGame.setVisibility(View.GONE);
                                                                                           }
                                                                                       }
                                                                                   };

    private CompoundButton.OnCheckedChangeListener onRankingTypeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                                                                                       @Override
                                                                                       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                                           if (isChecked) {
                                                                                               // Mirror of the game dropdown listener: opening this
                                                                                               // panel unchecks the game checkbox and so closes its
                                                                                               // panel.
                                                                                               cbTrainingGame.setChecked(false);
                                                                                               lllyDDLRankingType.setVisibility(View.VISIBLE);
                                                                                           } else {
                                                                                               lllyDDLRankingType.setVisibility(View.GONE);
                                                                                           }
                                                                                       }
                                                                                   };

    private RadioGroup.OnCheckedChangeListener onRankingTypeSelectChangeListener   = new RadioGroup.OnCheckedChangeListener() {

                                                                                       @Override
                                                                                       public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                                           // The chosen button's tag is the ranking type id; it
                                                                                           // is copied onto cbRankingType so search() and
                                                                                           // bindData read it from there, and the dropdown
                                                                                           // closes before the list reloads.
                                                                                           RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                                                                                           int ln = Integer.valueOf(radioButton.getTag().toString());
                                                                                           cbRankingType.setChecked(false);
                                                                                           cbRankingType.setText(radioButton.getText());
                                                                                           cbRankingType.setTag(ln);
                                                                                           search();
                                                                                       }
                                                                                   };

    private void onGameClick(Integer gameId, String gameName) {
        // The field, not the checkbox tag, is what search() sends as the game filter and what
        // GameAdapter compares to mark the checked row.
        currentGameId = gameId;
        cbTrainingGame.setChecked(false);
        cbTrainingGame.setText(gameName);
        cbTrainingGame.setTag(gameId);
        search();
    }

    private void onAbilityClick(Integer ablityId) {
        // A fresh adapter is built on every call, and currentAblityId is set before the list
        // draws, so the checked row follows the new id.
        BaseAdapter gameAdapter = new AbilityAdapter(context, ablityList);
        currentAblityId = ablityId;
        lvTrainingAbility.setAdapter(gameAdapter);
        gameAdapter.notifyDataSetChanged();

        // Id 0 is the "all" entry. Instead of listing games, it resets the game filter to 0,
        // restores the default label, closes the dropdown and reloads with the chosen ranking type.
        if (!ablityId.equals(0)) {
            List<Game> gameList = ablityGameMap.get(ablityId);
            lvTrainingGame.setAdapter(new GameAdapter(context, gameList));
            // An ability with an empty game list shows the empty-state image instead of rows.
            ivNoGameData.setVisibility(gameList.size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            cbTrainingGame.setChecked(false);
            cbTrainingGame.setText("训练任务");
            lllyDDLTrainingGame.setVisibility(View.GONE);

            User user = authorizeService.getCurrentUser();
            int currentUserId = Integer.valueOf(user.getId().intValue());
            currentGameId = 0;

            RankingListAdapter adapter = new RankingListAdapter(context, currentUserId);
            lvRanking.setAdapter(adapter, Integer.valueOf(cbRankingType.getTag().toString()), currentGameId, currentUserId);
        }
    }

    /**
     * Each call replaces the list's adapter with a new one, passing the rank type from
     * cbRankingType's tag, the game from currentGameId and the user id; e.g. after choosing a
     * radio button tagged 1 and game 5, the list is set up with (1, 5, userId).
     */
    private void search() {
        User user = authorizeService.getCurrentUser();
        int currentUserId = Integer.valueOf(user.getId().intValue());
        Integer rankType = Integer.valueOf(cbRankingType.getTag().toString());

        RankingListAdapter adapter = new RankingListAdapter(context, currentUserId);
        lvRanking.setAdapter(adapter, rankType, currentGameId, currentUserId);
    }

    /**
     * Rows of the game dropdown, one radio button each; the context argument is not kept and rows
     * inflate with the activity's context.
     */
    private class GameAdapter extends BaseDataAdapter<Game> {
        public GameAdapter(Context context, List<Game> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RadioButton rbButton;
            // A new row stores its radio button as the row's tag, so a recycled row gets it back
            // without a lookup.
            if (convertView == null) {
                convertView = View.inflate(GlobelRankActivity.this.context, R.layout.ranking_game_ddl_item, null);
                rbButton = (RadioButton) convertView.findViewById(R.id.rbRankingDDLItem);
                rbButton.setTag(rbButton);
                convertView.setTag(rbButton);
            } else {
                rbButton = (RadioButton) convertView.getTag();
            }
            final Game item = (Game) getItem(position);
            rbButton.setOnCheckedChangeListener(null);   // a recycled row's earlier listener must not fire on setChecked
            // Checked state comes from currentGameId rather than from the button's previous state,
            // so a recycled row never keeps another game's check.
            rbButton.setChecked(item.getCode().equals(currentGameId));
            rbButton.setText(item.getName());
            // The button's own tag is replaced by the game code; the row's tag still holds the
            // button.
            rbButton.setTag(item.getCode());
            rbButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check acts, not an uncheck; after onGameClick updates currentGameId,
                    // notifyDataSetChanged redraws the rows so the previously checked game clears.
                    if (isChecked) {
                        Integer gameId = (Integer) buttonView.getTag();
                        onGameClick(item.getCode(), item.getName());
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Rows of the ability column; choosing one refreshes the game column through onAbilityClick.
     */
    private class AbilityAdapter extends BaseDataAdapter<Ability> {
        public AbilityAdapter(Context context, List<Ability> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RadioButton rbAbility;
            // A new row sets the tag on the button, not on the row, so a recycled row's own tag
            // may be null; the fallback branch then finds the button again by id.
            if (convertView == null) {
                convertView = View.inflate(GlobelRankActivity.this.context, R.layout.ranking_cgr_ddl_item, null);
                rbAbility = (RadioButton) convertView.findViewById(R.id.rbRankingDDLItem);
                rbAbility.setTag(rbAbility);
            } else {
                rbAbility = (RadioButton) convertView.getTag();
                if (rbAbility == null) {
                    rbAbility = (RadioButton) convertView.findViewById(R.id.rbRankingDDLItem);
                    rbAbility.setTag(rbAbility);
                }
            }
            final Ability item = (Ability) getItem(position);
            rbAbility.setOnCheckedChangeListener(null);   // a recycled row's earlier listener must not fire on setChecked
            // Checked when the ability id equals currentAblityId; e.g. right after
            // showTrainingGame, the ability with id 1 is checked.
            rbAbility.setChecked(item.getId().equals(currentAblityId));
            rbAbility.setText(item.getName());
            rbAbility.setTag(item.getId());
            rbAbility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Integer ablityId = (Integer) buttonView.getTag();
                        // onAbilityClick sets a new adapter on this list, which redraws every row
                        // with the new check state.
                        onAbilityClick(ablityId);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Updates only the pinned row's avatar from the "avatarUrl" extra; ranked rows in the list are
     * left to their adapter.
     */
    private BroadcastReceiver refreshBroadCastReceiver = new BroadcastReceiver() {
                                                         @Override
                                                         public void onReceive(Context context, Intent intent) {
                                                             if ((intent.getAction()).equals("notifyRefresh")) {
                                                                 String url = intent.getStringExtra("avatarUrl");
                                                                 AsyncImageView avatarImg = (AsyncImageView) selfView.findViewById(R.id.avatarImg);
                                                                 avatarImg.setImageUrl(url, true);
                                                             }
                                                         }
                                                     };

    /**
     * Any rank of 3 or less gets size 10 and every other rank 14; unranked entries (rank -1) never
     * reach here because the callback handles them separately.
     */
    private float getTextSize(int rank) {
        if (rank <= 3) {
            return 10;
        } else {
            return 14;
        }
    }

    /**
     * Medal image for ranks 1, 2 and 3; any other rank gives null.
     */
    private Drawable getRankDrawable(int rank) {
        Drawable drawable = null;
        switch (rank) {
            case 1:
                drawable = getResources().getDrawable(R.drawable.ic_ranking_golden);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.ic_ranking_silver);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.ic_ranking_copper);
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * Returns the colour resource for first, second or third place for ranks 1 to 3 and the normal
     * colour for any other rank, including 0.
     */
    private int getTextColor(int rank) {
        int color = 0;
        switch (rank) {
            case 1:
                color = getResources().getColor(R.color.color_ranking_goldren);
                break;
            case 2:
                color = getResources().getColor(R.color.color_ranking_sliver);
                break;
            case 3:
                color = getResources().getColor(R.color.color_ranking_cooper);
                break;
            default:
                color = getResources().getColor(R.color.color_ranking_normal);
                break;
        }
        return color;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate so it does not outlive the activity.
        unregisterReceiver(refreshBroadCastReceiver);
    }
}
