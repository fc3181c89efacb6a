/*
 * An EditText that rejects edits which make its text fail a regular expression. Each constructor
 * attaches a watcher that saves the text before every change. If the new, non-empty text does not
 * fully match the pattern given to setPattern, the watcher puts the saved text back. With no
 * pattern, or an empty one, any input is accepted.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateEditText extends EditText {

	private ValidateTextWatcher watcher;

	public ValidateEditText(Context context) {
		super(context);
		initialize();
	}

	public ValidateEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ValidateEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public void initialize() {
		// Created in every constructor, so setPattern may be called at any time after
		// construction.
		watcher = new ValidateTextWatcher(this);
		this.addTextChangedListener(watcher);
	}

	public void setPattern(String pattern) {
		watcher.setPattern(pattern);
	}

	protected class ValidateTextWatcher implements TextWatcher {

		private EditText editText;

		private CharSequence oldText;

		private String pattern = "";

		public ValidateTextWatcher(EditText editText) {
			super();
			this.editText = editText;
		}

		public void setPattern(String pattern) {
			this.pattern = pattern;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// remember the text so an invalid change can be reverted
			oldText = s == null ? null : s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text always passes, so the field can be cleared even when the pattern requires
			// characters. For example, with the pattern \d{0,3}, typing a fourth digit fails
			// matches() and the previous three digits come back. The pattern is compiled again on
			// every change.
			if (pattern != null && !pattern.equals("") && s != null
					&& !s.toString().equals("")) {
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(s.toString());
				if (!m.matches()) {
					editText.setText(oldText);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}
}
