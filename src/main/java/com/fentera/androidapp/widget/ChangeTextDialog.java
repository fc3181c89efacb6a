/*
 * Asks the user to edit one line of text in a dialog titled with the given caption and prefilled
 * with a default value. Submit passes the current text to the optional callback, cancel calls
 * onCanceled, and both then dismiss the dialog.
 */
package com.fentera.androidapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChangeTextDialog extends Dialog {

	@ViewInject(R.id.tvCaption)
	private TextView tvCaption;
	@ViewInject(R.id.edtText)
	private EditText edtText;

	private String title;
	private String defaultValue;
	private Callback callback;

	public ChangeTextDialog(Context context, String title, String defaultValue, Callback callback) {
		super(context, R.style.TransparentDialog);
		this.setCancelable(true);
		this.title = title;
		this.defaultValue = defaultValue;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overrides the cancelable flag set in the constructor, so once the dialog is created only
		// its two buttons close it.
		setCancelable(false);
		View view = View.inflate(getContext(), R.layout.dlg_change_text, null);
		setContentView(view);
		// Binds the fields and the button handlers; the fields are used only after this.
		ViewUtils.inject(this, view);

		tvCaption.setText(title);
		edtText.setText(defaultValue);
	}

	@OnClick(R.id.btnSubmit)
	protected void onSubmitClick(View v) {
		if (callback != null) {
			callback.onSubmit(edtText.getText().toString());
		}
		dismiss();
	}

	@OnClick(R.id.btnCancel)
	protected void onCancelClick(View v) {
		if (callback != null) {
			callback.onCanceled();
		}
		dismiss();
	}

	public interface Callback {
		void onSubmit(String text);

		void onCanceled();
	}
}
