// Job test: the member's reports (side menu list, one report, its PDF downloaded and handed to a viewer);
// and the screens nothing starts, declared with no route to them.
package com.fentera.androidapp.views.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.Ui;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.SolutionRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The first test hands results in directly, then follows them through the report screens; the
 * second checks only the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void reportListReportAndItsPdf() throws Exception {
        // The admin is created first so his son can be added to the same account, and both results
        // then sit under it.
        UserJson up = Ui.admin(server.get(), "13700137000");
        HomeActivity home = Eval.home(server, up, "13700137000", 1);
        UserJson tom = Ui.child(up);
        UserAuth ua = AuthorizeServiceImpl.getInstance(home).getUserAuth();   // a test handed in (as the answer sheet does)
        // A result is handed in through the request class with the stored token instead of through
        // the answer screens; the first uses the admin's own user id.
        SolutionRequest.getInstance(home).postSubmit("", ua.getUserToken(), "" + ua.getUserId(), 31, "m", "15", "1", "00:01:00",
                "1", "1", "Dad", "", "1", "1:11:111:1111:-1:-1:1:1;1:11:112:1112:-1:-1:4:50;");
        // The second result uses the son's user id with the admin's token.
        SolutionRequest.getInstance(home).postSubmit("", ua.getUserToken(), "" + tom.getResult().getUser().getId(), 31, "m", "15", "1",
                "00:01:00", "1", "1", "Tom", "", "1", "1:11:111:1111:-1:-1:1:2;1:11:112:1112:-1:-1:4:50;");   // and his son's
        home.findViewById(R.id.rllyTestReport).performClick();
        Activity list = Ui.next(home);
        ListView lv = list.findViewById(R.id.lvReport);
        ServerRule.await(() -> lv.getAdapter().getCount() == 2);
        // Measuring and laying out the ListView makes it create its child rows; without this,
        // getChildAt would return null.
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 2000);
        // Row 0 holds the admin's 50-point result and row 1 the son's 100.
        assertEquals("记忆力小测", Eval.text(lv.getChildAt(0), R.id.tvTestName));
        assertEquals("得分：50", Eval.text(lv.getChildAt(0), R.id.tvScore));
        assertEquals("得分：100", Eval.text(lv.getChildAt(1), R.id.tvScore));
        lv.getChildAt(1).findViewById(R.id.btnDetail).performClick();   // the son's row opens his report
        Activity sons = Ui.next(list);
        ServerRule.await(() -> Eval.text(sons, R.id.scoreTv).equals("100"));
        // The list screen is still running after the son's report opens, so the next started
        // screen from it is the admin's report.
        lv.getChildAt(0).findViewById(R.id.btnDetail).performClick();

        Activity report = Ui.next(list);
        ServerRule.await(() -> Eval.text(report, R.id.scoreTv).equals("50"));
        assertEquals("下载测评报告", Eval.text(report, R.id.btnDownloadReport));
        // The first click downloads the PDF; the label changing to the view text marks the
        // download as done, and the second click starts the viewer.
        report.findViewById(R.id.btnDownloadReport).performClick();
        ServerRule.await(() -> Eval.text(report, R.id.btnDownloadReport).equals("查看测评报告"));
        report.findViewById(R.id.btnDownloadReport).performClick();
        Intent viewer = Ui.started(report);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file behind the viewer's URI must begin with the PDF header.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(viewer.getData().getPath()).toPath())).startsWith("%PDF"));
    }

    @Test
    public void unreachedScreensAreDeclared() throws Exception {
        // Each class must resolve through the package manager to an activity of the same name,
        // which fails if the manifest lacks it.
        for (Class<?> c : new Class<?>[]{ComprehensiveTestActivity.class, InteractiveTestActivity.class, AnswerSheetActivity.class, TestActivity.class})
            assertEquals(c.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), c), 0).name);
    }
}
