/*
 * Shows a centered tip dialog whose only interaction is a button that closes it. The constructor
 * sets the window to wrap its width and fill the height. onCreate inflates the layout and uses
 * xUtils injection to route the button's click into the inner holder.
 */
package com.fentera.androidapp.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.fentera.androidapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SlideTipsDialog extends Dialog {
	private Context context;
	private LayoutInflater layoutInflater;
	private ViewHolder holder;

	public SlideTipsDialog(Context context) {
		super(context, R.style.TransparentDialog);
		layoutInflater = LayoutInflater.from(context);
		setCancelable(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.x = 0;// 设置x坐标
		wl.y = 0;// 设置y坐标
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.MATCH_PARENT;
		onWindowAttributesChanged(wl);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = layoutInflater.inflate(R.layout.dialog_slide_tip, null);
		setContentView(view);
		holder = new ViewHolder();
		// Injection scans the holder's annotations, so the button's click reaches
		// onimbtnKnownClick only after this call.
		ViewUtils.inject(holder, view);
	}

	public class ViewHolder {
		@OnClick(R.id.imbtnKnown)
		public void onimbtnKnownClick(View v) {
			dismiss();
		}

	}
}
