// Jobs from Home's side menu: vouchers (VoucherActivity), the postal address (PostAddressActivity from the
// settings), the city picker (SelectCityActivity) on the wheels or from the location.
package com.fentera.androidapp.views.ucenter;

import static com.fentera.androidapp.views.ucenter.Me.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.SettingActivityVII;
import com.fentera.api.json.account.ReceiveInfo;
import com.fentera.testsupport.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    @Rule public ServerRule server = new ServerRule();
    private static final String PHONE = "13800138000";

    /**
     * The test location is static on LocationClient, so it is cleared after each test. Otherwise a
     * location set in one test would leak into the next.
     */
    @After
    public void noLocation() {
        LocationClient.setTestLocation(null);
    }

    @Test
    public void vouchersOfTheUserAndNoneForANewMember() throws Exception {
        // The admin signs up, and only the admin gets the one voucher checked below. A member
        // added afterwards has none.
        signUp(server, PHONE);
        signIn(PHONE);
        // addMember signs in again so the member list includes Kid, and returns Kid's id.
        int kid = addMember(PHONE, "Kid");
        HomeActivity home = meTab();
        home.findViewById(R.id.rllyVoucher).performClick();
        VoucherActivity v = open(home, VoucherActivity.class);
        settle();
        ListView list = (ListView) v.findViewById(R.id.lvVouchers);
        // Unwrapping the HeaderViewListAdapter counts only voucher rows, not the list's header or
        // footer.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals("注册奖励", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

        // Makes Kid the current user without rebuilding Home. Opening the vouchers screen again
        // then loads Kid's vouchers.
        switchTo(kid);
        home.findViewById(R.id.rllyVoucher).performClick();
        v = open(home, VoucherActivity.class);
        settle();
        // With no vouchers, the screen shows the no-data panel with share text and an invite
        // button.
        assertEquals(View.VISIBLE, v.findViewById(R.id.lllyNoData).getVisibility());
        assertEquals("一起来训练大脑", text(v, R.id.tvShareDesc));
        v.findViewById(R.id.btnInvite).performClick();
        // The invite button leads to the invite-award screen. next consumes that started intent.
        assertEquals(InviteAwardActivity.class.getName(), next(v).getComponent().getClassName());
    }

    @Test
    public void newAddressTakesTheLocationAndIsSaved() throws Exception {
        // The location is set before the address screen opens, so a new address takes its region
        // from it.
        LocationClient.setTestLocation(new BDLocation("广东省", "深圳市", "福田区"));
        signUp(server, PHONE);
        signIn(PHONE);
        HomeActivity home = meTab();
        PostAddressActivity a = addressScreen(home);
        // The region shows province, city and district joined with no separator.
        assertEquals("广东省深圳市福田区", text(a, R.id.btnRegion));
        fillAndSave(a);
        // The saved address comes back to the caller as the serializable "postAddress" result
        // extra.
        ReceiveInfo saved = (ReceiveInfo) shadowResult(a).getSerializableExtra("postAddress");
        assertEquals("王芳", saved.getUserName());

        // With the location cleared, the second opening can fill its fields only from the saved
        // address.
        LocationClient.setTestLocation(null);
        home.findViewById(R.id.rllySet).performClick();
        SettingActivityVII set = open(home, SettingActivityVII.class);
        settle();
        set.findViewById(R.id.rllyAddress).performClick();
        a = open(set, PostAddressActivity.class);
        // All four fields come back as saved, so the save reached the server and the screen reads
        // it back.
        assertEquals(Arrays.asList("王芳", "13700137000", "广东省深圳市福田区", "福华路1号"), Arrays.asList(text(a, R.id.edtConsignee),
                text(a, R.id.edtPostTel), text(a, R.id.btnRegion), text(a, R.id.edtDetailAddress)));
    }

    @Test
    public void anAddressSavedBeforeLocatingEndsHasNoArea() throws Exception {
        signUp(server, PHONE);
        signIn(PHONE);
        HomeActivity home = meTab();
        PostAddressActivity a = addressScreen(home);
        // With no test location, the region stays at the 定位中 placeholder.
        assertEquals("定位中", text(a, R.id.btnRegion));
        fillAndSave(a);
        // Saving while locating is still under way sends an empty area, not the placeholder text.
        assertEquals("", ((ReceiveInfo) shadowResult(a).getSerializableExtra("postAddress")).getArea());
    }

    /** The postal address screen, opened from the settings of Home's side menu. */
    private static PostAddressActivity addressScreen(HomeActivity home) throws Exception {
        // Side menu, then settings, then the address row. Settling after each open lets the
        // pending async work land before the next click.
        home.findViewById(R.id.rllySet).performClick();
        SettingActivityVII set = open(home, SettingActivityVII.class);
        settle();
        set.findViewById(R.id.rllyAddress).performClick();
        PostAddressActivity a = open(set, PostAddressActivity.class);
        settle();
        return a;
    }

    /** Fills in Wang Fang's name, phone and street, and saves. */
    private static void fillAndSave(PostAddressActivity a) throws Exception {
        ((EditText) a.findViewById(R.id.edtConsignee)).setText("王芳");
        ((EditText) a.findViewById(R.id.edtPostTel)).setText("13700137000");
        ((EditText) a.findViewById(R.id.edtDetailAddress)).setText("福华路1号");
        // Saving runs asynchronously, so the caller settles before reading the result.
        a.findViewById(R.id.btnSave).performClick();
        settle();
    }

    private static Intent shadowResult(PostAddressActivity a) {
        // The intent the activity passed to setResult.
        return org.robolectric.Shadows.shadowOf(a).getResultIntent();
    }

    @Test
    public void cityPickerWheelsAndLocation() throws Exception {
        signUp(server, PHONE);
        signIn(PHONE);
        // KIND 2 with a province, city and district already chosen. Pressing tvSure without
        // turning the wheels returns that choice with its codes.
        Intent pick = new Intent(CTX, SelectCityActivity.class).putExtra("KIND", 2).putExtra("userProvinces", "广东省")
                .putExtra("userCitys", "深圳市").putExtra("userCountrys", "福田区");
        SelectCityActivity c = org.robolectric.Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        c.findViewById(R.id.tvSure).performClick();
        Intent r = org.robolectric.Shadows.shadowOf(c).getResultIntent();
        // Each code nests in the one above it: province 44, city 4403 = 44·100 + 3, district
        // 440304 = 4403·100 + 4. The codes in Me.signUp (11, 1101, 110101) follow the same rule.
        assertEquals(Arrays.asList("深圳市", 44, 4403, 440304), Arrays.asList(r.getStringExtra("userCitys"),
                r.getIntExtra("userProvincesCode", 0), r.getIntExtra("userCitysCode", 0), r.getIntExtra("userCountrysCode", 0)));

        LocationClient.setTestLocation(new BDLocation("北京市", "北京市", "西城区"));
        // KIND 1 opens the picker that offers the current location.
        c = org.robolectric.Robolectric.buildActivity(SelectCityActivity.class, new Intent(CTX, SelectCityActivity.class).putExtra("KIND", 1)).setup().get();
        // Idling lets the location answer posted to the main looper reach tvLocation.
        idle();
        assertEquals("北京市北京市西城区", text(c, R.id.tvLocation));
        c.findViewById(R.id.tvUseLocation).performClick();
        // Using the location returns the district's own code. 西城区 under 北京 gives 110102, within
        // city 1101.
        assertEquals(110102, org.robolectric.Shadows.shadowOf(c).getResultIntent().getIntExtra("userCountrysCode", 0));
    }
}
