// Jobs on the family group (HomeGroupActivity, from Home's side menu): members with scores, rename, kick;
// GroupUserActivity's titled member list.
package com.fentera.androidapp.views.ucenter;

import static com.fentera.androidapp.views.ucenter.Me.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.fragment.UCenterFragment;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Checks the family-group screens against the rule's server. The group list shows members with
 * total and today's scores, plus a trailing add-member row. The family can be renamed through a
 * dialog, and a member can be removed from the list or from their profile; the home screen's
 * member strip and pages must then match. The Me helpers handle sign-up, sign-in, adding members,
 * opening screens and reaching dialogs. settle() follows each confirm, so the server's reply is
 * handled before any assert.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupTest {
    @Rule public ServerRule server = new ServerRule();
    /**
     * One account phone number, used by every test for signing up, signing in and adding members.
     */
    private static final String PHONE = "13800138000";

    /** Dad signed up and in, with a child added, on Home's me tab. */
    private HomeActivity familyWithKid() throws Exception {
        signUp(server, PHONE);
        signIn(PHONE);
        addMember(PHONE, "Kid");
        return meTab();
    }

    private HomeGroupActivity group(HomeActivity home) throws Exception {
        home.findViewById(R.id.rllyFam).performClick();
        HomeGroupActivity g = open(home, HomeGroupActivity.class);
        // More than two rows means both members have loaded in addition to the trailing add row.
        ServerRule.await(() -> ((ListView) g.findViewById(R.id.lvMember)).getAdapter().getCount() > 2);
        return g;
    }

    private static String row(ListView list, int i, int id) {
        // Builds row i afresh from the adapter with no recycled view, so it reflects the adapter's
        // current data.
        return text(list.getAdapter().getView(i, null, list), id);
    }

    @Test
    public void membersWithScoresRenameAndKick() throws Exception {
        int me = signUp(server, PHONE);
        // One recorded game gives the admin the 80 shown below as both the total and today's
        // score.
        server.get().recordGame(me, 101, 80, 5);
        signIn(PHONE);
        addMember(PHONE, "Kid");
        HomeActivity home = meTab();
        HomeGroupActivity g = group(home);
        ListView list = (ListView) g.findViewById(R.id.lvMember);
        // Row 0 is the admin, with the game's score; row 1 is the added child, still at 0.
        assertEquals(Arrays.asList("Dad", "80", "今日: +80", "Kid", "0"), Arrays.asList(row(list, 0, R.id.tvNick), row(list, 0, R.id.tvScore),
                row(list, 0, R.id.tvTodayScore), row(list, 1, R.id.tvNick), row(list, 1, R.id.tvScore)));

        // Renaming goes through a text dialog; after the reply, both the stored account name and
        // the home caption carry the new name.
        g.findViewById(R.id.rllyNameEdit).performClick();
        ((EditText) dialog().findViewById(R.id.edtText)).setText("快乐一家");
        dialog().findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals("快乐一家", AuthorizeServiceImpl.getInstance(CTX).getAccount().getName());
        assertEquals("快乐一家", text(home, R.id.tvCaption));

        // Calls the long-click listener directly for position 1, the child; the view argument is
        // null because the listener is given only the position and id here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        dialog().findViewById(R.id.btnSureText).performClick();
        settle();
        assertEquals("踢出家庭组成功", ShadowToast.getTextOfLatestToast());
        // The child is gone everywhere: the group list, the home strip (admin plus add entry) and
        // the visible page, which is the admin's own.
        assertEquals(2, list.getAdapter().getCount());           // Dad and the add-member row
        assertEquals(2, ((android.widget.AdapterView<?>) home.findViewById(R.id.hlvMember)).getAdapter().getCount());
        assertEquals(Arrays.asList("Dad", "80"), Arrays.asList(text(page(home), R.id.tvNick), text(page(home), R.id.tvScore)));   // his own page
    }

    @Test
    public void theGroupUserScreenListsTheMembers() throws Exception {
        signUp(server, PHONE);
        signIn(PHONE);
        addMember(PHONE, "Kid");
        // Built without an intent, the screen lists the members of the signed-in family under the
        // family-group title.
        GroupUserActivity users = Robolectric.buildActivity(GroupUserActivity.class).setup().get();
        ListView list = (ListView) users.findViewById(R.id.lvGroupUser);
        assertEquals(users.getString(R.string.str_family_group), text(users, R.id.tvTitle));
        assertEquals(Arrays.asList("Dad", "Kid"), Arrays.asList(row(list, 0, R.id.tvNickName), row(list, 1, R.id.tvNickName)));
    }

    @Test
    public void kickRefusedByTheServerKeepsTheMember() throws Exception {
        HomeActivity home = familyWithKid();
        ListView list = (ListView) group(home).findViewById(R.id.lvMember);
        // The server refuses to remove the admin, and the toast shows its message. The list keeps
        // its three rows, the stored member list keeps both members, and the me tab's static flag
        // stays false.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);      // the admin themself
        dialog().findViewById(R.id.btnSureText).performClick();
        settle();
        assertEquals("不能移除该成员", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, AuthorizeServiceImpl.getInstance(CTX).getMemberList().size());
        assertFalse(UCenterFragment.deleteMember);
    }

    @Test
    public void aMemberKickedOnTheirProfileLeavesTheMeTab() throws Exception {
        HomeActivity home = familyWithKid();
        HomeGroupActivity g = group(home);
        ListView list = (ListView) g.findViewById(R.id.lvMember);
        // Clicking the child's row opens their profile; kicking from there and going back must
        // update the group list, the strip and the me tab's pager.
        list.performItemClick(null, 1, 1);
        ProfileActivity p = open(g, ProfileActivity.class);
        settle();
        p.findViewById(R.id.kickBtn).performClick();
        dialog().findViewById(R.id.btnSureText).performClick();
        settle();
        back(g, p);
        settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, ((android.widget.AdapterView<?>) home.findViewById(R.id.hlvMember)).getAdapter().getCount());
        // Only the admin's page is left in the me tab.
        assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.vpUcenter)).getAdapter().getCount());
    }
}
