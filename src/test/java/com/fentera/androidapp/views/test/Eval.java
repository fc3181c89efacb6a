// Test helper for the test-tab jobs: a signed-up admin who opens the app again (start screen, then Home on
// the test tab), the tab's rows, a test opened from its row up to the answer screen, and that screen's pages.
package com.fentera.androidapp.views.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.LoadingActivity;
import com.fentera.androidapp.views.Ui;
import com.fentera.api.json.user.UserJson;
import com.fentera.common.helper.AndroidForJs;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared helpers for the test tab. home(...) must run first, because every other helper works on
 * the controller it stores.
 */
class Eval {
    /**
     * Set only by home(...); back() and rowView read it.
     */
    static ActivityController<HomeActivity> home;

    /** Admin "Dad" signed up by phone (his account at VIP level), signed in before; he opens the app and the test tab. */
    static HomeActivity home(ServerRule server, int level) throws Exception {
        return home(server, Ui.admin(server.get(), "13700137000"), "13700137000", level);
    }

    /** The same for an account signed up (up) under a name. */
    static HomeActivity home(ServerRule server, UserJson up, String name, int level) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The VIP level is set on the server before the app starts, so the first load of the tab
        // already sees it.
        server.get().setVipLevel(up.getResult().getUser().getAccountId(), level);
        // The saved sign-in lets the start screen go on to Home without asking for a password.
        AuthorizeServiceImpl.getInstance(RuntimeEnvironment.getApplication()).saveSigninAuth(up, name, "secret1");
        home = Robolectric.buildActivity(HomeActivity.class, Ui.started(Ui.open(LoadingActivity.class))).setup();
        home.get().findViewById(R.id.main_fragment_test).performClick();
        return loaded();
    }

    /** Back on Home from another screen: the tab reloads. */
    static HomeActivity back() throws Exception {
        // The full pause-to-resume cycle stands for returning from another screen, which makes the
        // tab reload.
        home.pause().stop().restart().start().resume();
        return loaded();
    }

    private static HomeActivity loaded() throws Exception {
        // Done only when the list exists and no LoadingDialog is still showing. Either alone may
        // come before the data.
        ServerRule.await(() -> home.get().findViewById(R.id.listView) != null   // the lists asked for have come
                && org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                        .noneMatch(d -> d instanceof com.fentera.androidapp.widget.LoadingDialog && d.isShowing()));
        return home.get();
    }

    /** The row of a test: its button's label, or (with what) another of its texts. */
    static String row(String name, int what) {
        return ((TextView) rowView(name).findViewById(what)).getText().toString();
    }

    static View rowView(String name) {
        ListView lv = home.get().findViewById(R.id.fmTests).findViewById(R.id.listView);
        // A ListView has no child rows until it is measured and laid out. The 5000-pixel height
        // lets every row get a child at once.
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 5000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.titleTv);
            // Children without a titleTv are skipped.
            if (t != null && t.getText().toString().equals(name)) return lv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a row's button; returns the screen it opens. */
    static Activity tap(String name) throws Exception {
        rowView(name).findViewById(R.id.testBtn).performClick();
        return Ui.next(home.get());
    }

    /** Starts or continues a test from its row (accepting a test-bank update): its answer screen. */
    static EvaluationCenterActivity take(String name) throws Exception {
        rowView(name).findViewById(R.id.testBtn).performClick();
        // Either the paper screen was started, or a test-bank update dialog is showing.
        ServerRule.await(() -> shadowOf(home.get()).peekNextStartedActivity() != null || updating());
        // Accepting the update leads on to the paper screen.
        if (updating()) ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity paper = Ui.next(home.get());
        paper.findViewById(R.id.btnStartTest).performClick();
        return (EvaluationCenterActivity) Ui.next(paper);
    }

    private static boolean updating() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing();
    }

    /** The answer screen's page holding a view with this id (a question's choice, the web page, the sheet), or one showing this title. */
    static View page(Activity e, int id, String title) {
        ViewGroup pager = e.findViewById(R.id.testPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i), t = p.findViewById(R.id.titleTv);
            // A null title takes the first page holding the id. Otherwise the page's title only
            // has to end with the given one.
            if (p.findViewById(id) != null && (title == null || ((TextView) t).getText().toString().endsWith(title))) return p;
        }
        throw new AssertionError("no page " + title);
    }

    /** The interactive page's bridge, as its script calls it. */
    static AndroidForJs bridge(Activity e) {
        // "InteractiveResult" is the name the page's script uses for the bridge.
        return (AndroidForJs) shadowOf((android.webkit.WebView) page(e, R.id.wv, null).findViewById(R.id.wv)).getJavascriptInterface("InteractiveResult");
    }

    /** The answer sheet: numbered circles, blue when answered. */
    static String sheet(Activity e) {
        e.findViewById(R.id.imbtnAnswerSheet).performClick();
        Ui.idle();
        StringBuilder sb = new StringBuilder();
        ViewGroup rows = page(e, R.id.referAnswer, null).findViewById(R.id.detail_container);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup circles = rows.getChildAt(r).findViewById(R.id.contianerParrent);
            for (int i = 0; i < circles.getChildCount(); i++) {
                View c = circles.getChildAt(i);
                // Hidden circles are skipped. Each visible circle appends its number and "+" if
                // blue or "-" otherwise, for example "1+2-3+".
                if (c.getVisibility() == View.VISIBLE)
                    sb.append(((TextView) c.findViewById(R.id.text)).getText()).append(shadowOf(((android.widget.ImageView)
                            c.findViewById(R.id.image)).getDrawable()).getCreatedFromResId() == R.drawable.circle_blue ? "+" : "-");
            }
        }
        return sb.toString();
    }

    /** Leaves a test half done: back, and yes to "正在答题,是否退出？". */
    static void quit(EvaluationCenterActivity e) {
        // The back key goes straight to onKeyDown. The confirm button of the dialog that follows
        // is then pressed.
        e.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSureText).performClick();
    }

    /** What the server kept for each question of a test, in order (the resume answers it sends to the app). */
    static String saved(int task) throws Exception {
        com.fentera.po.UserAuth ua = AuthorizeServiceImpl.getInstance(RuntimeEnvironment.getApplication()).getUserAuth();
        ServerRule.Answer<com.fentera.api.json.evaluation.SolutionValueJson> a = new ServerRule.Answer<>();
        com.fentera.api.request.SolutionRequest.getInstance(RuntimeEnvironment.getApplication()).getExaminationNew("", ua.getUserToken(), "" + ua.getUserId(), "" + task, a);
        // On error the server's message is returned in place of answers, so callers can assert on
        // it.
        if (a.await().error != null) return a.error;
        StringBuilder sb = new StringBuilder();
        for (com.fentera.api.json.evaluation.Section s : a.result.getResult().getExamination().getSections())
            for (com.fentera.api.json.evaluation.Subject q : s.getSubjects()) sb.append(q.getExcercise().getCurrentAnswer()).append(';');
        return sb.toString();
    }

    /** Waits until the server has kept these answers (the app saves each as it is given, in the background). */
    static void saved(int task, String expected) throws Exception {
        // Polls every 50 ms for up to 10 s. Past the deadline, assertEquals fails showing both
        // strings.
        for (long end = System.currentTimeMillis() + 10000; !expected.equals(saved(task)); Thread.sleep(50))
            if (System.currentTimeMillis() > end) assertEquals(expected, saved(task));
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }
}
