/*
 * Shows a horizontal row of ability badges. The constructor inflates one badge per entry of
 * abilityNames, in that order, and hides them all; callers then reveal the badges they need by
 * name with addAbility. The badges are kept in a map keyed by name, so clear can hide them all
 * again before the view is reused, and names outside the list are ignored.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.androidapp.R;

import java.util.HashMap;

public class TrainingAbilityView extends LinearLayout {

	/**
	 * Maps each ability name to its inflated badge. It is filled only in the constructor, so its
	 * keys are exactly the names in abilityNames.
	 */
	private HashMap<String, View> abilityViewMap = new HashMap<String, View>();

	private final LayoutInflater inflater;
	
	/**
	 * This order is the left-to-right order of the badges.
	 */
	private String[] abilityNames = {"注意力","反应力","记忆力","自控力","思维力"};

	public TrainingAbilityView(Context context) {
		this(context, null);
	}

	public TrainingAbilityView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainingAbilityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.HORIZONTAL);
		for(String abilityName:abilityNames){
			addAbilityView(abilityName);
		}
		// Badges start hidden until addAbility shows them.
		clear();
	}

	public void clear() {
		for (View view : abilityViewMap.values()) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the named badge visible; unknown names do nothing, and repeated calls change nothing.
	 * Call clear first when showing a different set.
	 */
	public void addAbility(String abilityName) {
		if (abilityViewMap.containsKey(abilityName)) {
			abilityViewMap.get(abilityName).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates one badge and, for each of the five known names, sets its label, text colour and
	 * icon; any other name would get a badge with no label. The badge is then appended as a child
	 * and registered in the map under its name.
	 */
	private void addAbilityView(String abilityName) {
		View v = inflater.inflate(R.layout.trianing_game_list_item_abtv, null);
		TextView ablityTv = (TextView) v.findViewById(R.id.abilityTv);
		ImageView ivTrainingAbility = (ImageView) v.findViewById(R.id.ivTrainingAbility);
		if(abilityName.equals("记忆力")){
			ablityTv.setText(abilityName);
			ablityTv.setTextColor(getResources().getColor(R.color.cl_training_ability_jyl));
			ivTrainingAbility.setBackgroundResource(R.drawable.ic_ability_jyl);
		}else if(abilityName.equals("注意力")){
			ablityTv.setText(abilityName);
			ablityTv.setTextColor(getResources().getColor(R.color.cl_training_ability_zyl));
			ivTrainingAbility.setBackgroundResource(R.drawable.ic_ability_zyl);
		}else if(abilityName.equals("思维力")){
			ablityTv.setText(abilityName);
			ablityTv.setTextColor(getResources().getColor(R.color.cl_training_ability_swl));
			ivTrainingAbility.setBackgroundResource(R.drawable.ic_ability_swl);
		}else if(abilityName.equals("反应力")){
			ablityTv.setText(abilityName);
			ablityTv.setTextColor(getResources().getColor(R.color.cl_training_ability_fyl));
			ivTrainingAbility.setBackgroundResource(R.drawable.ic_ability_fyl);
		}else if(abilityName.equals("自控力")){
			ablityTv.setText(abilityName);
			ablityTv.setTextColor(getResources().getColor(R.color.cl_training_ability_zkl));
			ivTrainingAbility.setBackgroundResource(R.drawable.ic_ability_zkl);
		}
		addView(v);
		abilityViewMap.put(abilityName, v);
	}
}
