/*
 * Shows the user's buddy ranking: a header with the user's own cover, avatar, rank, scores and
 * likes, followed by a list of buddies. onCreateView builds the header and adapter, wires the
 * clicks and starts getBuddies. When that request succeeds, it stores the result and init fills
 * the header and replaces the list contents. Long-pressing a buddy asks for confirmation through
 * TipsDialog, and deleteBuddy removes that buddy on the server and then locally. Tapping the
 * banner opens a cover editor for a result, and isUpDateCover stays set until onActivityResult so
 * that refresh skips reloading meanwhile.
 */
package com.fentera.androidapp.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.frends.FrendsFragmentAdapter;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.SettingEditAvatarActivity;
import com.fentera.androidapp.views.dialogs.AvatarChoiceDialog;
import com.fentera.androidapp.views.dialogs.AvatarChoiceDialog.MyClick;
import com.fentera.androidapp.views.dialogs.TipsDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.frends.AddFrendsActivity;
import com.fentera.androidapp.views.frends.GlobelRankActivity;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.buddy.BuddiesResult;
import com.fentera.api.json.buddy.BuddiesResultJson;
import com.fentera.api.json.buddy.Buddy;
import com.fentera.api.request.BuddyRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友
 * 
 */
public class FrendsFragment extends BaseFragment {

	// 修改封面的requestCode
	private final int ACTION_EDIT_BUDDY_BACK = 10020;

	/**
	 * Header section holding the user's own row; init looks up its avatar, nickname, rank, score
	 * and like views.
	 */
	private View slef;
	/**
	 * Latest server response; it is null until the first successful getBuddies and is read by init
	 * and by the avatar and banner handlers.
	 */
	private BuddiesResult buddiesResult;

	private LinearLayout lllyIndicate;
	private ImageView imBanner;
	private RelativeLayout rllyBanner;
	private RelativeLayout rlllyGlobleRank;
	private RelativeLayout rlllyUserAddFrends;
	private LayoutInflater layoutInflater;
	/**
	 * 是否已经加载最新数据
	 */
	private boolean isFirstLoading = false;
	/**
	 * 是否正在修改封面
	 */
	private boolean isUpDateCover = false;

	/**
	 * 同步好友排行榜适配
	 */
	private FrendsFragmentAdapter adapter;

	@ViewInject(R.id.lvFrends)
	private ListView lvFrends;

	/**
	 * Backing list shared with the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<Buddy> dataList = new ArrayList<Buddy>();

	public FrendsFragment() {
		super(R.layout.frends_main_fragmen);
	}

	@Override
	public void refresh() {
		// Reloads only after onCreateView has started the first load and while no cover edit is
		// pending.
		if (isFirstLoading && !isUpDateCover) {
			getBuddies();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		layoutInflater = inflater;
		ViewUtils.inject(this, view);

		// Looked up in the hosting activity's layout, not the fragment's, so that view must
		// already exist there when this runs.
		rlllyUserAddFrends = (RelativeLayout) getActivity().findViewById(
				R.id.rlllyUserAddFrends);
		rlllyUserAddFrends.setOnClickListener(onClickListener);

		View headView = View.inflate(getActivity(),
				R.layout.wdt_listview_frends_center_healder, null);
		// The header is added before setAdapter and takes list position 0, which the long-click
		// handler skips.
		lvFrends.addHeaderView(headView);
		adapter = new FrendsFragmentAdapter(getActivity(), 1, dataList);
		lvFrends.setAdapter(adapter);

		// 顶部
		rllyBanner = (RelativeLayout) headView.findViewById(R.id.rllyBanner);
		imBanner = (ImageView) headView.findViewById(R.id.imBanner);
		lllyIndicate = (LinearLayout) headView.findViewById(R.id.lllyIndicate);
		slef = headView.findViewById(R.id.slefVeiw);
		rlllyGlobleRank = (RelativeLayout) headView
				.findViewById(R.id.rlllyGlobleRank);

		rllyBanner.setOnClickListener(onClickListener);
		rlllyGlobleRank.setOnClickListener(onClickListener);
		getBuddies();

		// Set once the request has only been started, so refresh may run before the first response
		// arrives.
		isFirstLoading = true;
		
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.setSettingBackground();
		
		return view;
	}

	@OnItemLongClick(R.id.lvFrends)
	public boolean onItemLongClicklvFrends(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is the header, which has no buddy, so the event is not consumed.
		if (position == 0) {
			return false;
		}
		// Maps list positions to dataList indexes, e.g. long-pressing position 3 targets
		// dataList.get(2).
		final int p = position - 1;
		// 从header开始计算
		String text = "确定删除'" + dataList.get(p).getName() + "'?";
		TipsDialog tipsDialog = new TipsDialog(getActivity(), text,
				new TipsDialog.OnButtnClickListener() {

					@Override
					public void onClickSure() {
						// Looks up the buddy when the user confirms, using the index captured at
						// the long press.
						deleteBuddy(dataList.get(p));
					}

					@Override
					public void onClickCancel() {
					}
				});
		tipsDialog.show();
		return true;
	}

	private void init() {
		// A missing self info shows the default cover.
		if (buddiesResult.getSelfInfo() == null
				|| buddiesResult.getSelfInfo().getCoverUrl() == null
				|| buddiesResult.getSelfInfo().getCoverUrl().equals("")) {
			imBanner.setImageResource(R.drawable.default_cover);
			// The indicator shows only with the default cover; a loaded cover hides it.
			lllyIndicate.setVisibility(View.VISIBLE);
		} else {
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(imBanner, buddiesResult.getSelfInfo()
					.getCoverUrl());
			lllyIndicate.setVisibility(View.INVISIBLE);
		}

		// The own row is filled only when self info exists; otherwise those views keep whatever
		// they showed before.
		if (buddiesResult != null && buddiesResult.getSelfInfo() != null) {
			RelativeLayout rlllyAvatar = (RelativeLayout) slef
					.findViewById(R.id.rlllyAvatar);
			AsyncImageView asimAvatar = (AsyncImageView) slef
					.findViewById(R.id.asimAvatar);
			TextView tvNick = (TextView) slef.findViewById(R.id.tvNick);
			TextView tvRank = (TextView) slef.findViewById(R.id.tvRank);
			TextView tvScore = (TextView) slef.findViewById(R.id.tvScore);
			TextView tvAllScore = (TextView) slef.findViewById(R.id.tvAllScore);
			TextView tvHeartNum = (TextView) slef.findViewById(R.id.tvHeartNum);
			ImageView imHeart = (ImageView) slef.findViewById(R.id.imHeart);

			rlllyAvatar.setOnClickListener(onClickListener);

			asimAvatar.setImageUrl(buddiesResult.getSelfInfo().getHead());

			tvNick.setText(buddiesResult.getSelfInfo().getName());
			tvAllScore.setText("" + buddiesResult.getSelfInfo().getTotalScore());
			tvRank.setText("第" + buddiesResult.getSelfInfo().getRank() + "名");
			// Zero means nothing was gained today, so the line is hidden; otherwise a score of 15,
			// for example, shows "今日: +15".
			if (buddiesResult.getSelfInfo().getScore() == 0) {
				tvScore.setVisibility(View.GONE);
			} else {
				tvScore.setVisibility(View.VISIBLE);
				tvScore.setText("今日: +"
						+ buddiesResult.getSelfInfo().getScore());
			}

			tvHeartNum.setText("" + buddiesResult.getSelfInfo().getLikes());
			if (buddiesResult.getSelfInfo().getLikes() != 0) {
				imHeart.setImageResource(R.drawable.ic_heart_pres);
			} else {
				imHeart.setImageResource(R.drawable.ic_heart_norm);
			}
		}
		// Replaces the buddy rows in place with the response's list, keeping the adapter bound to
		// the same dataList.
		dataList.clear();
		dataList.addAll(buddiesResult.getBuddyList());
		adapter.notifyDataSetChanged();
	}

	private void getBuddies() {
		// The loading dialog is dismissed in both callbacks, so it closes whether the request
		// succeeds or fails.
		final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		UserAuth userAuth = AuthorizeServiceImpl.getInstance(getActivity())
				.getUserAuth();
		BuddyRequest buddyRequest = new BuddyRequest(getActivity());
		buddyRequest.getBuddies(userAuth.getUserToken(), userAuth.getUserId(),
				new AsyncRequestCallback<BuddiesResultJson>() {

					@Override
					public void onSuccess(BuddiesResultJson obj) {
						loadingDialog.dismiss();
						buddiesResult = obj.getResult();
						init();
					}

					@Override
					public void onError(Integer code, String msg) {
						loadingDialog.dismiss();
						// Errors appear in a UAlertDialog, which also sends the user to sign-in
						// when the message is the expired-token text.
						new UAlertDialog(getActivity()).setMessage(msg).show();
					}
				});

	}

	/**
	 * 点击事件
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the view ID because one listener serves the add-buddies button, the
			// global-rank row, the own avatar and the banner.
			int id = v.getId();
			switch (id) {
			case R.id.rlllyUserAddFrends:
				startActivity(new Intent(getActivity(), AddFrendsActivity.class));
				break;
			case R.id.rlllyGlobleRank:
				startActivity(new Intent(getActivity(), GlobelRankActivity.class));
				break;
			case R.id.rlllyAvatar:
				clickSelfAvatar();
				break;
			case R.id.rllyBanner:
				onClickBanner();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public String getFragmentTitle(Context ctx) {
		return ctx.getResources().getString(R.string.str_menu_frends);
	}

	private void clickSelfAvatar() {
		// The avatar's listener is set only in init after self info was found, so buddiesResult
		// and its self info are present here.
		int userId = buddiesResult.getSelfInfo().getUserId();
		Intent intent = new Intent(getActivity(), ProfileActivity.class);
		intent.putExtra("kind", 2);
		intent.putExtra("remark", 1);
		intent.putExtra("targetId", userId);
		startActivity(intent);
	}

	private void onClickBanner() {
		// The editor needs the user's ID from self info, so the banner does nothing before a
		// successful load.
		if (buddiesResult == null || buddiesResult.getSelfInfo() == null) {
			return;
		}
		AvatarChoiceDialog avatarChoiceDialog = new AvatarChoiceDialog(
				getActivity(), new MyClick() {

					@Override
					public void onItemClick(int id) {
					}

					@Override
					public void onFolderClick() {
						Intent intent = new Intent(getActivity(),
								SettingEditAvatarActivity.class);
						intent.putExtra("kind", 2);
						intent.putExtra("model", "FOLDER");
						// Both sources ask the editor for a 640 by 320 image under kind 2 and
						// differ only in the model extra, FOLDER or CAMERA.
						intent.putExtra("width", 640);
						intent.putExtra("height", 320);
						intent.putExtra("targetId", buddiesResult
								.getSelfInfo().getUserId());
						startActivityForResult(intent, ACTION_EDIT_BUDDY_BACK);
						// Blocks refresh until onActivityResult sees the editor's answer.
						isUpDateCover = true;
					}

					@Override
					public void onCameraClick() {
						Intent intent = new Intent(getActivity(),
								SettingEditAvatarActivity.class);
						intent.putExtra("kind", 2);
						intent.putExtra("model", "CAMERA");
						intent.putExtra("width", 640);
						intent.putExtra("height", 320);
						intent.putExtra("targetId", buddiesResult
								.getSelfInfo().getUserId());
						startActivityForResult(intent, ACTION_EDIT_BUDDY_BACK);
						isUpDateCover = true;
					}
				});
		avatarChoiceDialog.setIsDisplaySystem(false);
		avatarChoiceDialog.show();
	}

	private void deleteBuddy(final Buddy buddy) {
		// 请求网络,删除好友
		UserAuth auth = AuthorizeServiceImpl.getInstance(getActivity())
				.getUserAuth();
		BuddyRequest buddyRequest = new BuddyRequest(getActivity());
		buddyRequest.buddyDelete(auth.getUserToken(), auth.getUserId(),
				buddy.getUserId(), new AsyncRequestCallback<BaseJson>() {

					// ArrayList.remove(Object) drops the first element equal to the captured
					// Buddy, and the local list changes only after the server confirms.
					@Override
					public void onSuccess(BaseJson obj) {
						// 删除成功
						dataList.remove(buddy);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(Integer code, String msg) {
						new UAlertDialog(getActivity()).setMessage(msg).show();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTION_EDIT_BUDDY_BACK) {
			// The flag is cleared for any outcome of this request, including a cancel, so refresh
			// works again once the editor closes.
			isUpDateCover = false;
		}
		if (resultCode == Activity.RESULT_OK
				&& requestCode == ACTION_EDIT_BUDDY_BACK) {
			// On success, the editor's returned "coverUrl" is shown directly without reloading the
			// buddies, and the indicator is hidden as init does when a cover exists.
			String url = data.getStringExtra("coverUrl");
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(imBanner, url);
			lllyIndicate.setVisibility(View.INVISIBLE);
		}
	}

}
