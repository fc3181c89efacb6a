// Jobs on Home's me tab (UCenterFragment): the member pages with their charts and links, adding a member.
package com.fentera.androidapp.views.ucenter;

import static com.fentera.androidapp.views.ucenter.Me.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.training.TrainingPlanActivity;
import com.fentera.androidapp.widget.addressSelector.widget.WheelView;
import com.fentera.po.User;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule public ServerRule server = new ServerRule();
    private static final String PHONE = "13800138000";

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void memberPageShowsScoresChartsAndLinks() throws Exception {
        int me = signUp(server, PHONE);
        server.get().recordGame(me, 101, 80, 5);
        server.get().recordGame(me, 201, 20, 15);
        signIn(PHONE);
        HomeActivity home = meTab();
        View page = page(home);
        assertEquals(Arrays.asList("Dad", "100", "100", "20", "每日基础训练"), Arrays.asList(text(page, R.id.tvNick),
                text(page, R.id.tvScore), text(page, R.id.tvTraingScore), text(page, R.id.tvTraingTime), text(page, R.id.tvPlan)));
        LineData week = (LineData) field(page.findViewById(R.id.myLineChart), "data");
        List<Entry> points = (List<Entry>) field(week.getDataSets().get(0), "entries");
        assertEquals(7, points.size());
        assertEquals(100f, points.get(6).getVal(), 0f);
        PieData time = (PieData) field(page.findViewById(R.id.pieChartTime), "data");
        assertEquals(Arrays.asList("记忆力", "注意力"), time.getXVals());
        assertEquals(75f, ((List<Entry>) field(time.getDataSet(), "entries")).get(1).getVal(), 0.01f);

        page.findViewById(R.id.rbMonth).performClick();
        settle();
        assertEquals(30, ((LineData) field(page.findViewById(R.id.myLineChart), "data")).getXVals().size());

        page.findViewById(R.id.lllyTraing).performClick();
        Intent log = next(home);
        assertEquals(DevelopmentHistoryActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(me, log.getIntExtra("targetId", 0));
        page.findViewById(R.id.lllyPlan).performClick();
        assertEquals(TrainingPlanActivity.class.getName(), next(home).getComponent().getClassName());
        page.findViewById(R.id.lllyProf).performClick();
        assertEquals(1, next(home).getIntExtra("kind", 0));
    }

    @Test
    public void addMemberWithRoleBirthdayAndCity() throws Exception {
        signUp(server, PHONE);
        signIn(PHONE);
        HomeActivity home = meTab();
        AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.hlvMember);
        strip.performItemClick(null, 1, 1);                        // "+" after the one member
        GroupUserAddActivity add = open(home, GroupUserAddActivity.class);
        ((EditText) add.findViewById(R.id.edtNickname)).setText("Kid");
        add.findViewById(R.id.rlRole).performClick();
        GroupUserAddRoleActivity role = open(add, GroupUserAddRoleActivity.class);
        ((RadioButton) role.findViewById(R.id.rbRoleSon)).setChecked(true);
        back(add, role);
        add.findViewById(R.id.rlBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(2012, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.rlCity).performClick();
        SelectCityActivity city = open(add, SelectCityActivity.class);
        ((WheelView) city.findViewById(R.id.wvProvince)).setCurrentItem(1);   // 广东省 广州市 荔湾区
        city.findViewById(R.id.tvSure).performClick();
        back(add, city);
        add.findViewById(R.id.btnCreateUser).performClick();
        reply(add, Activity.RESULT_OK, new Intent().putExtra("gestureCode", "1235"));
        assertEquals("创建成功！", dialogText(R.id.tvMessage));
        dialog().findViewById(R.id.btnOK).performClick();
        back(home, add);

        strip.performItemClick(null, 1, 1);
        settle();
        assertEquals("Kid", text(page(home), R.id.tvNick));
        assertEquals(3, strip.getAdapter().getCount());
        User kid = AuthorizeServiceImpl.getInstance(CTX).getMemberList().get(1);   // as the server answered
        assertEquals(Arrays.asList("Kid", "儿子", "2012-05-06", "广东省", "广州市", "荔湾区"), Arrays.asList(kid.getNickname(), kid.getIdentity(),
                kid.getBirthDate(), kid.getRegion(), kid.getCity(), kid.getCounty()));
    }
}
