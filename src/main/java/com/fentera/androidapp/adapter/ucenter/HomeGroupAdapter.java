/*
 * Lists buddies with their avatar, nickname, rank, total score and today's score gain. Each row is
 * inflated and bound through xUtils annotation injection, then ViewHolder.refresh copies the Buddy
 * fields into the views.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.buddy.Buddy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class HomeGroupAdapter extends ArrayAdapter<Buddy> {
	private Context context;
	private LayoutInflater layoutInflater;
    
	public HomeGroupAdapter(Context context, int resource, List<Buddy> objects) {
		super(context, resource, objects);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == holder) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.home_group_adapter_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item = getItem(position);
		holder.position = position;
		holder.refresh();
		return convertView;
	}
	public class ViewHolder {
		@ViewInject(R.id.asimAvatar)
		private AsyncImageView asimAvatar;     //头像
		@ViewInject(R.id.tvNick)
		private TextView tvNick;               //昵称
		@ViewInject(R.id.lllItem)
		private LinearLayout lllItem;
		@ViewInject(R.id.tvRank)
		private TextView tvRank;             //好友排名
		@ViewInject(R.id.tvScore)
		private TextView tvScore;              //积分成长
		@ViewInject(R.id.tvTodayScore)
		private TextView tvTodayScore;         //今天成长
		public Buddy item;
		public int position;
		
		public void refresh(){
			asimAvatar.setImageUrl(item.getHead(), true);
			tvNick.setText(item.getName());
			// A rank of 3 is shown as 第3名.
			tvRank.setText("第"+item.getRank()+"名");
			// Prefixing an empty string turns the number into text; passing a bare int to setText
			// would make TextView treat it as a string resource id.
			tvScore.setText(""+item.getTotalScore());
			// A today score of exactly 0 hides the label with GONE, so it takes no space. A score
			// of 5 shows as 今日: +5, and a negative value follows the plus sign as is, for example
			// 今日: +-2.
			if(item.getScore() == 0){
				tvTodayScore.setVisibility(View.GONE);
			}else{
				tvTodayScore.setVisibility(View.VISIBLE);
				tvTodayScore.setText("今日: +"+item.getScore());
			}
		}
	
		
		
	}
}
