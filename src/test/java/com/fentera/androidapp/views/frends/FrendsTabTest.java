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

@RunWith(RobolectricTestRunner.class)
public class FrendsTabTest {
    @Rule public ServerRule server = new ServerRule();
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
        server.get().recordGame(id(cleo), 101, 300, 5);
        home = home("13800000001");
        home.findViewById(R.id.main_fragment_frends).performClick();
        until(() -> (list = home.findViewById(R.id.lvFrends)) != null && list.getAdapter().getCount() == 3);
    }

    private String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    @Test
    public void listRanksLikesAndOpensProfile() throws Exception {
        openTab();
        View cleoRow = row(list, 1), bobRow = row(list, 2), self = list.findViewById(R.id.slefVeiw);
        assertEquals("Cleo 第1名 300 今日: + 300", text(cleoRow, R.id.tvNick) + " " + text(cleoRow, R.id.tvRank) + " "
                + text(cleoRow, R.id.tvAllScore) + " " + text(cleoRow, R.id.tvScore));
        assertEquals("Anna 第2名 0", text(self, R.id.tvNick) + " " + text(self, R.id.tvRank) + " " + text(self, R.id.tvAllScore));

        bobRow.findViewById(R.id.rlllyHeart).performClick();
        until(() -> text(bobRow, R.id.tvHeartNum).equals("1"));
        bobRow.findViewById(R.id.rlllyHeart).performClick();        // liked today: the tap sends nothing
        home.findViewById(R.id.main_fragment_training).performClick();
        home.findViewById(R.id.main_fragment_frends).performClick();  // the tab reloads from the server
        until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", text(row(list, 2), R.id.tvHeartNum));
        assertEquals(R.drawable.ic_heart_pres, shadowOf(((android.widget.ImageView) row(list, 2).findViewById(R.id.imHeart)).getDrawable()).getCreatedFromResId());

        row(list, 2).findViewById(R.id.rlllyAvatar).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id(bob), profile.getIntExtra("targetId", 0));
    }
}
