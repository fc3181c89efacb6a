/*
 * Shows the about page with a version label and a hidden way to open MetaDataActivity. The hidden
 * page opens after the logo is tapped quickly many times in a row.
 */
package com.fentera.androidapp.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.common.MetaDataActivity;
import com.fentera.common.config.PublicConfig;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.common.helper.UpgradeHelper;

import java.util.Date;

/**
 *
 * 关于我们
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time of the previous logo tap in milliseconds; it starts at 0, so the first tap always
     * resets the count.
     */
    long hitsTime = 0;
    int hitsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucenter_about_page);
        SystemBarHelper.initSystemBar(this);
        PublicConfig config = PublicConfig.getInstanse(this);

        // The label joins the config version name, " V" and the helper's getOldVersion value.
        UpgradeHelper helper = new UpgradeHelper(this);
        ((TextView) findViewById(R.id.versionText)).setText(config.getVersionName() + " V"
                + helper.getOldVersion());
        findViewById(R.id.ivAboutLogo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        long now = new Date().getTime();

        // A gap under 500 ms counts as part of the same run. For example, the first tap sets the
        // count to 0 and taps two through nine raise it to 8, so the ninth tap opens the page;
        // each further quick tap opens it again.
        if (now - hitsTime < 500) {
            hitsCount++;
            if (hitsCount > 7) {
                Intent intent = new Intent(this, MetaDataActivity.class);
                startActivity(intent);
            }
        } else {
            hitsCount = 0;
        }
        hitsTime = now;
    }
}
