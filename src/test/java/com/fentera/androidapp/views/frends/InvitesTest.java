// Job: requests and invites in the message centre (MessageCenterActivity, InvitesMessageListAdapter,
// RefreshAdapter): accept a friend request and a family invite; loading the list clears the unread count.
package com.fentera.androidapp.views.frends;

import static com.fentera.androidapp.views.frends.Frends.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.RefreshAdapter;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.MessageCenterActivity;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.widget.RefreshListView;
import com.fentera.api.json.buddy.BuddiesResultJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.BuddyRequest;
import com.fentera.api.request.NotificationRequest;
import com.fentera.api.request.UserRequest;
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
 * Each test signs users up on the rule's server, then works the message centre's request tab and
 * checks both the screen and the server's later answers.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitesTest {
    @Rule public ServerRule server = new ServerRule();

    /**
     * Asks the server for this user's unread notification count, using the user's own token and
     * id; the tests read it before the list opens and again after it loads.
     */
    private int unread(UserJson u) {
        return new NotificationRequest(ctx()).polling(u.getResult().getToken(), "" + id(u)).getResult().getCount();
    }

    @Test
    public void acceptAFriendRequestAndAFamilyInvite() throws Exception {
        // The three accounts have three roles: the first receives, the second sends a friend
        // request, and the third invites the first into its own account.
        UserJson anna = signUp(server, "13800000001", "Anna"), bob = signUp(server, "13800000002", "Bob"),
                cleo = signUp(server, "13800000003", "Cleo");
        // buddyAdd replies through a callback, so the Answer collects the reply and await blocks
        // until it comes; a null error means the server took the request.
        Answer<com.fentera.api.json.BaseJson> asked = new Answer<>();
        new BuddyRequest(ctx()).buddyAdd(bob.getResult().getToken(), id(bob), id(anna), asked);
        assertNull(asked.await().error);
        // invite replies synchronously with a code, and 0 is the code the test expects; the call
        // names the inviter's account id and the invitee.
        assertEquals(0, (int) new AccountRequest(ctx()).invite(cleo.getResult().getToken(), id(cleo),
                cleo.getResult().getAccount().getId(), id(anna)).getCode());
        // The request and the invite together give the receiver two unread notifications before
        // any screen opens.
        assertEquals(2, unread(anna));

        HomeActivity home = home("13800000001");
        home.findViewById(R.id.imMessage).performClick();
        // The click only records an intent on Home; building MessageCenterActivity from that
        // intent runs the screen the app asked for.
        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        centre.findViewById(R.id.rdoBtnRequestMessage).performClick();
        ListView list = ((RefreshListView) centre.findViewById(R.id.lvRequestMessage)).getRefreshableView();
        // Both conditions are checked in one wait: a count of 4 is the two messages plus header
        // and footer, and an unread count of 0 shows that loading the list marks them read.
        until(() -> list.getAdapter().getCount() == 4 && unread(anna) == 0);   // two invites between the list's header and footer
        // Position 0 is the header, so the two messages sit at positions 1 and 2.
        View invite = row(list, 1), request = row(list, 2);
        assertEquals("Cleo 邀请您加入家庭组：HomeCleo", text(invite, R.id.txtName) + " " + text(invite, R.id.txtDesc));
        assertEquals("Bob Bob请求加您为好友 IQ号:" + id(bob), text(request, R.id.txtName) + " " + text(request, R.id.txtDesc) + " " + text(request, R.id.tvIQ));

        // Accepting changes the same row in place: it sets the status text and hides the accept
        // button.
        request.findViewById(R.id.btnAccept).performClick();
        until(() -> text(row(list, 2), R.id.tvStatus).equals("已同意") && row(list, 2).findViewById(R.id.btnAccept).getVisibility() == View.GONE);
        Answer<BuddiesResultJson> friends = new Answer<>();
        // The new friendship is also checked on the server, by listing the receiver's buddies.
        new BuddyRequest(ctx()).getBuddies(anna.getResult().getToken(), id(anna), friends);
        assertEquals("Bob", friends.await().result.getResult().getBuddyList().get(0).getName());

        row(list, 1).findViewById(R.id.btnAccept).performClick();
        // The dialog and its message can appear in steps, so the wait checks that a dialog exists,
        // then its message view, then the text read through the window's decor view.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMessage).equals("已接收邀请，请重新登录"));
        // Confirming sends the user to sign-in and clears the saved sign-in, as the next two
        // assertions check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        assertNull(AuthorizeServiceImpl.getInstance(ctx()).getSigninAuth());
        // Signing in again with the receiver's phone now returns the inviter's account id, so the
        // move into the family also happened on the server.
        assertEquals(cleo.getResult().getAccount().getId(), new UserRequest(ctx()).signin("13800000001", PWD).getResult().getAccount().getId());
    }

    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        UserJson anna = signUp(server, "13800000001", "Anna");
        // Running i from 10 to 30 gives 21 requesters with two-digit suffixes, so every phone
        // number keeps the same length; 21 is one more than the page of 20.
        for (int i = 10; i <= 30; i++) {
            UserJson asker = signUp(server, "138000000" + i, "U" + i);
            Answer<com.fentera.api.json.BaseJson> asked = new Answer<>();
            new BuddyRequest(ctx()).buddyAdd(asker.getResult().getToken(), id(asker), id(anna), asked);
            assertNull(asked.await().error);
        }
        HomeActivity home = home("13800000001");
        home.findViewById(R.id.imMessage).performClick();
        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        centre.findViewById(R.id.rdoBtnRequestMessage).performClick();
        ListView list = ((RefreshListView) centre.findViewById(R.id.lvRequestMessage)).getRefreshableView();
        // A count of 22 is 20 rows plus header and footer, so only the first page has loaded.
        until(() -> list.getAdapter().getCount() == 22);   // the first 20 of 21 requests
        ((RefreshAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).onInit(2);   // as a pull-up does
        // The last request arrives, giving 21 rows plus header and footer.
        until(() -> list.getAdapter().getCount() == 23);
    }
}
