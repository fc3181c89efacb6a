// Test helper for the start/account/home job tests: opens screens as the app starts them, types, clicks,
// reads the app's alert dialog (UAlertDialog) and draws on the gesture grid.
package com.fentera.androidapp.views;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.common.helper.AblityHelper;
import com.fentera.common.helper.CityCodeHelper;
import com.fentera.common.helper.VipInfoHelper;
import com.fentera.testsupport.ServerRule;
import com.wujay.fund.widget.GestureDrawline;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public final class Ui {
    private Ui() { }

    public static <T extends Activity> T open(Class<T> c, Intent i) {
        // setClass sets the component on the caller's intent, so its extras are kept. setup() runs
        // the activity up to resumed.
        return Robolectric.buildActivity(c, i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    public static <T extends Activity> T open(Class<T> c) { return open(c, new Intent()); }

    /** The intent the screen starts next (waits for network answers and timers). */
    public static Intent started(Activity a) throws InterruptedException {
        // The lambda can only write through a final array, so the found intent is kept in one
        // slot.
        Intent[] i = new Intent[1];
        try {
            ServerRule.await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        } catch (AssertionError e) {   // say what the screen shows instead
            Dialog d = ShadowDialog.getLatestDialog();
            View m = d == null ? null : d.findViewById(R.id.tvMessage);
            // With no tvMessage in the dialog, the dialog itself (or null) is printed.
            throw new AssertionError(a.getClass().getSimpleName() + " moved on to nothing; alert: " + (m == null ? d : ((TextView) m).getText()));
        }
        return i[0];
    }

    /** Opens the screen a starts next, with a's intent. */
    public static Activity next(Activity a) throws Exception {
        Intent i = started(a);
        // Robolectric does not launch started activities, so the class is built from the intent's
        // component with that same intent and its extras.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /** A first run: the start screen, the guide paged to its last page, whose picture opens sign-in. */
    public static Activity signinScreen() throws Exception {
        Activity guide = next(open(LoadingActivity.class));
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vpNavigation);
        // The pager jumps without animation to its last page, the one whose picture opens sign-in.
        pager.setCurrentItem(3, false);
        idle();
        // Every page view whose picture has a click listener is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View im = pager.getChildAt(i).findViewById(R.id.imBg);
            if (im.hasOnClickListeners()) im.performClick();
        }
        Activity signin = next(guide);
        // Regions, abilities and VIP data must be loaded before the screens that read them.
        ServerRule.await(() -> !CityCodeHelper.getInstace(signin).getProvincesList().isEmpty()   // the start screen loaded these
                && !AblityHelper.getInstace(signin).getAbilityList().isEmpty() && VipInfoHelper.getInstace(signin).getVIPInfo() != null);
        return signin;
    }

    /** An account made through the app's requests: admin "Dad" (phone, password secret1, gesture 1236). */
    public static com.fentera.api.json.user.UserJson admin(stubserver.StubServer s, String phone) throws Exception {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        ServerRule.Answer<com.fentera.api.json.system.ValidPhoneJson> sent = new ServerRule.Answer<>();
        new com.fentera.api.request.SystemRequest(c).validPhone(phone, 3, sent);
        // The SMS key from this answer pairs with the code the stub server holds for the phone.
        String key = sent.await().result.getResult().getSmsKey();
        // Gesture "1236" is the one home(s) draws as 1, 2, 3, 6.
        com.fentera.api.json.user.UserJson up = new com.fentera.api.request.UserRequest(c).register(1, phone, "secret1", "1236",
                s.smsCode(phone), key, "爸爸", 400000000000L, "Home", "Dad", 11, 1101, 110101);
        // Code 0 is success; the server's message is shown if it is not.
        org.junit.Assert.assertEquals(up.getMsg(), Integer.valueOf(0), up.getCode());
        return up;
    }

    /** Adds son "Tom" (gesture 1478) to the admin's account; returns him. */
    public static com.fentera.api.json.user.UserJson child(com.fentera.api.json.user.UserJson up) {
        // Gesture "1478" is the one drawn for Tom as 1, 4, 7, 8.
        return new com.fentera.api.request.AccountRequest(org.robolectric.RuntimeEnvironment.getApplication()).addUser(up.getResult().getToken(),
                up.getResult().getUser().getId(), up.getResult().getUser().getAccountId(), "Tom", "儿子",
                new java.util.Date(1300000000000L), "1478", 11, 1101, 110101);
    }

    /** A family: admin "Dad" and son "Tom". */
    public static void family(stubserver.StubServer s, String phone) throws Exception { child(admin(s, phone)); }

    /** Signs in on the sign-in screen; returns the screen. */
    public static Activity signin(Activity signin, String account, String password) throws Exception {
        type(signin, R.id.edtUserName, account);
        type(signin, R.id.edtPassword, password);
        click(signin, R.id.buttonSignin);
        return signin;
    }

    /** On the member picker, taps the member with this nickname; returns the screen that opens. */
    public static Activity pick(Activity picker, String nickname) throws Exception {
        ViewGroup members = picker.findViewById(R.id.account_view);
        // Every row whose nickname matches is clicked. If none matches, next(picker) fails in its
        // wait.
        for (int i = 0; i < members.getChildCount(); i++)
            if (((TextView) members.getChildAt(i).findViewById(R.id.nickName)).getText().toString().equals(nickname))
                members.getChildAt(i).performClick();
        return next(picker);
    }

    /** A family's admin signed in on a new install and unlocked with his gesture: the Home screen. */
    public static Activity home(stubserver.StubServer s) throws Exception { return home(s, "Dad", 1, 2, 3, 6); }

    /** The same with a family member of the family unlocked ("Tom": 1, 4, 7, 8). */
    public static Activity home(stubserver.StubServer s, String member, int... gesture) throws Exception {
        family(s, "13400134000");
        // The family has two members, so sign-in leads to the member picker.
        Activity unlock = pick(next(signin(signinScreen(), "13400134000", "secret1")), member);
        draw(unlock, gesture);
        return next(unlock);
    }

    /** Gives a the result of the screen it started for one (once that screen has finished). */
    public static void back(Activity a, Activity from) {
        // Robolectric passes no result between activities built apart. This hands the finished
        // screen's result to a's onActivityResult, matched by the intent that started it, so call
        // it only after from has set its result.
        shadowOf(a).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /**
     * This runs the main looper's tasks that are due now, without moving the clock.
     */
    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * setText fires the field's text watchers as typing would.
     */
    public static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    public static void click(Activity a, int id) throws Exception {
        java.lang.reflect.Field f = com.fentera.common.helper.ClickHelper.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);   // ClickHelper refuses a click within 500 ms of the last: a test clicks no faster
        // lastClickTime is static, so resetting it once per click covers every screen.
        f.set(null, 0L);
        a.findViewById(id).performClick();
        idle();
    }

    /** Clicks the screen's view that shows text (a button without an id). */
    public static void click(Activity a, String text) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The match is on text containing the string. The first view found is clicked, and none
        // found throws.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    public static <T extends Activity> T clicked(T a, int id) throws Exception { click(a, id); return a; }

    /** The message of the newest alert (waits for it), with OK pressed. */
    public static String alert() throws InterruptedException {
        // Only a showing dialog with a tvMessage counts, so other dialogs such as the mood dialog
        // are skipped.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.tvMessage)).getText().toString();
        d.findViewById(R.id.btnOK).performClick();
        idle();
        return text;
    }

    /** Draws through the grid's points (1-9, row by row) in one stroke. */
    public static void draw(Activity a, int... points) {
        // Event i goes to point min(i, n-1), 1 ms apart: down at the first point, a move per
        // following point, and up repeating the last. For example, point 6 gives p=5, column 2,
        // row 1, so the centre is (2.5, 1.5) cells.
        View g = find(a.getWindow().getDecorView());
        assertNotNull(g);
        // The width is used for both axes, so the grid is taken as square.
        float cell = g.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (p % 3 + 0.5f) * cell, (p / 3 + 0.5f) * cell, 0));
        }
        idle();
    }

    /**
     * A depth-first search returns the first GestureDrawline, or null when the window has none.
     */
    private static View find(View v) {
        if (v instanceof GestureDrawline) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }
}
