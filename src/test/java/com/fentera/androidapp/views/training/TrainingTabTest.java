// Job (training tab): after sign-in, Home's training tab lists today's games of the member's plan and
// the minutes left; then the rules it rests on (self-training, the time window, an empty plan).
package com.fentera.androidapp.views.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Runs under Robolectric, so HomeActivity, its tabs and the main looper are simulated in the JVM.
 * Each test builds its own family and training plan before signing in, because the tab reads the
 * plan only once the member is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingTabTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own
     * ServerRule; the tests reach the server through server.get().
     */
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void showsTodaysPlanGamesAndMinutesLeft() throws Exception {
        Family f = Family.create(server);
        // The 00:00 to 23:59 window makes the test pass at any time of day. enableMore:0 is the
        // plan setting that the btnMore check at the end relies on.
        f.plan(f.parentId, "{startTime:'00:00',endTime:'23:59',duration:30,enableMore:0,games:[401,101]}");
        // Records a game on the parent with 12 as its last argument. With a duration of 30, the
        // tab must show 30 − 12 = 18 minutes left, which the taskDesTv check expects.
        server.get().recordGame(f.parentId, 101, 80, 12);
        ListView list = Family.tab(f.signIn("Dad"));
        assertEquals(Arrays.asList("记忆翻牌", "打地鼠"), Family.texts(list, R.id.txtName));
        assertEquals(Arrays.asList("训练剩余时间:18分钟"), Family.texts(list, R.id.taskDesTv));
        // The start button shows only while the current time is inside the window and time is
        // left.
        assertEquals(View.VISIBLE, list.findViewById(R.id.trainingBtn).getVisibility());
        assertTrue(Family.texts(list, R.id.btnMore).isEmpty());   // the plan allows no other games
    }

    @Test
    public void selfTrainingListsEveryGameWithoutTimeHeader() throws Exception {
        Family f = Family.create(server);
        f.plan(f.childId, "{startTime:'00:00',endTime:'23:59',duration:30,selfTraining:1,games:[101]}");
        ListView list = Family.tab(f.signIn("Kid"));   // the member signed in trains by the member's own plan
        // With selfTraining:1 the tab lists 5 games although the plan names only game 101, so in
        // this mode the rows do not come from the plan's games.
        assertEquals(5, Family.texts(list, R.id.txtName).size());
        // In self-training mode the header row with the remaining time is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.taskDes).getVisibility());
    }

    @Test
    public void outsideTheWindowSaysNotInTrainingTimeUntilTheWindowOpens() throws Exception {
        Family f = Family.create(server);
        // Picks a one-hour window in the other half of the day from now, so the current time falls
        // outside it. At 09:30, "09:30".compareTo("12:00") < 0 gives 22:00 to 23:00. At 15:00 it
        // gives 00:00 to 01:00. Comparing strings works only because "HH:mm" is zero-padded and
        // always five characters long.
        String[] w = now().compareTo("12:00") < 0 ? new String[]{"22:00", "23:00"} : new String[]{"00:00", "01:00"};
        f.plan(f.parentId, "{startTime:'" + w[0] + "',endTime:'" + w[1] + "',duration:30,games:[101]}");
        HomeActivity home = f.signIn("Dad");
        ListView list = Family.tab(home);
        // Outside the window, the message shows both bounds joined by "~".
        assertEquals(Arrays.asList("不在训练时间内，训练时间：" + w[0] + "~" + w[1]), Family.texts(list, R.id.taskDesTv));
        // Outside the window there is no start button.
        assertEquals(View.GONE, list.findViewById(R.id.trainingBtn).getVisibility());

        // the window starts this minute (both bounds count): back on the tab, training can start
        f.plan(f.parentId, "{startTime:'" + now() + "',endTime:'23:59',duration:30,games:[101]}");
        // Leaving for the test tab and coming back makes the training tab load the plan again. The
        // test keeps reading the ListView it got earlier, so the tab must refresh that same view.
        home.findViewById(R.id.main_fragment_test).performClick();
        home.findViewById(R.id.main_fragment_training).performClick();
        // Polls until the reload lands, when the header text has changed from the outside-window
        // message to the remaining-time one.
        ServerRule.await(() -> Family.texts(list, R.id.taskDesTv).get(0).startsWith("训练剩余时间"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.trainingBtn).getVisibility());
    }

    @Test
    public void startTrainingWithNoGameInThePlanDoesNothing() throws Exception {
        Family f = Family.create(server);
        f.plan(f.parentId, "{startTime:'00:00',endTime:'23:59',duration:30,games:[]}");
        ListView list = Family.tab(f.signIn("Dad"));
        // Clears the dialogs recorded so far, so the null check afterwards can see only a dialog
        // that the click itself opens.
        ShadowDialog.reset();
        list.findViewById(R.id.trainingBtn).performClick();
        // With an empty games array, the start button is still there, but clicking it must add no
        // rows and open no dialog.
        assertTrue(Family.texts(list, R.id.txtName).isEmpty());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * The current time as zero-padded "HH:mm" in the default time zone, the same form as the
     * plan's startTime and endTime. Each call reads the clock anew, so two calls in one test can
     * differ if the minute turns.
     */
    private static String now() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }
}
