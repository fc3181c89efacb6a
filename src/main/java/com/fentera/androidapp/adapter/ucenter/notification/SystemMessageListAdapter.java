/*
 * Shows a pageable list of system messages. onInit fetches pages in the background, appends them
 * to dataList and keeps the returned page info so that later calls can ask for the next page.
 * onRefresh reruns that fetch with dir 0. getView binds each message's subject, content, relative
 * time and an icon chosen by its command code into recycled rows. onRefreshComplete ends the
 * refresh and shows the empty panel when the list is empty and type is 1.
 */
package com.fentera.androidapp.adapter.ucenter.notification;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.RefreshAdapter;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.notification.SystemJson;
import com.fentera.api.json.notification.SystemResult.SystemMessage;
import com.fentera.api.json.notification.SystemResult.SystemPageInfo;
import com.fentera.api.request.NotificationRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SystemMessageListAdapter extends RefreshAdapter<SystemMessage> {

    /**
     * Read by updateNoData, where the empty panel appears only for type 1.
     */
    private int type;
    private Context mContext;
    /**
     * Filled in the constructor with two icons keyed 1 and 2, read through getCoverDrawle.
     */
    private HashMap<Integer, Drawable> drawableMap;
    private LayoutInflater mInflater;
    private LinearLayout lyNoData;

    /**
     * Null until the first successful fetch; afterwards it holds the current page number and page
     * size.
     */
    private SystemPageInfo systemPageInfo;

    public SystemMessageListAdapter(Context context, LinearLayout lyNoData, int type) {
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
        // Only the container's original background is cached, to be restored before the last-row
        // border is applied.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.ucenter_message_list_item, null);

            holder.imgCover = (AsyncImageView) convertView.findViewById(R.id.imgCover);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
            holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
            holder.containerBg = convertView.findViewById(R.id.contianer).getBackground();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SystemMessage item = (SystemMessage) getItem(position);
        holder.txtName.setText(item.getSubject());
        holder.txtDesc.setText(item.getContent());
        holder.tvDateTime.setText(getDisplayTime(item.getCreateDate()));

        // Reset first so a recycled row that was last before does not keep its bottom border.
        convertView.findViewById(R.id.contianer).setBackgroundDrawable(holder.containerBg);
        if (position == getCount() - 1) {
            convertView.findViewById(R.id.contianer).setBackgroundResource(R.drawable.border_bottom);
        }

        // Commands 1004 and 1005 show the game icon; every other command gets the normal icon.
        if (item.getCommand() == 1004) {
            holder.imgCover.setImageResource(R.drawable.ic_mess_game);
        } else if (item.getCommand() == 1005) {
            holder.imgCover.setImageResource(R.drawable.ic_mess_game);
        } else {
            holder.imgCover.setImageResource(R.drawable.ic_mess_normal);
        }

        return convertView;
    }

    public final class ViewHolder {
        public TextView txtName;
        public TextView txtDesc;
        public TextView tvDateTime;
        public AsyncImageView imgCover;
        public Drawable containerBg;
    }

    @Override
    public void onRefresh(Boolean isTop) {

        // With dir 0, onInit loads page 1 only while no page has loaded yet; afterwards it fetches
        // nothing and just ends the refresh.
        onInit(0);
    }

    @Override
    public void onInit(final int dir) {
        new AsyncTask<Void, Void, SystemJson>() {

            @Override
            protected SystemJson doInBackground(Void... params) {
                NotificationRequest request = new NotificationRequest(mContext);
                UserAuth auth = AuthorizeServiceImpl.getInstance(mContext).getUserAuth();
                SystemJson json = null;
                if (systemPageInfo == null) {
                    json = request.system(auth.getUserToken(), "" + auth.getUserId(), 1, 20);
                } else if (dir == 2) {
                    json = request.system(auth.getUserToken(), "" + auth.getUserId(),
                            systemPageInfo.getNowPage() + 1, systemPageInfo.getPageNum());
                }
                return json;
            }

            protected void onPostExecute(SystemJson result) {

                // Null means a failed request or a skipped fetch; a non-zero code also just ends
                // the refresh without any message.
                if (result == null) {
                    SystemMessageListAdapter.this.onRefreshComplete();
                } else if (result.getCode().equals(0)) {
                    dataList.addAll(result.getResult().getSystem());
                    systemPageInfo = result.getResult().getPageinfo();
                    SystemMessageListAdapter.this.notifyDataSetChanged();
                    SystemMessageListAdapter.this.onRefreshComplete();
                } else {
                    SystemMessageListAdapter.this.onRefreshComplete();
                }
            }
        }.execute();
    }

    /**
     * Returns the icon for key 1 or 2; any other key gives null.
     */
    private Drawable getCoverDrawle(int type) {
        Drawable drawable = null;

        try {
            drawable = drawableMap.get(type);
        } catch (Exception e) {
        }

        return drawable;
    }

    /**
     * Same relative formatting as the invites list. For example, a message created yesterday at
     * 07:30, more than an hour ago, shows "昨天 07:30".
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
        // Every load path ends here, so the empty panel is re-evaluated after each fetch.
        super.onRefreshComplete();

        updateNoData();
    }

    /**
     * Hides the panel, then shows it again only when the list is empty and type is 1.
     */
    public void updateNoData() {
        lyNoData.setVisibility(View.GONE);
        if (dataList.size() <= 0 && type == 1) {
            lyNoData.setVisibility(View.VISIBLE);
        }
    }

}
