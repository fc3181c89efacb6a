/*
 * Shows one system message passed in the Intent as "item". Commands 1004 and 1005 get a share
 * layout with an image, text and a share button. Every other command gets a plain layout with a
 * relative timestamp from getDisplayTime and the content. Sharing takes a screenshot, builds a
 * query-string link from the message and opens ShareController. isClickShare blocks repeat taps
 * until a share callback fires or the screenshot fails.
 */
package com.fentera.androidapp.views.ucenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.api.json.notification.SystemResult;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.share.ScreenShot;
import com.fentera.share.ShareController;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@ContentView(R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseActivity {

    @ViewInject(R.id.tvTime)
    private TextView tvTime;

    @ViewInject(R.id.tvDetails)
    private TextView tvDetails;
    @ViewInject(R.id.imTopbg)
    private ImageView imTopbg;
    @ViewInject(R.id.tvDes)
    private TextView tvDes;

    @ViewInject(R.id.lllyShare)
    private LinearLayout lllyShare;
    @ViewInject(R.id.lllyNoShare)
    private LinearLayout lllyNoShare;

    SystemResult.SystemMessage item;

    /**
     * True while a share is in progress. It is set on tap and cleared by each ShareController
     * callback, or when no screenshot file was made.
     */
    private boolean isClickShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucenter_message_page);
        SystemBarHelper.initSystemBar(this);//沉浸式状态栏
        item = (SystemResult.SystemMessage) getIntent().getSerializableExtra("item");
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // If the "item" extra is missing, both layouts stay as inflated with nothing filled in.
        if (item != null) {
            if (item.getCommand() == 1004 || item.getCommand() == 1005) {
                lllyShare.setVisibility(View.VISIBLE);
                lllyNoShare.setVisibility(View.GONE);
                // Image and text are optional; a null value leaves that view empty.
                if (item.getShareImgUrl() != null) {
                    BitmapUtils bitmapUtils = new BitmapUtils(this);
                    bitmapUtils.display(imTopbg, item.getShareImgUrl());
                }
                if (item.getContent() != null) {
                    tvDes.setText(item.getContent());
                }
            } else {
                lllyShare.setVisibility(View.GONE);
                lllyNoShare.setVisibility(View.VISIBLE);
                tvTime.setText(getDisplayTime(item.getCreateDate()));
                tvDetails.setText(item.getContent());
            }
        }
    }

    /**
     * Turns a creation time in epoch milliseconds into a short label, testing elapsed time first
     * and calendar day second. For example, 150000 ms ago gives 150000 / 60000 = 2, so "2分钟前".
     * Three hours ago on the same calendar day gives "HH:mm".
     */
    private String getDisplayTime(Long lCreatedTime) {

        Date createdTime = new Date(lCreatedTime);

        Date nowTime = new Date();
        Long nowMillis = nowTime.getTime();

        // A creation time in the future makes this negative, which falls into "刚刚".
        Long elapsedTime = nowMillis - lCreatedTime;

        Calendar oldCal = Calendar.getInstance();
        Calendar newCal = Calendar.getInstance();
        oldCal.setTime(createdTime);
        newCal.setTime(nowTime);

        String timeText;

        if (elapsedTime < 60000) { // 不到一分钟
            timeText = "刚刚";
        } else if (elapsedTime < 3600000) { // 不到一小时
            timeText = (elapsedTime / 60000) + "分钟前";
        } else if (newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)
                && newCal.get(Calendar.DAY_OF_YEAR) == oldCal.get(Calendar.DAY_OF_YEAR)) { // 同一天
            timeText = new SimpleDateFormat("HH:mm").format(createdTime);
        } else if (newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)
                && Math.abs(newCal.get(Calendar.DAY_OF_YEAR) - oldCal.get(Calendar.DAY_OF_YEAR)) == 1) { // 昨天
            timeText = "昨天 " + new SimpleDateFormat("HH:mm").format(createdTime);
        } else if (newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)) { // 今年
            timeText = new SimpleDateFormat("MM月dd日").format(createdTime);
        } else {
            timeText = new SimpleDateFormat("yyyy年").format(createdTime);
        }

        return timeText;
    }

    @OnClick(2131230840)
    public void onClickShare(View v) {
        // Ignores taps when there is no message or a share is already open.
        if (item != null && !this.isClickShare) {
            this.isClickShare = true;
            ScreenShot screenShot = new ScreenShot();
            // The screenshot file is the image passed to the share sheet. A null path ends the tap
            // without sharing.
            String filePath = screenShot.myShot(this);

            // appVersion is fixed to "Beta", so the Beta branch below sets the base link and the
            // Alpha branch is never taken.
            String appVersion = "Beta";
            String url = "http://app.example/";
            if (appVersion.equals("Alpha")) {
                url = "http://test.www.app.example/sharegame?";
            } else if (appVersion.equals("Beta")) {
                url = "http://app.example/sharegame?";
            }

            // Each parameter ends with "&", so the finished link has a trailing "&". type, title,
            // score and percent are fixed at 1, and icon is appended without URL encoding.
            url += "type=" + 1 + "&";
            url += "icon=" + item.getShareImgUrl() + "&";
            url += "title=" + 1 + "&";
            try {
                // If encoding fails the content parameter is left out entirely; a null content
                // is sent as empty.
                url += "content=" + URLEncoder.encode(item.getContent() == null ? "" : item.getContent(), "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += "score=" + 1 + "&";
            url += "percent=" + 1 + "&";

            if (filePath != null) {
                // Mode 0 shares the screenshot as the image, with the link and with the message
                // content plus a prompt as the text.
                ShareController.showShare(0, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        isClickShare = false;

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        isClickShare = false;
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        isClickShare = false;
                    }
                }, new PlatformListFakeActivity.OnCancelCallBack() {
                    @Override
                    public void cacelCallBack() {
                        isClickShare = false;
                    }
                }, this, filePath, "示例科技"
                        , item.getContent() + ";快快来分享吧!", url);

            } else {
                // No screenshot was made, so the flag is cleared and the next tap can try again.
                isClickShare = false;
            }
        }
    }

}
