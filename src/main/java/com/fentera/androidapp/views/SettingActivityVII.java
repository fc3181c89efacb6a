/*
 * Builds the settings screen for the current user. It holds a push-notification toggle kept in
 * step with the server and the local user store, a shipping-address label loaded from the server,
 * and a cache-size label with a clear action. Other rows lead to account safety, about and
 * sign-out. xUtils injects the annotated views and binds the @OnClick handlers, then onCreate sets
 * the toggle and starts the address request. The address and cache labels are filled in init(),
 * which runs only when that request succeeds; an edited address comes back through
 * onActivityResult under EDIT_POST_ADDRESS.
 */
package com.fentera.androidapp.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.dialogs.TipsDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.PostAddressActivity;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.account.ReceiveInfo;
import com.fentera.api.json.account.ReceiveInfoJson;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.DataCleanManager;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.dao.UserDao;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActivityVII extends BaseActivity {

	@ViewInject(R.id.cbNotify)
	private CheckBox cbNotify;
	@ViewInject(R.id.tvCache)
	private TextView tvCache;
	@ViewInject(R.id.rllyAccountSafe)
	private RelativeLayout rllyAccountSafe;
	@ViewInject(R.id.rllyAddress)
	private RelativeLayout rllyAddress;
	@ViewInject(R.id.tvReceveAddress)
	private TextView tvReceveAddress;
	/**
	 * Holds the cache-size text read in init(); onClickClearCache checks it to decide whether
	 * there is anything to clear.
	 */
	private String cache ;
	private ReceiveInfo receiveInfo;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting_v2);
		SystemBarHelper.initSystemBar(this);
		this.context = this;
		// Fills the @ViewInject fields and wires the @OnClick methods, so it has to run after
		// setContentView has inflated the layout.
		ViewUtils.inject(this);
		cbNotify = (CheckBox) this.findViewById(R.id.cbNotify);
		tvCache = (TextView) this.findViewById(R.id.tvCache);
		final User currentUser = AuthorizeServiceImpl.getInstance(this).getCurrentUser();
		// The saved value is applied before the listener is attached, so loading it does not send
		// an update to the server.
		cbNotify.setChecked(currentUser.getPushMessage() == 1);
		cbNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					updateConfig(1);
				}else{
					updateConfig(0);
				}
				
			}
		});
		getReciveInfo();
		User user = AuthorizeServiceImpl.getInstance(this).getCurrentUser();
		// Integer.equals against a boxed 1: any other admin flag hides both the address row and
		// the account-safety row.
		if(!user.getIsAdmin().equals(1)){
			rllyAddress.setVisibility(View.GONE);
			rllyAccountSafe.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Sends the push flag (1 on, 0 off) for the current user with the stored token; the local user
	 * changes only after the server accepts it, and a failure shows the server's message.
	 */
	private void updateConfig(final int push){
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
		User currentUser = AuthorizeServiceImpl.getInstance(this).getCurrentUser();
		UserRequest userRequest = new UserRequest(this);
		userRequest.upDataPushmessageConfig(userAuth.getUserToken(), currentUser.getId(), push, new AsyncRequestCallback<BaseJson>() {

			@Override
			public void onSuccess(BaseJson obj) {
				// The current user is read again when the callback runs, then saved with the new
				// flag through UserDao.
				User user = AuthorizeServiceImpl.getInstance(context).getCurrentUser();
				UserDao userDao = new UserDao(context);
				user.setPushMessage(push);
				userDao.saveOrUpdate(user);
			}
			
			@Override
			public void onError(Integer code, String msg) {
				new UAlertDialog(context).setMessage(msg).show();
			}
		});
	}
	
	
	/**
	 * A loading dialog covers the request and is dismissed on both success and error; only success
	 * goes on to init().
	 */
	private void getReciveInfo() {
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
		AccountRequest accountRequest = new AccountRequest(this);
		accountRequest.getReceiveInfo(userAuth.getUserToken(), userAuth.getUserId(), new AsyncRequestCallback<ReceiveInfoJson>() {

			@Override
			public void onSuccess(ReceiveInfoJson obj) {
				loadingDialog.dismiss();
				receiveInfo = obj.getResult();
				init();
			}

			@Override
			public void onError(Integer code, String msg) {
				loadingDialog.dismiss();
			}
		});
	}
	
	
	private void init(){
		// The area is shown only when the detail address exists; a null result or a missing detail
		// shows the not-set text.
		if(receiveInfo != null && receiveInfo.getAddrDetail() != null){
			tvReceveAddress.setText(receiveInfo.getArea());
		}else{
			tvReceveAddress.setText("未设置");
		}
		// Preset to "0", so if reading the size throws, cache still holds "0" and
		// onClickClearCache returns without clearing.
		cache ="0";
		try {
			cache = DataCleanManager.getTotalCacheSize(context);
			tvCache.setText(cache);
		} catch (Exception e) {
			Log.e("Exception:", e.toString());
			Toast.makeText(context, "获取缓存异常", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Request code for the address editor, matched again in onActivityResult.
	 */
	private final int EDIT_POST_ADDRESS = 10001;
	@OnClick(R.id.rllyAddress)
	public void onClickSetAddress(View v){
		Intent intent = new Intent(context, PostAddressActivity.class);
		// receiveInfo is still null here if the load has not finished or has failed.
		intent.putExtra("INFO", receiveInfo);
		startActivityForResult(intent, EDIT_POST_ADDRESS);
	}
	
	@OnClick(R.id.rllyCache)
	public void onClickClearCache(View v){
		// There is nothing to clear when the size is missing, "0" or empty.
		if(cache == null || cache.equals("0") || cache.equals("")){
			return;
		}
		DataCleanManager.clearAllCache(context);
		try {
			tvCache.setText(DataCleanManager.getTotalCacheSize(context));
		} catch (Exception e) {
			Log.e("Exception:", e.toString());
			Toast.makeText(context, "获取缓存异常", Toast.LENGTH_LONG).show();
		}
	}
	
	@OnClick(R.id.rllyAccountSafe)
	public void onClickrllyAccountSafe(View v){
		startActivity(new Intent(this, SettingSafeActivity.class));
	}
	
	@OnClick(R.id.rllyAbout)
	public void onClickrllyAbout(View v){
		startActivity(new Intent(this, AboutActivity.class));
	}
	
	
	@OnClick(R.id.btnQuit)
	public void onClickQuit(View v){
		// Sign-out runs only after the user confirms; cancel leaves everything as it is.
		TipsDialog dialog = new TipsDialog(context, "您确定要退出登录吗？", new TipsDialog.OnButtnClickListener() {
			
			@Override
			public void onClickSure() {
				AuthorizeServiceImpl.getInstance(context).logout();
				Intent intent = new Intent(context, SigninActivity.class);
				startActivity(intent);
				SysApplication.getInstance().clear();
			}
			
			@Override
			public void onClickCancel() {
			}
		} );
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_POST_ADDRESS:
			switch (resultCode) {
			case RESULT_OK:
				// The address returned by the editor replaces the cached one; any other result
				// leaves the label unchanged.
				receiveInfo = (ReceiveInfo) data.getSerializableExtra("postAddress");
				tvReceveAddress.setText(receiveInfo.getArea());
				break;
			}
			break;
		}
	}
}
