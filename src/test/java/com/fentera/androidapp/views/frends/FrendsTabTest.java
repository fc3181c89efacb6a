// Jobs on Home's friends tab (FrendsFragment): the list with ranks and scores, a like, a profile, deleting
// a friend by long press, changing the cover through SettingEditAvatarActivity.
package com.fentera.androidapp.views.frends;

import static com.fentera.androidapp.views.frends.Frends.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.SettingEditAvatarActivity;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.api.json.user.UserJson;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test signs up three users on a fresh ServerRule and drives Anna's friends tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FrendsTabTest {
    @Rule public ServerRule server = new ServerRule();
    /**
     * openTab() sets all five fields; each test calls it first.
     */
    private UserJson anna, bob, cleo;
    private HomeActivity home;
    private ListView list;

    /** Anna has two friends, Cleo has played today; Anna opens the friends tab. */
    private void openTab() throws Exception {
        anna = signUp(server, "13800000001", "Anna");
        bob = signUp(server, "13800000002", "Bob");
        cleo = signUp(server, "13800000003", "Cleo");
        befriend(bob, anna);
        befriend(cleo, anna);
        // The 300 points given to Cleo appear as both her total and today's score. She ranks ahead
        // of Anna, who has 0.
        server.get().recordGame(id(cleo), 101, 300, 5);
        home = home("13800000001");
        home.findViewById(R.id.main_fragment_frends).performClick();
        // Three rows: Anna's own row plus her two friends.
        until(() -> (list = home.findViewById(R.id.lvFrends)) != null && list.getAdapter().getCount() == 3);
    }

    private String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    @Test
    public void listRanksLikesAndOpensProfile() throws Exception {
        openTab();
        // With the higher score, Cleo is the first friend row and Bob the second. Anna's own row
        // is found by its view id, not by position.
        View cleoRow = row(list, 1), bobRow = row(list, 2), self = list.findViewById(R.id.slefVeiw);
        assertEquals("Cleo 第1名 300 今日: + 300", text(cleoRow, R.id.tvNick) + " " + text(cleoRow, R.id.tvRank) + " "
                + text(cleoRow, R.id.tvAllScore) + " " + text(cleoRow, R.id.tvScore));
        assertEquals("Anna 第2名 0", text(self, R.id.tvNick) + " " + text(self, R.id.tvRank) + " " + text(self, R.id.tvAllScore));

        bobRow.findViewById(R.id.rlllyHeart).performClick();
        until(() -> text(bobRow, R.id.tvHeartNum).equals("1"));
        // The second tap sends nothing, so the count read back from the server after the reload is
        // still 1.
        bobRow.findViewById(R.id.rlllyHeart).performClick();        // liked today: the tap sends nothing
        home.findViewById(R.id.main_fragment_training).performClick();
        home.findViewById(R.id.main_fragment_frends).performClick();  // the tab reloads from the server
        // The test waits until the loading dialog has closed, so the rows below come from the
        // reloaded data.
        until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", text(row(list, 2), R.id.tvHeartNum));
        assertEquals(R.drawable.ic_heart_pres, shadowOf(((android.widget.ImageView) row(list, 2).findViewById(R.id.imHeart)).getDrawable()).getCreatedFromResId());

        // The avatar opens ProfileActivity with the friend's id in the targetId extra.
        row(list, 2).findViewById(R.id.rlllyAvatar).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id(bob), profile.getIntExtra("targetId", 0));
    }

    @Test
    public void longPressAndConfirmDeletesTheFriend() throws Exception {
        openTab();
        // Position 1 is Cleo, the top-ranked friend; the long press shows a confirm dialog titled
        // with her nickname.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("确定删除'Cleo'?", text(tips.getWindow().getDecorView(), R.id.tvTitle));
        tips.findViewById(R.id.btnSureText).performClick();
        // The row is dropped from the list once the delete succeeds, so the count goes from 3 to
        // 2.
        until(() -> list.getAdapter().getCount() == 2);
        home.findViewById(R.id.main_fragment_training).performClick();
        home.findViewById(R.id.main_fragment_frends).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After a reload from the server, Bob is the only friend row, so the delete also took
        // effect on the server.
        assertEquals("Bob", text(row(list, 1), R.id.tvNick));   // gone on the server too
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Taps the banner, picks camera or gallery; returns the cover editor's request. */
    private ShadowActivity.IntentForResult editCover(int source) {
        // The banner opens a chooser dialog; source picks camera or gallery, and the tab then
        // starts the cover editor for a result.
        list.findViewById(R.id.rllyBanner).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void coverIsUploadedAndACancelledEditLetsTheTabReload() throws Exception {
        openTab();
        ShadowActivity.IntentForResult edit = editCover(R.id.tvCamera);
        assertEquals(SettingEditAvatarActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.intent.getIntExtra("kind", 0));
        Activity editor = Robolectric.buildActivity(SettingEditAvatarActivity.class, edit.intent).setup().get();
        // The editor starts its own image request. The test answers it with an 800×400 bitmap in
        // the "data" extra, as a camera result would.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));
        // The editor finishes once its upload is done, and its result Intent then carries the
        // cover URL.
        until(editor::isFinishing);
        String cover = shadowOf(editor).getResultIntent().getStringExtra("coverUrl");
        assertTrue(cover, cover.startsWith(stubserver.StubServer.BASE));
        // The editor's code and Intent are passed back to Home, where the tab applies the new
        // cover and hides lllyIndicate.
        shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.lllyIndicate).getVisibility());

        // a cancelled edit: the tab still reloads when shown again (a new friend appears)
        edit = editCover(R.id.tvFolder);
        // A cancelled result carries no data Intent.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        // Dora becomes Anna's friend only on the server, so only a reload of the tab can show her.
        befriend(signUp(server, "13800000004", "Dora"), anna);
        home.findViewById(R.id.main_fragment_training).performClick();
        home.findViewById(R.id.main_fragment_frends).performClick();
        // Four rows: Anna plus Bob, Cleo and Dora.
        until(() -> list.getAdapter().getCount() == 4);
    }
}
