/*
 * Shows the user's interactive test entries in an animated list. _interactiveData is handed to
 * TestsGameAdapter, which is wrapped first in a bottom-in and then in a right-in animation
 * adapter. Only the outer right-in wrapper is set on the ListView. getInteractiveData fills that
 * same list from an asynchronous request and then calls notifyDataSetChanged on the inner adapter.
 */
package com.fentera.androidapp.views.test;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.SwingBottomInAnimationAdapter;
import com.fentera.androidapp.adapter.SwingRightInAnimationAdapter;
import com.fentera.androidapp.adapter.test.TestsGameAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.evaluation.Interactive;
import com.fentera.api.json.evaluation.InteractiveJson;
import com.fentera.api.request.InteractiveRequest;
import com.fentera.common.util.CommonUtils;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动测评
 *
 */
public class InteractiveTestActivity extends BaseActivity {
    private final String INTERACTIVE_REQUEST = "interactive_request";
    private ProgressDialog _dialog;

    private ListView _interactiveList;
    private BaseAdapter _interactiveAdapter;
    /**
     * The adapter receives this exact list instance, so results must be added to it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Interactive> _interactiveData = new ArrayList<Interactive>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive_test);
        _interactiveList = (ListView) findViewById(R.id.list_interactive);
        _interactiveAdapter = new TestsGameAdapter(this, 1, _interactiveData);
        // The adapters are nested so that the right-in wrapper decorates the bottom-in wrapper,
        // which in turn decorates the data adapter.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(_interactiveAdapter);
        SwingRightInAnimationAdapter swingRightInAnimationAdapter = new SwingRightInAnimationAdapter(animationAdapter);
        // The outermost wrapper is given the ListView before being set as its adapter.
        swingRightInAnimationAdapter.setListView(_interactiveList);
        _interactiveList.setAdapter(swingRightInAnimationAdapter);
        getInteractiveData();
    }

    private void getInteractiveData() {
        // With no network an alert is shown, no request is made, and the list stays empty.
        if (!CommonUtils.isNetWorkConnected(this)) {
            new UAlertDialog(this).setMessage("当前无网络,请稍后再试").show();
            return;
        }
        _dialog = new ProgressDialog(this);
        _dialog.setMessage("数据加载中...");
        _dialog.show();
        UserAuth auth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
        InteractiveRequest.getInstance(this).gameList(INTERACTIVE_REQUEST, auth.getUserToken(), auth.getUserId() + "", new AsyncRequestCallback<InteractiveJson>() {
            @Override
            public void onSuccess(InteractiveJson adolescentJson) {
                _dialog.dismiss();
                // Results are appended, not replaced; this runs once from onCreate, so the list
                // starts empty each time.
                _interactiveData.addAll(adolescentJson.getResult());
                _interactiveAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Integer code, String result) {
                _dialog.dismiss();
            }
        });
    }
}
