// Test helper for the me-tab jobs: a signed-up family admin signed in as the app does it, Home's me tab, and
// the clicks a user makes on started screens and dialogs.
package com.fentera.androidapp.views.ucenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.api.json.system.ValidPhoneJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.SystemRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.CityCodeHelper;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;
import com.fentera.testsupport.ServerRule.Answer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the ucenter tests. All of them use the one application context, so the
 * AuthorizeServiceImpl and CityCodeHelper singletons keep their state from one call to the next
 * within a test.
 */
class Me {
    static final Context CTX = RuntimeEnvironment.getApplication();

    /** Signs up phone (nickname Dad, Beijing, gesture 1235) and returns its user id. */
    static int signUp(ServerRule server, String phone) throws Exception {
        Answer<ValidPhoneJson> sent = new Answer<>();
        new SystemRequest(CTX).validPhone(phone, 3, sent);
        // register needs both this key and the code the server recorded for the same phone.
        String key = sent.await().result.getResult().getSmsKey();
        // The last three numbers are the region, city and county ids (11, 1101, 110101) that
        // ProfileTest later reads back.
        return new UserRequest(CTX).register(1, phone, "secret1", "1235", server.get().smsCode(phone), key, "爸爸",
                500000000000L, "Home", "Dad", 11, 1101, 110101).getResult().getUser().getId();
    }

    /** Signs in as SigninActivity does (sign-in answer stored, the signed-in user made current). */
    static void signIn(String phone) throws Exception {
        Answer<UserJson> in = new Answer<>();
        new UserRequest(CTX).signin(phone, "secret1", in);
        AuthorizeServiceImpl auth = AuthorizeServiceImpl.getInstance(CTX);
        auth.saveSigninAuth(in.await().result, phone, "secret1");
        // in.result is already set here, because await on the line above returned it.
        auth.setCurrentUser(in.result.getResult().getUser().getId());
        // the region table LoadingActivity asks for at start (a process singleton: loaded once)
        ServerRule.await(() -> !CityCodeHelper.getInstace(CTX).getProvincesList().isEmpty());
    }

    /** Home with its me tab chosen, the first page loaded. */
    static HomeActivity meTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.main_fragment_ucenter).performClick();
        idle();
        // tvNick stays empty until the first member's data has been drawn, so meTab returns only
        // with a filled page.
        ServerRule.await(() -> {
            try {
                return !"".equals(((TextView) page(home).findViewById(R.id.tvNick)).getText().toString());
            } catch (Exception e) {
                // page throws checked exceptions, which the lambda cannot, so they are rethrown as
                // an assertion failure.
                throw new AssertionError(e);
            }
        });
        return home;
    }

    /** The me tab's page now showing. */
    static View page(HomeActivity home) throws Exception {
        Object f = home.getSupportFragmentManager().findFragmentById(R.id.fmUCenter);
        // Reads the fragment's private pageViewList, so renaming that field breaks every test that
        // uses page.
        java.lang.reflect.Field pages = f.getClass().getDeclaredField("pageViewList");
        pages.setAccessible(true);
        // The page is indexed by the pager's current item, so this is the page on screen, not
        // always the first.
        return ((java.util.List<View>) pages.get(f)).get(((android.support.v4.view.ViewPager) home.findViewById(R.id.vpUcenter)).getCurrentItem());
    }

    /** A private field, for what the screen draws but does not expose (chart data). */
    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only the class's own fields, so the loop walks up the
        // superclasses. Once Object has no match, the NoSuchFieldException is thrown on.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
    }

    /** Adds family members for the signed-in admin through the server and signs in again to see them; the first's id. */
    static int addMember(String phone, String... nicks) throws Exception {
        AuthorizeServiceImpl auth = AuthorizeServiceImpl.getInstance(CTX);
        int id = 0;
        for (String nick : nicks) {
            int added = new AccountRequest(CTX).addUser(auth.getSigninAuth().getUserToken(), auth.getSigninAuth().getUserId(), auth.getAccount().getId(),
                    nick, "儿子", new java.util.Date(1300000000000L), "1235", 11, 1101, 110101).getResult().getUser().getId();
            // Only the first id added is kept and returned.
            id = id == 0 ? added : id;
        }
        // Signing in again reloads the stored member list with the new members.
        signIn(phone);
        return id;
    }

    /** Makes a member the current user, as the switch-member screen does (its own sign-in). */
    static void switchTo(int userId) {
        // This call takes no Answer, so the new user is current as soon as it returns.
        AuthorizeServiceImpl.getInstance(CTX).saveUserAuth(new UserRequest(CTX).signinByUid(userId, "secret1"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the AsyncTasks and server answers in flight have landed. */
    static void settle() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Runs at least 40 rounds (about 400 ms), then keeps going while an AsyncTask is active,
        // up to 1000 rounds (about 10 s). At the cap it returns even if a task still runs.
        for (int i = 0; i < 40 || pool.getActiveCount() > 0 && i < 1000; i++) { idle(); Thread.sleep(10); }   // and no AsyncTask still runs
        // Two more seconds of looper time let delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Gives null when the layout has no such view.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The latest dialog, after waiting for it to show. */
    static Dialog dialog() throws Exception {
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The text of view id in the latest showing dialog that has it (a progress dialog may show first). */
    static String dialogText(int id) throws Exception {
        ServerRule.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the screen `from` started (which must be a c) and returns it. */
    static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        // peek fails here on a wrong screen without using up the started intent.
        if (i == null || !i.getComponent().getClassName().equals(c.getName())) throw new AssertionError("did not start " + c.getSimpleName() + ": " + i);
        // getNextStartedActivity uses up the intent, so opening the same start twice fails the
        // second time.
        return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Answers the screen `from` started for a result, as that screen would (e.g. a drawn gesture). */
    static void reply(Activity from, int resultCode, Intent data) {
        // The for-result intent carries the request code that receiveResult matches.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, resultCode, data);
        idle();
    }

    /** Hands what `to` returned to `from`, as the system does when `to` finishes. */
    static void back(Activity from, Activity to) {
        // to's own intent is the one from started, so from sees the result for that request.
        Intent started = to.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
    }
}
