/*
 * Shows a user's history of trainings and assessments and lets each entry be shared. getView
 * inflates a row, binds its views through xUtils annotation injection and hands the item to the
 * ViewHolder, whose fresh method fills the title, time, icon and HTML description. The share click
 * builds a query-string URL and a plain-text description from the same item plus the nickname
 * given to the constructor. It then passes both to ShareController.showShare together with empty
 * result callbacks.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.fentera.androidapp.R;
import com.fentera.api.json.training.TrainingRecord.Record;
import com.fentera.common.util.DateUtils;
import com.fentera.share.ShareController;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * 发展史适配器
 * 
 */
public class DevelopmentHistoryAdapter extends ArrayAdapter<Record> {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private String nick;
	public DevelopmentHistoryAdapter(Context context, int resource,
			List<Record> objects,String nick) {

		super(context, resource, objects);
		layoutInflater = LayoutInflater.from(context);
		this.context = context; 
		this.nick =  nick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == holder) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.development_history_item, null);
			// inject fills the @ViewInject fields and wires the @OnClick method to the row's share
			// view, so it has to run before fresh touches those fields.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item = getItem(position);
		holder.fresh();
		return convertView;
	}
	/**
	 * 
	 * @功能描述: view holder 对象
	 * 
	 */
	public class ViewHolder {
		
		@ViewInject(R.id.imIcon)
		public ImageView imIcon;
		
		@ViewInject(R.id.tvTitle)
		public TextView tvTitle;
		
		@ViewInject(R.id.tvTime)
		public TextView tvTime;
		
		@ViewInject(R.id.tvDes)
		public TextView tvDes;
		
		public Record item;
		@ViewInject(R.id.lllyItem)
		public LinearLayout lllyItem;
		
		@OnClick(R.id.lllyShare)
		public void onClicklllyShare(View cv) {
			// The description carries HTML font tags for on-screen highlighting. Only that exact
			// opening tag and the closing tag are removed, so any other markup stays in the shared
			// text.
			String description = item.getDescription().replace("<font color=\"#ff7c00\">", "").replace("</font>", "");
			String url = "http://share.example/";
			String versionName = "Beta";
			if(versionName.equals("Alpha")){
				url = "http://test.share.example/sharegame?";
			}else if(versionName.equals("Beta")){
				url = "http://share.example/sharegame?";
			}
			// Every parameter is appended with a trailing &, so the finished URL ends in &. Type 1
			// sends the share image URL and an encoded nick+description, with 1 as filler for
			// title, score and percent. Every other type sends the encoded name, a passed-message
			// content, the score and the over-percent.
			url += "type=" + item.getType() + "&";
			if(item.getType()==1){
				url += "icon="+item.getShareImgUrl()+"&";
				url += "title=1&";
				try {
					// UTF-8 is a charset every Java platform must support, so these catch branches
					// are not expected to run; if one did, that parameter would be left out of the
					// URL.
					url += "content="+URLEncoder.encode(nick+description,"UTF-8")+"&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url += "score=1&";
				url += "percent=1&";
				
			}else{
				url += "icon=1&";
				try {
					url += "title="+URLEncoder.encode(item.getName(),"UTF-8")+"&";
					url += "content="+URLEncoder.encode(nick+"通过了《"+item.getName()+"》,得分","UTF-8")+"&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url += "score="+item.getScore()+"&";
				url += "percent="+item.getOverPercent()+"&";
			}
			
			
			// For type 2 the text is rebuilt: an overPercent of 0.856 becomes 85 after scaling and
			// truncation, giving …超过了85%的玩家…. Any other type keeps the nick followed by the
			// stripped description.
			description = nick+description;
			if(item.getType()==2){
				description = nick+"通过了《"+item.getName()+"》"+"得分"+item.getScore()+"，超过了"+(int)((item.getOverPercent())*100)+"%的玩家，快快来体验吧！";
			}
			ShareController.showShare(1, new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int i,
						HashMap<String, Object> stringObjectHashMap) {
					// 分享成功回调
				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable) {
					// 分享失败回调
				}

				@Override
				public void onCancel(Platform platform, int i) {
					// 取消分享回调
				}
			}, new PlatformListFakeActivity.OnCancelCallBack() {

				@Override
				public void cacelCallBack() {
					// 取消分享平台选择回调
				}
			}, context, item.getIcon(), "示例公司", description, url);
		}
		private void fresh(){
			// A null name hides the row's content with INVISIBLE, which keeps the row's height,
			// instead of binding empty fields.
			if(item.getName()!=null){
				tvTime.setText(DateUtils.getYMDMS(item.getCreateTime().longValue()));
				BitmapUtils utils = new BitmapUtils(context);
				utils.display(imIcon, item.getIcon());
				String title = "";
				// Type 1 yields 已训练:name; any other type yields 已测评:name.
				if (item.getType() == 1) {
					title += "已训练";
				} else {
					title += "已测评";
				}
				title += ":" + item.getName();
				tvTitle.setText(title);
				// Html.fromHtml renders the font tags in the description as colored text.
				tvDes.setText(Html.fromHtml(item.getDescription()));
			}else{
				lllyItem.setVisibility(View.INVISIBLE);
			}
		}
	}
}
