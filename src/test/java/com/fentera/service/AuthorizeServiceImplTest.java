/*
 * Checks the sign-in state that AuthorizeServiceImpl keeps in a fresh Robolectric database, using
 * login answers that login() builds as JSON. Before each test, the two singletons are cleared so
 * that getInstance rebuilds them on that test's application. The tests read the state back after a
 * sign-in, a switch of the current member, a member's own sign-in, a sign-out and a second
 * account's sign-in. A last test checks how getAccountType classifies a user name.
 */
package com.fentera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentera.api.json.user.UserJson;
import com.fentera.common.helper.DatabaseHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The sign-in state that AuthorizeServiceImpl keeps in the local database. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeServiceImplTest {
    private AuthorizeServiceImpl auth;

    @Before
    public void freshDatabase() throws Exception {
        // Both are process singletons; each test has its own application and database.
        for (Field f : new Field[]{DatabaseHelper.class.getDeclaredField("instance"),
                AuthorizeServiceImpl.class.getDeclaredField("authorizeServiceImpl")}) {
            f.setAccessible(true);
            // The fields are static, so the receiver is null. Clearing them stops getInstance
            // below from reusing an instance that is still bound to an earlier test's database.
            f.set(null, null);
        }
        auth = AuthorizeServiceImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A /user/login (or member sign-in) answer: the user, a token and the account with its members. */
    private static UserJson login(int userId, String token, int accountId, int... members) {
        StringBuilder m = new StringBuilder();
        // The first id given is the admin, and a comma goes before every entry but the first. For
        // example, members 1,2,3 give
        // {"id":1,"isAdmin":1},{"id":2,"isAdmin":0},{"id":3,"isAdmin":0}. With no members,
        // members[0] throws.
        for (int id : members) m.append(m.length() > 0 ? "," : "").append("{\"id\":").append(id).append(",\"isAdmin\":").append(id == members[0] ? 1 : 0).append('}');
        // The user is admin only when its id is the first member's id. The account name is "Home"
        // followed by the id, so account 9 gives "Home9".
        return new Gson().fromJson("{\"code\":0,\"result\":{\"token\":\"" + token + "\",\"user\":{\"id\":" + userId + ",\"isAdmin\":"
                + (userId == members[0] ? 1 : 0) + "},\"account\":{\"id\":" + accountId + ",\"name\":\"Home" + accountId
                + "\",\"members\":[" + m + "]}}}", UserJson.class);
    }

    @Test
    public void signInSwitchMemberAndSignOut() {
        auth.saveSigninAuth(login(1, "t1", 9, 1, 2, 3), "13800000000", "pw");
        assertEquals(1, (int) auth.getSigninUser().getId());
        assertEquals("t1", auth.getSigninAuth().getUserToken());
        // A sign-in alone chooses no current user.
        assertNull(auth.getCurrentUser());
        assertEquals(3, auth.getMemberList().size());
        // The member JSON carries no accountId, so the 9 must come from the account that the
        // members were saved with.
        assertEquals(9, (int) auth.getMemberList().get(2).getAccountId());
        assertEquals("Home9", auth.getAccount().getName());
        assertEquals(1, (int) auth.getAdminUser().getId());

        auth.setCurrentUser(1);
        assertEquals(1, (int) auth.getCurrentUser().getId());
        // a member signs in with its own token and becomes the current user; the signed-in user stays
        auth.saveUserAuth(login(2, "t2", 9, 1, 2, 3));
        assertEquals(2, (int) auth.getCurrentMenber().getId());
        assertEquals("t2", auth.getUserAuth().getUserToken());
        assertEquals(1, (int) auth.getSigninUser().getId());
        // A second sign-in by the same member replaces its token instead of adding an entry.
        auth.saveUserAuth(login(2, "t2b", 9, 1, 2, 3));
        assertEquals("t2b", auth.getUserAuth().getUserToken());
        auth.setCurrentUser(1);
        // Switching back to the signed-in user makes getUserAuth give that user's own token again.
        assertEquals("t1", auth.getUserAuth().getUserToken());

        auth.logout();
        assertNull(auth.getSigninAuth());
        assertNull(auth.getCurrentUser());
    }

    @Test
    public void newSignInReplacesThePreviousAccount() {
        auth.saveSigninAuth(login(1, "t1", 9, 1, 2, 3), "a", "pw");
        auth.setCurrentUser(1);
        auth.saveSigninAuth(login(7, "t7", 8, 7), "b", "pw2");
        assertEquals(1, auth.getMemberList().size());
        assertEquals(7, (int) auth.getSigninUser().getId());
        // The member chosen under the previous account does not carry over to the new sign-in.
        assertNull(auth.getUserAuth());
        auth.saveHistory("a", "pw");
        auth.saveHistory("b", "pw2");
        assertEquals("b", auth.getLastHistory().getUserName());
    }

    @Test
    public void accountTypeIsPhoneEmailOrOther() {
        // In this test an 11-digit number gives 1, an address with @ gives 2 and a plain name
        // gives 0.
        assertEquals(1, (int) auth.getAccountType("13812345678"));
        assertEquals(2, (int) auth.getAccountType("mum.li@qq.com"));
        assertEquals(0, (int) auth.getAccountType("mumli"));
    }
}
