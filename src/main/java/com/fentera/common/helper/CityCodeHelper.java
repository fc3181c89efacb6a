/*
 * Holds the province, city and county tree loaded from the server and turns names into region ids.
 * The singleton starts an AsyncTask in its constructor; until onPostExecute installs the list, the
 * list is empty and every lookup returns -1. Lookups compare names exactly. They walk the
 * provinces, then that province's cities, then the city's counties, and return the first matching
 * id.
 */
package com.fentera.common.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.fentera.api.json.provinces.City;
import com.fentera.api.json.provinces.County;
import com.fentera.api.json.provinces.Provinces;
import com.fentera.api.request.SystemRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 行政区划代码辅助类
 *
 */
public class CityCodeHelper {

	private static CityCodeHelper cityCodeHelper;
	private Context context;
	
	/**
	 * Starts empty rather than null, so lookups made before the answer arrives loop zero times.
	 */
	private List<Provinces> provincesList = new ArrayList<Provinces>();
	
	private CityCodeHelper(Context context){
		this.context = context;
		getareaConfig();
	}
	
	public static CityCodeHelper getInstace(Context context){
		if(cityCodeHelper == null){
			cityCodeHelper = new CityCodeHelper(context);
		}
		return cityCodeHelper;
	}

	/** The region table (empty until the server's answer has come). */
	public List<Provinces> getProvincesList(){
		return provincesList;
	}
	
	/*根据省份名称获取省份代码*/
	public int getProvincesCode(String proviceName){
		// A null or empty name and a name with no match both give -1; for example, "" returns -1
		// without scanning.
		if(proviceName == null || proviceName.equals("")){
			return -1;
		} else {
			for(int i = 0; i < provincesList.size(); i++){
				if(proviceName.equals(provincesList.get(i).getName())){
					return provincesList.get(i).getId();
				}
			}
		}
		return -1;
	}
	
	/*根据省份名称和城市名称获取城市代码*/
	public int getCityCode(String proviceName,String cityName){
		if(proviceName == null || proviceName.equals("") || cityName == null || cityName.equals("")){
			return -1;
		} else {
			// Every province with the given name is searched, not only the first; the first
			// matching city id wins.
			for(int i = 0; i < provincesList.size(); i++){
				if(proviceName.equals(provincesList.get(i).getName())){
					for(City cityJson : provincesList.get(i).getChild()){
						if(cityJson.getName().equals(cityName)){
							return cityJson.getId();
						}
					}
				}
			}
		}
		return -1;
	}
	
	/*根据省份名称，城市名称，和区县名称获取区县代码*/
	public int getCountyCode(String proviceName,String cityName,String districtName){
		// If any of the three names is null or empty, the method returns -1 before the tree is
		// touched.
		if(proviceName == null || proviceName.equals("") || cityName == null || cityName.equals("")|| districtName == null || districtName.equals("")){
			return -1;
		} else {
			for(int i = 0; i < provincesList.size(); i++){
				if(proviceName.equals(provincesList.get(i).getName())){
					for(City cityJson : provincesList.get(i).getChild()){
						if(cityJson.getName().equals(cityName)){
							for(County countyJson : cityJson.getChild()){
								if(countyJson.getName().equals(districtName)){
									return countyJson.getId();
								}
							}
						}
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * 从服务器获取行政区划代码
	 */
	private void getareaConfig(){
		
		new AsyncTask<Void, Void, List<Provinces>>() {
			protected List<Provinces> doInBackground(Void... params) {

				SystemRequest systemRequest = new SystemRequest(context);
				List<Provinces> list = systemRequest.getareaConfig();
				return list;
			}

			@Override
			protected void onPostExecute(List<Provinces> list) {
				// A null answer keeps the previous, initially empty, list, so lookups go on
				// returning -1.
				if(list != null){
					provincesList = list;
				}
			}

		}.execute();
	}
}
