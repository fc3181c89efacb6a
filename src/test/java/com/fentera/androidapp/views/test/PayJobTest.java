// Job tests: buying a single test, VIP upgrade from a VIP-gated test (a voucher prices the order again), pay records. The billing stand-in answers
// unpaid, so each test stays locked and the level stays.
package com.fentera.androidapp.views.test;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.Ui;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Both tests start at VIP level 1 and leave every order unpaid, so they check prices, routes and
 * messages along the way, and check that nothing unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    @Rule public ServerRule server = new ServerRule();

    /** Pays on the pay screen: the billing stand-in says unpaid and the screen stays. */
    static void payUnpaid(Activity pay) throws Exception {
        // The alert text confirms that the order is still unpaid after pressing pay.
        pay.findViewById(R.id.pay).performClick();
        assertEquals("订单尚未支付", Ui.alert());
        // The pay screen stays open after an unpaid result, so the helper closes it before the
        // caller goes back.
        pay.finish();
    }

    @Test
    public void buyASingleTestUnpaidStaysLocked() throws Exception {
        Eval.home(server, 1);
        // For this test the row button opens a choose screen with a single purchase and a VIP
        // offer; its price arrives later, hence the wait.
        Activity choose = Eval.tap("思维力测评");
        ServerRule.await(() -> Eval.text(choose, R.id.tvCurrentPrice).equals("现价: 4.9¥"));
        assertEquals("升级成为VIP会员", Eval.text(choose, R.id.tvVipTitle));
        assertEquals("低至24元/月", Eval.text(choose, R.id.tvVipPrice));
        // Picking the single purchase and confirming opens the pay screen for that test, where the
        // price is shown with two decimals.
        choose.findViewById(R.id.lllySolution).performClick();
        choose.findViewById(R.id.btnSure).performClick();
        Activity pay = Ui.next(choose);
        assertEquals("思维力测评", Eval.text(pay, R.id.tvProductsubject));
        assertEquals("¥4.90", Eval.text(pay, R.id.tvProductPrice));
        payUnpaid(pay);
        choose.finish();

        // A test that can only be bought skips the choose screen, so tap returns the pay screen
        // directly.
        Activity pay2 = Eval.tap("综合测评");                          // bought only: straight to the order
        assertEquals("¥9.90", Eval.text(pay2, R.id.tvProductPrice));
        payUnpaid(pay2);
        // back() runs Home through pause to resume so the tab reloads; after unpaid orders both
        // rows still show their buy labels.
        Eval.back();
        assertEquals("购买￥4.9", Eval.row("思维力测评", R.id.testBtn));
        assertEquals("购买￥9.9", Eval.row("综合测评", R.id.testBtn));
        // saved(3) gets the server's refusal message instead of answers, because test 3 has still
        // not been bought.
        assertEquals("该测评需要购买后才能开始", Eval.saved(3));          // and the server will not start it
    }

    @Test
    public void vipGatedTestLeadsToAnUpgradeThatStaysUnpaid() throws Exception {
        HomeActivity home = Eval.home(server, 1);
        // A VIP-gated test opens the VIP upgrade screen directly.
        VIPUpgradeActivity vip = (VIPUpgradeActivity) Eval.tap("注意力测评");
        assertEquals("VIP", Eval.text(vip, R.id.textCaption));
        // tier picks the pager page with this offer label; its month and quarter cells carry the
        // current and original prices.
        View page = tier(vip, "限时八折");
        assertEquals("¥ 24", Eval.text(page.findViewById(R.id.rllyMonth), R.id.tvPrice));
        assertEquals("原价: ¥300", Eval.text(page.findViewById(R.id.rllyQuarter), R.id.tvSourcePrice));
        page.findViewById(R.id.rllyMonth).performClick();
        Activity pay = Ui.next(vip);
        assertEquals("一个月", Eval.text(pay, R.id.tvProductDes));
        assertEquals("¥24.00", Eval.text(pay, R.id.tvProductPrice));
        // The voucher list is waited on until it holds more than one entry, and the entry at
        // position 1 is ticked.
        pay.findViewById(R.id.rllyUserVoucher).performClick();               // the sign-up voucher takes 10 off
        Activity vouchers = Ui.next(pay);
        ListView list = vouchers.findViewById(R.id.lvVouchers);
        ServerRule.await(() -> list.getAdapter().getCount() > 1);
        ((CompoundButton) list.getAdapter().getView(1, null, list).findViewById(R.id.cbVoucher)).setChecked(true);
        vouchers.findViewById(R.id.rllySure).performClick();
        Ui.back(pay, vouchers);
        // The price is worked out again after the voucher is chosen: 24.00 less the 10.00 voucher
        // gives 14.00, shown with the matching discount line.
        ServerRule.await(() -> Eval.text(pay, R.id.tvProductPrice).equals("¥14.00"));
        assertEquals("-¥10.00", Eval.text(pay, R.id.tvVoucherSale));
        payUnpaid(pay);
        Ui.back(vip, pay);
        // After the unpaid order the stored account level is still 1.
        assertEquals(1, (int) AuthorizeServiceImpl.getInstance(vip).getAccount().getLevel());
        vip.finish();
        Eval.back();
        // Back on Home the gated row still shows the unlock label, and the server still refuses to
        // start test 2.
        assertEquals("解锁", Eval.row("注意力测评", R.id.testBtn));
        assertEquals("该测评需要VIP才能开始", Eval.saved(2));

        // The pay records screen pages test orders and VIP orders, and records reads every page at
        // once.
        home.findViewById(R.id.rllyPayRecord).performClick();                // pay records from the side menu
        Activity records = Ui.next(home);
        ServerRule.await(() -> records(records).contains("您还没有购买过任何测评哦！"));   // the test page: none
        records.findViewById(R.id.rbVip).performClick();
        // The VIP page lists the month order as waiting for payment, because it was created and
        // never paid.
        ServerRule.await(() -> records(records).contains("VIP一个月 待支付"));
    }

    /** What the pages of the pay records show: their orders (name, state), or the text for none. */
    private static String records(Activity records) {
        // For each pager page, a hidden list means there are no orders, so the page's empty text
        // is added instead; otherwise every adapter row is built with getView.
        StringBuilder sb = new StringBuilder();
        ViewGroup pager = records.findViewById(R.id.vpPayRecord);
        for (int p = 0; p < pager.getChildCount(); p++) {
            ListView lv = pager.getChildAt(p).findViewById(R.id.lvTest);
            if (lv.getVisibility() != View.VISIBLE) sb.append(Eval.text(pager.getChildAt(p), R.id.tvNoDataDes));
            else if (lv.getAdapter() != null)
                for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                    View row = lv.getAdapter().getView(i, null, lv);
                    // Rows with no type-name view are skipped; each order adds name, space, state
                    // and ';', so callers match with contains.
                    if (row.findViewById(R.id.tvTypeName) != null)
                        sb.append(Eval.text(row, R.id.tvTypeName)).append(' ').append(Eval.text(row, R.id.tvTypeState)).append(';');
                }
        }
        return sb.toString();
    }

    /** The VIP screen's page of the tier whose offer reads sell. */
    private static View tier(Activity vip, String sell) {
        // Scans the pager's child pages in order and returns the first whose offer text equals
        // sell; if none matches, an AssertionError names the label.
        ViewGroup pager = vip.findViewById(R.id.pagerVip);
        for (int p = 0; p < pager.getChildCount(); p++)
            if (Eval.text(pager.getChildAt(p), R.id.tvSell).equals(sell)) return pager.getChildAt(p);
        throw new AssertionError("no page " + sell);
    }
}
