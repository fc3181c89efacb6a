/*
 * Shows a non-cancelable message box with an OK button and an optional Cancel button. Callers
 * chain setMessage and the listener setters before show(), because onCreate reads the message and
 * the cancel listener only once. It uses them to fill the text and to decide whether Cancel and
 * its divider become visible. Either button calls its listener, then logs the user out and opens
 * sign-in if the message is the expired-token text, and finally dismisses the dialog.
 */
package com.fentera.androidapp.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;

public class UAlertDialog extends Dialog {
    private int code = 0;
    private String message;
    private TextView tvMessage;
    private DialogInterface.OnClickListener onClickListener;
    private DialogInterface.OnClickListener onCancelClickListener;
    /**
     * Shared by both buttons; each listener receives this dialog and 0 as its which argument, and
     * a listener left unset is simply skipped.
     */
    private View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    if (onClickListener != null) {
                        onClickListener.onClick(UAlertDialog.this, 0);
                    }
                    break;
                case R.id.btnCancel:
                    if (onCancelClickListener != null) {
                        onCancelClickListener.onClick(UAlertDialog.this, 0);
                    }
                    break;
            }
            // Matches the exact expired-token message. Whichever button was pressed, it logs out,
            // starts SigninActivity from the stored context and calls SysApplication's clear
            // before the dialog closes.
            if ("请求失效(token已过期)".equals(message)) {
                AuthorizeServiceImpl.getInstance(context).logout();
                Intent intent = new Intent(context, SigninActivity.class);
                context.startActivity(intent);
                SysApplication.getInstance().clear();
            }
            dismiss();
        }
    };
    private Context context;

    public UAlertDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public UAlertDialog(Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor an outside tap can close it, so the dialog ends only through a
        // button.
        setCancelable(false);
        setContentView(R.layout.dlg_alert);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        ImageView ivDiliverLine = (ImageView) findViewById(R.id.ivDiliverLine);
        tvMessage.setText(message);
        btnOK.setOnClickListener(buttonClickListener);
        btnCancel.setOnClickListener(buttonClickListener);
        // Cancel and its divider keep their layout visibility unless a cancel listener was set
        // before the dialog was created.
        if (onCancelClickListener != null) {
            btnCancel.setVisibility(View.VISIBLE);
            ivDiliverLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param resId  字符串ID
     */
    public UAlertDialog setMessage(int resId) {
        // The string is resolved through the dialog's own context, so this also works before the
        // dialog is shown.
        message = getContext().getString(resId);
        return this;
    }

    public UAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public UAlertDialog setCode(int code) {
        this.code = code;
        return this;
    }


    /**
     * 正确BUTTON
     */
    public UAlertDialog setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /**
     * 取消BUTTON
     */
    public UAlertDialog setOnCancelClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onCancelClickListener = onClickListener;
        return this;
    }
}
