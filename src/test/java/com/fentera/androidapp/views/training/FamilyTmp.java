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
import com.fentera.api.json.training.TraingConfig;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.SystemRequest;
import com.fentera.api.request.TrainingRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.testsupport.ServerRule;
import com.google.gson.Gson;
import com.wujay.fund.widget.GestureDrawline;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FamilyTmp {
    final int accountId, parentId, childId; public int accountId() { return accountId; }
    final String token;

    private FamilyTmp(String token, int accountId, int parentId, int childId) {
        this.token = token;
        this.accountId = accountId;
        this.parentId = parentId;
        this.childId = childId;
    }

    public static FamilyTmp make(ServerRule server) throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ServerRule.Answer<ValidPhoneJson> sent = new ServerRule.Answer<>();
        new SystemRequest(ctx).validPhone("13800138000", 3, sent);
        String key = sent.await().result.getResult().getSmsKey();
        UserJson up = new UserRequest(ctx).register(1, "13800138000", "secret1", "1235", server.get().smsCode("13800138000"), key, "father", 500000000000L, "Home", "Dad", 11, 1101, 110101);
        UserJson kid = new AccountRequest(ctx).addUser(up.getResult().getToken(), up.getResult().getUser().getId(),
                up.getResult().getAccount().getId(), "Kid", "son", new Date(1300000000000L), "1235", 11, 1101, 110101);
        return new FamilyTmp(up.getResult().getToken(), up.getResult().getAccount().getId(), up.getResult().getUser().getId(), kid.getResult().getUser().getId());
    }

    /** Sets a member's plan, every day, to this config (JSON) through the app's TrainingRequest, as the plan screens save it. */
    public void plan(int memberId, String config) throws InterruptedException {
        ServerRule.Answer<BaseJson> a = new ServerRule.Answer<>();
        new TrainingRequest(RuntimeEnvironment.getApplication()).updatePlan(token, parentId, memberId, 2, 0, 0,
                new Gson().fromJson(config, TraingConfig.class), a);
        if (a.await().error != null) throw new AssertionError(a.error);
    }

    /** The training tab's list once the day's games arrived, laid out (header first, then one row a game). */
    public static ListView tab(HomeActivity home) throws InterruptedException {
        ListView list = home.findViewById(R.id.lvTrainingName);
        ServerRule.await(() -> list.getAdapter().getCount() > 1 || home.findViewById(R.id.lyListContainer).getVisibility() == View.VISIBLE);
        layout(list);
        return list;
    }

    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** The text of the view with this id (0: the row itself) in each row of a list (rows without it skipped). */
    public static List<String> texts(ViewGroup list, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            if (t instanceof TextView && t.getVisibility() == View.VISIBLE) r.add(((TextView) t).getText().toString());
        }
        return r;
    }

    /** The row of the list whose view txtName shows this name. */
    public static View row(ViewGroup list, int id, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView && name.equals(((TextView) t).getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** The message of the latest dialog (the app's UAlertDialog). */
    public static String alert() {
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Signs in with the phone and password, picks the member with this nickname and draws the gesture 1-2-3-5. */
    public HomeActivity in(String nickname) throws Exception {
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
        d.layout(0, 0, 300, 300);
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (float[] p : new float[][]{{150, 50}, {250, 50}, {150, 150}})
            d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0));
        return open(HomeActivity.class, next(a));
    }

    /** The next activity a started (waiting for network answers), or fails after 10 s. */
    public static Intent next(Activity a) throws InterruptedException {
        Intent[] n = new Intent[1];
        ServerRule.await(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        return n[0];
    }

    public static <T extends Activity> T open(Class<T> c, Intent i) {
        if (!c.getName().equals(i.getComponent().getClassName())) throw new AssertionError("started " + i);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    public static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }
}
