/*
 * Binds test-task rows, each showing a task's title, icon and level badge and a single action
 * button. The button's label, colour, enabled state and integer tag depend on completion, the
 * account level and the task's purchase flags. getView inflates a fresh row, injects a ViewHolder
 * through xUtils and calls refresh, which sets the tag. The holder's click handler reads that tag
 * back and forwards the task to the TestBtnClick listener given through setTestBtnOnClick.
 */
package com.fentera.androidapp.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.api.json.test.TestExamination;
import com.fentera.common.util.DateUtils;
import com.fentera.po.Account;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestDetailAdapter extends ArrayAdapter<TestExamination> {


    private LayoutInflater _Inflater;
    private Context _context;
    private TestBtnClick testBtnClick;
    private AuthorizeService authorizeService;

    public TestDetailAdapter(Context context, int resource,
                             List<TestExamination> objects) {
        super(context, resource, objects);
        _Inflater = LayoutInflater.from(context);
        _context = context;
        this.authorizeService = AuthorizeServiceImpl.getInstance(_context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (true) {
            holder = new ViewHolder();
            convertView = _Inflater.inflate(R.layout.test_fragment_child_item,
                    null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.examination = getItem(position);
        holder.refresh();

        return convertView;
    }

    /**
     * Strips trailing zeros and then a dangling point from the float's string form, so "8.0"
     * becomes "8." and then "8", while "8.5" stays unchanged.
     */
    private String subZerro(float value) {
        String s = String.valueOf(value);
        if (s.indexOf(".") >= 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    /**
     * Uses plain string equality, so it holds only when taskTime has exactly the format
     * DateUtils.getTodayYYR returns.
     */
    private boolean checkIsToday(String taskTime) {
        String todayYYR = DateUtils.getTodayYYR();
        return todayYYR.equals(taskTime);
    }

    /**
     * Receives one call per button press, chosen by the tag refresh set; the holder calls it
     * without a null check, so a listener must be set before any click.
     */
    public interface TestBtnClick {
        public void onClickReport(TestExamination tExamination);

        public void onClickContinueTest(TestExamination tExamination);

        public void onClickStartTest(TestExamination tExamination);

        public void onClickSinglePay(TestExamination tExamination);

        public void onClickToOrderPay(TestExamination tExamination);

        public void onClickUnLock(TestExamination tExamination);
    }

    public void setTestBtnOnClick(TestBtnClick tBtnClick) {
        this.testBtnClick = tBtnClick;
    }

    public final class ViewHolder {
        @ViewInject(R.id.testNumTv)
        public TextView testNumTv;
        @ViewInject(R.id.titleTv)
        public TextView titleTv;
        @ViewInject(R.id.dateTv)
        public TextView dateTv;
        @ViewInject(R.id.levelTv)
        public TextView levelTv;
        @ViewInject(R.id.testBtn)
        public TextView testBtn;
        @ViewInject(R.id.imTest)
        public ImageView imTest;
        @ViewInject(R.id.tvDiscount)
        public TextView tvDiscount;
        @ViewInject(R.id.tvVipFree)
        public TextView tvVipFree;
        @ViewInject(R.id.bottomIm)
        public ImageView bottomIm;
        @ViewInject(R.id.ivViewReport)
        public ImageView ivViewReport;
        @ViewInject(R.id.lyStartTest)
        public RelativeLayout lyStartTest;
        public TestExamination examination;
        /**
         * These are the tag values that refresh stores on testBtn and lyStartTest and that
         * onClicktestBtn switches on, so they must stay distinct.
         */
        private final int REPORT_TEST = 0;
        private final int CONTINUE_TEST = 1;
        private final int START_TEST = 2;
        private final int PAY_TEST = 3;
        private final int UNLOCK = 4;

        @OnClick({R.id.testBtn})
        public void onClicktestBtn(View v) {
            // Unboxes the Integer tag, which every branch of refresh sets before the row can be
            // tapped.
            int tag = (Integer) v.getTag();
            switch (tag) {
                case REPORT_TEST:
                    testBtnClick.onClickReport(examination);
                    break;
                case CONTINUE_TEST:
                    testBtnClick.onClickContinueTest(examination);
                    break;
                case START_TEST:
                    testBtnClick.onClickStartTest(examination);
                    break;
                case PAY_TEST:
                    // A pay tap goes to order payment when onlyBuy is 1, and to single payment
                    // otherwise.
                    if (examination.getOnlyBuy() == 1) {
                        testBtnClick.onClickToOrderPay(examination);
                    } else {
                        testBtnClick.onClickSinglePay(examination);
                    }
                    break;
                case UNLOCK:
                    testBtnClick.onClickUnLock(examination);
                    break;

                default:
                    break;
            }
        }

        /**
         * Formats today with the unpadded pattern "yyyy年M月d日", so it matches only a taskTime
         * written in that same form; the result decides whether the continue and start buttons are
         * enabled.
         */
        private boolean isToday() {
            String exTime = examination.getTaskTime();
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
            String today = sdf.format(date);
            return today.equals(exTime);
        }

        public void refresh() {
            titleTv.setText(examination.getTaskName());
            String examLevel = "";
            // Creates a new BitmapUtils on each refresh to load the task icon into imTest.
            BitmapUtils bitmapUtils = new BitmapUtils(_context);
            bitmapUtils.display(imTest, examination.getIcon());
            // Level 1 gets a transparent background, level 2 the diamond drawable, and any other
            // level, including 0, the crown.
            if (examination.getLevel() == 1) {
                levelTv.setBackgroundColor(_context.getResources().getColor(R.color.transparant));
            } else if (examination.getLevel() == 2) {
                levelTv.setBackgroundResource(R.drawable.ic_testing_diamonds);
            } else {
                levelTv.setBackgroundResource(R.drawable.ic_testing_crawn);
            }
            // A null or empty VIP name leaves examLevel empty, so the members-free label then
            // holds only its suffix.
            if (examination.getVipName() != null && !examination.getVipName().equals("")) {
                examLevel = examination.getVipName();
            }
            // Hidden by default; only the purchase branch with a discount strictly between 0 and 1
            // shows it.
            tvDiscount.setVisibility(View.GONE);
            // A complete value of 2 selects the report state and 1 the continue state; any other
            // value leads to the start, buy or unlock states.
            if (examination.getComplete() == 2) {
                testBtn.setText("查看报告");
                testBtn.setBackgroundResource(R.drawable.sl_bg_button_radius_green);
                testNumTv.setText("得分:" + examination.getScore());
                dateTv.setText("测试时间:" + examination.getTaskTime());
                bottomIm.setImageResource(R.drawable.time);
                tvVipFree.setVisibility(View.GONE);
                testBtn.setTag(REPORT_TEST);
                lyStartTest.setTag(REPORT_TEST);
            } else if (examination.getComplete() == 1) {
                testBtn.setText("继续测试");
                testBtn.setBackgroundResource(R.drawable.sl_bg_button_radius_yellow);
                ivViewReport.setImageResource(R.drawable.ic_test_btn_start);
                testNumTv.setText("总题量:  " + examination.getQuestions() + "  完成:  " + examination.getResolved());
                // The date line uses checkIsToday while the enabled state below uses isToday, and
                // each compares taskTime with its own formatting of today.
                if (checkIsToday(examination.getTaskTime())) {
                    dateTv.setText("过期时间:" + examination.getExpireTime());
                } else {
                    dateTv.setText(examination.getTaskTime());
                }
                bottomIm.setImageResource(R.drawable.time);
                tvVipFree.setVisibility(View.GONE);
                testBtn.setTag(CONTINUE_TEST);
                lyStartTest.setTag(CONTINUE_TEST);
                if (isToday()) {
                    testBtn.setEnabled(true);
                } else {
                    testBtn.setEnabled(false);
                }
            } else {
                Account account = authorizeService.getAccount();
                // && binds tighter than ||, so starting is allowed when the account level reaches
                // vipLevel on a task that is not buy-only, or when the task can be bought and is
                // opened; with account level 2, vipLevel 3, canBuy 1 and opened 0, both halves are
                // false and the buy branch is shown.
                if (account.getLevel() >= examination.getVipLevel() && examination.getOnlyBuy() != 1 || examination.getCanBuy() == 1 && examination.getOpened() == 1) {
                    testBtn.setText("开始测试");
                    testBtn.setBackgroundResource(R.drawable.sl_bg_button_radius_yellow);
                    ivViewReport.setImageResource(R.drawable.ic_test_btn_start);
                    testNumTv.setText("总题量:  " + examination.getQuestions() + "  完成:  0");
                    bottomIm.setImageResource(R.drawable.time);
                    if (checkIsToday(examination.getTaskTime())) {
                        dateTv.setText("过期时间:" + examination.getExpireTime());
                    } else {
                        dateTv.setText("可测时间:" + examination.getTaskTime());
                    }
                    tvVipFree.setVisibility(View.GONE);
                    testBtn.setTag(START_TEST);
                    lyStartTest.setTag(START_TEST);
                    if (isToday()) {
                        testBtn.setEnabled(true);
                    } else {
                        testBtn.setEnabled(false);
                    }
                } else {
                    // With canBuy 1 the button shows the price through floatToString, so 12.0
                    // reads as 12; otherwise the unlock button is shown.
                    if (examination.getCanBuy() == 1) {
                        testBtn.setText("购买￥" + floatToString(examination.getPrice()));
                        testBtn.setBackgroundResource(R.drawable.sl_bg_button_radius_red);
                        //根据折扣判断
                        if (examination.getDiscount() > 0 && examination.getDiscount() < 1) {
                            tvDiscount.setVisibility(View.VISIBLE);
                            tvDiscount.setText(subZerro(examination.getDiscount() * 10) + "折优惠");
                        }
                        tvVipFree.setText(examLevel + "会员免费");
                        // The members-free label is hidden for buy-only tasks.
                        tvVipFree.setVisibility(examination.getOnlyBuy() != 1 ? View.VISIBLE : View.GONE);
                        testNumTv.setText(examination.getBuyDesc());
                        bottomIm.setImageResource(R.drawable.lock);
                        dateTv.setText("暂未解锁");
                        dateTv.setTextColor(_context.getResources().getColor(R.color.cl_red));
                        testBtn.setTag(PAY_TEST);
                        lyStartTest.setTag(PAY_TEST);
                    } else {
                        // The unlock state always shows the members-free label, whatever onlyBuy
                        // is.
                        testBtn.setText("解锁");
                        testBtn.setBackgroundResource(R.drawable.sl_bg_button_radius_red);
                        ivViewReport.setImageResource(R.drawable.ic_test_btn_unlock);
                        bottomIm.setImageResource(R.drawable.lock);
                        dateTv.setText("暂未解锁");
                        testNumTv.setText(examination.getBuyDesc());
                        dateTv.setTextColor(_context.getResources().getColor(R.color.cl_red));
                        tvVipFree.setText(examLevel + "会员免费");
                        tvVipFree.setVisibility(View.VISIBLE);
                        testBtn.setTag(UNLOCK);
                        lyStartTest.setTag(UNLOCK);
                    }
                }

            }
        }

    }

    /**
     * Removes only a fraction of exactly "0": "12.0" becomes "12", "12.5" stays, and "1.0E7" is
     * left unchanged because its second part is "0E7".
     */
    public static String floatToString(float price) {
        String priceStr = String.valueOf(price);
        String[] strArray = priceStr.split("\\.");
        if (strArray.length == 2 && strArray[1].equals("0")) {
            priceStr = strArray[0];
        }
        return priceStr;
    }

}
