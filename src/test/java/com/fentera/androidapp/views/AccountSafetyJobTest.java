// Job: account safety - bind a phone with its SMS code (a wrong code refused), bind an e-mail, change the
// password (a wrong old password and an unchanged one refused).
package com.fentera.androidapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.UserRequest;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * The ServerRule field is a JUnit rule, and JUnit makes a fresh test instance for each test, so
 * each test gets its own rule instance.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafetyJobTest {
    @Rule public ServerRule server = new ServerRule();

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not on the screen.
     */
    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Clicks the row holding the label (the row, not the label, takes the click). */
    private static Activity row(Activity a, String label) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so any view containing the label
        // counts; the first match's grandparent is clicked, and no match fails with
        // IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent().getParent()).performClick();
        return Ui.next(a);
    }

    @Test
    public void bindPhoneBindEmailChangePassword() throws Exception {
        Activity home = Ui.home(server.get());
        Ui.click(home, "菜单");
        Activity set = Ui.next(Ui.clicked(home, R.id.rllySet));
        Activity safe = Ui.next(Ui.clicked(set, R.id.rllyAccountSafe));
        // Waits until the e-mail field shows the unbound label, a sign that the screen has filled
        // its fields, and only then reads the phone number.
        ServerRule.await(() -> text(safe, R.id.tvBindEmail).equals("未绑定"));
        assertEquals("13400134000", text(safe, R.id.tvBindPhone));

        Activity s1 = row(safe, "手机");
        Ui.type(s1, R.id.edtTxtPhoneNum, "13300133000");
        Ui.click(s1, "下一步");
        Activity s2 = Ui.next(s1);
        Ui.type(s2, R.id.edtSmsCode, "000000");
        Ui.click(s2, R.id.btnNext);
        // A wrong code must be refused while the screen stays open; the right code is then fetched
        // from the server for the same number.
        assertEquals("验证码错误", Ui.alert());
        Ui.type(s2, R.id.edtSmsCode, server.get().smsCode("13300133000"));
        Ui.click(s2, R.id.btnNext);
        Activity s3 = Ui.next(s2);
        assertEquals("13300133000", text(s3, R.id.tvBindPhone));
        // Confirming opens a new account screen, which must show the new number once it has
        // reloaded.
        Activity safe2 = Ui.next(Ui.clicked(s3, R.id.ucenterBindPhoneConfirm));
        ServerRule.await(() -> text(safe2, R.id.tvBindPhone).equals("13300133000"));

        Activity mail = row(safe2, "邮箱");
        Ui.type(mail, R.id.edtTxtEmail, "dad@example.com");
        Ui.click(mail, "下一步");
        assertEquals("绑定邮件已经发送至您的邮箱，请登录您的邮箱进行确认。", Ui.alert());
        assertTrue(mail.isFinishing());

        Ui.click(safe2, "修改密码");
        Activity pass = Ui.next(safe2);
        // Each row gives the old password, the new one (typed twice) and the expected refusal:
        // first a wrong old password, then an unchanged one.
        String[][] refused = {{"wrong12", "newpass1", "原密码错误"}, {"secret1", "secret1", "新密码与旧密码一致!"}};
        for (String[] r : refused) {
            Ui.type(pass, R.id.editPassword, r[0]);
            Ui.type(pass, R.id.editNewPassword, r[1]);
            Ui.type(pass, R.id.editRepassword, r[1]);
            Ui.click(pass, "提交");
            assertEquals(r[2], Ui.alert());
        }
        Ui.type(pass, R.id.editPassword, "secret1");
        Ui.type(pass, R.id.editNewPassword, "newpass1");
        Ui.type(pass, R.id.editRepassword, "newpass1");
        Ui.click(pass, "提交");
        ServerRule.await(() -> "密码修改成功！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Pressing the positive button on the success dialog is what finishes the password screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(pass.isFinishing());
        // Signing in with the new password through the request class checks that the server kept
        // it; the test expects result code 0.
        ServerRule.Answer<UserJson> in = new ServerRule.Answer<>();
        new UserRequest(pass).signin("13400134000", "newpass1", in);
        assertEquals(Integer.valueOf(0), in.await().result.getCode());
    }
}
