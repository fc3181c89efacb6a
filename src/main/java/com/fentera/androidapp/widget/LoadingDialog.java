/*
 * A transparent-style dialog that shows the dlg_loading layout and starts the loading animation on
 * its image as soon as the dialog is created.
 */
package com.fentera.androidapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fentera.androidapp.R;

public class LoadingDialog extends Dialog {

	private ImageView ivLoading;

	public LoadingDialog(Context context) {
		super(context, R.style.TransparentDialog_NoBg);
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after the constructor, so once shown the dialog is not cancelable even though the
		// constructor set it cancelable.
		setCancelable(false);
		setContentView(R.layout.dlg_loading);

		ivLoading = (ImageView) findViewById(R.id.ivLoading);

		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);

		ivLoading.startAnimation(anim);
	}
}
