/*
 * Shows the user's purchase records on two pager pages: the first for test orders (type 2) and the
 * second for VIP orders (type 1). A radio group or a page change switches between them. Each page
 * is an inflated layout whose widgets are bound into a ViewHolder that keeps that page's order
 * type and its list of records. Selecting a page stores its index and calls loadRecordList, which
 * fetches orders in an AsyncTask, parses them into dataList and copies them into the holder at the
 * stored index before calling its refresh. holdersList and viewListpayRecord are filled in the
 * same order, so index i in one matches page i in the other.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.test.TestPageAdapter;
import com.fentera.androidapp.adapter.ucenter.RecordListAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.androidapp.widget.NoScrollViewPager;
import com.fentera.api.json.order.OrderRecord;
import com.fentera.api.request.OrderRequest;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to its own pager, so every page change triggers a reload of that page's orders.
 */
public class PayRecordActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener
{
    @ViewInject(R.id.rbTest)
    private RadioButton rbTest;

    @ViewInject(R.id.rbVip)
    private RadioButton rbVip;

    @ViewInject(R.id.vpPayRecord)
    private NoScrollViewPager vpPayRecord;

    /**
     * Page views handed to TestPageAdapter; position i shows the view whose holder is
     * holdersList.get(i).
     */
    private List<View> viewListpayRecord;

    /**
     * Page index that the next loadRecordList call captures; it starts at 0, which matches the
     * first page that onCreate loads.
     */
    private int currentIndex;

    private TestPageAdapter testPageAdapter;

    private LayoutInflater layoutInflater;

    /**
     * Last parsed response, replaced by a new list on each successful parse;
     * ViewHolder.disPlayNoData reads it to decide whether the empty-state layout is shown.
     */
    private List<OrderRecord> dataList = new ArrayList<>();

    private List<OrderRecord> dataVipList = new ArrayList<>();

    private List<OrderRecord> dataSingleTestList = new ArrayList<>();

    private Context self;

    /**
     * The page and holder lists are created here because onCreate appends to them before any page
     * is shown.
     */
    public PayRecordActivity()
    {
        viewListpayRecord = new ArrayList<>();
        holdersList = new ArrayList<>();
    }

    /**
     * One holder per page, in page order; loadRecordList indexes it with the captured page index,
     * so it needs an entry for every page the pager can select.
     */
    private List<ViewHolder> holdersList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_record);
        SystemBarHelper.initSystemBar(this);
        // Binds the activity's annotated views and the radio-group handler; it runs after
        // setContentView so the ids resolve.
        ViewUtils.inject(this);
        self = this;
        layoutInflater = LayoutInflater.from(this);

        // first page lists test orders (type 2), second page VIP orders (type 1)
        for (int i = 0; i < 2; i++)
        {
            // Each page is inflated from the same layout with no parent, and the pager adapter
            // attaches it; the holder's injected fields point into this view only.
            View view = layoutInflater.inflate(R.layout.pay_record_page_item,
                    null);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, view);
            // Index 0 becomes the test page (type 2) and index 1 the VIP page (type 1);
            // onPageSelected and disPlayNoData rely on this pairing.
            if (i == 0)
            {
                holder.type = 2;
            }
            else
            {
                holder.type = 1;
            }
            holdersList.add(holder);
            viewListpayRecord.add(view);
        }
        // The adapter gets the list after both views are added, so the pager starts with two
        // pages.
        testPageAdapter = new TestPageAdapter(viewListpayRecord);
        vpPayRecord.setAdapter(testPageAdapter);
        vpPayRecord.setOnPageChangeListener(this);

        // Loads the first page explicitly, since setting the adapter does not call onPageSelected
        // for the initial page.
        loadRecordList(2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Stored before the load starts; the load captures it, so the async result is written
        // into the holder of the page that requested it.
        currentIndex = position;
        // Checks the matching radio button so the tabs follow the pager, then reloads that page;
        // the reload happens on every selection, so returning to a page fetches it again.
        if (position == 0)
        {
            rbTest.setChecked(true);
            rbVip.setChecked(false);
            loadRecordList(2);
        }
        else if (position == 1)
        {
            rbTest.setChecked(false);
            rbVip.setChecked(true);
            loadRecordList(1);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    private void initView()
    {
        for (int i = 0; i < 2; i++)
        {
            View view = layoutInflater.inflate(R.layout.pay_record_page_item,
                    null);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, view);
            if (i == 0)
            {
                holder.payRecord.addAll(dataSingleTestList);
            }
            else
            {
                holder.payRecord.addAll(dataVipList);
            }
            holder.refresh();
            viewListpayRecord.add(view);
        }
        testPageAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches orders of the given type off the main thread and shows them on the page that was
     * current when they were requested. A null or empty response changes nothing and shows no
     * message.
     */
    private void loadRecordList(final int type)
    {
        final LoadingDialog dialog = new LoadingDialog(this);
        // Captured now so a later page change cannot redirect this result; for example, a load
        // started on page 1 still fills holdersList.get(1) even if the user has moved to page 0.
        final int index = currentIndex;
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                // Runs on the background thread; the token and user id from the stored auth
                // identify whose orders are fetched, and type picks test or VIP orders.
                UserAuth userAuth = AuthorizeServiceImpl
                        .getInstance(self).getUserAuth();
                String response = OrderRequest
                        .getInstance(
                                self)
                        .getOrderList(
                                userAuth.getUserToken(),
                                userAuth.getUserId(),
                                type);
                return response;
            }

            @Override
            protected void onPostExecute(String s)
            {
                dialog.dismiss();
                // A null or empty response skips the parse and leaves the page's current records
                // and view as they were.
                if (s != null && !s.equals(""))
                {
                    try
                    {
                        dataList.clear();
                        // Expects a JSON object whose result object holds an orders value that
                        // fastjson parses into OrderRecord objects; a missing key or bad JSON
                        // throws into the catch below.
                        JSONObject obj = new JSONObject(s);
                        dataList = JSON.parseArray(
                                obj.getJSONObject("result").getString("orders"),
                                OrderRecord.class);

                        ((ViewHolder) holdersList.get(index)).payRecord
                        .clear();
                        ((ViewHolder) holdersList.get(index)).payRecord
                        .addAll(dataList);
                        ((ViewHolder) holdersList.get(index))
                        .refresh();
                    }
                    catch (Exception e)
                    {
                        // Any parse or view error is shown to the user as an alert with the
                        // exception message, and is also logged.
                        new UAlertDialog(self).setMessage(
                                e.getMessage()).show();
                        Log.e("Exception:", e.toString());
                    }
                }
            }
        }.execute();
    }

    private void filteRecord(int kind)
    {
        if (kind == 1)
        {
            dataVipList.addAll(dataList);
        }
        else if (kind == 2)
        {
            dataSingleTestList.addAll(dataList);
        }
        initView();
    }

    /**
     * Binds one page's widgets and holds the records that page shows, its order type (2 test, 1
     * VIP) and whether the list header and footer have been added.
     */
    public class ViewHolder
    {
        @ViewInject(R.id.lvTest)
        public ListView lvTest;

        @ViewInject(R.id.btnViewVip)
        private Button btnViewVip;

        @ViewInject(R.id.tvNoDataDes)
        private TextView tvNoDataDes;

        @ViewInject(R.id.imNoData)
        private ImageView imNoData;
        
        @ViewInject(R.id.lllyNoData)
        private LinearLayout lllyNoData;

        /**
         * Records shown by this page; loadRecordList clears and refills this list before calling
         * refresh.
         */
        public List<OrderRecord> payRecord;
        
        public int type;
        
        /**
         * Set to true once the header and footer are added, so repeated refreshes do not add them
         * again.
         */
        boolean isFirst;

        public ViewHolder()
        {
            payRecord = new ArrayList<>();
        }

        @OnClick(R.id.btnViewVip)
        public void onViewVipClick(View view)
        {
            // Opens the VIP upgrade screen with flag 2; the button is made visible only in the VIP
            // page's empty state.
            startActivity(new Intent(PayRecordActivity.this,
                    VIPUpgradeActivity.class).putExtra("flag", 2));
        }

        /**
         * Shows either the empty state or the list. An empty payRecord hides the list; otherwise a
         * new RecordListAdapter is built over payRecord on each call, so the list reflects its
         * current contents.
         */
        public void refresh()
        {
            if (payRecord.size() == 0)
            {
                disPlayNoData();
                lvTest.setVisibility(View.GONE);
            }
            else
            {
                lllyNoData.setVisibility(View.GONE);
                lvTest.setVisibility(View.VISIBLE);
                if (!isFirst) {
                    lvTest.addHeaderView(View.inflate(self, R.layout.wdt_listview_normal_header, null));
                    lvTest.addFooterView(View.inflate(self, R.layout.wdt_list_footer, null));
                    isFirst = true;
                }
                RecordListAdapter adapter = new RecordListAdapter(self, 1, payRecord);
                lvTest.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        
        /**
         * Chooses the empty-state image, text and VIP button by page type; the layout itself is
         * made visible only when the activity-wide dataList, not this holder's list, is empty.
         */
        private void disPlayNoData(){
            if (dataList.size() == 0)
            {
                lllyNoData.setVisibility(View.VISIBLE);
            }
            if (type == 2)
            {
                imNoData.setImageResource(R.drawable.img_scheme_nothing);
                tvNoDataDes
                        .setText("您还没有购买过任何测评哦！\n科学测评，看看您的“脑洞”有多大吧！");
                btnViewVip.setVisibility(View.GONE);
            }
            else if (type == 1)
            {
                imNoData.setImageResource(R.drawable.img_vip_nothing);
                tvNoDataDes.setText("您还没有购买过会员哦！\n成为会员，享受更多特权！");
                btnViewVip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tab clicks only move the pager; when the item changes, onPageSelected loads the page, so
     * this handler loads nothing itself.
     */
    @OnRadioGroupCheckedChange(R.id.rgPayRecord)
    public void onRadioGroupCheckedChangePayRecord(RadioGroup group,
            int checkedId)
    {
        switch (checkedId)
        {
            case R.id.rbTest:
                vpPayRecord.setCurrentItem(0);
                break;
            case R.id.rbVip:
                vpPayRecord.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onBack(View view)
    {
        // Back closes the screen without setting a result.
        finish();
    }
}
