/*
 * Lists the training games for a user's plan and lets the user tick which unlocked games the plan
 * includes. setUserPlan supplies the plan and its target id; it must be called before rows are
 * drawn, because refresh reads the plan's game list for unlocked games. Each checkbox click edits
 * the plan's game id list in place and then submits the whole plan config to the server through
 * TrainingRequest.updatePlan. A loading dialog stays up until the callback arrives.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.androidapp.widget.TrainingAbilityView;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.TrainingAbility;
import com.fentera.api.json.training.TrainingGame;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.TrainingRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class GameControlAdapter extends ArrayAdapter<TrainingGame> {
	/**
	 * 用户训练方案
	 */
	private UserPlanResult userPlan;
	/**
	 * 方案id
	 */
	private int targetId;
	private Context context;
	private LayoutInflater layoutInflater;
	
	public GameControlAdapter(Context context, int resource,
			List<TrainingGame> objects) {
		super(context, resource, objects);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
	/**
	 * Stores a reference to the caller's plan, so checkbox edits made in the rows change the
	 * caller's object too.
	 */
	public void setUserPlan(UserPlanResult userPlan,int targetId){
		this.userPlan = userPlan;
		this.targetId = targetId;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == holder) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.game_control_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item = getItem(position);
		holder.refresh();
		return convertView;
	}
	/**
	 * holder
	 *
	 */
	public class ViewHolder {
		
		@ViewInject(R.id.imGameIcon)
		public ImageView imGameIcon;
		@ViewInject(R.id.tvGameName)
		public TextView tvGameName; 
		@ViewInject(R.id.lllyAblity)
		public TrainingAbilityView lllyAblity;
		@ViewInject(R.id.cbChoice)
		public CheckBox cbChoice;
		@ViewInject(R.id.btnUnlock)
		public Button btnUnlock;
		public TrainingGame item;
		@OnClick(2131231133)
		public void onClickbtnUnlock(View cv){
		}
		@OnClick(R.id.cbChoice)
		public void onClickcbChoice(View cv){
			CheckBox cb = (CheckBox)cv;
			// The contains check keeps the id list free of duplicates when a box is checked again.
			if(cb.isChecked()){
				if(!userPlan.getConfig().getGames().contains(item.getId())){
					userPlan.getConfig().getGames().add(item.getId());
				}
			}else{
				userPlan.getConfig().getGames().remove(item.getId());
			}
			// Each toggle is saved at once, so a quick series of clicks issues one request per
			// click.
			savePlan();
		}
		
		public void refresh(){
			BitmapUtils utils = new BitmapUtils(context);
			utils.display(imGameIcon, item.getIconUri());
			tvGameName.setText(item.getName());
			// clear runs first so the ability labels of an earlier item do not pile up with this
			// item's labels.
			lllyAblity.clear();
			for(int i = 0;i < item.getAbId().size();i++){
				TrainingAbility te = item.getAbId().get(i);
				lllyAblity.addAbility(te.getName());
			}
			
			// A game whose level is above the account's level shows the unlock button in place of
			// the checkbox; equal levels count as unlocked. For example, account level 3 against
			// game level 4 shows the unlock button.
			if(AuthorizeServiceImpl.getInstance(context).getAccount().getLevel() < item.getLevel()){
				btnUnlock.setVisibility(View.VISIBLE);
				cbChoice.setVisibility(View.GONE);
			}else{
				btnUnlock.setVisibility(View.GONE);
				cbChoice.setVisibility(View.VISIBLE);
				// The box is checked when the game's id equals any id in the plan's list; the loop
				// only ever sets it to true.
				for(int i =0;i < userPlan.getConfig().getGames().size();i++){
					if(item.getId().equals(userPlan.getConfig().getGames().get(i))){
						cbChoice.setChecked(true);
					}
				}
			}
		}
		
		private void savePlan() {
			if (userPlan == null) {
				return;
			}
        	// The dialog is dismissed in both callbacks, so it stays up until the request finishes
        	// either way.
        	final LoadingDialog dialog = new LoadingDialog(context);
			dialog.show();
			
			/* 提交训练方案 */
			UserAuth mUserAuth = AuthorizeServiceImpl.getInstance(context)
					.getUserAuth();
			(new TrainingRequest(context)).updatePlan(mUserAuth.getUserToken(),
					mUserAuth.getUserId(), targetId, 2, 0,
					 userPlan.getDefaultDetailId(), userPlan.getConfig(),
					new AsyncRequestCallback<BaseJson>() {
						@Override
						public void onSuccess(BaseJson result) {
							dialog.dismiss();
							Log.d("save success", "保存成功。");
						}

						@Override
						public void onError(Integer code, String result) {
							dialog.dismiss();
							UAlertDialog ad = new UAlertDialog(context);
							// On failure the server's message is shown after 保存失败:, and the local
							// plan keeps the edit that was not saved.
							ad.setMessage("保存失败:" + result).show();
						}
					});
		}
	}
}
