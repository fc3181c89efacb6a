/*
 * Lists order records, one row per OrderRecord, showing the plan name, price, status, creation
 * time and end of validity. getView inflates the row layout and lets xUtils fill the annotated
 * TextViews of a new holder. It then stores the position and record on the holder and calls
 * refresh, which copies the record's fields into the views.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.api.json.order.OrderRecord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class RecordListAdapter extends ArrayAdapter<OrderRecord> {

    private LayoutInflater layoutInflater;

    public RecordListAdapter(Context context, int resource, List<OrderRecord> objects) {
        super(context, resource, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 获取绘制为ListView样式的View
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 每次都重新创建视图，不复用缓存
        ViewHolder holder = null;
        if (true) {
            holder = new ViewHolder();
            // 输入展示的xml
            convertView = layoutInflater.inflate(R.layout.pay_record_listview_item, null);
            // 初始化
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            // 取出ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        // 绘制界面
        holder.position = position;
        // The record must be set before refresh, which reads every field from orderRecord.
        holder.orderRecord = getItem(position);
        holder.refresh();
        return convertView;
    }

    /**
     * ViewHolder
     */
    public class ViewHolder {
        @ViewInject(R.id.tvTypeName)
        public TextView tvTypeName;
        @ViewInject(R.id.tvTypePrice)
        public TextView tvTypePrice;
        @ViewInject(R.id.tvTypeState)
        public TextView tvTypeState;
        @ViewInject(R.id.tvTypePayTime)
        public TextView tvTypePayTime;
        @ViewInject(R.id.tvEndTime)
        public TextView tvEndTime;

        public int position;
        public OrderRecord orderRecord;

        public void refresh() {
            tvTypeName.setText(orderRecord.getVipName());
            // The price is appended to the yuan sign as it stands, so a price of 30 shows as
            // "￥30".
            tvTypePrice.setText("￥" + orderRecord.getPrice());
            tvTypeState.setText(orderRecord.getStatusName());
            tvTypePayTime.setText(orderRecord.getCreateTime());
            // A null or empty end time leaves the label with only its prefix. Otherwise only the
            // first ten characters of the value follow the prefix.
            String time = "";
            if (orderRecord.getValidEndTime() != null && !orderRecord.getValidEndTime().equals(""))
                time = orderRecord.getValidEndTime().substring(0, 10);
            tvEndTime.setText("截止时间:" + time);
        }
    }
}
