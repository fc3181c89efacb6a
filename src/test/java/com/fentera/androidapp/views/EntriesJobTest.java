// Job: entries from outside - the start screen's METHOD OPEN_STORE / OPEN_NEXT through OutMethodActivity to
// Home, OutMethodActivity's AUTHORIZE answering the member picked and unlocked, AuthActivity with a push.
package com.fentera.androidapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.authorize.AuthActivity;
import com.fentera.api.json.push.PushMessage;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test drives real screens against the stub server from the rule: Ui helpers build an
 * activity with Robolectric, and the next screen is opened from the intent the previous one
 * started, so every step checks where the app actually went.
 */
@RunWith(RobolectricTestRunner.class)
public class EntriesJobTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rule and the
     * server it hands out through get().
     */
    @Rule public ServerRule server = new ServerRule();

    /**
     * The start screen and OutMethodActivity choose their entry from the "METHOD" extra; for
     * example, method("OPEN_STORE") carries "OPEN_STORE".
     */
    private static Intent method(String m) { return new Intent().putExtra("METHOD", m); }

    /**
     * Gson builds the PushMessage from JSON that holds only the command, so push(1004) parses
     * {"command":1004} and sets no other field from the JSON.
     */
    private static PushMessage push(int command) { return new Gson().fromJson("{\"command\":" + command + "}", PushMessage.class); }

    @Test
    public void openStoreOpenNextAndAuthorize() throws Exception {
        // A family member is signed in first, so the outside entries below start from a signed-in
        // state.
        Ui.home(server.get());
        Activity out = Ui.next(Ui.open(LoadingActivity.class, method("OPEN_STORE")));
        assertEquals(OutMethodActivity.class, out.getClass());
        // OutMethodActivity moves on to a screen opened on the "trainingStore" page, with the
        // training tab's radio button checked.
        Activity store = Ui.next(out);
        assertEquals("trainingStore", store.getIntent().getStringExtra("pageId"));
        assertTrue(((RadioButton) store.findViewById(R.id.main_fragment_training)).isChecked());
        // OPEN_NEXT is only followed to what OutMethodActivity starts, which is checked without
        // opening it.
        Intent next = Ui.started(Ui.next(Ui.open(LoadingActivity.class, method("OPEN_NEXT"))));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this fail when the extra is missing, so it passes only if Home
        // is told false explicitly.
        assertFalse(next.getBooleanExtra("isAutoOpenGame", true));

        // AUTHORIZE is sent to OutMethodActivity directly, and it starts the member picker.
        Activity auth = Ui.open(OutMethodActivity.class, method("AUTHORIZE"));
        Activity picker = Ui.next(auth);
        Activity gesture = Ui.pick(picker, "Tom");
        Ui.draw(gesture, 1, 4, 7, 8);
        // The gesture screen finishes once Tom's gesture unlocks, and the test waits for that
        // before taking its result.
        ServerRule.await(gesture::isFinishing);
        // Results are handed back by the test, innermost first: gesture to picker, then picker to
        // the screen that asked.
        Ui.back(picker, gesture);
        Ui.back(auth, picker);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // The answer carries the signed-in member's id as a string under "userId".
        assertEquals(String.valueOf(AuthorizeServiceImpl.getInstance(auth).getCurrentUser().getId()),
                shadowOf(auth).getResultIntent().getStringExtra("userId"));
        assertEquals("Tom", AuthorizeServiceImpl.getInstance(auth).getCurrentUser().getNickname());
    }

    @Test
    public void authActivityWithPush() throws Exception {
        // Before anyone has signed in, a push sent to AuthActivity is forwarded to sign-in with
        // the same command.
        Intent signin = Ui.started(Ui.open(AuthActivity.class, new Intent().putExtra("pushMessage", push(1004))));
        assertEquals("com.fentera.androidapp.views.authorize.SigninActivity", signin.getComponent().getClassName());
        assertEquals(1004, ((PushMessage) signin.getSerializableExtra("pushMessage")).getCommand());

        // Once someone is signed in, the same push leads to the message centre instead.
        Ui.home(server.get());
        Activity a = Ui.open(AuthActivity.class, new Intent().putExtra("pushMessage", push(1004)));
        assertEquals(MessageCenterActivity.class.getName(), Ui.started(a).getComponent().getClassName());
        // A push with command -1 and an intent without any push both take this branch.
        for (Intent i : new Intent[]{new Intent().putExtra("pushMessage", push(-1)), new Intent()}) {   // no push to forward
            Activity b = Ui.open(AuthActivity.class, i);
            assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
            // With nothing to forward, AuthActivity answers RESULT_OK with the stored auth's user
            // id.
            assertEquals(String.valueOf(AuthorizeServiceImpl.getInstance(b).getUserAuth().getUserId()), shadowOf(b).getResultIntent().getStringExtra("userId"));
        }
    }
}
