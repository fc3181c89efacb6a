/*
 * Creates an order on the server and then opens the payment screen for it. A progress dialog is
 * shown before the asynchronous request, and each of the two callbacks dismisses it before doing
 * anything else. On success the returned order, the product type and the examination are passed as
 * intent extras to PayActivity; on error the callback's message is shown in an alert dialog. The
 * context should be an Activity, since it hosts both dialogs and starts PayActivity without a
 * new-task flag.
 */
package com.fentera.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.pay.PayActivity;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.pay.PayOrderResultJson;
import com.fentera.api.json.test.TestExamination;
import com.fentera.api.request.OrderRequest;
import com.fentera.common.helper.PhoneManager;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

/**
 * Describe: 订单处理工具类
 */
public class OrderUtils {

    /**
     * Describe: 重定向到订单支付页
     *
     * @param context       上下文
     * @param CLIENT        客户端
     * @param PAY_TYPE      支付类型
     * @param PROCUCT_TYPE  订单类型
     * @param exam          考试信息
     * @param CHANNEL       渠道
     */
    public static void redirectOrderPay(final Context context, int CLIENT, int PAY_TYPE, final int PROCUCT_TYPE, final TestExamination exam, int CHANNEL) {
        //先生成订单，然后显示支付界面
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在生成订单");
        progressDialog.show();
        // The stored user's token and id go first, followed by client, pay type, product type,
        // examination id, channel and the phone's subscriber id in that argument order.
        UserAuth userAuth = AuthorizeServiceImpl.getInstance(context).getUserAuth();
        OrderRequest.getInstance(context).getOrderNumber(
                "ORDER_NUMBER_REQUEST",
                userAuth.getUserToken(),
                userAuth.getUserId(),
                CLIENT,
                PAY_TYPE,
                PROCUCT_TYPE,
                exam.getId(),
                CHANNEL,
                PhoneManager.getInstace(context).getSubscriberId(),
                new AsyncRequestCallback<PayOrderResultJson>() {
                    @Override
                    public void onSuccess(PayOrderResultJson obj) {
                        progressDialog.dismiss();
                        // The three extras use fixed key names, so renaming one changes what the
                        // started activity receives.
                        Intent intent = new Intent(context, PayActivity.class);
                        intent.putExtra("productType", PROCUCT_TYPE);
                        intent.putExtra("payOrder", obj.getResult());
                        intent.putExtra("program", exam);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(Integer code, String msg) {
                        // Dismissing first keeps the progress dialog from staying on screen behind
                        // the alert.
                        progressDialog.dismiss();
                        UAlertDialog dialog = new UAlertDialog(context);
                        dialog.setMessage(msg).show();
                    }
                });
    }
}
