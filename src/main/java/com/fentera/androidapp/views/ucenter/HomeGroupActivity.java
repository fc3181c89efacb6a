/*
 * Shows the members of the signed-in user's family group and, for an admin, lets them rename the
 * group, add members and remove members. onCreate builds the list over the shared dataList, adds
 * the add-member footer and name-edit row only for admins, and loads members through
 * getGroupMemberInfo, which refills dataList in place. Adding, profile edits and kicking go
 * through dialogs or other screens; afterwards the list is reloaded and "ADD_MEMBER" or
 * "DELETE_MEMBER" broadcasts are sent so other screens refresh. Kicking and renaming also update
 * local storage through UserDao and AccountDao.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.HomeGroupAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.TipsDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.fragment.UCenterFragment;
import com.fentera.androidapp.views.pay.PayActivity;
import com.fentera.androidapp.widget.BrandTextView;
import com.fentera.androidapp.widget.ChangeTextDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.account.AccountMemberJson;
import com.fentera.api.json.buddy.Buddy;
import com.fentera.api.request.AccountRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.dao.AccountDao;
import com.fentera.dao.UserDao;
import com.fentera.po.Account;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的家庭组页面
 */
@ContentView(R.layout.activity_home_group)
public class HomeGroupActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Request codes that onActivityResult uses to tell returning screens apart.
	 */
	private final int BUY_MEMBER = 10021;
	private final int CHANGE_ACCOUNT_NAME = 10022;
	private final int ADD_MEMBER = 10023;
	private final int EDIT_INFO = 10024;
	@ViewInject(R.id.lvMember)
	private ListView lvMember;
	private HomeGroupAdapter adapter;
	@ViewInject(R.id.rllyNameEdit)
	private RelativeLayout rllyNameEdit;
	@ViewInject(R.id.tvCaption)
	private BrandTextView tvCaption;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<Buddy> dataList = new ArrayList<Buddy>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.initSystemBar(this);
		// Binds the annotated views and handlers; nothing above may touch lvMember or tvCaption.
		ViewUtils.inject(this);
		context = this;
		User cUser = AuthorizeServiceImpl.getInstance(this).getCurrentUser();
		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		if (cUser.getIsAdmin().equals(1)) {
			View footerView = getLayoutInflater().inflate(R.layout.wdt_list_footer_group_add, null);
			footerView.findViewById(R.id.lyAddGroupUser).setOnClickListener(this);
			lvMember.addFooterView(footerView);
		}
		adapter = new HomeGroupAdapter(context, 1, dataList);
		lvMember.setAdapter(adapter);
		String accounName = AuthorizeServiceImpl.getInstance(context).getAccount().getName();
		if (accounName != null && !accounName.equals("")) {
			tvCaption.setText(accounName);
		} else {
			tvCaption.setText("我的家庭组");
		}
		if (isAdmin()) {
			rllyNameEdit.setVisibility(View.VISIBLE);
		} else {
			rllyNameEdit.setVisibility(View.GONE);
		}
		getGroupMemberInfo();
	}

	@OnItemClick(R.id.lvMember)
	public void onItemClicklvMember(AdapterView<?> parent, View view, int position, long id) {
		// Footer rows sit at positions at or past dataList.size(), e.g. with 3 members the footer
		// is position 3, so they are ignored here and handled by onClick.
		if (position >= dataList.size()) {
			return;
		}
		Intent in = new Intent(context, ProfileActivity.class);
		in.putExtra("targetId", adapter.getItem(position).getUserId());
		in.putExtra("kind", 1);
		startActivityForResult(in, EDIT_INFO);
	}

	@Override
	public void onClick(View v) {
		// The count comes from the member list cached in AuthorizeService, not from dataList.
		int accountSize = AuthorizeServiceImpl.getInstance(context).getMemberList().size();
		final Account account = AuthorizeServiceImpl.getInstance(context).getAccount();
		// 如果会员已满，调跳转路由
		if (accountSize >= account.getMaxMember()) {
			// 如果不是皇冠用户
			if (account.getLevel() < 3) {
				String content1 = "成员已达上限，升级会员可创建更多成员，是否升级？";
				TipsDialog dialog_1 = new TipsDialog(context, content1, new TipsDialog.OnButtnClickListener() {
					@Override
					public void onClickSure() {
						startActivity(new Intent(context, VIPUpgradeActivity.class));
					}

					@Override
					public void onClickCancel() {
					}
				});
				dialog_1.show();
			} else {
				// 皇冠用户
				String content2 = "您已是皇冠会员，成员已达上限，是否购买人数？";
				TipsDialog dialog = new TipsDialog(context, content2, new TipsDialog.OnButtnClickListener() {
					@Override
					public void onClickSure() {
						Intent intent = new Intent(context, PayActivity.class);
						intent.putExtra("productType", 3);
						startActivityForResult(intent, BUY_MEMBER);
					}

					@Override
					public void onClickCancel() {
					}
				});
				dialog.show();
			}
		} else {
			Intent intent = new Intent(context, GroupUserAddActivity.class);
			startActivityForResult(intent, ADD_MEMBER);
		}
	}

	@OnItemLongClick(R.id.lvMember)
	public boolean onItemLongClicklvMember(AdapterView<?> parent, View view, int position, long id) {
		User cuser = AuthorizeServiceImpl.getInstance(context).getCurrentUser();
		if (cuser.getIsAdmin().equals(1)) {
			// Also skips the footer row, which has no Buddy behind it.
			if (position <= dataList.size() - 1) {
				final Account account = AuthorizeServiceImpl.getInstance(context).getAccount();
				final Buddy buddy = dataList.get(position);
				String content = "您确定要将\"" + buddy.getName() + "\"踢出家庭组吗？该操作无法恢复，请谨慎操作!";
				TipsDialog dialog = new TipsDialog(context, content, new TipsDialog.OnButtnClickListener() {
					@Override
					public void onClickSure() {
						kick(account.getId(), buddy.getUserId());
						// Set as soon as the user confirms; kick resets it to false if the server
						// refuses or gives no reply.
						UCenterFragment.deleteMember = true;
					}

					@Override
					public void onClickCancel() {
					}
				});
				dialog.show();
			}
		}
		// Returning true consumes the long press so no item click follows it.
		return true;
	}

	/**
	 * 获取会员成员信息
	 */
	private void getGroupMemberInfo() {
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
		AccountRequest accountRequest = new AccountRequest(context);
		accountRequest.getAccountMenmberInfo(userAuth.getUserToken(), userAuth.getUserId(),
				new AsyncRequestCallback<AccountMemberJson>() {
					@Override
					public void onSuccess(AccountMemberJson obj) {
						// Clearing first makes each load replace the list rather than append
						// duplicates.
						dataList.clear();
						dataList.addAll(obj.getResult());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(Integer code, String msg) {
						// On error the list is left as it was and only the message is shown.
						new UAlertDialog(context).setMessage(msg).show();
					}
				});
	}

	@OnClick({ R.id.rllyEdit, R.id.rllyNameEdit })
	public void onClickrllyEdit(View v) {
		if (isAdmin()) {
			String name = AuthorizeServiceImpl.getInstance(context).getAccount().getName();
			// Falls back to the same default caption used in onCreate.
			if (name == null || name.equals("")) {
				name = "我的家庭组";
			}

			ChangeTextDialog dialog = new ChangeTextDialog(context, "修改家庭组名称", name, new ChangeTextDialog.Callback() {

				@Override
				public void onSubmit(final String text) {
					// The caption changes right away, before the server request finishes.
					tvCaption.setText(text);
					updateAccountName(text);
				}

				@Override
				public void onCanceled() {

				}
			});
			dialog.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHANGE_ACCOUNT_NAME) {
				// Expects the returning screen to put the new name in the "accountName" extra.
				tvCaption.setText(data.getStringExtra("accountName"));
			} else if (requestCode == ADD_MEMBER) {
				getGroupMemberInfo();
				// 广播通知看板更新
				Intent in = new Intent();
				in.setAction("ADD_MEMBER");
				sendBroadcast(in);
			} else if (requestCode == BUY_MEMBER) {
			} else if (EDIT_INFO == requestCode) {
				// Reloads after any OK return from the profile screen, since it may have changed
				// or removed the member.
				getGroupMemberInfo();
				// a member kicked on the profile page leaves the dashboard too
				if ("kickMember".equals(data.getStringExtra("ACTION"))) sendBroadcast(new Intent("DELETE_MEMBER"));
			}
		}
	}

	/**
	 * 踢出用户
	 */
	private void kick(final int accountId, final int targetId) {
		// The kick request runs off the UI thread; list and local data changes happen in
		// onPostExecute on the UI thread.
		new AsyncTask<Void, Void, BaseJson>() {
			@Override
			protected BaseJson doInBackground(Void... params) {
				AccountRequest accountRequest = new AccountRequest(context);
				UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
				BaseJson baseJson = accountRequest.kick(userAuth.getUserToken(), userAuth.getUserId(), accountId,
						targetId);
				return baseJson;
			}

			@Override
			protected void onPostExecute(BaseJson baseJson) {
				String message = "踢出家庭组成功";
				// The local user record and list entry are removed only when the server agreed.
				if (baseJson != null && baseJson.getCode().equals(0)) {
					UserDao userDao = new UserDao(context);
					// Removes the kicked user's local record so cached data matches the server.
					userDao.deleteById(targetId);
					// Stops at the first match, so removing inside the loop skips no entries and
					// only one broadcast is sent.
					for (int i = 0; i < dataList.size(); i++) {
						Buddy buddy = dataList.get(i);
						if (buddy.getUserId() == targetId) {
							dataList.remove(buddy);
							// 对buddy进行删除,通知看板更新
							Intent in = new Intent();
							in.setAction("DELETE_MEMBER");
							sendBroadcast(in);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// A server refusal shows the server's message; a null reply shows a generic
					// retry message.
					message = baseJson == null ? "踢出家庭组失败,请稍后再试" : baseJson.getMsg();
					UCenterFragment.deleteMember = false;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	private boolean isAdmin() {
		User cUser = AuthorizeServiceImpl.getInstance(context).getCurrentUser();
		// Same admin test as in onCreate and the long-press handler, re-read from the current user
		// on each call.
		return cUser.getIsAdmin().equals(1);
	}
	
	/**
	 * 更新会员名称
	 */
	private void updateAccountName(final String name) {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		AuthorizeService authorizeService = AuthorizeServiceImpl.getInstance(this);
		AccountRequest accountRequest = new AccountRequest(this);
		accountRequest.accountUpdate("account_update", authorizeService.getUserAuth().getUserToken(),
				authorizeService.getUserAuth().getUserId(), authorizeService.getAccount().getId(), name,
				new AsyncRequestCallback<BaseJson>() {
					@Override
					public void onSuccess(BaseJson obj) {
						dialog.dismiss();
						// Updates the cached account's name and then saves that account through
						// AccountDao.
						AuthorizeServiceImpl.getInstance(context).getAccount().setName(name);
						Account account = AuthorizeServiceImpl.getInstance(context).getAccount();
						account.setName(name);
						AccountDao accountDao = new AccountDao(context);
						accountDao.saveOrUpdate(account);
						Intent intent = new Intent();
						intent.putExtra("accountName", name);
						// Broadcast so screens listening for "UPDATE_SETTING" pick up the new
						// name.
						Intent i = new Intent("UPDATE_SETTING");
						sendBroadcast(i);
					}

					@Override
					public void onError(Integer code, String msg) {
						// On error only the loading dialog closes; the caption set in onSubmit is
						// left as typed.
						dialog.dismiss();
					}
				});
	}
}
