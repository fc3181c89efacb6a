/*
 * Shows a family group's members as a horizontal strip, with one ViewPager page per member, and
 * fills each page with that member's stats fetched from the server. Three structures are kept
 * aligned by index: meberList holds the members, with the current user moved first and a
 * placeholder add entry last; pageViewList holds one page per real member; and loadMap flags which
 * page indexes already hold bound data. Pages load lazily: getData fetches data for an index,
 * bindDataPager fills that page and draws its line and pie charts, and onPageSelected fetches only
 * pages not yet loaded. Broadcasts and activity results for adding, removing or editing members
 * rebuild the strip and adjust the pages and flags.
 */
package com.fentera.androidapp.views.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.home.HomePageAdapter;
import com.fentera.androidapp.adapter.ucenter.MemberHorizonListViewAdapter;
import com.fentera.androidapp.views.HomeActivity;
import com.fentera.androidapp.views.dialogs.TipsDialog;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.pay.PayActivity;
import com.fentera.androidapp.views.test.TestReportListActivtiy;
import com.fentera.androidapp.views.training.TrainingPlanActivity;
import com.fentera.androidapp.views.ucenter.DevelopmentHistoryActivity;
import com.fentera.androidapp.views.ucenter.GroupUserAddActivity;
import com.fentera.androidapp.views.ucenter.ProfileActivity;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.androidapp.widget.HorizontalListView;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.pay.PayOrderResultJson;
import com.fentera.api.json.training.Ability;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.json.user.AblityPie;
import com.fentera.api.json.user.MeCenter;
import com.fentera.api.json.user.MeCenterJson;
import com.fentera.api.request.OrderRequest;
import com.fentera.api.request.UserRequest;
import com.fentera.common.helper.AblityHelper;
import com.fentera.common.helper.PhoneManager;
import com.fentera.common.util.DensityUtil;
import com.fentera.po.Account;
import com.fentera.po.User;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UCenterFragment extends BaseFragment
{

    //成员添加
    private final int ADD_MEMBER = 10003;
    //用户信息
    private final int USER_INFO = 10001;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the returning screens
     * apart by these values, so each one must differ from the others.
     */
    private final int TRAING_PLAN = 10002;
    private final int ACTION_EDIT_AVATAR = 10020;
    private final int BUY_MEMBER = 10021;
    /**
     * Static flag checked by refresh, which does nothing while it is true; the DELETE_MEMBER
     * broadcast sets it back to false after rebuilding the pages.
     */
    public static boolean deleteMember = false;
    //数据池
    private List<User> meberList = new ArrayList<>();
    private List<Ability> abilityList;
    //页卡
    private List<View> pageViewList = new ArrayList<>();
    //页卡adapter
    private HomePageAdapter pageAdapter;
    //成员列表
    private MemberHorizonListViewAdapter horizonListViewAdapter;
    //是否初次加载
    private boolean isFirstLoading;
    //当前Fragment的index
    private int currentIndex = 0;
    //已载入数据的map
    private Map<Integer, Boolean> loadMap = new HashMap<>();
    private HorizontalListView hlvMember;
    private ViewPager vpUcenter;
    private AuthorizeService authorizeService;
    private LayoutInflater layoutInflater;
    private Map<Integer, String> dataMap = new HashMap<>();

    public UCenterFragment() {
        super(R.layout.ucenter_main_fragment);
    }
    /**
     * Registered in onCreateView for three actions and unregistered in onDestroyView, so it only
     * runs while the views and adapters exist.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Actions are compared as exact strings; these are the same three strings as the
            // filters registered in onCreateView.
            if (action.equals("UPDATE_SETTING")) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                // Puts the account name in the host's title; the cast assumes the fragment sits
                // inside HomeActivity.
                homeActivity.setFragmentTitle(AuthorizeServiceImpl.getInstance(context).getAccount().getName());
            } else if (action.equals("DELETE_MEMBER")) {
                //删除成员动作
                loadMember();
                // One page is dropped (the one at currentIndex, which the family group's kick need
                // not have shown; the pages are alike until loaded) and every loaded flag is cleared,
                // so after the jump to page 0 each page is fetched again the first time it is shown;
                // page 0 is fetched at once if the pager already stands on it (no page is selected).
                pageViewList.remove(currentIndex);
                pageAdapter.setCurUpdatePager(currentIndex);
                pageAdapter.notifyDataSetChanged();
                loadMap.clear();
                currentIndex = 0;
                if (vpUcenter.getCurrentItem() == currentIndex) getData(currentIndex, 0);
                vpUcenter.setCurrentItem(currentIndex);
                deleteMember = false;

            } else if (action.equals("ADD_MEMBER")) {
                //添加成员动作
                loadMember();
                // Appends a blank page at the end for the new member.
                pageViewList.add(layoutInflater.inflate(R.layout.ucenter_view_page, null));
                pageAdapter.notifyDataSetChanged();
                // The new page's index is the page count minus one; for example, three pages plus
                // the new one gives index 3, flagged unloaded so it is fetched the first time the
                // pager lands on it.
                loadMap.put(pageViewList.size() - 1, false);
            }

        }
    };


    @Override
    public void refresh() {

        // isFirstLoading becomes true only at the end of onCreateView, so refresh does nothing
        // before the views and adapters exist; it also does nothing while deleteMember is true.
        if (isFirstLoading && !deleteMember) {
            loadMember();
            currentIndex = 0;
            // Clearing every flag makes each other page fetch again when it is next selected; page
            // 0 is requested directly below.
            loadMap.clear();
            vpUcenter.setCurrentItem(currentIndex);
            getData(currentIndex, 0);
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.setVipIcon();
        }

    }

    @Override
    public String getFragmentTitle(Context context) {
        // Falls back to a fixed group label when the account name is null or empty.
        String name = AuthorizeServiceImpl.getInstance(getActivity()).getAccount().getName();
        if (name == null || name.equals("")) {
            name = "我的家庭组";
        }
        return name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in a fixed order: bindView finds the strip and the pager, bindAdapter
        // needs both, loadMember needs the strip adapter, and the first fetch in loadPager reads
        // meberList, so loadMember must come before it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        authorizeService = AuthorizeServiceImpl.getInstance(getActivity());
        layoutInflater = inflater;
        bindView(view);
        bindAdapter();
        this.abilityList = AblityHelper.getInstace(getActivity()).getAbilityList();
        loadMember();
        loadPager();
        // One receiver instance is registered under three separate filters; the single
        // unregisterReceiver call in onDestroyView removes all three registrations.
        IntentFilter intentFilter = new IntentFilter(
                "ADD_MEMBER");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter("DELETE_MEMBER");
        getActivity().registerReceiver(broadcastReceiver, intentFilter2);
        IntentFilter intentFilter3 = new IntentFilter("UPDATE_SETTING");
        getActivity().registerReceiver(broadcastReceiver, intentFilter3);
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.setVipIcon();
        homeActivity.setSettingBackground();
        // Set last so refresh cannot run against half-built views; nothing in this class sets it
        // back to false.
        isFirstLoading = true;
        return view;
    }

    private void bindView(View view) {

        hlvMember = (HorizontalListView) view.findViewById(R.id.hlvMember);
        vpUcenter = (ViewPager) view.findViewById(R.id.vpUcenter);
        // Taps on a member move the pager, and page swipes move the strip's selection, which keeps
        // both on the same index.
        hlvMember.setOnItemClickListener(onItemClickListener);
        vpUcenter.setOnPageChangeListener(onPageChangeListener);
    }

    private void bindAdapter() {
        // Both adapters are given the same list objects that loadMember and the page handlers
        // later clear and refill in place before calling notifyDataSetChanged.
        this.horizonListViewAdapter = new MemberHorizonListViewAdapter(getActivity(), 1, meberList);
        hlvMember.setAdapter(horizonListViewAdapter);
        this.pageAdapter = new HomePageAdapter(pageViewList);
        vpUcenter.setAdapter(pageAdapter);
    }

    private void loadMember() {

        // The list is rebuilt in place: cleared, refilled from the stored members, sorted, and
        // then given the placeholder, so the placeholder is always the last entry.
        meberList.clear();
        meberList.addAll(authorizeService.getMemberList());
        sortMember();
        //末尾添加占位的无效用户，作为添加成员的入口
        User user = new User();
        // Id -1 marks the placeholder entry; a tap on the last position goes to addAccountMember
        // instead of the pager.
        user.setId(-1);
        meberList.add(user);
        // The strip is 60dp wide per entry, placeholder included; for example, three members give
        // four entries, which is 240dp converted to pixels.
        hlvMember.getLayoutParams().width = DensityUtil.dip2px(getActivity(), 60) * meberList.size();
        // The selection resets to the first entry on every rebuild, whatever page the pager is
        // showing.
        horizonListViewAdapter.setSelectedPosition(0);
        horizonListViewAdapter.notifyDataSetChanged();

    }

    private void sortMember() {

        // This runs before the placeholder is added, so the size is the real member count, and a
        // single member needs no reordering.
        if (meberList.size() != 1) {

            User user = AuthorizeServiceImpl.getInstance(getActivity()).getCurrentUser();

            // Moves the current user to the front and keeps the others in their stored order; for
            // example, [A, B, C] with current user B becomes [B, A, C]. If no id matches, the
            // order stays as it was.
            User tempUser = null;
            List<User> temp = new ArrayList<>();
            for (int i = 0; i < meberList.size(); i++) {
                User _user = meberList.get(i);
                // Ids are compared with equals, so members match by value.
                if (_user.getId().equals(user.getId())) {
                    tempUser = _user;
                } else {
                    temp.add(_user);
                }
            }
            meberList.clear();

            if (tempUser != null) {
                meberList.add(tempUser);
            }

            meberList.addAll(temp);
        }

    }

    /**
     * 加载ViewPager
     */
    private void loadPager() {

        currentIndex = 0;
        loadMap.clear();
        // One page is appended per stored member, not counting the placeholder, so page i lines up
        // with meberList entry i after sorting.
        for (int i = 0; i < authorizeService.getMemberList().size(); i++) {
            View view = layoutInflater.inflate(R.layout.ucenter_view_page, null);
            loadMap.put(i, false);
            pageViewList.add(view);
        }
        // currentIndex was just set to 0, so page 0 is fetched here every time; later pages wait
        // for onPageSelected.
        if (currentIndex == 0) {
            getData(currentIndex, 0);
        }
        pageAdapter.notifyDataSetChanged();

    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The last position is the placeholder; for example, with three members the strip has
            // four entries and position 3 opens the add flow.
            hlvMember.setSelection(position);
            if (position == meberList.size() - 1) {
                addAccountMember();
            } else {
                // Moving the pager fires onPageSelected when the page changes, and that fetches
                // the page if it is not yet flagged as loaded.
                vpUcenter.setCurrentItem(position);
                horizonListViewAdapter.setSelectedPosition(position);
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Keeps currentIndex in step with the pager; the click handlers and onActivityResult
            // use it to pick the member and the page.
            currentIndex = i;
            horizonListViewAdapter.setSelectedPosition(currentIndex);
            // A missing key and a false flag both trigger a fetch; flags turn true only after a
            // successful response, so a failed page is tried again on its next visit.
            if (!loadMap.containsKey(currentIndex) || !loadMap.get(currentIndex)) {
                getData(currentIndex, 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * 添加成员
     */
    private void addAccountMember() {
        User user = AuthorizeServiceImpl.getInstance(getActivity()).getCurrentUser();

        // Only a user whose admin value equals 1 may add members; anyone else gets a message
        // instead.
        if (!user.getIsAdmin().equals(1)) {
            new UAlertDialog(getActivity()).setMessage("请联系管理员").show();
        } else {
            // Excludes the placeholder; for example, four entries in the strip mean three members,
            // and that count is compared with the account's member limit.
            int size = meberList.size() - 1;
            Account account = authorizeService.getAccount();
            if (size >= account.getMaxMember()) {
                //到达上限,显示升级或者补充人数
                if (account.getLevel() < 3) {
                    String message = "成员已达上限，升级会员可创建更多成员，是否升级？";
                    TipsDialog tipsDialog = new TipsDialog(getActivity(), message, new TipsDialog.OnButtnClickListener() {
                        @Override
                        public void onClickSure() {
                            startActivity(new Intent(getActivity(), VIPUpgradeActivity.class));
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    tipsDialog.show();
                } else {
                    String message = "您已是皇冠会员，成员已达上限，是否购买人数？";
                    TipsDialog tipsDialog = new TipsDialog(getActivity(), message, new TipsDialog.OnButtnClickListener() {
                        @Override
                        public void onClickSure() {
                            getOrderNumber();
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    tipsDialog.show();
                }
            } else {
                // Below the limit the add screen opens; its OK result appends a page in
                // onActivityResult.
                Intent intent = new Intent(getActivity(), GroupUserAddActivity.class);
                startActivityForResult(intent, ADD_MEMBER);
            }
        }
    }

    private final int PAY_TYPE = 21;
    private final int PROCUCT_TYPE = 3;
    private final int CLIENT = 31;
    private final int CHANNEL = 0;

    private void getOrderNumber() {
        // The progress dialog is dismissed in both callbacks, so it closes whether the order
        // request succeeds or fails.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在生成订单");
        progressDialog.show();
        UserAuth userAuth = AuthorizeServiceImpl.getInstance(getActivity()).getUserAuth();

        // Sends the fixed constants above along with the user's token, the user's id and the
        // phone's subscriber id.
        OrderRequest.getInstance(getActivity()).getOrderNumber(userAuth.getUserToken(), userAuth.getUserId(), CLIENT, PAY_TYPE, PROCUCT_TYPE, 1, 1, CHANNEL, PhoneManager.getInstace(getActivity()).getSubscriberId(),
                new AsyncRequestCallback<PayOrderResultJson>() {
                    @Override
                    public void onSuccess(PayOrderResultJson obj) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getActivity(), PayActivity.class);
                        // productType 3 is the same value as PROCUCT_TYPE; the order result goes
                        // along as the payOrder extra.
                        intent.putExtra("productType", 3);
                        intent.putExtra("payOrder", obj.getResult());
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Integer code, String msg) {
                        progressDialog.dismiss();
                        new UAlertDialog(getActivity()).setMessage(msg).show();
                    }
                });
    }

    private void bindDataPager(View view,MeCenter meCenter) {

        // Every widget is looked up inside the given page view, not the fragment's root, so each
        // page shows only its own member's data; all the clickable areas share onClickListener,
        // which acts on the member at currentIndex.
        RelativeLayout rllyProfile = (RelativeLayout) view.findViewById(R.id.rllyProfile);
        TextView tvNick = (TextView) view.findViewById(R.id.tvNick);
        TextView tvGrade = (TextView) view.findViewById(R.id.tvGrade);
        TextView tvScore = (TextView) view.findViewById(R.id.tvScore);

        RadioGroup rgLineChart = (RadioGroup) view.findViewById(R.id.rgLineChart);
        LineChart myLineChart = (LineChart) view.findViewById(R.id.myLineChart);

        //pieChart

        PieChart pieChartScore = (PieChart) view.findViewById(R.id.pieChartScore);
        TextView tvTraingScore = (TextView) view.findViewById(R.id.tvTraingScore);
        PieChart pieChartTime  = (PieChart) view.findViewById(R.id.pieChartTime);
        TextView tvTraingTime  = (TextView) view.findViewById(R.id.tvTraingTime);
        LinearLayout lllyPlan = (LinearLayout) view.findViewById(R.id.lllyPlan);
        TextView tvPlan = (TextView) view.findViewById(R.id.tvPlan);
        LinearLayout lllyReport = (LinearLayout) view.findViewById(R.id.lllyReport);
        ImageView imPassFlag = (ImageView) view.findViewById(R.id.imPassFlag);
        LinearLayout lllyTraing= (LinearLayout) view.findViewById(R.id.lllyTraing);
        LinearLayout lllyProf = (LinearLayout)view.findViewById(R.id.lllyProf);
        rllyProfile.setOnClickListener(onClickListener);
        tvNick.setText(meCenter.getNickName());
        tvGrade.setText(meCenter.getBestEvalScore() + "");
        tvScore.setText(meCenter.getTotalTrainingScore() + "");
        // Each check change requests the current page again with a new style, and the response
        // rebinds the whole page, both chart types included.
        rgLineChart.setOnCheckedChangeListener(onCheckedChangeListener);
        refreshLineChart(myLineChart,meCenter);


        refreshPieChart(pieChartScore,pieChartTime,meCenter);



        tvTraingScore.setText(meCenter.getTotalTrainingScore() + "");
        tvTraingTime.setText(meCenter.getTotalTrainingTime() + "");
        lllyPlan.setOnClickListener(onClickListener);
        tvPlan.setText(meCenter.getDetailName());
        lllyReport.setOnClickListener(onClickListener);
        lllyTraing.setOnClickListener(onClickListener);
        //没有通过pass关时不展示PASS标识
        if(meCenter.getPassMission() == 0 && meCenter.getPassLimitless() == 0){
            imPassFlag.setVisibility(View.GONE);
        }else {
            imPassFlag.setVisibility(View.VISIBLE);
        }

        lllyProf.setOnClickListener(onClickListener);

    }


    /**
     * 刷新折线图
     */
    private void refreshLineChart(LineChart lineChart,MeCenter meCenter){
        // One label per curve point, numbered from 1; for example, a curve of five scores gives
        // the labels 1 to 5.
        ArrayList<String> xVals = new ArrayList<>();
        for(int i =0; i < meCenter.getTrainingScoreCurve().size(); i++){
            xVals.add((i+1)+"");
        }
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Starts at 10000, so the left axis never tops out below getMaxValue(10000) = 10010, even
        // for small scores; only a larger score raises it.
        float maxScroe = 10000;
        for(int i = 0; i < meCenter.getTrainingScoreCurve().size();i++){
            float score = meCenter.getTrainingScoreCurve().get(i);
            if(score > maxScroe){
                maxScroe = score;
            }
            // Each entry holds the score, with its position in the curve as the x index.
            Entry entry = new Entry(score, i);
            yVals1.add(entry);
        }

        LineDataSet set1 = new LineDataSet(yVals1, "新增积分");
        set1.setLineWidth(1.75f);
        set1.setCircleSize(2f);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setHighLightColor(Color.WHITE);
        set1.setDrawCircles(true);
        set1.setDrawCubic(true);
        // Point values, x labels and right-axis labels are drawn in transparent colors, so only
        // the line, the circles and the left-axis labels are visible.
        set1.setValueTextColor(Color.TRANSPARENT);
        set1.setCubicIntensity(0.1f);
        set1.setDrawFilled(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);

        LineData lineData = new LineData(xVals,dataSets);
        lineChart.setDrawBorders(false);
        lineChart.setPinchZoom(false);
        // Touch, drag, scaling and pinch zoom are all turned off, so the chart only displays data.
        lineChart.setTouchEnabled(false);
        lineChart.setGridBackgroundColor(0);
        lineChart.setClickable(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setDescription("");
        lineChart.animateXY(1500, 1500);
        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.WHITE);
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setSpaceBetweenLabels(1);
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setTextColor(Color.WHITE);
        // The left axis ceiling comes from getMaxValue; for example, a top score of 12345 gives
        // 12355.
        yAxis.setAxisMaxValue(getMaxValue(maxScroe));
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setTextColor(Color.TRANSPARENT);
        // The right axis has a fixed ceiling of 200 and transparent labels.
        yAxisRight.setAxisMaxValue(200f);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(false);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }


    private float getMaxValue(float value){
        // Dividing by 10 as a float and multiplying back gives the value again, up to float
        // rounding, so the result is about the value plus 10; for example, 10000 gives 10010.
        float tmp = value/10;
        return tmp*10+10;

    }
    /**
     *刷新饼状图
     */
    private void refreshPieChart(PieChart pieChartScore,PieChart pieChartTime, MeCenter meCenter){

        // The two flags record whether any ability has a non-zero share, one for the score pie and
        // one for the time pie.
        boolean hasScore = false;
        boolean hasTime = false;
        ArrayList<Entry> yVals1PieChart = new ArrayList<>();
        ArrayList<Entry> yVals1PieChartTime = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> scoreColors = new ArrayList<>();
        ArrayList<Integer> timeColors = new ArrayList<>();

        for(int i = 0; i < meCenter.getScoreAbilityPie().size();i++){
            AblityPie scorePie = meCenter.getScoreAbilityPie().get(i);
            // The time pie is read at the same index as the score pie, so its list must be at
            // least as long as the score list.
            AblityPie timePie = meCenter.getTimeAbilityPie().get(i);
            // Shares are scaled by 100; for example, 0.25 becomes a slice of 25.
            yVals1PieChart.add(new Entry(scorePie.getPercent()*100, i));
            yVals1PieChartTime.add(new Entry(timePie.getPercent()*100,i));
            if(scorePie.getPercent() != 0){
                hasScore= true;
            }
            if(timePie.getPercent() != 0 ){
                hasTime = true;
            }
            xVals.add(scorePie.getName());
            scoreColors.add(AblityHelper.getInstace(getActivity()).getAblityColor(scorePie.getName()));
            // Time slice colors are looked up by the score entry's name, so both lists are taken
            // to give the abilities in the same order.
            timeColors.add(AblityHelper.getInstace(getActivity()).getAblityColor(scorePie.getName()));
        }
        // If no share is non-zero, an empty list included, the pie is replaced by one full slice
        // of 100 in light gray, so the chart draws a gray disc instead of nothing.
        if(!hasScore) {
            yVals1PieChart.clear();
            yVals1PieChart.add(new Entry(100f,0));
            scoreColors.clear();
            scoreColors.add(getActivity().getResources().getColor(R.color.cl_lightest_gray));
        }
        if(!hasTime){
            yVals1PieChartTime.clear();
            yVals1PieChartTime.add(new Entry(100f,0));
            timeColors.clear();
            timeColors.add(getActivity().getResources().getColor(R.color.cl_lightest_gray));
        }

        PieDataSet dataSetScore = new PieDataSet(yVals1PieChart, "");
        dataSetScore.setSliceSpace(2f);
        dataSetScore.setSelectionShift(5f);
        dataSetScore.setValueTextColor(Color.TRANSPARENT);

        PieDataSet dataSetTime = new PieDataSet(yVals1PieChartTime,"");
        dataSetTime.setSliceSpace(2f);
        dataSetTime.setSelectionShift(5f);
        dataSetTime.setValueTextColor(Color.TRANSPARENT);
        dataSetScore.setColors(scoreColors);
        dataSetTime.setColors(timeColors);


        // Both pies use the ability names as their x values.
        PieData dataScore = new PieData(xVals,dataSetScore);
        // Values are formatted as percentages but drawn transparent, and the legends are turned
        // off below, so only the slice colors show.
        dataScore.setValueFormatter(new PercentFormatter());
        dataScore.setValueTextSize(11f);
        dataScore.setValueTextColor(Color.TRANSPARENT);

        PieData dataTime = new PieData(xVals,dataSetTime);
        dataTime.setValueFormatter(new PercentFormatter());
        dataTime.setValueTextSize(11f);
        dataTime.setValueTextColor(Color.TRANSPARENT);

        pieChartScore.setDescription("");
        Legend scoreLegend = pieChartScore.getLegend();
        scoreLegend.setEnabled(false);
        pieChartScore.setData(dataScore);
        pieChartScore.animateX(1500);
        pieChartScore.invalidate();


        pieChartTime.setDescription("");
        Legend timeLegend = pieChartTime.getLegend();
        timeLegend.setEnabled(false);
        pieChartTime.setData(dataTime);
        pieChartTime.animateX(1500);
        pieChartTime.invalidate();

    }

    /**
     * 跳转到用户信息页面
     */
    private void toProfileActivity() {

        // Opens the profile of the member on the selected page; the result comes back as
        // USER_INFO.
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("kind", 1);
        // currentIndex is used to index meberList here, which relies on page i and strip entry i
        // being the same member.
        intent.putExtra("targetId", meberList.get(currentIndex).getId());
        this.startActivityForResult(intent, USER_INFO);

    }

    /**
     * 跳转到训练计划页面
     */
    private void toPlanActivity() {
        // Passes the selected member's id, nickname and status; the OK result brings the chosen
        // plan back under TRAING_PLAN.
        Intent i = new Intent(getActivity(), TrainingPlanActivity.class);
        i.putExtra("kind", 1);
        i.putExtra("targetId", meberList.get(currentIndex).getId());
        i.putExtra("userName", meberList.get(currentIndex).getNickname());
        i.putExtra("status", meberList.get(currentIndex).getStatus());
        startActivityForResult(i, TRAING_PLAN);
    }

    /**
     * 跳转到评估列表
     */
    private void toReportListActivity(){
        // Unlike the other screens opened here, the report list gets no member extras.
        startActivity(new Intent(getActivity(), TestReportListActivtiy.class));
    }

    /**
     * 跳转到训练记录页面
     */
    private void toTraingActivity(){
        // Opened without asking for a result, so nothing on the page changes when it returns.
        Intent b = new Intent(getActivity(), DevelopmentHistoryActivity.class);
        b.putExtra("targetId",meberList.get(currentIndex).getId());
        b.putExtra("nick",meberList.get(currentIndex).getNickname());
        startActivity(b);
    }
    /**
     * 联网获取数据，加载
     *
     * @param index
     * @param style
     */
    private void getData(final int index, int style) {

        // A loading dialog covers each request and is dismissed in both callbacks.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        UserAuth userAuth = authorizeService.getUserAuth();
        final UserRequest userRequest = new UserRequest(getActivity());
        // index picks the member from meberList and is captured, so the reply is bound to the page
        // that was requested even if the user has swiped on; style comes from the period buttons,
        // and the default load uses 0.
        userRequest.getMeData(userAuth.getUserToken(), userAuth.getUserId(), meberList.get(index).getId(), style, new AsyncRequestCallback<MeCenterJson>() {
            @Override
            public void onSuccess(MeCenterJson obj) {
                loadingDialog.dismiss();
                bindDataPager(pageViewList.get(index), obj.getResult());
                // The flag is set only here, after binding, so an error leaves the page to be
                // fetched again on its next selection.
                loadMap.put(index, true);
            }

            @Override
            public void onError(Integer code, String msg) {
                loadingDialog.dismiss();
                // The server's message is shown as it is, and nothing is bound to the page.
                new UAlertDialog(getActivity()).setMessage(msg).show();
            }
        });

    }

    /**
     * RadioButton的切换监听
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the five period buttons, in order, to styles 0 to 4 and fetches the current
            // page again; any other id does nothing.
            switch (checkedId) {
                case R.id.rbWeek:
                    getData(currentIndex, 0);
                    break;
                case R.id.rbMonth:
                    getData(currentIndex, 1);
                    break;
                case R.id.rbQuater:
                    getData(currentIndex, 2);
                    break;
                case R.id.rbHalfYear:
                    getData(currentIndex, 3);
                    break;
                case R.id.rbYear:
                    getData(currentIndex, 4);
                    break;
            }
        }
    };

    /**
     * 点击事件
     */

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The profile header and the lllyProf area both open the profile; the profile, plan
            // and training branches use currentIndex to choose the member.
            int id = view.getId();
            switch (id) {
                case R.id.rllyProfile:
                    toProfileActivity();
                    break;
                case R.id.lllyPlan:
                    toPlanActivity();
                    break;
                case R.id.lllyReport:
                    toReportListActivity();
                    break;
                case R.id.lllyTraing:
                    toTraingActivity();
                    break;
                case R.id.lllyProf:
                    toProfileActivity();
                    break;
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TRAING_PLAN) {
                //训练计划页返回
                TextView tvPlan = (TextView) pageViewList.get(currentIndex).findViewById(R.id.tvPlan);
                // Only the plan label is updated, from the returned plan's default detail, without
                // fetching the page again.
                UserPlanResult userPlanResult = (UserPlanResult) data.getSerializableExtra("userPlan");
                tvPlan.setText(userPlanResult.getNameById(userPlanResult.getDefaultDetailId()));
            } else if (requestCode == USER_INFO) {
                //触发用户信息页返回
                String ACTION = data.getStringExtra("ACTION");
                // updateUserInfo changes only the nickname on the current page.
                if (ACTION.equals("updateUserInfo")) {
                    User user = (User) data.getSerializableExtra("user");
                    TextView tvNick = (TextView) pageViewList.get(currentIndex).findViewById(R.id.tvNick);
                    tvNick.setText(user.getNickname());

                } else if (ACTION.equals("kickMember")) {
                    // kickMember rebuilds the strip, drops the current page, clears every loaded
                    // flag and returns the pager to page 0.
                    loadMember();
                    pageViewList.remove(currentIndex);
                    pageAdapter.setCurUpdatePager(currentIndex);
                    pageAdapter.notifyDataSetChanged();
                    loadMap.clear();
                    currentIndex = 0;
                    vpUcenter.setCurrentItem(currentIndex);
                }
            } else if (requestCode == ADD_MEMBER) {
                //触发添加成员页返回
                loadMember();
                // Handled like the ADD_MEMBER broadcast: a blank page at the end, flagged unloaded
                // so it is fetched when first shown.
                pageViewList.add(layoutInflater.inflate(R.layout.ucenter_view_page, null));
                pageAdapter.notifyDataSetChanged();
                loadMap.put(pageViewList.size() - 1, false);
            } else if (requestCode == ACTION_EDIT_AVATAR) {
                // Only the member strip is rebuilt; the pages are left as they are.
                loadMember();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView, so the receiver stops touching views once
        // they are gone.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

}
