// The rules the test and pay jobs rest on: a row's state and where its button leads, resuming half-done
// tests, locked tests opened only by their own payment, and the checks before a VIP order.
package com.fentera.androidapp.views.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.test.TestDetailAdapter;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.Ui;
import com.fentera.api.json.pay.PayOrderResultJson;
import com.fentera.api.json.test.TestExamination;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.OrderRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.util.DateUtils;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestRulesTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void rowStateAndWhereItsButtonLeads() {
        // A bare Activity serves as the context for the adapter; the saved sign-in is what drives
        // each row.
        Activity a = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // The saved sign-in makes user 1 an admin of account 9 at level 2, the level that a row's
        // vipLevel is measured against.
        AuthorizeServiceImpl.getInstance(a).saveSigninAuth(new Gson().fromJson("{\"code\":0,\"result\":{\"token\":\"t\",\"user\":"
                + "{\"id\":1,\"isAdmin\":1},\"account\":{\"id\":9,\"level\":2,\"members\":[{\"id\":1}]}}}", UserJson.class), "n", "p");
        String today = DateUtils.getTodayYYR(), old = "2020年1月1日";
        // Example: the fourth row, with vipLevel 2 and today's date, starts the test because level
        // 2 reaches it; the fifth row is the same with the old date and is disabled.
        String[][] rows = {   // complete, taskTime, vipLevel, onlyBuy, canBuy, opened -> label (off: disabled) and the call
                {"2", old, "3", "0", "0", "0", "查看报告 onClickReport"},
                {"1", today, "3", "0", "0", "0", "继续测试 onClickContinueTest"},
                {"1", old, "1", "0", "0", "0", "继续测试 off"},
                {"0", today, "2", "0", "1", "0", "开始测试 onClickStartTest"},    // level reaches it
                {"0", old, "2", "0", "0", "0", "开始测试 off"},
                {"0", today, "1", "1", "1", "1", "开始测试 onClickStartTest"},    // bought
                {"0", today, "1", "1", "1", "0", "购买￥9.9 onClickToOrderPay"},  // bought only, not yet
                {"0", today, "3", "0", "1", "0", "购买￥9.9 onClickSinglePay"},   // VIP, or bought
                {"0", today, "3", "0", "0", "0", "解锁 onClickUnLock"}};
        List<TestExamination> list = new ArrayList<>();
        // Every row gets price 9.9 and level 1 from Gson, so only the six table columns vary.
        for (String[] r : rows)
            list.add(new Gson().fromJson("{\"complete\":" + r[0] + ",\"taskTime\":\"" + r[1] + "\",\"vipLevel\":" + r[2] + ",\"onlyBuy\":" + r[3]
                    + ",\"canBuy\":" + r[4] + ",\"opened\":" + r[5] + ",\"price\":9.9,\"level\":1}", TestExamination.class));
        TestDetailAdapter adapter = new TestDetailAdapter(a, 1, list);
        // A one-element array lets the lambda store the name of the callback method invoked.
        String[] called = new String[1];
        // A dynamic proxy implements TestBtnClick: any method the adapter calls records its name,
        // which shows which route the button took.
        adapter.setTestBtnOnClick((TestDetailAdapter.TestBtnClick) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TestDetailAdapter.TestBtnClick.class}, (p, m, args) -> called[0] = m.getName()));
        for (int i = 0; i < rows.length; i++) {
            TextView btn = adapter.getView(i, null, new FrameLayout(a)).findViewById(R.id.testBtn);
            // The result is reset before each row; a disabled button is not clicked, so "off"
            // stays and marks it.
            called[0] = "off";
            if (btn.isEnabled()) btn.performClick();
            // The message carries the row index so that a failing row can be found.
            assertEquals("row " + i, rows[i][6], btn.getText() + " " + called[0]);
        }
    }

    @Test
    public void halfDoneTestsResumeWhereTheyWereLeft() throws Exception {
        Eval.home(server, 2);
        EvaluationCenterActivity e = Eval.take("记忆力小测");               // the game played, the test left
        // Next moves to the game page, and the bridge posts 9 as the page's script would; the
        // server then keeps ";9;", an empty first answer and 9 for the second.
        e.findViewById(R.id.btnNext).performClick();
        Ui.idle();
        Eval.bridge(e).setParam("9");
        // saved polls every 50 ms for up to 10 seconds, because answers are saved in the
        // background.
        Eval.saved(1, ";9;");
        Eval.quit(e);
        e = Eval.take("思维力测评");                                         // the first question answered, left
        // Choosing C on the first of two questions is kept as "2;;".
        Eval.page(e, R.id.rlAnswerC, "3+4=?").findViewById(R.id.rlAnswerC).performClick();
        Eval.saved(4, "2;;");
        Eval.quit(e);
        // After both quits Home reloads, and both rows offer to continue; the count shows 2
        // questions with 1 done.
        Eval.back();
        assertEquals("继续测试", Eval.row("思维力测评", R.id.testBtn));
        assertEquals("总题量:  2  完成:  1", Eval.row("思维力测评", R.id.testNumTv));
        assertEquals("继续测试", Eval.row("记忆力小测", R.id.testBtn));

        e = Eval.take("思维力测评");                                         // it opens on the second question
        assertEquals("2", Eval.text(e, R.id.currentTv));
        // "1+2-" reads as question 1 answered and 2 not, so the other test's game answer is not
        // carried over.
        assertEquals("1+2-", Eval.sheet(e));                                // nothing kept from the other test's game
        ((android.view.ViewGroup) Eval.page(e, R.id.contianerParrent, null).findViewById(R.id.contianerParrent)).getChildAt(1).performClick();
        Eval.page(e, R.id.rlAnswerA, "10-6=?").findViewById(R.id.rlAnswerA).performClick();
        assertEquals("1+2+", Eval.sheet(e));
        // The sheet's hand-in control submits the test and opens the report, scored 100.
        Eval.page(e, R.id.referAnswer, null).findViewById(R.id.referAnswer).performClick();
        Activity report = Ui.next(e);
        assertEquals("100", Eval.text(report, R.id.scoreTv));
    }

    @Test
    public void lockedTestsOpenOnlyByTheirOwnPayment() throws Exception {
        HomeActivity home = Eval.home(server, 1);
        UserAuth ua = AuthorizeServiceImpl.getInstance(home).getUserAuth();
        // At level 1 the server refuses to start test 3, which needs buying, and test 2, which
        // needs VIP.
        assertEquals("该测评需要购买后才能开始", Eval.saved(3));
        assertEquals("该测评需要VIP才能开始", Eval.saved(2));
        // Handing in test 3 directly is refused with the same message, read from the reply's msg
        // field.
        String refused = com.fentera.api.request.SolutionRequest.getInstance(home).postSubmit("", ua.getUserToken(), "" + ua.getUserId(),
                31, "m", "15", "1", "00:01:00", "3", "3", "Dad", "", "3", "3:31:311:3111:-1:-1:1:11;");
        assertEquals("该测评需要购买后才能开始", new org.json.JSONObject(refused).getString("msg"));

        ServerRule.Answer<PayOrderResultJson> order = new ServerRule.Answer<>();
        // An order is made through OrderRequest and then marked paid on the server by its order
        // number.
        OrderRequest.getInstance(home).getOrderNumber(ua.getUserToken(), ua.getUserId(), 31, 21, 2, 3, 1, 0, "", order);
        server.get().pay(order.await().result.getResult().getOrderNo());     // the test's own payment
        Eval.back();
        // Only the paid test opens; the other buyable test keeps its price, and saved(3) now
        // returns answers (";") instead of the refusal.
        assertEquals("开始测试", Eval.row("综合测评", R.id.testBtn));
        assertEquals("购买￥4.9", Eval.row("思维力测评", R.id.testBtn));
        assertEquals(";", Eval.saved(3));
    }

    @Test
    public void noVipOrderBelowTheAccountLevel() throws Exception {
        // At level 3 the VIP screen shows its own tier caption; choosing the diamond tier and a
        // meal gives an alert, and no pay screen starts.
        HomeActivity home = Eval.home(server, 3);
        home.findViewById(R.id.rllyVip).performClick();
        Activity vip = Ui.next(home);
        assertEquals("家庭VIP", Eval.text(vip, R.id.textCaption));          // its own tier
        vip.findViewById(R.id.rbVIPDiamond).performClick();
        Ui.idle();
        meal(vip).performClick();
        assertEquals("您已经是皇冠会员，不能购买钻石会员", Ui.alert());
        assertNull(shadowOf(vip).getNextStartedActivity());
    }

    @Test
    public void noVipOrderWithoutABoundPhoneOrEmail() throws Exception {
        // This account is registered by user name with no phone or email, so ordering VIP asks the
        // user to bind one and opens the safety settings screen.
        UserJson up = new UserRequest(RuntimeEnvironment.getApplication()).register(0, "dadhome", "secret1", "1235", null, null, "爸爸",
                400000000000L, "Home", "Dad", 11, 1101, 110101);
        Eval.home(server, up, "dadhome", 1);
        Activity vip = Eval.tap("注意力测评");
        meal(vip).performClick();
        assertEquals("请您绑定邮箱或电话后操作", Ui.alert());
        assertEquals("com.fentera.androidapp.views.SettingSafeActivity", Ui.started(vip).getComponent().getClassName());
    }

    /** The first meal of the VIP tier's page. */
    private static View meal(Activity vip) {
        // Finds the page whose offer label is the expected one and returns its month cell, the
        // first meal.
        android.view.ViewGroup pager = vip.findViewById(R.id.pagerVip);
        for (int p = 0; p < pager.getChildCount(); p++)
            if (Eval.text(pager.getChildAt(p), R.id.tvSell).equals("限时八折")) return pager.getChildAt(p).findViewById(R.id.rllyMonth);
        throw new AssertionError("no VIP page");
    }
}
