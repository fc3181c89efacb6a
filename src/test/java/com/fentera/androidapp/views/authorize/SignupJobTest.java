// Job: sign up by phone with the SMS code, complete the profile, add a child, set the first plan -> Home.
package com.fentera.androidapp.views.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.Ui;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric builds and drives these Activities on the JVM, so each screen change is read from
 * the Intent it records and handed on by the Ui helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupJobTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own ServerRule and
     * server; the tests share no accounts.
     */
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void phoneSignupToHome() throws Exception {
        // The signup form is reached through the sign-in screen's signup button, so this entry is
        // covered too.
        Activity a = Ui.next(Ui.clicked(Ui.signinScreen(), R.id.buttonSignup));
        Ui.type(a, R.id.edtPhoneNum, "13900139000");
        Ui.click(a, R.id.btnSendSMS);
        android.widget.Button send = a.findViewById(R.id.btnSendSMS);
        // The SMS code is read from the server in the next step, so the test first waits for the
        // button's countdown label, which shows that the send request was answered.
        ServerRule.await(() -> send.getText().toString().endsWith("秒后重发"));   // the code is sent, the count-down runs
        // The code is looked up by the number typed above; the two numbers must be the same.
        Ui.type(a, R.id.edtPhoneVC, server.get().smsCode("13900139000"));
        Ui.click(a, R.id.btnSignupByPhone);
        a = Ui.next(a);                                       // ChoiceIdentityActivity
        ((ViewGroup) a.findViewById(R.id.accountview)).getChildAt(0).performClick();   // 爸爸
        Activity complete = Ui.next(a);                       // SignupCompleteActivity
        Ui.type(complete, R.id.edtNickname, "Dad");
        Ui.type(complete, R.id.edtPassword, "secret1");
        // The second pick uses year 2100 and is refused, so the shown birthday is still the 1980
        // pick that the member list checks at the end.
        pickDate(complete, R.id.lyBirthday, 1980);
        pickDate(complete, R.id.lyBirthday, 2100);                   // a future date is refused, 1980 stays
        assertEquals("无效的日期,请重新选择", Ui.alert());
        pickCity(complete);
        Ui.click(complete, R.id.btnCreateUser);
        // A gesture must be set before the next screen; gesture() draws it twice and hands its
        // result back to the profile screen.
        gesture(complete);
        Activity child = Ui.next(complete);                   // AddChildrenActivity
        Ui.click(child, R.id.cbChoiceMale);
        Ui.type(child, R.id.edtNickname, "Tom");
        pickDate(child, R.id.rllyBirthday, 2012);
        pickDate(child, R.id.rllyBirthday, 2100);
        assertEquals("无效的日期,请重新选择", Ui.alert());
        Ui.click(child, R.id.btnNext);
        gesture(child);
        assertEquals("创建成功！", Ui.alert());
        // The three plan screens are each passed with their defaults.
        a = Ui.next(child);                                   // PlanTrainingOneActivity
        Ui.click(a, R.id.btnNext);
        a = Ui.next(a);                                       // PlanTrainingTwoActivity
        Ui.click(a, R.id.btnNext);
        a = Ui.next(a);                                       // PlanTrainingThreeActivity
        Ui.click(a, R.id.btnNext);
        a = Ui.next(a);                                       // PlanTrainingCompleteActivity
        Ui.click(a, R.id.btnStartTraning);
        // Only the class of the last started Intent is compared: the plan's final button leads to
        // Home.
        assertEquals(HomeActivity.class.getName(), Ui.started(a).getComponent().getClassName());
        // For a phone signup, the stored sign-in record uses the phone number as the user name.
        assertEquals("13900139000", AuthorizeServiceImpl.getInstance(a).getSigninAuth().getUserName());
        java.util.List<com.fentera.po.User> members = AuthorizeServiceImpl.getInstance(a).getMemberList();
        // The parent from the profile comes first and the child second; the two date checks below
        // rely on this order.
        assertEquals(2, members.size());
        // DatePickerDialog months start at zero, so pickDate's month 5, day 1 reads back as June
        // 1: year 1980 gives "1980-06-01".
        assertEquals("1980-06-01", members.get(0).getBirthDate());                 // what the screens showed
        assertEquals("2012-06-01", members.get(1).getBirthDate());
    }

    /**
     * One test runs two signups: the email path is followed only to its second step, and the
     * user-name path runs until AddChildrenActivity is started.
     */
    @Test
    public void emailAndUserNameSignup() throws Exception {
        Activity a = Ui.next(Ui.clicked(Ui.signinScreen(), R.id.buttonSignup));
        Ui.click(a, R.id.rbRegisterEmail);
        Ui.type(a, R.id.edtEmail, "mum@example.com");
        Ui.type(a, R.id.edtPasswordEmail, "secret1");
        Ui.click(a, R.id.btnSignupByEmail);
        Activity step2 = Ui.next(a);
        // Only the class of the step-2 screen is checked; its form is not filled in.
        assertEquals(EmailRegisterStep2.class, step2.getClass());

        // SigninActivity is opened again, so the user-name signup starts on a new signup screen
        // and not on the email one.
        a = Ui.next(Ui.clicked(Ui.open(SigninActivity.class), R.id.buttonSignup));
        // The radio buttons pick which form's fields and submit button are in use.
        Ui.click(a, R.id.rbRegisterNormal);
        Ui.type(a, R.id.edtUserName, "mumhome");
        Ui.type(a, R.id.edtPasswordNormal, "secret1");
        Ui.click(a, R.id.btnSignupByNormal);
        a = Ui.next(a);                                              // ChoiceIdentityActivity
        ((ViewGroup) a.findViewById(R.id.accountview)).getChildAt(1).performClick();   // 妈妈
        Activity complete = Ui.next(a);
        Ui.type(complete, R.id.edtNickname, "Mum");
        pickDate(complete, R.id.lyBirthday, 1982);
        pickCity(complete);
        Ui.click(complete, R.id.btnCreateUser);
        gesture(complete);
        // Here the child screen is only checked as the next started Intent; it is not opened.
        assertEquals(AddChildrenActivity.class.getName(), Ui.started(complete).getComponent().getClassName());
        // On the user-name path, the account name, not a phone number, becomes the sign-in
        // record's user name.
        assertEquals("mumhome", AuthorizeServiceImpl.getInstance(a).getSigninAuth().getUserName());
    }

    @Test
    public void signupRefusals() throws Exception {
        // Ui.admin registers this number on the server first, so the last row's user name is
        // already taken.
        Ui.admin(server.get(), "13100131000");
        Activity a = Ui.open(SignupActivity.class);
        // Each row is: mode button, field, value, submit button, expected alert. Row one has 10
        // digits. Row two has a well-formed number but no SMS code. Row four has a valid address,
        // so it fails only on the password.
        Object[][] refused = {
                {R.id.rbRegisterPhone, R.id.edtPhoneNum, "1310013100", R.id.btnSendSMS, "您输入的手机号格式错误，请输入正确的手机号码。"},
                {R.id.rbRegisterPhone, R.id.edtPhoneNum, "13100131001", R.id.btnSignupByPhone, "请输入正确的验证码"},
                {R.id.rbRegisterEmail, R.id.edtEmail, "mum@", R.id.btnSignupByEmail, "请输入正确的邮箱。"},
                {R.id.rbRegisterEmail, R.id.edtEmail, "mum@example.com", R.id.btnSignupByEmail, "密码必须为6-20个位任意字符组成。"},
                {R.id.rbRegisterNormal, R.id.edtUserName, "mum", R.id.btnSignupByNormal, "账号必须为6位以上字符组成!"},
                {R.id.rbRegisterNormal, R.id.edtUserName, "13100131000", R.id.btnSignupByNormal, "该用户名已被注册"}};
        // The email password "abc" has 3 characters, below the 6–20 rule. The user-name password
        // is valid, so only the name decides the last two rows.
        Ui.type(a, R.id.edtPasswordEmail, "abc");
        Ui.type(a, R.id.edtPasswordNormal, "secret1");
        for (Object[] r : refused) {
            Ui.click(a, (Integer) r[0]);
            Ui.type(a, (Integer) r[1], (String) r[2]);
            Ui.click(a, (Integer) r[3]);
            assertEquals(r[4], Ui.alert());
        }
        // No refusal may start another screen; the recorded Intent queue must be empty.
        assertNull(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());

        // The profile screen is opened directly with type and identity extras, which skips the
        // phone and choice steps.
        Activity complete = Ui.open(SignupCompleteActivity.class, new android.content.Intent().putExtra("type", 0).putExtra("identity", "妈妈"));
        // Each click must report the first empty field in this order. The loop fills that field
        // before the next click, so each alert also shows that the earlier fields passed.
        String[] steps = {"请输入昵称。", "请选择生日。", "你还没有选择城市。"};
        for (String step : steps) {
            Ui.click(complete, R.id.btnCreateUser);
            assertEquals(step, Ui.alert());
            if (step.startsWith("请输入")) Ui.type(complete, R.id.edtNickname, "Mum");
            else pickDate(complete, R.id.lyBirthday, 1982);
        }
        // The child screen checks sex, nickname and birthday in that order. Each alert is checked
        // after the field before it has been filled.
        Activity child = Ui.open(AddChildrenActivity.class);
        Ui.click(child, R.id.btnNext);
        assertEquals("请选择性别", Ui.alert());
        Ui.click(child, R.id.cbChoiceFemale);
        Ui.click(child, R.id.btnNext);
        assertEquals("请输入昵称", Ui.alert());
        Ui.type(child, R.id.edtNickname, "Tom");
        Ui.click(child, R.id.btnNext);
        assertEquals("请选择生日", Ui.alert());
    }

    /** The city picker from the profile, confirmed on its first place. */
    private static void pickCity(Activity complete) throws Exception {
        // The city picker is its own Activity. tvSure confirms the place it starts on, and Ui.back
        // returns that choice to the profile screen.
        Ui.click(complete, R.id.lyCity);
        Activity city = Ui.next(complete);
        Ui.click(city, R.id.tvSure);
        Ui.back(complete, city);
    }

    /**
     * updateDate takes a zero-based month, so (year, 5, 1) is June 1 of year. Ui.idle lets the
     * dialog's result run, such as an alert for a future date, before the caller checks it.
     */
    private static void pickDate(Activity a, int id, int year) throws Exception {
        Ui.click(a, id);
        // The dialog is taken as the latest one shown, so clicking id must open it.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, 5, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    /** Draws the same gesture twice on the gesture screen a started for its result, and hands it back. */
    private static void gesture(Activity a) throws Exception {
        // The two identical draws act as set and confirm. Once they match, the gesture screen
        // finishes, and back passes its result to a.
        Activity g = Ui.next(a);
        Ui.draw(g, 1, 2, 3, 6);
        Ui.draw(g, 1, 2, 3, 6);
        assertTrue(g.isFinishing());
        Ui.back(a, g);
    }
}
