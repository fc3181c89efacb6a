/*
 * Lets the user pick a family role from six radio buttons and returns the chosen role's label text
 * to the caller as the "role" extra with RESULT_OK. onCreate reads the incoming role, injects
 * views, then bindData maps each button id to its label, inflates the buttons and pre-checks the
 * one matching the incoming role. Checking any button finishes the screen at once; the back button
 * returns whatever role is current.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 成员 - 添加用户 - 选择角色
 */
public class GroupUserAddRoleActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.rgRoleGroup)
	private RadioGroup rgRoleGroup;	// 角色列表
    private LayoutInflater inflater = null;
	private String role; // 当前选择的角色
	/**
	 * Maps a radio button id to its label; the label is both the button text and the value matched
	 * against the incoming role.
	 */
	private Map<Integer, String> roleMap = new HashMap<Integer, String>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		SystemBarHelper.initSystemBar(this);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.atx_group_add_role);
        inflater = LayoutInflater.from(this);
        // Read before bindData so addRadioButton can pre-check the matching button.
        role = getIntent().getStringExtra("role");
		// Must run before bindData, which uses the injected rgRoleGroup and btnBack.
		ViewUtils.inject(this);
        bindData();
    }
    
	private void bindData() {
		roleMap.put(R.id.rbRoleDad, getString(R.string.str_dad));
		roleMap.put(R.id.rbRoleMama, getString(R.string.str_mama));
		roleMap.put(R.id.rbRoleSon, getString(R.string.str_son));
		roleMap.put(R.id.rbRoleDaughter, getString(R.string.str_daughter));
		roleMap.put(R.id.rbRoleGrandpa, getString(R.string.str_grandpa));
		roleMap.put(R.id.rbRoleGrandma, getString(R.string.str_grandma));
		addRadioButton(R.id.rbRoleDad);
		addRadioButton(R.id.rbRoleMama);
		addRadioButton(R.id.rbRoleSon);
		addRadioButton(R.id.rbRoleDaughter);
		addRadioButton(R.id.rbRoleGrandpa);
		addRadioButton(R.id.rbRoleGrandma);
		// Attached only after the buttons are added and pre-checked, so the initial check does not
		// trigger onCheckedChanged and close the screen.
		rgRoleGroup.setOnCheckedChangeListener(this);
		// With no incoming role the back button is hidden, so this screen is left by picking a
		// role.
		if (role == null || role.isEmpty()) {
			btnBack.setVisibility(View.GONE);
		}
    }
    
	private void addRadioButton(int rbId) {
		// Inflating with a null parent normally leaves no layout params, hence the fallback below.
		RadioButton rb = (RadioButton)inflater.inflate(R.layout.rb_vertical, null);
		rb.setId(rbId);
		rb.setText(roleMap.get(rbId));
		ViewGroup.LayoutParams lp = rb.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// 48 dp converted to pixels, e.g. density 2.0 gives 96 px.
		lp.height = (int)(48 * getResources().getDisplayMetrics().density);
		rb.setLayoutParams(lp);
		// Matching is by label text, so the incoming role must equal the string resource exactly.
		if (roleMap.get(rbId).equals(this.role)) {
			rb.setChecked(true);
		}
		rgRoleGroup.addView(rb);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton rb = (RadioButton) findViewById(checkedId);
		// Stores the label text, not the id, as the result.
		role = rb.getText().toString();
		onBack(null);
	}
	
	@Override
	@OnClick(R.id.btnBack)
	public void onBack(View view) {
		Intent i = new Intent();
		// role can be null when no role came in and back was pressed.
		i.putExtra("role", role);
		this.setResult(RESULT_OK, i);
		finish();
	}
}
