/*
 * Lists a user's training solutions so one can be chosen as the default, opened for editing, added
 * or deleted, and hands the updated plan back to the caller. The UserPlanResult from the launching
 * intent is the shared state: its details list is sorted, copied into solutionList for the
 * adapter, and kept in step by the add, delete and result handlers. Tapping a row's checkbox
 * changes the default and saves it to the server, and a long press deletes after a confirm dialog.
 * The add row opens SolutionAddActivity, whose result reopens the new solution in
 * TrainingPlanActivity. Back goes through onBack, which returns the plan with RESULT_OK.
 */
package com.fentera.androidapp.views.training;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.BaseDataAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.androidapp.views.ucenter.VIPUpgradeActivity;
import com.fentera.androidapp.widget.LoadingDialog;
import com.fentera.api.AsyncRequestCallback;
import com.fentera.api.json.BaseJson;
import com.fentera.api.json.training.TrainingSolution;
import com.fentera.api.json.training.UserPlanResult;
import com.fentera.api.request.NewTrainingRequest;
import com.fentera.api.request.TrainingRequest;
import com.fentera.common.helper.ClickHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.fentera.po.Account;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeService;
import com.fentera.service.AuthorizeServiceImpl;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditTrianingPlanActivity extends BaseActivity {
    private List<CheckBox> _checkBoxList = new ArrayList<>();
    private LayoutInflater _inflater;
    private Dialog _addDialog;
    private Dialog _deleteDialog;
    private Context _self;
    /**
     * Id of the user whose plan is edited, or -1 when the intent has no "targetId". It goes with
     * each server request and is passed on to the add and edit screens.
     */
    private int _targetId;
    private RelativeLayout rllySelfAdd;
    /**
     * Created only in init, so it exists only when the plan has a current solution.
     */
    private SolutionAdapter adapter;
    TrainingRequest request;
    private TrainingSolution currentSolution;
    private AuthorizeService _authorizeService;
    private UserPlanResult userPlan;
    /**
     * Copy of the plan's sorted details that the adapter shows until setData points it at the
     * plan's own list after a child screen returns.
     */
    List<TrainingSolution> solutionList = new ArrayList<TrainingSolution>();

    @ViewInject(R.id.lvPlanList)
    private  ListView lvPlanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemBarHelper.initSystemBar(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_training_plan);
        _self = this;
        ViewUtils.inject(this);
        _inflater = LayoutInflater.from(this);
        request = new TrainingRequest(this);
        _authorizeService = AuthorizeServiceImpl.getInstance(this);

        // The plan is this screen's working state, and the changes made to it are what onBack
        // returns.
        userPlan = (UserPlanResult)getIntent().getSerializableExtra("userPlan");
        _targetId = getIntent().getIntExtra("targetId", -1);

        // The list is built only when a current solution exists, because each row compares its
        // item with it to set the checkbox.
        currentSolution = userPlan.getCurrentSolution();
        if(currentSolution != null){
            init();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Puts the solution from the new intent at the top of both lists. Both are updated because
        // the adapter shows solutionList at first but the plan's own details list after setData.
        TrainingSolution solution = (TrainingSolution)intent.getSerializableExtra("newPlan");
        solutionList.add(0,solution);
        userPlan.getDetails().add(0,solution);
        adapter.notifyDataSetChanged();
    }

    private void init(){
        if(this.userPlan != null){
            // Sorting is done in place on the plan's list before the copy, so the plan returned by
            // onBack has the same order as the screen.
            this.sort(this.userPlan.getDetails());
            solutionList.addAll(this.userPlan.getDetails());
            adapter = new SolutionAdapter(this, solutionList);
            // Header and footer are added before setAdapter, as older ListView versions require;
            // getView positions do not count them.
            lvPlanList.addHeaderView(View.inflate(this, R.layout.wdt_listview_normal_header, null));
            lvPlanList.addFooterView(View.inflate(this, R.layout.wdt_list_footer, null));
            lvPlanList.setAdapter(adapter);
        }
    }

    private void sort(List<TrainingSolution> details) {

        Collections.sort(details, new Comparator<TrainingSolution>() {
            @Override
            public int compare(TrainingSolution lhs, TrainingSolution rhs) {
                // Key sorted from largest to smallest: type-2 solutions count as level 0, so their
                // key is just the id; other types get minus level times 10000 plus id. Example:
                // type 2 id 5 gives 5, level 1 id 3 gives -9997, level 2 id 4 gives -19996, so
                // they appear in that order. Within one level, higher ids come first. The level
                // bands stay apart only while ids are below 10000.
                int l = -(lhs.getType() == 2 ? 0 : lhs.getLevel()) * 10000 + lhs.getId();
                int r = -(rhs.getType() == 2 ? 0 : rhs.getLevel()) * 10000 + rhs.getId();
                // r - l puts the larger key first.
                return r - l;
            }
        });
    }

    /**
     * Sends the plan's default solution id and config to the server behind a loading dialog, which
     * each callback dismisses. The caller has already changed the default locally, so a failure
     * shows an alert with the code and message and leaves the new choice in place.
     */
    private void savePlan() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UserAuth userAuth = AuthorizeServiceImpl.getInstance(this).getUserAuth();
        request.updatePlan(userAuth.getUserToken(),userAuth.getUserId(),this._targetId,1,0,this.userPlan.getDefaultDetailId(),this.userPlan.getConfig(),new AsyncRequestCallback<BaseJson>() {

            @Override
            public void onSuccess(BaseJson result) {
                dialog.dismiss();
                Log.v("保存训练方案", "训练方案选择保存成功。");
            }

            @Override
            public void onError(Integer code, String result) {
                dialog.dismiss();
                Log.e("保存训练方案", "训练方案选择保存失败。");
                alert(String.valueOf(code), result);
            }
        });
    }

    /**
     * Shows a confirm dialog for one solution; onItemLongClick has already refused system and
     * current solutions. The solution leaves the plan and solutionList only after the server
     * confirms the delete. On error both lists are left as they were and the message appears in a
     * toast.
     */
    private void deleteSoluton(final TrainingSolution trainingSolution) {
        View view = this.getLayoutInflater().inflate(R.layout.dialog_delete_plan, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        Button btnSure = (Button) view.findViewById(R.id.btnSure);
        Button btnCacel = (Button) view.findViewById(R.id.btnCacel);
        tvTitle.setText("是否删除" + trainingSolution.getName() + "方案");
        // The listeners read _deleteDialog when clicked, so assigning the field further down,
        // before show, is enough.
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewTrainingRequest request = new NewTrainingRequest(_self);
                request.deleteSoluton("delete_request", _authorizeService.getUserAuth().getUserToken(), _authorizeService.getUserAuth().getUserId(), _targetId, trainingSolution.getId(), new AsyncRequestCallback<BaseJson>() {
                    @Override
                    public void onSuccess(BaseJson result) {
                        userPlan.getDetails().remove(trainingSolution);
                        solutionList.remove(trainingSolution);
                        adapter.notifyDataSetChanged();
                        _deleteDialog.dismiss();
                        Toast.makeText(_self, "删除成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Integer code, String result) {
                        _deleteDialog.dismiss();
                        Toast.makeText(_self, "删除失败:" + result, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        btnCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _deleteDialog.dismiss();
            }
        });
        // Each call replaces _deleteDialog, so the buttons close the dialog shown last.
        _deleteDialog = new Dialog(this, R.style.TransparentDialog);
        // Full-screen content in a transparent style, centered, and closed by a tap outside.
        _deleteDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = _deleteDialog.getWindow();
        window.setWindowAnimations(R.style.admian_dialog_animstyle);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.CENTER;
        _deleteDialog.onWindowAttributesChanged(attr);
        _deleteDialog.setCanceledOnTouchOutside(true);
        _deleteDialog.show();

    }

    @OnClick(R.id.rllySelfAdd)
    public void addSolutoin(View view){
        // The launch is skipped when ClickHelper reports a fast click.
        if (!ClickHelper.isFastClick()) {
            Account account = this._authorizeService.getAccount();
            Intent addIntent = new Intent(EditTrianingPlanActivity.this, SolutionAddActivity.class);
            // The add screen gets the current solution and the target id under "userId"; its
            // result comes back to onActivityResult with RequestNewSolution.
            addIntent.putExtra("solution", userPlan.getCurrentSolution());
            addIntent.putExtra("userId",_targetId);
            startActivityForResult(addIntent, RequestNewSolution);
        }
    }

    /**
     * Request code that tells an add result apart from an edit (50002) or VIP upgrade (10002)
     * result in onActivityResult.
     */
    final int RequestNewSolution = 50001;

    /**
     * Opens TrainingPlanActivity only for a user-made solution (type 2) whose level the account
     * reaches; other solutions do nothing on tap. The solution must be in the plan's details. The
     * whole plan and the target id go along, and the edited plan returns with RequestEditSolution.
     */
    private void editSolution(int solutionId) {
        TrainingSolution tempSolution = this.getSolution(solutionId);
        // 您的等级大于或等于解锁等级时
        Account account = this._authorizeService.getAccount();
        if(account.getLevel() >= tempSolution.getLevel() && tempSolution.getType() == 2) {
            Intent intent = new Intent(_self, TrainingPlanActivity.class);
            intent.putExtra("solutionId", tempSolution.getId());
            intent.putExtra("userPlan", userPlan);
            intent.putExtra("targetId", this._targetId);
            intent.putExtra("kind", 2);
            startActivityForResult(intent, RequestEditSolution);
        }
    }

    final int RequestEditSolution = 50002;

    @Override
    public void onBackPressed() {   // the Back key returns the saved plan too
        onBack(null);
    }

    @Override
    public void onBack(View view) {
        try {
            Intent intent = new Intent();
            intent.putExtra("userPlan", this.userPlan);
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RequestNewSolution) {
            if(resultCode == Activity.RESULT_OK) {
                // An add result replaces the whole plan, re-sorts it, points the adapter at the
                // plan's details, then opens the new solution for editing. solutionId is 0 when
                // the extra is missing.
                userPlan = (UserPlanResult)data.getSerializableExtra("userPlan");

                Integer solutionId = data.getIntExtra("solutionId", 0);

                this.sort(this.userPlan.getDetails());

                this.adapter.setData(userPlan.getDetails());
                this.adapter.notifyDataSetChanged();

                this.editSolution(solutionId);
            }
        } else if(requestCode == RequestEditSolution) {
            // Only a successful edit returns data. A cancelled edit delivers null data, so it is
            // skipped here.
            if(resultCode == Activity.RESULT_OK) {
                // An edit result also replaces and re-sorts the plan but opens nothing further.
                userPlan = (UserPlanResult)data.getSerializableExtra("userPlan");

                Integer solutionId = data.getIntExtra("solutionId", 0);

                this.sort(this.userPlan.getDetails());

                this.adapter.setData(userPlan.getDetails());
                this.adapter.notifyDataSetChanged();
            }

        }
        // After the VIP screen reports success the rows are redrawn, so refresh reads the account
        // level again and may swap unlock buttons for checkboxes.
        if (resultCode == Activity.RESULT_OK && requestCode ==10002){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search of the plan's details by id; returns null when no solution matches.
     */
    private TrainingSolution getSolution(int solutionId){
        for(TrainingSolution plan : userPlan.getDetails()) {
            if(plan.getId() == solutionId) return plan;
        }
        return null;
    }

    /**
     * Binds solutions to rows; each row's holder reads the activity's current solution, plan and
     * account directly.
     */
    public class SolutionAdapter extends BaseDataAdapter<TrainingSolution> {
        private final Context context;
        private LayoutInflater inflate;
        public SolutionAdapter(Context context, List<TrainingSolution> cacheList) {
            super(cacheList);
            this.context = context;
            this.inflate = LayoutInflater.from(this.context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                convertView = inflate.inflate(R.layout.trianing_plan_edit_item,null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every call because a recycled holder still carries the previous row's
            // position and item.
            holder.position = position;
            holder.item = (TrainingSolution)getItem(position);
            holder.refresh();
            return convertView;
        }

        /**
         * Swaps the list reference without notifying; callers must call notifyDataSetChanged
         * afterwards, as onActivityResult does.
         */
        public void setData(List<TrainingSolution> data) {
            this.dataList = data;
        }

        public class ViewHolder {
            public TrainingSolution item;
            public int position;

            @ViewInject(R.id.imIcon)
            public ImageView imIcon;

            @ViewInject(R.id.btnUnlock)
            public Button btnUnlock;



            @ViewInject(R.id.rllyItem)
            public RelativeLayout rllyItem;

            @ViewInject(R.id.tvPlanName)
            public TextView tvPlanName;

            @ViewInject(R.id.cbChoice)
            public CheckBox cbChoice;

            @OnClick(R.id.cbChoice)
            public void onChoiceClick(View view) {

                // Only a change of default is saved: the plan's default id is set, currentSolution
                // is read again from the plan, and savePlan sends it. The list is redrawn either
                // way, so tapping the checked box, which unchecks it, is set back to checked by
                // refresh.
                if(currentSolution.getId() != item.getId()){
                    userPlan.setDefaultDetailId(item.getId());
                    currentSolution = userPlan.getCurrentSolution();
                    savePlan();
                }
                adapter.notifyDataSetChanged();
            }

            @ViewInject(R.id.ivBorderLine)
            public ImageView ivBorderLine;

            @ViewInject(R.id.tvPlanDes)
            public TextView tvPlanDes;

            @OnClick(R.id.btnUnlock)
            public void onUnlockClick(View view){
                // The upgrade result returns with request code 10002, which onActivityResult uses
                // to redraw the rows.
                Intent intent = new Intent(EditTrianingPlanActivity.this,VIPUpgradeActivity.class);
                startActivityForResult(intent,10002);
            }

            @OnClick(R.id.rllyItem)
            public void onItemClick(View view) {
                // Goes through editSolution, which opens only unlocked type-2 solutions.
                editSolution(item.getId());
            }

            @OnLongClick(R.id.rllyItem)
            public boolean onItemLongClick(View view){
                // Types 1 and 3 count as system solutions and are refused, as is the current
                // solution; anything else goes to the confirm dialog. Returning true consumes the
                // long press so a click is not also fired.
                if (item.getType() == 1 || item.getType() == 3){
                    new UAlertDialog(context).setMessage("您不能删除系统方案！").show();
                }else {
                    if (item.getId() == currentSolution.getId()){
                        new UAlertDialog(context).setMessage("当前方案不能删除！").show();
                    }else {
                        deleteSoluton(item);
                    }
                }
                return true;
            }
            public void refresh() {
                // A new BitmapUtils is made on each bind to load the icon into the row.
                BitmapUtils bitmapUtil = new BitmapUtils(context);
                bitmapUtil.display(imIcon,item.getIcon());

                tvPlanName.setText(item.getName());

                tvPlanDes.setText(item.getDescription());
                // Unlocked rows (account level at least the solution level) show the checkbox, and
                // non-type-2 solutions then show the unlocked text in place of the description.
                // Locked rows show the unlock button; for levels 2 and 3 the description becomes
                // the member tier that gets the solution free, and other levels keep their
                // description.
                Account account = _authorizeService.getAccount();
                //? 如果等级大于方案等级
                if(account.getLevel() >= item.getLevel()) {
                    cbChoice.setVisibility(View.VISIBLE);

                    btnUnlock.setVisibility(View.GONE);

                    if(!(item.getType() == 2)){
                        tvPlanDes.setText("已解锁");
                    }

                } else {
                    // 为未解锁
                    cbChoice.setVisibility(View.GONE);
                    btnUnlock.setVisibility(View.VISIBLE);
                    if(item.getLevel() == 2){
                        tvPlanDes.setText("钻石会员免费");
                    }else if(item.getLevel() == 3){
                        tvPlanDes.setText("皇冠会员免费");
                    }
                }
                // Set on every bind, since a recycled row keeps its previous checked state.
                if(currentSolution.getId() == item.getId()) {
                    cbChoice.setChecked(true);
                } else {
                    cbChoice.setChecked(false);
                }

                // The divider is hidden on the last row only: with 4 items, position 3 hides it.
                // dataList is whichever list the adapter holds at the time.
                ivBorderLine.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

}
