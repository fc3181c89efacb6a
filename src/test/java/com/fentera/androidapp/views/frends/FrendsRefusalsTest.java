// Error paths under the friends jobs: an expired sign-in sends the member back to sign-in from the friends
// tab (UAlertDialog's rule); the server's refusals are shown (a friend deleted elsewhere, a search that
// finds nobody) and leave the screen as it was.
package com.fentera.androidapp.views.frends;

import static com.fentera.androidapp.views.frends.Frends.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.GroupUserAddRequestActivity;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.BuddyRequest;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;
import com.fentera.testsupport.ServerRule.Answer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test starts from a fresh ServerRule and signs up its own users.
 */
@RunWith(RobolectricTestRunner.class)
public class FrendsRefusalsTest {
    @Rule public ServerRule server = new ServerRule();

    /** Waits for the app's alert and returns its message. */
    private static String alert() throws InterruptedException {
        // Other dialogs, such as a loading dialog, can be the latest one for a while, so the test
        // waits for a showing UAlertDialog before it reads tvMessage.
        until(() -> ShadowDialog.getLatestDialog() instanceof UAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void anExpiredSignInLeadsBackToSignIn() throws Exception {
        signUp(server, "13800000001", "Anna");
        HomeActivity home = home("13800000001");
        // After reset, the token that home() stored no longer works, so the tab's first request is
        // refused.
        server.get().reset();                                   // the server no longer knows the token
        home.findViewById(R.id.main_fragment_frends).performClick();
        assertEquals("请求失效(token已过期)", alert());
        // Pressing OK on this alert starts SigninActivity and clears the stored sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(AuthorizeServiceImpl.getInstance(ctx()).getSigninAuth());
    }

    @Test
    public void refusalsAreShownAndTheScreenStays() throws Exception {
        UserJson anna = signUp(server, "13800000001", "Anna"), bob = signUp(server, "13800000002", "Bob");
        // Bob asks and Anna accepts, so Anna's list has her own row plus Bob.
        befriend(bob, anna);
        HomeActivity home = home("13800000001");
        home.findViewById(R.id.main_fragment_frends).performClick();
        ListView[] list = new ListView[1];
        // A one-element array lets the lambda keep the list it finds. A count of 2 is Anna's own
        // row plus Bob's.
        until(() -> (list[0] = home.findViewById(R.id.lvFrends)) != null && list[0].getAdapter().getCount() == 2);
        Answer<BaseJson> gone = new Answer<>();                  // Bob ends the friendship from his side
        // The friendship is ended outside the app, so Anna's tab still shows Bob's row.
        new BuddyRequest(ctx()).buddyDelete(bob.getResult().getToken(), id(bob), id(anna), gone);
        assertNull(gone.await().error);
        // Position 1 is Bob's row; a long press opens the delete dialog, confirmed on the next
        // line.
        list[0].getOnItemLongClickListener().onItemLongClick(list[0], row(list[0], 1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSureText).performClick();
        assertEquals("你们还不是好友", alert());
        // After the refusal the list still has both rows.
        assertEquals(2, list[0].getAdapter().getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

        // The search screen is built directly; no users match "Nobody".
        Activity search = Robolectric.buildActivity(GroupUserAddRequestActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edtTxtSearchWord)).setText("Nobody");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("没有搜索结果", alert());
        // The result list has an adapter with no rows, not a missing adapter.
        assertEquals(0, ((ListView) search.findViewById(R.id.lvSearchResult)).getAdapter().getCount());
    }
}
