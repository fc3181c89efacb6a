/*
 * First step of making a training plan: every ability from AblityHelper becomes a row with a
 * checkbox, and all boxes start checked. Tapping a row toggles its box. Next collects the Ability
 * objects stored as checkbox tags and passes them, together with targetId and planName, to
 * PlanTrainingTwoActivity. An empty selection is rejected with an alert.
 */
package com.fentera.androidapp.views.authorize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.androidapp.views.dialogs.UAlertDialog;
import com.fentera.api.json.training.Ability;
import com.fentera.common.helper.AblityHelper;
import com.fentera.common.helper.ClickHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_plan_training_one)
public class PlanTrainingOneActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.lllyAblity)
    private LinearLayout lllyAblity;

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds one checkbox per ability, in abilityList order. Each box's tag is its Ability, and
     * getCheckedAbilityList reads the selection back from these tags.
     */
    private List<CheckBox> choicAblityList;
    private List<Ability> abilityList;// 所有能力值
    private String planName;

    /**
     * Stays -1 when the caller sent no "targetId" extra; the value is only passed on to the next
     * step.
     */
    private int targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.initSystemBar(this);
        ViewUtils.inject(this);
        context = this;
        layoutInflater = LayoutInflater.from(context);
        targetId = getIntent().getIntExtra("targetId", -1);
        planName = getIntent().getStringExtra("planName");
        // Must be loaded before init(), which builds one row per entry.
        abilityList = AblityHelper.getInstace(context).getAbilityList();
        choicAblityList = new ArrayList<CheckBox>();
        init();
    }

    private void init() {
        // Clears existing rows so the container shows only rows for the current abilityList.
        if (lllyAblity.getChildCount() != 0) {
            lllyAblity.removeAllViews();
        }
        for (int i = 0; i < abilityList.size(); i++) {
            Ability ability = abilityList.get(i);
            View v = layoutInflater.inflate(R.layout.ablity_check_item, null);
            RelativeLayout rlllyAblity = (RelativeLayout) v
                    .findViewById(R.id.rlllyAblity);
            TextView tvAblityName = (TextView) v.findViewById(R.id.tvAblityName);
            CheckBox cbAbility = (CheckBox) v.findViewById(R.id.cbAbility);
            // The row carries both the click listener and the Ability tag; onClick finds the row's
            // own checkbox through it.
            rlllyAblity.setOnClickListener(this);
            tvAblityName.setText(ability.getName());
            tvAblityName.setTextColor(getColor(ability.getName()));
            rlllyAblity.setTag(ability);
            // Every ability starts selected, so Next works without any change by the user.
            cbAbility.setChecked(true);
            cbAbility.setTag(ability);
            lllyAblity.addView(v);
            choicAblityList.add(cbAbility);
        }
    }

    /**
     * Four known ability names get their own colour resource. Any other name, including an
     * unexpected spelling, falls through to the cl_training_ability_zkl colour.
     */
    private int getColor(String ablityName) {
        return (ablityName.equals("记忆力")) ? getResources().getColor(
                R.color.cl_training_ability_jyl)
                : (ablityName.equals("注意力")) ? getResources().getColor(
                R.color.cl_training_ability_zyl) : (ablityName
                .equals("思维力")) ? getResources().getColor(
                R.color.cl_training_ability_swl) : (ablityName
                .equals("反应力")) ? getResources().getColor(
                R.color.cl_training_ability_fyl) : getResources()
                .getColor(R.color.cl_training_ability_zkl);
    }

    @OnClick(R.id.btnNext)
    public void onClickbtnNext(View v) {
        // Skips the whole handler when ClickHelper reports a fast click, so a double tap does not
        // start the next screen twice.
        if (!ClickHelper.isFastClick()) {
            if (getCheckedAbilityList().size() == 0) {
                new UAlertDialog(this).setMessage("请选择能力").show();
            } else {
                try {
                    ArrayList<Ability> abilityList = getCheckedAbilityList();
                    Intent intent = new Intent(context,
                            PlanTrainingTwoActivity.class);
                    intent.putExtra("targetId", targetId);
                    // The ArrayList is sent as a Serializable extra; PlanTrainingTwoActivity reads
                    // it back with getSerializableExtra under the same key.
                    intent.putExtra("abilityList", abilityList);
                    intent.putExtra("planName", planName);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns checked abilities in row order. The result is empty when nothing is checked, which
     * is the case onClickbtnNext rejects.
     */
    private ArrayList<Ability> getCheckedAbilityList() {
        ArrayList<Ability> abilityList = new ArrayList<Ability>();
        for (CheckBox checBox : choicAblityList) {
            if (checBox.isChecked()) {
                abilityList.add((Ability) checBox.getTag());
            }
        }
        return abilityList;
    }

    @Override
    public void onClick(View v) {
        Ability ability = (Ability) v.getTag();
        // v is the tapped row, so this lookup finds the checkbox inside that row; the check state
        // is then flipped.
        CheckBox cbAbility = (CheckBox) v.findViewById(R.id.cbAbility);
        if (!cbAbility.isChecked()) {
            cbAbility.setChecked(true);
        } else {
            cbAbility.setChecked(false);
        }
    }

}
