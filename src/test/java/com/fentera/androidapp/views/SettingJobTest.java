// Job: settings - push switch, cache size and clear, postal address, about, sign out back to sign-in.
package com.fentera.androidapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One test walks each settings entry in turn, from an admin signed in on Home to sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {
    @Rule public ServerRule server = new ServerRule();

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void settings() throws Exception {
        Activity home = Ui.home(server.get());
        // A 4096-byte file in the cache directory makes the cache size non-zero before it is
        // cleared.
        try (FileOutputStream out = new FileOutputStream(new File(home.getCacheDir(), "junk"))) { out.write(new byte[4096]); }
        Ui.click(home, "菜单");
        Activity set = Ui.next(Ui.clicked(home, R.id.rllySet));
        // The address label reading its unset text shows that the settings screen has loaded the
        // user's data.
        ServerRule.await(() -> text(set, R.id.tvReceveAddress).equals("未设置"));
        assertNotEquals("0", text(set, R.id.tvCache));
        Ui.click(set, R.id.rllyCache);
        // Clearing the cache resets the shown size to "0".
        assertEquals("0", text(set, R.id.tvCache));

        assertTrue(((android.widget.CheckBox) set.findViewById(R.id.cbNotify)).isChecked());
        Ui.click(set, R.id.cbNotify);
        // Unchecking the push switch is confirmed through the stored current user, whose push flag
        // becomes 0.
        ServerRule.await(() -> AuthorizeServiceImpl.getInstance(set).getCurrentUser().getPushMessage() == 0);

        Activity post = Ui.next(Ui.clicked(set, R.id.rllyAddress));
        Ui.type(post, R.id.edtConsignee, "Dad");
        Ui.type(post, R.id.edtPostTel, "13400134000");
        Activity city = Ui.next(Ui.clicked(post, R.id.btnRegion));
        // The region picker is confirmed with whatever it offers first, and its result is handed
        // back to the form.
        Ui.click(city, R.id.tvSure);
        Ui.back(post, city);
        Ui.type(post, R.id.edtDetailAddress, "1号");
        Ui.click(post, R.id.btnSave);
        // Saving the address finishes the form once the request succeeds; the test waits for that
        // before handing the result to settings.
        ServerRule.await(post::isFinishing);
        Ui.back(set, post);
        // Settings shows the same region text as the form's button, which starts with Beijing's
        // name.
        assertEquals(text(post, R.id.btnRegion), text(set, R.id.tvReceveAddress));
        assertTrue(text(set, R.id.tvReceveAddress).startsWith("北京市"));

        Activity about = Ui.next(Ui.clicked(set, R.id.rllyAbout));
        assertTrue(text(about, R.id.versionText).endsWith(" V1.0"));

        Ui.click(set, R.id.btnQuit);
        // Quitting asks for confirmation in a dialog, and its sure button does the sign-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSureText).performClick();
        assertEquals("com.fentera.androidapp.views.authorize.SigninActivity", Ui.started(set).getComponent().getClassName());
        // After sign-out, sign-in is started and no sign-in auth is left stored.
        assertNull(AuthorizeServiceImpl.getInstance(set).getSigninAuth());
    }
}
