// Job (more games by ability): the training tab's "more games" link under a plan that allows other games
// opens every game, and the ability filter (TitlePopup) narrows them to one ability.
package com.fentera.androidapp.views.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void moreGamesFilteredByAbility() throws Exception {
        Family f = Family.create(server);
        // With enableMore:1 in the plan, the game row shows its more link.
        f.plan(f.parentId, "{startTime:'00:00',endTime:'23:59',duration:30,enableMore:1,games:[101]}");
        HomeActivity home = f.signIn("Dad");
        View more = Family.row(Family.tab(home), R.id.txtName, "记忆翻牌").findViewById(R.id.btnMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        MoreTrainingGameActivity m = Family.open(MoreTrainingGameActivity.class, Family.launched(home).intent);
        ListView games = m.findViewById(R.id.lvMoreGame);
        // The list is filled from the server, so the wait ends once all five games are in.
        ServerRule.await(() -> games.getAdapter().getCount() == 5);

        m.findViewById(R.id.imAblityGameController).performClick();
        // TitlePopup shows as a PopupWindow. Its ListView is found in the latest one's content and
        // laid out so it has rows to read.
        ListView abilities = Family.find(shadowOf(m.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        Family.layout(abilities);
        assertEquals(Arrays.asList("所有游戏", "记忆力", "注意力", "思维力", "反应力", "自控力"), Family.texts(abilities, 0));
        // Position 2 is 注意力, per the list just read (0 所有游戏, 1 记忆力, 2 注意力). Only 找不同 is left after
        // filtering.
        abilities.performItemClick(abilities.getChildAt(2), 2, 2);
        Family.layout(games);
        assertEquals(Arrays.asList("找不同"), Family.texts(games, R.id.txtName));
    }
}
