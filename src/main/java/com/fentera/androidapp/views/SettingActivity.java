/*
 * Shows the user-center settings page and routes its button clicks to edit screens, the about
 * page, sign-out or a user switch. The switch button stays visible only for an admin of an account
 * with several members. A user picked in the switch screen comes back through onActivityResult,
 * which makes that id current.
 */
package com.fentera.androidapp.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.authorize.SigninConfirmActivity;
import com.fentera.po.User;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;

import java.util.List;

public class SettingActivity extends BaseActivity {
	
	private AuthorizeService authorizeService;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter_setting_page);
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		List<User> memberList = authorizeService.getMemberList();
		User currentUser = authorizeService.getCurrentUser();
		// The condition short-circuits, so with one member or none the admin flag is never read;
		// with three members and an admin flag of 0, the button is still hidden.
		if(memberList.size() <= 1 || currentUser.getIsAdmin().intValue() != 1){
			findViewById(R.id.btnSwitchUser).setVisibility(View.GONE);
		}
	}
	
	public void onEditClick(View view) {
		redirectTo(SettingEditActivity.class);
	}
	
	public void onSafeEditClick(View view) {
		redirectTo(SettingSafeActivity.class);
	}

	public void onSwitchClick(View view) {
		Intent intent = new Intent(this, SigninConfirmActivity.class);
		intent.putExtra("FORCE_SIGNIN", false);
		intent.putExtra("model", false);
		// Request code 1 is not checked on return, because onActivityResult acts on any OK result.
		startActivityForResult(intent, 1);
	}
	
	public void onAboutMeClick(View view) {
		redirectTo(AboutActivity.class);
	}

	public void onLogout(View view) {
		this.authorizeService.logout();
		Intent intent = new Intent(this, SigninActivity.class);
		startActivity(intent);
		SysApplication.getInstance().clear();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// A missing userId extra gives 0, and 0 is then set as the current user.
			Integer userId = data.getIntExtra("userId", 0);
			authorizeService.setCurrentUser(userId);
		}
	}
}
