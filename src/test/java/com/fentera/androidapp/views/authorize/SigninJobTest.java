// Jobs: sign in (account and password) -> member picker -> gesture unlock -> Home; a forgotten gesture is
// reset with the admin password, and kept only once the server has it. Rules: a wrong password shows the
// server's message, an empty field is refused, a wrong gesture is refused.
package com.fentera.androidapp.views.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.Ui;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SigninJobTest {
    @Rule public ServerRule server = new ServerRule();

    /** Signs the family in and returns the member picker. */
    private Activity picker() throws Exception {
        Ui.family(server.get(), "13700137000");
        Activity signin = Ui.signin(Ui.signinScreen(), "13700137000", "secret1");
        Activity picker = Ui.next(signin);
        assertEquals(SigninConfirmActivity.class, picker.getClass());
        return picker;
    }

    @Test
    public void signinPickMemberUnlockToHome() throws Exception {
        Activity gesture = Ui.pick(picker(), "Tom");
        Ui.draw(gesture, 1, 2, 3, 6);                  // Dad's gesture, not Tom's
        assertEquals("密码错误", ((TextView) gesture.findViewById(R.id.tvTip)).getText().toString());
        assertNull(shadowOf(gesture).getNextStartedActivity());
        Ui.draw(gesture, 1, 4, 7, 8);
        assertEquals(HomeActivity.class.getName(), Ui.started(gesture).getComponent().getClassName());
        assertEquals("Tom", AuthorizeServiceImpl.getInstance(gesture).getCurrentUser().getNickname());
    }

    /** On the forgotten-gesture screen, the admin password, then 3-5-7-8 drawn twice; returns the drawing screen. */
    private static Activity newGesture(Activity gesture, Activity forgot) throws Exception {
        Ui.type(forgot, R.id.edtPassword, "secret1");
        Ui.click(forgot, R.id.btnNext);
        ServerRule.await(forgot::isFinishing);
        Ui.back(gesture, forgot);
        Activity edit = Ui.next(gesture);
        Ui.draw(edit, 3, 5, 7, 8);
        Ui.draw(edit, 3, 5, 7, 8);
        return edit;
    }

    @Test
    public void forgottenGestureResetWithAdminPassword() throws Exception {
        Activity gesture = Ui.pick(picker(), "Tom");
        Ui.click(gesture, R.id.tvForgotPass);
        Activity forgot = Ui.next(gesture);
        Ui.type(forgot, R.id.edtPassword, "wrong12");
        Ui.click(forgot, R.id.btnNext);
        assertEquals("用户名或密码错误", Ui.alert());
        Ui.back(gesture, newGesture(gesture, forgot));
        assertEquals(HomeActivity.class.getName(), Ui.started(gesture).getComponent().getClassName());
        assertEquals("3578", AuthorizeServiceImpl.getInstance(gesture).getCurrentUser().getGesturePass());
    }

    @Test
    public void aNewGestureTheServerDidNotTakeIsNotKept() throws Exception {
        Activity gesture = Ui.pick(picker(), "Tom");
        Ui.click(gesture, R.id.tvForgotPass);
        Activity edit = newGesture(gesture, Ui.next(gesture));
        server.get().reset();                                  // the server no longer knows the session
        Ui.back(gesture, edit);
        ServerRule.await(gesture::isFinishing);
        assertEquals("1478", AuthorizeServiceImpl.getInstance(gesture).getMemberList().stream()
                .filter(u -> u.getNickname().equals("Tom")).findFirst().get().getGesturePass());
    }

    @Test
    public void signinRefusals() throws Exception {
        Ui.family(server.get(), "13700137000");
        Activity signin = Ui.signinScreen();
        Ui.signin(signin, "13700137000", "");
        assertEquals(signin.getString(R.string.str_user_name_or_password_need_not_empty), Ui.alert());
        Ui.signin(signin, "13700137000", "secret2");
        assertEquals("用户名或密码错误", Ui.alert());
        assertNull(shadowOf(signin).getNextStartedActivity());
        assertNull(AuthorizeServiceImpl.getInstance(signin).getSigninAuth());
    }
}
