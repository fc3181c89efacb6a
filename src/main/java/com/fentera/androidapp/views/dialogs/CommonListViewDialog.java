/*
 * Shows a bottom-docked list sheet with a title, an adapter supplied by the caller, and a sure
 * and/or cancel button, and reports which button was pressed through OnClickListner. The
 * constructor stores its inputs and sets up the window. onCreate inflates the layout, injects the
 * ViewHolder fields and calls init, which applies flag to the buttons and binds the adapter to the
 * list.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.register.IdentityAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/***
 * 通用列表对话框
 */
public class CommonListViewDialog extends Dialog {
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder holder;
    private OnClickListner onClickListner;
    private String title;
    private BaseAdapter adapter;
    /**
     * 0 shows both buttons and 1 shows only cancel. Any other value leaves the buttons as the
     * layout declares them.
     */
    private int flag; // 标记显示哪些按钮(如:取消确认、只有取消按钮)

    public CommonListViewDialog(Context context, String title, BaseAdapter adapter, int isShowAllbutton, OnClickListner onClickListner) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.title = title;
        this.onClickListner = onClickListner;
        this.adapter = adapter;
        // The constructor argument isShowAllbutton is stored here unchanged as the flag that init
        // reads.
        this.flag = isShowAllbutton;
        setCancelable(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.admian_dialog_animstyle_bottomIn);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = layoutInflater.inflate(R.layout.common_listview_dialog, null);
        setContentView(view);
        holder = new ViewHolder();
        ViewUtils.inject(holder, view);
        holder.init();
    }

    public class ViewHolder {
        @ViewInject(R.id.lvContent)
        private ListView lvContent;

        @ViewInject(R.id.btnSure)
        private Button btnSure;

        @ViewInject(R.id.btnCancel)
        private Button btnCancel;

        @ViewInject(R.id.tvTitle)
        private TextView tvTitle;

        @OnClick(R.id.btnSure)
        public void onClickbtnSure(View view) {
            // The adapter is cast to IdentityAdapter here, so a caller that shows the sure button
            // (flag 0) must pass that adapter type. The reported index is whatever its getPosition
            // returns.
            onClickListner.onSureClick(((IdentityAdapter) adapter).getPosition());
            dismiss();
        }

        @OnClick(R.id.btnCancel)
        public void onClickbtnCancel(View view) {
            // Both handlers call the listener without a null check, so a listener must be supplied
            // to the constructor.
            onClickListner.onCanclClick();
            dismiss();
        }

        private void init() {
            if (flag == 0) {
                btnSure.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
            } else if (flag == 1) {
                btnSure.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
            tvTitle.setText(title);
            // The adapter is bound only once, in onCreate. Later data changes need the caller to
            // notify the adapter it passed in.
            lvContent.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnClickListner {
        void onSureClick(int Position);

        void onCanclClick();
    }

}
