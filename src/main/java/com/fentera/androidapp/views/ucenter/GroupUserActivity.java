/*
 * Shows the members of the family group in a MemberGroupLayout whose title comes from a string
 * resource. The service is created in onCreate and queried in onStart, so the member list is
 * reloaded each time the activity becomes visible.
 */
package com.fentera.androidapp.views.ucenter;

import android.os.Bundle;
import android.view.View;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.widget.MemberGroupLayout;
import com.fentera.po.User;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.List;

public class GroupUserActivity extends BaseActivity {
	private static final int ADD_USER_REQUEST = 11;
	private MemberGroupLayout mglyGroupUser;
	private AuthorizeService authorizeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ucenter_group_user);
		
		// Must be set here, because onStart always runs after onCreate and uses it.
		authorizeService = AuthorizeServiceImpl.getInstance(this);
		
		mglyGroupUser = (MemberGroupLayout) findViewById(R.id.mglyGroupUser);
		mglyGroupUser.setTitle(getString(R.string.str_family_group));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		authorizeService.getSigninUser();
		authorizeService.getCurrentUser();
		List<User> memberList = authorizeService.getMemberList();
		
		// Passes the member list from the service to the layout for display.
		mglyGroupUser.setData(memberList);
	}
	
	public void onSearchClick(View view) {
		
	}
}
