// Job test for the replacement server: through the app's own SystemRequest/UserRequest, sign up with
// the SMS code the server recorded, sign in and get a token; a wrong password gets the server's refusal.
package com.fentera.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fentera.api.json.system.ValidPhoneJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.testsupport.ServerRule;
import com.fentera.testsupport.ServerRule.Answer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignupSigninTest {
    /**
     * The rule resets the server and forgets the database singletons before each test, so the
     * phone number can be registered afresh every run.
     */
    @Rule public ServerRule server = new ServerRule();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void signUpWithSmsCodeThenSignIn() throws Exception {
        String phone = "13800138000";
        Answer<ValidPhoneJson> sent = new Answer<>();
        // validPhone answers only through the callback, so the SMS key can be read only after
        // await() has idled the main looper.
        new SystemRequest(ctx).validPhone(phone, 3, sent);
        String smsKey = sent.await().result.getResult().getSmsKey();

        // register takes no callback and returns its answer directly. The code passed is the one
        // the server recorded for this phone, together with the key from the answer above.
        UserJson up = new UserRequest(ctx).register(1, phone, "secret1", "1235", server.get().smsCode(phone), smsKey,
                "father", 500000000000L, "Home", "Dad", 0, 0, 0);
        assertEquals(Integer.valueOf(0), up.getCode());

        Answer<UserJson> in = new Answer<>();
        new UserRequest(ctx).signin(phone, "secret1", in);
        assertNotNull(in.await().result.getResult().getToken());
        // Matching ids show that the sign-in found the account that was just registered.
        assertEquals(up.getResult().getUser().getId(), in.result.getResult().getUser().getId());

        Answer<UserJson> wrong = new Answer<>();
        new UserRequest(ctx).signin(phone, "nope123", wrong);
        // The refusal arrives through onError, so error holds the server's message and result
        // stays null.
        assertEquals("用户名或密码错误", wrong.await().error);
    }
}
