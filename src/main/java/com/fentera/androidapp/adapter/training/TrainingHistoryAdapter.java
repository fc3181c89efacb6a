/*
 * Renders a training timeline in which each row shows a user's avatar, nickname, a one-line
 * summary of a training task and a completion progress bar. getView keeps row views in a
 * ViewHolder stored as the view's tag. It compares each item's day with the previous item's day to
 * choose which of two left-hand panels to show, so the date label appears only on the first row of
 * each day. getDate turns a millisecond timestamp into a month.day label, which serves both for
 * that comparison and for display.
 */
package com.fentera.androidapp.adapter.training;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.training.TimeLinTask;

import java.util.Calendar;
import java.util.List;

public class TrainingHistoryAdapter extends ArrayAdapter<TimeLinTask> {
	/**
	 * 渲染器
	 */
	private LayoutInflater _Inflater;
	private Context _context;
	public TrainingHistoryAdapter(Context context, int resource,
			List<TimeLinTask> objects) {
		super(context, resource, objects);
		_Inflater = LayoutInflater.from(context);
		_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _Inflater.inflate(R.layout.timeline_item, null);
			holder.lefPart = (RelativeLayout) convertView.findViewById(R.id.leftPart);
			holder.lefPart1 = (RelativeLayout) convertView.findViewById(R.id.leftPart1);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.imgAvator = (AsyncImageView) convertView.findViewById(R.id.imgAvatar);
			holder.txtNick = (TextView) convertView.findViewById(R.id.nickTv);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.description);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.proBarProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The date check below reads the item at position - 1, so the per-day grouping assumes
		// items arrive ordered by task time.
		TimeLinTask temp = (TimeLinTask) this.getItem(position);
		
		//如果是日期更换，刷新左侧日期选择区
		if(position == 0 || !getDate(temp.getTaskTime()).equals(getDate(getItem(position - 1).getTaskTime()))){
			TextView date = (TextView)convertView.findViewById(R.id.date);
			date.setText(getDate(temp.getTaskTime().longValue()));
			// INVISIBLE rather than GONE keeps each panel's space in the layout, so rows keep the
			// same width whichever panel shows.
			holder.lefPart.setVisibility(View.VISIBLE);
			holder.lefPart1.setVisibility(View.INVISIBLE);
		}else{
			holder.lefPart.setVisibility(View.INVISIBLE);
			holder.lefPart1.setVisibility(View.VISIBLE);
		}
		
		holder.imgAvator.setImageUrl(temp.getHead(), true);
		holder.txtNick.setText(temp.getName());
		//训练时长 = 总时长 - 剩余时长
		int num = temp.getTime()-temp.getRemainingTime();
		
		// For example, a total time of 30 and a remaining time of 10 give 20, shown as 训练了20分钟.
		// getComplete is a fraction: 0.75 becomes 75 after scaling, giving 完成了任务75%. The int cast
		// truncates, so 0.999 shows as 99.
		holder.txtDesc.setText("[" + temp.getTaskName() + "]"+"训练了" +num + "分钟，积分成长了"+temp.getScore() +"分，完成了任务" + (int)(temp.getComplete()*100)+"%");
		// The progress bar gets the completion value scaled to its maximum.
		holder.progress.setProgress((int)(temp.getComplete()*holder.progress.getMax()));
		return convertView;
	}

	public final class ViewHolder {
		public RelativeLayout lefPart;
		public RelativeLayout lefPart1;
		public TextView date;
		public AsyncImageView imgAvator;
		public TextView txtNick;
		public TextView txtDesc;
		public ProgressBar progress;
	}
	//返回日期
		private String getDate(long time) {
			// Calendar.MONTH is zero-based, hence the +1: a timestamp on 5 March in the default
			// time zone yields "3.5". The year is dropped, so the same day in different years
			// compares equal.
			Calendar c = Calendar.getInstance(); 
			c.setTimeInMillis(time);
			String dateStr = "";
			dateStr = dateStr + (c.get(Calendar.MONTH)+1);
			dateStr = dateStr + ".";
			dateStr = dateStr + c.get(Calendar.DATE);
			return dateStr;
		}
}
