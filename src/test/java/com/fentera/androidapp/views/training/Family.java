// Test helper for the training jobs: a parent (account "Home") and one child made through the app's own
// requests against the replacement server, then signed in as a user does it (sign-in page, member choice,
// gesture) up to HomeActivity; plus small steps to follow what a screen starts.
package com.fentera.androidapp.views.training;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.authorize.SigninConfirmActivity;
import com.fentera.androidapp.views.authorize.SigninGestureCheckActivity;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.system.ValidPhoneJson;
import com.fentera.api.json.training.Formulate;
import com.fentera.api.json.training.TraingConfig;
import com.fentera.api.json.training.TrainingSolutionJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.api.request.SystemRequest;
import com.fentera.api.request.TrainingRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.testsupport.ServerRule;
import com.google.gson.Gson;
import com.wujay.fund.widget.GestureDrawline;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Every request goes through the app's own classes, so a family made here is what the screens
 * would have made.
 */
final class Family {
    final int accountId, parentId, childId;
    final String token;

    private Family(String token, int accountId, int parentId, int childId) {
        this.token = token;
        this.accountId = accountId;
        this.parentId = parentId;
        this.childId = childId;
    }

    static Family create(ServerRule server) throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ServerRule.Answer<ValidPhoneJson> sent = new ServerRule.Answer<>();
        new SystemRequest(ctx).validPhone("13800138000", 3, sent);
        // Registration needs the key from validPhone together with the code the server sent to
        // that phone.
        String key = sent.await().result.getResult().getSmsKey();
        UserJson up = new UserRequest(ctx).register(1, "13800138000", "secret1", "1235", server.get().smsCode("13800138000"), key, "father", 500000000000L, "Home", "Dad", 11, 1101, 110101);
        UserJson kid = new AccountRequest(ctx).addUser(up.getResult().getToken(), up.getResult().getUser().getId(),
                up.getResult().getAccount().getId(), "Kid", "son", new Date(1300000000000L), "1235", 11, 1101, 110101);
        return new Family(up.getResult().getToken(), up.getResult().getAccount().getId(), up.getResult().getUser().getId(), kid.getResult().getUser().getId());
    }

    /** Sets a member's plan, every day, to this config (JSON) through the app's TrainingRequest, as the plan screens save it. */
    void plan(int memberId, String config) throws InterruptedException {
        ServerRule.Answer<BaseJson> a = new ServerRule.Answer<>();
        // Here the config itself is passed and the solution id is 0; ownSolution passes 1 with a
        // solution id and no config.
        new TrainingRequest(RuntimeEnvironment.getApplication()).updatePlan(token, parentId, memberId, 2, 0, 0,
                new Gson().fromJson(config, TraingConfig.class), a);
        // A failed plan fails here and not later as an empty training tab.
        if (a.await().error != null) throw new AssertionError(a.error);
    }

    /** The training tab's list once the day's games arrived, laid out (header first, then one row a game). */
    static ListView tab(HomeActivity home) throws InterruptedException {
        ListView list = home.findViewById(R.id.lvTrainingName);
        // A count above 1 means game rows follow the header; a visible list container covers a day
        // with no games.
        ServerRule.await(() -> list.getAdapter().getCount() > 1 || home.findViewById(R.id.lyListContainer).getVisibility() == View.VISIBLE);
        // A ListView makes its child rows only on layout, and Robolectric does not lay views out
        // by itself.
        layout(list);
        return list;
    }

    static void layout(View v) {
        // The 480 by 4000 frame is tall enough that every row is laid out, so getChildCount covers
        // the whole list.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** The text of the view with this id (0: the row itself) in each row of a list (rows without it skipped). */
    static List<String> texts(ViewGroup list, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Id 0 reads the row itself, for lists whose rows are plain text views, such as popup
            // menus.
            View t = id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            // Hidden or non-text views are skipped, so the result holds only what the user would
            // see.
            if (t instanceof TextView && t.getVisibility() == View.VISIBLE) r.add(((TextView) t).getText().toString());
        }
        return r;
    }

    /** The row of the list whose view with this id shows this name. */
    static View row(ViewGroup list, int id, String name) {
        return row(list, id, name, true);
    }

    static View row(ViewGroup list, int id, String name, boolean must) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView && name.equals(((TextView) t).getText().toString())) return list.getChildAt(i);
        }
        if (must) throw new AssertionError("no row " + name);
        return null;
    }

    /** Gives the member an own solution (16:00-21:00, 30 minutes, memory and reaction games) as the plan of every day, through the app's requests. */
    void ownSolution(int memberId, String name) throws InterruptedException {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Formulate fo = new Formulate();
        fo.setStartTime("16:00");
        fo.setEndTime("21:00");
        fo.setDuration(30);
        fo.setTargetId(memberId);
        fo.setAbilityList(Arrays.asList(1, 4));
        fo.setName(name);
        ServerRule.Answer<TrainingSolutionJson> added = new ServerRule.Answer<>();
        new NewTrainingRequest(ctx).addPlanV6(token, parentId, fo, added);
        ServerRule.Answer<BaseJson> chosen = new ServerRule.Answer<>();
        new TrainingRequest(ctx).updatePlan(token, parentId, memberId, 1, 0, added.await().result.getResult().getId(), null, chosen);
        if (chosen.await().error != null) throw new AssertionError(chosen.error);
    }

    /** How planOf's plan was started (to hand its result back to Home). */
    static ShadowActivity.IntentForResult planLaunch;

    /** Home's me tab: picks the member's page and opens its training plan. */
    static TrainingPlanActivity planOf(HomeActivity home, int position, String nickname) throws InterruptedException {
        home.findViewById(R.id.main_fragment_ucenter).performClick();
        // The decor view is laid out on each poll because the member strip makes its children only
        // on layout.
        ServerRule.await(() -> { layout(home.getWindow().getDecorView()); android.widget.AdapterView<?> m = home.findViewById(R.id.hlvMember);
            return m != null && m.getChildCount() > position; });
        android.widget.AdapterView<?> members = home.findViewById(R.id.hlvMember);
        members.performItemClick(members.getChildAt(position), position, position);
        ViewGroup pager = home.findViewById(R.id.vpUcenter);
        View[] page = new View[1];
        // The pager can hold other members' pages, so the page is matched by its nickname.
        ServerRule.await(() -> (page[0] = row(pager, R.id.tvNick, nickname, false)) != null);
        page[0].findViewById(R.id.lllyPlan).performClick();
        // The launch is kept so that back() can later hand the plan's result to Home with the
        // right request code.
        planLaunch = launched(home);
        TrainingPlanActivity plan = open(TrainingPlanActivity.class, planLaunch.intent);
        // The plan screen loads its day pages asynchronously; page() returns the whole screen
        // until one is visible.
        ServerRule.await(() -> page(plan) != plan.getWindow().getDecorView());
        return plan;
    }

    /** The plan screen's loaded day page (else the whole screen). */
    static View page(Activity a) {
        ViewGroup pager = a.findViewById(R.id.svpTraingPlan);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.lllyPager).getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        return a.getWindow().getDecorView();
    }

    /** Taps a view whose handler drops taps within 500 ms of the last one (ClickHelper). */
    static void tap(View v) throws InterruptedException {
        // Waiting 510 ms, just over the 500 ms window, keeps the tap from being dropped as a
        // repeat.
        Thread.sleep(510);
        v.performClick();
    }

    /** The screen's own back control (onBack); once it finished (after saving), its result goes to the screen that started it. */
    static void back(Activity child, Activity parent, ShadowActivity.IntentForResult started) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // The back control is found by its text, not by an id, and the first match is used.
        child.getWindow().getDecorView().findViewsWithText(found, "返回", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        returned(child, parent, started);
    }

    /** The device's Back key. */
    static void backKey(Activity a) {
        // Both key-down and key-up are sent because Activity handles Back on the key-up.
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    static void returned(Activity child, Activity parent, ShadowActivity.IntentForResult started) throws InterruptedException {
        // Saving runs before the screen finishes, so the result is read only once it has finished.
        ServerRule.await(child::isFinishing);
        // Robolectric does not deliver results by itself, so the result is handed to the parent by
        // hand.
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The message of the latest dialog (the app's UAlertDialog). */
    static String alert() {
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Signs in with the phone and password, picks the member with this nickname and draws the gesture 1-2-3-5. */
    HomeActivity signIn(String nickname) throws Exception {
        Activity a = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edtUserName)).setText("13800138000");
        ((EditText) a.findViewById(R.id.edtPassword)).setText("secret1");
        a.findViewById(R.id.buttonSignin).performClick();
        a = open(SigninConfirmActivity.class, next(a));
        ViewGroup members = a.findViewById(R.id.account_view);
        for (int i = 0; i < members.getChildCount(); i++)
            if (nickname.equals(((TextView) members.getChildAt(i).findViewById(R.id.nickName)).getText().toString()))
                members.getChildAt(i).performClick();
        a = open(SigninGestureCheckActivity.class, next(a));
        GestureDrawline d = find(a.getWindow().getDecorView(), GestureDrawline.class);
        // At 300 by 300 the grid's points sit at 50, 150 and 250, so (50,50), (150,50), (250,50)
        // and (150,150) trace points 1, 2, 3 and 5.
        d.layout(0, 0, 300, 300);
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (float[] p : new float[][]{{150, 50}, {250, 50}, {150, 150}})
            d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0));
        return open(HomeActivity.class, next(a));
    }

    /** The activity a started last (waiting for network answers; fails after 10 s); Robolectric's queues of started activities are emptied. */
    static Intent next(Activity a) throws InterruptedException {
        // peek does not consume the start, so launched() can still read it.
        ServerRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return launched(a).intent;
    }

    /** The activity (and request code) a started last. */
    static ShadowActivity.IntentForResult launched(Activity a) {
        ShadowActivity.IntentForResult r = null, n;
        while ((n = shadowOf(a).getNextStartedActivityForResult()) != null) r = n;
        while (shadowOf(a).getNextStartedActivity() != null) { }
        return r;
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // This fails with the intent when a different screen was started, instead of building the
        // wrong class.
        if (!c.getName().equals(i.getComponent().getClassName())) throw new AssertionError("started " + i);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static <T> T find(View v, Class<T> c) {
        // The search is depth-first and returns the first match.
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }
}
