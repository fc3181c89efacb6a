/*
 * Lists vouchers with price, name, end date and description, and keeps the selection of voucher
 * ids that callers read through getVoucherIdList. The selection starts from the recommended ids
 * passed to the constructor. Each row's checkbox starts checked when its id is in that list. The
 * xUtils-bound listener adds or removes the row's voucher id whenever the box changes. The
 * constructor's resource argument is also kept as a mode flag, and a value of 1 hides the
 * checkboxes.
 */
package com.fentera.androidapp.adapter.ucenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.api.json.system.Voucher;
import com.fentera.common.util.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.util.ArrayList;
import java.util.List;

public class VouchersAdapter extends ArrayAdapter<Voucher> {

    private LayoutInflater layoutInflater;
    private Context context;
    private int flag;// 1 hides the checkbox, 2 pre-checks the recommended vouchers
    private ArrayList<Integer> voucherIdList = new ArrayList<Integer>();

    public VouchersAdapter(Context context, int resource, List<Voucher> objects, List<Integer> recommend) {
        super(context, resource, objects);
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        // The resource argument is passed to super but also stored as flag. getView inflates
        // vouchers_adapter_item itself.
        this.flag = resource;
        // Copies the recommended ids into the adapter's own list, so later check changes do not
        // alter the caller's list. A null recommend list makes addAll throw.
        this.voucherIdList.addAll(recommend);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // always inflate a fresh item view
        ViewHolder holder = null;
        if (true) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.vouchers_adapter_item, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.positon = position;
        // The item must be set before refresh, since both refresh and the checkbox listener read
        // item.
        holder.item = getItem(position);
        holder.refresh();
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class ViewHolder {
        public int positon;
        @ViewInject(R.id.lllyContent)
        public LinearLayout lllyContent;
        @ViewInject(R.id.tvPrice)
        public TextView tvPrice;
        @ViewInject(R.id.tvName)
        public TextView tvName;
        @ViewInject(R.id.tvTime)
        public TextView tvTime;
        @ViewInject(R.id.tvDes1)
        public TextView tvDes1;
        @ViewInject(R.id.cbVoucher)
        public CheckBox cbVoucher;

        public Voucher item;

        /**
         * Bound by ViewUtils.inject in getView. The contains check keeps ids unique on check, and
         * removal on uncheck is by value.
         */
        @OnCompoundButtonCheckedChange(R.id.cbVoucher)
        public void onOnCompoundButtonCheckedChangecbVoucher(CompoundButton buttonView, boolean isChecked) {
            try {
                if (isChecked) {
                    if (!voucherIdList.contains(item.getId())) {
                        voucherIdList.add(item.getId());
                    }
                } else if (voucherIdList.contains(item.getId())) {
                    // Wrapping the id as an Integer makes remove take the object overload instead
                    // of the index one. With the list [5, 3] and id 3, this removes 3, not the
                    // element at index 3.
                    Integer i = new Integer(item.getId());
                    voucherIdList.remove(i);
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, leaving the selection unchanged.
                e.printStackTrace();
            }
        }

        public void refresh() {
            // Only flag 1 hides the box. Any other value shows it, with the recommended ids still
            // pre-checked.
            cbVoucher.setVisibility(flag == 1 ? View.GONE : View.VISIBLE);
            // The box mirrors the current selection; checking fires the listener, which adds the id
            // only if it is missing, so ids are not duplicated.
            cbVoucher.setChecked(voucherIdList.contains(item.getId()));
            // Concatenating with an empty string turns the money value into text, so 10 shows as
            // "10".
            tvPrice.setText(item.getMoney() + "");
            tvName.setText(item.getName());
            // The end time is shown through DateUtils.getYYMMDD.
            tvTime.setText(DateUtils.getYYMMDD(item.getEndTime()));
            tvDes1.setText(item.getDescription());
        }
    }

    /**
     * @return the voucherIdList
     */
    public ArrayList<Integer> getVoucherIdList() {
        // Returns the adapter's own list rather than a copy. Changes made by the caller affect
        // which boxes are checked when rows are drawn later.
        return voucherIdList;
    }
}
