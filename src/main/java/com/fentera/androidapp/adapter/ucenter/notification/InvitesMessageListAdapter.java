/*
 * Shows a pageable list of invitations to the signed-in user and lets the user accept one from its
 * row. onInit fetches pages in the background, appends the invites to dataList and stores the
 * returned page info, which decides whether the next call loads page 1 or the page after it.
 * getView binds each invite to a recycled row. The row's accept button takes one of two paths by
 * invite type: type 0 goes through an account request and any other type through a buddy request.
 * Each path shows a progress dialog until the server answers and then rebinds the rows, and
 * onRefreshComplete also toggles the caller's empty-list panel.
 */
package com.fentera.androidapp.adapter.ucenter.notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.RefreshAdapter;
import com.fentera.androidapp.views.authorize.SigninActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.account.AcceptInviteJson;
import com.fentera.api.json.notification.InvitesJson;
import com.fentera.api.json.notification.InvitesResult.InvitesMessage;
import com.fentera.api.json.notification.InvitesResult.InvitesPageInfo;
import com.fentera.api.request.AccountRequest;
import com.fentera.api.request.BuddyRequest;
import com.fentera.api.request.NotificationRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.fentera.service.SysApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class InvitesMessageListAdapter extends RefreshAdapter<InvitesMessage> {

    /**
     * Read by updateNoDataDesc, where the empty panel is shown only when this equals 2 and the
     * list is empty.
     */
    private int type;
    /**
     * Filled in the constructor with two icons, keyed 1 for the system icon and 2 for the user
     * icon.
     */
    private HashMap<Integer, Drawable> drawableMap;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Panel supplied by the caller; this adapter only changes its visibility.
     */
    private LinearLayout lyNoData;

    /**
     * Null until the first successful fetch; afterwards it holds the current page number and page
     * size used to request the next page.
     */
    private InvitesPageInfo invitesPageInfo;

    public InvitesMessageListAdapter(Context context, LinearLayout lyNoData, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.type = type;
        this.lyNoData = lyNoData;

        drawableMap = new HashMap<Integer, Drawable>();
        drawableMap.put(1, context.getResources().getDrawable(R.drawable.ic_message_system));
        drawableMap.put(2, context.getResources().getDrawable(R.drawable.ic_message_user));

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the holder caches the child views plus the layout's original
        // divider and container backgrounds for resetting on each rebind.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.ucenter_message_list_item, null);

            holder.imgCover = (AsyncImageView) convertView.findViewById(R.id.imgCover);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
            holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
            holder.btnAccept = (Button) convertView.findViewById(R.id.btnAccept);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvIQ = (TextView) convertView.findViewById(R.id.tvIQ);
            // Captured once from the freshly inflated layout, these are the default backgrounds
            // restored on every bind before position-specific borders are applied.
            holder.lineBg = convertView.findViewById(R.id.diliver_line).getBackground();
            holder.containerBg = convertView.findViewById(R.id.contianer).getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 绑定数据
        InvitesMessage item = (InvitesMessage) getItem(position);
        // Falls back from nickname to account name to a fixed placeholder, treating null and empty
        // text alike.
        String displayName = item.getInviter().getNickname();
        if (displayName == null || displayName.isEmpty()) {
            displayName = item.getInviter().getName();
        }
        if (displayName == null || displayName.isEmpty()) {
            displayName = "未设置昵称";
        }
        holder.txtName.setText(displayName);

        holder.tvIQ.setText("IQ号:" + item.getInviter().getId());
        holder.tvIQ.setVisibility(View.VISIBLE);

        // Type 0 is a group invite whose description is built from the account's name; other types
        // show the server's message text.
        if (item.getType() == 0) {
            holder.txtDesc.setText(String.format("邀请您加入家庭组：%s", item.getAccount().getName()));
        } else {
            holder.txtDesc.setText(item.getMessage());
        }
        holder.tvDateTime.setText(getDisplayTime(item.getCreateDate()));

        // Status 0 means pending and shows the accept button, re-enabled because a recycled row
        // may carry a button disabled by an earlier tap; any other status hides the button and
        // shows the label from getStatusText.
        if (item.getStatus().equals(0)) {
            holder.btnAccept.setVisibility(View.VISIBLE);
            holder.btnAccept.setEnabled(true);
            holder.tvStatus.setVisibility(View.GONE);
        } else {
            holder.btnAccept.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(getStatusText(item.getStatus()));
        }

        // Restoring the cached defaults first stops a recycled view from keeping the end-of-list
        // borders set for another position.
        convertView.findViewById(R.id.diliver_line).setBackgroundDrawable(holder.lineBg);
        convertView.findViewById(R.id.contianer).setBackgroundDrawable(holder.containerBg);
        // The last row drops its divider and gets a bottom border, and the first row gets a top
        // border; in a one-item list the top-border check runs second, so its container ends up
        // with the top border.
        if (position == getCount() - 1) {
            convertView.findViewById(R.id.diliver_line).setBackgroundDrawable(null);
            Drawable drawable = convertView.getResources().getDrawable(R.drawable.border_bottom);
            convertView.findViewById(R.id.contianer).setBackgroundDrawable(drawable);
        }

        if (position == 0) {
            Drawable drawable = convertView.getResources().getDrawable(R.drawable.border_top);
            convertView.findViewById(R.id.contianer).setBackgroundDrawable(drawable);
        }
        holder.imgCover.setImageUrl(item.getInviter().getAvatarUri(), true);

        // The listener reads the invite back from the button's tag, so it acts on whatever invite
        // the row was last bound to.
        holder.btnAccept.setTag(item);
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled at once so repeated taps do not send duplicate accept
                // requests. A failed accept re-renders the rows, which enables it again.
                InvitesMessage item = (InvitesMessage) v.getTag();
                ((Button) v).setEnabled(false);
                if (item.getType() == 0) {
                    acceptInvites(item);
                } else {
                    acceptBuddyInvites(item);
                }
            }
        });

        return convertView;
    }

    /**
     * Accepts a non-zero-type invite, passing the token, user id, inviter id, the literal 1 and
     * the invite id. On success the status is set to 1 locally, so the row rebinds as "已同意"
     * without refetching; on error the server text is shown and the rows rebind.
     */
    private void acceptBuddyInvites(final InvitesMessage msg) {
        final ProgressDialog dialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("正在接受请求，请稍后。");
        dialog.show();

        // Requires a signed-in user, since the returned auth is used directly.
        UserAuth auth = AuthorizeServiceImpl.getInstance(mContext).getUserAuth();
        BuddyRequest buddyRequest = new BuddyRequest(mContext);
        buddyRequest.acceptBuddyMsg(auth.getUserToken(), auth.getUserId(), msg.getInviter().getId(), 1, msg.getId(),
                new AsyncRequestCallback<BaseJson>() {

                    @Override
                    public void onSuccess(BaseJson obj) {
                        dialog.dismiss();
                        msg.setStatus(1);
                        InvitesMessageListAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Integer code, String msg) {
                        dialog.dismiss();
                        new UAlertDialog(mContext).setMessage(msg).show();
                        InvitesMessageListAdapter.this.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Accepts a type-0 invite on a background thread, sending the user id and invite id as strings
     * together with "0". The progress dialog is dismissed after whichever result branch runs.
     */
    protected void acceptInvites(final InvitesMessage msg) {
        final ProgressDialog dialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("正在接受请求，请稍后。");
        dialog.show();

        new AsyncTask<Void, Void, AcceptInviteJson>() {

            @Override
            protected AcceptInviteJson doInBackground(Void... params) {
                AccountRequest request = new AccountRequest(mContext);
                UserAuth auth = AuthorizeServiceImpl.getInstance(mContext).getUserAuth();
                AcceptInviteJson resultJson = request.acceptInvite(auth.getUserToken(), "" + auth.getUserId(),
                        msg.getId().toString(), "0");
                return resultJson;
            }

            @Override
            protected void onPostExecute(AcceptInviteJson result) {
                super.onPostExecute(result);
                // A result code of 0 means success. The user is then logged out, sent to sign-in,
                // and the tracked app state is cleared. A null result from a failed request shows
                // an error alert.
                if (result == null) {
                    new UAlertDialog(mContext).setMessage("接受邀请失败，请检查网络后重试!").show();
                    InvitesMessageListAdapter.this.notifyDataSetChanged();
                } else if (result.getCode().equals(0)) {
                    // 接受邀请后需要重新登录
                    new UAlertDialog(mContext).setOnClickListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AuthorizeServiceImpl.getInstance(mContext).logout();
                            Intent intent = new Intent(mContext, SigninActivity.class);
                            mContext.startActivity(intent);
                            SysApplication.getInstance().clear();
                        }
                    }).setMessage("已接收邀请，请重新登录").show();

                } else {
                    new UAlertDialog(mContext).setMessage(result.getMsg()).show();
                    InvitesMessageListAdapter.this.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        }.execute();
    }

    /**
     * Maps status 1, 2 and 3 to agreed, refused and ignored labels; any other value falls through
     * to its number as text, so status 5 shows "5".
     */
    private String getStatusText(Integer status) {

        String s = null;

        switch (status) {
            case 1:
                s = "已同意";
                break;
            case 2:
                s = "已拒绝";
                break;
            case 3:
                s = "已忽略";
                break;
            default:
                s = status.toString();
                break;
        }

        return s;
    }

    /**
     * Per-row cache kept in the row view's tag.
     */
    public final class ViewHolder {
        public TextView txtName;
        public TextView txtDesc;
        public TextView tvDateTime;
        public AsyncImageView imgCover;
        public Button btnAccept;
        public TextView tvStatus;
        public TextView tvIQ;
        public Drawable lineBg;
        public Drawable containerBg;
    }

    @Override
    public void onRefresh(Boolean isTop) {

        super.onRefreshComplete();
    }

    @Override
    public void onInit(final int dir) {

        new AsyncTask<Void, Void, InvitesJson>() {

            @Override
            protected InvitesJson doInBackground(Void... params) {
                NotificationRequest request = new NotificationRequest(mContext);
                UserAuth auth = AuthorizeServiceImpl.getInstance(mContext).getUserAuth();
                InvitesJson json = null;
                if (invitesPageInfo == null) {
                    json = request.invites(auth.getUserToken(), "" + auth.getUserId(), 1, 20);
                } else if (dir == 2) {
                    json = request.invites(auth.getUserToken(), "" + auth.getUserId(),
                            invitesPageInfo.getNowPage() + 1, invitesPageInfo.getPageNum());
                }
                return json;
            }

            protected void onPostExecute(InvitesJson result) {
                // A null result covers both a failed request and a skipped fetch, and only ends
                // the refresh.
                if (result == null) {
                    InvitesMessageListAdapter.this.onRefreshComplete();
                    return;
                }
                if (result.getCode().equals(0)) {
                    dataList.addAll(result.getResult().getInvites());
                    // Saving the new page info moves the next dir 2 call forward by one page.
                    invitesPageInfo = result.getResult().getPageinfo();
                    InvitesMessageListAdapter.this.notifyDataSetChanged();
                    InvitesMessageListAdapter.this.onRefreshComplete();
                } else {
                    new UAlertDialog(mContext).setMessage(result.getMsg()).show();
                    InvitesMessageListAdapter.this.onRefreshComplete();
                }
            }

            ;
        }.execute();
    }

    /**
     * Formats an epoch-millisecond timestamp relative to now in the default time zone. For
     * example, 150000 ms ago gives 150000 / 60000 = 2, so "2分钟前"; two hours ago on the same day of
     * year gives the HH:mm time.
     */
    private String getDisplayTime(Long lCreatedTime) {
        // 不到1分钟：「刚刚」
        // 1分钟到1小时：「N分钟前」
        // 当天内：「小时:分」
        // 昨天：「昨天 时小:分」（如昨天 07:30）
        // 昨天以前，但在今年内：「月"月"天"日"」（如07月29日）
        // 不在今年：「年"年"」（如2011年）
        Date createdTime = new Date(lCreatedTime);
        Date nowTime = new Date();
        Long now = nowTime.getTime();
        Long diff = now - lCreatedTime;
        Calendar oldCal = Calendar.getInstance();
        Calendar newCal = Calendar.getInstance();
        oldCal.setTime(createdTime);
        newCal.setTime(nowTime);
        if (diff < 60000) {
            return "刚刚";
        } else if (diff < 3600000) {// 1小时内
            return diff / 60000 + "分钟前";
        } else if (newCal.get(Calendar.DAY_OF_YEAR) == oldCal.get(Calendar.DAY_OF_YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(createdTime);
        } else if (Math.abs(newCal.get(Calendar.DAY_OF_YEAR) - oldCal.get(Calendar.DAY_OF_YEAR)) == 1) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return "昨天 " + sdf.format(createdTime);
        } else if (newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            return sdf.format(createdTime);
        }
        // Reached when the year differs, showing only the year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年");
        return sdf.format(createdTime);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();

        updateNoDataDesc();
    }

    /**
     * Hides the panel, then shows it again only when the list is empty and type is 2.
     */
    public void updateNoDataDesc() {
        lyNoData.setVisibility(View.GONE);
        if (dataList.size() <= 0 && type == 2) {
            lyNoData.setVisibility(View.VISIBLE);
        }
    }

}
