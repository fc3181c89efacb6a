// Job: message centre - system messages paged (20 a page, the next on pulling up), a message opened, and a
// friend's invite on the invites tab.
package com.fentera.androidapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.RefreshListView;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.notification.InvitesResult.InvitesMessage;
import com.fentera.api.json.pay.PayOrderResultJson;
import com.fentera.api.json.user.UserJson;
import com.fentera.api.request.BuddyRequest;
import com.fentera.api.request.OrderRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Enough notices for two pages and one friend invite are created through the app's own requests;
 * the test then reads them on the message centre's two tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterJobTest {
    @Rule public ServerRule server = new ServerRule();

    /** The list's own adapter (the pull-to-refresh list wraps it with its loading rows). */
    private static android.widget.Adapter data(ListView l) {
        // When a ListView has header or footer rows, it wraps its adapter in a
        // HeaderViewListAdapter, so the wrapped one counts messages only.
        return l.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() : l.getAdapter();
    }

    /** Drags a finger up across the list. */
    private static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        // The drag starts horizontally centred and 90% of the way down the view.
        float x = v.getWidth() / 2f, y = v.getHeight() * 0.9f;
        // There are 12 events 10 ms apart: DOWN at i=0, MOVE for 1 to 10, UP at 11. Each step
        // lifts y by 8% of the height, capped at 10 steps, so the UP lands where the last MOVE
        // ended, at 0.9 minus 0.8, or 10% of the height.
        for (int i = 0; i <= 11; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, x, y - Math.min(i, 10) * v.getHeight() * 0.08f, 0));
        // Letting 500 ms pass on the main looper runs the list's scrolling and any load it
        // triggers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void systemMessagesPagedAndInvites() throws Exception {
        Activity home = Ui.home(server.get());
        UserAuth dad = AuthorizeServiceImpl.getInstance(home).getUserAuth();
        // One order more than a 20-row page leaves exactly one notice for the second page.
        for (int i = 0; i < 21; i++) {                    // 21 paid orders: 21 notices
            ServerRule.Answer<PayOrderResultJson> order = new ServerRule.Answer<>();
            OrderRequest.getInstance(home).getOrderNumber(null, dad.getUserToken(), dad.getUserId(), 1, 7, 3, 0, 2, "", order);
            // Answer.await blocks until the request's callback arrives, and paying the order on
            // the stub creates its notice.
            server.get().pay(order.await().result.getResult().getOrderNo());
        }
        UserJson mum = Ui.admin(server.get(), "13200132000");
        ServerRule.Answer<BaseJson> add = new ServerRule.Answer<>();
        // A second admin on another phone asks dad to be a buddy, which becomes the single invite;
        // a code of 0 is the success the assertion expects.
        new BuddyRequest(home).buddyAdd(mum.getResult().getToken(), mum.getResult().getUser().getId(), dad.getUserId(), add);
        assertEquals(Integer.valueOf(0), add.await().result.getCode());

        Ui.click(home, "菜单");
        Activity mc = Ui.next(Ui.clicked(home, R.id.rllyMsg));
        RefreshListView sys = mc.findViewById(R.id.lvSystemMessage);
        ListView list = sys.getRefreshableView();
        ServerRule.await(() -> data(list).getCount() == 20);
        // The loop drags at most eight times and stops as soon as the count leaves 20, so it
        // cannot drag forever if the load never comes.
        for (int i = 0; i < 8 && data(list).getCount() == 20; i++) drag(sys);   // up to the end, then the pull-up
        ServerRule.await(() -> data(list).getCount() == 21);

        // Header rows come first in the ListView's positions, so getHeaderViewsCount() is the
        // position of the first message.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity details = Ui.next(mc);
        assertTrue(((TextView) details.findViewById(R.id.tvDetails)).getText().toString().endsWith("已支付"));

        Ui.click(mc, R.id.rdoBtnRequestMessage);
        ListView invites = ((RefreshListView) mc.findViewById(R.id.lvRequestMessage)).getRefreshableView();
        ServerRule.await(() -> data(invites).getCount() == 1);
        // The one invite is mum's buddy request.
        assertTrue(((InvitesMessage) data(invites).getItem(0)).getMessage().contains("请求加您为好友"));
    }
}
