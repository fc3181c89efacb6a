// Jobs on Home's me tab (UCenterFragment): the member pages with their charts and links, adding a member.
package com.fentera.androidapp.views.ucenter;

import static com.fentera.androidapp.views.ucenter.Me.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.pay.PayActivity;
import com.fentera.androidapp.views.training.TrainingPlanActivity;
import com.fentera.androidapp.widget.addressSelector.widget.WheelView;
import com.fentera.api.json.pay.PayOrder;
import com.fentera.api.json.user.SearchResult;
import com.fentera.po.User;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exercises the me tab's member pages and the add-member flow against the rule's server. Game
 * records seeded on the server come back as the page's totals, a week line chart, a month chart
 * and a pie chart of time per ability; field() reads the charts' data from their private fields by
 * reflection. Adding a member passes through role, birthday and city screens, whose results are
 * handed back with back() and reply(). The strip's last item, the add entry, leads either to the
 * add screen or, on a full account, to upgrade, purchase or a note to contact the admin, depending
 * on level and on who is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule public ServerRule server = new ServerRule();
    private static final String PHONE = "13800138000";

    @Test
    public void memberPageShowsScoresChartsAndLinks() throws Exception {
        int me = signUp(server, PHONE);
        server.get().recordGame(me, 101, 80, 5);
        server.get().recordGame(me, 201, 20, 15);
        signIn(PHONE);
        HomeActivity home = meTab();
        View page = page(home);
        // The two games add up as 80 + 20 = 100 for the total and training score. Their last
        // arguments, 5 + 15 = 20, match the training time shown.
        assertEquals(Arrays.asList("Dad", "100", "100", "20", "每日基础训练"), Arrays.asList(text(page, R.id.tvNick),
                text(page, R.id.tvScore), text(page, R.id.tvTraingScore), text(page, R.id.tvTraingTime), text(page, R.id.tvPlan)));
        LineData week = (LineData) field(page.findViewById(R.id.myLineChart), "data");
        List<Entry> points = (List<Entry>) field(week.getDataSets().get(0), "entries");
        // The week chart has one point per day, and the last point, today, carries the 100.
        assertEquals(7, points.size());
        assertEquals(100f, points.get(6).getVal(), 0f);
        PieData time = (PieData) field(page.findViewById(R.id.pieChartTime), "data");
        assertEquals(Arrays.asList("记忆力", "注意力"), time.getXVals());
        // The second slice is 75, which fits 15 of the 20 minutes as a percentage.
        assertEquals(75f, ((List<Entry>) field(time.getDataSet(), "entries")).get(1).getVal(), 0.01f);

        page.findViewById(R.id.rbMonth).performClick();
        settle();
        // Switching to the month view rebuilds the line chart with 30 x values.
        assertEquals(30, ((LineData) field(page.findViewById(R.id.myLineChart), "data")).getXVals().size());

        page.findViewById(R.id.lllyTraing).performClick();
        Intent log = next(home);
        // The training link opens the development history for the member shown, passed as
        // targetId.
        assertEquals(DevelopmentHistoryActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(me, log.getIntExtra("targetId", 0));
        page.findViewById(R.id.lllyPlan).performClick();
        assertEquals(TrainingPlanActivity.class.getName(), next(home).getComponent().getClassName());
        page.findViewById(R.id.lllyProf).performClick();
        // The profile link passes kind 1.
        assertEquals(1, next(home).getIntExtra("kind", 0));
    }

    @Test
    public void addMemberWithRoleBirthdayAndCity() throws Exception {
        signUp(server, PHONE);
        signIn(PHONE);
        HomeActivity home = meTab();
        AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.hlvMember);
        // With one member, position 1 is the add entry.
        strip.performItemClick(null, 1, 1);                        // "+" after the one member
        GroupUserAddActivity add = open(home, GroupUserAddActivity.class);
        ((EditText) add.findViewById(R.id.edtNickname)).setText("Kid");
        add.findViewById(R.id.rlRole).performClick();
        GroupUserAddRoleActivity role = open(add, GroupUserAddRoleActivity.class);
        ((RadioButton) role.findViewById(R.id.rbRoleSon)).setChecked(true);
        // back() finishes the role screen and delivers its result to the add screen.
        back(add, role);
        add.findViewById(R.id.rlBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, so (2012, 4, 6) is the 2012-05-06 checked at the end.
        date.updateDate(2012, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.rlBirthday).performClick();          // a day to come is refused, the last good one kept
        date = (DatePickerDialog) dialog();
        date.updateDate(2099, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The future date is refused with a message, and the earlier date stays, as the final
        // assert confirms.
        assertEquals("无效的日期,请重新选择", dialogText(R.id.tvMessage));
        add.findViewById(R.id.rlCity).performClick();
        SelectCityActivity city = open(add, SelectCityActivity.class);
        ((WheelView) city.findViewById(R.id.wvProvince)).setCurrentItem(1);   // 广东省 广州市 荔湾区
        // Confirming the city wheel and going back delivers the chosen province, city and district
        // to the add screen.
        city.findViewById(R.id.tvSure).performClick();
        back(add, city);
        add.findViewById(R.id.btnCreateUser).performClick();
        // Creating first asks another screen for a gesture; reply answers that request with
        // RESULT_OK and a gesture code, and only then does the success message show.
        reply(add, Activity.RESULT_OK, new Intent().putExtra("gestureCode", "1235"));
        assertEquals("创建成功！", dialogText(R.id.tvMessage));
        dialog().findViewById(R.id.btnOK).performClick();
        back(home, add);

        strip.performItemClick(null, 1, 1);
        settle();
        // After returning, position 1 is the new member's page, and the strip holds two members
        // plus the add entry.
        assertEquals("Kid", text(page(home), R.id.tvNick));
        assertEquals(3, strip.getAdapter().getCount());
        User kid = AuthorizeServiceImpl.getInstance(CTX).getMemberList().get(1);   // as the server answered
        assertEquals(Arrays.asList("Kid", "儿子", "2012-05-06", "广东省", "广州市", "荔湾区"), Arrays.asList(kid.getNickname(), kid.getIdentity(),
                kid.getBirthDate(), kid.getRegion(), kid.getCity(), kid.getCounty()));
    }

    @Test
    public void leavingTheAddMemberScreenReleasesItsReceiver() throws Exception {
        signUp(server, PHONE);
        signIn(PHONE);
        // Running the add screen through to destroy must leave no receiver registered for
        // ADDRESS_SELECT.
        Robolectric.buildActivity(GroupUserAddActivity.class).setup().pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("ADDRESS_SELECT")).isEmpty());
    }

    private static void plus(HomeActivity home) {
        AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.hlvMember);
        // Clicks the last strip item, which is the add entry whatever the member count.
        strip.performItemClick(null, strip.getAdapter().getCount() - 1, 0);
    }

    @Test
    public void searchUsersAndInviteOneIntoTheFamily() throws Exception {
        int other = signUp(server, "13900139000");
        signUp(server, PHONE);
        signIn(PHONE);
        addMember(PHONE, "Kid");
        HomeActivity home = meTab();
        plus(home);
        GroupUserAddActivity add = open(home, GroupUserAddActivity.class);
        add.findViewById(R.id.rbRequestUser).performClick();
        ArrayList<View> search = new ArrayList<>();
        // The search entry is found by its visible text, since the test does not use an id for it.
        add.getWindow().getDecorView().findViewsWithText(search, "搜索用户", View.FIND_VIEWS_WITH_TEXT);
        search.get(0).performClick();
        GroupUserAddRequestActivity find = open(add, GroupUserAddRequestActivity.class);
        ListView list = (ListView) find.findViewById(R.id.lvSearchResult);

        ((EditText) find.findViewById(R.id.edtTxtSearchWord)).setText("Kid");
        find.findViewById(R.id.btnSearch).performClick();
        ServerRule.await(() -> list.getAdapter() != null);
        // The search by nickname finds someone already in the family, whose button is labelled as
        // a member and disabled.
        Button member = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btnEdit);
        assertEquals("家庭组成员", member.getText().toString());
        assertFalse(member.isEnabled());

        ((EditText) find.findViewById(R.id.edtTxtSearchWord)).setText("13900139000");
        find.findViewById(R.id.btnSearch).performClick();
        // The adapter may still hold the previous result, so the wait is for a single row that is
        // the other user.
        ServerRule.await(() -> list.getAdapter().getCount() == 1 && ((SearchResult.SearchUser) list.getAdapter().getItem(0)).getId() == other);
        View row = list.getAdapter().getView(0, null, list);
        // The IQ code shown is the user's id.
        assertEquals("IQ号:" + other, text(row, R.id.tvIQCode));
        Button invite = (Button) row.findViewById(R.id.btnEdit);
        invite.performClick();
        // After the invite is sent, the button's label changes and it is disabled.
        ServerRule.await(() -> "已请求".equals(invite.getText().toString()));
        assertFalse(invite.isEnabled());
    }

    @Test
    public void aFullAccountLeadsToUpgradeOrToBuyingAPlaceAndAMemberToTheAdmin() throws Exception {
        signUp(server, PHONE);
        signIn(PHONE);
        // The returned id is used at the end to switch to a member who is not the admin.
        int kid = addMember(PHONE, "Kid", "Kid2");                 // 3 of the 3 places of level 1
        HomeActivity home = meTab();
        plus(home);
        // A full level-1 account offers an upgrade, and confirming starts the VIP upgrade screen.
        assertEquals("成员已达上限，升级会员可创建更多成员，是否升级？", dialogText(R.id.tvTitle));
        dialog().findViewById(R.id.btnSureText).performClick();
        assertEquals(VIPUpgradeActivity.class.getName(), next(home).getComponent().getClassName());

        // Level 3 is raised on the server; two more members fill its five places, and a fresh me
        // tab picks up the new state.
        server.get().setVipLevel(AuthorizeServiceImpl.getInstance(CTX).getAccount().getId(), 3);
        addMember(PHONE, "Kid3", "Kid4");                           // 5 of 5
        HomeActivity full = meTab();
        plus(full);
        assertEquals("您已是皇冠会员，成员已达上限，是否购买人数？", dialogText(R.id.tvTitle));
        dialog().findViewById(R.id.btnSureText).performClick();
        // Confirming a purchase starts the pay screen only after the order comes back, so the test
        // waits for that start. The intent carries productType 3 and an order whose number starts
        // with NO.
        ServerRule.await(() -> shadowOf(full).peekNextStartedActivity() != null);
        Intent pay = next(full);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("productType", 0));
        assertTrue(((PayOrder) pay.getSerializableExtra("payOrder")).getOrderNo().startsWith("NO"));

        // A member who is not the admin gets a note to contact the admin instead of either offer.
        switchTo(kid);
        home = meTab();
        plus(home);
        assertEquals("请联系管理员", dialogText(R.id.tvMessage));
    }
}
