// Job (a member's weekly plan): from the me tab, the parent opens the child's plan and edits the day's
// time window (PlanTrainingTwoActivity), daily duration (TrianingPlanDurationActivity) and games
// (TrianingGameActivity); each is saved to the server and shown again when the plan is opened anew.
package com.fentera.androidapp.views.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.authorize.PlanTrainingTwoActivity;
import com.fentera.androidapp.widget.addressSelector.widget.WheelView;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Each test signs in as Dad and opens the plan of Kid, member position 1 on the me tab. The first
 * two tests also set VIP level 2 and give Kid an own solution; the last two tests each leave one
 * of these out.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void editChildsPlanWindowDurationAndGames() throws Exception {
        Family f = Family.create(server);
        server.get().setVipLevel(f.accountId, 2);
        f.ownSolution(f.childId, "周末方案");
        HomeActivity home = f.signIn("Dad");
        TrainingPlanActivity plan = Family.planOf(home, 1, "Kid");
        assertEquals("周末方案", text(plan, R.id.textCaption));
        assertEquals("16:00-21:00", text(plan, R.id.tvTrainingDuration));
        assertEquals("30分钟", text(plan, R.id.tvTrainingTime));

        Family.page(plan).findViewById(R.id.rllyTraingDuration).performClick();
        // Family.returned uses the request code kept here to hand the child screen's result to
        // plan, because a screen built this way gets no result otherwise.
        ShadowActivity.IntentForResult started = Family.launched(plan);
        PlanTrainingTwoActivity window = Family.open(PlanTrainingTwoActivity.class, started.intent);
        // The hour wheel's item index is the hour itself. Items 18 and 20 give 18:00-20:00, and
        // the minutes stay at 00.
        pick(window, R.id.rllyStartTime, 18);
        pick(window, R.id.rllyEndTime, 20);
        window.findViewById(R.id.rllySave).performClick();
        Family.returned(window, plan, started);
        assertEquals("18:00-20:00", text(plan, R.id.tvTrainingDuration));

        Family.page(plan).findViewById(R.id.rllyTraingTime).performClick();
        started = Family.launched(plan);
        TrianingPlanDurationActivity duration = Family.open(TrianingPlanDurationActivity.class, started.intent);
        // The bar runs 0-120 and shows one more than its progress, so 44 reads 45 and is saved as
        // 45分钟.
        assertEquals(120, ((SeekBar) duration.findViewById(R.id.sbDuration)).getMax());
        ((SeekBar) duration.findViewById(R.id.sbDuration)).setProgress(44);
        assertEquals("45", text(duration, R.id.tvCurrentMinites));
        // Family.back taps the screen's 返回 control, and the duration is saved before the screen
        // finishes.
        Family.back(duration, plan, started);
        assertEquals("45分钟", text(plan, R.id.tvTrainingTime));

        Family.page(plan).findViewById(R.id.rllyControllGame).performClick();
        started = Family.launched(plan);
        TrianingGameActivity games = Family.open(TrianingGameActivity.class, started.intent);
        ListView list = games.findViewById(R.id.lvGame);
        Family.layout(list);
        // 打地鼠 starts ticked in the own solution. Ticking 数独 may open a dialog, so going back waits
        // until none is showing.
        assertTrue(((CheckBox) Family.row(list, R.id.tvGameName, "打地鼠").findViewById(R.id.cbChoice)).isChecked());
        Family.row(list, R.id.tvGameName, "数独").findViewById(R.id.cbChoice).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Family.back(games, plan, started);
        // The new game joins the two the solution already had, 记忆翻牌 and 打地鼠, and appears between
        // them.
        assertEquals(Arrays.asList("记忆翻牌", "数独", "打地鼠"), Family.texts(Family.page(plan).findViewById(R.id.lyTrainingGameList), R.id.tvGameName));

        // Opening the plan anew from Home shows it as loaded again, so all three edits must have
        // been saved to the server.
        TrainingPlanActivity again = Family.planOf(home, 1, "Kid");
        assertEquals("18:00-20:00", text(again, R.id.tvTrainingDuration));
        assertEquals("45分钟", text(again, R.id.tvTrainingTime));
        assertEquals(Arrays.asList("记忆翻牌", "数独", "打地鼠"), Family.texts(Family.page(again).findViewById(R.id.lyTrainingGameList), R.id.tvGameName));
    }

    @Test
    public void cancelledWindowIsNotShownAndTheBackKeyKeepsSavedGames() throws Exception {
        Family f = Family.create(server);
        server.get().setVipLevel(f.accountId, 2);
        f.ownSolution(f.childId, "周末方案");
        TrainingPlanActivity plan = Family.planOf(f.signIn("Dad"), 1, "Kid");
        Family.page(plan).findViewById(R.id.rllyTraingDuration).performClick();
        ShadowActivity.IntentForResult started = Family.launched(plan);
        PlanTrainingTwoActivity window = Family.open(PlanTrainingTwoActivity.class, started.intent);
        pick(window, R.id.rllyStartTime, 18);
        Family.backKey(window);
        // Leaving by the Back key after changing the hour asks whether to save. Declining finishes
        // with nothing saved, so the window stays 16:00-21:00.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelText).performClick();   // "是否保存？" no
        Family.returned(window, plan, started);
        assertEquals("16:00-21:00", text(plan, R.id.tvTrainingDuration));

        Family.page(plan).findViewById(R.id.rllyControllGame).performClick();
        started = Family.launched(plan);
        TrianingGameActivity games = Family.open(TrianingGameActivity.class, started.intent);
        ListView list = games.findViewById(R.id.lvGame);
        Family.layout(list);
        // Unticking 打地鼠 is kept even though the screen is left by the Back key, so the plan shows
        // only 记忆翻牌.
        Family.row(list, R.id.tvGameName, "打地鼠").findViewById(R.id.cbChoice).performClick();
        ServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Family.backKey(games);
        Family.returned(games, plan, started);
        assertEquals(Arrays.asList("记忆翻牌"), Family.texts(Family.page(plan).findViewById(R.id.lyTrainingGameList), R.id.tvGameName));
    }

    @Test
    public void aFreeAccountIsSentToVipUpgrade() throws Exception {
        Family f = Family.create(server);
        TrainingPlanActivity plan = Family.planOf(f.signIn("Dad"), 1, "Kid");
        Family.page(plan).findViewById(R.id.rllyTraingTime).performClick();
        // A free account's tap on the duration row gets this alert instead of the duration screen.
        // OK then starts a screen with flag 2.
        assertEquals("用户vip等级不够", Family.alert());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(2, Family.launched(plan).intent.getIntExtra("flag", 0));   // VIPUpgradeActivity
    }

    @Test
    public void aSystemSolutionStaysAsItIs() throws Exception {
        Family f = Family.create(server);
        server.get().setVipLevel(f.accountId, 2);
        TrainingPlanActivity plan = Family.planOf(f.signIn("Dad"), 1, "Kid");
        Family.page(plan).findViewById(R.id.rllyControllGame).performClick();
        // Without ownSolution, Kid keeps the system solution, whose games cannot be edited. The
        // alert shows, no screen is started, and launched returns null.
        assertEquals("该方案是系统方案", Family.alert());
        assertEquals(null, Family.launched(plan));
    }

    /** Opens the time dialog of this row, turns its hour wheel and confirms. */
    private static void pick(PlanTrainingTwoActivity window, int row, int hour) {
        window.findViewById(row).performClick();
        // The latest dialog is the time picker that the row's click just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wvHours)).setCurrentItem(hour);
        d.findViewById(R.id.rllySure).performClick();
    }

    /** The text of a view on the screen, on its shown (loaded) day page if the pages have one. */
    static String text(android.app.Activity a, int id) {
        // The loaded day page is searched first. Ids outside it, and screens without day pages,
        // are found on the activity.
        TextView t = Family.page(a).findViewById(id);
        return (t != null ? t : (TextView) a.findViewById(id)).getText().toString();
    }
}
