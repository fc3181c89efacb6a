/*
 * Binds a list of Interactive items to rows with a cover image, title, description and a start
 * button that opens TestActivity with that row's item. getView reuses recycled rows through a
 * ViewHolder that also keeps each row's default divider and container backgrounds. Each bind
 * restores those defaults and then applies rounded-corner drawables to the first and last
 * positions, so a reused row loses corner styling from its earlier position.
 */
package com.fentera.androidapp.adapter.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.test.TestActivity;
import com.fentera.api.json.evaluation.Interactive;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 测评游戏ListViewAdpater
 * 
 */
public class TestsGameAdapter extends ArrayAdapter<Interactive> {

	private LayoutInflater mInflater;
	private Context mContext;

	public TestsGameAdapter(Context context, int resource, List<Interactive> data) {
		super(context, resource, data);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	@SuppressLint("InflateParams") 
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// 从xml表中加载要生成viewItem模板，然后返回模板。
			convertView = mInflater.inflate(R.layout.test_main_list_item, null);
			holder.imgCover = (ImageView) convertView.findViewById(R.id.imgCover);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			holder.btnStart = (Button) convertView.findViewById(R.id.btnStart);
			// Captured once at inflation, before any position-specific drawable is applied, so the
			// holder keeps the layout's default backgrounds for later restores.
			holder.lineBg = convertView.findViewById(R.id.diliver_line).getBackground();
			holder.containerBg = convertView.findViewById(R.id.contianer).getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Interactive item = getItem(position);
		holder.txtName.setText(item.getTitle());
		holder.txtDesc.setText(item.getDescription());
		// Restoring both backgrounds on every bind undoes the hidden divider or corner drawable
		// that a recycled row may still carry from a first or last position.
		convertView.findViewById(R.id.diliver_line).setBackgroundDrawable(holder.lineBg);
		convertView.findViewById(R.id.contianer).setBackgroundDrawable(holder.containerBg);
		if (position == getCount() - 1) {
			// 最后一项，去掉下面的线条
			convertView.findViewById(R.id.diliver_line).setBackgroundDrawable(null);
			//加载底部圆角
			Drawable boder_bottom = getCoverDrawle(convertView, R.drawable.border_bottom);
			convertView.findViewById(R.id.contianer).setBackgroundDrawable(boder_bottom);
		}
		// This test runs after the last-position block, so in a one-item list (position 0 is also
		// the last) the top-corner drawable replaces the bottom one while the divider stays
		// removed.
		if (position == 0) {
			//加载顶部圆角
			Drawable border_top = getCoverDrawle(convertView, R.drawable.border_top);
			convertView.findViewById(R.id.contianer).setBackgroundDrawable(border_top);
		}
		// A new BitmapUtils is created on each bind; display loads the icon URI into the cover
		// view.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);

		bitmapUtils.display(holder.imgCover, item.getIcon());

		// The item travels on the button's tag, so the listener reads the data of the item the row
		// is bound to now rather than a captured value.
		holder.btnStart.setTag(item);
		holder.btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Interactive data = (Interactive) v.getTag();
				Intent intent = new Intent(mContext, TestActivity.class);
				intent.putExtra("item", data);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}


	private Drawable getCoverDrawle(View contentView, int drawableId) {
		Drawable drawable = contentView.getResources().getDrawable(drawableId);
		return drawable;
	}

	public final class ViewHolder {

		public ImageView imgCover;
		public TextView txtName;
		public TextView txtDesc;
		public Button btnStart;
		public Drawable lineBg;
		public Drawable containerBg;

	}

}
