// Job: a member's growth log (DevelopmentHistoryActivity, from the me tab): games and tests, newest first,
// more on pulling up, new ones on pulling down.
package com.fentera.androidapp.views.ucenter;

import static com.fentera.androidapp.views.ucenter.Me.*;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.widget.MyListViewPullDownAndUp;
import com.fentera.api.json.training.TrainingRecord;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrowthLogTest {
    @Rule public ServerRule server = new ServerRule();
    /**
     * The one phone number each test signs up and signs in with.
     */
    private static final String PHONE = "13800138000";

    /**
     * The user id from signUp, kept so a test can record more games for the same user while the
     * log is open.
     */
    private int me;

    /**
     * Signs up a new user and records the given number of games of 101 with scores 10, 11, and so
     * on, so later games score higher. It records them before signing in, so the log's first load
     * already sees them. It then opens the log from the me tab and settles. With games = 12, the
     * scores run from 10 to 21, and 21 is the newest.
     */
    private DevelopmentHistoryActivity log(int games) throws Exception {
        me = signUp(server, PHONE);
        for (int i = 0; i < games; i++) server.get().recordGame(me, 101, 10 + i, 1);
        signIn(PHONE);
        HomeActivity home = meTab();
        // lllyTraing on the me-tab page showing now is what starts the growth log.
        page(home).findViewById(R.id.lllyTraing).performClick();
        DevelopmentHistoryActivity log = open(home, DevelopmentHistoryActivity.class);
        settle();
        return log;
    }

    private static ListAdapter rows(DevelopmentHistoryActivity log) {
        // The pull widget wraps its adapter in a HeaderViewListAdapter. Unwrapping it gives only
        // the data rows, so counts and positions leave out its header and footer rows.
        return ((HeaderViewListAdapter) ((ListView) log.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
    }

    private static String title(DevelopmentHistoryActivity log, int i) {
        ListView list = (ListView) log.findViewById(R.id.listView);
        // Builds row i's view straight from the adapter, so any row can be read, whether or not
        // the list has laid it out.
        return text(rows(log).getView(i, null, list), R.id.tvTitle);
    }

    /** A finger drag on the list: down at fromY, up at toY. */
    private static void drag(ListView list, float fromY, float toY) {
        // Both events share down time t, and the up is stamped 100 ms later. No move events are
        // sent, only the down and the up.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pagesOfGamesNewestFirstMoreOnPullingUp() throws Exception {
        DevelopmentHistoryActivity log = log(12);
        assertEquals("Dad的成长日志", text(log, R.id.txtCaption));
        // The first page holds 10 of the 12 games.
        assertEquals(10, rows(log).getCount());
        assertEquals("已训练:记忆翻牌", title(log, 0));
        // Newest first: row 0 is the last game recorded, with score 10 + 11 = 21.
        assertEquals(21, ((TrainingRecord.Record) rows(log).getItem(0)).getScore());
        ListView list = (ListView) log.findViewById(R.id.listView);
        long at = ((TrainingRecord.Record) rows(log).getItem(0)).getCreateTime().longValue();
        // The time label is rebuilt from the record's own createTime, as the 今天 prefix plus HH:mm
        // in the default zone, so the check holds at any hour of the day.
        assertEquals("今天 " + new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(at)),
                text(rows(log).getView(0, null, list), R.id.tvTime));
        // Scrolls to the last row before dragging, so the drag happens at the bottom of the list.
        list.setSelection(list.getCount() - 1);
        idle();
        // The finger moves up from y 400 to y 100, a pull up that loads the next page.
        drag(list, 400, 100);
        settle();
        // 10 + 2 = 12 rows. Row 11 is the oldest game, with score 10 + 0 = 10.
        assertEquals(12, rows(log).getCount());
        assertEquals(10, ((TrainingRecord.Record) rows(log).getItem(11)).getScore());
    }

    @Test
    public void newOnPullingDownAndAShortLogPaddedToFiveRows() throws Exception {
        DevelopmentHistoryActivity log = log(3);
        // Only 3 games, yet there are 5 rows, because a short log is padded.
        assertEquals(5, rows(log).getCount());
        // A short pause so the new game's createTime comes after the earlier ones and the game
        // sorts first.
        Thread.sleep(5);
        server.get().recordGame(me, 201, 99, 3);
        ListView list = (ListView) log.findViewById(R.id.listView);
        // the pull widget's own gesture wants its 0-high top row in view, which Robolectric's layout never shows
        ((MyListViewPullDownAndUp.RefreshListener) field(list, "refreshListener")).pullDownRefresh();
        settle();
        // There are four games now, still padded to five rows.
        assertEquals(5, rows(log).getCount());
        // The game just recorded, 201, heads the list after the refresh.
        assertEquals("已训练:找不同", title(log, 0));
    }
}
