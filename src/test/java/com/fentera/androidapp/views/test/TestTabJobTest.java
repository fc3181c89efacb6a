// Job tests: the test tab (today's tests, each as its rules show it; the test bank downloaded and unzipped)
// and taking a test (answers saved as given, the interactive page's bridge, the answer sheet, score and report).
package com.fentera.androidapp.views.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.Ui;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TestTabJobTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void testTabShowsTodaysTestsAndTheBankIsDownloaded() throws Exception {
        Eval.home(server, 1);
        assertEquals("开始测试", Eval.row("记忆力小测", R.id.testBtn));
        assertEquals("总题量:  2  完成:  0", Eval.row("记忆力小测", R.id.testNumTv));
        assertEquals("解锁", Eval.row("注意力测评", R.id.testBtn));          // VIP level 2
        assertEquals("VIP会员免费", Eval.row("注意力测评", R.id.tvVipFree));
        assertEquals("购买￥9.9", Eval.row("综合测评", R.id.testBtn));       // bought only
        assertEquals("购买￥4.9", Eval.row("思维力测评", R.id.testBtn));     // VIP, or bought

        EvaluationCenterActivity e = Eval.take("记忆力小测");
        File bank = new File(e.getFilesDir(), "fentera/bank/v2");      // the app's own storage, not shared
        assertTrue(new File(bank, "common/index.html").isFile());
        assertTrue(new File(bank, "memory1/index.html").isFile());
        assertEquals("1. 1+1=?", Eval.text(Eval.page(e, R.id.rlAnswerA, "1+1=?"), R.id.titleTv));
    }

    @Test
    public void takeATestToItsScore() throws Exception {
        Eval.home(server, 1);
        EvaluationCenterActivity e = Eval.take("记忆力小测");
        Eval.page(e, R.id.rlAnswerB, "1+1=?").findViewById(R.id.rlAnswerB).performClick();
        Eval.saved(1, "1;;");                                  // choice B (0-3), as given
        e.findViewById(R.id.btnNext).performClick();
        Ui.idle();
        android.webkit.WebView game = Eval.page(e, R.id.wv, null).findViewById(R.id.wv);   // the unzipped page
        assertTrue(org.robolectric.Shadows.shadowOf(game).getLastLoadedUrl().startsWith("file:///"
                + e.getFilesDir() + "/fentera/bank/v2/common/index.html?game=memory1&from=2"));
        Eval.bridge(e).setParam("37");                                       // the game's page reports
        Eval.saved(1, "1;37;");
        assertEquals("1+2+", Eval.sheet(e));

        Eval.page(e, R.id.referAnswer, null).findViewById(R.id.referAnswer).performClick();
        Activity report = Ui.next(e);
        assertEquals("100", Eval.text(report, R.id.scoreTv));
        assertEquals("《记忆力小测》", Eval.text(report, R.id.tvTestName));
        assertTrue(e.isFinishing());
        report.finish();
        Eval.back();
        assertEquals("查看报告", Eval.row("记忆力小测", R.id.testBtn));
        assertEquals("得分:100", Eval.row("记忆力小测", R.id.testNumTv));
        Activity again = Eval.tap("记忆力小测");                              // the report, from the server
        ServerRule.await(() -> Eval.text(again, R.id.scoreTv).equals("100"));
        assertEquals("下载测评报告", Eval.text(again, R.id.btnDownloadReport));
    }
}
