/*
 * Centered dialog with a title and a text field that returns the trimmed text on sure, or signals
 * cancel, through OnButtnClickListener. Title and hint are kept from the constructor and applied
 * in onCreate once the views are injected. setTitle and setEditHint write straight to the injected
 * views, so they only work after onCreate has created holder.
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

public class EditInfoDialog extends Dialog {
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder holder;
    private OnButtnClickListener onButtnClickListener;
    private String title, editHint;

    public EditInfoDialog(Context context, String title, String editHint, OnButtnClickListener onButtnClickListener) {
        super(context, R.style.TransparentDialog);
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.onButtnClickListener = onButtnClickListener;
        this.title = title;
        this.editHint = editHint;
        setCancelable(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.admian_dialog_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.x = 0;
        wl.y = 0;
        wl.width = LayoutParams.WRAP_CONTENT;
        wl.height = LayoutParams.MATCH_PARENT;
        // Applies the attributes through onWindowAttributesChanged: the width wraps the content
        // while the height fills the screen, centered with zero offset.
        onWindowAttributesChanged(wl);
    }

    /**
     * Requires holder, which stays null until onCreate runs on the first show.
     */
    public void setTitle(String title) {
        holder.tvTitle.setText(title);
    }

    public void setEditHint(String hint) {
        holder.editIfo.setHint(hint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = layoutInflater.inflate(R.layout.edit_info_dialog, null);
        setContentView(view);
        holder = new ViewHolder();
        ViewUtils.inject(holder, view);
        holder.tvTitle.setText(title);
        // A null or empty hint falls back to a fixed default. The field is overwritten as well, so
        // any later read of editHint sees that default.
        if (editHint != null && !editHint.equals("")) {
            holder.editIfo.setHint(editHint);
        } else {
            editHint = "设置备注";
            holder.editIfo.setHint(editHint);
        }
    }

    public class ViewHolder {
        @ViewInject(R.id.tvTitle)
        public TextView tvTitle;

        @ViewInject(R.id.editIfo)
        public TextView editIfo;

        @OnClick(R.id.btnSure)
        public void onClickSure(View view) {
            // Dismisses first and then reads the field, whose text is still intact. The trimmed
            // value goes to the listener, so "  note " becomes "note" and blank input becomes an
            // empty string.
            dismiss();
            String info = editIfo.getText().toString().trim();
            onButtnClickListener.onClickSure(info);
        }

        @OnClick(R.id.btnCancel)
        public void onClickCancel(View view) {
            dismiss();
            // Cancel passes no text; the field's contents are simply dropped with the dialog.
            onButtnClickListener.onClickCancel();
        }
    }

    public interface OnButtnClickListener {
        void onClickSure(String info);

        void onClickCancel();
    }

}
