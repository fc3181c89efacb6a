/*
 * Shows the signed-in user's vouchers in a list and, when opened with flag 2, lets the user pick
 * vouchers and hand their ids back to the caller. onCreate reads the mode from the "flag" extra,
 * builds the adapter over two lists this activity owns, then calls getVouchers, whose callback
 * fills dataList and refreshes the adapter. An empty result shows a no-data panel and loads a
 * share description from the server, which then fades in. The confirm bar returns the adapter's
 * selected id list as the "voucherList" extra with RESULT_OK.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.VouchersAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.system.Voucher;
import com.fentera.api.json.system.VoucherJson;
import com.fentera.api.json.voucher.ShareConfigJson;
import com.fentera.api.request.UserRequest;
import com.fentera.api.request.VoucherRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_voucher)
public class VoucherActivity extends BaseActivity {

    /**
     * Shared by reference with the adapter; getVouchers appends here and then calls
     * notifyDataSetChanged.
     */
    private List<Voucher> dataList = new ArrayList<Voucher>();
    private List<Integer> usedVoucherList = new ArrayList<Integer>();
    private Context context;
    private VouchersAdapter adapter;
    @ViewInject(R.id.lvVouchers)
    private ListView lvVouchers;
    @ViewInject(R.id.lllyNoData)
    private LinearLayout lllyNoData;
    @ViewInject(R.id.tvShareDesc)
    private TextView tvShareDesc;
    @ViewInject(R.id.rllySure)
    private RelativeLayout rllySure;
    /**
     * Mode from the intent: 1 hides the confirm bar, 2 shows it and loads preselected ids; other
     * values, including the default 0, change neither.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
        context = this;
        // Kept invisible until getVouchers has loaded the share description and faded it in.
        tvShareDesc.setAlpha(0.0f);
        flag = getIntent().getIntExtra("flag", 0);
        try {
            if (flag == 1) {
                rllySure.setVisibility(View.GONE);
            } else if (flag == 2) {
                rllySure.setVisibility(View.VISIBLE);
                // The extra must be an ArrayList of Integer; if it is missing, addAll throws and
                // the catch below skips the header, the adapter and the load.
                usedVoucherList.addAll((ArrayList<Integer>) (getIntent()
                        .getSerializableExtra("usedVoucherList")));
            }
            // Adds a spacer row above the first voucher.
            lvVouchers.addHeaderView(View.inflate(this,
                    R.layout.wdt_list_margin_footer, null));
            adapter = new VouchersAdapter(context, flag, dataList,
                    usedVoucherList);
            lvVouchers.setAdapter(adapter);
            getVouchers();

        } catch (Exception e) {
            // A setup failure is only logged, and the screen is left without an adapter or data.
            Log.e("123232321:", e.toString());
        }

    }

    public void getVouchers() {

        // The token and user id come from the stored login, so this assumes a logged-in user.
        UserAuth auth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
        UserRequest ur = new UserRequest(context);
        ur.getVouchers(auth.getUserToken(), auth.getUserId(),
                new AsyncRequestCallback<VoucherJson>() {

                    @Override
                    public void onSuccess(VoucherJson obj) {

                        // Appends rather than replaces, so the list holds every result delivered
                        // to this callback.
                        dataList.addAll(obj.getResult());
                        if (dataList.size() == 0) {
                            lllyNoData.setVisibility(View.VISIBLE);
                            VoucherRequest vr = new VoucherRequest(context);
                            // Only an empty voucher list triggers this second request; if it
                            // fails, the description stays hidden.
                            vr.shareConfig(new AsyncRequestCallback<ShareConfigJson>() {

                                @Override
                                public void onSuccess(ShareConfigJson obj) {
                                    tvShareDesc.setText(Html.fromHtml(obj.getResult().getShareDesc()));
                                    tvShareDesc.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                                    // Alpha is raised because onCreate set it to 0; the animation
                                    // alone would not leave the text visible.
                                    tvShareDesc.setAlpha(1.0f);
                                }

                                @Override
                                public void onError(Integer code, String errormsg) {

                                }
                            });
                        } else {
                            lllyNoData.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Integer code, String errormsg) {

                        // A voucher load error is shown with the server's message, and the list
                        // stays as it was.
                        new UAlertDialog(context).setMessage(errormsg).show();
                    }
                });

    }

    @OnClick(R.id.btnInvite)
    public void onClickbtnInvite(View v) {
        startActivity(new Intent(this, InviteAwardActivity.class));
    }

    @OnClick(R.id.rllySure)
    public void onClickrllySure(View v) {
        Intent intent = new Intent();
        // The caller's result, built from the adapter's current selection.
        intent.putExtra("voucherList", adapter.getVoucherIdList());
        setResult(RESULT_OK, intent);
        finish();
    }

}
