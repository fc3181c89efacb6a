// Jobs from the friends tab's add button (AddFrendsActivity): search users and send a request
// (GroupUserAddRequestActivity); match the phone's contacts with the server, then add a member or invite
// a stranger by SMS (PhoneFrendsActivity, SortAdapter).
package com.fentera.androidapp.views.frends;

import static com.fentera.androidapp.views.frends.Frends.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.ucenter.GroupUserAddRequestActivity;
import com.fentera.api.json.notification.InvitesResult;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.NotificationRequest;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Each test signs up its own users on a fresh ServerRule and drives Anna's session from Home.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFrendsTest {
    @Rule public ServerRule server = new ServerRule();
    /**
     * open() sets both fields; the tests then use them for ids, tokens and invite lookups.
     */
    private UserJson anna, bob;

    /** Anna opens the friends tab, its add button, then one of the add screen's two buttons. */
    private Activity open(int button) throws Exception {
        // Both accounts exist before home() signs in as Anna, so Bob can be found by search or by
        // contact number.
        anna = signUp(server, "13800000001", "Anna");
        bob = signUp(server, "13800000002", "Bob");
        HomeActivity home = home("13800000001");
        home.findViewById(R.id.main_fragment_frends).performClick();
        // The tab fills its view later, so the test runs the looper until the friends list view
        // exists before it uses the add button.
        until(() -> home.findViewById(R.id.lvFrends) != null);
        home.findViewById(R.id.rlllyUserAddFrends).performClick();
        // Robolectric only records Intents, so start() builds the add screen from the recorded
        // one.
        Activity add = start(shadowOf(home).getNextStartedActivity());
        add.findViewById(button).performClick();
        return start(shadowOf(add).getNextStartedActivity());
    }

    /**
     * Resolves the Intent's component class by name and builds it with that Intent, so its extras
     * reach the Activity; setup() runs it through resume.
     */
    private static Activity start(Intent i) throws Exception {
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /**
     * A synchronous request with u's own token for the first page of up to 20 invites. Each test
     * sends a user at most one invite before reading index 0.
     */
    private List<InvitesResult.InvitesMessage> invitesOf(UserJson u) {
        return new NotificationRequest(ctx()).invites(u.getResult().getToken(), "" + id(u), 1, 20).getResult().getInvites();
    }

    /** The one row that a search for word lists. */
    private static View found(Activity search, String word) throws Exception {
        ((EditText) search.findViewById(R.id.edtTxtSearchWord)).setText(word);
        search.findViewById(R.id.btnSearch).performClick();
        ListView list = search.findViewById(R.id.lvSearchResult);
        // The test waits for a single row whose IQ text contains word, not just for a count of
        // one. An earlier search's single row therefore can't satisfy the wait.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.tvIQCode).contains(word));
        return row(list, 0);
    }

    @Test
    public void searchAUserAndSendTheRequest() throws Exception {
        Activity search = open(R.id.btn_serch);
        UserJson carl = signUp(server, "13800000003", "Carl");
        // With another member in Carl's family group, Anna's request to him goes out as a friend
        // request (type 1), not as the family invite Bob gets.
        com.fentera.androidapp.views.Ui.child(carl);                     // Carl's family group has another member
        assertEquals(GroupUserAddRequestActivity.class, search.getClass());
        View row = found(search, "" + id(bob));
        assertEquals("Bob IQ号:" + id(bob), text(row, R.id.tvNickName) + " " + text(row, R.id.tvIQCode));
        row.findViewById(R.id.btnEdit).performClick();
        // The label changes only after the server has answered the request.
        until(() -> text(row, R.id.btnEdit).equals("已请求"));
        assertEquals(id(anna), (int) invitesOf(bob).get(0).getInviter().getId());
        assertEquals(0, invitesOf(bob).get(0).getType());                // Bob is alone in his group: a family invite

        View carls = found(search, "" + id(carl));
        carls.findViewById(R.id.btnEdit).performClick();
        until(() -> text(carls, R.id.btnEdit).equals("已请求"));
        InvitesResult.InvitesMessage asked = invitesOf(carl).get(0);
        assertEquals(1, asked.getType());                                // a friend request
        // Carl accepts through the app's own BuddyRequest with his token; the Answer collects the
        // callback and await() returns its error and result.
        ServerRule.Answer<com.fentera.api.json.BaseJson> ok = new ServerRule.Answer<>();
        new com.fentera.api.request.BuddyRequest(ctx()).acceptBuddyMsg(carl.getResult().getToken(), id(carl), id(anna), 1, asked.getId(), ok);
        assertEquals(null, ok.await().error);
        ServerRule.Answer<com.fentera.api.json.buddy.BuddiesResultJson> friends = new ServerRule.Answer<>();
        new com.fentera.api.request.BuddyRequest(ctx()).getBuddies(anna.getResult().getToken(), id(anna), friends);
        // Carl is Anna's only friend, so he is the first entry.
        assertEquals("Carl", friends.await().result.getResult().getBuddyList().get(0).getName());
    }

    @Test
    public void phoneContactsAreMatchedThenAddedOrInvitedBySms() throws Exception {
        // Bob's number has spaces and a +86 prefix; the match below shows it resolves to
        // 13800000002. Zoe's number matches no account.
        contacts("Zoe", "139 0000 0009", "Bob Li", "+86 138 0000 0002");
        Activity phone = open(R.id.btn_phone_frends);
        ListView list = phone.findViewById(R.id.lvPhoneFrends);
        // The test waits for the adapter and for two static fields of PhoneFrendsActivity. The
        // test later reads shareUrl from the SMS body.
        until(() -> list.getAdapter() != null && PhoneFrendsActivity.configJson != null && PhoneFrendsActivity.shareUrl != null);
        View bobRow = row(list, 0), zoeRow = row(list, 1);   // sorted by the names' first letters
        // A contact matched to an account shows its letter, name, nickname and an add button. An
        // unmatched contact has only an invite button.
        assertEquals("B Bob Li 爱智游:Bob 添加", text(bobRow, R.id.tvLetter) + " " + text(bobRow, R.id.tvName) + " "
                + text(bobRow, R.id.tvNick) + " " + text(bobRow, R.id.btnInvite));
        assertEquals("Z Zoe 邀请", text(zoeRow, R.id.tvLetter) + " " + text(zoeRow, R.id.tvName) + " " + text(zoeRow, R.id.btnInvite));

        // Tapping a matched row shows the account's nickname as a toast.
        list.performItemClick(bobRow, 0, 0);
        assertEquals("Bob", ShadowToast.getTextOfLatestToast());

        bobRow.findViewById(R.id.btnInvite).performClick();
        // The row is fetched again after layout, so the check covers a row that was bound again.
        until(() -> text(row(list, 0), R.id.btnInvite).equals("已邀请"));   // and stays so when the row is bound again
        assertEquals("Anna请求加您为好友", invitesOf(bob).get(0).getMessage());

        zoeRow.findViewById(R.id.btnInvite).performClick();
        Intent sms = shadowOf(phone).getNextStartedActivity();
        // The SMS address is the contact's number with its spaces removed: "139 0000 0009" becomes
        // 13900000009.
        assertEquals(Intent.ACTION_SENDTO + " smsto:13900000009", sms.getAction() + " " + sms.getData());
        assertEquals("我在用这个应用训练大脑，注册送代金券：" + PhoneFrendsActivity.shareUrl, sms.getStringExtra("sms_body"));
    }

    @Test
    public void contactsAreSortedByTheFirstLetterOfTheirNamesInPinyinOthersLast() throws Exception {
        // The names are Chinese, Latin lower-case, and digits only.
        contacts("张伟", "139 0000 0001", "123", "139 0000 0003", "bob", "139 0000 0004", "阿明", "139 0000 0002");
        ListView list = open(R.id.btn_phone_frends).findViewById(R.id.lvPhoneFrends);
        until(() -> list.getAdapter() != null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) shown.append(text(row(list, i), R.id.tvLetter)).append(text(row(list, i), R.id.tvName)).append(' ');
        // The Chinese names are placed by the first letter of their pinyin, and "bob" gets an
        // upper-case B. "123" has no letter, so it is last under #.
        assertEquals("A阿明 Bbob Z张伟 #123 ", shown.toString());
    }
}
