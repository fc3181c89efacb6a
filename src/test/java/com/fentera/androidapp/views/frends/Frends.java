// Test support for the friends jobs: users signed up on the replacement server through the app's own
// request classes, friendships made by request and acceptance, a member signed in the way SigninActivity
// records it (saveHistory, saveSigninAuth, setCurrentUser) with Home opened, and phone contacts.
package com.fentera.androidapp.views.frends;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fentera.androidapp.views.HomeActivity;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.system.ValidPhoneJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.BuddyRequest;
import com.fentera.api.request.NotificationRequest;
import com.fentera.api.request.SystemRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;
import com.fentera.testsupport.ServerRule.Answer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.function.BooleanSupplier;

final class Frends {
    static final String PWD = "secret1";

    static Context ctx() { return RuntimeEnvironment.getApplication(); }

    /** Signs a new phone user up (SMS code read from the server); returns the answer with token and user. */
    static UserJson signUp(ServerRule server, String phone, String nick) throws Exception {
        Answer<ValidPhoneJson> sent = new Answer<>();
        // The send step returns the SMS key that register needs together with the code.
        new SystemRequest(ctx()).validPhone(phone, 3, sent);
        String key = sent.await().result.getResult().getSmsKey();
        // Every user gets the password PWD and a group named "Home" plus the nickname.
        UserJson u = new UserRequest(ctx()).register(1, phone, PWD, "1235", server.get().smsCode(phone), key, "father", 500000000000L, "Home" + nick, nick, 0, 0, 0);
        assertNull(u.getMsg(), u.getResult() == null ? u.getMsg() : null);
        return u;
    }

    static int id(UserJson u) { return u.getResult().getUser().getId(); }

    static String text(View v, int id) { return ((android.widget.TextView) v.findViewById(id)).getText().toString(); }

    /** from asks to, to accepts the request found in its invites: they are friends. */
    static void befriend(UserJson from, UserJson to) throws Exception {
        Answer<BaseJson> add = new Answer<>(), ok = new Answer<>();
        new BuddyRequest(ctx()).buddyAdd(from.getResult().getToken(), id(from), id(to), add);
        assertNull(add.await().error);
        // The request just sent is taken as the first invite, so the receiver must have no earlier
        // invites.
        int msg = new NotificationRequest(ctx()).invites(to.getResult().getToken(), "" + id(to), 1, 20)
                .getResult().getInvites().get(0).getId();
        // Type 1 accepts the invite as a friend request.
        new BuddyRequest(ctx()).acceptBuddyMsg(to.getResult().getToken(), id(to), id(from), 1, msg, ok);
        assertNull(ok.await().error);
    }

    /** Signs in as SigninActivity does for a member with nothing left to complete, and opens Home
     * (with the abilities cached, as LoadingActivity does at the start). */
    static HomeActivity home(String phone) throws InterruptedException {
        // Home is opened only once the ability list is cached.
        until(() -> com.fentera.common.helper.AblityHelper.getInstace(ctx()).getAbilityList() != null);
        UserJson in = new UserRequest(ctx()).signin(phone, PWD);
        AuthorizeServiceImpl auth = AuthorizeServiceImpl.getInstance(ctx());
        // These three calls run in the same order SigninActivity uses to record a sign-in.
        auth.saveHistory(phone, PWD);
        auth.saveSigninAuth(in, phone, PWD);
        auth.setCurrentUser(in.getResult().getUser().getId());
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Runs the main looper until done holds (network answers, animations). */
    static void until(BooleanSupplier done) throws InterruptedException {
        ServerRule.await(() -> {
            // Each poll advances the main looper by 100 ms, so posted callbacks and delayed
            // animations run. The outer await decides when to give up.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Lays a list out so that its rows exist as child views. */
    static ListView layout(ListView l) {
        // ListView makes child views only for rows that fit, so a tall 480x4000 box makes every
        // row in these tests exist.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 4000);
        return l;
    }

    /**
     * The child index is offset by the first visible position. A row outside the layout comes back
     * as null.
     */
    static View row(ListView l, int position) { return layout(l).getChildAt(position - l.getFirstVisiblePosition()); }

    /** Drags a pull-to-refresh list down (at its top) or up (at its end) and lets go. */
    static void pull(View v, boolean up) {
        long t = android.os.SystemClock.uptimeMillis();
        // Dragging down starts at y 50 and moves to 90, 110 and 350. Dragging up starts at 400 and
        // moves to 360, 340 and 100.
        float y = up ? 400 : 50, d = up ? -1 : 1;
        for (float[] e : new float[][]{{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 40},
                {android.view.MotionEvent.ACTION_MOVE, 60}, {android.view.MotionEvent.ACTION_MOVE, 300}, {android.view.MotionEvent.ACTION_UP, 300}})
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, (int) e[0], 100, y + d * e[1], 0));
    }

    /** The device's contacts: pairs of name and number. */
    static void contacts(String... nameNumber) {
        // contact_id is the pair's index (0, 2, 4, ...), so each contact has its own id.
        MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data1", "contact_id"});
        for (int i = 0; i < nameNumber.length; i += 2) c.addRow(new Object[]{nameNumber[i], nameNumber[i + 1], i});
        // Every query to the contacts authority gets this cursor, whatever its uri, projection or
        // selection.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return c; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }
}
