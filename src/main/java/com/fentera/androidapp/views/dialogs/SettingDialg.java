/*
 * Left-docked, full-height menu panel. It shows the current member's avatar, nickname, VIP icon
 * and account name, and its entry rows forward taps to an OnItemClick callback before dismissing.
 * onCreate inflates the layout, injects ViewHolder and fetches the authorize service. init then
 * picks the admin or non-admin row set from the current user's isAdmin value. For admins it also
 * labels the membership row by account level and starts an AsyncTask that polls the
 * unread-notification count to fill the message badge.
 */
package com.fentera.androidapp.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.androidapp.widget.BrandTextView;
import com.fentera.api.json.notification.PollingJson;
import com.fentera.api.request.NotificationRequest;
import com.fentera.po.Account;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingDialg extends Dialog {
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder holder;
    private OnItemClick onItemClick;
    /**
     * Assigned in onCreate before init, which reads the avatar, nickname, account and later the
     * user auth through it.
     */
    private AuthorizeService authorizeService;

    public SettingDialg(Context context, OnItemClick onItemClick) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        this.onItemClick = onItemClick;
        this.layoutInflater = LayoutInflater.from(context);
        setCancelable(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.admian_dialog_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Anchored to the left edge with zero offset. The WRAP_CONTENT width and MATCH_PARENT
        // height make the panel as wide as its layout and as tall as the screen.
        wl.gravity = Gravity.LEFT;
        wl.x = 0;
        wl.y = 0;
        wl.width = LayoutParams.WRAP_CONTENT;
        wl.height = LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = layoutInflater.inflate(R.layout.admin_setting_dialog, null);
        setContentView(view);
        holder = new ViewHolder();
        ViewUtils.inject(holder, view);
        authorizeService = AuthorizeServiceImpl.getInstance(context);
        init();// 区分是被管理者和管理者
    }

    private void init() {
        Account account = AuthorizeServiceImpl.getInstance(context).getAccount();
        User currentUser = AuthorizeServiceImpl.getInstance(context).getCurrentUser();
        holder.imgAvatar.setImageUrl(authorizeService.getCurrentMenber().getAvatarUri(), true);
        holder.tvName.setText(authorizeService.getCurrentMenber().getNickname());
        holder.imVipIcon.setImageUrl(account.getVipIconUrl(), false);// 等级Vip
        holder.tvFam.setText(authorizeService.getAccount().getName());// 账号名称
        // The badge starts hidden, and only the admin path's poll can show it, so non-admins never
        // see a count.
        holder.tvMsg.setVisibility(View.GONE);
        // Any isAdmin value other than 1 takes the user branch.
        if (currentUser.getIsAdmin().equals(1)) {// 是管理员
            holder.disPlayAdmian();
            // Levels 2 and 3 count as members: the row reads member management and shows the
            // expiry only when one is set. Level 1, for example, reads upgrade and hides the
            // expiry line.
            if (account.getLevel() == 2 || account.getLevel() == 3) {
                holder.tvVip.setText("会员管理");
                if (account.getVipEndTime() != null) {
                    holder.tvVipEndTiem.setText("到期时间:" + account.getVipEndTime());
                }
            } else {
                holder.tvVip.setText("升级会员");
                holder.tvVipEndTiem.setVisibility(View.GONE);
            }
            // Starts after the admin rows are visible; the count arrives later, on the UI thread.
            getMessageCount(holder.tvMsg);
        } else {// 用户角色
            holder.disPlayUnAdmian();
        }
    }

    /**
     * Takes the badge view as a final parameter so the anonymous task can update it in
     * onPostExecute.
     */
    private void getMessageCount(final BrandTextView tvMsg) {

        new AsyncTask<Void, Void, PollingJson>() {
            @Override
            protected PollingJson doInBackground(Void... params) {
                NotificationRequest request = new NotificationRequest(context);
                UserAuth userAuth = authorizeService.getUserAuth();
                // Runs off the UI thread and sends the user id in its string form.
                return request.polling(userAuth.getUserToken(), userAuth.getUserId() + "");
            }

            @Override
            protected void onPostExecute(PollingJson json) {
                // Only a non-null reply with code 0 changes the badge. Any other reply leaves it
                // hidden, as init set it.
                if (json != null && json.getCode().equals(0)) {
                    Integer unreadCount = json.getResult().getCount();
                    // A count of 0 hides the badge, and any other count shows it as text; for
                    // example, 5 shows "5".
                    if (unreadCount == 0) {
                        tvMsg.setVisibility(View.GONE);
                    } else {
                        tvMsg.setVisibility(View.VISIBLE);
                        tvMsg.setText(unreadCount.toString());
                    }
                }
            };

        }.execute();
    }

    /**
     * Fields are filled by ViewUtils.inject from admin_setting_dialog. The display methods and
     * click handlers assume injection has already run.
     */
    public class ViewHolder {
        @ViewInject(R.id.rllyDialog)
        public RelativeLayout rllyDialog;
        @ViewInject(R.id.imgAvatar)
        public AsyncImageView imgAvatar;
        @ViewInject(R.id.tvName)
        public TextView tvName;
        @ViewInject(R.id.imVipIcon)
        public AsyncImageView imVipIcon;
        @ViewInject(R.id.tvFam)
        public TextView tvFam;
        @ViewInject(R.id.tvMsg)
        public BrandTextView tvMsg;
        @ViewInject(R.id.tvVip)
        public TextView tvVip;
        @ViewInject(R.id.tvVipEndTiem)
        public TextView tvVipEndTiem;
        @ViewInject(R.id.rllySwitchAccount)
        public RelativeLayout rllySwitchAccount;
        @ViewInject(R.id.rllyFam)
        public RelativeLayout rllyFam;
        @ViewInject(R.id.rllyMsg)
        public RelativeLayout rllyMsg;
        @ViewInject(R.id.rllyVoucher)
        public RelativeLayout rllyVoucher;
        @ViewInject(R.id.rllyInviteAward)
        public RelativeLayout rllyInviteAward;
        @ViewInject(R.id.rllyPayRecord)
        public RelativeLayout rllyPayRecord;
        @ViewInject(R.id.rllyVip)
        public RelativeLayout rllyVip;
        @ViewInject(R.id.rllySet)
        public RelativeLayout rllySet;
        @ViewInject(R.id.rllyTestReport)
        public RelativeLayout rllyTestReport;
        @ViewInject(R.id.tvTestReport)
        public BrandTextView tvTestReport;

        private Intent intent = new Intent();
        private boolean isSlide;
        private int downX;
        private int dirX;
        private final int minSlide = 20;

        @OnClick(R.id.rllyDialog)
        public void onClickrllyDialog(View view) {
            // A tap on the root layout itself, outside the rows, closes the panel without calling
            // the callback.
            dismiss();
        }

        // 是管理员
        public void disPlayAdmian() {
            rllyFam.setVisibility(View.VISIBLE);
            rllyMsg.setVisibility(View.VISIBLE);
            rllyTestReport.setVisibility(View.VISIBLE);
            rllyPayRecord.setVisibility(View.VISIBLE);
            rllySwitchAccount.setVisibility(View.VISIBLE);
            rllyVoucher.setVisibility(View.VISIBLE);
            rllyInviteAward.setVisibility(View.VISIBLE);
            rllyVip.setVisibility(View.VISIBLE);
            rllySet.setVisibility(View.VISIBLE);
        }

        // 不是管理员
        public void disPlayUnAdmian() {
            rllyFam.setVisibility(View.VISIBLE);
            rllyMsg.setVisibility(View.VISIBLE);
            rllyTestReport.setVisibility(View.VISIBLE);
            // Hides the pay record, voucher, invite award and membership rows while keeping the
            // rest, so those four handlers can fire only for admins.
            rllyPayRecord.setVisibility(View.GONE);
            rllySwitchAccount.setVisibility(View.VISIBLE);
            rllyVoucher.setVisibility(View.GONE);
            rllyInviteAward.setVisibility(View.GONE);
            rllyVip.setVisibility(View.GONE);
            rllySet.setVisibility(View.VISIBLE);
        }

        // 去修改资料界面
        @OnClick(R.id.rllyFam)
        public void onClickAccount(View view) {
            // Each row handler calls the callback before dismissing, so the callback runs while
            // the panel is still showing.
            onItemClick.onClickAccount();
            dismiss();
        }

        // 我的消息
        @OnClick(R.id.rllyMsg)
        public void onClickMyMsg(View view) {
            onItemClick.onClickMyMsg();
            dismiss();
        }

        // 成长报告
        @OnClick(R.id.rllyTestReport)
        public void onClickrllyTestReport(View view) {
            onItemClick.onClickTestReport();
            dismiss();
        }

        // 交易记录
        @OnClick(R.id.rllyPayRecord)
        public void onClickPayRecord(View view) {
            onItemClick.onClickPayRecord();
            dismiss();
        }

        // 切换账号
        @OnClick(R.id.rllySwitchAccount)
        public void onClickrllySwitchAccount(View view) {
            onItemClick.onClickSwitchAccount();
            dismiss();
        }

        // 我的优惠券
        @OnClick(R.id.rllyVoucher)
        public void onClickrllyVoucher(View view) {
            onItemClick.onClickVoucher();
            dismiss();
        }

        // 我的邀请豆
        @OnClick(R.id.rllyInviteAward)
        public void onClickrllyInviteAward(View view) {
            onItemClick.onInviteAward();
            dismiss();
        }

        // 会员管理有:升级会员,会员管理
        @OnClick(R.id.rllyVip)
        public void onClickUpdateVip(View view) {
            // One row serves both labels set in init, so upgrade and member management both arrive
            // here.
            onItemClick.onClickUpdateVip();
            dismiss();
        }

        // 点击进入系统设置
        @OnClick(R.id.rllySet)
        public void onClickSetting(View view) {
            onItemClick.onClickSetting();
            dismiss();
        }
    }

    /**
     * Nine callbacks, one for each row handler in ViewHolder; the root-layout tap calls none of
     * them.
     */
    public interface OnItemClick {
        void onClickAccount();

        void onClickMyMsg();

        void onClickTestReport();

        void onClickPayRecord();

        void onClickSwitchAccount();

        void onClickVoucher();

        void onInviteAward();

        void onClickUpdateVip();

        void onClickSetting();

    }

}
