/*
 * Keeps one shared location client that reports the current province, city and district once per
 * start. The constructor registers the listener and sets the options. startLocation begins
 * updates, and the listener fills resultList, stops the client on the first fix and passes the
 * list to the callback.
 */
package com.fentera.common.helper;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {


	private LocationClient locationClient;
	private static  LocationHelper locationHelper;

	private LocationCallBack locationCallBack;
	private Context context;
	public interface LocationCallBack{
		void callBack(boolean isSucess,List<String> resultList);
	}
	private List<String> resultList;
	private LocationHelper(Context context){
		this.context = context;
		resultList = new ArrayList<String>();
		locationClient = new LocationClient(context.getApplicationContext());
		initLocation();
	}

	public static LocationHelper getInstace(Context context){
		// Later calls ignore their context and return the instance built from the first one.
		if(locationHelper==null){
			locationHelper =  new LocationHelper(context);
		}
		return locationHelper;
	}

	public void setLocationCallBack(LocationCallBack mLocationCallBack){
		this.locationCallBack = mLocationCallBack;
	}

	private void  initLocation(){
		// The listener field is assigned by its initializer before the constructor body runs, so
		// it is already set here.
		locationClient.registerLocationListener(myLocatioinListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// Updates are requested every 1000 ms, but the listener stops the client on the first
		// result, so each start yields one callback.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);

		locationClient.setLocOption(option);
	}
	public void stopLocation(){
		locationClient.stop();
	}
	public void startLocation(){
		locationClient.start();
	}

	private BDLocationListener myLocatioinListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			resultList.clear();

			resultList.add(bdLocation.getProvince());
			resultList.add(bdLocation.getCity());
			resultList.add(bdLocation.getDistrict());
			locationClient.stop();
			// setLocationCallBack must have run before startLocation, since the callback is
			// invoked without a check.
			locationCallBack.callBack(checkLocationIsSucess(),resultList);
		}
	};

	private boolean checkLocationIsSucess(){
		// Only a null part fails, so empty strings still count as success.
		if(resultList.get(0)==null || resultList.get(1)==null || resultList.get(2)==null){
			return false;
		}else{
			return true;
		}
	}
}
