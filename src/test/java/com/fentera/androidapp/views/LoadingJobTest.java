// Job: start. A first run goes through the guide to sign-in with the server's data loaded; a later run signs
// in by itself (Home, or the member picker for an admin with several members). Rules: the update gate and
// the server's kill switch close the app.
package com.fentera.androidapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.authorize.SigninConfirmActivity;
import com.fentera.api.json.user.UserJson;
import com.fentera.common.helper.VipInfoHelper;
import com.fentera.dao.EvalTestDao;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingJobTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void firstRunGuideToSigninWithDataLoaded() throws Exception {
        Activity signin = Ui.signinScreen();                       // regions, abilities and VIP tiers loaded on the way
        assertEquals(SigninActivity.class, signin.getClass());
        assertFalse(VipInfoHelper.getInstace(signin).getVIPInfo().isEmpty());
        // The common URL arrives after the sign-in screen is up, so it is awaited rather than read
        // once.
        ServerRule.await(() -> new EvalTestDao(signin).getCommonUrl() != null);
        assertTrue(new EvalTestDao(signin).getCommonUrl().startsWith("/common.zip?r="));   // under the bank's address
    }

    @Test
    public void laterRunSignsInByItself() throws Exception {
        // The account is made through requests and has a single member for now.
        UserJson dad = Ui.admin(server.get(), "13600136000");
        Ui.started(Ui.signin(Ui.signinScreen(), "13600136000", "secret1"));   // first sign-in: add a child
        // With one member, a later start signs in and goes straight to Home.
        assertEquals(HomeActivity.class.getName(), Ui.started(Ui.open(LoadingActivity.class)).getComponent().getClassName());
        // With a second member added, the same start goes to the member picker instead.
        Ui.child(dad);
        assertEquals(SigninConfirmActivity.class.getName(), Ui.started(Ui.open(LoadingActivity.class)).getComponent().getClassName());
    }

    @Test
    public void updateGateAndKillSwitchCloseTheApp() throws Exception {
        // The server is up and reports a higher version, so the update dialog is expected rather
        // than the kill switch.
        server.get().upgradeIndex = "{\"version\":\"9.0\",\"download_url\":\"x\",\"description\":\"new\",\"serverStatus\":true}";
        Activity a = Ui.open(LoadingActivity.class);
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新提示", shadowOf(d).getTitle().toString());
        // Declining the update closes the start screen.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertTrue(a.isFinishing());

        // When serverStatus is false the kill switch applies, and status_description becomes the
        // alert text.
        server.get().upgradeIndex = "{\"version\":\"1.0\",\"serverStatus\":false,\"status_description\":\"停服维护\"}";
        Activity b = Ui.open(LoadingActivity.class);
        assertEquals("停服维护", Ui.alert());
        assertTrue(b.isFinishing());
        Thread.sleep(2500);                                        // the start timer has run out: it went nowhere
        Ui.idle();
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
