/*
 * Offers two ways to add friends: one button opens the group add-request screen and the other
 * opens the phone friends list. ViewUtils.inject sets the layout named in the class annotation and
 * binds both annotated click handlers.
 */
package com.fentera.androidapp.views.frends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.ucenter.GroupUserAddRequestActivity;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_add_frends_activity)
public class AddFrendsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
    }

    /**
     * Each handler starts its activity without extras; this one is bound to the search button.
     */
    @OnClick(R.id.btn_serch)
    public void onClickSearch(View view){
        Intent intent=new Intent(this,GroupUserAddRequestActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_phone_frends)
    public void onClickPhoneFrends(View view){
        Intent intent=new Intent(this,PhoneFrendsActivity.class);
        startActivity(intent);
    }


}
