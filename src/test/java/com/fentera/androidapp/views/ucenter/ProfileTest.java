// Jobs on a member's profile (ProfileActivity), opened from the me tab: edit and save, avatar, remark,
// gesture reset, kick; a profile seen from the ranking asks to be friends.
package com.fentera.androidapp.views.ucenter;

import static com.fentera.androidapp.views.ucenter.Me.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.SettingEditAvatarActivity;
import com.fentera.androidapp.views.common.GestureEditActivity;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.user.UserResult;
import com.fentera.api.request.UserRequest;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.testsupport.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule public ServerRule server = new ServerRule();
    private static final String PHONE = "13800138000";

    /** The admin's me tab with the member Kid's page shown and its profile opened. */
    private ProfileActivity kidProfile(HomeActivity[] home) throws Exception {
        // Home is handed back through a one-element array, so a test gets both Home and the
        // profile from one call.
        signUp(server, PHONE);
        signIn(PHONE);
        addMember(PHONE, "Kid");
        home[0] = meTab();
        ((AdapterView<?>) home[0].findViewById(R.id.hlvMember)).performItemClick(null, 1, 1);
        settle();
        page(home[0]).findViewById(R.id.lllyProf).performClick();
        ProfileActivity p = open(home[0], ProfileActivity.class);
        settle();
        return p;
    }

    /**
     * Reads a user from the server with the current user's token, bypassing the screens, so the
     * tests check what was actually saved.
     */
    private static UserResult get(int id) {
        UserAuth a = AuthorizeServiceImpl.getInstance(CTX).getUserAuth();
        return new UserRequest(CTX).get(a.getUserToken(), a.getUserId(), id).getResult();
    }

    @Test
    public void editAndSaveNicknameAndGender() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        ProfileActivity p = kidProfile(home);
        // The birthday is addMember's date of 1300000000000 ms, which falls on 2011-03-13.
        assertEquals("2011-03-13", text(p, R.id.tvBirthday));
        // The city comes from addMember's codes 11, 1101 and 110101, as three names joined.
        assertEquals("北京市北京市东城区", text(p, R.id.tvCity));
        ((EditText) p.findViewById(R.id.edtNick)).setText("Kiddo");
        // Opens the gender picker, then checks the female button directly instead of tapping it.
        p.findViewById(R.id.rrllGender).performClick();
        ((RadioButton) p.findViewById(R.id.rbGenderFemale)).setChecked(true);
        p.findViewById(R.id.btnSave).performClick();
        settle();
        // Passes the profile's result to Home the way the system would, so the me tab shows the
        // new nickname.
        back(home[0], p);
        assertEquals("Kiddo", ((TextView) page(home[0]).findViewById(R.id.tvNick)).getText().toString());
        // tvIQCode holds the member's id. The server then stores 2 for the female choice.
        assertEquals(2, (int) get(Integer.parseInt(text(p, R.id.tvIQCode))).getUser().getGender());
    }

    @Test
    public void savingOnlyTheNicknameKeepsTheUnsetGenderAndTheCity() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        ProfileActivity p = kidProfile(home);
        ((EditText) p.findViewById(R.id.edtNick)).setText("Kiddo");
        p.findViewById(R.id.btnSave).performClick();
        settle();
        User kid = get(Integer.parseInt(text(p, R.id.tvIQCode))).getUser();
        // Saving only the nickname keeps gender 0 (unset) and the codes 11, 1101 and 110101 on the
        // server, so no untouched field is overwritten.
        assertEquals(Arrays.asList("Kiddo", 0, 11, 1101, 110101), Arrays.asList(kid.getNickname(), kid.getGender(), kid.getRegionId(),
                kid.getCityId(), kid.getCountyId()));
        // The user returned in the result still carries the region name.
        assertEquals("北京市", ((User) shadowOf(p).getResultIntent().getSerializableExtra("user")).getRegion());
    }

    @Test
    public void avatarRemarkAndGestureOfAMember() throws Exception {
        ProfileActivity p = kidProfile(new HomeActivity[1]);
        int kid = Integer.parseInt(text(p, R.id.tvIQCode));
        p.findViewById(R.id.avatarIm).performClick();
        // The camera choice in the avatar dialog starts the avatar-edit screen.
        dialog().findViewById(R.id.tvCamera).performClick();
        SettingEditAvatarActivity avatar = open(p, SettingEditAvatarActivity.class);
        // Answers that screen's own request the way a camera app would, with a 300×300 bitmap
        // under "data". Back then hands its result to the profile.
        reply(avatar, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        settle();
        back(p, avatar);
        // The upload is stored under a path holding the member id followed by "_".
        assertTrue(get(kid).getUser().getAvatarUri().contains("/files/avatar/" + kid + "_"));

        p.findViewById(R.id.rllyRemark).performClick();
        ((EditText) dialog().findViewById(R.id.editIfo)).setText("小宝");
        // dialog() waits again for the remark dialog before confirming it.
        dialog().findViewById(R.id.btnSure).performClick();
        settle();
        assertEquals("小宝", get(kid).getRemark());

        p.findViewById(R.id.rrlyResetGesture).performClick();
        // Peeks at the started request for the gesture editor without consuming it, so reply can
        // still take it.
        assertEquals(GestureEditActivity.class.getName(), shadowNext(p));
        // Returns "2580" under gestureCode, as the gesture editor would, and the profile then
        // saves it as the member's gesture.
        reply(p, Activity.RESULT_OK, new Intent().putExtra("gestureCode", "2580"));
        settle();
        assertEquals("2580", get(kid).getUser().getGesturePass());
    }

    private static String shadowNext(Activity a) {
        // peek leaves the intent queued, unlike getNextStartedActivityForResult.
        return shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void kickLeavesTheFamilyAndTheMeTab() throws Exception {
        HomeActivity[] home = new HomeActivity[1];
        ProfileActivity p = kidProfile(home);
        // Kicking asks for confirmation. btnSureText in that dialog confirms it.
        p.findViewById(R.id.kickBtn).performClick();
        dialog().findViewById(R.id.btnSureText).performClick();
        settle();
        assertEquals("踢出家庭组成功", ShadowToast.getTextOfLatestToast());
        back(home[0], p);
        // With Kid gone, the strip shows two items, and the stored member list holds one.
        assertEquals(2, ((AdapterView<?>) home[0].findViewById(R.id.hlvMember)).getAdapter().getCount());
        assertEquals(1, AuthorizeServiceImpl.getInstance(CTX).getMemberList().size());
    }

    @Test
    public void aUserSignedUpByEmailHasAnEmptyBirthday() throws Exception {
        ServerRule.Answer<BaseJson> registered = new ServerRule.Answer<>();
        // Registers by email through the asynchronous request. A null error on the answer means it
        // succeeded.
        new UserRequest(CTX).emailRegister("kid@example.com", "secret1", registered);
        assertEquals(null, registered.await().error);
        int other = new UserRequest(CTX).signin("kid@example.com", "secret1").getResult().getUser().getId();
        signUp(server, PHONE);
        signIn(PHONE);
        // kind 4 with targetId opens another user's profile directly, with no Home and no member
        // strip.
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(CTX, ProfileActivity.class).putExtra("kind", 4).putExtra("targetId", other)).setup().get();
        settle();
        // A user signed up by email has no birthday, and the screen shows it as an empty string.
        assertEquals("", text(p, R.id.tvBirthday));
    }

    @Test
    public void askAnotherUserToBeFriends() throws Exception {
        // Two users are signed up. The test signs in as the second and views the first.
        int other = signUp(server, "13900139000");
        signUp(server, PHONE);
        signIn(PHONE);
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(CTX, ProfileActivity.class).putExtra("kind", 4).putExtra("targetId", other)).setup().get();
        settle();
        // On another user's profile, save is hidden and only the friend request is offered.
        assertEquals(View.GONE, p.findViewById(R.id.btnSave).getVisibility());
        p.findViewById(R.id.btnAdd).performClick();
        assertEquals("好友邀请已发送", dialogText(R.id.tvMessage));
    }
}
