/*
 * Asks the user to confirm or cancel an action described by a title string and reports the choice
 * to an OnButtnClickListener. The constructor stores the title and listener and centers the
 * window. onCreate inflates the layout, injects the inner holder and shows the title. Each button
 * dismisses the dialog before calling its listener method.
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
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TipsDialog extends Dialog {
	private Context context;
	private LayoutInflater layoutInflater;
	private ViewHolder holder;
	private String title;
	public TipsDialog(Context context, String title, OnButtnClickListener onButtnClickListener) {
		super(context, R.style.TransparentDialog);
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.onButtnClickListener = onButtnClickListener;
		this.title = title;
		setCancelable(true);
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.admian_dialog_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.x = 0;// 设置x坐标
		wl.y = 0;// 设置y坐标
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.MATCH_PARENT;
		onWindowAttributesChanged(wl);

	}
	
	/**
	 * Works only after onCreate has created holder; before that, the title passed to the
	 * constructor is what gets displayed.
	 */
	public void setTitle(String title) {
		holder.tvTitle.setText(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = layoutInflater.inflate(R.layout.dialog_delete_plan, null);
		setContentView(view);
		holder = new ViewHolder();
		// Binds tvTitle and routes both button clicks into the holder's methods; tvTitle is read
		// on the next line, so this call must come first.
		ViewUtils.inject(holder, view);
		holder.tvTitle.setText(title);
	}

	public interface OnButtnClickListener{
		public void onClickSure();
		public void onClickCancel();
	}
	private OnButtnClickListener onButtnClickListener;
	public class ViewHolder {
		@ViewInject(R.id.tvTitle)
		public TextView tvTitle;
		@OnClick(R.id.btnSureText)
		public void onClickSure(View v) {
			dismiss();
			onButtnClickListener.onClickSure();
		}
		@OnClick(R.id.btnCancelText)
		public void onClickCancel(View v) {
			dismiss();
			onButtnClickListener.onClickCancel();
		}

	}
}
