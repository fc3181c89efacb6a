/*
 * Lists test reports, with each row showing the taker's nickname and avatar, the task name, the
 * answer time and the score. getView inflates a fresh row on every call, and xUtils injects the
 * ViewHolder fields and the detail-button handler into it. refresh then fills the views from the
 * holder's item. Tapping the detail button opens TestReportActivity for that report's task.
 */
package com.fentera.androidapp.adapter.test;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.test.TestReportActivity;
import com.fentera.androidapp.widget.AsyncImageView;
import com.fentera.api.json.test.TestReport;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class TestReportAdapter extends ArrayAdapter<TestReport> {
    private LayoutInflater layoutInflater;
    private Context context;

    public TestReportAdapter(Context context, int resource, List<TestReport> objects) {
        super(context, resource, objects);

        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Every call inflates a new row and stores its holder as the tag, so no holder is shared
        // between rows.
        if (true) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.test_report_adapter_item, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = getItem(position);
        holder.refresh();

        return convertView;
    }

    public class ViewHolder {

        @ViewInject(R.id.aivAvatar)
        public AsyncImageView aivAvatar;
        @ViewInject(R.id.tvNick)
        public TextView tvNick;
        @ViewInject(R.id.tvTestName)
        public TextView tvTestName;
        @ViewInject(R.id.tvTime)
        public TextView tvTime;
        @ViewInject(R.id.tvScore)
        public TextView tvScore;
        public TestReport item;

        @OnClick(R.id.btnDetail)
        public void onClickbtnDetail(View view) {
            // The task id is sent as a String built from getTaskId and kind is fixed at 4, so the
            // receiving screen must read both extras with those types.
            Intent intent = new Intent(context, TestReportActivity.class);
            intent.putExtra("kind", 4);
            intent.putExtra("taskId", "" + item.getTaskId());
            context.startActivity(intent);
        }

        /**
         * Each call overwrites every field in the row from the current item, so the holder keeps
         * no state besides item.
         */
        public void refresh() {
            tvNick.setText(item.getNick());
            aivAvatar.setImageUrl(item.getHead(), true);
            tvTestName.setText(item.getTaskName());
            tvTime.setText("作答：" + item.getTaskTime());
            tvScore.setText("得分：" + item.getScore());
        }
    }
}
