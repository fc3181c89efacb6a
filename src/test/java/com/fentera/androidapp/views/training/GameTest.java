// Job (a game): from the training tab, download a game with progress, install it, and start it with the
// member's userId and appKey (the game is another program: its launch intent is the result), and download a
// newer version again; then the rules of the game button (an older installed version asks for an update, a
// game above the account's level leads to VIP upgrade, the header button asks to install first).
package com.fentera.androidapp.views.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Each test gets its own ServerRule, since JUnit makes a new instance per test. Each builds a
 * Family against it and signs in as Dad, so the member whose training tab is checked is the parent
 * himself (parentId in the plan).
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void downloadInstallThenStartWithUserIdAndAppKey() throws Exception {
        Family f = Family.create(server);
        // The window 00:00-23:59 takes in nearly the whole day, so the game can start whenever the
        // test runs. Game 101 is the row named 记忆翻牌 below.
        f.plan(f.parentId, "{startTime:'00:00',endTime:'23:59',duration:30,games:[101]}");
        HomeActivity home = f.signIn("Dad");
        ListView list = Family.tab(home);
        View row = Family.row(list, R.id.txtName, "记忆翻牌");
        TextView button = row.findViewById(R.id.btnStart);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        ServerRule.await(() -> button.getText().toString().equals("安装"));
        // The label shows downloaded/total in bytes with a B suffix, so a finished 2048-byte file
        // reads 2048B/2048B. The APK goes under external storage in download/apk and is named
        // package_version.apk.
        String size = new File(Environment.getExternalStorageDirectory(), "download/apk/org.example.game.cards_1.0.apk").length() + "B";
        assertEquals(size + "/" + size, ((TextView) row.findViewById(R.id.tvDownloadInfo)).getText().toString());

        button.performClick();
        Intent install = Family.launched(home).intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/download/apk/org.example.game.cards_1.0.apk"));

        // Robolectric does not carry out the install, so the test registers the package itself.
        // Switching to the test tab and back makes the training tab show its rows again, now with
        // 开始.
        installed("org.example.game.cards", "1.0");
        home.findViewById(R.id.main_fragment_test).performClick();
        home.findViewById(R.id.main_fragment_training).performClick();
        // The button taken from the first layout is read again, so the wait lays the list out each
        // time to get the rows' new text.
        ServerRule.await(() -> { Family.layout(list); return button.getText().toString().equals("开始"); });
        button.performClick();
        Intent game = Family.launched(home).intent;
        // The game is started as com.fentera.auth.MainActivity of its own package, with the
        // signed-in member's id as userId and the package name as appKey.
        assertEquals("org.example.game.cards/com.fentera.auth.MainActivity", game.getComponent().flattenToString());
        assertEquals(f.parentId, game.getIntExtra("userId", 0));
        assertEquals("org.example.game.cards", game.getStringExtra("appKey"));

        server.get().setGameVersion(101, "1.2");   // a newer version: its own address, downloaded again
        home.findViewById(R.id.main_fragment_test).performClick();
        home.findViewById(R.id.main_fragment_training).performClick();
        // With 1.2 on the server and 1.0 installed, the button reads 更新. Its download gets its own
        // file, org.example.game.cards_1.2.apk, beside the 1.0 one.
        ServerRule.await(() -> { Family.layout(list); return button.getText().toString().equals("更新"); });
        button.performClick();
        ServerRule.await(() -> button.getText().toString().equals("安装"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download/apk/org.example.game.cards_1.2.apk").exists());
    }

    @Test
    public void olderInstalledVersionAsksForUpdateAndTheHeaderForInstallFirst() throws Exception {
        Family f = Family.create(server);
        f.plan(f.parentId, "{startTime:'00:00',endTime:'23:59',duration:30,games:[101,201]}");
        // The package is registered before sign-in, so the first load already sees spot at 0.9.
        // The 找不同 row (game 201) then asks for 更新.
        installed("org.example.game.spot", "0.9");
        ListView list = Family.tab(f.signIn("Dad"));
        assertEquals("更新", ((TextView) Family.row(list, R.id.txtName, "找不同").findViewById(R.id.btnStart)).getText().toString());
        // The header's button is found through the list. Since 记忆翻牌 (101) was never installed,
        // starting the training is refused with a dialog naming it.
        list.findViewById(R.id.trainingBtn).performClick();
        assertEquals("请先安装记忆翻牌再开始训练", Family.alert());
    }

    @Test
    public void gameAboveTheAccountLevelLeadsToVipUpgrade() throws Exception {
        Family f = Family.create(server);
        // The plan has no games but sets selfTraining:1, and the tab still lists 数独, which this
        // account's level leaves locked.
        f.plan(f.parentId, "{startTime:'00:00',endTime:'23:59',duration:30,selfTraining:1,games:[]}");
        HomeActivity home = f.signIn("Dad");
        View row = Family.row(Family.tab(home), R.id.txtName, "数独");
        assertEquals("钻石会员免费", ((TextView) row.findViewById(R.id.tvDeblocking)).getText().toString());
        assertEquals("解锁", ((TextView) row.findViewById(R.id.btnStart)).getText().toString());
        row.findViewById(R.id.btnStart).performClick();
        Intent vip = Family.launched(home).intent;
        assertEquals(VIPUpgradeActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(2, vip.getIntExtra("flag", 0));
    }

    @Test
    public void outsideTheWindowOnlyStartingWaits() throws Exception {
        Family f = Family.create(server);
        // This picks a window the current time is outside. Before noon, for example at 09:30, it
        // is 22:00-23:00. From 12:00 on, it is 00:00-01:00.
        String[] w = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date()).compareTo("12:00") < 0
                ? new String[]{"22:00", "23:00"} : new String[]{"00:00", "01:00"};
        f.plan(f.parentId, "{startTime:'" + w[0] + "',endTime:'" + w[1] + "',duration:30,games:[201]}");
        installed("org.example.game.spot", "1.0");
        HomeActivity home = f.signIn("Dad");
        ListView list = Family.tab(home);
        TextView start = Family.row(list, R.id.txtName, "找不同").findViewById(R.id.btnStart);
        assertEquals("开始", start.getText().toString());
        assertTrue(!start.isEnabled());

        f.plan(f.parentId, "{startTime:'" + w[0] + "',endTime:'" + w[1] + "',duration:30,games:[101,201]}");
        home.findViewById(R.id.main_fragment_test).performClick();
        home.findViewById(R.id.main_fragment_training).performClick();
        ServerRule.await(() -> { Family.layout(list); return Family.texts(list, R.id.txtName).size() == 2; });
        TextView download = Family.row(list, R.id.txtName, "记忆翻牌").findViewById(R.id.btnStart);
        assertEquals("下载", download.getText().toString());
        // The added row's download is not held back by the window; only starting waits.
        assertTrue(download.isEnabled());
    }

    /**
     * Only the package name and versionName are set. The tabs read 0.9 as older (更新) and 1.0 as
     * current (开始).
     */
    private static void installed(String pkg, String version) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }
}
