// Job: Home - the daily mood dialog records the mood once a day, the four tabs show their fragments, the side
// menu's entries open their screens, the screen hears its broadcasts however it was opened.
package com.fentera.androidapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.EmoticonDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.dao.DictionaryDao;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * Drives the home screen under Robolectric against the rule's server. It covers four behaviours: a
 * mood dialog whose choice reaches the server and that comes back only once the stored update time
 * falls on an earlier day; four tab buttons that each show and fill their fragment container;
 * side-menu rows that each start a named screen; and broadcasts handled by a home opened on the
 * store page. Each test builds its screens through the Ui helpers from server.get(), so whatever
 * that server holds is what the screens load. Dialog checks read ShadowDialog's list of shown
 * dialogs, which keeps every dialog shown during the test.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    /**
     * Gives each test its own server through get(); the tests also read back through it what the
     * screen sent, such as the recorded mood.
     */
    @Rule public ServerRule server = new ServerRule();

    /**
     * Counts every mood dialog shown so far in the test, closed ones included, so the count can
     * only rise. A later home screen that asks nothing leaves it unchanged.
     */
    private static long moodDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof EmoticonDialog).count();
    }

    @Test
    public void moodTabsAndMenu() throws Exception {
        Activity home = Ui.home(server.get());
        assertEquals(1, moodDialogs());
        // Only one mood dialog exists at this point, as the assert above checks, so findFirst is
        // the dialog of the first home screen.
        Dialog mood = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof EmoticonDialog).findFirst().get();
        ((RadioGroup) mood.findViewById(R.id.rg_emoticon_group)).getChildAt(2).performClick();   // 3: the animation's end submits
        // Three seconds on the main looper let the option's animation finish, and that is what
        // sends the choice. The await then polls until the reply has closed the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ServerRule.await(() -> !mood.isShowing());
        // Moods are kept per user on the server, so the value is read back under the id of the
        // signed-in user.
        int dad = AuthorizeServiceImpl.getInstance(home).getCurrentUser().getId();
        assertEquals(3, server.get().mood(dad));
        Ui.open(HomeActivity.class);                                    // once a day
        // The second home screen showed no new dialog, so the running total is still 1.
        assertEquals(1, moodDialogs());
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The update time is stored as a millisecond string in the local dictionary; pushing it
        // back a year makes the next home screen ask again, so the total becomes 2.
        new DictionaryDao(home).setValue("MOOD_UPDATE_TIME", lastYear.getTimeInMillis() + "");
        Ui.open(HomeActivity.class);                                    // a year ago is another day
        assertEquals(2, moodDialogs());

        // Each pair is a tab button and the container it must make visible; after the click, the
        // container must also hold a fragment.
        int[][] tabs = {{R.id.main_fragment_training, R.id.fmTraining}, {R.id.main_fragment_test, R.id.fmTests},
                {R.id.main_fragment_frends, R.id.fmFrends}, {R.id.main_fragment_ucenter, R.id.fmUCenter}};
        for (int[] t : tabs) {
            Ui.click(home, t[0]);
            assertEquals(View.VISIBLE, home.findViewById(t[1]).getVisibility());
            assertNotNull(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(t[1]));
        }

        // Each pair is a menu row and the class name it must start, relative to the views package;
        // the assert below adds the package prefix.
        Object[][] menu = {{R.id.rllyFam, "ucenter.HomeGroupActivity"}, {R.id.rllyMsg, "MessageCenterActivity"},
                {R.id.rllyTestReport, "test.TestReportListActivtiy"}, {R.id.rllyPayRecord, "ucenter.PayRecordActivity"},
                {R.id.rllySwitchAccount, "authorize.SigninConfirmActivity"}, {R.id.rllyVoucher, "ucenter.VoucherActivity"},
                {R.id.rllyInviteAward, "ucenter.InviteAwardActivity"}, {R.id.rllyVip, "ucenter.VIPUpgradeActivity"},
                {R.id.rllySet, "SettingActivityVII"}};
        // The side menu is opened by clicking the view with that text before any of its rows are
        // clicked.
        Ui.click(home, "菜单");
        for (Object[] m : menu) {
            Ui.click(home, (Integer) m[0]);
            // Ui.started returns the intent of the last started activity, so each row is checked
            // against the screen it launched.
            assertEquals("com.fentera.androidapp.views." + m[1], Ui.started(home).getComponent().getClassName());
        }
    }

    @Test
    public void homeOpenedOnTheStoreHearsItsBroadcasts() throws Exception {
        // The first home screen sets up the session; the screen under test is a second one, opened
        // with the pageId extra trainingStore.
        Ui.home(server.get());
        Activity store = Ui.open(HomeActivity.class, new Intent().putExtra("pageId", "trainingStore"));
        // Ui.idle runs the main looper so the receiver has handled MSG_ALL before the all-messages
        // marker is checked.
        store.sendBroadcast(new Intent("MSG_ALL"));
        Ui.idle();
        assertEquals(View.VISIBLE, store.findViewById(R.id.tvAllMsg).getVisibility());
        // TO_TESTFRAGMENT must switch to the test tab, which shows as that tab's radio button
        // being checked.
        store.sendBroadcast(new Intent("TO_TESTFRAGMENT"));
        Ui.idle();
        assertTrue(((RadioButton) store.findViewById(R.id.main_fragment_test)).isChecked());
        // The test waits until no loading dialog is still showing, so it does not end while the
        // test tab's requests are running.
        ServerRule.await(() -> ShadowDialog.getShownDialogs().stream()   // the test tabs' loads have landed
                .noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    @Test
    public void theVipIconIsShownAsGivenNotCroppedRound() throws Exception {
        // Setting a bitmap by hand on the icon shows whether the view keeps the image exactly as
        // given.
        AsyncImageView icon = Ui.home(server.get()).findViewById(R.id.imVipIcon);   // setImageUrl(url, false)
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.setImageBitmap(square);
        // assertSame proves the drawable wraps the very 8x8 bitmap that was set, not a reshaped
        // copy.
        assertSame(square, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        icon.setImageBitmap(null);
        // A null bitmap still leaves a BitmapDrawable in place; only its bitmap is null.
        assertNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void aMemberSeesNoPurchaseOrAccountEntries() throws Exception {
        // For a member rather than the account admin, the four purchase and reward rows are gone
        // while the account-switch row stays visible.
        Activity home = Ui.home(server.get(), "Tom", 1, 4, 7, 8);
        int[] hidden = {R.id.rllyPayRecord, R.id.rllyVoucher, R.id.rllyInviteAward, R.id.rllyVip};
        for (int id : hidden) assertEquals(View.GONE, home.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rllySwitchAccount).getVisibility());
        Ui.click(home, "菜单");
        // The settings screen opened from the menu also hides the account-safety and address rows
        // for this member.
        Activity set = Ui.next(Ui.clicked(home, R.id.rllySet));
        assertEquals(View.GONE, set.findViewById(R.id.rllyAccountSafe).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.rllyAddress).getVisibility());
    }
}
