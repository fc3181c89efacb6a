// Job: the global ranking (GlobelRankActivity, RankingRefreshListView) opened from the friends tab: pages of
// 20 loaded as the list is pulled, the member's own rank pinned below, filters by game and by ranking type.
package com.fentera.androidapp.views.frends;

import static com.fentera.androidapp.views.frends.Frends.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.widget.RankingRefreshListView;
import com.fentera.api.json.user.UserJson;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on Robolectric with a fixed data set: 22 ranked players, so the first page of 20 leaves
 * exactly 2 for the next pull.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")   // a screen tall enough to show a whole page: its end can be pulled
public class GlobelRankTest {
    @Rule public ServerRule server = new ServerRule();
    private HomeActivity home;
    private Activity rank;
    private ListView list;

    /** Anna (105 points in game 201) and 21 players (10..210 points in game 101); Anna opens the ranking. */
    private void open() throws Exception {
        UserJson anna = signUp(server, "13800000100", "Anna");
        server.get().recordGame(id(anna), 201, 105, 5);
        // The number is padded to two digits, so k=1 gives "13800000101" and k=21 gives
        // "13800000121". P21 scores 210 and P1 scores 10. Anna's 105 falls between P10 (100) and
        // P11 (110), so 11 players rank above her.
        for (int k = 1; k <= 21; k++) server.get().recordGame(id(signUp(server, "138000001" + (k < 10 ? "0" : "") + k, "P" + k)), 101, 10 * k, 5);
        home = home("13800000100");
        home.findViewById(R.id.main_fragment_frends).performClick();
        until(() -> home.findViewById(R.id.lvFrends) != null);
        Frends.row(home.findViewById(R.id.lvFrends), 0).findViewById(R.id.rlllyGlobleRank).performClick();
        rank = Robolectric.buildActivity(GlobelRankActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = ((RankingRefreshListView) rank.findViewById(R.id.lvRanking)).getRefreshableView();
        // The first page holds 20 of the 22 ranked players.
        until(() -> rows() == 20);
    }

    /** Ranked rows (the list also holds the pull-to-refresh header and footer). */
    private int rows() { return list.getAdapter().getCount() - 2; }

    private String row(int position) {
        // Position 0 of the list is the pull-to-refresh header, so ranked row n sits at n+1.
        View r = Frends.row(list, position + 1);
        return text(r, R.id.textRankNum) + " " + text(r, R.id.txtNickName) + " " + text(r, R.id.txtAllScore);
    }

    private String self() {
        View s = rank.findViewById(R.id.self);
        return text(s, R.id.textRankNum) + " " + text(s, R.id.tvSlefNick) + " " + text(s, R.id.txtAllScore);
    }

    @Test
    public void pagesLoadAsTheListIsPulledAndTheOwnRankIsPinned() throws Exception {
        open();
        assertEquals("1 P21 210", row(0));
        // Rank 12 because P11 to P21 outscore her. The pinned row must show the same rank as her
        // list row.
        assertEquals("12 Anna 105", row(11));
        assertEquals("12 Anna 105", self());

        // This pull brings the last 2 of 22, ending with P1 at 10 points.
        pull(rank.findViewById(R.id.lvRanking), true);
        until(() -> rows() == 22);
        assertEquals("22 P1 10", row(21));

        // A further pull finds nothing: the count stays at 22 and the "no more data" toast
        // appears.
        pull(rank.findViewById(R.id.lvRanking), false);
        until(() -> "没有更多数据可以显示".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, rows());
        rank.findViewById(R.id.btn_gotop).performClick();                // back to the first page
        until(() -> rows() == 20);
    }

    private void choose(int listId, int position) {
        Frends.row(rank.findViewById(listId), position).findViewById(R.id.rbRankingDDLItem).performClick();
    }

    @Test
    public void filtersByGameAndByTypeAndAllTasksKeepsTheType() throws Exception {
        open();
        rank.findViewById(R.id.cbTrainingGame).performClick();
        ListView abilities = rank.findViewById(R.id.lvTrainingAbility);
        until(() -> abilities.getChildCount() > 0);                      // a frame drawn: the list lays out and recycles rows
        assertEquals(6, abilities.getAdapter().getCount());            // "全部任务" and the five abilities
        choose(R.id.lvTrainingAbility, 2);                               // 注意力
        choose(R.id.lvTrainingGame, 0);                                  // its game 找不同
        // Anna alone recorded game 201, so with this filter she is first both in the list and in
        // her pinned row.
        until(() -> rows() > 0 && row(0).equals("1 Anna 105") && self().equals("1 Anna 105"));

        rank.findViewById(R.id.cbRankingType).performClick();
        rank.findViewById(R.id.rbRankingTypeFGroup).performClick();     // Anna's family group: Anna alone
        until(() -> rows() == 1);

        rank.findViewById(R.id.cbTrainingGame).performClick();
        choose(R.id.lvTrainingAbility, 0);                               // all tasks, still the family ranking
        until(() -> ((TextView) rank.findViewById(R.id.cbTrainingGame)).getText().toString().equals("训练任务"));
        // Switching back to all tasks must not reset the ranking type: the family group still
        // yields Anna alone.
        until(() -> rows() == 1 && row(0).equals("1 Anna 105"));

        // a second visit lists the abilities once more, without a second "全部任务"
        Activity again = Robolectric.buildActivity(GlobelRankActivity.class).setup().get();
        // The ability list must not gain a second "全部任务" entry across visits, so the count stays
        // 6.
        again.findViewById(R.id.cbTrainingGame).performClick();
        assertEquals(6, ((ListView) again.findViewById(R.id.lvTrainingAbility)).getAdapter().getCount());
    }
}
