// Job (solutions): from a member's plan the parent opens the solutions, creates a named own solution
// (SolutionAddActivity and the three plan steps), chooses it, and the plan shows it; then the rules: only
// own, unused solutions can be deleted, tapping an own solution edits that one, a free account may not add,
// a time changed on the system solution is saved as a named new plan that the time screen then edits.
package com.fentera.androidapp.views.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.authorize.PlanTrainingOneActivity;
import com.fentera.androidapp.views.authorize.PlanTrainingThreeActivity;
import com.fentera.androidapp.views.authorize.PlanTrainingTwoActivity;
import com.fentera.api.json.training.UserPlanJson;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Takes a parent through a child's training-plan solutions. The path runs from the plan screen's
 * caption to the solutions list, through the add screen and three plan steps, and back using the
 * result intents Robolectric recorded. solutions() fills home, plan and started, and the tests
 * later use them to hand the choice back to the plan screen and the plan back to home, so it must
 * run before any step that reads them. Setup goes through Family and the rule's server. Results
 * are checked on screen and, independently, by asking the server for a day's plan through
 * NewTrainingRequest.getPlan.
 */
@RunWith(RobolectricTestRunner.class)
public class SolutionTest {
    @Rule public ServerRule server = new ServerRule();
    /**
     * Set by solutions() after signing in; at the end it is where the member's plan name is read.
     */
    private HomeActivity home;
    /**
     * The plan screen that opened the solutions list; the list's result is delivered back to it.
     */
    private TrainingPlanActivity plan;
    /**
     * The start-for-result that the plan screen made; its intent builds the solutions list and
     * routes the list's result back to plan.
     */
    private ShadowActivity.IntentForResult started;

    @Test
    public void createANamedSolutionAndChooseIt() throws Exception {
        Family f = Family.create(server);
        // VIP level 2 on the account allows an own solution; the free-account test skips this and
        // gets refused.
        server.get().setVipLevel(f.accountId, 2);
        // The controller is kept, not just the activity, so the add flow's returned intent can be
        // delivered with newIntent.
        ActivityController<EditTrianingPlanActivity> edit = solutions(f);
        ListView list = edit.get().findViewById(R.id.lvPlanList);
        // The intent from add() reaches the still-open list as a new intent; after that the own
        // solution is listed above the system one.
        edit.newIntent(add(edit.get(), "周末方案"));
        Family.layout(list);
        assertEquals(Arrays.asList("周末方案", "每日基础训练"), Family.texts(list, R.id.tvPlanName));

        // Ticking the row's choice box sends the choice; the await waits until the latest dialog
        // has closed.
        Family.row(list, R.id.tvPlanName, "周末方案").findViewById(R.id.cbChoice).performClick();
        ServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Family.backKey(edit.get());   // the device's Back key returns the choice as the screen's own back does
        // Passes the list's result to plan as the answer to the request recorded in started.
        Family.returned(edit.get(), plan, started);
        ServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("周末方案", PlanTest.text(plan, R.id.textCaption));
        // These values are the ones the three steps in add() leave in place.
        assertEquals("16:00-21:00", PlanTest.text(plan, R.id.tvTrainingDuration));
        assertEquals("30分钟", PlanTest.text(plan, R.id.tvTrainingTime));
        // Returning to home with Family.planLaunch lets the me tab re-read the plan, and the
        // child's row must now name the new solution.
        Family.back(plan, home, Family.planLaunch);   // the me tab names the member's plan
        assertEquals("周末方案", ((TextView) Family.row(home.findViewById(R.id.vpUcenter), R.id.tvNick, "Kid").findViewById(R.id.tvPlan)).getText().toString());
    }

    @Test
    public void deleteOnlyOwnUnusedSolutionsAndEditTheTappedOne() throws Exception {
        Family f = Family.create(server);
        server.get().setVipLevel(f.accountId, 2);
        // Two own solutions; the last one created ends up as the solution in use, which is why
        // deleting it is refused below and why it is still the default at the end.
        f.ownSolution(f.childId, "假期方案");
        f.ownSolution(f.childId, "周末方案");
        EditTrianingPlanActivity solutions = solutions(f).get();
        ListView list = solutions.findViewById(R.id.lvPlanList);
        Family.layout(list);
        // Long-pressing the system solution and the solution in use must each produce its own
        // refusal message.
        for (String[] refused : new String[][]{{"每日基础训练", "您不能删除系统方案！"}, {"周末方案", "当前方案不能删除！"}}) {
            Family.row(list, R.id.tvPlanName, refused[0]).findViewById(R.id.rllyItem).performLongClick();
            assertEquals(refused[1], Family.alert());
        }

        // Tapping an own, unused row opens the plan editor on that solution, shown by its caption
        // once the editor's page has loaded.
        Family.row(list, R.id.tvPlanName, "假期方案").findViewById(R.id.rllyItem).performClick();
        TrainingPlanActivity edit = Family.open(TrainingPlanActivity.class, Family.next(solutions));
        ServerRule.await(() -> Family.page(edit) != edit.getWindow().getDecorView());
        assertEquals("假期方案", PlanTest.text(edit, R.id.textCaption));

        // The unused own solution can be deleted after confirming with btnSure; success shows as a
        // toast.
        Family.row(list, R.id.tvPlanName, "假期方案").findViewById(R.id.rllyItem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        ServerRule.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Family.layout(list);
        assertEquals(Arrays.asList("周末方案", "每日基础训练"), Family.texts(list, R.id.tvPlanName));
        // Answer collects the callback's reply, and await blocks until it arrives.
        ServerRule.Answer<UserPlanJson> day = new ServerRule.Answer<>();
        new NewTrainingRequest(RuntimeEnvironment.getApplication()).getPlan(f.token, f.parentId, f.childId, 1, day);
        UserPlanResult p = day.await().result.getResult();
        assertEquals("周末方案", p.getNameById(p.getDefaultDetailId()));
        // Two solutions are left, the own one in use and the system one, and the one in use is
        // still the default.
        assertEquals(2, p.getDetails().size());
    }

    @Test
    public void freeAccountMayNotAddASolution() throws Exception {
        Family f = Family.create(server);
        EditTrianingPlanActivity edit = solutions(f).get();
        // Without a VIP level, add() ends at an alert, so no intent comes back and the alert
        // carries the refusal.
        Intent none = add(edit, "周末方案");
        assertEquals(null, none);
        assertEquals("免费用户不能自定义训练方案，请升级VIP", Family.alert());
    }

    @Test
    public void aTimeChangedOnTheSystemSolutionStaysOnTheNewPlan() throws Exception {
        Family f = Family.create(server);
        server.get().setVipLevel(f.accountId, 2);
        f.signIn("Dad");
        ServerRule.Answer<UserPlanJson> day = new ServerRule.Answer<>();
        new NewTrainingRequest(RuntimeEnvironment.getApplication()).getPlan(f.token, f.parentId, f.childId, 3, day);
        UserPlanResult p = day.await().result.getResult();
        // Builds the time screen directly with the extras it needs: the fetched plan, its default
        // solution, the child and the day index 3.
        TrainingPlanTimeActivity time = Robolectric.buildActivity(TrainingPlanTimeActivity.class, new Intent().putExtra("userPlan", p)
                .putExtra("solutionId", p.getDefaultDetailId()).putExtra("targetId", f.childId).putExtra("week", 3)).setup().get();
        ((RadioButton) time.findViewById(R.id.rbTimeMorning)).setChecked(true);   // asks a name for the new plan
        // Choosing a new time on the system solution opens a dialog asking a name for the new
        // plan; the latest dialog is that prompt.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.editInfo)).setText("上午方案");
        name.findViewById(R.id.btnSure).performClick();
        // Waits until a newer dialog than the name prompt has appeared and then closed, meaning
        // the save has been answered.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != name && !ShadowDialog.getLatestDialog().isShowing());
        time.onBackPressed();
        // Back puts the saved plan's id in the result intent; 0 means the extra is missing.
        int bound = shadowOf(time).getResultIntent().getIntExtra("solutionId", 0);
        day = new ServerRule.Answer<>();
        new NewTrainingRequest(RuntimeEnvironment.getApplication()).getPlan(f.token, f.parentId, f.childId, 3, day);
        // The server's plan for the same day must give that id the name typed in the prompt.
        assertEquals("上午方案", day.await().result.getResult().getNameById(bound));
    }

    /** Signs in as the parent and opens the child's solutions from the plan caption. */
    private ActivityController<EditTrianingPlanActivity> solutions(Family f) throws Exception {
        home = f.signIn("Dad");
        plan = Family.planOf(home, 1, "Kid");
        Family.tap(plan.findViewById(R.id.textCaption));
        // Building the list from the very intent the plan screen started carries over every extra
        // the plan passed.
        started = Family.launched(plan);
        return Robolectric.buildActivity(EditTrianingPlanActivity.class, started.intent).setup();
    }

    /** Adds a named solution through its steps (every ability, 16:00-21:00, 30 minutes); the intent back to the solutions, or null. */
    private static Intent add(EditTrianingPlanActivity edit, String name) throws Exception {
        Family.tap(edit.findViewById(R.id.rllySelfAdd));
        // Family.next takes the intent the previous screen started, and open builds the named
        // screen from it; each step hands over to the next this way.
        SolutionAddActivity add = Family.open(SolutionAddActivity.class, Family.next(edit));
        ((EditText) add.findViewById(R.id.edtSolutionName)).setText(name);
        Family.tap(add.findViewById(R.id.tvNext));
        Activity step = Family.open(PlanTrainingOneActivity.class, Family.next(add));
        Family.tap(step.findViewById(R.id.btnNext));
        step = Family.open(PlanTrainingTwoActivity.class, Family.next(step));
        Family.tap(step.findViewById(R.id.btnNext));
        step = Family.open(PlanTrainingThreeActivity.class, Family.next(step));
        Family.tap(step.findViewById(R.id.btnNext));
        Activity last = step;
        // A VIP run ends with the last step starting a screen for its result; a refused run ends
        // with an alert that has a message view. The await accepts either outcome.
        ServerRule.await(() -> shadowOf(last).peekNextStartedActivityForResult() != null || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        ShadowActivity.IntentForResult back = Family.launched(last);
        // With no start recorded, the refused case returns null.
        return back == null ? null : back.intent;
    }
}
