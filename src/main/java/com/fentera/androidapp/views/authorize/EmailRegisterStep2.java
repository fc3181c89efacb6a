/*
 * Shows the email address handed over by the previous screen. The step-into button opens a
 * web-mail page built from that address's domain in whatever app handles http links, then closes
 * this screen.
 */
package com.fentera.androidapp.views.authorize;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_email_register2)
public class EmailRegisterStep2 extends BaseActivity {
    @ViewInject(R.id.tvEmail)
    private TextView tvEmail;

    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
        // getEmailAddress calls indexOf on this value, so the caller must supply the "email"
        // extra.
        email = this.getIntent().getStringExtra("email");
        tvEmail.setText(email);
    }

    @OnClick(R.id.btnStepInto)
    public void onClickbtnStepInto(View v) {
        Uri uri = Uri.parse(getEmailAddress());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
        // Finishing removes this step from the back stack, so returning from the browser does not
        // land here again.
        finish();
    }


    // 根据邮箱域名拼出网页邮箱地址
    private String getEmailAddress() {
        String address = "http://mail.";
        int index = email.indexOf("@");
        address += email.substring(index + 1);
        return address;
    }

}
