/*
 * Lets the user pick an address one level at a time (province, then city, then district), reusing
 * one ListView and one adapter whose backing list is refilled at each step. The "kind" intent
 * extra sets the starting level, and onItemClickListView stores each pick and moves kind to the
 * next level. After the district is picked, the joined address string goes back to the caller and
 * the activity finishes. The lists come from AddressHelper's province array and its maps, which
 * are keyed by the earlier picks.
 */
package com.fentera.androidapp.views.ucenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentera.androidapp.R;
import com.fentera.androidapp.adapter.ucenter.AddressAdapter;
import com.fentera.androidapp.views.BaseActivity;
import com.fentera.common.helper.AddressHelper;
import com.fentera.common.helper.SystemBarHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {
	@ViewInject(R.id.lvAddress)
	private ListView lvAddress;
	/**
	 * Backing list shared with the adapter; each init method clears and refills this same list,
	 * then calls notifyDataSetChanged.
	 */
	private List<String> dataList = new ArrayList<String>();
	private AddressAdapter adapter ;
	/*
	 * 1.省份
	 * 2.城市
	 * 3.地区
	 */
	private int kind;
	/**
	 * Picks made so far; currentCitys is the key for the district lookup.
	 */
	private String currentProvinces;
	private String currentCitys;
	private String currentDistrict;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		SystemBarHelper.initSystemBar(this);
		ViewUtils.inject(this);
		// Defaults to 0 when the caller sets no "kind"; only kind 1 fills the list here.
		kind = this.getIntent().getIntExtra("kind",0);
		adapter = new AddressAdapter(this, 1, dataList);
		lvAddress.setAdapter(adapter);
		if(kind==1){
			initProvinces();
		}

	}
	@OnItemClick(R.id.lvAddress)
	public void onItemClickListView(AdapterView<?> parent,View view,int position,long id){
		if(kind==1){
			currentProvinces = adapter.getItem(position);
			// These four names skip the city step: the province name doubles as the city, so kind
			// jumps from 1 to 3.
			if(currentProvinces.equals("北京市")||currentProvinces.equals("上海市")||currentProvinces.equals("重庆市")||currentProvinces.equals("天津市")){
				currentCitys = currentProvinces;
				initDistrict();
				kind = 3;
			}
			else{
				initCitys();
				kind = 2;
			}
		}else if(kind==2){
			currentCitys = adapter.getItem(position);
			initDistrict();
			kind = 3;
		}else if(kind==3){
			currentDistrict = adapter.getItem(position);
			Intent intent = new Intent();
			String adrress = "";
			adrress+=currentProvinces;
			// The city is left out when it equals the province; for example, picking "北京市" then a
			// district yields "北京市" plus the district name, with no separator.
			if(!currentProvinces.equals(currentCitys)){
				adrress+=currentCitys;
			}
			adrress+=currentDistrict;
			intent.putExtra("data", adrress);
			// The caller reads the address from the "data" extra.
			setResult(RESULT_OK,intent);
			finish();
		}

	}
	private void initProvinces(){
		dataList.clear();
		String[] data = AddressHelper.getInstance(this).getProvinceDatas();
		for (int i=0;i<data.length;i++) {
			dataList.add(data[i]);
		}
		adapter.notifyDataSetChanged();
	}
	private void initCitys(){
		dataList.clear();
		// Cities are looked up by the chosen province name.
		String[] data = AddressHelper.getInstance(this).getCitisDatasMap().get(currentProvinces);
		for (int i=0;i<data.length;i++) {
			dataList.add(data[i]);
		}
		adapter.notifyDataSetChanged();
	}
	private void initDistrict(){
		dataList.clear();
		String[] data = AddressHelper.getInstance(this).getDistrictDatasMap().get(currentCitys);
		for (int i=0;i<data.length;i++) {
			dataList.add(data[i]);
		}
		
		adapter.notifyDataSetChanged();
	}
}
