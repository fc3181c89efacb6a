// Job: invite for a reward (InviteAwardActivity from Home's side menu): the award text, sharing the invite
// link, inviting phone contacts by SMS (InviteContactsActivity) sorted by pinyin with the letter bar.
package com.fentera.androidapp.views.ucenter;

import static com.fentera.androidapp.views.ucenter.Me.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.widget.SortListView.SideBar;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @Rule public ServerRule server = new ServerRule();
    /**
     * The phone number of the inviting user.
     */
    private static final String PHONE = "13800138000";

    /** The phone's contacts: name, number rows. */
    private static class Contacts extends BaseCursor {
        /**
         * Each row is {display name, number}. Column 0 holds the name and column 1 the number.
         */
        private final String[][] rows;
        /**
         * Starts before the first row, as Android cursors do, so the first moveToNext lands on row
         * 0.
         */
        private int at = -1;
        Contacts(String[]... rows) { this.rows = rows; }
        /**
         * Returns false once it moves past the last row, which ends the screen's reading loop.
         */
        @Override public boolean moveToNext() { return ++at < rows.length; }
        /**
         * Only DISPLAY_NAME maps to column 0. Every other column name, the number column included,
         * maps to 1.
         */
        @Override public int getColumnIndex(String c) { return c.equals(Phone.DISPLAY_NAME) ? 0 : 1; }
        @Override public String getString(int i) { return rows[at][i]; }
        @Override public void close() { }
    }

    @Test
    public void awardTextShareAndSmsInvitesToContactsByLetter() throws Exception {
        // Kept because the invite link in the SMS must end with this user id.
        int me = signUp(server, PHONE);
        signIn(PHONE);
        HomeActivity home = meTab();
        home.findViewById(R.id.rllyInviteAward).performClick();
        InviteAwardActivity award = open(home, InviteAwardActivity.class);
        settle();
        assertEquals("好友注册后你得奖励", text(award, R.id.tvAwardDesc));
        award.findViewById(R.id.btnShare).performClick();       // the share stand-in shows nothing

        // Installs the fake contacts for Phone.CONTENT_URI before the contacts screen opens, so
        // its query reads these four rows. One name is Latin, three are Chinese, and the first
        // number carries +86 with spaces.
        shadowOf(CTX.getContentResolver()).setCursor(Phone.CONTENT_URI, new Contacts(new String[]{"张三", "+86 138 0000 0001"},
                new String[]{"李四", "13800000002"}, new String[]{"Amy", "13800000003"}, new String[]{"王五", "13800000004"}));
        award.findViewById(R.id.btnInviteContacts).performClick();
        InviteContactsActivity contacts = open(award, InviteContactsActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.lvPhoneFrends);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvName)).getText().toString());
        // The list is sorted by first letter, Latin or pinyin: Amy (A), 李四 (L), 王五 (W), 张三 (Z).
        assertEquals(Arrays.asList("Amy", "李四", "王五", "张三"), names);

        SideBar bar = (SideBar) contacts.findViewById(R.id.sidrbar);
        // The bar is split into LETTERS.length equal slots, so slot k spans k·h/n to (k+1)·h/n.
        // Adding 0.5 aims the touch at the middle of the W slot.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf("W") + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        // Touching W selects the first W entry, 王五, at index 2.
        assertEquals(2, list.getSelectedItemPosition());                  // 王五

        // 张三 sits at index 3. Its number "+86 138 0000 0001" must reach the SMS as 13800000001,
        // with the prefix and spaces removed.
        View zhang = list.getAdapter().getView(3, null, list);
        zhang.findViewById(R.id.btnInvite).performClick();
        Intent sms = next(contacts);
        assertEquals("smsto:13800000001", sms.getDataString());
        // The body must end with the invite link that carries the inviter's id.
        assertTrue(sms.getStringExtra("sms_body").endsWith("/share/invite?u=" + me));
    }
}
