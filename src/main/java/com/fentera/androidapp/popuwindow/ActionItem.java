package com.fentera.androidapp.popuwindow;

import android.graphics.Color;

/**
 * One entry of a TitlePopup: its title and the colour it is shown in.
 */
public class ActionItem {
	public final String mTitle;
	public final int mTextColor;

	public ActionItem(String title) {
		// An item given no colour is shown in black.
		this(title, Color.BLACK);
	}

	public ActionItem(String title, int textColor) {
		this.mTitle = title;
		this.mTextColor = textColor;
	}
}
