// Job: forgot password - verify the phone with its SMS code, set a new password, sign in with it. Refused on
// the way: a wrong code, a too short password, a repeat that differs.
package com.fentera.androidapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test walks the whole reset, and each refusal is checked by its alert text before the correct
 * input is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void resetBySmsThenSignin() throws Exception {
        // The phone is registered as a family first, so the reset has an account to verify.
        Ui.family(server.get(), "13500135000");
        Activity verify = Ui.next(Ui.clicked(Ui.signinScreen(), R.id.buttonForgotPassword));
        Ui.type(verify, R.id.textUserName, "13500135000");
        Ui.click(verify, R.id.btnSendSMS);
        Button send = verify.findViewById(R.id.btnSendSMS);
        // The send button switches to its countdown label once the SMS request has gone out, so a
        // code exists before one is typed.
        ServerRule.await(() -> send.getText().toString().contains("秒后重发"));
        Ui.type(verify, R.id.textSmsCode, "000000");
        // Typing six digits enables the verify button, so the refusal that follows comes from
        // checking the code, not from the form.
        assertTrue(verify.findViewById(R.id.btnVerify).isEnabled());
        Ui.click(verify, R.id.btnVerify);
        assertEquals("验证码错误", Ui.alert());
        // smsCode returns the code the stub server issued for this phone.
        Ui.type(verify, R.id.textSmsCode, server.get().smsCode("13500135000"));
        Ui.click(verify, R.id.btnVerify);
        Activity reset = Ui.next(verify);
        // Five characters is below the 6 to 20 the alert asks for.
        Ui.type(reset, R.id.textPassword, "abc12");
        Ui.type(reset, R.id.textRepassword, "abc12");
        Ui.click(reset, "提交");
        assertEquals("密码应为6-20位数字，字母或特殊字符组成。", Ui.alert());
        // Only the password field is changed, so the repeat still reads "abc12" and the mismatch
        // alert follows.
        Ui.type(reset, R.id.textPassword, "newpass1");
        Ui.click(reset, "提交");
        assertEquals("重复密码输入不匹配。", Ui.alert());
        Ui.type(reset, R.id.textRepassword, "newpass1");
        Ui.click(reset, "提交");
        assertEquals("新密码设置成功！", Ui.alert());
        Activity signin = Ui.next(reset);
        assertEquals(SigninActivity.class, signin.getClass());
        // Reaching the member picker with "newpass1" shows that the server took the new password.
        Ui.signin(signin, "13500135000", "newpass1");
        assertEquals("com.fentera.androidapp.views.authorize.SigninConfirmActivity", Ui.started(signin).getComponent().getClassName());
    }
}
