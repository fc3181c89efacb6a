/*
 * Shows a bottom-docked, full-width sheet that offers camera, folder, or one of twelve built-in
 * avatar drawables, and reports the choice through a MyClick callback. The constructor sets the
 * window style and position. onCreate inflates the layout, injects views into ViewHolder through
 * xUtils, fetches the authorize service and then calls init, which decides whether the built-in
 * avatar strip appears. Each choice handler calls the callback first and then dismisses the
 * dialog.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.SystemAvatarAdapter;
import com.fentera.androidapp.widget.HorizontalListView;
import com.fentera.po.Account;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class AvatarChoiceDialog extends Dialog {
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder holder;
    private MyClick myClick;
    private AuthorizeService authorizeService;
    /**
     * Drawable resource ids in display order. The adapter shows them, and the item-click handler
     * maps a list position back to the id at the same index, so both must use this one array.
     */
    private final Integer[] systemAvatar =
            {R.drawable.head_01, R.drawable.head_02, R.drawable.head_03, R.drawable.head_04, R.drawable.head_05,
                    R.drawable.head_06, R.drawable.head_07, R.drawable.head_08, R.drawable.head_09,
                    R.drawable.head_10, R.drawable.head_11, R.drawable.head_12};
    /**
     * Read only once, in ViewHolder.init during onCreate. setIsDisplaySystem must therefore be
     * called before the dialog is first shown for it to take effect.
     */
    private boolean isDisplaySystem = true;

    public AvatarChoiceDialog(Context context, MyClick myClick) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        this.myClick = myClick;
        layoutInflater = LayoutInflater.from(context);
        setCancelable(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.admian_dialog_animstyle_bottomIn);
        // Clearing the decor padding, together with the MATCH_PARENT width below, lets the sheet
        // span the full screen width along the bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }

    public void setIsDisplaySystem(boolean isDisplay) {
        isDisplaySystem = isDisplay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = layoutInflater.inflate(R.layout.avatar_choice_dialog, null);
        setContentView(view);
        holder = new ViewHolder();
        ViewUtils.inject(holder, view);
        // Must be assigned before holder.init runs, because init reads the account through this
        // service.
        authorizeService = AuthorizeServiceImpl.getInstance(context);
        holder.init();

    }

    public class ViewHolder {

        @ViewInject(R.id.lllySystemAvatar)
        private LinearLayout lllySystemAvatar;

        @ViewInject(R.id.hlSystemAvatar)
        private HorizontalListView hlSystemAvatar;

        private void init() {
            Account account = authorizeService.getAccount();
            // 如果用户级别为3且系统默认头像可显
            if (account.getLevel() == 3 && isDisplaySystem) {
                lllySystemAvatar.setVisibility(View.VISIBLE);
                SystemAvatarAdapter adapter = new SystemAvatarAdapter(context, 1, systemAvatar);
                hlSystemAvatar.setAdapter(adapter);
                // The strip is filled only when the account level is exactly 3 and the flag is
                // set; otherwise its container is GONE and no adapter is attached.
                adapter.notifyDataSetChanged();
            } else {
                lllySystemAvatar.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.tvCamera)
        public void onCameraClick(View view) {
            myClick.onCameraClick();
            dismiss();
        }

        @OnClick(R.id.tvFolder)
        public void onFolderClick(View view) {
            myClick.onFolderClick();
            dismiss();
        }

        @OnItemClick(R.id.hlSystemAvatar)
        public void onItemClickHlSystemAvatar(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes systemAvatar directly, so a tap at position 0 passes
            // R.drawable.head_01 as the int value.
            myClick.onItemClick(systemAvatar[position]);
            dismiss();
        }

        @OnClick(R.id.btnCacel)
        public void onCacelClick(View view) {
            // Cancel only dismisses; no MyClick method is called.
            dismiss();
        }
    }

    /**
     * Each method is called from a click handler on the UI thread, just before the dialog
     * dismisses itself.
     */
    public interface MyClick {
        void onCameraClick();

        void onFolderClick();

        void onItemClick(int val);
    }
}
