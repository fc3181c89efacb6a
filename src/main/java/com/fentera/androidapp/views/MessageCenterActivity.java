/*
 * Shows a message center with two lists, system messages and invite/request messages, chosen by
 * two radio buttons. Both lists stay in the layout. switchTo slides the hidden one a full screen
 * width to the side with translationX and fades in the shown one. It also hides the other list's
 * empty-state layout and passes the selected type to both adapters. Tapping a system message opens
 * its details, and the invite button opens the invite-award screen.
 */
package com.fentera.androidapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.notification.InvitesMessageListAdapter;
import com.fentera.androidapp.adapter.ucenter.notification.SystemMessageListAdapter;
import com.fentera.androidapp.views.ucenter.InviteAwardActivity;
import com.fentera.androidapp.views.ucenter.MessageDetailsActivity;
import com.fentera.androidapp.widget.RefreshListView;
import com.fentera.api.json.notification.SystemResult;
import com.fentera.api.json.push.PushMessage;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 描述： 消息中心Activity<br/>
 */
public class MessageCenterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Found in onCreate; both buttons report to onCheckedChanged.
     */
    private RadioButton rdoBtnSystemMessage;
    private RadioButton rdoBtnRequestMessage;

    //系统消息列表控件
    private RefreshListView lvSystemMessage;
    //系统消息列表适配器
    private SystemMessageListAdapter systemMessageListAdapter;
    //请求消息列表控件
    private RefreshListView lvRequestMessage;
    //请求消息列表适配器
    private InvitesMessageListAdapter invitesMessageListAdapter;

    //当前显示的列表视图
    private RefreshListView currentView;
	@ViewInject(R.id.btnInviteFriends)
    private Button btnInviteFriends;
    @ViewInject(R.id.lyIvtNoData)
    private LinearLayout lyIvtNoData;
    @ViewInject(R.id.lySysNoData)
    private LinearLayout lySysNoData;
    private PushMessage pushMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucenter_message_page);
        SystemBarHelper.initSystemBar(this);
		// Injection must come before the adapters are built, since their constructors receive the
		// injected empty-state layouts lySysNoData and lyIvtNoData, which are null until then.
		ViewUtils.inject(this);
        lvSystemMessage = (RefreshListView) findViewById(R.id.lvSystemMessage);
        // Both adapters start with type 1, matching the system list that switchTo(1, true) shows
        // first.
        systemMessageListAdapter = new SystemMessageListAdapter(this,lySysNoData,1);
        lvSystemMessage.setAdapter(systemMessageListAdapter);

        lvRequestMessage = (RefreshListView) findViewById(R.id.lvRequestMessage);
        invitesMessageListAdapter = new InvitesMessageListAdapter(this,lyIvtNoData,1);
        lvRequestMessage.setAdapter(invitesMessageListAdapter);

        rdoBtnSystemMessage = (RadioButton) findViewById(R.id.rdoBtnSystemMessage);
        rdoBtnRequestMessage = (RadioButton) findViewById(R.id.rdoBtnRequestMessage);

        rdoBtnSystemMessage.setOnCheckedChangeListener(this);
        rdoBtnRequestMessage.setOnCheckedChangeListener(this);
        pushMessage = (PushMessage) getIntent().getSerializableExtra("pushMessage");
        if (pushMessage != null) {
        }

        // Only the system list gets an item-click handler. The item at the clicked position is
        // cast to SystemMessage and passed to the details screen under the key "item".
        lvSystemMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SystemResult.SystemMessage item = (SystemResult.SystemMessage) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MessageCenterActivity.this, MessageDetailsActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });

        // isFirstLoad is true here, so the empty-state refresh calls are skipped on the first
        // display.
        switchTo(1, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A radio change also fires for the button being unchecked. Acting only when isChecked
        // makes each user switch call switchTo once.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rdoBtnSystemMessage:
                    switchTo(1, false);
                    break;
                case R.id.rdoBtnRequestMessage:
                    switchTo(2, false);
                    break;
            }
        }
    }

    /**
     * 根据选取的类型来切换显示的列表视图
     *
     * @param type
     * @param isFirstLoad
     */
    @SuppressLint("NewApi")
    protected void switchTo(int type, Boolean isFirstLoad) {
        // Type 1 selects the system list and any other value selects the request list. Both
        // adapters always receive the same type.
        invitesMessageListAdapter.setType(type);
        systemMessageListAdapter.setType(type);
        if (type == 1) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);

            // setTranslationX needs API 11, which is what the NewApi lint suppression covers.
            lvSystemMessage.setTranslationX(0);
            // Example on a 1080 px wide display: type 1 puts the system list at 0 and the request
            // list at 1080, off the right edge. Type 2 puts the system list at -1080, off the left
            // edge, and the request list at 0.
            lvRequestMessage.setTranslationX(outSize.x);
            lvSystemMessage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            currentView = lvSystemMessage;
            if (!isFirstLoad) {
            }
            lyIvtNoData.setVisibility(View.GONE);
            // The system list's empty-state view is refreshed only on a user switch, not on the
            // first load.
            if (!isFirstLoad) {
                systemMessageListAdapter.updateNoData();
            }
        } else {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
            lvSystemMessage.setTranslationX(-outSize.x);
            lvRequestMessage.setTranslationX(0);
            lvRequestMessage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            currentView = lvRequestMessage;
            lySysNoData.setVisibility(View.GONE);
            if (!isFirstLoad) {
                // Mirrors the system branch: the invite list's empty-state text is refreshed only
                // when the user switches tabs.
                invitesMessageListAdapter.updateNoDataDesc();
            }
        }
    }

    /**
     * Bound to the invite button by xUtils when ViewUtils.inject runs in onCreate.
     */
    @OnClick(R.id.btnInviteFriends)
    protected void onInviteClick(View view){
        Intent intent = new Intent(this,InviteAwardActivity.class);
        startActivity(intent);
    }
}
